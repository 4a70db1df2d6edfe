package MelviRo.emv.request;

/**
 * Record of the EST table (one per RID) sent to the chip reader with D15. Each field is sent as text in the
 * order declared here.
 */
public class ESTTableUpdateRequest {
	private String _RecordNumber, _RID, _SchemeLabel, _InEMVTableRecord, _LnNbrOfTransactions, _CSNList, _CSNListFile;

	public String getRecordNumber() {
		return _RecordNumber;
	}

	public void setRecordNumber(String value) {
		_RecordNumber = value;
	}

	public String getRID() {
		return _RID;
	}

	public void setRID(String value) {
		_RID = value;
	}

	public String getSchemeLabel() {
		return _SchemeLabel;
	}

	public void setSchemeLabel(String value) {
		_SchemeLabel = value;
	}

	public String getInEMVTableRecord() {
		return _InEMVTableRecord;
	}

	public void setInEMVTableRecord(String value) {
		_InEMVTableRecord = value;
	}

	public String getLnNbrOfTransactions() {
		return _LnNbrOfTransactions;
	}

	public void setLnNbrOfTransactions(String value) {
		_LnNbrOfTransactions = value;
	}

	public String getCSNList() {
		return _CSNList;
	}

	public void setCSNList(String value) {
		_CSNList = value;
	}

	public String getCSNListFile() {
		return _CSNListFile;
	}

	public void setCSNListFile(String value) {
		_CSNListFile = value;
	}
}
