// Stand-in for the EMV kernel (not shipped with the project): reads and writes the transaction's data
// elements by their EMV tags in the three kernel tables (icc, issuer, terminal).
package sts.businesslogic;

import java.util.Hashtable;

import sts.common.STSBerTlv;
import sts.common.STSEMVRegistry;
import sts.common.STSPacking;

public class STSEMVAPACSDataAccess {
	protected final Hashtable iccData;
	protected final Hashtable issuerData;
	protected final Hashtable terminalData;

	public STSEMVAPACSDataAccess(Hashtable iccData, Hashtable issuerData, Hashtable terminalData) {
		this.iccData = iccData;
		this.issuerData = issuerData;
		this.terminalData = terminalData;
	}

	/** The tag's object in the icc, terminal or issuer table; a chip reader's hex text value is read as its bytes. */
	private STSBerTlv tag(String tag) {
		Hashtable[] tables = {iccData, terminalData, issuerData};
		for (int i = 0; i < tables.length; i++) {
			Object o = tables[i].get(tag);
			if (o instanceof STSBerTlv) {
				return (STSBerTlv) o;
			}
			if (o instanceof String && ((String) o).matches("([0-9A-Fa-f]{2})+")) {
				byte[] b = new byte[((String) o).length() / 2];
				for (int j = 0; j < b.length; j++) {
					b[j] = (byte) Integer.parseInt(((String) o).substring(2 * j, 2 * j + 2), 16);
				}
				return new STSBerTlv(tag, b.length, b);
			}
		}
		return null;
	}

	private byte[] bytes(String tag) {
		STSBerTlv tlv = tag(tag);
		return tlv == null ? null : tlv.getValue();
	}

	private long number(String tag) {
		STSBerTlv tlv = tag(tag);
		return tlv == null ? 0 : new STSBerTlv(tag, tlv.getValue().length, tlv.getValue()).getValueAsLong();
	}

	private String text(String tag) {
		byte[] b = bytes(tag);
		return b == null ? "" : new String(b).trim();
	}

	/** A numeric tag as text without its leading zeros kept to the given width (e.g. country 0826 -> "826"). */
	private byte[] digits(String tag, int width) {
		String s = String.valueOf(number(tag));
		while (s.length() < width) {
			s = "0" + s;
		}
		return s.getBytes();
	}

	private void put(Hashtable table, String tag, byte[] value) {
		STSBerTlv tlv = new STSBerTlv(tag, value.length, value);
		tlv.setFormat(2);
		table.put(tag, tlv);
	}

	public long getAmount() {
		return number("9F02");
	}

	public void setAmount(long amount) {
		STSBerTlv tlv = tag("9F02");
		tlv.setReadWrite();
		tlv.setValue(amount);
	}

	public long getAmountOther() {
		return number("9F03");
	}

	public int getTransactionType() {
		return (int) number("9C");
	}

	public int getTransactionResult() {
		byte[] b = bytes("DF07");
		return b == null || b.length == 0 ? 0 : b[0];
	}

	public int getPosEntryMode() {
		return (int) number("9F39");
	}

	public String getApplPAN() {
		byte[] b = bytes("5A");
		if (b == null) {
			return null;
		}
		String pan = STSPacking.fromPackedByte(b, 0, b.length);
		int f = pan.indexOf('F');
		return f >= 0 ? pan.substring(0, f) : pan;
	}

	public int getApplPANSeqNo() throws STSBusinessLogicException {
		if (tag("5F34") == null) {
			throw new STSBusinessLogicException("No PAN sequence number (5F34)");
		}
		return (int) number("5F34");
	}

	public byte[] getTrack2EquivalentData() {
		return bytes("57");
	}

	public byte[] getApacsCardDetails() {
		byte[] t2 = bytes("57");
		if (t2 != null) {
			return t2;
		}
		String pan = getApplPAN();
		return pan == null ? null : (pan + "=" + getApplExpirationDate()).getBytes();
	}

	public byte[] getApacsEmvTerminalType() {
		return digits("9F35", 2);
	}

	public byte[] getApacsTerminalCountryCode() {
		return digits("9F1A", 3);
	}

	public byte[] getApacsTransactionCurrencyCode() {
		return digits("5F2A", 3);
	}

	public byte[] getApacsReasonOnLineCode() {
		return bytes("DF0A");
	}

	public long getApplExpirationDate() {
		return number("5F24");
	}

	public long getApplEffectiveDate() {
		return number("5F25");
	}

	public String getTerminalID() {
		return text("9F1C");
	}

	public String getMerchantID() {
		return text("9F16");
	}

	public String getTransactionReference() {
		return text("DF08");
	}

	public long getTransactionDate() {
		return number("9A");
	}

	public long getTransactionTime() {
		return number("9F21");
	}

	public long getTransactSeqCounter() {
		return number("9F41");
	}

	public byte[] getCvmResults() {
		return bytes("9F34");
	}

	public byte[] getTerminalCap() {
		return bytes("9F33");
	}

	public byte[] getAC() {
		return bytes("9F26");
	}

	public byte[] getApplInterchangeProfile() {
		return bytes("82");
	}

	public byte[] getApplTransactionCounter() {
		return bytes("9F36");
	}

	public byte[] getUnpredictableNumber() {
		return bytes("9F37");
	}

	public byte[] getTerminalVerificationResults() {
		return bytes("95");
	}

	public byte[] getIssuerApplData() {
		return bytes("9F10");
	}

	public byte[] getApplID() {
		return bytes("4F");
	}

	public byte[] getApplVersionNoTerminal() {
		return bytes("9F09");
	}

	public byte[] getCryptoInfoData() {
		return bytes("9F27");
	}

	public byte[] getApplUsageControl() {
		return bytes("9F07");
	}

	public byte[] getIssuerActionCodeDefault() {
		return bytes("9F0D");
	}

	public byte[] getIssuerActionCodeDenial() {
		return bytes("9F0E");
	}

	public byte[] getIssuerActionCodeOnline() {
		return bytes("9F0F");
	}

	public byte[] getTransactStatusInformation() {
		return bytes("9B");
	}

	public String getAuthCode() {
		byte[] b = (STSEMVRegistry.getBerTlv(issuerData, "89") == null) ? null : STSEMVRegistry.getBerTlv(issuerData, "89").getValue();
		return b == null ? null : new String(b);
	}

	public void setAuthCode(String code) {
		put(issuerData, "89", code.getBytes());
	}

	public String getAuthRespCode() {
		byte[] b = (STSEMVRegistry.getBerTlv(issuerData, "8A") == null) ? null : STSEMVRegistry.getBerTlv(issuerData, "8A").getValue();
		return b == null ? null : new String(b);
	}

	public void setAuthRespCode(String code) {
		put(issuerData, "8A", code.getBytes());
	}

	/** The issuer's answer for the card: authentication data (tag 91), then 0x1F and the script data (tag 71). */
	public void setApacsIccAuthResponseData001(byte[] data) throws STSBusinessLogicException {
		if (data == null) {
			throw new STSBusinessLogicException("No issuer response data");
		}
		int sep = 0;
		while (sep < data.length && data[sep] != 0x1F) {
			sep++;
		}
		byte[] auth = new byte[sep];
		System.arraycopy(data, 0, auth, 0, sep);
		issuerData.put("91", new STSBerTlv("91", auth.length, auth));
		if (sep < data.length - 1) {
			byte[] script = new byte[data.length - sep - 1];
			System.arraycopy(data, sep + 1, script, 0, script.length);
			issuerData.put("71", new STSBerTlv("71", script.length, script));
		}
	}
}
