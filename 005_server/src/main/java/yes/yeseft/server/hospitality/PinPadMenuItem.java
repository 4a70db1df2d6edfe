package yes.yeseft.server.hospitality;

/**
 * An entry of a menu shown on the PIN pad; the root menu has no label.
 */
public class PinPadMenuItem {

	private String label;

	public PinPadMenuItem() {
	}

	public PinPadMenuItem(String label) {
		this.label = label;
	}
}
