/*
 * Holds the transaction data that a receipt formatter reads, as private fields with getters and,
 * for part of them, setters. No method computes or checks anything, so each getter gives back
 * exactly what was last stored, or the field's starting value. Three fields start with values
 * other than Java's defaults (pinPad820, applPanSeqNo, width); every other field starts as null,
 * zero or false. The two Date fields are stored and returned by reference.
 */
package yes.yeseft.server;

import java.util.Date;

/**
 * What a receipt shows of one transaction. Amounts are minor units; applPanSeqNo -1 = none;
 * cvm 1 signature, 2 PIN, 8 none, 10 PIN and signature; posEntryMode 1 keyed, 2 stripe, 5 chip,
 * 7/91 contactless, 81 card not present.
 */
public class ReceiptDetails {

	/**
	 * Text fields are kept as handed over, with no trimming, length or format check, and one that
	 * was never set reads as null, so code that prints it must allow for null.
	 */
	private String acqCode;
	private String additionalResponseData;
	private String applId;
	private String applLabel;
	private String applPan;
	private String applPreferredName;
	/**
	 * These amounts are kept as text, unlike the long amounts below, so no arithmetic or
	 * conversion to minor units is applied to them here.
	 */
	private String approvedAmount;
	private String authCode;
	private String avaliableBalance;
	private String completionAuthId;
	private String configLanguage;
	private String convertedAmount;
	private String countryCode;
	private String currencyCode;
	private String cvmr;
	private String dccCurrencyCode;
	private String debitTraceNumber;
	private String extendedDebugParameters;
	private String languageIndicator;
	private String merchantAddress;
	private String merchantId;
	private String merchantMessage;
	private String merchantName;
	private String pennieReceiptText;
	private String pgtr;
	/**
	 * Starts as the empty string rather than null, so reading it before any set gives "", though
	 * setPinPad820(null) can still store null.
	 */
	private String pinPad820 = "";
	private String postDisclaimer;
	private String rate;
	private String receiptNumber;
	private String serviceCode;
	private String targetReference;
	private String terminalId;
	private String tsi;
	private String tvr;
	/**
	 * Starting at -1 means a record with no sequence number stored reads as none rather than as 0.
	 */
	private int applPanSeqNo = -1;
	/**
	 * The long amounts hold totals beyond 2147483647 minor units, the int limit of
	 * TransactionRequest amounts; for example 12.34 in major units is stored as 1234.
	 */
	private long cashAmount;
	private long donationAmount;
	private long gratuityAmount;
	private long txnAmount;
	/**
	 * These codes start at 0, which matches none of the cvm or posEntryMode codes listed above, so
	 * an unset record carries a value that no listed code names.
	 */
	private int cvm;
	private int posEntryMode;
	private int txnResult;
	private int txnType;
	/**
	 * Starts at 40; setWidth accepts any int, including zero or a negative value, without a check.
	 */
	private int width = 40;
	/**
	 * Every flag starts false; the accessors of the flags from canadaXPIReaderFlag onward are
	 * named isX, the earlier ones getX.
	 */
	private boolean CTLS_refund_partial;
	private boolean contactLessTerminal;
	private boolean debug;
	private boolean EMVDebitCard;
	private boolean elevonTerminal;
	private boolean extendedDebug;
	private boolean GPCIndicator;
	private boolean iccFallback;
	private boolean monerisInterface;
	private boolean pinPadWorldpayUS;
	private boolean printFlag;
	private boolean usaCreditDebit;
	private boolean canadaXPIReaderFlag;
	private boolean dccOfferAccepted;
	private boolean debitTransaction;
	private boolean duplicate;
	private boolean maskCardNumber;
	private boolean sendReceiptOnSocket;
	/**
	 * Dates are held by reference, so a later change to the Date object passed to setTxnDateTime
	 * also changes what this record reports.
	 */
	private Date txnDateTime;
	private Date startDate;

	/**
	 * A field with only a getter here, such as acqCode, tvr or tsi, reads as its starting value
	 * unless this class sets it.
	 */
	public String getAcqCode() { return acqCode; }
	public String getAdditionalResponseData() { return additionalResponseData; }
	public String getApplId() { return applId; }
	public void setApplId(String applId) { this.applId = applId; }
	public String getApplLabel() { return applLabel; }
	public void setApplLabel(String applLabel) { this.applLabel = applLabel; }
	public String getApplPan() { return applPan; }
	public void setApplPan(String applPan) { this.applPan = applPan; }
	public String getApplPreferredName() { return applPreferredName; }
	public void setApplPreferredName(String applPreferredName) { this.applPreferredName = applPreferredName; }
	public String getApprovedAmount() { return approvedAmount; }
	public String getAuthCode() { return authCode; }
	public void setAuthCode(String authCode) { this.authCode = authCode; }
	public String getAvaliableBalance() { return avaliableBalance; }
	public String getCompletionAuthId() { return completionAuthId; }
	public String getConfigLanguage() { return configLanguage; }
	public String getConvertedAmount() { return convertedAmount; }
	public String getCountryCode() { return countryCode; }
	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
	public String getCurrencyCode() { return currencyCode; }
	public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
	public String getCvmr() { return cvmr; }
	public String getDccCurrencyCode() { return dccCurrencyCode; }
	public String getDebitTraceNumber() { return debitTraceNumber; }
	public String getExtendedDebugParameters() { return extendedDebugParameters; }
	public String getLanguageIndicator() { return languageIndicator; }
	public void setLanguageIndicator(String languageIndicator) { this.languageIndicator = languageIndicator; }
	public String getMerchantAddress() { return merchantAddress; }
	public void setMerchantAddress(String merchantAddress) { this.merchantAddress = merchantAddress; }
	public String getMerchantId() { return merchantId; }
	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
	public String getMerchantMessage() { return merchantMessage; }
	public String getMerchantName() { return merchantName; }
	public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
	public String getPennieReceiptText() { return pennieReceiptText; }
	public String getPgtr() { return pgtr; }
	/**
	 * Returns "" until setPinPad820 is called.
	 */
	public String getPinPad820() { return pinPad820; }
	public void setPinPad820(String pinPad820) { this.pinPad820 = pinPad820; }
	public String getPostDisclaimer() { return postDisclaimer; }
	public String getRate() { return rate; }
	public String getReceiptNumber() { return receiptNumber; }
	public void setReceiptNumber(String receiptNumber) { this.receiptNumber = receiptNumber; }
	public String getServiceCode() { return serviceCode; }
	public String getTargetReference() { return targetReference; }
	public void setTargetReference(String targetReference) { this.targetReference = targetReference; }
	public String getTerminalId() { return terminalId; }
	public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
	public String getTsi() { return tsi; }
	public String getTvr() { return tvr; }
	/**
	 * Returns -1 when no sequence number has been stored.
	 */
	public int getApplPanSeqNo() { return applPanSeqNo; }
	public long getCashAmount() { return cashAmount; }
	public void setCashAmount(long cashAmount) { this.cashAmount = cashAmount; }
	public long getDonationAmount() { return donationAmount; }
	public long getGratuityAmount() { return gratuityAmount; }
	/**
	 * setTxnAmount accepts any long, including a negative amount, without a check.
	 */
	public long getTxnAmount() { return txnAmount; }
	public void setTxnAmount(long txnAmount) { this.txnAmount = txnAmount; }
	public int getCvm() { return cvm; }
	public void setCvm(int cvm) { this.cvm = cvm; }
	public int getPosEntryMode() { return posEntryMode; }
	public void setPosEntryMode(int posEntryMode) { this.posEntryMode = posEntryMode; }
	public int getTxnResult() { return txnResult; }
	public void setTxnResult(int txnResult) { this.txnResult = txnResult; }
	public int getTxnType() { return txnType; }
	public void setTxnType(int txnType) { this.txnType = txnType; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	/**
	 * The accessor names keep the field's own capitalisation, with an underscore in it.
	 */
	public boolean getCTLS_refund_partial() { return CTLS_refund_partial; }
	public void setCTLS_refund_partial(boolean CTLS_refund_partial) { this.CTLS_refund_partial = CTLS_refund_partial; }
	public boolean getContactLessTerminal() { return contactLessTerminal; }
	public boolean getDebug() { return debug; }
	public boolean getEMVDebitCard() { return EMVDebitCard; }
	public boolean getElevonTerminal() { return elevonTerminal; }
	public void setElevonTerminal(boolean elevonTerminal) { this.elevonTerminal = elevonTerminal; }
	public boolean getExtendedDebug() { return extendedDebug; }
	public boolean getGPCIndicator() { return GPCIndicator; }
	public void setGPCIndicator(boolean GPCIndicator) { this.GPCIndicator = GPCIndicator; }
	public boolean getIccFallback() { return iccFallback; }
	public boolean getMonerisInterface() { return monerisInterface; }
	public void setMonerisInterface(boolean monerisInterface) { this.monerisInterface = monerisInterface; }
	public boolean getPinPadWorldpayUS() { return pinPadWorldpayUS; }
	public boolean getPrintFlag() { return printFlag; }
	public void setPrintFlag(boolean printFlag) { this.printFlag = printFlag; }
	public boolean getUsaCreditDebit() { return usaCreditDebit; }
	public boolean isCanadaXPIReaderFlag() { return canadaXPIReaderFlag; }
	public boolean isDccOfferAccepted() { return dccOfferAccepted; }
	public boolean isDebitTransaction() { return debitTransaction; }
	public boolean isDuplicate() { return duplicate; }
	public void setDuplicate(boolean duplicate) { this.duplicate = duplicate; }
	public boolean isMaskCardNumber() { return maskCardNumber; }
	public void setMaskCardNumber(boolean maskCardNumber) { this.maskCardNumber = maskCardNumber; }
	public boolean isSendReceiptOnSocket() { return sendReceiptOnSocket; }
	public void setSendReceiptOnSocket(boolean sendReceiptOnSocket) { this.sendReceiptOnSocket = sendReceiptOnSocket; }
	/**
	 * Returns the stored Date object itself, not a copy.
	 */
	public Date getTxnDateTime() { return txnDateTime; }
	public void setTxnDateTime(Date txnDateTime) { this.txnDateTime = txnDateTime; }
	/**
	 * Reads as null, as startDate starts null.
	 */
	public Date getStartDate() { return startDate; }
}
