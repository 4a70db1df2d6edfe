package yes.yeseft.services;

import jpos.YESEFT;

/**
 * A MAC generator for an acquirer (named by smartCardReader.MacGenInterFaceClass in terminal.properties).
 */
public interface MACDataGen {
	String getGPCHeader(YESEFT yeseft);

	String getAuthReqMAC(YESEFT yeseft);

	void setRetrievalRefNumber(YESEFT yeseft);
}
