/*
 * Runs one upgrade pass by chaining a pluggable downloader and upgrader: upgrade() asks the
 * downloader for files and hands them to the upgrader, returning the upgrader's result. The
 * collaborators and three application paths are plain properties filled through setters, so they
 * must be set before upgrade() is called. After an upgrade, the GUI startup reads the path getters
 * to relaunch the application or its services.
 */
package yes.yeseft.softwareupgrade;

import java.io.File;

public class UpgradeManager {

    protected Downloader downloader;
    protected Upgrader upgrader;
    ProgressTracker progressTracker;

    protected String applicationPath;
    protected String applicationAsServiceHPServerPath;
    protected String applicationAsServiceIFServerPath;

    /**
     * Returns false when no downloader is set or the download returns null. An empty array still
     * reaches the upgrader. When files arrive but no upgrader is set, the result stays false.
     */
    public boolean upgrade() {
        File[] downloadedFiles = null;
        boolean status = false;

        if (downloader != null)
        {
            downloadedFiles = downloader.download();
        }

        if (downloadedFiles == null)
            return false;

        if (upgrader != null)
            status = upgrader.upgrade(downloadedFiles);

        return status;
    }

    /**
     * Forwards a status code only when a tracker is set, so a missing tracker is silently ignored.
     */
    private void setProgress(int status)
    {
        if (progressTracker != null)
            progressTracker.setStatus(status);
    }

    public Downloader getDownloader() {
        return downloader;
    }
    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
    public Upgrader getUpgrader() {
        return upgrader;
    }
    public void setUpgrader(Upgrader upgrader) {
        this.upgrader = upgrader;
    }

    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

    public void setProgressTracker(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    /**
     * This getter and the three accessors below also print the value to standard output on every
     * call, not only return or store it.
     */
    public String getApplicationAsServiceHPServerPath()
    {
        System.out.println("applicationAsServiceHPServerPath :: "+applicationAsServiceHPServerPath);
        return applicationAsServiceHPServerPath;
    }

    public void setApplicationAsServiceHPServerPath(String applicationAsServiceHPServerPath)
    {
        System.out.println("applicationAsServiceHPServerPath :: "+applicationAsServiceHPServerPath);
        this.applicationAsServiceHPServerPath = applicationAsServiceHPServerPath;
    }

    public String getApplicationAsServiceIFServerPath()
    {
        System.out.println("applicationAsServiceIFServerPath :: "+applicationAsServiceIFServerPath);
        return applicationAsServiceIFServerPath;
    }

    public void setApplicationAsServiceIFServerPath(String applicationAsServiceIFServerPath)
    {
        System.out.println("applicationAsServiceIFServerPath :: "+applicationAsServiceIFServerPath);
        this.applicationAsServiceIFServerPath = applicationAsServiceIFServerPath;
    }
}
