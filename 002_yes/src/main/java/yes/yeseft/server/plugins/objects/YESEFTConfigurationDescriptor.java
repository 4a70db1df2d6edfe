/*
 * Describes to Castor XML how a YESEFTConfiguration object maps to a "YESEFTConfiguration" element
 * whose one required child, InstanceConfigurationList, is read and written through an anonymous
 * field handler. The constructor builds and registers that field descriptor, and the overridden
 * getters report the class, element name, namespace and validator that Castor asks for.
 */
package yes.yeseft.server.plugins.objects;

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

@SuppressWarnings({ "serial", "unchecked" })
public class YESEFTConfigurationDescriptor extends XMLClassDescriptorImpl
{

	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private XMLFieldDescriptor identity;
	
	public YESEFTConfigurationDescriptor()
	{
		super();
		// Element name that getXMLName reports for matching during marshalling and unmarshalling.
		xmlName = "YESEFTConfiguration";

		XMLFieldDescriptorImpl 		desc 		= 	null;
        XMLFieldHandler             handler     =   null;
        FieldValidator              fieldValidator = null;

        // -- initialize element descriptors

        //-- _instanceConfigurationList
        desc = new XMLFieldDescriptorImpl(yes.yeseft.server.plugins.objects.InstanceConfigurationList.class, 
                                          "_instanceConfigurationList", 
                                          "InstanceConfigurationList",
                                          NodeType.Element);
            // Each handler method casts the object it gets to YESEFTConfiguration, so passing any
            // other type throws ClassCastException in getValue.
            handler = new XMLFieldHandler() {
            @Override
                public Object getValue( Object object ) throws IllegalStateException
                {
                    YESEFTConfiguration target = (YESEFTConfiguration) object;
                    return target.getInstanceConfigurationList();
                }
                @Override
                public void setValue( Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    // A failing cast or setter is rethrown as IllegalStateException carrying only
                    // the original exception's text, not its stack trace.
                    try {
                        YESEFTConfiguration target = (YESEFTConfiguration) object;
                        target.setInstanceConfigurationList( (InstanceConfigurationList) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                @Override
                public Object newInstance( Object parent ) {
                    // Supplies an empty list for Castor to fill while it unmarshals the child
                    // element; the parent argument is ignored.
                    return new InstanceConfigurationList();
                }
            };
        desc.setHandler(handler);
        // Required and single-valued, so exactly one child element is expected.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _instanceConfigurationList
        fieldValidator = new FieldValidator();
        // With a minimum of one occurrence, validation fails when the child element is absent.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
		
	}
	
	@Override
	public AccessMode getAccessMode() 
	{
		return null;
	}

	@Override
	public ClassDescriptor getExtends() 
	{
		// No parent class descriptor, so only the field registered above is described.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() 
	{
		return identity;
	}

	@Override
	public Class getJavaClass() 
	{
		return yes.yeseft.server.plugins.objects.YESEFTConfiguration.class;
	}

	@Override
	public String getNameSpacePrefix() 
	{
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() 
	{
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() 
	{
		// The descriptor serves as its own validator, relying on the validation inherited from
		// XMLClassDescriptorImpl.
		return this;
	}

	@Override
	public String getXMLName() 
	{
		return xmlName;
	}

}
