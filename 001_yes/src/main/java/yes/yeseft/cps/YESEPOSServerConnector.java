package yes.yeseft.cps;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSTerminal;

public class YESEPOSServerConnector implements STSBusinessLogic {

	private boolean active;
	private STSTerminal terminal;
	private static int connectTimeout, laaTimeout, retryDelay, pollInterval, applTimeout;

	private static final byte delimiter = 0x1F;

	public static final String AUTH_ID;
	public static final String PGTR;

	public static final String BALANCE;
	public static final String AUTHDECISION;
	boolean authFlag = false;

	private static final String fileSeparator;

	private static final String[] stringTable;

	static {

		AUTH_ID = decryptString(toChars(""));
		BALANCE = decryptString(toChars(""));
		AUTHDECISION = decryptString(toChars(""));
		fileSeparator = decryptString(toChars(""));
		PGTR = decryptString(toChars(""));

		// decode the string table
		String[] S = new String[264];
		for (int k = 0; k < S.length; k++) {
			S[k] = decryptString(toChars(""));
		}

		stringTable = S;

		connectTimeout = 2000;
		laaTimeout = 2000;
		retryDelay = 2000;
		pollInterval = 2000;
		applTimeout = 2000;

		Properties prop = new Properties();
		FileInputStream fis = null;
		String tempPath = decryptString(toChars(""));

		try {
			String path = System.getProperty(tempPath);
			File inPropFile = (path == null) ? new File(stringTable[263]) : new File(path+stringTable[262]);
			fis = new FileInputStream(inPropFile);
			prop.load(fis);

			tempPath = decryptString(toChars(""));
			String tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				connectTimeout = Integer.parseInt(tempTimeout);
			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				laaTimeout = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				retryDelay = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				pollInterval = Integer.parseInt(tempTimeout);

			}

			tempPath = decryptString(toChars(""));
			tempTimeout = prop.getProperty(tempPath);
			if (tempTimeout != null)
				tempTimeout = tempTimeout.trim();
			if (tempTimeout != null && !tempTimeout.equals("")) {
				applTimeout = Integer.parseInt(tempTimeout);

			}

		} catch (Exception ex) {
			System.err.println(decryptString(toChars("")) + ex.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {

			}
		}
	}

}
