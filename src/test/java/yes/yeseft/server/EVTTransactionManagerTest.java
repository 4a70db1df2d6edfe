/*
 * Builds one terminal for the whole class from a temporary copy of home/INSTANCE_01, with receipts
 * written to a folder and sent to a port. Its EPOS client points at a payment server stub on a
 * free port. Each test sends a POS request of numbered tag lines ending in 99=0 to the request
 * port through send, and reads tags back with tag. The manager, the receipt connection and the
 * BUSY flag are shared, so one test's request can still hold BUSY when the next test starts.
 */
package yes.yeseft.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.paymentserver.PaymentServer;
import yes.yeseft.server.swingevt.EVTClassFactory;
import yes.yeseft.server.swingevt.InitializingEVT;

/**
 * The EVT terminal's POS jobs, headless: a manager built as the program builds it (class factory,
 * YESEFT on the instance folder, socket dispatcher) against the payment server stand-in; POS
 * requests sent on the request port, the answers read back.
 */
public class EVTTransactionManagerTest {

	private static File home;
	private static int requestPort;
	private static int receiptPort;
	private static EVTTransactionManager manager;
	private static Socket receiptClient;
	private static PaymentServer paymentServer;
	private static Properties savedProperties;

	@BeforeClass
	public static void startTerminal() throws Exception {
		savedProperties = (Properties) System.getProperties().clone();
		System.setProperty("java.awt.headless", "true");
		home = Files.createTempDirectory("evt-home").toFile();
		File repoHome = new File("home/INSTANCE_01");
		copyDir(new File(repoHome, "properties"), new File(home, "properties"));
		copyDir(new File(repoHome, "conf"), new File(home, "conf"));
		new File(home, "receipts").mkdirs();
		// Writes evtkm.properties with a fixed CurrentRandomNumber value, replacing the copied
		// file.
		write(new File(home, "properties/evtkm.properties"), "CurrentRandomNumber=NDcxMTA4MTUwMDAwMDAwMQ==\n");
		// Appended, so the copied terminal.properties keeps its own entries and gets VAT_FLAG at
		// its end.
		Files.write(new File(home, "properties/terminal.properties").toPath(), "VAT_FLAG=true\n".getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		// the AMEX range allows no pre-authorisation here
		File issuers = new File(home, "conf/EFTIssuerDataSetList.xml");
		// String.replace changes every match; if the text isn't found, the file is written back
		// unchanged.
		write(issuers, new String(Files.readAllBytes(issuers.toPath())).replace("PWCB=\"false\" pre-auth=\"true\"",
				"PWCB=\"false\" pre-auth=\"false\""));

		Properties settings = new Properties();
		// Port 0 lets the stub pick its port, which getPort reads back for the client properties
		// below.
		settings.setProperty("port", "0");
		settings.setProperty("limit", "10000");
		settings.setProperty("home", home.getPath());
		paymentServer = PaymentServer.start(settings);
		int serverPort = paymentServer.getPort();
		write(new File(home, "properties/epos-api-client.properties"), "targetURL=https://127.0.0.1:" + serverPort
				+ "/epos\nstandbyURL=https://127.0.0.1:" + serverPort + "/epos\ntargetURI=urn:EPOSTransaction\n");

		requestPort = freePort();
		receiptPort = freePort();
		// A single instance 0 on the socket interface (InterfaceMethod 0), with receipts both
		// saved under receipts/ and sent on the receipt port.
		write(new File(home, "conf/YESEFTConfiguration.xml"), "<YESEFTConfiguration><InstanceConfigurationList>"
				+ "<InstanceConfiguration><InstanceId>0</InstanceId><PropertiesDir>" + home.getPath() + "</PropertiesDir>"
				+ "<Language>en</Language><Country>GB</Country><InterfaceMethod>0</InterfaceMethod>"
				+ "<Port>" + requestPort + "</Port><MessagePort>" + freePort() + "</MessagePort>"
				+ "<ReceiptPort>" + receiptPort + "</ReceiptPort><SendReceipt>true</SendReceipt>"
				+ "<ReceiptDir>" + home.getPath() + "/receipts</ReceiptDir><ReceiptWidth>36</ReceiptWidth>"
				+ "<Timeout>30</Timeout></InstanceConfiguration></InstanceConfigurationList></YESEFTConfiguration>");
		System.setProperty("MELVIRO_HOME", home.getPath());
		System.setProperty("conf.dir", home.getPath() + "/properties");

		InitializingEVT.instance = 0;
		manager = new EVTTransactionManager(new EVTClassFactory(null), (InitializingEVT) null);
		receiptClient = connect(receiptPort);
	}

	@AfterClass
	public static void stopTerminal() throws Exception {
		receiptClient.close();
		manager.close();
		paymentServer.stop();
		System.setProperties(savedProperties);
	}

	/**
	 * With the connector's hidden key names blank it finds no issuer data set and does not reach the
	 * stand-in, so the keyed sale is declined offline (5).
	 */
	@Test
	public void saleGivesTheResultTagsReceiptsAndLastResultRepeatsIt() throws Exception {
		// The keyed sale sends 1 reference, 2 type 0, 3 amount 1000 in minor units, 5 PAN and 6
		// expiry. The answer echoes reference and type and gives result 5, a masked PAN and amount
		// 1000 as tag 41.
		String answer = send("1=SALE1\n2=0\n3=1000\n5=4111111111111111\n6=1230\n99=0\n");
		assertEquals("SALE1", tag(answer, 1));
		assertEquals("0", tag(answer, 2));
		assertEquals("5", tag(answer, 3));
		assertEquals("1", tag(answer, 4));
		assertEquals("XXXX XXXX XXXX 1111", tag(answer, 6));
		assertEquals("1000", tag(answer, 41));
		assertTrue(answer, answer.endsWith("99=0"));

		String merchant = new String(Files.readAllBytes(new File(home, "receipts/MainReceipt.txt").toPath()));
		String customer = new String(Files.readAllBytes(new File(home, "receipts/CustomerReceipt.txt").toPath()));
		assertTrue(merchant, merchant.startsWith("MERCHANT RECEIPT") && merchant.contains("10.00"));
		assertTrue(customer, customer.startsWith("CUSTOMER RECEIPT") && customer.contains("XXXX XXXX XXXX 1111"));
		// The receipt port carries both receipts, marked MERCHANT: and CUSTOMER:.
		String onPort = readFor(receiptClient, 2000);
		assertTrue(onPort, onPort.contains("MERCHANT:MERCHANT RECEIPT") && onPort.contains("CUSTOMER:CUSTOMER RECEIPT"));

		// Type 35 asks for the last result again and must return the sale's answer character for
		// character.
		assertEquals(answer, send("2=35\n99=0\n"));
	}

	/** A VAT refund voucher (type 8, no card): the payment server's voucher is written for the POS. */
	@Test
	public void vatRefundVoucherIsApprovedAndWritten() throws Exception {
		// No card tags are sent; the answer gives result 1 and the amount 2500 as tag 41.
		String answer = send("1=VAT1\n2=8\n3=2500\n99=0\n");
		assertEquals("8", tag(answer, 2));
		assertEquals("1", tag(answer, 3));
		assertEquals("2500", tag(answer, 41));
		File voucher = new File(home, "VATRefundVoucher.txt");
		String text = "";
		// the dispatcher writes the voucher after the answer: wait until it is whole
		for (int i = 0; i < 50 && !text.contains("AMOUNT 2500"); i++) {
			Thread.sleep(100);
			text = voucher.exists() ? new String(Files.readAllBytes(voucher.toPath())) : "";
		}
		assertTrue(text, text.startsWith("VAT REFUND VOUCHER") && text.contains("AMOUNT 2500"));
	}

	/**
	 * Type 1 is a pre-authorisation: refused on a card range whose data set forbids it (the same card
	 * in a sale is not refused), and on one that allows it run on like a sale, not as a cash advance.
	 */
	@Test
	public void preAuthIsRefusedOnARangeWithoutPreAuth() throws Exception {
		// The 37… card's range was edited in startTerminal to forbid pre-authorisation, so type 1
		// gets result 9 while a sale on the same card gets 5.
		assertEquals("9", tag(send("1=PRE1\n2=1\n3=1000\n5=371449635398431\n6=1230\n99=0\n"), 3));
		assertEquals("5", tag(send("1=SALE2\n2=0\n3=1000\n5=371449635398431\n6=1230\n99=0\n"), 3));
		// On the 4111… card, type 1 is kept in the answer and ends with result 5, like the sale.
		String answer = send("1=PRE2\n2=1\n3=1000\n5=4111111111111111\n6=1230\n99=0\n");
		assertEquals("1", tag(answer, 2));
		assertEquals("5", tag(answer, 3));
	}

	/** A keyed card that the card checks refuse is not read again by the next request, which has no card. */
	@Test
	public void refusedCardIsNotUsedByTheNextRequest() throws Exception {
		assertEquals("9", tag(send("1=MAE1\n2=0\n3=1600\n5=675900000000000109\n6=1230\n99=0\n"), 3));
		// No PAN here: the answer is still 9 and tag 6 is empty, so the refused card's number
		// wasn't carried over.
		String answer = send("1=N1\n2=0\n3=1600\n99=0\n");
		assertEquals("9", tag(answer, 3));
		assertEquals("", tag(answer, 6));
	}

	@Test
	public void refundIsRunAsARefund() throws Exception {
		String answer = send("1=REF1\n2=20\n3=500\n5=4111111111111111\n6=1230\n99=0\n");
		assertEquals("20", tag(answer, 2));
		assertEquals("500", tag(answer, 41));
		// CustomerReceipt.txt is the same file the sale test reads, so this reads whatever the
		// latest transaction wrote.
		String customer = new String(Files.readAllBytes(new File(home, "receipts/CustomerReceipt.txt").toPath()));
		assertTrue(customer, customer.contains("REFUND"));
	}

	@Test
	public void requestWhileBusyGetsTheBusyAnswer() throws Exception {
		// the last test's request clears the flag only after its answer is written
		for (int i = 0; i < 100 && EVTTransactionManager.BUSY; i++) {
			Thread.sleep(100);
		}
		// BUSY is a public static flag, set here by hand; the busy answer is exactly 3=42 then
		// 99=0, and finally clears the flag for later tests.
		EVTTransactionManager.BUSY = true;
		try {
			assertEquals("3=42\n99=0", send("2=0\n3=100\n99=0\n"));
		} finally {
			EVTTransactionManager.BUSY = false;
		}
	}

	@Test
	public void requestWithoutTypeAndHideShowAreNotAnswered() throws Exception {
		// No type, type 90 and type 91: send would wait for a 99=0 that never comes, so each
		// answer is read in a 1.5 s window instead.
		String[] requests = { "3=100\n99=0\n", "2=90\n99=0\n", "2=91\n99=0\n" };
		for (int i = 0; i < requests.length; i++) {
			Socket pos = connect(requestPort);
			pos.getOutputStream().write(requests[i].getBytes());
			// readFor gives an empty string when nothing arrives before its timeout.
			assertEquals("", readFor(pos, 1500));
			pos.close();
		}
		assertFalse(EVTTransactionManager.BUSY);
	}

	@Test
	public void fileInterfaceAnswersInOutputTxt() throws Exception {
		File fileHome = fileInterfaceHome();
		File in = new File(fileHome, "in");
		File out = new File(fileHome, "out");
		EVTTransactionManager fileManager = startFileTerminal(fileHome);
		// The request file goes in after the terminal is running; output.txt is polled up to 100
		// times at 100 ms.
		write(new File(in, "input.txt"), "1=FILE1\n2=0\n3=700\n5=4111111111111111\n6=1230\n99=0\n");
		File output = new File(out, "output.txt");
		for (int i = 0; i < 100 && !output.exists(); i++) {
			Thread.sleep(100);
		}
		// Closed before reading so that it stops watching in/; the answer keeps the tag format of
		// socket answers, and input.txt has been taken away.
		fileManager.close();
		String answer = new String(Files.readAllBytes(output.toPath()));
		assertEquals("FILE1", tag(answer, 1));
		assertEquals("700", tag(answer, 41));
		assertTrue(answer, answer.endsWith("99=0"));
		assertFalse(new File(in, "input.txt").exists());
	}

	/**
	 * With its own output folder, a new request clears the answer that the last one left there, so
	 * the POS does not take it for the answer to this one (a request without a type gets none).
	 */
	@Test
	public void fileInterfaceClearsTheLastAnswerInTheOutputFolder() throws Exception {
		File fileHome = fileInterfaceHome();
		File in = new File(fileHome, "in");
		File out = new File(fileHome, "out");
		File output = new File(out, "output.txt");
		write(output, "1=OLD1\n2=0\n3=1\n99=0");
		EVTTransactionManager fileManager = startFileTerminal(fileHome);
		File input = new File(in, "input.txt");
		write(input, "3=100\n99=0\n");
		// Waits until the request file is taken, then 1.5 s more for any answer to appear.
		for (int i = 0; i < 100 && input.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		fileManager.close();
		assertFalse(input.exists());
		// The old output.txt is gone and no new one is written for a request without a type.
		assertFalse(output.exists());
	}

	/** A copy of the instance that takes its requests by files from in/ and answers in out/. */
	private static File fileInterfaceHome() throws Exception {
		File fileHome = Files.createTempDirectory("evt-file-home").toFile();
		copyDir(new File(home, "properties"), new File(fileHome, "properties"));
		copyDir(new File(home, "conf"), new File(fileHome, "conf"));
		File in = new File(fileHome, "in");
		File out = new File(fileHome, "out");
		in.mkdirs();
		out.mkdirs();
		write(new File(fileHome, "conf/YESEFTConfiguration.xml"), "<YESEFTConfiguration><InstanceConfigurationList>"
				+ "<InstanceConfiguration><InstanceId>0</InstanceId><PropertiesDir>" + fileHome.getPath() + "</PropertiesDir>"
				+ "<InterfaceMethod>1</InterfaceMethod><InputDir>" + in.getPath() + "</InputDir><OutputDir>" + out.getPath()
				+ "</OutputDir><MessagePort>" + freePort() + "</MessagePort><ReceiptPort>" + freePort() + "</ReceiptPort>"
				+ "<ReceiptDir>" + fileHome.getPath() + "</ReceiptDir></InstanceConfiguration></InstanceConfigurationList></YESEFTConfiguration>");
		return fileHome;
	}

	private static EVTTransactionManager startFileTerminal(File fileHome) throws Exception {
		// The home property is switched only while the terminal is built and is put back in
		// finally, so the shared terminal's value remains; conf.dir stays on the shared home's
		// properties.
		System.setProperty("MELVIRO_HOME", fileHome.getPath());
		EVTTransactionManager fileManager;
		try {
			fileManager = new EVTTransactionManager(new EVTClassFactory(null), (InitializingEVT) null);
		} finally {
			System.setProperty("MELVIRO_HOME", home.getPath());
		}
		return fileManager;
	}

	/**
	 * Reads until 99=0 appears anywhere in the text or the stream ends, with each read waiting up
	 * to 60 s; a request that gets no answer blocks until that timeout throws.
	 */
	private static String send(String request) throws Exception {
		Socket pos = connect(requestPort);
		pos.getOutputStream().write(request.getBytes());
		pos.setSoTimeout(60000);
		InputStream in = pos.getInputStream();
		StringBuffer answer = new StringBuffer();
		byte[] buffer = new byte[4096];
		while (answer.indexOf("99=0") < 0) {
			int len = in.read(buffer);
			if (len < 0) {
				break;
			}
			answer.append(new String(buffer, 0, len));
		}
		pos.close();
		return answer.toString();
	}

	/**
	 * Collects everything that arrives until millis pass with nothing new or the stream ends; the
	 * read timeout ends the collection instead of failing.
	 */
	private static String readFor(Socket socket, int millis) throws Exception {
		socket.setSoTimeout(millis);
		StringBuffer text = new StringBuffer();
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = socket.getInputStream().read(buffer)) > 0) {
				text.append(new String(buffer, 0, len));
			}
		} catch (java.net.SocketTimeoutException e) {
		}
		return text.toString();
	}

	/**
	 * Returns the value after the first '=' of the first line starting with the number and '=', or
	 * "" if absent; "41=" doesn't match tag 1.
	 */
	private static String tag(String message, int tag) {
		String[] lines = message.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(tag + "=")) {
				return lines[i].substring(lines[i].indexOf('=') + 1);
			}
		}
		return "";
	}

	/**
	 * Retries refused connections every 100 ms and rethrows after the 52nd failure, about 5 s,
	 * giving the terminal time to open its port.
	 */
	private static Socket connect(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * The source folder must exist, since listFiles returns null for a missing folder; subfolders
	 * are skipped and same-named files are replaced.
	 */
	private static void copyDir(File from, File to) throws Exception {
		to.mkdirs();
		File[] files = from.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
