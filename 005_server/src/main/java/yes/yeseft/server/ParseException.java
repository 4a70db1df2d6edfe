package yes.yeseft.server;

/**
 * A tag=value message that can not be read.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
