package yes.yeseft.server;

/**
 * Receipt formatter for GPC transactions; the receipt takes the EVT receipt layout of
 * SimpleReceiptFormatterForUK.
 */
public class GPCSimpleReceiptFormater extends SimpleReceiptFormatterForUK {

	public String formatReceiptGPC(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}
}
