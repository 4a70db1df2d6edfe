/*
 * Bean identifying a terminal by merchant and terminal id, together with the software version it
 * reports, all held as plain strings.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * Names the terminal (merchant and terminal id) and the software version it runs.
 */
public class EFTKeyStatusRequest extends APIRequestParameter {

	/**
	 * Null by default; the three setters do not depend on one another and may be called in any
	 * order.
	 */
	private String merchantId;
	private String terminalId;
	private String softwareVersion;

	public EFTKeyStatusRequest() {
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

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
