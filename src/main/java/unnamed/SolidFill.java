package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills its bounds with one color taken lazily from a ColorSource.
 */
public class SolidFill extends Widget {
    private int color;
    private ColorSource colorSource;
    private boolean resolved;

    public SolidFill(ColorSource src) {
        this.colorSource = src;
        this.resolved = false;
    }

    public void paint(int i, int i2, int i3, int i4, Graphics graphics) {
        // the color is fetched once on first paint, then the source is dropped
        if (!this.resolved) {
            // Throws if the source is null before the first paint, such as after the no-arg
            // constructor with no state read.
            this.color = this.colorSource.getColor();
            this.resolved = true;
            this.colorSource = null;
        }
        graphics.setColor(this.color);
        graphics.fillRect(i, i2, i3, i4);
    }

    public SolidFill() {
    }

    /**
     * Field order must match writeState: value, color, source, resolved flag.
     */
    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        color = in.readInt();
        colorSource = (ColorSource) SerializationUtil.readObject(in);
        resolved = in.readBoolean();
    }

    public void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeInt(color);
        SerializationUtil.writeObject(colorSource, out);
        out.writeBoolean(resolved);
    }
}
