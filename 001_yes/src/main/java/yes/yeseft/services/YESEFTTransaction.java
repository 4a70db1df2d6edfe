/*
 * Runs one card payment at a time against a terminal's shared data maps. open() prepares the
 * terminal; then startTransaction (swiped or keyed data) or XPIstartTransaction (chip data already
 * read by the reader) validates the card, asks the terminal's card payment system for approval and
 * routes the answer through processAuthDecision or XPIprocessAuthDecision. continueTransaction or
 * XPIcontinueTransaction then finishes work that waits on an attendant decision or a new card
 * read. State passes between these calls in terminal.terminalData, terminal.iccData and
 * terminal.issuerData, with the transaction result held in the first byte of the DF07 tag and the
 * reference in DF08. The state flag refuses a second start or continue while one runs, and close
 * or cancelTransaction clear it; pin pad output goes through displayMessage, and
 * captureTransaction posts the result and may reverse an online approval.
 */
package yes.yeseft.services;

import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.drivers.common.test;
import MelviRo.emv.ChipCardReader;
import MelviRo.emv.request.OnlineEMVTransactionRequest;
import java.util.Calendar;
import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSEMVTerminal;
import sts.businesslogic.STSTerminal;
import sts.common.STSBerTlv;
import sts.common.STSDate;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import sts.businesslogic.STSBusinessLogicException;
import sts.common.STSConstants;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.services.objects.CardDetails;
import sts.common.STSEvent;
import sts.common.STSEventListener;
import sts.drivers.cardholder.STSMagStripeReader;
import sts.common.STSBerTlvException;
import MelviRo.emv.common.ChipReaderConstants;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Deals with EFT transaction variables e.g. language, currency etc
 */
public class YESEFTTransaction
implements
YESEFTConst,
STSEMVConstants
{
	/**
	 * Implements the operations associated with transaction level operations.
	 */
	private STSBerTlv tlv;

	/**
	 * Set by open() and read by nearly every other method. Its terminalData, iccData and
	 * issuerData maps carry all values between calls, so open() must have run before any start,
	 * continue or cancel call, or the first access to terminal fails.
	 */
	private STSEMVTerminal terminal;

  /**
   * True if another transaction is in progress.
   */
	/**
	 * True while a start or continue call runs. A second call during that time is refused.
	 */
	// Is a transaction in progress
	private boolean state=false;

	// Did the last card read fail 
	private boolean lastReadFailure=false;

	/** Logging */
	private STSLogging logging;


	/** Issuer Dataset */
	private EFTIssuerDataSet[] issuerDataset;

	/** Acquirer Dataset */
	private EFTAcquirerDataSet[] acquirerDataset;

	/** The yeseft class */
	private YESEFT yeseft;

	/** The open transaction reference */ 
	public String openTransactionReference = "";

    /**
     * Read as EMV tag name to String value (9F27, 95, 9B, 8A, 9F26, 9F36). Every entry is cast to
     * String.
     */
	//Hashtable to store the populateDataRegistry Entries()
	Hashtable populateDataTable = new Hashtable();

	/**
	 * Assigned from yeseft.getChipCardReader() in XPIstartTransaction and used by
	 * XPIprocessAuthDecision for the completion (C34), tag (C36) and script requests; the swipe
	 * path in startTransaction never assigns it.
	 */
	ChipCardReader chipCardReader = null ; 

	/**
	 * Set only by the constructor that takes it; the other two constructors leave it null. Pin pad
	 * menus, the S11 and S13 prompts, PEM reads, S66 MAC requests and most displayMessage output
	 * go through this object.
	 */
	private test testVeriFone ;
	/**
	 * Chooses the pin pad paths over the local card holder display in displayMessage, and when
	 * true it turns off the amount other and cash back consistency checks at the top of
	 * startTransaction.
	 */
	private boolean XPIInterfaceCardReader ;

	/**
	 * Rebuilt at the start of every XPIprocessAuthDecision call, then filled with the response
	 * code, display status, host decision and issuer authentication data before it is passed to
	 * completeOnlineEMVTransaction.
	 */
	OnlineEMVTransactionRequest onlineEMVTrans = null;

	// variable to manage transaction progress
	private XPITransactionProgress xpiTransactionProgress = null;

	//language code for e-mv xpi
	private String languageCode = "en";
	//country code for e-mv xpi
	private String countryCode = "GB";
	/**
	 * When true, the floor check and the swipe-refund offline approval are skipped.
	 */
	// flag for No Card reader
	private boolean xpiNoCardReader = false;
	/**
	 * Sets the yeseft class to be used during this transaction and sets the transaction state to false
	 * @param yeseft The yeseft class
	 */
	public YESEFTTransaction(YESEFT yeseft) {
		this.state = false;
		this.yeseft = yeseft;
	}
	//constructor for XPI
	public YESEFTTransaction(YESEFT yeseft, test testVeriFone , boolean XPIInterfaceCardReader) {
		this.state = false;
		this.yeseft = yeseft;
		this.testVeriFone = testVeriFone ;
		this.XPIInterfaceCardReader = XPIInterfaceCardReader;	}

	// Constructor for IngenicoiPP350
	public YESEFTTransaction(YESEFT yeseft, TerminalTxnProcessingCommands terminalTxnCommandsiPP350 ,
			boolean XPIInterfaceCardReader) {
		this.state = false;
		this.yeseft = yeseft;
		// This is the only constructor that sets terminalTxnCommandsiPP350; testVeriFone stays
		// null with this constructor.
		this.terminalTxnCommandsiPP350 = terminalTxnCommandsiPP350 ;
		this.XPIInterfaceCardReader = XPIInterfaceCardReader;
	}
	/**
	 * Refreshed from yeseft.getGivexIndicator() in startTransaction. When true it skips the gift
	 * card issuer test in validateCardDetails, the expiry check in startTransaction and the 5F24
	 * tag in loadTransactionDetails.
	 */
	boolean isGivexTxn = false;

	/**
	 * Filled from testVeriFone.getPEM() in startTransaction only when getFDMSUsaDebit() or
	 * getWorldpayUsaDebit() is true, and that happens after validateCardDetails has run;
	 * validateCardDetails therefore sees the value left by an earlier transaction, or the empty
	 * string on first use.
	 */
	String pemCL = "";

	/**
	 * Display and service code calls in this class go through the EVT manager's own
	 * terminalTxnCommandsiPP350, not through this field.
	 */
	public TerminalTxnProcessingCommands terminalTxnCommandsiPP350;
	/**
	 * Initialises the transaction
	 * @param terminal The terminal
	 * @throws STSTransactionException An exception relating to the transaction
	 * @see STSEMVTerminal
	 */
	public void open(STSEMVTerminal terminal)
	throws STSTransactionException 
	{  
		// Lock the application
		if (this.state) {
			throw new STSTransactionException("Transaction already in progress");
		}
		// The flag is set here and cleared again in the finally block, so open() only refuses to
		// overlap a running start or continue call; after it returns no transaction is marked in
		// progress.
		this.setTransactionInProgress();
		try {
			//Checks to see if the terminal is null
			if (terminal == null) {
				throw new STSTransactionException("Terminal data is null.");
			}
			// The terminal is kept for the life of this object. iccData and issuerData get fresh
			// tables on every open(), which drops chip tags, response codes and flags from the
			// previous transaction, while terminalData and its registry tags are kept.
			this.terminal=terminal;
			this.terminal.iccData=new Hashtable();
			this.terminal.issuerData=new Hashtable();
			System.out.println("creating terminaldata");

			// The flag is only overwritten when the key exists, so a value set by an earlier
			// open() persists if the key later disappears from terminalData.
			if (this.terminal.terminalData.get("NO_CARD_READER") != null ){
				xpiNoCardReader = ((Boolean) this.terminal.terminalData.get("NO_CARD_READER")).booleanValue();
			}
			//Creates the Issuer dataset using issuer data in the registry
			EFTIssuerDataSetList list = (EFTIssuerDataSetList)this.terminal.terminalData.get("ISSDS");
			// The ISSDS and ACQDS entries must be present; a missing list makes the dereference
			// throw, and the generic catch below turns that into an STSTransactionException.
			this.issuerDataset = list.getEFTIssuerDataSet();
			//Creates the Acquirer dataset using Acquirer data in the registry
			EFTAcquirerDataSetList acqlist = (EFTAcquirerDataSetList)this.terminal.terminalData.get("ACQDS");
			this.acquirerDataset = acqlist.getEFTAcquirerDataSet();
			//Scoped logging
			this.logging=((STSTerminal) terminal).logging;
			// Set the Transaction date and time
			Calendar transactionDate = Calendar.getInstance();
			// Transaction Date
			tlv=STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9A");
			// The 9A tag is read-only between uses, so it is unlocked for the write and locked
			// again. 9A and 9F21 (EMV transaction date and time) both come from the same Calendar
			// instance, so they describe one moment.
			tlv.setReadWrite();
			tlv.setValue(STSDate.getDateAsLong(transactionDate));
			tlv.setReadOnly();
			// Transaction Time
			tlv=STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F21");
			tlv.setReadWrite();
			tlv.setValue(STSDate.getTimeAsLong(transactionDate));
			tlv.setReadOnly();
			// Update DF07 transaction counter 
			tlv=STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
			// The 9F41 sequence counter is advanced unless the first DF07 byte left by the
			// previous transaction is 0x0D or 0x0E (13 or 14 decimal); in those two cases the next
			// transaction keeps the current number.
			if (tlv.getValue()[0]!=0x0D && tlv.getValue()[0]!=0x0E) {
				this.updateTransactionSequenceNo();
			}
			// Record whether the last card read failed
			Boolean lastRead = new Boolean(lastReadFailure);
			// Copies lastReadFailure as it stands at open time. close() resets the field to false,
			// so this entry is true only when setLastReadFailure() was called after the last
			// close.
			this.terminal.iccData.put("LASTREADFAILURE", lastRead);
			// create an instance of Xpi progress when a card reader is present
			if (!xpiNoCardReader){
				// With NO_CARD_READER true the progress object is not created here, so
				// xpiTransactionProgress keeps its previous value, which is null on first use.
				xpiTransactionProgress = new XPITransactionProgress(this.yeseft, testVeriFone , XPIInterfaceCardReader ,
					   this.terminal);
			}
			// copy the language code from the EFT
			languageCode = yeseft.getLanguageCode() ;
			countryCode = yeseft.getCountryCode();

		} catch (STSTransactionException ste) {
			throw ste;
		} catch (Exception ex) {
			// Any other failure, such as a missing registry tag or dataset list, is wrapped with
			// its class name and message so callers see one exception type.
			throw new STSTransactionException("Exception ("+ex.getClass().getName()+")"+ex.getMessage());
		} finally {
			this.setTransactionNotInProgress();
		}

	}

	/**
	 * Refreshed from MONERIS_FLAG at each start on XPI readers and kept otherwise. It sends the
	 * XPI branch of startTransaction to the MAC step and, for voids, marks TIMEOUT_VOID_TXN in
	 * both decision handlers.
	 */
	boolean monerisInterfaceFlag=false;


   /**
    * Last decision stored through setAuthDecition and returned by getAuthDecition. The local
    * variables of the same name in the start methods shadow it, so only the setter calls change
    * this field.
    */
   private int authDecision;

  /**
   * Validates swiped or keyed card data and drives a swipe transaction to a result in the first
   * DF07 byte. It returns normally for many outcomes (declines, approvals, early results 10, 12
   * and 15) and throws for validation failures or cancels, after close(). The order is: read the
   * type and amount tags, possibly ask credit or debit, check the floor limit, read and validate
   * card details, run cash back, ceiling and expiry checks, load the card tags, run the pin pad
   * confirmation or debit steps, and last ask for approval and hand it to processAuthDecision.
   */
  public void startTransaction(String ref, byte[] cardData) throws STSTransactionException, CardDetailsException {

    logging.log(this, 0, 1, "::: Inside startTransaction ::: ");

    boolean onlineOnly = false;
    boolean TaxRequiredFlagCheck = false;
    boolean onlineConst = false;
    boolean onlineMessageConst =false;
    boolean usaFlag=false;
    boolean processAsDebit = true;
    String serv_code=null;
    int ONLINE_TAX_FLAG = 0x50;
    String PEM_CL= null;

    // PEM_VX820 is read before anything else; a later step in this method may overwrite the same
    // key with "91", which processAuthDecision then reads.
    if(terminal.terminalData.get("PEM_VX820") != null ){
      PEM_CL = (String) terminal.terminalData.get("PEM_VX820");
    }

    // The test and the set below are separate steps. The finally at the end of the method clears
    // the flag on every exit, including the early returns.
    if (state) {
      logging.log(this, 0, 1, "Another Transaction in progress");
      throw new STSTransactionException("Another Transaction in progress");
    }
    setTransactionInProgress();

    try {

        if(XPIInterfaceCardReader && terminal.terminalData.get("MONERIS_FLAG") !=null)
        {
            // The cast unboxes the stored Boolean. A missing key leaves monerisInterfaceFlag at
            // its value from the previous call, because the field is not reset here.
            monerisInterfaceFlag = (Boolean)terminal.terminalData.get("MONERIS_FLAG");
        }

      // Saved so that close() can tell whether the reference it receives belongs to this
      // transaction before showing the completion message.
      openTransactionReference = new String(ref);

      logging.log(this, 0, 1, "Starting transaction reference: " + ref);

      // Ensure terminal data is available.
      if (terminal.terminalData == null) {
        logging.log(this, 0, 1, "Terminal Data not initialised");
        throw new STSTransactionException("TerminalData not initialised.");
      }

      if(terminal.terminalData.get("USACreditDebit") != null ) {
        usaFlag=(Boolean) terminal.terminalData.get("USACreditDebit");
      }

      // For US credit and debit terminals the per-transaction flags are reset first: online PIN
      // false, tax not required, empty approved amount and empty debit trace number, so values
      // from a previous transaction are replaced before any step reads them.
      if(usaFlag) {
        terminal.iccData.put("OnlinePinFlag", onlineConst);
        terminal.terminalData.put("TaxRequiredFlag",TaxRequiredFlagCheck);
        terminal.terminalData.put("ApprovedAmount","");
        terminal.terminalData.put("DebitTraceNumber","");
      }

      // Load the transaction reference.
      logging.log(this, 0, 1, "Transaction Reference check.");

      // Any old DF08 entry is removed and replaced by a new TLV holding the reference bytes;
      // continueTransaction, XPIcontinueTransaction and cancelTransaction compare their argument
      // against this value.
      terminal.terminalData.remove("DF08");
      tlv = new STSBerTlv("DF08", ref.length(), ref.getBytes());
      tlv.setFormat(2);
      terminal.terminalData.put("DF08", tlv);

      // Load a status for the transaction result.
      logging.log(this, 0, 1, "Transaction Result check");

      STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
      // The result tag is made writable and given format 6; every outcome below is recorded by
      // writing into the first byte of the array returned by getValue().
      transactionResult.setReadWrite();
      transactionResult.setFormat(6);

      // Ensure a transaction type has been set.
      logging.log(this, 0, 1, "Transaction Type check");
      tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9C");
      byte[] transactionType = tlv.getValue();

      // ENsure an amount has been set.
      logging.log(this, 0, 1, "Transaction Amount check");
      tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F02");
      long amount = tlv.getValueAsLong();

      // Ensure an amount other has been set.
      logging.log(this, 0, 1, "Transaction Amount Other check.");
      tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F03");
      long amountOther = tlv.getValueAsLong();

      // Without the XPI reader, cash back and amount other must agree: a cash back type with
      // amount other 0 sets result 12, shows "08" and returns, and a non-zero amount other on
      // another type throws. With XPIInterfaceCardReader true neither check runs.
      if (!XPIInterfaceCardReader && (amountOther == 0)) {
        if (transactionType[0] == STSConstants.ISO_CASHBACK[0]) {
          logging.log(this, 0, 1, "Amount Other not set for PWCB transaction.");
          transactionResult.getValue()[0] = 12;
          // Tell operator to remove card.
          displayMessage("08");
          // This return still passes through the finally, so the flag is cleared, but close() is
          // not called and the reference stays open for a later continue.
          return;
        }
      }
      else if (!XPIInterfaceCardReader && (transactionType[0] != STSConstants.ISO_CASHBACK[0])) {
        logging.log(this, 0, 1, "Amount Other set for non CASHBACK transaction.");
        throw new STSTransactionException("Amount Other set for non CASHBACK transaction.");
      }

      // Ensure a POS entry mode has been set.
      logging.log(this, 0, 1, "POS Entry Mode check");
      tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F39");
      int posEntryMode = (int)tlv.getValueAsLong();

      // A zero amount is only accepted for a contactless sale with acquirer '30' or '53'.
      String acqCodeWP = "";
      if(terminal.terminalData.get("Worldpay_ACQ_CODE")!=null){
          acqCodeWP = (String)terminal.terminalData.get("Worldpay_ACQ_CODE");
      }

      // Worked cases: amount 500 always enters; amount 0 enters only with acquirer code "30" or
      // "53", entry mode 0x51 and transaction type 0. Any other zero amount skips the whole block
      // and ends with result 10 and message "08".
      if ( (((amount == 0) && (acqCodeWP != null) && (!acqCodeWP.equals("")) && ( (acqCodeWP.equals("30")) || (acqCodeWP.equals("53")) ) && (posEntryMode == 0x51) && (yeseft.getTransactionType() == 0))
                    || (amount != 0) ) ) {

            // The credit or debit menu needs a card reader, a US terminal that is not credit-only
            // and the debit BIN range flag; checkAcctSelection can still turn it off.
            // processAsDebit starts true and only the "11" answer clears it.
            if(!xpiNoCardReader && usaFlag && (!yeseft.getCreditOnly()) && (yeseft.getUSDebitBinRangeFlag())) {
               boolean acctSelect  = checkAcctSelection();
               String confirmResponse ="";
               boolean responseFlag=true;
               if(acctSelect) {
                 EVTTransactionManager evtManager = yeseft.getEVTManager();
                 evtManager.displayUserMessage(MessageResource.getMessage("Credit_Debit_Selection", "Select - Credit/Debit"));
                 // The S13 menu repeats every 200 ms until the pin pad answers "11", "12" or "02";
                 // any other answer, including null or empty, asks again, and the loop has no
                 // count or time limit of its own.
                 while(responseFlag)
                 {
                    confirmResponse=testVeriFone.displayMenu("S13",MessageResource.getMessage("T_select", "SELECT"),"","",MessageResource.getMessage("T_credit", "CREDIT"),MessageResource.getMessage("T_debit", "DEBIT"),"");

                    if(confirmResponse!=null && !confirmResponse.equals("") &&
                       (confirmResponse.equals("11")||confirmResponse.equals("12") || confirmResponse.equals("02")))
                      responseFlag=false;
                    Thread.sleep(200);

                 }
                 // "02" ends the transaction with a time-out exception, which the outer catch
                 // turns into close() and a rethrow; "12" keeps processAsDebit true.
                 if(confirmResponse!=null && !confirmResponse.equals("") && (confirmResponse.equals("02"))) {
                    terminal.logging.log(this, 0, 1,"Transaction timed out in credit or debit selection.S13 response::"+confirmResponse);
                    throw new STSTransactionException("Transaction Timed out");
                 }
                 if(confirmResponse!=null && !confirmResponse.equals("") && (confirmResponse.equals("11"))) {
                    terminal.logging.log(this, 0, 1,"Processing debit transaction as credit as per merchant selection");
                    processAsDebit=false;
                 }
                evtManager.displayUserMessage("");
                }

              terminal.logging.log(this, 0, 1,"processAsDebit::"+processAsDebit);
            }

      int floorCheckReturnSAF =0;
      // The floor check runs for every entry mode except 0x01 and 0x51. Its exceptions are
      // ignored, leaving 0, and only a positive result is stored as FLOOR_LIMIT_SAF: an amount at
      // or below the floor limit stores 1, above it stores 2.
      if (posEntryMode != 0x01 && posEntryMode !=0x51){
          try{
           floorCheckReturnSAF = checkFloorLimit(yeseft.getApplPAN());
          }
          catch(Exception ex) {
            //ignore exception
          }
          if(floorCheckReturnSAF > 0) {
              terminal.terminalData.put("FLOOR_LIMIT_SAF", new Integer(floorCheckReturnSAF));
          }
         }

      //Set the AVS details if present into the terminal data
      if (terminal.terminalData.get("AVSDetails") != null && !((String)terminal.terminalData.get("AVSDetails")).equals("")){
          // AVS details are moved rather than copied: the terminalData entry is blanked after
          // copying, so the next transaction sees AVSDetailsFlag false unless new details are
          // supplied. processAuthDecision reads the flag for entry mode 81.
          terminal.iccData.put("AVSDetailsFlag", new Boolean(true));
          terminal.iccData.put("AVSDetails",terminal.terminalData.get("AVSDetails"));
          terminal.terminalData.put("AVSDetails","");
      }
      else {
        terminal.iccData.put("AVSDetailsFlag", new Boolean(false));
      }

      int stripe_fall =0;
      CardDetails cardDetails=null;
      // Get the service code.
      logging.log(this, 0, 1, "Transaction Details check");

      // Read once per start; validateCardDetails and loadTransactionDetails read this field, so it
      // must be set before either runs.
      isGivexTxn = yeseft.getGivexIndicator();
      int type=0;
      // Validate the card details.
      try{
      // If getTransactionType throws, type stays 0, which takes the ordinary card branch below.
      try{
        type = yeseft.getTransactionType();
      }catch(Exception e){}

      // Types 51 to 55 take the gift card branch further down; every other type reads card
      // details, runs the pin pad prompts and handles the service code here.
      if((type != 51) && (type != 52) && (type != 53) && (type != 54) && (type != 55)){
        // It is not a gift card transaction.
        if( usaFlag && posEntryMode != 0x51 && posEntryMode !=0x01 ){
          cardDetails = YESEFT.cardDetails;
        }
        else {
          cardDetails = CardUtils.getCardDetails(cardData, logging,issuerDataset, acquirerDataset, XPIInterfaceCardReader, usaFlag, processAsDebit);
        }
        if (!xpiNoCardReader){
            // The int type is compared with the byte ISO_CASHBACK[0] after widening. When the
            // range allows PWCB, the cash back prompt is shown and the thread spins until the EVT
            // manager's cashBackButtonClicked becomes true, with no sleep or time limit.
            if( yeseft.isPinPad("VX820-XPI-UK") && (type == ISO_CASHBACK[0] ||  (type == 0) ) ){
                  logging.log(this, 0, 1, "test purpsoe pwcb :" + cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB());
                logging.log(this, 0, 1, "test purpsoe trans type :" + transactionType[0]);
                if(!cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB()){
                      if (type == ISO_CASHBACK[0]) {
                        logging.log(this, 0, 1, "PWCB transaction not allowed on the card.");
                        throw CardDetailsExceptionFactory.getCardDetailsException(8);
                      }
                }
                else{
                    yeseft.getEVTManager().askCashBack();
                    while(!yeseft.getEVTManager().cashBackButtonClicked) {
                    }
                }
            }
        }

        // The amount confirmation is shown only when amtConfirmFlag is present and true; a missing
        // key counts as false.
        if (!xpiNoCardReader && ((usaFlag) || yeseft.isPinPad("VX820-XPI-UK"))){
        boolean amtConfirmFlag =false;
        if(terminal.terminalData.get("amtConfirmFlag")!=null){
          amtConfirmFlag=((Boolean)terminal.terminalData.get("amtConfirmFlag")).booleanValue();
	}
         if (amtConfirmFlag) {
            yeseft.showConfirmationScreen();
            yeseft.displayMessage("0E");
      }
    }

        logging.log(this, 0, 1, "Card details validity check");

        // serv_code stays null for a missing or empty service code, and the fallback step below
        // then does nothing.
        if (cardDetails.getServiceCode() != null && cardDetails.getServiceCode().length > 0) {
      serv_code = new String(cardDetails.getServiceCode());
        }

        // Handle the fallback processing
        logging.log(this, 0, 1, "The service code is  ::: " + serv_code );

        yeseft.setServiceCodeForCompletion(serv_code);

        // A service code starting with "1" sets the first DF07 byte to stripe_fall, which is
        // always 0 here, and stores LASTREADFAILURE false in iccData; the lastReadFailure field
        // itself is not changed.
        if(serv_code != null && serv_code.length() > 0 && serv_code.startsWith("1")) {
          transactionResult.getValue()[0] = (byte) stripe_fall;
      Boolean lastRead = new Boolean(false);
          terminal.iccData.put("LASTREADFAILURE",lastRead);
      }


      }else {
        // Getting the Card Details for gift card transactions
      logging.log(this, 0, 1, "Calling getCardDetailsForGiftCard");        
        // Gift card details come from a separate helper that receives isGivexTxn; the service
        // code, cash back prompt and fallback steps above are skipped for these types.
        cardDetails = CardUtils.getCardDetailsForGiftCard(cardData, logging,issuerDataset, acquirerDataset, XPIInterfaceCardReader, isGivexTxn);
      }
        // The PIN flag is reset before validation. validateCardDetails returns 0, 1, 2 or 3: 1
        // throws in the switch below, 2 sets onlineOnly, and 0 and 3 pass, with 3 later choosing
        // the response 3 branch of the XPI path.
        yeseft.setPinFlag(0);
      int response = validateCardDetails(cardDetails, transactionType[0], posEntryMode);

        if (usaFlag){
            // Online PIN is requested for US debit only when the terminal is not credit-only, the
            // BIN range flag is set and the merchant did not pick credit. ONLINE_PIN_VERIFIED and
            // isDebit are then set, so processAuthDecision captures an approval straight away with
            // result 1.
            if((!yeseft.getCreditOnly()) && (yeseft.getUSDebitBinRangeFlag()) && (processAsDebit))
            {
                logging.log(this, 0, 1, "Inside Pin Entry");
                onlineConst=true;
                yeseft.setPinFlag(1); // for US debit set that this is online pin transaction
                onlineMessageConst=true;
                terminal.iccData.put("OnlinePinFlag", onlineConst);
                yeseft.setOnlinePin(onlineMessageConst);
            yeseft.getOnlinePin(new String(cardDetails.getPan()));

                terminal.terminalData.put("ONLINE_PIN_VERIFIED",new Boolean(true));

                //set isDebit=true
                terminal.iccData.put("isDebit",new Boolean(true));

            }
            // Only this local is set back to false; the value already passed to setOnlinePin is
            // not changed by it.
            onlineMessageConst=false;
            displayMessage("0E");
            EVTTransactionManager evtManager = yeseft.getEVTManager();
            evtManager.displayUserMessage(MessageResource.getMessage("pleaseWait", "PLEASE WAIT"));
        }

        switch (response) {

          case 1 :
            logging.log(this, 0, 1, "Validity check failure.");
            throw CardDetailsExceptionFactory.getCardDetailsException(21);
          case 2 :
            onlineOnly = true;
            break;
          default:
            logging.log(this, 0, 1, "Validity check successful2");
        }

        // The PAN text decides whether tax is required; only a true answer overwrites the
        // TaxRequiredFlag reset at the top.
        if (usaFlag && yeseft.getTaxRequired(new String(cardDetails.getPan()))){
                TaxRequiredFlagCheck =true;
                terminal.terminalData.put("TaxRequiredFlag",TaxRequiredFlagCheck);
                logging.log(this, 0, 1, " In Checking TaxRequired Flag.");

        }

        // Set the XPI track 2 data for Moneris.
        if ((yeseft.getMoneris()) && ((posEntryMode == 0x01)||(posEntryMode == 0x51))){
                // Builds a track 2 style string from PAN and expiry; for example PAN "1234" and
                // expiry "2512" give ";1234=2512?".
                yeseft.setTrack2DataXPI(";"+new String(cardDetails.getPan()) + "=" + new String(cardDetails.getExpiryDate()) + "?");
        }

    if(!yeseft.isPinPad("VX820-XPI-UK")){
        // Except on the "VX820-XPI-UK" pin pad, a getElavonTerm() terminal asks for an online PIN
        // when the service code is exactly "220", then marks the PIN as verified and the card as
        // debit.
        if( (yeseft.getElavonTerm()) && (cardDetails.getServiceCode()!= null) &&  (cardDetails.getServiceCode().length > 0)
              &&  (new String(cardDetails.getServiceCode()).equals("220"))){
            yeseft.getOnlinePin(new String(cardDetails.getPan()));
            terminal.terminalData.put("ONLINE_PIN_VERIFIED",new Boolean(true));

            //set isDebit=true
            terminal.iccData.put("isDebit",new Boolean(true));
        }
      }

        // LastCallPreAuth is unboxed without a null test, so terminalData must hold it before any
        // start. When it is true, a card range without pre-auth support is refused with code 25.
        if(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue() &&
          (!cardDetails.getRangeDetails().getEFTCommonDataSet().getPreAuth())){
            throw CardDetailsExceptionFactory.getCardDetailsException(25);
        }

      // first check that the transaction type is correct for the service code (i.e. cash only).
      if ((transactionType[0] == ISO_CASHONLY[0]) && (transactionResult.getValue()[0] != 13)) {
        logging.log(this, 0, 1, "Mag Stripe Cash Advance transaction not allowed on APACS 30.");
        throw CardDetailsExceptionFactory.getCardDetailsException(20);
      }

        if(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue() &&
            (!cardDetails.getRangeDetails().getEFTCommonDataSet().getPreAuth())) {
            throw CardDetailsExceptionFactory.getCardDetailsException(25);
        }
      // Check whether a cash back amount has been set and validiate it against the maximum
      // cash back amount in the details for this card.

        if(!XPIInterfaceCardReader) {
              logging.log(this, 0, 1, "test purpsoe trans type :" + transactionType[0]);
              logging.log(this, 0, 1, "test purpsoe pwcb :" + cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB());
              // On the non-XPI path a cash back transaction needs a range allowing PWCB and an
              // amount other within the acquirer's getCashCL(); for example with a cash limit of
              // 5000, an amount other of 6000 throws code 13.
              if (transactionType[0] == ISO_CASHBACK[0]) {

                if(!(cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB())) {
                  logging.log(this, 0, 1, "PWCB transaction not allowed on the card.");
                  throw CardDetailsExceptionFactory.getCardDetailsException(8);
                }

                if (amountOther > cardDetails.getAcquirerDetails().getCashCL()) {
                 logging.log(this, 0, 1, "Cash amount exceeds the maximum cash back limit. Max cash back limit is " +
                          String.valueOf(cardDetails.getRangeDetails().getCashCeilingLimit()));
                  throw CardDetailsExceptionFactory.getCardDetailsException(13);
                }
              }
          }

      // Check whether the amount is below the ceiling limit.
      if (amount > cardDetails.getAcquirerDetails().getCeilingLimit()) {
        // The ceiling check applies to ordinary and gift card paths alike; for example ceiling
        // 100000 and amount 100001 throws code 24.
        logging.log(this, 0, 1, "Amount exceeds the maximum amount limit. Max amount limit is " +
                  String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
        throw CardDetailsExceptionFactory.getCardDetailsException(24);
      }

      // Expiry is checked only when isGivexTxn is false and the range enables it. On the
      // "VX820-XPI-UK" pin pad a failed check gets a second chance through chkFutureExpiryDate
      // before the card counts as expired.
      if(!isGivexTxn){                //should not check Expiry date for Gift Card transaction
        // Check the expiry date of the card.
        logging.log(this, 0, 1, "Expiry Date check for expirydate:");
        byte[] expiryDate = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
        if (cardDetails.getRangeDetails().getChkExpDate()) {
      logging.log(this, 0, 1, "Checking expirydate");
            boolean checkExp = CardUtils.checkExpirationDate( expiryDate );

      if(!checkExp)
      {
        if( yeseft.isPinPad("VX820-XPI-UK") ){

          checkExp = CardUtils.chkFutureExpiryDate( expiryDate );
        }
      }

            if (!checkExp) {
             logging.log(this, 0, 1, "Expired Card.");
             // Before code 14 is thrown, a keyed entry (mode 0x01) on a getMoneris() terminal
             // stores the packed PAN as 5A with format 6, so the expired card's number is still in
             // iccData.
             if (yeseft.getMoneris() && posEntryMode == 0x01){
               byte[] pan = cardDetails.getPan();
                byte[] packedPan = Hex.fromString( new String(pan) );
                                tlv = new STSBerTlv("5A", packedPan.length, packedPan);
                                tlv.setFormat(6);
                                terminal.iccData.put("5A", tlv);
              }
            throw CardDetailsExceptionFactory.getCardDetailsException(14);
            }
        } else {
        logging.log(this, 0, 1, "Expiration date check disabled.");
        }
    }

      // loadTransactionDetails fills 50, 5A, 5F24, 5F34, a built 57 for keyed cards and 5F25; any
      // failure inside it becomes card details error 18.
      logging.log(this, 0, 1, "Loading transaction details :");
      // Load some transaction details from the card details.
      loadTransactionDetails(cardDetails);

      // Load the track 2 equivalent data if the card details were not keyed.
      if (!cardDetails.isKeyedCardDetails()) {
        // For swiped data, tag 57 is cardData unchanged when its last byte is '?', otherwise
        // cardData without its last two bytes; for example 40 bytes not ending in '?' give a 38
        // byte tag.
        byte[] track2Data;
        if( cardData[cardData.length-1] == '?') {
          track2Data = new byte[cardData.length];
        } else {
          logging.log(this, 0, 1, "Loading track2data :");
          track2Data = new byte[cardData.length - 2];
          logging.log(this, 0, 1, "##### track2data :" + Hex.toString(track2Data));

        }
        System.arraycopy(cardData, 0, track2Data, 0, track2Data.length);
        tlv = new STSBerTlv("57", track2Data.length, track2Data);
        tlv.setFormat(4);
        terminal.iccData.put("57", tlv);
      }

        // Set the PNS terminal id from the card details.
        if ((XPIInterfaceCardReader || xpiNoCardReader) && !(yeseft.getElavonTerm())){
            // The PNS terminal id comes from the acquirer's term sequence number on XPI or
            // no-reader setups that are not getElavonTerm(); the PNS merchant id is set on every
            // path.
            String getPNSTerminalID = cardDetails.getAcquirerDetails().getTermSeqNo();
            yeseft.setPNSTerminalID(getPNSTerminalID);
        }

         yeseft.setPNSMerchantID(cardDetails.getAcquirerDetails().getMerchantId());

   //To Display the Gratuity amount screen.
   Boolean gratuityAmountFlagnw = (Boolean)terminal.terminalData.get("gratuityAmountFlag");

   // Gratuity is asked only on the "VX820-XPI-UK" pin pad, outside entry mode 0x51, and only when
   // gratuityAmountFlag is present and true; the display is cleared and the code waits 300 ms
   // first.
   if ((posEntryMode != 0x51 ) && (yeseft.isPinPad("VX820-XPI-UK")) && (gratuityAmountFlagnw != null) ){
     if(gratuityAmountFlagnw.booleanValue()){
        displayMessage("");
      Thread.sleep(300);
      logging.log(this, 0, 1, "Inside Gratuity :");
        yeseft.doGratuity(1);
     }
    }

        // This branch covers XPI readers on non-US terminals that are not getElavonTerm(). The
        // else part handles all other setups, including two cases that set result 12 and return
        // without asking for approval.
        if(XPIInterfaceCardReader && !xpiNoCardReader && !(yeseft.getElavonTerm()) && !usaFlag){
            // response 3 is a contactless card read
            if (response != 3 && !monerisInterfaceFlag){
                if(!yeseft.getElavonTerm()) {
                    terminal.iccData.put("isDebit",new Boolean(false));
                }
                if(yeseft.getGPC()) {
                    xpiTransactionProgress.getHeader();
                }
                // A getChipStripeOrKeyed() value other than 1 picks one of two paths: ordinary
                // sales run checkCreditCardCondition, while refunds (type 20), voids (type 10) and
                // pre-auths may show an amount confirmation on the pin pad.
                if((yeseft.getChipStripeOrKeyed() != 1) && (yeseft.getTransactionType() != 20) && (yeseft.getTransactionType() != 10)
                        && !(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue())) {
                    logging.log(this, 0, 1, "Call checkCreditCardCondition ");
                    xpiTransactionProgress.checkCreditCardCondition();
                } else if((yeseft.getChipStripeOrKeyed() != 1) && ((yeseft.getTransactionType() == 20) || (yeseft.getTransactionType() == 10)
                        || (((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()))) {
                    // Refund, void or pre-auth: let the customer confirm the amount on the pin pad.
                    logging.log(this, 0, 1, "Call Refund ");
                    Boolean amtConfirmFlag = null;
                    if(terminal.terminalData.get("amtConfirmFlag")!=null){
                        amtConfirmFlag=(Boolean)terminal.terminalData.get("amtConfirmFlag");
                    }
                    if(amtConfirmFlag == null) {
                        amtConfirmFlag = new Boolean(false);
                    }
                    if(amtConfirmFlag.booleanValue()) {
                        String message = null;
                        String message3 = null;
                        boolean walletflag = false;
                        if(terminal.terminalData.get("WALLET_FLAG") != null) {
                            walletflag = (Boolean)terminal.terminalData.get("WALLET_FLAG");
                        }
                        // The amount is in minor units and divided by 100 for display, so 1250
                        // becomes 12.5; with WALLET_FLAG true the amount shown is 0.0.
                        double confirmAmount;
                        if(walletflag) {
                            confirmAmount = 0.0;
                        } else {
                            confirmAmount = yeseft.getAmount();
                        }
                        confirmAmount = confirmAmount / 100.0;
                        Double amt = 100000.0;

                        // Pad the transaction name so that it is centred on the pin pad.
                        if(yeseft.getTransactionType() == 20) {
                            logging.log(this, 0, 1, "inside this refund............. ");
                            message = MessageResource.getMessage("R_refund", "Refund");
                            message = message.toUpperCase();
                            // The localized label sets the padding: "REMBOURS", "ANNULER", "VENTE"
                            // and "PRE-AUT" each get their own widths, and every width is a few
                            // spaces shorter on a getMoneris() terminal.
                            if(message.equals("REMBOURS")) {
                                if(yeseft.getMoneris()) {
                                    message3 = "    " + message;
                                } else {
                                    message3 = "        " + message;
                                }
                            } else if(yeseft.getMoneris()) {
                                message3 = "      " + message;
                            } else {
                                message3 = "          " + message;
                            }
                        } else if(yeseft.getTransactionType() == 10) {
                            message = MessageResource.getMessage("void", "Void");
                            message = message.toUpperCase();
                            if(message.equals("ANNULER")) {
                                if(yeseft.getMoneris()) {
                                    message3 = "       " + message;
                                } else {
                                    message3 = "        " + message;
                                }
                            } else if(yeseft.getMoneris()) {
                                message3 = "          " + message;
                            } else {
                                message3 = "           " + message;
                            }
                        } else if(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()) {
                            if(walletflag) {
                                message = MessageResource.getMessage("R_sale", "Sale");
                                message = message.toUpperCase();
                                if(message.equals("VENTE")) {
                                    if(yeseft.getMoneris()) {
                                        message3 = "         " + message;
                                    } else {
                                        message3 = "           " + message;
                                    }
                                } else if(yeseft.getMoneris()) {
                                    message3 = "          " + message;
                                } else {
                                    message3 = "            " + message;
                                }
                            } else {
                                message = MessageResource.getMessage("R_preauth", "Pre-Auth");
                                message = message.toUpperCase();
                                if(message.equals("PRE-AUT")) {
                                    if(yeseft.getMoneris()) {
                                        message3 = "     " + message;
                                    } else {
                                        message3 = "         " + message;
                                    }
                                } else if(yeseft.getMoneris()) {
                                    message3 = "     " + message;
                                } else {
                                    message3 = "        " + message;
                                }
                            }
                        }

                        String displayMessage = "OK=OUI ?";
                        String displayMessageAmount = "";
                        String message2 = "                 ";
                        String currencyCode = "USD";
                        currencyCode = yeseft.getCurrencyAbbr();
                        terminal.logging.log(this, 0, 1, "currencyCode::" + currencyCode);
                        if(currencyCode.equalsIgnoreCase("CAD") || currencyCode.equalsIgnoreCase("USD")) {
                            currencyCode = "$";
                        }
                        displayMessageAmount = currencyCode + Double.toString(confirmAmount);
                        // Show the amount with two decimals.
                        String lastDigit = displayMessageAmount.substring(displayMessageAmount.indexOf('.') + 2, displayMessageAmount.length());
                        if(lastDigit.equals("") || lastDigit.equals("0")) {
                            displayMessageAmount = displayMessageAmount + "0";
                        }
                        String confirmResponse = "";
                        // Amounts below 100000.0 use the two-line S11 prompt, where any answer but
                        // "00" cancels. Larger amounts use the S13 menu, which repeats until the
                        // answer is "00", "01", "03" or "04", and none of those answers cancels.
                        if(confirmAmount < amt) {
                            try {
                                displayMessageAmount = displayMessageAmount + " OK?";
                                confirmResponse = testVeriFone.displayMsgWaitKey("S11", message, displayMessageAmount);
                                terminal.logging.log(this, 0, 1, "ConfirmResponse  S11:" + confirmResponse);
                                if(confirmResponse == null || !confirmResponse.equals("00")) {
                                    terminal.logging.log(this, 0, 1, "Response of confirmResponse is UnsuccessFul");
                                    throw new STSTransactionException("Cancel Transaction");
                                }
                            } catch(STSTransactionException ste) {
                                terminal.logging.log(ste, 0, 1, "Exception in showConfirmationScreen");
                                throw ste;
                            }
                        } else {
                            terminal.logging.log(this, 0, 1, "message..." + message);
                            terminal.logging.log(this, 0, 1, "messageamount..." + displayMessageAmount);
                            terminal.logging.log(this, 0, 1, "display message amount....." + displayMessage);
                            boolean Response = true;
                            while(Response) {
                                terminal.logging.log(this, 0, 1, "message..." + message);
                                terminal.logging.log(this, 0, 1, "messageamount..." + displayMessageAmount);
                                terminal.logging.log(this, 0, 1, "display message amount....." + displayMessage);
                                confirmResponse = testVeriFone.displayMenu("S13", "", "", message2, message3, displayMessageAmount, displayMessage);
                                terminal.logging.log(this, 0, 1, "ConfirmResponse  S13:" + confirmResponse);
                                if(!confirmResponse.equals("00") && !confirmResponse.equals("01")
                                        && !confirmResponse.equals("03") && !confirmResponse.equals("04")) {
                                    confirmResponse = "";
                                    Response = true;
                                    continue;
                                }
                                Response = false;
                            }
                        }
                    }
                }
            } else {
                // On this path a credit-only terminal cancels: cancelTransaction sets result 9 and
                // closes, then the exception reaches the outer catch, which calls close() again
                // and rethrows.
                if(yeseft.getCreditOnly()){
                    cancelTransaction(openTransactionReference);
                    throw new STSTransactionException("Cancel Transaction");
                }
                if(response == 3) { //Contactless Card
                    // With PEM_VX820 "07" on the "VX820-XPI" pin pad, a response 3 read is marked
                    // not debit and no further pin pad step runs; otherwise it is marked debit,
                    // setResponse(3) records the code and checkDebitCardCondition runs with the
                    // entry mode.
                    if( yeseft.isPinPad("VX820-XPI") && PEM_CL != null && !PEM_CL.equals("") && PEM_CL.equalsIgnoreCase("07")) {
                       System.out.println("Put isDebit flag false in emv contactless where transaction type as refund");
                        //set isDebit=false
                        terminal.iccData.put("isDebit",new Boolean(false));
                    }
                    else{   //M Stripe Contacless/EMV Contactless .
                      terminal.iccData.put("isDebit",new Boolean(true));
                          setResponse(3);
                          xpiTransactionProgress.checkDebitCardCondition(posEntryMode);
                      }
                } else if(monerisInterfaceFlag && response != 3) {
                    // Reached only for responses other than 3 on the MONERIS_FLAG interface:
                    // ordinary sales run the credit card check first, and the MAC step then runs
                    // for every transaction type.
                    if((yeseft.getChipStripeOrKeyed() != 1) && (yeseft.getTransactionType() != 20) && (yeseft.getTransactionType() != 10)
                            && !(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue())) {
                        logging.log(this, 0, 1, "Call checkCreditCardCondition ");
                        xpiTransactionProgress.checkCreditCardCondition();
                    }
                    xpiTransactionProgress.macGenrationForMoneris(posEntryMode);
                }
            }
        } else {
        // Worldpay check for debit transaction
        if (yeseft.getWorldpayUsaDebit() && cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB()) {
                // Either early return here leaves result 12 in DF07 without asking for approval;
                // continueTransaction treats 12 like 10, reads the card again and then asks for
                // approval.
                System.out.println("<<<<<<  TEST 1.1 >>>>>>");
                transactionResult.getValue()[0] = 12;
                return;
        }
        // For POS cash back, indicate that cash back is allowed for this card.
        if(!yeseft.getElavonTerm() && !usaFlag && (transactionType[0] == ISO_GOODSnSERVICES[0]) && (posEntryMode == 0x02 )&&
                (((STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0A").getValue()[0] &  0x02 ) == 0x02 ) && CardUtils.isCashBackAllowed(cardDetails.getServiceCode()))&&
                cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB()) {
                // Cash back is offered only for goods and services at entry mode 0x02, when bit
                // 0x02 of the first DF0A byte is set, the service code allows it and the range
                // allows PWCB; for example a DF0A byte of 0x03 passes the bit test and 0x01 does
                // not.
                System.out.println("<<<<<<<<  TEST 1.2 >>>>>>>");
                transactionResult.getValue()[0] = 12;
                return;
        }
        }
    }

      catch (CardDetailsException cde) {
        logging.log(this, 0, 1, "Error : " + cde.getErrorMsg() + " Reason : " + cde.getErrorReason());
        terminal.iccData.put("FactoryErrorCode", new Integer(cde.getFactoryErrorCode()));
        // Error code 34019 does not end the transaction: it sets result 15, shows message "11" and
        // returns normally. Every other card details error is rethrown after FactoryErrorCode is
        // stored in iccData.
        if (cde.getErrorCode() == 34019) {
          // If the Mag-Stripe fallback is used without an ICC read failure
          // a waring should be displayed.
          logging.log(this, 0, 1, "Mag Stripe used without an ICC read failure.");
          transactionResult.getValue()[0] = 15;
          displayMessage("11");
          return;
        }
        throw cde;
      }



        // isDebit is only consulted when getFDMSUsaDebit() is true; otherwise isDebitFlag stays
        // false and the offline refund rule below can apply.
        boolean isDebitFlag = false;
        if(yeseft.getFDMSUsaDebit() && (terminal.iccData.get("isDebit") != null)) {
            Boolean isdebitTrans = (Boolean)terminal.iccData.get("isDebit");
            isDebitFlag = isdebitTrans.booleanValue();
        }

        logging.log(this, 0,  1,"FDMS US DEBIT::"+yeseft.getFDMSUsaDebit());
        logging.log(this, 0,  1,"WORLDPAY US DEBIT::"+yeseft.getWorldpayUsaDebit());

        // US debit pinless transaction
            if((yeseft.getFDMSUsaDebit()) || (yeseft.getWorldpayUsaDebit())){
                pemCL = testVeriFone.getPEM();
            if (yeseft.getWorldpayUsaDebit()) {
                    logging.log(this, 0, 1, "Value of Worldpay UsDebit pemCL::"+pemCL);
            } else {

                    logging.log(this, 0, 1, "Value of FDMS UsDebit pemCL::"+pemCL);
            }
                // A PEM answer of "1" is rewritten as "91" in terminalData for later steps. Then
                // an amount within the floor limit is approved offline with result 2 and message
                // "03", captured and returned; a pre-auth skips the capture and carries on to the
                // later steps.
                if(pemCL != null && !pemCL.equals("") && pemCL.equals("1")){
                     terminal.terminalData.put("PEM_VX820", "91");
                    if (checkFloorLimit(yeseft.getApplPAN()) == 1) {
                        logging.log(this, 0, 1, " Offline :: Transaction amount is less then floor limit ");
                        transactionResult.getValue()[0] = 2;
                        displayMessage("03");
                        XpiApproveOffline(transactionResult);
                      if (!(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue())) {
                        captureTransaction(transactionResult);
                        return;
                      }
                    }
                }
            }

           // A refund (type 20) not marked debit is approved offline, without contacting the
           // acquirer, when getFDMSUsaDebit() is set on an XPI reader or the acquirer code is "30"
           // or "53"; a pre-auth skips the capture but still returns.
           if( ((XPIInterfaceCardReader && yeseft.getFDMSUsaDebit()) || ( (acqCodeWP != null) && (!acqCodeWP.equals("")) && ((acqCodeWP.equals("30")) || (acqCodeWP.equals("53"))))) && !isDebitFlag && yeseft.getTransactionType() == 20){
                if(yeseft.getFDMSUsaDebit() ) {
                    logging.log(this, 0, 1, "FDMS UsDebit Refund");
                } else {
                    logging.log(this, 0, 1, "WORLDPAY UsDebit Refund");
                }
                      transactionResult.getValue()[0] = 2;
                           XpiApproveOffline(transactionResult);
                //Refund will no go into this offline processing
               if (!(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue())) {
                  captureTransaction(transactionResult);
                   }
            return;
            }

        // On a getElavonTerm() terminal every refund is approved offline the same way, before the
        // acquirer is contacted.
        if ((yeseft.getElavonTerm()) && ( yeseft.getTransactionType() == 20)){
          transactionResult.getValue()[0] = 2;
          XpiApproveOffline(transactionResult);
          //Refund will no go into this offline processing
          if (!(((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue())) {
          captureTransaction(transactionResult);
          }
        return;
      }

        int authDecision;

        // Any failure of getApproval, business or otherwise, becomes decision 9, which
        // processAuthDecision treats as acquirer not reachable.
        try {
          logging.log(this, 0, 1, "Getting Acquirer authorisation.");
          authDecision = terminal.cardPaymentSystem.getApproval(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
        } catch (STSBusinessLogicException sble) {
          logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
          authDecision = 9;
        } catch (Exception ex) {
          logging.log(ex, 0, 1, "Exception : " + ex);
          authDecision = 9;
        }

        // setShiftSiteID runs after every first approval attempt on a getMoneris() terminal,
        // before the decision is stored.
        if (yeseft.getMoneris()) {
          yeseft.setShiftSiteID();
        }

        //Set the Authorization Decision.
        setAuthDecition(authDecision);

        // A decision of 84, or an acquirer message "84" on non-US terminals, triggers a second
        // approval on getMoneris() or getGPC() terminals. The S66 branch sets the retrieval
        // reference as the next sequence number, builds MAC data, and stores the returned MAC
        // block as iccData "MAC"; a non-"00" S66 answer cancels and rethrows, while other failures
        // are swallowed and keep the first decision.
        try {
      // For Moneris and GPC request a second MAC (S66) and a second authorisation.
      if( (yeseft.getMoneris() || yeseft.getGPC()) &&
         ((authDecision == 84) || (yeseft.getAcqMessage()!=null && yeseft.getAcqMessage().equals("84") && !usaFlag ))) {

            logging.log(this, 0, 1, "Calling macGenerationOutOfSink in Start Transaction :::");

          if (!yeseft.getGPC() && !yeseft.getMoneris()) {
                xpiTransactionProgress.macGenerationOutOfSink();
          } else {

                String rrn = (String)yeseft.terminal.terminalData.get("RetrievalRefNumber");
                yeseft.setNextSequenceNumber(rrn); //Set the rrn for the MAC generation
                yeseft.getMACDataGen().setRetrievalRefNumber(yeseft);
                String secondMACData = yeseft.getMACDataGen().getAuthReqMAC(yeseft);
                String response = testVeriFone.requestMACForMoneris("S66",secondMACData);

                terminal.logging.log(this, 0, 1,"After Calling  S66 Response : "+response);
                if(!response.trim().equals("00")){
                    terminal.logging.log(this, 0, 1,"Response of S70 is UnsuccessFul");
                    yeseft.getYESEFTTransaction().cancelTransaction(yeseft.getYESEFTTransaction().openTransactionReference);
                    throw new STSTransactionException("Cancel Transaction"+ response);
                }

                String MACstr = testVeriFone.getMacBlock();
                terminal.logging.log(this, 0, 1,"MACstr for Moneris in XPI"+"  Second :::::"+MACstr);
                terminal.iccData.put("MAC", MACstr);
          }
            Thread.sleep(500);
            logging.log(this, 0, 1, "-----Call getApproval for Second Req ----- :::");

            authDecision = terminal.cardPaymentSystem.getApproval(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());

        }

        }catch(Exception e) {
          if (e instanceof STSTransactionException) {
            throw (STSTransactionException) e;
          }
        }

         //Set the Authorization Decision again after the second request
        setAuthDecition(authDecision);
      // processAuthDecision gets the acquirer's floor limit and serv_code, which is null for gift
      // card types and for cards without a service code.
      processAuthDecision(authDecision, transactionResult, posEntryMode, onlineOnly, amount, cardDetails.getAcquirerDetails().getFloorLimit(), serv_code);
      return;
      }

      // Reached only when the zero-amount test at the top failed: result 10, message "08", then a
      // normal return.
      logging.log(this, 0, 1, "Amount not set.");
      transactionResult.getValue()[0] = 10;
      displayMessage("08");
      return;

    } catch (STSTransactionException ste) {
      // Both catches close the transaction by reference before rethrowing; close() clears the flag
      // and lastReadFailure, and the finally clears the flag again.
      logging.log(this, 0, 1, "TransactionException : (" +
                ste.getClass().getName() + ")" + ste.getMessage());
      close(ref);
      throw ste;
    } catch (Exception e) {
      logging.log(e, 0, 1, "Transaction EXception : (" + e.getClass().getName() + ")" + e.getMessage());
      close(ref);
      throw new STSTransactionException(e.getMessage());
    } finally {
      setTransactionNotInProgress();
    }
  }



    /**
     * Resumes a swipe transaction after the caller has acted on the DF07 result left by
     * startTransaction, for example by setting an attendant action in DF0B or supplying a new card
     * read; the reference must match DF08. The first DF07 byte picks the branch: 6, then 8 or 18,
     * then 7, then 4 or 5, then 10 or 12 with card data. In the attendant branches action 2 goes
     * ahead and action 0 gives result 9.
     */
    public void continueTransaction(String transactionReference, byte cardData[])
        throws STSTransactionException, CardDetailsException
    {
        long transAmount = 0L;
        long transAmountOther = 0L;
        boolean onlineOnly = false;
        String serviceCode = "";

        // Refuses to run while the in-progress flag is set, using the same flag as the start
        // methods.
        if(state)
            throw new STSTransactionException("No transaction in progress");
        setTransactionInProgress();
	
        displayMessage("0E");
	
        try
        {
            // The issuer's 8A code is kept as text when present and non-empty; the approval branch
            // uses "2" to choose between results 2 and 1, and the decline branch uses it to skip
            // the reversal.
            String authResponseCode = "";
            byte authRespCodeBytes[] = null;
            if(STSEMVRegistry.getBerTlv(terminal.issuerData, "8A") != null)
                authRespCodeBytes = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
            if(authRespCodeBytes != null && authRespCodeBytes.length != 0)
                authResponseCode = new String(authRespCodeBytes);

            // A null DF08 tag counts as no transaction, and a reference different from DF08 is
            // refused; both throw before any state changes.
            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF08");
            if(tlv == null)
                throw new STSTransactionException("Transaction not in progress, no transaction reference set.");
            String transRef = new String(tlv.getValue());
            if(!transactionReference.equals(transRef))
                throw new STSTransactionException("Another transaction in progress. Transaction references do not match.");

            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9C");
            byte transactionType[] = tlv.getValue();

            STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
            transactionResult.setReadWrite();
            transactionResult.setFormat(6);

            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F02");
            transAmount = tlv.getValueAsLong();

            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F03");
            transAmountOther = tlv.getValueAsLong();

            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F39");
            int posEntryMode = (int)tlv.getValueAsLong();

            logging.log(this, 0, 1, "transaction result." + transactionResult.getValue()[0]);
            logging.log(this, 0, 1, "pos entry mode" + posEntryMode);

            // Unlike startTransaction, these amount other checks run for every reader type.
            if(transAmountOther == 0L && transactionType[0] == STSConstants.ISO_CASHBACK[0])
                throw new STSTransactionException("Amount other not set for CashBack transaction.");
            if(transAmountOther != 0L && transactionType[0] != STSConstants.ISO_CASHBACK[0])
                throw new STSTransactionException("Amount other set for non CashBack transaction.");
            
            String acqCodeWP = "";
            if (terminal.terminalData.get("Worldpay_ACQ_CODE") != null)
                acqCodeWP = (String)terminal.terminalData.get("Worldpay_ACQ_CODE");
            // The condition reduces to: amount 0 and not the accepted zero-amount case (acquirer
            // "30" or "53", entry mode 81 and type 0). Entry mode 81 decimal is the same value as
            // 0x51 in startTransaction.
            if(( transAmount != 0L || acqCodeWP ==null || acqCodeWP.equals("") || !(acqCodeWP.equals("30") || acqCodeWP.equals("53")) 
                    || (posEntryMode != 81) || (yeseft.getTransactionType() != 0)) && transAmount == 0L )
                throw new STSTransactionException("Amount not set for the transaction.");
            if(transactionResult.getValue()[0] == 6)
            {
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0B");
                if(tlv == null)
                    throw new STSTransactionException("No attendent action code set.");
                byte attendentAction = tlv.getValue()[0];
                // Attendant action 2 asks for a referral with result 3, and a failed referral sets
                // 5 before rethrowing; action 0 sets 9; any other action leaves result 6 in place.
                if(attendentAction == 2)
                {
                    try
                    {
                        transactionResult.getValue()[0] = 3;
                        terminal.cardPaymentSystem.doReferral(
                            terminal.iccData, 
                            terminal.issuerData, 
                            terminal.terminalData, 
                            terminal.cardPaymentSystem.getApplTimeout());
                    }
                    catch(STSBusinessLogicException sbe)
                    {
                        transactionResult.getValue()[0] = 5;
                        throw sbe;
                    }
                } else
                if(attendentAction == 0)
                    transactionResult.getValue()[0] = 9;
            } else
            if(transactionResult.getValue()[0] == 8 || transactionResult.getValue()[0] == 18)
            {
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0B");
                if(tlv == null)
                    throw new STSTransactionException("No attendent action code set.");
                byte attendentAction = tlv.getValue()[0];
                if(attendentAction == 2)
                {
                    try
                    {
                        // An 8A code of "2" keeps the approval as result 2, anything else becomes
                        // 1, and the transaction is posted; a posting failure sets 5 and rethrows.
                        if(authResponseCode != null && authResponseCode.equals("2"))
                            transactionResult.getValue()[0] = 2;
                        else
                            transactionResult.getValue()[0] = 1;
                        terminal.cardPaymentSystem.postTransaction(
                            terminal.iccData, 
                            terminal.issuerData, 
                            terminal.terminalData, 
                            terminal.cardPaymentSystem.getApplTimeout());
                    }
                    catch(STSBusinessLogicException sbe)
                    {
                        transactionResult.getValue()[0] = 5;
                        throw sbe;
                    }
                } else
                if(attendentAction == 0)
                {
                    // When the attendant declines, an offline approval (8A "2") is only marked 9,
                    // while any other approval first advances the 9F41 counter and then sends a
                    // reversal.
                    transactionResult.getValue()[0] = 9;
                    if(authResponseCode != null && authResponseCode.equals("2"))
                        logging.log(this, 0, 1, "Attendent declined approved offline transaction. Not sending reversal.");
                    else
                    {
                        updateTransactionSequenceNo();
                        terminal.cardPaymentSystem.doReversal(
                            terminal.iccData, 
                            terminal.issuerData, 
                            terminal.terminalData, 
                            terminal.cardPaymentSystem.getApplTimeout());
                    }
                }
            } else
            if(transactionResult.getValue()[0] == 7)
            {
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0B");
                if(tlv == null)
                    throw new STSTransactionException("No attendent action code set.");
                byte attendentAction = tlv.getValue()[0];
                if(attendentAction == 2)
                {
                    // Only entry modes 81, 2 and 1 may be accepted, with result 3 and a post;
                    // other modes go back to result 6. With SAF_Indicator true on a getMoneris()
                    // terminal, message "03" is shown for one second first.
                    if ((posEntryMode == 81) || (posEntryMode == 2) || (posEntryMode == 1))
                    {
                        transactionResult.getValue()[0] = 3;
                        // For a stored Boolean the equals("") test is false, so its negation is
                        // true and the whole test reduces to the flag's own value; a value of any
                        // other type would fail the cast.
                        if (yeseft.getMoneris() && (terminal.terminalData.get("SAF_Indicator") != null) && (! Boolean.valueOf(terminal.terminalData.get("SAF_Indicator").equals("")) && (boolean)terminal.terminalData.get("SAF_Indicator") ))
                        {
                                displayMessage("03");
                                Thread.sleep(1000);
                        }
                        try
                        {
                            terminal.cardPaymentSystem.postTransaction(
                                terminal.iccData, 
                                terminal.issuerData, 
                                terminal.terminalData, 
                                terminal.cardPaymentSystem.getApplTimeout());
                        }
                        catch(STSBusinessLogicException sbe)
                        {
                            transactionResult.getValue()[0] = 5;
                            throw sbe;
                        }
                    } else
                    {
                        transactionResult.getValue()[0] = 6;
                    }
                } else
                if(attendentAction == 0)
                {
                    transactionResult.getValue()[0] = 9;
                    if (yeseft.getMoneris() && (terminal.terminalData.get("SAF_Indicator") != null) && (! Boolean.valueOf(terminal.terminalData.get("SAF_Indicator").equals("")) && (boolean)terminal.terminalData.get("SAF_Indicator") ))
                    {
                        displayMessage("07");               
                        Thread.sleep(1000);
                    }
                }
            } else
            if(transactionResult.getValue()[0] == 5 || transactionResult.getValue()[0] == 4)
            {
                // Declined results 4 and 5 are posted as they are; a failure here reaches the
                // generic catch, which closes the transaction.
                terminal.cardPaymentSystem.postTransaction(
                    terminal.iccData, 
                    terminal.issuerData, 
                    terminal.terminalData, 
                    terminal.cardPaymentSystem.getApplTimeout());
            } else
            if(transactionResult.getValue()[0] == 12 || transactionResult.getValue()[0] == 10)
            {
                // Card data supplied: validate the card, then ask for authorisation
                CardDetails cardDetails;
                try
                {
                    boolean usaFlag = false;
                    if(terminal.terminalData.get("USACreditDebit") != null)
                        usaFlag = (Boolean)terminal.terminalData.get("USACreditDebit");
                    // Card details are always read with processAsDebit true, without the static US
                    // card details or the gift card helper used by startTransaction.
                    cardDetails = CardUtils.getCardDetails(cardData, logging, issuerDataset, acquirerDataset, XPIInterfaceCardReader, usaFlag, true);
                    int response = validateCardDetails(cardDetails, transactionType[0], posEntryMode);
                    switch(response)
                    {
                    case 1:
                        logging.log(this, 0, 1, "Validity check failure.");
                        throw CardDetailsExceptionFactory.getCardDetailsException(21);
                    case 2:
                        onlineOnly = true;
                        break;
                    default:
                        logging.log(this, 0, 1, "Validity check successful1");
                        break;
                    }
                    if(transAmount > cardDetails.getAcquirerDetails().getCeilingLimit())
                    {
                        logging.log(this, 0, 1, "Amount exceeds the maximum amount limit. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
                        throw CardDetailsExceptionFactory.getCardDetailsException(24);
                    }
                    if(transactionType[0] == ISO_CASHBACK[0])
                    {
                        if(!cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB())
                            throw CardDetailsExceptionFactory.getCardDetailsException(8);
                        if(transAmountOther > cardDetails.getAcquirerDetails().getCashCL())
                            throw CardDetailsExceptionFactory.getCardDetailsException(13);
                    }
                    byte expiryDate[] = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
                    if(cardDetails.getRangeDetails().getChkExpDate())
                    {
                        logging.log(this, 0, 1, "Checking expirydate");
                        if(!CardUtils.checkExpirationDate(expiryDate))
                        {
                            logging.log(this, 0, 1, "Expired Card....");
                            throw CardDetailsExceptionFactory.getCardDetailsException(14);
                        }
                    } else
                    {
                        logging.log(this, 0, 1, "Expiration date check disabled.");
                    }
                    loadTransactionDetails(cardDetails);
                    if(!cardDetails.isKeyedCardDetails())
                    {
                        // Track 2 data without the last two bytes
                        byte track2Data[] = new byte[cardData.length - 2];
                        // Unlike startTransaction, the last two bytes are always dropped, even
                        // when cardData ends in '?'; for example 40 bytes give a 38 byte tag 57.
                        System.arraycopy(cardData, 0, track2Data, 0, track2Data.length);
                        tlv = new STSBerTlv("57", track2Data.length, track2Data);
                        tlv.setFormat(4);
                        terminal.iccData.put("57", tlv);
                    }
                }
                catch(CardDetailsException cde)
                {
                    logging.log(this, 0, 1, "Error : " + cde.getErrorMsg() + " Reason : " + cde.getErrorReason());
                    terminal.iccData.put("FactoryErrorCode", Integer.valueOf(cde.getFactoryErrorCode()));
                    // Code 34019 sets result 15 but is still rethrown here, whereas
                    // startTransaction returns normally for it.
                    if(cde.getErrorCode() == 34019)
                        transactionResult.getValue()[0] = 15;
                    throw cde;
                }
                int authDecision;
                try
                {
                    authDecision = terminal.cardPaymentSystem.getApproval(
                        terminal.iccData, 
                        terminal.issuerData, 
                        terminal.terminalData, 
                        terminal.cardPaymentSystem.getApplTimeout());
                }
                catch(STSBusinessLogicException sble)
                {
                    // Only business logic exceptions map to decision 9 here; other failures reach
                    // the outer catch, which closes the transaction.
                    logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
                    authDecision = 9;
                }
                if(yeseft.getMoneris())
                    yeseft.setShiftSiteID();
                // serviceCode is still the empty string here, so the "121" tests in
                // processAuthDecision never match on this path.
                processAuthDecision(authDecision, transactionResult, posEntryMode, onlineOnly, transAmount, cardDetails.getAcquirerDetails().getFloorLimit(), serviceCode);
            }
        }
        catch(STSTransactionException ste)
        {
            logging.log(this, 0, 1, "STSTransactionException : " + ste.getMessage());
            close(transactionReference);
            throw ste;
        }
        catch(Exception e)
        {
            logging.log(e, 0, 1, "Exception : " + e.getMessage());
            close(transactionReference);
            throw new STSTransactionException(e.getMessage());
        }
        finally
        {
            setTransactionNotInProgress();
        }
    }

    /**
     * Marks the transaction cancelled with result 9 when the reference matches DF08, then always
     * calls close(). A missing DF08 or a different reference throws inside the try and is
     * swallowed, so the caller gets no error and the result byte stays as it was, while close()
     * still clears the flags.
     */
    public void cancelTransaction(String transactionReference)
        throws STSTransactionException
    {
        try
        {
            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF08");
            if(tlv == null)
                throw new STSTransactionException("Transaction not in progress, no transaction reference set.");
            String transRef = new String(tlv.getValue());
            if(!transactionReference.equals(transRef))
                throw new STSTransactionException("Another transaction in progress. Transaction references do not match.");
            STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
            transactionResult.setReadWrite();
            transactionResult.setFormat(6);
            transactionResult.getValue()[0] = 9;
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            close(transactionReference);
        }
    }

    /**
     * Clears the in-progress flag and lastReadFailure for any reference, but shows message "0B"
     * and logs completion only when the trimmed reference equals openTransactionReference; for
     * example "ABC " matches "ABC".
     */
    public void close(String transRef)
    {
        state = false;
        lastReadFailure = false;
        if(openTransactionReference.trim().equals(transRef.trim()))
        {
            displayMessage("0B");
            logging.log(this, 0, 1, "Completed Transaction : " + transRef);
        }
    }

    /**
     * Sets the flag tested at the top of each start and continue method; the matching clear runs
     * in their finally blocks.
     */
    private synchronized void setTransactionInProgress()
    {
        state = true;
    }

    private synchronized void setTransactionNotInProgress()
    {
        state = false;
    }

    /**
     * Reacts only to events whose source is the terminal's own mag stripe reader, logging the
     * status and showing message "0E"; events from any other source are ignored.
     */
    protected class MagCardEventListener implements STSEventListener
    {

        public void eventOccurred(STSEvent event)
        {
            Object eventSource = event.getSource();
            if(eventSource == null || !(eventSource instanceof STSMagStripeReader))
                return;
            STSMagStripeReader source = (STSMagStripeReader)eventSource;
            // After the instanceof test the source cannot be null; the identity test is what
            // filters out readers other than terminal.magStripeReader.
            if(source == null || source != terminal.magStripeReader)
            {
                return;
            } else
            {
                int eventNo = event.getStatus();
                terminal.logging.log(this, 0, 1, "event received on MagCardEventListener " + eventNo);
                displayMessage("0E");
                return;
            }
        }

        public MagCardEventListener()
        {
        }
    }



    /**
     * Validation of card details for the following
     * <ul>
     * <li>Gift card issuer validation
     * <li>Keyed transaction validation
     * <li>Checking PAN length
     * <li>PAN Luhn check
     * <li>Validation of issue number
     * <li>Service code validation
     * <li>Card startdate validation
     * </ul>
     *
     * @param cardDetails   the details of card to be used in the transaction
     * @param transactionType   the transaction type
     * @param posEntryMode  the Pos Entry Mode Of transaction
     * @return     the validity code of the card details
     * @exception CardDetailsException if the card details fail one of the checks
     */
    public int validateCardDetails(CardDetails cardDetails, int transactionType, int posEntryMode) throws CardDetailsException {
        logging.log(this, 0, 1, "Starting Validity Check");
        boolean usaFlag = false;
        boolean UKFlag = false;
        int type = 0;
        String PEM_CL = null;

        // A failure reading the pin pad setting or the transaction type is ignored, leaving PEM_CL
        // null and type 0.
        try {
            if (terminal.terminalData.get("PEM_VX820") != null) {
                PEM_CL = (String) terminal.terminalData.get("PEM_VX820");
            }
            type = yeseft.getTransactionType();
        } catch (Exception ex) {

        }
        if (terminal.terminalData.get("USACreditDebit") != null) {
            usaFlag = (Boolean) terminal.terminalData.get("USACreditDebit");
        }
        // UKFlag marks the iWL250IP hospitality readers and is passed on to
        // CardUtils.validateServiceCode.
        if (yeseft.getEVTManager().iWL250IP_CTLS_Hosp || yeseft.getEVTManager().iWL250IP_Hosp) {
            UKFlag = true;
        }
        // For types 51 to 55 the service code is not copied to yeseft; the same type range also
        // decides the gift card and service code steps below.
        if (type != 51 && type != 52 && type != 53 && type != 54
                && type != 55) {
            if (cardDetails.getServiceCode() != null) {
                yeseft.setServiceCode(new String(cardDetails.getServiceCode()));
            }
        }
        int validityCode = 0;
        String giftCardissuerCode = "090";

        // getIssuerCode must return a non-null value here, because trim() is called on it before
        // any null test; "090" is the code held in giftCardissuerCode.
        String issuercode = yeseft.getIssuerCode(new String(cardDetails.getPan()));
        logging.log(this, 0, 1, "value of Issuer code " + issuercode);

        // Unless isGivexTxn is set, issuer and type must agree both ways: a "090" card needs type
        // 51 to 55, and those types need a "090" card; either mismatch throws code 7.
        if (!isGivexTxn) {
            if (issuercode.trim().equals(giftCardissuerCode)) {
                if (type != 51 && type != 52 && type != 53 && type != 54
                        && type != 55) {
                    logging.log(this, 0, 1, " Txntype is not of GiftCard ");
                    throw CardDetailsExceptionFactory.getCardDetailsException(7);
                }
            } else if ((type == 51 || type == 52 || type == 53 || type == 54
                    || type == 55) && !issuercode.trim().equals(giftCardissuerCode)) {
                logging.log(this, 0, 1, "IssuerCode not Equals to giftCard");
                throw CardDetailsExceptionFactory.getCardDetailsException(7);
            }
        }
        // On pin pads other than "VX820-XPI-UK" and the iPP350 variants, entry modes 1 and 81 are
        // refused with code 15 for issuer codes "006" and "009".
        if (!yeseft.isPinPad("VX820-XPI-UK") && !yeseft.getEVTManager().iPP350 && !yeseft.getEVTManager().iPP350_CTLS) {
            if (posEntryMode == 1 || posEntryMode == 81) {
                if (issuercode != null && !issuercode.equals("")) {
                    if (issuercode.equals("006") || issuercode.equals("009")) {
                        logging.log(this, 0, 1, "Keyed and CNP not allowed for Maestro.");
                        throw CardDetailsExceptionFactory.getCardDetailsException(15);
                    }
                }
            }
        }
        // Keyed details need the range's keyed fallback flag at entry mode 1 and its keyed CNP
        // flag at entry mode 81; other entry modes pass without a range test.
        if (cardDetails.isKeyedCardDetails()) {
            logging.log(this, 0, 1, "Keyed transaction.");
            logging.log(this, 0, 1, "PosEntryMode : " + posEntryMode);
            //Falback transaction
            if (posEntryMode == 1) {
                if (!cardDetails.getRangeDetails().getEFTCommonDataSet().getKeyedFallbk()) {
                    throw CardDetailsExceptionFactory.getCardDetailsException(15);
                }
            } else if (posEntryMode == 81) { //CNP
                if (!cardDetails.getRangeDetails().getEFTCommonDataSet().getKeyedCNP()) {
                    throw CardDetailsExceptionFactory.getCardDetailsException(15);
                }
            }
            logging.log(this, 0, 1, "Keyed transaction allowed");
        }
        logging.log(this, 0, 1, "Checking pan length");
        // Checking the PAN length
        if (cardDetails.getRangeDetails().getChkPANLen()) { // check if required
            // For example a range with PAN length 16 and the check enabled rejects a 15 digit PAN
            // with code 16.
            if (cardDetails.getPan().length != cardDetails.getRangeDetails().getPANLen()) {
                throw CardDetailsExceptionFactory.getCardDetailsException(16);
            }
        }
        logging.log(this, 0, 1,
                "Card Scheme : " + cardDetails.getRangeDetails().getName());
        // On iPP350 readers CardUtils is told whether the range name contains "maestro" in any
        // case; a null or empty name counts as no.
        if (yeseft.getEVTManager().iPP350 || yeseft.getEVTManager().iPP350_CTLS) {
            String applable = cardDetails.getRangeDetails().getName();
            if (applable != null && !applable.equals("")) {
                if (applable.toLowerCase().contains("maestro")) {
                    CardUtils.checkIsMaestro(true);
                } else {
                    CardUtils.checkIsMaestro(false);
                }
            } else {
                CardUtils.checkIsMaestro(false);
            }
        }
        // Checking Luhn Check
        if (cardDetails.getRangeDetails().getLuhn()) { // check if required
            // The Luhn test runs on the PAN text only when the range asks for it; a failure throws
            // code 17.
            if (!CardUtils.isCheckDigitValid(new String(cardDetails.getPan()))) {
                throw CardDetailsExceptionFactory.getCardDetailsException(17);
            }
        }

        // Checking Issue number
        byte[] issueNumber = cardDetails.getIssueNumber();
        // A present, non-empty issue number must have exactly the range's issue length; for
        // example a two byte issue number against getIssLen() 1 throws code 11.
        if (issueNumber != null) {
            if (issueNumber.length != 0) {
                if (cardDetails.getRangeDetails().getIssLen() != issueNumber.length) {
                    throw CardDetailsExceptionFactory.getCardDetailsException(11);
                }
            }
        }

        //Checking Service code ICC card or magnetic stripe
        logging.log(this, 0, 1, "Service Code Check");
        // With ONGUARD set, the service code digits come pre-classified from the EVT manager's
        // iPP350 table under keys "1" to "5"; otherwise CardUtils classifies the raw service code.
        boolean onguard = EVTTransactionManager.ONGUARD;
        if (onguard) {
            logging.log(this, 0, 1, "Service Code Check For ONGUARD");
            Hashtable servicecodeDataTable = yeseft.getEVTManager().terminalTxnCommandsiPP350.getServiceCodeDataTable();
            if (!servicecodeDataTable.isEmpty()) {
                String serviceCodeCheck1 = (String) servicecodeDataTable.get("1");
                String serviceCodeCheck2 = (String) servicecodeDataTable.get("2");
                String serviceCodeCheck3 = (String) servicecodeDataTable.get("3");
                String serviceCodeCheck4 = (String) servicecodeDataTable.get("4");
                String serviceCodeCheck5 = (String) servicecodeDataTable.get("5");
                // Keys 1, 2, 3 and 5 must all be non-empty. Any "07" among the first three passes;
                // a "06" passes unless key 5 is "01" and the range name is not "maestro";
                // everything else fails with validity 1.
                if ((serviceCodeCheck1 != null && !serviceCodeCheck1.equals(""))
                        && (serviceCodeCheck2 != null && !serviceCodeCheck2.equals(""))
                        && (serviceCodeCheck3 != null && !serviceCodeCheck3.equals(""))
                        && (serviceCodeCheck5 != null && !serviceCodeCheck5.equals(""))) {
                    if (serviceCodeCheck1.equals("07") || serviceCodeCheck2.equals("07") || serviceCodeCheck3.equals("07")) { //IC Card
                        validityCode = 0;
                    } else if ((serviceCodeCheck1.equals("06") || serviceCodeCheck2.equals("06") || serviceCodeCheck3.equals("06"))) { //Magnetic Card
                        if (serviceCodeCheck5.equals("01")
                                && (!cardDetails.getRangeDetails().getName().toLowerCase().equals("maestro"))) {
                            validityCode = 1;
                        } else {
                            validityCode = 0;
                        }
                    } else {
                        logging.log(this, 0, 1, "Service Code Check Failure");
                        validityCode = 1;
                    }
                    // These overrides run after the classification: key 2 "07" fails for type 9
                    // and key 3 "07" fails for any other type, so either can turn an earlier 0
                    // into 1.
                    if (serviceCodeCheck2.equals("07") && type == 9) {
                        logging.log(this, 0, 1, "Service Code Check Failure (Third digit may be 2/5/7 for which cash back txn not allowed)");
                        validityCode = 1;
                    }
                    if (serviceCodeCheck3.equals("07") && type != 9) {
                        logging.log(this, 0, 1, "Service Code Check Failure (Service code valid only for cash back txn)");
                        validityCode = 1;
                    }
                }
                // Any key 4 value other than "00" marks a chip fallback on yeseft and stores the
                // current lastReadFailure field in iccData.
                if (serviceCodeCheck4 != null && !serviceCodeCheck4.equals("")) {
                    if (!serviceCodeCheck4.equals("00")) {
                        logging.log(this, 0, 1, "Setting Fall Back Flag True");
                        yeseft.isChipFallback(true);
                        yeseft.setLastReadFailure();
                        terminal.iccData.put("LASTREADFAILURE", lastReadFailure);
                    }
                }
            }
        } else {
            // Keyed cards skip all service code work. The first service code digit is converted
            // from ASCII, so '2' (50) minus 48 gives 2.
            if (type != 51 && type != 52 && type != 53 && type != 54
                    && type != 55) {
                if (!cardDetails.isKeyedCardDetails()) {
                    byte[] servCode = cardDetails.getServiceCode();
                    int service = servCode[0] - 48;
                    // The iWL250IP hospitality readers treat an ICC service code as a fallback,
                    // then validate the code when the range asks for it.
                    if (yeseft.getEVTManager().iWL250IP_CTLS_Hosp || yeseft.getEVTManager().iWL250IP_Hosp) {
                        if (CardUtils.checkIfICCCard(cardDetails.getServiceCode())) {
                            logging.log(this, 0, 1, "Setting Fall Back Flag True");
                            yeseft.isChipFallback(true);
                            yeseft.setLastReadFailure();
                            CardUtils.checkIfICCCard(cardDetails.getServiceCode(), lastReadFailure);
                        }

                        if (cardDetails.getRangeDetails().getChkServCode()) {
                            if (cardDetails.getServiceCode() != null) {
                                logging.log(this, 0, 1, "Service Code : " + new String(cardDetails.getServiceCode()));
                            }

                            // Response 1 maps to validity 2 and 2 to validity 1; 3 maps to 2 on US
                            // terminals or for refunds and voids when getMoneris() and
                            // getIsVisaCard() are true, else to 3; any other response leaves 0.
                            int responseCode = CardUtils.validateServiceCode(transactionType, cardDetails.getServiceCode(), lastReadFailure, usaFlag, UKFlag, XPIInterfaceCardReader);
                            logging.log(this, 0, 1, "Service Code Response : " + responseCode);
                            try {
                                switch (responseCode) {
                                    case 1:
                                        validityCode = 2;
                                        break;
                                    case 2:
                                        validityCode = 1;
                                        break;
                                    case 3:
                                        if (usaFlag) {
                                            validityCode = 2;
                                        } else if (yeseft.getMoneris()
                                                && yeseft.getIsVisaCard()
                                                && (yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10)) {
                                            validityCode = 2;
                                        } else {
                                            validityCode = 3;
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Contactless service codes 2 and 6 on a VX820 PEM skip the service code checks
                        boolean pemContactless = yeseft.isPinPad("VX820-XPI") && (PEM_CL != null) && !PEM_CL.equals("") && PEM_CL.equalsIgnoreCase("91")
                                && (service == 2 || service == 6);
                        // On US or iWL250IP terminals the ICC test runs only when the field pemCL
                        // is "1"; elsewhere it always runs. pemCL here is the field filled by
                        // startTransaction, not the local PEM_CL read above.
                        if (!pemContactless) {
                            if (usaFlag || UKFlag) {
                                if (pemCL != null && !pemCL.equals("")) {
                                    if (pemCL.equals("1")) {
                                        CardUtils.checkIfICCCard(cardDetails.getServiceCode(), lastReadFailure);
                                    }
                                }
                            } else {
                                CardUtils.checkIfICCCard(cardDetails.getServiceCode(), lastReadFailure);
                            }

                            if (cardDetails.getRangeDetails().getChkServCode()) {
                                if (cardDetails.getServiceCode() != null) {
                                    logging.log(this, 0, 1, "Service Code : " + new String(cardDetails.getServiceCode()));
                                }
                                // The response is mapped to a validity code exactly as in the
                                // iWL250IP branch above.
                                int responseCode = CardUtils.validateServiceCode(transactionType, cardDetails.getServiceCode(), lastReadFailure, usaFlag, UKFlag, XPIInterfaceCardReader);
                                logging.log(this, 0, 1, "Service Code Response : " + responseCode);
                                try {
                                    switch (responseCode) {
                                        case 1:
                                            validityCode = 2;
                                            break;
                                        case 2:
                                            validityCode = 1;
                                            break;
                                        case 3:
                                            if (usaFlag) {
                                                validityCode = 2;
                                            } else if (yeseft.getMoneris()
                                                    && yeseft.getIsVisaCard()
                                                    && (yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10)) {
                                                validityCode = 2;
                                            } else {
                                                validityCode = 3;
                                            }
                                            break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }//end if !isKeyedCardDetails
                try {
                    // For refunds on fdmsFlag or getIntrac() terminals, a card for which
                    // getIsMasterCard() or getIsVisaCard() is true clears lastReadFailure and
                    // stores false in iccData; exceptions here are ignored.
                    if ((yeseft.fdmsFlag || yeseft.getIntrac()) && yeseft.getTransactionType() == 20) {
                        if (yeseft.getIsMasterCard() || yeseft.getIsVisaCard()) {
                            reSetLastReadFailure();
                            Boolean lastRead = new Boolean(lastReadFailure);
                            terminal.iccData.put("LASTREADFAILURE", lastRead);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        //Checking Start date
        byte[] startDate = cardDetails.getStartDate();
        // A non-empty start date is passed to CardUtils.checkStartDate together with the range's
        // start date length.
        if (startDate != null) {
            if (startDate.length != 0) {
                CardUtils.checkStartDate(startDate, cardDetails.getRangeDetails().getStDtLen(), logging);
            }
        }
        // The returned code reflects only the service code steps; the other checks throw instead
        // of returning a value.
        return validityCode;
    }

    /**
     * Turns card details into EMV tags in iccData: 50 label, 5A packed PAN, 5F24 packed expiry
     * (skipped when isGivexTxn is set), 5F34 issue number, a built 57 for keyed cards and 5F25
     * start date. Every exception inside, including a null range name or expiry, becomes card
     * details error 18.
     */
    public void loadTransactionDetails(CardDetails cardDetails) throws CardDetailsException {
        logging.log(this, 0, 1, "inside loadTransactionDetails");
        //Making entry of card name in 50 tag
        try {
            byte[] label = cardDetails.getRangeDetails().getName().getBytes();
            tlv = new STSBerTlv("50", label.length, label);
            terminal.iccData.put("50", tlv);

            // 5A
            byte[] pan = cardDetails.getPan();
            byte[] packedPan = Hex.fromString(new String(pan));
            tlv = new STSBerTlv("5A", packedPan.length, packedPan);
            tlv.setFormat(6);
            terminal.iccData.put("5A", tlv);
            if (!isGivexTxn) {
                // 5F24
                byte[] expiryDate = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
                // An expiry starting "00" is flagged with APPEND_EXP_YEAR "00" before it is
                // packed.
                if (new String(expiryDate).startsWith("00")) {
                    terminal.iccData.put("APPEND_EXP_YEAR", "00");
                }
                byte[] packedExpDate = Hex.fromString(new String(expiryDate));
                tlv = new STSBerTlv("5F24", packedExpDate.length, packedExpDate);
                tlv.setFormat(6);
                terminal.iccData.put("5F24", tlv);
            }
            // 5F34
            byte[] issueNumber = cardDetails.getIssueNumber();
            if (issueNumber != null) {
                if (issueNumber.length != 0) {
                    byte[] packedIssueNumber = Hex.fromString(new String(issueNumber));
                    tlv = new STSBerTlv("5F34", packedIssueNumber.length, packedIssueNumber);
                    tlv.setFormat(6);
                    terminal.iccData.put("5F34", tlv);
                }
            }

            // For keyed cards the 57 layout depends on getMoneris(): with it, ';' (0x3B), PAN, '='
            // (0x3D), expiry, an optional 0x1F and issue number, then '?' (0x3F); without it,
            // 0x1F, PAN, 0x1F, expiry and an optional 0x1F with issue number, with no end byte.
            if (yeseft.getMoneris()) {
                if (cardDetails.isKeyedCardDetails()) {
                    // 57 - Track 2 Equivalent Data
                    byte[] expDate = cardDetails.getExpiryDate();
                    byte[] track2EquivalentData;
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            // Sizes follow the layout: a 16 digit PAN and 4 digit expiry give
                            // 16+4+3 = 23 bytes, or 16+4+2+4 = 26 with a two digit issue number,
                            // whose '?' then lands at index 25.
                            track2EquivalentData = new byte[pan.length + expDate.length + issueNumber.length + 4];
                        } else {
                            track2EquivalentData = new byte[pan.length + expDate.length + 3];
                        }
                    } else {
                        track2EquivalentData = new byte[pan.length + expDate.length + 3];
                    }
                    track2EquivalentData[0] = 0x3B;
                    System.arraycopy(pan, 0, track2EquivalentData, 1, pan.length);
                    track2EquivalentData[pan.length + 1] = 0x3D;
                    System.arraycopy(expDate, 0, track2EquivalentData, pan.length + 2, expDate.length);
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            track2EquivalentData[pan.length + expDate.length + 2] = 0x1F;
                            System.arraycopy(issueNumber, 0, track2EquivalentData, pan.length + expDate.length + 3, issueNumber.length);
                        }
                    }
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            track2EquivalentData[pan.length + expDate.length + issueNumber.length + 3] = 0x3F;
                        } else {
                            track2EquivalentData[pan.length + expDate.length + 2] = 0x3F;
                        }
                    } else {
                        track2EquivalentData[pan.length + expDate.length + 2] = 0x3F;
                    }
                    tlv = new STSBerTlv("57", track2EquivalentData.length, track2EquivalentData);
                    tlv.setFormat(4);
                    terminal.iccData.put("57", tlv);
                }
            } else
            {
                if (cardDetails.isKeyedCardDetails()) // Keyed Case
                {
                    // 57 - Track 2 Equivalent Data
                    byte[] expDate = cardDetails.getExpiryDate();
                    byte[] track2EquivalentData;
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            // Without the end byte the sizes are one less: 22 bytes for a 16 digit
                            // PAN and 4 digit expiry, 25 with a two digit issue number.
                            track2EquivalentData = new byte[pan.length + expDate.length + issueNumber.length + 3];
                        } else {
                            track2EquivalentData = new byte[pan.length + expDate.length + 2];
                        }
                    } else {
                        track2EquivalentData = new byte[pan.length + expDate.length + 2];
                    }
                    track2EquivalentData[0] = 0x1F;
                    System.arraycopy(pan, 0, track2EquivalentData, 1, pan.length);
                    track2EquivalentData[pan.length + 1] = 0x1F;
                    System.arraycopy(expDate, 0, track2EquivalentData, pan.length + 2, expDate.length);
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            track2EquivalentData[pan.length + expDate.length + 2] = 0x1F;
                            System.arraycopy(issueNumber, 0, track2EquivalentData, pan.length + expDate.length + 3, issueNumber.length);
                        }
                    }
                    tlv = new STSBerTlv("57", track2EquivalentData.length, track2EquivalentData);
                    tlv.setFormat(4);
                    terminal.iccData.put("57", tlv);
                }
            }
            //5F25
            byte[] startDate = cardDetails.getStartDate();
            if (startDate != null) {
                if (startDate.length != 0) {
                    // The start date is reformatted by CardUtils.getStartDate and then packed like
                    // the other date tags.
                    byte[] stDate = Hex.fromString(new String(CardUtils.getStartDate(startDate)));
                    tlv = new STSBerTlv("5F25", stDate.length, stDate);
                    tlv.setFormat(6);
                    terminal.iccData.put("5F25", tlv);
                }
            }
        } catch (Exception ex) {
            throw CardDetailsExceptionFactory.getCardDetailsException(18);
        }
    }

    /**
     * Adds one to the 9F41 sequence counter in terminalData. First, when every byte of the array
     * from getValue() is 0x99, all of them are cleared; for example {0x99, 0x99} becomes {0x00,
     * 0x00} before the increment. The tag is locked again afterwards. Called by open() and before
     * reversals in both continue methods.
     */
    private void updateTransactionSequenceNo() throws STSBerTlvException {
        tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F41");
        tlv.setReadWrite();
        byte[] transactionNoData = tlv.getValue();
        // Roll the counter over to zero once every byte holds 0x99
        for (int i = 0; i < transactionNoData.length; i++) {
            if (transactionNoData[i] != (byte) 0x99) {
                break;
            } else if (i >= transactionNoData.length - 1) {
                for (int j = 0; j < transactionNoData.length; j++) {
                    transactionNoData[j] = 0x00;
                }
            }
        }
        int transactionNo = (int) tlv.getValueAsLong();
        transactionNo = transactionNo + 1;
        tlv.setValue(transactionNo);
        tlv.setReadOnly();
    }

    /**
     * open() copies this field into iccData as LASTREADFAILURE, and close() clears it.
     */
    public void setLastReadFailure() {
        this.lastReadFailure = true;
    }

    public void reSetLastReadFailure() {
        this.lastReadFailure = false;
    }

    public boolean getLastReadFailure() {
        return lastReadFailure;
    }

    /**
     * Shows a message id on the terminal's display. On XPI readers with a card reader the text
     * comes from the registry's language strings, a top line "emvelink" and a bottom line for
     * messageId, in a language picked from the pin pad's languageselect value, languageCode and
     * countryCode, and goes to the S14, iPP350 or S09 display. Otherwise the local card holder
     * display shows the English strings, or the raw id when none is found.
     */
    public void displayMessage(String messageId) {
        if (XPIInterfaceCardReader && !xpiNoCardReader) {
            String topMsg = " ";
            String bottomMsg = " ";
            String lanCodeTemp = ""; //current selected language

            String firstMsg = "";
            String thirdMsg = "";
            // languageselect is read only on getMoneris(), getElavonTerm() or getIntrac()
            // terminals; elsewhere lanCodeTemp stays "" and the choice rests on languageCode
            // alone.
            if (yeseft.getMoneris() || yeseft.getElavonTerm() || yeseft.getIntrac()) {
                lanCodeTemp = (String) terminal.terminalData.get("languageselect");
            }
            // On getElavonTerm() pin pads at version 5 or lower: an "en" selection with
            // languageCode "en" uses the second language from the starting form; another "en"
            // selection maps country "SW" to "de" and "BL" to "fl"; a "fl" or "de" selection and
            // languageCode with country BL or SW uses "fr"; anything else uses languageCode.
            if (yeseft.getElavonTerm()&& yeseft.getEVTManager().pinpadVersionNumber<=5) {
                if (yeseft.getElavonTerm() && (lanCodeTemp != null) && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("en") && languageCode.equals("en")) {
                    String seclanguage = yeseft.getEVTManager().startingForm.getSeclangua();
                    if (seclanguage != null && !seclanguage.equals("")) {
                        topMsg = terminal.registry.getLangString(seclanguage, "emvelink");
                        bottomMsg = terminal.registry.getLangString(seclanguage, messageId);
                    }
                } else if (lanCodeTemp != null && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("en")) {
                    if (countryCode != null && !countryCode.equals("") && countryCode.equals("SW")) {
                        topMsg = terminal.registry.getLangString("de", "emvelink");
                        bottomMsg = terminal.registry.getLangString("de", messageId);
                    } else if (countryCode != null && !countryCode.equals("") && countryCode.equals("BL")) {
                        topMsg = terminal.registry.getLangString("fl", "emvelink");
                        bottomMsg = terminal.registry.getLangString("fl", messageId);
                    } else {
                        topMsg = terminal.registry.getLangString("en", "emvelink");
                        bottomMsg = terminal.registry.getLangString("en", messageId);
                    }
                } else if (countryCode != null && !countryCode.equals("") && (countryCode.equals("BL") || countryCode.equals("SW")) && (languageCode.equals("fl") || languageCode.equals("de")) && lanCodeTemp != null && !lanCodeTemp.equals("") && (lanCodeTemp.equals("fl") || lanCodeTemp.equals("de"))) {
                    topMsg = terminal.registry.getLangString("fr", "emvelink");
                    bottomMsg = terminal.registry.getLangString("fr", messageId);
                } else if (languageCode != null && !languageCode.equals("")) {
                    topMsg = terminal.registry.getLangString(languageCode, "emvelink");
                    bottomMsg = terminal.registry.getLangString(languageCode, messageId);
                }
            } else {
                // Other terminals: a "fr" or "en" selection wins, then a languageCode of "fr", and
                // English is the default.
                if (lanCodeTemp != null && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("fr")) {
                    topMsg = terminal.registry.getLangString("fr", "emvelink");
                    bottomMsg = terminal.registry.getLangString("fr", messageId);
                } else if (lanCodeTemp != null && !lanCodeTemp.equals("") && lanCodeTemp.equalsIgnoreCase("en")) {
                    topMsg = terminal.registry.getLangString("en", "emvelink");
                    bottomMsg = terminal.registry.getLangString("en", messageId);
                } else if (languageCode.equals("fr")) {
                    topMsg = terminal.registry.getLangString("fr", "emvelink");
                    bottomMsg = terminal.registry.getLangString("fr", messageId);
                } else {
                    topMsg = terminal.registry.getLangString("en", "emvelink");
                    bottomMsg = terminal.registry.getLangString("en", messageId);
                }
            }

            // A null lookup result is replaced by a single space so the display call always gets
            // text.
            if (topMsg == null) {
                topMsg = " ";
            }

            if (bottomMsg == null) {
                bottomMsg = " ";
            }
            // The length test uses the trimmed text but the cut keeps the first 16 characters of
            // the untrimmed text; for example a 20 character line becomes its first 16.
            int count1 = topMsg.trim().length();
            if (count1 > 16) {
                topMsg = topMsg.substring(0, 16);
            }
            int count2 = bottomMsg.trim().length();
            if (count2 > 16) {
                bottomMsg = bottomMsg.substring(0, 16);
            }
            try {
                // Exceptions from the display calls are swallowed, so a display failure does not
                // stop a transaction; the "VX820-XPI-UK" pin pad adds a 300 ms pause after each
                // message.
                if (yeseft.isPinPad("VX820-XPI") || yeseft.getWorldpayUsaDebit()) {
                    testVeriFone.displayPinpadResponseMsg("S14", firstMsg, topMsg, thirdMsg, bottomMsg);
                } else if (yeseft.getEVTManager().iPP350 || yeseft.getEVTManager().iPP350_CTLS ||
                        yeseft.getEVTManager().iWL250IP_Hosp || yeseft.getEVTManager().iWL250IP_CTLS_Hosp) {
                    try {
                        yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText(topMsg, bottomMsg, "", "");
                    } catch (Exception e) {
                        System.out.println("Exception in display message of iPP350 ::" + e);
                        e.printStackTrace();
                    }
                } else {
                    testVeriFone.displayBankResponseMsg("S09", topMsg, bottomMsg);
                }
                if (yeseft.isPinPad("VX820-XPI-UK")) {
                    Thread.sleep(300);
                }
            } catch (Exception e) {
            }

        } else {
            // A YESEFTPsedoTerminal shows nothing. Otherwise, for example id "0E" with no registry
            // string appears as "0E" itself on the second display row.
            if (!(terminal instanceof YESEFTPsedoTerminal)) {
                String msg = terminal.registry.getLangString("en", "emvelink");
                terminal.cardHolderDisplay.displayText(1, 1, msg, true);
                msg = terminal.registry.getLangString("en", messageId);
                if (msg == null) {
                    terminal.cardHolderDisplay.displayText(1, 2, messageId, false);
                } else {
                    terminal.cardHolderDisplay.displayText(1, 2, msg, false);
                }
            }
        }
    }


    /**
     * Maps the acquirer's decision for a swipe or keyed transaction to a DF07 result, shows the
     * outcome and posts it through captureTransaction where needed. Decisions handled: 1 approved,
     * 2 referral, 4 capture card, 5 declined, 9 acquirer not reachable with floor limit and store
     * and forward rules, several card-specific codes copied into the result, 63 declined and
     * posted, and a default decline.
     */
    private void processAuthDecision(int authDecision, STSBerTlv transactionResult, int posEntryMode, boolean onlineOnly, long transAmount, long floorLimit,String serviceCode) {

        String      authResponseCode    =   "";
        boolean 	actiVateFlag 		=   false;
        boolean 	loadTestFlag 		=   false;
        boolean 	balanceTestFlag 	=   false;
        boolean 	isDebit             =   false;
        boolean 	usaFlag 			=   false;
        String		PEM_CL  			=	"";

        // isDebit comes from iccData and isEMVDebit from terminalData; both default to false when
        // absent.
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

        if (terminal.issuerData.containsKey("8A")) {
            byte arc[] = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
            if (arc != null && arc.length != 0) {
                authResponseCode = new String(arc);
            }
        }

        boolean onlinePinRequired = false;
	if(terminal.terminalData.get("ONLINE_PIN_VERIFIED")!=null)
		onlinePinRequired = (Boolean)terminal.terminalData.get("ONLINE_PIN_VERIFIED");

         		if(!yeseft.getElavonTerm())
				{	
					// Reduces to: SAF_Indicator present and false. Then an approval on a
					// getMoneris() terminal whose S71 answer is "07" becomes result 5 with
					// IS_MAC_REVARSAL set and a reversal, and the method returns whether or not
					// the reversal succeeds; for other decisions S71 is still called.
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

                  // The null test guards the Boolean unboxing. When IS_REVERSAL is true the
                  // transaction is reversed and set to 5, with message "07" and a one second
                  // pause; if the reversal throws, the result is left unchanged, and the method
                  // returns either way.
                  if(yeseft.getElavonTerm() && (Boolean)terminal.iccData.get("IS_REVERSAL")!=null && (Boolean)terminal.iccData.get("IS_REVERSAL")==true)
                  {
                     terminal.logging.log(this, 0,1, " Calling Reversal in case of offline or null response from server.");
                        try
                        {

                            terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData,
                            terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                            transactionResult.getValue()[0]  = (byte)5;
			    yeseft.displayMessage("07");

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

                // Entry mode 81: with AVS details the result is 18 and nothing is captured yet,
                // since continueTransaction posts 18 after the attendant acts. Otherwise the
                // result is 1 and it is captured unless this is an activate, load or balance
                // enquiry.
                if (posEntryMode == 81) {
                    // MOTO txn
                    if (terminal.iccData.get("AVSDetailsFlag") != null && (Boolean)terminal.iccData.get("AVSDetailsFlag")) {
                        transactionResult.getValue()[0] = (byte)18;
                    } else {
                        if (terminal.iccData.get("ActivateFlag") != null)
                            actiVateFlag = (Boolean)terminal.iccData.get("ActivateFlag");
                        if (terminal.iccData.get("LoadFlag") != null)
                            loadTestFlag = (Boolean)terminal.iccData.get("LoadFlag");
                        if (terminal.iccData.get("BalanceEnquiryFlag") != null)
                            balanceTestFlag = (Boolean)terminal.iccData.get("BalanceEnquiryFlag");
                        transactionResult.getValue()[0] = 1;
                        if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                            logging.log(this, 0, 1, "Calling captureTransaction");
                            captureTransaction(transactionResult);
                        }
                    }
                } else {

                    
                    // Other entry modes outside pre-auth: a verified online PIN, or PEM "91" on
                    // the "VX820-XPI-UK" pin pad, captures with result 1; an ordinary sale gets 8
                    // without capture, left for continueTransaction; activate, load and balance
                    // enquiry get 1. Exceptions are swallowed. A pre-auth is approved with 1.
                    if(!(Boolean)terminal.terminalData.get("LastCallPreAuth"))
		    {

                        if (terminal.iccData.get("ActivateFlag") != null)
                            actiVateFlag = (Boolean)terminal.iccData.get("ActivateFlag");
                        if (terminal.iccData.get("LoadFlag") != null)
                            loadTestFlag = (Boolean)terminal.iccData.get("LoadFlag");
                        if (terminal.iccData.get("BalanceEnquiryFlag") != null)
                            balanceTestFlag = (Boolean)terminal.iccData.get("BalanceEnquiryFlag");
                    
                        try
                        {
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
                        } catch (Exception e) 
	                {}
                   }
                   else
	           {
	        	   terminal.logging.log(this, 0, 1, "Approving the txn for preauth, insetead of waiting for CVM");
		    	// transaction Approval
		    	transactionResult.getValue()[0] = 1;
	   	   }

               }

                // Every approval shows "03" and pauses 500 ms before leaving the switch.
                displayMessage("03");
                
                try {
                	Thread.currentThread().sleep(500);
                }catch(InterruptedException ie) {}
                break;
            case 2:
                // Transaction Referral
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") REFERRAL");

                // A debit referral is handled as a decline: result 5, capture, message "07", a one
                // second pause and return.
                if(isDebit || isEMVDebit)
                {
                		transactionResult.getValue()[0] = 5;
               			captureTransaction(transactionResult);

         			displayMessage("07");

                			try{ Thread.sleep(1000); }catch(Exception ex){};
				return;
                     
                }

            	// A pre-auth referral becomes 5 with EMV_AUTH_RESPONSE_CODE "01", after loading
            	// the action code tags unless entry mode is 81 or 1. Otherwise entry modes 81 and
            	// 1 decline with 5 except on "VX820-XPI-UK", and every other case becomes 7 with
            	// message "04", which continueTransaction later handles.
            	if((Boolean)terminal.terminalData.get("LastCallPreAuth"))
    		{
					if(posEntryMode != 81 && posEntryMode != 1)
						getXpiExtendedDebugTagfor();
				   	transactionResult.getValue()[0] = 5;
					terminal.iccData.put("EMV_AUTH_RESPONSE_CODE", "01");
           		}
		 	else 
			{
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
            case 4:
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") CAPTURE CARD");
                displayMessage("07");
                // Result 16 is set after the message; nothing is posted here.
                transactionResult.getValue()[0] = 16;
                break;
            case 5:
                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") DECLINED");

                displayMessage("07");

                if (terminal.iccData.get("ActivateFlag") != null)
                      actiVateFlag = (Boolean)terminal.iccData.get("ActivateFlag");
                if (terminal.iccData.get("LoadFlag") != null)
                    loadTestFlag = (Boolean)terminal.iccData.get("LoadFlag");
                if (terminal.iccData.get("BalanceEnquiryFlag") != null)
                    balanceTestFlag = (Boolean)terminal.iccData.get("BalanceEnquiryFlag");


                // Decline: result 4, posted unless this is an activate, load or balance enquiry.
                transactionResult.getValue()[0] = 4;
                if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                    logging.log(this, 0, 1, "Calling captureTransaction");
                    captureTransaction(transactionResult);
                }
                break;
            case 9:
                // Acquirer not reachable. The 9C type bytes are read for the refund test at the
                // end. Order matters: the floor check (sales and refunds with FLOOR_LIMIT_CONST
                // "True", outside pre-auth) comes first; then debit cards, entry modes 81 and 1,
                // getElavonTerm() with online PIN and service code "121" decline with 5 and
                // capture; swipe refunds approve offline; then the floor result decides.
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9C");
                byte transactionType[] = tlv.getValue();
                logging.log(this, 0, 1, "Acquirer not reachable.");
                int floorCheckReturnRessult=0;
			String floorLimitConst=null;
			boolean SAFIndicator = false;

			// The casts expect Boolean values; a missing key leaves the flag false.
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

				if(!xpiNoCardReader && !((Boolean)terminal.terminalData.get("LastCallPreAuth")))
				{
					// Runs only when FLOOR_LIMIT_CONST is exactly "True"; the result is also
					// stored as FLOOR_LIMIT_SAF for later steps.
					if((yeseft.getTransactionType()==0 || yeseft.getTransactionType() ==20) && floorLimitConst!=null && floorLimitConst.equals("True"))
    						{
        					floorCheckReturnRessult = checkFloorLimit(yeseft.getApplPAN());
						logging.log(this, 0, 1, " floorCheckReturnRessult********** "+floorCheckReturnRessult);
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
	                    
	
                                // A swipe refund with a card reader is approved offline with
                                // decision 2; approveOffline sets result 8.
                                if(!xpiNoCardReader && yeseft.getTransactionType() ==20)
		                    	{
					                    logging.log(this, 0, 1, "Inside refund offline in swipe");
							    setAuthDecition(2);
		                    				approveOffline(transactionResult);
     			                    		return;
				    	}	
	

								// Above the floor limit with store and forward on: the
								// "VX820-XPI-UK" pin pad declines with 5 and captures, other pin
								// pads set referral result 7 with decision 2 and show "04".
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

                    	  
              
				// Within the floor limit: a pre-auth is declined with decision and result 5 (entry
				// modes 81 and 1 have already returned above). A sale gets a credit MAC on
				// getMoneris() only, then message "03", a 500 ms pause, decision 2 and offline
				// approval with result 8.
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
						// Above the floor limit without store and forward: a pre-auth declines
						// with 5; otherwise a credit MAC is made on getMoneris(), decision 2 is
						// stored and referral result 7 with message "04" is returned.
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
				// Any exception in the steps above sets 5 and then falls through to the
				// online-only test below.
				transactionResult.getValue()[0] = 5;
		}
                // Reached when the floor check gave 0 or an exception occurred. Online-only,
                // pre-auth and entry mode 81 transactions decline with 5; a void on the
                // MONERIS_FLAG interface marked debit also sets TIMEOUT_VOID_TXN.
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

                            // Otherwise offline approval needs a non-debit card, an amount below
                            // the floor limit or a refund type, and a type other than 10; for
                            // example with floor 5000 an amount of 4999 is approved with result 8
                            // and 5000 is not.
                            if ((!isEMVDebit && !isDebit) &&  (transAmount < floorLimit || (transactionType[0] == ISO_REFUND[0])) && yeseft.getTransactionType() !=10) {
                                // Amount below the floor limit or a refund: approve without going online

                                approveOffline(transactionResult);

                                break;
                            }
                            else{

	                        // Debit cards are captured with the result byte as it stands; other
	                        // cards are set to 5 without capture.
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
	// These acquirer codes are copied into the result, with 14 and 15 mapped to 124 and 125 as
	// bytes; none of them is posted.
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
            case 63:
                // Decision 63 declines with 4 and captures unless this is a pre-auth; failures are
                // ignored.
                displayMessage("07");
                transactionResult.getValue()[0] = 4;

		try
		{
		   if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")))
                       captureTransaction(transactionResult);
		}catch(Exception decline){}
                break;

            default:
                // Every decision not listed above shows "07" and declines with 5, and nothing is
                // posted.
                if (terminal.iccData.get("ActivateFlag") != null)
                    actiVateFlag = (Boolean)terminal.iccData.get("ActivateFlag");
                if (terminal.iccData.get("LoadFlag") != null)
                    loadTestFlag = (Boolean)terminal.iccData.get("LoadFlag");
                if (terminal.iccData.get("BalanceEnquiryFlag") != null)
                    balanceTestFlag = (Boolean)terminal.iccData.get("BalanceEnquiryFlag");

                logging.log(this, 0, 1, "Acquirer Response : (" + authResponseCode + ") ");
                logging.log(this, 0, 1, "Default action : DECLINED OFFLINE");
                displayMessage("07");
                transactionResult.getValue()[0] = 5;
                break;
        }
    }


    /**
     * Approves without the acquirer: a dummy auth code from the card payment system goes into
     * issuer tag 89 and "2" into 8A, and the result becomes 8, which continueTransaction posts
     * after attendant action. If building the tags fails the result is 5; a failure inside
     * getDummyAuthCode itself is not caught here.
     */
    public void approveOffline(STSBerTlv transactionResult) {
        byte authCode[] = terminal.cardPaymentSystem.getDummyAuthCode(terminal.terminalData);
        try {

            STSBerTlv authCodeTlv = new STSBerTlv("89", authCode.length, authCode);
            terminal.issuerData.put("89", authCodeTlv);

            String arc = String.valueOf(2);
            STSBerTlv arcTlv = new STSBerTlv("8A", arc.length(), arc.getBytes());
            terminal.issuerData.put("8A", arcTlv);
	
	    transactionResult.getValue()[0] = 8;
        } catch (Exception ex) {
            logging.log(this, 0, 1, "Error : " + ex.getMessage());
            transactionResult.getValue()[0] = 5; // We cannot approve if we are not able to generate an auth code
        }
    }

    /**
     * Posts the transaction with the three data maps. If posting fails, a result of 1 is reversed,
     * and the result always becomes 5; a failed reversal is only logged. Any other result, for
     * example 8 or 4, is set to 5 without a reversal.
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
	     * The fuel details and FuelDetailsFlag are written to iccData before the normal start,
	     * even if the start then refuses because a transaction is running; they last until the
	     * next open() replaces iccData.
	     */
	    public void startTransaction(String reference, byte[] cardData,FuelCardDetails fuelDetails) throws STSTransactionException, CardDetailsException {


        terminal.iccData.put("FuelDetailsFlag",new Boolean(true));
        terminal.iccData.put("FuelDetails",fuelDetails);

        startTransaction(reference, cardData);
        

	}




	

	
	/**
	 * Processes a chip transaction after the reader's C32 step, whose answer is passed in. Chip
	 * tags are copied from the reader, the ceiling limit and debit or MAC steps are checked,
	 * card-declined and offline cases are decided locally, and "01" (or "Y1" on a void) goes
	 * online, with the decision passed to XPIprocessAuthDecision. Results go into the first DF07
	 * byte as in startTransaction.
	 */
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

		setTransactionInProgress();

		try {
			if(XPIInterfaceCardReader){
				if(terminal.terminalData.get("MONERIS_FLAG") != null){
					monerisInterfaceFlag = ((Boolean)terminal.terminalData.get("MONERIS_FLAG")).booleanValue();
				}
			}

			// Saved so that close() can match the reference before showing the completion message.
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
			terminal.terminalData.remove("DF08");
			tlv = new STSBerTlv("DF08", reference.length(), reference
					.getBytes());
			tlv.setFormat(2);
			terminal.terminalData.put("DF08", tlv);

			// Get transaction result
			logging.log(this, 0, 1, "Transaction Result check");
			STSBerTlv transactionResult = STSEMVRegistry
			.getBerTlv(terminal.terminalData,
			"DF07");
			transactionResult.setReadWrite();
			transactionResult.setFormat(6);

			//Get Transaction Type
			logging.log(this, 0, 1, "Transaction Type check");
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9C");
			tlv.getValue();


			// Get the amount authorised for authorisation request.
			logging.log(this, 0, 1, "Transaction Amount check");
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F02");
			long amount = tlv.getValueAsLong();

			// Get the amount cashback for authorisation request.
			logging.log(this, 0, 1, "Transaction Amount Other check.");
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F03");
			tlv.getValueAsLong();

			// Get the pos entry mode-
			logging.log(this, 0, 1, "POS Entry Mode check9F39");
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F39");
			int posEntryMode = (int)tlv.getValueAsLong();


			chipCardReader=yeseft.getChipCardReader();
			// Chip tags must be copied before the PAN is read. After setTagValuesForChipTrans,
			// iccData "5A" holds the reader's String value rather than the STSBerTlv the swipe
			// path stores, hence the String cast below.
			setTagValuesForChipTrans(chipCardReader);
			String panStr=null;
			if(terminal.iccData.get("5A")!=null){
				panStr=(String)terminal.iccData.get("5A");
			}

			// For any entry mode other than 1 the floor check runs on the chip PAN; unlike
			// startTransaction its exceptions are not caught here and end the transaction through
			// the outer catch. A positive result is stored as FLOOR_LIMIT_SAF.
			if (posEntryMode != 1) {
				int floorCheckReturnSAF = checkFloorLimit(panStr);
				if (floorCheckReturnSAF > 0){
					terminal.terminalData.put("FLOOR_LIMIT_SAF", new Integer(floorCheckReturnSAF));	
				}
			}
			// getCardDetails1 looks details up from the PAN text alone; only the ceiling limit is
			// checked here, for example ceiling 100000 and amount 100001 throws code 24.
			CardDetails cardDetails = CardUtils.getCardDetails1(panStr, logging,issuerDataset, acquirerDataset);
			if(amount > cardDetails.getAcquirerDetails().getCeilingLimit()){
				logging.log(this, 0, 1,"Amount exceeds the maximum amount limit for chip transaction. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
				throw CardDetailsExceptionFactory.getCardDetailsException(24);
			}


			if(!yeseft.getElavonTerm()){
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
				// AIDs starting "A000000277" or equal to "A0000000043060" take the debit MAC path
				// and are cancelled on credit-only terminals; other AIDs get the MAC step only on
				// the MONERIS_FLAG interface. getElavonTerm() terminals skip both.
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

				// A "Y1" answer for such an AID, outside voids, loads the action code tags,
				// declines with 5, captures unless pre-auth, and returns before any online
				// request.
				logging.log(this, 0, 1, "Declined Interac Txn (C32Response ::: Y1)");
				getXpiExtendedDebugTagfor();
				transactionResult.getValue()[0] = 5;
				if(!((Boolean)terminal.terminalData.get("LastCallPreAuth")).booleanValue()){
				captureTransaction(transactionResult);
				}
				return;
			}

			//Log the Mastercard Flag Value
			logging.log(this, 0, 1, "Mastercard Flag value : " + yeseft.getIsMasterCard());


			// For anything but a refund, a 9F27 value starting "0" declines with result 5 before
			// going online, captured unless pre-auth.
			if(yeseft.getTransactionType() != 20 
					&& terminal.iccData.get("9F27")!=null 
					){
				String crptoInfoData=(String)terminal.iccData.get("9F27");
				logging.log(this, 0, 1, "CryptoInfoData After C32 : " + crptoInfoData);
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

			// A non-debit refund is approved offline when terminal.emv.properties sets the key
			// terminal.aid.X.refundoffline to "yes", where X is the card's AID. On "VX820-XPI-UK"
			// 9F27 is also forced to "40". XpiApproveOffline sets result 2, and the transaction is
			// captured unless pre-auth.
			if(yeseft.getTransactionType() == 20 && !isEMVDebit){
				String aid = getAid();
				if(aid != null && aid.length() != 0){
					String key = "terminal.aid." + aid + ".refundoffline";
					logging.log(this, 0, 1, "Name of  Key is :" + key );
					String refundOffline = getKeyfromTerminaleEmvProps(key);

					if(refundOffline != null && refundOffline.length() != 0 && refundOffline.trim().equals("yes")){
						logging.log(this, 0, 1, "Go to Offline for Refund");
						transactionResult.getValue()[0] = 2;
						if(yeseft.isPinPad("VX820-XPI-UK")) {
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
				
				// Routing of the C32 answer: "01", or "Y1" on a void, goes online; "Y1" on a
				// pre-auth shows "15" and cancels; "Y1" on another type is approved offline with
				// result 2; "Z1" declines with 5; anything else, including null, cancels.
				if(c32Response!=null && c32Response.trim().equals("01") || ((c32Response!=null && c32Response.trim().equals("Y1")) && yeseft.getTransactionType() == 10)) {
					
					logging.log(this, 0, 1, "Go to Online");
					if(yeseft.getGPC()){
						xpiTransactionProgress.getHeader();
					}

					// The online path follows startTransaction: approval, setShiftSiteID on
					// getMoneris(), stored decision, then the possible second approval below.
					authDecision = this.terminal.cardPaymentSystem.getApproval(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
					
					if(yeseft.getMoneris()){
						yeseft.setShiftSiteID();
					}
					
					setAuthDecition(authDecision);
					
					try{
						// A second approval runs only after a first decision of 84 on the
						// getMoneris() path, or an acquirer message of "84". Any other exception in
						// this block is absorbed by the catch, and the first authDecision stands;
						// the one thrown after the cancel at 289 is passed on.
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
					}catch(Exception e){
						if (e instanceof STSTransactionException) {
							throw (STSTransactionException) e;
						}
					}
					setAuthDecition(authDecision);

					XPIprocessAuthDecision(authDecision, transactionResult);
				}else{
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
						logging.log(this, 0, 1, "Cancel transaction based on EMV-Online");
						cancelTransaction(openTransactionReference);
						throw new STSTransactionException("Cancel Transaction");
					}

				}

			} catch(STSBusinessLogicException sble ){
				// Other exceptions raised while routing the C32 response end here with
				// authDecision 9; a transaction exception, such as a cancellation, is rethrown.
				logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
				// A business logic exception from getApproval leaves decision 9 stored and skips
				// XPIprocessAuthDecision, so DF07 keeps whatever value it had.
				authDecision = 9;
				setAuthDecition(authDecision);
			}catch(Exception ex){
				if (ex instanceof STSTransactionException) {
					throw (STSTransactionException) ex;
				}
				logging.log(ex, 0, 1, "Exception : " + ex );
				authDecision = 9;
				setAuthDecition(authDecision);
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
		// Here authDecision is the field, already set above. The early returns above skip this call.
		setAuthDecition(authDecision);

	}  


	/**
	 * Chip version of continueTransaction with fewer cases: DF07 7, 8 or 18, 6, and 4 or 5, and no
	 * card data branch. Result 7 is accepted only at entry mode 81 and then becomes 2 rather than
	 * 3; the approval branch accepts "Y3" as well as "2" as an offline approval code.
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
			if(STSEMVRegistry.getBerTlv(terminal.issuerData, "8A")!=null){
				arc = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
			}
			if(arc!=null && (arc.length!=0)){
				authResponseCode=new String(arc);
			}

			// Check transaction reference = current transaction.
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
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
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9C");
			tlv.getValue();

			// Get transaction result.
			STSBerTlv transactionResult = STSEMVRegistry
			.getBerTlv(terminal.terminalData, "DF07");
			transactionResult.setReadWrite();
			transactionResult.setFormat(6);

			// Get the amount authorised for authorisation request.
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F02");
			amount = tlv.getValueAsLong();

			// Get the amount cashback for authorisation request.
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F03");
			amountOther = tlv.getValueAsLong();

			// Get the pos entry mode-
			tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
			"9F39");
			int posEntryMode = (int)tlv.getValueAsLong();

			logging.log(this, 0, 1, "Transaction result."+transactionResult.getValue()[0]);
			logging.log(this, 0, 1, "Pos entry mode"+posEntryMode);
			if (transactionResult.getValue()[0] == 7) {
				// Get the attendent action
				tlv = STSEMVRegistry.getBerTlv(terminal.terminalData,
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

				if (transactionResult.getValue()[0] == 8
						|| transactionResult.getValue()[0] == 18) {
					tlv = STSEMVRegistry.getBerTlv(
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

						// A decline of an offline approval with code "2" sends no reversal; "Y3"
						// is not part of this test, so a declined "Y3" approval is reversed after
						// the 9F41 counter is advanced.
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
					tlv = STSEMVRegistry.getBerTlv(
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
			// Both catches close by reference, which clears the flag and lastReadFailure, before
			// rethrowing.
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
	 * Writes the same tags as approveOffline (dummy code in 89, "2" in 8A) but sets result 2
	 * instead of 8; neither continue method has a branch for result 2, so it is not treated as
	 * waiting for an attendant.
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
	/**
	 * Holds the last account selection answer passed to setAccountSelResponse.
	 */
	private String accType =null;
	/**
	 * Set only through setResponse, for example to 3 on the response 3 debit path in
	 * startTransaction.
	 */
	private int responseCodeMonerisMac;

	public void setAccountSelResponse(String accType){
		this.accType = accType;
	}
	public String getAccountSelResponse(){
		return accType;
	}

	/**
	 * Returns true only for a non-empty string whose every character passes Character.isDigit;
	 * "05" is true, while "" and "0A" are false. XPIprocessAuthDecision uses it to decide whether
	 * ACQ_RESPONSE is sent as the completion response code.
	 */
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
	
	

/**
 * This class does the processing of transaction. This class implements YESEFTConst and STSEMVConstants.
 */

    private void XPIprocessAuthDecision(int authDecision, STSBerTlv transactionResult) {

        // Completes a chip transaction after the acquirer's decision. It may reverse at once (S71
        // answer "07" on getMoneris(), IS_REVERSAL on getElavonTerm()), passes issuer script and
        // 91 data to the reader, picks the response code for the completion request, then per
        // decision sets DF07, calls completeOnlineEMVTransaction (C34) when the card is present,
        // and uses the card's 9F27 to decide whether to keep, capture or reverse.
        logging.log(this, 0, 1, " Inside XPIprocessAuthDecision ");

        String authResponseCode = "";
        byte[] issuerData = null;
        byte[] issuerScript = null;
        boolean isDebit = false;
        String PEM_CL = "";
        String cvrm = null;

        if (terminal.iccData.get("isDebit") != null) {
            isDebit = (Boolean) terminal.iccData.get("isDebit");
        }
        boolean isEMVDebit = false;
        if (terminal.terminalData.get("isEMVDebit") != null) {
            isEMVDebit = (Boolean) terminal.terminalData.get("isEMVDebit");
        }
        // PEM_CL here comes from the chip's 9F39 tag in iccData, not from PEM_VX820; the value
        // "07" selects the branches that skip the completion request.
        if (terminal.iccData.get("9F39") != null) {
            PEM_CL = (String) terminal.iccData.get("9F39");
        }

        onlineEMVTrans = new OnlineEMVTransactionRequest();
        try {
            if (!yeseft.getElavonTerm()) {
                // The cast applies to the result of equals(""), which is false for a Boolean, so
                // this test requires a present card and a present SAF_Indicator before the inner
                // test checks that the flag is false.
                if (yeseft.getCardPresentFlag() && terminal.terminalData.get("SAF_Indicator") != null && !(Boolean) terminal.terminalData.get("SAF_Indicator").equals("")) {
                    if (!(Boolean) terminal.terminalData.get("SAF_Indicator")) {
                        if (authDecision == 1 && yeseft.getMoneris()) {
                            yeseft.callS71Function();
                            if (yeseft.get71Response().equals("07")) {
                                try {
                                    terminal.terminalData.put("IS_MAC_REVARSAL", new Boolean(true));
                                    transactionResult.getValue()[0] = 5;
                                    getXpiExtendedDebugTagfor();
                                    terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                } catch (Exception ex) {
                                    terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                }
                                return;
                            }
                        } else {
                            yeseft.callS71Function();
                        }
                    }
                }
            }
            if (yeseft.getElavonTerm() && terminal.iccData.get("IS_REVERSAL") != null && (Boolean) terminal.iccData.get("IS_REVERSAL")) {
                terminal.logging.log(this, 0, 1, " Calling Reversal in case of offline or null response from server.");
                try {
                    terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                    transactionResult.getValue()[0] = 5;
                    yeseft.displayMessage("07");
                    Thread.sleep(1000);
                    return;
                } catch (Exception e) {
                    terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                    return;
                }
            }


            terminal.logging.log(this, 0, 1, "Reversal: " + terminal.iccData.get("Reversal"));
            // A true Reversal flag on "VX820-XPI-UK" or "Vx700-UK" pin pads forces decision 1, so
            // the approval branch runs and later sends host decision "1".
            if (terminal.iccData.get("Reversal") != null && (yeseft.isPinPad("VX820-XPI-UK") || yeseft.isPinPad("Vx700-UK")) && (Boolean) terminal.iccData.get("Reversal")) {
                authDecision = 1;
            }

            // Issuer script from FF010 is written to the reader's script file, and 91 issuer
            // authentication data is added to the request and kept on yeseft; any failure here
            // only clears the two local arrays.
            if (STSEMVRegistry.getBerTlv(terminal.issuerData, "FF010") != null) {
                tlv = STSEMVRegistry.getBerTlv(terminal.issuerData, "FF010");
                issuerScript = tlv.getValue();
                logging.log(this, 0, 1, "Script data for Processing: " + Hex.toString(issuerScript));
                String response = chipCardReader.writeToScriptFile(Hex.toString(issuerScript));
                terminal.logging.log(this, 0, 1, "Response of writeToScriptFile(C25): " + response);
            }
            if (STSEMVRegistry.getBerTlv(terminal.issuerData, "91") != null) {
                tlv = STSEMVRegistry.getBerTlv(terminal.issuerData, "91");
                issuerData = tlv.getValue();
                onlineEMVTrans.setIssuerAuthenticationData(Hex.toString(issuerData));
                yeseft.setIssuerAuthdataforRef(issuerData);
            }

        } catch (Exception e) {
            issuerData = null;
            issuerScript = null;

        }

        String response = null;

        // For PEM_CL other than "07", cvrm is computed, and the code sent in C34 is the 8A text
        // unless the terminal is fdmsFlag or getMoneris(), the decision is not 1 and ACQ_RESPONSE
        // is all digits, in which case ACQ_RESPONSE goes instead; for example decision 5 with
        // ACQ_RESPONSE "05" sends "05".
        if ((PEM_CL == null) || (PEM_CL.equals("")) || (!PEM_CL.equals("07"))) {
            try {
                cvrm = CVRRchecking();
            } catch (Exception e) {
                cvrm = null;
                logging.log(this, 0, 1, "Exception in CVMR");
            }

            boolean isDigits = false;
            String acqResponse = null;
            if (terminal.terminalData.get("ACQ_RESPONSE") != null) {
                acqResponse = (String) terminal.terminalData.get("ACQ_RESPONSE");

                if ((acqResponse != null) && !(acqResponse.equals(""))) {
                    isDigits = containsOnlyNumbers(acqResponse);
                }
            }
            if (!(yeseft.fdmsFlag || yeseft.getMoneris()) || (authDecision == 1) || (!isDigits)) {
                if (terminal.issuerData.containsKey("8A")) {
                    byte[] arc = (STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue());
                    if ((arc != null) && (arc.length != 0)) {
                        authResponseCode = new String(arc);
                    }
                    logging.log(this, 0, 1, "Response Code Passed in C34 : " + authResponseCode);
                    onlineEMVTrans.setAuthorisationResponseCode(authResponseCode);
                }
            } else {
                logging.log(this, 0, 1, "Acq Code passed in C34 : " + acqResponse);
                onlineEMVTrans.setAuthorisationResponseCode(acqResponse);
            }
        }

        boolean onlinePinRequired = false;
        if (terminal.terminalData.get("ONLINE_PIN_VERIFIED") != null) {
            onlinePinRequired = (Boolean) terminal.terminalData.get("ONLINE_PIN_VERIFIED");
        }

        switch (authDecision) {
            case 1:
                try {
                    if (yeseft.isPinPad("VX820-XPI-UK")) {
                        getXpiExtendedDebugTagfor();
                    }

                    // With PEM_CL "07" the completion request is skipped: tags are read again,
                    // result 1 is set, "03" shown and the transaction captured.
                    if ((PEM_CL != null) && !(PEM_CL.equals("")) && (PEM_CL.equals("07"))) {
                        logging.log(this, 0, 1, "Bypassing C34 in Contactless EMV: ");
                        setTagValuesForChipTrans(chipCardReader);
                        transactionResult.getValue()[0] = 1;
                        displayMessage("03");
                        captureTransaction(transactionResult);
                        break;
                    } else {
                        // cvrm "32" or a verified online PIN take the else branch below. "31" and
                        // "38" set result 8, with "38" on "VX820-XPI-UK" also marking signature
                        // verified on no CVM. Any other value makes no completion request, so the
                        // response check after the try reverses it unless it is a pre-auth.
                        if (!cvrm.trim().equals("32") && !onlinePinRequired) {
                            if (cvrm != null && (cvrm.trim().equals("31") || cvrm.trim().equals("38"))) {
                                transactionResult.getValue()[0] = 8;

                                if (yeseft.isPinPad("VX820-XPI-UK") && cvrm != null && cvrm.trim().equals("38")) {
                                    yeseft.signatureVerifiedOnNoCVMForUK();
                                }

                                // Non-debit refunds and voids skip the completion request: result
                                // 1, capture, then leave the switch.
                                if (!isEMVDebit && (yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10)) {
                                    transactionResult.getValue()[0] = 1;
                                    captureTransaction(transactionResult);
                                    break;
                                }

                                // Display status is "00" on getMoneris() and "01" otherwise. Host
                                // decision is "0" when no Reversal flag exists; a present flag
                                // sets "1" only when true on the two named pin pads, and otherwise
                                // leaves the host decision unset.
                                if (yeseft.getMoneris()) {
                                    onlineEMVTrans.setDisplayResultStatus("00");
                                } else {
                                    onlineEMVTrans.setDisplayResultStatus("01");
                                }
                                if (terminal.iccData.get("Reversal") != null) {
                                    if ((yeseft.isPinPad("VX820-XPI-UK") || yeseft.isPinPad("Vx700-UK")) && (Boolean) terminal.iccData.get("Reversal")) {
                                        onlineEMVTrans.setHostDecision("1");
                                        logging.log(this, 0, 1, "Setting host decision 1 for reversal");
                                    }
                                } else {
                                    onlineEMVTrans.setHostDecision("0");
                                }

                                // Without the card present the transaction is reversed: result 5,
                                // action code tags, IS_CARD_REMOVED, and on getMoneris()
                                // RES_HEADER is rewritten, for example "XMO123456" becomes "XMC"
                                // with "055991" appended (every "MO" turned into "MC", then the
                                // last six characters dropped).
                                if (yeseft.getCardPresentFlag() && (isEMVDebit || yeseft.getTransactionType() != 20)) {
                                    logging.log(this, 0, 1, "Calling C34");
                                    response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                                    logging.log(this, 0, 1, "response :: " + response);
                                } else {
                                    try {
                                        transactionResult.getValue()[0] = 5;
                                        getXpiExtendedDebugTagfor();
                                        terminal.terminalData.put("IS_CARD_REMOVED", new Boolean(true));

                                        if (yeseft.getMoneris()) {
                                            if (yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {
                                                String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                headerMoneris = headerMoneris.replaceAll("MO", "MC");
                                                headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 6);
                                                headerMoneris = headerMoneris + "055" + "991";
                                                logging.log(this, 0, 1, "headerMoneris for card remove: " + headerMoneris);
                                                terminal.terminalData.put("RES_HEADER", headerMoneris);
                                            }

                                        }
                                        if (yeseft.getMoneris()) {
                                            displayMessage("07");
                                            Thread.sleep(500);
                                        }
                                        logging.log(this, 0, 1, "response 4::" + response);
                                        terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                        break;
                                    } catch (Exception ex) {
                                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                    }

                                }
                                logging.log(this, 0, 1, "Value of C34 in Chip_Signature : " + response);
                                setTagValuesForChipTrans(chipCardReader);
                                // Completion "00" then depends on the card: a 9F27 starting "0"
                                // reverses with DECLINED_BYCARD and result 5, and otherwise
                                // yeseft's transaction result is processed. "99", "24" and "22"
                                // ask the reader for 9F27, 95 and 9B (C36) and decide the same
                                // way; any other answer only sets IS_PRINT_CHMALFUN.
                                if (response.trim().equals("00")) {
                                    if (populateDataTable.get("9F27") != null) {
                                        String cryptoInfoData = (String) populateDataTable.get("9F27");
                                        String firstDigit = cryptoInfoData.substring(0, 1);
                                        logging.log(this, 0, 1, "Value of CryptoInfoData in C34 : " + cryptoInfoData);
                                        // a leading "0" in the cryptogram information data means the card declined
                                        if (firstDigit.equals("0")) {
                                            try {
                                                transactionResult.getValue()[0] = 5;
                                                getXpiExtendedDebugTagfor();

                                                if (yeseft.getMoneris()) {
                                                    if (yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {
                                                        String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                        // The header keeps its length: every "MO" becomes
                                                        // "MI", the last three characters are replaced by
                                                        // "990"; for example "ABMO123" becomes "ABMI990".
                                                        // S71 is then called.
                                                        headerMoneris = headerMoneris.replaceAll("MO", "MI");
                                                        headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 3);
                                                        headerMoneris = headerMoneris + "990";
                                                        terminal.terminalData.put("RES_HEADER", headerMoneris);
                                                    }
                                                    yeseft.callS71Function();
                                                }

                                                if (yeseft.getMoneris()) {
                                                    displayMessage("07");
                                                    Thread.sleep(500);
                                                }

                                                logging.log(this, 0, 1, "response 5 ::" + response);
                                                terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));
                                                terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                break;
                                            } catch (Exception ex) {
                                                terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                            }
                                        }
                                    }
                                    int transResult = yeseft.getTransactionResult();
                                    terminal.logging.log(this, 0, 1, "transResult :: " + transResult);
                                    yeseft.processTransResultForChipTransaction(transResult);
                                } else if (!response.trim().equals("99") && !response.trim().equals("24") && !response.trim().equals("22")) {
                                    terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                                } else {
                                    terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));

                                    String cryptoInfoData = null;
                                    String[] tag = new String[3];
                                    tag[0] = "9F27";
                                    tag[1] = "95";
                                    tag[2] = "9B";
                                    String response1 = chipCardReader.getEMVTagsInformation(tag);
                                    logging.log(this, 0, 1, "C36 ResponseCode : " + response1);
                                    if (response1.equals("00")) {
                                        setTagValuesForChipTrans(chipCardReader);
                                        if (populateDataTable.get("9F27") != null) {
                                            cryptoInfoData = (String) populateDataTable.get("9F27");
                                        }
                                        logging.log(this, 0, 1, "Value of CryptoInfoData in C36 : " + cryptoInfoData);
                                        if (cryptoInfoData != null) {
                                            String firstDigit = cryptoInfoData.substring(0, 1);
                                            if (firstDigit.equals("0")) {
                                                try {
                                                    transactionResult.getValue()[0] = 5;
                                                    getXpiExtendedDebugTagfor();

                                                    if (yeseft.getMoneris()) {
                                                        if (yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {

                                                            String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                            headerMoneris = headerMoneris.replaceAll("MO", "MI");
                                                            headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 3);
                                                            headerMoneris = headerMoneris + "990";
                                                            terminal.terminalData.put("RES_HEADER", headerMoneris);
                                                        }
                                                        yeseft.callS71Function();
                                                    }

                                                    if (yeseft.getMoneris()) {
                                                        displayMessage("07");
                                                        Thread.sleep(500);
                                                    }
                                                    logging.log(this, 0, 1, "response 6::" + response);

                                                    terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));
                                                    terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                    break;
                                                } catch (Exception ex) {
                                                    terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Online PIN and offline PIN (cvrm "32") approvals get result 1. Debit
                            // cards and types other than refund and void then make the same
                            // completion request as above; refunds and voids go straight to the
                            // capture step at the end.
                            transactionResult.getValue()[0] = 1;
                            if (isEMVDebit || yeseft.getTransactionType() != 20 && yeseft.getTransactionType() != 10) {
                                if (yeseft.getMoneris()) {
                                    onlineEMVTrans.setDisplayResultStatus("00");
                                } else {
                                    onlineEMVTrans.setDisplayResultStatus("01");
                                }
                                if (terminal.iccData.get("Reversal") != null) {
                                    if ((yeseft.isPinPad("VX820-XPI-UK") || yeseft.isPinPad("Vx700-UK")) && (Boolean) terminal.iccData.get("Reversal")) {
                                        onlineEMVTrans.setHostDecision("1");
                                        logging.log(this, 0, 1, "Setting host decision 1 for reversal");
                                    }
                                } else {
                                    onlineEMVTrans.setHostDecision("0");
                                }
                                if (yeseft.getCardPresentFlag() && (yeseft.getTransactionType() != 20 || isEMVDebit)) {
                                    response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                                } else {
                                    try {
                                        transactionResult.getValue()[0] = 5;
                                        getXpiExtendedDebugTagfor();

                                        if (yeseft.getMoneris()) {
                                            if (yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {
                                                String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                headerMoneris = headerMoneris.replaceAll("MO", "MC");
                                                headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 6);
                                                headerMoneris = headerMoneris + "055" + "991";
                                                logging.log(this, 0, 1, "headerMoneris for card remove: " + headerMoneris);
                                                terminal.terminalData.put("RES_HEADER", headerMoneris);
                                            }

                                        }
                                        if (yeseft.getMoneris()) {
                                            displayMessage("07");
                                            Thread.sleep(500);
                                        }
                                        logging.log(this, 0, 1, "response 1::" + response);

                                        terminal.terminalData.put("IS_CARD_REMOVED", new Boolean(true));
                                        terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                        break;
                                    } catch (Exception ex) {
                                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                    }
                                }
                                terminal.logging.log(this, 0, 1, "Response of completeOnlineEMVTransaction(C34) : " + response);
                                setTagValuesForChipTrans(chipCardReader);
                                if (response.trim().equals("00")) {
                                    if (populateDataTable.get("9F27") != null) {
                                        String cryptoInfoData = (String) populateDataTable.get("9F27");
                                        String firstDigit = cryptoInfoData.substring(0, 1);
                                        logging.log(this, 0, 1, "CryptoInfoData in C34 ::" + cryptoInfoData);
                                        if (firstDigit.equals("0")) {
                                            try {
                                                transactionResult.getValue()[0] = 5;
                                                getXpiExtendedDebugTagfor();
                                                if (yeseft.getMoneris() && yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {

                                                    // On a getMoneris() terminal the card decline calls
                                                    // S71 first, then rewrites the header: "MO" to "MI",
                                                    // the last six characters dropped and "055990"
                                                    // appended.
                                                    String tvrStr = "";
                                                    String tsiStr = "";
                                                    String arcStr = "";
                                                    String appCrypStr = "";
                                                    String atcStr = "";

                                                    if (populateDataTable.get("95") != null) {
                                                        tvrStr = (String) populateDataTable.get("95");
                                                    }
                                                    if (populateDataTable.get("9B") != null) {
                                                        tsiStr = (String) populateDataTable.get("9B");
                                                    }
                                                    if (populateDataTable.get("8A") != null) {
                                                        arcStr = (String) populateDataTable.get("8A");
                                                    }
                                                    if (populateDataTable.get("9F26") != null) {
                                                        appCrypStr = (String) populateDataTable.get("9F26");
                                                    }
                                                    if (populateDataTable.get("9F36") != null) {
                                                        atcStr = (String) populateDataTable.get("9F36");
                                                    }


                                                    String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                    yeseft.callS71Function();
                                                    headerMoneris = headerMoneris.replaceAll("MO", "MI");
                                                    headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 6);
                                                    headerMoneris = headerMoneris + "055" + "990";
                                                    logging.log(this, 0, 1, "headerMoneris : " + headerMoneris);

                                                    terminal.terminalData.put("RES_HEADER", headerMoneris);
                                                }

                                                if (yeseft.getMoneris()) {
                                                    displayMessage("07");
                                                    Thread.sleep(500);
                                                }
                                                logging.log(this, 0, 1, "response 2 ::" + response);

                                                terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));

                                                terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                break;
                                            } catch (Exception ex) {
                                                terminal.logging.log(this, 0, 1, "Unable to reverse the transaction for Decline By Card. Error : " + ex.getMessage());
                                            }
                                        }
                                    }
                                } else if (!response.trim().equals("91") && !response.trim().equals("99") && !response.trim().equals("24") && !response.trim().equals("22")) {
                                    // Unlike the "31" and "38" branch, a completion answer of "91"
                                    // here also leads to the C36 tag request.
                                    terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                                } else {

                                    terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));

                                    String cryptoInfoData = null;
                                    String[] tag = new String[3];
                                    tag[0] = "9F27";
                                    tag[1] = "95";
                                    tag[2] = "9B";
                                    String response1 = chipCardReader.getEMVTagsInformation(tag);
                                    logging.log(this, 0, 1, "C36 ResponseCode : " + response1);
                                    if (response1.equals("00")) {
                                        setTagValuesForChipTrans(chipCardReader);

                                        // On "VX820-XPI-UK" the TVR is converted with HexToBin and
                                        // the sixth character from the end of the result is
                                        // tested; a '1' there reverses the transaction with result
                                        // 5 and message "07".
                                        if (yeseft.isPinPad("VX820-XPI-UK")) {
                                            if (populateDataTable.get("95") != null) {
                                                String tvr = (String) populateDataTable.get("95");
                                                if ((tvr != null) && !(tvr.equals(""))) {
                                                    // checks a single bit of the TVR in its binary form
                                                    tvr = yeseft.getEVTManager().HexToBin(tvr);
                                                    int length = tvr.length() - 6;
                                                    char c1 = tvr.charAt(tvr.length() - 6);
                                                    if (c1 == '1') {
                                                        try {
                                                            displayMessage("07");
                                                            terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                        } catch (Exception e) {
                                                            terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                                                        }
                                                        transactionResult.getValue()[0] = 5;
                                                        getXpiExtendedDebugTagfor();
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (populateDataTable.get("9F27") != null) {
                                            cryptoInfoData = (String) populateDataTable.get("9F27");
                                        }
                                        logging.log(this, 0, 1, "Value of CryptoInfoData in C36 : " + cryptoInfoData);
                                        if (cryptoInfoData != null) {
                                            String firstDigit = cryptoInfoData.substring(0, 1);
                                            if (firstDigit.equals("0")) {
                                                try {
                                                    transactionResult.getValue()[0] = 5;
                                                    getXpiExtendedDebugTagfor();

                                                    if (yeseft.getMoneris()) {
                                                        if (yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {

                                                            String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                                                            headerMoneris = headerMoneris.replaceAll("MO", "MI");
                                                            headerMoneris = headerMoneris.substring(0, headerMoneris.length() - 3);
                                                            headerMoneris = headerMoneris + "990";
                                                            terminal.terminalData.put("RES_HEADER", headerMoneris);
                                                        }
                                                        yeseft.callS71Function();
                                                    }

                                                    if (yeseft.getMoneris()) {
                                                        displayMessage("07");
                                                        Thread.sleep(500);
                                                    }
                                                    logging.log(this, 0, 1, "response 3::" + response);

                                                    terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));

                                                    terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                    break;
                                                } catch (Exception ex) {
                                                    terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                                }
                                            } else {
                                                // On "VX820-XPI-UK", a 9F27 starting "4" after
                                                // completion answer "91" counts as approved: message
                                                // "03" and capture unless this is a pre-auth.
                                                if (yeseft.isPinPad("VX820-XPI-UK") && firstDigit.equals("4")) {
                                                    if (response != null && response.trim().equals("91")) {
                                                        if (terminal.terminalData.get("LastCallPreAuth") != null && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                                                            displayMessage("03");
                                                            captureTransaction(transactionResult);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Refunds and voids are captured with the current result; other types
                            // are captured only after a completion answer of "00", "99", "22" or
                            // "24", outside pre-auth.
                            if (yeseft.getMoneris()) {
                                displayMessage("03");
                                Thread.sleep(500);
                            }
                            if (yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10) {
                                captureTransaction(transactionResult);
                                break;
                            } else {

                                if (terminal.terminalData.get("LastCallPreAuth") != null && !(Boolean) terminal.terminalData.get("LastCallPreAuth") && (response != null) && (response.trim().equals("00") || response.trim().equals("99") || response.trim().equals("22") || response.trim().equals("24"))) {
                                    captureTransaction(transactionResult);
                                }
                            }
                        }
                        if (yeseft.getMoneris()) {
                            displayMessage("03");
                            Thread.sleep(500);
                        }
                        // On the MONERIS_FLAG interface a refund for which getIsMasterCard() or
                        // getIsVisaCard() is true is forced to result 1 and captured.
                        if (monerisInterfaceFlag && yeseft.getTransactionType() == 20) {
                            if (yeseft.getIsMasterCard() || yeseft.getIsVisaCard()) {
                                transactionResult.getValue()[0] = 1;
                                captureTransaction(transactionResult);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the approval branch leads to a reversal attempt, result 5
                    // and the action code tags.
                    try {
                        logging.log(this, 0, 1, "Exception in XpiProcessAuthdecision");
                        if (yeseft.getMoneris()) {
                            displayMessage("07");
                            Thread.sleep(500);
                        }
                        logging.log(this, 0, 1, "response 7::" + response);
                        terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                    } catch (Exception ex) {
                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                    }
                    transactionResult.getValue()[0] = 5;
                    getXpiExtendedDebugTagfor();
                }

                // After the approval branch, outside pre-auth, a completion answer other than
                // "00", "99", "22" or "24", or no answer at all, triggers a reversal and result 5.
                if (!(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                    if ((response == null) || !(response.trim().equals("00") || response.trim().equals("99") || response.trim().equals("22") || response.trim().equals("24"))) {

                        try {
                            logging.log(this, 0, 1, "Completion Api fail (C34)");
                            terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                        } catch (Exception e) {
                            terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                        }
                        transactionResult.getValue()[0] = 5;
                        getXpiExtendedDebugTagfor();
                    }
                }
                break;

            // Referral. Debit cards decline with 5, capture, "07" and a one second pause.
            // floorCheckReturnRessult is fixed at 2, so SAF_Indicator alone decides: true gives
            // result 7 and capture; a pre-auth gets 5 with EMV_AUTH_RESPONSE_CODE "01"; otherwise
            // 7, yeseft's result processing and message "04".
            case 2:
                logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") REFERRAL");
                try {
                    int floorCheckReturnRessult = 2;
                    String floorLimitConst = null;
                    boolean SAFIndicator = false;
                    if (terminal.terminalData.get("SAF_Indicator") != null) {
                        SAFIndicator = (Boolean) terminal.terminalData.get("SAF_Indicator");
                        logging.log(this, 0, 1, "SAFIndicator in REFERAL:" + SAFIndicator);
                    }

                    if (isDebit || isEMVDebit) {
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        displayMessage("07");
                        Thread.sleep(1000);
                        return;
                    }
                    onlineEMVTrans.setDisplayResultStatus("00");
                    onlineEMVTrans.setHostDecision("0");

                    // For a referral the completion request is made only when the card is present
                    // and this is a pre-auth.
                    if (yeseft.getCardPresentFlag() && (Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                        logging.log(this, 0, 1, "response of complete online (C34):" + response);
                    }

                    getXpiExtendedDebugTagfor();

                    logging.log(this, 0, 1, "floorCheckReturnRessult:" + floorCheckReturnRessult);
                    if (floorCheckReturnRessult == 2 && SAFIndicator == true) {
                        logging.log(this, 0, 1, "Post Limit Check in CHIP for Store & Forward: " + floorCheckReturnRessult);

                        transactionResult.getValue()[0] = 7;
                        captureTransaction(transactionResult);
                        break;
                    } else if ((Boolean) terminal.terminalData.get("LastCallPreAuth")) {

                        getXpiExtendedDebugTagfor();
                        terminal.iccData.put("EMV_AUTH_RESPONSE_CODE", "01");
                        transactionResult.getValue()[0] = 5;
                    } else {
                        transactionResult.getValue()[0] = 7;
                        int transResultRef = 7;
                        try {
                            transResultRef = yeseft.getTransactionResult();
                            yeseft.processTransResultForChipTransaction(transResultRef);
                        } catch (Exception ref) {
                            transResultRef = 7;
                        }

                        displayMessage("04");
                    }
                } catch (Exception e) {
                    System.out.println("-- Exception ---" + e);
                }
                break;

            // Decline: result 4 and action code tags; a getMoneris() header containing "MC" sets
            // IS_CONTROLLER_REVERSAL. PEM_CL "07" captures without completion, a non-debit refund
            // stops without capture, and otherwise the reader gets the decision as host decision,
            // for example "5", before capture outside pre-auth.
            case 5:
                getXpiExtendedDebugTagfor();
                transactionResult.getValue()[0] = 4;
                try {
                    if (yeseft.getMoneris() && yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {

                        String headerMoneris = (String) terminal.terminalData.get("RES_HEADER");
                        if (headerMoneris.contains("MC")) {
                            terminal.terminalData.put("IS_CONTROLLER_REVERSAL", new Boolean(true));
                        }
                    }

                    if ((PEM_CL != null) && !(PEM_CL.equals("")) && (PEM_CL.equals("07"))) {
                        logging.log(this, 0, 1, "Bypassing C34 in Contactless EMV: ");
                        displayMessage("07");
                        captureTransaction(transactionResult);
                        break;
                    }

                    if (!isEMVDebit && yeseft.getTransactionType() == 20) {
                        break;
                    }
                    if (yeseft.getMoneris()) {
                        onlineEMVTrans.setDisplayResultStatus("00");
                        displayMessage("07");
                        Thread.sleep(500);
                    } else {
                        onlineEMVTrans.setDisplayResultStatus("01");
                    }

                    onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                    if (yeseft.getCardPresentFlag()) {
                        response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                    }
                    logging.log(this, 0, 1, "Response of C34 in decline:::::" + response + "  authDecision:::" + authDecision);

                    if ((response != null) && !(response.equals(""))) {
                        if (!response.trim().equals("00")) {
                            terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                        }
                    }
                    setTagValuesForChipTrans(chipCardReader);

                    if (populateDataTable.get("8A") != null) {
                        logging.log(this, 0, 1, "Response Code::" + (String) populateDataTable.get("8A"));
                    }
                    if (!(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        captureTransaction(transactionResult);
                    }
                    break;
                } catch (Exception decline) {
                    break;
                }

            // Acquirer not reachable on the chip path. The floor check runs on the chip PAN; then
            // in order debit cards decline, getElavonTerm() with online PIN declines, store and
            // forward with getChipStripeOrKeyed() 5 and a failing TVR test declines, refunds
            // approve offline, and the floor result with SAF_Indicator decides the rest.
            case 9:
                logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") OFFLINE");
                try {

                    int floorCheckReturnRessult = 0;
                    String floorLimitConst = null;
                    boolean SAFIndicator = false;
                    if (terminal.terminalData.get("SAF_Indicator") != null) {
                        SAFIndicator = (Boolean) terminal.terminalData.get("SAF_Indicator");
                    }

                    boolean onlinePinFlag = false;
                    if (terminal.terminalData.get("ONLINE_PIN_VERIFIED") != null) {
                        Boolean onlinePinVerified = (Boolean) terminal.terminalData.get("ONLINE_PIN_VERIFIED");
                        onlinePinFlag = onlinePinVerified.booleanValue();
                    }

                    if (terminal.terminalData.get("FLOOR_LIMIT_CONST") != null) {
                        floorLimitConst = (String) terminal.terminalData.get("FLOOR_LIMIT_CONST");
                    }
                    String pan = null;
                    if (terminal.iccData.get("5A") != null) {
                        pan = (String) terminal.iccData.get("5A");
                    }

                    if (!xpiNoCardReader && ((yeseft.getTransactionType() == 0) || (yeseft.getTransactionType() == 20)) && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        if (floorLimitConst != null && floorLimitConst.equals("True")) {
                            floorCheckReturnRessult = checkFloorLimit(pan);
                        }
                    }

                    logging.log(this, 0, 1, "floorCheckReturnRessult :: " + floorCheckReturnRessult);

                    try {
                        if (yeseft.getTransactionType() == 10 && monerisInterfaceFlag) {
                            transactionResult.getValue()[0] = 5;
                            if (isDebit || isEMVDebit) {
                                terminal.terminalData.put("TIMEOUT_VOID_TXN", new Boolean(true));
                            }
                        }
                    } catch (Exception ex) {

                    }
                    getXpiExtendedDebugTagfor();
                    if (isDebit || isEMVDebit) {
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        displayMessage("07");
                        Thread.sleep(1000);
                        return;
                    }

                    if (yeseft.getElavonTerm() && onlinePinFlag) {
                        terminal.logging.log(this, 0, 1, "Offline not allowed in Elavon for online pin");
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        return;
                    }

                    // tvrComparisionForChip returns false for any TVR with a masked bit set, so
                    // such cards decline here when store and forward is on.
                    if (SAFIndicator && yeseft.getChipStripeOrKeyed() == 5 && (!tvrComparisionForChip())) {
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        displayMessage("07");
                        return;
                    }
                    if (!xpiNoCardReader && (yeseft.getTransactionType() == 20)) {
                        logging.log(this, 0, 1, "Inside refund offline");
                        setAuthDecition(2);
                        XpiApproveOffline(transactionResult);
                        return;
                    }
                    // Above the floor limit with store and forward: a non-debit sale outside
                    // pre-auth on pin pads other than "VX820-XPI-UK" becomes referral 7 with
                    // decision 2 and message "04"; everything else here gets 5.
                    if ((floorCheckReturnRessult == 2) && SAFIndicator == true) {
                        logging.log(this, 0, 1, "Post Limit Check in  CHIP for Store & Forward:: " + floorCheckReturnRessult);

                        if (!isDebit && !isEMVDebit && !(Boolean) terminal.terminalData.get("LastCallPreAuth") && !yeseft.isPinPad("VX820-XPI-UK")) {
                            transactionResult.getValue()[0] = 7;
                            setAuthDecition(2);
                            displayMessage("04");
                            return;
                        }
                        transactionResult.getValue()[0] = 5;
                    } else if (floorCheckReturnRessult != 1 && SAFIndicator == true) {
                        if (floorCheckReturnRessult == 2) {

                            if (yeseft.getMoneris()) {
                                xpiTransactionProgress.macGenerationCredit();
                            }

                            XPIprocessAuthDecision(2, transactionResult);
                            setAuthDecition(2);
                            return;
                        }
                        // With store and forward and no floor approval, the reader is sent
                        // response code "Z3" with result 5, and refunds are captured first.
                        logging.log(this, 0, 1, "Response Code Passed in C34 (Offline): Z3");
                        if (yeseft.getTransactionType() == 20) {
                            captureTransaction(transactionResult);
                        }

                        transactionResult.getValue()[0] = 5;

                        if (yeseft.getMoneris()) {
                            onlineEMVTrans.setDisplayResultStatus("00");
                            displayMessage("07");
                            Thread.sleep(500);
                        } else if ((Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                            displayMessage("07");
                        } else {
                            onlineEMVTrans.setDisplayResultStatus("01");
                        }
                        onlineEMVTrans.setAuthorisationResponseCode("Z3");
                        onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                    } else if (!isDebit && !isEMVDebit && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        // Without store and forward, a non-debit sale outside pre-auth is approved
                        // offline: decision 2, reader code "Y3", result 2 through
                        // XpiApproveOffline; display status is "01" unless SAF or getElavonTerm()
                        // apply, which show "03" and send "00"; refunds are captured and return.
                        if (yeseft.getMoneris()) {
                            xpiTransactionProgress.macGenerationCredit();
                        }
                        setAuthDecition(2);
                        logging.log(this, 0, 1, "Response Code Passed in C34 (Offline): Y3");
                        transactionResult.getValue()[0] = 2;

                        if (!SAFIndicator && !yeseft.getElavonTerm()) {
                            onlineEMVTrans.setDisplayResultStatus("01");
                        } else {
                            displayMessage("03");
                            Thread.sleep(500);
                            onlineEMVTrans.setDisplayResultStatus("00");
                        }
                        onlineEMVTrans.setAuthorisationResponseCode("Y3");
                        onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                        XpiApproveOffline(transactionResult);
                        if (yeseft.getTransactionType() == 20) {
                            captureTransaction(transactionResult);
                            return;
                        }
                    } else {
                        transactionResult.getValue()[0] = 5;
                    }

                    // Outside refunds and pre-auth, a present card gets the completion request
                    // with the response code chosen above; any answer but "00" sets
                    // IS_PRINT_CHMALFUN, and the transaction is then captured with its result.
                    if (yeseft.getCardPresentFlag() && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        if (yeseft.getTransactionType() != 20) {
                            response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                            if (response != null && response.trim().equals("00")) {
                            } else {
                                terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                            }
                            setTagValuesForChipTrans(chipCardReader);
                            if (populateDataTable.get("8A") != null) {
                                logging.log(this, 0, 1, "RESPONS CODE " + (String) populateDataTable.get("8A"));
                            }
                            captureTransaction(transactionResult);
                        }
                    }

                    break;
                } catch (Exception offline) {
                    break;
                }

            // Decision 63 declines with result 4; outside pre-auth and refunds the reader gets
            // host decision "63" and the transaction is captured.
            case 63:
                displayMessage("07");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {

                }
                getXpiExtendedDebugTagfor();
                transactionResult.getValue()[0] = 4;
                try {
                    if (!(Boolean) terminal.terminalData.get("LastCallPreAuth") && yeseft.getTransactionType() != 20) {
                        if (yeseft.getMoneris()) {
                            onlineEMVTrans.setDisplayResultStatus("00");

                        } else {
                            onlineEMVTrans.setDisplayResultStatus("01");
                        }
                        onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                        if (yeseft.getCardPresentFlag()) {
                            response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                        }
                        if (!response.trim().equals("00")) {
                            terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                        }
                        setTagValuesForChipTrans(chipCardReader);
                        logging.log(this, 0, 1, "RESPONS CODE");
                        if (populateDataTable.get("8A") != null) {
                            logging.log(this, 0, 1, "RESPONSE CODE" + (String) populateDataTable.get("8A"));
                        }
                        captureTransaction(transactionResult);
                    }
                    break;
                } catch (Exception decline) {
                    break;
                }

            // Any other decision shows "07", sets result 5 and follows the same completion and
            // capture steps as 63; for example decision 51 sends host decision "51".
            default:
                displayMessage("07");
                getXpiExtendedDebugTagfor();
                transactionResult.getValue()[0] = 5;
                try {
                    if (!(Boolean) terminal.terminalData.get("LastCallPreAuth") && yeseft.getTransactionType() != 20) {
                        if (yeseft.getMoneris()) {
                            onlineEMVTrans.setDisplayResultStatus("00");

                        } else {
                            onlineEMVTrans.setDisplayResultStatus("01");
                        }
                        onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                        if (yeseft.getCardPresentFlag()) {
                            response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                        }
                        if (!response.trim().equals("00")) {
                            terminal.terminalData.put("IS_PRINT_CHMALFUN", new Boolean(true));
                        }
                        setTagValuesForChipTrans(chipCardReader);
                        if (populateDataTable.get("8A") != null) {
                            logging.log(this, 0, 1, "RESPONSE CODE" + (String) populateDataTable.get("8A"));
                        }
                        captureTransaction(transactionResult);
                    }
                    break;
                } catch (Exception decline) {
                    break;
                }
        }
        logging.log(this, 0, 1, "Exiting XPIprocessAuthDecision");
    }

/**
 * Handles chip card verification results, tag population from the chip reader,
 * terminal property lookups, floor limit and TVR checks, and account selection.
 */


	public String CVRRchecking() {
        // Builds a two character code from bytes. For chip insert (getChipStripeOrKeyed() 5) it is
        // '3' then '2' for CVM results 0x01, 0x41, 0x04 or 0x44, '8' for 0x1F, 0x5F, 0x3F or 0x00
        // without a verified signature, else '1'; for example CVM byte 0x41 gives "32". The code
        // is also stored on yeseft and chooses the approval branch in XPIprocessAuthDecision.
        byte[] ap50POSEntryMode = new byte[2];
        try {
        	String emvTermType = null;
        	if(terminal.iccData.get("9F35") != null)
        	{
        		emvTermType = (String) terminal.iccData.get("9F35");
        	}

        	int terminalType;
        	try {
        		// 9F35 is parsed as a decimal number, so "25" gives 25, which equals 0x19 in the
        		// test below; a missing or non-numeric value gives 0.
        		terminalType = Integer.parseInt(emvTermType);
        	} catch (NumberFormatException nfe) {
        		terminalType = 0;
        	}
        	Boolean signatureVerifiedFlag = false;
        	if(terminal.terminalData.get("SignatureVerifiedOnNoCVM") != null)
        	{
        		signatureVerifiedFlag = (Boolean) terminal.terminalData.get("SignatureVerifiedOnNoCVM");
        	}

        	if (yeseft.getChipStripeOrKeyed() == 0x05) {
        		String cvmResu = "";
        		byte cvmResults[] = null;

        		// If 9F34 is absent, cvmResults stays null, the first comparison throws inside the
        		// try, and the code returned is '3' followed by a zero character.
        		if(terminal.iccData.get("9F34") != null)
        		{
        			cvmResu = (String) terminal.iccData.get("9F34");
        			cvmResults = Hex.fromString(cvmResu);
        		}

        		// Chip card insert

        		ap50POSEntryMode[0] = 0x33;
        		if (cvmResults[0] == 0x01 || cvmResults[0] == 0x41 || cvmResults[0] == 0x04 || cvmResults[0] == 0x44) {
        			// Offline PIN verified by the card

        			ap50POSEntryMode[1] = 0x32;
        		} else if ((cvmResults[0] == 0x1F || cvmResults[0] == 0x5F || cvmResults[0] == 0x3F || cvmResults[0] == 0x00)
        		   && signatureVerifiedFlag != null && !signatureVerifiedFlag
        		) {

        			// No CVM performed and signature not verified
        			ap50POSEntryMode[1] = 0x38;
        		} else {
        			// Both branches give '1', so every CVM result not matched above ends as "31".
        			if (cvmResults[0] == 0x03 || cvmResults[0] == 0x43
        					|| cvmResults[0] == 0x05 || cvmResults[0] == 0x45
        					|| cvmResults[0] == 0x1E || cvmResults[0] == 0x5E) {
        				// PIN with signature, or signature
        				ap50POSEntryMode[1] = 0x31;
        			} else {
        				// Any other CVM result
        				ap50POSEntryMode[1] = 0x31;
        			}
        		}
        	} else if (yeseft.getChipStripeOrKeyed() == 0x02) {
        		// Swipe on a chip card (value 2): '8' after a failed chip read, else '1', then '4'
        		// for terminal type 25 (0x19) and '1' otherwise; for example a read failure at
        		// terminal type 22 gives "81". For any other entry type both characters stay zero.
        		if (lastReadFailure) {
        			// Chip card, but we couldn't read it, so handle as mag stripe
        			ap50POSEntryMode[0] = 0x38;
        		} else {
        			// Chip card, but no chip; fall back to mag stripe
        			ap50POSEntryMode[0] = 0x31;
        		}
        		// Whether on not we had to fall back to mag stripe, the
        		// last entry mode byte depend on the device type
        		if (terminalType == 0x19) {
        			ap50POSEntryMode[1] = 0x34;
        		} else {
        			ap50POSEntryMode[1] = 0x31;
        		}
        	}
        } catch (Exception e) {
        }
        yeseft.setXpiCvmrChecking(new String(ap50POSEntryMode));
		return (new String(ap50POSEntryMode));
    }

	/**
	 * Stores the decision for getAuthDecition; the start methods and both decision handlers
	 * overwrite it, for example with 2 when a transaction is approved offline.
	 */
	public void setAuthDecition(int authDecision)
	{
		this.authDecision=authDecision;
	}

	public int getAuthDecition()
	{
		return this.authDecision;
	}
	/**
	 * Loads the terminal action codes for the card's scheme into iccData under DF0F, DF0E and
	 * DF0D. The first ten characters of the 4F AID select a suffix from
	 * ChipReaderConstants.tagMap, and the keys have the form terminal.tag.DF0F<suffix>.value in
	 * properties/terminal.emv.properties.
	 */
	public void getXpiExtendedDebugTagfor()
	{
		logging.log(this, 0, 1, "Enter in getXpiExtendedDebugTagfor");
		String aid = null;
		String rid = null;
		String tagExt = null;
		if(terminal.iccData.get("4F") != null)
		{
			aid = (String)terminal.iccData.get("4F");
			logging.log(this, 0, 1, "Aid::"+ aid);
			rid = aid.substring(0,10);
			logging.log(this, 0, 1, "Rid::"+ rid);
			tagExt = (String) ChipReaderConstants.tagMap.get(rid);
		}
		Properties props1 = new Properties();
        String properfile1 = null;
        FileInputStream fin = null;
        String yesPayhome = System.getenv("MELVIRO_HOME");
        // The properties file is read from the configured directory when one is set, otherwise
        // from the current directory.
        if(yeseft.getConfigDir() != null && !yeseft.getConfigDir().equals(""))
       {
			yesPayhome = yeseft.getConfigDir();
		}else{
				yesPayhome = ".";
			}
		try {
			properfile1 = yesPayhome+"/properties/terminal.emv.properties";
			fin = new FileInputStream(properfile1);


				props1.load(fin);
		} catch (IOException io) {
                io.printStackTrace();
        } finally {
                try {
                        if (fin != null)
                                fin.close();
                } catch (Exception e) {
                }
        }
		   // With no 4F tag, tagExt is null and the key becomes "terminal.tag.DF0Fnull.value"; a
		   // key missing from the file leaves the matching iccData entry as it was.
		   String tacOnline ="terminal.tag.DF0F"+tagExt+".value";
		   logging.log(this, 0, 1, "value of TACONLINE:"+ tacOnline );
		   String tacOnlinevalue = props1.getProperty(tacOnline);
		   logging.log(this, 0, 1, "value of TACONLINE:"+ tacOnlinevalue );
		   String tacDenial = "terminal.tag.DF0E"+tagExt+".value";
		   String tacDenialvalue = props1.getProperty(tacDenial);
		   logging.log(this, 0, 1, "value of TACDENIAL:"+ tacDenialvalue );
		   String tacDefault = "terminal.tag.DF0D"+tagExt+".value";
		   String tacDefaultvalue = props1.getProperty(tacDefault);
		   logging.log(this, 0, 1, "value of TACDEFAULT:"+ tacDefaultvalue );
		   if(terminal.iccData!=null){
			   if(tacOnlinevalue!=null){
				   terminal.iccData.put("DF0F",tacOnlinevalue);
			   }
			   if(tacDenialvalue!=null){
				   terminal.iccData.put("DF0E", tacDenialvalue);
			   }
			   if(tacDefaultvalue!=null){
				   terminal.iccData.put("DF0D", tacDefaultvalue);
			   }

		   }



		}
	/**
	 * Copies the chip reader's tag table into the transaction maps. The argument is replaced by
	 * yeseft.getChipCardReader(), and populateDataTable becomes the reader's table, which getAid,
	 * tvrComparisionForChip and XPIprocessAuthDecision then read. Only present tags are copied, so
	 * entries from an earlier call stay when the reader no longer reports them.
	 */
	public void setTagValuesForChipTrans(ChipCardReader chipCardReader ) {

		logging.log(this, 0, 1, ":: Inside setTagValuesForChipTrans :: ");
		chipCardReader = yeseft.getChipCardReader();
		populateDataTable = chipCardReader.getTagDataTable();

			if(populateDataTable.get("5A")!=null){
				terminal.iccData.put("5A",populateDataTable.get("5A"));
			}
			logging.log(this, 0, 1, "value of ExpiryDate"+populateDataTable.get("5F24") );
			if(populateDataTable.get("5F24")!=null){
				terminal.iccData.put("5F24",populateDataTable.get("5F24"));
			}
			if(populateDataTable.get("50")!=null){
				String label = new String(Hex.fromString((String) populateDataTable.get("50")));
				logging.log(this, 0, 1, "ApplLabel from C32: " + label);
				terminal.iccData.put("50",populateDataTable.get("50"));
			}
			if(populateDataTable.get("5F34")!=null){
				terminal.iccData.put("5F34",populateDataTable.get("5F34"));
			}
			// 5F34 is also stored under ISSUERNO.
			if(populateDataTable.get("5F34")!=null){
				terminal.iccData.put("ISSUERNO",populateDataTable.get("5F34"));
			}
			if(populateDataTable.get("9F33")!=null){
				terminal.iccData.put("9F33",populateDataTable.get("9F33"));
			}
			if(populateDataTable.get("9F26")!=null){
				terminal.iccData.put("9F26",populateDataTable.get("9F26"));
			}
			if (populateDataTable.get("82") != null) {
				terminal.iccData.put("82", populateDataTable.get("82"));
				}
			if(populateDataTable.get("9F27")!=null){
				terminal.iccData.put("9F27",populateDataTable.get("9F27"));
			}
			// Date and time go to terminalData under the renamed keys 9ATDATE and 9F21TTIME, so
			// the 9A and 9F21 STSBerTlv entries set by open() are not replaced.
			if(populateDataTable.get("9A")!=null){
				terminal.terminalData.put("9ATDATE",populateDataTable.get("9A"));
			}

			if(populateDataTable.get("9F21")!=null){
				terminal.terminalData.put("9F21TTIME",populateDataTable.get("9F21"));
			}
			if(populateDataTable.get("9F1A")!=null){
				terminal.terminalData.put("9F1A",populateDataTable.get("9F1A"));
			}

			if(populateDataTable.get("9F10")!=null){
				terminal.iccData.put("9F10",populateDataTable.get("9F10"));
				logging.log(this, 0, 1,  "IAD: "+ populateDataTable.get("9F10"));
			}
			if(populateDataTable.get("4F")!=null){
				terminal.iccData.put("4F",populateDataTable.get("4F"));
			}
			if(populateDataTable.get("9F12")!=null){
				String label = new String(Hex.fromString((String) populateDataTable.get("9F12")));
				logging.log(this, 0, 1, "ApplPreferredName: " + label);
				terminal.iccData.put("9F12",populateDataTable.get("9F12"));
			}

			if(populateDataTable.get("9F09")!=null){
				terminal.iccData.put("9F09",populateDataTable.get("9F09"));
			}
			// The track 2 equivalent is also handed to yeseft as the XPI track 2 data.
			if(populateDataTable.get("57")!=null){
				terminal.iccData.put("57",populateDataTable.get("57"));
				yeseft.setTrack2DataXPI((String) populateDataTable.get("57"));
			}
			if(populateDataTable.get("9F34")!=null){
				terminal.iccData.put("9F34",populateDataTable.get("9F34"));
				logging.log(this, 0, 1,  "CVMR: "+ (String)populateDataTable.get("9F34"));
			}
			if(populateDataTable.get("9F07")!=null){
				terminal.terminalData.put("9F07",populateDataTable.get("9F07"));
			}
			if(populateDataTable.get("9F35")!=null){
				terminal.iccData.put("9F35",populateDataTable.get("9F35"));

			}
			if(populateDataTable.get("9F37")!=null){
				terminal.terminalData.put("9F37",populateDataTable.get("9F37"));


			}
			if(populateDataTable.get("9F36")!=null){
				terminal.iccData.put("9F36",populateDataTable.get("9F36"));

			}
			if(populateDataTable.get("9F0F")!=null){
				terminal.iccData.put("9F0F",populateDataTable.get("9F0F"));

			}
			if(populateDataTable.get("9F0E")!=null){
				terminal.iccData.put("9F0E",populateDataTable.get("9F0E"));

			}
			if(populateDataTable.get("9F0D")!=null){
				terminal.iccData.put("9F0D",populateDataTable.get("9F0D"));

			}

			if(populateDataTable.get("95")!=null){
				terminal.iccData.put("95",populateDataTable.get("95"));
				logging.log(this, 0, 1,  "TVR: "+ (String)populateDataTable.get("95"));

			}

			if(populateDataTable.get("9B")!=null){
				terminal.iccData.put("9B",populateDataTable.get("9B"));
				logging.log(this, 0, 1,  "TSI: "+ (String)populateDataTable.get("9B"));

			}

			if(populateDataTable.get("5F25")!=null){
				terminal.iccData.put("5F25",populateDataTable.get("5F25"));
			}
			/*
			 * XPI Extended Debug

			 */

			if(populateDataTable.get("DF0F")!=null){
				// The reader's action codes go into terminalData, while getXpiExtendedDebugTagfor
				// writes the configured ones into iccData under the same names.
				terminal.terminalData.put("DF0F",(String) populateDataTable.get("DF0F"));
			}
			if(populateDataTable.get("DF0E")!=null){
				terminal.terminalData.put("DF0E",(String) populateDataTable.get("DF0E"));
			}
			if(populateDataTable.get("DF0D")!=null){
				terminal.terminalData.put("DF0D",(String) populateDataTable.get("DF0D"));

			}
			if(populateDataTable.get("9F11")!=null){
				terminal.iccData.put("9F11", (String)populateDataTable.get("9F11"));
			}
			if(populateDataTable.get("8A")!=null){
				terminal.iccData.put("8A", (String)populateDataTable.get("8A"));
			}

			if(populateDataTable.get("9F26")!=null){
				terminal.iccData.put("9F26", (String)populateDataTable.get("9F26"));
			}
			if(populateDataTable.get("9F39")!=null){
				terminal.iccData.put("9F39", (String)populateDataTable.get("9F39"));
			}


			logging.log(this, 0, 1, "Exiting setTagValuesForChipTrans" );
		}

	    /**
	     * Returns the 4F AID from the last tag table read, or "" when it is absent; an exception
	     * also gives "".
	     */
	    public String getAid() {
            String aid = "";
            try {
            	if (populateDataTable.get("4F") != null) {
            		aid = (String) populateDataTable.get("4F");
                }
            } catch (Exception e) {
            }
			return aid;
	    }

	    /**
	     * Reads one key from properties/terminal.emv.properties under the configured directory or
	     * "."; a missing file is printed and leaves the properties empty, so the result is null,
	     * just as for a missing key.
	     */
	    public String getKeyfromTerminaleEmvProps(String key) {
	    	Properties props = new Properties();
	        String properfile = null;
	        FileInputStream fin = null;
	        String keyValue = null;
	        String yesPayhome = System.getenv("MELVIRO_HOME");
	        if (yesPayhome == null) {
	            yesPayhome = ".";
	        }
	        if(yeseft.getConfigDir() != null && !yeseft.getConfigDir().equals(""))
	       {
				yesPayhome = yeseft.getConfigDir();
			}else{
					yesPayhome = ".";
				}
	        try {
				properfile = yesPayhome+"/properties/terminal.emv.properties";
				fin = new FileInputStream(properfile);
				props.load(fin);
			} catch (IOException io) {
	                io.printStackTrace();
	        } finally {
	                try {
	                        if (fin != null)
	                                fin.close();
	                } catch (Exception e) {
	                }
	        }

	        keyValue = props.getProperty(key);
	        logging.log(this, 0, 1, "Value of RefundOffline in Properties file : "+keyValue);

			return keyValue;
	    }
	    public void setResponse(int responseCodeMonerisMac)
		{
			this.responseCodeMonerisMac=responseCodeMonerisMac;
		}

		public int getResponse()
		{
			return this.responseCodeMonerisMac;
		}
		/**
		 * Compares yeseft.getAmount() with the floor limit of the acquirer that serves the PAN's
		 * issuer range: 1 when the amount is at or below it, 2 when above; for example floor 2500
		 * with amount 2500 gives 1 and 2501 gives 2. A PAN with no matching range leaves
		 * acquirerDetails null, and the comparison then throws to the caller.
		 */
		public int checkFloorLimit(String pan) throws Exception {

			int val = 0;
			// The issuer and acquirer lists are read again from terminalData rather than taken
			// from the arrays loaded in open().
			EFTIssuerDataSetList list = (EFTIssuerDataSetList) terminal.terminalData.get("ISSDS");
			EFTIssuerDataSet[] datasetList = list.getEFTIssuerDataSet();
			EFTIssuerDataSet dataset = null;
			EFTAcquirerDataSet acquirerDetails = null;
			dataset = CardUtils.getRangeDetailsForPAN(pan,datasetList);
			if(dataset != null)
			{
				EFTAcquirerDataSetList acqlist = (EFTAcquirerDataSetList) terminal.terminalData.get("ACQDS");
				EFTAcquirerDataSet[] acquirerDataset = acqlist.getEFTAcquirerDataSet();
				acquirerDetails = CardUtils.getAcquirerDetails(String.valueOf(dataset.getAcquirer()),acquirerDataset);
			}

		  	if((yeseft.getAmount()) <= (acquirerDetails.getFloorLimit()) )
			{
				logging.log(this, 0, 1,"Amount is less or equal Floor limit. returning 1");
				val = 1;
			}
			else if((yeseft.getAmount()) > (acquirerDetails.getFloorLimit()))
			{
				logging.log(this, 0, 1,"Amount is greater than Floor limit. returning 2");
				val = 2;
			}
			return val;


		}
		/**
		 * Returns true only when the TVR passes every mask: byte one with 0xfc, byte two with
		 * 0x70, byte three with 0x9c and byte four with 0x20 must all be zero, and the fifth hex
		 * digit must not be 2, 3, 6 or 7. For example "0000000000" is true, "0000200000" is false
		 * through the digit 2, and "8000000000" is false because 0x80 & 0xfc is non-zero.
		 */
		public boolean tvrComparisionForChip() {

			try{
			String tvrStr = (String) populateDataTable.get("95");
			logging.log(this, 0, 1,  "Inside TVR comparision"+tvrStr );
			byte[] tvrStrbytes = tvrStr.getBytes();
			// Each pair of hex characters is parsed as one TVR byte before the mask is applied.
			// For example, "04" gives 0x04 & 0xfc = 0x04.
			byte firstByte = (byte) (0xfc & Integer.parseInt(tvrStr.substring(0, 2), 16));
			byte secondByte = (byte) (0x70 & Integer.parseInt(tvrStr.substring(2, 4), 16));
			byte thirdByte = (byte) (0x9c & Integer.parseInt(tvrStr.substring(4, 6), 16));
			byte fourthByte = (byte) (0x20 & Integer.parseInt(tvrStr.substring(6, 8), 16));
			// check the fifth hex digit of the TVR
			String tvrStrTemp=
			tvrStr.substring( 4, 5 );
			// The digit is parsed as decimal, so 'A' to 'F' throw and the catch returns false, as
			// does a null or short TVR; the table maps 0 to 9 to four-bit strings, and 2, 3, 6 and
			// 7 are exactly the values with bit 0x2 set.
			int tvrStrTemp1= Integer.parseInt(tvrStrTemp);
			String[] binary = {
					"0000","0001","0010","0011",
					"0100","0101","0110","0111",
					"1000","1001"                 };
			if ( firstByte == 0x00  && secondByte == 0x00 && thirdByte == 0x00 &&
					fourthByte == 0x00  ) {
				if (( binary[tvrStrTemp1].equals("0010")  ) ||
						(binary[tvrStrTemp1].equals("0011")) ||
						(binary[tvrStrTemp1].equals("0110")) ||
						(binary[tvrStrTemp1].equals("0111")))
				{
					return false;
				}
				else
				return true;
			}
			else{

				return false;
			}
			}catch(Exception e){
				logging.log(this, 0, 1,  "Exception in TVR comparision : ");
			}
		return false;
		}
		/**
		 * Reads the property "AccountSelection" from terminal.properties.
		 * If the value of the "AccountSelection"
		 * is false then return as false.
		 * Else return as true.
		 * If the file cannot be read, return as true.
		 * @return false only when account selection is disabled
		 */
		private boolean checkAcctSelection()
		{
			String yesPayhome = System.getenv("MELVIRO_HOME");
	        if (yesPayhome == null) {
	        	yesPayhome = ".";
	        }

	        String COMMON_PROPERTIES_DIR = "/properties";
	        String COMMON_PROPERTIES_FILE = "/terminal.properties";
			String commonPropFile = yesPayhome + COMMON_PROPERTIES_DIR  + COMMON_PROPERTIES_FILE;

			Properties propInst = new Properties();
			FileInputStream fInst = null;
			String acctSelection;
			try {
				fInst = new FileInputStream(commonPropFile);
				propInst.load( fInst );
				// Only a case-insensitive "false" disables selection. A missing key defaults to ""
				// and an unreadable file falls through to true. Unlike the other lookups, this one
				// reads from MELVIRO_HOME and not from the config directory.
				acctSelection = propInst.getProperty("AccountSelection", "");
				if( acctSelection != null
						&& !acctSelection.equals("")
						&& acctSelection.equalsIgnoreCase("false") )
				{
					return false;
				}
				return true;
			}
			catch ( Exception io )
			{
			}
			finally
			{
				try
				{
					if (fInst != null)
					{
						fInst.close();
					}
				}
				catch (Exception e)
				{
				}
			}
			return true;
		}
}
