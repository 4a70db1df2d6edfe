package MelviRo.Ingenico.Driver;

import MelviRo.drivers.common.MelviRoSerialPortException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Serial link to the Ingenico PIN pad. A reply is what the pad sends after a write: its
 * acknowledge bytes (06, 05) and at most one link frame (STX, LEN, CTRL, data, LRC, ETX; bytes
 * after LEN may be DLE-stuffed). Replies are returned raw. The port never acknowledges by itself:
 * the callers write 06 or 05 for each frame. An "interactive" command waits getTimeOut() for the
 * frame that follows the pad's acknowledge, any other command 1 s.
 */
public class MelviRoSerialPort {

	private static final int FIRST_BYTE_WAIT = 5000;

	private MelviRoSerialConnection connection = null;
	private SerialPort serialPort = null;
	private InputStream portIn = null;
	private OutputStream portOut = null;
	private int TimeoutForCommand = 50000;
	private boolean eventgenerated = true;
	private volatile boolean reading = false;
	private volatile boolean cancel = false;

	public MelviRoSerialPort() {
	}

	public synchronized void setConnection(MelviRoSerialConnection value) {
		connection = value;
	}

	public synchronized void open() throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException {
		if (serialPort != null)
			throw new MelviRoSerialPortException("Serial port is already open");
		if (connection == null)
			throw new MelviRoSerialPortException("Serial port connection has not been set");
		try {
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(connection.getPortName());
			serialPort = (SerialPort) portId.open(connection.getOwnerName(), connection.getTimeout());
		} catch (NoSuchPortException e) {
			throw new MelviRoSerialPortException(e.toString());
		} catch (PortInUseException e) {
			throw new MelviRoSerialPortException(e.toString());
		}
		boolean configured = false;
		try {
			serialPort.setSerialPortParams(connection.getBaudRate(), connection.getDatabits(), connection.getStopbits(),
			        connection.getParity());
			serialPort.setFlowControlMode(connection.getFlowControlIn() | connection.getFlowControlOut());
			portIn = serialPort.getInputStream();
			portOut = serialPort.getOutputStream();
			configured = true;
		} finally {
			if (!configured) {
				serialPort.close();
				serialPort = null;
			}
		}
	}

	/**
	 * Writes the command and returns the reply; an empty array when nothing came.
	 */
	public synchronized byte[] physicalLayer(byte[] cmd, int ms, String cmdType)
	        throws UnsupportedCommOperationException, IOException {
		if (serialPort == null)
			throw new IOException("Serial port is closed");
		portOut.write(cmd);
		portOut.flush();
		int frameWait = "interactive".equalsIgnoreCase(cmdType) ? getTimeOut() : 1000;
		return readReply(FIRST_BYTE_WAIT + ms, frameWait);
	}

	public void physicalLayerWriteOnly(byte[] cmd, int ms) throws IOException {
		if (serialPort == null)
			throw new IOException("Serial port is closed");
		portOut.write(cmd);
		portOut.flush();
	}

	/**
	 * Reads a reply without writing: up to getTimeOut() for an "interactive" read, else up to
	 * timeout. With flush, bytes already waiting are dropped first.
	 */
	public synchronized byte[] physicalLayerAdvanced(int timeout, String cmdType, boolean onlyRead, boolean flush)
	        throws UnsupportedCommOperationException, IOException {
		if (serialPort == null)
			throw new IOException("Serial port is closed");
		if (flush)
			portIn.skip(portIn.available());
		int wait = "interactive".equalsIgnoreCase(cmdType) ? getTimeOut() : timeout;
		return readReply(wait, wait);
	}

	/**
	 * Acknowledge bytes, then one frame if it starts within frameWait of them.
	 */
	private byte[] readReply(int firstWait, int frameWait) throws IOException {
		java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
		cancel = false;
		reading = true;
		try {
			int b = readByte(firstWait);
			while (b == 0x06 || b == 0x05 || b == 0x15) {
				reply.write(b);
				b = readByte(frameWait);
			}
			if (b != 0x02)
				return reply.toByteArray();
			reply.write(b);
			int len = 0;
			for (int i = 0; i < 2; i++) {
				if ((b = readByte(1000)) < 0)
					return reply.toByteArray();
				reply.write(b);
				len = (len << 8) | b;
			}
			// LEN counts CTRL, data and LRC (each may follow a DLE); the ETX comes after them
			for (int i = 0; i <= len; i++) {
				if ((b = readByte(1000)) < 0)
					break;
				reply.write(b);
				if (b == 0x10 && i < len) {
					if ((b = readByte(1000)) < 0)
						break;
					reply.write(b);
				}
			}
			return reply.toByteArray();
		} finally {
			reading = false;
		}
	}

	private int readByte(int wait) throws IOException {
		long end = System.currentTimeMillis() + wait;
		while (portIn.available() == 0) {
			if (cancel || System.currentTimeMillis() > end)
				return -1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return portIn.read();
	}

	/**
	 * Ends a read in progress, which then returns what it has so far.
	 */
	public void cancelNotify() {
		if (reading)
			cancel = true;
	}

	public void setTimeOut(int TimeoutForCommand) {
		this.TimeoutForCommand = TimeoutForCommand;
	}

	public int getTimeOut() {
		return TimeoutForCommand;
	}

	public void setEventgenerated(boolean eventgenerated) {
		this.eventgenerated = eventgenerated;
	}

	public void disconnect() {
		if (serialPort != null)
			serialPort.close();
		serialPort = null;
	}
}
