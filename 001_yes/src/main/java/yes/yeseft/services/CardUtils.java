package yes.yeseft.services;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sts.logging.STSLogging;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.yeseft.services.objects.CardDetails;

/**
 * Card checks and card data parsing: Luhn check digit, issuer range by PAN prefix, service code
 * rules, start and expiry dates, track 2 (';PAN=YYMMSSS...?', '=' or 'D' separator) and keyed card
 * data (fields PAN, expiry YYMM, issue number, start date YYMM, each led by 0x1F).
 */
public class CardUtils {
	/** Set by the terminal when it runs with the UK rules. */
	public static boolean ukTerminal = false;

	/** The card range of the card in progress is Maestro. */
	public static boolean isMaestro = false;

	private static final byte SEPARATOR = 0x1F;

	public static CardDetails getCardDetails(byte[] data, STSLogging logging, EFTIssuerDataSet[] issuers,
			EFTAcquirerDataSet[] acquirers, boolean xpiReader, boolean usa, boolean processAsDebit) throws CardDetailsException {
		String[] fields = parse(data, false);
		EFTIssuerDataSet range = getRangeDetailsForPAN(fields[0], issuers);
		if (range == null) {
			logging.log(CardUtils.class, 0, 1, "No card range for the card number.");
			throw CardDetailsExceptionFactory.getCardDetailsException(2);
		}
		return build(fields, range, acquirers, logging);
	}

	public static CardDetails getCardDetailsForGiftCard(byte[] data, STSLogging logging, EFTIssuerDataSet[] issuers,
			EFTAcquirerDataSet[] acquirers, boolean xpiReader, boolean givex) throws CardDetailsException {
		String[] fields = parse(data, true);
		EFTIssuerDataSet range = getRangeDetailsForPAN(fields[0], issuers);
		for (int i = 0; range == null && issuers != null && i < issuers.length; i++) {
			if ("090".equals(issuers[i].getCode())) {
				range = issuers[i];
			}
		}
		if (range == null) {
			logging.log(CardUtils.class, 0, 1, "No gift card range for the card number.");
			throw CardDetailsExceptionFactory.getCardDetailsException(2);
		}
		return build(fields, range, acquirers, logging);
	}

	public static CardDetails getCardDetails1(String pan, STSLogging logging, EFTIssuerDataSet[] issuers,
			EFTAcquirerDataSet[] acquirers) throws CardDetailsException {
		return getCardDetails(pan.getBytes(), logging, issuers, acquirers, true, false, false);
	}

	private static CardDetails build(String[] f, EFTIssuerDataSet range, EFTAcquirerDataSet[] acquirers, STSLogging logging)
			throws CardDetailsException {
		EFTAcquirerDataSet acquirer = getAcquirerDetails(String.valueOf(range.getAcquirer()), acquirers);
		if (acquirer == null) {
			logging.log(CardUtils.class, 0, 1, "No acquirer " + range.getAcquirer() + " for the card range.");
			throw CardDetailsExceptionFactory.getCardDetailsException(3);
		}
		return new CardDetails(range, acquirer, f[0].getBytes(), bytes(f[1]), bytes(f[2]), bytes(f[3]), bytes(f[4]), f[5] != null);
	}

	private static byte[] bytes(String s) {
		return s == null ? null : s.getBytes();
	}

	/**
	 * PAN, expiry, service code, issue number, start date, keyed marker (non-null when keyed). A
	 * gift card has no expiry date (the gift card dialog keys 0000).
	 */
	private static String[] parse(byte[] data, boolean giftCard) throws CardDetailsException {
		String[] f = new String[6];
		if (data == null || data.length == 0) {
			throw CardDetailsExceptionFactory.getCardDetailsException(1);
		}
		if (data[0] == SEPARATOR) {
			List parts = new ArrayList();
			StringBuilder part = null;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == SEPARATOR) {
					part = new StringBuilder();
					parts.add(part);
				} else if (data[i] != 0) {
					part.append((char) data[i]);
				}
			}
			f[0] = parts.get(0).toString().trim();
			f[1] = parts.size() > 1 ? parts.get(1).toString().trim() : "";
			f[3] = parts.size() > 2 ? parts.get(2).toString().trim() : "";
			f[4] = parts.size() > 3 ? parts.get(3).toString().trim() : "";
			f[5] = "K";
		} else {
			String t = new String(data).trim();
			if (t.startsWith(";") || t.startsWith("B")) {
				t = t.substring(1);
			}
			if (t.endsWith("?")) {
				t = t.substring(0, t.length() - 1);
			}
			int sep = t.indexOf('=');
			if (sep < 0) {
				sep = t.indexOf('D');
			}
			if (sep < 0) {
				f[0] = t;
			} else {
				f[0] = t.substring(0, sep);
				String rest = t.substring(sep + 1);
				if (rest.length() < 7) {
					throw CardDetailsExceptionFactory.getCardDetailsException(1);
				}
				f[1] = rest.substring(0, 4);
				f[2] = rest.substring(4, 7);
			}
		}
		if (f[0].length() == 0 || !f[0].matches("[0-9]+")) {
			throw CardDetailsExceptionFactory.getCardDetailsException(12);
		}
		if (!giftCard && f[1] != null && f[1].length() > 0 && !f[1].matches("[0-9]{2}(0[1-9]|1[0-2])")) {
			throw CardDetailsExceptionFactory.getCardDetailsException(9);
		}
		return f;
	}

	/** Luhn check digit. */
	public static boolean isCheckDigitValid(String pan) {
		int sum = 0;
		boolean doubled = false;
		for (int i = pan.length() - 1; i >= 0; i--) {
			int d = pan.charAt(i) - '0';
			if (d < 0 || d > 9) {
				return false;
			}
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return pan.length() > 0 && sum % 10 == 0;
	}

	/** The range whose low/high PAN prefixes hold the PAN; the longest (most precise) prefix wins. */
	public static EFTIssuerDataSet getRangeDetailsForPAN(String pan, EFTIssuerDataSet[] issuers) {
		EFTIssuerDataSet found = null;
		int foundLength = -1;
		for (int i = 0; pan != null && issuers != null && i < issuers.length; i++) {
			String low = issuers[i].getLowRange();
			String high = issuers[i].getHighRange();
			if (low == null || high == null || low.length() > pan.length() || low.length() <= foundLength) {
				continue;
			}
			String prefix = pan.substring(0, low.length());
			if (prefix.compareTo(low) >= 0 && prefix.compareTo(high) <= 0) {
				found = issuers[i];
				foundLength = low.length();
			}
		}
		return found;
	}

	public static EFTIssuerDataSet getRangeDetailsForUSDebit(EFTIssuerDataSet[] issuers) {
		return rangeOfType("USDEBIT", issuers);
	}

	public static EFTIssuerDataSet getRangeDetailsForDebitCardType(EFTIssuerDataSet[] issuers) {
		return rangeOfType("DEBIT", issuers);
	}

	private static EFTIssuerDataSet rangeOfType(String type, EFTIssuerDataSet[] issuers) {
		for (int i = 0; issuers != null && i < issuers.length; i++) {
			if (type.equalsIgnoreCase(issuers[i].getCardType())) {
				return issuers[i];
			}
		}
		return null;
	}

	public static EFTAcquirerDataSet getAcquirerDetails(String acquirerId, EFTAcquirerDataSet[] acquirers) {
		for (int i = 0; acquirers != null && i < acquirers.length; i++) {
			if (String.valueOf(acquirers[i].getCode()).equals(acquirerId)) {
				return acquirers[i];
			}
		}
		return null;
	}

	/** YYMM becomes YYMMDD with the last day of the month; YYMMDD stays. */
	public static byte[] getExpiryDate(byte[] expiry) {
		String e = new String(expiry);
		if (e.length() != 4) {
			return expiry;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + Integer.parseInt(e.substring(0, 2)), Integer.parseInt(e.substring(2, 4)) - 1, 1);
		return (e + c.getActualMaximum(Calendar.DAY_OF_MONTH)).getBytes();
	}

	/** YYMM becomes YYMM01; YYMMDD stays. */
	public static byte[] getStartDate(byte[] start) {
		String s = new String(start);
		return s.length() == 4 ? (s + "01").getBytes() : start;
	}

	private static int yymm(byte[] date) {
		return Integer.parseInt(new String(date).substring(0, 4));
	}

	private static int nowYYMM() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.YEAR) % 100) * 100 + c.get(Calendar.MONTH) + 1;
	}

	/** True while the card has not expired (expiry month not before this month). */
	public static boolean checkExpirationDate(byte[] expiry) {
		return yymm(expiry) >= nowYYMM();
	}

	/** True when the two-digit expiry year lies in the next century (more than 50 years behind this year). */
	public static boolean chkFutureExpiryDate(byte[] expiry) {
		return (nowYYMM() / 100) - (yymm(expiry) / 100) > 50;
	}

	public static void checkStartDate(byte[] start, int startDateLength, STSLogging logging) throws CardDetailsException {
		if (startDateLength > 0 && start.length != startDateLength) {
			logging.log(CardUtils.class, 0, 1, "Start date length " + start.length + " expected " + startDateLength);
			throw CardDetailsExceptionFactory.getCardDetailsException(6);
		}
		if (!new String(start).matches("[0-9]{4,6}") || yymm(start) > nowYYMM()) {
			logging.log(CardUtils.class, 0, 1, "Card not yet valid.");
			throw CardDetailsExceptionFactory.getCardDetailsException(5);
		}
	}

	public static void checkIsMaestro(boolean maestro) {
		isMaestro = maestro;
	}

	/** Service code first digit 2 or 6: the card carries a chip. */
	public static boolean checkIfICCCard(byte[] serviceCode) {
		return serviceCode != null && serviceCode.length > 0 && (serviceCode[0] == '2' || serviceCode[0] == '6');
	}

	/** A chip card may be swiped only after a failed chip read. */
	public static void checkIfICCCard(byte[] serviceCode, boolean lastReadFailure) throws CardDetailsException {
		if (checkIfICCCard(serviceCode) && !lastReadFailure) {
			throw CardDetailsExceptionFactory.getCardDetailsException(19);
		}
	}

	/** Cash back needs a service code without goods/services-only or cash-only restriction. */
	public static boolean isCashBackAllowed(byte[] serviceCode) {
		if (serviceCode == null || serviceCode.length < 3) {
			return false;
		}
		char d = (char) serviceCode[2];
		return d == '0' || d == '1' || d == '6';
	}

	/**
	 * Service code rules for the transaction type: 2 refused (ATM only, cash-only card for goods,
	 * goods-only card for cash), 1 online only (second digit 2 or 4), 3 PIN required (third digit 0,
	 * 5), 0 no restriction.
	 */
	public static int validateServiceCode(int type, byte[] serviceCode, boolean lastReadFailure, boolean usa, boolean uk, boolean xpiReader) {
		if (serviceCode == null || serviceCode.length < 3) {
			return 2;
		}
		char first = (char) serviceCode[0];
		char second = (char) serviceCode[1];
		char third = (char) serviceCode[2];
		boolean cash = type == 1 || type == 9;
		if ("125679".indexOf(first) < 0 || third == '3' || (third == '4' && type != 1)
				|| (cash && (third == '2' || third == '5' || third == '7'))) {
			return 2;
		}
		if (second == '2' || second == '4') {
			return 1;
		}
		if (third == '0' || third == '5') {
			return 3;
		}
		return 0;
	}
}
