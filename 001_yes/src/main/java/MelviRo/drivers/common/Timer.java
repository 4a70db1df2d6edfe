package MelviRo.drivers.common;

import java.awt.event.ActionListener;

/**
 * Polling timer of a connection; fires its listener on the Swing event thread.
 */
public class Timer extends javax.swing.Timer {
	public Timer(int delay, ActionListener listener) {
		super(delay, listener);
	}
}
