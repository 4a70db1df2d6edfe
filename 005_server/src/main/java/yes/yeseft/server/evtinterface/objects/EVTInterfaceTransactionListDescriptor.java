/*
 * Maps the list to XML for Castor by hand. It gives the root element name and a repeated
 * EVTInterfaceTransaction child element, both reached through an anonymous field handler.
 */
package yes.yeseft.server.evtinterface.objects;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for EVTInterfaceTransactionList: root element EVTInterfaceTransactionList,
 * any number of EVTInterfaceTransaction children (see EVTInterfaceTransactionDescriptor).
 */
public class EVTInterfaceTransactionListDescriptor extends XMLClassDescriptorImpl {

	public EVTInterfaceTransactionListDescriptor() {
		super(EVTInterfaceTransactionList.class, "EVTInterfaceTransactionList");
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(EVTInterfaceTransaction.class,
				"_EVTInterfaceTransactionList", "EVTInterfaceTransaction", NodeType.Element);
		desc.setHandler(new XMLFieldHandler() {
			public Object getValue(Object object) {
				// Castor gets a fresh array of all entries and writes one child element for each.
				return ((EVTInterfaceTransactionList) object).getEVTInterfaceTransaction();
			}
			// Runs once for each child element read and appends it, so the order in the file
			// becomes the list order.
			public void setValue(Object object, Object value) {
				((EVTInterfaceTransactionList) object).addEVTInterfaceTransaction((EVTInterfaceTransaction) value);
			}
			// Gives the empty entry that Castor fills from the child element before passing it to
			// setValue.
			public Object newInstance(Object parent) {
				return new EVTInterfaceTransaction();
			}
		});
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
	}
}
