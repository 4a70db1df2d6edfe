package yes.yeseft.server.plugins.impl;

import jpos.JposException;
import jpos.YESEFT;

/**
 * Base of the pin pad user interface adapters: a pin pad model overrides what it can do; what it
 * does not override does nothing (no printer, no text input).
 */
public abstract class AdapterPinPadImpl {

	protected YESEFT yeseft;

	public AdapterPinPadImpl(YESEFT yeseft) {
		this.yeseft = yeseft;
	}

	public void sendStringToPrinter(String printString) throws JposException {
	}

	public String getInputFromTerminal(String min, String max) throws JposException {
		return "";
	}
}
