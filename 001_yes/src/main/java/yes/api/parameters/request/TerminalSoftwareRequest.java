/*
 * Names a merchant, a terminal and the software version it runs. The object can be built empty and
 * filled through its setters, or built in one step with the three-argument constructor.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * Asks for the software files of a terminal that runs softwareVersion.
 */
public class TerminalSoftwareRequest extends APIRequestParameter {

	/**
	 * Both id strings are null when the empty constructor is used and no setter has run.
	 */
	private String merchantId;
	private String terminalId;
	/**
	 * Held as an int, so when unset it reads 0 rather than null and cannot be told apart from a
	 * real version 0.
	 */
	private int softwareVersion;

	public TerminalSoftwareRequest() {
	}

	/**
	 * Assigns all three fields in one call, storing the values exactly as passed, with no checks.
	 */
	public TerminalSoftwareRequest(String merchantId, String terminalId, int softwareVersion) {
		this.merchantId = merchantId;
		this.terminalId = terminalId;
		this.softwareVersion = softwareVersion;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public int getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(int softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
