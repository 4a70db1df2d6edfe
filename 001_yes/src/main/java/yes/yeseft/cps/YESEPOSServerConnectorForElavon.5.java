package yes.yeseft.cps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;
import yes.yeseft.services.YESEFTTransactionManager;

public class YESEPOSServerConnectorForElavon implements STSBusinessLogic{

	private boolean active = false;
	private STSTerminal terminal;
    private static int connectTimeout;
    private static int connectTimeout2;
	public static String pinpadName = null;
	public static boolean XPIInterfaceCardReader;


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
		// A failed sequence-number read leaves -1, so the separator and digits are omitted.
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
				// Each nibble becomes one byte, upper nibble first, with bit 7 set so the byte
				// always has an even number of 1 bits, e.g. 0x47 becomes 0xB4 0xB7 and 0x35
				// becomes 0x33 0x35.
				int low = 0x0F & ((int)(tk2[j])) >> 4;
				if(low == 3 || low == 5 || low == 9 || low == 10 || low == 12 || low == 15) {
					hexStr[i] = (byte)(0x30 | low);
				}
				else {
					hexStr[i] = (byte)(0xB0 | low);
				}
	
				int high = 0x0F & ((int)(tk2[j]));			
				if(high == 3 || high == 5 || high == 9 || high == 10 || high == 12 || high == 15) {
					hexStr[i+1] = (byte)(0x30 | high);
				}
				else {
					hexStr[i+1] = (byte)(0xB0 | high);
				}
	
				j++;
				i+=2;
			}
	
			// The output is capped at 37 nibble bytes; any further track data is dropped.
			int length = hexStr.length>37?37:hexStr.length;
	
			byte[] track2Data;
			if(seq != -1) {
				// Track data, a 0x1F separator, then the PAN sequence number as two digits
				track2Data = new byte[length+1+2];
				System.arraycopy(hexStr,0,track2Data,0,length);
				track2Data[length] = 0x1f;						
				int temp = (int)seq/10;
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
			
			// The date comes from an int, so leading zeros are lost and are restored below, e.g.
			// 51231 becomes "051231".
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
			// Expiry is checked first; an expired card returns before the effective date is read.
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
	 * Overwrites the progress file with the decimal text of i; errors are logged rather than
	 * thrown.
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
			// Closing again after a successful close has no further effect.
			try {if (fop != null) fop.close();} catch (Exception e) {}
		}
	}

	public void storeTransaction(Hashtable chipResponseFields, Hashtable reversalResponseFields, Hashtable responseFields, String apacsSequence, YESEFTTransactionManager eftftm)
			throws STSBusinessLogicException {
		try {
			STSEMVAPACSDataAccess1 emvApacsDataAccess = new STSEMVAPACSDataAccess1(chipResponseFields, reversalResponseFields, responseFields);
			int transDecourceCode = emvApacsDataAccess.getTransactionResult();
			int trasactionType = emvApacsDataAccess.getTransactionType();
			
			boolean aprroved = false;
			boolean debit = true; 
			// Result codes 1, 2 and 3 count as approved; anything else is recorded as declined.
			if((transDecourceCode == 1) || (transDecourceCode == 2)|| (transDecourceCode == 3))
			{
				aprroved = true;
			}
			// Transaction type 20 is recorded as a non-debit; every other type is a debit.
			if(20 == trasactionType)
			{
				debit = false;
			}
			eftftm.addYESEFTTransaction(apacsSequence,aprroved, debit,emvApacsDataAccess.getAmount());			
			// This flag is set only after the transaction was added; any failure is logged and
			// rethrown.
			terminal.terminalData.put(stringTable[62], new Boolean(true));
		} catch (Exception ex) {
			terminal.logging.log(this, 0, 1, stringTable[82]+ ex.getMessage());
			throw new STSBusinessLogicException(stringTable[83]);
		}
	}
	
	public String createAuthReqest(STSEMVAPACSDataAccess1 emvApacsDataAccess, Hashtable txnData, Hashtable chipData , boolean isCatchTxn) throws STSBusinessLogicException {
		// XPI builders are used only when the flag is set and the POS entry mode is 5; within each
		// path, a pinpad name starting with either prefix selects the Ingenico builder, otherwise
		// the generic one.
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
	 * Fills the static pinpad settings shared by all instances; an absent key keeps the previous
	 * value, so this must run before building requests.
	 */
	public void getValues()
	{
		if(terminal.terminalData.get(stringTable[76]) != null)
			pinpadName = (String)terminal.terminalData.get(stringTable[76]);
		if(terminal.terminalData.get(stringTable[77]) != null)
			XPIInterfaceCardReader = ((Boolean)terminal.terminalData.get(stringTable[77])).booleanValue();	
	}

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
			// Codes 4 and 5 share one result; unknown codes give an empty string.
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
		char[] result = s.toCharArray();
		
		// Only single-character strings are changed here; longer ones are returned as they are.
		if (result.length == 1)
			result[0] ^= 0x3c;
			
		return result;
	}

	private static String decodeXorChars(char[] enc) {
		// Decodes in place with a key that repeats every five characters, and interns the result.
		for (int i = 0; i < enc.length; ++i)			
			enc[i] ^= i % 5 == 0 ? 0x53 : i % 5 == 1 ? 0x36 : i % 5 == 2 ? 0x4a : i % 5 == 3 ?  23 : 60;
		
		return new String(enc).intern();
	}
	
	private static final String stringTable[];
}
