package MelviRo.Ingenico;

import MelviRo.Ingenico.P2Pfileloader.CFSCommands;
import MelviRo.Ingenico.request.TerminalConfigurationData;
import yes.util.Hex;

import java.util.ArrayList;

import jpos.YESEFT;

import org.apache.log4j.Logger;

/**
 * Prepares an Ingenico PIN pad once its link is up: sends the EMV configuration that
 * TerminalConfigurationData builds (AIDs, CA public keys, the DOL definitions, payment-system
 * data, user interface, application selection; the contactless AIDs when contactless is on) and
 * downloads the P2P configuration file with CFSCommands. logger is the terminal log that the
 * Ingenico command classes write to.
 */
public class TerminalInitializeriPP350 {

	public static Logger logger = Logger.getLogger("TerminalInitializeriPP350");

	private YESEFT yeseft;
	private TerminalTxnProcessingCommands commands;
	private String instanceDir;

	public TerminalInitializeriPP350(YESEFT yeseft, TerminalTxnProcessingCommands commands, String instanceDir) {
		this.yeseft = yeseft;
		this.commands = commands;
		this.instanceDir = instanceDir;
	}

	/**
	 * Sends each configuration command; false at the first reply whose status is not 9000.
	 */
	public boolean initialize() throws Exception {
		TerminalConfigurationData data = new TerminalConfigurationData(yeseft);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		list.add(data.prepareClearAIDData());
		list.add(data.prepareSubmitAIDData());
		list.add(data.prepareClearPublicKeyData());
		list.addAll(data.prepareSubmitPublicKeysData());
		list.add(data.prepareAmountDOLData());
		list.add(data.prepareResponseDOLData());
		list.add(data.prepareOnlineDOLData());
		list.add(data.prepareSubmitRIDData());
		if (yeseft.getContactless()) {
			list.add(data.prepareContactLessResponseDOLData());
			list.add(data.prepareContactLessOnlineDOLData());
			list.add(data.preparesubmitAIDsForContactLess());
		}
		list.add(data.prepareConfigureUserInterface());
		list.add(data.prepareApplicationSelectionFlag());
		for (byte[] apdu : list) {
			// a builder that fails (e.g. without the contactless file) gives no command
			if (apdu == null || apdu.length == 0)
				continue;
			logger.error("Configuration command:: " + Hex.toString(apdu));
			String response = commands.writeOnPortAndWait(Hex.fromString(Ingenico350Util.createAPDUCommand(apdu)),
			        "non-interactive");
			commands.writeOnPort(commands.getAcknowledge(response));
			String status = response.length() > 8 ? commands.getCommandStatus(response) : "";
			if (!status.equals("9000")) {
				logger.error("Configuration command refused, status " + status);
				return false;
			}
		}
		return true;
	}

	/**
	 * Downloads the P2P configuration file into the PIN pad's file system.
	 */
	public boolean loadConfigurationFile() {
		return new CFSCommands(commands.serialPort, instanceDir).startCFSCommands();
	}
}
