import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Account;
import unnamed.Group;
import unnamed.Item;

/** The stub server's rules, through real requests: notebook 1001 of stubs/notebooks.txt. */
public class StubServerTest {
    private NotebookServer server;
    private byte[] reply;

    @Before
    public void start() throws IOException {
        server = new NotebookServer("stubs/notebooks.txt", 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private int post(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        int code = c.getResponseCode();
        reply = null;
        if (code == 200) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            for (int b; (b = in.read()) >= 0;) {
                bytes.write(b);
            }
            reply = bytes.toByteArray();
        }
        return code;
    }

    private Account connect() throws Exception {
        assertEquals(200, post("/connect", "1001\nsecret1\n"));
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec("secret1".getBytes(), "ARCFOUR"));
        Account account = new Account();
        account.readFrom(new DataInputStream(new ByteArrayInputStream(rc4.doFinal(reply))));
        return account;
    }

    private String record(Account account, int accountId, int type, int category, int currency, int amount) throws IOException {
        Item item = new Item();
        item.categoryId = accountId;
        item.type = type;
        item.itemId = category;
        item.subcategoryId = currency;
        item.amount = amount;
        return item.encryptRecord("secret1".getBytes(), account.groupId, "1001", account);
    }

    @Test
    public void connectChecksPasswordAndVersion() throws Exception {
        assertEquals(403, post("/connect", "1001\nwrong\n"));
        assertEquals(403, post("/connect", "9999\nsecret1\n"));
        Account account = connect();
        assertArrayEquals(new int[] {10, 20, 21, 30}, account.itemIds);
        assertEquals(" \u0417\u0430\u043d\u0430\u0447\u043a\u0430", account.itemNames[2]);
        assertEquals(101, account.expenseCategory.get(1).id);
        assertEquals(202, account.incomeCategory.get(2).id);
        assertEquals(304, post("/connect", "1001\nsecret1\n" + account.groupId));

        File edited = File.createTempFile("notebooks", ".txt");
        edited.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/notebooks.txt").toPath()), StandardCharsets.UTF_8);
        Files.write(edited.toPath(), text.replace("currency 2 90 USD", "currency 2 95 USD").getBytes(StandardCharsets.UTF_8));
        server.load(edited.getPath());
        assertEquals(200, post("/connect", "1001\nsecret1\n" + account.groupId));
        assertEquals(204, post("/balances", "1001\n" + account.groupId));
    }

    @Test
    public void sendKeepsOnlyGoodRequests() throws Exception {
        Account account = connect();
        String good = record(account, 10, 0, 100, 2, 100);
        String[] f = good.split(" ");
        byte[] raw = Base64.getDecoder().decode(f[2]);
        raw[raw.length - 1] ^= 1;
        String badMd5 = f[0] + " " + f[1] + " " + Base64.getEncoder().encodeToString(raw);
        assertEquals(400, post("/send", good + "\n" + badMd5));
        assertEquals(400, post("/send", record(account, 10, 0, 200, 1, 5)));
        assertEquals(400, post("/send", record(account, 10, 1, 101, 1, 5)));
        assertEquals(0, server.records("1001").size());

        assertEquals(200, post("/send", good));
        assertArrayEquals(new byte[8], reply);
        DataInputStream kept = new DataInputStream(new ByteArrayInputStream(server.records("1001").get(0)));
        assertEquals(1, kept.readChar());
        assertEquals(10, kept.readInt());
    }

    @Test
    public void balancesApplyRecordsWithRates() throws Exception {
        Account account = connect();
        assertEquals(204, post("/balances", "1001\nstale"));
        assertEquals(403, post("/balances", "9999\n" + account.groupId));
        // 100 USD spent from the RUB bank account, 50 USD received into the RUB wallet's sub-account.
        assertEquals(200, post("/send", record(account, 10, 0, 100, 2, 100) + "\n" + record(account, 21, 1, 202, 2, 50)));
        assertEquals(200, post("/balances", "1001\n" + account.groupId));
        Group group = new Group(reply, "secret1");
        assertEquals("\u041a\u0430\u0440\u0442\u0430 = 41000 RUB", group.entries.get(new Integer(10)).toString());
        assertEquals("\u041a\u043e\u0448\u0435\u043b\u0451\u043a = 7500 RUB", group.entries.get(new Integer(20)).toString());
        assertEquals("\u0414\u043e\u043b\u043b\u0430\u0440\u044b = 200 USD", group.entries.get(new Integer(30)).toString());
    }
}
