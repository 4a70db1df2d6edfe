package MelviRo.Ingenico.P2Pfileloader;

import MelviRo.Ingenico.Ingenico350Util;
import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import yes.util.Hex;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Builds the pinpad file-system commands. Each prepare method returns a complete frame, except
 * prepareWriteFileBlocks.
 */
public class PrepareCFSCommands {

	Logger TerminalLogger;

	public PrepareCFSCommands(Logger TerminalLogger) {
		this.TerminalLogger = TerminalLogger;
	}

	/**
	 * This method prepare format for open session.
	 * 
	 * @return
	 */
	public byte[] prepareOpenSession() {

		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.openSessionLength,
				P2PCommandConstants.OpenSession,
				P2PCommandConstants.openSessionTarget);
		TerminalLogger.error("Open session Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}

	/**
	 * This method prepare format for close session.
	 * 
	 * @return
	 */
	public byte[] prepareCloseSession() {
		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.closeSessionLength,
				P2PCommandConstants.CloseSession);
		TerminalLogger.error("Close session Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}

	/**
	 * This method prepare format for file download request.
	 * 
	 * @return
	 */
	public byte[] prepareFileDwnldReq() {
		System.out.println("Inside prepareFileDwnldReq");
		// The 12-character name becomes 12 bytes, and reqFileDwnldLength (17) counts on that.
		byte[] FileName = Hex
				.fromString(TerminalTxnProcessingCommands
						.StringToHexString(P2PCommandConstants.reqFileDwnldFileName));
		System.out.println("File Name :" + Hex.toString(FileName));
		// This size and the blocks from prepareWriteFileBlocks both come from
		// FileLoader.getFileContent(), so they agree only if the content is unchanged in between.
		int len = FileLoader.getFileContent().length;
		System.out.println("len ::" + len);
		byte[] length = Ingenico350Util.prepandZeros(
				Hex.fromString(Integer.toHexString(len)), 4);
		// The size is sent in the reverse order of length. If length is 00 00 13 88 for a
		// 5000-byte file, the field is 88 13 00 00.
		byte[] reqLengthField = { length[3], length[2], length[1], length[0] };
		System.out.println("Lenght ::" + Hex.toString(length));

		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.reqFileDwnldLength,
				P2PCommandConstants.ReqtoWriteFile, FileName, reqLengthField);
		TerminalLogger.error("Request File Download Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}
	
	/**
	 * This method prepare format for file write.
	 * @return 
	 * @throws Exception 
	 * @throws IOException 
	 * 
	 */
	public ArrayList<byte[]> prepareWriteFileBlocks() throws IOException, Exception {
		
		byte[][] chunckArray = new byte[0][] ;
		// Holds unwrapped command data. The caller passes each element through prepareCmdBytes
		// before sending it.
		ArrayList<byte[]> eachChunkData = new ArrayList<byte[]>() ; 
		
		byte[] FileContent = FileLoader.getFileContent();
		if ( FileContent.length > 0)
			chunckArray = divideArray(FileContent, P2PCommandConstants.chunckSize);
		
		for (int i = 0; i < chunckArray.length; i++) {
			System.out.println("chunk len :" + chunckArray[i].length);
			
			// The length counts the command byte plus the chunk, so 1024 gives 1025 = 0x0401, sent
			// as 01 04. For a 2500-byte file the chunks are 1024, 1024 and 452, and the last
			// length, 453, is sent as C5 01.
			byte[] Length = Ingenico350Util.prepandZeros(
					Hex.fromString(Integer.toHexString(chunckArray[i].length + 1)),
					2);
			System.out.println("Lenght ::"
					+ Hex.toString(Length));
			byte[] reqLength = {Length[1], Length[0]};
			
			byte[] commandData = Ingenico350Util.addRequestComponents(
					P2PCommandConstants.CLA, P2PCommandConstants.INS,
					P2PCommandConstants.DwnldCmdIdentifier,
					reqLength,
					P2PCommandConstants.WriteFileBlock,
					chunckArray[i]);
			eachChunkData.add(commandData) ;
			TerminalLogger.error("Write File Block chunk "+ i +" Commnad Data :"
					+ Hex.toString(commandData));
		}
		
		
		
		return eachChunkData;
	}

	/**
	 * This method prepare format for add file.
	 * 
	 * @return
	 */
	public byte[] prepareAddFile() {

		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.addFileLength, P2PCommandConstants.AddFile);
		TerminalLogger.error("Add File Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}

	/**
	 * This method prepare format for delete file.
	 * 
	 * @return
	 */
	public byte[] prepareDeleteFile() {
		byte[] FileName = Hex
				.fromString(TerminalTxnProcessingCommands
						.StringToHexString(P2PCommandConstants.reqFileDwnldFileName));
		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.deleteFileLength,
				P2PCommandConstants.DeleteFile, FileName);
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}

	/**
	 * This method prepare format for De-fragment CFS.
	 * 
	 * @return
	 */
	public byte[] prepareDefragCFS() {

		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.defrageFileLength,
				P2PCommandConstants.DefregCFS);
		TerminalLogger.error("De-Fragement Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}

	/**
	 * This method prepare format for List CFS Files.
	 * 
	 * @return
	 */
	public byte[] prepareListCFSFiles() {
		byte[] commandData = Ingenico350Util.addRequestComponents(
				P2PCommandConstants.CLA, P2PCommandConstants.INS,
				P2PCommandConstants.DwnldCmdIdentifier,
				P2PCommandConstants.listCFSFilesLength,
				P2PCommandConstants.ListCFSFiles);
		TerminalLogger.error("List CFS Files Commnad Data :"
				+ Hex.toString(commandData));
		commandData = prepareCmdBytes(commandData);
		return commandData;
	}
	
	  /** 
	  * A helper method to divide a byte array into chunks. Returns a two-dimensional
	  * array with each element holding a maximum of 'chunksize' elements. 
	  * @param   source       Source array 
	  * @param   chunksize    Size of a chunk to be extracted 
	  * @return  A two-dimensional array with chunks 
	  * @throws IOException 
	  * @throws Exception 
	  */ 
		public static byte[][] divideArray(byte[] source, int chunksize) throws IOException, Exception 
	 	  	{ 
		 	// ceil(2500 / 1024) gives 3 rows. Every row is first sized to chunksize, and the last
		 	// one is replaced by the 452-byte remainder. An exact multiple keeps all rows full,
		 	// and an empty source gives zero rows.
		 	byte[][] ret = new byte[(int)Math.ceil(source.length / (double)chunksize)][chunksize]; 

		 	int start = 0; 

		 	for(int i = 0; i < ret.length; i++) 
		 	{ 
		 	// Only the last chunk can be shorter than chunksize.
		 	if(start + chunksize > source.length) 
		  { 
		  	ret[i] = new byte[source.length - start]; 
		  	System.arraycopy(source, start, ret[i], 0, source.length - start); 
		  	
		  } 
		  else 
		  { 
		  		System.arraycopy(source, start, ret[i], 0, chunksize); 
		  		
		  } 
		  start += chunksize; 
	 }
		 	
		
		 	return ret; 
	 	  	}
	
	  /** 
		  * This method wraps the command data into a complete command
		  * which could be send over port. 
		  * @param   commandData 
		  * @return 	complete command 
		     */ 
		public static byte[] prepareCmdBytes(byte[] commandData) {
			
			// createAPDUCommand yields a hex string, which is turned back into bytes here.
			String command = Ingenico350Util.createAPDUCommand(commandData);
	
			byte[] cmdByte = Hex.fromString(command);
	
			return cmdByte;
		}

}
