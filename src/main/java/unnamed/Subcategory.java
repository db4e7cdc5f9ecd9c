package unnamed;

/**
 * A currency: id and name.
 */
public class Subcategory {
    /**
     * Both fields are final, so a Subcategory never changes after construction.
     */
    public final int id;
    public final String name;

    public Subcategory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
