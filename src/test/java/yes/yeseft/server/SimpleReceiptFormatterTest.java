/*
 * Tests of the receipt formatters. A sale is keyed in, then formatted at 36 columns with CRLF line
 * ends. One test checks the customer heading, the receipt number, that the amount 1234 prints as
 * 12.34, that the PAN shows only 1111 and that no line is wider than 36. The other checks that the
 * UK formatter prints an over-wide first address word just once, upper-cased, with the next word
 * on its own line.
 */
package yes.yeseft.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class SimpleReceiptFormatterTest {

	/**
	 * Builds a new ReceiptDetails on each call, so a test can change its copy without touching the
	 * others; the amount is in minor units.
	 */
	private ReceiptDetails keyedSale() {
		ReceiptDetails receipt = new ReceiptDetails();
		receipt.setMerchantName("Shop");
		receipt.setMerchantAddress("1 High Street");
		receipt.setMerchantId("12345678");
		receipt.setTerminalId("87654321");
		receipt.setApplPan("4111111111111111");
		receipt.setApplLabel("VISA");
		receipt.setAuthCode("A1B2C3");
		receipt.setCurrencyCode("GBP ");
		receipt.setTxnAmount(1234);
		receipt.setTxnType(0);
		receipt.setTxnResult(1);
		receipt.setPosEntryMode(1);
		receipt.setCvm(1);
		receipt.setReceiptNumber("42");
		receipt.setTxnDateTime(new Date());
		// With masking on, the first test expects the full PAN to be absent and only its last four
		// digits, 1111, to show.
		receipt.setMaskCardNumber(true);
		return receipt;
	}

	@Test
	public void customerReceiptMasksThePanAndShowsTheAmount() throws Exception {
		SimpleReceiptFormatter formatter = new SimpleReceiptFormatter();
		formatter.setWidth(36);
		formatter.setEndOfLineChar("\r\n");
		// With a second argument of 0 the text must begin with the customer heading, as the next
		// assertion checks.
		String text = formatter.EVTformatReceipt(keyedSale(), 0);
		assertTrue(text, text.startsWith("CUSTOMER RECEIPT\r\n"));
		assertTrue(text, text.contains("RECEIPT NO.:42"));
		assertTrue(text, text.contains("12.34"));
		assertFalse(text, text.contains("4111111111111111"));
		assertTrue(text, text.contains("1111"));
		// Splits on the same line end the formatter was given, so each element is one printed
		// line.
		String[] lines = text.split("\r\n");
		for (int i = 0; i < lines.length; i++) {
			assertTrue("line too wide: " + lines[i], lines[i].length() <= 36);
		}
	}

	@Test
	public void longFirstWordOfTheAddressIsPrintedOnce() throws Exception {
		SimpleReceiptFormatterForUK formatter = new SimpleReceiptFormatterForUK();
		formatter.setWidth(36);
		formatter.setEndOfLineChar("\r\n");
		ReceiptDetails receipt = keyedSale();
		receipt.setMerchantAddress("Riverside-Business-Park-Industrial-Estate Leeds");
		String text = formatter.EVTformatReceipt(receipt, 0);
		// A split limit of -1 keeps trailing empty pieces, so the piece count minus one counts
		// every match, even one at the very end.
		assertEquals(text, 1, text.split("RIVERSIDE-BUSINESS-PARK-INDUSTRIAL-ESTATE", -1).length - 1);
		assertTrue(text, text.contains("\r\nLEEDS\r\n"));
	}
}
