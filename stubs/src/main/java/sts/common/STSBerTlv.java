// Stand-in for the EMV kernel (not shipped with the project): one BER-TLV data object of a kernel table.
// Formats as the project sets them: 2 text, 4 track 2 / binary, 6 binary number; the default is packed BCD (EMV "n").
package sts.common;

public class STSBerTlv {
	public static final int FORMAT_BCD = 0;
	public static final int FORMAT_TEXT = 2;
	public static final int FORMAT_BINARY = 6;

	private final String tag;
	private byte[] value;
	private int format = FORMAT_BCD;
	private boolean readOnly = false;

	public STSBerTlv(String tag, int length, byte[] value) {
		this.tag = tag;
		this.value = new byte[length];
		if (value != null) {
			System.arraycopy(value, 0, this.value, 0, Math.min(length, value.length));
		}
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setReadWrite() {
		readOnly = false;
	}

	public void setReadOnly() {
		readOnly = true;
	}

	/** The live value: callers change single bytes in place. */
	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] newValue) {
		if (readOnly) {
			throw new STSBerTlvException("Tag " + tag + " is read only");
		}
		value = newValue.clone();
	}

	public long getValueAsLong() {
		if (format == FORMAT_TEXT) {
			String s = new String(value).trim();
			return s.length() == 0 ? 0 : Long.parseLong(s);
		}
		long result = 0;
		for (int i = 0; i < value.length; i++) {
			int b = value[i] & 0xFF;
			if (format == FORMAT_BINARY) {
				result = (result << 8) | b;
			} else {
				if ((b >> 4) > 9 || (b & 0x0F) > 9) {
					throw new STSBerTlvException("Tag " + tag + " is not packed BCD");
				}
				result = result * 100 + (b >> 4) * 10 + (b & 0x0F);
			}
		}
		return result;
	}

	public void setValue(long v) {
		if (readOnly) {
			throw new STSBerTlvException("Tag " + tag + " is read only");
		}
		if (format == FORMAT_TEXT) {
			String s = String.valueOf(v);
			while (s.length() < value.length) {
				s = "0" + s;
			}
			value = s.getBytes();
			return;
		}
		for (int i = value.length - 1; i >= 0; i--) {
			if (format == FORMAT_BINARY) {
				value[i] = (byte) (v & 0xFF);
				v >>>= 8;
			} else {
				value[i] = (byte) (((v / 10) % 10) << 4 | (v % 10));
				v /= 100;
			}
		}
	}
}
