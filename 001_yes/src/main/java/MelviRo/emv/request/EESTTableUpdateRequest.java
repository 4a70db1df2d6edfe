package MelviRo.emv.request;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor request bean for an EEST table record. Every field is text, including record numbers,
 * lengths and flags, so no numeric range, width or zero padding is enforced here; the caller
 * supplies each value in its final form.
 */
public class EESTTableUpdateRequest implements Serializable {
    /**
     * Stored as set and never derived from the other fields. Changing any field leaves it as it
     * was, so the caller must set it to match the final content.
     */
    private String _msgLength;

    private String _recordNumber;

    /**
     * Stored as given; nothing here compares it with an AID length or checks that it is hex.
     */
    private String _supportedAid;

    private String _EMVRecordNumber;

    private String _maxAidLength;

    private String _applicationFlow;

    private String _partialName;

    /**
     * Flags are plain strings, so any value, including an empty one, is accepted here and its
     * meaning is left to the receiver.
     */
    private String _acctSelFlag;

    private String _CTLSEnableFlag;

    private String _transactionScheme;

    /**
     * Every field starts null until its setter is called, and Castor uses this constructor when
     * unmarshalling.
     */
    public EESTTableUpdateRequest() {
        super();
    }

    /**
     * Returns the value of field 'msgLength'.
     * 
     * @return the value of field 'msgLength'.
     */
    public String getMsgLength() {
        return this._msgLength;
    }

    /**
     * Returns the value of field 'recordNumber'.
     * 
     * @return the value of field 'recordNumber'.
     */
    public String getRecordNumber() {
        return this._recordNumber;
    }

    /**
     * Returns the value of field 'supportedAid'.
     * 
     * @return the value of field 'supportedAid'.
     */
    public String getSupportedAid() {
        return this._supportedAid;
    }

    /**
     * Returns the value of field 'EMVRecordNumber'.
     * 
     * @return the value of field 'EMVRecordNumber'.
     */
    public String getEMVRecordNumber() {
        return this._EMVRecordNumber;
    }

    /**
     * Returns the value of field 'maxAidLength'.
     * 
     * @return the value of field 'maxAidLength'.
     */
    public String getMaxAidLength() {
        return this._maxAidLength;
    }

    /**
     * Returns the value of field 'applicationFlow'.
     * 
     * @return the value of field 'applicationFlow'.
     */
    public String getApplicationFlow() {
        return this._applicationFlow;
    }

    /**
     * Returns the value of field 'partialName'.
     * 
     * @return the value of field 'partialName'.
     */
    public String getPartialName() {
        return this._partialName;
    }

    /**
     * Returns the value of field 'acctSelFlag'.
     * 
     * @return the value of field 'acctSelFlag'.
     */
    public String getAcctSelFlag() {
        return this._acctSelFlag;
    }

    /**
     * Returns the value of field 'CTLSEnableFlag'.
     * 
     * @return the value of field 'CTLSEnableFlag'.
     */
    public String getCTLSEnableFlag() {
        return this._CTLSEnableFlag;
    }

    /**
     * Returns the value of field 'transactionScheme'.
     * 
     * @return the value of field 'transactionScheme'.
     */
    public String getTransactionScheme() {
        return this._transactionScheme;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Returns false on any ValidationException and drops its message; call validate() directly
        // to see the cause.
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
     * Sets the value of field 'msgLength'.
     * 
     * @param msgLength the value of field 'msgLength'.
     */
    public void setMsgLength(final String msgLength) {
        this._msgLength = msgLength;
    }

    /**
     * Sets the value of field 'recordNumber'.
     * 
     * @param recordNumber the value of field 'recordNumber'.
     */
    public void setRecordNumber(final String recordNumber) {
        this._recordNumber = recordNumber;
    }

    /**
     * Sets the value of field 'supportedAid'.
     * 
     * @param supportedAid the value of field 'supportedAid'.
     */
    public void setSupportedAid(final String supportedAid) {
        this._supportedAid = supportedAid;
    }

    /**
     * Sets the value of field 'EMVRecordNumber'.
     * 
     * @param EMVRecordNumber the value of field 'EMVRecordNumber'.
     */
    public void setEMVRecordNumber(final String EMVRecordNumber) {
        this._EMVRecordNumber = EMVRecordNumber;
    }

    /**
     * Sets the value of field 'maxAidLength'.
     * 
     * @param maxAidLength the value of field 'maxAidLength'.
     */
    public void setMaxAidLength(final String maxAidLength) {
        this._maxAidLength = maxAidLength;
    }

    /**
     * Sets the value of field 'applicationFlow'.
     * 
     * @param applicationFlow the value of field 'applicationFlow'.
     */
    public void setApplicationFlow(final String applicationFlow) {
        this._applicationFlow = applicationFlow;
    }

    /**
     * Sets the value of field 'partialName'.
     * 
     * @param partialName the value of field 'partialName'.
     */
    public void setPartialName(final String partialName) {
        this._partialName = partialName;
    }

    /**
     * Sets the value of field 'acctSelFlag'.
     * 
     * @param acctSelFlag the value of field 'acctSelFlag'.
     */
    public void setAcctSelFlag(final String acctSelFlag) {
        this._acctSelFlag = acctSelFlag;
    }

    /**
     * Sets the value of field 'CTLSEnableFlag'.
     * 
     * @param CTLSEnableFlag the value of field 'CTLSEnableFlag'.
     */
    public void setCTLSEnableFlag(final String CTLSEnableFlag) {
        this._CTLSEnableFlag = CTLSEnableFlag;
    }

    /**
     * Sets the value of field 'transactionScheme'.
     * 
     * @param transactionScheme the value of field
     * 'transactionScheme'.
     */
    public void setTransactionScheme(final String transactionScheme) {
        this._transactionScheme = transactionScheme;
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
    public static EESTTableUpdateRequest unmarshal(final Reader reader)
        throws MarshalException, ValidationException {
        // Returns a new instance built through the no-argument constructor; the caller's objects
        // are never reused.
        return (EESTTableUpdateRequest) Unmarshaller.unmarshal(
            EESTTableUpdateRequest.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator each call, so validations share no state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
