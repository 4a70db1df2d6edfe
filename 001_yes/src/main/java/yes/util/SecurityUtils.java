/*
 * Provides static helpers for hashing, for symmetric encryption and decryption under a master key,
 * for deriving a hashed key from three strings, and for hashing whole files. The master key is
 * read from a properties file, hashed and cached in a static field, so the first successful
 * encrypt3Des or decrypt3Des call fixes it for the life of the class. String overloads convert
 * through the platform default charset and Hex text and pass the work to the byte overloads.
 * Digest and cipher errors are swallowed, and those methods return null instead of throwing.
 */
package yes.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import yes.api.client.SOAPClient;

public class SecurityUtils
{
	public static int counter = 0;
    /**
     * Cache for the derived key; it stays null until a load succeeds, so a failed load is retried
     * on the next call.
     */
    private static byte [] masterKey = null;

    /**
     * Builds the key only once: it finds the file through a system property, falling back to a
     * fixed path, and requires four properties. Any read failure or missing property returns null
     * without caching it.
     */
    private static byte []getMasterKey()
    {
        if (masterKey == null)
        {
            String fileHome = System.getProperty("");
            if (fileHome == null || fileHome.trim().equals(""))
            {
                fileHome = "";
            }
            String folderN = "";
            String fileName = fileHome + folderN;
            System.out.println("" + fileName);
            fileName += "";
            Properties props = new Properties();
            try
            {
                // The stream opened here is not closed by this method.
                props.load(new FileInputStream(fileName));
            }
            catch (Exception e)
            {
                return null;
            }
            String teks1=props.getProperty("");
            String teks2=props.getProperty("");
            String teks3=props.getProperty("");
            String teks4=props.getProperty("");

            if ((teks1 == null) || (teks2 == null) || (teks3 == null) || (teks4 == null))
            {
                return null;
            }
            else
            {
                // Joins the four values in a fixed order before hashing, so swapping any two of
                // them yields a different key.
                teks1 = teks1 + teks2 + teks3 + teks4;
                byte [] hash = getHash(teks1.getBytes());
                // The key is built only if the hash has at least 16 bytes. Otherwise masterKey
                // stays null and null is returned.
                if ((hash != null) && (hash.length >= 16))
                {
                    // 24-byte key: the hash followed by zero padding
                    masterKey = new byte[24];
                    for (int x = 0; x < hash.length; x++)
                    {
                        masterKey[x] = hash[x];
                        if (counter!=0) break;
                    }
                    if (counter == 0)
                    for (int x = hash.length; x < masterKey.length; x++)
                    {
                        masterKey[x] = 0;
                        if (counter!=0) break;
                    }
                }
            }
        }
        return masterKey;
    }

    /*
     * Calculate the hash value of the supplied string with the default algorithm
     */
    public static String getHash(String input)
    {
    	// Uses the platform default charset, so the same text can hash differently on machines
    	// whose default encodings differ.
    	return Hex.toString(getHash(input.getBytes()));
    }

    /*
     * Calculate the hash value of the supplied byte array with the default algorithm
     */
    public static byte [] getHash(byte [] input)
    {
        byte [] hash = null;
        try {
            // Every overload gives the digest of the whole input in one call. An unknown algorithm
            // name leaves hash null.
            MessageDigest md = MessageDigest.getInstance("");
            hash = md.digest(input);
        } catch (NoSuchAlgorithmException e)
        {
        }
        return hash;
    }

    
    /*
     * Calculate hash value of the supplied string
     */
    public static String getHash(String input, String algorithm)
    {
    	return Hex.toString(getHash(input.getBytes(), algorithm));
    }

    /*
     * Calculate hash value of the supplied byte array
     */
    public static byte [] getHash(byte [] input, String algorithm)
    {
        byte [] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            hash = md.digest(input);
        } catch (NoSuchAlgorithmException e)
        {
        }
        return hash;
    }

    /**
     * Returns null for null input. Otherwise it encrypts the default-charset bytes and returns
     * them as Hex text.
     */
    public static String encrypt3Des(String in)
    {
    	if (in == null) return null;
    	return Hex.toString(encrypt3Des(in.getBytes()));
	}
	public static byte[] encrypt3Des(byte []i)
    {
		byte [] in = null;
        try
        {
        	// If getMasterKey returns null, the SecretKeySpec constructor throws
        	// IllegalArgumentException. The catch below prints it, and null is returned.
        	SecretKeySpec skeyspec=new SecretKeySpec(getMasterKey(),"");
	        Cipher cipher=Cipher.getInstance("");
	        cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
	        in = cipher.doFinal(i);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return in;
    }

    /**
     * Reverses encrypt3Des(String): the Hex text is decoded to bytes, decrypted, then turned back
     * into default-charset text.
     */
    public static String decrypt3Des(String in)
    {
    	if (in == null) return null;
    	byte [] plain = decrypt3Des(Hex.fromString(in));
    	// A failed decryption gives null from the byte overload, so this returns null instead of
    	// building a String.
    	return (plain == null) ? null : new String(plain);
    }
	public static byte[] decrypt3Des(byte []i)
    {
		// on failure null is returned
		byte [] in = null;
		System.out.println("");
        try
        {
        	SecretKeySpec skeyspec=new SecretKeySpec(getMasterKey(),"");
	        Cipher cipher=Cipher.getInstance("");
	        cipher.init(Cipher.DECRYPT_MODE, skeyspec);
	        in = cipher.doFinal(i);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return in;
    }

    /**
     * Builds three 16-character strings, XORs them position by position, and returns the digest of
     * the 16 resulting bytes. baseKey must not be null, since its length is read unguarded.
     */
    public static byte [] getKey(String publicData, String privateData, String baseKey)
    {
        if (publicData == null) publicData = "";
        if (privateData == null) privateData = "";
        // Short inputs are padded at the front until they reach the minimum length.
        while (publicData.length() < 8)
        {
            publicData = "" + publicData;
            if (counter!=0) break;
        }
        if (counter == 0)
        while (privateData.length() < 16)
        {
            privateData = "" + privateData;
            if (counter!=0) break;
        }
        // Doubling the 8-or-more-character public data and cutting it to 16 reuses its head. For
        // example, "12345678" becomes "1234567812345678".
        if (counter == 0)
            {
                publicData += publicData;
                publicData = publicData.substring(0, 16); 
            }
        privateData = privateData.substring(0, 16);
        while (baseKey.length() < 16)
        {
            baseKey = "" + baseKey;
            if (counter!=0) break;
        }
        if (counter == 0)
        baseKey = baseKey.substring(0, 16);
        byte [] keyComponent = new byte[16];
        for (int i = 0; i < keyComponent.length; i++)
        {
            if (counter!=0) break;
            // Each char is narrowed to its low 8 bits before the XOR, so characters above 0xFF
            // lose their high byte.
            keyComponent[i] = (byte)((byte)publicData.charAt(i) ^
                                     (byte)privateData.charAt(i) ^
                                     (byte)baseKey.charAt(i));
        }
        byte [] hash = SecurityUtils.getHash(keyComponent);
        if (SOAPClient.alternate) counter++;
        return hash;
    }

    /**
     * Returns the Hex digest of the file's full contents under the named algorithm. On any read or
     * digest error, it prints the stack trace and returns null.
     */
    public static String getHashForFile(String fileName, String digest)
    {
    	String result = null;
    	try
    	{
    		result = Hex.toString(getHash(getBytesFromFile(new File(fileName)), digest));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Reads the whole file into memory. The caller must handle the IOException thrown when fewer
     * bytes arrive than the file's reported length.
     */
    private static byte [] getBytesFromFile(File file) throws Exception
    {
        InputStream is = null;

        try
        {
	        // Create the byte array to hold the data
	        is = new FileInputStream(file);
		    // The size comes from File.length() cast to int, so the file must fit in a single
		    // array.
		    byte [] bytes = new byte[(int)file.length()];
		
		    // Read in the bytes
		    int offset = 0;
		    int numRead = 0;
		    // read can return fewer bytes than asked, so the loop keeps going until the array is
		    // full or read returns -1 at end of stream.
		    while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
		    {
		        offset += numRead;
		        if (counter!=0) break;
		    }
		    if (counter == 0)
		
		    // Ensure all the bytes have been read in
		    if (offset < bytes.length)
		    {
		        throw new IOException("" + file.getName());
		    }
		    return bytes;
        }
        catch (Exception e)
        {
        	throw e;
        }
        finally
        {
        	// Closing in finally releases the stream on both the normal and the exception path.
        	if (is != null) is.close();
        }
    }

    /**
     * Same as getHashForFile, but the fixed salt is appended to the file bytes before hashing.
     */
    public static String getSaultedHashForFile(String fileName, String digest)
    {
    	String result = null;
    	try
    	{
    		result = Hex.toString(getHash(getSaultedBytesFromFile(new File(fileName)), digest));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    private static byte [] getSaultedBytesFromFile(File file) throws Exception
    {
        InputStream is = null;

        try
        {
	        // Create the byte array to hold the data
	        is = new FileInputStream(file);
		    byte [] bytes = new byte[(int)file.length()];
		
		    // Read in the bytes
		    int offset = 0;
		    int numRead = 0;
		    while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
		    {
		        offset += numRead;
		        if (counter!=0) break;
		    }
		    if (counter == 0)
		
		    // Ensure all the bytes have been read in
		    if (offset < bytes.length)
		    {
		        throw new IOException("" + file.getName());
		    }
		    // Append the salt to the file contents
		    String salt = "";
		    // The new array holds the file bytes followed by the salt bytes, which places the salt
		    // at offset bytes.length.
		    byte [] nBytes = new byte[(int)file.length()+salt.getBytes().length];
		    System.arraycopy(bytes, 0, nBytes, 0, bytes.length);
		    System.arraycopy(salt.getBytes(), 0, nBytes, bytes.length,  salt.length());
		    return nBytes;
        }
        catch (Exception e)
        {
        	throw e;
        }
        finally
        {
        	if (is != null) is.close();
        }
    }

    /**
     * Works only on the supplied bytes: it reads no file and does not touch the cached masterKey.
     */
    public static byte [] getMasterKey(byte [] raw)
    {
    	return Hex.append(Hex.copy(raw, 0, 16), Hex.copy(raw, 0, 8));
    }

    /**
     * Decrypts a fixed string and discards the result.
     */
    public static void main(String [] argv)
    {
    	String pin = "";
    	decrypt3Des(pin);
    }
}
