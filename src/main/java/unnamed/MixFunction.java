package unnamed;

class MixFunction extends Base {
	
	private final Context parent;

	MixFunction(Context state) {
		super(state, null);
		this.parent=state;
	}
	
	int choose(int base, int newBits, int clearBits) {
        return ((clearBits^(base&(newBits^clearBits))));
    }

}
