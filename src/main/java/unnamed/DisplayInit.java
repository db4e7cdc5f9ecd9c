/*
 * Static state shared by the toolkit: public references to the display and the MIDlet, three
 * fonts, and the styles that screens and fields use. setCurrent shows a screen and records the
 * display it used in currentDisplay. loadImage reads images from class resources, with an optional
 * cache keyed by path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The display, the MIDlet and the styles of every screen.
 */
public class DisplayInit {
    public static Display display;
    public static MIDlet midlet;
    public static Display currentDisplay;

    private static final Font PLAIN = Font.getDefaultFont();
    private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static AttributeMap defaultLabelStyle = new AttributeMap(SMALL, 0x404040, -1, -1, 0, 0);
    public static AttributeMap mainScreenStyle = new AttributeMap(BOLD, 0x102060, 0xFFFFFF, -1, 0, 2);
    /**
     * Aliases, not copies: connectScreenStyle is the same object as mainScreenStyle, so a put on
     * one shows in the other. The same holds for listItemStyle and itemStyle.
     */
    public static AttributeMap connectScreenStyle = mainScreenStyle;
    public static AttributeMap tabbedFormStyle = new AttributeMap(BOLD, 0xFFFFFF, 0x7088B0, -1, 0, 1);
    public static AttributeMap titleItemStyle = new AttributeMap(BOLD, 0x000000, -1, -1, 2, 1);
    /**
     * Key 150 set to false turns multiline off for info items.
     */
    public static AttributeMap infoItemStyle = new AttributeMap(PLAIN, 0x204080, 0xFFFFFF, -1, 2, 1).put(150, Boolean.FALSE);
    public static AttributeMap inputStyle = new AttributeMap(PLAIN, 0x000000, 0xFFFFFF, 0x808080, 2, 2);
    /**
     * Key 3 gives choice fields a label style, which FormField.setStyle hands to the label.
     */
    public static AttributeMap popupChoiceStyle = new AttributeMap(PLAIN, 0x000000, 0xFFFFFF, 0x808080, 2, 2)
            .put(3, defaultLabelStyle);
    public static AttributeMap multipleChoiceStyle = new AttributeMap(PLAIN, 0x000000, 0xFFFFFF, -1, 1, 1);
    public static AttributeMap choiceItemStyle = new AttributeMap(PLAIN, 0x000000, -1, -1, 0, 1);
    public static AttributeMap itemStyle = new AttributeMap(PLAIN, 0x000000, -1, -1, 0, 1);
    public static AttributeMap listItemStyle = itemStyle;
    public static AttributeMap activeItemStyle = new AttributeMap(PLAIN, 0x000000, 0xA8C8F0, -1, 0, 1);

    private static Hashtable images = new Hashtable();

    /**
     * Shows s; an Alert shows over the current screen and goes back to it when dismissed.
     */
    public static void setCurrent(Display d, Displayable s) {
        currentDisplay = d;
        d.setCurrent(s);
    }

    static Image loadImage(String path, Object owner, boolean cache) throws IOException {
        // A cached image is returned whatever owner and cache say. A path once loaded with cache
        // true is not read again, while uncached paths are read on every call.
        Image image = (Image) images.get(path);
        if (image == null) {
            InputStream in = owner.getClass().getResourceAsStream(path);
            if (in == null) {
                // A missing resource becomes an IOException whose message is the path. Callers
                // then handle one exception type for missing and unreadable images.
                throw new IOException(path);
            }
            image = Image.createImage(in);
            if (cache) {
                images.put(path, image);
            }
        }
        return image;
    }
}
