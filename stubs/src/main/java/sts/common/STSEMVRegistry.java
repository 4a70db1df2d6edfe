// Stand-in for the EMV kernel (not shipped with the project): tag look-up in the kernel tables and the
// pin-pad language strings ("<lang>.<id>" entries of terminal.properties).
package sts.common;

import java.util.Hashtable;
import java.util.Properties;

public class STSEMVRegistry {
	private final Properties strings;

	public STSEMVRegistry(Properties strings) {
		this.strings = strings;
	}

	public static STSBerTlv getBerTlv(Hashtable table, String tag) {
		Object o = table.get(tag);
		return (o instanceof STSBerTlv) ? (STSBerTlv) o : null;
	}

	public String getLangString(String language, String id) {
		return strings.getProperty(language + "." + id);
	}
}
