package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Decodes a byte blob into stats, currency conversion ratios and applied purchase records, all
 * read in a fixed order.
 */
public class Group {
    public final Hashtable entries = new Hashtable();
    private final float[][] ratios;
    private final int[] indexMap;
    private final long minVersion;

    public Group(byte[] data, String key) throws IOException, IllegalAccessException {
        Account account = new Account();
        DataInputStream mainStream = new DataInputStream(new ByteArrayInputStream(data));
        // The first section is length-prefixed and decrypted with key; it holds account data
        // followed by the stat entries.
        byte[] encrypted = new byte[readLength(mainStream)];
        mainStream.readFully(encrypted);
        DataInputStream decrypted = StreamDecryptor.decrypt(new ByteArrayInputStream(encrypted), key);
        account.readFrom(decrypted);
        int numEntries = decrypted.readInt();
        for (int i = 0; i < numEntries; i++) {
            int id = decrypted.readInt();
            String name = decrypted.readUTF();
            float value = decrypted.readFloat();
            String desc = decrypted.readUTF();
            Stat stat = new Stat(this, name, desc, id, value);
            entries.put(new Integer(id), stat);
        }
        // The rest of the blob after the encrypted block is plain: minVersion, then maxId and the
        // currency count.
        minVersion = mainStream.readLong();
        int maxId = mainStream.readInt();
        int numCurrencies = mainStream.readInt();
        // maxId + 1 sizes indexMap, so MAX_VALUE would overflow.
        if (maxId < 0 || maxId == Integer.MAX_VALUE) {
            throw new IOException();
        }
        // each currency entry is an int id followed by a float value
        if (numCurrencies < 0 || numCurrencies > mainStream.available() / 8) {
            throw new IOException();
        }
        // Ids not listed keep the default index 0.
        indexMap = new int[maxId + 1];
        ratios = new float[numCurrencies][numCurrencies];
        float[] values = new float[numCurrencies];
        int idx = 0;
        for (int c = 0; c < numCurrencies; c++) {
            int mappedId = mainStream.readInt();
            if (mappedId < 0 || mappedId > maxId) {
                throw new IOException();
            }
            indexMap[mappedId] = idx++;
            values[idx - 1] = mainStream.readFloat();
        }
        // conversion factor from each currency to every other
        for (int r = 0; r < values.length; r++) {
            for (int col = 0; col < values.length; col++) {
                // ratios[r][c] = values[r] / values[c]; e.g. values 2 and 4 give 0.5 for row 0,
                // column 1. A zero value yields infinity or NaN.
                ratios[r][col] = values[r] / values[col];
            }
        }
        int numPurchases = mainStream.readInt();
        byte[] lastData = new byte[0];
        for (int p = 0; p < numPurchases; p++) {
            byte[] purchaseData = new byte[readLength(mainStream)];
            mainStream.readFully(purchaseData);
            // a record identical to the previous one is skipped
            if (!sameBytes(purchaseData, lastData)) {
                DataInputStream purchaseStream = StreamDecryptor.decrypt(new ByteArrayInputStream(purchaseData), key);
                applyRecord(purchaseStream);
            }
            // Copied so the next comparison uses this record's bytes.
            lastData = new byte[purchaseData.length];
            System.arraycopy(purchaseData, 0, lastData, 0, lastData.length);
        }
    }

    private static int readLength(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Rejects lengths that are negative or larger than the remaining buffer before an array is
        // allocated.
        if (length < 0 || length > in.available()) {
            throw new IOException();
        }
        return length;
    }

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

    private void applyRecord(DataInputStream in) throws IOException, IllegalAccessException {
        int statId = 0;
        float delta = 0.0f;
        // Record type 1 converts its amount between currencies, types 2 and 3 apply signed
        // amounts, and 8 always subtracts; other types leave statId 0 and delta 0. Records older
        // than minVersion throw IllegalAccessException.
        char type = in.readChar();
        switch (type) {
            case 1:
                in.readInt();
                int targetId = in.readInt();
                in.readInt();
                int descLength = in.readByte();
                if (descLength < 0) {
                    throw new IOException();
                }
                byte[] desc = new byte[descLength];
                in.readFully(desc);
                long version = in.readLong();
                if (version < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                // An int is read and widened to float here, unlike the float amounts in the other
                // types.
                float value = in.readInt();
                in.readUTF();
                int sign = in.readInt();
                delta = sign == 0 ? -value : value;
                int targetIdx = in.readInt();
                statId = in.readInt();
                if (targetIdx != targetId) {
                    delta *= ratios[currencyIndex(targetId)][currencyIndex(targetIdx)];
                }
                break;
            case 2:
                in.readInt();
                in.readInt();
                in.readInt();
                in.readByte();
                long timestamp = in.readLong();
                if (timestamp < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                in.readFloat();
                in.readUTF();
                float value2 = in.readFloat();
                statId = in.readInt();
                int mode = in.readInt();
                delta = mode == 3 ? -value2 : value2;
                break;
            case 3:
                in.readInt();
                in.readInt();
                in.readInt();
                in.readByte();
                long expiry = in.readLong();
                if (expiry < minVersion) {
                    throw new IllegalAccessException();
                }
                in.readByte();
                in.readFloat();
                in.readUTF();
                in.readFloat();
                float value3 = in.readFloat();
                statId = in.readInt();
                int mode2 = in.readInt();
                delta = mode2 == 3 ? -value3 : value3;
                break;
            case 8:
                long version2 = in.readLong();
                if (version2 < minVersion) {
                    throw new IllegalAccessException();
                }
                statId = in.readInt();
                float value4 = in.readFloat();
                delta = 0.0f - value4;
                break;
        }
        // An unknown statId gives null and the cast line throws NullPointerException.
        Object stat = entries.get(new Integer(statId));
        ((Stat) stat).value += delta;
    }
}
