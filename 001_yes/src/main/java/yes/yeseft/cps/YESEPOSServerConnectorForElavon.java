package yes.yeseft.cps;
import java.io.StringReader;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.epostransaction.objects.EMVXMLAuthorisationResponse;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseTCSEPOSTransactionResponse;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.yeseft.services.YESEFTTransactionManager;

/**
 * Connector for STSBusinessLogic. Referrals are captured through the EPOS client after any stored
 * transactions are replayed, and reversals are sent as an authorisation request.
 */
public class YESEPOSServerConnectorForElavon implements STSBusinessLogic {

  private boolean active;
  private STSTerminal terminal;
  private static int connectTimeout2;
  private static int applTimeout;
  public static final String AUTH_ID;
  public static final String PGTR;
  public static String pinpadName;
  public static boolean XPIInterfaceCardReader;
  private static final String[] STRINGS;

  public YESEPOSServerConnectorForElavon() {
    // A new connector starts inactive.
    initialise();
  }

  private void initialise() {
    active = false;
  }

  public void close() throws STSBusinessLogicException {
    // Closing only marks the connector inactive and keeps the terminal reference.
    active = false;
  }

  /**
   * This method does the actual processing of a referral for the Logic.
   *
   * @return the response of the transaction sent to the external EMV Appl
   * @param requestData contains the transaction request sent to the EMV Appl
   *
   * @see sts.businesslogic.STSBusinessLogic
   * @see java.util.Hashtable
   * @see sts.businesslogic.STSBusinessLogicException
   */
  @Override
  public int doReferral(Hashtable requestData, Hashtable responseData, Hashtable adviceData, int countryCode)
          throws STSBusinessLogicException {
    boolean logging = ConnectorUtils.logging;
    terminal.logging.log(this, 0, 1, STRINGS[65]);
    this.getValues();
    STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(requestData, responseData, adviceData);
    String req = createCaptureReqest(data, requestData, responseData, adviceData);

    EPOSTransactionClient eposClient = new EPOSTransactionClient();

    YESEFTTransactionManager eftManager = YESEFTTransactionManager.getInstance((String) terminal.terminalData.get(STRINGS[60]), (String) terminal.terminalData.get(STRINGS[50]), (String) terminal.terminalData.get(STRINGS[74]));

    // Without a transaction manager nothing can be stored or replayed, so the referral fails
    // before the connection check.
    if (eftManager == null) {
      terminal.logging.log(this, 0, 1, STRINGS[70]);

      throw new STSBusinessLogicException(STRINGS[75]);

    }

    int transResult = 0;
    boolean canDoRefer = false;

    try {
      CheckEPOSServerConnectionResponse responseConnectAvail = eposClient.isConnectionLive();
      terminal.logging.log(this, 0, 1, STRINGS[58] + responseConnectAvail.getConnectionStatus());
      canDoRefer = responseConnectAvail.getConnectionStatus();
      // One retry after switching the client to standby mode. Any exception from either check
      // counts as no connection.
      if (!canDoRefer) {
        eposClient.setStandbyMode();
        responseConnectAvail = eposClient.isConnectionLive();
        canDoRefer = responseConnectAvail.getConnectionStatus();
      }
    } catch (Exception ex) {
      terminal.logging.log(this, 0, 1, STRINGS[57] + ex.getMessage());
      canDoRefer = false;
    }

    // once the server asked for a totals reset, every later capture is added to the totals
    boolean isAmountAdded = false;
    if (canDoRefer) {
      // send the stored transactions first, oldest first
      CaptureEPOSTransactionResponse response = null;
      // Stored transactions are replayed oldest first, before the current one is captured.
      int transCount = eftManager.getTransactionLogCount();

      Boolean stopRequestInProgress;

      int i = 0;
      while (true) {
        if (i >= transCount) {
          stopRequestInProgress = (Boolean) terminal.terminalData.get(STRINGS[63]);
          break;
        }
        stopRequestInProgress = (Boolean) terminal.terminalData.get(STRINGS[63]);
        if (logging) {
          break;
        }
        if (stopRequestInProgress != null && stopRequestInProgress.booleanValue() == true) {
          return (data.getTransactionResult());
        }
        // Always index 0, because every accepted capture removes the head record. The count is
        // read once before the loop, so records added meanwhile wait for a later call.
        String reqCaptureFirst = eftManager.getYESEFTTransaction(0);
        new CaptureEPOSTransactionRequest().setRequestData(reqCaptureFirst);
        response = eposClient.captureEPOSTransaction(reqCaptureFirst);

        // A null reply counts as a lost connection. The current transaction is stored for a later
        // replay unless a stop request is set, and the call ends without an exception.
        if (response == null) {
          terminal.logging.log(this, 0, 1, STRINGS[73]);
          terminal.logging.log(this, 0, 1, STRINGS[68]);

          Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(STRINGS[63]);
          if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
            storeTransaction(requestData, responseData, adviceData, req, eftManager);
          }
          return (data.getTransactionResult());
        }
        // A non-zero status stops the whole referral with an exception and leaves the head record
        // in the log.
        if (response.getStatus() != 0) {
          //-------------Response Status=error---------------------------//
          terminal.logging.log(this, 0, 1, STRINGS[72]);
          terminal.logging.log(this, 0, 1, STRINGS[68]);
          throw new STSBusinessLogicException(STRINGS[59]);
        }
        //-------------Response Status=OK-------------//
        terminal.logging.log(this, 0, 1, STRINGS[71] + i + STRINGS[61] + response.getPGTR());

        if (response.getResetTotals()) {
          try {
            // Once set, this stays true for the rest of the loop, so this record and every later
            // replayed record are added to the fresh totals.
            isAmountAdded = true;
            eftManager.resetTotals();
          } catch (Exception ex) {
            terminal.logging.log(this, 0, 1, STRINGS[55] + ex.getMessage());
            throw new STSBusinessLogicException(STRINGS[52] + ex.getMessage());
          }
        }
        //---Delete the top record from log---//
        try {
          // The head record is removed only after its capture returned status 0 and any totals
          // reset is done, so a failed send leaves it first in the log for the next attempt. If
          // the totals update below then fails, the record is already gone.
          eftManager.removeYESEFTTransaction(0);
        } catch (Exception ex) {
          terminal.logging.log(this, 0, 1, STRINGS[67] + ex.getMessage());

          throw new STSBusinessLogicException(STRINGS[64]);
        }

        boolean isSaleType = true;
        boolean isApproved = false;
        if (isAmountAdded) {
          try {
            java.io.StringReader xmlReader = new java.io.StringReader(reqCaptureFirst);
            EMVCaptureRequest capRequest = EMVCaptureRequest.unmarshal(xmlReader);
            int trnResult = capRequest.getTransResult();
            // Results 1, 2 and 3 count as approved and type 20 counts as a refund; anything else
            // is a sale. For example, result 2 with type 20 updates the totals as an approved
            // refund.
            if (trnResult == 1 || trnResult == 2 || trnResult == 3) // Trans Approved
            {
              isApproved = true;
            }
            int trnType = Integer.parseInt(capRequest.getTransType());
            if (20 == trnType) //Return/Refund
            {
              isSaleType = false;
            }
            eftManager.updateTotals(isApproved, isSaleType, capRequest.getAmnt());
          } catch (Exception ex) {
            terminal.logging.log(this, 0, 1, STRINGS[51] + ex.getMessage());
            throw new STSBusinessLogicException(STRINGS[66] + ex.getMessage());
          }
        } //end of if(isAmountAdded)-//
        i++;
        if (logging) {
          stopRequestInProgress = (Boolean) terminal.terminalData.get(STRINGS[63]);
          break;
        }
      }

      // When a stop request is set, the current capture is not sent at all.
      if (stopRequestInProgress == null || stopRequestInProgress.booleanValue() == false) {
        new CaptureEPOSTransactionRequest();

        terminal.logging.log(this, 0, 1, STRINGS[54]);
        response = eposClient.captureEPOSTransaction(req);
        terminal.logging.log(this, 0, 1, STRINGS[53]);
      }

      if (response != null) {
        if (response.getStatus() == 0) {
          //-------------Response Status=OK-Store the response -------------//
          requestData.put(PGTR, response.getPGTR());
          // Marks a capture the server has accepted in this call.
          terminal.terminalData.put(STRINGS[62],
                  new Boolean(true));

          // Unlike the replay loop, a reset here is followed by the current transaction's totals
          // update.
          if (response.getResetTotals()) {
            try {
              eftManager.resetTotals();
            } catch (Exception ex) {
              terminal.logging.log(this, 0, 1, STRINGS[55] + ex.getMessage());

              throw new STSBusinessLogicException(STRINGS[52] + ex.getMessage());
            }
          }

          transResult = data.getTransactionResult();
          int trnType = data.getTransactionType();

          boolean isSaleType = true;
          boolean isApproved = false;
          if (transResult == 1 || transResult == 2
                  || transResult == 3) // Trans Approved
          {
            isApproved = true;
          }
          if (20 == trnType) //Return/Refund
          {
            isSaleType = false;
          }
          try {
            eftManager.updateTotals(isApproved, isSaleType, data.getAmount());
          } catch (Exception ex) {
            terminal.logging.log(this, 0, 1, STRINGS[55] + ex.getMessage());

            throw new STSBusinessLogicException(STRINGS[52]
                    + ex.getMessage());
          }
          if (!logging) {
            terminal.logging.log(this, 0, 1, STRINGS[69]);
            return transResult;
          }
        } else {
          //-------------Response Status=error---------------------------//
          terminal.logging.log(this, 0, 1, STRINGS[72]);
          terminal.logging.log(this, 0, 1, STRINGS[68]);
          throw new STSBusinessLogicException(STRINGS[56]);
        }
      } else {
        //-------------Response Status=NULL-----------------------------//
        terminal.logging.log(this, 0, 1, STRINGS[73]);
        terminal.logging.log(this, 0, 1, STRINGS[68]);
        Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(STRINGS[63]);
        if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
          storeTransaction(requestData, responseData, adviceData, req, eftManager);
        }
        return (data.getTransactionResult());
      }
    }

    // Reached when the server could not be reached. The transaction is stored for a later replay
    // unless a stop request is set, and transResult is still 0.
    Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(STRINGS[63]);
    if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
      storeTransaction(requestData, responseData, adviceData, req, eftManager);
    }
    terminal.logging.log(this, 0, 1, STRINGS[69]);
    return transResult;
  }

  /*
   * This method does the actual processing of a reversal for the Logic.
   *
   * @return the response of the transaction sent to the external EMV Appl
   * @param requestData contains the transaction request sent to the EMV Appl
   *
   * @see sts.businesslogic.STSBusinessLogic
   * @see java.util.Hashtable
   * @see sts.businesslogic.STSBusinessLogicException
   */
  @Override
  public int doReversal(Hashtable requestData, Hashtable responseData, Hashtable adviceData, int countryCode)
          throws STSBusinessLogicException {
    boolean logging = ConnectorUtils.logging;

    // 9 is returned whenever no authorisation response arrives or none can be read.
    int decision = 9;
    byte[] issuerAuthenticationData = new byte[0];
    byte[] issuerScriptData = new byte[0];
    byte[] issuerCompleteScriptData = new byte[0];

    terminal.logging.log(this, 0, 1, STRINGS[21]);
    EPOSTransactionClient eposClient = new EPOSTransactionClient();
    /*
     * create parameters for call
     */
    STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(requestData, responseData, adviceData);
    data.getTransactionType();
    getValues();
    String req = createAuthReqest(data, requestData, adviceData, true);
    AuthoriseEPOSTransactionRequest request = new AuthoriseEPOSTransactionRequest();
    request.setRequestData(req);

    boolean ecr = false;
    if (terminal.terminalData.get(STRINGS[31]) != null) {
      ecr = ((Boolean) terminal.terminalData.get(STRINGS[31])).booleanValue();
    }

    AuthoriseEPOSTransactionResponse epostResponse = null;
    AuthoriseTCSEPOSTransactionResponse epostTCSResponse = null;
    // A request is sent only when both the XPI card reader flag and the terminal flag are set.
    // Otherwise nothing is sent, no data is changed, and 9 is returned.
    if (XPIInterfaceCardReader && ecr) {
      // Pinpad names with either prefix use the plain authorisation call; all other names use the
      // TCS variant.
      if (pinpadName.startsWith(STRINGS[8]) || pinpadName.startsWith(STRINGS[7])) {
        epostResponse = eposClient.authoriseEPOSTransaction(req);

        if (epostResponse == null) {
          return (decision);
        }
      } else {
        epostTCSResponse = eposClient.authoriseTCSEPOSTransaction(req);

        if (epostTCSResponse == null) {
          return (decision);
        }
      }

      EMVXMLAuthorisationResponse emvResponse = null;

      // Only the TCS reply is parsed as XML. If it cannot be read, emvResponse stays null and none
      // of its fields are set.
      if (epostTCSResponse != null) {
        String response = epostTCSResponse.getResponseData();
        java.io.StringReader xmlReader = new java.io.StringReader(response);
        try {
          emvResponse = EMVXMLAuthorisationResponse.unmarshal(xmlReader);
        } catch (Exception ex) {
          // an unreadable response leaves emvResponse null
        }
      }

      if (emvResponse != null) {
        long authId = emvResponse.getAuthorisationId();
        requestData.put(AUTH_ID, new Long(authId));
        terminal.logging.log(this, 0, 1, STRINGS[39] + authId);
        // The stored value is the PGTR constant followed by the authorisation id, for example PGTR
        // + "12345" for id 12345.
        requestData.put(PGTR, PGTR + authId);

        if (epostTCSResponse.getStatus() == 0) {
          // Now set the values, first check what mode of processing is required
          boolean onlineOfflineRequired = false;
          if (requestData.get(STRINGS[20]) != null) {
            onlineOfflineRequired = ((Boolean) requestData.get(STRINGS[20])).booleanValue();
          }
          if (adviceData.get(STRINGS[22]) != null) {
            ((Boolean) adviceData.get(STRINGS[22])).booleanValue();
          }

          String emvAppIndicator = emvResponse.getHostTransRefInfo();
          if (emvAppIndicator != null) {
            // A blank host reference is not stored, so an earlier value under this key is kept.
            if (!emvAppIndicator.trim().equals("")) {
              requestData.put(STRINGS[33], emvAppIndicator);
            }
          }

          terminal.logging.log(this, 0, 1, STRINGS[36] + onlineOfflineRequired);
          requestData.put(STRINGS[41], new Boolean(true));

          long amount = emvResponse.getApprovedAmount();
          terminal.logging.log(this, 0, 1, STRINGS[29] + amount);
          // The approved amount from the reply is stored as a Long, so it may differ from the
          // requested amount.
          requestData.put(STRINGS[30], new Long(amount));

          /*
           * now set the rc and the other values
           */
          decision = emvResponse.getAuthorisationDecision();
          terminal.logging.log(this, 0, 1, STRINGS[38] + decision);

          // add the auth response code to data
          String strAuthRespCode = emvResponse.getAuthorisationResponseCode();
          if (strAuthRespCode != null) {
            requestData.put(STRINGS[25], strAuthRespCode);
          }

          // The response code is copied into the APACS data only when the decision is not 9.
          if (decision != 9) {
            String authRespCodeXML = emvResponse.getAuthorisationResponseCode();

            data.setAuthRespCode(authRespCodeXML);
          }

          iccData:
          if (emvResponse.getICCTransaction()) {
            int length = 0;
            // The buffers are cleared for each reply, so data from an earlier reply is never sent.
            issuerAuthenticationData = new byte[0];
            issuerScriptData = new byte[0];
            issuerCompleteScriptData = new byte[0];
            String temp = emvResponse.getIssuerAuthenticationData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, STRINGS[35] + temp);
                int pos = temp.indexOf("-");
                // if there is a - and it is not the last char
                if (pos != -1 && !temp.endsWith("-")) {
                  // Example: for a value ending in "-0012" the text after the dash is "0012". Its
                  // fourth character is "2", so the decision becomes 9.
                  String zroNum = temp.substring(pos + 1);
                  // a 2 in the fourth place after the - sets the decision to 9
                  if (zroNum.length() >= 4) {
                    if (zroNum.substring(3, 4).equals("2")) {
                      decision = 9;
                    }
                  }

                  if (logging) {
                    issuerAuthenticationData = temp.getBytes();
                  }
                } else {
                  issuerAuthenticationData = temp.getBytes();
                }
              }
            }

            terminal.logging.log(this, 0, 3, STRINGS[28]);
            temp = emvResponse.getIssuerScriptData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, STRINGS[26] + temp);
                issuerScriptData = temp.getBytes();
              }
            }

            terminal.logging.log(this, 0, 3, STRINGS[24]);
            // Combined layout: authentication data, one 0x1F separator byte, then script data. For
            // example, 10 and 20 bytes give a 31-byte array with the separator at index 10.
            if (issuerAuthenticationData.length != 0 && issuerScriptData.length != 0) {
              terminal.logging.log(this, 0, 1, STRINGS[40]);

              try {
                length = issuerAuthenticationData.length;
                length += issuerScriptData.length;
                // Add for separator
                length++;
                issuerCompleteScriptData = new byte[length];
                // Now populate
                System.arraycopy(issuerAuthenticationData, 0,
                        issuerCompleteScriptData, 0,
                        issuerAuthenticationData.length);
                // Add Seperator
                issuerCompleteScriptData[issuerAuthenticationData.length] = (byte) 0x1F;
                System.arraycopy(issuerScriptData, 0,
                        issuerCompleteScriptData,
                        issuerAuthenticationData.length + 1,
                        issuerScriptData.length);
                data.setApacsIccAuthResponseData001(issuerCompleteScriptData);
              } catch (STSBusinessLogicException ex) {
                terminal.logging.log(ex, 0, 1, STRINGS[18] + ex.getMessage());
                throw ex;
              }
              terminal.logging.log(this, 0, 3, STRINGS[34]);
              if (!logging) {
                break iccData;
              }
            }

            // Authentication data with no script data is sent with a trailing 0x1F, so 10 bytes
            // become 11.
            if (issuerAuthenticationData.length != 0) {
              terminal.logging.log(this, 0, 3, STRINGS[19]);
              byte[] tmpIssAuthData = new byte[issuerAuthenticationData.length + 1];
              System.arraycopy(issuerAuthenticationData, 0, tmpIssAuthData, 0, issuerAuthenticationData.length);
              tmpIssAuthData[issuerAuthenticationData.length] = (byte) 0x1F;

              data.setApacsIccAuthResponseData001(tmpIssAuthData);
              terminal.logging.log(this, 0, 1, STRINGS[37]);
            }
          }

          /*
           * end auth data setting
           */
          if (logging) {
            terminal.logging.log(this, 0, 1, STRINGS[17]);
          }
        } else {
          terminal.logging.log(this, 0, 1, STRINGS[17]);
        }

        if (!logging) {
          terminal.logging.log(this, 0, 1, STRINGS[23]);
          return (decision);
        }
      }

      if (epostResponse != null) {
        terminal.logging.log(this, 0, 1, STRINGS[27]);

        // This path sets the same authorisation fields as the TCS path, except the host reference
        // and the approved amount.
        long authId = epostResponse.getAuthorisationId();
        requestData.put(AUTH_ID, new Long(authId));
        terminal.logging.log(this, 0, 1, STRINGS[39] + authId);
        requestData.put(PGTR, PGTR + authId);

        if (epostResponse.getStatus() == 0) {
          if (requestData.get(STRINGS[20]) != null) {
            ((Boolean) requestData.get(STRINGS[20])).booleanValue();
          }
          if (adviceData.get(STRINGS[22]) != null) {
            ((Boolean) adviceData.get(STRINGS[22])).booleanValue();
          }

          requestData.put(STRINGS[41],
                  new Boolean(true));

          decision = epostResponse.getAuthorisationDecision();
          terminal.logging.log(this, 0, 1, STRINGS[38] + decision);
          // add the auth response code to data
          String strAuthRespCode = epostResponse.getAuthorisationResponseCode();
          if (strAuthRespCode != null) {
            requestData.put(STRINGS[25], strAuthRespCode);
          }

          if (decision != 9) {
            String authRespCodeXML = epostResponse.getAuthorisationResponseCode();
            data.setAuthRespCode(authRespCodeXML);
          }

          iccData:
          if (epostResponse.isICCTransaction()) {
            int length = 0;
            issuerAuthenticationData = new byte[0];
            issuerScriptData = new byte[0];
            issuerCompleteScriptData = new byte[0];
            String temp = epostResponse.getIssuerAuthenticationData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, STRINGS[35] + temp);
                int pos = temp.indexOf("-");
                // if there is a - and it is not the last char
                if (pos != -1 && !temp.endsWith("-")) {
                  String zroNum = temp.substring(pos + 1);
                  // a 2 in the fourth place after the - sets the decision to 9
                  if (zroNum.length() >= 4) {
                    if (zroNum.substring(3, 4).equals("2")) {
                      decision = 9;
                    }
                  }

                  if (logging) {
                    issuerAuthenticationData = temp.getBytes();
                  }
                } else {
                  issuerAuthenticationData = temp.getBytes();
                }
              }
            }

            terminal.logging.log(this, 0, 3, STRINGS[28]);
            temp = epostResponse.getIssuerScriptData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, STRINGS[26] + temp);
                issuerScriptData = temp.getBytes();
              }
            }

            terminal.logging.log(this, 0, 3, STRINGS[24]);
            if (issuerAuthenticationData.length != 0 && issuerScriptData.length != 0) {
              terminal.logging.log(this, 0, 1, STRINGS[40]);

              try {
                length = issuerAuthenticationData.length;
                length += issuerScriptData.length;
                // Add for separator
                length++;
                issuerCompleteScriptData = new byte[length];
                // Now populate
                System.arraycopy(issuerAuthenticationData, 0,
                        issuerCompleteScriptData, 0,
                        issuerAuthenticationData.length);
                // Add Seperator
                issuerCompleteScriptData[issuerAuthenticationData.length] = (byte) 0x1F;
                System.arraycopy(issuerScriptData, 0,
                        issuerCompleteScriptData,
                        issuerAuthenticationData.length + 1,
                        issuerScriptData.length);
                data.setApacsIccAuthResponseData001(issuerCompleteScriptData);
              } catch (STSBusinessLogicException ex) {
                terminal.logging.log(ex, 0, 1, STRINGS[18] + ex.getMessage());
                throw ex;
              }
              terminal.logging.log(this, 0, 3, STRINGS[34]);
              if (!logging) {
                break iccData;
              }
            }

            if (issuerAuthenticationData.length != 0) {
              terminal.logging.log(this, 0, 3, STRINGS[19]);
              byte[] tmpIssAuthData = new byte[issuerAuthenticationData.length + 1];
              System.arraycopy(issuerAuthenticationData, 0, tmpIssAuthData, 0, issuerAuthenticationData.length);
              tmpIssAuthData[issuerAuthenticationData.length] = (byte) 0x1F;

              data.setApacsIccAuthResponseData001(tmpIssAuthData);
              terminal.logging.log(this, 0, 1, STRINGS[37]);
            }
          }

          /*
           * end auth data setting
           */

          if (logging) {
            terminal.logging.log(this, 0, 1, STRINGS[17]);
          }
        } else {
          terminal.logging.log(this, 0, 1, STRINGS[17]);
        } //end if(status!=0)-//

        if (logging) {
          terminal.logging.log(this, 0, 1, STRINGS[32]);
        }
      } else {
        terminal.logging.log(this, 0, 1, STRINGS[32]);
      }
    }
    terminal.logging.log(this, 0, 1, STRINGS[23]);
    return (decision);
  }

  @Override
  public int getApplTimeout() {

    return applTimeout;

  }
}
