package yes.axis.client.epos.request;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class CaptureEPOSTransactionRequest {

	private String requestData;

	public CaptureEPOSTransactionRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
