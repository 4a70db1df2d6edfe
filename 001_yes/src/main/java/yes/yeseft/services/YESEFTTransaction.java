package yes.yeseft.services;

import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.drivers.common.test;
import MelviRo.emv.ChipCardReader;
import MelviRo.emv.request.OnlineEMVTransactionRequest;
import java.util.Calendar;
import java.util.Hashtable;

import jpos.YESEFT;
import jpos.YESEFTConst;

import sts.applicationlogic.STSTransactionException;
import sts.businesslogic.STSEMVTerminal;
import sts.businesslogic.STSTerminal;
import sts.common.STSBerTlv;
import sts.common.STSDate;
import sts.common.STSEMVConstants;
import sts.common.STSEMVRegistry;
import sts.logging.STSLogging;

import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;

/**
 * Deals with EFT transaction variables e.g. language, currency etc
 */
public class YESEFTTransaction
implements
YESEFTConst,
STSEMVConstants
{
	private STSBerTlv tlv;

	private STSEMVTerminal terminal;

	// Is a transaction in progress
	private boolean state=false;

	// Did the last card read fail 
	private boolean lastReadFailure=false;

	/** Logging */
	private STSLogging logging;


	/** Issuer Dataset */
	private EFTIssuerDataSet[] issuerDataset;

	/** Acquirer Dataset */
	private EFTAcquirerDataSet[] acquirerDataset;

	/** The yeseft class */
	private YESEFT yeseft;

	/** The open transaction reference */ 
	public String openTransactionReference = "";

	//Hashtable to store the populateDataRegistry Entries()
	Hashtable populateDataTable = new Hashtable();

	ChipCardReader chipCardReader = null ; 

	private test testVeriFone ;
	private boolean XPIInterfaceCardReader ;

	OnlineEMVTransactionRequest onlineEMVTrans = null;

	// variable to manage transaction progress
	private XPITransactionProgress xpiTransactionProgress = null;

	//language code for e-mv xpi
	private String languageCode = "en";
	//country code for e-mv xpi
	private String countryCode = "GB";
	// flag for No Card reader
	private boolean xpiNoCardReader = false;
	/**
	 * Sets the yeseft class to be used during this transaction and sets the transaction state to false
	 * @param yeseft The yeseft class
	 */
	public YESEFTTransaction(YESEFT yeseft) {
		this.state = false;
		this.yeseft = yeseft;
	}
	//constructor for XPI
	public YESEFTTransaction(YESEFT yeseft, test testVeriFone , boolean XPIInterfaceCardReader) {
		this.state = false;
		this.yeseft = yeseft;
		this.testVeriFone = testVeriFone ;
		this.XPIInterfaceCardReader = XPIInterfaceCardReader;	}

	// Constructor for IngenicoiPP350
	public YESEFTTransaction(YESEFT yeseft, TerminalTxnProcessingCommands terminalTxnCommandsiPP350 ,
			boolean XPIInterfaceCardReader) {
		this.state = false;
		this.yeseft = yeseft;
		this.terminalTxnCommandsiPP350 = terminalTxnCommandsiPP350 ;
		this.XPIInterfaceCardReader = XPIInterfaceCardReader;
	}
	boolean isGivexTxn = false;

	String pemCL = "";

	public TerminalTxnProcessingCommands terminalTxnCommandsiPP350;
	/**
	 * Initialises the transaction
	 * @param terminal The terminal
	 * @throws STSTransactionException An exception relating to the transaction
	 * @see STSEMVTerminal
	 */
	public void open(STSEMVTerminal terminal)
	throws STSTransactionException 
	{  
		// Lock the application
		if (this.state) {
			throw new STSTransactionException("Transaction already in progress");
		}
		this.setTransactionInProgress();
		try {
			//Checks to see if the terminal is null
			if (terminal == null) {
				throw new STSTransactionException("Terminal data is null.");
			}
			this.terminal=terminal;
			// Fresh tables drop any ICC and issuer data left on the terminal by an earlier
			// transaction.
			this.terminal.iccData=new Hashtable();
			this.terminal.issuerData=new Hashtable();
			System.out.println("creating terminaldata");

			if (this.terminal.terminalData.get("NO_CARD_READER") != null ){
				// NO_CARD_READER must hold a Boolean. Any other type fails the cast.
				xpiNoCardReader = ((Boolean) this.terminal.terminalData.get("NO_CARD_READER")).booleanValue();
			}
			//Creates the Issuer dataset using issuer data in the registry
			EFTIssuerDataSetList list = (EFTIssuerDataSetList)this.terminal.terminalData.get("ISSDS");
			this.issuerDataset = list.getEFTIssuerDataSet();
			//Creates the Acquirer dataset using Acquirer data in the registry
			EFTAcquirerDataSetList acqlist = (EFTAcquirerDataSetList)this.terminal.terminalData.get("ACQDS");
			this.acquirerDataset = acqlist.getEFTAcquirerDataSet();
			//Scoped logging
			this.logging=((STSTerminal) terminal).logging;
			// Set the Transaction date and time
			Calendar transactionDate = Calendar.getInstance();
			// Transaction Date
			tlv=STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9A");
			// The tag is opened for writing only for this update and left read-only afterwards.
			tlv.setReadWrite();
			tlv.setValue(STSDate.getDateAsLong(transactionDate));
			tlv.setReadOnly();
			// Transaction Time
			tlv=STSEMVRegistry.getBerTlv(this.terminal.terminalData, "9F21");
			tlv.setReadWrite();
			tlv.setValue(STSDate.getTimeAsLong(transactionDate));
			tlv.setReadOnly();
			// Update DF07 transaction counter 
			tlv=STSEMVRegistry.getBerTlv(terminal.terminalData, "DF07");
			// Only a DF07 value whose first byte is neither 0x0D nor 0x0E advances the sequence
			// number. An empty DF07 value throws here and is reported as an
			// STSTransactionException.
			if (tlv.getValue()[0]!=0x0D && tlv.getValue()[0]!=0x0E) {
				this.updateTransactionSequenceNo();
			}
			// Record whether the last card read failed
			Boolean lastRead = new Boolean(lastReadFailure);
			this.terminal.iccData.put("LASTREADFAILURE", lastRead);
			// create an instance of Xpi progress when a card reader is present
			if (!xpiNoCardReader){
				// Created only when a card reader is present. Otherwise the field keeps its
				// previous value.
				xpiTransactionProgress = new XPITransactionProgress(this.yeseft, testVeriFone , XPIInterfaceCardReader ,
					   this.terminal);
			}
			// copy the language code from the EFT
			languageCode = yeseft.getLanguageCode() ;
			countryCode = yeseft.getCountryCode();

		} catch (STSTransactionException ste) {
			// Rethrown as is so its own message is not wrapped by the generic handler below.
			throw ste;
		} catch (Exception ex) {
			// Missing ISSDS or ACQDS entries, wrong value types and failed casts all end up here
			// as one STSTransactionException naming the original exception class.
			throw new STSTransactionException("Exception ("+ex.getClass().getName()+")"+ex.getMessage());
		} finally {
			// Runs whether open succeeds or throws.
			this.setTransactionNotInProgress();
		}

	}

	boolean monerisInterfaceFlag=false;


}
