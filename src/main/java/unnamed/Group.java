/*
 * Decodes a byte blob in three stages that must run in this order. First comes a length-prefixed
 * block, decrypted with the key, that holds account data and then the stats keyed by id. Next
 * comes a plain header with a long lower bound, a largest currency id and the currency values,
 * from which the ratio table is built. Last comes a list of separately encrypted records. Each
 * record adds a signed delta to one stat and depends on the stats, ratios, indexMap and minVersion
 * already being set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Decodes a byte blob into stats, currency conversion ratios and applied operation records, all
 * read in a fixed order.
 */
public class Group {
    /**
     * Maps an Integer stat id to its Stat; Hashtable.put replaces an earlier entry, so a repeated
     * id in the block keeps the last Stat read.
     */
    public final Hashtable entries = new Hashtable();
    private final float[][] ratios;
    /**
     * Indexed by currency id from 0 to maxId and gives that currency's row and column in ratios;
     * ids never listed keep the default 0, which is the first currency's slot.
     */
    private final int[] indexMap;
    /**
     * Lower bound that the long stamp of each record must reach, or applyRecord rejects the
     * record.
     */
    private final long minVersion;

    public Group(byte[] data, String key) throws IOException, IllegalAccessException {
        // Account is filled only to move the decrypted stream past its fields and is not kept, so
        // its readFrom must consume exactly its own bytes for the stat count to line up.
        Account account = new Account();
        DataInputStream mainStream = new DataInputStream(new ByteArrayInputStream(data));
        byte[] encrypted = new byte[readLength(mainStream)];
        mainStream.readFully(encrypted);
        // Decryption reads from a copy of the block, so mainStream stays positioned just after it,
        // at the plain header.
        DataInputStream decrypted = StreamDecryptor.decrypt(new ByteArrayInputStream(encrypted), key);
        account.readFrom(decrypted);
        int numEntries = decrypted.readInt();
        for (int i = 0; i < numEntries; i++) {
            int id = decrypted.readInt();
            String name = decrypted.readUTF();
            float value = decrypted.readFloat();
            String unit = decrypted.readUTF();
            Stat stat = new Stat(this, name, unit, id, value);
            entries.put(new Integer(id), stat);
        }
        minVersion = mainStream.readLong();
        int maxId = mainStream.readInt();
        int numCurrencies = mainStream.readInt();
        // Integer.MAX_VALUE is rejected because maxId + 1 would overflow to a negative array size.
        if (maxId < 0 || maxId == Integer.MAX_VALUE) {
            throw new IOException();
        }
        // each currency entry is an int id followed by a float value
        if (numCurrencies < 0 || numCurrencies > mainStream.available() / 8) {
            throw new IOException();
        }
        indexMap = new int[maxId + 1];
        ratios = new float[numCurrencies][numCurrencies];
        float[] values = new float[numCurrencies];
        int idx = 0;
        for (int c = 0; c < numCurrencies; c++) {
            int currencyId = mainStream.readInt();
            if (currencyId < 0 || currencyId > maxId) {
                throw new IOException();
            }
            // idx always equals c here, so slots follow stream order; a repeated currency id
            // points at its later slot.
            indexMap[currencyId] = idx++;
            values[idx - 1] = mainStream.readFloat();
        }
        // conversion factor from each currency to every other
        for (int r = 0; r < values.length; r++) {
            for (int col = 0; col < values.length; col++) {
                // ratios[r][col] = values[r] / values[col]; e.g. values 2 and 4 give 0.5 for row 0,
                // column 1. A zero value yields infinity or NaN.
                ratios[r][col] = values[r] / values[col];
            }
        }
        // A zero or negative count runs no records.
        int numRecords = mainStream.readInt();
        // Starting empty means a zero-length first record counts as a repeat and is skipped.
        byte[] lastData = new byte[0];
        for (int p = 0; p < numRecords; p++) {
            byte[] recordData = new byte[readLength(mainStream)];
            mainStream.readFully(recordData);
            // a record identical to the previous one is skipped
            if (!sameBytes(recordData, lastData)) {
                DataInputStream recordStream = StreamDecryptor.decrypt(new ByteArrayInputStream(recordData), key);
                applyRecord(recordStream);
            }
            // A copy is kept so that the next record is compared with these exact bytes.
            lastData = new byte[recordData.length];
            System.arraycopy(recordData, 0, lastData, 0, lastData.length);
        }
    }

    /**
     * Reads a 4-byte length and checks it against the bytes still available, which a
     * ByteArrayInputStream reports exactly; with 10 bytes left, a length of 12 throws.
     */
    private static int readLength(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException();
        }
        return length;
    }

    /**
     * Converts a currency id to its ratio row or column and throws IOException outside 0 to maxId.
     */
    private int currencyIndex(int id) throws IOException {
        if (id < 0 || id >= indexMap.length) {
            throw new IOException();
        }
        return indexMap[id];
    }

    private boolean sameBytes(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a 2-byte char tag and then that type's layout, which yields a stat id and a delta. An
     * unlisted tag leaves statId 0 and delta 0, so it adds nothing to stat 0.
     */
    private void applyRecord(DataInputStream in) throws IOException, IllegalAccessException {
        int statId = 0;
        float delta = 0.0f;
        char type = in.readChar();
        switch (type) {
            case 1:
                in.readInt();
                int currencyId = in.readInt();
                in.readInt();
                // The length byte is signed, so only 0 to 127 bytes are allowed.
                int amountTextLength = in.readByte();
                if (amountTextLength < 0) {
                    throw new IOException();
                }
                byte[] amountText = new byte[amountTextLength];
                in.readFully(amountText);
                long date = in.readLong();
                // IllegalAccessException passes out of the constructor, so one stale record stops
                // the whole Group from being built.
                if (date < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                // The amount is stored as an int and widened to float.
                float value = in.readInt();
                in.readUTF();
                int sign = in.readInt();
                // A sign of 0 negates the amount, so 100 becomes -100.
                delta = sign == 0 ? -value : value;
                int accountCurrencyId = in.readInt();
                statId = in.readInt();
                if (accountCurrencyId != currencyId) {
                    // Scales the delta from the record's currency into the account currency: with
                    // values 2 and 4, a delta of 100 times 2/4 gives 50.
                    delta *= ratios[currencyIndex(currencyId)][currencyIndex(accountCurrencyId)];
                }
                break;
            // Skips three ints and a byte before the stamp; the value follows the UTF string, and
            // a mode of 3 negates it.
            case 2:
                in.readInt();
                in.readInt();
                in.readInt();
                in.readByte();
                long type2Date = in.readLong();
                if (type2Date < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                in.readFloat();
                in.readUTF();
                float type2Value = in.readFloat();
                statId = in.readInt();
                int type2Mode = in.readInt();
                delta = type2Mode == 3 ? -type2Value : type2Value;
                break;
            // Same layout as type 2 except for one extra float skipped before the value.
            case 3:
                in.readInt();
                in.readInt();
                in.readInt();
                in.readByte();
                long type3Date = in.readLong();
                if (type3Date < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                in.readFloat();
                in.readUTF();
                in.readFloat();
                float type3Value = in.readFloat();
                statId = in.readInt();
                int type3Mode = in.readInt();
                delta = type3Mode == 3 ? -type3Value : type3Value;
                break;
            // Type 8 always subtracts its value from the stat.
            case 8:
                long type8Date = in.readLong();
                if (type8Date < minVersion) {
                    throw new IllegalAccessException();
                }
                statId = in.readInt();
                float type8Value = in.readFloat();
                delta = 0.0f - type8Value;
                break;
        }
        // An unknown statId gives null and this line throws NullPointerException.
        ((Stat) entries.get(new Integer(statId))).value += delta;
    }
}
