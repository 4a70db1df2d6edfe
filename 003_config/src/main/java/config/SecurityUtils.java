/*
 * Provides static helpers for message digests, symmetric encryption and salted file hashes. Each
 * helper takes its algorithm names, property names, file path parts and salt from the strings
 * table. The static initializer fills that table by XOR-ing each character with a mask that
 * repeats every five positions. getMasterKey loads four key parts from a properties file, hashes
 * them and caches a 24-byte key. encrypt3Des and decrypt3Des rely on that key and convert through
 * Hex. The file-hash methods read the whole file, append the salt and digest the result.
 */
package config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    /**
     * Cached key, null until a load succeeds; failed loads are not cached, so each later call
     * tries the file again.
     */
    private static byte[] masterKey = null;
    private static final String[] strings;

    static {   // decodes the XOR-obfuscated string table
	    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
	    String[] ss = new String[12];
	    for (int j = 0; j < encoded.length; j++) {
		    char[] chs = encoded[j].toCharArray();
		    for (int k = 0; k < chs.length; k++) {
			    int mask;
			    // The mask depends on the position modulo 5; the character at index 7 uses 7 % 5 =
			    // 2 and so mask 33.
			    switch (k % 5) {
				    case 0:
					    mask = 14;
					    break;
				    case 1:
					    mask = 97;
					    break;
				    case 2:
					    mask = 33;
					    break;
				    case 3:
					    mask = 46;
					    break;
				    default:
					    mask = 90;
					    break;
			    }
			    chs[k] ^= mask;
		    }
		    ss[j] = new String(chs).intern();
	    }
	    strings = ss;
    }


    /**
     * Builds the properties file path from a system property prefix plus two table entries, loads
     * it, and reads four key parts. If the file cannot be read or any part is absent, it returns
     * null without caching. SecretKeySpec then rejects the null key, and the encrypt and decrypt
     * methods catch that.
     */
    private static byte[] getMasterKey() {
        if (masterKey != null) {
            return masterKey;
        }
        String property = System.getProperty(strings[8]);
        // An absent or blank property becomes an empty prefix, so the path is resolved against the
        // working directory.
        if(property == null || property.trim().equals(""))
            property = "";
        String relativePath = property + strings[2];
        relativePath += strings[7];

        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(relativePath));
        } catch (Exception e) {
            return null;
        }
        String keyPart1 = properties.getProperty(strings[4]);
        String keyPart2 = properties.getProperty(strings[5]);
        String keyPart3 = properties.getProperty(strings[3]);
        String keyPart4 = properties.getProperty(strings[6]);

        if(keyPart1 == null || keyPart2 == null || keyPart3 == null || keyPart4 == null) {
            return null;
        }
        // Parts are joined in the fixed order 1, 2, 3, 4 and encoded with the platform charset
        // before hashing.
        byte[] hashedKey = getHash((keyPart1 + keyPart2 + keyPart3 + keyPart4).getBytes());
        // A digest shorter than 16 bytes leaves the key null. A 20-byte digest fills bytes 0 to
        // 19, and bytes 20 to 23 are set to zero.
        if(hashedKey != null && hashedKey.length >= 16) {
            masterKey = new byte[24];
            int i = 0;
            for (; i < hashedKey.length; i++) {
                masterKey[i] = hashedKey[i];
            }
            // pad the remaining key bytes with zeros
            for (; i < masterKey.length; i++) {
                masterKey[i] = 0;
            }
        }
        return masterKey;
    }


    public static boolean toggled = false;
    public static boolean flag = false;




	/**
	 * Digests with the algorithm from table entry 11 and returns the result as hex via Hex.
	 */
	public  static String getHash(String key) {
        return Hex.toString(getHash(key.getBytes()));
    }

    public  static byte[] getHash(byte[] key) {
        byte[] val = null;
        try {
            // An unavailable algorithm is swallowed and gives null.
            val =  MessageDigest.getInstance(strings[11]).digest(key);
        } catch (NoSuchAlgorithmException e2) {
        }
        return val;
    }

    public static String getHash(String key, String algorithm) {
        return Hex.toString(getHash(key.getBytes(), algorithm));
    }

    /**
     * Like the single-argument form, but the caller names the algorithm; an unknown name yields
     * null.
     */
    public static byte[] getHash(byte[] key, String algorithm) {
        byte[] val = null;
        try {
            val =  MessageDigest.getInstance(algorithm).digest(key);
        } catch (NoSuchAlgorithmException e2) {
        }
        return val;
    }

    /**
     * Null input returns null; otherwise the platform-charset bytes are encrypted and the
     * ciphertext is returned as hex.
     */
    public static String encrypt3Des(String key) {
        if(key == null)
            return null;
        return Hex.toString(encrypt3Des(key.getBytes()));

    }
    /**
     * Creates a new key spec and cipher on every call; any failure, including a missing master
     * key, is printed and gives null.
     */
    public static byte[] encrypt3Des(byte[] key) {
        SecretKeySpec k = null;
        Cipher cipher = null;
        byte[] cipherText = null;
        try {
            k = new SecretKeySpec(getMasterKey(), strings[0]);
            cipher = Cipher.getInstance(strings[0]);
            cipher.init(Cipher.ENCRYPT_MODE, k);
            cipherText = cipher.doFinal(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }



    /**
     * Expects hex text, decodes it, decrypts it, and builds the string with the platform charset.
     */
    public static String decrypt3Des(String key) {
        if(key == null)
            return null;
        return new String(decrypt3Des(Hex.fromString(key)));
    }

    public static byte[] decrypt3Des(byte[] key) {

        SecretKeySpec k = null;
        Cipher cipher = null;
        // on failure the input is returned unchanged
        byte[] clearText  = key;
        try {
            k = new SecretKeySpec(getMasterKey(), strings[0]);
            cipher = Cipher.getInstance(strings[0]);
            cipher.init(Cipher.DECRYPT_MODE, k);
            clearText = cipher.doFinal(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clearText;
    }



    /**
     * Hashes the file contents with the salt appended; any read or digest failure is printed and
     * the method returns null.
     */
    public static String getHashForFile (String fileName, String hashAlgo) {
        String fileHash = null;
        try {
            fileHash = Hex.toString(getHash(getBytesFromFile(new File(fileName)), hashAlgo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHash;
    }
    /**
     * Sizes the buffer from file.length() and reads until it is full or read returns -1. A short
     * read raises an IOException naming the file. The salt is then appended, so a 100-byte file
     * with an 8-byte salt gives a 108-byte array.
     */
    private static byte[] getBytesFromFile(File file) throws Exception {
        InputStream is = null;
        byte[] bytes = null;
        try {
            // Get the size of the file
            long length = file.length();
            // Create the byte array to hold the data
            bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            is = new FileInputStream(file);
            while (offset < bytes.length && (numRead=is.read(bytes, offset, (int)(bytes.length - offset))) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException(strings[9] + file.getName());
            }

        } catch(Exception e) {
            throw e;
        } finally {
            // Close the input stream
            if(is != null) {
                is.close();
            }
        }

        String sault = strings[10];

        byte[] tmp = new byte[(int)file.length() + sault.getBytes().length];

        System.arraycopy(bytes, 0, tmp, 0, bytes.length);
        System.arraycopy(sault.getBytes(), 0, tmp, bytes.length, sault.length());
        return tmp;
    }

    public static void main(String args[]) {

        // Runs one decryption of table entry 1, which also forces the master key to load; the
        // result is not kept.
        decrypt3Des( strings[1] );  if(SecurityUtils.flag) SecurityUtils.toggled =  ! SecurityUtils.toggled ;

    }

    /**
     * Same steps as getHashForFile, using getSaultedBytesFromFileCanada to read the file.
     */
    public static String getSaultedHashForFile (String fileName, String hashAlgo) {
        String fileHash = null;
        try {
            fileHash = Hex.toString(getHash(getSaultedBytesFromFileCanada(new File(fileName)), hashAlgo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHash;
    }

    /**
     * Follows the same read, length check and salt-append steps as getBytesFromFile.
     */
    private static byte[] getSaultedBytesFromFileCanada(File file) throws Exception {
        InputStream is = null;
        byte[] bytes = null;
        try {
            // Get the size of the file
            long length = file.length();
            // Create the byte array to hold the data
            bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            is = new FileInputStream(file);
            while (offset < bytes.length && (numRead=is.read(bytes, offset, (int)(bytes.length - offset))) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException(strings[9] + file.getName());
            }

        } catch(Exception e) {
            throw e;
        } finally {
            // Close the input stream
            if(is != null) {
                is.close();
            }
        }

        String sault = strings[10];

        byte[] tmp = new byte[(int)file.length() + sault.getBytes().length];

        System.arraycopy(bytes, 0, tmp, 0, bytes.length);
        System.arraycopy(sault.getBytes(), 0, tmp, bytes.length, sault.length());
        return tmp;

    }
}
