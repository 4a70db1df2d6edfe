/*
 * Runs the hospitality prompts of a payment terminal through the Yeseft object reached from the
 * injected YeseftContext. It covers three prompts: a signature confirmation, a gratuity entry
 * capped at the expense amount, and a bank referral that ends in an auth code.
 * signatureVerification and callBank return 0 for accepted or entered and 1 for rejected,
 * cancelled or failed. getGratuityAmount instead returns the amount itself, or 0 when none is
 * taken. setYeseftContext must be called before any prompt; otherwise the null context throws
 * inside each try block and the method falls back to its failure value.
 */
package yes.yeseft.server.hospitality;

import java.util.ResourceBundle;

import yes.util.TextUtil;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTView;

public class HospitalityView implements JVTView
{
	String instruction;
	String information;
	boolean cancelAvailable;
	boolean printReceiptAvailable;
	boolean acceptRejectAvailable;
	private YeseftContext yeseftContext;
	/**
	 * Reply codes compared case-insensitively with what displayMessageBoxOnTerminalForReferral
	 * returns; REFERRAL_TIMEOUT also seeds the phone-number loop so it runs at least once.
	 */
	public static final String REFERRAL_CANCEL = "1B";
	public static final String REFERRAL_TIMEOUT = "8E";

	public void update() {
	}
	
	public int getSignatureVerification() {
		try {
			System.out.println("inside getSignatureVerification");
			ResourceBundle rb = yeseftContext.getResourceBundle();
			boolean signatureConfirmation = yeseftContext.getYeseft().displayMessageBoxOnTerminal("", rb.getString("signatureOk_T"), "", 65535);
			if (signatureConfirmation == false) {
				return 1;
			}
			return 0;						
		} catch (Exception e) {
			// Any failure, such as a missing resource key (MissingResourceException) or an unset
			// context, counts as not verified.
			return 1;
		}
	}
		
	public int getGratuityAmount(int expenseAmount) {
		try {
			ResourceBundle rb = yeseftContext.getResourceBundle();
			boolean confirm = yeseftContext.getYeseft().displayMessageBoxOnTerminal(
					TextUtil.centerAlign(rb.getString("askGratuity1_T"), 21),
					TextUtil.centerAlign(rb.getString("askGratuity2_T"), 21),
					TextUtil.centerAlign(rb.getString("askGratuity3_T"), 21), 
					60000);
			// Declining the first box gives 0 at once; accepting it starts the entry loop, which
			// only leaves by returning.
			if (confirm == true) {
				boolean continueLooping = false;
				while (continueLooping == false) {
					int gratuityAmount = yeseftContext.getYeseft().getGratuityAmountFromTerminal();
					// Re-prompts until the entry is no greater than expenseAmount, e.g. with
					// expenseAmount 1000 an entry of 1200 shows the limit error and asks again,
					// while 1000 is returned as is.
					if (gratuityAmount <= expenseAmount) {
						return gratuityAmount;
					} else {
						yeseftContext.getYeseft().displayMessageOnTerminal(
								TextUtil.centerAlign(rb.getString("maxLimitError_T"), 21),
								TextUtil.centerAlign(rb.getString("pleaseReEnter_T"), 21),
								"",	"");
					}
				}
				return 0;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
	
	//Inside transaction call bank button has been pressed
	public int callBank() {
		try {
			String callBankButtonPressed = yeseftContext.getYeseft().displayMessageBoxOnTerminalForReferral("",
					TextUtil.centerAlign("Call Bank", 16), "", 60000);
			if(callBankButtonPressed.equalsIgnoreCase(REFERRAL_CANCEL)) {
				//cancel button pressed
				return 1;
			}
			//call telephone no
			callBankButtonPressed = REFERRAL_TIMEOUT;
			// Shows the two referral telephone numbers and asks to accept, redisplaying them as
			// long as the reply is REFERRAL_TIMEOUT; any other reply leaves the loop, and only
			// REFERRAL_CANCEL then stops with 1.
			while(callBankButtonPressed.equalsIgnoreCase(REFERRAL_TIMEOUT)) {
				callBankButtonPressed = yeseftContext.getYeseft().displayMessageBoxOnTerminalForReferral(
						TextUtil.centerAlign(yeseftContext.getYeseft().getReferralTelephone1(), 16),
						TextUtil.centerAlign(yeseftContext.getYeseft().getReferralTelephone2(), 16),
						TextUtil.centerAlign("Accept?", 16),
						60000);
			}
			if(callBankButtonPressed.equalsIgnoreCase(REFERRAL_CANCEL)) {
				//cancel button pressed
				return 1;
			}
			int approveRejectButtonPressed = 0;
			// A menu result of 0 repeats the menu; 1 leads to reject and 2 to auth code entry.
			while(approveRejectButtonPressed == 0) {
				approveRejectButtonPressed = yeseftContext.getYeseft().displayMenuOnTerminal(
						"Reject;Enter Auth Code", 
						 60000);
			}
			if (approveRejectButtonPressed == 1) {
				return 1;
			} else if(approveRejectButtonPressed == 2) {
				String authCode = yeseftContext.getYeseft().getAuthCodeFromTerminal();
				// The auth code is stored on the Yeseft object only when the entry is not the
				// "no_response" marker, which instead gives 1.
				if(!authCode.equals("no_response")) {
					yeseftContext.getYeseft().setAuthCode(authCode);
					//authcode entered and entry was not cancelled
					return 0;
				}
				return 1;
			} else {
				//if button not pressed timeout will happen while processing. In that case return cancel
				return 1;
			}
		} catch (Exception e) {
			return 1;
		}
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
