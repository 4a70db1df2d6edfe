package yes.api.easyvmonitor.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of MonitorHandler: the element &lt;MonitorHandler&gt; with one child element per field.
 */
public class MonitorHandlerDescriptor extends XMLBeanDescriptor {

	public MonitorHandlerDescriptor() {
		super(MonitorHandler.class, "MonitorHandler");
	}
}
