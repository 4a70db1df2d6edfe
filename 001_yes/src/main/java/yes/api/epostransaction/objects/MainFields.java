package yes.api.epostransaction.objects;

/**
 * The eligibility codes and the card currency of a DCC/VAT answer.
 */
public class MainFields {

	private int _DCCEligibilityCode;
	private int _VATEligibilityCode;
	private int _lookupCurrencyCode;
	private String _lookupCurrencyName;

	public int getDCCEligibilityCode() {
		return _DCCEligibilityCode;
	}

	public int getVATEligibilityCode() {
		return _VATEligibilityCode;
	}

	public int getLookupCurrencyCode() {
		return _lookupCurrencyCode;
	}

	public String getLookupCurrencyName() {
		return _lookupCurrencyName;
	}
}
