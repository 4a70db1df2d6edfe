package yes.yeseft.services;
import MelviRo.drivers.common.test;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSConstants;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.services.objects.CardDetails;

public class YESEFTTransaction implements YESEFTConst, STSEMVConstants {
  private STSBerTlv tlv;
  private STSEMVTerminal terminal;
  /**
   * True if another transaction is in progress.
   */
  private boolean state = false;
  private STSLogging logging;
  private EFTIssuerDataSet[] issuerDataset;
  private EFTAcquirerDataSet[] acquirerDataset;
  private YESEFT yeseft;
  public String openTransactionReference = "";
  private test testVeriFone;
  private boolean XPIInterfaceCardReader;
  private XPITransactionProgress xpiTransactionProgress = null;
  private boolean xpiNoCardReader = false;
  boolean isGivexTxn = false;

 String pemCL = "";

    boolean monerisInterfaceFlag= false;
   private int authDecision;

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

    if(terminal.terminalData.get("PEM_VX820") != null ){
      PEM_CL = (String) terminal.terminalData.get("PEM_VX820");
    }

    // The busy check sits outside the try, so a rejected second call leaves the running
    // transaction's in-progress flag set. Every path after setTransactionInProgress, including
    // normal returns, clears it in the finally block.
    if (state) {
      logging.log(this, 0, 1, "Another Transaction in progress");
      throw new STSTransactionException("Another Transaction in progress");
    }
    setTransactionInProgress();

    try {

        if(XPIInterfaceCardReader && terminal.terminalData.get("MONERIS_FLAG") !=null)
        {
            monerisInterfaceFlag = (Boolean)terminal.terminalData.get("MONERIS_FLAG");
        }

      // This is kept public because cancelTransaction is called with it later in this method.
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

      // Resets the US per-transaction keys so that values from an earlier transaction are not
      // reused.
      if(usaFlag) {
        terminal.iccData.put(false, onlineConst);
        terminal.terminalData.put("TaxRequiredFlag",TaxRequiredFlagCheck);
        terminal.terminalData.put("ApprovedAmount","");
        terminal.terminalData.put("DebitTraceNumber","");
      }

      // Load the transaction reference.
      logging.log(this, 0, 1, "Transaction Reference check.");

      // The TLV length is ref.length(), a character count. It matches getBytes() only when ref
      // holds single-byte characters, e.g. "000123" gives 6 and 6.
      terminal.terminalData.remove("DF08");
      tlv = new STSBerTlv("DF08", ref.length(), ref.getBytes());
      tlv.setFormat(2);
      terminal.terminalData.put("DF08", tlv);

      // Load a status for the transaction result.
      logging.log(this, 0, 1, "Transaction Result check");

      // Early exits below report their outcome by writing a code into byte 0 of this tag's value.
      STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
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

      // The cash-back checks apply only without an XPI reader. Cash back with amountOther 0 ends
      // with result 12 and message "08". A non-zero amountOther on any other type throws.
      if (!XPIInterfaceCardReader && (amountOther == 0)) {
        if (transactionType[0] == STSConstants.ISO_CASHBACK[0]) {
          logging.log(this, 0, 1, "Amount Other not set for PWCB transaction.");
          transactionResult.getValue()[0] = 12;
          // Tell operator to remove card.
          displayMessage("08");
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

      // All card handling, authorisation and capture happen inside this branch. When it is false,
      // control goes to the "Amount not set" exit with result 10. Example: amount 0, acquirer
      // "30", entry mode 0x51 and type 0 proceed, but amount 0 with acquirer "12" gets result 10.
      if ( (((amount == 0) && (acqCodeWP != null) && (!acqCodeWP.equals("")) && ( (acqCodeWP.equals("30")) || (acqCodeWP.equals("53")) ) && (posEntryMode == 0x51) && (yeseft.getTransactionType() == 0))
                    || (amount != 0) ) ) {

            if(!xpiNoCardReader && usaFlag && (!yeseft.getCreditOnly()) && (yeseft.getUSDebitBinRangeFlag())) {
               boolean acctSelect  = checkAcctSelection();
               String confirmResponse ="";
               boolean responseFlag=true;
               if(acctSelect) {
                 EVTTransactionManager evtManager = yeseft.getEVTManager();
                 evtManager.displayUserMessage(MessageResource.getMessage("Credit_Debit_Selection", "Select - Credit/Debit"));
                 // The prompt repeats every 200 ms until it gets "11", "12" or "02". Any other
                 // reply, including null, asks again. "02" throws a timeout, "11" processes as
                 // credit, and "12" keeps debit.
                 while(responseFlag)
                 {
                    confirmResponse=testVeriFone.displayMenu("S13",MessageResource.getMessage("T_select", "SELECT"),"","",MessageResource.getMessage("T_credit", "CREDIT"),MessageResource.getMessage("T_debit", "DEBIT"),"");

                    if(confirmResponse!=null && !confirmResponse.equals("") &&
                       (confirmResponse.equals("11")||confirmResponse.equals("12") || confirmResponse.equals("02")))
                      responseFlag=false;
                    Thread.sleep(200);

                 }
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
      // The floor-limit check is skipped for entry modes 0x01 and 0x51. Any exception leaves the
      // result at 0, and FLOOR_LIMIT_SAF is stored only when the result is positive.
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
          terminal.iccData.put("AVSDetailsFlag", new Boolean(true));
          terminal.iccData.put("AVSDetails",terminal.terminalData.get("AVSDetails"));
          // Clearing the terminal copy keeps these AVS details from being applied to the next
          // transaction.
          terminal.terminalData.put("AVSDetails","");
      }
      else {
        terminal.iccData.put("AVSDetailsFlag", new Boolean(false));
      }

      // stripe_fall is never changed here, so a service code starting with "1" writes 0 into the
      // result byte.
      int stripe_fall =0;
      CardDetails cardDetails=null;
      // Get the service code.
      logging.log(this, 0, 1, "Transaction Details check");

      isGivexTxn = yeseft.getGivexIndicator();
      int type=0;
      // Validate the card details.
      try{
      // type stays 0 if getTransactionType throws, and 0 also takes the sale checks below. Types
      // 51 to 55 use the gift card path.
      try{
        type = yeseft.getTransactionType();
      }catch(Exception exe){}

      if((type != 51) && (type != 52) && (type != 53) && (type != 54) && (type != 55)){
        // It is not a gift card transaction.
        if( usaFlag && posEntryMode != 0x51 && posEntryMode !=0x01 ){
          // For US cards with entry modes other than 0x51 and 0x01, the static YESEFT.cardDetails
          // is used instead of parsing cardData.
          cardDetails = YESEFT.cardDetails;
        }
        else {
          cardDetails = CardUtils.getCardDetails(cardData, logging,issuerDataset, acquirerDataset, XPIInterfaceCardReader, usaFlag, processAsDebit);
        }
        if (!xpiNoCardReader){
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
                    // This wait has no timeout and no pause. It returns only when
                    // cashBackButtonClicked becomes true.
                    yeseft.getEVTManager().askCashBack();
                    while(!yeseft.getEVTManager().cashBackButtonClicked) {
                    }
                }
            }
        }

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

        // serv_code stays null when the card has no service code, which skips the check on its
        // first digit.
        if (cardDetails.getServiceCode() != null && cardDetails.getServiceCode().length > 0) {
      serv_code = new String(cardDetails.getServiceCode());
        }

        // Handle the fallback processing
        logging.log(this, 0, 1, "The service code is  ::: " + serv_code );

        yeseft.setServiceCodeForCompletion(serv_code);

        if(serv_code != null && serv_code.length() > 0 && serv_code.startsWith("1")) {
          transactionResult.getValue()[0] = (byte) stripe_fall;
      Boolean lastRead = new Boolean(false);
          terminal.iccData.put("LASTREADFAILURE",lastRead);
      }


      }else {
        // Getting the Card Details for gift card transactions
      logging.log(this, 0, 1, "Calling getCardDetailsForGiftCard");        
        cardDetails = CardUtils.getCardDetailsForGiftCard(cardData, logging,issuerDataset, acquirerDataset, XPIInterfaceCardReader, isGivexTxn);
      }
        yeseft.setPinFlag(0);
      // The reply 1 fails with code 21 and 2 forces online only. Per the comment further on, 3 is
      // a contactless read. Any other value passes.
      int response = validateCardDetails(cardDetails, transactionType[0], posEntryMode);

        // This runs before the validity switch, so on a US debit card the online PIN is taken even
        // when validation then fails with response 1.
        if (usaFlag){
            if((!yeseft.getCreditOnly()) && (yeseft.getUSDebitBinRangeFlag()) && (processAsDebit))
            {
                logging.log(this, 0, 1, "Inside Pin Entry");
                onlineConst=true;
                yeseft.setPinFlag(1); // for US debit set that this is online pin transaction
                onlineMessageConst=true;
                terminal.iccData.put(false, onlineConst);
                yeseft.setOnlinePin(onlineMessageConst);
            yeseft.getOnlinePin(new String(cardDetails.getPan()));

                terminal.terminalData.put("ONLINE_PIN_VERIFIED",new Boolean(true));

                //set isDebit=true
                terminal.iccData.put("isDebit",new Boolean(true));

            }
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

        if (usaFlag && yeseft.getTaxRequired(new String(cardDetails.getPan()))){
                TaxRequiredFlagCheck =true;
                terminal.terminalData.put("TaxRequiredFlag",TaxRequiredFlagCheck);
                logging.log(this, 0, 1, " In Checking TaxRequired Flag.");

        }

        // Set the XPI track 2 data for Moneris.
        if ((yeseft.getMoneris()) && ((posEntryMode == 0x01)||(posEntryMode == 0x51))){
                // Builds track 2 as ";PAN=expiry?". For example, PAN "4000123412341234" with
                // expiry "2512" gives ";4000123412341234=2512?".
                yeseft.setTrack2DataXPI(";"+new String(cardDetails.getPan()) + "=" + new String(cardDetails.getExpiryDate()) + "?");
        }

    if(!yeseft.isPinPad("VX820-XPI-UK")){
        // Outside the UK XPI pad, an Elavon card with service code "220" takes an online PIN and
        // is marked as debit.
        if( (yeseft.getElavonTerm()) && (cardDetails.getServiceCode()!= null) &&  (cardDetails.getServiceCode().length > 0)
              &&  (new String(cardDetails.getServiceCode()).equals("220"))){
            yeseft.getOnlinePin(new String(cardDetails.getPan()));
            terminal.terminalData.put("ONLINE_PIN_VERIFIED",new Boolean(true));

            //set isDebit=true
            terminal.iccData.put("isDebit",new Boolean(true));
        }
      }

        // terminalData must hold LastCallPreAuth as a Boolean. It is unboxed here and further on
        // without a null check. A pre-auth is refused with code 25 when the card range does not
        // allow pre-auth.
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
              // amountOther may equal the acquirer cash limit; a limit of 5000 with 6000 requested
              // fails with code 13.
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
        logging.log(this, 0, 1, "Amount exceeds the maximum amount limit. Max amount limit is " +
                  String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
        throw CardDetailsExceptionFactory.getCardDetailsException(24);
      }

      if(!isGivexTxn){                //should not check Expiry date for Gift Card transaction
        // Check the expiry date of the card.
        logging.log(this, 0, 1, "Expiry Date check for expirydate:");
        byte[] expiryDate = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
        if (cardDetails.getRangeDetails().getChkExpDate()) {
      logging.log(this, 0, 1, "Checking expirydate");
            boolean checkExp = CardUtils.checkExpirationDate( expiryDate );

      if(!checkExp)
      {
        // On the UK XPI pad, a card that fails the expiry check is accepted if chkFutureExpiryDate
        // passes.
        if( yeseft.isPinPad("VX820-XPI-UK") ){

          checkExp = CardUtils.chkFutureExpiryDate( expiryDate );
        }
      }

            if (!checkExp) {
             logging.log(this, 0, 1, "Expired Card.");
             // For Moneris with entry mode 0x01, the packed PAN is stored in tag 5A before the
             // expired-card error is thrown.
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

      logging.log(this, 0, 1, "Loading transaction details :");
      // Load some transaction details from the card details.
      loadTransactionDetails(cardDetails);

      // Load the track 2 equivalent data if the card details were not keyed.
      if (!cardDetails.isKeyedCardDetails()) {
        // If the data ends in '?', all of cardData becomes tag 57; otherwise the last two bytes
        // are dropped. Example: 40 bytes not ending in '?' give 38 bytes. cardData must be at
        // least two bytes long here.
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
            String getPNSTerminalID = cardDetails.getAcquirerDetails().getTermSeqNo();
            yeseft.setPNSTerminalID(getPNSTerminalID);
        }

         yeseft.setPNSMerchantID(cardDetails.getAcquirerDetails().getMerchantId());

   //To Display the Gratuity amount screen.
   Boolean gratuityAmountFlagnw = (Boolean)terminal.terminalData.get("gratuityAmountFlag");

   // Gratuity is offered only on the UK XPI pad, for entry modes other than 0x51, and only when
   // the flag is present and true. The display is cleared and there is a 300 ms pause first.
   if ((posEntryMode != 0x51 ) && (yeseft.isPinPad("VX820-XPI-UK")) && (gratuityAmountFlagnw != null) ){
     if(gratuityAmountFlagnw.booleanValue()){
        displayMessage("");
      Thread.sleep(300);
      logging.log(this, 0, 1, "Inside Gratuity :");
        yeseft.doGratuity(1);
     }
    }

        if(XPIInterfaceCardReader && !xpiNoCardReader && !(yeseft.getElavonTerm()) && !usaFlag){
            // response 3 is a contactless card read
            if (response != 3 && !monerisInterfaceFlag){
                if(!yeseft.getElavonTerm()) {
                    terminal.iccData.put("isDebit",new Boolean(false));
                }
                if(yeseft.getGPC()) {
                    xpiTransactionProgress.getHeader();
                }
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
                        double confirmAmount;
                        if(walletflag) {
                            confirmAmount = 0.0;
                        } else {
                            confirmAmount = yeseft.getAmount();
                        }
                        // The amount is held in minor units, so 12345 is shown as 123.45. A wallet
                        // pre-auth confirms 0.00.
                        confirmAmount = confirmAmount / 100.0;
                        // Amounts below 100000.00 are confirmed with the S11 prompt, which must
                        // answer "00". At or above that, the S13 menu is shown instead.
                        Double amt = 100000.0;

                        // Pad the transaction name so that it is centred on the pin pad.
                        if(yeseft.getTransactionType() == 20) {
                            logging.log(this, 0, 1, "inside this refund............. ");
                            message = MessageResource.getMessage("R_refund", "Refund");
                            message = message.toUpperCase();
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
                        // CAD and USD show as "$"; any other currency shows its abbreviation as it
                        // is.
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
                                // Only "00", "01", "03" and "04" end this menu; none of them
                                // cancels the transaction here.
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
                // Terminals set to credit only cancel contactless and Moneris reads.
                if(yeseft.getCreditOnly()){
                    cancelTransaction(openTransactionReference);
                    throw new STSTransactionException("Cancel Transaction");
                }
                if(response == 3) { //Contactless Card
                    // On the VX820-XPI, PEM "07" leaves a contactless card as not debit and skips
                    // the debit checks.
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
                System.out.println("<<<<<<  TEST 1.1 >>>>>>");
                transactionResult.getValue()[0] = 12;
                return;
        }
        // For POS cash back, indicate that cash back is allowed for this card.
        if(!yeseft.getElavonTerm() && !usaFlag && (transactionType[0] == ISO_GOODSnSERVICES[0]) && (posEntryMode == 0x02 )&&
                (((STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0A").getValue()[0] &  0x02 ) == 0x02 ) && CardUtils.isCashBackAllowed(cardDetails.getServiceCode()))&&
                cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB()) {
                System.out.println("<<<<<<<<  TEST 1.2 >>>>>>>");
                transactionResult.getValue()[0] = 12;
                return;
        }
        }
    }

      catch (CardDetailsException cde) {
        logging.log(this, 0, 1, "Error : " + cde.getErrorMsg() + " Reason : " + cde.getErrorReason());
        terminal.iccData.put("FactoryErrorCode", new Integer(cde.getFactoryErrorCode()));
        // Error 34019 ends the call normally with result 15 and message "11" instead of throwing.
        // Every other card error is rethrown after its factory code is stored.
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



        // The isDebit value is read only for FDMS US debit; otherwise it stays false.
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
                // pemCL "1" with a floor-limit result of 1 approves offline with result 2. Capture
                // and return happen only when this is not a pre-auth; a pre-auth carries on to
                // online authorisation.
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

           // Refunds that are not debit, on FDMS with an XPI reader or on Worldpay acquirer "30"
           // or "53", are approved offline with result 2 and never go online. The method returns
           // here even for a pre-auth, just without capture.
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

        // Elavon refunds are likewise approved offline and returned without online authorisation.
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

        try {
          logging.log(this, 0, 1, "Getting Acquirer authorisation.");
          // Any failure to get an approval is turned into decision 9 rather than thrown, so
          // processAuthDecision still runs.
          authDecision = terminal.cardPaymentSystem.getApproval(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
        } catch (STSBusinessLogicException sble) {
          logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
          authDecision = 9;
        } catch (Exception ex) {
          logging.log(ex, 0, 1, "Exception : " + ex);
          authDecision = 9;
        }

        // For Moneris, the shift site id is set after the first approval request.
        if (yeseft.getMoneris()) {
          yeseft.setShiftSiteID();
        }

        //Set the Authorization Decision.
        setAuthDecition(authDecision);

        try {
      // For Moneris and GPC request a second MAC (S66) and a second authorisation.
      if( (yeseft.getMoneris() || yeseft.getGPC()) &&
         ((authDecision == 84) || (yeseft.getAcqMessage()!=null && yeseft.getAcqMessage().equals("84") && !usaFlag ))) {

            logging.log(this, 0, 1, "Calling macGenerationOutOfSink in Start Transaction :::");

          if (!yeseft.getGPC() && !yeseft.getMoneris()) {
                xpiTransactionProgress.macGenerationOutOfSink();
          } else {

                // The retrieval reference number is loaded into the MAC generator before the MAC
                // data is built. Keep this order.
                String rrn = (String)yeseft.terminal.terminalData.get("RetrievalRefNumber");
                yeseft.setNextSequenceNumber(rrn); //Set the rrn for the MAC generation
                yeseft.getMACDataGen().setRetrievalRefNumber(yeseft);
                String secondMACData = yeseft.getMACDataGen().getAuthReqMAC(yeseft);
                String response = testVeriFone.requestMACForMoneris("S66",secondMACData);

                terminal.logging.log(this, 0, 1,"After Calling  S66 Response : "+response);
                // Any S66 reply other than "00", ignoring spaces, cancels the open transaction.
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
        }

         //Set the Authorization Decision again after the second request
        setAuthDecition(authDecision);
      // onlineOnly is true only when validation replied 2, and the floor limit comes from the
      // acquirer details.
      processAuthDecision(authDecision, transactionResult, posEntryMode, onlineOnly, amount, cardDetails.getAcquirerDetails().getFloorLimit(), serv_code);
      return;
      }

      logging.log(this, 0, 1, "Amount not set.");
      transactionResult.getValue()[0] = 10;
      displayMessage("08");
      return;

    } catch (STSTransactionException ste) {
      logging.log(this, 0, 1, "TransactionException : (" +
                ste.getClass().getName() + ")" + ste.getMessage());
      // Both handlers close the reference first. A transaction exception is rethrown as it is; any
      // other exception is wrapped, keeping only its message.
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

}
