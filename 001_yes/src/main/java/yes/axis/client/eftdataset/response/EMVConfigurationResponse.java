package yes.axis.client.eftdataset.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class EMVConfigurationResponse {

	private int status;
	private String responseData;

	public EMVConfigurationResponse() {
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
