package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.YeseftContext;

/**
 * What the terminal shows to the attendant and asks of him during a transaction.
 */
public interface JVTView {

	void setInstruction(String instruction);

	void setInformation(String information);

	void update();

	/** 0 = signature accepted, 1 = refused. */
	int getSignatureVerification();

	/** Gratuity in minor units, at most maxAmount. */
	int getGratuityAmount(int maxAmount);

	/** 0 = an authorisation code was entered. */
	int callBank();

	void setYeseftContext(YeseftContext yeseftContext);

	void setCancelAvailable(boolean cancelAvailable);

	void setPrintReceiptAvailable(boolean printReceiptAvailable);

	void setAcceptRejectAvailable(boolean acceptRejectAvailable);
}
