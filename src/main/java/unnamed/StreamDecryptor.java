/*
 * Decrypts a whole input stream with the Bouncy Castle RC4 engine, keyed by the string's bytes in
 * the platform default charset. Input is read in chunks of up to 256 bytes, each chunk is
 * decrypted to the same length and buffered in memory, and the plaintext is returned as a
 * DataInputStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class StreamDecryptor {

	public static DataInputStream decrypt(InputStream input, String key) throws IOException {
		RC4Engine cipher=new RC4Engine();
		cipher.init(false,
				new KeyParameter(key.getBytes()));

		byte encrypted[] = new byte[256];
		byte decrypted[] = new byte[256];
		int count = -1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((count = input.read(encrypted, 0, encrypted.length)) > -1) {
			cipher.processBytes(encrypted, 0, count, decrypted, 0);
			bos.write(decrypted, 0, count);
		}
		DataInputStream dis=new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		bos.close();
		return dis;
	}

}
