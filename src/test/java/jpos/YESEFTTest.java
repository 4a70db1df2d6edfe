package jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import MelviRo.Ingenico.SerialPortConnectionForiPP350;
import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;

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
		yeseft = open(new YESEFT(), copyInstance());
	}

	private Path copyInstance() throws Exception {
		Path from = Paths.get("home/INSTANCE_01");
		Path to = folder.newFolder().toPath();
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
		return to;
	}

	private static YESEFT open(YESEFT device, Path dir) throws Exception {
		device.open(dir.toString(), 0);
		device.claim(5000);
		device.setDeviceEnabled(true);
		return device;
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

	/**
	 * A chip card on the Ingenico pin pad (stand-in over the serial port): the pad reads the card and
	 * its PIN and asks to go online; with no host decision the transaction waits for a referral, and
	 * the attendant's one code completes it: the referral fails at the offline store opened with the
	 * blank-key values, so it ends declined with the card's tags, and the card leaves the reader.
	 */
	@Test(timeout = 60000)
	public void chipReferralOnTheIngenicoPadIsCompletedWithOneCode() throws Exception {
		Path dir = copyInstance();
		Files.write(dir.resolve("properties/terminal.properties"),
				"pinpad.name=iPP350-UK\nsmartCardReader.port=IPP\nsmartCardReader.XPIbaudrate=9600\n".getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		java.util.Properties card = new java.util.Properties();
		card.setProperty("pan", "4761739001010119");
		card.setProperty("expiry", "2812");
		card.setProperty("pin", "1234");
		PadInput input = new PadInput("ipp350", card, false);
		IngenicoPinPad pad = IngenicoPinPad.serial(0, input);
		System.setProperty("javax.comm.port.IPP", "127.0.0.1:" + pad.getPort());
		EVTTransactionManager.IPPRAM_IP = false;
		SerialPortConnectionForiPP350 link = new SerialPortConnectionForiPP350();
		YESEFT chip = new YESEFT();
		try {
			EVTTransactionManager manager = new EVTTransactionManager();
			manager.instanceDir = dir.toString();
			manager.iPP350 = true;
			chip.setEVTManager(manager);
			link.open(dir.toString());
			manager.terminalTxnCommandsiPP350 = new TerminalTxnProcessingCommands(chip, link.YESPayserialConnection, link.MelviRoSerialPort, 1, dir.toString());
			open(chip, dir);
			chip.setTransactionType(0);
			chip.setAmount(1500);
			chip.setAmountOther(0);
			chip.setChipStripeOrKeyed(5);
			input.add("insert");
			input.add("1234");
			chip.authorizeSales("C1", 5000);
			assertEquals(7, chip.getTransactionResult());
			assertEquals("4761739001010119", chip.getApplPAN());

			chip.setAuthCode("123456");
			chip.setAttendantAction(2);
			chip.authorizeCompletion("C1", 1000);
			assertEquals(5, chip.getTransactionResult());
			assertEquals("123456", chip.getAuthCode());
			assertEquals("CREDIT", chip.getApplLabel());
			assertFalse(chip.getCardPresentFlag());
		} finally {
			link.MelviRoSerialPort.disconnect();
			pad.close();
			System.clearProperty("javax.comm.port.IPP");
			chip.close();
		}
	}

	/**
	 * A chip card on the VeriFone XPI reader (stand-in over the serial port): the card takes its PIN
	 * and, the amount being over the floor limit of the tables loaded at open, asks to go online (C32);
	 * with no host decision the terminal approves offline (Y3) and completes on the card (C34), whose
	 * capture then stops at the connector's blank-key flag, so the sale ends declined offline. A card
	 * that is not inserted cancels the sale.
	 */
	@Test(timeout = 60000)
	public void chipSaleOnTheXpiReaderGoesOnlineAndCompletesWithoutAHostDecision() throws Exception {
		Path dir = copyInstance();
		Files.write(dir.resolve("properties/terminal.properties"), ("smartCardReader.XPIclass=sts.drivers.cardholder.XPIInterFaceReader\n"
				+ "smartCardReader.port=XPI\nsmartCardReader.XPIbaudrate=9600\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
		java.util.Properties card = new java.util.Properties();
		card.setProperty("pan", "4761739001010119");
		card.setProperty("expiry", "2812");
		card.setProperty("pin", "1234");
		PadInput input = new PadInput("xpi", card, false);
		stubs.pinpad.XpiPinPad pad = stubs.pinpad.XpiPinPad.start(0, input);
		System.setProperty("javax.comm.port.XPI", "127.0.0.1:" + pad.getPort());
		YESEFT chip = new YESEFT();
		try {
			open(chip, dir);
			chip.setTransactionType(0);
			chip.setAmount(15000);
			chip.setAmountOther(0);
			chip.setChipStripeOrKeyed(5);
			input.add("insert");
			input.add("1234");
			chip.authorizeSales("X1", 5000);
			java.util.Hashtable card1 = chip.getChipCardReader().getTagDataTable();
			assertEquals("0000008000", card1.get("95"));
			// the terminal's own decision: approved offline (2), passed to the card as Y3
			assertEquals(2, chip.getYESEFTTransaction().getAuthDecition());
			assertEquals(Hex.toString("Y3".getBytes()), card1.get("8A"));
			assertEquals("40", card1.get("9F27"));
			assertEquals(5, chip.getTransactionResult());
			assertEquals("4761739001010119", chip.getApplPAN());

			input.add("cancel");
			try {
				chip.authorizeSales("X2", 5000);
				fail("no card, no sale");
			} catch (JposException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Card not read on the chip reader (01)"));
			}
		} finally {
			chip.testVeriFone.MelviRoSerialPort.close();
			pad.close();
			System.clearProperty("javax.comm.port.XPI");
			chip.close();
		}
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
