package yes.yeseft.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

import sts.logging.STSLogging;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.yeseft.services.objects.CardDetails;

/**
 * The card rules the transaction rests on: check digit, card range by PAN prefix, service code,
 * dates, and the two card data layouts (track 2, keyed).
 */
public class CardUtilsTest {
	private static final STSLogging LOG = new STSLogging() {
		public void log(Object source, int id, int level, String text) {
		}
	};

	private static EFTIssuerDataSet range(String code, String low, String high, int acquirer) {
		EFTIssuerDataSet r = new EFTIssuerDataSet();
		r.setCode(code);
		r.setName(code);
		r.setLowRange(low);
		r.setHighRange(high);
		r.setAcquirer(acquirer);
		return r;
	}

	private static final EFTIssuerDataSet VISA = range("001", "4", "4", 1);
	private static final EFTIssuerDataSet MC = range("002", "51", "55", 1);
	private static final EFTIssuerDataSet VISA_DEBIT = range("007", "4462", "4462", 1);
	private static final EFTIssuerDataSet ORPHAN = range("009", "36", "36", 9);
	private static final EFTIssuerDataSet[] ISSUERS = {VISA, MC, VISA_DEBIT, ORPHAN};
	private static final EFTAcquirerDataSet[] ACQUIRERS = {acquirer(1)};

	private static EFTAcquirerDataSet acquirer(int code) {
		EFTAcquirerDataSet a = new EFTAcquirerDataSet();
		a.setCode(code);
		return a;
	}

	private static String yymm(int monthsFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, monthsFromNow);
		return String.format("%02d%02d", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1);
	}

	@Test
	public void luhnCheckDigit() {
		assertTrue(CardUtils.isCheckDigitValid("4111111111111111"));
		assertTrue(CardUtils.isCheckDigitValid("5454545454545454"));
		assertFalse(CardUtils.isCheckDigitValid("4111111111111112"));
		assertFalse(CardUtils.isCheckDigitValid("41111111111111A1"));
		assertFalse(CardUtils.isCheckDigitValid(""));
	}

	@Test
	public void rangeByPrefixPrefersTheLongestMatch() {
		assertEquals(VISA, CardUtils.getRangeDetailsForPAN("4111111111111111", ISSUERS));
		assertEquals(VISA_DEBIT, CardUtils.getRangeDetailsForPAN("4462000000000003", ISSUERS));
		assertEquals(MC, CardUtils.getRangeDetailsForPAN("5300000000000006", ISSUERS));
		assertNull(CardUtils.getRangeDetailsForPAN("5600000000000003", ISSUERS));
		assertNull(CardUtils.getAcquirerDetails("9", ACQUIRERS));
	}

	@Test
	public void serviceCodeRules() {
		assertEquals(0, CardUtils.validateServiceCode(0, "101".getBytes(), false, false, false, false));
		assertEquals(1, CardUtils.validateServiceCode(0, "221".getBytes(), false, false, false, false));
		assertEquals(3, CardUtils.validateServiceCode(0, "100".getBytes(), false, false, false, false));
		assertEquals(2, CardUtils.validateServiceCode(0, "103".getBytes(), false, false, false, false));
		assertEquals(2, CardUtils.validateServiceCode(9, "102".getBytes(), false, false, false, false));
		assertEquals(2, CardUtils.validateServiceCode(0, "104".getBytes(), false, false, false, false));
		assertEquals(2, CardUtils.validateServiceCode(0, "301".getBytes(), false, false, false, false));
		assertTrue(CardUtils.isCashBackAllowed("201".getBytes()));
		assertFalse(CardUtils.isCashBackAllowed("202".getBytes()));
		assertTrue(CardUtils.checkIfICCCard("201".getBytes()));
		assertFalse(CardUtils.checkIfICCCard("101".getBytes()));
		try {
			CardUtils.checkIfICCCard("201".getBytes(), false);
			fail("a chip card swiped without a chip read failure must be refused");
		} catch (CardDetailsException e) {
			assertEquals(34019, e.getErrorCode());
		}
	}

	@Test
	public void expiryAndStartDates() throws Exception {
		assertTrue(CardUtils.checkExpirationDate(yymm(0).getBytes()));
		assertFalse(CardUtils.checkExpirationDate(yymm(-1).getBytes()));
		assertArrayEquals("280229".getBytes(), CardUtils.getExpiryDate("2802".getBytes()));
		assertArrayEquals("251201".getBytes(), CardUtils.getStartDate("2512".getBytes()));
		CardUtils.checkStartDate(yymm(0).getBytes(), 4, LOG);
		try {
			CardUtils.checkStartDate(yymm(1).getBytes(), 4, LOG);
			fail("a card not yet valid must be refused");
		} catch (CardDetailsException e) {
			assertEquals(5, e.getFactoryErrorCode());
		}
	}

	@Test
	public void trackTwoAndKeyedCardData() throws Exception {
		CardDetails swiped = CardUtils.getCardDetails(";4111111111111111=28121010000000000000?".getBytes(), LOG, ISSUERS, ACQUIRERS, false, false, false);
		assertEquals("4111111111111111", new String(swiped.getPan()));
		assertEquals("2812", new String(swiped.getExpiryDate()));
		assertEquals("101", new String(swiped.getServiceCode()));
		assertFalse(swiped.isKeyedCardDetails());
		assertEquals(VISA, swiped.getRangeDetails());

		CardDetails hexTrack = CardUtils.getCardDetails("5454545454545454D28122010000".getBytes(), LOG, ISSUERS, ACQUIRERS, false, false, false);
		assertEquals(MC, hexTrack.getRangeDetails());
		assertEquals("201", new String(hexTrack.getServiceCode()));

		// as the console tester builds it: 0x1F PAN 0x1F expiry, then a zero byte and 0x1F issue number
		byte[] keyed = "\u001F4111111111111111\u001F2812\u0000\u001F01".getBytes();
		CardDetails k = CardUtils.getCardDetails(keyed, LOG, ISSUERS, ACQUIRERS, false, false, false);
		assertTrue(k.isKeyedCardDetails());
		assertEquals("2812", new String(k.getExpiryDate()));
		assertEquals("01", new String(k.getIssueNumber()));
		assertNull(k.getServiceCode());
	}

	@Test
	public void cardsOutsideTheDataSetsAreRefused() {
		assertRefused("\u001F5600000000000003\u001F2812", 2);
		assertRefused("\u001F3600000000000001\u001F2812", 3);
		assertRefused("\u001F41111111X1111111\u001F2812", 12);
		assertRefused("\u001F4111111111111111\u001F2813", 9);
	}

	@Test
	public void giftCardKeyedWithoutExpiryIsRead() throws Exception {
		// as the gift card dialog keys it: no expiry date (0000), which a payment card may not have
		CardDetails gift = CardUtils.getCardDetailsForGiftCard("\u001F4111111111111111\u001F0000".getBytes(), LOG, ISSUERS,
				ACQUIRERS, false, true);
		assertEquals("4111111111111111", new String(gift.getPan()));
		assertRefused("\u001F4111111111111111\u001F0000", 9);
	}

	private static void assertRefused(String data, int code) {
		try {
			CardUtils.getCardDetails(data.getBytes(), LOG, ISSUERS, ACQUIRERS, false, false, false);
			fail("refused expected: " + code);
		} catch (CardDetailsException e) {
			assertEquals(code, e.getFactoryErrorCode());
		}
	}
}
