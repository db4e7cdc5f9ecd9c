/*
 * Runs one scripted session against a stub server loaded from stubs/notebooks.txt. The client is
 * started once for the class, and the server is stopped after it. The single test depends on its
 * order of steps: a failed and then a successful connect, and a refresh before and after the
 * server reloads a copy with one category renamed. It then looks at the entry form's lists and
 * ends with a disconnect.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.pribero.mobile.win.DEMobileClient;

/** Connect, refresh, disconnect and start input against the stub server. */
public class NotebooksTest {
    static NotebookServer server;
    static DEMobileClient client;

    @BeforeClass
    public static void startUp() throws Exception {
        server = new NotebookServer("stubs/notebooks.txt", 0);
        client = ClientHarness.start(server.getPort());
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    @Test
    public void connectRefreshStartAndDisconnect() throws Exception {
        ClientHarness.connect("1001", "wrong");
        // A wrong password gives its alert and must not add the notebook.
        ClientHarness.waitAlert("логин и пароль не правильные");
        assertFalse(ClientHarness.listed("1001"));

        ClientHarness.connect("1001", "secret1");
        ClientHarness.waitFor(client.mainMenu);
        while (!ClientHarness.listed("1001")) {
            Thread.sleep(50);
        }
        // The connected entry keeps the password that was accepted.
        assertEquals("secret1", client.controller.findEntry("1001").password);

        ClientHarness.notebookCommand(client.refreshCommand, "1001");
        // A refresh with nothing changed on the server only alerts, so the version read afterwards
        // serves as the baseline.
        ClientHarness.waitAlert("структура тетради не изменилась");
        String version = client.controller.findEntry("1001").workspace.version;
        File changed = File.createTempFile("notebooks", ".txt");
        changed.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/notebooks.txt")), StandardCharsets.UTF_8);
        // Renames category 102 in a temporary copy so the server's structure differs; the new name
        // is later expected at index 3 of the category list.
        Files.write(changed.toPath(), text.replace("102 0 Транспорт", "102 0 Такси").getBytes(StandardCharsets.UTF_8));
        server.load(changed.getPath());
        ClientHarness.notebookCommand(client.refreshCommand, "1001");
        // Polls until the refresh has stored a new structure version.
        while (version.equals(client.controller.findEntry("1001").workspace.version)) {
            Thread.sleep(50);
        }

        ClientHarness.notebookCommand(client.startCommand, "1001");
        ClientHarness.waitFor(client.entryForm);
        String[] accounts = {"Карта", "Кошелёк", "Заначка", "Доллары"};
        assertEquals(accounts.length, client.accountChoice.size());
        for (int i = 0; i < accounts.length; i++) {
            assertEquals(accounts[i], client.accountChoice.getString(i));
        }
        // Of the two accounts checked, only the third carries an indenting image.
        assertNull(client.accountChoice.getItem(1).image);
        assertNotNull("sub-account indented", client.accountChoice.getItem(2).image);
        assertEquals("RUB", client.currencyChoice.getString(0));
        assertEquals("Продукты", client.categoryChoice.getString(0));
        assertEquals("Такси", client.categoryChoice.getString(3));

        client.accountChoice.setSelectedIndex(3, true);
        // The selection is set directly, so the change handler is called by hand to update the
        // currency list and the operation.
        client.onFieldChanged(client.accountChoice);
        assertEquals("USD", client.currencyChoice.getString(0));
        // The operation now takes the fourth account's id 30 and currency id 2.
        assertEquals(30, client.controller.currentEntry.operation.accountId);
        assertEquals(2, client.controller.currentEntry.operation.currencyId);

        client.commandAction(client.menuCommand, client.entryForm);
        ClientHarness.waitFor(client.mainMenu);
        ClientHarness.notebookCommand(client.disconnectCommand, "1001");
        // Disconnecting the only notebook drops the list to null and removes the entry from the
        // controller.
        assertNull(client.notebookChoice);
        assertNull(client.controller.findEntry("1001"));
    }
}
