package yes.api.client.easyvmonitor;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

/**
 * Without epos-api-client.properties the monitor client still loads, and a log upload that finds no
 * configuration answers false (a class of its own: the client reads its settings once per JVM).
 */
public class EasyVMonitorHandlerClientWithoutSettingsTest {

	@Test
	public void uploadWithoutSettingsAnswersFalse() throws Exception {
		File empty = Files.createTempDirectory("nosettings").toFile();
		System.setProperty("conf.dir", empty.getPath());
		System.setProperty("MELVIRO_HOME", empty.getPath());
		assertFalse(EasyVMonitorHandlerClient.uploadLogFile("evt.log", "22980046", new Date()));
	}
}
