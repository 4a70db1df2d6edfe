package yes.yeseft.cps;

import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess;
import sts.businesslogic.STSEMVAPACSDataAccess1;

import yes.util.Hex;
import yes.util.TextUtil;
import yes.yeseft.services.FuelCardDetails;
import yes.yeseft.services.ProductDetails;

/**
 * Implementing YESEFTConst gives the builders unqualified access to its constants, such as
 * ISO_CASHONLY, which is used when the cryptogram transaction type is worked out.
 */
public class ConnectorUtils implements YESEFTConst { 

	/** Switches the connectors read; all off. */
	public static boolean tempEnableSave = false, simulationMode = false, vend = false, alternateFlow = false;
	/**
	 * A second group of switches, also false when the class loads. They are public, static and not
	 * final, so any caller can change them and every thread sees the change.
	 */
	public static boolean logging = false, testMode = false, controlFlag = false, altFlow = false;

	/**
	 * Builds an EMVAuthorisationRequest from the accessor and the two maps. Flags in terminalData
	 * decide the amount, PEM, reason code, card and track data, and which key, MAC and reference
	 * elements follow. terminalData is changed as the request is built: ActivationCode always
	 * becomes "". Depending on the path, DestinationZipFlag, custReferenceNumber,
	 * CVVPresenceCodeFlag and IsMACReversal become "", SurchargeAmount becomes Long 0 and
	 * OrigAuthRefNo becomes Integer 0. Any flag key that is present must hold the type it is cast
	 * to, or a ClassCastException leaves the method. LastCallPreAuth must be present, because it
	 * is unboxed without a null check.
	 */
	public static String createAuthorisationRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal)throws STSBusinessLogicException {
	 
		StringBuffer xmlString = new StringBuffer();
		// A missing dccOfferAccepted entry counts as false. A present one must be a Boolean.
		boolean dccOfferAccepted = false;
		if(terminalData.get("dccOfferAccepted") != null){			
			dccOfferAccepted = ((Boolean) terminalData.get("dccOfferAccepted")).booleanValue();
		}
		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<EMVAuthorisationRequest>");
		//wallet registration is sent with a zero amount
		boolean walletFlag = false;
		if(terminalData.get("WALLET_FLAG") != null){			
			walletFlag = ((Boolean) terminalData.get("WALLET_FLAG"));
		}
		// The amount is chosen in this order: wallet registration first (0), then an accepted DCC
		// offer (dccAmount), then the accessor amount. If DCC is accepted but dccAmount is
		// missing, no Amnt element is written at all.
		if(walletFlag){
			xmlString.append("<Amnt>").append(0).append("</Amnt>");			
		}else if(dccOfferAccepted){
			if(terminalData.get("dccAmount") != null) {
				Long amount = (Long) terminalData.get("dccAmount");
				long dccAmount = amount.longValue();
				xmlString.append("<Amnt>").append(dccAmount).append("</Amnt>");
			}			
		}else{			
			xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");
		}
		
		// CashAmnt is always written, even when the accessor's other amount is 0.
		xmlString.append("<CashAmnt>").append(accessor.getAmountOther()).append("</CashAmnt>");
		
		//Gratuity is only sent for Worldpay US debit or for acquirer codes 30 and 53
		boolean worldpayUsaFlag = false;
		String worldpayAcqCode = "";
		if(terminalData.get("WORLDPAY_USA_DEBIT") != null){
			worldpayUsaFlag = (Boolean) terminalData.get("WORLDPAY_USA_DEBIT");
			System.out.println("worldpayUsaFlag :--------------  "+worldpayUsaFlag);
		}
		if(terminalData.get("Worldpay_ACQ_CODE") != null){
			worldpayAcqCode = (String) terminalData.get("Worldpay_ACQ_CODE");
			System.out.println("Worldpay_ACQ_CODE :--------------  "+worldpayAcqCode);
		}
		// worldpayAcqCode starts as "", so the equals tests are safe when the key is missing. When
		// the gratuity condition holds, GRATUITY_AMNT must be an Integer.
		if( (worldpayUsaFlag || worldpayAcqCode.equals("30") || worldpayAcqCode.equals("53") ) ){			
			if(terminalData.get("GRATUITY_AMNT") != null){
				int gratuity = ((Integer) terminalData.get("GRATUITY_AMNT"));			
				xmlString.append("<GratuityAmount>").append(String.valueOf(gratuity)).append("</GratuityAmount>");		
			}
		}
		
		// The CanadaSmartCardReader key sets XPIInterfaceCardReader. That flag gates the
		// MONERIS_FLAG and GPC_FLAG reads below, so both interface flags stay false on other
		// readers even if their keys are set.
		boolean XPIInterfaceCardReader=false;
		if(terminalData.get("CanadaSmartCardReader") != null){
			XPIInterfaceCardReader = ((Boolean) terminalData.get("CanadaSmartCardReader"));    			
		}
		boolean usaFlag = false;
		if(terminalData.get("USACreditDebit") != null){
			usaFlag= ((Boolean) terminalData.get("USACreditDebit"));
		}
		boolean monerisInterfaceFlag=false;
		if(XPIInterfaceCardReader){
			if(terminalData.get("MONERIS_FLAG") != null){
				monerisInterfaceFlag= (Boolean) terminalData.get("MONERIS_FLAG");
			}
		}
		String PinpadName=null;
		if(terminalData.get("PINPAD_NAME") != null){
			PinpadName = (String) terminalData.get("PINPAD_NAME");
		}
		String issuerCode =null;
		// An ISSUER_CODE of "" is treated the same as a missing one, so issuerCode is either null
		// or non-empty.
		if(terminalData.get("ISSUER_CODE") != null  && !terminalData.get("ISSUER_CODE").equals("") ){
			issuerCode = (String) terminalData.get("ISSUER_CODE");
		}
		boolean gpcInterfaceFlag = false;
		if(XPIInterfaceCardReader){
			if(terminalData.get("GPC_FLAG") != null){
				gpcInterfaceFlag= (Boolean) terminalData.get("GPC_FLAG");
			}
		}

		// The PAN comes from the accessor. When that is null or empty, it is the track 2 hex text
		// up to the first 'D', so the track 2 data must contain a 'D', or substring(0, -1) throws.
		// When it comes from the accessor, only one leading '0' is dropped: "0123" becomes "123"
		// and "00123" becomes "0123".
		String pan = accessor.getApplPAN();
		
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			// This trimming applies only to an accessor PAN. A PAN cut from track 2 keeps any
			// leading zero.
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		
		// ExpDate is left out for transaction types 51 to 55. For the others, an APPEND_EXP_YEAR
		// prefix is joined to the decimal expiry as text: prefix "20" with 2512 gives "202512".
		int transType = accessor.getTransactionType();
		
		if(transType != 53 && transType != 55 &&  transType != 54 && transType != 51 && transType != 52){
			if(iccData.get("APPEND_EXP_YEAR") != null){
				String tempExpYear = (String) iccData.get("APPEND_EXP_YEAR");
				String expDate =tempExpYear+String.valueOf(accessor.getApplExpirationDate());
				xmlString.append("<ExpDate>").append(expDate).append("</ExpDate>");
			}else{
				xmlString.append("<ExpDate>").append(String.valueOf(accessor.getApplExpirationDate())).append("</ExpDate>");
			}
		}
		 
		// Transaction type 10 is always sent as 22. The same remapping is used again for the
		// cryptogram transaction type inside ICCData.
		if (accessor.getTransactionType() == 10)
		{
			xmlString.append("<TransType>").append(String.valueOf(22)).append("</TransType>");
		}
		else
		{
			xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		}
		// With DCC accepted, CurrCode is the dccCurrencyCode Integer. If that key is missing, or
		// the cast fails and the exception is printed, no CurrCode element is written. Without
		// DCC, the accessor's currency bytes are turned into text with the platform default
		// charset.
		if(dccOfferAccepted){
			try
			{
				if(terminalData.get("dccCurrencyCode") != null) {
					Integer dccCurrencyCode = (Integer) terminalData.get("dccCurrencyCode");
					int dccCurrencyCode1 = dccCurrencyCode.intValue();
					xmlString.append("<CurrCode>").append(String.valueOf(dccCurrencyCode1)).append("</CurrCode>");
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else{
			xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
		}
		
		// The country code bytes become a String first; stripGarbage then keeps only ASCII letters
		// and digits, so padding or control bytes from the accessor never reach the XML.
		String termCountryCode = new String(accessor.getApacsTerminalCountryCode());
		// strip out any non-alphanumeric characters in the country code
		termCountryCode = stripGarbage(termCountryCode);
		xmlString.append("<TermCountryCode>").append(termCountryCode).append("</TermCountryCode>");
		xmlString.append("<EMVTermType>").append(new String(accessor.getApacsEmvTerminalType())).append("</EMVTermType>");
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");

		// The ICCData block is written only for entry mode 5. For any other mode, none of the
		// cryptogram fields are sent.
		int posEntryMode = accessor.getPosEntryMode();

		if (posEntryMode == 5)
		{
		xmlString.append("<ICCData>");
		xmlString.append("<Crypto>").append(Hex.toString(accessor.getAC())).append("</Crypto>");
		xmlString.append("<AIP>").append(Hex.toString(accessor.getApplInterchangeProfile())).append("</AIP>");
		xmlString.append("<ATC>").append(Hex.toString(accessor.getApplTransactionCounter())).append("</ATC>");
		xmlString.append("<UnPredNum>").append(Hex.toString(accessor.getUnpredictableNumber())).append("</UnPredNum>");
		xmlString.append("<TVR>").append(Hex.toString(accessor.getTerminalVerificationResults())).append("</TVR>");
		// Order matters here: type 10 is mapped to 22 first, and the cash-only test runs on that
		// result. A type equal to ISO_CASHONLY[0] is then sent as 12.
		int cryptogramTransType = 0;
		if (accessor.getTransactionType() == 10)
		{
			cryptogramTransType = 22;
		} else {
			cryptogramTransType = accessor.getTransactionType();
		}
		if ( cryptogramTransType == ISO_CASHONLY[0])
		{
			cryptogramTransType = 12;
		}
		xmlString.append("<CTT>").append(cryptogramTransType).append("</CTT>");
		xmlString.append("<IAD>").append(Hex.toString(accessor.getIssuerApplData())).append("</IAD>");
		xmlString.append("<AID>").append(Hex.toString(accessor.getApplID())).append("</AID>");
		xmlString.append("<AVN>").append(Hex.toString(accessor.getApplVersionNoTerminal())).append("</AVN>");
		xmlString.append("<CID>").append(Hex.toString(accessor.getCryptoInfoData())).append("</CID>");
		xmlString.append("<CVMR>").append(Hex.toString(accessor.getCvmResults())).append("</CVMR>");
		xmlString.append("<AUC>").append(Hex.toString(accessor.getApplUsageControl())).append("</AUC>");
		
		// Each issuer action code element is always present: a null or empty array gives a
		// self-closing empty element instead of being left out.
		byte[] issuerAppCodeDefault = accessor.getIssuerActionCodeDefault();
		if (issuerAppCodeDefault != null && issuerAppCodeDefault.length > 0) 
		{
			xmlString.append("<IACDefault>").append(Hex.toString(issuerAppCodeDefault)).append("</IACDefault>");
		}
		else 
		{
			xmlString.append("<IACDefault/>");
		}
		
		byte[] issuerAppCodeDenial = accessor.getIssuerActionCodeDenial();
		if (issuerAppCodeDenial != null && issuerAppCodeDenial.length > 0) 
		{
			xmlString.append("<IACDenial>").append(Hex.toString(issuerAppCodeDenial)).append("</IACDenial>");
		}
		else
		{
			xmlString.append("<IACDenial/>");
		}
		byte[] issuerAppCodeOnline = accessor.getIssuerActionCodeOnline();
		if (issuerAppCodeOnline != null && issuerAppCodeOnline.length > 0) 
		{
			xmlString.append("<IACOnline>").append(Hex.toString(issuerAppCodeOnline)).append("</IACOnline>");
		}
		else 
		{
			xmlString.append("<IACOnline/>");
		}
		// A negative PAN sequence number still gives a PANSeqNo element, but an empty one.
		int panSeqNo = accessor.getApplPANSeqNo();
		if (panSeqNo < 0) {
			xmlString.append("<PANSeqNo>").append("").append("</PANSeqNo>");
		}else{
			xmlString.append("<PANSeqNo>").append(panSeqNo).append("</PANSeqNo>");
		}
		xmlString.append("</ICCData>");
		
		}

		// transResult and the fallback, refund and card-brand flags below feed the
		// reason-online-code choice. A missing key counts as false.
		int transResult = accessor.getTransactionResult();
		byte[] reasonOnlineCode_UK;
		boolean swipeFallabck = false;
		boolean chipFallabck = false;
		boolean xpiMCRefundFlag = false;
		if(terminalData.get("isSwipeFallback") != null){
			swipeFallabck = (Boolean) terminalData.get("isSwipeFallback");
		}
		if(terminalData.get("isChipFallback") != null){
			chipFallabck = (Boolean) terminalData.get("isChipFallback");
		}
		if(terminalData.get("XPIMasterCardRefund") != null){
			xpiMCRefundFlag = (Boolean) terminalData.get("XPIMasterCardRefund");
		}
		boolean isVisaCard = false;
		if(terminalData.get("IS_VISACARD") != null){			
			isVisaCard = ((Boolean) terminalData.get("IS_VISACARD"));
		}
		boolean isMasterCard = false;
		if(terminalData.get("IS_MASTERCARD") != null){			
			isMasterCard = ((Boolean) terminalData.get("IS_MASTERCARD"));
		}

		// The reason online code is chosen as follows. Mode 1 on the card reader outside USA mode
		// gives "21" for swipe fallback, "04" for chip fallback, else "10". Other mode 1 or mode
		// 81 gives "06". Otherwise, transaction result 13 goes to the sub-choice below, mode 2
		// gives "10", and anything else uses the accessor's code. The two bytes are ASCII digits,
		// so new String turns them into two-character text.
		if(posEntryMode == 81 || posEntryMode == 1 )
		{
			if (posEntryMode == 1 && XPIInterfaceCardReader && !usaFlag){ 
				reasonOnlineCode_UK = new byte[2];
				if(swipeFallabck){
					reasonOnlineCode_UK[0] = '2';
					reasonOnlineCode_UK[1] = '1';     		
				} else if(chipFallabck){
					reasonOnlineCode_UK[0] = '0';
					reasonOnlineCode_UK[1] = '4';
				}    	      
				else {
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';
				}     		 	
			} else {
				reasonOnlineCode_UK = new byte[2];
				reasonOnlineCode_UK[0] = '0';
				reasonOnlineCode_UK[1] = '6';     			
			}
		}
		else
		{
			// fallback transaction result
			if (transResult == 13)
			{
				// For result 13: a type 20 refund with XPIMasterCardRefund set gives "10"; with
				// monerisInterfaceFlag set and issuer code "005" or "006" it also gives "10";
				// every other case gives "04".
				reasonOnlineCode_UK = new byte[2];        		
				if(accessor.getTransactionType() == 20 && xpiMCRefundFlag ){
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';
				}else if(monerisInterfaceFlag  && (issuerCode != null && !issuerCode.equals("")) && (issuerCode.equals("006") || issuerCode.equals("005")) ){
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';	
				}else {
					reasonOnlineCode_UK[0] = '0';
					reasonOnlineCode_UK[1] = '4';
				}
			}
			else if (posEntryMode == 2)
			{
				reasonOnlineCode_UK = new byte[2];        		
				reasonOnlineCode_UK[0] = '1';
				reasonOnlineCode_UK[1] = '0';
			}
			else 
			{
				// Only this path can leave the code null or empty, which removes the
				// ReasonOnlineCode element below.
				reasonOnlineCode_UK = accessor.getApacsReasonOnLineCode();
			}
		}

		// ReasonOnlineCode is left out only when the accessor supplied no bytes.
		if (reasonOnlineCode_UK != null && reasonOnlineCode_UK.length > 0)
		{		
			xmlString.append("<ReasonOnlineCode>").append(new String(reasonOnlineCode_UK)).append("</ReasonOnlineCode>");
		}	
		
		String pemVx820 = null;
		if(terminalData.get("PEM_VX820") != null){
			pemVx820 = (String) terminalData.get("PEM_VX820");
		}		
		// for VX820-XPI pinpads with PEM 91/07 the terminal capabilities come from the terminal data
		byte[] terminalCapabilities;
		// With PEM_VX820 set to "07" or "91" and a PinpadName starting with the tested prefix,
		// TermCap is the TERM_CAP text as stored. Otherwise it is the accessor's capability bytes
		// as hex, and it is left out when those are empty.
		if(pemVx820 != null && !pemVx820.equals("") && (pemVx820.equals("07") || pemVx820.equals("91")) && PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI") ){
			String capability = null;
			if(terminalData.get("TERM_CAP") != null){
				capability = (String) terminalData.get("TERM_CAP");
			}
			xmlString.append("<TermCap>").append(capability).append("</TermCap>");
		}else {
			terminalCapabilities = accessor.getTerminalCap();
			if (terminalCapabilities != null && terminalCapabilities.length > 0)
			{	
				xmlString.append("<TermCap>").append(Hex.toString(terminalCapabilities)).append("</TermCap>");
			}
		}
		
		// Moneris refund and void for MasterCard and Visa are sent as chip entry
		if(monerisInterfaceFlag && XPIInterfaceCardReader && (accessor.getTransactionType() == 20 || accessor.getTransactionType() == 10 ) &&  (isMasterCard || isVisaCard)){
			// This override runs after ReasonOnlineCode and TermCap have been written but before
			// PEM, CardDetails, Track2 and LanguageCode, so only those later elements see mode 5.
			posEntryMode = 5;
		}
		
		// With PEM_VX820 set, the PEM is chosen by checking in order: the gratuity acquirer flags
		// send PEM_VX820 as a number ("07" gives 7); the UK-prefixed pinpad with "07" or "91"
		// sends 9; the pinpad named exactly (ignoring case) with "07" sends 91; the same pinpad
		// with other values sends posEntryMode; anything else sends the parsed value. A
		// non-numeric PEM_VX820 makes parseInt throw NumberFormatException, and it is not caught.
		if(pemVx820 != null && !pemVx820.equals("")){
			if(worldpayUsaFlag || worldpayAcqCode.equals("30") || worldpayAcqCode.equals("53")){
				// Integer.parseInt drops leading zeros, so "07" is written as 7, not 07.
				xmlString.append("<PEM>").append(Integer.parseInt(pemVx820)).append("</PEM>");
			}else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && pemVx820 != null && !pemVx820.equals("")
				&& (pemVx820.equals("07") || pemVx820.equals("91")) )
				xmlString.append("<PEM>").append(9).append("</PEM>");
			else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.equalsIgnoreCase("VX820-XPI") && pemVx820 != null && !pemVx820.equals("") && pemVx820.equals("07"))
				xmlString.append("<PEM>").append(91).append("</PEM>");
			else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.equalsIgnoreCase("VX820-XPI"))
				xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
			else
				xmlString.append("<PEM>").append(Integer.parseInt(pemVx820)).append("</PEM>");
		}else{
			xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
		}
		
		// TSI is written only when the accessor returns a non-empty array.
		byte[] transactionStatusInfo = accessor.getTransactStatusInformation();
		if (transactionStatusInfo != null && transactionStatusInfo.length != 0)
		{
			xmlString.append("<TSI>").append(Hex.toString(transactionStatusInfo)).append("</TSI>");
		}

		// Card details come from track 2 for non-chip modes. They also come from track 2 for
		// refunds and voids (type 20 or 10) that were forced to mode 5 above, because those never
		// had chip card details. Every other chip case uses the accessor's card details, with
		// trimming.
		byte[] cardDetails = new byte[0];
		if (posEntryMode != 5)
		{
			cardDetails = accessor.getTrack2EquivalentData();
		}
		else if(XPIInterfaceCardReader && monerisInterfaceFlag && posEntryMode==5 && (accessor.getTransactionType() == 20 || accessor.getTransactionType() == 10)
				&& (isMasterCard || isVisaCard))
		{
			cardDetails = accessor.getTrack2EquivalentData();
		}
		else
		{
			// If the accessor returns null here, cardDetails stays an empty array and an empty
			// CardDetails element is written.
			byte[] cardDetailsChip = accessor.getApacsCardDetails();

			// support track2 data with "+=" or "=/" separators as well as just '='
			if (cardDetailsChip != null)
			{
				// Find sentinel character
				int sentinalIndex = cardDetailsChip.length - 1;
				// The scan runs backwards, so it finds the last 0x1F byte. If there is none,
				// sentinalIndex ends at -1, the removal loop never runs, and the array is used
				// unchanged.
				while (sentinalIndex >= 0 && cardDetailsChip[sentinalIndex] != 0x1F)
				{
					sentinalIndex--;	
				}

				int removeCount = 0;
				// This counts the run of 0x3F bytes just before the sentinel. The index test stops
				// the count at the start of the array.
				while ((sentinalIndex - removeCount) > 0 && cardDetailsChip[sentinalIndex - removeCount - 1] == 0x3F)
				{
					removeCount++;
				}
				if (removeCount > 0)
				{
					// Worked example: bytes A B 3F 3F 1F C give a sentinel at 4 and two removals.
					// A B are copied, then 1F C are copied to index 2, giving A B 1F C, which is
					// two bytes shorter.
					cardDetails = new byte[cardDetailsChip.length - removeCount];
					System.arraycopy(cardDetailsChip, 0, cardDetails, 0, sentinalIndex - removeCount);
					System.arraycopy(cardDetailsChip, sentinalIndex, cardDetails, sentinalIndex - removeCount, cardDetailsChip.length - sentinalIndex);
				}
				else
				{
					cardDetails = cardDetailsChip;
				}
			} 
		}
		
		// For a UK-prefixed pinpad and modes other than 81 and 1, the text "3F" is added once to
		// the hex card details, and only when the hex text does not already end with it.
		if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && cardDetails != null && !cardDetails.equals("") && !Hex.toString(cardDetails).endsWith("3F")  && posEntryMode != 81 && posEntryMode != 1 )
		{
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails)).append("3F").append("</CardDetails>");
		}else
		{
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails)).append("</CardDetails>");
		}
		
		// && binds tighter than ||, so the accessor date is used when neither monerisInterfaceFlag
		// nor gpcInterfaceFlag is set, or when usaFlag is set. Otherwise the DATE_STRING entry is
		// used.
		if (!monerisInterfaceFlag && !gpcInterfaceFlag || usaFlag )    {
			xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
		}
		else
		{
			String dateStr = null;
			// The catch covers a DATE_STRING that is not a String: the ClassCastException makes
			// the code fall back to the accessor date.
			try{
				dateStr = (String) terminalData.get("DATE_STRING");
				xmlString.append("<Date>").append(dateStr).append("</Date>");
			}catch (Exception e1) {
				xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
			}
		}
				
		String time = null;
		
		// TIME_STRING replaces the accessor time only for the interface flags outside USA mode,
		// and only when the entry is present.
		if ((!monerisInterfaceFlag && !gpcInterfaceFlag) || terminalData.get("TIME_STRING") == null || usaFlag)
		{			
			time = String.valueOf(accessor.getTransactionTime());
		}
		else
		{
			time = (String) terminalData.get("TIME_STRING");
		}

		String transTime;
		// Only one zero is added: "93015" becomes "093015", but a shorter value such as "5"
		// becomes just "05". Six-digit times pass through unchanged.
		if (time.length() < 6)
		{
			transTime = "0" + time;
		} else
		{
			transTime = time;
		}

		xmlString.append("<Time>").append(transTime).append("</Time>");
		
		// On the card reader outside USA mode, the pinpad's SeqNo Integer is sent, and the element
		// is left out when that entry is missing. Everywhere else the accessor's counter is used.
		if(XPIInterfaceCardReader && !usaFlag){
			// the sequence number is already derived by the pinpad
			if(terminalData.get("SeqNo") != null) {
				Integer seqNo = (Integer) terminalData.get("SeqNo");
				xmlString.append("<SeqNo>").append(seqNo.intValue()).append("</SeqNo>");
			}
		}else{		 
			xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");	
		}
		// Track 2 is read again here, separately from the card details above, because it is
		// reshaped for one pinpad type and then written as its own Track2 element.
		byte[] track2Data = accessor.getTrack2EquivalentData();
		
		if(PinpadName	!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK")){
			// wrap track2 in start/end sentinels and append the LRC
			String track2 =Hex.toString(track2Data);
			// "3B" and "3F" are added only when they are not already there, so data that is
			// already framed is not doubled.
			if(track2 != null && !track2.equals("")){
				if (!track2.startsWith("3B"))
				{ 
					track2 = "3B" + track2;
				}				
				if(!track2.endsWith("3F")){
					track2 = track2 + "3F";
				}		 				 
			}
			track2Data = Hex.fromString(track2);
			// The LRC is computed after the framing bytes are added, so it covers them too. The
			// LRC byte is then appended at the end.
			byte lrc = calculateLRC(track2Data);
			byte[] lrcBytea = {lrc};
			track2Data  = Hex.append(track2Data, lrcBytea);
		}
		
		// track2Data must not be null here, because its length is read with no null check.
		if (track2Data.length > 0)
		{
			// Refunds and voids forced to mode 5 keep their track 2 exactly as read, trailing 'F'
			// characters included.
			if(XPIInterfaceCardReader && monerisInterfaceFlag && posEntryMode==5 && (accessor.getTransactionType() == 20 || accessor.getTransactionType() == 10)
					&& (isMasterCard || isVisaCard)){
				xmlString.append("<Track2>").append(Hex.toString(track2Data)).append("</Track2>");
			}else{				
				if(posEntryMode==5){
					// trailing 'F' padding is removed for chip track2 data
					String track2DataString = Hex.toString(track2Data);
					// For chip entries, trailing 'F' hex digits are removed: "...7890FF" becomes
					// "...7890".
					while (track2DataString.charAt(track2DataString.length()-1) == 'F')
						track2DataString = track2DataString.substring(0, track2DataString.length()-1);
					xmlString.append("<Track2>").append(track2DataString).append("</Track2>");
				}
				else if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && cardDetails != null && !cardDetails.equals("") && posEntryMode != 81 && posEntryMode != 1 )
					xmlString.append("<Track2>").append(Hex.toString(track2Data)).append("</Track2>");
				else					
					xmlString.append("<Track2>").append(Hex.toString(track2Data)).append("</Track2>");
			}
		}
		// IssueNo is always present: a negative PAN sequence number is sent as 0.
		int issueNumber = accessor.getApplPANSeqNo();
		if (issueNumber >= 0) {
			xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
		}
		else
		{
			xmlString.append("<IssueNo>0</IssueNo>");
		}
		
		// DoReversal carries the literal text True or False, not a lower-case boolean.
		if (isReversal)
		{
			xmlString.append("<DoReversal>").append("True").append("</DoReversal>");
		}
		else 
		{
			xmlString.append("<DoReversal>").append("False").append("</DoReversal>");
		}

		// AVSDetails is XML-escaped because it is free text. An empty value leaves the element
		// out.
		String avsDetails = (String) iccData.get("AVSDetails");
		if(avsDetails != null && !avsDetails.equals("")){
			xmlString.append("<AVSDetails>").append(escapeXml(avsDetails)).append("</AVSDetails>");
		}
		
		boolean walletRequest = false;
		if(terminalData.get("WALLET_REQUEST") != null){		
			walletRequest = ((Boolean) terminalData.get("WALLET_REQUEST")).booleanValue();				
		}
			
		//Preauth change
		if(((Boolean) terminalData.get("LastCallPreAuth")).booleanValue())
			xmlString.append("<PreAuthFlag>").append("true").append("</PreAuthFlag>");
		
		// The fuel block needs FuelDetailsFlag to be true and a FuelCardDetails object under
		// FuelDetails. If either is missing, no FuelCardData is written.
		boolean isFuelCard = false;
		if(iccData.get("FuelDetailsFlag") != null)
		{
			isFuelCard = ((Boolean) iccData.get("FuelDetailsFlag")).booleanValue();
		}
		if (isFuelCard)
		{
			FuelCardDetails fuelDetails = (FuelCardDetails) iccData.get("FuelDetails");
			if (fuelDetails != null) 
			{
			xmlString.append("<FuelCardData>");
			String regNo = fuelDetails.getVehicleRegistrationNumber();
			if (regNo != null && regNo.length() != 0)
			{
			xmlString.append("<VehicleRegNo>").append(escapeXml(regNo)).append("</VehicleRegNo>");
			}

			// A mileage of -1 means no mileage, and the element is left out.
			long mileage = fuelDetails.getKilometreMileage();
			if (mileage != -1)
			{
			xmlString.append("<Mileage>").append(mileage).append("</Mileage>");
			}

			// CompanyID is always written, as 1 or 0 from the boolean.
			xmlString.append("<CompanyID>");
			if (fuelDetails.getCompanyID())
			{
				xmlString.append("1");
			}
			else 
			{
				xmlString.append("0");
			}
			xmlString.append("</CompanyID>");	
			long[] codes = fuelDetails.getProductCodes();
			long[] values = fuelDetails.getProductValues();
			long[] quantities = fuelDetails.getProductQuantities();

			String[] taxCodes = fuelDetails.getTaxCodes();
			long[] rates = fuelDetails.getTaxRates();
			long[] taxValues = fuelDetails.getTaxValues();

			// The loop stops at the first product whose value is 0, so later products are dropped
			// even if their values are non-zero. values, quantities, taxCodes, rates and taxValues
			// must be at least as long as the part of codes that is used.
			for (int i = 0; i < codes.length && values[i] != 0; i++) 
			{
			xmlString.append("<FuelProdDetails>");
			String code = Long.toString(codes[i]);
			String prodCode;
			// Product codes are padded to two digits: 5 becomes "05", and 12 stays "12".
			if (code.length() < 2) 
			{
			prodCode = "0" + code;
			}
			else 
			{
				 prodCode = code;
			}
			xmlString.append("<ProdCode>").append(prodCode).append("</ProdCode>");
			xmlString.append("<Value>").append(values[i]).append("</Value>");
			xmlString.append("<Quantity>").append(quantities[i]).append("</Quantity>");

			// Tax code, rate and value are each optional per product: an empty code or a zero
			// number leaves that element out.
			if (taxCodes[i] != null && taxCodes[i].length() != 0) 
			{
				xmlString.append("<TaxCode>").append(taxCodes[i]).append("</TaxCode>");
			}

			if (rates[i] != 0) 
			{
				xmlString.append("<TaxRate>").append(rates[i]).append("</TaxRate>");
			}
			
			if (taxValues[i] != 0) 
			{
				xmlString.append("<TaxValue>").append(taxValues[i]).append("</TaxValue>");
			}
			xmlString.append("</FuelProdDetails>");
			}
			xmlString.append("</FuelCardData>");
			}
		}
		
		//Activation Code
		String securityCode=null;
		// ActivationCode is sent only when non-empty. It is cleared to "" at the end of the method
		// on every path, so it goes into one request only.
		if( terminalData.get("ActivationCode") != null)
		{
			securityCode= (String) terminalData.get("ActivationCode");
			if(securityCode != null && securityCode.length() != 0)
				xmlString.append("<ActivationCode>").append(securityCode).append("</ActivationCode>");
		}

		// Unlike the capture request, a DCC eligibility serial of 0 is still sent here.
		if(dccOfferAccepted && terminalData.get("dccEligibilitySerial") != null){
			Integer dccSerial = (Integer) terminalData.get("dccEligibilitySerial");
			int dccSerialNo = dccSerial.intValue();
			xmlString.append("<DCCEligibilityId>").append(dccSerialNo).append("</DCCEligibilityId>");				
		}
		
		// EVALAN_FLAG, like usaFlag, sends the request to the second branch below, where PIN block
		// and KSN come from terminalData.
		boolean evaLanFlag = false;
		if(terminalData.get("EVALAN_FLAG") != null){
			Boolean evalanTerm =  (Boolean) terminalData.get("EVALAN_FLAG");
			evaLanFlag       =  evalanTerm.booleanValue();
		}
		
		// The first branch runs only outside both USA and EVALAN modes, and it writes nothing
		// unless the card reader flag is set. The else branch handles USA or EVALAN terminals.
		if(!usaFlag && !evaLanFlag) 
		{	       
			if (XPIInterfaceCardReader && !usaFlag )
			{
				// On the card reader path the PIN block comes from iccData, whereas the USA/EVALAN
				// path reads it from terminalData.
				String PINBlock =null;
				String MAC =null;
				if(iccData.get("PINBLOCK")  != null)
					PINBlock= (String) iccData.get("PINBLOCK");
				
				// Reversals on the monerisInterfaceFlag path send the MACSERVER value; every other
				// request sends MAC.
				if (monerisInterfaceFlag && isReversal) 
				{  
					if(iccData.get("MACSERVER") != null)	
						MAC = (String) iccData.get("MACSERVER");
				}else{
					if(iccData.get("MAC") != null)	
						MAC = (String) iccData.get("MAC");
				}				
				if(PINBlock != null && PINBlock.length() != 0)
					xmlString.append("<PINBlock>").append(PINBlock).append("</PINBlock>");
				if(MAC != null && MAC.length() != 0)
					xmlString.append("<MAC>").append(MAC).append("</MAC>");	
				xmlString.append("<TransReferenceNumber>").append(accessor.getTransactionReference()).append("</TransReferenceNumber>");								
			}
		}else
		{
			// PIN block and KSN come from terminalData, and the MAC comes from iccData. Each is
			// sent only when it is non-empty.
			String PINBlock =null;
			String KSN=null;
			String MAC=null;
	      
			if(terminalData.get("PINBLOCK") != null)
				PINBlock= (String) terminalData.get("PINBLOCK");
			if(terminalData.get("KSN") != null)
				KSN= (String) terminalData.get("KSN");
			if(iccData.get("MAC") != null)
				MAC= (String) iccData.get("MAC");
	      
			if(PINBlock != null && PINBlock.length() != 0)
				xmlString.append("<PINBlock>").append(PINBlock).append("</PINBlock>");
			if(KSN != null && KSN.length() != 0)
				xmlString.append("<KSN>").append(KSN).append("</KSN>");	
			if(MAC != null && MAC.length() != 0)
				xmlString.append("<MAC>").append(MAC).append("</MAC>");	
			
			boolean isDebit=false;
			// IsDebit is written only outside EVALAN mode. Its value also decides whether
			// AccountType is sent on the FDMS_USA_DEBIT path.
			if(!evaLanFlag && iccData.get("isDebit") != null) {
				isDebit =((Boolean) iccData.get("isDebit")).booleanValue();			
				xmlString.append("<IsDebit>").append(isDebit).append("</IsDebit>");
			}
			// Record and batch numbers are sent only outside USA mode, which in this branch means
			// the EVALAN case.
			if(!usaFlag){
				if(terminalData.get("Record_Number") != null){
					Integer recordNo = (Integer) terminalData.get("Record_Number");
					xmlString.append("<RecordNumber>").append(recordNo.intValue()).append("</RecordNumber>");
				}
				if(terminalData.get("Batch_Number") != null){
					Integer batchNo = (Integer) terminalData.get("Batch_Number");
					xmlString.append("<BatchNumber>").append(batchNo.intValue()).append("</BatchNumber>");
				}
			}
					 
			boolean fdmsUsaDebit = false;
			String retrievalRefNumberStr = "";
			if(terminalData.get("FDMS_USA_DEBIT") != null){
				fdmsUsaDebit =  (Boolean) terminalData.get("FDMS_USA_DEBIT");
			}
	    	  
			// The retrieval reference is parsed to an int, so leading zeros are lost ("000123" is
			// sent as 123). Non-digit text or a value above Integer.MAX_VALUE throws
			// NumberFormatException.
			if(fdmsUsaDebit){
				if(terminalData.get("RetrievalRefNumber") != null) {		
					retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");
					if(retrievalRefNumberStr != null && !retrievalRefNumberStr.equals("")){
						// Any NumberFormatException from this parse is not caught here.
						int retrievalRefNumber = Integer.parseInt(retrievalRefNumberStr);
						xmlString.append("<RetrievalRefNumber>").append(retrievalRefNumber).append("</RetrievalRefNumber>");
					}
				}
				if(isDebit && terminalData.get("AccountType") != null){
					String accountType = (String) terminalData.get("AccountType");
					xmlString.append("<AccountType>").append(accountType).append("</AccountType>");		
				}
				xmlString.append("<TransReferenceNumber>").append(accessor.getTransactionReference()).append("</TransReferenceNumber>");
			}
				  
			if(!evaLanFlag)
			{
				//Canada local tax
				boolean taxFlag = false;
				// When TaxRequiredFlag is true, LocalTaxFlag and TaxAmount must both be present. A
				// missing TaxAmount makes the longValue call throw NullPointerException.
				if(terminalData.get("TaxRequiredFlag") != null)
					taxFlag=((Boolean) terminalData.get("TaxRequiredFlag"));
				if(taxFlag){
					String LocalTaxFlag = (String) terminalData.get("LocalTaxFlag");
					// TaxAmount must be a Long and LocalTaxFlag a String.
					Long TaxAmount = (Long) terminalData.get("TaxAmount");
					xmlString.append("<LocalTaxFlag>").append(LocalTaxFlag).append("</LocalTaxFlag>");
					xmlString.append("<TaxAmount>").append(TaxAmount.longValue()).append("</TaxAmount>");
				}
				
				String DestinationZip=null ;
				String CVVPresenceCode=null;
				String CustomerReferenceNumber=null;
					
				// These three keys are cleared to "" just below, so each value goes into one
				// request. On the next call, the empty strings fail the length checks and the
				// elements are left out. The zip code and customer reference are XML-escaped.
				if(terminalData.get("DestinationZipFlag") != null) {
					DestinationZip = escapeXml((String) terminalData.get("DestinationZipFlag"));
					if(DestinationZip != null && DestinationZip.length() != 0)
						xmlString.append("<DestinationZip>").append(DestinationZip).append("</DestinationZip>");
				}
				// Unlike the two neighbouring fields, the CVV presence code is not escaped.
				if(terminalData.get("CVVPresenceCodeFlag") != null) {
					CVVPresenceCode = (String) terminalData.get("CVVPresenceCodeFlag");
					if(CVVPresenceCode != null && CVVPresenceCode.length() != 0)
						xmlString.append("<CVVPresenceCode>").append(CVVPresenceCode).append("</CVVPresenceCode>");
				}
					
				if(terminalData.get("custReferenceNumber") != null) {
					CustomerReferenceNumber = escapeXml((String) terminalData.get("custReferenceNumber"));
					if(CustomerReferenceNumber != null && CustomerReferenceNumber.length() != 0)
						xmlString.append("<CustomerReferenceNumber>").append(CustomerReferenceNumber).append("</CustomerReferenceNumber>");				
				}	
				// reset the one-shot values
				terminalData.put("DestinationZipFlag", "");
				terminalData.put("custReferenceNumber", "");
				terminalData.put("CVVPresenceCodeFlag", ""); 
			}
		}
		
		// LanguageCode uses posEntryMode after the override to 5, so refunds and voids forced to
		// chip mode still get it.
		if(XPIInterfaceCardReader && monerisInterfaceFlag && (posEntryMode == 81 || posEntryMode == 1 || posEntryMode == 2 || posEntryMode == 5) )
		{			
			String languageselect = getLanguageCode(terminalData);
			xmlString.append("<LanguageCode>").append(languageselect).append("</LanguageCode>");
		}
		
		// The acquirer condition matches the gratuity test near the top. The null and empty checks
		// are safe because worldpayAcqCode starts as "".
		if( (worldpayUsaFlag || ((worldpayAcqCode != null && !worldpayAcqCode.equals("")) && (worldpayAcqCode.equals("30") || worldpayAcqCode.equals("53")) ) ) && terminalData.get("OrigAuthRefNo") != null){
			Integer origAuthRefNo = (Integer) terminalData.get("OrigAuthRefNo");
			xmlString.append("<OrigAuthRefNo>").append(origAuthRefNo.intValue()).append("</OrigAuthRefNo>");
			// OrigAuthRefNo is set back to Integer 0, not removed, so later null checks on it
			// still pass.
			terminalData.put("OrigAuthRefNo", new Integer(0));
		}
		// This block adds debit key data, surcharge, retrieval reference, account type,
		// MAC-reversal flag, original auth reference and request header. It runs only for the card
		// reader outside USA mode.
		if(XPIInterfaceCardReader && !usaFlag){
			boolean isDebit=false;
			boolean isGivex=false;
			if(!evaLanFlag &&  iccData.get("isDebit") != null) {
				isDebit =((Boolean) iccData.get("isDebit")).booleanValue();			
				xmlString.append("<IsDebit>").append(isDebit).append("</IsDebit>");
			}
			
			// KeyIndex and CheckDigits are sent for debit cards and for every request on the
			// monerisInterfaceFlag path.
			if(isDebit || monerisInterfaceFlag)  {
				if(terminalData.get("EncryptedKeyIndex") != null ){
					String keyIndex =(String) terminalData.get("EncryptedKeyIndex");
					xmlString.append("<KeyIndex>").append(keyIndex).append("</KeyIndex>");	
				}
				if(terminalData.get("CheckDigitString") != null ){
					String checkDigitString = (String) terminalData.get("CheckDigitString");	
					xmlString.append("<CheckDigits>").append(checkDigitString).append("</CheckDigits>");	
				}
			}
			// The surcharge is reset to Long 0 before it is checked, so it goes into this request
			// only. Only positive amounts are written; zero and negative values are dropped.
			if(terminalData.get("SurchargeAmount") != null){
				Long surchargeAmount=(Long) terminalData.get("SurchargeAmount");				
				// The reset happens even when the amount is not sent, so a zero or negative
				// surcharge is also removed from the map.
				terminalData.put("SurchargeAmount", new Long(0));
				if(surchargeAmount.longValue()>0){
					xmlString.append("<SurchargeAmount>").append(surchargeAmount.longValue()).append("</SurchargeAmount>");	
				}
			}
		
			String retrievalRefNumberStr = null;
		
			// The retrieval reference source depends on the case: a type 10 with gpcInterfaceFlag
			// uses RetrievalRefNumber; a type 10 without monerisInterfaceFlag uses RetRefNO; every
			// other case uses RetrievalRefNumber.
			if ((accessor.getTransactionType() == 10) && gpcInterfaceFlag ){
				if(terminalData.get("RetrievalRefNumber") != null){
					retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");				
				}
			}else if(accessor.getTransactionType() == 10 && !monerisInterfaceFlag)  {
				if(terminalData.get("RetRefNO") != null){
					retrievalRefNumberStr = (String) terminalData.get("RetRefNO");
				}
			}else{
				if(terminalData.get("RetrievalRefNumber") != null){
					retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");				
				}
			}
		
			if(retrievalRefNumberStr != null && !retrievalRefNumberStr.equals("")){
				// Parsing to int drops leading zeros ("0042" becomes 42). Non-numeric text throws
				// NumberFormatException.
				int retrievalRefNumber = Integer.parseInt(retrievalRefNumberStr);
				xmlString.append("<RetrievalRefNumber>").append(retrievalRefNumber).append("</RetrievalRefNumber>");
			}
		
			// isGivex is never set in this block, so the first clause is just isDebit outside USA
			// mode.
			if((isDebit && !usaFlag && !isGivex) || monerisInterfaceFlag){
				if(terminalData.get("AccountType") != null){
					String accountType = (String) terminalData.get("AccountType");
					xmlString.append("<AccountType>").append(accountType).append("</AccountType>");					
				}
			}
		
			// The key name IS_MAC_REVARSAL is used exactly as spelled; the map must use the same
			// spelling.
			boolean isRevarsalMAC = false;
			if(terminalData.get("IS_MAC_REVARSAL") != null)
				isRevarsalMAC=((Boolean) terminalData.get("IS_MAC_REVARSAL"));
		
			// IsMACReversal is true for debit reversals without monerisInterfaceFlag. On the
			// monerisInterfaceFlag path it is sent only when IS_MAC_REVARSAL is set. In all other
			// cases it is left out.
			if(isReversal && isDebit && !monerisInterfaceFlag){
				xmlString.append("<IsMACReversal>").append(true).append("</IsMACReversal>");
			}else if(isRevarsalMAC  && isReversal && monerisInterfaceFlag){
				xmlString.append("<IsMACReversal>").append(isRevarsalMAC).append("</IsMACReversal>");
			}	 

			// On the monerisInterfaceFlag path, a reversal of a type 10 request sends the
			// generated AUTHID from iccData instead of the stored reference. If AUTHID is missing,
			// no element is written.
			if(terminalData.get("OrigAuthRefNo") != null ) {
				// Moneris void reversals use the generated auth id
				if(monerisInterfaceFlag && isReversal && accessor.getTransactionType() == 10 ){
					// AUTHID must be a Long, while the stored OrigAuthRefNo must be an Integer.
					Long authId = (Long) iccData.get("AUTHID");					
					if(authId != null)
						xmlString.append("<OrigAuthRefNo>").append(String.valueOf(authId.longValue())).append("</OrigAuthRefNo>");
				}else{
					Integer origAuthRefNo = (Integer) terminalData.get("OrigAuthRefNo"); 
					xmlString.append("<OrigAuthRefNo>").append(origAuthRefNo.intValue()).append("</OrigAuthRefNo>");
				}
			}			
			
			// The request header is chosen in this order: on the monerisInterfaceFlag path, a MAC
			// reversal sends HEADER with every "MO" replaced by "MR"; any other reversal on that
			// path sends RES_HEADER; otherwise HEADER is sent. When the chosen entry is missing,
			// the next option is tried, and the element is left out if none applies.
			String header = null;
			String responseHeader = null;
			if(terminalData.get("HEADER") != null)
				header = (String) terminalData.get("HEADER");
			if(terminalData.get("RES_HEADER") != null)
				responseHeader = (String) terminalData.get("RES_HEADER");
			if(header != null && isReversal && monerisInterfaceFlag && isRevarsalMAC){		
				// replaceAll replaces every occurrence, so "MO01MO" becomes "MR01MR".
				header = header.replaceAll("MO", "MR");
				xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
			}else if(responseHeader != null && isReversal && monerisInterfaceFlag){
				xmlString.append("<RequestHeader>").append(responseHeader).append("</RequestHeader>");
			}else if(header != null){    	   
				xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
			}
			// OrigAuthRefNo stays as a non-null Integer 0, so the next call's OrigAuthRefNo checks
			// still pass and send 0.
			terminalData.put("IsMACReversal", "");
			terminalData.put("OrigAuthRefNo", new Integer(0));
		}
		// Clearing on every path keeps an activation code from going into a second request.
		terminalData.put("ActivationCode", "");
		
		xmlString.append("</EMVAuthorisationRequest>");

		return xmlString.toString();
	} 
	
	/**
	 * Builds a LoadRequest from accessor values: reference, amount, PAN, type, currency, date,
	 * padded time, terminal and merchant IDs and PEM. It then adds IsGivex and ActivationCode when
	 * present, IsReversal, SeqNo and a trimmed receipt number. ActivationCode is cleared in
	 * terminalData. No ICC data and no MAC or PIN fields are written.
	 */
	public static String createLoadAuthorisationRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal)throws STSBusinessLogicException {

		StringBuffer xmlString = new StringBuffer();

		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		// TransReference and Amnt come first here, unlike the EMV authorisation request, which
		// starts with Amnt.
		xmlString.append("<LoadRequest>");
		xmlString.append("<TransReference>").append(accessor.getTransactionReference()).append("</TransReference>");
		xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");

		// The PAN is derived by the same rules as in the EMV authorisation builder: accessor PAN
		// without one leading zero, or track 2 up to the first 'D'.
		String pan = accessor.getApplPAN();
		
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
		
		// Times shorter than six characters get one leading zero, so 93015 is written as 093015.
		String time = String.valueOf(accessor.getTransactionTime());

		String transTime;
		if (time.length() < 6)
		{
			transTime = "0" + time;
		}
		else
		{
			transTime = time;
		}
		
		xmlString.append("<Time>").append(transTime).append("</Time>"); 
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
		
		int posEntryMode = accessor.getPosEntryMode();
		xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
		//Givex
		boolean isGivex=false;
		// IsGivex is written whenever ISGIVEX is present, including when its value is false.
		if(terminalData.get("ISGIVEX") != null){
			isGivex =((Boolean) terminalData.get("ISGIVEX")).booleanValue();			
			xmlString.append("<IsGivex>").append(isGivex).append("</IsGivex>");
		}
	
		//Activation Code
		String securityCode=null;
		if( terminalData.get("ActivationCode") != null)
		{
			securityCode= (String) terminalData.get("ActivationCode");
			if(securityCode != null && securityCode.length() != 0)
				xmlString.append("<ActivationCode>").append(securityCode).append("</ActivationCode>");
		}
		// The code is cleared even when none was present, so the entry always exists as "" after
		// this call.
		terminalData.put("ActivationCode", "");
		
		// This request uses an IsReversal element, not the DoReversal element of the authorisation
		// request.
		if (isReversal)
		{
			xmlString.append("<IsReversal>").append("True").append("</IsReversal>");
		}
		else 
		{
			xmlString.append("<IsReversal>").append("False").append("</IsReversal>");
		}
		
		xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");

		// the receipt number is kept as a String so it doesn't need converting to long
		String receiptNumber = (String) terminalData.get("ReceiptNumber");
		// The receipt number is trimmed before the emptiness check and before escaping, so "  A&1
		// " is sent as A&amp;1 and an all-blank value is left out.
		if (receiptNumber != null && !receiptNumber.trim().equals(""))
			xmlString.append("<ReceiptNumber>").append(escapeXml(receiptNumber.trim())).append("</ReceiptNumber>");		
		
		xmlString.append("</LoadRequest>");        

		return xmlString.toString();
	}
	/**
	 * Builds a BalEnquiryRequest with the same core fields as the load request: reference, amount,
	 * PAN, type, currency, date, padded time, IDs, PEM and SeqNo. It also adds the receipt number
	 * and activation code, and clears ActivationCode. No reversal element is written, whatever
	 * isReversal holds.
	 */
	public static String createBalanceEnquiryAuthorisationRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal) throws STSBusinessLogicException {

		StringBuffer xmlString = new StringBuffer();
		 
		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<BalEnquiryRequest>");
		xmlString.append("<TransReference>").append(accessor.getTransactionReference()).append("</TransReference>");
		xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");

		String pan = accessor.getApplPAN();
		
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
		
		String time = String.valueOf(accessor.getTransactionTime());

		String transTime;
		if (time.length() < 6)
		{
			transTime = "0" + time;
		}
		else
		{
			transTime = time;
		}
		
		xmlString.append("<Time>").append(transTime).append("</Time>"); 
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
		
		int posEntryMode = accessor.getPosEntryMode();
		xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
		
		// SeqNo always comes from the accessor counter here, whatever reader flags terminalData
		// holds.
		xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");

		// the receipt number is kept as a String so it doesn't need converting to long
		String receiptNumber = (String) terminalData.get("ReceiptNumber");
		if (receiptNumber != null && !receiptNumber.trim().equals(""))
			xmlString.append("<ReceiptNumber>").append(escapeXml(receiptNumber.trim())).append("</ReceiptNumber>");		
		
		//Activation Code
		String securityCode=null;
		if( terminalData.get("ActivationCode") != null)
		{
			securityCode= (String) terminalData.get("ActivationCode");
			if(securityCode != null && securityCode.length() != 0)
				xmlString.append("<ActivationCode>").append(securityCode).append("</ActivationCode>");
		}
		terminalData.put("ActivationCode", "");
		
		xmlString.append("</BalEnquiryRequest>");        
		
		return xmlString.toString();
	}
	/**
	 * Builds an ActivationRequest: reference, PAN, type, date, time, IDs, PEM, activation code,
	 * IsReversal, SeqNo and receipt number. It has no amount and no currency. ActivationCode is
	 * cleared in terminalData before the reversal flag is written.
	 */
	public static String createActivateRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal)throws STSBusinessLogicException {

		StringBuffer xmlString = new StringBuffer();

		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<ActivationRequest>");
		xmlString.append("<TransReference>").append(accessor.getTransactionReference()).append("</TransReference>");

		String pan = accessor.getApplPAN();
		
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");		
		// Unlike the other builders, the time here is written as the raw decimal without padding,
		// so 93015 stays 93015.
		xmlString.append("<Time>").append(String.valueOf(accessor.getTransactionTime())).append("</Time>"); 
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
		
		int posEntryMode = accessor.getPosEntryMode();
		xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
		//Activation Code
		String securityCode=null;
		if( terminalData.get("ActivationCode") != null)
		{
			securityCode= (String) terminalData.get("ActivationCode");
			if(securityCode != null && securityCode.length() != 0)
				xmlString.append("<ActivationCode>").append(securityCode).append("</ActivationCode>");
		}
		// ActivationCode is cleared before the rest of the request is built. This makes no
		// difference to this request, because the value has already been appended.
		terminalData.put("ActivationCode", "");
		if (isReversal)
		{
			xmlString.append("<IsReversal>").append("True").append("</IsReversal>");
		}
		else 
		{
			xmlString.append("<IsReversal>").append("False").append("</IsReversal>");
		}
		
		xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");
		// the receipt number is kept as a String so it doesn't need converting to long
		String receiptNumber = (String) terminalData.get("ReceiptNumber");
		if (receiptNumber != null && !receiptNumber.trim().equals(""))
			xmlString.append("<ReceiptNumber>").append(escapeXml(receiptNumber.trim())).append("</ReceiptNumber>");		
		
		xmlString.append("</ActivationRequest>");

		return xmlString.toString();
	} 
	

	/**
	 * Builds an EMVCaptureRequest after authorisation. It makes its own STSEMVAPACSDataAccess1
	 * from the three maps and reads flags for SAF mode, floor limits, DCC, donation, gratuity and
	 * the pinpad. It computes a two-character AP50 entry code and chooses PEM, card details,
	 * result and auth fields. It then adds product, fuel, debit and, for some transaction results
	 * on the monerisInterfaceFlag path, MAC, retrieval reference and header data. ProductDetails
	 * entries in terminalData are reset after they are sent. LastCallPreAuth must hold a Boolean.
	 */
	public static String createCaptureRequest(Hashtable iccData,Hashtable issuerData, Hashtable terminalData)
			throws STSBusinessLogicException {

		boolean XPIInterfaceCardReader=false;
		boolean monerisInterfaceFlag=false;
		boolean SAFIndicator = false;
		String cardDetails_SAF ="";
		String floorLimitConst=null;
		String header ="";
		int floorCheckLimit	= 0;
		boolean monerisCreditRefundAndVoidFlag = false;
		boolean chipFallaback = false;
    	
		String PinpadName=null;
		if(terminalData.get("PINPAD_NAME") != null){
			PinpadName = (String) terminalData.get("PINPAD_NAME");
		}    	
      
		// A FLOOR_LIMIT_SAF of 0 is treated like a missing one. Only the values 1 and 2 change the
		// PEM and ICC choices later.
		if(terminalData.get("FLOOR_LIMIT_SAF") != null && ((Integer) terminalData.get("FLOOR_LIMIT_SAF")).intValue() != 0){
			floorCheckLimit =((Integer) terminalData.get("FLOOR_LIMIT_SAF")).intValue();			
		}
		if(terminalData.get("CREDIT_REF_VOID") != null){
			monerisCreditRefundAndVoidFlag =((Boolean) terminalData.get("CREDIT_REF_VOID")).booleanValue();
		}
		if(terminalData.get("isChipFallback") != null){
			chipFallaback = (Boolean) terminalData.get("isChipFallback");
		}
    	
		if(terminalData.get("SAF_Indicator") != null){
			SAFIndicator =((Boolean) terminalData.get("SAF_Indicator")).booleanValue();
		}
		if(terminalData.get("MONERIS_FLAG") != null){
			monerisInterfaceFlag= (Boolean) terminalData.get("MONERIS_FLAG");
		}
		if(terminalData.get("FLOOR_LIMIT_CONST") != null){
			floorLimitConst = (String) terminalData.get("FLOOR_LIMIT_CONST");
		}
     
		boolean evaLanFlag = false;
		if(terminalData.get("EVALAN_FLAG") != null){
			Boolean evalanTerm =  (Boolean) terminalData.get("EVALAN_FLAG");
			evaLanFlag       =  evalanTerm.booleanValue();
		}
     
		if(terminalData.get("CanadaSmartCardReader") != null){
			XPIInterfaceCardReader = ((Boolean) terminalData.get("CanadaSmartCardReader"));    			
		}
		// The accessor is built from the three maps, so any later change to those maps affects
		// what it returns.
		STSEMVAPACSDataAccess1 accessor = new STSEMVAPACSDataAccess1(iccData,
				issuerData, terminalData);
		// A missing LASTREADFAILURE counts as false. When true, it changes the first AP50
		// character of a swipe from '1' to '8'.
		Boolean lastRead  = (Boolean) iccData.get("LASTREADFAILURE");
		boolean lastReadFailure ;
		if(lastRead == null)
			lastReadFailure = false;
		else
			lastReadFailure = lastRead.booleanValue();
		
		boolean dccOfferAccepted = false;
		if(terminalData.get("dccOfferAccepted") != null){			
			dccOfferAccepted = ((Boolean) terminalData.get("dccOfferAccepted")).booleanValue();
		}
		boolean donationOfferAccepted = false;
		if(terminalData.get("donationOfferAccepted") != null) 
			donationOfferAccepted = ((Boolean) terminalData.get("donationOfferAccepted")).booleanValue();
		System.out.println("donationOfferAccepted ::"+donationOfferAccepted);
		
		StringBuffer xmlString = new StringBuffer();

		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<EMVCaptureRequest>");
		boolean usaFlag = false;
		if(terminalData.get("USACreditDebit") != null){
			usaFlag= ((Boolean) terminalData.get("USACreditDebit"));    			
		}
		String ApprovedAmount = null; 
		xmlString.append("<TransReference>").append(accessor.getTransactionReference()).append("</TransReference>");
		
		System.out.println("usaFalg:-------  >> "+usaFlag);
		// ApprovedAmount is used only in USA mode. The amount is chosen in this order: a non-empty
		// ApprovedAmount (trimmed), then the DCC amount, then 0 for wallet registration, then the
		// accessor amount. This differs from the authorisation builder, where the wallet check
		// comes first.
		if(usaFlag && terminalData.get("ApprovedAmount") != null){
			ApprovedAmount= (String) terminalData.get("ApprovedAmount");					
		}
		if(ApprovedAmount != null && !ApprovedAmount.equals("")){
			xmlString.append("<Amnt>").append(ApprovedAmount.trim()).append("</Amnt>");
		}else if(dccOfferAccepted){
			if(terminalData.get("dccAmount") != null) {
				Long amount = (Long) terminalData.get("dccAmount");
				long dccAmount = amount.longValue();
				xmlString.append("<Amnt>").append(dccAmount).append("</Amnt>");
			} 
		}else{
			boolean walletFlag = false;
			if(terminalData.get("WALLET_FLAG") != null){			
				walletFlag = ((Boolean) terminalData.get("WALLET_FLAG"));
			}
			if(walletFlag){
				xmlString.append("<Amnt>").append(0).append("</Amnt>");			
			}else{
				xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");
			}
		}
		
		// The donation amount is a separate element, written only when the offer was accepted and
		// the Long is present.
		if(donationOfferAccepted){
			if(terminalData.get("donationAmount") != null) {
				Long amount = (Long) terminalData.get("donationAmount");
				long dntAmount = amount.longValue();
				xmlString.append("<DonationAmount>").append(dntAmount).append("</DonationAmount>");
			} 
		}
		xmlString.append("<CashAmnt>").append(accessor.getAmountOther()).append("</CashAmnt>"); 
		
		//Gratuity is only sent for Worldpay US debit or for acquirer codes 30 and 53
		boolean worldpayUsaFlag = false;
		if(terminalData.get("WORLDPAY_USA_DEBIT") != null){
			worldpayUsaFlag = (Boolean) terminalData.get("WORLDPAY_USA_DEBIT");
			System.out.println("worldpayUsaFlag :--------------  "+worldpayUsaFlag);
		}
		String worldpayAcqCode = "";
		if(terminalData.get("Worldpay_ACQ_CODE") != null){
			worldpayAcqCode = (String) terminalData.get("Worldpay_ACQ_CODE");
			System.out.println("Worldpay_ACQ_CODE :--------------  "+worldpayAcqCode);
		}
		
		// GratuityAmount is sent only for the acquirer flags tested. The separate Gratuity element
		// just below is sent whenever GRATUITY_AMNT exists, so both can appear in one request.
		if( (worldpayUsaFlag || worldpayAcqCode.equals("30") || worldpayAcqCode.equals("53") ) ){			
			if(terminalData.get("GRATUITY_AMNT") != null){
				int gratuity = ((Integer) terminalData.get("GRATUITY_AMNT"));			
				xmlString.append("<GratuityAmount>").append(String.valueOf(gratuity)).append("</GratuityAmount>");		
			}
		}
		
		// Unlike the authorisation builder, a DCC serial of 0 is not sent here.
		if(dccOfferAccepted && terminalData.get("dccEligibilitySerial") != null){
			Integer dccSerial = (Integer) terminalData.get("dccEligibilitySerial");
			int dccSerialNo = dccSerial.intValue();
			if(dccSerialNo != 0)
				xmlString.append("<DCCEligibilityId>").append(dccSerialNo).append("</DCCEligibilityId>");				
		}
		
		// VAT serial number; 0 means it is not sent
		if(terminalData.get("vatEligibilitySerial") != null){
			Integer vatSerial = (Integer) terminalData.get("vatEligibilitySerial");
			int vatSerialno = vatSerial.intValue();
			if(vatSerialno != 0)
				xmlString.append("<VATEligibilityId>").append(vatSerialno).append("</VATEligibilityId>");				
		}
		// GRATUITY_AMNT must be an Integer. A Long or String here throws ClassCastException.
		if(terminalData.get("GRATUITY_AMNT") != null){
			int gratuity = ((Integer) terminalData.get("GRATUITY_AMNT"));			
			xmlString.append("<Gratuity>").append(String.valueOf(gratuity)).append("</Gratuity>");		
		}
		// The PAN is derived by the same rules as in the authorisation builders: accessor PAN
		// without one leading zero, or track 2 up to the first 'D'.
		String pan = accessor.getApplPAN();
		
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		
		int transType = accessor.getTransactionType();
		
		// ExpDate is left out for types 51 to 55. APPEND_EXP_YEAR is put in front of the expiry as
		// text when present.
		if(transType != 53 && transType != 55 &&  transType != 54 && transType != 51 && transType != 52){
			if(iccData.get("APPEND_EXP_YEAR") != null){
				String tempExpYear = (String) iccData.get("APPEND_EXP_YEAR");
				String expDate =tempExpYear+String.valueOf(accessor.getApplExpirationDate());
				xmlString.append("<ExpDate>").append(expDate).append("</ExpDate>");
			}else{
				xmlString.append("<ExpDate>").append(String.valueOf(accessor.getApplExpirationDate())).append("</ExpDate>");
			}
		}
	
		if (accessor.getTransactionType() == 10) 
		{
			xmlString.append("<TransType>").append(String.valueOf(22)).append("</TransType>");
		}
		else 
		{
			xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		}
		
		// With DCC accepted, a missing dccCurrencyCode or a failed cast leaves out CurrCode.
		if(dccOfferAccepted){
			try
			{
				if(terminalData.get("dccCurrencyCode") != null) {
					Integer dccCurrencyCode = (Integer) terminalData.get("dccCurrencyCode");
					int dccCurrencyCode1 = dccCurrencyCode.intValue();
					xmlString.append("<CurrCode>").append(String.valueOf(dccCurrencyCode1)).append("</CurrCode>");
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else{
			xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
		}
		
		String termCountryCode = new String(accessor.getApacsTerminalCountryCode());
		// strip out any non-alphanumeric characters in the country code
		termCountryCode = stripGarbage(termCountryCode);
		xmlString.append("<TermCountryCode>").append(termCountryCode).append("</TermCountryCode>");
		// The EMV terminal type is parsed to an int, and anything non-numeric becomes 0. So "22"
		// is sent as 22, "022" as 22 and "2A" as 0. The parsed value also decides whether the
		// terminal-type-25 AP50 rules below apply.
		int terminalType;		
		try
		{
			terminalType = Integer.parseInt(new String(accessor.getApacsEmvTerminalType()));
		}
		catch(NumberFormatException nfe)
		{ 
			terminalType = 0;
		}
		xmlString.append("<EMVTermType>").append(""+terminalType).append("</EMVTermType>");
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
		
		// posEntryMode is not overridden in this method, unlike in the authorisation builder.
		int posEntryMode = accessor.getPosEntryMode();
        
		// chip data is left out for Moneris SAF transactions with floor check limit 2
		if((!monerisInterfaceFlag || !SAFIndicator || floorCheckLimit <= 0 || floorCheckLimit != 2) && posEntryMode == 5)
		{
			// The test before this block reduces to floorCheckLimit != 2, because any value <= 0
			// already differs from 2. So ICC data is dropped only when monerisInterfaceFlag, SAF
			// and a limit of 2 all hold.
			xmlString.append("<ICCData>");
			xmlString.append("<Crypto>").append(Hex.toString(accessor.getAC())).append("</Crypto>");
			xmlString.append("<AIP>").append(Hex.toString(accessor.getApplInterchangeProfile())).append("</AIP>");
			xmlString.append("<ATC>").append(Hex.toString(accessor.getApplTransactionCounter())).append("</ATC>");
			xmlString.append("<UnPredNum>").append(Hex.toString(accessor.getUnpredictableNumber())).append("</UnPredNum>");
			xmlString.append("<TVR>").append(Hex.toString(accessor.getTerminalVerificationResults())).append("</TVR>");

			// Type 10 is mapped to 22 before the cash-only test; a type equal to ISO_CASHONLY[0]
			// is sent as 12.
			int cryptogramTransType = 0;
			if (accessor.getTransactionType() == 10)
			{
				cryptogramTransType = 22;
			} else {
				cryptogramTransType = accessor.getTransactionType();
			}
			if ( cryptogramTransType == ISO_CASHONLY[0])
			{
				cryptogramTransType = 12;
			}
			
			xmlString.append("<CTT>").append(cryptogramTransType).append("</CTT>");
			xmlString.append("<IAD>").append(Hex.toString(accessor.getIssuerApplData())).append("</IAD>");
			xmlString.append("<AID>").append(Hex.toString(accessor.getApplID())).append("</AID>");
			xmlString.append("<AVN>").append(Hex.toString(accessor.getApplVersionNoTerminal())).append("</AVN>");
			xmlString.append("<CID>").append(Hex.toString(accessor.getCryptoInfoData())).append("</CID>");
			xmlString.append("<CVMR>").append(Hex.toString(accessor.getCvmResults())).append("</CVMR>");
			xmlString.append("<AUC>").append(Hex.toString(accessor.getApplUsageControl())).append("</AUC>");

			byte[] issuerAppCodeDefault = accessor.getIssuerActionCodeDefault();
			if (issuerAppCodeDefault != null && issuerAppCodeDefault.length > 0) {
				xmlString.append("<IACDefault>").append(Hex.toString(issuerAppCodeDefault)).append("</IACDefault>");
			} else {
				xmlString.append("<IACDefault/>");
			}

			byte[] issuerAppCodeDenial = accessor.getIssuerActionCodeDenial();
			if (issuerAppCodeDenial != null && issuerAppCodeDenial.length > 0) {
				xmlString.append("<IACDenial>").append(Hex.toString(issuerAppCodeDenial)).append("</IACDenial>");
			} else {
				xmlString.append("<IACDenial/>");
			}

			byte[] issuerAppCodeOnline = accessor.getIssuerActionCodeOnline();
			if (issuerAppCodeOnline != null && issuerAppCodeOnline.length > 0) {
				xmlString.append("<IACOnline>").append(Hex.toString(issuerAppCodeOnline)).append("</IACOnline>");
			} else {
				xmlString.append("<IACOnline/>");
			}

			// Unlike the authorisation builder, the PAN sequence number is written as is,
			// including negative values.
			xmlString.append("<PANSeqNo>").append(accessor.getApplPANSeqNo()).append("</PANSeqNo>");

			xmlString.append("</ICCData>");
		}

		// The two AP50 bytes are ASCII characters, filled in by the branches below. An entry mode
		// that matches no branch leaves both bytes as zero.
		byte ap50POSEntryMode[] = new byte[2];
		
		//Canada configuration
		if(terminalType == 25)
		{
			// For terminal type 25: mode 5 gives '3' followed by '5' when the first CVM result
			// byte is 0x01, 0x41, 0x04 or 0x44, and '4' otherwise. Mode 2 gives '8' after a failed
			// last read (else '1') followed by '4'. Mode 81 gives "24", and any other mode "14".
			// getCvmResults must return at least one byte for mode 5.
			if (posEntryMode == 5)
			{
				byte[] cvmResults = accessor.getCvmResults();
				ap50POSEntryMode[0] = '3';
				if ((cvmResults[0] == (byte) 1) || (cvmResults[0] == (byte) 0x41)
						|| (cvmResults[0] == (byte) 4) || (cvmResults[0] == (byte) 0x44))
				{
					ap50POSEntryMode[1] = '5';
				}
				else 
				{
					ap50POSEntryMode[1] = '4';
				}
			}
			else if (posEntryMode == 2)
			{
				if (lastReadFailure)
				{
					ap50POSEntryMode[0] = '8';
				}
				else 
				{
					ap50POSEntryMode[0] = '1';
				}
				ap50POSEntryMode[1] = '4';
			}
			else if (posEntryMode == 81)
			{
				ap50POSEntryMode[0] = '2';
				ap50POSEntryMode[1] = '4';
			}		
			else
			{	
				ap50POSEntryMode[0] = '1';
				ap50POSEntryMode[1] = '4';
			}
		}
		else
		{
			// For other terminal types, SignatureVerifiedOnNoCVM decides the '8' case. A missing
			// entry counts as verified. So a first CVM byte of 0x1F gives "38" only when the flag
			// is present and false, and "31" when it is true or missing.
			Boolean signatureVerifiedFlag = (Boolean) terminalData.get("SignatureVerifiedOnNoCVM");
			// Chip rules: first CVM byte 0x01, 0x41, 0x04 or 0x44 gives "32". Bytes 0x1F, 0x5F,
			// 0x3F or 0x00 without a verified signature give "38". Everything else gives "31".
			if (posEntryMode == 5)
			{
				byte[] cvmResults = accessor.getCvmResults();
				//	 Chip Conditions
				ap50POSEntryMode[0] = '3';
				
				if ((cvmResults[0] == (byte) 1) || (cvmResults[0] == (byte) 0x41)
						|| (cvmResults[0] == (byte) 4) || (cvmResults[0] == (byte) 0x44))
				{
					//	 Code PIN
					ap50POSEntryMode[1] = '2';
				}
				else if (((cvmResults[0] == (byte) 0x1F) || (cvmResults[0] == (byte) 0x5F) || (cvmResults[0] == (byte) 0x3F) || (cvmResults[0] == (byte) 0))
						 && !(signatureVerifiedFlag == null || signatureVerifiedFlag))
				{
					// signature or no CVM that was not verified
					ap50POSEntryMode[1] = '8';
				}
				else if (((cvmResults[0] == (byte) 3) || (cvmResults[0] == (byte) 0x43) || (cvmResults[0] == (byte) 5) || (cvmResults[0] == (byte) 0x45) || (cvmResults[0] == (byte) 0x1E) || (cvmResults[0] == (byte) 0x5E)))
				{
					// The listed bytes and the final else both give '1', so any CVM byte outside
					// the PIN and unverified groups ends up as "31".
					ap50POSEntryMode[1] = '1';
				}
				else
				{
					// Code Signature
					ap50POSEntryMode[1] = '1';
				}
			}
			else if (posEntryMode == 2)
			{
				//	 Swipe Conditions
				if(lastReadFailure)
				{
					ap50POSEntryMode[0] = '8';
				}
				else
				{
					ap50POSEntryMode[0] = '1';
				}
				// This branch runs only when terminalType is not 25, so swipes here always end in
				// '1', giving "11" or "81".
				if(terminalType == 25)
				{
					ap50POSEntryMode[1] = '4';
				}
				else
				{
					ap50POSEntryMode[1] = '1';	
				}
			}
			else if (posEntryMode == 1)
			{
				//	 Fallback Conditions
				ap50POSEntryMode[0] = '2';
				// Mode 1 always gives "21" on these terminals, whatever the fallback flags hold.
				ap50POSEntryMode[1] = '1';
			}
			else if (posEntryMode == 81)
			{
				//	 Manual Conditions
				ap50POSEntryMode[0] = '2';
				// Mode 81 gives "27" here, whereas type 25 terminals send "24" for the same mode.
				ap50POSEntryMode[1] = '7';
			}
		}
		
		// PEM_VX820 and the card-brand flags are read here for the PEM, TermCap and card-detail
		// choices below.
		String pemVx820 = null;
		if(terminalData.get("PEM_VX820") != null){
			pemVx820 = (String) terminalData.get("PEM_VX820");
		}
		boolean isVisaCard = false;
		if(terminalData.get("IS_VISACARD") != null){			
			isVisaCard = ((Boolean) terminalData.get("IS_VISACARD"));
		}
		boolean isMasterCard = false;
		if(terminalData.get("IS_MASTERCARD") != null){			
			isMasterCard = ((Boolean) terminalData.get("IS_MASTERCARD"));
		}
		// For SAF on the monerisInterfaceFlag path with a positive floor limit, the PEM is: limit
		// 2 gives 1; limit 1 gives 5 for chip or CREDIT_REF_VOID, 1 for mode 1 or chip fallback,
		// and 2 otherwise. Any other positive limit sends 0.
		if(monerisInterfaceFlag && SAFIndicator && (floorCheckLimit > 0)){
			int Pem_SAF = 0;
			if(floorCheckLimit == 2 )
				Pem_SAF =1;
			else if(floorCheckLimit == 1){
				if((posEntryMode == 5) || monerisCreditRefundAndVoidFlag){
					Pem_SAF =5;
				}
				else if((posEntryMode == 1) || chipFallaback){
					Pem_SAF =1;	
				}
				else
					Pem_SAF =2;	
			}
			xmlString.append("<PEM>").append(Pem_SAF).append("</PEM>");
		}
		else {
			// && binds tighter than ||, so the AP50 code is also chosen whenever PEM_VX820 is
			// missing or empty, even with the acquirer flags set.
			if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && pemVx820 != null && !pemVx820.equals("")
					&& (pemVx820.equals("07") || pemVx820.equals("91")) )
				xmlString.append("<PEM>").append("98").append("</PEM>");
			// && binds tighter than ||. Failing the test above, the AP50 code is sent when there is
			// neither worldpayUsaFlag nor acquirer code 30 or 53, or when PEM_VX820 is missing or
			// empty. Otherwise 91 is sent.
			else if(!worldpayUsaFlag && !worldpayAcqCode.equals("30") && !worldpayAcqCode.equals("53") || pemVx820 == null || pemVx820.equals(""))
				xmlString.append("<PEM>").append(new String(ap50POSEntryMode)).append("</PEM>");
			else
				xmlString.append("<PEM>").append(91).append("</PEM>");
		}
		
		// Unlike the authorisation builder, the reason online code is taken straight from the
		// accessor without any fallback derivation.
		byte[] reasonOnlineCode = accessor.getApacsReasonOnLineCode();
		if (reasonOnlineCode != null && reasonOnlineCode.length > 0)
		{
			xmlString.append("<ReasonOnlineCode>").append(new String(reasonOnlineCode)).append("</ReasonOnlineCode>");
		}
		 
		// for VX820-XPI pinpads with PEM 91/07 the terminal capabilities come from the terminal data
		byte[] terminalCapabilities;
		// TermCap follows the same rule as in the authorisation builder: TERM_CAP text for the
		// tested pinpad prefix with PEM "07" or "91", accessor bytes as hex otherwise.
		if(pemVx820 != null && !pemVx820.equals("") && (pemVx820.equals("07") || pemVx820.equals("91")) && PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI") ){
			String capability = null;
			if(terminalData.get("TERM_CAP") != null){
				capability = (String) terminalData.get("TERM_CAP");
			}
			xmlString.append("<TermCap>").append(capability).append("</TermCap>");
		}else {
			terminalCapabilities = accessor.getTerminalCap();
			if (terminalCapabilities != null && terminalCapabilities.length > 0)
			{	
				xmlString.append("<TermCap>").append(Hex.toString(terminalCapabilities)).append("</TermCap>");
			}
		}
		byte[] transactionStatusInfo = accessor.getTransactStatusInformation();
		if (transactionStatusInfo != null && transactionStatusInfo.length != 0)
		{
			xmlString.append("<TSI>").append(Hex.toString(transactionStatusInfo)).append("</TSI>");
		}
		
		// Card details are chosen and trimmed as in the authorisation builder, except that every
		// chip entry uses the accessor card details.
		byte[] cardDetails = new byte[0];
		if (posEntryMode != 5)
		{
			cardDetails = accessor.getTrack2EquivalentData();
		}
		else
		{
			byte[] cardDetailsChip = accessor.getApacsCardDetails();
			// support track2 data with "+=" or "=/" separators as well as just '='
			if (cardDetailsChip != null)
			{
				// Find sentinel character
				int sentinalIndex = cardDetailsChip.length - 1;
				while (sentinalIndex >= 0 && cardDetailsChip[sentinalIndex] != 0x1F)
				{
					sentinalIndex--;
				}

				int removeCount = 0;
				while ((sentinalIndex - removeCount) > 0 && cardDetailsChip[sentinalIndex - removeCount - 1] == 0x3F)
				{
					removeCount++;
				}
				if (removeCount > 0)
				{
					cardDetails = new byte[cardDetailsChip.length - removeCount];
					System.arraycopy(cardDetailsChip, 0, cardDetails, 0, sentinalIndex - removeCount);
					System.arraycopy(cardDetailsChip, sentinalIndex, cardDetails, sentinalIndex - removeCount, cardDetailsChip.length - sentinalIndex);
				}
				else
				{
					cardDetails = cardDetailsChip;
				}
			} 
		}
		//In SAF mode track2 is sent so the host can perform card validation on the offline authorisation
		String tempCardDetails = new String(cardDetails);
		// For SAF outside modes 1 and 81, the card details text is cut at the '=' plus 8
		// characters, or plus 5 on chip fallback. So "1234567890123456=2512..." keeps its first 24
		// characters. The text must be long enough, or substring throws. If there is no '=', only
		// the first 7 or 4 characters are kept.
		if ( (posEntryMode != 1 && posEntryMode != 81) && SAFIndicator  && (tempCardDetails != null && !tempCardDetails.equals(""))){
			// new String uses the platform default charset, so the byte values must map one to one
			// to characters for the '=' search to match.
			int panLength = tempCardDetails.indexOf("=");
			if(chipFallaback)
				panLength += 5;
			else
				panLength += 8;
			cardDetails_SAF = tempCardDetails.substring(0,panLength); 				
		}
		
		// Card details are chosen in this order: the SAF prefix on the monerisInterfaceFlag path,
		// sent as hex of its bytes; the UK-prefixed pinpad rule that adds "3F"; plain hex; and
		// finally a self-closing element when there is nothing to send.
		if (monerisInterfaceFlag && SAFIndicator && (cardDetails_SAF.length() > 0))			
		{
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails_SAF.getBytes())).append("</CardDetails>");
		}else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && cardDetails != null && !cardDetails.equals("") && !Hex.toString(cardDetails).endsWith("3F")  && posEntryMode != 81 && posEntryMode != 1 )
		{
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails)).append("3F").append("</CardDetails>");
		}
		else if(cardDetails != null && cardDetails.length != 0)
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails)).append("</CardDetails>"); 
		else
			xmlString.append("<CardDetails/>");
		
		// Date and time are written raw here; the capture time gets no zero padding, unlike in the
		// authorisation builder.
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
		xmlString.append("<Time>").append(String.valueOf(accessor.getTransactionTime())).append("</Time>");
		
		// On the card reader, the pinpad's SeqNo is used whatever the USA flag says, and nothing
		// is written when it is missing. Elsewhere the accessor counter is used.
		if(XPIInterfaceCardReader)
		{
			if(terminalData.get("SeqNo") != null) {
				Integer seqNo = (Integer) terminalData.get("SeqNo");
				xmlString.append("<SeqNo>").append(seqNo.intValue()).append("</SeqNo>");
			}
		}
		else {
			xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");
		}
		// Only the monerisInterfaceFlag path remaps result 7; on other paths 7 is sent unchanged.
		if(monerisInterfaceFlag && accessor.getTransactionResult() == 7){
			xmlString.append("<TransResult>").append("3").append("</TransResult>");	// result 7 (unknown) is sent as 3
		}else{
			xmlString.append("<TransResult>").append(accessor.getTransactionResult()).append("</TransResult>");
		}
		
		// IssueNo is always present: chip entries and negative values both send the literal 0.
		int issueNumber = accessor.getApplPANSeqNo();
		// the issue number is not sent for chip transactions
		if (posEntryMode != 5 && issueNumber >= 0) {
			xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
		}else{
			xmlString.append("<IssueNo>").append("0").append("</IssueNo>");
		}
		
		// The auth result code is chosen in this order: the UK-prefixed pinpad with response "2"
		// (any case) sends Y1; any non-empty all-alphanumeric code is sent as is; everything else,
		// including null, sends 5.
		String authRespCode = accessor.getAuthRespCode();
		
		if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && authRespCode != null && !authRespCode.equals("") && authRespCode.equalsIgnoreCase("2") )
			xmlString.append("<AuthResultCode>").append("Y1").append("</AuthResultCode>");
		else if (authRespCode  != null && authRespCode.length() != 0 && TextUtil.allCharactersAlphaNumeric(authRespCode))
			xmlString.append("<AuthResultCode>").append(authRespCode).append("</AuthResultCode>");
		else
			xmlString.append("<AuthResultCode>").append("5").append("</AuthResultCode>");
		
		// stripGarbage is called before the null check and calls length() on its argument, so
		// getAuthCode must not return null here.
		String authCode = accessor.getAuthCode();
		// strip out any non-alphanumeric characters in the auth code
		authCode = stripGarbage(authCode);
		if (authCode != null && authCode.length() != 0) {
			xmlString.append("<AuthCode>").append(authCode).append("</AuthCode>");
		}else {
			xmlString.append("<AuthCode>").append("").append("</AuthCode>");
		}
		
		// AuthId is optional. When present, AUTHID must be a Long.
		Long authId = (Long) iccData.get("AUTHID");

		if (authId != null) {
			xmlString.append("<AuthId>").append(String.valueOf(authId.longValue())).append("</AuthId>");
		}
		// SWVer carries YESEFT.getVersionNo(), so the host sees which software built the capture.
		xmlString.append("<SWVer>").append(YESEFT.getVersionNo()).append("</SWVer>");
		
		boolean walletRequest = false;
		if(terminalData.get("WALLET_REQUEST") != null){		
			walletRequest = ((Boolean) terminalData.get("WALLET_REQUEST")).booleanValue();				
		}
		
		//Preauth change
		if(((Boolean) terminalData.get("LastCallPreAuth")).booleanValue()){
			xmlString.append("<PreAuthFlag>").append("true").append("</PreAuthFlag>");
		}
		
		//Start date
		String startDateStr = String.valueOf(accessor.getApplEffectiveDate());
		// A five-character date gets one leading zero and a four-character one gets two: 90101
		// becomes "090101" and 1231 becomes "001231". Other lengths are sent unchanged.
		if(startDateStr != null || startDateStr.length() >= 5){
			if(startDateStr.length() == 5)
				startDateStr =  "0".concat(startDateStr);
			else if(startDateStr.length() == 4)
				startDateStr =  "00".concat(startDateStr);
			xmlString.append("<StartDate>").append(startDateStr.trim()).append("</StartDate>");
		}
		
		//Receipt Number
		String receiptNumber = (String) terminalData.get("ReceiptNumber");
		// The receipt number is trimmed and escaped, and left out when it is blank.
		if (receiptNumber != null && !receiptNumber.trim().equals("")){
			xmlString.append("<ReceiptNumber>").append(escapeXml(receiptNumber.trim())).append("</ReceiptNumber>");	
		}
		
		//product details
		if(transType == 0 || transType == 51)
		{
			// Product details are sent only for transaction types 0 and 51, and only while
			// ProductDetailsFlag is true. The flag is reset below, so a second capture for the
			// same sale leaves them out.
			boolean result = false;
			if(terminalData.get("ProductDetailsFlag") != null)
				result = (Boolean) terminalData.get("ProductDetailsFlag");
			if(result)
			{
				ProductDetails productDetails = (ProductDetails) terminalData.get("ProductDetails");
				if (productDetails != null) 
				{
					xmlString.append("<ProductDetailsList>");
					String[] codes = productDetails.getProductCodes();
					long[] values = productDetails.getProductValues();
					int[] quantities = productDetails.getProductQuantities();
				
					// codes, values and quantities must have matching lengths, because they are
					// indexed together.
					for(int i=0;i<codes.length;i++)
					{
						// Unlike the fuel loop, which stops at the first zero value, this loop
						// skips an incomplete product and carries on with the rest.
						if(codes[i] != null && values[i] != 0 && quantities[i] != 0)
						{
							xmlString.append("<ProductDetails>");
							xmlString.append("<ProductInfo>").append(codes[i]).append("</ProductInfo>");
							xmlString.append("<Amount>").append(values[i]).append("</Amount>");
							xmlString.append("<ProductQuantity>").append(quantities[i]).append("</ProductQuantity>");	
							xmlString.append("</ProductDetails>");
						} 
					}
					xmlString.append("</ProductDetailsList>");
				}
				// The list is cleared to the empty string and the flag to false so the list goes
				// into one request only.
				terminalData.put("ProductDetails", "");
				terminalData.put("ProductDetailsFlag", Boolean.FALSE);
				if (productDetails != null)
					productDetails.reset();
				productDetails=null;
			}
		}
		
		// The fuel block repeats the rules of the authorisation builder: two-digit product codes,
		// the loop stops at the first zero value, and optional tax fields.
		boolean isFuelCard = false;
		if(iccData.get("FuelDetailsFlag") != null)
		{
			isFuelCard = ((Boolean) iccData.get("FuelDetailsFlag")).booleanValue();
		}
		if (isFuelCard)
		{
		FuelCardDetails fuelDetails = (FuelCardDetails) iccData.get("FuelDetails");
		if (fuelDetails != null) 
		{
		xmlString.append("<FuelCardData>");
		String regNo = fuelDetails.getVehicleRegistrationNumber();
		if (regNo != null && regNo.length() != 0)
		{
		xmlString.append("<VehicleRegNo>").append(escapeXml(regNo)).append("</VehicleRegNo>");
		}

		long mileage = fuelDetails.getKilometreMileage();
		if (mileage != -1)
		{
		xmlString.append("<Mileage>").append(mileage).append("</Mileage>");
		}

		xmlString.append("<CompanyID>");
		if (fuelDetails.getCompanyID())
		{
			xmlString.append("1");
		}
		else 
		{
			xmlString.append("0");
		}
		xmlString.append("</CompanyID>");	
		long[] codes = fuelDetails.getProductCodes();
		long[] values = fuelDetails.getProductValues();
		long[] quantities = fuelDetails.getProductQuantities();

		String[] taxCodes = fuelDetails.getTaxCodes();
		long[] rates = fuelDetails.getTaxRates();
		long[] taxValues = fuelDetails.getTaxValues();

		// Products after the first zero value are not sent.
		for (int i = 0; i < codes.length && values[i] != 0; i++) 
		{
		xmlString.append("<FuelProdDetails>");
		String code = Long.toString(codes[i]);
		String prodCode;
		if (code.length() < 2) 
		{
		prodCode = "0" + code;
		}
		else 
		{
			 prodCode = code;
		}
		xmlString.append("<ProdCode>").append(prodCode).append("</ProdCode>");
		xmlString.append("<Value>").append(values[i]).append("</Value>");
		xmlString.append("<Quantity>").append(quantities[i]).append("</Quantity>");

		if (taxCodes[i] != null && taxCodes[i].length() != 0) 
		{
			xmlString.append("<TaxCode>").append(taxCodes[i]).append("</TaxCode>");
		}

		if (rates[i] != 0) 
		{
			xmlString.append("<TaxRate>").append(rates[i]).append("</TaxRate>");
		}
		
		if (taxValues[i] != 0) 
		{
			xmlString.append("<TaxValue>").append(taxValues[i]).append("</TaxValue>");
		}
		xmlString.append("</FuelProdDetails>");
		}
		xmlString.append("</FuelCardData>");
		}
		}
		
		// The EMV debit flag (terminalData) and the MSD debit flag (iccData) are checked
		// separately and each writes IsDebit only when true. Both can be set, giving two IsDebit
		// elements. Either one also blocks the first clause of the condition below.
		boolean isEmvDebit =false;
		boolean isMsdDebit =false;
		if(!evaLanFlag)
		{
			if(terminalData.get("isEMVDebit") != null) {
				isEmvDebit =((Boolean) terminalData.get("isEMVDebit")).booleanValue();	
				if(isEmvDebit)
					xmlString.append("<IsDebit>").append(isEmvDebit).append("</IsDebit>");
			}

			if(iccData.get("isDebit") != null) {
				isMsdDebit =((Boolean) iccData.get("isDebit")).booleanValue();	
				if(isMsdDebit)
					xmlString.append("<IsDebit>").append(isMsdDebit).append("</IsDebit>");
			}
		}

		// The block runs for non-debit results 2, 3 or 7 on the monerisInterfaceFlag path, or for
		// result 3 outside SAF on that path even when the card is debit. So a debit result 3 in
		// SAF mode gets no MAC or header.
		if ((accessor.getTransactionResult()==2 || accessor.getTransactionResult()==3 || accessor.getTransactionResult()==7) && monerisInterfaceFlag && !(isEmvDebit || isMsdDebit) 
				|| (accessor.getTransactionResult()==3 && !SAFIndicator && monerisInterfaceFlag)){
			String retrievalRefNumberStr = null;
			String MAC =null;
			// no MAC is sent when the floor limit constant is set
			if(!(floorLimitConst != null && floorLimitConst.equals("True"))){
				if(iccData.get("MAC") != null)	
					MAC = (String) iccData.get("MAC");
				if(MAC != null && MAC.length() != 0)
					xmlString.append("<MAC>").append(MAC).append("</MAC>");  
			}
		      
			// The retrieval reference is parsed to int below, so leading zeros are dropped and
			// non-numeric text throws.
			if(terminalData.get("RetrievalRefNumber") != null) {
				retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");					
			}
			
			if(retrievalRefNumberStr != null && !retrievalRefNumberStr.equals("")){
				int retrievalRefNumber = Integer.parseInt(retrievalRefNumberStr);
				xmlString.append("<RetrievalRefNumber>").append(retrievalRefNumber).append("</RetrievalRefNumber>");												
			}
			
			// The header is chosen in this order: RES_HEADER unchanged; for SAF swipe or fallback
			// with floor limit 1, HEADER unchanged; for other SAF requests, HEADER with every
			// "MF00" replaced by "MF02"; otherwise HEADER. header starts as "", so a missing
			// HEADER on the SAF paths still writes an empty element.
			if(terminalData != null && terminalData.get("RES_HEADER") != null){											
				String headerMoneris = (String) terminalData.get("RES_HEADER");			    	   
				xmlString.append("<RequestHeader>").append(headerMoneris).append("</RequestHeader>");
			}else if(monerisInterfaceFlag && SAFIndicator && (posEntryMode == 2 || posEntryMode == 1) && (floorCheckLimit > 0) && floorCheckLimit == 1){
				if(terminalData.get("HEADER") != null)
					header = (String) terminalData.get("HEADER");
				xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
			}else if(monerisInterfaceFlag && SAFIndicator){
				if(terminalData.get("HEADER") != null)
					header = (String) terminalData.get("HEADER");
				// Every path into this block already requires monerisInterfaceFlag, so this branch
				// really depends on SAFIndicator alone.
				String header_SAF = header.replaceAll("MF00", "MF02");
				xmlString.append("<RequestHeader>").append(header_SAF).append("</RequestHeader>");
			}else if(terminalData.get("HEADER") != null){												
				header = (String) terminalData.get("HEADER");
				xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
			} 
			// monerisInterfaceFlag is true on every path into this block, so LanguageCode is
			// always added here.
			if(monerisInterfaceFlag){				
				xmlString.append("<LanguageCode>").append(getLanguageCode(terminalData)).append("</LanguageCode>");
			}
		}
		
		xmlString.append("</EMVCaptureRequest>");

		return xmlString.toString();
	}

	
	/**
	 * Builds an EMVCaptureRequest for the card-reader interface from hex strings that iccData and
	 * terminalData keep under tag keys such as 5A, 57 and 9F26. Any exception during the build is
	 * printed and the method returns the empty string, so callers must treat "" as a failed build.
	 * For a wallet request, only TransReference and a zero Amnt come before the shared tail
	 * (language, start date, receipt number, debit flags and the MAC/header block).
	 */
	public static String createXPICaptureRequest(Hashtable iccData,Hashtable issuerData, Hashtable terminalData)
			throws STSBusinessLogicException {

		// Every step runs inside the try. Any runtime failure, such as a bad cast, a missing
		// LastCallPreAuth or a non-numeric 5F34, makes the method return "" instead of throwing.
		try {
			STSEMVAPACSDataAccess1 accessor = new STSEMVAPACSDataAccess1(iccData,issuerData, terminalData);
			boolean isMasterCard = false;
			boolean isVisaCard = false;
			boolean monerisInterfaceFlag=false;
			boolean SAFIndicator = false;
			String cardDetails_SAF ="";
			String header ="";
			String floorLimitConst=null;
			int floorCheckLimit	= 0;
			String PinpadName="";
	         
			if(terminalData.get("IS_VISACARD") != null){			
				isVisaCard = ((Boolean) terminalData.get("IS_VISACARD"));
			}
			if(terminalData.get("IS_MASTERCARD") != null){			
				isMasterCard = ((Boolean) terminalData.get("IS_MASTERCARD"));
			}
			// A FLOOR_LIMIT_SAF of 0 counts as missing. Limits 1 and 2 later select the SAF PEM.
			if(terminalData.get("FLOOR_LIMIT_SAF") != null && ((Integer) terminalData.get("FLOOR_LIMIT_SAF")).intValue() != 0){
				floorCheckLimit = ((Integer) terminalData.get("FLOOR_LIMIT_SAF")).intValue();			
			}
			if(terminalData.get("SAF_Indicator") != null){
				SAFIndicator = ((Boolean) terminalData.get("SAF_Indicator")).booleanValue();
			}
			if(terminalData.get("MONERIS_FLAG") != null){
				monerisInterfaceFlag= (Boolean) terminalData.get("MONERIS_FLAG");
			}
			if(terminalData.get("FLOOR_LIMIT_CONST") != null){
				floorLimitConst = (String) terminalData.get("FLOOR_LIMIT_CONST");
			}
			boolean evaLanFlag = false;
			if(terminalData.get("EVALAN_FLAG") != null){
				Boolean evalanTerm =  (Boolean) terminalData.get("EVALAN_FLAG");
				evaLanFlag       =  evalanTerm.booleanValue();
			}
			if(terminalData.get("PINPAD_NAME") != null){
				PinpadName = (String) terminalData.get("PINPAD_NAME");
			}    	
			String pemVx820 = null;
			if(terminalData.get("PEM_VX820") != null){
				pemVx820 = (String) terminalData.get("PEM_VX820");
				System.out.println("pemVx820 in capture ::::: "+pemVx820);
			}
			Boolean lastRead  = (Boolean) iccData.get("LASTREADFAILURE");
			boolean lastReadFailure ;
			if(lastRead == null)
				lastReadFailure = false;
			else
				lastReadFailure = lastRead.booleanValue();
			
			boolean donationOfferAccepted = false;
			if(terminalData.get("donationOfferAccepted") != null) 
				donationOfferAccepted = ((Boolean) terminalData.get("donationOfferAccepted")).booleanValue();
			
			StringBuffer xmlString = new StringBuffer();

			xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
			xmlString.append("<EMVCaptureRequest>");
			
			xmlString.append("<TransReference>").append(accessor.getTransactionReference()).append("</TransReference>");
			boolean walletFlag = false;
			if(terminalData.get("WALLET_FLAG") != null){			
				walletFlag = ((Boolean) terminalData.get("WALLET_FLAG"));
			}
			// The cash-other amount decides whether TransType and CTT are forced to 9 for the
			// UK-prefixed pinpad.
			long cashotheramount = accessor.getAmountOther();
			if(walletFlag){
				xmlString.append("<Amnt>").append(0).append("</Amnt>");			
			}else{
				xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");
				// On this path, DonationAmount comes right after Amnt and before CashAmnt.
				if(donationOfferAccepted){
					if(terminalData.get("donationAmount") != null) {
						Long amount = (Long) terminalData.get("donationAmount");
						long dntAmount = amount.longValue();
						xmlString.append("<DonationAmount>").append(dntAmount).append("</DonationAmount>");
					} 
				}
				
				xmlString.append("<CashAmnt>").append(accessor.getAmountOther()).append("</CashAmnt>"); 
				if(terminalData.get("GRATUITY_AMNT") != null){
					int gratuity = ((Integer) terminalData.get("GRATUITY_AMNT"));			
					xmlString.append("<Gratuity>").append(String.valueOf(gratuity)).append("</Gratuity>");		
				}
				// The PAN is the tag 5A text without one leading zero. If that is missing, it is
				// the tag 57 text up to its first 'D', and a 57 value without a 'D' throws, which
				// makes the method return "".
				String pan = null;
				if(iccData.get("5A") != null)
					pan = (String) iccData.get("5A");		
			
				if (pan == null || pan.equals(""))
				{				
					String track2 = null;
					if(iccData.get("57") != null)
						track2 = (String) iccData.get("57");
					if (track2 != null && track2.length() > 0)
					{					
						int endIndex = track2.indexOf('D');
						pan = track2.substring(0, endIndex);
					}
					else 
					{
						pan = "";
					}
				}
				else if (pan.startsWith("0")) 
				{
					pan = pan.substring(1);
				}
			
				xmlString.append("<PAN>").append(pan).append("</PAN>");
			
				// The expiry from tag 5F24 loses one leading zero: "051231" becomes "51231". A
				// missing tag leaves out ExpDate.
				String ExpiryDate = null;			
				if(iccData.get("5F24") != null)
					ExpiryDate = (String) iccData.get("5F24");
			
				if(ExpiryDate != null ){
					if(ExpiryDate.startsWith("0")) 
					{
						ExpiryDate = ExpiryDate.substring(1);
					}
					xmlString.append("<ExpDate>").append(ExpiryDate).append("</ExpDate>");
				}	
			
				// TransType is chosen in this order: type 10 sends 22; the UK-prefixed pinpad with
				// cash-other above 0 sends 9; otherwise the accessor type.
				if(accessor.getTransactionType() == 10)
					xmlString.append("<TransType>").append(String.valueOf(22)).append("</TransType>");
				else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && cashotheramount > 0)
					xmlString.append("<TransType>").append(9).append("</TransType>");
				else
					xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
			
				xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
			
				String termCountryCode = new String(accessor.getApacsTerminalCountryCode());
				// strip out any non-alphanumeric characters in the country code
				termCountryCode = stripGarbage(termCountryCode);
				xmlString.append("<TermCountryCode>").append(termCountryCode).append("</TermCountryCode>");
				// The EMV terminal type is taken from tag 9F35 as text and sent as is. It is
				// parsed only for the AP50 check on type 25.
				String emvTermType = null;
				if(iccData.get("9F35") != null)
					emvTermType = (String) iccData.get("9F35");
			
				// Integer.parseInt(null) also throws NumberFormatException, so a missing 9F35
				// gives terminalType 0.
				int terminalType;		
				try
				{
					terminalType = Integer.parseInt(emvTermType);
				}
				catch(NumberFormatException nfe)
				{ 
					terminalType = 0;
				}
				// EMVTermType is left out when tag 9F35 is missing or empty.
				if(emvTermType != null && !emvTermType.equals(""))
					xmlString.append("<EMVTermType>").append(emvTermType).append("</EMVTermType>");
				xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
				xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
			
				int posEntryMode = accessor.getPosEntryMode();
				// The AID text from tag 4F is needed before the ICC block, because its prefix
				// changes the cryptogram type on the monerisInterfaceFlag path.
				String aid = "";
				if(iccData.get("4F") != null)
					aid = (String) iccData.get("4F");
				// The ICC values are copied as the stored hex text with no conversion. UnPredNum
				// and AUC come from terminalData, and the other tags come from iccData.
				if((!monerisInterfaceFlag || !SAFIndicator || (floorCheckLimit <= 0 || floorCheckLimit!=2)) && posEntryMode == 5) {
					xmlString.append("<ICCData>");
					if(iccData.get("9F26") != null)
						xmlString.append("<Crypto>").append((String) iccData.get("9F26")).append("</Crypto>");
					if(iccData.get("82") != null)
						xmlString.append("<AIP>").append((String) iccData.get("82")).append("</AIP>");
					if(iccData.get("9F36") != null)
						xmlString.append("<ATC>").append((String) iccData.get("9F36")).append("</ATC>");
					// Each ICC element here is optional and is left out when its tag is missing,
					// unlike the accessor-based builders, which always write them.
					if(terminalData.get("9F37") != null)
						xmlString.append("<UnPredNum>").append((String) terminalData.get("9F37")).append("</UnPredNum>");
					if(iccData.get("95") != null)
						xmlString.append("<TVR>").append((String) iccData.get("95")).append("</TVR>");

					// CTT, IAD, AID, AVN, CID and AuthResponse are written only when the
					// IS_MASTERCARD key exists, whether its value is true or false.
					int cryptogramTransType = 0;
					// The cryptogram type is chosen in this order: type 10 without
					// monerisInterfaceFlag sends 22; on that path an AID starting with the tested
					// prefix sends 0; otherwise the accessor type. The cash-only type then becomes
					// 12, and the UK-prefixed pinpad with cash-other sends 9.
					if(terminalData.get("IS_MASTERCARD") != null){
						isMasterCard = (Boolean) (terminalData.get("IS_MASTERCARD"));
						if(!monerisInterfaceFlag && accessor.getTransactionType() == 10){
							cryptogramTransType = 22;						
						}else if(monerisInterfaceFlag && aid.trim().startsWith("A000000277")){
							cryptogramTransType = 0;
						}else {										
							cryptogramTransType = accessor.getTransactionType();						
						}
					
						if ( cryptogramTransType == ISO_CASHONLY[0])
						{
							cryptogramTransType = 12;
						}
					
						// The 9 override is checked after the cryptogram type has been worked out,
						// so it replaces even a value of 12 or 22.
						if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && cashotheramount > 0)
							xmlString.append("<CTT>").append(9).append("</CTT>");
						else
							xmlString.append("<CTT>").append(cryptogramTransType).append("</CTT>");
						if(iccData.get("9F10") != null)
							xmlString.append("<IAD>").append((String) iccData.get("9F10")).append("</IAD>");	
						if(iccData.get("4F") != null)
							xmlString.append("<AID>").append((String) iccData.get("4F")).append("</AID>");	
						if(iccData.get("9F09") != null)
							xmlString.append("<AVN>").append((String) iccData.get("9F09")).append("</AVN>");	
						if(iccData.get("9F27") != null)
							xmlString.append("<CID>").append((String) iccData.get("9F27")).append("</CID>");
						// In SAF mode on the monerisInterfaceFlag path, a present tag 8A is
						// replaced by the fixed AuthResponse text rather than by its own value.
						if(monerisInterfaceFlag && SAFIndicator)
						{
							if(iccData.get("8A") != null)
								xmlString.append("<AuthResponse>").append("5A33").append("</AuthResponse>");
						}
					}
					// On the monerisInterfaceFlag path, refunds (type 20) flagged as either card
					// brand send CVMR as six zero digits instead of tag 9F34.
					if(monerisInterfaceFlag && accessor.getTransactionType() == 20 && (isMasterCard || isVisaCard))
						xmlString.append("<CVMR>").append("000000").append("</CVMR>");
					else if(iccData.get("9F34") != null)
						xmlString.append("<CVMR>").append((String) iccData.get("9F34")).append("</CVMR>");
				
					// AUC is always written, as an empty element when terminalData has no 9F07.
					if(terminalData.get("9F07") != null)
						xmlString.append("<AUC>").append((String) terminalData.get("9F07")).append("</AUC>");	
					else
						xmlString.append("<AUC>").append("").append("</AUC>");
				
					if(iccData.get("9F0D") != null)
						xmlString.append("<IACDefault>").append((String) iccData.get("9F0D")).append("</IACDefault>");				
					else 
						xmlString.append("<IACDefault/>");				
				
					if(iccData.get("9F0E") != null)					
						xmlString.append("<IACDenial>").append((String) iccData.get("9F0E")).append("</IACDenial>");	
					else 					
						xmlString.append("<IACDenial/>");				
				
					if(iccData.get("9F0F") != null)				
						xmlString.append("<IACOnline>").append((String) iccData.get("9F0F")).append("</IACOnline>");	
					else 
						xmlString.append("<IACOnline/>");
					// PANSeqNo is written only when tag 5F34 exists. The text must parse as an
					// int, or the outer catch makes the method return "".
					int panSeqNum = 0;
					if(iccData.get("5F34") != null){
						String panSeqNo = (String) iccData.get("5F34");
						panSeqNum = Integer.parseInt(panSeqNo);
						if(panSeqNum < 0){
							xmlString.append("<PANSeqNo>").append("").append("</PANSeqNo>");
						}else{
							xmlString.append("<PANSeqNo>").append(panSeqNum).append("</PANSeqNo>");
						}
					}			
					xmlString.append("</ICCData>");
				}

				// The AP50 code is worked out only when PEM_VX820 is not "07" or "91", and only
				// for modes 5 and 2. Every other case leaves both bytes as zero.
				byte ap50POSEntryMode[] = new byte[2];
				// Unlike createCaptureRequest, a missing SignatureVerifiedOnNoCVM counts as not
				// verified. So a first CVM byte of 0x1F gives "38" here but "31" there.
				Boolean signatureVerifiedFlag = false;
				if(terminalData.get("SignatureVerifiedOnNoCVM") != null)
					signatureVerifiedFlag = (Boolean) terminalData.get("SignatureVerifiedOnNoCVM");
				// With PEM_VX820 "07" or "91" this block is skipped, because the PEM choice below
				// never uses the AP50 code in that case.
				if(pemVx820 == null || pemVx820.equals("") || !(pemVx820.equals("07") || pemVx820.equals("91"))){
					if(posEntryMode == 5){
						boolean onlinePinFlag = false;
						if(terminalData.get("ONLINE_PIN_VERIFIED") != null){
							Boolean onlinePinVerified = (Boolean) terminalData.get("ONLINE_PIN_VERIFIED");
							onlinePinFlag = onlinePinVerified.booleanValue();
						}
						// Without tag 9F34, cvmResults stays null, and any mode 5 request that
						// reaches the CVM byte tests throws, so the method returns "".
						byte[] cvmResults = null;
						if(iccData.get("9F34") != null) {
							String cvmResu = (String) iccData.get("9F34");
							cvmResults = Hex.fromString(cvmResu);
						}
						System.out.println("signatureVerifiedFlag in connectore Utils ::  "+signatureVerifiedFlag);
						//	 Chip Conditions
						ap50POSEntryMode[0] = '3';
				
						// The second character is chosen in this order: the refund rule for
						// flagged cards gives '1'; a verified online PIN gives '2'; then the CVM
						// byte groups as in createCaptureRequest.
						if(monerisInterfaceFlag && accessor.getTransactionType() == 20 && (isMasterCard || isVisaCard))
							ap50POSEntryMode[1] = '1'; 
						else if(onlinePinFlag)
							ap50POSEntryMode[1] = '2'; 
						else if ((cvmResults[0] == (byte) 1) || (cvmResults[0] == (byte) 0x41)
							|| (cvmResults[0] == (byte) 4) || (cvmResults[0] == (byte) 0x44))
						{
							//	 Code PIN
							ap50POSEntryMode[1] = '2';
						}
						else if(((cvmResults[0] == (byte) 0x1F) || (cvmResults[0] == (byte) 0x5F)  || (cvmResults[0] == (byte) 0x3F) || (cvmResults[0] == (byte) 0)) 
								   && !(signatureVerifiedFlag == null || signatureVerifiedFlag) )
						{
							// signature or no CVM that was not verified
							ap50POSEntryMode[1] = '8';
						}
						else if(((cvmResults[0] == (byte) 3) || (cvmResults[0] == (byte) 0x43) || (cvmResults[0] == (byte) 5) 
								|| (cvmResults[0] == (byte) 0x45) || (cvmResults[0] == (byte) 0x1E) || (cvmResults[0] == (byte) 0x5E)))
						{
							ap50POSEntryMode[1] = '1';
						}
						else
						{					 
							// Code Signature
							ap50POSEntryMode[1] = '1';
						}					
					}
					else if (posEntryMode == 2)
					{			
						//	 Swipe Conditions
						if(lastReadFailure)
						{ 
							ap50POSEntryMode[0] = '8';
						}
						else
						{
							ap50POSEntryMode[0] = '1';
						}
				
						// terminalType comes from parsing tag 9F35. Only type 25 gives a second
						// character of '4'.
						if(terminalType == 25)
						{
							ap50POSEntryMode[1] = '4';
						}
						else
						{
							ap50POSEntryMode[1] = '1';	
						}
					}
				}
				System.out.println(":::::: new String(ap50POSEntryMode) ::::::"+new String(ap50POSEntryMode)  );
				
				// Tag 9F27 and CTLS_FLAG feed the contactless PEM test below. A non-Boolean
				// CTLS_FLAG is only printed, and ctlsFlag stays false.
				String crptoInfoData = null;
				boolean ctlsFlag = false;
				if(iccData.get("9F27") != null){
					crptoInfoData = (String) iccData.get("9F27");
					System.out.println("CryptoInfoData After C32 : "+crptoInfoData);
				}
				try{
					if(terminalData.get("CTLS_FLAG") != null){
						ctlsFlag = (Boolean) terminalData.get("CTLS_FLAG");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				// The PEM is chosen in this order: SAF on the monerisInterfaceFlag path with a
				// positive limit sends 1 for limit 2 and 5 for limit 1 (0 otherwise); the exactly
				// named pinpad in contactless mode with PEM "07" or "91" and 9F27 "40" sends 07;
				// any "07" or "91" PEM sends 98; otherwise the AP50 code.
				if(monerisInterfaceFlag && SAFIndicator && (floorCheckLimit > 0)){
					int Pem_SAF = 0;
					if(floorCheckLimit == 2 )
						Pem_SAF =1;
					else if(floorCheckLimit == 1){
						Pem_SAF =5;	
					}			
					xmlString.append("<PEM>").append(Pem_SAF).append("</PEM>");
				}
				else if(ctlsFlag && PinpadName!= null && !PinpadName.equals("") && PinpadName.equalsIgnoreCase("VX820-XPI") && pemVx820 != null && !pemVx820.equals("")
						&& (pemVx820.equals("07") || pemVx820.equals("91")) && crptoInfoData != null && !crptoInfoData.equals("") && crptoInfoData.equals("40"))
					xmlString.append("<PEM>").append("07").append("</PEM>");
				else if(pemVx820 != null && !pemVx820.equals("") && (pemVx820.equals("07") || pemVx820.equals("91")) )
					xmlString.append("<PEM>").append("98").append("</PEM>");
				else
					xmlString.append("<PEM>").append(new String(ap50POSEntryMode)).append("</PEM>");
		
				// The AP50 code is stored back into iccData for later callers, even when the PEM
				// above did not use it.
				iccData.put("ap50POSEntryMode", new String(ap50POSEntryMode));
				byte[] reasonOnlineCode = accessor.getApacsReasonOnLineCode();
			
				// The fourth hex digit of the TVR (tag 95) is checked for the UK-prefixed pinpad
				// only. A TVR shorter than four characters throws, and the method returns "".
				String tvrResult = null;
				String tvr = (String) iccData.get("95");
				if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && tvr != null && !tvr.equals(""))
					tvrResult = tvr.substring(3,4);
				
				// A TVR digit of 8 sends "09". Otherwise any non-empty accessor reason code is
				// replaced by the fixed "10", and no accessor code means no element.
				if(tvrResult != null && tvrResult.equals("8")){
					reasonOnlineCode = new byte[2];
					reasonOnlineCode[0] = '0';
					reasonOnlineCode[1] = '9';
					xmlString.append("<ReasonOnlineCode>").append(new String(reasonOnlineCode)).append("</ReasonOnlineCode>");
				}else if (reasonOnlineCode != null && reasonOnlineCode.length > 0)
				{
					xmlString.append("<ReasonOnlineCode>").append("10").append("</ReasonOnlineCode>");
				}		
		
				if(iccData.get("9F33") != null)
					xmlString.append("<TermCap>").append((String) iccData.get("9F33")).append("</TermCap>");	
			
				if(iccData.get("9B") != null)
					xmlString.append("<TSI>").append((String) iccData.get("9B")).append("</TSI>");
				
				// cardDetails_SAF is tag 57 up to its 'D' plus 8 more characters: with the 'D' at
				// index 16, the first 24 characters are kept. It is computed for every entry mode
				// except 1, but only the SAF branch below uses it.
				String cardDetails = null;
				if(iccData.get("57") != null){ 
					cardDetails = (String) iccData.get("57");					
					if(posEntryMode != 1 && (cardDetails != null && !cardDetails.equals(""))){
						int panLength = cardDetails.indexOf("D");
						panLength += 8;
						cardDetails_SAF = cardDetails.substring(0,panLength);
					}
				}	
				
				// In EVALAN mode, trailing 'F' digits are removed, each 'D' becomes '=', and the
				// text is turned into hex of its bytes. Then "1F" plus the hex PAN sequence number
				// is appended. If there is no sequence number, the UK-prefixed pinpad gets "1F"
				// alone and other pinpads get nothing.
				if( evaLanFlag && cardDetails != null && cardDetails.length() > 0)
				{                                                
					String panSeqNo = null;					
					 
					// A value made only of 'F' characters would shrink to empty and charAt(-1)
					// would throw; the outer catch then returns "".
					while(cardDetails.charAt(cardDetails.length()-1) == 'F'){
						cardDetails = cardDetails.substring(0, cardDetails.length()-1);
					}
					
					cardDetails = cardDetails.replace('D', '='); 
					cardDetails= Hex.toString(cardDetails.getBytes());
					if(iccData.get("5F34") != null)						
						panSeqNo = (String) iccData.get("5F34");
	
					System.out.println("panSeqNo ::::::::"+panSeqNo);
					// The sequence-number suffix is the two-character number hex-encoded by
					// convertPanSeqToHexString.
					if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && (panSeqNo == null || panSeqNo.equals(""))){
						cardDetails = cardDetails+ "1F";
					}
					else if(panSeqNo != null && !panSeqNo.equals("")){
						panSeqNo = convertPanSeqToHexString(panSeqNo);				    	
						cardDetails = cardDetails+ "1F"+panSeqNo;
					}
					xmlString.append("<CardDetails>").append(cardDetails).append("</CardDetails>");
				}else if(monerisInterfaceFlag && SAFIndicator && cardDetails_SAF.length() > 0){
					String newCardDetails_SAF = cardDetails_SAF.replace('D', '=');
					xmlString.append("<CardDetails>").append(Hex.toString(newCardDetails_SAF.getBytes())).append("</CardDetails>");
					int issueNumber = 0;
					if(iccData.get("5F34") != null){
						String issueNumberStr = (String) iccData.get("5F34");
						issueNumber = Integer.parseInt(issueNumberStr);	
						if (issueNumber >= 0) {
							xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
						}
					}
				}else if(cardDetails != null && cardDetails.length() > 0)
					xmlString.append("<CardDetails>").append(Hex.toString(cardDetails.getBytes())).append("</CardDetails>");
				else
					xmlString.append("<CardDetails/>");
		
				System.out.println("TESTING8");
				xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
			
				// The time gets one leading zero when shorter than six characters, as in the
				// authorisation builder.
				String time = String.valueOf(accessor.getTransactionTime());
				String transTime;
				if (time.length() < 6)
				{
					transTime = "0" + time;
				}
				else
				{
					transTime = time;
				}

				xmlString.append("<Time>").append(transTime).append("</Time>");
				
				// SeqNo comes only from terminalData here; the accessor counter is never used.
				if(terminalData.get("SeqNo") != null) {
					Integer seqNo = (Integer) terminalData.get("SeqNo");
					xmlString.append("<SeqNo>").append(seqNo.intValue()).append("</SeqNo>");
				}
				
				if(monerisInterfaceFlag && accessor.getTransactionResult() == 7){
					xmlString.append("<TransResult>").append("3").append("</TransResult>");	// result 7 is sent as 3
				}else{
					xmlString.append("<TransResult>").append(accessor.getTransactionResult()).append("</TransResult>");
				}
				// IssueNo is written only for non-chip entries with a non-negative 5F34. Otherwise
				// it is left out, whereas createCaptureRequest writes 0.
				int issueNumber = 0;
				if(iccData.get("5F34") != null){
					String issueNumberStr = (String) iccData.get("5F34");
					issueNumber = Integer.parseInt(issueNumberStr);
					if (posEntryMode != 5 && issueNumber >= 0)
					{
						xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
					}
				}
				
				// The auth result code follows the same rules as createCaptureRequest: Y1 for the
				// UK-prefixed pinpad with "2", the alphanumeric code as is, else 5.
				String authRespCode = accessor.getAuthRespCode();
				if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && authRespCode != null && !authRespCode.equals("") && authRespCode.equalsIgnoreCase("2") )
					xmlString.append("<AuthResultCode>").append("Y1").append("</AuthResultCode>");
				else if (authRespCode  != null && authRespCode.length() != 0 && TextUtil.allCharactersAlphaNumeric(authRespCode))
					xmlString.append("<AuthResultCode>").append(authRespCode).append("</AuthResultCode>");
				else
					xmlString.append("<AuthResultCode>").append("5").append("</AuthResultCode>");
				
				String authCode = accessor.getAuthCode();
				// strip out any non-alphanumeric characters in the auth code
				authCode = stripGarbage(authCode);
				// Unlike createCaptureRequest, an empty auth code leaves out the AuthCode element.
				if (authCode != null && authCode.length() != 0)
					xmlString.append("<AuthCode>").append(authCode).append("</AuthCode>"); 
			
				// AUTHID must be a Long, or the cast throws and the method returns "".
				if(iccData.get("AUTHID") != null){
					Long authId = (Long) iccData.get("AUTHID");
					if (authId != null) {
						xmlString.append("<AuthId>").append(String.valueOf(authId.longValue())).append("</AuthId>");
					}
				}
			
				xmlString.append("<SWVer>").append(YESEFT.getVersionNo()).append("</SWVer>");
			
				boolean walletRequest = false;
				if(terminalData.get("WALLET_REQUEST") != null){		
					walletRequest = ((Boolean) terminalData.get("WALLET_REQUEST")).booleanValue();				
				}
			
				//Preauth change
				if(((Boolean) terminalData.get("LastCallPreAuth")).booleanValue()){
					xmlString.append("<PreAuthFlag>").append("true").append("</PreAuthFlag>");
				}
			}
			// Everything from here on applies to wallet requests too, which skip the whole card
			// and PEM section above.
			String startDateStr = null;	
			
			String languageselect = null;
			
			if(monerisInterfaceFlag){
				languageselect = getLanguageCode(terminalData); 
				xmlString.append("<LanguageCode>").append(languageselect).append("</LanguageCode>");
			}
			
			// Only start dates of five or more characters are sent. A five-character one gets a
			// leading zero, so "90101" becomes "090101".
			if(iccData.get("5F25") != null){
				startDateStr = (String)  iccData.get("5F25");
				if(startDateStr != null && startDateStr.length() >= 5){
					if(startDateStr.length() == 5)
						startDateStr =  "0".concat(startDateStr);
					else if(startDateStr.length() == 4)
						startDateStr =  "00".concat(startDateStr);
					xmlString.append("<StartDate>").append(startDateStr.trim()).append("</StartDate>");
				}	
			}
			
			//Receipt Number
			if(terminalData.get("ReceiptNumber") != null) {		
				String receiptNumber = (String) terminalData.get("ReceiptNumber");
				if(receiptNumber != null && !receiptNumber.trim().equals("")){
					xmlString.append("<ReceiptNumber>").append(escapeXml(receiptNumber.trim())).append("</ReceiptNumber>");	
				}
			}
			
			// Both debit flags are checked, as in createCaptureRequest, and each writes IsDebit
			// only when true.
			boolean isEmvDebit =false;
			boolean isMsdDebit =false;
			if(!evaLanFlag)
			{
				if(terminalData.get("isEMVDebit") != null) {
					isEmvDebit =((Boolean) terminalData.get("isEMVDebit")).booleanValue();	
					if(isEmvDebit)
						xmlString.append("<IsDebit>").append(isEmvDebit).append("</IsDebit>");
				}
				
				if(iccData.get("isDebit") != null) {
					isMsdDebit =((Boolean) iccData.get("isDebit")).booleanValue();	
					if(isMsdDebit)
						xmlString.append("<IsDebit>").append(isMsdDebit).append("</IsDebit>");
				}
			}		
			// This is the same entry condition as in createCaptureRequest: non-debit results 2, 3
			// or 7 on the monerisInterfaceFlag path, or result 3 outside SAF on that path.
			if ((accessor.getTransactionResult()==2 || accessor.getTransactionResult()==3 || accessor.getTransactionResult()==7) &&  monerisInterfaceFlag  && !(isEmvDebit || isMsdDebit) 
					|| (accessor.getTransactionResult()==3 && !SAFIndicator && monerisInterfaceFlag)) {
					
				String retrievalRefNumberStr = null;
				String MAC =null;
				// no MAC is sent when the floor limit constant is set
				if(!(floorLimitConst != null && floorLimitConst.equals("True"))){
					if(iccData.get("MAC") != null)	
						MAC = (String) iccData.get("MAC");
					if(MAC != null && MAC.length() != 0)
						xmlString.append("<MAC>").append(MAC).append("</MAC>");  
				}
					
				if(terminalData.get("RetrievalRefNumber") != null) {
					retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");					
				}
					
				if(retrievalRefNumberStr != null && !retrievalRefNumberStr.equals("")){
					int retrievalRefNumber = Integer.parseInt(retrievalRefNumberStr);
					xmlString.append("<RetrievalRefNumber>").append(retrievalRefNumber).append("</RetrievalRefNumber>");												
				}
				
				// Unlike createCaptureRequest, there is no separate floor-limit-1 branch, so every
				// SAF request here gets the "MF02" replacement.
				if(terminalData != null && terminalData.get("RES_HEADER") != null){											
					String headerMoneris = (String) terminalData.get("RES_HEADER");			    	   
					xmlString.append("<RequestHeader>").append(headerMoneris).append("</RequestHeader>");
				}else if(monerisInterfaceFlag && SAFIndicator){
					if(terminalData.get("HEADER") != null)
						header = (String) terminalData.get("HEADER");
					// header starts as "", so a missing HEADER in SAF mode sends an empty
					// RequestHeader.
					String header_SAF = header.replaceAll("MF00", "MF02");
					xmlString.append("<RequestHeader>").append(header_SAF).append("</RequestHeader>");
				}else if(terminalData.get("HEADER") != null){												
					header = (String) terminalData.get("HEADER");
					xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
				} 
			}
				
			xmlString.append("</EMVCaptureRequest>");
		    
			return xmlString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Builds an EMVAuthorisationRequest for the card reader from tag-keyed hex strings in iccData
	 * and terminalData. The accessor supplies amounts, type, IDs, date, time and reference. The
	 * AID decides whether the debit key elements are sent. Reversals on the monerisInterfaceFlag
	 * path choose a header variant and may append key values to the MAC. SurchargeAmount is reset
	 * to Long 0 and OrigAuthRefNo to Integer 0. iccData must hold tag 57, and LastCallPreAuth must
	 * hold a Boolean. IS_CARD_REMOVED must be a Boolean for reversals on that path that have a
	 * header and were not declined by the card.
	 */
	public static String createXPIAuthorisationRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal)throws STSBusinessLogicException {
		
		StringBuffer xmlString = new StringBuffer();
				 
		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<EMVAuthorisationRequest>");
		boolean isMasterCard = false;
		boolean isVisaCard = false;
		if(terminalData.get("IS_MASTERCARD") != null)
			isMasterCard = (Boolean) (terminalData.get("IS_MASTERCARD"));
		if(terminalData.get("IS_VISACARD") != null)
			isVisaCard = (Boolean) (terminalData.get("IS_VISACARD"));
		
		//wallet registration is sent with a zero amount
		boolean walletFlag = false;
		String PinpadName=null;
		if(terminalData.get("WALLET_FLAG") != null){			
			walletFlag = ((Boolean) terminalData.get("WALLET_FLAG"));
		}
		// There is no DCC amount in this variant: the amount is either 0 for wallet registration
		// or the accessor amount.
		if(walletFlag){
			xmlString.append("<Amnt>").append(0).append("</Amnt>");			
		}else{		
			xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");
		}
		
		xmlString.append("<CashAmnt>").append(accessor.getAmountOther()).append("</CashAmnt>");
		
		boolean monerisInterfaceFlag=false;		
		if(terminalData.get("MONERIS_FLAG") != null){
			monerisInterfaceFlag= (Boolean) terminalData.get("MONERIS_FLAG");
		}
		if(terminalData.get("PINPAD_NAME") != null){
			PinpadName = (String) terminalData.get("PINPAD_NAME");
		}  
		String pemVx820 = null;
		if(terminalData.get("PEM_VX820") != null){
			pemVx820 = (String) terminalData.get("PEM_VX820");
			System.out.println("pemVx820 ::"+pemVx820);
		}
		
		// The PAN is the tag 5A text without one leading zero, else tag 57 up to its first 'D'. A
		// 57 value without a 'D' throws.
		String pan = null;
		if(iccData.get("5A") != null)
			pan = (String) iccData.get("5A");		
		
		if (pan == null || pan.equals(""))
		{
			String track2 = null;
			if(iccData.get("57") != null)
				track2 = (String) iccData.get("57");
			if (track2 != null && track2.length() > 0)
			{
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
		
		xmlString.append("<PAN>").append(pan).append("</PAN>");
		
		int transType = accessor.getTransactionType();
		
		// The expiry from tag 5F24 loses one leading zero, and ExpDate is left out when the tag is
		// missing.
		String ExpiryDate = null;			
		if(iccData.get("5F24") != null)
			ExpiryDate = (String) iccData.get("5F24");
		
		if(ExpiryDate != null ){
			if(ExpiryDate.startsWith("0")) 
			{
				ExpiryDate = ExpiryDate.substring(1);
			}
			xmlString.append("<ExpDate>").append(ExpiryDate).append("</ExpDate>");
		}	
				
		// Type 10 sends 22. The UK-prefixed pinpad with a cash-other amount above 0 sends 9.
		// Otherwise the accessor type is sent.
		if(accessor.getTransactionType() == 10)
			xmlString.append("<TransType>").append(String.valueOf(22)).append("</TransType>");
		else if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") &&  accessor.getAmountOther() > 0)
			xmlString.append("<TransType>").append(9).append("</TransType>");
		else 
			xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		
		xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>"); 
		
		String termCountryCode = new String(accessor.getApacsTerminalCountryCode());
		// strip out any non-alphanumeric characters in the country code
		termCountryCode = stripGarbage(termCountryCode);
		xmlString.append("<TermCountryCode>").append(termCountryCode).append("</TermCountryCode>");
		// EMVTermType comes from tag 9F35 and is left out when missing or empty.
		String emvTermType = null;
		if(iccData.get("9F35") != null)
			emvTermType = (String) iccData.get("9F35");
		
		if(emvTermType != null && !emvTermType.equals(""))
			xmlString.append("<EMVTermType>").append(emvTermType).append("</EMVTermType>");
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");

		// The AID is needed twice: to choose the cryptogram type and to choose between the debit
		// and non-debit element sets further down.
		String aid = "";
		if(iccData.get("4F") != null)
			aid = (String) iccData.get("4F");
		
		int posEntryMode = accessor.getPosEntryMode();

		// Unlike createXPICaptureRequest, the cryptogram fields here do not depend on the
		// IS_MASTERCARD key being present.
		if (posEntryMode == 5)
		{
		xmlString.append("<ICCData>");
		if(iccData.get("9F26") != null)
			xmlString.append("<Crypto>").append((String) iccData.get("9F26")).append("</Crypto>");
		if(iccData.get("82") != null)
			xmlString.append("<AIP>").append((String) iccData.get("82")).append("</AIP>");
		if(iccData.get("9F36") != null)
			xmlString.append("<ATC>").append((String) iccData.get("9F36")).append("</ATC>");
		if(terminalData.get("9F37") != null)
			xmlString.append("<UnPredNum>").append((String) terminalData.get("9F37")).append("</UnPredNum>");
		if(iccData.get("95") != null)
			xmlString.append("<TVR>").append((String) iccData.get("95")).append("</TVR>");

		// The cryptogram type rules are: non-monerisInterfaceFlag type 10 sends 22; a
		// monerisInterfaceFlag AID with the tested prefix sends 0; otherwise the type. The
		// cash-only type then becomes 12, and the UK-prefixed pinpad with cash-other becomes 9.
		int cryptogramTransType = 0;
		if(!monerisInterfaceFlag && accessor.getTransactionType() == 10){
			cryptogramTransType = 22;						
		}else if(monerisInterfaceFlag && aid.trim().startsWith("A000000277")){
			cryptogramTransType = 0;
		}else
		{
			cryptogramTransType = accessor.getTransactionType();
		}
		
		if ( cryptogramTransType == ISO_CASHONLY[0])
		{
			cryptogramTransType = 12;
		}
		
		// The 9 override wins over every value worked out above.
		if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") &&  accessor.getAmountOther() > 0)
			xmlString.append("<CTT>").append(9).append("</CTT>");
		else
			xmlString.append("<CTT>").append(cryptogramTransType).append("</CTT>");
		if(iccData.get("9F10") != null)
			xmlString.append("<IAD>").append((String) iccData.get("9F10")).append("</IAD>");	
		if(iccData.get("4F") != null)
			xmlString.append("<AID>").append((String) iccData.get("4F")).append("</AID>");	
		if(iccData.get("9F09") != null)
			xmlString.append("<AVN>").append((String) iccData.get("9F09")).append("</AVN>");	
		if(iccData.get("9F27") != null)
			xmlString.append("<CID>").append((String) iccData.get("9F27")).append("</CID>");
		// Refunds on the monerisInterfaceFlag path for flagged cards send CVMR as six zero digits,
		// not tag 9F34.
		if(monerisInterfaceFlag && accessor.getTransactionType() == 20 && (isMasterCard || isVisaCard))
		{
			xmlString.append("<CVMR>").append("000000").append("</CVMR>");	
		}
		else if(iccData.get("9F34") != null)
			xmlString.append("<CVMR>").append((String) iccData.get("9F34")).append("</CVMR>");
			
		if(terminalData.get("9F07") != null)
			xmlString.append("<AUC>").append((String) terminalData.get("9F07")).append("</AUC>");	
		else
			xmlString.append("<AUC>").append("").append("</AUC>");
			
		if(iccData.get("9F0D") != null)
			xmlString.append("<IACDefault>").append((String) iccData.get("9F0D")).append("</IACDefault>");				
		else 
			xmlString.append("<IACDefault/>");				
			
		if(iccData.get("9F0E") != null)					
			xmlString.append("<IACDenial>").append((String) iccData.get("9F0E")).append("</IACDenial>");	
		else 					
			xmlString.append("<IACDenial/>");				
			
		if(iccData.get("9F0F") != null)				
			xmlString.append("<IACOnline>").append((String) iccData.get("9F0F")).append("</IACOnline>");	
		else 
			xmlString.append("<IACOnline/>");		
			
		// The PANSeqNo and AuthResponse elements are both written only when tag 5F34 exists. A
		// non-numeric 5F34 throws NumberFormatException from this method.
		int panSeqNum = 0;
		if(iccData.get("5F34") != null){
			String panSeqNo = (String) iccData.get("5F34");
			panSeqNum = Integer.parseInt(panSeqNo);
			if(panSeqNum < 0){
				xmlString.append("<PANSeqNo>").append("").append("</PANSeqNo>");
			}else{
				xmlString.append("<PANSeqNo>").append(panSeqNum).append("</PANSeqNo>");
			}
			
			// For a reversal of a card-declined transaction, the card's response code text is
			// hex-encoded into AuthResponse. EMV_AUTH_RESPONSE_CODE must be present, or getBytes
			// throws.
			if(isReversal && monerisInterfaceFlag && terminalData.get("DECLINED_BYCARD") != null && (Boolean) terminalData.get("DECLINED_BYCARD")) {
				String authrescode = (String) iccData.get("EMV_AUTH_RESPONSE_CODE");
				byte[] authres = authrescode.getBytes();
				String authrescodehex = Hex.toString(authres);
				if (authrescodehex != null && authrescodehex.length() != 0) {
					xmlString.append("<AuthResponse>").append(authrescodehex).append("</AuthResponse>");
				}
			}
		}
		
		xmlString.append("</ICCData>");
		}

		// The reason online code is worked out first and may then be overridden by the TVR check
		// just below.
		int transResult = accessor.getTransactionResult();
		byte reasonOnlineCode_UK[];
    	
		// The reason online code is: modes 81 and 1 give "06"; otherwise result 13 gives "10" for
		// type 20 refunds and "04" for other types; mode 2 or 5 gives "10"; any other mode uses
		// the accessor code.
		if(posEntryMode == 81 || posEntryMode == 1)
		{
			reasonOnlineCode_UK = new byte[2];
			reasonOnlineCode_UK[0] = '0';
			reasonOnlineCode_UK[1] = '6';     			
		}
		else
		{
			// fallback transaction result
			if (transResult == 13)
			{
				// Unlike createAuthorisationRequest, every type 20 refund with result 13 gives
				// "10" here, without needing an extra refund flag.
				reasonOnlineCode_UK = new byte[2];        		
				if(accessor.getTransactionType() == 20)
				{
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';
				}
				else
				{
					reasonOnlineCode_UK[0] = '0';
					reasonOnlineCode_UK[1] = '4';
				}
			}
			else if (posEntryMode == 2)
			{
				reasonOnlineCode_UK = new byte[2];        		
				reasonOnlineCode_UK[0] = '1';
				reasonOnlineCode_UK[1] = '0';
			}
			else if (posEntryMode == 5)
			{
				reasonOnlineCode_UK = new byte[2];        		
				reasonOnlineCode_UK[0] = '1';
				reasonOnlineCode_UK[1] = '0';
			}
			else 
			{
				reasonOnlineCode_UK = accessor.getApacsReasonOnLineCode();
			}
		}
		// For the UK-prefixed pinpad, a fourth TVR hex digit of 8 overrides the code with "09".
		// The TVR must have at least four characters.
		String tvrResult = null;

		String tvr = (String) iccData.get("95");
    	
		// tvr comes from tag 95 and may be null. The null and empty checks keep substring from
		// running on missing data.
		if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && tvr != null && !tvr.equals("")){
			tvrResult = tvr.substring(3,4);
			if(tvrResult != null && tvrResult.equals("8")){
				reasonOnlineCode_UK = new byte[2];
				reasonOnlineCode_UK[0] = '0';
				reasonOnlineCode_UK[1] = '9';
			}
		}
			
		// Only when no code was found does the UK-prefixed pinpad with PEM "07" or "91" get "05"
		// for a Visa-flagged card or "10" for a MasterCard-flagged one. Other cards get no
		// element.
		if (reasonOnlineCode_UK != null && reasonOnlineCode_UK.length > 0)
		{
			xmlString.append("<ReasonOnlineCode>").append(new String(reasonOnlineCode_UK)).append("</ReasonOnlineCode>");
		}		
		else if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && pemVx820 != null && !pemVx820.equals("")
				&& (pemVx820.equals("07") || pemVx820.equals("91")) ){
			if(isVisaCard)
				xmlString.append("<ReasonOnlineCode>").append("05").append("</ReasonOnlineCode>");	
			else if(isMasterCard) 
				xmlString.append("<ReasonOnlineCode>").append("10").append("</ReasonOnlineCode>");	
		}
		
		if(iccData.get("9F33") != null)
			xmlString.append("<TermCap>").append((String) iccData.get("9F33")).append("</TermCap>");
		
		// The PEM is: the UK-prefixed pinpad with "07" or "91" sends 9; any other PEM_VX820 is
		// sent as a number, so "07" becomes 7; otherwise the accessor entry mode.
		if(PinpadName != null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && pemVx820 != null && !pemVx820.equals("")
				&& (pemVx820.equals("07") || pemVx820.equals("91")) )
			xmlString.append("<PEM>").append(9).append("</PEM>");
		else if(pemVx820 != null && !pemVx820.equals(""))
			xmlString.append("<PEM>").append(Integer.parseInt(pemVx820)).append("</PEM>");
		else
			xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
		
		// cardDetails stays null when tag 57 is missing, and the length tests below then throw.
		String cardDetails = null;
		
		if(iccData.get("9B") != null)
			xmlString.append("<TSI>").append((String) iccData.get("9B")).append("</TSI>");
		
		if(iccData.get("57") != null)
			cardDetails = (String) iccData.get("57"); 
		
		boolean evaLanFlag = false;
		if(terminalData.get("EVALAN_FLAG") != null){
			Boolean evalanTerm =  (Boolean) terminalData.get("EVALAN_FLAG");
			evaLanFlag       =  evalanTerm.booleanValue();
		}

		// In EVALAN mode, 'D' becomes '=' before the trailing 'F' digits are removed. The text is
		// then hex-encoded and a "1F" plus sequence-number suffix is added, as in
		// createXPICaptureRequest.
		if( evaLanFlag && cardDetails.length() > 0)
		{                        
			String panSeqNo = null;
			// Replacing before trimming gives the same result as the capture builder's order,
			// because only 'D' characters change and the trim looks only at 'F' characters.
			cardDetails = cardDetails.replace('D', '=');
	    			
			while(cardDetails.charAt(cardDetails.length()-1) == 'F'){
				cardDetails = cardDetails.substring(0, cardDetails.length()-1);
			}
			cardDetails= Hex.toString(cardDetails.getBytes());
			if(iccData.get("5F34") != null)
				panSeqNo = (String) iccData.get("5F34");
			System.out.println("panSeqNo------------::"+panSeqNo);
			    
			// The UK-prefixed pinpad gets a bare "1F" when there is no sequence number; other
			// pinpads get no suffix at all.
			if(PinpadName!= null && !PinpadName.equals("") && PinpadName.startsWith("VX820-XPI-UK") && (panSeqNo == null || panSeqNo.equals(""))){
				cardDetails = cardDetails+ "1F";
			}
			else if(panSeqNo != null && !panSeqNo.equals("")){
				panSeqNo = convertPanSeqToHexString(panSeqNo);
				cardDetails = cardDetails+ "1F"+panSeqNo;
			}
			xmlString.append("<CardDetails>").append(cardDetails).append("</CardDetails>");
		}
		else if(cardDetails.length() > 0)
			xmlString.append("<CardDetails>").append(Hex.toString(cardDetails.getBytes())).append("</CardDetails>");
		    
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
		
		String time = String.valueOf(accessor.getTransactionTime());
		String transTime;
		if (time.length() < 6)
		{
			transTime = "0" + time;
		}
		else
		{
			transTime = time;
		}
		xmlString.append("<Time>").append(transTime).append("</Time>");  
		
		if(terminalData.get("SeqNo") != null) {
			Integer seqNo = (Integer) terminalData.get("SeqNo");
			xmlString.append("<SeqNo>").append(seqNo.intValue()).append("</SeqNo>");		
		}
		// Track2 is the tag 57 text, with its characters hex-encoded as bytes. Chip entries first
		// lose their trailing 'F' digits.
		String track2DataString = null;
		if(iccData.get("57") != null)
			track2DataString = (String) iccData.get("57");
			
		// Both branches hex-encode the same way; only the 'F' trimming differs.
		if (track2DataString != null && track2DataString.length() > 0)
		{				
			if(posEntryMode==5){
				// trailing 'F' padding is removed for chip track2 data
				while (track2DataString.charAt(track2DataString.length()-1) == 'F')
					track2DataString = track2DataString.substring(0, track2DataString.length()-1);
				xmlString.append("<Track2>").append(Hex.toString(track2DataString.getBytes())).append("</Track2>");
			}
			else
				xmlString.append("<Track2>").append(Hex.toString(track2DataString.getBytes())).append("</Track2>");
		}
			
		// IssueNo is written only when tag 5F34 exists and is non-negative. A non-numeric value
		// throws NumberFormatException, which is not caught here.
		int issueNumber = 0;
		if(iccData.get("5F34") != null){
			String issueNumberStr = (String) iccData.get("5F34");
			issueNumber = Integer.parseInt(issueNumberStr);
			if (issueNumber >= 0)
				xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
		}
			
		String label = null;
		if(iccData.get("50") != null)
			label = new String(Hex.fromString((String)iccData.get("50")));
		
		// The language code is worked out once here and used by either AID branch below.
		String MAC =null;
		String languageselect = getLanguageCode(terminalData);
		// Any AID other than those starting with the tested prefix or equal to the tested full AID
		// uses the first set, and writes elements only on the monerisInterfaceFlag path. The else
		// branch, which the existing comment marks as debit, always writes its elements.
		if(!aid.trim().startsWith("A000000277") && !aid.trim().equals("A0000000043060")){
			if(monerisInterfaceFlag){
				// Reversals send MACSERVER and other requests send MAC.
				if(isReversal){
					if(iccData.get("MACSERVER") != null)	
						MAC = (String) iccData.get("MACSERVER");
				}else if(iccData.get("MAC") != null)	
					MAC = (String) iccData.get("MAC");
				// The MAC is left out only for reversals on the monerisInterfaceFlag path that
				// were declined by the card or had the card removed. Those cases write their MAC,
				// with key values appended, in the header block further down.
				if((!isReversal || !monerisInterfaceFlag || (terminalData.get("DECLINED_BYCARD") == null 
						||!(Boolean)terminalData.get("DECLINED_BYCARD")) && (terminalData.get("IS_CARD_REMOVED") == null || 
						!(Boolean) terminalData.get("IS_CARD_REMOVED"))) && MAC != null && MAC.length() != 0)
					xmlString.append("<MAC>").append(MAC).append("</MAC>");  
				xmlString.append("<TransReferenceNumber>").append(accessor.getTransactionReference()).append("</TransReferenceNumber>");
				if(terminalData.get("AccountType") != null){
					String accountType = (String) terminalData.get("AccountType");
					xmlString.append("<AccountType>").append(accountType).append("</AccountType>");					
				}
				xmlString.append("<LanguageCode>").append(languageselect).append("</LanguageCode>");
			}
		}else{
			// debit applications
			if(isReversal && monerisInterfaceFlag){
				if(iccData.get("MACSERVER") != null)	
					MAC = (String) iccData.get("MACSERVER");
			}else if(iccData.get("MAC") != null)	
				MAC = (String) iccData.get("MAC");
			// On the debit path, TransReferenceNumber comes before KeyIndex, CheckDigits and
			// AccountType, and the MAC follows them.
			xmlString.append("<TransReferenceNumber>").append(accessor.getTransactionReference()).append("</TransReferenceNumber>");
			// isDebit is fixed to true on this path, so KeyIndex, CheckDigits and AccountType are
			// written whenever their entries exist, and IsDebit true is written outside EVALAN
			// mode.
			boolean isDebit=true;
			if(!evaLanFlag){
				xmlString.append("<IsDebit>").append(isDebit).append("</IsDebit>");
			}
			if(isDebit){
				if(terminalData.get("EncryptedKeyIndex") != null ){
					String keyIndex =(String) terminalData.get("EncryptedKeyIndex");
					xmlString.append("<KeyIndex>").append(keyIndex).append("</KeyIndex>");	
				}
				if(terminalData.get("CheckDigitString") != null ){
					String checkDigitString = (String) terminalData.get("CheckDigitString");	
					xmlString.append("<CheckDigits>").append(checkDigitString).append("</CheckDigits>");	
				}
			}
			if(isDebit && terminalData.get("AccountType") != null){
				String accountType = (String) terminalData.get("AccountType");
				xmlString.append("<AccountType>").append(accountType).append("</AccountType>");					
			}
			// This is the same MAC rule as on the non-debit path: reversals declined by the card
			// or with the card removed leave the MAC for the header block below.
			if(MAC != null && !MAC.equals("") &&
					(!isReversal || !monerisInterfaceFlag || (terminalData.get("DECLINED_BYCARD") == null 
					||!(Boolean)terminalData.get("DECLINED_BYCARD")) && (terminalData.get("IS_CARD_REMOVED") == null || 
					!(Boolean) terminalData.get("IS_CARD_REMOVED"))))
				xmlString.append("<MAC>").append(MAC).append("</MAC>");  
			if(monerisInterfaceFlag){
				xmlString.append("<LanguageCode>").append(languageselect).append("</LanguageCode>");
			}
		}
			
		// The surcharge is reset to Long 0 before the check, so it goes into one request only.
		// Only positive amounts are written.
		if(terminalData.get("SurchargeAmount") != null){
			Long surchargeAmount=(Long) terminalData.get("SurchargeAmount");				
			terminalData.put("SurchargeAmount", new Long(0));
			if(surchargeAmount.longValue()>0){
				xmlString.append("<SurchargeAmount>").append(surchargeAmount.longValue()).append("</SurchargeAmount>");	
			}
		}
	    		
		// Type 10 without monerisInterfaceFlag reads RetRefNO, and every other request reads
		// RetrievalRefNumber.
		String retrievalRefNumberStr = null;
	    		
		if(accessor.getTransactionType() == 10 && !monerisInterfaceFlag)  {
			if(terminalData.get("RetRefNO") != null){
				retrievalRefNumberStr = (String) terminalData.get("RetRefNO");
			}
		}else{
			if(terminalData.get("RetrievalRefNumber") != null) {
				retrievalRefNumberStr = (String) terminalData.get("RetrievalRefNumber");				
			}
		}
    		
		// The parse to int runs before the pinpad check, so non-numeric text throws even for
		// pinpads that would not send the element.
		if(retrievalRefNumberStr != null && !retrievalRefNumberStr.equals("")){
			int retrievalRefNumber = Integer.parseInt(retrievalRefNumberStr);
			// the retrieval reference number is not sent for VX820-XPI-UK pinpads
			if(PinpadName != null && !PinpadName.equals("") && !PinpadName.startsWith("VX820-XPI-UK"))
				xmlString.append("<RetrievalRefNumber>").append(retrievalRefNumber).append("</RetrievalRefNumber>");												
		}
	    		
		// On the monerisInterfaceFlag path, reversals of type 10 send the Long AUTHID from
		// iccData. Every other case sends the stored Integer OrigAuthRefNo.
		if(terminalData.get("OrigAuthRefNo") != null ){
			if(monerisInterfaceFlag && isReversal  && accessor.getTransactionType() == 10 ){					
				Long authId = (Long) iccData.get("AUTHID");					
				if(authId != null)
					xmlString.append("<OrigAuthRefNo>").append(String.valueOf(authId.longValue())).append("</OrigAuthRefNo>");
			}else{
				Integer origAuthRefNo = (Integer) terminalData.get("OrigAuthRefNo"); 
				xmlString.append("<OrigAuthRefNo>").append(origAuthRefNo.intValue()).append("</OrigAuthRefNo>");
			}
		}
		// IsMACReversal is sent only for reversals on the monerisInterfaceFlag path with
		// IS_MAC_REVARSAL set, and always as true.
		boolean isRevarsalMAC = false;
		if(terminalData.get("IS_MAC_REVARSAL") != null)
			isRevarsalMAC=((Boolean) terminalData.get("IS_MAC_REVARSAL"));
		if(isRevarsalMAC && isReversal && monerisInterfaceFlag){
			xmlString.append("<IsMACReversal>").append(isRevarsalMAC).append("</IsMACReversal>");
		}
		// HEADER is read once here. The card-removed and MAC-reversal branches below only run when
		// it is present.
		String header = null;
		if(terminalData.get("HEADER") != null) {
			header = (String) terminalData.get("HEADER");					
		}  
				
		// The header and MAC for reversals are chosen in this order: declined by the card; card
		// removed; MAC reversal with "MO" replaced by "MR"; otherwise the plain header. Only the
		// first two append key values to the MAC.
		if(isReversal && monerisInterfaceFlag && terminalData.get("DECLINED_BYCARD") != null && (Boolean) terminalData.get("DECLINED_BYCARD")){
			// reversal of a card-declined transaction: the response header is resent as "MI" and the keys are appended to the MAC
			if(terminalData != null && terminalData.get("RES_HEADER") != null){
				// replaceAll changes every "MO" in the response header to "MI", not only the
				// first.
				String headerMoneris = (String) terminalData.get("RES_HEADER");
				headerMoneris = headerMoneris.replaceAll("MO", "MI");
				xmlString.append("<RequestHeader>").append(headerMoneris).append("</RequestHeader>");
				String TAK="";
				String TPK="";
				String TMK="";
				// && binds tighter than ||, so the keys are appended when at least one of TAK, TPK
				// or TKME is non-empty. Traces: MAC "M" with TAK "a" and TKME "c" gives "M|a|c";
				// with only TPK "b" it gives "M||b"; with only TKME "c" it gives "M|||c".
				if(iccData.get("TAK") != null && !iccData.get("TAK").equals("") || iccData.get("TPK") != null && !iccData.get("TPK").equals("") || iccData.get("TKME") != null && !iccData.get("TKME").equals("")){
					if(iccData.get("TAK") != null){
						TAK = (String) iccData.get("TAK");
						MAC = MAC+"|"+TAK;
					}else{
						MAC = MAC+"|";
					}
					if(iccData.get("TPK") != null){
						TPK = (String) iccData.get("TPK");
						MAC = MAC+"|"+TPK;
					}else if(iccData.get("TAK") == null){
						MAC = MAC+"|";
					}
					if(iccData.get("TKME") != null){
						TMK = (String) iccData.get("TKME");
						MAC = MAC+"|"+TMK;
					}
				}
			}
			
			// The MAC is written here because the AID-dependent blocks above left it out for
			// card-declined reversals. It carries any key suffixes built just above.
			if(MAC != null && MAC.length() != 0)
				xmlString.append("<MAC>").append(MAC).append("</MAC>"); 
		}else if(header != null && isReversal && monerisInterfaceFlag && ((Boolean) terminalData.get("IS_CARD_REMOVED"))){
			// reversal after card removal: the response header is resent as "MC"
			if(terminalData != null && terminalData.get("RES_HEADER") != null){
				// For card removal, every "MO" in the response header becomes "MC". The keys are
				// appended to the MAC in the same way as in the card-declined branch.
				String headerMoneris = (String) terminalData.get("RES_HEADER");
				headerMoneris = headerMoneris.replaceAll("MO", "MC");
				xmlString.append("<RequestHeader>").append(headerMoneris).append("</RequestHeader>");
				String TAK="";
				String TPK="";
				String TMK="";
				if(iccData.get("TAK") != null && !iccData.get("TAK").equals("") || iccData.get("TPK") != null && !iccData.get("TPK").equals("") || iccData.get("TKME") != null && !iccData.get("TKME").equals("")){
					if(iccData.get("TAK") != null){
						TAK = (String) iccData.get("TAK");
						MAC = MAC+"|"+TAK;
					}else{
						MAC = MAC+"|";
					}
					if(iccData.get("TPK") != null){
						TPK = (String) iccData.get("TPK");
						MAC = MAC+"|"+TPK;
					}else if(iccData.get("TAK") == null){
						MAC = MAC+"|";
					}
					if(iccData.get("TKME") != null){
						TMK = (String) iccData.get("TKME");
						MAC = MAC+"|"+TMK;
					}
				}
			}
			
			if(MAC != null && MAC.length() != 0)
				xmlString.append("<MAC>").append(MAC).append("</MAC>"); 
		}else if(header != null && isReversal && monerisInterfaceFlag && isRevarsalMAC){		
			// Every "MO" in HEADER becomes "MR". In this branch no MAC is written here; the MAC
			// written above stands.
			header = header.replaceAll("MO", "MR");
			xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
		}else if(header != null){    	   
			xmlString.append("<RequestHeader>").append(header).append("</RequestHeader>");
		} 
			
		// EVALAN requests add the PIN block and KSN from terminalData, and record and batch
		// numbers for pinpads other than the UK-prefixed one.
		if(evaLanFlag){
			String PINBlock =null;
			String KSN=null;
			if(terminalData.get("PINBLOCK") != null)
				PINBlock= (String) terminalData.get("PINBLOCK"); 
			if(terminalData.get("KSN") != null)
				KSN= (String) terminalData.get("KSN");
			if(PINBlock != null && PINBlock.length() != 0)
				xmlString.append("<PINBlock>").append(PINBlock).append("</PINBlock>");
			if(KSN != null && KSN.length() != 0)
				xmlString.append("<KSN>").append(KSN).append("</KSN>");	
			// A null or empty PinpadName also leaves out the record and batch numbers.
			if(terminalData.get("Record_Number") != null){
				Integer recordNo = (Integer) terminalData.get("Record_Number");
				if(PinpadName != null && !PinpadName.equals("") && !PinpadName.startsWith("VX820-XPI-UK"))
					xmlString.append("<RecordNumber>").append(recordNo.intValue()).append("</RecordNumber>");
			}
			if(terminalData.get("Batch_Number") != null){
				Integer batchNo = (Integer) terminalData.get("Batch_Number");
				if(PinpadName != null && !PinpadName.equals("") && !PinpadName.startsWith("VX820-XPI-UK"))
					xmlString.append("<BatchNumber>").append(batchNo.intValue()).append("</BatchNumber>");
			}
		}
		// OrigAuthRefNo is left as a non-null Integer 0 after every call, so the next call's null
		// check still passes and sends 0.
		terminalData.put("OrigAuthRefNo", new Integer(0));
			
		// DoReversal is written as the text True or False.
		if (isReversal)
		{
			xmlString.append("<DoReversal>").append("True").append("</DoReversal>");
		}
		else 
		{
			xmlString.append("<DoReversal>").append("False").append("</DoReversal>");
		}
			
		boolean walletRequest = false;
		if(terminalData.get("WALLET_REQUEST") != null){		
			walletRequest = ((Boolean) terminalData.get("WALLET_REQUEST")).booleanValue();				
		}
			
		//Preauth change
		if(((Boolean) terminalData.get("LastCallPreAuth")).booleanValue()){
			xmlString.append("<PreAuthFlag>").append("true").append("</PreAuthFlag>");
		}
			
		// Only card-declined reversals on the monerisInterfaceFlag path get the fixed reversal
		// reason code.
		if(monerisInterfaceFlag && isReversal && terminalData.get("DECLINED_BYCARD") != null && (Boolean) terminalData.get("DECLINED_BYCARD")){
			String reversalReseasoncode = "990";
			xmlString.append("<ReversalReasonCode>").append(reversalReseasoncode).append("</ReversalReasonCode>");
		} 
			
		// the application label is taken from the preferred name (9F12), else from the label (50)
		if(monerisInterfaceFlag && posEntryMode == 5 && ((Boolean) terminalData.get("LastCallPreAuth"))){
			// The label tags hold hex text. Hex.fromString turns it into bytes, which become a
			// String with the platform default charset and are then XML-escaped. If neither tag is
			// present, an empty ApplicationLabel is written.
			String applPrefName = "";
			if(iccData.get("9F12") != null)			
				applPrefName = new String(Hex.fromString((String)iccData.get("9F12")));
			else if(iccData.get("50") != null)			
				applPrefName = new String(Hex.fromString((String)iccData.get("50")));
					
			xmlString.append("<ApplicationLabel>").append(escapeXml(applPrefName)).append("</ApplicationLabel>");
		}
		xmlString.append("</EMVAuthorisationRequest>");
		return xmlString.toString(); 
		
	}
	
	/**
	 * Pads a one-character PAN sequence number to two characters ("1" becomes "01") and returns
	 * Hex.toString of the characters' bytes. A null or empty input, or any exception, uses "00"
	 * instead.
	 */
	private static String convertPanSeqToHexString(String panSeqNo){
		String panSeqHexStr=null;
		// Longer inputs are used unchanged, so "123" is encoded as three bytes, not two.
		try{
			if(panSeqNo != null && !panSeqNo.equals(""))
				if(panSeqNo.length() == 1)
					panSeqHexStr = "0"+panSeqNo;
				else
					panSeqHexStr = panSeqNo;
			else
				panSeqHexStr = "00";
			panSeqHexStr = Hex.toString(panSeqHexStr.getBytes());
		}catch(Exception ex){
			panSeqHexStr = "00";
			panSeqHexStr = Hex.toString(panSeqHexStr.getBytes());
		}
		return panSeqHexStr;
	}
	
	// maps the selected and configured languages to the language code sent to the host
	private static String getLanguageCode(Hashtable terminalData){
		// Both settings default to "en", so a missing key behaves like English.
		String languageselect = "en";
		String configLanguage = "en";
		try{
			if(terminalData.get("languageselect") != null)
				languageselect = (String) terminalData.get("languageselect");
			if(terminalData.get("CONFIG_LANGUAGE") != null)
				configLanguage = (String) terminalData.get("CONFIG_LANGUAGE");
			// The mapping is: en/en gives "03", fr/fr "04", selected fr with configured en "05",
			// and selected en with configured fr "06". Any other pair, such as "de" with "en",
			// gives "03".
			if(languageselect.equals("en") && configLanguage.equals("en"))
				languageselect = "03";
			else if(languageselect.equals("fr") && configLanguage.equals("fr"))
				languageselect = "04";
			else if(languageselect.equals("fr") && configLanguage.equals("en"))
				languageselect = "05";
			else if(languageselect.equals("en") && configLanguage.equals("fr"))
				languageselect = "06";
			else
				languageselect = "03";
			return languageselect;
		}catch(Exception e){
			System.out.println("EXCEPTION IN GETLANGUAGECODE METHOD::languageselect::"+languageselect);
			// A non-String entry throws ClassCastException from the cast and also ends here with
			// "03".
			languageselect = "03";
			return languageselect;
		}
	}
	
	/**
	 * Keeps only ASCII letters and digits, in their order: "G B-1" becomes "GB1". s must not be
	 * null, because its length is read directly. The result grows by string concatenation, one
	 * character at a time.
	 */
	public static String stripGarbage(String s)
	{
		// Characters outside this list, including accented letters and spaces, are dropped.
		String good = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
		String result = "";
		for (int i = 0; i < s.length(); i++)
		{
			if (good.indexOf(s.charAt(i)) >= 0)
				result = result + s.charAt(i);
		}
		return result;
	}
	/**
	 * Escapes the five XML special characters, so A&B<C becomes A&amp;B&lt;C. A null input gives
	 * null.
	 */
	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		// The buffer starts at the input length and grows as escapes lengthen the result.
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				case '\'': result.append("&apos;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
	/**
	 * XORs every byte together: {0x01, 0x02, 0x04} gives 0x07, and an empty array gives 0. inData
	 * must not be null.
	 */
	public static byte calculateLRC(byte[] inData)
	{
		byte lrc = 0;
		for(int i=0; i<inData.length; i++)
		{
			lrc ^= inData[i];
		}
		
		return lrc;	    	
	}
	    
	/**
	 * Builds an EMVAuthorisationRequest for gift cards, using the accessor-based rules of
	 * createAuthorisationRequest without DCC, wallet, gratuity, card-reader, PIN, MAC or key
	 * handling. It always sends the accessor amount, TermCap and the raw entry mode as PEM.
	 * ActivationCode is cleared in terminalData afterwards. LastCallPreAuth must hold a Boolean,
	 * and the accessor's track 2 must not be null.
	 */
	public static String createGiftCardAuthorisationRequest(STSEMVAPACSDataAccess accessor, Hashtable iccData,Hashtable terminalData, boolean isReversal)throws STSBusinessLogicException {
			
		StringBuffer xmlString = new StringBuffer();
					 
		xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
		xmlString.append("<EMVAuthorisationRequest>");
			
		// There is no wallet or DCC choice: the accessor amount is always sent.
		xmlString.append("<Amnt>").append(accessor.getAmount()).append("</Amnt>");
		xmlString.append("<CashAmnt>").append(accessor.getAmountOther()).append("</CashAmnt>");
			
		String issuerCode =null;
		if(terminalData.get("ISSUER_CODE") != null  && !terminalData.get("ISSUER_CODE").equals("") ){
			issuerCode = (String) terminalData.get("ISSUER_CODE");
		}
			
		String pan = accessor.getApplPAN();
			
		if (pan == null || pan.equals(""))
		{
			byte[] track2Data = accessor.getTrack2EquivalentData();
			if (track2Data != null && track2Data.length > 0)
			{
				String track2 = Hex.toString(track2Data);
				int endIndex = track2.indexOf('D');
				pan = track2.substring(0, endIndex);
			}
			else 
			{
				pan = "";
			}
		}
		else if (pan.startsWith("0")) 
		{
			pan = pan.substring(1);
		}
			
		xmlString.append("<PAN>").append(pan).append("</PAN>");
			
		int transType = accessor.getTransactionType();
			
		// ExpDate is left out for types 51 to 55. There is no APPEND_EXP_YEAR prefix in this
		// variant.
		if(transType != 53 && transType != 55 &&  transType != 54 && transType != 51 && transType != 52){
			xmlString.append("<ExpDate>").append(String.valueOf(accessor.getApplExpirationDate())).append("</ExpDate>");
		}
			 
		if (accessor.getTransactionType() == 10)
		{
			xmlString.append("<TransType>").append(String.valueOf(22)).append("</TransType>");
		}
		else
		{
			xmlString.append("<TransType>").append(String.valueOf(accessor.getTransactionType())).append("</TransType>");
		}
			
		xmlString.append("<CurrCode>").append(new String(accessor.getApacsTransactionCurrencyCode())).append("</CurrCode>");
		String termCountryCode = new String(accessor.getApacsTerminalCountryCode());
		// strip out any non-alphanumeric characters in the country code
		termCountryCode = stripGarbage(termCountryCode);
		System.out.println("termCountryCode ::"+termCountryCode );
		xmlString.append("<TermCountryCode>").append(termCountryCode).append("</TermCountryCode>");
			
		xmlString.append("<EMVTermType>").append(new String(accessor.getApacsEmvTerminalType())).append("</EMVTermType>");
			
		xmlString.append("<TID>").append(accessor.getTerminalID()).append("</TID>"); 
		xmlString.append("<MID>").append(accessor.getMerchantID()).append("</MID>");
			
		int posEntryMode = accessor.getPosEntryMode();
		int transResult = accessor.getTransactionResult();
			
		byte[] reasonOnlineCode_UK;
		boolean swipeFallabck = false;
		boolean chipFallabck = false;
		boolean xpiMCRefundFlag = false;
		if(terminalData.get("isSwipeFallback") != null){
			swipeFallabck = (Boolean) terminalData.get("isSwipeFallback");
		}
		if(terminalData.get("isChipFallback") != null){
			chipFallabck = (Boolean) terminalData.get("isChipFallback");
		}
		boolean isVisaCard = false;
		if(terminalData.get("IS_VISACARD") != null){			
			isVisaCard = ((Boolean) terminalData.get("IS_VISACARD"));
		}
		boolean isMasterCard = false;
		if(terminalData.get("IS_MASTERCARD") != null){			
			isMasterCard = ((Boolean) terminalData.get("IS_MASTERCARD"));
		}
	    	
		// Mode 1 always uses the fallback codes here ("21" swipe, "04" chip, else "10"), with no
		// reader or USA conditions. Mode 81 gives "06".
		if(posEntryMode == 81 || posEntryMode == 1 )
		{
			if (posEntryMode == 1 ){ 
				reasonOnlineCode_UK = new byte[2];
				if(swipeFallabck){
					reasonOnlineCode_UK[0] = '2';
					reasonOnlineCode_UK[1] = '1';     		
				} else if(chipFallabck){
					reasonOnlineCode_UK[0] = '0';
					reasonOnlineCode_UK[1] = '4';
				}    	      
				else {
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';
				}     		 	
			} else {
				reasonOnlineCode_UK = new byte[2];
				reasonOnlineCode_UK[0] = '0';
				reasonOnlineCode_UK[1] = '6';     			
			}
		}
		else
		{
			// fallback transaction result
			if (transResult == 13)
			{
				// xpiMCRefundFlag keeps its initial false in this method, so result 13 gives "04"
				// here, including for type 20.
				reasonOnlineCode_UK = new byte[2];        		
				if(accessor.getTransactionType() == 20 && xpiMCRefundFlag )
				{
					reasonOnlineCode_UK[0] = '1';
					reasonOnlineCode_UK[1] = '0';
				}
				else
				{
					reasonOnlineCode_UK[0] = '0';
					reasonOnlineCode_UK[1] = '4';
				}
			}
			else if (posEntryMode == 2)
			{
				reasonOnlineCode_UK = new byte[2];        		
				reasonOnlineCode_UK[0] = '1';
				reasonOnlineCode_UK[1] = '0';
			}
			else 
			{
				reasonOnlineCode_UK = accessor.getApacsReasonOnLineCode();
			}
		}
		if (reasonOnlineCode_UK != null && reasonOnlineCode_UK.length > 0)
		{
			xmlString.append("<ReasonOnlineCode>").append(new String(reasonOnlineCode_UK)).append("</ReasonOnlineCode>");
		}
		// TermCap always comes from the accessor here; there is no PEM_VX820 override.
		byte[] terminalCapabilities = accessor.getTerminalCap();
		if (terminalCapabilities != null && terminalCapabilities.length > 0)
		{
			xmlString.append("<TermCap>").append(Hex.toString(terminalCapabilities)).append("</TermCap>");
		}
			
		// PEM is the accessor entry mode as is, with no pinpad or acquirer remapping.
		xmlString.append("<PEM>").append(posEntryMode).append("</PEM>");
			
		byte[] transactionStatusInfo = accessor.getTransactStatusInformation();
		if (transactionStatusInfo != null && transactionStatusInfo.length != 0)
		{
			xmlString.append("<TSI>").append(Hex.toString(transactionStatusInfo)).append("</TSI>");
		}
			
		// Card details use the same sentinel trimming as the other accessor builders, and are
		// always written as hex, even when empty.
		byte[] cardDetails = new byte[0];
		if (posEntryMode != 5)
		{
			cardDetails = accessor.getTrack2EquivalentData();
		}
		else
		{
			byte[] cardDetailsChip = accessor.getApacsCardDetails();
			// support track2 data with "+=" or "=/" separators as well as just '='
			if (cardDetailsChip != null)
			{
				// Find sentinel character
				int sentinalIndex = cardDetailsChip.length - 1;
				while (sentinalIndex >= 0 && cardDetailsChip[sentinalIndex] != 0x1F)
				{
					sentinalIndex--;
				}

				int removeCount = 0;
				while ((sentinalIndex - removeCount) > 0 && cardDetailsChip[sentinalIndex - removeCount - 1] == 0x3F)
				{
					removeCount++;
				}
				if (removeCount > 0)
				{
					cardDetails = new byte[cardDetailsChip.length - removeCount];
					System.arraycopy(cardDetailsChip, 0, cardDetails, 0, sentinalIndex - removeCount);
					System.arraycopy(cardDetailsChip, sentinalIndex, cardDetails, sentinalIndex - removeCount, cardDetailsChip.length - sentinalIndex);
				}
				else
				{
					cardDetails = cardDetailsChip;
				}
			} 
		}
		// There is no "3F" suffix rule in this variant.
		xmlString.append("<CardDetails>").append(Hex.toString(cardDetails)).append("</CardDetails>");
			
		xmlString.append("<Date>").append(String.valueOf(accessor.getTransactionDate())).append("</Date>");
			
		String time = null;
		time = String.valueOf(accessor.getTransactionTime());
		String transTime;
		if (time.length() < 6)
		{
			transTime = "0" + time;
		} else
		{
			transTime = time;
		}
				   
		xmlString.append("<Time>").append(transTime).append("</Time>");
		xmlString.append("<SeqNo>").append(accessor.getTransactSeqCounter()).append("</SeqNo>");
				    
		// The length is read directly, so getTrack2EquivalentData must not return null.
		byte[] track2Data = accessor.getTrack2EquivalentData();
		if (track2Data.length > 0)
		{
			if(posEntryMode==5){
				// trailing 'F' padding is removed for chip track2 data
				String track2DataString = Hex.toString(track2Data);
				while (track2DataString.charAt(track2DataString.length()-1) == 'F')
					track2DataString = track2DataString.substring(0, track2DataString.length()-1);
				xmlString.append("<Track2>").append(track2DataString).append("</Track2>");
			}
			else
				xmlString.append("<Track2>").append(Hex.toString(track2Data)).append("</Track2>");
		}
		// A negative PAN sequence number is sent as IssueNo 0.
		int issueNumber = accessor.getApplPANSeqNo();
		if (issueNumber >= 0) {
			xmlString.append("<IssueNo>").append(String.valueOf(issueNumber)).append("</IssueNo>");
		}
		else
		{
			xmlString.append("<IssueNo>0</IssueNo>");
		}
		
		if (isReversal)
		{
			xmlString.append("<DoReversal>").append("True").append("</DoReversal>");
		}
		else 
		{
			xmlString.append("<DoReversal>").append("False").append("</DoReversal>");
		}
					
		String avsDetails = (String) iccData.get("AVSDetails");
		if(avsDetails != null && !avsDetails.equals("")){
			xmlString.append("<AVSDetails>").append(escapeXml(avsDetails)).append("</AVSDetails>");
		}
					
		boolean walletRequest = false;
		if(terminalData.get("WALLET_REQUEST") != null){		
			walletRequest = ((Boolean) terminalData.get("WALLET_REQUEST")).booleanValue();				
		}
						
		//Preauth change
		if(((Boolean) terminalData.get("LastCallPreAuth")).booleanValue())
			xmlString.append("<PreAuthFlag>").append("true").append("</PreAuthFlag>");
						
		// The fuel block follows the same rules as the other builders: two-digit codes, the loop
		// stops at the first zero value, and optional tax fields.
		boolean isFuelCard = false;
		if(iccData.get("FuelDetailsFlag") != null)
		{
			isFuelCard = ((Boolean) iccData.get("FuelDetailsFlag")).booleanValue();
		}
		if (isFuelCard)
		{
		FuelCardDetails fuelDetails = (FuelCardDetails) iccData.get("FuelDetails");
		if (fuelDetails != null) 
		{
		xmlString.append("<FuelCardData>");
		String regNo = fuelDetails.getVehicleRegistrationNumber();
		if (regNo != null && regNo.length() != 0)
		{
		xmlString.append("<VehicleRegNo>").append(escapeXml(regNo)).append("</VehicleRegNo>");
		}
		
		long mileage = fuelDetails.getKilometreMileage();
		if (mileage != -1)
		{
		xmlString.append("<Mileage>").append(mileage).append("</Mileage>");
		}
		
		xmlString.append("<CompanyID>");
		if (fuelDetails.getCompanyID())
		{
			xmlString.append("1");
		}
		else 
		{
			xmlString.append("0");
		}
		xmlString.append("</CompanyID>");	
		long[] codes = fuelDetails.getProductCodes();
		long[] values = fuelDetails.getProductValues();
		long[] quantities = fuelDetails.getProductQuantities();
		
		String[] taxCodes = fuelDetails.getTaxCodes();
		long[] rates = fuelDetails.getTaxRates();
		long[] taxValues = fuelDetails.getTaxValues();
		
		// Products after the first zero value are not sent.
		for (int i = 0; i < codes.length && values[i] != 0; i++) 
		{
		xmlString.append("<FuelProdDetails>");
		String code = Long.toString(codes[i]);
		String prodCode;
		if (code.length() < 2) 
		{
		prodCode = "0" + code;
		}
		else 
		{
			 prodCode = code;
		}
		xmlString.append("<ProdCode>").append(prodCode).append("</ProdCode>");
		xmlString.append("<Value>").append(values[i]).append("</Value>");
		xmlString.append("<Quantity>").append(quantities[i]).append("</Quantity>");
		
		if (taxCodes[i] != null && taxCodes[i].length() != 0) 
		{
			xmlString.append("<TaxCode>").append(taxCodes[i]).append("</TaxCode>");
		}
		
		if (rates[i] != 0) 
		{
			xmlString.append("<TaxRate>").append(rates[i]).append("</TaxRate>");
		}
		
		if (taxValues[i] != 0) 
		{
			xmlString.append("<TaxValue>").append(taxValues[i]).append("</TaxValue>");
		}
		xmlString.append("</FuelProdDetails>");
		}
		xmlString.append("</FuelCardData>");
		}
		}
						
		//Activation Code
		String securityCode=null;
		if( terminalData.get("ActivationCode") != null)
		{
			securityCode= (String) terminalData.get("ActivationCode");
			if(securityCode != null && securityCode.length() != 0)
				xmlString.append("<ActivationCode>").append(securityCode).append("</ActivationCode>");
		}
		// Clearing the code after use means it goes into one request only.
		terminalData.put("ActivationCode", "");
					
		xmlString.append("</EMVAuthorisationRequest>");        
						
		return xmlString.toString();
	}

}
