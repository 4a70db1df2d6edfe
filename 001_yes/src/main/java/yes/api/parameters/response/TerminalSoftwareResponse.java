package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * The files of the terminal software, as the XML of a Fileset.
 */
public class TerminalSoftwareResponse extends APIResponseParameter {

	private String filesetInfo;

	public TerminalSoftwareResponse() {
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public String getFilesetInfo() {
		return filesetInfo;
	}

	public void setFilesetInfo(String filesetInfo) {
		this.filesetInfo = filesetInfo;
	}
}
