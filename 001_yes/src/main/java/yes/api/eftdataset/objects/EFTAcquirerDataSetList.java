/*
 * Plain bean that holds the acquirer dataset as one array, which is read and replaced whole and
 * stays null until set.
 */
package yes.api.eftdataset.objects;

/**
 * The acquirer dataset.
 */
public class EFTAcquirerDataSetList {

	private EFTAcquirerDataSet[] EFTAcquirerDataSet;

	public EFTAcquirerDataSetList() {
	}

	public EFTAcquirerDataSet[] getEFTAcquirerDataSet() {
		return EFTAcquirerDataSet;
	}

	public void setEFTAcquirerDataSet(EFTAcquirerDataSet[] EFTAcquirerDataSet) {
		this.EFTAcquirerDataSet = EFTAcquirerDataSet;
	}
}
