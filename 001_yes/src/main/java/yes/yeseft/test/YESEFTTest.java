/*
 * Console driver for a YESEFT payment device. main opens, claims and enables the device through
 * startUpYESEFT, then chooses a loop from the first argument: typed hex APDUs, serial frames with
 * an XOR check byte added, card insert and eject test commands, or, by default, the prompted
 * transaction loop. In the transaction path, doStartTransaction gathers console entries into
 * fields and pushes them to the device, then calls authorizeSales. It then keeps passing
 * getTransactionResult to doContinueTransaction, which answers each waiting state with an
 * attendant action and authorizeCompletion until it returns false. Prompted values stay in fields
 * between transactions and are offered as defaults next time.
 */
package yes.yeseft.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;

import jpos.JposException;
import jpos.YESEFT;
import jpos.YESEFTConst;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.log4j.Logger;

import sts.businesslogic.STSTerminal;
import sts.common.STSPacking;
import sts.common.STSUser;

import yes.util.Hex;
import yes.yeseft.logging.YESEFTLogging;

/**
 * Besides driving the device, the class carries the log, logMessage and state methods near its
 * end. These route text to log4j loggers named after the caller's package.
 */
public class YESEFTTest implements YESEFTConst, YESEFTLogging
{
  /**
   * Assigned only in startUpYESEFT, and every mode dereferences it, so startUpYESEFT must run
   * before any other method here.
   */
  protected YESEFT yeseft;
  /**
   * Shared console for all prompts and output, including output written from the listener
   * callbacks.
   */
  protected STSUser user = new STSUser();
  /**
   * Used only in the default transaction mode; the -apdu, -serial and -test modes register
   * apduStatusUpdateListener instead.
   */
  protected EMVELINKStatusUpdateListener
    statusUpdateListener = new EMVELINKStatusUpdateListener();
  protected EMVELINKOutputCompleteListener
    outputCompleteListener = new EMVELINKOutputCompleteListener();
  protected EMVELINKApduStatusUpdateListener
    apduStatusUpdateListener = new EMVELINKApduStatusUpdateListener();
  /**
   * Replaced on each transaction by getTransactionReference, which offers no default, unlike the
   * other prompted fields.
   */
  protected String transactionReference = "";
  /**
   * Held in hundredths, as produced by amountToLong: "12.34" is stored as 1234 and longToAmount
   * prints it back as "12.34".
   */
  protected long amount = 0;
  protected long amountOther = 0;
  /**
   * Starts at 0, so the first type prompt shows "Goods" as the default.
   */
  protected int transactionType = 0;
  /**
   * Starts at 5, which getPOSEntryMode shows as "Chip", so pressing return at the first entry-mode
   * prompt selects chip.
   */
  protected int posEntryMode = 5;
  protected boolean merchantSuspicious = false;
  protected String pan = "";
  protected String expiryDate = "";
  protected String issueNumber = "" ;
  protected String cvv = "";
  protected String address = "";
  protected String zipcode = "";
  
  public static void main(String[] args)
  {
    // Kept apart from the test object so the error path can still prompt when the YESEFTTest
    // constructor or startup throws.
    STSUser console = new STSUser(); // Used in case of error
  
    try
    {
      YESEFTTest yeseftTest = new YESEFTTest();
      yeseftTest.startUpYESEFT();
      // Only args[0] is examined. With no arguments or an unrecognised flag, the transactional
      // mode with both listeners runs.
      if(args.length > 0 && args[0].equals("-apdu"))
      {
        yeseftTest.yeseft.addStatusUpdateListener(yeseftTest.apduStatusUpdateListener);
        yeseftTest.doApdu();
      }
      else if(args.length > 0 && args[0].equals("-serial"))
      {
        yeseftTest.yeseft.addStatusUpdateListener(yeseftTest.apduStatusUpdateListener);
        yeseftTest.doSerial();
      }
      else if(args.length > 0 && args[0].equals("-test"))
      {
        yeseftTest.yeseft.addStatusUpdateListener(yeseftTest.apduStatusUpdateListener);
        yeseftTest.doTest();
      }
      else
      {
        yeseftTest.yeseft.addStatusUpdateListener(yeseftTest.statusUpdateListener);
        yeseftTest.yeseft.addOutputCompleteListener(yeseftTest.outputCompleteListener);
        yeseftTest.doTransactions();
      }
      // Reached once the chosen mode returns. Any Throwable, Errors included, goes to the handler
      // below instead, which waits for return and exits with status 1.
      System.exit(0);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      console.readString("Press return to exit");
      System.exit(1);
    }
  }

  /**
   * Startup order is open, then claim, then setDeviceEnabled, as the JavaPOS device lifecycle
   * requires. Exceptions from any of these reach main and end the program.
   */
  protected void startUpYESEFT() throws Exception
  {
	Logger.getLogger("yes.yeseft.test.YESEFTTest").debug("Entering startUpYESEFT");
    // Print out port information
    Enumeration portList = CommPortIdentifier.getPortIdentifiers();
    CommPortIdentifier portId;

    while (portList.hasMoreElements())
    {
      portId = (CommPortIdentifier) portList.nextElement();
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
      {
        user.writeln("Port: " + portId.getName() + " owned by: "
          + portId.getCurrentOwner());
      }
    }

    Thread t = Thread.currentThread();
    
    t.getPriority();

    user.writeln("Thread priorities: this: " + t.getPriority()
      + " min: " + Thread.MIN_PRIORITY + " max: " + Thread.MAX_PRIORITY);

    // The null test below can only fail to pass if construction returns normally; a failing
    // constructor throws instead.
    yeseft = new YESEFT();

    if (yeseft == null)
    {
      throw new Exception("YESEFT could not be instantiated");
    }

    // The directory is taken verbatim from the console and handed to open, with 0 as the second
    // argument.
    String commonProperties = user.readString("Enter config directory (path upto but not including properties dir):\n");
    yeseft.open(commonProperties, 0);

    // Waits up to 5000 ms to claim the device.
    yeseft.claim(5000);
    yeseft.setDeviceEnabled(true);
    
    //Enable Raw data comm (Background read)
    try
    {
    	// Five-byte command sent through exchangeAPDU. Its first byte, -1, has the same bit
    	// pattern as the (byte)255 that leads the commands in getTrackData and loadPin.
    	byte[] enableBackgroundRead = new byte[5];
    	enableBackgroundRead[0] = -1;// Raw data Comm
    	enableBackgroundRead[1] = 0x03; // CLA
    	enableBackgroundRead[2] = 0x02; // Raw data Head
    	enableBackgroundRead[3] = 0x01;
    	enableBackgroundRead[4] = 0x00;
    	
    	// The response is hex-logged at level 2. Any exception is only printed, so startup
    	// finishes even when this command fails.
    	byte[] enableByteArray = yeseft.exchangeAPDU(enableBackgroundRead, 50000);
    	yeseft.terminal.logging.log(this, 0, 2, Hex.toString(enableByteArray));
    } catch (Exception ex){
    	ex.printStackTrace();
    }
  }

  /**
   * Each pass sends insertcard(true), ejectcard and insertcard(false) before prompting. Any 'Q'
   * anywhere in the reply, in either case, ends the loop, so both "quit" and "aq" stop it.
   */
  protected void doTransactions() throws Exception
  {
    while(true)
    {
	  yeseft.insertcard(true);
      yeseft.ejectcard();
      yeseft.insertcard(false);

      String action = user.readString("Press return to START TRANSACTION or \'Q\' followed by return to quit\n");
      if(action.toUpperCase().indexOf('Q') >= 0) return;
      doStartTransaction();
    }
  }

  /**
   * Exceptions thrown before the inner try, such as "Invalid POS Entry Mode" or a setter failure,
   * leave this method and end the program through main. Failures inside the inner try are only
   * reported, and the next transaction is offered.
   */
  protected void doStartTransaction() throws Exception
  {
	  yeseft.insertcard(true);
      transactionReference = getTransactionReference();
      // The previous entry mode, type and amount are passed in as defaults, so an operator can
      // repeat the last transaction by pressing return.
      posEntryMode = getPOSEntryMode(posEntryMode);
      transactionType = getTransactionType(transactionType);
      amount = getAmount(amount);
      // 9 is the CashBack code returned by getTransactionType. Any other type clears amountOther
      // so a cashback from an earlier transaction is not sent again.
      if(transactionType == 9)
      {
        amountOther = getAmountOther(amountOther);
      }
      else
      {
        amountOther = 0;
      }
      merchantSuspicious = getMerchantSuspicious();
      yeseft.setTransactionType(transactionType);
      yeseft.setAmount(amount);
      yeseft.setAmountOther(amountOther);
      // Entry modes come from getPOSEntryMode: 2 for stripe, 5 for chip and 1 for keyed. Only
      // keyed entry collects card details here.
      if(posEntryMode == 2)
      {
        yeseft.setChipStripeOrKeyed(2);
      }
      else if(posEntryMode == 5)
      {
        yeseft.setChipStripeOrKeyed(5);
      }
      else if(posEntryMode == 1)
      {
        yeseft.setChipStripeOrKeyed(81);
        pan = getPan(pan);
        expiryDate = getExpiryDate(expiryDate);
        issueNumber= getIssueNumber(issueNumber);
        // CVV, address and zip code get an empty default on every call. A blank reply stores "",
        // which makes setAVS skip sending AVS data.
        cvv = getCVV("");
        address = getAddress("");
        zipcode = getZipCode("");
        
        // getBytes uses the platform default charset, so array lengths match character counts only
        // for single-byte text such as digits.
        byte[] panData = pan.getBytes();
        byte[] expiryData = expiryDate.getBytes();
        byte[] issueData ;
        byte[] keyedCardDetails ;
        // Layout is 0x1F PAN 0x1F expiry, plus 0x1F issue when an issue number exists. A 16-digit
        // PAN with a 4-digit expiry gives 16+4+2 = 22 bytes; adding a 2-digit issue number gives
        // 16+4+2+3 = 25 bytes.
        if(issueNumber!= null && issueNumber.length() != 0){
        	issueData = issueNumber.getBytes();
        	keyedCardDetails = new byte[panData.length + expiryData.length + issueData.length + 2 + 1];
        }
        else{
        	issueData = new byte[0];
        	keyedCardDetails = new byte[panData.length + expiryData.length + 2];
        }        
        
        byte f = 0x1F;
        keyedCardDetails[0] = f;
        System.arraycopy(panData, 0, keyedCardDetails, 1, panData.length);
        keyedCardDetails[panData.length + 1] = f;
        System.arraycopy(expiryData, 0, keyedCardDetails, panData.length + 2, expiryData.length);
        
        if(issueData.length != 0){
	        // The offset panData.length + expiryData.length + 2 is the first byte after the
	        // expiry, which is where the third separator belongs.
	        keyedCardDetails[panData.length + expiryData.length + 2] = f;
	        System.arraycopy(issueData, 0, keyedCardDetails, panData.length + expiryData.length + 3, issueData.length);
        }
        
        // Set AVS Details
        setAVS();
        
        yeseft.setKeyedCardDetails(new String(keyedCardDetails));
      }
      else
      {
        throw new Exception("Invalid POS Entry Mode");
      }      
      try{
    	  // Stripe entry reads track 1, which is only logged, and track 2, whose hex form is sent
    	  // as swiped details. Chip entry reads and logs track 2 only. These calls go to the
    	  // device object's getTrackData, not to the same-named method of this class, and a failed
    	  // read is logged at level 1 without stopping the sale.
    	  if(posEntryMode == 2){
    		  try{
    			  byte[] track1Data = yeseft.getTrackData(1);
    			  yeseft.terminal.logging.log(this, 0, 2, "Track1DataRead:" + track1Data);
    		  } catch (JposException jpe){
    			  yeseft.terminal.logging.log(this, 0, 1, "Exception while reading track1 data:" + jpe.getMessage());
    		  }
    		  try{
    			  byte[] track2Data = yeseft.getTrackData(2);
    			  yeseft.setSwipedCardDetails(Hex.toString(track2Data));
    			  yeseft.terminal.logging.log(this, 0, 2, "Track2DataRead:" + track2Data);
    		  } catch (JposException jpe){
    			  yeseft.terminal.logging.log(this, 0, 1, "Exception while reading track2 data:" + jpe.getMessage());
    		  }
    	  } else if(posEntryMode == 5){
    		  try{
    			  byte[] track2Data = yeseft.getTrackData(2);
    			  yeseft.terminal.logging.log(this, 0, 2, "Track2DataRead:" + track2Data);
    		  } catch (JposException jpe){
    			  yeseft.terminal.logging.log(this, 0, 1, "Exception while reading track2 data:" + jpe.getMessage());
    		  } 
    	  }

    	  // authorizeSales waits up to 5000 ms. The loop re-reads getTransactionResult after every
    	  // completion step and stops once doContinueTransaction returns false.
    	  yeseft.authorizeSales(transactionReference, 5000);
    	  while(doContinueTransaction(transactionReference, yeseft.getTransactionResult())){};
    	  
    	  // The summary is printed however the transaction ended, declines and cancellations
    	  // included.
    	  user.writeln("-----------------------------------------------------");
    	  user.writeln("MerchantID : "+ yeseft.getMerchantID() + "   TerminalID : " + yeseft.getTerminalID());
    	  user.writeln("AID : " +yeseft.getApplID() + " valid from : " + yeseft.getApplEffectiveDate());
    	  user.writeln(yeseft.getApplLabel());
    	  
    	  user.writeln("PAN : " + yeseft.getApplPAN() + " Expiry Date : " + yeseft.getApplExpirationDate());
    	  user.writeln("Total Amount : " + yeseft.getAmount());
    	  user.writeln("Auth Code : " + yeseft.getAuthCode());
    	  
    	  // Keyed transactions show the additional response data, which case 18 below also shows
    	  // as the AVS result.
    	  if(posEntryMode == 1)
    	  {
    		  user.writeln("Additional Response Data : " + yeseft.getAdditionalResponseData());
    	  }
    	  else
    	  {
    		  user.writeln("posEntryMode : " + posEntryMode);
    	  }
          user.writeln("-----------------------------------------------------#");
          
      } catch (JposException e ) {
    	  e.printStackTrace();
    	  user.writeln(e.toString());
    	  user.writeln(""); 
      } catch (Exception ex) {
    	  ex.printStackTrace();
    	  user.writeln(ex.getMessage());
      } 
  }
  
  /**
   * Returns true only after sending authorizeCompletion, which tells the caller to poll the result
   * again; false ends the transaction. translateResultCode gives the meaning of each code.
   */
  protected boolean doContinueTransaction(String transactionReference,
    int transactionResult) throws JposException
  {
    String action;
    int attendantAction;

    switch(transactionResult)
    {
      // Every code without a case ends the loop silently, including 9, 13, 14 and 15.
      default:
        return false;

      // Code 18 is the AVS result. An 'N' anywhere rejects with attendant action 0; any other
      // reply accepts with 2.
      case 18:
        user.writeln("AVS result : " + yeseft.getAdditionalResponseData());
        action = user.readString("Press return to ACCEPT or \'N\' followed by return to reject: ");
        if(action.toUpperCase().indexOf('N') >= 0)
        {
          yeseft.setAttendantAction(0);
        }
        else
        {
          yeseft.setAttendantAction(2);
        }
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      case 1:
        user.writeln("Approved Online");
        return false;

      case 2:
        user.writeln("Approved Offline");
        return false;

      case 3:
        user.writeln("Manually Approved (Referral)");
        return false;

      case 4:
        user.writeln("Declined Online");
        return false;

      case 5:
        user.writeln("Declined Offline");
        return false;

      // Code 6 is referral plus signature check. The loop repeats until the reply rejects or
      // setAuthCode accepts the trimmed code, and a JposException from setAuthCode is printed
      // before the prompt returns. Because the 'N' test runs first, any reply containing N or n
      // counts as a rejection.
      case 6:
        user.writeln("Call your bank...");
        user.writeln("Card no: " + yeseft.getApplPAN());
        user.writeln("Amount: " + longToAmount(yeseft.getAmount()));
        while(true)
        {
          action = user.readString("Enter AUTH CODE or 'N' to reject followed by return: ");
          if(action.toUpperCase().indexOf('N') >= 0)
          {
            attendantAction = 0; // Ref Reject
            break;
          }
          try
          {
            yeseft.setAuthCode(action.trim());
            attendantAction = 2; // Ref Authorize
            break;
          }
          catch(JposException e)
          {
            user.writeln(e.toString());
          }
        }
        // The signature is checked only when a code was accepted, and a rejected signature turns
        // the action back to 0 before it is sent.
        if(attendantAction == 2)
        {
          user.writeln("Ask cardholder to sign voucher and check signature...");
          action = user.readString("Press return to ACCEPT SIGNATURE or \'N\' followed by return to reject: ");
          if(action.toUpperCase().indexOf('N') >= 0)
          {
            attendantAction = 0;
          }
        }
        yeseft.setAttendantAction(attendantAction);
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      // Code 7 is referral only: the same code loop as case 6, but the attendant action is set
      // directly and there is no signature step.
      case 7:
        user.writeln("Call your bank...");
        user.writeln("Card no: " + yeseft.getApplPAN());
        user.writeln("Amount: " + longToAmount(yeseft.getAmount()));
        while(true)
        {
          action = user.readString("Enter AUTH CODE or 'N' to reject followed by return: ");
          if(action.toUpperCase().indexOf('N') >= 0)
          {
            yeseft.setAttendantAction(0); // Ref Reject
            break;
          }
          try
          {
            yeseft.setAuthCode(action.trim());
            yeseft.setAttendantAction(2); // Ref Authorize
            break;
          }
          catch(JposException e)
          {
            user.writeln(e.toString());
          }
        }
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      // Code 8 is signature check: 2 accepts the signature and 0 rejects it.
      case 8:
        user.writeln("Ask cardholder to sign voucher and check signature...");
        action = user.readString("Press return to ACCEPT SIGNATURE or \'N\' followed by return to reject: ");
        if(action.toUpperCase().indexOf('N') >= 0)
        {
          yeseft.setAttendantAction(0);
        }
        else
        {
          yeseft.setAttendantAction(2); // As SigChk
        }
        System.out.println("Calling authorize completion");
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      // Code 10 asks for the amount. Card data is logged at level 2 first, then the amount prompt
      // offers the current amount as its default, and a cashback amount is asked for only when the
      // type is 9.
      case 10:
        yeseft.terminal.logging.log(this, 0, 2,"track2Discretionary:" +
        		Hex.toString(yeseft.getTrack2DiscretionaryData()));
        yeseft.terminal.logging.log(this, 0, 2,"track2EquivalentData:" +
        		Hex.toString(yeseft.getTrack2EquivalentData()));
        
        byte[] track1DiscretionaryData = yeseft.getTrack1DiscretionaryData();
        
        yeseft.terminal.logging.log(this, 0, 2,"track1Discretionary:" +
        		Hex.toString(track1DiscretionaryData));
        yeseft.terminal.logging.log(this, 0, 2,"track1Discretionary string:" +
        		new String(track1DiscretionaryData));
        yeseft.terminal.logging.log(this, 0, 2,"applDiscretionary:" +
        		Hex.toString(yeseft.getApplDiscretionaryData()));
        yeseft.terminal.logging.log(this, 0, 2,"applLabel:" +
        		yeseft.getApplLabel());
        yeseft.terminal.logging.log(this, 0, 2,"applPreferredName:" +
        		yeseft.getApplPreferredName());
        user.writeln("Please enter the Amount.");
        amount = getAmount(amount);
        if(transactionType == 9)
        {
          amountOther = getAmountOther(amountOther);
        }
        else
        {
          amountOther = 0;
        }
        yeseft.setAmount(amount);
        yeseft.setAmountOther(amountOther);
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      // Code 11 is manual authorisation. 'N' is tested before 'F', so "NF" rejects; 'F' forces
      // online with action 1; anything else is tried as an auth code.
      case 11:
        user.writeln("Call your bank...");
        user.writeln("Card no: " + yeseft.getApplPAN());
        user.writeln("Amount: " + longToAmount(yeseft.getAmount()));
        while(true)
        {
          action = user.readString("Enter AUTH CODE, \'F\' to Force on-line or \'N\' to reject followed by return: ");
          if(action.toUpperCase().indexOf('N') >= 0)
          {
            yeseft.setAttendantAction(0); // Ref Reject
            break;
          }
          if(action.toUpperCase().indexOf('F') >= 0)
          {
            yeseft.setAttendantAction(1); // Ref Force On-Line
            break;
          }
          try
          {
            yeseft.setAuthCode(action.trim());
            yeseft.setAttendantAction(2); // Ref Authorize
            break;
          }
          catch(JposException e)
          {
            user.writeln(e.toString());
          }
        }
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;

      // Code 12 is the cashback decision. With a zero amount, everything is prompted afresh. With
      // an amount already set and CashBack chosen, the cashback is added to it: 1000 plus 500
      // sends amount 1500 and amountOther 500. With any other type, both amounts are sent
      // unchanged.
      case 12:
        user.writeln("Ask if cardholder wants CASHBACK...");
        transactionType = getTransactionType(transactionType);
        if(amount==0)
        {
          amount = getAmount(amount);
          if(transactionType == 9)
          {
            amountOther = getAmountOther(amountOther);
          }
          else
          {
            amountOther = 0;
          }
        }
        else if(transactionType == 9)
        {
          amountOther = getAmountOther(amountOther);
          amount = amount + amountOther;
        }
        yeseft.setTransactionType(transactionType);
        yeseft.setAmount(amount);
        yeseft.setAmountOther(amountOther);
        yeseft.authorizeCompletion(transactionReference, 1000);
        return true;
    }
  }

  /**
   * The current type is shown as the default, blank for codes other than 0, 1, 9 and 20. A blank
   * reply keeps it. Only the first letter counts, so "cash" gives 1, and an unknown letter throws
   * inside the loop, which prints it and asks again.
   */
  protected int getTransactionType(int transactionType)
  {
    while(true)
    {
      try
      {
        String tTypeStr ;
	      switch(transactionType)
	        {
	          case 0 :
	            tTypeStr = "Goods";
	            break;
	          case 1:
	            tTypeStr = "Cash only";
	          break;
	          case 9:
	        	tTypeStr = "CashBack";
	          break;
	          case 20:
	        	tTypeStr = "Refund";
	          break;
	          default:
	            tTypeStr = "";
	         }
        String userInputString = user.readString("Enter transaction TYPE: [G]oods,[C]ash only,Cash[B]ack,[R]efund (" + tTypeStr +"): ");
        userInputString = userInputString.trim().toUpperCase();
        if(userInputString.length() == 0)
        {
          return transactionType;
        }
        else if(userInputString.charAt(0)=='G')
        {
          return 0;
        }
        else if(userInputString.charAt(0)=='C')
        {
          return 1;
        }
        else if(userInputString.charAt(0)=='B')
        {
        	return 9;
        }
        else if(userInputString.charAt(0)=='R')
        {
          return 20;
        }
        else
        {
          throw new Exception("Invalid selection");
        }
      }
      catch(Exception e)
      {
        user.writeln(e.toString());
      }
    }
  }

  /**
   * Replies that are blank or only whitespace are refused and asked for again. A valid reply is
   * returned untrimmed.
   */
  protected String getTransactionReference()
  {
	user.writeln("Into getTransactionReference()");
    while(true)
    {
      try
      {
        String userInputString = user.readString("Enter transaction REFERENCE: ");
        if(userInputString.trim().length() == 0)
        {
          throw new Exception("missing value");
        }
        user.writeln("Exiting getTransactionReference()");
        return userInputString;
      }
      catch(Exception e)
      {
        user.writeln(e.toString());
      }
    }
  }

  /**
   * A blank reply keeps the default. A NumberFormatException from amountToLong prints and asks
   * again: "12.5" fails because the character three from the end is not '.'.
   */
  protected long getAmount(long amount)
  {
	user.writeln("Into getAmount()");
    while(true)
    {
      try
      {
        String userInputString = user.readString("Enter transaction AMOUNT (" + longToAmount(amount) + "): ");
        if(userInputString.trim().length() == 0)
        {
          return amount;
        }
        user.writeln("Exiting getAmount()");
        return amountToLong(userInputString);
      }
      catch(NumberFormatException e)
      {
        user.writeln(e.toString());
      }
    }
  }
  
  /**
   * getPan, getExpiryDate, getIssueNumber, getCVV, getAddress and getZipCode each ask once, with
   * no retry loop and no format check, and return the trimmed reply or the given default when the
   * reply is blank.
   */
  protected String getPan(String pan)
  {
    String userInputString = user.readString("Enter PAN " + pan +") : ");
    if(userInputString.trim().length() == 0)
    {
      return pan;
    }
    return userInputString.trim();
  }
  
  protected String getExpiryDate(String expiryDate)
  {
    String userInputString = user.readString("Enter Expiry Date (YYMM) " + expiryDate + ") : ");
    if(userInputString.trim().length() == 0)
    {
      return expiryDate;
    }
    return userInputString.trim();
  }
  
  protected String getIssueNumber(String issueNumber)
  {
    String userInputString = user.readString("Enter Issue Number " + issueNumber +") : ");
    if(userInputString.trim().length() == 0)
    {
      return  issueNumber;
    }
    return userInputString.trim();
  }
  
  protected String getCVV(String cvv)
  {
    String userInputString = user.readString("Enter CVV (" + cvv + ") : ");
    if(userInputString.trim().length() == 0)
    {
      return cvv;
    }
    return userInputString.trim();
  }
  
  protected String getAddress(String address)
  {
    String userInputString = user.readString("Enter Address (" + address + ") : ");
    if(userInputString.trim().length() == 0)
    {
      return address;
    }
    return userInputString.trim();
  }
  
  protected String getZipCode(String zipcode)
  {
    String userInputString = user.readString("Enter ZipCode (" + zipcode + ") : ");
    if(userInputString.trim().length() == 0)
    {
      return zipcode;
    }
    return userInputString.trim();
  }
  
  /**
   * AVS data is sent only when CVV, address and zip code are all non-null and non-blank after
   * trimming. The layout is CVV 0x1F address 0x1F zip, with no leading separator, unlike the keyed
   * card details. A 3-byte CVV, 10-byte address and 5-byte zip give 20 bytes, with separators at
   * index 3 and 14.
   */
  protected void setAVS() throws JposException
  {
	  Logger.getLogger("yes.yeseft.test.YESEFTTest").debug("Entering setAVS");
	  if(cvv!= null && address != null && zipcode != null && (!(cvv.trim().equals(""))) && (!(address.trim().equals(""))) && (!(zipcode.trim().equals("")))){
		  Logger.getLogger("yes.yeseft.test.YESEFTTest").debug("AVSDetails found");
		  byte[] avsData = new byte[cvv.getBytes().length + 1 + address.getBytes().length + 1 + zipcode.getBytes().length];
		  int currentIndex = 0;
		  // Each copy starts at currentIndex, which then moves past the field and its separator.
		  System.arraycopy(cvv.getBytes(), 0, avsData, currentIndex, cvv.getBytes().length);
		  currentIndex = currentIndex + cvv.getBytes().length;
		  avsData[currentIndex] = 0x1f;
		  currentIndex = currentIndex + 1;
		  
		  System.arraycopy(address.getBytes(), 0, avsData, currentIndex, address.getBytes().length);
		  currentIndex = currentIndex + address.getBytes().length;
		  avsData[currentIndex] = 0x1f;
		  currentIndex = currentIndex + 1;
		  
		  System.arraycopy(zipcode.getBytes(), 0, avsData, currentIndex, zipcode.getBytes().length);
		  
		  Logger.getLogger("yes.yeseft.test.YESEFTTest").debug("Calling setAVSDetails on yeseft to set:" + new String(avsData));
		  yeseft.setAVSDetails(new String(avsData));		  
	  }
	  
  }
  
  /**
   * Same input rules as getAmount, but without the trace lines.
   */
  protected long getAmountOther(long amount)
  {
    while(true)
    {
      try
      {
        String userInputString = user.readString("Enter CASHBACK amount (" + longToAmount(amount) + "): ");
        if(userInputString.trim().length() == 0)
        {
          return amount;
        }
        return amountToLong(userInputString);
      }
      catch(NumberFormatException e)
      {
        user.writeln(e.toString());
      }
    }
  }

  /**
   * Any 'Y' anywhere gives true, so "yes" and "okay" both count; a blank reply gives false.
   */
  protected boolean getMerchantSuspicious()
  {
    String userInputString = user.readString("Enter MERCHANT SUSPICIOUS as [Y]es: ");
    if(userInputString.toUpperCase().indexOf('Y') >= 0)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Prints the raw code to standard output before mapping it. Codes without a case come back as
   * "UNKNOWN RESULT CODE=" followed by the number.
   */
  public String translateResultCode(int transactionResult)
  {
      String transactionResultCodeString;
      System.out.println("transactionResult :: " + transactionResult);
      switch(transactionResult)
      {
      case 1:
        transactionResultCodeString = "APPROVED (ONLINE)";
        break;

      case 2:
        transactionResultCodeString = "APPROVED (OFFLINE)";
        break;

      case 3:
        transactionResultCodeString = "APPROVED (MANUAL)";
        break;

      case 4:
        transactionResultCodeString = "DECLINED (ONLINE)";
        break;

      case 5:
        transactionResultCodeString = "DECLINED (OFFLINE)";
        break;

      case 7:
        transactionResultCodeString = "WAITING (Referral Authorisation)";
        break;

      case 8:
        transactionResultCodeString = "WAITING (Signature Check)";
        break;

      case 10:
        transactionResultCodeString = "WAITING (Amount Entry)";
        break;

      case 11:
        transactionResultCodeString = "WAITING (Manual Authorisation)";
        break;

      case 12:
        transactionResultCodeString = "WAITING (Cashback decision)";
        break;

      case 6:
        transactionResultCodeString = "WAITING (Referral Authorisation and Signature Check)";
        break;

      case 9:
        transactionResultCodeString = "CANCELLED";
        break;

      case 13:
        transactionResultCodeString = "ICC Fallback";
        break;

      case 14:
        transactionResultCodeString = "MSD Fallback";
        break;

      case 15:
        transactionResultCodeString = "Prompt for ICC";
        break;

      case 18:
        transactionResultCodeString = "WAITING (AVS Rules Result)";
        break;

      default:
        transactionResultCodeString = "UNKNOWN RESULT CODE=" + transactionResult;
      }
      return transactionResultCodeString;    
  }

  /**
   * Fills the template "0.00" from the right, skipping the '.', and inserts remaining digits at
   * the front once the template is full. For 12345: '5', '4' and '3' fill it to "3.45", then '2'
   * and '1' are inserted to give "123.45"; for 5 the result is "0.05".
   */
  String longToAmount(long amount)
  {
    StringBuffer sbResult = new StringBuffer("0.00");
    String sAmount = Long.toString(amount);

    for(int ix = sAmount.length() - 1, iy = sbResult.length() - 1;
        ix >= 0;
        --ix)
    {
      if(iy < 0)
      {
        sbResult.insert(0, sAmount.charAt(ix));
      }
      else
      {
        if(sbResult.charAt(iy) == '.') --iy;
        sbResult.setCharAt(iy--, sAmount.charAt(ix));
      }
    }

    return sbResult.toString();
  }

  /**
   * When the character three from the end is '.', the two digits after it are the hundredths, so
   * "12.34" gives 1234. Otherwise the whole string is parsed as units, so "12" gives 1200. Parse
   * failures are thrown as NumberFormatException to the caller's retry loop, and the input is not
   * trimmed here.
   */
  long amountToLong(String amount)
  {
	user.writeln("Into amountToLong()");
    int decimalPoint = amount.length() - 3;
    long result;

    if(decimalPoint >= 0 && amount.charAt(decimalPoint) == '.')
    {
      result = 100 * new Long(amount.substring(0, decimalPoint));
      result += new Long(amount.substring(decimalPoint + 1, decimalPoint + 3));
    }
    else
    {
      result = 100 * new Long(amount);
    }
    user.writeln("Exiting amountToLong()");
    return result;
  }

  /** StatusUpdateListener to report card status events */
  class EMVELINKStatusUpdateListener implements StatusUpdateListener
  {
    /**
     * Every status is printed as a raw number first; only statuses 0 to 4 get a descriptive line
     * after it.
     */
    public void statusUpdateOccurred(StatusUpdateEvent e)
    {
      int status = e.getStatus();
      user.writeln("EVENT Status - " + status);
      switch(status)
      {
        default:
          break;
        case 0:
          user.writeln("<EVENT> smart card removed");
          break;
        case 1:
          user.writeln("<EVENT> smart card inserted");
          break;
        case 2:
          user.writeln("<EVENT> smart card read");
          break;
        case 3:
          user.writeln("<EVENT> mag card out");
          break;
        case 4:
          user.writeln("<EVENT> mag card in");
          break;
      }
    }
  }

  /** OutputCompleteListener to give PIN information */
  class EMVELINKOutputCompleteListener implements OutputCompleteListener
  {
    /**
     * Output IDs 10, 11 and 12 get PIN-entry messages; any other ID is printed as a number.
     */
    public void outputCompleteOccurred(OutputCompleteEvent e)
    {
      int outputID = e.getOutputID();
      if(outputID == 10)
      {
        user.writeln("<PIN Entry> Waiting for PIN Entry ");
      }
      else if(outputID == 11)
      {
        user.writeln("<PIN Entry> 2 more tries left");
      }
      else if(outputID == 12)
      {
        user.writeln("<PIN Entry> last try");
      }
      else
      {
        user.writeln("Output ID : " + outputID);
      }
    }
  }
  
  class EMVELINKApduStatusUpdateListener implements StatusUpdateListener
  {
    /**
     * Prints each raw status with no translation, for the -apdu, -serial and -test modes.
     */
    public void statusUpdateOccurred(StatusUpdateEvent e)
    {
      int status = e.getStatus();
      user.writeln("EVENT Status - " + status);
    }
  }
  
  /**
   * K gives 1, C gives 5 and S gives 2, matching the modes handled in doStartTransaction. A blank
   * reply keeps the current mode, and any other first letter is reported and asked for again.
   */
  protected int getPOSEntryMode(int posEntryMode)
  {
    while(true)
    {
      try
      {
        String posEntryModeStr ;
	      switch(posEntryMode)
	        {
	          case 1 :
	            posEntryModeStr = "Keyed";
	            break;
	          case 5:
	            posEntryModeStr = "Chip";
	          break;
	          case 2:
	        	  posEntryModeStr = "Stripe";
	          break;
	          default:
	            posEntryModeStr = "";
	         }
        String userInputString = user.readString("Enter transaction TYPE: [K]eyed,[S]tripe,[C]hip (" + posEntryModeStr +"): ");
        userInputString = userInputString.trim().toUpperCase();
        if(userInputString.length() == 0)
        {
        	return posEntryMode;
        }
        else if(userInputString.charAt(0)=='K')
        {
        	return 1;
        }
        else if(userInputString.charAt(0)=='C')
        {
          return 5;
        }
        else if(userInputString.charAt(0)=='S'){
          return 2;
        }
        else
        {
          throw new Exception("Invalid selection");
        }
      }
      catch(Exception e)
      {
        user.writeln(e.toString());
      }
    }
  }

	/**
	 * Levels above 2 are dropped before any work is done. The logger is named after the package of
	 * the object's class, or "Unknown" when the object is null. data is read for its length, so a
	 * null array throws NullPointerException whenever level is 2 or less.
	 */
	public void log(Object object, int id, int level, String text, byte[] data) {
		if (level > 2)
			return;
		Logger log = null;
		if (object == null) {
			log = Logger.getLogger("Unknown");
			if (id > 0) {
				// Lines have the form object,id,level,text,data, and id is left empty when it is
				// not positive. Object "X", id 0, level 2 and text "t" give "X,,2,t," followed by
				// the spaced packed bytes.
				logMessage(log, level, "<Unknown>," + id + "," + level + "," + text
						+ "," + STSPacking.fromPackedByteSpaced(data, 0, data.length));
			} else {
				logMessage(log, level, "<Unknown>,," + level + "," + text
						+ "," + STSPacking.fromPackedByteSpaced(data, 0, data.length));
			}
		} else {
			log = Logger.getLogger(object.getClass().getPackage().getName());
			if (id > 0) {
				logMessage(log, level, object.toString() + "," + id + ","
						+ level + "," + text + ","
						+ STSPacking.fromPackedByteSpaced(data, 0, data.length));
			} else {
				logMessage(log, level, object.toString() + ",," + level + ","
						+ text + "," + STSPacking.fromPackedByteSpaced(data, 0, data.length));
			}
		}
		flush();	
	}

	/**
	 * Ends with an empty data column, so lines keep the same number of commas as the variant with
	 * data.
	 */
	@Override
	public void log(Object object, int id, int level, String text) {
		if (level > 2)
			return;
		Logger log = null;
		if (object == null) {
			log = Logger.getLogger("Unknown");
			if (id > 0) {
				logMessage(log, level, "<Unknown>," + id + "," + level + "," + text + "," + "");
			} else {
				logMessage(log, level, "<Unknown>,," + level + "," + text + "," + "");
			}
		} else {
			log = Logger.getLogger(object.getClass().getPackage().getName());
			if (id > 0) {
				logMessage(log, level, object.toString() + "," + id + ","
						+ level + "," + text + "," + "");
			} else {
				logMessage(log, level, object.toString() + ",," + level + ","
						+ text + "," + "");
			}
		}
		flush();
	}

	/**
	 * 1 maps to error, 2 to info and 3 to debug; any other level writes nothing.
	 */
	public void logMessage(Logger logger, int level, String message) {
		switch (level) {
		case 1:
			logger.error(message);
			break;
		case 2:
			logger.info(message);
			break;
		case 3:
			logger.debug(message);
			break;
		}
	}
	
	/**
	 * getVersion returns fixed text, getLogState and getState return true, and setParent, open,
	 * close and flush have empty bodies, so the flush called after each log line has no effect.
	 */
	public String getVersion(){
		return "NO VERSION INFORMATION"; 
	}
	 
	public boolean getLogState(){
		 return true;
	 }

	public void setParent(STSTerminal parent){
		 
	}
	
	public void open(){
		 
	}

	public void close(){
		 
	}
	
	 public boolean getState(){
		 return true;
	 }
	 
	 public void flush(){
		 
	}
	 
	/**
	 * The two commands differ only at index 7, which is 1 or 2 as the track number. Each exchange
	 * waits up to 5000 ms, and any other track number returns null without contacting the device.
	 */
	public byte[] getTrackData(int trackNumber)
	{
		if(trackNumber == 1){
			byte[] getTrackCommand = new byte[9];
			getTrackCommand[0] =  (byte)255;  // SID for Exchange apdu
			getTrackCommand[1] =  0x03;  // CLA
			getTrackCommand[2] =  0x02;  // INS
			getTrackCommand[3] =  0x00;
			getTrackCommand[4] =  0x03;
			getTrackCommand[5] =  0x00;
			getTrackCommand[6] =  0x00;
			getTrackCommand[7] =  0x01;//Track 1 data
			getTrackCommand[8] =  0x00;
			return yeseft.exchangeAPDU(getTrackCommand, 5000);
		} else if(trackNumber == 2){
			byte[] getTrackCommand = new byte[9];
			getTrackCommand[0] =  (byte)255;  // SID for Exchange apdu
			getTrackCommand[1] =  0x03;  // CLA
			getTrackCommand[2] =  0x02;  // INS
			getTrackCommand[3] =  0x00;
			getTrackCommand[4] =  0x03;
			getTrackCommand[5] =  0x00;
			getTrackCommand[6] =  0x00;
			getTrackCommand[7] =  0x02;// Track 2 data
			getTrackCommand[8] =  0x00;
			return yeseft.exchangeAPDU(getTrackCommand, 5000);
		} 
		return null;
	}
	/**
	 * Sends two 26-byte commands that differ only at index 7, 0x10 then 0x11, each with a 1000 ms
	 * timeout, and prints both responses in hex.
	 */
	private void loadPin(){
	//load the 16 byte PIN key (placeholder key bytes)
		byte[] result1 = yeseft.exchangeAPDU(new byte[] {(byte)255, 0x7f, 0x00, 0x01, 0x00, 0x13, 0x01, 
		                                      0x10, 0x00, 0x00,0x00,0x00,0x00,0x00, 0x00, 0x00, 
		                                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 1000);
		System.out.println("Response1:" + Hex.toString(result1));
		
		//send the multikey command (placeholder key bytes)
		byte[] result2 = yeseft.exchangeAPDU(new byte[] {(byte)255, 0x7f, 0x00, 0x01, 0x00, 0x13, 0x01, 0x11, 0x00, 0x00, 
		 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 1000);
		System.out.println("Response2:" + Hex.toString(result2));
	}
	
	/**
	 * "quit" and "loadpin" must match exactly; any other line is parsed as hex and exchanged with
	 * a 65535 ms timeout. End of input also returns "quit" from takeInput, which ends the loop.
	 */
	private void doApdu(){
		String input = "";
		while(!((input = takeInput()).equals("quit"))){
			if(input.equals("loadpin")){
				loadPin();
			}else{
				byte[] apdu = Hex.fromString(input);
				byte[] apduResponse = yeseft.exchangeAPDU(apdu, 65535);
				System.out.println("Response:" + Hex.toString(apduResponse));
			}
		}
	}
	
	/**
	 * Appends the XOR check byte and sends the frame straight to the reader's transportLayer
	 * rather than through exchangeAPDU. For input 021003: 02^10 = 12, then 12^03 = 11, so 02100311
	 * is sent.
	 */
	private void doSerial() throws JposException{
    String input = takeInput();
	while(!(input.equals("quit"))){
			byte[] command = Hex.fromString(input);
			byte[] commandWithLRC = new byte[command.length + 1];
			System.arraycopy(command, 0, commandWithLRC, 0, command.length);
			commandWithLRC[commandWithLRC.length - 1] = calculateLRC(command); 
			byte[] response = yeseft.terminal.smartCardReader.transportLayer(commandWithLRC, 65535);
			System.out.println("Response:" + Hex.toString(response));
			
			input = takeInput();
		}
      
	}
	
	/**
	 * Created on first use by takeInput and then kept, so every mode reads through the same
	 * buffered reader.
	 */
	private BufferedReader reader;

	/**
	 * One reader wraps System.in for all calls, and end of input is returned as "quit". A read
	 * error is reported and returned as "", which the loops treat as an ordinary line.
	 */
	private String takeInput(){
		try {
			if(reader == null) reader = new BufferedReader(new InputStreamReader(System.in));
			String input = reader.readLine();
			return input == null ? "quit" : input;
		} catch (Exception e) {
			System.out.println("Error reading input:" + e);
			return "";
		}
		
	}

	/**
	 * XOR of every byte, so an empty array gives 0. Compound ^= narrows back to byte, so the
	 * result stays in byte range.
	 */
	private byte calculateLRC(byte[] inData)
	  {
	    byte lrc = 0;
	    for(int index = 0; index < inData.length; index ++)
	    {
	      lrc ^= inData[index];
	    }
	    
	    return(lrc); 
	  }

	/**
	 * "0" sends insertCard(false), "1" sends insertCard(true) and "2" sends ejectCard; other lines
	 * are ignored. Any exception prints its trace and ends the loop, after which main exits with
	 * status 0.
	 */
	private void doTest() {
		try {
			 String input = takeInput();
			 while(!input.equals("quit")){
				 if(input.equals("0")){
					 yeseft.insertCard(false);
				 } else if(input.equals("1")){
					 yeseft.insertCard(true);
				 }else if(input.equals("2")){
					 yeseft.ejectCard();
				 } 
				 
				 input = takeInput();
			 }
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
