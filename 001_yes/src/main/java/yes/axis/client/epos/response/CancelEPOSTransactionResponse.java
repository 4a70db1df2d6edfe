/*
 * Reply bean of cancelEPOSEMVTransaction, mapped as
 * {urn:EPOSEMVTransaction}CancelEPOSTransactionResponse. status is 0, and PGTR and responseData
 * are null, when the reply omits them.
 */
package yes.axis.client.epos.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class CancelEPOSTransactionResponse {

	private int status;
	/**
	 * JavaBeans naming keeps the property name PGTR as it is.
	 */
	private String PGTR;
	private String responseData;

	public CancelEPOSTransactionResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
