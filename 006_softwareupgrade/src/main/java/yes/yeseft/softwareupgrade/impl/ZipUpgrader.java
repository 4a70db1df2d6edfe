/*
 * Applies a downloaded patch zip to the home directory, first copying every file it replaces into
 * a backup directory, then runs an optional post-install script. Only the first file passed to
 * upgrade is unpacked. Each entry is written under homeDir, and entries under conf/ or properties/
 * are then copied from homeDir into every INSTANCE* subfolder. Every target path is checked to
 * stay inside its base directory. Progress is reported as 15 when unpacking starts, 100 on success
 * and 25 when there is nothing to apply.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import yes.yeseft.softwareupgrade.FileUtil;
import yes.yeseft.softwareupgrade.ProgressTracker;
import yes.yeseft.softwareupgrade.Upgrader;

/**
 * This module upgrades the software based on the downloaded files.
 * Upgrader unzips the downloaded files into the home directory.
 * 
 */
public class ZipUpgrader implements Upgrader {
    String homeDir;
    /**
     * Emptied at the start of each upgrade, so afterwards it holds only the files this run
     * replaced.
     */
    String backupDir;
    String postInstallScript;
    Logger logger = UpgradeLogger.getLogger();
    ProgressTracker progressTracker;
	
    /**
     * Unzips the patch zip file into the home directory and its instance directories.
     * 
     */
    public boolean upgrade(File[] infiles) {
		boolean status = false;
		try {
			// A null array gives false. An empty array gives true with progress 25 and leaves the
			// disk untouched.
			if(infiles != null && infiles.length > 0) {
				File backup = new File(backupDir);
				backup.mkdirs();
				FileUtil.emptyDirectory(backup);
				setProgress(15);
	        	ZipInputStream zis = new ZipInputStream(new FileInputStream(infiles[0]));
	        	try {
	        	ZipEntry ze;
	        	logger.info(infiles[0].getPath());
	        	File InstanceDir =  new File(homeDir);
	        	// list() returns null when homeDir is not a directory; the loop then throws, and
	        	// the upgrade returns false.
	        	String[] listInstance = InstanceDir.list();
	        	ArrayList<String> listOfInstance = new ArrayList<String>();
	        	for(int i=0;i < listInstance.length;i++){
	        		if(listInstance[i].startsWith("INSTANCE")){
	        			listOfInstance.add(listInstance[i]);
	        		}
	        	}
	            while(( ze = zis.getNextEntry()) != null) {
	    			// This must run before the per-instance copy, because that copy reads the file
	    			// just written under homeDir.
	    			processZipEntry(ze,zis);
	    			for(int j=0;j<listOfInstance.size();j++){
	    				processZipEntryInstance(ze,listOfInstance.get(j));
	    			}
	            }
	        	} finally {
	        		zis.close();
	        	}
				runPostInstall();
				setProgress(100);
	            status = true;
			} else if(infiles != null && infiles.length == 0) {
				setProgress(25);
				status = true;
			}
		} catch(Exception e) {
			// An entry that falls outside its base directory also ends here, so the post-install
			// script does not run and the result is false.
			logger.error("Exception while upgrading", e);
		}
    	return status;
	}

	/**
	 * Compares canonical paths. With base /opt/app, the entry "../x" resolves to /opt/x, which
	 * does not start with "/opt/app/", so an IOException is thrown.
	 */
	private static File entryFile(String baseDir, String entryName) throws IOException {
		String basePath = new File(baseDir + "/").getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File target = new File(baseDir + "/" + entryName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + entryName);
		}
		return target;
	}

	private void processZipEntry(ZipEntry ze, ZipInputStream zis) throws IOException{
		logger.info("Name:- "+ze.getName());
		if(ze.isDirectory()){
			File dir = entryFile(homeDir, ze.getName());
			if(!dir.exists()){
				dir.mkdirs();
			}else{
				File backupdir = entryFile(backupDir, ze.getName());
				backupdir.mkdirs();
			}
		}else{
		   // An existing file is copied to the backup first and then overwritten with the entry's
		   // bytes from the stream. A new file has its parent folders created.
		   File file =  entryFile(homeDir, ze.getName());
		   if(!file.exists()){
			   file.getParentFile().mkdirs();
			   file.createNewFile();
		   }else{
			   File backupfile =  entryFile(backupDir, ze.getName());
			   FileUtil.copyFile(file, backupfile);
		   }
		   FileUtil.copyFile(zis, file);
		}	
	}
	private void processZipEntryInstance(ZipEntry ze, String instanceDir) throws IOException{
		// Only configuration entries are pushed into instances, and the new homeDir copy is their
		// source, not the zip stream.
		if(ze.getName().startsWith("conf/")||ze.getName().startsWith("properties/")){
			if(ze.isDirectory()){
				File dir = entryFile(homeDir+"/"+instanceDir, ze.getName());
				if(dir.exists()){
					File backupdir = entryFile(backupDir+"/"+instanceDir, ze.getName());
					backupdir.mkdirs();
				}
			}else{
				File file =  entryFile(homeDir+"/"+instanceDir, ze.getName());
				File Defaultfile =  entryFile(homeDir, ze.getName());
				
				if(!file.exists()){
					logger.error("Path : "+file.getPath());
					file.getParentFile().mkdirs();
					file.createNewFile();
					FileUtil.copyFile(Defaultfile, file);
					
				}else{
					logger.error("Backup Path : "+file.getPath());
					File backupfile =  entryFile(backupDir+"/"+instanceDir, ze.getName());
					FileUtil.copyFile(file, backupfile);
					FileUtil.copyFile(Defaultfile, file);
				}
			}
		}	
	}
	/**
	 * Running post Install script
	 */
	protected void runPostInstall() {
		try {
			FileInputStream fileInputStream =  null;
			FileOutputStream fileOutputStream = null;
			try{
				File newBatchFile = new File(postInstallScript);
				File file = new File(postInstallScript);
				if (file.exists()) {	
				  fileInputStream = new FileInputStream(file);
				  byte[] inBuff = new byte[(int)file.length()];
				  // The whole script is read into memory, then written back with the line call
				  // "homeDir"\setenv.bat put before its trimmed contents. This happens on any OS
				  // and only when the file exists.
				  new DataInputStream(fileInputStream).readFully(inBuff);
				  int length=inBuff.length;
				  String returnStr = "";
				  if(length>0){
					returnStr = new String(inBuff);
				  }
				  StringBuffer stringBuffer = new StringBuffer(returnStr.trim());
				  stringBuffer.insert(0,"call \""+homeDir+"\"" +"\\" +"setenv.bat "+"\n");
				  fileOutputStream = new FileOutputStream(newBatchFile);
				  PrintWriter writer = new PrintWriter(fileOutputStream);
				  writer.print(stringBuffer);
				  writer.flush();
				  fileOutputStream.close();
				  fileInputStream.close();
				  writer.close();
				}
			}catch (Exception exception) {
				logger.error("Exception in adding set env to postInstall "+exception);
			}finally{
				try{
					if(fileInputStream!=null)fileInputStream.close();
					if(fileOutputStream!=null)fileOutputStream.close();
				}catch (Exception e) {}
			}
			// A null or empty script path skips execution. For null, the rewrite above has already
			// failed inside its own catch.
			if(postInstallScript!=null && !postInstallScript.equals("")){
				String nameOS = System.getProperty("os.name");
				logger.error("nameOS::"+nameOS);
				if(nameOS!=null && nameOS.length()>0 && nameOS.startsWith("Lin")){
					logger.error("*******Run Linux PostInstallScript*******");
					// On Linux the script is made executable and then started with sh.
					Process pr = Runtime.getRuntime().exec("chmod 755 "+postInstallScript);
					pr.waitFor();
					pr = Runtime.getRuntime().exec("sh "+postInstallScript);
					logger.error("*******After Run PostInstallScript*******");
				}else{
					logger.error("*******Run window PostInstallScript*******");
					Process pr = Runtime.getRuntime().exec(postInstallScript);
					// Both output pipes are emptied on their own threads before waiting, so the
					// child process does not stall on a full pipe buffer.
					drain(pr.getInputStream());
					drain(pr.getErrorStream());
					pr.waitFor();
				}
			}
		} catch (Exception e) {
			logger.error("Exception while running postinstall script", e);
		}
	}

	/**
	 * Reads and discards bytes until end of stream, then closes it, on a new thread.
	 */
	private static void drain(final InputStream in) {
		new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[1024];
					while (in.read(buf) != -1) {}
				} catch (IOException e) {
				} finally {
					try { in.close(); } catch (IOException e) {}
				}
			}
		}.start();
	}

	public String getHomeDir() {
		return homeDir;
	}
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}
	
	public String getBackupDir() {
		return backupDir;
	}
	
	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}

	public ProgressTracker getProgressTracker() {
		return progressTracker;
	}

	public void setProgressTracker(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}
	
	private void setProgress(int status) {
		if(progressTracker!=null)
			progressTracker.setStatus(status);
	}

	public String getPostInstallScript() {
		return postInstallScript;
	}

	public void setPostInstallScript(String postInstallScript) {
		this.postInstallScript = postInstallScript;
	}
}
