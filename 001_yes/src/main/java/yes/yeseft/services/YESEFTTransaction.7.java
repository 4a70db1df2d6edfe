package yes.yeseft.services;
import MelviRo.emv.ChipCardReader;
import MelviRo.emv.request.OnlineEMVTransactionRequest;
import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;
import yes.util.Hex;

/**
 * This class does the processing of transaction. This class implements YESEFTConst and STSEMVConstants.
 */
public class YESEFTTransaction implements YESEFTConst, STSEMVConstants {

    private STSBerTlv tlv;
    private STSEMVTerminal terminal;
    private STSLogging logging;
    private YESEFT yeseft;
    /**
     * Read as EMV tag name to String value (9F27, 95, 9B, 8A, 9F26, 9F36). Every entry is cast to
     * String.
     */
    Hashtable populateDataTable = new Hashtable();
    ChipCardReader chipCardReader = null;
    OnlineEMVTransactionRequest onlineEMVTrans = null;
    private XPITransactionProgress xpiTransactionProgress = null;
    private boolean xpiNoCardReader = false;

    boolean monerisInterfaceFlag = false;

    /**
     * Finishes an EMV chip transaction on the XPI reader once the host decision is known.
     * authDecision selects the case: 1 completes on the card and checks its answer, 2 is logged as
     * referral, 9 is logged as offline, 5 and 63 end with result 4, and any other value ends with
     * result 5. The outcome is written through transactionResult.getValue()[0]. terminal, yeseft,
     * logging and chipCardReader must be set before the call. Most failures are caught and become
     * a reversal or a quiet end of the case rather than an exception.
     */
    private void XPIprocessAuthDecision(int authDecision, STSBerTlv transactionResult) {

        logging.log(this, 0, 1, " Inside XPIprocessAuthDecision ");

        String authResponseCode = "";
        byte[] issuerData = null;
        byte[] issuerScript = null;
        boolean isDebit = false;
        String PEM_CL = "";
        String cvrm = null;

        // These casts run outside any try. A non-Boolean isDebit or isEMVDebit, or a non-String
        // 9F39, throws ClassCastException out of the method.
        if (terminal.iccData.get("isDebit") != null) {
            isDebit = (Boolean) terminal.iccData.get("isDebit");
        }
        boolean isEMVDebit = false;
        if (terminal.terminalData.get("isEMVDebit") != null) {
            isEMVDebit = (Boolean) terminal.terminalData.get("isEMVDebit");
        }
        if (terminal.iccData.get("9F39") != null) {
            PEM_CL = (String) terminal.iccData.get("9F39");
        }

        // A new request on every call, so nothing set by a previous call carries over.
        onlineEMVTrans = new OnlineEMVTransactionRequest();
        try {
            // Only non-Elavon, card-present transactions with store-and-forward off call S71 here.
            // For a Moneris decision of 1, an S71 reply of "07" reverses and returns before issuer
            // data is read. In every other case the reply is not checked.
            if (!yeseft.getElavonTerm()) {
                if (yeseft.getCardPresentFlag() && terminal.terminalData.get("SAF_Indicator") != null && !(Boolean) terminal.terminalData.get("SAF_Indicator").equals("")) {
                    if (!(Boolean) terminal.terminalData.get("SAF_Indicator")) {
                        if (authDecision == 1 && yeseft.getMoneris()) {
                            yeseft.callS71Function();
                            if (yeseft.get71Response().equals("07")) {
                                try {
                                    // The flag and result 5 are set before doReversal, so both
                                    // stand even if the reversal throws.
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
            // Runs before the issuer script and tag 91 are handled, so an Elavon reversal never
            // writes the script or passes issuer authentication data. If doReversal throws, the
            // method returns with the result byte unchanged, because 5 is written only after the
            // call succeeds.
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
            // Forcing decision 1 sends these reversals down the case-1 path, where the same flag
            // sets the host decision to "1".
            if (terminal.iccData.get("Reversal") != null && (yeseft.isPinPad("VX820-XPI-UK") || yeseft.isPinPad("Vx700-UK")) && (Boolean) terminal.iccData.get("Reversal")) {
                authDecision = 1;
            }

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

        } catch (Exception exxx) {
            // Reached for any failure in the try, the S71 and reversal checks included. The method
            // carries on without issuer data rather than stopping.
            issuerData = null;
            issuerScript = null;

        }

        String response = null;

        // Equivalent to PEM_CL not being "07". For the contactless "07" entry, both CVM checking
        // and the response code are skipped. Cases 1 and 5 test the same value and leave before
        // completion.
        if ((PEM_CL == null) || (PEM_CL.equals("")) || (!PEM_CL.equals("07"))) {
            try {
                cvrm = CVRRchecking();
            } catch (Exception edd) {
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
            // The card's 8A code is used unless all of these hold: the terminal is FDMS or
            // Moneris, the decision is not 1, and ACQ_RESPONSE is all digits. In that one case the
            // acquirer code is passed instead. A missing or empty ACQ_RESPONSE leaves isDigits
            // false, so 8A is used.
            if (!(yeseft.fdmsFlag || yeseft.getMoneris()) || (authDecision == 1) || (!isDigits)) {
                // With no 8A entry, the request gets no response code and authResponseCode stays
                // empty for the logs below.
                if (terminal.issuerData.containsKey("8A")) {
                    byte[] arc = (STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue());
                    if ((arc != null) && (arc.length != 0)) {
                        // 8A holds the code as characters, so bytes 0x30 0x30 become "00". The
                        // bytes are decoded with the platform default charset.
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

        // Holds ONLINE_PIN_VERIFIED. When true, case 1 takes the else branch whatever cvrm is.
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

                    // The contactless "07" entry skips completion entirely and is captured with
                    // result 1.
                    if ((PEM_CL != null) && !(PEM_CL.equals("")) && (PEM_CL.equals("07"))) {
                        logging.log(this, 0, 1, "Bypassing C34 in Contactless EMV: ");
                        setTagValuesForChipTrans(chipCardReader);
                        transactionResult.getValue()[0] = 1;
                        displayMessage("03");
                        captureTransaction(transactionResult);
                        break;
                    } else {
                        // cvrm is trimmed before the null test on the next line. A null from
                        // CVRRchecking therefore throws into the catch at the end of this case,
                        // which reverses and sets 5. Code "32" or a verified online PIN takes the
                        // else branch. Otherwise only "31" and "38" do anything; other codes leave
                        // response null for the reversal check after the catch.
                        if (!cvrm.trim().equals("32") && !onlinePinRequired) {
                            if (cvrm != null && (cvrm.trim().equals("31") || cvrm.trim().equals("38"))) {
                                transactionResult.getValue()[0] = 8;

                                if (yeseft.isPinPad("VX820-XPI-UK") && cvrm != null && cvrm.trim().equals("38")) {
                                    yeseft.signatureVerifiedOnNoCVMForUK();
                                }

                                // Non-debit types 20 and 10 are captured without completion; the
                                // break also skips the check after the catch.
                                if (!isEMVDebit && (yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10)) {
                                    transactionResult.getValue()[0] = 1;
                                    captureTransaction(transactionResult);
                                    break;
                                }

                                if (yeseft.getMoneris()) {
                                    onlineEMVTrans.setDisplayResultStatus("00");
                                } else {
                                    onlineEMVTrans.setDisplayResultStatus("01");
                                }
                                // The host decision is "0" only when no Reversal entry exists, and
                                // "1" when that entry is true on the two listed pin pads. In every
                                // other case it is never set on this request.
                                if (terminal.iccData.get("Reversal") != null) {
                                    if ((yeseft.isPinPad("VX820-XPI-UK") || yeseft.isPinPad("Vx700-UK")) && (Boolean) terminal.iccData.get("Reversal")) {
                                        onlineEMVTrans.setHostDecision("1");
                                        logging.log(this, 0, 1, "Setting host decision 1 for reversal");
                                    }
                                } else {
                                    onlineEMVTrans.setHostDecision("0");
                                }

                                // Given the break above, the second half always holds for
                                // non-debit cards here, so this tests card presence. Without a
                                // card, the transaction is reversed with IS_CARD_REMOVED set.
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
                                            // The header keeps its length: every "MO" becomes
                                            // "MC", six characters are dropped and six appended.
                                            // Example: "ABMO123456" becomes "ABMC" + "055991" =
                                            // "ABMC055991". A header shorter than six characters
                                            // makes substring throw, and the reversal below is
                                            // skipped.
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
                                        // If doReversal throws, the catch does not break, so
                                        // execution continues below with response still null.
                                        terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                        break;
                                    } catch (Exception ex) {
                                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
                                    }

                                }
                                logging.log(this, 0, 1, "Value of C34 in Chip_Signature : " + response);
                                setTagValuesForChipTrans(chipCardReader);
                                // Both non-"00" branches set IS_PRINT_CHMALFUN. Only 99, 24 and 22
                                // go on to read the tags again with C36.
                                if (response.trim().equals("00")) {
                                    // Without 9F27 in populateDataTable, the card's answer is not
                                    // checked and processing goes straight to the transaction
                                    // result.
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
                                                    // The header keeps its length: every "MO" becomes
                                                    // "MI", three characters are dropped and "990"
                                                    // appended. Example: "ABMO123456" becomes "ABMI123"
                                                    // + "990" = "ABMI123990".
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

                                                logging.log(this, 0, 1, "response 5 ::" + response);
                                                // Set before doReversal so it stands even if the
                                                // reversal throws. A failed reversal falls through
                                                // to result processing below with result 5 already
                                                // written.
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
                                    // Reads CID, TVR and TSI from the card again because
                                    // completion did not return "00".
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
                            // Preset to 1; later branches overwrite it on decline, card removal or
                            // reversal.
                            transactionResult.getValue()[0] = 1;
                            // && binds tighter than ||, so this reads isEMVDebit || (type != 20 &&
                            // type != 10). Non-debit types 20 and 10 skip completion and are
                            // captured further down.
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
                                                // Drops six characters and appends "055990", so the
                                                // length is kept: "ABMO123456" becomes "ABMI055990".
                                                // Here S71 is called before the rewrite; the other
                                                // decline paths call it after.
                                                if (yeseft.getMoneris() && yeseft.terminal.terminalData != null && yeseft.terminal.terminalData.get("RES_HEADER") != null) {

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

                                        if (yeseft.isPinPad("VX820-XPI-UK")) {
                                            if (populateDataTable.get("95") != null) {
                                                String tvr = (String) populateDataTable.get("95");
                                                if ((tvr != null) && !(tvr.equals(""))) {
                                                    // checks a single bit of the TVR in its binary form
                                                    tvr = yeseft.getEVTManager().HexToBin(tvr);
                                                    int length = tvr.length() - 6;
                                                    // Reads the sixth binary digit from the end.
                                                    // Example: if the string ends in "100000", that
                                                    // digit is '1' and the transaction is reversed. A
                                                    // string shorter than six characters throws into the
                                                    // catch at the end of this case.
                                                    char c1 = tvr.charAt(tvr.length() - 6);
                                                    if (c1 == '1') {
                                                        try {
                                                            displayMessage("07");
                                                            terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                                                        } catch (Exception e) {
                                                            terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                                                        }
                                                        // Result 5 is set whether or not the reversal
                                                        // succeeded.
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
                                                // The check after the catch does not accept "91".
                                                // This break is what keeps a VX820 reply of "91"
                                                // with a leading "4" in the CID from being reversed
                                                // there.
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
                            // Reached when nothing above broke out. Types 20 and 10 are captured
                            // here. Other types are captured only when LastCallPreAuth is false
                            // and the reply is 00, 99, 22 or 24.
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
                        // A type 20 Visa or MasterCard with monerisInterfaceFlag set is captured
                        // with result 1, overriding any earlier result. The break skips the check
                        // after the catch.
                        if (monerisInterfaceFlag && yeseft.getTransactionType() == 20) {
                            if (yeseft.getIsMasterCard() || yeseft.getIsVisaCard()) {
                                transactionResult.getValue()[0] = 1;
                                captureTransaction(transactionResult);
                                break;
                            }
                        }
                    }
                } catch (Exception evvv) {
                    // Any exception in case 1 ends here, a null response or cvrm included: one
                    // reversal attempt and result 5.
                    try {
                        logging.log(this, 0, 1, "Exception in XpiProcessAuthdecision");
                        if (yeseft.getMoneris()) {
                            displayMessage("07");
                            Thread.sleep(500);
                        }
                        logging.log(this, 0, 1, "response 7::" + response);
                        terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
                    } catch (Exception eyyy) {
                        terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + evvv.getMessage());
                    }
                    transactionResult.getValue()[0] = 5;
                    getXpiExtendedDebugTagfor();
                }

                // LastCallPreAuth must be present here: this check sits outside any try, so a
                // missing entry throws out of the method. Every break inside the try above skips
                // this check; only paths that fall out of the try, the catch included, reach it.
                // Codes 00, 99, 22 and 24 keep the result. Anything else, or a null response,
                // reverses and sets 5.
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

            case 2:
                logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") REFERRAL");
                try {
                    // Fixed at 2 and never recomputed, so the branch below depends only on
                    // SAF_Indicator.
                    int floorCheckReturnRessult = 2;
                    String floorLimitConst = null;
                    boolean SAFIndicator = false;
                    if (terminal.terminalData.get("SAF_Indicator") != null) {
                        SAFIndicator = (Boolean) terminal.terminalData.get("SAF_Indicator");
                        logging.log(this, 0, 1, "SAFIndicator in REFERAL:" + SAFIndicator);
                    }

                    // Debit referrals are set to 5 and captured at once. The return also skips the
                    // exit log.
                    if (isDebit || isEMVDebit) {
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        displayMessage("07");
                        Thread.sleep(1000);
                        return;
                    }
                    onlineEMVTrans.setDisplayResultStatus("00");
                    onlineEMVTrans.setHostDecision("0");

                    // LastCallPreAuth must be present. A missing entry throws, and the catch at
                    // the end of this case only prints the exception.
                    if (yeseft.getCardPresentFlag() && (Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                        logging.log(this, 0, 1, "response of complete online (C34):" + response);
                    }

                    getXpiExtendedDebugTagfor();

                    logging.log(this, 0, 1, "floorCheckReturnRessult:" + floorCheckReturnRessult);
                    // With store-and-forward on, the referral is captured with result 7.
                    // Otherwise, if LastCallPreAuth is true, the result is 5 with auth code "01"
                    // and no capture. Anything else gets transaction-result processing with result
                    // 7 and no capture.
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

            case 5:
                getXpiExtendedDebugTagfor();
                // Result 4 is written first and not changed in this case, so it stands on every
                // exit, the silent catch included.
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

                    // Non-debit type 20 ends here with result 4 and no completion or capture.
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

                    // Sends "5", the decision's own number, as host decision.
                    onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                    if (yeseft.getCardPresentFlag()) {
                        response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                    }
                    logging.log(this, 0, 1, "Response of C34 in decline:::::" + response + "  authDecision:::" + authDecision);

                    // A null or empty response, as left when no card is present, does not set the
                    // malfunction flag.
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

            case 9:
                logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") OFFLINE");
                try {

                    // Stays 0 unless the floor check runs. Below, 0 counts as "not 1", so with
                    // store-and-forward on, an unchecked transaction takes the Z3 branch.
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

                    // The floor check runs only with all of these: a card reader, type 0 or 20,
                    // LastCallPreAuth present and false, and FLOOR_LIMIT_CONST exactly "True". The
                    // match is case-sensitive, so "true" skips the check.
                    if (!xpiNoCardReader && ((yeseft.getTransactionType() == 0) || (yeseft.getTransactionType() == 20)) && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        if (floorLimitConst != null && floorLimitConst.equals("True")) {
                            floorCheckReturnRessult = checkFloorLimit(pan);
                        }
                    }

                    logging.log(this, 0, 1, "floorCheckReturnRessult :: " + floorCheckReturnRessult);

                    try {
                        // Presets 5 and flags debit voids. Debit then returns below; other cards
                        // may have the result overwritten.
                        if (yeseft.getTransactionType() == 10 && monerisInterfaceFlag) {
                            transactionResult.getValue()[0] = 5;
                            if (isDebit || isEMVDebit) {
                                terminal.terminalData.put("TIMEOUT_VOID_TXN", new Boolean(true));
                            }
                        }
                    } catch (Exception ex) {

                    }
                    getXpiExtendedDebugTagfor();
                    // Debit never continues to the offline logic: it is set to 5, captured and
                    // returned before any floor or store-and-forward branch.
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

                    // Under store-and-forward, getChipStripeOrKeyed() of 5 is set to 5 and
                    // captured when tvrComparisionForChip returns false.
                    if (SAFIndicator && yeseft.getChipStripeOrKeyed() == 5 && (!tvrComparisionForChip())) {
                        transactionResult.getValue()[0] = 5;
                        captureTransaction(transactionResult);
                        displayMessage("07");
                        return;
                    }
                    // Type 20 with a card reader leaves here through XpiApproveOffline, before the
                    // floor-limit branches.
                    if (!xpiNoCardReader && (yeseft.getTransactionType() == 20)) {
                        logging.log(this, 0, 1, "Inside refund offline");
                        setAuthDecition(2);
                        XpiApproveOffline(transactionResult);
                        return;
                    }
                    // Floor result 2 under store-and-forward gives result 7 and display "04". On
                    // VX820, or with LastCallPreAuth true, it falls to result 5 and the completion
                    // below.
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
                        // Z3 and the host decision "9" reach the card only if the completion below
                        // runs.
                        onlineEMVTrans.setAuthorisationResponseCode("Z3");
                        onlineEMVTrans.setHostDecision(Integer.toString(authDecision));
                    } else if (!isDebit && !isEMVDebit && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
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

                    // Completion and capture happen only with a card present, LastCallPreAuth
                    // false and a type other than 20. The Z3 or Y3 code set above reaches the card
                    // only then.
                    if (yeseft.getCardPresentFlag() && !(Boolean) terminal.terminalData.get("LastCallPreAuth")) {
                        if (yeseft.getTransactionType() != 20) {
                            response = chipCardReader.completeOnlineEMVTransaction(onlineEMVTrans);
                            // Any reply but "00", null included, sets the malfunction flag.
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

            case 63:
                displayMessage("07");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {

                }
                getXpiExtendedDebugTagfor();
                // Result 4. Without a card present, response stays null, the trim below throws,
                // and the catch ends the case without capture.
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

            default:
                displayMessage("07");
                getXpiExtendedDebugTagfor();
                // Result 5 for any decision not listed. Completion and capture follow the same
                // conditions as case 63.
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
}
