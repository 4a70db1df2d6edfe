package yes.yeseft.cps;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.epostransaction.objects.EMVAuthorisationGiftCardResponse;
import yes.api.epostransaction.objects.EMVXMLAuthorisationResponse;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.AuthoriseTCSEPOSTransactionResponse;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;

/**
 * CPS business logic which communicates with EPOS Server for obtaining authorisation.
 */

public class YESEPOSServerConnectorForElavon implements STSBusinessLogic {

    private boolean active;
    private STSTerminal terminal;

    private static int connectTimeout2;
    
    /**
     * Keys used with the parameter table and iccData. PGTR is also used as the prefix of the
     * stored authorisation id.
     */
    public static final String AUTH_ID;
    public static final String PGTR;
    public static final String BALANCE;
    
    /**
     * Static, so one value is shared by every instance. The default authorisation path reads it
     * without a null check.
     */
    public static String pinpadName;
    
    public int authDecision_GC; 

    private static final String[] stringTable;
        
  /**
   * Returns an outcome code for the transaction. The outcome starts at 9. It changes only when a
   * decision is read from a host response, when 5 is forced, or through the remapping rules below.
   * Returns on connection problems or caught exceptions give back the current value, so a failure
   * before any decision is read yields 9. The method returns 5 when no card range is found, when
   * the PAN is empty, and in test mode, where the host is never contacted. A host decision of 84
   * is returned as it is.
   */
  @Override
  public int getApproval(Hashtable parameter_table, Hashtable output_parameter_table,
    Hashtable context_table, int transaction_type) throws STSBusinessLogicException {
    // Read once per call. Every test-mode branch below uses this copy.
    boolean m_bTestMode = ConnectorUtils.testMode;

    STSEMVAPACSDataAccess1 apacs_access;
    EPOSTransactionClient epos_client; 
    
    // Starting outcome. Every return reached before a host decision is stored, including the outer
    // catch, returns this 9.
    int m_nOutcome = 9;

    DecimalFormat dfBalance = new DecimalFormat(stringTable[118]);
       
    boolean bhasCard = false;
    boolean bDebitCard = false;
    boolean bForcePIN = false;
    boolean oflineLimitsExceeded = false;
    String pan = null;
    
    boolean iccData3_Credit = false;
    boolean iccData3_Debit = false;
    boolean iccData3_BalEnq = false;
    
    try {
      getValues();
      
      terminal.logging.log(this, 0, 1, stringTable[204]);

      apacs_access = new STSEMVAPACSDataAccess1(parameter_table, output_parameter_table, context_table);
      epos_client = new EPOSTransactionClient();
      
      parameter_table.put(PGTR, ""); 
            
      if (terminal.terminalData.get(stringTable[77]) != null) {
        bhasCard = ((Boolean) terminal.terminalData.get(stringTable[77])).booleanValue();
      }
      
      if (terminal.terminalData.get(stringTable[107]) != null) {
        bDebitCard = ((Boolean) terminal.terminalData.get(stringTable[107])).booleanValue();
      }
      
      if (terminal.terminalData.get(stringTable[31]) != null) {
        bForcePIN = ((Boolean) terminal.terminalData.get(stringTable[31])).booleanValue();
      }
      if (terminal.terminalData.get(stringTable[154]) != null) {
        oflineLimitsExceeded = ((Boolean) terminal.terminalData.get(stringTable[154])).booleanValue();
      } 
     
      if ((bhasCard) && (apacs_access.getPosEntryMode() == 5)) {
                    
          if (parameter_table.get(stringTable[16]) != null) {
              pan = (String) parameter_table.get(stringTable[16]);
          }
          if ((pan == null) || (pan.equals(""))) {
              
              String track2data = null;
              
              if (parameter_table.get(stringTable[15]) != null) {
                  track2data = (String) parameter_table.get(stringTable[15]);
              }       
              
              if (((track2data != null) && (track2data.length() > 0))) {
                  // The PAN is the text before the first 'D'. Example: "1234567890123456D2512"
                  // gives "1234567890123456". indexOf is case-sensitive and returns -1 when there
                  // is no 'D', in which case substring throws and the outer catch returns 9.
                  pan = track2data.substring(0, track2data.indexOf('D'));
                  
                  // A blank PAN leads to one of the returns of 5 further down, so no host request
                  // is made for these cards in test mode.
                  if (m_bTestMode) { 
                      pan = "";
                  }
                  
              } else {
                  pan = "";
              }
              
          } else {             
                                                         
              // Only one leading zero is removed. Example: "012345" becomes "12345", but "0012345"
              // becomes "012345".
              if (pan.startsWith("0")) {
                  pan = pan.substring(1);
                  
              }                
          }                       
      
      } else { 
          
          pan = apacs_access.getApplPAN();
          
          if ((pan == null) || (pan.equals(""))) {
            byte[] track2 = apacs_access.getTrack2EquivalentData();
                        
            if ((track2 != null) && (track2.length > 0)) {                
                // Hex.toString turns the packed track 2 bytes into text so the same 'D' split can
                // be applied. The same rules apply as for the text track 2 above.
                String track2data = Hex.toString(track2);
                pan = track2data.substring(0, track2data.indexOf('D'));
                
                if (m_bTestMode) { 
                    pan = "";
                }
                
            } else {
                 pan = "";
            }
            
        } else {             
                                             
            if (pan.startsWith("0")) {
                pan = pan.substring(1);
            }                            
        }                     
      }          

      // The issuer list must be in the context table under stringTable[90]. Without it, the call
      // on a null value throws and the outer catch returns 9.
      EFTIssuerDataSet[] eftIssuerDataSet = ((EFTIssuerDataSetList) context_table.get(stringTable[90]))
          .getEFTIssuerDataSet();
      EFTIssuerDataSet rangeDetails = null;
      EFTAcquirerDataSet acquirer = null;
      
      // Debit cards are matched by PAN first. If that finds no range, or a range whose trimmed
      // name is not stringTable[86] (case ignored), the range is chosen from the source value in
      // terminalData instead. A debit card whose source ends in '0' gets the debit-card-type
      // range. Any card on a non-UK terminal whose source equals stringTable[93] gets the same
      // range. Everything else is matched by PAN. Non-debit cards always take this second choice.
      if (bhasCard && bDebitCard) {
        rangeDetails = CardUtils.getRangeDetailsForPAN(pan, eftIssuerDataSet);
      }
      
      if ((rangeDetails == null  || rangeDetails.getName() == null) || !(rangeDetails.getName().trim().equalsIgnoreCase(stringTable[86]))){
          String source = null;
          if (terminal.terminalData.get(stringTable[94]) != null) {
          
              source = (String) terminal.terminalData.get(stringTable[94]);
                  }

          // The source is used only when it is non-empty; a missing or empty source falls through
          // to the PAN lookup.
          if (bhasCard && bDebitCard && source!=null && source.length()>0 && (source.charAt(source.length() - 1) == '0')) {
              rangeDetails = CardUtils.getRangeDetailsForDebitCardType(eftIssuerDataSet);

          }
          else if(bhasCard && source!=null && source.length()>0 && source.equals(stringTable[93]) && !CardUtils.ukTerminal) {
        	  rangeDetails = CardUtils.getRangeDetailsForDebitCardType(eftIssuerDataSet);
          }
          else {
              rangeDetails = CardUtils.getRangeDetailsForPAN(pan, eftIssuerDataSet);
          }
      }
      if(rangeDetails!=null) {
          EFTAcquirerDataSet[] acquirerDataSet = ((EFTAcquirerDataSetList)terminal.terminalData.get(stringTable[143])).getEFTAcquirerDataSet();
          // The acquirer is looked up by the range's acquirer id converted to text. The acquirer
          // list must be in terminalData under stringTable[143].
          acquirer = CardUtils.getAcquirerDetails(String.valueOf(rangeDetails.getAcquirer()), acquirerDataSet);          
          
          if ((apacs_access.getTransactionType() == 9) ){               
              
              if (apacs_access.getAmountOther() > acquirer.getCashCL() ) {
                  
                  terminal.logging.log(this, 0, 1, stringTable[122] + acquirer.getCashCL());
          
                  terminal.terminalData.put(stringTable[201], stringTable[134]);
                  
                  // This exception does not leave the method: the catch at the end of getApproval
                  // catches it and returns the current outcome, which is still 9 here. Callers
                  // therefore see 9, and the stringTable[201] entry written just above is the only
                  // record that the cash limit was exceeded. Only an amount strictly greater than
                  // the limit fails; an equal amount passes.
                  throw new STSBusinessLogicException(stringTable[122] + acquirer.getCashCL());
              }
          }
          // To validate the Ceiling limit
          if(apacs_access.getAmount() > acquirer.getCeilingLimit()) {
        	  
        	  terminal.logging.log(this, 0, 1, stringTable[177] + acquirer.getCeilingLimit());
        	  
        	  terminal.terminalData.put(stringTable[201], stringTable[134]);
        	  
        	  // Like the cash-limit exception, this one is caught by the method's own catch, so
        	  // the caller gets 9 with the stringTable[201] entry set in terminalData. The check
        	  // applies to every transaction type, and an amount equal to the ceiling limit
        	  // passes.
        	  throw new STSBusinessLogicException(stringTable[193] + acquirer.getCeilingLimit());
        	  
          }
                   
      // An empty PAN skips everything below and ends in the return of 5 after this block, with no
      // host contact.
      if ((pan != null) && (!pan.equals(""))) {
          
        eftIssuerDataSet = ((EFTIssuerDataSetList) context_table.get(stringTable[90]))
            .getEFTIssuerDataSet();
        // The range is chosen again with the same rules as above. This second result, not the
        // first, supplies the acquirer id sent back in the output table and decides whether the
        // host is contacted.
        rangeDetails = null;
        
        if (bhasCard && bDebitCard) {
          rangeDetails = CardUtils.getRangeDetailsForPAN(pan, eftIssuerDataSet);          
        }
        
        if ((rangeDetails == null  || rangeDetails.getName() == null) || !(rangeDetails.getName().trim().equalsIgnoreCase(stringTable[86]))){
            String source = null;
        	if (terminal.terminalData.get(stringTable[94]) != null) {
            
                source = (String) terminal.terminalData.get(stringTable[94]);
                    }
                
                if (bhasCard && bDebitCard && source!=null && source.length()>0 && (source.charAt(source.length() - 1) == '0')) {
                    rangeDetails = CardUtils.getRangeDetailsForDebitCardType(eftIssuerDataSet);

                }
                else if(bhasCard && source!=null && source.length()>0 && source.equals(stringTable[93]) && !CardUtils.ukTerminal) {
                	rangeDetails = CardUtils.getRangeDetailsForDebitCardType(eftIssuerDataSet);
                }
                else {
                    rangeDetails = CardUtils.getRangeDetailsForPAN(pan, eftIssuerDataSet);
                }  
        }
        if (rangeDetails != null) { 
            
          // Written before the test-mode check and before any host call. The acquirer id is
          // therefore in the output table on every path that gets this far, including test mode
          // and connection failures.
          output_parameter_table.put(stringTable[120],
              String.valueOf(rangeDetails.getAcquirer()));
          
          // In test mode the host is skipped and the call falls through to the return of 5 with
          // the default balance.
          if (!m_bTestMode) {
            // Progress 1 marks the connection check; progress 2 is set just before each request is
            // sent.
            setProgressStatus(1);

            try {
              // A failed ping gets one retry after the client is switched to standby mode. Only a
              // second failure takes the offline path below.
              CheckEPOSServerConnectionResponse isConnectionLive = epos_client.isConnectionLive();

              terminal.logging.log(this, 0, 1, stringTable[58]
                  + isConnectionLive.getConnectionStatus());

              if (!isConnectionLive.getConnectionStatus()) {
                epos_client.setStandbyMode();

                isConnectionLive = epos_client.isConnectionLive();

                if (!isConnectionLive.getConnectionStatus()) {
                  terminal.logging.log(this, 0, 1, stringTable[131]);

                  if (apacs_access.getTransactionType() == 55) {
                    iccData3_BalEnq = true;
                    parameter_table.put(false, iccData3_BalEnq);
                  } else if (apacs_access.getTransactionType() == 53) {
                    iccData3_Credit = false;
                    parameter_table.put(false, iccData3_Credit);
                  } else if (apacs_access.getTransactionType() == 54) {
                    iccData3_Debit = true;
                    parameter_table.put(false, iccData3_Debit);
                  }
                  terminal.logging.log(this, 0, 1, stringTable[188]);
                  String balance = stringTable[126];
                  boolean floorLimitExceeded = false;
                  boolean isMobilePOS = false;

                  // Offline path: no request is sent, and the initial outcome 9 is returned. The
                  // stringTable[160] flag is always set. The stringTable[185] entry is set only
                  // for card-present types 0 and 20 on non-debit cards that are not over the floor
                  // limit and not on mobile POS.
                  terminal.terminalData.put(stringTable[160], new Boolean(true));

                  if (parameter_table.get(stringTable[20]) != null) {
                    floorLimitExceeded = ((Boolean) parameter_table.get(stringTable[20]))
                        .booleanValue();
                  }

                  if (context_table.get(stringTable[22]) != null) {
                    isMobilePOS = ((Boolean) context_table.get(stringTable[22])).booleanValue();
                  }
                  if ((bhasCard && (apacs_access.getTransactionType() == 0 || apacs_access
                      .getTransactionType() == 20))
                      && (!bDebitCard && !floorLimitExceeded && !isMobilePOS)) {
                    terminal.terminalData.put(stringTable[185], stringTable[198]);
                  }
                  
                  System.out.println(stringTable[181]);
                  terminal.iccData.put(BALANCE, balance);

                  return m_nOutcome;
                }

              } else
                terminal.logging.log(this, 0, 1, stringTable[140]);
            } catch (Exception ex) {
              // A failure while checking the connection means no request is sent. The default
              // balance is stored and the initial 9 is returned.
              terminal.logging.log(this, 0, 1, stringTable[57] + ex.getMessage());
              terminal.iccData.put(false, iccData3_Debit);
              terminal.iccData.put(false, iccData3_Credit);
              terminal.iccData.put(false, iccData3_BalEnq);
              String balance = stringTable[126];

              terminal.iccData.put(BALANCE, balance);

              return m_nOutcome;
            }

            if (apacs_access.getTransactionType() == 54) {                        
              
              terminal.logging.log(this, 0, 1, stringTable[170]);
               
              // get the Activate Card request.
              String authorisationRequest = ConnectorUtils.createActivateRequest(apacs_access,
                  parameter_table, context_table, false);
              CardActivationRequest request = new CardActivationRequest();

              request.setRequestData(authorisationRequest);

              setProgressStatus(2);

              // Make a transaction call to the EPOS server
              ActivationResponse response = epos_client.activateCard(authorisationRequest);
              terminal.logging.log(this, 0, 1, stringTable[199] + response);
              iccData3_Debit = true;
              terminal.iccData.put(false, iccData3_Debit);
              if (response != null) {
                String printStr = response.getPGTR(); 
                parameter_table.put(PGTR, printStr);
                
                // Status 0 means the response carries a decision to use; any other status forces
                // 5. The response code goes to setAuthRespCode only for decisions other than 9.
                if (response.getStatus() == 0) {
                 terminal.logging.log(this, 0, 1, stringTable[149]);
                  m_nOutcome = response.getAuthorisationDecision();
                  terminal.logging.log(this, 0, 1, stringTable[38] + m_nOutcome);

                if (m_nOutcome != 9) {
                  apacs_access.setAuthRespCode(response.getResponseCode()); 
                }
                 
                  if (m_nOutcome == 1) {
                    terminal.logging.log(this, 0, 1, stringTable[167] + response.getAuthorisationCode());

                    apacs_access.setAuthCode(response.getAuthorisationCode());
                    // The balance is in minor units. Only a positive balance is formatted; zero or
                    // less stores the default text from stringTable[126].
                    if(response.getBalance()>0){
                        String dispBalance = dfBalance.format((double) response.getBalance() / 100);                        
                        terminal.logging.log(this, 0, 1, stringTable[150] + dispBalance);                        
                        terminal.iccData.put(BALANCE, dispBalance);
                    } else { 
                        String dispBalance = stringTable[126];
                        terminal.iccData.put(BALANCE, dispBalance);
                    }
                  }                                    
                  else {
                    terminal.logging.log(this, 0, 1, stringTable[194] + m_nOutcome);
                    if (m_bTestMode) {
                      m_nOutcome = 5;
                      terminal.logging.log(this, 0, 1, stringTable[17]);
                    }
                  }
                } else {
                    m_nOutcome = 5;
                    terminal.logging.log(this, 0, 1, stringTable[17]);
                }   
                
                return m_nOutcome;
              }

              // With a null activation response, the code pings again only to log the link state.
              // Both outcomes of that ping return the initial 9.
              terminal.logging.log(this, 0, 1, stringTable[173]);

              try {
                // Call PING to check EPOS client still connected to EPOS Server
                CheckEPOSServerConnectionResponse isConnectionLive = epos_client.isConnectionLive();

                terminal.logging.log(this, 0, 1, stringTable[58]
                    + isConnectionLive.getConnectionStatus());

                if (!isConnectionLive.getConnectionStatus()) {
                  epos_client.setStandbyMode();

                  isConnectionLive = epos_client.isConnectionLive();

                  if (!isConnectionLive.getConnectionStatus()) {
                    terminal.logging.log(this, 0, 1, stringTable[131]);
                  }

                } else
                  terminal.logging.log(this, 0, 1, stringTable[140]);
              } catch (Exception ex) {
                terminal.logging.log(this, 0, 1, stringTable[57] + ex.getMessage());
                terminal.iccData.put(false, iccData3_Debit);
                terminal.iccData.put(false, iccData3_Credit);
                terminal.iccData.put(false, iccData3_BalEnq);
                String balance = stringTable[126];
                terminal.iccData.put(BALANCE, balance);

                return m_nOutcome;
              }
              return m_nOutcome;
            } else if (apacs_access.getTransactionType() == 55) {
              terminal.logging.log(this, 0, 1, stringTable[139]);
  
              String authorisationRequest = ConnectorUtils.createBalanceEnquiryAuthorisationRequest(apacs_access,
                      parameter_table, context_table, false);
              BalanceEnquiryRequest request = new BalanceEnquiryRequest();
              request.setRequestData(authorisationRequest);            
              setProgressStatus(2);
              // gives balance amount            
              
              BalanceEnquiryResponse response = epos_client.balanceEnquiry(authorisationRequest);
              iccData3_BalEnq = true;
              terminal.iccData.put(false, iccData3_BalEnq);
              // Failures while reading the balance enquiry response are caught here. The default
              // balance is stored and the current outcome is returned, which may already hold the
              // host decision.
              try {
                if (response != null) {
                  String printStr = response.getPGTR(); 
                  terminal.logging.log(this, 0, 1, stringTable[138]+ printStr);
                parameter_table.put(PGTR, printStr);
                if (response.getStatus() == 0) {
                  m_nOutcome = response.getAuthorisationDecision();
                  terminal.logging.log(this, 0, 1, stringTable[38] + m_nOutcome);

                  if (m_nOutcome != 9) {
                    apacs_access.setAuthRespCode(response.getResponseCode());
                  }
                 
                  if (m_nOutcome == 1) {              
                    terminal.logging.log(this, 0, 1, stringTable[167] + response.getAuthorisationCode());
                    apacs_access.setAuthCode(response.getAuthorisationCode());
                    if(response.getBalance()>0){
                        String dispBalance = dfBalance.format((double) response.getBalance() / 100);
                        terminal.logging.log(this, 0, 1, stringTable[195] + dispBalance);                        
                        terminal.iccData.put(BALANCE, dispBalance);
                    } else { 
                        String dispBalance = stringTable[126];
                        terminal.iccData.put(BALANCE, dispBalance);
                    }
                  } else {
                      // Decisions other than 1 still reset the balance to the default text.
                      String dispBalance = stringTable[126];
                      terminal.iccData.put(BALANCE, dispBalance);
                    terminal.logging.log(this, 0, 1, stringTable[194] + m_nOutcome);
                  }
                } else {
                    m_nOutcome = 5;
                    terminal.logging.log(this, 0, 1, stringTable[17]);
                    String dispBalance = stringTable[126];
                    terminal.iccData.put(BALANCE, dispBalance);
                }  
                
                return m_nOutcome;
                }

                // Null response: the code pings only to log the link state, then returns the
                // initial 9.
                terminal.logging.log(this, 0, 1, stringTable[32]);
                
              try {
                // Call PING to check EPOS client still connected to EPOS Server
                CheckEPOSServerConnectionResponse isConnectionLive = epos_client.isConnectionLive();

                terminal.logging.log(this, 0, 1, stringTable[58]
                    + isConnectionLive.getConnectionStatus());

                if (!isConnectionLive.getConnectionStatus()) {
                  epos_client.setStandbyMode();

                  isConnectionLive = epos_client.isConnectionLive();

                  if (!isConnectionLive.getConnectionStatus()) {
                    terminal.logging.log(this, 0, 1, stringTable[131]);
                  }

                } else
                  terminal.logging.log(this, 0, 1, stringTable[140]);
              } catch (Exception excep) {
                terminal.logging.log(this, 0, 1, stringTable[57] + excep.getMessage());
                terminal.iccData.put(false, iccData3_Debit);
                terminal.iccData.put(false, iccData3_Credit);
                terminal.iccData.put(false, iccData3_BalEnq);
                String balance = stringTable[126];

                terminal.iccData.put(BALANCE, balance);

                return m_nOutcome;
              }
                return m_nOutcome;
              } catch (Exception ex) {
                ex.printStackTrace();
                String dispBalance = stringTable[126];
                terminal.iccData.put(BALANCE, dispBalance);
                terminal.logging.log(this, 0, 1, stringTable[189] + ex.getMessage());
                return m_nOutcome;
              }
            } else if ((apacs_access.getTransactionType() == 51)
                || (apacs_access.getTransactionType() == 52)
                || (apacs_access.getTransactionType() == 53)) {
              
                terminal.logging.log(this, 0, 1, stringTable[168]);

                String authorisationRequest = ConnectorUtils.createGiftCardAuthorisationRequest(
                    apacs_access, parameter_table, context_table, false);
                AuthoriseGiftCardTransactionRequest request = new AuthoriseGiftCardTransactionRequest();
                request.setRequestData(authorisationRequest);

                setProgressStatus(2);

                // Make a transaction call to the EPOS server
                AuthoriseGiftCardTransactionResponse response = epos_client.authoriseGiftCardTransaction(authorisationRequest);
                terminal.iccData.put(false, iccData3_Credit);
                terminal.iccData.put(false, iccData3_Debit);
                terminal.iccData.put(false, iccData3_BalEnq);
                // The default balance used by every gift card branch that has no positive balance
                // to show.
                String dispBalance = stringTable[126];
              try{
                if (response != null) {
                  String responseStr = response.getResponseData();
                  // Empty or whitespace-only response data gives 5. The decision and codes are
                  // read from the unmarshalled XML, not from the outer response object.
                  if (responseStr != null && !(responseStr.trim().equals(""))) {
                    EMVAuthorisationGiftCardResponse gcResponse = EMVAuthorisationGiftCardResponse
                        .unmarshal(new StringReader(responseStr));
                    if (gcResponse != null && !gcResponse.equals("")) {
                      // Copied to iccData before the status check, so the id and decision are
                      // present even when the status is not 0.
                      terminal.iccData.put(stringTable[135], 
                          new Long(gcResponse.getAuthorisationId()));
                      terminal.iccData.put(stringTable[141], 
                              new Integer(gcResponse.getAuthorisationDecision()));
                    }
                    
                    terminal.logging.log(this, 0, 1, stringTable[158]+ gcResponse.getBalance());  
                    if (gcResponse != null) { 
                      long nAuthorisationGCTxId = gcResponse.getAuthorisationId();
                      // AUTH_ID holds the id as a Long. PGTR holds the PGTR constant followed by
                      // the id. Example: id 12345 gives PGTR + "12345".
                      parameter_table.put(AUTH_ID, new Long(nAuthorisationGCTxId));

                      terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationGCTxId);
                      parameter_table.put(PGTR, PGTR+nAuthorisationGCTxId);                  
                      
                     if (response.getStatus() == 0) {
                        terminal.logging.log(this, 0, 1, stringTable[165]);
                        m_nOutcome = gcResponse.getAuthorisationDecision();
                        // An instance field: it keeps the last gift card decision read with status
                        // 0 after the call returns.
                        authDecision_GC = m_nOutcome;
   
                        terminal.logging.log(this, 0, 1, stringTable[183] + m_nOutcome);  
                      
                      if (m_nOutcome != 9) {
                        apacs_access.setAuthRespCode(gcResponse.getAuthorisationResponseCode());
                      }
                      
                      if (gcResponse.getICCTransaction()) {
                        terminal.logging.log(this, 0, 1, stringTable[192]);  
                      
                        String authorisationResponseCode = null;
                        byte[] tag91Data = new byte[0];
                        byte[] tag71and72ResponseData = new byte[0];
                        byte[] byteArray;
                        String issuerAuthenticationData = gcResponse.getIssuerAuthenticationData();
                        
                        // Issuer authentication data comes in one of two forms. If it holds a dash
                        // that is not its last character, the text after the first dash is read as
                        // a response code, and a '2' at its fourth position forces outcome 9.
                        // Example: "X-0012" gives "0012", and so 9. This form leaves tag 91 empty.
                        // Codes shorter than four characters change nothing. Text with no dash, or
                        // ending in a dash, is used whole as the tag 91 data.
                        if ((issuerAuthenticationData != null) && !issuerAuthenticationData.equals("")) {
                          terminal.logging.log(this, 0, 1, stringTable[35] + issuerAuthenticationData);  

                          int indexOfDash = issuerAuthenticationData.indexOf("-");            

                          if ((indexOfDash != -1) && !(issuerAuthenticationData.endsWith("-"))) {
                            authorisationResponseCode = issuerAuthenticationData.substring(indexOfDash + 1);

                            if ((authorisationResponseCode.length() >= 4) && (authorisationResponseCode.substring(3, 4).equals("2")) ) {
                              m_nOutcome = 9;
                            }

                            if (m_bTestMode) {
                              tag91Data = issuerAuthenticationData.getBytes();
                            }

                          } else {
                            // Assume it is the Issuer Authentication Data received
                            tag91Data = issuerAuthenticationData.getBytes();
                          }
                        }
                        
                        terminal.logging.log(this, 0, 3, stringTable[28]);
                        
                        String issuerScriptData = gcResponse.getIssuerScriptData();

                        if ((issuerScriptData != null) && !issuerScriptData.equals("")) {
                          terminal.logging.log(this, 0, 1, stringTable[26] + issuerScriptData); 

                          // getBytes() copies the characters as they are, in the platform default
                          // charset; hex text is not decoded into binary. The same holds for the
                          // tag 91 data above.
                          tag71and72ResponseData = issuerScriptData.getBytes();
                        }
                        terminal.logging.log(this, 0, 3, stringTable[24]);

                        // Layout of the ICC response buffer: the tag 91 bytes, one 0x1F byte, then
                        // the script bytes. Example: 3 bytes of authentication data and 4 bytes of
                        // script give an 8-byte array with 0x1F at index 3. Script data is written
                        // only together with tag 91 data; script data on its own is dropped. With
                        // tag 91 data alone, the buffer is those bytes followed by 0x1F.
                        if ((tag91Data.length != 0) && (tag71and72ResponseData.length != 0)) {
                          terminal.logging.log(this, 0, 3, stringTable[40]); 
                          try { 
                            byteArray = new byte[tag91Data.length + tag71and72ResponseData.length + 1];
                            System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                            byteArray[tag91Data.length] = (byte)0x1f;
                            System.arraycopy(tag71and72ResponseData, 0, byteArray, (tag91Data.length + 1), tag71and72ResponseData.length);
                            apacs_access.setApacsIccAuthResponseData001(byteArray);
                          } catch (STSBusinessLogicException e) {
                            terminal.logging.log(e, 0, 3, stringTable[18] + e.getMessage()); 
                            throw e;
                          }
                          terminal.logging.log(this, 0, 3, stringTable[34]);
                        } else { 
                        if (tag91Data.length != 0) {
                          terminal.logging.log(this, 0, 3, stringTable[19]);
                          byteArray = new byte[tag91Data.length + 1];
                          System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                          byteArray[tag91Data.length] = (byte)0x1f;
                          apacs_access.setApacsIccAuthResponseData001(byteArray);
                          terminal.logging.log(this, 0, 3, stringTable[37]); 
                        }
                      }
                    } else {  
                    // Responses that are not ICC pass the issuer authentication data on unparsed
                    // under stringTable[196].
                    if (gcResponse.getIssuerAuthenticationData() != null){   
                        parameter_table.put(stringTable[196], gcResponse.getIssuerAuthenticationData());
                    }
                    }
   
                      // Approvals store the auth code. A positive balance is shown for any
                      // decision, and anything else stores the default text.
                      if (m_nOutcome == 1) {          
                         terminal.logging.log(this, 0, 1, stringTable[167] + gcResponse.getAuthorisationCode());
                         apacs_access.setAuthCode(gcResponse.getAuthorisationCode());
                         if (gcResponse.getBalance() > 0){
                           dispBalance = dfBalance.format((gcResponse.getBalance() / 100.0));
                           terminal.logging.log(this, 0, 1, stringTable[150] + dispBalance);
                           terminal.iccData.put(BALANCE, dispBalance);
                         } else {
                           terminal.iccData.put(BALANCE, dispBalance);
                           }
                       } else {
                         terminal.logging.log(this, 0, 1, stringTable[194] + m_nOutcome);
                         if (gcResponse.getBalance() > 0){
                         String dispBalance1 = dfBalance.format((gcResponse.getBalance() / 100.0));
                         terminal.logging.log(this, 0, 1, stringTable[150] + dispBalance1);
                         terminal.iccData.put(BALANCE, dispBalance1);
                         } else {
                           terminal.iccData.put(BALANCE, dispBalance);
                         }
                       }
                   } else {
                        // A non-zero status forces 5 and stores the default balance.
                        m_nOutcome = 5;
                        terminal.iccData.put(BALANCE, dispBalance);
                        terminal.logging.log(this, 0, 1, stringTable[17]);
                    }   
                 } else {
                     m_nOutcome = 5;
                     terminal.iccData.put(BALANCE, dispBalance);
                     terminal.logging.log(this, 0, 1, stringTable[152]);
                   }
                 } else {
                     m_nOutcome = 5;
                     terminal.iccData.put(BALANCE, dispBalance);
                     terminal.logging.log(this, 0, 1, stringTable[142]);
                   }
                  return m_nOutcome;
               }
                  // Reached only with a null gift card response. The code pings to log the link
                  // state and returns the initial 9.
                  try {
                      terminal.logging.log(this, 0, 1, stringTable[163]);

                      CheckEPOSServerConnectionResponse isConnectionLive = epos_client.isConnectionLive();

                      terminal.logging.log(this, 0, 1, stringTable[58]
                          + isConnectionLive.getConnectionStatus());

                      if (!isConnectionLive.getConnectionStatus()) {
                        epos_client.setStandbyMode();

                        isConnectionLive = epos_client.isConnectionLive();

                        if (!isConnectionLive.getConnectionStatus()) {
                          terminal.logging.log(this, 0, 1, stringTable[131]);
                        }

                      } else
                        terminal.logging.log(this, 0, 1, stringTable[140]);
                    } catch (Exception ex1) {
                      terminal.logging.log(this, 0, 1, stringTable[57] + ex1.getMessage());
                      terminal.iccData.put(false, iccData3_Debit);
                      terminal.iccData.put(false, iccData3_Credit);
                      terminal.iccData.put(false, iccData3_BalEnq);                     
                      String balance = stringTable[126];

                      terminal.iccData.put(BALANCE, balance);

                      return m_nOutcome;
                    }
                  return m_nOutcome;
              }catch (Exception e){  
                    // Any failure while reading the gift card response stores the default balance
                    // and returns the current outcome, which may already hold the host decision.
                    dispBalance = stringTable[126]; 
                    e.printStackTrace();
                    terminal.iccData.put(BALANCE, dispBalance);
                    terminal.logging.log(this, 0, 1, stringTable[144] + e.getMessage());            
                return m_nOutcome;
                }
            } else {              
            String authorisationRequest = createAuthReqest(apacs_access, parameter_table,
                context_table, false);
            AuthoriseEPOSTransactionRequest request = new AuthoriseEPOSTransactionRequest();

            request.setRequestData(authorisationRequest);

            setProgressStatus(2);

            terminal.iccData.put(false, iccData3_Credit);
            terminal.iccData.put(false, iccData3_Debit);
            terminal.iccData.put(false, iccData3_BalEnq);
           
            boolean balBit = false;
              
            if (terminal.terminalData.get(stringTable[31]) != null) {
                balBit = ((Boolean) terminal.terminalData.get(stringTable[31])).booleanValue();
            }
            boolean isMobilePOS = false;
           
            // Card-present, non-debit transactions with this flag use the plain EPOS
            // authorisation, but only on matching pinpads. All other cases, including debit cards
            // and non-matching pinpads, continue to the TCS authorisation below.
            if (bhasCard && !bDebitCard && balBit){                
                if (bhasCard) {
                    if (context_table.get(stringTable[166]) != null) {                  
                      isMobilePOS = ((Boolean) context_table.get(stringTable[166])).booleanValue();                  
                    }                  
                }
                    
                // A match is either a name equal to stringTable[172] with case ignored, or a name
                // starting with one of three prefixes, compared case-sensitively. pinpadName must
                // be set before this point; a null name throws and the outer catch returns 9.
                if (pinpadName.equalsIgnoreCase(stringTable[172]) || pinpadName.startsWith(stringTable[203]) 
                        || pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])){                    
                
                    terminal.logging.log(this, 0, 1, stringTable[145]);
                    
                    // Make a transaction call to the EPOS server
                    AuthoriseEPOSTransactionResponse response =  epos_client.authoriseEPOSTransaction(authorisationRequest);
                          
                  boolean floorLimitExceeded = false;
                  boolean isMobilePOS_BAL = false;
                  
                  if (parameter_table.get(stringTable[20]) != null) {
                      floorLimitExceeded = ((Boolean) parameter_table.get(stringTable[20])).booleanValue();
                  
                  }
                  
                  if (context_table.get(stringTable[22]) != null) {
                      isMobilePOS_BAL = ((Boolean) context_table.get(stringTable[22])).booleanValue();
                  } 
                  if (response != null) { 
                      
                        terminal.logging.log(this, 0, 1, stringTable[161]+ response.getStatus());
                        terminal.logging.log(this, 0, 1, stringTable[174]+ response.isICCTransaction());
                        terminal.logging.log(this, 0, 1, stringTable[129]+ response.getAuthorisationCode());
                        terminal.logging.log(this, 0, 1, stringTable[125]+ response.getAuthorisationResponseCode());
                        
                        terminal.logging.log(this, 0, 1, stringTable[132]+ response.getIssuerAuthenticationData());
                        terminal.logging.log(this, 0, 1, stringTable[130]+ response.getIssuerScriptData());
                        
                        terminal.logging.log(this, 0, 1, stringTable[176] + response.getAuthorisationDecision() + " " + translateAuthDecision(response.getAuthorisationDecision()));
                        
                        terminal.logging.log(this, 0, 1, stringTable[178] + response.getAuthorisationId());
                        
                        long nAuthorisationTxId = response.getAuthorisationId();
                        parameter_table.put(AUTH_ID, new Long(nAuthorisationTxId));
                        
                        terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationTxId);
                        parameter_table.put(PGTR, PGTR+nAuthorisationTxId);                    
                  
                    // Status 0 takes the host decision; any other status forces 5.
                    if (response.getStatus() == 0) {
                      m_nOutcome = response.getAuthorisationDecision();
                                              
                      // The same flags as the offline path, with the floor limit and mobile flags
                      // read from this call's tables.
                      if (m_nOutcome == 9) {
                          
                          terminal.terminalData.put(stringTable[160], new Boolean(true));

                          if ((bhasCard && (apacs_access.getTransactionType() == 0 || apacs_access
                              .getTransactionType() == 20))
                              && (!bDebitCard && !floorLimitExceeded && !isMobilePOS_BAL)) {
                            terminal.terminalData.put(stringTable[185], stringTable[198]);
                          }
                      }
                      
                      // Only for transaction type 10, decisions 29 and 30 are kept under
                      // stringTable[169] in the context table and then reported as 1. The code
                      // below therefore treats them as approvals and stores an auth code.
                      if( apacs_access.getTransactionType() == 10) {

                        if ((m_nOutcome == 29)) {
                          terminal.logging.log(this, 0, 1, stringTable[159] + m_nOutcome);
                          context_table.put(stringTable[169], new Integer(m_nOutcome));
                          m_nOutcome = 1;
                        }
                        if ((m_nOutcome == 30)) {
                          terminal.logging.log(this, 0, 1, stringTable[157] + m_nOutcome);
                          context_table.put(stringTable[169], new Integer(m_nOutcome));
                          m_nOutcome = 1;
                      }
                    }
                      
                      // Stored in the parameter table whenever it is non-empty, including for
                      // decision 9. It goes to setAuthRespCode only for decisions other than 9.
                      String authorisationResponseCode = response.getAuthorisationResponseCode();
                      
                      if ((authorisationResponseCode != null) && !(authorisationResponseCode.equals(""))) {
                          parameter_table.put(stringTable[25], authorisationResponseCode);
                      }
                      
                      if (m_nOutcome != 9) {
                          apacs_access.setAuthRespCode(response.getAuthorisationResponseCode());
                      }
                      
                      if (response.isICCTransaction()) {
                      
                        authorisationResponseCode = null;
                          byte[] tag91Data = new byte[0];
                          byte[] tag71and72ResponseData = new byte[0];
                          byte[] byteArray;                      
                          
                          String issuerAuthenticationData= response.getIssuerAuthenticationData();
                          
                          if ((issuerAuthenticationData != null) && !issuerAuthenticationData.equals("")) {
                              
                              int indexOfDash = issuerAuthenticationData.indexOf("-");
                          
                              if ((indexOfDash != -1) && !(issuerAuthenticationData.endsWith("-"))) {
                                              
                                  authorisationResponseCode = issuerAuthenticationData.substring(indexOfDash + 1);                      
                                                                  
                                  // Unlike the gift card and TCS paths, a '2' in the fourth
                                  // position does not change the outcome here. It sets the
                                  // stringTable[202] flag instead. For pinpads whose name starts
                                  // with stringTable[8] it also replaces the response code, and
                                  // because this runs after setAuthRespCode above, that
                                  // replacement is the value that stays.
                                  if ((authorisationResponseCode.length() >= 4) && (authorisationResponseCode.substring(3, 4).equals("2")) ) {
                                      parameter_table.put(stringTable[202], new Boolean(true));
                                      
                                      System.out.println(stringTable[197]);
                                      
                                      if (pinpadName.startsWith(stringTable[8])){
                                          apacs_access.setAuthRespCode(stringTable[200]);
                                      }                                      
                                      
                                      terminal.logging.log(this, 0, 1, stringTable[171]);
                                  }

                                  if (m_bTestMode) {
                                      tag91Data = issuerAuthenticationData.getBytes();
                                  }
                              
                              } else { 
                                  // Assume it is the Issuer Authentication Data received
                                  tag91Data = issuerAuthenticationData.getBytes();
                              }
                          }
                                               
                          
                          terminal.logging.log(this, 0, 3, stringTable[28]);
                          
                          String issuerScriptData = response.getIssuerScriptData();                                              
                      
                          if ((issuerScriptData != null) && !issuerScriptData.equals("")) {

                          	tag71and72ResponseData = issuerScriptData.getBytes();
                          }
                          
                          terminal.logging.log(this, 0, 3, stringTable[24]);
                      
                          if ((tag91Data.length != 0) && (tag71and72ResponseData.length != 0)) {
                              
                              terminal.logging.log(this, 0, 1, stringTable[40]);

                              try { 
                            
                                  byteArray = new byte[tag91Data.length + tag71and72ResponseData.length + 1];
                                  System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                                  byteArray[tag91Data.length] = (byte)0x1f;
                                  System.arraycopy(tag71and72ResponseData, 0, byteArray, (tag91Data.length + 1), tag71and72ResponseData.length);
                                  apacs_access.setApacsIccAuthResponseData001(byteArray);
                              
                              } catch (STSBusinessLogicException e) {
                                  terminal.logging.log(e, 0, 1, stringTable[18] + e.getMessage());
                                  throw e;
                              }
                          
                              terminal.logging.log(this, 0, 3, stringTable[34]);
                                                   
                          } else {
                              
                              if (tag91Data.length != 0) {
                                  terminal.logging.log(this, 0, 3, stringTable[19]);
                                  byteArray = new byte[tag91Data.length + 1];
                                  System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                                  byteArray[tag91Data.length] = (byte)0x1f;
                                  apacs_access.setApacsIccAuthResponseData001(byteArray);
                                  terminal.logging.log(this, 0, 1, stringTable[37]);
                              }                    
                          }                                             
                      }                        
                      else {
                          // Responses that are not ICC pass the issuer authentication data on
                          // unparsed under stringTable[196].
                          if (response.getIssuerAuthenticationData() != null) {
                              parameter_table.put(stringTable[196], response.getIssuerAuthenticationData());
                          }
                      }                
                      
                      
                      
                      if (m_nOutcome == 1) {
                          
                          String authCode = null;
                          
                          String authorisationCode = response.getAuthorisationCode();                              
                      
                          if (authorisationCode != null) {
                              terminal.logging.log(this, 0, 1, stringTable[184]);
                              
                              if (m_bTestMode) {
                                  terminal.logging.log(this, 0, 1, stringTable[155]);
                              }
                              
                          } else {
                              terminal.logging.log(this, 0, 1, stringTable[155]);
                          }
                                                  
                          
                          terminal.logging.log(this, 0, 1, stringTable[147] + bDebitCard);
                          // For debit cards the code has the form "auth|info". Example: "AB12|X|Y"
                          // gives authCode "AB12" and debitInfo "X|Y". For card type "D" the info
                          // is split once more: debitInfo becomes "X" and the part after it, "Y",
                          // is stored under stringTable[137]. authorisationCode must be non-null
                          // on this path.
                          if (bDebitCard) {
                              
                              if (authorisationCode.contains("|")) {
                                  
                                  authCode =  authorisationCode.substring(0, authorisationCode.indexOf("|")); 
                                                    
                                  String debitInfo = authorisationCode.substring(authorisationCode.indexOf("|") + 1);
                                                    
                                  terminal.logging.log(this, 0, 1, stringTable[133] + debitInfo);
                                  String cardType = getCardType(apacs_access.getApplPAN());
                                  
                                  // With card type "D" the debit info must itself contain a '|'.
                                  // Without it, indexOf returns -1, the substring call throws, and
                                  // the outer catch returns the host decision already stored in
                                  // m_nOutcome.
                                  if (cardType != null && !cardType.trim().equals("") && (cardType.trim().equals("D"))) {
                                      String cts = debitInfo.substring(debitInfo.indexOf("|") + 1);
                                      debitInfo = debitInfo.substring(0,debitInfo.indexOf("|"));
                                      terminal.terminalData.put(stringTable[137], cts);
                                      terminal.logging.log(this, 0, 1, stringTable[162] + cts);                        
                                  }
                                  terminal.logging.log(this, 0, 1, stringTable[182] + debitInfo);
                                  terminal.terminalData.put(stringTable[180], debitInfo);
                              } else
                                  authCode =  response.getAuthorisationCode();                                  
                          }
                          
                          // Any non-empty code is split again here, and element 0 replaces the
                          // authCode chosen in the debit branch above. Element 3, when present and
                          // non-empty, is stored as the vendor. Codes with fewer than four
                          // elements store no vendor.
                          if ((authorisationCode != null) && (authorisationCode.length() > 0)) {
                              
                              // String.split treats stringTable[153] as a regular expression, not
                              // as literal text.
                              String[] authCodeArray = authorisationCode.split(stringTable[153]);
                                                        
                              for ( int i=0; i < authCodeArray.length; i++) {
                                  
                                  if (m_bTestMode) {
                                      return i;
                                  }
                                  
                                  if (i == 0) {
                                      authCode = authCodeArray[i];
                                  }
                                  
                                          if (i == 3) {
                                              String vendor = authCodeArray[i];
                                              
                                              if ((vendor != null) && (vendor.length() > 0)) {
                                                  terminal.terminalData.put(stringTable[179], vendor);
                                              }                                        
                                          }                                         
                              }                      
                          }
                          
                          apacs_access.setAuthCode(authCode);
                      }  
                          else {
                              // Decision 84 is returned directly and skips the log line for other
                              // declines.
                              if( response.getAuthorisationDecision() == 84) {
                                  int Response = response.getAuthorisationDecision();
                                  terminal.logging.log(this, 0, 1, stringTable[186]);
                                  return Response;
                              }
                              terminal.logging.log(this, 0, 1, stringTable[146] + m_nOutcome);
                          }   
                      
                      if (m_bTestMode) {
                          m_nOutcome = 5;
                          terminal.logging.log(this, 0, 1, stringTable[17]);
                      }
                    
                      
                      
                  } else {
                      m_nOutcome = 5;
                      terminal.logging.log(this, 0, 1, stringTable[17]);
                  }   
                  
                  
                  return m_nOutcome;    
                }
                
                // Null response on this path: the outcome is reset to 9. For mobile POS type 10
                // with the floor limit exceeded or the stringTable[22] flag set, stringTable[187]
                // is marked in the context table.
                terminal.logging.log(this, 0, 1, stringTable[156]);
                
                int transactionType = apacs_access.getTransactionType();                                        
                m_nOutcome = 9;
                
                if (isMobilePOS && (transactionType == 10) && (floorLimitExceeded || isMobilePOS_BAL)) {                    
                        context_table.put(stringTable[187], new Boolean(true));
                } 
               
                return m_nOutcome;
                }
            }
                
                AuthoriseTCSEPOSTransactionResponse response =  epos_client.authoriseTCSEPOSTransaction(authorisationRequest);               
                
                boolean floorLimitExceeded = false;
                boolean isMobilePOS_BAL = false;

                if (parameter_table.get(stringTable[20]) != null) {
                    // These flags are read before the request result is checked, so the
                    // null-response handling below can use them.
                    floorLimitExceeded = ((Boolean) parameter_table.get(stringTable[20])).booleanValue();

                }

                if (context_table.get(stringTable[22]) != null) {
                    isMobilePOS_BAL = ((Boolean) context_table.get(stringTable[22])).booleanValue();
                }
                
              if (response != null) { 
                  
                      EMVXMLAuthorisationResponse emvxmlAuthorisationResponse = 
                          EMVXMLAuthorisationResponse.unmarshal(new StringReader(response.getResponseData())); 

                      if (emvxmlAuthorisationResponse != null) { 
                          
                          String rrn = emvxmlAuthorisationResponse.getResponseRRN();
                          terminal.logging.log(this, 0, 1, stringTable[164] + rrn);
                          // The RRN is kept in the context table only when it is non-empty.
                          if ((rrn != null) && (rrn.length() > 0)) {
                             context_table.put(stringTable[151], rrn);
                          }
                          
                          long nAuthorisationTxId = emvxmlAuthorisationResponse.getAuthorisationId();
                          parameter_table.put(AUTH_ID, new Long(nAuthorisationTxId));
                          
                          terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationTxId);
                          parameter_table.put(PGTR, PGTR+nAuthorisationTxId);
                      
                        if (response.getStatus() == 0) {
                            
                            String hostTransactionId = emvxmlAuthorisationResponse.getHostTransRefInfo();
                            
                            // The host transaction id is stored only when it is non-blank. The
                            // approved amount is always stored as a Long.
                            if ((hostTransactionId != null) && !(hostTransactionId.trim().equals(""))) {
                                parameter_table.put(stringTable[33], hostTransactionId);
                            }
                            
                            terminal.logging.log(this, 0, 1, stringTable[136] + hostTransactionId );
                            terminal.logging.log(this, 0, 1, stringTable[36] + floorLimitExceeded );
                            long approveAmount = emvxmlAuthorisationResponse.getApprovedAmount();
                            terminal.logging.log(this, 0, 1, stringTable[29] + approveAmount );
                            parameter_table.put(stringTable[30], new Long(approveAmount));
                            
                          
                           m_nOutcome = emvxmlAuthorisationResponse.getAuthorisationDecision();                                              
                            
                            if(bForcePIN && (m_nOutcome == 9)) {
                                terminal.iccData.put(stringTable[190], new Boolean(true));                                
                            }
                            
                            // Decisions 9 and 2 become 5 when the offline limits flag is set. This
                            // runs after the force-PIN check, so a 9 that turns into 5 still has
                            // the stringTable[190] flag set.
                            if((m_nOutcome == 9 
                                    || m_nOutcome == 2) && oflineLimitsExceeded ) { 
                                    
                                
                                m_nOutcome = 5; 
                                terminal.logging.log(this, 0, 1, stringTable[124]);

                            } 
                                
                            
                            if (m_nOutcome == 9) {                                
                                terminal.terminalData.put(stringTable[160], new Boolean(true));

                                if ((bhasCard && (apacs_access.getTransactionType() == 0 || apacs_access
                                    .getTransactionType() == 20))
                                    && (!bDebitCard && !floorLimitExceeded && !isMobilePOS_BAL)) {
                                  terminal.terminalData.put(stringTable[185], stringTable[198]);
                                }
                            }
                              
                          if( apacs_access.getTransactionType() == 10) {
                            if(m_nOutcome == 29) { 
                              terminal.logging.log(this, 0, 1, stringTable[159] + m_nOutcome);

                              context_table.put(stringTable[169], new Integer(m_nOutcome));
                              m_nOutcome = 1;
                            }
                            if(m_nOutcome == 30) { 
                              terminal.logging.log(this, 0, 1, stringTable[157] + m_nOutcome);

                              context_table.put(stringTable[169], new Integer(m_nOutcome));
                              m_nOutcome = 1;
                          }
                        }
                          
                            terminal.logging.log(this, 0, 1, stringTable[38] + m_nOutcome);
                            
                            String authorisationResponseCode = emvxmlAuthorisationResponse.getAuthorisationResponseCode();
                          
                            if ((authorisationResponseCode != null) && !(authorisationResponseCode.equals(""))) {
                              parameter_table.put(stringTable[25], authorisationResponseCode);
                            }   
        
                            
                            // Stricter than the other paths: an empty or null response code never
                            // reaches setAuthRespCode.
                            if (m_nOutcome != 9 
                                    && (authorisationResponseCode != null) && !(authorisationResponseCode.equals(""))) {
                              apacs_access.setAuthRespCode(emvxmlAuthorisationResponse.getAuthorisationResponseCode());
                            }                          
                          
                            
                          if (emvxmlAuthorisationResponse.getICCTransaction()) {
                          
                            authorisationResponseCode = null;
                            byte[] tag91Data = new byte[0];
                            byte[] tag71and72ResponseData = new byte[0];
                            byte[] byteArray;                      
                              
                            String issuerAuthenticationData= emvxmlAuthorisationResponse.getIssuerAuthenticationData();
                          
                              if ((issuerAuthenticationData != null) && !issuerAuthenticationData.equals("")) {
                              terminal.logging.log(this, 0, 1, stringTable[35] + issuerAuthenticationData);
                              int indexOfDash = issuerAuthenticationData.indexOf("-");
                          
                                if ((indexOfDash != -1) && !(issuerAuthenticationData.endsWith("-"))) {
                                              
                                    authorisationResponseCode = issuerAuthenticationData.substring(indexOfDash + 1);                      
                                                                  
                                    // This change to 9 happens after the steps above that react to
                                    // 9 (the stringTable[160] flag, the stringTable[185] entry and
                                    // the guard on setAuthRespCode). It therefore sets none of
                                    // those flags, and any response code already passed to
                                    // setAuthRespCode stays.
                                    if ((authorisationResponseCode.length() >= 4) && (authorisationResponseCode.substring(3, 4).equals("2")) ) {
                                      m_nOutcome = 9;
                                  }
                                      						   
                                  if (m_bTestMode) {
                                    tag91Data = issuerAuthenticationData.getBytes();
                                  }
                              } else { 
                                // Assume it is the Issuer Authentication Data received
                                tag91Data = issuerAuthenticationData.getBytes();
                              }
                            }
                                          
                            terminal.logging.log(this, 0, 3, stringTable[28]);
                              String issuerScriptData= emvxmlAuthorisationResponse.getIssuerScriptData();
                              
                              if ((issuerScriptData != null) && !issuerScriptData.equals("")) {
                                  terminal.logging.log(this, 0, 1, stringTable[26] + issuerScriptData);
                                  tag71and72ResponseData = issuerScriptData.getBytes();
                              }
                              terminal.logging.log(this, 0, 3, stringTable[24]);
                      
                              if ((tag91Data.length != 0) && (tag71and72ResponseData.length != 0)) {
                              terminal.logging.log(this, 0, 1, stringTable[40]);                          
                                try { 
                                    byteArray = new byte[tag91Data.length + tag71and72ResponseData.length + 1];
                                    System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                                    byteArray[tag91Data.length] = (byte)0x1f;
                                    System.arraycopy(tag71and72ResponseData, 0, byteArray, (tag91Data.length + 1), tag71and72ResponseData.length);
                                    apacs_access.setApacsIccAuthResponseData001(byteArray);                              
                                } catch (STSBusinessLogicException e) {
                                  terminal.logging.log(e, 0, 1, stringTable[18] + e.getMessage());
                                  throw e;
                                }                          
                                terminal.logging.log(this, 0, 3, stringTable[34]);                                                   
                              } else {                              
                                if (tag91Data.length != 0) {
                                    terminal.logging.log(this, 0, 3, stringTable[19]);
                                    byteArray = new byte[tag91Data.length + 1];
                                    System.arraycopy(tag91Data, 0, byteArray, 0, tag91Data.length);
                                    byteArray[tag91Data.length] = (byte)0x1f;
                                    apacs_access.setApacsIccAuthResponseData001(byteArray);
                                    terminal.logging.log(this, 0, 1, stringTable[37]);
                                }                    
                              }                                             
                          } else {
                            terminal.logging.log(this, 0, 1, stringTable[148] + emvxmlAuthorisationResponse.getICCTransaction());
                            terminal.logging.log(this, 0, 1, stringTable[35] + emvxmlAuthorisationResponse.getIssuerAuthenticationData());

                              if (emvxmlAuthorisationResponse.getIssuerAuthenticationData() != null) {
                                 parameter_table.put(stringTable[196], emvxmlAuthorisationResponse.getIssuerAuthenticationData());
                              }                    
                          }                
                          
                          // The auth code is stored only when it is non-null.
                          if (m_nOutcome == 1) {
                              terminal.logging.log(this, 0, 1, stringTable[191]);
                              terminal.logging.log(this, 0, 1, stringTable[175] + emvxmlAuthorisationResponse.getAuthorisationCode());
                              if (emvxmlAuthorisationResponse.getAuthorisationCode() != null) {
                                apacs_access.setAuthCode(emvxmlAuthorisationResponse.getAuthorisationCode());
                              }
                          } else {
                              if( emvxmlAuthorisationResponse.getAuthorisationDecision() == 84) {
                                int Response = emvxmlAuthorisationResponse.getAuthorisationDecision();
                                terminal.logging.log(this, 0, 1, stringTable[186]);
                                return Response;
                            }
                            terminal.logging.log(this, 0, 1, stringTable[146] + m_nOutcome);
                          }

                          if (m_bTestMode) {
                            m_nOutcome = 5;
                            terminal.logging.log(this, 0, 1, stringTable[17]);
                          }
                      } else {
                          m_nOutcome = 5;
                          terminal.logging.log(this, 0, 1, stringTable[17]);
                      }

                      if (m_bTestMode) {
                          terminal.logging.log(this, 0, 1, stringTable[128]);
                          terminal.logging.log(this, 0, 1, stringTable[123]);
                      }
                      } else {
                          terminal.logging.log(this, 0, 1, stringTable[128]);
                          terminal.logging.log(this, 0, 1, stringTable[123]);
                      }
                      return m_nOutcome;
                    }                
                      
                      // Null TCS response: no decision is read and the initial 9 is returned.
                      // Unlike the other paths, the stringTable[185] entry here does not exclude
                      // debit cards.
                      terminal.logging.log(this, 0, 1, stringTable[156]);
                      
                      if(bForcePIN) {
                          terminal.iccData.put(stringTable[190], new Boolean(true));
                      }
                      terminal.terminalData.put(stringTable[160], new Boolean(true));
                      if ((bhasCard && (apacs_access.getTransactionType() == 0 || apacs_access
                          .getTransactionType() == 20))
                          && (!floorLimitExceeded && !isMobilePOS_BAL)) {
                        terminal.terminalData.put(stringTable[185], stringTable[198]);
                      }
                      
                      int transactionType = apacs_access.getTransactionType();    
                      if (isMobilePOS && (transactionType == 10) && (floorLimitExceeded || isMobilePOS_BAL)) {                       
                          context_table.put(stringTable[187], new Boolean(true));
                      }                     
            }            
            return m_nOutcome;
          }
        }

        // Reached in test mode, or when the second range lookup finds nothing. The ICC balance is
        // reset to the default and 5 is returned.
        terminal.iccData.put(false, iccData3_Debit);
        terminal.iccData.put(false, iccData3_Credit);
        terminal.iccData.put(false, iccData3_BalEnq);

        String balance = stringTable[126];

        terminal.iccData.put(BALANCE, balance);

        return 5;
      }

        // Empty PAN with a range found: the default balance is stored and 5 is returned.
        terminal.iccData.put(false, iccData3_Debit);
        terminal.iccData.put(false, iccData3_Credit);
        terminal.iccData.put(false, iccData3_BalEnq);

        String balance = stringTable[126];

        terminal.iccData.put(BALANCE, balance);

        return 5;
      }

      // No range at the first lookup. The limit checks and the host call are skipped, and 5 is
      // returned.
      terminal.logging.log(this, 0, 1, stringTable[127]);

      return 5;
    } catch (Exception e) {
     // Returns the current outcome: 9 if no decision was read yet, otherwise the host decision as
     // it stood when the failure occurred. BALANCE is not set on this path.
     terminal.logging.log(this, 0, 1, stringTable[189] + e.getMessage());
     e.printStackTrace();
      return m_nOutcome;
    }    
  }
}
