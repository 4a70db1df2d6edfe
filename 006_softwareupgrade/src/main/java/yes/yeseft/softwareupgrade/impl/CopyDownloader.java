/*
 * Acts as a downloader by copying one named file from a source directory into a target directory,
 * then removing the source file and directory. It returns the copy as a one-element array, or null
 * when any step throws, which UpgradeManager treats as a failed download.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;

public class CopyDownloader implements Downloader
{
    /**
     * All three paths must be set before download(). A null value makes the File constructor
     * throw, which is caught and yields null.
     */
    String fromDir;
    String toDir;
    String fileName;
    ProgressTracker progressTracker;
    
    Logger logger = UpgradeLogger.getLogger();

    @Override
    public File[] download() {
        try
        {
            File fromDir = new File( this.fromDir );
            File toDir = new File( this.toDir );
            File fromFile = new File( fromDir, fileName );
            File toFile = new File( toDir, fileName );

            // try-with-resources closes both streams even if the copy throws. Each write uses only
            // the byte count the matching read returned.
            try (InputStream is=new BufferedInputStream(new FileInputStream(fromFile));
                 OutputStream os=new BufferedOutputStream(new FileOutputStream(toFile)))
            {
            byte[] buff=new byte[8192];
            int i;
            while((i=is.read(buff))!=-1)
            {
                os.write(buff,0,i);
            }

            is.close();
            os.close();
            }
           
            File[] retVal = new File[1];
            retVal[0] = toFile;
            // Deletion results are ignored. fromDir.delete() succeeds only if the directory is
            // empty by then, so any other files keep it in place.
            fromFile.delete();
            fromDir.delete();
            return retVal;
        }
        catch (Exception e)
        {
            logger.error("Exception in download", e);
            return null;
        }
     
    }
    public String getFromDir() {
        return fromDir;
    }
    public void setFromDir(String fromDir) {
        this.fromDir = fromDir;
    }
    public String getToDir() {
        return toDir;
    }
    public void setToDir(String toDir) {
        this.toDir = toDir;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }
    public void setProgressTracker(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
    }
    
}
