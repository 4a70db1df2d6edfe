package yes.yeseft.services;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSConstants;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.common.STSEvent;
import sts.common.STSEventListener;
import sts.drivers.cardholder.STSMagStripeReader;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.yeseft.services.objects.CardDetails;

/**
 * Drives the continuation, cancellation and closing of a card transaction held in the terminal's
 * EMV data maps. The code in DF07 of terminalData decides each step, and every branch writes the
 * next code back into that same tag.
 */
public class YESEFTTransaction implements YESEFTConst, STSEMVConstants
{
    private STSBerTlv tlv;
    private STSEMVTerminal terminal;
    private boolean state = false;
    private boolean lastReadFailure = false;
    private STSLogging logging;
    private EFTIssuerDataSet[] issuerDataset;
    private EFTAcquirerDataSet[] acquirerDataset;
    private YESEFT yeseft;
    public String openTransactionReference = "";
    private boolean XPIInterfaceCardReader = false;
    private int authDecision;

    /**
     * Continues the transaction whose reference matches DF08, branching on the current DF07 result
     * code. Any failure closes the transaction before it propagates, and non-transaction
     * exceptions are rethrown as STSTransactionException with the same message. The in-progress
     * flag is always cleared on exit.
     */
    public void continueTransaction(String transactionReference, byte cardData[])
        throws STSTransactionException, CardDetailsException
    {
        long transAmount = 0L;
        long transAmountOther = 0L;
        boolean onlineOnly = false;
        String serviceCode = "";

        // A second call while the flag is set is rejected before any terminal data is touched.
        if(state)
            throw new STSTransactionException("No transaction in progress");
        setTransactionInProgress();
	
        displayMessage("0E");
	
        try
        {
            String authResponseCode = "";
            byte authRespCodeBytes[] = null;
            // When issuer tag 8A is absent or empty, the response code stays "", so the "2" checks
            // below fail.
            if(STSEMVRegistry.getBerTlv(terminal.issuerData, "8A") != null)
                authRespCodeBytes = STSEMVRegistry.getBerTlv(terminal.issuerData, "8A").getValue();
            if(authRespCodeBytes != null && authRespCodeBytes.length != 0)
                authResponseCode = new String(authRespCodeBytes);

            // The caller's reference must equal DF08 exactly, with no trimming, unlike close().
            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF08");
            if(tlv == null)
                throw new STSTransactionException("Transaction not in progress, no transaction reference set.");
            String transRef = new String(tlv.getValue());
            if(!transactionReference.equals(transRef))
                throw new STSTransactionException("Another transaction in progress. Transaction references do not match.");

            // Tags 9C, DF07, 9F02, 9F03 and 9F39 are assumed present. A missing one raises a
            // NullPointerException, which the generic catch turns into STSTransactionException
            // after close().
            tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "9C");
            byte transactionType[] = tlv.getValue();

            STSBerTlv transactionResult = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
            // DF07 is made writable because the branches below overwrite its first byte in place.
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

            // 9F03 must be non-zero exactly when 9C is cashback. For example, a purchase with an
            // "other" amount of 500 is rejected.
            if(transAmountOther == 0L && transactionType[0] == STSConstants.ISO_CASHBACK[0])
                throw new STSTransactionException("Amount other not set for CashBack transaction.");
            if(transAmountOther != 0L && transactionType[0] != STSConstants.ISO_CASHBACK[0])
                throw new STSTransactionException("Amount other set for non CashBack transaction.");
            
            String acqCodeWP = "";
            if (terminal.terminalData.get("Worldpay_ACQ_CODE") != null)
                acqCodeWP = (String)terminal.terminalData.get("Worldpay_ACQ_CODE");
            // A zero amount is accepted only when the Worldpay acquirer code is "30" or "53", the
            // entry mode is 81 and the yeseft transaction type is 0. Any non-zero amount always
            // passes this check.
            if(( transAmount != 0L || acqCodeWP ==null || acqCodeWP.equals("") || !(acqCodeWP.equals("30") || acqCodeWP.equals("53")) 
                    || (posEntryMode != 81) || (yeseft.getTransactionType() != 0)) && transAmount == 0L )
                throw new STSTransactionException("Amount not set for the transaction.");
            // For result 6, attendant action 2 starts a referral and action 0 sets result 9. Any
            // other action leaves the result unchanged.
            if(transactionResult.getValue()[0] == 6)
            {
                tlv = STSEMVRegistry.getBerTlv(terminal.terminalData, "DF0B");
                if(tlv == null)
                    throw new STSTransactionException("No attendent action code set.");
                byte attendentAction = tlv.getValue()[0];
                if(attendentAction == 2)
                {
                    try
                    {
                        // The result is set to 3 before doReferral receives terminalData. If the
                        // referral fails, the result becomes 5 and the exception is rethrown.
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
                        // An offline-approved response ("2") is posted as result 2, and anything
                        // else as result 1.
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
                    transactionResult.getValue()[0] = 9;
                    // A decline of an offline approval sends no reversal. Otherwise the sequence
                    // number is updated before the reversal is sent.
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
                    // Only entry modes 81, 2 and 1 are posted. Other modes set the result back to
                    // 6 and post nothing.
                    if ((posEntryMode == 81) || (posEntryMode == 2) || (posEntryMode == 1))
                    {
                        transactionResult.getValue()[0] = 3;
                        // For Moneris with a true SAF_Indicator, a message is held for one second
                        // before posting.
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
                // Results 5 and 4 are posted without any attendant action check.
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
                    cardDetails = CardUtils.getCardDetails(cardData, logging, issuerDataset, acquirerDataset, XPIInterfaceCardReader, usaFlag, true);
                    // A response of 1 rejects the card and 2 forces online-only processing. Any
                    // other value continues normally.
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
                    // The comparison is strict, so an amount equal to the ceiling limit is
                    // allowed.
                    if(transAmount > cardDetails.getAcquirerDetails().getCeilingLimit())
                    {
                        logging.log(this, 0, 1, "Amount exceeds the maximum amount limit. Max amount limit is " + String.valueOf(cardDetails.getAcquirerDetails().getCeilingLimit()));
                        throw CardDetailsExceptionFactory.getCardDetailsException(24);
                    }
                    if(transactionType[0] == ISO_CASHBACK[0])
                    {
                        if(!cardDetails.getRangeDetails().getEFTCommonDataSet().getPWCB())
                            throw CardDetailsExceptionFactory.getCardDetailsException(8);
                        // The cashback part (9F03) is checked against the cash ceiling, not the
                        // main ceiling limit.
                        if(transAmountOther > cardDetails.getAcquirerDetails().getCashCL())
                            throw CardDetailsExceptionFactory.getCardDetailsException(13);
                    }
                    // The expiry date is converted even when the range disables the expiry check.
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
                    // Keyed details get no tag 57. For swiped data of 40 bytes, tag 57 holds the
                    // first 38. Input shorter than two bytes fails in the array allocation.
                    if(!cardDetails.isKeyedCardDetails())
                    {
                        // Track 2 data without the last two bytes
                        byte track2Data[] = new byte[cardData.length - 2];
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
                    // Error code 34019 also sets result 15 before rethrowing. Every card error
                    // stores its factory code in iccData.
                    if(cde.getErrorCode() == 34019)
                        transactionResult.getValue()[0] = 15;
                    throw cde;
                }
                int authDecision;
                try
                {
                    // A business-logic failure here does not abort the transaction. It becomes
                    // decision 9 and still goes through processAuthDecision.
                    authDecision = terminal.cardPaymentSystem.getApproval(
                        terminal.iccData, 
                        terminal.issuerData, 
                        terminal.terminalData, 
                        terminal.cardPaymentSystem.getApplTimeout());
                }
                catch(STSBusinessLogicException sble)
                {
                    logging.log(this, 0, 1, "STSBusinessLogicException : " + sble.getMessage());
                    authDecision = 9;
                }
                // The Moneris shift site ID is set after the approval call and before its outcome
                // is processed.
                if(yeseft.getMoneris())
                    yeseft.setShiftSiteID();
                // serviceCode is always "" at this point.
                processAuthDecision(authDecision, transactionResult, posEntryMode, onlineOnly, transAmount, cardDetails.getAcquirerDetails().getFloorLimit(), serviceCode);
            }
        }
        catch(STSTransactionException ste)
        {
            logging.log(this, 0, 1, "STSTransactionException : " + ste.getMessage());
            // close() runs before the rethrow, so the flags are reset on every failure path.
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
            // This runs on success too. close() is called only on failure.
            setTransactionNotInProgress();
        }
    }

    /**
     * Marks a matching transaction with result 9. Any failure, including a reference mismatch, is
     * swallowed without being reported. The finally block still closes the transaction under the
     * given reference.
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
     * Always clears both flags. The completion message is shown only when the references match
     * after trimming. transRef must not be null.
     */
    public void close(String transRef)
    {
        state = false;
        lastReadFailure = false;
        // Trimming lets references padded with spaces still match.
        if(openTransactionReference.trim().equals(transRef.trim()))
        {
            displayMessage("0B");
            logging.log(this, 0, 1, "Completed Transaction : " + transRef);
        }
    }

    private synchronized void setTransactionInProgress()
    {
        state = true;
    }

    private synchronized void setTransactionNotInProgress()
    {
        state = false;
    }

    protected class MagCardEventListener implements STSEventListener
    {

        public void eventOccurred(STSEvent event)
        {
            Object eventSource = event.getSource();
            if(eventSource == null || !(eventSource instanceof STSMagStripeReader))
                return;
            STSMagStripeReader source = (STSMagStripeReader)eventSource;
            // Events from any reader other than the terminal's own mag-stripe reader are ignored.
            if(source == null || source != terminal.magStripeReader)
            {
                return;
            } else
            {
                int eventNo = event.getStatus();
                terminal.logging.log(this, 0, 1, "event received on MagCardEventListener " + eventNo);
                // Any status from that reader redisplays message "0E" and changes no transaction
                // state.
                displayMessage("0E");
                return;
            }
        }

        public MagCardEventListener()
        {
        }
    }
}
