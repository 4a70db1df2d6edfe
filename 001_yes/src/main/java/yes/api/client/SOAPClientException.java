package yes.api.client;

import yes.objects.YESException;

/**
 * Thrown by the SOAP clients when a call cannot be made or the server answers with a fault.
 */
public class SOAPClientException extends YESException {

	public SOAPClientException(String message) {
		super(message);
	}

	public SOAPClientException(String message, String reason, Exception exception) {
		super(message, reason, exception);
	}
}
