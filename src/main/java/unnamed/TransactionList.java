/*
 * Holds Item transactions, persisted as a count followed by each Item, and shows their localized
 * summaries in a ChoiceList whose rows match Vector positions. insertLimited puts a new entry at
 * the front and drops the tail beyond a cap, and removeIndices deletes entries by position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TransactionList extends Vector implements Persistable {

    public void insertLimited(Object value, int maxLength) {

        // Length is size()+1 capped at maxLength; e.g. size 5 and maxLength 5 give 5, so the
        // oldest element is dropped. maxLength must be at least 1, since items[0] is always
        // written.
        int newLength = (size() + 1 < maxLength) ? size() + 1 : maxLength;
        Object[] items = new Object[newLength];

        items[0] = value;
        for (int i = 0; i < newLength - 1; i++) {
            items[i + 1] = elementAt(i);
        }

        removeAllElements();
        for (int i = 0; i < newLength; i++) {
            addElement(items[i]);
        }
    }

    public void fillList(ChoiceList list) {
        list.deleteAll();
        for (int i = 0, len = size(); i < len; i++) {
            list.append(((Item) elementAt(i)).localizedSummary, null, DisplayInit.itemStyle);
        }
    }

    public void removeIndices(int[] indices) {
        int n = size();
        int m = indices.length;
        if (m > 0) {
            // Walking from the highest index down means a removal never shifts positions still to
            // be checked; each position is removed at most once even when indices repeats it.
            for (int i = n - 1; i > -1; i--) {
                for (int j = m - 1; j > -1; j--) {
                    if (indices[j] == i) {
                        removeElementAt(i);
                        break;
                    }
                }
            }
        }
    }

    public void readFrom(DataInputStream in) throws IOException {
        // Clearing first makes a read replace the current content instead of appending.
        removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.readFrom(in);
            addElement(item);
        }
    }

    public void writeTo(DataOutputStream out) throws IOException {
        int count = size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            ((Item) elementAt(i)).writeTo(out);
        }
    }
}
