/*
 * Keeps objects in insertion order in an array that doubles when full. Lookups compare by identity
 * (==), not equals, so two equal but distinct objects are different entries, and add accepts
 * duplicates. remove shifts the tail left, so indices always run densely from 0 to size() - 1.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Growable list of objects (fields, commands, tabs), and the commands shared by the toolkit.
 */
public class CommandList {
    public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 0);
    public static final Command OK_COMMAND = new Command("OK", Command.OK, 1);
    public static final Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 2);

    private Object[] items;
    private int count;

    public CommandList() {
        this(4);
    }

    public CommandList(int capacity) {
        // A requested capacity below 1 is raised to 1; doubling in add could never grow an empty
        // array.
        items = new Object[capacity < 1 ? 1 : capacity];
    }

    public void add(Object o) {
        if (count == items.length) {
            // Doubling: a full list of 4 grows to 8, then 16.
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = o;
    }

    public Object get(int i) {
        if (i < 0 || i >= count) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return items[i];
    }

    public int size() {
        return count;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            if (items[i] == o) {
                return i;
            }
        }
        return -1;
    }

    public Object remove(int i) {
        Object o = get(i);
        System.arraycopy(items, i + 1, items, i, count - i - 1);
        // Nulls the vacated last slot so the list no longer holds the removed reference.
        items[--count] = null;
        return o;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }
}
