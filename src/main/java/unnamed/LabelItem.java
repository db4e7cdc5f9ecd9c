package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image with its alternative text and layout, as a tab of a TabBar.
 */
public class LabelItem extends ImageItem {

    public LabelItem(String label, Image image, int layout, String altText, AttributeMap style) {
        super(altText, image, style);
        if (label != null) {
            // The label is a text field of its own, in the default label style, with this item as
            // its parent.
            this.label = new CurrencyField(null, label, DisplayInit.defaultLabelStyle);
            this.label.parent = this;
        }
        setLayout(layout);
    }
}
