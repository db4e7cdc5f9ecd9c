package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills its bounds with one color taken lazily from a ColorValue.
 */
public class SolidFill extends Widget {
    private int color;
    private ColorValue colorSource;
    private boolean resolved;

    public SolidFill(ColorValue src) {
        this.colorSource = src;
        this.resolved = false;
    }

    public void paint(int x, int y, int width, int height, Graphics graphics) {
        // the color is fetched once on first paint, then the source is dropped
        if (!this.resolved) {
            // Throws if the source is null before the first paint, such as after the no-arg
            // constructor with no state read.
            this.color = this.colorSource.resolveColor();
            this.resolved = true;
            this.colorSource = null;
        }
        graphics.setColor(this.color);
        graphics.fillRect(x, y, width, height);
    }

    public SolidFill() {
    }

    /**
     * Field order must match writeTo: value, color, source, resolved flag.
     */
    public void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        color = in.readInt();
        colorSource = (ColorValue) SerializationUtil.readObject(in);
        resolved = in.readBoolean();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeInt(color);
        SerializationUtil.writeObject(colorSource, out);
        out.writeBoolean(resolved);
    }
}
