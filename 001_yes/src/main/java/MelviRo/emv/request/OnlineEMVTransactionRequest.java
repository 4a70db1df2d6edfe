package MelviRo.emv.request;

/**
 * Host result passed to the chip reader with C34 to complete an online EMV transaction. Each field is sent as text in the
 * order declared here.
 */
public class OnlineEMVTransactionRequest {
	private String _AuthorisationResponseCode, _IssuerAuthenticationData, _HostDecision, _DisplayResultStatus;

	public String getAuthorisationResponseCode() {
		return _AuthorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String value) {
		_AuthorisationResponseCode = value;
	}

	public String getIssuerAuthenticationData() {
		return _IssuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(String value) {
		_IssuerAuthenticationData = value;
	}

	public String getHostDecision() {
		return _HostDecision;
	}

	public void setHostDecision(String value) {
		_HostDecision = value;
	}

	public String getDisplayResultStatus() {
		return _DisplayResultStatus;
	}

	public void setDisplayResultStatus(String value) {
		_DisplayResultStatus = value;
	}
}
