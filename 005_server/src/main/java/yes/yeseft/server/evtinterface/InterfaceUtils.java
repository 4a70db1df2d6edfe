package yes.yeseft.server.evtinterface;

import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.evtinterface.objects.InputMessage;
import yes.yeseft.server.evtinterface.objects.OutputMessage;

/**
 * Reads and writes the tag=value messages of the EVT interface queue (one tag per line, ending
 * with 99=0).
 */
public class InterfaceUtils {

	private static final String RECORD_SEPARATOR = "\n";

	/**
	 * Fills txnRequest from a POS request, read as RequestResponseParser reads a request:
	 * 1 transaction reference, 2 transaction type, 3 amount, 97 target reference.
	 *
	 * @return 0 when the request holds a transaction type, else -1
	 */
	public int parseInput(String request, InputMessage txnRequest) {
		try {
			TransactionRequest parsed = new RequestResponseParser().parseRequest(request);
			txnRequest.setTxnReference(parsed.getTxnReference());
			txnRequest.setTxnType(parsed.getTxnType());
			txnRequest.setTxnAmount(parsed.getAmount());
			txnRequest.setTargetRef(parsed.getTargetReference());
			return parsed.getTxnType() == -1 ? -1 : 0;
		} catch (NumberFormatException e) {
			System.out.println("Invalid value in request: " + e);
			return -1;
		}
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
