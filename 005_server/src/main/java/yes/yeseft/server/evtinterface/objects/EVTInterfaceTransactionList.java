/*
 * Keeps the queue entries in an ArrayList in insertion order. marshal writes the whole list to XML
 * with Castor's static Marshaller, and unmarshal builds it back from XML the same way.
 */
package yes.yeseft.server.evtinterface.objects;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * The EVT interface queue as stored in conf/EVTInterfaceTransaction.xml:
 * an EVTInterfaceTransactionList element holding EVTInterfaceTransaction elements.
 */
public class EVTInterfaceTransactionList {

	/**
	 * The ArrayList is untyped, but entries only enter through the methods that take an
	 * EVTInterfaceTransaction, so the casts in the getters hold.
	 */
	private ArrayList _EVTInterfaceTransactionList = new ArrayList();

	public EVTInterfaceTransactionList() {
	}

	public void addEVTInterfaceTransaction(EVTInterfaceTransaction vEVTInterfaceTransaction) {
		_EVTInterfaceTransactionList.add(vEVTInterfaceTransaction);
	}

	/**
	 * An index outside 0 to count-1 throws IndexOutOfBoundsException.
	 */
	public EVTInterfaceTransaction getEVTInterfaceTransaction(int index) {
		return (EVTInterfaceTransaction) _EVTInterfaceTransactionList.get(index);
	}

	/**
	 * Returns a new array each call, so changing the array leaves the list alone, but the entries
	 * in it are the same objects.
	 */
	public EVTInterfaceTransaction[] getEVTInterfaceTransaction() {
		return (EVTInterfaceTransaction[]) _EVTInterfaceTransactionList.toArray(new EVTInterfaceTransaction[0]);
	}

	public int getEVTInterfaceTransactionCount() {
		return _EVTInterfaceTransactionList.size();
	}

	public void setEVTInterfaceTransaction(int index, EVTInterfaceTransaction vEVTInterfaceTransaction) {
		_EVTInterfaceTransactionList.set(index, vEVTInterfaceTransaction);
	}

	/**
	 * Later entries move down one place, so a loop that removes while going forward by index skips
	 * the entry after each removal.
	 */
	public EVTInterfaceTransaction removeEVTInterfaceTransaction(int index) {
		return (EVTInterfaceTransaction) _EVTInterfaceTransactionList.remove(index);
	}

	public void marshal(Writer out) throws Exception {
		Marshaller.marshal(this, out);
	}

	public static EVTInterfaceTransactionList unmarshal(Reader reader) throws Exception {
		return (EVTInterfaceTransactionList) Unmarshaller.unmarshal(EVTInterfaceTransactionList.class, reader);
	}
}
