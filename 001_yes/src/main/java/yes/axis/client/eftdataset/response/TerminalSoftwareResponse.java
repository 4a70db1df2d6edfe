package yes.axis.client.eftdataset.response;

/**
 * Bean of the Axis client; same properties as its yes.api.parameters twin.
 */
public class TerminalSoftwareResponse {

	private int status;
	private String filesetInfo;

	public TerminalSoftwareResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilesetInfo() {
		return filesetInfo;
	}

	public void setFilesetInfo(String filesetInfo) {
		this.filesetInfo = filesetInfo;
	}
}
