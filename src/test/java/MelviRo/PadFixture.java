/*
 * Builds terminal state for PIN pad driver tests without running the EVT program. home creates a
 * temporary instance folder with a terminal.properties that names the card reader port. yeseft
 * fills an STSEMVTerminal with fixed EMV tag values and attaches a headless Manager. card builds
 * the Properties that tests pass to PadInput.
 */
package MelviRo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import jpos.YESEFT;
import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.hospitality.HospitalityServer;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;

/**
 * The terminal objects the PIN pad drivers work with, without the EVT program: an instance
 * folder, a YESEFT holding the EMV data of a UK terminal and a headless EVT manager.
 */
public class PadFixture {

	/** The EVT manager of a headless instance; its constructor is never run. */
	static class Manager extends EVTTransactionManager {
		Manager() throws Exception {
			// The casts pick the EVTTransactionManager constructor that takes a JVTClassFactory
			// and a HospitalityServer.
			super((JVTClassFactory) null, (HospitalityServer) null);
		}

		/**
		 * These overrides are no-ops, so driver calls to them do nothing.
		 */
		public void displayUserMessage(String message) {
		}

		public void enablePinBypassButtons() {
		}
	}

	public static File home(String port) throws IOException {
		// Each call makes a new temporary folder, so tests don't share instance files.
		File home = Files.createTempDirectory("pinpad").toFile();
		new File(home, "properties").mkdirs();
		FileWriter w = new FileWriter(new File(home, "properties/terminal.properties"));
		// The port argument becomes smartCardReader.port, the name that tests map to a TCP address
		// through the system property javax.comm.port.<name>.
		w.write("smartCardReader.port=" + port + "\nsmartCardReader.XPIbaudrate=9600\nterminalLogging.level=4\n");
		w.close();
		return home;
	}

	public static YESEFT yeseft(File home) throws Exception {
		YESEFT yeseft = new YESEFT();
		yeseft.terminal = new STSEMVTerminal();
		String[] tags = { "5F2A", "0826", "5F36", "02", "9F1A", "0826", "9F33", "E0F8C8", "9F35", "22", "9F40", "F000F0A001",
		        "9F1C", "3132333435363738", "9F1B", "00002710", "9F49", "9F3704", "9F03", "000000000000", "9F04", "00000000",
		        "9F09", "008C", "97", "9F0802", "9F02", "000000000000", "9C", "00", "9F39", "05", "9A", "000000", "9F21", "000000", "9F15", "5999", "9F16", "313233343536373839303132333435" };
		// The array holds flat tag and hex-value pairs, so the loop steps by two.
		for (int i = 0; i < tags.length; i += 2)
			put(yeseft, tags[i], tags[i + 1]);
		String[] perRid = { "9F1B", "00002710", "DF0D", "F040008800", "DF0E", "0010000000", "DF0F", "F040049800", "DF01", "00",
		        "DF02", "00000000", "DF03", "00", "9F09", "008C", "DF31", "03E8" };
		yeseft.terminal.terminalData.put("ISSDS", new EFTIssuerDataSetList());
		// The nine pairs are stored three times, under the plain tag and with .V and .M appended,
		// e.g. DF0D, DF0D.V and DF0D.M: 27 entries in all.
		for (String ext : new String[] { "", ".V", ".M" })
			for (int i = 0; i < perRid.length; i += 2)
				put(yeseft, perRid[i] + ext, perRid[i + 1]);
		// allocateInstance creates the Manager without running any constructor or field
		// initialiser, so its fields keep default values except instanceDir, set below.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		EVTTransactionManager manager = (EVTTransactionManager) unsafe.getClass()
		        .getMethod("allocateInstance", Class.class).invoke(unsafe, Manager.class);
		// TerminalInitializeriPP350 receives this value in the tests through
		// getEVTManager().instanceDir.
		manager.instanceDir = home.getPath();
		yeseft.setEVTManager(manager);
		return yeseft;
	}

	public static void put(YESEFT yeseft, String tag, String hex) {
		byte[] value = Hex.fromString(hex);
		// The TLV length comes from the decoded bytes, e.g. E0F8C8 gives 3.
		yeseft.terminal.terminalData.put(tag, new STSBerTlv(tag, value.length, value));
	}

	public static Properties card(String pan, String expiry, String pin) {
		Properties card = new Properties();
		card.setProperty("pan", pan);
		card.setProperty("expiry", expiry);
		card.setProperty("pin", pin);
		card.setProperty("label", "TEST CARD");
		card.setProperty("name", "TEST/CARDHOLDER");
		return card;
	}
}
