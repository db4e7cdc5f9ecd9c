package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: font, colours, spacing and further attributes under int keys (3 label style, 88 text
 * renderer, 150 multiline, 155 to 158 tab bar arrows). A colour of -1 means none.
 */
public class AttributeMap {
    public Font font;
    public int background;
    public int border;
    public int margin;
    public int padding;
    private int color;
    private Hashtable attributes = new Hashtable();

    public AttributeMap(Font font, int color, int background, int border, int margin, int padding) {
        this.font = font;
        this.color = color;
        this.background = background;
        this.border = border;
        this.margin = margin;
        this.padding = padding;
    }

    /**
     * Returns this map so a style can be built in one expression, as DisplayInit does. A second
     * put on the same key replaces the first.
     */
    public AttributeMap put(int key, Object value) {
        attributes.put(new Integer(key), value);
        return this;
    }

    public int getColor() {
        return color;
    }

    /**
     * Keys are boxed to Integer, so equal ints find the same entry. Returns null for a key that
     * was never put.
     */
    public Object get(int key) {
        return attributes.get(new Integer(key));
    }

    /**
     * The typed getters cast, so a value of another type under the key throws ClassCastException.
     */
    public String getString(int key) {
        return (String) get(key);
    }

    public Integer getInteger(int key) {
        return (Integer) get(key);
    }

    public Boolean getBoolean(int key) {
        return (Boolean) get(key);
    }
}
