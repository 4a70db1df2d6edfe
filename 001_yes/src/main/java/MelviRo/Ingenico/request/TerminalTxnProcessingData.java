/*
 * Builds the byte commands sent to an EMV terminal: start a contact or contactless transaction,
 * pass EMV transaction data, complete or stop a transaction, bypass PIN, and show a menu. Each
 * builder creates tag, length and value pieces with Ingenico350Util.addRequestComponents, joins
 * them into a data block, and wraps that block between the CLA, INS, P1 and P2 bytes and Le.
 * Values come from three places: the terminal data on the YESEFT object (loaded by loadTagValues
 * or loadTagForEMVTxnData), the contactless file read through EMVDataReader, and static fields
 * that callers set before building. Because amount, cash, transaction type, P2 override and the
 * forced-online flag are static, every instance shares them.
 */
package MelviRo.Ingenico.request;

import MelviRo.Ingenico.Ingenico350Util;
import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import yes.util.Hex;

import java.util.HashMap;

import jpos.YESEFT;

import yes.util.DateTimeUtils;

/**
 * Per-instance fields hold tag values copied from terminal data; the static fields are the
 * per-transaction inputs, and callers must set them through the static setters before calling a
 * prepare method.
 */
public class TerminalTxnProcessingData {

	YESEFT yeseft;
	/**
	 * Reader for the terminal and contactless settings files, built once in the constructor from
	 * the event manager's instance directory.
	 */
	EMVDataReader emvDataReader;
	/**
	 * Filled only by prepareStartContactLessTxnData, with the tag map of the contactless file; it
	 * stays null until that method runs.
	 */
	public HashMap tagMapCTLS = null;
	/**
	 * Tag value arrays start empty, so any TLV built before loadTagValues or loadTagForEMVTxnData
	 * has run carries a zero-length value.
	 */
	byte[] txnCurrencyCode = {};
	byte[] amountAthorisedBin = {};
	byte[] TxnType = {};
	byte[] amountAthorisedNum = {};
	byte[] amountOtherNum = {};
	byte[] amountOtherBin = {};
	byte[] TxnCurrencyExponent = {};
	byte[] TxnDate = {};
	byte[] TerCountryCode = {};
	byte[] TermCapability = {};
	byte[] TermType = {};
	byte[] AddTermCapability = {};
	byte[] TID = {};
	byte[] TxnTime = {};

	byte[] ContactLessTxnLimit = {};
	byte[] DefaultDDol = {};

	/**
	 * Static and shared by all instances: prepareStartTxnData and prepareStartContactLessTxnData
	 * read it through getAmount, while prepareEMVTxnData uses yeseft.getTotalAmount instead.
	 */
	private static int amount;
	/**
	 * Read through getCashAmount by prepareEMVTxnData; a value above zero becomes the "other"
	 * amount and is also added to the authorised amount.
	 */
	private static int cashAmount;
	/**
	 * Raw transaction type set by the caller; the builders turn 1 into "0" and use any other
	 * value's decimal digits directly.
	 */
	private static int tranType;
	// Donation amount passed to the card
	private static int donationAmount;
	private static int gratuityAmount;
	byte[] TermFloorLimit = {};
	byte[] Thresholdvalue = {};
	byte[] TargetPercentage = {};
	byte[] MaxTargetPercentage = {};
	byte[] TACDefault = {};
	byte[] TACDenial = {};
	byte[] TACOnline = {};
	String targetPer = "";

	/**
	 * Text for the card-removal TLV in prepareStopTxnData; an empty string leaves that TLV out.
	 */
	private static String removeCardMsg = "";
	private static String FloorLimit = "";

	/**
	 * Public and static, so setting it affects every later prepareEMVTxnData call on any instance
	 * until it is cleared again.
	 */
	public static boolean forcedOnlineFlag = false;
	/**
	 * Optional P2 byte(s) for prepareStartTxnData; when null, the default contact P2 constant is
	 * used.
	 */
	private static byte[] startTxnP2;

	/**
	 * Written by getTxnTypeMsgString on each call; it keeps the last label chosen, or null when
	 * the type code had no label.
	 */
	private byte[] TxnTypeMsg = {};

	/**
	 * Constructor for TerminalTxnProcessingData
	 * 
	 * @param yeseft
	 *            YESEFT object
	 * 
	 */
	public TerminalTxnProcessingData(YESEFT yeseft) {
		this.yeseft = yeseft;
		// The reader's directory comes from the YESEFT event manager, so yeseft must already have
		// that manager set up when this object is built.
		emvDataReader = new EMVDataReader(this.yeseft.getEVTManager().instanceDir);
	}

	/**
	 * Method to prepare start txn contact less data
	 * 
	 * @return byte array of command data
	 */
	public byte[] prepareStartContactLessTxnData() throws Exception {
		byte[] length = new byte[0];
		byte[] Data = new byte[0];
		
		// The contactless file must be loaded before getTagMapCTLS is read; otherwise the map
		// would not hold the contactless limit used next.
		emvDataReader.loadTerminalCtlsFile();
		tagMapCTLS = emvDataReader.getTagMapCTLS();
		// The key is the hex string of the limit tag constant; if the file has no such entry, the
		// map returns null and the result depends on how Hex.fromString handles null.
		ContactLessTxnLimit = Hex.fromString((String) tagMapCTLS.get(Hex.toString(TerminalCommandConstants.ContactLessTxnLimit)));

		// The local copy shadows the static field; it is taken once, so a setAmount call from
		// another thread during the build does not change this command.
		int amount = getAmount();
		// Type 1 is sent as "0"; any other type is sent as its decimal digits read as hex, so
		// tranType 20 gives the string "20".
		if (getTranType() == 1) {
			this.TxnType = Hex.fromString(String.valueOf(0));
		} else {
			this.TxnType = Hex.fromString(String.valueOf(getTranType()));
		}

		/**
		 * Setting value from settings file
		 */
		loadTagValues();
		// loadTagValues on the line above must run first, because it fills txnCurrencyCode and the
		// other fields that these TLVs read.
		byte[] TxnCurrencyCodeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnCurrencyCode,
				Hex.fromString(Integer.toHexString(this.txnCurrencyCode.length)), this.txnCurrencyCode);

		// Binary form: Integer.toHexString gives the hex digits of the amount, e.g. 4660 gives
		// "1234", and prepandZeros then brings the result to the fixed 4-byte width.
		byte[] amountBin = Hex.fromString(Integer.toHexString(amount));
		int Tag81Len = 4;
		this.amountAthorisedBin = Ingenico350Util.prepandZeros(amountBin, Tag81Len);
		byte[] AmountAuthorisedBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedBinary,
				Hex.fromString(Integer.toHexString(Tag81Len)), this.amountAthorisedBin);

		byte[] TxnTypeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnType,
				Hex.fromString(Integer.toHexString(this.TxnType.length)), this.TxnType);

		int Tag9F02Len = 6;
		// Numeric form: the decimal digits are read as hex, so 1250 gives the digit string "1250"
		// rather than its hex value "4e2", and the result is brought to 6 bytes.
		byte[] amountNum = Hex.fromString(amount + "");
		this.amountAthorisedNum = Ingenico350Util.prepandZeros(amountNum, Tag9F02Len);
		byte[] AmountAuthNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedNumeric,
				Hex.fromString(Integer.toHexString(Tag9F02Len)), this.amountAthorisedNum);

		byte[] AmountOtherNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherNumeric,
				Hex.fromString(Integer.toHexString(this.amountOtherNum.length)), this.amountOtherNum);

		byte[] AmountOtherBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherBinary,
				Hex.fromString(Integer.toHexString(this.amountOtherBin.length)), this.amountOtherBin);

		byte[] TxnCurrencyExponentTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnCurrencyExponent,
				Hex.fromString(Integer.toHexString(this.TxnCurrencyExponent.length)), this.TxnCurrencyExponent);

		byte[] TxnDateTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnDate,
				Hex.fromString(Integer.toHexString(this.TxnDate.length)), this.TxnDate);

		byte[] TerCountryCodeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalCountryCode,
				Hex.fromString(Integer.toHexString(this.TerCountryCode.length)), this.TerCountryCode);

		byte[] TIDTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TID, Hex.fromString(Integer.toHexString(this.TID.length)), this.TID);

		byte[] TxnTimeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnTime, Hex.fromString(Integer.toHexString(this.TxnTime.length)),
				this.TxnTime);

		byte[] TermCapabilityTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalCapability,
				Hex.fromString(Integer.toHexString(this.TermCapability.length)), this.TermCapability);

		byte[] TermTypeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalType, Hex.fromString(Integer.toHexString(this.TermType.length)),
				this.TermType);

		// A fixed one-byte value is sent for this tag and does not come from terminal data.
		byte[] PEM = { 7 };
		byte[] PEMTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.PEM, Hex.fromString(Integer.toHexString(PEM.length)), PEM);

		byte[] AddTermCapabilityTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AddTerminalCapability,
				Hex.fromString(Integer.toHexString(this.AddTermCapability.length)), this.AddTermCapability);

		byte[] AuthResCodeListTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AuthResponseCodeList,
				Hex.fromString(Integer.toHexString(TerminalCommandConstants.AuthResponseCodeListValue.length)), TerminalCommandConstants.AuthResponseCodeListValue);

		// Pass the contactless transaction limit to the card
		byte[] ContactLessTxnLimitTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.ContactLessTxnLimit,
				Hex.fromString(Integer.toHexString(this.ContactLessTxnLimit.length)), this.ContactLessTxnLimit);

		byte[] TerminalRiskManagement = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Terminal_Risk_Management,
				Hex.fromString(Integer.toHexString(TerminalCommandConstants.Terminal_Risk_Management_value.length)),
				TerminalCommandConstants.Terminal_Risk_Management_value);

		// The order here is the order of TLVs in the command. Unlike the contact start, this list
		// includes TID, transaction time and the contactless limit, and leaves out the default
		// DDOL and the transaction-type label.
		Data = Ingenico350Util.addRequestComponents(TxnCurrencyCodeTLVDATA, AmountAuthorisedBinaryTLVDATA, TxnTypeTLVDATA, AmountAuthNumericTLVDATA,
				AmountOtherNumericTLVDATA, AmountOtherBinaryTLVDATA, TxnCurrencyExponentTLVDATA, TxnDateTLVDATA, TerCountryCodeTLVDATA, TIDTLVDATA, TxnTimeTLVDATA,
				TermCapabilityTLVDATA, TermTypeTLVDATA, PEMTLVDATA, AddTermCapabilityTLVDATA, AuthResCodeListTLVDATA, ContactLessTxnLimitTLVDATA,
				TerminalRiskManagement);

		// The length field is worked out from the size of the joined data block, so any TLV added
		// to the list above also changes this length.
		length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Data.length)));

		// The command frame is CLA, INS, P1, contactless P2, length, data, and then Le.
		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.StartTxnP1,
				TerminalCommandConstants.StartTxnContactLessP2, length, Data, TerminalCommandConstants.Le);

		return commandData;
	}

	/**
	 * Method to prepare start txn data
	 * 
	 * @return byte array of command data
	 */
	public byte[] prepareStartTxnData() throws Exception {
		byte[] length = new byte[0];
		byte[] Data = new byte[0];

		byte[] Retry_config_flag_value = { 1 };

		// Default P2 for the contact start; the static startTxnP2 can replace it further down.
		byte[] P2 = TerminalCommandConstants.StartTxnContactP2;

		// Same amount and type steps as the contactless start, but this path does not read the
		// contactless file and leaves tagMapCTLS unchanged.
		int amount = getAmount();
		if (getTranType() == 1) {
			this.TxnType = Hex.fromString(String.valueOf(0));
		} else {
			this.TxnType = Hex.fromString(String.valueOf(getTranType()));
		}
		/**
		 * Setting value from settings file
		 */
		loadTagValues();
		byte[] TxnCurrencyCodeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnCurrencyCode,
				Hex.fromString(Integer.toHexString(this.txnCurrencyCode.length)), this.txnCurrencyCode);

		byte[] amountBin = Hex.fromString(Integer.toHexString(amount));
		int Tag81Len = 4;
		this.amountAthorisedBin = Ingenico350Util.prepandZeros(amountBin, Tag81Len);
		byte[] AmountAuthorisedBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedBinary,
				Hex.fromString(Integer.toHexString(Tag81Len)), this.amountAthorisedBin);

		byte[] TxnTypeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnType,
				Hex.fromString(Integer.toHexString(this.TxnType.length)), this.TxnType);

		int Tag9F02Len = 6;
		byte[] amountNum = Hex.fromString(amount + "");
		this.amountAthorisedNum = Ingenico350Util.prepandZeros(amountNum, Tag9F02Len);
		byte[] AmountAuthNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedNumeric,
				Hex.fromString(Integer.toHexString(Tag9F02Len)), this.amountAthorisedNum);

		byte[] AmountOtherNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherNumeric,
				Hex.fromString(Integer.toHexString(this.amountOtherNum.length)), this.amountOtherNum);

		byte[] AmountOtherBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherBinary,
				Hex.fromString(Integer.toHexString(this.amountOtherBin.length)), this.amountOtherBin);

		byte[] TxnCurrencyExponentTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnCurrencyExponent,
				Hex.fromString(Integer.toHexString(this.TxnCurrencyExponent.length)), this.TxnCurrencyExponent);

		byte[] TxnDateTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnDate,
				Hex.fromString(Integer.toHexString(this.TxnDate.length)), this.TxnDate);

		byte[] TerCountryCodeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalCountryCode,
				Hex.fromString(Integer.toHexString(this.TerCountryCode.length)), this.TerCountryCode);

		byte[] TermCapabilityTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalCapability,
				Hex.fromString(Integer.toHexString(this.TermCapability.length)), this.TermCapability);

		byte[] TermTypeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TerminalType, Hex.fromString(Integer.toHexString(this.TermType.length)),
				this.TermType);

		byte[] AddTermCapabilityTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AddTerminalCapability,
				Hex.fromString(Integer.toHexString(this.AddTermCapability.length)), this.AddTermCapability);

		byte[] DefaultDDOLTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.DefaultDDOL, Hex.fromString(Integer.toHexString(this.DefaultDDol.length)),
				this.DefaultDDol);

		byte[] AuthResCodeListTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AuthResponseCodeList,
				Hex.fromString(Integer.toHexString(TerminalCommandConstants.AuthResponseCodeListValue.length)), TerminalCommandConstants.AuthResponseCodeListValue);

		byte[] TerminalRiskManagement = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Terminal_Risk_Management,
				Hex.fromString(Integer.toHexString(TerminalCommandConstants.Terminal_Risk_Management_value.length)),
				TerminalCommandConstants.Terminal_Risk_Management_value);

		// Adds a label TLV for sale, refund or pre-auth codes; for other codes getTxnTypeMsgString
		// returns null, and that null is passed on into the join below.
		byte[] TxnTypeMsgTLVDATA = getTxnTypeMsgString(this.TxnType);

		// Contact order: the default DDOL, risk management and label TLVs come last, and TID and
		// time are not sent on this path.
		Data = Ingenico350Util.addRequestComponents(TxnCurrencyCodeTLVDATA, AmountAuthorisedBinaryTLVDATA, TxnTypeTLVDATA, AmountAuthNumericTLVDATA,
				AmountOtherNumericTLVDATA, AmountOtherBinaryTLVDATA, TxnCurrencyExponentTLVDATA, TxnDateTLVDATA, TerCountryCodeTLVDATA, TermCapabilityTLVDATA,
				TermTypeTLVDATA, AddTermCapabilityTLVDATA, DefaultDDOLTLVDATA, AuthResCodeListTLVDATA, TerminalRiskManagement, TxnTypeMsgTLVDATA);

		// A P2 set through setStartTxnP2 takes the place of the default; it stays set for later
		// calls until it is set again.
		if ((getStartTxnP2() != null) && !getStartTxnP2().equals("")) {
			P2 = getStartTxnP2();
		}
		// The length is taken from the joined data only; P2 does not affect it.
		length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Data.length)));

		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.StartTxnP1, P2,
				length, Data, TerminalCommandConstants.Le);

		return commandData;
	}

	/**
	 * Copies terminal tag values from yeseft.terminal.terminalData into the fields. Exceptions are
	 * printed and rethrown, so no command is built from a partial load.
	 */
	public void loadTagValues() throws Exception {
		// Each value is looked up in yeseft.terminal.terminalData by the hex string of its tag
		// constant, so the tag constants and the terminal-data keys must match.
		try {

			this.txnCurrencyCode = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TxnCurrencyCode)));
			this.amountOtherNum = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.AmountOtherNumeric)));
			this.amountOtherBin = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.AmountOtherBinary)));
			this.TxnCurrencyExponent = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TxnCurrencyExponent)));
			// The date and time are taken from the clock at load time, not from terminal data, so
			// each start command carries the time at which it was built.
			this.TxnDate = Hex.fromString(DateTimeUtils.getCurrentDate());

			this.TerCountryCode = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TerminalCountryCode)));

			this.TermCapability = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TerminalCapability)));

			this.TermType = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TerminalType)));

			this.AddTermCapability = Hex
					.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.AddTerminalCapability)));

			this.TID = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TID)));
			this.TxnTime = Hex.fromString(DateTimeUtils.getTodaysTime());
			// The default DDOL key is a separate properties-file constant, not the tag sent in the
			// command.
			this.DefaultDDol = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.DefaultDDOL_PropFile)));

			// This brand-less floor limit is replaced later when loadTagForEMVTxnData runs with a
			// brand suffix.
			this.TermFloorLimit = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.FloorLimit)));
		} catch (Exception e) {
			System.out.println("Exception while getting tag Values:: " + e);
			e.printStackTrace();
			// Rethrown after logging, so callers such as the start builders stop and return no
			// command.
			throw e;
		}
	}

	/**
	 * Loads the risk-management values for the detected card brand by appending getTagExtension to
	 * each key. Exceptions are printed and rethrown, so no command is built from a partial load.
	 */
	public void loadTagForEMVTxnData() throws Exception {
		try {

			String tagExt = "";
			// An empty suffix, used when no brand flag is set, makes the keys below the same as
			// the plain tag keys.
			tagExt = getTagExtension();

			// The key is the tag hex plus the brand suffix, e.g. the floor limit tag's hex
			// followed by ".V" for a Visa card.
			this.TermFloorLimit = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.FloorLimit) + tagExt));
			// The floor limit is brought to 4 bytes; the other risk values are used at whatever
			// length the terminal data gives.
			this.TermFloorLimit = Ingenico350Util.prepandZeros(this.TermFloorLimit, 4);
			this.TACDefault = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TAC_Default_PropFile) + tagExt));

			this.TACDenial = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TAC_Denial_PropFile) + tagExt));

			this.TACOnline = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.TAC_Online_PropFile) + tagExt));

			this.Thresholdvalue = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.Threshold_value_NEW) + tagExt));

			// TargetPercentage is read for each card with the current tagExt.
			targetPer = EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex.toString(TerminalCommandConstants.Target_percentage_PropFile) + tagExt);
			this.TargetPercentage = Hex.fromString(targetPer);

			this.MaxTargetPercentage = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData,Hex
					.toString(TerminalCommandConstants.Max_Target_percentage_PropFile) + tagExt));
			// The setters assign the same arrays back to the fields, so after this call
			// getTACDefault, getTACDenial and getTACOnline report the brand-specific values.
			setTACDefault(this.TACDefault);
			setTACDenial(this.TACDenial);
			setTACOnline(this.TACOnline);
		} catch (Exception e) {
			System.out.println("Exception while getting tag Values for EMV Txn Data:: " + e);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * method to Stop EMV terminal transaction data and prepare the command
	 * 
	 * @return byte[] array of command
	 */
	public byte[] prepareStopTxnData() throws Exception {
		// Unlike the other builders, this one logs any failure and returns an empty array, so
		// callers must check for a zero-length result.
		try {
			byte[] length = new byte[0];
			byte[] Data = new byte[0];

			// The message is static, so a message set for one transaction is sent on every later
			// stop until it is cleared.
			String message = getRemoveCardMsg();
			byte[] TLVDF73Data = {};
			// The removal-message TLV is added only for a non-empty message; with null or "" the
			// data starts directly with the signature-check TLV.
			if ((message != null) && !message.equals("")) {
				byte[] msg = Hex.fromString(TerminalTxnProcessingCommands.StringToHexString(message));
				TLVDF73Data = Ingenico350Util.addRequestComponents(TerminalCommandConstants.altRemoveCardMsg, Hex.fromString(Integer.toHexString(msg.length)), msg);
			}

			// The signature-check result TLV is always present and always carries the accepted
			// value constant.
			Data = Ingenico350Util.addRequestComponents(TLVDF73Data, TerminalCommandConstants.ContctLessSignChkResult,
					Hex.fromString(Integer.toHexString(TerminalCommandConstants.contLessSignChkResLen)), Hex.fromString(TerminalCommandConstants.SignatureAccepted));

			length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Data.length)));

			byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.StopTxnP1,
					TerminalCommandConstants.StopTxnP2, length, Data, TerminalCommandConstants.Le);

			return commandData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception was caught and printed.
		return new byte[0];
	}

	/**
	 * @return byte[] array of command
	 */
	public byte[] prepareEMVTxnData() throws Exception {
		// The authorised amount starts from the YESEFT total, not the static amount used by the
		// start builders.
		Integer amnt = yeseft.getTotalAmount();
		// Cash comes from the static field, so it must be set for this transaction before
		// building.
		Integer cashAmnt = getCashAmount();
		Integer transactionType = yeseft.getTransactionType();
		Integer donation_amnt = (int) yeseft.getDonationAmount();

		// Brand-specific risk values are loaded first; if this throws, no EMV data command is
		// built.
		loadTagForEMVTxnData();
		byte[] AmountAuthorisedBinaryTLVDATA = {};
		byte[] AmountAuthNumericTLVDATA = {};
		byte[] AmountOtherNumericTLVDATA = {};
		byte[] AmountOtherBinaryTLVDATA = {};
		byte[] TxnTypeTLVDATA = {};
		byte[] length = new byte[0];
		byte[] Data = new byte[0];
		byte[] amountOtherNum = {};
		byte[] amountOtherBin = {};

		int Tag9F03Len = 6;

		// Example: total 1000, cash 500 gives "other" values from 500 and an authorised total of
		// 1500; with zero cash both "other" arrays stay empty before padding.
		if ((cashAmnt != null) && !(cashAmnt.equals("")) && (cashAmnt > 0)) {
			amountOtherNum = Hex.fromString(cashAmnt + "");
			amountOtherBin = Hex.fromString(Integer.toHexString(cashAmnt));
			amnt = amnt + cashAmnt;
		}
		// These locals shadow the fields of the same name; the fields that loadTagValues filled
		// are not used here.
		amountOtherNum = Ingenico350Util.prepandZeros(amountOtherNum, Tag9F03Len);

		AmountOtherNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherNumeric,
				Hex.fromString(Integer.toHexString(amountOtherNum.length)), amountOtherNum);

		int Tag9F04Len = 4;
		// With no cash, padding an empty array gives the 4-byte and 6-byte all-zero "other"
		// amounts.
		amountOtherBin = Ingenico350Util.prepandZeros(amountOtherBin, Tag9F04Len);

		AmountOtherBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountOtherBinary,
				Hex.fromString(Integer.toHexString(amountOtherBin.length)), amountOtherBin);

		if ((amnt != null) && !(amnt.equals(""))) {

			// Add the donation amount to the amount passed to the card
			if ((donation_amnt != 0) || (donation_amnt != 0)) {
				// The donation is added after the cash, so total 1000, cash 500 and donation 200
				// give an authorised amount of 1700 while "other" stays at 500.
				amnt = amnt + donation_amnt;
			}

			// Both authorised-amount forms are built from the same summed value: hex digits for
			// binary, decimal digits for numeric.
			byte[] amountBin = Hex.fromString(Integer.toHexString(amnt));
			int Tag81Len = 4;
			this.amountAthorisedBin = Ingenico350Util.prepandZeros(amountBin, Tag81Len);
			AmountAuthorisedBinaryTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedBinary,
					Hex.fromString(Integer.toHexString(Tag81Len)), this.amountAthorisedBin);

			int Tag9F02Len = 6;
			byte[] amountNum = Hex.fromString(amnt + "");
			this.amountAthorisedNum = Ingenico350Util.prepandZeros(amountNum, Tag9F02Len);
			AmountAuthNumericTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.AmountAuthorisedNumeric,
					Hex.fromString(Integer.toHexString(Tag9F02Len)), this.amountAthorisedNum);
		}

		// The check is on yeseft's transaction type, but the value sent comes from the static
		// tranType, so the two must agree.
		if ((transactionType != null) && !(transactionType.equals(""))) {
			if (getTranType() == 1) {
				this.TxnType = Hex.fromString(String.valueOf(0));
			} else {
				this.TxnType = Hex.fromString(String.valueOf(getTranType()));
			}
			TxnTypeTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnType, Hex.fromString(Integer.toHexString(this.TxnType.length)), this.TxnType);
		}
		// Uses the floor limit that loadTagForEMVTxnData brought to 4 bytes.
		byte[] FloorLimitTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.FloorLimit, Hex.fromString(Integer.toHexString(this.TermFloorLimit.length)),
				this.TermFloorLimit);
		byte[] TxnForcedOnline = {};
		// The forced-online TLV has a one-byte value and is added only while the static flag is
		// true.
		if (forcedOnlineFlag) {
			byte[] forceOnline = { 1 };
			TxnForcedOnline = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Transaction_forced_online, Hex.fromString(Integer.toHexString(1)), forceOnline);
		}
		// The send tags for threshold and percentages are separate constants from the
		// properties-file keys used to read them.
		byte[] ThresholdvalueTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Threshold_value, Hex.fromString(Integer.toHexString(this.Thresholdvalue.length)),
				this.Thresholdvalue);

		byte[] TargetPercentageTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Target_percentage, Hex.fromString(Integer.toHexString(this.TargetPercentage.length)),
				this.TargetPercentage);

		byte[] MaxTargetPercentageTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.Max_Target_percentage, Hex.fromString(Integer.toHexString(this.MaxTargetPercentage.length)),
				this.MaxTargetPercentage);

		byte[] TACDefaultTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TAC_Default, Hex.fromString(Integer.toHexString(this.TACDefault.length)), this.TACDefault);

		byte[] TACDenialTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TAC_Denial, Hex.fromString(Integer.toHexString(this.TACDenial.length)), this.TACDenial);

		byte[] TACOnlineTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TAC_Online, Hex.fromString(Integer.toHexString(this.TACOnline.length)), this.TACOnline);

		// Amount TLVs come first, with binary "other" ahead of numeric "other", then
		// forced-online, type, floor limit, threshold, percentages and the three action codes.
		Data = Ingenico350Util.addRequestComponents(AmountAuthorisedBinaryTLVDATA, AmountAuthNumericTLVDATA, AmountOtherBinaryTLVDATA, AmountOtherNumericTLVDATA, TxnForcedOnline,
				TxnTypeTLVDATA, FloorLimitTLVDATA, ThresholdvalueTLVDATA, TargetPercentageTLVDATA, MaxTargetPercentageTLVDATA, TACDefaultTLVDATA, TACDenialTLVDATA, TACOnlineTLVDATA);

		length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Data.length)));

		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.TransactionDataP1,
				TerminalCommandConstants.TransactionDataP2, length, Data, TerminalCommandConstants.Le);

		return commandData;
	}

	/**
	 * Builds the completion command from the host response kept in TerminalTxnProcessingCommands;
	 * Result is a hex string for the DF39 TLV and is left out when null or empty.
	 */
	public byte[] prepareEMVCompleteTxnData(String Result) {
		byte[] length = new byte[0];

		byte[] Tag8A = { -118 };
		byte[] Tag91 = { -111 };
		byte[] TagDF39 = { -33, 57 };
		byte[] TagDF16 = { -33, 22 };
		// DF16 is always sent; its value string changes only when the auth response code is "08".
		String TagDF16Value = "Y1Z1Y2Z2Y3Z300050104";
		String TagDF16ValueARC08 = "Y1Z1Y2Z2Y3Z308050104";
		byte[] Tag71 = { 113 };
		byte[] Tag72 = { 114 };

		byte[] isd = {};
		byte[] IAD = {};
		byte[] arc = {};
		String authResCode = "";
		byte[] Temp = {};

		// The issuer script, issuer data and auth response code are read from static getters, so
		// they must be stored there before this call.
		isd = TerminalTxnProcessingCommands.getIssuerScript();

		IAD = TerminalTxnProcessingCommands.getIssuerData();

		authResCode = TerminalTxnProcessingCommands.getAuthResponseCode();

		// The script is first passed through checkIssuerScriptMalformed and then added as
		// returned, without its own tag or length here.
		if ((isd != null) && !isd.equals("") && (isd.length > 0)) {
			String issuerScript = TerminalTxnProcessingCommands.checkIssuerScriptMalformed(Hex.toString(isd));
			Temp = Ingenico350Util.addRequestComponents(Temp, Hex.fromString(issuerScript));
		}

		// The response code text is converted to its hex form before the length is taken, so a
		// two-character code gives a two-byte value.
		if ((authResCode != null) && !authResCode.equals("")) {
			arc = Hex.fromString(TerminalTxnProcessingCommands.StringToHexString(authResCode));
			Temp = Ingenico350Util.addRequestComponents(Temp, Tag8A, Hex.fromString(Integer.toHexString(arc.length)), arc);
			if (authResCode.equals("08")) {
				TagDF16Value = TagDF16ValueARC08;
			}
		}
		// Issuer data is added with its own tag and length only when non-empty.
		if ((IAD != null) && !IAD.equals("") && (IAD.length > 0)) {
			Temp = Ingenico350Util.addRequestComponents(Temp, Tag91, Hex.fromString(Integer.toHexString(IAD.length)), IAD);
		}

		if ((Result != null) && !Result.equals("")) {
			Temp = Ingenico350Util.addRequestComponents(Temp, TagDF39, Hex.fromString(Integer.toHexString(Hex.fromString(Result).length)), Hex.fromString(Result));
		}
		// The DF16 text is converted with StringToHex, and that same converted array gives both
		// the length and the value.
		Temp = Ingenico350Util
				.addRequestComponents(Temp, TagDF16, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalTxnProcessingCommands.StringToHex(TagDF16Value)).length)),
						Hex.fromString(TerminalTxnProcessingCommands.StringToHex(TagDF16Value)));
		// The length covers every TLV added above, in the order script, response code, issuer
		// data, result and DF16.
		length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Temp.length)));
		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.EMVCompleteP1,
				TerminalCommandConstants.EMVCompleteP2, length, Temp, TerminalCommandConstants.Le);

		return commandData;
	}

	/**
	 * Sends the PIN-bypass command with a two-byte zero length and no data block.
	 */
	public byte[] prepareEMVPINByPass() {
		byte[] length = new byte[] { 0, 0 };
		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.EMVL2INS, TerminalCommandConstants.EMVPINBYPassP1,
				TerminalCommandConstants.EMVPINBYPassP2, length, TerminalCommandConstants.Le);
		return commandData;
	}

	/**
	 * @return the amount
	 */
	public static int getAmount() {
		// Returns the shared static amount used by both start builders.
		return amount;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public static void setAmount(int amount) {
		TerminalTxnProcessingData.amount = amount;
	}

	/**
	 * @return the tranType
	 */
	public static int getTranType() {
		return tranType;
	}

	/**
	 * @param tranType
	 *            the tranType to set
	 */
	public static void setTranType(int tranType) {
		// Stored as given; the builders map 1 to "0" when they read it.
		TerminalTxnProcessingData.tranType = tranType;
	}

	/**
	 * @return the cashAmount
	 */
	public static int getCashAmount() {
		return cashAmount;
	}

	/**
	 * @param aCashAmount
	 *            the cashAmount to set
	 */
	public static void setCashAmount(int aCashAmount) {
		cashAmount = aCashAmount;
	}

	/**
	 * @return the removeCardMsg
	 */
	public static String getRemoveCardMsg() {
		return removeCardMsg;
	}

	/**
	 * @param removeCardMsg
	 *            the removeCardMsg to set
	 */
	public static void setRemoveCardMsg(String removeCardMsg) {
		TerminalTxnProcessingData.removeCardMsg = removeCardMsg;
	}

	/**
	 * @return the floorLimit
	 */
	public static String getFloorLimit() {
		return FloorLimit;
	}

	/**
	 * @param FloorLimit
	 *            the floorLimit to set
	 */
	public static void setFloorLimit(String FloorLimit) {
		TerminalTxnProcessingData.FloorLimit = FloorLimit;
	}

	/**
	 * Method to print Header and menu
	 * 
	 * @param Header
	 * @param menu
	 */
	public byte[] prepareDisplayMenu(String Header, String... menu) {
		// The header is converted with StringToHex and sent as a code-table TLV; a null header is
		// handed to StringToHex unchecked.
		byte[] HeaderText = Hex.fromString(TerminalTxnProcessingCommands.StringToHex(Header));
		byte[] HeaderData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.ISO_8859_1_code_table, Hex.fromString(Integer.toHexString(HeaderText.length)),
				HeaderText);
		byte[] MenuData = new byte[0];
		byte[] NoOfMenu = new byte[0];
		// Each item becomes its own code-table TLV in input order; a null item gives a zero-length
		// entry, so the item count still matches menu.length.
		for (int i = 0; i < menu.length; i++) {
			// The count is set inside the loop, so with no menu items the count byte is left out
			// entirely.
			NoOfMenu = Hex.fromString(Integer.toHexString(menu.length));
			byte[] menuText = new byte[0];
			if (menu[i] != null) {
				menuText = Hex.fromString(TerminalTxnProcessingCommands.StringToHex(menu[i]));
			}
			MenuData = Ingenico350Util.addRequestComponents(MenuData, TerminalCommandConstants.ISO_8859_1_code_table, Hex.fromString(Integer.toHexString(menuText.length)),
					menuText);
		}
		byte[] Data = Ingenico350Util.addRequestComponents(HeaderData, NoOfMenu, MenuData);

		// Unlike the EMV builders, the length here is the plain hex of the data size and does not
		// go through calculateLength1.
		byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
		byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.displayMenuINS, TerminalCommandConstants.displayMenuP1,
				TerminalCommandConstants.displayMenuP2, Length, Data, TerminalCommandConstants.Le);
		return commandData;
	}

	/**
	 * Returns a label TLV for the type codes "00", "20" and "01"; any other code, or a null
	 * TxnType, gives null.
	 */
	public byte[] getTxnTypeMsgString(byte[] TxnType) {
		byte[] TxnTypeMsgTLVDATA = null;
		if ((TxnType != null) && !(TxnType.equals(""))) {
			String txnType = Hex.toString(TxnType);
			if (txnType.equals("00")) {
				TxnTypeMsg = new byte[] { 'S', 'A', 'L', 'E' };
			} else if (txnType.equals("20")) {
				TxnTypeMsg = new byte[] { 'R', 'E', 'F', 'U', 'N', 'D' };
			} else if (txnType.equals("01")) {
				TxnTypeMsg = new byte[] { 'P', 'R', 'E', 'A', 'U', 'T', 'H' };
			} else {
				// Clearing the field here means the previous call's label is not reused for an
				// unmatched code.
				TxnTypeMsg = null;
			}
			if ((TxnTypeMsg != null) && !(TxnTypeMsg.equals(""))) {
				TxnTypeMsgTLVDATA = Ingenico350Util.addRequestComponents(TerminalCommandConstants.TxnTypeMsg, Hex.fromString(Integer.toHexString(TxnTypeMsg.length)),
						TxnTypeMsg);
			}
		}
		return TxnTypeMsgTLVDATA;
	}

	/**
	 * Checks the brand flags in a fixed order and returns the first match, so a card flagged as
	 * both MasterCard and Visa gets ".M".
	 */
	public String getTagExtension() {
		String tagExt = "";

		if (yeseft.getIsMasterCard()) {
			tagExt = ".M";
			return tagExt;
		}
		if (yeseft.getIsVisaCard()) {
			tagExt = ".V";
			return tagExt;
		}
		if (yeseft.getIsInteracCard()) {
			tagExt = ".I";
			return tagExt;
		}
		if (yeseft.getIsJCBCard()) {
			tagExt = ".J";
			return tagExt;
		}
		if (yeseft.getIsLaserCard()) {
			tagExt = ".L";
			return tagExt;
		}
		if (yeseft.getIsAmexCard()) {
			tagExt = ".A";
			return tagExt;
		}
		if (yeseft.getIsDinnersCard()) {
			tagExt = ".D";
			return tagExt;
		}
		// With no brand flag set, the empty suffix makes the loaders read the plain, brand-less
		// keys.
		return tagExt;
	}

	/**
	 * @return the tACDefault
	 */
	public String getTACDefault() {
		// Returns the action code as a hex string; before loadTagForEMVTxnData runs it is the hex
		// form of an empty array.
		return Hex.toString(this.TACDefault);
	}

	/**
	 * @param TACDefault
	 *            the tACDefault to set
	 */
	public void setTACDefault(byte[] TACDefault) {
		this.TACDefault = TACDefault;
	}

	/**
	 * @return the tACDenial
	 */
	public String getTACDenial() {
		return Hex.toString(this.TACDenial);
	}

	/**
	 * @param TACDenial
	 *            the tACDenial to set
	 */
	public void setTACDenial(byte[] TACDenial) {
		this.TACDenial = TACDenial;
	}

	/**
	 * @return the tACOnline
	 */
	public String getTACOnline() {
		return Hex.toString(this.TACOnline);
	}

	/**
	 * @param TACOnline
	 *            the tACOnline to set
	 */
	public void setTACOnline(byte[] TACOnline) {
		this.TACOnline = TACOnline;
	}

	public static int getDonationAmount() {
		return donationAmount;
	}

	public static void setDonationAmount(int aDonationAmount) {
		donationAmount = aDonationAmount;
	}

	public static int getGratuityAmount() {
		return gratuityAmount;
	}

	public static void setGratuityAmount(int aGratuityAmount) {
		gratuityAmount = aGratuityAmount;
	}

	/**
	 * Read by prepareStartTxnData on each call; null means the default contact P2 is used.
	 */
	public static byte[] getStartTxnP2() {
		return startTxnP2;
	}

	/**
	 * Static, so an override stays in place for every later contact start until it is set again.
	 */
	public static void setStartTxnP2(byte[] aStartTxnP2) {
		startTxnP2 = aStartTxnP2;
	}

}
