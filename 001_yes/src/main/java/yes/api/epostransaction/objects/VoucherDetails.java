package yes.api.epostransaction.objects;

/**
 * The lines to print on a VAT refund voucher.
 */
public class VoucherDetails {

	private java.util.List<String> _printLine = new java.util.ArrayList<String>();

	public String[] getPrintLine() {
		return _printLine.toArray(new String[_printLine.size()]);
	}
}
