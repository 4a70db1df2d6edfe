package yes.api.parameters;

import yes.objects.YESSerializableObject;

/**
 * Base of every response bean of the payment server. status is 0 when the server handled the
 * request; any other value is the server's error code.
 */
public class APIResponseParameter implements YESSerializableObject {

	private int status;

	public APIResponseParameter() {
	}

	public APIResponseParameter(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
