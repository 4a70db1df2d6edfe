package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * status 0 when the server took the request; PGTR names the transaction.
 */
public class CompletePreSalesResponse extends APIResponseParameter {

	private String PGTR;
	private String responseData;

	public CompletePreSalesResponse() {
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public String getPGTR() {
		return PGTR;
	}

	public void setPGTR(String PGTR) {
		this.PGTR = PGTR;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
