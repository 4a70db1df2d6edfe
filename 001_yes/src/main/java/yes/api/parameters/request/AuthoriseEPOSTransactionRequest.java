/*
 * Carries one request string for a remote call as a bean, with a no-argument constructor and a
 * getter and setter.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * The request as XML text in requestData.
 */
public class AuthoriseEPOSTransactionRequest extends APIRequestParameter {

	/**
	 * Null until setRequestData runs; the setter keeps the string as passed, without parsing it or
	 * checking it.
	 */
	private String requestData;

	public AuthoriseEPOSTransactionRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
