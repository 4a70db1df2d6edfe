package yes.api.eftdataset.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of File: the element &lt;File&gt; with one child element per field.
 */
public class FileDescriptor extends XMLBeanDescriptor {

	public FileDescriptor() {
		super(File.class, "File");
	}
}
