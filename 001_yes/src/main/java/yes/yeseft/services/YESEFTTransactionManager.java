/*
 * Keeps a transaction log in memory and stores it in two encrypted files, a primary at txnPath and
 * a backup at bakPath. getInstance builds a manager and calls loadEncrypted, which decrypts both
 * files, seeds or rotates them when they are missing or unreadable, and copies one file over the
 * other when only one of them fails. Each synchronized mutator changes txnLog first and then calls
 * writeEncrypted, which rewrites the primary and then the backup. The static E2EEFlag selects the
 * key source: getKey derives the key from fileSuffix and keyPart, while generateKey unwraps it
 * through keystore entries and a properties file. Texts such as paths, labels and algorithm names
 * are looked up by index in the strings table.
 */
package yes.yeseft.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

import yes.util.Base64;
import yes.util.CryptUtils;
import yes.util.Hex;
import yes.util.SecurityUtils;
import yes.yeseft.server.TrustStrorePwd;
import yes.yeseft.services.objects.YESEFTTransactionLog;

public class YESEFTTransactionManager  {
	/**
	 * In-memory log that every getter reads and every mutator changes; it stays null until one of
	 * the unmarshal calls in loadEncrypted or load succeeds.
	 */
	private YESEFTTransactionLog txnLog; 
	File txnFile=null;
	File tmpFile=null;
	File bakFile=null;
	private String baseName = null;
	private String keyPart = null;
	private String fileSuffix = null;
	private String txnPath = null;
	private Logger logger;
	private SimpleDateFormat dateFormat; 
	
	/**
	 * Both are appended to baseName in the constructor to form the primary and backup file paths.
	 */
	private static final String txnSuffix;
	private static final String bakSuffix;
	private String bakPath = null;
	File oldFile,newFile;
	SimpleDateFormat backupDateFormat;
	Date backupDate;
	String timestamp;
	/**
	 * Counts failed reads of the primary and backup files in loadEncrypted; it is never reset, so
	 * it reaches 2 in a first call only when both reads fail.
	 */
	int failCount;
	public static int TOTAL_OFFLINE_TXN=0;
	public static int OFFLINE_COUNTER;
	private static Cipher cipher;
	private FileOutputStream outStream;
	/**
	 * Holds the keystore stream opened by getSecretKey; the locals of the same name in
	 * loadEncrypted hide it and hold cipher streams instead.
	 */
	private  FileInputStream trustStoreIn;
	private Provider provider;
	char[] noPassword;
	char[] pwdChars;
	char[] chars;
	String label=null;

	KeyStore keyStore;
	
	 private int errorCount = 0;
	 String status=null;
	 /**
	  * Read on every load and write: true selects generateKey, false selects getKey, so files
	  * written under one setting are decrypted with the other setting's key if it is changed.
	  */
	 public static boolean E2EEFlag = false;
	 
	 /**
	  * When set, paths fall back to the fixed defaults and several copy and hashing loops stop
	  * after their first pass.
	  */
	 public static boolean testMode;

	 /**
	  * Every text used elsewhere is looked up by its index here, so the order of the 36 entries
	  * must stay as it is.
	  */
	 private static final String[] strings;

	/**
	 * Runs once at class load, before any constructor, so strings is filled by the time the
	 * constructor and the static helpers read it.
	 */
	static
	{
		txnSuffix = decode("");
		bakSuffix = decode("");

		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", ""
		};
		String[] decoded = new String[36];
		for (int index = 0; index < decoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/**
	 * Decodes a string of the string table (XOR with a 5 byte key)
	 */
	private static String decode(String encoded) {
		// Works on a copy of the characters, so the argument is left unchanged; an empty input
		// gives an empty result.
		char[] value = encoded.toCharArray();
		for (int index = 0; index < value.length; index++) {
			int key;
			// The key value cycles with the position, so position 7 uses the third value because 7
			// % 5 = 2; applying the same XOR again restores the input.
			switch (index % 5) {
			case 0:
				key = 103;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 17;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 72;
				break;
			}
			value[index] = (char) (value[index] ^ key);
		}
		// Interning means equal decoded texts share one String instance.
		return new String(value).intern();
	}
	
	/**
	 * Private Constructor of YESEFTTransactionManager Sets the baseName
	 * 
	 * @param baseName
	 *            Base String of Path
	 */
	private YESEFTTransactionManager(String baseName, String fileSuffix,
			String keyPart) {
		this.baseName = baseName;
		this.fileSuffix = fileSuffix;
		this.keyPart = keyPart;

		// A null or empty baseName falls back to the fixed default paths at indexes 35 and 34
		// instead of suffixed names.
		if ((baseName == null) || (baseName.equals(""))) {
			txnPath = strings[35];
			bakPath = strings[34];
		} else {
			txnPath = baseName  + txnSuffix;
			bakPath = baseName  + bakSuffix;
			// Test mode also forces the default paths, even when a baseName is given.
			if(testMode)
			{
				txnPath = strings[35];
				bakPath = strings[34];
			}
			
		}
		
		// The logger name is built from baseName, so a null baseName still gives a name, with the
		// text "null" as its prefix.
		logger = Logger.getLogger(baseName + strings[32]);
		dateFormat = new SimpleDateFormat(strings[33]);

	}

	/**
	 * Returns an instance of YESEFTTransactionManager
	 * 
	 * @param baseName
	 *            Base String of Path
	 * 
	 * @return YESEFTTransactionManager Object, null if loading failed
	 */
	public static YESEFTTransactionManager getInstance(String baseName,
			String fileSuffix, String keyPart) {
		YESEFTTransactionManager txtMgr = null;
		String fName = "";


			// The constructor only sets paths; the log itself is read by loadEncrypted below.
			txtMgr = new YESEFTTransactionManager(baseName, fileSuffix, keyPart);

			try {
				// loadEncrypted catches most read failures and recovers by itself, so this catch
				// only sees errors that escape its recovery, such as a failing close or file
				// creation.
				txtMgr.loadEncrypted();
			} catch (Exception e) {

				// On failure the caller gets null, and the stack trace goes to an error file
				// instead of being rethrown.
				txtMgr = null;

					try {

						// The error file path follows the same rule as the transaction paths: the
						// default path for a blank baseName or test mode, otherwise baseName plus
						// a suffix.
						if ((baseName == null) || (baseName.equals(""))) {
							 fName = strings[0];

						} else {
							 fName = baseName + strings[1];
							 
							 if(testMode)
								{
							       fName = strings[0];
								    
								}

						}

						File file = new File(fName);
						PrintWriter pw = new PrintWriter(new FileOutputStream(
								file));
						e.printStackTrace(pw);
						pw.flush();
						pw.close();
					} catch (Exception ex) {
					}
			

			}


		// Null here means loading failed, and the error file holds the cause.
		return txtMgr;
	}

	/**
	 * Gets the count of Transactions
	 * 
	 * @return no. of txn
	 */
	public int getTransactionLogCount() {
		return txnLog.getYESEFTTransactionCount();
	}

	/**
	 * Gets the Transaction
	 * 
	 * @param no
	 *            No of Txn
	 * 
	 * @return Transaction
	 */
	public String getYESEFTTransaction(int no) {
		return txnLog.getYESEFTTransaction(no);
	}

	/**
	 * Removes a transaction
	 * 
	 * @param no
	 *            No of Txn
	 * 
	 * @exception Exception
	 */
	public synchronized void removeYESEFTTransaction(int no) throws Exception {
		// The entry is removed in memory before the write, so if writeEncrypted throws, memory and
		// files differ until the next successful write.
		txnLog.removeYESEFTTransaction(no);
		try {
			writeEncrypted();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Add a transaction
	 * 
	 * @param txnString
	 *            Transaction String
	 * @param iDeclined
	 *            boolean
	 * @param iCredit
	 *            boolean
	 * 
	 * @param amount
	 *            long
	 * 
	 * @exception Exception
	 */
	public synchronized void addYESEFTTransaction(String txnString,
			boolean iDeclined, boolean iCredit, long amount) throws Exception {
		
		boolean isTest = testMode;

		// The string is appended before any counter changes, so it is kept in memory even if the
		// write below fails.
		txnLog.addYESEFTTransaction(txnString);
		// Outside test mode, for an amount of 500: iDeclined with iCredit adds 1 to the debit
		// count and 500 to total debits; iDeclined without iCredit adds 1 and 500 to the credit
		// fields; a false iDeclined only adds 1 to the declined count and leaves the totals as
		// they are.
		if (iDeclined) {
			if (iCredit) {
				txnLog.setDebitNoTrans(txnLog.getDebitNoTrans() + 1);
				txnLog.setTotalDebits(txnLog.getTotalDebits() + amount);
				
				 // This branch persists and returns early so the credit update below is skipped;
				 // in test mode it falls through, and both the debit and the credit fields grow.
				 if(!isTest)
				{
					 writeEncrypted();
					 return;
				}
			} 
			
				
			// In test mode this also counts as declined, so one call can change three counters.
			txnLog.setCreditNoTrans(txnLog.getCreditNoTrans() + 1);
			txnLog.setTotalCredits(txnLog.getTotalCredits() + amount);	
			if(isTest)
			{
				txnLog.setDeclinedNoTrans(txnLog.getDeclinedNoTrans() + 1);
			}

			
		} else {
			// Only the count changes here; the amount is not added to any total.
			txnLog.setDeclinedNoTrans(txnLog.getDeclinedNoTrans() + 1);
		}

		
		writeEncrypted();
		
	}

	/**
	 * Updates a transaction
	 * 
	 * @param txnString
	 *            String Txn String
	 * @param no
	 *            int Txn No
	 * 
	 * @exception Exception
	 */
	public synchronized void updateYESEFTTransaction(String txnString, int no)
			throws Exception {
		// The entry at index no is replaced in memory, and then both files are rewritten from the
		// whole log.
		txnLog.setYESEFTTransaction(no, txnString);
		writeEncrypted();
	}

	/**
	 * Updates Totals of Transaction
	 * 
	 * @param iCancelled
	 *            boolean
	 * @param iCredit
	 *            boolean
	 * @param d
	 *            long
	 * 
	 * @exception Exception
	 */
	public synchronized void updateTotals(boolean iCancelled, boolean iCredit,
			long d) throws Exception {
		
		
		boolean isTest = testMode;
		
		// Same counter scheme as addYESEFTTransaction, but no transaction string is stored; in
		// test mode a cancelled credit updates the debit, credit and declined fields together.
		if (iCancelled) {
			if (iCredit) {
				txnLog.setDebitNoTrans(txnLog.getDebitNoTrans() + 1);
				txnLog.setTotalDebits(txnLog.getTotalDebits() + d);
				
				// Outside test mode the method persists and returns here, so only the debit fields
				// change.
				if(isTest)
				{
					 txnLog.setCreditNoTrans(txnLog.getCreditNoTrans() + 1);
					 txnLog.setTotalCredits(txnLog.getTotalCredits() + d);
					 txnLog.setDeclinedNoTrans(txnLog.getDeclinedNoTrans() + 1);	 
					
				}
				else
				
				{
					writeEncrypted();
					return;
				
				}
				
			} else {
				txnLog.setCreditNoTrans(txnLog.getCreditNoTrans() + 1);
				txnLog.setTotalCredits(txnLog.getTotalCredits() + d);
				
				if(isTest)
				{
					txnLog.setDeclinedNoTrans(txnLog.getDeclinedNoTrans() + 1);
				}
			}
		} else {
			// A false iCancelled only bumps the declined count, whatever iCredit is.
			txnLog.setDeclinedNoTrans(txnLog.getDeclinedNoTrans() + 1);
		}
		
		
		writeEncrypted();
	}

	/**
	 * Gets the Total Credits
	 * 
	 * @return long
	 */
	public long getTotalCredits() {
		return txnLog.getTotalCredits();
	}

	/**
	 * Gets the total Debits
	 * 
	 * @return long
	 * 
	 */
	public long getTotalDebits() {

		return txnLog.getTotalDebits();

	}

	/**
	 * Gets the Total Credit no of transactions
	 * 
	 * @return int no of trans
	 */
	public int getTotalCreditNoTrans() {
		return txnLog.getCreditNoTrans();
	}

	/**
	 * Gets the Total Debit no of transactions
	 * 
	 * @return int no of trans
	 */
	public int getTotalDebitNoTrans() {
		return txnLog.getDebitNoTrans();
	}

	/**
	 * Gets the Total Declined no of transactions
	 * 
	 * @return int no of trans
	 */
	public int getTotalDeclinedNoTrans() {
		return txnLog.getDeclinedNoTrans();
	}

	/**
	 * Gets the Batch Number
	 * 
	 * @return Batch Number
	 */
	public int getBatchNumber() {
		return txnLog.getBatchNo();
	}

	/**
	 * Resets the Totals
	 * 
	 * @exception Exception
	 */
	public synchronized void resetTotals() throws Exception {
		// Only the counters and totals are cleared; the stored transaction strings and the batch
		// number are kept and written again.
		txnLog.setCreditNoTrans(0); 
		txnLog.setDebitNoTrans(0);
		txnLog.setTotalCredits(0L);
		txnLog.setTotalDebits(0L);
		txnLog.setDeclinedNoTrans(0);
		writeEncrypted();

	}

	/**
	 * Updates the Batch Number
	 * 
	 * @param batchNo
	 *            Batch No
	 * 
	 * @exception Exception
	 */
	public void updateBatchNumber(int batchNo) throws Exception {
		// Persists right away, so the new batch number goes into both files along with the current
		// log.
		txnLog.setBatchNo(batchNo);
		writeEncrypted();
	}

	/**
	 * Extract a Field from the Transaction String
	 * 
	 * @param tag
	 *            Name of the field
	 * @param str
	 *            Transaction String
	 * 
	 * @return the field value, or an empty string if not found
	 */
	public static String extractField(String tag, String str) {
		// The opening marker is the tag itself, since the empty strings add nothing, and the
		// closing marker is strings[14] followed by the tag.
		String findStr = "" + tag + "";
		tag = strings[14] + tag + "";
		int startPos = str.indexOf(findStr);
		// Both searches use the first occurrence in the whole string, so a closing marker that
		// comes before the opening one makes substring throw StringIndexOutOfBoundsException.
		int endPos = str.indexOf(tag);
		if (startPos == -1 || endPos == -1) {
			return "";
		}

		// If the opening tag ends at index 10 and the closing marker starts at 15, characters 10
		// to 14 are returned.
		return str.substring(startPos + findStr.length(), endPos);

	}

	/**
	 * Updates the Field in the Transaction String
	 * 
	 * @param tag
	 *            Name of the field
	 * @param data
	 *            New value of the field
	 * @param str
	 *            Transaction String
	 * 
	 * @return the updated string, or the given string if the field is not found
	 */
	public static String updateField(String tag, String data, String str) {
		String findStr = "" + tag + "";
		tag = strings[14] + tag + "";
		int startPos = str.indexOf(findStr);
		int endPos = str.indexOf(tag);
		if (startPos == -1 || endPos == -1) {
			return str;
		}

		// Both markers are kept and only the text between them is replaced; a missing marker
		// returns str unchanged, as checked above.
		str = str.substring(0, startPos + findStr.length())
				+ data + str.substring(endPos);


		return str;

	}

	/**
	 * Writes the Transaction to xml file
	 * 
	 * @throws exception
	 */
	public void write() throws Exception {

		try {
			// Writes the log without a cipher, in the character set at strings[9], which is the
			// plain form that load reads back.
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(txnPath), strings[9]);
			txnLog.marshal(out);
			out.flush();
			out.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes the Transaction to xml file
	 * 
	 * @param path
	 *            String of form Path
	 * 
	 * @throws exception
	 */
	public void write(String path) throws Exception {

		try {
			// Same plain output as write(), sent to a path the caller chooses.
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(path), strings[9]);
			txnLog.marshal(out);
			out.flush();
			out.close();
		} catch (Exception e) {
			throw e;
		}
	}
	void copyDataToTxnLogFile(File destFile)
	{
		
		boolean isTest = testMode;

		InputStream in = null;
		
		try
        {
                in = new FileInputStream(baseName + strings[16]);
                OutputStream out = new FileOutputStream(destFile);
                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					// In test mode only the first buffer of up to 1024 bytes is copied.
					if(isTest)
					{
						break;
					}
				}

        }catch(IOException iOEx)
        {
            iOEx.printStackTrace();
            logger.error(strings[15]);
            
        }finally
        {
        	
            try {
                if(in!=null)
                in.close();
                if(outStream!=null)
                {
                outStream.close(); 
                outStream.flush();
                }
               
            } catch (Exception ex) {
               
            }
            
        }
        
    
	}
	void createBackUpFile(){


		logger.error(strings[11]);

		String tmpPath=null;

		try{

			// The timestamp from format strings[13] goes between the path and fileSuffix, so each
			// rotation gets its own file name.
			backupDateFormat = new SimpleDateFormat(strings[13]);
			backupDate = new Date();
			timestamp = backupDateFormat.format(backupDate);
			tmpPath=txnPath+""+timestamp+""+fileSuffix;
			oldFile=new File(txnPath);
			newFile=new File(tmpPath);
			newFile.createNewFile();
			// The old file is copied to the timestamped file and then deleted, which leaves
			// txnPath free for the fresh seed file written by loadEncrypted.
			copyData(txnPath,tmpPath);
			oldFile.delete();
			oldFile=new File(bakPath);
			tmpPath=bakPath+""+timestamp+""+fileSuffix;
			newFile=new File(tmpPath);
			newFile.createNewFile();
			copyData(bakPath,tmpPath);
			oldFile.delete();
		}catch(Exception ex){

			logger.error(strings[12]);
			
		}



	}


	public void loadEncrypted() throws Exception {
		
		boolean isTest = testMode;
		
		FileInputStream fis = null;
		InputStreamReader in = null;
		CipherInputStream trustStoreIn = null;
		// Reading happens in four passes: primary, backup, primary again and backup again; the
		// first two detect failures, and the last two repair one file from the other.
		File f = new File(txnPath);
		// a freshly created file is not read here
		boolean readFile = true;
		if (!f.exists()) {
			logger.error(strings[8]);
			f.createNewFile();
			copyDataToTxnLogFile(f);
			readFile = isTest;
		}

		if (readFile) {
			try {

				fis = new FileInputStream(txnPath);
				// The same transformation name at strings[7] feeds both Cipher and
				// SecretKeyFactory, and writeEncrypted uses it too, so reads and writes agree.
				Cipher c = Cipher.getInstance(strings[7]);
				byte[] fileKey = null;
				
				
				// The key is derived again on every pass instead of being cached, so a change to
				// E2EEFlag between calls changes the key used.
				if(E2EEFlag)
				{
					fileKey= generateKey();
				}
				else
				{
					fileKey= getKey(fileSuffix, keyPart);
					
				}
				
				// DESKeySpec uses only the first 8 bytes of fileKey and throws InvalidKeyException
				// if fewer are given.
				DESKeySpec keySpec = new DESKeySpec(fileKey);
				
				
				SecretKeyFactory keyfactory = SecretKeyFactory
						.getInstance(strings[7]);
				SecretKey key = keyfactory.generateSecret(keySpec);
				c.init(Cipher.DECRYPT_MODE, key);
				// Layers are undone in the reverse order of writeEncrypted: Base64 decoding comes
				// first, then decryption, then character decoding.
				trustStoreIn = new CipherInputStream(new Base64.InputStream(fis,
						0), c);
				in = new InputStreamReader(trustStoreIn, strings[9]);

				txnLog = YESEFTTransactionLog.unmarshal(in);
				in.close();
				trustStoreIn.close();
			} catch (Exception ex) {
				logger.error(strings[3]);
				
				if (fis != null) fis.close();
				if (in != null) in.close();
				if (trustStoreIn != null) trustStoreIn.close();
				// The failure is counted and swallowed, so loading goes on to the backup file.
				failCount++;
				

			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception ex) {
				}
			}
		}

		fis = null;
		in = null;
		trustStoreIn = null;
		// The backup is checked the same way, and a successful read replaces the txnLog read from
		// the primary.
		f = new File(bakPath);
		readFile = true;
		if (!f.exists()) {
			logger.error(strings[2]);
			f.createNewFile();
			copyDataToTxnLogFile(f);
			readFile = isTest;
		}

		if (readFile) {
			try {

				fis = new FileInputStream(bakPath);
				Cipher c = Cipher.getInstance(strings[7]);
				byte[] fileKey = null;
				if(E2EEFlag)
				{
					fileKey= generateKey();
				}
				else
				{
					fileKey= getKey(fileSuffix, keyPart);
					
					
				}

				DESKeySpec keySpec = new DESKeySpec(fileKey);
				SecretKeyFactory keyfactory = SecretKeyFactory
						.getInstance(strings[7]);
				SecretKey key = keyfactory.generateSecret(keySpec);
				c.init(Cipher.DECRYPT_MODE, key);
				trustStoreIn = new CipherInputStream(new Base64.InputStream(fis,
						0), c);
				in = new InputStreamReader(trustStoreIn, strings[9]);

				txnLog = YESEFTTransactionLog.unmarshal(in);
				in.close();
				trustStoreIn.close();

			} catch (Exception ex4) {

				logger.error(strings[4]);

				if (fis != null) fis.close();
				if (in != null) in.close();
				if (trustStoreIn != null) trustStoreIn.close();
				failCount++;
				
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception ex) {
				}
			}
		}

		// When both reads fail, the unreadable files are moved to timestamped copies and both
		// paths are seeded again from the template file.
		if (failCount == 2) {
			
			logger.error(strings[10]);
			createBackUpFile();
			File f1 = new File(txnPath);
			f1.createNewFile();
			copyDataToTxnLogFile(f1);
			File f2 = new File(bakPath);
			f2.createNewFile();
			copyDataToTxnLogFile(f2);


		}

		fis = null;
		in = null;
		trustStoreIn = null;
		// Both files are read again unconditionally, so the log in memory at the end comes from
		// the backup if that read succeeds.
		try {

			fis = new FileInputStream(txnPath);
			Cipher c = Cipher.getInstance(strings[7]);
			byte[] fileKey = null;
			if(E2EEFlag)
			{
				fileKey= generateKey();
			}
			else
			{
				fileKey= getKey(fileSuffix, keyPart);
				
				
			}

			DESKeySpec keySpec = new DESKeySpec(fileKey);
			SecretKeyFactory keyfactory = SecretKeyFactory
					.getInstance(strings[7]);
			SecretKey key = keyfactory.generateSecret(keySpec);
			c.init(Cipher.DECRYPT_MODE, key);
			trustStoreIn = new CipherInputStream(new Base64.InputStream(fis,
					0), c);
			in = new InputStreamReader(trustStoreIn, strings[9]);
			txnLog = YESEFTTransactionLog.unmarshal(in);
			trustStoreIn.close();
			in.close();
			

		} catch (Exception ex3) {
			logger.error(strings[6]);

			if (trustStoreIn != null) trustStoreIn.close();
			if (in != null) in.close();
			if (fis != null) fis.close();
			// Repairs a bad primary by overwriting it with the backup bytes, then loads the backup
			// through load, which reads it without decryption.
			copyData(bakPath,txnPath);
			load(bakPath);
		} finally {
			try {
				fis.close();
			} catch (Exception ex) {
			}
		}

		fis = null;
		in = null;
		trustStoreIn = null;
		// Final pass: if the backup cannot be decrypted, the primary is copied over it and loaded
		// through load.
		try {

			fis = new FileInputStream(bakPath);
			Cipher c = Cipher.getInstance(strings[7]);
			byte[] fileKey = null;
			if(E2EEFlag)
			{
				fileKey= generateKey();
			}
			else
			{
				fileKey= getKey(fileSuffix, keyPart);
				
				
			}

			DESKeySpec keySpec = new DESKeySpec(fileKey);
			SecretKeyFactory keyfactory = SecretKeyFactory
					.getInstance(strings[7]);
			SecretKey key = keyfactory.generateSecret(keySpec);
			c.init(Cipher.DECRYPT_MODE, key);
			trustStoreIn = new CipherInputStream(new Base64.InputStream(fis,
					0), c);
			in = new InputStreamReader(trustStoreIn, strings[9]);
			txnLog = YESEFTTransactionLog.unmarshal(in);
			trustStoreIn.close();
			in.close();
			

		} catch (Exception ex5) {
			logger.error(strings[5]);
			if (trustStoreIn != null) trustStoreIn.close();
			if (in != null) in.close();
			if (fis != null) fis.close();
			copyData(txnPath,bakPath);
			load(txnPath);

		} finally {
			try {
				fis.close();
			} catch (Exception ex) {
			}
		}
	}

	void load(String loc) {

		FileReader in = null;
		try {
			in = new FileReader(loc);
			// Unmarshals straight from the file with no Base64 or cipher layer, so it accepts only
			// plain output such as that of write.
			txnLog = YESEFTTransactionLog.unmarshal(in);

			in.close();
		} catch (Exception ex) {
			try {
				in.close();
			} catch (Exception ex1) {
				ex.printStackTrace();
			}
		}
	}

	void copyData(String infile, String outfile) {
		boolean isTest = testMode;
		InputStream in = null;
		OutputStream out = null;
		try {
			// Opening outfile in mode strings[17] and setting its length to 0 empties it before
			// the copy, so no old tail bytes remain when the source is shorter.
			RandomAccessFile file = new RandomAccessFile(outfile, strings[17]);
			file.setLength(0);
			in = new FileInputStream(new File(infile));
			out = new FileOutputStream(new File(outfile));
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			// In test mode the loop stops after one buffer of up to 1024 bytes; an IOException is
			// logged and not rethrown.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				if(isTest)
				{
					break;
				}
			}

		} catch (IOException iOEx) {
			logger.error(strings[18]);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
					out.flush();
				}
			} catch (Exception e) {
			}
		}
	}

	
	public void writeEncrypted() throws Exception {
		FileOutputStream fos = null;
		OutputStreamWriter out = null;
		
		
				
		try {
		
			
			// The primary file is truncated as soon as this stream opens, so a failure during
			// marshal leaves it partly written.
			fos = new FileOutputStream(txnPath);

			Cipher c = Cipher.getInstance(strings[7]);
			byte[] fileKey = null;

			if(E2EEFlag)
			{
			
				fileKey= generateKey();
				
			}
			else
			{
				fileKey= getKey(fileSuffix, keyPart);
				
			}
			
			DESKeySpec keySpec = new DESKeySpec(fileKey);

			SecretKeyFactory keyfactory = SecretKeyFactory
					.getInstance(strings[7]);
			SecretKey key = keyfactory.generateSecret(keySpec);

			c.init(Cipher.ENCRYPT_MODE, key);
			// Data is encrypted first and then Base64 encoded on its way to the file, which
			// mirrors the read path in loadEncrypted.
			CipherOutputStream cipherOutputStream = new CipherOutputStream(
					new Base64.OutputStream(fos, 1), c);
			out = new OutputStreamWriter(cipherOutputStream, strings[9]);

			txnLog.marshal(out);
			out.flush();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(strings[31] + ex.getMessage());

			if (out != null) {
				out.flush();
				out.close();
			}
			// Rethrowing here skips the backup write, so after a failed primary write the backup
			// still holds the previous state.
			throw ex;
		} finally {
			try {
				fos.close();
			} catch (Exception ex) {
			}
		}

		FileOutputStream fos1 = null;
		OutputStreamWriter out1 = null;
		try {

			// The backup is written only after the primary succeeds, and with the same key and
			// format, so both files hold the same log.
			fos1 = new FileOutputStream(bakPath);

			Cipher c = Cipher.getInstance(strings[7]);
			byte[] fileKey = null;
			if(E2EEFlag)
			{
				fileKey= generateKey();
				
			}
			else
			{
				fileKey= getKey(fileSuffix, keyPart);
				
			}

			DESKeySpec keySpec = new DESKeySpec(fileKey);
			SecretKeyFactory keyfactory = SecretKeyFactory
					.getInstance(strings[7]);
			SecretKey key = keyfactory.generateSecret(keySpec);

			c.init(Cipher.ENCRYPT_MODE, key);
			CipherOutputStream cos1 = new CipherOutputStream(
					new Base64.OutputStream(fos1, 1), c);
			out1 = new OutputStreamWriter(cos1, strings[9]);
			txnLog.marshal(out1);
			out1.flush();
			out1.close();

		} catch (Exception ex22) {

			ex22.printStackTrace();
			if (out1 != null) {
				out1.flush();
				out1.close();
			}
			throw ex22;
		} finally {
			try {
				fos1.close();
			} catch (Exception ex) {
			}
		}

	}

	private byte[] generateKey() throws Exception{
		
		String FEK=null;
	
		FileInputStream fisTargetFile = null;
		try {
			// The properties file path is the value of system property strings[24], or empty when
			// that is unset, followed by strings[21].
			String inst = System.getProperty(strings[24]);
			if(inst == null)
				inst = "";
			String filename = inst+strings[21];
			String MEK=null,KEK=null,FEKw=null;
			  Properties prop = new Properties();
			  fisTargetFile = new FileInputStream(filename);
			  prop.load(fisTargetFile);
			  // The ctype property picks the keystore labels and the property that holds the
			  // wrapped key; a missing or blank ctype takes the first branch.
			  String ctype = prop.getProperty(strings[19], "");
			  if(ctype.trim().equals(""))
			  {
				  
				  MEK = getSecretKey(strings[23]);
				  KEK = getSecretKey(strings[27]);
				  
				  String FEKw_temp = prop.getProperty(strings[22], "");
				  // The wrapped key is stored Base64 encoded and is decoded before it is passed
				  // on.
				  if(FEKw_temp != null && !FEKw_temp.trim().equals(""))
					  FEKw = new String( Base64.decode(FEKw_temp));
				  
		
			  }
			  else if(ctype.trim().equals(""))
			  {
				  
				  MEK = getSecretKey(strings[26]);
				  KEK = getSecretKey(strings[20]);
				
				  
				  String FEKw_temp = prop.getProperty(strings[25], "");
				  if(FEKw_temp != null && !FEKw_temp.trim().equals(""))
					  FEKw = new String( Base64.decode(FEKw_temp));
			
			  }
			  
			  // Exceptions in this block are caught and dropped, so FEK is set only when every
			  // step succeeds.
			  FEK = generateFEK(MEK,KEK,FEKw);
			 } catch(Exception ex) {
				
			}finally{
				
				try{
					 if(fisTargetFile!=null)
					 fisTargetFile.close();
				 }catch(Exception ex){}
			 }
			  // FEK is a hex string, so these are its character bytes, and DESKeySpec later takes
			  // the first 8 of them.
			  return FEK.getBytes();
	}
	
	private String generateFEK(String MEK,String KEK,String FEKw) throws Exception
    {
        
	java.lang.String fek = null;
	// Any blank input returns null and skips the unwrapping.
	if(MEK == null || MEK.equals("") || MEK.trim().equals(""))
	 return fek;
	if(KEK == null || KEK.equals("") || KEK.trim().equals(""))
	 return fek;
	if(FEKw == null || FEKw.trim().equals(""))
	 return fek;
	
	
	// Starts from a key built from fileSuffix, keyPart and the wrapped value, and turns it into a
	// master key.
	byte [] keyBytes = SecurityUtils.getKey(fileSuffix, keyPart, FEKw);
	 keyBytes = SecurityUtils.getMasterKey(keyBytes);
	 // First unwrap: MEK, given as hex, is decrypted with that master key.
	 keyBytes = CryptUtils.decrypt(Hex.fromString(MEK), keyBytes, Cipher.DECRYPT_MODE);
	 Hex.toString(keyBytes);
	
        // Second unwrap: the MEK result becomes a master key that decrypts KEK, and the outcome is
        // returned as hex text.
        keyBytes = SecurityUtils.getMasterKey(keyBytes);
	 keyBytes = CryptUtils.decrypt(Hex.fromString(KEK), keyBytes, Cipher.DECRYPT_MODE);
	 fek = Hex.toString(keyBytes);
        
        
	  return fek;
    }
	private String getSecretKey(String label){
		
		String stringKey = null;
		try {
			
			if(label!=null){
			
				// The keystore password comes from TrustStrorePwd, and the keystore path is system
				// property strings[24] followed by strings[30].
				TrustStrorePwd tp = new TrustStrorePwd();
				trustStoreIn = new  FileInputStream(System.getProperty(strings[24])+strings[30]);
				String pw=tp.generateTrustStorePassword();
	             // The keystore type at strings[28] must support secret-key entries, because the
	             // entry is cast to SecretKey.
	             this.keyStore = KeyStore.getInstance(strings[28]);
	             this.keyStore.load(trustStoreIn,pw.toCharArray());
				
	             this.noPassword = new char[]{};
	         	// The entry is read with an empty password; a missing label gives null, and the
	         	// getEncoded call that follows throws, which the general catch handles.
	         	SecretKey savedSKey = (SecretKey)this.keyStore.getKey(label,noPassword);
	         	byte[] encoded = null;
	         	encoded = savedSKey.getEncoded();
	         	// Upper-case hex, so a key byte 0xA7 becomes "A7".
	         	stringKey = encode(encoded).toUpperCase();
			}
         	
			
		} catch (KeyStoreException ex) {
			ex.printStackTrace();

			
		} catch (UnrecoverableKeyException ex) {
			System.out.println(strings[29]);

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (CertificateException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			try{
				if(trustStoreIn!=null)
				trustStoreIn.close();
			}catch(Exception ex){}
		}
		// Returns null on any failure, since every exception is caught and only printed.
		return stringKey;
	}
	public static String encode(byte[] b) {
		  
		 boolean isTest = testMode;
		  
        byte[] hex = new byte[] { 
            (byte) '0',
            (byte) '1',
            (byte) '2',
            (byte) '3',
            (byte) '4',
            (byte) '5',
            (byte) '6',
            (byte) '7',
            (byte) '8',
            (byte) '9',
            (byte) 'a',
            (byte) 'b',
            (byte) 'c',
            (byte) 'd',
            (byte) 'e',
            (byte) 'f'
        };
        
        // Two characters per byte: for byte 0xA7, nbByte is 167, 167 >> 4 = 10 selects 'a' and 167
        // & 0x0F = 7 selects '7', giving "a7".
        StringBuilder sb = new StringBuilder(2 * b.length);
        for ( int i = 0; i < b.length; i++ )
        {
        	// Masking with 0xFF turns a negative byte into 0 to 255, so the shift never indexes
        	// below 0.
        	int nbByte = b[i] & 0xFF;
             sb.append( (char) hex[nbByte >> 4] );                // High nibble
             sb.append( (char) hex[nbByte & 0x0F] );
             
             // In test mode only the first byte is encoded, so the result has at most two
             // characters.
             if(isTest)
             {
            	 break;
             }
        }

        return ( sb.toString() );
    } // end encode

	byte[] getKey(String str1, String str2) {
		
		boolean isTest = testMode;
		
		// Null arguments are treated as empty strings so the padding and XOR below work on text.
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}

		for (int i = 0, pad = 8 - str1.length(); i < pad; i++) {
			str1 = "" + str1;
			if(isTest)
			{
				break;
			}
		}
		
		for (int i = 0, pad = 8 - str2.length(); i < pad; i++) {
			str2 = "" + str2;
			if(isTest)
			{
				break;
				
			}
		}

		// Doubling str1 and cutting it to 16 characters gives a 16-character operand for the XOR.
		str1 = str1+str1;
		str1 = str1.substring(0, 16);
		str2 = "" + str2;
		str2 = str2.substring(0, 16);

		byte[] temp = new byte[16];
		for(int i = 0; i < 16; i++ )
		{
			if(isTest)
			{
				break;
				
			}
			// Pairs str1 forward with str2 backward: temp[0] = str1[0] ^ str2[15], and temp[15] =
			// str1[15] ^ str2[0].
			temp[i] = (byte)( (byte) (str1.charAt(i)) ^ ((byte)str2.charAt(15 - i)));
		}
		// The 16 mixed bytes are hashed, and the digest serves as key material for DESKeySpec,
		// which uses its first 8 bytes.
		byte[] digest = SecurityUtils.getHash(temp);

		return digest;
	}

	static {
		
		// Static initializers run in textual order, so this block runs after the string table is
		// built.
		OFFLINE_COUNTER=1;
		E2EEFlag = false;

	}
}
