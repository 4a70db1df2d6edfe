package yes.api.eftdataset.objects;

import yes.api.XMLBeanDescriptor;

/**
 * Castor descriptor of Fileset: the element &lt;Fileset&gt; with one child element per field.
 */
public class FilesetDescriptor extends XMLBeanDescriptor {

	public FilesetDescriptor() {
		super(Fileset.class, "Fileset");
	}
}
