package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of VoucherDetails: the element &lt;VoucherDetails&gt; with one child element per field.
 */
public class VoucherDetailsDescriptor extends XMLBeanDescriptor {

	public VoucherDetailsDescriptor() {
		super(VoucherDetails.class, "VoucherDetails");
	}
}
