package yes.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

  public static final int ALGO_DES  = 1;
  public static final int ALGO_3DES = 2;
  public static final int ALGO_RSA  = 3;
  public static final int ALGO_SHA1 = 4;
  public static final int ALGO_MD5  = 5;
  
  public static final int KEY_LENGTH_DES  = 8;
  public static final int KEY_LENGTH_3DES = 24;
  
  public static final int MODE_ECB = 1;
  public static final int MODE_CBC = 2;
  public static final int MODE_CFB = 3;
  public static final int MODE_OFB = 4;
  
  /****************************************************************
   *static method to encrypt the data using the given algorithm
   *in default padding(PKCS5Padding) and default mode(ECB)
   *Input : plaintext - the plain text to be encrypted
   *        key - encryption key
   *        algorithm - encryption algorithm
   *Return: the cipher text
   ****************************************************************/
  public static byte[] encrypt(byte[] plainText, byte[] key, int algorithm) {
    return encrypt(plainText, key, algorithm, 0, null);
  }

  /****************************************************************
   *static method to encrypt the data
   *Input : plainText - the plain text to be encrypted
   *        key - encryption key
   *        algorithm - encryption algorithm
   *        mode - encryption mode
   *        padding - padding mode
   *Return: the cipher text, after the IV in CBC, CFB and OFB
   ****************************************************************/
  public static byte[] encrypt(byte[] plainText, byte[] key, int algorithm, int mode, String padding) {
    String encryptionAlgo = null;
    byte[] encryptedTextBytes = null;
    
    encryptionAlgo = getAlgorithm(algorithm);
    String encryptionMode  = getMode(mode);
    if (key == null){return null;}
    boolean flag = checkKeyLength(algorithm, key.length);
    if (!flag){return null;}
    if (plainText == null){return null;}
    
    try {
      SecretKey secretKey = new SecretKeySpec(key, encryptionAlgo);
      Cipher cipher;
      try {
      	String cipherAlgo = encryptionAlgo;
      	if (encryptionMode != null && encryptionMode.trim().length() > 0) {
      		cipherAlgo = cipherAlgo + "/" + encryptionMode;
      	}
      	if (padding != null && padding.trim().length() > 0) {
      		cipherAlgo = cipherAlgo + "/" + padding;
      	} else {
      		cipherAlgo = cipherAlgo + "/" + "PKCS5Padding"; 
      	}
        cipher = Cipher.getInstance(cipherAlgo);
      } catch (NoSuchAlgorithmException e) { return null; }
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);

      encryptedTextBytes = cipher.doFinal(plainText);
      // a chained mode's random IV goes in front of the cipher text, where decrypt takes it from
      if (cipher.getIV() != null) {
        encryptedTextBytes = Hex.append(cipher.getIV(), encryptedTextBytes);
      }
    } catch(Exception ex) { return null; }
      
    return encryptedTextBytes;
  }

  /****************************************************************
   *static method to decrypt the data using the given algorithm
   *in default padding(PKCS5Padding) and default mode(ECB)
   *Input : encryptedText - the cipher text to be decrypted
   *        key - decryption key
   *        algorithm - decryption algorithm
   *Return: the plain text
   ****************************************************************/
  public static byte[] decrypt(byte[] encryptedText, byte[] key, int algorithm) {
    return decrypt(encryptedText, key, algorithm, 0, null);
  }

  /****************************************************************
   *static method to decrypt the data using the particular algorithm,
   *padding and mode specified in the input
   *Input : encryptedText - the cipher text to be decrypted (after the IV in CBC, CFB and OFB)
   *        key - decryption key
   *        algorithm - decryption algorithm
   *        mode - decryption mode
   *        padding - padding mode
   *Return: the plain text
   ****************************************************************/
  public static byte[] decrypt(byte[] encryptedText, byte[] key, int algorithm, int mode, String padding) {
    String decryptionAlgo = null;
    byte[] decryptedTextBytes = null;
    
    decryptionAlgo = getAlgorithm(algorithm);
    String decryptionMode  = getMode(mode);
    if (key == null){return null;}
    boolean flag = checkKeyLength(algorithm, key.length);
    if (!flag){return null;}
    if (encryptedText == null){return null;}
      
    try {
      SecretKey secretKey = new SecretKeySpec(key, decryptionAlgo);
      Cipher cipher;
      try {
      	String cipherAlgo = decryptionAlgo;
      	if (decryptionMode != null && decryptionMode.trim().length() > 0) {
      		cipherAlgo = cipherAlgo + "/" + decryptionMode;
      	}
      	if (padding != null && padding.trim().length() > 0) {
      		cipherAlgo = cipherAlgo + "/" + padding;
      	} else {
      		cipherAlgo = cipherAlgo + "/" + "PKCS5Padding"; 
      	}
        cipher = Cipher.getInstance(cipherAlgo);
      }catch (NoSuchAlgorithmException e) { return null; }
      if (mode == MODE_CBC || mode == MODE_CFB || mode == MODE_OFB) {
        int ivLength = cipher.getBlockSize();
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(encryptedText, 0, ivLength));
        encryptedText = Hex.copy(encryptedText, ivLength, encryptedText.length - ivLength);
      } else {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
      }

      try {
        decryptedTextBytes = cipher.doFinal(encryptedText);
      } catch(Exception ex) { return null; }
      
    } catch(Exception ex) { return null; }
      
    return decryptedTextBytes;
  }

  /****************************************************************
   *static method to calculate the MAC based on the algorithm specified in
   *the input
   *Input : data - data to be calculated for MAC
   *        key - encryption key
   *        algorithm - encryption algorithm
   *Return: the MAC value
   ****************************************************************/
  public static byte[] calculateMAC(byte[] data, byte[] key, int algorithm) {
    String macAlgo = null;
    byte[] macResult = null;
    try {
      macAlgo = getAlgorithm(algorithm);
      Mac mac = null;
      if (key == null){return null;}
      boolean flag = checkKeyLength(algorithm, key.length);
      if (!flag){return null;}
      try {
        mac = Mac.getInstance(macAlgo);
      }catch (NoSuchAlgorithmException e) { return null; }
      SecretKey secretKey = new SecretKeySpec(key, macAlgo);
      mac.init(secretKey);
      macResult = mac.doFinal(data);
    } catch (Exception e) { return null; }
    
    return macResult;
  }

  /****************************************************************
   *static method to validate the key length based on the algorithm
   *Input : algorithm - encryption algorithm
   *Input : keyLength - length of the encryption key
   *Return: boolean indicating true in case of proper key length
   ****************************************************************/
  public static boolean checkKeyLength(int algorithm, int keyLength) {
    boolean flag = false;
    switch (algorithm) {
      case ALGO_DES :
        if(keyLength == KEY_LENGTH_DES){flag = true;}
        break;
      case ALGO_3DES :
        if(keyLength == KEY_LENGTH_3DES){flag = true;}
        break;
       case ALGO_SHA1:
        if (keyLength%8 == 0){flag = true;}
        break;
      case ALGO_MD5:
        if (keyLength%8 == 0){flag = true;}
        break;
      default :
        if(keyLength == KEY_LENGTH_3DES){flag = true;}
        break;
    }
    return flag;
  }

  /****************************************************************
   *static method to get the SUN defined algorithm name
   *Input : algorithm - symbolic algorithm name
   *Return: SUN defined algorithm name
   ****************************************************************/
  public static String getAlgorithm(int algorithm) {
    String algo = null;
    try {
      switch (algorithm) {

        case ALGO_DES :
          algo = "DES";
          break;

        case ALGO_3DES:
          algo = "DESede";
          break;

        case ALGO_RSA:
          algo = "RSA";
          break;

        case ALGO_SHA1:
          algo = "HmacSHA1";
          break;

        case ALGO_MD5:
          algo = "HmacMD5";
          break;

        default :
          algo = "DESede";
          break;

      }
    } catch (Exception e) { return null; }
    return algo;
  }

  /****************************************************************
   *static method to get  the mode based on the mode specified in
   *the input
   *Input : mode - encryption mode
   *Return: symbolic desig for mode
   ****************************************************************/
  public static String getMode(int mode) {
    String cryptMode = null;
    try {
      switch (mode) {

        case MODE_ECB:
          cryptMode = "ECB";
          break;

        case MODE_CBC:
          cryptMode = "CBC";
          break;

        case MODE_CFB:
          cryptMode = "CFB";
          break;

        case MODE_OFB:
          cryptMode = "OFB";
          break;

        default :
          cryptMode = "ECB";
          break;

      }
    } catch (Exception e) { }
    return cryptMode;
  }
  
  private static byte[] get3DesKey(byte[] byteKey1, byte[] byteKey2, byte[] byteKey3){
    
    byte[] masterKey = new byte[24];
    if (byteKey3 == null){
      byteKey3 = byteKey1;
    }
    for (int i = 0; i < byteKey1.length; i++){
      masterKey[i] = byteKey1[i];
    }
    for (int i = 0; i < byteKey2.length; i++){
      masterKey[byteKey1.length + i] = byteKey2[i];
    }    
    for (int i = 0; i < byteKey3.length; i++){
      masterKey[byteKey1.length + byteKey2.length + i] = byteKey3[i];
    }
    
    return masterKey;  
    
  }
  
  public static void main(String p_args[]) {

      String keyPart1 = "1111111111111111";
      String keyPart2 = "2222222222222222";

      byte[] byteKey1 = Hex.fromString(keyPart1);
      byte[] byteKey2 = Hex.fromString(keyPart2);

      String padding = "NoPadding";
      int mode = MODE_ECB;

      byte[] masterKey = get3DesKey(byteKey1, byteKey2, null);
      System.out.println("Master key: " + Hex.toString(masterKey));

      String strEncryptedSessionKey1 = "088CAED653BCAAA3";
      byte[] encryptedSessionKey1 = Hex.fromString(strEncryptedSessionKey1);
      byte[] sessionKey1 = decrypt(encryptedSessionKey1, masterKey, CryptUtils.ALGO_3DES, mode, padding);
      System.out.println("Session key part 1: " + Hex.toString(sessionKey1));
      
      String strEncryptedSessionKey2 = "68FCC0118AD7D337";
      byte[] encryptedSessionKey2 = Hex.fromString(strEncryptedSessionKey2);
      byte[] sessionKey2 = decrypt(encryptedSessionKey2, masterKey, CryptUtils.ALGO_3DES, mode, padding);
      System.out.println("Session key part 2: " + Hex.toString(sessionKey2));

      byte[] sessionKey = get3DesKey(sessionKey1, sessionKey2, null);

      String strPinBlock = "B76E218ED27BAB6F";
      byte[] encryptedPinBlock = Hex.fromString(strPinBlock);
      byte[] pinBlock = decrypt(encryptedPinBlock, sessionKey, CryptUtils.ALGO_3DES, mode, padding);
      System.out.println("PIN Block :" + Hex.toString(pinBlock));

      String strPan = "5413339000001513";
      byte[] pan = Hex.fromString(strPan);

      byte[] result = new byte[pinBlock.length > pan.length ? pinBlock.length : pan.length];
      for (int i =0; i< result.length; i++){
          result[i] = (byte) (pinBlock[i] ^ pan[i]);
      }
      System.out.println("Result: " + Hex.toString(result));
      
  }
}
