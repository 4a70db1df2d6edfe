package yes.yeseft.softwareupgrade;

/**
 * Holds the status of the running upgrade; the downloader and the upgrader set it,
 * the status window reads it.
 */
public class ProgressTracker {
    private volatile int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
