package unnamed;

class SelectMix extends Base {
    private final Checksum owner;

    SelectMix(Checksum context) {
        super(context, null);
        this.owner = context;
    }

    // picks bits of value where mask is set, bits of key elsewhere
    int mix(int value, int key, int mask) {
        // Example: value 0b1100, key 0b1010, mask 0b0110 gives 0b1100.
        return key ^ (mask & (value ^ key));
    }
}
