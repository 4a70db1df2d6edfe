/*
 * Holds one terminal instance's settings in a single map keyed by name. The map is filled either
 * from an InstanceConfiguration through load or by the setters, and read by getters that fall back
 * to the caller's default. Every getter passes its key and default to get and casts the result
 * back to its own type, so each key must hold the type its getter expects. Most pairs use a key of
 * their own name, but a few pairs name the two sides differently around one stored key.
 */
package yes.yeseft.server.plugins.objects;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one terminal instance, as the configuration tool sets them and the terminal
 * reads them. Each getter takes the value to give when the setting was never set. The keys are
 * the element names of InstanceConfiguration, so that the tool's names (setTimeout, setPort,
 * setBaseDirectory...) and the server's (getCardInactivityTimeout, getRequestPort,
 * getBaseDirectory...) meet on the same stored value.
 */
public class Configuration
{
	/**
	 * Values are boxed Boolean, Integer or String; a key that is absent from the map and a key
	 * mapped to null both count as never set.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Takes every value that the instance entry holds.
	 */
	public void load(InstanceConfiguration instanceConfiguration)
	{
		// Walks the instance's class and each superclass up to Object, copying each non-null
		// field. Every declared field loses its first character to make the key, for example
		// "_Timeout" becomes "Timeout".
		for (Class<?> c = instanceConfiguration.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				try {
					field.setAccessible(true);
					// A null field leaves the map unchanged rather than removing the key, so a
					// setter value or an earlier load survives a later load in which that entry is
					// null.
					if (field.get(instanceConfiguration) != null) {
						values.put(field.getName().substring(1), field.get(instanceConfiguration));
					}
				} catch (IllegalAccessException ex) {
					// The failure is rethrown unchecked, so load declares no exception; it stops
					// at the first unreadable field and keeps the values already copied.
					throw new IllegalStateException(ex.toString());
				}
			}
		}
	}

	/**
	 * Takes the default as an Object so that one lookup serves all three value types; each
	 * caller's primitive default is boxed on the way in.
	 */
	private Object get(String key, Object defaultValue)
	{
		Object value = values.get(key);
		// Returns the stored object as it is; a stored value of a type other than the getter's
		// makes its cast throw ClassCastException, for example a String under "Port" read by
		// getRequestPort.
		return value == null ? defaultValue : value;
	}

	/**
	 * The default is boxed to pass through get and unboxed after the cast: getDebug(false) returns
	 * false with nothing stored, and returns true after setDebug(true).
	 */
	public boolean getPrintReceiptFlag(boolean defaultValue) { return (Boolean) get("PrintReceiptFlag", defaultValue); }
	public void setPrintReceiptFlag(boolean value) { values.put("PrintReceiptFlag", value); }
	public boolean getVx670printerFlag(boolean defaultValue) { return (Boolean) get("Vx670printerFlag", defaultValue); }
	public void setVx670printerFlag(boolean value) { values.put("Vx670printerFlag", value); }
	public boolean getTransactionResultMandatory(boolean defaultValue) { return (Boolean) get("TransactionResultMandatory", defaultValue); }
	public void setTransactionResultMandatory(boolean value) { values.put("TransactionResultMandatory", value); }
	public boolean getExtendedDebug(boolean defaultValue) { return (Boolean) get("ExtendedDebug", defaultValue); }
	public void setExtendedDebug(boolean value) { values.put("ExtendedDebug", value); }
	public boolean getPINByPass(boolean defaultValue) { return (Boolean) get("PINByPass", defaultValue); }
	public void setPINByPass(boolean value) { values.put("PINByPass", value); }
	public boolean getDisableCancel(boolean defaultValue) { return (Boolean) get("DisableCancel", defaultValue); }
	public void setDisableCancel(boolean value) { values.put("DisableCancel", value); }
	public boolean getDebug(boolean defaultValue) { return (Boolean) get("Debug", defaultValue); }
	public void setDebug(boolean value) { values.put("Debug", value); }
	public boolean getUSACreditDebit(boolean defaultValue) { return (Boolean) get("USACreditDebit", defaultValue); }
	public void setUSACreditDebit(boolean value) { values.put("USACreditDebit", value); }
	public boolean getSendReceipt(boolean defaultValue) { return (Boolean) get("SendReceipt", defaultValue); }
	public void setSendReceipt(boolean value) { values.put("SendReceipt", value); }
	public boolean getAllowSplit(boolean defaultValue) { return (Boolean) get("AllowSplit", defaultValue); }
	public void setAllowSplit(boolean value) { values.put("AllowSplit", value); }
	public boolean getShowConfirmTxnScreen(boolean defaultValue) { return (Boolean) get("ShowConfirmTxnScreen", defaultValue); }
	public void setShowConfirmTxnScreen(boolean value) { values.put("ShowConfirmTxnScreen", value); }
	public boolean getAvsDetailsMandatory(boolean defaultValue) { return (Boolean) get("AvsDetailsMandatory", defaultValue); }
	public void setAvsDetailsMandatory(boolean value) { values.put("AvsDetailsMandatory", value); }
	public boolean getUseAvsRules(boolean defaultValue) { return (Boolean) get("UseAvsRules", defaultValue); }
	public void setUseAvsRules(boolean value) { values.put("UseAvsRules", value); }
	public boolean getFullScreen(boolean defaultValue) { return (Boolean) get("FullScreen", defaultValue); }
	public void setFullScreen(boolean value) { values.put("FullScreen", value); }
	public boolean getAlwaysOnTop(boolean defaultValue) { return (Boolean) get("AlwaysOnTop", defaultValue); }
	public void setAlwaysOnTop(boolean value) { values.put("AlwaysOnTop", value); }
	public boolean getAutoUpgrade(boolean defaultValue) { return (Boolean) get("AutoUpgrade", defaultValue); }
	public void setAutoUpgrade(boolean value) { values.put("AutoUpgrade", value); }
	public boolean getCheckUpgrade(boolean defaultValue) { return (Boolean) get("CheckUpgrade", defaultValue); }
	public void setCheckUpgrade(boolean value) { values.put("CheckUpgrade", value); }
	public boolean getAmountConfirmRequired(boolean defaultValue) { return (Boolean) get("AmountConfirmRequired", defaultValue); }
	public void setAmountConfirmRequired(boolean value) { values.put("AmountConfirmRequired", value); }
	public boolean getAskCashBack(boolean defaultValue) { return (Boolean) get("AskCashBack", defaultValue); }
	public void setAskCashBack(boolean value) { values.put("AskCashBack", value); }
	public boolean getCreditOnly(boolean defaultValue) { return (Boolean) get("CreditOnly", defaultValue); }
	public void setCreditOnly(boolean value) { values.put("CreditOnly", value); }
	/**
	 * Like every flag here, MerchantID is stored and read as a Boolean, so a numeric or text value
	 * loaded under this key would fail the cast.
	 */
	public boolean getMerchantID(boolean defaultValue) { return (Boolean) get("MerchantID", defaultValue); }
	public void setMerchantID(boolean value) { values.put("MerchantID", value); }
	public boolean getPrintMerchantReceipt(boolean defaultValue) { return (Boolean) get("PrintMerchantReceipt", defaultValue); }
	public void setPrintMerchantReceipt(boolean value) { values.put("PrintMerchantReceipt", value); }
	public boolean getPresetNoFlag(boolean defaultValue) { return (Boolean) get("PresetNoFlag", defaultValue); }
	public void setPresetNoFlag(boolean value) { values.put("PresetNoFlag", value); }
	public boolean getPrintDuplicateReceipt(boolean defaultValue) { return (Boolean) get("PrintDuplicateReceipt", defaultValue); }
	public void setPrintDuplicateReceipt(boolean value) { values.put("PrintDuplicateReceipt", value); }
	public boolean getCustRecepitPrompt(boolean defaultValue) { return (Boolean) get("CustRecepitPrompt", defaultValue); }
	public void setCustRecepitPrompt(boolean value) { values.put("CustRecepitPrompt", value); }
	public boolean getCheckReadReceipt(boolean defaultValue) { return (Boolean) get("CheckReadReceipt", defaultValue); }
	public void setCheckReadReceipt(boolean value) { values.put("CheckReadReceipt", value); }
	public boolean getReadReceipt(boolean defaultValue) { return (Boolean) get("ReadReceipt", defaultValue); }
	public void setReadReceipt(boolean value) { values.put("ReadReceipt", value); }
	public boolean getCardNoHashValue(boolean defaultValue) { return (Boolean) get("CardNoHashValue", defaultValue); }
	public void setCardNoHashValue(boolean value) { values.put("CardNoHashValue", value); }
	/**
	 * From here the int settings expect Integer values; a key loaded from a field of another
	 * numeric type, such as a Long, fails the Integer cast.
	 */
	public int getEnvironment(int defaultValue) { return (Integer) get("Environment", defaultValue); }
	public void setEnvironment(int value) { values.put("Environment", value); }
	/**
	 * No int setting is range-checked: setCheckCardTimeout(-1) stores -1, and the getter then
	 * returns it ahead of its default.
	 */
	public int getCheckCardTimeout(int defaultValue) { return (Integer) get("CheckCardTimeout", defaultValue); }
	public void setCheckCardTimeout(int value) { values.put("CheckCardTimeout", value); }
	/**
	 * MessagePort has a getter but no setter, so only load can give it a value; otherwise the
	 * default is returned.
	 */
	public int getMessagePort(int defaultValue) { return (Integer) get("MessagePort", defaultValue); }
	public int getReceiptWidth(int defaultValue) { return (Integer) get("ReceiptWidth", defaultValue); }
	public void setReceiptWidth(int value) { values.put("ReceiptWidth", value); }
	public int getReceiptPort(int defaultValue) { return (Integer) get("ReceiptPort", defaultValue); }
	public void setReceiptPort(int value) { values.put("ReceiptPort", value); }
	public int getEVTPort(int defaultValue) { return (Integer) get("EVTPort", defaultValue); }
	public void setEVTPort(int value) { values.put("EVTPort", value); }
	public int getDeleteTransAfterMin(int defaultValue) { return (Integer) get("DeleteTransAfterMin", defaultValue); }
	public void setDeleteTransAfterMin(int value) { values.put("DeleteTransAfterMin", value); }
	public int getAvsRuleIndex(int defaultValue) { return (Integer) get("AvsRuleIndex", defaultValue); }
	public void setAvsRuleIndex(int value) { values.put("AvsRuleIndex", value); }
	public int getReferralMode(int defaultValue) { return (Integer) get("ReferralMode", defaultValue); }
	public void setReferralMode(int value) { values.put("ReferralMode", value); }
	public int getWindowsSize(int defaultValue) { return (Integer) get("WindowsSize", defaultValue); }
	public void setWindowsSize(int value) { values.put("WindowsSize", value); }
	public int getAmountUnit(int defaultValue) { return (Integer) get("AmountUnit", defaultValue); }
	public void setAmountUnit(int value) { values.put("AmountUnit", value); }
	public int getCashbackAndGratuity(int defaultValue) { return (Integer) get("CashbackAndGratuity", defaultValue); }
	public void setCashbackAndGratuity(int value) { values.put("CashbackAndGratuity", value); }
	public int getEposReceiptTimeOut(int defaultValue) { return (Integer) get("EposReceiptTimeOut", defaultValue); }
	public void setEposReceiptTimeOut(int value) { values.put("EposReceiptTimeOut", value); }
	public int getReadReceiptPort(int defaultValue) { return (Integer) get("ReadReceiptPort", defaultValue); }
	public void setReadReceiptPort(int value) { values.put("ReadReceiptPort", value); }
	public int getNumberOfLogFiles(int defaultValue) { return (Integer) get("NumberOfLogFiles", defaultValue); }
	public void setNumberOfLogFiles(int value) { values.put("NumberOfLogFiles", value); }
	public int getPinPadPort(int defaultValue) { return (Integer) get("PinPadPort", defaultValue); }
	public void setPinPadPort(int value) { values.put("PinPadPort", value); }
	/**
	 * String settings can be set to null, and a stored null makes the getter return its default,
	 * just as if the setting had never been set.
	 */
	public String getPrinter(String defaultValue) { return (String) get("Printer", defaultValue); }
	public void setPrinter(String value) { values.put("Printer", value); }
	public String getEVTHost(String defaultValue) { return (String) get("EVTHost", defaultValue); }
	public void setEVTHost(String value) { values.put("EVTHost", value); }
	/**
	 * Top and Left are kept as text, not numbers; this class never parses them.
	 */
	public String getTop(String defaultValue) { return (String) get("Top", defaultValue); }
	public void setTop(String value) { values.put("Top", value); }
	public String getLeft(String defaultValue) { return (String) get("Left", defaultValue); }
	public void setLeft(String value) { values.put("Left", value); }
	public String getFontName(String defaultValue) { return (String) get("FontName", defaultValue); }
	public void setFontName(String value) { values.put("FontName", value); }
	public String getWatermark(String defaultValue) { return (String) get("Watermark", defaultValue); }
	public void setWatermark(String value) { values.put("Watermark", value); }
	public String getBackGroundColor(String defaultValue) { return (String) get("BackGroundColor", defaultValue); }
	public void setBackGroundColor(String value) { values.put("BackGroundColor", value); }
	public String getLanguage(String defaultValue) { return (String) get("Language", defaultValue); }
	public void setLanguage(String value) { values.put("Language", value); }
	public String getCountry(String defaultValue) { return (String) get("Country", defaultValue); }
	public void setCountry(String value) { values.put("Country", value); }
	public String getInputDir(String defaultValue) { return (String) get("InputDir", defaultValue); }
	public void setInputDir(String value) { values.put("InputDir", value); }
	public String getOutputDir(String defaultValue) { return (String) get("OutputDir", defaultValue); }
	public void setOutputDir(String value) { values.put("OutputDir", value); }
	public String getReceiptDir(String defaultValue) { return (String) get("ReceiptDir", defaultValue); }
	public void setReceiptDir(String value) { values.put("ReceiptDir", value); }
	public String getLogoFile(String defaultValue) { return (String) get("LogoFile", defaultValue); }
	public void setLogoFile(String value) { values.put("LogoFile", value); }
	public String getReadReceiptFile(String defaultValue) { return (String) get("ReadReceiptFile", defaultValue); }
	public void setReadReceiptFile(String value) { values.put("ReadReceiptFile", value); }
	public String getClassPath(String defaultValue) { return (String) get("ClassPath", defaultValue); }
	public void setClassPath(String value) { values.put("ClassPath", value); }
	/**
	 * The pairs from here name the two sides differently. getCardInactivityTimeout and setTimeout
	 * share the "Timeout" key, which a loaded "_Timeout" field also fills.
	 */
	public int getCardInactivityTimeout(int defaultValue) { return (Integer) get("Timeout", defaultValue); }
	public void setTimeout(int value) { values.put("Timeout", value); }
	/**
	 * getRequestPort reads the "Port" key that setPort writes.
	 */
	public int getRequestPort(int defaultValue) { return (Integer) get("Port", defaultValue); }
	public void setPort(int value) { values.put("Port", value); }
	/**
	 * The key "InterfaceMethod" is shared by setInterfaceMethod and getInterfacingMethod.
	 */
	public int getInterfacingMethod(int defaultValue) { return (Integer) get("InterfaceMethod", defaultValue); }
	public void setInterfaceMethod(int value) { values.put("InterfaceMethod", value); }
	/**
	 * This method has no get prefix but follows the same default rule: askGratuity(true) returns
	 * true until a value is stored.
	 */
	public boolean askGratuity(boolean defaultValue) { return (Boolean) get("AskGratuity", defaultValue); }
	public void setAskGratuity(boolean value) { values.put("AskGratuity", value); }
	public boolean isCombiReader(boolean defaultValue) { return (Boolean) get("CombiReader", defaultValue); }
	public void setCombiReader(boolean value) { values.put("CombiReader", value); }
	/**
	 * The key is spelled "UPTTerminal" while the reader is isUptTerminal; a loaded field must be
	 * named "_UPTTerminal" to reach it.
	 */
	public boolean isUptTerminal(boolean defaultValue) { return (Boolean) get("UPTTerminal", defaultValue); }
	public void setUPTTerminal(boolean value) { values.put("UPTTerminal", value); }
	/**
	 * The base directory is stored under "PropertiesDir", so a loaded "_PropertiesDir" field and
	 * setBaseDirectory fill the same value that getBaseDirectory returns.
	 */
	public String getBaseDirectory(String defaultValue) { return (String) get("PropertiesDir", defaultValue); }
	public void setBaseDirectory(String value) { values.put("PropertiesDir", value); }
	/**
	 * Both methods say ExtendPinMessage, but the key is "ExtendedPinMessage".
	 */
	public boolean getExtendPinMessage(boolean defaultValue) { return (Boolean) get("ExtendedPinMessage", defaultValue); }
	public void setExtendPinMessage(boolean value) { values.put("ExtendedPinMessage", value); }
	/**
	 * The value is stored under "NextReceiptNumber": after loading an instance whose
	 * "_NextReceiptNumber" is 42, getNextrecieptno(1) returns 42.
	 */
	public int getNextrecieptno(int defaultValue) { return (Integer) get("NextReceiptNumber", defaultValue); }
	public void setNextrecieptno(int value) { values.put("NextReceiptNumber", value); }
	/**
	 * The key matches the method names and is loaded from "_InstanceId"; getInstanceId(0) returns
	 * 0 when the instance entry held no id.
	 */
	public int getInstanceId(int defaultValue) { return (Integer) get("InstanceId", defaultValue); }
	public void setInstanceId(int value) { values.put("InstanceId", value); }
}
