package MelviRo.Ingenico.P2Pfileloader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Content of the P2P configuration file that is downloaded to the PIN pad: the file named
 * P2PCommandConstants.reqFileDwnldFileName in the properties folder of MELVIRO_HOME (system
 * property, else environment variable, else the working folder).
 */
public class FileLoader {

	public static byte[] getFileContent() {
		String home = System.getProperty("MELVIRO_HOME", System.getenv("MELVIRO_HOME"));
		File file = new File(home == null ? "." : home, "properties/" + P2PCommandConstants.reqFileDwnldFileName);
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
