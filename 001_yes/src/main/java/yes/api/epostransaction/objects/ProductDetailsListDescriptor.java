package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of ProductDetailsList: the element &lt;ProductDetailsList&gt; with one child element per field.
 */
public class ProductDetailsListDescriptor extends XMLBeanDescriptor {

	public ProductDetailsListDescriptor() {
		super(ProductDetailsList.class, "ProductDetailsList");
	}
}
