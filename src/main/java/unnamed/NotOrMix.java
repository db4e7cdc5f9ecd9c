package unnamed;

class NotOrMix extends Base {
    private final Checksum owner;

    NotOrMix(Checksum context) {
        super(context, null);
        this.owner = context;
    }

    /**
     * Every bit not set in mask is forced to 1 before the xor; e.g. mask 0 makes the result
     * ~key.
     */
    int mix(int value, int key, int mask) {
        return (value | (~mask)) ^ key;
    }
}
