package yes.yeseft.cps;
import java.io.StringReader;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.epostransaction.objects.EMVAuthorisationGiftCardResponse;
import yes.api.epostransaction.objects.EMVAuthorisationResponse;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.request.CardLoadRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthoriseCanadaEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.LoadResponse;

/**
 * Business logic connector that sends authorisation and reversal requests to the EPOS authorisation server.
 */
public class YESEPOSServerConnector implements STSBusinessLogic
{
    private boolean active;
    /**
     * The terminal.
     */
    private STSTerminal terminal;

    private static int retryDelay;

    /**
     * Application timeout returned by {@link #getApplTimeout()}.
     */
    private static int applTimeout;


    /**
     * String key value for a reference number given to the Auth'd transaction
     *
     * java.lang.Long
     */
    public static final String AUTH_ID;


    /**
     * Key under which the PGTR from a response is stored in originalData. Its text also prefixes
     * the Canadian value.
     */
    public static final String PGTR;
    /**
     * java.lang.String
     */
    public static final String BALANCE;

    /**
     * Entries serve both as log text and as hashtable keys, so each index must keep its meaning.
     */
    private static final String[] stringTable;



    /**
     * Sends a reversal of the original transaction to the authorisation server.
     *
     * @param originalData originalData Hashtable - containing the original authorisation request data.
     * @param responseData responseData Hashtable - containing the authorisation response data.
     * @param terminalData terminalData Hashtable - containing terminal data.
     * @param reversalReason The reason for the reversal.
     * @throws STSBusinessLogicException if the ICC response data cannot be set.
     * @return int result - the result of the authorisation. 9 = Referral.
     */
    @Override
    public int doReversal(Hashtable originalData, Hashtable responseData, Hashtable terminalData,
            int reversalReason) throws STSBusinessLogicException {
        // In simulation mode the branches do not return early and the auth code is replaced by
        // stringTable[246]. Except on the EPOS path, the result also becomes 5.
        boolean si = ConnectorUtils.simulationMode;
        // Returned unchanged when no response arrives on the activation, Canadian or standard
        // paths.
        int result = 9;// 9 = Referral
        int ctr = 0;
        
        
        terminal.logging.log(this, 0, 1, stringTable[251]);
        EPOSTransactionAxisClient axisClient = new EPOSTransactionAxisClient();
        // Parse the original data hashtables into a data access object to make it easier to access fields
        STSEMVAPACSDataAccess1 stsAPACSTerminalObj = new STSEMVAPACSDataAccess1(originalData, responseData, terminalData);
        
        // Dispatch is on transaction type: 54 activation reversal, 53 load reversal, 51 and 52
        // gift card, and anything else the EPOS path.
        if (stsAPACSTerminalObj.getTransactionType()== 54) {//Card Activation Reversal
            terminal.logging.log(this, 0, 1, stringTable[255]);
           
            //Construct a new activation reversal message
            String activateRequestMsg = ConnectorUtils.createActivateRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            CardActivationRequest calr = new CardActivationRequest();
            calr.setRequestData(activateRequestMsg);
            ActivationResponse cActionResponse = axisClient.activateCard(activateRequestMsg);
            
            if (null != cActionResponse) { 
                
                //Record pgtr
                String pgtr = cActionResponse.getPGTR();
                // The PGTR is recorded before the status check, so it is kept even when the server
                // rejects the request. Hashtable refuses null values, so a response without a PGTR
                // throws here.
                originalData.put(PGTR, pgtr);
                //Parse response
                if (cActionResponse.getStatus() == 0) {
                    // The decision comes from the server. The response code is stored for every
                    // decision except a referral.
                    result=cActionResponse.getAuthorisationDecision();
                    terminal.logging.log(this, 0, 1, stringTable[95] + result);
                    if (result!=9) {
                        stsAPACSTerminalObj.setAuthRespCode(cActionResponse.getResponseCode());
                    }
                    if (result == 1) {
                        // On approval the amount field is overwritten with the card balance from
                        // the response.
                        stsAPACSTerminalObj.setAmount(cActionResponse.getBalance());
                        String authCode = cActionResponse.getAuthorisationCode();
                        stsAPACSTerminalObj.setAuthCode(cActionResponse.getAuthorisationCode());
                        // A missing or empty auth code falls back to stringTable[246].
                        if (authCode == null || authCode.equals(""))
                            stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        else {
                            stsAPACSTerminalObj.setAuthCode(cActionResponse.getAuthorisationCode());
                            if (si) stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        }
                    }

                    // Simulation turns even an approval into 5.
                    if (result != 1 || si) {
                        terminal.logging.log(this, 0, 1, stringTable[201] + result);
                        if (si) {
                            result = 5;
                            terminal.logging.log(this, 0, 1, stringTable[115]);
                        }
                    }
                } else {
                    result = 5;
                    terminal.logging.log(this, 0, 1, stringTable[115]);
                }
                // Both paths return the same result; simulation only adds the log entry below.
                if (!si)
                    return result;
            }
            terminal.logging.log(this, 0, 1, stringTable[145]);
            
            return result;
        }else if (stsAPACSTerminalObj.getTransactionType()== 53) {//Card Load Reversal
            
            String activateRequestMsg = ConnectorUtils.createLoadAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            CardLoadRequest clr = new CardLoadRequest();
            clr.setRequestData(activateRequestMsg);
            LoadResponse loadResponse = axisClient.loadCard(activateRequestMsg);
            terminal.iccData.put(false, true);
            
            try {
                if (null != loadResponse){

                    //Record pgtr
                    String pgtr = loadResponse.getPGTR();
                    terminal.logging.log(this, 0, 1, stringTable[256] + pgtr);
                    // A null PGTR makes put throw. The catch below turns that into the default
                    // balance and returns the current result.
                    originalData.put(PGTR, pgtr);
                    //Parse response
                    
                    if (loadResponse.getStatus() == 0) {

                        result = loadResponse.getAuthorisationDecision();
                        
                        terminal.logging.log(this, 0, 1, stringTable[248] + result);
                        if (result != 9)
                            stsAPACSTerminalObj.setAuthRespCode(loadResponse.getResponseCode());

                        if (result == 1) {
                            
                            terminal.logging.log(this, 0, 1, stringTable[150] + loadResponse.getAuthorisationCode());
                            
                            stsAPACSTerminalObj.setAuthCode(loadResponse.getAuthorisationCode());
                        }
                        if (result != 1 || si) {
                            // On anything but a real approval the balance is reset to the default
                            // stringTable[138] text.
                            String balance = stringTable[138];
                            terminal.iccData.put(BALANCE, balance);
                            terminal.logging.log(this, 0, 1, stringTable[201] + result);
                            if (si) {
                                result = 5;
                                terminal.logging.log(this, 0, 1, stringTable[115]);
                                terminal.iccData.put(BALANCE, balance);
                            }
                        }
                    } else {
                        result = 5;
                        terminal.logging.log(this, 0, 1, stringTable[115]);
                        String balance = stringTable[138];
                        terminal.iccData.put(BALANCE, balance);
                    }
                    if (!si)
                        return result;
                }
                terminal.logging.log(this, 0, 1, stringTable[145]);
                return result;
            } catch (Exception exBal) {
                // Any failure while handling the load response returns the result as it stood, 9
                // if no decision was read.
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                terminal.logging.log(this, 0, 1, stringTable[242] + exBal.getMessage());
                return result;
            }
        }else if (stsAPACSTerminalObj.getTransactionType()== 51 || stsAPACSTerminalObj.getTransactionType()== 52) {// Gift card transactions

            String authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            AuthoriseGiftCardTransactionRequest authCardRequest = new AuthoriseGiftCardTransactionRequest();
            authCardRequest.setRequestData(authRequestMsg);
            AuthoriseGiftCardTransactionResponse authCardResponse = axisClient.authoriseGiftCardTransaction(authRequestMsg);
            
            try {
                if (null != authCardResponse) {
                    String eMVAuthorisePageString = authCardResponse.getResponseData();
                    // Response data that is missing or only whitespace fails the authorisation
                    // with 5.
                    if (eMVAuthorisePageString != null && !eMVAuthorisePageString.trim().equals("")) {
                        EMVAuthorisationGiftCardResponse giftCardResponse = null;
                         giftCardResponse = EMVAuthorisationGiftCardResponse.
                                 unmarshal(new StringReader(eMVAuthorisePageString));

                        if (null != giftCardResponse) {
                            terminal.logging.log(this, 0, 1, stringTable[253]);
                            
                            // Get the authorisation Id, this will be used as a reference number
                            long authId = giftCardResponse.getAuthorisationId();
                            // AUTH_ID is stored before the status check, so a rejected response
                            // still records it.
                            originalData.put(AUTH_ID, new Long(authId));

                            if (authCardResponse.getStatus() == 0) {
                                result = giftCardResponse.getAuthorisationDecision();
                               
                                if (result != 9)
                                    stsAPACSTerminalObj.setAuthRespCode(giftCardResponse.getAuthorisationResponseCode());
                                    
                                // EMV stuff
                                boolean iccTran = giftCardResponse.getICCTransaction();
                                if (iccTran == true) {
                                    byte[] carReva = new byte[0];
                                    byte[] issAuth = new byte[0];
                                    
                                    // Issuer Authentication Data
                                    String issuerAuthenticationData = null;
                                    issuerAuthenticationData = giftCardResponse.getIssuerAuthenticationData();

                                    if (issuerAuthenticationData != null && !issuerAuthenticationData.equals("")) {
                                        terminal.logging.log(this, 0, 1, stringTable[83] + issuerAuthenticationData);
                                        // getBytes() encodes with the platform default charset.
                                        issAuth = issuerAuthenticationData.getBytes();
                                    }// end of issuer auth data

                                    // Issuer Script Data
                                    String issuerScriptData = null;
                                    issuerScriptData = giftCardResponse.getIssuerScriptData();

                                    if (issuerScriptData != null && !issuerScriptData.equals("")) {
                                        terminal.logging.log(this, 0, 1, stringTable[92] + issuerScriptData);
                                        carReva = issuerScriptData.getBytes();
                                    }

                                    // If either one of the EMV strings is not zero-length, construct
                                    // a block of data representing these two strings.
                                    if (issAuth.length != 0 || carReva.length != 0) {
                                        // This is entered when either part is non-empty, but a
                                        // block is stored only when authentication data exists.
                                        if (carReva.length != 0 && issAuth.length != 0) {// **both***

                                            // Place the issuer authentication data before the issuer script data
                                            byte[] iccMsg = new byte[issAuth.length + carReva.length + 1];
                                            System.arraycopy(issAuth, 0, iccMsg, 0, issAuth.length);
                                            iccMsg[issAuth.length] = 31;
                                            System.arraycopy(carReva, 0, iccMsg, issAuth.length + 1, carReva.length);

                                            //Set the merged ICC details for use later
                                            stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                        } 
                                        //then issuer authentication data without script data.
                                        if (issAuth.length != 0 && (carReva.length == 0 || si)) {
                                            // create a block of bytes @ 1 greater than the length of the issuerauthenticationdata
                                            byte[] iccMsg = new byte[issAuth.length + 1];
                                            // In simulation this also runs when both parts exist
                                            // and overwrites the combined block, so only the
                                            // authentication data plus a trailing 31 is kept.
                                            // Script data on its own never produces a block.
                                            System.arraycopy(issAuth, 0, iccMsg, 0, issAuth.length);// Copy in actual data (issuerauthenticationdata)
                                            iccMsg[issAuth.length] = 31;// add a 31
                                            stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                        }
                                    }
                                }

                                if (result == 1) {
                                    String authCode = giftCardResponse.getAuthorisationCode();
                                    if (authCode != null && !authCode.equals("")) {
                                        terminal.logging.log(this, 0, 1, stringTable[150] + authCode);
                                        stsAPACSTerminalObj.setAuthCode(giftCardResponse.getAuthorisationCode());
                                        if (si) stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                                    }else 
                                        stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                                }
                                
                                if (result != 1 || si) {
                                    terminal.logging.log(this, 0, 1, stringTable[201] + result);
                                    if (si) {
                                        result = 5;
                                        String balance = stringTable[138];
                                        terminal.iccData.put(BALANCE, balance);
                                        terminal.logging.log(this, 0, 1, stringTable[115]);
                                    }
                                }
                            } // End of "Status OK"
                            else {
                                // Not Status OK
                                // This means the response was received from the Auth server but was not valid

                                result = 5;
                                String balance = stringTable[138];
                                terminal.iccData.put(BALANCE, balance);
                                terminal.logging.log(this, 0, 1, stringTable[115]);
                            }
                            if (si) {
                                result = 5;
                                String balance = stringTable[138];
                                terminal.iccData.put(BALANCE, balance);
                                terminal.logging.log(this, 0, 1, stringTable[250]);
                            }
                        } else {
                            // We could not construct the response object.
                            // Fail the authorisation
                            result = 5;
                            String balance = stringTable[138];
                            terminal.iccData.put(BALANCE, balance);
                            terminal.logging.log(this, 0, 1, stringTable[250]);
                        }
                        if (si) {
                            result = 5;
                            String balance = stringTable[138];
                            terminal.iccData.put(BALANCE, balance);
                            terminal.logging.log(this, 0, 1, stringTable[239]);
                        }
                    } else {
                        // We have no EMV authorise page string
                        // Fail the authorisation
                        result = 5;
                        String balance = stringTable[138];
                        terminal.iccData.put(BALANCE, balance);
                        terminal.logging.log(this, 0, 1, stringTable[239]);
                    }
                    if (!si)
                        return result;
                }
                // Reached when there is no gift card response or in simulation. Both end with 5,
                // so a missing gift card response fails instead of returning the referral value.
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                result = 5;
                terminal.logging.log(this, 0, 1, stringTable[122]);

            }  // End try
            catch (Exception e) {
                // Any exception leaves result as it was, 9 if it came before the decision, and
                // sets the default balance.
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                terminal.logging.log(this, 0, 1, stringTable[258] + e.getMessage());
            }
        }else {
            // These flags come from the terminal's own data, not the terminalData argument. A
            // missing entry means false, and a non-Boolean value throws ClassCastException.
            boolean isICCServer = false;
            // ICC server flag
            if (null != terminal.terminalData.get(stringTable[12]))
                isICCServer = (Boolean) terminal.terminalData.get(stringTable[12]);

            // XPI MOTO flag
            boolean isXPI_MOTO = false;

            if (null != terminal.terminalData.get(stringTable[50]))
                isXPI_MOTO = (Boolean) terminal.terminalData.get(stringTable[50]);
            String authRequestMsg;
            // The XPI request is built only for an ICC server with POS entry mode 5. Simulation
            // rebuilds it as the standard request.
            if (isICCServer && stsAPACSTerminalObj.getPosEntryMode() == 5)
            {//if ICCServer use XPI specific reversal request
                authRequestMsg = ConnectorUtils.createXPIAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
                if (si)
                    authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            }
            else
                authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            
            
            // This request object is used only by the standard endpoint; the Canadian endpoint
            // takes the message string.
            AuthoriseEPOSTransactionRequest ter = new AuthoriseEPOSTransactionRequest();
            ter.setRequestData(authRequestMsg);
            AuthoriseEPOSTransactionResponse authResponse = null;
            
            boolean canadianBased = false;
            
            if (terminal.terminalData.get(stringTable[8]) != null) {
                canadianBased = ((Boolean) terminal.terminalData.get(stringTable[8])).booleanValue();
            }
            String ccy="";
            if (terminal.terminalData.get(stringTable[59]) != null) {
                ccy=(String) terminal.terminalData.get(stringTable[59]);
                System.out.println(stringTable[7]+ccy);
            }
            
            boolean cashAdvance = false;
            if (terminal.terminalData.get(stringTable[35]) != null) {
                cashAdvance = ((Boolean) terminal.terminalData.get(stringTable[35])).booleanValue();
            }
            // && binds tighter than ||, so the currency test is a single alternative. The Canadian
            // endpoint is used for an ICC server that is Canadian based or not XPI MOTO, for a
            // cash advance, or for a currency equal to stringTable[17] or stringTable[36].
            if ((isICCServer && canadianBased) || 
                (isICCServer && !isXPI_MOTO) ||
                (cashAdvance) ||
                (null != ccy && !"".equals(ccy)) && ((ccy.equals(stringTable[17])) || (ccy.equals(stringTable[36])))
            )
            {
                // Canada based call: extract the EMV issuer data from the response
                AuthoriseCanadaEPOSTransactionResponse cdnAuthResponse = axisClient.authoriseCanadaEPOSTransaction(authRequestMsg);
                
                // With no Canadian response the initial referral value is returned at once, even
                // in simulation, so the standard endpoint is not tried.
                if (null ==cdnAuthResponse)
                    return result;
                // A null response body makes the StringReader constructor throw, and that happens
                // outside the try below.
                StringReader reader = new StringReader(cdnAuthResponse.getResponseData());
                EMVAuthorisationResponse eMVAuthorisationResponse = null;
                
                
                try {

                    eMVAuthorisationResponse = EMVAuthorisationResponse.unmarshal(reader);

                } catch (Exception e) {
                    // A parse failure is only printed. The null response object then leads to the
                    // else branch below, so the result stays 9.
                    System.out.println(stringTable[240] + e);
                }
                
                if (null != eMVAuthorisationResponse) {
                    long authId = eMVAuthorisationResponse.getAuthorisationId();
                    terminal.logging.log(this, 0, 1, stringTable[243] + authId);
                    originalData.put(AUTH_ID, new Long(authId));
                    terminal.logging.log(this, 0, 1, stringTable[196] + authId);
                    // The stored PGTR is the key's own text followed by the decimal id, so an id
                    // of 4711 gives PGTR + "4711".
                    originalData.put(PGTR, PGTR+authId);
                    String receiptMsg = eMVAuthorisationResponse.getReceiptMessage();
                    if (receiptMsg != null && !receiptMsg.trim().equals("")) {
                        terminalData.put(stringTable[128], receiptMsg);
                        terminal.logging.log(this, 0, 1, stringTable[244] + receiptMsg);
                    }
                    
                    // This flag is set for every parsed Canadian response, whatever its status.
                    terminal.terminalData.put(stringTable[245], new Boolean(true));
                    if (cdnAuthResponse.getStatus() == 0) {
          
                        boolean cdnBasedInterface = false;
                        // cdnBasedInterface comes from originalData and isCDNBased from the
                        // terminalData argument; each defaults to false.
                        if (null != originalData.get(stringTable[133]))
                            cdnBasedInterface = ((Boolean) originalData.get(stringTable[133])).booleanValue();
                        boolean isCDNBased = false;
                        if (null != terminalData.get(stringTable[125]))
                            isCDNBased = ((Boolean) terminalData.get(stringTable[125])).booleanValue();
                    
                        terminal.logging.log(this, 0, 1, stringTable[254]+cdnBasedInterface);
                        String sh1Block = eMVAuthorisationResponse.getHostTransRefInfo();
                        if (sh1Block != null && !sh1Block.trim().equals("")) {
                            originalData.put(stringTable[157], sh1Block);
                            
                            // The host reference block is copied into terminal data only when
                            // cdnBasedInterface and cashAdvance are both set.
                            if ((cdnBasedInterface) && (cashAdvance)) {
                                terminalData.put(stringTable[120], sh1Block);
                            }
                        }
                        // Whether the trace number, check digits, MAC and keys are taken from the response
                        boolean readSecurityData = cdnBasedInterface;
                        if (cashAdvance || (null != ccy && !"".equals(ccy)) && ((ccy.equals(stringTable[17])) || (ccy.equals(stringTable[36])))) {
                            String authDeliveryBlock = eMVAuthorisationResponse.getAuthorisationMessage();
                            if (authDeliveryBlock != null && authDeliveryBlock.length() > 0) {
                                terminal.logging.log(this, 0, 1, stringTable[101] + authDeliveryBlock);
                                // split takes a regular expression. Field 0 is the operator id, 1
                                // the terminal id and 2 the batch number. Only the batch number is
                                // kept, and fields past index 2 are ignored.
                                String authDeliveryData[] = authDeliveryBlock.split(stringTable[100]);
                                for (int it = 0; it < authDeliveryData.length; it++) {
                                    if (si) {
                                        // In simulation the loop stops at field 0 with
                                        // readSecurityData false. The trace number, MAC and keys
                                        // are then read only when isCDNBased is set.
                                        readSecurityData = it != 0;
                                        break;
                                    }
                                    if (it == 0) {
                                        String operatorID = authDeliveryData[it];
                                    }
                                    if (it == 1) {
                                        String terminalIDFromPacs = authDeliveryData[it];
                                    }
                                    if (it == 2) {
                                        String batchNumAsString = authDeliveryData[it];
                                        if (batchNumAsString != null && !batchNumAsString.equals("")) {
                                            terminal.logging.log(this, 0, 1, stringTable[134] + batchNumAsString);
                                            terminalData.put(stringTable[193], batchNumAsString);
                                        }
                                    }
                                }
                            }
                        }
                        if (readSecurityData || isCDNBased) {
                            String dti = eMVAuthorisationResponse.getDebitTraceNumber();
                            if (dti != null && !dti.trim().equals(""))
                                originalData.put(stringTable[247], dti);
                            // The trace number is logged even when null or blank; only a non-blank
                            // one is stored.
                            terminal.logging.log(this, 0, 1, stringTable[241] + dti);

                            String pvv = eMVAuthorisationResponse.getCheckDigits();
                            terminal.logging.log(this, 0, 1, stringTable[180] + pvv);
                            if (pvv != null && !pvv.trim().equals(""))
                                originalData.put(stringTable[86], pvv);
                            //Get MAC
                            String mac = eMVAuthorisationResponse.getMAC();
                            if (mac != null && !mac.trim().equals(""))
                                originalData.put(stringTable[194], mac);

                            //Get TAK, TPK, TMK; their values are not written to the log
                            String tak = eMVAuthorisationResponse.getTAK();
                            // Keys are stored whenever present, even if empty. Only null is
                            // skipped, since Hashtable rejects null values.
                            if (tak != null)
                                originalData.put(stringTable[130], tak);
                            terminal.logging.log(this, 0, 1, stringTable[257] + (tak != null ? "****" : "null"));
                            String tpk = eMVAuthorisationResponse.getTPK();
                            if (tpk != null)
                                originalData.put(stringTable[78], tpk);
                            terminal.logging.log(this, 0, 1, stringTable[259] + (tpk != null ? "****" : "null"));
                            String tmk = eMVAuthorisationResponse.getTMK();
                            if (tmk != null)
                                originalData.put(stringTable[199], tmk);
                            terminal.logging.log(this, 0, 1, stringTable[249] + (tmk != null ? "****" : "null"));
                            // Get the current key index
                            String kvvID = eMVAuthorisationResponse.getCurrentKeyIndex();
                            if (kvvID != null){
                                originalData.put(stringTable[162], kvvID);
                            }
                            terminal.logging.log(this, 0, 1, stringTable[136] + kvvID);
                            
                            // Marks in originalData that the security fields were read.
                            originalData.put(stringTable[173], new Boolean(true));
                        }
                        originalData.put(stringTable[252], new Boolean(true));
                            
                        long approvedAmount = eMVAuthorisationResponse.getApprovedAmount();
                        terminal.logging.log(this, 0, 1, stringTable[170] + approvedAmount);
                        originalData.put(stringTable[167], new Long(approvedAmount));
                        // The approved amount always goes into originalData. It goes into terminal
                        // data only when it is positive and the request is a cash advance or uses
                        // a matching currency.
                        if ((cashAdvance || (null != ccy && !"".equals(ccy) && ((ccy.equals(stringTable[17])) || (ccy.equals(stringTable[36]))))) && approvedAmount > 0) {
                            String amountString = String.valueOf(approvedAmount);
                            if (amountString != null && amountString.length() > 0)
                                terminal.terminalData.put(stringTable[195], amountString);
                            System.out.println(stringTable[143] + amountString);
                        }
                        //key change request
                        boolean keyChangeFlag = eMVAuthorisationResponse.getKeyChangeRequestFlag();
                        terminal.logging.log(this, 0, 1, stringTable[126] + keyChangeFlag);
                        originalData.put(stringTable[117], new Boolean(keyChangeFlag));
                        
                        // The issuer authentication data below may still change this decision to a
                        // referral.
                        result = eMVAuthorisationResponse.getAuthorisationDecision();
                        terminal.logging.log(this, 0, 1, stringTable[95] + result);
                        
                        String authResponseCode = eMVAuthorisationResponse.getAuthorisationResponseCode();
                        if (authResponseCode != null)
                            originalData.put(stringTable[89], authResponseCode);
                        
                        // The response code is stored only when the server's decision is not a
                        // referral. A referral forced later from the issuer data leaves the code
                        // stored here in place.
                        if (result != 9)
                            stsAPACSTerminalObj.setAuthRespCode(eMVAuthorisationResponse.getAuthorisationResponseCode());
                        
                        // EMV stuff
                        boolean iccTran = eMVAuthorisationResponse.getICCTransaction();
                        
                        if (iccTran == true) {
                            int offset = 0;
                            byte[] iacArb = new byte[0];
                            byte[] iacArc = new byte[0];
                            
                            // Issuer Authentication Data
                            String issuerAuthenticationData = null;
                            issuerAuthenticationData = eMVAuthorisationResponse.getIssuerAuthenticationData();
                            
                            if (issuerAuthenticationData != null && !issuerAuthenticationData.equals("")) {
                                terminal.logging.log(this, 0, 1, stringTable[83] + issuerAuthenticationData);
                                // Issuer authentication data that contains a dash carries a
                                // response code after the dash. If index 3 of that code is '2',
                                // the result becomes a referral (9). For example, "...-0012" gives
                                // "0012", whose index 3 is '2'. Data with such a code is not
                                // passed to the card except in simulation. Data without a dash, or
                                // ending in one, is passed whole.
                                int position = issuerAuthenticationData.indexOf("-");
                                if (position != -1 && !issuerAuthenticationData.endsWith("-")) {
                                    // the response code follows the dash
                                    String respCodeFromData = issuerAuthenticationData.substring(position + 1);

                                    offset = 3;
                                    // The length check keeps substring in range, because the code
                                    // after the dash needs at least four characters.
                                    if (respCodeFromData.length() >= (offset + 1)) {
                                        if (respCodeFromData.substring(offset, offset + 1).equals("2")) {
                                            // referral
                                            result = 9;
                                        }
                                    }
                                    if (si) {
                                        iacArb = issuerAuthenticationData.getBytes();
                                    }
                                } else {
                                    iacArb = issuerAuthenticationData.getBytes();
                                }
                            }// end of issuer auth data
                            terminal.logging.log(this, 0, 3, stringTable[96]);
                            
                            // Issuer Script Data
                            String issuerScriptData = null;
                            issuerScriptData = eMVAuthorisationResponse.getIssuerScriptData();
                            
                            if (issuerScriptData != null && !issuerScriptData.equals("")) {
                                terminal.logging.log(this, 0, 1, stringTable[92] + issuerScriptData);
                                iacArc = issuerScriptData.getBytes();
                            }
                            terminal.logging.log(this, 0, 3, stringTable[212]);
                            
                            // If either one of the EMV strings is not zero-length, construct
                            // a block of data representing these two strings.
                            if (iacArb.length != 0 || iacArc.length != 0) {
                                if (iacArc.length != 0 && iacArb.length != 0) {
                                    terminal.logging.log(this, 0, 1, stringTable[110]);
                                    
                                    // Place Issuer Authentication data before Issuer Script data
                                    byte[] iccMsg = new byte[iacArb.length + iacArc.length + 1];
                                    System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);
                                    iccMsg[iacArb.length] = 31;
                                    System.arraycopy(iacArc, 0, iccMsg, iacArb.length + 1, iacArc.length);
                                    
                                    try {
                                        stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                    } catch (STSBusinessLogicException stsble) {
                                        terminal.logging.log(stsble, 0, 1, stringTable[73] + stsble.getMessage());
                                        // A failure to store the combined block is logged and
                                        // rethrown, as documented for this method.
                                        throw stsble;
                                    } // set ARPC and CARB to Terminal
                                    terminal.logging.log(this, 0, 3, stringTable[147]);
                                }
                                
                                // As in the gift card branch, simulation overwrites the combined
                                // block with authentication data and a trailing 31.
                                if (iacArb.length != 0 && (iacArc.length == 0 || si)) {
                                    terminal.logging.log(this, 0, 3, stringTable[99]);
                                    byte[] iccMsg = new byte[iacArb.length + 1];
                                    System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);
                                    // add a 1f
                                    iccMsg[iacArb.length] = 31;
                                    
                                    stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg); // set ARPC
                                    
                                    terminal.logging.log(this, 0, 1, stringTable[149]);
                                }
                            }
                        }
                        if (si)
                            terminal.logging.log(this, 0, 1, stringTable[115]);
                    } else
                        terminal.logging.log(this, 0, 1, stringTable[115]);
                    
                    if (si)
                        terminal.logging.log(this, 0, 1, stringTable[145]);
                }
                else {
                    terminal.logging.log(this, 0, 1, stringTable[145]);
                    
                }
                
                // Outside simulation the Canadian path ends here. In simulation it falls through
                // to the standard endpoint as well, whose response replaces AUTH_ID and the
                // result.
                if (!si) {
                    terminal.logging.log(this, 0, 1, stringTable[238]);
                    return result;
                }
            }//end of Canadian specific stuff
            
            // Outside simulation, only requests that did not take the Canadian endpoint reach
            // here.
            authResponse = axisClient.authoriseEPOSTransaction(ter);
            if (null != authResponse) {
                long authId = authResponse.getAuthorisationId();
                // AUTH_ID is recorded before the status check.
                originalData.put(AUTH_ID, new Long(authId));
                
                //Parse response
                if (authResponse.getStatus() == 0) {

                    
                    result = authResponse.getAuthorisationDecision();

                    if (result != 9)
                        stsAPACSTerminalObj.setAuthRespCode(authResponse.getAuthorisationResponseCode());

                    
                    // EMV stuff
                    boolean iccTran = authResponse.isICCTransaction();
                    
                    if (iccTran == true) {
                       
                        byte[] iacArb = new byte[0];
                        byte[] iacArc = new byte[0];
                        
                        // Issuer Authentication Data
                        String issuerAuthenticationData = null;
                        issuerAuthenticationData = authResponse.getIssuerAuthenticationData();
                        if (issuerAuthenticationData != null && !issuerAuthenticationData.equals("")) {
                            terminal.logging.log(this, 0, 1, stringTable[83] + issuerAuthenticationData);
                            iacArb = issuerAuthenticationData.getBytes();
                        }
                        // Issuer Script Data
                        String issuerScriptData = null;
                        issuerScriptData = authResponse.getIssuerScriptData();
                        if (issuerScriptData != null && !issuerScriptData.equals("")) {
                            terminal.logging.log(this, 0, 1, stringTable[92] + issuerScriptData);
                            iacArc = issuerScriptData.getBytes();
                        }
                        
                        // If either one of the EMV strings is not zero-length, construct
                        // a block of data representing these two strings.
                        if (iacArb.length != 0 || iacArc.length != 0) {
                            if (iacArc.length != 0 && iacArb.length != 0) {
                                // Place Issuer Authentication data before Issuer Script data
                                byte[] iccMsg = new byte[iacArb.length + iacArc.length + 1];
                                System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);
                                iccMsg[iacArb.length] = 31;
                                System.arraycopy(iacArc, 0, iccMsg, iacArb.length + 1, iacArc.length);
                                stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg); // set ARPC and CARB to Terminal
                            }
                            // Simulation replaces the combined block built above with
                            // authentication data and a trailing 31.
                            if (iacArb.length != 0 && (iacArc.length == 0 || si)) {
                                // create a block of bytes @ 1 greater than the length of the issuerauthenticationdata
                                byte[] iccMsg = new byte[iacArb.length + 1];
                                System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);// Copy in actual data (issuerauthenticationdata)
                                iccMsg[iacArb.length] = 31;// add a 31
                                stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg); // set ARPC
                            }
                        }
                    }
                        
                    //If we have an explicit APPROVE, set the code
                    if (result == 1) {
                        
                        String authCode = authResponse.getAuthorisationCode();
                        if (authCode == null || authCode.equals(""))
                            stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        else {
                            terminal.logging.log(this, 0, 1, stringTable[150] + authCode);
                            stsAPACSTerminalObj.setAuthCode(authResponse.getAuthorisationCode());
                            if (si)
                                stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        }
                    }
                    // Here simulation only logs, and the decision from the server is returned
                    // unchanged.
                    if (result != 1 || si) {
                        terminal.logging.log(this, 0, 1, stringTable[201] + result);
                        if (si)
                            terminal.logging.log(this, 0, 1, stringTable[115]);
                    }
                } else
                    terminal.logging.log(this, 0, 1, stringTable[115]);

                if (si)
                    terminal.logging.log(this, 0, 1, stringTable[145]);
            } else
                terminal.logging.log(this, 0, 1, stringTable[145]);
            
            terminal.logging.log(this, 0, 1, stringTable[238]);
        }
        return result;
    }
    
    
    

    /**
     * @see sts.businesslogic.STSBusinessLogic#getApplTimeout()
     */
    @Override
    public int getApplTimeout() {
        // applTimeout is static, so every connector instance returns the same value.
        return applTimeout;
    }
}
