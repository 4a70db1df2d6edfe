package yes.yeseft.server.plugins.interfaces;

import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Gives the configuration of the default instance or of one numbered instance.
 */
public interface ConfigurationReader {

	public Configuration readConfig();

	public Configuration readConfig(int instance);
}
