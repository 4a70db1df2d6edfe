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
import yes.yeseft.server.evtinterface.EVTInterfaceQueueTest;

/**
 * The hospitality server on a copy of the shipped instance folder with the Ingenico stand-in as the
 * hand-held terminal: the instance starts and reports its status, the waiter lists the queue
 * (901), fetches a table (900) and leaves it for later, which puts it back in the queue.
 */
public class HospitalityServerTest {

	@Test
	public void waiterFetchesATableAndLeavesItForLater() throws Exception {
		Path home = Files.createTempDirectory("hospitality");
		copy(Paths.get("home/INSTANCE_01"), home.resolve("INSTANCE_01"));
		try (FileWriter w = new FileWriter(home.resolve("INSTANCE_01/properties/terminal.properties").toFile(), true)) {
			w.write("\npinpad.name=iWL250\n");
		}
		EVTInterfaceQueueTest.newStore(home.toFile());
		int posPort = EVTInterfaceQueueTest.freePort(), evtPort = EVTInterfaceQueueTest.freePort();
		int padPort = EVTInterfaceQueueTest.freePort();
		Files.write(home.resolve("conf/YESEFTConfiguration.xml"), ("<YESEFTConfiguration><InstanceConfigurationList>"
				+ "<InstanceConfiguration><InstanceId>0</InstanceId><PropertiesDir>" + home + "</PropertiesDir>"
				+ "<InterfaceMethod>0</InterfaceMethod><Port>" + posPort + "</Port><EVTHost>127.0.0.1</EVTHost><EVTPort>"
				+ evtPort + "</EVTPort><ShowConfirmTxnScreen>true</ShowConfirmTxnScreen></InstanceConfiguration>"
				+ "<InstanceConfiguration><InstanceId>1</InstanceId><Environment>2</Environment><PinPadPort>" + padPort
				+ "</PinPadPort></InstanceConfiguration></InstanceConfigurationList></YESEFTConfiguration>").getBytes());
		System.setProperty("MELVIRO_HOME", home.toString());

		PadInput waiter = new PadInput("pad", new Properties(), false);
		IngenicoPinPad.ip(padPort, waiter);
		HospitalityServer.main(new String[0]);
		File statusFile = home.resolve("conf/EVTInstanceStatus.properties").toFile();
		for (int i = 0; i < 100 && !statusFile.exists(); i++)
			Thread.sleep(100);
		Properties status = new Properties();
		try (FileInputStream in = new FileInputStream(statusFile)) {
			status.load(in);
		}
		assertEquals("0", status.getProperty("1"));

		try (Socket pos = new Socket("127.0.0.1", posPort)) {
			pos.getOutputStream().write("1=T1\n2=0\n3=2500\n97=12\n99=0\n".getBytes());
		}
		// Txn List, the first table, and the attendant cancels the confirmation
		waiter.add("2");
		waiter.add("1");
		assertEquals("3=48", waitForPoll(posPort, "3=48"));
		waiter.add("cancel");
		assertEquals("3=44", waitForPoll(posPort, "3=44"));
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

	static String waitForPoll(int posPort, String result) throws Exception {
		String answer = "";
		for (int i = 0; i < 100 && !answer.contains(result); i++) {
			Thread.sleep(100);
			try (Socket pos = new Socket("127.0.0.1", posPort)) {
				answer = EVTInterfaceQueueTest.exchange(pos, "1=T1\n2=40\n97=12\n99=0\n");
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
