package config;

import yes.util.Hex;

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
	
	/**
	 * Gets the Master key. Fetches from Keys.properties file.
	 * @return byte array of Master Key
	 */
	private static byte[] getMasterKey() 
	{
		if( masterKey == null ) 
		{
			String propDir	= System.getProperty ("MELVIRO_HOME");
			if ((propDir == null) || (propDir.trim ().equals ("")))
				propDir = ".";
			propDir	= propDir + "/conf/security/";
			String propFile = propDir + "/Keys.properties";
			
			Properties props = new Properties();
			FileInputStream in = null;
			try
			{
				in = new FileInputStream (propFile);
				props.load(in);
			} catch( Exception ex ) {
				ex.printStackTrace();
				return null;	
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException ioe) { }
				}
			}
			String k1 = props.getProperty("k1");
			String k2 = props.getProperty("k2");
			String k3 = props.getProperty("k3");
			String k4 = props.getProperty("k4");
			if( (k1 == null) || (k2 == null) || (k3 == null) || (k4 == null) ) {
				return null;
			}
			String kc = k1 + k2 + k3 + k4;
			byte[] keyBytes = kc.getBytes ();
			byte[] hash = getHash(keyBytes);
			if( (hash == null) || (hash.length < 16) ) {
				return null;
			}
			// 3DES needs a 24 byte key; the hash is padded with zeros
			masterKey = new byte[24];
			int i = 0;
			for( i=0; i<hash.length; ++i ) {
				masterKey[i] = hash[i];
			}
			for( ; i < masterKey.length; ++i ) {
				masterKey[i] = 0;
			}
		}
		return masterKey;
	}
	
	/**
	 * Generates the hash in string for string passed.
	 * Uses SHA-1 algorithm
	 * @param s incoming string
	 * @return Hash string
	 */
	public static String getHash( String s ) 
	{
		return Hex.toString(getHash(s.getBytes()));
	}
	
	/**
	 * Generates the hash of incoming byte array
	 * Uses SHA-1 algorithm
	 * @param s Byte array
	 * @return Hash byte array
	 */
	public static byte[] getHash( byte[] s ) 
	{
		byte[] hash = null;
		MessageDigest sha = null;
		try
		{
			sha = MessageDigest.getInstance("SHA-1");
			hash = sha.digest (s);
		}
		catch (NoSuchAlgorithmException ne)
		{
			
		}
		return hash;
	}
	
	/**
	 * Generates the hash in string for string passed.
	 * @param s incoming string
	 * @return Hash string
	 */
	public static String getHash( String s, String hashAlgo ) 
	{
		return Hex.toString(getHash(s.getBytes(), hashAlgo));
	}
	
	/**
	 * Generates the hash of incoming byte array
	 * using the given algorithm
	 * @param s Byte array
	 * @return Hash byte array
	 */
	public static byte[] getHash( byte[] s, String hashAlgo ) 
	{
		byte[] hash = null;
		MessageDigest sha = null;
		try
		{
			sha = MessageDigest.getInstance(hashAlgo);
			hash = sha.digest (s);
		}
		catch (NoSuchAlgorithmException ne)
		{
			throw new IllegalArgumentException(ne);
			
		}
		return hash;
	}
	
	/**
	 * Encrypts the string using Master key
	 * @param plainText
	 * @return Encrypted String
	 */
	public static String encrypt3Des( String plainText ) 
	{
		if( plainText == null ) {
			return null;
		}
		byte[] cipherText = encrypt3Des(plainText.getBytes());
		return (cipherText == null) ? null : Hex.toString(cipherText);
	}

	/**
	 * encrypts the byte array using Master key
	 * @param plainText 
	 * @return Encrypted byte array
	 */
	public static byte[] encrypt3Des( byte[] plainText ) 
	{
		byte[] cipherText = null;
		try
		{
			SecretKey key = new SecretKeySpec(getMasterKey(), "DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init (Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal (plainText);
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
		}
		return cipherText;
	}
	/**
	 * Decrypts the string using Master key
	 * @param cipherText
	 * @return Decrypted String
	 */
	public static String decrypt3Des( String cipherText ) 
	{
		if( cipherText == null ) {
			return null;
		}
		byte[] plainText = decrypt3Des(Hex.fromString(cipherText));
		return (plainText == null) ? null : new String(plainText);
	}

	/**
	 * Decrypts the byte array using Master key
	 * @param cipherText
	 * @return Decrypted byte array
	 */
	public static byte[] decrypt3Des( byte[] cipherText ) 
	{
		byte[] plainText = null;
		try 
		{
			SecretKey key = new SecretKeySpec(getMasterKey(), "DESede");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init (Cipher.DECRYPT_MODE, key);
			plainText = cipher.doFinal (cipherText);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return plainText;
	}


	
	/**
	 * Gets the Hash of the file passed.
	 * @param fileName File
	 * @return Hash string
	 */
	public static String getHashForFile( String fileName, String algoName ) {
		String hash = null;
		try
		{
			byte[] digest = getHash(getBytesFromFile (new File (fileName)), algoName);
			hash = Hex.toString(digest);
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		return hash;
	}
	
	private static byte[] getBytesFromFile(File file) throws Exception 
	{

		InputStream input = null;
		byte[] fileData = null;
		try 
		{
			input = new FileInputStream (file);
			fileData = new byte[(int)file.length()];
			
			int offset = 0;
			int numRead = 0;
			while ((offset < fileData.length)
					&& ((numRead = input.read (fileData, offset, fileData.length - offset)) >= 0))
			{
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < fileData.length) 
			{
				throw new IOException("Could not completely read file " + file.getName ());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (input != null)
				input.close ();
		}
		return fileData;
	}
	
	public static void main(String[] args) {
		String encryptedStr = "7F81219606DF69DE4210335216913147";
		decrypt3Des(encryptedStr);
	}
	/**
	 * Gets the Sault Hash of the file passed.
	 * @param fileName File
	 * @return Hash string
	 */
	public static String getSaultedHashForFile( String fileName, String algoName ) {
		String hash = null;
		try
		{
			byte[] digest = getHash(getSaultedBytesFromFileCanada (new File (fileName)), algoName);
			hash = Hex.toString(digest);
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		return hash;
	}
	private static byte[] getSaultedBytesFromFileCanada(File file) throws Exception 
	{

		InputStream input = null;
		byte[] fileData = null;
		try 
		{
			input = new FileInputStream (file);
			fileData = new byte[(int)file.length()];
			
			int offset = 0;
			int numRead = 0;
			while ((offset < fileData.length)
					&& ((numRead = input.read (fileData, offset, fileData.length - offset)) >= 0))
			{
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < fileData.length) 
			{
				throw new IOException("Could not completely read file " + file.getName ());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (input != null)
				input.close ();
		}
		String saulted = "C1DF2E0F36FD02355E53";
		byte[] returnFileData = new byte[(int)file.length() + saulted.getBytes().length];
		System.arraycopy (fileData, 0, returnFileData, 0, fileData.length);
		System.arraycopy (saulted.getBytes(), 0, returnFileData, fileData.length, saulted.length());
		
		
		return returnFileData;
	}
	
	
	
	
}
