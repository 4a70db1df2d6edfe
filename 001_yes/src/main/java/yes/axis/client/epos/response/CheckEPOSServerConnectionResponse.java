package yes.axis.client.epos.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class CheckEPOSServerConnectionResponse {

	private int status;
	private boolean connectionStatus;

	public CheckEPOSServerConnectionResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(boolean connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
}
