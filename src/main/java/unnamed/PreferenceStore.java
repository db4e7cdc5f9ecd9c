/*
 * Every RecordStoreException is rethrown as an IOException carrying its text, and each store that
 * was opened is closed in a finally block after its read or write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each value in its own record store, named by its key, as one SerializationUtil record.
 */
public class PreferenceStore {

    /**
     * A key never saved throws IOException.
     */
    public Object load(String key) throws IOException {
        try {
            // Opened without creating, so a key that was never saved fails here; load reads only
            // record 1.
            RecordStore store = RecordStore.openRecordStore(key, false);
            try {
                return SerializationUtil.readObject(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public void remove(String key) throws IOException {
        try {
            // Deleting a store that does not exist, or one that is still open, throws and surfaces
            // as IOException.
            RecordStore.deleteRecordStore(key);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public void save(Object value, String key) throws IOException {
        // The value is serialized before the store is opened, so a write failure leaves the stored
        // record unchanged.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SerializationUtil.writeObject(value, new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            try {
                // The first save adds the record, which in a new store gets ID 1, the ID that
                // later saves overwrite and that load reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }
}
