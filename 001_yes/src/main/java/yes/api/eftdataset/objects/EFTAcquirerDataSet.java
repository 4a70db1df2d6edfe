package yes.api.eftdataset.objects;

/**
 * One acquirer of the acquirer dataset: the merchant id and terminal number it knows the terminal by, and its limits in pence.
 */
public class EFTAcquirerDataSet {

	private int code;
	private String merchantId;
	private String termSeqNo;
	private long ceilingLimit;
	private long floorLimit;
	private long cashCL;

	public EFTAcquirerDataSet() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getTermSeqNo() {
		return termSeqNo;
	}

	public void setTermSeqNo(String termSeqNo) {
		this.termSeqNo = termSeqNo;
	}

	public long getCeilingLimit() {
		return ceilingLimit;
	}

	public void setCeilingLimit(long ceilingLimit) {
		this.ceilingLimit = ceilingLimit;
	}

	public long getFloorLimit() {
		return floorLimit;
	}

	public void setFloorLimit(long floorLimit) {
		this.floorLimit = floorLimit;
	}

	public long getCashCL() {
		return cashCL;
	}

	public void setCashCL(long cashCL) {
		this.cashCL = cashCL;
	}
}
