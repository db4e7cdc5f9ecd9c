/*
 * POSTs a text body over HTTP while a loading animation runs. On a 200 response it reads the whole
 * reply, decodes it with the password into a Group, and refills the client's balances list with
 * one row per entry. The wait screen stays up for at least five seconds, then entryForm is shown.
 * Other statuses and I/O or access errors become StorageException codes, and everything thrown
 * leaves unchecked through sneakyThrow.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public class PostRequest implements Action {

    private final String url;
    private final String userAgent;
    private final String contentType;
    private final String body;
    private final String password;
    
    private final AnimationCanvas loader;

    public PostRequest(String url, String userAgent, String contentType, String body, AnimationCanvas loader,
                       String password) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentType = contentType;
        this.body = body;
        this.loader = loader;
        this.password = password;
    }

    public void handle(WalletController controller) {
        try {
            Display display = Display.getDisplay(controller.client);
            // The client's loader screen is shown, while the loader field is the animation resumed
            // and later stopped.
            DisplayInit.setCurrent(display, controller.client.loader);

            loader.resume();
            long startTime = new Date().getTime();
            HttpConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Content-Type", contentType);
                // Content-Length counts the bytes of the platform default encoding, the same bytes
                // written below.
                conn.setRequestProperty("Content-Length", new Integer(body.getBytes().length).toString());
                out = conn.openOutputStream();
                out.write(body.getBytes());
                out.close();
                // out is cleared so the finally block does not close it a second time.
                out = null;

                int status = conn.getResponseCode();
                // Status 204 gives StorageException(5, 1), 403 gives (3, 1), and any other status
                // besides 200 gives (2, 1).
                if (status != HttpConnection.HTTP_OK) {
                    if (status == HttpConnection.HTTP_NO_CONTENT) {
                        throw new StorageException(5, 1);
                    } else if (status == HttpConnection.HTTP_FORBIDDEN) {
                        throw new StorageException(3, 1);
                    }
                    throw new StorageException(2, 1);
                }

                in = conn.openInputStream();
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                int count = 0;
                byte[] buf = new byte[4096];
                // Reads until read returns -1 and skips zero-length reads.
                while (count != -1) {
                    count = in.read(buf);
                    if (count > 0) {
                        raw.write(buf, 0, count);
                    }
                }
                raw.flush();
                Group response = new Group(raw.toByteArray(), password);

                // The old rows are cleared before the reply's entries are appended in order.
                controller.client.balancesList.deleteAll();

                Enumeration entries = response.entries.elements();
                while (entries.hasMoreElements()) {
                    controller.client.balancesList.append(entries.nextElement().toString(), null, DisplayInit.listItemStyle);
                }

                // keep the wait screen up for at least five seconds
                long endTime = new Date().getTime();
                // Example: if the request took 1200 ms, the thread sleeps for the remaining 3800
                // ms.
                if (endTime - startTime < 5000) {
                    try {
                        Thread.sleep(5000 - endTime + startTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                DisplayInit.setCurrent(display, controller.client.entryForm);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException ie) {
                throw new StorageException(4, 1);
            } catch (IllegalAccessException iae) {
                throw new StorageException(5, 1);
            } finally {
                // The animation stops on every path, and close failures are ignored.
                loader.stop();
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                    if (conn != null) conn.close();
                } catch (IOException e) {
                }
            }
        } catch (Throwable t) {
            // Every Throwable, checked or not, is rethrown without being wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets a checked exception pass unchecked; the method never returns
        // normally, and its return type only lets callers write throw.
        throw (T) thrown;
    }
}
