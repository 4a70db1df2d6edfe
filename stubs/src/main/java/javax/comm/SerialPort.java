/*
 * Stand-in for the javax.comm serial-port API: a serial port carried over a TCP connection to
 * 127.0.0.1. A reader thread fills a buffer that getInputStream() reads (available() counts it);
 * a listener registered with notifyOnDataAvailable(true) gets DATA_AVAILABLE from another thread.
 * Line settings are kept but have no effect on the connection.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int FLOWCONTROL_NONE = 0;

	private final Socket socket;
	private final byte[] buf = new byte[65536];
	private int head, count;
	private boolean closed, notify;
	private long received, dispatched;
	private SerialPortEventListener listener;
	private int baud = 9600, dataBits = DATABITS_8, stopBits = STOPBITS_1, parity = PARITY_NONE, flow;
	private boolean dtr, rts;

	private final InputStream in = new InputStream() {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (buf) {
				while (count == 0 && !closed)
					try {
						buf.wait();
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
				if (count == 0)
					return -1;
				int n = Math.min(len, count);
				for (int i = 0; i < n; i++)
					b[off + i] = buf[(head + i) % buf.length];
				head = (head + n) % buf.length;
				count -= n;
				return n;
			}
		}

		public int available() {
			synchronized (buf) {
				return count;
			}
		}
	};

	SerialPort(String name, String host, int port, int timeout) throws IOException {
		this.name = name;
		socket = new Socket();
		// In javax.comm the open timeout is how long to wait for another owner to give the port
		// up; here it only bounds the TCP connect, and never below one second.
		socket.connect(new InetSocketAddress(host, port), Math.max(timeout, 1000));
		socket.setTcpNoDelay(true);
		Thread reader = new Thread(this::readLoop, "comm-" + name);
		reader.setDaemon(true);
		reader.start();
		Thread events = new Thread(this::eventLoop, "comm-events-" + name);
		events.setDaemon(true);
		events.start();
	}

	private void readLoop() {
		byte[] chunk = new byte[4096];
		try {
			InputStream sin = socket.getInputStream();
			int n;
			while ((n = sin.read(chunk)) > 0) {
				synchronized (buf) {
					for (int i = 0; i < n && count < buf.length; i++, count++)
						buf[(head + count) % buf.length] = chunk[i];
					received++;
					buf.notifyAll();
				}
			}
		} catch (IOException e) {
		}
		synchronized (buf) {
			closed = true;
			buf.notifyAll();
		}
	}

	private void eventLoop() {
		while (true) {
			synchronized (buf) {
				while (!closed && (dispatched == received || !notify || listener == null))
					try {
						buf.wait();
					} catch (InterruptedException e) {
						return;
					}
				if (closed)
					return;
				dispatched = received;
			}
			listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() {
		CommPortIdentifier.release(name);
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (buf) {
			closed = true;
			buf.notifyAll();
		}
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		synchronized (buf) {
			listener = l;
			buf.notifyAll();
		}
	}

	public void notifyOnDataAvailable(boolean enable) {
		synchronized (buf) {
			notify = enable;
			buf.notifyAll();
		}
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
	        throws UnsupportedCommOperationException {
		if (baudrate <= 0)
			throw new UnsupportedCommOperationException("baud rate " + baudrate);
		this.baud = baudrate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() {
		return baud;
	}

	public int getDataBits() {
		return dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public int getParity() {
		return parity;
	}

	public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
		flow = mode;
	}

	public int getFlowControlMode() {
		return flow;
	}

	public void setDTR(boolean state) {
		dtr = state;
	}

	public boolean isDTR() {
		return dtr;
	}

	public void setRTS(boolean state) {
		rts = state;
	}

	public boolean isRTS() {
		return rts;
	}

	/**
	 * Gives true while the connection is open, not the state of a DSR line as a real serial port
	 * reports it.
	 */
	public boolean isDSR() {
		return !closed;
	}
}
