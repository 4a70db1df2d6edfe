package config;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Root of conf/YESEFTConfiguration.xml as the configuration tool edits it (described by
 * YESEFTConfigurationDescriptor). A new one starts with an empty instance list.
 */
public class YESEFTConfiguration
{
	private InstanceConfigurationList instanceConfigurationList = new InstanceConfigurationList();

	public InstanceConfigurationList getInstanceConfigurationList()
	{
		return instanceConfigurationList;
	}

	public void setInstanceConfigurationList(InstanceConfigurationList instanceConfigurationList)
	{
		this.instanceConfigurationList = instanceConfigurationList;
	}

	public void marshal(Writer out) throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public static YESEFTConfiguration unmarshal(Reader reader) throws MarshalException, ValidationException
	{
		return (YESEFTConfiguration) Unmarshaller.unmarshal(YESEFTConfiguration.class, reader);
	}
}
