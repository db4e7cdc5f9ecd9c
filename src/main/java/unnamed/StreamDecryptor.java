package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamDecryptor {

	public static DataInputStream decrypt(InputStream input, String key) throws IOException {
		Cipher aCrypto=new Cipher();
		aCrypto.init(false,
				new CipherKey(key.getBytes()));

		byte data2[] = new byte[256];
		byte data3[] = new byte[256];
		int count = -1;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((count = input.read(data2, 0, data2.length)) > -1) {
			aCrypto.process(data2, 0, count, data3, 0);
			bos.write(data3, 0, count);
		}
		byte[] arr=bos.toByteArray();
		DataInputStream dis=new DataInputStream(new ByteArrayInputStream(arr));
		bos.close();
		return dis;
	}

}
