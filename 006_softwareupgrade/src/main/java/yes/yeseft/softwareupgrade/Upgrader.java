package yes.yeseft.softwareupgrade;

import java.io.File;

public interface Upgrader {
    /**
     * Installs the downloaded files.
     * @return true when the upgrade (or nothing to do) went through
     */
    boolean upgrade(File[] files);
}
