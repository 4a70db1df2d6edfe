/*
 * Implements the receipt handler contract with three methods whose bodies are empty: the receipt
 * callback, the void-receipt callback and the context setter. A private lookup turns a numeric
 * transaction result into a localized message from the context's resource bundle.
 */
package yes.yeseft.server.hospitality;

import java.util.ResourceBundle;

import jpos.YESEFT;

import yes.yeseft.server.ReceiptDetails;
import yes.yeseft.server.SimpleReceiptFormatter;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.ReceiptHandler;
import yes.yeseft.server.plugins.objects.Configuration;

public class HospitalityReceiptPrinter implements ReceiptHandler {

	private YeseftContext yeseftContext;
	private YESEFT yeseft;

	private Configuration config;
	private SimpleReceiptFormatter receiptFormatter;
	private ResourceBundle rb;
	
	public HospitalityReceiptPrinter() {
		System.out.println("HospitalityReceiptPrinter  ***********************");
	}
	
	@Override
	public void handleReceipt(ReceiptDetails receipt, int receiptType) {
	}
	@Override
	public void handleVoidReceipt(ReceiptDetails receipt, int receiptType) {
	}
	/**
	 * Maps result codes to bundle keys. Codes 1 to 5 each have their own key, 6, 8 and 20 share
	 * Approved_T, and 9 and 37 have their own keys. Any other value, such as 0 or 7, falls to
	 * declined_T. The local rb shadows the field, and ResourceBundle.getString throws
	 * MissingResourceException when a key is absent.
	 */
	private String  getTxnResultMessage(int txnResult)
	{
		String responseMessage = "";
		ResourceBundle rb = yeseftContext.getResourceBundle();
		switch(txnResult)
		{
		    case 1 :  responseMessage = rb.getString("approvedOnline_T"); break;  
			case 2 :  responseMessage = rb.getString("approvedOffline_T"); break; 
			case 3 :  responseMessage = rb.getString("approvedManual_T"); break; 
			case 4 :  responseMessage = rb.getString("declinedOnline_T"); break; 
			case 5 :  responseMessage = rb.getString("declinedOffline_T"); break; 
		
			case 6 :
			case 8 :
			case 20: responseMessage = rb.getString("Approved_T"); break;
			
			case 9 :  responseMessage = rb.getString("cancelled_T");   break; 
			case 37 : responseMessage = rb.getString("transactionNotAllowed_T"); break;
			default : responseMessage = rb.getString("declined_T");  
		}
		return responseMessage;
	}
	@Override
	public void setYeseftContext(YeseftContext yeseftContext) {
	}

}
