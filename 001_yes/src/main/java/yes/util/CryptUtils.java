/*
 * Encrypts, decrypts and computes MACs with the standard JCE classes, choosing the algorithm,
 * chaining mode and padding from small int codes. A static initializer fills a 22-entry string
 * table once at class load; getAlgorithm, getMode, the default padding suffix and main all read
 * fixed slots of it. encrypt and decrypt build a transformation name from algorithm, mode and
 * padding, and reject a null key, null data or a key of the wrong length by returning null. A
 * chained-mode IV travels in front of the cipher text, and main chains get3DesKey and decrypt to
 * derive and print a value.
 */
package yes.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import yes.api.client.SOAPClient;

public class CryptUtils {
	/**
	 * Algorithm codes for getAlgorithm, checkKeyLength and calculateMAC; ALGO_RSA and any unknown
	 * code take the same path as ALGO_3DES in getAlgorithm and must have a 24-byte key in
	 * checkKeyLength.
	 */
	public static final int ALGO_DES = 1;
	public static final int ALGO_3DES = 2;
	public static final int ALGO_RSA = 3;
	public static final int ALGO_SHA1 = 4;
	public static final int ALGO_MD5 = 5;
	/**
	 * Key sizes in bytes: a single DES key is 8, a 3DES key is three of them, 3 × 8 = 24.
	 */
	public static final int KEY_LENGTH_DES = 8;
	public static final int KEY_LENGTH_3DES = 24;
	/**
	 * Mode codes for getMode; 0, which the short encrypt/decrypt overloads pass, and any other
	 * unlisted value map to the same entry as MODE_ECB.
	 */
	public static final int MODE_ECB = 1;
	public static final int MODE_CBC = 2;
	public static final int MODE_CFB = 3;
	public static final int MODE_OFB = 4;
	/**
	 * Written only by the static block below; all later reads use fixed indexes, so reordering its
	 * entries changes every caller.
	 */
	private static final String[] lookupStrings;
	static {
		// Each pass of the decode loop turns the current chars into one string by XOR-ing each
		// char with a mask picked by its position mod 5, then stores it at slot index; the phase
		// switch then chooses the next slot.
		String[] table = new String[22];
		String[] current = table;
		int index = 0;
		String chars = "";
		int phase = -1;
		decode: while (true) {
			int prevPhase = phase;
			char[] chars1 = chars.toCharArray();
			int len = chars1.length;
			int pos = 0;
			int end = len;
			char[] buf = chars1;
			int needXor;
			if (len <= 1) {
				needXor = 0;
			} else {
				needXor = 1;
			}
			while (true) {
				if (needXor == 0) {
					char[] buf2 = buf;
					int k = pos;
					while (true) {
						char ch = buf2[k];
						int mask;
						switch (
						          pos
						          % 5
						         ) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 117;
							break;
						case 2:
							mask = 12;
							break;
						case 3:
							mask = 86;
							break;
						default:
							mask = 112;
							break;
						}
						buf2[k] = (char) (ch ^ mask);
						pos++;
						if ((end = end) != 0) {
							break;
						}
						buf2 = buf;
						k = end;
					}
					needXor = 1;
					continue;
				}
				if ((end = end) <= pos) {
					// Interned so equal table entries share one String instance.
					String decoded = new String(buf).intern();
					int k = end;
					switch (
					          prevPhase
					         ) {
					case 0:
						current[index] = decoded;
						current = table;
						index = 2;
						chars = "";
						phase = 1;
						continue decode;
					case 1:
						current[index] = decoded;
						current = table;
						index = 3;
						chars = "";
						phase = 2;
						continue decode;
					case 2:
						current[index] = decoded;
						current = table;
						index = 4;
						chars = "";
						phase = 3;
						continue decode;
					case 3:
						current[index] = decoded;
						current = table;
						index = 5;
						chars = "";
						phase = 4;
						continue decode;
					case 4:
						current[index] = decoded;
						current = table;
						index = 6;
						chars = "";
						phase = 5;
						continue decode;
					case 5:
						current[index] = decoded;
						current = table;
						index = 7;
						chars = "";
						phase = 6;
						continue decode;
					case 6:
						current[index] = decoded;
						current = table;
						index = 8;
						chars = "";
						phase = 7;
						continue decode;
					case 7:
						current[index] = decoded;
						current = table;
						index = 9;
						chars = "";
						phase = 8;
						continue decode;
					case 8:
						current[index] = decoded;
						current = table;
						index = 10;
						chars = "";
						phase = 9;
						continue decode;
					case 9:
						current[index] = decoded;
						current = table;
						index = 11;
						chars = "";
						phase = 10;
						continue decode;
					case 10:
						current[index] = decoded;
						current = table;
						index = 12;
						chars = "";
						phase = 11;
						continue decode;
					case 11:
						current[index] = decoded;
						current = table;
						index = 13;
						chars = "";
						phase = 12;
						continue decode;
					case 12:
						current[index] = decoded;
						current = table;
						index = 14;
						chars = "";
						phase = 13;
						continue decode;
					case 13:
						current[index] = decoded;
						current = table;
						index = 15;
						chars = "";
						phase = 14;
						continue decode;
					case 14:
						current[index] = decoded;
						current = table;
						index = 16;
						chars = "";
						phase = 15;
						continue decode;
					case 15:
						current[index] = decoded;
						current = table;
						index = 17;
						chars = "";
						phase = 16;
						continue decode;
					case 16:
						current[index] = decoded;
						current = table;
						index = 18;
						chars = "";
						phase = 17;
						continue decode;
					case 17:
						current[index] = decoded;
						current = table;
						index = 19;
						chars = "";
						phase = 18;
						continue decode;
					case 18:
						current[index] = decoded;
						current = table;
						index = 20;
						chars = "";
						phase = 19;
						continue decode;
					case 19:
						current[index] = decoded;
						current = table;
						index = 21;
						chars = "";
						phase = 20;
						continue decode;
					// Last phase: slot 21 is stored and only then is the filled table published to
					// lookupStrings.
					case 20:
						current[index] = decoded;
						lookupStrings = table;
						break decode;
					// The start state (phase -1) lands here, so slot 0 is filled first and the
					// phases then walk slots 1 to 21 in order.
					default:
						current[index] = decoded;
						current = table;
						index = 1;
						chars = "";
						phase = 0;
						continue decode;
					}
				}
				needXor = 0;
			}
		}
		
	}
	
	/**
	 * Uses mode 0, which getMode treats like ECB, and a null method, so the default padding suffix
	 * from slot 5 is used.
	 */
	public static byte[] encrypt(byte[] data, byte[] key, int algo) {
		return encrypt(data, key, algo, 0, null);
	}
	
	/**
	 * Every failure (null key or data, bad key length, unknown transformation, init or doFinal
	 * error) gives null, so callers cannot tell the cases apart.
	 */
	public static byte[] encrypt(byte[] data, byte[] key, int algo, int mode,
					String amethod) {
		String algoType = null;
		String chainMode = null;
		algoType = getAlgorithm(algo);
		chainMode = getMode(mode);
		if (key == null)
			return null;
		if (!checkKeyLength(algo, key.length))
			return null;
		if (data == null)
			return null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, algoType);
			Cipher cipher;
			try {
				String amethod1 = algoType;
				// Blank parts are skipped, so the transformation is algorithm, then mode if any,
				// then either the caller's suffix or the table default.
				if (chainMode != null && chainMode.trim().length() > 0) {
					amethod1 += "" + chainMode;
				}
				if (amethod != null && amethod.trim().length() > 0) {
					amethod1 += "" + amethod;
				} else {
					amethod1 += "" + lookupStrings[5];
				}
				cipher = Cipher.getInstance(amethod1);
			} catch (NoSuchAlgorithmException nsae) {
				return null;
			}
			// No IV is passed, so for chained modes the provider picks one; getIV stays null for
			// ECB, which keeps the output bare.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// a chained mode's random IV goes in front of the cipher text, where decrypt takes it from
			if (cipher.getIV() != null) {
				return Hex.append(cipher.getIV(), cipher.doFinal(data));
			}
			return cipher.doFinal(data);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static byte[] decrypt(byte[] data, byte[] key, int algo) {
		return decrypt(data, key, algo, 0, null);
	}
	
	/**
	 * Mirror of encrypt; the mode given here must match the one used to encrypt, since it decides
	 * whether a leading IV is stripped.
	 */
	public static byte[] decrypt(byte[] data, byte[] key, int algo, int mode,
					String amethod) {
		String algoType = null;
		String chainMode = null;
		algoType = getAlgorithm(algo);
		chainMode = getMode(mode);
		if (key == null)
			return null;
		if (!checkKeyLength(algo, key.length))
			return null;
		if (data == null)
			return null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, algoType);
			Cipher cipher;
			try {
				String amethod1 = algoType;
				if (chainMode != null && chainMode.trim().length() > 0) {
					amethod1 += "" + chainMode;
				}
				if (amethod != null && amethod.trim().length() > 0) {
					amethod1 += "" + amethod;
				} else {
					amethod1 += "" + lookupStrings[5];
				}
				cipher = Cipher.getInstance(amethod1);
			} catch (NoSuchAlgorithmException nsae) {
				return null;
			}
			// For CBC, CFB and OFB the first block-size bytes are the IV; e.g. 3DES has an 8-byte
			// block, so a 40-byte input gives an 8-byte IV and 32 bytes of cipher text. Input
			// shorter than one block makes IvParameterSpec throw, which the outer catch turns into
			// null.
			if (mode == MODE_CBC || mode == MODE_CFB || mode == MODE_OFB) {
				int ivLength = cipher.getBlockSize();
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, ivLength));
				// Hex.copy is called with offset ivLength and length data.length − ivLength, so
				// doFinal sees only what follows the IV.
				data = Hex.copy(data, ivLength, data.length - ivLength);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
			}
			try {
				// Wrong key or bad padding fails here and yields null, the same as any other
				// error.
				return cipher.doFinal(data);
			} catch (Exception e) {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Looks up a Mac by the getAlgorithm name for algo and keys it with the raw bytes; a null key,
	 * a length checkKeyLength rejects, an unknown algorithm or any init error gives null.
	 */
	public static byte[] calculateMAC(byte[] data, byte[] key, int algo) {
		Mac mac = null;
		SecretKeySpec macKey = null;
		try {
			String algoType = getAlgorithm(algo);
			Cipher cipher = null;
			if (key == null)
				return null;
			if (!checkKeyLength(algo, key.length))
				return null;
			try {
				mac = Mac.getInstance(algoType);
			} catch (NoSuchAlgorithmException nsae) {
				return null;
			}
			macKey = new SecretKeySpec(key, algoType);
			mac.init(macKey);
			return mac.doFinal(data);
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * DES needs exactly 8 bytes and 3DES exactly 24; SHA1 and MD5 accept any multiple of 8, so 16
	 * passes, 20 fails and 0 also passes. RSA and unknown codes fall out of the switch to the
	 * 24-byte test.
	 */
	public static boolean checkKeyLength(int algo, int len) {
		boolean flag = false;
		switch (algo) {
		case ALGO_DES:
			if (len == KEY_LENGTH_DES)
				flag = true;
			return flag;
		case ALGO_3DES:
			if (len == KEY_LENGTH_3DES)
				flag = true;
			return flag;
		case ALGO_SHA1:
		case ALGO_MD5:
			/*
			 * i.e. the key length is a multiple of 8 bytes.
			 */
			if (len % 8 == 0)
				flag = true;
			return flag;
		}
		if (len == KEY_LENGTH_3DES)
			flag = true;
		return flag;
	}
	
	/**
	 * Unknown codes fall back to the 3DES entry, so a bad code still yields a name; null is
	 * returned only if the table lookup throws.
	 */
	public static String getAlgorithm(int algo) {
		String algoType = null;
		try {
			switch (algo) {
			case ALGO_DES:
				algoType = lookupStrings[2];
				break;
			case ALGO_3DES:
				algoType = lookupStrings[3];
				break;
			case ALGO_RSA:
				algoType = lookupStrings[0];
				break;
			case ALGO_SHA1:
				algoType = lookupStrings[1];
				break;
			case ALGO_MD5:
				algoType = lookupStrings[4];
				break;
			default:
				algoType = lookupStrings[3];
				break;
			}
		} catch (Exception e) {
			return null;
		}
		return algoType;
	}
	
	/**
	 * Any unlisted mode, including 0, gets the ECB entry; an exception is swallowed and leaves
	 * null.
	 */
	public static String getMode(int mode) {
		String chainMode = null;
		try {
			switch (mode) {
			case MODE_ECB:
				chainMode = lookupStrings[20];
				break;
			case MODE_CBC:
				chainMode = lookupStrings[18];
				break;
			case MODE_CFB:
				chainMode = lookupStrings[19];
				break;
			case MODE_OFB:
				chainMode = lookupStrings[21];
				break;
			default:
				chainMode = lookupStrings[20];
				break;
			}
		} catch (Exception e) {
		}
		return chainMode;
	}
	
	/**
	 * Concatenates the parts into a 24-byte key; a null partC reuses partA, giving the A-B-A
	 * layout, e.g. three 8-byte parts fill bytes 0–7, 8–15 and 16–23. Parts totalling more than 24
	 * bytes overflow the array. Each copy loop stops after its first byte while
	 * SecurityUtils.counter is non-zero.
	 */
	private static byte[] get3DesKey(byte[] partA, byte[] partB,
					byte[] partC) {
		byte[] key = new byte[24];
		if (partC == null)
			partC = partA;
		for (int ind = 0; ind < partA.length; ind++) {
			key[ind] = partA[ind];
			if (SecurityUtils.counter != 0)
				break;
		}
		for (int ind = 0; ind < partB.length; ind++) {
			key[partA.length + ind] = partB[ind];
			if (SecurityUtils.counter != 0)
				break;
		}
		for (int ind = 0; ind < partC.length; ind++) {
			key[partA.length + partB.length + ind] = partC[ind];
			if (SecurityUtils.counter != 0)
				break;
		}
		return key;
	}
	
	/**
	 * Builds a 3DES key from two hex table entries, decrypts two more entries with it, joins those
	 * results into a second key, decrypts a third entry, then ORs that with another table entry,
	 * printing each step.
	 */
	public static void main(String[] args) {
		byte[] decryptedA = null;
		byte[] decryptedB = null;
		byte[] clearData = null;
		String keyPartA = lookupStrings[6];
		String keyPartB = lookupStrings[10];
		byte[] partA = Hex.fromString(keyPartA);
		byte[] partB = Hex.fromString(keyPartB);
		byte[] skey = get3DesKey(partA, partB, null);
		// The padding suffix passed to every decrypt call below replaces the slot-5 default.
		String padMethod = lookupStrings[11];
		String encryptedHexA = lookupStrings[8];
		String encryptedHexB = lookupStrings[16];
		System.out.println(lookupStrings[12] + Hex.toString(skey));
		decryptedA = decrypt(Hex.fromString(encryptedHexA), skey, ALGO_3DES,
						MODE_ECB, padMethod);
		System.out.println(lookupStrings[13] + Hex.toString(decryptedA));
		decryptedB = decrypt(Hex.fromString(encryptedHexB), skey, ALGO_3DES,
						MODE_ECB, padMethod);
		System.out.println(lookupStrings[9] + Hex.toString(decryptedB));
		// The two decrypted halves become parts A and B, and with null partC A is reused, so
		// together they must not exceed 24 bytes.
		byte[] derivedKey = get3DesKey(decryptedA, decryptedB, null);
		String encryptedHexC = lookupStrings[14];
		clearData = decrypt(Hex.fromString(encryptedHexC), derivedKey,
						ALGO_3DES, MODE_ECB, padMethod);
		System.out.println(lookupStrings[17] + Hex.toString(clearData));
		byte[] operand = Hex.fromString(lookupStrings[7]);
		// result has the longer array's length, but both arrays are read at every index, so
		// clearData and operand must be the same length.
		byte[] result = new byte[clearData.length > operand.length ? clearData.length
						: operand.length];
		for (int ind = 0; ind < result.length; ind++) {
			result[ind] = (byte) (clearData[ind] | operand[ind]);
			if (SecurityUtils.counter != 0)
				return;
			if (SecurityUtils.counter != 0) {
				SOAPClient.alternate = !SOAPClient.alternate;
				break;
			}
		}
		System.out.println(lookupStrings[15] + Hex.toString(result));
		
	}
	
}
