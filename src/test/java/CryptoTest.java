/*
 * Checks the client's record cryptography against the JDK. Checksum is tested against
 * MessageDigest MD5, and the record from Item.encryptRecord is tested against ARCFOUR decryption
 * and an MD5 trailer. Group is tested on a balance reply built here. account and source build the
 * account structure shared by the record and the reply. reply encrypts that structure with the
 * same ARCFOUR key the record uses, so Group gets inputs made by hand whose stats can be
 * predicted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import unnamed.Account;
import unnamed.Checksum;
import unnamed.DataSource;
import unnamed.Group;
import unnamed.Item;
import unnamed.ResourceSource;
import unnamed.Subcategory;

public class CryptoTest {

    private static final String PASSWORD = "secret";

    /**
     * Lower case, two digits per byte, the same form as the expected digests.
     */
    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    private static byte[] checksum(byte[] data) {
        Checksum c = new Checksum();
        c.updateBytes(data, 0, data.length);
        // Writing at offset 1 of a 17-byte buffer and copying back bytes 1 to 16 also checks that
        // writeChecksum honours its offset.
        byte[] out = new byte[17];
        c.writeChecksum(out, 1);
        return Arrays.copyOfRange(out, 1, 17);
    }

    private static byte[] jdkRc4(byte[] data) throws Exception {
        // ARCFOUR is symmetric, so this decryption call also serves to encrypt the reply block
        // built below.
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("ARCFOUR");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD.getBytes(), "ARCFOUR"));
        return c.doFinal(data);
    }

    @Test
    public void checksumIsMd5() throws Exception {
        // Fixed MD5 digests of ASCII strings, from the empty string up to 80 characters.
        String[][] rfc = {
            {"", "d41d8cd98f00b204e9800998ecf8427e"},
            {"a", "0cc175b9c0f1b6a831c399e269772661"},
            {"abc", "900150983cd24fb0d6963f7d28e17f72"},
            {"message digest", "f96b697d7cb7938d525a2f31aaf161d0"},
            {"abcdefghijklmnopqrstuvwxyz", "c3fcd3d76192e4007dfb496cca67e13b"},
            {"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", "d174ab98d277d9f5a5611c2c9f419d9f"},
            {"12345678901234567890123456789012345678901234567890123456789012345678901234567890",
                "57edf4a22be3c955ac49da2e2107b67a"},
        };
        for (String[] t : rfc) {
            assertEquals(t[0], t[1], hex(checksum(t[0].getBytes("US-ASCII"))));
        }
        Random random = new Random(7);
        Checksum reused = new Checksum();
        // Lengths straddle 55/56/57 and 63/64/65, where MD5 padding needs one more 64-byte block,
        // and include inputs of several blocks.
        for (int n : new int[] {3, 4, 5, 55, 56, 57, 63, 64, 65, 127, 128, 1000}) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            byte[] expected = MessageDigest.getInstance("MD5").digest(data);
            assertArrayEquals("length " + n, expected, checksum(data));
            // fed in two pieces to a digest reset by its previous writeChecksum
            int cut = n / 3;
            // For n = 3 the pieces are 1 and 2 bytes; for n = 1000 they are 333 and 667.
            reused.updateBytes(data, 0, cut);
            reused.updateBytes(data, cut, n - cut);
            byte[] out = new byte[16];
            reused.writeChecksum(out, 0);
            assertArrayEquals("reused, length " + n, expected, out);
        }
    }

    /** Account 5 ("Card", currency 3 RUB, also holds 4 USD) and account 6 ("Cash", currency 4). */
    private static Account account() {
        Account account = new Account();
        account.items.addElement(source(5, "Card", new Subcategory(3, "RUB")));
        account.items.addElement(source(6, "Cash", new Subcategory(4, "USD")));
        ((DataSource) account.items.elementAt(0)).currencies.addElement(new Subcategory(4, "USD"));
        account.expenseCategory = new ResourceSource();
        account.incomeCategory = new ResourceSource();
        account.balanceCategory = new ResourceSource();
        return account;
    }

    private static DataSource source(int id, String name, Subcategory currency) {
        DataSource s = new DataSource();
        s.id = id;
        s.name = name;
        s.currency = currency;
        // The primary currency is also the first entry of the source's currency list.
        s.currencies.addElement(currency);
        return s;
    }

    /** An expense of 100 USD from account 5, category 9. */
    private static String record() throws IOException {
        Item item = new Item();
        item.type = 0;
        item.accountId = 5;
        item.currencyId = 4;
        item.categoryId = 9;
        item.amount = 100;
        item.note = "lunch";
        // The result is three space-separated parts: "42", "g1", then Base64 of the cipher text
        // followed by a 16-byte trailer, as the test below checks.
        return item.encryptRecord(PASSWORD.getBytes(), "g1", "42", account());
    }

    private static byte[] recordCipherText(String record) {
        // The third part decodes to cipher text plus a 16-byte trailer, and the trailer is cut off
        // here.
        byte[] rec = Base64.getDecoder().decode(record.split(" ")[2]);
        return Arrays.copyOf(rec, rec.length - 16);
    }

    @Test
    public void encryptedRecordCarriesRc4OfLayoutAndItsMd5() throws Exception {
        String record = record();
        String[] parts = record.split(" ");
        assertEquals(3, parts.length);
        assertEquals("42", parts[0]);
        assertEquals("g1", parts[1]);
        byte[] rec = Base64.getDecoder().decode(parts[2]);
        byte[] body = recordCipherText(record);
        // The trailer is the MD5 of the cipher text, not of the plain layout.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(body), Arrays.copyOfRange(rec, body.length, rec.length));

        // Plain layout: a char 1; the account, currency and category ids; a length-prefixed ASCII
        // amount with two decimals; a long; a byte; the amount as an int; the note as UTF; two
        // more ints, 3 and 5 here; and nothing after them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(jdkRc4(body)));
        assertEquals(1, in.readChar());
        assertEquals(5, in.readInt());
        assertEquals(4, in.readInt());
        assertEquals(9, in.readInt());
        byte[] text = new byte[in.readByte()];
        in.readFully(text);
        assertEquals("100.00", new String(text, "US-ASCII"));
        // The long's value is not checked.
        in.readLong();
        assertEquals(0, in.readByte());
        assertEquals(100, in.readInt());
        assertEquals("lunch", in.readUTF());
        assertEquals(0, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(5, in.readInt());
        // read returning -1 proves that no bytes follow the last int.
        assertEquals(-1, in.read());
    }

    /** A balance reply: stats 5 (1000 RUB) and 6 (50 USD), USD worth twice RUB, the given records. */
    private static byte[] reply(int length, long minVersion, byte[]... records) throws Exception {
        // The block holds the account structure and then the stats: a count, followed by id, name,
        // float value and currency name for each stat.
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        account().writeTo(out);
        out.writeInt(2);
        out.writeInt(5);
        out.writeUTF("Card");
        out.writeFloat(1000f);
        out.writeUTF("RUB");
        out.writeInt(6);
        out.writeUTF("Cash");
        out.writeFloat(50f);
        out.writeUTF("USD");
        byte[] encrypted = jdkRc4(block.toByteArray());

        ByteArrayOutputStream all = new ByteArrayOutputStream();
        out = new DataOutputStream(all);
        // A negative length is written as given, to test rejection; otherwise the block's true
        // length is written.
        out.writeInt(length < 0 ? length : encrypted.length);
        out.write(encrypted);
        // After the block come minVersion and two ints, 4 and 2. Then come two pairs of currency
        // id and float rate (3 at 30, 4 at 60), and last the length-prefixed records.
        out.writeLong(minVersion);
        out.writeInt(4);
        out.writeInt(2);
        out.writeInt(3);
        out.writeFloat(30f);
        out.writeInt(4);
        out.writeFloat(60f);
        out.writeInt(records.length);
        for (byte[] r : records) {
            out.writeInt(r.length);
            out.write(r);
        }
        return all.toByteArray();
    }

    private static float stat(Group group, int id) throws Exception {
        // Stats are keyed by Integer account id. getField finds only a public field, and
        // setAccessible lets the read go through even when the stat's class is not public.
        Object stat = group.entries.get(new Integer(id));
        Field value = stat.getClass().getField("value");
        value.setAccessible(true);
        return value.getFloat(stat);
    }

    @Test
    public void groupAppliesConvertedRecordsAndRejectsBadReplies() throws Exception {
        byte[] rec = recordCipherText(record());
        Group group = new Group(reply(0, 0L, rec), PASSWORD);
        // 100 USD taken from a RUB account: 100 * 60 / 30
        assertEquals(800f, stat(group, 5), 0.001f);
        // Account 6 has no records, so its 50 stands unchanged, while account 5 drops from 1000 by
        // the converted 200.
        assertEquals(50f, stat(group, 6), 0.001f);
        try {
            // With minVersion at Long.MAX_VALUE the record counts as too old, and the constructor
            // must throw IllegalAccessException.
            new Group(reply(0, Long.MAX_VALUE, rec), PASSWORD);
            fail("record older than minVersion");
        } catch (IllegalAccessException expected) {
        }
        try {
            // A length of -1 must give IOException; this reply carries no records.
            new Group(reply(-1, 0L), PASSWORD);
            fail("negative length");
        } catch (IOException expected) {
        }
    }
}
