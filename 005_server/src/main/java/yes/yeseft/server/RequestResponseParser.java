package yes.yeseft.server;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the POS messages: one "tag=value" per line, ending with "99=0". Several
 * responses in one message are joined by "--" (only the last one ends with 99=0).
 *
 * Request tags: 1 transaction reference, 2 type, 3 amount, 4 cash-back amount, 5 PAN, 6 expiry
 * date, 8 address, 12 card not present (1), 13 PGTR, 18 keyed (1), 19 wallet reference,
 * 96 transaction list, 97 target reference.
 * Response tags: 1 transaction reference, 2 type, 3 result, 4 chip/stripe/keyed, 5 auth code,
 * 6 masked PAN, 7 expiry date, 8 card label, 9 AID, 10 date, 11 time, 12 merchant id,
 * 13 terminal id, 14 CVM, 15 receipt number, 16 additional response data, 40 cash amount,
 * 41 total amount, 42 gratuity amount, 43 donation amount, 44 continue (1), 97 target reference.
 * Amounts are minor units; an amount written with a decimal point is read as major units.
 */
public class RequestResponseParser {

	private static final String RECORD_SEPARATOR = "\n";
	private static final String RESPONSE_SEPARATOR = "--";
	private static final String END_OF_MESSAGE = "99=0";

	private TransactionRequest transactionRequest;

	public void setTransacionReqObj(TransactionRequest request) {
		this.transactionRequest = request;
	}

	/**
	 * Fills the request object given to setTransacionReqObj (a new one if none) from the message;
	 * reading stops at tag 99. A number that can not be read throws NumberFormatException.
	 */
	public TransactionRequest parseRequest(String message) {
		TransactionRequest request = transactionRequest;
		if (request == null) {
			request = new TransactionRequest();
		}
		request.clear();
		for (Map.Entry<Integer, String> field : fields(message)) {
			String value = field.getValue();
			switch (field.getKey()) {
			case 1: request.setTxnReference(value); break;
			case 2: request.setTxnType(Integer.parseInt(value)); break;
			case 3: request.setAmount(toMinorUnits(value)); request.setOriginalAmount(request.getAmount()); break;
			case 4: request.setCashBackAmount(toMinorUnits(value)); break;
			case 5: request.setPan(value); break;
			case 6: request.setExpiryDate(value); break;
			case 8: request.setAddress(value); break;
			case 12: request.setCnp(value.equals("1")); break;
			case 13: request.setPgtr(value); break;
			case 18: request.setKeyed(value.equals("1")); break;
			case 19: request.setWalletReference(value); break;
			case 96: request.setTxnList(value); break;
			case 97: request.setTargetReference(value); break;
			default: break;
			}
		}
		return request;
	}

	/**
	 * Reads one response; reading stops at tag 99. A number that can not be read throws
	 * NumberFormatException.
	 */
	public TransactionResponse parseResponse(String message) {
		TransactionResponse response = new TransactionResponse();
		for (Map.Entry<Integer, String> field : fields(message)) {
			String value = field.getValue();
			switch (field.getKey()) {
			case 1: response.setTxnReference(value); break;
			case 2: response.setTxnType(Integer.parseInt(value)); break;
			case 3: response.setTxnResult(Integer.parseInt(value)); break;
			case 4: response.setChipStripeOrKeyed(Integer.parseInt(value)); break;
			case 5: response.setAuthCode(value); break;
			case 6: response.setPan(value); break;
			case 7: response.setExpiryDate(value); break;
			case 8: response.setApplLabel(value); break;
			case 9: response.setApplId(value); break;
			case 10: response.setTxnDate(value); break;
			case 11: response.setTxnTime(value); break;
			case 12: response.setMerchantId(value); break;
			case 13: response.setTid(value); break;
			case 14: response.setCvm(Integer.parseInt(value)); break;
			case 15: response.setReceiptNumber(value); break;
			case 16: response.setAdditionalResponseData(value); break;
			case 40: response.setCashAmount(toMinorUnits(value)); break;
			case 41: response.setTotalAmount(toMinorUnits(value)); break;
			case 42: response.setGratuityAmount(toMinorUnits(value)); break;
			case 43: response.setDonationAmt(value); break;
			case 44: response.setContinueTxnFlag(value.equals("1")); break;
			case 97: response.setTargetReference(value); break;
			default: break;
			}
		}
		return response;
	}

	/**
	 * Reads the responses joined by "--".
	 *
	 * @throws ParseException when the message does not end with 99=0 or a part can not be read
	 */
	public TransactionResponse[] parseMultipleResponse(String message) throws ParseException {
		if (message == null || message.trim().indexOf(END_OF_MESSAGE) < 0) {
			throw new ParseException("No end of message (99=0) in: " + message);
		}
		String[] parts = message.split(RESPONSE_SEPARATOR);
		TransactionResponse[] responses = new TransactionResponse[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				responses[i] = parseResponse(parts[i]);
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid value in: " + parts[i]);
			}
		}
		return responses;
	}

	public static String prepareRequest(TransactionRequest request) {
		StringBuffer sb = new StringBuffer();
		append(sb, 1, request.getTxnReference());
		append(sb, 2, String.valueOf(request.getTxnType()));
		append(sb, 3, String.valueOf(request.getAmount()));
		if (request.getCashBackAmount() != 0) {
			append(sb, 4, String.valueOf(request.getCashBackAmount()));
		}
		append(sb, 5, request.getPan());
		append(sb, 6, request.getExpiryDate());
		append(sb, 8, request.getAddress());
		if (request.isCnp()) {
			append(sb, 12, "1");
		}
		append(sb, 13, request.getPgtr());
		if (request.isKeyed()) {
			append(sb, 18, "1");
		}
		append(sb, 19, request.getWalletReference());
		append(sb, 96, request.getTxnList());
		append(sb, 97, request.getTargetReference());
		sb.append(END_OF_MESSAGE);
		return sb.toString();
	}

	public static String prepareResponse(TransactionResponse response) {
		return prepareBody(response) + END_OF_MESSAGE;
	}

	public static String prepareResponse(TransactionResponse[] responses) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < responses.length; i++) {
			if (i > 0) {
				sb.append(RESPONSE_SEPARATOR);
			}
			sb.append(prepareBody(responses[i]));
		}
		sb.append(END_OF_MESSAGE);
		return sb.toString();
	}

	private static String prepareBody(TransactionResponse response) {
		StringBuffer sb = new StringBuffer();
		append(sb, 1, response.getTxnReference());
		append(sb, 2, String.valueOf(response.getTxnType()));
		append(sb, 3, String.valueOf(response.getTxnResult()));
		append(sb, 4, String.valueOf(response.getChipStripeOrKeyed()));
		append(sb, 5, response.getAuthCode());
		append(sb, 6, response.getPan());
		append(sb, 7, response.getExpiryDate());
		append(sb, 8, response.getApplLabel());
		append(sb, 9, response.getApplId());
		append(sb, 10, response.getTxnDate());
		append(sb, 11, response.getTxnTime());
		append(sb, 12, response.getMerchantId());
		append(sb, 13, response.getTid());
		append(sb, 14, String.valueOf(response.getCvm()));
		append(sb, 15, response.getReceiptNumber());
		append(sb, 16, response.getAdditionalResponseData());
		append(sb, 40, String.valueOf(response.getCashAmount()));
		append(sb, 41, String.valueOf(response.getTotalAmount()));
		append(sb, 42, String.valueOf(response.getGratuityAmount()));
		append(sb, 43, response.getDonationAmt());
		append(sb, 44, response.getContinueTxnFlag() ? "1" : "0");
		append(sb, 97, response.getTargetReference());
		return sb.toString();
	}

	/**
	 * The tag/value pairs of a message in their order, up to tag 99. A tag that can not be read
	 * throws NumberFormatException.
	 */
	private static List<Map.Entry<Integer, String>> fields(String message) {
		List<Map.Entry<Integer, String>> fields = new ArrayList<Map.Entry<Integer, String>>();
		String[] lines = message.split(RECORD_SEPARATOR);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int pos = line.indexOf('=');
			if (pos <= 0) {
				continue;
			}
			int tag = Integer.parseInt(line.substring(0, pos).trim());
			if (tag == 99) {
				break;
			}
			fields.add(new AbstractMap.SimpleEntry<Integer, String>(tag, line.substring(pos + 1).trim()));
		}
		return fields;
	}

	private static void append(StringBuffer sb, int tag, String value) {
		if (value != null && !value.equals("")) {
			sb.append(tag).append('=').append(value).append(RECORD_SEPARATOR);
		}
	}

	private static int toMinorUnits(String value) {
		if (value.indexOf('.') >= 0 || value.indexOf(',') >= 0) {
			return new BigDecimal(value.replace(',', '.')).movePointRight(2).intValue();
		}
		return Integer.parseInt(value);
	}
}
