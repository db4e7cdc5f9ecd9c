/*
 * Holds a host WalletController and an Action target that starts null; clear() drops the target.
 */
package unnamed;

class CacheRef {

	private Action target;
	private final WalletController host;

	private CacheRef(WalletController host) {
		this.host=host;
		this.target=null;
	}
	
	public void clear() {
		this.target=null;
	}

}
