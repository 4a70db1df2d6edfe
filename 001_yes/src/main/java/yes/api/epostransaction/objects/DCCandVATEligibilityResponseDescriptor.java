package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of DCCandVATEligibilityResponse: the element &lt;DCCandVATEligibilityResponse&gt; with one child element per field.
 */
public class DCCandVATEligibilityResponseDescriptor extends XMLBeanDescriptor {

	public DCCandVATEligibilityResponseDescriptor() {
		super(DCCandVATEligibilityResponse.class, "DCCandVATEligibilityResponse");
	}
}
