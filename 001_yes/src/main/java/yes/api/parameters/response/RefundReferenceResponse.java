package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * status 0 when the server handled the request; its answer as XML text in responseData.
 */
public class RefundReferenceResponse extends APIResponseParameter {

	private String responseData;

	public RefundReferenceResponse() {
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
