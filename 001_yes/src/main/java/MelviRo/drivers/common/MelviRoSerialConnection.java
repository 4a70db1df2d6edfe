/*
 * Holds the settings one serial port is opened with. The constructor fixes the port name and baud
 * rate, and the line defaults to 8 data bits, 1 stop bit, no parity and no flow control.
 * Afterwards only the baud rate, data bits, stop bits and parity can be changed.
 */
package MelviRo.drivers.common;

import javax.comm.SerialPort;

/**
 * Settings of one serial connection: port, owner, open timeout, line parameters and polling.
 * A negative poll interval makes the port event-driven.
 */
public class MelviRoSerialConnection {
	private String portName;
	private String ownerName = "MelviRo";
	private int timeout = 2000;
	private int baudRate = 9600;
	private int databits = SerialPort.DATABITS_8;
	private int stopbits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;
	private int flowControlIn = SerialPort.FLOWCONTROL_NONE;
	/**
	 * Flow control in and out has getters but no setters, so both stay at FLOWCONTROL_NONE for
	 * every connection.
	 */
	private int flowControlOut = SerialPort.FLOWCONTROL_NONE;
	/**
	 * No setter exists, so every connection reports -1 here and is event-driven as the class
	 * comment describes.
	 */
	private int pollIntervalTime = -1;

	public MelviRoSerialConnection(String portName, int baudRate) {
		this.portName = portName;
		this.baudRate = baudRate;
	}

	public String getPortName() {
		return portName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getPollIntervalTime() {
		return pollIntervalTime;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}
}
