package MelviRo.emv;

import MelviRo.drivers.common.MelviRoSerialConnection;
import MelviRo.drivers.common.MelviRoSerialPort;
import MelviRo.drivers.common.test;
import MelviRo.emv.common.ChipReaderConstants;
import MelviRo.emv.request.AIDUpdateRequest;
import MelviRo.emv.request.CAPKFileCreateRequest;
import MelviRo.emv.request.EESTTableUpdateRequest;
import MelviRo.emv.request.EMVTTableUpdateRequest;
import MelviRo.emv.request.ESTTableUpdateRequest;
import MelviRo.emv.request.MVTTableUpdateRequest;
import MelviRo.emv.request.OnlineEMVTransactionRequest;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Chip reader of the VeriFone XPI pad: loads the EMV tables (D1x requests) and takes part in the
 * chip transaction (C30, C32, C25, C34, C36). Packets are framed as in the XPI driver (test);
 * each method returns the reader's response code, "00" meaning success, or "" when no answer
 * came.
 */
public class ChipCardReader {

	private MelviRoSerialPort serialPort;
	private Logger logger = Logger.getLogger(ChipCardReader.class);
	private String capkFileName = "";
	private Hashtable tagDataTable = new Hashtable();

	public ChipCardReader(MelviRoSerialConnection connection, MelviRoSerialPort serialPort) {
		this.serialPort = serialPort;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	private String[] send(String id, String... fields) throws Exception {
		logger.debug("Chip reader request " + id);
		String[] reply = test.parseReply(serialPort.physicalLayer(test.buildPacket(id, fields), 2000, "non-interactive"));
		logger.debug("Chip reader response " + id + " : " + reply[0]);
		return reply;
	}

	/**
	 * Creates the template of table type "01" (EST), "02" (MVT), "03" (EEST) or "04" (EMVT) with
	 * room for count records.
	 */
	public String createESTAndMVTTemplate(String tableType, String count) throws Exception {
		return send(ChipReaderConstants.CREATE_EST_AND_MVT_TEMPLATE_REQUEST, tableType, count)[0];
	}

	public String updateESTTable(ESTTableUpdateRequest r) throws Exception {
		return send(ChipReaderConstants.UPDATE_EST_TABLE_REQUEST, r.getRecordNumber(), r.getRID(), r.getSchemeLabel(),
		        r.getInEMVTableRecord(), r.getLnNbrOfTransactions(), r.getCSNList(), r.getCSNListFile())[0];
	}

	public String updateAID(AIDUpdateRequest r) throws Exception {
		return send(ChipReaderConstants.UPDATE_AID_REQUEST, r.getRecordNumber(), r.getPartialNameFlag(), r.getAIDNumber(),
		        r.getSupportedAID(), r.getTermAVN(), r.getSecTermAVN(), r.getRecommendAIDName())[0];
	}

	public String updateMVTTable(MVTTableUpdateRequest r) throws Exception {
		return send(ChipReaderConstants.UPDATE_MVT_TABLE_REQUEST, r.getRecordNumber(), r.getSchmRef(), r.getIssuerRef(),
		        r.getTRMDataPresent(), r.getTargetRSPercent(), r.getFloorLimit(), r.getRSThreshold(),
		        r.getMaxTargetRSPercent(), r.getMerchForceOnlineFlg(), r.getBlackListCardSupportFlg(),
		        r.getFallBackAllowedFlg(), r.getTACDefault(), r.getTACDenial(), r.getTACOnline(), r.getDefaultTDOL(),
		        r.getDefaultDDOL(), r.getNextRecord(), r.getAutoSelectAppl(), r.getEMVCounter(), r.getCountryCode(),
		        r.getCurrencyCode(), r.getTermCapacity(), r.getAdditionalCapacity(), r.getTerminalType(),
		        r.getMerchCatCode(), r.getTerminalCatCode(), r.getTerminalID(), r.getMerchantID(), r.getAcquirerID(),
		        r.getCAPKIndex(), r.getPINBypassFlg(), r.getPINTimout(), r.getPINFormat(), r.getPINScriptNumber(),
		        r.getPINMacroNumber(), r.getPINDevriKeyFlg(), r.getPINDevriMacroNum(), r.getCardStatDisplayFlg(),
		        r.getTermCurExp(), r.getIssAcqflag(), r.getNoDisplaySupportFlag(), r.getModifyCandListFlag())[0];
	}

	/**
	 * Deletes the CA public key files of count RIDs.
	 */
	public String clearCAPKFile(String count) throws Exception {
		return send(ChipReaderConstants.CLEAR_CAPK_FILE_REQUEST, count)[0];
	}

	/**
	 * Writes one CA public key; the reader answers with the name of the file it wrote.
	 */
	public String createCAPKFile(CAPKFileCreateRequest r) throws Exception {
		String[] reply = send(ChipReaderConstants.CREATE_CAPK_FILE_REQUEST, r.getRIDLength(), r.getRID(),
		        r.getPKIndexLength(), r.getPKIndex(), r.getModulusLength(), r.getModulus(), r.getExponentLength(),
		        r.getExponent(), r.getCheckSum());
		capkFileName = reply.length > 1 ? reply[1] : "";
		return reply[0];
	}

	public String getCAPKFileName() {
		return capkFileName;
	}

	public String updateEESTTable(EESTTableUpdateRequest r) throws Exception {
		return send(ChipReaderConstants.UPDATE_EEST_TABLE_REQUEST, r.getRecordNumber(), r.getSupportedAid(),
		        r.getEMVRecordNumber(), r.getMaxAidLength(), r.getApplicationFlow(), r.getPartialName(),
		        r.getAcctSelFlag(), r.getCTLSEnableFlag(), r.getTransactionScheme())[0];
	}

	public String updateEMVTTable(EMVTTableUpdateRequest r) throws Exception {
		return send(ChipReaderConstants.UPDATE_EMVT_TABLE_REQUEST, r.getRecordNumber(), r.getGroupName(),
		        r.getCTLSFloorLimit(), r.getCTLSCVMLimit(), r.getCTLSTRNLimit(), r.getCTLSTACDefault(),
		        r.getCTLSTACDenial(), r.getCTLSTACOnline(), r.getVISATTQ(), r.getMVTIndex(), r.getTerminalCapabilities(),
		        r.getAdditionalTerminalCapabilities())[0];
	}

	public String InitializeCTLSReader() throws Exception {
		return send(ChipReaderConstants.INITIALIZE_CTLS_READER)[0];
	}

	/**
	 * Hands the issuer script (hex) to the card for the completion.
	 */
	public String writeToScriptFile(String script) throws Exception {
		return send(ChipReaderConstants.WRITE_TO_SCRIPT_FILE_REQUEST, script)[0];
	}

	/**
	 * Waits for the cardholder to insert the card: "00" for a chip card, "01" when cancelled.
	 */
	public String cardInsertion() throws Exception {
		return sendInteractive(ChipReaderConstants.CARD_INSERTION_REQUEST)[0];
	}

	/**
	 * The card's first analysis of the transaction given as pairs of tag and hex value (amounts,
	 * type, date, codes); the tags the card returns make the new tag table. The response code is
	 * the card's decision: "01" online, "Y1" approved offline, "Z1" declined offline.
	 */
	public String performChipTransaction(String[] tagValues) throws Exception {
		tagDataTable.clear();
		return keepTags(sendInteractive(ChipReaderConstants.CHIP_TRANSACTION_REQUEST, tagValues));
	}

	/** For the requests that wait for the cardholder (card, PIN). */
	private String[] sendInteractive(String id, String... fields) throws Exception {
		logger.debug("Chip reader request " + id);
		String[] reply = test.parseReply(serialPort.physicalLayer(test.buildPacket(id, fields), 2000, "interactive"));
		logger.debug("Chip reader response " + id + " : " + reply[0]);
		return reply;
	}

	/**
	 * Completes an online transaction with the host's result; the tags the card returns (pairs
	 * of tag and hex value after the code) go into the tag table.
	 */
	public String completeOnlineEMVTransaction(OnlineEMVTransactionRequest r) throws Exception {
		return keepTags(send(ChipReaderConstants.CHIP_ONLINE_TRANSACTION_REQUEST, r.getAuthorisationResponseCode(),
		        r.getIssuerAuthenticationData(), r.getHostDecision(), r.getDisplayResultStatus()));
	}

	/**
	 * Reads the values of the given tags into the tag table.
	 */
	public String getEMVTagsInformation(String[] tags) throws Exception {
		return keepTags(send(ChipReaderConstants.GET_EMV_TAGS_INFO_REQUEST, tags));
	}

	private String keepTags(String[] reply) {
		for (int i = 1; i + 1 < reply.length; i += 2)
			tagDataTable.put(reply[i], reply[i + 1]);
		return reply[0];
	}

	public Hashtable getTagDataTable() {
		return tagDataTable;
	}
}
