/*
 * Merges two ints bit by bit, taking newBits where mask has a 1 and clearBits elsewhere.
 */
package unnamed;

class MixFunction extends Base {
	
	private final Checksum parent;

	MixFunction(Checksum checksum) {
		super(checksum, null);
		this.parent=checksum;
	}
	
	int mix(int mask, int newBits, int clearBits) {
        // With mask 1100, newBits 1010 and clearBits 0101: 0101^(1100&1111) = 1001.
        return ((clearBits^(mask&(newBits^clearBits))));
    }

}
