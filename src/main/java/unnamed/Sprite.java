package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One picture of an animation and where it is drawn.
 */
public class Sprite {
    /**
     * Position and image are fixed at construction, so another frame needs another Sprite.
     */
    public final int x;
    public final int y;
    public final Image image;
    private final Animation owner;

    public Sprite(Animation owner, int x, int y, Image image) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.image = image;
    }
}
