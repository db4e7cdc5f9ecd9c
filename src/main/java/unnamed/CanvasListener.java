/*
 * Callbacks a canvas can forward: key presses, repeats and releases by key code, and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface CanvasListener {
	public void keyPressed(int keyCode);
	public void keyRepeated(int keyCode);
	public void keyReleased(int keyCode);
	public void paint(Graphics g);
}
