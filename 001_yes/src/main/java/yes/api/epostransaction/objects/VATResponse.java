package yes.api.epostransaction.objects;

/**
 * The VAT refund part of a DCC/VAT answer.
 */
public class VATResponse {

	private int _vatEligibilitySerial;
	private VoucherDetails _voucherDetails;

	public int getVatEligibilitySerial() {
		return _vatEligibilitySerial;
	}

	public VoucherDetails getVoucherDetails() {
		return _voucherDetails;
	}
}
