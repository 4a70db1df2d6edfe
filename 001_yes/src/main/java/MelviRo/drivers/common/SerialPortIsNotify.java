package MelviRo.drivers.common;

/**
 * Tells a polled port when the bytes read so far make a complete reply.
 */
public interface SerialPortIsNotify {
	public boolean isNotify(byte[] data, int count);
}
