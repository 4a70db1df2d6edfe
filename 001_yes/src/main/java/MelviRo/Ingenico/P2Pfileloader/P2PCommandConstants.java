/*
 * Fixed bytes that PrepareCFSCommands joins into each CFS command: class, instruction and
 * identifier prefix, a two-byte low-byte-first length, a sub-command code and any payload; also
 * the file chunk size and restart pause.
 */
package MelviRo.Ingenico.P2Pfileloader;

/**
 * This class file contains command constants.
 */
public class P2PCommandConstants {

	public static byte[] CLA = { (byte) 0xFF };
	public static byte[] INS = { (byte) 0x80 };
	public static byte[] DwnldCmdIdentifier = { (byte) 0xEC };
	/**
	 * A full 1024-byte chunk gets length 1025, sent as 01 04.
	 */
	public static int chunckSize = 1024;
	public static int pinpadRestartTime = 30000;

	public static byte[] OpenSession = { 0x01 };
	public static byte[] CloseSession = { 0x02 };
	public static byte[] ReqtoWriteFile = { 0x03 };
	public static byte[] WriteFileBlock = { 0x04 };
	public static byte[] DeleteFile = { 0x05 };
	public static byte[] AddFile = { 0x06 };
	public static byte[] DefregCFS = { 0x0C };
	public static byte[] ListCFSFiles = { 0x0B };

	public static byte[] openSessionLength = { 0x02, 0x00 };
	public static byte[] openSessionTarget = { 0x00 };

	public static byte[] closeSessionLength = { 0x01, 0x00 };

	/**
	 * 17 bytes: code byte, 12-character file name, 4-byte file size.
	 */
	public static byte[] reqFileDwnldLength = { 0x11, 0x00 };
	public static String reqFileDwnldFileName = "E2ECFG0001P0";

	public static byte[] addFileLength = { 0x01, 0x00 };

	public static byte[] deleteFileLength = { 0x0D, 0x00 };

	public static byte[] defrageFileLength = { 0x01, 0x00 };

	public static byte[] listCFSFilesLength = { 0x01, 0x00 };
	
	
}
