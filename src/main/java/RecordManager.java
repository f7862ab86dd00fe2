import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the game's records in the MIDP record store "game": each record is a list of string
 * fields. Writes wait in pending until flush stores them.
 */
public class RecordManager {
    /**
     * Null whenever the store is closed; isOpen and open rely on that.
     */
    private static RecordStore store;
    /** Each entry is {Integer id, String[] fields}. */
    private static Vector pending = new Vector();

    static boolean isOpen() {
        return store != null;
    }

    static void open() throws Exception {
        if (store == null) {
            // true creates the store "game" when it does not exist yet.
            store = RecordStore.openRecordStore("game", true);
        }
    }

    static void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if closing failed, so the next open opens the store again.
        store = null;
    }

    /** Returns the fields of record id, or {null} when it cannot be read. */
    static String[] readRecord(int id) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            // The first byte is the field count, read signed. A count above 127 reads as negative,
            // and that read fails to {null}.
            String[] fields = new String[in.readByte()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = in.readUTF();
            }
            return fields;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing record, gives a one-element array holding null.
            return new String[1];
        }
    }

    static String[] fetchRecord(int id) {
        try {
            // Opens only for this read; the store is always closed again after it.
            open();
        } catch (Exception e) {
            e.printStackTrace();
            return new String[1];
        }
        String[] fields = readRecord(id);
        close();
        return fields;
    }

    /** Queues record id to be written by the next flush. */
    static synchronized void writeRecord(int id, String[] fields) {
        // Nothing is stored until flush. Queuing the same id twice writes it twice, and the later
        // write wins.
        pending.addElement(new Object[]{new Integer(id), fields});
    }

    /**
     * Opens the store and writes what is pending; record ids are handed out in order, so a record
     * not yet in the store is added.
     */
    static synchronized void flush() {
        // Synchronized with writeRecord, so the queue cannot grow while it is being written out.
        try {
            open();
            for (int i = 0; i < pending.size(); i++) {
                Object[] entry = (Object[]) pending.elementAt(i);
                int id = ((Integer) entry[0]).intValue();
                String[] fields = (String[]) entry[1];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // One byte for the count, and writeUTF limits each field to 65535 encoded bytes.
                out.writeByte(fields.length);
                for (int f = 0; f < fields.length; f++) {
                    out.writeUTF(fields[f]);
                }
                byte[] b = bytes.toByteArray();
                // Ids below getNextRecordID are taken to exist. Any other id is added as the next
                // id: with records 1 and 2 stored, id 5 lands as 3.
                if (id < store.getNextRecordID()) {
                    store.setRecord(id, b, 0, b.length);
                } else {
                    store.addRecord(b, 0, b.length);
                }
            }
            // The queue is cleared only when every write succeeds. After a failure the whole queue
            // stays, and entries already written are written again next flush. flush leaves the
            // store open.
            pending.removeAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
