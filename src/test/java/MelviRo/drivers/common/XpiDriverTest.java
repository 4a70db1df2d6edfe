/*
 * Tests the XPI driver class test over a serial port mapped to an XpiPinPad on a TCP port. One
 * pad, input queue and driver are shared by all tests in the class, opened once before them and
 * closed once after. Each test therefore queues the pad input its own calls need just before
 * making them.
 */
package MelviRo.drivers.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pinpad.PadInput;
import stubs.pinpad.XpiPinPad;
import yes.util.Hex;

/**
 * The VeriFone XPI driver (test) against the XPI stand-in over the javax.comm stand-in.
 */
public class XpiDriverTest {

	private static XpiPinPad pad;
	private static PadInput input;
	private static test xpi;

	@BeforeClass
	public static void open() throws Exception {
		Properties card = new Properties();
		// This is the PIN encryption key the pad uses; it is used again below to decrypt the PIN
		// block.
		card.setProperty("pinkey", "0123456789ABCDEFFEDCBA9876543210");
		input = new PadInput("xpi", card, false);
		pad = XpiPinPad.start(0, input);
		System.setProperty("javax.comm.port.XPI", "127.0.0.1:" + pad.getPort());
		xpi = new test("XPI", 9600);
	}

	@AfterClass
	public static void close() throws Exception {
		xpi.MelviRoSerialPort.close();
		pad.close();
	}

	@Test
	public void amountConfirmationPinAndMac() throws Exception {
		input.add("enter");
		// Enter on the pad confirms the amount, giving status 00.
		assertEquals("00", xpi.confirmAmountWithFlag("S21", 0, 12.5, 0, 0, 1, 1.25));
		input.add("4321");
		assertEquals("00", xpi.performRequestTransaction("S70", 0, "0", "12.5", "4506445006931933", "0000001250"));
		assertEquals(1, xpi.getAccountType());
		// the PIN block is ISO format 0 of the PIN and the PAN's last 12 digits before the check digit
		byte[] key = Hex.fromString("0123456789ABCDEFFEDCBA9876543210" + "0123456789ABCDEF");
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		byte[] clear = des.doFinal(Hex.fromString(xpi.getPinBlock()));
		// From PAN 4506445006931933 the check digit is dropped, and the last 12 digits,
		// 644500693193, are left-padded with four zeros.
		byte[] pan = Hex.fromString("0000644500693193");
		for (int i = 0; i < 8; i++)
			clear[i] ^= pan[i];
		assertArrayEquals(Hex.fromString("044321FFFFFFFFFF"), clear);
		String s70Mac = xpi.getMacBlock();
		assertEquals("00", xpi.requestMAC("S66", "0000001250"));
		// S66 with the same data repeats the MAC that S70 produced, while the Moneris variant
		// gives a different one.
		assertEquals(s70Mac, xpi.getMacBlock());
		assertEquals("00", xpi.requestMACForMoneris("S66", "0000001250"));
		assertNotEquals(s70Mac, xpi.getMacBlock());
	}

	@Test
	public void cancelKeyRefusesThePrompt() throws Exception {
		input.add("cancel");
		// Cancel refuses the prompt with 01, and the f2 key comes back as 12.
		assertEquals("01", xpi.displayMsgWaitKey("S11", "TOTAL 12.50", "OK?"));
		input.add("f2");
		assertEquals("12", xpi.displayMenu("S13", "SELECT", "", "", "CREDIT", "DEBIT", ""));
	}
}
