package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of MainFields: the element &lt;MainFields&gt; with one child element per field.
 */
public class MainFieldsDescriptor extends XMLBeanDescriptor {

	public MainFieldsDescriptor() {
		super(MainFields.class, "MainFields");
	}
}
