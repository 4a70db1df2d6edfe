/*
 * Request bean for getEMVConfiguration, mapped as {urn:EFTDataset}EMVConfigurationRequest.
 * merchantId, terminalId and softwareVersion are plain Strings with no checks, so any value, null
 * included, is passed on as set.
 */
package yes.axis.client.eftdataset.request;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class EMVConfigurationRequest {

	private String merchantId;
	private String terminalId;
	private String softwareVersion;

	public EMVConfigurationRequest() {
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
