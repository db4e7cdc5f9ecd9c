/*
 * Subclasses supply layout and paint for a container field. The base keeps a cached size and three
 * settings: row spacing, column spacing and flags. These settings come either from a style through
 * loadAttributes or from a stream. readFrom and writeTo use the same three ints in the same order,
 * so one can read what the other wrote.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out and paints the children of an ItemContainer in place of its own column.
 */
public abstract class ContainerLayout implements Persistable {
    protected int width;
    protected int height;
    protected int rowSpacing;
    protected int columnSpacing;
    protected int styleFlags;

    protected abstract void layout(FormField container, int firstWidth, int lineWidth);

    protected abstract void paint(FormField container, int x, int y, int width, int height, Graphics g);

    /**
     * Attribute 6 gives the row spacing, 7 the column spacing and 8 the flags.
     */
    protected void loadAttributes(AttributeMap attributes) {
        // A missing key leaves the current value, so a style overrides only what it sets.
        Integer value = attributes.getInteger(6);
        if (value != null) {
            rowSpacing = value.intValue();
        }
        value = attributes.getInteger(7);
        if (value != null) {
            columnSpacing = value.intValue();
        }
        value = attributes.getInteger(8);
        if (value != null) {
            styleFlags = value.intValue();
        }
    }

    public void invalidate() {
        width = 0;
        height = 0;
    }

    public void readFrom(DataInputStream in) throws IOException {
        // Order must match writeTo: row spacing, column spacing, flags. Width and height are not
        // stored.
        rowSpacing = in.readInt();
        columnSpacing = in.readInt();
        styleFlags = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(rowSpacing);
        out.writeInt(columnSpacing);
        out.writeInt(styleFlags);
    }
}
