package yes.api.epostransaction.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of EMVCaptureRequest: the element &lt;EMVCaptureRequest&gt; with one child element per field.
 */
public class EMVCaptureRequestDescriptor extends XMLBeanDescriptor {

	public EMVCaptureRequestDescriptor() {
		super(EMVCaptureRequest.class, "EMVCaptureRequest");
	}
}
