/*
 * Pairs each EMV data element the PIN pad reports in a DOL reply with its tag bytes and the byte
 * width of its reply field, as a tag array X and an int XLen. The widths set where each field
 * starts in a fixed-layout reply, so changing one shifts every field after it. All fields are
 * public static and not final, so any code can change them and every user sees the change.
 */
package MelviRo.Ingenico.request;

/**
 * Tags and field lengths (bytes) of the data object lists the PIN pad returns. Fixed lengths are
 * the widths of the DOL reply fields; for the variable fields (AID, 9F10, track 2 data) the
 * length is the largest value and the reply carries a 2-byte length before the value.
 */
public class DOLConfigurationTagList {
	/**
	 * The field order here has no effect; only each tag and its Len pair matter.
	 */
	public static byte[] PAN = { 0x5A };
	public static int PANLen = 10;
	public static byte[] APPExpDate = { 0x5F, 0x24 };
	public static int APPExpDateLen = 3;
	public static byte[] APPEffectiveDate = { 0x5F, 0x25 };
	public static int APPEffectiveDateLen = 3;
	public static byte[] AID = { 0x4F };
	public static int AIDLen = 16;
	public static byte[] PANSeqNo = { 0x5F, 0x34 };
	public static int PANSeqNoLen = 1;
	public static byte[] AppLabel = { 0x50 };
	public static int AppLabelLen = 16;
	/**
	 * Tag bytes above 0x7F need a (byte) cast because Java bytes are signed.
	 */
	public static byte[] AppPrefferedName = { (byte) 0x9F, 0x12 };
	public static int AppPrefferedNameLen = 16;
	public static byte[] cardholderName = { 0x5F, 0x20 };
	public static int cardholderNameLen = 26;
	public static byte[] Track2eqvData = { 0x57 };
	public static int Track2eqvDataLen = 19;
	public static byte[] AUC = { (byte) 0x9F, 0x07 };
	public static int AUCLen = 2;
	public static byte[] AVN = { (byte) 0x9F, 0x09 };
	public static int AVNLen = 2;
	public static byte[] TransVerifResult = { (byte) 0x95 };
	public static int TransVerifResultLen = 5;
	/**
	 * TVR refers to the same array object as TransVerifResult, so both name tag 95, but TVRLen is
	 * a separate int: changing TransVerifResultLen does not change it.
	 */
	public static byte[] TVR = TransVerifResult;
	public static int TVRLen = 5;
	public static byte[] AppCryptogram = { (byte) 0x9F, 0x26 };
	public static int AppCryptogramLen = 8;
	public static byte[] CryptoInfoData = { (byte) 0x9F, 0x27 };
	public static int CryptoInfoDataLen = 1;
	public static byte[] UnpredNum = { (byte) 0x9F, 0x37 };
	public static int UnpredNumLen = 4;
	public static byte[] CVM = { (byte) 0x9F, 0x34 };
	public static int CVMLen = 3;
	public static byte[] IAD = { (byte) 0x9F, 0x10 };
	/**
	 * 32 is the largest issuer application data length accepted; a shorter value fills only part
	 * of the field.
	 */
	public static int IADLen = 32;
	public static byte[] AppTxnCounter = { (byte) 0x9F, 0x36 };
	public static int AppTxnCounterLen = 2;
	public static byte[] TxnStatusInfo = { (byte) 0x9B };
	public static int TxnStatusInfoLen = 2;
	/**
	 * TranStatusInfo shares the array of TxnStatusInfo (tag 9B), and TranStatusInfoLen is its own
	 * int, the same as with TVR.
	 */
	public static byte[] TranStatusInfo = TxnStatusInfo;
	public static int TranStatusInfoLen = 2;
	public static byte[] IACDefault = { (byte) 0x9F, 0x0D };
	public static int IACDefaultLen = 5;
	public static byte[] IACDenial = { (byte) 0x9F, 0x0E };
	public static int IACDenialLen = 5;
	public static byte[] IACOnline = { (byte) 0x9F, 0x0F };
	public static int IACOnlineLen = 5;
	public static byte[] termType = { (byte) 0x9F, 0x35 };
	public static int termTypeLen = 1;
	public static byte[] AIP = { (byte) 0x82 };
	public static int AIPLen = 2;
	public static byte[] TermCapability = { (byte) 0x9F, 0x33 };
	/**
	 * Three bytes, the same width as the 3-byte terminal capability values in
	 * TerminalCommandConstants (for example MChipAboveCVMTermCapsValue).
	 */
	public static int TermCapabilityLen = 3;
	public static byte[] terDecisionAfterAC = { (byte) 0xDF, 0x31 };
	public static int terDecisionAfterACLen = 1;
	public static byte[] ContactLessInfoOut = { (byte) 0xDF, 0x38 };
	public static int ContactLessInfoOutLen = 2;
	public static byte[] CVMOUTResult = { (byte) 0xDF, 0x6F };
	public static int CVMOUTResultLen = 2;
	public static byte[] Track2DataMC = { (byte) 0x9F, 0x6B };
	/**
	 * Has the same 19-byte width as Track2eqvData, tag 57.
	 */
	public static int Track2DataMCLen = 19;
	public static byte[] PEM = { (byte) 0x9F, 0x39 };
	public static int PEMLen = 1;
	public static byte[] VisaConLessOfflineAmount = { (byte) 0x9F, 0x5D };
	public static int VisaConLessOfflineAmountLen = 6;
}
