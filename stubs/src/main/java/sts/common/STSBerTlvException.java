// Stand-in for the EMV kernel (not shipped with the project): error raised by a BER-TLV data object.
package sts.common;

public class STSBerTlvException extends RuntimeException {
	public STSBerTlvException(String message) {
		super(message);
	}
}
