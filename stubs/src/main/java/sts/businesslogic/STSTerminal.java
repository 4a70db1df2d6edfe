// Stand-in for the EMV kernel (not shipped with the project): the terminal that hosts the card payment system.
// Its three tables hold the tags (STSBerTlv) and flags of the transaction in progress.
package sts.businesslogic;

import java.util.Hashtable;
import java.util.Properties;

import sts.logging.STSAuditLogging;
import sts.logging.STSLogging;

public class STSTerminal {
	public Hashtable terminalData = new Hashtable();
	public Hashtable iccData = new Hashtable();
	public Hashtable issuerData = new Hashtable();
	public STSLogging logging = new STSAuditLogging();
	public STSBusinessLogic cardPaymentSystem;

	/** The host's part: loads the card payment system named by "cardPaymentSystem.class" and opens it. */
	public void open(Properties properties) throws STSBusinessLogicException {
		String name = properties.getProperty("cardPaymentSystem.class");
		if (name == null) {
			throw new STSBusinessLogicException("cardPaymentSystem.class is not set");
		}
		try {
			cardPaymentSystem = (STSBusinessLogic) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new STSBusinessLogicException("Cannot load card payment system " + name + ": " + e);
		}
		cardPaymentSystem.setParent(this);
		cardPaymentSystem.open();
	}

	public void close() throws STSBusinessLogicException {
		if (cardPaymentSystem != null) {
			cardPaymentSystem.close();
		}
	}
}
