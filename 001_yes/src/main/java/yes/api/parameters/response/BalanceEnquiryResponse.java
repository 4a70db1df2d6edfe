/*
 * Holds authorisation fields, a balance and the raw response text as plain bean properties. Each
 * setter stores its argument without checks and each getter returns it unchanged, so nothing is
 * computed or cross-checked between fields. Setters may run in any order. Any field never set
 * reads as its Java default: 0 for the numbers, false for the flag, null for the strings. The
 * status itself sits in APIResponseParameter and is only forwarded by the pair below.
 */
package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * The server's decision on an authorisation; responseData holds the full answer as XML text.
 */
public class BalanceEnquiryResponse extends APIResponseParameter {

	/**
	 * Stays 0 until setAuthorisationDecision runs, so a freshly built object cannot tell an unset
	 * decision from a stored 0.
	 */
	private int authorisationDecision;
	private long authorisationId;
	private String authorisationCode;
	private String authorisationResponseCode;
	private String authorisationMessage;
	private String acquirerResponseCode;
	private String responseCode;
	private String issuerAuthenticationData;
	private String issuerScriptData;
	/**
	 * The getter for this flag is isICCTransaction. Under java.beans naming the property keeps the
	 * name ICCTransaction, because a name whose first two letters are capitals is not
	 * decapitalised.
	 */
	private boolean ICCTransaction;
	private String PGTR;
	/**
	 * Nothing here derives this from responseData. A caller must set both, and if only one is
	 * updated the two can disagree.
	 */
	private long balance;
	private String responseData;

	public BalanceEnquiryResponse() {
	}

	/** Declared here so that the Axis clients' copy of declared getters takes the status. */
	public int getStatus() {
		// Returns whatever the superclass holds; this class keeps no status value of its own.
		return super.getStatus();
	}

	public void setStatus(int status) {
		super.setStatus(status);
	}

	public int getAuthorisationDecision() {
		return authorisationDecision;
	}

	public void setAuthorisationDecision(int authorisationDecision) {
		this.authorisationDecision = authorisationDecision;
	}

	public long getAuthorisationId() {
		return authorisationId;
	}

	public void setAuthorisationId(long authorisationId) {
		this.authorisationId = authorisationId;
	}

	public String getAuthorisationCode() {
		return authorisationCode;
	}

	public void setAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public String getAuthorisationMessage() {
		return authorisationMessage;
	}

	public void setAuthorisationMessage(String authorisationMessage) {
		this.authorisationMessage = authorisationMessage;
	}

	public String getAcquirerResponseCode() {
		return acquirerResponseCode;
	}

	public void setAcquirerResponseCode(String acquirerResponseCode) {
		this.acquirerResponseCode = acquirerResponseCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(String issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public String getIssuerScriptData() {
		return issuerScriptData;
	}

	public void setIssuerScriptData(String issuerScriptData) {
		this.issuerScriptData = issuerScriptData;
	}

	public boolean isICCTransaction() {
		return ICCTransaction;
	}

	public void setICCTransaction(boolean ICCTransaction) {
		this.ICCTransaction = ICCTransaction;
	}

	public String getPGTR() {
		return PGTR;
	}

	public void setPGTR(String PGTR) {
		this.PGTR = PGTR;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
