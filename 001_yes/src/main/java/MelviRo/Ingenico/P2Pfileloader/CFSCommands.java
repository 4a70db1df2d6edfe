package MelviRo.Ingenico.P2Pfileloader;

import MelviRo.Ingenico.Driver.MelviRoSerialPort;
import MelviRo.Ingenico.Ingenico350Util;
import MelviRo.Ingenico.TerminalInitializeriPP350;
import yes.util.Hex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * This class prepare the parsed response into format to send the command to the
 * Terminal.
 */
public class CFSCommands {

	MelviRoSerialPort serialPort;
	String parsedResponse;
	byte ackByte[];
	String baseDir;
	int instanceID ;
	private Logger logger;
	private Logger TerminalLogger;
	private int logLevel = 4;
	PrepareCFSCommands prepareCFSCommands;
	String CFSResponse;
	Hashtable returnCodeValue;

	/**
	 * Set once a nested restart has already run the whole sequence, so the outer startCFSCommands
	 * returns instead of repeating the steps. Nothing shown here ever resets it to false.
	 */
	boolean flowCompleted = false; 

	public CFSCommands(MelviRoSerialPort serialPort, String baseDir) {
		this.serialPort = serialPort;
		this.baseDir= baseDir;
		logger = Logger.getLogger(baseDir + "/logs");
		TerminalLogger = TerminalInitializeriPP350.logger;
		prepareCFSCommands = new PrepareCFSCommands(TerminalLogger);
		cfsReturnCodes();
	}

	
	/**
	 * This method send commands to pinpad and returns success or failure of
	 * methods.
	 * @return 
	 */
	public boolean startCFSCommands(){
		// The order matters: open the session, request the file, write it block by block, add it,
		// close the session, then defragment. Any exception ends the sequence and returns false.
		try {
			logger.error("Inside startCFSCommands");
			openSession();
			requestFileDownload();
			// The flag is checked after each step, so this outer call ends once a nested restart
			// has run the whole sequence.
			if ( flowCompleted )
				return true ;
			writeFileBlocks();
			if ( flowCompleted )
				return true ;
			addFile();
			if ( flowCompleted )
				return true ;
			closeSession();
			if ( flowCompleted )
				return true ;
			deFragementCFS();
			TerminalLogger.error("---- End CFS Commands ----");
			 // Gives the pinpad pinpadRestartTime (30000 ms) to come back before true is returned.
			 Thread.sleep(P2PCommandConstants.pinpadRestartTime);
			return true;
		} catch (Exception e) {
			logger.error("Exception while Writing CFS Commands");
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * This method open the session for CFS command.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */

	public void openSession() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- CFS Open Session ----");
		byte[] cmdByte = prepareCFSCommands.prepareOpenSession();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);

	}

	/**
	 * This method close the session for CFS command.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void closeSession() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- CFS Close Session ----");
		byte[] cmdByte = prepareCFSCommands.prepareCloseSession();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);
	}

	/**
	 * This method to request file download.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void requestFileDownload() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- Request File Download ----");
		byte[] cmdByte = prepareCFSCommands.prepareFileDwnldReq();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);
	}

	/**
	 * This method write file blocks for CFS command.
	 * 
	 * @throws IOException
	 * @throws Exception 
	 */
	public void writeFileBlocks() throws IOException, Exception {
		TerminalLogger.error(" ---- Write File Blocks ----");
		ArrayList<byte[]> fileBlocks = new ArrayList<byte[]>();
		fileBlocks = prepareCFSCommands.prepareWriteFileBlocks();
		
		for ( int i = 0; i < fileBlocks.size(); i++) {
			byte[] cmdByte = PrepareCFSCommands.prepareCmdBytes(fileBlocks.get(i));
			TerminalLogger.error("Chunk " + i + " Command Bytes to Write On Port :"
					+ Hex.toString(cmdByte));
			parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
			CFSCommandResponse(parsedResponse);
			if ( flowCompleted )
				return ;
		}
		
		
	}

	/**
	 * This method add file of CFS.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void addFile() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- Add File ----");
		byte[] cmdByte = prepareCFSCommands.prepareAddFile();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);

	}

	/**
	 * This method deletes the file.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void deleteFile() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- Delete File ----");
		byte[] cmdByte = prepareCFSCommands.prepareDeleteFile();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);
	}
	/**
	 * This method deFragment The CFS files.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	
	public void deFragementCFS() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- De-Fragement CFS ----");
			byte[] cmdByte = prepareCFSCommands.prepareDefragCFS();
			TerminalLogger
					.error("Command Bytes to Write On Port :" + Hex.toString(cmdByte));
			parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
			CFSCommandResponse(parsedResponse);
	}

	/**
	 * This method get the list of CFS files.
	 * 
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void listCFSFiles() throws UnsupportedCommOperationException,
			IOException, InterruptedException {
		TerminalLogger.error(" ---- List CFS Files ----");
		byte[] cmdByte = prepareCFSCommands.prepareListCFSFiles();
		TerminalLogger.error("Command Bytes to Write On Port :"
				+ Hex.toString(cmdByte));
		parsedResponse = writeOnPortAndWait(cmdByte, "non-interactive");
		CFSCommandResponse(parsedResponse);
	}

	/**
	 * This method write the command on port and wait for response.
	 * 
	 * @param cmdByte
	 * @param cmdType
	 * @return
	 * @throws UnsupportedCommOperationException
	 * @throws IOException
	 */
	public String writeOnPortAndWait(byte[] cmdByte, String cmdType)
			throws UnsupportedCommOperationException, IOException {
		// Waits up to 2000 ms for the pinpad's reply.
		byte response[] = serialPort.physicalLayer(cmdByte, 2000, cmdType);
		// A reply is stripped of DLE characters, logged, acknowledged to the pinpad and returned.
		// A null reply returns "" and is not acknowledged.
		if (response != null && !response.equals("")) {
			parsedResponse = Ingenico350Util.removeDLECharacters(response);
			TerminalLogger.error("Received Response :" + parsedResponse);
			ackByte = Ingenico350Util.getAcknowledge(parsedResponse);
			TerminalLogger.error("Write Acknowledgement to port :"
					+ Hex.toString(ackByte));
			// Acknowledged the response to Pinpad.
			writeOnPort(ackByte);
			return parsedResponse;
		}
		return "";
	}
	/**
	 * This method write the command to port.
	 * 
	 * @param cmd
	 * @throws IOException
	 */
	public void writeOnPort(byte[] cmd) throws IOException {
		serialPort.physicalLayerWriteOnly(cmd, 2000);
	}

	public void CFSCommandResponse(String parsedResponse)
			throws InterruptedException, UnsupportedCommOperationException, IOException {
		// The response is handled as hex text. A return code is read only if an "FA" or "FB"
		// marker appears after position 0 and the text ends with "03". Anything else, including
		// the "" returned when there is no reply, is ignored.
		int FAIndex = parsedResponse.indexOf("FA");
		int FBIndex = parsedResponse.indexOf("FB");
		int index = 0;
		if (FAIndex > 0 || FBIndex > 0) {
			// "FA" is used whenever it is present, even if "FB" comes earlier.
			if (FAIndex > 0)
				index = FAIndex;
			else if (FBIndex > 0)
				index = FBIndex;

			if (parsedResponse.endsWith("03")) {
				// Drops the two marker characters and the last four characters. For example,
				// "xxFA" + body + "yy03" leaves body.
				CFSResponse = parsedResponse.substring(index + 2,
						parsedResponse.length() - 4);
				TerminalLogger.error("CFS Response :"
						+ Ingenico350Util.AddedSpace(CFSResponse));

				if (CFSResponse != null && !CFSResponse.equals("")) {

					// The return code is characters 6 to 7 of CFSResponse, after 4 characters of
					// length and 2 of ACK/NAK. A shorter body throws
					// StringIndexOutOfBoundsException.
					int length = 4;
					int ACKorNAK = 2;
					int startindex = length + ACKorNAK;

					String retunCode = CFSResponse.substring(startindex,
							startindex + 2);
					// Parsed as unsigned, then narrowed to a signed byte: "F5" is 245, giving -11;
					// "FE" gives -2, "FD" gives -3 and "FF" gives -1.
					Integer intcode = Integer.parseInt(retunCode, 16);
					
					// The return code is a signed byte on the terminal side.
					TerminalLogger.error("Response code :"
							+ returnCodeValue.get(new Integer(intcode.byteValue())));

					// -11 and -2 restart the sequence. Any other negative code ends it with an
					// IOException; other codes are just printed and the sequence carries on.
					if (intcode.byteValue() == 0)
						System.out.println("Successful");
					else if (intcode.byteValue() == -11) {
						System.out.println("De-fragementation to perform");
						deFragementCFS();
						Thread.sleep(P2PCommandConstants.pinpadRestartTime);
						setUpLink();
						if (!startCFSCommands())
							throw new IOException("CFS command sequence failed after restart");
						flowCompleted = true ;
						return ;
					}
					else if (intcode.byteValue() == -2) {
						System.out.println("File already exist");
						deleteFile();
						deFragementCFS();
						Thread.sleep(P2PCommandConstants.pinpadRestartTime);
						setUpLink();
						if (!startCFSCommands())
							throw new IOException("CFS command sequence failed after restart");
						flowCompleted = true ;
						return ;
					}
					else if (intcode.byteValue() == -3)
						System.out.println("Not Enough Memory");
					else if (intcode.byteValue() == -1)
						System.out.println("No Opened session");
					if (intcode.byteValue() < 0)
						throw new IOException("CFS command failed: "
								+ returnCodeValue.get(new Integer(intcode.byteValue())));

				}
			}

		}

	}

	/**
	 * Keys are the signed byte values, so they match intcode.byteValue() in CFSCommandResponse.
	 */
	public void cfsReturnCodes() {
		returnCodeValue = new Hashtable();
		returnCodeValue.put(new Integer(0), "Successful command");
		returnCodeValue.put(new Integer(1), "Session already opened");
		returnCodeValue.put(new Integer(2), "Last block/ last data");
		returnCodeValue.put(new Integer(-1), "No opened session");
		returnCodeValue.put(new Integer(-2), "File already exists");
		returnCodeValue.put(new Integer(-3), "Not enough memory");
		returnCodeValue.put(new Integer(-4), "Code file size has been reached");
		returnCodeValue.put(new Integer(-5), "Signature check fails");
		returnCodeValue.put(new Integer(-6), "No request download file");
		returnCodeValue.put(new Integer(-7), "File does not exist");
		returnCodeValue.put(new Integer(-8), "File download not complete");
		returnCodeValue.put(new Integer(-9), "No code file added");
		returnCodeValue.put(new Integer(-10), "Authentication fails");
		returnCodeValue.put(new Integer(-11), "De-fragmentation to perform");
		returnCodeValue.put(new Integer(-32), "Battery too low to open session");
		returnCodeValue.put(new Integer(-33), "Invalid target device");
		returnCodeValue.put(new Integer(-34), "Command data too long");
	}
	/**
	 * Sends the set-up-link frame to the pinpad and acknowledges it.
	 * 
	 * @throws UnsupportedCommOperationException 
	 * @throws IOException 
	 */
	public void setUpLink() throws UnsupportedCommOperationException, IOException{
		byte[] setUPLink = { 0x02, 0x00, 0x02, (byte)0xFE, (byte)0xFE, 0x03};	
		// The frame is sent with a 1000 ms timeout.
		serialPort.physicalLayer(setUPLink, 1000, "non-interactive"); 
		// The single byte 6 (ASCII ACK) acknowledges the reply and is written with a 10000 ms
		// timeout.
		byte[] cmd = {6};
		serialPort.physicalLayerWriteOnly(cmd, 10000); 
		Ingenico350Util.controlCharacter1= true;
	}

}
