package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Shows its text; fire opens the host's TextBox with the field's label, text, size and
 * constraints, whose OK puts the edited text into the field and tells the form.
 */
public class TextInput extends CurrencyField implements CommandListener {
    private int maxSize;
    private int constraints;

    public TextInput(String label, String text, int maxSize, int constraints, AttributeMap style) {
        super(label, text, 3, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public String getString() {
        return getText();
    }

    public void setString(String text) {
        setText(text);
    }

    protected void activate() {
        super.activate();
        // MIDP's TextBox throws IllegalArgumentException when the text is longer than maxSize or
        // the constraints are invalid.
        TextBox box = new TextBox(getLabel(), text, maxSize, constraints);
        box.addCommand(CommandList.OK_COMMAND);
        box.addCommand(CommandList.CANCEL_COMMAND);
        box.setCommandListener(this);
        DisplayInit.setCurrent(DisplayInit.display, box);
    }

    public void commandAction(Command c, Displayable d) {
        // The form comes back on OK and Cancel alike; only OK changes the text and tells the form.
        DisplayInit.setCurrent(DisplayInit.display, getForm());
        if (c == CommandList.OK_COMMAND) {
            setString(((TextBox) d).getString());
            notifyStateChanged();
        }
    }
}
