package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * The answer to a capture: the payment gateway transaction reference (PGTR) and whether the terminal resets its totals.
 */
public class CaptureEPOSTransactionResponse extends APIResponseParameter {

	private String PGTR;
	private boolean resetTotals;
	private String responseData;

	public CaptureEPOSTransactionResponse() {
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

	public boolean getResetTotals() {
		return resetTotals;
	}

	public void setResetTotals(boolean resetTotals) {
		this.resetTotals = resetTotals;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
