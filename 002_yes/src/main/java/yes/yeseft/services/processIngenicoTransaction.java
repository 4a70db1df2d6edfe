/*
 * Runs one card transaction on an external payment device and turns its outcome into a result byte
 * in tag DF07. open() must run first: it sets the terminal and logger, gives the terminal fresh
 * iccData and issuerData tables, and stamps the date, time and sequence number.
 * startIngenicoTransaction() checks the amount and the card, then gets an authorisation decision
 * from the card payment system or from the device's first response code.
 * IngenicoprocessAuthDecision() turns that decision into device completion, capture, reversal or
 * decline. All methods share state through the terminal's iccData, issuerData and terminalData
 * tables, and through the device table that setTagValuesForChipTrans() copies into them.
 */
package yes.yeseft.services;

import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import yes.util.Hex;

import java.util.Calendar;
import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVTerminal;
import sts.businesslogic.STSTerminal;
import sts.common.STSBerTlv;
import sts.common.STSBerTlvException;
import sts.common.STSDate;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.swingevt.InitializingEVT;
import yes.yeseft.services.objects.CardDetails;

/**
 * One instance handles one transaction at a time. It keeps the terminal, datasets and logger that
 * open() loads, so every other public method must be called after open(); otherwise logging and
 * terminal are still null.
 */
public class processIngenicoTransaction implements YESEFTConst, STSEMVConstants
{
    /**
     * Scratch holder that most steps reuse for whichever tag they fetched last. Each method sets
     * it before reading it, so no value is expected to carry over from one call to the next.
     */
    private STSBerTlv tlv;
    private STSEMVTerminal terminal;
    /**
     * True only while open() or startIngenicoTransaction() is running. Each of them throws
     * STSTransactionException if the flag is already set and clears it in its finally block, so
     * the flag is not held between open() and the start call.
     */
    private boolean state = false;
    private STSLogging logging;
    /**
     * Loaded from the ISSDS and ACQDS entries of terminalData in open(). Both arrays are passed to
     * every CardUtils lookup that resolves card range and acquirer details.
     */
    private EFTIssuerDataSet[] issuerDataset;
    private EFTAcquirerDataSet[] acquirerDataset;
    private YESEFT yeseft;
    /**
     * Copy of the reference given to startIngenicoTransaction(). The chip branch passes it to
     * cancelTransaction() before throwing "Cancel Transaction".
     */
    public String openTransactionReference = "";
    /**
     * Taken from NO_CARD_READER in open(). When true, the amount confirmation screen and the
     * stripe floor-limit check in decision case 9 are both skipped.
     */
    private boolean xpiNoCardReader = false;
    private String languageCode = "en";
    private String countryCode = "GB";
    private boolean lastReadFailure = false;
    /**
     * Starts empty and is replaced by the device's table each time setTagValuesForChipTrans()
     * runs. The TVR and 9F27 checks in the decision handler read this field, so they only see card
     * tags after such a copy has run.
     */
    Hashtable populateDataTable = new Hashtable();
    /**
     * Set only by the three-argument constructor. Almost every path in the two transaction methods
     * calls it, so an instance built with the one-argument constructor cannot run a transaction.
     */
    YESEFTTransaction yeseftTransaction = null;
    /**
     * Passed unchanged to the CardUtils card-detail lookups.
     */
    private boolean XPIInterfaceCardReader;
    boolean isGivexTxn = false;
    /**
     * The PEM values are compared as exact strings with the 9F39 string from the device table, so
     * width matters. "07" matches PEM_CHIP_CTLS, but "7" or "05" match none of these fields and
     * fall to the generic branches.
     */
    private String PEM_CHIP = "5";
    private String PEM_Stripe = "2";
    private String PEM_CHIP_CTLS = "07";
    private String PEM_Stripe_CTLS = "91";
    private String PEM_Keyed = "1";
    private String PEM_Keyed_CNP = "81";
    
    /**
     * Sets only the YESEFT handle and leaves yeseftTransaction null and XPIInterfaceCardReader
     * false.
     */
    public processIngenicoTransaction(final YESEFT yeseft) {
        super();
        this.state = false;
        this.yeseft = yeseft;
    }
    
    /**
     * Leaves state at its false default. yeseftTransaction is shared with the caller, and this
     * class uses it for display, capture, floor-limit and validation calls.
     */
    public processIngenicoTransaction(final YESEFT yeseft, final boolean XPIInterfaceCardReader, final YESEFTTransaction yeseftTransaction) {
        super();
        this.yeseft = yeseft;
        this.XPIInterfaceCardReader = XPIInterfaceCardReader;
        this.yeseftTransaction = yeseftTransaction;
    }
    
    /**
     * Resets the terminal for a new transaction and stamps tags 9A (date), 9F21 (time) and, in
     * most cases, 9F41 (sequence counter). It throws STSTransactionException when a call is
     * already running or the terminal is null. It wraps any other exception into one whose message
     * starts with the exception's class name, for example the NullPointerException when ISSDS is
     * missing from terminalData.
     */
    public void open(final STSEMVTerminal terminal) throws STSTransactionException {
        if (this.state) {
            throw new STSTransactionException("Transaction already in progress");
        }
        this.setTransactionInProgress();
        try {
            if (terminal == null) {
                throw new STSTransactionException("Terminal data is null.");
            }
            this.terminal = terminal;
            // Replacing both tables drops every tag left by the previous transaction. Anything the
            // start call expects in iccData must therefore be put there after open().
            terminal.iccData = new Hashtable();
            terminal.issuerData = new Hashtable();
            // The NO_CARD_READER entry must be a Boolean. Any other type makes the unboxing cast
            // throw ClassCastException, which is wrapped below.
            if (terminal.terminalData.get("NO_CARD_READER") != null) {
                this.xpiNoCardReader = (boolean)terminal.terminalData.get("NO_CARD_READER");
            }
            // ISSDS and ACQDS must both be present. A missing entry gives a null list, and the
            // next call throws a NullPointerException that the generic catch turns into
            // STSTransactionException.
            final EFTIssuerDataSetList list = (EFTIssuerDataSetList)terminal.terminalData.get("ISSDS");
            this.issuerDataset = list.getEFTIssuerDataSet();
            final EFTAcquirerDataSetList acqlist = (EFTAcquirerDataSetList)terminal.terminalData.get("ACQDS");
            this.acquirerDataset = acqlist.getEFTAcquirerDataSet();
            // The terminal must also be an STSTerminal at runtime, because the logger is read
            // through that cast.
            this.logging = ((STSTerminal)terminal).logging;
            // A single Calendar instance feeds both the date and the time. The two tags therefore
            // describe the same instant even when the call runs across midnight.
            final Calendar transactionDate = Calendar.getInstance();
            this.tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9A");
            // Each write is bracketed by setReadWrite() and setReadOnly(), which leaves the date,
            // time and sequence tags read-only after open().
            this.tlv.setReadWrite();
            this.tlv.setValue(STSDate.getDateAsLong(transactionDate));
            this.tlv.setReadOnly();
            this.tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9F21");
            this.tlv.setReadWrite();
            this.tlv.setValue(STSDate.getTimeAsLong(transactionDate));
            this.tlv.setReadOnly();
            // When DF07's first value byte is 13 or 14, the sequence counter is left as it is. Any
            // other value, including 0, increments 9F41. An empty DF07 value makes the index
            // throw, and that is wrapped below.
            this.tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
            if (this.tlv.getValue()[0] != 13 && this.tlv.getValue()[0] != 14) {
                this.updateTransactionSequenceNo();
            }
            // Seeds LASTREADFAILURE from the field. The stripe branch of the start call later
            // overwrites it with the value from yeseftTransaction.getLastReadFailure().
            final Boolean lastRead = new Boolean(this.lastReadFailure);
            terminal.iccData.put("LASTREADFAILURE", lastRead);
            this.languageCode = yeseft.getLanguageCode();
            this.countryCode = yeseft.getCountryCode();
        }
        catch (STSTransactionException ste) {
            throw ste;
        }
        catch (Exception ex) {
            throw new STSTransactionException("Exception (" + ex.getClass().getName() + ")" + ex.getMessage());
        }
        finally {
            // Runs on success as well, so open() never leaves the instance marked busy for the
            // start call.
            this.setTransactionNotInProgress();
        }
    }
    
    /**
     * Marks the instance busy. Both callers pair it with setTransactionNotInProgress() in a
     * finally block.
     */
    private synchronized void setTransactionInProgress() {
        this.state = true;
    }
    
    private synchronized void setTransactionNotInProgress() {
        this.state = false;
    }
    
    /**
     * Adds one to the transaction sequence counter 9F41. If every value byte is -103 (0x99 as a
     * signed byte), the whole array is zeroed first, so the counter wraps to 0 and then becomes 1.
     * Example: bytes 0x99 0x99 reach i = 1 and are zeroed. Bytes 0x99 0x12 stop the loop at i = 1
     * and are left alone. The zeroing reaches the tag only if getValue() returns the tag's own
     * array.
     */
    private void updateTransactionSequenceNo() throws STSBerTlvException {
        this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F41");
        this.tlv.setReadWrite();
        final byte[] transactionNoData = this.tlv.getValue();
        for (int i = 0; i < transactionNoData.length && transactionNoData[i] == -103; ++i) {
            if (i >= transactionNoData.length - 1) {
                for (int j = 0; j < transactionNoData.length; ++j) {
                    transactionNoData[j] = 0;
                }
            }
        }
        // The value is read as a long and narrowed to int before the increment, and the int is
        // written back.
        int transactionNo = (int)this.tlv.getValueAsLong();
        ++transactionNo;
        this.tlv.setValue(transactionNo);
        this.tlv.setReadOnly();
    }
    
    /**
     * Turns an authorisation decision into DF07's result byte (transactionResult's first value
     * byte) and the matching device and host actions. Inputs are gathered first: PEM from the
     * device table's 9F39 string, posEntryMode from the 9F39 tag in terminalData, the forwarded
     * issuer script and data, the 8A response code, the CVM result for contact chip, and the
     * Boolean flags. Decisions 1, 2, 5/51 and 9 each have a case. Any other value, including 0,
     * goes to the default decline path.
     */
    private void IngenicoprocessAuthDecision(final int authDecision, final STSBerTlv transactionResult) {
        this.logging.log(this, 0, 1, " Inside IngenicoprocessAuthDecision ");
        String authResponseCode = "";
        byte[] issuerData = null;
        byte[] issuerScript = new byte[0];
        String PEM = "";
        String cvrm = null;
        int posEntryMode = 0;
        // This table reference supplies PEM here and the TVR in case 9. The later 9F27 and TVR
        // checks in case 1 read the populateDataTable field, which setTagValuesForChipTrans()
        // refreshes after completion.
        final Hashtable hashTable = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable();
        boolean actiVateFlag = false;
        boolean loadTestFlag = false;
        boolean balanceTestFlag = false;
        // When the device table has no 9F39, PEM stays "". Every PEM test below then fails, so
        // chip completion, debug-tag fetches and contactless handling are all skipped.
        if (hashTable.get("9F39") != null) {
            PEM = (String)hashTable.get("9F39");
            this.yeseft.terminal.iccData.put("9F39", PEM);
            this.logging.log(this, 0, 1, "POS Entry Mode ::" + PEM);
        }
        // posEntryMode is read from the terminalData tag, not from the device string. If the
        // lookup fails it stays 0, which matches none of the 81, 1 or 2 tests below.
        try {
            this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F39");
            posEntryMode = (int)this.tlv.getValueAsLong();
        }
        catch (Exception ee) {
            this.logging.log(this, 0, 1, "Exception while getting PEM");
        }
        // Issuer script FF010 and issuer authentication data 91 are handed to the device command
        // layer before any EMVCompleteTransaction call, so completion can send them to the card.
        // Tag 91 is also given to setIssuerAuthdataforRef(). A failure here nulls both locals but
        // does not undo anything already forwarded.
        try {
            if (STSEMVRegistry.getBerTlv(this.terminal.issuerData, "FF010") != null) {
                this.tlv = STSEMVRegistry.getBerTlv(this.terminal.issuerData, "FF010");
                issuerScript = this.tlv.getValue();
                TerminalTxnProcessingCommands.setIssuerScript(issuerScript);
            }
            if (STSEMVRegistry.getBerTlv(this.terminal.issuerData, "91") != null) {
                this.tlv = STSEMVRegistry.getBerTlv(this.terminal.issuerData, "91");
                issuerData = this.tlv.getValue();
                TerminalTxnProcessingCommands.setIssuerData(issuerData);
                this.yeseft.setIssuerAuthdataforRef(issuerData);
            }
        }
        catch (Exception e) {
            issuerData = null;
            issuerScript = null;
        }
        String response = null;
        // The CVM result is fetched only for PEM_CHIP. For every other entry mode cvrm stays null,
        // so the cvrm tests in case 1 and in the pre-auth block only affect contact chip.
        if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_CHIP)) {
            try {
                cvrm = this.yeseftTransaction.CVRRchecking();
            }
            catch (Exception e) {
                cvrm = null;
                e.printStackTrace();
                this.logging.log(this, 0, 1, "Exception in CVMR");
            }
        }
        boolean isDigits = false;
        String acqResponse = null;
        if (this.terminal.terminalData.get("ACQ_RESPONSE") != null) {
            acqResponse = (String)this.terminal.terminalData.get("ACQ_RESPONSE");
            if (acqResponse != null && !acqResponse.equals("")) {
                isDigits = this.yeseftTransaction.containsOnlyNumbers(acqResponse);
            }
        }
        // A present 8A is turned into a String with the platform charset and passed to the device.
        // An empty value leaves authResponseCode as "", and "" then appears in the case 2 and 9
        // log lines.
        if (this.terminal.issuerData.containsKey("8A")) {
            final byte[] arc = STSEMVRegistry.getBerTlv(this.terminal.issuerData, "8A").getValue();
            if (arc != null && arc.length != 0) {
                authResponseCode = new String(arc);
                TerminalTxnProcessingCommands.setAuthResponseCode(authResponseCode);
            }
            this.logging.log(this, 0, 1, "Response Code Passed in EMV Complete Transaction Req : " + authResponseCode);
        }
        // Despite the local's name, this takes the ONLINE_PIN_VERIFIED flag. A missing entry
        // counts as false.
        boolean onlinePinRequired = false;
        if (this.terminal.terminalData.get("ONLINE_PIN_VERIFIED") != null) {
            onlinePinRequired = (boolean)this.terminal.terminalData.get("ONLINE_PIN_VERIFIED");
        }
        // Activation, load and balance-enquiry flags come from iccData and default to false. They
        // decide whether the posEntryMode 81 and stripe paths capture or record result 1 without
        // capture.
        if (this.terminal.iccData.get("ActivateFlag") != null) {
            actiVateFlag = (boolean)this.terminal.iccData.get("ActivateFlag");
        }
        if (this.terminal.iccData.get("LoadFlag") != null) {
            loadTestFlag = (boolean)this.terminal.iccData.get("LoadFlag");
        }
        if (this.terminal.iccData.get("BalanceEnquiryFlag") != null) {
            balanceTestFlag = (boolean)this.terminal.iccData.get("BalanceEnquiryFlag");
        }
        String ResultOnlineProcess;
        switch (authDecision) {
            // Decision 1. Contactless entries complete on the device at once. Otherwise the CVM
            // result or online PIN selects one of two completion paths. Each of them reverses and
            // records 5 when the device reply is not 9000, the TVR shows an issuer authentication
            // or script failure, or 9F27 shows an AAC. Paths that do not break continue to the
            // entry-mode handling after the try.
            case 1: {
                try {
                    // Extended debug tags are fetched for any non-empty PEM other than PEM_Stripe.
                    if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe)) {
                        this.yeseftTransaction.getXpiExtendedDebugTagfor();
                    }
                    // For contactless chip or stripe, empty issuer data and script are set so that
                    // completion sends neither to the card. The result is set to 1 before the
                    // card's own decision is checked.
                    if (PEM != null && !PEM.equals("") && (PEM.equals(this.PEM_CHIP_CTLS) || PEM.equals(this.PEM_Stripe_CTLS))) {
                        this.logging.log(this, 0, 1, "Not sending Issuer Script and IAD to terminal for contactless transaction");
                        TerminalTxnProcessingCommands.setIssuerData(new byte[0]);
                        TerminalTxnProcessingCommands.setIssuerScript(new byte[0]);
                        final String ResultOnlineProcess2 = TerminalCommandConstants.Online_completed;
                        this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 1");
                        response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess2);
                        this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                        transactionResult.getValue()[0] = 1;
                        // Only contactless chip refreshes the tags and checks DF31. A value of
                        // "00" records 5, sets DECLINED_BYCARD and reverses. If doReversal throws,
                        // the break is skipped, and control goes on to message 03 and capture with
                        // the result still 5.
                        if (PEM.equals(this.PEM_CHIP_CTLS)) {
                            this.setTagValuesForChipTrans();
                            final String Terminal_Decision = (String)this.yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable().get("DF31");
                            if (Terminal_Decision != null && !Terminal_Decision.equals("") && Terminal_Decision.equals("00")) {
                                this.logging.log(this, 0, 1, "Terminal Decision Declined(00)");
                                try {
                                    transactionResult.getValue()[0] = 5;
                                    this.yeseftTransaction.getXpiExtendedDebugTagfor();
                                    this.terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));
                                    this.terminal.cardPaymentSystem.doReversal(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
                                    break;
                                }
                                catch (Exception ex) {
                                    this.terminal.logging.log(this, 0, 1, "Unable to reverse the transaction for Decline By Card. Error : " + ex.getMessage());
                                }
                            }
                        }
                        this.yeseftTransaction.displayMessage("03");
                        this.yeseftTransaction.captureTransaction(transactionResult);
                        break;
                    }
                    // CVM result 32 or an online PIN sets result 1. Transaction types 20 and 10
                    // skip the inner block entirely and go on to the entry-mode handling with
                    // result 1 and no completion.
                    if ((cvrm != null && cvrm.trim().equals("32")) || onlinePinRequired) {
                        transactionResult.getValue()[0] = 1;
                        if (this.yeseft.getTransactionType() != 20 && this.yeseft.getTransactionType() != 10) {
                            try {
                                // This path completes with the literal "01", not the
                                // Online_completed constant that the other paths use.
                                final String ResultOnlineProcess3 = "01";
                                issuerScript = new byte[0];
                                this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 2");
                                response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess3);
                                this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                            }
                            catch (Exception e4) {
                                System.out.println("Exception while calling complete transaction::" + e4);
                                e4.printStackTrace();
                            }
                            // Refreshes populateDataTable before the three checks below read it.
                            // If EMVCompleteTransaction threw, response is still null, so trim()
                            // throws and the outer catch reverses and records 5.
                            this.setTagValuesForChipTrans();
                            if (!response.trim().equals("9000")) {
                                this.terminal.logging.log(this, 0, 1, "Unsuccessfull response of EMV Complete Transaction Command ");
                                if (response.trim().equals("8E84")) {
                                    this.terminal.logging.log(this, 0, 1, "Card not present or not fully inserted");
                                }
                                transactionResult.getValue()[0] = 5;
                                this.callDoReversal();
                                this.yeseftTransaction.captureTransaction(transactionResult);
                                break;
                            }
                            // A true result from checkIssuerAuthentication means TVR byte 5 flags
                            // an issuer authentication or script failure. Like a bad reply, it
                            // leads to reversal, result 5 and capture.
                            if (this.checkIssuerAuthentication(this.populateDataTable)) {
                                this.logging.log(this, 0, 1, " TVR indicates Issuer Authentication Failed/ Script Processing Failed");
                                transactionResult.getValue()[0] = 5;
                                this.callDoReversal();
                                this.yeseftTransaction.captureTransaction(transactionResult);
                                break;
                            }
                            // A cryptogram information value starting with "0" means the card returned an AAC
                            if (this.populateDataTable.get("9F27") != null) {
                                final String cryptoInfoData = (String)this.populateDataTable.get("9F27");
                                final String firstDigit2 = cryptoInfoData.substring(0, 1);
                                this.logging.log(this, 0, 1, "CryptoInfoData in EMV Complete Transaction ::" + cryptoInfoData);
                                if (firstDigit2.equals("0")) {
                                    this.logging.log(this, 0, 1, "CryptoInfoData Failed. Hence reverse transaction.");
                                    transactionResult.getValue()[0] = 5;
                                    this.callDoReversal();
                                    this.yeseftTransaction.captureTransaction(transactionResult);
                                    break;
                                }
                            }
                            if (this.yeseft.getTransactionType() == 20 || this.yeseft.getTransactionType() == 10) {
                                this.yeseftTransaction.captureTransaction(transactionResult);
                                break;
                            }
                            // Response is always 9000 by this point. Capture needs LastCallPreAuth
                            // present and false. When it is true, nothing is captured here, and
                            // the pre-auth block after the try sets 1 or 8 from the CVM result.
                            if (this.terminal.terminalData.get("LastCallPreAuth") != null && !(boolean)this.terminal.terminalData.get("LastCallPreAuth") && response != null && response.trim().equals("9000")) {
                                this.yeseftTransaction.captureTransaction(transactionResult);
                            }
                        }
                    }
                    else if (cvrm != null && (cvrm.trim().equals("31") || cvrm.trim().equals("38"))) {
                        transactionResult.getValue()[0] = 8;
                        if (cvrm != null && (cvrm.trim().equals("38") || cvrm.trim().equals("00"))) {
                            this.yeseft.signatureVerifiedOnNoCVMForUK();
                        }
                        if (this.yeseft.getTransactionType() == 20 || this.yeseft.getTransactionType() == 10) {
                            transactionResult.getValue()[0] = 1;
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            break;
                        }
                        // Completion happens only when one of the four device-model flags is set.
                        // With none of them set, response is still null at the check below, and
                        // its trim() throws into the outer catch, which reverses and records 5.
                        if (this.yeseft.getEVTManager().iPP350 || this.yeseft.getEVTManager().iPP350_CTLS || this.yeseft.getEVTManager().iWL250IP_Hosp || this.yeseft.getEVTManager().iWL250IP_CTLS_Hosp) {
                            try {
                                final String ResultOnlineProcess3 = TerminalCommandConstants.Online_completed;
                                issuerScript = new byte[0];
                                this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 3");
                                response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess3);
                                this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                            }
                            catch (Exception e6) {
                                System.out.println("Exception while calling complete transaction::" + e6);
                                e6.printStackTrace();
                            }
                        }
                        this.setTagValuesForChipTrans();
                        if (!response.trim().equals("9000")) {
                            this.terminal.logging.log(this, 0, 1, "Unsuccessfull response of EMV Complete Transaction Command ");
                            if (response.trim().equals("8E84")) {
                                this.terminal.logging.log(this, 0, 1, "Card not present or not fully inserted");
                            }
                            transactionResult.getValue()[0] = 5;
                            this.callDoReversal();
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            break;
                        }
                        if (this.checkIssuerAuthentication(this.populateDataTable)) {
                            this.logging.log(this, 0, 1, " TVR indicates Issuer Authentication Failed/ Script Processing Failed ");
                            transactionResult.getValue()[0] = 5;
                            this.callDoReversal();
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            break;
                        }
                        if (this.populateDataTable.get("9F27") != null) {
                            final String cryptoInfoData = (String)this.populateDataTable.get("9F27");
                            final String firstDigit2 = cryptoInfoData.substring(0, 1);
                            this.logging.log(this, 0, 1, "Value of CryptoInfoData in EMV Complete Transaction : " + cryptoInfoData);
                            if (firstDigit2.equals("0")) {
                                this.logging.log(this, 0, 1, "CryptoInfoData Failed. Hence reverse transaction.");
                                transactionResult.getValue()[0] = 5;
                                this.callDoReversal();
                                this.yeseftTransaction.captureTransaction(transactionResult);
                                break;
                            }
                        }
                        // After every check passes, yeseft's own transaction result goes to
                        // processTransResultForChipTransaction(). This path sets no new byte and
                        // continues past the try with result 8.
                        final int transResult = this.yeseft.getTransactionResult();
                        this.yeseft.processTransResultForChipTransaction(transResult);
                    }
                }
                catch (Exception e) {
                    try {
                        e.printStackTrace();
                        this.logging.log(this, 0, 1, "Exception in IngenicoProcessAuthdecision");
                        this.terminal.cardPaymentSystem.doReversal(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
                    }
                    catch (Exception reversalError) {
                        this.terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + e.getMessage());
                    }
                    transactionResult.getValue()[0] = 5;
                    this.yeseftTransaction.captureTransaction(transactionResult);
                    this.yeseftTransaction.getXpiExtendedDebugTagfor();
                    break;
                }
                // This is reached only when nothing above broke out of the switch. The catch above
                // breaks after its capture, so its result byte is kept.
                if (posEntryMode == 81) {
                    if (this.terminal.iccData.get("AVSDetailsFlag") != null && (boolean)this.terminal.iccData.get("AVSDetailsFlag")) {
                        transactionResult.getValue()[0] = 18;
                        break;
                    }
                    if (this.terminal.iccData.get("ActivateFlag") != null) {
                        actiVateFlag = (boolean)this.terminal.iccData.get("ActivateFlag");
                    }
                    if (this.terminal.iccData.get("LoadFlag") != null) {
                        loadTestFlag = (boolean)this.terminal.iccData.get("LoadFlag");
                    }
                    if (this.terminal.iccData.get("BalanceEnquiryFlag") != null) {
                        balanceTestFlag = (boolean)this.terminal.iccData.get("BalanceEnquiryFlag");
                    }
                    transactionResult.getValue()[0] = 1;
                    if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                        this.logging.log(this, 0, 1, "Calling captureTransaction 1");
                        this.yeseftTransaction.captureTransaction(transactionResult);
                    }
                    break;
                }
                // From here on, LastCallPreAuth must be present in terminalData, because unboxing
                // a missing entry throws outside any try.
                if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth") && (PEM.equals(this.PEM_Stripe) || PEM.equals(this.PEM_Stripe_CTLS) || PEM.equals(this.PEM_Keyed))) {
                    try {
                        if (onlinePinRequired) {
                            transactionResult.getValue()[0] = 1;
                            this.logging.log(this, 0, 1, "Calling captureTransaction 2");
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            break;
                        }
                        if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_Stripe_CTLS)) {
                            transactionResult.getValue()[0] = 1;
                            this.logging.log(this, 0, 1, "Calling captureTransaction 3");
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            break;
                        }
                        if (!actiVateFlag && !loadTestFlag && !balanceTestFlag) {
                            transactionResult.getValue()[0] = 8;
                            break;
                        }
                        transactionResult.getValue()[0] = 1;
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // In a pre-auth, CVM result 38 or 00 first triggers the signature call, and errors
                // from it are ignored. CVM 32 or 38 gives 1 and any other value gives 8. Example:
                // a stripe pre-auth has cvrm null, so the result is 8.
                if ((boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                    this.terminal.logging.log(this, 0, 1, "Last Call Preauth True.");
                    if (cvrm != null && (cvrm.trim().equals("38") || cvrm.trim().equals("00"))) {
                        try {
                            this.yeseft.signatureVerifiedOnNoCVMForUK();
                        }
                        catch (Exception e) {}
                    }
                    if (cvrm != null && (cvrm.trim().equals("32") || cvrm.trim().equals("38"))) {
                        transactionResult.getValue()[0] = 1;
                        break;
                    }
                    transactionResult.getValue()[0] = 8;
                }
                break;
            }
            // Decision 2. Chip and contactless PEMs complete on the device first. A reply that is
            // non-empty and not 9000 gives 9 and returns, and environment 8 (logged as
            // semi-attended mode) gives 5. After that, a pre-auth records 5 and puts response code
            // 01 in iccData, contactless gives 5, and everything else gives 7 and lets yeseft
            // process its own result.
            case 2: {
                this.logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") REFERRAL");
                try {
                    ResultOnlineProcess = TerminalCommandConstants.Online_completed;
                    if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe) && !PEM.equals(this.PEM_Keyed)) {
                        this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 4");
                        response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                        this.logging.log(this, 0, 1, "Response of EMV Complete Transaction Request ::" + response);
                        if (response != null && !response.equals("") && !response.equals("9000")) {
                            if (response.trim().equals("8E84")) {
                                this.terminal.logging.log(this, 0, 1, "Card not present or not fully inserted");
                            }
                            transactionResult.getValue()[0] = 9;
                            return;
                        }
                        // "5" and "07" equal PEM_CHIP and PEM_CHIP_CTLS. Contactless stripe
                        // completes on the device but does not refresh its tags.
                        if (PEM.equals("5") || PEM.equals("07")) {
                            this.setTagValuesForChipTrans();
                            this.yeseftTransaction.getXpiExtendedDebugTagfor();
                        }
                        if (InitializingEVT.ENVIRONMENT == 8) {
                            this.logging.log(this, 0, 1, "Semi Attended Mode. Set Transaction Result to DECLINE");
                            transactionResult.getValue()[0] = 5;
                            return;
                        }
                    }
                    final int floorCheckReturnRessult = 2;
                    this.logging.log(this, 0, 1, "floorCheckReturnRessult:" + floorCheckReturnRessult);
                    // If LastCallPreAuth is missing, the unboxing throws into the catch below.
                    // That catch only prints and breaks, leaving the result byte unchanged from
                    // its value on entry.
                    if ((boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                        this.terminal.iccData.put("EMV_AUTH_RESPONSE_CODE", "01");
                        transactionResult.getValue()[0] = 5;
                        break;
                    }
                    if (PEM != null && !PEM.equals("") && (PEM.equals(this.PEM_CHIP_CTLS) || PEM.equals(this.PEM_Stripe_CTLS))) {
                        transactionResult.getValue()[0] = 5;
                        break;
                    }
                    // The 7 is written before the yeseft call, so it remains when
                    // getTransactionResult() or the processing throws.
                    transactionResult.getValue()[0] = 7;
                    int transResultRef = 7;
                    try {
                        transResultRef = this.yeseft.getTransactionResult();
                        this.logging.log(this, 0, 1, "transaction result in YESEFT transaction :" + transResultRef);
                        this.yeseft.processTransResultForChipTransaction(transResultRef);
                        break;
                    }
                    catch (Exception ref) {
                        transResultRef = 7;
                        break;
                    }
                }
                catch (Exception e3) {
                    System.out.println("-- Exception ---" + e3);
                    break;
                }
            }
            case 51:
            // Decisions 5 and 51 record 4. Except for type 20, chip and contactless PEMs complete
            // on the device, every PEM but contactless stripe refreshes its tags, and the result
            // is captured unless LastCallPreAuth is true. A type 20 keeps 4 with neither
            // completion nor capture. Any exception only breaks.
            case 5: {
                if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe)) {
                    this.yeseftTransaction.getXpiExtendedDebugTagfor();
                }
                transactionResult.getValue()[0] = 4;
                try {
                    if (this.yeseft.getTransactionType() != 20) {
                        ResultOnlineProcess = TerminalCommandConstants.Online_completed;
                        if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe) && !PEM.equals(this.PEM_Keyed)) {
                            this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 8");
                            response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                            this.logging.log(this, 0, 1, "Response of EMV Complete Transaction :::::" + response);
                            if (!PEM.equals(this.PEM_Stripe_CTLS)) {
                                this.setTagValuesForChipTrans();
                            }
                        }
                        if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                            this.yeseftTransaction.captureTransaction(transactionResult);
                        }
                    }
                    break;
                }
                catch (Exception decline) {
                    break;
                }
            }
            // Decision 9 is also what the start call passes when getApproval() throws. A TVR bit
            // may first send the card for offline completion with Y3. Otherwise a chain of tests,
            // in the order written, declines, refers or approves offline, and most branches return
            // instead of breaking.
            case 9: {
                this.logging.log(this, 0, 1, "Acquirer Response is :: (" + authResponseCode + ") OFFLINE");
                ResultOnlineProcess = "";
                try {
                    final String tvr = (String)hashTable.get("95");
                    if (tvr != null && !tvr.equals("") && tvr.length() == 10) {
                        System.out.println("TVR ::" + tvr);
                        // In the 10-hex-digit TVR, character 6 is the high nibble of byte 4. The
                        // test checks the lowest bit of that nibble. Example: "0000001000" and
                        // "0000009000" both match.
                        final String randomSelectedForOnlineApproval = tvr.substring(6, 7);
                        System.out.println("randomSelectedForOnlineApproval ::" + randomSelectedForOnlineApproval);
                        // Character.digit returns -1 for a non-hex character, which the > 0 test
                        // rejects. A TVR that is null, empty or not exactly 10 characters skips
                        // this branch entirely.
                        final int randomSelectedNibble = Character.digit(randomSelectedForOnlineApproval.charAt(0), 16);
                        if (randomSelectedNibble > 0 && (randomSelectedNibble & 1) != 0) {
                            this.logging.log(this, 0, 1, "Transaction randomly selected for Online Authorization");
                            // Completes with the offline constant and response code Y3. If the
                            // refreshed 9F27 then shows an AAC (first digit 0), the result is 9
                            // and nothing is approved. Otherwise the auth decision becomes 2,
                            // yeseft records Y3 as its C32 result, and approveOffline() is called.
                            ResultOnlineProcess = TerminalCommandConstants.offline;
                            TerminalTxnProcessingCommands.setAuthResponseCode("Y3");
                            this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 11");
                            response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                            this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                            this.setTagValuesForChipTrans();
                            if (this.populateDataTable.get("9F27") != null) {
                                final String cryptoInfoData = (String)this.populateDataTable.get("9F27");
                                System.out.println("cryptoInfoData ::" + cryptoInfoData);
                                final String firstDigit2 = cryptoInfoData.substring(0, 1);
                                this.logging.log(this, 0, 1, "Value of CryptoInfoData in EMV Complete Transaction : " + cryptoInfoData);
                                if (firstDigit2.equals("0")) {
                                    this.logging.log(this, 0, 1, "CryptoInfoData Failed.");
                                    transactionResult.getValue()[0] = 9;
                                    break;
                                }
                            }
                            this.yeseftTransaction.setAuthDecition(2);
                            this.yeseft.setC32Result("Y3");
                            this.yeseftTransaction.approveOffline(transactionResult);
                            return;
                        }
                    }
                    // The floor limit is checked only for a reader-equipped terminal, transaction
                    // type 0 or 20, a non-pre-auth, SAF on and PEM_Stripe. In every other case it
                    // stays 0. Short-circuiting means LastCallPreAuth is unboxed only when the
                    // first two tests pass.
                    int floorCheckReturnRessult = 0;
                    boolean SAFIndicator = false;
                    if (this.terminal.terminalData.get("SAF_Indicator") != null) {
                        SAFIndicator = (boolean)this.terminal.terminalData.get("SAF_Indicator");
                    }
                    boolean onlinePinFlag = false;
                    if (this.terminal.terminalData.get("ONLINE_PIN_VERIFIED") != null) {
                        final Boolean onlinePinVerified = (Boolean)this.terminal.terminalData.get("ONLINE_PIN_VERIFIED");
                        onlinePinFlag = onlinePinVerified;
                    }
                    if (!this.xpiNoCardReader && (this.yeseft.getTransactionType() == 0 || this.yeseft.getTransactionType() == 20) && !(boolean)this.terminal.terminalData.get("LastCallPreAuth") && SAFIndicator && PEM != null && !PEM.equals("") && PEM.equals(this.PEM_Stripe)) {
                        floorCheckReturnRessult = this.yeseftTransaction.checkFloorLimit(this.yeseft.getApplPAN());
                    }
                    this.logging.log(this, 0, 1, "floorCheckReturnRessult :: " + floorCheckReturnRessult);
                    this.yeseftTransaction.getXpiExtendedDebugTagfor();
                    this.terminal.logging.log(this, 0, 1, "xpiNoCardReader ::" + this.xpiNoCardReader);
                    // When yeseft's getElavonTerm() is true and an online PIN was verified,
                    // offline handling is refused: the result is 5 and it is captured.
                    if (this.yeseft.getElavonTerm() && onlinePinFlag) {
                        this.terminal.logging.log(this, 0, 1, "Offline not allowed in Elavon for online pin");
                        transactionResult.getValue()[0] = 5;
                        this.logging.log(this, 0, 1, "Calling captureTransaction 4");
                        this.yeseftTransaction.captureTransaction(transactionResult);
                        return;
                    }
                    // With SAF on, a contact chip whose TVR comparison fails is declined with 5,
                    // captured, and shown message 07.
                    if (SAFIndicator && PEM != null && !PEM.equals("") && PEM.equals(this.PEM_CHIP) && !this.yeseftTransaction.tvrComparisionForChip()) {
                        this.terminal.logging.log(this, 0, 1, "Declined due failure in TVR comparision. ");
                        transactionResult.getValue()[0] = 5;
                        this.yeseftTransaction.captureTransaction(transactionResult);
                        this.yeseftTransaction.displayMessage("07");
                        return;
                    }
                    // PEM_Keyed_CNP is never approved offline. It is declined with 5, captured and
                    // shown message 07.
                    if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_Keyed_CNP)) {
                        transactionResult.getValue()[0] = 5;
                        this.logging.log(this, 0, 1, "Calling captureTransaction 5");
                        this.yeseftTransaction.captureTransaction(transactionResult);
                        this.yeseftTransaction.displayMessage("07");
                        return;
                    }
                    // A pre-auth completes offline on the device, refreshes tags only for contact
                    // chip, and records 5 without capture.
                    if ((boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                        ResultOnlineProcess = TerminalCommandConstants.offline;
                        this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 5");
                        response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                        this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                        if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_CHIP)) {
                            this.setTagValuesForChipTrans();
                        }
                        transactionResult.getValue()[0] = 5;
                        return;
                    }
                    // Contactless chip and stripe complete offline and record 5 without capture.
                    // Only contactless chip refreshes its tags.
                    if (PEM != null && !PEM.equals("") && (PEM.equals(this.PEM_CHIP_CTLS) || PEM.equals(this.PEM_Stripe_CTLS))) {
                        ResultOnlineProcess = TerminalCommandConstants.offline;
                        this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 5");
                        response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                        this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                        if (PEM.equals(this.PEM_CHIP_CTLS)) {
                            this.setTagValuesForChipTrans();
                        }
                        transactionResult.getValue()[0] = 5;
                        return;
                    }
                    // A refund reaching this point is approved offline with auth decision 2, and
                    // the offline approval routine sets the outcome.
                    if (this.yeseft.getTransactionType() == 20) {
                        this.logging.log(this, 0, 1, "Inside refund offline");
                        this.yeseftTransaction.setAuthDecition(2);
                        this.yeseftTransaction.XpiApproveOffline(transactionResult);
                        return;
                    }
                    // A floor result of 2, or any contact chip, ends in result 7 with message 04
                    // and auth decision 2, and is not captured here. Chip first completes offline;
                    // a reply that is non-empty and not 9000 gives 5 and capture. Environment 8
                    // gives 5 and capture instead of 7.
                    if (floorCheckReturnRessult == 2 || (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_CHIP))) {
                        this.logging.log(this, 0, 1, "Post Limit Check in  CHIP for Store & Forward:: " + floorCheckReturnRessult);
                        ResultOnlineProcess = TerminalCommandConstants.offline;
                        if (PEM.equals(this.PEM_CHIP)) {
                            this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 6");
                            response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                            this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                            this.setTagValuesForChipTrans();
                            if (response != null && !response.equals("") && !response.equals("9000")) {
                                this.terminal.logging.log(this, 0, 1, "Unsuccessfull response of EMV Complete Transaction Command ");
                                if (response.trim().equals("8E84")) {
                                    this.terminal.logging.log(this, 0, 1, "Card not present or not fully inserted");
                                }
                                transactionResult.getValue()[0] = 5;
                                this.logging.log(this, 0, 1, "Calling captureTransaction");
                                this.yeseftTransaction.captureTransaction(transactionResult);
                                return;
                            }
                        }
                        if (InitializingEVT.ENVIRONMENT == 8) {
                            this.logging.log(this, 0, 1, "Semi Attended Mode. Set Transaction Result to DECLINE");
                            transactionResult.getValue()[0] = 5;
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            return;
                        }
                        transactionResult.getValue()[0] = 7;
                        this.yeseftTransaction.setAuthDecition(2);
                        this.yeseftTransaction.displayMessage("04");
                        return;
                    }
                    else if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_Stripe)) {
                        this.logging.log(this, 0, 1, "Referal swipe transaction ::::::::::::: ");
                        ResultOnlineProcess = TerminalCommandConstants.offline;
                        if (InitializingEVT.ENVIRONMENT == 8) {
                            this.logging.log(this, 0, 1, "Semi Attended Mode. Set Transaction Result to DECLINE");
                            transactionResult.getValue()[0] = 5;
                            this.yeseftTransaction.captureTransaction(transactionResult);
                            return;
                        }
                        transactionResult.getValue()[0] = 7;
                        this.yeseftTransaction.setAuthDecition(2);
                        this.yeseftTransaction.displayMessage("04");
                        return;
                    }
                    else {
                        // For the remaining PEMs, a floor result of 1 approves offline with result
                        // 2 and captures. Any other value records 5.
                        if (floorCheckReturnRessult != 1) {
                            if (PEM != null && !PEM.equals("") && PEM.equals(this.PEM_CHIP)) {
                                ResultOnlineProcess = TerminalCommandConstants.offline;
                                this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 7");
                                response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess);
                                this.logging.log(this, 0, 1, "Response of EMV Complete Transaction ::" + response);
                            }
                            transactionResult.getValue()[0] = 5;
                            break;
                        }
                        this.yeseftTransaction.setAuthDecition(2);
                        transactionResult.getValue()[0] = 2;
                        this.yeseftTransaction.XpiApproveOffline(transactionResult);
                        this.yeseftTransaction.captureTransaction(transactionResult);
                        return;
                    }
                }
                catch (Exception offline) {
                    offline.printStackTrace();
                    break;
                }
            }
            // Any decision without its own case records 5. If LastCallPreAuth is false and the
            // type is not 20, chip and contactless complete on the device when posEntryMode is not
            // 81, 1 or 2, and the result is captured. A missing LastCallPreAuth throws into the
            // catch, which just breaks.
            default: {
                if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe)) {
                    this.yeseftTransaction.getXpiExtendedDebugTagfor();
                }
                transactionResult.getValue()[0] = 5;
                try {
                    if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth") && this.yeseft.getTransactionType() != 20) {
                        if (posEntryMode != 81 && posEntryMode != 1 && posEntryMode != 2) {
                            final String ResultOnlineProcess2 = TerminalCommandConstants.Online_completed;
                            if (PEM != null && !PEM.equals("") && !PEM.equals(this.PEM_Stripe) && !PEM.equals(this.PEM_Keyed)) {
                                this.logging.log(this, 0, 1, "Calling EMVCompleteTransaction 9");
                                response = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(ResultOnlineProcess2);
                                this.logging.log(this, 0, 1, "Response of EMV Complete Transaction :::::" + response);
                                this.setTagValuesForChipTrans();
                            }
                        }
                        this.yeseftTransaction.captureTransaction(transactionResult);
                    }
                    break;
                }
                catch (Exception decline2) {
                    break;
                }
            }
        }
        this.logging.log(this, 0, 1, "Exiting IngenicoprocessAuthDecision");
    }
    
    /**
     * Runs one transaction identified by reference on the terminal prepared by open(). It stores
     * the reference in DF08 and rejects a zero amount. Stripe, keyed and card-not-present cards
     * are validated through CardUtils, while chip cards are validated from the tags the device
     * reported. It then asks the card payment system for approval, or for chip follows
     * c32Response. Results go into DF07's first value byte. Failures other than handled declines
     * close the reference before leaving as exceptions.
     */
    public void startIngenicoTransaction(final String reference, final byte[] cardData, final String c32Response) throws STSTransactionException, CardDetailsException {
        this.logging.log(this, 0, 1, " Inside startIngenicoTransaction ");
        boolean onlineOnly = false;
        final boolean usaFlag = false;
        String serv_code = null;
        boolean ONGuard = false;
        if (this.state) {
            this.logging.log(this, 0, 1, "Another Transaction in progress");
            throw new STSTransactionException("Another Transaction in progress");
        }
        this.setTransactionInProgress();
        try {
            boolean isEMVDebit = false;
            if (this.terminal.terminalData.get("isEMVDebit") != null) {
                isEMVDebit = (boolean)this.terminal.terminalData.get("isEMVDebit");
            }
            if (this.terminal.terminalData.get("ONGUARD") != null) {
                ONGuard = (boolean)this.terminal.terminalData.get("ONGUARD");
            }
            // Stored so that the cancel paths in the chip branch can cancel this exact reference.
            this.openTransactionReference = new String(reference);
            this.logging.log(this, 0, 1, "Starting transaction reference: " + reference);
            if (this.terminal.terminalData == null) {
                this.logging.log(this, 0, 1, "Terminal Data not initialised");
                throw new STSTransactionException("TerminalData not initialised.");
            }
            this.logging.log(this, 0, 1, "Transaction Reference check.");
            // Any older DF08 is removed first. The fresh tag holds the reference's bytes in format
            // 2.
            this.terminal.terminalData.remove("DF08");
            (this.tlv = new STSBerTlv("DF08", reference.length(), reference.getBytes())).setFormat(2);
            this.terminal.terminalData.put("DF08", this.tlv);
            this.logging.log(this, 0, 1, "Transaction Result check");
            // DF07 is set read-write with format 6 and left that way, because every branch below
            // writes its result into the first value byte.
            final STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "DF07");
            transactionResult.setReadWrite();
            transactionResult.setFormat(6);
            this.logging.log(this, 0, 1, "Transaction Type check");
            this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9C");
            final byte[] transactionType = this.tlv.getValue();
            this.logging.log(this, 0, 1, "Transaction Amount check");
            this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F02");
            final long amount = this.tlv.getValueAsLong();
            this.logging.log(this, 0, 1, "Transaction Amount Other check.");
            this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F03");
            this.tlv.getValueAsLong();
            // A zero amount records 10 and shows message 08. The return is inside the try, so the
            // finally clears the busy flag, but close() is not called for this reference.
            if (amount == 0L) {
                this.logging.log(this, 0, 1, "Amount not set.");
                transactionResult.getValue()[0] = 10;
                this.yeseftTransaction.displayMessage("08");
                return;
            }
            this.logging.log(this, 0, 1, "POS Entry Mode check");
            this.tlv = STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F39");
            final int posEntryMode = (int)this.tlv.getValueAsLong();
            // Every mode except 1 and 81 runs the floor-limit check. A positive result is stored
            // as FLOOR_LIMIT_SAF, while 0 or an ignored exception stores nothing.
            if (posEntryMode != 1 && posEntryMode != 81) {
                int floorCheckReturnSAF = 0;
                try {
                    floorCheckReturnSAF = this.yeseftTransaction.checkFloorLimit(this.yeseft.getApplPAN());
                }
                catch (Exception ex) {}
                if (floorCheckReturnSAF > 0) {
                    this.terminal.terminalData.put("FLOOR_LIMIT_SAF", new Integer(floorCheckReturnSAF));
                }
            }
            // AVS details are moved from terminalData into iccData and blanked at the source, so
            // the next transaction does not reuse them. Decision case 1 reads AVSDetailsFlag for
            // mode 81.
            if (this.terminal.terminalData.get("AVSDetails") != null && !((String)this.terminal.terminalData.get("AVSDetails")).equals("")) {
                this.terminal.iccData.put("AVSDetailsFlag", new Boolean(true));
                this.terminal.iccData.put("AVSDetails", this.terminal.terminalData.get("AVSDetails"));
                this.terminal.terminalData.put("AVSDetails", "");
            }
            else {
                this.terminal.iccData.put("AVSDetailsFlag", new Boolean(false));
            }
            final boolean swipe = false;
            final boolean chip = false;
            int authDecision = 0;
            // Modes 2, 91, 1 and 81 take the card-details path, and modes 5 and 7 take the chip
            // path. Any other mode does nothing more and returns with DF07 unchanged.
            if (posEntryMode == 2 || posEntryMode == 91 || posEntryMode == 1 || posEntryMode == 81) {
                this.logging.log(this, 0, 1, "Ingenico Transactions for Stripe, Keyed or CNP");
                final int stripe_fall = 0;
                this.logging.log(this, 0, 1, "Transaction Details check");
                final boolean lastReadFail = this.yeseftTransaction.getLastReadFailure();
                this.logging.log(this, 0, 1, "Last Read :::" + lastReadFail);
                this.terminal.iccData.put("LASTREADFAILURE", lastReadFail);
                final Hashtable hashTable = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable();
                // For contactless stripe, the terminal capabilities 9F33 reported by the device
                // are copied into iccData.
                if (hashTable.get("9F39") != null) {
                    final String PEM = (String)hashTable.get("9F39");
                    this.logging.log(this, 0, 1, "POS Entry Mode ::" + PEM);
                    if (PEM.equals(this.PEM_Stripe_CTLS)) {
                        this.logging.log(this, 0, 1, "Setting CTLS terminal capability.");
                        this.terminal.iccData.put("9F33", (String)hashTable.get("9F33"));
                    }
                }
                this.isGivexTxn = this.yeseft.getGivexIndicator();
                int type = 0;
                int requestTxnType = 0;
                final boolean processAsDebit = false;
                CardDetails cardDetails;
                try {
                    // Failures reading either type are ignored. Both then stay 0, and type 0
                    // counts as a sale for the cashback test below.
                    try {
                        type = this.yeseft.getTransactionType();
                        requestTxnType = this.yeseft.getEVTManager().request.getTxnType();
                    }
                    catch (Exception ex2) {}
                    // Types 51 to 55 use the gift-card lookup and skip the cashback prompt, amount
                    // confirmation and service-code handling.
                    if (type == 51 || type == 52 || type == 53 || type == 54 || type == 55) {
                        this.logging.log(this, 0, 1, "Calling getCardDetailsForGiftCard");
                        cardDetails = CardUtils.getCardDetailsForGiftCard(cardData, this.logging, this.issuerDataset, this.acquirerDataset, this.XPIInterfaceCardReader, this.isGivexTxn);
                    }
                    else {
                        cardDetails = CardUtils.getCardDetails(cardData, this.logging, this.issuerDataset, this.acquirerDataset, this.XPIInterfaceCardReader, usaFlag, processAsDebit);
                        // The cashback prompt applies to modes other than 81 and 91, type cashback
                        // or 0, with askCashBack enabled and request type not 1. If the card range
                        // disallows PWCB, a cashback type fails with error 8 and a sale goes on
                        // without prompting. Otherwise the prompt is shown and this thread spins
                        // until cashBackButtonClicked becomes true.
                        if (posEntryMode != 81 && posEntryMode != 91 && (type == YESEFTConst.ISO_CASHBACK[0] || type == 0) && this.yeseft.getEVTManager().askCashBack && requestTxnType != 1) {
                            this.logging.log(this, 0, 1, "test purpsoe pwcb :" + cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB());
                            this.logging.log(this, 0, 1, "test purpsoe trans type :" + transactionType[0]);
                            if (!cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB()) {
                                if (type == YESEFTConst.ISO_CASHBACK[0]) {
                                    this.logging.log(this, 0, 1, "PWCB transaction not allowed on the card.");
                                    throw CardDetailsExceptionFactory.getCardDetailsException(8);
                                }
                            }
                            else {
                                this.yeseft.getEVTManager().askCashBack();
                                while (!this.yeseft.getEVTManager().cashBackButtonClicked) {}
                            }
                        }
                        // The amount confirmation screen and message 0E are shown only when a card
                        // reader is present and amtConfirmFlag is true.
                        if (!this.xpiNoCardReader) {
                            boolean amtConfirmFlag = false;
                            if (this.terminal.terminalData.get("amtConfirmFlag") != null) {
                                amtConfirmFlag = (boolean)this.terminal.terminalData.get("amtConfirmFlag");
                            }
                            if (amtConfirmFlag) {
                                this.yeseft.showConfirmationScreen();
                                this.yeseft.displayMessage("0E");
                            }
                        }
                        this.logging.log(this, 0, 1, "Card details validity check");
                        if (cardDetails.getServiceCode() != null && cardDetails.getServiceCode().length > 0) {
                            serv_code = new String(cardDetails.getServiceCode());
                        }
                        this.yeseft.setServiceCodeForCompletion(serv_code);
                        // A service code starting with "1" sets the result byte to 0 and
                        // LASTREADFAILURE to false.
                        if (serv_code != null && serv_code.length() > 0 && serv_code.startsWith("1")) {
                            transactionResult.getValue()[0] = (byte)stripe_fall;
                            final Boolean lastRead = false;
                            this.terminal.iccData.put("LASTREADFAILURE", lastRead);
                        }
                    }
                    this.yeseft.setPinFlag(0);
                    // Validation result 1 fails with error 21, 2 sets onlineOnly, and any other
                    // value passes. The PIN flag is reset to 0 first.
                    final int response = this.yeseftTransaction.validateCardDetails(cardDetails, transactionType[0], posEntryMode);
                    switch (response) {
                        case 1: {
                            this.logging.log(this, 0, 1, "Validity check failure.");
                            throw CardDetailsExceptionFactory.getCardDetailsException(21);
                        }
                        case 2: {
                            onlineOnly = true;
                            break;
                        }
                        default: {
                            this.logging.log(this, 0, 1, "Validity check successful2");
                            break;
                        }
                    }
                    this.yeseft.setPNSMerchantID(cardDetails.getAcquirerDetails().getMerchantId());
                    // In a pre-auth, the card range must allow pre-auth, or the call fails with
                    // error 25. LastCallPreAuth must be present here, because a missing entry
                    // throws NullPointerException to the outer handler.
                    if ((boolean)this.terminal.terminalData.get("LastCallPreAuth") && !cardDetails.getRangeDetails().getEFTCommonDataSet().getPreAuth()) {
                        throw CardDetailsExceptionFactory.getCardDetailsException(25);
                    }
                    // Cash-only is allowed only when DF07 already holds 13, the same value that
                    // made open() keep the sequence number. A service code starting with "1" has
                    // just set the byte to 0, so such a card always fails here with error 20.
                    if (transactionType[0] == YESEFTConst.ISO_CASHONLY[0] && transactionResult.getValue()[0] != 13) {
                        this.logging.log(this, 0, 1, "Mag Stripe Cash Advance transaction not allowed on APACS 30.");
                        throw CardDetailsExceptionFactory.getCardDetailsException(20);
                    }
                    if ((boolean)this.terminal.terminalData.get("LastCallPreAuth") && !cardDetails.getRangeDetails().getEFTCommonDataSet().getPreAuth()) {
                        throw CardDetailsExceptionFactory.getCardDetailsException(25);
                    }
                    // The amount must not exceed the acquirer ceiling. Example: with a ceiling of
                    // 4999, an amount of 5000 shows "Txn Not Allowed", waits one second and fails
                    // with error 24, while 4999 passes.
                    if (amount > cardDetails.getAcquirerDetails().getCeilingLimit()) {
                        this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("", MessageResource.getMessage("transactionNotAllowed_T", "Txn Not Allowed"), "", "");
                        Thread.sleep(1000L);
                        this.logging.log(this, 0, 1, "Amount exceeds the maximum amount limit. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
                        throw CardDetailsExceptionFactory.getCardDetailsException(24);
                    }
                    this.logging.log(this, 0, 1, "Expiry Date check for expirydate:");
                    final byte[] expiryDate = CardUtils.getExpiryDate(cardDetails.getExpiryDate());
                    // When the range requires an expiry check and ONGUARD is off,
                    // chkFutureExpiryDate() gets a second chance after checkExpirationDate()
                    // fails. If both fail, the card is expired. For keyed entry under yeseft's
                    // getMoneris() flag, the PAN is first stored as tag 5A via Hex.fromString so
                    // that the decline carries it.
                    if (cardDetails.getRangeDetails().getChkExpDate() && !ONGuard) {
                        this.logging.log(this, 0, 1, "Checking expirydate");
                        boolean checkExp = CardUtils.checkExpirationDate(expiryDate);
                        if (!checkExp) {
                            checkExp = CardUtils.chkFutureExpiryDate(expiryDate);
                        }
                        if (!checkExp) {
                            this.logging.log(this, 0, 1, "Expired Card.");
                            if (this.yeseft.getMoneris() && posEntryMode == 1) {
                                final byte[] pan = cardDetails.getPan();
                                final byte[] packedPan = Hex.fromString(new String(pan));
                                this.tlv = new STSBerTlv("5A", packedPan.length, packedPan);
                                this.tlv.setFormat(6);
                                this.terminal.iccData.put("5A", this.tlv);
                            }
                            throw CardDetailsExceptionFactory.getCardDetailsException(14);
                        }
                    }
                    else if (cardDetails.getRangeDetails().getChkExpDate() && ONGuard) {
                        // With ONGUARD on, expiry relies only on the cardExpired flag that the
                        // device command layer holds.
                        if (TerminalTxnProcessingCommands.cardExpired) {
                            this.logging.log(this, 0, 1, "Expired Card.");
                            throw CardDetailsExceptionFactory.getCardDetailsException(14);
                        }
                    }
                    else {
                        this.logging.log(this, 0, 1, "Expiration date check disabled.");
                    }
                    this.logging.log(this, 0, 1, "Loading transaction details :");
                    this.yeseftTransaction.loadTransactionDetails(cardDetails);
                    // For swiped cards, a copy of the whole cardData array is stored as tag 57 in
                    // format 4. Keyed cards get no 57.
                    if (!cardDetails.isKeyedCardDetails()) {
                        final byte[] track2Data = new byte[cardData.length];
                        System.arraycopy(cardData, 0, track2Data, 0, track2Data.length);
                        (this.tlv = new STSBerTlv("57", track2Data.length, track2Data)).setFormat(4);
                        this.terminal.iccData.put("57", this.tlv);
                    }
                    final Boolean gratuityAmountFlagnw = (Boolean)this.terminal.terminalData.get("gratuityAmountFlag");
                    // Gratuity is requested only for modes other than 2, 81 and 1, which in this
                    // branch leaves only 91.
                    if (gratuityAmountFlagnw != null && gratuityAmountFlagnw && posEntryMode != 2 && posEntryMode != 81 && posEntryMode != 1) {
                        this.yeseft.doGratuity(1);
                    }
                }
                catch (CardDetailsException cde) {
                    this.logging.log(this, 0, 1, "Error : " + cde.getErrorMsg() + " Reason : " + cde.getErrorReason());
                    this.terminal.iccData.put("FactoryErrorCode", new Integer(cde.getFactoryErrorCode()));
                    if (cde.getErrorCode() == 34019) {
                        this.logging.log(this, 0, 1, "Mag Stripe used without an ICC read failure.");
                        transactionResult.getValue()[0] = 15;
                        this.yeseftTransaction.displayMessage("11");
                        return;
                    }
                    throw cde;
                }
                // A refund (type 20) whose PAN maps to any issuer code other than "006" is
                // approved offline with result 2. The byte is then set to 8 and the method returns
                // without asking for approval.
                final String issuercode = this.yeseft.getIssuerCode(new String(cardDetails.getPan()));
                if (this.yeseft.getTransactionType() == 20 && !issuercode.trim().equals("006")) {
                    transactionResult.getValue()[0] = 2;
                    this.yeseftTransaction.XpiApproveOffline(transactionResult);
                    transactionResult.getValue()[0] = 8;
                    return;
                }
                // Any failure of getApproval() becomes decision 9, so the decision handler's case
                // 9 decides between offline approval and decline.
                try {
                    this.yeseftTransaction.displayMessage("0E");
                    this.logging.log(this, 0, 1, "Getting Acquirer authorisation.");
                    authDecision = this.terminal.cardPaymentSystem.getApproval(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
                }
                catch (STSBusinessLogicException sble) {
                    this.logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
                    authDecision = 9;
                }
                catch (Exception ex3) {
                    this.logging.log(ex3, 0, 1, "Exception : " + ex3);
                    authDecision = 9;
                }
                this.yeseftTransaction.setAuthDecition(authDecision);
                this.IngenicoprocessAuthDecision(authDecision, transactionResult);
            }
            else if (posEntryMode == 5 || posEntryMode == 7) {
                this.logging.log(this, 0, 1, "Ingenico Transactions for Chip");
                this.setTagValuesForChipTrans();
                String panStr = null;
                // Tag 5A must be a String here, as setTagValuesForChipTrans() stores it. When it
                // is absent, a null PAN is passed to the lookup.
                if (this.terminal.iccData.get("5A") != null) {
                    panStr = (String)this.terminal.iccData.get("5A");
                }
                final CardDetails cardDetails = CardUtils.getCardDetails1(panStr, this.logging, this.issuerDataset, this.acquirerDataset);
                if (amount > cardDetails.getAcquirerDetails().getCeilingLimit()) {
                    this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("", MessageResource.getMessage("transactionNotAllowed_T", "Txn Not Allowed"), "", "");
                    Thread.sleep(1000L);
                    this.logging.log(this, 0, 1, "Amount exceeds the maximum amount limit for chip transaction. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
                    throw CardDetailsExceptionFactory.getCardDetailsException(24);
                }
                // The PNS terminal ID is taken from the acquirer only when yeseft's
                // getElavonTerm() is false. The merchant ID is set in both cases.
                if (!this.yeseft.getElavonTerm()) {
                    this.yeseft.setPNSTerminalID(cardDetails.getAcquirerDetails().getTermSeqNo());
                }
                this.yeseft.setPNSMerchantID(cardDetails.getAcquirerDetails().getMerchantId());
                String label = null;
                if (this.terminal.iccData.get("50") != null) {
                    label = new String(Hex.fromString((String)this.terminal.iccData.get("50")));
                }
                this.logging.log(this, 0, 1, "Mastercard Flag value : " + this.yeseft.getIsMasterCard());
                // For non-refunds, a 9F27 whose first digit is 0 after the device's first step
                // records 5, captures unless it is a pre-auth, and returns. If capture or the
                // LastCallPreAuth unboxing throws, the error is only logged and the response-code
                // routing below still runs.
                if (this.yeseft.getTransactionType() != 20 && this.terminal.iccData.get("9F27") != null) {
                    final String crptoInfoData = (String)this.terminal.iccData.get("9F27");
                    this.logging.log(this, 0, 1, "CryptoInfoData After EMV Start Transaction : " + crptoInfoData);
                    final String firstDigit2 = crptoInfoData.substring(0, 1);
                    if (firstDigit2.equals("0")) {
                        try {
                            this.logging.log(this, 0, 1, "Go to DECLINED_OFFLINE (AAC) ");
                            this.yeseftTransaction.getXpiExtendedDebugTagfor();
                            transactionResult.getValue()[0] = 5;
                            if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                                this.yeseftTransaction.captureTransaction(transactionResult);
                            }
                            return;
                        }
                        catch (Exception ex4) {
                            this.terminal.logging.log(this, 0, 1, "Unable to Decline Transaction");
                        }
                    }
                }
                try {
                    this.logging.log(this, 0, 1, "Getting Acquirer authorisation.");
                    this.logging.log(this, 0, 1, "Response code received : " + c32Response);
                    // Response "01" goes online. "Y1" goes online when the type is 10. Other
                    // values drop to the offline and cancel routing. The decision is then handled
                    // by IngenicoprocessAuthDecision() and the method returns.
                    if ((c32Response != null && c32Response.trim().equals("01")) || (c32Response != null && c32Response.trim().equals("Y1") && this.yeseft.getTransactionType() == 10) || ((this.yeseft.getEVTManager().iPP350 || this.yeseft.getEVTManager().iPP350_CTLS || this.yeseft.getEVTManager().iWL250IP_Hosp) && c32Response != null && c32Response.trim().equals("01"))) {
                        this.logging.log(this, 0, 1, "Go to Online");
                        authDecision = this.terminal.cardPaymentSystem.getApproval(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
                        this.yeseftTransaction.setAuthDecition(authDecision);
                        this.IngenicoprocessAuthDecision(authDecision, transactionResult);
                        return;
                    }
                    else if ((boolean)this.terminal.terminalData.get("LastCallPreAuth") && c32Response != null && c32Response.trim().equals("Y1")) {
                        this.logging.log(this, 0, 1, "Preauth Transcion:Offline Result :Y1");
                        this.yeseftTransaction.displayMessage("15");
                        this.yeseftTransaction.cancelTransaction(this.openTransactionReference);
                        // The STSTransactionException thrown here is passed on by the catch
                        // below to the outer handler, which closes the reference and rethrows it.
                        // The same holds for the throw in the cancel branch further down.
                        throw new STSTransactionException("Cancel Transaction");
                    }
                    // Examples: a null c32Response reaches the cancel branch and throws. "Z1"
                    // records 5 and captures unless it is a pre-auth. "Y1" for type 0 outside a
                    // pre-auth goes to the offline approval below.
                    if (c32Response == null || !c32Response.trim().equals("Y1") || this.yeseft.getTransactionType() == 10) {
                        if (c32Response != null && c32Response.trim().equals("Z1")) {
                            this.logging.log(this, 0, 1, "Go to DECLINED_OFFLINE ");
                            this.yeseftTransaction.getXpiExtendedDebugTagfor();
                            transactionResult.getValue()[0] = 5;
                            if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                                this.yeseftTransaction.captureTransaction(transactionResult);
                            }
                        }
                        else {
                            this.logging.log(this, 0, 1, "Cancel transaction based on EMV-Online");
                            this.yeseftTransaction.cancelTransaction(this.openTransactionReference);
                            throw new STSTransactionException("Cancel Transaction");
                        }
                    }
                    else {
                        // Offline approval runs the signature step first. If a device-model flag
                        // is set, the CVM result is 31 and the mode is 5, it approves offline and
                        // then records 8 without capture. Otherwise it records 2, approves and
                        // captures unless it is a pre-auth. A null CVM result makes trim() throw,
                        // and that exception is handled as decision 9.
                        this.logging.log(this, 0, 1, "Go to Offline");
                        this.yeseft.signatureVerifiedOnNoCVMForUK();
                        final String cvmr = this.yeseftTransaction.CVRRchecking();
                        if ((this.yeseft.getEVTManager().iPP350 || this.yeseft.getEVTManager().iPP350_CTLS) && cvmr.trim().equals("31") && posEntryMode == 5) {
                            this.yeseftTransaction.setAuthDecition(2);
                            this.yeseftTransaction.XpiApproveOffline(transactionResult);
                            this.yeseftTransaction.getXpiExtendedDebugTagfor();
                            transactionResult.getValue()[0] = 8;
                        }
                        else {
                            transactionResult.getValue()[0] = 2;
                            this.yeseftTransaction.CVRRchecking();
                            this.yeseftTransaction.XpiApproveOffline(transactionResult);
                            this.yeseftTransaction.getXpiExtendedDebugTagfor();
                            if (!(boolean)this.terminal.terminalData.get("LastCallPreAuth")) {
                                this.yeseftTransaction.captureTransaction(transactionResult);
                            }
                        }
                    }
                }
                catch (STSTransactionException cancel) {
                    throw cancel;
                }
                catch (STSBusinessLogicException sble) {
                    this.logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
                    authDecision = 9;
                    this.yeseftTransaction.setAuthDecition(authDecision);
                    this.IngenicoprocessAuthDecision(authDecision, transactionResult);
                }
                catch (Exception ex5) {
                    this.logging.log(ex5, 0, 1, "Exception : " + ex5);
                    authDecision = 9;
                    this.yeseftTransaction.setAuthDecition(authDecision);
                    this.IngenicoprocessAuthDecision(authDecision, transactionResult);
                }
            }
        }
        catch (STSTransactionException ste) {
            this.logging.log(this, 0, 1, "TransactionException : (" + ste.getClass().getName() + ")" + ste.getMessage());
            this.yeseftTransaction.close(reference);
            throw ste;
        }
        catch (Exception e) {
            this.logging.log(e, 0, 1, "Transaction EXception : (" + e.getClass().getName() + ")" + e.getMessage());
            this.yeseftTransaction.close(reference);
            throw new STSTransactionException(e.getMessage());
        }
        finally {
            // Runs on every exit, including the early returns and handled declines, so the
            // instance is free for the next transaction.
            this.setTransactionNotInProgress();
        }
    }
    
    /**
     * Copies the tags the device reported into the terminal tables and makes the device table the
     * new populateDataTable. Card tags go to iccData, and terminal tags such as 9F07, 9F1A, 9F37
     * and DF0D to DF0F go to terminalData. A key missing from the device table leaves any earlier
     * entry in place, so values from an earlier copy in the same transaction persist.
     */
    public void setTagValuesForChipTrans() {
        this.logging.log(this, 0, 1, ":: Inside setTagValuesForChipTrans :: ");
        this.populateDataTable = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable();
        if (this.populateDataTable.get("5A") != null) {
            this.terminal.iccData.put("5A", this.populateDataTable.get("5A"));
        }
        if (this.populateDataTable.get("5F24") != null) {
            this.terminal.iccData.put("5F24", this.populateDataTable.get("5F24"));
        }
        if (this.populateDataTable.get("50") != null) {
            // The label is turned into text only for the log. iccData keeps the original string.
            final String label = new String(Hex.fromString((String)this.populateDataTable.get("50")));
            this.logging.log(this, 0, 1, "ApplLabel :: " + label);
            this.terminal.iccData.put("50", this.populateDataTable.get("50"));
        }
        if (this.populateDataTable.get("5F34") != null) {
            this.terminal.iccData.put("5F34", this.populateDataTable.get("5F34"));
        }
        // 5F34 is stored under its own tag and again under ISSUERNO.
        if (this.populateDataTable.get("5F34") != null) {
            this.terminal.iccData.put("ISSUERNO", this.populateDataTable.get("5F34"));
        }
        if (this.populateDataTable.get("9F33") != null) {
            this.terminal.iccData.put("9F33", this.populateDataTable.get("9F33"));
        }
        if (this.populateDataTable.get("9F26") != null) {
            this.terminal.iccData.put("9F26", this.populateDataTable.get("9F26"));
        }
        if (this.populateDataTable.get("82") != null) {
            this.terminal.iccData.put("82", this.populateDataTable.get("82"));
        }
        if (this.populateDataTable.get("9F27") != null) {
            this.terminal.iccData.put("9F27", this.populateDataTable.get("9F27"));
        }
        // Date and time go under 9ATDATE and 9F21TTIME, so whatever terminalData holds under 9A
        // and 9F21 from open() is left untouched.
        if (this.populateDataTable.get("9A") != null) {
            this.terminal.terminalData.put("9ATDATE", this.populateDataTable.get("9A"));
        }
        if (this.populateDataTable.get("9F21") != null) {
            this.terminal.terminalData.put("9F21TTIME", this.populateDataTable.get("9F21"));
        }
        if (this.populateDataTable.get("9F1A") != null) {
            this.terminal.terminalData.put("9F1A", this.populateDataTable.get("9F1A"));
        }
        if (this.populateDataTable.get("9F10") != null) {
            this.terminal.iccData.put("9F10", this.populateDataTable.get("9F10"));
            this.logging.log(this, 0, 1, "IAD: " + this.populateDataTable.get("9F10"));
        }
        if (this.populateDataTable.get("4F") != null) {
            this.terminal.iccData.put("4F", this.populateDataTable.get("4F"));
        }
        if (this.populateDataTable.get("9F12") != null) {
            final String label2 = new String(Hex.fromString((String)this.populateDataTable.get("9F12")));
            this.logging.log(this, 0, 1, "ApplPreferredName: " + label2);
            this.terminal.iccData.put("9F12", this.populateDataTable.get("9F12"));
        }
        if (this.populateDataTable.get("9F09") != null) {
            this.terminal.iccData.put("9F09", this.populateDataTable.get("9F09"));
        }
        // Track 2 equivalent data is also handed to yeseft as the XPI track 2 string.
        if (this.populateDataTable.get("57") != null) {
            this.terminal.iccData.put("57", this.populateDataTable.get("57"));
            this.yeseft.setTrack2DataXPI((String)this.populateDataTable.get("57"));
        }
        if (this.populateDataTable.get("9F34") != null) {
            this.terminal.iccData.put("9F34", this.populateDataTable.get("9F34"));
            this.logging.log(this, 0, 1, "CVMR: " + (String)this.populateDataTable.get("9F34"));
        }
        if (this.populateDataTable.get("9F07") != null) {
            this.terminal.terminalData.put("9F07", this.populateDataTable.get("9F07"));
        }
        if (this.populateDataTable.get("9F35") != null) {
            this.terminal.iccData.put("9F35", this.populateDataTable.get("9F35"));
            this.logging.log(this, 0, 1, "Terminal Type: " + this.populateDataTable.get("9F35"));
        }
        if (this.populateDataTable.get("9F37") != null) {
            this.terminal.terminalData.put("9F37", this.populateDataTable.get("9F37"));
        }
        if (this.populateDataTable.get("9F36") != null) {
            this.terminal.iccData.put("9F36", this.populateDataTable.get("9F36"));
        }
        if (this.populateDataTable.get("9F0F") != null) {
            this.terminal.iccData.put("9F0F", this.populateDataTable.get("9F0F"));
        }
        if (this.populateDataTable.get("9F0E") != null) {
            this.terminal.iccData.put("9F0E", this.populateDataTable.get("9F0E"));
        }
        if (this.populateDataTable.get("9F0D") != null) {
            this.terminal.iccData.put("9F0D", this.populateDataTable.get("9F0D"));
        }
        if (this.populateDataTable.get("95") != null) {
            this.terminal.iccData.put("95", this.populateDataTable.get("95"));
            this.logging.log(this, 0, 1, "TVR: " + (String)this.populateDataTable.get("95"));
        }
        if (this.populateDataTable.get("9B") != null) {
            this.terminal.iccData.put("9B", this.populateDataTable.get("9B"));
            this.logging.log(this, 0, 1, "TSI: " + (String)this.populateDataTable.get("9B"));
        }
        if (this.populateDataTable.get("5F25") != null) {
            this.terminal.iccData.put("5F25", this.populateDataTable.get("5F25"));
        }
        if (this.populateDataTable.get("DF0F") != null) {
            this.terminal.terminalData.put("DF0F", (String)this.populateDataTable.get("DF0F"));
        }
        if (this.populateDataTable.get("DF0E") != null) {
            this.terminal.terminalData.put("DF0E", (String)this.populateDataTable.get("DF0E"));
        }
        if (this.populateDataTable.get("DF0D") != null) {
            this.terminal.terminalData.put("DF0D", (String)this.populateDataTable.get("DF0D"));
        }
        if (this.populateDataTable.get("9F11") != null) {
            this.terminal.iccData.put("9F11", (String)this.populateDataTable.get("9F11"));
        }
        if (this.populateDataTable.get("8A") != null) {
            this.terminal.iccData.put("8A", (String)this.populateDataTable.get("8A"));
        }
        if (this.populateDataTable.get("9F26") != null) {
            this.terminal.iccData.put("9F26", (String)this.populateDataTable.get("9F26"));
        }
        if (this.populateDataTable.get("9F39") != null) {
            this.terminal.iccData.put("9F39", (String)this.populateDataTable.get("9F39"));
        }
        this.logging.log(this, 0, 1, "Exiting setTagValuesForChipTrans");
    }
    
    /**
     * Returns true when either of two TVR bits in the binary string from HexToBin is 1. A null or
     * empty TVR returns false. With four bits per digit, a 10-digit TVR gives 40 characters, and
     * indices 34 and 33 are the third and second bits of the fifth byte. Example: TVR 0000000040
     * ends in 01000000, so index 33 is 1 and the result is true. Fewer than seven characters make
     * charAt throw.
     */
    public boolean checkIssuerAuthentication(final Hashtable populateDataTable) {
        if (populateDataTable.get("95") != null) {
            String tvr = (String)populateDataTable.get("95");
            if (tvr != null && !tvr.equals("")) {
                tvr = this.yeseft.getEVTManager().HexToBin(tvr);
                final int length = tvr.length() - 6;
                // TVR bits flagging issuer authentication or script processing failure
                final char c1 = tvr.charAt(tvr.length() - 6);
                final char c2 = tvr.charAt(tvr.length() - 7);
                if (c1 == '1' || c2 == '1') {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Sets DECLINED_BYCARD and then asks the card payment system to reverse. A failure is only
     * logged, so callers go on to capture with the result they set.
     */
    public void callDoReversal() {
        try {
            this.yeseftTransaction.getXpiExtendedDebugTagfor();
            this.terminal.terminalData.put("DECLINED_BYCARD", new Boolean(true));
            this.terminal.cardPaymentSystem.doReversal(this.terminal.iccData, this.terminal.issuerData, this.terminal.terminalData, this.terminal.cardPaymentSystem.getApplTimeout());
        }
        catch (Exception ex) {
            this.terminal.logging.log(this, 0, 1, "Unable to reverse the transaction. Error : " + ex.getMessage());
        }
    }
}
