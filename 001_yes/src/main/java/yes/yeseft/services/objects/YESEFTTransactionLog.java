/*
 * Persistent queue of transaction requests stored as strings, together with debit, credit and
 * declined counts, money totals and a batch number, written and read as XML through Castor's
 * static Marshaller and Unmarshaller. The list methods act on one ArrayList, while the count and
 * total setters only store numbers, so keeping them in step with the queue is up to the caller.
 */
package yes.yeseft.services.objects;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The offline transaction log: queued transaction requests and the running totals. Marshalled
 * with Castor (conf/YESEFTTransactionLog.xml).
 */
public class YESEFTTransactionLog {
	/**
	 * Raw list; the getters cast each entry to String, which holds as long as entries arrive
	 * through the String-typed add and set methods.
	 */
	private List transactions = new ArrayList();
	private int debitNoTrans;
	private long totalDebits;
	private int creditNoTrans;
	private long totalCredits;
	private int declinedNoTrans;
	private int batchNo;

	public int getYESEFTTransactionCount() {
		return transactions.size();
	}

	public String getYESEFTTransaction(int index) {
		return (String) transactions.get(index);
	}

	/**
	 * Returns a new array, so changes made to it do not reach the queue.
	 */
	public String[] getYESEFTTransaction() {
		return (String[]) transactions.toArray(new String[transactions.size()]);
	}

	public void setYESEFTTransaction(int index, String transaction) {
		transactions.set(index, transaction);
	}

	public void addYESEFTTransaction(String transaction) {
		transactions.add(transaction);
	}

	/**
	 * Shifts later entries down by one, so an index saved before a removal points one entry off
	 * afterwards; an index out of range throws IndexOutOfBoundsException.
	 */
	public String removeYESEFTTransaction(int index) {
		return (String) transactions.remove(index);
	}

	public int getDebitNoTrans() {
		return debitNoTrans;
	}

	public void setDebitNoTrans(int debitNoTrans) {
		this.debitNoTrans = debitNoTrans;
	}

	public long getTotalDebits() {
		return totalDebits;
	}

	public void setTotalDebits(long totalDebits) {
		this.totalDebits = totalDebits;
	}

	public int getCreditNoTrans() {
		return creditNoTrans;
	}

	public void setCreditNoTrans(int creditNoTrans) {
		this.creditNoTrans = creditNoTrans;
	}

	public long getTotalCredits() {
		return totalCredits;
	}

	public void setTotalCredits(long totalCredits) {
		this.totalCredits = totalCredits;
	}

	public int getDeclinedNoTrans() {
		return declinedNoTrans;
	}

	public void setDeclinedNoTrans(int declinedNoTrans) {
		this.declinedNoTrans = declinedNoTrans;
	}

	public int getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(int batchNo) {
		this.batchNo = batchNo;
	}

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Builds a new log from the XML; it does not merge with any log already in memory.
	 */
	public static YESEFTTransactionLog unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (YESEFTTransactionLog) Unmarshaller.unmarshal(YESEFTTransactionLog.class, reader);
	}
}
