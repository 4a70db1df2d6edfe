package yes.axis.client.epos.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class ChargeEPOSAccountResponse {

	private int status;
	private String responseData;

	public ChargeEPOSAccountResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
