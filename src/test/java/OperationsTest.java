/*
 * Runs the steps in name order against one client and one server, both started for the class.
 * entry is the notebook's current entry, taken once at startup, so every step sees the lists the
 * earlier steps changed. type and choose set a field and then call the client's change handler, as
 * user input would. record reads back what the server stored for notebook 1001. History reaches 5
 * by step f, unsent goes from 2 to 0 and favorites from 2 to 1, and the last step checks that a
 * fresh controller reads those counts back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.pribero.mobile.win.DEMobileClient;
import unnamed.PendingEntry;
import unnamed.WalletController;

/**
 * The entry form's tabs and a restart on notebook 1001 of stubs/notebooks.txt, in order: each step
 * builds on the operations the steps before it sent or kept.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OperationsTest {
    static NotebookServer server;
    static DEMobileClient client;
    static PendingEntry entry;

    @BeforeClass
    public static void startUp() throws Exception {
        server = new NotebookServer("stubs/notebooks.txt", 0);
        client = ClientHarness.openNotebook(server);
        entry = client.controller.currentEntry;
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /**
     * Setting the text is followed by onFieldChanged so the entry's operation picks up the value.
     */
    static void type(unnamed.TextInput field, String text) {
        field.setString(text);
        client.onFieldChanged(field);
    }

    static void choose(unnamed.ChoiceList list, int index) {
        list.setSelectedIndex(index, true);
        client.onFieldChanged(list);
    }

    /** The fields of a record as Item writes it: account, currency, category, amount, type. */
    static int[] record(int index) throws Exception {
        // Indexes follow the order of sending in this class: index 0 is the first record sent in
        // step a.
        Vector records = server.records("1001");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) records.elementAt(index)));
        assertEquals(1, in.readChar());
        int account = in.readInt(), currency = in.readInt(), category = in.readInt();
        // Skips the amount text and then 9 more bytes, the long and the byte that come before the
        // int amount.
        in.skipBytes(in.readByte() + 9);
        int amount = in.readInt();
        in.readUTF();
        // The fifth value is the int that follows the note.
        return new int[] {account, currency, category, amount, in.readInt()};
    }

    @Test
    public void a_operationIsSentAndStandsInHistory() throws Exception {
        type(client.amountField, "150");
        client.commandAction(client.sendCommand, client.entryForm);
        ClientHarness.waitAlert("данные успешно отправлены");
        assertEquals(1, entry.history.size());
        // Amount 150 was typed on the first tab; the other ids come from the form's initial
        // choices.
        assertArrayEquals(new int[] {10, 1, 100, 150, 0}, record(0));
    }

    @Test
    public void b_atmIsSentAsTwoRecords() throws Exception {
        // Tab 1 takes an amount that becomes two records, one per account, told apart by the last
        // field: 0, then 1.
        client.entryForm.selectTab(1);
        type(client.receivedAmountField, "500");
        client.commandAction(client.sendCommand, client.entryForm);
        ClientHarness.waitAlert("данные успешно отправлены");
        assertArrayEquals(new int[] {10, 1, 101, 500, 0}, record(1));
        assertArrayEquals(new int[] {20, 1, 202, 500, 1}, record(2));
        // Each record sent counts as one history item: 1 + 2 = 3.
        assertEquals(3, entry.history.size());
    }

    @Test
    public void c_exchangeAndOperationAreKept() throws Exception {
        client.entryForm.selectTab(2);
        // The third cash entry on the exchange tab is USD.
        choose(client.exchangedCashChoice, 2);
        assertEquals("USD", client.givenCurrency.getText());
        type(client.givenAmountField, "100");
        type(client.receivedSumField, "9000");
        // Keeping the exchange as unsent adds two items, as the list size on tab 4 shows.
        client.commandAction(client.unsentCommand, client.entryForm);
        ClientHarness.waitAlert("добавленно в неотправленное");
        client.entryForm.selectTab(4);
        assertEquals(2, client.unsentList.size());

        client.entryForm.selectTab(0);
        // Adding the same operation twice keeps both copies as favorites.
        client.commandAction(client.favoriteCommand, client.entryForm);
        client.commandAction(client.favoriteCommand, client.entryForm);
        client.entryForm.selectTab(3);
        assertEquals(2, client.favoritesList.size());
        client.favoritesList.setSelectedIndex(0, true);
        client.commandAction(client.deleteCommand, client.favoritesList);
        assertEquals(1, client.favoritesList.size());
        assertEquals(1, entry.favorites.size());
        client.favoritesList.setSelectedIndex(0, true);
        // Editing a favorite loads it into the first tab and keeps it among the favorites, unlike
        // editing an unsent item in the next step.
        client.commandAction(client.editCommand, client.favoritesList);
        assertEquals(0, client.entryForm.getSelectedIndex());
        assertEquals("150", client.amountField.getString());
        assertEquals(1, entry.favorites.size());
    }

    @Test
    public void d_markedUnsentIsSentAndOtherEdited() throws Exception {
        client.entryForm.selectTab(4);
        // Sending with nothing marked only alerts.
        client.commandAction(client.sendCommand, client.unsentList);
        ClientHarness.waitAlert("ничего не выбрано");
        client.unsentList.setSelectedIndex(0, true);
        client.commandAction(client.sendCommand, client.unsentList);
        ClientHarness.waitAlert("данные успешно отправлены");
        assertEquals(1, client.unsentList.size());
        assertEquals(4, entry.history.size());
        // Only the marked unsent item went out (account 30, currency 2, 100 given), so history
        // grows to 4 and one unsent item remains.
        assertArrayEquals(new int[] {30, 2, 101, 100, 0}, record(3));

        client.unsentList.setSelectedIndex(0, true);
        // Editing the remaining unsent item removes it from unsent and loads its 9000 into the
        // amount field.
        client.commandAction(client.editCommand, client.unsentList);
        assertEquals(0, entry.unsent.size());
        assertEquals(0, client.entryForm.getSelectedIndex());
        assertEquals("9000", client.amountField.getString());
    }

    @Test
    public void e_editWithTwoMarkedWarns() throws Exception {
        client.entryForm.selectTab(5);
        assertEquals(4, client.historyList.size());
        client.historyList.setSelectedIndex(0, true);
        client.historyList.setSelectedIndex(1, true);
        client.commandAction(client.editCommand, client.historyList);
        ClientHarness.waitAlert("можно редактировать только одну операцию");
        // With index 0 unmarked, only index 1 stays marked, so the edit goes through and loads
        // 500.
        client.historyList.setSelectedIndex(0, false);
        client.commandAction(client.editCommand, client.historyList);
        assertEquals(0, client.entryForm.getSelectedIndex());
        assertEquals("500", client.amountField.getString());
        // Editing from history leaves it at 4 items.
        assertEquals(4, entry.history.size());
    }

    @Test
    public void f_balancesApplyConvertedRecords() throws Exception {
        client.entryForm.selectTab(0);
        choose(client.accountChoice, 0);
        choose(client.typeChoice, 0);
        choose(client.currencyChoice, 1);
        type(client.amountField, "100");
        // This send brings history to 5.
        client.commandAction(client.sendCommand, client.entryForm);
        ClientHarness.waitAlert("данные успешно отправлены");

        client.entryForm.selectTab(6);
        assertEquals("Карта", client.balancesList.getString(0));
        client.commandAction(client.showCommand, client.entryForm);
        // 50000 less 150, the ATM's 500 and 100 USD at 90 RUB
        waitRow("Карта = 40350 RUB");
        waitRow("Доллары = 100 USD");
    }

    /**
     * Polls the balance rows every 50 ms for up to 20 seconds until one equals the text exactly.
     */
    static void waitRow(String row) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            for (int i = 0; i < client.balancesList.size(); i++) {
                if (row.equals(client.balancesList.getString(i))) {
                    return;
                }
            }
            assertTrue("no row " + row, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void g_changedStructureGivesItsAlert() throws Exception {
        File changed = File.createTempFile("notebooks", ".txt");
        changed.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/notebooks.txt")), StandardCharsets.UTF_8);
        // The same rename of category 102 as in the notebooks test, loaded while this client still
        // holds the old structure.
        Files.write(changed.toPath(), text.replace("102 0 Транспорт", "102 0 Такси").getBytes(StandardCharsets.UTF_8));
        server.load(changed.getPath());
        // Asking for balances now gives the changed-structure alert instead of rows.
        client.commandAction(client.showCommand, client.entryForm);
        ClientHarness.waitAlert("Тетрадь имеет измения в структуре. Зафиксируйте изменеия и можно смотреть балансы");
    }

    @Test
    public void h_noServerKeepsHistory() throws Exception {
        // With the server gone the send fails, and history stays at the 5 items from step f, so a
        // failed send adds none.
        server.stop();
        client.entryForm.selectTab(0);
        client.commandAction(client.sendCommand, client.entryForm);
        ClientHarness.waitAlert("не могу соединиться с сервером, повторите операцию позже");
        assertEquals(5, entry.history.size());
    }

    @Test
    public void i_listsSurviveRestart() throws Exception {
        // A new controller on the same client reads the notebook back from the record stores,
        // which stay in memory for the run.
        PendingEntry stored = new WalletController(client).findEntry("1001");
        assertEquals(5, stored.history.size());
        assertEquals(1, stored.favorites.size());
        assertEquals(0, stored.unsent.size());
        // The operation in the form is kept as well, compared here by its amount.
        assertEquals(entry.operation.amount, stored.operation.amount);
    }
}
