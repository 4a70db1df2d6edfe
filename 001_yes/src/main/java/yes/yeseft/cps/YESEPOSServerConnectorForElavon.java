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
import java.text.DecimalFormat;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.epostransaction.objects.EMVAuthorisationGiftCardResponse;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;
import sts.common.STSBerTlv;
import sts.common.STSPacking;
import java.io.PrintWriter;
import java.io.StringWriter;
import yes.api.parameters.response.CaptureGiftCardEPOSTransactionResponse;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import sts.businesslogic.STSEMVAPACSDataAccess;

/**
 * Implements the terminal's business-logic contract. One instance serves the terminal given to
 * setParent, but pinpadName and XPIInterfaceCardReader are static and are therefore shared by
 * every instance in the JVM.
 */
public class YESEPOSServerConnectorForElavon implements STSBusinessLogic {

  /**
   * Set by open and cleared by the constructor and by close; only getState reads it, and no other
   * method checks it before doing work.
   */
  private boolean active;
  /**
   * The terminal passed to setParent. Its logging, terminalData and iccData are used by nearly
   * every method, so calling those methods before setParent fails on the first dereference with a
   * NullPointerException.
   */
  private STSTerminal terminal;
  private static int connectTimeout2;
  private static int applTimeout;
  /**
   * Key under which the server's authorisation id is stored as a Long in the request table. It is
   * decoded once in the static block, as are PGTR and BALANCE; BALANCE is the iccData key for the
   * display balance, which holds either a formatted amount or the default text at
   * stringTable[126].
   */
  public static final String AUTH_ID;
  /**
   * Used both as a key and as a text prefix: after an authorisation the request table maps PGTR to
   * the PGTR text followed by the authorisation id, while after a successful capture it maps PGTR
   * to the PGTR text returned by the server.
   */
  public static final String PGTR;
  /**
   * Static, so shared by every instance. getValues copies it from terminalData, and prefix tests
   * on it pick the request builder and, in getApproval and doReversal, which of the two authorise
   * calls is made.
   */
  public static String pinpadName;
  /**
   * Loaded by getValues from the same terminalData entry, stringTable[77], that getApproval reads
   * as bhasCard and postTransaction as preSwipeFlag. Together with POS entry mode 5 it selects the
   * XPI request builders.
   */
  public static boolean XPIInterfaceCardReader;
        // filled in by the static initialiser
  private static final String[] stringTable;

	static {

		// The three public constants and the table share one decode path: toXorChars prepares the
		// characters and decodeXorChars applies the positional key and interns the result.
		AUTH_ID = decodeXorChars(toXorChars(""));
		BALANCE = decodeXorChars(toXorChars(""));
		PGTR = decodeXorChars(toXorChars(""));

		// decode the string table
		String[] S = new String[210];
		// All 210 slots are decoded before the array is published, so indexes 0 to 209 are usable
		// once the class has loaded; an index of 210 or more throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < S.length; k++) {
			S[k] = decodeXorChars(toXorChars(""));
		}

		stringTable = S;
	}

  /**
   * A new connector starts inactive; open must be called before getState reports true.
   */
  public YESEPOSServerConnectorForElavon() {
    initialise();
  }

  private void initialise() {
    active = false;
  }

  public void close() throws STSBusinessLogicException {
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
    // Read once per call. When ConnectorUtils.logging is set, the backlog loop below stops before
    // sending any stored record, and after a successful capture the method does not return early
    // but falls through to the final block, which also stores the current transaction.
    boolean logging = ConnectorUtils.logging;
    terminal.logging.log(this, 0, 1, stringTable[65]);
    // Refreshes pinpadName and XPIInterfaceCardReader, which createCaptureReqest consults on the
    // next line to choose a builder.
    this.getValues();
    STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(requestData, responseData, adviceData);
    // The capture XML is built before any network call so that the same string can either be sent
    // now or handed to storeTransaction when the server cannot take it.
    String req = createCaptureReqest(data, requestData, responseData, adviceData);

    EPOSTransactionClient eposClient = new EPOSTransactionClient();

    // The manager holding the offline log is looked up from three terminalData strings. A null
    // result is fatal here and throws before anything is sent or stored.
    YESEFTTransactionManager eftManager = YESEFTTransactionManager.getInstance((String) terminal.terminalData.get(stringTable[60]), (String) terminal.terminalData.get(stringTable[50]), (String) terminal.terminalData.get(stringTable[74]));

    if (eftManager == null) {
      terminal.logging.log(this, 0, 1, stringTable[70]);

      throw new STSBusinessLogicException(stringTable[75]);

    }

    // Stays 0 unless the current capture succeeds. The offline exit at the end returns this value,
    // so an unreachable server gives 0 rather than the transaction result.
    int transResult = 0;
    boolean canDoRefer = false;

    // Liveness check with one retry: if the first answer is false, setStandbyMode is called and
    // the server is asked once more. Any exception, including one from the retry, counts as not
    // live and leads straight to the store path at the end.
    try {
      CheckEPOSServerConnectionResponse responseConnectAvail = eposClient.isConnectionLive();
      terminal.logging.log(this, 0, 1, stringTable[58] + responseConnectAvail.getConnectionStatus());
      canDoRefer = responseConnectAvail.getConnectionStatus();
      if (!canDoRefer) {
        eposClient.setStandbyMode();
        responseConnectAvail = eposClient.isConnectionLive();
        canDoRefer = responseConnectAvail.getConnectionStatus();
      }
    } catch (Exception ex) {
      terminal.logging.log(this, 0, 1, stringTable[57] + ex.getMessage());
      canDoRefer = false;
    }

    // once the server asked for a totals reset, every later capture is added to the totals
    boolean isAmountAdded = false;
    if (canDoRefer) {
      // send the stored transactions first, oldest first
      CaptureEPOSTransactionResponse response = null;
      // The count is read once. Each pass sends index 0 and removes it only after it is accepted,
      // so index 0 is always the oldest record still waiting, and i counts the records sent during
      // this call.
      int transCount = eftManager.getTransactionLogCount();

      Boolean stopRequestInProgress;

      int i = 0;
      // The stop flag in terminalData under stringTable[63] is read on every pass. When it is true
      // the method returns the transaction result at once, leaving the backlog and the current
      // transaction both unsent and unstored.
      while (true) {
        if (i >= transCount) {
          stopRequestInProgress = (Boolean) terminal.terminalData.get(stringTable[63]);
          break;
        }
        stopRequestInProgress = (Boolean) terminal.terminalData.get(stringTable[63]);
        if (logging) {
          break;
        }
        if (stopRequestInProgress != null && stopRequestInProgress.booleanValue() == true) {
          return (data.getTransactionResult());
        }
        String reqCaptureFirst = eftManager.getYESEFTTransaction(0);
        new CaptureEPOSTransactionRequest().setRequestData(reqCaptureFirst);
        response = eposClient.captureEPOSTransaction(reqCaptureFirst);

        // The server gave no answer: the current transaction is appended behind the unsent
        // backlog, unless a stop is pending, and the method returns. Records not yet sent stay in
        // the log for the next call.
        if (response == null) {
          terminal.logging.log(this, 0, 1, stringTable[73]);
          terminal.logging.log(this, 0, 1, stringTable[68]);

          Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(stringTable[63]);
          if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
            storeTransaction(requestData, responseData, adviceData, req, eftManager);
          }
          return (data.getTransactionResult());
        }
        // A rejected stored record throws. Because removal comes later, the record stays at the
        // head of the log and will be the first one sent next time.
        if (response.getStatus() != 0) {
          //-------------Response Status=error---------------------------//
          terminal.logging.log(this, 0, 1, stringTable[72]);
          terminal.logging.log(this, 0, 1, stringTable[68]);
          throw new STSBusinessLogicException(stringTable[59]);
        }
        //-------------Response Status=OK-------------//
        terminal.logging.log(this, 0, 1, stringTable[71] + i + stringTable[61] + response.getPGTR());

        // A reset request switches totals tracking on for this record and for every later record
        // in the same call, and the manager's totals are cleared before the record is removed from
        // the log.
        if (response.getResetTotals()) {
          try {
            isAmountAdded = true;
            eftManager.resetTotals();
          } catch (Exception ex) {
            terminal.logging.log(this, 0, 1, stringTable[55] + ex.getMessage());
            throw new STSBusinessLogicException(stringTable[52] + ex.getMessage());
          }
        }
        //---Delete the top record from log---//
        try {
          // Removal happens only after acceptance and any reset. If it fails the method throws and
          // the record remains, so it would be sent a second time on the next call.
          eftManager.removeYESEFTTransaction(0);
        } catch (Exception ex) {
          terminal.logging.log(this, 0, 1, stringTable[67] + ex.getMessage());

          throw new STSBusinessLogicException(stringTable[64]);
        }

        boolean isSaleType = true;
        boolean isApproved = false;
        // After a reset each sent record is added back to the totals by reading its own stored XML
        // rather than the current transaction. A stored record with result 2, type 20 and its
        // amount becomes updateTotals(true, false, amount).
        if (isAmountAdded) {
          try {
            java.io.StringReader xmlReader = new java.io.StringReader(reqCaptureFirst);
            EMVCaptureRequest capRequest = EMVCaptureRequest.unmarshal(xmlReader);
            int trnResult = capRequest.getTransResult();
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
            terminal.logging.log(this, 0, 1, stringTable[51] + ex.getMessage());
            throw new STSBusinessLogicException(stringTable[66] + ex.getMessage());
          }
        } //end of if(isAmountAdded)-//
        // The counter appears only in the log line above; progress through the log relies on
        // removing index 0, not on i.
        i++;
        if (logging) {
          stopRequestInProgress = (Boolean) terminal.terminalData.get(stringTable[63]);
          break;
        }
      }

      // The current transaction is captured only when no stop was requested; with a stop pending
      // the method returns the transaction result without sending or storing it.
      if (stopRequestInProgress == null || stopRequestInProgress.booleanValue() == false) {
        new CaptureEPOSTransactionRequest();

        terminal.logging.log(this, 0, 1, stringTable[54]);
        response = eposClient.captureEPOSTransaction(req);
        terminal.logging.log(this, 0, 1, stringTable[53]);
      } else {
        return (data.getTransactionResult());
      }

      // On success the server's PGTR replaces any value in the request table, and a Boolean true
      // goes under stringTable[62], the same entry storeTransaction sets after storing.
      if (response != null) {
        if (response.getStatus() == 0) {
          //-------------Response Status=OK-Store the response -------------//
          requestData.put(PGTR, response.getPGTR());
          terminal.terminalData.put(stringTable[62],
                  new Boolean(true));

          // The current capture honours a reset request as well, but unlike the backlog its totals
          // are updated below whether or not a reset was asked for.
          if (response.getResetTotals()) {
            try {
              eftManager.resetTotals();
            } catch (Exception ex) {
              terminal.logging.log(this, 0, 1, stringTable[55] + ex.getMessage());

              throw new STSBusinessLogicException(stringTable[52] + ex.getMessage());
            }
          }

          // The transaction result becomes the return value. For example result 1 with type 20 is
          // counted as an approved refund: updateTotals(true, false, amount).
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
            terminal.logging.log(this, 0, 1, stringTable[55] + ex.getMessage());

            throw new STSBusinessLogicException(stringTable[52]
                    + ex.getMessage());
          }
          // Without the logging flag this is the normal successful exit. With it, control falls
          // through to the final block and the same transaction is also stored.
          if (!logging) {
            terminal.logging.log(this, 0, 1, stringTable[69]);
            return transResult;
          }
        } else {
          //-------------Response Status=error---------------------------//
          terminal.logging.log(this, 0, 1, stringTable[72]);
          terminal.logging.log(this, 0, 1, stringTable[68]);
          // A rejected current capture throws and is not stored, unlike the no-answer case.
          throw new STSBusinessLogicException(stringTable[56]);
        }
      } else {
        //-------------Response Status=NULL-----------------------------//
        terminal.logging.log(this, 0, 1, stringTable[73]);
        terminal.logging.log(this, 0, 1, stringTable[68]);
        // The server did not answer the current capture: it is stored unless a stop was requested,
        // and the transaction result is returned.
        Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(stringTable[63]);
        if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
          storeTransaction(requestData, responseData, adviceData, req, eftManager);
        }
        return (data.getTransactionResult());
      }
    }

    // Reached when the server is not live, or after a success with the logging flag set. The
    // current transaction is stored unless a stop is pending, and transResult, still 0 in the
    // offline case, is returned.
    Boolean stopRequestInProgress1 = (Boolean) terminal.terminalData.get(stringTable[63]);
    if ((stopRequestInProgress1 == null) || (stopRequestInProgress1.booleanValue() == false)) {
      storeTransaction(requestData, responseData, adviceData, req, eftManager);
    }
    // The log line and return are shared by the offline case and the logging case.
    terminal.logging.log(this, 0, 1, stringTable[69]);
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
    // Read once; with ConnectorUtils.logging set, the ICC handling and the exits below take
    // different branches, as noted where they occur.
    boolean logging = ConnectorUtils.logging;

    // 9 is returned whenever no usable response arrives. It is replaced only by the decision from
    // a status-0 response, and that decision can be forced back to 9 by the issuer data check.
    int decision = 9;
    byte[] issuerAuthenticationData = new byte[0];
    byte[] issuerScriptData = new byte[0];
    byte[] issuerCompleteScriptData = new byte[0];

    terminal.logging.log(this, 0, 1, stringTable[21]);
    EPOSTransactionClient eposClient = new EPOSTransactionClient();
    /*
     * create parameters for call
     */
    STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(requestData, responseData, adviceData);
    data.getTransactionType();
    getValues();
    // The authorisation XML is built with isCatchTxn true, whereas getApproval passes false.
    String req = createAuthReqest(data, requestData, adviceData, true);
    AuthoriseEPOSTransactionRequest request = new AuthoriseEPOSTransactionRequest();
    request.setRequestData(req);

    // The Boolean under stringTable[31], which getApproval reads as bForcePIN and balBit, must be
    // true together with XPIInterfaceCardReader for any request to be sent. Otherwise the method
    // returns 9 without contacting the server and without a liveness check.
    boolean ecr = false;
    if (terminal.terminalData.get(stringTable[31]) != null) {
      ecr = ((Boolean) terminal.terminalData.get(stringTable[31])).booleanValue();
    }

    AuthoriseEPOSTransactionResponse epostResponse = null;
    AuthoriseTCSEPOSTransactionResponse epostTCSResponse = null;
    if (XPIInterfaceCardReader && ecr) {
      // The pinpad prefix picks the call: a name starting with stringTable[8] or [7] uses the
      // plain authorise response, any other name the TCS response whose XML is parsed below. Only
      // one of the two responses is ever set, and a null one returns 9 at once.
      if (pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])) {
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

      // The TCS response carries its fields as XML in getResponseData. If unmarshalling fails
      // emvResponse stays null, this whole block is skipped, and with epostResponse also null the
      // method returns 9.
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
        // The id is stored as a Long under AUTH_ID and, appended to the PGTR text, under PGTR; an
        // id of 1234 gives the PGTR text followed by 1234. Both are written before the status is
        // checked.
        long authId = emvResponse.getAuthorisationId();
        requestData.put(AUTH_ID, new Long(authId));
        terminal.logging.log(this, 0, 1, stringTable[39] + authId);
        requestData.put(PGTR, PGTR + authId);

        // Fields are copied only for status 0; any other status only logs and keeps decision 9.
        if (epostTCSResponse.getStatus() == 0) {
          // Now set the values, first check what mode of processing is required
          boolean onlineOfflineRequired = false;
          // The flag under stringTable[20] is read only for the log line further down; it does not
          // change the flow.
          if (requestData.get(stringTable[20]) != null) {
            onlineOfflineRequired = ((Boolean) requestData.get(stringTable[20])).booleanValue();
          }
          if (adviceData.get(stringTable[22]) != null) {
            ((Boolean) adviceData.get(stringTable[22])).booleanValue();
          }

          // The host reference is stored under stringTable[33] only when it is non-blank, so a
          // blank value leaves any earlier entry in place.
          String emvAppIndicator = emvResponse.getHostTransRefInfo();
          if (emvAppIndicator != null) {
            if (!emvAppIndicator.trim().equals("")) {
              requestData.put(stringTable[33], emvAppIndicator);
            }
          }

          terminal.logging.log(this, 0, 1, stringTable[36] + onlineOfflineRequired);
          // Boolean true under stringTable[41] is set for every status-0 response, on both
          // response types.
          requestData.put(stringTable[41], new Boolean(true));

          // The server's approved amount is stored as a Long under stringTable[30], next to the
          // other response fields.
          long amount = emvResponse.getApprovedAmount();
          terminal.logging.log(this, 0, 1, stringTable[29] + amount);
          requestData.put(stringTable[30], new Long(amount));

          /*
           * now set the rc and the other values
           */
          decision = emvResponse.getAuthorisationDecision();
          terminal.logging.log(this, 0, 1, stringTable[38] + decision);

          // add the auth response code to data
          String strAuthRespCode = emvResponse.getAuthorisationResponseCode();
          // The response code is kept in the request table whenever it is present, but it is set
          // on the data object only when the decision is not 9.
          if (strAuthRespCode != null) {
            requestData.put(stringTable[25], strAuthRespCode);
          }

          if (decision != 9) {
            String authRespCodeXML = emvResponse.getAuthorisationResponseCode();

            data.setAuthRespCode(authRespCodeXML);
          }

          // Labelled so that the combined-data case can leave the block early with break; when
          // both issuer fields arrive and logging is off, the authentication-only step below is
          // skipped.
          iccData:
          if (emvResponse.getICCTransaction()) {
            int length = 0;
            issuerAuthenticationData = new byte[0];
            issuerScriptData = new byte[0];
            issuerCompleteScriptData = new byte[0];
            String temp = emvResponse.getIssuerAuthenticationData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, stringTable[35] + temp);
                // Authentication data with a dash is parsed: the text after the first dash is
                // checked, and a '2' as its fourth character forces decision 9. For "AB-0012" the
                // tail is "0012", its fourth character is 2, so decision becomes 9. With such a
                // dash the raw bytes are kept only when logging is on; with no dash, or with the
                // dash last, the whole string is used as authentication data.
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

            terminal.logging.log(this, 0, 3, stringTable[28]);
            temp = emvResponse.getIssuerScriptData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, stringTable[26] + temp);
                issuerScriptData = temp.getBytes();
              }
            }

            terminal.logging.log(this, 0, 3, stringTable[24]);
            // Both parts present: the result is the authentication bytes, one 0x1F separator, then
            // the script bytes. With 8 and 10 bytes the array has 19 entries, the separator at
            // index 8 and the script from index 9.
            if (issuerAuthenticationData.length != 0 && issuerScriptData.length != 0) {
              terminal.logging.log(this, 0, 1, stringTable[40]);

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
                terminal.logging.log(ex, 0, 1, stringTable[18] + ex.getMessage());
                throw ex;
              }
              terminal.logging.log(this, 0, 3, stringTable[34]);
              // With logging off the ICC block ends here. With it on, control continues to the
              // next step, which replaces the combined array with the authentication bytes plus a
              // trailing 0x1F.
              if (!logging) {
                break iccData;
              }
            }

            // Authentication data alone is passed on with a trailing 0x1F, so 8 bytes become 9.
            // Script data without authentication data sets nothing on the data object.
            if (issuerAuthenticationData.length != 0) {
              terminal.logging.log(this, 0, 3, stringTable[19]);
              byte[] tmpIssAuthData = new byte[issuerAuthenticationData.length + 1];
              System.arraycopy(issuerAuthenticationData, 0, tmpIssAuthData, 0, issuerAuthenticationData.length);
              tmpIssAuthData[issuerAuthenticationData.length] = (byte) 0x1F;

              data.setApacsIccAuthResponseData001(tmpIssAuthData);
              terminal.logging.log(this, 0, 1, stringTable[37]);
            }
          }

          /*
           * end auth data setting
           */
          if (logging) {
            terminal.logging.log(this, 0, 1, stringTable[17]);
          }
        } else {
          terminal.logging.log(this, 0, 1, stringTable[17]);
        }

        // With logging off, a parsed TCS response ends the call here. With it on, control reaches
        // the plain-response check, which is null on this path, so only the closing log lines
        // follow.
        if (!logging) {
          terminal.logging.log(this, 0, 1, stringTable[23]);
          return (decision);
        }
      }

      // The plain response follows the same steps as the TCS one but has no host reference,
      // approved amount or mode log, and its ICC accessor is isICCTransaction.
      if (epostResponse != null) {
        terminal.logging.log(this, 0, 1, stringTable[27]);

        long authId = epostResponse.getAuthorisationId();
        requestData.put(AUTH_ID, new Long(authId));
        terminal.logging.log(this, 0, 1, stringTable[39] + authId);
        requestData.put(PGTR, PGTR + authId);

        // As above, only a status-0 response changes the decision or the tables; the flags under
        // stringTable[20] and [22] are read and not used.
        if (epostResponse.getStatus() == 0) {
          if (requestData.get(stringTable[20]) != null) {
            ((Boolean) requestData.get(stringTable[20])).booleanValue();
          }
          if (adviceData.get(stringTable[22]) != null) {
            ((Boolean) adviceData.get(stringTable[22])).booleanValue();
          }

          requestData.put(stringTable[41],
                  new Boolean(true));

          decision = epostResponse.getAuthorisationDecision();
          terminal.logging.log(this, 0, 1, stringTable[38] + decision);
          // add the auth response code to data
          String strAuthRespCode = epostResponse.getAuthorisationResponseCode();
          if (strAuthRespCode != null) {
            requestData.put(stringTable[25], strAuthRespCode);
          }

          if (decision != 9) {
            String authRespCodeXML = epostResponse.getAuthorisationResponseCode();
            data.setAuthRespCode(authRespCodeXML);
          }

          // Same ICC handling as the TCS branch, including the '2' check that forces 9, the
          // logging-dependent break and the authentication-only fallback.
          iccData:
          if (epostResponse.isICCTransaction()) {
            int length = 0;
            issuerAuthenticationData = new byte[0];
            issuerScriptData = new byte[0];
            issuerCompleteScriptData = new byte[0];
            String temp = epostResponse.getIssuerAuthenticationData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, stringTable[35] + temp);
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

            terminal.logging.log(this, 0, 3, stringTable[28]);
            temp = epostResponse.getIssuerScriptData();
            if (temp != null) {
              if (!temp.equals("")) {
                terminal.logging.log(this, 0, 1, stringTable[26] + temp);
                issuerScriptData = temp.getBytes();
              }
            }

            terminal.logging.log(this, 0, 3, stringTable[24]);
            if (issuerAuthenticationData.length != 0 && issuerScriptData.length != 0) {
              terminal.logging.log(this, 0, 1, stringTable[40]);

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
                terminal.logging.log(ex, 0, 1, stringTable[18] + ex.getMessage());
                throw ex;
              }
              terminal.logging.log(this, 0, 3, stringTable[34]);
              if (!logging) {
                break iccData;
              }
            }

            if (issuerAuthenticationData.length != 0) {
              terminal.logging.log(this, 0, 3, stringTable[19]);
              byte[] tmpIssAuthData = new byte[issuerAuthenticationData.length + 1];
              System.arraycopy(issuerAuthenticationData, 0, tmpIssAuthData, 0, issuerAuthenticationData.length);
              tmpIssAuthData[issuerAuthenticationData.length] = (byte) 0x1F;

              data.setApacsIccAuthResponseData001(tmpIssAuthData);
              terminal.logging.log(this, 0, 1, stringTable[37]);
            }
          }

          /*
           * end auth data setting
           */

          if (logging) {
            terminal.logging.log(this, 0, 1, stringTable[17]);
          }
        } else {
          terminal.logging.log(this, 0, 1, stringTable[17]);
        } //end if(status!=0)-//

        if (logging) {
          terminal.logging.log(this, 0, 1, stringTable[32]);
        }
      } else {
        terminal.logging.log(this, 0, 1, stringTable[32]);
      }
    }
    // Common exit for the plain path and the logging case; the result is 9 unless a status-0
    // response set a different decision.
    terminal.logging.log(this, 0, 1, stringTable[23]);
    return (decision);
  }

  @Override
  public int getApplTimeout() {

    return applTimeout;

  }

/**
 * CPS business logic which communicates with EPOS Server for obtaining authorisation.
 */
    public static final String BALANCE;
    
    /**
     * Holds the last gift-card decision taken from a status-0 response, copied before the
     * issuer-data check can force 9. It is public and is not cleared between calls.
     */
    public int authDecision_GC; 
        
  /**
   * Authorises the current transaction and returns the decision. It resolves the card number,
   * finds the issuer range and acquirer, and checks amount limits; then it pings the server and
   * dispatches by type: 54 activates a card, 55 asks for a balance, 51 to 53 are gift-card
   * authorisations, and other types are normal authorisations. 9 is returned when the server is
   * unreachable, gives no answer or an exception occurs, and 5 when no range or card number is
   * found or the server reports an error status.
   */
  @Override
  public int getApproval(Hashtable parameter_table, Hashtable output_parameter_table,
    Hashtable context_table, int transaction_type) throws STSBusinessLogicException {
    // Test mode clears card numbers taken from track data, keeps issuer bytes that would otherwise
    // be dropped, sends no request at all, and forces outcome 5 at the end of several approval
    // paths.
    boolean m_bTestMode = ConnectorUtils.testMode;

    STSEMVAPACSDataAccess1 apacs_access;
    EPOSTransactionClient epos_client; 
    
    // Starts at 9 and is returned unchanged by every exit that does not receive a status-0
    // response, including the final exception handler.
    int m_nOutcome = 9;

    // Balances arrive in minor units and are divided by 100 before this pattern is applied, so
    // 1250 is formatted from 12.5.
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
            
      // Flags come from terminalData: stringTable[77] is the entry getValues loads into
      // XPIInterfaceCardReader, [107] marks a debit card, and [31] is the entry doReversal reads
      // as ecr.
      if (terminal.terminalData.get(stringTable[77]) != null) {
        bhasCard = ((Boolean) terminal.terminalData.get(stringTable[77])).booleanValue();
      }
      
      if (terminal.terminalData.get(stringTable[107]) != null) {
        bDebitCard = ((Boolean) terminal.terminalData.get(stringTable[107])).booleanValue();
      }
      
      if (terminal.terminalData.get(stringTable[31]) != null) {
        bForcePIN = ((Boolean) terminal.terminalData.get(stringTable[31])).booleanValue();
      }
      // When set, a decision of 9 or 2 on the TCS path is turned into 5.
      if (terminal.terminalData.get(stringTable[154]) != null) {
        oflineLimitsExceeded = ((Boolean) terminal.terminalData.get(stringTable[154])).booleanValue();
      } 
     
      // Card number resolution: with a card present and entry mode 5 it comes from the request
      // table, otherwise from the chip data; in both cases track data is the fallback, cut at the
      // first 'D'. For track text 1234D5678 the number is 1234. A track without 'D' makes
      // substring throw, and the outer handler turns that into outcome 9.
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
                  pan = track2data.substring(0, track2data.indexOf('D'));
                  
                  if (m_bTestMode) { 
                      pan = "";
                  }
                  
              } else {
                  pan = "";
              }
              
          } else {             
                                                         
              // A leading zero is dropped once, so 0123 becomes 123; only the first character is
              // checked.
              if (pan.startsWith("0")) {
                  pan = pan.substring(1);
                  
              }                
          }                       
      
      } else { 
          
          pan = apacs_access.getApplPAN();
          
          if ((pan == null) || (pan.equals(""))) {
            byte[] track2 = apacs_access.getTrack2EquivalentData();
                        
            if ((track2 != null) && (track2.length > 0)) {                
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

      // Range selection: a present debit card is first looked up by number. Unless that finds a
      // range whose name matches stringTable[86], the source text in terminalData[94] decides:
      // ending in '0' for a debit card, or equal to stringTable[93] on a terminal that is not a UK
      // terminal, selects the generic debit range, and otherwise the lookup is by number.
      EFTIssuerDataSet[] eftIssuerDataSet = ((EFTIssuerDataSetList) context_table.get(stringTable[90]))
          .getEFTIssuerDataSet();
      EFTIssuerDataSet rangeDetails = null;
      EFTAcquirerDataSet acquirer = null;
      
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
      // Without a range the method logs and returns 5 at the end. With one, its acquirer is found
      // in the list under terminalData[143] and used for the limit checks.
      if(rangeDetails!=null) {
          EFTAcquirerDataSet[] acquirerDataSet = ((EFTAcquirerDataSetList)terminal.terminalData.get(stringTable[143])).getEFTAcquirerDataSet();
          acquirer = CardUtils.getAcquirerDetails(String.valueOf(rangeDetails.getAcquirer()), acquirerDataSet);          
          
          // For type 9 the other amount may not exceed the acquirer's getCashCL value. Breaching
          // it, like the ceiling check below, puts stringTable[134] under terminalData[201] and
          // throws; the outer handler catches that exception and returns 9.
          if ((apacs_access.getTransactionType() == 9) ){               
              
              if (apacs_access.getAmountOther() > acquirer.getCashCL() ) {
                  
                  terminal.logging.log(this, 0, 1, stringTable[122] + acquirer.getCashCL());
          
                  terminal.terminalData.put(stringTable[201], stringTable[134]);
                  
                  throw new STSBusinessLogicException(stringTable[122] + acquirer.getCashCL());
              }
          }
          // To validate the Ceiling limit
          if(apacs_access.getAmount() > acquirer.getCeilingLimit()) {
        	  
        	  // An amount above the ceiling ends the same way, with the marker written and the
        	  // exception turned into 9; an amount equal to the limit passes.
        	  terminal.logging.log(this, 0, 1, stringTable[177] + acquirer.getCeilingLimit());
        	  
        	  terminal.terminalData.put(stringTable[201], stringTable[134]);
        	  
        	  throw new STSBusinessLogicException(stringTable[193] + acquirer.getCeilingLimit());
        	  
          }
                   
      // The range is looked up again by the same rules, now only for a non-empty card number, and
      // this second result decides whether the server is contacted. An empty number ends with 5
      // after the iccData flags and balance are reset.
      if ((pan != null) && (!pan.equals(""))) {
          
        eftIssuerDataSet = ((EFTIssuerDataSetList) context_table.get(stringTable[90]))
            .getEFTIssuerDataSet();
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
            
          // The acquirer id is published under stringTable[120]; postTransaction checks the same
          // key in its response table and skips its own range lookup when it is set.
          output_parameter_table.put(stringTable[120],
              String.valueOf(rangeDetails.getAcquirer()));
          
          // In test mode no request is sent: control drops to the block that resets the flags and
          // returns 5.
          if (!m_bTestMode) {
            // Progress step 1 is written once a range is known and before the server is contacted.
            setProgressStatus(1);

            try {
              CheckEPOSServerConnectionResponse isConnectionLive = epos_client.isConnectionLive();

              terminal.logging.log(this, 0, 1, stringTable[58]
                  + isConnectionLive.getConnectionStatus());

              if (!isConnectionLive.getConnectionStatus()) {
                epos_client.setStandbyMode();

                isConnectionLive = epos_client.isConnectionLive();

                // Still unreachable after standby: a type-specific flag goes into the request
                // table (true for 55 and 54, false for 53), stringTable[160] is set true in
                // terminalData, and 9 is returned with the default balance text.
                if (!isConnectionLive.getConnectionStatus()) {
                  terminal.logging.log(this, 0, 1, stringTable[131]);

                  if (apacs_access.getTransactionType() == 55) {
                    iccData3_BalEnq = true;
                    parameter_table.put("BalanceEnquiryFlag", iccData3_BalEnq);
                  } else if (apacs_access.getTransactionType() == 53) {
                    iccData3_Credit = false;
                    parameter_table.put("LoadFlag", iccData3_Credit);
                  } else if (apacs_access.getTransactionType() == 54) {
                    iccData3_Debit = true;
                    parameter_table.put("ActivateFlag", iccData3_Debit);
                  }
                  terminal.logging.log(this, 0, 1, stringTable[188]);
                  String balance = stringTable[126];
                  boolean floorLimitExceeded = false;
                  boolean isMobilePOS = false;

                  terminal.terminalData.put(stringTable[160], new Boolean(true));

                  if (parameter_table.get(stringTable[20]) != null) {
                    floorLimitExceeded = ((Boolean) parameter_table.get(stringTable[20]))
                        .booleanValue();
                  }

                  if (context_table.get(stringTable[22]) != null) {
                    isMobilePOS = ((Boolean) context_table.get(stringTable[22])).booleanValue();
                  }
                  // A card-present sale or refund (type 0 or 20) that is not debit, not over the
                  // floor limit and not flagged by stringTable[22] also gets stringTable[198]
                  // under stringTable[185]; similar checks follow the other exits that end with 9.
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
              // A failed ping writes the three flags and the default balance to iccData and
              // returns 9; unlike the unreachable case it does not set stringTable[160].
              terminal.logging.log(this, 0, 1, stringTable[57] + ex.getMessage());
              terminal.iccData.put("ActivateFlag", iccData3_Debit);
              terminal.iccData.put("LoadFlag", iccData3_Credit);
              terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
              String balance = stringTable[126];

              terminal.iccData.put(BALANCE, balance);

              return m_nOutcome;
            }

            // Activation, type 54: the request comes from ConnectorUtils.createActivateRequest,
            // progress moves to step 2, and ActivateFlag is set true in iccData as soon as the
            // call returns, whatever the answer.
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
              terminal.iccData.put("ActivateFlag", iccData3_Debit);
              // With an answer its PGTR is stored; status 0 takes the server's decision, any other
              // status gives 5. The response code goes onto the data object only for decisions
              // other than 9, and approval 1 also stores the authorisation code and a balance: a
              // positive one is formatted, zero or less uses the default text.
              if (response != null) {
                String printStr = response.getPGTR(); 
                parameter_table.put(PGTR, printStr);
                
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
                    // In test mode a non-approval outcome is replaced by 5.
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

              // No answer: the server is pinged again only so that its state is logged, and 9 is
              // returned.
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
                terminal.iccData.put("ActivateFlag", iccData3_Debit);
                terminal.iccData.put("LoadFlag", iccData3_Credit);
                terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
                String balance = stringTable[126];
                terminal.iccData.put(BALANCE, balance);

                return m_nOutcome;
              }
              return m_nOutcome;
            } else if (apacs_access.getTransactionType() == 55) {
              // Balance enquiry, type 55, follows the activation pattern but sits in its own try,
              // so any exception here logs, stores the default balance and returns the current
              // outcome. A decline or an error status also stores the default balance.
              terminal.logging.log(this, 0, 1, stringTable[139]);
  
              String authorisationRequest = ConnectorUtils.createBalanceEnquiryAuthorisationRequest(apacs_access,
                      parameter_table, context_table, false);
              BalanceEnquiryRequest request = new BalanceEnquiryRequest();
              request.setRequestData(authorisationRequest);            
              setProgressStatus(2);
              // gives balance amount            
              
              BalanceEnquiryResponse response = epos_client.balanceEnquiry(authorisationRequest);
              iccData3_BalEnq = true;
              terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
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
                terminal.iccData.put("ActivateFlag", iccData3_Debit);
                terminal.iccData.put("LoadFlag", iccData3_Credit);
                terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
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
              
                // Gift-card authorisation, types 51 to 53. The three iccData flags are written
                // before the answer is examined; all three are still false on this path.
                terminal.logging.log(this, 0, 1, stringTable[168]);

                String authorisationRequest = ConnectorUtils.createGiftCardAuthorisationRequest(
                    apacs_access, parameter_table, context_table, false);
                AuthoriseGiftCardTransactionRequest request = new AuthoriseGiftCardTransactionRequest();
                request.setRequestData(authorisationRequest);

                setProgressStatus(2);

                // Make a transaction call to the EPOS server
                AuthoriseGiftCardTransactionResponse response = epos_client.authoriseGiftCardTransaction(authorisationRequest);
                terminal.iccData.put("LoadFlag", iccData3_Credit);
                terminal.iccData.put("ActivateFlag", iccData3_Debit);
                terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
                String dispBalance = stringTable[126];
              try{
                // The answer carries XML. When it parses, the authorisation id and decision are
                // copied into iccData under stringTable[135] and [141], and into the request table
                // under AUTH_ID and PGTR. A null or blank XML answer gives 5.
                if (response != null) {
                  String responseStr = response.getResponseData();
                  if (responseStr != null && !(responseStr.trim().equals(""))) {
                    EMVAuthorisationGiftCardResponse gcResponse = EMVAuthorisationGiftCardResponse
                        .unmarshal(new StringReader(responseStr));
                    if (gcResponse != null && !gcResponse.equals("")) {
                      terminal.iccData.put(stringTable[135], 
                          new Long(gcResponse.getAuthorisationId()));
                      terminal.iccData.put(stringTable[141], 
                              new Integer(gcResponse.getAuthorisationDecision()));
                    }
                    
                    terminal.logging.log(this, 0, 1, stringTable[158]+ gcResponse.getBalance());  
                    if (gcResponse != null) { 
                      long nAuthorisationGCTxId = gcResponse.getAuthorisationId();
                      parameter_table.put(AUTH_ID, new Long(nAuthorisationGCTxId));

                      terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationGCTxId);
                      parameter_table.put(PGTR, PGTR+nAuthorisationGCTxId);                  
                      
                     if (response.getStatus() == 0) {
                        terminal.logging.log(this, 0, 1, stringTable[165]);
                        m_nOutcome = gcResponse.getAuthorisationDecision();
                        // Kept in the public field before the issuer-data check below can force 9.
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
                        
                        if ((issuerAuthenticationData != null) && !issuerAuthenticationData.equals("")) {
                          terminal.logging.log(this, 0, 1, stringTable[35] + issuerAuthenticationData);  

                          // Same dash rule as elsewhere: a '2' as the fourth character after the
                          // first dash forces 9. In that case the raw bytes are kept only in test
                          // mode; with no dash, or a trailing dash, the whole text is used.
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

                          tag71and72ResponseData = issuerScriptData.getBytes();
                        }
                        terminal.logging.log(this, 0, 3, stringTable[24]);

                        // Both parts give authentication bytes, 0x1F, then script bytes, as in
                        // doReversal; authentication alone gets a trailing 0x1F; script alone sets
                        // nothing.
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
                    // For a non-chip transaction the issuer text is passed on unchanged under
                    // stringTable[196] in the request table.
                    if (gcResponse.getIssuerAuthenticationData() != null){   
                        parameter_table.put(stringTable[196], gcResponse.getIssuerAuthenticationData());
                    }
                    }
   
                      // The balance is shown for declines as well as approvals whenever it is
                      // positive; only an approval also sets the authorisation code on the data
                      // object.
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
                  // No answer: the server is pinged to log its state and 9 is returned.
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
                      terminal.iccData.put("ActivateFlag", iccData3_Debit);
                      terminal.iccData.put("LoadFlag", iccData3_Credit);
                      terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);                     
                      String balance = stringTable[126];

                      terminal.iccData.put(BALANCE, balance);

                      return m_nOutcome;
                    }
                  return m_nOutcome;
              }catch (Exception e){  
                    // Any exception in the gift-card handling, including one rethrown from the ICC
                    // block, stores the default balance and returns the outcome reached so far.
                    dispBalance = stringTable[126]; 
                    e.printStackTrace();
                    terminal.iccData.put(BALANCE, dispBalance);
                    terminal.logging.log(this, 0, 1, stringTable[144] + e.getMessage());            
                return m_nOutcome;
                }
            } else {              
            // Normal authorisation: the request is built with isCatchTxn false, progress moves to
            // step 2, and the three iccData flags, all false here, are written first.
            String authorisationRequest = createAuthReqest(apacs_access, parameter_table,
                context_table, false);
            AuthoriseEPOSTransactionRequest request = new AuthoriseEPOSTransactionRequest();

            request.setRequestData(authorisationRequest);

            setProgressStatus(2);

            terminal.iccData.put("LoadFlag", iccData3_Credit);
            terminal.iccData.put("ActivateFlag", iccData3_Debit);
            terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);
           
            boolean balBit = false;
              
            // The plain authorise call is used only for a card-present, non-debit transaction with
            // the stringTable[31] flag set and a pinpad whose name equals stringTable[172] or
            // starts with [203], [8] or [7]. Every other case goes to the TCS call after this
            // block.
            if (terminal.terminalData.get(stringTable[31]) != null) {
                balBit = ((Boolean) terminal.terminalData.get(stringTable[31])).booleanValue();
            }
            boolean isMobilePOS = false;
           
            if (bhasCard && !bDebitCard && balBit){                
                if (bhasCard) {
                    if (context_table.get(stringTable[166]) != null) {                  
                      isMobilePOS = ((Boolean) context_table.get(stringTable[166])).booleanValue();                  
                    }                  
                }
                    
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
                        
                        // AUTH_ID and PGTR are filled from the answer before its status is
                        // checked, so they are set even when an error status leads to 5.
                        long nAuthorisationTxId = response.getAuthorisationId();
                        parameter_table.put(AUTH_ID, new Long(nAuthorisationTxId));
                        
                        terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationTxId);
                        parameter_table.put(PGTR, PGTR+nAuthorisationTxId);                    
                  
                    if (response.getStatus() == 0) {
                      m_nOutcome = response.getAuthorisationDecision();
                                              
                      // Decision 9 sets Boolean true under stringTable[160] and, for a
                      // card-present non-debit sale or refund not over the floor limit and not
                      // flagged by stringTable[22], stringTable[198] under stringTable[185].
                      if (m_nOutcome == 9) {
                          
                          terminal.terminalData.put(stringTable[160], new Boolean(true));

                          if ((bhasCard && (apacs_access.getTransactionType() == 0 || apacs_access
                              .getTransactionType() == 20))
                              && (!bDebitCard && !floorLimitExceeded && !isMobilePOS_BAL)) {
                            terminal.terminalData.put(stringTable[185], stringTable[198]);
                          }
                      }
                      
                      // For type 10, decisions 29 and 30 are saved as an Integer under
                      // stringTable[169] in the context table and then treated as approval 1.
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
                                                                  
                                  // On this path the '2' check does not change the outcome: it
                                  // sets a Boolean under stringTable[202] and, for a pinpad
                                  // starting with stringTable[8], replaces the response code on
                                  // the data object with stringTable[200].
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
                          if (response.getIssuerAuthenticationData() != null) {
                              parameter_table.put(stringTable[196], response.getIssuerAuthenticationData());
                          }
                      }                
                      
                      
                      
                      // On approval the authorisation code is split with the pattern in
                      // stringTable[153]: the first field becomes the code set on the data object,
                      // and a non-empty fourth field is stored under stringTable[179]. If the
                      // split yields A, B, C and D, A becomes the code and D is stored.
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
                          if (bDebitCard) {
                              
                              if (authorisationCode.contains("|")) {
                                  
                                  authCode =  authorisationCode.substring(0, authorisationCode.indexOf("|")); 
                                                    
                                  String debitInfo = authorisationCode.substring(authorisationCode.indexOf("|") + 1);
                                                    
                                  terminal.logging.log(this, 0, 1, stringTable[133] + debitInfo);
                                  String cardType = getCardType(apacs_access.getApplPAN());
                                  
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
                          
                          if ((authorisationCode != null) && (authorisationCode.length() > 0)) {
                              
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
                              // Decision 84 on a non-approval is returned directly, before the
                              // test-mode override below.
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
                      // A non-zero status gives 5.
                      m_nOutcome = 5;
                      terminal.logging.log(this, 0, 1, stringTable[17]);
                  }   
                  
                  
                  return m_nOutcome;    
                }
                
                // No answer on the plain path returns 9. When isMobilePOS (context
                // stringTable[166]) is set, the type is 10, and either the floor limit flag or
                // context stringTable[22] is set, Boolean true goes under stringTable[187] as
                // well.
                terminal.logging.log(this, 0, 1, stringTable[156]);
                
                int transactionType = apacs_access.getTransactionType();                                        
                m_nOutcome = 9;
                
                if (isMobilePOS && (transactionType == 10) && (floorLimitExceeded || isMobilePOS_BAL)) {                    
                        context_table.put(stringTable[187], new Boolean(true));
                } 
               
                return m_nOutcome;
                }
            }
                
                // TCS authorisation, used for every normal transaction not taken by the plain
                // path; its answer is XML inside getResponseData.
                AuthoriseTCSEPOSTransactionResponse response =  epos_client.authoriseTCSEPOSTransaction(authorisationRequest);               
                
                boolean floorLimitExceeded = false;
                boolean isMobilePOS_BAL = false;

                if (parameter_table.get(stringTable[20]) != null) {
                    floorLimitExceeded = ((Boolean) parameter_table.get(stringTable[20])).booleanValue();

                }

                if (context_table.get(stringTable[22]) != null) {
                    isMobilePOS_BAL = ((Boolean) context_table.get(stringTable[22])).booleanValue();
                }
                
              // A parsed answer supplies the RRN, stored under stringTable[151] when non-empty,
              // plus AUTH_ID and PGTR, all before the status is checked. Status 0 then also stores
              // the host reference and approved amount, as in doReversal.
              if (response != null) { 
                  
                      EMVXMLAuthorisationResponse emvxmlAuthorisationResponse = 
                          EMVXMLAuthorisationResponse.unmarshal(new StringReader(response.getResponseData())); 

                      if (emvxmlAuthorisationResponse != null) { 
                          
                          String rrn = emvxmlAuthorisationResponse.getResponseRRN();
                          terminal.logging.log(this, 0, 1, stringTable[164] + rrn);
                          if ((rrn != null) && (rrn.length() > 0)) {
                             context_table.put(stringTable[151], rrn);
                          }
                          
                          long nAuthorisationTxId = emvxmlAuthorisationResponse.getAuthorisationId();
                          parameter_table.put(AUTH_ID, new Long(nAuthorisationTxId));
                          
                          terminal.logging.log(this, 0, 1, stringTable[39] + nAuthorisationTxId);
                          parameter_table.put(PGTR, PGTR+nAuthorisationTxId);
                      
                        if (response.getStatus() == 0) {
                            
                            String hostTransactionId = emvxmlAuthorisationResponse.getHostTransRefInfo();
                            
                            if ((hostTransactionId != null) && !(hostTransactionId.trim().equals(""))) {
                                parameter_table.put(stringTable[33], hostTransactionId);
                            }
                            
                            terminal.logging.log(this, 0, 1, stringTable[136] + hostTransactionId );
                            terminal.logging.log(this, 0, 1, stringTable[36] + floorLimitExceeded );
                            long approveAmount = emvxmlAuthorisationResponse.getApprovedAmount();
                            terminal.logging.log(this, 0, 1, stringTable[29] + approveAmount );
                            parameter_table.put(stringTable[30], new Long(approveAmount));
                            
                          
                           m_nOutcome = emvxmlAuthorisationResponse.getAuthorisationDecision();                                              
                            
                            // With the stringTable[31] flag set, decision 9 also puts Boolean true
                            // under stringTable[190] in iccData.
                            if(bForcePIN && (m_nOutcome == 9)) {
                                terminal.iccData.put(stringTable[190], new Boolean(true));                                
                            }
                            
                            // Offline limits exceeded turn 9 or 2 into 5 before the 9 handling
                            // below, so such a transaction does not set stringTable[160]; decision
                            // 2 with the flag set returns 5.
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
        
                            
                            // The response code reaches the data object only for a non-9 decision
                            // with a non-empty code.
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
                                                                  
                                    // Here the '2' check forces 9, but it runs after the
                                    // stringTable[160] handling above, so that flag is not set for
                                    // it.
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
                          
                          // Approval stores the authorisation code when present; 84 on a
                          // non-approval is returned directly; test mode then forces 5, and a
                          // non-zero status gives 5.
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
                          // An XML answer that yields no object keeps outcome 9.
                          terminal.logging.log(this, 0, 1, stringTable[128]);
                          terminal.logging.log(this, 0, 1, stringTable[123]);
                      }
                      return m_nOutcome;
                    }                
                      
                      // No TCS answer: 9 is returned with stringTable[160] set, stringTable[190]
                      // set when the [31] flag is on, and stringTable[185] for a card-present sale
                      // or refund not over the floor limit and not flagged by stringTable[22];
                      // this exit does not check for a debit card.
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

        // Reached in test mode or when the second range lookup finds nothing: the iccData flags
        // and default balance are written and 5 is returned.
        terminal.iccData.put("ActivateFlag", iccData3_Debit);
        terminal.iccData.put("LoadFlag", iccData3_Credit);
        terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);

        String balance = stringTable[126];

        terminal.iccData.put(BALANCE, balance);

        return 5;
      }

        // Empty card number: the same reset of iccData, outcome 5.
        terminal.iccData.put("ActivateFlag", iccData3_Debit);
        terminal.iccData.put("LoadFlag", iccData3_Credit);
        terminal.iccData.put("BalanceEnquiryFlag", iccData3_BalEnq);

        String balance = stringTable[126];

        terminal.iccData.put(BALANCE, balance);

        return 5;
      }

      // No range from the first lookup: logged and 5, without touching iccData.
      terminal.logging.log(this, 0, 1, stringTable[127]);

      return 5;
    } catch (Exception e) {
     // Every exception inside, including the limit and ICC exceptions thrown above, ends here and
     // returns the outcome reached so far, so no Exception escapes this method.
     terminal.logging.log(this, 0, 1, stringTable[189] + e.getMessage());
     e.printStackTrace();
      return m_nOutcome;
    }    
  }

//  ----------------------------------------------------------------------------
//
//      Desc:   CAT Workstation Elavon Connector class.
//
//  ----------------------------------------------------------------------------

        private static int      connectTimeout;
        private static int      laaTimeout;
        private static int      refTimeout;



        /**
         * Looks up the range for the number in the issuer list under terminalData[90] and returns
         * its card type. Any failure, such as no matching range or a missing list, is swallowed
         * and gives null.
         */
        public String getCardType(final String pan){

            String cardType=null;

            try {
                cardType =
                    CardUtils.
                            getRangeDetailsForPAN(pan, ((EFTIssuerDataSetList) (terminal.terminalData.get(stringTable[90])))
                            .getEFTIssuerDataSet())
                            .getCardType();
                terminal.logging.log(this, 0, 2, stringTable[205]+cardType);

                } catch (final Exception ignore){}

            return cardType;

            }


    /**
     * Builds a five-digit code with a check digit from two tag values and returns it in six bytes,
     * the last one a space. The values come from the TLVs under stringTable[1] and [4]; if either
     * is missing or unreadable the exception is logged and any value not yet read stays 0.
     */
    @Override
    public byte[] getDummyAuthCode(final Hashtable tags) {

        terminal.logging.log(this, 0, 1, stringTable[2]);

        boolean flag=ConnectorUtils.controlFlag;
        int     i;
        long    v1=0l, v2=0l;

        try{
            v1=((STSBerTlv)tags.get(stringTable[1])).getValueAsLong();
            v2=((STSBerTlv)tags.get(stringTable[4])).getValueAsLong();
         } catch (final Exception e) {
        terminal.logging.log(this, 0, 1, stringTable[3] + e.getMessage());
        }

        terminal.logging.log(this, 0, 1, stringTable[6] + v1 + stringTable[5] + v2);

        // keep the last 4 digits of the summed amounts, left-padded with zeros
        final StringBuffer tt=new StringBuffer(String.valueOf(v1+v2));
        int len = tt.length();

        // With controlFlag off, a sum of 123456 loses its first two digits and becomes 3456, and a
        // sum of 87 gets two zeros inserted and becomes 0087.
        if (len > 4){
            tt.delete(0, len-4);
            len = tt.length();
            }
        if (len < 4){
            for (i=0;i < 4-len; i++) {
                tt.insert(0, "0" );
                if( flag )
                    break;
                }
            }

// Add the check digit
        final int[] ia = new int[4];
        for (i = 0; i < ia.length;i++) {
            ia[i] = Character.digit(tt.charAt(i), 10);
            if( flag )
                break;
            }

        // Digits 3 and 1 are doubled and digits 2 and 0 are added as they are. For 2345: 10 gives
        // 1, plus 4, then 6, plus 2, giving 13. 13 mod 10 is 3, so the check digit is 7 and the
        // code is 23457.
        int sum = 0;
        int tempnum = 2 * ia[3];
        if (tempnum >= 10) {
            tempnum = tempnum % 10;
            sum++;
            if( flag )
                tempnum = 2 * ia[3];
        }
        sum += tempnum;
        sum += ia[2];

        tempnum = 2 * ia[1];
        if ( tempnum >= 10) {
            tempnum = tempnum % 10;
            sum++;
            if( flag )
                sum = sum + 2 * ia[1];
            }
        sum += tempnum;
        sum += ia[0];
        sum = sum % 10;

        // (10 - sum) % 10 maps a zero remainder to digit 0 instead of 10; for 0123 the total is
        // 10, so the code is 01230, and for 0087 the total is 13, giving 00877.
        sum = (10 - sum) % 10;
        tt.append(String.valueOf(sum));

        terminal.logging.log(this, 0, 1, stringTable[0] + tt.toString());
        // The six bytes start as spaces and the first five receive the digits, so the sixth byte
        // always stays a space.
        byte  ba[] = new byte[6];
        for (i=0;i < ba.length;i++) {
            ba[i] = 0x20; // space
            if( flag )
                return ba;
            }
        System.arraycopy(tt.toString().getBytes(), 0, ba, 0, 5);

        return ba;
        }


    public int getIoefTimeout() {
        return connectTimeout;
        }


    public int getLaaTimeout() {
        return laaTimeout;
        }

    public long getLastAmountAuthorised(final byte[] mc, final byte[] mc1, final int secondaryAppIndex) {
        return 0;

       }

    public int getPtTimeout() {
        return connectTimeout2;
       }

    public int getRefTimeout() {
        return refTimeout;
        }

    public boolean getState() {
        return active;
        }

    public String getVersion() {
        return stringTable[206];
        }


    /**
     * Extracts the card number from the profile TLVs and passes it to isHotListedCard. A null
     * profile throws; without the stringTable[16] entry the number is cut from the track TLV under
     * stringTable[15] at its first 'D', and with neither entry the method throws.
     */
    public boolean isOnExceptionFile(final Hashtable mchtProfileData, final Hashtable exceptionFileDataSet, final Hashtable caPublicKeyDataSet, final int secondaryAppCount) throws STSBusinessLogicException {
        if(mchtProfileData==null){
            terminal.logging.log(this, 0, 1, stringTable[13]);
            throw new STSBusinessLogicException(stringTable[13]);
            }

        String panHexFS = null ;
        if (!mchtProfileData.containsKey(stringTable[16])){

            if (mchtProfileData.containsKey(stringTable[15])){
                       panHexFS = Hex.toString(((STSBerTlv)mchtProfileData
                          .get(stringTable[15]))
                          .getValue());
                panHexFS = panHexFS.substring(0, panHexFS.indexOf('D'));

                if( !ConnectorUtils.controlFlag)
                    return isHotListedCard(panHexFS);
                }
            else {
       throw new STSBusinessLogicException(stringTable[14]);
         }
            }

        final byte[] iccPan_raw = ((STSBerTlv)mchtProfileData
                .get(stringTable[16]))
                .getValue();
        // The packed number is unpacked to text and cut at the first 'F', so 12345F gives 12345;
        // an 'F' at index 0 is not cut.
        panHexFS = STSPacking.fromPackedByte(iccPan_raw, 0, iccPan_raw.length);
        int fIdx;
            if( (fIdx=panHexFS.indexOf('F'))>0)
                panHexFS = panHexFS.substring(0, fIdx);
        return isHotListedCard(panHexFS);
        }


    @Override
   public void open() throws STSBusinessLogicException {
       active = true;
       }


    /**
     * Instance state written during gift-card capture: balance_show_flag mirrors the Boolean put
     * under stringTable[100] in iccData, and pgtrGC is only overwritten by a non-empty PGTR, so it
     * keeps the last one seen across calls and is copied into the request table when a later
     * answer has none.
     */
    public boolean balance_show_flag = false;
    public String pgtrGC = "";

    /**
     * Sends the offline stored transactions to the EPOS server when it is reachable,
     * removing each one from the store once it has been accepted, and then captures
     * the current transaction. When the server is not reachable the current
     * transaction is stored for a later attempt.
     */
    @Override
    public void postTransaction(Hashtable requestDataSet, Hashtable responseDataSet,Hashtable issuerDataSet, int batchNumber) throws STSBusinessLogicException {
        // Read once. Where set, it clears track-derived card numbers, makes a found range throw,
        // stops the backlog loop before any record, adds a plain capture for gift cards, and
        // stores the current transaction even after a successful capture.
        boolean altFlow = ConnectorUtils.altFlow;
        String requestXML  = null;
        EPOSTransactionClient transactionClient = null;

    	DecimalFormat oneDForm = new DecimalFormat(stringTable[118]);

        terminal.logging.log(this,0,1,stringTable[112]+(Boolean)terminal.terminalData.get(stringTable[121]));
        boolean isConnectionLive = false;
        int totalResetRequested=0;
        try{
            // The Boolean under stringTable[77] is the entry getApproval treats as card present;
            // with POS entry mode 5 it makes the card number come from the request table.
            boolean preSwipeFlag = false;
            if (terminal.terminalData.get(stringTable[77])!=null)
            	 preSwipeFlag =(Boolean) terminal.terminalData.get(stringTable[77]);
            System.out.println(stringTable[117] +preSwipeFlag);

           getValues();
            // When the Boolean under stringTable[121] is true nothing is captured or stored. If
            // the entry is missing the cast throws a NullPointerException, which the final handler
            // logs without rethrowing, so the method returns normally.
            if (((Boolean)terminal.terminalData.get(stringTable[121])).booleanValue()) {
                terminal.logging.log(this,0,1,stringTable[114]);
                return;
            }
            terminal.logging.log(this,0,1,stringTable[103]);

            // Progress step 3 marks the start of the capture stage.
            setProgressStatus(3);

            STSEMVAPACSDataAccess1 apacsObj = new STSEMVAPACSDataAccess1(requestDataSet,responseDataSet,issuerDataSet);

            // A transaction result of 9 is neither captured nor stored.
            if(apacsObj.getTransactionResult()==9) {
            	 terminal.logging.log(this,0,1,stringTable[87]);
            	 return;
            }

            int posEntryMode = apacsObj.getPosEntryMode();

        	int cardType=-1;
			try {
				if((preSwipeFlag && posEntryMode==5)){
					if(requestDataSet.get(stringTable[108])!=null){
						String inputDetails = (String)requestDataSet.get(stringTable[108]);
					 if(inputDetails!=null && !inputDetails.equals(""))
				     cardType=Integer.parseInt(inputDetails);}
				}
				if(!(preSwipeFlag && posEntryMode==5) || altFlow){
					cardType=Integer.parseInt(new String(apacsObj.getApacsEmvTerminalType()));
					}
			} catch(NumberFormatException nfe) {
				cardType=0;
			}

            // When the response table already holds an acquirer id under stringTable[120], the key
            // getApproval fills, the lookup is skipped; otherwise the card number is resolved
            // again and a range must be found.
            Object status1 = responseDataSet.get(stringTable[120]);
            if (status1 == null) {

                String appPAN = null;

                if(preSwipeFlag && posEntryMode==5){
                	if(requestDataSet.get(stringTable[16])!=null)
                	appPAN = (String)requestDataSet.get(stringTable[16]);
				}
                else
                	appPAN = apacsObj.getApplPAN();

                // Without a pre-swipe the PAN is taken from the chip data
                boolean checkChipPAN = !preSwipeFlag;
                // With a pre-swipe the number comes from the request table, falling back to the
                // track text under stringTable[15] cut at the first 'D'. A leading zero is dropped
                // and the chip pass below then runs only under altFlow; 00123 becomes 123 with
                // altFlow and 0123 without it.
                if(preSwipeFlag){
                	if(appPAN==null || appPAN.equals("")){
                		String pin_block =null;
                		if(requestDataSet.get(stringTable[15])!=null)
                			pin_block=(String)requestDataSet.get(stringTable[15]);
                		if(pin_block!=null && pin_block.length()>0){

                			appPAN = pin_block.substring(0,pin_block.indexOf('D'));
                			if (altFlow)
                				appPAN = "";
                		}
                		else
                			appPAN = "";
                	}
                	else if(appPAN.startsWith("0")){
                		appPAN = appPAN.substring(1);
                		checkChipPAN = altFlow;
                	}
                }

                // Without a pre-swipe the chip card number is used, with track-2 equivalent data
                // as fallback, and one leading zero is dropped.
                if (checkChipPAN) {
                	if (appPAN==null || appPAN.equals("")) {
                		byte[] track2EquivalentData = apacsObj.getTrack2EquivalentData();

						if (track2EquivalentData != null && track2EquivalentData.length > 0) {
							String track2String = Hex.toString(track2EquivalentData);

							appPAN = track2String.substring(0, track2String
									.indexOf('D'));
							if (altFlow)
								appPAN = "";
						} else {
							appPAN = "";
						}
                	}
                	else if (appPAN.startsWith("0")) {
                		appPAN = appPAN.substring(1);
                	}
                }

                // Range selection follows the same rules as getApproval, and a found range
                // publishes its acquirer under stringTable[120]. No range, or altFlow, throws, and
                // an empty card number throws a different message, so in those cases the
                // transaction is neither sent nor stored.
                if (appPAN != null && !appPAN.equals("")) {
                	boolean debitRangeCheck = false;
                	if(terminal.terminalData.get(stringTable[107]) != null)
                		debitRangeCheck = (Boolean)terminal.terminalData.get(stringTable[107]);

                	EFTIssuerDataSet[] rangeDataSet =
                        ((EFTIssuerDataSetList)issuerDataSet.get(stringTable[90])).getEFTIssuerDataSet();
                	EFTIssuerDataSet details = null;
                	if (preSwipeFlag && debitRangeCheck)
                		details = CardUtils.getRangeDetailsForPAN(appPAN,rangeDataSet);

                	if(details == null || details.getName() == null || !details.getName().trim().equalsIgnoreCase(stringTable[86]))
                	{
                		String cardStatus = null;
                		if(terminal.terminalData.get(stringTable[94]) != null)
                			cardStatus =(String)terminal.terminalData.get(stringTable[94]);
                		if (preSwipeFlag && debitRangeCheck && cardStatus!=null && cardStatus.length()>0 && cardStatus.charAt(cardStatus.length()-1)=='0')
                			details = CardUtils.getRangeDetailsForDebitCardType(rangeDataSet);
                		else if(preSwipeFlag && cardStatus!=null && cardStatus.length()>0 && cardStatus.equals(stringTable[93]) && !CardUtils.ukTerminal)
                			details = CardUtils.getRangeDetailsForDebitCardType(rangeDataSet);
                		else
                			details = CardUtils.getRangeDetailsForPAN(appPAN,rangeDataSet);
                	}

                	if (details != null) {
                		responseDataSet.put(stringTable[120],String.valueOf(details.getAcquirer()));
                	}
                	if (details == null || altFlow) {
                		throw new STSBusinessLogicException(stringTable[96]);
                	}
                } else {
                	throw new STSBusinessLogicException(stringTable[95]);
                }
            } else {
                    terminal.logging.log(this,0,1,stringTable[88]+(String)status1);
            }

            //Get Capture Request XML
            requestXML = createCaptureReqest(apacsObj, requestDataSet, responseDataSet, issuerDataSet);
            transactionClient = new EPOSTransactionClient();

            // The capture XML built just above is reused for sending and for storing. The manager
            // is found as in doReferral, and a null manager throws at the end of the method.
            YESEFTTransactionManager transactionManager =
                YESEFTTransactionManager.getInstance(
                (String)terminal.terminalData.get(stringTable[60]),
                (String)terminal.terminalData.get(stringTable[50]),
                (String)terminal.terminalData.get(stringTable[74])
            );

            if (transactionManager != null) {
                // Same liveness check as doReferral: one retry after setStandbyMode, and an
                // exception counts as not live.
                try{
                    CheckEPOSServerConnectionResponse connectionResponse = transactionClient.isConnectionLive();
                    terminal.logging.log(this,0,1,stringTable[58]+connectionResponse.getConnectionStatus());
                    isConnectionLive = connectionResponse.getConnectionStatus();
                      if(!isConnectionLive){
                        transactionClient.setStandbyMode();
                        connectionResponse = transactionClient.isConnectionLive();
                        isConnectionLive = connectionResponse.getConnectionStatus();
                    }
                } catch (Exception connectionEx) {
                    terminal.logging.log(this,0,1,stringTable[57]+connectionEx.getMessage());
                    isConnectionLive = false;
                }
                if (isConnectionLive) {
                    CaptureEPOSTransactionResponse captureResponse = null;
                    CaptureGiftCardEPOSTransactionResponse giftCardCaptureResponse = null;
                   // The count is read once; when above 0 it is copied to TOTAL_OFFLINE_TXN, and
                   // OFFLINE_COUNTER is set to the number of records removed so far after each
                   // removal.
                   int count =  transactionManager.getTransactionLogCount();
                    	if (count > 0) {
						int countb = count;
						transactionManager.TOTAL_OFFLINE_TXN = countb;
					}
                    terminal.logging.log(this,0,1,stringTable[111] + count + stringTable[113]);
                    // Each pass sends the head record at index 0. altFlow leaves before the first
                    // send, and a pending stop returns without sending or storing the current
                    // transaction.
                    for (int cnt=0;cnt<count;cnt++) {
                         terminal.logging.log(this,0,1,stringTable[85]);
                        if (altFlow) {
                            break;
                        }
                        if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
                            return;
                        }

                        String eftRequestDataSet = transactionManager.getYESEFTTransaction(0);
                        CaptureEPOSTransactionRequest request = new CaptureEPOSTransactionRequest();
                          request.setRequestData(eftRequestDataSet);
                          try {

	                          	StringReader xmlReader =  new StringReader(eftRequestDataSet);
                          		// The stored XML is parsed to read its type: 51 to 53 go through
                          		// the gift-card capture with a request object, all others through
                          		// the plain capture with the raw string.
                          		EMVCaptureRequest emvCaptureRequest = EMVCaptureRequest.unmarshal(xmlReader);
	                          int intTransType = Integer.parseInt(emvCaptureRequest.getTransType());
							switch ( intTransType) {
								case 51:
								case 52:
								case 53:
									terminal.logging.log(this, 0, 1, stringTable[115]);
									giftCardCaptureResponse = transactionClient.captureGiftCardEPOSEMVTransaction(request);
									// For a stored gift-card record, no answer or an error status
									// stores the current transaction behind the backlog and
									// returns, and the failed record stays at the head. A stored
									// plain record with an error status throws instead.
									if(giftCardCaptureResponse == null) {
										 terminal.logging.log(this,0,1,stringTable[105]);
										 terminal.logging.log(this,0,1,stringTable[104]);
										 if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
											 return;
										 }
										storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
										return;
									} else if (giftCardCaptureResponse.getStatus() != 0) {
										terminal.logging.log(this,0,1,stringTable[72]);
										terminal.logging.log(this,0,1,stringTable[104]);
										 if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
											 return;
										 }
										storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
										return;
									} else {
										 terminal.logging.log(this,0,1,stringTable[99]);
										  if(giftCardCaptureResponse.getResetTotals()){
											  try {
												totalResetRequested=1;
											    transactionManager.resetTotals();
											} catch(Exception totalsEx){
												terminal.logging.log(this,0,1,stringTable[55] + totalsEx.getMessage());
												throw new STSBusinessLogicException(stringTable[52] + totalsEx.getMessage());
											}
									}
								}
								break;
							default:
								captureResponse = transactionClient.captureEPOSTransaction(eftRequestDataSet);

                              if(captureResponse == null) {
                                     terminal.logging.log(this,0,1,stringTable[105]);
                                     terminal.logging.log(this,0,1,stringTable[104]);
                                     if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
										 return;
									 }
                                    storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
                                    return;
                                } else if (captureResponse.getStatus() != 0) {
                                    terminal.logging.log(this,0,1,stringTable[72]);
                                    terminal.logging.log(this,0,1,stringTable[104]);
                                    throw new STSBusinessLogicException(stringTable[59]);
                                } else {
									terminal.logging.log(this,0,1,stringTable[71]+cnt+stringTable[61] + captureResponse.getPGTR());
									if(captureResponse.getResetTotals()){
										try {
											totalResetRequested=1;
										    transactionManager.resetTotals();
										} catch(Exception totalsEx){
											terminal.logging.log(this,0,1,stringTable[55] + totalsEx.getMessage());
											throw new STSBusinessLogicException(stringTable[52] + totalsEx.getMessage());
										}
									}
                                }
							break;
                          	}
                  		} catch(Exception unMarshalEx){
							// Any exception while sending a stored record, including a totals
							// reset failure thrown inside the try, is rethrown as a new exception
							// with the stringTable[66] text.
							terminal.logging.log(this,0,1,stringTable[110] + unMarshalEx.getMessage());
							throw new STSBusinessLogicException(stringTable[66] + unMarshalEx.getMessage());
                        }
                        try {
							// Removal follows acceptance; a failure throws and leaves the record
							// to be sent again later.
							transactionManager.removeYESEFTTransaction(0);
							 YESEFTTransactionManager.OFFLINE_COUNTER=cnt+1;
						} catch(Exception deleteEx){
							terminal.logging.log(this,0,1,stringTable[67] + deleteEx.getMessage());
							throw new STSBusinessLogicException(stringTable[64]);
                        }
						// Update the totals for the sent transaction
						if(totalResetRequested!=0){
                            // Once any record in this call has asked for a reset, this and every
                            // later record is added to the totals from its stored XML, with the
                            // same approval and refund rules as storeTransaction.
                            int transResult = 3;
                            boolean transStatus = false ;
                            boolean isSaleTransaction = true;
							try{
								StringReader xmlReaderTotals = new StringReader(eftRequestDataSet);
                                EMVCaptureRequest emvCaptureRequestTotals = EMVCaptureRequest.unmarshal(xmlReaderTotals);
								transResult = emvCaptureRequestTotals.getTransResult();
                                if (transResult == 1 || transResult == 2 || transResult == 3) {
                     	           transStatus = true;
                                }
                                if (20 == Integer.parseInt(emvCaptureRequestTotals.getTransType())) {
                                    isSaleTransaction = false;
                                }

                                transactionManager.updateTotals(transStatus, isSaleTransaction,emvCaptureRequestTotals.getAmnt());

							} catch(Exception unMarshalEx){
								terminal.logging.log(this,0,1,stringTable[51] + unMarshalEx.getMessage());
								throw new STSBusinessLogicException(stringTable[66] + unMarshalEx.getMessage());
							}
						}
                     }
                    // The current transaction is sent only when no stop is pending. Gift types use
                    // the gift-card capture with the XML string, plus the plain capture when
                    // altFlow is set; other types use the plain capture.
                    Boolean cancelFlag = (Boolean) terminal.terminalData.get(stringTable[63]);
                    if (cancelFlag == null || !cancelFlag.booleanValue()) {
                      //FOR SINGLE TRANSACTION
                   	CaptureEPOSTransactionRequest request = new CaptureEPOSTransactionRequest();
					if (apacsObj.getTransactionType() == 51 ||
						apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53) {
						terminal.logging.log(this, 0, 1, stringTable[106]);
						giftCardCaptureResponse = transactionClient.captureGiftCardEPOSEMVTransaction(requestXML);
						 if (altFlow){
						captureResponse = transactionClient.captureEPOSTransaction(requestXML);
					 }
					} else {
						captureResponse = transactionClient.captureEPOSTransaction(requestXML);
					}
                    }

				 	boolean isGiftCardTransaction = apacsObj.getTransactionType() == 51 ||
						apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53;
				 	// Gift outcome: no answer stores the current transaction unless stopped; an
				 	// error status logs the PGTR and balance and stores it unless the cancel flag
				 	// read above is set.
				 	if (isGiftCardTransaction) {
							if ( giftCardCaptureResponse == null || giftCardCaptureResponse.equals("")) {
								terminal.logging.log(this,0,1,stringTable[98]);
								terminal.logging.log(this,0,1,stringTable[102]);
								if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
									 return;
								 }
								storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								return ;
							}  else {
							if (giftCardCaptureResponse.getStatus() != 0) {
								  terminal.logging.log(this,0,1,stringTable[72]);
								  terminal.logging.log(this,0,1,stringTable[104]);
								  terminal.logging.log(this,0,1,stringTable[101]+giftCardCaptureResponse.getPGTR());
								  terminal.logging.log(this,0,1,stringTable[116]+giftCardCaptureResponse.getBalance());
								if (cancelFlag != null && cancelFlag.booleanValue()) {
									 return;
								 }
								storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								return ;
							} else {
								// On success the PGTR, when known, is copied into the request
								// table and stringTable[100] in iccData is set true; with no PGTR
								// or with altFlow it is set false. The balance is stored as a Long
								// under stringTable[91] and, divided by 100 and formatted, under
								// BALANCE, so 2599 is formatted from 25.99.
								terminal.logging.log(this,0,1,stringTable[89]);
								if (giftCardCaptureResponse!= null && !giftCardCaptureResponse.equals("") && giftCardCaptureResponse.getPGTR()!=null && !giftCardCaptureResponse.getPGTR().equals(""))
									pgtrGC=giftCardCaptureResponse.getPGTR();

								if (pgtrGC!=null && !pgtrGC.equals("")){
            				        terminal.logging.log(this,0,1,stringTable[119]+giftCardCaptureResponse.getPGTR());
									requestDataSet.put(PGTR,pgtrGC);
									balance_show_flag=  true;
									terminal.iccData.put(stringTable[100],new Boolean(balance_show_flag));
								}
								if (pgtrGC==null || pgtrGC.equals("") || altFlow){
									balance_show_flag=  false;
									terminal.iccData.put(stringTable[100],new Boolean(balance_show_flag));
									}

								if (String.valueOf(giftCardCaptureResponse.getBalance())!=null
									&& !String.valueOf(giftCardCaptureResponse.getBalance()).equals("")) {
									terminal.logging.log(this,0,1,stringTable[109]+giftCardCaptureResponse.getBalance());
									terminal.iccData.put(stringTable[91],new Long (giftCardCaptureResponse.getBalance()));
									double db = (giftCardCaptureResponse.getBalance())/100.0;
									String str = oneDForm.format(db);
									terminal.logging.log(this,0,1,stringTable[97]+str);
									terminal.iccData.put(BALANCE,str);
								}
							}
						}
					}
				 	// Plain outcome, also checked for gift cards under altFlow: no answer stores
				 	// the transaction unless stopped, an error status throws, and success copies
				 	// the server's PGTR into the request table.
				 	if (!isGiftCardTransaction || altFlow) {
							 if(captureResponse == null) {
								   terminal.logging.log(this,0,1,stringTable[105]);
								   terminal.logging.log(this,0,1,stringTable[102]);
								   if (terminal.terminalData.get(stringTable[63]) != null && ((Boolean)terminal.terminalData.get(stringTable[63])).booleanValue()) {
									 return;
								 }
								   storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
								   return ;
							} else if (captureResponse.getStatus() != 0) {
								  terminal.logging.log(this,0,1,stringTable[72]);
								  terminal.logging.log(this,0,1,stringTable[104]);
								throw new STSBusinessLogicException(stringTable[59]);
							} else {
								requestDataSet.put(PGTR,captureResponse.getPGTR());
							}
						}
                    // Boolean true under stringTable[62], the same entry storeTransaction sets.
                    terminal.terminalData.put(stringTable[62],new Boolean(true));

                   // The reset request is read from whichever response belongs to the transaction
                   // type.
                   if (apacsObj.getTransactionType() == 51 || apacsObj.getTransactionType() == 52 ||
						apacsObj.getTransactionType() == 53) {
						                     if(giftCardCaptureResponse.getResetTotals()){
							try {
								totalResetRequested=1;
							    transactionManager.resetTotals();
							} catch(Exception totalsEx){
								terminal.logging.log(this,0,1,stringTable[55] + totalsEx.getMessage());
								throw new STSBusinessLogicException(stringTable[52] + totalsEx.getMessage());
							}
					}

					} else{
					if(captureResponse.getResetTotals()){
						try {
							totalResetRequested=1;
						    transactionManager.resetTotals();
						} catch(Exception totalsEx){
							terminal.logging.log(this,0,1,stringTable[55] + totalsEx.getMessage());
							throw new STSBusinessLogicException(stringTable[52] + totalsEx.getMessage());
						}
					}
					}
					//Update Totals
					int transResult = -1;
					int transType = -1;
					boolean transStatus = false ;
					boolean isSaleTransaction = true;

					// On this path the current transaction is always added to the totals after a
					// successful capture: result 1 to 3 counts as approved and type 20 as a
					// refund.
					transResult = apacsObj.getTransactionResult();
					transType = apacsObj.getTransactionType();

                    if (transResult == 1 || transResult == 2 || transResult == 3) {
                        transStatus = true;
                    }

                    if (20 == transType) {
                        isSaleTransaction = false;
                    }

					try {
					transactionManager.updateTotals(transStatus, isSaleTransaction,apacsObj.getAmount());
					} catch(Exception totalsEx){
							terminal.logging.log(this,0,1,stringTable[55] + totalsEx.getMessage());
							throw new STSBusinessLogicException(stringTable[52] + totalsEx.getMessage());
						}
                    // Normal exit; with altFlow the method continues and also stores the
                    // transaction.
                    if (!altFlow) {
                        terminal.logging.log(this,0,1,stringTable[84]);
                        return;
                    }
                   }
                    // Reached when the server is not live, or under altFlow: the transaction is
                    // stored unless a stop is pending.
                    Boolean tmpVar = (Boolean) terminal.terminalData.get(stringTable[63]);
                     if (tmpVar== null || !tmpVar.booleanValue()){
						storeTransaction(requestDataSet,responseDataSet,issuerDataSet,requestXML, transactionManager);
					}
					terminal.logging.log(this,0,1,stringTable[84]);

            } else {
                terminal.logging.log(this,0,1,stringTable[70]);
                throw new STSBusinessLogicException(stringTable[75]);
            }
        } catch (Exception e) {
            // Every exception is logged with its stack trace, but only STSBusinessLogicException
            // is rethrown; any other exception, such as a NullPointerException from a missing
            // entry, ends the method normally.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            terminal.logging.log(this,0, 1, stringTable[92]+sw.toString());
            if (e instanceof STSBusinessLogicException) {
                throw (STSBusinessLogicException) e;
            }
        }
    }


	/**
	 * Must be called before any method that logs or reads terminalData, since the terminal
	 * reference is null until then.
	 */
	@Override
	public void setParent(STSTerminal terminal) {
		this.terminal = terminal;
	}
	
	private boolean isHotListedCard(String cardNumber) {
		boolean isHotListed = false;	
		return isHotListed;
	}

	private byte[] getApacsCardDetails(STSEMVAPACSDataAccess1 emv)
		throws STSBusinessLogicException {
			
		//	 Get the Track 2 Equivalent Data
		byte[] tk2 = emv.getTrack2EquivalentData();
		int seq = -1;
	
		try {
			seq = emv.getApplPANSeqNo();
		} catch(STSBusinessLogicException e) {
		}
	
		//	 For chip card...
		if( tk2 .length > 0 ) {
			byte[] hexStr = new byte[tk2.length*2];
			int i = 0;
			for (int j = 0; j < tk2.length;) {			
				int low = 0x0F & ((int)(tk2[j])) >> 4;
				if(low == 0 || low == 3 || low == 5 || low == 6 || low == 9 || low == 10 || low == 12 || low == 15) {
					hexStr[i] = (byte)(0x30 | low);
				}
				else {
					hexStr[i] = (byte)(0xB0 | low);
				}
	
				int high = 0x0F & ((int)(tk2[j]));			
				if(high == 0 || high == 3 || high == 5 || high == 6 || high == 9 || high == 10 || high == 12 || high == 15) {
					hexStr[i+1] = (byte)(0x30 | high);
				}
				else {
					hexStr[i+1] = (byte)(0xB0 | high);
				}
	
				j++;
				i+=2;
			}
	
			int length = hexStr.length>37?37:hexStr.length;
	
			byte[] track2Data;
			if(seq != -1) {
				// Track data, a 0x1F separator, then the PAN sequence number as two digits
				track2Data = new byte[length+1+2];
				System.arraycopy(hexStr,0,track2Data,0,length);
				track2Data[length] = 0x1f;						
				int temp = seq/10;
				int reminder = seq%10;
				track2Data[length+1] = (byte)(temp);	
				track2Data[length+2] = (byte)(reminder);
			}
			else {
				track2Data = new byte[length];
				System.arraycopy(hexStr,0,track2Data,0,length);					
			}
					
			return track2Data;
		}
		// For Magstripe card
		else {
			// get the apacs Card details
			byte [] apacsCardDetails = emv.getApacsCardDetails();
			return apacsCardDetails;
		}
	
	}	
	

	private boolean isCardExpiredOrPreValid(STSEMVAPACSDataAccess emv)
		throws STSBusinessLogicException {

			Date todaysDate = new Date();	
			
			String expiryDateStr=String.valueOf(emv.getApplExpirationDate());
			if(expiryDateStr.length() == 5) {
				expiryDateStr="0"+expiryDateStr;
			}
			else if(expiryDateStr.length() == 4) {
				expiryDateStr = stringTable[42] + expiryDateStr;
			}
					
			SimpleDateFormat sdf=new SimpleDateFormat(stringTable[44]);
			Date expiryDate;
			try 
			{
				expiryDate = sdf.parse(expiryDateStr);	
			} 
			catch (Exception e) 
			{
				throw new STSBusinessLogicException(stringTable[43]);
			}
			if(expiryDate.before(todaysDate)) return true;

			String effectiveDateStr = String.valueOf(emv.getApplEffectiveDate());	
			
			if ((effectiveDateStr != null) || (effectiveDateStr.length() >=5))
			{
				if(effectiveDateStr.length() == 5) {
					effectiveDateStr="0"+effectiveDateStr;
				}
				else if(effectiveDateStr.length() == 4) {
					effectiveDateStr = stringTable[42] + effectiveDateStr;
				}

				Date effectiveDate;
	
				try 
				{
					effectiveDate = sdf.parse(effectiveDateStr);	
				} 
				catch (Exception e) 
				{
					throw new STSBusinessLogicException(stringTable[45]);
				}
	
				if(effectiveDate.after(todaysDate)) return true;
			}
	
    		return false;
	}		

	/**
	 * Overwrites a small file with the step number as decimal text, so step 2 leaves the file
	 * holding 2. Steps used: 1 before getApproval contacts the server, 2 before a request is sent,
	 * 3 at the start of postTransaction. The path is the folder under terminalData[60] joined
	 * directly with stringTable[208], with no separator added, and every failure is logged and
	 * swallowed.
	 */
	public void setProgressStatus(int i) throws Exception {

		FileOutputStream fop = null;
		try {
			String posFilesFolder = (String)terminal.terminalData.get(stringTable[60]);
			File progressFile = new File(posFilesFolder + stringTable[208]);
			fop = new FileOutputStream(progressFile);
			byte[] contentInBytes = ("" + i).getBytes();
			fop.write(contentInBytes);
			fop.close();
		} catch (FileNotFoundException ex) {
			terminal.logging.log(this, 0, 1, stringTable[209] + ex.getMessage());
		} catch (Exception ex) {
			terminal.logging.log(this, 0, 1, stringTable[207] + ex.getMessage());
		} finally {
			try {if (fop != null) fop.close();} catch (Exception e) {}
		}
	}

	/**
	 * Appends the capture XML to the manager's log with approval, debit and amount taken from the
	 * tables: result 1, 2 or 3 marks it approved and type 20 marks it not debit, so result 2 with
	 * type 20 gives addYESEFTTransaction(xml, true, false, amount). It also sets Boolean true
	 * under stringTable[62]; any failure is logged and rethrown with the stringTable[83] text.
	 */
	public void storeTransaction(Hashtable chipResponseFields, Hashtable reversalResponseFields, Hashtable responseFields, String apacsSequence, YESEFTTransactionManager eftftm)
			throws STSBusinessLogicException {
		try {
			STSEMVAPACSDataAccess1 emvApacsDataAccess = new STSEMVAPACSDataAccess1(chipResponseFields, reversalResponseFields, responseFields);
			int transDecourceCode = emvApacsDataAccess.getTransactionResult();
			int trasactionType = emvApacsDataAccess.getTransactionType();
			
			boolean aprroved = false;
			boolean debit = true; 
			if((transDecourceCode == 1) || (transDecourceCode == 2)|| (transDecourceCode == 3))
			{
				aprroved = true;
			}
			if(20 == trasactionType)
			{
				debit = false;
			}
			eftftm.addYESEFTTransaction(apacsSequence,aprroved, debit,emvApacsDataAccess.getAmount());			
			terminal.terminalData.put(stringTable[62], new Boolean(true));
		} catch (Exception ex) {
			terminal.logging.log(this, 0, 1, stringTable[82]+ ex.getMessage());
			throw new STSBusinessLogicException(stringTable[83]);
		}
	}
	
	/**
	 * Picks one of four authorisation builders: with XPIInterfaceCardReader and POS entry mode 5
	 * the XPI builders, otherwise the standard ones; within each pair a pinpad name starting with
	 * stringTable[8] or [7] selects the variant class, and any other or empty name ConnectorUtils.
	 * getValues must have run for the static fields to match the terminal.
	 */
	public String createAuthReqest(STSEMVAPACSDataAccess1 emvApacsDataAccess, Hashtable txnData, Hashtable chipData , boolean isCatchTxn) throws STSBusinessLogicException {
		if (XPIInterfaceCardReader && emvApacsDataAccess.getPosEntryMode() == 5) {
			
			if((pinpadName != null) && (!pinpadName.equals(""))) {
				if (pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])) {
					terminal.logging.log(this, 0, 1, stringTable[9]);
					return ConnectorUtilsForIngenico.createXPIAuthorisationRequest(emvApacsDataAccess, txnData, chipData, isCatchTxn);
				}
			}
			
			terminal.logging.log(this, 0, 1, stringTable[12]);
			return ConnectorUtils.createXPIAuthorisationRequest(emvApacsDataAccess, txnData, chipData, isCatchTxn);

		}
		if((pinpadName != null) && (!pinpadName.equals(""))) {
			if (pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])) {
				terminal.logging.log(this, 0, 1, stringTable[11]);
				return ConnectorUtilsForIngenico.createAuthorisationRequest(emvApacsDataAccess, txnData, chipData, isCatchTxn);				
			}
		}
		
		terminal.logging.log(this, 0, 1, stringTable[10]);
		return ConnectorUtils.createAuthorisationRequest(emvApacsDataAccess, txnData, chipData, isCatchTxn);
	}

	/**
	 * Uses the same four-way choice as createAuthReqest for capture XML; the data object is
	 * consulted only for the entry mode, and the builders receive just the three tables.
	 */
	public String createCaptureReqest(STSEMVAPACSDataAccess1 emvApacsDataAccess, Hashtable txnData , Hashtable refdTxnData, Hashtable chipData) throws STSBusinessLogicException {
		if (XPIInterfaceCardReader && emvApacsDataAccess.getPosEntryMode() == 5) {
			
			if((pinpadName != null) && (!pinpadName.equals(""))) {
				if (pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])) {
					terminal.logging.log(this, 0, 1, stringTable[80]);
					return ConnectorUtilsForIngenico.createXPICaptureRequest(txnData, refdTxnData, chipData);
				}
			}
			
			terminal.logging.log(this, 0, 1, stringTable[79]);
			return ConnectorUtils.createXPICaptureRequest(txnData, refdTxnData, chipData);			
		}
		if((pinpadName != null) && (!pinpadName.equals(""))) {
			if (pinpadName.startsWith(stringTable[8]) || pinpadName.startsWith(stringTable[7])) {
				terminal.logging.log(this, 0, 1, stringTable[78]);
				return ConnectorUtilsForIngenico.createCaptureRequest(txnData, refdTxnData, chipData);
			}
		}
		
		terminal.logging.log(this, 0, 1, stringTable[81]);
		return ConnectorUtils.createCaptureRequest(txnData, refdTxnData, chipData);
	}
	
	/**
	 * Updates the static fields only when their entries exist, so an absent entry keeps the value
	 * from an earlier call, possibly one made through another instance.
	 */
	public void getValues()
	{
		if(terminal.terminalData.get(stringTable[76]) != null)
			pinpadName = (String)terminal.terminalData.get(stringTable[76]);
		if(terminal.terminalData.get(stringTable[77]) != null)
			XPIInterfaceCardReader = ((Boolean)terminal.terminalData.get(stringTable[77])).booleanValue();	
	}

	/**
	 * Maps a decision to a text for the log: 1, 2 and 9 each have their own entry, 4 and 5 share
	 * one, and anything else gives an empty string.
	 */
	public String translateAuthDecision(int xmlResponseV)
	{
		switch(xmlResponseV)
		{
			case 1:         
				return stringTable[49];
			case 2:         
				return stringTable[48];
			case 9:         
				return stringTable[47];
			case 4:         
				return stringTable[46];
			case 5:         
				return stringTable[46];
			default:
				return "";
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	//
	// String table code
	//
	// Helpers for the XOR-encoded string table
	//
	private static char[] toXorChars(String s) {
		// Returns the characters of s. A one-character string has that character XORed with 0x3c
		// here, so after decodeXorChars it has been XORed with both 0x3c and the position-0 key;
		// the array is then changed in place by decodeXorChars.
		char[] result = s.toCharArray();
		
		if (result.length == 1)
			result[0] ^= 0x3c;
			
		return result;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5, cycling through
	 * 0x53, 0x36, 0x4a, 23 and 60, so position 7 (7 mod 5 = 2) uses 0x4a. The result is interned,
	 * so equal entries share one String instance.
	 */
	private static String decodeXorChars(char[] enc) {
		for (int i = 0; i < enc.length; ++i)			
			enc[i] ^= i % 5 == 0 ? 0x53 : i % 5 == 1 ? 0x36 : i % 5 == 2 ? 0x4a : i % 5 == 3 ?  23 : 60;
		
		return new String(enc).intern();
	}
}
