/*
 * Holds the 42 text fields of one MVT record and has nothing but getters and setters.
 * ChipCardReader.updateMVTTable reads all 42 getters, from getRecordNumber to
 * getModifyCandListFlag, and passes them to buildPacket as the fields of a single packet, each one
 * after an FS. No value is checked or converted, so the reader receives exactly what the setters
 * were given. A record is written only when that method runs.
 */
package MelviRo.emv.request;

/**
 * Record of the MVT table (terminal risk and CVM settings per RID) sent to the chip reader with D14. Each field is sent as text in the
 * order declared here.
 */
public class MVTTableUpdateRequest {
	/**
	 * All fields start null, and buildPacket sends a null as an empty field, so an unset value
	 * does not fail but reaches the reader blank in its position. A value containing FS (0x1C)
	 * would split into two fields and move every later field one place along, and the reader would
	 * then take them under the wrong names.
	 */
	private String _RecordNumber, _SchmRef, _IssuerRef, _TRMDataPresent, _TargetRSPercent, _FloorLimit, _RSThreshold, _MaxTargetRSPercent, _MerchForceOnlineFlg, _BlackListCardSupportFlg, _FallBackAllowedFlg, _TACDefault, _TACDenial, _TACOnline, _DefaultTDOL, _DefaultDDOL, _NextRecord, _AutoSelectAppl, _EMVCounter, _CountryCode, _CurrencyCode, _TermCapacity, _AdditionalCapacity, _TerminalType, _MerchCatCode, _TerminalCatCode, _TerminalID, _MerchantID, _AcquirerID, _CAPKIndex, _PINBypassFlg, _PINTimout, _PINFormat, _PINScriptNumber, _PINMacroNumber, _PINDevriKeyFlg, _PINDevriMacroNum, _CardStatDisplayFlg, _TermCurExp, _IssAcqflag, _NoDisplaySupportFlag, _ModifyCandListFlag;

	/**
	 * First field after the command id. The MVT template itself is made by
	 * ChipCardReader.createESTAndMVTTemplate with table type "02" and a record count.
	 */
	public String getRecordNumber() {
		return _RecordNumber;
	}

	public void setRecordNumber(String value) {
		_RecordNumber = value;
	}

	public String getSchmRef() {
		return _SchmRef;
	}

	public void setSchmRef(String value) {
		_SchmRef = value;
	}

	public String getIssuerRef() {
		return _IssuerRef;
	}

	public void setIssuerRef(String value) {
		_IssuerRef = value;
	}

	public String getTRMDataPresent() {
		return _TRMDataPresent;
	}

	public void setTRMDataPresent(String value) {
		_TRMDataPresent = value;
	}

	public String getTargetRSPercent() {
		return _TargetRSPercent;
	}

	public void setTargetRSPercent(String value) {
		_TargetRSPercent = value;
	}

	/**
	 * Numbers such as this limit travel as text in whatever width the caller gives. Any padding
	 * the reader needs must come from the caller, e.g. ChipReaderUtils.prePad("7", "0", 3) gives
	 * "007".
	 */
	public String getFloorLimit() {
		return _FloorLimit;
	}

	public void setFloorLimit(String value) {
		_FloorLimit = value;
	}

	public String getRSThreshold() {
		return _RSThreshold;
	}

	public void setRSThreshold(String value) {
		_RSThreshold = value;
	}

	public String getMaxTargetRSPercent() {
		return _MaxTargetRSPercent;
	}

	public void setMaxTargetRSPercent(String value) {
		_MaxTargetRSPercent = value;
	}

	public String getMerchForceOnlineFlg() {
		return _MerchForceOnlineFlg;
	}

	public void setMerchForceOnlineFlg(String value) {
		_MerchForceOnlineFlg = value;
	}

	public String getBlackListCardSupportFlg() {
		return _BlackListCardSupportFlg;
	}

	public void setBlackListCardSupportFlg(String value) {
		_BlackListCardSupportFlg = value;
	}

	public String getFallBackAllowedFlg() {
		return _FallBackAllowedFlg;
	}

	public void setFallBackAllowedFlg(String value) {
		_FallBackAllowedFlg = value;
	}

	/**
	 * The three TAC fields go out one after another as Default, Denial and Online, the order in
	 * which updateMVTTable reads them. Values given to swapped setters arrive swapped on the
	 * reader.
	 */
	public String getTACDefault() {
		return _TACDefault;
	}

	public void setTACDefault(String value) {
		_TACDefault = value;
	}

	public String getTACDenial() {
		return _TACDenial;
	}

	public void setTACDenial(String value) {
		_TACDenial = value;
	}

	public String getTACOnline() {
		return _TACOnline;
	}

	public void setTACOnline(String value) {
		_TACOnline = value;
	}

	public String getDefaultTDOL() {
		return _DefaultTDOL;
	}

	public void setDefaultTDOL(String value) {
		_DefaultTDOL = value;
	}

	public String getDefaultDDOL() {
		return _DefaultDDOL;
	}

	public void setDefaultDDOL(String value) {
		_DefaultDDOL = value;
	}

	public String getNextRecord() {
		return _NextRecord;
	}

	public void setNextRecord(String value) {
		_NextRecord = value;
	}

	public String getAutoSelectAppl() {
		return _AutoSelectAppl;
	}

	public void setAutoSelectAppl(String value) {
		_AutoSelectAppl = value;
	}

	public String getEMVCounter() {
		return _EMVCounter;
	}

	public void setEMVCounter(String value) {
		_EMVCounter = value;
	}

	/**
	 * Country and currency also go as plain text. YESEFT reads its own codes from tags 9F1A and
	 * 5F2A of terminalData, not from this record.
	 */
	public String getCountryCode() {
		return _CountryCode;
	}

	public void setCountryCode(String value) {
		_CountryCode = value;
	}

	public String getCurrencyCode() {
		return _CurrencyCode;
	}

	public void setCurrencyCode(String value) {
		_CurrencyCode = value;
	}

	public String getTermCapacity() {
		return _TermCapacity;
	}

	public void setTermCapacity(String value) {
		_TermCapacity = value;
	}

	public String getAdditionalCapacity() {
		return _AdditionalCapacity;
	}

	public void setAdditionalCapacity(String value) {
		_AdditionalCapacity = value;
	}

	public String getTerminalType() {
		return _TerminalType;
	}

	public void setTerminalType(String value) {
		_TerminalType = value;
	}

	public String getMerchCatCode() {
		return _MerchCatCode;
	}

	public void setMerchCatCode(String value) {
		_MerchCatCode = value;
	}

	public String getTerminalCatCode() {
		return _TerminalCatCode;
	}

	public void setTerminalCatCode(String value) {
		_TerminalCatCode = value;
	}

	public String getTerminalID() {
		return _TerminalID;
	}

	public void setTerminalID(String value) {
		_TerminalID = value;
	}

	public String getMerchantID() {
		return _MerchantID;
	}

	public void setMerchantID(String value) {
		_MerchantID = value;
	}

	public String getAcquirerID() {
		return _AcquirerID;
	}

	public void setAcquirerID(String value) {
		_AcquirerID = value;
	}

	public String getCAPKIndex() {
		return _CAPKIndex;
	}

	public void setCAPKIndex(String value) {
		_CAPKIndex = value;
	}

	public String getPINBypassFlg() {
		return _PINBypassFlg;
	}

	public void setPINBypassFlg(String value) {
		_PINBypassFlg = value;
	}

	/**
	 * Spelled getPINTimout, the name updateMVTTable calls, so renaming it means changing both
	 * places.
	 */
	public String getPINTimout() {
		return _PINTimout;
	}

	public void setPINTimout(String value) {
		_PINTimout = value;
	}

	public String getPINFormat() {
		return _PINFormat;
	}

	public void setPINFormat(String value) {
		_PINFormat = value;
	}

	public String getPINScriptNumber() {
		return _PINScriptNumber;
	}

	public void setPINScriptNumber(String value) {
		_PINScriptNumber = value;
	}

	public String getPINMacroNumber() {
		return _PINMacroNumber;
	}

	public void setPINMacroNumber(String value) {
		_PINMacroNumber = value;
	}

	public String getPINDevriKeyFlg() {
		return _PINDevriKeyFlg;
	}

	public void setPINDevriKeyFlg(String value) {
		_PINDevriKeyFlg = value;
	}

	public String getPINDevriMacroNum() {
		return _PINDevriMacroNum;
	}

	public void setPINDevriMacroNum(String value) {
		_PINDevriMacroNum = value;
	}

	public String getCardStatDisplayFlg() {
		return _CardStatDisplayFlg;
	}

	public void setCardStatDisplayFlg(String value) {
		_CardStatDisplayFlg = value;
	}

	public String getTermCurExp() {
		return _TermCurExp;
	}

	public void setTermCurExp(String value) {
		_TermCurExp = value;
	}

	public String getIssAcqflag() {
		return _IssAcqflag;
	}

	public void setIssAcqflag(String value) {
		_IssAcqflag = value;
	}

	public String getNoDisplaySupportFlag() {
		return _NoDisplaySupportFlag;
	}

	public void setNoDisplaySupportFlag(String value) {
		_NoDisplaySupportFlag = value;
	}

	public String getModifyCandListFlag() {
		return _ModifyCandListFlag;
	}

	/**
	 * Last field of the packet; buildPacket follows it with ETX and the LRC.
	 */
	public void setModifyCandListFlag(String value) {
		_ModifyCandListFlag = value;
	}
}
