/*
 * Writes sale and void receipts to text files under receiptDir, then prints them and can forward
 * them to a TCP client. handleReceipt and handleVoidReceipt both pick a formatter from the
 * receipt's flags and write its text to MainReceipt.txt for merchant copies or CustomerReceipt.txt
 * for customer and duplicate copies. When the receipt asks for printing, or the IWL flag is set,
 * the text goes either to the terminal's printer command, reached through the yeseft object, or to
 * a host printer: the Windows utility or EVTPrintReceipts. setYeseftContext starts a listener
 * thread that publishes the latest client in the volatile connectedSocket, and
 * sendDataToReceiptPort writes to that socket. setInstanceId and setYESEFT must run before the
 * Windows and IWL print paths use the objects they set.
 */
package yes.yeseft.server.plugins.impl;

import MelviRo.Ingenico.ReceiptPrinterCommand;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import MelviRo.drivers.Ethernet.MelviRoEthernet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import jpos.YESEFT;

import org.apache.log4j.Logger;

import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.GPCSimpleReceiptFormater;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.ReceiptDetails;
import yes.yeseft.server.SimpleReceiptFormatter;
import yes.yeseft.server.SimpleReceiptFormatterForUK;
import yes.yeseft.server.WindowsUtils;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.ReceiptHandler;

public class EVTReceiptHandler implements ReceiptHandler {
   
    /**
     * Directory that holds both receipt files; it is also passed to the Windows printer utility so
     * it can find the file to print.
     */
    String receiptDir;
    
    String mReceiptStr;
    /**
     * Target for merchant receipts (type 1); each write truncates it, so it holds only the latest
     * merchant receipt.
     */
    File merchantReceipt;
    /**
     * Shared target for customer (type 0) and duplicate (type 2) receipts; a type 2 file is
     * deleted after the print step.
     */
    File customerReceipt;
    String instanceDir;
    private Logger logger;
    /**
     * Written by the listener thread and read by the handlers; volatile so each read sees the
     * newest accepted socket. It stays null until a client connects, and socket sends are skipped
     * while it is null.
     */
    volatile Socket connectedSocket = null;
     /**
      * Replaced in the constructor by the os.name property; its first three characters choose
      * between the Windows utility and EVTPrintReceipts.
      */
     String nameOS1="Win";
	 /**
	  * Port the listener binds, read from config entry 0 when the context is set.
	  */
	 int receiptPort;
    
    /**
     * When true, both handlers return before opening the merchant file, so merchant receipts are
     * neither written, printed nor sent.
     */
    private boolean uptTerminal = false;
    private YeseftContext yeseftContext;
    private WindowsUtils windowsUtils  ;
    private int instanceId = 0;
    private EVTPrintReceipts evtPrintRecp ;
    /**
     * Built from the card's language indicator and country, then loaded into MessageResource
     * before formatting, so customer receipt text follows the card's language.
     */
    protected Locale currentLocale = null;
    /**
     * Built from the configured language, then loaded just before the customer socket prefix is
     * looked up.
     */
    protected Locale currentLocaleDefault;
    private MelviRoEthernet IPObject  = null ;
    /**
     * When true, UKFlag is forced on, the UK formatter keeps its own line ending, and printing
     * goes through the terminal printer even if the receipt's print flag is off.
     */
    private boolean IWLPrinterFlag = false;
    private EVTTransactionManager EVTManager;
    /**
     * Gives the IWL path its printer command, its transaction manager and its duplicate-receipt
     * storage; it must be set with setYESEFT before that path runs.
     */
    public YESEFT yeseft;
  
    /**
     * Creates the WindowsUtils that receiptPrinerInitializing uses; until this runs that field is
     * null.
     */
    public void setInstanceId(int instanceId , String melviroHome) {
            this.instanceId = instanceId;
            windowsUtils = new WindowsUtils(melviroHome);
      }  
    /**
     * Starts the Windows printer utility for this instance over receiptDir with type "M" or "C";
     * any exception is printed and swallowed, so the receipt handling that called it goes on.
     */
    public void receiptPrinerInitializing(boolean printFlag , String type){
        if(printFlag){
            try {
                    windowsUtils.startPrinterUtility(this.instanceId, this.receiptDir, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Default: receipts and logs under C:/YESEFT, not a UPT terminal.
     */
    public EVTReceiptHandler() {
        this("C:/YESEFT",false,false,"C:/YESEFT");
    }
    
    /**
     * printFlag is not stored; whether to print is decided per receipt inside the handlers.
     */
    public EVTReceiptHandler(String receiptDir, boolean uptTerminal, boolean printFlag, String instanceDir) {
        this.receiptDir = receiptDir;
        this.uptTerminal = uptTerminal;
        this.instanceDir = instanceDir;
        
        logger = Logger.getLogger(instanceDir + "/logs");
       
        // Both paths are fixed here, so every write goes to these two names under the receiptDir
        // given at construction.
        merchantReceipt = new File(receiptDir + "/MainReceipt.txt");
        customerReceipt = new File(receiptDir + "/CustomerReceipt.txt");
        evtPrintRecp =new EVTPrintReceipts();
        String nameOS ="os.name";
        // For example "Windows 10" gives the prefix "Win" later, and any other value takes the
        // EVTPrintReceipts path.
        nameOS1=System.getProperty(nameOS);
            
    
    }
    
    /**
     * Formats a void receipt, writes it to the file for receiptType (1 merchant, 0 customer, 2
     * duplicate), then prints and sends it as the receipt's flags require. A failure to open the
     * file is logged and rethrown.
     */
    public void handleVoidReceipt(ReceiptDetails receipt, int receiptType) throws Exception {
         String recType = null;
	
        SimpleReceiptFormatter receiptFormatter = new SimpleReceiptFormatter();
	receiptFormatter.setWidth(receipt.getWidth());
	receiptFormatter.setEndOfLineChar("\r\n");

	SimpleReceiptFormatterForUK receiptFormatterUK = new SimpleReceiptFormatterForUK();
	// With the IWL flag set the UK formatter is left at its default line ending, while the
	// standard formatter always uses CRLF.
	if(!IWLPrinterFlag)
	{
	receiptFormatterUK.setEndOfLineChar("\r\n");
	}
	boolean UKFlag = false;
	// The pin pad name must not be null. For example "iPP350-UK-01" or "vx700-uk" sets the flag,
	// and so does the IWL flag alone.
	if((receipt.getPinPad820().startsWith("VX820-XPI-UK")) || (receipt.getPinPad820().equalsIgnoreCase("Vx700-UK")) || (receipt.getPinPad820().startsWith("iPP350-UK")) || (IWLPrinterFlag))
	// UK pin pad or IWL printer in use
	{
		UKFlag= true;
	}
	File receiptFile = null;
	if(receiptType == 1) {
	    recType = "M";
            receiptFile = merchantReceipt;
	}
	else if(receiptType == 0||receiptType ==2) {
            receiptFile = customerReceipt;
	    recType = "C";
	    System.out.println("PosEntryMode in eveteceipthandleer::::::::::::::::::::::: "+receipt.getPosEntryMode());
            // The customer locale changes only when the interface flag is set and the POS entry
            // mode is not 1; otherwise the bundle loaded by an earlier call stays in effect.
            if(receipt.getMonerisInterface() && receipt.getPosEntryMode()!=1){
		String language = receipt.getLanguageIndicator();
		String country = receipt.getCountryCode();
		System.out.println("----language----"+language);
		System.out.println("----country----"+country);
		currentLocale = new Locale(language, country);
		MessageResource.load("JVTMessageBundle", currentLocale);
            }
        }

        // Reached for any type other than 0, 1 or 2, for example 3: nothing is written, printed or
        // sent.
        if(receiptFile == null) {
            return;
        }
	// The UPT check comes before the stream is opened, so an existing merchant file is not
	// truncated.
	if(receiptType == 1) {
			if(uptTerminal)
				return;
	}
	FileOutputStream fos = null;

	try {
	    fos = new FileOutputStream(receiptFile);
	    } catch (Exception e) {
			logger.error("EX :FoS:" + e.getMessage());
		        fos = null;
		        throw e;
	    }
        String retVal = null;
	// The first matching branch picks the formatter. For example, with the interface flag off and
	// acq code "53", the US void format is used even if the Canada reader flag is set.
	if (receipt.getMonerisInterface())
	{
		logger.error("Calling formatMonerisVoidReceipt :");

			// A failing format call is tried once more with the same arguments; a second failure
			// propagates to the caller.
			try
			{
				retVal = receiptFormatter.formatMonerisVoidReceipt(receipt,receiptType);
			}
			catch(Exception e)
			{
					retVal = receiptFormatter.formatMonerisVoidReceipt(receipt,receiptType);
			}
	}
		
        else if((receipt.getPinPadWorldpayUS()) || ((receipt.getAcqCode() != null) && (!receipt.getAcqCode().equals("")) && ((receipt.getAcqCode().equals("30")) || (receipt.getAcqCode().equals("53")))))
        {
          logger.error("Calling formatVoidReceiptUS :");
	  try{
            retVal = receiptFormatter.formatVoidReceiptUS(receipt,receiptType);
              }
              catch(Exception e)
              {
                   retVal = receiptFormatter.formatVoidReceiptUS(receipt,receiptType);
              }
       
        }
	else if(((receipt.getUsaCreditDebit()) || (receipt.getElevonTerminal())) && (receipt.isCanadaXPIReaderFlag())) {
		logger.error("Calling formatVoidReceipt :");
		
		try
		{
			if(UKFlag)
			{
				logger.error("Calling formatVoidReceipt Of UK :");
				retVal = receiptFormatterUK.formatVoidReceipt(receipt, receiptType);
			}
			else	
			{
				retVal = receiptFormatter.formatVoidReceipt(receipt,receiptType);
			}
		}
		catch(Exception e)
		{		
			retVal = receiptFormatter.formatVoidReceipt(receipt,receiptType);
		}
	}
	else if(receipt.isCanadaXPIReaderFlag() && receipt.isDebitTransaction()){
		logger.error("Calling formatCanadaVoidReceipt :");

			try
			{
				retVal = receiptFormatter.formatCanadaVoidReceipt(receipt,receiptType);
			}
			catch(Exception e)
			{
				retVal = receiptFormatter.formatCanadaVoidReceipt(receipt,receiptType);
			}
	}
	else if((receipt.getElevonTerminal()) && (UKFlag) && ((receipt.getTxnType() == 12) ||(receipt.getTxnType() ==13)))
	{

			logger.error("Calling EVTWalletformatReceipt of UK:");
			retVal = receiptFormatterUK.EVTWalletformatReceipt(receipt,receiptType);
	}
     	else {
			logger.error("Calling formatVoidReceipt :222222222");
			try
			{
				// Last resort: the UK formatter for UK Elevon terminals, otherwise the standard
				// one; an exception from either falls back to the standard formatter.
				if((receipt.getElevonTerminal()) && (UKFlag))
				{
				
					logger.error("Calling formatVoidReceipt Of UK :");
					retVal = receiptFormatterUK.formatVoidReceipt(receipt, receiptType);
				}
				else
				{
					retVal = receiptFormatter.formatVoidReceipt(receipt,receiptType);
				}
				
			}
			catch(Exception e)
			{
				retVal = receiptFormatter.formatVoidReceipt(receipt,receiptType);
			}
        }
        
         try
        {
			// Uses the platform default charset. A failed write is tried once more, and a second
			// failure closes the stream and is rethrown.
			fos.write(retVal.getBytes());
		
		}
        catch(IOException ioe)
        {
        	logger.error("Write Receipts  : "+ioe.getMessage());
			try {
				fos.write(retVal.getBytes());
			} catch (IOException ioe2) {
				fos.close();
				throw ioe2;
			}
        }
        try
        {
        	fos.close();
		}
		catch(Exception ex)
		{
        	logger.error("Close Receipts  : "+ex.getMessage());
			fos.close();
		}
        logger.error( "Data successfully written to file : "+translateCode(receiptType));
	// Printing happens when the receipt asks for it, and always when the IWL printer flag is set.
	if(receipt.getPrintFlag() || (IWLPrinterFlag))
	{
		if(IWLPrinterFlag){
			// Any exception in the IWL block is logged and not rethrown, so the sleep and the
			// socket send below still run.
			try{
	            this.yeseft.setDuplicatePrintReceipt(receipt);
				// NUL characters are removed entirely here, while handleReceipt turns them into
				// spaces.
				String rec = retVal.replaceAll("\0","");
				String duplicateString = "";
				ReceiptPrinterCommand printerCommand = this.yeseft.getReceiptPrinterCommand();
	            String printerStatus = printerCommand.getPrinterStatus();
	            // Status "0601" gives the 42-column font and bold, "06" the font only, "01" bold
	            // only; any other status leaves the printer settings unchanged.
	            if (printerStatus.equals("0601"))	             
	            {
	            	printerCommand.setPrintFont(TerminalCommandConstants.font42col);
	            	printerCommand.setPrintFormat(TerminalCommandConstants.boldFormat);
	            }
	            else if(printerStatus.equals("06"))
	            {
	            	printerCommand.setPrintFont(TerminalCommandConstants.font42col);
	            }
	            else if(printerStatus.equals("01"))
	            {
	            	printerCommand.setPrintFormat(TerminalCommandConstants.boldFormat);
	            }
	            // receiptChunk splits the text into pieces that are printed in order. An
	            // IOException stops the remaining pieces and is logged, but the confirmation loop
	            // below still runs.
	            ArrayList<String> result = printerCommand.receiptChunk(rec);
	            try{
	            for(String s : result){
	            	printerCommand.printReceipt(s);
	            }
	            printerCommand.paperFeed();
	            }catch(IOException e){
	            	logger.error("Print Receipt : "+e.getMessage());
	            }
	           
	             boolean done = false;
	             
	             // If duplicate prompting is enabled, the PIN pad asks whether the receipt printed
	             // and waits up to 60000 ms for a key. Only the response "0D" ends the loop; any
	             // other key, or null on timeout, prints a DUPLICATE copy and asks again. With
	             // prompting off, the loop ends after one pass without a copy.
	             while(!done){
	                 if(this.yeseft.getEVTManager().getEnablePrintDupReceipt()){
	                	 this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("", MessageResource.getMessage("askDuplicate", "Printed Ok?"), "", MessageResource.getMessage("askYesOrNoUK", "NO=RED YES=GREEN"));
	                	 String confirmResponse = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayTextWithWaitKey(60000);
	                	 yeseft.displayMessage("0E"); //removing the key press message on display
	                	 if(confirmResponse != null && confirmResponse.equals("0D"))
		                 {
	                         done = true;
		                 }
		                 else{
		                         done = false;
		                 }
                    }	
	                 else
	                 {
	                         done = true;
	                 }
	                 
	                 if(!done){
	                         duplicateString ="DUPLICATE\n"+rec;
	                         result = printerCommand.receiptChunk(duplicateString);
	                         for(String s : result){
	                                 printerCommand.printReceipt(s);
	                         }
	                         printerCommand.paperFeed();
	                

	                 }
	                 // Set on every pass, so a receipt that reaches the loop leaves it flagged as
	                 // a duplicate.
	                 receipt.setDuplicate(true);
	            }
	                 // Saves a DUPLICATE-prefixed copy for later reprint. Merchant copies are
	                 // saved only when the manager allows it and customer copies for type 0 only;
	                 // type 2 is never saved.
	                 if(receiptType==1 &&  this.yeseft.getEVTManager().getPrintDupMerchantReceipt())
	                 {
		                 this.yeseft.setDuplicatePrintReceiptMerchant("DUPLICATE\n"+rec);
	                         
		             }
		                 else if(receiptType==0)
		             {
		                 this.yeseft.setDuplicatePrintReceiptCustmr("DUPLICATE\n"+rec);
		             }
			}
			catch(Exception e)
	        {
	        	logger.error("Write Receipts  : "+e.getMessage());
				e.printStackTrace();
	        }
		}
                          
		else if(nameOS1!=null && nameOS1.length()>0){
			String nameOS2 = nameOS1.substring(0,3);
			//start windows native printer utility to print the text file
			if(nameOS2.equals("Win")) 

			{
				// The utility is given "M" or "C", which follows the file chosen above; types 0
				// and 2 both map to "C".
				receiptPrinerInitializing(receipt.getPrintFlag(), recType);	
			}
			else{
			try {
				// Non-Windows hosts print the receipt file itself through EVTPrintReceipts; a
				// print IOException is logged and the method goes on.
				evtPrintRecp.init(receiptFile);
			} catch (IOException pe) {
				logger.error("Print Receipts  : "+pe.getMessage());
			}
			}	
				
		}
		try
		{  
			// The 2-second pause runs on every printed receipt and comes before a duplicate file
			// is deleted, so the file still exists while a printer started above may read it.
			Thread.sleep(2000);
			if(receiptType == 2) {
			    // Only duplicate files are removed; merchant and customer files remain until the
			    // next receipt of that kind overwrites them.
			    receiptFile.delete();
			}
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
		    logger.error("Sleep :  "+e.getMessage());
                }
           }
	 // The socket send does not depend on printing. The text is prefixed with a localized label,
	 // and MessageResource falls back to "MERCHANT" or "CUSTOMER".
	 if(receipt.isSendReceiptOnSocket()) {
			 logger.error("Calling sendDataToReceiptPort :");       
             
             if (receiptType == 1) {
                 retVal = MessageResource.getMessage("merchant","MERCHANT") +":"+ retVal;
                 
             }
             else {
            	 
            	 // The bundle is reloaded in the configured language before the customer label is
            	 // read, so the prefix follows the configuration while the body used the card's
            	 // language. This locale stays loaded for later calls.
            	 if (receipt.getMonerisInterface() && receipt.getPosEntryMode()!=1) 
            	 {
                 		String lang=receipt.getConfigLanguage();
                 		String coun = receipt.getCountryCode();
                 		currentLocaleDefault = new Locale(lang,coun);               		
                 		MessageResource.load("JVTMessageBundle", currentLocaleDefault);
            	 }
            	 
                 retVal =  MessageResource.getMessage("customer","CUSTOMER") +":"+ retVal;
             }
             sendDataToReceiptPort(retVal);
	 }	
    }
   
    /**
     * Formats a sale receipt and then writes, prints and sends it, following the same steps as
     * handleVoidReceipt. Here a failed file open is tried once more instead of rethrown, formatter
     * exceptions are not retried, and the merchant duplicate copy is always saved.
     */
    public  void handleReceipt(ReceiptDetails receipt, int receiptType) 
    throws Exception {
    	
        String recType = null;
	
        SimpleReceiptFormatter receiptFormatter = new SimpleReceiptFormatter();
		GPCSimpleReceiptFormater receiptFormatterGPC = new GPCSimpleReceiptFormater();
		SimpleReceiptFormatterForUK receiptFormatterUK = new SimpleReceiptFormatterForUK();
        receiptFormatter.setWidth(receipt.getWidth());
        receiptFormatter.setEndOfLineChar("\r\n");

        // The UK formatter gets the receipt width here, as the standard one does.
        receiptFormatterUK.setWidth(receipt.getWidth());
	if(!IWLPrinterFlag)
	{
        receiptFormatterUK.setEndOfLineChar("\r\n");
        }
        boolean UKFlag = false;
        if((receipt.getPinPad820().startsWith("VX820-XPI-UK")) || (receipt.getPinPad820().equalsIgnoreCase("Vx700-UK")) || (receipt.getPinPad820().startsWith("iPP350-UK")) || IWLPrinterFlag)
        { 	// UK pin pad or IWL printer in use
                UKFlag= true;
        }
        
		File receiptFile = null;
        if (receiptType == 1) {
            receiptFile = merchantReceipt;
            recType = "M";
        }
        else if (receiptType == 0|| receiptType ==2) {
        	if (receipt.getMonerisInterface() && receipt.getPosEntryMode()!=1) 
        	{
            		String language =  receipt.getLanguageIndicator();
            		String country = receipt.getCountryCode();
            		System.out.println("----language----"+language);
            		System.out.println("----country----"+country);
            		currentLocale = new Locale(language, country);
            		MessageResource.load("JVTMessageBundle", currentLocale);
        	}

            receiptFile = customerReceipt; 
            recType = "C";
        }
        
        if(receiptFile == null) {
            return;
        }
		if(receiptType == 1) {
			if(uptTerminal)
				return;
		}
		
		// A missing service code becomes a placeholder that starts with neither "2" nor "6", so
		// the service-code tests below fall on the "not 2/6" side instead of throwing.
		String serviceCode = receipt.getServiceCode();
	    if(serviceCode == null){
	    	serviceCode = "abc";
	    }

		FileOutputStream fos = null;

	    // One retry of the open; if it fails again the exception leaves the method.
	    try {
			fos = new FileOutputStream(receiptFile);
	    } catch (Exception e) {
			logger.error("EX :FoS:" + e.getMessage());
	        fos = null;
		    fos = new FileOutputStream(receiptFile);
		}

        String retVal = null;
		
		// Branch order decides the format. For example, a UK Elevon receipt with a DCC offer
		// accepted and type 12 gets the DCC format, because that test comes before the wallet
		// test.
		if(receipt.getGPCIndicator()){
			logger.error("Calling formatEMVCanadaReceipt for GPC Txn :::");
			retVal = receiptFormatterGPC.formatReceiptGPC(receipt, receiptType);
		}
		else if((receipt.getElevonTerminal()) && (UKFlag) && (receipt.isDccOfferAccepted()))  
		{
			logger.error("Calling FormatFintraxReceipt of UK:");
			retVal =receiptFormatterUK.FormatFintraxReceipt(receipt, receiptType);
		}
		else if((receipt.getElevonTerminal()) && (UKFlag) && ((receipt.getTxnType() == 12) ||(receipt.getTxnType() ==13)))
		{
			logger.error("Calling EVTWalletformatReceipt of UK:");
			retVal =receiptFormatterUK.EVTWalletformatReceipt(receipt, receiptType);

	}
		
		else if((receipt.getElevonTerminal()) && (UKFlag) && ((receipt.getTxnType() == 12) ||(receipt.getTxnType() ==13)))
		{
			logger.error("Calling EVTWalletformatReceipt of UK:");
			retVal =receiptFormatterUK.EVTWalletformatReceipt(receipt, receiptType);

	}
		else if((receipt.getElevonTerminal()) && (UKFlag))
		{

			logger.error("Calling EVT Format Receipt of UK");
			retVal=receiptFormatterUK.EVTformatReceipt(receipt,receiptType);
		}
		else if((receipt.getTxnType()==11))
		{
			logger.error("Calling EVTWalletformatReceipt for Create Wallet :");
			retVal =receiptFormatter.EVTWalletformatReceipt(receipt, receiptType);
		}
		else if((receipt.getTxnType()==12))
		{
			logger.error("Calling EVTWalletformatReceipt For Charge Wallet :");
			retVal =receiptFormatter.EVTWalletformatReceipt(receipt, receiptType);

		}
		else if((receipt.getTxnType()==13))
		{
			logger.error("Calling EVTWalletformatReceipt for Refund Wallet :");
			retVal =receiptFormatter.EVTWalletformatReceipt(receipt, receiptType);

		}
		else if((receipt.getPinPadWorldpayUS()) || ((receipt.getAcqCode()!=null) && (!receipt.getAcqCode().equals("")) && ((receipt.getAcqCode().equals("30")) || (receipt.getAcqCode().equals("53")))))
             {
			logger.error("Calling formatEMVWorldpayUSReceipt :");
                retVal = receiptFormatter.formatEMVWorldpayUSReceipt(receipt, receiptType);
                     }

		else if(((receipt.getUsaCreditDebit()) || (receipt.getElevonTerminal())) && (receipt.isCanadaXPIReaderFlag()))
	  	{
         		logger.error("Calling EVTformatReceipt :");
                retVal = receiptFormatter.EVTformatReceipt(receipt, receiptType);
        }
            
        else {
            // With the interface flag set, entry mode 5 gets the EMV layout and any other mode the
            // credit/debit layout. Canada reader receipts are then tested in order. For example,
            // entry mode 5 with type 10 gives formatCanadaReceipt, while entry mode 5, type 9, not
            // debit, no fallback and not an EMV debit card gives formatEMVCanadaReceipt.
            if(receipt.getMonerisInterface() && (receipt.getPosEntryMode() == 5)){
            	logger.error("Calling formatEMVMonerisReceipt :");
            	retVal=receiptFormatter.formatEMVMonerisReceipt(receipt, receiptType);
			}
            else if(receipt.getMonerisInterface()){
            	logger.error("Calling formatMonerisCreditDebitReceipt :");
            	retVal=receiptFormatter.formatMonerisCreditDebitReceipt(receipt, receiptType);
			}
			else if((receipt.isCanadaXPIReaderFlag()) && (receipt.getPosEntryMode() == 5) && (receipt.getTxnType()==10)){
            		logger.error("Calling formatCanadaReceipt :");
                	retVal=receiptFormatter.formatCanadaReceipt(receipt, receiptType);
			}
			else if((receipt.isCanadaXPIReaderFlag()) && (receipt.isDebitTransaction())){
				logger.error("Calling formatCanadaReceipt :");
               		retVal=receiptFormatter.formatCanadaReceipt(receipt, receiptType);
			}
			else if((receipt.isCanadaXPIReaderFlag()) && ((serviceCode.startsWith("2") || serviceCode.startsWith("6"))) && (receipt.getIccFallback())){
           		logger.error("Calling formatEMVCanadaReceipt :");
                	retVal=receiptFormatter.formatEMVCanadaReceipt(receipt, receiptType);
			}
			else if((receipt.isCanadaXPIReaderFlag()) && !((serviceCode.startsWith("2") || serviceCode.startsWith("6"))) && (receipt.getIccFallback())){
           		logger.error("Calling EVTformatReceipt :");
                	retVal=receiptFormatter.EVTformatReceipt(receipt, receiptType);
			}
		    else if((receipt.isCanadaXPIReaderFlag()) && (receipt.getPosEntryMode() == 5) && (receipt.getEMVDebitCard())){
		    		logger.error(" Calling formatCanadaReceipt "); 
		               	retVal=receiptFormatter.formatCanadaReceipt(receipt, receiptType);
			}
           else if((receipt.isCanadaXPIReaderFlag()) && (receipt.getPosEntryMode() == 5) ){
           		logger.error("Calling formatEMVCanadaReceipt :");  
                	retVal=receiptFormatter.formatEMVCanadaReceipt(receipt, receiptType);
			}
            else
           	 {
           	 	logger.error("Calling EVTformatReceipt :");
			retVal=receiptFormatter.EVTformatReceipt(receipt, receiptType);
			}
        }
        
                
	try
       {
		  fos.write(retVal.getBytes());
	
	}
        catch(IOException ioe)
        {
        	logger.error("Write Receipts  : "+ioe.getMessage());
			try {
				fos.write(retVal.getBytes());
			} catch (IOException ioe2) {
				fos.close();
				throw ioe2;
			}
        }
        try
        {
        	fos.close();
		}
		catch(Exception ex)
		{
        	logger.error("Close Receipts  : "+ex.getMessage());
			fos.close();
		}
        logger.error( "Data successfully written to file : "+translateCode(receiptType));
	if(receipt.getPrintFlag() || (IWLPrinterFlag))
	{
		if(IWLPrinterFlag){
			try{
	            this.yeseft.setDuplicatePrintReceipt(receipt);	
				// Turning NUL into a space keeps the text length the same for chunking and
				// printing.
				String rec = retVal.replaceAll("\0"," ");
				String duplicateString = "";
				ReceiptPrinterCommand printerCommand = this.yeseft.getReceiptPrinterCommand();
	            String printerStatus = printerCommand.getPrinterStatus();
	            printerStatus = "0601";
	            if (printerStatus.equals("0601"))	             
	            {
	            	printerCommand.setPrintFont(TerminalCommandConstants.font42col);
	            	printerCommand.setPrintFormat(TerminalCommandConstants.boldFormat);
	            }
	            else if(printerStatus.equals("06"))
	            {
	            	printerCommand.setPrintFont(TerminalCommandConstants.font42col);
	            }
	            else if(printerStatus.equals("01"))
	            {
	            	printerCommand.setPrintFormat(TerminalCommandConstants.boldFormat);
	            }
	            ArrayList<String> result = printerCommand.receiptChunk(rec);
	            try{
	            for(String s : result){
	            	printerCommand.printReceipt(s);
	            }
	            printerCommand.paperFeed();
	            }catch(IOException e){
	            	logger.error("Print Receipt : "+e.getMessage());
	            }
	           
	             boolean done = false;
	             
	             // The same confirmation loop as the void path, except that the receipt is not
	             // flagged as a duplicate here.
	             while(!done){
	                 if(this.yeseft.getEVTManager().getEnablePrintDupReceipt()){
	                	 this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayText("", MessageResource.getMessage("askDuplicate", "Printed Ok?"), "", MessageResource.getMessage("askYesOrNoUK", "NO=RED YES=GREEN"));
	                	 String confirmResponse = this.yeseft.getEVTManager().terminalTxnCommandsiPP350.displayTextWithWaitKey(60000);
	                	 yeseft.displayMessage("0E"); //removing the key press message on display

	                	 if(confirmResponse != null && confirmResponse.equals("0D"))
		                 {
	                         done = true;
		                 }
		                 else{
		                         done = false;
		                 }
                    }	
	                 else
	                 {
	                         done = true;
	                 }
	                 
	                 if(!done){
	                         duplicateString ="DUPLICATE\n"+rec;
	                         result = printerCommand.receiptChunk(duplicateString);
	                         for(String s : result){
	                                 printerCommand.printReceipt(s);
	                         }
	                         printerCommand.paperFeed();
	                

	                 }
	            }
	                 // The merchant copy is saved without checking the manager's
	                 // duplicate-merchant setting.
	                 if(receiptType==1)
	                 {
		                 this.yeseft.setDuplicatePrintReceiptMerchant("DUPLICATE\n"+rec);
	                         
		             }
		                 else if(receiptType==0)
		             {
		                 this.yeseft.setDuplicatePrintReceiptCustmr("DUPLICATE\n"+rec);
		             }
				}
				catch(Exception e)
	        	{
	        		logger.error("Write Receipts  : "+e.getMessage());
					e.printStackTrace();
	            }
			}
                          
			else if(nameOS1!=null && nameOS1.length()>0){
				String nameOS2 = nameOS1.substring(0,3);
				//start windows native printer utility to print the text file
				if(nameOS2.equals("Win")) 
				{
					receiptPrinerInitializing(receipt.getPrintFlag(), recType);	
				}
				else{
				try {
					evtPrintRecp.init(receiptFile);
				} catch (IOException pe) {
					logger.error("Print Receipts  : "+pe.getMessage());
				}
				}		
			}
			try
       		{  
			// The same pause as on the void path; a type 2 file is deleted only after it.
			Thread.sleep(2000);
			if(receiptType == 2) {
			    receiptFile.delete();
			}
               	 }
                	catch (InterruptedException e)
                	{
                    	e.printStackTrace();
		    			logger.error("Sleep :  "+e.getMessage());
                }
            }
	
	  if(receipt.isSendReceiptOnSocket()) {
	             logger.error("Calling sendDataToReceiptPort");        
        
             if (receiptType == 1) {
                 retVal = MessageResource.getMessage("merchant","MERCHANT") +":"+ retVal;
             }
             else {
            	 
            	 // The label is read in the configured language, and that bundle stays loaded
            	 // afterward, as on the void path.
            	 if (receipt.getMonerisInterface() && receipt.getPosEntryMode()!=1) {
                 	String lang=receipt.getConfigLanguage();
                 	String coun = receipt.getCountryCode();
                 	currentLocaleDefault = new Locale(lang,coun);               		
                 	MessageResource.load("JVTMessageBundle", currentLocaleDefault);
            	 }
                 retVal =  MessageResource.getMessage("customer","CUSTOMER") +":"+ retVal;
             }
            sendDataToReceiptPort(retVal);
	 }  
    }
    
    /**
     * Maps receipt types to labels for the log; unknown codes come back as their number, for
     * example 5 gives "5".
     */
    public String translateCode(int code) {
        switch(code) {
            case 0: return "Customer Receipt";
            case 1: return "Merchant Receipt";
            case 2: return "Duplicate Receipt";
            default: return "" + code;
        }
    }

    /**
     * Reads the volatile socket once into a local, so a new connection accepted by the listener
     * cannot switch sockets partway through. The PrintStream is not closed, because closing it
     * would close the socket. The text is sent in the default charset with no terminator, and an
     * IOException, for example after the listener closed this socket, is printed and swallowed.
     */
    private void sendDataToReceiptPort(String data) {
        try {
            Socket socket = connectedSocket;
            if (socket != null) {
                PrintStream out = new PrintStream(socket.getOutputStream());
                out.write(data.getBytes());
                out.flush();
            }
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
     /**
      * Each call starts another listener thread on the configured port, so call it once; the port
      * is read before the thread starts so the listener sees it.
      */
     public void setYeseftContext(YeseftContext yeseftContext){
        this.yeseftContext = yeseftContext;
         receiptPort = yeseftContext.getConfig().getReceiptPort(0);
        Thread t = new Thread(new ReceiptConnectionListenerThread());
        t.start();
        
    }
     
    /**
     * Same effect as setIPRef.
     */
    public void setRef(MelviRoEthernet IPObject) {
        
        this.IPObject = IPObject ;
        
    }
    /**
     * Applies to later calls: it changes UK detection, the line endings and which print path is
     * used.
     */
    public void setIWLPrinterFlag(boolean IWLPrinterFlag){
    	this.IWLPrinterFlag = IWLPrinterFlag;
    }
     public void setIPRef(MelviRoEthernet IPObject) {
        
        this.IPObject = IPObject ;
        
    }
      public void setEVTRef(EVTTransactionManager EVTManager){
	this.EVTManager = EVTManager;
	}  
      /**
       * Needed by the IWL print path for the printer command, the manager and duplicate storage.
       */
      public void setYESEFT(YESEFT yeseft)
      {
    	  this.yeseft = yeseft;
      }
    /**
     * Binds receiptPort and accepts clients forever. Each new client is published in
     * connectedSocket before the previous one is closed, so at most one client receives receipts
     * at a time. On a bind or accept IOException the thread ends, and connectedSocket keeps its
     * last value.
     */
    class ReceiptConnectionListenerThread implements Runnable {
        public void run() {
            try {
                ServerSocket listener = new ServerSocket(receiptPort);
                // keep only the most recently connected client
                while (true) {
                    Socket previous = connectedSocket;
                    connectedSocket = listener.accept();
                    if (previous != null) {
                        try {
                            previous.close();
                        } catch (IOException ce) {
                            ce.printStackTrace();
                        }
                    }
                }
            }
            catch(IOException ioe) {
                System.out.println("IOException on socket listen: " + ioe);
                ioe.printStackTrace();
            }
        }
    }

	/**
	 * Maps a transaction result code to a message from the context's resource bundle, so it needs
	 * setYeseftContext first. Codes 6, 8 and 20 share Approved_T and unknown codes give
	 * declined_T; for example 7 returns the declined text. A missing key makes getString throw
	 * MissingResourceException.
	 */
	private String getTxnResultMessage(int txnResult)
	{
		String responseMessage = "";
		ResourceBundle rb = yeseftContext.getResourceBundle();
		switch(txnResult)
		{
			
			case 1:
				responseMessage = rb.getString("approvedOnline_T"); 
				break;							
			
			case 2:
				responseMessage = rb.getString("approvedOffline_T"); 
				break;
							
			case 3:
				responseMessage = rb.getString("approvedManual_T"); 
				break;					
			
			case 4:
				responseMessage = rb.getString("declinedOnline_T"); 
				break;

			case 5:
				responseMessage = rb.getString("declinedOffline_T"); 
				break;

			case 6:
			case 8:
			case 20:
				responseMessage = rb.getString("Approved_T");
				break;
			
            case 9:
            	responseMessage = rb.getString("cancelled_T");				
				break;

			case 37:
				responseMessage = rb.getString("transactionNotAllowed_T");
				break;		

			default:					
				responseMessage = rb.getString("declined_T");
				
		}

		return responseMessage;
	}

}
