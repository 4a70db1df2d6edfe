/*
 * Builds a truststore password from a properties file, using six table strings that the static
 * block XOR-decodes once. A system property names the base path. The file's Base64 value is
 * decoded and hashed through SecurityUtils. The hex of part of the hash is then joined with a
 * fixed suffix. A load failure leaves the properties empty, and a blank value or a thrown
 * exception makes the result null.
 */
package yes.yeseft.server;

import java.io.FileInputStream;
import java.util.Properties;

import yes.util.Base64;
import yes.util.Hex;
import yes.util.SecurityUtils;

/**
	 * 	This class returns the password for the Truststore, derived from a value stored in a properties file. 
 */
public class TrustStrorePwd {
	
	public static boolean enabled = false;
	private static final String[] strings;
	static {
		// Indexes 0 to 5 serve as property key, error message, file suffix, base-path property
		// name, password suffix and hash argument.
		String[] decoded = new String[6];

	/* render string array */
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		strings = decoded;
	}

	/**
	 * 	XOR-decodes a string table entry with a repeating five value key.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters; index 7 gives 7 % 5 = 2, so key 72, and XOR
			// with the same key reverses itself.
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 40;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	
	public String generateTrustStorePassword() {
		String pwd = null;
		String encodedPwd = null;
		String decodedPassword = null;
		FileInputStream in = null;
		try {
			// When the property is absent the base is empty, so the file name alone is resolved
			// against the working directory.
			String basePath = System.getProperty(strings[3]);
			if (basePath == null) {
				basePath = "";
			}

			String propertiesFile = basePath + strings[2];
			Properties prop = new Properties();
			try {
				in = new FileInputStream(propertiesFile);
				prop.load(in);
			} catch (Exception ex) {
				// Loading errors are only printed; the empty Properties then yields the "" default
				// below.
				ex.printStackTrace();
				try {
					in.close();
				} catch (Exception closeEx) {
				}
			}
			encodedPwd = prop.getProperty(strings[0], "");
			// A blank value leaves decodedPassword null, which pwdForTrustStore turns into a null
			// password.
			if (encodedPwd != null && !encodedPwd.trim().equals("")) {
				decodedPassword = new String(Base64.decode(encodedPwd));
			}

			pwd = pwdForTrustStore(decodedPassword);

		} catch (Exception ex) {
			System.out.println(strings[1]);
		} finally {
			try {
				in.close();
			} catch (Exception closeEx) {
			}
		}
		return pwd;
	}

	/**
	 * 	This method returns password for trust store
	 * 	@param decodedPassword
	 * 	@return encPwd
	 */	
	private String pwdForTrustStore(final String decodedPassword) {
		String encPwd = null;
		if (decodedPassword != null && !decodedPassword.trim().equals("")) {
			if (!decodedPassword.equals("")) {
				// Only the slice taken by Hex.copy at offsets 0 and 4 is hex-encoded, before the
				// fixed suffix is appended.
				String hashedPwd = Hex.toString(Hex.copy(SecurityUtils.getHash(decodedPassword.getBytes(), strings[5]), 0, 4));
				encPwd = hashedPwd + strings[4];
			}
		}
		return encPwd;
	}

	
}
