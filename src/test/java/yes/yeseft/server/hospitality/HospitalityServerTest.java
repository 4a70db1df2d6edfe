package yes.yeseft.server.hospitality;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.Test;

import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;
import yes.api.client.PaymentServerFixture;
import yes.yeseft.server.evtinterface.EVTInterfaceQueueTest;

/**
 * The hospitality server on a copy of the shipped instance folder with the Ingenico stand-in as the
 * hand-held terminal: the instance starts and reports its status, the waiter lists the queue
 * (901), fetches a table (900) and leaves it for later, which puts it back in the queue.
 */
public class HospitalityServerTest {

	private static int posPort;
	private static PadInput waiter;
	private static IngenicoPinPad pad;

	/** One server for the class: the instance managers and the POS integrator are per process. */
	private static synchronized void start() throws Exception {
		if (waiter != null)
			return;
		PaymentServerFixture.start();
		Path home = Files.createTempDirectory("hospitality");
		copy(Paths.get("home/INSTANCE_01"), home.resolve("INSTANCE_01"));
		try (FileWriter w = new FileWriter(home.resolve("INSTANCE_01/properties/terminal.properties").toFile(), true)) {
			w.write("\npinpad.name=iWL250\n");
		}
		EVTInterfaceQueueTest.newStore(home.toFile());
		Files.createDirectories(home.resolve("properties"));
		Files.copy(Paths.get("home/properties/evtkm.properties"), home.resolve("properties/evtkm.properties"));
		posPort = EVTInterfaceQueueTest.freePort();
		int evtPort = EVTInterfaceQueueTest.freePort();
		int padPort = EVTInterfaceQueueTest.freePort();
		Files.write(home.resolve("conf/YESEFTConfiguration.xml"), ("<YESEFTConfiguration><InstanceConfigurationList>"
				+ "<InstanceConfiguration><InstanceId>0</InstanceId><PropertiesDir>" + home + "</PropertiesDir>"
				+ "<InterfaceMethod>0</InterfaceMethod><Port>" + posPort + "</Port><EVTHost>127.0.0.1</EVTHost><EVTPort>"
				+ evtPort + "</EVTPort><ShowConfirmTxnScreen>true</ShowConfirmTxnScreen></InstanceConfiguration>"
				+ "<InstanceConfiguration><InstanceId>1</InstanceId><Environment>2</Environment><PinPadPort>" + padPort
				+ "</PinPadPort></InstanceConfiguration></InstanceConfigurationList></YESEFTConfiguration>").getBytes());
		System.setProperty("MELVIRO_HOME", home.toString());

		// its AID (A0000000041010) holds DLE bytes, which the pad's reply stuffs
		waiter = new PadInput("pad", PadInput.load("stubs/pinpad/mastercard.properties"), false);
		pad = IngenicoPinPad.ip(padPort, waiter);
		HospitalityServer.main(new String[0]);
		File statusFile = home.resolve("conf/EVTInstanceStatus.properties").toFile();
		Properties status = new Properties();
		// the file shows up before the server has written the status into it
		for (int i = 0; i < 100 && status.getProperty("1") == null; i++) {
			Thread.sleep(100);
			if (statusFile.exists())
				try (FileInputStream in = new FileInputStream(statusFile)) {
					status.load(in);
				}
		}
		assertEquals("0", status.getProperty("1"));
		// at exit the server's shutdown handler stops the menu loop; the waiter then answers the
		// menu the pad still shows, so that the handler can reach the pad
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			waiter.add("3");
		}));
	}

	@Test
	public void waiterFetchesATableAndLeavesItForLater() throws Exception {
		start();
		try (Socket pos = new Socket("127.0.0.1", posPort)) {
			pos.getOutputStream().write("1=T1\n2=0\n3=2500\n97=12\n99=0\n".getBytes());
		}
		// Txn List, the first table, and the attendant cancels the confirmation
		waiter.add("2");
		waiter.add("1");
		assertEquals("3=48", waitForPoll(posPort, "3=48"));
		waiter.add("cancel");
		assertEquals("3=44", waitForPoll(posPort, "3=44"));
	}

	/**
	 * An X report (36) that the POS queues is the payment server's totals printed on the pad; a
	 * chip sale reads the card with its PIN on the pad, the waiter refuses the referral, the card
	 * leaves the reader at the stop and the table goes back to the queue (Continue Later).
	 */
	@Test
	public void queuedReportPrintsAndRefusedChipSaleGoesBackToTheQueue() throws Exception {
		start();
		try (Socket pos = new Socket("127.0.0.1", posPort)) {
			pos.getOutputStream().write("1=X1\n2=36\n3=0\n97=20\n99=0\n".getBytes());
		}
		// Enter Txn No. 20, the one entry listed, OK
		for (String answer : new String[] { "1", "20", "1", "enter" })
			waiter.add(answer);
		assertEquals("\n3=0\n", waitForPoll(posPort, "1=X1\n2=40\n97=20\n99=0\n", "\n3=0\n", 100));
		assertTrue(pad.printed.toString(), pad.printed.contains("X-Report"));

		try (Socket pos = new Socket("127.0.0.1", posPort)) {
			pos.getOutputStream().write("1=T4\n2=0\n3=1200\n97=14\n99=0\n".getBytes());
		}
		// table 14, OK, card and PIN, Call Bank, Accept, Reject, then Continue Later
		for (String answer : new String[] { "1", "14", "1", "enter", "insert", "4321", "enter", "enter", "1", "3" })
			waiter.add(answer);
		assertEquals("3=48", waitForPoll(posPort, "1=T4\n2=40\n97=14\n99=0\n", "3=48", 100));
		assertEquals("3=44", waitForPoll(posPort, "1=T4\n2=40\n97=14\n99=0\n", "3=44", 300));
		for (String delete : new String[] { "1=T4\n2=41\n97=14\n99=0\n", "1=X1\n2=41\n97=20\n99=0\n" })
			try (Socket pos = new Socket("127.0.0.1", posPort)) {
				EVTInterfaceQueueTest.exchange(pos, delete);
			}
	}

	static String waitForPoll(int posPort, String result) throws Exception {
		return waitForPoll(posPort, "1=T1\n2=40\n97=12\n99=0\n", result, 100);
	}

	static String waitForPoll(int posPort, String poll, String result, int tries) throws Exception {
		String answer = "";
		for (int i = 0; i < tries && !answer.contains(result); i++) {
			Thread.sleep(100);
			try (Socket pos = new Socket("127.0.0.1", posPort)) {
				answer = EVTInterfaceQueueTest.exchange(pos, poll);
			}
		}
		return answer.contains(result) ? result : answer;
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
