/*
 * Starts EVTInterfaceServer from a YESEFTConfiguration.xml written for instance 0, with one POS
 * port and one EVT port. A till puts two transactions. Terminal connections then list the queue
 * (901, answered 911 with a 96 list of ref;amount| pairs), fetch an entry (900) and post card
 * results. A second POS socket polls. The 50.00 sale is paid in parts, 2000 and then 3000, with a
 * decline between them, and the combined result goes both to the poll and to the till.
 */
package yes.yeseft.server.evtinterface;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.server.plugins.impl.ConfigReaderFactory;

/**
 * The queue as the hospitality server starts it: POS requests on Port, hand-held terminals on
 * EVTPort (list 901, fetch 900, post results), split payments and the result for the POS.
 */
public class EVTInterfaceServerTest {

	@Test
	public void terminalListsFetchesAndPaysASplitTransaction() throws Exception {
		File home = Files.createTempDirectory("evthome").toFile();
		EVTInterfaceQueueTest.newStore(home);
		int posPort = EVTInterfaceQueueTest.freePort(), evtPort = EVTInterfaceQueueTest.freePort();
		Files.write(new File(home, "conf/YESEFTConfiguration.xml").toPath(),
				("<YESEFTConfiguration><InstanceConfigurationList><InstanceConfiguration><InstanceId>0</InstanceId>"
						+ "<InterfaceMethod>0</InterfaceMethod><Port>" + posPort + "</Port><EVTPort>" + evtPort
						+ "</EVTPort><DeleteTransAfterMin>30</DeleteTransAfterMin></InstanceConfiguration>"
						+ "</InstanceConfigurationList></YESEFTConfiguration>").getBytes());
		// Set before the configuration is read, since the written file lies under this home.
		System.setProperty("MELVIRO_HOME", home.getPath());
		new EVTInterfaceServer(ConfigReaderFactory.getInstance().readConfig());

		try (Socket till = new Socket("127.0.0.1", posPort); Socket poll = new Socket("127.0.0.1", posPort)) {
			// Both puts go in one write; the amount 50.00 is later listed as 5000.
			till.getOutputStream().write("1=T1\n2=0\n3=50.00\n97=12\n99=0\n1=T2\n2=0\n3=1000\n97=14\n99=0\n".getBytes());
			Thread.sleep(300);
			assertEquals("2=911\n96=12;5000|14;1000|\n99=0\n", terminal(evtPort, "2=901\n99=0\n"));
			// The fetch returns the entry as a put message, with the amount in minor units.
			assertEquals("1=T1\n2=0\n3=5000\n97=12\n99=0\n", terminal(evtPort, "2=900\n97=12\n99=0\n"));
			assertEquals("1=T1\n2=40\n3=48\n97=12\n99=0\n", EVTInterfaceQueueTest.exchange(poll, "1=T1\n2=40\n97=12\n99=0\n"));
			// an entry in progress is neither listed nor fetched again
			assertEquals("2=911\n96=14;1000|\n99=0\n", terminal(evtPort, "2=901\n99=0\n"));
			assertEquals("99=0\n", terminal(evtPort, "2=900\n97=12\n99=0\n"));

			// 20.00 paid, the rest later
			post(evtPort, "1=T1\n2=0\n3=1\n41=2000\n44=1\n97=12\n99=0\n");
			// After 2000 of 5000 is paid the poll gets 3=45, and the list below shows the
			// remaining 3000.
			assertEquals("1=T1\n2=40\n3=45\n97=12\n99=0\n", EVTInterfaceQueueTest.exchange(poll, "1=T1\n2=40\n97=12\n99=0\n"));
			assertEquals("2=911\n96=12;3000|14;1000|\n99=0\n", terminal(evtPort, "2=901\n99=0\n"));
			assertEquals("1=T1\n2=0\n3=3000\n97=12\n99=0\n", terminal(evtPort, "2=900\n97=12\n99=0\n"));
			// a declined card, then the rest paid
			post(evtPort, "1=T1\n2=0\n3=4\n41=3000\n97=12\n--1=T1\n2=0\n3=1\n41=3000\n97=12\n99=0\n");

			// the till that put the transaction gets the result, and so does a poll
			String result = EVTInterfaceQueueTest.exchange(poll, "1=T1\n2=40\n97=12\n99=0\n");
			// Three responses come back in the order they were posted: 2000 approved (1), the
			// decline (4), then 3000 approved (1).
			TransactionResponse[] responses = new RequestResponseParser().parseMultipleResponse(result);
			assertEquals(3, responses.length);
			assertEquals(1, responses[0].getTxnResult());
			assertEquals(2000, responses[0].getTotalAmount());
			assertEquals(4, responses[1].getTxnResult());
			assertEquals(1, responses[2].getTxnResult());
			assertEquals(3000, responses[2].getTotalAmount());
			assertFalse(result.contains("TXN_COMPLETE"));
			till.setSoTimeout(5000);
			// Reads exactly as many bytes as the poll's answer, so the till must have received the
			// same text.
			assertEquals(result, new String(till.getInputStream().readNBytes(result.length())));
			// Deleting after completion is answered with 3=49.
			assertEquals("1=T1\n3=49\n97=12\n99=0\n", EVTInterfaceQueueTest.exchange(poll, "1=T1\n2=41\n97=12\n99=0\n"));
		}
	}

	static String terminal(int evtPort, String request) throws Exception {
		try (Socket s = new Socket("127.0.0.1", evtPort)) {
			return EVTInterfaceQueueTest.exchange(s, request);
		}
	}

	/**
	 * Closes without reading a reply and sleeps 300 ms, so the server has applied the results
	 * before the next assertion.
	 */
	static void post(int evtPort, String responses) throws Exception {
		try (Socket s = new Socket("127.0.0.1", evtPort)) {
			s.getOutputStream().write(responses.getBytes());
		}
		Thread.sleep(300);
	}
}
