// Stand-in for the EMV kernel (not shipped with the project): the card payment system plug-in that the
// terminal loads by the class name in terminal.properties ("cardPaymentSystem.class").
package sts.businesslogic;

import java.util.Hashtable;

public interface STSBusinessLogic {
	void setParent(STSTerminal terminal);

	void open() throws STSBusinessLogicException;

	void close() throws STSBusinessLogicException;

	int getApproval(Hashtable iccData, Hashtable issuerData, Hashtable terminalData, int timeout) throws STSBusinessLogicException;

	int doReversal(Hashtable iccData, Hashtable issuerData, Hashtable terminalData, int timeout) throws STSBusinessLogicException;

	int doReferral(Hashtable iccData, Hashtable issuerData, Hashtable terminalData, int timeout) throws STSBusinessLogicException;

	void postTransaction(Hashtable iccData, Hashtable issuerData, Hashtable terminalData, int timeout) throws STSBusinessLogicException;

	byte[] getDummyAuthCode(Hashtable tags);

	int getApplTimeout();
}
