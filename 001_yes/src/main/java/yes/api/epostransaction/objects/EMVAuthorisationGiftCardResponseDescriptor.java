package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of EMVAuthorisationGiftCardResponse: the element &lt;EMVAuthorisationGiftCardResponse&gt; with one child element per field.
 */
public class EMVAuthorisationGiftCardResponseDescriptor extends XMLBeanDescriptor {

	public EMVAuthorisationGiftCardResponseDescriptor() {
		super(EMVAuthorisationGiftCardResponse.class, "EMVAuthorisationGiftCardResponse");
	}
}
