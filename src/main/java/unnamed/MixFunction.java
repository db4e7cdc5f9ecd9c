package unnamed;

class MixFunction extends Base {
	
	private final Checksum parent;

	MixFunction(Checksum state) {
		super(state, null);
		this.parent=state;
	}
	
	int mix(int base, int newBits, int clearBits) {
        return ((clearBits^(base&(newBits^clearBits))));
    }

}
