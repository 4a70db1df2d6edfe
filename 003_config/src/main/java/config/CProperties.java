package config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A properties file that is loaded, changed and saved back; a file that cannot be read loads
 * as empty, a failed save is printed.
 */
public class CProperties {

	private Properties properties = new Properties();

	public void load(String file) {
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException ex) {
			System.err.println("Cannot read " + file);
		}
	}

	public void save(String file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the property, replacing any value the key had.
	 */
	public void add(CProperty property) {
		properties.setProperty(property.key, property.value);
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public boolean getUserExistCheck(String user) {
		return properties.containsKey(user);
	}

	/**
	 * Removes the user's entry; false when there was none.
	 */
	public boolean setDeleteUserPassword(String user) {
		return properties.remove(user) != null;
	}
}
