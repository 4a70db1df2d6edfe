package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of ICCData: the element &lt;ICCData&gt; with one child element per field.
 */
public class ICCDataDescriptor extends XMLBeanDescriptor {

	public ICCDataDescriptor() {
		super(ICCData.class, "ICCData");
	}
}
