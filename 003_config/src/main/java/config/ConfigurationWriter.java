package config;

import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Saves a configuration as the default instance or as a given instance.
 */
public interface ConfigurationWriter {

	public void writeConfig(Configuration configuration);

	public void writeConfig(Configuration configuration, int instance);
}
