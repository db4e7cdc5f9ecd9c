/*
 * Callback that runs one operation against a WalletController and may throw StorageException.
 */
package unnamed;

public interface Action {
  void handle(WalletController controller) throws StorageException;
}
