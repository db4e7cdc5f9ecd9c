package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base for paintable items whose only persisted state is the int value; subclasses that add fields
 * must call super in readFrom and writeTo so the stream order stays matched.
 */
public abstract class Widget implements Persistable {
    public int value = 0;

    public void render(FormContainer container, FormField host, long time, BoundsTracker region) {
        if (isVisible()) {
            includeBounds(region, container, host, 0, 0, 0, 0);
        }
    }

    protected void includeBounds(BoundsTracker region, FormContainer container, FormField host, int x, int y, int w, int h) {
        if (host != null) {
            // Passes the offsets through host origin arithmetic; with the default zeros this
            // resolves to the host's own origin.
            host.renderWidget(this, null, region, x, w, host.originX - x + y, host.originY - w + h);
        } else {
            // no host field: cover the whole container
            region.include(0, 0, container.getWidth(), container.viewHeight);
        }
    }

    public boolean isVisible() {
        // Defaults to hidden, so render does nothing unless a subclass overrides this.
        return false;
    }

    public abstract void paint(int x, int y, int width, int height, Graphics graphics);

    public void onCreate() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Must read exactly what writeTo writes, in the same order.
     */
    public void readFrom(DataInputStream dataInputStream) throws IOException {
        this.value = dataInputStream.readInt();
    }

    public void writeTo(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.value);
    }
}
