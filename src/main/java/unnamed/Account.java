/*
 * Holds an in-memory account structure: a version string, a Vector of DataSource accounts and
 * three ResourceSource category trees, and answers name, index and currency queries over them.
 * readFrom fills the fields in stream order and then calls rebuildLookups. That method flattens
 * each source's item list, and each category's lookup("") result, into parallel name and id
 * arrays. findIndex, findNameById, indexOfAccount and getAccountName read only those arrays, which
 * stay null until rebuildLookups has run. The currency helpers instead scan the top-level sources
 * directly and fall back to null, "" or 0 when no source matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the structure version, a list of DataSource entries and three ResourceSource categories. The
 * transient arrays are lookups derived from these and are rebuilt after every read.
 */
public class Account implements Persistable {

    /**
     * Written first with writeUTF and read back first with readUTF; toString prints it ahead of
     * the sources.
     */
    public String version = "";
    /**
     * Holds DataSource objects only, since every method casts its elements to DataSource. Being
     * final, it is cleared and refilled by readFrom rather than replaced.
     */
    public final Vector items = new Vector();
    public ResourceSource expenseCategory = null;
    public ResourceSource incomeCategory = null;
    public ResourceSource balanceCategory = null;

    /**
     * accountNames and accountIds are parallel: position k of each describes the same entry, so a
     * position from indexOfAccount is valid for both.
     */
    public transient String[] accountNames;
    public transient int[] accountIds;
    /**
     * Each names/ids pair comes from the ResourceIndex returned for its category; findIndex and
     * findNameById choose the pair by type 0, 1 or 2.
     */
    public transient String[] expenseNames;
    public transient int[] expenseIds;
    public transient String[] incomeNames;
    public transient int[] incomeIds;
    public transient String[] balanceNames;
    public transient int[] balanceIds;

    /**
     * Rebuilds every transient array. The account arrays concatenate each source's item list in
     * Vector order, so accountNames[k] and accountIds[k] stay paired. All three categories must be
     * non-null; readFrom guarantees this.
     */
    private void rebuildLookups() {
        // Starting from empty arrays gives concat a non-null left operand on the first pass, and
        // an empty items Vector leaves both account arrays at length zero.
        accountNames = new String[0];
        accountIds = new int[0];
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            ItemList itemList = source.getItemList();
            // Names and values are appended in the same step so each id keeps its name's position;
            // e.g. sources with 2 and 3 entries give length 5, the second source starting at index
            // 2.
            accountNames = ArrayUtils.concat(accountNames, itemList.names);
            accountIds = ArrayUtils.concat(accountIds, itemList.values);
        }

        // Each category is queried with the same empty-string argument, and the returned names and
        // ids arrays are stored by reference as returned.
        ResourceIndex expenseIndex = expenseCategory.lookup("");
        expenseNames = expenseIndex.names;
        expenseIds = expenseIndex.ids;

        ResourceIndex incomeIndex = incomeCategory.lookup("");
        incomeNames = incomeIndex.names;
        incomeIds = incomeIndex.ids;

        ResourceIndex balanceIndex = balanceCategory.lookup("");
        balanceNames = balanceIndex.names;
        balanceIds = balanceIndex.ids;
    }

    /**
     * Tests only top-level items with isBank, in Vector order, and returns a new Vector holding
     * the same DataSource references.
     */
    public Vector getBankAccounts() {
        Vector accounts = new Vector();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.isBank()) {
                accounts.addElement(source);
            }
        }
        return accounts;
    }

    /**
     * Same filter as getBankAccounts but using isCash; a source passing both tests appears in both
     * results.
     */
    public Vector getCashAccounts() {
        Vector accounts = new Vector();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.isCash()) {
                accounts.addElement(source);
            }
        }
        return accounts;
    }

    /**
     * Field order must match writeTo exactly: version, count-prefixed sources, then the expense,
     * income and balance categories. Lookups are rebuilt last because they read all of these.
     */
    public void readFrom(DataInputStream in) throws IOException {
        version = in.readUTF();

        int count = in.readInt();
        // Clearing first means a second read replaces the previous sources instead of appending to
        // them.
        items.removeAllElements();
        for (int i = 0; i < count; i++) {
            DataSource source = new DataSource();
            source.readFrom(in);
            items.addElement(source);
        }

        expenseCategory = new ResourceSource();
        expenseCategory.readFrom(in);

        incomeCategory = new ResourceSource();
        incomeCategory.readFrom(in);

        balanceCategory = new ResourceSource();
        balanceCategory.readFrom(in);

        rebuildLookups();
    }

    /**
     * Emits the order readFrom consumes. The sources are written before any null check, so a null
     * category raises IOException after part of the record is already on the stream.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(version);
        int count = items.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            ((DataSource) items.elementAt(i)).writeTo(out);
        }

        if (expenseCategory == null) {
            throw new IOException("expences cat cannot be null");
        }
        expenseCategory.writeTo(out);

        if (incomeCategory == null) {
            throw new IOException("income cat cannot be null");
        }
        incomeCategory.writeTo(out);

        if (balanceCategory == null) {
            throw new IOException("balance cat cannot be null");
        }
        balanceCategory.writeTo(out);
    }

    /**
     * An unknown id maps to index 0 through indexOfAccount, so this returns the first account's
     * name. With no items it throws instead.
     */
    public String getAccountName(int id) {
        // The initial empty string is always overwritten, so the result is always an entry of
        // accountNames.
        String name = "";
        int index = indexOfAccount(id);
        name = accountNames[index];
        return name;
    }

    /**
     * For each top-level source, a direct id match is tested before its nested entries via
     * findNested, and the first hit ends the search. Returns null when no source matches and every
     * findNested call returns null.
     */
    public DataSource findAccount(int id) {
        DataSource result = null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.id == id) {
                result = source;
                break;
            } else {
                result = source.findNested(id);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Type 0 searches expenseIds, 1 incomeIds and 2 balanceIds. An unknown type or id returns 0,
     * the same as a match at the first entry; e.g. expenseIds {7, 9, 4} with id 4 and type 0 gives
     * 2.
     */
    public int findIndex(int id, int type) {
        int result = 0;
        switch (type) {
            case 0:
                for (int i = 0, len = expenseIds.length; i < len; i++) {
                    if (expenseIds[i] == id) {
                        result = i;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0, len = incomeIds.length; i < len; i++) {
                    if (incomeIds[i] == id) {
                        result = i;
                        break;
                    }
                }
                break;

            case 2:
                for (int i = 0, len = balanceIds.length; i < len; i++) {
                    if (balanceIds[i] == id) {
                        result = i;
                        break;
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Uses the same type mapping as findIndex but returns the name paired with the id. Unknown ids
     * or types give "" rather than a default entry.
     */
    public String findNameById(int id, int type) {
        String result = "";
        switch (type) {
            case 0:
                for (int i = 0, len = expenseIds.length; i < len; i++) {
                    if (expenseIds[i] == id) {
                        result = expenseNames[i];
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0, len = incomeIds.length; i < len; i++) {
                    if (incomeIds[i] == id) {
                        result = incomeNames[i];
                        break;
                    }
                }
                break;

            case 2:
                for (int i = 0, len = balanceIds.length; i < len; i++) {
                    if (balanceIds[i] == id) {
                        result = balanceNames[i];
                        break;
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Searches only top-level sources, unlike findAccount, and stops at the first source with
     * accountId. Returns "" if either id is absent.
     */
    public String getCurrencyName(int currencyId, int accountId) {
        String name = "";
        int count = items.size();

        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.id == accountId) {
                int currencyCount = source.currencies.size();
                for (int j = 0; j < currencyCount; j++) {
                    Subcategory currency = (Subcategory) source.currencies.elementAt(j);
                    if (currency.id == currencyId) {
                        name = currency.name;
                        break;
                    }
                }

                // This break ends the outer loop once the account is found, matched currency or
                // not, so a later source with the same id is never consulted.
                break;
            }
        }

        return name;
    }

    /**
     * Item fills its currency list from currencyNames and selects a row with this index, so the
     * two arrays of a source are used as parallel. An unknown account or currency gives 0.
     */
    public int getCurrencyIndex(int currencyId, int accountId) {
        int index = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.id == accountId) {
                for (int j = 0, len = source.currencyIds.length; j < len; j++) {
                    if (source.currencyIds[j] == currencyId) {
                        index = j;
                        break;
                    }
                }

                break;
            }
        }
        return index;
    }

    /**
     * An unknown id returns 0, so the first account is selected rather than an error being raised.
     */
    public int indexOfAccount(int id) {
        int result = 0;
        for (int i = 0, len = accountIds.length; i < len; i++) {
            if (accountIds[i] == id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the source's own array reference, or null when no top-level source has the id.
     */
    public String[] getCurrencyNames(int id) {
        String[] names = null;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.id == id) {
                names = source.currencyNames;
                break;
            }
        }
        return names;
    }

    /**
     * Counterpart of getCurrencyNames over currencyIds; Item.setCurrency indexes the result with a
     * list position, so the two must keep the same order.
     */
    public int[] getCurrencyIds(int id) {
        int[] ids = null;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            if (source.id == id) {
                ids = source.currencyIds;
                break;
            }
        }
        return ids;
    }

    /**
     * Source texts are joined with no separator, and the categories follow in balance, expense,
     * income order, which differs from the stream order.
     */
    public String toString() {
        String result = "idGB=" + version;

        int count = items.size();
        for (int i = 0; i < count; i++) {
            DataSource source = (DataSource) items.elementAt(i);
            result += source;
        }

        result += "\nbalance:" + balanceCategory;
        result += "\nexpences:" + expenseCategory;
        result += "\nincome:" + incomeCategory;

        return result;
    }

}
