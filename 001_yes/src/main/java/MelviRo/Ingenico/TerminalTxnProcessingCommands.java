/*
 * Drives a card pin-pad over a serial port. Most commands are built as CLA, INS, P1, P2, length,
 * data and Le blocks, wrapped into a hex frame by createAPDUCommand and written with
 * writeOnPortAndWait, and each data reply is answered with the one-byte acknowledge that
 * getAcknowledge picks. getAcknowledge also sets the shared field index to the position of an FA
 * or FB marker in the reply; the status reads at index+2 and the DOL parsers starting at index+4
 * depend on it, so it must run on a reply before that reply is parsed. The start, contactless
 * start, transaction data and complete methods walk multi-frame dialogs, turn status words into
 * return codes and store card fields as hex strings in populateDataTable and trackDataTable.
 * Swipe, contactless-swipe and refund paths rebuild a track string for the serial connection
 * helper, and an empty or acknowledge-only reply commonly leads to cancelNotify, cancelTxn and
 * readDataFromPort to consume the pin-pad's cancel reply.
 */
package MelviRo.Ingenico;

import MelviRo.Ingenico.Driver.MelviRoSerialConnection;
import MelviRo.Ingenico.Driver.MelviRoSerialPort;
import MelviRo.Ingenico.request.TerminalCommandConstants;
import MelviRo.Ingenico.request.TerminalTxnProcessingData;
import yes.util.Hex;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.comm.UnsupportedCommOperationException;

import jpos.YESEFT;

import org.apache.log4j.Logger;

import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;

/**
 * One instance serves one pin-pad connection. The port, the reply tables and the index field
 * belong to the instance, while issuerScript, issuerData, authResponseCode, cardExpired and
 * askOnlyCNOandExpDate are static and so are shared by every instance in the JVM.
 */
public class TerminalTxnProcessingCommands  {

     HashMap aidCtls =null;
     HashMap aidCtlsforTagExt =null;
     public TerminalTxnProcessingData terminalTxnProcessingData;
     private static final String COMMON_PROPERTIES_DIR = "/properties";
     private static final String COMMON_PROPERTIES_FILE = "/terminal.properties";
     private static final String CTLS_PROPERTIES_FILE = "/terminal.CTLS.emv.properties";
     private static boolean controlCharacter1=true;
     private static boolean controlCharacter2=false;
     
     /**
      * Maps tag keys such as "5A", "57" or "9F39" to hex-string values. The DOL parsers fill it
      * from reply frames, and the swipe and refund paths overwrite "9F39" with "2" or "5".
      */
     private Hashtable populateDataTable = new Hashtable();
     /**
      * Maps track numbers such as "02" to hex track data; handleSwipeData and the refund paths
      * fill it. Because it is a Hashtable, putting a null value throws NullPointerException, which
      * is what the refund branches do when populateDataTable holds no "57".
      */
     private Hashtable trackDataTable = new Hashtable();
     /**
      * Status byte of the last transaction data reply, read by EMVTxnDataTags from the final frame
      * at index+2.
      */
     public String EMVTxnStatus;
     private static byte[] issuerScript;
     private static byte[] issuerData;
     private static String authResponseCode;
     private MelviRoSerialConnection serialConnection=null;
     public MelviRoSerialPort serialPort=null;
     /**
      * Device object that supplies the transaction type, language, currency code, the manager from
      * getEVTManager() and terminal.terminalData, where card details are published for other parts
      * of the program.
      */
     private YESEFT yeseft;
     /**
      * logger is named after the instance directory. TerminalLogger is a static logger taken from
      * another class at construction and carries the frame-level traces.
      */
     private Logger logger,TerminalLogger;
     private  int logLevel = 4;	 	         
     private String instanceDir = null;
  	 private String path;
     /**
      * Helper that receives the rebuilt track string through setTrack2; encryptedDataStatus reads
      * it back with getTrack2 to publish the PAN.
      */
     public SerialPortConnectionForiPP350 serialPortConnectioniPP350 = new SerialPortConnectionForiPP350();
     /**
      * One-shot flag. When it is set, displayText puts the character-set index in front of the
      * message data and uses the code-table P2, then clears the flag after the acknowledge.
      */
     public boolean displayEMVL2CharSet=false;
     /**
      * Status byte of the last contactless start reply, kept so callers can see which branch
      * EMV_StartContactLessTxn took.
      */
     public String start_ctls_status="";
     /**
      * PAN, expiry and CVV from the last keyed entry; cardDataKeyEntry fills all three and stores
      * the expiry with its two halves swapped.
      */
     private String cardEntryPAN="";
     private String cardEntryExpDate="";
     private String cardEntryCVV="";
     /**
      * When true, writeOnPortAndWait logs the raw reply bytes including DLE characters instead of
      * the parsed hex. The transaction methods set it at the start of their dialogs and clear it
      * before parsing.
      */
     boolean displayResponse=false;
	 private String RAMVersion="";
	 private String SecurityFileVer = "";
	 private Hashtable serviceCodeDataTable = new Hashtable();
	 /**
	  * Static, so shared by every instance: checkExpDate resets it to false first and sets it for
	  * 8E90, 8E91 and 8E92 replies.
	  */
	 public static boolean cardExpired=false;
	 /**
	  * Static switch read by cardDataKeyEntry. It chooses the P2 that prompts only for card number
	  * and expiry date instead of the one that prompts for all data items.
	  */
	 public static boolean askOnlyCNOandExpDate=false;
     /**
      * Position in the last acknowledged reply string of the marker that getAcknowledge chose.
      * Status bytes are read at index+2 and DOL fields start at index+4, so every parse must
      * follow a getAcknowledge call on the same reply. Each call overwrites it.
      */
     int index;
     

     /**
      * Sets up logging only: logger is named after instanceDir plus "/logs", so instances with
      * different directories log separately. No port, device or data builder is set here, so the
      * command methods need the five-argument constructor.
      */
     public TerminalTxnProcessingCommands(int instanceId, String instanceDir) throws FileNotFoundException, IOException {
		
		DecimalFormat dfmt = new DecimalFormat("00");
		this.instanceDir = instanceDir;
		this.logger = Logger.getLogger(instanceDir + "/logs");
		TerminalLogger = TerminalInitializeriPP350.logger;

	}
     
     /**
      * Chains to the logging constructor, then keeps the device object, connection and port. The
      * TerminalTxnProcessingData built from the device object supplies the command bodies returned
      * by the prepare... calls.
      */
     public TerminalTxnProcessingCommands(jpos.YESEFT yeseft, MelviRoSerialConnection serialConnection, MelviRoSerialPort serialPort,int InstanceId, String instanceDir) throws Exception {
    	    
    	 this(InstanceId,instanceDir);
    	 this.yeseft = yeseft;
    	 this.serialConnection=serialConnection;
    	 this.serialPort=serialPort;
    	 terminalTxnProcessingData= new TerminalTxnProcessingData(this.yeseft);
    	   
     }
      
     /**
      * Runs the start-transaction dialog for an inserted chip card and maps the outcome to a
      * return code. It returns "" for no reply, a bare acknowledge, a card error, an invalid
      * command, an AID list, contactless statuses or any exception; "FFFF" for cancel; "8E0A" for
      * timeout; "C10B" when the dialog ends with it; "02" for a swipe or a refund turned into a
      * swipe; "8E81" from handleSwipeData; otherwise the status word after the amount DOL.
      */
     public String EMV_StartTxn(){
     	String responseparsed="";
     	String checkStatus=null;
     	try{
     	  displayResponse=true;	
 	      logger.error("Inside EMV Start Transaction");
 	          	 
 	      	 byte[] commandData = terminalTxnProcessingData.prepareStartTxnData();
 	     	 TerminalLogger.error("--- command to EMV Start Transaction ---");
 	     	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
 	         // createAPDUCommand returns the framed command as a hex string, and Hex.fromString
 	         // turns it back into the bytes that go to the port.
 	         String command = Ingenico350Util.createAPDUCommand(commandData);
 	       	 
 	        byte[] cmdByte = Hex.fromString(command);
 	        enableCancelButton();
 	        String response=null;
 	        byte[] response2 = {};
 			byte[] cmd1 ={};
 	        responseparsed = writeOnPortAndWait(cmdByte,"interactive");
 	      	// An empty reply means the wait ended with nothing. cancelNotify stops the port wait,
 	      	// the 100 ms pause comes before cancelTxn, and readDataFromPort reads and acknowledges
 	      	// the cancel reply so that it is consumed before returning.
 	      	if(responseparsed==null || responseparsed.equals("")){
 	      		serialPort.cancelNotify();
 	      		Thread.sleep(100);
 	      		cancelTxn();
 	      		response = readDataFromPort();
 	    		logger.error("Response after cancel wait command::"+response);
 	      		return "";
 	      	}
 	        disableCancelButton();
 	        // 05, 06 or a doubled pair means only an acknowledge byte came back with no data
 	        // frame, so there is no status to parse.
 	        if(responseparsed.equals("05") || responseparsed.equals("06") || responseparsed.equals("0505") || responseparsed.equals("0606")){
 	        	logger.error("Only Acknowledge returned :"+responseparsed);
 	        	return "";
 	        }
 	       
 	        byte[] cmd = new byte[0];
 	         // getAcknowledge must run first because it sets index. checkStatus is the four hex
 	         // characters at index+2 to index+6, the two bytes after the marker: with FA at
 	         // position 10, checkStatus is characters 12 to 15.
 	         cmd = getAcknowledge(responseparsed);
   	       writeOnPort(cmd);	
   	         checkStatus = responseparsed.substring(index+2,index+6);
   	        // If this sequence appears anywhere in the reply, the start ends with "" after a
   	        // second acknowledge, before the status word is examined.
   	        if(responseparsed.contains("03E8EA"))
   	        {
   	        	writeOnPort(cmd);
   	        	logger.error("ICC Card Error/ No ICC Present");
   	        	return "";
   	        }
   	         // checkStatus always has four characters here, so these contains tests work as
   	         // equality tests.
   	         if(checkStatus!=null && !checkStatus.equals("")){
   	               if(checkStatus.contains("FFFF")){
	   	        		writeOnPort(cmd);
	   	        		logger.error("Cancel key pressed by user");
	   	        		return checkStatus;
   	               }else if(checkStatus.contains("8E0A")){
   	            	   writeOnPort(cmd);
   	            	   logger.error("TimeOut Expired");
   	            	   return checkStatus;
   	               }
   	               else if(checkStatus.contains("8E09")){
   	            	   writeOnPort(cmd);
   	            	   logger.error("Invalid Command at this point");
   	            	   return "";
   	               }
   	               
   	               // C000 starts the chip path. Entry mode 5 is recorded in "9F39" and on the
   	               // device, then physicalLayer re-sends the same acknowledge and waits for the
   	               // next frame with 2000 passed as its limit.
   	               if(checkStatus.contains("C000")){
      	               logger.error("Card inserted successfully");
      	               TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
      	               String PEM_CHIP = new String();
      	           	   PEM_CHIP = String.valueOf(5);
      	               populateDataTable.put("9F39", PEM_CHIP);
      	               yeseft.setChipStripeOrKeyed(5);
      	               response2 = serialPort.physicalLayer(cmd,2000,"non-interactive");
       	        	   if(response2!=null && !response2.equals("")){
       	        		  responseparsed = Ingenico350Util.removeDLECharacters(response2);
       	        		 TerminalLogger.error("Received Response with DLE After Acknowledgement:: "+Hex.toString(response2));	
       	        		String controlChar=null;
         	        	    cmd1 = getAcknowledge(responseparsed);
         	        	   TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd1));
         	        	    // The status word sits eight to four characters from the end of the
         	        	    // frame, ahead of one more byte and the closing 03, the same position
         	        	    // getCommandStatus reads. A frame ending in ...C10B4A03 gives
         	        	    // responseCode C10B.
         	        	    String responseCode = responseparsed.substring((responseparsed.length())-8,(responseparsed.length())-4);
 	                        if(responseparsed.endsWith("03") && (responseCode.equals("C10B"))){
    	   	   	            	writeOnPort(cmd1);
    	   	   	            	return responseCode;
    	   	   	            }else {
         	        	   // C001 is an application-selection prompt. The acknowledge is sent and
         	        	   // the next frame awaited, and C002 in that frame means selection
         	        	   // finished. One more frame is then read, and its acknowledge goes into
         	        	   // cmd1, which is written when the branch ends.
         	        	   if(responseCode.equals("C001")){
                         		logger.error("Prompt for Application Selection");
 			        			
                         		  response = writeOnPortAndWait(cmd1,"non-interactive");
                         		  // A timeout at selection uses the same cancel sequence as at the
                         		  // start, without the 100 ms pause.
                         		  if(response==null || response.equals("")){
                         				logger.error("Timed Out at Application Selection");
              			        		serialPort.cancelNotify();
              			        		cancelTxn();
              			        	    String response1 = readDataFromPort();
              			        		logger.error("Response after cancel wait command::"+response1);
              			        		return "";
              			        	}else if(!response.contains("C002")){
              			        		// A frame without C002 ends the start: "FFFF" if it
              			        		// carries a cancel, otherwise "" after that frame has been
              			        		// acknowledged.
              			        		if(response.contains("FFFF")){
              			        			logger.error("Cancelled at Application Selection");
              			        			writeOnPort(cmd1);
              			        			return "FFFF";
              			        		}else{
              			        		cmd1 = getAcknowledge(response);
	                         			writeOnPort(cmd1);
   	   	   	       	                   	return "";
 		                         		 }       
 		                         		
 		                         	  }
              			        
           						logger.error("Application Selection Completed");   
           		     	 		  cmd1 = getAcknowledge(response);
           		     	 		  responseparsed =  writeOnPortAndWait(cmd1,"non-interactive");
           		     	 		  cmd1 = getAcknowledge(responseparsed);
           				   }
                    		  writeOnPort(cmd1);  	    
   	   	            	
        	     		}
       	        	   }
         	        	   }
   	               }else{
   	            	// Any card status other than C000 that got past the checks above is
   	            	// acknowledged again here, and its status byte is then read from the same
   	            	// reply.
   	            	TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
          	        	    writeOnPort(cmd);  	    
        	        }      
				// status is the byte after the marker of whichever reply getAcknowledge saw last.
				// On the chip path that is the final frame of the dialog, not the first reply.
				displayResponse=false;
				 String status = responseparsed.substring(index+2, index+4);
				 // A refund (transaction type 20) with status 00 is turned into a swipe-style
				 // refund. The amount DOL is parsed, track "57" is copied to track "02", split at
				 // the first 'D', and each half is hexed by StringToHex: "4761D2512" gives part1
				 // "34373631" and part2 "32353132".
				 if(status!=null && !status.equals("") && status.equals("00") && yeseft.getTransactionType() == 20){
	 				      logger.error(" Amount DOL returned ");
	 				      String commandStatus = saveAmountDOLTagValue(responseparsed, index);
	 				      logger.error("Processing refund as partial approval.");
        				 commandStatus="02";//Magnetic Card Data returned
        				 // Hashtable.put throws NullPointerException if "57" is absent, and the
        				 // NullPointerException catch at the end then returns "".
        				 trackDataTable.put("02", populateDataTable.get("57"));
        				 logger.error(" Magnetic Card Data returned ");
        				 String track2Data="";
        				 byte[] FinalAdded0x30= new byte[0];
        				 String PEM = new String();
        				 byte[] track2InHex =new byte[0];
        					PEM = String.valueOf(2);
        					 if(trackDataTable.get("02")!=null){
        						 track2Data =(String)trackDataTable.get("02");
        						 String Track2Part1 = StringToHex(track2Data.substring(0,track2Data.indexOf("D")));
        						 String Track2Part2 = StringToHex(track2Data.substring(track2Data.indexOf("D")+1,track2Data.length()));
        						 track2InHex = track2Data.getBytes();
        						 // 3B, 3D and 3F are what StringToHex gives for ';', '=' and '?',
        						 // so the track string carries printable separators around the two
        						 // halves. A track without 'D' makes indexOf return -1 and
        						 // substring throw, which the outer catch turns into "".
        						 String track2WithStartSen = "3B"+Track2Part1+"3D"+Track2Part2+"3F";
        						  serialPortConnectioniPP350.setTrack2(track2WithStartSen);
        						  yeseft.terminal.terminalData.put("PEM_VX820","5");
        						  populateDataTable.put("9F39", PEM);
        						  yeseft.chipRefundFlag=true;
        					 }
        					
				    	    return "02";
				    }else if(status.equals("00")){//Amount DOL Returned
				    	 logger.error(" Amount DOL returned ");
					     String commandStatus = saveAmountDOLTagValue(responseparsed, index);
					     return commandStatus;
         	   }else if(status.equals("01")){//List of AIDs returned 
		    	  logger.error(" List of AIDs returned ");
				  	 return "";
       	   }else if(status.equals("02")){ //Magnetic Card Data returned
       		   		 logger.error(" Magnetic Card Data returned ");
       		   		 	writeOnPort(cmd);
       		   		 String track2Data="";
  						byte[] FinalAdded0x30= new byte[0];
  						
  						
        				     String Swipe_status = handleSwipeData(responseparsed.substring(index+4));
        				     if(Swipe_status!=null && !Swipe_status.equals("") && Swipe_status.equals("8E81")){
    					       
        				 	    			return Swipe_status;
        				 		} 
        				    String PEM = new String();
        					PEM = String.valueOf(2);
        					 populateDataTable.put("9F39", PEM);
        				    // Track "02" is hex whose bytes are ORed with 0x30: 0x04 0x07 0x0D
        				    // become 0x34 0x37 0x3D, the same codes StringToHex gives for '4', '7'
        				    // and '='. If no track 02 was stored, only "3B" is passed on.
        				    if(trackDataTable.get("02")!=null){
        				 	    track2Data =(String)trackDataTable.get("02");
        					    byte[] track2InHex = Hex.fromString(track2Data);
        					     FinalAdded0x30= new byte[track2InHex.length];
        					  	for (int i = 0; i < track2InHex.length; i++) {
        				        FinalAdded0x30[i] = ((byte) (track2InHex[i] | 0x30));
        					     }
        			   	    }  
        					 String track2WithStartSen = "3B"+Hex.toString(FinalAdded0x30);
        					 serialPortConnectioniPP350.setTrack2(track2WithStartSen);
			      	         return "02";
       	   }else if(status.equals("03")){ //Contactless transaction approved offline or declined
       		   logger.error(" Contactless transaction approved offline or declined ");
		      	    	return "";
      	   }else if(status.equals("04")){ //Contactless transaction requires online authorisation 
       		       logger.error(" Contactless transaction requires online authorisation ");
       	    return "";
           }
      }catch(NullPointerException nullex)
  	   {
  		return "";		   
  	   }catch(Exception e){
  		    System.out.println("Exception::::"+e);
  			return "";
  	   } 
                
 	return "";
    } 
     	
     /**
      * Sends the transaction data command, runs the PIN-entry acknowledge loop, then parses the
      * final reply. Status 00 returns saveResponseDOLTagValue's status word, 01 returns the online
      * DOL status word, 02 returns "21" after a swipe (or "8E81"), and anything else returns "".
      * "8E0B" marks a bare acknowledge or an empty final frame, and a cardholder cancel gives "".
      * Port, loop and parse exceptions reach the caller.
      */
     public String EMVTxnDataTags() throws Exception{
    	    String command=null;
    	    byte[] cmdByte=null;
    	    String res5 = null;
    	    byte[] cmd = new byte[0];
    	    byte[] cmd4 = new byte[0];
    	    int PINEntryTimeout;
    	    boolean pinEntryFlag = false;
    	
    		displayResponse=true;
    	     logger.error("Inside EMV Transaction Data Tag");
    	 	 byte[] finalData = terminalTxnProcessingData.prepareEMVTxnData();
    	 	 logger.error("Value of Terminal Action Codes sent in EMV Transaction Data Command : TACDefault: "+terminalTxnProcessingData.getTACDefault()+" TACDenial: "+terminalTxnProcessingData.getTACDenial()+" TACOnline: "+terminalTxnProcessingData.getTACOnline());
    	 	 TerminalLogger.error("--- command to EMV Transaction Data ---");
    	     TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(finalData));
    	         
    	 	 command = Ingenico350Util.createAPDUCommand(finalData);
    	 	   
    	 	 cmdByte = Hex.fromString(command);
    	 	 String responseparsed=writeOnPortAndWait(cmdByte,"interactive");
    	 	 // Only 05 and 06 trigger the cancel sequence here. Doubled acknowledges and empty
    	 	 // replies go on to getAcknowledge and the loop test.
    	 	 if(responseparsed!=null && !responseparsed.equals("")){
    		    		if( responseparsed.equals("05") || responseparsed.equals("06")){
    		    			logger.error("No response received of EMV transaction data command");
    		    			cancelTxn();
    	     	    		String response = readDataFromPort();
    	     				logger.error("Response after cancel wait command::"+response);
    	     				return "8E0B";
    		    		}
    		    	}
    	 	
    	 	cmd = getAcknowledge(responseparsed);
    	 	// The setting is parsed with Integer.valueOf, so a non-numeric value throws
    	 	// NumberFormatException; a null or empty setting falls back to 30000. The port keeps
    	 	// this timeout for the whole loop.
    	 	if(getPINEntryTimeOut()!=null && !getPINEntryTimeOut().equals("")){
    	 		PINEntryTimeout = Integer.valueOf(getPINEntryTimeOut());
    	 	}else{
    	 		PINEntryTimeout =30000;
    	 	}
    	 	serialPort.setTimeOut(PINEntryTimeout);
    	 	// Keep acknowledging while the pin-pad reports PIN entry progress
    	 	while(responseparsed.contains("C003")||responseparsed.contains("C006")||responseparsed.contains("C00F")||responseparsed.contains("C004")||responseparsed.contains("C005")||responseparsed.contains("C008")){
    					// Each pass re-enables the bypass buttons and shows the prompt again, so
    					// the POS screen follows the pin-pad through the first, retry and last PIN
    					// prompts.
    					yeseft.getEVTManager().enablePinBypassButtons();
    					yeseft.getEVTManager().displayUserMessage(MessageResource.getMessage("EnterPin","ENTER PIN"));
    					if(responseparsed.contains("C003")){
    					 logger.error(" ** First PIN Entry Prompt on PIN-pad **");
    					}else if(responseparsed.contains("C006")){
    					 logger.error("PIN Entry in Progress");
    					}else if(responseparsed.contains("C004")){
    					  logger.error("Retry PIN Entry Prompt on PIN-pad");
    					}else if(responseparsed.contains("C005")){
    					 logger.error("Last PIN Entry Prompt on PIN-pad");
    					}else if(responseparsed.contains("C00F")){
    					 logger.error("Cardholder has pressed cancel");
    					 }
    					// Each pass sends the acknowledge of the previous frame and reads the next
    					// one. An exception is logged and passed to the caller.
    					try{
    						  responseparsed =  writeOnPortAndWait(cmd,"non-interactive");
    					   }catch(Exception e){
    						   logger.error("Exception in EMVTxnDataTag Command ::"+e.getMessage());
    						   throw e;
    					   }
    					// A bypass pressed on the POS side leaves the loop before the new frame
    					// gets its own acknowledge, so cmd still holds the acknowledge computed
    					// for the previous frame.
    					if(yeseft.getEVTManager().pinByPassFlag){
           		        	break;
           		        }
    					cmd = getAcknowledge(responseparsed);
    					if(responseparsed.contains("FFFF")){
    	   	        		logger.error("Cardholder has pressed cancel");
    	   	        		yeseft.getEVTManager().displayUserMessage(MessageResource.getMessage("waitingMsg","PLEASE WAIT"));
    	   	        		writeOnPort(cmd);
    	   	        		return "";
    					}else if(responseparsed.contains("C007")){
    						pinEntryFlag = true;
    						yeseft.getEVTManager().displayUserMessage(MessageResource.getMessage("waitingMsg","PLEASE WAIT"));
    				         responseparsed =  writeOnPortAndWait(cmd,"non-interactive");
    				         cmd = getAcknowledge(responseparsed);
    				         writeOnPort(cmd);
    					   res5 = responseparsed;
    					break;
    					}else if(responseparsed.contains("C008")){ 
    						pinEntryFlag = true;
                            yeseft.getEVTManager().displayUserMessage(MessageResource.getMessage("waitingMsg","PLEASE WAIT"));
            		         responseparsed =  writeOnPortAndWait(cmd,"non-interactive");
            		         cmd = getAcknowledge(responseparsed);
            		         writeOnPort(cmd);
            			   res5 = responseparsed;
    						break;
    				   }else{
    						// Any other frame is handled on the next pass, because cmd now holds
    						// its acknowledge. The loop exits when a frame carries none of the
    						// progress codes.
    						continue;
    					}
    	    	}
                
                 // Without C007 or C008 the last frame has not been acknowledged yet, so it is
                 // acknowledged here and taken as the final reply.
                 if(pinEntryFlag == false){
                	 writeOnPort(cmd);
                	 res5 = responseparsed;
                 }
                // res5 is "" when the final wait returned nothing. The cancel sequence consumes
                // the cancel reply and 8E0B is returned.
                if(res5.equals("")) {
		      		serialPort.cancelNotify();
		      		cancelTxn();
		      		String response = readDataFromPort();
		    		logger.error("Response after cancel wait command::"+response);
		      		return "8E0B";
		      	}
            
                // After a bypass, the first flag that getAcknowledge tests decides whether the
                // frame in hand is used or a fresh one is read. readDataFromPort acknowledges that
                // fresh frame and moves index into it.
                if(yeseft.getEVTManager().pinByPassFlag)
                {
                	if(EVTTransactionManager.IPPRAM_IP){
              		  res5 =  responseparsed;
              	  }else{
                  res5 = readDataFromPort();
              	  }
                }
	 	  
    	 	 displayResponse=false;
    	 	 // The port timeout goes back to 50000, the value the other methods restore after
    	 	 // short waits.
    	 	 serialPort.setTimeOut(50000);
	         // On the paths without a bypass, index was set by getAcknowledge on res5 itself, so
	         // the status byte comes from the final frame.
	         EMVTxnStatus= res5.substring(index+2, index+4);
	      
	         getCommandStatus(res5);
				if(EMVTxnStatus.equals("00")){
				    logger.error("");
							    String commandStatus = saveResponseDOLTagValue(res5, index);
							   return commandStatus;	
						   
				}else if(EMVTxnStatus.equals("01")){
//				      Online DOL Returned
					
					 String commandStatus = saveOnlineDOLTagValue(res5, index);
				       return commandStatus;	
				}else if(EMVTxnStatus.equals("02")){ //Magnetic Card Data returned
						 logger.error(" Magnetic Card Data returned ");
				    	    String PEM = new String();
				    		PEM = String.valueOf(2);
				   	        populateDataTable.put("9F39", PEM);
				   	     yeseft.setChipStripeOrKeyed(2);
				   	       String track2Data="";
				   	    byte[] FinalAdded0x30= new byte[0];
				   	    String Swipe_status = handleSwipeData(res5.substring(index+4));
				   	 if(Swipe_status!=null && !Swipe_status.equals("") && Swipe_status.equals("8E81")){
					       
				 	    			return Swipe_status;
				 		}
				   	      
				      if(trackDataTable.get("02")!=null){
					    track2Data =(String)trackDataTable.get("02");
					    byte[] track2InHex = Hex.fromString(track2Data);
					     FinalAdded0x30= new byte[track2InHex.length];
					  	for (int i = 0; i < track2InHex.length; i++) {
				        FinalAdded0x30[i] = ((byte) (track2InHex[i] | 0x30));
					     }
			   	    }  
					 String track2WithStartSen = "3B"+Hex.toString(FinalAdded0x30);
					 serialPortConnectioniPP350.setTrack2(track2WithStartSen);
				   	    return "21";
				}	
			return "";		
   }

     
     /**
      * Sends the complete-transaction command built from Result and returns the trailer status
      * word from getCommandStatus, or "" when no data reply came or the frame does not end with
      * 03. Status byte 00 parses the response DOL and 01 the contactless DOL into
      * populateDataTable; the status words those parsers return are not what this method returns.
      */
     public String EMVCompleteTransaction(String Result) throws UnsupportedCommOperationException, IOException {
       	byte[]commandData = null;
       	String command = null;
       	byte[] cmdByte=null;
       	String responseparsed = null;
       	byte[]cmd = null;
       	String commandStatus1="";
     
        logger.error("Inside EMV Complete Transaction");
         displayResponse=true;
        	commandData = terminalTxnProcessingData.prepareEMVCompleteTxnData(Result);
        	TerminalLogger.error("--- command to EMV Complete Transaction ---");
    	     command = Ingenico350Util.createAPDUCommand(commandData);
    	     TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
    	    cmdByte = Hex.fromString(command);
    	     responseparsed = writeOnPortAndWait(cmdByte,"interactive");
    	     // isNoDataReply covers null, empty and bare acknowledges. displayResponse is reset on
    	     // this early return, just as on the normal path.
    	     if(isNoDataReply(responseparsed)){
    	    	 displayResponse=false;
    	    	 return "";
    	     }
    	   cmd = getAcknowledge(responseparsed);
    	   TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
 	        writeOnPort(cmd);
 	         displayResponse=false;
 	         // index comes from the getAcknowledge call just above on the same reply.
 	         String status = responseparsed.substring(index+2, index+4);
 	        String commandStatus = "";
 	        if(responseparsed!=null && !responseparsed.equals("")){
 	         commandStatus = getCommandStatus(responseparsed);
 	        }
 	       if(status.equals("00")){
 	          logger.error("Response DOL returned");
 		      commandStatus1 = saveResponseDOLTagValue(responseparsed, index);
        	   }else if(status.equals("01")){
        		   logger.error("Contactless Response DOL returned");
        		   commandStatus1 = saveContactlessDOLTagValue(responseparsed, index);
        	   }
    return commandStatus;
 }
 	
     /**
      * Stops the current transaction, setting a 20000 port timeout for the reply. An empty reply
      * gets cancelNotify and cancelTxn, then a read of the cancel reply under a 2000 timeout; any
      * other reply, bare acknowledges included, is acknowledged. Exceptions are printed and not
      * rethrown, and after one the port keeps whatever timeout was last set.
      */
     public void EMV_StopTxn() throws UnsupportedCommOperationException, IOException{
        	try{
        		 logger.error("Inside EMV Stop Transaction");
        		 TerminalLogger.error("--- command to EMV Stop Transaction ---");
   	     		byte[] commandData = terminalTxnProcessingData.prepareStopTxnData();
   	     		String command = Ingenico350Util.createAPDUCommand(commandData); 
   	     	    TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
   	     		byte[] cmdByte = Hex.fromString(command);
   	     		serialPort.setTimeOut(20000);
   	     		String responseparsed=writeOnPortAndWait(cmdByte,"interactive");
   	     		if(responseparsed!=null){
   	    		if(responseparsed.equals("")){
   	      		serialPort.cancelNotify();
   	      		cancelTxn();
   	      		serialPort.setTimeOut(2000);
   	      	    String response2 = readDataFromPort();
   	      	 // The normal timeout is restored before logging, so later commands do not run under
   	      	 // the short 2000 limit.
   	      	 serialPort.setTimeOut(50000);
   	    		logger.error("Response after cancel wait command::"+response2);
   	    		logger.error("Exiting EMV Stop Transaction");
   	      		return ;
   	      	}
   	    		
   	        	   byte[] cmd = new byte[0];
     	     	   cmd = getAcknowledge(responseparsed);
     	     	   TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
	   	     	   writeOnPort(cmd);
   	    	  }
   	     	   serialPort.setTimeOut(50000);
              logger.error("Exiting EMV Stop Transaction");
         	}catch(Exception e){
         		
         		System.out.println("in exception of stop transaction");
         		e.printStackTrace();
         		
         	}
        }
     
     /**
      * Variant with a caller-chosen cmdType and a 2000 timeout for the reply. An empty reply is
      * left without the cancel sequence, and only a non-empty reply is acknowledged. Exceptions
      * are printed and swallowed.
      */
     public void EMV_StopTxn(String cmdType) throws UnsupportedCommOperationException, IOException{
     	try{
     		 logger.error("Inside EMV Stop Transaction With Parameter");
      		 TerminalLogger.error("--- command to EMV Stop Transaction ---");
      		
      		byte[] commandData = terminalTxnProcessingData.prepareStopTxnData();
	     		String command = Ingenico350Util.createAPDUCommand(commandData); 
	     	    TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	     		byte[] cmdByte = Hex.fromString(command);
	     		serialPort.setTimeOut(2000);
	     		String responseparsed=writeOnPortAndWait(cmdByte,cmdType);
	     		serialPort.setTimeOut(50000);
	     		if(!(responseparsed==null || responseparsed.equals(""))){
	    		
	    		
	        	   byte[] cmd = new byte[0];
		     	   cmd = getAcknowledge(responseparsed);
		     	   TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
	 	     	   writeOnPort(cmd);
	     	}
	     		serialPort.setTimeOut(50000);
          }catch(Exception e){
        	  System.out.println("in exception of stop transaction");
        	  e.printStackTrace();
          		
          	}
         }

     /**
      * Runs the contactless start dialog. It returns "" for no reply, a bare acknowledge, an
      * invalid command, an AID list, a selection timeout or any exception; checkStatus itself for
      * timeout (8E0A) or cancel (FFFF); "C10B" or "FFFF" from the dialog; "02" for a swipe, a
      * refund or a contactless swipe; "8E81" from handleSwipeData; otherwise a DOL parser's status
      * word. Entry mode 7 is set on the device first, and 5 replaces it once a card status
      * arrives.
      */
     public String EMV_StartContactLessTxn() throws Exception{
    
     	try{
     	  byte[] commandData =null;
     	  String command  = null;
     	  byte[] cmdByte  = null;
     	  String responseparsed=null;
     	  String checkStatus=null;
     	  byte[]cmd1=new byte[0];
     	 displayResponse=true; 
     	  logger.error("Inside EMV Start ContactLess Transaction");  
     	  TerminalLogger.error("--- command to EMV Start ContactLess Transaction ---");
     	     commandData = terminalTxnProcessingData.prepareStartContactLessTxnData();
     	   TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
 	    	 command = Ingenico350Util.createAPDUCommand(commandData);
     		    cmdByte = Hex.fromString(command);
     		    enableCancelButton();
     		    responseparsed = writeOnPortAndWait(cmdByte,"interactive");
     		    // Unlike the contact start, an empty reply returns at once without the cancel
     		    // sequence.
     		    if(responseparsed==null || responseparsed.equals("")){
     		    	return "";
     	      	}
     		    disableCancelButton();
    	        if(responseparsed.equals("05") || responseparsed.equals("06") || responseparsed.equals("0505") || responseparsed.equals("0606")){
    	        	logger.error("Only Acknowledge returned :"+responseparsed);
    	        	return "";
    	        }
     	        byte[] cmd4 = new byte[0];
     	        cmd4 = getAcknowledge(responseparsed);
    	       writeOnPort(cmd4);
    	       TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd4));
    	         // index was set by the getAcknowledge call just above; entry mode 7 goes to the
    	         // device before the status is examined.
    	         checkStatus  = responseparsed.substring(index+2, index+6);
    	         logger.error("Card Status ::"+checkStatus);
    	         yeseft.setChipStripeOrKeyed(7);
    	         // C00E means another frame follows. The acknowledge is sent again and the whole
    	         // next frame replaces checkStatus, so the contains tests below scan that frame
    	         // rather than a four-character status.
    	         if(checkStatus .equals("C00E")){
    	        	 checkStatus  = writeOnPortAndWait(cmd4,"non-interactive");
    	        	 cmd4 = getAcknowledge(checkStatus );
    	         }
     	        
     	      if(checkStatus !=null && !checkStatus.equals("") && checkStatus.contains("8E0A")){
            	   writeOnPort(cmd4);
            	   logger.error("TimeOut Expired");
            	   return checkStatus;
               }else if(checkStatus !=null && !checkStatus.equals("") && checkStatus.contains("FFFF")){
            	   writeOnPort(cmd4);
            	   logger.error("Transaction cancelled");
            	   return checkStatus;
               }
     	      else if(checkStatus !=null && !checkStatus.equals("") && checkStatus.contains("8E09")){
        	   writeOnPort(cmd4);
        	   logger.error("Invalid Command at this point");
        	   return "";
          }
     	      
     	     // C18B repeats until a frame without it arrives. Each frame is read without an
     	     // automatic acknowledge and is acknowledged here, then checkStatus is read again at
     	     // the marker of the last frame.
     	     if(checkStatus !=null && !checkStatus.equals("") && checkStatus.contains("C18B")){
       	    logger.error("Card reading Error. Please try again");
       	   writeOnPort(cmd4);
       	    do{
       	           responseparsed = readDataFromPortForDisplayText();
       	           TerminalLogger.error("Card reading Error. Reading data from port ::"+responseparsed);
   	               cmd4 = getAcknowledge(responseparsed);
    	        	writeOnPort(cmd4);    
       	     }while(responseparsed.contains("C18B"));
       	    
       	      checkStatus  = responseparsed.substring(index+2, index+6);
	         logger.error("Card Status ::"+checkStatus);
          }
     	        
     	     
     	    // These four statuses continue the dialog. "9F39" and the device get entry mode 5, the
     	    // acknowledge is sent again and the next frame read; C00D followed by a frame with
     	    // C000 costs one more exchange, whose acknowledge is written straight away.
     	    if(checkStatus !=null && !checkStatus.equals("") && (checkStatus.contains("C000") || checkStatus.contains("C010") || checkStatus.contains("C187") || checkStatus.contains("C00D"))){
   	         	  
     	    	 if(checkStatus.equalsIgnoreCase("C000")){
    	    		 logger.error(" Card Inserted ");
    	    	 }else 	if(checkStatus.equalsIgnoreCase("C010")) {
    	    		 logger.error(" Error reading contactless card ");
        	    	 }else 	if(checkStatus.equalsIgnoreCase("C187")) {
        	    		 logger.error(" An application error occurred during a contactless transaction ");
            	    }
 	       	  String PEM_CHIP = new String();
 	     	  PEM_CHIP = String.valueOf(5);
 	     	 populateDataTable.put("9F39", PEM_CHIP);
 	     	 yeseft.setChipStripeOrKeyed(5);
          responseparsed =  writeOnPortAndWait(cmd4,"non-interactive");
            cmd4 = getAcknowledge(responseparsed);
            if(checkStatus.contains("C00D") && responseparsed.contains("C000")){
            responseparsed =  writeOnPortAndWait(cmd4,"non-interactive");
            cmd4 = getAcknowledge(responseparsed);
            writeOnPort(cmd4);
            }
             cmd1=getAcknowledge(responseparsed);
    	      TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd1));
    	       // Same trailer position as in the contact start: the status word is the two bytes
    	       // before the last byte and the closing 03.
    	       String responseCode = responseparsed.substring((responseparsed.length())-8,(responseparsed.length())-4);
               if(responseparsed.endsWith("03") && (responseCode.equals("C10B"))){
    	        	writeOnPort(cmd1);
    	        	return "C10B";
    	        }
               // contains is used, so C001 anywhere in the frame opens application selection. The
               // acknowledge sent is cmd4, computed from the same frame.
               if(responseparsed.contains("C001")){
 		       logger.error("Prompt for Application Selection");
		       String response1 = writeOnPortAndWait(cmd4,"non-interactive");
		        
		        if(response1==null || response1.equals("")){
					logger.error("Timed Out at Application Selection");
	        		serialPort.cancelNotify();
	        		cancelTxn();
	        	   String response2 = readDataFromPort();
	        		logger.error("Response after cancel wait command::"+response2);
	        		return "";
	        	}else if(!response1.contains("C002")){
	        		if(response1.contains("FFFF")){
	        			logger.error("Cancelled at Application Selection");
	        			writeOnPort(cmd4);
		        		return "FFFF";
	        		}
	        		cmd4 = getAcknowledge(response1);
        			writeOnPort(cmd4);
             		return "";
        		  }       
		        
		        logger.error("Application selection Completed");  
		        cmd4 = getAcknowledge(response1);
	     	 	  responseparsed =  writeOnPortAndWait(cmd4,"non-interactive");
	     	 	  cmd4 = getAcknowledge(responseparsed);
	      }
             TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd4));
        		  writeOnPort(cmd4);  	    
        	     }
              else{
              writeOnPort(cmd4);   
             }
              
     	      displayResponse=false;
     	      // status is stored in start_ctls_status before branching, so it stays readable after
     	      // the method returns.
     	      String status = responseparsed.substring(index+2, index+4);
     	      start_ctls_status=status;
     	     // Same refund conversion as in EMV_StartTxn. A missing "57" throws inside
     	     // Hashtable.put, and the outer catch returns "".
     	     if(status!=null && !status.equals("") && status.equals("00") && yeseft.getTransactionType() == 20){
     				 logger.error(" Amount DOL returned ");
     				String commandStatus1 = saveAmountDOLTagValue(responseparsed, index);
     				 logger.error("Processing refund as partial approval.");
        				 commandStatus1="02";//Magnetic Card Data returned
        				 trackDataTable.put("02", populateDataTable.get("57"));
				       
        				 logger.error(" Magnetic Card Data returned ");
        				 String track2Data="";
        				 byte[] FinalAdded0x30= new byte[0];
        				 String PEM = new String();
        				 byte[] track2InHex =new byte[0];
        					PEM = String.valueOf(2);
        					 if(trackDataTable.get("02")!=null){
        						 track2Data =(String)trackDataTable.get("02");
        						 String Track2Part1 = StringToHex(track2Data.substring(0,track2Data.indexOf("D")));
        						 String Track2Part2 = StringToHex(track2Data.substring(track2Data.indexOf("D")+1,track2Data.length()));
        						 track2InHex = track2Data.getBytes();
        						 String track2WithStartSen = "3B"+Track2Part1+"3D"+Track2Part2+"3F";
        						  serialPortConnectioniPP350.setTrack2(track2WithStartSen);
        						  yeseft.terminal.terminalData.put("PEM_VX820","5");
        						  populateDataTable.put("9F39", PEM);
        						  yeseft.chipRefundFlag=true;
        					 }
        					
				    	    return "02";
			}else if(status!=null && !status.equals("") && status.equals("00")){
//				   Amount DOL Returned   
				    logger.error("Amount DOL Returned ");
				    String commandStatus1 = saveAmountDOLTagValue(responseparsed, index);
				       return commandStatus1;
			}else if(status!=null && !status.equals("") && status.equals("01")){
//			      List of AIDs returned 
			 	 logger.error("List of AIDs returned ");
			 	return "";
	         }else if(status!=null && !status.equals("") && status.equals("02")){ //Magnetic Card Data returned
  		       	 logger.error("Magnetic Card Data returned ");
  		       	 String track2Data="";
					byte[] FinalAdded0x30= new byte[0];
      				     String Swipe_status = handleSwipeData(responseparsed.substring(index+4));
      				     if(Swipe_status!=null && !Swipe_status.equals("") && Swipe_status.equals("8E81")){
  					       
      				 	    			return Swipe_status;
      				 		}  
						String PEM = new String();
						PEM = String.valueOf(2);
						 populateDataTable.put("9F39", PEM);
						    
						    if(trackDataTable.get("02")!=null){
	              				 track2Data =(String)trackDataTable.get("02");
	              				 byte[] track2InHex = Hex.fromString(track2Data);
	              				  FinalAdded0x30= new byte[track2InHex.length];
	              				for (int i = 0; i < track2InHex.length; i++) {
				              			 FinalAdded0x30[i] = ((byte) (track2InHex[i] | 0x30));
				              			 }
		           			}  
						    
							String track2WithStartSen = "3B" +Hex.toString(FinalAdded0x30);
						     serialPortConnectioniPP350.setTrack2(track2WithStartSen);
		       	       return "02";  
		         }else if(status!=null && !status.equals("") && status.equals("03")){ //Contactless transaction approved offline or declined
		      	    	logger.error("Contactless transaction approved offline or declined ");
		      	      // For 03 and 04 the contactless DOL overwrites "9F39" with two characters
		      	      // from the frame, so the refund test compares against "07" and "05", not the
		      	      // single "5" set earlier. A refund goes through partialRefund and returns
		      	      // "02".
		      	      String commandStatus=saveContactlessDOLTagValue(responseparsed, index);
		      	      String PEM = (String) getPopulateDataTable().get("9F39");
		      	      logger.error("PEM ::"+PEM);
		      	    if(yeseft.getTransactionType() == 20 && PEM!=null && (PEM.equals(String.valueOf("07")) || PEM.equals(String.valueOf("05")))){
		      	    	yeseft.getEVTManager().setCTLS_refund_partial(true);
		      	    	partialRefund();
    	       	       return "02";
		      	    	
		      	    }else{
		      	       return commandStatus;
		      	    }   
	             }else if(status!=null && !status.equals("") && status.equals("04")){ //Contactless transaction requires online authorisation
	       		     logger.error("Contactless transaction requires online authorisation ..... ");
	       		    String commandStatus=saveContactlessDOLTagValue(responseparsed, index);
	       		    String PEM = (String) getPopulateDataTable().get("9F39");
	      	      logger.error("PEM ::"+PEM);
	      	    if(yeseft.getTransactionType() == 20 && PEM!=null && (PEM.equals(String.valueOf("07")) || PEM.equals(String.valueOf("05")))){
	      	    	yeseft.getEVTManager().setCTLS_refund_partial(true);
	      	    	partialRefund();
   	       	       return "02";
	      	    	
	      	    }
	            else{
	      		    // Entry mode 91 from the frame is handled as a contactless swipe. Track "57"
	      		    // (or "9F6B") is widened nibble by nibble: "47D2" becomes bytes 04 07 0D 02,
	      		    // and 34 37 3D 32 after the OR.
	      		    if(PEM!=null && !PEM.equals("") && PEM.equals(String.valueOf(91))){
	   					String track2Data =handleContactLessSwipeData();
	   					
	   					 yeseft.setChipStripeOrKeyed(91);
	   					 byte[] track2InHex = Hex.fromString(track2Data);
	   					byte[] FinalAdded0x30= new byte[track2InHex.length];
	    				for (int i = 0; i < track2InHex.length; i++) {
			     			 FinalAdded0x30[i] = ((byte) (track2InHex[i] | 0x30));
			     			 }
	     				String track2WithStartSen = "3B" +Hex.toString(FinalAdded0x30);
	     				
	    				     serialPortConnectioniPP350.setTrack2(track2WithStartSen); 
	    				     // tagMapCTLS is keyed by the hex of the TerminalCapability tag bytes,
	    				     // so the key is built with Hex.toString; the value found replaces
	    				     // "9F33".
	    				     String TermCapsCTLS = (String) terminalTxnProcessingData.tagMapCTLS.get(Hex.toString(TerminalCommandConstants.TerminalCapability));
	    				     logger.error("TermCapsCTLS ::"+TermCapsCTLS);
	    				     populateDataTable.put("9F33", TermCapsCTLS);
	   					}else{
	   						return commandStatus;
	   					}
	   			 return "02";  
	       	     }
	            }
	       	    }catch(Exception e){
	     		    System.out.println("Exception::::"+e);
	     		    e.printStackTrace();
	     			return "";
	     	   } 
                
     	return "";
         }
     
   
          /**
           * Joins the blocks in list order into one new array. An empty list gives an empty array,
           * and a null element throws NullPointerException. The command builders add blocks in the
           * order CLA, INS, P1, P2, length, data, Le.
           */
          public byte[] concatenateByteArrays(List<byte[]> blocks) {
              ByteArrayOutputStream os = new ByteArrayOutputStream();

              for (byte[] b : blocks) {
                  os.write(b, 0, b.length);
              }
              return os.toByteArray();
          }
          
          /**
           * Appends one LRC byte computed over lrcInput, not over cmd, so the caller chooses which
           * bytes the check covers.
           */
          public static byte[] prepareCmdWithLrcInByte(byte[] lrcInput, byte[] cmd) {
        	byte lrcByte = calculateLRC(lrcInput);
        	byte[] lrcBytea =new byte[]{lrcByte};
          	return Hex.append(cmd, lrcBytea);
          	
          }
          
          /**
           * XOR of every byte; an empty array gives 0. For bytes 02 00 03: 02^00 = 02, then 02^03
           * = 01, so the LRC is 0x01.
           */
          public static byte calculateLRC(byte[] inData) {
              byte lrc = 0;
              for (int i = 0; i < inData.length; i++) {
              lrc = (byte) (lrc ^ inData[i]);
              }
               return lrc;
              }
          public void paymentSysSpecificData() {
 		}
          
          /**
           * Sends CLA 0xFF (-1), INS 0x81 (-127), P1 5, P2 1 and a zero length with no data. It
           * acknowledges by echoing the first raw reply byte instead of calling getAcknowledge, so
           * index stays unchanged. An empty reply array makes response[0] throw
           * ArrayIndexOutOfBoundsException.
           */
          public void applicationSelectionFlag() throws UnsupportedCommOperationException, IOException
  		{
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{-127};
        	  byte[] P1 = new byte[]{5};
        	  byte[] P2 = new byte[]{1};
        	  byte[] length = new byte[]{0,0};
        	  byte[] data = new byte[0];
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     String command = Ingenico350Util.createAPDUCommand(finalData);
  		     byte[] cmdByte = Hex.fromString(command);

  		     byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
  		     String responseparsed = Ingenico350Util.removeDLECharacters(response);
  		     byte[] cmd = {response[0]};
  		     
  		     serialPort.physicalLayerWriteOnly(cmd, 1000);
  		     
  		     return;

  		}
          
          /**
           * Same exchange as applicationSelectionFlag with P1 17 and P2 0. The first raw reply
           * byte is echoed back as the acknowledge, and the reply is not parsed.
           */
          public void overrideApplicationSelection() throws UnsupportedCommOperationException, IOException
  		{
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{-127};
        	  byte[] P1 = new byte[]{17};
        	  byte[] P2 = new byte[]{0};	  
        	  byte[] length = new byte[]{0,0};
        	  byte[] data = new byte[0];
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     String command = Ingenico350Util.createAPDUCommand(finalData);
  		     byte[] cmdByte = Hex.fromString(command);

  		     byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
  		     String responseparsed = Ingenico350Util.removeDLECharacters(response);
  		     byte[] cmd = {response[0]};
  		     
  		     serialPort.physicalLayerWriteOnly(cmd, 1000);
  		     
  		     return;

  		}

          public void userInterfaceOption() {
        	
 		}
          
          public void isCardPresent() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{1};
        	  byte[] P1 = new byte[]{0};
        	  byte[] P2 = new byte[]{0};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     
          }
          
          public void waitForCardInsertion() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{1};
        	  byte[] P1 = new byte[]{1};
        	  byte[] P2 = new byte[]{0};
        	  byte[] length = new byte[]{0,2};
        	  byte[] Data = new byte[] {11,-72};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Data);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
          }
          
          public void waitForCardRemoval() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{1};
        	  byte[] P1 = new byte[]{2};
        	  byte[] P2 = new byte[]{0};
        	  byte[] length = new byte[]{0,2};
        	  byte[] Data = new byte[] {11,-72};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Data);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
          }
          
          /**
           * Returns two bytes. A single input byte b gives {b, 0}; two or more bytes give the
           * first two swapped, so {0x01, 0x2C} becomes {0x2C, 0x01}. An empty array takes the
           * second branch and throws ArrayIndexOutOfBoundsException.
           */
          public byte[] calculateLength(byte[] temp) {
        	  
        	  byte[] DataLenght = new byte[2];
        	 if(temp.length ==1)
         	{
        		 DataLenght= new byte[]{temp[0],0};
         	}
         	else
         	{
         	  DataLenght[0] = temp[1];
         	  DataLenght[1] = temp[0];  
         	}
 			return DataLenght;
		}
          
          /**
           * Same as calculateLength but keeps the byte order. A single byte b gives {0, b}, {0x01,
           * 0x2C} stays {0x01, 0x2C}, and bytes past the second are dropped.
           */
          public byte[] calculateLength1(byte[] temp) {
        	  
        	  byte[] DataLength = new byte[2];
        	 if(temp.length ==1)
         	{
        		 DataLength= new byte[]{0,temp[0]};
         	}
         	else
         	{
         	  DataLength[0] = temp[0];
         	  DataLength[1] = temp[1];  
         	}
 			return DataLength;
		}
          
         
          public void powerOffCard() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{2};
        	  byte[] P1 = new byte[]{0};
        	  byte[] P2 = new byte[]{0};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     
          }
          public void powerUPCard() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{2};
        	  byte[] P1 = new byte[]{1};
        	  byte[] P2 = new byte[]{0};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     
          }
          
          /**
           * Sends INS 3, P1 2, P2 1 with three data bytes. It answers through getAcknowledge,
           * which also resets index from this reply, and passes 10000 as the limit for the
           * acknowledge write.
           */
          public void enableBGMagneticCardRead() throws IOException, UnsupportedCommOperationException {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{3};
        	  byte[] P1 = new byte[]{2};
        	  byte[] P2 = new byte[]{1};
        	  byte[] length = new byte[]{0,3};
        	  byte[] Data = new byte[] {11, -72,2};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Data);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     String command = Ingenico350Util.createAPDUCommand(finalData);
  		     byte[] cmdByte = Hex.fromString(command);

  		     byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
  		     String responseparsed = Ingenico350Util.removeDLECharacters(response);
            byte[] cmd = new byte[0];
      	  cmd = getAcknowledge(responseparsed);
      	serialPort.physicalLayerWriteOnly(cmd, 10000);
          }
          
          /**
           * Same frame as enableBGMagneticCardRead except P2 2. The reply is only acknowledged; no
           * track data is parsed or stored.
           */
          public void readMagneticCardData() throws UnsupportedCommOperationException, IOException {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{3};
        	  byte[] P1 = new byte[]{2};
        	  byte[] P2 = new byte[]{2};
        	  byte[] length = new byte[]{0,3};
        	  byte[] Data = new byte[] {11, -72,2};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Data);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     String command = Ingenico350Util.createAPDUCommand(finalData);
  		     byte[] cmdByte = Hex.fromString(command);

  		     byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
  		     String responseparsed = Ingenico350Util.removeDLECharacters(response);
          byte[] cmd = new byte[0];
    	  cmd = getAcknowledge(responseparsed);
    	serialPort.physicalLayerWriteOnly(cmd, 10000);
          }
          
          public void ContactlessL2ConfigOption() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{-127};
        	  byte[] P1 = new byte[]{36};
        	  byte[] P2 = new byte[]{0};
        	  byte[] length = new byte[]{0,4}; //4 bytes
        	  byte[] Data = new byte[] {71,-99,-120,19};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Data);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
  		     
          }
          
          public void selectApplicationFlag() {
        	  
        	  byte[] CLA = new byte[]{-1};
        	  byte[] INS = new byte[]{-127};
        	  byte[] P1 = new byte[]{5};
        	  byte[] P2 = new byte[]{0};
        	  byte[] length = new byte[]{0,0};
        	  byte[] Le = new byte[]{0};
        	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
  		     totalData.add(CLA);
  		     totalData.add(INS);
  		     totalData.add(P1);
  		     totalData.add(P2);
  		     totalData.add(length);
  		     totalData.add(Le);
  		     byte[] finalData = concatenateByteArrays(totalData);
          }
          
          
  /**
   * Unlike prepareCmdWithLrcInByte, the LRC covers the whole command: "020003" gives bytes 02 00
   * 03, LRC 01, and the result 02 00 03 01.
   */
  public static byte[] prepareCmdWithLrc(String cmd) {
	  byte[] lrcInput = Hex.fromString(cmd);
  	byte lrcByte = calculateLRC(lrcInput);
  	byte[] lrcBytea =new byte[]{lrcByte};
  	return Hex.append(Hex.fromString(cmd), lrcBytea);
  	
  }

	/**
	 * Shows four lines, each centred to 16 characters, starting at column 1 and row 1. The length
	 * byte is the hex of the data size: 2 position bytes plus 4 x 16 text bytes is 66, which gives
	 * "42" and one byte 0x42. Exceptions are printed and swallowed.
	 */
	public void displayText(String msg1,String msg2, String msg3, String msg4) throws UnsupportedCommOperationException, IOException{
		try{
				byte[] length = new byte[0];
				byte[] Data = new byte[0];
				byte[] message4 =new byte[0];
				byte[] columnNum = {01};
				byte[] rowNum = {01};
				byte[] finalData = new byte[0];
				byte[] message1 = Hex.fromString(StringToHex(formatMessage(msg1,16)));
				byte[] message2 = Hex.fromString(StringToHex(formatMessage(msg2,16)));
				byte[] message3 = Hex.fromString(StringToHex(formatMessage(msg3,16)));
				message4 = Hex.fromString(StringToHex(formatMessage(msg4,16)));
				// The character-set index goes first in the data, before the column and row bytes,
				// and also switches P2 below. The flag is cleared only after the acknowledge, so
				// an exception before that point leaves it set.
				if(displayEMVL2CharSet){				
					Data =TerminalCommandConstants.indexForEMVL2CharSet;
				}
				Data = Ingenico350Util.addRequestComponents(Data, columnNum,rowNum,message1,message2,message3,message4);
				length = Hex.fromString(Integer.toHexString(Data.length));
				if(displayEMVL2CharSet){	
					finalData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.displayCommandINS,TerminalCommandConstants.displayP1,TerminalCommandConstants.displayUsingCodeTabelP2,length,Data,TerminalCommandConstants.Le);
					}else{
				finalData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.displayCommandINS,TerminalCommandConstants.displayP1,TerminalCommandConstants.displayP2,length,Data,TerminalCommandConstants.Le);
				}
				String command = Ingenico350Util.createAPDUCommand(finalData);
		     	byte[] cmdByte = Hex.fromString(command);
		     	String responseparsed=writeOnPortAndWait(cmdByte,"non-interactive");
		     // A null reply or bare acknowledge means the display frame has not arrived yet. One
		     // more frame is read without an automatic acknowledge and is acknowledged below.
		     if(responseparsed==null || responseparsed.equals("05") || responseparsed.equals("06")){
		     	 responseparsed = readDataFromPortForDisplayText();
		     	 logger.error("display message remaining response ::"+responseparsed);
		     	 
			}
		     TerminalLogger.info("Display message Response ::"+responseparsed);
		     byte[] cmd = new byte[0];
		     cmd = getAcknowledge(responseparsed);
		     TerminalLogger.info("Acknowledgement to write ::"+Hex.toString(cmd));
		     writeOnPort(cmd);
		     displayEMVL2CharSet=false;
		}catch(Exception e){
			System.out.println("In exception of display message....."+e);
			e.printStackTrace();
		}
		
		
	}
	
	
 /**
  * Writes one 16-character centred line at column 1 and row LineNo, cast to one byte, and returns
  * the reply hex. The data is 18 bytes, so the length byte is 0x12. An empty reply is returned
  * without an acknowledge, and the 100 ms sleep comes before the acknowledge is written.
  */
 public String singleLineDisplay(String text, int LineNo) throws UnsupportedCommOperationException, IOException, InterruptedException{
				byte[] length = new byte[0];
				byte[] Data = new byte[0];
				byte[] message1 = new byte[0];
				byte[] columnNum = {01};
				byte[] rowNum = {(byte)LineNo};
				byte[] finalData = new byte[0];
				message1 = Hex.fromString(StringToHex(formatMessage(text,16)));
				Data = Ingenico350Util.addRequestComponents(columnNum,rowNum,message1);
				length = Hex.fromString(Integer.toHexString(Data.length));
				finalData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA, TerminalCommandConstants.displayCommandINS,TerminalCommandConstants.displayP1,TerminalCommandConstants.displayP2,length,Data,TerminalCommandConstants.Le);
				String command = Ingenico350Util.createAPDUCommand(finalData);
		     	byte[] cmdByte = Hex.fromString(command);
		     	String responseparsed=writeOnPortAndWait(cmdByte,"non-interactive");
		     
		      if(responseparsed==null || responseparsed.equals("")){
		    	   return responseparsed;
		     }
		     TerminalLogger.info("Display message Response ::"+responseparsed);
		     byte[] cmd = new byte[0];
		     cmd = getAcknowledge(responseparsed);
		     TerminalLogger.info("Acknowledgement to write ::"+Hex.toString(cmd));
		     Thread.sleep(100);
		     writeOnPort(cmd);
			return responseparsed;
			
		
		
	}
	
/**
 * Centres value in width characters. Text longer than width is cut to its first 15 characters,
 * then nspaces/2 spaces go on each side and any odd space goes on the right: "PLEASE WAIT" (11) in
 * 16 gets 2 spaces on each side plus one extra on the right. A null value throws
 * NullPointerException.
 */
public static String formatMessage(String value, int width) {
  String extraStr = "";
  String spaces = "";
 if(value.length() > width){
	 value = value.substring(0,15);
 }
  int nspaces = width - value.length();
  int count = nspaces/2;
  for(int i=0; i<count; i++) {
      spaces = spaces + " ";
  }
  String result = spaces + value + spaces;

  int remain = width - result.length();
  for(int val=0; val<remain; val++) {
      extraStr = extraStr + " ";
  }
  result = result + extraStr;
  return result;
}

/**
 * Converts each character's code to hex without zero padding: "AB" gives "4142", while a character
 * below 0x10 gives a single digit. The output is lowercase, and any "c2a3" run (character 0xC2
 * followed by 0xA3) is replaced by "A3".
 */
public static String StringToHex(String str){
	
	String TemphexString="";
	String hexString = "";
	for(int x=0;x<str.length(); x++){
		int value =(int)str.charAt(x);
		hexString = "";
        hexString = Integer.toHexString(value);
        TemphexString=TemphexString+hexString;
     }
	if(TemphexString.contains("c2a3")){
		TemphexString=TemphexString.replace("c2a3", "A3");
	}
	return TemphexString;
}

/**
 * Sends INS 0x81 with P1 32 and P2 taken from the DOL hex string, which may be more than one byte,
 * then echoes the first raw reply byte. The reply content is not stored, so index and the tables
 * stay unchanged.
 */
public void retrivePinpadDOL(String DOL) throws UnsupportedCommOperationException, IOException {
	
	
	  byte[] CLA = new byte[]{-1};
	  byte[] INS = new byte[]{-127};
	  byte[] P1 = new byte[]{32};
	  byte[] P2 = Hex.fromString(DOL);
	  byte[] length = new byte[]{0,0};
	  byte[] Data = new byte[0];
	  byte[] Le = new byte[]{0};
	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
     totalData.add(CLA);
     totalData.add(INS);
     totalData.add(P1);
     totalData.add(P2);
     totalData.add(length);
     totalData.add(Data);
     totalData.add(Le);
     byte[] finalData = concatenateByteArrays(totalData);
     String command = Ingenico350Util.createAPDUCommand(finalData);
     byte[] cmdByte = Hex.fromString(command);

     byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
     String responseparsed = Ingenico350Util.removeDLECharacters(response);
     byte[] cmd = {response[0]};
     
     serialPort.physicalLayerWriteOnly(cmd, 1000);
}

/**
 * Inserts a space after every pair of characters: "ABCD" becomes "AB CD ". An odd-length string
 * makes stringArray[index+1] throw on the last character. The loop variable shadows the field
 * index, which stays untouched.
 */
public String AddedSpace(String str) {
    char[] stringArray = str.toCharArray();
    StringBuilder sb = new StringBuilder();
    for (int index = 0; index < stringArray.length; index+=2) {
        sb.append(stringArray[index]);
        sb.append(stringArray[index+1]);
        sb.append(" ");
    }

    return sb.toString();
}

/**
 * Sends INS 0x0C, P1 0, P2 3 with no length field, and acknowledges through getAcknowledge, which
 * sets index from this reply.
 */
public void waitForEvent() throws UnsupportedCommOperationException, IOException {
	

	  byte[] CLA = new byte[]{-1};
	  byte[] INS = new byte[]{12};
	  byte[] P1 = new byte[]{0};
	  byte[] P2 = new byte[]{3};
	  byte[] Le = new byte[]{0};
	  ArrayList<byte[]> totalData=new ArrayList<byte[]>();
    totalData.add(CLA);
    totalData.add(INS);
    totalData.add(P1);
    totalData.add(P2);
    totalData.add(Le);
    byte[] finalData = concatenateByteArrays(totalData);
    String command = Ingenico350Util.createAPDUCommand(finalData);
    byte[] cmdByte = Hex.fromString(command);

    byte[] response = serialPort.physicalLayer(cmdByte,2000,"non-interactive");
    String responseparsed = Ingenico350Util.removeDLECharacters(response);
    byte[] cmd = new byte[0];
    cmd = getAcknowledge(responseparsed);
    
    serialPort.physicalLayerWriteOnly(cmd, 1000);
}


/**
 * Returns the live table, not a copy, so the caller's changes are seen by the later parses in this
 * class.
 */
public Hashtable getPopulateDataTable() {
	return populateDataTable;
}

/**
 * Replaces the table the parsers write to; the DOL parsers call it with the same table they have
 * just filled.
 */
public void setPopulateDataTable(Hashtable populateDataTable) {
	this.populateDataTable = populateDataTable;
}

 /**
  * Chooses the acknowledge for a reply and sets index. When any of the three flags tested first is
  * set, index is the first FA and the acknowledge is an empty array. Otherwise a short reply is
  * first topped up from the port once, then the earlier of the first FB and the first FA decides:
  * FB gives 0x05 and FA gives 0x06. With FB at 10 and FA at 30, index is 10 and the byte is 0x05.
  */
 public byte[] getAcknowledge(String response) throws IOException, UnsupportedCommOperationException{
	 byte[] cmd = new byte[0];
	
	 if(EVTTransactionManager.IPPRAM_IP){
			index = response.indexOf("FA");
			 cmd = new byte[0];
	 }else if(yeseft.getEVTManager().iWL250IP_Hosp){
			index = response.indexOf("FA");
			cmd = new byte[0];
	 }
	 else if(yeseft.getEVTManager().iWL250IP_CTLS_Hosp){
			index = response.indexOf("FA");
			cmd = new byte[0];
	 }
	 else{
	// The reply length is compared with the data length alone, twice the length field after the
	// first "02": a "0010" field needs at least 32 characters in the whole string before the 1000
	// top-up read is skipped.
	if(response!=null && !response.equals("")){
		int STXindex = response.indexOf("02");
		int dataLen = Integer.parseInt(response.substring(STXindex+2,STXindex+6),16)*2;
		if(response.length() < dataLen){
			logger.error("Checking, if data is available on port");
			serialPort.setTimeOut(1000);
			String responseParsed = readDataFromPortForDisplayText();
			response = response+responseParsed;
			serialPort.setTimeOut(50000);
		}
	}
	 int FBindex = response.indexOf("FB");
	 int FAindex = response.indexOf("FA");
	 // The single-marker tests need the found marker past position 0. When neither marker is found
	 // (both -1), the last branch runs: cmd stays empty, index keeps its old value and the port's
	 // event flag is cleared.
	 if(FBindex==-1 && FAindex>0){
		 index = FAindex;
		 cmd = new byte[]{0x06};
	 }else if(FAindex==-1 && FBindex>0){
		 index = FBindex;
		 cmd = new byte[]{0x05};
	 }else if(FBindex<FAindex){
		 index = FBindex;
		 cmd = new byte[]{0x05};
	 }else if(FAindex<FBindex){
		 index = FAindex;
		 cmd = new byte[]{0x06};
	 }else{
			serialPort.setEventgenerated(false);
	 		logger.error("Null Response received in getAcknowledge");
	 }
	 FBindex = 0;
	 FAindex = 0;
		
	 }
	return cmd;
 }

/**
 * Lowercase hex digits used by asHex, indexed by nibble value.
 */
private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();


/**
 * Hex of the string's bytes in the platform default charset, via asHex: "en" gives "656e".
 */
public static String StringToHexString(String input) {
	return asHex(input.getBytes());
	  }
/**
 * Writes the high nibble, then the low nibble, of each byte. Masking with 0xF0 and 0x0F keeps
 * negative bytes in range, so byte -1 becomes "ff".
 */
public static String asHex(byte[] buf) {
	  char[] chars = new char[2 * buf.length];
	  for (int i = 0; i < buf.length; ++i) {
	    chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
	    chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
	  }
	  return new String(chars);
}

/**
 * The issuer fields are static, so a value set during one transaction stays visible to every
 * instance until it is replaced.
 */
public static byte[] getIssuerScript() {
	return issuerScript;
}

public static void setIssuerScript(byte[] issuerScript) {
	TerminalTxnProcessingCommands.issuerScript = issuerScript;
}

public static byte[] getIssuerData() {
	return issuerData;
}

public static void setIssuerData(byte[] issuerData) {
	TerminalTxnProcessingCommands.issuerData = issuerData;
}

public static String getAuthResponseCode() {
	return authResponseCode;
}

public static void setAuthResponseCode(String authResponseCode) {
	TerminalTxnProcessingCommands.authResponseCode = authResponseCode;
}

 /**
  * Sends a hand-built frame with no APDU wrapping: 0x02, the two-byte length 0x0002, two 0xFE data
  * bytes and 0x03. A non-empty reply is returned as DLE-stripped hex, or as "0002FEFE" when the
  * first flag getAcknowledge tests is set. 0x06 is written afterwards whatever came back.
  */
 public String setUpLink() throws UnsupportedCommOperationException, IOException{
	 String parsedResponse = "";
	 byte[] setUPLink = new byte[] {0x02,0x00,0x02,(byte) 0xFE,(byte) 0xFE,0x03};
	 
	 byte[] response = serialPort.physicalLayer(setUPLink,1000,"non-interactive");
	 if(response!=null&& response.length>0){
	   parsedResponse = Ingenico350Util.removeDLECharacters(response);
	 }
	 if(EVTTransactionManager.IPPRAM_IP && parsedResponse!=null && !parsedResponse.equals("")    ){
		 parsedResponse = "0002FEFE";
	 }
	 byte[] cmd = new byte[] {0x06};
	 serialPort.physicalLayerWriteOnly(cmd, 10000);
	 return parsedResponse;
 }

 /**
  * Sends FF 04 00 04 00 and picks the acknowledge from the hex of the raw reply bytes, with no DLE
  * removal; index is set from that raw hex.
  */
 public void cleanLCDDisplay() throws UnsupportedCommOperationException, IOException{
	 byte[] cleanDisplay = new byte[]{-1, 0x04, 0x00, 0x04, 0x00};
	 String command = Ingenico350Util.createAPDUCommand(cleanDisplay);
	 byte[] cmdByte = Hex.fromString(command);
	 byte[] response = serialPort.physicalLayer(cmdByte,1000,"interactive");
	 byte[] cmd = getAcknowledge(Hex.toString(response));
	 serialPort.physicalLayerWriteOnly(cmd, 10000);
 }

 /**
  * Walks a fixed layout of hex fields from index+4, past the marker and status bytes, and stores
  * each field under its tag key. Widths are in hex characters, twice the byte count, and the AID,
  * 9F10, 57 and 9F6B fields carry a two-byte length first: "0007" means 14 characters follow.
  * Returns the four characters after the last field; a short frame throws
  * StringIndexOutOfBoundsException to the caller.
  */
 public String saveContactlessDOLTagValue(String responseparsed, int index){
	 	int start = index+4;
	 	
		// The 20-character PAN field keeps only its digits, so letters drop out:
		// "4761739001010010FFFF" gives "4761739001010010".
		String panwithChar = responseparsed.substring(start, start+20);
		char[] temp = panwithChar.toCharArray();
	     StringBuffer pan = new StringBuffer();
	     for(int i=0;i<panwithChar.length();i++){
	    	 if(Character.isDigit(temp[i])){
	    		 pan.append(temp[i]);
	    	 }
	     }
	     String pandigits = pan.toString();
	     
       populateDataTable.put("5A",pandigits);
       start += 20;
       populateDataTable.put("5F24",responseparsed.substring(start, start+6));
       start += 6;
       populateDataTable.put("5F25",responseparsed.substring(start, start+6));
       start += 6;
       String aidLen = responseparsed.substring(start, start+4);
       start += 4;
       int AIDLen = Integer.parseInt(aidLen,16);
       populateDataTable.put("4F",responseparsed.substring(start, start+(AIDLen*2)));
       start += (AIDLen*2);
       String PANSeqNo = responseparsed.substring(start, start+2);
       // A PAN sequence of "FF" is treated as absent and not stored, but its two characters are
       // still skipped.
       if(PANSeqNo!=null && !PANSeqNo.equals("") && !PANSeqNo.equals("FF")){
       populateDataTable.put("5F34",PANSeqNo);
       }
       start +=2;
       populateDataTable.put("50",responseparsed.substring(start, start+32));
       start += 32;
       populateDataTable.put("9F12",responseparsed.substring(start, start+32));
       start += 32;
       populateDataTable.put("5F20",responseparsed.substring(start, start+52));
       start += 52;
       populateDataTable.put("95",responseparsed.substring(start, start+10));
       start += 10; 
       populateDataTable.put("9B",responseparsed.substring(start, start+4));
       start += 4;
       populateDataTable.put("9F26",responseparsed.substring(start, start+16));
       start += 16;
       populateDataTable.put("9F36",responseparsed.substring(start, start+4));
       start += 4;
       populateDataTable.put("9F27",responseparsed.substring(start, start+2));
       start += 2;
       populateDataTable.put("9F34",responseparsed.substring(start, start+6));
       start += 6;
       populateDataTable.put("DF38",responseparsed.substring(start, start+4));
       start += 4;
       int IADLen = Hex.hexToDecimal(responseparsed.substring(start, start+4));
       start +=4;
       populateDataTable.put("9F10",responseparsed.substring(start, start+(IADLen*2)));
       start += (IADLen*2);
       populateDataTable.put("9F37",responseparsed.substring(start, start+8));
       start += 8;  
       int track2Len = Hex.hexToDecimal(responseparsed.substring(start, start+4));
       start +=4;
       String track2Data = responseparsed.substring(start, start+(track2Len*2));
       populateDataTable.put("57",track2Data);
       start += (track2Len*2); 
       // An empty PAN field falls back to the track data. getDetailsFromTrack2Data fills "5A" and
       // "5F24" from "57", and a non-empty "9F6B" then overwrites them.
       if(pandigits.equals("")){ 
       getDetailsFromTrack2Data(track2Data);
       }
       int track2MCLen = Hex.hexToDecimal(responseparsed.substring(start, start+4));
       start +=4;
       String track2MCData = responseparsed.substring(start, start+(track2MCLen*2));
       populateDataTable.put("9F6B",track2MCData);
       start += (track2MCLen*2); 
       if(pandigits.equals("")){
    	   getDetailsFromTrack2Data(track2MCData);
       }
       // This "9F39" comes from the frame as two characters and replaces the single-digit entry
       // modes the start methods set.
       populateDataTable.put("9F39",responseparsed.substring(start, start+2));
       start += 2; 
       populateDataTable.put("82",responseparsed.substring(start, start+4));
       start += 4; 
       // "9B" appears twice in this layout; the second value replaces the one read earlier.
       populateDataTable.put("9B",responseparsed.substring(start, start+4));
       start += 4; 
       populateDataTable.put("9F33",responseparsed.substring(start, start+6));
       start += 6; 
       populateDataTable.put("DF6F",responseparsed.substring(start, start+4));
       start += 4; 
       populateDataTable.put("9F5D",responseparsed.substring(start, start+12));
       start += 12; 
       populateDataTable.put("DF31",responseparsed.substring(start, start+2));
       start += 2; 
       setPopulateDataTable(populateDataTable);
       String commandStatus = responseparsed.substring(start, start+4);
	return commandStatus;
 }
 
 /**
  * Same leading layout as the contactless DOL up to 5F20, then a length-prefixed "57", the
  * four-character "9F07" and "9F09", and the returned status word. The same rules hold: only the
  * PAN's digits are kept, an "FF" sequence number is skipped, and a short frame throws
  * StringIndexOutOfBoundsException.
  */
 public String saveAmountDOLTagValue(String responseparsed, int index){
	 	int start = index+4;
     
  String panwithChar = responseparsed.substring(start, start+20);
	char[] temp = panwithChar.toCharArray();
     StringBuffer pan = new StringBuffer();
     for(int i=0;i<panwithChar.length();i++){
    	 if(Character.isDigit(temp[i])){
    		 pan.append(temp[i]);
    	 }
     }
     String pandigits = pan.toString();
     
    populateDataTable.put("5A",pandigits);
       start += 20;
       populateDataTable.put("5F24",responseparsed.substring(start, start+6));
       start += 6;
       populateDataTable.put("5F25",responseparsed.substring(start, start+6));
       start += 6;
       String aidLen = responseparsed.substring(start, start+4);
       start += 4;
       int AIDLen = Integer.parseInt(aidLen,16);
       populateDataTable.put("4F",responseparsed.substring(start, start+(AIDLen*2)));
       start += (AIDLen*2);
       String PANSeqNo = responseparsed.substring(start, start+2);
       if(PANSeqNo!=null && !PANSeqNo.equals("") && !PANSeqNo.equals("FF")){
       populateDataTable.put("5F34",PANSeqNo);
       }
       start +=2;
       populateDataTable.put("50",responseparsed.substring(start, start+32));
       start += 32;
       populateDataTable.put("9F12",responseparsed.substring(start, start+32));
       start += 32;
       populateDataTable.put("5F20",responseparsed.substring(start, start+52));
       start += 52;  
       int track2Len = Hex.hexToDecimal(responseparsed.substring(start, start+4));
       start +=4;
       populateDataTable.put("57",responseparsed.substring(start, start+(track2Len*2)));
       start += (track2Len*2); 
       populateDataTable.put("9F07",responseparsed.substring(start, start+4));
       start += 4; 
       populateDataTable.put("9F09",responseparsed.substring(start, start+4));
       start += 4; 
       setPopulateDataTable(populateDataTable);
       
       String commandStatus = responseparsed.substring(start, start+4);
	return commandStatus;
}
    /**
     * Reads the response DOL from index+4 in fixed order. Only 9F10 is length-prefixed, with a
     * two-byte byte count, so "0012" means 36 characters. Returns the four characters after DF31,
     * or throws StringIndexOutOfBoundsException on a short frame.
     */
    public String saveResponseDOLTagValue(String responseparsed,int index){
    	
    	    int start = index+4;
    	       populateDataTable.put("95",responseparsed.substring(start, start+10));
    	       start += 10;
    	       populateDataTable.put("9F26",responseparsed.substring(start, start+16));
    	       start += 16;  
    	       populateDataTable.put("9F27",responseparsed.substring(start, start+2));
    	       start += 2;
    	       populateDataTable.put("9F37",responseparsed.substring(start, start+8));
    	       start += 8; 
    	       populateDataTable.put("9F34",responseparsed.substring(start, start+6));
    	       start += 6; 
    	       int IADLen  = Hex.hexToDecimal(responseparsed.substring(start, start+4));
    	       start +=4;
    	       populateDataTable.put("9F10",responseparsed.substring(start, start+(IADLen*2)));
    	       start += (IADLen*2);
    	       populateDataTable.put("9F36",responseparsed.substring(start, start+4));
    	       start += 4 ; 
    	       populateDataTable.put("9B",responseparsed.substring(start, start+4));
    	       start += 4 ; 
    	       populateDataTable.put("9F0D",responseparsed.substring(start, start+10));
    	       start += 10 ; 
    	       populateDataTable.put("9F0E",responseparsed.substring(start, start+10));
    	       start += 10 ; 
    	       populateDataTable.put("9F0F",responseparsed.substring(start, start+10));
    	       start += 10 ; 
    	       populateDataTable.put("9F35",responseparsed.substring(start, start+2));
    	       start += 2 ; 
    	       populateDataTable.put("82",responseparsed.substring(start, start+4));
    	       start += 4 ; 
    	       populateDataTable.put("9F33",responseparsed.substring(start, start+6));
    	       start += 6 ;
    	       populateDataTable.put("DF31",responseparsed.substring(start, start+2));
    	       start += 2 ; 
    	       setPopulateDataTable(populateDataTable);
    	       String commandStatus = responseparsed.substring(start, start+4);
		return commandStatus;
	}
    	       
    	     /**
    	      * Online DOL layout: 95 and 9B, then the 20-character PAN field (digits only), 9F26,
    	      * 9F27, DF31, 9F34, DF38, a length-prefixed 9F10, 9F37, the sequence number, a
    	      * length-prefixed 57, both dates, 9F0D to 9F0F, 9F35, 82, 9F33 and finally 9F36
    	      * before the returned status word.
    	      */
    	     public String saveOnlineDOLTagValue(String responseparsed,int index){
    	    	 
    	    	   int start = index+4;
        	       populateDataTable.put("95",responseparsed.substring(start, start+10));
        	       start += 10;
        	       populateDataTable.put("9B",responseparsed.substring(start, start+4));
        	       start += 4; 
        	       
        String panwithChar = responseparsed.substring(start, start+20);
           		char[] temp = panwithChar.toCharArray();
           	     StringBuffer pan = new StringBuffer();
           	     for(int i=0;i<panwithChar.length();i++){
           	    	 if(Character.isDigit(temp[i])){
		       	    	     pan.append(temp[i]);
		        	 	  }
		             }
		          String pandigits = pan.toString();
     
     populateDataTable.put("5A",pandigits);
        	       start += 20;  
        	       populateDataTable.put("9F26",responseparsed.substring(start, start+16));
        	       start += 16;  
        	       populateDataTable.put("9F27",responseparsed.substring(start, start+2));
        	       start += 2;  
        	       String termDecision = responseparsed.substring(start, start+2);
        	       populateDataTable.put("DF31",termDecision);
        	       start += 2;
        	       populateDataTable.put("9F34",responseparsed.substring(start, start+6));
        	       start += 6;
        	       populateDataTable.put("DF38",responseparsed.substring(start, start+4));
        	       start += 4;
        	       int IADLen = Hex.hexToDecimal(responseparsed.substring(start, start+4));
        	       start +=4;
        	       populateDataTable.put("9F10",responseparsed.substring(start, start+(IADLen*2)));
        	       start += (IADLen*2);
        	       populateDataTable.put("9F37",responseparsed.substring(start, start+8));
        	       start += 8;   
        	       String PANSeqNo = responseparsed.substring(start, start+2);
        	       if(PANSeqNo!=null && !PANSeqNo.equals("") && !PANSeqNo.equals("FF")){
        	       populateDataTable.put("5F34",PANSeqNo);
        	       }
        	       start +=2;   
        	       int track2Len = Hex.hexToDecimal(responseparsed.substring(start, start+4));
        	       start +=4;
        	       populateDataTable.put("57",responseparsed.substring(start, start+(track2Len*2)));
        	       start += (track2Len*2);  
        	       populateDataTable.put("5F24",responseparsed.substring(start, start+6));
        	       start += 6;
        	       populateDataTable.put("5F25",responseparsed.substring(start, start+6));
        	       start += 6;
        	       populateDataTable.put("9F0D",responseparsed.substring(start, start+10));
        	       start += 10 ; 
        	       populateDataTable.put("9F0E",responseparsed.substring(start, start+10));
        	       start += 10 ; 
        	       populateDataTable.put("9F0F",responseparsed.substring(start, start+10));
        	       start += 10 ; 
        	       populateDataTable.put("9F35",responseparsed.substring(start, start+2));
        	       start += 2 ; 
        	       populateDataTable.put("82",responseparsed.substring(start, start+4));
        	       start += 4 ; 
        	       populateDataTable.put("9F33",responseparsed.substring(start, start+6));
        	       start += 6 ; 
        	       populateDataTable.put("9F36",responseparsed.substring(start, start+4));
        	       start += 4 ; 
        	       setPopulateDataTable(populateDataTable);
        	       String commandStatus = responseparsed.substring(start, start+4);
    		return commandStatus;
	}
    	    
    	     
    	        
     /**
      * Splits swipe data into tracks. Each track has a two-character number and a four-character
      * status; status 0000 is followed by a two-byte length and that many bytes, stored under the
      * track number, while a non-zero status only skips its four-character length. Three tracks
      * are read when the first flag getAcknowledge tests is set, otherwise two, and the four
      * characters after them are returned.
      */
     public String handleSwipeData(String trackData){
    	 
    	 	int start=0;
    	 	String trackNO="";
    	 	String trackStatus="";
    	 	String trackLen="";
    	 	String Data="";
    	 	boolean next=true;
    	 	String status="";
    	 	int counter =0;
    	 	if(EVTTransactionManager.IPPRAM_IP){
    	 		counter = 3;
    	 	}else{
    	 		counter = 2;
    	 	}
    	 	for (int i = 0; i < counter; i++) {
    	 		trackNO = trackData.substring(start,start+2);
    	 		start +=2;
    	 		trackStatus = trackData.substring(start,start+4);
    	 		start +=4;
    	 		// Worked case with two tracks: "0100000002ABCD" then "028E820000" then "9000".
    	 		// Track 01 is stored as "ABCD", track 02 only has its length skipped, and "9000"
    	 		// is returned.
    	 		if(trackStatus!=null && !trackStatus.equals("") && trackStatus.equals("0000")){
    	 			trackLen = trackData.substring(start,start+4);
    	 			int length = Hex.hexToDecimal(trackLen);
    	 			start += 4;
    	 			Data   = trackData.substring(start,start+(length*2));
    	 			start += (length*2);
    	 			trackDataTable.put(trackNO, Data);
    	 			// The consumed part is cut off and start reset, so after a good track the
    	 			// offsets restart at 0, while after a failed track start keeps counting within
    	 			// the same string.
    	 			trackData = trackData.substring(start);
    	 			start = 0;
    	 		}else{
    	 			trackLen = trackData.substring(start,start+4);
    	 			int length = Hex.hexToDecimal(trackLen);
    	 			start += 4;
    	 		}
    	 	
    	 	}
    	 	status = trackData.substring(start,start+4);
    		return status;
   }

     /**
      * Sends FF 04 00 03 00 00 in interactive mode and acknowledges through getAcknowledge, which
      * updates index.
      */
     public void backLightON() throws Exception {
     	
	     byte[] response =  new byte[0];
		 byte[] input = new byte[] {-1, 0x04,0x00, 0x03,0x00,0x00};
		 String command = Ingenico350Util.createAPDUCommand(input);
	     byte[] cmdByte = Hex.fromString(command);
	     response = serialPort.physicalLayer(cmdByte, 2000, "interactive");
	     String responseparsed= Ingenico350Util.removeDLECharacters(response);
	     byte[] cmd = new byte[0];
	     cmd = getAcknowledge(responseparsed);
	     serialPort.physicalLayerWriteOnly(cmd, 1000);
  
    }
     
 /**
  * Returns the byte after the marker of the reply once it has been acknowledged; the acknowledge
  * must come first because it sets the index this substring uses.
  */
 public String cardPresentStatus() throws Exception {
    	
	     byte[] response = null;
		 byte[] input = new byte[] {-1, 0x01,0x00, 0x00,0x00};
		 String command = Ingenico350Util.createAPDUCommand(input);
	     byte[] cmdByte = Hex.fromString(command);
	     response = serialPort.physicalLayer(cmdByte, 2000, "non-interactive");
	     String responseparsed= Ingenico350Util.removeDLECharacters(response);
	     byte[] cmd = new byte[0];
	     cmd = getAcknowledge(responseparsed);
	     serialPort.physicalLayerWriteOnly(cmd, 1000);
	     String status = responseparsed.substring(index+2,index+4);
	     return status;
   }
  
 /**
  * Write-only, with 2000 passed as the limit. Nothing is read back, so any reply must be collected
  * by a later read.
  */
 public void writeOnPort(byte[] cmd) throws IOException{
 	serialPort.physicalLayerWriteOnly(cmd, 2000);
     	
 }
     	
  /**
   * Writes a frame, waits in cmdType mode with 2000 passed to physicalLayer, and returns the reply
   * as DLE-stripped hex: "" when nothing came, a bare acknowledge string as it is, or the frame
   * topped up once if it is shorter than its length field says. It sends no acknowledge; callers
   * pass the result to getAcknowledge and write that byte.
   */
  public String writeOnPortAndWait(byte[] cmdByte,String cmdType) throws UnsupportedCommOperationException, IOException{
	    byte[] response=null;
	    String responseparsed=null;
	    TerminalLogger.error("Command bytes to write on port:: "+Ingenico350Util.AddedSpace(Hex.toString(cmdByte)));
	    response = serialPort.physicalLayer(cmdByte,2000,cmdType);
	    if(response==null || response.equals("") || response.length<=0)
	    	return "";
	    responseparsed = Ingenico350Util.removeDLECharacters(response);
	    if(responseparsed.equals("05") || responseparsed.equals("06")  || responseparsed.equals("0505") || responseparsed.equals("0606")){
	    	TerminalLogger.error("Response ::"+responseparsed);
	    	return responseparsed;
	    }
		int STXindex = responseparsed.indexOf("02");
		// The length after the STX counts data only: "0003" needs 6 hex characters of data after
		// the six-character header, and a short reply is topped up from the port once.
		int dataLen = Integer.parseInt(responseparsed.substring(STXindex+2,STXindex+6),16)*2;
		   if(responseparsed.length() < STXindex+6+dataLen){
			logger.error("Incomplete data checking if data is available on port");
			serialPort.setTimeOut(1000);
			String responseParsed1 = readDataFromPortForDisplayText();
		      	    TerminalLogger.error("Additional response ::"+Ingenico350Util.AddedSpace(responseParsed1));
		      	   responseparsed = responseparsed+responseParsed1;
			serialPort.setTimeOut(50000);
		   }
	    // displayResponse only changes what is logged: raw bytes with DLE characters when set, the
	    // parsed hex otherwise.
	    if(displayResponse)
	     TerminalLogger.error("Received Response with DLE:: "+Ingenico350Util.AddedSpace(Hex.toString(response)));
	    else
	    TerminalLogger.error("Received Response:: "+Ingenico350Util.AddedSpace(responseparsed));	 
	return responseparsed;
 }
     /**
      * Writes FF 0B 00 00 00 without waiting. The callers in this class read the cancel reply with
      * readDataFromPort, which also acknowledges it.
      */
     public void cancelTxn() throws Exception {
     	
  	     byte[] input = new byte[] {-1, 0x0B,0x00, 0x00,0x00};
  	     String command = Ingenico350Util.createAPDUCommand(input);
          byte[] cmdByte = Hex.fromString(command);
          writeOnPort(cmdByte);
       }
     /**
      * Writes the command built by prepareEMVPINByPass without waiting; any reply is left for the
      * next read on the port.
      */
     public void EMVPINByPass() throws UnsupportedCommOperationException, IOException {
        	 
         	byte[] input = terminalTxnProcessingData.prepareEMVPINByPass();
   	     	String command = Ingenico350Util.createAPDUCommand(input);
   	     	byte[] cmdByte = Hex.fromString(command);
   	     	writeOnPort(cmdByte);
         }

  /**
   * Returns "57", or "9F6B" when "57" is empty or absent, with a "0" put before every hex
   * character so each nibble becomes its own byte: "47D2" gives "04070D02". Returns "" when both
   * are empty or absent.
   */
  public String handleContactLessSwipeData(){
	    	
	 		String PAN = "";
	 		String ExpDate="";
	 		String track2Data = (String) getPopulateDataTable().get("57");
	 		String track2MCData = (String)getPopulateDataTable().get("9F6B");
	 		PAN = (String)getPopulateDataTable().get("5A");
	 		ExpDate = (String)getPopulateDataTable().get("5F24");
	 		StringBuffer track2 = new StringBuffer();
	 		if(track2Data!=null && !track2Data.equals("")){
	 			char[] track = track2Data.toCharArray();
	 			for (int i = 0; i < track.length; i++) {
	 				track2.append("0");
	 				track2.append(track[i]);
	 			}
	 			return track2.toString();
	 		}else if(track2MCData!=null && !track2MCData.equals("")){
				 track2Data =track2MCData;
	 			char[] track = track2Data.toCharArray();
	 			for (int i = 0; i < track.length; i++) {
	 				track2.append("0");
	 				track2.append(track[i]);
	 			}
	 			return track2.toString();
	 		}
			return "";	
		
	}      

   /**
    * Splits at the first 'D': the characters before it go to "5A" and the six after it to "5F24".
    * "4761D251220" gives 5A "4761" and 5F24 "251220". A track without 'D' makes indexOf return -1
    * and substring(0,-1) throw.
    */
   public void getDetailsFromTrack2Data(String track2Data){
	   if(track2Data!=null && !track2Data.equals("")){
		   String PAN = track2Data.substring(0,track2Data.indexOf("D")); 
		populateDataTable.put("5A",PAN);
		String Expdate = track2Data.substring(track2Data.indexOf("D")+1, track2Data.indexOf("D")+7);
		populateDataTable.put("5F24", Expdate);
	   }
   }

/**
 * Waits for one key with the port timeout set 500 above timeOut, which is sent as its own hex:
 * 30000 is "7530", bytes 0x75 0x30. A bare acknowledge returns TerminalCommandConstants.Cancelled,
 * a data reply is acknowledged and the byte after its marker returned, and an empty reply gives
 * "".
 */
public String displayTextWithWaitKey(int timeOut) throws UnsupportedCommOperationException, IOException {

	  		 serialPort.setTimeOut(timeOut+500);
	  		 String keyResponse="";
	  		 byte[] Data = Hex.fromString(Integer.toHexString(timeOut));
	 		 byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
	  		byte[] input = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.readKeypadINS,TerminalCommandConstants.readKeypadP1,TerminalCommandConstants.readKeypad_Single_Non_numeric_Key_P2,Length,Data,TerminalCommandConstants.Le);
			String command = Ingenico350Util.createAPDUCommand(input);
		    String response= writeOnPortAndWait(Hex.fromString(command),"interactive");
		    serialPort.setTimeOut(50000);
			if(response!=null && !response.equals("") && (response.equals("05") || response.equals("0505") || response.equals("06")|| response.equals("0606"))){
				return TerminalCommandConstants.Cancelled;
			}
	  		if(response!=null && !response.equals("")){
	  			 byte[] cmd = getAcknowledge(response);
	  		    writeOnPort(cmd);
	  			keyResponse = response.substring(index+2,index+4);
	  		}
  	 		return keyResponse;
  	 		
  }
  
/**
 * Reads the terminal data frame and, when it contains 9000, takes the text from the first "0D1B"
 * up to but not including the last character, skips to its first "00" plus six characters, and
 * keeps everything up to the next "00". That hex goes through convertHexToString into the
 * manager's serial-number field. A reply without "0D1B" makes the substring throw.
 */
public void readTerminalCapabilities() throws IOException, UnsupportedCommOperationException {
	
	TerminalLogger.error("--- Command to read Terminal Capabilities ---");
    byte[] input = new byte[] {-1, 0x00,0x02, 0x00,0x00};
    String command = Ingenico350Util.createAPDUCommand(input);
	byte[] cmdByte = Hex.fromString(command);
	 String response= writeOnPortAndWait(cmdByte,"non-interactive");
	byte[] cmd = getAcknowledge(response);
	writeOnPort(cmd);
    
	if(response.lastIndexOf("9000")!=-1){
	int indexKSN = response.indexOf("0D1B");
	String sub1 = response.substring(response.indexOf("0D1B"), response.length()-1);
	String sub2 = sub1.substring(sub1.indexOf("00")+6);
	String KeySerialNumber = sub2.substring(0, sub2.indexOf("00"));
	KeySerialNumber = Ingenico350Util.convertHexToString(KeySerialNumber);
	yeseft.getEVTManager().IngenicoPinpadSerialNumber=KeySerialNumber;
}
}

/**
 * Shows the header and menu items from prepareDisplayMenu and returns the byte after the reply's
 * marker, as the pin-pad sends it. An empty reply runs the cancel sequence without the 100 ms
 * pause and gives "".
 */
public String displayMenu(String Header,String ... menu) throws UnsupportedCommOperationException, IOException, Exception {
	byte[] input = terminalTxnProcessingData.prepareDisplayMenu(Header, menu);
    String command = Ingenico350Util.createAPDUCommand(input);
	 byte[] cmdByte = Hex.fromString(command);
	 String responseparsed=writeOnPortAndWait(cmdByte,"interactive");
   if(responseparsed!=null && !responseparsed.equals("")){
	 byte[] cmd = getAcknowledge(responseparsed);
	 writeOnPort(cmd);
     String menuSlected="";
     if(responseparsed!=null && responseparsed.length()>0){
   	  menuSlected = responseparsed.substring(index+2, index+4);
     }
   	return menuSlected;
   }else{
	  serialPort.cancelNotify();
   		cancelTxn();
   		String response = readDataFromPort();
	return "";
 }
}


/** No reply, or only a bare acknowledge ("05", "06", doubled or not): the command got no data. */
private static boolean isNoDataReply(String reply) {
	return reply==null || reply.equals("") || reply.equals("05") || reply.equals("06") || reply.equals("0505") || reply.equals("0606");
}

/**
 * Asks the keypad for an amount and returns it as an int: -11 on a cancel key, 0 on no data or an
 * empty value, otherwise the hex between the status byte and the first "9000" converted to text
 * and parsed. "313235" gives "125", then 125. A value that is not a decimal number throws
 * NumberFormatException.
 */
public int readAmount() throws IOException, UnsupportedCommOperationException, Exception {
	TerminalLogger.error("--- command to Read Amount From Terminal ---");
	 byte[] Language = Hex.fromString(StringToHexString(yeseft.getLanguageCode()));
	 // The language code is sent as the hex of its characters; the currency code appears twice in
	 // LocalInfo, followed by the exponent 2.
	 byte[] currencyCode = Hex.fromString(yeseft.getCurrencyCode()+"");
	 byte[] exponent = new byte[]{2};
	 byte[] LocalInfo = Ingenico350Util.addRequestComponents(currencyCode, currencyCode,exponent);
	 byte[] NoOfPrompt = new byte[]{2};
	 byte[] firstPromptLineNo = new byte[]{1};
	 byte[] firstPromptData = new byte[]{27,5};
	 byte[] firstPromptLen = Hex.fromString(Integer.toHexString(firstPromptData.length));
	 byte[] secondPromptLineNo = new byte[]{2};
	 byte[] secondPromptData = new byte[]{27,1};
	 byte[] secondPromptLen = Hex.fromString(Integer.toHexString(secondPromptData.length));
	 byte[] promptData = Ingenico350Util.addRequestComponents(NoOfPrompt, firstPromptLineNo, firstPromptLen, firstPromptData, secondPromptLineNo, secondPromptLen, secondPromptData);
	 byte[] NoofText = new byte[]{1};
	 byte[] firstTextLineNo = new byte[]{1};
	 byte[] firstTextData = new byte[]{27,1};
	 byte[] firstTextLen = Hex.fromString(Integer.toHexString(firstTextData.length));
	 byte[] textData = Ingenico350Util.addRequestComponents(NoofText, firstTextLineNo, firstTextLen, firstTextData);
	 byte[] Echo = new byte[]{1};
	 // 0xEA60, written as the signed bytes -22 and 96, is 60000.
	 byte[] timeOut = new byte[]{-22,96};
	 byte[] Data = Ingenico350Util.addRequestComponents(Language,LocalInfo,promptData,textData,Echo,timeOut);
	 byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.readKeypadINS,TerminalCommandConstants.readKeypadP1,
			 														TerminalCommandConstants.readKeypad_Monetary_Amount_multiLang_P2, Length, Data, TerminalCommandConstants.Le );
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 String  response = writeOnPortAndWait(cmdByte,"interactive");
	
	if(response!=null && !response.equals("") && response.contains("FFFF"))
	{
		byte[] cmd = getAcknowledge(response);
	    writeOnPort(cmd);
		TerminalLogger.error("Cancelled Key Pressed, Acknowledge to write ::"+Hex.toString(cmd));
		return -11;
	}
	if(isNoDataReply(response)){
		// A bare acknowledge or no reply means no data reply. The pending wait is cancelled, the cancel
		// command follows after 100 ms, and its reply is read and acknowledged.
		serialPort.cancelNotify();
		Thread.sleep(100);
		cancelTxn();
		String response1 = readDataFromPort();
  		logger.error("Response after cancel wait command::"+response1);
    	  return 0;
	
	}else{
	 byte[] cmd = getAcknowledge(response);
	 writeOnPort(cmd);
 	TerminalLogger.error("Acknowledge to write ::"+Hex.toString(cmd));
		// substring runs from the byte after the marker to the first "9000"; a reply without
		// "9000" makes the end index -1 and substring throw.
		String status = response.substring(index+2, response.indexOf("9000"));
		if(status!=null && !status.equals("")){
			String amount = Ingenico350Util.convertHexToString(status);
			return Integer.parseInt(amount);
		}else
			return 0;
 	
	}
	
}

/**
 * Reads the status word from the frame trailer, the four characters ending two before the last
 * "03". For "...9000AB03" it returns "9000". A frame that does not end in 03 gives "" and a log
 * line.
 */
public String getCommandStatus(String response) {
     if(response.endsWith("03")){
    	 int indx = response.lastIndexOf("03");
    	 String commandStatus = response.substring(indx-6, indx-2);
      		return commandStatus; 	 
     }
	logger.error("Unable to get Command status");
	 return "";
}

/**
 * Reads one frame in interactive mode with 1000 passed as the limit and acknowledges it at once,
 * so index now points into this frame. The cancel sequences use it to consume the cancel reply.
 */
public String readDataFromPort() throws UnsupportedCommOperationException, IOException {
	 byte[] response = serialPort.physicalLayerAdvanced(1000,"interactive",false,false);
     String responseparsed= Ingenico350Util.removeDLECharacters(response);
     byte[] cmd = getAcknowledge(responseparsed);
     writeOnPort(cmd);
     return responseparsed;
	
	
}

/**
 * Same read in non-interactive mode but with no acknowledge. Its callers either acknowledge the
 * result themselves or append it to a partial frame.
 */
public String readDataFromPortForDisplayText() throws UnsupportedCommOperationException, IOException {
	 byte[] response = serialPort.physicalLayerAdvanced(1000,"non-interactive",false,false);
    return Ingenico350Util.removeDLECharacters(response);
	
	
}

/**
 * Asks for the encrypted-data status. A 01 byte after the marker sets ONGUARD true in terminalData
 * and on the manager, then publishes the PAN's first 6 and last 4 characters, its length and the
 * card data, from the chip table for modes "5" and "07" or from the rebuilt track for "2" and
 * "91". Any other byte sets ONGUARD false. The key serial follows, read from index+6 with mode 01
 * and from index+2 otherwise, up to "9000".
 */
public void encryptedDataStatus() throws IOException, UnsupportedCommOperationException {
	TerminalLogger.error("--- command Encrypted Data Status ---");
	String response="";
	int start=0;
	String Data_Mode=null;
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.E2EEINS,TerminalCommandConstants.encryptedDataStatusP1,
			 													TerminalCommandConstants.encryptedDataStatusP2,TerminalCommandConstants.Le);
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 response = writeOnPortAndWait(cmdByte,"non-interactive");
	if(response!=null && !response.equals("")){
		 byte[] cmd = getAcknowledge(response);
		 writeOnPort(cmd);
		TerminalLogger.error("Acknowledge to write: "+Hex.toString(cmd));
		String PEM = (String) getPopulateDataTable().get("9F39");
		start=index;
		if(start>0){
		Data_Mode = response.substring(start+2, start+4);
		if(Data_Mode!=null && !Data_Mode.equals("") && Data_Mode.equals("01")){
			logger.error("Encrypted Data Returned, Setting ONGUARD True");
			yeseft.terminal.terminalData.put("ONGUARD", new Boolean(true));
			yeseft.getEVTManager().ONGUARD=true;
			start= start+4;
			if(PEM!=null && !PEM.equals("") && (PEM.equals("5") || PEM.equals("07"))){
				String PAN = (String) getPopulateDataTable().get("5A");
				yeseft.terminal.terminalData.put("PANFirstDigit", PAN.substring(0, 6));
				yeseft.terminal.terminalData.put("PANLastDigit", PAN.substring(PAN.length()-4, PAN.length()));
				yeseft.terminal.terminalData.put("PANLength", PAN.length()+"");
				String trackData = (String) getPopulateDataTable().get("57");
				// A trailing non-digit in "57", such as an 'F', is dropped before publishing.
				if(!Character.isDigit(trackData.charAt(trackData.length()-1))){
					trackData = trackData.substring(0, trackData.length()-1);
				}
				yeseft.terminal.terminalData.put("ICCardData", trackData);
			}else if(PEM!=null && !PEM.equals("") && (PEM.equals("2") || PEM.equals("91"))){
				// The rebuilt track begins with the byte made from "3B", so the PAN is taken from
				// character 1 up to the '='. A PAN shorter than six characters makes substring
				// throw.
				String track2data = Ingenico350Util.convertHexToString(serialPortConnectioniPP350.getTrack2());
				if(track2data.contains("=")){
					String PAN = track2data.substring(1,track2data.indexOf("="));
					yeseft.terminal.terminalData.put("PANFirstDigit", PAN.substring(0, 6));
					yeseft.terminal.terminalData.put("PANLastDigit", PAN.substring(PAN.length()-4, PAN.length()));
					yeseft.terminal.terminalData.put("PANLength", PAN.length()+"");
				yeseft.terminal.terminalData.put("ICCardData", track2data);
				}
			}
		}else{
			logger.error("Pin-pad is identified as Non-P2P");
			yeseft.terminal.terminalData.put("ONGUARD", new Boolean(false));
		}
				 
		start=start+2;
		if(response.indexOf("9000")>0){
			String KSN = response.substring(start, response.indexOf("9000"));
			if(KSN!=null && !KSN.equals("")){
				yeseft.terminal.terminalData.put("iCKSN", Ingenico350Util.convertHexToString(KSN));
			}
		}
	}
	}
   }

/**
 * Sends INS 8, P1 0, P2 6 with fixed data: two language bytes, format 0, a four-byte key locator,
 * four reserved zeros and six fixed bytes in the PAN slot. That is 17 bytes in all, so the length
 * byte is 0x11. The reply is only acknowledged.
 */
public void generatePINBlock() throws UnsupportedCommOperationException, IOException {
	 byte[] CLA = new byte[]{-1};
	 byte[] INS = new byte[]{8};
	 byte[] KeypadControlP1 = new byte[]{0};
	 byte[] ISO_PIN_BLOCK_P2 = new byte[]{6};
	 byte[] Le = new byte[]{0};
     ArrayList<byte[]> DataField = new ArrayList<byte[]>();
	 ArrayList<byte[]> totalData=new ArrayList<byte[]>();
	 byte[] langCode = new byte[]{101,110};
	 byte[] pinBlockFormat = new byte[]{0};
	 byte[] keyLocator = new byte[]{0,0,0,1};
	 byte[] reserved	 = new byte[]{0,0,0,0};
	 byte[] PAN = new byte[]{54,13,33,0,56,0};
	 DataField.add(langCode);
	 DataField.add(pinBlockFormat);
	 DataField.add(keyLocator);
	 DataField.add(reserved);
	 DataField.add(PAN);
	 byte[] Data = concatenateByteArrays(DataField);
	 byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
	 totalData.add(CLA);
	 totalData.add(INS);
	 totalData.add(KeypadControlP1);
	 totalData.add(ISO_PIN_BLOCK_P2);
	 totalData.add(Length);
	 totalData.add(Data);
	 totalData.add(Le);
	 byte[] commandData = concatenateByteArrays(totalData);
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 
	String response= writeOnPortAndWait(cmdByte,"non-interactive");
	byte[] cmd = getAcknowledge(response);
	 writeOnPort(cmd);
}

/**
 * Returns the script unchanged only when it starts with tag 71 or 72 and its one-byte length
 * matches the rest: "7103AABBCC" passes, 3 bytes for 6 characters. Anything else is wrapped as
 * ISSUER_SCRIPT_WRAPPER plus the hex byte count plus the script; "7104AABBCC" is 5 bytes, count
 * "5", because toHexString adds no leading zero. A string shorter than two characters throws.
 */
public static String checkIssuerScriptMalformed(String issuerScript){
	String tag="";
	String length="";
	String scriptData="";
	int len=0;
	int start=0;
	int end = issuerScript.length();
	tag = issuerScript.substring(start, start+2);
	if(tag!=null && !tag.equals("") && ((!tag.equals("71"))&&(!tag.equals("72")))){
		String issuer_script_wrapper_len=	Integer.toHexString(Hex.fromString(issuerScript).length);
		return TerminalCommandConstants.ISSUER_SCRIPT_WRAPPER+issuer_script_wrapper_len+issuerScript;
	}else{
		start = start+2;
		length = issuerScript.substring(start,start+2);
		len = Integer.parseInt(length,16);
		start=start+2;
		scriptData = issuerScript.substring(start, end);
		int scrpitdataLen = scriptData.length();
		if((len*2)==scrpitdataLen){
			return issuerScript;
		}else{
			String issuer_script_wrapper_len=	Integer.toHexString(Hex.fromString(issuerScript).length);
			return TerminalCommandConstants.ISSUER_SCRIPT_WRAPPER+issuer_script_wrapper_len+issuerScript;
		}
	}
}

/**
 * Prompts for keyed card data with a 120000 port timeout and returns the four characters after the
 * CVV. It returns "" on cancel, on no data, or when the reply is shorter than its data length. The
 * data area is read as one skipped byte, a PAN length byte and the PAN, eight characters of
 * expiry, then a CVV length byte and the CVV, all as hex of text; a PAN shorter than six
 * characters throws.
 */
public String cardDataKeyEntry() throws UnsupportedCommOperationException, IOException, InterruptedException, Exception{
	TerminalLogger.error("--- command to Card Data Keyed Entry ---");
	String response="";
	String returnResponse="";
	int start=0;
	byte[] P2 = new byte[0];
	serialPort.setTimeOut(120000);
	if(askOnlyCNOandExpDate){
		P2 = TerminalCommandConstants.cardDataKeyEntryP2_PrmptPANExpDate;
	}else{
		P2 = TerminalCommandConstants.cardDataKeyEntryP2_PrmptALLDataItem;
	}
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.E2EEINS,TerminalCommandConstants.cardDataKeyEntryP1,
			 													P2,TerminalCommandConstants.Le);
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 response = writeOnPortAndWait(cmdByte,"interactive");
	serialPort.setTimeOut(50000);
	if(response!=null && !response.equals("") && response.contains("FFFF")){
		byte[] cmd = getAcknowledge(response);
	    writeOnPort(cmd);
		TerminalLogger.error("Cancelled Key Pressed, Acknowledge to write ::"+Hex.toString(cmd));
		return "";
	}
	if(response!=null && !response.equals("") && (response.equals("05")|| response.equals("06") || response.equals("0505") || response.equals("0606")) ){
		serialPort.cancelNotify();
		Thread.sleep(100);
		cancelTxn();
		 String response1 = readDataFromPort();
	  		logger.error("Response after cancel wait command::"+response1);
	    	  return "";
	}
	
	if(response!=null && !response.equals("")){
		byte[] cmd = getAcknowledge(response);
		writeOnPort(cmd);
		TerminalLogger.error("Acknowledgement to write:: "+Hex.toString(cmd));
		int STXindex = response.indexOf("02");
		System.out.println("STXindex ::"+STXindex);
		// The reply is cut to its data area, which starts six characters after the first "02". The
		// length test above compares the whole reply with the data length only.
		int dataLen = Integer.parseInt(response.substring(STXindex+2,STXindex+6),16)*2;
		    if(response.length() < dataLen)
		    	  return "";
		       start=STXindex+6;
		       response = response.substring(start,start+dataLen);
		        
		     // check pan data length and pan data
		     start=2;
		     int panLength = Integer.parseInt(response.substring(start,start+2),16)*2;
		     System.out.println("Pan length ::"+panLength);
		     start+=2;
		     String PAN = response.substring(start,start+panLength);
		     cardEntryPAN = Ingenico350Util.convertHexToString(PAN);
		     start+=panLength;
		     // check expire date length and expiry date
		     String ExpDate = response.substring(start,start+8);
		     cardEntryExpDate = Ingenico350Util.convertHexToString(ExpDate);
		     // The halves of the converted expiry are swapped: "2512" becomes "1225".
		     cardEntryExpDate = cardEntryExpDate.substring(2, 4)+ cardEntryExpDate.substring(0, 2);
		     start+=8;
		     // check CVV Length and CVV
		     int CVVLen = Integer.parseInt(response.substring(start,start+2),16)*2;
		     System.out.println("CVV LEN ::"+CVVLen);
		     start+=2;
		     String CVV = response.substring(start,start+CVVLen);
		     cardEntryCVV = Ingenico350Util.convertHexToString(CVV);
		     start+=CVVLen;
		     System.out.println("start ::"+start);
		     System.out.println("returnResponse :: "+returnResponse.length());
		     returnResponse=response.substring(start, start+4);
		     System.out.println("returnResponse ::"+returnResponse);
		     setCardEntryPAN(cardEntryPAN);
		     setCardEntryExpDate(cardEntryExpDate);
		    setCardEntryCVV(cardEntryCVV);
		     yeseft.terminal.terminalData.put("PANFirstDigit", cardEntryPAN.substring(0, 6));
			 yeseft.terminal.terminalData.put("PANLastDigit", cardEntryPAN.substring(cardEntryPAN.length()-4, cardEntryPAN.length()));
			 yeseft.terminal.terminalData.put("PANLength", cardEntryPAN.length()+"");
			 // Card data is published as PAN + "D" + swapped expiry + CVV.
			 yeseft.terminal.terminalData.put("ICCardData", cardEntryPAN+"D"+cardEntryExpDate+cardEntryCVV);
		     
		     System.out.println("card data key entry returnResponse ::"+returnResponse);
	}
	 
	return returnResponse;
}

public String getCardEntryPAN() {
	return cardEntryPAN;
}

public void setCardEntryPAN(String cardEntryPAN) {
	this.cardEntryPAN = cardEntryPAN;
}

public String getCardEntryExpDate() {
	return cardEntryExpDate;
}

public void setCardEntryExpDate(String cardEntryExpDate) {
	this.cardEntryExpDate = cardEntryExpDate;
}

public String getRAMVersion() {
	return RAMVersion;
}

public void setRAMVersion(String RAMVersion) {
	this.RAMVersion = RAMVersion;
}

public String getSecurityFileVer() {
	return SecurityFileVer;
}

public void setSecurityFileVer(String SecurityFileVer) {
	this.SecurityFileVer = SecurityFileVer;
}

/**
 * Stores the eight characters just before the first "9000" as SecurityFileVer when "9000" is found
 * past position 0. RAMVersion is not touched here.
 */
public void readVersion() throws UnsupportedCommOperationException, IOException {
	TerminalLogger.error("--- command to Read Version ---");
	String response="";
	String returnResponse="";
	int start=0;
	int indx=0;
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.readerCommandINS,TerminalCommandConstants.readVersionP1,
			 																TerminalCommandConstants.readVersionP2,TerminalCommandConstants.Le);
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 response = writeOnPortAndWait(cmdByte,"non-interactive");
	if(response!=null && !response.equals("")){
		byte[] cmd = getAcknowledge(response);
		writeOnPort(cmd);
		 indx=response.indexOf("9000");
			if(indx>0){
				SecurityFileVer = response.substring((indx-8), indx); 
					setSecurityFileVer(SecurityFileVer);
	      }
	 
	   }
}
/**
 * The PIN timeout setting as a string; EMVTxnDataTags parses it and uses 30000 when it is null or
 * empty.
 */
public String getPINEntryTimeOut() {
	return yeseft.getEVTManager().getPropertiesBean().getPinVerificationTimeout();
}
public String getCardEntryCVV() {
	return cardEntryCVV;
}

public void setCardEntryCVV(String cardEntryCVV) {
	this.cardEntryCVV = cardEntryCVV;
}

/**
 * Sends the check count and five bitmaps, then stores each two-character result under the keys
 * "1", "2" and so on in serviceCodeDataTable. The count is the two characters after the first data
 * byte, read by Integer.valueOf as decimal, so "05" gives five entries and "0A" throws
 * NumberFormatException.
 */
public void checkServiceCode() throws UnsupportedCommOperationException, IOException {
	TerminalLogger.error("--- command to Check Service Code ---");
	String response="";
	String returnResponse="";
	int start=0;
	byte[] Len = null;
	byte[] Data = Ingenico350Util.addRequestComponents(TerminalCommandConstants.NumberOfChecks,TerminalCommandConstants.checkBitMap1,TerminalCommandConstants.checkBitMap2,
			 														TerminalCommandConstants.checkBitMap3,TerminalCommandConstants.checkBitMap4,TerminalCommandConstants.checkBitMap5);
	 Len = Hex.fromString(Integer.toHexString(Data.length));
	 
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.E2EEINS,TerminalCommandConstants.checkServiceCodeP1,
			 													TerminalCommandConstants.checkServiceCodeP2,Len,Data,TerminalCommandConstants.Le);
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 response = writeOnPortAndWait(cmdByte,"non-interactive");
	 String NoOfchecks="";
	if(response!=null && !response.equals("")){
		byte[] cmd = getAcknowledge(response);
		writeOnPort(cmd);
		TerminalLogger.error("Response received:: "+response);
		int STXindex = response.indexOf("02");
		int dataLen = Integer.parseInt(response.substring(STXindex+2,STXindex+6),16)*2;
		  if(response.length() >= dataLen){
		       start=STXindex+6;
		       response = response.substring(start,start+dataLen);
		        
		      start=2;
		      NoOfchecks = response.substring(start,start+2);
		      start = start +2;
		      for(int i = 1;i<=Integer.valueOf(NoOfchecks);i++){
		    	  serviceCodeDataTable.put(""+i, response.substring(start,start+2));
		    	  start = start+2; 
		      }
		      setServiceCodeDataTable(serviceCodeDataTable);
		
	}
}
}
public void enableCancelButton(){
	// the hospitality server and a headless terminal have no window
	if(yeseft.getEVTManager().evtWindow==null)
		return;
	// Black text marks the button as active; disableCancelButton restores the grey.
	yeseft.getEVTManager().evtWindow.btCancel.setForeground(new Color(0, 0, 0));
	yeseft.getEVTManager().evtWindow.btCancel.setEnabled(true);
}

/**
 * Greys the cancel button with (153, 153, 153) and disables it. Without a window it returns at
 * once, as enableCancelButton does.
 */
public void disableCancelButton(){
	if(yeseft.getEVTManager().evtWindow==null)
		return;
	yeseft.getEVTManager().evtWindow.btCancel.setForeground(new Color(153, 153, 153));
	yeseft.getEVTManager().evtWindow.btCancel.setEnabled(false);
}
public Hashtable getServiceCodeDataTable() {
	return serviceCodeDataTable;
}

public void setServiceCodeDataTable(Hashtable serviceCodeDataTable) {
	this.serviceCodeDataTable = serviceCodeDataTable;
}

/**
 * Resets cardExpired, sends the expiry check with one zero data byte, and reads the status word
 * two characters into the data area. 9000 means valid; 8E90, 8E91 and 8E92 set cardExpired; 8E93
 * and unknown codes only log. No reply leaves cardExpired false.
 */
public void checkExpDate() throws UnsupportedCommOperationException, IOException {
	TerminalLogger.error("--- command to Check Expiry Date ---");
	String response="";
	int start=0;
	byte[] Len = new byte[]{0x01};
	byte[] Data = new byte[]{0x00};
	String commandResponse="";
	cardExpired=false;
	byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.E2EEINS,TerminalCommandConstants.checkExpDateP1,
																TerminalCommandConstants.checkExpDateP2_onlyExpCheck,Len,Data,TerminalCommandConstants.Le);
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 response = writeOnPortAndWait(cmdByte,"non-interactive");
	if(response!=null && !response.equals("")){
		byte[] cmd = getAcknowledge(response);
		writeOnPort(cmd);
		TerminalLogger.error("Response received:: "+response);
		int STXindex = response.indexOf("02");
		int dataLen = Integer.parseInt(response.substring(STXindex+2,STXindex+6),16)*2;
		  if(response.length() >= dataLen){
			    start=STXindex+6;
			    response = response.substring(start,start+dataLen);
		     
			    start=2;
			    commandResponse = response.substring(start,start+4);
			    System.out.println("command response ::"+commandResponse);
			    if(commandResponse!=null &&  !commandResponse.equals("")){
			    if(commandResponse.equals("9000")){
			    	 logger.error("Expiry date command response : Card Valid");
			    }else if(commandResponse.equals("8E90")){
			    	logger.error("Expiry date command response : Card Expired");
			   cardExpired=true;
			    }else if(commandResponse.equals("8E91")){
				    	logger.error("Expiry date command response : Card Not yet Valid");
				    	cardExpired=true;
			    }else if(commandResponse.equals("8E92")){
				    	logger.error("Expiry date command response : Invalid track data");
				    	cardExpired=true;
			    }else if(commandResponse.equals("8E93")){
				    	logger.error("Expiry date command response : Command not valid at this point");
			    }else{
			    	logger.error("Expiry date command response :Unknown respose code "+commandResponse);
			    }
			    }
		  }
	}
}


/**
 * Same keypad layout as readAmount, but type sets both the second prompt and the text. Returns
 * "FFFF" for a cancel key, a bare acknowledge or no reply, and otherwise the converted text
 * between the status byte and "9000".
 */
public String readNumericData(byte type) throws IOException, UnsupportedCommOperationException, Exception {
	TerminalLogger.error("--- command to Read Numeric Data From Terminal ---");
	 byte[] Language = Hex.fromString(StringToHexString(yeseft.getLanguageCode()));
	 byte[] currencyCode = Hex.fromString(yeseft.getCurrencyCode()+"");
	 byte[] exponent = new byte[]{2};
	 byte[] LocalInfo = Ingenico350Util.addRequestComponents(currencyCode, currencyCode,exponent);
	 byte[] NoOfPrompt = new byte[]{2};
	 byte[] firstPromptLineNo = new byte[]{1};
	 byte[] firstPromptData = new byte[]{27,5};
	 byte[] firstPromptLen = Hex.fromString(Integer.toHexString(firstPromptData.length));
	 byte[] secondPromptLineNo = new byte[]{2};
	 byte[] secondPromptData = new byte[]{27,type};
	 byte[] secondPromptLen = Hex.fromString(Integer.toHexString(secondPromptData.length));
	 // Unlike readAmount, the prompt and text blocks carry no line numbers, and Data leaves out
	 // the language and currency block and uses echo mode 2.
	 byte[] promptData = Ingenico350Util.addRequestComponents(NoOfPrompt, firstPromptLen, firstPromptData, secondPromptLen, secondPromptData);
	 byte[] NoofText = new byte[]{1};
	 byte[] firstTextLineNo = new byte[]{1};
	 byte[] firstTextData = new byte[]{27,type};
	 byte[] firstTextLen = Hex.fromString(Integer.toHexString(firstTextData.length));
	 byte[] textData = Ingenico350Util.addRequestComponents(NoofText, firstTextLen, firstTextData);
	 byte[] Echo = new byte[]{2};
	 byte[] timeOut = new byte[]{-22,96};
	 byte[] Data = Ingenico350Util.addRequestComponents(promptData,textData,Echo,timeOut);
	 byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,TerminalCommandConstants.readKeypadINS,TerminalCommandConstants.readKeypadP1,
			 														TerminalCommandConstants.readKeypad_Read_Numeric_Data_P2, Length, Data, TerminalCommandConstants.Le );
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 String response = writeOnPortAndWait(cmdByte,"interactive");
	
	if(response!=null && !response.equals("") && response.contains("FFFF"))
	{
		byte[] cmd = getAcknowledge(response);
		writeOnPort(cmd);
		TerminalLogger.error("Cancelled Key Pressed, Acknowledge to write ::"+Hex.toString(cmd));
		return "FFFF";
	}
	if(isNoDataReply(response)){
		serialPort.cancelNotify();
		Thread.sleep(100);
		cancelTxn();
		 String response1 = readDataFromPort();
	  		logger.error("Response after cancel wait command::"+response1);
	    	  return "FFFF";
	
	}else{
	 byte[] cmd = getAcknowledge(response);
	 writeOnPort(cmd);
 	TerminalLogger.error("Acknowledge to write ::"+Hex.toString(cmd));
		// The value is the hex between the status byte and the first "9000", converted to text; a
		// reply without "9000" makes substring throw.
		String status = response.substring(index+2, response.indexOf("9000"));
		if(status!=null && !status.equals("")){
			return Ingenico350Util.convertHexToString(status);
		}else
			return "";
 	
	}
	
}

/**
 * Sends INS 8, P1 0, P2 2 with a fixed two-byte language, which replaces the one just read,
 * followed by the byte 3 and a fixed modulus. The reply is only printed, with no acknowledge, and
 * "" is returned in every case.
 */
public String keypadControl() throws UnsupportedCommOperationException, IOException {
	TerminalLogger.error("--- command to Read Numeric Data From Terminal ---");
	 byte[] Language = Hex.fromString(StringToHexString(yeseft.getLanguageCode()));
	 Language = new byte[] {101,110};
	 String modulus ="B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597";
	 byte[] mod = Hex.fromString(modulus);
	 byte[] ExpCode = new byte[]{3};
	 byte[] Data = Ingenico350Util.addRequestComponents(Language,ExpCode,mod);
	 byte[] keypadControlINS = new byte[]{8};
	 byte[] P1 = new byte[]{0};
	 byte[] P2 = new byte[]{2};
	 byte[] Length = Hex.fromString(Integer.toHexString(Data.length));
	 byte[] commandData = Ingenico350Util.addRequestComponents(TerminalCommandConstants.CLA,keypadControlINS,P1,
			 														P2, Length, Data, TerminalCommandConstants.Le );
	 TerminalLogger.error("Command with out DLE Character:: "+Hex.toString(commandData));
	 String command = Ingenico350Util.createAPDUCommand(commandData);
	 byte[] cmdByte = Hex.fromString(command);
	 String response = writeOnPortAndWait(cmdByte,"non-interactive");
	
	if(response!=null && !response.equals("")){
		System.out.println("**** Response of keypadControl::"+response);
	}
	return "";
	
}

/**
 * Rebuilds chip track "57" into the separated form "3B" + hex of the part before 'D' + "3D" + hex
 * of the rest, without the trailing "3F" the start methods add. It records entry mode 2 on the
 * device and in "9F39" and sets chipRefundFlag. A missing "57" makes the Hashtable put throw
 * NullPointerException, and a track without 'D' throws at substring.
 */
public void partialRefund() throws Exception{
	logger.error("Processing refund as partial approval.");
	trackDataTable.put("02", populateDataTable.get("57"));
	 logger.error(" Magnetic Card Data returned ");
	 String track2Data="";
	 byte[] FinalAdded0x30= new byte[0];
	 String PEM = new String();
	 byte[] track2InHex =new byte[0];
		PEM = String.valueOf(2);
		 if(trackDataTable.get("02")!=null){
			 track2Data =(String)trackDataTable.get("02");
			 String Track2Part1 = StringToHex(track2Data.substring(0,track2Data.indexOf("D")));
			 String Track2Part2 = StringToHex(track2Data.substring(track2Data.indexOf("D")+1,track2Data.length()));
			 track2InHex = track2Data.getBytes();
			 
			 String track2WithStartSen = "3B"+Track2Part1+"3D"+Track2Part2;
			  serialPortConnectioniPP350.setTrack2(track2WithStartSen);
			  yeseft.setChipStripeOrKeyed(2);
			  yeseft.terminal.terminalData.put("PEM_VX820","91");
			  populateDataTable.put("9F39", PEM);
			  yeseft.chipRefundFlag=true;
		 }
}


/**
 * Replaces track "02" with the given hex; a null argument throws NullPointerException from
 * Hashtable.
 */
public void resetTrackDataTable(String trackData){
	trackDataTable.put("02", trackData);
	
}

}
