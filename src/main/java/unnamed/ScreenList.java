/*
 * Screen whose items are held in itemList. addItem attaches each item to this form, applies its
 * style and repaints when shown, and deleteItem removes an item and repaints when shown.
 */
package unnamed;

public class ScreenList extends FormContainer {

    public ScreenList(String title, AttributeMap style) {
        this(title, null, style);
    }

    public ScreenList(String title, FormField[] items, AttributeMap style) {
        super(title, style, true);
        if (items != null) {
            // Items given to the constructor are added without setting their form or style, unlike
            // addItem.
            for (int i = 0; i < items.length; i++) {
                itemList.add(items[i]);
            }
        }
    }

    public int addItem(FormField item) {
        return this.addItem(item, null);
    }

    public int addItem(FormField item, AttributeMap style) {
        item.form = this;
        itemList.add(item);
        if (style != null) {
            item.setAttributes(style);
        }
        if (this.isShown()) {
            this.repaint();
        }
        // Returns the position of the new item, which is the size minus one after adding it.
        return this.itemList.size() - 1;
    }

    public void deleteItem(int index) {
        this.itemList.remove(index);
        if (this.isShown()) {
            this.repaint();
        }
    }

    protected String typeName() {
        return "form";
    }
}
