/*
 * Splits strings on one character and wraps text to pixel widths measured with a Font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StringUtil {

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        // Each separator ends a part, so "a,,b" gives a, empty, b; "a," gives a and an empty part;
        // an empty string gives one empty part.
        while ((i = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Breaks text into lines at spaces and newlines; the first line gets firstWidth, the others
     * lineWidth. A word wider than a line is cut where it no longer fits.
     */
    public static String[] wrapText(String text, Font font, int firstWidth, int lineWidth) {
        Vector lines = new Vector();
        String[] paragraphs = split(text, '\n');
        int width = firstWidth;
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // Lines are cut only while the rest is too wide and has more than one character, so a
            // single character wider than the line stays on its own line.
            while (font.stringWidth(rest) > width && rest.length() > 1) {
                int cut = rest.length() - 1;
                // The cut moves back from the end until the prefix fits, but never below 1, so
                // each line takes at least one character.
                while (cut > 1 && font.substringWidth(rest, 0, cut) > width) {
                    cut--;
                }
                // Breaks at the last space at or before the cut, unless that space is at index 0.
                // Example: if "ab cd" of "ab cdef" fits, the line is "ab" and the rest is "cdef".
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
                width = lineWidth;
            }
            lines.addElement(rest);
            // Every paragraph after the first starts at lineWidth as well.
            width = lineWidth;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
