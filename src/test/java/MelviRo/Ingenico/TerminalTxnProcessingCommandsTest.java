/*
 * Tests TerminalTxnProcessingCommands for the iPP350 over a serial port bound to an IngenicoPinPad
 * test pad on a TCP port. open builds a fresh pad, instance folder, YESEFT and serial connection
 * for each test, and close tears down both ends after each test. Pad inputs such as card
 * insertion, PIN, keys or cancel are queued on PadInput before the command that should consume
 * them. pay runs one whole contact transaction and returns the values the assertions check.
 */
package MelviRo.Ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import MelviRo.PadFixture;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import MelviRo.Ingenico.request.TerminalTxnProcessingData;
import jpos.YESEFT;
import sts.common.STSAid;
import sts.common.STSKey;
import stubs.pinpad.IngenicoPinPad;
import stubs.pinpad.PadInput;
import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;

/**
 * The Ingenico iPP350 commands over the serial link (javax.comm stand-in) against the PIN pad
 * stand-in.
 */
public class TerminalTxnProcessingCommandsTest {

	private IngenicoPinPad pad;
	private PadInput input;
	private YESEFT yeseft;
	private SerialPortConnectionForiPP350 connection;

	private TerminalTxnProcessingCommands open(Properties card) throws Exception {
		// This is a static flag, cleared for every test so no value carries over from other tests
		// in the same JVM.
		EVTTransactionManager.IPPRAM_IP = false;
		input = new PadInput("ipp350", card, false);
		pad = IngenicoPinPad.serial(0, input);
		// The port name IPP is the one PadFixture.home("IPP") writes into terminal.properties
		// under the home folder handed to connection.open.
		System.setProperty("javax.comm.port.IPP", "127.0.0.1:" + pad.getPort());
		File home = PadFixture.home("IPP");
		yeseft = PadFixture.yeseft(home);
		connection = new SerialPortConnectionForiPP350();
		connection.open(home.getPath());
		return new TerminalTxnProcessingCommands(yeseft, connection.YESPayserialConnection, connection.MelviRoSerialPort, 1,
		        home.getPath());
	}

	@After
	public void close() {
		connection.MelviRoSerialPort.disconnect();
		pad.close();
	}

	@Test
	public void linkCheckIsAnsweredWithTheLinkFrame() throws Exception {
		TerminalTxnProcessingCommands commands = open(new Properties());
		assertEquals("06020002FEFE03", commands.setUpLink());
		assertEquals("06020002FEFE03", connection.checkConnection());
	}

	private String[] pay(TerminalTxnProcessingCommands commands, int amount, String pin, String arc) throws Exception {
		// The amount is set both in the static TerminalTxnProcessingData and on YESEFT before the
		// transaction starts.
		TerminalTxnProcessingData.setAmount(amount);
		TerminalTxnProcessingData.setTranType(0);
		yeseft.setAmount(amount);
		input.add("insert");
		input.add(pin);
		String start = commands.EMV_StartTxn();
		// The table is read at each step: the PAN from tag 5A after the start, 9F26 after the data
		// tags, and 9F27 after completion.
		String pan = (String) commands.getPopulateDataTable().get("5A");
		String data = commands.EMVTxnDataTags();
		String arqc = (String) commands.getPopulateDataTable().get("9F26");
		// The host response code set here drives completion. In the test below, 00 gives a 9F27 of
		// 40 and 05 gives 00.
		TerminalTxnProcessingCommands.setAuthResponseCode(arc);
		String complete = commands.EMVCompleteTransaction(TerminalCommandConstants.Online_completed);
		String cid = (String) commands.getPopulateDataTable().get("9F27");
		commands.EMV_StopTxn();
		// The results come in this order: start status, PAN, data-tags status, 9F26, completion
		// status, 9F27.
		return new String[] { start, pan, data, arqc, complete, cid };
	}

	@Test
	public void contactPaymentsWithTwoCardsFollowTheHostResult() throws Exception {
		TerminalTxnProcessingCommands commands = open(PadFixture.card("4761739001010119", "2712", "1234"));
		String[] approved = pay(commands, 1500, "1234", "00");
		assertEquals("9000", approved[0]);
		assertEquals("4761739001010119", approved[1]);
		assertEquals("9000", approved[2]);
		assertEquals("9000", approved[4]);
		assertEquals("40", approved[5]);

		input = new PadInput("ipp350", PadFixture.card("5413330089020011", "2611", "4321"), false);
		// Both ends of the first card's link are closed before open builds a new pad. close after
		// the test then shuts only the second pair.
		pad.close();
		connection.MelviRoSerialPort.disconnect();
		commands = open(PadFixture.card("5413330089020011", "2611", "4321"));
		String[] declined = pay(commands, 990, "4321", "05");
		assertEquals("5413330089020011", declined[1]);
		assertEquals("00", declined[5]);
		// The two cards and amounts must give different 9F26 values.
		assertNotEquals(approved[3], declined[3]);
	}

	@Test
	public void displayMenuAndAmountComeFromThePad() throws Exception {
		TerminalTxnProcessingCommands commands = open(new Properties());
		commands.displayText("HELLO", "", "", "");
		input.add("2");
		// The key 2 comes back as the two-digit menu selection 02, and Enter below comes back as
		// 0D.
		assertEquals("02", commands.displayMenu("PICK", "ONE", "TWO"));
		input.add("1250");
		assertEquals(1250, commands.readAmount());
		input.add("enter");
		assertEquals("0D", commands.displayTextWithWaitKey(5000));
	}

	@Test
	public void keyedCardEntryGivesPanExpiryAndCvv() throws Exception {
		TerminalTxnProcessingCommands commands = open(new Properties());
		input.add("5412345678901234,1227,123");
		assertEquals("9000", commands.cardDataKeyEntry());
		assertEquals("5412345678901234", commands.getCardEntryPAN());
		// The expiry is typed as 1227 and returned as 2712, with its two halves swapped.
		assertEquals("2712", commands.getCardEntryExpDate());
		assertEquals("123", commands.getCardEntryCVV());
		// ICCardData joins the PAN, D, the swapped expiry and the CVV: 5412345678901234 + D + 2712
		// + 123.
		assertEquals("5412345678901234D2712123", yeseft.terminal.terminalData.get("ICCardData"));
	}

	@Test
	public void configurationIsLoadedIntoTheIPP350() throws Exception {
		TerminalTxnProcessingCommands commands = open(new Properties());
		yeseft.terminal.applicationList.add(new STSAid(Hex.fromString("A0000000031010"), "VISA"));
		yeseft.terminal.applicationList.add(new STSAid(Hex.fromString("A0000000041010"), "MASTERCARD"));
		yeseft.terminal.terminalKeys.put("A00000000392", new STSKey("A00000000392", new byte[176], 3, new byte[20]));
		// Two AIDs and one key are added to the terminal before initialize loads the configuration
		// into the pad.
		assertTrue(new TerminalInitializeriPP350(yeseft, commands, yeseft.getEVTManager().instanceDir).initialize());
	}

	@Test
	public void cancelOnThePadEndsEachCommand() throws Exception {
		TerminalTxnProcessingCommands commands = open(PadFixture.card("4761739001010119", "2712", "1234"));
		TerminalTxnProcessingData.setAmount(700);
		yeseft.setAmount(700);
		input.add("cancel");
		// Cancel gives FFFF from EMV_StartTxn and from readNumericData, and -11 from readAmount.
		assertEquals("FFFF", commands.EMV_StartTxn());
		input.add("cancel");
		assertEquals(-11, commands.readAmount());
		input.add("cancel");
		assertEquals("FFFF", commands.readNumericData(TerminalCommandConstants.tableNumber));
		// With insert then cancel, the start takes the card, and the cancel that follows leaves
		// EMVTxnDataTags empty.
		input.add("insert");
		input.add("cancel");
		commands.EMV_StartTxn();
		assertEquals("", commands.EMVTxnDataTags());
		// the pad is ready for the next command
		assertTrue(commands.setUpLink().endsWith("FEFE03"));
	}
}
