package MelviRo.Ingenico.Driver;

/**
 * Serial settings of the Ingenico PIN pad link (event-driven, 8N1).
 */
public class MelviRoSerialConnection extends MelviRo.drivers.common.MelviRoSerialConnection {
	public MelviRoSerialConnection(String portName, int baudRate) {
		super(portName, baudRate);
	}
}
