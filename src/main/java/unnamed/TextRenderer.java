package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Replaces a text field's own measuring and drawing when a style gives one under key 88.
 */
public interface TextRenderer {
    void applyStyle(AttributeMap style);

    void attach();

    void detach();

    void update(CurrencyField field, long elapsed, BoundsTracker tracker);

    int stringWidth(String text);

    int getHeight();

    /**
     * This takes the same arguments as StringUtil.wrapText: firstWidth for the first line,
     * lineWidth for the rest.
     */
    String[] wrapText(String text, Font font, int firstWidth, int lineWidth);

    void drawLines(String[] lines, int color, int x, int y, int leftBorder, int rightBorder, int lineHeight, int width, int anchor, Graphics g);
}
