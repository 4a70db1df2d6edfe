package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.ReceiptDetails;
import yes.yeseft.server.YeseftContext;

/**
 * Formats and delivers the receipts of a transaction. receiptType: 0 customer, 1 merchant,
 * 2 duplicate.
 */
public interface ReceiptHandler {

	void handleReceipt(ReceiptDetails receipt, int receiptType) throws Exception;

	void handleVoidReceipt(ReceiptDetails receipt, int receiptType) throws Exception;

	void setYeseftContext(YeseftContext yeseftContext);
}
