/*
 * Stores Persistable objects under string keys in MIDP record stores. Each key's object is
 * serialized into one record of the store named by name. A companion store with ".BOOT" appended
 * keeps a single record holding the index from key to record id. The constructor opens or creates
 * both stores and either loads the index from the boot record or writes an empty one; save and
 * remove rewrite that record whenever the index changes, keeping it in step with the in-memory
 * table. Record store failures become StorageException codes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {
    private final String name;
    private RecordStore store;
    // Holds a single record with the key -> record id index of the main store
    private RecordStore bootStore;
    private int bootRecordId;
    /**
     * Maps each key String to the Integer id of its record in store.
     */
    private final Hashtable index = new Hashtable();

    public RecordStorage(String name) throws StorageException {
        this.name = name;
        try {
            // Both stores are created if absent, are private to the suite and are writable.
            store = RecordStore.openRecordStore(this.name, true, RecordStore.AUTHMODE_PRIVATE, true);
            bootStore = RecordStore.openRecordStore(new StringBuffer().append(this.name).append(".BOOT").toString(), true, RecordStore.AUTHMODE_PRIVATE, true);
            if (bootStore.getNumRecords() > 0) {
                try {
                    RecordEnumeration e = bootStore.enumerateRecords(null, null, false);
                    if (e.hasNextElement()) {
                        // Only the first record id the enumeration yields is used as the boot
                        // record.
                        bootRecordId = e.nextRecordId();
                    }
                    readIndex(new DataInputStream(new ByteArrayInputStream(bootStore.getRecord(bootRecordId))));
                } catch (IOException e) {
                    throw new StorageException(8, 2);
                }
            } else {
                // A new boot store gets an empty index record, so writeIndex writes only the
                // count, an int 0 of four bytes.
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                try {
                    writeIndex(new DataOutputStream(s));
                    byte[] bb = s.toByteArray();
                    this.bootRecordId = bootStore.addRecord(bb, 0, bb.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new StorageException(8, 2);
                }
            }
        } catch (RecordStoreFullException e) {
            throw new StorageException(6, 2);
        } catch (RecordStoreNotFoundException e) {
            throw new StorageException(7, 2);
        } catch (RecordStoreException e) {
            throw new StorageException(8, 2);
        }

    }

    /**
     * Copies the current keys into a new Vector in the table's enumeration order; unlike contains,
     * remove, save and load, it is not synchronized.
     */
    public Vector keys() {
        Vector k = new Vector();
        Enumeration en = index.keys();
        while (en.hasMoreElements()) {
            k.addElement(en.nextElement());
        }
        return k;
    }

    public synchronized boolean contains(String key) {
        return index.containsKey(key);
    }


    /**
     * A key absent from the index is ignored. Otherwise the data record is deleted, the key is
     * dropped and the boot record is rewritten, in that order.
     */
    public synchronized void remove(String key) throws StorageException {
        if (index.get(key) != null) {
            int id = ((Integer) index.get(key)).intValue();
            try {
                store.deleteRecord(id);
                index.remove(key);
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                writeIndex(new DataOutputStream(s));
                byte[] bb = s.toByteArray();
                bootStore.setRecord(bootRecordId, bb, 0, bb.length);
            } catch (RecordStoreNotOpenException e) {
                throw new StorageException(8, 2);
            } catch (InvalidRecordIDException e) {
                throw new StorageException(8, 2);
            } catch (RecordStoreException e) {
                throw new StorageException(8, 2);
            } catch (IOException e) {
                throw new StorageException(8, 2);
            }
        }
    }


    /**
     * The object is serialized first, so a writeTo failure changes nothing stored. A new key gets
     * an empty placeholder record only to obtain an id, and the index holding that id is written
     * to the boot record before the data replaces the placeholder; an existing key just has its
     * record overwritten.
     */
    public synchronized void save(String key, Persistable o) throws StorageException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            o.writeTo(new DataOutputStream(s));
            int id;
            if (index.get(key) == null) {
                id = store.addRecord(new byte[0], 0, 0);
                index.put(key, new Integer(id));
                ByteArrayOutputStream indexStream = new ByteArrayOutputStream();
                writeIndex(new DataOutputStream(indexStream));
                byte[] bb = indexStream.toByteArray();
                bootStore.setRecord(bootRecordId, bb, 0, bb.length);
            } else {
                id = ((Integer) index.get(key)).intValue();
            }
            byte[] bb = s.toByteArray();
            store.setRecord(id, bb, 0, bb.length);
        } catch (IOException e) {
            throw new StorageException(8, 2);
        } catch (RecordStoreNotOpenException e) {
            throw new StorageException(8, 2);
        } catch (RecordStoreException e) {
            throw new StorageException(8, 2);
        }
    }

    /**
     * Fills the given object from the key's record and returns that same object; an unknown key
     * throws StorageException(9, 2) instead of returning null.
     */
    public synchronized Object load(String key, Persistable o) throws StorageException {
        if (index.get(key) != null) {
            int id = ((Integer) index.get(key)).intValue();
            try {
                o.readFrom(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
                return o;
            } catch (RecordStoreNotOpenException e) {
                throw new StorageException(8, 2);
            } catch (InvalidRecordIDException e) {
                throw new StorageException(8, 2);
            } catch (IOException e) {
                throw new StorageException(8, 2);
            } catch (RecordStoreException e) {
                throw new StorageException(8, 2);
            }
        } else {
            throw new StorageException(9, 2);
        }
    }

    /**
     * Replaces the table rather than merging into it. The layout is an int count followed by that
     * many pairs of a writeUTF key and an int record id.
     */
    private void readIndex(DataInputStream is) throws IOException {
        index.clear();
        int n = is.readInt();
        for (int i = 0; i < n; i++) {
            String key = is.readUTF();
            index.put(key, new Integer(is.readInt()));
        }
    }

    /**
     * Writes the layout readIndex expects; a lone key "a" with id 3 takes 4 + 2 + 1 + 4 = 11
     * bytes, since writeUTF prefixes a two-byte length.
     */
    private void writeIndex(DataOutputStream os) throws IOException {
        os.writeInt(index.size());
        Enumeration en = index.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            os.writeUTF(key);
            os.writeInt(((Integer) index.get(key)).intValue());
        }
    }
}
