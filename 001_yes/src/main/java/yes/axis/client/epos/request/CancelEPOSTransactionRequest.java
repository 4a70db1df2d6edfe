package yes.axis.client.epos.request;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class CancelEPOSTransactionRequest {

	private String requestData;

	public CancelEPOSTransactionRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
