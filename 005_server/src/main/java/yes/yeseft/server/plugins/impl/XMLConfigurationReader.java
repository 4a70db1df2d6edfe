/*
 * Reads and unmarshals the file on every call, with no caching. It loads the entries of instance 0
 * first and then the entries of the requested instance over them.
 */
package yes.yeseft.server.plugins.impl;

import java.io.FileReader;

import org.apache.log4j.Logger;

import yes.yeseft.server.plugins.interfaces.ConfigurationReader;
import yes.yeseft.server.plugins.objects.Configuration;
import yes.yeseft.server.plugins.objects.InstanceConfiguration;
import yes.yeseft.server.plugins.objects.InstanceConfigurationList;
import yes.yeseft.server.plugins.objects.YESEFTConfiguration;

/**
 * Reads conf/YESEFTConfiguration.xml. An instance's configuration is the default instance (0)
 * with the instance's own entry laid over it; a file that cannot be read gives an empty
 * configuration, so every getter gives its default.
 */
public class XMLConfigurationReader implements ConfigurationReader {

	private static Logger logger = Logger.getLogger(XMLConfigurationReader.class);
	private String xmlFile;

	public XMLConfigurationReader(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	@Override
	public Configuration readConfig() {
		return readConfig(0);
	}

	@Override
	public Configuration readConfig(int instance) {
		Configuration configuration = new Configuration();
		try {
			// A missing file throws here and is caught below, giving an empty Configuration.
			FileReader reader = new FileReader(xmlFile);
			InstanceConfigurationList list;
			try {
				list = YESEFTConfiguration.unmarshal(reader).getInstanceConfigurationList();
			} finally {
				// Closes the reader even when unmarshalling throws.
				reader.close();
			}
			// The default must load first so the instance's values are laid over it. For instance
			// 2, the id-0 entries load, then the id-2 entries.
			load(configuration, list, 0);
			// Skipped for 0 so the default entries are not loaded twice.
			if (instance != 0) {
				load(configuration, list, instance);
			}
		} catch (Exception ex) {
			// A failure after the defaults have loaded returns the configuration as it was filled
			// so far.
			logger.error("Cannot read the configuration file " + xmlFile, ex);
		}
		return configuration;
	}

	private void load(Configuration configuration, InstanceConfigurationList list, int instance) {
		// Every entry whose id matches is passed to configuration.load, in the order the entries
		// appear in the file.
		for (int i = 0; i < list.getInstanceConfigurationCount(); i++) {
			InstanceConfiguration instanceConfiguration = list.getInstanceConfiguration(i);
			if (instanceConfiguration.getInstanceId() == instance) {
				configuration.load(instanceConfiguration);
			}
		}
	}
}
