/*
 * Drives the client's entry form by key codes and commands. The tests run in name order on one
 * client and form opened once in startUp, so each starts where the last stopped: a ends by opening
 * the amount TextBox that b waits for, and c assumes no earlier tab change. The listeners count
 * tab changes and record changed fields, then pass each on to the client.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.pribero.mobile.win.DEMobileClient;
import unnamed.ChoiceItem;
import unnamed.ChoiceList;
import unnamed.CommandList;
import unnamed.DisplayInit;
import unnamed.FormField;
import unnamed.TabbedForm;

/**
 * The toolkit's rules on the client's entry form, driven by key codes and commands as the host
 * delivers them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolkitTest {
    static NotebookServer server;
    static DEMobileClient client;
    static TabbedForm form;
    /**
     * Counts calls of the command handler; c asserts exact totals, so earlier tab changes would
     * shift them.
     */
    static int tabChanges;
    /**
     * Each field reported as changed, in order; a expects only the type choice.
     */
    static Vector changed = new Vector();

    @BeforeClass
    public static void startUp() throws Exception {
        server = new NotebookServer("stubs/notebooks.txt", 0);
        client = ClientHarness.openNotebook(server);
        form = client.entryForm;
        // Both listeners forward to the client after recording, so the client still swaps its
        // commands as in normal use, which c and d check.
        form.setCommandHandler(f -> {
            tabChanges++;
            client.onTabChanged(f);
        });
        form.setFieldListener(f -> {
            changed.addElement(f);
            client.onFieldChanged(f);
        });
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    /** Runs r on the host's event thread, where keys, commands and painting take turns. */
    static void serially(Runnable r) throws Exception {
        // The latch holds the test thread until r has run on the event thread; countDown in
        // finally ends the wait even when r throws, and the 10 s timeout fails the test instead of
        // hanging.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(client).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void key(int gameAction) throws Exception {
        // The form maps the game action to its own key code; press and release then run in one
        // serial call.
        int code = form.getKeyCode(gameAction);
        serially(() -> {
            form.keyPressed(code);
            form.keyReleased(code);
        });
    }

    static Vector commands() throws Exception {
        // getCommands is not public, so reflection reads the commands now on the form.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(form);
    }

    @Test
    public void a_popupChoiceOpensPicksAndNotifies() throws Exception {
        assertEquals(0, client.typeChoice.getSelectedIndex());
        // FIRE opens the popup, DOWN moves to the second entry and FIRE picks it: index 0 becomes
        // 1 and the listener sees one change.
        key(Canvas.FIRE);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(1, client.typeChoice.getSelectedIndex());
        assertEquals(1, changed.size());
        assertSame(client.typeChoice, changed.elementAt(0));
        // closed again: DOWN leaves the choice for the amount field, whose FIRE opens its TextBox
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(1, client.typeChoice.getSelectedIndex());
    }

    @Test
    public void b_textInputTakesTextFromTextBox() throws Exception {
        // The TextBox opened by a's last FIRE can appear after key returns, so this polls for up
        // to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!(ClientHarness.current() instanceof TextBox) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Displayable box = ClientHarness.current();
        assertTrue(box instanceof TextBox);
        assertEquals("сумма", ((TextBox) box).getTitle());
        // A numeric TextBox throws IllegalArgumentException on content that breaks its constraint,
        // so "12a" must fail where "275" passes.
        try {
            ((TextBox) box).setString("12a");
            fail("numeric box took letters");
        } catch (IllegalArgumentException e) {
        }
        ((TextBox) box).setString("275");
        // OK hands the box's text to the amount field and returns to the form, which waitFor
        // awaits before the field is read.
        client.amountField.commandAction(CommandList.OK_COMMAND, box);
        ClientHarness.waitFor(form);
        assertEquals("275", client.amountField.getString());
        assertSame(client.amountField, changed.lastElement());
    }

    @Test
    public void c_tabChangesSwapCommands() throws Exception {
        assertTrue(commands().contains(client.favoriteCommand));
        // LEFT on the first tab changes nothing, so the count stays 0; each RIGHT then moves one
        // tab and adds one.
        key(Canvas.LEFT);
        assertEquals(0, tabChanges);
        for (int i = 1; i <= 6; i++) {
            key(Canvas.RIGHT);
            assertEquals(i, form.getSelectedIndex());
            assertEquals(i, tabChanges);
        }
        Vector c = commands();
        assertTrue(c.contains(client.showCommand));
        assertFalse(c.contains(client.sendCommand));
        // Tab 6 is the last: another RIGHT neither moves nor counts, while the programmatic
        // selectTab(0) does count, giving 7.
        key(Canvas.RIGHT);
        assertEquals(6, tabChanges);
        serially(() -> form.selectTab(0));
        assertEquals(7, tabChanges);
        c = commands();
        assertFalse(c.contains(client.showCommand));
        Command[] tab0 = {client.sendCommand, client.unsentCommand, client.favoriteCommand, client.menuCommand};
        for (int i = 0; i < tab0.length; i++) {
            assertTrue(tab0[i].getLabel(), c.contains(tab0[i]));
        }
    }

    @Test
    public void d_markUnmarkAndListCommands() throws Exception {
        // The alert this command raises is awaited before tab 4 is opened, where the unsent list
        // must hold one row.
        client.commandAction(client.unsentCommand, form);
        ClientHarness.waitFor(client.alertBox);
        serially(() -> form.selectTab(4));
        ChoiceList list = client.unsentList;
        assertEquals(1, list.size());
        // a key lays the tab out; the list and its first row take the focus
        serially(() -> form.keyPressed(form.getKeyCode(Canvas.UP)));
        Vector c = commands();
        assertTrue(c.contains(ChoiceList.markCommand));
        assertTrue(c.contains(client.markAllCommand));
        // Mark and unmark act on the focused first row and replace each other among the commands.
        serially(() -> form.commandAction(ChoiceList.markCommand, form));
        assertTrue(list.isSelected(0));
        assertTrue(commands().contains(ChoiceList.unmarkCommand));
        serially(() -> form.commandAction(ChoiceList.unmarkCommand, form));
        assertFalse(list.isSelected(0));
        key(Canvas.FIRE);
        assertTrue(list.isSelected(0));
        key(Canvas.FIRE);
        assertFalse(list.isSelected(0));
        // an item command of the list reaches the client with the list itself
        serially(() -> form.commandAction(client.markAllCommand, form));
        assertTrue(list.isSelected(0));
        serially(() -> form.commandAction(client.unmarkAllCommand, form));
        assertFalse(list.isSelected(0));
        serially(() -> form.selectTab(1));
        assertFalse(commands().contains(client.markAllCommand));
    }

    @Test
    public void e_choiceListKeepsPreselectionAndOwnListener() throws Exception {
        // The item is selected before it is appended, and the list must keep that preselection.
        ChoiceList radio = new ChoiceList("r", 1, DisplayInit.choiceItemStyle);
        ChoiceItem first = new ChoiceItem("a", null, 1, DisplayInit.choiceItemStyle);
        first.selected = true;
        radio.append(first);
        assertTrue(radio.isSelected(0));
        assertEquals(0, radio.getSelectedIndex());
        // a list that already is its own listener takes a select command; other commands end
        ChoiceList popup = new ChoiceList("p", 4, DisplayInit.popupChoiceStyle);
        popup.updateStyle(DisplayInit.popupChoiceStyle, true);
        popup.setSelectCommand(new Command("pick", Command.ITEM, 1));
        // Only checks that this call returns without throwing; nothing is asserted.
        popup.commandAction(client.menuCommand, popup);
    }
}
