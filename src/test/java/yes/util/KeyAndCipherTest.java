package yes.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

/** The key chain and ciphers that the transaction log manager rests on. */
public class KeyAndCipherTest {

	@Test
	public void derivedKeyUnwrapsAWrappedKeyWith3Des() {
		byte[] ikek = SecurityUtils.getKey("1234", "56789", "42");
		assertEquals(20, ikek.length);
		assertArrayEquals(ikek, SecurityUtils.getKey("00001234", "0000000000056789", "0000000000000042"));
		assertFalse(Arrays.equals(ikek, SecurityUtils.getKey("1235", "56789", "42")));

		byte[] master = SecurityUtils.getMasterKey(ikek);
		assertEquals(CryptUtils.KEY_LENGTH_3DES, master.length);
		assertArrayEquals(Hex.copy(master, 0, 8), Hex.copy(master, 16, 8));

		byte[] inner = Hex.fromString("0123456789ABCDEFFEDCBA9876543210");
		byte[] wrapped = CryptUtils.encrypt(inner, master, CryptUtils.ALGO_3DES);
		assertFalse(Arrays.equals(inner, Hex.copy(wrapped, 0, 16)));
		assertArrayEquals(inner, CryptUtils.decrypt(wrapped, master, CryptUtils.ALGO_3DES));
		// a key of the wrong length is refused with null
		assertNull(CryptUtils.decrypt(wrapped, Hex.copy(master, 0, 16), CryptUtils.ALGO_3DES));
	}

	@Test
	public void hexIsUpperCaseAndPadsOddLengths() {
		assertEquals("00FA0D", Hex.toString(new byte[] { 0, (byte) 0xfa, 0x0d }));
		assertArrayEquals(new byte[] { 0x01, (byte) 0xab }, Hex.fromString("1ab"));
		assertEquals(0x1f4, Hex.hexToDecimal("01F4"));
	}

	@Test
	public void desOverBase64StreamsRoundTrips() throws Exception {
		Cipher c = Cipher.getInstance("DES");
		javax.crypto.SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("87654321".getBytes()));
		String log = "<YESEFTTransactionLog batchNo=\"7\"/>";

		c.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		OutputStream out = new CipherOutputStream(new Base64.OutputStream(file, Base64.ENCODE), c);
		out.write(log.getBytes("UTF-8"));
		out.close();
		byte[] stored = file.toByteArray();
		assertTrue(new String(stored, "US-ASCII").matches("[A-Za-z0-9+/=\\r\\n]+"));

		c.init(Cipher.DECRYPT_MODE, key);
		InputStream in = new CipherInputStream(new Base64.InputStream(new ByteArrayInputStream(stored), Base64.DECODE), c);
		assertEquals(log, new String(in.readAllBytes(), "UTF-8"));
	}
}
