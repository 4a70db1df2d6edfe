package yes.yeseft.server;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the terminal, from the JVTMessageBundle of the chosen locale. A key that the
 * bundle lacks gives the default that the caller passes. The secondary bundle holds the second
 * language of the country, where it has one.
 */
public class MessageResource {

	private static ResourceBundle bundle;
	private static ResourceBundle secondaryBundle;

	public static void load(String bundleName, Locale locale) {
		bundle = ResourceBundle.getBundle(bundleName, locale);
	}

	public static void loadSecondry(String bundleName, Locale locale) {
		secondaryBundle = ResourceBundle.getBundle(bundleName, locale);
	}

	public static String getMessage(String key, String defaultMessage) {
		if (bundle == null) {
			return defaultMessage;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultMessage;
		}
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}
}
