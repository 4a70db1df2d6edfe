package MelviRo.Ingenico;

import yes.util.Hex;

import java.io.ByteArrayOutputStream;

/**
 * Link-layer helpers of the Ingenico PIN pad. A frame is STX, then LEN (2 bytes, big-endian,
 * counting CTRL, data and LRC), CTRL (FA or FB), the APDU, the LRC (XOR of CTRL and the APDU),
 * then ETX. After LEN every STX, ETX or DLE byte is sent after a DLE. The link set-up frame
 * 02 00 02 FE FE 03 follows the same rule.
 */
public class Ingenico350Util {

	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final byte DLE = 0x10;

	/**
	 * Control byte of the next host frame: FA when true, FB when false. It alternates with each
	 * frame and a link set-up starts it again at FA.
	 */
	public static boolean controlCharacter1 = true;

	/**
	 * Wraps an APDU into a link frame and returns it as hex.
	 */
	public static synchronized String createAPDUCommand(byte[] apdu) {
		byte ctrl = controlCharacter1 ? (byte) 0xFA : (byte) 0xFB;
		controlCharacter1 = !controlCharacter1;
		return Hex.toString(frame(ctrl, apdu));
	}

	/**
	 * Builds the stuffed frame for a control byte and data.
	 */
	public static byte[] frame(byte ctrl, byte[] data) {
		byte lrc = ctrl;
		for (int i = 0; i < data.length; i++)
			lrc ^= data[i];
		byte[] body = addRequestComponents(new byte[] { ctrl }, data, new byte[] { lrc });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		out.write((data.length + 2) >> 8);
		out.write(data.length + 2);
		for (int i = 0; i < body.length; i++) {
			if (body[i] == STX || body[i] == ETX || body[i] == DLE)
				out.write(DLE);
			out.write(body[i]);
		}
		out.write(ETX);
		return out.toByteArray();
	}

	/**
	 * Hex text of a reply with the DLE before each stuffed byte taken out; STX, LEN, CTRL, LRC,
	 * ETX and the ACK bytes between frames are kept. A null reply gives "".
	 */
	public static String removeDLECharacters(byte[] reply) {
		if (reply == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean inFrame = false;
		for (int i = 0; i < reply.length; i++) {
			if (!inFrame && reply[i] == STX && i + 2 < reply.length) {
				out.write(reply, i, 3);
				i += 2;
				inFrame = true;
				continue;
			}
			if (inFrame && reply[i] == DLE && i + 1 < reply.length)
				i++;
			else if (inFrame && reply[i] == ETX)
				inFrame = false;
			out.write(reply[i]);
		}
		return Hex.toString(out.toByteArray());
	}

	/**
	 * Joins the parts in order; null parts are skipped.
	 */
	public static byte[] addRequestComponents(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			if (part != null)
				out.write(part, 0, part.length);
		return out.toByteArray();
	}

	/**
	 * Two-byte length in the given order: a single byte b becomes {0,b}; of a longer array the
	 * first two bytes are kept.
	 */
	public static byte[] calculateLength1(byte[] temp) {
		if (temp.length == 1)
			return new byte[] { 0, temp[0] };
		return new byte[] { temp[0], temp[1] };
	}

	/**
	 * Left-pads with zero bytes to n bytes; a longer value keeps its last n bytes.
	 */
	public static byte[] prepandZeros(byte[] value, int n) {
		byte[] out = new byte[n];
		for (int i = 1; i <= n && i <= value.length; i++)
			out[n - i] = value[value.length - i];
		return out;
	}

	/**
	 * Right-pads with zero bytes to n bytes; a longer value keeps its first n bytes.
	 */
	public static byte[] appendZeros(byte[] value, int n) {
		byte[] out = new byte[n];
		System.arraycopy(value, 0, out, 0, Math.min(n, value.length));
		return out;
	}

	/**
	 * Eight binary digits for each hex byte: "F8" gives "11111000".
	 */
	public static String HexToBin(String hex) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = Hex.fromString(hex);
		for (int i = 0; i < bytes.length; i++) {
			String bin = Integer.toBinaryString(bytes[i] & 0xFF);
			sb.append("00000000".substring(bin.length())).append(bin);
		}
		return sb.toString();
	}

	/**
	 * Text of the ASCII codes in a hex string: "3132" gives "12".
	 */
	public static String convertHexToString(String hex) {
		return new String(Hex.fromString(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * A space after every pair of hex characters: "0102FF" gives "01 02 FF ".
	 */
	public static String AddedSpace(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < str.length(); i += 2)
			sb.append(str, i, i + 2).append(' ');
		return sb.toString();
	}

	/**
	 * The byte that acknowledges a parsed reply: 06 for an FA frame, 05 for an FB frame, the
	 * earlier marker deciding; nothing when the reply holds neither.
	 */
	public static byte[] getAcknowledge(String parsedReply) {
		int fa = parsedReply == null ? -1 : parsedReply.indexOf("FA");
		int fb = parsedReply == null ? -1 : parsedReply.indexOf("FB");
		if (fa > 0 && (fb <= 0 || fa < fb))
			return new byte[] { 0x06 };
		if (fb > 0)
			return new byte[] { 0x05 };
		return new byte[0];
	}
}
