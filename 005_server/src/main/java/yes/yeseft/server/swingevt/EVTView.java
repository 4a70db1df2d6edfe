/*
 * Implements JVTView by sending instruction and information text to a SocketView and passing the
 * interactive prompts (signature check, gratuity, call bank) to a HospitalityView. The three
 * availability setters do nothing. setYeseftContext hands the same context to both views and keeps
 * its resource bundle.
 */
package yes.yeseft.server.swingevt;

import java.util.ResourceBundle;

import yes.yeseft.server.MessageResource;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.hospitality.HospitalityView;
import yes.yeseft.server.plugins.impl.SocketView;
import yes.yeseft.server.plugins.interfaces.JVTView;

public class EVTView implements JVTView {

	ResourceBundle messages = null;
	SocketView socketView = new SocketView();
	HospitalityView hospitalityView = new HospitalityView();

	public void setAcceptRejectAvailable(boolean acceptRejectAvailable) {
		
		
	}

	public void setCancelAvailable(boolean cancelAvailable) {
		
		
	}

	public void setInformation(String information) {
		socketView.setInformation(information);
		
	}

	public void setInstruction(String instruction) {
		socketView.setInstruction(instruction);
		
	}

	public void setPrintReceiptAvailable(boolean printReceiptAvailable) {
		
		
	}

	public void update() {
		socketView.update();
		
	}

	/**
	 * Pushes the prompt with empty information text to the socket view and refreshes it before
	 * blocking on the hospitality view's answer, which is returned unchanged.
	 */
	public int getSignatureVerification() {
		socketView.setInstruction(MessageResource.getMessage("signatureOk", "Is Signature Ok?"));
		socketView.setInformation("");
		socketView.update();
		return hospitalityView.getSignatureVerification();
	}

	public int getGratuityAmount(int maxAmount) {
		return hospitalityView.getGratuityAmount(maxAmount);
	}

	/**
	 * Same sequence as the signature check: the socket view shows the call-bank prompt first, then
	 * the hospitality view's result is returned as is.
	 */
	public int callBank() {
	    socketView.setInstruction(MessageResource.getMessage("callBank", "CALL BANK"));
		socketView.setInformation("");
		socketView.update();
		return hospitalityView.callBank();
	}

	/**
	 * Both views need the context before any other call on them.
	 */
	public void setYeseftContext(YeseftContext yeseftContext) {
		hospitalityView.setYeseftContext(yeseftContext);
		socketView.setYeseftContext(yeseftContext);
		messages = yeseftContext.getResourceBundle();
	}

}
