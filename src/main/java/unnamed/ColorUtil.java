/*
 * Static helpers for colors packed as 0xAARRGGBB ints: they build a gradient between two colors,
 * invert the red, green and blue channels while keeping alpha, and draw a filled span through MIDP
 * Graphics.drawRGB. gradient only allocates the array and lets fillGradient fill it. fillGradient
 * steps every channel, alpha included, in fixed point with eight fractional bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorUtil {
    static int maxChannel = 255;
    public static byte[][] blurKernelSmall = {
            {1, 2, 1},
            {2, 4, 2},
            {1, 2, 1}
    };

    public static byte[][] blurKernelLarge = {
            {0, 1, 2, 1, 0},
            {1, 3, 5, 3, 1},
            {2, 5, 9, 5, 2},
            {1, 3, 5, 3, 1},
            {0, 1, 2, 1, 0}
    };

    public static final int[] gradient(int color1, int color2, int steps) {
        int[] result = new int[steps];
        fillGradient(color1, color2, result);
        return result;
    }

    /**
     * Fills the caller's array in place, using its length as the step count. Zero leaves it
     * untouched and one stores color1, which also keeps steps - 1 from being zero below.
     */
    public static final void fillGradient(int color1, int color2, int[] result) {
        int steps = result.length;
        if (steps == 0) {
            return;
        } else if (steps == 1) {
            result[0] = color1;
            return;
        }
        // The unsigned shift leaves only the top eight bits, so alpha needs no mask.
        int a1 = color1 >>> 24;
        int r1 = (color1 >>> (8 * 2)) & 0xff;
        int g1 = (color1 >>> 8) & 0xff;
        int b1 = (color1) & 0xff;
        int a2 = color2 >>> 24;
        int r2 = (color2 >>> (8 * 2)) & 0xff;
        int g2 = (color2 >>> 8) & 0xff;
        int b2 = (color2) & 0xff;
        // Dividing by steps - 1 makes the last step land on color2 up to truncation; for steps = 3
        // from red 0 to 255, dR = 65280 / 2 = 32640, giving reds 0, 127 and 255.
        int dA = ((a2 - a1) << 8) / (steps - 1);
        int dR = ((r2 - r1) << 8) / (steps - 1);
        int dG = ((g2 - g1) << 8) / (steps - 1);
        int dB = ((b2 - b1) << 8) / (steps - 1);
        int aA = (a1 << 8);
        int aR = (r1 << 8);
        int aG = (g1 << 8);
        int aB = (b1 << 8);
        result[0] = color1;
        for (int j = 1; j < steps; j++) {
            aA += dA;
            aR += dR;
            aG += dG;
            aB += dB;
            // Each accumulator holds a channel times 256, so shifting it left by 16, 8 or 0, or
            // right by 8, and masking keeps just its whole part in the channel's slot; an
            // accumulator of 32640 for red yields 0x7F in bits 16 to 23.
            result[j] = (aA << (8 * 2)) & 0xff000000 |
                    (aR << 8) & 0x00ff0000 |
                    aG & 0x0000ff00 |
                    (aB >>> 8);
        }
    }

    /**
     * Keeps alpha and replaces each of red, green and blue by 255 minus its value, so 0x80102030
     * becomes 0x80EFDFCF.
     */
    public static int invertColor(int color) {
        return (0xff000000) & color
                | (255 - ((0x00ff0000 & color) >> (8 * 2))) << (8 * 2)
                | (255 - ((0x0000ff00 & color) >> 8)) << 8
                | (255 - (0x000000ff & color));
    }

    /**
     * After ordering the corners, it draws only when the span is one row or one column. A zero
     * width or height becomes 1, and one array of max(width, height) pixels is drawn with its
     * alpha, read with scan length 0 so every row reuses it; corners (5, 2) and (5, 9) give a 1 by
     * 7 column.
     */
    public static void fillRect(int color, int x1, int y1, int x2, int y2, Graphics graphics) {
        if (y2 < y1) {
            int t = y1;
            y1 = y2;
            y2 = t;
        }
        if (x2 < x1) {
            int t = x1;
            x1 = x2;
            x2 = t;
        }
        if (x1 == x2 || y1 == y2) {
            int width = x2 - x1;
            if (width == 0) {
                width = 1;
            }
            int height = y2 - y1;
            if (height == 0) {
                height = 1;
            }
            int[] data = new int[Math.max(width, height)];
            int length = data.length;
            for (int c = 0; c < length; c++) {
                data[c] = color;
            }
            graphics.drawRGB(data, 0, 0, x1, y1, width, height, true);
        }
    }
}
