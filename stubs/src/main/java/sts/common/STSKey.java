// Stand-in for the EMV kernel (not shipped with the project): a certification-authority public key.
package sts.common;

public class STSKey {
	private final String ridKeyIndex;
	private final byte[] modulus;
	private final int exponent;
	private final byte[] checksum;

	public STSKey(String ridKeyIndex, byte[] modulus, int exponent, byte[] checksum) {
		this.ridKeyIndex = ridKeyIndex;
		this.modulus = modulus;
		this.exponent = exponent;
		this.checksum = checksum;
	}

	public String getRIDKeyIndex() {
		return ridKeyIndex;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public int getModulusLength() {
		return modulus.length;
	}

	public int getExponent() {
		return exponent;
	}

	public byte[] getChecksum() {
		return checksum;
	}
}
