package config;

import java.io.File;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chooses the instance whose settings are shown: "Default instance" (0) and "Instance n" up to
 * the highest INSTANCE_nn folder of the home or entry of the configuration file.
 */
class Instance extends JPanel {

	JComboBox jcmbInstance = new JComboBox();
	JLabel jlbmerchantid = new JLabel();
	String merchantID;
	String terminalID;
	String classpath;
	int xmlport1;
	int xmlrecirptport;
	int xpinpadport;
	YESEFTConfig yeseftconfig3;
	private String melviRoHome;

	public Instance() {
		melviRoHome = System.getenv("MELVIRO_HOME");
		if (melviRoHome == null) {
			melviRoHome = "c:/YESEFT";
		}
		int last = 0;
		String[] names = new File(melviRoHome).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches("INSTANCE_[0-9]+") && new File(melviRoHome, names[i]).isDirectory()) {
				last = Math.max(last, Integer.parseInt(names[i].substring(9)));
			}
		}
		try (java.io.FileReader reader = new java.io.FileReader(melviRoHome + "/conf/YESEFTConfiguration.xml")) {
			last = Math.max(last, YESEFTConfiguration.unmarshal(reader).getInstanceConfigurationList().getInstanceConfigurationCount() - 1);
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist");
		}
		jcmbInstance.addItem("Default instance");
		for (int i = 1; i <= last; i++) {
			jcmbInstance.addItem("Instance " + i);
		}
		setBorder(BorderFactory.createTitledBorder("Instance"));
		add(new JLabel("Instance"));
		add(jcmbInstance);
		add(jlbmerchantid);
	}

	public void setrefernceofyeseftconfig(YESEFTConfig yeseftconfig) {
		yeseftconfig3 = yeseftconfig;
	}

	/**
	 * Writes a configuration file holding the default instance with the class path, interface
	 * port and receipt port, so that the first save has a file to check against.
	 */
	public void writeDefault() {
		try {
			YESEFTConfiguration config = new YESEFTConfiguration();
			InstanceConfiguration defaultConfig = new InstanceConfiguration();
			defaultConfig.setInstanceId(0);
			defaultConfig.setClassPath(classpath);
			defaultConfig.setPort(xmlport1);
			defaultConfig.setReceiptPort(xmlrecirptport);
			config.getInstanceConfigurationList().addInstanceConfiguration(defaultConfig);
			new File(melviRoHome + "/conf").mkdirs();
			try (FileWriter writer = new FileWriter(melviRoHome + "/conf/YESEFTConfiguration.xml")) {
				config.marshal(writer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
