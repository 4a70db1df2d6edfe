/*
 * Holds one EMV authorisation request as a Serializable bean that the Castor library marshals to
 * XML and unmarshals back. Most fields are strings that read null until set, and two, ICCData and
 * FuelCardData, are nested objects kept by reference. Each primitive field, whether a long amount,
 * an int number or a boolean, pairs with a _has_ flag that its setter raises, since a primitive
 * cannot be null. A delete method lowers that flag for most of them, but none exists for amnt,
 * cashAmnt, doReversal, PEM or seqNo. Callers fill the object through setters, may run isValid or
 * validate, and then marshal it.
 */
package yes.api.epostransaction.objects;

public class EMVAuthorisationRequest implements java.io.Serializable {
    /**
     * Held as a long, while BalEnquiryRequest keeps its amount as an int; a value copied from here
     * into that class must fit int range, since anything above 2147483647 does not.
     */
    private long _amnt;
    private boolean _has_amnt;
    private long _cashAmnt;
    private boolean _has_cashAmnt;
    private java.lang.String _PAN;
    private java.lang.String _expDate;
    private java.lang.String _transType;
    private java.lang.String _currCode;
    private java.lang.String _termCountryCode;
    private java.lang.String _EMVTermType;
    private java.lang.String _TID;
    private java.lang.String _MID;
    /**
     * Nested object stored by reference: setICCData keeps the caller's instance, so later changes
     * made through that reference show up in this request and in what is marshalled from it.
     */
    private yes.api.epostransaction.objects.ICCData _ICCData;
    private java.lang.String _reasonOnlineCode;
    private java.lang.String _termCap;
    private java.lang.String _date;
    private java.lang.String _time;
    private int _seqNo;
    private boolean _has_seqNo;
    private java.lang.String _track2;
    private int _PEM;
    private boolean _has_PEM;
    private java.lang.String _TSI;
    private java.lang.String _cardDetails;
    private int _issueNo;
    private boolean _has_issueNo;
    private boolean _doReversal;
    private boolean _has_doReversal;
    private int _dialInd;
    private boolean _has_dialInd;
    private java.lang.String _AVSDetails;
    private boolean _preAuthFlag;
    private boolean _has_preAuthFlag;
    /**
     * Like ICCData, held by reference and null until setFuelCardData is called; no _has_ flag, so
     * null is the only sign it is absent.
     */
    private yes.api.epostransaction.objects.FuelCardData _fuelCardData;
    private int _origAuthRefNo;
    private boolean _has_origAuthRefNo;
    private java.lang.String _PINBlock;
    private java.lang.String _KSN;
    private java.lang.String _MAC;
    private java.lang.String _localTaxFlag;
    private long _taxAmount;
    private boolean _has_taxAmount;
    private java.lang.String _destinationZip;
    private java.lang.String _CVVPresenceCode;
    private java.lang.String _activationCode;
    private java.lang.String _transReferenceNumber;
    private java.lang.String _customerReferenceNumber;
    private java.lang.String _employeeNumber;
    private java.lang.String _keyIndex;
    private boolean _isDebit;
    private boolean _has_isDebit;
    private java.lang.String _accountType;
    /**
     * Kept as an int with a _has_ flag, while requestRRN is a separate String field; the two are
     * set and read independently, and neither setter touches the other.
     */
    private int _retrievalRefNumber;
    private boolean _has_retrievalRefNumber;
    private long _surchargeAmount;
    private boolean _has_surchargeAmount;
    private boolean _isMACReversal;
    private boolean _has_isMACReversal;
    private boolean _isOfflineCapture;
    private boolean _has_isOfflineCapture;
    private java.lang.String _authorisationCode;
    private java.lang.String _checkDigits;
    private java.lang.String _requestHeader;
    private boolean _isGivex;
    private boolean _has_isGivex;
    private java.lang.String _reversalReasonCode;
    private java.lang.String _languageCode;
    private java.lang.String _requestRRN;
    private java.lang.String _applicationLabel;
    private java.lang.String _CHDKSN;
    private java.lang.String _CHDEncryptionData;
    private java.lang.String _CHDEncryptionType;
    /**
     * The one amount field held as an int rather than a long, with its own _has_ flag and delete
     * method.
     */
    private int _gratuityAmount;
    private boolean _has_gratuityAmount;

    public EMVAuthorisationRequest() {
        super();
    }

    /**
     * Like every delete method here, this lowers only the flag; the last value set stays in
     * _dialInd and getDialInd still returns it.
     */
    public void deleteDialInd() {
        this._has_dialInd = false;
    }

    public void deleteGratuityAmount() {
        this._has_gratuityAmount = false;
    }

    public void deleteIsDebit() {
        this._has_isDebit = false;
    }

    public void deleteIsGivex() {
        this._has_isGivex = false;
    }

    public void deleteIsMACReversal() {
        this._has_isMACReversal = false;
    }

    public void deleteIsOfflineCapture() {
        this._has_isOfflineCapture = false;
    }

    public void deleteIssueNo() {
        this._has_issueNo = false;
    }

    public void deleteOrigAuthRefNo() {
        this._has_origAuthRefNo = false;
    }

    public void deletePreAuthFlag() {
        this._has_preAuthFlag = false;
    }

    public void deleteRetrievalRefNumber() {
        this._has_retrievalRefNumber = false;
    }

    public void deleteSurchargeAmount() {
        this._has_surchargeAmount = false;
    }

    public void deleteTaxAmount() {
        this._has_taxAmount = false;
    }

    public java.lang.String getAVSDetails() {
        return this._AVSDetails;
    }

    public java.lang.String getAccountType() {
        return this._accountType;
    }

    public java.lang.String getActivationCode() {
        return this._activationCode;
    }

    /**
     * Returns the stored long regardless of hasAmnt; a new object gives 0, the same as after
     * setAmnt(0).
     */
    public long getAmnt() {
        return this._amnt;
    }

    public java.lang.String getApplicationLabel() {
        return this._applicationLabel;
    }

    public java.lang.String getAuthorisationCode() {
        return this._authorisationCode;
    }

    public java.lang.String getCVVPresenceCode() {
        return this._CVVPresenceCode;
    }

    public java.lang.String getCardDetails() {
        return this._cardDetails;
    }

    public long getCashAmnt() {
        return this._cashAmnt;
    }

    public java.lang.String getCheckDigits() {
        return this._checkDigits;
    }

    public java.lang.String getCurrCode() {
        return this._currCode;
    }

    public java.lang.String getCustomerReferenceNumber() {
        return this._customerReferenceNumber;
    }

    public java.lang.String getDate() {
        return this._date;
    }

    public java.lang.String getDestinationZip() {
        return this._destinationZip;
    }

    public int getDialInd() {
        return this._dialInd;
    }

    /**
     * There is no deleteDoReversal, so after setDoReversal(false) hasDoReversal stays true and the
     * object keeps reporting an explicit false rather than an absent value.
     */
    public boolean getDoReversal() {
        return this._doReversal;
    }

    public java.lang.String getEMVTermType() {
        return this._EMVTermType;
    }

    public java.lang.String getEmployeeNumber() {
        return this._employeeNumber;
    }

    public java.lang.String getExpDate() {
        return this._expDate;
    }

    /**
     * Returns the held reference itself, or null if setFuelCardData was never called; changes made
     * through it alter this request.
     */
    public yes.api.epostransaction.objects.FuelCardData getFuelCardData() {
        return this._fuelCardData;
    }

    public int getGratuityAmount() {
        return this._gratuityAmount;
    }

    public yes.api.epostransaction.objects.ICCData getICCData() {
        return this._ICCData;
    }

    public boolean getIsDebit() {
        return this._isDebit;
    }

    public boolean getIsGivex() {
        return this._isGivex;
    }

    public boolean getIsMACReversal() {
        return this._isMACReversal;
    }

    public boolean getIsOfflineCapture() {
        return this._isOfflineCapture;
    }

    public int getIssueNo() {
        return this._issueNo;
    }

    public java.lang.String getKSN() {
        return this._KSN;
    }

    public java.lang.String getKeyIndex() {
        return this._keyIndex;
    }

    public java.lang.String getLanguageCode() {
        return this._languageCode;
    }

    public java.lang.String getLocalTaxFlag() {
        return this._localTaxFlag;
    }

    public java.lang.String getMAC() {
        return this._MAC;
    }

    public java.lang.String getMID() {
        return this._MID;
    }

    public int getOrigAuthRefNo() {
        return this._origAuthRefNo;
    }

    public java.lang.String getPAN() {
        return this._PAN;
    }

    public int getPEM() {
        return this._PEM;
    }

    public java.lang.String getPINBlock() {
        return this._PINBlock;
    }

    public boolean getPreAuthFlag() {
        return this._preAuthFlag;
    }

    public java.lang.String getReasonOnlineCode() {
        return this._reasonOnlineCode;
    }

    public java.lang.String getRequestHeader() {
        return this._requestHeader;
    }

    public java.lang.String getRequestRRN() {
        return this._requestRRN;
    }

    public int getRetrievalRefNumber() {
        return this._retrievalRefNumber;
    }

    public java.lang.String getReversalReasonCode() {
        return this._reversalReasonCode;
    }

    public int getSeqNo() {
        return this._seqNo;
    }

    public long getSurchargeAmount() {
        return this._surchargeAmount;
    }

    public java.lang.String getTID() {
        return this._TID;
    }

    public java.lang.String getTSI() {
        return this._TSI;
    }

    public long getTaxAmount() {
        return this._taxAmount;
    }

    public java.lang.String getTermCap() {
        return this._termCap;
    }

    public java.lang.String getTermCountryCode() {
        return this._termCountryCode;
    }

    public java.lang.String getTime() {
        return this._time;
    }

    public java.lang.String getTrack2() {
        return this._track2;
    }

    public java.lang.String getTransReferenceNumber() {
        return this._transReferenceNumber;
    }

    public java.lang.String getTransType() {
        return this._transType;
    }

    /**
     * hasAmnt and hasCashAmnt can only go from false to true, as no delete method exists for
     * either.
     */
    public boolean hasAmnt() {
        return this._has_amnt;
    }

    public boolean hasCashAmnt() {
        return this._has_cashAmnt;
    }

    public boolean hasDialInd() {
        return this._has_dialInd;
    }

    public boolean hasDoReversal() {
        return this._has_doReversal;
    }

    public boolean hasGratuityAmount() {
        return this._has_gratuityAmount;
    }

    public boolean hasIsDebit() {
        return this._has_isDebit;
    }

    public boolean hasIsGivex() {
        return this._has_isGivex;
    }

    public boolean hasIsMACReversal() {
        return this._has_isMACReversal;
    }

    public boolean hasIsOfflineCapture() {
        return this._has_isOfflineCapture;
    }

    public boolean hasIssueNo() {
        return this._has_issueNo;
    }

    public boolean hasOrigAuthRefNo() {
        return this._has_origAuthRefNo;
    }

    public boolean hasPEM() {
        return this._has_PEM;
    }

    public boolean hasPreAuthFlag() {
        return this._has_preAuthFlag;
    }

    public boolean hasRetrievalRefNumber() {
        return this._has_retrievalRefNumber;
    }

    public boolean hasSeqNo() {
        return this._has_seqNo;
    }

    public boolean hasSurchargeAmount() {
        return this._has_surchargeAmount;
    }

    public boolean hasTaxAmount() {
        return this._has_taxAmount;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown during
        // validation still reaches the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to out, including nested ICCData and FuelCardData
        // through their references; the declared ValidationException means an invalid object can
        // fail here too.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form but streams SAX events to handler, adding IOException to what
        // can be thrown.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAVSDetails(final java.lang.String AVSDetails) {
        this._AVSDetails = AVSDetails;
    }

    public void setAccountType(final java.lang.String accountType) {
        this._accountType = accountType;
    }

    public void setActivationCode(final java.lang.String activationCode) {
        this._activationCode = activationCode;
    }

    /**
     * Raising the flag with the value means setAmnt(0) still counts as present: hasAmnt() becomes
     * true and getAmnt() returns 0.
     */
    public void setAmnt(final long amnt) {
        this._amnt = amnt;
        this._has_amnt = true;
    }

    public void setApplicationLabel(final java.lang.String applicationLabel) {
        this._applicationLabel = applicationLabel;
    }

    public void setAuthorisationCode(final java.lang.String authorisationCode) {
        this._authorisationCode = authorisationCode;
    }

    public void setCVVPresenceCode(final java.lang.String CVVPresenceCode) {
        this._CVVPresenceCode = CVVPresenceCode;
    }

    public void setCardDetails(final java.lang.String cardDetails) {
        this._cardDetails = cardDetails;
    }

    public void setCashAmnt(final long cashAmnt) {
        this._cashAmnt = cashAmnt;
        this._has_cashAmnt = true;
    }

    public void setCheckDigits(final java.lang.String checkDigits) {
        this._checkDigits = checkDigits;
    }

    public void setCurrCode(final java.lang.String currCode) {
        this._currCode = currCode;
    }

    public void setCustomerReferenceNumber(final java.lang.String customerReferenceNumber) {
        this._customerReferenceNumber = customerReferenceNumber;
    }

    public void setDate(final java.lang.String date) {
        this._date = date;
    }

    public void setDestinationZip(final java.lang.String destinationZip) {
        this._destinationZip = destinationZip;
    }

    public void setDialInd(final int dialInd) {
        this._dialInd = dialInd;
        this._has_dialInd = true;
    }

    /**
     * Sets the flag as well as the value, and with no delete method the flag cannot be lowered
     * again on this object.
     */
    public void setDoReversal(final boolean doReversal) {
        this._doReversal = doReversal;
        this._has_doReversal = true;
    }

    public void setEMVTermType(final java.lang.String EMVTermType) {
        this._EMVTermType = EMVTermType;
    }

    public void setEmployeeNumber(final java.lang.String employeeNumber) {
        this._employeeNumber = employeeNumber;
    }

    public void setExpDate(final java.lang.String expDate) {
        this._expDate = expDate;
    }

    public void setFuelCardData(final yes.api.epostransaction.objects.FuelCardData fuelCardData) {
        this._fuelCardData = fuelCardData;
    }

    /**
     * Takes an int, so a gratuity derived from one of the long amounts must fit int range before
     * this call.
     */
    public void setGratuityAmount(final int gratuityAmount) {
        this._gratuityAmount = gratuityAmount;
        this._has_gratuityAmount = true;
    }

    /**
     * Stores the given reference without copying, so the caller and this request share one ICCData
     * instance.
     */
    public void setICCData(final yes.api.epostransaction.objects.ICCData ICCData) {
        this._ICCData = ICCData;
    }

    public void setIsDebit(final boolean isDebit) {
        this._isDebit = isDebit;
        this._has_isDebit = true;
    }

    public void setIsGivex(final boolean isGivex) {
        this._isGivex = isGivex;
        this._has_isGivex = true;
    }

    public void setIsMACReversal(final boolean isMACReversal) {
        this._isMACReversal = isMACReversal;
        this._has_isMACReversal = true;
    }

    public void setIsOfflineCapture(final boolean isOfflineCapture) {
        this._isOfflineCapture = isOfflineCapture;
        this._has_isOfflineCapture = true;
    }

    public void setIssueNo(final int issueNo) {
        this._issueNo = issueNo;
        this._has_issueNo = true;
    }

    public void setKSN(final java.lang.String KSN) {
        this._KSN = KSN;
    }

    public void setKeyIndex(final java.lang.String keyIndex) {
        this._keyIndex = keyIndex;
    }

    public void setLanguageCode(final java.lang.String languageCode) {
        this._languageCode = languageCode;
    }

    public void setLocalTaxFlag(final java.lang.String localTaxFlag) {
        this._localTaxFlag = localTaxFlag;
    }

    public void setMAC(final java.lang.String MAC) {
        this._MAC = MAC;
    }

    public void setMID(final java.lang.String MID) {
        this._MID = MID;
    }

    public void setOrigAuthRefNo(final int origAuthRefNo) {
        this._origAuthRefNo = origAuthRefNo;
        this._has_origAuthRefNo = true;
    }

    public void setPAN(final java.lang.String PAN) {
        this._PAN = PAN;
    }

    public void setPEM(final int PEM) {
        this._PEM = PEM;
        this._has_PEM = true;
    }

    public void setPINBlock(final java.lang.String PINBlock) {
        this._PINBlock = PINBlock;
    }

    /**
     * Sets both value and flag; deletePreAuthFlag later drops only the flag, so getPreAuthFlag
     * keeps returning whatever was set here.
     */
    public void setPreAuthFlag(final boolean preAuthFlag) {
        this._preAuthFlag = preAuthFlag;
        this._has_preAuthFlag = true;
    }

    public void setReasonOnlineCode(final java.lang.String reasonOnlineCode) {
        this._reasonOnlineCode = reasonOnlineCode;
    }

    public void setRequestHeader(final java.lang.String requestHeader) {
        this._requestHeader = requestHeader;
    }

    public void setRequestRRN(final java.lang.String requestRRN) {
        this._requestRRN = requestRRN;
    }

    public void setRetrievalRefNumber(final int retrievalRefNumber) {
        this._retrievalRefNumber = retrievalRefNumber;
        this._has_retrievalRefNumber = true;
    }

    public void setReversalReasonCode(final java.lang.String reversalReasonCode) {
        this._reversalReasonCode = reversalReasonCode;
    }

    public void setSeqNo(final int seqNo) {
        this._seqNo = seqNo;
        this._has_seqNo = true;
    }

    /**
     * Takes a long like amnt and cashAmnt, so surcharge values need no narrowing when moved
     * between those fields.
     */
    public void setSurchargeAmount(final long surchargeAmount) {
        this._surchargeAmount = surchargeAmount;
        this._has_surchargeAmount = true;
    }

    public void setTID(final java.lang.String TID) {
        this._TID = TID;
    }

    public void setTSI(final java.lang.String TSI) {
        this._TSI = TSI;
    }

    public void setTaxAmount(final long taxAmount) {
        this._taxAmount = taxAmount;
        this._has_taxAmount = true;
    }

    public void setTermCap(final java.lang.String termCap) {
        this._termCap = termCap;
    }

    public void setTermCountryCode(final java.lang.String termCountryCode) {
        this._termCountryCode = termCountryCode;
    }

    public void setTime(final java.lang.String time) {
        this._time = time;
    }

    public void setTrack2(final java.lang.String track2) {
        this._track2 = track2;
    }

    public void setTransReferenceNumber(final java.lang.String transReferenceNumber) {
        this._transReferenceNumber = transReferenceNumber;
    }

    public void setTransType(final java.lang.String transType) {
        this._transType = transType;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled yes.api.epostransaction.objects.EMVAuthorisationRequest
     */
    public static yes.api.epostransaction.objects.EMVAuthorisationRequest unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the XML on reader, nested objects included; the cast holds
        // because Castor is asked for this exact class, and bad input surfaces as MarshalException
        // or ValidationException.
        return (yes.api.epostransaction.objects.EMVAuthorisationRequest) org.exolab.castor.xml.Unmarshaller
                .unmarshal(yes.api.epostransaction.objects.EMVAuthorisationRequest.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     *         object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps no state between checks; the rules it applies come from
        // Castor for this class, not from code here.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * The three CHD accessors read and write plain String fields with no _has_ flag, so null is
     * what marks them unset.
     */
    public java.lang.String getCHDKSN() {
        return _CHDKSN;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the
     * assignment would change only the parameter and the field would stay null.
     */
    public void setCHDKSN(java.lang.String _CHDKSN) {
        this._CHDKSN = _CHDKSN;
    }

    public java.lang.String getCHDEncryptionData() {
        return _CHDEncryptionData;
    }

    /**
     * Same shadowing as setCHDKSN: this. is what makes the value reach the field.
     */
    public void setCHDEncryptionData(java.lang.String _CHDEncryptionData) {
        this._CHDEncryptionData = _CHDEncryptionData;
    }

    public java.lang.String getCHDEncryptionType() {
        return _CHDEncryptionType;
    }

    /**
     * Same shadowing as the other CHD setters; the value is stored as given, with no check on its
     * content.
     */
    public void setCHDEncryptionType(java.lang.String _CHDEncryptionType) {
        this._CHDEncryptionType = _CHDEncryptionType;
    }

}
