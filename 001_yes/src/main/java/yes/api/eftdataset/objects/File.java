package yes.api.eftdataset.objects;

/**
 * One file of a software release: name, download URL, size in bytes and MD5 signature (hex).
 */
public class File {

	private String _name;
	private String _url;
	private long _size;
	private String _sign;

	public String getName() {
		return _name;
	}

	public String getUrl() {
		return _url;
	}

	public long getSize() {
		return _size;
	}

	public String getSign() {
		return _sign;
	}
}
