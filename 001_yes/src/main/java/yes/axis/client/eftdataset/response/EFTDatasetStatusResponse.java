/*
 * Reply bean of getEFTDatasetStatus, built by Axis through its setters from the
 * {urn:EFTDataset}EFTDatasetStatusResponse element. It mirrors EFTDatasetStatusKeyResponse
 * property for property.
 */
package yes.axis.client.eftdataset.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class EFTDatasetStatusResponse {

	/**
	 * Raw status code as sent by the service. Because it is a primitive, it is 0 when absent.
	 */
	private int status;
	/**
	 * One flag for each fetch operation of EFTDatasetRemote, matched by name: acquirer, EMV
	 * configuration, issuer, merchant and terminal software. As primitives, they default to false.
	 */
	private boolean doAcquirerDatasetUpdate;
	private boolean doEMVConfigurationUpdate;
	private boolean doIssuerDatasetUpdate;
	private boolean doMerchantDatasetUpdate;
	private boolean doTerminalSoftwareUpdate;
	/**
	 * A java.util.Date, which Axis maps to and from xsd:dateTime; it is null when not sent.
	 */
	private java.util.Date serverDateTime;

	public EFTDatasetStatusResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDoAcquirerDatasetUpdate() {
		return doAcquirerDatasetUpdate;
	}

	public void setDoAcquirerDatasetUpdate(boolean doAcquirerDatasetUpdate) {
		this.doAcquirerDatasetUpdate = doAcquirerDatasetUpdate;
	}

	public boolean isDoEMVConfigurationUpdate() {
		return doEMVConfigurationUpdate;
	}

	public void setDoEMVConfigurationUpdate(boolean doEMVConfigurationUpdate) {
		this.doEMVConfigurationUpdate = doEMVConfigurationUpdate;
	}

	public boolean isDoIssuerDatasetUpdate() {
		return doIssuerDatasetUpdate;
	}

	public void setDoIssuerDatasetUpdate(boolean doIssuerDatasetUpdate) {
		this.doIssuerDatasetUpdate = doIssuerDatasetUpdate;
	}

	public boolean isDoMerchantDatasetUpdate() {
		return doMerchantDatasetUpdate;
	}

	public void setDoMerchantDatasetUpdate(boolean doMerchantDatasetUpdate) {
		this.doMerchantDatasetUpdate = doMerchantDatasetUpdate;
	}

	public boolean isDoTerminalSoftwareUpdate() {
		return doTerminalSoftwareUpdate;
	}

	public void setDoTerminalSoftwareUpdate(boolean doTerminalSoftwareUpdate) {
		this.doTerminalSoftwareUpdate = doTerminalSoftwareUpdate;
	}

	public java.util.Date getServerDateTime() {
		return serverDateTime;
	}

	public void setServerDateTime(java.util.Date serverDateTime) {
		this.serverDateTime = serverDateTime;
	}
}
