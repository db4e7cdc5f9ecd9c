/*
 * Runs on its own thread to pass the display and the client's loader to DisplayInit.setCurrent,
 * and then calls resume() on that loader, in that order.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import ru.pribero.mobile.win.DEMobileClient;

public class StartupThread extends Thread {
	
	private final Display display;
	private final DEMobileClient client;

	public StartupThread(DEMobileClient client, Display display) {
		super();
		this.client=client;
		this.display=display;
	}
	
	public void run() {
		DisplayInit.setCurrent(display, this.client.loader);
		this.client.loader.resume();
	}

}
