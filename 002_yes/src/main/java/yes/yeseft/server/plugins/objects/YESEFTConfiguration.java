/*
 * Wraps the instance list read from the configuration XML; unmarshal parses a Reader into this
 * type, and the list field is null on a new object until set.
 */
package yes.yeseft.server.plugins.objects;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Root of conf/YESEFTConfiguration.xml (described by YESEFTConfigurationDescriptor).
 */
public class YESEFTConfiguration
{
	private InstanceConfigurationList instanceConfigurationList;

	public InstanceConfigurationList getInstanceConfigurationList()
	{
		return instanceConfigurationList;
	}

	public void setInstanceConfigurationList(InstanceConfigurationList instanceConfigurationList)
	{
		this.instanceConfigurationList = instanceConfigurationList;
	}

	public static YESEFTConfiguration unmarshal(Reader reader) throws MarshalException, ValidationException
	{
		// Parse failures surface as MarshalException and invalid content as ValidationException,
		// both passed on to the caller.
		return (YESEFTConfiguration) Unmarshaller.unmarshal(YESEFTConfiguration.class, reader);
	}
}
