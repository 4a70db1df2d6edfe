/*
 * Describes to the Castor XML framework how an EVTInterfaceTransaction object maps to and from an
 * EVTInterfaceTransaction element. The constructor registers nine child-element fields in sequence
 * order. Each field pairs a descriptor with an anonymous handler that reads and writes the object
 * through its getters and setters, plus a validator that sets occurrence and whitespace rules.
 * Castor calls the handlers while marshalling and unmarshalling, and calls the accessor methods
 * below to learn the class, element name and namespace; the descriptor also acts as its own type
 * validator.
 */
package yes.yeseft.server.evtinterface.objects;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.LongValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class EVTInterfaceTransactionDescriptor.
 */
public class EVTInterfaceTransactionDescriptor extends XMLClassDescriptorImpl {
        
    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;
    /**
     * Field nsURI
     */
    private java.lang.String nsURI;
    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

      
    //-----------/
    //- Methods -/
    //-----------/
    
    public EVTInterfaceTransactionDescriptor()
    {
        // Root element name returned by getXMLName; every field registered below is a child
        // element of it.
        xmlName = "EVTInterfaceTransaction";
        // Sequence compositor: the child elements must appear in the order the descriptors are
        // added below, TransReference first and FetchTimeStamp last, so reordering the
        // addFieldDescriptor calls changes the XML order that is expected.
        setCompositorAsSequence();
        // These three locals are reused for every field; each block overwrites them only after the
        // previous descriptor has been added.
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldHandler         handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- _transReference
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_transReference", 
                "TransReference", 
                NodeType.Element);
        // String values are marked immutable, so Castor hands a whole new value to setValue
        // instead of changing the existing one in place.
        desc.setImmutable(true);
        // The handler bridges Castor and the object: getValue is used when writing XML and
        // setValue when reading it, and both cast the parent to EVTInterfaceTransaction.
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getTransReference();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	// A value that is not a String fails this cast; the exception is rethrown as
                	// IllegalStateException carrying only its text, not the original exception as
                	// its cause.
                	target.setTransReference( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                // Returns null because the field holds plain text, so there is no child object for
                // Castor to build and fill.
                return null;
            }
        };
        desc.setHandler(handler);
        // Together with minOccurs 1 below, this makes validation reject an instance whose
        // TransReference is missing.
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Adding the descriptor here fixes TransReference as the first element of the sequence.
        addFieldDescriptor(desc);
        
        //-- validation code for: _transReference
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            // Preserve keeps whitespace exactly as sent; it is neither trimmed nor collapsed
            // before the value reaches setTransReference.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // The validator is attached after registration; desc still points to the registered
        // descriptor, so the rule still applies to it.
        desc.setValidator(fieldValidator);
        //-- _targetReference
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_targetReference", 
                "TargetReference", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getTargetReference();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	// Same cast and error handling as for TransReference.
                	target.setTargetReference( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // TargetReference is required in the same way, with minOccurs 1 set below.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _targetReference
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _transAmount
        desc = new XMLFieldDescriptorImpl(  
                long.class, 
                "_transAmount", 
                "TransAmount", 
                NodeType.Element);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                // An amount that was never set returns null, which Castor treats as absent,
                // instead of the primitive default 0.
                if (!target.hasTransAmount()) { return null; }
                // Boxed as Long because handler values are passed as objects.
                return new Long(target.getTransAmount());
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	// ignore null values for non optional primitives
                	if (value == null) { return; }
                	
                	// Castor passes the parsed element text as a Long; any other type fails the
                	// cast and ends in the IllegalStateException below.
                	target.setTransAmount( ((Long) value).longValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // The amount element is required even though the Java field is a primitive.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _transAmount
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            // LongValidator checks that the element text is a valid long; no minimum or maximum is
            // set here.
            LongValidator typeValidator = new LongValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _status
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_status", 
                "Status", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getStatus();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	// Status is stored exactly as received, with whitespace preserved by the
                	// validator below.
                	target.setStatus( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _status
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Status must occur at least once.
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _inMessage
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_inMessage", 
                "InMessage", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getInMessage();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	// InMessage follows the same required-string pattern as the reference fields.
                	target.setInMessage( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inMessage
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outMessage
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_outMessage", 
                "OutMessage", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getOutMessage();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	target.setOutMessage( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // OutMessage is the first optional field: setRequired is not called and the validator
        // below sets no minOccurs, so the element may be absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outMessage
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Only whitespace handling is configured, so a missing OutMessage still passes
            // validation.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _messageId
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_messageId", 
                "MessageId", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getMessageId();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	target.setMessageId( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // MessageId is required again after the optional OutMessage.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _messageId
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _dateTimeStamp
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_dateTimeStamp", 
                "DateTimeStamp", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getDateTimeStamp();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	target.setDateTimeStamp( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // DateTimeStamp is required and is kept as a String, so no date format is checked here.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _dateTimeStamp
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _fetchTimeStamp
        desc = new XMLFieldDescriptorImpl(  
                String.class, 
                "_fetchTimeStamp", 
                "FetchTimeStamp", 
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            @Override
			public Object getValue( Object object ) 
                throws IllegalStateException
            {
                EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                return target.getFetchTimeStamp();
            }
            @Override
			public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	EVTInterfaceTransaction target = (EVTInterfaceTransaction) object;
                	target.setFetchTimeStamp( (String) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        // FetchTimeStamp is optional like OutMessage and closes the sequence; any field added
        // after it would be expected after FetchTimeStamp in the XML.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fetchTimeStamp
        fieldValidator = new FieldValidator();
        { //-- local scope
            // With no minOccurs set, only the whitespace rule applies to FetchTimeStamp.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }
    
      
    /**
     * Method getAccessMode
     * 
     * 
     * 
     * @return AccessMode
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared for this class.
        return null;
    }
    
    /**
     * Method getExtends
     * 
     * 
     * 
     * @return ClassDescriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // There is no parent descriptor, so every mapped field comes from this constructor.
        return null;
    }
    
    /**
     * Method getIdentity
     * 
     * 
     * 
     * @return FieldDescriptor
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null and no field acts as an
        // identity.
        return identity;
    }
    
    /**
     * Method getJavaClass
     * 
     * 
     * 
     * @return Class
     */
    @Override
	public java.lang.Class getJavaClass()
    {
        // This is the class Castor instantiates and maps for this element; every handler above
        // casts to the same type.
        return yes.yeseft.server.evtinterface.objects.EVTInterfaceTransaction.class;
    }
    
    /**
     * Method getNameSpacePrefix
     * 
     * 
     * 
     * @return String
     */
    @Override
	public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix and nsURI are never assigned, so both are null and the element carries no
        // namespace.
        return nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI
     * 
     * 
     * 
     * @return String
     */
    @Override
	public java.lang.String getNameSpaceURI()
    {
        // Null, because no namespace URI is set.
        return nsURI;
    }
    
    /**
     * Method getValidator
     * 
     * 
     * 
     * @return TypeValidator
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor validates instances itself, running the per-field validators set in the
        // constructor.
        return this;
    }
    
    /**
     * Method getXMLName
     * 
     * 
     * 
     * @return String
     */
    @Override
	public java.lang.String getXMLName()
    {
        // Returns the root element name set at the start of the constructor.
        return xmlName;
    }
    
}
