/*
 * Text field (CurrencyField type 3) showing a date; setDate stores the date and rewrites the text
 * together. Activating it opens a host Form holding a fresh host DateField and makes this field
 * that Form's command listener. commandAction returns to the field's own form on any command. Only
 * OK with a non-null editor date updates the value and notifies the form's listener.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows its date as d/m/yyyy, today when new; fire opens a host Form with the host's DateField,
 * whose OK takes the date and tells the form.
 */
public class DateField extends CurrencyField implements CommandListener {
    private Date date;
    private int mode;
    private javax.microedition.lcdui.DateField editor;

    public DateField(String label, int mode, AttributeMap style) {
        super(label, null, 3, style);
        this.mode = mode;
        setDate(new Date());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Day and month are not zero-padded, and Calendar months start at 0. A Calendar month of 2
        // with day 5 shows as 5/3/ followed by the year.
        setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR));
    }

    protected void activate() {
        super.activate();
        String title = getLabel();
        // A new editor is made each time and seeded with the current date, so Cancel leaves date
        // unchanged.
        editor = new javax.microedition.lcdui.DateField(title, mode);
        editor.setDate(date);
        Form box = new Form(title);
        box.append(editor);
        box.addCommand(CommandList.OK_COMMAND);
        box.addCommand(CommandList.CANCEL_COMMAND);
        box.setCommandListener(this);
        DisplayInit.setCurrent(DisplayInit.display, box);
    }

    public void commandAction(Command c, Displayable d) {
        // Returns to the form before the OK check, so Cancel and OK both leave the editor screen.
        DisplayInit.setCurrent(DisplayInit.display, getForm());
        if (c == CommandList.OK_COMMAND && editor.getDate() != null) {
            setDate(editor.getDate());
            notifyStateChanged();
        }
    }
}
