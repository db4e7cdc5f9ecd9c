package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A node of a category tree; the tree is held by its root.
 */
public class ResourceSource implements Persistable {
    public int id;
    public String name = "";
    /** Value = ResourceSource. */
    public final Vector children = new Vector();

    public ResourceSource get(int index) {
        return (ResourceSource) children.elementAt(index);
    }

    /**
     * The nodes below this one, each child's name prefixed by prefix and one more space per level
     * below it.
     */
    public ResourceIndex lookup(String prefix) {
        return new ResourceIndex(this, prefix);
    }

    public void readFrom(DataInputStream in) throws IOException {
        // The format is id, name and child count, then each child in the same format, depth first.
        id = in.readInt();
        name = in.readUTF();
        int count = in.readInt();
        // The children are cleared first, so reading into a used node replaces them instead of
        // adding to them.
        children.removeAllElements();
        for (int i = 0; i < count; i++) {
            ResourceSource child = new ResourceSource();
            child.readFrom(in);
            children.addElement(child);
        }
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeInt(children.size());
        for (int i = 0; i < children.size(); i++) {
            get(i).writeTo(out);
        }
    }

    public String toString() {
        // Vector's toString shows each child through this method, so the whole subtree is printed.
        return id + " " + name + children;
    }
}
