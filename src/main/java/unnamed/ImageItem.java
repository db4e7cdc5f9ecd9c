/*
 * Lays out and paints an image followed by text. Layout narrows both available widths by the image
 * width plus itemSpacing before the superclass wraps the text, then adds that width back and
 * raises the height to at least the image's. Paint draws the image at the top left and shifts x
 * and the left border by the same amount before the text is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text with an optional image on its left.
 */
public class ImageItem extends CurrencyField {
    public Image image;

    public ImageItem(String text, Image image, AttributeMap style) {
        super(null, text, 3, style);
        this.image = image;
    }

    public void setImage(Image image) {
        this.image = image;
        invalidateLayout();
    }

    public void setAppearanceMode(int mode) {
        this.elementType = mode;
    }

    protected void layout(int firstWidth, int lineWidth) {
        // Example: a 16-pixel image with itemSpacing 2 reserves 18, so a first width of 100 leaves
        // 82 for the text; with no image nothing is reserved.
        int imageWidth = image == null ? 0 : image.getWidth() + itemSpacing;
        super.layout(firstWidth - imageWidth, lineWidth - imageWidth);
        width += imageWidth;
        if (image != null && image.getHeight() > height) {
            height = image.getHeight();
        }
    }

    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            int imageWidth = image.getWidth() + itemSpacing;
            x += imageWidth;
            leftBorder += imageWidth;
        }
        super.paint(x, y, leftBorder, rightBorder, g);
    }
}
