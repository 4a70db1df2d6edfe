package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Hands out the next receipt number.
 */
public interface ReceiptNumberGenerator {

	long getNextReceiptNumber();

	void setConfiguration(Configuration config);
}
