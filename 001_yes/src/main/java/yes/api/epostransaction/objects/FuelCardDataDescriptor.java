package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of FuelCardData: the element &lt;FuelCardData&gt; with one child element per field.
 */
public class FuelCardDataDescriptor extends XMLBeanDescriptor {

	public FuelCardDataDescriptor() {
		super(FuelCardData.class, "FuelCardData");
	}
}
