package yes.api.eftdataset.objects;

/**
 * What a card range allows: purchase with cash back (PWCB), pre-authorisation, keyed card-not-present and keyed fallback.
 */
public class EFTCommonDataSet {

	private boolean PWCB;
	private boolean preAuth;
	private boolean keyedCNP;
	private boolean keyedFallbk;

	public EFTCommonDataSet() {
	}

	public boolean getPWCB() {
		return PWCB;
	}

	public void setPWCB(boolean PWCB) {
		this.PWCB = PWCB;
	}

	public boolean getPreAuth() {
		return preAuth;
	}

	public void setPreAuth(boolean preAuth) {
		this.preAuth = preAuth;
	}

	public boolean getKeyedCNP() {
		return keyedCNP;
	}

	public void setKeyedCNP(boolean keyedCNP) {
		this.keyedCNP = keyedCNP;
	}

	public boolean getKeyedFallbk() {
		return keyedFallbk;
	}

	public void setKeyedFallbk(boolean keyedFallbk) {
		this.keyedFallbk = keyedFallbk;
	}
}
