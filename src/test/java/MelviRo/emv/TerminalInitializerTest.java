package MelviRo.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

import MelviRo.PadFixture;
import MelviRo.drivers.common.test;
import jpos.YESEFT;
import sts.common.STSAid;
import sts.common.STSKey;
import stubs.pinpad.PadInput;
import stubs.pinpad.XpiPinPad;
import yes.util.Hex;

/**
 * The chip reader's EMV tables loaded on the XPI stand-in: EST and MVT templates and records
 * for the two RIDs, their AIDs and the CA public key.
 */
public class TerminalInitializerTest {

	@Test
	public void tablesAreLoadedIntoTheChipReader() throws Exception {
		XpiPinPad pad = XpiPinPad.start(0, new PadInput("xpi", new Properties(), false));
		System.setProperty("javax.comm.port.CHIP", "127.0.0.1:" + pad.getPort());
		File home = PadFixture.home("CHIP");
		YESEFT yeseft = PadFixture.yeseft(home);
		yeseft.testVeriFone = new test("CHIP", 9600);
		try {
			yeseft.terminal.applicationList.add(new STSAid(Hex.fromString("A0000000031010"), "VISA"));
			yeseft.terminal.applicationList.add(new STSAid(Hex.fromString("A0000000032010"), "VISA ELECTRON"));
			yeseft.terminal.applicationList.add(new STSAid(Hex.fromString("A0000000041010"), "MASTERCARD"));
			yeseft.terminal.terminalKeys.put("A00000000392", new STSKey("A00000000392", new byte[176], 3, new byte[20]));
			for (String tag : ("DF32 DF34 DF37 DF38 DF39 DF40 DF41 DF42 DF43 DF44 DF45 9F53 9F01 DF48 DF49 DF50 DF51 DF52 "
			        + "DF53 DF54 DF55 DF56 DF57 DF58 DF59 DF70 DF35 DF36").split(" "))
				for (String ext : new String[] { "", ".V", ".M" })
					PadFixture.put(yeseft, tag + ext, "01");

			assertTrue(new TerminalInitializer(home.getPath()).initialize(yeseft));
			assertEquals("002", pad.tables.get("D16.01"));
			assertEquals("002", pad.tables.get("D16.02"));
			assertTrue(pad.tables.get("D15.00").startsWith("00|A000000003|VISA"));
			assertTrue(pad.tables.get("D15.01").startsWith("01|A000000004|MASTERCARD"));
			assertTrue(pad.tables.containsKey("D13.00.02"));
			assertTrue(pad.tables.containsKey("D14.01"));
			assertTrue(pad.tables.containsKey("D11.A000000003.92"));
		} finally {
			yeseft.testVeriFone.MelviRoSerialPort.close();
			pad.close();
		}
	}
}
