package yes.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils
{
	private static byte[] masterKey = null;

	private static byte[] getMasterKey()
	{
		if (masterKey == null) {
			String propDir = System.getProperty("MELVIRO_HOME");

			if(propDir == null || propDir.trim().equals("")){
				propDir = ".";
			}

			propDir += "/conf/security/";
			System.out.println("Properties dir: " + propDir);

			String propFile = propDir+"/Keys.properties";
			Properties props = new Properties();
			try {
				FileInputStream in = new FileInputStream(propFile);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				return null;
			}

			String k1 = props.getProperty("k1");
			String k2 = props.getProperty("k2");
			String k3 = props.getProperty("k3");
			String k4 = props.getProperty("k4");

			if (k1 == null || k2 == null || k3 == null || k4 == null) return null;

			String kc = k1 + k2 + k3 + k4;
			byte hex[] = kc.getBytes();
			byte[] hash = getHash(hex);
			if (hash != null && hash.length >= 16) {
				masterKey = new byte[24];
				int i;
				for (i=0; i<hash.length; i++) {
                    masterKey[i] = hash[i];
                }

				for (; i<masterKey.length; i++) {
                    masterKey[i] = 0;
                }
			}
		}
		return masterKey;
	}

	/**
	 * This function returns the SHA1 Hash for the passed string
	 * @param s Input String
	 * @return The Hash value string (is a hex string)
	 */
	public static String getHash (String s)
	{
		return yes.util.Hex.toString(getHash(s.getBytes()));
	}

	/**
	 * This function returns the SHA1 Hash for the passed bytes
	 * @param s Input bytes
	 * @return The Hash value bytes, or null if SHA-1 is not available
	 */
	public static byte[] getHash (byte[] s)
	{
		byte[] hash = null;

		try
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			hash = sha.digest(s);
		}
		catch (NoSuchAlgorithmException e)
		{
		}

		return hash;
	}

	/**
	 * This function returns the Hash for the passed string
	 * @param s Input String
	 * @param hashAlgo A hashing algorithm to use
	 * @return The Hash value string (is a hex string)
	 */
	public static String getHash (String s, String hashAlgo)
	{
		return yes.util.Hex.toString(getHash(s.getBytes(), hashAlgo));
	}

	public static byte[] getHash (byte[] s, String hashAlgo)
	{
		byte[] hash = null;

		try
		{
			MessageDigest sha = MessageDigest.getInstance(hashAlgo);
			hash = sha.digest(s);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalArgumentException(e);
		}

		return hash;
	}

	/**
	 * This function gets a plain text string and returns it encrypted
	 * using 3DES with a master key, as a hex string
	 * @param plainText String to be encrypted
	 * @return Hex encoded string
	 */
	public static String encrypt3Des (String plainText)
	{
		if (plainText == null) return null;

		byte[] cipherText = encrypt3Des (plainText.getBytes());
		return (cipherText == null) ? null : Hex.toString(cipherText);
	}

	/**
	 * This function encrypts the passed bytes using 3DES with a master key
	 * @param plainText Bytes to be encrypted
	 * @return Encrypted bytes, or null on failure
	 */
	public static byte[] encrypt3Des (byte[] plainText)
	{
		byte[] cipherText = null;
		SecretKey key = null;

		try
		{
			key = new SecretKeySpec(getMasterKey(), "DESede");

			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal (plainText);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return cipherText;
	}

    /**
	 * This function gets a hex encoded encrypted string and decrypts it
	 * using 3DES with a master key
	 * @param cipherText Hex string to be decrypted
	 * @return Decrypted string
	 */
	public static String decrypt3Des (String cipherText)
	{
		if (cipherText == null) return null;

		byte[] plainText = decrypt3Des(Hex.fromString(cipherText));
		return (plainText == null) ? null : new String(plainText);
	}

	/**
	 * This function gets a encrypted text and Decrypt using 3DES with a master key
	 * @param cipherText Bytes to be decrypted
	 * @return Decrypted bytes, or null on failure
	 */
	public static byte[] decrypt3Des (byte[] cipherText)
	{
		byte[] plainText = null;
		SecretKey key = null;
		System.out.println( "Decryption ()  " );

		try
		{
			key = new SecretKeySpec(getMasterKey(), "DESede");

			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			plainText = cipher.doFinal (cipherText);
		}
		catch (Exception ex)
		{
            ex.printStackTrace();
		}

		return plainText;
	}

	/**
	 * This function calculates a key from the Terminal Id, Merchant Id
	 * and the random number
	 * @param tid Terminal id
	 * @param mid Merchant id
	 * @param random1 random number for 16 digits
	 * @return calculated hashKey
	 */
	public static byte[] getKey (String tid, String mid, String random1)
	{
		if (tid == null) {
            tid = "";
        }

		if (mid == null) {
            mid = "";
        }

		while (tid.length() < 8) {
            tid = "0" + tid;
        }

		while (mid.length() < 16) {
            mid = "0" + mid;
        }

		tid = tid + tid;
		tid = tid.substring(0, 16);
		mid = mid.substring(0, 16);

		while (random1.length() < 16) {
            random1 = "0" + random1;
        }

		random1 = random1.substring(0, 16);

		byte[] byt = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			byt[i] = (byte) ((byte)tid.charAt(i)^(byte)mid.charAt(i)^(byte)random1.charAt(i));
		}

		byte[] hashKey = new byte[20];
		hashKey = getHash(byt);
		return hashKey;
	}

	public static String getHashForFile(String fileName, String algoName)
	{
		String hash = null;
		try
		{
			byte[] digest = getHash(getBytesFromFile(new File(fileName)), algoName);

			hash = Hex.toString(digest);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return hash;
	}

	private static byte[] getBytesFromFile(File file) throws Exception
	{
		InputStream input = null;
		byte[] fileData = null;
		try
		{
			input = new FileInputStream(file);

			fileData = new byte[(int)file.length()];

			int offset = 0;
			int numRead = 0;
			while ((offset < fileData.length)
            && ((numRead = input.read(fileData, offset, fileData.length - offset)) >= 0))
			{
				offset += numRead;
			}

			if (offset < fileData.length) {
			    throw new IOException("Could not completely read file "+file.getName());
            }
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (input != null) {
                input.close();
            }
		}
		return fileData;
	}

    public static String getSaultedHashForFile(String fileName, String algoName)
	{
		String hash = null;
		try
		{
			byte[] digest = getHash(getSaultedBytesFromFile(new File(fileName)), algoName);

			hash = Hex.toString(digest);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return hash;
	}

	private static byte[] getSaultedBytesFromFile(File file) throws Exception
	{
		InputStream input = null;
		byte[] fileData = null;
		try
		{
			input = new FileInputStream(file);

			fileData = new byte[(int)file.length()];

			int offset = 0;
			int numRead = 0;
			while ((offset < fileData.length)
            && ((numRead = input.read(fileData, offset, fileData.length - offset)) >= 0))
			{
				offset += numRead;
			}

			if (offset < fileData.length) {
			    throw new IOException("Could not completely read file "+file.getName());
            }
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (input != null) {
                input.close();
            }
		}

        String saulted = "C1DF2E0F36FD02355E53";
		byte[] returnFileData = new byte[(int)file.length() + saulted.getBytes().length];
		System.arraycopy(fileData, 0, returnFileData, 0, fileData.length);
		System.arraycopy(saulted.getBytes(), 0, returnFileData, fileData.length, saulted.length());
		return returnFileData;
	}

	public static byte[] getMasterKey(byte[] key) {
		byte[] key1 = Hex.copy(key, 0, 16);
		byte[] key2 = Hex.copy(key, 0, 8);
		byte[] finalKey =  Hex.append(key1, key2);
		return finalKey;
	}

	public static void main(String s[])
	{
		String encryptedStr = "7F81219606DF69DE4210335216913147";
        decrypt3Des(encryptedStr);
	}
}
