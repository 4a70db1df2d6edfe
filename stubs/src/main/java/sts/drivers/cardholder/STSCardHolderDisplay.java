// Stand-in for the EMV kernel (not shipped with the project): cardholder display; the text goes to the terminal log.
package sts.drivers.cardholder;

import sts.logging.STSLogging;

public class STSCardHolderDisplay {
	private final STSLogging logging;

	public STSCardHolderDisplay(STSLogging logging) {
		this.logging = logging;
	}

	public void displayText(int row, int column, String text, boolean clear) {
		logging.log(this, 0, 1, "Display[" + row + "," + column + "]: " + text);
	}
}
