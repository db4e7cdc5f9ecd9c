/*
 * setBankAccounts and setCashAccounts flatten the source trees and preselect the first entry of
 * each. fillViews then fills two ChoiceLists in that same flattened order, so a row index maps
 * back through selectBankAccount and selectCashAccount. createExpense and createIncome turn the
 * current picks, amount and comment into Items dated createdTime. Accounts must be set before
 * fillViews or the select methods are used.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Holds two source lists, the current pick in each, an amount and a comment, and builds Item events
 * from them.
 */
public class WithdrawForm {
    
    /**
     * Milliseconds since the epoch, taken at construction; it dates both kinds of Item and the
     * date field.
     */
    private long createdTime = new Date().getTime();
    
    public DataSource bankAccount;
    public DataSource cashAccount;
    public int amount = 0;
    public String comment;

    private DataSource[] bankAccounts;
    private DataSource[] cashAccounts;

    /**
     * Returns null when no source is selected or amount is negative. The currency comes from
     * cashAccount, so that must be set too.
     */
    public Item createExpense(Account account) {
        Item item = null;
        if (bankAccount != null && amount >= 0) {
            item = new Item();
            item.setDate(new Date(createdTime));
            item.accountId = bankAccount.id;
            item.categoryId = account.expenseCategory.get(1).id;
            item.currencyId = cashAccount.currency.id;
            item.amount = amount;
            item.note = comment;
            // Type 0 here and 1 in createIncome set the two kinds of Item apart.
            item.type = 0;
            item.updateSummaries(account);
        }
        return item;
    }

    /**
     * Returns null when cashAccount is null or amount is negative.
     */
    public Item createIncome(Account account) {
        Item item = null;
        if (cashAccount != null && amount >= 0) {
            item = new Item();
            item.setDate(new Date(createdTime));
            item.accountId = cashAccount.id;
            item.categoryId = account.incomeCategory.get(2).id;
            item.currencyId = cashAccount.currency.id;
            item.amount = amount;
            item.note = comment;
            item.type = 1;
            item.updateSummaries(account);
        }
        return item;
    }

    public void fillViews(Account account, ChoiceList cgPrimary, ChoiceList cgSecondary, TextInput tAmount, CurrencyField tfCurrency, TextInput tfLabel, DateField dfDate){
        int length;
        cgPrimary.deleteAll();
        if (bankAccounts != null) {
            length = bankAccounts.length;
            for (int i = 0; i < length; i++) {
                // Child entries, whose parentId is above NONE, get a bar image that sets them
                // apart from top-level entries.
                if(this.bankAccounts[i].parentId > DataSource.NONE){
                    cgPrimary.append(bankAccounts[i].name, ArrayUtils.createBarImage(1), DisplayInit.listItemStyle);
                } else {
                    cgPrimary.append(bankAccounts[i].name, null, DisplayInit.listItemStyle);
                }
            }
            if (length > 0) {
                // Row 0 matches bankAccount, which setBankAccounts sets to the first entry.
                cgPrimary.setSelectedIndex(0, true);
            }
        }

        cgSecondary.deleteAll();
        if (cashAccounts != null) {
            length = cashAccounts.length;
            for (int i = 0; i < length; i++) {
                if(this.cashAccounts[i].parentId > DataSource.NONE){
                    cgSecondary.append(cashAccounts[i].name, ArrayUtils.createBarImage(1), DisplayInit.listItemStyle);
                } else {
                    cgSecondary.append(cashAccounts[i].name, null, DisplayInit.listItemStyle);
                }
            }
            if (length > 0) {
                // Row 0 matches cashAccount, which setCashAccounts sets to the first entry.
                cgSecondary.setSelectedIndex(0, true);
            }
            if (length > 0) {
                // Shows the currency of cashAccount, which setCashAccounts sets to the first entry.
                tfCurrency.setText(cashAccount.currency.name);
            }
        }
        tfLabel.setString(this.comment);
        tAmount.setString(String.valueOf(this.amount));
        // The date field gets a copy of createdTime.
        dfDate.setDate(this.getCreatedTime());
    }

    /**
     * Flattens one level: each item is followed by its direct children. Example: [A(a1, a2), B]
     * becomes [A, a1, a2, B]. An empty vector leaves the previous list and bankAccount as they
     * were.
     */
    public void setBankAccounts(Vector items) {
        if (items.size() > 0) {
            Vector flatItems = new Vector();

            bankAccount = (DataSource) items.elementAt(0);

            int length = items.size();
            for (int i = 0; i < length; i++) {
                DataSource item = (DataSource) items.elementAt(i);
                flatItems.addElement(item);
                int childCount = item.children.size();
                for (int j = 0; j < childCount; j++) {
                        flatItems.addElement(item.children.elementAt(j));
                }
            }

            length = flatItems.size();
            this.bankAccounts = new DataSource[length];
            for (int i = 0; i < length; i++) {
                this.bankAccounts[i] = (DataSource) flatItems.elementAt(i);
            }
        }
    }

    public void setCashAccounts(Vector items) {
        // Flattens one level in the same way as setBankAccounts, with cashAccount set to the first
        // top-level entry. An empty vector changes nothing.
        if (items.size() > 0) {
            Vector flatItems = new Vector();

            cashAccount = (DataSource) items.elementAt(0);

            int length = items.size();
            for (int i = 0; i < length; i++) {
                DataSource item = (DataSource) items.elementAt(i);
                flatItems.addElement(item);
                int childCount = item.children.size();
                for (int j = 0; j < childCount; j++) {
                        flatItems.addElement(item.children.elementAt(j));
                }
            }

            length = flatItems.size();
            this.cashAccounts = new DataSource[length];
            for (int i = 0; i < length; i++) {
                this.cashAccounts[i] = (DataSource) flatItems.elementAt(i);
            }
        }
    }

    public void selectBankAccount(int index) {
        // index is a row of the list filled by fillViews, which matches the flattened array.
        bankAccount = bankAccounts[index];
    }

    public void selectCashAccount(int index, CurrencyField tfCurrency) {
        cashAccount = cashAccounts[index];
        // The currency field follows the newly picked cash source.
        tfCurrency.setText(cashAccount.currency.name);
    }

    public Date getCreatedTime(){
        // A new Date is built on each call, so changes to it do not move createdTime.
        Date date = new Date();
        date.setTime(createdTime);
        return date;
    }

    public void setCreatedTime(Date date) {
        // A null date throws NullPointerException.
        this.createdTime = date.getTime();
    }
}
