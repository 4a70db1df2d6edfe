/*
 * Bean for one request payload: build it with the empty constructor, then set requestData before
 * handing it on.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * The request as XML text in requestData.
 */
public class BeginECOMMTransactionRequest extends APIRequestParameter {

	/**
	 * Kept as plain text; a null or empty string is stored unchanged.
	 */
	private String requestData;

	public BeginECOMMTransactionRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
