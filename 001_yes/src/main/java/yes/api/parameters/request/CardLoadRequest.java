/*
 * Carries one request string, set after the no-argument constructor runs.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * The request as XML text in requestData.
 */
public class CardLoadRequest extends APIRequestParameter {

	/**
	 * Stored exactly as passed, so null or empty text goes through unchanged.
	 */
	private String requestData;

	public CardLoadRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
