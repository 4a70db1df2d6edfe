/*
 * Holds one balance enquiry request as a Serializable bean and moves it to and from XML through
 * the Castor library. String fields read back null until they are set. The int and boolean fields
 * amnt, PEM, seqNo and isGivex each pair with a _has_ flag, because a primitive cannot be null,
 * and that flag is what tells an unset field from one set to 0 or false. Callers fill the object
 * through setters, may check it with isValid or validate, and then marshal it; unmarshal builds a
 * fresh instance from XML instead.
 */
package yes.api.epostransaction.objects;

public class BalEnquiryRequest implements java.io.Serializable {
    private java.lang.String _transReference;
    private int _amnt;
    /**
     * True only after setAmnt has run and deleteAmnt has not run since; Java starts it false, so a
     * new object reports no amount.
     */
    private boolean _has_amnt;
    private java.lang.String _PAN;
    private java.lang.String _expDate;
    private java.lang.String _transType;
    private java.lang.String _currCode;
    private java.lang.String _date;
    private java.lang.String _time;
    private java.lang.String _TID;
    private java.lang.String _MID;
    private int _PEM;
    private boolean _has_PEM;
    private int _seqNo;
    private boolean _has_seqNo;
    private java.lang.String _activationCode;
    private java.lang.String _receiptNumber;
    private boolean _isGivex;
    private boolean _has_isGivex;

    public BalEnquiryRequest() {
        super();
    }

    /**
     * Clears only the flag and leaves _amnt as it was: after setAmnt(500) and then deleteAmnt(),
     * hasAmnt() is false but getAmnt() still returns 500.
     */
    public void deleteAmnt() {
        this._has_amnt = false;
    }

    public void deleteIsGivex() {
        this._has_isGivex = false;
    }

    public java.lang.String getActivationCode() {
        return this._activationCode;
    }

    /**
     * Returns the stored value whether or not the flag is set, so 0 comes back both for a
     * never-set amount and after setAmnt(0); hasAmnt is the only way to tell them apart.
     */
    public int getAmnt() {
        return this._amnt;
    }

    public java.lang.String getCurrCode() {
        return this._currCode;
    }

    public java.lang.String getDate() {
        return this._date;
    }

    public java.lang.String getExpDate() {
        return this._expDate;
    }

    public boolean getIsGivex() {
        return this._isGivex;
    }

    public java.lang.String getMID() {
        return this._MID;
    }

    public java.lang.String getPAN() {
        return this._PAN;
    }

    public int getPEM() {
        return this._PEM;
    }

    public java.lang.String getReceiptNumber() {
        return this._receiptNumber;
    }

    public int getSeqNo() {
        return this._seqNo;
    }

    public java.lang.String getTID() {
        return this._TID;
    }

    public java.lang.String getTime() {
        return this._time;
    }

    public java.lang.String getTransReference() {
        return this._transReference;
    }

    public java.lang.String getTransType() {
        return this._transType;
    }

    public boolean hasAmnt() {
        return this._has_amnt;
    }

    public boolean hasIsGivex() {
        return this._has_isGivex;
    }

    /**
     * PEM and seqNo have no delete method in this class, so once their setter runs, hasPEM and
     * hasSeqNo stay true for the life of the object, even if the value set is 0.
     */
    public boolean hasPEM() {
        return this._has_PEM;
    }

    public boolean hasSeqNo() {
        return this._has_seqNo;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown while
        // validating still reaches the caller.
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
        // The declared ValidationException means an object that does not pass validation can fail
        // here as well as through isValid.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form but streams SAX events to handler, which adds IOException to
        // what can be thrown.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setActivationCode(final java.lang.String activationCode) {
        this._activationCode = activationCode;
    }

    /**
     * Raising the flag together with the value is what lets hasAmnt report true when the amount
     * set is 0.
     */
    public void setAmnt(final int amnt) {
        this._amnt = amnt;
        this._has_amnt = true;
    }

    public void setCurrCode(final java.lang.String currCode) {
        this._currCode = currCode;
    }

    public void setDate(final java.lang.String date) {
        this._date = date;
    }

    public void setExpDate(final java.lang.String expDate) {
        this._expDate = expDate;
    }

    public void setIsGivex(final boolean isGivex) {
        this._isGivex = isGivex;
        this._has_isGivex = true;
    }

    public void setMID(final java.lang.String MID) {
        this._MID = MID;
    }

    public void setPAN(final java.lang.String PAN) {
        this._PAN = PAN;
    }

    public void setPEM(final int PEM) {
        this._PEM = PEM;
        this._has_PEM = true;
    }

    public void setReceiptNumber(final java.lang.String receiptNumber) {
        this._receiptNumber = receiptNumber;
    }

    public void setSeqNo(final int seqNo) {
        this._seqNo = seqNo;
        this._has_seqNo = true;
    }

    public void setTID(final java.lang.String TID) {
        this._TID = TID;
    }

    public void setTime(final java.lang.String time) {
        this._time = time;
    }

    public void setTransReference(final java.lang.String transReference) {
        this._transReference = transReference;
    }

    public void setTransType(final java.lang.String transType) {
        this._transType = transType;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled yes.api.epostransaction.objects.BalEnquiryRequest
     */
    public static yes.api.epostransaction.objects.BalEnquiryRequest unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Builds a new instance from XML read off reader; the cast holds because Castor is asked
        // for this very class, and bad input surfaces as MarshalException or ValidationException.
        return (yes.api.epostransaction.objects.BalEnquiryRequest) org.exolab.castor.xml.Unmarshaller
                .unmarshal(yes.api.epostransaction.objects.BalEnquiryRequest.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     *         object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no validation state carries over between calls;
        // the rules it applies come from Castor for this class, not from code here.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
