/*
 * Tests YESEFTTransactionManager's offline log under a home whose conf/ holds the empty template.
 * A transaction that is added must be unreadable as plain XML on disk. A later getInstance call
 * with the same path and IDs reads back the transaction and its totals. Removals and totals resets
 * also persist. The last test checks that short terminal and merchant IDs still let the log
 * round-trip.
 */
package yes.yeseft.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offline store: a transaction kept while the server is away is written encrypted under conf/,
 * read back by the next manager, and gone once it has been sent and removed.
 */
public class YESEFTTransactionManagerTest {
	/**
	 * Eight characters; the last test uses shorter IDs.
	 */
	private static final String TID = "22160001";
	/**
	 * Fifteen characters.
	 */
	private static final String MID = "000000012345678";

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void storedTransactionIsEncryptedReplayedAndRemoved() throws Exception {
		File conf = newHome();
		String path = home.getRoot().getPath();
		String request = "<EMVCaptureRequest><TransReference>R1</TransReference><Amnt>1234</Amnt></EMVCaptureRequest>";

		YESEFTTransactionManager store = YESEFTTransactionManager.getInstance(path, TID, MID);
		assertNotNull(store);
		// After a reload this call shows up as debit total 1234 and debit count 1.
		store.addYESEFTTransaction(request, true, true, 1234);

		String onDisk = new String(Files.readAllBytes(new File(conf, "YESEFTTransactionLog.xml").toPath()), "UTF-8");
		// Passes only if neither the element name nor the root name appears as plain text.
		assertFalse("log must be encrypted", onDisk.contains("TransReference") || onDisk.contains("YESEFTTransactionLog"));

		// Must see what the first manager stored, so the log was written and read back from disk.
		YESEFTTransactionManager next = YESEFTTransactionManager.getInstance(path, TID, MID);
		assertEquals(1, next.getTransactionLogCount());
		assertEquals(request, next.getYESEFTTransaction(0));
		assertEquals(1234, next.getTotalDebits());
		assertEquals(1, next.getTotalDebitNoTrans());

		next.removeYESEFTTransaction(0);
		assertEquals(0, YESEFTTransactionManager.getInstance(path, TID, MID).getTransactionLogCount());
	}

	@Test
	public void declinedAndRefundTotalsAreKeptApart() throws Exception {
		newHome();
		YESEFTTransactionManager store = YESEFTTransactionManager.getInstance(home.getRoot().getPath(), TID, MID);
		// Adds 500 to the credit total and counts one credit.
		store.updateTotals(true, false, 500);
		// Counts one decline and adds its 700 to neither the credit nor the debit total.
		store.updateTotals(false, true, 700);
		YESEFTTransactionManager next = YESEFTTransactionManager.getInstance(home.getRoot().getPath(), TID, MID);
		assertEquals(500, next.getTotalCredits());
		assertEquals(1, next.getTotalCreditNoTrans());
		assertEquals(1, next.getTotalDeclinedNoTrans());
		assertEquals(0, next.getTotalDebits());
		next.resetTotals();
		assertEquals(0, YESEFTTransactionManager.getInstance(home.getRoot().getPath(), TID, MID).getTotalCredits());
	}

	@Test
	public void shortTerminalAndMerchantIdsStillKeepTheLog() throws Exception {
		newHome();
		String path = home.getRoot().getPath();
		YESEFTTransactionManager store = YESEFTTransactionManager.getInstance(path, "2216", "12345678");
		assertNotNull(store);
		// With the flags true, false this entry counts as a credit of 100.
		store.addYESEFTTransaction("<EMVCaptureRequest/>", true, false, 100);
		YESEFTTransactionManager next = YESEFTTransactionManager.getInstance(path, "2216", "12345678");
		assertEquals(1, next.getTransactionLogCount());
		assertEquals(100, next.getTotalCredits());
	}

	/** The empty log template in conf/ and a logs/ folder; returns conf/. */
	private File newHome() throws Exception {
		File conf = home.newFolder("conf");
		home.newFolder("logs");
		// The path is relative, so the test must run from the project root, where the shipped home
		// folder lies.
		Files.copy(Paths.get("home/INSTANCE_01/conf/YESEFTTransactionLogEmpty.xml"), new File(conf, "YESEFTTransactionLogEmpty.xml").toPath());
		return conf;
	}
}
