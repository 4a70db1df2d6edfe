/*
 * Holds a set of string identifiers plus three int fields, countryCode, currencyCode and amount,
 * as a Serializable bean that the Castor library writes to XML and reads back. Each int pairs with
 * a _has_ flag raised by its setter, because an int cannot be null and would otherwise read 0
 * whether it was set or not. No delete method exists here, so a flag once raised stays true for
 * the life of the object. String fields read back null until set, and validation and marshalling
 * work as in the other request beans.
 */
package yes.api.epostransaction.objects;

public class CommonFields implements java.io.Serializable {
    private java.lang.String _PAN;
    private java.lang.String _MID;
    private java.lang.String _TID;
    private java.lang.String _terminalSerial;
    private int _countryCode;
    /**
     * False until setCountryCode runs; hasCountryCode reports it, letting callers tell a missing
     * code from a code of 0.
     */
    private boolean _has_countryCode;
    private int _currencyCode;
    private boolean _has_currencyCode;
    private int _amount;
    private boolean _has_amount;
    private java.lang.String _msgDateTime;
    private java.lang.String _POSVersion;
    private java.lang.String _clerkId;
    private java.lang.String _tillID;

    public CommonFields() {
        super();
    }

    /**
     * Returns 0 for a never-set amount as well as after setAmount(0); check hasAmount first when
     * that difference matters.
     */
    public int getAmount() {
        return this._amount;
    }

    public java.lang.String getClerkId() {
        return this._clerkId;
    }

    public int getCountryCode() {
        return this._countryCode;
    }

    public int getCurrencyCode() {
        return this._currencyCode;
    }

    public java.lang.String getMID() {
        return this._MID;
    }

    public java.lang.String getMsgDateTime() {
        return this._msgDateTime;
    }

    public java.lang.String getPAN() {
        return this._PAN;
    }

    public java.lang.String getPOSVersion() {
        return this._POSVersion;
    }

    public java.lang.String getTID() {
        return this._TID;
    }

    public java.lang.String getTerminalSerial() {
        return this._terminalSerial;
    }

    public java.lang.String getTillID() {
        return this._tillID;
    }

    /**
     * Can only go from false to true: setAmount raises the flag and nothing in this class lowers
     * it.
     */
    public boolean hasAmount() {
        return this._has_amount;
    }

    public boolean hasCountryCode() {
        return this._has_countryCode;
    }

    public boolean hasCurrencyCode() {
        return this._has_currencyCode;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown during
        // validation still propagates to the caller.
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
        // Castor writes this object as XML to out; the declared ValidationException means an
        // object that does not pass validation can fail here too.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form but sends SAX events to handler, which adds IOException to the
        // possible failures.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Setting the flag along with the value means setAmount(0) counts as present: hasAmount()
     * becomes true and getAmount() returns 0.
     */
    public void setAmount(final int amount) {
        this._amount = amount;
        this._has_amount = true;
    }

    public void setClerkId(final java.lang.String clerkId) {
        this._clerkId = clerkId;
    }

    public void setCountryCode(final int countryCode) {
        this._countryCode = countryCode;
        this._has_countryCode = true;
    }

    public void setCurrencyCode(final int currencyCode) {
        this._currencyCode = currencyCode;
        this._has_currencyCode = true;
    }

    public void setMID(final java.lang.String MID) {
        this._MID = MID;
    }

    public void setMsgDateTime(final java.lang.String msgDateTime) {
        this._msgDateTime = msgDateTime;
    }

    public void setPAN(final java.lang.String PAN) {
        this._PAN = PAN;
    }

    public void setPOSVersion(final java.lang.String POSVersion) {
        this._POSVersion = POSVersion;
    }

    public void setTID(final java.lang.String TID) {
        this._TID = TID;
    }

    public void setTerminalSerial(final java.lang.String terminalSerial) {
        this._terminalSerial = terminalSerial;
    }

    public void setTillID(final java.lang.String tillID) {
        this._tillID = tillID;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled yes.api.epostransaction.objects.CommonFields
     */
    public static yes.api.epostransaction.objects.CommonFields unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Creates a new instance from the XML on reader; the cast matches because Castor is asked
        // for this exact class.
        return (yes.api.epostransaction.objects.CommonFields) org.exolab.castor.xml.Unmarshaller
                .unmarshal(yes.api.epostransaction.objects.CommonFields.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     *         object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps no state between checks; the rules applied come from
        // Castor for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
