/*
 * Describes to Castor how a YESEFTConfiguration object maps to and from an XML element named
 * YESEFTConfiguration. The constructor registers the one child element, InstanceConfigurationList,
 * with a handler that reads and writes it on the target object, a required flag and a validator.
 * The getters report no namespace, no superclass descriptor and no access mode.
 */
package config;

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

public class YESEFTConfigurationDescriptor extends XMLClassDescriptorImpl
{
	private String nsPrefix;
	private String nsURI;
	private String xmlName = "YESEFTConfiguration";
	private XMLFieldDescriptor identity;

	public YESEFTConfigurationDescriptor()
	{
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		
		// Binds the Java field name _instanceConfigurationList to the child element name
		// InstanceConfigurationList.
		desc = new XMLFieldDescriptorImpl(InstanceConfigurationList.class, "_instanceConfigurationList",  "InstanceConfigurationList", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			public Object getValue (Object object) throws IllegalStateException
			{
				YESEFTConfiguration target = (YESEFTConfiguration) object;
				return target.getInstanceConfigurationList();
			}
			
			public void setValue (Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					YESEFTConfiguration target = (YESEFTConfiguration) object;
                	target.setInstanceConfigurationList((InstanceConfigurationList) value);
				}
				catch (Exception ex)
				{
					// A value that is not an InstanceConfigurationList fails the cast and is
					// rethrown carrying only the original exception's text.
					throw new IllegalStateException(ex.toString());
				}
			}
			
			// Gives the unmarshaller an empty list object to fill before setValue stores it.
			public Object newInstance(Object parent)
			{
				return new InstanceConfigurationList();
			}
		};
		
		desc.setHandler(handler);
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		// With minOccurs 1 and the required flag, validation rejects a document that lacks this
		// element.
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}
	
	public AccessMode getAccessMode ()
	{
		return null;
	}
	
	public ClassDescriptor getExtends ()
	{
		return null;
	}
	
	public FieldDescriptor getIdentity ()
	{
		return identity;
	}
	
	public Class getJavaClass ()
	{
		return config.YESEFTConfiguration.class;
	}
	
	public String getNameSpacePrefix ()
	{
		return nsPrefix;
	}
	
	public String getNameSpaceURI ()
	{
		return nsURI;
	}
	
	public TypeValidator getValidator ()
	{
		// Returns itself, so validation runs through the field validators registered in the
		// constructor.
		return this;
	}
	
	public String getXMLName ()
	{
		return xmlName;
	}
}
