package yes.yeseft.services;
import MelviRo.drivers.common.test;
import MelviRo.emv.ChipCardReader;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.util.Hex;
import yes.yeseft.services.objects.CardDetails;

/**
 * Runs one EMV transaction at a time against the terminal's TLV stores (terminalData, iccData,
 * issuerData). The outcome is kept in the first byte of the DF07 value.
 */
public class YESEFTTransaction implements YESEFTConst, STSEMVConstants {
	/**
	 * Implements the operations associated with transaction level operations.
	 */
	private STSBerTlv tlv;                           // Utility BerTlv
	private STSEMVTerminal terminal;                 // Terminal
	/**
	 * True while a start or continue call runs. A second call during that time is refused.
	 */
	private boolean state = false;                      // Current state true = active
	private STSLogging logging;                      // Logging object
	private EFTIssuerDataSet[] issuerDataset;       //Issuer Data set
	private EFTAcquirerDataSet[] acquirerDataset;     //acquirer Data Set
	private YESEFT yeseft;
	public String openTransactionReference = "";

	ChipCardReader chipCardReader = null; //Chip card reader obtained from YESEFT
	private test testVeriFone;
	private boolean XPIInterfaceCardReader;
	private XPITransactionProgress xpiTransactionProgress =null;

	boolean monerisInterfaceFlag =false;

	

	
	public void XPIstartTransaction(String reference, String c32Response)
	throws STSTransactionException, CardDetailsException {
		logging.log(this, 0, 1, " :: Inside XPIstartTransaction :: ");

		boolean onlineOnly=false;
		//if a transaction is in progess, then we throw an exception.
		if (state) {
			logging.log(this, 0, 1, "Another Transaction in progress");
			throw new STSTransactionException(
			"Another Transaction in progress");
		}

		// State is set before the try, and the finally clears it on every exit, including the
		// early returns at 188, 209 and 243 and the rethrows.
		setTransactionInProgress();

		try {
			if(XPIInterfaceCardReader){
				// The flag is read only for the XPI card reader. It is a field and is never reset
				// per call, so otherwise it keeps its earlier value.
				if(terminal.terminalData.get("MONERIS_FLAG") != null){
					monerisInterfaceFlag = ((Boolean)terminal.terminalData.get("MONERIS_FLAG")).booleanValue();
				}
			}

			openTransactionReference = new String(reference);
			logging.log(this, 0, 1, "Starting transaction reference: " + reference);

			// Ensure terminal data is present before continuing.
			if (terminal.terminalData == null) {
				logging.log(this, 0, 1, "Terminal Data not initialised");
				throw new STSTransactionException(
				"TerminalData not initialised.");
			}

			// Add transaction reference
			logging.log(this, 0, 1, "Transaction Reference check.");
			// Remove first so that a reference left by an earlier transaction is replaced, not
			// kept.
			terminal.terminalData.remove("DF08");
			tlv = new STSBerTlv("DF08", reference.length(), reference
					.getBytes());
			tlv.setFormat(2);
			terminal.terminalData.put("DF08", tlv);

			// Get transaction result
			logging.log(this, 0, 1, "Transaction Result check");
			STSBerTlv transactionResult = (STSBerTlv) STSEMVRegistry
			.getBerTlv(terminal.terminalData,
			"DF07");
			transactionResult.setReadWrite();
			transactionResult.setFormat(6);

			//Get Transaction Type
			logging.log(this, 0, 1, "Transaction Type check");
			// The value is discarded. The read only requires tag 9C to be present: getBerTlv can
			// return null (it is checked against null elsewhere), and a missing tag throws here,
			// which the outer catch turns into close() plus STSTransactionException.
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9C");
			tlv.getValue();


			// Get the amount authorised for authorisation request.
			logging.log(this, 0, 1, "Transaction Amount check");
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F02");
			long amount = tlv.getValueAsLong();

			// Get the amount cashback for authorisation request.
			logging.log(this, 0, 1, "Transaction Amount Other check.");
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F03");
			tlv.getValueAsLong();

			// Get the pos entry mode-
			logging.log(this, 0, 1, "POS Entry Mode check9F39");
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F39");
			int posEntryMode = (int)tlv.getValueAsLong();


			chipCardReader=yeseft.getChipCardReader();
			setTagValuesForChipTrans(chipCardReader);
			String panStr=null;
			if(terminal.iccData.get("5A")!=null){
				panStr=(String)terminal.iccData.get("5A");
			}

			// The floor-limit check is skipped for entry mode 1. A zero or negative result stores
			// nothing, and an earlier FLOOR_LIMIT_SAF entry is not removed here.
			if (posEntryMode != 1) {
				int floorCheckReturnSAF = checkFloorLimit(panStr);
				if (floorCheckReturnSAF > 0){
					terminal.terminalData.put("FLOOR_LIMIT_SAF", new Integer(floorCheckReturnSAF));	
				}
			}
			// panStr is null when the card gave no 5A.
			CardDetails cardDetails = CardUtils.getCardDetails1(panStr, logging,issuerDataset, acquirerDataset);
			if(amount > cardDetails.getAcquirerDetails().getCeilingLimit()){
				logging.log(this, 0, 1,"Amount exceeds the maximum amount limit for chip transaction. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
				throw CardDetailsExceptionFactory.getCardDetailsException(24);
			}


			if(!yeseft.getElavonTerm()){
				// A failure reading the sequence number is ignored, and the PNS terminal ID keeps
				// its previous value.
				try{
					String getPNSTerminalID1 = cardDetails.getAcquirerDetails().getTermSeqNo();
					yeseft.setPNSTerminalID(getPNSTerminalID1);
				}catch (Exception e) {}

			}
			yeseft.setPNSMerchantID(cardDetails.getAcquirerDetails().getMerchantId());


			String label = null;
			if(terminal.iccData.get("50") != null){
				byte[] hex = Hex.fromString((String)terminal.iccData.get("50"));
				label = new String(hex);
			}

			if(!yeseft.getElavonTerm()){
				// These AIDs take the debit MAC path. When getCreditOnly() is set, they are
				// cancelled before any MAC is generated.
				if(getAid().trim().startsWith("A000000277") || getAid().trim().equals("A0000000043060")){
					if( yeseft.getCreditOnly()){
						logging.log(this, 0, 1, "Cancel Debit Transaction (Resaon Credit_Only true");
						cancelTransaction(openTransactionReference);
						throw new STSTransactionException("Cancel Transaction");
					}
					logging.log(this, 0, 1, "Perform EMV_Debit Transaction ----");
					xpiTransactionProgress.macGenrationForDebit(posEntryMode);
				}else{
					if(monerisInterfaceFlag){
						xpiTransactionProgress.macGenrationForMoneris(posEntryMode);
					}

				}


			}


			//Decline transaction for AID starting with A000000277(Interac), in case of C32 Response "Y1" 
			if (yeseft.getTransactionType() != 10 
					&& !getAid().equals("") 
					&& getAid() != null 
					&& getAid().trim().startsWith("A000000277")
					&& c32Response!=null
					&& c32Response.trim().equalsIgnoreCase("Y1")){

				logging.log(this, 0, 1, "Declined Interac Txn (C32Response ::: Y1)");
				getXpiExtendedDebugTagfor();
				transactionResult.getValue()[0] = 5;
				// LastCallPreAuth must hold a Boolean. If it is absent, unboxing throws and the
				// outer catch closes the transaction. When it is true, the declined result is not
				// captured.
				if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
				captureTransaction(transactionResult);
				}
				return;
			}

			//Log the Mastercard Flag Value
			logging.log(this, 0, 1, "Mastercard Flag value : " + yeseft.getIsMasterCard());


			if(yeseft.getTransactionType() != 20 
					&& terminal.iccData.get("9F27")!=null 
					){
				String crptoInfoData=(String)terminal.iccData.get("9F27");
				logging.log(this, 0, 1, "CryptoInfoData After C32 : " + crptoInfoData);
				// Per the log, a first hex digit of "0" in 9F27 is an AAC. An empty 9F27 string
				// throws here, before the inner try, so it reaches the outer catch.
				String firstDigit2=crptoInfoData.substring(0,1);
				if(firstDigit2.equals("0")){
					try{
						logging.log(this, 0, 1, "Go to DECLINED_OFFLINE (AAC) ");
						getXpiExtendedDebugTagfor();
						transactionResult.getValue()[0] = 5;
						if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
							captureTransaction(transactionResult);
						}
						return;
					}catch(Exception ex){
						terminal.logging.log(this,0,1,"Unable to Decline Transaction");
					}
				}
			}



			//Check whether a Refund may go Offline, based on the AID's refundoffline setting
			boolean isEMVDebit = false;
			if(terminal.terminalData.get("isEMVDebit") != null) {
				isEMVDebit = ((Boolean)terminal.terminalData.get("isEMVDebit")).booleanValue();
			}
			System.out.println("isEMVDebit :: "+" " + isEMVDebit);

			if(yeseft.getTransactionType() == 20 && !isEMVDebit){
				String aid = getAid();
				if(aid != null && aid.length() != 0){
					// Built from the AID, for example "terminal.aid.A0000000043060.refundoffline".
					// Only the trimmed value "yes" sends a refund offline.
					String key = "terminal.aid." + aid + ".refundoffline";
					logging.log(this, 0, 1, "Name of  Key is :" + key );
					String refundOffline = getKeyfromTerminaleEmvProps(key);

					if(refundOffline != null && refundOffline.length() != 0 && refundOffline.trim().equals("yes")){
						logging.log(this, 0, 1, "Go to Offline for Refund");
						transactionResult.getValue()[0] = 2;
						if(yeseft.isPinPad("VX820-XPI-UK")) {
							// 40 is the EMV cryptogram information value for a TC. It is forced
							// only for this pin pad, before the offline approval.
							terminal.iccData.put("9F27", "40");
						}
						CVRRchecking();
						XpiApproveOffline(transactionResult);
						if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
						captureTransaction(transactionResult);
						}
						return;
					}
				}
			}

			
			int authDecision ;
			try {

			
				logging.log(this, 0, 1, "Getting Acquirer authorisation.");
				
				logging.log(this, 0, 1, "Response code received in C32 is : " + c32Response);
				
				// Because && binds tighter than ||, this reads ("01") or ("Y1" with transaction
				// type 10). So "Y1" goes online only for type 10, and "01" goes online for any
				// type.
				if(c32Response!=null && c32Response.trim().equals("01") || ((c32Response!=null && c32Response.trim().equals("Y1")) && yeseft.getTransactionType() == 10)) {
					
					logging.log(this, 0, 1, "Go to Online");
					if(yeseft.getGPC()){
						xpiTransactionProgress.getHeader();
					}

					authDecision = this.terminal.cardPaymentSystem.getApproval(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
					
					if(yeseft.getMoneris()){
						yeseft.setShiftSiteID();
					}
					
					setAuthDecition(authDecision);
					
					try{
						// A second approval runs only after a first decision of 84 on the
						// getMoneris() path, or an acquirer message of "84". Any exception in this
						// block, including the one thrown after the cancel at 289, is absorbed by
						// the empty catch, and the first authDecision stands.
						if((yeseft.getMoneris() && authDecision == 84) || (yeseft.getAcqMessage() != null && yeseft.getAcqMessage().equals("84"))){
							logging.log(this, 0, 1, " Calling macGenerationOutOfSink in case Chip ");
							if(!yeseft.getGPC() && !yeseft.getMoneris()){
								xpiTransactionProgress.macGenerationOutOfSink();
							}else{

								String rrn =(String)yeseft.terminal.terminalData.get("RetrievalRefNumber");
								yeseft.setNextSequenceNumber(rrn);
								yeseft.getMACDataGen().setRetrievalRefNumber(yeseft);
								String secondMACData = yeseft.getMACDataGen().getAuthReqMAC(yeseft);
								String resp = testVeriFone.requestMACForMoneris("S66",secondMACData);

								terminal.logging.log(this,0, 1,"After Calling  S66 Response : " + resp);
								if(!resp.trim().equals("00")){
									terminal.logging.log(this, 0, 1, "Response of S70 is UnsuccessFul");
									yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
									throw new STSTransactionException("Cancel Transaction" + resp);
								}
								String MACstr = testVeriFone.getMacBlock();
								terminal.logging.log(this, 0, 1,"MACstr for Moneris in XPI  Second :::::" + MACstr);
								terminal.iccData.put("MAC",MACstr);
								
							}
							Thread.sleep(500);
							
							
							
							authDecision = this.terminal.cardPaymentSystem.getApproval(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
						}
					}catch(Exception e){}
					setAuthDecition(authDecision);

					XPIprocessAuthDecision(authDecision, transactionResult);
				}else{
					// A pre-auth with "Y1" is never approved offline. It shows message "15" and is
					// cancelled.
					if(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue() && c32Response!=null && c32Response.trim().equals("Y1")){
						logging.log(this, 0, 1, "Preauth Transcion:Offline Result :Y1");
						displayMessage("15");
						cancelTransaction(openTransactionReference);
						throw new STSTransactionException("Cancel Transaction");

					}else if(c32Response!=null && c32Response.trim().equals("Y1") && yeseft.getTransactionType() != 10 ){
						logging.log(this, 0, 1, "Go to Offline");
						transactionResult.getValue()[0] = 2;
						CVRRchecking();
						XpiApproveOffline(transactionResult);
						if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
							captureTransaction(transactionResult);
						}
					}else if(c32Response!=null && c32Response.trim().equals("Z1")){
						logging.log(this, 0, 1, "Go to DECLINED_OFFLINE ");
						getXpiExtendedDebugTagfor();
						transactionResult.getValue()[0] = 5;
						if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
						captureTransaction(transactionResult);
						}
					}else{
						// Any C32 response other than "01", "Y1" or "Z1", or a null one, cancels
						// the transaction.
						logging.log(this, 0, 1, "Cancel transaction based on EMV-Online");
						cancelTransaction(openTransactionReference);
						throw new STSTransactionException("Cancel Transaction");
					}

				}

			} catch(STSBusinessLogicException sble ){
				// Any exception raised while routing the C32 response ends here with authDecision
				// 9 and is not rethrown.
				logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
				authDecision = 9;
			}catch(Exception ex){
				logging.log(ex, 0, 1, "Exception : " + ex );
				authDecision = 9;
			}


		} catch (STSTransactionException ste) {
			logging.log(this, 0, 1, "TransactionException : (" + ste.getClass().getName() + ")"
					+ ste.getMessage());
			close(reference);
			throw ste;
		} catch (Exception e) {
			logging.log(e, 0, 1, "Transaction EXception : (" + e.getClass().getName() + ")"
					+ e.getMessage());
			close(reference);
			throw new STSTransactionException(e.getMessage());
		}finally {
			setTransactionNotInProgress();
		}
		// This local shadows the authDecision field. The early returns above skip this call.
		setAuthDecition(authDecision);

	}  


	/**
	 * Completes a transaction after the online or attendant step, using the DF07 result, the DF0B
	 * attendant action and the 8A response code. The reference must match the DF08 value stored by
	 * XPIstartTransaction.
	 */
	public void XPIcontinueTransaction(String transactionReference)
	throws STSTransactionException, CardDetailsException {

		logging.log(this, 0, 1, "Inside XPIcontinueTransaction");
		long amount = 0;
		long amountOther = 0;

		boolean onlineOnly=false;
		//if a transaction is in progess, then we throw an exception.
		if (state) {
			throw new STSTransactionException(
			"No transaction in progress");
		}

		setTransactionInProgress();
		displayMessage("0E");

		try {
			String authResponseCode="";
			byte[] arc = null;
			// 8A can be absent from the issuer data. authResponseCode then stays "".
			if(STSEMVRegistry.getBerTlv(terminal.issuerData, "8A")!=null){
				arc = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
			}
			if(arc!=null && (arc.length!=0)){
				// The 8A bytes become a String here. XpiApproveOffline stores "2", and later steps
				// match that value: an attendant approval then gives result 2, and an attendant
				// decline sends no reversal.
				authResponseCode=new String(arc);
			}

			// Check transaction reference = current transaction.
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"DF08");
			if (tlv == null) {
				throw new STSTransactionException(
				"Transaction not in progress, no transaction reference set.");
			}

			String transRef = new String(tlv.getValue());
			if (!transactionReference.equals(transRef)) {
				throw new STSTransactionException(
				"Another transaction in progress. Transaction references do not match.");
			}

			// Get Transaction Type
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9C");
			tlv.getValue();

			// Get transaction result.
			STSBerTlv transactionResult = (STSBerTlv) STSEMVRegistry
			.getBerTlv(terminal.terminalData, "DF07");
			transactionResult.setReadWrite();
			transactionResult.setFormat(6);

			// Get the amount authorised for authorisation request.
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F02");
			amount = tlv.getValueAsLong();

			// Get the amount cashback for authorisation request.
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F03");
			amountOther = tlv.getValueAsLong();

			// Get the pos entry mode-
			tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F39");
			int posEntryMode = (int)tlv.getValueAsLong();

			logging.log(this, 0, 1, "Transaction result."+transactionResult.getValue()[0]);
			logging.log(this, 0, 1, "Pos entry mode"+posEntryMode);
			// DF0B is required on this path. Attendant actions other than 0 and 2 leave the result
			// byte as it was.
			if (transactionResult.getValue()[0] == 7) {
				// Get the attendent action
				tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(terminal.terminalData,
				"DF0B");
				if (tlv == null) {
					throw new STSTransactionException(
					"No attendent action code set.");
				}

				byte attendentAction = tlv.getValue()[0];
				if (attendentAction == 2) {

					// Check base on POS entry mode here.
					if (posEntryMode == 81) {
						// POS entry mode 81: store approved offline.
						transactionResult
						.getValue()[0] = 2;
						try {
							terminal.cardPaymentSystem
							.postTransaction(terminal.iccData,
									terminal.issuerData,
									terminal.terminalData,
									terminal.cardPaymentSystem
									.getApplTimeout());
						} catch (STSBusinessLogicException sbe) {
							transactionResult
							.getValue()[0] = 5;
							throw sbe;
						}
					} else {
						transactionResult.getValue()[0] = 6;
					}
				} else if (attendentAction == 0) {
					// Attendent declined the sale.
					transactionResult
					.getValue()[0] = 9;
				}
			} else {

				// With attendant approval, an 8A of "2" or "Y3" gives result 2 and any other value
				// gives 1. In both cases the transaction is then posted.
				if (transactionResult.getValue()[0] == 8
						|| transactionResult.getValue()[0] == 18) {
					tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(
							terminal.terminalData, "DF0B");
					if (tlv == null) {
						throw new STSTransactionException(
						"No attendent action code set.");
					}

					byte attendentAction = tlv.getValue()[0];
					if (attendentAction == 2) {
						try {
							if (authResponseCode != null
									&& (authResponseCode.equals("2") || authResponseCode
											.equals("Y3"))) {
								transactionResult
								.getValue()[0] = 2;
							} else {
								transactionResult
								.getValue()[0] = 1;
							}

							terminal.cardPaymentSystem
							.postTransaction(terminal.iccData,
									terminal.issuerData,
									terminal.terminalData,
									terminal.cardPaymentSystem
									.getApplTimeout());
						} catch (STSBusinessLogicException sbe) {
							transactionResult
							.getValue()[0] = 5;
							throw sbe;
						}
					} else if (attendentAction == 0) {
						transactionResult
						.getValue()[0] = 9;

						if (authResponseCode != null
								&& authResponseCode.equals("2")) {
							logging
							.log(this, 0, 1,
							"Attendent declined approved offline transaction. Not sending reversal.");
						} else {
							// Increment seq num for reversal.
							updateTransactionSequenceNo();

							terminal.cardPaymentSystem
							.doReversal(terminal.iccData,
									terminal.issuerData,
									terminal.terminalData,
									terminal.cardPaymentSystem
									.getApplTimeout());
						}
					}

				} else if (transactionResult.getValue()[0] == 6) {
					// Do a referral
					tlv = (STSBerTlv) STSEMVRegistry.getBerTlv(
							terminal.terminalData, "DF0B");
					if (tlv == null) {
						throw new STSTransactionException(
						"No attendent action code set.");
					}

					byte attendentAction = tlv.getValue()[0];
					if (attendentAction == 2) {
						try {
							transactionResult
							.getValue()[0] = 3;
							terminal.cardPaymentSystem
							.doReferral(terminal.iccData,
									terminal.issuerData,
									terminal.terminalData,
									terminal.cardPaymentSystem
									.getApplTimeout());
						} catch (STSBusinessLogicException sbe) {
							transactionResult
							.getValue()[0] = 5;
							throw sbe;
						}
					} else if (attendentAction == 0) {
						transactionResult
						.getValue()[0] = 9;
					}
				} else if (transactionResult.getValue()[0] == 5
						|| transactionResult.getValue()[0] == 4) {
					// Store a declined transaction
					terminal.cardPaymentSystem.postTransaction(terminal.iccData,
							terminal.issuerData,
							terminal.terminalData,
							terminal.cardPaymentSystem.getApplTimeout());
				}
			}
		} catch (STSTransactionException ste) {
			logging.log(this, 0, 1, "STSTransactionException : " + ste.getMessage());
			close(transactionReference);
			throw ste;
		} catch (Exception e) {
			logging.log(e, 0, 1, "Exception : " + e.getMessage());
			close(transactionReference);
			throw new STSTransactionException(e.getMessage());
		} finally {
			setTransactionNotInProgress();
		}
		logging.log(this, 0, 1, "Exiting XPIcontinueTransaction");
	}


	/**
	 * Writes a dummy auth code under 89, an ARC of "2" under 8A and result 2. If building the tags
	 * throws, the result becomes 5 instead. The getDummyAuthCode call sits outside the try.
	 */
	public void XpiApproveOffline(STSBerTlv transactionResult){

		// Get dummy auth code;
		byte[] authCode = terminal.cardPaymentSystem
		.getDummyAuthCode(terminal.terminalData);

		try {
			// Add auth code to transaction
			STSBerTlv authCodeTlv = new STSBerTlv("89",
					authCode.length, authCode);
			terminal.issuerData.put("89", authCodeTlv);

			// Store ARC
			String arc = String.valueOf(2);
			STSBerTlv arcTlv = new STSBerTlv("8A", arc.length(),
					arc.getBytes());
			terminal.issuerData.put("8A", arcTlv);

			// Store approved result
			transactionResult
			.getValue()[0] = 2;
		} catch (Exception ex) {
			logging.log(this, 0, 1, "Error : " + ex.getMessage());
			transactionResult.getValue()[0] = 5;
		}
	}
	private String accType =null;
	private int authDecision;
	private int responseCodeMonerisMac;

	public void setAccountSelResponse(String accType){
		this.accType = accType;
	}
	public String getAccountSelResponse(){
		return accType;
	}

	public boolean  containsOnlyNumbers(String str) {

		//It can't contain only numbers if it's null or empty...
		if (str == null || str.length() == 0)
			return false;

		for (int i = 0; i < str.length(); i++) {

			//If we find a non-digit character we return false.
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}

		return true;
	}
	
	
}
