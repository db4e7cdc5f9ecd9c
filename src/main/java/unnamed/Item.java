/*
 * Represents one transaction whose fields feed UI choice lists, persist through readFrom/writeTo
 * in a fixed order, and can be packed into an RC4-encrypted, checksummed, Base64 record string.
 * The display and editing methods resolve names, positions and currencies through an Account whose
 * lookup arrays must already be built. Currency lookups use the source's overrideId in place of
 * accountId when it is above DataSource.NONE. fillViews fills the lists from the current fields,
 * and setType, setCurrency, changeAccount and selectCategory map a list position back to ids,
 * relying on the list orders fillViews and setType produce.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One transaction. accountId is looked up among Account.accountIds. Type 0 uses the expense
 * lookups, 1 the income lookups.
 */
public class Item implements Persistable {

    /**
     * -1 means nothing chosen yet; these values go straight into the Account finders and
     * setSelectedIndex.
     */
    public int type = -1;
    public int accountId = -1;
    public int categoryId = -1;
    public int currencyId = -1;
    /**
     * Whole units only; serialize writes it as text with ".00" appended.
     */
    public int amount = 0;
    public String note = "";
    /**
     * Epoch milliseconds, defaulting to creation time. getDate returns a new Date each call, so
     * callers never share this state.
     */
    private long dateMillis = new Date().getTime();
    /**
     * Both summaries are cached text that is persisted with the item and changed only by
     * updateSummaries or a copy; TransactionList shows localizedSummary.
     */
    public String summaryText = "";
    public String localizedSummary = "";

    public Date getDate() {
        Date date = new Date();
        date.setTime(dateMillis);
        return date;
    }

    public void setDate(Date date) {
        dateMillis = date.getTime();
    }

    /**
     * findAccount must resolve accountId, because its result is dereferenced. When overrideId >
     * -1, currencies are looked up under that id instead.
     */
    public void updateSummaries(Account account) {
        DataSource source = account.findAccount(accountId);
        // The account name is still looked up by accountId; only the currency lookup switches to
        // the override id.
        int id = accountId;
        if (source.overrideId > DataSource.NONE) {
            id = source.overrideId;
        }

        // The currency name follows the amount with no separator in between.
        summaryText = formatDate() + " " + account.getAccountName(accountId) + " " + account.findNameById(categoryId, type)
                + " " + amount + account.getCurrencyName(currencyId, id);

        // Carries the same values as summaryText, with a fixed label and colon before the account,
        // the category and the amount.
        localizedSummary = formatDate() + " " + "\u0441\u0447\u0435\u0442" + ":" + account.getAccountName(accountId) + " " + "\u043a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u044f"
                + ":" + account.findNameById(categoryId, type) + " " + "\u0441\u0443\u043c\u043c\u0430" + ":" + amount + account.getCurrencyName(currencyId, id);
    }

    /**
     * Rebuilds all four lists from scratch and selects the entries matching the current fields.
     * Every selection falls back to row 0 when an id is not found, because the Account finders
     * return 0.
     */
    public void fillViews(Account account,
                          ChoiceList typeList, ChoiceList accountList, ChoiceList currencyList, ChoiceList categoryList,
                          TextInput amountInput, DateField dateField, TextInput noteInput) {
        /* Expense */
        typeList.deleteAll();
        typeList.append("\u0440\u0430\u0441\u0445\u043e\u0434", null, DisplayInit.itemStyle);
        /* Income */
        typeList.append("\u0434\u043e\u0445\u043e\u0434", null, DisplayInit.itemStyle);
        // The two entries are appended in type order, so type is used directly as the row index.
        typeList.setSelectedIndex(type, true);

        /* Account Name */
        accountList.deleteAll();
        for (int i = 0, len = account.accountNames.length; i < len; i++) {
            // Shows the trimmed name and passes the number of stripped leading and trailing
            // whitespace characters to createBarImage; e.g. "  Cash" gives 2.
            accountList.append(account.accountNames[i].trim(), ArrayUtils.createBarImage(account.accountNames[i].length() - account.accountNames[i].trim().length()), DisplayInit.itemStyle);
        }
        // Rows were appended in accountNames order, so indexOfAccount's position is the matching
        // row.
        accountList.setSelectedIndex(account.indexOfAccount(accountId), true);

        /* Currency Name */
        currencyList.deleteAll();
        DataSource source = account.findAccount(accountId);
        int id = accountId;
        if (source.overrideId > DataSource.NONE) {
            id = source.overrideId;
        }

        // Currency names come from the override id when one is set, as in updateSummaries.
        String[] currencyNames = account.getCurrencyNames(id);
        // id must match a top-level source; otherwise getCurrencyNames returns null and .length
        // throws.
        for (int i = 0; i < currencyNames.length; i++) {
            currencyList.append(currencyNames[i], null, DisplayInit.itemStyle);
        }
        currencyList.setSelectedIndex(account.getCurrencyIndex(currencyId, id), true);

        /* Category Name */
        categoryList.deleteAll();
        // Type 2 (balance) has no branch here, so the category list stays empty.
        switch (type) {
            case 0:
                for (int i = 0, len = account.expenseNames.length; i < len; i++) {
                    categoryList.append(account.expenseNames[i].trim(), ArrayUtils.createBarImage(account.expenseNames[i].length() - account.expenseNames[i].trim().length()), DisplayInit.itemStyle);
                }
                break;

            case 1:
                for (int i = 0, len = account.incomeNames.length; i < len; i++) {
                    categoryList.append(account.incomeNames[i].trim(), ArrayUtils.createBarImage(account.incomeNames[i].length() - account.incomeNames[i].trim().length()), DisplayInit.itemStyle);
                }
                break;
            default:
                break;
        }
        // findIndex searches the same category array the loop listed, so its position matches a
        // row.
        categoryList.setSelectedIndex(account.findIndex(categoryId, type), true);

        amountInput.setText(String.valueOf(amount));
        noteInput.setText(note);
        // A new Date is handed over so the field cannot alter dateMillis through a shared object.
        dateField.setDate(new Date(dateMillis));
    }

    /**
     * itemIndex is a position in the currency list. It maps back to an id through the same
     * getCurrencyIds ordering that filled that list.
     */
    public void setCurrency(Account account, int itemIndex) {
        DataSource source = account.findAccount(accountId);
        int id = accountId;
        if (source.overrideId > DataSource.NONE) {
            id = source.overrideId;
        }

        // No range check: itemIndex must lie within the array getCurrencyIds returns for id.
        currencyId = account.getCurrencyIds(id)[itemIndex];
    }

    /**
     * categoryId is left unchanged. If it is absent from the new type's list, findIndex selects
     * position 0.
     */
    public void setType(Account account, int itemIndex, ChoiceList categoryList) {
        // itemIndex is the typeList row, and fillViews appends those rows in type order.
        type = itemIndex;
        categoryList.deleteAll();
        switch (type) {
            case 0:
                for (int i = 0, len = account.expenseNames.length; i < len; i++) {
                    categoryList.append(account.expenseNames[i].trim(), ArrayUtils.createBarImage(account.expenseNames[i].length() - account.expenseNames[i].trim().length()), DisplayInit.itemStyle);
                }
                break;
            case 1:
                for (int i = 0, len = account.incomeNames.length; i < len; i++) {
                    categoryList.append(account.incomeNames[i].trim(), ArrayUtils.createBarImage(account.incomeNames[i].length() - account.incomeNames[i].trim().length()), DisplayInit.itemStyle);
                }
                break;
            default:
                break;
        }
        categoryList.setSelectedIndex(account.findIndex(categoryId, type), true);
    }

    /**
     * itemIndex indexes account.accountIds, which has the same order as accountList in fillViews. The
     * currency is reset only when the account actually changes.
     */
    public void changeAccount(Account account, int itemIndex, ChoiceList currencyList, ChoiceList categoryList) {
        // Both lookups are dereferenced below, so the current accountId and the chosen id must
        // each resolve.
        DataSource oldSource = account.findAccount(accountId);
        DataSource newSource = account.findAccount(account.accountIds[itemIndex]);

        accountId = newSource.id;

        // Reselecting the same account leaves currencyId and the currency list as they were;
        // categoryList is not touched in either case.
        if (newSource.id != oldSource.id) {

            int id = accountId;
            if (newSource.overrideId > DataSource.NONE) {
                id = newSource.overrideId;
            }

            // The new account's own currency becomes the default selection.
            currencyId = newSource.currency.id;

            currencyList.deleteAll();

            String[] currencyNames = account.getCurrencyNames(id);
            for (int i = 0; i < currencyNames.length; i++) {
                currencyList.append(currencyNames[i], null, DisplayInit.itemStyle);
            }

            currencyList.setSelectedIndex(account.getCurrencyIndex(currencyId, id), true);
        }
    }

    /**
     * For any type other than 0 or 1, categoryId stays unchanged.
     */
    public void selectCategory(Account account, int itemIndex, ChoiceList categoryList) {
        switch (type) {
            case 0:
                // itemIndex is a categoryList row, appended in expenseNames order, which pairs
                // with expenseIds.
                categoryId = account.expenseIds[itemIndex];
                break;
            case 1:
                categoryId = account.incomeIds[itemIndex];
                break;
            default:
                break;
        }
    }

    /**
     * Gives day/month/year without zero padding in the default time zone; Calendar.MONTH counts
     * from 0, so a raw value of 2 is shown as 3.
     */
    private String formatDate() {
        String res = "";
        Date date = getDate();

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);

        res = day + "/" + month + "/" + year;
        return res;
    }

    /**
     * Reads fields in exactly writeTo's order; changing one without the other makes stored records
     * unreadable.
     */
    public void readFrom(DataInputStream in) throws IOException {
        type = in.readInt();
        accountId = in.readInt();
        categoryId = in.readInt();
        currencyId = in.readInt();
        amount = in.readInt();
        note = in.readUTF();
        dateMillis = in.readLong();
        summaryText = in.readUTF();
        localizedSummary = in.readUTF();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(type);
        out.writeInt(accountId);
        out.writeInt(categoryId);
        out.writeInt(currencyId);
        out.writeInt(amount);
        out.writeUTF(note);
        out.writeLong(dateMillis);
        out.writeUTF(summaryText);
        out.writeUTF(localizedSummary);
    }

    /**
     * Copies field by field; the timestamp goes through setDate(getDate()) as a value, and Strings
     * are shared because they are immutable.
     */
    public Object copy() {
        Item item = new Item();

        item.type = type;
        item.accountId = accountId;
        item.categoryId = categoryId;
        item.currencyId = currencyId;
        item.amount = amount;
        item.note = note;
        item.setDate(getDate());
        item.summaryText = summaryText;
        item.localizedSummary = localizedSummary;
        return item;
    }

    /**
     * Takes the same fields as copy, but overwrites this instance.
     */
    public void copyFrom(Item item) {
        type = item.type;
        accountId = item.accountId;
        categoryId = item.categoryId;
        currencyId = item.currencyId;
        amount = item.amount;
        note = item.note;
        setDate(item.getDate());
        summaryText = item.summaryText;
        localizedSummary = item.localizedSummary;
    }

    /**
     * Output is "number version " followed by the Base64 of rec. The checksum covers the first
     * serialized.length bytes of rec, the region the cipher wrote, and fills the 16 spare bytes
     * after it.
     */
    public String encryptRecord(byte[] key, String version, String number, Account account)
            throws IOException {
        // serialize needs account to resolve accountId and its source.
        byte[] serialized = serialize(account);
        byte[] rec = new byte[serialized.length + 16];

        // A fresh engine initialized for encryption with key processes the whole buffer in one
        // call, writing ciphertext into rec from offset 0.
        RC4Engine cipher = new RC4Engine();
        cipher.init(true, new KeyParameter(key));
        cipher.processBytes(serialized, 0, serialized.length, rec, 0);

        Checksum digest = new Checksum();
        digest.updateBytes(rec, 0, serialized.length);
        digest.writeChecksum(rec, serialized.length);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String prefix = number + " " + version + " ";
        // getBytes() uses the platform default charset, so the prefix bytes depend on it unless
        // number and version are plain ASCII.
        stream.write(prefix.getBytes());
        Base64Encoder encoder = new Base64Encoder();
        encoder.encode(rec, 0, rec.length, stream);
        stream.flush();
        stream.close();
        return new String(stream.toByteArray());
    }

    /**
     * Produces the plaintext body that encryptRecord encrypts; its field order is the record's
     * binary layout.
     */
    private byte[] serialize(Account account) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);

        int recordType = 1;

        // writeChar emits two bytes, so the body starts with 0x00 0x01.
        out.writeChar(recordType);
        out.writeInt(accountId);
        out.writeInt(currencyId);
        out.writeInt(categoryId);

        // E.g. amount 1500 becomes "1500.00", written as the length byte 7 followed by those 7
        // bytes. The longest int text, "-2147483648.00", is 14 characters, so the length always
        // fits in one byte.
        String serializedAmount = String.valueOf(amount) + ".00";
        byte length = new Integer(serializedAmount.length()).byteValue();

        out.writeByte(length);
        out.write(serializedAmount.getBytes());
        // The item's calendar day is kept, but the time of day is replaced by the moment of
        // serialization.
        out.writeLong(withCurrentTime(dateMillis));
        // A single zero byte follows the timestamp; amount is then written again as a raw int.
        out.writeByte(0);

        out.writeInt(amount);
        out.writeUTF(note);

        // findAccount must resolve accountId, because source is dereferenced below.
        DataSource source = account.findAccount(accountId);
        out.writeInt(type);
        out.writeInt(source.currency.id);
        // The last int is the source's override id when one is set, otherwise the account id
        // itself.
        if (source.overrideId == DataSource.NONE) {
            out.writeInt(accountId);
        } else {
            out.writeInt(source.overrideId);
        }

        out.flush();
        out.close();

        return stream.toByteArray();
    }

    /**
     * Copies hour, minute, second and millisecond from now onto the given instant, keeping its
     * year, month and day; both Calendars use the default time zone.
     */
    private long withCurrentTime(long date) {
        Calendar itemTimeCal = Calendar.getInstance();
        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTime(new Date());
        itemTimeCal.setTime(new Date(date));

        itemTimeCal.set(Calendar.HOUR_OF_DAY, currentTimeCal.get(Calendar.HOUR_OF_DAY));
        itemTimeCal.set(Calendar.MINUTE, currentTimeCal.get(Calendar.MINUTE));
        itemTimeCal.set(Calendar.SECOND, currentTimeCal.get(Calendar.SECOND));
        itemTimeCal.set(Calendar.MILLISECOND, currentTimeCal.get(Calendar.MILLISECOND));

        return itemTimeCal.getTime().getTime();
    }
}
