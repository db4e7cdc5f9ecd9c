/*
 * Combines an int with two others by xor, so argument order has no effect.
 */
package unnamed;

class XorMix extends Base {
    private final Checksum owner;

    XorMix(Checksum context) {
        super(context, null);
        this.owner = context;
    }

    int mix(int value, int mask, int key) {
        return (value ^ mask) ^ key;
    }
}
