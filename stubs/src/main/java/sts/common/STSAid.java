// Stand-in for the EMV kernel (not shipped with the project): one application (AID) the terminal supports.
package sts.common;

public class STSAid {
	private final byte[] aid;
	private final String name;

	public STSAid(byte[] aid, String name) {
		this.aid = aid;
		this.name = name;
	}

	public byte[] getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}
}
