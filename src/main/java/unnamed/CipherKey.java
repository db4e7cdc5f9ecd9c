package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

public class CipherKey extends KeyParameter {

    public CipherKey(byte[] key) {
        super(key);
    }
}
