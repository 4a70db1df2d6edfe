/*
 * Turns configuration files into a running kernel terminal and drives one transaction at a time
 * through it. open chooses one of three reader paths (READER_INGENICO, READER_XPI or none) and
 * builds the matching YESEFTTransaction; authorizeSales and authorizeCompletion branch on that
 * choice and on the entry mode. Amounts, type and result live as tags in the terminal's
 * hashtables, so the setters here write tags that the kernel and transaction objects read back,
 * and the result is the first byte of DF07. Calls must follow open, claim, setDeviceEnabled(true),
 * then transactions; close drops the terminal.
 */
package jpos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import MelviRo.Ingenico.ReceiptPrinterCommand;
import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.Ingenico.request.TerminalTxnProcessingData;
import MelviRo.drivers.common.test;
import MelviRo.emv.ChipCardReader;
import MelviRo.emv.TerminalInitializer;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;

import sts.businesslogic.STSEMVTerminal;
import sts.common.STSBerTlv;
import sts.common.STSEMVRegistry;
import sts.common.STSPacking;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.yeseft.Version;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.ReceiptDetails;
import yes.yeseft.server.plugins.interfaces.RequestDispatcher;
import yes.yeseft.services.CardDetailsException;
import yes.yeseft.services.CardUtils;
import yes.yeseft.services.MACDataGen;
import yes.yeseft.services.YESEFTTransaction;
import yes.yeseft.services.processIngenicoTransaction;
import yes.yeseft.services.objects.CardDetails;

/**
 * The YESEFT device control. It owns the kernel terminal (the tag tables, the card readers and the card
 * payment system named in properties/terminal.properties), the transaction in progress and the link to the
 * EVT transaction manager. A sale runs as: setters, authorizeSales, getTransactionResult and, while the
 * result waits for the attendant, setAttendantAction / setAuthCode and authorizeCompletion.
 */
public class YESEFT implements YESEFTConst {
	private static final Logger logger = Logger.getLogger(YESEFT.class);

	/** Card readers the terminal can drive. */
	private static final int READER_NONE = 0, READER_XPI = 1, READER_INGENICO = 2;

	/** Results that wait for the attendant. */
	private static final String WAITING_RESULTS = ",6,7,8,10,11,12,18,";

	/**
	 * Set by open and cleared by close; claim refuses to run while it is null.
	 */
	public STSEMVTerminal terminal;
	/**
	 * Set only on the READER_XPI path. open reuses an instance that already exists instead of
	 * opening the port again, and chipCardReader shares its connection and port.
	 */
	public test testVeriFone;
	/**
	 * Copied in open from the same property flag that getFDMSUsaDebit reads.
	 */
	public boolean fdmsFlag = false;
	public boolean chipRefundFlag = false;
	public static CardDetails cardDetails;

	/**
	 * Base for every relative configuration path; open replaces a null or blank dir with ".".
	 */
	private String configDir = ".";
	/**
	 * Contents of properties/terminal.properties after open. flag, the terminal-flag getters and
	 * the referral numbers all read it.
	 */
	private Properties properties = new Properties();
	/**
	 * Chosen once in open. authorizeSales, continueTransaction, finish, getCardPresentFlag and
	 * displayMessage all decide their path from it.
	 */
	private int reader = READER_NONE;
	private EVTTransactionManager evtManager;
	/**
	 * Built in open for the chosen reader path and reopened on the terminal at each sale; finish
	 * closes it with the sale's reference.
	 */
	private YESEFTTransaction yeseftTransaction;
	/**
	 * Exists only on the READER_INGENICO path.
	 */
	private processIngenicoTransaction ingenicoTransaction;
	/**
	 * Exists only on the READER_XPI path; readChipOnXpi uses it for C30 and C32.
	 */
	private ChipCardReader chipCardReader;
	private MACDataGen macDataGen;
	private RequestDispatcher requestDispatcher;
	private ReceiptPrinterCommand receiptPrinterCommand;
	private yes.yeseft.server.plugins.impl.IngenicoiWL250Impl iWL250Impl;
	/**
	 * fireStatus calls these in the order they were added, on the caller's thread.
	 */
	private final List statusUpdateListeners = new ArrayList();
	private final List outputCompleteListeners = new ArrayList();
	/**
	 * claim sets claimed, setDeviceEnabled needs it, and checkEnabled lets both authorize calls
	 * run only once enabled is set.
	 */
	private boolean claimed = false;
	private boolean enabled = false;

	/**
	 * Local copies of what the setters also write into tags 9C, 9F02 and 9F03. The getters and the
	 * branch tests in authorizeSales read these copies.
	 */
	private int transactionType = 0;
	private long amount = 0;
	private long amountOther = 0;
	/**
	 * Entry mode, starting at 5 (chip). It selects the chip paths in authorizeSales,
	 * continueTransaction and finish.
	 */
	private int chipStripeOrKeyed = 5;
	/**
	 * Swiped or keyed card bytes. Null means no card data, which on the READER_INGENICO chip paths
	 * makes authorizeSales read the chip first; dropCard clears it.
	 */
	private byte[] cardData;
	/**
	 * The chip's first-analysis code ("01", "Y1" or "Z1"); empty means not read yet. A value set
	 * through setC32Result makes the XPI chip path skip its own read.
	 */
	private String c32Result = "";
	private String serviceCode = "";
	private String serviceCodeForCompletion = "";
	private String response71 = "";
	private int pinFlag = 0;
	private boolean onlinePin = false;
	private boolean standAlone = true;
	/**
	 * These defaults are replaced in open by the language and country properties when those are
	 * present.
	 */
	private String languageCode = "en";
	private String countryCode = "GB";
	private ReceiptDetails duplicatePrintReceipt;
	private String duplicatePrintReceiptCustmr = "";
	private String duplicatePrintReceiptMerchant = "";

	public static String getVersionNo() {
		return Version.getVersion();
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Reads the terminal's configuration under dir (properties/terminal.properties, language.properties,
	 * terminal.emv.properties, conf/EFTIssuerDataSetList.xml and EFTAcquirerDataSetList.xml), sets up the
	 * kernel terminal and opens the card payment system.
	 */
	public void open(String dir, int instance) throws JposException {
		// A null or blank dir falls back to the working directory; surrounding spaces are dropped.
		configDir = (dir == null || dir.trim().length() == 0) ? "." : dir.trim();
		if (evtManager == null) {
			// the device control used without the EVT terminal (e.g. the console tester)
			evtManager = new EVTTransactionManager();
		}
		try {
			// The only required file: if it is missing, FileInputStream throws, and the catch
			// below turns that into a JposException.
			properties = load(new File(configDir, "properties/terminal.properties"), true);
			// The kernel's settings are layered with putAll, so on a shared key the later source
			// wins: language strings first, then terminal.properties, then the EMV settings.
			Properties kernel = new Properties();
			kernel.putAll(load(new File(configDir, "properties/language.properties"), false));
			kernel.putAll(properties);
			Properties emv = load(new File(configDir, "properties/terminal.emv.properties"), false);
			// the kernel takes its applications from the EMV settings too
			kernel.putAll(emv);

			terminal = new STSEMVTerminal();
			// terminalData is the shared table. It holds EMV tags as STSBerTlv plus plain objects,
			// such as the issuer list and the Boolean flags added below.
			Hashtable data = terminal.terminalData;
			// Each terminal.tag.<tag>.value key becomes a TLV of that tag holding the decoded hex
			// value. For example, "terminal.tag.9F1A.value" gives tag "9F1A", because the prefix
			// is 13 characters and the suffix 6.
			for (Enumeration e = emv.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key.startsWith("terminal.tag.") && key.endsWith(".value")) {
					String tag = key.substring(13, key.length() - 6);
					byte[] value = yes.util.Hex.fromString(emv.getProperty(key).trim());
					data.put(tag, new STSBerTlv(tag, value.length, value));
				}
			}
			// The tags the transaction setters and getTransactionResult rely on are created
			// zero-filled when the EMV file did not supply them. A supplied tag keeps its value
			// but still gets the format set here.
			initTag("9C", 1, 0);
			initTag("9F02", 6, 0);
			initTag("9F03", 6, 0);
			initTag("9F39", 1, 0);
			initTag("9A", 3, 0);
			initTag("9F21", 3, 0);
			initTag("9F41", 4, 0);
			initTag("DF0A", 1, 0);
			initTag("DF0B", 1, 6);
			initTag("DF07", 1, 6);

			// Card ranges and acquirers are parsed with Castor; try-with-resources closes each
			// file even when unmarshalling fails.
			try (Reader issuers = reader("conf/EFTIssuerDataSetList.xml")) {
				data.put("ISSDS", Unmarshaller.unmarshal(EFTIssuerDataSetList.class, issuers));
			}
			try (Reader acquirers = reader("conf/EFTAcquirerDataSetList.xml")) {
				data.put("ACQDS", Unmarshaller.unmarshal(EFTAcquirerDataSetList.class, acquirers));
			}
			// Flags are stored as Boolean objects in the tag table. LastCallPreAuth must exist as
			// a Boolean, because readChipOnXpi casts it.
			data.put("LastCallPreAuth", Boolean.FALSE);
			data.put("USACreditDebit", Boolean.valueOf(flag("USACreditDebit")));
			data.put("MONERIS_FLAG", Boolean.valueOf(getMoneris()));
			data.put("GPC_FLAG", Boolean.valueOf(getGPC()));
			data.put("EVALAN_FLAG", Boolean.valueOf(getElavonTerm()));
			data.put("FDMS_USA_DEBIT", Boolean.valueOf(getFDMSUsaDebit()));
			data.put("WORLDPAY_USA_DEBIT", Boolean.valueOf(getWorldpayUsaDebit()));
			data.put("PINPAD_NAME", properties.getProperty("pinpad.name", ""));
			fdmsFlag = getFDMSUsaDebit();
			languageCode = properties.getProperty("language", languageCode);
			countryCode = properties.getProperty("country", countryCode);

			// The reader path is chosen by precedence: the CPXIngenicoCardReader flag or one of
			// the two pin pad name prefixes wins over an XPI class setting. With neither, no
			// separate reader is used.
			String name = properties.getProperty("pinpad.name", "");
			if (flag("CPXIngenicoCardReader") || name.startsWith("iPP350") || name.startsWith("iWL250")) {
				reader = READER_INGENICO;
			} else if (properties.getProperty("smartCardReader.XPIclass") != null) {
				reader = READER_XPI;
			}
			// True only when no reader path was chosen and no smartCardReader.port is set either.
			data.put("NO_CARD_READER", Boolean.valueOf(reader == READER_NONE && properties.getProperty("smartCardReader.port") == null));

			// The kernel opens only after every tag and flag above is in terminalData.
			terminal.open(kernel);
			if (reader == READER_INGENICO) {
				yeseftTransaction = new YESEFTTransaction(this, evtManager == null ? null : evtManager.terminalTxnCommandsiPP350, true);
				ingenicoTransaction = new processIngenicoTransaction(this, true, yeseftTransaction);
				// the Ingenico transaction works through this one's helpers (capture, offline approval),
				// which need the terminal
				yeseftTransaction.open(terminal);
			} else if (reader == READER_XPI) {
				// A driver set before open is reused. Otherwise the constructor opens the serial
				// port, with the baud rate defaulting to 9600; a non-numeric rate fails open
				// through the catch.
				if (testVeriFone == null) {
					testVeriFone = new test(properties.getProperty("smartCardReader.port", "").trim(),
							Integer.parseInt(properties.getProperty("smartCardReader.XPIbaudrate", "9600").trim()));
				}
				// The chip reader is given the driver's own port object, so chip packets and pin
				// pad packets go over the same line.
				chipCardReader = new ChipCardReader(testVeriFone.YESPayserialConnection, testVeriFone.MelviRoSerialPort);
				// the chip reader's EMV tables (EST, AIDs, MVT, CA keys) from the terminal's data
				logger.info("Chip reader tables loaded: " + new TerminalInitializer(configDir).initialize(this));
				yeseftTransaction = new YESEFTTransaction(this, testVeriFone, true);
			} else {
				yeseftTransaction = new YESEFTTransaction(this);
			}
			logger.info("YESEFT opened on " + configDir + " (instance " + instance + "), card payment system "
					+ terminal.cardPaymentSystem.getClass().getName());
		} catch (Exception e) {
			// Any failure above, including a missing required file or a port that will not open,
			// is reported as JPOS_E_FAILURE naming the directory.
			logger.error("YESEFT open failed", e);
			throw new JposException(JposConst.JPOS_E_FAILURE, "Cannot open the terminal in " + configDir + ": " + e, e);
		}
	}

	/**
	 * A missing optional file gives empty properties, while a missing required one fails in
	 * FileInputStream. The stream is closed even when load throws.
	 */
	private Properties load(File file, boolean required) throws IOException {
		Properties p = new Properties();
		if (!file.exists() && !required) {
			return p;
		}
		InputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	private Reader reader(String name) throws IOException {
		return new FileReader(new File(configDir, name));
	}

	/**
	 * Creates the tag only when the table has no STSBerTlv under that name, so values from
	 * terminal.emv.properties survive.
	 */
	private void initTag(String tag, int length, int format) {
		if (!(terminal.terminalData.get(tag) instanceof STSBerTlv)) {
			terminal.terminalData.put(tag, new STSBerTlv(tag, length, new byte[length]));
		}
		tag(tag).setFormat(format);
	}

	/**
	 * True only for "true" or "yes", in any case and with spaces trimmed; a missing key is false.
	 */
	private boolean flag(String key) {
		String v = properties.getProperty(key);
		return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equalsIgnoreCase("yes"));
	}

	/**
	 * Needs only an open terminal; calling it again simply leaves the device claimed.
	 */
	public void claim(int timeout) throws JposException {
		if (terminal == null) {
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}
		claimed = true;
	}

	/**
	 * Enabling needs a claim, and checkEnabled then lets authorizeSales and authorizeCompletion
	 * run.
	 */
	public void setDeviceEnabled(boolean enable) throws JposException {
		if (!claimed) {
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
		enabled = enable;
	}

	/**
	 * Leaves the terminal open; claim must be called again before the device can be enabled.
	 */
	public void release() throws JposException {
		claimed = false;
		enabled = false;
	}

	/**
	 * terminal is cleared in finally, so even a failing close leaves the control closed and
	 * unclaimed, and a later claim fails with JPOS_E_CLOSED.
	 */
	public void close() throws JposException {
		try {
			if (terminal != null) {
				terminal.close();
			}
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
		} finally {
			terminal = null;
			claimed = false;
			enabled = false;
		}
	}

	public void addStatusUpdateListener(StatusUpdateListener l) {
		statusUpdateListeners.add(l);
	}

	public void addOutputCompleteListener(OutputCompleteListener l) {
		outputCompleteListeners.add(l);
	}

	/**
	 * Each listener gets its own event object, synchronously and in registration order; a listener
	 * that throws stops the ones after it.
	 */
	private void fireStatus(int status) {
		for (Iterator i = statusUpdateListeners.iterator(); i.hasNext();) {
			((StatusUpdateListener) i.next()).statusUpdateOccurred(new StatusUpdateEvent(this, status));
		}
	}

	// ------------------------------------------------------------------ card reader

	/** Sends an APDU (with its LRC) to the card reader and returns the reader's answer without the LRC. */
	public byte[] exchangeAPDU(byte[] apdu, int timeout) {
		// Throws before building the frame when there is no terminal or no card reader;
		// getTrackData turns that into a JposException.
		if (terminal == null || terminal.smartCardReader == null) {
			throw new IllegalStateException("No card reader configured (smartCardReader.port)");
		}
		// The frame is the APDU plus one byte holding the XOR of all APDU bytes; e.g. 01 02 04
		// goes out as 01 02 04 07.
		byte[] frame = new byte[apdu.length + 1];
		System.arraycopy(apdu, 0, frame, 0, apdu.length);
		for (int i = 0; i < apdu.length; i++) {
			frame[apdu.length] ^= apdu[i];
		}
		byte[] answer = terminal.smartCardReader.transportLayer(frame, timeout);
		// Answers shorter than two bytes are returned whole; longer ones lose their last byte, the
		// reader's LRC.
		if (answer.length < 2) {
			return answer;
		}
		byte[] data = new byte[answer.length - 1];
		System.arraycopy(answer, 0, data, 0, data.length);
		return data;
	}

	/** Card inserted (true) or removed (false): status 1 / 0 to the listeners (ejectCard: status 2). */
	public void insertCard(boolean inserted) {
		fireStatus(inserted ? 1 : 0);
	}

	public void insertcard(boolean inserted) {
		insertCard(inserted);
	}

	public void ejectCard() {
		fireStatus(2);
	}

	public void ejectcard() {
		ejectCard();
	}

	/** Track 1 or 2 of the card swiped on the terminal's stripe reader, else read from the card reader. */
	public byte[] getTrackData(int track) throws JposException {
		// The stripe reader's data is used when present; the card reader is asked for the track
		// only when the stripe reader returns null.
		byte[] data = terminal.magStripeReader.getTrackData(track);
		if (data != null) {
			return data;
		}
		try {
			// Runtime failures of the exchange, such as having no configured reader, become a
			// JposException naming the track.
			return exchangeAPDU(new byte[] {(byte) 0xFF, 0x03, 0x02, 0x00, 0x03, 0x00, 0x00, (byte) track, 0x00}, 5000);
		} catch (RuntimeException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "No track " + track + " data: " + e.getMessage(), e);
		}
	}

	/** Track 2 as hex of its ASCII text. */
	public void setSwipedCardDetails(String hexTrack2) {
		// cardData holds the decoded bytes, i.e. the track text itself, which authorizeSales hands
		// to the transaction.
		cardData = yes.util.Hex.fromString(hexTrack2);
	}

	/** Keyed card: 0x1F PAN 0x1F expiry [0x1F issue number]. */
	public void setKeyedCardDetails(String keyed) {
		// Encoded with the platform default charset.
		cardData = keyed.getBytes();
	}

	public void setAVSDetails(String avs) {
		terminal.terminalData.put("AVSDetails", avs);
	}

	public ChipCardReader getChipCardReader() {
		return chipCardReader;
	}

	public void setC32Result(String result) {
		c32Result = result;
	}

	// ------------------------------------------------------------------ transaction

	private STSBerTlv tag(String tag) {
		return STSEMVRegistry.getBerTlv(terminal.terminalData, tag);
	}

	/**
	 * Every write through here first calls setReadWrite on the TLV. The tag must already exist,
	 * and initTag ensures that for each tag this class writes.
	 */
	private void setTag(String tag, long value) {
		STSBerTlv tlv = tag(tag);
		tlv.setReadWrite();
		tlv.setValue(value);
	}

	/**
	 * The type goes to three places: the field, tag 9C and TerminalTxnProcessingData's static
	 * setter.
	 */
	public void setTransactionType(int type) {
		transactionType = type;
		setTag("9C", type);
		TerminalTxnProcessingData.setTranType(type);
	}

	public int getTransactionType() {
		return transactionType;
	}

	/**
	 * The type as decimal text, e.g. 0 gives "0".
	 */
	public String getTransactionNameID() {
		return String.valueOf(transactionType);
	}

	public void setAmount(long amount) {
		this.amount = amount;
		setTag("9F02", amount);
		// The copy given to TerminalTxnProcessingData is cast to int.
		TerminalTxnProcessingData.setAmount((int) amount);
	}

	public long getAmount() {
		return amount;
	}

	/**
	 * Sum of amount and cash amount, cast to int: 1000 and 500 give 1500. Surcharge and donation
	 * are not included.
	 */
	public int getTotalAmount() {
		return (int) (amount + amountOther);
	}

	public void setAmountOther(long amountOther) {
		this.amountOther = amountOther;
		setTag("9F03", amountOther);
		TerminalTxnProcessingData.setCashAmount((int) amountOther);
	}

	/**
	 * Only a Long under SurchargeAmount counts; a missing entry or any other type gives 0.
	 */
	public long getSurchargeAmount() {
		Object s = terminal.terminalData.get("SurchargeAmount");
		return s instanceof Long ? ((Long) s).longValue() : 0;
	}

	public long getDonationAmount() {
		Object d = terminal.terminalData.get("donationAmount");
		return d instanceof Long ? ((Long) d).longValue() : 0;
	}

	/** POS entry mode (tag 9F39): 1/81 keyed, 2 stripe, 5 chip, 7/91 contactless. */
	public void setChipStripeOrKeyed(int mode) {
		chipStripeOrKeyed = mode;
		setTag("9F39", mode);
	}

	public int getChipStripeOrKeyed() {
		return chipStripeOrKeyed;
	}

	/** On an Ingenico pad: whether a card is in its reader (card present status 01). */
	public boolean getCardPresentFlag() {
		// On the READER_INGENICO path the pad is asked each time, and any failure counts as no
		// card. Otherwise the answer comes from the entry mode and is false only for keyed modes 1
		// and 81.
		if (reader == READER_INGENICO) {
			try {
				return pad().cardPresentStatus().equals("01");
			} catch (Exception e) {
				logger.error("Card present status failed: " + e.getMessage());
				return false;
			}
		}
		return chipStripeOrKeyed != 1 && chipStripeOrKeyed != 81;
	}

	public YESEFTTransaction getYESEFTTransaction() {
		return yeseftTransaction;
	}

	/**
	 * Runs the transaction on the configured reader's path: Ingenico chip, VeriFone XPI chip, or stripe /
	 * keyed through the kernel. The result is in getTransactionResult().
	 */
	public void authorizeSales(String reference, int timeout) throws JposException {
		checkEnabled();
		try {
			// Report types 36 and 37 go to the dispatcher only when it is the terminal request
			// dispatcher. They set result 0 and return before finish is reached.
			if ((transactionType == 36 || transactionType == 37)
					&& requestDispatcher instanceof yes.yeseft.server.hospitality.TerminalRequestDispatcher) {
				// X/Z reports are the terminal request dispatcher's (payment server totals / reconciliation)
				yes.yeseft.server.hospitality.TerminalRequestDispatcher reports = (yes.yeseft.server.hospitality.TerminalRequestDispatcher) requestDispatcher;
				reports.initializeReport();
				reports.handleReport(transactionType);
				processTransResultForChipTransaction(0);
				return;
			}
			if (reader == READER_INGENICO) {
				// A chip or contactless sale without swiped or keyed data reads the chip on the
				// pad first, overwriting any c32Result.
				if ((chipStripeOrKeyed == 5 || chipStripeOrKeyed == 7) && cardData == null) {
					c32Result = readChipOnPad();
				}
				ingenicoTransaction.open(terminal);
				ingenicoTransaction.startIngenicoTransaction(reference, cardData, c32Result);
			} else {
				// On the other paths yeseftTransaction is reopened on the terminal for every sale.
				yeseftTransaction.open(terminal);
				// Only a chip entry on the XPI reader takes the chip path. Stripe, keyed and
				// contactless entries on that reader, and every entry without a reader, go through
				// startTransaction with cardData.
				if (reader == READER_XPI && chipStripeOrKeyed == 5) {
					if (c32Result.length() == 0) {
						c32Result = readChipOnXpi();
					}
					yeseftTransaction.XPIstartTransaction(reference, c32Result);
				} else {
					yeseftTransaction.startTransaction(reference, cardData);
				}
			}
		} catch (CardDetailsException e) {
			// CardDetailsException keeps its own error code as the extended code. Both catches
			// drop the card so the next sale starts clean, and the second also wraps a
			// JposException from the chip reads as JPOS_E_FAILURE.
			dropCard();
			throw new JposException(JposConst.JPOS_E_EXTENDED, e.getErrorCode(), e.getErrorMsg() + " - " + e.getErrorReason(), e);
		} catch (Exception e) {
			dropCard();
			throw new JposException(JposConst.JPOS_E_FAILURE, "Transaction failed: " + e.getMessage(), e);
		}
		// Reached only after a successful run; a waiting result leaves the transaction open for
		// authorizeCompletion.
		finish(reference);
	}

	/**
	 * Continues a transaction that waits for the attendant (DF0B holds the attendant's action). A chip
	 * referral (7) taken with a code comes back as 6, the chip path's referral completion, which runs
	 * at once with the same code and action. A completion that fails after giving its result (a
	 * referral that fails ends 5) ends with that result.
	 */
	public void authorizeCompletion(String reference, int timeout) throws JposException {
		checkEnabled();
		// Read before the first continue, so a 7 that turns into 6 can be told apart from a
		// transaction that was already at 6.
		boolean referral = getTransactionResult() == 7;
		try {
			continueTransaction(reference);
			// Example: result 7 with a code set. The first continue gives 6, so the referral
			// completion runs at once instead of needing a second authorizeCompletion call.
			if (referral && getTransactionResult() == 6) {
				continueTransaction(reference);
			}
		} catch (Exception e) {
			// Results are matched with commas around them, so 1 cannot match inside 10 or 18:
			// ",1," is not in the list, but ",10," is. A result that is still waiting drops the
			// card and reports the failure; any other result is only logged and finishes normally.
			if (WAITING_RESULTS.indexOf("," + getTransactionResult() + ",") >= 0) {
				dropCard();
				throw new JposException(JposConst.JPOS_E_FAILURE, "Completion failed: " + e.getMessage(), e);
			}
			logger.error("Completion failed, result " + getTransactionResult() + ": " + e.getMessage());
		}
		finish(reference);
	}

	private void continueTransaction(String reference) throws Exception {
		// Must match the branch authorizeSales took, so a chip sale on the XPI reader continues
		// with XPIcontinueTransaction and every other sale with continueTransaction and the same
		// cardData.
		if (reader == READER_XPI && chipStripeOrKeyed == 5) {
			yeseftTransaction.XPIcontinueTransaction(reference);
		} else {
			yeseftTransaction.continueTransaction(reference, cardData);
		}
	}

	/**
	 * Runs the card's first analysis on the Ingenico pin pad (start, transaction data with PIN) and
	 * gives its decision as the chip reader's answer: "01" online (ARQC), "Y1" approved offline (TC),
	 * "Z1" declined offline (AAC), from the cryptogram information data 9F27.
	 */
	private String readChipOnPad() throws Exception {
		// pad() throws JPOS_E_NOHARDWARE when the EVT manager has no pad commands.
		TerminalTxnProcessingCommands pad = pad();
		// Contactless (7) starts the contactless transaction; any other mode starts the contact
		// one.
		String start = chipStripeOrKeyed == 7 ? pad.EMV_StartContactLessTxn() : pad.EMV_StartTxn();
		// An empty answer or either listed status means the card was not read, and the sale fails
		// before any data tags are requested.
		if (start.length() == 0 || start.equals("FFFF") || start.equals("8E0A")) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Card not read on the pin pad (" + start + ")");
		}
		// Only the contact chip asks for the transaction data tags; contactless goes straight to
		// 9F27.
		if (chipStripeOrKeyed == 5) {
			pad.EMVTxnDataTags();
		}
		String cid = (String) pad.getPopulateDataTable().get("9F27");
		// Maps on the first character: "80" gives "01", "40" gives "Y1", and any other value, such
		// as "00", gives "Z1". A missing 9F27 gives an empty code.
		return cid == null ? "" : cid.startsWith("8") ? "01" : cid.startsWith("4") ? "Y1" : "Z1";
	}

	/**
	 * Runs the card's first analysis on the XPI chip reader: C30 waits for the card, C32 gives it
	 * the transaction's tags (amounts, type, date, time, codes) and keeps the tags it returns. The
	 * response code is the card's decision: "01" online, "Y1" approved offline, "Z1" declined offline.
	 */
	private String readChipOnXpi() throws Exception {
		// C30 must answer "00". Any other code, including "01" for cancel or "" when no answer
		// came, ends the sale.
		String inserted = chipCardReader.cardInsertion();
		if (!inserted.equals("00")) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "Card not read on the chip reader (" + inserted + ")");
		}
		// Skipped for transaction types 20 and 10, and whenever LastCallPreAuth is true.
		if (transactionType != 20 && transactionType != 10 && !((Boolean) terminal.terminalData.get("LastCallPreAuth")).booleanValue()) {
			// a sale asks the cardholder to confirm its amount (S21) when amtConfirmFlag is set, as
			// startTransaction does for a card read on the XPI pad
			new yes.yeseft.services.XPITransactionProgress(this, testVeriFone, true, terminal).checkCreditCardCondition();
		}
		// Builds the alternating tag and hex-value list that C32 takes. A tag the terminal lacks
		// is left out together with its value, so the pairs stay aligned.
		List<String> data = new ArrayList<String>();
		for (String t : new String[] {"9F02", "9F03", "9C", "9A", "9F21", "9F1A", "5F2A", "9F35", "9F33"}) {
			STSBerTlv tlv = tag(t);
			if (tlv != null) {
				data.add(t);
				data.add(yes.util.Hex.toString(tlv.getValue()));
			}
		}
		// performChipTransaction clears the chip reader's tag table and refills it from the
		// answer; its response code becomes c32Result.
		return chipCardReader.performChipTransaction(data.toArray(new String[0]));
	}

	private void finish(String reference) {
		// Only final results close the transaction and drop the card; waiting ones keep both for
		// authorizeCompletion.
		if (WAITING_RESULTS.indexOf("," + getTransactionResult() + ",") < 0) {
			// The pad transaction is stopped only on the chip and contactless paths. A failed stop
			// is only logged, so the close below still runs.
			if (reader == READER_INGENICO && (chipStripeOrKeyed == 5 || chipStripeOrKeyed == 7)) {
				try {
					pad().EMV_StopTxn();
				} catch (Exception e) {
					logger.error("Stop on the pin pad failed: " + e.getMessage());
				}
			}
			yeseftTransaction.close(reference);
			dropCard();
		}
	}

	/** A transaction that ends or fails leaves no card data behind for the next one. */
	private void dropCard() {
		cardData = null;
		c32Result = "";
	}

	private void checkEnabled() throws JposException {
		if (!enabled) {
			throw new JposException(JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
	}

	public int getTransactionResult() {
		// The result is DF07's first byte as a signed Java byte, so values up to 127 read back
		// unchanged.
		return tag("DF07").getValue()[0];
	}

	/**
	 * Writes the result in place into DF07's first byte, which initTag gives length 1 unless the
	 * EMV file supplied another value.
	 */
	public void processTransResultForChipTransaction(int result) {
		STSBerTlv tlv = tag("DF07");
		tlv.setReadWrite();
		tlv.getValue()[0] = (byte) result;
	}

	public void setAttendantAction(int action) {
		setTag("DF0B", action);
	}

	/** The attendant's (referral) authorisation code, tag 89. */
	public void setAuthCode(String code) throws JposException {
		// Accepts 1 to 6 characters. The bytes use the platform charset and go into issuerData as
		// tag 89, replacing any earlier code.
		if (code == null || code.length() == 0 || code.length() > 6) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid authorisation code");
		}
		STSBerTlv tlv = new STSBerTlv("89", code.length(), code.getBytes());
		tlv.setFormat(2);
		terminal.issuerData.put("89", tlv);
	}

	public String getAuthCode() {
		// Read back through text, so any value is trimmed, and a chip-reader string would be
		// hex-decoded first.
		return text(terminal.issuerData, "89");
	}

	public String getAcqMessage() {
		return (String) terminal.terminalData.get("ACQ_RESPONSE");
	}

	public String getAdditionalResponseData() {
		// A null from getAcqMessage becomes an empty string.
		String r = getAcqMessage();
		return r == null ? "" : r;
	}

	// ------------------------------------------------------------------ card and terminal data

	private String text(Hashtable table, String tag) {
		if (table.get(tag) instanceof String) {
			// a chip reader's tag: hex of the text
			return new String(yes.util.Hex.fromString((String) table.get(tag))).trim();
		}
		// TLV values become text with the platform charset and are trimmed; a missing tag gives
		// "".
		STSBerTlv tlv = STSEMVRegistry.getBerTlv(table, tag);
		return tlv == null ? "" : new String(tlv.getValue()).trim();
	}

	private String packed(Hashtable table, String tag) {
		Object o = table.get(tag);
		// Chip-reader values are already hex text and are returned as they are.
		if (o instanceof String) {
			return (String) o;
		}
		STSBerTlv tlv = STSEMVRegistry.getBerTlv(table, tag);
		// Kernel TLVs hold packed digits, which are turned into their digit string; a missing tag
		// gives "".
		return tlv == null ? "" : STSPacking.fromPackedByte(tlv.getValue(), 0, tlv.getValue().length);
	}

	private byte[] bytes(Hashtable table, String tag) {
		// A missing tag gives an empty array, never null.
		STSBerTlv tlv = STSEMVRegistry.getBerTlv(table, tag);
		return tlv == null ? new byte[0] : tlv.getValue();
	}

	public String getApplPAN() {
		String pan = packed(terminal.iccData, "5A");
		// Everything from the first F on is cut: "123456789012345F" gives "123456789012345", and a
		// PAN with no F is returned whole.
		int f = pan.indexOf('F');
		return f >= 0 ? pan.substring(0, f) : pan;
	}

	public String getApplExpirationDate() {
		return packed(terminal.iccData, "5F24");
	}

	public String getApplEffectiveDate() {
		return packed(terminal.iccData, "5F25");
	}

	public String getApplID() {
		return packed(terminal.iccData, "4F");
	}

	public String getApplLabel() {
		return text(terminal.iccData, "50");
	}

	public String getApplPreferredName() {
		return text(terminal.iccData, "9F12");
	}

	public byte[] getTrack1DiscretionaryData() {
		return bytes(terminal.iccData, "9F1F");
	}

	public byte[] getTrack2DiscretionaryData() {
		return bytes(terminal.iccData, "9F20");
	}

	public byte[] getTrack2EquivalentData() {
		return bytes(terminal.iccData, "57");
	}

	public byte[] getApplDiscretionaryData() {
		return bytes(terminal.iccData, "9F05");
	}

	public String getMerchantID() {
		return text(terminal.terminalData, "9F16");
	}

	public String getTerminalID() {
		return text(terminal.terminalData, "9F1C");
	}

	public int getTransactionDate() {
		// Tag 9A read as a number through getValueAsLong and cast to int.
		return (int) tag("9A").getValueAsLong();
	}

	public int getTransactionTime() {
		return (int) tag("9F21").getValueAsLong();
	}

	/** Transaction currency, tag 5F2A, as its four digits (e.g. "0826"). */
	public String getCurrencyCode() {
		return packed(terminal.terminalData, "5F2A");
	}

	/** ISO 4217 letters of the transaction currency. */
	public String getCurrencyAbbr() {
		// An empty code is parsed as 0. Otherwise the four digits are parsed, "0826" giving 826,
		// and the available currencies are scanned for that numeric code.
		int code = Integer.parseInt(getCurrencyCode().length() == 0 ? "0" : getCurrencyCode());
		for (Iterator i = Currency.getAvailableCurrencies().iterator(); i.hasNext();) {
			Currency c = (Currency) i.next();
			if (c.getNumericCode() == code) {
				return c.getCurrencyCode();
			}
		}
		// No matching currency gives "".
		return "";
	}

	/** Terminal country, tag 9F1A, as three digits (e.g. "826"). */
	public String getFintraxCountryCode() {
		String c = packed(terminal.terminalData, "9F1A");
		// Drops only one leading zero: "0826" gives "826".
		return c.startsWith("0") ? c.substring(1) : c;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public int getLanguageForCommands() {
		// 1 only for French ("fr"), 0 for every other language.
		return "fr".equals(languageCode) ? 1 : 0;
	}

	public ResourceBundle getResourceBundle() {
		return MessageResource.getBundle();
	}

	public String getConfigDir() {
		return configDir;
	}

	private EFTIssuerDataSet range(String pan) {
		// Uses the issuer list that open stored under ISSDS.
		EFTIssuerDataSetList list = (EFTIssuerDataSetList) terminal.terminalData.get("ISSDS");
		return CardUtils.getRangeDetailsForPAN(pan, list.getEFTIssuerDataSet());
	}

	public String getIssuerCode(String pan) {
		EFTIssuerDataSet r = range(pan);
		return r == null || r.getCode() == null ? "" : r.getCode();
	}

	/** Name of the card range of the card in progress. */
	public String getIssuerName() {
		EFTIssuerDataSet r = range(getApplPAN());
		return r == null || r.getName() == null ? "" : r.getName();
	}

	private boolean issuerIs(String name) {
		// Upper-case substring match on the range name, so lower-case names still match. With no
		// range the name is empty, and every such test is false.
		return getIssuerName().toUpperCase().indexOf(name) >= 0;
	}

	public boolean getIsVisaCard() {
		return issuerIs("VISA");
	}

	public boolean getIsMasterCard() {
		return issuerIs("MASTER");
	}

	public boolean getIsAmexCard() {
		return issuerIs("AMEX") || issuerIs("AMERICAN");
	}

	public boolean getIsDinnersCard() {
		return issuerIs("DINERS");
	}

	public boolean getIsJCBCard() {
		return issuerIs("JCB");
	}

	public boolean getIsLaserCard() {
		return issuerIs("LASER");
	}

	public boolean getIsInteracCard() {
		return issuerIs("INTERAC");
	}

	public boolean getTaxRequired(String pan) {
		return flag("TaxRequired");
	}

	public String getServiceCode1() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setServiceCodeForCompletion(String serviceCode) {
		this.serviceCodeForCompletion = serviceCode;
	}

	public void setTrack2DataXPI(String track2) {
		terminal.terminalData.put("TRACK2_XPI", track2);
	}

	public void setPNSTerminalID(String tid) {
		terminal.terminalData.put("PNS_TID", tid);
	}

	public void setPNSMerchantID(String mid) {
		terminal.terminalData.put("PNS_MID", mid);
	}

	public void setPinFlag(int pinFlag) {
		this.pinFlag = pinFlag;
	}

	public void setOnlinePin(boolean onlinePin) {
		this.onlinePin = onlinePin;
	}

	/** Online PIN for a US debit card: entered on the pin pad during the XPI steps (S70). */
	public void getOnlinePin(String pan) {
		logger.info("Online PIN requested for the card in progress");
	}

	public void isChipFallback(boolean fallback) {
		terminal.terminalData.put("isChipFallback", Boolean.valueOf(fallback));
	}

	public void setLastReadFailure() {
		yeseftTransaction.setLastReadFailure();
	}

	public void setXpiCvmrChecking(String cvmr) {
		terminal.terminalData.put("XPI_CVMR", cvmr);
	}

	public void setEMVDebitCard(boolean debit) {
		terminal.terminalData.put("isEMVDebit", Boolean.valueOf(debit));
	}

	public void setIssuerAuthdataforRef(byte[] issuerData) {
		// Stored in issuerData as tag 91 with the array's length, replacing any earlier value.
		terminal.issuerData.put("91", new STSBerTlv("91", issuerData.length, issuerData));
	}

	public void signatureVerifiedOnNoCVMForUK() {
		terminal.terminalData.put("SignatureVerifiedOnNoCVM", Boolean.TRUE);
	}

	public void setNextSequenceNumber(String rrn) {
		terminal.terminalData.put("RetrievalRefNumber", rrn);
	}

	public void setShiftSiteID() {
		terminal.terminalData.put("ShiftSiteID", properties.getProperty("shiftSiteID", ""));
	}

	public void callS71Function() {
		// Clears the previous answer, so get71Response returns "" after this call.
		response71 = "";
		logger.info("S71 is not available on this reader");
	}

	public String get71Response() {
		return response71;
	}

	/** The MAC generator named by smartCardReader.MacGenInterFaceClass, or null. */
	public MACDataGen getMACDataGen() {
		String name = properties.getProperty("smartCardReader.MacGenInterFaceClass");
		// Loaded once by reflection through its no-argument constructor. A failed load is logged,
		// and because the field stays null the load is tried again on the next call.
		if (macDataGen == null && name != null) {
			try {
				macDataGen = (MACDataGen) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				logger.error("Cannot load MAC generator " + name + ": " + e);
			}
		}
		return macDataGen;
	}

	// ------------------------------------------------------------------ terminal flags (terminal.properties)

	public boolean isPinPad(String model) {
		// A missing pinpad.name never matches.
		return model.equals(properties.getProperty("pinpad.name"));
	}

	public boolean getMoneris() {
		return flag("MONERIS_FLAG");
	}

	public boolean getElavonTerm() {
		return flag("ELAVON_FLAG");
	}

	public boolean getGPC() {
		return flag("GPC_FLAG");
	}

	public boolean getIntrac() {
		return flag("INTERAC_FLAG");
	}

	public boolean getCreditOnly() {
		return flag("CreditOnly");
	}

	public boolean getUSDebitBinRangeFlag() {
		return flag("USDebitBinRange");
	}

	public boolean getFDMSUsaDebit() {
		return flag("FDMS_USA_DEBIT");
	}

	public boolean getWorldpayUsaDebit() {
		return flag("WORLDPAY_USA_DEBIT");
	}

	public boolean getGivexIndicator() {
		return flag("GIVEX_FLAG");
	}

	public boolean getContactless() {
		return flag("Contactless");
	}

	public boolean getDCCFlag() {
		return flag("DCC_FLAG");
	}

	public boolean getVatFlag() {
		return flag("VAT_FLAG");
	}

	public boolean getAmountConfirmRequiredFlag() {
		// Only a Boolean TRUE under amtConfirmFlag counts; a missing entry is false.
		return Boolean.TRUE.equals(terminal.terminalData.get("amtConfirmFlag"));
	}

	public String getReferralTelephone1() {
		return properties.getProperty("referral.telephone1", "");
	}

	public String getReferralTelephone2() {
		return properties.getProperty("referral.telephone2", "");
	}

	// ------------------------------------------------------------------ EVT terminal link

	public EVTTransactionManager getEVTManager() {
		return evtManager;
	}

	public void setEVTManager(EVTTransactionManager evtManager) {
		this.evtManager = evtManager;
	}

	/**
	 * Shows message id of language.properties (or the text itself) on the cardholder display, which
	 * an Ingenico pad is, and in the EVT window.
	 */
	public void displayMessage(String id) {
		// The id is looked up for the current language; an id with no entry is shown as it is.
		String text = terminal.registry.getLangString(languageCode, id);
		if (text == null) {
			text = id;
		}
		terminal.cardHolderDisplay.displayText(0, 0, text, true);
		if (reader == READER_INGENICO) {
			displayMessageOnTerminal("", text, "", "");
		}
		if (evtManager != null) {
			evtManager.displayUserMessage(text);
		}
	}

	public void showConfirmationScreen() {
		logger.info("Amount confirmation: " + amount);
	}

	public void showCashBackScreen() {
		if (evtManager != null) {
			evtManager.askCashBack();
		}
	}

	public void doGratuity(int mode) {
		logger.info("Gratuity step " + mode);
	}

	public void setGratuityFields() {
		terminal.terminalData.put("gratuityAmountFlag", Boolean.FALSE);
	}

	public void setStandAloneFlag(boolean standAlone) {
		this.standAlone = standAlone;
	}

	public void setTerminalRequestDispatcher(RequestDispatcher dispatcher) {
		this.requestDispatcher = dispatcher;
	}

	public void setDuplicatePrintReceipt(ReceiptDetails receipt) {
		duplicatePrintReceipt = receipt;
	}

	public ReceiptDetails geDuplicatePrintReceipt() {
		return duplicatePrintReceipt;
	}

	public void setDuplicatePrintReceiptCustmr(String receipt) {
		duplicatePrintReceiptCustmr = receipt;
	}

	public String geDuplicatePrintReceiptCustmr() {
		return duplicatePrintReceiptCustmr;
	}

	public void setDuplicatePrintReceiptMerchant(String receipt) {
		duplicatePrintReceiptMerchant = receipt;
	}

	public String geDuplicatePrintReceiptMerchant() {
		return duplicatePrintReceiptMerchant;
	}

	// ------------------------------------------------------------------ pin pad screens (Ingenico)

	private TerminalTxnProcessingCommands pad() throws JposException {
		// Pad commands come from the EVT manager; without them every pad call fails with
		// JPOS_E_NOHARDWARE.
		if (evtManager == null || evtManager.terminalTxnCommandsiPP350 == null) {
			throw new JposException(JposConst.JPOS_E_NOHARDWARE, "No pin pad");
		}
		return evtManager.terminalTxnCommandsiPP350;
	}

	/** The pin pad's receipt printer (its link is set by the pin pad's IP connection). */
	public ReceiptPrinterCommand getReceiptPrinterCommand() {
		// Created on first use with configDir and kept for later calls.
		if (receiptPrinterCommand == null) {
			receiptPrinterCommand = new ReceiptPrinterCommand(configDir);
		}
		return receiptPrinterCommand;
	}

	/** An iWL250 hand-held (hospitality) has its own pin pad screens: IngenicoiWL250Impl. */
	private yes.yeseft.server.plugins.impl.IngenicoiWL250Impl iWL250() {
		// Created only for a hospitality EVT manager that has pad commands, then cached. Until
		// then every call checks again and returns null, which sends callers to the pad commands.
		if (iWL250Impl == null && evtManager != null && evtManager.iWL250IP_Hosp && evtManager.terminalTxnCommandsiPP350 != null) {
			iWL250Impl = new yes.yeseft.server.plugins.impl.IngenicoiWL250Impl(this, terminal);
		}
		return iWL250Impl;
	}

	public void displayMessageOnTerminal(String line1, String line2, String line3, String line4) {
		// The hand-held's screens take priority over the pad commands; failures on the pad are
		// only logged.
		if (iWL250() != null) {
			iWL250Impl.displayMessageOnTerminal(new String[] { line1, line2, line3, line4 });
			return;
		}
		try {
			pad().displayText(line1, line2, line3, line4);
		} catch (Exception e) {
			logger.error("Pin pad display failed: " + e.getMessage());
		}
	}

	/** Menu items separated by ';'; returns the number (1..n) of the item chosen, 0 on none. */
	public int displayMenuOnTerminal(String menu, int timeout) throws JposException {
		if (iWL250() != null) {
			return iWL250Impl.displayMenuOnTerminal(menu, timeout);
		}
		try {
			// Items are split on ';' and the key is the chosen item's number: "Sale;Refund" with
			// key "2" gives 2. A null or non-numeric key gives 0.
			String key = pad().displayMenu("", menu.split(";"));
			return key == null || !key.trim().matches("[0-9]+") ? 0 : Integer.parseInt(key.trim());
		} catch (JposException e) {
			// A JposException, such as one from pad(), passes through unchanged; other failures
			// are wrapped as JPOS_E_FAILURE.
			throw e;
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
		}
	}

	public int displayListMenuOnTerminal(String menu, int timeout) throws JposException {
		return displayMenuOnTerminal(menu, timeout);
	}

	/** Shows the lines and waits for a key: true for the OK/Enter key. */
	public boolean displayMessageBoxOnTerminal(String line1, String line2, String line3, int timeout) {
		if (iWL250() != null) {
			return iWL250Impl.displayMessageBoxOnTerminal(new String[] { line1, line2, line3 }, timeout);
		}
		String key;
		try {
			// Uses the referral box underneath, so both go through the same pad calls; a failure
			// there counts as not OK.
			key = displayMessageBoxOnTerminalForReferral(line1, line2, line3, timeout);
		} catch (JposException e) {
			logger.error("Pin pad message box failed: " + e.getMessage());
			return false;
		}
		// After trimming, accepts "0D", "OK" in any case, or "1"; anything else, including null,
		// is false.
		return key != null && (key.trim().equals("0D") || key.trim().equalsIgnoreCase("OK") || key.trim().equals("1"));
	}

	public String displayMessageBoxOnTerminalForReferral(String line1, String line2, String line3, int timeout) throws JposException {
		if (iWL250() != null) {
			return iWL250Impl.displayMessageBoxOnTerminalForReferral(new String[] { line1, line2, line3 }, timeout);
		}
		try {
			// Three lines with an empty fourth, then a wait for a key whose raw answer is
			// returned.
			pad().displayText(line1, line2, line3, "");
			return pad().displayTextWithWaitKey(timeout);
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
		}
	}

	/** An amount entered on the pin pad (in minor units). */
	public int getGratuityAmountFromTerminal() throws JposException {
		if (iWL250() != null) {
			return iWL250Impl.getGratuityAmountFromTerminal();
		}
		try {
			return pad().readAmount();
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
		}
	}

	public long getTableNumberFromTerminal() throws JposException {
		if (iWL250() != null) {
			return iWL250Impl.getTableNumberFromTerminal();
		}
		// Without the hand-held, the number is read with the same pad amount entry as a gratuity.
		return getGratuityAmountFromTerminal();
	}

	public String getAuthCodeFromTerminal() throws JposException {
		if (iWL250() != null) {
			return iWL250Impl.getAuthCodeFromTerminal();
		}
		// Shows AUTH CODE on the second line and waits with timeout 60000; the raw key answer is
		// returned.
		return displayMessageBoxOnTerminalForReferral("", "AUTH CODE", "", 60000);
	}
}
