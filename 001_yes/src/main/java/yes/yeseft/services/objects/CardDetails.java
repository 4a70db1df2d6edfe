/*
 * Immutable result of CardUtils.getCardDetails and getCardDetailsForGiftCard: the parsed card
 * fields as ASCII bytes, plus the matched issuer range and acquirer, which CardUtils.build passes
 * only after both were found.
 */
package yes.yeseft.services.objects;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSet;

/**
 * The card read for a transaction (ASCII fields) with its issuer range and acquirer.
 */
public class CardDetails {
	private final EFTIssuerDataSet rangeDetails;
	private final EFTAcquirerDataSet acquirerDetails;
	private final byte[] pan;
	/**
	 * Null for track data that has no '=' or 'D' separator; a YYMM value is kept as read, and
	 * CardUtils.getExpiryDate expands it.
	 */
	private final byte[] expiryDate;
	/**
	 * Set only from swiped track data with a separator (the three digits after the expiry); null
	 * for keyed data.
	 */
	private final byte[] serviceCode;
	/**
	 * Issue number and start date come only from keyed data, as "" when that field was absent;
	 * swiped data leaves both null.
	 */
	private final byte[] issueNumber;
	private final byte[] startDate;
	/**
	 * True only for keyed data, which parse marks through its sixth field.
	 */
	private final boolean keyedCardDetails;

	public CardDetails(EFTIssuerDataSet rangeDetails, EFTAcquirerDataSet acquirerDetails, byte[] pan, byte[] expiryDate,
			byte[] serviceCode, byte[] issueNumber, byte[] startDate, boolean keyedCardDetails) {
		this.rangeDetails = rangeDetails;
		this.acquirerDetails = acquirerDetails;
		this.pan = pan;
		this.expiryDate = expiryDate;
		this.serviceCode = serviceCode;
		this.issueNumber = issueNumber;
		this.startDate = startDate;
		this.keyedCardDetails = keyedCardDetails;
	}

	public EFTIssuerDataSet getRangeDetails() {
		return rangeDetails;
	}

	public EFTAcquirerDataSet getAcquirerDetails() {
		return acquirerDetails;
	}

	public byte[] getPan() {
		return pan;
	}

	public byte[] getExpiryDate() {
		return expiryDate;
	}

	public byte[] getServiceCode() {
		return serviceCode;
	}

	public byte[] getIssueNumber() {
		return issueNumber;
	}

	public byte[] getStartDate() {
		return startDate;
	}

	public boolean isKeyedCardDetails() {
		return keyedCardDetails;
	}
}
