package unnamed;

/**
 * The account's name and id, then each sub-account's, its name prefixed by one space per level.
 */
public class ItemList {
    public String[] names;
    public int[] values;
    private final DataSource source;

    public ItemList(DataSource source) {
        this.source = source;
        names = new String[] {source.name};
        values = new int[] {source.id};
        for (int i = 0; i < source.children.size(); i++) {
            ItemList sub = ((DataSource) source.children.elementAt(i)).getItemList();
            for (int j = 0; j < sub.names.length; j++) {
                sub.names[j] = " " + sub.names[j];
            }
            names = ArrayUtils.concat(names, sub.names);
            values = ArrayUtils.concat(values, sub.values);
        }
    }
}
