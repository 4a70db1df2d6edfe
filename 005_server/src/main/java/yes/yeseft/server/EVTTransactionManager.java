/*
 * Drives the card transactions of one terminal instance. Each constructor calls open, which reads
 * the configuration, derives the instance folder and connects any pin pad. It then opens and
 * enables the YESEFT device and wires the view, receipt number generator, receipt handler and
 * request dispatcher to one shared YeseftContext. The dispatcher is started last, and each request
 * comes back through handleTransactionRequest. That method loads the device from the request and
 * loops through continueTransaction while the device waits for a referral, a signature or an
 * amount. It then copies the outcome into the response and prints receipts.
 */
package yes.yeseft.server;

import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;

import jpos.YESEFT;

import org.apache.log4j.Logger;

import MelviRo.Ingenico.SerialPortConnectionForiPP350;
import MelviRo.Ingenico.TerminalInitializeriPP350;
import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.drivers.Ethernet.MelviRoEthernet;

import yes.api.client.epostransaction.EPOSTransactionClient;

import yes.yeseft.server.hospitality.HospitalityServer;
import yes.yeseft.server.plugins.interfaces.EVTRequestDispatcher;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.interfaces.JVTView;
import yes.yeseft.server.plugins.interfaces.ReceiptHandler;
import yes.yeseft.server.plugins.interfaces.ReceiptNumberGenerator;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.server.plugins.objects.Configuration;
import yes.yeseft.server.plugins.impl.EVTReceiptHandler;
import yes.yeseft.server.swingevt.CallYourBankFrm;
import yes.yeseft.server.swingevt.ColorUtility;
import yes.yeseft.server.swingevt.FrmGcKeyedCardDetails;
import yes.yeseft.server.swingevt.FrmKeyedCardDetails;
import yes.yeseft.server.swingevt.InitializingEVT;
import yes.yeseft.server.swingevt.InputAsker;
import yes.yeseft.server.swingevt.KeyBoard;
import yes.yeseft.server.swingevt.ShowEVTWindow;

/**
 * Runs one terminal instance: opens the YESEFT device on the instance's folder, takes the POS
 * requests from the dispatcher that the class factory gives (socket or files), runs each one
 * through YESEFT (keyed card details, referral, signature check), answers with a
 * TransactionResponse and hands the merchant and customer receipts to the receipt handler.
 */
public class EVTTransactionManager implements TransactionRequestHandler {

	/** A transaction is running. */
	public static boolean BUSY;
	/**
	 * Set by connectPinPad: false only for a pad whose name starts iPP350 and has a
	 * smartCardReader.port, true for any other supported pad. The field is static, so the last
	 * instance opened decides it for every manager.
	 */
	public static boolean IPPRAM_IP;
	public static boolean ONGUARD;
	/**
	 * Copied from the configuration by the EVT constructor and pushed into ShowEVTWindow's static
	 * field. It is empty when unset.
	 */
	public static String WATERMARK;
	private static ShowEVTWindow windowFrame;

	/**
	 * Sentinel meaning no background colour. RED, GREEN and BLUE keep it until the constructor
	 * takes a configured colour, and each dialog tests RED against it to choose between its own
	 * look and the configured colour.
	 */
	private static final int DEFAULT_COLOR_CODE = -2147483633;

	public boolean iPP350;
	public boolean iPP350_CTLS;
	public boolean iWL250IP_Hosp;
	public boolean iWL250IP_CTLS_Hosp;
	public boolean pinByPassFlag;
	public boolean askCashBack;
	/**
	 * Written by askCashBack and cashBackAnswered; volatile so that a write is seen by other
	 * threads.
	 */
	public volatile boolean cashBackButtonClicked;
	/** The attendant pressed Manual Entry: the next card is keyed. */
	public boolean manualEntry;
	public int RED = DEFAULT_COLOR_CODE;
	public int GREEN = DEFAULT_COLOR_CODE;
	public int BLUE = DEFAULT_COLOR_CODE;
	public int pinpadVersionNumber;
	/**
	 * Built by connectPinPad for a supported pad, and null otherwise, in which case open skips pin
	 * pad initialisation.
	 */
	public TerminalTxnProcessingCommands terminalTxnCommandsiPP350;
	public ShowEVTWindow evtWindow;
	/**
	 * Set in open from the class factory. The EVT constructor casts it to EVTRequestDispatcher, so
	 * on that path the factory must return one.
	 */
	public RequestDispatcher hospitalityRequestDispatcher;
	public InitializingEVT startingForm;
	/**
	 * Replaced by each card request. The initial empty request lets getters such as
	 * getTransactionType answer before the first transaction.
	 */
	public TransactionRequest request = new TransactionRequest();
	public String instanceDir;
	public String IngenicoPinpadSerialNumber;
	public String XPIPinpadSerialNumber;
	public String expiryDateForFintrax;
	/**
	 * String form of the receipt number taken for the current transaction, reused by fillResponse
	 * and printReceipts.
	 */
	public String receiptno;

	private int instance;
	/**
	 * Set to 1 in handleTransactionRequest and back to 0 in its finally block, so it drops back
	 * even when the transaction throws.
	 */
	private int status;
	private Configuration config;
	private YESEFT yeseft;
	private YeseftContext yeseftContext;
	private JVTView view;
	private ReceiptHandler receiptHandler;
	private ReceiptNumberGenerator receiptNumberGenerator;
	/**
	 * Kept for printDuplicateReceipt and setCTLS_refund_partial; null until the first receipt is
	 * built.
	 */
	private ReceiptDetails lastReceipt;
	/**
	 * Reset for each transaction and set by askSignature; fillResponse turns it into the CVM
	 * value.
	 */
	private boolean signatureChecked;
	private Logger logger;

	/**
	 * A manager for the device control used without the EVT terminal (the console tester): no
	 * window, no dispatcher, no pin pad.
	 */
	public EVTTransactionManager() {
		// Only the view is set here, and config, yeseft and the dispatcher stay null, so methods
		// that use them need one of the other constructors.
		view = new yes.yeseft.server.plugins.impl.NullView();
	}

	/**
	 * The EVT terminal program: the main window (none in a headless JVM), then the POS interface.
	 */
	public EVTTransactionManager(JVTClassFactory classFactory, InitializingEVT initializingEVT) throws Exception {
		startingForm = initializingEVT;
		// The instance comes from the starting form's static field. Because startingForm is
		// assigned first, open keeps this value instead of taking the configured instance id.
		instance = InitializingEVT.instance;
		open(classFactory);
		// open must run first, because config is null until then.
		WATERMARK = config.getWatermark("");
		ShowEVTWindow.WATERMARK = WATERMARK;
		String colour = config.getBackGroundColor("16777215");
		// The colour must parse as an int, or the constructor throws. The default 16777215 differs
		// from the sentinel, so even with nothing configured the RGB values are taken from that
		// default.
		if (Integer.parseInt(colour.trim()) != DEFAULT_COLOR_CODE) {
			int[] rgb = new ColorUtility().getRGBColor(colour);
			RED = rgb[0];
			GREEN = rgb[1];
			BLUE = rgb[2];
		}
		// In a headless JVM evtWindow stays null. The referral, signature, message and cash back
		// paths then use the view or skip the window.
		if (!GraphicsEnvironment.isHeadless()) {
			evtWindow = new ShowEVTWindow();
			evtWindow.setManager(this);
			evtWindow.setEVTPosition();
			if (RED != DEFAULT_COLOR_CODE) {
				evtWindow.setColor(RED, GREEN, BLUE);
			}
			// Between transactions only Manual Entry and Duplicate Receipt are usable;
			// cashBackAnswered restores the same pair.
			evtWindow.enableOnly(new JButton[] { evtWindow.btManualEntry, evtWindow.DuplicateReceipt });
			SetWindowFrame(evtWindow);
		}
		((EVTRequestDispatcher) hospitalityRequestDispatcher).startListeningForRequest(initializingEVT);
	}

	/**
	 * One instance of the hospitality server: no window, the dispatcher of the hospitality class
	 * factory.
	 */
	public EVTTransactionManager(JVTClassFactory classFactory, HospitalityServer hospitalityServer) throws Exception {
		// startingForm is null on this path, so open takes the instance id from the configuration
		// (0 if unset), and no window is ever built.
		open(classFactory);
		hospitalityRequestDispatcher.startListeningForRequest();
	}

	private void open(JVTClassFactory classFactory) throws Exception {
		config = classFactory.getConfiguration();
		// Only the hospitality path reads the instance id from the configuration; the EVT path has
		// already set it from InitializingEVT.
		if (startingForm == null) {
			instance = config.getInstanceId(0);
		}
		String base = config.getBaseDirectory(".");
		// Instance 0 uses the base directory itself, and others get a two-digit suffix. For
		// example, instance 3 gives base/INSTANCE_03 and instance 12 gives base/INSTANCE_12.
		instanceDir = instance == 0 ? base : base + "/INSTANCE_" + new DecimalFormat("00").format(instance);
		// The logger is named after the instance's log folder, so each instance logs under its own
		// category.
		logger = Logger.getLogger(instanceDir + "/logs");

		yeseft = new YESEFT();
		yeseft.setEVTManager(this);
		// Runs after setEVTManager and before yeseft.open, and needs instanceDir and config
		// already set. It may block while waiting for a TCP pad.
		MelviRoEthernet pinPadLink = connectPinPad();
		yeseft.open(instanceDir, instance);
		// Follows the JavaPOS order of open, claim (5000 ms timeout) and then enable.
		yeseft.claim(5000);
		yeseft.setDeviceEnabled(true);
		// "Amount confirmation required": the cardholder confirms the amount on the pin pad
		yeseft.terminal.terminalData.put("amtConfirmFlag", Boolean.valueOf(config.getAmountConfirmRequired(false)));
		// Non-null only when connectPinPad found a supported pad, over serial or TCP.
		if (terminalTxnCommandsiPP350 != null) {
			// the pin pad's configuration is built from the terminal data that open read
			TerminalInitializeriPP350 initializer = new TerminalInitializeriPP350(yeseft, terminalTxnCommandsiPP350, instanceDir);
			// Both calls run in order, initialize first, while the log message is built.
			logger.error("Pin pad configuration sent: " + initializer.initialize() + ", configuration file loaded: "
					+ initializer.loadConfigurationFile());
		}

		// The message bundle is process-wide, so the first instance opened picks the language and
		// country and later instances reuse them.
		if (MessageResource.getBundle() == null) {
			MessageResource.load("JVTMessageBundle", new Locale(config.getLanguage("en"), config.getCountry("GB")));
		}
		yeseftContext = new YeseftContext();
		yeseftContext.setYeseft(yeseft);
		yeseftContext.setResourceBundle(MessageResource.getBundle());
		yeseftContext.setConfig(config);

		// The view, receipt handler and dispatcher all get this one context, so they see the same
		// device and configuration.
		view = classFactory.getView();
		view.setYeseftContext(yeseftContext);
		receiptNumberGenerator = classFactory.getReceiptNumberGenerator();
		receiptNumberGenerator.setConfiguration(config);
		receiptHandler = classFactory.getReceiptHandler();
		// Only the EVT receipt handler receives the instance, this manager, the device, the
		// printer flag and the TCP link; other handlers get just the context.
		if (receiptHandler instanceof EVTReceiptHandler) {
			EVTReceiptHandler evtReceiptHandler = (EVTReceiptHandler) receiptHandler;
			// MELVIRO_HOME is read here as a Java system property, defaulting to the working
			// directory.
			String home = System.getProperty("MELVIRO_HOME", ".");
			evtReceiptHandler.setInstanceId(instance, home);
			evtReceiptHandler.setEVTRef(this);
			evtReceiptHandler.setYESEFT(yeseft);
			evtReceiptHandler.setIWLPrinterFlag(iWL250IP_Hosp || iWL250IP_CTLS_Hosp);
			evtReceiptHandler.setIPRef(pinPadLink);
		}
		receiptHandler.setYeseftContext(yeseftContext);

		hospitalityRequestDispatcher = classFactory.getRequestDispatcher();
		// The dispatcher calls back into handleTransactionRequest. It is not started here; each
		// constructor starts it after open returns.
		hospitalityRequestDispatcher.setTransactionHandler(this);
		hospitalityRequestDispatcher.setYeseftContext(yeseftContext);
		askCashBack = config.getAskCashBack(false);
	}

	/**
	 * An Ingenico pin pad (pinpad.name iPP350... or iWL250... in the instance's
	 * terminal.properties): an iPP350 with a smartCardReader.port is opened on that serial port;
	 * otherwise the pad is a TCP client of the configured pin pad port, waited for. Builds the
	 * Ingenico commands on that link (open sends the pad its configuration once YESEFT is open).
	 * Returns the IP link, null for a serial pad or any other reader.
	 */
	private MelviRoEthernet connectPinPad() throws Exception {
		Properties terminalProperties = new Properties();
		// The instance's terminal.properties must exist, because a missing file throws and aborts
		// open.
		FileInputStream in = new FileInputStream(instanceDir + "/properties/terminal.properties");
		terminalProperties.load(in);
		in.close();
		String name = terminalProperties.getProperty("pinpad.name", "");
		// Other pad names leave every pin pad flag false and terminalTxnCommandsiPP350 null.
		if (!name.startsWith("iPP350") && !name.startsWith("iWL250")) {
			return null;
		}
		iPP350 = name.startsWith("iPP350");
		iWL250IP_Hosp = name.startsWith("iWL250");
		// A name starting iWL250 always gives true. A name starting iPP350 gives false and takes
		// the serial branch when smartCardReader.port is set, and gives true when that port is
		// blank.
		IPPRAM_IP = !iPP350 || terminalProperties.getProperty("smartCardReader.port", "").trim().equals("");
		if (!IPPRAM_IP) {
			SerialPortConnectionForiPP350 serial = new SerialPortConnectionForiPP350();
			serial.open(instanceDir);
			terminalTxnCommandsiPP350 = new TerminalTxnProcessingCommands(yeseft, serial.YESPayserialConnection,
					serial.MelviRoSerialPort, instance, instanceDir);
			terminalTxnCommandsiPP350.serialPortConnectioniPP350 = serial;
			return null;
		}
		MelviRoEthernet link = new MelviRoEthernet();
		link.pinPadPort = config.getPinPadPort(0);
		// Connect runs, and may wait, while the log message is built, before the commands are
		// created. Its result is only logged.
		logger.error("Waiting for the pin pad on port " + link.pinPadPort + ": " + link.Connect());
		terminalTxnCommandsiPP350 = new TerminalTxnProcessingCommands(yeseft, null, link, instance, instanceDir);
		// The device's receipt printer command shares the same link as the commands.
		yeseft.getReceiptPrinterCommand().setIPObject(link);
		return link;
	}

	/**
	 * 90/91 hide/show the window; any other type runs as a card transaction through YESEFT.
	 */
	@Override
	public TransactionResponse handleTransactionRequest(TransactionRequest txnRequest) {
		// The response echoes the type and both references before any processing, so even a failed
		// or cancelled answer identifies its request.
		TransactionResponse response = new TransactionResponse();
		int type = txnRequest.getTxnType();
		response.setTxnType(type);
		response.setTxnReference(txnRequest.getTxnReference());
		response.setTargetReference(txnRequest.getTargetReference());
		// Hide and show requests never touch the device. The status echoes the type, so 91 comes
		// back as status 91 even without a window.
		if (type == 90 || type == 91) {
			if (evtWindow != null) {
				evtWindow.setVisible(type == 91);
			}
			response.setStatus(type);
			return response;
		}
		// From here on this is the current request for the getters and for the amount resend in
		// continueTransaction.
		request = txnRequest;
		status = 1;
		signatureChecked = false;
		try {
			// Each card transaction consumes one receipt number, which also serves as the
			// reference when the POS sent none.
			receiptno = String.valueOf(receiptNumberGenerator.getNextReceiptNumber());
			String reference = txnRequest.getTxnReference() != null ? txnRequest.getTxnReference() : receiptno;
			// Seconds from the configuration (30 by default) converted to milliseconds, so 30
			// gives 30000.
			int timeout = config.getCardInactivityTimeout(30) * 1000;

			// type 1 is a pre-authorisation: a goods and services transaction (9C 00) with LastCallPreAuth,
			// for this transaction only
			yeseft.terminal.terminalData.put("LastCallPreAuth", Boolean.valueOf(type == 1));
			// Type 1 reaches the device as type 0 together with the flag above; every other type
			// passes through unchanged.
			yeseft.setTransactionType(type == 1 ? 0 : type);
			yeseft.setAmount(txnRequest.getAmount());
			yeseft.setAmountOther(txnRequest.getCashBackAmount());
			// Amounts are in minor units, so a sale of 1250 shows as "Sale 12.50".
			displayUserMessage(translateTxnType(type) + " " + new DecimalFormat("0.00").format(txnRequest.getAmount() / 100.0));

			// Types 8, 36 and 37 run without a card.
			boolean noCard = type == 8 || type == 36 || type == 37;
			if (noCard) {
				// no card (VAT refund voucher, X/Z reports), so none of the last card's data and no entry mode
				yeseft.terminal.iccData.clear();
				yeseft.terminal.issuerData.clear();
				yeseft.setChipStripeOrKeyed(0);
			}
			if (type == 8) {
				// VAT refund voucher: approved when the payment server gives the voucher, which the
				// dispatcher then writes and confirms
				String eligibility = DCCVateEligibilityRequest.prepareDCCVateEligibilityRequest(yeseft, this);
				boolean voucher = DccAndVateResponseParser.parseVatEligibilityResponse(
						new EPOSTransactionClient().getVATRefundVoucher(eligibility), yeseft);
				// The result is 1 when a voucher came back and 5 otherwise. This path returns
				// without fillResponse and without receipts.
				response.setTxnResult(voucher ? 1 : 5);
				response.setTotalAmount(txnRequest.getAmount());
				return response;
			}
			if (txnRequest.getPan() != null) {
				// card details given by the POS
				yeseft.setChipStripeOrKeyed(txnRequest.isCnp() ? 81 : 1);
				// Each field is preceded by the unit separator, and the expiry is reordered. For
				// example, an expiry of "1226" from the POS is sent as "2612".
				yeseft.setKeyedCardDetails("\u001F" + txnRequest.getPan() + "\u001F" + toYYMM(txnRequest.getExpiryDate()));
			} else if (txnRequest.isKeyed() || txnRequest.isCnp() || manualEntry) {
				String cardDetails = askKeyedCardDetails(txnRequest.isCnp());
				if (cardDetails == null) {
					// A cancelled dialog returns result 9 straight away, before the device is
					// asked to authorise anything.
					response.setTxnResult(9);
					return response;
				}
				yeseft.setChipStripeOrKeyed(txnRequest.isCnp() ? 81 : 1);
				yeseft.setKeyedCardDetails(cardDetails);
			} else if (!noCard) {
				// the card is read on the reader (chip), also after a keyed transaction
				yeseft.setChipStripeOrKeyed(5);
			}

			// authorizeSales starts the transaction. Each intermediate result is then answered
			// through authorizeCompletion until continueTransaction returns false.
			yeseft.authorizeSales(reference, timeout);
			int result = yeseft.getTransactionResult();
			while (continueTransaction(reference, result, timeout)) {
				result = yeseft.getTransactionResult();
			}
			fillResponse(response, result);
			// Results 1 to 5 and 20 print receipts, while any other final result, such as 9,
			// prints none.
			if (result >= 1 && result <= 5 || result == 20) {
				printReceipts(txnRequest, response);
			}
			displayUserMessage(translateResult(result));
		} catch (Exception e) {
			logger.error("Transaction failed: " + e);
			e.printStackTrace();
			response.setTxnResult(9);
			displayUserMessage(translateResult(9));
		} finally {
			// Runs on every path after status is set, including the voucher return and the
			// cancelled keyed entry.
			status = 0;
		}
		return response;
	}

	/**
	 * Answers what the transaction waits for (referral, signature, amount); false when it is
	 * finished.
	 */
	private boolean continueTransaction(String reference, int result, int timeout) throws Exception {
		// Each handled result answers the device and calls authorizeCompletion, after which the
		// caller reads a fresh result. Any other result ends the loop.
		switch (result) {
		case 6:
		case 7:
		case 11:
			String authCode = askAuthorisationCode();
			if (authCode != null && !authCode.equals("")) {
				yeseft.setAuthCode(authCode);
				// When a code is given, result 6 also asks for the signature and a rejected
				// signature gives action 0, while results 7 and 11 give 2 directly. Without a code
				// the action is 0.
				yeseft.setAttendantAction(result == 6 && !askSignature() ? 0 : 2);
			} else {
				yeseft.setAttendantAction(0);
			}
			yeseft.authorizeCompletion(reference, timeout);
			return true;
		case 8:
			yeseft.setAttendantAction(askSignature() ? 2 : 0);
			yeseft.authorizeCompletion(reference, timeout);
			return true;
		case 10:
		case 12:
			// Results 10 and 12 restore the amounts from the current request before continuing.
			yeseft.setAmount(request.getAmount());
			yeseft.setAmountOther(request.getCashBackAmount());
			yeseft.authorizeCompletion(reference, timeout);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Referral: the Call Your Bank dialog in the EVT program, the view elsewhere; null when no
	 * code was entered.
	 */
	private String askAuthorisationCode() {
		displayUserMessage(MessageResource.getMessage("callYourBank", "Call Your Bank"));
		if (evtWindow == null) {
			// Without a window, a view answer of 0 returns the device's current auth code, and
			// anything else gives null.
			return view.callBank() == 0 ? yeseft.getAuthCode() : null;
		}
		CallYourBankFrm.FULLSCREEN = config.getFullScreen(false);
		// Top and left must be integer strings. Otherwise NumberFormatException propagates, and
		// handleTransactionRequest turns it into result 9.
		CallYourBankFrm.TOP = Integer.parseInt(config.getTop("200").trim());
		CallYourBankFrm.LEFT = Integer.parseInt(config.getLeft("270").trim());
		// The on-screen keyboard uses the dialog's placement settings.
		KeyBoard.FULLSCREEN = CallYourBankFrm.FULLSCREEN;
		KeyBoard.TOP = CallYourBankFrm.TOP;
		KeyBoard.LEFT = CallYourBankFrm.LEFT;
		// The referral mode defaults to 1 and the merchant ID flag to false. With the flag set,
		// the dialog also shows the device's merchant ID.
		CallYourBankFrm frm = new CallYourBankFrm(new JDialog(), config.getReferralMode(1), config.getMerchantID(false));
		frm.lblCardNumber.setText(SimpleReceiptFormatterForUK.getMaskedPan(text(yeseft.getApplPAN())));
		frm.lblAmount.setText(new DecimalFormat("0.00").format(yeseft.getAmount() / 100.0));
		frm.refTele1.setText(yeseft.getReferralTelephone1());
		frm.refTele2.setText(yeseft.getReferralTelephone2());
		if (config.getMerchantID(false)) {
			frm.jLabel6.setText(text(yeseft.getMerchantID()));
		}
		frm.setMonerisFlag(yeseft.getMoneris());
		frm.setGPCFlag(yeseft.getGPC());
		frm.setWorldpayFlag(yeseft.getWorldpayUsaDebit());
		frm.setCallYourBankFrmPosition();
		// A configured colour replaces the dialog's own look and feel; every dialog here makes the
		// same choice.
		if (RED == DEFAULT_COLOR_CODE) {
			frm.initLookAndFeel();
		} else {
			frm.setColor(RED, GREEN, BLUE);
		}
		frm.setAlwaysOnTopFrm(true);
		frm.showWindow();
		// Only an accepted dialog yields a code. Its trimmed text may be empty, which
		// continueTransaction treats like no code.
		return frm.accepted ? frm.AuthorizationCode.getText().trim() : null;
	}

	/**
	 * Signature check: Accept/Decline on the window in the EVT program, the view elsewhere.
	 */
	private boolean askSignature() {
		// Recorded for fillResponse: once the question is asked, the response reports CVM 1
		// whatever the answer.
		signatureChecked = true;
		displayUserMessage(MessageResource.getMessage("signatureOk", "Is Signature Ok?"));
		if (evtWindow == null) {
			return view.getSignatureVerification() == 0;
		}
		// The window is made visible first, since a type 90 request may have hidden it.
		// waitForAnswer returns the pressed button.
		evtWindow.setVisible(true);
		return evtWindow.waitForAnswer(new JButton[] { evtWindow.btAccept, evtWindow.btReject }) == evtWindow.btAccept;
	}

	/**
	 * The keyed card dialog; null when cancelled or refused.
	 */
	private String askKeyedCardDetails(boolean cnp) {
		// Types 51 to 55 take the gift card dialog instead.
		if (request.getTxnType() >= 51 && request.getTxnType() <= 55) {
			return askGiftCardDetails();
		}
		// The dialog reads its settings from static fields, so they are all set before it is
		// built.
		FrmKeyedCardDetails.iPPCNP = cnp;
		FrmKeyedCardDetails.txnType = request.getTxnType();
		// Only type 20 marks the dialog as a refund.
		FrmKeyedCardDetails.isRefund = request.getTxnType() == 20;
		FrmKeyedCardDetails.LANGUAGE = config.getLanguage("en");
		FrmKeyedCardDetails.FULLSCREEN = config.getFullScreen(false);
		FrmKeyedCardDetails.TOP = Integer.parseInt(config.getTop("200").trim());
		FrmKeyedCardDetails.LEFT = Integer.parseInt(config.getLeft("270").trim());
		FrmKeyedCardDetails.useAVS = config.getUseAvsRules(false);
		FrmKeyedCardDetails.avsrul = config.getAvsRuleIndex(0);
		FrmKeyedCardDetails.avsDetailsMandatory = config.getAvsDetailsMandatory(false);
		FrmKeyedCardDetails frm = new FrmKeyedCardDetails(new JDialog(), yeseft.terminal);
		frm.setKeyedCardDetailFrmPosition();
		if (RED == DEFAULT_COLOR_CODE) {
			frm.initLookAndFeel();
		} else {
			frm.setColor(RED, GREEN, BLUE);
		}
		frm.setAlwaysOnTop(true);
		frm.setVisible(true);
		// accepted is a static field of the dialog class, read once the dialog is shown.
		return FrmKeyedCardDetails.accepted ? frm.getCardDetails() : null;
	}

	/**
	 * The gift card dialog (types 51-55 take the gift card path: no expiry date) with the card's
	 * security code; null when cancelled.
	 */
	private String askGiftCardDetails() {
		FrmGcKeyedCardDetails.FULLSCREEN = config.getFullScreen(false);
		FrmGcKeyedCardDetails.TOP = Integer.parseInt(config.getTop("200").trim());
		FrmGcKeyedCardDetails.LEFT = Integer.parseInt(config.getLeft("270").trim());
		FrmGcKeyedCardDetails frm = new FrmGcKeyedCardDetails(new JDialog());
		frm.setGcKeyedCardDetailsFrmPosition();
		if (RED == DEFAULT_COLOR_CODE) {
			frm.initLookAndFeel();
		} else {
			frm.setColor(RED, GREEN, BLUE);
		}
		frm.setAlwaysOnTopFrm(true);
		frm.showWindow();
		// the card's security code goes with the gift card request (ConnectorUtils: ActivationCode)
		yeseft.terminal.terminalData.put("ActivationCode", frm.txtCardSCode.getText().trim());
		return FrmGcKeyedCardDetails.accepted ? frm.getCardDetails() : null;
	}

	/**
	 * Copies the device's final state into the response. Date and time come from one clock
	 * reading, so a moment at 09:05:07 gives the time "090507" alongside the ddMMyy date.
	 */
	private void fillResponse(TransactionResponse response, int result) {
		response.setTxnResult(result);
		response.setChipStripeOrKeyed(yeseft.getChipStripeOrKeyed());
		response.setAuthCode(text(yeseft.getAuthCode()));
		// The response carries the masked PAN, while the receipt gets the full one together with
		// the masking setting.
		response.setPan(SimpleReceiptFormatterForUK.getMaskedPan(text(yeseft.getApplPAN())));
		response.setExpiryDate(text(yeseft.getApplExpirationDate()));
		response.setApplLabel(text(yeseft.getApplLabel()));
		response.setApplId(text(yeseft.getApplID()));
		Date now = new Date();
		response.setTxnDate(new SimpleDateFormat("ddMMyy").format(now));
		response.setTxnTime(new SimpleDateFormat("HHmmss").format(now));
		response.setMerchantId(text(yeseft.getMerchantID()));
		response.setTid(text(yeseft.getTerminalID()));
		// CVM is 1 when a signature was asked during this transaction and 8 otherwise.
		response.setCvm(signatureChecked ? 1 : 8);
		response.setReceiptNumber(receiptno);
		response.setAdditionalResponseData(text(yeseft.getAdditionalResponseData()));
		// The total comes from the device, not from the request, cast from long to int.
		response.setTotalAmount((int) yeseft.getAmount());
		response.setCashAmount(request.getCashBackAmount());
	}

	/**
	 * Builds one receipt from the response and the device and keeps it for duplicates. It then
	 * prints the merchant copy (type 1), if configured, before the customer copy (type 0).
	 */
	private void printReceipts(TransactionRequest txnRequest, TransactionResponse response) {
		ReceiptDetails receipt = new ReceiptDetails();
		receipt.setMerchantName("");
		receipt.setMerchantAddress("");
		receipt.setMerchantId(response.getMerchantId());
		receipt.setTerminalId(response.getTid());
		receipt.setApplPan(text(yeseft.getApplPAN()));
		receipt.setApplLabel(response.getApplLabel() == null ? "" : response.getApplLabel());
		receipt.setApplId(response.getApplId());
		receipt.setApplPreferredName(text(yeseft.getApplPreferredName()));
		// PINPAD_NAME may be absent from the terminal data, in which case it becomes an empty
		// string.
		Object pinPadName = yeseft.terminal.terminalData.get("PINPAD_NAME");
		receipt.setPinPad820(pinPadName == null ? "" : pinPadName.toString());
		receipt.setElevonTerminal(yeseft.getElavonTerm());
		receipt.setGPCIndicator(yeseft.getGPC());
		receipt.setMonerisInterface(yeseft.getMoneris());
		receipt.setCountryCode(yeseft.getCountryCode());
		receipt.setLanguageIndicator(yeseft.getLanguageCode());
		receipt.setAuthCode(response.getAuthCode());
		receipt.setCurrencyCode(text(yeseft.getCurrencyAbbr()) + " ");
		receipt.setTxnAmount(response.getTotalAmount());
		receipt.setCashAmount(txnRequest.getCashBackAmount());
		receipt.setTxnType(txnRequest.getTxnType());
		receipt.setTxnResult(response.getTxnResult());
		receipt.setPosEntryMode(response.getChipStripeOrKeyed());
		receipt.setCvm(response.getCvm());
		receipt.setReceiptNumber(receiptno);
		receipt.setTargetReference(txnRequest.getTargetReference());
		receipt.setTxnDateTime(new Date());
		// Receipt settings from the configuration, with defaults of width 40, printing off, socket
		// sending off and card masking on.
		receipt.setWidth(config.getReceiptWidth(40));
		receipt.setPrintFlag(config.getPrintReceiptFlag(false));
		receipt.setSendReceiptOnSocket(config.getSendReceipt(false));
		receipt.setMaskCardNumber(config.getCardNoHashValue(true));
		// Stored before printing, so Duplicate Receipt works even when printing throws.
		lastReceipt = receipt;
		try {
			if (config.getPrintMerchantReceipt(true)) {
				receiptHandler.handleReceipt(receipt, 1);
			}
			receiptHandler.handleReceipt(receipt, 0);
		} catch (Exception e) {
			logger.error("Receipt failed: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Duplicate Receipt button: the last customer receipt again.
	 */
	public void printDuplicateReceipt() {
		// Does nothing until a first receipt has been built.
		if (lastReceipt == null) {
			return;
		}
		try {
			// Type 2 asks the handler for the duplicate copy.
			receiptHandler.handleReceipt(lastReceipt, 2);
		} catch (Exception e) {
			logger.error("Duplicate receipt failed: " + e);
		}
	}

	public TransactionRequest getTransactionRequest() {
		return request;
	}

	/**
	 * Types without a case fall back to a label such as "Type 36".
	 */
	public String translateTxnType(int type) {
		switch (type) {
		case 0: return MessageResource.getMessage("R_sale", "Sale");
		case 1: return MessageResource.getMessage("R_preauth", "Pre-Auth");
		case 9: return "Cash Back";
		case 20: return MessageResource.getMessage("R_refund", "Refund");
		case 35: return "Last Transaction Status";
		case 90: return MessageResource.getMessage("hide", "Hide");
		case 91: return MessageResource.getMessage("show", "Show");
		default: return "Type " + type;
		}
	}

	private String translateResult(int result) {
		switch (result) {
		case 1: return "APPROVED (ONLINE)";
		case 2: return "APPROVED (OFFLINE)";
		case 3: return "APPROVED (MANUAL)";
		case 4: return "DECLINED (ONLINE)";
		case 5: return "DECLINED (OFFLINE)";
		case 9: return "CANCELLED";
		default: return "RESULT " + result;
		}
	}

	public void close() {
		try {
			// The dispatcher is stopped before the device is closed. An exception from stopping
			// skips closing the device and is only printed.
			hospitalityRequestDispatcher.stopListeningForRequest();
			yeseft.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 1 while a transaction runs, else 0. */
	public int getStatus() {
		return status;
	}

	public YeseftContext getYeseftContext() {
		return yeseftContext;
	}

	/**
	 * Image name of the instance's receipt printer utility (Windows), as WindowsUtils starts it:
	 * ReceiptPrinter, ReceiptPrinter_0n, ReceiptPrinternn.
	 */
	public String getInstancePrinterString(int instanceId) {
		// For example, 0 gives ReceiptPrinter.exe, 3 gives ReceiptPrinter_03.exe and 12 gives
		// ReceiptPrinter12.exe.
		if (instanceId == 0) {
			return "ReceiptPrinter.exe";
		}
		return "ReceiptPrinter" + (instanceId < 10 ? "_0" : "") + instanceId + ".exe";
	}

	public boolean isFintraxRequestProcessing() {
		// Type 8 is the VAT refund voucher request.
		return request.getTxnType() == 8;
	}

	public String isFintraxResponseProcessing() {
		// Null until vatResponseData is stored in the terminal data; resetTerminalData removes it.
		return (String) yeseft.terminal.terminalData.get("vatResponseData");
	}

	public void cancelVariableReset() {
		// Clears manual entry and PIN bypass, so the next transaction reads the card normally.
		manualEntry = false;
		pinByPassFlag = false;
	}

	public void resetTerminalData() {
		// Only these DCC and VAT keys are removed, so none of their values carries into the next
		// transaction; other terminal data is kept.
		String[] keys = { "dccCurrencyName", "dccCurrencyCode", "DccExponent", "POST_DISCLAIMER", "dccAmount",
				"EXCHANGE_RATE", "dccEligibilitySerial", "vatEligibilitySerial", "vatResponseData", "dccOfferAccepted" };
		for (int i = 0; i < keys.length; i++) {
			yeseft.terminal.terminalData.remove(keys[i]);
		}
	}

	public void resetRequestData() {
		request.clear();
	}

	/** The transaction is over: the next request may start. */
	public void resetFlags() {
		cashBackButtonClicked = false;
		BUSY = false;
		hospitalityRequestDispatcher.setFlag(false);
	}

	public boolean IsDccManual() {
		// True when the POS supplied the card number in the request.
		return request.getPan() != null;
	}

	public Date getExpiryDate() {
		// Null when the device has no expiry date or the date does not parse.
		return toDate(text(yeseft.getApplExpirationDate()));
	}

	public Date getApplEffectiveDate() {
		return toDate(text(yeseft.getApplEffectiveDate()));
	}

	public String getMerchantId() {
		return text(yeseft.getMerchantID());
	}

	public long getAmount() {
		return yeseft.getAmount();
	}

	public int getTransactionType() {
		return request.getTxnType();
	}

	public int getTransactionTime() {
		// HHmmss read as a number, so leading zeros drop and 09:05:07 gives 90507.
		return Integer.parseInt(new SimpleDateFormat("HHmmss").format(new Date()));
	}

	public int getTransactionDate() {
		// yyMMdd, in a different order from the response's ddMMyy.
		return Integer.parseInt(new SimpleDateFormat("yyMMdd").format(new Date()));
	}

	public int getVatEligibilitySerial() {
		Object serial = yeseft.terminal.terminalData.get("vatEligibilitySerial");
		// Absent gives 0; a stored value must be an Integer.
		return serial == null ? 0 : ((Integer) serial).intValue();
	}

	public int getDCCEligibilitySerial() {
		Object serial = yeseft.terminal.terminalData.get("dccEligibilitySerial");
		return serial == null ? 0 : ((Integer) serial).intValue();
	}

	public boolean isDccOfferAccepted() {
		Object accepted = yeseft.terminal.terminalData.get("dccOfferAccepted");
		// Absent means not accepted; a stored value must be a Boolean.
		return accepted != null && ((Boolean) accepted).booleanValue();
	}

	public boolean getEnablePrintDupReceipt() {
		return config.getPrintDuplicateReceipt(false);
	}

	public boolean getPrintDupMerchantReceipt() {
		// A duplicate merchant receipt needs both settings.
		return config.getPrintDuplicateReceipt(false) && config.getPrintMerchantReceipt(true);
	}

	public void enablePinBypassButtons() {
		// Acts only with a window and PIN bypass configured, and then only the bypass and cancel
		// buttons stay clickable.
		if (evtWindow != null && config.getPINByPass(false)) {
			evtWindow.enableOnly(new JButton[] { evtWindow.pinBypassButton, evtWindow.btCancel });
		}
	}

	public void displayUserMessage(String message) {
		if (evtWindow != null) {
			evtWindow.setMessage(message);
		}
		// The view is updated in every mode, and its information line is cleared each time.
		view.setInstruction(message);
		view.setInformation("");
		view.update();
	}

	public void setCTLS_refund_partial(boolean partial) {
		// Does nothing before the first receipt; otherwise it changes the receipt that a duplicate
		// would reprint.
		if (lastReceipt != null) {
			lastReceipt.setCTLS_refund_partial(partial);
		}
	}

	/** The cash back question: Yes/No on the window; without a window there is no cash back. */
	public void askCashBack() {
		// Without a window the question counts as answered at once, with the amount unchanged.
		if (evtWindow == null) {
			cashBackButtonClicked = true;
			return;
		}
		displayUserMessage("Cash back?");
		// Only Yes and No stay usable until cashBackAnswered restores the idle pair.
		evtWindow.enableOnly(new JButton[] { evtWindow.btCashBackYes, evtWindow.btCashBackNo });
	}

	/**
	 * Cash back Yes/No on the window: Yes asks the cash amount on the amount keypad and makes the
	 * transaction a cash back one.
	 */
	public void cashBackAnswered(boolean yes) {
		try {
			if (yes) {
				InputAsker asker = new InputAsker(new JDialog(), "Cash back");
				asker.setInputAskerForNumberPosition();
				asker.setVisible(true);
				// A cancelled dialog or no number leaves the amount, type and request as they
				// were.
				if (asker.done && asker.getNumberToReturn() != null) {
					// The typed text is prefixed with 0 so that an empty or ".5" entry parses,
					// then shifted to minor units. For example, "12.5" gives 1250 and ".5" gives
					// 50.
					long cash = new BigDecimal("0" + asker.getNumberToReturn()).movePointRight(2).longValue();
					yeseft.setAmountOther(cash);
					// Switches the device to type 9 and records the cash in the request, so
					// fillResponse and printReceipts report it.
					yeseft.setTransactionType(9);
					request.setCashBackAmount((int) cash);
				}
			}
		} finally {
			evtWindow.enableOnly(new JButton[] { evtWindow.btManualEntry, evtWindow.DuplicateReceipt });
			// Set on both answers, so anything reading the flag learns that the question is over.
			cashBackButtonClicked = true;
		}
	}

	public PropertiesBean getPropertiesBean() {
		// Reads the file afresh on each call.
		return new PropertiesBean(instanceDir + "/properties/terminal.properties");
	}

	/** "A5" gives "10100101". */
	public String HexToBin(String hex) {
		StringBuffer bits = new StringBuffer();
		for (int i = 0; i < hex.length(); i++) {
			String b = Integer.toBinaryString(Character.digit(hex.charAt(i), 16));
			// Pads each digit's bits to four, so 5 gives "101" padded to "0101".
			bits.append("0000".substring(b.length())).append(b);
		}
		return bits.toString();
	}

	public static ShowEVTWindow GetWindowFrame() {
		return windowFrame;
	}

	public static void SetWindowFrame(ShowEVTWindow window) {
		windowFrame = window;
	}

	private static String text(Object value) {
		// Null stays null, so the response and receipt setters get null rather than "null".
		return value == null ? null : value.toString();
	}

	/** MMYY (as the POS sends it) to YYMM (as the keyed card details hold it). */
	private static String toYYMM(String mmyy) {
		// Anything other than four characters passes through unchanged, and null becomes an empty
		// string.
		if (mmyy == null || mmyy.length() != 4) {
			return mmyy == null ? "" : mmyy;
		}
		return mmyy.substring(2) + mmyy.substring(0, 2);
	}

	private static Date toDate(String yymmdd) {
		try {
			// Four characters are read as yyMM and anything else as yyMMdd. Parse errors,
			// including null input, give null.
			return new SimpleDateFormat(yymmdd.length() == 4 ? "yyMM" : "yyMMdd").parse(yymmdd);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Settings of the terminal's properties file that the pin pad driver reads.
	 */
	public static class PropertiesBean {
		private Properties properties = new Properties();

		/**
		 * A missing or unreadable file leaves the properties empty, so the getter returns null.
		 */
		PropertiesBean(String file) {
			try {
				FileInputStream in = new FileInputStream(file);
				properties.load(in);
				in.close();
			} catch (Exception e) {
			}
		}

		/** Milliseconds, as the configuration tool writes it; null when unset (the driver then waits 30 s). */
		public String getPinVerificationTimeout() {
			return properties.getProperty("pinVerification.class.timeout");
		}
	}
}
