package unnamed;

/**
 * The ids array is stored as passed, so later changes to it show here.
 */
public class FrameEntry {

    public final long timestamp;
    public final int[] ids;

    private final Animation payload;

    public FrameEntry(Animation payload, long timestamp, int[] ids) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.ids = ids;
    }
}
