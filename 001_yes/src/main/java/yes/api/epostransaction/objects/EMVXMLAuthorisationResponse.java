/*
 * Read-only bean for the XML form of an authorisation answer, filled by Castor through
 * EMVXMLAuthorisationResponseDescriptor. Its ten fields use the same names and types as the first
 * twelve fields of EMVAuthorisationResponse, without the authorisation message and the two
 * acquirer codes. Numbers and the ICC flag read as 0 or false when their element is absent.
 */
package yes.api.epostransaction.objects;

/**
 * The payment server's answer to an authorisation in its XML form.
 */
public class EMVXMLAuthorisationResponse {

	private int _authorisationDecision;
	private long _authorisationId;
	private long _approvedAmount;
	private String _authorisationCode;
	private String _authorisationResponseCode;
	private boolean _ICCTransaction;
	private String _issuerAuthenticationData;
	private String _issuerScriptData;
	private String _hostTransRefInfo;
	private String _responseRRN;

	public int getAuthorisationDecision() {
		return _authorisationDecision;
	}

	public long getAuthorisationId() {
		return _authorisationId;
	}

	public long getApprovedAmount() {
		return _approvedAmount;
	}

	public String getAuthorisationCode() {
		return _authorisationCode;
	}

	public String getAuthorisationResponseCode() {
		return _authorisationResponseCode;
	}

	public boolean getICCTransaction() {
		return _ICCTransaction;
	}

	public String getIssuerAuthenticationData() {
		return _issuerAuthenticationData;
	}

	public String getIssuerScriptData() {
		return _issuerScriptData;
	}

	public String getHostTransRefInfo() {
		return _hostTransRefInfo;
	}

	public String getResponseRRN() {
		return _responseRRN;
	}

	/**
	 * Castor reads the reader's XML into a new instance through this class's descriptor.
	 */
	public static EMVXMLAuthorisationResponse unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (EMVXMLAuthorisationResponse) org.exolab.castor.xml.Unmarshaller.unmarshal(EMVXMLAuthorisationResponse.class, reader);
	}
}
