package yes.yeseft.server.hospitality;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import MelviRo.Ingenico.ReceiptPrinterCommand;

import jpos.YESEFT;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.parameters.request.BatchTotalsReportRequest;
import yes.api.parameters.request.ReconciliationRequest;
import yes.api.parameters.response.BatchTotalsReportResponse;
import yes.api.parameters.response.ReconciliationResponse;
import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Runs the transactions that the hand-held terminal starts itself rather than fetching them from
 * the EVT interface: a stand-alone sale or refund, and the X (36) and Z (37) reports from the
 * payment server.
 */
public class TerminalRequestDispatcher implements RequestDispatcher {

	private TransactionRequestHandler txnHandler;
	private YeseftContext yeseftContext;
	private RequestResponseParser requestParser = new RequestResponseParser();
	private EPOSTransactionClient eposClient;

	public TerminalRequestDispatcher(int instance, JVTClassFactory classFactory, Configuration config) {
	}

	public void setTransactionHandler(TransactionRequestHandler txnHandler) {
		this.txnHandler = txnHandler;
	}

	public void setYeseftContext(YeseftContext yeseftContext) {
		this.yeseftContext = yeseftContext;
	}

	public void setFlag(boolean flag) {
	}

	public void stopListeningForRequest() {
	}

	/**
	 * One stand-alone transaction: sale or refund as chosen on the PIN pad, run by YESEFT in
	 * stand-alone mode.
	 */
	public void startListeningForRequest() {
		try {
			YESEFT yeseft = yeseftContext.getYeseft();
			int i = yeseft.displayMenuOnTerminal("Sale;Refund;", 60000);
			if (i != 1 && i != 2)
				return;
			yeseft.setStandAloneFlag(true);
			txnHandler.handleTransactionRequest(requestParser.parseRequest("2=" + (i == 1 ? 0 : 20) + "\n99=0\n"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			yeseftContext.getYeseft().setStandAloneFlag(false);
		}
	}

	/**
	 * Opens the payment server client that gives the reports.
	 */
	public void initializeReport() {
		eposClient = new EPOSTransactionClient();
	}

	/**
	 * The X report (36) is the payment server's batch totals of this terminal; the Z report (37)
	 * reconciles the batch. The answer is printed on the PIN pad's printer, one "name: value"
	 * line per element.
	 */
	public void handleReport(int reportType) {
		YESEFT yeseft = yeseftContext.getYeseft();
		ResourceBundle rb = yeseftContext.getResourceBundle();
		String requestData = "<TID>" + yeseft.getTerminalID() + "</TID><MID>" + yeseft.getMerchantID() + "</MID>";
		String report = null;
		try {
			if (reportType == 37) {
				ReconciliationRequest request = new ReconciliationRequest();
				request.setRequestData("<ReconciliationRequest>" + requestData + "</ReconciliationRequest>");
				ReconciliationResponse response = eposClient.doReconciliation(request);
				if (response != null && response.getStatus() == 0)
					report = response.getResponseData();
			} else {
				BatchTotalsReportRequest request = new BatchTotalsReportRequest();
				request.setRequestData("<BatchTotalsReportRequest>" + requestData + "</BatchTotalsReportRequest>");
				BatchTotalsReportResponse response = eposClient.getBatchTotalsReport(request);
				if (response != null && response.getStatus() == 0)
					report = response.getResponseData();
			}
			if (report == null) {
				yeseft.displayMessage(rb.getString("transactionNotAllowed_T"));
				return;
			}
			StringBuffer text = new StringBuffer(rb.getString(reportType == 37 ? "R_Z-Report" : "R_X-Report")).append("\n");
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(report);
			while (m.find())
				text.append(m.group(1)).append(": ").append(m.group(2)).append("\n");
			ReceiptPrinterCommand printer = yeseft.getReceiptPrinterCommand();
			ArrayList chunks = printer.receiptChunk(text.toString());
			for (int i = 0; i < chunks.size(); i++)
				printer.printReceipt((String) chunks.get(i));
			printer.paperFeed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
