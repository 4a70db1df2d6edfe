/*
 * Runs one chip card payment on an STSEMVTerminal. open() prepares the terminal's shared tables
 * and the issuer and acquirer data sets. startIngenicoTransaction() checks the amount, card
 * details and limits, then asks the card payment system for an approval.
 * IngenicoprocessAuthDecision() turns that approval code into a one-byte result written into the
 * first value byte of a return-code TLV, completing, capturing, reversing or approving offline on
 * the way. Values read back by the terminal commands object sit in its populate-data table, and
 * setTagValuesForChipTrans() copies them into the ICC and terminal data. open() must run first,
 * since it sets the terminal, logging and data-set arrays the other methods use.
 */
package yes.yeseft.services;

import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import MelviRo.drivers.common.Hex;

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

import yes.api.client.SOAPClient;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.swingevt.InitializingEVT;
import yes.yeseft.services.objects.CardDetails;

/**
 * @purpose This class contains methods will take the Tag/Value Pairs after reading 
 * 			the Chip/ClessChip 
 */
public class processIngenicoTransaction implements YESEFTConst, STSEMVConstants {
	
	/**
	 * Scratch TLV shared by the methods below; each step reassigns it before reading or writing,
	 * so its value means nothing between steps.
	 */
	private STSBerTlv 	currentTlv;				
	private STSEMVTerminal terminal;
	/**
	 * Re-entry guard: open() and startIngenicoTransaction() throw when it is already true, and
	 * both reset it in their finally blocks, so it is true only while one of them is running.
	 */
	private boolean 	transactionInProgress = false; 
	private STSLogging 	logging;
	private EFTIssuerDataSet 	issuerDataSets[];
	private  EFTAcquirerDataSet acquirerDataSets[];
	private YESEFT yeseft;
	/**
	 * Copy of the reference passed to startIngenicoTransaction(); its cancel paths pass this
	 * field, not the parameter, to cancelTransaction().
	 */
	public  String openTransactionReference = "";
	
	/**
	 * Read from the terminal data in open(). When false, startIngenicoTransaction() may show a
	 * confirmation screen, and case 9 of the decision may run the floor-limit check.
	 */
	private boolean terminalFlag = false; 
			
	/* Language and Country Code, replaced by the EFT settings in open() */
	private String 		languageCode = encodedStrings[48];
	/**
	 * Both defaults come from the static table, which the static initializer fills when the class
	 * is initialised, before any instance field initializer runs, so these lookups see filled
	 * entries.
	 */
	private String 		countryCode = encodedStrings[50];
	
	/**
	 * open() copies it into the ICC data as a Boolean under [54]; the card-details route of
	 * startIngenicoTransaction() later overwrites that entry with the transaction's last read
	 * failure.
	 */
	private boolean readFailure = false;
	
	/**
	 * Field copy of the terminal commands' populate-data table, refreshed by
	 * setTagValuesForChipTrans(). The decision method shadows it with a local of the same name, so
	 * its this.populateDataTable reads see the table as of the latest refresh.
	 */
	Hashtable populateDataTable = new Hashtable();
	/**
	 * Only the three-argument constructor sets this; the decision and start paths call methods on
	 * it throughout, so they need an instance built that way.
	 */
	YESEFTTransaction transaction = null;
    private boolean manualEntry;
    boolean givexIndicator = false;
    /**
     * Comparison values for the approval-indicator string taken from the populate-data table; the
     * decision logic branches on which of these the indicator equals.
     */
    private String onlineApprovalCode = "";
    private String declineCode = "";
    private String chipApprovalCode = encodedStrings[46];
    private String signatureCode = encodedStrings[49];
    private String abortCode = "";
    private String rejectCode = encodedStrings[47];
    /**
     * Lookup table of map keys, tag names, log texts and comparison values used across the class,
     * filled once by the static initializer. Other comments here cite an entry as [n], meaning
     * encodedStrings[n].
     */
    private static final String[] encodedStrings;

    static {
    	// Builds 207 entries by passing each through decode(); the indices used by this class run
    	// from 0 to 206, so any new index must stay below 207.
    	String[] decoded = new String[207];
    	for (int index = 0; index < decoded.length; index++) {
    		decoded[index] = decode("");
    	}
    	encodedStrings = decoded;
    }

    /**
     * XORs every character with a repeating five-value key.
     */
    private static String decode(String value) {
    	// Key by position: index 0 uses 73, 1 uses 3, 2 uses 113, 3 uses 15, 4 uses 106, then the
    	// cycle repeats, so index 7 takes 7 % 5 = 2 and key 113. XOR is its own inverse, so
    	// decoding a result again gives back the input.
    	char[] chars = value.toCharArray();
    	for (int index = 0; index < chars.length; index++) {
    		int key;
    		switch (index % 5) {
    			case 0:
    				key = 73;
    				break;
    			case 1:
    				key = 3;
    				break;
    			case 2:
    				key = 113;
    				break;
    			case 3:
    				key = 15;
    				break;
    			default:
    				key = 106;
    				break;
    		}
    		chars[index] = (char) (chars[index] ^ key);
    	}
    	// intern() makes equal results share one instance, so identical table entries are the same
    	// String object; the code still compares them with equals().
    	return new String(chars).intern();
    }
   
    /**
	 * @purpose Public Constructor
	 */
	public processIngenicoTransaction(YESEFT yeseft)
	{
		// Leaves transaction null and manualEntry false; see the transaction field.
		transactionInProgress = false;
		this.yeseft = yeseft;
	}

	 /**
	  * cnpMode is kept as manualEntry and passed to CardUtils when card details are built from the
	  * raw card bytes.
	  */
	 public processIngenicoTransaction(YESEFT yeseft2, boolean cnpMode,
			YESEFTTransaction transaction) {
		this.yeseft = yeseft2;
		this.manualEntry = cnpMode;
		this.transaction = transaction;
	}

	
	 public void open(STSEMVTerminal terminal) throws STSTransactionException
	{
		 // Snapshot of the shared test-path switch; on a normal exit the switch is set to the
		 // opposite of this snapshot when SOAPClient.alternate is set.
		 boolean Test_SuntCH=YESEFTTransactionManager.useTestPaths;
	   /* In case transaction is already in progress we'll throw an exception 
		* as current STSEMVTerminal doesn't provide facilities to support 
		 * multiple transactions at the same time.
		  */
		if(transactionInProgress) 
		{
			// This throw happens before the try, so the flag stays as the running call set it; the
			// finally below clears it only for calls that passed this check.
			throw new STSTransactionException(encodedStrings[53]);
		}
		else
			setTransactionInProgress();
		
		try
		{
			if(terminal == null)
			{
				throw new STSTransactionException(encodedStrings[56]);
			}	
			else
				this.terminal = terminal;

			terminal.iccData=new Hashtable();  // Get reset between every call to the function
			terminal.issuerData = new Hashtable(); // Get reset between every call to the function
			// The Boolean under [52] becomes terminalFlag; when the entry is absent the field
			// keeps its previous value.
			if(terminal.terminalData.get(encodedStrings[52]) != null)
			{
				terminalFlag = ((Boolean)terminal.terminalData.get(encodedStrings[52])).booleanValue();
			}
			
			// The issuer and acquirer data-set lists must be present in the terminal data; a
			// missing entry makes the dereference throw, which the generic catch below reports as
			// an STSTransactionException.
			EFTIssuerDataSetList eftIssuerDataSetList = (EFTIssuerDataSetList)terminal.terminalData.get(encodedStrings[58]);
			issuerDataSets =eftIssuerDataSetList.getEFTIssuerDataSet();
			
			EFTAcquirerDataSetList eftAcquirerDataSetList=(EFTAcquirerDataSetList)terminal.terminalData.get(encodedStrings[51]);
			acquirerDataSets= eftAcquirerDataSetList.getEFTAcquirerDataSet();
			// The terminal must also be an STSTerminal, because its logger is taken through this
			// cast; all later logging in the class goes through this field.
			logging = ((STSTerminal)terminal).logging;
			Calendar calendar = Calendar.getInstance();
			
				//for terminal date tag
				currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[16]);
				// The date and time tags are read-only between updates, so each write is wrapped
				// in setReadWrite() and setReadOnly(); both values come from one Calendar, so they
				// describe the same moment.
				currentTlv.setReadWrite();
				currentTlv.setValue(STSDate.getDateAsLong(calendar));
				currentTlv.setReadOnly();
				//for terminal localtime tag
				currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[22]);
				currentTlv.setReadWrite();
				currentTlv.setValue(STSDate.getTimeAsLong(calendar));
				currentTlv.setReadOnly();
				//for update transaction sequence
				currentTlv =STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[55]);
				
				// [55] is the same TLV that startIngenicoTransaction() uses as its return code.
				// When its first byte is 13 or 14 from an earlier run the sequence number is not
				// advanced; any other first byte, such as 0x05, advances it.
				if( (currentTlv.getValue()[0] != 13) && (currentTlv.getValue()[0] != 14))
				{
					updateTransactionSequenceNo();
				}
				//Store the read failure indicator
				Boolean readFallIndicator = new Boolean(readFailure);
				terminal.iccData.put(encodedStrings[54], readFallIndicator);
			    
				// Language and country codes are replaced only after every earlier step succeeded;
				// on an exception the defaults remain.
				languageCode = yeseft.getLanguageCode();
				countryCode = yeseft.getCountryCode();
				
		}
		catch(STSTransactionException ste)
		{
			// The class's own exceptions pass through unchanged; any other failure is wrapped with
			// its class name and message.
			throw ste;
			
		}

		catch(Exception e)
		{
			throw new STSTransactionException(encodedStrings[57]+
					e.getClass().getName()+""+
					e.getMessage());
		}
		finally
		{
			// Runs on success too, so after open() the guard is clear and
			// startIngenicoTransaction() can set it again.
			setTransactionNotInProgress();
		}
        // Skipped when open() throws. Otherwise, with SOAPClient.alternate set, useTestPaths
        // becomes the negation of the entry snapshot: false on entry becomes true.
        // setTagValuesForChipTrans() toggles SOAPClient.alternate on test paths, so the two
        // methods drive each other's switches.
        if(SOAPClient.alternate){
        	YESEFTTransactionManager.useTestPaths=!Test_SuntCH;
          }
	}
	
	/**
	 * @purpose This method is used to set the Flag on beginning of transaction
	 */
	private synchronized void setTransactionInProgress(){
		// Both flag setters are synchronized on this instance, so a write made by one thread is
		// visible to another calling either setter.
		transactionInProgress = true;
	}	/* end of method setTransactionInProgress */
	
	/**
	 * @purpose This method is used to reset the Flag on end of transaction
	 */
	private synchronized void setTransactionNotInProgress()
	{
		transactionInProgress = false;
	}
	
	
	/**
	 * Increments the transaction sequence counter kept in the [45] TLV of the terminal data and
	 * writes it back through setValue(int). Leading 0x99 bytes are skipped; if the scan reaches
	 * the last byte and it is also 0x99, every byte is zeroed before the value is read. Example:
	 * {0x99, 0x99} is zeroed, read back and incremented; {0x12, 0x99} stops at the first byte and
	 * converts the whole value.
	 */
	private void updateTransactionSequenceNo() throws STSBerTlvException
	{
		 boolean Test_SuntCH=YESEFTTransactionManager.useTestPaths;
		currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[45]);
		currentTlv.setReadWrite();
		byte[] tempTXnSeqNum=currentTlv.getValue();
		
		int length=tempTXnSeqNum.length;
		int counter=0;
		int txnSeq;
		//reset to zero when every byte is 0x99
		while(true){
			// Only the leading run of 0x99 bytes is scanned: the first byte that is not 0x99
			// leaves the if and falls through to the conversion, as does running past the end.
			if(counter<length){
				txnSeq=tempTXnSeqNum[counter];
				// On test paths the loop ends at the first byte, so the counter becomes that
				// single signed byte plus one; 0x05 becomes 6.
				if(Test_SuntCH)
					break;
				if(tempTXnSeqNum[counter]==(byte) 0x99){
					if(counter>=length-1){
						for(int cnt=0;cnt<length;cnt++){
							tempTXnSeqNum[cnt]=0x00;
						}
					}
					counter++;
					continue;
				}
			}
			//conversion from byte array to int
			txnSeq= (int) currentTlv.getValueAsLong() ;
			break;
		}
		// The incremented value replaces the tag value, and the tag is made read-only again.
		txnSeq+=1;
		currentTlv.setValue(txnSeq);
		currentTlv.setReadOnly();
	}
	
	/**
	 * Maps the approval code from the card payment system to a one-byte result stored in the first
	 * value byte of TerminalActionCode. Codes 1, 2, 5 and 51, and 9 have their own cases; every
	 * other code takes the default. Many branches compare the approval-indicator string from the
	 * populate-data table with the comparison fields, so the same code can take different paths.
	 */
	private void IngenicoprocessAuthDecision(int AuthDecisionReturnCode, STSBerTlv TerminalActionCode)
	{
		 // Snapshot of useTestPaths; when it is true, many early exits below are skipped and
		 // control falls through to later steps.
		 boolean Test_SuntCH=YESEFTTransactionManager.useTestPaths;
         logging.log(this, 0, 1, encodedStrings[63]);

		String authResponseCode = "";
		String ApprovedData = "";
		String cvruKConfirm=null;
		int TermActionCode = 0;
		 
		  // Local table from the terminal commands object; it shadows the field, which is read
		  // explicitly as this.populateDataTable after setTagValuesForChipTrans() refreshes it.
		  Hashtable populateDataTable = yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable();
		 boolean  EmvFlag = false;
		 boolean  cvmCompletedflag=false;
		 boolean	ChipSignFlag=false;
	  
		// The indicator string is also mirrored into the ICC data of yeseft's terminal object.
		// When it is absent ApprovedData stays empty, and most tests below need it non-empty.
		if(populateDataTable.get(encodedStrings[39]) != null)
		{
			ApprovedData = (String)populateDataTable.get(encodedStrings[39]);
			yeseft.terminal.iccData.put(encodedStrings[39], ApprovedData);
			logging.log(this, 0, 1, encodedStrings[95]+ApprovedData);
		}

		try{
			// [39] in the terminal data holds the numeric indicator that
			// startIngenicoTransaction() calls approvalIndicator; if it cannot be read,
			// TermActionCode stays 0.
			currentTlv =STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[39]);
			TermActionCode = (int)currentTlv.getValueAsLong();
		}
		catch(Exception e){
			logging.log(this, 0, 1, encodedStrings[111]);
		}
		
		try {
		    // Issuer script and issuer data are forwarded to the terminal commands object only
		    // when present in the issuer data; any failure here is ignored and processing
		    // continues.
		    if (STSEMVRegistry.getBerTlv(terminal.issuerData, encodedStrings[93]) != null) 
		    {
		         currentTlv = STSEMVRegistry.getBerTlv(terminal.issuerData, encodedStrings[93]);
		         byte [] issuerScriptCmd = currentTlv.getValue();
		         TerminalTxnProcessingCommands terminalTxnProcessingCommands = yeseft.getEVTManager().terminalTxnCommandsiPP350;
		         terminalTxnProcessingCommands.setIssuerScript(issuerScriptCmd);
		    }
		    if (STSEMVRegistry.getBerTlv(terminal.issuerData, encodedStrings[49]) != null) 
		    {
		         currentTlv = STSEMVRegistry.getBerTlv(terminal.issuerData, encodedStrings[49]);
		         byte [] issuerData = currentTlv.getValue();
		         TerminalTxnProcessingCommands terminalTxnProcessingCommands = yeseft.getEVTManager().terminalTxnCommandsiPP350;
		         terminalTxnProcessingCommands.setIssuerData(issuerData);
		         yeseft.setIssuerAuthdataforRef(issuerData);
		    }
		} catch (Exception e) {
		}

		String cResult = null;
		// The CVR check runs only for an online-approval indicator; its result steers case 1 and
		// the no-CVM signature handling, and a failure leaves it null.
		if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(onlineApprovalCode))
		{
			try{
				cvruKConfirm= transaction.CVRRchecking();
			}catch(Exception e){
				cvruKConfirm=null;
				e.printStackTrace();
				logging.log(this, 0, 1, encodedStrings[116]);
			}
		}
		    
		if(terminal.terminalData.get(encodedStrings[84]) != null)
		{
			String transamount=(String) terminal.terminalData.get(encodedStrings[84]);
			if(transamount!=null && !transamount.equals("")){
				transaction.containsOnlyNumbers(transamount);
			}
		}
		   
		// The response-code bytes become a String in the platform charset and are handed to the
		// terminal commands; an empty array leaves authResponseCode empty, but the log line still
		// runs.
		if(terminal.issuerData.containsKey(encodedStrings[26])) {
			byte authRespCodeArray[] = STSEMVRegistry.getBerTlv(terminal.issuerData, encodedStrings[26]).getValue();
			if(authRespCodeArray != null && authRespCodeArray.length != 0){
				authResponseCode = new String(authRespCodeArray);
				TerminalTxnProcessingCommands setAuthResponseCode = yeseft.getEVTManager().terminalTxnCommandsiPP350;
				setAuthResponseCode.setAuthResponseCode(authResponseCode);
			}
			logging.log(this, 0, 1, encodedStrings[59]+authResponseCode);
		}
		  
		// BAT, read from [88], forces the completion path in case 1 and a direct capture in the
		// decline handling.
		boolean BAT = false;
	        
		if(terminal.terminalData.get(encodedStrings[88]) != null)
		{
			BAT = ((Boolean)terminal.terminalData.get(encodedStrings[88])).booleanValue();
		}
		// The literal keys ActivateFlag, LoadFlag and BalanceEnquiryFlag fill EmvFlag,
		// cvmCompletedflag and ChipSignFlag; case 1 reads them again after its completion steps.
		if(terminal.iccData.get("ActivateFlag") != null)
		{
			EmvFlag = ((Boolean)terminal.iccData.get("ActivateFlag")).booleanValue();
		}
		if(terminal.iccData.get("LoadFlag") != null)
		{
			cvmCompletedflag=((Boolean)terminal.iccData.get("LoadFlag")).booleanValue();
		}
		if(terminal.iccData.get("BalanceEnquiryFlag") != null)
		{
			ChipSignFlag=((Boolean)terminal.iccData.get("BalanceEnquiryFlag")).booleanValue();
		}
		    
		switch(AuthDecisionReturnCode)
		{
			// Case 1 uses nested labelled blocks to send each outcome to its follow-up. Outside
			// test paths, leaving scriptFailed ends the switch; scriptResultChecked and
			// approvedOnline lead to the capture checks; declinedByChip leads to the reversal
			// block; completionError leads to the failure reversal; chipCompletion leads to the
			// indicator-81 and decline handling. A plain break here leaves the whole switch, since
			// labelled blocks are not its target.
			case 1:
				chipCompletion: {
					Exception failure;
					completionError: {
						approvedOnline: {
							declinedByChip: {
								scriptResultChecked: {
									scriptFailed: {
										try {
											// Debug tags are fetched for any non-empty indicator
											// other than declineCode before a branch is chosen.
											if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)) {
												transaction.getXpiExtendedDebugTagfor();
											}
											// Chip or signature approval: issuer data and script
											// are cleared with empty arrays before completion, and
											// the result byte becomes 0x01 unless the reversal
											// below sets 0x05.
											if(ApprovedData != null && !ApprovedData.equals("")
													&& (ApprovedData.equals(chipApprovalCode) || ApprovedData.equals(signatureCode))) {
												logging.log(this, 0, 1, encodedStrings[78]);
												TerminalTxnProcessingCommands.setIssuerData(new byte[0]);
												TerminalTxnProcessingCommands.setIssuerScript(new byte[0]);
												String bipp350CompleteResult = TerminalCommandConstants.Online_completed;
												logging.log(this, 0, 1, encodedStrings[102]);
												String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
														.EMVCompleteTransaction(bipp350CompleteResult);
												logging.log(this, 0, 1, encodedStrings[87]+completeResult);
												TerminalActionCode.getValue()[0]=(byte) 0x01;
												if(ApprovedData.equals(chipApprovalCode))
												{
													setTagValuesForChipTrans();
													String tlvAuthResponse = (String)yeseft.getEVTManager().terminalTxnCommandsiPP350
															.getPopulateDataTable().get(encodedStrings[132]);
													// After a chip approval, when the populate-data
													// value under [132] equals [117], the byte becomes
													// 0x05 and a reversal is sent. A successful reversal
													// leaves the switch without a capture; a failed one
													// is logged and the capture below still runs.
													if(tlvAuthResponse != null && !tlvAuthResponse.equals("") && tlvAuthResponse.equals(encodedStrings[117]))
													{
														// Reversal check
														logging.log(this, 0, 1, encodedStrings[79]);
														try{
															TerminalActionCode.getValue()[0]=(byte) 0x05;
															transaction.getXpiExtendedDebugTagfor();
															terminal.terminalData.put(encodedStrings[72], new Boolean(true));
															terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData,
																	terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
															break;
														}catch(Exception e1){
															terminal.logging.log(this, 0, 1, encodedStrings[115]+e1.getMessage());
														}
													}
												}
												// Captures with whatever byte is current: 0x01, or
												// 0x05 when the reversal attempt above failed after
												// setting it.
												transaction.displayMessage(encodedStrings[113]);
												transaction.captureTransaction(TerminalActionCode);
												break;
											}
											// CVR result [86], or BAT: types 20 and 10 skip
											// completion and go to the indicator-81 handling with
											// 0x01. Other types complete with [68]; a result equal
											// to [92] goes through the issuer-authentication and
											// script checks to the capture checks, and any other
											// result goes to the reversal block.
											if(cvruKConfirm!=null && cvruKConfirm.trim().equals(encodedStrings[86]) || BAT)
											{
												TerminalActionCode.getValue()[0]=(byte) 0x01;
												if(yeseft.getTransactionType()!=20 && yeseft.getTransactionType()!=10){
													try{
														String bipp350CompleteResult = encodedStrings[68];
														logging.log(this, 0, 1, encodedStrings[134]);
														cResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
																.EMVCompleteTransaction(bipp350CompleteResult);
														logging.log(this, 0, 1, encodedStrings[87]+cResult);
													}catch(Exception e1){
														System.out.println(encodedStrings[129]+e1);
														e1.printStackTrace();
													}
													setTagValuesForChipTrans();
													if(cResult.trim().equals(encodedStrings[92])){
														// A failed issuer authentication (see
														// checkIssuerAuthentication) sets 0x05, reverses and
														// captures; outside test paths the switch ends
														// there.
														if(checkIssuerAuthentication(this.populateDataTable)){
															logging.log(this, 0, 1, encodedStrings[60]);
															TerminalActionCode.getValue()[0]=(byte) 0x05;
															callDoReversal();
															transaction.captureTransaction(TerminalActionCode);
															if(!Test_SuntCH)
																break;
														}
														if(this.populateDataTable.get(encodedStrings[44]) != null)
														{
															String scriptResult = (String)this.populateDataTable.get(encodedStrings[44]);
															String splitForScriptResult = scriptResult.substring(0,1); 
															logging.log(this, 0, 1, encodedStrings[101]+scriptResult);
															if(splitForScriptResult.equals("")){
																logging.log(this, 0, 1, encodedStrings[126]);
																TerminalActionCode.getValue()[0]=(byte) 0x05;
																callDoReversal();
																transaction.captureTransaction(TerminalActionCode);
																break scriptFailed;
															}
															break scriptResultChecked;
														}
														break approvedOnline;
													}
													break declinedByChip;
												}
												break chipCompletion;
											}
											// A null CVR result, or one matching neither [66] nor
											// [62], skips completion and goes to the indicator-81
											// handling.
											if(cvruKConfirm == null || !cvruKConfirm.trim().equals(encodedStrings[66])
													&& !cvruKConfirm.trim().equals(encodedStrings[62])) {
												break chipCompletion;
											}
											// CVR [66] or [62]: the byte starts at 0x08; results
											// [62] and [117] also mark the signature as verified
											// for the no-CVM path.
											TerminalActionCode.getValue()[0]=(byte) 0x08;
											if(cvruKConfirm != null && (cvruKConfirm.trim().equals(encodedStrings[62])
													|| cvruKConfirm.trim().equals(encodedStrings[117]))) {
												yeseft.signatureVerifiedOnNoCVMForUK();
											}
											// Types 20 and 10 capture at 0x01 without completing.
											if(yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10){
												TerminalActionCode.getValue()[0]=(byte) 0x01;
												transaction.captureTransaction(TerminalActionCode);
												if(!Test_SuntCH)
													break;
											}
											// Completion is sent only when one of these device
											// flags on the EVT manager is set.
											if(yeseft.getEVTManager().iPP350 || yeseft.getEVTManager().iPP350_CTLS
													|| yeseft.getEVTManager().iWL250IP_Hosp
													|| yeseft.getEVTManager().iWL250IP_CTLS_Hosp) {
												try{
													String bipp350CompleteResult = TerminalCommandConstants.Online_completed;
													logging.log(this, 0, 1, encodedStrings[81]);
													cResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
															.EMVCompleteTransaction(bipp350CompleteResult);
													logging.log(this, 0, 1, encodedStrings[87]+cResult);
												}catch(Exception e1){
													System.out.println(encodedStrings[129]+e1);
													e1.printStackTrace();
												}
											}
											setTagValuesForChipTrans();
											// A completion result equal to [92] goes through the
											// same issuer-authentication and script checks, then
											// yeseft processes its transaction result and control
											// moves to the indicator-81 handling. Any other result
											// falls to the log, 0x05, reversal and capture below.
											if(cResult.trim().equals(encodedStrings[92])){
												if(checkIssuerAuthentication(this.populateDataTable)){
													logging.log(this, 0, 1, encodedStrings[120]);
													TerminalActionCode.getValue()[0]=(byte) 0x05;
													callDoReversal();
													transaction.captureTransaction(TerminalActionCode);
													if(!Test_SuntCH)
														break;
												}
												if(this.populateDataTable.get(encodedStrings[44]) != null)
												{
													String scriptResult = (String)this.populateDataTable.get(encodedStrings[44]);
													String splitForScriptResult = scriptResult.substring(0,1); 
													logging.log(this, 0, 1, encodedStrings[110]+scriptResult);
													if(splitForScriptResult.equals("")){
														logging.log(this, 0, 1, encodedStrings[126]);
														TerminalActionCode.getValue()[0]=(byte) 0x05;
														callDoReversal();
														transaction.captureTransaction(TerminalActionCode);
														if(!Test_SuntCH)
															break;
													}
												}
												int TransResult = yeseft.getTransactionResult();
												yeseft.processTransResultForChipTransaction(TransResult);
												if(!Test_SuntCH)
													break chipCompletion;
											}
											terminal.logging.log(this, 0, 1, encodedStrings[80]);
											if(cResult.trim().equals(encodedStrings[67])){
												terminal.logging.log(this, 0, 1, encodedStrings[96]);
											}
											TerminalActionCode.getValue()[0]=(byte) 0x05;
											callDoReversal();
											transaction.captureTransaction(TerminalActionCode);
										} catch(Exception e) {
											failure = e;
											break completionError;
										}
										// End of the try: outside test paths the switch ends; on
										// test paths control moves to the indicator-81 handling.
										if(Test_SuntCH)
											break chipCompletion;
										break;
									}
									if(!Test_SuntCH)
										break;
								}
								if(!Test_SuntCH)
									break approvedOnline;
							}
							// completion was not approved by the chip
							try {
								// Reached from declinedByChip, when completion returned something
								// other than [92]: 0x05, reversal and capture; a result equal to
								// [67] adds a second log line.
								terminal.logging.log(this, 0, 1, encodedStrings[80]);
								if(cResult.trim().equals(encodedStrings[67])){
									terminal.logging.log(this, 0, 1, encodedStrings[96]);
								}
								TerminalActionCode.getValue()[0]=(byte) 0x05;
								callDoReversal();
								transaction.captureTransaction(TerminalActionCode);
								if(!Test_SuntCH)
									break;
							} catch(Exception e) {
								failure = e;
								break completionError;
							}
						}
						// Capture checks reached from scriptResultChecked or approvedOnline. Types
						// 20 and 10 capture with the current byte and, outside test paths, leave
						// the switch; otherwise capture happens only when the [118] flag is
						// present and false and the completion result equals [92]. Then control
						// moves to the indicator-81 handling.
						try {
							if(yeseft.getTransactionType() == 20 || yeseft.getTransactionType() == 10){
								transaction.captureTransaction(TerminalActionCode);
								if(!Test_SuntCH)
									break;
							}
							if((terminal.terminalData.get(encodedStrings[118]) != null)
									&& !(Boolean)terminal.terminalData.get(encodedStrings[118]) && cResult != null
									&& cResult.trim().equals(encodedStrings[92])) {
								transaction.captureTransaction(TerminalActionCode);
							}
							break chipCompletion;
						} catch(Exception e) {
							failure = e;
						}
					}
					// Failure path for an exception thrown inside the blocks above: a reversal is
					// sent directly, then, whether or not it worked, the byte becomes 0x05, the
					// transaction is captured and debug tags are fetched. Control then continues
					// to the indicator-81 handling.
					try{
						failure.printStackTrace();
						logging.log(this, 0, 1, encodedStrings[91]);
						terminal.cardPaymentSystem.doReversal(terminal.iccData, terminal.issuerData, terminal.terminalData,
								terminal.cardPaymentSystem.getApplTimeout());
					}catch(Exception e1){
						terminal.logging.log(this, 0, 1, encodedStrings[109]+failure.getMessage());
					}
					TerminalActionCode.getValue()[0]=(byte) 0x05;
					transaction.captureTransaction(TerminalActionCode);
					transaction.getXpiExtendedDebugTagfor();
				}
				// Indicator 81: with ICC [119] set true by startIngenicoTransaction(), the byte
				// becomes 0x12 and, outside test paths, the switch ends. Otherwise the byte
				// becomes 0x01 and capture happens only when none of the three flags is set.
				if(TermActionCode == 81){
					if(terminal.iccData.get(encodedStrings[119]) != null
							&& (Boolean)terminal.iccData.get(encodedStrings[119])){
						TerminalActionCode.getValue()[0]=(byte) 0x12;
						if(!Test_SuntCH)
							break;
					}
					if(terminal.iccData.get("ActivateFlag") != null)
					{
						EmvFlag = ((Boolean)terminal.iccData.get("ActivateFlag")).booleanValue();
					}
					if(terminal.iccData.get("LoadFlag") != null)
					{
						cvmCompletedflag = ((Boolean)terminal.iccData.get("LoadFlag")).booleanValue();
					}
					if(terminal.iccData.get("BalanceEnquiryFlag") != null)
					{
						ChipSignFlag = ((Boolean)terminal.iccData.get("BalanceEnquiryFlag")).booleanValue();
					}
					TerminalActionCode.getValue()[0]=(byte) 0x01;
					if(EmvFlag || cvmCompletedflag || ChipSignFlag)
						break;
					logging.log(this, 0, 1, encodedStrings[131]);
					transaction.captureTransaction(TerminalActionCode);
					if(!Test_SuntCH)
						break;
				}
				// Decline, signature or empty indicator with the [118] flag false: BAT or a
				// signature indicator captures at 0x01; otherwise the byte is 0x08 when no flag is
				// set and 0x01 when one is, with no capture. The [118] entry must be present as a
				// Boolean, since it is unboxed here.
				if(!(Boolean)terminal.terminalData.get(encodedStrings[118])
						&& (ApprovedData.equals(declineCode) || ApprovedData.equals(signatureCode) || ApprovedData.equals(""))){
					try{
						if(BAT){
							TerminalActionCode.getValue()[0]=(byte) 0x01;
							logging.log(this, 0, 1, encodedStrings[71]);
							transaction.captureTransaction(TerminalActionCode);
							if(!Test_SuntCH)
								break;
						}
						if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(signatureCode)){
							TerminalActionCode.getValue()[0]=(byte) 0x01;
							logging.log(this, 0, 1, encodedStrings[105]);
							transaction.captureTransaction(TerminalActionCode);
							if(!Test_SuntCH)
								break;
						}
						if(!EmvFlag && !cvmCompletedflag && !ChipSignFlag){
							TerminalActionCode.getValue()[0]=(byte) 0x08;
							if(!Test_SuntCH)
								break;
						}
						TerminalActionCode.getValue()[0]=(byte) 0x01;
						break;
					}catch(Exception e){
						e.printStackTrace();
						if(!Test_SuntCH)
							break;
					}
				}
				// With the [118] flag true the byte depends only on the CVR result: [86] or [62]
				// give 0x01, anything else, null included, gives 0x08. [62] and [117] also mark
				// the signature as verified, ignoring failures.
				if((Boolean)terminal.terminalData.get(encodedStrings[118])){
					terminal.logging.log(this, 0, 1, encodedStrings[90]);
					if(cvruKConfirm!=null && (cvruKConfirm.trim().equals(encodedStrings[62])
							|| cvruKConfirm.trim().equals(encodedStrings[117]))){
						try{
							yeseft.signatureVerifiedOnNoCVMForUK();
						}catch(Exception e){
						}
					}
					if(cvruKConfirm!=null && (cvruKConfirm.trim().equals(encodedStrings[86])
							|| cvruKConfirm.trim().equals(encodedStrings[62]))){
						TerminalActionCode.getValue()[0]=(byte) 0x01;
						if(!Test_SuntCH)
							break;
					}
					TerminalActionCode.getValue()[0]=(byte) 0x08;
				}
				break;
	                        
			// Case 2: a usable indicator triggers completion, and a non-empty completion result
			// other than [92] ends with 0x09. Otherwise the byte is 0x05 when the [118] flag is
			// true, which also stores [68] under ICC [89], or when the indicator is a chip or
			// signature approval; else 0x07, followed by yeseft's result processing.
			case 2:
				logging.log(this, 0, 1, encodedStrings[130]+
						authResponseCode + encodedStrings[64]);
				try{
					String bipp350CompleteResult = TerminalCommandConstants.Online_completed;
					if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)
							&& !ApprovedData.equals(abortCode)){
						logging.log(this, 0, 1, encodedStrings[108]);
						String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
								.EMVCompleteTransaction(bipp350CompleteResult);
						logging.log(this, 0, 1, encodedStrings[70] + completeResult);
						if(completeResult != null && !completeResult.equals("") && !completeResult.equals(encodedStrings[92])){
							if(completeResult.trim().equals(encodedStrings[67])){
								terminal.logging.log(this, 0, 1, encodedStrings[96]);
							}
							TerminalActionCode.getValue()[0]=(byte) 0x09;
							return;
						}
						if(ApprovedData.equals(5) || ApprovedData.equals(encodedStrings[46]))
						{
							setTagValuesForChipTrans();
							transaction.getXpiExtendedDebugTagfor();
						}
						// Environment value 8 ends the case with 0x05 right after a successful
						// completion, before the later checks.
						if(InitializingEVT.ENVIRONMENT == 8){
							logging.log(this, 0, 1, encodedStrings[127]);
							TerminalActionCode.getValue()[0]=(byte) 0x05;
							return;
						}
					}
					int result = 2;
					logging.log(this, 0, 1, encodedStrings[83]+result);
					if((Boolean)terminal.terminalData.get(encodedStrings[118])){
						terminal.iccData.put(encodedStrings[89], encodedStrings[68]);
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						if(!Test_SuntCH)
							break;
					}
					if(ApprovedData != null && !ApprovedData.equals("")
							&& (ApprovedData.equals(chipApprovalCode) || ApprovedData.equals(signatureCode))){
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						if(!Test_SuntCH)
							break;
					}
					TerminalActionCode.getValue()[0]=(byte) 0x07;
					try{
						int TransResult= yeseft.getTransactionResult();
						logging.log(this, 0, 1, encodedStrings[77]+TransResult);
						yeseft.processTransResultForChipTransaction(TransResult);
						break;
					}
					catch(Exception e){
						break;
					}
				}
				catch(Exception e)
				{
					System.out.println(encodedStrings[74]+e);
					break;
				}

			// Cases 5 and 51 share one path with the byte fixed at 0x04. For types other than 20,
			// a usable indicator triggers completion, copying tags unless it is a signature
			// indicator, and capture follows unless the [118] flag is true; type 20 leaves with
			// 0x04 and no capture.
			case 5:
			case 51:
				if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)) {
					transaction.getXpiExtendedDebugTagfor();
				}
				TerminalActionCode.getValue()[0]=(byte) 0x04;
				try{
					if(yeseft.getTransactionType()!=20){
						String bipp350CompleteResult= TerminalCommandConstants.Online_completed;
						if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)
								&& !ApprovedData.equals(abortCode)) {
							logging.log(this, 0, 1, encodedStrings[104]);
							String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
									.EMVCompleteTransaction(bipp350CompleteResult);
							logging.log(this, 0, 1, encodedStrings[128]+completeResult);
							if(!ApprovedData.equals(signatureCode)){
								setTagValuesForChipTrans();
							}
						}
						if(!(Boolean)terminal.terminalData.get(encodedStrings[118]))
							transaction.captureTransaction(TerminalActionCode);
					}
					break;
				}catch(Exception e){
					break;
				}

			case 9:
			{
				// Case 9, also used by startIngenicoTransaction() when getApproval() throws. When
				// [36] in the local table has exactly ten characters, its seventh character (index
				// 6) is tested; a match completes offline, runs the script check and approves
				// offline with decision 2.
				logging.log(this, 0, 1, encodedStrings[130]+authResponseCode+encodedStrings[82]);
				try{
					String ISDemoCounter = (String)populateDataTable.get(encodedStrings[36]);
					if(ISDemoCounter != null && !ISDemoCounter.equals("") && ISDemoCounter.length() == 10)
					{
						System.out.println(encodedStrings[69]+ISDemoCounter);
						String splitForISDemoCount = ISDemoCounter.substring(6,7); 
						System.out.println(encodedStrings[61]+splitForISDemoCount);
						if(splitForISDemoCount.equals(""))
						{
							logging.log(this, 0, 1, encodedStrings[133]);
							String bipp350Complete = TerminalCommandConstants.offline;
							TerminalTxnProcessingCommands setAuthResponseCode = yeseft.getEVTManager().terminalTxnCommandsiPP350;
							setAuthResponseCode.setAuthResponseCode(encodedStrings[100]);
							logging.log(this, 0, 1, encodedStrings[85]);
							String cResultOfflinePres = yeseft.getEVTManager().terminalTxnCommandsiPP350
									.EMVCompleteTransaction(bipp350Complete);
							logging.log(this, 0, 1, encodedStrings[87]+cResultOfflinePres);
							setTagValuesForChipTrans();
							if(this.populateDataTable.get(encodedStrings[44]) != null){
								String scriptResult = (String)this.populateDataTable.get(encodedStrings[44]);
								System.out.println(encodedStrings[97]+scriptResult);
								String splitForScriptResult = scriptResult.substring(0,1); 
								logging.log(this, 0, 1, encodedStrings[110]+scriptResult);
								if(splitForScriptResult.equals("")){
									logging.log(this, 0, 1, encodedStrings[103]);
									TerminalActionCode.getValue()[0]=(byte) 0x09;
									if(!Test_SuntCH)
										break;
								}
							}
							transaction.setAuthDecition(2);
							yeseft.setC32Result(encodedStrings[100]);
							transaction.approveOffline(TerminalActionCode);
							return;
						}
					}
					// The floor-limit check runs only when terminalFlag is false, the type is 0 or
					// 20, the [118] flag is false, the [125] check is on and the indicator equals
					// declineCode; otherwise floorLimitResult stays 0.
					int floorLimitResult = 0;
					boolean floorLimitCheck = false;
					if(terminal.terminalData.get(encodedStrings[125]) != null){
						floorLimitCheck = ((Boolean)terminal.terminalData.get(encodedStrings[125])).booleanValue();
					}
					boolean isBAT = false;
					if(terminal.terminalData.get(encodedStrings[88]) != null){
						isBAT = ((Boolean)terminal.terminalData.get(encodedStrings[88])).booleanValue();
					}
					if(!terminalFlag && (yeseft.getTransactionType() == 0 || yeseft.getTransactionType() == 20)
							&& !(Boolean)terminal.terminalData.get(encodedStrings[118]) && floorLimitCheck
							&& ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(declineCode)){
						floorLimitResult = transaction.checkFloorLimit(yeseft.getApplPAN());
					}
					logging.log(this, 0, 1, encodedStrings[76]+floorLimitResult);
					transaction.getXpiExtendedDebugTagfor();
					terminal.logging.log(this, 0, 1, encodedStrings[123]+terminalFlag);
					// From here the checks run in a fixed order and the first match decides:
					// getElavonTerm() with BAT, failed TVR comparison on an online approval,
					// reject, the [118] flag, chip or signature approval, type 20, floor-limit
					// result 2 or online approval, decline, any result other than 1, and finally
					// result 1.
					if(yeseft.getElavonTerm() && isBAT){
						terminal.logging.log(this, 0, 1, encodedStrings[121]);
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						logging.log(this, 0, 1, encodedStrings[65]);
						transaction.captureTransaction(TerminalActionCode);
						return;
					}
					// An online-approval indicator whose TVR comparison fails is captured as 0x05
					// and shows message [46].
					if(floorLimitCheck && ApprovedData != null && !ApprovedData.equals("")
							&& ApprovedData.equals(onlineApprovalCode) && !transaction.tvrComparisionForChip()){
						terminal.logging.log(this, 0, 1, encodedStrings[114]);
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						transaction.captureTransaction(TerminalActionCode);
						transaction.displayMessage(encodedStrings[46]);
						return;
					}
					if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(rejectCode)){
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						logging.log(this, 0, 1, encodedStrings[124]);
						transaction.captureTransaction(TerminalActionCode);
						transaction.displayMessage(encodedStrings[46]);
						return;
					}
					// [118] flag true: offline completion, tags copied only for an online
					// approval, then 0x05 with no capture.
					if((Boolean)terminal.terminalData.get(encodedStrings[118])){
						String bipp350CompleteResultOffline = TerminalCommandConstants.offline;
						logging.log(this, 0, 1, encodedStrings[75]);
						String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
								.EMVCompleteTransaction(bipp350CompleteResultOffline);
						logging.log(this, 0, 1, encodedStrings[87]+completeResult);
						if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(onlineApprovalCode)){
							setTagValuesForChipTrans();
						}
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						return;
					}
					if(ApprovedData != null && !ApprovedData.equals("")
							&& (ApprovedData.equals(chipApprovalCode) || ApprovedData.equals(signatureCode))){
						String bipp350CompleteResultOffline = TerminalCommandConstants.offline;
						logging.log(this, 0, 1, encodedStrings[75]);
						String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
								.EMVCompleteTransaction(bipp350CompleteResultOffline);
						logging.log(this, 0, 1, encodedStrings[87]+completeResult);
						if(ApprovedData.equals(chipApprovalCode)){
							setTagValuesForChipTrans();
						}
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						return;
					}
					if(yeseft.getTransactionType() == 20){
						logging.log(this, 0, 1, encodedStrings[73]);
						transaction.setAuthDecition(2);
						transaction.XpiApproveOffline(TerminalActionCode);
						return;
					}
					// Example: an online-approval indicator with no earlier match completes
					// offline and copies tags; a non-empty completion result other than [92]
					// captures 0x05, else environment 8 captures 0x05, else the byte is 0x07 with
					// decision 2 and message [122], uncaptured.
					if(floorLimitResult == 2 || ApprovedData != null && !ApprovedData.equals("")
							&& ApprovedData.equals(onlineApprovalCode)){
						logging.log(this, 0, 1, encodedStrings[99]+floorLimitResult);
						String bipp350CompleteResultOffline = TerminalCommandConstants.offline;
						if(ApprovedData.equals(onlineApprovalCode)){
							logging.log(this, 0, 1, encodedStrings[107]);
							String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
									.EMVCompleteTransaction(bipp350CompleteResultOffline);
							logging.log(this, 0, 1, encodedStrings[87]+completeResult);
							setTagValuesForChipTrans();
							if(completeResult != null && !completeResult.equals("") && !completeResult.equals(encodedStrings[92])){
								terminal.logging.log(this, 0, 1, encodedStrings[80]);
								if(completeResult.trim().equals(encodedStrings[67])){
									terminal.logging.log(this, 0, 1, encodedStrings[96]);
								}
								TerminalActionCode.getValue()[0]=(byte) 0x05;
								logging.log(this, 0, 1, encodedStrings[94]);
								transaction.captureTransaction(TerminalActionCode);
								return;
							}
						}
						if(InitializingEVT.ENVIRONMENT == 8){
							logging.log(this, 0, 1, encodedStrings[127]);
							TerminalActionCode.getValue()[0]=(byte) 0x05;
							transaction.captureTransaction(TerminalActionCode);
							return;
						}
						TerminalActionCode.getValue()[0]=(byte) 0x07;
						transaction.setAuthDecition(2);
						transaction.displayMessage(encodedStrings[122]);
						return;
					}
					if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(declineCode)){
						logging.log(this, 0, 1, encodedStrings[112]);
						if(InitializingEVT.ENVIRONMENT == 8){
							logging.log(this, 0, 1, encodedStrings[127]);
							TerminalActionCode.getValue()[0]=(byte) 0x05;
							transaction.captureTransaction(TerminalActionCode);
							return;
						}
						TerminalActionCode.getValue()[0]=(byte) 0x07;
						transaction.setAuthDecition(2);
						transaction.displayMessage(encodedStrings[122]);
						return;
					}
					// A floor-limit result of 0, when the check did not run, or any value other
					// than 1 ends with 0x05; an online-approval indicator also gets an offline
					// completion first.
					if(floorLimitResult != 1){
						if(ApprovedData != null && !ApprovedData.equals("") && ApprovedData.equals(onlineApprovalCode)){
							String bipp350CompleteResultOffline = TerminalCommandConstants.offline;
							logging.log(this, 0, 1, encodedStrings[106]);
							String completeResult = yeseft.getEVTManager().terminalTxnCommandsiPP350
									.EMVCompleteTransaction(bipp350CompleteResultOffline);
							logging.log(this, 0, 1, encodedStrings[87]+completeResult);
						}
						TerminalActionCode.getValue()[0]=(byte) 0x05;
						break;
					}
					// Only a floor-limit result of 1 gets here: offline approval with 0x02, then
					// capture.
					transaction.setAuthDecition(2);
					TerminalActionCode.getValue()[0]=(byte) 0x02;
					transaction.XpiApproveOffline(TerminalActionCode);
					transaction.captureTransaction(TerminalActionCode);
					return;
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}

			// Default, for codes without a case: the byte is 0x05. When the [118] flag is false
			// and the type is not 20, completion and tag copying run only if TermActionCode is not
			// 81, 1 or 2 and the indicator is usable, and then the transaction is captured.
			default:
				if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)) {
					transaction.getXpiExtendedDebugTagfor();
				}
				TerminalActionCode.getValue()[0]=(byte) 0x05;
				try{
					if(!(Boolean)terminal.terminalData.get(encodedStrings[118]) && yeseft.getTransactionType()!=20){
						if(TermActionCode != 81 && TermActionCode != 1 && TermActionCode != 2){
							String bipp350CompleteResult = TerminalCommandConstants.Online_completed;
							if(ApprovedData != null && !ApprovedData.equals("") && !ApprovedData.equals(declineCode)
									&& !ApprovedData.equals(abortCode)) {
								logging.log(this, 0, 1, encodedStrings[135]);
								yeseft.getEVTManager().terminalTxnCommandsiPP350.EMVCompleteTransaction(bipp350CompleteResult);
								logging.log(this, 0, 1, encodedStrings[128]+cResult);
								setTagValuesForChipTrans();
							}
						}
						transaction.captureTransaction(TerminalActionCode);
					}
					break;
				}catch(Exception e){
					break;
				}
		}
		// Only exits through break reach this log; the return statements in cases 2 and 9 skip it.
		logging.log(this, 0, 1, encodedStrings[98]);
	 }

	/**
	 * Runs one transaction after open(): records the reference, reads the return-code, amount and
	 * indicator tags, then takes one of two routes. Indicators 5 and 7 use card data already read
	 * by the terminal and decide by entry type; 1, 2, 81 and 91 build card details from
	 * cardDetails, apply cashback, limit, expiry and validation checks, get an approval and pass
	 * it to IngenicoprocessAuthDecision(). Any other indicator returns without an approval.
	 * Results go into the first value byte of the [55] TLV.
	 */
	public void startIngenicoTransaction(String transactionReference,
			byte[] cardDetails,															
			String entryType) throws STSTransactionException,CardDetailsException
	{
		 boolean Test_SuntCH=YESEFTTransactionManager.useTestPaths;
		
        logging.log(this, 0, 1, encodedStrings[175]);

		boolean isRetryPIN = false;
		String serviceCodeTxn = null;
		boolean cardExpirybheaviour = false;
       
       // As in open(), the guard is tested before the try, so a rejected call leaves the flag as
       // the running call set it.
       if (transactionInProgress)
       {
	       logging.log(this, 0, 1, encodedStrings[203]);
             throw new STSTransactionException(encodedStrings[203]);
       }
       setTransactionInProgress();

       try
       {
    	   if(terminal.terminalData.get(encodedStrings[177])!=null){
    		   ((Boolean)terminal.terminalData.get(encodedStrings[177])).booleanValue();
    	   }
    	   //Modified for expired card behaviour
    	   if(terminal.terminalData.get(encodedStrings[190]) != null){
    		   // With the [190] flag set, expiry is judged later by the terminal's static
    		   // cardExpired flag instead of the card's own expiry date.
    		   cardExpirybheaviour = (Boolean)terminal.terminalData.get(encodedStrings[190]);
    	   }
        	
        	openTransactionReference = new String(transactionReference);
        	logging.log(this, 0, 1, encodedStrings[189] + transactionReference);
           if(terminal.terminalData == null)
           {
               logging.log(this, 0, 1, encodedStrings[186]);
               throw new STSTransactionException(encodedStrings[193]);
           }
           
           logging.log(this, 0, 1, encodedStrings[168]);
           
		   // The [161] reference TLV is replaced, not updated, on each call, with its length taken
		   // from the reference's character count.
		   terminal.terminalData.remove(encodedStrings[161]);
	       currentTlv = new STSBerTlv(encodedStrings[161],transactionReference.length(),transactionReference.getBytes());
	       currentTlv.setFormat(2);
	       terminal.terminalData.put(encodedStrings[161], currentTlv);
	       logging.log(this, 0, 1, encodedStrings[204]);
           
           // returnCode is the TLV that every outcome below writes its one-byte result into; it is
           // made writable and given format 6 before any path can set it.
           STSBerTlv returnCode = STSEMVRegistry.getBerTlv(terminal.terminalData,encodedStrings[55]);	                           
           returnCode.setReadWrite();
           returnCode.setFormat(6);
           logging.log(this, 0, 1, encodedStrings[206]);
           currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[179]);
           // Its first byte is later compared with ISO_CASHONLY and passed to
           // validateCardDetails().
           byte[] approvedData = currentTlv.getValue();
          
           logging.log(this, 0, 1, encodedStrings[166]);
           currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[197]);
           long transAmount = currentTlv.getValueAsLong();
           
           logging.log(this, 0, 1, encodedStrings[188]);
           currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[198]);
           currentTlv.getValueAsLong();
                   
           // A zero amount ends the call with 0x0a before any card work; the finally block still
           // clears the guard.
           if (transAmount == 0) 
           {
            	logging.log(this, 0, 1, encodedStrings[200]);
               returnCode.getValue()[0]= (byte)0x0a;
               transaction.displayMessage(encodedStrings[165]);	                   
               return;
           }

           logging.log(this, 0, 1, encodedStrings[142]);

           currentTlv = STSEMVRegistry.getBerTlv(terminal.terminalData, encodedStrings[39]);
           int approvalIndicator = (int)currentTlv.getValueAsLong();
           
           // The floor-limit lookup runs for every indicator except 1 and 81; a failure is ignored
           // and a positive result is stored under [180] as an Integer.
           if(approvalIndicator != 1 && approvalIndicator != 81)
           {
        	   int micropayment = 0;
        	   try
        	   {
        		   micropayment = transaction.checkFloorLimit(yeseft.getApplPAN());
        	   }
        	   catch(Exception micropaymentStorageException)
        	   {
        	   }
        	   if(micropayment > 0)
        		   terminal.terminalData.put(encodedStrings[180], new Integer(micropayment));
           }
           
           // When [158] in the terminal data holds a non-empty String, it is moved into the ICC
           // data and emptied in the terminal data, so only one transaction uses it, and ICC [119]
           // is set true; otherwise ICC [119] is false. On test paths the block falls through and
           // [119] ends false.
           digitalSignature: {
	           if(terminal.terminalData.get(encodedStrings[158]) != null  && 
	        		   !((String)terminal.terminalData.get(encodedStrings[158])).equals(""))
	           {
	        	   terminal.iccData.put(encodedStrings[119], new Boolean(true));
	        	   terminal.iccData.put(encodedStrings[158], terminal.terminalData.get(encodedStrings[158]));
	        	   terminal.terminalData.put(encodedStrings[158], "");
	        	   if(!Test_SuntCH)
	        		   break digitalSignature;
	           }
	           terminal.iccData.put(encodedStrings[119], new Boolean(false));
           }

           // Only indicators 1, 2, 81 and 91 get past this block; 5 and 7 are handled inside it,
           // where each path returns or throws, and any other value returns at once.
           if(approvalIndicator != 2 && approvalIndicator != 91 && approvalIndicator != 1 && approvalIndicator != 81)
           {
        	   if(approvalIndicator != 5 && approvalIndicator != 7)
        		   return;
        	   logging.log(this, 0, 1, encodedStrings[140]);
        	   
        	   // Tags are copied first, so the PAN under ICC [2] is available for the card-details
        	   // lookup against the data sets loaded in open().
        	   setTagValuesForChipTrans();
        	   String PAN=null;
        	   if(terminal.iccData.get(encodedStrings[2]) != null)  
        	   {
        		   PAN = (String) terminal.iccData.get(encodedStrings[2]);
        	   }                       				
        	   CardDetails cardDetailsObj = CardUtils.getCardDetails1(PAN,logging,issuerDataSets,acquirerDataSets);
        	   
        	   // Amounts above the acquirer ceiling limit show a message for one second and fail
        	   // with card-details error 24; the card-details handler further down covers only the
        	   // later route, so this exception reaches the outer handlers.
        	   if(transAmount > cardDetailsObj.getAcquirerDetails().getCeilingLimit())
        	   {
        		   yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("",
        				   MessageResource.getMessage(encodedStrings[192],encodedStrings[185]), "","");
        		   Thread.sleep(1000L);
        		   logging.log(this, 0, 1, encodedStrings[150]
        				   + String.valueOf(cardDetailsObj.getAcquirerDetails().getCeilingLimit()));
        		   throw CardDetailsExceptionFactory.getCardDetailsException(24);
        	   }
        	   
        	   // When getElavonTerm() is false, the terminal ID is taken from the acquirer's
        	   // sequence-number field.
        	   if(!yeseft.getElavonTerm()){
        		   String tidendcsuburban =cardDetailsObj.getAcquirerDetails().getTermSeqNo();
        		   yeseft.setPNSTerminalID(tidendcsuburban);
        	   }
        	   
        	   yeseft.setPNSMerchantID(cardDetailsObj.getAcquirerDetails().getMerchantId());
        	   
        	   if(terminal.iccData.get(encodedStrings[6]) != null)  
        	   {
        		   new String(Hex.fromString((String)terminal.iccData.get(encodedStrings[6])));
        	   }
        	   
        	   logging.log(this, 0, 1, encodedStrings[171]+yeseft.getIsMasterCard());
        	   if(yeseft.getTransactionType()!=20 && terminal.iccData.get(encodedStrings[44]) != null)
        	   {
        		   String scriptResult = (String)terminal.iccData.get(encodedStrings[44]);
        		   logging.log(this, 0, 1, encodedStrings[143]+scriptResult);
        		   if(scriptResult.substring(0,1).equals("")){
        			   try{
        				   logging.log(this, 0, 1, encodedStrings[170]);
        				   transaction.getXpiExtendedDebugTagfor();
        				   returnCode.getValue()[0]= (byte)0x05;
        				   if(!((Boolean)terminal.terminalData.get(encodedStrings[118])))
        					   transaction.captureTransaction(returnCode);
        				   return;
        			   }catch(Exception e){
        				   terminal.logging.log(this, 0, 1, encodedStrings[199]);
        			   }
        		   }
        	   }
        	   
        	   try{
        		   logging.log(this, 0, 1, encodedStrings[154]);
        		   logging.log(this, 0, 1, encodedStrings[181]+entryType);
        		   
        		   // An approval is requested when entryType equals [68], or equals [187] with
        		   // type 10, or a listed device flag is set with [68]; outside test paths the
        		   // call then ends.
        		   if(entryType != null && entryType.trim().equals(encodedStrings[68])
        				   || entryType != null && entryType.trim().equals(encodedStrings[187]) && yeseft.getTransactionType()==10
        				   || (yeseft.getEVTManager().iPP350 || yeseft.getEVTManager().iPP350_CTLS
        						   || yeseft.getEVTManager().iWL250IP_Hosp) && entryType.trim().equals(encodedStrings[68])){
        			   logging.log(this, 0, 1, encodedStrings[202]);
        			   int approval = terminal.cardPaymentSystem.getApproval(terminal.iccData, 
        					   terminal.issuerData, terminal.terminalData,terminal.cardPaymentSystem.getApplTimeout());
        			   transaction.setAuthDecition(approval);
        			   IngenicoprocessAuthDecision(approval,returnCode);
        			   if(!Test_SuntCH)
        				   return;
        		   }
        		   
        		   // For Pre-Authorization Transaction
        		   if((Boolean)terminal.terminalData.get(encodedStrings[118]) && entryType != null
        				   && entryType.trim().equals(encodedStrings[187])){
        			   // With the [118] flag true, entry type [187] is refused: a message, a
        			   // cancel and an STSTransactionException that the outer handler logs before
        			   // closing the transaction.
        			   logging.log(this, 0, 1, encodedStrings[151]);
        			   transaction.displayMessage(encodedStrings[201]);
        			   transaction.cancelTransaction(openTransactionReference);
        			   throw new STSTransactionException(encodedStrings[146]);
        		   }
        		   
        		   // Entry type [187] on a type other than 10 approves offline: 0x08 for the
        		   // listed devices when the CVR result is [66] and the indicator is 5, else 0x02
        		   // with capture unless the [118] flag is true.
        		   if(entryType != null && entryType.trim().equals(encodedStrings[187]) && yeseft.getTransactionType()!=10){
        			   logging.log(this, 0, 1, encodedStrings[148]);
        			   yeseft.signatureVerifiedOnNoCVMForUK();
        			   String cvruKConfirm=transaction.CVRRchecking();
        			   if((yeseft.getEVTManager().iPP350 || yeseft.getEVTManager().iPP350_CTLS)
        					   && cvruKConfirm.trim().equals(encodedStrings[66]) && approvalIndicator==5)
        			   {
        				   transaction.setAuthDecition(2);
        				   transaction.XpiApproveOffline(returnCode);
        				   transaction.getXpiExtendedDebugTagfor();
        				   returnCode.getValue()[0]= (byte)0x08;
        				   return;
        			   }
        			   returnCode.getValue()[0]= (byte)0x02;
        			   transaction.CVRRchecking();
        			   transaction.XpiApproveOffline(returnCode);
        			   transaction.getXpiExtendedDebugTagfor();
        			   if(!(Boolean)terminal.terminalData.get(encodedStrings[118]))
        				   transaction.captureTransaction(returnCode);
        			   if(!Test_SuntCH)
        				   return;
        		   }
        		   
        		   // Entry type [196] records 0x05 and captures unless the [118] flag is true; an
        		   // entry type matching none of these branches cancels and throws.
        		   if(entryType != null && entryType.trim().equals(encodedStrings[196])){
        			   logging.log(this, 0, 1, encodedStrings[144]);
        			   transaction.getXpiExtendedDebugTagfor();
        			   returnCode.getValue()[0]= (byte)0x05;
        			   if((Boolean)terminal.terminalData.get(encodedStrings[118]))
        				   return;
        			   transaction.captureTransaction(returnCode);
        			   if(!Test_SuntCH)
        				   return;
        		   }
        		   
        		   logging.log(this, 0, 1, encodedStrings[183]);
        		   transaction.cancelTransaction(openTransactionReference);
        		   throw new STSTransactionException(encodedStrings[146]);
        	   } catch(STSTransactionException e){
        		   // STSTransactionException goes on to the outer handler; business-logic and
        		   // other exceptions are only logged, and the call returns normally with whatever
        		   // byte was last set.
        		   throw e;
        	   } catch(STSBusinessLogicException e){
        		   logging.log(this, 0, 1, encodedStrings[137]+e.getMessage());
        		   return;
        	   } catch(Exception e){
        		   logging.log(e, 0, 1, encodedStrings[184]+e);
        		   return;
        	   }
           }
           
           logging.log(this, 0, 1, encodedStrings[205]);
           int serviceCodeReturnValue = 0;
           logging.log(this, 0, 1, encodedStrings[195]);
           boolean lastReadFailure = transaction.getLastReadFailure();
           logging.log(this, 0, 1, encodedStrings[155]+lastReadFailure);
           // The transaction's last read failure replaces the value open() stored under ICC [54].
           terminal.iccData.put(encodedStrings[54], lastReadFailure);
           
           // A signature indicator in the terminal commands' table brings its [4] entry into the
           // ICC data ahead of the full tag copy.
           Hashtable populateDataTable = yeseft.getEVTManager().terminalTxnCommandsiPP350.getPopulateDataTable();
           if(populateDataTable.get(encodedStrings[39]) != null)
           {
        	   String tempAppIndicator = (String)populateDataTable.get(encodedStrings[39]);
        	   logging.log(this, 0, 1, encodedStrings[95]+tempAppIndicator);
        	   if(tempAppIndicator.equals(signatureCode))
        	   {
        		   logging.log(this, 0, 1, encodedStrings[163]);
        		   terminal.iccData.put(encodedStrings[4], (String)populateDataTable.get(encodedStrings[4]));
        	   }
           }
           
           givexIndicator = yeseft.getGivexIndicator();
           int commandCode = 0;
           int servCommand = 0;
           boolean isActivate = false;
           CardDetails cardDetailsObj;
           try {
        	   // A failure here leaves commandCode and servCommand at 0, which selects the
        	   // ordinary card path and allows the cashback test for code 0.
        	   try{
        		   commandCode = yeseft.getTransactionType();
        		   servCommand = yeseft.getEVTManager().request.getTxnType();
        	   }catch(Exception e){
        	   }
        	   // Command codes 51 to 55 build details with the gift-card method and skip the
        	   // ordinary build; on test paths both run and the ordinary details are kept.
        	   cardRead: {
        		   // Gift card transactions
        		   if(commandCode == 51 || commandCode == 52 || commandCode == 53 || commandCode == 54 || commandCode == 55)
        		   {
        			   logging.log(this, 0, 1, encodedStrings[159]);
        			   cardDetailsObj = CardUtils.getCardDetailsForGiftCard(cardDetails, logging, issuerDataSets,
        					   acquirerDataSets, manualEntry, givexIndicator);
        			   if(!Test_SuntCH)
        				   break cardRead;
        		   }
        		   cardDetailsObj = CardUtils.getCardDetails(cardDetails, logging, issuerDataSets, acquirerDataSets,
        				   manualEntry, isRetryPIN, isActivate);
        		   // Cashback is considered only for indicators 1 and 2, a command code of
        		   // ISO_CASHBACK[0] or 0, the EVT manager's askCashBack flag set and a service
        		   // command other than 1.
        		   if(approvalIndicator != 81 && approvalIndicator != 91
        				   && (commandCode == ISO_CASHBACK[0] || commandCode == 0)
        				   && yeseft.getEVTManager().askCashBack && servCommand != 1)
        		   {
        			   logging.log(this, 0, 1, encodedStrings[160]
        					   + cardDetailsObj.getRangeDetails().getEFTCommonDataSet().getPWCB());
        			   logging.log(this, 0, 1, encodedStrings[162]+approvedData[0]);
        			   // A range without cashback support fails with error 8 only for the cashback
        			   // command; code 0 goes on without asking.
        			   if(!cardDetailsObj.getRangeDetails().getEFTCommonDataSet().getPWCB())
        			   {
        				   if(commandCode == ISO_CASHBACK[0])
        				   {
        					   logging.log(this, 0, 1, encodedStrings[191]);
        					   throw CardDetailsExceptionFactory.getCardDetailsException(8);
        				   }
        			   }
        			   else
        			   {
        				   // The loop below keeps this thread busy until cashBackButtonClicked
        				   // becomes true, which another thread handling the cashback screen has
        				   // to set.
        				   yeseft.getEVTManager().askCashBack();
        				   // wait until the cashback screen is answered
        				   while(!yeseft.getEVTManager().cashBackButtonClicked)
        				   {
        				   }
        			   }
        		   }
        		   // The confirmation screen appears only when terminalFlag is false and the [169]
        		   // entry is true.
        		   if(!terminalFlag)
        		   {
        			   boolean showConfirmation = false;
        			   if(terminal.terminalData.get(encodedStrings[169]) != null)
        			   {
        				   showConfirmation = (Boolean)terminal.terminalData.get(encodedStrings[169]);
        			   }
        			   if(showConfirmation)
        			   {
        				   yeseft.showConfirmationScreen();
        				   yeseft.displayMessage(encodedStrings[149]);
        			   }
        		   }
        		   logging.log(this, 0, 1, encodedStrings[167]);
        		   // The service code becomes a String only when present and non-empty; otherwise
        		   // serviceCodeTxn stays null and null is passed on.
        		   if(cardDetailsObj.getServiceCode() != null && cardDetailsObj.getServiceCode().length > 0)
        			   serviceCodeTxn = new String(cardDetailsObj.getServiceCode());
        		   yeseft.setServiceCodeForCompletion(serviceCodeTxn);
        		   if(serviceCodeTxn != null && serviceCodeTxn.length() > 0 && serviceCodeTxn.startsWith(""))
        		   {
        			   returnCode.getValue()[0] = (byte) serviceCodeReturnValue;
        			   Boolean readFallIndicator = false;
        			   terminal.iccData.put(encodedStrings[54], readFallIndicator);
        		   }
        	   }
        	   yeseft.setPinFlag(0);
        	   // Validation result 1 fails with error 21, result 2 fails the same way only on test
        	   // paths, and any other result is logged and accepted.
        	   switch(transaction.validateCardDetails(cardDetailsObj, approvedData[0], approvalIndicator))
        	   {
        		   case 1:
        			   logging.log(this, 0, 1, encodedStrings[178]);
        			   throw CardDetailsExceptionFactory.getCardDetailsException(21);
        		   case 2:
        			   if(Test_SuntCH)
        			   {
        				   logging.log(this, 0, 1, encodedStrings[178]);
        				   throw CardDetailsExceptionFactory.getCardDetailsException(21);
        			   }
        			   break;
        		   default:
        			   logging.log(this, 0, 1, encodedStrings[145]);
        			   break;
        	   }
        	   yeseft.setPNSMerchantID(cardDetailsObj.getAcquirerDetails().getMerchantId());
        	   // The [118] flag needs the range's getPreAuth() to be true, else error 25; the same
        	   // check runs again below, after the cash-only test.
        	   if((Boolean)terminal.terminalData.get(encodedStrings[118])
        			   && !cardDetailsObj.getRangeDetails().getEFTCommonDataSet().getPreAuth())
        	   {
        		   throw CardDetailsExceptionFactory.getCardDetailsException(25);
        	   }
        	   // A first approved-data byte equal to ISO_CASHONLY[0] fails with error 20 unless
        	   // the return-code byte is 13.
        	   if(approvedData[0] == ISO_CASHONLY[0] && returnCode.getValue()[0] != 13)
        	   {
        		   logging.log(this, 0, 1, encodedStrings[172]);
        		   throw CardDetailsExceptionFactory.getCardDetailsException(20);
        	   }
        	   if((Boolean)terminal.terminalData.get(encodedStrings[118])
        			   && !cardDetailsObj.getRangeDetails().getEFTCommonDataSet().getPreAuth())
        	   {
        		   throw CardDetailsExceptionFactory.getCardDetailsException(25);
        	   }
        	   if(transAmount > cardDetailsObj.getAcquirerDetails().getCeilingLimit())
        	   {
        		   yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("",
        				   MessageResource.getMessage(encodedStrings[192],encodedStrings[185]), "","");
        		   Thread.sleep(1000L);
        		   logging.log(this, 0, 1, encodedStrings[147]
        				   + String.valueOf(cardDetailsObj.getAcquirerDetails().getCeilingLimit()));
        		   throw CardDetailsExceptionFactory.getCardDetailsException(24);
        	   }
        	   logging.log(this, 0, 1, encodedStrings[138]);
        	   // With the range's expiry check on and the [190] flag off, the date must pass
        	   // either the current or the future check; with the flag on, the terminal's static
        	   // cardExpired flag decides. Both fail with error 14.
        	   byte[] expDate = CardUtils.getExpiryDate(cardDetailsObj.getExpiryDate());
        	   expiryCheck: {
        		   if(cardDetailsObj.getRangeDetails().getChkExpDate() && !cardExpirybheaviour)
        		   {
        			   logging.log(this, 0, 1, encodedStrings[141]);
        			   boolean retCheckExp = CardUtils.checkExpirationDate(expDate);
        			   if(!retCheckExp)
        				   retCheckExp = CardUtils.chkFutureExpiryDate(expDate);
        			   if(!retCheckExp)
        			   {
        				   logging.log(this, 0, 1, encodedStrings[174]);
        				   // When yeseft.getMoneris() is true and the indicator is 1, the PAN is
        				   // stored hex-converted under ICC [2] before the expiry error is thrown.
        				   if(yeseft.getMoneris() && approvalIndicator == 1)
        				   {
        					   byte[] pan = cardDetailsObj.getPan();
        					   byte[] panBytes = Hex.fromString(new String(pan));
        					   currentTlv = new STSBerTlv(encodedStrings[2],panBytes.length,panBytes);
        					   currentTlv.setFormat(6);
        					   terminal.iccData.put(encodedStrings[2], currentTlv);
        				   }
        				   throw CardDetailsExceptionFactory.getCardDetailsException(14);
        			   }
        			   if(!Test_SuntCH)
        				   break expiryCheck;
        		   }
        		   if(cardDetailsObj.getRangeDetails().getChkExpDate() && cardExpirybheaviour)
        		   {
        			   if(TerminalTxnProcessingCommands.cardExpired)
        			   {
        				   logging.log(this, 0, 1, encodedStrings[174]);
        				   throw CardDetailsExceptionFactory.getCardDetailsException(14);
        			   }
        		   }
        		   else
        		   {
        			   logging.log(this, 0, 1, encodedStrings[156]);
        		   }
        	   }
        	   logging.log(this, 0, 1, encodedStrings[194]);
        	   transaction.loadTransactionDetails(cardDetailsObj);
        	   // Card data that was not keyed is copied whole into a new TLV under ICC [38] with
        	   // format 4.
        	   if (!cardDetailsObj.isKeyedCardDetails())
        	   {
        		   byte[] dataBitmap9 = new byte[cardDetails.length];
        		   System.arraycopy(cardDetails, 0, dataBitmap9, 0, dataBitmap9.length);
        		   currentTlv = new STSBerTlv(encodedStrings[38],dataBitmap9.length,dataBitmap9);
        		   currentTlv.setFormat(4);
        		   terminal.iccData.put(encodedStrings[38], currentTlv);
        	   }
        	   Boolean gratuityEnabled = (Boolean)terminal.terminalData.get(encodedStrings[136]);
        	   // Of the indicators that reach this point (1, 2, 81, 91), only 91 can start
        	   // gratuity, and only when the [136] entry is true.
        	   if(gratuityEnabled != null && gratuityEnabled && approvalIndicator != 2 && approvalIndicator != 81
        			   && approvalIndicator != 1)
        	   {
        		   yeseft.doGratuity(1);
        	   }
           } catch(CardDetailsException e) {
        	   logging.log(this, 0, 1, encodedStrings[139] + e.getErrorMsg() + encodedStrings[176]
        			   + e.getErrorReason());
        	   // Card-details failures store their factory code under ICC [153]; error code 34019
        	   // becomes result 0x0f with a message and a normal return, and every other one is
        	   // rethrown.
        	   terminal.iccData.put(encodedStrings[153], new Integer(e.getFactoryErrorCode()));
        	   if(e.getErrorCode() == 34019)
        	   {
        		   logging.log(this, 0, 1, encodedStrings[152]);
        		   returnCode.getValue()[0]= (byte)0x0f;
        		   transaction.displayMessage(encodedStrings[173]);
        		   return;
        	   }
        	   throw e;
           }
           String issuerCode = yeseft.getIssuerCode(new String(cardDetailsObj.getPan()));
           // Type 20 with an issuer code other than [164] is approved offline with 0x02 and then
           // left with 0x08, without asking the card payment system.
           if(yeseft.getTransactionType() == 20 && !issuerCode.trim().equals(encodedStrings[164]))
           {
        	   returnCode.getValue()[0]= (byte)0x02;
        	   transaction.XpiApproveOffline(returnCode);
        	   returnCode.getValue()[0]= (byte)0x08;
        	   return;
           }
           int result;
           // Any exception from getApproval() becomes result 9, so the decision runs its offline
           // case instead of failing.
           try{
        	   transaction.displayMessage(encodedStrings[149]);
        	   logging.log(this, 0, 1, encodedStrings[154]);
        	   result = terminal.cardPaymentSystem.getApproval(terminal.iccData, terminal.issuerData,
        			   terminal.terminalData, terminal.cardPaymentSystem.getApplTimeout());
           } catch(STSBusinessLogicException e){
        	   logging.log(this, 0, 1, encodedStrings[137]+e.getMessage());
        	   result = 9;
           } catch(Exception e){
        	   logging.log(e, 0, 1, encodedStrings[184]+e);
        	   result = 9;
           }
           transaction.setAuthDecition(result);
           IngenicoprocessAuthDecision(result, returnCode);
           return;
       }
       catch(STSTransactionException e)
       {
    	   // Both handlers close the transaction by its reference before rethrowing; non-STS
    	   // exceptions are rethrown as STSTransactionException carrying only the message.
    	   logging.log(this, 0, 1, encodedStrings[157] + e.getClass().getName() + "" + e.getMessage());
    	   transaction.close(transactionReference);
    	   throw e;
       }
       catch(Exception e)
       {
    	   logging.log(e, 0, 1, encodedStrings[182] + e.getClass().getName() + "" + e.getMessage());
    	   transaction.close(transactionReference);
    	   throw new STSTransactionException(e.getMessage());
       }
       finally
       {
    	   setTransactionNotInProgress();
       }
   }

	/**
	 * Copies the tag values read by the terminal into the ICC and terminal data.
	 */
public void setTagValuesForChipTrans(){
	
	// Each entry present in the terminal commands' table is copied into the ICC or terminal data,
	// mostly under the same key. [32] is stored under both [32] and [15], [16] and [22] go to
	// terminal-data [43] and [30], and [38] is also handed to yeseft as track-2 data. Absent
	// entries leave their targets untouched, so values from an earlier copy remain.
	boolean Test_SuntCH=YESEFTTransactionManager.useTestPaths;
	logging.log(this, 0, 1, encodedStrings[18]);
	// Assigns the field, not a local, so later this.populateDataTable reads in the decision method
	// use this table.
	populateDataTable = yeseft.getEVTManager()
	      .terminalTxnCommandsiPP350.getPopulateDataTable();
if(populateDataTable.get(encodedStrings[2]) != null)
{
  terminal.iccData.put(encodedStrings[2],
                       populateDataTable.get(encodedStrings[2]));
}
if(populateDataTable.get(encodedStrings[11]) != null)
{
	  terminal.iccData.put(encodedStrings[11], populateDataTable.get(encodedStrings[11]));
}
// The AID here and the expiry date below are hex-decoded only for the log line; the stored value
// is the original String.
if(populateDataTable.get(encodedStrings[6]) != null)
{
  String aid = new String(Hex.fromString((String)populateDataTable.get(encodedStrings[6])));
  logging.log(this, 0, 1, encodedStrings[35]+aid);
  terminal.iccData.put(encodedStrings[6], populateDataTable.get(encodedStrings[6]));
}

if(populateDataTable.get(encodedStrings[32]) != null)
{
  terminal.iccData.put(encodedStrings[32],
                       populateDataTable.get(encodedStrings[32]));
}

if(populateDataTable.get(encodedStrings[32]) != null)
{
  terminal.iccData.put(encodedStrings[15],
                       populateDataTable.get(encodedStrings[32]));
}

if(populateDataTable.get(encodedStrings[4]) != null)
{
    terminal.iccData.put(encodedStrings[4],
                       populateDataTable.get(encodedStrings[4]));
}

if(populateDataTable.get(encodedStrings[9]) != null)
{
    terminal.iccData.put(encodedStrings[9],
                       populateDataTable.get(encodedStrings[9]));
}

if(populateDataTable.get(encodedStrings[28]) != null)
{
  	terminal.iccData.put(encodedStrings[28],
                       populateDataTable.get(encodedStrings[28]));
}

if(populateDataTable.get(encodedStrings[44]) != null)
{
	terminal.iccData.put(encodedStrings[44], populateDataTable.get(encodedStrings[44]));
}

// [16] and [22] share keys with the date and time TLVs open() writes into the terminal data, but
// are stored under [43] and [30], so those TLVs are not overwritten.
if(populateDataTable.get(encodedStrings[16]) != null)
{
  terminal.terminalData.put(encodedStrings[43], populateDataTable.get(encodedStrings[16]));
}
if(populateDataTable.get(encodedStrings[22]) != null)
{
  terminal.terminalData.put(encodedStrings[30], populateDataTable.get(encodedStrings[22]));
}

if(populateDataTable.get(encodedStrings[3]) != null)
{
  terminal.terminalData.put(encodedStrings[3],
                            populateDataTable.get(encodedStrings[3]));
}

if(populateDataTable.get(encodedStrings[5]) != null)
{
  terminal.iccData.put(encodedStrings[5],
                       populateDataTable.get(encodedStrings[5]));
  logging.log(this, 0, 1, encodedStrings[40]+
                     populateDataTable.get(encodedStrings[5]));
}

if(populateDataTable.get(encodedStrings[10]) != null)
{
  terminal.iccData.put(encodedStrings[10], populateDataTable.get(encodedStrings[10]));
}

if(populateDataTable.get(encodedStrings[33]) != null)
{
  String expDate = new String(Hex.fromString((String)populateDataTable.get(encodedStrings[33])));
  logging.log(this, 0, 1, encodedStrings[12]+expDate);
  terminal.iccData.put(encodedStrings[33],
                       populateDataTable.get(encodedStrings[33]));
}

if(populateDataTable.get(encodedStrings[1]) != null)
{
  terminal.iccData.put(encodedStrings[1],
                       populateDataTable.get(encodedStrings[1]));
}

if(populateDataTable.get(encodedStrings[38]) != null)
{
  terminal.iccData.put(encodedStrings[38],
                       populateDataTable.get(encodedStrings[38]));
  yeseft.setTrack2DataXPI((String)populateDataTable.get(encodedStrings[38]));
}

if(populateDataTable.get(encodedStrings[7]) != null)
{
  terminal.iccData.put(encodedStrings[7],
                       populateDataTable.get(encodedStrings[7]));
  logging.log(this, 0, 1, encodedStrings[37]+ (String)populateDataTable.get(encodedStrings[7]));
}

if(populateDataTable.get(encodedStrings[25]) != null)
{
  terminal.terminalData.put(encodedStrings[25],
                            populateDataTable.get(encodedStrings[25]));
}

if(populateDataTable.get(encodedStrings[19]) != null)
{
  terminal.iccData.put(encodedStrings[19],
                       populateDataTable.get(encodedStrings[19]));

  logging.log(this, 0, 1, encodedStrings[0]+ populateDataTable.get(encodedStrings[19]));
}
if(populateDataTable.get(encodedStrings[14]) != null)
{
  terminal.terminalData.put(encodedStrings[14],
                            populateDataTable.get(encodedStrings[14]));
}
if(populateDataTable.get(encodedStrings[41]) != null)
{
  terminal.iccData.put(encodedStrings[41],
                       populateDataTable.get(encodedStrings[41]));
}
if(populateDataTable.get(encodedStrings[23]) != null)
{
  terminal.iccData.put(encodedStrings[23],
                       populateDataTable.get(encodedStrings[23]));
}
if(populateDataTable.get(encodedStrings[8]) != null)
{
  terminal.iccData.put(encodedStrings[8],
                       populateDataTable.get(encodedStrings[8]));
}
if(populateDataTable.get(encodedStrings[42]) != null)
{
  terminal.iccData.put(encodedStrings[42],
                       populateDataTable.get(encodedStrings[42]));
}
if(populateDataTable.get(encodedStrings[36]) != null)
{
  terminal.iccData.put(encodedStrings[36], populateDataTable.get(encodedStrings[36]));
  logging.log(this, 0, 1, encodedStrings[34]+ (String)populateDataTable.get(encodedStrings[36]));
}
if(populateDataTable.get(encodedStrings[17]) != null)
{
	terminal.iccData.put(encodedStrings[17], populateDataTable.get(encodedStrings[17]));
	logging.log(this, 0, 1, encodedStrings[31]+ (String)populateDataTable.get(encodedStrings[17]));
}
if(populateDataTable.get(encodedStrings[24]) != null)
{
  terminal.iccData.put(encodedStrings[24], populateDataTable.get(encodedStrings[24]));
}
// From here values are cast to String, so these entries must hold Strings or the cast throws
// ClassCastException; [9] is copied a second time this way.
if(populateDataTable.get(encodedStrings[20]) != null)
{
  terminal.terminalData.put(encodedStrings[20], (String)populateDataTable.get(encodedStrings[20]));
}
if(populateDataTable.get(encodedStrings[27]) != null)
{
  terminal.terminalData.put(encodedStrings[27], (String)populateDataTable.get(encodedStrings[27]));
}
if(populateDataTable.get(encodedStrings[13]) != null)
{
  terminal.terminalData.put(encodedStrings[13], (String)populateDataTable.get(encodedStrings[13]));
}
if(populateDataTable.get(encodedStrings[21]) != null)
{
  terminal.iccData.put(encodedStrings[21], (String)populateDataTable.get(encodedStrings[21]));
}
if(populateDataTable.get(encodedStrings[26]) != null)
{
  terminal.iccData.put(encodedStrings[26], (String)populateDataTable.get(encodedStrings[26]));
}
if(populateDataTable.get(encodedStrings[9]) != null)
{
  terminal.iccData.put(encodedStrings[9], (String)populateDataTable.get(encodedStrings[9]));
}
if(populateDataTable.get(encodedStrings[39]) != null)
{
  terminal.iccData.put(encodedStrings[39], (String)populateDataTable.get(encodedStrings[39]));
}
logging.log(this, 0, 1, encodedStrings[29]);
// On test paths SOAPClient.alternate flips on every call; open() reads it to decide whether to
// flip the test-path switch.
if(Test_SuntCH)
{
SOAPClient.alternate =!SOAPClient.alternate;
}
} /* end of method setTagValuesForChipTrans*/

	/**
	 * Returns true when either of two bits of the [36] entry is set: the EVT manager turns the hex
	 * value into a binary string, and the sixth and seventh characters from the right are tested.
	 * Example: the binary string 1100000 has length 7, so charAt(1) and charAt(0) are read, both
	 * '1', giving true. The string needs at least seven characters. A missing or empty entry
	 * returns false.
	 */
	public boolean checkIssuerAuthentication(Hashtable populateDataTable){
		if(populateDataTable.get(encodedStrings[36]) != null)
		{
			String ISDemoCounter = (String)populateDataTable.get(encodedStrings[36]);
			if(ISDemoCounter != null && !(ISDemoCounter.equals(""))){
				String ISDemoCounterBinVal = yeseft.getEVTManager().HexToBin(ISDemoCounter);

				@SuppressWarnings("unused")
				int substr = ISDemoCounterBinVal.length()-6;
				char unKtown6 = ISDemoCounterBinVal.charAt(ISDemoCounterBinVal.length()-6);
				char unKtown7 = ISDemoCounterBinVal.charAt(ISDemoCounterBinVal.length()-7);
				// true if issuer Authentication fails
				return (unKtown6 == '1' || unKtown7 == '1');
			}
		}
		return false;
	}
	
	/**
	 * Fetches debug tags, sets the [72] flag in the terminal data to true and asks the card
	 * payment system for a reversal. Failures are only logged, so callers capture afterwards
	 * whether or not the reversal succeeded.
	 */
	public void callDoReversal(){
		try{
			transaction.getXpiExtendedDebugTagfor();	
			terminal.terminalData.put(encodedStrings[72], new Boolean(true));
			terminal.cardPaymentSystem.doReversal(terminal.iccData, 
					terminal.issuerData,terminal.terminalData,terminal.cardPaymentSystem.getApplTimeout());  
		}
		catch(Exception e){              
			terminal.logging.log(this, 0, 1, encodedStrings[109] + e.getMessage());
		 }
  	}

}
