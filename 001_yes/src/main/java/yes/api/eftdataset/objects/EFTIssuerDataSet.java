/*
 * Plain JavaBean for one issuer card range, with a getter and a setter for each property and no
 * logic. Nothing here checks or derives a value, so any rule on ranges, lengths or limits lies
 * with the code that reads them. Unset properties keep Java defaults: null objects, 0 numbers and
 * false flags.
 */
package yes.api.eftdataset.objects;

/**
 * One card range of the issuer dataset: the PAN prefixes it covers, the checks a card of the range must pass and the acquirer that takes it.
 */
public class EFTIssuerDataSet {

	private String code;
	private String name;
	private String cardType;
	/**
	 * Held as an int, the same type as the code of EFTAcquirerDataSet.
	 */
	private int acquirer;
	/**
	 * The range bounds are strings, so leading zeros are kept, and comparing them as strings
	 * orders them by characters, not by numeric value.
	 */
	private String lowRange;
	private String highRange;
	/**
	 * The three lengths read 0 until set, so zero cannot be told apart from a length that was
	 * never given.
	 */
	private int PANLen;
	private int issLen;
	private int stDtLen;
	private boolean luhn;
	private boolean chkExpDate;
	private boolean chkPANLen;
	private boolean chkServCode;
	private long cashCeilingLimit;
	/**
	 * The field has the same name as its type. Inside this class, a simple name that could be
	 * either is taken as the field, so a static reference to the class here would need its
	 * qualified name.
	 */
	private EFTCommonDataSet EFTCommonDataSet;

	public EFTIssuerDataSet() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getAcquirer() {
		return acquirer;
	}

	public void setAcquirer(int acquirer) {
		this.acquirer = acquirer;
	}

	public String getLowRange() {
		return lowRange;
	}

	public void setLowRange(String lowRange) {
		this.lowRange = lowRange;
	}

	public String getHighRange() {
		return highRange;
	}

	public void setHighRange(String highRange) {
		this.highRange = highRange;
	}

	public int getPANLen() {
		return PANLen;
	}

	public void setPANLen(int PANLen) {
		this.PANLen = PANLen;
	}

	public int getIssLen() {
		return issLen;
	}

	public void setIssLen(int issLen) {
		this.issLen = issLen;
	}

	public int getStDtLen() {
		return stDtLen;
	}

	public void setStDtLen(int stDtLen) {
		this.stDtLen = stDtLen;
	}

	/**
	 * Boolean properties use "get" prefixes; java.beans introspection accepts these as well as
	 * "is".
	 */
	public boolean getLuhn() {
		return luhn;
	}

	public void setLuhn(boolean luhn) {
		this.luhn = luhn;
	}

	public boolean getChkExpDate() {
		return chkExpDate;
	}

	public void setChkExpDate(boolean chkExpDate) {
		this.chkExpDate = chkExpDate;
	}

	public boolean getChkPANLen() {
		return chkPANLen;
	}

	public void setChkPANLen(boolean chkPANLen) {
		this.chkPANLen = chkPANLen;
	}

	public boolean getChkServCode() {
		return chkServCode;
	}

	public void setChkServCode(boolean chkServCode) {
		this.chkServCode = chkServCode;
	}

	public long getCashCeilingLimit() {
		return cashCeilingLimit;
	}

	public void setCashCeilingLimit(long cashCeilingLimit) {
		this.cashCeilingLimit = cashCeilingLimit;
	}

	public EFTCommonDataSet getEFTCommonDataSet() {
		return EFTCommonDataSet;
	}

	public void setEFTCommonDataSet(EFTCommonDataSet EFTCommonDataSet) {
		this.EFTCommonDataSet = EFTCommonDataSet;
	}
}
