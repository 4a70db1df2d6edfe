/*
 * Holds, in one place, the bytes that make up the PIN pad's command APDUs: the class and end bytes
 * shared by every command, the INS of each command group with the P1 and P2 values that choose the
 * operation, the EMV tags put into TLV data, and fixed values sent with those tags. Parameters are
 * one-byte arrays so they can be joined directly into an APDU; a few prompt numbers are plain
 * bytes, and several values are hex text instead of raw bytes, so the two kinds are converted
 * differently by the code that builds a command. The tag arrays are final references, but their
 * contents can still be changed, which every user would then see.
 */
package MelviRo.Ingenico.request;

/**
 * Command bytes, EMV tags and fixed values of the Ingenico PIN pad commands. A command APDU is
 * CLA INS P1 P2 [Lc] [data] Le; EMV level 2 commands (INS 81) carry a 2-byte Lc, the others a
 * 1-byte Lc.
 */
public class TerminalCommandConstants {
	/**
	 * First byte of every command APDU.
	 */
	public static final byte[] CLA = { (byte) 0xFF };
	/**
	 * Last byte of every command APDU.
	 */
	public static final byte[] Le = { 0x00 };

	// EMV level 2 (INS 81); P1 05, 11, 20 and 24 are the application-selection flag, the
	// selection override, the DOL read-back and the contactless option
	public static final byte[] EMVL2INS = { (byte) 0x81 };
	/**
	 * Starting a transaction uses P1 01; P2 chooses contact (00) or contactless (01).
	 */
	public static final byte[] StartTxnP1 = { 0x01 };
	public static final byte[] StartTxnContactP2 = { 0x00 };
	public static final byte[] StartTxnContactLessP2 = { 0x01 };
	public static final byte[] TransactionDataP1 = { 0x02 };
	public static final byte[] TransactionDataP2 = { 0x00 };
	public static final byte[] EMVCompleteP1 = { 0x03 };
	public static final byte[] EMVCompleteP2 = { 0x00 };
	public static final byte[] StopTxnP1 = { 0x04 };
	public static final byte[] StopTxnP2 = { 0x00 };
	public static final byte[] EMVPINBYPassP1 = { 0x06 };
	public static final byte[] EMVPINBYPassP2 = { 0x00 };
	public static final byte[] ApplicationSelectionP1 = { 0x05 };
	public static final byte[] AppSelctByPINPAD = { 0x01 };
	public static final byte[] ClearAIDsP1 = { 0x12 };
	public static final byte[] ClearAIDsP2 = { 0x00 };
	/**
	 * A 2-byte Lc of zero, as INS 81 commands use two Lc bytes; clearing the AIDs sends no data.
	 */
	public static final byte[] ClearAIDsLength = { 0x00, 0x00 };
	public static final byte[] SubmitAIDsP1 = { 0x13 };
	public static final byte[] SubmitAIDsContactP2 = { 0x00 };
	/**
	 * The same P1 13 sends the contact AID list with P2 00 and the contactless list with P2 01.
	 */
	public static final byte[] SubmitAIDsContactLessP2 = { 0x01 };
	public static final byte[] SubmitPublicKeyP1 = { 0x14 };
	public static final byte[] SubmitPublicKeyP2 = { 0x00 };
	public static final byte[] ClearPublicKeysP1 = { 0x15 };
	public static final byte[] ClearPublicKeysP2 = { 0x00 };
	/**
	 * Zero 2-byte Lc: clearing the public keys carries no data.
	 */
	public static final byte[] ClearPublicKeysLength = { 0x00, 0x00 };
	public static final byte[] RevokePublicKeyP1 = { 0x16 };
	public static final byte[] RevokePublicKeyP2 = { 0x00 };
	/**
	 * A 2-byte Lc saying that 6 data bytes follow.
	 */
	public static final byte[] RevokePublicKeyLength = { 0x00, 0x06 };
	public static final byte[] DOLConfigDataP1 = { 0x21 };
	/**
	 * Under DOLConfigDataP1, P2 picks the list being configured: amount 00, response 01, online
	 * 02, contactless response 03, contactless online 04.
	 */
	public static final byte[] DOLP2ForAmountDOL = { 0x00 };
	public static final byte[] DOLP2ForResponseDOL = { 0x01 };
	public static final byte[] DOLP2ForOnlineDOL = { 0x02 };
	public static final byte[] DOLP2ForContactLessResponseDOL = { 0x03 };
	public static final byte[] DOLP2ForContactLessOnlineDOL = { 0x04 };
	public static final byte[] PaymentSysSpecificP1 = { 0x22 };
	public static final byte[] PaymentSysSpecificP2 = { 0x00 };
	public static final byte[] ConfigureUserInterfaceP1 = { 0x23 };
	public static final byte[] ConfigureUserInterfaceExtendedP2 = { 0x01 };

	// display, menu and keypad
	public static final byte[] displayCommandINS = { 0x02 };
	public static final byte[] displayP1 = { 0x00 };
	public static final byte[] displayP2 = { 0x00 };
	/**
	 * With P2 01 the text is shown through a code table, which indexForEMVL2CharSet and
	 * ISO_8859_1_code_table select.
	 */
	public static final byte[] displayUsingCodeTabelP2 = { 0x01 };
	public static final byte[] indexForEMVL2CharSet = { 0x01 };
	public static final byte[] ISO_8859_1_code_table = { 0x01 };
	public static final byte[] readKeypadINS = { 0x03 };
	public static final byte[] readKeypadP1 = { 0x00 };
	/**
	 * Keypad read modes by P2: one non-numeric key 01, a monetary amount 02, numeric data 03.
	 */
	public static final byte[] readKeypad_Single_Non_numeric_Key_P2 = { 0x01 };
	public static final byte[] readKeypad_Monetary_Amount_multiLang_P2 = { 0x02 };
	public static final byte[] readKeypad_Read_Numeric_Data_P2 = { 0x03 };
	public static final byte[] displayMenuINS = { 0x05 };
	public static final byte[] displayMenuP1 = { 0x00 };
	public static final byte[] displayMenuP2 = { 0x00 };
	/** Returned by displayTextWithWaitKey when no key came: the code of the cancel key. */
	public static final String Cancelled = "1B";
	/** Prompt numbers of the numeric entries. */
	public static final byte tableNumber = 0x21;
	/**
	 * Held as byte, not byte[], unlike the parameter fields above.
	 */
	public static final byte identityCode = 0x22;
	public static final byte authCode = 0x23;

	// E2EE and reader commands
	public static final byte[] E2EEINS = { 0x07 };
	public static final byte[] encryptedDataStatusP1 = { 0x01 };
	public static final byte[] encryptedDataStatusP2 = { 0x00 };
	public static final byte[] cardDataKeyEntryP1 = { 0x02 };
	public static final byte[] cardDataKeyEntryP2_PrmptPANExpDate = { 0x01 };
	public static final byte[] cardDataKeyEntryP2_PrmptALLDataItem = { 0x02 };
	public static final byte[] checkServiceCodeP1 = { 0x03 };
	public static final byte[] checkServiceCodeP2 = { 0x00 };
	/**
	 * Five checks, one per bitmap below; each bitmap is a single bit, so checks combine by OR,
	 * e.g. checkBitMap1 | checkBitMap3 = 01 | 04 = 05.
	 */
	public static final byte[] NumberOfChecks = { 0x05 };
	public static final byte[] checkBitMap1 = { 0x01 };
	public static final byte[] checkBitMap2 = { 0x02 };
	public static final byte[] checkBitMap3 = { 0x04 };
	public static final byte[] checkBitMap4 = { 0x08 };
	public static final byte[] checkBitMap5 = { 0x10 };
	/**
	 * P1 04 of INS 07; P2 01 limits the command to the expiry date check.
	 */
	public static final byte[] checkExpDateP1 = { 0x04 };
	public static final byte[] checkExpDateP2_onlyExpCheck = { 0x01 };
	public static final byte[] readerCommandINS = { 0x09 };
	public static final byte[] readVersionP1 = { 0x01 };
	public static final byte[] readVersionP2 = { 0x00 };

	// printer settings (ReceiptPrinterCommand)
	public static final byte[] font42col = { 0x06 };
	/**
	 * Printer format bytes, sent with printer output and not with APDU parameters.
	 */
	public static final byte[] boldFormat = { 0x01 };

	// EMV tags of the transaction commands
	public static final byte[] TxnCurrencyCode = { 0x5F, 0x2A };
	/**
	 * Amounts come in two forms: binary (81, 9F04) and numeric (9F02, 9F03).
	 */
	public static final byte[] AmountAuthorisedBinary = { (byte) 0x81 };
	public static final byte[] TxnType = { (byte) 0x9C };
	public static final byte[] AmountAuthorisedNumeric = { (byte) 0x9F, 0x02 };
	public static final byte[] AmountOtherNumeric = { (byte) 0x9F, 0x03 };
	public static final byte[] AmountOtherBinary = { (byte) 0x9F, 0x04 };
	public static final byte[] TxnCurrencyExponent = { 0x5F, 0x36 };
	public static final byte[] TxnDate = { (byte) 0x9A };
	public static final byte[] TerminalCountryCode = { (byte) 0x9F, 0x1A };
	public static final byte[] TID = { (byte) 0x9F, 0x1C };
	public static final byte[] TxnTime = { (byte) 0x9F, 0x21 };
	public static final byte[] TerminalCapability = { (byte) 0x9F, 0x33 };
	public static final byte[] TerminalType = { (byte) 0x9F, 0x35 };
	public static final byte[] PEM = { (byte) 0x9F, 0x39 };
	public static final byte[] AddTerminalCapability = { (byte) 0x9F, 0x40 };
	public static final byte[] AuthResponseCodeList = { (byte) 0xDF, 0x18 };
	/**
	 * A three-byte tag; the tag length varies from one to three bytes, so tag arrays are joined by
	 * their own length.
	 */
	public static final byte[] ContactLessTxnLimit = { (byte) 0xDF, (byte) 0x82, 0x01 };
	public static final byte[] Terminal_Risk_Management = { (byte) 0x9F, 0x1D };
	public static final byte[] DefaultDDOL = { (byte) 0x9F, 0x49 };
	public static final byte[] TxnTypeMsg = { (byte) 0xDF, 0x1A };
	public static final byte[] FloorLimit = { (byte) 0x9F, 0x1B };
	public static final byte[] Transaction_forced_online = { (byte) 0xDF, 0x20 };
	public static final byte[] Threshold_value = { (byte) 0xDF, 0x21 };
	public static final byte[] Target_percentage = { (byte) 0xDF, 0x22 };
	public static final byte[] Max_Target_percentage = { (byte) 0xDF, 0x23 };
	/**
	 * DF24 to DF26 are the tags the TACs take on the command; in terminal data the same settings
	 * sit under DF0D to DF0F (the PropFile fields below).
	 */
	public static final byte[] TAC_Default = { (byte) 0xDF, 0x24 };
	public static final byte[] TAC_Denial = { (byte) 0xDF, 0x25 };
	public static final byte[] TAC_Online = { (byte) 0xDF, 0x26 };
	public static final byte[] altRemoveCardMsg = { (byte) 0xDF, 0x73 };
	public static final byte[] ContctLessSignChkResult = { (byte) 0xDF, 0x74 };
	/**
	 * One-byte value of DF74; SignatureAccepted is its hex text, so it is compared with the value
	 * after conversion to hex.
	 */
	public static final int contLessSignChkResLen = 1;
	public static final String SignatureAccepted = "01";

	// names under which terminalData holds the settings (tag plus the RID extension)
	public static final byte[] DefaultDDOL_PropFile = { (byte) 0x9F, 0x49 };
	public static final byte[] TAC_Default_PropFile = { (byte) 0xDF, 0x0D };
	public static final byte[] TAC_Denial_PropFile = { (byte) 0xDF, 0x0E };
	public static final byte[] TAC_Online_PropFile = { (byte) 0xDF, 0x0F };
	public static final byte[] Threshold_value_NEW = { (byte) 0xDF, 0x02 };
	public static final byte[] Target_percentage_PropFile = { (byte) 0xDF, 0x01 };
	public static final byte[] Max_Target_percentage_PropFile = { (byte) 0xDF, 0x03 };

	// fixed values
	public static final byte[] AuthResponseCodeListValue = { 0x30, 0x30, 0x30, 0x38, 0x31, 0x30, 0x31, 0x31 };
	public static final byte[] Terminal_Risk_Management_value = { 0x6C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Hex text, not a byte array, so it is compared or joined as a string.
	 */
	public static final String ISSUER_SCRIPT_WRAPPER = "72";
	/** Result of the online step sent in DF39 with the completion. */
	public static final String Online_completed = "00";
	/**
	 * Sent instead of Online_completed when the online step did not complete.
	 */
	public static final String offline = "01";

	// contactless per-AID data
	public static final String VISAAID = "A000000003";
	public static final String MCAID = "A0000000041010";
	public static final String MAESTROAID = "A0000000043060";
	/**
	 * Hex text of a 4-byte value.
	 */
	public static final String TTQ2 = "B2000000";
	public static final byte[] magStripAppVersion = { (byte) 0x9F, 0x6D };
	public static final String magStripAppVersionValue = "0001";
	public static final byte[] magStripUDOL = { (byte) 0xDF, 0x54 };
	/**
	 * A DOL entry in hex: tag 9F6A followed by its length, 04.
	 */
	public static final String magStripUDOLValue = "9F6A04";
	public static final byte[] merchantCatCode = { (byte) 0x9F, 0x15 };
	public static final String merchantCatCodeValue = "5999";
	public static final byte[] MChipAboveCVMTermCaps = { (byte) 0xDF, (byte) 0x84, 0x01 };
	/**
	 * Each CVM terminal capability value is 3 bytes of hex text, above and below the CVM limit,
	 * for M-Chip and for mag stripe.
	 */
	public static final String MChipAboveCVMTermCapsValue = "E060C8";
	public static final byte[] MChipBelowCVMTermCaps = { (byte) 0xDF, (byte) 0x84, 0x02 };
	public static final String MChipBelowCVMTermCapsValue = "E008C8";
	public static final byte[] MStripeAboveCVMTermCaps = { (byte) 0xDF, (byte) 0x84, 0x03 };
	public static final String MStripeAboveCVMTermCapsValue = "E060C8";
	public static final byte[] MStripeBelowCVMTermCaps = { (byte) 0xDF, (byte) 0x84, 0x04 };
	public static final String MStripeBelowCVMTermCapsValue = "E008C8";
	public static final byte[] ClessTxnLimit = { (byte) 0xDF, (byte) 0x84, 0x05 };
	public static final byte[] MaxLifeTimeOfTornTxn = { (byte) 0xDF, (byte) 0x84, 0x06 };
	/**
	 * Raw bytes, unlike the hex-text values above; they are used as bytes without conversion.
	 */
	public static final byte[] MaxLifeTimeOfTornTxnValue = { 0x01, 0x2C };
	public static final byte[] MaxRecordOfTornTxnLog = { (byte) 0xDF, (byte) 0x84, 0x07 };
	public static final byte[] MaxRecordOfTornTxnLogValue = { 0x00 };
}
