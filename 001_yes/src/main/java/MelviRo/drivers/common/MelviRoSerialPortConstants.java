package MelviRo.drivers.common;

/**
 * Values shared by the serial port and its exception.
 */
public interface MelviRoSerialPortConstants {

	/**
	 * Copied into the read buffer in place of a response when the port fails, so the caller sees
	 * it as the reply. NAK ETX cannot start a device packet.
	 */
	public static final byte[] SERIAL_PORT_COMMUNICATIONS_ERROR = { 0x15, 0x03 };
}
