package yes.yeseft.server.plugins.objects;

import java.util.Vector;

/**
 * The InstanceConfiguration elements of the configuration file, one per instance.
 */
public class InstanceConfigurationList
{
	private Vector<InstanceConfiguration> _InstanceConfiguration = new Vector<InstanceConfiguration>();

	public InstanceConfiguration getInstanceConfiguration(int index)
	{
		return _InstanceConfiguration.elementAt(index);
	}

	public int getInstanceConfigurationCount()
	{
		return _InstanceConfiguration.size();
	}
}
