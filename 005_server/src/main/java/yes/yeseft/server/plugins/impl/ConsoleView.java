/*
 * Implements the same view contract on a console. update prints the instruction and information
 * fields, and signature and gratuity answers are read as lines from standard input through one
 * static reader shared by every instance. Signature results use HospitalityView's codes, 0 for
 * accepted and 1 otherwise, while callBank answers 1 without asking.
 */
package yes.yeseft.server.plugins.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTView;

public class ConsoleView implements JVTView
{
	String instruction;
	String information;
	boolean cancelAvailable;
	boolean printReceiptAvailable;
	boolean acceptRejectAvailable;
	private YeseftContext yeseftContext;
	private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Prints the two fields in order; a field never set prints as "null".
	 */
	public void update() {
		System.out.println(instruction);
		System.out.println(information);
	}
	
	public int getSignatureVerification() {
		System.out.print("Accept Signature?(y/n):");
		String signatureVerificationResult = readString();
		// Only "y" or "yes", in any case, accepts; anything else, including null at end of input,
		// gives 1.
		if("yes".equalsIgnoreCase(signatureVerificationResult) || "y".equalsIgnoreCase(signatureVerificationResult)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	public int getGratuityAmount(int expenseAmount) {
		System.out.print("Enter Gratuity:");
		String gratuityAmount = readString();
		try {
			// Reads the line as a decimal amount and converts it to rounded cents, e.g. "2.5"
			// gives 250 and "0.999" gives 100; unlike HospitalityView, expenseAmount is not
			// checked, and a null or non-numeric line gives 0.
			int gratuityInCents = (int)Math.round(Double.parseDouble(gratuityAmount)*100); 
			return gratuityInCents;
		} catch (Exception e) {
			return 0;
		}
		
	}
	
	/**
	 * One shared reader wraps System.in for all calls; a read failure gives "".
	 */
	private String readString() {
		try {
			return in.readLine();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Always returns 1, the value HospitalityView.callBank uses for cancel or reject, so no auth
	 * code is set.
	 */
	@Override
	public int callBank() {
		return 1;
	}
	
	public void setYeseftContext(YeseftContext yeseftContext) {
		this.yeseftContext = yeseftContext;
	}

	public String getInstruction() {
		return this.instruction;
	}
	
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	
	public String getInformation() {
		return this.information;
	}
	
	public void setInformation(String information) {
		this.information = information;
	}
	
	public boolean getCancelAvailable() {
		return this.cancelAvailable;
	}
	
	public void setCancelAvailable(boolean cancelAvailable) {
		this.cancelAvailable = cancelAvailable;
	}
	
	public boolean getPrintReceiptAvailable() {
		return this.printReceiptAvailable;
	}
	
	public void setPrintReceiptAvailable(boolean printReceiptAvailable) {
		this.printReceiptAvailable = printReceiptAvailable;
	}
	
	public boolean getAcceptRejectAvailable() {
		return this.acceptRejectAvailable;
	}
	
	public void setAcceptRejectAvailable(boolean acceptRejectAvailable) {
		this.acceptRejectAvailable = acceptRejectAvailable;
	}
}
