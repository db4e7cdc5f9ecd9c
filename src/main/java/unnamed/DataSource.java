/*
 * Holds an account tree that is read from and written to a data stream. Both directions use one
 * layout: the scalar fields, the main currency as id and name, a counted currency list, then a
 * counted list of sub-accounts, each handled by a recursive call. currencyIds and currencyNames
 * are parallel arrays that readFrom rebuilds from the list it reads. They are not updated when
 * currencies is changed directly. findNested searches the children tree.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An account: kind 0 is a bank account, 1 a cash account. A sub-account has its parent's id as
 * parentId and overrideId; a top-level account has NONE for both.
 */
public class DataSource implements Persistable {
    public static final int NONE = -1;

    public int id;
    public String name = "";
    public int kind;
    public int parentId = NONE;
    public int overrideId = NONE;
    public Subcategory currency;
    /** The account's currencies. Value = Subcategory. */
    public final Vector currencies = new Vector();
    public transient int[] currencyIds = new int[0];
    public transient String[] currencyNames = new String[0];
    /** Sub-accounts. Value = DataSource. */
    public final Vector children = new Vector();

    public boolean isBank() {
        return kind == 0;
    }

    public boolean isCash() {
        return kind == 1;
    }

    public ItemList getItemList() {
        return new ItemList(this);
    }

    /**
     * Searches the sub-accounts depth first; null when none has this id.
     */
    public DataSource findNested(int id) {
        for (int i = 0; i < children.size(); i++) {
            DataSource child = (DataSource) children.elementAt(i);
            // A child's own id is checked before its subtree, and the first match in child order
            // is returned. Example: children A (id 2, with a child of id 5) and B (id 5) give
            // findNested(5) the child of A.
            DataSource found = child.id == id ? child : child.findNested(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void readFrom(DataInputStream in) throws IOException {
        id = in.readInt();
        name = in.readUTF();
        kind = in.readInt();
        parentId = in.readInt();
        overrideId = in.readInt();
        currency = new Subcategory(in.readInt(), in.readUTF());
        int count = in.readInt();
        // Clearing first makes a second readFrom on the same object replace the lists rather than
        // append to them.
        currencies.removeAllElements();
        currencyIds = new int[count];
        currencyNames = new String[count];
        for (int i = 0; i < count; i++) {
            Subcategory s = new Subcategory(in.readInt(), in.readUTF());
            currencies.addElement(s);
            currencyIds[i] = s.id;
            currencyNames[i] = s.name;
        }
        count = in.readInt();
        children.removeAllElements();
        for (int i = 0; i < count; i++) {
            DataSource child = new DataSource();
            // Each sub-account reads its own nested children, so the depth of the tree is set by
            // the stream.
            child.readFrom(in);
            children.addElement(child);
        }
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeInt(kind);
        out.writeInt(parentId);
        out.writeInt(overrideId);
        // The main currency uses the same id-then-name pair format as each entry of the currency
        // list.
        out.writeInt(currency.id);
        out.writeUTF(currency.name);
        out.writeInt(currencies.size());
        for (int i = 0; i < currencies.size(); i++) {
            Subcategory s = (Subcategory) currencies.elementAt(i);
            out.writeInt(s.id);
            out.writeUTF(s.name);
        }
        out.writeInt(children.size());
        for (int i = 0; i < children.size(); i++) {
            ((DataSource) children.elementAt(i)).writeTo(out);
        }
    }

    public String toString() {
        // Appending the children Vector calls toString on each child, so the whole tree prints,
        // with each account starting on a new line.
        return "\n" + id + " " + name + " " + currency.name + children;
    }
}
