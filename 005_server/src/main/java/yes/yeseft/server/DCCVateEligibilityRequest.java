/*
 * Builds the two XML request bodies for the DCC and VAT exchange as strings with StringBuffer
 * appends. Terminal state comes from the YESEFT object, and card and amount details come from the
 * EVTTransactionManager. The eligibility request writes common fields first. It adds a DCCFields
 * block when the DCC flag is set and the transaction type is not 8, and a VATFields block when the
 * VAT flag is set and the type is not 20. The confirmation request echoes the eligibility serials
 * and the DCC choice, and both methods format the date and time the same way.
 */
package yes.yeseft.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import jpos.DCCVateConstants;
import jpos.YESEFT;

import yes.util.Hex;
import yes.yeseft.Version;
import yes.yeseft.cps.ConnectorUtilsForIngenico;

public class DCCVateEligibilityRequest implements DCCVateConstants
{

	/**
	 * Returns the eligibility request XML, or null when any exception is raised while building it;
	 * the stack trace is printed and no partial text is returned. As a side effect it stores the
	 * merchant ID in the terminal data map when that map exists.
	 */
	public static String prepareDCCVateEligibilityRequest(YESEFT main, EVTTransactionManager evt) {
		try {
			StringBuffer xmlString = new StringBuffer();

			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

			String time = null;

			// For transaction type 8 the current clock is always used; otherwise the stored
			// transaction time is used unless it is 0, in which case the clock is the fallback.
			if (main.getTransactionType() != 8) {
				if (main.getTransactionTime() != 0)
					time = String.valueOf(main.getTransactionTime());
				else
					time = timeFormat.format(new Date());
			} else {
				time = timeFormat.format(new Date());
			}

			String txn_time;

			// Left-pad the time to six digits (HHmmss)
			if (time.length() < 6) {
				// For example, a stored time of 93015 gives "000000".substring(5) = "0", so the
				// result is "093015".
				txn_time = "000000".substring(time.length()) + time;
			}
			else {
				txn_time = time;
			}

			int transactionDate = main.getTransactionDate();
			String txn_date = String.valueOf(transactionDate);
			// Only one zero is prepended, so a date integer such as 10524 becomes "010524"; a
			// value two or more digits short stays shorter than six digits.
			if (txn_date.length() < 6) {
				txn_date = "0" + txn_date;
			}
			String txn_date_time = txn_date + " " + txn_time;

			String appl_pan = null;
			String expiryDate = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMyy");

			// The masked PAN from the terminal data map is the first choice; track 2 data is
			// consulted only when it is missing.
			if (main.terminal.terminalData != null) {
				appl_pan = ConnectorUtilsForIngenico.maskedPANData(main.terminal.terminalData);
			}

			// For non-manual entry with no masked PAN, the track 2 bytes are rendered as hex text,
			// so the separator shows up as the letter D and everything before it is taken.
			if (evt.IsDccManual() == false && (appl_pan == null || appl_pan.equals(""))) {
				byte[] track2Data = main.getTrack2EquivalentData();
				if (track2Data != null && track2Data.length > 0) {
					String track2 = yes.util.Hex.toString(track2Data);

					// The PAN ends at the 'D' field separator of the track 2 data
					int endIndex = track2.indexOf('D');
					appl_pan = track2.substring(0, endIndex);
			}
				else {
					// No track 2 data leaves an empty PAN, which is still written in the PAN
					// element.
					appl_pan = "";
				}
			}
			else {
				// When a masked PAN was found, or for manual entry, one leading zero is removed,
				// so "0123" becomes "123".
				if (appl_pan != null && appl_pan.startsWith("0")) {
					appl_pan = appl_pan.substring(1);
				}
			}
			// Manual DCC entry takes the expiry text already held on the manager; otherwise the
			// expiry Date is formatted as MMyy and stays null when absent.
			if (evt.IsDccManual() == true) {
				expiryDate = evt.expiryDateForFintrax;
			}
			else {
				Date expDate = evt.getExpiryDate();
				if (expDate != null) {
					expiryDate = dateFormat.format(expDate);
				}
			}

			// The start date uses the same MMyy format and is written to the VAT block only when
			// present.
			Date stDate = evt.getApplEffectiveDate();
			String startDate = null;

			if (stDate != null) {
				startDate = dateFormat.format(stDate);
			}

			xmlString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			xmlString.append("<DCCandVATEligibilityRequest>");
			xmlString.append("<CommonFields>");
			xmlString.append("<TID>").append(main.getTerminalID()).append("</TID>");
			System.out.println("Terminal TID::::::: " + main.getTerminalID());
			xmlString.append("<MID>").append(evt.getMerchantId()).append("</MID>");
			if (main.terminal.terminalData != null) {
				main.terminal.terminalData.put("MID", main.getMerchantID());
			}
			
			// The serial comes from the Ingenico pin pad serial for any of the four flagged device
			// kinds and from the XPI pin pad serial for all others.
			if (evt.iPP350 == true || evt.iPP350_CTLS == true || evt.iWL250IP_Hosp == true || evt.iWL250IP_CTLS_Hosp == true)
			{
				xmlString.append("<TerminalSerial>").append(main.getEVTManager().IngenicoPinpadSerialNumber).append(
				        "</TerminalSerial>");
			}
			else
			{
				xmlString.append("<TerminalSerial>").append(evt.XPIPinpadSerialNumber).append("</TerminalSerial>");
			}

			String countryCode = main.getFintraxCountryCode();
			System.out.println("countryCode::::::: " + countryCode);
			// Parsing to int drops leading zeros, so a code of "007" is sent as 7; non-numeric
			// text throws, and the outer catch turns that into a null result.
			if (countryCode != null && !countryCode.trim().equals("")) {
				xmlString.append("<CountryCode>").append(Integer.parseInt(countryCode)).append("</CountryCode>");
			}

			xmlString.append("<CurrencyCode>").append(main.getCurrencyCode()).append("</CurrencyCode>");
			xmlString.append("<Amount>").append(evt.getAmount()).append("</Amount>");
			xmlString.append("<MsgDateTime>").append(txn_date_time).append("</MsgDateTime>");
			xmlString.append("<POSVersion>").append(YESEFT.getVersionNo()).append("</POSVersion>");
			// The PAN element is omitted for transaction type 8.
			if (main.getTransactionType() != 8) {
				xmlString.append("<PAN>").append(appl_pan).append("</PAN>");
			}
			xmlString.append("<ClerkId>").append("0").append("</ClerkId>");
			xmlString.append("<TillID>").append("0").append("</TillID>");
			xmlString.append("</CommonFields>");
			if (main.getDCCFlag() == true && main.getTransactionType() != 8) {
				xmlString.append("<DCCFields>");
				// Entry type is 2 for manual DCC, 3 when getChipStripeOrKeyed returns 2, and 0
				// otherwise; manual is checked first, so it overrides the chip/stripe value.
				if (evt.IsDccManual() == true) {
					xmlString.append("<EntryType>").append(2).append("</EntryType>");
				}
				else if (main.getChipStripeOrKeyed() == 2) {
					xmlString.append("<EntryType>").append(3).append("</EntryType>");
				}
				else {
					xmlString.append("<EntryType>").append(0).append("</EntryType>");
				}
				// Only transaction types 0 and 20 produce a TransactionType element, as 0 and 4;
				// any other type leaves the element out.
				if (main.getTransactionType() == 0) {
					xmlString.append("<TransactionType>").append(0).append("</TransactionType>");
				}
				else if (main.getTransactionType() == 20) {
					xmlString.append("<TransactionType>").append(4).append("</TransactionType>");
				}
				xmlString.append("<PreReceipt>").append(true).append("</PreReceipt>");
				System.out.println("Test111::::::: ");
				xmlString.append("<Disclaimer>").append(true).append("</Disclaimer>");
				xmlString.append("</DCCFields>");
			}

			if (main.getVatFlag() == true && main.getTransactionType() != 20) {
				xmlString.append("<VATFields>");
				xmlString.append("<NumberOfItems>").append(1).append("</NumberOfItems>");
				// Transaction type 8 always gets payment method 1 and refund option code 0703,
				// whatever the issuer. Otherwise the code is picked by an exact, case-sensitive
				// issuer name match, with 0000 for a null, empty or unmatched issuer.
				if (main.getTransactionType() == 8) {
					xmlString.append("<PaymentMethod>").append(1).append("</PaymentMethod>");
				}
				else {
					xmlString.append("<PaymentMethod>").append(4).append("</PaymentMethod>");
				}
				String issuerName = main.getIssuerName();

				if (main.getTransactionType() == 8) {
					xmlString.append("<RefundOptionCode>").append("0703").append("</RefundOptionCode>");
				}
				else if (issuerName != null && !issuerName.equals("") && issuerName.equals("Visa")) {
					xmlString.append("<RefundOptionCode>").append("0103").append("</RefundOptionCode>");
				}
				else if (issuerName != null && !issuerName.equals("") && issuerName.equals("MasterCard")) {
					xmlString.append("<RefundOptionCode>").append("0104").append("</RefundOptionCode>");
				}
				else if (issuerName != null && !issuerName.equals("") && issuerName.equals("Diners")) {
					xmlString.append("<RefundOptionCode>").append("0102").append("</RefundOptionCode>");
				}
				else if (issuerName != null && !issuerName.equals("") && issuerName.equals("Amex")) {
					xmlString.append("<RefundOptionCode>").append("0101").append("</RefundOptionCode>");
				}
				else if (issuerName != null && !issuerName.equals("") && issuerName.equals("JCB")) {
					xmlString.append("<RefundOptionCode>").append("0105").append("</RefundOptionCode>");
				}
				else {
					xmlString.append("<RefundOptionCode>").append("0000").append("</RefundOptionCode>");
				}
			
				if(startDate != null){
					xmlString.append("<CardStartDate>").append(startDate).append("</CardStartDate>");
				}
				// The expiry element is left out for transaction type 8.
				if (main.getTransactionType() != 8) {
					xmlString.append("<CardExpiryDate>").append(expiryDate).append("</CardExpiryDate>");
				}
				xmlString.append("<InvoiceNumber>").append(evt.receiptno).append("</InvoiceNumber>");
				// Exactly one line item is sent: gross and individual values carry the transaction
				// amount, while net amount, VAT amount, rate index and quantity are fixed at 1.
				xmlString.append("<LineItemsNode>");
				xmlString.append("<ItemDescription>").append("Goods").append("</ItemDescription>");
				xmlString.append("<VatRateIndex>").append(1).append("</VatRateIndex>");
				xmlString.append("<NetAmount>").append(1).append("</NetAmount>");
				xmlString.append("<GrossAmount>").append(evt.getAmount()).append("</GrossAmount>");
				xmlString.append("<VatAmount>").append(1).append("</VatAmount>");
				xmlString.append("<IndividualItemValue>").append(evt.getAmount()).append("</IndividualItemValue>");
				xmlString.append("<ItemQuantity>").append(1).append("</ItemQuantity>");
				xmlString.append("</LineItemsNode>");

				xmlString.append("</VATFields>");
			}
			xmlString.append("</DCCandVATEligibilityRequest>");
			System.out.println("Test5555::::::: ");

			StringBuffer htmlContent = new StringBuffer();

			return xmlString.toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the confirmation request from the manager's stored transaction data and the TID of
	 * the transaction response. Unlike the eligibility method it has no exception handler, so any
	 * failure propagates to the caller.
	 */
	public static String prepareConfirmationRequest(TransactionResponse txnResponse,EVTTransactionManager evtTrans)
	{

		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlString.append("<DCCandVATConfirmationRequest>");

		
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

		String time = null;

		// Here the stored time is used for every type except 8, even when it is 0, which the
		// padding below turns into "000000".
		if (evtTrans.getTransactionType() == 8)
		{
			time = timeFormat.format(new Date());
		}
		else
		{
			time = String.valueOf(evtTrans.getTransactionTime());
		}

		String txn_time;

		// Left-pad the time to six digits (HHmmss)
		if (time.length() < 6)
		{
			txn_time = "000000".substring(time.length()) + time;
		}
		else
		{
			txn_time = time;
		}

		int transactionDate = evtTrans.getTransactionDate();
		String txn_date = String.valueOf(transactionDate);
		if (txn_date.length() < 6)
		{
			txn_date = "0" + txn_date;
		}
		String txn_date_time = txn_date + " " + txn_time;

		// MID and TID elements are skipped when null rather than written empty.
		if (evtTrans.getMerchantId()!=null)
		{
			xmlString.append("<MID>").append(evtTrans.getMerchantId()).append("</MID>");
		}
		if (txnResponse.getTid()!=null)
		{
			xmlString.append("<TID>").append(txnResponse.getTid()).append("</TID>");
		}

		// The POS version here comes from Version.getVersion, whereas the eligibility request uses
		// YESEFT.getVersionNo.
		String version = Version.getVersion();

		xmlString.append("<POSVersion>").append(version).append("</POSVersion>");
		// Both serials are always written, including when they are 0.
		int vatEliSer = evtTrans.getVatEligibilitySerial();
		System.out.println("Vat Eligibility Serial in Confirmation request::"+vatEliSer);
		xmlString.append("<VatEligibilitySerial>").append(vatEliSer).append("</VatEligibilitySerial>");

		int dccEliSer = evtTrans.getDCCEligibilitySerial();
		xmlString.append("<DccEligibilitySerial>").append(dccEliSer).append("</DccEligibilitySerial>");

		boolean isDccOfferAccepted = evtTrans.isDccOfferAccepted();
		// An accepted DCC offer is encoded as 0 and a declined one as 1.
		if (isDccOfferAccepted)
		{
			xmlString.append("<DccAccepted>").append(0).append("</DccAccepted>");
		}
		else
		{
			xmlString.append("<DccAccepted>").append(1).append("</DccAccepted>");
		}
		xmlString.append("<MsgDateTime>").append(txn_date_time).append("</MsgDateTime>");
		xmlString.append("</DCCandVATConfirmationRequest>");
		return xmlString.toString();
	}

}
