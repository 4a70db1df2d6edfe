/*
 * Read-only bean filled by Castor through DCCResponseDescriptor, which sets the underscore fields
 * directly. Numeric elements that are absent from the XML leave their fields at 0.
 */
package yes.api.epostransaction.objects;

/**
 * The dynamic currency conversion offer of a DCC/VAT answer.
 */
public class DCCResponse {

	private int _DCCAmount;
	private int _DCCExponent;
	private int _dccEligibilitySerial;
	private String _exchangeRate;
	private String _postDisclaimer;

	public int getDCCAmount() {
		return _DCCAmount;
	}

	public int getDCCExponent() {
		return _DCCExponent;
	}

	public int getDccEligibilitySerial() {
		return _dccEligibilitySerial;
	}

	public String getExchangeRate() {
		return _exchangeRate;
	}

	public String getPostDisclaimer() {
		return _postDisclaimer;
	}
}
