package unnamed;

import org.bouncycastle.crypto.engines.RC4Engine;

/**
 * The RC4 stream cipher; init takes a CipherKey.
 */
public class Cipher extends RC4Engine {

    public void process(byte[] in, int inOff, int len, byte[] out, int outOff) {
        processBytes(in, inOff, len, out, outOff);
    }
}
