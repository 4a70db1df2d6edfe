/*
 * Carries one request's fields between RequestResponseParser.parseRequest, which calls clear() and
 * then one setter per tag read, and prepareRequest, which reads the getters back out as tags.
 * clear() returns every field to its starting value, so one object can be reused for successive
 * messages without values from an earlier request remaining.
 */
package yes.yeseft.server;

/**
 * One POS request (tag=value message): 1 transaction reference, 2 type, 3 amount, 4 cash-back
 * amount, 5 PAN, 6 expiry date, 8 address, 12 card not present, 13 PGTR, 18 keyed, 19 wallet
 * reference, 96 transaction list, 97 target reference. Amounts are in minor units.
 */
public class TransactionRequest {

	private String txnReference;
	/**
	 * Starts at -1 and clear() resets it to -1, so a message without tag 2 yields -1, not 0;
	 * prepareRequest still writes "2=-1".
	 */
	private int txnType = -1;
	/**
	 * Minor units; parseRequest turns "12.34" into 1234.
	 */
	private int amount;
	/**
	 * parseRequest sets this to the tag 3 amount, so right after parsing it equals amount.
	 */
	private int originalAmount;
	private int cashBackAmount;
	private String pan;
	private String expiryDate;
	private String address;
	private boolean cnp;
	private String pgtr;
	private boolean keyed;
	private String walletReference;
	private String txnList;
	private String targetReference;

	/**
	 * Each reset must match the field's initializer; a field left out here would keep the previous
	 * request's value when the parser reuses this object.
	 */
	public void clear() {
		txnReference = null;
		txnType = -1;
		amount = 0;
		originalAmount = 0;
		cashBackAmount = 0;
		pan = null;
		expiryDate = null;
		address = null;
		cnp = false;
		pgtr = null;
		keyed = false;
		walletReference = null;
		txnList = null;
		targetReference = null;
	}

	public String getTxnReference() { return txnReference; }
	public void setTxnReference(String txnReference) { this.txnReference = txnReference; }
	public int getTxnType() { return txnType; }
	public void setTxnType(int txnType) { this.txnType = txnType; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public void setOriginalAmount(int originalAmount) { this.originalAmount = originalAmount; }
	public int getCashBackAmount() { return cashBackAmount; }
	public void setCashBackAmount(int cashBackAmount) { this.cashBackAmount = cashBackAmount; }
	public String getPan() { return pan; }
	public void setPan(String pan) { this.pan = pan; }
	public String getExpiryDate() { return expiryDate; }
	public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public boolean isCnp() { return cnp; }
	public void setCnp(boolean cnp) { this.cnp = cnp; }
	public String getPgtr() { return pgtr; }
	public void setPgtr(String pgtr) { this.pgtr = pgtr; }
	public boolean isKeyed() { return keyed; }
	public void setKeyed(boolean keyed) { this.keyed = keyed; }
	public String getWalletReference() { return walletReference; }
	public void setWalletReference(String walletReference) { this.walletReference = walletReference; }
	public String getTxnList() { return txnList; }
	public void setTxnList(String txnList) { this.txnList = txnList; }
	public String getTargetReference() { return targetReference; }
	public void setTargetReference(String targetReference) { this.targetReference = targetReference; }
}
