package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Hears the item commands of a field: the field the command was chosen on is passed along.
 */
public interface ActionHandler {
    /**
     * Called with the chosen command and the field it was chosen on, from FormField.handleCommand.
     */
    void commandAction(Command c, FormField f);
}
