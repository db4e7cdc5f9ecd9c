/*
 * Accumulates the smallest box that covers every rectangle passed to include since the last reset,
 * and dirty records whether any rectangle was added. The getters report 0 while nothing has been
 * included.
 */
package unnamed;

public class BoundsTracker {

    /**
     * Sentinels: minimums start at MAX_VALUE and maximums at MIN_VALUE, so the first include
     * replaces all four.
     */
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private boolean dirty;

    public void reset() {
        this.minX = Integer.MAX_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.maxX = Integer.MIN_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.dirty = false;
    }

    public void include(int x, int y, int w, int h) {
        if (x < this.minX) {
            this.minX = x;
        }

        if (y < this.minY) {
            this.minY = y;
        }

        // Right and bottom edges are x + w and y + h, so include(10, 0, 5, 5) sets maxX to 15.
        if (x + w > maxX) {
            this.maxX = x + w;
        }

        if (y + h > maxY) {
            this.maxY = y + h;
        }

        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public int getMinX() {
        return this.minX == Integer.MAX_VALUE ? 0 : this.minX;
    }

    public int getMinY() {
        return this.minY == Integer.MAX_VALUE ? 0 : this.minY;
    }

    public int getWidth() {
        // Example: include(10, 20, 5, 5) and then include(0, 30, 4, 4) give minX 0, minY 20, maxX
        // 15 and maxY 34. The width is then 15 and the height 14.
        return this.maxX == Integer.MIN_VALUE ? 0 : this.maxX - this.minX;
    }

    public int getHeight() {
        return this.maxY == Integer.MIN_VALUE ? 0 : this.maxY - this.minY;
    }
}
