package yes.yeseft.server;

/**
 * Lays a receipt out as text. type: 0 customer, 1 merchant, 2 duplicate.
 */
public interface ReceiptFormatter {

	void setReceipt(ReceiptDetails receipt);

	String formatReceipt(int type);

	String formatReceipt(ReceiptDetails receipt, int type);
}
