package yes.yeseft.cps;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSTerminal;
import java.io.StringReader;
import java.util.Hashtable;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.yeseft.services.YESEFTTransactionManager;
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
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;
import sts.common.STSBerTlv;
import sts.common.STSPacking;
import java.io.StringWriter;
import sts.common.STSEMVRegistry;
import java.text.SimpleDateFormat;
import java.util.Date;
import sts.businesslogic.STSEMVAPACSDataAccess;

public class YESEPOSServerConnector implements STSBusinessLogic {

	/* Class member declaration, begin */
	private boolean active;
    /**
     * The terminal.
     */
    /**
     * Parent
     */
	private STSTerminal terminal;
    /**
     * Application timeout returned by {@link #getApplTimeout()}.
     */
	private static int connectTimeout, laaTimeout, retryDelay, pollInterval, applTimeout;

	/**
	 * Separator byte 0x1F. It goes between the issuer authentication data and the issuer script
	 * data when they are merged into one ICC response block, and after the authentication data
	 * when that is sent alone.
	 */
	private static final byte delimiter = 0x1F;

    /**
     * String key value for a reference number given to the Auth'd transaction
     *
     * java.lang.Long
     */
	public static final String AUTH_ID;
	/**
	 * Hashtable key for the PGTR the server returns. After several authorisations getApproval and
	 * doReversal also store, under this key, the constant itself followed by the decimal
	 * authorisation id.
	 */
	public static final String PGTR;

    /**
     * java.lang.String
     */
	public static final String BALANCE;
	public static final String AUTHDECISION;
	/**
	 * Overwritten in getApproval from the Boolean under stringTable[179] in terminalData before
	 * gift-card types 51 and 52 are routed. False sends them to the gift-card service and true
	 * sends them to the Canada-style EPOS service.
	 */
	boolean authFlag = false;

	/**
	 * Placed between the directory taken from terminalData under stringTable[55] and the sequence
	 * file name stringTable[32] wherever that file's path is built.
	 */
	private static final String fileSeparator;

    /**
     * Entries serve both as log text and as hashtable keys, so each index must keep its meaning.
     */
    // encoded string table
	private static final String[] stringTable;

	static {

		// The five constants come from the same toChars and decryptString pair that fills the
		// table entries below.
		AUTH_ID = decryptString(toChars(""));
		BALANCE = decryptString(toChars(""));
		AUTHDECISION = decryptString(toChars(""));
		fileSeparator = decryptString(toChars(""));
		PGTR = decryptString(toChars(""));

		// decode the string table
		String[] S = new String[264];
		// Each of the 264 slots gets its own decryptString call. stringTable is assigned only
		// after the loop finishes, so the property reading below can index it.
		for (int k = 0; k < S.length; k++) {
			S[k] = decryptString(toChars(""));
		}

		stringTable = S;

		// Defaults of 2000 for all five timeouts. They stay in force for any key that is missing
		// or blank in the file, and for every key not yet read when an exception stops the reading
		// below.
		connectTimeout = 2000;
		laaTimeout = 2000;
		retryDelay = 2000;
		pollInterval = 2000;
		applTimeout = 2000;

		Properties prop = new Properties();
		FileInputStream fis = null;
		// Name of the system property that may give a directory for the properties file.
		String tempPath = decryptString(toChars(""));

		try {
			// With no such system property the file is opened by the name in stringTable[263].
			// Otherwise stringTable[262] is appended directly to the property value; this code
			// inserts no separator between them.
			String path = System.getProperty(tempPath);
			File inPropFile = (path == null) ? new File(stringTable[263]) : new File(path+stringTable[262]);
			fis = new FileInputStream(inPropFile);
			// A missing or unreadable file throws here, is caught below and leaves every timeout
			// at its default.
			prop.load(fis);

			tempPath = decryptString(toChars(""));
			// Each timeout goes through the same steps: read the key, trim the value and parse it
			// only when it is not blank. A value such as ' 3500 ' becomes 3500. A non-numeric
			// value throws NumberFormatException, which ends the block and keeps the defaults for
			// this key and all later ones.
			String tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				connectTimeout = Integer.parseInt(tempTimeout);
			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				laaTimeout = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				retryDelay = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				pollInterval = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				applTimeout = Integer.parseInt(tempTimeout);

			}

		} catch (Exception ex) {
			// A failure is only reported on standard error with the exception message. Class
			// loading goes on with whatever timeouts were set before the failure.
			System.err.println(decryptString(toChars("")) + ex.getMessage());
		} finally {
			// The stream is closed whether loading succeeded or not, and a failure while closing
			// is ignored.
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {

			}
		}
	}


// Terminal based YES EPOS server connector
	
	public YESEPOSServerConnector()
	{	
		// A new connector starts inactive. open sets the flag, close clears it and getState
		// reports it; none of the transaction methods in this class reads it before contacting the
		// server.
		initialise();
	}

	private void initialise(){
		active = false;
	}

	public void close() throws STSBusinessLogicException{
		active = false;
	}


	/**
	 * Captures the current transaction with the server after uploading every capture request
	 * stored in the transaction log, and returns the transaction result read from the request
	 * data. The current request is stored for later upload when the server cannot be reached, or
	 * after a successful capture while tempEnableSave is set, unless the disconnect flag under
	 * stringTable[62] is set. A null server response stops processing and stores the current
	 * request. A non-zero status, or a failure to reset totals, remove a log entry or update
	 * totals, throws STSBusinessLogicException. The transactionStatus argument is not read.
	 */
	@Override
	public int doReferral(Hashtable tlvDicRequest, Hashtable tlvStsPayment,
			Hashtable tlvCardDef, int transactionStatus)
			throws STSBusinessLogicException {
		
		// Read once per call from ConnectorUtils. When true it ends the upload loop before the
		// first queued entry, makes the Canada route send each request a second time through
		// captureEPOSTransaction, and lets a successful capture fall through to storeTransaction
		// instead of returning.
		final boolean tempEnableSave = ConnectorUtils.tempEnableSave;
		
		terminal.logging.log(this, 0, 1, stringTable[218]);
		
		// Wraps the three hashtables so the transaction result, type, amount and POS entry mode
		// can be read from them. The value this method returns comes from this object.
		STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(tlvDicRequest, tlvStsPayment, tlvCardDef);

		
		boolean itsalivetoo = false;					// connection status
		int transResult = 0;							// transaction result
		String posMessage = null;
		boolean canadaTerminal = false, callCanada = false;
		
		// client & data manager
		EPOSTransactionAxisClient client = null;
		YESEFTTransactionManager dataManager = null;
		
		// Both flags are optional Booleans in terminalData, and a missing entry counts as false.
		// stringTable[12] enables the XPI capture format for entry mode 5, and both flags feed the
		// routing test used for every capture below.
		if(terminal.terminalData.get(stringTable[12]) != null)
			canadaTerminal = ((Boolean)terminal.terminalData.get(stringTable[12])).booleanValue();

		if(terminal.terminalData.get(stringTable[50]) != null)
			callCanada = ((Boolean)terminal.terminalData.get(stringTable[50])).booleanValue();

		// create the request

		String captureRequest = null;
		
		// check for pid processing
		if ( canadaTerminal == true ) {
			
			// The XPI capture format is used only when the stringTable[12] flag is set and the POS
			// entry mode is 5; every other case uses the standard capture request.
			if ( data.getPosEntryMode() == 5 )
			{
				captureRequest = ConnectorUtils.createXPICaptureRequest(tlvDicRequest, tlvStsPayment, tlvCardDef);
			}
			else
				captureRequest = ConnectorUtils.createCaptureRequest(tlvDicRequest, tlvStsPayment, tlvCardDef);

		}
		else
			captureRequest = ConnectorUtils.createCaptureRequest(tlvDicRequest, tlvStsPayment, tlvCardDef);
		
		// client instance
		client = new EPOSTransactionAxisClient();
		
		// data management
		dataManager  = YESEFTTransactionManager.getInstance((String)terminal.terminalData.get(stringTable[55]),
				(String)terminal.terminalData.get(stringTable[47]), 
				(String)terminal.terminalData.get(stringTable[2]));
		// getInstance is keyed by the stringTable[55], stringTable[47] and stringTable[2] entries
		// of terminalData. A null manager stops the referral with an exception before any server
		// call.
		if(dataManager == null)
		{
			terminal.logging.log(this, 0, 1, stringTable[24]);
			throw new STSBusinessLogicException(stringTable[26]);
		}

		int noRequestsPending = 0;		// no requests pending
					
		// check if connection is up
		try{
			// The connection is probed once. If it is down, the client is switched to standby mode
			// and probed a second time. An exception during either probe is logged and treated as
			// offline, which leads straight to the storing step at the end.
			itsalivetoo = client.isConnectionLive().getConnectionStatus();
			
			if(!itsalivetoo)
			{
				client.setStandbyMode();
				itsalivetoo = client.isConnectionLive().getConnectionStatus();
			}
		}
		catch(Exception ce)
		{
			terminal.logging.log(this, 0, 1, stringTable[58] + ce.getMessage());
			itsalivetoo = false;
		}
				
		boolean askReset = false;								// flag to see check for reset is required
		
		if(itsalivetoo)
		{
			
			// request pending store to be done
			noRequestsPending = dataManager.getTransactionLogCount();		
			
			// shared by the queued uploads and the current capture
			CaptureEPOSTransactionResponse response1A = null;	
			
			// The count is taken once before the loop, and each pass reads and then removes entry
			// 0, so the log is drained from its head and entries added during the loop are not
			// sent in this call. For example, with 3 entries, passes 0, 1 and 2 each send whatever
			// is at index 0 at that moment.
			for(int i=0; i<noRequestsPending; i++)
			{
			
				// check for a disconnect request
				Boolean disconnect = (Boolean)terminal.terminalData.get(stringTable[62]);
				// With tempEnableSave the loop ends on its first pass before the disconnect check,
				// so no queued entry is sent. Otherwise a disconnect request returns the
				// transaction result at once, without capturing or storing the current request.
				if(tempEnableSave)
					break;
				if(disconnect != null && disconnect.booleanValue() == true)
				{
					return data.getTransactionResult();
				}
				
				// get request
				String doRequest = dataManager.getYESEFTTransaction(0);

				// create an EPOS capture request object
				CaptureEPOSTransactionRequest eposTransactionRequestA = new CaptureEPOSTransactionRequest();
				eposTransactionRequestA.setRequestData(doRequest);

				Boolean forceCanada = false;
				// The routing flags are read again from terminalData on every pass, so a change
				// made while uploading applies to the next queued entry. A missing stringTable[8]
				// or stringTable[35] entry counts as false, and a missing stringTable[59] entry
				// counts as an empty route.
				if(terminal.terminalData.get(stringTable[8]) != null)
				{
					forceCanada = (Boolean)terminal.terminalData.get(stringTable[8]);
				}
				
				String callOutServer = "";
				
				if(terminal.terminalData.get(stringTable[59]) != null)
				{
					callOutServer = (String)terminal.terminalData.get(stringTable[59]);
					System.out.println(stringTable[7] + callOutServer);
				}
				
				Boolean forceRoute = false;
				if(terminal.terminalData.get(stringTable[35]) != null)
				{
					forceRoute = (Boolean)terminal.terminalData.get(stringTable[35]);
				}
				
				// check for specific server request
				if((canadaTerminal && forceCanada)||(canadaTerminal && !callCanada)|| 
						(forceRoute)||
						(callOutServer != null && !callOutServer.equals("") && (callOutServer.equals(stringTable[17]) || callOutServer.equals(stringTable[36]))))
				{	
					// call Canada
					
					terminal.logging.log(this, 0, 1, stringTable[216]);
					// The Canada capture is chosen when any of these holds: stringTable[12] is set
					// with stringTable[8]; stringTable[12] is set while stringTable[50] is false;
					// stringTable[35] is true; or the route equals stringTable[17] or
					// stringTable[36]. For example, stringTable[12] true with stringTable[50]
					// false selects this call with no other flag set.
					response1A = client.captureCanadaEPOSTransaction(doRequest);
					terminal.logging.log(this, 0, 1, stringTable[222]);

					if(tempEnableSave)
						response1A = client.captureEPOSTransaction(doRequest);
				}
				else
				{
					// default - its EPOS
					response1A = client.captureEPOSTransaction(doRequest);
				}
				
				// check to see if capture was made
				if(response1A == null)
				{
					// With no response the queued entry is left at index 0 for a later run, and
					// the current transaction is stored behind it unless disconnect is requested.
					// The method then returns without capturing the current request.
					terminal.logging.log(this, 0, 1, stringTable[215]);
					terminal.logging.log(this, 0, 1, stringTable[221]);

					// keep the current request for a later upload
					Boolean disconnectEPOSNow = (Boolean)terminal.terminalData.get(stringTable[62]);
					if(disconnectEPOSNow == null || disconnectEPOSNow.booleanValue() == false)
					{
						storeTransaction(tlvDicRequest, tlvStsPayment, tlvCardDef, captureRequest, dataManager);
					}
					return data.getTransactionResult();
				}
				
				// get status
				if(response1A.getStatus() != 0)
				{
					// A non-zero status aborts the whole referral with an exception. The queued
					// entry stays in the log, and the current request is neither sent nor stored.
					terminal.logging.log(this, 0, 1, stringTable[53]);
					terminal.logging.log(this, 0, 1, stringTable[221]);
					throw new STSBusinessLogicException(stringTable[48]);
				}

				// reset check
				if(response1A.getResetTotals())
				{
					try{
						// askReset is never cleared within the call. Once one upload reports a
						// totals reset, every later queued entry in this call also adds its amount
						// to the totals after it is removed.
						askReset = true;
						dataManager.resetTotals();
					}
					catch(Exception e)
					{
						terminal.logging.log(this, 0, 1, stringTable[39] + e.getMessage());
						throw new STSBusinessLogicException(stringTable[52] + e.getMessage());
					}
				}

				// remove the top from the array
				try{
					// The entry is removed only after a zero status and any requested reset, so a
					// failure above leaves it in the log to be sent again.
					dataManager.removeYESEFTTransaction(0);
				}
				catch(Exception rme)
				{
					terminal.logging.log(this, 0, 1, stringTable[22] + rme.getMessage());
					throw new STSBusinessLogicException(stringTable[13]);
				}
				
				
				// check for update on accumulators
				if(askReset == true)
				{
					// make EPOS type request object
					EMVCaptureRequest emvRequest = null;
					
					boolean trResult = false;
					boolean trType = true;
					
					try{
						// The stored request text is parsed back into an EMVCaptureRequest to get
						// its result, type and amount. Results 1, 2 and 3 set the first flag and
						// type 20 clears the second; for example, result 2 with type 20 calls
						// updateTotals(true, false, amount).
						emvRequest = EMVCaptureRequest.unmarshal(new StringReader(doRequest));
						
						// update canada counters
						int requestResult = emvRequest.getTransResult();
						if ( requestResult == 1 || requestResult == 2 || requestResult == 3 ) {
							trResult = true;
						}
						
						// check transaction type
						if(20 == (Integer.parseInt(emvRequest.getTransType())))
							trType = false;
						
						// update totals
						dataManager.updateTotals(trResult, trType, emvRequest.getAmnt());
														
					}
					catch(Exception e)
					{
						terminal.logging.log(this, 0, 1, stringTable[6] + e.getMessage());
						throw new STSBusinessLogicException(stringTable[15] + e.getMessage());
					}
				}
			}
			
			// check for stop uploads
			Boolean disconnect = (Boolean)terminal.terminalData.get(stringTable[62]);
			// The current request is sent only when no disconnect is requested. When one is,
			// response1A still holds the last queued upload's response, or null if nothing was
			// uploaded, and the checks below act on that value.
			if(disconnect == null || !disconnect.booleanValue())
			{
				// POS Capture Request
				CaptureEPOSTransactionRequest eposTransactionRequest = new CaptureEPOSTransactionRequest();						
				
				Boolean forceCanada = false;
				if(terminal.terminalData.get(stringTable[8]) != null)
				{
					forceCanada = (Boolean)terminal.terminalData.get(stringTable[8]);
				}
				
				String callOutServer = "";
				
				if(terminal.terminalData.get(stringTable[59]) != null)
				{
					callOutServer = (String)terminal.terminalData.get(stringTable[59]);
					System.out.println(stringTable[7] + callOutServer);
				}
				
				Boolean forceRoute = false;
				if(terminal.terminalData.get(stringTable[35]) != null)
				{
					forceRoute = (Boolean)terminal.terminalData.get(stringTable[35]);
				}
				
				// check for specific server request
				if((canadaTerminal && forceCanada)||(canadaTerminal && !callCanada)|| 
						(forceRoute)||
						(callOutServer != null && !callOutServer.equals("") && (callOutServer.equals(stringTable[17]) || callOutServer.equals(stringTable[36]))))
				{	
					
					// call Canada
					terminal.logging.log(this, 0, 1, stringTable[217]);
					// Uses the same routing test as the queued uploads, but sends captureRequest,
					// which was built at the start of the call.
					response1A = client.captureCanadaEPOSTransaction(captureRequest);
					terminal.logging.log(this, 0, 1, stringTable[220]);

					if(tempEnableSave)
						response1A = client.captureEPOSTransaction(captureRequest);
				}
				else
				{
					// default - its EPOS						
					response1A = client.captureEPOSTransaction(captureRequest);
				}
			}

			// check to see if capture was made
			if(response1A == null)
			{
				// A null here means the current request was not captured. It is stored unless
				// disconnect is requested, and the request's own transaction result is returned.
				terminal.logging.log(this, 0, 1, stringTable[215]);
				terminal.logging.log(this, 0, 1, stringTable[221]);

				// keep the current request for a later upload
				Boolean disconnectEPOSNow = (Boolean)terminal.terminalData.get(stringTable[62]);
				if(disconnectEPOSNow == null || disconnectEPOSNow.booleanValue() == false)
				{
					storeTransaction(tlvDicRequest, tlvStsPayment, tlvCardDef, captureRequest, dataManager);
				}
				transResult = data.getTransactionResult();
				
				return transResult;
			}

			// get status
			if(response1A.getStatus() != 0)
			{
				terminal.logging.log(this, 0, 1, stringTable[53]);
				terminal.logging.log(this, 0, 1, stringTable[221]);
				
				// This status failure throws with the stringTable[219] message rather than the one
				// used in the loop, and the current request is not stored.
				throw new STSBusinessLogicException(stringTable[219]);
			}

			// set to done
			tlvDicRequest.put(PGTR, response1A.getPGTR());
			// The server's PGTR goes back to the caller in tlvDicRequest under the PGTR key. The
			// stringTable[10] flag in terminalData is set to true, the same flag that
			// storeTransaction sets.
			terminal.terminalData.put(stringTable[10], new Boolean(true));

			// get the reset
			if(response1A.getResetTotals())
			{
				try{
					// A reset requested by the capture response clears the totals before this
					// transaction's amount is added below, so the new totals begin with the
					// current transaction.
					dataManager.resetTotals();
				}
				catch(Exception e)
				{
					terminal.logging.log(this, 0, 1, stringTable[39] + e.getMessage());
					throw new STSBusinessLogicException(stringTable[52] + e.getMessage());
				}
			}
			
			// get transaction result
			transResult = data.getTransactionResult();
			int transactionType = data.getTransactionType();
			
			boolean trResult = false;
			boolean trType = true;
			
			
			// update canada counters
			if ( transResult == 1 || transResult == 2 || transResult == 3)
				trResult = true;
			
			// check transaction type
			if(20 == transactionType)
				trType = false;
			
			// update totals
			try{
				// Totals for the current transaction follow the same rule as the queued ones:
				// results 1 to 3 set the first flag and type 20 clears the second. Unlike in the
				// loop, this update happens whether or not a reset was seen.
				dataManager.updateTotals(trResult, trType, data.getAmount());
			}
			catch(Exception e)
			{
				terminal.logging.log(this, 0, 1, stringTable[39] + e.getMessage());
				throw new STSBusinessLogicException(stringTable[52] + e.getMessage());
			}
			
			// success from server
			if(!tempEnableSave)
			{
				// Normal online exit. With tempEnableSave set the method goes on to the storing
				// step, so the request is both captured and kept in the log.
				terminal.logging.log(this, 0, 1, stringTable[223]);
				return transResult;
			}
		}
		
		// keep the request for a later upload unless disconnected
		Boolean disconnectOff = (Boolean)terminal.terminalData.get(stringTable[62]);
		
		// Reached when the server was unreachable or tempEnableSave is set, and the disconnect
		// flag suppresses storing. When the server was unreachable, transResult was never
		// assigned, so the method returns 0 rather than the request's transaction result.
		if(disconnectOff == null || !disconnectOff.booleanValue())
			storeTransaction(tlvDicRequest, tlvStsPayment, tlvCardDef, captureRequest, dataManager);
		
		terminal.logging.log(this, 0, 1, stringTable[223]);
        
        return transResult;
	}
	

/**
 * Business logic connector that sends authorisation and reversal requests to the EPOS authorisation server.
 */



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
        // simulationMode is read once per call and changes several branches. Approved auth codes
        // are replaced by stringTable[246], decisions are turned into 5, and paths that normally
        // return early fall through to a later step.
        boolean si = ConnectorUtils.simulationMode;
        // result stays 9 whenever no decision is received, for example when the activation or
        // Canada call returns null.
        int result = 9;// 9 = Referral
        int ctr = 0;
        
        
        terminal.logging.log(this, 0, 1, stringTable[251]);
        EPOSTransactionAxisClient axisClient = new EPOSTransactionAxisClient();
        // Parse the original data hashtables into a data access object to make it easier to access fields
        STSEMVAPACSDataAccess1 stsAPACSTerminalObj = new STSEMVAPACSDataAccess1(originalData, responseData, terminalData);
        
        // The reversal is chosen by transaction type: 54 activation, 53 load, 51 and 52 gift card.
        // Any other type goes through the Canada-style or plain EPOS authorisation, with the
        // reversal flag passed to the request builders as true.
        if (stsAPACSTerminalObj.getTransactionType()== 54) {//Card Activation Reversal
            terminal.logging.log(this, 0, 1, stringTable[255]);
           
            //Construct a new activation reversal message
            String activateRequestMsg = ConnectorUtils.createActivateRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            CardActivationRequest calr = new CardActivationRequest();
            calr.setRequestData(activateRequestMsg);
            ActivationResponse cActionResponse = axisClient.activateCard(activateRequestMsg);
            
            // A null response skips straight to the final log and returns 9. With a non-null
            // response the PGTR is recorded in originalData before the status is examined.
            if (null != cActionResponse) { 
                
                //Record pgtr
                String pgtr = cActionResponse.getPGTR();
                originalData.put(PGTR, pgtr);
                //Parse response
                if (cActionResponse.getStatus() == 0) {
                    // With status 0 the server's decision becomes the result, and any decision
                    // other than 9 also copies the response code into the data object.
                    result=cActionResponse.getAuthorisationDecision();
                    terminal.logging.log(this, 0, 1, stringTable[95] + result);
                    if (result!=9) {
                        stsAPACSTerminalObj.setAuthRespCode(cActionResponse.getResponseCode());
                    }
                    if (result == 1) {
                        // An approved activation (1) stores the returned balance as the amount and
                        // sets the auth code. It falls back to stringTable[246] when the server
                        // gives none, and also under simulation mode.
                        stsAPACSTerminalObj.setAmount(cActionResponse.getBalance());
                        String authCode = cActionResponse.getAuthorisationCode();
                        stsAPACSTerminalObj.setAuthCode(cActionResponse.getAuthorisationCode());
                        if (authCode == null || authCode.equals(""))
                            stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        else {
                            stsAPACSTerminalObj.setAuthCode(cActionResponse.getAuthorisationCode());
                            if (si) stsAPACSTerminalObj.setAuthCode(stringTable[246]);
                        }
                    }

                    // Under simulation mode even an approval is reported as 5, and a non-zero
                    // status also gives 5. Outside simulation mode the result is returned here, so
                    // only simulation reaches the final log line.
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
            // LoadFlag is set in the terminal's iccData as soon as the load reversal has been
            // sent, whatever the response.
            terminal.iccData.put("LoadFlag", true);
            
            try {
                if (null != loadResponse){

                    //Record pgtr
                    String pgtr = loadResponse.getPGTR();
                    // The PGTR is logged and recorded before the status check, as in the
                    // activation branch.
                    terminal.logging.log(this, 0, 1, stringTable[256] + pgtr);
                    originalData.put(PGTR, pgtr);
                    //Parse response
                    
                    if (loadResponse.getStatus() == 0) {

                        // Status 0 gives the server's decision. Only an approval (1) copies the
                        // auth code, and no stringTable[246] fallback is applied in this branch.
                        result = loadResponse.getAuthorisationDecision();
                        
                        terminal.logging.log(this, 0, 1, stringTable[248] + result);
                        if (result != 9)
                            stsAPACSTerminalObj.setAuthRespCode(loadResponse.getResponseCode());

                        if (result == 1) {
                            
                            terminal.logging.log(this, 0, 1, stringTable[150] + loadResponse.getAuthorisationCode());
                            
                            stsAPACSTerminalObj.setAuthCode(loadResponse.getAuthorisationCode());
                        }
                        // A decline, a referral or a simulation run writes the placeholder balance
                        // stringTable[138] into iccData under BALANCE, and simulation also turns
                        // the result into 5.
                        if (result != 1 || si) {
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
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                terminal.logging.log(this, 0, 1, stringTable[242] + exBal.getMessage());
                return result;
            }
        }else if (stsAPACSTerminalObj.getTransactionType()== 51 || stsAPACSTerminalObj.getTransactionType()== 52) {// Gift card transactions

            // Gift-card reversals use the standard authorisation request format and the gift-card
            // service, with no routing test.
            String authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            AuthoriseGiftCardTransactionRequest authCardRequest = new AuthoriseGiftCardTransactionRequest();
            authCardRequest.setRequestData(authRequestMsg);
            AuthoriseGiftCardTransactionResponse authCardResponse = axisClient.authoriseGiftCardTransaction(authRequestMsg);
            
            try {
                if (null != authCardResponse) {
                    // The decision arrives as marshalled text in getResponseData. A null or blank
                    // page, or a page that parses to null, fails the reversal with 5. A parse
                    // exception is caught at the end of this branch and leaves the result at 9.
                    String eMVAuthorisePageString = authCardResponse.getResponseData();
                    if (eMVAuthorisePageString != null && !eMVAuthorisePageString.trim().equals("")) {
                        EMVAuthorisationGiftCardResponse giftCardResponse = null;
                         giftCardResponse = EMVAuthorisationGiftCardResponse.
                                 unmarshal(new StringReader(eMVAuthorisePageString));

                        if (null != giftCardResponse) {
                            terminal.logging.log(this, 0, 1, stringTable[253]);
                            
                            // Get the authorisation Id, this will be used as a reference number
                            long authId = giftCardResponse.getAuthorisationId();
                            // The authorisation id is stored in originalData under AUTH_ID before
                            // the status is checked, so it is kept even when the status is not 0.
                            originalData.put(AUTH_ID, new Long(authId));

                            if (authCardResponse.getStatus() == 0) {
                                result = giftCardResponse.getAuthorisationDecision();
                               
                                if (result != 9)
                                    stsAPACSTerminalObj.setAuthRespCode(giftCardResponse.getAuthorisationResponseCode());
                                    
                                // EMV stuff
                                boolean iccTran = giftCardResponse.getICCTransaction();
                                // For chip transactions the issuer authentication and script data
                                // are passed to the card through setApacsIccAuthResponseData001.
                                if (iccTran == true) {
                                    byte[] issScript = new byte[0];
                                    byte[] issAuth = new byte[0];
                                    
                                    // Issuer Authentication Data
                                    String issuerAuthenticationData = null;
                                    issuerAuthenticationData = giftCardResponse.getIssuerAuthenticationData();

                                    if (issuerAuthenticationData != null && !issuerAuthenticationData.equals("")) {
                                        terminal.logging.log(this, 0, 1, stringTable[83] + issuerAuthenticationData);
                                        issAuth = issuerAuthenticationData.getBytes();
                                    }// end of issuer auth data

                                    // Issuer Script Data
                                    String issuerScriptData = null;
                                    issuerScriptData = giftCardResponse.getIssuerScriptData();

                                    if (issuerScriptData != null && !issuerScriptData.equals("")) {
                                        terminal.logging.log(this, 0, 1, stringTable[92] + issuerScriptData);
                                        issScript = issuerScriptData.getBytes();
                                    }

                                    // If either one of the EMV strings is not zero-length, construct
                                    // a block of data representing these two strings.
                                    if (issAuth.length != 0 || issScript.length != 0) {
                                        // For example, authentication data 'AB' and script 'CDE'
                                        // give the six bytes A, B, 0x1F, C, D, E. Authentication
                                        // data alone gives A, B, 0x1F, and script data alone
                                        // produces no block at all.
                                        if (issScript.length != 0 && issAuth.length != 0) {// **both***

                                            // Place the issuer authentication data before the issuer script data
                                            byte[] iccMsg = new byte[issAuth.length + issScript.length + 1];
                                            System.arraycopy(issAuth, 0, iccMsg, 0, issAuth.length);
                                            iccMsg[issAuth.length] = delimiter;
                                            System.arraycopy(issScript, 0, iccMsg, issAuth.length + 1, issScript.length);

                                            //Set the merged ICC details for use later
                                            stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                        } 
                                        //then issuer authentication data without script data.
                                        if (issAuth.length != 0 && (issScript.length == 0 || si)) {
                                            // create a block of bytes @ 1 greater than the length of the issuerauthenticationdata
                                            byte[] iccMsg = new byte[issAuth.length + 1];
                                            System.arraycopy(issAuth, 0, iccMsg, 0, issAuth.length);// Copy in actual data (issuerauthenticationdata)
                                            iccMsg[issAuth.length] = delimiter;// add a 31
                                            stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                        }
                                    }
                                }

                                // An approval sets the returned auth code, with stringTable[246]
                                // used when none is returned or under simulation mode.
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
                            // This check and the one after the parse both force 5 under simulation
                            // mode, whatever the decision, and each rewrites the placeholder
                            // balance.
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
                // Reached when the gift-card service returns null, or under simulation mode after
                // the block above. The result becomes 5 and the placeholder balance is set.
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                result = 5;
                terminal.logging.log(this, 0, 1, stringTable[122]);

            }  // End try
            catch (Exception e) {
                // A parse or getter exception only logs and writes the placeholder balance. The
                // result keeps the value it had, 9 unless a decision had been read, and is
                // returned at the end of the method.
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                terminal.logging.log(this, 0, 1, stringTable[258] + e.getMessage());
            }
        }else {
            // isICCServer comes from the stringTable[12] flag and isXPI_MOTO from stringTable[50];
            // both default to false when absent.
            boolean isICCServer = false;
            // ICC server flag
            if (null != terminal.terminalData.get(stringTable[12]))
                isICCServer = (Boolean) terminal.terminalData.get(stringTable[12]);

            // XPI MOTO flag
            boolean isXPI_MOTO = false;

            if (null != terminal.terminalData.get(stringTable[50]))
                isXPI_MOTO = (Boolean) terminal.terminalData.get(stringTable[50]);
            String authRequestMsg;
            // The XPI request format is used only when the stringTable[12] flag is set and the POS
            // entry mode is 5, and simulation mode replaces it with the standard format.
            if (isICCServer && stsAPACSTerminalObj.getPosEntryMode() == 5)
            {//if ICCServer use XPI specific reversal request
                authRequestMsg = ConnectorUtils.createXPIAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
                if (si)
                    authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            }
            else
                authRequestMsg = ConnectorUtils.createAuthorisationRequest(stsAPACSTerminalObj, originalData, terminalData, true);
            
            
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
            // Same routing rule as for capture. Because && binds tighter than ||, the last clause
            // reads as (route not empty AND route equals stringTable[17] or stringTable[36]). For
            // example, stringTable[35] true on its own selects the Canada call, and so does
            // stringTable[12] true with stringTable[50] false.
            if ((isICCServer && canadianBased) || 
                (isICCServer && !isXPI_MOTO) ||
                (cashAdvance) ||
                (null != ccy && !"".equals(ccy)) && ((ccy.equals(stringTable[17])) || (ccy.equals(stringTable[36])))
            )
            {
                // Canada based call: extract the EMV issuer data from the response
                AuthoriseCanadaEPOSTransactionResponse cdnAuthResponse = axisClient.authoriseCanadaEPOSTransaction(authRequestMsg);
                
                // A null Canada response returns 9 at once, even under simulation mode, so the
                // plain EPOS call below is not tried.
                if (null ==cdnAuthResponse)
                    return result;
                StringReader reader = new StringReader(cdnAuthResponse.getResponseData());
                EMVAuthorisationResponse eMVAuthorisationResponse = null;
                
                
                // A parse failure is printed and leaves the response object null, which skips all
                // field copying. Outside simulation mode the method then returns 9.
                try {

                    eMVAuthorisationResponse = EMVAuthorisationResponse.unmarshal(reader);

                } catch (Exception e) {
                    System.out.println(stringTable[240] + e);
                }
                
                if (null != eMVAuthorisationResponse) {
                    long authId = eMVAuthorisationResponse.getAuthorisationId();
                    terminal.logging.log(this, 0, 1, stringTable[243] + authId);
                    originalData.put(AUTH_ID, new Long(authId));
                    terminal.logging.log(this, 0, 1, stringTable[196] + authId);
                    originalData.put(PGTR, PGTR+authId);
                    String receiptMsg = eMVAuthorisationResponse.getReceiptMessage();
                    if (receiptMsg != null && !receiptMsg.trim().equals("")) {
                        // The receipt message goes into the terminalData argument, while
                        // stringTable[245] below goes into terminal.terminalData. This branch
                        // writes to the two tables separately.
                        terminalData.put(stringTable[128], receiptMsg);
                        terminal.logging.log(this, 0, 1, stringTable[244] + receiptMsg);
                    }
                    
                    // stringTable[245] is set whenever a Canada response was parsed, before its
                    // status is checked.
                    terminal.terminalData.put(stringTable[245], new Boolean(true));
                    if (cdnAuthResponse.getStatus() == 0) {
          
                        // cdnBasedInterface is read from originalData and isCDNBased from the
                        // terminalData argument. Either one can let the security data below be
                        // copied.
                        boolean cdnBasedInterface = false;
                        if (null != originalData.get(stringTable[133]))
                            cdnBasedInterface = ((Boolean) originalData.get(stringTable[133])).booleanValue();
                        boolean isCDNBased = false;
                        if (null != terminalData.get(stringTable[125]))
                            isCDNBased = ((Boolean) terminalData.get(stringTable[125])).booleanValue();
                    
                        terminal.logging.log(this, 0, 1, stringTable[254]+cdnBasedInterface);
                        String sh1Block = eMVAuthorisationResponse.getHostTransRefInfo();
                        if (sh1Block != null && !sh1Block.trim().equals("")) {
                            originalData.put(stringTable[157], sh1Block);
                            
                            // The host reference goes into the terminalData argument under
                            // stringTable[120] only when both the originalData flag and
                            // stringTable[35] are set.
                            if ((cdnBasedInterface) && (cashAdvance)) {
                                terminalData.put(stringTable[120], sh1Block);
                            }
                        }
                        // Whether the trace number, check digits, MAC and keys are taken from the response
                        boolean readSecurityData = cdnBasedInterface;
                        // For stringTable[35] or the special routes the authorisation message is
                        // split on stringTable[100], which String.split treats as a regular
                        // expression, and only field 2 is stored, as the batch number under
                        // stringTable[193]. Under simulation mode the loop stops at field 0 and
                        // sets readSecurityData to false, so only isCDNBased can then let the
                        // security data through.
                        if (cashAdvance || (null != ccy && !"".equals(ccy)) && ((ccy.equals(stringTable[17])) || (ccy.equals(stringTable[36])))) {
                            String authDeliveryBlock = eMVAuthorisationResponse.getAuthorisationMessage();
                            if (authDeliveryBlock != null && authDeliveryBlock.length() > 0) {
                                terminal.logging.log(this, 0, 1, stringTable[101] + authDeliveryBlock);
                                String authDeliveryData[] = authDeliveryBlock.split(stringTable[100]);
                                for (int it = 0; it < authDeliveryData.length; it++) {
                                    if (si) {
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
                            // The trace number, check digits and MAC are copied only when they are
                            // not blank. The three keys and the key index are copied whenever they
                            // are not null, even if blank, and stringTable[173] is then set to
                            // true.
                            String dti = eMVAuthorisationResponse.getDebitTraceNumber();
                            if (dti != null && !dti.trim().equals(""))
                                originalData.put(stringTable[247], dti);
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
                            
                            originalData.put(stringTable[173], new Boolean(true));
                        }
                        // stringTable[252] is set for every Canada response with status 0, whether
                        // or not security data was read.
                        originalData.put(stringTable[252], new Boolean(true));
                            
                        long approvedAmount = eMVAuthorisationResponse.getApprovedAmount();
                        terminal.logging.log(this, 0, 1, stringTable[170] + approvedAmount);
                        originalData.put(stringTable[167], new Long(approvedAmount));
                        // For stringTable[35] or the special routes, a positive approved amount is
                        // also published as a decimal string in terminal.terminalData under
                        // stringTable[195]. An amount of 0 is recorded only in originalData.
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
                        
                        // The decision replaces the initial 9. The response code is copied into
                        // the data object only for decisions other than 9.
                        result = eMVAuthorisationResponse.getAuthorisationDecision();
                        terminal.logging.log(this, 0, 1, stringTable[95] + result);
                        
                        String authResponseCode = eMVAuthorisationResponse.getAuthorisationResponseCode();
                        if (authResponseCode != null)
                            originalData.put(stringTable[89], authResponseCode);
                        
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
                                // Authentication data containing a dash that is not the last
                                // character is checked for a referral: if the text after the dash
                                // has '2' as its fourth character, the result becomes 9. For
                                // example, 'A1B2-0012' gives '0012', whose fourth character is
                                // '2'. Such data is passed to the card only under simulation mode,
                                // while data without a dash is passed whole.
                                int position = issuerAuthenticationData.indexOf("-");
                                if (position != -1 && !issuerAuthenticationData.endsWith("-")) {
                                    // the response code follows the dash
                                    String respCodeFromData = issuerAuthenticationData.substring(position + 1);

                                    offset = 3;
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
                                // Same merge as in the gift-card branch. A failure to set the
                                // merged block is logged and rethrown out of the method.
                                if (iacArc.length != 0 && iacArb.length != 0) {
                                    terminal.logging.log(this, 0, 1, stringTable[110]);
                                    
                                    // Place Issuer Authentication data before Issuer Script data
                                    byte[] iccMsg = new byte[iacArb.length + iacArc.length + 1];
                                    System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);
                                    iccMsg[iacArb.length] = delimiter;
                                    System.arraycopy(iacArc, 0, iccMsg, iacArb.length + 1, iacArc.length);
                                    
                                    try {
                                        stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg);
                                    } catch (STSBusinessLogicException stsble) {
                                        terminal.logging.log(stsble, 0, 1, stringTable[73] + stsble.getMessage());
                                        throw stsble;
                                    } // set ARPC and CARB to Terminal
                                    terminal.logging.log(this, 0, 3, stringTable[147]);
                                }
                                
                                // Authentication data alone, or under simulation mode even with
                                // script data present, replaces any merged block with the data
                                // followed by 0x1F.
                                if (iacArb.length != 0 && (iacArc.length == 0 || si)) {
                                    terminal.logging.log(this, 0, 3, stringTable[99]);
                                    byte[] iccMsg = new byte[iacArb.length + 1];
                                    System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);
                                    // add a 1f
                                    iccMsg[iacArb.length] = delimiter;
                                    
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
                
                // Outside simulation mode the Canada branch returns here with the decision or 9.
                // Simulation mode goes on to send the plain EPOS authorisation as well, and its
                // outcome overwrites the result.
                if (!si) {
                    terminal.logging.log(this, 0, 1, stringTable[238]);
                    return result;
                }
            }//end of Canadian specific stuff
            
            // Plain EPOS reversal, using the request object built before the routing test. A null
            // response leaves the result at its current value.
            authResponse = axisClient.authoriseEPOSTransaction(ter);
            if (null != authResponse) {
                long authId = authResponse.getAuthorisationId();
                // The authorisation id is recorded before the status check.
                originalData.put(AUTH_ID, new Long(authId));
                
                //Parse response
                if (authResponse.getStatus() == 0) {

                    
                    // Only with status 0 is the result replaced; a non-zero status just logs and
                    // keeps the previous result.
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
                                iccMsg[iacArb.length] = delimiter;
                                System.arraycopy(iacArc, 0, iccMsg, iacArb.length + 1, iacArc.length);
                                stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg); // set ARPC and CARB to Terminal
                            }
                            if (iacArb.length != 0 && (iacArc.length == 0 || si)) {
                                // create a block of bytes @ 1 greater than the length of the issuerauthenticationdata
                                byte[] iccMsg = new byte[iacArb.length + 1];
                                System.arraycopy(iacArb, 0, iccMsg, 0, iacArb.length);// Copy in actual data (issuerauthenticationdata)
                                iccMsg[iacArb.length] = delimiter;// add a 31
                                stsAPACSTerminalObj.setApacsIccAuthResponseData001(iccMsg); // set ARPC
                            }
                        }
                    }
                        
                    //If we have an explicit APPROVE, set the code
                    if (result == 1) {
                        
                        // An approval sets the returned auth code, or stringTable[246] when it is
                        // missing or under simulation mode.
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
        // Common exit for the gift-card branch and the plain EPOS path.
        return result;
    }
    
    
    

    /**
     * @see sts.businesslogic.STSBusinessLogic#getApplTimeout()
     */
    @Override
    public int getApplTimeout() {
        return applTimeout;
    }

    
    /**
     * Authorises the current transaction online and returns a decision code. It returns 9 when the
     * server is unreachable or gives no answer. It returns 5 under vend mode, when no PAN or
     * issuer range is found, or when the server reports a failure. Otherwise it returns the
     * server's decision, with a few remappings. It works out the PAN, the issuer range and the
     * acquirer, enforces the cash and ceiling limits and checks the connection. It then dispatches
     * on transaction type: 54 activation, 53 load, 55 balance enquiry, 51 and 52 gift card, and
     * all other types through the Canada-style or plain EPOS service. The timeOut argument is not
     * read.
     */
    @Override
    public int getApproval(Hashtable iccData, Hashtable issuerData, Hashtable txData, int timeOut)
        throws STSBusinessLogicException
    { 
        // vend is read once per call. It blanks a PAN taken from track 2 data, and once an issuer
        // range is found it skips the host call entirely and returns 5.
        boolean vend = ConnectorUtils.vend;
        int responseCode = 9;
        boolean expDateFlag = false;
        boolean cardReadFlag = false;
        boolean hostAutoTimeCheck = false;
        boolean standInFlag = false;
		// Pattern for balances, which arrive in minor units and are divided by 100 before
		// formatting; for example, 1234 is formatted from 12.34.
		DecimalFormat df = new DecimalFormat(stringTable[131]);
		boolean isEFT = false;
        try{
        	terminal.logging.log(this, 0, 1, stringTable[154]);
        	STSEMVAPACSDataAccess1 acceptor = new STSEMVAPACSDataAccess1(iccData, issuerData, txData);
        	EPOSTransactionAxisClient eftTxnProxy = new EPOSTransactionAxisClient();
        	// The PGTR entry is set to an empty string first, so a call that ends before any
        	// response leaves no PGTR from an earlier transaction.
        	iccData.put(PGTR, "");
        	String debitPAN = null;
        	if(terminal.terminalData.get(stringTable[12]) != null)
        	{
        		isEFT = (Boolean)terminal.terminalData.get(stringTable[12]);
        	}
        	if(isEFT && txData.get(stringTable[42]) != null)
        	{
        		standInFlag = (Boolean)txData.get(stringTable[42]);        		
        	}
        	String cardEntryMode="";
        	// The route in stringTable[59] is printed to standard output and drives routing below,
        	// where the values stringTable[17] and stringTable[36] select the Canada-style
        	// service.
        	if(terminal.terminalData.get(stringTable[59]) != null)
        	{
        		cardEntryMode = (String) terminal.terminalData.get(stringTable[59]);
        		System.out.println(stringTable[7] + cardEntryMode);
        	}
        	boolean isCountry=false;
        	if(terminal.terminalData.get(stringTable[50]) != null)
        	{
        		isCountry = (Boolean)terminal.terminalData.get(stringTable[50]);
        	}
        	// With isEFT and POS entry mode 5, the PAN is the string in iccData under
        	// stringTable[33], or else the track 2 string under stringTable[61] up to the 'D'
        	// separator. For example, '1234567890123456D2512' yields '1234567890123456'. Track 2
        	// text with no 'D' makes substring throw, and the outer catch turns that into a return
        	// of 9. A PAN starting with '0' loses that first digit.
        	if(isEFT && acceptor.getPosEntryMode() == 5)
        	{
        		if(iccData.get(stringTable[33]) != null)
        		{
        			debitPAN = (String)iccData.get(stringTable[33]); 
        		}
        		if(debitPAN == null || debitPAN.equals(""))
        		{
        			String debitTrack2 = null;
        			if(iccData.get(stringTable[61]) != null)
        			{
        				debitTrack2 = (String)iccData.get(stringTable[61]);
        				
        			}
    				// the PAN is the track 2 data up to the 'D' field separator
    				if(debitTrack2 != null && debitTrack2.length() > 0)
    				{
    					debitPAN = debitTrack2.substring(0, debitTrack2.indexOf('D'));
    					if(vend)
    						debitPAN = "";
    				}
    				else
    				{
    					debitPAN = "";
    				}
        		}
        		else if(debitPAN.startsWith("0"))
        		{
        			debitPAN = debitPAN.substring(1);
        		}
        	}
        	else
        	{
        		// Otherwise the PAN comes from the data object, falling back to the hex form of
        		// its track 2 equivalent data, cut at the first 'D' as above.
        		debitPAN = acceptor.getApplPAN();
        		if(debitPAN == null || debitPAN.equals(""))
        		{
        			byte[] track2 = acceptor.getTrack2EquivalentData();
        			
        			if(track2 != null && track2.length > 0)
        			{
        				String track2DataStr = Hex.toString(track2);
        				
        				debitPAN = track2DataStr.substring(0, track2DataStr.indexOf('D'));
        				if(vend)
        					debitPAN = "";
        				
        			}
        			else
        			{
        				debitPAN = "";
        			}
        		}
        		else if(debitPAN.startsWith("0"))
        		{
        			debitPAN = debitPAN.substring(1);
        		}
        		
        	}
        	
        	boolean isDebitTxn = false;
        	if(isEFT && terminal.terminalData.get(stringTable[57]) != null)
    		{
        		isDebitTxn = (Boolean)terminal.terminalData.get(stringTable[57]);
    		}
        	// The issuer data set list comes from txData under stringTable[0]; a missing list
        	// throws, and the outer catch returns 9.
        	EFTIssuerDataSetList eftIssuerDataSetList = (EFTIssuerDataSetList)txData.get(stringTable[0]);
        	EFTIssuerDataSet[] defaultIssuer = eftIssuerDataSetList.getEFTIssuerDataSet();
        	EFTIssuerDataSet issuer = null;
        	String cardType= null;
        	// Range selection. With isEFT and stringTable[50] set, the stringTable[57] debit flag
        	// picks the US debit range and its absence picks the PAN's range. Without that pair,
        	// under isEFT a card type in stringTable[60] equal to stringTable[38] picks the debit
        	// card-type range, and every other case looks the range up by PAN.
        	if(isEFT && isCountry)
        	{
        		if(isDebitTxn)
        		{
        			issuer = CardUtils.getRangeDetailsForUSDebit(defaultIssuer);
        				
        		}
        		else
        		{
        			issuer = CardUtils.getRangeDetailsForPAN(
            				debitPAN, defaultIssuer);
        		}
        	}
        	else
        	{
        		if(terminal.terminalData.get(stringTable[60]) != null)
    			{
    				cardType=(String)terminal.terminalData.get(stringTable[60]);
    			}
        		if(isEFT && cardType!= null && cardType.length()>0 && cardType.equals(stringTable[38]))
        		{
        			 issuer = CardUtils.getRangeDetailsForDebitCardType(defaultIssuer);	
        		}
        		else
        		{
        		issuer = CardUtils.getRangeDetailsForPAN(
        				debitPAN, defaultIssuer);
        		}
        	}
        	if (issuer != null)
            {
                EFTAcquirerDataSetList eftAcquirerDataSetList = (EFTAcquirerDataSetList)terminal.terminalData.get(stringTable[90]);
                EFTAcquirerDataSet[] eftAcquirerDataSet = eftAcquirerDataSetList.getEFTAcquirerDataSet();
                // The acquirer is looked up by the issuer range's acquirer number in the
                // terminal's acquirer list under stringTable[90].
                EFTAcquirerDataSet acquirer = CardUtils.getAcquirerDetails(String.valueOf(issuer.getAcquirer()), eftAcquirerDataSet);
                
                // A type 9 transaction whose other amount exceeds the acquirer's cash limit stops
                // the approval with an exception, after stringTable[177] is set to
                // stringTable[123] in terminalData. The ceiling check below sets the same entry.
                if(acceptor.getTransactionType() == 9 && 
                		acceptor.getAmountOther() > acquirer.getCashCL())
                {
                	terminal.logging.log(this, 0, 1, stringTable[91] + acquirer.getCashCL());
                	terminal.terminalData.put(stringTable[177], stringTable[123]);
                    throw new STSBusinessLogicException(stringTable[91] + acquirer.getCashCL());
                }
                
                // An amount above the acquirer ceiling stops here in the same way, before any
                // server contact. The comparison is strict, so an amount equal to the ceiling goes
                // on.
                if(acceptor.getAmount() > acquirer.getCeilingLimit()) 
                {
                	terminal.logging.log(this, 0, 1, stringTable[174] + acquirer.getCeilingLimit());
                	terminal.terminalData.put(stringTable[177], stringTable[123]);
                    throw new STSBusinessLogicException(stringTable[106] + acquirer.getCeilingLimit());
                }
                
                if(debitPAN != null && !debitPAN.equals("")) 
                {
                	// The range is looked up a second time with the same rules and the same txData
                	// list, now with a PAN known to be non-empty. Only this second result's
                	// acquirer number is written to issuerData under stringTable[14].
                	EFTIssuerDataSetList eftIssuerDataSetList01 = (EFTIssuerDataSetList)txData.get(stringTable[0]);
                	EFTIssuerDataSet[] eftIssuerDataSetArray01 = eftIssuerDataSetList01.getEFTIssuerDataSet();
                	EFTIssuerDataSet issuerDetails = null;
                	cardType=null;
                	if(isEFT && isCountry)
                	{
                		if(isDebitTxn)
                		{
                			issuerDetails = CardUtils.getRangeDetailsForUSDebit(eftIssuerDataSetArray01);
                				
                		}
                		else
                		{
                			issuerDetails = CardUtils.getRangeDetailsForPAN(
                				debitPAN, eftIssuerDataSetArray01);
                		}
                	}
                	else
                	{
                		if(terminal.terminalData.get(stringTable[60]) != null)
            			{
            				cardType=(String)terminal.terminalData.get(stringTable[60]);
            			}
                		if(isEFT && cardType!= null && cardType.length()>0 && cardType.equals(stringTable[38]))
                		{
                			issuerDetails = CardUtils.getRangeDetailsForDebitCardType(eftIssuerDataSetArray01);	
                		}
                		else
                		{
                		issuerDetails = CardUtils.getRangeDetailsForPAN(
                			debitPAN, eftIssuerDataSetArray01);
                		}
                	}
                	if(issuerDetails != null)
                	{
                		issuerData.put(stringTable[14], String.valueOf(issuerDetails.getAcquirer()));
                
                if (!vend)
                {
                    // Progress status 1 is written to the status file before the connection check,
                    // and 2 is written just before each host call below.
                    setProgressStatus(1);
                    try
                    {
                    	boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
                    	if(!isConnected)
                    	{
                    		eftTxnProxy.setStandbyMode();
                    		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
                    		if(!isConnected)
                    		{
                    			terminal.logging.log(this, 0, 1, stringTable[70]);
                    			terminal.iccData.put("ActivateFlag", expDateFlag);
                    			terminal.iccData.put("LoadFlag", cardReadFlag);
                    			terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                        		terminal.terminalData.put(stringTable[108], new Boolean(true));
                            	boolean printFlag = false;
                            	if(iccData.get(stringTable[133]) != null)
                    			{
                            		printFlag = ((Boolean)iccData.get(stringTable[133])).booleanValue();
                    			}
                            	System.out.println(stringTable[190] + printFlag);
                            	
                            	boolean voidFlag = false;
                            	if(txData.get(stringTable[125]) != null)
                    			{
                            		voidFlag = ((Boolean)txData.get(stringTable[125])).booleanValue();
                    			}
                            	System.out.println(stringTable[190] + voidFlag);
                            	if(standInFlag){
                            		String sequenceNo = setSeqNoSAF(txData);                		                                                	
                            		                                                	                                        		                                            
                            		String refNumber = (String)terminal.terminalData.get(stringTable[137]);                                            		
                            		String refNumber1 = refNumber.substring(0, refNumber.length() - 4);
                            		String refNumber2 = refNumber.substring(refNumber.length() - 1, refNumber.length());                        		                                        		
                            		refNumber = refNumber1 + sequenceNo + refNumber2;
                            		terminal.terminalData.put(stringTable[137], refNumber);
                            		terminal.logging.log(this, 0, 1, stringTable[74] + terminal.terminalData.get(stringTable[137]));
                                    FileInputStream fis = null;
                	                try{
                	                	String homeDir = (String)terminal.terminalData.get(stringTable[55]);
                	                	String filePath = homeDir + fileSeparator + stringTable[32];                       
                	                
                	                	File propFile = new File(filePath);
                	                	if (!propFile.exists())
                	                		propFile.createNewFile();
                	                	fis = new FileInputStream(propFile);
                	                	
                	                	
                	                	Properties prop = new Properties();
                	                	prop.load(fis);
                	                	// The stringTable[127] counter in the sequence file is
                	                	// decremented and left-padded to three digits, as
                	                	// ResetSeqNo does; for example, '010' becomes '009'. A
                	                	// missing or empty counter is set to stringTable[197]. The
                	                	// file is created empty first when it does not exist.
                	                	String numAuths = prop.getProperty(stringTable[127]);
                	                	if(numAuths != null && !numAuths.equals(""))
                	                	{
                	                		int numericValue = Integer.parseInt(numAuths);
                	                	
                	                		numericValue = numericValue - 1;
                	                	
                	                	
                	                		String stringToBeStored = numericValue + "";
                	                		int len = stringToBeStored.length();
                	                		if(len < 3)            		
                	                		{
                	                			for(int k=0; k<(3-len); k++)
                	                			{
                	                				stringToBeStored = "0" + stringToBeStored;
                	                			}
                	                		}                                		
                	                	
                                		prop.setProperty(stringTable[127], stringToBeStored);
                                		
                	                	}
                	                	else
                	                	{
                	                		prop.setProperty(stringTable[127], stringTable[197]);
                	                	}
                	                	FileOutputStream fos = new FileOutputStream(propFile);
                	                	prop.store(fos, "");
                	                	fis.close();
                	                	fos.close();
                	                
                	                
                	                }catch(Exception e)
                	                {
                	                	// File errors are only logged, and the method still
                	                	// returns 9 below.
                	                	terminal.logging.log(this, 0, 1, stringTable[43] +e);
                	                }finally	                                          
                	                {
                	                	try{
                	                		if(fis != null)
                	                			fis.close();
                	                		if(fis != null)
                	                			fis.close();
                	                		
                	                	}catch(Exception  e)
                	                	{
                	                		e.printStackTrace();
                	                	}
                        		
                	                }
                		}
                            	String merchantID=stringTable[138];
                    	    	terminal.iccData.put(BALANCE, merchantID);
                    	    	
                    	    	// For EFT transaction types 0, 20 and 10 without the print or void
                    	    	// flags, stringTable[102] is set to stringTable[164] in
                    	    	// terminalData before returning.
                    	    	if(isEFT && (acceptor.getTransactionType() == 0
                            			|| acceptor.getTransactionType() == 20
                            			|| acceptor.getTransactionType() == 10)
                            			&& !printFlag && !voidFlag)
                    	    	{
                    	    		terminal.terminalData.put(stringTable[102], stringTable[164]);
                    	    	}
                        		
                        		// responseCode still holds its initial 9 here.
                        		return responseCode;
                    		}
                    	}
                    	else
                    	{
                    		terminal.logging.log(this, 0, 1, stringTable[168]);
                    	}
                    	
                    	        	
                    }
                    catch(Exception e)
                    { 
                    	// An exception from the connection check resets the three flags, writes
                    	// the placeholder balance and returns 9.
                    	terminal.logging.log(this, 0, 1, stringTable[58] +  e.getMessage()); 
                    	terminal.iccData.put("ActivateFlag", expDateFlag);
                    	terminal.iccData.put("LoadFlag", cardReadFlag);
                    	terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                    	String txnDate = stringTable[138];
                    	terminal.iccData.put(BALANCE, txnDate);
                        return  responseCode;
                    
                    }
                    // Activation (type 54) sends the standard activation request with the reversal
                    // flag false.
                    if (acceptor.getTransactionType() == 54) 
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[163]);
                        String txnRequest = ConnectorUtils.createActivateRequest(acceptor, iccData, txData, false);
                        
                        
                        CardActivationRequest cardActivationRequest = new CardActivationRequest();
                        cardActivationRequest.setRequestData(txnRequest);
                        setProgressStatus(2);
                        ActivationResponse giftCardResp = eftTxnProxy.activateCard(txnRequest);
                        
                        
                        // cardReadFlag is set once the request has gone out and is published at
                        // once as LoadFlag, whatever the response.
                        cardReadFlag = true;
                        terminal.iccData.put("LoadFlag", cardReadFlag);
                                                
                        if(giftCardResp != null)
	                	{
	                        String pgtr = giftCardResp.getPGTR();
	                        iccData.put(PGTR, pgtr);
	                        // Status 0 uses the server's decision and copies the response code
	                        // unless the decision is 9. An approval sets the auth code, plus the
	                        // formatted balance when it is positive; a zero or negative balance
	                        // writes the placeholder stringTable[138].
	                        if(giftCardResp.getStatus()==0)
	                        {
				                terminal.logging.log(this, 0, 1, stringTable[85]);
	                            responseCode = giftCardResp.getAuthorisationDecision();
	                            terminal.logging.log(this, 0, 1, stringTable[95] + responseCode);
	                            if(responseCode != 9)
	                            {
	                            	acceptor.setAuthRespCode(giftCardResp.getResponseCode());
	                            }
	                            if(responseCode == 1)
	                            {
	                                terminal.logging.log(this, 0, 1, stringTable[150] + giftCardResp.getAuthorisationCode());
	                                acceptor.setAuthCode(giftCardResp.getAuthorisationCode());
	                                if(giftCardResp.getBalance() > 0)
		            				{
		                                String balance = df.format((double)giftCardResp.getBalance() / 100D);
		                                terminal.logging.log(this, 0, 1, stringTable[152] + balance);
		                                terminal.iccData.put(BALANCE, balance);
		            				}
		            				else
		            					{
		            						String balance = stringTable[138];
		            						terminal.iccData.put(BALANCE, balance);
		            				}
		            					}
	                            else
	                            {
	                                // A non-approval publishes the acquirer response code and
	                                // message in terminalData under stringTable[166] and
	                                // stringTable[205], but only when both are non-blank;
	                                // otherwise any earlier values there stay untouched.
	                                terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
	                                String aquirerResponseCode = giftCardResp.getAcquirerResponseCode();
	                                String acquirerResponseMsg = giftCardResp.getAuthorisationMessage();
	                                terminal.logging.log(this, 0, 1, stringTable[111] + aquirerResponseCode);
	                                terminal.logging.log(this, 0, 1, stringTable[121] + acquirerResponseMsg);                                                             
	                                if(aquirerResponseCode != null && !aquirerResponseCode.trim().equals("") 
	                                		&& acquirerResponseMsg != null && !acquirerResponseMsg.trim().equals(""))
	                                {
	                                	terminal.terminalData.put(stringTable[166], aquirerResponseCode);
	                                	terminal.terminalData.put(stringTable[205], acquirerResponseMsg);
	                                }
	                            }
	                        } else
	                        {
	                            // A non-zero status gives 5 and publishes the acquirer code and
	                            // message under the same both-non-blank rule.
	                            responseCode = 5;
	                            String acquirerResponseCode = giftCardResp.getAcquirerResponseCode();
                                String acquirerResponseMsg = giftCardResp.getAuthorisationMessage();
                                terminal.logging.log(this, 0, 1, stringTable[111] + acquirerResponseCode);
                                terminal.logging.log(this, 0, 1, stringTable[121] + acquirerResponseMsg);
                                if(acquirerResponseCode != null && !acquirerResponseCode.trim().equals("") 
                                		&& acquirerResponseMsg != null && !acquirerResponseMsg.trim().equals(""))
                                {
                                	terminal.terminalData.put(stringTable[166], acquirerResponseCode);
                                	terminal.terminalData.put(stringTable[205], acquirerResponseMsg);
                                }
	                            terminal.logging.log(this, 0, 1, stringTable[115]);
	                        }
	                	}
	                	else
	                    {
	                		// no response: reverse the transaction once the connection is back
	                		terminal.logging.log(this, 0, 1, stringTable[151]);
	                		
	                		// No activation response. If the connection is still up, a reversal is
	                		// sent through the terminal's cardPaymentSystem using the terminal's
	                		// own iccData, issuerData and terminalData rather than this method's
	                		// arguments. If it is down, 9 is returned with no reversal.
	                		try
	                    	{
	                    		boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
	                        	if(!isConnected)
	                        	{
	                        		eftTxnProxy.setStandbyMode();
	                        		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
	                        		if(!isConnected)
	                        		{
	                        			terminal.logging.log(this, 0, 1, stringTable[70]);
	                        			return responseCode;
	                        		}
	                        	}
	                        	else
	                        	{
	                        		terminal.logging.log(this, 0, 1, stringTable[168]);
	                        	}
	                    	}
	                    	catch(Exception e)
	                    	{
	                    		
	                    		terminal.logging.log(this, 0, 1, stringTable[58] + e.getMessage());
	                    		terminal.iccData.put("LoadFlag", cardReadFlag);
	                        	terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
	                        	terminal.iccData.put("ActivateFlag", expDateFlag);
        	                	String d=stringTable[138];
	        	            	terminal.iccData.put(BALANCE, d);
	                        	return responseCode;
	                    	
	                    	}
	                		
	                		terminal.logging.log(this, 0, 1, stringTable[119]);
	                		terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
	                		terminal.logging.log(this, 0, 1, stringTable[76]);
	                    }
                        
                        // Returns the decision, or 5, or 9 when there was no response, even after
                        // a reversal was sent.
                        return responseCode;
                                                
                    }
                    
                    // Load (type 53) mirrors the activation path. The whole response handling sits
                    // inside a try whose catch writes the placeholder balance and returns the code
                    // reached so far.
                    if (acceptor.getTransactionType() == 53) 
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[141]);
                        String txnRequest = ConnectorUtils.createLoadAuthorisationRequest(acceptor, iccData, txData, false);
                        
                        
                        CardLoadRequest cardLoadRequest = new CardLoadRequest();
                        cardLoadRequest.setRequestData(txnRequest);
                        setProgressStatus(2);
                        LoadResponse giftCardResp = eftTxnProxy.loadCard(txnRequest);
                        
                        
                        cardReadFlag = true;
                        terminal.iccData.put("LoadFlag", cardReadFlag);
                        try 
                        {
                        	if(giftCardResp != null)
	                        {
		                        String pgtr = giftCardResp.getPGTR();
		                        terminal.logging.log(this, 0, 1, stringTable[109] + pgtr);
		                        iccData.put(PGTR, pgtr);
		                        // With status 0 a non-approval also writes the placeholder
		                        // balance, which the activation path does not do.
		                        if (giftCardResp.getStatus() == 0) 
		                        {
		                        	responseCode = giftCardResp.getAuthorisationDecision();
		                            terminal.logging.log(this, 0, 1, stringTable[181] + responseCode);
		                            if(responseCode != 9)
		                            {
		                            	acceptor.setAuthRespCode(giftCardResp.getResponseCode());
		                            }
		    
		                            if (responseCode == 1) 
		                            {
		                                terminal.logging.log(this, 0, 1, stringTable[150] + giftCardResp.getAuthorisationCode());
		                                acceptor.setAuthCode(giftCardResp.getAuthorisationCode());
		                                if(giftCardResp.getBalance() > 0)
			            				{
			                                String balance = df.format((double)giftCardResp.getBalance() / 100D);
			                                terminal.logging.log(this, 0, 1, stringTable[152] + balance);
			                                terminal.iccData.put(BALANCE, balance);
			            				}
			            				else
			            					{
			            						String balance = stringTable[138];
			            						terminal.iccData.put(BALANCE, balance);
			            				}
		            				}	                                
		                            else
		                            {
		                            	String aquirerResponseCode = giftCardResp.getAcquirerResponseCode();
		                                String acquirerResponseMsg = giftCardResp.getAuthorisationMessage();
		                                terminal.logging.log(this, 0, 1, stringTable[111] + aquirerResponseCode);
		                                terminal.logging.log(this, 0, 1, stringTable[121] + acquirerResponseMsg);
		                                if(aquirerResponseCode != null && !aquirerResponseCode.trim().equals("") 
		                                		&& acquirerResponseMsg != null && !acquirerResponseMsg.trim().equals(""))
		                                {
		                                	terminal.terminalData.put(stringTable[166], aquirerResponseCode);
		                                	terminal.terminalData.put(stringTable[205], acquirerResponseMsg);
		                                }
		                            	String balance = stringTable[138];
						            	terminal.iccData.put(BALANCE, balance);
		                                terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
		                            }
		                        } 
		                        else
		                        {
		                        	terminal.logging.log(this, 0, 1, stringTable[159]);
				                    responseCode = 5;
				                    terminal.logging.log(this, 0, 1, stringTable[115]);
				                    String balance = stringTable[138];
					            	terminal.iccData.put(BALANCE, balance);
		                        }
		                        // Any received response ends the load here; only a null response
		                        // reaches the reversal step below.
		                        return responseCode;
	                        }
                        	// No response: the placeholder balance is written, then a reversal is
                        	// tried only if the connection check passes.
                        	String balance = stringTable[138];
			            	terminal.iccData.put(BALANCE, balance);
	                        terminal.logging.log(this, 0, 1, stringTable[151]);
	                        
	                        
	                        try
	                    	{
	                    		boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
	                        	if(!isConnected)
	                        	{
	                        		eftTxnProxy.setStandbyMode();
	                        		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
	                        		if(!isConnected)
	                        		{
	                        			terminal.logging.log(this, 0, 1, stringTable[70]);
	                        			
	                            		
	                        			return responseCode;
	                        		}
	                        	}
	                        	else
	                        	{
	                        		terminal.logging.log(this, 0, 1, stringTable[168]);
	                        	}
	                    	}
	                    	catch(Exception e)
	                    	{
	                    		
	                    		terminal.logging.log(this, 0, 1, stringTable[58] + e.getMessage());
	                    		terminal.iccData.put("ActivateFlag", expDateFlag);
	                        	terminal.iccData.put("LoadFlag", cardReadFlag);
	                        	terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
	        	            	terminal.iccData.put(BALANCE, stringTable[138]);
	                        	return responseCode;
	                    	
	                    	}
	                		
	                		terminal.logging.log(this, 0, 1, stringTable[119]);
	                		// The reversal runs through the terminal's cardPaymentSystem with the
	                		// terminal's hashtables, and the method then returns 9.
	                		terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
	                		terminal.logging.log(this, 0, 1, stringTable[76]);
	                        
	                        
	                    } 
                        catch (Exception e) 
                        {
                        	String balance = stringTable[138];
			            	terminal.iccData.put(BALANCE, balance);
                            terminal.logging.log(this, 0, 1, stringTable[98]+ e.getMessage());
                            return responseCode;
                        }
                        return responseCode;
                                                
                    }
                    
                    //for balance enquiry
                    if (acceptor.getTransactionType() == 55) 
                    {
    					// Balance enquiry (type 55). Unlike activation and load, a null response
    					// triggers no reversal; the placeholder balance is written and 9 is
    					// returned.
    					terminal.logging.log(this, 0, 1, stringTable[155]);
    					String txnRequest = ConnectorUtils.createBalanceEnquiryAuthorisationRequest(acceptor, iccData, txData, false);
    					
    					
    					BalanceEnquiryRequest cardRequest = new BalanceEnquiryRequest();
    					cardRequest.setRequestData(txnRequest);
    					setProgressStatus(2);
    					BalanceEnquiryResponse giftCardResp = eftTxnProxy.balanceEnquiry(txnRequest);
    					
    					
    					cardReadFlag = true;
    					terminal.iccData.put("LoadFlag", cardReadFlag);
	                        
    					try
    					{
	                        if(giftCardResp != null)
	                        {
	                        	String pgtr = giftCardResp.getPGTR();
		                        	terminal.logging.log(this, 0, 1, stringTable[191] + pgtr); 
	 		                        iccData.put(PGTR, pgtr);
		                        if (giftCardResp.getStatus() == 0) 
		                        {
		                        	responseCode = giftCardResp.getAuthorisationDecision();
		                            terminal.logging.log(this, 0, 1, stringTable[95] + responseCode);
	
		                            // Only an approval exposes a positive balance, and the auth
		                            // code is set only when the server sends one. The response
		                            // code is not copied into the data object on this path.
		                            if (responseCode == 1) 
		                            {
		                                terminal.logging.log(this, 0, 1, stringTable[150] + giftCardResp.getAuthorisationCode());
		                                if(giftCardResp.getAuthorisationCode() != null)
		                                	acceptor.setAuthCode(giftCardResp.getAuthorisationCode());
		                                terminal.logging.log(this, 0, 1, stringTable[112] + giftCardResp.getBalance());
		                                if(giftCardResp.getBalance() > 0)
			            				{
		                                	String balance = df.format((double)giftCardResp.getBalance() / 100D);
		                                terminal.logging.log(this, 0, 1, stringTable[186] + balance);
		                                terminal.iccData.put(BALANCE, balance);
			            				}
			            				else
			            				{
			            					String balance = stringTable[138];
			            					terminal.iccData.put(BALANCE, balance);
			            				}
		                            }
		                            else
	                                {
	                                    // A decline publishes the acquirer code and message under
	                                    // the same both-non-blank rule and writes the placeholder
	                                    // balance.
	                                    String aquirerResponseCode = giftCardResp.getAcquirerResponseCode();
	                                    String acquirerResponseMessage = giftCardResp.getAuthorisationMessage();
	                                    
	                                    terminal.logging.log(this, 0, 1, stringTable[103] + aquirerResponseCode);
	                                    terminal.logging.log(this, 0, 1, stringTable[113] + acquirerResponseMessage);
	                                    if(aquirerResponseCode != null && !aquirerResponseCode.trim().equals("") 
	                                    		&& acquirerResponseMessage != null && !acquirerResponseMessage.trim().equals(""))
	                                    {
	                                    	terminal.logging.log(this, 0, 1, stringTable[118]);                                    	
	                                    	terminal.terminalData.put(stringTable[166], aquirerResponseCode);
	                                    	terminal.terminalData.put(stringTable[205], acquirerResponseMessage);
	                                    }
	                                    String balance = stringTable[138];
				            			terminal.iccData.put(BALANCE, balance);
	                                    terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
	                                }
		                        } 
		                        else 
		                        {
		                            responseCode = 5;
		                            terminal.logging.log(this, 0, 1, stringTable[115]);
		                            String balance = stringTable[138];
			            			terminal.iccData.put(BALANCE, balance);
		                        }
	                        }else 
	                        {
	                        	terminal.logging.log(this, 0, 1, stringTable[145]);
	                       	 	String balance = stringTable[138];
		            			terminal.iccData.put(BALANCE, balance);
	                        }
    					}
    					catch(Exception e)
    					{
    						String balance = stringTable[138];
    						terminal.iccData.put(BALANCE, balance);
    						terminal.logging.log(this, 0, 1, stringTable[98] + e.getMessage());
    						return responseCode;
    					}
	                        
	                	                     
                        return responseCode;
                    }
                    //end balance enquiry
                    
                    this.authFlag = ((Boolean)terminal.terminalData.get(stringTable[179])).booleanValue();
					if ((acceptor.getTransactionType() == 51 ||
							acceptor.getTransactionType() == 52) && !this.authFlag)
					{
	 					/*##########################################
			                	 * Gift Card Authorisation call
			                	 ##########################################*/
			                	
			                	AuthoriseGiftCardTransactionRequest traceRequest = null;
			                	
			                	// Gift-card authorisation uses the standard request format, and
			                	// the three flags are published right after the call.
			                	String traceTxnRequest = ConnectorUtils.createAuthorisationRequest(acceptor, iccData, txData, false);
				        		
				                traceRequest = new AuthoriseGiftCardTransactionRequest();
				                traceRequest.setRequestData(traceTxnRequest);
		                		setProgressStatus(2);
				                		
		                		AuthoriseGiftCardTransactionResponse eftTxnResp = eftTxnProxy.authoriseGiftCardTransaction(traceTxnRequest);
				                		
				                
		                		terminal.iccData.put("LoadFlag", cardReadFlag);
		                		terminal.iccData.put("ActivateFlag", expDateFlag);
		                		terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
				                
		                	
		                	
		                	try
			                {
		                		if(eftTxnResp != null)
		                		{
		                			// A null or blank page gives 5, and an unparsable page throws
		                			// to the catch below. A parsed page records AUTH_ID and the
		                			// PGTR-prefixed id before the status check.
		                			String eftTxnStr = eftTxnResp.getResponseData();
		                			if(eftTxnStr != null && !eftTxnStr.trim().equals(""))
		                			{
		                				EMVAuthorisationGiftCardResponse emvAuthResp = EMVAuthorisationGiftCardResponse.unmarshal(
		                						new StringReader(eftTxnStr));
		                				if(emvAuthResp != null)
		                				{
		                					long authID = emvAuthResp.getAuthorisationId();
		                					iccData.put(AUTH_ID, new Long(authID));
		                					terminal.logging.log(this, 0, 1, stringTable[196] + authID);
		                					iccData.put(PGTR, PGTR + authID);
		                					if(eftTxnResp.getStatus() == 0)
		                					{
		                						terminal.logging.log(this, 0, 1, stringTable[172]);
		                						responseCode = emvAuthResp.getAuthorisationDecision();
		                						terminal.logging.log(this, 0, 1, stringTable[188] + responseCode);
			            				            
		                                        if(responseCode != 9)
		                                        	acceptor.setAuthRespCode(emvAuthResp.getAuthorisationResponseCode());
		                                        
		                                        // For chip cards the referral check on dashed
		                                        // authentication data works as in doReversal. Dashed
		                                        // data is never passed to the card here, and script
		                                        // data without authentication data produces no
		                                        // block.
		                                        if (emvAuthResp.getICCTransaction()) 
		                                        {			                                
		                                        	terminal.logging.log(this, 0, 1, stringTable[71]);
		                                        	int emvAuthStatus = 0;
		                                        	byte iccIssuerAuthenticateData[] = new byte[0];
		                                        	byte iccIssuerScriptData[] = new byte[0];
		                                        	String tmpIssuerAuthenticateData = emvAuthResp.getIssuerAuthenticationData();
		                                        	
		                                        	if(tmpIssuerAuthenticateData != null && !tmpIssuerAuthenticateData.equals("")) 
		                                        	{
		                                        		terminal.logging.log(this, 0, 1, stringTable[83] + tmpIssuerAuthenticateData);
			                                        	
		                                        		int tmpIndex = tmpIssuerAuthenticateData.indexOf("-");
			                                        	if(tmpIndex != -1 && !tmpIssuerAuthenticateData.endsWith("-"))
			                                        	{
			                                        		String tmpStr = tmpIssuerAuthenticateData.substring(tmpIndex + 1);
			                                        		if(tmpStr.length() >= 4 && tmpStr.substring(3,4).equals("2")){
			                                        			responseCode = 9;
			                                        		}
			                                        	}
			                                        	else
			                                        	{
			                                        		iccIssuerAuthenticateData = tmpIssuerAuthenticateData.getBytes();
			                                        	}
		                                        	}
		                                        	
		                                        	
		                                        	terminal.logging.log(this, 0, 3, stringTable[96]);
		                                        	String tmpIssuerScriptData = emvAuthResp.getIssuerScriptData();
		                                        	
		                                        	if(tmpIssuerScriptData != null && !tmpIssuerScriptData.equals("")) 
		                                        	{
		                                        		terminal.logging.log(this, 0, 1, stringTable[92] + tmpIssuerScriptData);
		                                        		iccIssuerScriptData = tmpIssuerScriptData.getBytes();
		                                        	}
		                                        	
		                                        	terminal.logging.log(this, 0, 3, stringTable[212]);
		                                        	if(iccIssuerAuthenticateData.length != 0 && iccIssuerScriptData.length != 0)
		                                        	{
		                                        		terminal.logging.log(this, 0, 3, stringTable[110]);
		                                        		try
						                                {
		                                        			// authentication data and script data joined by a 0x1F separator
		                                        			byte tmp[] = new byte[iccIssuerAuthenticateData.length 
							                             	                                                  + iccIssuerScriptData.length + 1];    
		                                        			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
		                                        			tmp[iccIssuerAuthenticateData.length] = delimiter;
		                                        			System.arraycopy(iccIssuerScriptData, 0, tmp, iccIssuerAuthenticateData.length + 1, iccIssuerScriptData.length);	                                        			
		                                        			acceptor.setApacsIccAuthResponseData001(tmp);
						                                } catch (STSBusinessLogicException e)
						                                {
						                                    terminal.logging.log(e, 0, 3, stringTable[73] + e.getMessage());
						                                    throw e;
						                                }
		                                        		terminal.logging.log(this, 0, 3, stringTable[147]);
		                                        	} 
		                                        	else 
		                                        	{
		                                        		if(iccIssuerAuthenticateData.length != 0)
		                                        		{
		                                        			terminal.logging.log(this, 0, 3, stringTable[99]);
					                                        
		                                        			byte tmp[] = new byte[iccIssuerAuthenticateData.length + 1];
				                                			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
				                                			tmp[iccIssuerAuthenticateData.length] = delimiter;
				                                			acceptor.setApacsIccAuthResponseData001(tmp);
				                                			terminal.logging.log(this, 0, 3, stringTable[149]);
					                                        
		                                        		}
		                                        	}
		                                        	
		                                        } 
		                                        else 
		                                        {
		                                        	// For non-chip responses the raw authentication
		                                        	// data, when present, is stored in iccData under
		                                        	// stringTable[183] instead.
		                                        	if(emvAuthResp.getIssuerAuthenticationData() != null)
		                                        	{
		                                        		iccData.put(stringTable[183],emvAuthResp.getIssuerAuthenticationData());
		                                        	}
			                                    }
		                                        
		                                        // An approval sets the auth code and a positive
		                                        // balance. Any other decision writes the placeholder
		                                        // balance and is returned as the server gave it.
		                                        if (responseCode == 1) 
		                                        {
		                                        	terminal.logging.log(this, 0, 1, stringTable[150] + emvAuthResp.getAuthorisationCode());
			                                        acceptor.setAuthCode(emvAuthResp.getAuthorisationCode());
			                                        if(emvAuthResp.getBalance() > 0)
						            				{
			                                            String balance = df.format((double)emvAuthResp.getBalance() / 100D);
			                                            terminal.logging.log(this, 0, 1, stringTable[152] + balance);
			                                            terminal.iccData.put(BALANCE, balance);
						            				}
						            				else
						            				{
						            					String s=stringTable[138];
								                		terminal.iccData.put(BALANCE, s);
						            				}
			                                     } 
			                                   else 
			                                    {
			                                       
			                                        terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
			                                        String s=stringTable[138];
					            					terminal.iccData.put(BALANCE, s);
			                                    }
	    										}
	    										else
	    				                   	{
	    		                                responseCode = 5;
	    		                                String s=stringTable[138];
				            					terminal.iccData.put(BALANCE, s);
	    									  	terminal.logging.log(this, 0, 1, stringTable[115]);
	    		                        	}
	    									}
	    									else
	    		                    	{
	    		                        responseCode = 5;
	    		                        String s=stringTable[138];
				            			terminal.iccData.put(BALANCE, s);
	    		                        terminal.logging.log(this, 0, 1, stringTable[80]);
		                        	}
	    							}else
	    			                {				    			                	
				    			       	responseCode = 5;
				    			       	String s=stringTable[138];
				            			terminal.iccData.put(BALANCE, s);
				    			       	terminal.logging.log(this, 0, 1, stringTable[153]);
			                }
		                			// Any received response returns here; only a null response
		                			// goes on to the connection check and the reversal.
		                			return responseCode;
		                		}
		    						
		    						try
			                    	{
		    							terminal.logging.log(this, 0, 1, stringTable[122]);
			                    		boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
			                        	if(!isConnected)
			                        	{
			                        		eftTxnProxy.setStandbyMode();
			                        		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
			                        		if(!isConnected)
			                        		{
			                        			terminal.logging.log(this, 0, 1, stringTable[70]);
			                        			return responseCode;
			                        		}
			                        	}
			                        	else
			                        	{
			                        		terminal.logging.log(this, 0, 1, stringTable[168]);
			                        	}
			                    	}
			                    	catch(Exception e)
			                    	{
			                    		
			                    		terminal.logging.log(this, 0, 1, stringTable[58] + e.getMessage());
			                    		terminal.iccData.put("ActivateFlag", expDateFlag);
			                    		terminal.iccData.put("LoadFlag", cardReadFlag);
			                    		terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
	        	            			String voidRefNum=stringTable[138];
		        	                	terminal.iccData.put(BALANCE, voidRefNum);
			                        	return responseCode;
			                    	
			                    	}
		    						
			                		// The gift-card reversal is sent through the terminal's
			                		// cardPaymentSystem only after the connection check passes,
			                		// and the method then returns 9.
			                		terminal.logging.log(this, 0, 1, stringTable[211]);
			                		terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
			                		terminal.logging.log(this, 0, 1, stringTable[76]);
			                		
			                    }
		                	catch(Exception e)
		                	{
		                		String s=stringTable[138];
	                			terminal.iccData.put(BALANCE, s);
	                			
		                		terminal.logging.log(this, 0, 1, stringTable[148] + e.getMessage());
			                    	return responseCode;
		                	}
		                	return responseCode;
					}
					
					this.authFlag = ((Boolean)terminal.terminalData.get(stringTable[179])).booleanValue();
		        	// With authFlag true, gift-card types go to the Canada-style service with the
		        	// standard request format.
		        	if ((acceptor.getTransactionType() == 51 ||
							acceptor.getTransactionType() == 52) && this.authFlag)
					{
						terminal.logging.log(this, 0, 1, stringTable[185]  + this.authFlag);
						String traceTxnRequest = ConnectorUtils.createAuthorisationRequest(acceptor, iccData, txData, false);
						
                		AuthoriseEPOSTransactionRequest traceRequest = new AuthoriseEPOSTransactionRequest();
                		traceRequest.setRequestData(traceTxnRequest);
                		setProgressStatus(2);
                		AuthoriseCanadaEPOSTransactionResponse eftTxnResp = eftTxnProxy.authoriseCanadaEPOSTransaction(traceTxnRequest);
                		
                		
                		terminal.iccData.put("LoadFlag", cardReadFlag);
                		terminal.iccData.put("ActivateFlag", expDateFlag);
                		terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                		try
                		{
    						if(eftTxnResp != null)
    						{
								String eftTxnStr = eftTxnResp.getResponseData();
								if(eftTxnStr != null && !eftTxnStr.trim().equals(""))
								{
									EMVAuthorisationResponse emvAuthResp = EMVAuthorisationResponse.unmarshal(
											new StringReader(eftTxnStr));
									if(emvAuthResp != null)
									{
										long authID = emvAuthResp.getAuthorisationId();
										iccData.put(AUTH_ID, new Long(authID));
										terminal.logging.log(this, 0, 1, stringTable[196] + authID);
										iccData.put(PGTR, PGTR + authID);
										if(eftTxnResp.getStatus() == 0)
				    					{
	    									terminal.logging.log(this, 0, 1, stringTable[172]);
	                                        responseCode = emvAuthResp.getAuthorisationDecision();
	                                        terminal.logging.log(this, 0, 1, stringTable[210] + responseCode);
	            				            
	                                        // On this path any decision other than approval is
	                                        // turned into 5 after the server's decision is logged.
	                                        // Declines publish the acquirer pair under the
	                                        // both-non-blank rule.
	                                        if (responseCode == 1) 
	                                        {
	                                            terminal.logging.log(this, 0, 1, stringTable[150] + emvAuthResp.getAuthorisationCode());
	                                            acceptor.setAuthCode(emvAuthResp.getAuthorisationCode());
	                                           
	                                            terminal.logging.log(this, 0, 1, stringTable[165] + emvAuthResp.getBalance());
	                                            if(emvAuthResp.getBalance() > 0)
	                                            {
				            						String balance = df.format((double)emvAuthResp.getBalance() / 100D);
									               	terminal.logging.log(this, 0, 1, stringTable[152] + balance);
									               	terminal.iccData.put(BALANCE, balance);
		            								
	                                            }
	                                            else
	                                            {
	                                            String balance = stringTable[138];
				            					terminal.iccData.put(BALANCE, balance);
	                                            }
	                                        } 
	                                        else 
	                                        {
	                                        	 terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
	                                        	responseCode = 5;										
	                                        	String emvAquirerResponseCode = emvAuthResp.getAcquirerResponseCode();
			                                    String emvAcquirerResponseMsg = emvAuthResp.getAuthorisationMessage();
			                                    if(emvAquirerResponseCode != null && !emvAquirerResponseCode.trim().equals("") 
			                                    		&& emvAcquirerResponseMsg != null && !emvAcquirerResponseMsg.trim().equals(""))
			                                    {
			                                    	terminal.terminalData.put(stringTable[166], emvAquirerResponseCode);
			                                    	terminal.terminalData.put(stringTable[205], emvAcquirerResponseMsg);
			                                    }
			                                    String balance = stringTable[138];
				            					terminal.iccData.put(BALANCE, balance);
	                                        }
										}
										else
										{
											// A non-zero status leaves responseCode at 9, while
											// the other status checks in this method set 5; the
											// decision is only logged.
											int authorisationDecision = emvAuthResp.getAuthorisationDecision();
											terminal.logging.log(this, 0, 1, stringTable[135] + authorisationDecision);
											String emvAquirerResponseCode = emvAuthResp.getAcquirerResponseCode();
					                        String emvAcquirerResponseMsg = emvAuthResp.getAuthorisationMessage();					                                
					                        if(emvAquirerResponseCode != null && !emvAquirerResponseCode.trim().equals("") 
					                                		&& emvAcquirerResponseMsg != null && !emvAcquirerResponseMsg.trim().equals(""))
					                        {
					                          	terminal.terminalData.put(stringTable[166], emvAquirerResponseCode);
					                          	terminal.terminalData.put(stringTable[205], emvAcquirerResponseMsg);
					                        }
					                                
				                                String balance = stringTable[138];
				            					terminal.iccData.put(BALANCE, balance);
				                                terminal.logging.log(this, 0, 1, stringTable[207]);
										}
									}
									else
				                    {
				                        terminal.logging.log(this, 0, 1, stringTable[94] + responseCode);
				                        responseCode = 5;

				                        String balance = stringTable[138];
		            					terminal.iccData.put(BALANCE, balance);
		            					terminal.logging.log(this, 0, 1, stringTable[189]);
				                    }
								}
								else
		                    {
		                        terminal.logging.log(this, 0, 1, stringTable[94] + responseCode);
		                        responseCode = 5;

		                        String balance = stringTable[138];
		            			terminal.iccData.put(BALANCE, balance);
		                        terminal.logging.log(this, 0, 1, stringTable[153]);
		                    }
								return responseCode;
    						}
    						
    						// No response: the connection is checked, but no reversal is sent on
    						// this path, and 9 is returned.
    						try
	                    	{
    							terminal.logging.log(this, 0, 1, stringTable[122]);
	                    		boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
	                        	if(!isConnected)
	                        	{
	                        		eftTxnProxy.setStandbyMode();
	                        		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
	                        		if(!isConnected)
	                        		{
	                        			terminal.logging.log(this, 0, 1, stringTable[70]);
	                        			return responseCode;
	                        		}
	                        	}
	                        	else
	                        	{
	                        		terminal.logging.log(this, 0, 1, stringTable[168]);
	                        	}
	                    	}
	                    	catch(Exception e)
	                    	{			                    		
	                    		terminal.logging.log(this, 0, 1, stringTable[58] + e.getMessage());
	                    		terminal.iccData.put("ActivateFlag", expDateFlag);
	                    		terminal.iccData.put("LoadFlag", cardReadFlag);
	                    		terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
	            				String balance = stringTable[138];
	            				terminal.iccData.put(BALANCE, balance);
	                        	return responseCode;
	                    	
	                    	}
    						return responseCode;
                		}
                		catch(Exception e)
	    				{		    					
	    					String balance = stringTable[138];
	    					terminal.iccData.put(BALANCE, balance);
	    					terminal.logging.log(this, 0, 1, stringTable[105]+ e.getMessage());
	    					return responseCode;
							
	    				}
					}
					
					AuthoriseEPOSTransactionRequest traceRequest = null;
					String authorisationRequest = null;
            		// Main authorisation, using the XPI format only for isEFT with POS entry mode
            		// 5.
            		if(isEFT && acceptor.getPosEntryMode() == 5)
            		{
            			authorisationRequest = ConnectorUtils.createXPIAuthorisationRequest(acceptor, iccData, txData, false);
            		}
            		else
            		{
            			authorisationRequest = ConnectorUtils.createAuthorisationRequest(acceptor, iccData, txData, false);
            		}
            		
            		traceRequest = new AuthoriseEPOSTransactionRequest();
            		traceRequest.setRequestData(authorisationRequest);
            		setProgressStatus(2);
            		
                    terminal.iccData.put("LoadFlag", cardReadFlag);
                    terminal.iccData.put("ActivateFlag", expDateFlag);
                    terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                    
                    // isCountry is read again from stringTable[50], and together with
                    // stringTable[8] and stringTable[35] it feeds the routing test below.
                    if(terminal.terminalData.get(stringTable[50]) != null)
        			{
        				isCountry = (Boolean)terminal.terminalData.get(stringTable[50]);
        			}
                    terminal.logging.log(this, 0, 1, stringTable[84] + isCountry);
                    boolean isPINVerifiedOfflineFlag = false;
                    if(terminal.terminalData.get(stringTable[8]) != null)
        			{
                    	isPINVerifiedOfflineFlag = (Boolean)terminal.terminalData.get(stringTable[8]);
        			}
                    
                    boolean iatPinVerification=false;
     				if(terminal.terminalData.get(stringTable[35]) != null)
     				{
     					iatPinVerification=(Boolean)terminal.terminalData.get(stringTable[35]);
     				}
     				if(iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
     				{
     					terminal.logging.log(this, 0, 1, stringTable[107]);
     				}
     				else
     				{
                    terminal.logging.log(this, 0, 1, stringTable[187] + isPINVerifiedOfflineFlag);
     				}
                    // The Canada-style service is used when any of these holds: isEFT with
                    // stringTable[8]; isEFT while stringTable[50] is false; stringTable[35] true;
                    // or the route equals stringTable[17] or stringTable[36]. For example, isEFT
                    // true with stringTable[50] false is enough, while a non-EFT terminal with no
                    // flags uses the plain EPOS call below.
                    if((isEFT && isPINVerifiedOfflineFlag) || (isEFT && !isCountry) ||  iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[81] + isCountry);
                    	AuthoriseCanadaEPOSTransactionResponse eftTxnResp = eftTxnProxy.authoriseCanadaEPOSTransaction(authorisationRequest);
                    	// printFlag comes from iccData under stringTable[133] and voidFlag from
                    	// txData under stringTable[125]. Both default to false, and they decide
                    	// below whether security data is copied.
                    	boolean printFlag = false;
                    	if(iccData.get(stringTable[133])!= null)
                    		printFlag = ((Boolean)iccData.get(stringTable[133])).booleanValue();
                    	
						boolean voidFlag = false;
						if(txData.get(stringTable[125]) != null)
						{
							voidFlag = ((Boolean)txData.get(stringTable[125])).booleanValue();
						}
                		if(eftTxnResp != null)
                		{
                    		// getResponseData is parsed directly here with no blank check, and a
                    		// parse failure goes to the outer catch, which returns 9.
                    		EMVAuthorisationResponse emvAuthResp = EMVAuthorisationResponse.unmarshal(
                    				new StringReader(eftTxnResp.getResponseData()));
                    		if(emvAuthResp != null)
                    		{
                    			String transDate = emvAuthResp.getHostDate();
                    			String transTime = emvAuthResp.getHostTime();
                    			if(transDate != null && !transDate.trim().equals(""))
								{
                    				// Host date and time are copied into txData only when they are
                    				// not blank.
                    				txData.put(stringTable[204], transDate);
								}            	            	
								if(transTime != null && !transTime.trim().equals(""))
								{
									txData.put(stringTable[132], transTime);
								}
								if(standInFlag)
								{
	    							String authCode = emvAuthResp.getAuthorisationCode();
	    							if(authCode != null && authCode.length() > 0 && authCode.contains("|"))
	    							{
	    								authCode = authCode.split(stringTable[202])[0];
	    							}
	    							if(authCode != null && !authCode.equals("") && authCode.length() == 6){
	    								authCode = authCode+stringTable[144];
	    							}
	    							txData.put(stringTable[146], authCode);
	    							terminal.logging.log(this, 0, 1, stringTable[178] + authCode);
	    							if(authCode != null && !authCode.equals("0"))
	    							{
	    							iccData.put(stringTable[182], authCode);                	        			
	    							}
            	        		}
								// The RRN, response header and receipt message are copied into
								// txData only when not empty, while the authorisation id is
								// recorded in every case.
								String gRefNum = emvAuthResp.getResponseRRN();
            	        		terminal.logging.log(this, 0, 1, stringTable[116] + gRefNum);
            	        		if(gRefNum != null && gRefNum.length() > 0)
	            				{
            	        			txData.put(stringTable[137], gRefNum);
	            				}
            	        		
            	        		String gRspHead = emvAuthResp.getResponseHeader();
            	        		terminal.logging.log(this, 0, 1, stringTable[209] + gRspHead);
            	        		if(gRspHead != null && gRspHead.length() > 0)
	            				{
            	        			txData.put(stringTable[87], gRspHead);
	            				}
            	        		long authID = emvAuthResp.getAuthorisationId();
            	        		iccData.put(AUTH_ID, new Long(authID));
            	        		terminal.logging.log(this, 0, 1, stringTable[196] + authID);
	                            iccData.put(PGTR, PGTR + authID);
            	        		String receiptMessage = emvAuthResp.getReceiptMessage();
            	        		terminal.logging.log(this, 0, 1, stringTable[140] + receiptMessage);
            	        		if(receiptMessage != null && !receiptMessage.trim().equals(""))
	            				{
            	        			txData.put(stringTable[128], receiptMessage);
	            				}
            	        		String acquirerIsoResponseCode = emvAuthResp.getAcquirerISOResponseCode();
            	        		terminal.logging.log(this, 0, 1, stringTable[192] + acquirerIsoResponseCode);
            	        		if(acquirerIsoResponseCode != null && !acquirerIsoResponseCode.trim().equals(""))
	            				{
            	        			txData.put(stringTable[75], acquirerIsoResponseCode);
	            				}
            	        		if(standInFlag){
	            	        			String acquirerResponseCode = emvAuthResp.getAcquirerResponseCode();
	            	        		
	            	        			terminal.logging.log(this, 0, 1, stringTable[139] + acquirerResponseCode);
	            	        		
	            	        		
	            	        			if(acquirerIsoResponseCode != null && !acquirerIsoResponseCode.trim().equals("")
	            	        					&& acquirerResponseCode != null && !acquirerResponseCode.trim().equals(""))
	            	        			{
	            	        				if(emvAuthResp.getAcquirerISOResponseCode().equals(stringTable[77]) 
	            	        						&& emvAuthResp.getAcquirerResponseCode().equals(stringTable[142]))
	            	        				{
	            	        					ResetSeqNo();
	            	        				}
	            	        				
	            	        			}
	            	        		
                                    System.out.println(stringTable[200] + emvAuthResp.getPEM());
                                    if(emvAuthResp.getPEM() != 0)
                                    	{
                                        	
                                    		int pem=emvAuthResp.getPEM();
                                    	
                                    		terminal.logging.log(this,0,1, stringTable[124] + pem);
                                    		txData.put(stringTable[79], new Integer(pem));
                                    	}
	            				}
            	        		// The fields below are read only when the response status is 0; a
            	        		// non-zero status sets 5 and returns.
            	        		if(eftTxnResp.getStatus() == 0)
	                    		{
            	        			String hostTransRefInfo = emvAuthResp.getHostTransRefInfo();
	                    			if(hostTransRefInfo != null && !hostTransRefInfo.trim().equals(""))
	        						{
	                    				iccData.put(stringTable[157], hostTransRefInfo);
		            	        		terminal.logging.log(this, 0, 1, stringTable[176] + hostTransRefInfo);
		            	        		// The host reference goes to txData under stringTable[120]
		            	        		// only when the print flag and stringTable[35] are both
		            	        		// set.
		            	        		if(printFlag && iatPinVerification)
			                    		{
			                    			txData.put(stringTable[120], hostTransRefInfo);
			                    		}		            	        		
	        						}
	            	        		if(iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
			                    	{
			                    		// As in doReversal, only field 2 of the authorisation
			                    		// message is copied, to txData under stringTable[193].
			                    		String authMessage = emvAuthResp.getAuthorisationMessage();
			                    		if(authMessage != null && authMessage.length() > 0)
			                    		{
			                    			terminal.logging.log(this, 0, 1, stringTable[101] + authMessage);
				                    		String tmpStr[] = authMessage.split(stringTable[100]);
				                    		for(int i=0; i<tmpStr.length; i++)
				                    		{
				                    			if(i == 2)
				                    			{
				                    				String epsTC = tmpStr[i];
				                    				if(epsTC != null && !epsTC.equals(""))
				                    				{
				                    					terminal.logging.log(this, 0, 1, stringTable[134] + epsTC);
				                    					txData.put(stringTable[193], epsTC);
				                    				}
				                    			}
				                    		}
			                    		}
			                    	}
		                    	
	            	        	if(printFlag || voidFlag || standInFlag)
	            	        	{
	            	        		String voidRefNum = emvAuthResp.getDebitTraceNumber();
	            	        	
	            	        		if(voidRefNum != null && !voidRefNum.trim().equals(""))
	                				{
	            	        			iccData.put(stringTable[120], voidRefNum);
	                				}
	            	        		terminal.logging.log(this, 0, 1, stringTable[72] + voidRefNum);
	            	        	
	            	        		String checkDigits = emvAuthResp.getCheckDigits();
	            	        		terminal.logging.log(this, 0, 1, stringTable[180] + checkDigits);
	            	        		if(checkDigits != null && !checkDigits.trim().equals(""))
	                				{
	            	        			iccData.put(stringTable[86], checkDigits);
	                				}
	            	        	
	            	        		String debitMAC = emvAuthResp.getMAC();
	            	        		if(debitMAC != null && !debitMAC.trim().equals(""))
	                				{
	            	        			iccData.put(stringTable[194], debitMAC);
	                				}
	            	        		terminal.logging.log(this, 0, 1, stringTable[171] + debitMAC);
	            	        	
	            	        		String tak = emvAuthResp.getTAK();
	            	        		if(tak != null)
	            	        			iccData.put(stringTable[130], tak);
	            	        		terminal.logging.log(this, 0, 1, stringTable[156]);
	            	                	
	            	        		String tpk = emvAuthResp.getTPK();
	            	        		if(tpk != null)
	            	        			iccData.put(stringTable[78], tpk);
	            	        		terminal.logging.log(this, 0, 1, stringTable[88]);
	            	                	
	            	        		String tmk = emvAuthResp.getTMK();
	            	        		if(tmk != null)
	            	        			iccData.put(stringTable[199], tmk);
	            	        		terminal.logging.log(this, 0, 1, stringTable[97]);
	            	                	
	            	        		String currentKeyIndex = emvAuthResp.getCurrentKeyIndex();
	            	        		if(currentKeyIndex != null)
	            	        			iccData.put(stringTable[162], currentKeyIndex);
	            	        		terminal.logging.log(this, 0, 1, stringTable[136] + currentKeyIndex);
	            	                	
	            	        	
	            	        		iccData.put(stringTable[173], new Boolean(true));
	            	                	
	            	        	
	            	        	}
	            	        	
	            	        	// The approved amount is stored as a Long in iccData in every
	            	        	// case. For stringTable[35] or the special routes a positive
	            	        	// amount is also published as a string under stringTable[195].
	            	        	long approvedAmount = emvAuthResp.getApprovedAmount();
	            	        	terminal.logging.log(this, 0, 1, stringTable[170] + approvedAmount);
            	        		iccData.put(stringTable[167], new Long(approvedAmount));
		            	                	
	            	        	if((iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36])))))
	            	        	{
	            	        		if(approvedAmount > 0)
	            	        		{
	            	        			
	            	        			String ecrValue = String.valueOf(approvedAmount);
	            	        			if(ecrValue != null && ecrValue.length() > 0)
	            	        			{
	            	        				terminal.terminalData.put(stringTable[195], ecrValue);        			
	            	        			}
	            	        			System.out.println(stringTable[143] + ecrValue);
	            	        		
	            	        		}
	            	        	
	            	        	}
	            	        	
	            	        	boolean keyChangeRequestFlag = emvAuthResp.getKeyChangeRequestFlag();
	            	        	terminal.logging.log(this, 0, 1, stringTable[126] + keyChangeRequestFlag);
	        	                	
	            	        	iccData.put(stringTable[117], new Boolean(keyChangeRequestFlag));
	            	        	responseCode = emvAuthResp.getAuthorisationDecision();
            			    	// A referral sets stringTable[108], and for EFT types 0 and 20
            			    	// without print or void it also sets stringTable[102]. The offline
            			    	// return earlier in the method also covers type 10, which this
            			    	// check does not.
            			    	if(responseCode == 9)
            			    	{
            			    		terminal.terminalData.put(stringTable[108], new Boolean(true));		
            			    		
            			    		if(isEFT && (acceptor.getTransactionType() == 0
                                			|| acceptor.getTransactionType() == 20)
                                			&& !printFlag && !voidFlag)
                					{
                						terminal.terminalData.put(stringTable[102], stringTable[164]);
                					}
            			    	}
            			    	
            			    	// For type 10, decisions 29 and 30 are kept in txData under
            			    	// stringTable[160] and reported as an approval. For example, type
            			    	// 10 with decision 30 stores 30 there and goes on with
            			    	// responseCode 1, so the approval handling below runs.
            			    	if((acceptor.getTransactionType() == 10) && (responseCode == 29))
            			    	{
            			    		terminal.logging.log(this, 0, 1, stringTable[82] + responseCode);
            			    		txData.put(stringTable[160], new Integer(responseCode));
            			    		responseCode = 1;
            			    	}
            			    	
            			    	if((acceptor.getTransactionType() == 10) && (responseCode == 30))
            			    	{
            			    		terminal.logging.log(this, 0, 1, stringTable[69] + responseCode);
            			    		txData.put(stringTable[160], new Integer(responseCode));
            			    		responseCode = 1;
            			    	}
            			    	
            		    		
								terminal.logging.log(this, 0, 1, stringTable[95] + responseCode);                		    		
								
            		    		
						    	String authRespCode = emvAuthResp.getAuthorisationResponseCode();
						    	txData.put(stringTable[89], authRespCode);
								// The response code is stored in txData for every decision but
								// copied into the data object only when responseCode is not 9. A
								// later dash-based referral does not undo that copy.
								if(responseCode != 9){
									acceptor.setAuthRespCode(emvAuthResp.getAuthorisationResponseCode());
								}	
								
								
     
         
    							// Chip data is handled as in the gift-card path, including the
    							// dash referral check, which can turn an approval into 9 after the
    							// response code was copied.
    							if (emvAuthResp.getICCTransaction()) 
    							{			                                
                                    int emvAuthStatus = 0;
			                        byte iccIssuerAuthenticateData[] = new byte[0];
			                        byte iccIssuerScriptData[] = new byte[0];
                                    String tmpIssuerAuthenticateData = emvAuthResp.getIssuerAuthenticationData();
                                    
                                    if(tmpIssuerAuthenticateData != null && !tmpIssuerAuthenticateData.equals("")) 
                                    {
                                    	terminal.logging.log(this, 0, 1, stringTable[83] + tmpIssuerAuthenticateData);
                                        
                                        int tmpIndex = tmpIssuerAuthenticateData.indexOf("-");
                                        if(tmpIndex != -1 && !tmpIssuerAuthenticateData.endsWith("-"))
                                        {
                                        	String tmpStr = tmpIssuerAuthenticateData.substring(tmpIndex + 1);
                                            if(tmpStr.length() >= 4 && tmpStr.substring(3,4).equals("2")){
                                            	responseCode = 9;
                                            }
                                        }
                                        else
                                        {
					                        iccIssuerAuthenticateData = tmpIssuerAuthenticateData.getBytes();
                                        }
                                    }
                                    
                                    
                        			terminal.logging.log(this, 0, 3, stringTable[96]);
                                    String tmpIssuerScriptData = emvAuthResp.getIssuerScriptData();
                                    
                                    if(tmpIssuerScriptData != null && !tmpIssuerScriptData.equals("")) 
                                    {
                                    	terminal.logging.log(this, 0, 1, stringTable[92] + tmpIssuerScriptData);
                                        iccIssuerScriptData = tmpIssuerScriptData.getBytes();
                                    }
                                    
                                    terminal.logging.log(this, 0, 3, stringTable[212]);
                                    if(iccIssuerAuthenticateData.length != 0 && iccIssuerScriptData.length != 0)
                                    {
                                		terminal.logging.log(this, 0, 1, stringTable[110]);
                                        try
                                        {
                                            byte tmp[] = new byte[iccIssuerAuthenticateData.length 
                                            	                                                  + iccIssuerScriptData.length + 1];
                                            
                                            System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
                                            tmp[iccIssuerAuthenticateData.length] = delimiter;
                                            System.arraycopy(iccIssuerScriptData, 0, tmp, iccIssuerAuthenticateData.length + 1, iccIssuerScriptData.length);
                                			acceptor.setApacsIccAuthResponseData001(tmp);
                                        } catch (STSBusinessLogicException e)
                                        {
                                        	terminal.logging.log(e, 0, 1, stringTable[73] + e.getMessage());
                                            throw e;
                                        }
	                                	terminal.logging.log(this, 0, 3, stringTable[147]);
                                    } 
                                    else 
                                    {

                                    	if(iccIssuerAuthenticateData.length != 0)
                                    	{
                                    		terminal.logging.log(this, 0, 3, stringTable[99]);
			                                
                                    		byte tmp[] = new byte[iccIssuerAuthenticateData.length + 1];
	                            			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
	                            			tmp[iccIssuerAuthenticateData.length] = delimiter;
	                            			acceptor.setApacsIccAuthResponseData001(tmp);
	                            			terminal.logging.log(this, 0, 1, stringTable[149]);
			                                
                                    	}
                                    }
                                    
                                }else 
                                {
                                	terminal.logging.log(this, 0, 1, stringTable[104] + emvAuthResp.getICCTransaction());
                                	terminal.logging.log(this, 0, 1, stringTable[83] + emvAuthResp.getIssuerAuthenticationData());
                                	if(emvAuthResp.getIssuerAuthenticationData() != null)
                                	{
                            			iccData.put(stringTable[183], emvAuthResp.getIssuerAuthenticationData());	                                		
                                	}
                                	
	                            }
    							
    							// On approval the auth code is split on stringTable[202]: field 0
    							// becomes the auth code and field 3, when present, goes into
    							// txData as script results. A code with no separator is used whole
    							// as field 0.
    							if(responseCode == 1)
    							{
    								
    								terminal.logging.log(this, 0, 1, stringTable[158]);
    								String authCode = emvAuthResp.getAuthorisationCode();
    								String voidRefNum=null;
    								if(authCode != null && authCode.length() > 0)
    								{
    									String tmpStr[] = authCode.split(stringTable[202]);
    									for(int i=0; i<tmpStr.length; i++)
    									{
    										if(i == 0)
    										{
    											voidRefNum = tmpStr[i];
    										}
    										else if(i == 3)
    										{
    											String scriptResults = tmpStr[i];
    											if(scriptResults != null && scriptResults.length() > 0)
    											{
    												txData.put(stringTable[184], scriptResults);
    											}
    										}
    									}
    								}
    								terminal.logging.log(this, 0, 1, stringTable[129] + voidRefNum);
    								acceptor.setAuthCode(voidRefNum);
    							}    							
    							else if(emvAuthResp.getAuthorisationDecision() == 0x54)
    							{
    								// This branch tests the raw server decision 0x54 (84), so it
    								// applies whenever responseCode is not 1, even after the dash
    								// check set 9, and it resets responseCode to 84. The three
    								// characters before the last one of the RRN are parsed into
    								// txData under stringTable[208]; for RRN '000123456789' that
    								// is '678', so 678. An RRN shorter than four characters
    								// throws. The method returns 84 at once.
    								responseCode = emvAuthResp.getAuthorisationDecision();
    								terminal.logging.log(this, 0, 1, stringTable[161]);
    								String stan = emvAuthResp.getResponseRRN();
    								if(stan != null && !stan.equals(""))
    								{
    									int pemEFT = Integer.parseInt(stan.substring(stan.length()-4, stan.length()-1));
    									txData.put(stringTable[208], pemEFT);
    								}
    								terminal.logging.log(this, 0, 1, stringTable[93] + stan);
    								// gRefNum and stan both come from getResponseRRN, so the value
    								// stored here equals the RRN already saved above when that was
    								// non-empty.
    								if(gRefNum != null)
    								{
    									txData.put(stringTable[137], stan);
    								}
    								return responseCode;
    							}
    							else
    							{	    								
    								terminal.logging.log(this, 0, 1, stringTable[94] + responseCode);
    								
    							}
                    		}
    						else
    			            {
    			            	// A non-zero status gives 5.
    			            	responseCode = 5;
	                            terminal.logging.log(this, 0, 1, stringTable[115]);
    			            }
                    	}
    					else
    					{
    						// A null parsed response only logs, and responseCode stays 9.
    						terminal.logging.log(this, 0, 1, stringTable[114]);
    						terminal.logging.log(this, 0, 1, stringTable[203]);
    					}
                		}
    					else
	                    {
	                        terminal.logging.log(this, 0, 1, stringTable[175]);
	                        terminal.terminalData.put(stringTable[108], new Boolean(true));
	                        if(isEFT && (acceptor.getTransactionType() == 0
                            			|| acceptor.getTransactionType() == 20)
                            			&& !printFlag && !voidFlag)
	                        {
	                        	terminal.terminalData.put(stringTable[102], stringTable[164]);
	                        }
	                        ResetSeqNo();
	                        
	                        int transactionType = acceptor.getTransactionType();
	                        if(standInFlag)
	                        {
	                        if(transactionType == 10 && (printFlag || voidFlag))
	                        {
							
        	                		txData.put(stringTable[169], new Boolean(true));
	                        }
        	                	}
	                    }
                		return responseCode;
                    }
                    else
                    {
                    	// Plain EPOS authorisation. AUTH_ID and the PGTR-prefixed id are recorded
                    	// before the status check.
                    	AuthoriseEPOSTransactionResponse eftTxnResp = eftTxnProxy.authoriseEPOSTransaction(authorisationRequest);
                    	if(eftTxnResp != null)
                    	{
		                	long authID = eftTxnResp.getAuthorisationId();
		                	iccData.put(AUTH_ID, new Long(authID));
		                	terminal.logging.log(this, 0, 1, stringTable[206] + authID);
		                	terminal.logging.log(this, 0, 1, stringTable[196] + authID);
		                	iccData.put(PGTR, PGTR + authID);
	                		if(eftTxnResp.getStatus() == 0)
                		{
	                		responseCode = eftTxnResp.getAuthorisationDecision();
	                		terminal.logging.log(this, 0, 1, stringTable[95] + responseCode);                		
	                		
	                		if(responseCode != 9){
	    				    	acceptor.setAuthRespCode(eftTxnResp.getAuthorisationResponseCode());
	                		}	                		
	                		
	                		if (eftTxnResp.isICCTransaction()) 
	                		{			                                
                               
                                int emvAuthStatus = 0;
			                    byte iccIssuerAuthenticateData[] = new byte[0];
			                    byte iccIssuerScriptData[] = new byte[0];
                                String tmpIssuerAuthenticateData = eftTxnResp.getIssuerAuthenticationData();
                                
                                if(tmpIssuerAuthenticateData != null && !tmpIssuerAuthenticateData.equals("")) 
                                {
                                	terminal.logging.log(this, 0, 1, stringTable[83] + tmpIssuerAuthenticateData);
	                                
                                    int tmpIndex = tmpIssuerAuthenticateData.indexOf("-");
	                                if(tmpIndex != -1 && !tmpIssuerAuthenticateData.endsWith("-"))
	                                {
	                                	String tmpStr = tmpIssuerAuthenticateData.substring(tmpIndex + 1);
                                        if(tmpStr.length() >= 4 && tmpStr.substring(3,4).equals("2")){
                                        	responseCode = 9;
                                        }                                        	
	                                }
	                                else
	                                {
	                                	iccIssuerAuthenticateData = tmpIssuerAuthenticateData.getBytes(); 
	                                }
                                }
                                
                                
	                    		terminal.logging.log(this, 0, 3, stringTable[96]);
                                String tmpIssuerScriptData = eftTxnResp.getIssuerScriptData();
                                
                                if(tmpIssuerScriptData != null && !tmpIssuerScriptData.equals("")) 
                                {
                                	terminal.logging.log(this, 0, 1, stringTable[92] + tmpIssuerScriptData);
                                    iccIssuerScriptData = tmpIssuerScriptData.getBytes();
                                }
                                
                                terminal.logging.log(this, 0, 3, stringTable[212]);
                                if(iccIssuerAuthenticateData.length != 0 && iccIssuerScriptData.length != 0)
                                {
	                        		terminal.logging.log(this, 0, 1, stringTable[110]);
	                                try
	                                {
                                        byte tmp[] = new byte[iccIssuerAuthenticateData.length 
                                        	                                                  + iccIssuerScriptData.length + 1];
                                        
                                        System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
                                        tmp[iccIssuerAuthenticateData.length] = delimiter;
                                        System.arraycopy(iccIssuerScriptData, 0, tmp, iccIssuerAuthenticateData.length + 1, iccIssuerScriptData.length);
                                        
	                        			acceptor.setApacsIccAuthResponseData001(tmp);
	                                } catch (STSBusinessLogicException e)
	                                {
	                                	terminal.logging.log(e, 0, 1, stringTable[73] + e.getMessage());
	                                    throw e;
	                                }
		                    		terminal.logging.log(this, 0, 3, stringTable[147]);
                                } 
                                else 
                                {

                                	if(iccIssuerAuthenticateData.length != 0)
                                	{
                                		terminal.logging.log(this, 0, 3, stringTable[99]);
		                                
                                		byte tmp[] = new byte[iccIssuerAuthenticateData.length + 1];
                            			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
                            			tmp[iccIssuerAuthenticateData.length] = delimiter;
                            			acceptor.setApacsIccAuthResponseData001(tmp);
                            			terminal.logging.log(this, 0, 1, stringTable[149]);
		                                
                                	}
                                }
                                
	                        } else 
	                        {	                            
                            	if(eftTxnResp.getIssuerAuthenticationData() != null)
	                               	{
                            		iccData.put(stringTable[183],eftTxnResp.getIssuerAuthenticationData());	                                		
	                            	} 
	                    	}		                    	
	                		
	                        if (responseCode == 1) 
	                        {
	                        	
	                            String voidRefNum=null;
	                            String authCode = eftTxnResp.getAuthorisationCode();
	    						// Here the auth code is split only when it contains '|'. Field 0
	    						// is the auth code, field 1 is published under stringTable[195]
	    						// and field 2 under stringTable[120] in terminalData, and field 3
	    						// goes to txData as script results. For example, if
	    						// stringTable[202] splits on '|', 'C1|A|R|S' sets the code 'C1'
	    						// and all three entries.
	    						if(authCode != null && authCode.length() > 0 && authCode.contains("|"))
	    						{
	    							String tmpStr[] = authCode.split(stringTable[202]);
	    							for(int i=0; i<tmpStr.length; i++)
	    							{
	    								if(i == 0)
	    								{
	    									voidRefNum = tmpStr[i];
	    								}
	    								if(i == 1)
	    								{
	    									String camData = tmpStr[i];
	    									if(camData != null && camData.length() > 0)
	    									{
	    										terminal.terminalData.put(stringTable[195], camData);
	    									}
	    								}
	    								if(i == 2)
	    								{
	    									String transRefInfo = tmpStr[i];
	    									if(transRefInfo != null && transRefInfo.length() > 0)
	    									{
	    										terminal.terminalData.put(stringTable[120], transRefInfo);	    									
	    									}
	    								}
	    								if(i == 3)
	    								{
	    									String scriptResults = tmpStr[i];
	    									if(scriptResults != null && scriptResults.length() > 0)
	    									{
	    										txData.put(stringTable[184], scriptResults);
	    									}
	    								}
	    							}
	    						}
	    						else
	    						{
	    							voidRefNum = eftTxnResp.getAuthorisationCode();
	    						}
	     
	    						terminal.logging.log(this, 0, 1, stringTable[150] + voidRefNum);
	                            acceptor.setAuthCode(voidRefNum);
	    						
	                        }else
		                {
		                    	terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
			                }
                		}else
		                {
		                    responseCode = 5;
		                    terminal.logging.log(this, 0, 1, stringTable[115]);
		                }
	                		return responseCode;
                		}
	                	// No EPOS response returns 9, with no reversal.
	                	terminal.logging.log(this, 0, 1, stringTable[122]);
                        terminal.logging.log(this, 0, 1, stringTable[203]);
                        return responseCode;

                    }
                }
                	}
                	// Reached under vend mode once the issuer range is found. The flags and the
                	// placeholder balance are reset and 5 is returned without contacting the
                	// server.
                	terminal.iccData.put("ActivateFlag", expDateFlag);
                	terminal.iccData.put("LoadFlag", cardReadFlag);
                	terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                	String balance = stringTable[138];
                	terminal.iccData.put(BALANCE, balance);
                	return 5;
                }
                // No PAN could be worked out, so 5 is returned after the flags are reset.
                terminal.iccData.put("ActivateFlag", expDateFlag);
                terminal.iccData.put("LoadFlag", cardReadFlag);
                terminal.iccData.put("BalanceEnquiryFlag", hostAutoTimeCheck);
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                return 5;
            }
            // No issuer range matched the PAN, so 5 is returned without touching the flags.
            terminal.logging.log(this, 0, 1, stringTable[198]);
            return 5;
        }
        catch(Exception e) 
        {
        	// Any exception escaping the steps above is logged, and the code reached so far is
        	// returned, which is 9 unless a decision had been read.
        	terminal.logging.log(this, 0, 1, stringTable[98] + e.getMessage());
        	return responseCode;
        }
    }


    public String getCardType(String cardNumber)
    {
        EFTIssuerDataSetList dataSets;
        String cardType = null;
        try
        {
            dataSets = (EFTIssuerDataSetList) this.terminal.terminalData
                      .get(stringTable[0]);
            // Any failure, such as no data set list under stringTable[0] or no range for the
            // number, leaves null as the result.
            cardType = CardUtils.getRangeDetailsForPAN(cardNumber,
                               dataSets.getEFTIssuerDataSet()).getCardType();
            this.terminal.logging.log(this, 0, 2, stringTable[1] + cardType);
        }
        catch (Exception ex)
        {
            // card type stays as far as it was resolved
        }
        return cardType;
    }

    /**
     * Builds a six-byte offline auth code from the amount and cashback TLV tags: the last four
     * digits of their sum, a mod 10 check digit computed Luhn-style, and a trailing space. For
     * example, amount 1234 with cashback 0 gives '1234'. Doubling 4 and 2 gives 8 and 4, so the
     * sum is 8 + 3 + 4 + 1 = 16, the check digit is (10 - 6) % 10 = 4, and the bytes spell '12344
     * '.
     */
    @Override
    public byte[] getDummyAuthCode(java.util.Hashtable tags)
    {
        STSBerTlv tag;
        long amount = 0L;
        long cashback = 0L;
        this.terminal.logging.log(this, 0, 1, stringTable[230]);
        try
        {
            // A missing tag throws on getValueAsLong. The failure is logged and whatever was read
            // so far is used, so a missing cashback tag leaves cashback at 0.
            tag = (STSBerTlv) tags.get(stringTable[226]);
            amount = tag.getValueAsLong();
            tag = (STSBerTlv) tags.get(stringTable[225]);
            cashback = tag.getValueAsLong();
        }
        catch (Exception ex)
        {
            this.terminal.logging.log(this, 0, 1, stringTable[224] +
                ex.getMessage());
        }
        this.terminal.logging.log(this, 0, 1, stringTable[227] + amount +
            stringTable[229] + cashback);
        String authCode = String.valueOf(amount + cashback);
        int len = authCode.length();
        // More than four digits keeps only the last four, so 123456 gives '3456'. Fewer digits are
        // left-padded with zeros, so 57 gives '0057'.
        if (len > 4)
        {
            authCode = authCode.substring(len - 4);
        }
        if (len < 4)
        {
            for (int i = 0; i < 4 - len; i++)
            {
                authCode = "0" + authCode;
            }
        }
        int[] digits = new int[4];
        for (int i = 0; i < 4; i++)
        {
            digits[i] = Character.digit(authCode.charAt(i), 10);
        }
        // append a check digit computed over the four digits
        int evenSum = 0;
        int oddSum = 0;
        // The fourth and second digits from the left are doubled. A doubled value of 10 or more is
        // reduced to its digit sum by x % 10 + 1, so 7 * 2 = 14 becomes 5.
        evenSum = digits[3] * 2;
        if (evenSum >= 10)
        {
            evenSum = evenSum % 10;
            evenSum++;
        }
        oddSum = evenSum + digits[2];
        evenSum = digits[1] * 2;
        if (evenSum >= 10)
        {
            evenSum = evenSum % 10;
            evenSum++;
            oddSum += evenSum;
        }
        else
        {
            oddSum += evenSum;
        }
        evenSum = digits[0];
        oddSum = (oddSum + evenSum) % 10;
        // The check digit is the amount needed to reach the next multiple of 10, and a sum already
        // ending in 0 gives 0.
        oddSum = (10 - oddSum) % 10;
        authCode = authCode + String.valueOf(oddSum);
        this.terminal.logging.log(this, 0, 1, stringTable[228] + authCode);

        // The five characters fill the first five bytes of a six-byte buffer that was pre-filled
        // with spaces (32).
        byte[] result = new byte[6];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = 32;
        }
        System.arraycopy(authCode.getBytes(), 0, result, 0, authCode.length());
        return result;
    }

    public int getIoefTimeout()
    {
        return connectTimeout;
    }

    public int getLaaTimeout()
    {
        return laaTimeout;
    }

    public long getLastAmountAuthorised(byte[] pan, byte[] key, int offset)
    {
        return 0L;
    }

    public int getPtTimeout()
    {
        return retryDelay;
    }

    public int getRefTimeout()
    {
        return pollInterval;
    }

    public boolean getState()
    {
        return this.active;
    }

    public String getVersion()
    {
        return stringTable[64];
    }

    public boolean isOnExceptionFile(java.util.Hashtable tags, java.util.Hashtable response, java.util.Hashtable additionalTags, int amount)
        throws STSBusinessLogicException
    {
        String pan;

        // A null tag table is logged and rejected with an exception.
        if (tags == null)
        {
            this.terminal.logging.log(this, 0, 1, stringTable[232]);
            throw new STSBusinessLogicException(stringTable[232]);
        }
        if (tags.containsKey(stringTable[33]))
        {
            // The PAN tag holds packed digits. fromPackedByte unpacks them, and any padding from
            // the first 'F' on is cut, so '123456789012345F' becomes '123456789012345'. An 'F' at
            // position 0 is not cut, because the test requires an index above 0.
            byte[] data = ((STSBerTlv)tags.get(stringTable[33])).getValue();
            pan = STSPacking.fromPackedByte(data, 0, data.length);
            int val = pan.indexOf('F');
            
            if (val > 0)
            {
                pan = pan.substring(0, val);
            }
            return isHotListedCard(pan);
        }
        else
        {
            if (tags.containsKey(stringTable[61]))
            {
                String hexStr;
                // Without a PAN tag, the track 2 tag is rendered as hex and cut at 'D'; hex with
                // no 'D' makes substring throw.
                hexStr = Hex.toString(((STSBerTlv)tags.get(stringTable[61])).getValue());
                int index = hexStr.indexOf('D');

                pan = hexStr.substring(0, index);

                return isHotListedCard(pan);
            }
        }

        // With neither tag present the card cannot be checked, and an exception is thrown.
        throw new STSBusinessLogicException(stringTable[231]);
    }

    @Override
    public void open() throws STSBusinessLogicException
    {
        this.active = true;
    }


	/* Class member declaration, end */

	@Override
	public void postTransaction(Hashtable fields, Hashtable acquirerInfo,
			Hashtable issuerData, int requestID)
			throws STSBusinessLogicException {
		// Captures a completed transaction in the same order as doReferral: resolve the acquirer
		// if needed, build the capture request, check the connection, drain the log from index 0,
		// then send the current request. It returns early without capturing when the
		// stringTable[25] flag is true, when the transaction result is 9, or when the CVM override
		// below applies. An unreachable server or a null response stores the current request
		// unless the stringTable[62] pause flag is set.
		terminal.logging
				.log(
						this,
						0,
						1,
						stringTable[49] + (Boolean) terminal.terminalData
								.get(stringTable[25]));
		// bXPI comes from stringTable[12]. The stringTable[57] flag is read only under bXPI, while
		// stringTable[50] is read in every case.
		boolean bXPI = false;
		if (terminal.terminalData.get(stringTable[12]) != null) {
			bXPI = ((Boolean) terminal.terminalData.get(stringTable[12]))
					.booleanValue();
		}
		int debitCardType = 0;
		boolean isOnline = false;
		if (bXPI) {
			if(issuerData.get(stringTable[42]) != null)
				isOnline = ((Boolean) issuerData.get(stringTable[42])).booleanValue();
		}
		boolean bBlackCardHandling = false;
		if (bXPI) {
			if (terminal.terminalData.get(stringTable[57]) != null)
				bBlackCardHandling = ((Boolean) terminal.terminalData
						.get(stringTable[57])).booleanValue();
		}
		boolean bDebitOnly = false;
		if (terminal.terminalData.get(stringTable[50]) != null) {
			bDebitOnly = ((Boolean) terminal.terminalData.get(stringTable[50]))
					.booleanValue();
		}
		// The Boolean under stringTable[25] is unboxed without a null check. When it is true, the
		// method returns before anything is captured or stored.
		if (((Boolean) terminal.terminalData.get(stringTable[25])).booleanValue()) {
			terminal.logging.log(this, 0, 1,
					stringTable[20]);
			return;
		} else {
			terminal.logging.log(this, 0, 1,
					stringTable[5]);
		}
		// Progress status 3 is written to the status file before capture processing starts.
		setProgressStatus(3);
		STSEMVAPACSDataAccess1 access = new STSEMVAPACSDataAccess1(fields,
				acquirerInfo, issuerData);
		// A transaction whose result is 9 is neither captured nor stored.
		if (access.getTransactionResult() == 9) {
			terminal.logging.log(this, 0, 1,
					stringTable[23]);
			return;
		}

		int iPOSEntryMode = access.getPosEntryMode();
		
		int iEMVTerminalType = 0;
		try {
			// For XPI entry mode 5 the EMV terminal type comes from fields under stringTable[45],
			// and otherwise from the data object's bytes. A non-numeric value becomes 0, which
			// skips the CVM check below.
			if (bXPI && iPOSEntryMode == 5) {
				String cardKeyed = null;
				if(fields.get(stringTable[45]) != null)
					cardKeyed = (String)fields.get(stringTable[45]);
				if(cardKeyed != null && !cardKeyed.equals(""))
					iEMVTerminalType = Integer.parseInt(cardKeyed);
			} else {
				iEMVTerminalType = Integer.parseInt(new String(access
						.getApacsEmvTerminalType()));
			}
		} catch (NumberFormatException nfe) {
			iEMVTerminalType = 0;
		}
		Boolean cvmOverrideFlag = ((Boolean) terminal.terminalData
				.get(stringTable[46]));
		byte[] arrbFinalCVMResult = null;
		// For XPI entry mode 5 the CVM results come from the hex string in fields under
		// stringTable[44], and otherwise from the data object.
		if (bXPI && iPOSEntryMode == 5) {
			if(fields.get(stringTable[44]) != null)
				arrbFinalCVMResult = Hex.fromString((String)fields.get(stringTable[44]));
		} else {
			arrbFinalCVMResult = access.getCvmResults();
		}

		terminal.logging.log(this, 0, 1, stringTable[28]
				+ cvmOverrideFlag);
		if (arrbFinalCVMResult != null) {
			// The override check needs POS entry mode 5, terminal type 22, an override flag that
			// is present and false, a first CVM byte of 31, 95 or 63, and a result of 1, 2 or 3.
			// If the flag is absent, the check is skipped entirely.
			if (iPOSEntryMode == 5
					&& iEMVTerminalType == 22) {
				if (cvmOverrideFlag != null && !(cvmOverrideFlag.booleanValue())
					&&  (arrbFinalCVMResult[0] == 31 ||
							arrbFinalCVMResult[0] == 95 ||
							arrbFinalCVMResult[0] == 63)) {
					terminal.logging.log(this, 0,
							1, stringTable[63]);
					if (access.getTransactionResult() == 1
							|| access.getTransactionResult() == 2
							|| access.getTransactionResult() == 3) {
						STSBerTlv cvmRequired = STSEMVRegistry.getBerTlv(
								terminal.terminalData, stringTable[37]);
						// The tag under stringTable[37] is made writable with format 6 before its
						// first byte may be changed below.
						cvmRequired.setReadWrite();
						cvmRequired
								.setFormat(6);
						String strAppIdent = null;
						// A missing tag under stringTable[3] surfaces as a NullPointerException. It is
						// mapped to null, which takes the non-matching branch.
						try {
						strAppIdent = Hex	.toString(STSEMVRegistry.getBerTlv(terminal.terminalData, stringTable[3]).getValue());
						}catch(NullPointerException x){
							strAppIdent = null;
						}
						
						terminal.logging.log(
								this,
								0,
								1,
								stringTable[56]
										+ strAppIdent);
						// On a match, the first byte of the stringTable[37] value is set to 8 and the
						// override is recorded. The method returns without capturing or storing
						// anything.
						if (strAppIdent != null && strAppIdent.equals(stringTable[29])) {
							cvmRequired.getValue()[0] = 8;
							cvmOverrideFlag = new Boolean(true);
							terminal.terminalData.put(stringTable[46],
									cvmOverrideFlag);
							return;
						} else {
							// With no match, false is stored as the override flag and capture goes
							// on.
							cvmOverrideFlag = new Boolean(false);
							terminal.terminalData.put(stringTable[46],
									cvmOverrideFlag);
						}
					}
				}
			}
		}

		Object acquirerIDObject = acquirerInfo.get(stringTable[14]);
		// The acquirer is resolved only when acquirerInfo lacks stringTable[14]. For XPI entry
		// mode 5 the PAN is the string in fields under stringTable[33], and otherwise it is the
		// data object's application PAN.
		if (acquirerIDObject == null) {
			String strAPACSTrack2EquivalentData = null;
			if (bXPI && iPOSEntryMode == 5) {
				if(fields.get(stringTable[33]) != null)
					strAPACSTrack2EquivalentData = (String)fields.get(stringTable[33]);
			} else {
				strAPACSTrack2EquivalentData = access.getApplPAN();
			}
			// Under bXPI a missing PAN falls back to the track string in fields under
			// stringTable[61]; without bXPI it falls back to the hex form of the data object's
			// track 2 equivalent data. Either is cut at the first 'D', and a PAN starting with '0'
			// loses that digit.
			if (bXPI) {
				if (strAPACSTrack2EquivalentData == null
						|| strAPACSTrack2EquivalentData.equals("")) {
					
					String strAPACSTrack1EquivalentData = null;
					if(fields.get(stringTable[61]) != null)
						strAPACSTrack1EquivalentData = (String)fields.get(stringTable[61]);
					if ((strAPACSTrack1EquivalentData != null)
							&& (strAPACSTrack1EquivalentData.length() > 0)) {
						strAPACSTrack2EquivalentData = strAPACSTrack1EquivalentData
								.substring(
										0,
										strAPACSTrack1EquivalentData
												.indexOf('D'));// 'D' is the field separator
					} else {
						strAPACSTrack2EquivalentData = "";
					}
				} else if (strAPACSTrack2EquivalentData.startsWith("0")) {
					strAPACSTrack2EquivalentData = strAPACSTrack2EquivalentData
							.substring(1);
				}
			} else if (strAPACSTrack2EquivalentData == null
					|| strAPACSTrack2EquivalentData.equals("")) {
				byte[] arrbAPACSTrack2EquivalentData = access
						.getTrack2EquivalentData();
				if (arrbAPACSTrack2EquivalentData == null
						|| arrbAPACSTrack2EquivalentData.length == 0) {
					// no further processing, if the track 2 equivalent data is
					// null or empty
					strAPACSTrack2EquivalentData = "";
				} else {
					String strAPACSTrack2EquiDataHexString = Hex
							.toString(arrbAPACSTrack2EquivalentData);
					strAPACSTrack2EquivalentData = strAPACSTrack2EquiDataHexString
							.substring(
									0,
									strAPACSTrack2EquiDataHexString
											.indexOf('D'));// 'D' is the field separator
				}
			} else if (strAPACSTrack2EquivalentData.startsWith("0")) {
				strAPACSTrack2EquivalentData = strAPACSTrack2EquivalentData
						.substring(1);
			}

			if (strAPACSTrack2EquivalentData == null
					|| strAPACSTrack2EquivalentData.equals("")) {

				// No PAN stops the capture with an exception before anything is sent or stored.
				throw new STSBusinessLogicException(stringTable[18]);
			} else {
				/*
				 * Look up the acquirer for the PAN in the issuer data set.
				 */
				EFTIssuerDataSetList eftIssuingDataSetList = (EFTIssuerDataSetList) issuerData
						.get(stringTable[0]);

				EFTIssuerDataSet eftIssuerDataSet[] = eftIssuingDataSetList
						.getEFTIssuerDataSet();
				EFTIssuerDataSet eftIssuerDataSetSingle = null;

				// Range selection mirrors getApproval, with bDebitOnly in place of the
				// stringTable[50] flag and bBlackCardHandling in place of the debit flag, and with
				// the list taken from issuerData instead of txData.
				if (bXPI && bDebitOnly) {

					if (bBlackCardHandling) {// XPI
						eftIssuerDataSetSingle = CardUtils
								.getRangeDetailsForUSDebit(eftIssuerDataSet);
					} else {
						eftIssuerDataSetSingle = CardUtils.getRangeDetailsForPAN(
								strAPACSTrack2EquivalentData, eftIssuerDataSet);
					}

				} else {
					String	cardType = null;
					if(terminal.terminalData.get(stringTable[60]) != null) {
						cardType = (String)terminal.terminalData.get(stringTable[60]);
					}
				
					if (bXPI && cardType != null && cardType.length() > 0 && cardType.equals(stringTable[38])) 
					{
						eftIssuerDataSetSingle = CardUtils
								.getRangeDetailsForDebitCardType(eftIssuerDataSet);
					} else {
						eftIssuerDataSetSingle = CardUtils.getRangeDetailsForPAN(
								strAPACSTrack2EquivalentData, eftIssuerDataSet);
					}
				}

				if (eftIssuerDataSetSingle != null) {
					// The resolved acquirer number is written back to acquirerInfo, so a later
					// call with the same table skips this lookup.
					acquirerInfo.put(stringTable[14],
							String.valueOf(eftIssuerDataSetSingle
									.getAcquirer()));
				} else {
					throw new STSBusinessLogicException(stringTable[34]);
				}
			}
		} else {
			terminal.logging.log(this, 0, 1,
					stringTable[40] + ((String) acquirerIDObject));
		}

		String strEFTStatus = null;

		// XPI capture format for bXPI with entry mode 5, standard format otherwise. strEFTStatus
		// is the text that is sent and, when sending fails, the text that is stored.
		if (bXPI && iPOSEntryMode == 5) {
			strEFTStatus = ConnectorUtils.createXPICaptureRequest(fields, acquirerInfo,
					issuerData);
		} else {
			strEFTStatus = ConnectorUtils.createCaptureRequest(fields, acquirerInfo,
				issuerData);
		}

		// call to Capture Service with strEFTStatus

		EPOSTransactionAxisClient eposTransactionAxisClient = new EPOSTransactionAxisClient();

		CaptureEPOSTransactionResponse eftPOSTransactionResponse = null;

		boolean onlineStatus = false;
		YESEFTTransactionManager yeseftTransactionManager = YESEFTTransactionManager
				.getInstance((String) terminal.terminalData.get(stringTable[55]),
						(String) terminal.terminalData.get(stringTable[47]),
						(String) terminal.terminalData.get(stringTable[2]));
		// Same manager lookup as in doReferral; a null manager throws before the server is
		// contacted.
		if (yeseftTransactionManager == null) {
			terminal.logging.log(this, 0, 1,
					stringTable[24]);
			throw new STSBusinessLogicException(stringTable[26]);
		}
		int count = 0;

		try {
			// Connection probe with one standby retry, and exceptions count as offline.
			onlineStatus = eposTransactionAxisClient.isConnectionLive()
					.getConnectionStatus();
			if (!onlineStatus) {
				eposTransactionAxisClient.setStandbyMode();
				onlineStatus = eposTransactionAxisClient.isConnectionLive()
						.getConnectionStatus();
			}
		} catch (Exception ex) {
			terminal.logging.log(this, 0, 1,
					stringTable[58] + ex.getMessage());
			onlineStatus = false;
		}
		boolean resetTotalsWasPerformed = false;

		if (onlineStatus) {

			int offlineTxnsCount = yeseftTransactionManager
					.getTransactionLogCount();

			// TOTAL_OFFLINE_TXN on the manager is set only when entries are pending, so an earlier
			// value is left as it was when the log is empty.
			if(offlineTxnsCount > 0){
				yeseftTransactionManager.TOTAL_OFFLINE_TXN = offlineTxnsCount;
			}

			terminal.logging.log(this, 0, 1,
					stringTable[27] + offlineTxnsCount
							+ stringTable[30]);

			// Each pass sends the entry at index 0 and removes it only after a zero status, as in
			// doReferral. A pause request under stringTable[62] returns at once, without capturing
			// or storing the current transaction.
			for (int offlineTxnCount = 0; offlineTxnCount < offlineTxnsCount; offlineTxnCount++) {
				terminal.logging.log(this, 0, 1,
						stringTable[54]);

				Boolean bPauseCapturedEFTFlag = ((Boolean) terminal.terminalData
						.get(stringTable[62]));
				if (bPauseCapturedEFTFlag != null && bPauseCapturedEFTFlag
						.booleanValue())
					return;

				String	offlineEFTString = yeseftTransactionManager
								.getYESEFTTransaction(0);
						
						CaptureEPOSTransactionRequest offlineTransactionRequest = new CaptureEPOSTransactionRequest();
						FileInputStream fis = null;
						FileOutputStream fos = null;
						EMVCaptureRequest offlineEFTPOSTransactionRequest;
						try {
							// The stored text is unmarshalled and marshalled again, and the
							// marshalled form is what gets sent. If unmarshalling fails, the
							// stored text is sent unchanged.
							offlineEFTPOSTransactionRequest = EMVCaptureRequest
									.unmarshal(new StringReader(
											offlineEFTString));
							String newRefNumber;
							try {

								offlineEFTPOSTransactionRequest.getRetrievalRefNumber();
							
							// The reference file lives in the directory under stringTable[55] and is
							// created empty when missing.
							String	retRefNMFileName = ((String) terminal.terminalData.get(stringTable[55])) 
															+ fileSeparator + stringTable[32];
							
							File refFile = new File(retRefNMFileName);
							if (!refFile.exists())
								refFile.createNewFile();

							fis = new FileInputStream(refFile);
							Properties props = new Properties();
							props.load(fis);

								newRefNumber = "";
								String lastSequence = props.getProperty(stringTable[9]);
								if (lastSequence != null && !(lastSequence.equals(""))) {
									
									String	refSuffix = "";
									String	candidateRef = stringTable[41] + lastSequence + 1;	
									if (candidateRef != null 
											&& !candidateRef.equals("") 
											&& candidateRef.length() == 13)
														 
										{
												 refSuffix = 
												 candidateRef.substring(candidateRef.length()-10);
										}
									
									int sequence = Integer.parseInt(lastSequence);
									lastSequence = "" + (++sequence);
									int sequenceLength = lastSequence.length();
									if (sequenceLength < 3) {
										for (int i = 0; i < 3 - sequenceLength; i++) {
											lastSequence = "0" + lastSequence;
										}
									}
								}
								fos = new FileOutputStream(refFile);
								props.store(fos, null);
								fis.close();
								fos.close();
								 } catch (Exception ex) {
										// Any error in the sequence file step is logged here, and
										// marshalling goes on.
										terminal.logging.log(this, 0, 1,
												stringTable[43] + ex);
							}
							StringWriter sw = new StringWriter();
							offlineEFTPOSTransactionRequest.marshal(sw);

							offlineEFTString = sw.toString();
						} catch (Exception e) {
							terminal.logging.log(this, 0,
									1, stringTable[19]
											+ e);
						}finally{
							try{
								if(fis != null)
									fis.close();
								if(fos != null)
									fos.close();
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						offlineTransactionRequest
								.setRequestData(offlineEFTString);

						// The routing flags are read again for each queued entry.
						boolean bLicenceEEPayEnb	= false;	
						if(terminal.terminalData.get(stringTable[8]) != null)
							bLicenceEEPayEnb	= ((Boolean)terminal.terminalData.get(stringTable[8])).booleanValue();
						
						String strRoute = "";
						if(terminal.terminalData.get(stringTable[59]) != null &&
							!terminal.terminalData.get(stringTable[59]).equals(""))
						{
							strRoute = ((String)(terminal.terminalData.get(stringTable[59])));
							System.out.println(stringTable[7]+ strRoute);
						}

						boolean	forceCA = false;
						if(terminal.terminalData.get(stringTable[35]) != null)
							forceCA = ((Boolean)terminal.terminalData.get(stringTable[35])).booleanValue();
						
						// Because && binds tighter than ||, the route clause is (route not empty
						// AND route equals stringTable[17] or stringTable[36]). This condition must match
						// the one used for the current transaction below.
						if ((bXPI && bLicenceEEPayEnb) ||
							  (bXPI && !bDebitOnly)				||
							   forceCA 								||
								(strRoute != null && !strRoute.equals("")) && 
									(strRoute.equals(stringTable[17])	|| strRoute.equals(stringTable[36]))){
					
							// Queued entries use the same routing test as the current transaction
							// below.
							eftPOSTransactionResponse = eposTransactionAxisClient.captureCanadaEPOSTransaction(offlineEFTString);
						} else
							eftPOSTransactionResponse = eposTransactionAxisClient.captureEPOSTransaction(offlineEFTString);

						// No response: the queued entry stays at index 0, the current transaction
						// is stored behind it unless paused, and the method returns.
						if (eftPOSTransactionResponse == null) {

							// Response not received: store the transaction
							terminal.logging.log(this, 0,
									1,
									stringTable[21]);
							terminal.logging.log(this, 0,
									1,
									stringTable[11]);
							Boolean bStoreTransactionContinue = ((Boolean) terminal.terminalData
									.get(stringTable[62]));
							if (bStoreTransactionContinue != null
									&& bStoreTransactionContinue
											.booleanValue()) {
							} else {
								storeTransaction(fields, acquirerInfo,
										issuerData, strEFTStatus,
										yeseftTransactionManager);
							}
							return;

						}

						// A non-zero status throws, leaving the entry in the log and the current
						// transaction neither sent nor stored.
						if (eftPOSTransactionResponse.getStatus() != 0) {
							// the server reported a processing error
							terminal.logging.log(this, 0,
									1,
									stringTable[53]);
							terminal.logging.log(this, 0,
									1,
									stringTable[11]);
							throw new STSBusinessLogicException(stringTable[48]);
						}
						
						
						if (eftPOSTransactionResponse.getResetTotals()){
						try {
							resetTotalsWasPerformed = true;
									yeseftTransactionManager.resetTotals();
						} catch (Exception exp) {
							terminal.logging.log(this, 0, 1, stringTable[39] + exp.getMessage());
							throw new STSBusinessLogicException(stringTable[52] + exp.getMessage());
						}
							}
						// Remove the sent transaction from the top of the log

						try {
									yeseftTransactionManager
									.removeYESEFTTransaction(0);
									// OFFLINE_COUNTER on the manager counts the entries sent in
									// this run, for example 2 after the second removal.
									yeseftTransactionManager.OFFLINE_COUNTER = offlineTxnCount + 1;
						} catch (Exception ex) {
									terminal.logging.log(this, 0,
									1,
									stringTable[22] + ex.getMessage());
							throw new STSBusinessLogicException(stringTable[13]);
						}
						boolean	bSalesTotals = false;
						boolean	bRefundTotals = true;
						// Once a reset has been seen, resetTotalsWasPerformed stays true, so this
						// entry and every later queued entry adds its amount to the fresh totals.
						// Results 1 to 3 and type 20 follow the usual rule.
						if(resetTotalsWasPerformed){
							
							try{	
							
							EMVCaptureRequest offlineCaptureRequest = EMVCaptureRequest.unmarshal(new StringReader(offlineEFTString));
							int iTransResult = offlineCaptureRequest.getTransResult();
							if (iTransResult == 1 || iTransResult == 2
								|| iTransResult == 3)
								bSalesTotals = true;
							
							if(20 == Integer.parseInt(offlineCaptureRequest.getTransType()))
								bRefundTotals = false;
							
							yeseftTransactionManager.updateTotals(bSalesTotals,bRefundTotals,offlineCaptureRequest.getAmnt());
													
							} catch(Exception ex) {
							terminal.logging.log(this, 0,
									1,
							stringTable[6] + ex.getMessage());
									throw new STSBusinessLogicException(stringTable[15]
								+ ex.getMessage());

										}

							}
							}

		// After the loop the pause flag is checked again. When it is set, the current transaction
		// is not sent, and eftPOSTransactionResponse still holds the last queued response, or
		// null, for the checks below.
		Boolean bPauseCapturedEFTFlag1 = ((Boolean) terminal.terminalData
				.get(stringTable[62]));
		if (terminal.terminalData.get(stringTable[62]) != null)
			bPauseCapturedEFTFlag1 = (Boolean) terminal.terminalData
					.get(stringTable[62]);
		if (bPauseCapturedEFTFlag1 == null || !bPauseCapturedEFTFlag1.booleanValue()) {
			CaptureEPOSTransactionRequest eftPOSTransactionRequest = new CaptureEPOSTransactionRequest();
			
			boolean	bLicenceEEPayEnb	= false;	
			if(terminal.terminalData.get(stringTable[8]) != null)
				bLicenceEEPayEnb	= ((Boolean)terminal.terminalData.get(stringTable[8])).booleanValue();
			
			String strRoute = "";
			if(terminal.terminalData.get(stringTable[59]) != null &&
				!terminal.terminalData.get(stringTable[59]).equals(""))
			{
				strRoute = ((String)(terminal.terminalData.get(stringTable[59])));
				System.out.println(stringTable[7]+ strRoute);
			}

			boolean	forceCA = false;
			if(terminal.terminalData.get(stringTable[35]) != null)
				forceCA = ((Boolean)terminal.terminalData.get(stringTable[35])).booleanValue();
			
			if ((bXPI && bLicenceEEPayEnb) ||
					  (bXPI && !bDebitOnly)				||
					   forceCA 								||
						(strRoute != null && !strRoute.equals("")) && 
							(strRoute.equals(stringTable[17])	|| strRoute.equals(stringTable[36]))){

				
				terminal.logging.log(	this,
								0,
								1,
								stringTable[51]);
				
				eftPOSTransactionResponse = eposTransactionAxisClient
						.captureCanadaEPOSTransaction(strEFTStatus);

			}
			else{
				
				terminal.logging.log(	this,
						0,
						1,
						stringTable[31]);

				eftPOSTransactionResponse = eposTransactionAxisClient
						.captureEPOSTransaction(strEFTStatus);
			}
		}

		// A null response stores strEFTStatus unless paused, and returns before the final log
		// line.
		if (eftPOSTransactionResponse == null) {
			// Response not received: store the transaction
			terminal.logging.log(this, 0, 1,
					stringTable[21]);
			terminal.logging.log(this, 0, 1,
								stringTable[4]);
			Boolean bStoreTransactionContinue = ((Boolean) terminal.terminalData
					.get(stringTable[62]));
			if (bStoreTransactionContinue != null
					&& bStoreTransactionContinue.booleanValue()) {
			} else {
				storeTransaction(fields, acquirerInfo, issuerData,
						strEFTStatus, yeseftTransactionManager);
			}
			return;

		}

		// A non-zero status throws without storing the transaction.
		if (eftPOSTransactionResponse.getStatus() != 0) {
			// the server reported a processing error
			terminal.logging.log(this, 0, 1,
					stringTable[53]);
			terminal.logging.log(this, 0, 1,
					stringTable[11]);
			throw new STSBusinessLogicException(stringTable[48]);
			 
		}

		// Success path: the PGTR is handed back through fields, and stringTable[10] is set to true.
		fields.put(PGTR, eftPOSTransactionResponse.getPGTR());

		terminal.terminalData.put(stringTable[10], new Boolean(true));
					
		// A reset from the current capture clears the totals before this transaction's amount is
		// added.
		if (eftPOSTransactionResponse.getResetTotals()){
			try {
				resetTotalsWasPerformed = true;	
				yeseftTransactionManager.resetTotals();
			} catch (Exception exp) {
				terminal.logging.log(this, 0, 1, stringTable[39] + exp.getMessage());
				throw new STSBusinessLogicException(stringTable[52] + exp.getMessage());
			}
		}
		
		
		int iTransactionResult = access.getTransactionResult();
		int iTransactionType = access.getTransactionType();
		boolean bSalesTotals = false;
		boolean bRefundTotals = true;
		if (iTransactionResult == 1
				|| iTransactionResult == 2
				|| iTransactionResult == 3)  
		{
			bSalesTotals = true;
		}
		if (20 == iTransactionType) {
			bRefundTotals = false;
		}
		try {
			// On this success path the totals include the current transaction: results 1 to 3 set
			// the first flag and type 20 clears the second. For example, result 1 with type 20
			// calls updateTotals(true, false, amount).
			yeseftTransactionManager.updateTotals(bSalesTotals, bRefundTotals, access.getAmount() );
		} catch (Exception exp) {
			terminal.logging.log(this, 0, 1, stringTable[39] + exp.getMessage());
			throw new STSBusinessLogicException(stringTable[52] + exp.getMessage());
		}
				
		
		} else {
			// server down: store the request
			Boolean bSuspendedContinue = false;
			// Offline: the request is stored unless the pause flag is set, and an absent flag
			// counts as not paused.
			if (terminal.terminalData.get(stringTable[62]) != null)
				bSuspendedContinue = ((Boolean) terminal.terminalData
							.get(stringTable[62]));
		
			if(bSuspendedContinue == null || !bSuspendedContinue.booleanValue()) {
				storeTransaction(fields, acquirerInfo, issuerData, strEFTStatus,
						yeseftTransactionManager);
				
			}
		}
		// Reached only after a successful capture or the offline branch; every early return and
		// every exception skips this log.
		terminal.logging.log(this, 0, 1,
				stringTable[16]);
	}

    /**
     * Has to be called before any transaction method. The same terminal supplies logging, the
     * shared hashtables and, for reversals started from getApproval, cardPaymentSystem.
     */
    @Override
    public void setParent(STSTerminal terminal) {
        this.terminal = terminal;
    }

    private boolean isHotListedCard(String card) {
        return false;
    }

    private byte[] getApacsCardDetails(STSEMVAPACSDataAccess1 emvapac) throws STSBusinessLogicException {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        byte t2bytes[] = emvapac.getTrack2EquivalentData();
        int psn = -1;
        try {
            psn = emvapac.getApplPANSeqNo();
        } catch (STSBusinessLogicException stsble) {
            // ignore...PSN is optional
        }
        if (t2bytes.length > 0) {
            // at most 37 characters of track 2 data are kept
            int len = alternateFlow ? 2 * t2bytes.length : Math.min(2 * t2bytes.length, 37);
            byte tmp[] = new byte[2 * t2bytes.length];
            int itr1 = 0;
            for (int idx = 0; idx < t2bytes.length; idx++) {
                if (alternateFlow) {
                    break;
                }
                // Each nibble becomes its own byte. 0, 3, 5, 6, 9, A, C and F get high bits 0x30, all
                // others 0xB0. For example, 0x4A gives 0xB4 then 0x3A.
                int tmpbyte = (0xFF & t2bytes[idx]) >> 4;
                {
                    if (tmpbyte == 0 || tmpbyte == 3 || tmpbyte == 5 || tmpbyte == 6 || tmpbyte == 9 || tmpbyte == 0xa || tmpbyte == 0xc || tmpbyte == 0xf) {
                        tmp[itr1] = (byte) (0x30 | tmpbyte);
                    } else {
                        tmp[itr1] = (byte) (0xb0 | tmpbyte);
                    }
                }
                tmpbyte = (byte) (0xF & t2bytes[idx]);
                {
                    if (tmpbyte == 0 || tmpbyte == 3 || tmpbyte == 5 || tmpbyte == 6 || tmpbyte == 9 || tmpbyte == 0xa || tmpbyte == 0xc || tmpbyte == 0xf) {
                        tmp[itr1 + 1] = (byte) (0x30 | tmpbyte);
                    } else {
                        tmp[itr1 + 1] = (byte) (0xb0 | tmpbyte);
                    }
                }
                itr1 += 2;

            }
            byte t2equivData[] = null;
            if (psn != -1) {
                t2equivData = new byte[len + 1 + 2];
                System.arraycopy(tmp, 0, t2equivData, 0, len);
                t2equivData[len] = '\u001F';
                int msbVal = psn / 10;
                int lsbVal = psn % 10;
                t2equivData[len + 1] = (byte) msbVal;
                t2equivData[len + 2] = (byte) lsbVal;

            } else {
                t2equivData = new byte[len];
                System.arraycopy(tmp, 0, t2equivData, 0, len);
            }
            return t2equivData;

        }
        return emvapac.getApacsCardDetails();
    }

    private boolean isCardExpiredOrPreValid(STSEMVAPACSDataAccess emvapac) throws STSBusinessLogicException {

        Date currentDate = new Date();
        String appexpDate = String.valueOf(emvapac.getApplExpirationDate());

        // pad a five digit date to six digits
        if (appexpDate.length() == 5) {
            appexpDate = "0" + appexpDate;
        }
        // a four digit date gets a prefix
        if (appexpDate.length() == 4) {
            appexpDate = stringTable[67] + appexpDate;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(stringTable[66]);
        Date expiryDate = null;
        try {
            expiryDate = sdf.parse(appexpDate);
        } catch (Exception e) {
            throw new STSBusinessLogicException(stringTable[65]);
        }
        if (expiryDate.before(currentDate)) {
            return true;
        }
        String liabilityDateStr = String.valueOf(emvapac.getApplEffectiveDate());
        if (liabilityDateStr != null || liabilityDateStr.length() >= 5) {
            if (liabilityDateStr.length() == 5) {
                liabilityDateStr = "0" + liabilityDateStr;
            }
            if (liabilityDateStr.length() == 4) {
                liabilityDateStr = stringTable[67] + liabilityDateStr;
            }
            Date liabilityDate = null;
            try {
                liabilityDate = sdf.parse(liabilityDateStr);
            } catch (Exception e) {
                throw new STSBusinessLogicException(stringTable[68]);
            }
            if (liabilityDate.after(currentDate)) {
                return true;
            }
        }
        return false;
    }

//write req status to a file in the temp directory

    public void setProgressStatus(int reqStatus) {
        String tempDest = null;
        terminal.logging.log(this, 0, 1, stringTable[214] + reqStatus);
        try {

            tempDest = (String) terminal.terminalData.get(stringTable[55]);

            // The status is written as decimal text to the file named by the stringTable[55]
            // directory plus stringTable[213], replacing any earlier content. Failures, including
            // an absent directory entry, are ignored.
            File file = new File(tempDest + stringTable[213]);
            FileOutputStream fous = new FileOutputStream(file);
            fous.write(("" + reqStatus).getBytes());
            fous.close();
        } catch (Exception e) {
        }

    }

    public void checkFloorLimit(STSEMVAPACSDataAccess1 emvapac, String pan, Hashtable bitMapObject) throws Exception {
        EFTIssuerDataSet[] issuerDetList = ((EFTIssuerDataSetList) bitMapObject.get(stringTable[0])).getEFTIssuerDataSet();

        EFTIssuerDataSet cardRangeDet = null;
        EFTAcquirerDataSet acqrDetails = null;
        cardRangeDet = CardUtils.getRangeDetailsForPAN(pan, issuerDetList);
        if (cardRangeDet != null) {
            EFTAcquirerDataSet[] acqrDetList = ((EFTAcquirerDataSetList) terminal.terminalData.get(stringTable[90])).getEFTAcquirerDataSet();

            acqrDetails = CardUtils.getAcquirerDetails(String.valueOf(cardRangeDet.getAcquirer()), acqrDetList);
        }

        if (emvapac.getAmount() < acqrDetails.getFloorLimit() || emvapac.getAmount() > acqrDetails.getFloorLimit()) {
        }
    }

    /**
     * Records the transaction result with the transaction manager and logs failures.
     */

    public void storeTransaction(Hashtable aApacsDataObject, Hashtable acardDet, Hashtable aTransactionData, String aRRN, YESEFTTransactionManager yesEFTTrnManager) throws
            STSBusinessLogicException {
        try {
            STSEMVAPACSDataAccess1 emvapacs = new STSEMVAPACSDataAccess1(aApacsDataObject, acardDet, aTransactionData);

            boolean txnResult = false;
            int transactionStatus = emvapacs.getTransactionResult();
            int transactionType = emvapacs.getTransactionType();
            boolean isRev = true;
            // Results 1, 2 and 3 count as successful, and type 20 clears isRev. For example,
            // result 3 with type 0 calls addYESEFTTransaction(aRRN, true, true, amount). Callers
            // pass the capture request text as aRRN, so that text is what gets queued.
            if ((transactionStatus == 1) || (transactionStatus == 2)
                    || (transactionStatus == 3)) {
                txnResult = true;
            }
            if (20 == transactionType)
                isRev = false;
            yesEFTTrnManager.addYESEFTTransaction(aRRN, txnResult, isRev, emvapacs.getAmount());
            // stringTable[10] is set to true after storing, the same flag that a successful
            // capture sets.
            terminal.terminalData.put(stringTable[10], new Boolean(true));
        } catch (Exception e) {
            terminal.logging.log(this, 0, 1, stringTable[237] + e.getMessage());
            // Any failure, including a bad hashtable entry, is logged and rethrown as
            // STSBusinessLogicException with stringTable[236].
            throw new STSBusinessLogicException(stringTable[236]);
        }
    }


    public void ResetSeqNo() {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        FileInputStream fisseq = null;
        FileOutputStream fosseq = null;
        try {
            String tempDest = (String) terminal.terminalData.get(stringTable[55]);
            String seqpropertyfile = tempDest + fileSeparator + stringTable[32];
            System.out.println(stringTable[234] + seqpropertyfile);
            File seqfile = new File(seqpropertyfile);
            fisseq = new FileInputStream(seqfile);
            Properties seqprop = new Properties();
            seqprop.load(fisseq);
            String seqno = seqprop.getProperty(stringTable[127]);
            if (seqno != null && !seqno.equals("")) {
                // A non-numeric value throws NumberFormatException, which is ignored and leaves
                // the file unchanged.
                int intseq = Integer.parseInt(seqno);
                // The value in stringTable[235] and negative values are kept as they are, not
                // decremented.
                if (!seqno.equals(stringTable[235]) && !seqno.contains("-")) {
                    intseq--;
                }
                seqno = intseq + "";
                int checksize = seqno.length();
                // the padding loop may leave this block early
                padding:
                {
                    // Pads to three digits, so 7 becomes "007". Under alternateFlow the loop
                    // leaves the block after the first zero, and the value is then replaced by
                    // stringTable[197] anyway.
                    if (checksize < 3) {
                        for (int i = 0; i < (3 - checksize); i++) {
                            seqno = "0" + seqno;
                            if (alternateFlow) {
                                break padding;
                            }
                        }
                    }
                    terminal.logging.log(this, 0, 1, stringTable[233] + seqno);
                    seqprop.setProperty(stringTable[127], seqno);
                }

                if (alternateFlow)
                    seqprop.setProperty(stringTable[127], stringTable[197]);

            } else {
                // A missing or empty value restarts at stringTable[197].
                seqprop.setProperty(stringTable[127], stringTable[197]);

            }

            fosseq = new FileOutputStream(seqfile);

            seqprop.store(fosseq, "");
            fosseq.close();
        } catch (Exception ex) {
        } finally {
            try {
                if (fisseq != null) {
                    fisseq.close();
                }
                if (fosseq != null) {
                    fosseq.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private String setSeqNoSAF(Hashtable bitMapObject) {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        String seqno = "";
        FileInputStream fisseq = null;
        FileOutputStream fosseq = null;
        try {
            String tempDest = (String) terminal.terminalData.get(stringTable[55]);
            String seqpropertyfile = tempDest + fileSeparator + stringTable[32];
            File seqfile = new File(seqpropertyfile);
            if (!seqfile.exists())
                seqfile.createNewFile();
            fisseq = new FileInputStream(seqfile);
            Properties seqprop = new Properties();
            seqprop.load(fisseq);
            // a new file starts the sequence at its first value, as after a wrap
            String newSeqNo = seqprop.getProperty(stringTable[9], stringTable[197]);
            System.out.println(stringTable[261] + newSeqNo);
            // the stored value is returned, not the incremented one
            seqno = newSeqNo;
            if (newSeqNo != null && !newSeqNo.equals("")) {
                int intseq = Integer.parseInt(newSeqNo);
                intseq++;
                newSeqNo = intseq + "";
                int checksize = newSeqNo.length();
                // the padding loop may leave this block early
                padding:
                {
                    if (checksize < 3) {
                        for (int i = 0; i < (3 - checksize); i++) {
                            newSeqNo = "0" + newSeqNo;
                            if (alternateFlow) {
                                break padding;
                            }
                        }
                    }
                    terminal.logging.log(this, 0, 1, stringTable[233] + newSeqNo);
                    seqprop.setProperty(stringTable[9], newSeqNo);
                }

                if (alternateFlow)
                    seqprop.setProperty(stringTable[9], stringTable[197]);
            } else {
                seqprop.setProperty(stringTable[9], stringTable[197]);

            }
            // Reaching the value in stringTable[260] wraps the counter back to stringTable[197].
            if (newSeqNo == null || newSeqNo.equals(stringTable[260])) {
                seqprop.setProperty(stringTable[9], stringTable[197]);

            }
            fosseq = new FileOutputStream(seqfile);
            seqprop.store(fosseq, null);

            fisseq.close();
            fosseq.close();

        } catch (Exception ex) {

            terminal.logging.log(this, 0, 1, stringTable[43] + ex);
            return seqno;
        } finally {
            try {
                if (fisseq != null)
                    fisseq.close();
                if (fosseq != null)
                    fosseq.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return seqno;

    }
//decryption

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Strings of two or more characters, and the empty string, come back as their char arrays
        // unchanged. Only a single character is XORed with 0x16 first.
        if (chars.length >= 2) {
            return chars;
        }
        // an empty string gives an empty array
        if (chars.length == 0) {
            return chars;
        }
        chars[0] ^= 0x16;
        return chars;
    }

    /**
     * XORs each char with a repeating five-value key, 92, 1, 41, 91, 22, keyed by position. The
     * array is changed in place; an empty array gives an empty string. The result is interned, so
     * equal results share one instance.
     */
    private static String decryptString(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
