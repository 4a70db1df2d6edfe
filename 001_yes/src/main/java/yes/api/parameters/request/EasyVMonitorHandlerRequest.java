/*
 * Wraps one request string in a bean that is built empty and then filled through setRequestData.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * The request as XML text in requestData.
 */
public class EasyVMonitorHandlerRequest extends APIRequestParameter {

	/**
	 * Null until set; the string is stored without parsing or validation.
	 */
	private String requestData;

	public EasyVMonitorHandlerRequest() {
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
