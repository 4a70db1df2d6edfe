/*
 * Carries the result of one POS transaction back to the caller as plain fields with getters and
 * setters. clearContents puts every field back to the value it starts with, so a cleared object
 * reads the same as a new one.
 */
package yes.yeseft.server;

/**
 * The answer to one POS request. status is the manager's own outcome (90/91 window hidden/shown,
 * 13 not sent back); it is not part of the message.
 */
public class TransactionResponse {

	private String txnReference;
	/**
	 * -1 means no transaction type has been set. It is the only int field that does not start at
	 * 0, so a test for a set type must compare against -1.
	 */
	private int txnType = -1;
	private int txnResult;
	private int chipStripeOrKeyed;
	private String authCode;
	private String pan;
	private String expiryDate;
	private String applLabel;
	private String applId;
	private String txnDate;
	private String txnTime;
	private String merchantId;
	private String tid;
	/**
	 * Starts and is cleared to 0, like the other int fields, so a 0 read here cannot be told apart
	 * from a value never set.
	 */
	private int cvm;
	private String receiptNumber;
	private String additionalResponseData;
	/**
	 * The int amounts start and are cleared to 0, so a zero amount and an amount never set read
	 * the same.
	 */
	private int cashAmount;
	private int totalAmount;
	private int gratuityAmount;
	/**
	 * Unlike the int amounts, the donation is text and defaults to "0" rather than null. A getter
	 * only gives null after setDonationAmt(null).
	 */
	private String donationAmt = "0";
	/**
	 * Starts false and clearContents puts it back to false.
	 */
	private boolean continueTxnFlag;
	private String targetReference;
	private int status;

	/**
	 * Each field needs its own reset line here that matches its initializer, for example txnType
	 * to -1 and donationAmt to "0". A field added to the class without a line here keeps its value
	 * from the previous transaction after a clear.
	 */
	public void clearContents() {
		txnReference = null;
		txnType = -1;
		txnResult = 0;
		chipStripeOrKeyed = 0;
		authCode = null;
		pan = null;
		expiryDate = null;
		applLabel = null;
		applId = null;
		txnDate = null;
		txnTime = null;
		merchantId = null;
		tid = null;
		cvm = 0;
		receiptNumber = null;
		additionalResponseData = null;
		cashAmount = 0;
		totalAmount = 0;
		gratuityAmount = 0;
		donationAmt = "0";
		continueTxnFlag = false;
		targetReference = null;
		status = 0;
	}

	public String getTxnReference() { return txnReference; }
	public void setTxnReference(String txnReference) { this.txnReference = txnReference; }
	public int getTxnType() { return txnType; }
	public void setTxnType(int txnType) { this.txnType = txnType; }
	public int getTxnResult() { return txnResult; }
	public void setTxnResult(int txnResult) { this.txnResult = txnResult; }
	public int getChipStripeOrKeyed() { return chipStripeOrKeyed; }
	public void setChipStripeOrKeyed(int chipStripeOrKeyed) { this.chipStripeOrKeyed = chipStripeOrKeyed; }
	public String getAuthCode() { return authCode; }
	public void setAuthCode(String authCode) { this.authCode = authCode; }
	public String getPan() { return pan; }
	public void setPan(String pan) { this.pan = pan; }
	public String getExpiryDate() { return expiryDate; }
	public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
	public String getApplLabel() { return applLabel; }
	public void setApplLabel(String applLabel) { this.applLabel = applLabel; }
	public String getApplId() { return applId; }
	public void setApplId(String applId) { this.applId = applId; }
	public String getTxnDate() { return txnDate; }
	public void setTxnDate(String txnDate) { this.txnDate = txnDate; }
	public String getTxnTime() { return txnTime; }
	public void setTxnTime(String txnTime) { this.txnTime = txnTime; }
	public String getMerchantId() { return merchantId; }
	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
	public String getTid() { return tid; }
	public void setTid(String tid) { this.tid = tid; }
	public int getCvm() { return cvm; }
	public void setCvm(int cvm) { this.cvm = cvm; }
	public String getReceiptNumber() { return receiptNumber; }
	public void setReceiptNumber(String receiptNumber) { this.receiptNumber = receiptNumber; }
	public String getAdditionalResponseData() { return additionalResponseData; }
	public void setAdditionalResponseData(String additionalResponseData) { this.additionalResponseData = additionalResponseData; }
	public int getCashAmount() { return cashAmount; }
	public void setCashAmount(int cashAmount) { this.cashAmount = cashAmount; }
	public int getTotalAmount() { return totalAmount; }
	public void setTotalAmount(int totalAmount) { this.totalAmount = totalAmount; }
	public int getGratuityAmount() { return gratuityAmount; }
	public void setGratuityAmount(int gratuityAmount) { this.gratuityAmount = gratuityAmount; }
	public String getDonationAmt() { return donationAmt; }
	public void setDonationAmt(String donationAmt) { this.donationAmt = donationAmt; }
	public boolean getContinueTxnFlag() { return continueTxnFlag; }
	public void setContinueTxnFlag(boolean continueTxnFlag) { this.continueTxnFlag = continueTxnFlag; }
	public String getTargetReference() { return targetReference; }
	public void setTargetReference(String targetReference) { this.targetReference = targetReference; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
