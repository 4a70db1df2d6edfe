// Stand-in for the EMV kernel (not shipped with the project): smart card reader on a serial port
// (javax.comm). transportLayer sends one frame as given and returns the bytes the device answers.
package sts.drivers.cardholder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class STSSmartCardReader {
	private final String portName;

	public STSSmartCardReader(String portName) {
		this.portName = portName;
	}

	public byte[] transportLayer(byte[] frame, int timeout) {
		try {
			return exchange(frame, timeout);
		} catch (Exception e) {
			throw new IllegalStateException("Card reader on " + portName + ": " + e.getMessage(), e);
		}
	}

	private byte[] exchange(byte[] frame, int timeout) throws Exception {
		SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open("STSSmartCardReader", 2000);
		try {
			OutputStream out = port.getOutputStream();
			out.write(frame);
			out.flush();
			InputStream in = port.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			long end = System.currentTimeMillis() + Math.min(timeout, 10000);
			while (System.currentTimeMillis() < end) {
				if (in.available() > 0) {
					answer.write(in.read());
				} else if (answer.size() > 0) {
					Thread.sleep(100);
					if (in.available() == 0) {
						break;
					}
				} else {
					Thread.sleep(20);
				}
			}
			return answer.toByteArray();
		} finally {
			port.close();
		}
	}
}
