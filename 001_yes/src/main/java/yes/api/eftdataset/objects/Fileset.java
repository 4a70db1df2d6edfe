package yes.api.eftdataset.objects;

/**
 * The files of a terminal software release, as the terminal-management service lists them.
 */
public class Fileset {

	private java.util.List<File> _file = new java.util.ArrayList<File>();

	public File[] getFile() {
		return _file.toArray(new File[_file.size()]);
	}

	public static Fileset unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (Fileset) org.exolab.castor.xml.Unmarshaller.unmarshal(Fileset.class, reader);
	}
}
