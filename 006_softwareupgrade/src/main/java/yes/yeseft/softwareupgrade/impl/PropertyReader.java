package yes.yeseft.softwareupgrade.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import yes.util.Hex;

/**
 * The terminal's values that DkDownloader asks for by name: "mid" and "tid", read as URLDownloader
 * reads them from MELVIRO_HOME/INSTANCE_01/properties/terminal.emv.properties (tags 9F16 and 9F1C,
 * the hex of their text).
 */
public class PropertyReader {

	public static String getValue(String key) throws IOException {
		String home = System.getProperty("MELVIRO_HOME", System.getenv("MELVIRO_HOME"));
		Properties terminalEmvCodes = new Properties();
		FileInputStream fis = new FileInputStream((home == null ? "." : home) + "/INSTANCE_01/properties/terminal.emv.properties");
		try {
			terminalEmvCodes.load(fis);
		} finally {
			fis.close();
		}
		String value = terminalEmvCodes.getProperty(key.equals("mid") ? "terminal.tag.9F16.value"
				: key.equals("tid") ? "terminal.tag.9F1C.value" : "");
		return value == null ? null : new String(Hex.fromString(value));
	}
}
