package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Builds the pieces of one terminal instance: its configuration, the dispatcher that takes the
 * POS requests, the view, the receipt number generator and the receipt handler.
 */
public interface JVTClassFactory {

	Configuration getConfiguration();

	RequestDispatcher getRequestDispatcher();

	JVTView getView();

	ReceiptNumberGenerator getReceiptNumberGenerator();

	ReceiptHandler getReceiptHandler();
}
