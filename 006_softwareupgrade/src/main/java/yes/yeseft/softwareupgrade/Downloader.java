package yes.yeseft.softwareupgrade;

import java.io.File;

public interface Downloader {
    /**
     * @return the downloaded files, an empty array when there is nothing to install, null on failure
     */
    File[] download();
}
