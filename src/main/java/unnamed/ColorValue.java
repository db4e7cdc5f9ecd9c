/*
 * Holds one color either as a literal ARGB int or as a Display.getColor specifier, and stores both
 * fields in a stream as an int then a boolean. getValue caches the first resolveColor result in a
 * transient Integer, so later calls return it without resolving again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

public class ColorValue implements unnamed.Persistable {

    private int color;

    private boolean paletteIndexed;

    private transient Integer cachedValue;

    public ColorValue(int color, boolean paletteIndexed) {
        this.color = color;
        this.paletteIndexed = paletteIndexed;
    }

    public Integer getValue() {
        if (cachedValue == null) {
            cachedValue = new Integer(resolveColor());
        }
        return cachedValue;
    }

    public int resolveColor() {
        if (!paletteIndexed) {
            return color;
        } else if (color == -1) {
            return 0xFFFFFFFF;
        } else {
            Display display = DisplayInit.currentDisplay;
            // Index lookup needs DisplayInit.currentDisplay to be set first; before that,
            // resolveColor and getValue throw.
            if (display == null) {
                throw new IllegalStateException();
            }
            return display.getColor(color);
        }
    }

    public String toString() {
        try {
            return Integer.toHexString(resolveColor());
        } catch (IllegalStateException ise) {
            return super.toString();
        }
    }

    public ColorValue() {
    }
    
    /**
     * Field order must match writeTo(): the int first, then the boolean.
     */
    public void readFrom(DataInputStream dataStream) throws IOException {
		color = dataStream.readInt();
		paletteIndexed = dataStream.readBoolean();		
	}

	public void writeTo(DataOutputStream dataStream) throws IOException {
		dataStream.writeInt(color);
		dataStream.writeBoolean(paletteIndexed);
	}


}
