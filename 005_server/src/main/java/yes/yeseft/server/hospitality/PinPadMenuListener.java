package yes.yeseft.server.hospitality;

/**
 * Told when an entry of a PIN pad menu is chosen.
 */
public interface PinPadMenuListener {

	public void menuSelected(PinPadMenuEvent event);
}
