/*
 * getKey derives a 20-byte key, getMasterKey makes a 3DES key from it, and that key wraps and
 * unwraps another key. CBC round trips, the PIN block that CryptUtils.main prints, and Hex
 * conversions are checked too.
 */
package yes.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** The key chain and ciphers that the transaction log manager rests on. */
public class KeyAndCipherTest {

	@Test
	public void derivedKeyUnwrapsAWrappedKeyWith3Des() {
		byte[] ikek = SecurityUtils.getKey("1234", "56789", "42");
		assertEquals(20, ikek.length);
		// Leading zeros out to 8, 16 and 16 digits don't change the key, while one changed digit
		// does.
		assertArrayEquals(ikek, SecurityUtils.getKey("00001234", "0000000000056789", "0000000000000042"));
		assertFalse(Arrays.equals(ikek, SecurityUtils.getKey("1235", "56789", "42")));

		byte[] master = SecurityUtils.getMasterKey(ikek);
		assertEquals(CryptUtils.KEY_LENGTH_3DES, master.length);
		// The first and last 8 bytes match, so the 24-byte key repeats its first part as its
		// third.
		assertArrayEquals(Hex.copy(master, 0, 8), Hex.copy(master, 16, 8));

		byte[] inner = Hex.fromString("0123456789ABCDEFFEDCBA9876543210");
		byte[] wrapped = CryptUtils.encrypt(inner, master, CryptUtils.ALGO_3DES);
		assertFalse(Arrays.equals(inner, Hex.copy(wrapped, 0, 16)));
		assertArrayEquals(inner, CryptUtils.decrypt(wrapped, master, CryptUtils.ALGO_3DES));
		// a key of the wrong length is refused with null
		assertNull(CryptUtils.decrypt(wrapped, Hex.copy(master, 0, 16), CryptUtils.ALGO_3DES));
	}

	@Test
	public void chainedModeDecryptsWhatItEncrypted() {
		byte[] key = Hex.fromString("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
		byte[] plain = "SAME BLOCK 1234 SAME BLOCK 1234 ".getBytes();
		byte[] wrapped = CryptUtils.encrypt(plain, key, CryptUtils.ALGO_3DES, CryptUtils.MODE_CBC, null);
		assertArrayEquals(plain, CryptUtils.decrypt(wrapped, key, CryptUtils.ALGO_3DES, CryptUtils.MODE_CBC, null));
	}

	@Test
	public void pinBlockCheckRecoversTheIso0PinBlock() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// main prints its result to standard output, which is captured here and restored in
		// finally even if main throws.
		System.setOut(new PrintStream(out));
		try {
			CryptUtils.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// PIN 1234 in ISO format 0: the decrypted block XOR the PAN field
		assertTrue(out.toString(), out.toString().contains("Result: 041234FFFFFFFFFF"));
	}

	@Test
	public void hexIsUpperCaseAndPadsOddLengths() {
		assertEquals("00FA0D", Hex.toString(new byte[] { 0, (byte) 0xfa, 0x0d }));
		// An odd-length string is read as if it had a leading 0: "1ab" gives 01 AB.
		assertArrayEquals(new byte[] { 0x01, (byte) 0xab }, Hex.fromString("1ab"));
		assertEquals(0x1f4, Hex.hexToDecimal("01F4"));
	}
}
