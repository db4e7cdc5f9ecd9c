/*
 * Keeps one item column per tab; tab 0 reuses the form's own container and the others are made by
 * createContainer. selectTab swaps the form's container and itemList to the chosen tab, so the
 * inherited key, command and paint handling always works on the tab that is shown. Keys go to the
 * form's fields first, and only then to the TabBar. paintTitle draws the bar under the title and
 * returns its bottom edge as the top of the content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Form with a TabBar under its title and one column of fields per tab. LEFT and RIGHT that no
 * field takes go to the TabBar; each change of tab is told to the CommandHandler once.
 */
public class TabbedForm extends FormContainer {
    private TabBar tabBar;
    private ItemContainer[] tabs;
    private int selectedIndex;
    private CommandHandler commandHandler;

    public TabbedForm(String title, String[] tabNames, Image[] icons, AttributeMap style) {
        super(title, style, true);
        tabBar = new TabBar(tabNames, icons, style);
        tabBar.form = this;
        // There is one tab per name, or one per icon when no names are given.
        tabs = new ItemContainer[tabNames != null ? tabNames.length : icons.length];
        tabs[0] = container;
        for (int i = 1; i < tabs.length; i++) {
            tabs[i] = createContainer(true);
        }
    }

    public void insert(int tab, FormField field) {
        field.form = this;
        tabs[tab].addChild(field);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setCommandHandler(CommandHandler handler) {
        this.commandHandler = handler;
    }

    public void selectTab(int index) {
        // Reselecting the current tab does nothing and tells no handler.
        if (index == selectedIndex) {
            return;
        }
        tabBar.setSelectedIndex(index);
        // Containers are attached or detached only while the form is shown; the old one is
        // detached before container is reassigned.
        if (isShown()) {
            container.onDetach();
            tabs[index].onAttach();
        }
        selectedIndex = index;
        container = tabs[index];
        itemList = container.children;
        syncCommands();
        if (commandHandler != null) {
            commandHandler.onTabChanged(this);
        }
        repaint();
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (super.handleKeyPressed(keyCode, gameAction)) {
            return true;
        }
        if ((gameAction == LEFT || gameAction == RIGHT) && tabBar.handleKeyPressed(keyCode, gameAction)) {
            // pendingIndex is the tab the bar has just moved to.
            selectTab(tabBar.pendingIndex);
            return true;
        }
        return false;
    }

    protected int paintTitle(Graphics g, int width) {
        int top = super.paintTitle(g, width);
        // The bar is measured and forced to the full width on every paint before it is drawn at
        // the title's bottom.
        tabBar.measureHeight(width, width);
        tabBar.outerWidth = width;
        tabBar.paintAt(0, top, 0, width, g);
        return top + tabBar.outerHeight;
    }
}
