package yes.api.epostransaction.objects;

/**
 * The chip data of a transaction (hex strings), as sent inside an authorisation or capture request.
 */
public class ICCData {

	private String _crypto;
	private String _AIP;
	private String _ATC;
	private String _unPredNum;
	private String _TVR;
	private String _CTT;
	private String _IAD;
	private String _AID;
	private String _AVN;
	private String _CID;
	private String _CVMR;
	private String _AUC;
	private String _IACDefault;
	private String _IACDenial;
	private String _IACOnline;
	private String _PANSeqNo;
}
