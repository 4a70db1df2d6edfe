package yes.yeseft.server.plugins.objects;

/**
 * Castor descriptor of the InstanceConfiguration element.
 */
@SuppressWarnings("serial")
public class InstanceConfigurationDescriptor extends BeanDescriptor
{
	public InstanceConfigurationDescriptor()
	{
		super(InstanceConfiguration.class, "InstanceConfiguration");
	}
}
