/*
 * Tests the POS side of the queue. A StorageHandler keeps transactions by target reference (97) in
 * XML files under MELVIRO_HOME/conf. SocketInterface and FileInterface read key=value messages
 * ended by 99=0 and turn them into puts (2=0), polls (2=40) and deletes (2=41). The tests send
 * messages over TCP or as files, then read the replies and look straight into the store.
 */
package yes.yeseft.server.evtinterface;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransaction;

/** The POS side of the EVT interface queue: put, poll and delete by TCP and by files; the store. */
public class EVTInterfaceQueueTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	/**
	 * Runs before each test, so every test starts from an empty store under its own home.
	 */
	@Before
	public void emptyStore() throws Exception {
		home = tmp.newFolder("home");
		newStore(home);
		// Set after the files are written, because a StorageHandler made later reads its store
		// from this home.
		System.setProperty("MELVIRO_HOME", home.getPath());
	}

	/**
	 * Writes both the main store and its Temp copy as empty lists; the server tests reuse it.
	 */
	public static void newStore(File home) throws Exception {
		File conf = new File(home, "conf");
		conf.mkdirs();
		String empty = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EVTInterfaceTransactionList/>\n";
		Files.write(new File(conf, "EVTInterfaceTransaction.xml").toPath(), empty.getBytes());
		Files.write(new File(conf, "EVTInterfaceTransactionTemp.xml").toPath(), empty.getBytes());
	}

	/**
	 * Binds port 0 so the OS picks a free port, then closes the socket and returns the port
	 * number.
	 */
	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Daemon threads, so the interfaces, which are never stopped, do not keep the JVM running.
	 */
	static void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Takes what one read returns, at most 4096 bytes, as the whole reply; if nothing arrives
	 * within 5 s the read throws.
	 */
	public static String exchange(Socket pos, String request) throws Exception {
		pos.getOutputStream().write(request.getBytes());
		pos.setSoTimeout(5000);
		byte[] buf = new byte[4096];
		int len = pos.getInputStream().read(buf);
		return new String(buf, 0, len);
	}

	/**
	 * Returns null when getTransaction gives a negative index, meaning no entry has that
	 * reference.
	 */
	static String status(StorageHandler sh, String targetRef) {
		EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
		return sh.getTransaction(trans, targetRef) < 0 ? null : trans.getStatus();
	}

	@Test
	public void posPutsPollsAndDeletesOverTcp() throws Exception {
		StorageHandler sh = new StorageHandler();
		int port = freePort();
		start(new SocketInterface(sh, port));
		try (Socket pos = new Socket("127.0.0.1", port)) {
			OutputStream out = pos.getOutputStream();
			// a request without a target reference (97) is refused: nothing stored
			out.write("1=T0\n2=0\n3=1500\n99=0\n".getBytes());
			// an amount of 0 is refused too
			out.write("1=T0\n2=0\n3=0\n97=11\n99=0\n".getBytes());
			out.write("1=T1\n2=0\n3=2500\n97=12\n99=0\n".getBytes());
			assertEquals("1=T1\n2=40\n3=44\n97=12\n99=0\n", exchange(pos, "1=T1\n2=40\n97=12\n99=0\n"));
			// Only one entry exists, so neither of the two refused requests stored anything.
			assertEquals(1, sh.getTransactionList().getEVTInterfaceTransactionCount());
			assertEquals(2500, sh.getTransactionList().getEVTInterfaceTransaction(0).getTransAmount());
			// A poll for an unknown reference gets no field 1 and gets 3=47.
			assertEquals("2=40\n3=47\n97=11\n99=0\n", exchange(pos, "1=T0\n2=40\n97=11\n99=0\n"));

			// a pending entry is deleted (46), one in progress stays (48)
			assertEquals("1=T1\n3=46\n97=12\n99=0\n", exchange(pos, "1=T1\n2=41\n97=12\n99=0\n"));
			assertNull(status(sh, "12"));
			out.write("1=T2\n2=0\n3=900\n97=13\n99=0\n".getBytes());
			// A put gets no reply, so the test waits for it to be stored before reading the store.
			Thread.sleep(300);
			EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
			int index = sh.getTransaction(trans, "13");
			// Changes the status in the store directly; the interface must then see the new
			// status.
			trans.setStatus(EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS);
			sh.setTransaction(index, trans);
			assertEquals("1=T2\n3=48\n97=13\n99=0\n", exchange(pos, "1=T2\n2=41\n97=13\n99=0\n"));
			// nor may a new request overwrite it
			out.write("1=T3\n2=0\n3=100\n97=13\n99=0\n".getBytes());
			// The reply carries T2, the reference of the stored request, so the T3 request was not
			// applied.
			assertEquals("1=T2\n2=40\n3=48\n97=13\n99=0\n", exchange(pos, "1=T3\n2=40\n97=13\n99=0\n"));
		}
	}

	@Test
	public void pollAfterARefusedRequestInOneWriteIsAnswered() throws Exception {
		StorageHandler sh = new StorageHandler();
		add(sh, "51", EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS, 0, ago(0));
		int port = freePort();
		start(new SocketInterface(sh, port));
		try (Socket pos = new Socket("127.0.0.1", port)) {
			// the new request for the entry in progress is refused, the poll after it is answered
			assertEquals("1=T51\n2=40\n3=48\n97=51\n99=0\n",
					exchange(pos, "1=T2\n2=0\n3=100\n97=51\n99=0\n1=T51\n2=40\n97=51\n99=0\n"));
		}
	}

	@Test
	public void posPutsAndPollsByFiles() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		StorageHandler sh = new StorageHandler();
		start(new FileInterface(sh, in.getPath(), out.getPath()));
		drop(in, "Input5.txt", "1=T5\n2=0\n3=1999\n97=21\n99=0\n");
		// Has no 97, so it is refused.
		drop(in, "Input6.txt", "1=T6\n2=0\n3=1999\n99=0\n");
		// Waits until the interface has taken Input6 before the poll is dropped.
		waitGone(new File(in, "Input6.txt"));
		// the answer to a poll goes to the file of the message that put the entry
		drop(in, "Input7.txt", "1=T5\n2=40\n97=21\n99=0\n");
		assertEquals("1=T5\n2=40\n3=44\n97=21\n99=0\n", read(new File(out, "Output5.txt")));
		assertEquals(1, sh.getTransactionList().getEVTInterfaceTransactionCount());
		// No entry exists for 22, so the reply goes to Output8, named after the poll's own file.
		drop(in, "Input8.txt", "1=T9\n2=40\n97=22\n99=0\n");
		assertEquals("2=40\n3=47\n97=22\n99=0\n", read(new File(out, "Output8.txt")));
	}

	@Test
	public void storeSurvivesRestartAndRecoversFromItsShadowCopy() throws Exception {
		StorageHandler sh = new StorageHandler();
		int port = freePort();
		start(new SocketInterface(sh, port));
		try (Socket pos = new Socket("127.0.0.1", port)) {
			pos.getOutputStream().write("1=T1\n2=0\n3=700\n97=31\n99=0\n".getBytes());
			// Waits before closing the socket, so the put is stored first.
			Thread.sleep(300);
		}
		// A new handler reads the saved file, so the entry outlived the handler that stored it.
		assertEquals(EVTInterfaceConstants.STATUS_PENDING, status(new StorageHandler(), "31"));
		// a damaged store is set aside and rebuilt from the shadow copy
		File main = new File(home, "conf/EVTInterfaceTransaction.xml");
		Files.write(main.toPath(), "<EVTInterfaceTrans".getBytes());
		assertEquals(EVTInterfaceConstants.STATUS_PENDING, status(new StorageHandler(), "31"));
		// Counts the main store and the damaged copy set aside next to it; the Temp file's name
		// does not start with this prefix.
		assertEquals(2, new File(home, "conf").list((d, n) -> n.startsWith("EVTInterfaceTransaction.xml")).length);
	}

	@Test
	public void staleEntriesAreCleanedUp() throws Exception {
		StorageHandler sh = new StorageHandler();
		add(sh, "41", EVTInterfaceConstants.STATUS_PENDING, 40, null);
		add(sh, "42", EVTInterfaceConstants.STATUS_COMPLETE, 31, null);
		add(sh, "43", EVTInterfaceConstants.STATUS_PENDING, 5, null);
		add(sh, "44", EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS, 60, ago(12));
		add(sh, "45", EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS, 60, ago(2));
		add(sh, "46", EVTInterfaceConstants.STATUS_PARTIAL_COMPLETE, 600, null);
		// With a 30-minute limit: 41 (pending, 40 min old) and 42 (complete, 31 min) are removed,
		// 43 (5 min) stays, 44 (fetched 12 min ago) goes back to pending, 45 (fetched 2 min ago)
		// stays in progress, and 46 (partially complete) stays even at 600 min.
		sh.deleteStaleTransaction(30);
		assertNull(status(sh, "41"));
		assertNull(status(sh, "42"));
		assertEquals(EVTInterfaceConstants.STATUS_PENDING, status(sh, "43"));
		assertEquals(EVTInterfaceConstants.STATUS_PENDING, status(sh, "44"));
		assertEquals(EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS, status(sh, "45"));
		assertEquals(EVTInterfaceConstants.STATUS_PARTIAL_COMPLETE, status(sh, "46"));
		// A fresh handler finds 4 entries, so the cleanup was saved to disk.
		assertEquals(4, new StorageHandler().getTransactionList().getEVTInterfaceTransactionCount());
	}

	/**
	 * The 60000L literal makes the product a long before it is subtracted from the current time.
	 */
	static String ago(int minutes) {
		return new SimpleDateFormat(EVTInterfaceConstants.TRANS_DATE_PATTERN)
				.format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	/**
	 * Each entry has amount 100 and transaction reference "T" + ref; fetched may be null, meaning
	 * the entry has no fetch time.
	 */
	static void add(StorageHandler sh, String ref, String status, int minutes, String fetched) {
		EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
		trans.setTargetReference(ref);
		trans.setTransReference("T" + ref);
		trans.setTransAmount(100);
		trans.setStatus(status);
		trans.setInMessage("1=T" + ref + "\n2=0\n3=100\n97=" + ref + "\n99=0");
		trans.setMessageId("");
		trans.setDateTimeStamp(ago(minutes));
		trans.setFetchTimeStamp(fetched);
		sh.addTransaction(trans);
	}

	/**
	 * Writes under a .part name and then renames, so the file shows up under its final name only
	 * once it is complete.
	 */
	static void drop(File dir, String name, String text) throws Exception {
		File t = new File(dir, name + ".part");
		Files.write(t.toPath(), text.getBytes());
		assertTrue(t.renameTo(new File(dir, name)));
	}

	/**
	 * Polls every 50 ms for at most 5 s.
	 */
	static void waitGone(File f) throws Exception {
		for (int i = 0; i < 100 && f.exists(); i++)
			Thread.sleep(50);
		assertFalse(f.exists());
	}

	/**
	 * After the file appears, waits another 100 ms so the writer can finish before the file is
	 * read.
	 */
	static String read(File f) throws Exception {
		for (int i = 0; i < 100 && !f.exists(); i++)
			Thread.sleep(50);
		Thread.sleep(100);
		return new String(Files.readAllBytes(f.toPath()));
	}
}
