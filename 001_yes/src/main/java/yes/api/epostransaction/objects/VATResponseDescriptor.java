package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of VATResponse: the element &lt;VATResponse&gt; with one child element per field.
 */
public class VATResponseDescriptor extends XMLBeanDescriptor {

	public VATResponseDescriptor() {
		super(VATResponse.class, "VATResponse");
	}
}
