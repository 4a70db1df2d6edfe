/*
 * Lets a pin pad be driven over TCP in place of a serial port: Connect listens on pinPadPort and
 * takes one client, write and Read move bytes over its streams, and parseResponse rebuilds each
 * reply as an ACK/STX framed message. Outgoing commands get a length prefix from FormCommand.
 * physicalLayer and physicalLayerAdvanced pass non-empty reads to parseResponse and call Connect
 * again once Read or write has set connectionBreaked. The streams, the shared buffer serialData
 * and its fill count are instance state, and Connect must run before write or Read because both
 * use portOut and portIn directly.
 */
package MelviRo.drivers.Ethernet;

import MelviRo.Ingenico.Driver.MelviRoSerialPort;
import MelviRo.Ingenico.Ingenico350Util;
import yes.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.comm.UnsupportedCommOperationException;

public class MelviRoEthernet extends MelviRoSerialPort
{
	
		
		public Socket socket = null;
		public ServerSocket srvSocket = null;		
		public String previousResponse;
		static byte bCommandInBytestoRead[];
		/**
		 * Milliseconds used both for accept in Connect and for each blocking read; setTimeOut
		 * changes it.
		 */
		private int socketTimeOut = 50000; 
		private OutputStream portOut;
		private OutputStream portOutClient;
		private InputStream portIn;
		/**
		 * Number of bytes of serialData filled by the current Read; reset to 0 before each
		 * physicalLayer read and after each copy out.
		 */
		private int serialDataBytesAvailable;
	    private byte[] serialData;
	    public static boolean flag = false;
	    public boolean isClosed=false;
	    public int pinPadPort=0;
	    public MelviRoEthernet IPObject = null;
	    /**
	     * When set, the next physicalLayerWriteOnly writes without locking this, so a cancel can
	     * go out while a synchronized physicalLayer call holds the lock waiting in Read.
	     */
	    private boolean cancelNotifyFlag = false;
	    /**
	     * Hex strings that parseResponse joins around each reply; the LRC is always sent as the
	     * fixed value 00.
	     */
	    private String ack= "06";
	    private String stx = "02";
	    private String etx= "03";
	    private String controlChar = "FA";
	    private String LRC = "00";
	    /**
	     * Set when a read hits end of stream or a write or read sees a reset or abort; the
	     * physical layer calls then reconnect.
	     */
	    private boolean connectionBreaked = false;
	    private boolean eventgenerated = true;


	
	
	public MelviRoEthernet () 
	{
		serialData = new byte[2048];
		serialDataBytesAvailable = 0;
	}
		
	
	
	@Override
	public synchronized byte[] physicalLayer(byte[] command, int timeout, String cmdType) throws UnsupportedCommOperationException, IOException 
	{
		serialDataBytesAvailable = 0;
		String sFinalString = "";
		String sDataRead = "";
			// A single ACK byte (06), a null command or an empty one is not sent, and the call
			// only reads.
			if(command != null && command.length != 0 && (!Hex.toString(command).equals("06")))
			{	

				command = FormCommand(command);				
				write(command);
				
			}
		// Blocks for up to socketTimeOut; an empty result means a timeout, an error or a closed
		// peer.
		sDataRead = Read();
		
		if(sDataRead !=null && !sDataRead.trim().equals(""))
		{	
			return parseResponse(sDataRead);
		}
		else if(connectionBreaked){			
			System.out.println("Going to Connect....");
			Connect();
		}
		
		// Null is returned both when nothing arrived and after a reconnect, so callers must retry
		// themselves.
		return null;
	}
	
	
	@Override
	public void physicalLayerWriteOnly(byte[] command, int timeout) throws IOException
	{
		if(command != null && command.length != 0 && (!Hex.toString(command).equals("06")))
		{
			command = FormCommand(command); 
			
			if(cancelNotifyFlag)
			{
				write(command);
				cancelNotifyFlag = false;
			}
			else
			{
				synchronized (this) {
					System.out.println("INSIDE synchronized block;::");
					write(command);					
				}
			}
		}
	}
	
	@Override
	public void cancelNotify(){
		cancelNotifyFlag =true;
	}
	
	public void cancelTxn(){
		// A fixed five-byte input is turned into an APDU and sent with a length prefix; any
		// exception is ignored, so the cancel is best effort.
		byte[] input = {(byte)0xff, 0x0b, 0, 0, 0};
		String command = Ingenico350Util.createAPDUCommand(input);	
		byte[] cmdByte = Hex.fromString(command);

		try {			
			cmdByte = FormCommand(cmdByte);
			write(cmdByte);
		} catch (Exception e) {
		}
		
	}
	public String Connect()
	{
		String sConnectionStatus = null;				
		// retry until a pin pad connects
		while (sConnectionStatus == null) {
			try{
				System.out.println("IP driver connecting. Socket TimeOut period in milisec::"+socketTimeOut);
				System.out.println("pinPadPort ::"+pinPadPort);
				// A fresh listener is opened on each attempt, since the finally block closes it
				// every time.
				srvSocket = new ServerSocket(pinPadPort);
				srvSocket.setSoTimeout(socketTimeOut);
				// Waits up to socketTimeOut for the pin pad; a timeout throws, so the loop tries
				// again.
				socket = srvSocket.accept();
				portIn = socket.getInputStream();
				portOut = socket.getOutputStream();
				portOut.flush();
				socket.setSoTimeout(socketTimeOut);
				socket.setKeepAlive(true);
				connectionBreaked = false;
				sConnectionStatus = "Connected";
			
			}	catch(Exception ex){											
				System.out.println("Problem in socket connection ..."+ex.getMessage());
				if(sConnectionStatus!= null && !sConnectionStatus.equals("")){
				
				}
				else{
					connectionBreaked = true;
					try{									
						 srvSocket.close();
					     socket.close();
			             portIn.close();
			             portOut.close();
					}catch(Exception io){
						io.printStackTrace();
					}
					try{
						// Pauses one second between failed attempts so the loop does not spin.
						Thread.sleep(1000);
					}catch(Exception e){}
				}
			}finally {
				try{
				  // Runs after success too, so only the accepted socket stays open and the
				  // listener must be rebuilt on the next Connect.
				  if (srvSocket != null) srvSocket.close();
				}catch(IOException e){}
			}
		}
		return sConnectionStatus;
	}
	
	public byte[] FormCommand(byte[] DATA) throws IOException{	
		// The data length is turned into a hex string and passed to calculateLength1, and the
		// prefix it returns goes before the data unchanged.
		byte[] lengthPrefix = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));
		ByteArrayOutputStream concatenated = new ByteArrayOutputStream();
		concatenated.write(lengthPrefix);
		concatenated.write(DATA);				
		DATA = concatenated.toByteArray();
		return DATA;
	}	
	public void write(byte commmand[]) throws IOException
	{
		try{
			portOut.flush();
			portOut.write(commmand);	
		}
		catch(SocketTimeoutException ste)
		{
			System.out.println("SocketTimeoutException ::"+ste.getMessage());
		}
		catch(SocketException se)
		{
			System.out.println("SocketException ::"+se.getMessage());
			// Only reset or abort messages mark the link broken; a timeout or any other socket
			// error is logged and the write returns as if done.
			if(se.getMessage().toLowerCase().contains("connection reset") || se.getMessage().toLowerCase().contains("connection abort")){
				connectionBreaked = true;
				try{ 
				    socket.close();
					srvSocket.close();
		            portIn.close();
		            portOut.close();
				}catch(Throwable e)
				{
					throw e;
				}
			}
		}
		catch(IOException io)
		{
			System.out.println("Write() IOException......");
			io.printStackTrace();
			throw io;
		}
		catch(Exception e)
		{
			System.out.println("Write() Exception......");
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	
	public String Read() throws UnsupportedCommOperationException, IOException
	{		
		String finalResult = "";
		
		int i = 0;		
		try{
			// The first read blocks; more reads follow only while available() reports waiting
			// bytes and the 2048-byte buffer has room. The 100 ms sleep gives the rest of a reply
			// time to arrive.
			do {
				int dataIn = portIn.read(serialData, serialDataBytesAvailable,
						serialData.length - serialDataBytesAvailable);
				// A return of -1 means the peer closed the connection.
				if (dataIn < 0) {
					connectionBreaked = true;
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (dataIn > 0)
					serialDataBytesAvailable += dataIn;
			} while (portIn.available() > 0 && serialDataBytesAvailable < serialData.length);
	
			if (portIn.available() == 0) {
			}
		}catch(SocketTimeoutException ste){
			System.out.println("SocketTimeoutException ::"+ste.getMessage());			
		}catch(SocketException se){
			System.out.println("SocketException ::"+se.getMessage());
			if(se.getMessage().toLowerCase().contains("connection reset") || se.getMessage().toLowerCase().contains("connection abort")){
				connectionBreaked = true;
					try{					       
					     socket.close();
						 srvSocket.close();
			             portIn.close();
			             portOut.close();					
					}catch(Throwable e){
						throw e;
					}
			}
			
			return "";			
		}catch(IOException io){
			System.out.println("Inside IO Exception...");
			io.printStackTrace();
			System.out.println("IO Exception type ::"+io.getMessage());
			return "";	
		}
		
		
		if (serialDataBytesAvailable == 0)
			return "";
		
		byte[] outData = new byte[serialDataBytesAvailable];
		for (int ix = 0; ix < serialDataBytesAvailable; ix++) 
		{
			outData[ix] = serialData[ix];
		}
		// Resets the count so the next Read fills the buffer from the start.
		serialDataBytesAvailable = 0;
		// Returned as hex text, two characters per byte, which parseResponse slices by character
		// position.
		return Hex.toString(outData);
		
	}
	
	@Override
	public synchronized byte[] physicalLayerAdvanced(int timeout, String cmdType, boolean onlyRead, boolean flush) throws UnsupportedCommOperationException, IOException
	{
		serialDataBytesAvailable = 0;
			String sDataRead = "";
			sDataRead = Read();
			if(sDataRead!=null && !sDataRead.equals(""))
			{	
				return parseResponse(sDataRead);
			}
			else if(connectionBreaked){
				System.out.println("Going to Connect in physical layer advance");
				Connect();

			}
		return null;
	}
	
	public static boolean checkConnection()
	{
		// Always reports no connection.
		return false;
	}
	
	public String checkConnection_Temp() throws UnsupportedCommOperationException, IOException
	{
		byte response[] = new byte[0];
		// Sends a fixed four-byte command through physicalLayer, which adds the length prefix; the
		// response is null if nothing arrived.
		byte setUPLink[] = new byte[4];
		setUPLink[0] = 0x00;
		setUPLink[1] = 0x02;
		setUPLink[2] = (byte)0xFE;
		setUPLink[3] = (byte)0xFE;
		response = physicalLayer(setUPLink, 10000, "non-interactive");
		return Ingenico350Util.removeDLECharacters(response);
	}
	
	@Override
	public void setTimeOut(int socketTimeOut)
	{
		try{
			this.socketTimeOut = socketTimeOut;
			// The new value is stored first, so a closed or null listener or socket still gets it
			// on the next Connect; errors are ignored.
			srvSocket.setSoTimeout(socketTimeOut);
		}catch(Exception e)
		{	
		}
		try{
			socket.setSoTimeout(socketTimeOut);
		}catch(Exception e)
		{	
		}
		
	}
	
	@Override
	public int getTimeOut()
	{		
		return socketTimeOut;
	}
	
public void setPinPadPort(int pinPadPort){
		
		this.pinPadPort = pinPadPort;
	}

public int getPinPadPort() {
	return pinPadPort;
 }


	
	// Wraps the raw hex response as ACK, STX, length, control char, data, LRC, ETX
	public byte[] parseResponse(String sDataRead){	
		byte[] result = null;
		// Needs more than the four hex characters of the two-byte length header; otherwise null is
		// returned.
		if(sDataRead.length()>4){
			String len1 = sDataRead.substring(0,4);
			// Adds 2 to the length header, for example "0010" gives 18, which is hex "12" and
			// becomes the length bytes 00 12, so the frame is 06 02 00 12 FA data 00 03.
			int length1 = Integer.parseInt(len1, 16)+2;		
				
			sDataRead = sDataRead.substring(4,sDataRead.length());
			byte[] len = Hex.fromString(Integer.toHexString(length1));
			byte[] length = new byte[2];			
			
			// A one-byte length is padded with a leading zero so the header is always two bytes.
			if(len.length == 1){
				length[0]=0x00;
				length[1]=len[0];
			}
			else if(len.length == 2){
				length[0]=len[0];
				length[1]=len[1];
			}
			
			String lengthtoSend =Hex.toString(length);	
			
			String finalData = ack+stx+lengthtoSend+controlChar+sDataRead+LRC+etx;
			
			result = Hex.fromString(finalData);						
		}
		return result;
	}
	
	void setRef(MelviRoEthernet IPObject){
		
		this.IPObject = IPObject;
	}
	
	public void setCancelNotifyFlag(boolean cancelNotifyFlag) {		
		this.cancelNotifyFlag = cancelNotifyFlag;
	}
	
	public void setEvent(boolean eventgenerated){
		System.out.println("setEvent:::"+eventgenerated);
		this.eventgenerated = eventgenerated;		
	}
	
	public boolean getEvent(){
		return eventgenerated;		
	}
	
	@Override
	public void disconnect() {
		// Closes the socket, the listener and both streams in turn; any exception stops the
		// remaining closes and is ignored.
		try{
			socket.close();
			srvSocket.close();
			portIn.close();
		     if(portOut!=null){
		    	 portOut.flush();		           
		     }
		     portOut.close();
			}catch(Exception e){
			
		}
		}
}
