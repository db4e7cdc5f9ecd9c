/*
 * Sends a prepared byte body by HTTP POST while a loader animation runs, then records what was
 * sent in the current entry's history, saves the store and tells the user. handle shows the loader
 * and writes the request. It then reads the whole response into memory for the loader's
 * restoreState and waits so the loader stays up for at least five seconds. Which items reach the
 * history depends on the constructor arguments, checked in a fixed order. Non-200 responses and
 * I/O failures end as StorageException with distinct codes, and the finally block stops the loader
 * and closes whatever was opened.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public class HttpPostTask implements Action {
    private final String url;
    private final String userAgent;
    private final String contentType;
    private final byte[] body;
    private final int[] selectedIndexes;
    private final AnimationCanvas loader;
    private Item primaryItem = null;
    private Item secondaryItem = null;

    /**
     * Passing both primaryItem and secondaryItem records that pair. Otherwise a non-null
     * selectedIndexes records and removes those unsent items, and with neither, the current
     * entry's operation is recorded.
     */
    public HttpPostTask(String url, String userAgent, String contentType, byte[] body, AnimationCanvas loader, Item primaryItem, Item secondaryItem, int[] selectedIndexes) {
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.selectedIndexes = selectedIndexes;
        this.url = url;
        this.userAgent = userAgent;
        this.contentType = contentType;
        this.body = body;
        this.loader = loader;
    }

    public void handle(WalletController controller) throws StorageException {
        Display display = Display.getDisplay(controller.client);
        DisplayInit.setCurrent(display, controller.client.loader);
        loader.resume();
        long started = new Date().getTime();
        HttpConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // The third argument asks the connection to report timeouts as exceptions, which end
            // in the IOException handler below.
            conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Content-Length", new Integer(body.length).toString());
            os = conn.openOutputStream();
            os.write(body);
            // The body is fully sent before the response code is asked for; setting os to null
            // keeps the finally block from closing it a second time.
            os.close();
            os = null;
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                System.out.println("ok");
                is = conn.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int count = 0;
                byte[] buf = new byte[4096];
                // Reads until read returns -1 and appends only positive counts, so the whole
                // response is held in memory before restoreState gets it.
                while (count != -1) {
                    count = is.read(buf);
                    if (count > 0) {
                        bos.write(buf, 0, count);
                    }
                }
                loader.restoreState(bos.toByteArray());
                long finished = new Date().getTime();
                // Keep the progress screen visible for at least five seconds
                if (finished - started < 5000) {
                    try {
                        // Sleeps for the rest of the five seconds, so a request that took 1200 ms
                        // waits 3800 ms more; an interruption is printed and otherwise ignored.
                        Thread.sleep(5000 - finished + started);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (primaryItem != null && secondaryItem != null) {
                    controller.currentEntry.addToHistory(primaryItem.copy());
                    controller.currentEntry.addToHistory(secondaryItem.copy());
                } else if (selectedIndexes != null) {
                    for (int i = 0; i < selectedIndexes.length; i++) {
                        // Every selected item is read before removeIndices runs, because removal
                        // shifts later indexes.
                        Item item = (Item) controller.currentEntry.unsent.elementAt(selectedIndexes[i]);
                        controller.currentEntry.addToHistory(item.copy());
                    }
                    // The removal is saved, and the unsent list on screen is rebuilt from the
                    // items that remain.
                    controller.currentEntry.unsent.removeIndices(selectedIndexes);
                    controller.saveStore();
                    controller.currentEntry.unsent.fillList(controller.client.unsentList);
                } else {
                    controller.currentEntry.addToHistory(controller.currentEntry.operation.copy());
                }
                // Runs in every branch, after the history entries are added.
                controller.saveStore();
                // Returns to the entry form and pauses half a second before showing the info alert
                // on top of it.
                DisplayInit.setCurrent(display, controller.client.entryForm);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                controller.client.alertBox.setType(AlertType.INFO);
                controller.client.alertBox.setMessage("данные успешно отправлены");
                DisplayInit.setCurrent(display, controller.client.alertBox);
            } else if (responseCode == HttpConnection.HTTP_NOT_MODIFIED) {
                // A 304 and a 403 each map to their own code, and any other status, including
                // other redirects, maps to a third.
                throw new StorageException(1, 1);
            } else if (responseCode == HttpConnection.HTTP_FORBIDDEN) {
                throw new StorageException(3, 1);
            } else {
                throw new StorageException(2, 1);
            }
        } catch (IOException e) {
            throw new StorageException(4, 1);
        } finally {
            // Runs whether the request succeeds or throws, so the animation is stopped either way;
            // failures while closing are ignored.
            loader.stop();
            try {
                if (os != null) os.close();
                if (is != null) is.close();
                if (conn != null) conn.close();
            } catch (IOException e) {
            }
        }
    }
}
