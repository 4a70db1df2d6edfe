/*
 * Binds the InstanceConfigurationList class to the element named InstanceConfigurationList through
 * BeanDescriptor.
 */
package config;

import yes.yeseft.server.plugins.objects.BeanDescriptor;

/**
 * Castor descriptor of the InstanceConfigurationList element.
 */
@SuppressWarnings("serial")
public class InstanceConfigurationListDescriptor extends BeanDescriptor
{
	public InstanceConfigurationListDescriptor()
	{
		super(InstanceConfigurationList.class, "InstanceConfigurationList");
	}
}
