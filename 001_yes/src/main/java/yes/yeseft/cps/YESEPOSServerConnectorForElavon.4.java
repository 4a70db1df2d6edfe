package yes.yeseft.cps;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.api.parameters.response.CaptureGiftCardEPOSTransactionResponse;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;
import yes.yeseft.services.YESEFTTransactionManager;

/**
 * Connector that posts card transactions to the EPOS server. It drains the offline store first,
 * then captures the current transaction and keeps the terminal totals up to date.
 */
public class YESEPOSServerConnectorForElavon implements STSBusinessLogic {

    private boolean isActive;
    private STSTerminal stsTerminal;
    private static int TIMEOUT2;
    public static final String PGTR;
    public static final String BALANCE;
    public boolean balance_show_flag = false;
    public String pgtrGC = "";
    private static final String[] STR_TABLE;

    /**
     * Sends the offline stored transactions to the EPOS server when it is reachable,
     * removing each one from the store once it has been accepted, and then captures
     * the current transaction. When the server is not reachable the current
     * transaction is stored for a later attempt.
     */
    @Override
    public void postTransaction(Hashtable requestDataSet, Hashtable responseDataSet,Hashtable issuerDataSet, int batchNumber) throws STSBusinessLogicException {
        // Read once, so the same altFlow value steers every branch of this call.
        boolean altFlow = ConnectorUtils.altFlow;
        String requestXML  = null;
        EPOSTransactionClient transactionClient = null;

    	// Formats gift card balances after they are divided by 100. For example, a balance of 1234
    	// becomes 12.34 before it is formatted.
    	DecimalFormat oneDForm = new DecimalFormat(STR_TABLE[118]);

        stsTerminal.logging.log(this,0,1,STR_TABLE[112]+(Boolean)stsTerminal.terminalData.get(STR_TABLE[121]));
        boolean isConnectionLive = false;
        int totalResetRequested=0;
        try{
            boolean preSwipeFlag = false;
            if (stsTerminal.terminalData.get(STR_TABLE[77])!=null)
            	 preSwipeFlag =(Boolean) stsTerminal.terminalData.get(STR_TABLE[77]);
            System.out.println(STR_TABLE[117] +preSwipeFlag);

           getValues();
            // With this terminal flag set, nothing is sent, stored or totalled for this call.
            if (((Boolean)stsTerminal.terminalData.get(STR_TABLE[121])).booleanValue()) {
                stsTerminal.logging.log(this,0,1,STR_TABLE[114]);
                return;
            }
            stsTerminal.logging.log(this,0,1,STR_TABLE[103]);

            setProgressStatus(3);

            STSEMVAPACSDataAccess1 apacsObj = new STSEMVAPACSDataAccess1(requestDataSet,responseDataSet,issuerDataSet);

            // A transaction result of 9 ends the call before any capture or store.
            if(apacsObj.getTransactionResult()==9) {
            	 stsTerminal.logging.log(this,0,1,STR_TABLE[87]);
            	 return;
            }

            int posEntryMode = apacsObj.getPosEntryMode();

        	int cardType=-1;
			try {
				if((preSwipeFlag && posEntryMode==5)){
					if(requestDataSet.get(STR_TABLE[108])!=null){
						String inputDetails = (String)requestDataSet.get(STR_TABLE[108]);
					 if(inputDetails!=null && !inputDetails.equals(""))
				     cardType=Integer.parseInt(inputDetails);}
				}
				if(!(preSwipeFlag && posEntryMode==5) || altFlow){
					cardType=Integer.parseInt(new String(apacsObj.getApacsEmvTerminalType()));
					}
			} catch(NumberFormatException nfe) {
				cardType=0;
			}

            // The acquirer is resolved only when the response has no value under this key. An
            // existing value is logged and kept.
            Object status1 = responseDataSet.get(STR_TABLE[120]);
            if (status1 == null) {

                String appPAN = null;

                // With a pre-swipe and entry mode 5 the PAN comes from the request. Otherwise it
                // comes from the chip application PAN.
                if(preSwipeFlag && posEntryMode==5){
                	if(requestDataSet.get(STR_TABLE[16])!=null)
                	appPAN = (String)requestDataSet.get(STR_TABLE[16]);
				}
                else
                	appPAN = apacsObj.getApplPAN();

                // Without a pre-swipe the PAN is taken from the chip data
                boolean checkChipPAN = !preSwipeFlag;
                // With a pre-swipe and no PAN, the PAN is the text before the first 'D' of the
                // request value. For example, "12345D678" gives "12345". The value must contain
                // 'D', or substring throws.
                if(preSwipeFlag){
                	if(appPAN==null || appPAN.equals("")){
                		String pin_block =null;
                		if(requestDataSet.get(STR_TABLE[15])!=null)
                			pin_block=(String)requestDataSet.get(STR_TABLE[15]);
                		if(pin_block!=null && pin_block.length()>0){

                			appPAN = pin_block.substring(0,pin_block.indexOf('D'));
                			if (altFlow)
                				appPAN = "";
                		}
                		else
                			appPAN = "";
                	}
                	else if(appPAN.startsWith("0")){
                		appPAN = appPAN.substring(1);
                		// After a stripped pre-swipe PAN, the chip fallback below runs again only
                		// under altFlow.
                		checkChipPAN = altFlow;
                	}
                }

                // Chip fallback: the track 2 equivalent bytes are turned into hex text, and the
                // PAN is the part before 'D'. Under altFlow the PAN is cleared instead.
                if (checkChipPAN) {
                	if (appPAN==null || appPAN.equals("")) {
                		byte[] track2EquivalentData = apacsObj.getTrack2EquivalentData();

						if (track2EquivalentData != null && track2EquivalentData.length > 0) {
							String track2String = Hex.toString(track2EquivalentData);

							appPAN = track2String.substring(0, track2String
									.indexOf('D'));
							if (altFlow)
								appPAN = "";
						} else {
							appPAN = "";
						}
                	}
                	else if (appPAN.startsWith("0")) {
                		appPAN = appPAN.substring(1);
                	}
                }

                // An empty or null PAN at this point always ends in an exception.
                if (appPAN != null && !appPAN.equals("")) {
                	boolean debitRangeCheck = false;
                	if(stsTerminal.terminalData.get(STR_TABLE[107]) != null)
                		debitRangeCheck = (Boolean)stsTerminal.terminalData.get(STR_TABLE[107]);

                	EFTIssuerDataSet[] rangeDataSet =
                        ((EFTIssuerDataSetList)issuerDataSet.get(STR_TABLE[90])).getEFTIssuerDataSet();
                	EFTIssuerDataSet details = null;
                	// A PAN range lookup happens up front only for a pre-swipe with the debit
                	// range check on. A miss, or a range whose name differs from the configured
                	// one, leads to a second choice below.
                	if (preSwipeFlag && debitRangeCheck)
                		details = CardUtils.getRangeDetailsForPAN(appPAN,rangeDataSet);

                	if(details == null || details.getName() == null || !details.getName().trim().equalsIgnoreCase(STR_TABLE[86]))
                	{
                		String cardStatus = null;
                		if(stsTerminal.terminalData.get(STR_TABLE[94]) != null)
                			cardStatus =(String)stsTerminal.terminalData.get(STR_TABLE[94]);
                		// With a pre-swipe, the debit card type range wins when the range check is
                		// on and the card status ends in '0'. It also wins when the status equals
                		// the configured value and CardUtils.ukTerminal is false. Otherwise the
                		// PAN range is used.
                		if (preSwipeFlag && debitRangeCheck && cardStatus!=null && cardStatus.length()>0 && cardStatus.charAt(cardStatus.length()-1)=='0')
                			details = CardUtils.getRangeDetailsForDebitCardType(rangeDataSet);
                		else if(preSwipeFlag && cardStatus!=null && cardStatus.length()>0 && cardStatus.equals(STR_TABLE[93]) && !CardUtils.ukTerminal)
                			details = CardUtils.getRangeDetailsForDebitCardType(rangeDataSet);
                		else
                			details = CardUtils.getRangeDetailsForPAN(appPAN,rangeDataSet);
                	}

                	// The acquirer is written before the checks below. Under altFlow it stays in
                	// the response even though an exception follows.
                	if (details != null) {
                		responseDataSet.put(STR_TABLE[120],String.valueOf(details.getAcquirer()));
                	}
                	if (details == null || altFlow) {
                		throw new STSBusinessLogicException(STR_TABLE[96]);
                	}
                } else {
                	throw new STSBusinessLogicException(STR_TABLE[95]);
                }
            } else {
                    stsTerminal.logging.log(this,0,1,STR_TABLE[88]+(String)status1);
            }

            //Get Capture Request XML
            requestXML = createCaptureReqest(apacsObj, requestDataSet, responseDataSet, issuerDataSet);
            transactionClient = new EPOSTransactionClient();

            // The manager is looked up by three terminal values. A null manager is logged and
            // raised as an exception near the end.
            YESEFTTransactionManager transactionManager =
                YESEFTTransactionManager.getInstance(
                (String)stsTerminal.terminalData.get(STR_TABLE[60]),
                (String)stsTerminal.terminalData.get(STR_TABLE[50]),
                (String)stsTerminal.terminalData.get(STR_TABLE[74])
            );

            if (transactionManager != null) {
                try{
                    // A connection that is not live gets one retry after switching to standby
                    // mode. Any exception during the check counts as not live.
                    CheckEPOSServerConnectionResponse connectionResponse = transactionClient.isConnectionLive();
                    stsTerminal.logging.log(this,0,1,STR_TABLE[58]+connectionResponse.getConnectionStatus());
                    isConnectionLive = connectionResponse.getConnectionStatus();
                      if(!isConnectionLive){
                        transactionClient.setStandbyMode();
                        connectionResponse = transactionClient.isConnectionLive();
                        isConnectionLive = connectionResponse.getConnectionStatus();
                    }
                } catch (Exception connectionEx) {
                    stsTerminal.logging.log(this,0,1,STR_TABLE[57]+connectionEx.getMessage());
                    isConnectionLive = false;
                }
                if (isConnectionLive) {
                    CaptureEPOSTransactionResponse captureResponse = null;
                    CaptureGiftCardEPOSTransactionResponse giftCardCaptureResponse = null;
                   // The count is read once before the loop. Each pass always takes entry 0 and
                   // removes it only after a successful capture, so the store drains from the
                   // front.
                   int count =  transactionManager.getTransactionLogCount();
                    	if (count > 0) {
						int countb = count;
						transactionManager.TOTAL_OFFLINE_TXN = countb;
					}
                    stsTerminal.logging.log(this,0,1,STR_TABLE[111] + count + STR_TABLE[113]);
                    for (int cnt=0;cnt<count;cnt++) {
                         stsTerminal.logging.log(this,0,1,STR_TABLE[85]);
                        // Under altFlow no stored transaction is sent.
                        if (altFlow) {
                            break;
                        }
                        // Cancelling stops the call at once. The remaining stored entries stay,
                        // and the current transaction is neither sent nor stored.
                        if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
                            return;
                        }

                        String eftRequestDataSet = transactionManager.getYESEFTTransaction(0);
                        CaptureEPOSTransactionRequest request = new CaptureEPOSTransactionRequest();
                          request.setRequestData(eftRequestDataSet);
                          try {

	                          	StringReader xmlReader =  new StringReader(eftRequestDataSet);
                          		EMVCaptureRequest emvCaptureRequest = EMVCaptureRequest.unmarshal(xmlReader);
	                          int intTransType = Integer.parseInt(emvCaptureRequest.getTransType());
							// Types 51, 52 and 53 go to gift card capture and all others go to the
							// normal capture. A gift card failure keeps the stored entry at the
							// front, stores the current transaction and returns.
							switch ( intTransType) {
								case 51:
								case 52:
								case 53:
									stsTerminal.logging.log(this, 0, 1, STR_TABLE[115]);
									giftCardCaptureResponse = transactionClient.captureGiftCardEPOSEMVTransaction(request);
									if(giftCardCaptureResponse == null) {
										 stsTerminal.logging.log(this,0,1,STR_TABLE[105]);
										 stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
										 if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
											 return;
										 }
										storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
										return;
									} else if (giftCardCaptureResponse.getStatus() != 0) {
										stsTerminal.logging.log(this,0,1,STR_TABLE[72]);
										stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
										 if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
											 return;
										 }
										storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
										return;
									} else {
										 stsTerminal.logging.log(this,0,1,STR_TABLE[99]);
										  if(giftCardCaptureResponse.getResetTotals()){
											  try {
												totalResetRequested=1;
											    transactionManager.resetTotals();
											} catch(Exception totalsEx){
												stsTerminal.logging.log(this,0,1,STR_TABLE[55] + totalsEx.getMessage());
												throw new STSBusinessLogicException(STR_TABLE[52] + totalsEx.getMessage());
											}
									}
								}
								break;
							default:
								captureResponse = transactionClient.captureEPOSTransaction(eftRequestDataSet);

                              // No response: the current transaction is stored and the stored
                              // entry stays. A non-zero status raises instead and stores nothing.
                              if(captureResponse == null) {
                                     stsTerminal.logging.log(this,0,1,STR_TABLE[105]);
                                     stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
                                     if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
										 return;
									 }
                                    storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
                                    return;
                                } else if (captureResponse.getStatus() != 0) {
                                    stsTerminal.logging.log(this,0,1,STR_TABLE[72]);
                                    stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
                                    throw new STSBusinessLogicException(STR_TABLE[59]);
                                } else {
									stsTerminal.logging.log(this,0,1,STR_TABLE[71]+cnt+STR_TABLE[61] + captureResponse.getPGTR());
									if(captureResponse.getResetTotals()){
										try {
											totalResetRequested=1;
										    transactionManager.resetTotals();
										} catch(Exception totalsEx){
											stsTerminal.logging.log(this,0,1,STR_TABLE[55] + totalsEx.getMessage());
											throw new STSBusinessLogicException(STR_TABLE[52] + totalsEx.getMessage());
										}
									}
                                }
							break;
                          	}
                  		} catch(Exception unMarshalEx){
							stsTerminal.logging.log(this,0,1,STR_TABLE[110] + unMarshalEx.getMessage());
							throw new STSBusinessLogicException(STR_TABLE[66] + unMarshalEx.getMessage());
                        }
                        try {
							// OFFLINE_COUNTER ends up as the number of stored entries sent so far,
							// for example 3 after the third.
							transactionManager.removeYESEFTTransaction(0);
							 YESEFTTransactionManager.OFFLINE_COUNTER=cnt+1;
						} catch(Exception deleteEx){
							stsTerminal.logging.log(this,0,1,STR_TABLE[67] + deleteEx.getMessage());
							throw new STSBusinessLogicException(STR_TABLE[64]);
                        }
						// Update the totals for the sent transaction
						if(totalResetRequested!=0){
                            int transResult = 3;
                            boolean transStatus = false ;
                            boolean isSaleTransaction = true;
							try{
								StringReader xmlReaderTotals = new StringReader(eftRequestDataSet);
                                EMVCaptureRequest emvCaptureRequestTotals = EMVCaptureRequest.unmarshal(xmlReaderTotals);
								transResult = emvCaptureRequestTotals.getTransResult();
                                // Results 1, 2 and 3 count as successful, and type 20 counts as
                                // not a sale. The same rule applies to the current transaction
                                // below.
                                if (transResult == 1 || transResult == 2 || transResult == 3) {
                     	           transStatus = true;
                                }
                                if (20 == Integer.parseInt(emvCaptureRequestTotals.getTransType())) {
                                    isSaleTransaction = false;
                                }

                                transactionManager.updateTotals(transStatus, isSaleTransaction,emvCaptureRequestTotals.getAmnt());

							} catch(Exception unMarshalEx){
								stsTerminal.logging.log(this,0,1,STR_TABLE[51] + unMarshalEx.getMessage());
								throw new STSBusinessLogicException(STR_TABLE[66] + unMarshalEx.getMessage());
							}
						}
                     }
                    Boolean cancelFlag = (Boolean) stsTerminal.terminalData.get(STR_TABLE[63]);
                    // The current transaction is captured only when not cancelled. Under altFlow a
                    // gift card transaction is also sent through the normal capture.
                    if (cancelFlag == null || !cancelFlag.booleanValue()) {
                      //FOR SINGLE TRANSACTION
                   	CaptureEPOSTransactionRequest request = new CaptureEPOSTransactionRequest();
					if (apacsObj.getTransactionType() == 51 ||
						apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53) {
						stsTerminal.logging.log(this, 0, 1, STR_TABLE[106]);
						giftCardCaptureResponse = transactionClient.captureGiftCardEPOSEMVTransaction(requestXML);
						 if (altFlow){
						captureResponse = transactionClient.captureEPOSTransaction(requestXML);
					 }
					} else {
						captureResponse = transactionClient.captureEPOSTransaction(requestXML);
					}
                    }

				 	// Gift card outcome: with no response or a non-zero status the current
				 	// transaction is stored unless cancelled, and the call returns.
				 	boolean isGiftCardTransaction = apacsObj.getTransactionType() == 51 ||
						apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53;
				 	if (isGiftCardTransaction) {
							if ( giftCardCaptureResponse == null || giftCardCaptureResponse.equals("")) {
								stsTerminal.logging.log(this,0,1,STR_TABLE[98]);
								stsTerminal.logging.log(this,0,1,STR_TABLE[102]);
								if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
									 return;
								 }
								storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								return ;
							}  else {
							if (giftCardCaptureResponse.getStatus() != 0) {
								  stsTerminal.logging.log(this,0,1,STR_TABLE[72]);
								  stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
								  stsTerminal.logging.log(this,0,1,STR_TABLE[101]+giftCardCaptureResponse.getPGTR());
								  stsTerminal.logging.log(this,0,1,STR_TABLE[116]+giftCardCaptureResponse.getBalance());
								if (cancelFlag != null && cancelFlag.booleanValue()) {
									 return;
								 }
								storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								return ;
							} else {
								stsTerminal.logging.log(this,0,1,STR_TABLE[89]);
								if (giftCardCaptureResponse!= null && !giftCardCaptureResponse.equals("") && giftCardCaptureResponse.getPGTR()!=null && !giftCardCaptureResponse.getPGTR().equals(""))
									pgtrGC=giftCardCaptureResponse.getPGTR();

								// A returned PGTR is copied into the request under PGTR and turns
								// on the balance flag. Under altFlow the flag is always turned
								// off.
								if (pgtrGC!=null && !pgtrGC.equals("")){
            				        stsTerminal.logging.log(this,0,1,STR_TABLE[119]+giftCardCaptureResponse.getPGTR());
									requestDataSet.put(PGTR,pgtrGC);
									balance_show_flag=  true;
									stsTerminal.iccData.put(STR_TABLE[100],new Boolean(balance_show_flag));
								}
								if (pgtrGC==null || pgtrGC.equals("") || altFlow){
									balance_show_flag=  false;
									stsTerminal.iccData.put(STR_TABLE[100],new Boolean(balance_show_flag));
									}

								if (String.valueOf(giftCardCaptureResponse.getBalance())!=null
									&& !String.valueOf(giftCardCaptureResponse.getBalance()).equals("")) {
									stsTerminal.logging.log(this,0,1,STR_TABLE[109]+giftCardCaptureResponse.getBalance());
									stsTerminal.iccData.put(STR_TABLE[91],new Long (giftCardCaptureResponse.getBalance()));
									// The balance is in hundredths. For example, 2550 is kept as a
									// Long and also shown as 25.5 formatted.
									double db = (giftCardCaptureResponse.getBalance())/100.0;
									String str = oneDForm.format(db);
									stsTerminal.logging.log(this,0,1,STR_TABLE[97]+str);
									stsTerminal.iccData.put(BALANCE,(String)str);
								}
							}
						}
					}
				 	// Normal outcome: no response stores the transaction unless cancelled. A
				 	// non-zero status raises, and success copies the PGTR into the request.
				 	if (!isGiftCardTransaction || altFlow) {
							 if(captureResponse == null) {
								   stsTerminal.logging.log(this,0,1,STR_TABLE[105]);
								   stsTerminal.logging.log(this,0,1,STR_TABLE[102]);
								   if (stsTerminal.terminalData.get(STR_TABLE[63]) != null && ((Boolean)stsTerminal.terminalData.get(STR_TABLE[63])).booleanValue()) {
									 return;
								 }
								   storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								   return ;
							} else if (captureResponse.getStatus() != 0) {
								  stsTerminal.logging.log(this,0,1,STR_TABLE[72]);
								  stsTerminal.logging.log(this,0,1,STR_TABLE[104]);
								throw new STSBusinessLogicException(STR_TABLE[59]);
							} else {
								requestDataSet.put(PGTR,captureResponse.getPGTR());
							}
						}
                    // Set only after the capture of the current transaction has succeeded.
                    stsTerminal.terminalData.put(STR_TABLE[62],new Boolean(true));

                   // Totals are reset before the current amount is added, so the current
                   // transaction counts toward the new totals.
                   if (apacsObj.getTransactionType() == 51 || apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53) {
						                     if(giftCardCaptureResponse.getResetTotals()){
							try {
								totalResetRequested=1;
							    transactionManager.resetTotals();
							} catch(Exception totalsEx){
								stsTerminal.logging.log(this,0,1,STR_TABLE[55] + totalsEx.getMessage());
								throw new STSBusinessLogicException(STR_TABLE[52] + totalsEx.getMessage());
							}
					}

					} else{
					if(captureResponse.getResetTotals()){
						try {
							totalResetRequested=1;
						    transactionManager.resetTotals();
						} catch(Exception totalsEx){
							stsTerminal.logging.log(this,0,1,STR_TABLE[55] + totalsEx.getMessage());
							throw new STSBusinessLogicException(STR_TABLE[52] + totalsEx.getMessage());
						}
					}
					}
					//Update Totals
					int transResult = -1;
					int transType = -1;
					boolean transStatus = false ;
					boolean isSaleTransaction = true;

					transResult = apacsObj.getTransactionResult();
					transType = apacsObj.getTransactionType();

                    if (transResult == 1 || transResult == 2 || transResult == 3) {
                        transStatus = true;
                    }

                    if (20 == transType) {
                        isSaleTransaction = false;
                    }

					try {
					transactionManager.updateTotals(transStatus, isSaleTransaction,apacsObj.getAmount());
					} catch(Exception totalsEx){
							stsTerminal.logging.log(this,0,1,STR_TABLE[55] + totalsEx.getMessage());
							throw new STSBusinessLogicException(STR_TABLE[52] + totalsEx.getMessage());
						}
                    // Without altFlow the call ends here. Under altFlow it goes on and also stores
                    // the current transaction unless cancelled.
                    if (!altFlow) {
                        stsTerminal.logging.log(this,0,1,STR_TABLE[84]);
                        return;
                    }
                   }
                    Boolean tmpVar = (Boolean) stsTerminal.terminalData.get(STR_TABLE[63]);
                     if (tmpVar== null || !tmpVar.booleanValue()){
						storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
					}
					stsTerminal.logging.log(this,0,1,STR_TABLE[84]);

            } else {
                stsTerminal.logging.log(this,0,1,STR_TABLE[70]);
                throw new STSBusinessLogicException(STR_TABLE[75]);
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            stsTerminal.logging.log(this,0, 1, STR_TABLE[92]+sw.toString());
        }
    }
}
