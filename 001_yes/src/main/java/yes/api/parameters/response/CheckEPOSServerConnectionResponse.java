package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * Whether the payment server can be reached.
 */
public class CheckEPOSServerConnectionResponse extends APIResponseParameter {

	private boolean connectionStatus;

	public CheckEPOSServerConnectionResponse() {
	}

	public CheckEPOSServerConnectionResponse(boolean connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public boolean getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(boolean connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
}
