package MelviRo.emv.request;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor request bean for one EMVT table record. Unlike the other two request beans it does not
 * implement Serializable, so Java serialization of it, or of any object holding it, throws
 * NotSerializableException.
 */
public class EMVTTableUpdateRequest {
    /**
     * Not recomputed when other fields change; the caller keeps it in step with the content.
     */
    private String _msgLength;

    private String _recordNumber;

    private String _groupName;

    /**
     * Limits and TAC values are text; nothing here checks that they are numeric or hex, or of a
     * set width.
     */
    private String _CTLSFloorLimit;

    private String _CTLSCVMLimit;

    private String _CTLSTRNLimit;

    private String _CTLSTACDefault;

    private String _CTLSTACDenial;

    private String _CTLSTACOnline;

    private String _VISATTQ;

    /**
     * Only stored; nothing here checks that it refers to an existing MVT record.
     */
    private String _MVTIndex;

    private String _terminalCapabilities;

    private String _additionalTerminalCapabilities;

    /**
     * Public no-argument constructor needed by Castor; every field starts null.
     */
    public EMVTTableUpdateRequest() {
        super();
    }

    public String getMsgLength() {
        return this._msgLength;
    }

    public void setMsgLength(final String msgLength) {
        this._msgLength = msgLength;
    }

    public String getRecordNumber() {
        return this._recordNumber;
    }

    public void setRecordNumber(final String recordNumber) {
        this._recordNumber = recordNumber;
    }

    public String getGroupName() {
        return this._groupName;
    }

    public void setGroupName(final String groupName) {
        this._groupName = groupName;
    }

    public String getCTLSFloorLimit() {
        return this._CTLSFloorLimit;
    }

    public void setCTLSFloorLimit(final String CTLSFloorLimit) {
        this._CTLSFloorLimit = CTLSFloorLimit;
    }

    public String getCTLSCVMLimit() {
        return this._CTLSCVMLimit;
    }

    public void setCTLSCVMLimit(final String CTLSCVMLimit) {
        this._CTLSCVMLimit = CTLSCVMLimit;
    }

    public String getCTLSTRNLimit() {
        return this._CTLSTRNLimit;
    }

    public void setCTLSTRNLimit(final String CTLSTRNLimit) {
        this._CTLSTRNLimit = CTLSTRNLimit;
    }

    public String getCTLSTACDefault() {
        return this._CTLSTACDefault;
    }

    public void setCTLSTACDefault(final String CTLSTACDefault) {
        this._CTLSTACDefault = CTLSTACDefault;
    }

    public String getCTLSTACDenial() {
        return this._CTLSTACDenial;
    }

    public void setCTLSTACDenial(final String CTLSTACDenial) {
        this._CTLSTACDenial = CTLSTACDenial;
    }

    public String getCTLSTACOnline() {
        return this._CTLSTACOnline;
    }

    public void setCTLSTACOnline(final String CTLSTACOnline) {
        this._CTLSTACOnline = CTLSTACOnline;
    }

    public String getVISATTQ() {
        return this._VISATTQ;
    }

    public void setVISATTQ(final String VISATTQ) {
        this._VISATTQ = VISATTQ;
    }

    public String getMVTIndex() {
        return this._MVTIndex;
    }

    public void setMVTIndex(final String MVTIndex) {
        this._MVTIndex = MVTIndex;
    }

    public String getTerminalCapabilities() {
        return this._terminalCapabilities;
    }

    public void setTerminalCapabilities(final String terminalCapabilities) {
        this._terminalCapabilities = terminalCapabilities;
    }

    public String getAdditionalTerminalCapabilities() {
        return this._additionalTerminalCapabilities;
    }

    public void setAdditionalTerminalCapabilities(
            final String additionalTerminalCapabilities) {
        this._additionalTerminalCapabilities = additionalTerminalCapabilities;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException is caught and its message lost; call validate() for the reason.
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
     * Method unmarshal.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled Object.
     */
    public static EMVTTableUpdateRequest unmarshal(final Reader reader)
        throws MarshalException, ValidationException {
        // Returns a new instance of the class named in the call, never an existing object.
        return (EMVTTableUpdateRequest) Unmarshaller.unmarshal(
            EMVTTableUpdateRequest.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
