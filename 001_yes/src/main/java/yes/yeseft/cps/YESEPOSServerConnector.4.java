package yes.yeseft.cps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Properties;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;

import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.epostransaction.objects.EMVAuthorisationGiftCardResponse;
import yes.api.epostransaction.objects.EMVAuthorisationResponse;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.request.CardLoadRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthoriseCanadaEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.api.parameters.response.LoadResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;

/**
 * Sends one card transaction to the host through EPOSTransactionAxisClient and returns the
 * decision. 1 is treated as approval, 9 is the starting value used when no host decision exists,
 * and 5 is used when the card range or the host answer cannot be used.
 */
public class YESEPOSServerConnector 
    implements STSBusinessLogic
{
    private boolean active;
    private STSTerminal terminal;
    private static int retryDelay;
    public static final String AUTH_ID;
    public static final String PGTR;
    public static final String BALANCE;
	/**
	 * This field is overwritten from terminalData before each use, so its value never carries the
	 * decision between calls.
	 */
	boolean authFlag = false;
    private static final String fileSeparator;
    private static final String stringTable[];
    
    @Override
    public int getApproval(Hashtable iccData, Hashtable issuerData, Hashtable txData, int timeOut)
        throws STSBusinessLogicException
    { 
        // The vend flag is read once, so a change during the call has no effect on it.
        boolean vend = ConnectorUtils.vend;
        // The initial 9 is returned by every path that ends before a host decision. The outer
        // catch returns it too.
        int responseCode = 9;
        boolean expDateFlag = false;
        boolean cardReadFlag = false;
        boolean hostAutoTimeCheck = false;
        boolean standInFlag = false;
		// Balances are divided by 100 and formatted with this pattern before being stored under
		// BALANCE.
		DecimalFormat df = new DecimalFormat(stringTable[131]);
		boolean isEFT = false;
        try{
        	terminal.logging.log(this, 0, 1, stringTable[154]);
        	STSEMVAPACSDataAccess1 acceptor = new STSEMVAPACSDataAccess1(iccData, issuerData, txData);
        	EPOSTransactionAxisClient eftTxnProxy = new EPOSTransactionAxisClient();
        	// The entry is cleared first so a value from an earlier transaction is not carried
        	// over when no response arrives.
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
    					// For example, track 2 "4111111111111111D2512..." gives PAN
    					// "4111111111111111".
    					debitPAN = debitTrack2.substring(0, debitTrack2.indexOf('D'));
    					// In vend mode the PAN is blanked. A blank PAN skips the host steps and,
    					// once past the limit checks, ends the call with 5.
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
        			// Only a single leading zero is removed. For example, "04111" becomes "4111",
        			// but "004111" becomes "04111".
        			debitPAN = debitPAN.substring(1);
        		}
        	}
        	else
        	{
        		debitPAN = acceptor.getApplPAN();
        		if(debitPAN == null || debitPAN.equals(""))
        		{
        			byte[] track2 = acceptor.getTrack2EquivalentData();
        			
        			if(track2 != null && track2.length > 0)
        			{
        				// The search below is for uppercase 'D', so it relies on the hex text
        				// using uppercase digits.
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
        	// The issuer list must be present in txData. If it is missing, the call throws and the
        	// outer catch returns 9.
        	EFTIssuerDataSetList eftIssuerDataSetList = (EFTIssuerDataSetList)txData.get(stringTable[0]);
        	EFTIssuerDataSet[] defaultIssuer = eftIssuerDataSetList.getEFTIssuerDataSet();
        	EFTIssuerDataSet issuer = null;
        	String cardType= null;
        	// The same range selection is repeated for the second lookup below. Both copies must
        	// stay in step.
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
        	// When no issuer range is found, the method ends with 5 and no host call.
        	if (issuer != null)
            {
                // If getAcquirerDetails returns null, the limit checks throw and the call ends
                // with 9.
                EFTAcquirerDataSetList eftAcquirerDataSetList = (EFTAcquirerDataSetList)terminal.terminalData.get(stringTable[90]);
                EFTAcquirerDataSet[] eftAcquirerDataSet = eftAcquirerDataSetList.getEFTAcquirerDataSet();
                EFTAcquirerDataSet acquirer = CardUtils.getAcquirerDetails(String.valueOf(issuer.getAcquirer()), eftAcquirerDataSet);
                
                // Only type 9 is checked against the acquirer's cash limit, and it uses the other
                // amount rather than the main amount. The exception thrown below never reaches the
                // caller: the outermost catch turns it into a return of 9.
                if(acceptor.getTransactionType() == 9 && 
                		acceptor.getAmountOther() > acquirer.getCashCL())
                {
                	terminal.logging.log(this, 0, 1, stringTable[91] + acquirer.getCashCL());
                	// The caller cannot see the exception, so this status entry is the only
                	// readable trace of a limit failure. The same entry and value are written for
                	// the ceiling check below.
                	terminal.terminalData.put(stringTable[177], stringTable[123]);
                    throw new STSBusinessLogicException(stringTable[91] + acquirer.getCashCL());
                }
                
                // The check is strictly greater than, so an amount equal to the ceiling limit
                // passes.
                if(acceptor.getAmount() > acquirer.getCeilingLimit()) 
                {
                	terminal.logging.log(this, 0, 1, stringTable[174] + acquirer.getCeilingLimit());
                	terminal.terminalData.put(stringTable[177], stringTable[123]);
                    throw new STSBusinessLogicException(stringTable[106] + acquirer.getCeilingLimit());
                }
                
                // The second lookup's result decides whether the host is contacted. A null result
                // ends the call with 5.
                if(debitPAN != null && !debitPAN.equals("")) 
                {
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
                		// The acquirer id is stored as text before any host call, so it is present
                		// even on failure paths.
                		issuerData.put(stringTable[14], String.valueOf(issuerDetails.getAcquirer()));
                
                // In vend mode the host is never contacted, and the call falls through to a return
                // of 5 with the placeholder balance.
                if (!vend)
                {
                    setProgressStatus(1);
                    try
                    {
                    	// The link is checked, and if it is down it is checked once more after
                    	// standby. If it is still down, the transaction takes the offline route
                    	// and returns 9.
                    	boolean isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus(); 
                    	if(!isConnected)
                    	{
                    		eftTxnProxy.setStandbyMode();
                    		isConnected = eftTxnProxy.isConnectionLive().getConnectionStatus();
                    		if(!isConnected)
                    		{
                    			terminal.logging.log(this, 0, 1, stringTable[70]);
                    			terminal.iccData.put(false, expDateFlag);
                    			terminal.iccData.put(false, cardReadFlag);
                    			terminal.iccData.put(false, hostAutoTimeCheck);
                        		// stringTable[108] is set to true on every path that ends without
                        		// a usable host decision. The same flag is set when the decision
                        		// is 9 and when no response arrives.
                        		terminal.terminalData.put(stringTable[108], new Boolean(true));
                            	boolean printFlag = false;
                            	// Missing print and void entries count as false.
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
                            		// The reference must have at least four characters. A shorter
                            		// one throws, and the catch around the link check then returns
                            		// 9.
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
                	                	// An empty file is created on first use so that load has
                	                	// something to read. Its missing count then takes the
                	                	// branch that writes stringTable[197].
                	                	if (!propFile.exists())
                	                		propFile.createNewFile();
                	                	fis = new FileInputStream(propFile);
                	                	
                	                	
                	                	Properties prop = new Properties();
                	                	prop.load(fis);
                	                	// The count is kept as text under stringTable[127]. It is
                	                	// decremented by one and left-padded with zeros to three
                	                	// characters. For example, "012" becomes "011" and "100"
                	                	// becomes "099".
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
                	                		// A missing or empty count is replaced by
                	                		// stringTable[197] rather than decremented.
                	                		prop.setProperty(stringTable[127], stringTable[197]);
                	                	}
                	                	// store writes back every loaded property, so keys other
                	                	// than the count survive the rewrite.
                	                	FileOutputStream fos = new FileOutputStream(propFile);
                	                	prop.store(fos, "");
                	                	fis.close();
                	                	fos.close();
                	                
                	                
                	                }catch(Exception e)
                	                {
                	                	// Failures while updating the file are only logged. The
                	                	// offline result below is returned either way.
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
                            	// stringTable[138] is the value written to BALANCE on every path
                            	// that has no balance to show.
                            	String merchantID=stringTable[138];
                    	    	terminal.iccData.put(BALANCE, merchantID);
                    	    	
                    	    	// This test includes types 0, 20 and 10, while the later
                    	    	// no-decision checks cover only 0 and 20.
                    	    	if(isEFT && (acceptor.getTransactionType() == 0
                            			|| acceptor.getTransactionType() == 20
                            			|| acceptor.getTransactionType() == 10)
                            			&& !printFlag && !voidFlag)
                    	    	{
                    	    		terminal.terminalData.put(stringTable[102], stringTable[164]);
                    	    	}
                        		
                        		// The offline result is the initial 9, because no host decision
                        		// exists.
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
                    	// Any failure of the link check, counter update or reference rebuild ends
                    	// the call with 9 and the placeholder balance.
                    	terminal.logging.log(this, 0, 1, stringTable[58] +  e.getMessage()); 
                    	terminal.iccData.put(false, expDateFlag);
                    	terminal.iccData.put(false, cardReadFlag);
                    	terminal.iccData.put(false, hostAutoTimeCheck);
                    	String txnDate = stringTable[138];
                    	terminal.iccData.put(BALANCE, txnDate);
                        return  responseCode;
                    
                    }
                    // Card activation uses a separate service. It returns from inside this block
                    // whatever the outcome.
                    if (acceptor.getTransactionType() == 54) 
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[163]);
                        String txnRequest = ConnectorUtils.createActivateRequest(acceptor, iccData, txData, false);
                        
                        
                        CardActivationRequest cardActivationRequest = new CardActivationRequest();
                        cardActivationRequest.setRequestData(txnRequest);
                        setProgressStatus(2);
                        ActivationResponse giftCardResp = (ActivationResponse) eftTxnProxy.activateCard(txnRequest);
                        
                        
                        cardReadFlag = true;
                        terminal.iccData.put(false, cardReadFlag);
                                                
                        if(giftCardResp != null)
	                	{
	                        String pgtr = giftCardResp.getPGTR();
	                        iccData.put(PGTR, pgtr);
	                        // Only status 0 carries a host decision. Any other status gives 5.
	                        if(giftCardResp.getStatus()==0)
	                        {
				                terminal.logging.log(this, 0, 1, stringTable[85]);
	                            responseCode = giftCardResp.getAuthorisationDecision();
	                            terminal.logging.log(this, 0, 1, stringTable[95] + responseCode);
	                            // The host's response code reaches the acceptor only when the
	                            // decision is not 9.
	                            if(responseCode != 9)
	                            {
	                            	acceptor.setAuthRespCode(giftCardResp.getResponseCode());
	                            }
	                            if(responseCode == 1)
	                            {
	                                terminal.logging.log(this, 0, 1, stringTable[150] + giftCardResp.getAuthorisationCode());
	                                acceptor.setAuthCode(giftCardResp.getAuthorisationCode());
	                                // The balance is in minor units. For example, 2550 becomes
	                                // 25.5 before formatting. Zero or a negative value gives the
	                                // placeholder.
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
	                                terminal.logging.log(this, 0, 1, stringTable[201] + responseCode);
	                                String aquirerResponseCode = giftCardResp.getAcquirerResponseCode();
	                                String acquirerResponseMsg = giftCardResp.getAuthorisationMessage();
	                                terminal.logging.log(this, 0, 1, stringTable[111] + aquirerResponseCode);
	                                terminal.logging.log(this, 0, 1, stringTable[121] + acquirerResponseMsg);                                                             
	                                // The acquirer code and message are stored only as a pair,
	                                // both non-blank. A single one is only logged.
	                                if(aquirerResponseCode != null && !aquirerResponseCode.trim().equals("") 
	                                		&& acquirerResponseMsg != null && !acquirerResponseMsg.trim().equals(""))
	                                {
	                                	terminal.terminalData.put(stringTable[166], aquirerResponseCode);
	                                	terminal.terminalData.put(stringTable[205], acquirerResponseMsg);
	                                }
	                            }
	                        } else
	                        {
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
	                		
	                		// A reversal is sent only when the link is live or comes back after
	                		// standby. If it stays down, 9 is returned without a reversal.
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
	                    		terminal.iccData.put(false, cardReadFlag);
	                        	terminal.iccData.put(false, hostAutoTimeCheck);
	                        	terminal.iccData.put(false, expDateFlag);
        	                	String d=stringTable[138];
	        	            	terminal.iccData.put(BALANCE, d);
	                        	return responseCode;
	                    	
	                    	}
	                		
	                		terminal.logging.log(this, 0, 1, stringTable[119]);
	                		// The reversal works on the terminal's own iccData, issuerData and
	                		// terminalData, not on the tables passed to getApproval. Its outcome
	                		// is not checked, and the code returned afterwards is still 9.
	                		terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
	                		terminal.logging.log(this, 0, 1, stringTable[76]);
	                    }
                        
                        return responseCode;
                                                
                    }
                    
                    // Card load returns as soon as a response exists. With no response, the
                    // placeholder balance is set first and a reversal follows if the link is up.
                    if (acceptor.getTransactionType() == 53) 
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[141]);
                        String txnRequest = ConnectorUtils.createLoadAuthorisationRequest(acceptor, iccData, txData, false);
                        
                        
                        CardLoadRequest cardLoadRequest = new CardLoadRequest();
                        cardLoadRequest.setRequestData(txnRequest);
                        setProgressStatus(2);
                        LoadResponse giftCardResp = (LoadResponse)eftTxnProxy.loadCard(txnRequest);
                        
                        
                        cardReadFlag = true;
                        terminal.iccData.put(false, cardReadFlag);
                        try 
                        {
                        	if(giftCardResp != null)
	                        {
		                        String pgtr = giftCardResp.getPGTR();
		                        terminal.logging.log(this, 0, 1, stringTable[109] + pgtr);
		                        iccData.put(PGTR, pgtr);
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
		                        return responseCode;
	                        }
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
	                    		terminal.iccData.put(false, expDateFlag);
	                        	terminal.iccData.put(false, cardReadFlag);
	                        	terminal.iccData.put(false, hostAutoTimeCheck);
	        	            	terminal.iccData.put(BALANCE, stringTable[138]);
	                        	return responseCode;
	                    	
	                    	}
	                		
	                		terminal.logging.log(this, 0, 1, stringTable[119]);
	                		terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
	                		terminal.logging.log(this, 0, 1, stringTable[76]);
	                        
	                        
	                    } 
                        catch (Exception e) 
                        {
                        	// Any exception during load handling, including one from the reversal,
                        	// ends with the placeholder balance and the current code.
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
    					// Balance enquiry sends no reversal when the response is missing and never
    					// passes the host response code to the acceptor.
    					terminal.logging.log(this, 0, 1, stringTable[155]);
    					String txnRequest = ConnectorUtils.createBalanceEnquiryAuthorisationRequest(acceptor, iccData, txData, false);
    					
    					
    					BalanceEnquiryRequest cardRequest = new BalanceEnquiryRequest();
    					cardRequest.setRequestData(txnRequest);
    					setProgressStatus(2);
    					BalanceEnquiryResponse giftCardResp = (BalanceEnquiryResponse) eftTxnProxy.balanceEnquiry(txnRequest);
    					
    					
    					cardReadFlag = true;
    					terminal.iccData.put(false, cardReadFlag);
	                        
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
	
		                            if (responseCode == 1) 
		                            {
		                                terminal.logging.log(this, 0, 1, stringTable[150] + giftCardResp.getAuthorisationCode());
		                                // The auth code is passed on only when non-null. The other
		                                // paths pass it unchecked.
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
					// The stringTable[179] entry must exist, because it is unboxed directly. If it
					// is missing, the call throws and returns 9. When the flag is false, types 51
					// and 52 use the gift card service.
					if ((acceptor.getTransactionType() == 51 ||
							acceptor.getTransactionType() == 52) && !this.authFlag)
					{
	 					/*##########################################
			                	 * Gift Card Authorisation call
			                	 ##########################################*/
			                	
			                	AuthoriseGiftCardTransactionRequest traceRequest = null;
			                	
			                	String traceTxnRequest = ConnectorUtils.createAuthorisationRequest(acceptor, iccData, txData, false);
				        		
				                traceRequest = new AuthoriseGiftCardTransactionRequest();
				                traceRequest.setRequestData(traceTxnRequest);
		                		setProgressStatus(2);
				                		
		                		AuthoriseGiftCardTransactionResponse eftTxnResp = (AuthoriseGiftCardTransactionResponse) eftTxnProxy.authoriseGiftCardTransaction(traceTxnRequest);
				                		
				                
		                		terminal.iccData.put(false, cardReadFlag);
		                		terminal.iccData.put(false, expDateFlag);
		                		terminal.iccData.put(false, hostAutoTimeCheck);
				                
		                	
		                	
		                	try
			                {
		                		if(eftTxnResp != null)
		                		{
		                			String eftTxnStr = eftTxnResp.getResponseData();
		                			if(eftTxnStr != null && !eftTxnStr.trim().equals(""))
		                			{
		                				// Blank response data is rejected before unmarshalling and
		                				// gives 5.
		                				EMVAuthorisationGiftCardResponse emvAuthResp = EMVAuthorisationGiftCardResponse.unmarshal(
		                						new StringReader(eftTxnStr));
		                				if(emvAuthResp != null)
		                				{
		                					long authID = emvAuthResp.getAuthorisationId();
		                					iccData.put(AUTH_ID, new Long(authID));
		                					terminal.logging.log(this, 0, 1, stringTable[196] + authID);
		                					// The stored PGTR is the PGTR constant's own text
		                					// followed by the authorisation id. For example, id
		                					// 4711 gives that text plus "4711". Activation, load
		                					// and balance enquiry store the host's PGTR as it
		                					// comes.
		                					iccData.put(PGTR, PGTR + authID);
		                					if(eftTxnResp.getStatus() == 0)
		                					{
		                						terminal.logging.log(this, 0, 1, stringTable[172]);
		                						responseCode = emvAuthResp.getAuthorisationDecision();
		                						terminal.logging.log(this, 0, 1, stringTable[188] + responseCode);
			            				            
		                                        if(responseCode != 9)
		                                        	acceptor.setAuthRespCode(emvAuthResp.getAuthorisationResponseCode());
		                                        
		                                        // ICC responses feed the card. Non-ICC responses
		                                        // only keep the raw authentication data.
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
		                                        			// For example, 3 bytes of authentication data and 2
		                                        			// of script data give 6 bytes: authentication at 0
		                                        			// to 2, 0x1F at 3, script at 4 to 5.
		                                        			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
		                                        			tmp[iccIssuerAuthenticateData.length] = 0x1F;
		                                        			System.arraycopy(iccIssuerScriptData, 0, tmp, iccIssuerAuthenticateData.length + 1, iccIssuerScriptData.length);	                                        			
		                                        			acceptor.setApacsIccAuthResponseData001(tmp);
						                                } catch (STSBusinessLogicException e)
						                                {
						                                    // The rethrow is caught by the surrounding handler
						                                    // for this path, which stores the placeholder
						                                    // balance and returns the current code.
						                                    terminal.logging.log(e, 0, 3, stringTable[73] + e.getMessage());
						                                    throw e;
						                                }
		                                        		terminal.logging.log(this, 0, 3, stringTable[147]);
		                                        	} 
		                                        	else 
		                                        	{
		                                        		// Script data without authentication data is dropped
		                                        		// here. Authentication data alone still gets the
		                                        		// trailing 0x1F.
		                                        		if(iccIssuerAuthenticateData.length != 0)
		                                        		{
		                                        			terminal.logging.log(this, 0, 3, stringTable[99]);
					                                        
		                                        			byte tmp[] = new byte[iccIssuerAuthenticateData.length + 1];
				                                			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
				                                			tmp[iccIssuerAuthenticateData.length] = 0x1F;
				                                			acceptor.setApacsIccAuthResponseData001(tmp);
				                                			terminal.logging.log(this, 0, 3, stringTable[149]);
					                                        
		                                        		}
		                                        	}
		                                        	
		                                        } 
		                                        else 
		                                        {
		                                        	// The authentication data is stored as it comes,
		                                        	// including any '-' part.
		                                        	if(emvAuthResp.getIssuerAuthenticationData() != null)
		                                        	{
		                                        		iccData.put(stringTable[183],emvAuthResp.getIssuerAuthenticationData());
		                                        	}
			                                    }
		                                        
		                                        // Only a decision of 1 sets the auth code. Every
		                                        // other decision stores the placeholder balance.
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
	    		                                // A non-zero status gives 5 even though the decision
	    		                                // was read.
	    		                                responseCode = 5;
	    		                                String s=stringTable[138];
				            					terminal.iccData.put(BALANCE, s);
	    									  	terminal.logging.log(this, 0, 1, stringTable[115]);
	    		                        	}
	    									}
	    									else
	    		                    	{
	    		                        // An unmarshal result of null gives 5.
	    		                        responseCode = 5;
	    		                        String s=stringTable[138];
				            			terminal.iccData.put(BALANCE, s);
	    		                        terminal.logging.log(this, 0, 1, stringTable[80]);
		                        	}
	    							}else
	    			                {				    			                	
				    			       	// Blank response data gives 5.
				    			       	responseCode = 5;
				    			       	String s=stringTable[138];
				            			terminal.iccData.put(BALANCE, s);
				    			       	terminal.logging.log(this, 0, 1, stringTable[153]);
			                }
		                			// Any response object ends here. The reversal below runs only
		                			// when no response came back.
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
			                    		terminal.iccData.put(false, expDateFlag);
			                    		terminal.iccData.put(false, cardReadFlag);
			                    		terminal.iccData.put(false, hostAutoTimeCheck);
	        	            			String voidRefNum=stringTable[138];
		        	                	terminal.iccData.put(BALANCE, voidRefNum);
			                        	return responseCode;
			                    	
			                    	}
		    						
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
		        	// When the flag is set, gift card types go to the other authorise service and
		        	// are handled separately from the plain EPOS path.
		        	if ((acceptor.getTransactionType() == 51 ||
							acceptor.getTransactionType() == 52) && this.authFlag)
					{
						terminal.logging.log(this, 0, 1, stringTable[185]  + this.authFlag);
						String traceTxnRequest = ConnectorUtils.createAuthorisationRequest(acceptor, iccData, txData, false);
						
                		AuthoriseEPOSTransactionRequest traceRequest = new AuthoriseEPOSTransactionRequest();
                		traceRequest.setRequestData(traceTxnRequest);
                		setProgressStatus(2);
                		AuthoriseCanadaEPOSTransactionResponse eftTxnResp = (AuthoriseCanadaEPOSTransactionResponse) eftTxnProxy.authoriseCanadaEPOSTransaction(traceTxnRequest);
                		
                		
                		terminal.iccData.put(false, cardReadFlag);
                		terminal.iccData.put(false, expDateFlag);
                		terminal.iccData.put(false, hostAutoTimeCheck);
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
	                                        	// On this path any decision other than 1 is returned
	                                        	// as 5, so the host's own decision code never
	                                        	// reaches the caller.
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
											// A non-zero status on this path only logs the host
											// decision and fills the acquirer details.
											// responseCode stays at 9 here, while the other
											// authorise paths set 5.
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
    						
    						// A missing response on this path never triggers a reversal. Whether
    						// the link is up or down, the call ends with 9.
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
	                    		terminal.iccData.put(false, expDateFlag);
	                    		terminal.iccData.put(false, cardReadFlag);
	                    		terminal.iccData.put(false, hostAutoTimeCheck);
	            				String balance = stringTable[138];
	            				terminal.iccData.put(BALANCE, balance);
	                        	return responseCode;
	                    	
	                    	}
    						// Whatever the link state, a missing response on this path returns 9.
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
            		// Entry mode 5 on EFT uses the XPI request builder. The same request string is
            		// sent to whichever authorise service is chosen below.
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
            		
                    terminal.iccData.put(false, cardReadFlag);
                    terminal.iccData.put(false, expDateFlag);
                    terminal.iccData.put(false, hostAutoTimeCheck);
                    
                    // The country flag is read again just before routing and uses the same key as
                    // at the start.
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
     				// The IAT or entry-mode condition is repeated in the routing and twice in the
     				// response handling. All copies must change together.
     				if(iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
     				{
     					terminal.logging.log(this, 0, 1, stringTable[107]);
     				}
     				else
     				{
                    terminal.logging.log(this, 0, 1, stringTable[187] + isPINVerifiedOfflineFlag);
     				}
                    // The other authorise service is used when any of these holds:
                    // offline-PIN-verified EFT, EFT outside the country flag, IAT PIN
                    // verification, or one of the two card entry modes. Everything else goes to
                    // the plain EPOS service.
                    if((isEFT && isPINVerifiedOfflineFlag) || (isEFT && !isCountry) ||  iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
                    {
                    	terminal.logging.log(this, 0, 1, stringTable[81] + isCountry);
                    	AuthoriseCanadaEPOSTransactionResponse eftTxnResp = (AuthoriseCanadaEPOSTransactionResponse) eftTxnProxy.authoriseCanadaEPOSTransaction(authorisationRequest);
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
                    		// getResponseData is used without a null or blank check. A null string
                    		// makes the StringReader constructor throw, and the outer catch then
                    		// returns 9.
                    		EMVAuthorisationResponse emvAuthResp = EMVAuthorisationResponse.unmarshal(
                    				new StringReader(eftTxnResp.getResponseData()));
                    		if(emvAuthResp != null)
                    		{
                    			String transDate = emvAuthResp.getHostDate();
                    			String transTime = emvAuthResp.getHostTime();
                    			// Hashtable rejects null values, so optional response fields are
                    			// stored only after a null check. Blank strings are also skipped,
                    			// which keeps earlier values for those keys.
                    			if(transDate != null && !transDate.trim().equals(""))
								{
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
	    								// String.split reads stringTable[202] as a regular
	    								// expression, not as literal text.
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
	            	        				// The sequence number is reset only when both the ISO
	            	        				// code and the acquirer code match their expected
	            	        				// values. A blank value in either leaves it unchanged.
	            	        				if(emvAuthResp.getAcquirerISOResponseCode().equals(stringTable[77]) 
	            	        						&& emvAuthResp.getAcquirerResponseCode().equals(stringTable[142]))
	            	        				{
	            	        					ResetSeqNo();
	            	        				}
	            	        				
	            	        			}
	            	        		
                                    System.out.println(stringTable[200] + emvAuthResp.getPEM());
                                    // A PEM of 0 is not stored, so a stale value under
                                    // stringTable[79] is kept.
                                    if(emvAuthResp.getPEM() != 0)
                                    	{
                                        	
                                    		int pem=emvAuthResp.getPEM();
                                    	
                                    		terminal.logging.log(this,0,1, stringTable[124] + pem);
                                    		txData.put(stringTable[79], new Integer(pem));
                                    	}
	            				}
            	        		if(eftTxnResp.getStatus() == 0)
	                    		{
            	        			String hostTransRefInfo = emvAuthResp.getHostTransRefInfo();
	                    			if(hostTransRefInfo != null && !hostTransRefInfo.trim().equals(""))
	        						{
	                    				iccData.put(stringTable[157], hostTransRefInfo);
		            	        		terminal.logging.log(this, 0, 1, stringTable[176] + hostTransRefInfo);
		            	        		if(printFlag && iatPinVerification)
			                    		{
			                    			txData.put(stringTable[120], hostTransRefInfo);
			                    		}		            	        		
	        						}
	            	        		if(iatPinVerification || (cardEntryMode != null && !cardEntryMode.equals("") && (cardEntryMode.equals(stringTable[17]) || cardEntryMode.equals(stringTable[36]))))
			                    	{
			                    		String authMessage = emvAuthResp.getAuthorisationMessage();
			                    		if(authMessage != null && authMessage.length() > 0)
			                    		{
			                    			terminal.logging.log(this, 0, 1, stringTable[101] + authMessage);
				                    		// Only the third field of the split message is kept. A
				                    		// message with fewer than three fields stores nothing.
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
	            	        		// The keys and the key index are checked only for null, so
	            	        		// empty strings are stored as they are.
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
	            	        	
	            	        	// The approved amount is always stored, even when it is 0. For the
	            	        	// IAT or matching entry modes, a positive amount is also copied as
	            	        	// text. For example, 1500 becomes "1500".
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
	            	        	// The host decision replaces responseCode here. A value of 9 marks
	            	        	// the transaction as having no usable decision.
	            	        	responseCode = emvAuthResp.getAuthorisationDecision();
            			    	if(responseCode == 9)
            			    	{
            			    		terminal.terminalData.put(stringTable[108], new Boolean(true));		
            			    		
            			    		// Unlike the offline branch near the start, type 10 is not
            			    		// included here.
            			    		if(isEFT && (acceptor.getTransactionType() == 0
                                			|| acceptor.getTransactionType() == 20)
                                			&& !printFlag && !voidFlag)
                					{
                						terminal.terminalData.put(stringTable[102], stringTable[164]);
                					}
            			    	}
            			    	
            			    	// For type 10, decisions 29 and 30 are saved under
            			    	// stringTable[160] and then treated as 1. The approval branch
            			    	// below therefore runs for them and sets the auth code from the
            			    	// response.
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
								if(responseCode != 9){
									acceptor.setAuthRespCode(emvAuthResp.getAuthorisationResponseCode());
								}	
								
								
     
         
    							if (emvAuthResp.getICCTransaction()) 
    							{			                                
                                    int emvAuthStatus = 0;
			                        byte iccIssuerAuthenticateData[] = new byte[0];
			                        byte iccIssuerScriptData[] = new byte[0];
                                    String tmpIssuerAuthenticateData = emvAuthResp.getIssuerAuthenticationData();
                                    
                                    if(tmpIssuerAuthenticateData != null && !tmpIssuerAuthenticateData.equals("")) 
                                    {
                                    	terminal.logging.log(this, 0, 1, stringTable[83] + tmpIssuerAuthenticateData);
                                        
                                        // Issuer authentication data that holds a '-' and does not
                                        // end with one is never handed to the card. Only the text
                                        // after the first '-' is examined. If that text has at
                                        // least four characters and the fourth is '2', the
                                        // decision becomes 9. For example, "AB-1232" gives "1232"
                                        // and forces 9.
                                        int tmpIndex = tmpIssuerAuthenticateData.indexOf("-");
                                        if(tmpIndex != -1 && !tmpIssuerAuthenticateData.endsWith("-"))
                                        {
                                        	String tmpStr = tmpIssuerAuthenticateData.substring(tmpIndex + 1);
                                            // This forced 9 comes after the block that reacts to a
                                            // decision of 9. So neither the stringTable[108] flag
                                            // nor the stringTable[102] entry is set for it, and
                                            // setAuthRespCode has already run.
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
                                    // Script data reaches the card only together with
                                    // authentication data. When only script data is present,
                                    // setApacsIccAuthResponseData001 is not called at all. The
                                    // buffer uses the same layout as the gift card path.
                                    if(iccIssuerAuthenticateData.length != 0 && iccIssuerScriptData.length != 0)
                                    {
                                		terminal.logging.log(this, 0, 1, stringTable[110]);
                                        try
                                        {
                                            byte tmp[] = new byte[iccIssuerAuthenticateData.length 
                                            	                                                  + iccIssuerScriptData.length + 1];
                                            
                                            System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
                                            tmp[iccIssuerAuthenticateData.length] = 0x1F;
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

                                    	// With authentication data alone, a trailing 0x1F is still
                                    	// appended. For example, 4 bytes of data become a 5-byte
                                    	// array ending in 0x1F.
                                    	if(iccIssuerAuthenticateData.length != 0)
                                    	{
                                    		terminal.logging.log(this, 0, 3, stringTable[99]);
			                                
                                    		byte tmp[] = new byte[iccIssuerAuthenticateData.length + 1];
	                            			System.arraycopy(iccIssuerAuthenticateData, 0, tmp, 0, iccIssuerAuthenticateData.length);
	                            			tmp[iccIssuerAuthenticateData.length] = 0x1F;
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
    							
    							if(responseCode == 1)
    							{
    								
    								terminal.logging.log(this, 0, 1, stringTable[158]);
    								String authCode = emvAuthResp.getAuthorisationCode();
    								String voidRefNum=null;
    								if(authCode != null && authCode.length() > 0)
    								{
    									// The same split is used here, but without the '|' test,
    									// so a code with no match comes back whole as field 0.
    									// Field 0 goes to setAuthCode and field 3 becomes the
    									// script results. A null or empty code leaves null for
    									// setAuthCode.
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
    								// 0x54 is decimal 84. The test reads the host decision again,
    								// not responseCode. A 9 forced by the authentication check
    								// above is therefore replaced by 84 here, and this return
    								// skips everything that follows.
    								responseCode = emvAuthResp.getAuthorisationDecision();
    								terminal.logging.log(this, 0, 1, stringTable[161]);
    								String stan = emvAuthResp.getResponseRRN();
    								if(stan != null && !stan.equals(""))
    								{
    									// The three characters before the last one of the RRN
    									// become an integer. For example, "000123456789" gives
    									// "678", stored as 678. The RRN needs at least four
    									// characters and those three must be digits. Otherwise the
    									// exception reaches the outer catch, which returns 84,
    									// since responseCode was already set.
    									int pemEFT = Integer.parseInt(stan.substring(stan.length()-4, stan.length()-1));
    									txData.put(stringTable[208], pemEFT);
    								}
    								terminal.logging.log(this, 0, 1, stringTable[93] + stan);
    								// gRefNum came from the same getResponseRRN getter. The
    								// reference entry is overwritten with this RRN only when that
    								// earlier read was non-null.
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
    			            	// A response with a non-zero status is returned as 5.
    			            	responseCode = 5;
	                            terminal.logging.log(this, 0, 1, stringTable[115]);
    			            }
                    	}
    					else
    					{
    						// If the response data cannot be unmarshalled into an object, the call
    						// only logs and returns 9.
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
                    	AuthoriseEPOSTransactionResponse eftTxnResp = (AuthoriseEPOSTransactionResponse) eftTxnProxy.authoriseEPOSTransaction(authorisationRequest);
                    	if(eftTxnResp != null)
                    	{
		                	// The authorisation id and PGTR are stored before the status is
		                	// checked, so they exist even for a non-zero status.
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
                                        tmp[iccIssuerAuthenticateData.length] = 0x1F;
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
                            			tmp[iccIssuerAuthenticateData.length] = 0x1F;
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
	    						// Here the code is split only when it contains '|'; otherwise it
	    						// is used whole. For example, fields A, B, C and D give auth code
	    						// A, stringTable[195] B, stringTable[120] C and script results D.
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
	    										// stringTable[195] also receives the approved amount
	    										// on the other authorise path, so whichever path ran
	    										// last decides its value.
	    										terminal.terminalData.put(stringTable[195], camData);
	    									}
	    								}
	    								if(i == 2)
	    								{
	    									String transRefInfo = tmpStr[i];
	    									if(transRefInfo != null && transRefInfo.length() > 0)
	    									{
	    										// On this path stringTable[120] goes into
	    										// terminalData. The other authorise path writes the
	    										// same key into iccData and txData.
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
		                    // A non-zero status gives 5.
		                    responseCode = 5;
		                    terminal.logging.log(this, 0, 1, stringTable[115]);
		                }
	                		return responseCode;
                		}
	                	// With no response on the plain EPOS path there is neither a link check
	                	// nor a reversal, and 9 is returned.
	                	terminal.logging.log(this, 0, 1, stringTable[122]);
                        terminal.logging.log(this, 0, 1, stringTable[203]);
                        return responseCode;

                    }
                }
                	}
                	// Reached in vend mode or when the second range lookup fails. The call ends
                	// with 5 and the placeholder balance.
                	terminal.iccData.put(false, expDateFlag);
                	terminal.iccData.put(false, cardReadFlag);
                	terminal.iccData.put(false, hostAutoTimeCheck);
                	String balance = stringTable[138];
                	terminal.iccData.put(BALANCE, balance);
                	return 5;
                }
                // A blank PAN ends the call with 5 after the limit checks.
                terminal.iccData.put(false, expDateFlag);
                terminal.iccData.put(false, cardReadFlag);
                terminal.iccData.put(false, hostAutoTimeCheck);
                String balance = stringTable[138];
                terminal.iccData.put(BALANCE, balance);
                return 5;
            }
            // No issuer range for the card: 5 without contacting the host.
            terminal.logging.log(this, 0, 1, stringTable[198]);
            return 5;
        }
        catch(Exception e) 
        {
        	// Every exception in the method ends up here and does not leave getApproval. That
        	// includes the STSBusinessLogicException thrown for the cash and ceiling limits and
        	// the one rethrown when setApacsIccAuthResponseData001 fails. The caller only gets the
        	// response code held at that moment, which is still 9 unless a host decision was
        	// already read.
        	terminal.logging.log(this, 0, 1, stringTable[98] + e.getMessage());
        	return responseCode;
        }
    }

}
