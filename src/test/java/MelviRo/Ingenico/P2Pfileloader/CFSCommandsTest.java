/*
 * Runs two CFS downloads of one configuration file to an IngenicoPinPad test pad and checks the
 * pad's file store after each. The file sits under the temporary instance's properties folder, and
 * MELVIRO_HOME points there. The serial port named CFS, the name the fixture wrote into
 * terminal.properties, is mapped to the pad's TCP address.
 */
package MelviRo.Ingenico.P2Pfileloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import MelviRo.PadFixture;
import MelviRo.Ingenico.Driver.MelviRoSerialConnection;
import MelviRo.Ingenico.Driver.MelviRoSerialPort;
import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;

/**
 * The P2P configuration file downloaded into the pad's file system over the serial link; a
 * second download finds the file there, deletes it and starts again.
 */
public class CFSCommandsTest {

	@Test
	public void configurationFileIsDownloadedAndReplaced() throws Exception {
		File home = PadFixture.home("CFS");
		byte[] content = new byte[2500];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) ('A' + i % 26);
		Files.write(new File(home, "properties/E2ECFG0001P0").toPath(), content);
		System.setProperty("MELVIRO_HOME", home.getPath());
		// This field is static, so it stays zero for any later test in the same JVM.
		P2PCommandConstants.pinpadRestartTime = 0;
		IngenicoPinPad pad = IngenicoPinPad.serial(0, new PadInput("ipp350", new Properties(), false));
		System.setProperty("javax.comm.port.CFS", "127.0.0.1:" + pad.getPort());
		MelviRoSerialPort port = new MelviRoSerialPort();
		port.setConnection(new MelviRoSerialConnection("CFS", 9600));
		port.open();
		try {
			assertTrue(new CFSCommands(port, home.getPath()).startCFSCommands());
			assertArrayEquals(content, pad.files.get("E2ECFG0001P0"));
			// Changing one byte lets the next assertion tell the new upload from the first copy.
			content[0] = 'Z';
			Files.write(new File(home, "properties/E2ECFG0001P0").toPath(), content);
			assertTrue(new CFSCommands(port, home.getPath()).startCFSCommands());
			// A single file after the second run shows that the old copy was deleted, not kept
			// beside the new one.
			assertEquals(1, pad.files.size());
			assertArrayEquals(content, pad.files.get("E2ECFG0001P0"));
		} finally {
			port.disconnect();
			pad.close();
		}
	}
}
