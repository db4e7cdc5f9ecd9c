/*
 * Drives a DEMobileClient MIDlet inside the headless emulator for the UI tests. start writes a
 * temporary JAD whose Server-URL points at a local port, launches the emulator on its own thread,
 * and keeps the MIDlet in the static client field once the main menu is up. Every helper except
 * current reads that field, so start must run first. The helpers fire commands straight into
 * commandAction and then poll the shown screen or the alert text, throwing AssertionError when a
 * wait runs out.
 */
import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ru.pribero.mobile.win.DEMobileClient;

/** Starts DEMobileClient in Headless MicroEmulator (in-memory record stores) for the tests. */
public class ClientHarness {
    static DEMobileClient client;

    static DEMobileClient start(int port) throws Exception {
        File jad = File.createTempFile("client", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: DEMobileClient,,ru.pribero.mobile.win.DEMobileClient\nMIDlet-Name: DEMobileClient\n"
                + "MIDlet-Vendor: pribero\nMIDlet-Version: 1.0\nServer-URL: http://127.0.0.1:" + port + "\n");
        w.close();
        // With the system class loader, the MIDlet's class is the same DEMobileClient the tests
        // load, which the instanceof checks and field reads below rely on.
        final String[] args = {"--appclassloader", "system", "--propertiesjad", jad.getAbsolutePath(),
                "ru.pribero.mobile.win.DEMobileClient"};
        // Headless.main runs on its own thread so this method can go on polling for the MIDlet.
        new Thread() {
            public void run() {
                Headless.main(args);
            }
        }.start();
        // Waits up to 20 seconds, polling every 100 ms; the 5500 ms floor in the test below skips
        // the showing of the menu that comes before the loader.
        long begin = System.currentTimeMillis(), end = begin + 20000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            // startApp keeps the loader up for five seconds before it shows the menu again
            if (System.currentTimeMillis() - begin > 5500 && m instanceof DEMobileClient && ((DEMobileClient) m).controller != null
                    && ((DEMobileClient) m).entryForm != null && current() == ((DEMobileClient) m).mainMenu) {
                client = (DEMobileClient) m;
                Thread.sleep(300);
                return client;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("main menu not shown");
    }

    /**
     * Returns null while no DEMobileClient is current, so waits can begin before start has stored
     * client.
     */
    static Displayable current() {
        Object m = MIDletBridge.getCurrentMIDlet();
        return m instanceof DEMobileClient ? Display.getDisplay((DEMobileClient) m).getCurrent() : null;
    }

    /**
     * Compares screens by identity, polling every 50 ms for up to 10 seconds.
     */
    static void waitFor(Displayable d) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (current() != d) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not shown: " + d + ", current " + current());
            }
            Thread.sleep(50);
        }
    }

    static void waitAlert(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Both conditions must hold: the alert is on screen and carries exactly the expected text.
        // It is checked every 20 ms for up to 20 seconds.
        while (current() != client.alertBox || !text.equals(client.alertBox.getString())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no alert \"" + text + "\", current " + current() + " " + client.alertBox.getString());
            }
            Thread.sleep(20);
        }
        // an alert shown again with the same text must be told apart from this one
        client.alertBox.setString("");
    }

    /** Submits a notebook's number and password on the connect screen. */
    static void connect(String number, String password) throws InterruptedException {
        // Only submits the form; the caller waits for the server's answer, either by an alert or
        // by listed.
        client.commandAction(client.connectCommand, client.mainMenu);
        waitFor(client.connectScreen);
        client.tetradNumberField.setString(number);
        client.passwordField.setString(password);
        client.commandAction(client.addTetradCommand, client.connectScreen);
    }

    static boolean listed(String number) {
        // Before any notebook is connected the list is null, which counts as not listed.
        if (client.notebookChoice == null) {
            return false;
        }
        for (int i = 0; i < client.notebookChoice.size(); i++) {
            if (client.notebookChoice.getString(i).equals(number)) {
                return true;
            }
        }
        return false;
    }

    /** Fires an item command of the notebook list on the given notebook. */
    static void notebookCommand(javax.microedition.lcdui.Command c, String number) {
        // Selects every entry whose text equals the number; if none does, the command acts on
        // whatever was selected before.
        for (int i = 0; i < client.notebookChoice.size(); i++) {
            if (client.notebookChoice.getString(i).equals(number)) {
                client.notebookChoice.setSelectedIndex(i, true);
            }
        }
        client.commandAction(c, client.notebookChoice);
    }

    /** Starts the client on the server, connects notebook 1001 and opens its entry form. */
    static DEMobileClient openNotebook(NotebookServer server) throws Exception {
        start(server.getPort());
        connect("1001", "secret1");
        // Polls every 50 ms until the connect reply has put 1001 in the list.
        while (!listed("1001")) {
            Thread.sleep(50);
        }
        notebookCommand(client.startCommand, "1001");
        waitFor(client.entryForm);
        return client;
    }
}
