package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of EMVAuthorisationResponse: the element &lt;EMVAuthorisationResponse&gt; with one child element per field.
 */
public class EMVAuthorisationResponseDescriptor extends XMLBeanDescriptor {

	public EMVAuthorisationResponseDescriptor() {
		super(EMVAuthorisationResponse.class, "EMVAuthorisationResponse");
	}
}
