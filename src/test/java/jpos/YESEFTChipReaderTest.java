/*
 * Opens the device control for instance 1 on a temporary home whose terminal.properties names an
 * XPI reader on port XPIOPEN. The javax.comm.port.XPIOPEN property maps that port to the local TCP
 * port of an XpiPinPad server. After open, the tables the server recorded must hold data built
 * from the files copied out of home/INSTANCE_01. The finally block closes the serial link and the
 * pad and puts the property back.
 */
package jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;

import stubs.pinpad.PadInput;
import stubs.pinpad.XpiPinPad;

/**
 * Opening the device control on a VeriFone XPI reader loads the chip reader's EMV tables from
 * the terminal's applications and EMV data (XPI stand-in on the serial-port stand-in).
 */
public class YESEFTChipReaderTest {

	@Test
	public void openLoadsTheChipReaderTables() throws Exception {
		// Port 0 lets the server take a free port, read back with getPort().
		XpiPinPad pad = XpiPinPad.start(0, new PadInput("xpi", new Properties(), false));
		// Saved so that the finally block restores any earlier value instead of just clearing it.
		String saved = System.getProperty("javax.comm.port.XPIOPEN");
		System.setProperty("javax.comm.port.XPIOPEN", "127.0.0.1:" + pad.getPort());
		File home = Files.createTempDirectory("xpi-open").toFile();
		// Resolved against the working directory; the four files copied below come from this
		// instance folder.
		File instance = new File("home/INSTANCE_01");
		new File(home, "properties").mkdirs();
		new File(home, "conf").mkdirs();
		for (String name : new String[] { "properties/terminal.emv.properties", "properties/language.properties",
				"conf/EFTIssuerDataSetList.xml", "conf/EFTAcquirerDataSetList.xml" }) {
			Files.copy(new File(instance, name).toPath(), new File(home, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		FileWriter w = new FileWriter(new File(home, "properties/terminal.properties"));
		w.write("pinpad.name=VX820-XPI\nsmartCardReader.XPIclass=sts.drivers.cardholder.XPIInterFaceReader\n"
				+ "smartCardReader.port=XPIOPEN\nsmartCardReader.XPIbaudrate=9600\n"
				+ "cardPaymentSystem.class=yes.yeseft.cps.YESEPOSServerConnector\n");
		w.close();
		YESEFT yeseft = new YESEFT();
		try {
			yeseft.open(home.getPath(), 1);
			assertEquals("002", pad.tables.get("D16.01"));
			// Values are checked by prefix only; the table dump is the failure message.
			assertTrue(pad.tables.toString(), pad.tables.get("D15.00").startsWith("00|A000000003|VISA CREDIT"));
			assertTrue(pad.tables.toString(), pad.tables.get("D15.01").startsWith("01|A000000004|MASTERCARD"));
			assertTrue(pad.tables.toString(), pad.tables.containsKey("D14.01"));
		} finally {
			// Closed in finally, so a failed assertion still frees the port for later tests.
			yeseft.testVeriFone.MelviRoSerialPort.close();
			pad.close();
			if (saved == null) {
				System.clearProperty("javax.comm.port.XPIOPEN");
			} else {
				System.setProperty("javax.comm.port.XPIOPEN", saved);
			}
		}
	}
}
