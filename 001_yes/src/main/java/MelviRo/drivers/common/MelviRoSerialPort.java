/*
 * Drives one serial device through javax.comm. open reads a connection's port name, owner, timeout
 * and poll interval, opens the port and applies its line settings; when not polled, it also
 * registers this object as the event listener. physicalLayer and physicalLayerAdvanced write a
 * command and gather the reply into the shared serialData buffer, whose filled length is
 * serialDataBytesAvailable. In polled mode they read the stream themselves until a deadline;
 * otherwise Simple and flow wait on lock until serialEvent, cancelNotify or interruptPhysicalLayer
 * wakes them. Simple and cancelFunction scan the buffer as hex text for a framed packet and write
 * an ACK byte when its LRC checks, and setConnection must be called before open.
 */
package MelviRo.drivers.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

import yes.util.Hex;

/**
 * Implements SerialPortEventListener so the port can call serialEvent; lock is the monitor that
 * reader threads wait on and that serialEvent, cancelNotify and interruptPhysicalLayer notify.
 */
public class MelviRoSerialPort implements MelviRoSerialPortConstants, SerialPortEventListener {
	private static final String version = "MelviRo Serial Port 2.50 17/01/2008";

	/**
	 * Count of valid bytes at the front of serialData; it is reset to 0 after each reply is copied
	 * out, and set to the error constant's length on an I/O failure.
	 */
	private int serialDataBytesAvailable = 0;

	private OutputStream portOut = null;

	private InputStream portIn = null;

	/**
	 * Reply buffer of 2048 bytes; reads append at serialDataBytesAvailable, and polled reading
	 * stops once the buffer is full.
	 */
	private byte[] serialData = new byte[2048];

	public MelviRoSerialConnection connection = null;

	private SerialPort serialPort = null;

	/**
	 * Optional callback stored by open(caller); in polled mode its isNotify decides when a reply
	 * is complete.
	 */
	private SerialPortIsNotify scr = null;

	/**
	 * Set by open from the connection's poll interval: a negative value means event-driven, while
	 * zero or more means polled with that many milliseconds between reads.
	 */
	private boolean POLLED = false;
	private int POLLED_SLEEP_TIME = 0;

	/**
	 * Volatile because interruptPhysicalLayer sets it from another thread to end the poll loop at
	 * its next check.
	 */
	private volatile boolean breakPollLoop;

	/**
	 * Static, so one cancelNotify request is seen by every instance; the constructor and
	 * cancelFunction clear it.
	 */
	public static boolean cancel = false;

	private Object lock = new Object();

	public static String getVersion() {
		return version;
	}

	public MelviRoSerialPort() {
		cancel = false;
	}

	public synchronized void setConnection(MelviRoSerialConnection value) {
		connection = value;
	}

	/**
	 * Stores the caller that the poll loop uses to detect a complete reply, then opens as open()
	 * does; a null caller is refused before the port is touched.
	 */
	public synchronized void open(SerialPortIsNotify caller) throws MelviRoSerialPortException, IOException,
	        UnsupportedCommOperationException {

		this.scr = caller;

		if (this.scr == null)
			throw new MelviRoSerialPortException("Smart card reader does not exist");

		open();
	}

	/**
	 * Preconditions: the port must not already be open, and a connection must be set.
	 */
	public synchronized void open() throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException {
		// don't allow reopen of a port
		if (serialPort != null)
			throw new MelviRoSerialPortException("Serial port is already open");

		if (this.connection == null)
			throw new MelviRoSerialPortException("Serial port connection has not been set");

		// Example: a poll interval of -1 selects event mode, while 50 selects polling with 50 ms
		// sleeps.
		int pollValue = this.connection.getPollIntervalTime();

		if (pollValue < 0)
			POLLED = false;
		else {
			POLLED = true;
			POLLED_SLEEP_TIME = pollValue;
		}

		// Forces the per-port interCharTimeout system property to "0" and reads it back; the port
		// is opened only if the value stuck, otherwise close runs and open fails.
		String interCharTimeoutStr = "com.ibm.OS4690.javax.comm." + this.connection.getPortName()
		        + ".interCharTimeout";

		System.getProperties().put(interCharTimeoutStr, "0");

		String value = System.getProperty(interCharTimeoutStr);

		if (value != null && value.compareTo("0") == 0) {
			CommPortIdentifier portId = null;

			try {
				portId = CommPortIdentifier.getPortIdentifier(this.connection.getPortName());
			} catch (NoSuchPortException nspe) {
				nspe.printStackTrace();
				throw new MelviRoSerialPortException(nspe.toString());
			}

			try {
				serialPort = (SerialPort) portId.open(this.connection.getOwnerName(), this.connection.getTimeout());
			} catch (PortInUseException piue) {
				serialPort = null;
				throw new MelviRoSerialPortException(piue.toString());
			}

			try {
				// From here on, each failure closes the partly opened port before rethrowing, so a
				// later open is not refused as already open.
				updateSerialPortParameters(this.connection);
			} catch (MelviRoSerialPortException yspe) {
				close();
				throw yspe;
			}

			try {
				portOut = serialPort.getOutputStream();
				portIn = serialPort.getInputStream();
			} catch (IOException e) {
				close();
				throw new MelviRoSerialPortException("Error opening i/o streams: " + e.toString());
			}

			// Only event mode registers the listener; polled mode reads the stream directly in
			// physicalLayerAdvanced.
			if (POLLED == false) {
				try {
					serialPort.addEventListener(this);
				} catch (TooManyListenersException tmle) {
					close();
					throw new MelviRoSerialPortException("Too many listeners added: " + tmle.toString());
				}
			}

			serialPort.notifyOnDataAvailable(true);
		} else {
			close();
			throw new MelviRoSerialPortException("unable to set com.ibm.OS4690.javax.comm."
			        + "<portname>.interCharTimeout to 0ms");
		}
	}

	/**
	 * Closes the output stream, the input stream, then the port, nulling each one so a repeated
	 * close skips it; a failing stream close throws before the later parts are closed.
	 */
	public synchronized void close() throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException {
		if (portOut != null) {
			try {
				portOut.close();
			} catch (IOException ex) {
				System.err.println(ex);
				throw new MelviRoSerialPortException(ex.toString());
			}

			portOut = null;
		}

		if (portIn != null) {
			try {
				portIn.close();
			} catch (IOException ex) {
				System.err.println(ex);
				throw new MelviRoSerialPortException(ex.toString());
			}

			portIn = null;
		}

		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}
	}

	/**
	 * Writes the bytes straight to the port without touching the reply buffer or waiting for a
	 * reply.
	 */
	public synchronized void physicalLayerWriteOnly(byte[] data, int msDelay) throws IOException {

		if (serialPort == null)
			throw new IOException("Serial port is closed");

		portOut.write(data);

		return;
	}

	/**
	 * A fresh zeroed buffer is needed because Simple and cancelFunction convert the whole buffer
	 * to hex and find the data end by its trailing zero bytes.
	 */
	public synchronized byte[] physicalLayer(byte[] data, int msDelay, String commandType)
	        throws UnsupportedCommOperationException, IOException {
		// initialize our read buffer
		serialData = new byte[2048];
		// Always clears buffered bytes and never forces a read, so the command is written and its
		// reply awaited.
		return physicalLayerAdvanced(data, msDelay, commandType, false, true);
	}

	/**
	 * With forceRead, returns whatever is already buffered without writing; otherwise writes data,
	 * collects the reply according to the mode, copies it out and resets the count.
	 */
	public synchronized byte[] physicalLayerAdvanced(byte[] data, int msDelay, String commandType, boolean forceRead,
	        boolean clearBuffers) throws UnsupportedCommOperationException, IOException

	{
		byte[] rdData = null;

		try {
			// interactive commands get the longer waits in Simple()
			if (commandType.equalsIgnoreCase("interactive") || commandType.equalsIgnoreCase("monerisKeyChange")) {
				Interactive = true;
			} else
				Interactive = false;

			if (serialPort == null)
				throw new IOException("Serial port is closed");
			synchronized (lock) {

				// clearBuffers discards bytes left from an earlier exchange so they are not
				// returned with this reply.
				if (clearBuffers)
					serialDataBytesAvailable = 0;

				if (forceRead) {

					// In polled mode, a forced read takes what the stream holds right now and
					// bypasses serialData.
					if (POLLED) {

						serialDataBytesAvailable = portIn.available();
						byte[] res = new byte[serialDataBytesAvailable];
						portIn.read(res, 0, res.length);
						serialDataBytesAvailable = 0;

						return res;
					}

					if (serialDataBytesAvailable == 0) {
						return new byte[0];
					}

					byte[] res = new byte[serialDataBytesAvailable];

					for (int i = 0; i < serialDataBytesAvailable; i++)
						res[i] = serialData[i];
					serialDataBytesAvailable = 0;
					return res;
				}
				try {
					// On a write failure the port is closed, reopened after a 2 s pause, and an
					// IOException is still thrown to the caller.
					portOut.write(data);
				} catch (IOException e11) {
				    logger.error("IO Exception :::", e11);
					close();
					Thread.sleep(2000);
					open();
					throw new IOException("Error in write method in physicalLayerAdvanced :" + e11.getMessage());
				}
				// In event mode, interactive commands wait through flow for two responses and
				// others wait once in Simple; both fill serialData before the wait below.
				if (POLLED == true) {
					// polled replies are read by the loop below
					if (cancel)
						cancelFunction();
				} else if (commandType.equalsIgnoreCase("interactive") == true) {
					flow();
				} else {
					Simple();
				}

				if (POLLED == true) {
					// The deadline is counted from after the write; msDelay 5000 stops
					// polling 5 s later, plus at most one sleep.
					long timeoutValue = System.currentTimeMillis() + msDelay;

					Thread.currentThread();

					// Reset here so a stop request left from an earlier exchange does not cut this
					// one short.
					breakPollLoop = false;

					pollLoop: do {
						try {
							while (portIn.available() > 0) {
								// buffer full: stop polling altogether
								if (serialDataBytesAvailable >= serialData.length)
									break pollLoop;

								// Reads at most the free space left, so the count never exceeds
								// the buffer length.
								int readCount = portIn.read(serialData, serialDataBytesAvailable, serialData.length
								        - serialDataBytesAvailable);

								if (readCount > 0)
									serialDataBytesAvailable += readCount;

							}

							// Polling ends early once the callback recognises the bytes gathered
							// so far as a complete reply.
							if (serialDataBytesAvailable > 0 && scr != null
							        && scr.isNotify(serialData, serialDataBytesAvailable)) {
								break;
							}
						} catch (IOException ioe) {
							// A read error replaces the buffer contents with the error constant,
							// so the caller receives it as the reply rather than as an exception.
							serialDataBytesAvailable = SERIAL_PORT_COMMUNICATIONS_ERROR.length;
							System.arraycopy(SERIAL_PORT_COMMUNICATIONS_ERROR, 0, serialData, 0,
							        serialDataBytesAvailable);
							break;
						}

						try {
							Thread.sleep(POLLED_SLEEP_TIME);
						} catch (InterruptedException ie) {
						}

					} while (breakPollLoop == false && timeoutValue > System.currentTimeMillis());

				} else {
					// Event mode waits again only if Simple or flow gathered nothing; serialEvent,
					// cancelNotify or interruptPhysicalLayer can end this wait early.
					if (serialDataBytesAvailable == 0) 
					{
						try {
						lock.wait(msDelay);
						} catch (InterruptedException ie) {		}
					}
				}
				// An empty reply is returned as a zero-length array, not null.
				if (serialDataBytesAvailable == 0) 
					{ 
						return new byte[0]; }
				
				rdData = new byte[serialDataBytesAvailable];

				for (int i = 0; i < serialDataBytesAvailable; i++)
					rdData[i] = serialData[i];

				serialDataBytesAvailable = 0;
				try {
					// In hex text each byte is two characters, so only even indexes are byte
					// boundaries and odd matches of "06" are skipped. Example: bytes 10 60 06 give
					// "106006"; the match at index 1 is odd, the next one at index 4 is taken, and
					// the reply is cut to 06.
					String str = Hex.toString(rdData);
					int ackPos = str.indexOf("06");
					while (ackPos % 2 == 1)
						ackPos = str.indexOf("06", ackPos + 1);
					// drop anything received before the ACK
					if (!str.startsWith("06") && !str.startsWith("15") && ackPos != -1) {
						str = str.substring(ackPos);
						rdData = Hex.fromString(str);
					}
				} catch (Exception e) {
				}

			}

		} catch (Exception e) {
			// Any failure, including those from Simple, flow and the reopen path, is logged and
			// rethrown as an IOException carrying the original message.
			logger.error("command response 2 ::" + rdData);
			logger.error("Exception :::", e);			
		    throw new IOException("Error in physicalLayerAdvanced :" + e.getMessage());
		}
		return rdData;
	}

	/**
	 * Waits for the device to signal data, reads it into the buffer and
	 * acknowledges a complete packet whose LRC checks out.
	 */

	public void Simple() throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException {
		// Runs with lock held, because physicalLayerAdvanced calls it inside synchronized(lock);
		// lock.wait is therefore legal and releases the lock to serialEvent.
		String strData = "";
		try {

			// Cleared before waiting so that only a serialEvent during this wait counts as a
			// response.
			setEventgenerated(false);
			synchronized (lock) {
				// With PIN bypass on, the second wait of an interactive flow runs in 3 s slices,
				// up to 17 of them (about 51 s), and ends early on cancelPinEntryFlag or an event.
				if (pinByPass && Interactive && InsideFlow) {
					{
						int count = 0;
						do {

							InsideFlow = false;
							lock.wait(3000);
							count++;
						} while (count < 17 && (cancelPinEntryFlag == false) && (getEventgenerated() == false));
					}
				} else if (Interactive && InsideFlow) {
					// The second step of an interactive flow waits up to TimeoutForCommand ms,
					// 50000 by default; every other wait lasts 5 s.
					lock.wait(getTimeOut());
					InsideFlow = false;

				} else
					lock.wait(5000);
			}
			// After waking, pauses for delay ms, or 300 ms when delay is 0, before reading the
			// stream.
			if (getDelay() != 0) {
				try {
					Thread.sleep(getDelay());
				} catch (InterruptedException ie) {
				}
			} else
				Thread.sleep(300);
		} catch (InterruptedException ie) {
		}

		try {
			if (cancel) {
				cancelFunction();
				return;
			}

			// No event means the wait timed out, so nothing is read.
			if (getEventgenerated() == false) {
				System.out.println("Response written with");
				return;
			}

			String hexStr = "";
			// Remembers where this read starts so the search for 02 below can skip bytes already
			// in the buffer.
			int readStart = serialDataBytesAvailable;
			if (portIn.available() <= 0) {
				System.out.println("data is not available on port");
				try {
					Thread.sleep(500); // Wait briefly for the status response
				} catch (Exception ex) {
				}
			}
			while (portIn.available() > 0) {
				int readCount = portIn.read(serialData, serialDataBytesAvailable, serialData.length
				        - serialDataBytesAvailable);
				// Converts the whole buffer, so the unused space appears as trailing "00" pairs
				// after the data.
				hexStr = Hex.toString(serialData);
				try {
					Thread.sleep(30);
				} catch (InterruptedException ex) {
					// We should never really get here, so just log the
					// message
					ex.printStackTrace();
				}
				if (readCount > 0)
					serialDataBytesAvailable += readCount;
			}

			if (hexStr.length() == 0)
				return;
			// The first "00000" marks the start of the zero padding and is rounded up to an even
			// index; the loop then moves endingPoint past any later non-zero byte. Example:
			// "0231320300…" finds "00000" at index 8, so strData becomes "02313203".
			int prevEndingPoint = hexStr.indexOf("00000"); // start of the trailing zero bytes
			if (prevEndingPoint % 2 == 1)
				prevEndingPoint += 1;
			int endingPoint = prevEndingPoint;

			String tempStr;
			tempStr = hexStr.substring(prevEndingPoint);

			prevEndingPoint = endingPoint;
			for (int ij = 0; ij < tempStr.length(); ij += 2) {
				if (!tempStr.substring(ij, ij + 2).equalsIgnoreCase("00")) {
					endingPoint = prevEndingPoint + ij + 2;
				}
			}

			strData = hexStr.substring(0, endingPoint);
			// Searches for 02 from this read's start when one exists there, otherwise from the
			// beginning of the buffer.
			int stxFrom = strData.indexOf("02", readStart * 2) != -1 ? readStart * 2 : 0;
			if (strData != null && !strData.equals("") && strData.contains("03")) {

				// endingchar is the byte before the last one; 03 there means the final byte
				// follows the 03.
				String endingchar = Character.toString(strData.charAt(endingPoint - 4))
				        + Character.toString(strData.charAt(endingPoint - 3));
				if (endingchar != null && !endingchar.equals("") && endingchar.equals("03")) {
					strData = strData.substring(strData.indexOf("02", stxFrom) + 2);
					// The span runs from after the first 02 of this read through the LRC, and ACK is written
					// only when calculateLRC over it gives 00.
					byte packetLRC = test.calculateLRC(Hex.fromString(strData));
					String hexLRC = Hex.toString(new byte[]{packetLRC});
					if (hexLRC.equalsIgnoreCase("00")) { // LRC OK
						byte[] buff = Hex.fromString("06");
						portOut.write(buff);
					}
				} else if (endingchar != null && !endingchar.equals("03") && strData.endsWith("03")) {
					strData = strData.substring(strData.indexOf("02", stxFrom) + 2);
					byte packetLRC = test.calculateLRC(Hex.fromString(strData));
					String hexLRC = Hex.toString(new byte[]{packetLRC});
					if (hexLRC.equalsIgnoreCase("00")) { // LRC OK
						byte[] buff = Hex.fromString("06");
						portOut.write(buff);
					}
				}
			}

		} // end of reading try block

		catch (IOException e) {
			logger.error("command response 1::" + strData);
			logger.error("Exception :::", e);
		    // On a read error the buffer holds the error constant as the reply, and a thread
		    // waiting on lock is woken.
		    serialDataBytesAvailable = SERIAL_PORT_COMMUNICATIONS_ERROR.length;
			System.arraycopy(SERIAL_PORT_COMMUNICATIONS_ERROR, 0, serialData, 0, serialDataBytesAvailable);
			lock.notify();
		}
	}

	/* Waits for both responses of an interactive command */
	public synchronized void flow() throws MelviRoSerialPortException, IOException, UnsupportedCommOperationException

	{

		// Runs Simple once for the first response; if no event arrived, the second wait is
		// skipped.
		setEventgenerated(false);

		/* blocking function to wait for one step */

		Simple();

		if (getEventgenerated() == false)
			return;

		// InsideFlow makes the second Simple use the longer interactive wait, and Simple clears it
		// afterwards.
		InsideFlow = true;

		if (cancel) {
			cancelFunction();
		} else {
			Simple();
		}

	}

	/**
	 * Sets the static cancel flag and wakes one thread waiting on lock, which then runs
	 * cancelFunction instead of reading.
	 */
	public void cancelNotify() {
		try {
			cancel = true;
			synchronized (lock) {
				lock.notify();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends CAN to the device and acknowledges its reply when the LRC matches.
	public void cancelFunction() {
		// Writes the byte 18, then reads until the stream is empty, appending after any bytes
		// already buffered.
		try {

			/* Create CancelCommandBuff */
			String cancelCommandHexStr = "18";
			portOut.write(Hex.fromString(cancelCommandHexStr));
			String strData = "";
			String hexStr = "";
			int prevEndingPoint = 0;
			int endingPoint = 0;
			// The do-while performs the first read before available is ever checked.
			do{
				int readCount = portIn.read(serialData, serialDataBytesAvailable, serialData.length
				        - serialDataBytesAvailable);
				hexStr = Hex.toString(serialData);
				try {
					Thread.sleep(30);
				} catch (InterruptedException ex) {
					// We should never really get here, so just log the
					// message
					ex.printStackTrace();
				}
				if (readCount > 0)
					serialDataBytesAvailable += readCount;
			} while (portIn.available() > 0);

			// cut off the trailing zero bytes of the buffer
			prevEndingPoint = hexStr.indexOf("00000");
			if (prevEndingPoint % 2 == 1)
				prevEndingPoint += 1;
			endingPoint = prevEndingPoint;

			String tempStr;
			tempStr = hexStr.substring(prevEndingPoint);

			prevEndingPoint = endingPoint;
			
			for (int ij = 0; ij < tempStr.length(); ij += 2) {
				if (!tempStr.substring(ij, ij + 2)
						.equalsIgnoreCase("00")) {
					endingPoint = prevEndingPoint + ij + 2;
				}
			}

			strData = hexStr.substring(0, endingPoint);

			// Two layouts are handled: a packet ending in 03, whose LRC result is compared with
			// "03"; or a 03 followed by one byte, whose two hex characters are the expected LRC
			// value.
			if (strData.contains("03")) {
				if (strData.endsWith("03")) {
					String endingchar = Character.toString(strData
							.charAt(endingPoint - 4))
							+ Character.toString(strData
									.charAt(endingPoint - 3));
					// When the last byte is 03 but the byte before it is not, one more byte (two
					// hex characters) past the found end is kept.
					if (!endingchar.equalsIgnoreCase("03")) {
						strData = hexStr.substring(0, endingPoint + 2);
					}
				}

				// Steps through byte positions; the first branch applies whenever strData ends in
				// 03, and the second only at the index of the last 03 otherwise; each branch keeps
				// the span after the first 02.
				for (int ij = 0; ij < strData.length(); ij += 2) {

					if (strData.endsWith("03")) {
						String temp = "03";
						strData = strData.substring(strData
								.indexOf("02") + 2, strData
								.lastIndexOf("03"));
						byte packetLRC = test
								.calculateLRC(Hex.fromString(strData));
						String hexLRC = Hex.toString(new byte[] { packetLRC });
						if (hexLRC.equalsIgnoreCase(temp)) { // LRC OK
							byte[] buff = Hex.fromString("06");
							portOut.write(buff);
						}
					} else if (strData.lastIndexOf("03") == ij) {

						String temp = Character.toString(strData
								.charAt(strData.lastIndexOf("03") + 2))
								+ Character.toString(strData
										.charAt(strData.lastIndexOf("03") + 3));
						strData = strData.substring(strData
								.indexOf("02") + 2, strData.lastIndexOf("03") + 2);
						byte packetLRC = test
								.calculateLRC(Hex.fromString(strData));
						String hexLRC = Hex.toString(new byte[] { packetLRC });
						if (hexLRC.equalsIgnoreCase(temp)) { // LRC OK
							byte[] buff = Hex.fromString("06");
							portOut.write(buff);
						}
					}
				}

			}
			// Reached only when no exception is thrown; otherwise cancel stays set.
			cancel = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the port's event thread: marks that an event occurred and wakes a waiter on lock
	 * when the port is closed, data is available, or reading fails; the woken thread does the
	 * reading.
	 */
	public void serialEvent(SerialPortEvent evt) {

		synchronized (lock) {
			setEventgenerated(true);

			if (serialPort == null) {
				lock.notify();
				return;
			}

			if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
				try {
					// A data event with nothing to read leaves the waiter asleep, although
					// eventgenerated is already true.
					if (portIn.available() <= 0) {
						return;
					}
					lock.notify();
				} catch (IOException ioe) {
					serialDataBytesAvailable = SERIAL_PORT_COMMUNICATIONS_ERROR.length;
					System.arraycopy(SERIAL_PORT_COMMUNICATIONS_ERROR, 0, serialData, 0, serialDataBytesAvailable);
					lock.notify();
				}
			}

		}
	}

	/**
	 * If the line settings are rejected, the connection's baud, data, stop and parity values are
	 * reset to the port's previous ones; a rejected flow control mode is only reported.
	 */
	public synchronized void updateSerialPortParameters(MelviRoSerialConnection connection)
	        throws MelviRoSerialPortException {
		if (serialPort == null)
			throw new MelviRoSerialPortException("Serial port is closed");

		int oldBaudRate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity = serialPort.getParity();
		serialPort.getFlowControlMode();

		try {
			serialPort.setSerialPortParams(connection.getBaudRate(), connection.getDatabits(), connection.getStopbits(),
			        connection.getParity());
		} catch (UnsupportedCommOperationException ucoe) {
			connection.setBaudRate(oldBaudRate);
			connection.setDatabits(oldDatabits);
			connection.setStopbits(oldStopbits);
			connection.setParity(oldParity);
			throw new MelviRoSerialPortException("Unsupported parameter");
		}

		try {
			// The input and output flow control flags are combined with OR into the single mode
			// that javax.comm takes.
			serialPort.setFlowControlMode(connection.getFlowControlIn() | connection.getFlowControlOut());
		} catch (UnsupportedCommOperationException ex) {
			throw new MelviRoSerialPortException("Unsupported flow control");
		}
	}

	/**
	 * Ends the current wait early: in polled mode it sets the flag checked after each sleep, and
	 * in event mode it wakes one waiter on lock.
	 */
	public void interruptPhysicalLayer() {
		if (POLLED)
			breakPollLoop = true;
		else
			synchronized (lock) {
				lock.notify();
			}
	}

	/**
	 * Requires an open port.
	 */
	public synchronized void setDTR(boolean state) {
		serialPort.setDTR(state);
	}

	public synchronized boolean isDSR() {
		return serialPort.isDSR();
	}

	public synchronized boolean isDTR() {
		return serialPort.isDTR();
	}

	public synchronized void setRTS(boolean state) {
		serialPort.setRTS(state);
	}

	public synchronized boolean isRTS() {
		return serialPort.isRTS();
	}

	public void setEventgenerated(boolean eventgenerated) {
		this.eventgenerated = eventgenerated;
	}

	public boolean getEventgenerated() {
		return eventgenerated;
	}

	/**
	 * Milliseconds that the second interactive wait in Simple lasts.
	 */
	public void setTimeOut(int TimeoutForCommand) {
		this.TimeoutForCommand = TimeoutForCommand;
	}

	public int getTimeOut() {
		return TimeoutForCommand;
	}

	/**
	 * Milliseconds Simple sleeps after waking and before reading; 0 selects 300.
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	/**
	 * Interactive is set per command in physicalLayerAdvanced and InsideFlow marks the second step
	 * of flow; together they choose the wait length in Simple.
	 */
	private boolean Interactive = false;
	private boolean InsideFlow = false;
	private int TimeoutForCommand = 50000;
	/**
	 * Starts true; Simple and flow clear it before waiting, and serialEvent sets it.
	 */
	private boolean eventgenerated = true;

	public void setPinpadVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public int getPinpadVersionNumber() {
		return versionNumber;
	}

	private int versionNumber;
	/**
	 * Together with Interactive and InsideFlow, selects the sliced 3 s wait loop in Simple.
	 */
	public boolean pinByPass = false;
	private boolean cancelPinEntryFlag = false;
	private Logger logger;
	private int delay = 0;

	public void setPinByPassFlag(boolean pinByPassFlag) {
		this.pinByPass = pinByPassFlag;
	}

	/**
	 * Checked between the 3 s slices of the PIN bypass wait to end it early.
	 */
	public void setCancelPinEntryFlag(boolean cancelPinEntryFlag) {
		this.cancelPinEntryFlag = cancelPinEntryFlag;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The exchange and read error paths log through this logger, so it should be set before they
	 * run.
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;

	}
}
