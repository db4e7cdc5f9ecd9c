package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * The host's Alert: shown with DisplayInit.setCurrent it goes back to the screen it covered.
 */
public class AlertBox extends Alert {

    public AlertBox(String title, String text, Image image, AlertType type) {
        super(title, text, image, type);
    }

    /**
     * Replaces only the alert's text; the title, image and type stay as constructed.
     */
    public void setMessage(String text) {
        setString(text);
    }
}
