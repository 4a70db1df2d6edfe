package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * Completes the pre-sale named by PGTR; any further data as XML text in requestData.
 */
public class PreSalesCompletionRequest extends APIRequestParameter {

	private String requestData;
	private String PGTR;

	public PreSalesCompletionRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public String getPGTR() {
		return PGTR;
	}

	public void setPGTR(String PGTR) {
		this.PGTR = PGTR;
	}
}
