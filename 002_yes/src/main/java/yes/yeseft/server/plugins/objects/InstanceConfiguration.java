/*
 * Holds one instance's settings in nullable boxed fields of three kinds (Integer, Boolean and
 * String), so a value that was never set stays null inside the object. Each setter touches one
 * field and boxes or stores its argument, which marks that field set. Each int or boolean getter
 * unboxes behind a null guard, while each String getter hands back the field as it is, null
 * included. No method reads or writes more than one field, so calls may come in any order and the
 * last setter call for a field wins. With no field initialisers, a new object starts with every
 * field null.
 */
package yes.yeseft.server.plugins.objects;

/**
 * One instance's entry of conf/YESEFTConfiguration.xml (instance 0 is the default one). Each field
 * is the element of its name; a null field was not in the file and is not written. Getters give
 * 0/false for a missing number or flag.
 */
public class InstanceConfiguration
{
	/**
	 * Boxed so that a setting can be unset; the int getters below fold unset and an explicit 0
	 * into one result, so only the field itself can tell them apart. Example: an object that never
	 * had setTimeout called and one given setTimeout(0) both return 0 from getTimeout().
	 */
	private Integer _InstanceId;
	private Integer _Environment;
	private Integer _Timeout;
	private Integer _CheckCardTimeout;
	private Integer _InterfaceMethod;
	private Integer _Port;
	private Integer _MessagePort;
	private Integer _ReceiptWidth;
	private Integer _ReceiptPort;
	private Integer _EVTPort;
	private Integer _DeleteTransAfterMin;
	private Integer _AvsRuleIndex;
	private Integer _ReferralMode;
	private Integer _WindowsSize;
	private Integer _AmountUnit;
	private Integer _CashbackAndGratuity;
	private Integer _EposReceiptTimeOut;
	private Integer _ReadReceiptPort;
	private Integer _NumberOfLogFiles;
	private Integer _PinPadPort;
	private Integer _NextReceiptNumber;
	/**
	 * Flags are boxed for the same reason; a flag getter yields true only when its field is
	 * non-null and holds true, so an unset flag and one set to false both read as false.
	 */
	private Boolean _PrintReceiptFlag;
	private Boolean _Vx670printerFlag;
	private Boolean _TransactionResultMandatory;
	private Boolean _ExtendedDebug;
	private Boolean _PINByPass;
	private Boolean _DisableCancel;
	private Boolean _Debug;
	private Boolean _AskGratuity;
	private Boolean _USACreditDebit;
	private Boolean _ReferralWarning;
	private Boolean _CombiReader;
	private Boolean _SendReceipt;
	private Boolean _AllowSplit;
	private Boolean _ShowConfirmTxnScreen;
	private Boolean _AvsDetailsMandatory;
	private Boolean _UseAvsRules;
	private Boolean _FullScreen;
	private Boolean _AlwaysOnTop;
	private Boolean _AutoUpgrade;
	private Boolean _CheckUpgrade;
	private Boolean _ExtendedPinMessage;
	private Boolean _AmountConfirmRequired;
	private Boolean _AskCashBack;
	private Boolean _CreditOnly;
	private Boolean _MerchantID;
	private Boolean _PrintMerchantReceipt;
	private Boolean _PresetNoFlag;
	private Boolean _PrintDuplicateReceipt;
	private Boolean _CustRecepitPrompt;
	private Boolean _CheckReadReceipt;
	private Boolean _ReadReceipt;
	private Boolean _CardNoHashValue;
	private Boolean _UPTTerminal;
	/**
	 * Text settings get no default: their getters return the field unchanged, so an unset value
	 * arrives as null and callers must check for it, unlike the number and flag getters.
	 */
	private String _Printer;
	private String _EVTHost;
	private String _Top;
	private String _Left;
	private String _FontName;
	private String _Watermark;
	private String _BackGroundColor;
	private String _Language;
	private String _Country;
	private String _InputDir;
	private String _OutputDir;
	private String _ReceiptDir;
	private String _LogoFile;
	private String _ReadReceiptFile;
	private String _ClassPath;
	private String _PropertiesDir;

	/**
	 * The null test has to run before intValue(), because unboxing a null Integer throws
	 * NullPointerException. Example: a new object returns 0 here, and after setInstanceId(2) it
	 * returns 2.
	 */
	public int getInstanceId() { return _InstanceId == null ? 0 : _InstanceId.intValue(); }
	/**
	 * Integer.valueOf boxes the argument and reuses cached objects for values from -128 to 127;
	 * after this call the field is non-null, so the value counts as set even when it is 0, and no
	 * method here puts it back to null.
	 */
	public void setInstanceId(int instanceId) { _InstanceId = Integer.valueOf(instanceId); }
	public int getEnvironment() { return _Environment == null ? 0 : _Environment.intValue(); }
	public void setEnvironment(int environment) { _Environment = Integer.valueOf(environment); }
	public int getTimeout() { return _Timeout == null ? 0 : _Timeout.intValue(); }
	public void setTimeout(int timeout) { _Timeout = Integer.valueOf(timeout); }
	public int getCheckCardTimeout() { return _CheckCardTimeout == null ? 0 : _CheckCardTimeout.intValue(); }
	public void setCheckCardTimeout(int checkCardTimeout) { _CheckCardTimeout = Integer.valueOf(checkCardTimeout); }
	public int getInterfaceMethod() { return _InterfaceMethod == null ? 0 : _InterfaceMethod.intValue(); }
	public void setInterfaceMethod(int interfaceMethod) { _InterfaceMethod = Integer.valueOf(interfaceMethod); }
	/**
	 * Ports are stored without a range check, so setPort(70000) or setPort(-1) is kept and
	 * returned unchanged; only an unset field is replaced, by 0.
	 */
	public int getPort() { return _Port == null ? 0 : _Port.intValue(); }
	public void setPort(int port) { _Port = Integer.valueOf(port); }
	public int getReceiptWidth() { return _ReceiptWidth == null ? 0 : _ReceiptWidth.intValue(); }
	public void setReceiptWidth(int receiptWidth) { _ReceiptWidth = Integer.valueOf(receiptWidth); }
	public int getReceiptPort() { return _ReceiptPort == null ? 0 : _ReceiptPort.intValue(); }
	public void setReceiptPort(int receiptPort) { _ReceiptPort = Integer.valueOf(receiptPort); }
	/**
	 * EVTPort and EVTHost live in separate fields of different types; setting the port leaves the
	 * host as it was, so either can be set without the other.
	 */
	public int getEVTPort() { return _EVTPort == null ? 0 : _EVTPort.intValue(); }
	public void setEVTPort(int eVTPort) { _EVTPort = Integer.valueOf(eVTPort); }
	public int getDeleteTransAfterMin() { return _DeleteTransAfterMin == null ? 0 : _DeleteTransAfterMin.intValue(); }
	public void setDeleteTransAfterMin(int deleteTransAfterMin) { _DeleteTransAfterMin = Integer.valueOf(deleteTransAfterMin); }
	public int getAvsRuleIndex() { return _AvsRuleIndex == null ? 0 : _AvsRuleIndex.intValue(); }
	public void setAvsRuleIndex(int avsRuleIndex) { _AvsRuleIndex = Integer.valueOf(avsRuleIndex); }
	public int getReferralMode() { return _ReferralMode == null ? 0 : _ReferralMode.intValue(); }
	public void setReferralMode(int referralMode) { _ReferralMode = Integer.valueOf(referralMode); }
	public int getWindowsSize() { return _WindowsSize == null ? 0 : _WindowsSize.intValue(); }
	public void setWindowsSize(int windowsSize) { _WindowsSize = Integer.valueOf(windowsSize); }
	public int getAmountUnit() { return _AmountUnit == null ? 0 : _AmountUnit.intValue(); }
	public void setAmountUnit(int amountUnit) { _AmountUnit = Integer.valueOf(amountUnit); }
	/**
	 * Kept as an Integer, not a Boolean, so values other than 0 and 1 survive a round trip through
	 * set and get unchanged.
	 */
	public int getCashbackAndGratuity() { return _CashbackAndGratuity == null ? 0 : _CashbackAndGratuity.intValue(); }
	public void setCashbackAndGratuity(int cashbackAndGratuity) { _CashbackAndGratuity = Integer.valueOf(cashbackAndGratuity); }
	/**
	 * Separate from Timeout: setting one leaves the other untouched, and each falls back to 0 on
	 * its own.
	 */
	public int getEposReceiptTimeOut() { return _EposReceiptTimeOut == null ? 0 : _EposReceiptTimeOut.intValue(); }
	public void setEposReceiptTimeOut(int eposReceiptTimeOut) { _EposReceiptTimeOut = Integer.valueOf(eposReceiptTimeOut); }
	public int getReadReceiptPort() { return _ReadReceiptPort == null ? 0 : _ReadReceiptPort.intValue(); }
	public void setReadReceiptPort(int readReceiptPort) { _ReadReceiptPort = Integer.valueOf(readReceiptPort); }
	public int getNumberOfLogFiles() { return _NumberOfLogFiles == null ? 0 : _NumberOfLogFiles.intValue(); }
	public void setNumberOfLogFiles(int numberOfLogFiles) { _NumberOfLogFiles = Integer.valueOf(numberOfLogFiles); }
	/**
	 * Independent of Port, ReceiptPort and the other port fields; each is set and read on its own.
	 */
	public int getPinPadPort() { return _PinPadPort == null ? 0 : _PinPadPort.intValue(); }
	public void setPinPadPort(int pinPadPort) { _PinPadPort = Integer.valueOf(pinPadPort); }
	public void setNextReceiptNumber(int nextReceiptNumber) { _NextReceiptNumber = Integer.valueOf(nextReceiptNumber); }
	/**
	 * The && short-circuits, so booleanValue() runs only on a non-null field; an unset
	 * PrintReceiptFlag therefore yields false without an exception, and after
	 * setPrintReceiptFlag(true) it yields true.
	 */
	public boolean getPrintReceiptFlag() { return _PrintReceiptFlag != null && _PrintReceiptFlag.booleanValue(); }
	/**
	 * Boolean.valueOf returns the shared Boolean.TRUE or Boolean.FALSE constant, so no new object
	 * is made; like each number and flag setter, it turns the field from unset to set.
	 */
	public void setPrintReceiptFlag(boolean printReceiptFlag) { _PrintReceiptFlag = Boolean.valueOf(printReceiptFlag); }
	public boolean getVx670printerFlag() { return _Vx670printerFlag != null && _Vx670printerFlag.booleanValue(); }
	public void setVx670printerFlag(boolean vx670printerFlag) { _Vx670printerFlag = Boolean.valueOf(vx670printerFlag); }
	public boolean getTransactionResultMandatory() { return _TransactionResultMandatory != null && _TransactionResultMandatory.booleanValue(); }
	public void setTransactionResultMandatory(boolean transactionResultMandatory) { _TransactionResultMandatory = Boolean.valueOf(transactionResultMandatory); }
	public boolean getExtendedDebug() { return _ExtendedDebug != null && _ExtendedDebug.booleanValue(); }
	public void setExtendedDebug(boolean extendedDebug) { _ExtendedDebug = Boolean.valueOf(extendedDebug); }
	public boolean getPINByPass() { return _PINByPass != null && _PINByPass.booleanValue(); }
	public void setPINByPass(boolean pINByPass) { _PINByPass = Boolean.valueOf(pINByPass); }
	public boolean getDisableCancel() { return _DisableCancel != null && _DisableCancel.booleanValue(); }
	public void setDisableCancel(boolean disableCancel) { _DisableCancel = Boolean.valueOf(disableCancel); }
	public boolean getDebug() { return _Debug != null && _Debug.booleanValue(); }
	public void setDebug(boolean debug) { _Debug = Boolean.valueOf(debug); }
	public boolean getAskGratuity() { return _AskGratuity != null && _AskGratuity.booleanValue(); }
	public void setAskGratuity(boolean askGratuity) { _AskGratuity = Boolean.valueOf(askGratuity); }
	public boolean getUSACreditDebit() { return _USACreditDebit != null && _USACreditDebit.booleanValue(); }
	public void setUSACreditDebit(boolean uSACreditDebit) { _USACreditDebit = Boolean.valueOf(uSACreditDebit); }
	public boolean getReferralWarning() { return _ReferralWarning != null && _ReferralWarning.booleanValue(); }
	public boolean getCombiReader() { return _CombiReader != null && _CombiReader.booleanValue(); }
	public void setCombiReader(boolean combiReader) { _CombiReader = Boolean.valueOf(combiReader); }
	public boolean getSendReceipt() { return _SendReceipt != null && _SendReceipt.booleanValue(); }
	public void setSendReceipt(boolean sendReceipt) { _SendReceipt = Boolean.valueOf(sendReceipt); }
	public boolean getAllowSplit() { return _AllowSplit != null && _AllowSplit.booleanValue(); }
	public void setAllowSplit(boolean allowSplit) { _AllowSplit = Boolean.valueOf(allowSplit); }
	public boolean getShowConfirmTxnScreen() { return _ShowConfirmTxnScreen != null && _ShowConfirmTxnScreen.booleanValue(); }
	public void setShowConfirmTxnScreen(boolean showConfirmTxnScreen) { _ShowConfirmTxnScreen = Boolean.valueOf(showConfirmTxnScreen); }
	public boolean getAvsDetailsMandatory() { return _AvsDetailsMandatory != null && _AvsDetailsMandatory.booleanValue(); }
	public void setAvsDetailsMandatory(boolean avsDetailsMandatory) { _AvsDetailsMandatory = Boolean.valueOf(avsDetailsMandatory); }
	public boolean getUseAvsRules() { return _UseAvsRules != null && _UseAvsRules.booleanValue(); }
	public void setUseAvsRules(boolean useAvsRules) { _UseAvsRules = Boolean.valueOf(useAvsRules); }
	public boolean getFullScreen() { return _FullScreen != null && _FullScreen.booleanValue(); }
	public void setFullScreen(boolean fullScreen) { _FullScreen = Boolean.valueOf(fullScreen); }
	public boolean getAlwaysOnTop() { return _AlwaysOnTop != null && _AlwaysOnTop.booleanValue(); }
	public void setAlwaysOnTop(boolean alwaysOnTop) { _AlwaysOnTop = Boolean.valueOf(alwaysOnTop); }
	/**
	 * AutoUpgrade and CheckUpgrade are separate fields; neither setter changes the other, so any
	 * combination of the two can be stored.
	 */
	public boolean getAutoUpgrade() { return _AutoUpgrade != null && _AutoUpgrade.booleanValue(); }
	public void setAutoUpgrade(boolean autoUpgrade) { _AutoUpgrade = Boolean.valueOf(autoUpgrade); }
	public boolean getCheckUpgrade() { return _CheckUpgrade != null && _CheckUpgrade.booleanValue(); }
	public void setCheckUpgrade(boolean checkUpgrade) { _CheckUpgrade = Boolean.valueOf(checkUpgrade); }
	public boolean getExtendedPinMessage() { return _ExtendedPinMessage != null && _ExtendedPinMessage.booleanValue(); }
	public void setExtendedPinMessage(boolean extendedPinMessage) { _ExtendedPinMessage = Boolean.valueOf(extendedPinMessage); }
	public boolean getAmountConfirmRequired() { return _AmountConfirmRequired != null && _AmountConfirmRequired.booleanValue(); }
	public void setAmountConfirmRequired(boolean amountConfirmRequired) { _AmountConfirmRequired = Boolean.valueOf(amountConfirmRequired); }
	public boolean getAskCashBack() { return _AskCashBack != null && _AskCashBack.booleanValue(); }
	public void setAskCashBack(boolean askCashBack) { _AskCashBack = Boolean.valueOf(askCashBack); }
	public boolean getCreditOnly() { return _CreditOnly != null && _CreditOnly.booleanValue(); }
	public void setCreditOnly(boolean creditOnly) { _CreditOnly = Boolean.valueOf(creditOnly); }
	/**
	 * Held as a Boolean, so this field stores only true, false or unset, never any text.
	 */
	public boolean getMerchantID() { return _MerchantID != null && _MerchantID.booleanValue(); }
	public void setMerchantID(boolean merchantID) { _MerchantID = Boolean.valueOf(merchantID); }
	public boolean getPrintMerchantReceipt() { return _PrintMerchantReceipt != null && _PrintMerchantReceipt.booleanValue(); }
	public void setPrintMerchantReceipt(boolean printMerchantReceipt) { _PrintMerchantReceipt = Boolean.valueOf(printMerchantReceipt); }
	public boolean getPresetNoFlag() { return _PresetNoFlag != null && _PresetNoFlag.booleanValue(); }
	public void setPresetNoFlag(boolean presetNoFlag) { _PresetNoFlag = Boolean.valueOf(presetNoFlag); }
	public boolean getPrintDuplicateReceipt() { return _PrintDuplicateReceipt != null && _PrintDuplicateReceipt.booleanValue(); }
	public void setPrintDuplicateReceipt(boolean printDuplicateReceipt) { _PrintDuplicateReceipt = Boolean.valueOf(printDuplicateReceipt); }
	public boolean getCustRecepitPrompt() { return _CustRecepitPrompt != null && _CustRecepitPrompt.booleanValue(); }
	public void setCustRecepitPrompt(boolean custRecepitPrompt) { _CustRecepitPrompt = Boolean.valueOf(custRecepitPrompt); }
	public boolean getCheckReadReceipt() { return _CheckReadReceipt != null && _CheckReadReceipt.booleanValue(); }
	public void setCheckReadReceipt(boolean checkReadReceipt) { _CheckReadReceipt = Boolean.valueOf(checkReadReceipt); }
	public boolean getReadReceipt() { return _ReadReceipt != null && _ReadReceipt.booleanValue(); }
	public void setReadReceipt(boolean readReceipt) { _ReadReceipt = Boolean.valueOf(readReceipt); }
	public void setCardNoHashValue(boolean cardNoHashValue) { _CardNoHashValue = Boolean.valueOf(cardNoHashValue); }
	public void setUPTTerminal(boolean uPTTerminal) { _UPTTerminal = Boolean.valueOf(uPTTerminal); }
	/**
	 * Returns the stored reference itself, null when unset; String is immutable, so a caller
	 * holding the result cannot change this object through it.
	 */
	public String getPrinter() { return _Printer; }
	/**
	 * Accepts null, which puts the field back to unset; the number and flag setters take
	 * primitives, so text setters are the only kind that can clear a value.
	 */
	public void setPrinter(String printer) { _Printer = printer; }
	public String getEVTHost() { return _EVTHost; }
	public void setEVTHost(String eVTHost) { _EVTHost = eVTHost; }
	/**
	 * Top and Left are text, not numbers, so position values are neither parsed nor range-checked
	 * here.
	 */
	public String getTop() { return _Top; }
	public void setTop(String top) { _Top = top; }
	public String getLeft() { return _Left; }
	public void setLeft(String left) { _Left = left; }
	public String getFontName() { return _FontName; }
	public void setFontName(String fontName) { _FontName = fontName; }
	public String getWatermark() { return _Watermark; }
	public void setWatermark(String watermark) { _Watermark = watermark; }
	/**
	 * Stored as text, so no colour format is checked; whatever string was set comes back
	 * unchanged, or null.
	 */
	public String getBackGroundColor() { return _BackGroundColor; }
	public void setBackGroundColor(String backGroundColor) { _BackGroundColor = backGroundColor; }
	public String getLanguage() { return _Language; }
	public void setLanguage(String language) { _Language = language; }
	public String getCountry() { return _Country; }
	public void setCountry(String country) { _Country = country; }
	/**
	 * Paths are kept as raw text; nothing here checks that the directory exists or adjusts
	 * separators, so the value is handed on exactly as set.
	 */
	public String getInputDir() { return _InputDir; }
	public void setInputDir(String inputDir) { _InputDir = inputDir; }
	public String getOutputDir() { return _OutputDir; }
	public void setOutputDir(String outputDir) { _OutputDir = outputDir; }
	public String getReceiptDir() { return _ReceiptDir; }
	public void setReceiptDir(String receiptDir) { _ReceiptDir = receiptDir; }
	public String getLogoFile() { return _LogoFile; }
	public void setLogoFile(String logoFile) { _LogoFile = logoFile; }
	public String getReadReceiptFile() { return _ReadReceiptFile; }
	public void setReadReceiptFile(String readReceiptFile) { _ReadReceiptFile = readReceiptFile; }
	public String getClassPath() { return _ClassPath; }
	public void setClassPath(String classPath) { _ClassPath = classPath; }
	/**
	 * As with the other text getters, null comes back for an unset value, so code building a path
	 * from it needs its own fallback.
	 */
	public String getPropertiesDir() { return _PropertiesDir; }
	public void setPropertiesDir(String propertiesDir) { _PropertiesDir = propertiesDir; }
}
