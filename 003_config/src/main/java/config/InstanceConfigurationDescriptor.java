/*
 * Maps the InstanceConfiguration class to the element of the same name through the shared
 * BeanDescriptor.
 */
package config;

import yes.yeseft.server.plugins.objects.BeanDescriptor;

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
