/*
 * Canvas that hosts a root ItemContainer and routes input, painting and commands through it. Each
 * key first refreshes the container's layout at the canvas width and then goes to the container.
 * paint draws the title, lays out the fields and adjusts the scroll offset so the focused field,
 * or the region it targets, is visible. Commands are kept in two lists: screenCommands added by
 * the application, and itemCommands offered by focused fields, recomputed by syncCommands on
 * showNotify and whenever a field's commands change. While shown, a timer ticks every 100 ms,
 * letting fields animate and repainting only the region they report.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen painting its title and a column of fields, scrolled to keep the focused one in view.
 * Keys go to the fields; the item commands of the focused fields are offered beside the screen
 * commands while they have the focus and go to those fields, the others to the screen's listener.
 */
public class FormContainer extends Canvas implements CommandListener {
    protected AttributeMap style;
    protected ItemContainer container;
    protected CommandList itemList;
    FieldListener fieldListener;
    /**
     * Height left for the fields below the title.
     */
    public int viewHeight;
    private CommandListener screenListener;
    private CommandList screenCommands = new CommandList();
    private CommandList itemCommands = new CommandList();
    private Timer timer;

    public FormContainer(String title, AttributeMap style, boolean cyclic) {
        setTitle(title);
        this.style = style;
        this.container = createContainer(cyclic);
        this.itemList = container.children;
        // Goes to super because setCommandListener is overridden to store the application's
        // listener; this keeps the canvas itself receiving every host command in commandAction.
        super.setCommandListener(this);
    }

    ItemContainer createContainer(boolean cyclic) {
        ItemContainer c = new ItemContainer(null, cyclic, null, -1);
        c.form = this;
        // paintAt highlights a field only when both it and its parent are focused, so the root
        // must be focused for its children to show the highlight.
        c.focused = true;
        return c;
    }

    public void setFieldListener(FieldListener listener) {
        this.fieldListener = listener;
    }

    public boolean isSelectKey(int keyCode, int gameAction) {
        return gameAction == FIRE;
    }

    /**
     * Sends a command to the screen's listener.
     */
    public void dispatchCommand(Command c) {
        if (screenListener != null) {
            screenListener.commandAction(c, this);
        }
    }

    public void refreshItem(FormField item) {
        item.invalidateLayout();
    }

    public void addCommand(Command c) {
        if (screenCommands.indexOf(c) == -1) {
            screenCommands.add(c);
        }
        super.addCommand(c);
    }

    public void removeCommand(Command c) {
        int i = screenCommands.indexOf(c);
        if (i != -1) {
            screenCommands.remove(i);
        }
        // A command that a focused field still offers stays on screen; syncCommands takes it away
        // once no field offers it.
        if (itemCommands.indexOf(c) == -1) {
            super.removeCommand(c);
        }
    }

    public void setCommandListener(CommandListener listener) {
        this.screenListener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        // Only a command currently offered by a focused field is tried on the fields. Screen
        // commands, and item commands that no field handles, go to the screen listener. Repaint
        // follows either way, because a handler may have changed fields.
        if (!(itemCommands.indexOf(c) != -1 && container.handleCommand(c))) {
            dispatchCommand(c);
        }
        repaint();
    }

    /**
     * Offers the item commands of the focused field and of the focused fields inside it, and
     * takes back those of fields that lost the focus.
     */
    void syncCommands() {
        CommandList offered = new CommandList();
        FormField f = container.focusedItem;
        while (f != null) {
            // Walks down the focus chain: the root's focused field, then its focused child when it
            // is a container, and so on. Outer fields' commands come first.
            for (int i = 0; i < f.commands.size(); i++) {
                offered.add(f.commands.get(i));
            }
            f = f instanceof ItemContainer ? ((ItemContainer) f).focusedItem : null;
        }
        for (int i = 0; i < itemCommands.size(); i++) {
            Command c = (Command) itemCommands.get(i);
            // Commands the application also added as screen commands are kept even when no field
            // offers them.
            if (offered.indexOf(c) == -1 && screenCommands.indexOf(c) == -1) {
                super.removeCommand(c);
            }
        }
        for (int i = 0; i < offered.size(); i++) {
            super.addCommand((Command) offered.get(i));
        }
        itemCommands = offered;
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void keyPressed(int keyCode) {
        // Layout is refreshed before handling, so navigation uses current positions; first and
        // further lines both get the full canvas width.
        container.updateLayout(getWidth(), getWidth());
        handleKeyPressed(keyCode, gameAction(keyCode));
        repaint();
    }

    public void keyRepeated(int keyCode) {
        // A repeat acts as a fresh press, so holding a key keeps moving the focus.
        keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        container.updateLayout(getWidth(), getWidth());
        container.handleKeyReleased(keyCode, gameAction(keyCode));
        repaint();
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        return container.handleKeyPressed(keyCode, gameAction);
    }

    protected void showNotify() {
        container.onAttach();
        syncCommands();
        timer = new Timer();
        // First run after 100 ms, then every 100 ms. The tracker gathers the rectangles fields
        // report through FormField.repaint; only their union is repainted, and nothing when no
        // field reported one.
        timer.schedule(new TimerTask() {
            private long last = System.currentTimeMillis();

            public void run() {
                long now = System.currentTimeMillis();
                BoundsTracker tracker = new BoundsTracker();
                // Passes the real elapsed milliseconds, so a late tick reports more than 100
                // instead of assuming the period.
                container.update(now - last, tracker);
                last = now;
                if (tracker.isDirty()) {
                    repaint(tracker.getMinX(), tracker.getMinY(), tracker.getWidth(), tracker.getHeight());
                }
            }
        }, 100, 100);
    }

    protected void hideNotify() {
        // A cancelled Timer cannot be rescheduled, which is why showNotify creates a new one each
        // time the screen is shown.
        timer.cancel();
        container.onDetach();
    }

    /**
     * Paints the title and returns the height it takes.
     */
    protected int paintTitle(Graphics g, int width) {
        String title = getTitle();
        if (title == null) {
            return 0;
        }
        g.setFont(style.font);
        g.setColor(style.getColor());
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        // With a font height of 12, the separator is drawn at y 14 and the fields start at 16.
        int top = g.getFont().getHeight() + 2;
        g.drawLine(0, top, width, top);
        return top + 2;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        // A missing style or a background of -1 falls back to white.
        g.setColor(style == null || style.background == -1 ? 0xFFFFFF : style.background);
        g.fillRect(0, 0, width, getHeight());
        int top = paintTitle(g, width);
        viewHeight = getHeight() - top;
        container.updateLayout(width, width);
        FormField f = container.focusedItem;
        if (f != null) {
            int fieldTop = f.y;
            int fieldBottom = f.y + ItemContainer.fullHeight(f);
            // A targetTop of -9999 means no target. Otherwise the container asks for the region at
            // targetTop below its content top, targetHeight tall, to be kept in view instead of
            // its full height.
            if (f instanceof ItemContainer && ((ItemContainer) f).targetTop != -9999) {
                fieldTop = f.y + f.contentY + ((ItemContainer) f).targetTop;
                fieldBottom = fieldTop + ((ItemContainer) f).targetHeight;
            }
            int offset = container.getScrollOffset();
            // The bottom is revealed first, then the top, so a field taller than the view shows
            // its top. With viewHeight 100 and offset 0, a field from 80 to 150 gives offset 50. A
            // field from 20 to 200 gives 100, then 20.
            if (fieldBottom - offset > viewHeight) {
                offset = fieldBottom - viewHeight;
            }
            if (fieldTop < offset) {
                offset = fieldTop;
            }
            if (offset != container.getScrollOffset()) {
                container.setScrollOffset(offset);
            }
        }
        // The clip keeps scrolled fields from painting over the title, and the container is drawn
        // shifted up by the scroll offset.
        g.clipRect(0, top, width, viewHeight);
        container.paintAt(0, top - container.getScrollOffset(), 0, width, g);
    }
}
