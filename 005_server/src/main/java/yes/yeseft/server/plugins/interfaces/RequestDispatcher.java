package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.YeseftContext;

/**
 * Takes transaction requests from the POS and hands them to the transaction handler.
 */
public interface RequestDispatcher {

	void setTransactionHandler(TransactionRequestHandler txnHandler);

	void startListeningForRequest();

	void stopListeningForRequest();

	void setYeseftContext(YeseftContext yeseftContext);

	void setFlag(boolean flag);
}
