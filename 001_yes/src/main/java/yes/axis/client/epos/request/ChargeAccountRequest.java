package yes.axis.client.epos.request;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class ChargeAccountRequest {

	private String requestData;

	public ChargeAccountRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
