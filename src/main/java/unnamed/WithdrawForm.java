package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Holds two source lists, the current pick in each, an amount and a label, and builds Item events
 * from them.
 */
public class WithdrawForm {
    
    /**
     * Fixed when the form is built; both events are dated with it, not with the time they are
     * created.
     */
    private long createdTime = new Date().getTime();
    
    public DataSource selectedItem;
    public DataSource focusedItem;
    public int index = 0;
    public String label;

    private DataSource[] items;
    private DataSource[] altItems;

    /**
     * Returns null when no source is selected or index is negative. The currency comes from
     * focusedItem, so that must be set too.
     */
    public Item createPressEvent(Account account) {
        Item item = null;
        if (selectedItem != null && index >= 0) {
            item = new Item();
            item.setDate(new Date(createdTime));
            item.categoryId = selectedItem.id;
            item.itemId = account.expenseCategory.get(1).id;
            item.subcategoryId = focusedItem.currency.id;
            // The field index is stored as the amount.
            item.amount = index;
            item.note = label;
            item.type = 0;
            item.updateSummaries(account);
        }
        return item;
    }

    /**
     * Returns null when focusedItem is null or index is negative.
     */
    public Item createReleaseEvent(Account account) {
        Item item = null;
        if (focusedItem != null && index >= 0) {
            item = new Item();
            item.setDate(new Date(createdTime));
            item.categoryId = focusedItem.id;
            item.itemId = account.incomeCategory.get(2).id;
            item.subcategoryId = focusedItem.currency.id;
            item.amount = index;
            item.note = label;
            item.type = 1;
            item.updateSummaries(account);
        }
        return item;
    }

    public void paintItems(Account account, ChoiceList cgPrimary, ChoiceList cgSecondary, TextInput tAmount, CurrencyField tfCurrency, TextInput tfLabel, DateField dfDate){
        int length;
        cgPrimary.deleteAll();
        if (items != null) {
            length = items.length;
            for (int i = 0; i < length; i++) {
                // Entries with parentId above -1 are drawn with a bar image before the name;
                // others have none.
                if(this.items[i].parentId > -1){
                    cgPrimary.append(items[i].name, ArrayUtils.createBarImage(1), DisplayInit.listItemStyle);
                } else {
                    cgPrimary.append(items[i].name, null, DisplayInit.listItemStyle);
                }
            }
            if (length > 0) {
                // Row 0 matches selectedItem, which setItems sets to the first entry.
                cgPrimary.setSelectedIndex(0, true);
            }
        }

        cgSecondary.deleteAll();
        if (altItems != null) {
            length = altItems.length;
            for (int i = 0; i < length; i++) {
                if(this.altItems[i].parentId > -1){
                    cgSecondary.append(altItems[i].name, ArrayUtils.createBarImage(1), DisplayInit.listItemStyle);
                } else {
                    cgSecondary.append(altItems[i].name, null, DisplayInit.listItemStyle);
                }
            }
            if (length > 0) {
                cgSecondary.setSelectedIndex(0, true);
            }
            if (length > 0) {
                // Shows the currency of focusedItem, which setAltItems sets to the first entry.
                tfCurrency.setText(focusedItem.currency.name);
            }
        }
        tfLabel.setString(this.label);
        tAmount.setString(String.valueOf(this.index));
        dfDate.setDate(this.getCreatedTime());
    }

    /**
     * Flattens one level: each item is followed by its direct children. Example: [A(a1, a2), B]
     * becomes [A, a1, a2, B]. An empty vector leaves the previous list and selectedItem as they
     * were.
     */
    public void setItems(Vector items) {
        if (items.size() > 0) {
            Vector vector = new Vector();

            selectedItem = (DataSource) items.elementAt(0);

            int length = items.size();
            for (int i = 0; i < length; i++) {
                DataSource item = (DataSource) items.elementAt(i);
                vector.addElement(item);
                int length2 = item.children.size();
                for (int j = 0; j < length2; j++) {
                        vector.addElement(item.children.elementAt(j));
                }
            }

            length = vector.size();
            this.items = new DataSource[length];
            for (int i = 0; i < length; i++) {
                this.items[i] = (DataSource) vector.elementAt(i);
            }
        }
    }

    public void setAltItems(Vector items) {
        if (items.size() > 0) {
            Vector vector = new Vector();

            focusedItem = (DataSource) items.elementAt(0);

            int length = items.size();
            for (int i = 0; i < length; i++) {
                DataSource item = (DataSource) items.elementAt(i);
                vector.addElement(item);
                int length2 = item.children.size();
                for (int j = 0; j < length2; j++) {
                        vector.addElement(item.children.elementAt(j));
                }
            }

            length = vector.size();
            this.altItems = new DataSource[length];
            for (int i = 0; i < length; i++) {
                this.altItems[i] = (DataSource) vector.elementAt(i);
            }
        }
    }

    /**
     * Index into the flattened array, in the same order as the cgPrimary rows.
     */
    public void selectItem(int index) {
        selectedItem = items[index];
    }

    public void selectAltItem(int index, CurrencyField tfCurrency) {
        focusedItem = altItems[index];
        tfCurrency.setText(focusedItem.currency.name);
    }

    public Date getCreatedTime(){
        // Returns a new Date each call, so changing it does not change createdTime.
        Date date = new Date();
        date.setTime(createdTime);
        return date;
    }

    public void setCreatedTime(Date date) {
        this.createdTime = date.getTime();
    }
}
