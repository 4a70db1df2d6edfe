/*
 * Read-only bean for the EMV authorisation answer, filled by Castor through
 * EMVAuthorisationResponseDescriptor. Each underscore field is set from the child element of the
 * same name with its first letter in upper case. For example, "_hostTransRefInfo" is read from
 * HostTransRefInfo, and "_PEM" and "_ICCTransaction" from PEM and ICCTransaction unchanged. No
 * getter derives or converts anything.
 */
package yes.api.epostransaction.objects;

/**
 * The payment server's answer to an EMV authorisation (the XML in a response's responseData).
 */
public class EMVAuthorisationResponse {

	/**
	 * With no flag field, a missing decision element reads as 0, the same as a decision of 0.
	 */
	private int _authorisationDecision;
	private long _authorisationId;
	private long _approvedAmount;
	private String _authorisationCode;
	private String _authorisationResponseCode;
	private String _authorisationMessage;
	private String _acquirerResponseCode;
	private String _acquirerISOResponseCode;
	/**
	 * A missing element reads as false.
	 */
	private boolean _ICCTransaction;
	private String _issuerAuthenticationData;
	private String _issuerScriptData;
	private String _hostTransRefInfo;
	private String _responseRRN;
	private String _receiptMessage;
	private String _debitTraceNumber;
	/**
	 * The host date and time are kept as the strings received; nothing here parses them.
	 */
	private String _hostDate;
	private String _hostTime;
	private long _balance;
	/**
	 * A missing element reads as 0.
	 */
	private int _PEM;
	private String _checkDigits;
	private String _MAC;
	private String _TAK;
	private String _TPK;
	private String _TMK;
	private String _currentKeyIndex;
	/**
	 * A missing element reads as false.
	 */
	private boolean _keyChangeRequestFlag;
	private String _responseHeader;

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

	public String getAuthorisationMessage() {
		return _authorisationMessage;
	}

	public String getAcquirerResponseCode() {
		return _acquirerResponseCode;
	}

	public String getAcquirerISOResponseCode() {
		return _acquirerISOResponseCode;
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

	public String getReceiptMessage() {
		return _receiptMessage;
	}

	public String getDebitTraceNumber() {
		return _debitTraceNumber;
	}

	public String getHostDate() {
		return _hostDate;
	}

	public String getHostTime() {
		return _hostTime;
	}

	public long getBalance() {
		return _balance;
	}

	public int getPEM() {
		return _PEM;
	}

	public String getCheckDigits() {
		return _checkDigits;
	}

	public String getMAC() {
		return _MAC;
	}

	public String getTAK() {
		return _TAK;
	}

	public String getTPK() {
		return _TPK;
	}

	public String getTMK() {
		return _TMK;
	}

	public String getCurrentKeyIndex() {
		return _currentKeyIndex;
	}

	public boolean getKeyChangeRequestFlag() {
		return _keyChangeRequestFlag;
	}

	public String getResponseHeader() {
		return _responseHeader;
	}

	/**
	 * The static unmarshaller builds the object from the reader; malformed or unmappable XML
	 * surfaces as the declared Castor exceptions.
	 */
	public static EMVAuthorisationResponse unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (EMVAuthorisationResponse) org.exolab.castor.xml.Unmarshaller.unmarshal(EMVAuthorisationResponse.class, reader);
	}
}
