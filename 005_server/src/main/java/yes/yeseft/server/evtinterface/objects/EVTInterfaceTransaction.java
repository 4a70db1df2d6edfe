/*
 * A bean for one queue entry: two references, an amount, a status, the request and answer texts, a
 * message id and two timestamps. Every field except the amount is a String.
 */
package yes.yeseft.server.evtinterface.objects;

/**
 * One entry of the EVT interface queue. Castor reads and writes it through
 * EVTInterfaceTransactionDescriptor.
 */
public class EVTInterfaceTransaction {

	private String _transReference;
	private String _targetReference;
	/**
	 * Starts at 0, which is also a valid amount, so _has_transAmount records whether a setter ever
	 * ran.
	 */
	private long _transAmount;
	/**
	 * Only setTransAmount sets this, and nothing sets it back to false. hasTransAmount therefore
	 * stays true once any amount, even 0, has been set.
	 */
	private boolean _has_transAmount;
	private String _status;
	private String _inMessage;
	private String _outMessage;
	private String _messageId;
	/**
	 * Both timestamps are kept as text, and their format is decided by whoever sets them.
	 */
	private String _dateTimeStamp;
	private String _fetchTimeStamp;

	public EVTInterfaceTransaction() {
	}

	public String getTransReference() {
		return _transReference;
	}
	public void setTransReference(String transReference) {
		_transReference = transReference;
	}
	public String getTargetReference() {
		return _targetReference;
	}
	public void setTargetReference(String targetReference) {
		_targetReference = targetReference;
	}
	public long getTransAmount() {
		return _transAmount;
	}
	public void setTransAmount(long transAmount) {
		_transAmount = transAmount;
		_has_transAmount = true;
	}
	public boolean hasTransAmount() {
		return _has_transAmount;
	}
	public String getStatus() {
		return _status;
	}
	public void setStatus(String status) {
		_status = status;
	}
	public String getInMessage() {
		return _inMessage;
	}
	public void setInMessage(String inMessage) {
		_inMessage = inMessage;
	}
	public String getOutMessage() {
		return _outMessage;
	}
	public void setOutMessage(String outMessage) {
		_outMessage = outMessage;
	}
	public String getMessageId() {
		return _messageId;
	}
	public void setMessageId(String messageId) {
		_messageId = messageId;
	}
	public String getDateTimeStamp() {
		return _dateTimeStamp;
	}
	public void setDateTimeStamp(String dateTimeStamp) {
		_dateTimeStamp = dateTimeStamp;
	}
	public String getFetchTimeStamp() {
		return _fetchTimeStamp;
	}
	public void setFetchTimeStamp(String fetchTimeStamp) {
		_fetchTimeStamp = fetchTimeStamp;
	}

}
