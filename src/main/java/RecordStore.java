import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;

/**
 * The saved game, one string a record, over the phone's record store. Each write adds a record
 * and read returns the records in write order. Failures leave the store as it was.
 */
final class RecordStore {

    private javax.microedition.rms.RecordStore store;

    public void open(String name) {
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            store = null;
        }
    }

    /**
     * The stored strings in write order; empty when nothing is stored or the store is not open.
     */
    public Vector read() {
        Vector data = new Vector();
        try {
            // IDs start at 1. An ID below getNextRecordID whose record was deleted throws and is
            // skipped. A store that failed to open throws here, giving an empty vector.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    // Decoded with the default charset, as write encodes it.
                    data.addElement(new String(store.getRecord(id)));
                } catch (InvalidRecordIDException e) {
                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    public void write(String value) {
        try {
            byte[] bytes = value.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
        store = null;
    }

    /**
     * Deletes the stored game. It removes the records rather than the store, because the phone
     * refuses to delete a store that is still open, and callers discard while it is.
     */
    public static void discard(String name) {
        RecordStore saved = new RecordStore();
        saved.open(name);
        try {
            // Deleted IDs are not reused, so getNextRecordID keeps growing across saves.
            for (int id = 1; id < saved.store.getNextRecordID(); id++) {
                try {
                    saved.store.deleteRecord(id);
                } catch (InvalidRecordIDException e) {
                }
            }
        } catch (Exception e) {
        }
        saved.close();
    }
}
