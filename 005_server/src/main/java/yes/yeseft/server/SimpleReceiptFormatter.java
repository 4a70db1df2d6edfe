package yes.yeseft.server;

import java.util.ResourceBundle;

/**
 * Receipt formatter for the acquirers outside the UK (Moneris, Canada, Worldpay US). Their
 * receipts take the layout of SimpleReceiptFormatterForUK: sales and refunds that of the EVT
 * receipt, voids that of the void receipt.
 */
public class SimpleReceiptFormatter extends SimpleReceiptFormatterForUK {

	private ResourceBundle resourceBundle;

	public SimpleReceiptFormatter() {
	}

	public SimpleReceiptFormatter(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	public String formatMonerisVoidReceipt(ReceiptDetails receipt, int type) throws Exception {
		return formatVoidReceipt(receipt, type);
	}

	public String formatVoidReceiptUS(ReceiptDetails receipt, int type) throws Exception {
		return formatVoidReceipt(receipt, type);
	}

	public String formatCanadaVoidReceipt(ReceiptDetails receipt, int type) throws Exception {
		return formatVoidReceipt(receipt, type);
	}

	public String formatEMVWorldpayUSReceipt(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}

	public String formatEMVMonerisReceipt(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}

	public String formatMonerisCreditDebitReceipt(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}

	public String formatCanadaReceipt(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}

	public String formatEMVCanadaReceipt(ReceiptDetails receipt, int type) throws Exception {
		return EVTformatReceipt(receipt, type);
	}
}
