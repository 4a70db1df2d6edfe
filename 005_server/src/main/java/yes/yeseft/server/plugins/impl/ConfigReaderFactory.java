package yes.yeseft.server.plugins.impl;

import yes.yeseft.server.plugins.interfaces.ConfigurationReader;

/**
 * Gives the reader of $MELVIRO_HOME/conf/YESEFTConfiguration.xml (system property, else
 * environment variable, else the working directory).
 */
public class ConfigReaderFactory {

	public static ConfigurationReader getInstance() {
		String home = System.getProperty("MELVIRO_HOME");
		if (home == null || home.equals("")) {
			home = System.getenv("MELVIRO_HOME");
		}
		if (home == null || home.equals("")) {
			home = ".";
		}
		return new XMLConfigurationReader(home + "/conf/YESEFTConfiguration.xml");
	}
}
