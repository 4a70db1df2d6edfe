package jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.util.Hex;

/**
 * The device control driven the way the console tester drives it, on a copy of the shipped
 * terminal folder. The card payment system's hidden strings are blank, so its issuer data set look-up
 * (under a blank key) finds nothing, getApproval answers 9 (no host decision) without calling the
 * payment server, and the transaction ends declined offline; the card checks before it refuse bad cards
 * with their own messages.
 */
public class YESEFTTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private YESEFT yeseft;

	@Before
	public void openTerminal() throws Exception {
		Path from = Paths.get("home/INSTANCE_01");
		Path to = folder.getRoot().toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		yeseft = new YESEFT();
		yeseft.open(to.toString(), 0);
		yeseft.claim(5000);
		yeseft.setDeviceEnabled(true);
	}

	@After
	public void closeTerminal() throws Exception {
		yeseft.release();
		yeseft.close();
	}

	private void keyedSale(String reference, long amount, String pan, String expiry) throws JposException {
		yeseft.setTransactionType(0);
		yeseft.setAmount(amount);
		yeseft.setAmountOther(0);
		yeseft.setChipStripeOrKeyed(81);
		yeseft.setKeyedCardDetails("\u001F" + pan + "\u001F" + expiry);
		yeseft.authorizeSales(reference, 5000);
	}

	@Test
	public void keyedSaleEndsDeclinedOfflineWithoutAHostDecision() throws Exception {
		keyedSale("R1", 1234, "4111111111111111", "2812");
		assertEquals(5, yeseft.getTransactionResult());
		assertEquals("4111111111111111", yeseft.getApplPAN());
		assertEquals("281231", yeseft.getApplExpirationDate());
		assertEquals("VISA", yeseft.getApplLabel());
		assertEquals("22160001", yeseft.getTerminalID());
		assertEquals("000000012345678", yeseft.getMerchantID());
	}

	@Test
	public void swipedSaleReadsTheCardFromTheStripeReader() throws Exception {
		File card = folder.newFile("card.properties");
		try (FileWriter w = new FileWriter(card)) {
			w.write("2=;5454545454545454=28121010000000000000?\n");
		}
		System.setProperty("sts.magStripeReader.card", card.getPath());
		try {
			yeseft.setTransactionType(0);
			yeseft.setAmount(2500);
			yeseft.setAmountOther(0);
			yeseft.setChipStripeOrKeyed(2);
			yeseft.setSwipedCardDetails(Hex.toString(yeseft.getTrackData(2)));
			yeseft.authorizeSales("R2", 5000);
		} finally {
			System.clearProperty("sts.magStripeReader.card");
		}
		assertEquals(5, yeseft.getTransactionResult());
		assertEquals("MASTERCARD", yeseft.getApplLabel());
		assertTrue(yeseft.getIsMasterCard());
	}

	@Test
	public void cardsTheChecksRefuseGiveTheirMessage() {
		assertRefused("R3", 1234, "4111111111111112", "2812", "Check digit (Luhn) failure");
		assertRefused("R4", 1234, "4111111111111111", "2001", "The card has expired");
		assertRefused("R5", 200000, "4111111111111111", "2812", "exceeds the ceiling limit");
	}

	private void assertRefused(String reference, long amount, String pan, String expiry, String message) {
		try {
			keyedSale(reference, amount, pan, expiry);
			fail("refused expected: " + message);
		} catch (JposException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
