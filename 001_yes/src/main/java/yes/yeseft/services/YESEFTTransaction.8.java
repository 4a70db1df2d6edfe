package yes.yeseft.services;
import MelviRo.emv.ChipCardReader;
import MelviRo.emv.common.ChipReaderConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import jpos.YESEFT;
import jpos.YESEFTConst;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSEMVConstants;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.util.Hex;

/**
 * Handles chip card verification results, tag population from the chip reader,
 * terminal property lookups, floor limit and TVR checks, and account selection.
 */
public class YESEFTTransaction implements YESEFTConst,STSEMVConstants {

	private STSEMVTerminal terminal;
	private boolean lastReadFailure = false;
	private STSLogging logging;
	private EFTAcquirerDataSet[] acquirerDataset;
	private YESEFT yeseft;

	Hashtable populateDataTable = new Hashtable();
	private int authDecision;
	private int responseCodeMonerisMac;


	/**
	 * Builds the two-character entry mode string from two ASCII bytes and stores it on yeseft
	 * before returning it. For example, a chip insert with offline PIN gives 0x33,0x32, which is
	 * "32". If the entry type is neither 0x05 nor 0x02, both bytes stay zero. Any exception is
	 * swallowed, so the result keeps whatever bytes were set before the failure.
	 */
	public String CVRRchecking() {
        byte[] ap50POSEntryMode = new byte[2];
        try {
        	String emvTermType = null;
        	if(terminal.iccData.get("9F35") != null)
        	{
        		emvTermType = (String) terminal.iccData.get("9F35");
        	}

        	int terminalType;
        	try {
        		// Tag 9F35 is parsed as a decimal string and later compared with 0x19. So "25"
        		// matches, while a missing or non-numeric value (including null, which throws
        		// NumberFormatException) becomes 0.
        		terminalType = Integer.parseInt(emvTermType);
        	} catch (NumberFormatException nfe) {
        		terminalType = 0;
        	}
        	// Defaults to false, so when the terminal never stored the flag, a no-CVM result takes
        	// the 0x38 branch.
        	Boolean signatureVerifiedFlag = false;
        	if(terminal.terminalData.get("SignatureVerifiedOnNoCVM") != null)
        	{
        		signatureVerifiedFlag = (Boolean) terminal.terminalData.get("SignatureVerifiedOnNoCVM");
        	}

        	if (yeseft.getChipStripeOrKeyed() == 0x05) {
        		String cvmResu = "";
        		byte cvmResults[] = null;

        		if(terminal.iccData.get("9F34") != null)
        		{
        			cvmResu = (String) terminal.iccData.get("9F34");
        			cvmResults = Hex.fromString(cvmResu);
        		}

        		// Chip card insert

        		ap50POSEntryMode[0] = 0x33;
        		// Only the first byte of the CVM Results (9F34) decides the second entry mode
        		// byte.
        		if (cvmResults[0] == 0x01 || cvmResults[0] == 0x41 || cvmResults[0] == 0x04 || cvmResults[0] == 0x44) {
        			// Offline PIN verified by the card

        			ap50POSEntryMode[1] = 0x32;
        		} else if ((cvmResults[0] == 0x1F || cvmResults[0] == 0x5F || cvmResults[0] == 0x3F || cvmResults[0] == 0x00)
        		   && signatureVerifiedFlag != null && !signatureVerifiedFlag
        		) {

        			// No CVM performed and signature not verified
        			ap50POSEntryMode[1] = 0x38;
        		} else {
        			// Both branches set the same value. The split only records which CVM codes
        			// were expected here.
        			if (cvmResults[0] == 0x03 || cvmResults[0] == 0x43
        					|| cvmResults[0] == 0x05 || cvmResults[0] == 0x45
        					|| cvmResults[0] == 0x1E || cvmResults[0] == 0x5E) {
        				// PIN with signature, or signature
        				ap50POSEntryMode[1] = 0x31;
        			} else {
        				// Any other CVM result
        				ap50POSEntryMode[1] = 0x31;
        			}
        		}
        	} else if (yeseft.getChipStripeOrKeyed() == 0x02) {
        		// For this entry type the first byte depends on whether the last chip read failed.
        		// The second byte depends only on the terminal type.
        		if (lastReadFailure) {
        			// Chip card, but we couldn't read it, so handle as mag stripe
        			ap50POSEntryMode[0] = 0x38;
        		} else {
        			// Chip card, but no chip; fall back to mag stripe
        			ap50POSEntryMode[0] = 0x31;
        		}
        		// Whether on not we had to fall back to mag stripe, the
        		// last entry mode byte depend on the device type
        		if (terminalType == 0x19) {
        			ap50POSEntryMode[1] = 0x34;
        		} else {
        			ap50POSEntryMode[1] = 0x31;
        		}
        	}
        } catch (Exception e) {
        }
        // Stored on yeseft as well as returned, so callers that read it back from yeseft see the
        // same string.
        yeseft.setXpiCvmrChecking(new String(ap50POSEntryMode));
		return (new String(ap50POSEntryMode));
    }

	public void setAuthDecition(int authDecision)
	{
		this.authDecision=authDecision;
	}

	public int getAuthDecition()
	{
		return this.authDecision;
	}
	/**
	 * Copies the three terminal action code values (DF0F, DF0E, DF0D) for the card's RID from
	 * terminal.emv.properties into iccData. Only values that are present overwrite an entry, so
	 * existing iccData entries survive a missing key or an unreadable file.
	 */
	public void getXpiExtendedDebugTagfor()
	{
		logging.log(this, 0, 1, "Enter in getXpiExtendedDebugTagfor");
		String aid = null;
		String rid = null;
		String tagExt = null;
		if(terminal.iccData.get("4F") != null)
		{
			aid = (String)terminal.iccData.get("4F");
			logging.log(this, 0, 1, "Aid::"+ aid);
			// The RID is the first 10 hex characters (5 bytes) of the AID, so the AID must be at
			// least that long.
			rid = aid.substring(0,10);
			logging.log(this, 0, 1, "Rid::"+ rid);
			tagExt = (String) ChipReaderConstants.tagMap.get(rid);
		}
		Properties props1 = new Properties();
        String properfile1 = null;
        FileInputStream fin = null;
        String yesPayhome = System.getenv("MELVIRO_HOME");
        if(yeseft.getConfigDir() != null && !yeseft.getConfigDir().equals(""))
       {
			yesPayhome = yeseft.getConfigDir();
		}else{
				yesPayhome = ".";
			}
		try {
			properfile1 = yesPayhome+"/properties/terminal.emv.properties";
			fin = new FileInputStream(properfile1);


				props1.load(fin);
		} catch (IOException io) {
                io.printStackTrace();
        } finally {
                try {
                        if (fin != null)
                                fin.close();
                } catch (Exception e) {
                }
        }
		   // The property key is the tag name followed by the RID-specific suffix from tagMap, for
		   // example "terminal.tag.DF0F" + suffix + ".value".
		   String tacOnline ="terminal.tag.DF0F"+tagExt+".value";
		   logging.log(this, 0, 1, "value of TACONLINE:"+ tacOnline );
		   String tacOnlinevalue = props1.getProperty(tacOnline);
		   logging.log(this, 0, 1, "value of TACONLINE:"+ tacOnlinevalue );
		   String tacDenial = "terminal.tag.DF0E"+tagExt+".value";
		   String tacDenialvalue = props1.getProperty(tacDenial);
		   logging.log(this, 0, 1, "value of TACDENIAL:"+ tacDenialvalue );
		   String tacDefault = "terminal.tag.DF0D"+tagExt+".value";
		   String tacDefaultvalue = props1.getProperty(tacDefault);
		   logging.log(this, 0, 1, "value of TACDEFAULT:"+ tacDefaultvalue );
		   if(terminal.iccData!=null){
			   if(tacOnlinevalue!=null){
				   terminal.iccData.put("DF0F",tacOnlinevalue);
			   }
			   if(tacDenialvalue!=null){
				   terminal.iccData.put("DF0E", tacDenialvalue);
			   }
			   if(tacDefaultvalue!=null){
				   terminal.iccData.put("DF0D", tacDefaultvalue);
			   }

		   }



		}
	/**
	 * The reader passed in is replaced by the one held by yeseft. Its tag table becomes
	 * populateDataTable, which getAid and tvrComparisionForChip read later, so this must run
	 * before them. Only tags present in the table are copied, and earlier values for absent tags
	 * are kept.
	 */
	public void setTagValuesForChipTrans(ChipCardReader chipCardReader ) {

		logging.log(this, 0, 1, ":: Inside setTagValuesForChipTrans :: ");
		chipCardReader = yeseft.getChipCardReader();
		populateDataTable = chipCardReader.getTagDataTable();

			if(populateDataTable.get("5A")!=null){
				terminal.iccData.put("5A",populateDataTable.get("5A"));
			}
			logging.log(this, 0, 1, "value of ExpiryDate"+populateDataTable.get("5F24") );
			if(populateDataTable.get("5F24")!=null){
				terminal.iccData.put("5F24",populateDataTable.get("5F24"));
			}
			if(populateDataTable.get("50")!=null){
				// The label is hex-decoded only for the log line. iccData keeps the hex string.
				String label = new String(Hex.fromString((String) populateDataTable.get("50")));
				logging.log(this, 0, 1, "ApplLabel from C32: " + label);
				terminal.iccData.put("50",populateDataTable.get("50"));
			}
			if(populateDataTable.get("5F34")!=null){
				terminal.iccData.put("5F34",populateDataTable.get("5F34"));
			}
			if(populateDataTable.get("5F34")!=null){
				// The PAN sequence number is also stored under ISSUERNO for consumers that read
				// that key.
				terminal.iccData.put("ISSUERNO",populateDataTable.get("5F34"));
			}
			if(populateDataTable.get("9F33")!=null){
				terminal.iccData.put("9F33",populateDataTable.get("9F33"));
			}
			if(populateDataTable.get("9F26")!=null){
				terminal.iccData.put("9F26",populateDataTable.get("9F26"));
			}
			if (populateDataTable.get("82") != null) {
				terminal.iccData.put("82", populateDataTable.get("82"));
				}
			if(populateDataTable.get("9F27")!=null){
				terminal.iccData.put("9F27",populateDataTable.get("9F27"));
			}
			if(populateDataTable.get("9A")!=null){
				// Date and time go into terminalData under renamed keys (9ATDATE, 9F21TTIME), not
				// under their tag names.
				terminal.terminalData.put("9ATDATE",populateDataTable.get("9A"));
			}

			if(populateDataTable.get("9F21")!=null){
				terminal.terminalData.put("9F21TTIME",populateDataTable.get("9F21"));
			}
			if(populateDataTable.get("9F1A")!=null){
				terminal.terminalData.put("9F1A",populateDataTable.get("9F1A"));
			}

			if(populateDataTable.get("9F10")!=null){
				terminal.iccData.put("9F10",populateDataTable.get("9F10"));
				logging.log(this, 0, 1,  "IAD: "+ populateDataTable.get("9F10"));
			}
			if(populateDataTable.get("4F")!=null){
				terminal.iccData.put("4F",populateDataTable.get("4F"));
			}
			if(populateDataTable.get("9F12")!=null){
				String label = new String(Hex.fromString((String) populateDataTable.get("9F12")));
				logging.log(this, 0, 1, "ApplPreferredName: " + label);
				terminal.iccData.put("9F12",populateDataTable.get("9F12"));
			}

			if(populateDataTable.get("9F09")!=null){
				terminal.iccData.put("9F09",populateDataTable.get("9F09"));
			}
			if(populateDataTable.get("57")!=null){
				terminal.iccData.put("57",populateDataTable.get("57"));
				// Track 2 equivalent data is also handed to yeseft for the XPI track 2 field.
				yeseft.setTrack2DataXPI((String) populateDataTable.get("57"));
			}
			if(populateDataTable.get("9F34")!=null){
				terminal.iccData.put("9F34",populateDataTable.get("9F34"));
				logging.log(this, 0, 1,  "CVMR: "+ (String)populateDataTable.get("9F34"));
			}
			if(populateDataTable.get("9F07")!=null){
				terminal.terminalData.put("9F07",populateDataTable.get("9F07"));
			}
			if(populateDataTable.get("9F35")!=null){
				terminal.iccData.put("9F35",populateDataTable.get("9F35"));

			}
			if(populateDataTable.get("9F37")!=null){
				terminal.terminalData.put("9F37",populateDataTable.get("9F37"));


			}
			if(populateDataTable.get("9F36")!=null){
				terminal.iccData.put("9F36",populateDataTable.get("9F36"));

			}
			if(populateDataTable.get("9F0F")!=null){
				terminal.iccData.put("9F0F",populateDataTable.get("9F0F"));

			}
			if(populateDataTable.get("9F0E")!=null){
				terminal.iccData.put("9F0E",populateDataTable.get("9F0E"));

			}
			if(populateDataTable.get("9F0D")!=null){
				terminal.iccData.put("9F0D",populateDataTable.get("9F0D"));

			}

			if(populateDataTable.get("95")!=null){
				terminal.iccData.put("95",populateDataTable.get("95"));
				logging.log(this, 0, 1,  "TVR: "+ (String)populateDataTable.get("95"));

			}

			if(populateDataTable.get("9B")!=null){
				terminal.iccData.put("9B",populateDataTable.get("9B"));
				logging.log(this, 0, 1,  "TSI: "+ (String)populateDataTable.get("9B"));

			}

			if(populateDataTable.get("5F25")!=null){
				terminal.iccData.put("5F25",populateDataTable.get("5F25"));
			}
			/*
			 * XPI Extended Debug

			 */

			if(populateDataTable.get("DF0F")!=null){
				terminal.terminalData.put("DF0F",(String) populateDataTable.get("DF0F"));
			}
			if(populateDataTable.get("DF0E")!=null){
				terminal.terminalData.put("DF0E",(String) populateDataTable.get("DF0E"));
			}
			if(populateDataTable.get("DF0D")!=null){
				terminal.terminalData.put("DF0D",(String) populateDataTable.get("DF0D"));

			}
			if(populateDataTable.get("9F11")!=null){
				terminal.iccData.put("9F11", (String)populateDataTable.get("9F11"));
			}
			if(populateDataTable.get("8A")!=null){
				terminal.iccData.put("8A", (String)populateDataTable.get("8A"));
			}

			if(populateDataTable.get("9F26")!=null){
				terminal.iccData.put("9F26", (String)populateDataTable.get("9F26"));
			}
			if(populateDataTable.get("9F39")!=null){
				terminal.iccData.put("9F39", (String)populateDataTable.get("9F39"));
			}


			logging.log(this, 0, 1, "Exiting setTagValuesForChipTrans" );
		}

	    /**
	     * Returns "" when no AID has been loaded into populateDataTable.
	     */
	    public String getAid() {
            String aid = "";
            try {
            	if (populateDataTable.get("4F") != null) {
            		aid = (String) populateDataTable.get("4F");
                }
            } catch (Exception e) {
            }
			return aid;
	    }

	    /**
	     * Returns null when the key is absent or the file cannot be read, because an unreadable
	     * file leaves the Properties empty.
	     */
	    public String getKeyfromTerminaleEmvProps(String key) {
	    	Properties props = new Properties();
	        String properfile = null;
	        FileInputStream fin = null;
	        String keyValue = null;
	        String yesPayhome = System.getenv("MELVIRO_HOME");
	        if (yesPayhome == null) {
	            yesPayhome = ".";
	        }
	        if(yeseft.getConfigDir() != null && !yeseft.getConfigDir().equals(""))
	       {
				yesPayhome = yeseft.getConfigDir();
			}else{
					yesPayhome = ".";
				}
	        try {
				properfile = yesPayhome+"/properties/terminal.emv.properties";
				fin = new FileInputStream(properfile);
				props.load(fin);
			} catch (IOException io) {
	                io.printStackTrace();
	        } finally {
	                try {
	                        if (fin != null)
	                                fin.close();
	                } catch (Exception e) {
	                }
	        }

	        keyValue = props.getProperty(key);
	        logging.log(this, 0, 1, "Value of RefundOffline in Properties file : "+keyValue);

			return keyValue;
	    }
	    public void setResponse(int responseCodeMonerisMac)
		{
			this.responseCodeMonerisMac=responseCodeMonerisMac;
		}

		public int getResponse()
		{
			return this.responseCodeMonerisMac;
		}
		/**
		 * Returns 1 when the amount is at or below the acquirer floor limit and 2 when it is
		 * above. For example, amount 5000 with limit 5000 gives 1. The acquirer is found through
		 * the issuer range matching the PAN, so terminalData must hold both ISSDS and ACQDS.
		 */
		public int checkFloorLimit(String pan) throws Exception {

			int val = 0;
			EFTIssuerDataSetList list = (EFTIssuerDataSetList) terminal.terminalData.get("ISSDS");
			EFTIssuerDataSet[] datasetList = list.getEFTIssuerDataSet();
			EFTIssuerDataSet dataset = null;
			EFTAcquirerDataSet acquirerDetails = null;
			dataset = CardUtils.getRangeDetailsForPAN(pan,datasetList);
			if(dataset != null)
			{
				EFTAcquirerDataSetList acqlist = (EFTAcquirerDataSetList) terminal.terminalData.get("ACQDS");
				EFTAcquirerDataSet[] acquirerDataset = acqlist.getEFTAcquirerDataSet();
				acquirerDetails = CardUtils.getAcquirerDetails(String.valueOf(dataset.getAcquirer()),acquirerDataset);
			}

		  	if((yeseft.getAmount()) <= (acquirerDetails.getFloorLimit()) )
			{
				logging.log(this, 0, 1,"Amount is less or equal Floor limit. returning 1");
				val = 1;
			}
			else if((yeseft.getAmount()) > (acquirerDetails.getFloorLimit()))
			{
				logging.log(this, 0, 1,"Amount is greater than Floor limit. returning 2");
				val = 2;
			}
			return val;


		}
		/**
		 * Returns true only when the masked TVR checks are all zero and the fifth character is not
		 * 2, 3, 6 or 7. A missing TVR, one shorter than 8 characters, or a non-decimal fifth
		 * character throws, and the exception is caught, so the result is false.
		 */
		public boolean tvrComparisionForChip() {

			try{
			String tvrStr = (String) populateDataTable.get("95");
			logging.log(this, 0, 1,  "Inside TVR comparision"+tvrStr );
			byte[] tvrStrbytes = tvrStr.getBytes();
			// Shift binds tighter than |, so a decimal digit in the second character contributes 0
			// after >>> 4. For digits, the mask applies to the value of the first character of
			// each pair. For example, "04" gives 0 & 0xfc = 0.
			byte firstByte = (byte) (0xfc & ((tvrStrbytes[0] -0x30) | (tvrStrbytes[1] -0x30) >>> 4));
			byte secondByte = (byte) (0x70 & ((tvrStrbytes[2] -0x30) | (tvrStrbytes[3] -0x30) >>> 4));
			byte thirdByte = (byte) (0x9c & ((tvrStrbytes[4] -0x30) | (tvrStrbytes[5] -0x30) >>> 4));
			byte fourthByte = (byte) (0x20 & ((tvrStrbytes[6] -0x30) | (tvrStrbytes[7] -0x30) >>> 4));
			// check the fifth hex digit of the TVR
			String tvrStrTemp=
			tvrStr.substring( 4, 5 );
			// parseInt on one character yields 0 to 9, which always indexes within the ten-entry
			// table.
			int tvrStrTemp1= Integer.parseInt(tvrStrTemp);
			String[] binary = {
					"0000","0001","0010","0011",
					"0100","0101","0110","0111",
					"1000","1001"                 };
			if ( firstByte == 0x00  && secondByte == 0x00 && thirdByte == 0x00 &&
					fourthByte == 0x00  ) {
				if (( binary[tvrStrTemp1].equals("0010")  ) ||
						(binary[tvrStrTemp1].equals("0011")) ||
						(binary[tvrStrTemp1].equals("0110")) ||
						(binary[tvrStrTemp1].equals("0111")))
				{
					return false;
				}
				else
				return true;
			}
			else{

				return false;
			}
			}catch(Exception e){
				logging.log(this, 0, 1,  "Exception in TVR comparision : ");
			}
		return false;
		}
		/**
		 * Reads the property "AccountSelection" from terminal.properties.
		 * If the value of the "AccountSelection"
		 * is false then return as false.
		 * Else return as true.
		 * If the file cannot be read, return as true.
		 * @return false only when account selection is disabled
		 */
		private boolean checkAcctSelection()
		{
			String yesPayhome = System.getenv("MELVIRO_HOME");
	        if (yesPayhome == null) {
	        	yesPayhome = ".";
	        }

	        String COMMON_PROPERTIES_DIR = "/properties";
	        String COMMON_PROPERTIES_FILE = "/terminal.properties";
			String commonPropFile = yesPayhome + COMMON_PROPERTIES_DIR  + COMMON_PROPERTIES_FILE;

			Properties propInst = new Properties();
			FileInputStream fInst = null;
			String acctSelection;
			try {
				fInst = new FileInputStream(commonPropFile);
				propInst.load( fInst );
				// Only a case-insensitive "false" disables selection. A missing key defaults to ""
				// and an unreadable file falls through to true. Unlike the other lookups, this one
				// reads from MELVIRO_HOME and not from the config directory.
				acctSelection = propInst.getProperty("AccountSelection", "");
				if( acctSelection != null
						&& !acctSelection.equals("")
						&& acctSelection.equalsIgnoreCase("false") )
				{
					return false;
				}
				return true;
			}
			catch ( Exception io )
			{
			}
			finally
			{
				try
				{
					if (fInst != null)
					{
						fInst.close();
					}
				}
				catch (Exception e)
				{
				}
			}
			return true;
		}
	}
