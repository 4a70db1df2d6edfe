package MelviRo.emv.common;

/**
 * Field helpers for chip reader packets.
 */
public class ChipReaderUtils {

	/**
	 * Left-pads value with padChar to width characters: ("7", "0", 3) gives "007". A longer value
	 * is returned as it is.
	 */
	public static String prePad(String value, String padChar, int width) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < width; i++)
			sb.append(padChar);
		return sb.append(value).toString();
	}
}
