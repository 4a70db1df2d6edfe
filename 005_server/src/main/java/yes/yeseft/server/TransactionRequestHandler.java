package yes.yeseft.server;

/**
 * Runs one POS transaction request and gives its response.
 */
public interface TransactionRequestHandler {

	TransactionResponse handleTransactionRequest(TransactionRequest request);
}
