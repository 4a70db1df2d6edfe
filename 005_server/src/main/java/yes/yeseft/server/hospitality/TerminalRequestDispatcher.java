package yes.yeseft.server.hospitality;

import jpos.YESEFT;

import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Runs the transactions that the hand-held terminal starts itself rather than fetching them from
 * the EVT interface: a stand-alone sale or refund, and the X (36) and Z (37) reports.
 */
public class TerminalRequestDispatcher implements RequestDispatcher {

	private TransactionRequestHandler txnHandler;
	private YeseftContext yeseftContext;
	private RequestResponseParser requestParser = new RequestResponseParser();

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
	 * A report is started on the terminal, not by the POS.
	 */
	public void initializeReport() {
		yeseftContext.getYeseft().setStandAloneFlag(true);
	}

	/**
	 * Runs the X (36) or Z (37) report through the transaction handler.
	 */
	public void handleReport(int reportType) {
		try {
			txnHandler.handleTransactionRequest(requestParser.parseRequest("2=" + reportType + "\n99=0\n"));
		} finally {
			yeseftContext.getYeseft().setStandAloneFlag(false);
		}
	}
}
