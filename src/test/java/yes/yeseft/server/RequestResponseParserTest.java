/*
 * Checks the tag format both ways: parseRequest fills a given TransactionRequest and
 * prepareRequest writes one. prepareResponse joins several responses that parseMultipleResponse
 * splits again, and amounts stay in minor units throughout.
 */
package yes.yeseft.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RequestResponseParserTest {

	@Test
	public void requestFillsTheGivenObjectAndStopsAt99() {
		TransactionRequest request = new TransactionRequest();
		request.setCashBackAmount(500);
		RequestResponseParser parser = new RequestResponseParser();
		// parseRequest fills this object rather than a new one, and resets fields the message
		// doesn't set, such as the cash-back amount.
		parser.setTransacionReqObj(request);
		// The first line ends in \r\n, yet the reference comes out without the \r. 3=12.34 becomes
		// 1234, 18=1 marks the card keyed, and the 3=1 after 99=0 is ignored.
		TransactionRequest parsed = parser.parseRequest("1=REF-1\r\n2=0\n3=12.34\n5=4111111111111111\n6=1230\n18=1\n97=T5\n99=0\n3=1\n");
		assertSame(request, parsed);
		assertEquals("REF-1", parsed.getTxnReference());
		assertEquals(0, parsed.getTxnType());
		assertEquals(1234, parsed.getAmount());
		assertEquals(0, parsed.getCashBackAmount()); // an earlier value is cleared
		assertEquals("4111111111111111", parsed.getPan());
		assertEquals("1230", parsed.getExpiryDate());
		assertTrue(parsed.isKeyed());
		assertFalse(parsed.isCnp());
		assertEquals("T5", parsed.getTargetReference());
	}

	@Test(expected = NumberFormatException.class)
	public void requestWithANonNumericTypeIsRefused() {
		// The NumberFormatException from a non-numeric type reaches the caller.
		new RequestResponseParser().parseRequest("2=sale\n99=0");
	}

	@Test
	public void requestRoundTripKeepsTheAmountInMinorUnits() {
		TransactionRequest request = new TransactionRequest();
		request.setTxnType(20);
		request.setAmount(999);
		request.setTargetReference("12");
		String message = RequestResponseParser.prepareRequest(request);
		// The message holds just type, amount and target reference, with the amount as the integer
		// 999 and no newline after 99=0; read back, 3=999 stays 999, while 3=12.34 gave 1234.
		assertEquals("2=20\n3=999\n97=12\n99=0", message);
		assertEquals(999, new RequestResponseParser().parseRequest(message).getAmount());
	}

	@Test
	public void severalResponsesAreJoinedAndSplitAgain() throws ParseException {
		TransactionResponse first = new TransactionResponse();
		first.setTxnType(0);
		first.setTxnResult(1);
		first.setTotalAmount(1000);
		first.setGratuityAmount(100);
		first.setContinueTxnFlag(true);
		first.setTargetReference("7");
		TransactionResponse second = new TransactionResponse();
		second.setTxnType(0);
		second.setTxnResult(4);
		second.setDonationAmt("0.50");
		String message = RequestResponseParser.prepareResponse(new TransactionResponse[] { first, second });
		assertTrue(message.endsWith("99=0"));
		// A single "--" separates the two responses.
		assertEquals(1, message.split("--").length - 1);

		TransactionResponse[] parsed = new RequestResponseParser().parseMultipleResponse(message);
		assertEquals(2, parsed.length);
		assertEquals(1, parsed[0].getTxnResult());
		assertEquals(1000, parsed[0].getTotalAmount());
		assertEquals(100, parsed[0].getGratuityAmount());
		assertTrue(parsed[0].getContinueTxnFlag());
		assertEquals("7", parsed[0].getTargetReference());
		assertEquals(4, parsed[1].getTxnResult());
		assertEquals("0.50", parsed[1].getDonationAmt());
		// Fields left unset read back as their defaults: the continue flag false and the target
		// reference null.
		assertFalse(parsed[1].getContinueTxnFlag());
		assertNull(parsed[1].getTargetReference());
	}

	@Test
	public void multipleResponseWithoutEndOrWithBadNumberIsAParseException() {
		RequestResponseParser parser = new RequestResponseParser();
		// A message without the 99=0 end, a non-numeric amount and null all raise ParseException,
		// unlike parseRequest, which lets NumberFormatException out.
		String[] bad = { "2=0\n3=1\n", "2=0\n3=x\n99=0", null };
		for (int i = 0; i < bad.length; i++) {
			try {
				parser.parseMultipleResponse(bad[i]);
				fail("accepted: " + bad[i]);
			} catch (ParseException expected) {
			}
		}
	}
}
