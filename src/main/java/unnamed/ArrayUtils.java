/*
 * Static helpers. Two overloads join arrays, placing a first and b after it, and a third method
 * builds a white bar image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrayUtils {
  public ArrayUtils() {
  }

  /**
   * Copies a and then b into a new array of length a.length + b.length, so {x} and {y, z} give {x,
   * y, z}. Neither input is changed, and a null input throws NullPointerException.
   */
  public static String[] concat(String[] a, String[] b) {
    int aLen = a.length;
    int bLen = b.length;
    String[] c = new String[aLen + bLen];

    for(int i = 0; i < aLen; ++i) {
      c[i] = a[i];
    }

    for(int i = 0; i < bLen; ++i) {
      c[i + aLen] = b[i];
    }

    return c;
  }

  public static int[] concat(int[] a, int[] b) {
    int aLen = a.length;
    int bLen = b.length;
    int[] c = new int[aLen + bLen];

    for(int i = 0; i < aLen; ++i) {
      c[i] = a[i];
    }

    for(int i = 0; i < bLen; ++i) {
      c[i + aLen] = b[i];
    }

    return c;
  }

  /**
   * A white bar of segmentCount 10-px segments, 4 px high, e.g. 1 gives 10x4. Returns null when
   * segmentCount <= 0.
   */
  public static Image createBarImage(int segmentCount) {
    Image ret = null;
    if (segmentCount > 0) {
      int segmentWidth = 10;
      int height = 4;
      int width = segmentWidth * segmentCount;
      ret = Image.createImage(width, height);
      Graphics g = ret.getGraphics();
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, width, height);
    }

    return ret;
  }
}
