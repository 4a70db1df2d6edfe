package yes.yeseft.server.hospitality;

/**
 * The choice of an entry of a PIN pad menu, given to PinPadMenuListener.menuSelected.
 */
public class PinPadMenuEvent {
}
