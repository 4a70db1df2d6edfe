package yes.util;

/**
 * Hexadecimal helpers: bytes to upper-case hex text and back, and byte array
 * copy/append.
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Returns the bytes as upper-case hex without separators ("" for null). */
	public static String toString(byte[] data) {
		if (data == null)
			return "";
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(DIGITS[(data[i] >> 4) & 0x0F]);
			sb.append(DIGITS[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** Parses hex text (either case); an odd length is left-padded with "0". */
	public static byte[] fromString(String hex) {
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/** Returns len bytes of src from off. */
	public static byte[] copy(byte[] src, int off, int len) {
		byte[] data = new byte[len];
		System.arraycopy(src, off, data, 0, len);
		return data;
	}

	/** Returns a followed by b. */
	public static byte[] append(byte[] a, byte[] b) {
		byte[] data = new byte[a.length + b.length];
		System.arraycopy(a, 0, data, 0, a.length);
		System.arraycopy(b, 0, data, a.length, b.length);
		return data;
	}

	/** Returns the value of a hex number. */
	public static int hexToDecimal(String hex) {
		return Integer.parseInt(hex, 16);
	}
}
