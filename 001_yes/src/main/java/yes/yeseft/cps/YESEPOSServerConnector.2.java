package yes.yeseft.cps;
import java.io.StringReader;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.yeseft.services.YESEFTTransactionManager;

// Terminal based YES EPOS server connector
public class YESEPOSServerConnector implements STSBusinessLogic {
	private boolean active;
	private STSTerminal terminal;
	private static int retryDelay;
	public final static String PGTR;
	private static final String[] STRINGS;
	
	public YESEPOSServerConnector()
	{	
		initialise();
	}

	/**
	 * Only the active flag is reset. The terminal is not assigned here.
	 */
	private void initialise(){
		active = false;
	}

	public void close() throws STSBusinessLogicException{
		active = false;
	}


	@Override
	public int doReferral(Hashtable tlvDicRequest, Hashtable tlvStsPayment,
			Hashtable tlvCardDef, int transactionStatus)
			throws STSBusinessLogicException {
		
		// Read once, so a change to ConnectorUtils.tempEnableSave during the call has no effect.
		// When set, queued uploads are skipped, the routed path is followed by a second plain
		// capture, and a successful capture is stored for upload anyway.
		final boolean tempEnableSave = ConnectorUtils.tempEnableSave;
		
		terminal.logging.log(this, 0, 1, STRINGS[218]);
		
		STSEMVAPACSDataAccess1 data = new STSEMVAPACSDataAccess1(tlvDicRequest, tlvStsPayment, tlvCardDef);

		
		boolean itsalivetoo = false;					// connection status
		int transResult = 0;							// transaction result
		String posMessage = null;
		boolean canadaTerminal = false, callCanada = false;
		
		// client & data manager
		EPOSTransactionAxisClient client = null;
		YESEFTTransactionManager dataManager = null;
		
		// A missing flag leaves the default false. A value that is not a Boolean throws
		// ClassCastException.
		if(terminal.terminalData.get(STRINGS[12]) != null)
			canadaTerminal = ((Boolean)terminal.terminalData.get(STRINGS[12])).booleanValue();

		if(terminal.terminalData.get(STRINGS[50]) != null)
			callCanada = ((Boolean)terminal.terminalData.get(STRINGS[50])).booleanValue();

		// create the request

		String captureRequest = null;
		
		// check for pid processing
		if ( canadaTerminal == true ) {
			
			// Only a Canada terminal with entry mode 5 uses the XPI request form.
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
		dataManager  = YESEFTTransactionManager.getInstance((String)terminal.terminalData.get(STRINGS[55]),
				(String)terminal.terminalData.get(STRINGS[47]), 
				(String)terminal.terminalData.get(STRINGS[2]));
		// This is checked before any server contact, so a null manager fails the referral
		// outright.
		if(dataManager == null)
		{
			terminal.logging.log(this, 0, 1, STRINGS[24]);
			throw new STSBusinessLogicException(STRINGS[26]);
		}

		int noRequestsPending = 0;		// no requests pending
					
		// check if connection is up
		try{
			// A dead link gets one retry after setStandbyMode. Any exception counts as down and
			// leads to the store at the end.
			itsalivetoo = client.isConnectionLive().getConnectionStatus();
			
			if(!itsalivetoo)
			{
				client.setStandbyMode();
				itsalivetoo = client.isConnectionLive().getConnectionStatus();
			}
		}
		catch(Exception ce)
		{
			terminal.logging.log(this, 0, 1, STRINGS[58] + ce.getMessage());
			itsalivetoo = false;
		}
				
		boolean askReset = false;								// flag to see check for reset is required
		
		if(itsalivetoo)
		{
			
			// request pending store to be done
			noRequestsPending = dataManager.getTransactionLogCount();		
			
			// shared by the queued uploads and the current capture
			CaptureEPOSTransactionResponse response1A = null;	
			
			// The count is taken once and every pass works on entry 0, so the queue drains oldest
			// first. An entry is removed only after its capture succeeds with status 0.
			for(int i=0; i<noRequestsPending; i++)
			{
			
				// check for a disconnect request
				Boolean disconnect = (Boolean)terminal.terminalData.get(STRINGS[62]);
				// With tempEnableSave set, this leaves on the first pass, so no queued entry is
				// sent.
				if(tempEnableSave)
					break;
				if(disconnect != null && disconnect.booleanValue() == true)
				{
					// A disconnect while draining returns the local result without sending or
					// storing the current request.
					return data.getTransactionResult();
				}
				
				// get request
				String doRequest = dataManager.getYESEFTTransaction(0);

				// create an EPOS capture request object
				CaptureEPOSTransactionRequest eposTransactionRequestA = new CaptureEPOSTransactionRequest();
				eposTransactionRequestA.setRequestData(doRequest);

				// The Canada route is taken when a Canada terminal is forced, or is not set to
				// call Canada, or forceRoute is set, or the call-out server matches either of the
				// two configured names.
				Boolean forceCanada = false;
				if(terminal.terminalData.get(STRINGS[8]) != null)
				{
					forceCanada = (Boolean)terminal.terminalData.get(STRINGS[8]);
				}
				
				String callOutServer = "";
				
				if(terminal.terminalData.get(STRINGS[59]) != null)
				{
					callOutServer = (String)terminal.terminalData.get(STRINGS[59]);
					System.out.println(STRINGS[7] + callOutServer);
				}
				
				Boolean forceRoute = false;
				if(terminal.terminalData.get(STRINGS[35]) != null)
				{
					forceRoute = (Boolean)terminal.terminalData.get(STRINGS[35]);
				}
				
				// check for specific server request
				if((canadaTerminal && forceCanada)||(canadaTerminal && !callCanada)|| 
						(forceRoute)||
						(callOutServer != null && !callOutServer.equals("") && (callOutServer.equals(STRINGS[17]) || callOutServer.equals(STRINGS[36]))))
				{	
					// call Canada
					
					terminal.logging.log(this, 0, 1, STRINGS[216]);
					response1A = client.captureCanadaEPOSTransaction(doRequest);
					terminal.logging.log(this, 0, 1, STRINGS[222]);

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
					terminal.logging.log(this, 0, 1, STRINGS[215]);
					terminal.logging.log(this, 0, 1, STRINGS[221]);

					// keep the current request for a later upload
					Boolean disconnectEPOSNow = (Boolean)terminal.terminalData.get(STRINGS[62]);
					if(disconnectEPOSNow == null || disconnectEPOSNow.booleanValue() == false)
					{
						// The failed queued entry stays at the head, and the current request is
						// queued behind it instead of being sent.
						storeTransaction(tlvDicRequest, tlvStsPayment, tlvCardDef, captureRequest, dataManager);
					}
					return data.getTransactionResult();
				}
				
				// get status
				if(response1A.getStatus() != 0)
				{
					terminal.logging.log(this, 0, 1, STRINGS[53]);
					terminal.logging.log(this, 0, 1, STRINGS[221]);
					// The entry is not removed, so it is sent again on the next referral.
					throw new STSBusinessLogicException(STRINGS[48]);
				}

				// reset check
				if(response1A.getResetTotals())
				{
					try{
						// Once set, askReset stays true for the rest of the loop, so every later
						// uploaded entry also updates the totals.
						askReset = true;
						dataManager.resetTotals();
					}
					catch(Exception e)
					{
						terminal.logging.log(this, 0, 1, STRINGS[39] + e.getMessage());
						throw new STSBusinessLogicException(STRINGS[52] + e.getMessage());
					}
				}

				// remove the top from the array
				try{
					// Removal comes after the reset, and the totals are updated from the request
					// just removed.
					dataManager.removeYESEFTTransaction(0);
				}
				catch(Exception rme)
				{
					terminal.logging.log(this, 0, 1, STRINGS[22] + rme.getMessage());
					throw new STSBusinessLogicException(STRINGS[13]);
				}
				
				
				// check for update on accumulators
				if(askReset == true)
				{
					// make EPOS type request object
					EMVCaptureRequest emvRequest = null;
					
					boolean trResult = false;
					boolean trType = true;
					
					try{
						// The totals come from the stored request's own result, type and amount,
						// not from the current card data.
						emvRequest = EMVCaptureRequest.unmarshal(new StringReader(doRequest));
						
						// update canada counters
						int requestResult = emvRequest.getTransResult();
						// Results 1, 2 and 3 set trResult. Type 20 clears trType.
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
						terminal.logging.log(this, 0, 1, STRINGS[6] + e.getMessage());
						throw new STSBusinessLogicException(STRINGS[15] + e.getMessage());
					}
				}
			}
			
			// check for stop uploads
			Boolean disconnect = (Boolean)terminal.terminalData.get(STRINGS[62]);
			// If uploads are stopped here, response1A still holds the last queued response, or
			// null when the queue was empty.
			if(disconnect == null || !disconnect.booleanValue())
			{
				// POS Capture Request
				CaptureEPOSTransactionRequest eposTransactionRequest = new CaptureEPOSTransactionRequest();						
				
				Boolean forceCanada = false;
				if(terminal.terminalData.get(STRINGS[8]) != null)
				{
					forceCanada = (Boolean)terminal.terminalData.get(STRINGS[8]);
				}
				
				String callOutServer = "";
				
				if(terminal.terminalData.get(STRINGS[59]) != null)
				{
					callOutServer = (String)terminal.terminalData.get(STRINGS[59]);
					System.out.println(STRINGS[7] + callOutServer);
				}
				
				Boolean forceRoute = false;
				if(terminal.terminalData.get(STRINGS[35]) != null)
				{
					forceRoute = (Boolean)terminal.terminalData.get(STRINGS[35]);
				}
				
				// check for specific server request
				if((canadaTerminal && forceCanada)||(canadaTerminal && !callCanada)|| 
						(forceRoute)||
						(callOutServer != null && !callOutServer.equals("") && (callOutServer.equals(STRINGS[17]) || callOutServer.equals(STRINGS[36]))))
				{	
					
					// call Canada
					terminal.logging.log(this, 0, 1, STRINGS[217]);
					response1A = client.captureCanadaEPOSTransaction(captureRequest);
					terminal.logging.log(this, 0, 1, STRINGS[220]);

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
				terminal.logging.log(this, 0, 1, STRINGS[215]);
				terminal.logging.log(this, 0, 1, STRINGS[221]);

				// keep the current request for a later upload
				Boolean disconnectEPOSNow = (Boolean)terminal.terminalData.get(STRINGS[62]);
				// No store happens while a disconnect is requested, so the request is then neither
				// sent nor queued.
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
				terminal.logging.log(this, 0, 1, STRINGS[53]);
				terminal.logging.log(this, 0, 1, STRINGS[221]);
				
				throw new STSBusinessLogicException(STRINGS[219]);
			}

			// set to done
			tlvDicRequest.put(PGTR, response1A.getPGTR());
			// Set only after a capture with status 0.
			terminal.terminalData.put(STRINGS[10], new Boolean(true));

			// get the reset
			if(response1A.getResetTotals())
			{
				try{
					dataManager.resetTotals();
				}
				catch(Exception e)
				{
					terminal.logging.log(this, 0, 1, STRINGS[39] + e.getMessage());
					throw new STSBusinessLogicException(STRINGS[52] + e.getMessage());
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
				dataManager.updateTotals(trResult, trType, data.getAmount());
			}
			catch(Exception e)
			{
				terminal.logging.log(this, 0, 1, STRINGS[39] + e.getMessage());
				throw new STSBusinessLogicException(STRINGS[52] + e.getMessage());
			}
			
			// success from server
			if(!tempEnableSave)
			{
				terminal.logging.log(this, 0, 1, STRINGS[223]);
				return transResult;
			}
		}
		
		// keep the request for a later upload unless disconnected
		Boolean disconnectOff = (Boolean)terminal.terminalData.get(STRINGS[62]);
		
		if(disconnectOff == null || !disconnectOff.booleanValue())
			storeTransaction(tlvDicRequest, tlvStsPayment, tlvCardDef, captureRequest, dataManager);
		
		terminal.logging.log(this, 0, 1, STRINGS[223]);
        
        // This is 0 when the connection was down, because transResult is assigned only on the live
        // path.
        return transResult;
	}
	
}
