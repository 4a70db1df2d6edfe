/*
 * Holds a flat set of transaction values as a mutable bean: card and application data, merchant
 * and terminal identity, debit and credit totals, amounts, receipt text and three yes/no flags.
 * Each private field has a getter and a setter that return or store it with no checks, conversion
 * or copying. The constructor runs clearContents, which can also be called later to reuse an
 * instance. clearContents sets three int codes to -1, the other numeric fields to 0, the flags to
 * false and most strings to null. Nothing is synchronized, so an instance shared between threads
 * needs outside locking.
 */
package yes.yeseft.server.evtinterface.objects;

/**
 * No equals, hashCode or toString is declared, so instances compare by identity and print as the
 * default Object text.
 */
public class OutputMessage {

	/**
	 * This is one of the three int fields that clearContents sets to -1 rather than 0. The setter
	 * accepts any int, including -1, so -1 shows the field was never set only if callers never
	 * store -1 themselves.
	 */
	private int chipStripeOrKeyed;
	/**
	 * Also reset to -1, like chipStripeOrKeyed and cardType.
	 */
	private int transactionType;
	/**
	 * Reset to 0, not -1, so a cleared instance looks the same to a reader as one whose result was
	 * explicitly set to 0.
	 */
	private int transactionResult;
	/**
	 * The field name starts with a capital letter, but its accessors are getAuthorizationCode and
	 * setAuthorizationCode, so code that maps fields by name sees a different spelling from the
	 * bean property.
	 */
	private String AuthorizationCode;
	private String applPan;
	private String applLabel;
	private String applEffectiveDate;
	private String applId;
	private String transactionTime;
	private String transactionDate; 
	private String cardHolderNameExtended;
	private String cardHolderName;
	private String merchantId;
	private String terminalId;
	/**
	 * Reset to 0 by clearContents, like the totals and counters below.
	 */
	private int cardVerificationMethod;
	/**
	 * The field name is capitalised, but the accessors use getStartDate and setStartDate.
	 */
	private String StartDate;
	/**
	 * The four debit and credit counts and totals are int, so they hold at most 2,147,483,647,
	 * while totalAmount and cashAmount are long. Storing a long value here needs an explicit cast,
	 * and that cast drops the high bits.
	 */
	private int totalDebitNoTrans;
	private int totalCreditNoTrans;
	private int totalDebits;
	private int totalCredits;
	private int reconciliationStatus;
	private int transactionSeqNo;
	private String merchantAddress;
	private String merchantName;
	private String serverDateTime;
	private String batchNumber;
	private String referralTelephone1;
	private String referralTelephone2;
	private String pgtr;
	private String customerDeclaration;
	private String retaintionReminder;
	private String additionalResponseData;
	private String receiptNumber;
	private String expiryDate;
    /**
     * Not reset by clearContents. A new instance holds 0, but a reused one keeps the last amount
     * set.
     */
    private long gratuityAmount;
    private int cardType;
    private String prodsAllowed;
    /**
     * These three flags have getters named getX rather than isX. All three go back to false in
     * clearContents.
     */
    private boolean vehicleRegNoReqd;
    private boolean mileageReqd;
    private boolean companyIDReqd;
    private String track2Data;
    /**
     * Not reset by clearContents, unlike cardType, so it keeps its value when an instance is
     * reused.
     */
    private int fuelCardType;
    private String applPANSeqNumber;
    private String tvr;
    private String tsi;
    /**
     * Both amounts are long and go back to 0 in clearContents.
     */
    private long totalAmount;
    private long cashAmount;
    private int continueTrans;
    /**
     * Not reset by clearContents; a new instance starts with null.
     */
    private String txnReference;
   
    
    /**
     * Declared among the accessors and, like issuerCode, left out of clearContents, so its value
     * survives a reset.
     */
    private String targetRef;
    
	public String getTargetRef() {
		return targetRef;
	}
	/**
	 * Stores the reference as given, null included.
	 */
	public void setTargetRef(String targetRefToSet) {
		this.targetRef = targetRefToSet;
	}
	
    private String issuerCode;
    
    /**
     * Calling clearContents here gives a new instance -1 in chipStripeOrKeyed, transactionType and
     * cardType instead of the Java default of 0.
     */
    public OutputMessage()
    {
    	clearContents();
    }
     
	public int getChipStripeOrKeyed() {
		return chipStripeOrKeyed;
	}
	public void setChipStripeOrKeyed(int chipStripeOrKeyed_in) {
		chipStripeOrKeyed = chipStripeOrKeyed_in;
	}
	public int getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(int transactionType_in) {
		transactionType = transactionType_in;
	}
	public int getTransactionResult() {
		return transactionResult;
	}
	public void setTransactionResult(int transactionResult_in) {
		transactionResult = transactionResult_in;
	}
	public String getAuthorizationCode() {
		return AuthorizationCode;
	}
	public void setAuthorizationCode(String authorizationCode_in) {
		AuthorizationCode = authorizationCode_in;
	}
	public String getApplPan() {
		return applPan;
	}
	public void setApplPan(String applPan_in) {
		applPan = applPan_in;
	}
	public String getApplLabel() {
		return applLabel;
	}
	public void setApplLabel(String applLabel_in) {
		applLabel = applLabel_in;
	}
	public String getApplEffectiveDate() {
		return applEffectiveDate;
	}
	public void setApplEffectiveDate(String applEffectiveDate_in) {
		applEffectiveDate = applEffectiveDate_in;
	}
	public String getApplId() {
		return applId;
	}
	public void setApplId(String applId_in) {
		applId = applId_in;
	}
	public String getTransactionTime() {
		return transactionTime;
	}
	public void setTransactionTime(String transactionTime_in) {
		transactionTime = transactionTime_in;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(String transactionDate_in) {
		transactionDate = transactionDate_in;
	}
	public String getCardHolderNameExtended() {
		return cardHolderNameExtended;
	}
	public void setCardHolderNameExtended(String cardHolderNameExtended_in) {
		cardHolderNameExtended = cardHolderNameExtended_in;
	}
	public String getCardHolderName() {
		return cardHolderName;
	}
	public void setCardHolderName(String cardHolderName_in) {
		cardHolderName = cardHolderName_in;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId_in) {
		merchantId = merchantId_in;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId_in) {
		terminalId = terminalId_in;
	}
	public int getCardVerificationMethod() {
		return cardVerificationMethod;
	}
	public void setCardVerificationMethod(int cardVerificationMethod_in) {
		cardVerificationMethod = cardVerificationMethod_in;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate_in) {
		StartDate = startDate_in;
	}
	public int getTotalDebitNoTrans() {
		return totalDebitNoTrans;
	}
	public void setTotalDebitNoTrans(int totalDebitNoTrans_in) {
		totalDebitNoTrans = totalDebitNoTrans_in;
	}
	public int getTotalCreditNoTrans() {
		return totalCreditNoTrans;
	}
	public void setTotalCreditNoTrans(int totalCreditNoTrans_in) {
		totalCreditNoTrans = totalCreditNoTrans_in;
	}
	public int getTotalDebits() {
		return totalDebits;
	}
	public void setTotalDebits(int totalDebits_in) {
		totalDebits = totalDebits_in;
	}
	public int getTotalCredits() {
		return totalCredits;
	}
	public void setTotalCredits(int totalCredits_in) {
		totalCredits = totalCredits_in;
	}
	public int getReconciliationStatus() {
		return reconciliationStatus;
	}
	public void setReconciliationStatus(int reconciliationStatus_in) {
		reconciliationStatus = reconciliationStatus_in;
	}
	public int getTransactionSeqNo() {
		return transactionSeqNo;
	}
	public void setTransactionSeqNo(int transactionSeqNo_in) {
		transactionSeqNo = transactionSeqNo_in;
	}
	public String getMerchantAddress() {
		return merchantAddress;
	}
	public void setMerchantAddress(String merchantAddress_in) {
		merchantAddress = merchantAddress_in;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName_in) {
		merchantName = merchantName_in;
	}
	public String getServerDateTime() {
		return serverDateTime;
	}
	public void setServerDateTime(String serverDateTime_in) {
		serverDateTime = serverDateTime_in;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	public void setBatchNumber(String batchNumber_in) {
		batchNumber = batchNumber_in;
	}
	public String getReferralTelephone1() {
		return referralTelephone1;
	}
	public void setReferralTelephone1(String referralTelephone1_in) {
		referralTelephone1 = referralTelephone1_in;
	}
	public String getReferralTelephone2() {
		return referralTelephone2;
	}
	public void setReferralTelephone2(String referralTelephone2_in) {
		referralTelephone2 = referralTelephone2_in;
	}
	public String getPgtr() {
		return pgtr;
	}
	public void setPgtr(String pgtr_in) {
		pgtr = pgtr_in;
	}
	public String getCustomerDeclaration() {
		return customerDeclaration;
	}
	public void setCustomerDeclaration(String customerDeclaration_in) {
		customerDeclaration = customerDeclaration_in;
	}
	public String getRetaintionReminder() {
		return retaintionReminder;
	}
	public void setRetaintionReminder(String retaintionReminder_in) {
		retaintionReminder = retaintionReminder_in;
	}
	public String getAdditionalResponseData() {
		return additionalResponseData;
	}
	public void setAdditionalResponseData(
			String additionalResponseData_in) {
		additionalResponseData = additionalResponseData_in;
	}
	public String getReceiptNumber() {
		return receiptNumber;
	}
	public void setReceiptNumber(String receiptNumber_in) {
		receiptNumber = receiptNumber_in;
	}	
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate_in) {
		expiryDate = expiryDate_in;
	}	
    
    public long getGratuityAmount() {
		return gratuityAmount;
	}
	public void setGratuityAmount(long gratuityAmount_in) {
		gratuityAmount = gratuityAmount_in;
	}
	
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType_in) {
		cardType = cardType_in;
	}
	
    public String getProdsAllowed() {
		return prodsAllowed;
	}
	public void setProdsAllowed(String prodsAllowed_in) {
		prodsAllowed = prodsAllowed_in;
	}
	
    public boolean getVehicleRegNoReqd() {
		return vehicleRegNoReqd;
	}
	public void setVehicleRegNoReqd(boolean vehicleRegNoReqd_in) {
		vehicleRegNoReqd = vehicleRegNoReqd_in;
	}
	
    public boolean getMileageReqd() {
		return mileageReqd;
	}
	public void setMileageReqd(boolean mileageReqd_in) {
		mileageReqd = mileageReqd_in;
	}
	
    public boolean getCompanyIDReqd() {
		return companyIDReqd;
	}
	public void setCompanyIDReqd(boolean companyIDReqd_in) {
		companyIDReqd = companyIDReqd_in;
	}
    public String getTrack2Data() {
		return track2Data;
	}
	public void setTrack2Data(String track2Data_in) {
		track2Data = track2Data_in;
	}
		
    public int getFuelCardType() {
		return fuelCardType;
	}
	/**
	 * The parameter is named cardType_in, but the value goes to fuelCardType; cardType is set only
	 * through setCardType.
	 */
	public void setFuelCardType(int cardType_in) {
		fuelCardType = cardType_in;
	}
	
    public String getApplPANSeqNumber() {
		return applPANSeqNumber;
	}
	public void setApplPANSeqNumber(String applPANSeqNumber_in) {
		applPANSeqNumber = applPANSeqNumber_in;
	}
	
    public String getTvr() {
		return tvr;
	}
	public void setTvr(String tvr_in) {
		tvr = tvr_in;
	}
	
    public String getTsi() {
		return tsi;
	}
	public void setTsi(String tsi_in) {
		tsi = tsi_in;
	}
	
    public long getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(long totalAmount_in) {
		totalAmount = totalAmount_in;
	}
	
    public long getCashAmount() {
		return cashAmount;
	}
	public void setCashAmount(long cashAmount_in) {
		cashAmount = cashAmount_in;
	}
	
	public String getTxnReference() {
		return txnReference;
	}
	public void setTxnReference(String txnReferenceToSet) {
		this.txnReference = txnReferenceToSet;
	}
	public int getContinueTrans() {
		return continueTrans;
	}
	public void setContinueTrans(int continueTrans_in) {
		continueTrans = continueTrans_in;
	}
	
    public String getIssuerCode() {
		return issuerCode;
	}
	/**
	 * The parameter shadows the field, so this. is needed to write the field; without it the
	 * assignment would change only the parameter.
	 */
	public void setIssuerCode(String issuerCode) {
		this.issuerCode = issuerCode;
	}
	
	/**
	 * Resets the instance for reuse, one field at a time. gratuityAmount, fuelCardType,
	 * txnReference, targetRef and issuerCode are not assigned here, so they keep whatever was last
	 * set. Any new field that must start empty needs its own line here.
	 */
	public void clearContents()
	{
		// Of all the fields, only chipStripeOrKeyed, transactionType and cardType are set to -1.
		chipStripeOrKeyed = -1;
	    transactionType = -1;
	    // Zero, not -1, is used for the result and for every other int and long below except
	    // cardType.
	    transactionResult = 0;
	    AuthorizationCode = null ;
	    applPan = null;
	    applLabel = null;
	    applEffectiveDate = null;
	    applId = null;
	    transactionTime = null;
	    transactionDate = null; 
	    cardHolderNameExtended= null;
	    cardHolderName = null;
	    merchantId = null;
	    terminalId = null;
	    cardVerificationMethod = 0;
	    StartDate = null;
	    totalDebitNoTrans = 0;
	    totalCreditNoTrans = 0;
	    totalDebits = 0;
	    totalCredits = 0;
	    reconciliationStatus = 0;
	    transactionSeqNo = 0;
	    merchantAddress= null;
	    merchantName = null;
	    serverDateTime = null;
	    batchNumber = null;
	    referralTelephone1= null;
	    referralTelephone2= null;
	    pgtr= null;
	    customerDeclaration= null;
	    retaintionReminder= null;
	    additionalResponseData= null;
	    receiptNumber= null;
	    expiryDate = null;
	    cardType = -1;
	    prodsAllowed = null;
	    vehicleRegNoReqd = false; 
	    mileageReqd = false;
	    companyIDReqd = false;
	    track2Data = null;
	    applPANSeqNumber = null;
	    tvr = null;
	    tsi = null;
	    totalAmount = 0;
	    cashAmount = 0;
	    // This is the last assignment. Fields declared after continueTrans, such as txnReference,
	    // targetRef and issuerCode, are not cleared.
	    continueTrans = 0;
	}
}
