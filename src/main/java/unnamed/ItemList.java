package unnamed;

public class ItemList {
    public String[] names;
    public int[] values;
    private final DataSource source;

    public ItemList(DataSource source) {
        this.source = source;
    }
}
