package MelviRo.emv.request;

/**
 * An AID of an EST record, sent to the chip reader with D13. Each field is sent as text in the
 * order declared here.
 */
public class AIDUpdateRequest {
	private String _RecordNumber, _PartialNameFlag, _AIDNumber, _SupportedAID, _TermAVN, _SecTermAVN, _RecommendAIDName;

	public String getRecordNumber() {
		return _RecordNumber;
	}

	public void setRecordNumber(String value) {
		_RecordNumber = value;
	}

	public String getPartialNameFlag() {
		return _PartialNameFlag;
	}

	public void setPartialNameFlag(String value) {
		_PartialNameFlag = value;
	}

	public String getAIDNumber() {
		return _AIDNumber;
	}

	public void setAIDNumber(String value) {
		_AIDNumber = value;
	}

	public String getSupportedAID() {
		return _SupportedAID;
	}

	public void setSupportedAID(String value) {
		_SupportedAID = value;
	}

	public String getTermAVN() {
		return _TermAVN;
	}

	public void setTermAVN(String value) {
		_TermAVN = value;
	}

	public String getSecTermAVN() {
		return _SecTermAVN;
	}

	public void setSecTermAVN(String value) {
		_SecTermAVN = value;
	}

	public String getRecommendAIDName() {
		return _RecommendAIDName;
	}

	public void setRecommendAIDName(String value) {
		_RecommendAIDName = value;
	}
}
