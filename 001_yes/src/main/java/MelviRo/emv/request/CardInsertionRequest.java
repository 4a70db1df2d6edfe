package MelviRo.emv.request;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Request bean that Castor marshals to and unmarshals from XML. Setters store values as given,
 * with no trimming or format checks; any constraint is applied only when validate() runs.
 */
public class CardInsertionRequest implements Serializable {
    private String _timeOut;

    private String _terminalRecord;

    /**
     * The getter and setter share the Date object by reference, so changing that object after set
     * or get also changes this request.
     */
    private Date _date;

    private String _transactionType;

    private String _languageCode;

    private String _currencyCode;

    /**
     * Kept as text; no numeric parsing happens here, so the format is whatever the caller
     * supplies.
     */
    private String _amount;

    /**
     * Castor's unmarshaller builds instances through this public no-argument constructor; every
     * field starts null.
     */
    public CardInsertionRequest() {
        super();
    }

    public String getAmount() {
        return this._amount;
    }

    public String getCurrencyCode() {
        return this._currencyCode;
    }

    public Date getDate() {
        return this._date;
    }

    /**
     * Returns the value of field 'languageCode'.
     * 
     * @return the value of field 'languageCode'.
     */
    public String getLanguageCode() {
        return this._languageCode;
    }

    /**
     * Returns the value of field 'terminalRecord'.
     * 
     * @return the value of field 'terminalRecord'.
     */
    public String getTerminalRecord() {
        return this._terminalRecord;
    }

    /**
     * Returns the value of field 'timeOut'.
     * 
     * @return the value of field 'timeOut'.
     */
    public String getTimeOut() {
        return this._timeOut;
    }

    /**
     * Returns the value of field 'transactionType'.
     * 
     * @return the value of field 'transactionType'.
     */
    public String getTransactionType() {
        return this._transactionType;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // The ValidationException and its message are dropped here; call validate() to learn which
        // field failed.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void marshal(final Writer out) throws MarshalException,
        ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
        throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'amount'.
     * 
     * @param amount the value of field 'amount'.
     */
    public void setAmount(final String amount) {
        this._amount = amount;
    }

    /**
     * Sets the value of field 'currencyCode'.
     * 
     * @param currencyCode the value of field 'currencyCode'.
     */
    public void setCurrencyCode(final String currencyCode) {
        this._currencyCode = currencyCode;
    }

    /**
     * Sets the value of field 'date'.
     * 
     * @param date the value of field 'date'.
     */
    public void setDate(final Date date) {
        this._date = date;
    }

    /**
     * Sets the value of field 'languageCode'.
     * 
     * @param languageCode the value of field 'languageCode'.
     */
    public void setLanguageCode(final String languageCode) {
        this._languageCode = languageCode;
    }

    /**
     * Sets the value of field 'terminalRecord'.
     * 
     * @param terminalRecord the value of field 'terminalRecord'.
     */
    public void setTerminalRecord(final String terminalRecord) {
        this._terminalRecord = terminalRecord;
    }

    /**
     * Sets the value of field 'timeOut'.
     * 
     * @param timeOut the value of field 'timeOut'.
     */
    public void setTimeOut(final String timeOut) {
        this._timeOut = timeOut;
    }

    /**
     * Sets the value of field 'transactionType'.
     * 
     * @param transactionType the value of field 'transactionType'.
     */
    public void setTransactionType(final String transactionType) {
        this._transactionType = transactionType;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled Object.
     */
    public static CardInsertionRequest unmarshal(final Reader reader)
        throws MarshalException, ValidationException {
        // Always builds a new instance; nothing is read into an existing object.
        return (CardInsertionRequest) Unmarshaller.unmarshal(
            CardInsertionRequest.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate() throws ValidationException {
        // A fresh Validator each call, so no state carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
