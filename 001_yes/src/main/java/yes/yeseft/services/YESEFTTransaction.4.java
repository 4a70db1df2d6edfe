package yes.yeseft.services;
import MelviRo.drivers.common.test;
import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSBerTlvException;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.services.objects.CardDetails;

/**
 * Checks keyed or swiped card details against the card range and writes the card data into the
 * terminal's EMV data as tags. It also shows cardholder messages on whichever pin pad or display
 * is configured.
 */
public class YESEFTTransaction implements YESEFTConst, STSEMVConstants {
    private STSBerTlv tlv;
    private YESEFT yeseft;
    private STSEMVTerminal terminal;
    private STSLogging logging;
    private String languageCode = "en";
    private String countryCode = "GB";
    private boolean XPIInterfaceCardReader;
    private boolean lastReadFailure = false;
    private boolean xpiNoCardReader = false;
    private test testVeriFone;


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

        try {
            // Any exception here is swallowed, leaving type at 0, which every check below treats
            // as a non-gift transaction, and PEM_CL at null.
            if (terminal.terminalData.get("PEM_VX820") != null) {
                PEM_CL = (String) terminal.terminalData.get("PEM_VX820");
            }
            type = yeseft.getTransactionType();
        } catch (Exception ex) {

        }
        if (terminal.terminalData.get("USACreditDebit") != null) {
            usaFlag = (Boolean) terminal.terminalData.get("USACreditDebit");
        }
        if (yeseft.getEVTManager().iWL250IP_CTLS_Hosp || yeseft.getEVTManager().iWL250IP_Hosp) {
            UKFlag = true;
        }
        // Per the log text below, types 51 to 55 are the gift card transaction types. They never
        // push the service code to yeseft and skip the service code checks.
        if (type != 51 && type != 52 && type != 53 && type != 54
                && type != 55) {
            if (cardDetails.getServiceCode() != null) {
                yeseft.setServiceCode(new String(cardDetails.getServiceCode()));
            }
        }
        int validityCode = 0;
        String giftCardissuerCode = "090";

        String issuercode = yeseft.getIssuerCode(new String(cardDetails.getPan()));
        logging.log(this, 0, 1, "value of Issuer code " + issuercode);

        // Outside Givex, issuer code "090" and a gift card transaction type must go together.
        // Either one without the other fails with code 7.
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
        // On the VX820-XPI-UK and iPP350 variants this rule is skipped. Elsewhere, issuer codes
        // "006" and "009" fail keyed fallback (1) and CNP (81) entry with code 15.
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
            // The PAN length here is the count of ASCII digit bytes. It must match the range's PAN
            // length exactly, and only when the range asks for the check.
            if (cardDetails.getPan().length != cardDetails.getRangeDetails().getPANLen()) {
                throw CardDetailsExceptionFactory.getCardDetailsException(16);
            }
        }
        logging.log(this, 0, 1,
                "Card Scheme : " + cardDetails.getRangeDetails().getName());
        // On iPP350 devices CardUtils is told whether the scheme name contains "maestro", ignoring
        // case. A null or empty name counts as not Maestro.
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
            if (!CardUtils.isCheckDigitValid(new String(cardDetails.getPan()))) {
                throw CardDetailsExceptionFactory.getCardDetailsException(17);
            }
        }

        // Checking Issue number
        byte[] issueNumber = cardDetails.getIssueNumber();
        // A null or empty issue number skips the check. Any other length must equal the range's
        // issue number length.
        if (issueNumber != null) {
            if (issueNumber.length != 0) {
                if (cardDetails.getRangeDetails().getIssLen() != issueNumber.length) {
                    throw CardDetailsExceptionFactory.getCardDetailsException(11);
                }
            }
        }

        //Checking Service code ICC card or magnetic stripe
        logging.log(this, 0, 1, "Service Code Check");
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
                // Classification runs only when entries "1", "2", "3" and "5" are all non-empty.
                // Entry "4" is checked on its own below. An IC result ("07") in any of the first
                // three entries wins over a magnetic result ("06").
                if ((serviceCodeCheck1 != null && !serviceCodeCheck1.equals(""))
                        && (serviceCodeCheck2 != null && !serviceCodeCheck2.equals(""))
                        && (serviceCodeCheck3 != null && !serviceCodeCheck3.equals(""))
                        && (serviceCodeCheck5 != null && !serviceCodeCheck5.equals(""))) {
                    if (serviceCodeCheck1.equals("07") || serviceCodeCheck2.equals("07") || serviceCodeCheck3.equals("07")) { //IC Card
                        validityCode = 0;
                    } else if ((serviceCodeCheck1.equals("06") || serviceCodeCheck2.equals("06") || serviceCodeCheck3.equals("06"))) { //Magnetic Card
                        // For a magnetic card, entry "5" equal to "01" fails the check unless the
                        // scheme name is exactly "maestro", ignoring case.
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
                    // These two overrides run after the classification, so they can turn a pass
                    // into a failure. Per the log text, type 9 is cash back: entry "2" at "07"
                    // forbids it, and entry "3" at "07" allows only it.
                    if (serviceCodeCheck2.equals("07") && type == 9) {
                        logging.log(this, 0, 1, "Service Code Check Failure (Third digit may be 2/5/7 for which cash back txn not allowed)");
                        validityCode = 1;
                    }
                    if (serviceCodeCheck3.equals("07") && type != 9) {
                        logging.log(this, 0, 1, "Service Code Check Failure (Service code valid only for cash back txn)");
                        validityCode = 1;
                    }
                }
                // Any entry "4" other than "00" marks the read as chip fallback, whether or not
                // classification ran.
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
            if (type != 51 && type != 52 && type != 53 && type != 54
                    && type != 55) {
                if (!cardDetails.isKeyedCardDetails()) {
                    byte[] servCode = cardDetails.getServiceCode();
                    // Turns the first ASCII service code digit into its value, so '2' (byte 50)
                    // becomes 2.
                    int service = servCode[0] - 48;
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

                            int responseCode = CardUtils.validateServiceCode(transactionType, cardDetails.getServiceCode(), lastReadFailure, usaFlag, UKFlag, XPIInterfaceCardReader);
                            logging.log(this, 0, 1, "Service Code Response : " + responseCode);
                            try {
                                // This maps the CardUtils response onto this method's return code:
                                // 1 gives 2, 2 gives 1, and 3 gives 3 unless one of the exceptions
                                // below applies. Any other response leaves validityCode as it was.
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
                        if (!pemContactless) {
                            // For USA or UK terminals the ICC check runs only when pemCL is "1".
                            // Other terminals always run it.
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
                    // For FDMS or Interac, transaction type 20 on MasterCard or Visa clears the
                    // last-read-failure flag after the service code checks. It also publishes that
                    // false value to iccData. Exceptions here are ignored.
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
        // The start date is checked only when it is present and non-empty.
        if (startDate != null) {
            if (startDate.length != 0) {
                CardUtils.checkStartDate(startDate, cardDetails.getRangeDetails().getStDtLen(), logging);
            }
        }
        return validityCode;
    }
    String pemCL = "";
    boolean isGivexTxn = false;

    /**
     * Writes tags 50 (scheme name), 5A (PAN), 5F24 (expiry), 5F34 (issue number), 57 (keyed track
     * 2) and 5F25 (start date) into terminal.iccData. Any exception becomes CardDetailsException
     * 18. Tags stored before the failure stay in iccData.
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
            // Packs the ASCII PAN digits two to a byte, so a 16-digit PAN becomes 8 bytes.
            byte[] packedPan = Hex.fromString(new String(pan));
            tlv = new STSBerTlv("5A", packedPan.length, packedPan);
            tlv.setFormat(6);
            terminal.iccData.put("5A", tlv);
            // Givex transactions never store an expiry tag.
            if (!isGivexTxn) {
                // 5F24
                byte[] expiryDate = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
                // Expiry values starting with "00" are flagged as APPEND_EXP_YEAR alongside the
                // packed tag.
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
            // The issue number tag is written only when the issue number is present and non-empty.
            if (issueNumber != null) {
                if (issueNumber.length != 0) {
                    byte[] packedIssueNumber = Hex.fromString(new String(issueNumber));
                    tlv = new STSBerTlv("5F34", packedIssueNumber.length, packedIssueNumber);
                    tlv.setFormat(6);
                    terminal.iccData.put("5F34", tlv);
                }
            }

            if (yeseft.getMoneris()) {
                if (cardDetails.isKeyedCardDetails()) {
                    // 57 - Track 2 Equivalent Data
                    byte[] expDate = cardDetails.getExpiryDate();
                    byte[] track2EquivalentData;
                    if (issueNumber != null) {
                        if (issueNumber.length != 0) {
                            track2EquivalentData = new byte[pan.length + expDate.length + issueNumber.length + 4];
                        } else {
                            track2EquivalentData = new byte[pan.length + expDate.length + 3];
                        }
                    } else {
                        track2EquivalentData = new byte[pan.length + expDate.length + 3];
                    }
                    // Track 2 is built as ';' start sentinel, PAN, '=' separator, expiry, optional
                    // 0x1F plus issue number, then '?' end sentinel. The array sizes above reserve
                    // one byte for each of these markers. For a 16-digit PAN and 4-digit expiry
                    // that is 16 + 4 + 3 = 23 bytes, or 26 bytes with a 2-digit issue number.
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
                            track2EquivalentData = new byte[pan.length + expDate.length + issueNumber.length + 3];
                        } else {
                            track2EquivalentData = new byte[pan.length + expDate.length + 2];
                        }
                    } else {
                        track2EquivalentData = new byte[pan.length + expDate.length + 2];
                    }
                    // This layout has no end sentinel: 0x1F, PAN, 0x1F, expiry, then an optional
                    // 0x1F and issue number. A 16-digit PAN with a 4-digit expiry gives 22 bytes,
                    // or 25 bytes with a 2-digit issue number.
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
            // The start date tag is written only when the start date is present and non-empty.
            if (startDate != null) {
                if (startDate.length != 0) {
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

    private void updateTransactionSequenceNo() throws STSBerTlvException {
        tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F41");
        // 9F41 is made writable only for this update and set back to read-only at the end.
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

    public void setLastReadFailure() {
        this.lastReadFailure = true;
    }

    public void reSetLastReadFailure() {
        this.lastReadFailure = false;
    }

    public boolean getLastReadFailure() {
        return lastReadFailure;
    }

    public void displayMessage(String messageId) {
        // Pin pad display is used only with an XPI card reader present. Otherwise the cardholder
        // display is used, except on a YESEFTPsedoTerminal, where nothing is shown.
        if (XPIInterfaceCardReader && !xpiNoCardReader) {
            String topMsg = " ";
            String bottomMsg = " ";
            String lanCodeTemp = ""; //current selected language

            String firstMsg = "";
            String thirdMsg = "";
            // Only Moneris, Elavon and Interac terminals read the selected language. For all
            // others lanCodeTemp stays empty and the languageCode field decides.
            if (yeseft.getMoneris() || yeseft.getElavonTerm() || yeseft.getIntrac()) {
                lanCodeTemp = (String) terminal.terminalData.get("languageselect");
            }
            // Elavon pin pads at version 5 or below use the secondary language when English is
            // selected in both places. Otherwise English maps to "de" for country SW and "fl" for
            // BL.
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

            // Missing strings become a single space so the length checks and pin pad calls get
            // non-null text.
            if (topMsg == null) {
                topMsg = " ";
            }

            if (bottomMsg == null) {
                bottomMsg = " ";
            }
            int count1 = topMsg.trim().length();
            if (count1 > 16) {
                topMsg = topMsg.substring(0, 15);
            }
            int count2 = bottomMsg.trim().length();
            if (count2 > 16) {
                bottomMsg = bottomMsg.substring(0, 15);
            }
            try {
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
            if (!(terminal instanceof YESEFTPsedoTerminal)) {
                String msg = terminal.registry.getLangString("en", "emvelink");
                terminal.cardHolderDisplay.displayText(1, 1, msg, true);
                msg = terminal.registry.getLangString("en", messageId);
                // With no English string for the ID, the raw messageId is shown instead.
                if (msg == null) {
                    terminal.cardHolderDisplay.displayText(1, 2, messageId, false);
                } else {
                    terminal.cardHolderDisplay.displayText(1, 2, msg, false);
                }
            }
        }
    }
}
