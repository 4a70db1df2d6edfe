package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of DCCResponse: the element &lt;DCCResponse&gt; with one child element per field.
 */
public class DCCResponseDescriptor extends XMLBeanDescriptor {

	public DCCResponseDescriptor() {
		super(DCCResponse.class, "DCCResponse");
	}
}
