package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of EMVXMLAuthorisationResponse: the element &lt;EMVXMLAuthorisationResponse&gt; with one child element per field.
 */
public class EMVXMLAuthorisationResponseDescriptor extends XMLBeanDescriptor {

	public EMVXMLAuthorisationResponseDescriptor() {
		super(EMVXMLAuthorisationResponse.class, "EMVXMLAuthorisationResponse");
	}
}
