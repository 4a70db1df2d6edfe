/*
 * Starts one terminal instance whose card reader is a pad stub, reached over a local TCP port that
 * is configured as a serial port, and checks what the pad received once the manager is built. The
 * test writes a temporary home from copies of home/INSTANCE_02 plus its own terminal.properties
 * and configuration. It points system properties at that home and builds the manager with the pad
 * restart wait set to 0. stop afterwards undoes the port, manager, pad and system properties.
 */
package yes.yeseft.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import MelviRo.Ingenico.P2Pfileloader.P2PCommandConstants;
import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;
import yes.yeseft.server.swingevt.EVTClassFactory;
import yes.yeseft.server.swingevt.InitializingEVT;

/**
 * The EVT terminal's start with an iPP350 on a serial port (as the configuration tool writes it:
 * pinpad.name iPP350-UK, smartCardReader.port): once YESEFT is open the pad gets its EMV
 * configuration and the P2P configuration file.
 */
public class EVTTransactionManagerPinPadTest {

	/**
	 * Taken when the test object is built, before the test changes any property, and put back in
	 * stop.
	 */
	private Properties savedProperties = (Properties) System.getProperties().clone();
	private IngenicoPinPad pad;
	private EVTTransactionManager manager;

	@After
	public void stop() {
		// manager stays null if its constructor threw; the pad's serial connection is disconnected
		// before the manager closes.
		if (manager != null) {
			manager.terminalTxnCommandsiPP350.serialPort.disconnect();
			manager.close();
		}
		pad.close();
		System.setProperties(savedProperties);
	}

	@Test
	public void iPP350OnASerialPortIsConfiguredAtStart() throws Exception {
		final List<String> shown = new ArrayList<String>();
		// Every text the pad stub shows is recorded under the list's own lock; the assertions
		// search this record for the configuration commands.
		pad = IngenicoPinPad.serial(0, new PadInput("ipp350", new Properties(), false) {
			public void show(String text) {
				synchronized (shown) {
					shown.add(text);
				}
			}
		});
		System.setProperty("java.awt.headless", "true");
		// Maps the port name IPPEVT, which terminal.properties below gives as
		// smartCardReader.port, to the stub's local address and port.
		System.setProperty("javax.comm.port.IPPEVT", "127.0.0.1:" + pad.getPort());
		File home = Files.createTempDirectory("evt-ipp350").toFile();
		new File(home, "properties").mkdirs();
		new File(home, "conf").mkdirs();
		File instance = new File("home/INSTANCE_02");
		for (String name : new String[] { "properties/terminal.emv.properties", "properties/language.properties",
				"conf/EFTIssuerDataSetList.xml", "conf/EFTAcquirerDataSetList.xml", "conf/YESEFTTransactionLogEmpty.xml" }) {
			Files.copy(new File(instance, name).toPath(), new File(home, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(home, "properties/terminal.properties").toPath(), ("pinpad.name=iPP350-UK\n"
				+ "CPXIngenicoCardReader=true\nsmartCardReader.port=IPPEVT\nsmartCardReader.XPIbaudrate=115200\n"
				+ "cardPaymentSystem.class=yes.yeseft.cps.YESEPOSServerConnector\n").getBytes());
		// These bytes go under the P2P download file name; the last assertion expects the pad to
		// hold exactly these.
		byte[] file = "CONFIGURATION OF THE PIN PAD".getBytes();
		Files.write(new File(home, "properties/" + P2PCommandConstants.reqFileDwnldFileName).toPath(), file);
		Files.write(new File(home, "conf/YESEFTConfiguration.xml").toPath(), ("<YESEFTConfiguration><InstanceConfigurationList>"
				+ "<InstanceConfiguration><InstanceId>0</InstanceId><PropertiesDir>" + home.getPath() + "</PropertiesDir>"
				+ "<Language>en</Language><Country>GB</Country><InterfaceMethod>0</InterfaceMethod><Port>" + freePort()
				+ "</Port><MessagePort>" + freePort() + "</MessagePort><ReceiptPort>" + freePort() + "</ReceiptPort>"
				+ "<ReceiptDir>" + home.getPath() + "</ReceiptDir></InstanceConfiguration></InstanceConfigurationList>"
				+ "</YESEFTConfiguration>").getBytes());
		System.setProperty("MELVIRO_HOME", home.getPath());
		System.setProperty("conf.dir", home.getPath() + "/properties");
		// pinpadRestartTime is static and shared, so it is 0 only while the manager is built and
		// is restored in finally even if construction fails.
		int restart = P2PCommandConstants.pinpadRestartTime;
		P2PCommandConstants.pinpadRestartTime = 0;
		InitializingEVT.instance = 0;
		try {
			manager = new EVTTransactionManager(new EVTClassFactory(null), (InitializingEVT) null);
		} finally {
			P2PCommandConstants.pinpadRestartTime = restart;
		}

		assertFalse(EVTTransactionManager.IPPRAM_IP);
		assertNotNull(manager.terminalTxnCommandsiPP350.serialPortConnectioniPP350.YESPayserialConnection);
		String commands = shown.toString();
		// AIDs of the terminal's applications, the DOLs and the user interface
		assertTrue(commands, commands.contains("configuration command 81 13 00"));
		assertTrue(commands, commands.contains("configuration command 81 21 00"));
		assertTrue(commands, commands.contains("configuration command 81 05 01"));
		assertArrayEquals(file, pad.files.get(P2PCommandConstants.reqFileDwnldFileName));
	}

	/**
	 * Binds port 0 so the system picks an unused port, then closes it so the terminal can bind
	 * that number.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
