/*
 * Top-level bean of a DCC/VAT answer, created by unmarshal from a reader. Castor fills the nested
 * MainFields, DCCResponse and VATResponse objects through their own descriptors, and any part
 * absent from the XML stays null.
 */
package yes.api.epostransaction.objects;

/**
 * The payment server's answer to a DCC and VAT refund eligibility request.
 */
public class DCCandVATEligibilityResponse {

	private MainFields _mainFields;
	private DCCResponse _DCCResponse;
	private VATResponse _VATResponse;
	private String _errorDetails;

	public MainFields getMainFields() {
		return _mainFields;
	}

	public DCCResponse getDCCResponse() {
		return _DCCResponse;
	}

	public VATResponse getVATResponse() {
		return _VATResponse;
	}

	public String getErrorDetails() {
		return _errorDetails;
	}

	public static DCCandVATEligibilityResponse unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (DCCandVATEligibilityResponse) org.exolab.castor.xml.Unmarshaller.unmarshal(DCCandVATEligibilityResponse.class, reader);
	}
}
