package yes.yeseft.softwareupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void emptyDirectory(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory())
                emptyDirectory(files[i]);
            if (!files[i].delete())
                throw new IOException("Unable to delete " + files[i].getPath());
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream is = new FileInputStream(from);
        try {
            copyFile(is, to);
        } finally {
            is.close();
        }
    }

    /**
     * Copies the stream into the file, creating its parent directories; the stream is left open
     * (a ZipInputStream goes on to its next entry).
     */
    public static void copyFile(InputStream from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null)
            parent.mkdirs();
        OutputStream os = new FileOutputStream(to);
        try {
            byte[] buff = new byte[8192];
            int readBytes;
            while ((readBytes = from.read(buff)) > 0)
                os.write(buff, 0, readBytes);
        } finally {
            os.close();
        }
    }
}
