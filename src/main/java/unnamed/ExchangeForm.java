/*
 * Holds the state of a two-sided exchange form: two flattened lists of DataSource choices, the
 * chosen source on each side, the given and received amounts, a comment and a creation time. The
 * item setters build the lists, and fillViews pushes them and the other values into the widgets.
 * selectPrimary and selectSecondary track the list choices. The build methods turn the state into
 * an expense Item and an income Item dated at createdAt.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public class ExchangeForm {
  private DataSource[] primaryItems;
  private DataSource[] secondaryItems;
  public DataSource primary;
  public DataSource secondary;
  public int givenAmount = 0;
  public int receivedAmount = 0;
  public String comment;

  public void fillViews(Account account, ChoiceList primaryList, ChoiceList secondaryList, TextInput primaryValueInput, TextInput secondaryValueInput, CurrencyField secondaryCurrencyField, CurrencyField primaryCurrencyField, TextInput messageInput, DateField dateField) {
    primaryList.deleteAll();

    if (this.primaryItems != null) {
      int numPrimary = this.primaryItems.length;

      for(int i = 0; i < numPrimary; ++i) {
        // Entries with a parent get a one-segment bar image in front of their name; top-level
        // entries get none.
        if (this.primaryItems[i].parentId > DataSource.NONE) {
          primaryList.append(this.primaryItems[i].name, ArrayUtils.createBarImage(1), DisplayInit.itemStyle);
        } else {
          primaryList.append(this.primaryItems[i].name, null, DisplayInit.itemStyle);
        }
      }

      // Index 0 is the first top-level item, which the setter also stored in primary, so the list
      // selection and the currency field agree.
      if (numPrimary > 0) {
        primaryList.setSelectedIndex(0, true);
      }

      if (numPrimary > 0) {
        primaryCurrencyField.setText(this.primary.currency.name);
      }
    }

    secondaryList.deleteAll();

    if (this.secondaryItems != null) {
      int numSecondary = this.secondaryItems.length;

      for(int i = 0; i < numSecondary; ++i) {
        if (this.secondaryItems[i].parentId > DataSource.NONE) {
          secondaryList.append(this.secondaryItems[i].name, ArrayUtils.createBarImage(1), DisplayInit.itemStyle);
        } else {
          secondaryList.append(this.secondaryItems[i].name, null, DisplayInit.itemStyle);
        }
      }

      if (numSecondary > 0) {
        secondaryList.setSelectedIndex(0, true);
      }

      if (numSecondary > 0) {
        secondaryCurrencyField.setText(this.secondary.currency.name);
      }
    }

    // Amounts are shown as plain integers, and the date comes from createdAt rather than the
    // current time.
    messageInput.setText(this.comment);
    primaryValueInput.setText(String.valueOf(this.givenAmount));
    secondaryValueInput.setText(String.valueOf(this.receivedAmount));
    dateField.setDate(this.getCreatedAt());
  }

  /**
   * Flattens one level, putting each item's direct children right after it, so [A with a1, a2; B]
   * becomes [A, a1, a2, B] and list indexes match primaryItems. An empty vector leaves the
   * previous items and primary unchanged.
   */
  public void setPrimaryItems(Vector items) {
    if (items.size() > 0) {
      Vector flatItems = new Vector();
      this.primary = (DataSource)items.elementAt(0);
      int numItems = items.size();

      for(int i = 0; i < numItems; ++i) {
        DataSource item = (DataSource)items.elementAt(i);
        flatItems.addElement(item);
        int numChildren = item.children.size();

        for(int j = 0; j < numChildren; ++j) {
          flatItems.addElement(item.children.elementAt(j));
        }
      }

      numItems = flatItems.size();
      this.primaryItems = new DataSource[numItems];

      for(int i = 0; i < numItems; ++i) {
        this.primaryItems[i] = (DataSource)flatItems.elementAt(i);
      }

    }
  }

  /**
   * Same flattening as setPrimaryItems, for the received side.
   */
  public void setSecondaryItems(Vector items) {
    if (items.size() > 0) {
      Vector flatItems = new Vector();
      this.secondary = (DataSource)items.elementAt(0);
      int numItems = items.size();

      for(int index = 0; index < numItems; ++index) {
        DataSource item = (DataSource)items.elementAt(index);
        flatItems.addElement(item);
        int numChildren = item.children.size();

        for(int j = 0; j < numChildren; ++j) {
          flatItems.addElement(item.children.elementAt(j));
        }
      }

      numItems = flatItems.size();
      this.secondaryItems = new DataSource[numItems];

      for(int index = 0; index < numItems; ++index) {
        this.secondaryItems[index] = (DataSource)flatItems.elementAt(index);
      }

    }
  }

  /**
   * Set when the form is constructed unless setCreatedAt overrides it, so both records share one
   * timestamp.
   */
  private long createdAt = (new Date()).getTime();

  /**
   * index must come from the list filled by fillViews, which mirrors primaryItems.
   */
  public void selectPrimary(int index, CurrencyField primaryCurrencyField) {
    this.primary = this.primaryItems[index];
    primaryCurrencyField.setText(this.primary.currency.name);
  }

  public void selectSecondary(int index, CurrencyField secondaryCurrencyField) {
    this.secondary = this.secondaryItems[index];
    secondaryCurrencyField.setText(this.secondary.currency.name);
  }

  /**
   * Returns null when no primary source is set or givenAmount is negative; a zero amount still
   * yields a record. The Item is typed 0, takes the expense category from get(1), and has its
   * summaries updated against account before it is returned.
   */
  public Item buildPrimaryRecord(Account account) {
    Item item = null;

    if (this.primary != null && this.givenAmount >= 0) {
      item = new Item();
      item.setDate(new Date(this.createdAt));
      item.accountId = this.primary.id;
      item.categoryId = account.expenseCategory.get(1).id;
      item.currencyId = this.primary.currency.id;
      item.amount = this.givenAmount;
      item.note = this.comment;
      item.type = 0;
      item.updateSummaries(account);
    }

    return item;
  }

  /**
   * Counterpart of buildPrimaryRecord for the received side. It is typed 1, takes the income
   * category from get(2), and uses receivedAmount.
   */
  public Item buildSecondaryRecord(Account account) {
    Item item = null;

    if (this.secondary != null && this.receivedAmount >= 0) {
      item = new Item();
      item.setDate(new Date(this.createdAt));
      item.accountId = this.secondary.id;
      item.categoryId = account.incomeCategory.get(2).id;
      item.currencyId = this.secondary.currency.id;
      item.amount = this.receivedAmount;
      item.note = this.comment;
      item.type = 1;
      item.updateSummaries(account);
    }

    return item;
  }

  /**
   * Returns a new Date on each call, so callers cannot change createdAt through it.
   */
  public Date getCreatedAt() {
    Date date = new Date();
    date.setTime(this.createdAt);

    return date;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt.getTime();
  }
}
