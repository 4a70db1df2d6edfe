package MelviRo.drivers.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * VeriFone XPI PIN pad driver. A request packet is STX, the command id (e.g. "S21"), its fields
 * separated by FS (0x1C), ETX and the LRC (XOR of every byte after STX up to and including ETX),
 * all ASCII. The pad acknowledges a packet with 06 and answers with STX, the command id, a
 * two-digit response code ("00" is success) and its fields after FS, ETX and LRC; the port
 * acknowledges a good answer. Commands that wait for the cardholder are sent "interactive".
 */
public class test {

	public static final byte FS = 0x1C;

	public MelviRoSerialConnection YESPayserialConnection;
	public MelviRoSerialPort MelviRoSerialPort;

	private String pinBlock = "";
	private String macBlock = "";
	private String pem = "";
	private int accountType = 0;

	/**
	 * Opens the XPI pad on the named serial port.
	 */
	public test(String portName, int baudRate) throws MelviRoSerialPortException, IOException,
	        UnsupportedCommOperationException {
		YESPayserialConnection = new MelviRoSerialConnection(portName, baudRate);
		MelviRoSerialPort = new MelviRoSerialPort();
		MelviRoSerialPort.setLogger(Logger.getLogger("MelviRo.XPI"));
		MelviRoSerialPort.setConnection(YESPayserialConnection);
		MelviRoSerialPort.open();
	}

	/**
	 * XOR of every byte; an empty array gives 0.
	 */
	public static byte calculateLRC(byte[] data) {
		byte lrc = 0;
		for (int i = 0; i < data.length; i++)
			lrc ^= data[i];
		return lrc;
	}

	/**
	 * STX id [FS field]... ETX LRC; a null field is sent empty.
	 */
	public static byte[] buildPacket(String id, String... fields) {
		StringBuilder sb = new StringBuilder(id);
		for (String field : fields)
			sb.append((char) FS).append(field == null ? "" : field);
		byte[] body = (sb.toString() + (char) 0x03).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		byte[] packet = new byte[body.length + 2];
		packet[0] = 0x02;
		System.arraycopy(body, 0, packet, 1, body.length);
		packet[packet.length - 1] = calculateLRC(body);
		return packet;
	}

	/**
	 * Response code and fields of the first answer packet in a reply (after the pad's ACK); {""}
	 * when the reply holds no packet or its LRC is wrong.
	 */
	public static String[] parseReply(byte[] reply) {
		int stx = -1, etx = -1;
		for (int i = 0; reply != null && i < reply.length; i++) {
			if (stx < 0 && reply[i] == 0x02)
				stx = i;
			else if (stx >= 0 && reply[i] == 0x03) {
				etx = i;
				break;
			}
		}
		if (etx < 0 || etx + 1 >= reply.length)
			return new String[] { "" };
		byte[] body = java.util.Arrays.copyOfRange(reply, stx + 1, etx + 1);
		if (calculateLRC(body) != reply[etx + 1])
			return new String[] { "" };
		String text = new String(body, 0, body.length - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : text.split(String.valueOf((char) FS), -1))
			parts.add(part);
		// the first part is the command id followed by the response code
		String first = parts.get(0);
		parts.set(0, first.length() >= 2 ? first.substring(first.length() - 2) : "");
		return parts.toArray(new String[0]);
	}

	/**
	 * Sends one command and returns the response code and fields.
	 */
	public String[] request(String commandType, String id, String... fields) throws UnsupportedCommOperationException,
	        IOException {
		return parseReply(MelviRoSerialPort.physicalLayer(buildPacket(id, fields), 2000, commandType));
	}

	private static String amount(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Shows the amount (and the surcharge when the flag is 1) for the cardholder to accept;
	 * "00" when accepted.
	 */
	public String confirmAmountWithFlag(String command, int language, double amount, int cashback, int gratuity,
	        int surchargeFlag, double surcharge) throws UnsupportedCommOperationException, IOException {
		return request("interactive", command, String.valueOf(language), amount(amount), String.valueOf(cashback),
		        String.valueOf(gratuity), String.valueOf(surchargeFlag), amount(surcharge))[0];
	}

	/**
	 * Asks for the PIN and account type; keeps the PIN block, account type, MAC and entry mode
	 * the pad returns.
	 */
	public String performRequestTransaction(String command, int language, Object transactionName, String amount,
	        String pan, String macData) throws UnsupportedCommOperationException, IOException {
		String[] r = request("interactive", command, String.valueOf(language), String.valueOf(transactionName), amount,
		        pan, macData);
		if (r[0].equals("00") && r.length >= 5) {
			pinBlock = r[1];
			accountType = Integer.parseInt(r[2]);
			macBlock = r[3];
			pem = r[4];
		}
		return r[0];
	}

	public String requestMAC(String command, String macData) throws UnsupportedCommOperationException, IOException {
		return mac(command, "0", macData);
	}

	/**
	 * MAC under the pad's second MAC key.
	 */
	public String requestMACForMoneris(String command, String macData) throws UnsupportedCommOperationException,
	        IOException {
		return mac(command, "1", macData);
	}

	private String mac(String command, String keySlot, String macData) throws UnsupportedCommOperationException,
	        IOException {
		String[] r = request("non-interactive", command, keySlot, macData);
		if (r[0].equals("00") && r.length >= 2)
			macBlock = r[1];
		return r[0];
	}

	/**
	 * Two lines and a key: "00" for OK, "01" for cancel.
	 */
	public String displayMsgWaitKey(String command, String line1, String line2)
	        throws UnsupportedCommOperationException, IOException {
		return request("interactive", command, line1, line2)[0];
	}

	/**
	 * Up to six lines; the answer is the key pressed: "00" OK, "01" cancel, "02" timeout, "11" to
	 * "13" the function keys beside lines 4 to 6.
	 */
	public String displayMenu(String command, String line1, String line2, String line3, String line4, String line5,
	        String line6) throws UnsupportedCommOperationException, IOException {
		return request("interactive", command, line1, line2, line3, line4, line5, line6)[0];
	}

	public String displayPinpadResponseMsg(String command, String line1, String line2, String line3, String line4)
	        throws UnsupportedCommOperationException, IOException {
		return request("non-interactive", command, line1, line2, line3, line4)[0];
	}

	public String displayBankResponseMsg(String command, String line1, String line2)
	        throws UnsupportedCommOperationException, IOException {
		return request("non-interactive", command, line1, line2)[0];
	}

	public String getPinBlock() {
		return pinBlock;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getMacBlock() {
		return macBlock;
	}

	public String getPEM() {
		return pem;
	}
}
