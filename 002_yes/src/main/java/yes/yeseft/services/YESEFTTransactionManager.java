/*
 * Keeps one transaction log object in memory and stores it as two identical files under conf, a
 * main copy and a tmp copy, each DES-encrypted and then Base64-encoded. getInstance builds a
 * manager and calls loadEncrypted, which makes missing files from an empty template, backs up and
 * resets both files when neither can be decrypted, and copies one file over the other when only
 * one fails. Every synchronized mutator changes the in-memory log and then calls writeEncrypted,
 * which rewrites the main file and then the tmp file. The DES key comes from getKey (tid and mid),
 * or from generateKey when the static E2EEFlag is set.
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
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.KeySpec;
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

public class YESEFTTransactionManager {

	/**
	 * Set only by loadEncrypted or load; every getter and mutator below delegates to it.
	 */
	private YESEFTTransactionLog transactionLog;
	File file = null;
	File sourceFile = null;
	File destFile = null;

	private String path	=	null;
	private String mid	=	null;
	private String tid	=	null;

	private String transLogFile	=	null;
	private Logger logger;
	private SimpleDateFormat dateFormat;
	private static final String TRANS_LOG_FILE = "/conf/YESEFTTransactionLog.xml";
	private static final String TMP_LOG_FILE = "/conf/YESEFTTransactionLog-tmp.xml";
	/**
	 * Static, so it is shared by all instances and each constructor call overwrites it with its
	 * own path.
	 */
	private static String tmpLogFile;
	File file1;
	File file2;
	SimpleDateFormat dateformat;
	Date today;
	String dateStr;
	/**
	 * Counts failed decryptions in the first two passes of loadEncrypted; the value 2 triggers the
	 * backup and reset.
	 */
	int counter;
	public static int TOTAL_OFFLINE_TXN = 0;
	public static int OFFLINE_COUNTER = 1;
	private static Cipher cipher;
	private FileOutputStream fos;
	private FileInputStream fis;
	private Provider bcProv;
	char[] secretcode1;
    char[] secretcode2;
    char[] secretcode;
    String alias = null;
	KeyStore store;
	private int currentIndex=0;
	String oldRandomNo = null;
	/**
	 * Static and read on every encrypt and decrypt, so it must hold the same value that was used
	 * when the files were written, or decryption fails.
	 */
	public static boolean E2EEFlag = false;
	
	/**
	 * A null or empty path falls back to ".", so path "/opt/app" gives
	 * "/opt/app/conf/YESEFTTransactionLog.xml" and an empty path gives
	 * "./conf/YESEFTTransactionLog.xml".
	 */
	private YESEFTTransactionManager(String path, String tid, String mid) {
		this.path = path;
		this.tid = tid;
		this.mid = mid;

		if(path != null && !path.equals("")){
			transLogFile	=	path + TRANS_LOG_FILE;
			tmpLogFile = path + TMP_LOG_FILE;			
		}else{
			transLogFile	=	"." + TRANS_LOG_FILE;
			tmpLogFile = "." + TMP_LOG_FILE;			
		}
		logger = Logger.getLogger(path+ "/logs");
		dateFormat = new SimpleDateFormat("ddMM");
	} 

	/**
	 * Returns null rather than throwing when loading fails, so callers must check the result; the
	 * stack trace goes to logs/exceptionDump, replacing any earlier dump.
	 */
	public static YESEFTTransactionManager getInstance(String path, String tid, String mid) {
		YESEFTTransactionManager transMgr = new YESEFTTransactionManager(path, tid, mid);
		try {
			transMgr.loadEncrypted();
		} catch (Exception ex) {	    
			transMgr = null;
			try{
				String logfilename = null;
				if(path != null && !path.equals("")){
					logfilename = path + "/logs/exceptionDump";
				}else{
					logfilename = "." + "/logs/exceptionDump";
				}
				File logFile = new File(logfilename);
				PrintWriter writer = new PrintWriter(new FileOutputStream(logFile));
				ex.printStackTrace(writer);
				writer.flush();
				writer.close();
			} catch(Exception ee) {
			}
		}
		return transMgr;
	} //getInstance

	public int getTransactionLogCount() {
		return transactionLog.getYESEFTTransactionCount();
	}

	public String getYESEFTTransaction(int index) {
		return transactionLog.getYESEFTTransaction(index);
	}

	/**
	 * The entry is removed from memory before writing, so if writeEncrypted throws, memory and
	 * files differ until the next successful write.
	 */
	public synchronized void removeYESEFTTransaction(int index) throws Exception {
		transactionLog.removeYESEFTTransaction(index);
		try{
			writeEncrypted();
		}catch(Exception ex){
			throw ex;	
		}
	}

	/**
	 * Only successful transactions add to the debit or credit count and total; a failed one only
	 * raises the declined count and its amount is ignored. For example, a successful debit of 500
	 * adds 1 to the debit count and 500 to total debits.
	 */
	public synchronized void addYESEFTTransaction(String transaction, boolean isSuccess, boolean isDebit, long amount) throws Exception{
		
		transactionLog.addYESEFTTransaction(transaction);
		if(isSuccess){
			if(isDebit){
				transactionLog.setDebitNoTrans(transactionLog.getDebitNoTrans() + 1);
				transactionLog.setTotalDebits(transactionLog.getTotalDebits() + amount);
			}else{
				transactionLog.setCreditNoTrans(transactionLog.getCreditNoTrans() + 1);
				transactionLog.setTotalCredits(transactionLog.getTotalCredits() + amount);
			}
		}else{
			transactionLog.setDeclinedNoTrans(transactionLog.getDeclinedNoTrans() + 1);
		}		
		writeEncrypted();
	}

	public synchronized void updateYESEFTTransaction(String transaction,int index)throws Exception{
		transactionLog.setYESEFTTransaction(index,transaction);
		writeEncrypted();
	}
	
	/**
	 * Applies the same counting as addYESEFTTransaction without storing a transaction string.
	 */
	public synchronized void updateTotals(boolean isSuccess, boolean isDebit, long amount) throws Exception {
		if(isSuccess){
			if(isDebit){
				transactionLog.setDebitNoTrans(transactionLog.getDebitNoTrans() + 1);
				transactionLog.setTotalDebits(transactionLog.getTotalDebits() + amount);
			}else{
				transactionLog.setCreditNoTrans(transactionLog.getCreditNoTrans() + 1);
				transactionLog.setTotalCredits(transactionLog.getTotalCredits() + amount);
			}
		}else{
			transactionLog.setDeclinedNoTrans(transactionLog.getDeclinedNoTrans() + 1);
		}		
		writeEncrypted();
	}

	public long getTotalCredits() {
		return transactionLog.getTotalCredits();
	}

	public long getTotalDebits() {
		return transactionLog.getTotalDebits();
	}

	public int getTotalCreditNoTrans() {
		return transactionLog.getCreditNoTrans();
	}

	public int getTotalDebitNoTrans() {
		return transactionLog.getDebitNoTrans();
	}

	public int getTotalDeclinedNoTrans() {
		return transactionLog.getDeclinedNoTrans();
	}

	public int getBatchNumber() {
		return transactionLog.getBatchNo();
	}

	/**
	 * Clears only the counts and totals; stored transactions and the batch number are kept.
	 */
	public synchronized void resetTotals() throws Exception {
		transactionLog.setCreditNoTrans(0);
		transactionLog.setDebitNoTrans(0);
		transactionLog.setTotalCredits(0L);
		transactionLog.setTotalDebits(0L);
		transactionLog.setDeclinedNoTrans(0);
		writeEncrypted();
	} //resetTotals

	public synchronized void updateBatchNumber(int batchNo) throws Exception {
		transactionLog.setBatchNo(batchNo);
		writeEncrypted();
	} //updateBatchNumber

	/**
	 * Uses the first opening tag and the first closing tag of that name, so extractField("amt",
	 * "<amt>12</amt>") returns "12"; if either tag is absent the result is an empty string.
	 */
	public static String extractField(String fieldName,String request){
		String fieldStart="<"+fieldName+">";
		String fieldEnd  ="</"+fieldName+">";
		int startIndex   = request.indexOf(fieldStart);
		int endIndex     = request.indexOf(fieldEnd);
		String fieldValue="";
		if (startIndex != -1 && endIndex != -1){
			fieldValue  = request.substring(startIndex + fieldStart.length(),endIndex);
		} else {
			fieldValue=new String("");
		}
		return fieldValue;
	}

	/**
	 * Keeps both tags and swaps only the text between them, so updateField("amt", "99",
	 * "<a><amt>12</amt></a>") gives "<a><amt>99</amt></a>"; a request without both tags comes back
	 * unchanged.
	 */
	public static String updateField(String fieldName,String fieldValue,String request){
		String fieldStart="<"+fieldName+">";
		String fieldEnd  ="</"+fieldName+">";
		int startIndex   = request.indexOf(fieldStart);
		int endIndex     = request.indexOf(fieldEnd);
		String updatedRequest="";
		if (startIndex != -1 && endIndex != -1){
			updatedRequest=request.substring(0, startIndex + fieldStart.length()) + fieldValue + request.substring(endIndex);
		} else {
			updatedRequest=request;
		}
		return updatedRequest;
	}

	/**
	 * Writes plain UTF-8 XML to the main file, not the encrypted form that loadEncrypted expects.
	 */
	public void write() throws Exception{
		try{
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(transLogFile),"UTF-8");
			try{
				transactionLog.marshal(writer);
				writer.flush();
			}finally{
				writer.close();
			}
		}catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * Same plain UTF-8 output as write(), sent to the given path.
	 */
	public void write(String path) throws Exception {
		try{
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path),"UTF-8");
			transactionLog.marshal(writer);
			writer.flush();
			writer.close();
		}catch(Exception ex){
			throw ex;
		}
	}


	/**
	 * Overwrites the given file with the bytes of conf/YESEFTTransactionLogEmpty.xml under the
	 * same base path; an IOException is only printed and logged, not passed on.
	 */
	void copyDataToTxnLogFile(File file){
		FileInputStream fis		=	null;
		FileOutputStream fos	=	null;
		try{
			fis	=	new FileInputStream(((path != null && !path.equals("")) ? path : ".")+"/conf/YESEFTTransactionLogEmpty.xml");
			fos = new FileOutputStream(file);
			byte buff[]	=	new byte[1024];
			int len	=	0;
			while((len=fis.read(buff)) > 0){
				fos.write(buff, 0, len);
			}
		}catch (IOException ioe){
			ioe.printStackTrace();
			logger.error("********** Error while creating transaction log files **********");
		}
		finally{
			try{
				if(fis != null)
					fis.close();
				if(fos != null){
					fos.close();
					fos.flush();
				}
			}
			catch(Exception e){}
		}
	}


	/**
	 * Each file is copied to its own name plus ".", a ddMMyy-HHmmss stamp, "-" and the tid, and
	 * the original is then deleted; any failure is only logged.
	 */
	void createBackUpFile(){
		
		logger.error("****** creating backup of existing corrupted files ****");
		try{
			dateformat	=	new SimpleDateFormat("ddMMyy-HHmmss");
			today	=	new Date();
			dateStr	=	dateformat.format(today);
			
			String destString1	=	transLogFile+"."+dateStr+"-"+tid;
			file1=new File(transLogFile);
			file2=new File(destString1);
			file2.createNewFile();
			copyData(transLogFile, destString1);
			file1.delete();
			
			file1=new File(tmpLogFile);
			String destString2	=	tmpLogFile+"."+dateStr+"-"+tid;
			file2=new File(destString2);			
			file2.createNewFile();
			copyData(tmpLogFile, destString2);
			file1.delete();
		}catch(Exception e){
			logger.error("********** Error while creating backup of corrupted txn files **********");
		}
	}

	/**
	 * Runs four passes. The first two only test whether each file decrypts, count failures, and
	 * create a missing file from the template without counting it. The last two reload in turn and
	 * repair a failing copy from the other, so when both files read cleanly the log finally held
	 * is the one from the tmp file.
	 */
	public void loadEncrypted() throws Exception {		
		File txnLogFile	=	new File(transLogFile);
		if(!txnLogFile.exists()){
			logger.error("txn log file doesn't exits need to create and copy data");
			txnLogFile.createNewFile();
			copyDataToTxnLogFile(txnLogFile);
		}
		else{
			InputStreamReader reader	=	null;
			FileInputStream fis			=	null;
			CipherInputStream ci		=	null;
			try{
				fis	=	new FileInputStream(transLogFile);		
				Cipher c = Cipher.getInstance("DES");
				byte deskeydata[] =  null;
				if(E2EEFlag){
					deskeydata = generateKey();
				}else{
					deskeydata = getKey(tid, mid);
				}
				KeySpec keySpec = new DESKeySpec(deskeydata);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				Key myKey = keyFactory.generateSecret(keySpec);               	
				c.init(Cipher.DECRYPT_MODE,myKey);
				// Reading reverses writeEncrypted: file bytes are Base64-decoded, then
				// DES-decrypted, then read as UTF-8 XML.
				ci = new CipherInputStream(new Base64.InputStream(fis, 0), c);
				reader = new InputStreamReader(ci,"UTF-8");
				transactionLog = YESEFTTransactionLog.unmarshal(reader);
				reader.close();
				ci.close();
			}catch(Exception ex){
				logger.error("txn file is corrupted just test it nothing else");
				if(fis != null)
					fis.close();
				if(reader != null)
					reader.close();
				if(ci != null)
					ci.close();
				counter++;			
			}
			finally{
				try{
					if(fis != null)
						fis.close();
				}
				catch(Exception e){}
			}
		}

		File tmpTxnLogFile	=	new File(tmpLogFile);
		if(!tmpTxnLogFile.exists()){
			logger.error("tmp log file doesn't exits need to create and copy data");
			tmpTxnLogFile.createNewFile();
			copyDataToTxnLogFile(tmpTxnLogFile);
		}
		else{
			InputStreamReader reader	=	null;
			FileInputStream fis			=	null;
			CipherInputStream ci		=	null;
			try{
				fis	=	new FileInputStream(tmpLogFile);
				Cipher c = Cipher.getInstance("DES");
				byte deskeydata[] =  null;
				if(E2EEFlag){
					deskeydata = generateKey();
				}else{
					deskeydata = getKey(tid, mid);
				}
				KeySpec keySpec = new DESKeySpec(deskeydata);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				Key myKey = keyFactory.generateSecret(keySpec);        	
				c.init(Cipher.DECRYPT_MODE,myKey);
				ci = new CipherInputStream(new Base64.InputStream(fis, 0), c);
				reader = new InputStreamReader(ci,"UTF-8");
				transactionLog = YESEFTTransactionLog.unmarshal(reader);
				reader.close();
				ci.close();
			}catch(Exception ex){
				logger.error("tmp file is corrupted just test it nothing else");
				fis.close();
				reader.close();
				ci.close();
				counter++;			
			}
			finally{
				try{
					if(fis != null)
						fis.close();
				}
				catch(Exception e){}
			}
		}
		// Only when both test passes failed are the damaged files kept as backups and both
		// replaced by the empty template.
		if(counter==2){
			logger.error("******* As both files are corrupted, need to create backup ******");
			createBackUpFile();
			File txFile=new File(transLogFile);
			txFile.createNewFile();
			copyDataToTxnLogFile(txFile);
			File tmpFile=new File(tmpLogFile);
			tmpFile.createNewFile();
			copyDataToTxnLogFile(tmpFile);
		}
		
		// Third pass: if the main file cannot be read, the tmp file is copied over it and loaded
		// instead.
		CipherInputStream ci1		=	null;
		FileInputStream fis1		=	null;
		InputStreamReader reader1	=	null;
		try{
			fis1					=	new FileInputStream(transLogFile);
			Cipher c = Cipher.getInstance("DES");
			byte deskeydata[] =  null;
			if(E2EEFlag){
				deskeydata = generateKey();
			}else{
				deskeydata = getKey(tid, mid);
			}
			KeySpec keySpec = new DESKeySpec(deskeydata);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key myKey = keyFactory.generateSecret(keySpec);       	
			c.init(Cipher.DECRYPT_MODE,myKey);
			ci1 = new CipherInputStream(new Base64.InputStream(fis1, 0), c);
			reader1 = new InputStreamReader(ci1,"UTF-8");
			transactionLog = YESEFTTransactionLog.unmarshal(reader1);
			ci1.close();
			reader1.close();
		}catch(Exception ex){
			logger.error("******** As YESEFTTransactionLog.xml is corrupted need to replace with YESEFTTransactionLog-tmp.xml **********");
			ci1.close();
			reader1.close();
			fis1.close();
			copyData(tmpLogFile, transLogFile);			
			load(tmpLogFile);		
		}
		finally{
			try{
				if(fis1 != null)
					fis1.close();
			}
			catch(Exception e){}
		}
		// Fourth pass: if the tmp file cannot be read, the main file is copied over it and loaded
		// instead.
		CipherInputStream ci2		=	null;
		FileInputStream fis2		=	null;
		InputStreamReader reader2	=	null;
		try{
			fis2		=	new FileInputStream(tmpLogFile);
			Cipher c = Cipher.getInstance("DES");
			byte deskeydata[] =  null;
			if(E2EEFlag){
				deskeydata = generateKey();
			}else{
				deskeydata = getKey(tid, mid);
			}
			KeySpec keySpec = new DESKeySpec(deskeydata);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key myKey = keyFactory.generateSecret(keySpec);        	
			c.init(Cipher.DECRYPT_MODE,myKey);
			ci2 = new CipherInputStream(new Base64.InputStream(fis2, 0), c);
			reader2 = new InputStreamReader(ci2,"UTF-8");
			transactionLog = YESEFTTransactionLog.unmarshal(reader2);
			ci2.close();
			reader2.close();
		}catch(Exception ex){
			logger.error("******** As YESEFTTransactionLog-tmp.xml is corrupted need to replace with YESEFTTransactionLog.xml **********");
			ci2.close();
			reader2.close();
			fis2.close();

			copyData(transLogFile, tmpLogFile);
			load(transLogFile);
		}
		finally{
			try{
				if(fis2 != null)
					fis2.close();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Reads the named file as plain XML with the platform's default charset; on failure the error
	 * is swallowed and transactionLog keeps its previous value.
	 */
	void load(String fileName) {
		FileReader reader = null;
		try {
			reader    = new FileReader(fileName);
			transactionLog = YESEFTTransactionLog.unmarshal(reader);
			reader.close();
		} catch(Exception e) {
			try{
				reader.close();
			} catch(Exception ee) {
				e.printStackTrace();
			}
		}
	} 

	/**
	 * The destination is cut to zero length first, then filled from the source in 1024-byte
	 * chunks; an IOException is only logged.
	 */
	void copyData(String source,String dest){
		InputStream is 		= null;
		OutputStream os 	= null;		
		try {
			RandomAccessFile raf = new RandomAccessFile(dest,"rw");
			raf.setLength(0);
			raf.close();
			is 					= new FileInputStream(new File(source));
			os 					= new FileOutputStream(new File(dest));
			byte[] buf 			= new byte[1024];
			int len				 = 0;
			while ((len = is.read(buf))>0) {
				os.write(buf, 0, len);
			}

		}catch (IOException ioe) {
			logger.error("******* Error in copying data between files ******* ");
		}
		finally{
			try{
				if(is != null)
					is.close();
				if(os != null){
					os.close();
					os.flush();
				}
			}
			catch(Exception e){}
		}
	}


	/**
	 * The main file is written before the tmp file, and a failure on the main file throws before
	 * the tmp file is opened, so the tmp file still holds the last good state for loadEncrypted to
	 * restore from.
	 */
	public void writeEncrypted() throws Exception {
		CipherOutputStream co1 			= null;
		OutputStreamWriter writer1		= null;
		FileOutputStream fos1			= null;
		try {
			fos1		=	new FileOutputStream(transLogFile);
			Cipher c = Cipher.getInstance("DES");
			byte deskeydata[] =  null;
			if(E2EEFlag){
				deskeydata = generateKey();
			}else{
				deskeydata = getKey(tid, mid);
			}
			KeySpec keySpec = new DESKeySpec(deskeydata);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key myKey = keyFactory.generateSecret(keySpec);         
			c.init(Cipher.ENCRYPT_MODE,myKey);
			// Output runs from XML text to UTF-8, then DES, then Base64, then the file; closing
			// the writer makes the cipher emit its final padded block, without which the file
			// cannot be decrypted.
			co1 = new CipherOutputStream(new Base64.OutputStream(fos1,1), c);
			writer1 			= new OutputStreamWriter(co1,"UTF-8");
			transactionLog.marshal(writer1);
			writer1.flush();
			writer1.close();
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error("******** written in encrypted form ******"+ex.getMessage());
			if(writer1 != null){
				writer1.flush();
				writer1.close();
			}
			throw ex;
		}
		finally{
			try{
				if(fos1 != null)
					fos1.close();
			}
			catch(Exception e){}
		}

		// Second write with the same key steps and content, so both files hold the same log.
		CipherOutputStream co2 			= null;
		OutputStreamWriter writer2		= null;
		FileOutputStream fos2			= null;
		try {
			fos2		=	new FileOutputStream(tmpLogFile);
			Cipher c = Cipher.getInstance("DES");
			byte deskeydata[] =  null;
			if(E2EEFlag){
				deskeydata = generateKey();
			}else{
				deskeydata = getKey(tid, mid);
			}
			KeySpec keySpec = new DESKeySpec(deskeydata);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key myKey = keyFactory.generateSecret(keySpec);         
			c.init(Cipher.ENCRYPT_MODE,myKey);
			co2 = new CipherOutputStream(new Base64.OutputStream(fos2,1), c);
			writer2 			= new OutputStreamWriter(co2,"UTF-8");
			transactionLog.marshal(writer2);
			writer2.flush();
			writer2.close();
		}catch(Exception ex){
			ex.printStackTrace();
			if(writer2 != null){
				writer2.flush();
				writer2.close();
			}
			throw ex;
		}
		finally{
			try{
				if(fos2 != null)
					fos2.close();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Reads KeyReaderIndicator from properties/evtkm.properties under the MELVIRO_HOME system
	 * property, or under "." when that is unset. "1" selects the EKEK and EFEK entries with
	 * CurrentRandomNumber, and "2" selects the Temp entries with TempRandomNumber. With any other
	 * value all inputs stay null, generateFEK returns null and an exception is thrown.
	 */
	private byte[] generateKey() throws Exception{
		String keyFEK	= null;
		InputStream is = null;
		try {
			String keyEKEK = null, keyEFEK = null;
			String randomNumber	= null, randomNumberStr = null;
			String evtProps = null; 
			String melviroHome = System.getProperty("MELVIRO_HOME");
			
			if(melviroHome == null) melviroHome = ".";
			evtProps = melviroHome + "/properties/evtkm.properties";

			Properties prop = new Properties();
			is	=	new FileInputStream(evtProps);
			prop.load(is);
			String KeyReaderIndicator = prop.getProperty("KeyReaderIndicator", "0");
			if(KeyReaderIndicator.trim().equals("1")){
				keyEKEK	=	getSecretKey("EKEK");

				keyEFEK	=	getSecretKey("EFEK");

				randomNumber		= 	prop.getProperty("CurrentRandomNumber", "0");
				// The stored random number is Base64 text; its decoded bytes become the string
				// passed on to generateFEK.
				if((randomNumber != null) && (!randomNumber.trim().equals("")))
					randomNumberStr		= new String(Base64.decode(randomNumber));
			}else if(KeyReaderIndicator.trim().equals("2")){
				keyEKEK	=	getSecretKey("TempEKEK");

				keyEFEK	=	getSecretKey("TempEFEK");

				randomNumber		= 	prop.getProperty("TempRandomNumber", "0");
				if((randomNumber != null) && (!randomNumber.trim().equals("")))
					randomNumberStr		= new String(Base64.decode(randomNumber));				
			}
			keyFEK = generateFEK(keyEKEK, keyEFEK, randomNumberStr);
			if(keyFEK == null)
				throw new Exception("FEK could not be derived from key store entries");
			
		}catch (Exception ex) {
			throw ex;
		}
		finally{
			try{
				if(is != null)
					is.close();
			}
			catch(Exception e){}
		}
		// Returns the bytes of the derived key string in the default charset; DESKeySpec uses only
		// the first 8 of them.
		return keyFEK.getBytes();
	}

	/**
	 * Returns null unless all three inputs are non-null, non-blank and not "0". Otherwise it
	 * builds a key from tid, mid and the random number, uses it to decrypt the EKEK hex, then uses
	 * a key built from that result to decrypt the EFEK hex; the hex form of the last result is the
	 * key.
	 */
	private String generateFEK(String keEKEK, String keEFEK, String randomNumber) throws Exception{
		String keyFEK	=	null;
		if(keEKEK != null && !keEKEK.equals("0") &&
				!keEKEK.trim().equals("") && keEFEK != null && !keEFEK.equals("0") && !keEFEK.trim().equals("") && 
					randomNumber != null && ! randomNumber.trim().equals("")){

			byte[] lastIKEK	= SecurityUtils.getKey(tid, mid, randomNumber);
			byte[] lastKey	= SecurityUtils.getMasterKey(lastIKEK);				

			byte decByte1[]	= CryptUtils.decrypt(Hex.fromString(keEKEK), lastKey, 2);
			String key1Hex	= Hex.toString(decByte1);				

			byte[] key1		= SecurityUtils.getMasterKey(decByte1);
			decByte1		= CryptUtils.decrypt(Hex.fromString(keEFEK), key1, 2);
			keyFEK			= Hex.toString(decByte1);
		}
		return keyFEK;
	}

	/**
	 * Loads the BKS key store file from MELVIRO_HOME/properties with a password from
	 * TrustStrorePwd and returns the named entry's encoded bytes as uppercase text from encode.
	 * Every exception is caught and printed and null is returned, which generateFEK treats as a
	 * missing key. It reuses the instance fields fis and store.
	 */
	private String getSecretKey(String KeyName){
	
		try {
			
			if (KeyName != null) {
				TrustStrorePwd trustStorePwd = new TrustStrorePwd();			
				fis = new FileInputStream(System.getProperty("MELVIRO_HOME")+"/properties/jce.BKSkeystore");
				String password = trustStorePwd.generateTrustStorePassword();
				store = KeyStore.getInstance("BKS");
				store.load(fis, password.toCharArray());
				secretcode1 = new char[]{'P','L','A','C','E','H','O','L','D','E','R'};
				SecretKey secretKey = (SecretKey)(store.getKey(KeyName, secretcode1));	
	            byte[] keyBytes = secretKey.getEncoded();
	            return encode(keyBytes).toUpperCase();
	            
			}
			
		} catch(KeyStoreException kse){
			kse.printStackTrace();
		} catch(UnrecoverableKeyException e){
			System.out.println("exception 2");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Turns each byte into two characters from the 16-entry table, high four bits first; masking
	 * with 0xFF keeps negative bytes in 0 to 255. Byte 0xA7 gives v = 167 and table indexes 10
	 * then 7, and the output is always twice the input length.
	 */
	public static String encode(byte[] b){
		byte[] hexChar={0x30,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x39,0x61,0x62,0x63,0x64,0x65,0x66};
		StringBuilder sb = new StringBuilder(2*b.length);
		for(int i = 0; i < b.length; i++)
        {            
            int v = b[i] & 0xFF;
            sb.append((char)hexChar[v >> 4]);
            sb.append((char)hexChar[v & 0xF]);
        }
		return sb.toString();
	}


/**
 * Builds 16 bytes by XORing tid characters with mid characters in reverse order, then returns the
 * SecurityUtils hash of them; null ids are treated as empty strings.
 */
byte[] getKey(String tid, String mid) {
		
		
		// Making the tid & mid's length 8, if shorter,
		// by prepending zeroes
		int index             = 0;
		byte key[]            = null;
		byte hashKey[]        = null;
	
	
		if(tid == null) {
			tid = "";
		}
	
		if(mid == null) {
			mid = "";
		}
	      
		// Both ids are left-padded with zeros to at least 8 characters, so tid "123" becomes
		// "00000123"; longer ids are left as they are.
		while(tid.length() < 8) {
			tid = "0" + tid;
			index++;
		}
	
		index = 0;
		while(index < (8 - mid.length())) {
			mid = "0" + mid;
			index++;
		}
		//making the key of length 16 bytes
		tid = tid + tid;
		// Doubling and cutting gives 16 characters, for example "0000012300000123"; a tid longer
		// than 16 characters keeps only its first 16.
		tid = tid.substring(0, 16);
		// mid "45" becomes "00000045", then "000000000000045", then "0000000000000045" after one
		// more leading zero, and only the first 16 characters are kept.
		while(mid.length() < 15) {
			mid = "0" + mid;
		}
		mid = "0" + mid;
		mid = mid.substring(0, 16);
		index = 0;
		key = new byte[16];
		while(index < 16) {
			// Position i pairs with mid position 15 - i, so key[0] is '0' XOR '5' in the example
			// above.
			key[index] = (byte)((byte)tid.charAt(index) ^ (byte)mid.charAt(15 - index));
			index++;
		}
		
		hashKey = new byte[20];
		hashKey = SecurityUtils.getHash(key);
	       
		return hashKey;
	}

}
