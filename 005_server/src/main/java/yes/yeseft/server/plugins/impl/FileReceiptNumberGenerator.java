/*
 * Hands out increasing receipt numbers kept under the NextReceiptNumber key of a properties file
 * below baseDirectory: properties/instance.properties, or
 * INSTANCE_NN/properties/instance.properties for a numbered instance. Each call reads the stored
 * value, returns it and writes back one more. If the file cannot be read or written, an in-memory
 * counter starting at 0 is used instead.
 */
package yes.yeseft.server.plugins.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Properties;

import yes.yeseft.server.plugins.interfaces.ReceiptNumberGenerator;
import yes.yeseft.server.plugins.objects.Configuration;

public class  FileReceiptNumberGenerator implements ReceiptNumberGenerator {

	/**
	 * -1 means no instance number and selects the plain properties directory.
	 */
	private static final int INSTANCE_DEFAULT = -1;
	private String baseDirectory = "";
	protected String instancePropertiesFile = "instance.properties";
	protected int counter = 0;
	protected int instance;
	protected long receiptNumber = 1;

	public FileReceiptNumberGenerator() {
		instance = INSTANCE_DEFAULT;
	}

	public FileReceiptNumberGenerator(int instance) {
		DecimalFormat df = new DecimalFormat("00");
		this.instance = instance;
	}

	@Override
	public long getNextReceiptNumber() {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			instancePropertiesFile = "instance.properties";
			String instanceDirectory = "properties";

			if (instance != INSTANCE_DEFAULT) {
				// Zero-pads to two digits: instance 3 gives INSTANCE_03/properties, and 12 gives
				// INSTANCE_12/properties.
				DecimalFormat df = new DecimalFormat("00");
				instanceDirectory = "INSTANCE_" + df.format(instance) + "/"
						+ "properties";
			}

			// With the default empty baseDirectory the path starts at the filesystem root, for
			// example /properties/instance.properties.
			File file = new File(baseDirectory + "/" + instanceDirectory + "/"
					+ instancePropertiesFile);

			if (file.exists() == false) {
				// If the parent directories do not exist, this throws, and the in-memory counter
				// below is used.
				file.createNewFile();
			 	System.out.println("Creating new instance properties file" );
			}

			fis = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fis);
			String value = props.getProperty("NextReceiptNumber");

			// A missing key starts the sequence at 1: the first call returns 1 and stores 2.
			if (value == null) {
				value = "1";
			}

			long retVal = Long.parseLong(value);
			value = retVal + 1 + "";
			props.setProperty("NextReceiptNumber", value);
			fos = new FileOutputStream(file);
			props.store(fos, "");
			fis.close();
			fos.close();
			return retVal;

		} catch (Exception e) {
			// Also reached when the stored value is not a number; this gives 0, 1, 2 and so on,
			// separate from the file's sequence.
			return counter++;

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	@Override
	public void setConfiguration(Configuration config) {

	}
}
