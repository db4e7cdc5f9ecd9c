/*
 * The constructor loads every stored entry into entries under its storage key, builds the notebook
 * row of the main menu and starts the worker thread. Network work (connecting, balances and sends)
 * is queued with enqueue and runs on that thread. The setters of tabs 0 to 2 write into
 * currentEntry.operation, withdrawForm and exchangeForm, which selectEntry creates, so selectEntry
 * must run before them. The offline variants append items to the unsent list and save the entry
 * right away.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;

import ru.pribero.mobile.win.DEMobileClient;

/**
 * The program's logic behind DEMobileClient's screens: the connected notebooks kept in storage
 * (one PendingEntry per notebook number, with its password), the selected one, the forms of
 * tabs 1 and 2, and a thread that runs queued Actions one at a time.
 */
public class WalletController implements Runnable {

    /**
     * Sent as headers with every POST, and passed on to the queued request tasks.
     */
    private static final String USER_AGENT = "Profile/MIDP-2.0 Configuration/CLDC-1.1";
    private static final String CONTENT_TYPE = "text/plain; charset=utf-8";

    public final DEMobileClient client;
    public PendingEntry currentEntry;
    public WithdrawForm withdrawForm;
    public ExchangeForm exchangeForm;

    private RecordStorage storage;
    /**
     * Notebook number to PendingEntry; the menu lists the keys in Hashtable enumeration order.
     */
    private final Hashtable entries = new Hashtable();
    /**
     * First in, first out, and guarded by its own monitor; only the worker thread removes from it.
     */
    private final Vector queue = new Vector();

    public WalletController(DEMobileClient client) {
        this.client = client;
        try {
            storage = new RecordStorage("tetrads");
            Vector keys = storage.keys();
            for (int i = 0; i < keys.size(); i++) {
                String key = (String) keys.elementAt(i);
                entries.put(key, storage.load(key, new PendingEntry()));
            }
        } catch (StorageException e) {
            // A load failure is shown, and the constructor goes on with the entries read so far.
            e.show(this);
        }
        listEntries();
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            Action action;
            synchronized (queue) {
                // Waits in a loop so that a wakeup with nothing queued, or an interrupt, just
                // waits again.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // The head is taken under the lock, but the action runs outside it, so enqueue is
                // not blocked during network work.
                action = (Action) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                action.handle(this);
            } catch (StorageException e) {
                e.show(this);
            } catch (Throwable t) {
                // Any other failure is printed and the loop goes on, so one failing action does
                // not stop the worker.
                t.printStackTrace();
            }
        }
    }

    private void enqueue(Action action) {
        synchronized (queue) {
            queue.addElement(action);
            // Wakes the worker if it is waiting on an empty queue.
            queue.notify();
        }
    }

    /**
     * Puts the list of notebook numbers, or the status row when there is none, at statusIndex of
     * the main menu.
     */
    private void listEntries() {
        // The row at statusIndex is replaced each time, either by the offline item (with
        // notebookChoice cleared) or by a new popup list.
        client.mainMenu.deleteItem(client.statusIndex);
        if (entries.isEmpty()) {
            client.notebookChoice = null;
            client.mainMenu.addItem(client.offlineItem);
            return;
        }
        ChoiceList list = new ChoiceList("тетради", Choice.POPUP, DisplayInit.popupChoiceStyle);
        for (Enumeration e = entries.keys(); e.hasMoreElements();) {
            list.append((String) e.nextElement(), null, DisplayInit.choiceItemStyle);
        }
        list.addCommand(client.startCommand);
        list.addCommand(client.refreshCommand);
        list.addCommand(client.disconnectCommand);
        list.setItemCommandListener(client);
        client.notebookChoice = list;
        client.mainMenu.addItem(list);
    }

    public PendingEntry findEntry(String id) {
        return (PendingEntry) entries.get(id);
    }

    public void connect(final String number, final String password) {
        // Runs later on the worker thread.
        enqueue(new Action() {
            public void handle(WalletController controller) throws StorageException {
                controller.connectNow(number, password);
            }
        });
    }

    private void connectNow(String number, String password) throws StorageException {
        Display d = Display.getDisplay(client);
        // The loader is shown for the whole request and is stopped in finally, whatever the
        // outcome.
        DisplayInit.setCurrent(d, client.loader);
        client.loader.resume();
        PendingEntry entry = findEntry(number);
        // A known notebook sends its workspace version; a new number sends an empty one.
        String version = entry == null ? "" : entry.workspace.version;
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(url("/connect"), Connector.READ_WRITE, true);
            // The body is three lines: number, password and version. 304 gives error 1, 403 gives
            // 3 and any other status except 200 gives 2; these pass through unchanged, while an
            // IOException becomes 4.
            int status = post(conn, number + "\n" + password + "\n" + version);
            if (status == HttpConnection.HTTP_NOT_MODIFIED) {
                throw new StorageException(1, 0);
            } else if (status == HttpConnection.HTTP_FORBIDDEN) {
                throw new StorageException(3, 0);
            } else if (status != HttpConnection.HTTP_OK) {
                throw new StorageException(2, 0);
            }
            InputStream in = conn.openInputStream();
            // A new entry is created only after a 200 response.
            if (entry == null) {
                entry = new PendingEntry();
                entry.number = number;
            }
            // The response is decrypted with the password before the workspace reads it.
            entry.workspace.readFrom(StreamDecryptor.decrypt(in, password));
            in.close();
            entry.password = password;
            entry.connectedAt = new Date().getTime();
            // If the operation's account is missing from the workspace just read, the operation is
            // reset.
            if (entry.workspace.findAccount(entry.operation.accountId) == null) {
                resetOperation(entry.operation, entry.workspace);
            }
            // Saved first, so a failing save leaves the table and the menu unchanged.
            storage.save(number, entry);
            entries.put(number, entry);
            listEntries();
            DisplayInit.setCurrent(d, client.mainMenu);
        } catch (IOException e) {
            throw new StorageException(4, 0);
        } finally {
            client.loader.stop();
            try {
                // Errors while closing are ignored.
                if (conn != null) conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A new operation: first account, its currency, expense, first expense category, today.
     */
    private void resetOperation(Item item, Account account) {
        // Requires at least one account and one expense category; an empty array throws here.
        item.type = 0;
        item.accountId = account.accountIds[0];
        item.currencyId = account.findAccount(item.accountId).currency.id;
        item.categoryId = account.expenseIds[0];
        item.amount = 0;
        item.note = "";
        item.setDate(new Date());
    }

    private String url(String path) {
        // The path is appended to the Server-URL application property.
        return client.getAppProperty("Server-URL") + path;
    }

    private static int post(HttpConnection conn, String body) throws IOException {
        // Content-Length counts UTF-8 bytes, not characters; a Cyrillic letter takes two bytes.
        byte[] bytes = body.getBytes("UTF-8");
        conn.setRequestMethod(HttpConnection.POST);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Content-Type", CONTENT_TYPE);
        conn.setRequestProperty("Content-Length", new Integer(bytes.length).toString());
        OutputStream os = conn.openOutputStream();
        os.write(bytes);
        os.close();
        // Waits for the server's status line.
        return conn.getResponseCode();
    }

    public void removeEntry(String id, int index) throws StorageException {
        storage.remove(id);
        entries.remove(id);
        // Selection is cleared only when the removed notebook is the current one; the menu is
        // rebuilt either way.
        if (currentEntry != null && id.equals(currentEntry.number)) {
            currentEntry = null;
        }
        listEntries();
    }

    public void selectEntry(String id) throws StorageException {
        // Reloaded from storage, and the result replaces the table's object for that number.
        currentEntry = (PendingEntry) storage.load(id, new PendingEntry());
        entries.put(id, currentEntry);
        Account account = currentEntry.workspace;
        fillOperation();

        // Both forms are rebuilt on each selection with empty comments and the accounts of this
        // workspace.
        withdrawForm = new WithdrawForm();
        withdrawForm.comment = "";
        withdrawForm.setBankAccounts(account.getBankAccounts());
        withdrawForm.setCashAccounts(account.getCashAccounts());
        withdrawForm.fillViews(account, client.bankAccountChoice, client.cashAccountChoice, client.receivedAmountField,
                client.receivedCurrency, client.withdrawCommentField, client.withdrawDateField);

        exchangeForm = new ExchangeForm();
        exchangeForm.comment = "";
        exchangeForm.setPrimaryItems(account.getCashAccounts());
        exchangeForm.setSecondaryItems(account.getCashAccounts());
        exchangeForm.fillViews(account, client.exchangedCashChoice, client.receivedCashChoice, client.givenAmountField,
                client.receivedSumField, client.exchangeReceivedCurrency, client.givenCurrency, client.exchangeCommentField,
                client.exchangeDateField);
        client.entryForm.selectTab(0);
    }

    private void fillOperation() {
        currentEntry.operation.fillViews(currentEntry.workspace, client.typeChoice, client.accountChoice,
                client.currencyChoice, client.categoryChoice, client.amountField, client.dateField, client.commentField);
    }

    public void saveStore() throws StorageException {
        storage.save(currentEntry.number, currentEntry);
    }

    /**
     * Like saveStore, but a failure is shown instead of thrown, for the callers that edit lists.
     */
    private void store() {
        try {
            saveStore();
        } catch (StorageException e) {
            e.show(this);
        }
    }

    // tab 0

    public void setType(int index) {
        Account account = currentEntry.workspace;
        currentEntry.operation.setType(account, index, client.categoryChoice);
        // After the type changes, the category is reselected through findIndex with the current
        // categoryId and the new type index.
        currentEntry.operation.selectCategory(account, account.findIndex(currentEntry.operation.categoryId, index), client.categoryChoice);
    }

    public void setAmount(int amount) {
        currentEntry.operation.amount = amount;
    }

    public void setAccount(int index) {
        currentEntry.operation.changeAccount(currentEntry.workspace, index, client.currencyChoice, client.categoryChoice);
    }

    public void setCurrency(int index) {
        currentEntry.operation.setCurrency(currentEntry.workspace, index);
    }

    public void setCategory(int index) {
        currentEntry.operation.selectCategory(currentEntry.workspace, index, client.categoryChoice);
    }

    public void setDate(Date date) {
        currentEntry.operation.setDate(date);
    }

    public void setComment(String comment) {
        currentEntry.operation.note = comment;
    }

    /** Tab 0's отправить. */
    public void sendOperation() {
        Item item = currentEntry.operation;
        item.updateSummaries(currentEntry.workspace);
        // Sent with no primary or secondary item and no unsent indexes.
        send(new Item[] {item}, null, null, null);
    }

    /** Tab 0's в неотправл. */
    public void sendOperationOffline() {
        currentEntry.operation.updateSummaries(currentEntry.workspace);
        currentEntry.unsent.addElement(currentEntry.operation.copy());
        store();
    }

    /** Tab 0's в избранное. */
    public void addOperationToFavorites() {
        currentEntry.operation.updateSummaries(currentEntry.workspace);
        currentEntry.favorites.addElement(currentEntry.operation.copy());
        store();
    }

    // tab 1

    public void setBankAccount(int index) {
        withdrawForm.selectBankAccount(index);
    }

    public void setCashAccount(int index) {
        withdrawForm.selectCashAccount(index, client.receivedCurrency);
    }

    public void setWithdrawDate(Date date) {
        withdrawForm.setCreatedTime(date);
    }

    public void setWithdrawAmount(int amount) {
        withdrawForm.amount = amount;
    }

    public void setWithdrawComment(String comment) {
        withdrawForm.comment = comment;
    }

    public void sendWithdrawOnline() {
        Item expense = withdrawForm.createExpense(currentEntry.workspace);
        Item income = withdrawForm.createIncome(currentEntry.workspace);
        // Expense first, then income; the same two items go along as primary and secondary.
        send(new Item[] {expense, income}, expense, income, null);
    }

    public void sendWithdrawOffline() {
        currentEntry.unsent.addElement(withdrawForm.createExpense(currentEntry.workspace));
        currentEntry.unsent.addElement(withdrawForm.createIncome(currentEntry.workspace));
        store();
    }

    // tab 2

    public void setExchangeSourceAccount(int index) {
        exchangeForm.selectPrimary(index, client.givenCurrency);
    }

    public void setExchangeTargetAccount(int index) {
        exchangeForm.selectSecondary(index, client.exchangeReceivedCurrency);
    }

    public void setExchangeDate(Date date) {
        exchangeForm.setCreatedAt(date);
    }

    public void setExchangeComment(String comment) {
        exchangeForm.comment = comment;
    }

    public void setExchangeReceivedAmount(int amount) {
        exchangeForm.receivedAmount = amount;
    }

    public void setExchangeGivenAmount(int amount) {
        exchangeForm.givenAmount = amount;
    }

    public void sendExchange() {
        Item given = exchangeForm.buildPrimaryRecord(currentEntry.workspace);
        Item received = exchangeForm.buildSecondaryRecord(currentEntry.workspace);
        send(new Item[] {given, received}, given, received, null);
    }

    public void sendExchangeOffline() {
        currentEntry.unsent.addElement(exchangeForm.buildPrimaryRecord(currentEntry.workspace));
        currentEntry.unsent.addElement(exchangeForm.buildSecondaryRecord(currentEntry.workspace));
        store();
    }

    // tabs 3 to 6

    public void showFavorites() {
        currentEntry.favorites.fillList(client.favoritesList);
    }

    public void showUnsent() {
        currentEntry.unsent.fillList(client.unsentList);
    }

    public void showHistory() {
        currentEntry.history.fillList(client.historyList);
    }

    public void showAccounts() {
        client.balancesList.deleteAll();
        Vector accounts = currentEntry.workspace.items;
        for (int i = 0; i < accounts.size(); i++) {
            // Rebuilt from scratch with the name of each workspace item.
            client.balancesList.append(((DataSource) accounts.elementAt(i)).name, null, DisplayInit.listItemStyle);
        }
    }

    /** Tab 6's показать: the balances of the selected notebook. */
    public void requestBalances() {
        // The body is the number and the workspace version; the password goes to the request task.
        enqueue(new PostRequest(url("/balances"), USER_AGENT, CONTENT_TYPE,
                currentEntry.number + "\n" + currentEntry.workspace.version, client.loader, currentEntry.password));
    }

    public void editFavoriteAt(int index) {
        currentEntry.operation.copyFrom((Item) currentEntry.favorites.elementAt(index));
        fillOperation();
    }

    public void deleteFavorites(int[] indexes) {
        currentEntry.favorites.removeIndices(indexes);
        store();
        currentEntry.favorites.fillList(client.favoritesList);
    }

    /** Unsent tab's редакт.: the operation leaves the unsent list for tab 0. */
    public void editUnsentAt(int index) {
        currentEntry.operation.copyFrom((Item) currentEntry.unsent.elementAt(index));
        // Removed and saved before the list is refreshed and the operation shown on tab 0.
        currentEntry.unsent.removeElementAt(index);
        store();
        currentEntry.unsent.fillList(client.unsentList);
        fillOperation();
    }

    /** History tab's редакт.: the sent operation is loaded into tab 0 as a new one. */
    public void editHistoryAt(int index) {
        currentEntry.operation.copyFrom((Item) currentEntry.history.elementAt(index));
        fillOperation();
    }

    public void deleteUnsent(int[] indexes) {
        currentEntry.unsent.removeIndices(indexes);
        store();
        currentEntry.unsent.fillList(client.unsentList);
    }

    public void sendUnsent(int[] indexes) {
        // The items are taken in the order of indexes, and those indexes go along with the task.
        Item[] items = new Item[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            items[i] = (Item) currentEntry.unsent.elementAt(indexes[i]);
        }
        send(items, null, null, indexes);
    }

    /**
     * Queues one HttpPostTask carrying every record as the line Item.encryptRecord makes.
     */
    private void send(Item[] items, Item primary, Item secondary, int[] indexes) {
        StringBuffer body = new StringBuffer();
        try {
            for (int i = 0; i < items.length; i++) {
                // Each record takes one line, built from the password bytes in the platform's
                // default encoding.
                body.append(items[i].encryptRecord(currentEntry.password.getBytes(), currentEntry.workspace.version,
                        currentEntry.number, currentEntry.workspace)).append('\n');
            }
            enqueue(new HttpPostTask(url("/send"), USER_AGENT, CONTENT_TYPE, body.toString().getBytes("UTF-8"),
                    client.loader, primary, secondary, indexes));
        } catch (IOException e) {
            // An encoding or record error shows error 7 and queues nothing.
            new StorageException(7, 1).show(this);
        }
    }
}
