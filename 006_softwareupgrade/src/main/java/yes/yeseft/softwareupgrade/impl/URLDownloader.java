/*
 * Asks the dataset server which files this terminal needs, fetches each over its URL into the
 * download directory and checks each one's MD5 and size before handing the list back. download()
 * drives the whole flow: it reads the merchant and terminal IDs from the terminal EMV properties,
 * builds the request, parses the fileset reply, then calls downloadFile and verifyFile in turn for
 * each entry. The download directory and progress tracker must be set before download() is called.
 * Progress is reported as 5 once the request is about to go out and 10 on any failure.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Vector;

import jpos.JposException;
import jpos.YESEFT;

import org.apache.log4j.Logger;

import yes.api.client.eftdataset.EFTDatasetClient;
import yes.api.eftdataset.objects.Fileset;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.util.Hex;
import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;
import yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI;

/**
 * This class downloads files from URLs and saves them in the download directory.
 * 
 */
public class URLDownloader implements Downloader {
	private YESEFT yeseft;
	/**
	 * Holds both the target folder for fetched files and the root under which
	 * INSTANCE_01/properties/terminal.emv.properties is read.
	 */
	private String downloadDir;
    ProgressTracker progressTracker;
    Logger logger = UpgradeLogger.getLogger();
	/**
	 * Stays null until loadTerminalEmvCodes succeeds.
	 */
	private Properties terminalEmvCodes = null;
	String merchantID=null;
	String terminalID=null;


	/**
	 * Only finalize calls this; it releases and closes the device object created in download().
	 */
	private void cleanup() {
        if (yeseft != null) {
            try {
                yeseft.release();
                yeseft.close();
                yeseft = null;
            } catch (JposException jpe) {
            }
        }
	}

	/**
	 * Asks the dataset server which files the terminal needs,
	 * then downloads and verifies each of them.
	 * 
	 */
	public File[] download() {
		try {
			Vector downloadedFiles = new Vector();
			File[] retFiles = null;
            yeseft = new YESEFT();
			logger.info("inside download");
			logger.info("Mode: " + UpgradeUtilStartupGUI.manualMode + " File Name: " + UpgradeUtilStartupGUI.patchFileName);
			// In manual mode with a patch file chosen, that single file is returned as is, with no
			// server call and no signature or size check.
			if(UpgradeUtilStartupGUI.manualMode && UpgradeUtilStartupGUI.patchFileName != null) {
				retFiles = new File[1];
				File myFile = new File(UpgradeUtilStartupGUI.patchFileName);
				retFiles[0] = myFile;
				return retFiles;
			}
			logger.info("befor");
	    	EFTDatasetClient client = new EFTDatasetClient();
			logger.info("after");
	    	loadTerminalEmvCodes(downloadDir + "/INSTANCE_01/properties/terminal.emv.properties");
            // If the properties failed to load or a value cannot be converted, the exception is
            // printed and the IDs keep whatever value they had reached, possibly null, and the
            // request still goes out.
            try{
            	merchantID =terminalEmvCodes.getProperty("terminal.tag.9F16.value");
            	terminalID =terminalEmvCodes.getProperty("terminal.tag.9F1C.value");
			
    			// Tags 9F16 and 9F1C are stored as hex text; each is decoded to bytes and then
    			// turned into a string with the platform charset.
    			byte[] merchantBytes = Hex.fromString(merchantID);
    			merchantID = new String(merchantBytes);
    			byte[] terminalBytes = Hex.fromString(terminalID);
    			terminalID = new String(terminalBytes);
            }catch(Exception tmex)
            {
            	tmex.printStackTrace();
            }
			
			logger.info("merchantID :: "+merchantID);
			logger.info("terminalID :: "+terminalID);
			// A version number that is not an integer throws here, and the outer catch turns that
			// into a null result.
			logger.info("Integer.parseInt(yeseft.getVersionNo()) "+Integer.parseInt(YESEFT.getVersionNo()));
			setProgress(5);
	    	TerminalSoftwareRequest request = new TerminalSoftwareRequest(merchantID, terminalID, Integer.parseInt(YESEFT.getVersionNo()));
	    	TerminalSoftwareResponse response = client.getTerminalSoftware(request);
	    	StringReader fileSetInfoReader = new StringReader(response.getFilesetInfo());
	    	Fileset fileset = Fileset.unmarshal(fileSetInfoReader);
	    	yes.api.eftdataset.objects.File[] files = fileset.getFile();
	    	if(files!=null){
		    	for(int i=0; i<files.length; i++) {
					logger.info("Name: " + files[i].getName() + " URL: " + files[i].getUrl() + " Size: " + files[i].getSize() + " Signature: " + files[i].getSign());
					String downloadedFile = downloadFile(files[i]);
					// One failed download or check aborts the whole run and returns null. Files
					// already saved stay on disk but are not returned.
					if(downloadedFile != null && verifyFile(downloadedFile, files[i].getSize(), files[i].getSign() )) {
						downloadedFiles.add(new File(downloadedFile));
						continue;
					}
					setProgress(10);
					return null;
		    	}
		    }
		    // When the fileset lists no files, retFiles stays null, so the caller gets null rather
		    // than an empty array.
		    if(downloadedFiles.size() > 0) {
		    	retFiles = new File[downloadedFiles.size()];
		    	for(int i=0; i<downloadedFiles.size();i++) {
		    		retFiles[i] = (File)downloadedFiles.get(i);
		    	}
		    }
			logger.info("Before cleanup");
			logger.debug("Before cleanup");
			return retFiles;
		} catch(Exception e) {
			setProgress(10);
			logger.error("Unable to download. " + e.getMessage(), e);
			return null;
		} 
	}
	
	/**
	 * Download file from Net and save it in the download directory.
	 * @param file
	 */
	public String downloadFile(yes.api.eftdataset.objects.File file) throws InterruptedException {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// The connection is opened before the name is checked, so a rejected name still costs
			// one request.
			URL url = new URL(file.getUrl());
			URLConnection urlConnection = url.openConnection();
			is = new BufferedInputStream(urlConnection.getInputStream());
			String downloadedFile= downloadDir + "/" + file.getName();
			File inFile = new File(downloadDir + "/" + file.getName());
			// The target is refused when DkDownloader.isInsideDir does not place it inside
			// downloadDir, for example when the name contains "../".
			if(!DkDownloader.isInsideDir(new File(downloadDir), inFile)) {
				logger.error("Invalid file name " + file.getName());
				return null;
			}
			fos = new FileOutputStream(inFile);
			byte[] buff = new byte[8192];
			int readBytes;
			// read returns -1 at end of stream, and the loop stops on that.
			while((readBytes = is.read(buff)) > 0)
				fos.write(buff, 0, readBytes);
			fos.close();
			is.close();
			return downloadedFile;
		} catch(Exception e) {
			logger.error("Unable to download file from URL" + e);
			return null;
		} finally {
			try {
				// Closes the streams on the error path as well; on success they were already
				// closed above.
				if(fos != null) fos.close();
			} catch(Exception e) {}
			try {
				if(is != null) is.close();
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Returns true only when the hex MD5 of the file matches the signature, compared without
	 * regard to case, and the on-disk length equals fileSize. A null signature throws and gives
	 * false.
	 */
	protected boolean verifyFile(String fileName, long fileSize, String signature) {
		InputStream is = null;
		try {
			File inFile = new File(fileName);
			is = new BufferedInputStream(new FileInputStream(inFile));

			MessageDigest md = MessageDigest.getInstance("MD5");
			if(md==null) {
				logger.error("Unable to get file signature.");
				return false;
			}
			byte[] buff = new byte[8192];
			int readBytes;
			while((readBytes = is.read(buff)) > 0)
				md.update(buff,0,readBytes);
			byte[] digest = md.digest();
			String fileSignature = yes.util.Hex.toString(digest);
			if(!signature.toLowerCase().equals(fileSignature.toLowerCase())) {
				logger.error("File signature incorrect.");
				return false;
			}
			if(inFile.length() != fileSize) {
				logger.error("File size incorrect.");
				return false;
			}
			logger.debug("File verification successful.");
			return true;
		} catch(Exception e) {
			logger.error("Error in file verification." + e);
			return false;
		} finally {
			try {
				if(is != null) is.close();
			} catch(Exception e) {}
		}
	}
	public void finalize() {
		cleanup();
	}
	
	private void setProgress(int status) {
		if(progressTracker!=null)
			progressTracker.setStatus(status);
	}
	
	public String getDownloadDir() {
		return downloadDir;
	}
	
	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public ProgressTracker getProgressTracker() {
		return progressTracker;
	}

	public void setProgressTracker(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}



	private void loadTerminalEmvCodes(String terminalCodeFileName) {
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(terminalCodeFileName);
			terminalEmvCodes = new Properties();
			terminalEmvCodes.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try { 
				if (fis != null)
					fis.close();	
			}
			catch (Exception e) {
			}
		}
	}
}
