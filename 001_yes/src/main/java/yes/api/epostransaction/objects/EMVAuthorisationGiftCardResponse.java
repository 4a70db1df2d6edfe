/*
 * Read-only bean that Castor fills through EMVAuthorisationGiftCardResponseDescriptor from an XML
 * answer. There are no flag fields, so an absent balance or decision reads as 0, and an absent ICC
 * flag reads as false, just as if they had been sent.
 */
package yes.api.epostransaction.objects;

/**
 * The payment server's answer to a gift card authorisation, activation, load or balance enquiry.
 */
public class EMVAuthorisationGiftCardResponse {

	private int _authorisationDecision;
	private long _authorisationId;
	private String _authorisationCode;
	private String _authorisationResponseCode;
	private boolean _ICCTransaction;
	private String _issuerAuthenticationData;
	private String _issuerScriptData;
	private long _balance;

	public int getAuthorisationDecision() {
		return _authorisationDecision;
	}

	public long getAuthorisationId() {
		return _authorisationId;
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

	public long getBalance() {
		return _balance;
	}

	/**
	 * Castor's static unmarshaller uses the class's descriptor to create the instance and set each
	 * field from its child element.
	 */
	public static EMVAuthorisationGiftCardResponse unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (EMVAuthorisationGiftCardResponse) org.exolab.castor.xml.Unmarshaller.unmarshal(EMVAuthorisationGiftCardResponse.class, reader);
	}
}
