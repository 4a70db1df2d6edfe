/*
 * Holds update flags and a server timestamp as bean properties, one getter and setter each, with
 * no logic between them. A new instance reports every flag false and the timestamp null until
 * setters run, in any order. The status is kept by APIResponseParameter and only forwarded here.
 */
package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * Tells the terminal which of its datasets and its software are due for an update.
 */
public class EFTDatasetStatusResponse extends APIResponseParameter {

	private boolean doAcquirerDatasetUpdate;
	private boolean doEMVConfigurationUpdate;
	private boolean doIssuerDatasetUpdate;
	private boolean doMerchantDatasetUpdate;
	private boolean doTerminalSoftwareUpdate;
	/**
	 * Kept as the caller's own Date object rather than a copy of its value, so edits made later
	 * through that reference are seen by getServerDateTime.
	 */
	private java.util.Date serverDateTime;

	public EFTDatasetStatusResponse() {
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		// Reads the superclass value; no status is stored in this class.
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public boolean getDoAcquirerDatasetUpdate() {
		return doAcquirerDatasetUpdate;
	}

	public void setDoAcquirerDatasetUpdate(boolean doAcquirerDatasetUpdate) {
		this.doAcquirerDatasetUpdate = doAcquirerDatasetUpdate;
	}

	public boolean getDoEMVConfigurationUpdate() {
		return doEMVConfigurationUpdate;
	}

	public void setDoEMVConfigurationUpdate(boolean doEMVConfigurationUpdate) {
		this.doEMVConfigurationUpdate = doEMVConfigurationUpdate;
	}

	public boolean getDoIssuerDatasetUpdate() {
		return doIssuerDatasetUpdate;
	}

	public void setDoIssuerDatasetUpdate(boolean doIssuerDatasetUpdate) {
		this.doIssuerDatasetUpdate = doIssuerDatasetUpdate;
	}

	public boolean getDoMerchantDatasetUpdate() {
		return doMerchantDatasetUpdate;
	}

	public void setDoMerchantDatasetUpdate(boolean doMerchantDatasetUpdate) {
		this.doMerchantDatasetUpdate = doMerchantDatasetUpdate;
	}

	public boolean getDoTerminalSoftwareUpdate() {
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
