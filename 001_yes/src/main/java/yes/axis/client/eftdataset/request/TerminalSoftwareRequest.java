/*
 * Request bean for getTerminalSoftware, mapped as {urn:EFTDataset}TerminalSoftwareRequest.
 */
package yes.axis.client.eftdataset.request;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class TerminalSoftwareRequest {

	private String merchantId;
	private String terminalId;
	/**
	 * Unlike the other request beans, this is an int, so an unset version is 0 rather than null.
	 */
	private int softwareVersion;

	public TerminalSoftwareRequest() {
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
