/*
 * Checks the client's start and exit in one pass: the main menu must be on screen with its titles
 * and no notebook choice, the help command must raise an INFO alert, and the exit command must end
 * the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ru.pribero.mobile.win.DEMobileClient;

/** The start shows the main menu; помощь and выход. */
public class StartTest {

    @Test
    public void startShowsMainMenuThenExitEndsMidlet() throws Exception {
        DEMobileClient client = ClientHarness.start(1);
        assertSame(client.mainMenu, ClientHarness.current());
        assertEquals("мобильный терминал Ledgerly", client.mainMenu.getTitle());
        assertEquals("тетрадь", client.notebookTitleItem.getLabel());
        assertEquals("тетрадь не подключена", client.offlineItem.getText());
        assertNull(client.notebookChoice);

        client.commandAction(client.helpCommand, client.mainMenu);
        ClientHarness.waitFor(client.alertBox);
        assertEquals(javax.microedition.lcdui.AlertType.INFO, client.alertBox.getType());

        client.commandAction(client.exitCommand, client.mainMenu);
        // Exit can take effect after commandAction returns, so this polls every 50 ms for up to 5
        // s until another MIDlet is current.
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == client && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotSame(client, MIDletBridge.getCurrentMIDlet());
    }
}
