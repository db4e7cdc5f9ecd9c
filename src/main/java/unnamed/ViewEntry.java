/*
 * Writes an entry as name (UTF), time (long) and isSystem (boolean), and readFrom reads them back
 * in the same order; a change to one method must be matched in the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One logged view of an animation; isSystem marks a view of a kind-0 (system) bookmark.
 */
public class ViewEntry implements Persistable {
    private final MveStore owner;
    public String name = "";
    public long time;
    public boolean isSystem;

    /**
     * For readFrom to fill: name starts empty, time at 0 and isSystem false.
     */
    public ViewEntry(MveStore owner) {
        this.owner = owner;
    }

    public ViewEntry(MveStore owner, String name, long time) {
        this.owner = owner;
        this.name = name;
        this.time = time;
    }

    public void readFrom(DataInputStream in) throws IOException {
        name = in.readUTF();
        time = in.readLong();
        isSystem = in.readBoolean();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeLong(time);
        out.writeBoolean(isSystem);
    }
}
