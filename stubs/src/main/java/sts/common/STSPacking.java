// Stand-in for the EMV kernel (not shipped with the project): unpacking of packed (BCD/hex nibble) bytes to text.
package sts.common;

public class STSPacking {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String fromPackedByte(byte[] data, int offset, int length) {
		return unpack(data, offset, length, "");
	}

	public static String fromPackedByteSpaced(byte[] data, int offset, int length) {
		return unpack(data, offset, length, " ").trim();
	}

	private static String unpack(byte[] data, int offset, int length, String gap) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]).append(gap);
		}
		return sb.toString();
	}
}
