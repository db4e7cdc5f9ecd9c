/*
 * Immutable pairing of a frame delay with an id array, bound to its owning Animation.
 */
package unnamed;

public class FrameEntry {

    public final long delay;
    public final int[] ids;

    private final Animation owner;

    public FrameEntry(Animation owner, long delay, int[] ids) {
        this.owner = owner;
        this.delay = delay;
        this.ids = ids;
    }
}
