// Stand-in for the EMV kernel (not shipped with the project): the EMV terminal with its devices, language
// strings, application list and keys, set up from terminal.properties.
package sts.businesslogic;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import sts.common.STSAid;
import sts.common.STSEMVRegistry;
import sts.drivers.cardholder.STSCardHolderDisplay;
import sts.drivers.cardholder.STSMagStripeReader;
import sts.drivers.cardholder.STSSmartCardReader;

public class STSEMVTerminal extends STSTerminal {
	public STSEMVRegistry registry = new STSEMVRegistry(new Properties());
	public STSCardHolderDisplay cardHolderDisplay = new STSCardHolderDisplay(logging);
	public STSMagStripeReader magStripeReader = new STSMagStripeReader();
	public STSSmartCardReader smartCardReader;
	public Vector applicationList = new Vector();
	public Hashtable terminalKeys = new Hashtable();

	public void open(Properties properties) throws STSBusinessLogicException {
		registry = new STSEMVRegistry(properties);
		if (properties.getProperty("smartCardReader.port") != null) {
			smartCardReader = new STSSmartCardReader(properties.getProperty("smartCardReader.port").trim());
		}
		// the terminal's applications: terminal.aid.<AID in hex>.name=<label>
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("terminal.aid.") && key.endsWith(".name")) {
				String aid = key.substring(13, key.length() - 5);
				byte[] bytes = new byte[aid.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) Integer.parseInt(aid.substring(2 * i, 2 * i + 2), 16);
				}
				applicationList.add(new STSAid(bytes, properties.getProperty(key).trim()));
			}
		}
		super.open(properties);
	}
}
