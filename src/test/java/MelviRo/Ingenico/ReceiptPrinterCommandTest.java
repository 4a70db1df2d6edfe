/*
 * Tests the receipt printer commands sent over MelviRoEthernet to an IngenicoPinPad test pad. Each
 * test that needs a link finds a free port by opening and closing a ServerSocket on port 0, then
 * has the driver listen there. One test checks status frames, chunking and the printed lines of a
 * 16-line receipt. Another checks that chunking a text without newlines loses nothing, and the
 * last drives a reconnect through hand-made sockets.
 */
package MelviRo.Ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import MelviRo.PadFixture;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import MelviRo.drivers.Ethernet.MelviRoEthernet;
import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;
import yes.util.Hex;

/**
 * A receipt printed on the iWL250's printer over the IP link (the PIN pad stand-in connects to
 * the terminal's pin pad port).
 */
public class ReceiptPrinterCommandTest {

	@Test
	public void receiptIsPrintedWholeOnTheIWL250() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		// Port 0 lets the system choose a free port, and closing the probe frees that port for the
		// driver's listener.
		int port = probe.getLocalPort();
		probe.close();
		PadInput input = new PadInput("iwl250", new Properties(), false);
		IngenicoPinPad pad = IngenicoPinPad.ip(port, input);
		MelviRoEthernet link = new MelviRoEthernet();
		link.setPinPadPort(port);
		try {
			assertEquals("Connected", link.Connect());
			assertEquals("06020004FAFEFE0003", link.checkConnection_Temp());
			ReceiptPrinterCommand printer = new ReceiptPrinterCommand(PadFixture.home("IWL").getPath());
			printer.setIPObject(link);
			// the pad starts in another font and format than the 42-column bold the receipts use
			assertEquals("0601", printer.getPrinterStatus());
			printer.setPrintFont(TerminalCommandConstants.font42col);
			printer.setPrintFormat(TerminalCommandConstants.boldFormat);
			assertEquals("06020008FA0000060190000003", printer.getPrinterStatus());

			StringBuilder receipt = new StringBuilder();
			for (int i = 1; i <= 15; i++)
				receipt.append("ITEM ").append(i).append("            ").append(i).append(".00\n");
			receipt.append("TOTAL 120.00");
			ArrayList chunks = printer.receiptChunk(receipt.toString());
			for (Object chunk : chunks)
				printer.printReceipt((String) chunk);
			printer.paperFeed();
			assertEquals(2, chunks.size());
			// All 16 lines arrive separately, without their newlines, even though they were sent
			// in two chunks.
			assertEquals(16, pad.printed.size());
			assertEquals("ITEM 1            1.00", pad.printed.get(0));
			assertEquals("TOTAL 120.00", pad.printed.get(15));
		} finally {
			link.disconnect();
			pad.close();
		}
	}

	@Test
	public void longReceiptWithoutNewlinesIsCutIntoWholeChunks() throws Exception {
		StringBuilder receipt = new StringBuilder();
		for (int i = 0; i < 300; i++)
			receipt.append((char) ('A' + i % 26));
		ArrayList chunks = new ReceiptPrinterCommand(PadFixture.home("IWL").getPath()).receiptChunk(receipt.toString());
		assertEquals(2, chunks.size());
		// 300 characters with no newline still give two chunks, and their concatenation equals the
		// input, so no character is dropped or repeated at the cut.
		assertEquals(receipt.toString(), chunks.get(0) + (String) chunks.get(1));
	}

	/** A pad that closes its connection is waited for again, and the next command reaches the new one. */
	@Test(timeout = 60000)
	public void padThatClosesItsConnectionIsAcceptedAgain() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		MelviRoEthernet link = new MelviRoEthernet();
		link.setPinPadPort(port);
		link.setTimeOut(5000);
		CountDownLatch firstAccepted = new CountDownLatch(1);
		Thread pads = new Thread(() -> {
			try {
				// connect retries until the driver listens, since Connect may not have opened its
				// socket when the thread starts. The first pad closes at once so the driver has to
				// accept again.
				connect(port).close();
				// the second pad comes once the driver has given up its listening socket
				firstAccepted.await();
				try (Socket second = connect(port)) {
					DataInputStream in = new DataInputStream(second.getInputStream());
					// The pad reads a two-byte unsigned length, then that many bytes, consuming
					// the whole command before answering.
					in.readFully(new byte[in.readUnsignedShort()]);
					OutputStream out = second.getOutputStream();
					// The reply is a two-byte length 0003 followed by three bytes. The final read
					// holds the socket open until the driver sends another byte or closes.
					out.write(Hex.fromString("0003414243"));
					out.flush();
					in.read();
				}
			} catch (Exception e) {
			}
		});
		// As a daemon, the thread can't keep the JVM alive if its socket reads are left blocked;
		// its exceptions are ignored, and the main thread's assertions decide the test.
		pads.setDaemon(true);
		pads.start();
		try {
			assertEquals("Connected", link.Connect());
			// The latch is released only after Connect has accepted the first pad, so the second
			// pad connects to a driver already past that accept.
			firstAccepted.countDown();
			// The call with no command returns null. The next call, with 0102, gets the second
			// pad's three bytes back inside a frame.
			assertNull(link.physicalLayer(null, 5000, "non-interactive"));
			assertEquals("06020005FA4142430003", Hex.toString(link.physicalLayer(Hex.fromString("0102"), 5000, "non-interactive")));
		} finally {
			link.disconnect();
		}
	}

	/**
	 * This retries every 100 ms until something accepts on the port; only the test's 60-second
	 * timeout bounds the loop.
	 */
	private static Socket connect(int port) throws InterruptedException {
		while (true) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
	}
}
