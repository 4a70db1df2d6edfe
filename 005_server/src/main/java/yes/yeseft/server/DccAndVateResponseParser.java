/*
 * Parses the XML body of a DCC and VAT eligibility response and copies the needed values into the
 * terminal data map held by YESEFT. Each method unmarshals the same response text on its own. It
 * then walks a chain of checks in which any failed check returns false, so true means every
 * required value was present and stored. Values stored before a failing check stay in the map. The
 * DCC method covers currency, amount, exponent, disclaimer, exchange rate and serial, and the VAT
 * method covers the VAT serial, currency name and voucher print text.
 */
package yes.yeseft.server;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import jpos.YESEFT;

import yes.api.epostransaction.objects.DCCResponse;
import yes.api.epostransaction.objects.DCCandVATEligibilityResponse;
import yes.api.epostransaction.objects.MainFields;
import yes.api.epostransaction.objects.VATResponse;
import yes.api.epostransaction.objects.VoucherDetails;
import yes.api.parameters.response.GetDCCandVATEligibilityResponse;

public class DccAndVateResponseParser
{

	/**
	 * Returns true only when the response is present and unmarshals, the lookup currency code is
	 * positive, the DCC flag is set, the eligibility code is 0, the DCC amount is positive and the
	 * serial is non-zero. Any exception, including one from a missing MainFields or DCCResponse
	 * element, is printed and yields false.
	 */
	public static boolean parseDccEligibilityResponse(GetDCCandVATEligibilityResponse dccAndVateResponse,YESEFT main) {

		boolean result = false; 
		DCCandVATEligibilityResponse dccAndVateRes = null;
		String responseData = null;
		MainFields mainFields = null;
		DCCResponse dccResponse = null;
		String postDisclaimer = null;
		int exponent = 0;
		double exchangeRate = 0;
		try
		{			
			if (dccAndVateResponse == null)
			{
				result = false;
				return result;
			}
			responseData = dccAndVateResponse.getResponseData();

			if (responseData == null || responseData.trim().equals(""))
			{
				result = false;
				return result;
			}

			StringReader xmlReader = new StringReader(responseData);
			dccAndVateRes = DCCandVATEligibilityResponse.unmarshal(xmlReader);

			if (dccAndVateRes == null)
			{
				result = false;
				return result;
			}

			dccResponse = dccAndVateRes.getDCCResponse();
			dccAndVateRes.getErrorDetails();
			mainFields = dccAndVateRes.getMainFields();

			// Currency name and code are stored before the DCC flag is checked, so they reach the
			// map even when DCC is off and the method returns false.
			String dccCurrencyName = mainFields.getLookupCurrencyName();
			if (dccCurrencyName != null && !dccCurrencyName.trim().equals(""))
			{
				main.terminal.terminalData.put("dccCurrencyName",dccCurrencyName);
			}

			int dccCurrencyCode = mainFields.getLookupCurrencyCode();
			if (dccCurrencyCode <= 0 )
			{
				return false;
			}
			else
			{
				main.terminal.terminalData.put("dccCurrencyCode",new Integer(dccCurrencyCode));
			}

			int dccEligibilityCode = mainFields.getDCCEligibilityCode();

			if (main.getDCCFlag() == false)
			{
				return result;
			}
			if(dccEligibilityCode !=0){
				return false;
			}

			// The int amount is widened to long before storage, so readers of "dccAmount" get a
			// Long.
			int dccAmount = dccResponse.getDCCAmount();
			long convDccAmount = (long) dccAmount;
			exponent = dccResponse.getDCCExponent();
			// Exponent and post disclaimer are stored before the amount check, so a zero amount
			// still leaves them in the map.
			main.terminal.terminalData.put("DccExponent",exponent);
			postDisclaimer = dccResponse.getPostDisclaimer();
			
			if (postDisclaimer != null)
			{
				main.terminal.terminalData.put("POST_DISCLAIMER",postDisclaimer);
			}
			if (convDccAmount <= 0)
			{
				return false;
			}
			else
			{
				main.terminal.terminalData.put("dccAmount",new Long(convDccAmount));
			}

			int dccSerial = dccResponse.getDccEligibilitySerial();
			if (dccSerial != 0 )
			{
				// The exchange rate is read only when a serial is present and is stored only when
				// it is non-zero.
				exchangeRate = Double.valueOf(dccResponse.getExchangeRate());
				if (exchangeRate != 0)
				{
					main.terminal.terminalData.put("EXCHANGE_RATE",exchangeRate);
				}
				main.terminal.terminalData.put("dccEligibilitySerial",new Integer(dccSerial));
			}
			else
			{
				return false;
			}
			result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Uses the same gate pattern as the DCC parser: true only when the VAT flag is set, the VAT
	 * eligibility code is 0 and the VAT serial is non-zero. Exceptions are swallowed without a
	 * trace and return false.
	 */
	public static boolean parseVatEligibilityResponse(GetDCCandVATEligibilityResponse dccAndVateResponse,YESEFT main) 
	{
		System.out.println("Enter in parseVatEligibilityResponse");
		boolean result = false; 
		DCCandVATEligibilityResponse dccAndVateRes = null;
		String responseData = null;
		MainFields mainFields = null;
		double exchangeRate = 0;
		try
		{			
			if (dccAndVateResponse == null)
			{
				result = false;
				return result;
			}
			responseData = dccAndVateResponse.getResponseData();
			if (responseData == null || responseData.trim().equals(""))
			{
				result = false;
				return result;
			}

			StringReader xmlReader = new StringReader(responseData);
			dccAndVateRes = DCCandVATEligibilityResponse.unmarshal(xmlReader);

			if (dccAndVateRes == null)
			{
				result = false;
				return result;
			}

			dccAndVateRes.getErrorDetails();
			mainFields = dccAndVateRes.getMainFields();
			VATResponse vateResponse = dccAndVateRes.getVATResponse();

			int VATEligibilityCode = mainFields.getVATEligibilityCode();
			System.out.println("VATEligibilityCode :: "+VATEligibilityCode);
			if (main.getVatFlag() == false)
			{
				return result;
			}
			if(VATEligibilityCode !=0){
				return false;
			}

			// The serial is stored first, so it remains in the map even if reading the voucher
			// lines later throws.
			int vateEligibilitySerial = vateResponse.getVatEligibilitySerial();
			System.out.println("vateEligibilitySerial ::"+vateEligibilitySerial);
			if (vateEligibilitySerial == 0 )
			{
				return false;
			}
			else
			{
				main.terminal.terminalData.put("vatEligibilitySerial",new Integer(vateEligibilitySerial));
			}

			String dccCurrencyName = mainFields.getLookupCurrencyName();
			System.out.println("Vat Currency ::"+dccCurrencyName);
			if (dccCurrencyName != null && !dccCurrencyName.trim().equals(""))
			{
				main.terminal.terminalData.put("dccCurrencyName",dccCurrencyName);
			}

			int dccCurrencyCode = mainFields.getLookupCurrencyCode();
			// Join the voucher print lines into one newline-separated text
			VoucherDetails vouchDetail = vateResponse.getVoucherDetails();
			String[] printLine = vouchDetail.getPrintLine();
			String retValue = "";
			String finalStr = "";
			List list = Arrays.asList(printLine);
			// Each non-empty line gets a trailing newline and an empty line adds nothing, so the
			// lines "A", "" and "B" give "A\nB\n".
			for (int i=0; i < list.size(); i++) {

				retValue = String.valueOf(list.get(i));
				if (!retValue.equals("") && !retValue.equals(null)){
					retValue = retValue + "\n";
				}
				finalStr = finalStr + retValue;
			}
			
			// The joined text is stored only when it has visible characters, so a voucher of only
			// empty lines leaves the key unset while the method still returns true.
			if (finalStr != null && !finalStr.trim().equals(""))
			{
				main.terminal.terminalData.put("vatResponseData",finalStr);
			}

			result = true;

		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

}
