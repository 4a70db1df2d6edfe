/*
 * Collects the four strings of a terminal's monitoring message and writes them as XML with
 * Castor's static marshaller, which uses MonitorHandlerDescriptor. The class has setters only,
 * because the descriptor reads the fields directly.
 */
package yes.api.easyvmonitor.objects;

/**
 * A message of a terminal to the monitoring service.
 */
public class MonitorHandler {

	private String _terminalId;
	private String _merchantId;
	private String _message;
	private String _softwareVersion;

	public void setTerminalId(String terminalId) {
		_terminalId = terminalId;
	}

	public void setMerchantId(String merchantId) {
		_merchantId = merchantId;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public void setSoftwareVersion(String softwareVersion) {
		_softwareVersion = softwareVersion;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}
}
