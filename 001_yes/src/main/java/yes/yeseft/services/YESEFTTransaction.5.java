package yes.yeseft.services;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

public class YESEFTTransaction implements YESEFTConst, STSEMVConstants{

    private STSBerTlv                           tlv;
    private STSEMVTerminal                      terminal;
    private STSLogging                          logging;
    private YESEFT							     yeseft ;

    private XPITransactionProgress xpiTransactionProgress 	= 	null;
	/**
	 * When true, the floor check and the swipe-refund offline approval are skipped.
	 */
	private boolean xpiNoCardReader 						=   false;

	boolean monerisInterfaceFlag =  false;


    /**
     * Maps the acquirer decision to a result code in byte 0 of transactionResult. Optional flags
     * missing from the maps default to false.
     */
    private void processAuthDecision(int authDecision, STSBerTlv transactionResult, int posEntryMode, boolean onlineOnly, long transAmount, long floorLimit,String serviceCode) {

        String      authResponseCode    =   "";
        boolean 	actiVateFlag 		=   false;
        boolean 	loadTestFlag 		=   false;
        boolean 	balanceTestFlag 	=   false;
        boolean 	isDebit             =   false;
        boolean 	usaFlag 			=   false;
        String		PEM_CL  			=	"";

        if(terminal.iccData.get("isDebit")!=null)
    			isDebit = (Boolean)terminal.iccData.get("isDebit");
         
     boolean 	isEMVDebit	=  false;
	        
    	    if(terminal.terminalData.get("isEMVDebit")!=null)
    	    	isEMVDebit = (Boolean)terminal.terminalData.get("isEMVDebit");



        if(terminal.terminalData.get("USACreditDebit")!=null)
            usaFlag = (Boolean)terminal.terminalData.get("USACreditDebit");
        
        if(terminal.terminalData.get("PEM_VX820")!=null)
        {
            PEM_CL = (String)terminal.terminalData.get("PEM_VX820");
        }   

        // Tag 8A is the issuer's authorisation response code. It is decoded with the platform
        // charset and stays empty when the tag is absent or empty.
        if (terminal.issuerData.containsKey("8A")) {
            byte arc[] = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
            if (arc != null && arc.length != 0) {
                authResponseCode = new String(arc);
            }
        }

        boolean onlinePinRequired = false;
	if(terminal.terminalData.get("ONLINE_PIN_VERIFIED")!=null)
		onlinePinRequired = (Boolean)terminal.terminalData.get("ONLINE_PIN_VERIFIED");

         		// The S71 call runs only on non-Elavon terminals whose SAF_Indicator is present
         		// and false. On a Moneris online approval, an S71 response of "07" reverses the
         		// transaction and returns before the switch.
         		if(!yeseft.getElavonTerm())
				{	
					if(terminal.terminalData.get("SAF_Indicator")!=null &&  !Boolean.valueOf(terminal.terminalData.get("SAF_Indicator").equals("")) && !((Boolean) terminal.terminalData.get("SAF_Indicator")))
					{
						if(authDecision==1 && yeseft.getMoneris())
						{
							yeseft.callS71Function();
							if((yeseft.get71Response()).equals("07"))
							{

								try
								{
									terminal.terminalData.put("IS_MAC_REVARSAL",new Boolean (true));
									// The decline is set before the reversal, so the result is 5
									// even if doReversal throws.
									transactionResult.getValue()[0]  =5;
									getXpiExtendedDebugTagfor();
									terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData,
														terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
									return;
								}
								catch(Exception ex)
								{

										terminal.logging.log(this, 0,
														1, "Unable to reverse the transaction. Error : " + ex.getMessage());
										return;
								}

							}

						}
						else
							yeseft.callS71Function();
					}
				}

                  // For an Elavon terminal with IS_REVERSAL set, this reverses and returns before
                  // the switch, whatever authDecision is. The result byte is written only after
                  // doReversal returns, so if it throws, the byte keeps its incoming value.
                  if(yeseft.getElavonTerm() && (Boolean)terminal.iccData.get("IS_REVERSAL")!=null && (Boolean)terminal.iccData.get("IS_REVERSAL")==true)
                  {
                     terminal.logging.log(this, 0,1, " Calling Reversal in case of offline or null response from server.");
                        try
                        {

                            terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData,
                            terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                            transactionResult.getValue()[0]  = (byte)5;
			    yeseft.displayMessage("07");

                            // The one-second pause follows message "07". An interrupt here is
                            // caught together with reversal failures.
                            Thread.currentThread().sleep(1000);
                        }
                        catch(Exception e)
                        {
                            terminal.logging.log(this, 0,1, "Unable to reverse the transaction. Error : " + e.getMessage());
                        }
                         return;
                  }  

        switch (authDecision) {
            case 1:
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") APPROVED ONLINE");

                if (posEntryMode == 81) {
                    // MOTO txn
                    if (terminal.iccData.get("AVSDetailsFlag") != null && (Boolean)terminal.iccData.get("AVSDetailsFlag")) {
                        transactionResult.getValue()[0] = (byte)18;
                    } else {
                        if (terminal.iccData.get(false) != null)
                            actiVateFlag = (Boolean)terminal.iccData.get(false);
                        if (terminal.iccData.get(false) != null)
                            loadTestFlag = (Boolean)terminal.iccData.get(false);
                        if (terminal.iccData.get(false) != null)
                            balanceTestFlag = (Boolean)terminal.iccData.get(false);
                        transactionResult.getValue()[0] = 1;
                        // The result is set to 1 before posting. That way captureTransaction
                        // reverses the online approval if the post fails.
                        if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                            logging.log(this, 0, 1, "Calling captureTransaction");
                            captureTransaction(transactionResult);
                        }
                    }
                } else {

                    
                    // LastCallPreAuth must be present in terminalData here, because it is unboxed
                    // directly. Pre-auth approves with 1 and is never posted.
                    if(!(Boolean)terminal.terminalData.get("LastCallPreAuth"))
		    {

                        if (terminal.iccData.get(false) != null)
                            actiVateFlag = (Boolean)terminal.iccData.get(false);
                        if (terminal.iccData.get(false) != null)
                            loadTestFlag = (Boolean)terminal.iccData.get(false);
                        if (terminal.iccData.get(false) != null)
                            balanceTestFlag = (Boolean)terminal.iccData.get(false);
                    
                        try
                        {
                             // Online PIN, or a VX820-XPI-UK with PEM 91, approves with 1 and
                             // posts. Any other plain approval gets 8 and is not posted here.
                             if(onlinePinRequired)
                             {
                                     transactionResult.getValue()[0] = 1;
                                     captureTransaction(transactionResult);
                             }
                             else if(yeseft.isPinPad("VX820-XPI-UK") && PEM_CL != null && !PEM_CL.equals("") && PEM_CL.equals("91"))
                             {
                                     transactionResult.getValue()[0] = 1;
                                     logging.log(this, 0, 1, "Calling captureTransaction");
                                     captureTransaction(transactionResult);
                             }
                             else if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                                     transactionResult.getValue()[0] = (byte)8;
                             } else {
                                     transactionResult.getValue()[0] = 1;
                             }
                        } catch (Exception eee) 
	                {}
                   }
                   else
	           {
	        	   terminal.logging.log(this, 0, 1, "Approving the txn for preauth, insetead of waiting for CVM");
		    	// transaction Approval
		    	transactionResult.getValue()[0] = 1;
	   	   }

               }

                // Every online approval shows "03" and pauses for half a second.
                displayMessage("03");
                
                try {
                	Thread.currentThread().sleep(500);
                }catch(InterruptedException ie) {}
                break;
            // A debit referral cannot be referred. It is declined with 5 and posted, so no
            // reversal follows, and the method returns without reaching the break.
            case 2:
                // Transaction Referral
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") REFERRAL");

                if(isDebit || isEMVDebit)
                {
                		transactionResult.getValue()[0] = 5;
               			captureTransaction(transactionResult);

         			displayMessage("07");

                			try{ Thread.sleep(1000); }catch(Exception ex){};
				return;
                     
                }

            	// A pre-auth referral becomes a decline with EMV_AUTH_RESPONSE_CODE "01".
            	if((Boolean)terminal.terminalData.get("LastCallPreAuth"))
    		{
					if(posEntryMode != 81 && posEntryMode != 1)
						getXpiExtendedDebugTagfor();
				   	transactionResult.getValue()[0] = 5;
					terminal.iccData.put("EMV_AUTH_RESPONSE_CODE", "01");
           		}
		 	else 
			{
				  // For entry modes 81 and 1, only a VX820-XPI-UK gets a voice referral (7). Other
				  // pin pads decline.
				  if (posEntryMode == 81 || posEntryMode == 1) 
                		{
                    			if(yeseft.isPinPad("VX820-XPI-UK")){
						transactionResult.getValue()[0] = 7;
						displayMessage("04");
 					}
					else {
				   		transactionResult.getValue()[0] = 5;
					}
		   		} 
				else {
                	       			transactionResult.getValue()[0] = 7;
                    				displayMessage("04");
		 		}
				
			}
                break;
            // Capture card sets 16 and is not posted.
            case 4:
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") CAPTURE CARD");
                displayMessage("07");
                transactionResult.getValue()[0] = 16;
                break;
            // A decline is still posted, unless one of the activation, load-test or balance-test
            // flags is set.
            case 5:
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") DECLINED");

                displayMessage("07");

                if (terminal.iccData.get(false) != null)
                      actiVateFlag = (Boolean)terminal.iccData.get(false);
                if (terminal.iccData.get(false) != null)
                    loadTestFlag = (Boolean)terminal.iccData.get(false);
                if (terminal.iccData.get(false) != null)
                    balanceTestFlag = (Boolean)terminal.iccData.get(false);


                transactionResult.getValue()[0] = 4;
                if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                    logging.log(this, 0, 1, "Calling captureTransaction");
                    captureTransaction(transactionResult);
                }
                break;
            // Acquirer unreachable. The checks below run in a fixed order and the first match
            // wins: debit, entry mode 81 or 1, Elavon with online PIN, service code 121, swipe
            // refund, store-and-forward with floor result 2, floor result 1, then floor result 2.
            // Reordering them changes which cards may be approved offline.
            case 9:
                // Tag 9C supplies the transaction type byte, which the offline refund check
                // compares with ISO_REFUND.
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9C");
                byte transactionType[] = tlv.getValue();
                logging.log(this, 0, 1, "Acquirer not reachable.");
                int floorCheckReturnRessult=0;
			String floorLimitConst=null;
			boolean SAFIndicator = false;

			if(terminal.terminalData.get("SAF_Indicator")!=null)
				SAFIndicator =(Boolean)terminal.terminalData.get("SAF_Indicator");

			boolean onlinePinFlag = false;
		        if(terminal.terminalData.get("ONLINE_PIN_VERIFIED")!=null)
				onlinePinFlag = (Boolean)terminal.terminalData.get("ONLINE_PIN_VERIFIED");

			logging.log(this, 0, 1, "**** SAFIndicator *****"+SAFIndicator);
              // Responding to network errors, timeout and connection errors
              try 
		{
				
			if(terminal.terminalData.get("FLOOR_LIMIT_CONST")!=null)
			{
                          floorLimitConst = (String)terminal.terminalData.get("FLOOR_LIMIT_CONST");
			} 

                          logging.log(this, 0, 1, "FLOOR_LIMIT_CONST" +floorLimitConst);

				// The floor check runs only with a card reader, outside pre-auth, for transaction
				// types 0 or 20, and when FLOOR_LIMIT_CONST is the string "True". Otherwise
				// floorCheckReturnRessult stays 0, and neither floor branch below matches.
				if(!xpiNoCardReader && !((Boolean)terminal.terminalData.get("LastCallPreAuth")))
				{
					if((yeseft.getTransactionType()==0 || yeseft.getTransactionType() ==20) && floorLimitConst!=null && floorLimitConst.equals("True"))
    						{
        					floorCheckReturnRessult = checkFloorLimit(yeseft.getApplPAN());
						logging.log(this, 0, 1, " floorCheckReturnRessult********** "+floorCheckReturnRessult);
						// The floor result is kept under FLOOR_LIMIT_SAF, even when it is 0.
						terminal.terminalData.put("FLOOR_LIMIT_SAF",new Integer (floorCheckReturnRessult));
    						}
				}
				
            	 	logging.log(this, 0, 1, " transactionResult.getValue()[0] ********** "+transactionResult.getValue()[0]);

			if(isDebit)
			{
           	     		transactionResult.getValue()[0] = 5;
               			captureTransaction(transactionResult);

        		 		displayMessage("07");
					Thread.currentThread().sleep(1000);
				return;
						
			}	
                        else if(posEntryMode == 81 || posEntryMode == 1)
			{
           	     		transactionResult.getValue()[0] = 5;
                                captureTransaction(transactionResult);
				return;
                        }
	
			    if(yeseft.getElavonTerm() && onlinePinFlag)	
                         {
                              transactionResult.getValue()[0] =5;
			      terminal.logging.log(this, 0,1,"Offline not allowed in Elavon for online pin");
			      captureTransaction(transactionResult);
			      return;
                         }

				if(serviceCode!=null && serviceCode.equals("121"))
				{
				     transactionResult.getValue()[0] =5;
		                      captureTransaction(transactionResult);
		                      return;
                    		}
	                    
	
                                // A swipe refund (type 20) is approved offline here, before the
                                // floor-check result is consulted.
                                if(!xpiNoCardReader && yeseft.getTransactionType() ==20)
		                    	{
					                    logging.log(this, 0, 1, "Inside refund offline in swipe");
							    setAuthDecition(2);
		                    				approveOffline(transactionResult);
     			                    		return;
				    	}	
	

								// With store-and-forward and a floor result of 2, a VX820-XPI-UK
								// declines and posts, while other pin pads return a referral (7)
								// with message "04".
								if(SAFIndicator && floorCheckReturnRessult==2)
								{
									logging.log(this, 0, 1, " Post Limit Check in  Swip for Store & Forward ********** "+floorCheckReturnRessult);
		
									if(yeseft.isPinPad("VX820-XPI-UK"))
									{
										transactionResult.getValue()[0] = 5;
									 	captureTransaction(transactionResult);
				                                        return;
                                        				}
									else
									{
										setAuthDecition(2);
										transactionResult.getValue()[0] = 7;
										displayMessage("04");
					     				return;
     				                    			}
 								}

                    	  
              
				if(floorCheckReturnRessult==1)
				{

					logging.log(this, 0, 1, "floorCheckReturnResult : "+floorCheckReturnRessult);

				 	transactionResult.getValue()[0] = 2;

					if((Boolean)terminal.terminalData.get("LastCallPreAuth"))
					{
						if(posEntryMode != 81 && posEntryMode != 1) 
		                    			{
							setAuthDecition(5);
							transactionResult.getValue()[0] =5;
       			                    		}  
					}
					else
					{
						// Moneris needs MAC generation before the offline approval is written.
						if(yeseft.getMoneris())
						{
							xpiTransactionProgress.macGenerationCredit();
						}
						 System.out.println("for elevon ");
						displayMessage("03");
                				Thread.currentThread().sleep(500);
						setAuthDecition(2);
						approveOffline(transactionResult);
						return;
					}
					return;
				}
				else if(floorCheckReturnRessult==2)
				{
						logging.log(this, 0, 1, "floorCheckReturnResult : "+floorCheckReturnRessult);

						if((Boolean)terminal.terminalData.get("LastCallPreAuth"))
						{
							if(posEntryMode != 81 && posEntryMode != 1) 
					                    {
								setAuthDecition(5);
								transactionResult.getValue()[0] =5;
				                           }  
							
						}
						else
						{
                                                if(serviceCode!=null && serviceCode.equals("121"))
				                                {
				                                  transactionResult.getValue()[0] =5;
		                                          return;
                                        			}
							else
							{
								if(yeseft.getMoneris())
								{
									xpiTransactionProgress.macGenerationCredit();
								}

								setAuthDecition(2);
								transactionResult.getValue()[0] =7;
								displayMessage("04");
	                					return;
							}

						}

						return;
				}

              	 }catch(Exception ex){
				transactionResult.getValue()[0] = 5;
		}
                // Online-only, pre-auth and MOTO transactions are declined when the acquirer
                // cannot be reached. TIMEOUT_VOID_TXN is flagged only for type 10 debit with
                // monerisInterfaceFlag set.
                if (onlineOnly || (Boolean)terminal.terminalData.get("LastCallPreAuth") || posEntryMode == 81)
		{

			try
			{
				transactionResult.getValue()[0] = 5;

				if(yeseft.getTransactionType() == 10 && monerisInterfaceFlag && (isDebit || isEMVDebit))
					terminal.terminalData.put("TIMEOUT_VOID_TXN",new Boolean (true));
			} 
			catch(Exception ex)
			{}

                	transactionResult.getValue()[0] = 5;
                	break;
                } else {
                    logging.log(this, 0, 1, "Offline transaction processing.");
                    // This is an offline transaction
                    try {

                            // Non-debit cards are approved offline when the amount is strictly
                            // below the floor limit, or when tag 9C marks a refund, except for
                            // transaction type 10. For example, 4999 against a limit of 5000
                            // approves, while 5000 does not.
                            if ((!isEMVDebit && !isDebit) &&  (transAmount < floorLimit || (transactionType[0] == ISO_REFUND[0])) && yeseft.getTransactionType() !=10) {
                                // Amount below the floor limit or a refund: approve without going online

                                approveOffline(transactionResult);

                                break;
                            }
                            else{

	                        // Debit is posted with the result byte as it stands. It is reversed on
	                        // a failed post only if that byte is 1.
	                        if((isDebit || isEMVDebit))
         		        {
                                    	
                                    logging.log(this, 0, 1, " :: Call captureTransaction in Debit ::");

               				captureTransaction(transactionResult);
               				
					break;
				}
					

			try
			{
				transactionResult.getValue()[0] = 5;

				if(yeseft.getTransactionType() == 10 && monerisInterfaceFlag && (isDebit || isEMVDebit))
					terminal.terminalData.put("TIMEOUT_VOID_TXN",new Boolean (true));
			} 
			catch(Exception ex)
			{
			}

                        		transactionResult.getValue()[0] = 5;
				}
        
        			} catch (Exception ex) {
                    transactionResult.getValue()[0] = 5;
                }
                break;
            } 
	// These decisions are copied into the result byte unchanged, except 14 and 15, which map to
	// 124 and 125.
	case 14:
                logging.log(this, 0, 1, "Acquirer Response: INVALID_CARDNUMBER");
                transactionResult.getValue()[0] = (byte)124;
                break;
            case 15:
                logging.log(this, 0, 1, "Acquirer Response : INVALID ISS_ MER_AGE_TER");
                transactionResult.getValue()[0] = (byte)125;
                break;
            case 33:
                logging.log(this, 0, 1, "Acquirer Response : EXPIRED CARD ");
                transactionResult.getValue()[0] = 33;
                break;
            case 43:
                logging.log(this, 0, 1, "Acquirer Response : HOTLISTED CARD");
                transactionResult.getValue()[0] = 43;
                break;
            case 51:
                logging.log(this, 0, 1, "Acquirer Response : NOTSUFFICIENT FUND");
                transactionResult.getValue()[0] = 51;
                break;
            case 56:
                logging.log(this, 0, 1, "NOCARD_RECORD: 56");
                transactionResult.getValue()[0] = 56;
                break;
            case 94:
                logging.log(this, 0, 1, "Acquirer Response : ACTIVATED CARD");
                transactionResult.getValue()[0] = 94;
                break;
            case 81:
                logging.log(this, 0, 1, "Acquirer Response : INVALID SECURITY CODE");
                transactionResult.getValue()[0] = 81;
                break;
            case 104:
                logging.log(this, 0, 1, "Acquirer Response : ACCOUNT NOT ACTIVATED");
                transactionResult.getValue()[0] = 104;
                break;
            // Decision 63 declines with 4 and posts outside pre-auth. Exceptions, including a
            // missing LastCallPreAuth, are swallowed.
            case 63:
                displayMessage("07");
                transactionResult.getValue()[0] = 4;

		try
		{
		   if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")))
                       captureTransaction(transactionResult);
		}catch(Exception decline){}
                break;

            // Any other decision declines with 5 and is never posted.
            default:
                if (terminal.iccData.get(false) != null)
                    actiVateFlag = (Boolean)terminal.iccData.get(false);
                if (terminal.iccData.get(false) != null)
                    loadTestFlag = (Boolean)terminal.iccData.get(false);
                if (terminal.iccData.get(false) != null)
                    balanceTestFlag = (Boolean)terminal.iccData.get(false);

                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") ");
                logging.log(this, 0, 1, "Default action : DECLINED OFFLINE");
                displayMessage("07");
                transactionResult.getValue()[0] = 5;
                break;
        }
    }


    /**
     * Stores a dummy auth code under tag 89 and response code "2" under 8A, then sets 8. If
     * anything inside the try fails, including a null auth code, the result is 5. getDummyAuthCode
     * itself is called outside the try, so its exceptions propagate.
     */
    public void approveOffline(STSBerTlv transactionResult) {
        byte authCode[] = terminal.cardPaymentSystem.getDummyAuthCode(terminal.terminalData);
        try {

            STSBerTlv authCodeTlv = new STSBerTlv("89", authCode.length, authCode);
            terminal.issuerData.put("89", authCodeTlv);

            String arc = String.valueOf(2);
            // The 8A value here is one byte, the character '2', because the length comes from the
            // string.
            STSBerTlv arcTlv = new STSBerTlv("8A", arc.length(), arc.getBytes());
            terminal.issuerData.put("8A", arcTlv);
	
	    transactionResult.getValue()[0] = 8;
        } catch (Exception ex) {
            logging.log(this, 0, 1, "Error : " + ex.getMessage());
            transactionResult.getValue()[0] = 5; // We cannot approve if we are not able to generate an auth code
        }
    }

    /**
     * Posts the transaction, and never throws. On a failed post it reverses only when the result
     * byte is 1 (online approval), then forces 5. An offline approval (8) is therefore declined
     * without a reversal.
     */
    public void captureTransaction(STSBerTlv transactionResult) {
	terminal.logging.log(this, 0,1,":: Inside captureTransaction ::" );

        
                try {
                    // posting the transaction
                    terminal.cardPaymentSystem.postTransaction(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                } catch (Exception ex) {
                    // If error then raise the decline handling
                    terminal.logging.log(this, 0, 1, "Unable to post the transaction. Error : " + ex.getMessage());
                    terminal.logging.log(this, 0 ,1,"Transaction DECLINED OFFLINE");
                    try {
                        // an approved online transaction has to be reversed
                        terminal.logging.log(this, 0,1,"Transaction Result :: "+transactionResult.getValue()[0]);
			if(transactionResult.getValue()[0] == 1)
			{
				terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
		        }

                    } catch (Exception e) {
                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                    }
                    transactionResult.getValue()[0] = 5;
                }
            

    }

	    /**
	     * The fuel flag and details go into iccData before delegating, so the card-data overload
	     * can read them.
	     */
	    public void startTransaction(String reference, byte[] cardData,FuelCardDetails fuelDetails) throws STSTransactionException, CardDetailsException {


        terminal.iccData.put("FuelDetailsFlag",new Boolean(true));
        terminal.iccData.put("FuelDetails",fuelDetails);

        startTransaction(reference, cardData);
        

	}


}
