/*
 * Runs the terminal-device steps of a card payment on the shared `yeseft` service: amount
 * confirmation, surcharge and gratuity prompts, the S70 transaction request that returns a PIN
 * block, and S66 MAC requests. Methods read their switches from `terminal.terminalData`, such as
 * WALLET_FLAG, surchargeAmountFlag, gratuityAmountFlag and amtConfirmFlag. They write their
 * results back into the shared maps: PINBLOCK and MAC into `iccData`, and AccountType into
 * `terminalData`. Debit handling flows from checkDebitCardCondition through commonFunctionXPI into
 * s70IntreracRequest. Any device status other than "00" cancels the open transaction and throws
 * STSTransactionException. Nearly every catch block also closes the open transaction before
 * rethrowing.
 */
package yes.yeseft.services;

import MelviRo.drivers.common.test;

import jpos.JposException;
import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSEMVConstants;

import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.client.epostransaction.EPOSTransactionClientInterface;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.util.Hex;
import yes.yeseft.server.MessageResource;

/**
 * Holds no state of its own beyond four references set once in the constructor; all results pass
 * through the maps on `terminal` and through setters on `yeseft`.
 */
public class XPITransactionProgress implements YESEFTConst,STSEMVConstants {

	private YESEFT yeseft;
	/**
	 * Device command channel: every command returns a status string that callers trim and compare
	 * with "00" before going on.
	 */
	private test testVeriFone;
	/**
	 * Gate for the card-reader paths: checkCreditCardCondition does nothing when it is false, and
	 * checkDebitCardCondition skips its commonFunctionXPI route and its service-code check.
	 */
	private boolean XPIInterfaceCardReader;
	/**
	 * Source of the shared `terminalData` and `iccData` maps and of the logger used throughout.
	 */
	private STSEMVTerminal terminal;
	
	/**
	 * Constructor use to initialized all the private parameter
	 * @param yeseft
	 * @param testVeriFone
	 * @param XPIInterfaceCardReader
	 * @param terminal
	 */
	
	public XPITransactionProgress(YESEFT yeseft, test testVeriFone,
			boolean XPIInterfaceCardReader, STSEMVTerminal terminal) {
		// Nothing is null-checked here, so a null argument fails only when a method first
		// dereferences it.
		this.yeseft = yeseft;
		this.testVeriFone = testVeriFone;
		this.XPIInterfaceCardReader = XPIInterfaceCardReader;
		this.terminal = terminal;
	}
	
	/**
     * This method use to get the Header
     * 
     * @throws Exception
     */
	
	public void getHeader() throws Exception {
		// If getMACDataGen() returns null, this line throws NullPointerException out of the
		// method. A null header cancels the open transaction, but this method does not close it.
		String header = yeseft.getMACDataGen().getGPCHeader(yeseft);
		if (header==null) {
			yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference) ;
			throw new STSTransactionException("Cancel Transaction");
		}
	}

	/**
     * This method use to check Credit Card Condition
     * 
     * @throws STSTransactionException
     */
	
	public void checkCreditCardCondition() throws STSTransactionException{
    	// A missing WALLET_FLAG counts as false. When it is true, the confirmed amount is forced
    	// to 0.0 instead of the transaction amount.
    	boolean walletflag=false;
		if(terminal.terminalData.get("WALLET_FLAG")!=null){
			walletflag=((Boolean)terminal.terminalData.get("WALLET_FLAG")).booleanValue();
		}
		String returnResponse  = null;
		int lanCode = yeseft.getLanguageForCommands();
		// When the card-reader flag is false, the whole method is a no-op and returns without
		// touching the transaction.
		if (XPIInterfaceCardReader) {
			try {
				double amt;
				if(walletflag){
					amt=0.0;
				}else{
					amt = yeseft.getAmount();
				}
				// Amounts are held in minor units and divided by 100 for display: 1250 becomes
				// 12.5.
				double origAmount = amt/100;
				Boolean surchargeAmountFlag = (Boolean)terminal.terminalData.get("surchargeAmountFlag");
				Boolean gratuityAmountFlag = (Boolean) terminal.terminalData.get("gratuityAmountFlag");
				
				if(surchargeAmountFlag==null)
					surchargeAmountFlag = new Boolean(false);
				// A missing surchargeAmountFlag is treated as false, as are the other optional
				// Boolean flags below.
				if (surchargeAmountFlag.booleanValue()) {
					double surAmt = yeseft.getSurchargeAmount();
					surAmt = surAmt/100;
					// The surcharge is folded into the stored amount, but origAmount was taken
					// earlier. With amount 1250 and surcharge 150, the device shows 12.5 plus 1.5,
					// while getAmount() afterwards returns 1400.
					yeseft.setAmount(yeseft.getAmount()+yeseft.getSurchargeAmount());
					if(gratuityAmountFlag==null)
						gratuityAmountFlag = new Boolean(false);
					if(!gratuityAmountFlag.booleanValue()){
						// Each device command in this class is preceded by a 300 ms pause. An
						// interrupt here ends up in the generic catch and is wrapped.
						Thread.sleep(300);
						// The sixth argument 1, together with surAmt, asks for a surcharge
						// confirmation; the non-surcharge call below passes 0 and 0.0 instead.
						returnResponse = testVeriFone.confirmAmountWithFlag("S21",lanCode, origAmount, 0, 0, 1,surAmt);
						returnResponse=returnResponse.trim();
						if(!returnResponse.equals("00")){
							// A decline cancels and throws inside the try. The catch below then
							// also closes the transaction, so both cancelTransaction and close
							// run.
							yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
							throw new STSTransactionException("Cancel Transaction") ;
						}
					}else{
						Thread.sleep(300);
						returnResponse = testVeriFone.confirmAmountWithFlag("S21",lanCode, origAmount, 0, 0, 1,surAmt);
						returnResponse=returnResponse.trim();
						if(!returnResponse.equals("00")){
							yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
							throw new STSTransactionException("Cancel Transaction") ;
						}
						
						// Gratuity entry is reached only after the surcharge confirmation returned
						// "00".
						yeseft.doGratuity(1);
						yeseft.setGratuityFields();
					}
					
				}else{
					// Condition for surcharge check ends
					if(gratuityAmountFlag==null)
						gratuityAmountFlag = new Boolean(false);
					// Without surcharge or gratuity, the amount is confirmed only when
					// amtConfirmFlag is set; otherwise nothing is shown.
					if (!gratuityAmountFlag.booleanValue()) {
						Boolean amtConfirmFlag = (Boolean)terminal.terminalData.get("amtConfirmFlag");
						if(amtConfirmFlag==null)
							amtConfirmFlag = new Boolean(false);
						if(amtConfirmFlag.booleanValue()){
							Thread.sleep(300);

							// This terminal flag routes confirmation to the service's own
							// confirmation screen instead of the S21 device command.
							if(yeseft.getElavonTerm())
							{
								yeseft.showConfirmationScreen();
							}
		                    else
		                    {
	                        returnResponse = testVeriFone.confirmAmountWithFlag("S21",lanCode, origAmount, 0, 0, 0, 0.0);
							returnResponse=returnResponse.trim();
							if(returnResponse.equals("00")){
								
								// Do nothing and proceed.
							}else{
								yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
								throw new STSTransactionException("Cancel Transaction") ;
							}
							}
						}
					}else{
						// With gratuity but no surcharge, there is no separate amount
						// confirmation; the gratuity steps run directly.
						Thread.sleep(300);
						yeseft.doGratuity(1);
						yeseft.setGratuityFields();
					}
			  }
			} catch (STSTransactionException ste) {
				// Closes the open transaction, logs, and rethrows the same exception so the caller
				// still sees the cancellation.
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				terminal.logging.log(ste, 0, 1,"Exception in checkCreditCardCondition");
			       throw ste;
			} catch (Exception e) {
				// Any other exception, including an interrupted sleep or a null device reply, is
				// wrapped with only its message kept.
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException(e.getMessage()) ;
			}
		}
    }
	
	 /**
     * This method use to check Debit card condition
     * 
     * @throws STSTransactionException
     * @throws JposException
     */
	
	public void checkDebitCardCondition(int posEntryMode) throws STSTransactionException,JposException{
		
		boolean walletflag=false;
		terminal.logging.log(this,0,1,"Inside checkDebitCardCondition");
		if(terminal.terminalData.get("WALLET_FLAG")!=null){
			walletflag=((Boolean)terminal.terminalData.get("WALLET_FLAG")).booleanValue();
		}
		String returnResponse  = null;
		int lanCode = 0;
	
		
		// Under either processor flag, lanCode is 1 only when languageselect equals "fr", ignoring
		// case, so "FR" gives 1 and "en" or a missing value gives 0. Otherwise the service's
		// command language is used.
		if(yeseft.getMoneris() || yeseft.getIntrac())
		{
			System.out.println("inside checkDebitCardCondition :: ");
			String lanCodeTemp=(String)terminal.terminalData.get("languageselect");
			if(lanCodeTemp!=null && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("fr"))
				lanCode=1;
		}  
		else
		{
			lanCode = yeseft.getLanguageForCommands();
		}
		
		// Transaction types 0 and 9 with the card-reader flag go through commonFunctionXPI, which
		// handles surcharge, gratuity and S70. All other types take the else branch.
		if (XPIInterfaceCardReader  && (yeseft.getTransactionType()==0 || yeseft.getTransactionType()==9 ) ) {
			try {
				double amt;
				if(walletflag){
					amt=0.0;
				}else{
					amt = yeseft.getAmount();
				}
				double origAmount = amt/100;
				commonFunctionXPI(posEntryMode);
			}catch (STSTransactionException ste) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
			       throw ste;
			} catch (Exception e) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException(e.getMessage()) ;
			}
		} else {
	    	try{			
	    		// This unbraced if covers only the service-code block. The posEntryMode check
	    		// below runs whether or not the card-reader flag is set.
	    		if(XPIInterfaceCardReader)
	    			if (yeseft.getServiceCode1() !=null && !yeseft.getServiceCode1().equals("")) {
	    				// The amount confirmation is tied to a service code ending in '0': "220"
	    				// qualifies, "201" does not. An empty or null service code skips the
	    				// confirmation.
	    				if(yeseft.getServiceCode1().charAt(yeseft.getServiceCode1().length() - 1) == '0') {
	                    	Boolean amtConfirmFlag = null;
	    					if(terminal.terminalData.get("amtConfirmFlag")!=null){
	    						amtConfirmFlag=(Boolean)terminal.terminalData.get("amtConfirmFlag");
	    					}
	                        if(amtConfirmFlag==null)
	                        	amtConfirmFlag = new Boolean(false);

							if(amtConfirmFlag.booleanValue())
							{
								if(yeseft.getMoneris() && (yeseft.getTransactionType()==20 || yeseft.getTransactionType()==10))
								{
									// For moneris we are not displaying amount confirmation screen for REF or Void.
								}
								else
								{
									yeseft.showConfirmationScreen();
								}
							}
	    			}
	    		}
				// For posEntryMode 5, an AID starting with the first value or equal to the second
				// skips S70, so no PIN block or MAC is stored here. Every other card sends S70.
				if(posEntryMode == 5){	
					if(yeseft.getYESEFTTransaction().getAid().trim().startsWith(   "A000000277") || yeseft.getYESEFTTransaction().getAid().trim().equals("A0000000043060")){
					}else{
						s70IntreracRequest();
					}
				}else{
					s70IntreracRequest();
				}
	    	} catch (STSTransactionException ste) {
				// s70IntreracRequest closes and rethrows first, so a failure from it is closed
				// again at this level.
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
			       throw ste;
	    	}catch (Exception e) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException(e.getMessage()) ;
			}
	    }
    }

	/**
     * This method use to call common function for xpi
     * 
     * @throws STSTransactionException
     */
	
	public void commonFunctionXPI(int posEntryMode) throws STSTransactionException {
		// WALLET_FLAG is re-read here because the method can be called directly, not only from
		// checkDebitCardCondition.
		boolean walletflag=false;
		if(terminal.terminalData.get("WALLET_FLAG")!=null){
			walletflag=((Boolean)terminal.terminalData.get("WALLET_FLAG")).booleanValue();
		}
		terminal.logging.log(null,0,1,"Call commonFunctionXPI ");
		String returnResponse  = null;
		int lanCode =  yeseft.getLanguageForCommands();
		try {
			String label = null;
			// Only for posEntryMode 5: ICC tag "50" is hex-decoded into a String with the platform
			// default charset.
			if(posEntryMode==5 && terminal.iccData.get("50") != null){
				label = new String(Hex.fromString((String)terminal.iccData.get("50")));
			}
			double amt;
			if(walletflag){
				amt=0.0;
			}else{
				amt = yeseft.getAmount();
			}
			// origAmount is fixed before any surcharge is added, so confirmations show the base
			// amount. s70IntreracRequest later re-reads the updated total.
			double origAmount = amt/100;
			
			Boolean surchargeAmountFlag = (Boolean)terminal.terminalData.get("surchargeAmountFlag");
			Boolean gratuityAmountFlag = (Boolean) terminal.terminalData.get("gratuityAmountFlag");
			if(surchargeAmountFlag==null)
				surchargeAmountFlag = new Boolean(false);
			if (surchargeAmountFlag.booleanValue()) {
				double surAmt = yeseft.getSurchargeAmount();
				surAmt = surAmt/100;
				// Example: base 1000 and surcharge 250 make the stored amount 1250. The
				// confirmation shows 10.0 with surcharge 2.5, and S70 later sends "12.5".
				yeseft.setAmount(yeseft.getAmount()+yeseft.getSurchargeAmount());
				if(gratuityAmountFlag==null)
					gratuityAmountFlag = new Boolean(false);
				if(!gratuityAmountFlag.booleanValue()){
					Thread.sleep(300);
					returnResponse = testVeriFone.confirmAmountWithFlag("S21",lanCode, origAmount, 0, 0, 1,surAmt);
					returnResponse=returnResponse.trim();
					if(returnResponse.equals("00")){
						
						// After a confirmed surcharge, chip cards whose AID matches the two values
						// return without S70; every other card continues to the S70 request.
						if(posEntryMode==5 && (yeseft.getYESEFTTransaction().getAid().trim().startsWith(   "A000000277") || yeseft.getYESEFTTransaction().getAid().trim().equals("A0000000043060")))
							return;
						
						s70IntreracRequest();
					}else{
						yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
						throw new STSTransactionException("Cancel Transaction") ;
					}
				}else{
					Thread.sleep(300);
					returnResponse = testVeriFone.confirmAmountWithFlag("S21",lanCode, origAmount, 0, 0, 1,surAmt);
					returnResponse=returnResponse.trim();
					if(!returnResponse.equals("00")){
						yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
						throw new STSTransactionException("Cancel Transaction") ;
					}
					// Chip entry (posEntryMode 5) skips the gratuity prompt even when
					// gratuityAmountFlag is set.
					if(posEntryMode!=5){
					yeseft.doGratuity(1);
					yeseft.setGratuityFields();
					}
					
					if(posEntryMode==5 && (yeseft.getYESEFTTransaction().getAid().trim().startsWith(   "A000000277") || yeseft.getYESEFTTransaction().getAid().trim().equals("A0000000043060")))
						return;
					
					s70IntreracRequest();
				}
			}else{
				// Condition for surcharge check ends
				
				if(gratuityAmountFlag==null)
					gratuityAmountFlag = new Boolean(false);
				// With neither surcharge nor gratuity, this method shows no amount confirmation
				// and goes straight to the AID rule and S70.
				if (!gratuityAmountFlag.booleanValue()){
					
					if(posEntryMode==5 && (yeseft.getYESEFTTransaction().getAid().trim().startsWith(   "A000000277") || yeseft.getYESEFTTransaction().getAid().trim().equals("A0000000043060")))
						return;
					
                    s70IntreracRequest();
                    
				}else{
					Thread.sleep(300);
					if(posEntryMode!=5){
					yeseft.doGratuity(1);
					yeseft.setGratuityFields();
				    // The cash-back screen appears only on this path: gratuity set, no surcharge,
				    // and entry mode other than 5.
				    yeseft.showCashBackScreen();
					}
					
					if(posEntryMode==5){	
						if(yeseft.getYESEFTTransaction().getAid().trim().startsWith(   "A000000277")  || yeseft.getYESEFTTransaction().getAid().trim().equals("A0000000043060"))
							return;
						else
							s70IntreracRequest();
					}else{
						s70IntreracRequest();
					}
				}
			}
		} catch (STSTransactionException ste) {
			// Unlike the other catch blocks, this one closes and rethrows without logging.
			yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
			throw ste;
		} catch (Exception e) {
			yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
			throw new STSTransactionException(e.getMessage()) ;
		} 
	}

	
	 /**
     * This method use to call intrac transaction
     * 
     * @throws STSTransactionException
     */
	
	private void s70IntreracRequest() throws STSTransactionException{
		
		try{
			
			boolean walletflag=false;
			if(terminal.terminalData.get("WALLET_FLAG")!=null){
				walletflag=((Boolean)terminal.terminalData.get("WALLET_FLAG")).booleanValue();
			}
			double amt;
			if(walletflag){
				amt=0.0;
			}else{
				// The amount is read again here, so a surcharge already added by the caller is
				// included in what S70 sends.
				amt = yeseft.getAmount();
			}
			double origAmount = amt/100;
			int lanCode = 0;
			
			if(yeseft.getMoneris() || yeseft.getIntrac())
			{
				String lanCodeTemp=(String)terminal.terminalData.get("languageselect");
				if(lanCodeTemp!=null && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("fr"))
				{
					lanCode=1;
				}
			}
			else
			{
				lanCode = yeseft.getLanguageForCommands();
			}
			// The amount string comes from Double.toString: 1250 gives "12.5" and 1234 gives
			// "12.34", with no padding to two decimals.
			String origAmountStr =""+origAmount;
			terminal.logging.log(this,0,1,"origAmountStr  ::"+origAmountStr);
			
			Thread.sleep(300);
			// s70RequestMAC() is evaluated before the command is sent and yields an empty string
			// when there is no MAC generator.
			String responseRequestTransacation = testVeriFone.performRequestTransaction("S70",lanCode, yeseft.getTransactionNameID(), origAmountStr, yeseft.getApplPAN(), s70RequestMAC());
			
			terminal.logging.log(this,0,1,"responseRequestTransacation (S70) ::"+responseRequestTransacation);
			responseRequestTransacation=responseRequestTransacation.trim();
			
			// The device status is appended to the exception message, so the caller sees "Cancel
			// Transaction" followed by the status text.
			if(!responseRequestTransacation.equals("00")){
				terminal.logging.log(this,0,1,"Response of S70 is UnsuccessFul");
				yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException("Cancel Transaction"+responseRequestTransacation) ;
			}
			
			terminal.logging.log(this,0,1,"In  s70IntreracRequest responseRequestTransacation is Successfull ");
			// The PIN block and account type are read from the device only after S70 returned
			// "00".
			String  pinblockStr=testVeriFone.getPinBlock();
			
			terminal.logging.log(this,0,1,"PinBlock received");
			terminal.iccData.put("PINBLOCK",pinblockStr);
			
			// The device's numeric account type is stored as text; for example, 2 becomes "2".
			String accountType = Integer.toString(testVeriFone.getAccountType());
			terminal.terminalData.put("AccountType",accountType);
			
			// With fdmsFlag, MAC data is rebuilt and sent in a separate S66 request that must
			// return "00" before the MAC block is read. Otherwise the MAC block is read straight
			// after S70.
			if(yeseft.fdmsFlag)
			{
				String macData=s70RequestMAC();
				String response=testVeriFone.requestMAC("S66",macData);
				
				if(!response.trim().equals("00"))
				{
					terminal.logging.log(this,0,1,"Response of S70 is UnsuccessFul");
					yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
					throw new STSTransactionException("Cancel Transaction"+response) ;
				}
	
				String MACstr=testVeriFone.getMacBlock();
				terminal.logging.log(this,0,1,"MACstr in XPITranscationProgeress ::::"+MACstr);
				terminal.iccData.put("MAC",MACstr);
			}
			else
			{	
				String MACstr=testVeriFone.getMacBlock();
				terminal.iccData.put("MAC",MACstr);
			}
		}catch (STSTransactionException ste) {
			// Closes and rethrows; callers that wrap this method catch it again and close once
			// more at their own level.
			yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
			terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
		       throw ste;
		}catch (Exception e) {
			yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
			throw new STSTransactionException(e.getMessage()) ;
		}
	}

	
	 /**
     * This method use to genrate s70 request MAC
     */
	
	public String s70RequestMAC(){
    
		String MACData = "";
		try{
			
			terminal.logging.log(this,0,1,"--- Inside s70RequestMAC ---");
	        // Without a MAC generator (getMACDataGen() null) the MAC data stays empty. An exception
	        // from the generator is rethrown unchecked, so no empty MAC data is returned for it.
	        MACData = yeseft.getMACDataGen().getAuthReqMAC(yeseft);

	    }catch(Exception e){
	    	// A generator failure leaves here as RuntimeException, which the callers'
	    	// catch(Exception) blocks close and turn into STSTransactionException.
	    	if (yeseft.getMACDataGen() != null)
	    		throw new RuntimeException(e.getMessage(), e);
	    }
	    return MACData;
	}

	
	 /**
     * This method use to genrate MAC for Moneris
     * 
     * @throws STSTransactionException
     */
	
	public void macGenrationForMoneris(int posEntryMode) throws STSTransactionException {
		// All three flags default to false when their keys are absent from `terminalData`.
		boolean walletflag = false;
		boolean credit_Ref_Void = false;
		boolean grat_Flag=false;
		
		if (terminal.terminalData.get("WALLET_FLAG") != null) {
			walletflag = ((Boolean) terminal.terminalData.get("WALLET_FLAG"))
					.booleanValue();
		}
				
		try {
			terminal.logging.log(this, 0, 1,
					"Inside macGenrationForMoneris");
			if (terminal.terminalData.get("CREDIT_REF_VOID") != null) {
				credit_Ref_Void = ((Boolean) terminal.terminalData
						.get("CREDIT_REF_VOID")).booleanValue();
			}
			if (terminal.terminalData.get("gratuityAmountFlag") != null) {
				grat_Flag = ((Boolean) terminal.terminalData.get("gratuityAmountFlag")).booleanValue();
			}
			
			EPOSTransactionClientInterface authClient;
			// This terminal flag decides which EPOS client implementation is used for the server
			// check below.
			if(yeseft.getElavonTerm())
			{
				authClient=new EPOSTransactionClient();
			}
			else
			{
				authClient=new EPOSTransactionAxisClient();
			}
			
			try
			{
				// If the server is down, the client switches to standby mode and checks exactly
				// once more.
				CheckEPOSServerConnectionResponse connectionStatus=authClient.isConnectionLive();
				if(!connectionStatus.getConnectionStatus())
				{
					authClient.setStandbyMode();
					connectionStatus=authClient.isConnectionLive();
					if(!connectionStatus.getConnectionStatus())
					{
						terminal.logging.log(this,0,1,"EPOS Server seems to be down.");
						
						boolean isDebit=false;
						if(terminal.iccData.get("isDebit")!=null){
							isDebit=((Boolean)terminal.iccData.get("isDebit")).booleanValue(); 
						}
						
						boolean isEMVDebit=false;
						if(terminal.terminalData.get("isEMVDebit")!=null){
							isEMVDebit=((Boolean)terminal.terminalData.get("isEMVDebit")).booleanValue(); 
						}
						
						// FLOOR_LIMIT_CONST is set to the string "True" only when the server is
						// still down after the retry, the card-reader flag is on, the type is 0 or
						// 20, and the card is neither debit nor EMV debit.
						if((XPIInterfaceCardReader && (yeseft.getTransactionType() == 0 || yeseft.getTransactionType() == 20)) && !isDebit && !isEMVDebit){
							terminal.terminalData.put("FLOOR_LIMIT_CONST", "True");
						}
			        }
				}
				else
				{
					terminal.logging.log(this,0,1,"EPOS Server Live");
				}
			}
			catch(Exception ex)
			{
				// Errors from the connection check are only logged, so MAC generation continues
				// regardless of the server state.
				terminal.logging.log(this,0,1,"Error : "+ex.getMessage());
			}
			
			
     	double confirmAmount;
		if (walletflag) {
			confirmAmount = 0.0;
		} else {
			confirmAmount = yeseft.getAmount();
		}
		
		
		String  accountSelResponse;
		
		boolean selectAccountType = false;
		
		// Converted from minor units to currency units: 1250 becomes 12.5.
		confirmAmount = confirmAmount / 100;

		Double amt = 100000.00;

		String message = null;
		String message3 = null;
		// LastCallPreAuth must be present in `terminalData`. If it is absent, unboxing throws
		// NullPointerException, which the outer catch closes and wraps.
		if (((Boolean) terminal.terminalData.get("LastCallPreAuth")).booleanValue()) {
			message = MessageResource.getMessage("R_preauth", "Pre-Auth");
			// The leading spaces depend on the localized word returned. "PRE-AUT" gets 9 and
			// "Pre-Auth" gets 8, both totalling 16 characters, just as "VENTE" plus 11 matches
			// "SALE" plus 12.
			if (message.equals("PRE-AUT")) {
				message3 = "         " + message;
			} else {
				message3 = "        " + message;
			}

		} else if (yeseft.getTransactionType() == 0) {
			message = MessageResource.getMessage("R_sale", "Sale");
			message = message.toUpperCase();
			if (message.equals("VENTE")) {
				message3 = "           " + message;
			} else {
				message3 = "            " + message;
			}
		} else if (yeseft.getTransactionType() == 20) {
			message = MessageResource.getMessage("R_refund", "Refund");
			message = message.toUpperCase();
			if (message.equals("REMBOURS")) {
				message3 = "        " + message;
			} else {
				message3 = "          " + message;
			}
		} else if (yeseft.getTransactionType() == 10) {
			message = MessageResource.getMessage("void", "Void");
			if (message.equals("ANNULER")) {
				message3 = "        " + message;
			} else {
				message3 = "           " + message;
			}
		} else {
			message = MessageResource.getMessage("R_sale", "Sale");
			if (message.equals("VENTE")) {
				message3 = "           " + message;
			} else {
				message3 = "            " + message;
			}
		}

		String displayMessage = "OK=OUI ?";
		String displayMessageAmount = "$" + confirmAmount;
		 
		String message2 = "                 ";
		// Pads to two decimals: "$12.5" takes the substring after the first decimal digit, "", and
		// becomes "$12.50"; "$12.0" becomes "$12.00"; "$12.34" is left as it is.
		String lastDigit=displayMessageAmount.substring(displayMessageAmount.indexOf('.')+2,displayMessageAmount.length());
		if(lastDigit.equals("") || lastDigit.equals("0"))
		{
			displayMessageAmount=displayMessageAmount+"0";
		}
	                   
	    String confirmResponse = "";
	    System.out.println("posEntryMode:::::"+posEntryMode);
	   // Confirmation is asked only when all four hold: CREDIT_REF_VOID set, amount confirmation
	   // required, posEntryMode 2, and no gratuity. Otherwise the method goes straight to account
	   // selection and S66.
	   if( credit_Ref_Void && yeseft.getAmountConfirmRequiredFlag()&&( posEntryMode==2) && (!grat_Flag))
	    {
		   // The threshold is in currency units after the division, so 100000.00 means 10,000,000
		   // minor units. Smaller amounts use the single S11 prompt with " OK?" appended.
		   if(confirmAmount<amt)//amount check for debit card 
		   {
			   displayMessageAmount=displayMessageAmount+" OK?";
			   confirmResponse=testVeriFone.displayMsgWaitKey("S11",message,displayMessageAmount);
		   }
		   else
		   {
			                   boolean Response=true;
		                       // The S13 menu is shown again until the device returns 00, 01, 03
		                       // or 04; any other reply, including an empty one, repeats the menu.
		                       while(Response)
		                       {
			                   terminal.logging.log(this,0,1,"message..." + message);
			                   terminal.logging.log(this,0,1,"messageamount..." + displayMessageAmount);
			                   terminal.logging.log(this,0,1,"display message amount....."+ displayMessage);
			                   confirmResponse=testVeriFone.displayMenu("S13", "","", message2,message3,displayMessageAmount,displayMessage);
			                   System.out.println("after s13........");
			                   System.out.println("value of response"+confirmResponse);
			                   terminal.logging.log(this,0,1,"ConfirmResponse  S13:"+confirmResponse);
			                   if (confirmResponse.equals("00") || confirmResponse.equals("01")|| confirmResponse.equals("03") || confirmResponse.equals("04")) 
			                   {
				                   Response=false;
			                   }
			                   else
			                   {
				                   Response=true;
				                   confirmResponse="";
			                   }
		                       }
		   }
		   terminal.logging.log(this,0,1,"ConfirmResponse  S11:"+confirmResponse);
	       // Only "00" continues. The other three replies that end the loop, or an empty S11
	       // reply, cancel and throw.
	       if(confirmResponse==null || confirmResponse.equals("") || !confirmResponse.equals("00"))
			{
				terminal.logging.log(this,0,1,"Response of confirmResponse is UnsuccessFul");
				yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException("Cancel Transaction") ;
			}
		  
	 }
	
		// The account selection is fixed at "4". It is stored on the transaction here and as
		// AccountType in `terminalData` further down.
		accountSelResponse="4";
		
		selectAccountType = true;
		
		yeseft.getYESEFTTransaction().setAccountSelResponse(accountSelResponse.trim());
	    
		// Message "0E" is shown before the S66 request; S66 is sent with this MAC request variant
		// rather than requestMAC.
		yeseft.displayMessage("0E");
		String macData=s70RequestMAC();
		String response=testVeriFone.requestMACForMoneris("S66",macData);
		terminal.logging.log(this,0,1,"After Calling  S66 Response : "+response);
		if(!response.trim().equals("00"))
		{
			terminal.logging.log(this,0,1,"Response of S70 is UnsuccessFul");
			yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
			throw new STSTransactionException("Cancel Transaction"+response) ;
		}
		String MACstr=testVeriFone.getMacBlock();
		terminal.logging.log(this,0,1,"MACstr for Moneris in XPI First / Second :::::"+MACstr);
		
		// This overwrites any MAC an earlier S70 step stored in `iccData`.
		terminal.iccData.put("MAC",MACstr);
		
		
		terminal.terminalData.put("AccountType",accountSelResponse);

	} catch (STSTransactionException ste) {
		yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction()
		.openTransactionReference);
		terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
		throw ste;
	} catch (Exception e) {
		yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction()
				.openTransactionReference);
		throw new STSTransactionException(e.getMessage());
	}
		// Reached only on success, because both catch blocks rethrow.
		terminal.logging.log(this, 0, 1,
				"Exiting macGenrationForMoneris");
	}
	
		
		/**
		 * Marks the card as EMV debit and runs the full debit check, which may already send S70
		 * and store a MAC. It then sends its own S66 request and replaces iccData "MAC" with the
		 * resulting MAC block.
		 */
		public void macGenrationForDebit(int posEntryMode) throws STSTransactionException {
			try {
				
				yeseft.setEMVDebitCard(true);
				checkDebitCardCondition(posEntryMode); 
				yeseft.displayMessage("0E");
				String macData=s70RequestMAC();
				// MAC data is rebuilt after checkDebitCardCondition, so it reflects any amount
				// changes, such as a surcharge, made during that check.
				String response=testVeriFone.requestMAC("S66",macData);
				
				terminal.logging.log(this,0,1,"response  macGenrationForDebit S66 : "+response);
				if(!response.trim().equals("00"))
				{
					terminal.logging.log(this,0,1,"Response of macGenrationForDebit S66 is UnsuccessFul");
					yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
					throw new STSTransactionException("Cancel Transaction"+response) ;
				}
	
				String MACstr=testVeriFone.getMacBlock();
				terminal.logging.log(this,0,1,"MACstr for Debit ::::"+MACstr);
				// The MAC block from this S66 request replaces whatever s70IntreracRequest stored
				// earlier.
				terminal.iccData.put("MAC",MACstr);
				
			} catch (STSTransactionException ste) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
			       throw ste;
			}catch (Exception e) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException(e.getMessage()) ;
			}
			terminal.logging.log(this,0,1,"Exiting macGenrationForDebit");
		
		}
		
		//For OUt Of Sink Terminal
		
		public String outOfSinkRequestMac(){
	    
			String MACData = "";
			try{
		        // Same as s70RequestMAC without the logging: empty without a MAC generator, and an
		        // exception from the generator is rethrown unchecked.
		        MACData = yeseft.getMACDataGen().getAuthReqMAC(yeseft);

		    }catch(Exception e){
		    	if (yeseft.getMACDataGen() != null)
		    		throw new RuntimeException(e.getMessage(), e);
		    }
		    return MACData;
		}
		
		
		//For OUt Of Sink Terminal
	
		
		public void macGenerationOutOfSink() throws STSTransactionException {
			// Same S66 sequence as the card-account method, but without confirmation or account
			// selection, and the sequence number is set first.
			try {
			
				terminal.logging.log(this,0,1,"Inside macGenerationOutOfSink");
				// The retrieval reference number is read through yeseft.terminal rather than this
				// class's own `terminal` field, then set as the next sequence number before the
				// MAC data is built.
				String rrn=(String) yeseft.terminal.terminalData.get("RetrievalRefNumber");
				yeseft.setNextSequenceNumber(rrn);
				
				String macData=outOfSinkRequestMac();
				String response=testVeriFone.requestMACForMoneris("S66",macData);
				terminal.logging.log(this,0,1,"After Calling  S66 Response : "+response);
				if(!response.trim().equals("00"))
				{
					terminal.logging.log(this,0,1,"Response of S70 is UnsuccessFul");
					yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
					throw new STSTransactionException("Cancel Transaction"+response) ;
				}
				String MACstr=testVeriFone.getMacBlock();
				terminal.logging.log(this,0,1,"MACstr for OUt Of Sink ::::"+MACstr);
				// On success, only iccData "MAC" is written; AccountType is left unchanged.
				terminal.iccData.put("MAC",MACstr);
				
			} catch (STSTransactionException ste) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				terminal.logging.log(ste, 0, 1,"Exception in checkDebitCardCondition");
			       throw ste;
			}catch (Exception e) {
				yeseft.getYESEFTTransaction().close(yeseft.getYESEFTTransaction().openTransactionReference);
				throw new STSTransactionException(e.getMessage()) ;
			}
			terminal.logging.log(this,0,1,"Exiting macGenerationCredit");
		
		}
		
		
		/**
		 * Unlike the other MAC methods, a failure here neither cancels nor closes the open
		 * transaction; the exception simply propagates to the caller.
		 */
		public void macGenerationCredit() throws STSTransactionException {
			try {
				String  accountSelResponse="4";
					
				yeseft.getYESEFTTransaction().setAccountSelResponse(accountSelResponse.trim());
						
				// The fixed account selection "4" is stored before the S66 request, so it stays
				// set even if the request fails.
				yeseft.terminal.terminalData.put("AccountType",accountSelResponse);
	
				terminal.logging.log(this,0,1,"Inside macGenerationCredit");
				
				String macData=outOfSinkRequestMac();
				String response=testVeriFone.requestMACForMoneris("S66",macData);
				terminal.logging.log(this,0,1,"After Calling  S66 Response : "+response);
				if(!response.trim().equals("00"))
				{
					throw new STSTransactionException("Cancel Transaction"+response) ;
				}
				String MACstr=testVeriFone.getMacBlock();
				terminal.logging.log(this,0,1,"MACstr for credit ::::"+MACstr);
				// The MAC block is stored only after S66 returned "00".
				terminal.iccData.put("MAC",MACstr);
				
			}catch (STSTransactionException ste) {
				throw ste;
			}catch (Exception e) {
				throw new STSTransactionException(e.getMessage()) ;
			}
			terminal.logging.log(this,0,1,"Exiting macGenerationCredit");
		
		}



	}
