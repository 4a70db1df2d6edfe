/*
 * The fields of a POS queue request with plain accessors.
 */
package yes.yeseft.server.evtinterface.objects;

/**
 * A POS request to the EVT interface queue, as parsed by InterfaceUtils.parseInput.
 */
public class InputMessage {

	private String txnReference;
	/**
	 * Defaults to 0, not -1, so a type never set reads as 0.
	 */
	private int txnType;
	/**
	 * A long, while TransactionResponse keeps its amounts as int.
	 */
	private long txnAmount;
	private String targetRef;

	public InputMessage() {
	}

	public String getTxnReference() {
		return txnReference;
	}
	public void setTxnReference(String txnReference) {
		this.txnReference = txnReference;
	}
	public int getTxnType() {
		return txnType;
	}
	public void setTxnType(int txnType) {
		this.txnType = txnType;
	}
	public long getTxnAmount() {
		return txnAmount;
	}
	public void setTxnAmount(long txnAmount) {
		this.txnAmount = txnAmount;
	}
	public String getTargetRef() {
		return targetRef;
	}
	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}
}
