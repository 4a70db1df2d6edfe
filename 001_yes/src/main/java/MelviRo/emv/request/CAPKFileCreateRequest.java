/*
 * Plain holder of the text fields of one CA public key. ChipCardReader.createCAPKFile reads every
 * getter into one packet, and the reader's answer names the file that was written.
 */
package MelviRo.emv.request;

/**
 * A CA public key written to the chip reader with D11. Each field is sent as text in the
 * order declared here.
 */
public class CAPKFileCreateRequest {
	/**
	 * All fields start null, and buildPacket sends a null as an empty field, so an unset length or
	 * checksum goes out blank instead of failing here.
	 */
	private String _RIDLength, _RID, _PKIndexLength, _PKIndex, _ModulusLength, _Modulus, _ExponentLength, _Exponent, _CheckSum;

	public String getRIDLength() {
		return _RIDLength;
	}

	public void setRIDLength(String value) {
		_RIDLength = value;
	}

	public String getRID() {
		return _RID;
	}

	public void setRID(String value) {
		_RID = value;
	}

	public String getPKIndexLength() {
		return _PKIndexLength;
	}

	public void setPKIndexLength(String value) {
		_PKIndexLength = value;
	}

	public String getPKIndex() {
		return _PKIndex;
	}

	public void setPKIndex(String value) {
		_PKIndex = value;
	}

	public String getModulusLength() {
		return _ModulusLength;
	}

	public void setModulusLength(String value) {
		_ModulusLength = value;
	}

	public String getModulus() {
		return _Modulus;
	}

	public void setModulus(String value) {
		_Modulus = value;
	}

	public String getExponentLength() {
		return _ExponentLength;
	}

	public void setExponentLength(String value) {
		_ExponentLength = value;
	}

	public String getExponent() {
		return _Exponent;
	}

	public void setExponent(String value) {
		_Exponent = value;
	}

	public String getCheckSum() {
		return _CheckSum;
	}

	public void setCheckSum(String value) {
		_CheckSum = value;
	}
}
