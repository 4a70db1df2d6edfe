/*
 * Fetches an upgrade from a remote service through a client class loaded by name, calling its
 * status and software methods by reflection. Merchant and terminal ids come from a property-reader
 * class, also loaded by name. Status codes 25, 5 and 10 go to the optional progress tracker along
 * the way. download returns an empty array when no update is due, the downloaded and verified
 * files on success, and null on any failure.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Vector;

import org.apache.log4j.Logger;

import yes.api.eftdataset.objects.Fileset;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.util.Hex;
import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;

/**
 * DkDownloader downloads the software from the Dk server.
 * 1. It requests for the softwareUpdate Information
 * 2. The server informs if softwareUpdate is required.
 * 3. If yes, now request the softwareUpdate. The server gives the fileset containing the software or patches.
 * 4. The software will be downloaded from the URL mentioned in the fileset and downloaded in the folder
 * configured in this class.
 * 5. The downloaded File is then verified for the signature and size, mentioned in the fileset information received above.
 *
 */

public class DkDownloader implements Downloader
{
	/**
	 * downloadDir, clientClass and propertyReaderClass must be set before download(). clientClass
	 * needs a public no-arg constructor plus getEFTDatasetStatus and getTerminalSoftware methods;
	 * propertyReaderClass needs a static getValue(String).
	 */
	private String downloadDir;
	ProgressTracker progressTracker;
	private String clientClass;
	private String propertyReaderClass;
	
	Logger logger = UpgradeLogger.getLogger();
	
	
	private void cleanup()
	{
	}

	public File[] download()
	{
		Vector v = new Vector();
		File[] retFiles = null;
		try
		{
			// A failed property lookup yields "" rather than an exception, so the requests go out
			// with empty ids.
			String merchantId = getProperty("mid");
			String terminalId = getProperty("tid");
			
			Class clientCls = Class.forName(clientClass); 
			Object clientObj = clientCls.newInstance();

			// Creating Request Object
			EFTDatasetStatusRequest statusReq = new EFTDatasetStatusRequest();
			statusReq.setMerchantId( merchantId );
			statusReq.setTerminalId( terminalId );
			// The same version string is sent as text here and parsed as an int below. A
			// non-numeric version makes parseInt throw, and the outer catch turns that into status
			// 10 and null.
			statusReq.setSoftwareVersion( yes.yeseft.Version.getVersion() );

			Method getEFTDatasetStatusMethod = clientCls.getMethod("getEFTDatasetStatus", new Class[]{EFTDatasetStatusRequest.class});			
			EFTDatasetStatusResponse statusResp = (EFTDatasetStatusResponse)getEFTDatasetStatusMethod.invoke(clientObj, new Object[]{statusReq});
			
			if ( !statusResp.getDoTerminalSoftwareUpdate() )
			{
				// Status 25 comes with an empty, non-null array, which UpgradeManager still passes
				// on to the upgrader.
				setProgress(25);
				return new File[0];
			}

			setProgress(5);

			TerminalSoftwareRequest request = new TerminalSoftwareRequest( merchantId, terminalId,
				Integer.parseInt(yes.yeseft.Version.getVersion()));
			
			Method getTerminalSoftwareMethod = clientCls.getMethod("getTerminalSoftware", new Class[]{TerminalSoftwareRequest.class});	
			TerminalSoftwareResponse response = (TerminalSoftwareResponse)getTerminalSoftwareMethod.invoke(clientObj, new Object[]{request});

			StringReader fileSetInfoReader = new StringReader(response.getFilesetInfo());
			Fileset fileset = Fileset.unmarshal(fileSetInfoReader);
			yes.api.eftdataset.objects.File[] files = fileset.getFile();
			if (files != null)
			{
				for(int i=0;i<files.length;i++)
				{
					logger.debug("Name: " + files[i].getName() +  " URL: " + files[i].getUrl() + " Size: " + files[i].getSize() + " Signature: " + files[i].getSign() );
					String downloadedFile = downloadFile(files[i]);
					// The first file that fails to download or verify aborts the whole batch with
					// status 10. Files fetched before it stay on disk.
					if (downloadedFile == null || verifyFile(downloadedFile, files[i].getSize(), files[i].getSign()) == false)
					{
						setProgress(10);
						return null;
					}
					v.add(new File(downloadedFile));
				}
			}

			// When the fileset lists no files, retFiles stays null, and UpgradeManager returns
			// false without calling the upgrader.
			if (v.size() > 0)
			{
				retFiles = new File[v.size()];
				for(int i=0;i<v.size();i++)
				{
					retFiles[i] = (File)v.get(i);
				}
			}

			cleanup();
			return retFiles;
		}
		catch (Exception e)
		{
			setProgress(10);

			logger.error("Unable to download. " + e.getMessage(), e);
			return null;
		}
	}

	public String downloadFile(yes.api.eftdataset.objects.File file)
	{
		try
		{
			// The target is downloadDir/name. A name that resolves outside downloadDir, such as
			// "../x", is rejected before any connection is made.
			String downloadedFile = downloadDir + "/" + file.getName();

			File inFile = new File(downloadDir + "/" + file.getName());
			if (!isInsideDir(new File(downloadDir + "/"), inFile))
			{
				logger.error("File name outside download directory: " + file.getName());
				return null;
			}

			URL dataURL = new URL(file.getUrl());

			URLConnection urlConnection = dataURL.openConnection();
			InputStream is = new BufferedInputStream(urlConnection.getInputStream());
			FileOutputStream fos = null;
			// fos is set to null after a normal close, so the finally block closes it again only
			// when the copy failed; the input stream is closed either way.
			try
			{
				fos = new FileOutputStream(inFile);
				byte buff[] = new byte[8192];
				int readBytes;
				while ((readBytes = is.read(buff)) > 0)
				{
					fos.write(buff, 0, readBytes);
				}
				fos.flush();
				fos.close();
				fos = null;
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e){}
				}
				try
				{
					is.close();
				}
				catch (IOException e){}
			}
			// Any exception, such as a malformed URL or an I/O error, is logged and gives null.
			return downloadedFile;
		}
		catch (Exception e)
		{
			logger.error("Unable to download file from URL" + e);
		}
		return null;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
	 * stops a sibling such as /tmp/dl2 from matching the base /tmp/dl. For example, base /tmp/dl/
	 * and target /tmp/dl/../x become /tmp/x, which does not start with /tmp/dl/, so the result is
	 * false.
	 */
	static boolean isInsideDir(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Hashes the whole file with MD5 and compares the hex text to the expected signature, ignoring
	 * case, then compares the length to fileSize. Any mismatch or exception returns false, and the
	 * finally block then deletes the file.
	 */
	protected boolean verifyFile(String fileName, long fileSize, String signature)
	{
		File inFile = null;
		InputStream is = null;
		boolean verified = false;
		try
		{
			inFile = new File(fileName);
			is = new BufferedInputStream(new FileInputStream(inFile));

			MessageDigest md = MessageDigest.getInstance ("MD5");
			if (md == null)
			{
				logger.error("Unable to get file signature.");
				return false;
			}

			byte[] buff = new byte[8192];
			int readBytes;

			while ((readBytes = is.read(buff)) > 0)
			{
				md.update(buff, 0, readBytes);
			}
			byte[] digest = md.digest();
			String fileSignature = Hex.toString(digest);
			if (signature.toLowerCase().equals(fileSignature.toLowerCase()) == false)
			{
				logger.error("File signature incorrect.");
				return false;
			}
			if (inFile.length() != fileSize)
			{
				logger.error("File size incorrect.");
				return false;
			}
			logger.debug("File verification successful.");
			// verified is set just before the success return so that the finally block, which runs
			// after that return, keeps the good file.
			verified = true;
			return true;
		}
		catch (Exception e)
		{
			logger.error("Error in file verification." + e);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e){}
			}
			if (inFile != null && !verified)
			{
				inFile.delete();
			}
		}
		return false;
	}

	public void finalize()
	{
		cleanup();
	}

	private void setProgress(int status)
	{
		if (progressTracker != null)
			progressTracker.setStatus(status);
	}

	/**
	 * Calls the static getValue(String) of propertyReaderClass by reflection; invoke with a null
	 * target works only for a static method. Any failure is logged and yields "".
	 */
	private String getProperty(String key)
	{
		try
		{
			Class propCls = Class.forName(propertyReaderClass);
			Method getValueMethod = propCls.getMethod("getValue", new Class[]{String.class});
			return (String)getValueMethod.invoke(null, new Object[]{key});
		}
		catch (Exception e)
		{
			logger.error("Error in getProperty." + e);
			return "";
		}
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

	public String getClientClass() {
		return clientClass;
	}

	public void setClientClass(String clientClass) {
		this.clientClass = clientClass;
	}

	public String getPropertyReaderClass() {
		return propertyReaderClass;
	}

	public void setPropertyReaderClass(String propertyReaderClass) {
		this.propertyReaderClass = propertyReaderClass;
	}

}
