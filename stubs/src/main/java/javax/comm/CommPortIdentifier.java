/*
 * Stand-in for the javax.comm serial-port API (no registry serves it). A port exists for each
 * system property "javax.comm.port.<NAME>=<tcp port>" or "=127.0.0.1:<tcp port>"; opening it
 * connects to that TCP address on this machine, where a device stand-in listens. As a serial
 * port, it has one owner at a time: opening it again before it is closed is refused.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	static final String PREFIX = "javax.comm.port.";

	private final String name;
	private final String address;
	/** Owners of the ports that are open, by port name. */
	private static final Map<String, String> owners = new HashMap<String, String>();

	private CommPortIdentifier(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		String address = portName == null ? null : System.getProperty(PREFIX + portName);
		if (address == null)
			throw new NoSuchPortException(portName);
		return new CommPortIdentifier(portName, address);
	}

	public static Enumeration getPortIdentifiers() {
		Vector ports = new Vector();
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith(PREFIX))
				ports.add(new CommPortIdentifier(key.substring(PREFIX.length()), System.getProperty(key)));
		return ports.elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	public String getCurrentOwner() {
		synchronized (owners) {
			return owners.get(name);
		}
	}

	static void release(String name) {
		synchronized (owners) {
			owners.remove(name);
		}
	}

	public CommPort open(String appName, int timeout) throws PortInUseException {
		String host = "127.0.0.1";
		String port = address.trim();
		if (port.indexOf(':') >= 0) {
			host = port.substring(0, port.indexOf(':'));
			port = port.substring(port.indexOf(':') + 1);
		}
		synchronized (owners) {
			if (owners.containsKey(name))
				throw new PortInUseException(name + " is in use by " + owners.get(name));
			try {
				SerialPort sp = new SerialPort(name, host, Integer.parseInt(port), timeout);
				owners.put(name, appName);
				return sp;
			} catch (Exception e) {
				throw new PortInUseException(name + ": " + e.getMessage());
			}
		}
	}
}
