package config;

/**
 * One key and value of a CProperties file.
 */
public class CProperty {

	public String key;
	public String value;
}
