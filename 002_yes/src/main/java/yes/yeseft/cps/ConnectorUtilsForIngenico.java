package yes.yeseft.cps;

import java.util.Hashtable;

/**
 * Request builders for the Ingenico pin pads: the ConnectorUtils builders, plus the masked PAN that
 * the Ingenico driver leaves in terminalData (PANFirstDigit, PANLastDigit, PANLength).
 */
public class ConnectorUtilsForIngenico extends ConnectorUtils {

	/** First six and last four digits with '*' between them (e.g. 476173******0119), or null. */
	public static String maskedPANData(Hashtable terminalData) {
		String first = (String) terminalData.get("PANFirstDigit");
		String last = (String) terminalData.get("PANLastDigit");
		String length = (String) terminalData.get("PANLength");
		if (first == null || last == null || length == null) {
			return null;
		}
		StringBuilder masked = new StringBuilder(first);
		for (int i = first.length() + last.length(); i < Integer.parseInt(length.trim()); i++) {
			masked.append('*');
		}
		return masked.append(last).toString();
	}
}
