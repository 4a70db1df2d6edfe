package yes.yeseft.server.evtinterface;

import java.util.StringTokenizer;

import yes.yeseft.server.evtinterface.objects.InputMessage;
import yes.yeseft.server.evtinterface.objects.OutputMessage;

/**
 * Reads and writes the tag=value messages of the EVT interface queue (one tag per line, ending
 * with 99=0).
 */
public class InterfaceUtils {

	private static final String RECORD_SEPARATOR = "\n";

	/**
	 * Fills txnRequest from a POS request: 1 transaction reference, 2 transaction type,
	 * 3 amount, 97 target reference.
	 *
	 * @return 0 when the request holds a transaction type, else -1
	 */
	public int parseInput(String request, InputMessage txnRequest) {
		txnRequest.setTxnReference(null);
		txnRequest.setTxnType(0);
		txnRequest.setTxnAmount(0);
		txnRequest.setTargetRef(null);
		boolean typeFound = false;
		try {
			StringTokenizer st = new StringTokenizer(request, RECORD_SEPARATOR);
			while (st.hasMoreTokens()) {
				String line = st.nextToken().trim();
				int i = line.indexOf("=");
				if (i <= 0)
					continue;
				String tag = line.substring(0, i).trim();
				String value = line.substring(i + 1).trim();
				if (tag.equals("1")) {
					txnRequest.setTxnReference(value);
				} else if (tag.equals("2")) {
					txnRequest.setTxnType(Integer.parseInt(value));
					typeFound = true;
				} else if (tag.equals("3")) {
					txnRequest.setTxnAmount(Long.parseLong(value));
				} else if (tag.equals("97")) {
					txnRequest.setTargetRef(value);
				}
			}
		} catch (NumberFormatException e) {
			System.out.println("Invalid value in request: " + e);
			return -1;
		}
		return typeFound ? 0 : -1;
	}

	/**
	 * Answer to a POS poll or delete: 1 transaction reference, 2 transaction type, 3 result,
	 * 97 target reference; a field still at its clearContents value (null, type -1) is left out.
	 */
	public String prepareOutputMessage(OutputMessage outputData) {
		StringBuffer sb = new StringBuffer();
		if (outputData.getTxnReference() != null)
			sb.append("1=").append(outputData.getTxnReference()).append(RECORD_SEPARATOR);
		if (outputData.getTransactionType() != -1)
			sb.append("2=").append(outputData.getTransactionType()).append(RECORD_SEPARATOR);
		sb.append("3=").append(outputData.getTransactionResult()).append(RECORD_SEPARATOR);
		if (outputData.getTargetRef() != null)
			sb.append("97=").append(outputData.getTargetRef()).append(RECORD_SEPARATOR);
		sb.append(EVTInterfaceConstants.ERROR_MESSAGE).append(RECORD_SEPARATOR);
		return sb.toString();
	}

	/**
	 * Answer to a terminal's list request (901): the list "ref;amountDue|..." in tag 96.
	 */
	public String prepareEVTOutputMessage(String transList) {
		return "2=" + EVTInterfaceConstants.EVT_RESPONSE_FOR_ALL_TRANS + RECORD_SEPARATOR + "96=" + transList
				+ RECORD_SEPARATOR + EVTInterfaceConstants.ERROR_MESSAGE;
	}
}
