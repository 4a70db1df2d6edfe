/*
 * Checked exception for serial port setup and state errors; toString puts the class name before
 * the message when there is one.
 */
package MelviRo.drivers.common;

public class MelviRoSerialPortException extends Exception implements MelviRoSerialPortConstants {

	public MelviRoSerialPortException(String s) {
		super(s);
	}

	public MelviRoSerialPortException() {
	}

	public String toString() {
		String s = "MelviRoSerialPortException";

		String message = getMessage();

		if (message == null)
			return s;
		else
			return s + ": " + message;
	}
}
