package unnamed;

class CacheRef {

	private Action target;
	private final Host host;

	private CacheRef(Host host) {
		this.host=host;
		this.target=null;
	}
	
	public void clear() {
		this.target=null;
	}

}
