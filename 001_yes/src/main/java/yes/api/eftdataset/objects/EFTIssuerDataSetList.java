package yes.api.eftdataset.objects;

/**
 * The issuer dataset: every card range the terminal accepts.
 */
public class EFTIssuerDataSetList {

	private EFTIssuerDataSet[] EFTIssuerDataSet;

	public EFTIssuerDataSetList() {
	}

	public EFTIssuerDataSet[] getEFTIssuerDataSet() {
		return EFTIssuerDataSet;
	}

	public void setEFTIssuerDataSet(EFTIssuerDataSet[] EFTIssuerDataSet) {
		this.EFTIssuerDataSet = EFTIssuerDataSet;
	}
}
