/*
 * Keeps the per-instance entries in a Vector in insertion order. The index passed to
 * getInstanceConfiguration is the position at which an entry was added, and an out-of-range index
 * throws from Vector.
 */
package config;

import java.util.Vector;

/**
 * The InstanceConfiguration elements of the configuration file, one per instance.
 */
public class InstanceConfigurationList
{
	private Vector<InstanceConfiguration> _InstanceConfiguration = new Vector<InstanceConfiguration>();

	public void addInstanceConfiguration(InstanceConfiguration instanceConfiguration)
	{
		_InstanceConfiguration.addElement(instanceConfiguration);
	}

	public InstanceConfiguration getInstanceConfiguration(int index)
	{
		return _InstanceConfiguration.elementAt(index);
	}

	public int getInstanceConfigurationCount()
	{
		return _InstanceConfiguration.size();
	}
}
