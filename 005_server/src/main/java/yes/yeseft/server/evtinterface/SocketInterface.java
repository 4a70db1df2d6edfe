/*
 * Accepts point-of-sale connections on a TCP port and hands each one to its own EPOSHandler
 * thread. Each thread cuts every read into requests at "\n99=0" markers, checks and parses them,
 * and dispatches polls, deletes and new transactions to the inherited handlers. Before dispatch,
 * the client socket is stored in socketRef under target reference plus transaction type.
 * sendResponse later builds a key of the same shape from the reply text, writes to the socket
 * under that key, and drops the entry.
 */
package yes.yeseft.server.evtinterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

import yes.yeseft.server.evtinterface.objects.InputMessage;

public class SocketInterface extends CommInterfaceImpl {

	/**
	 * Kept only for reference; the ServerSocket is bound in the constructor.
	 */
	private int port;

	private ServerSocket server;

	/**
	 * Most recently accepted connection, overwritten by each accept and shared by all threads;
	 * sendResponse writes here when no socket is mapped to the reply's key.
	 */
	private Socket socket;

	/**
	 * Stops both the accept loop and every handler loop, but each only checks it after its
	 * blocking accept or read returns.
	 */
	private boolean keepListening = false;

	/**
	 * Maps a reference-plus-type key to the socket that sent the request, so replies reach the
	 * right client; Hashtable gives synchronized access from many handler threads.
	 */
	private Hashtable socketRef;

	public SocketInterface(StorageHandler storageHandler, int port) {
		super(storageHandler);
		this.port = port;
		try {
			System.out.println("Opening socket interface port: " + port);
			// Binding failures become an IllegalStateException after logging, so a half-built
			// interface is never returned.
			server = new ServerSocket(port);
			socketRef = new Hashtable();
			// Only sets the flag; accepting starts when run() is called.
			startListening();
		} catch (Exception ex) {
			System.out
					.println("Error initializing Socket Interface for EPOS");
			ex.printStackTrace();
			throw new IllegalStateException(
					"Error initializing Socket Interface for EPOS", ex);
		}
	}

	public void startListening() {
		keepListening = true;
	}

	public void stopListening() {
		keepListening = false;
	}

	/**
	 * messageId is not used; the socket is chosen only from the reply's content.
	 */
	public void sendResponse(String data, String messageId) {
		try {
			// extract the txnReference if data contains it
			String keyTxnRef = "";
			String keyTxnType = "";
			// Reply lines are scanned in order, so a "2=" line must come before the "97" line to
			// be included in the key; the scan stops at the first "97" line.
			StringTokenizer st = new StringTokenizer(data.trim(), "\n");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.startsWith("2=")) {
					keyTxnType = token.substring(token.indexOf("=") + 1);
				}
				if (token.startsWith("97")) {
					keyTxnRef = token.substring(token.indexOf("=") + 1); // this
					// gets
					// txn
					// ref
					if (data.contains("TXN_COMPLETE")) {
						// A completion reply is keyed with the poll type, so it goes to the
						// connection that polled. E.g. "2=1\n97=ABC" gives key "ABC1", but with
						// TXN_COMPLETE present it gives "ABC" plus POLL_REQUEST.
						keyTxnRef += EVTInterfaceConstants.POLL_REQUEST;
					}
					else {
						keyTxnRef += keyTxnType;
					}
					break;
				}
			}
			// The TXN_COMPLETE marker and everything after it is cut off before sending.
			if (data.contains("TXN_COMPLETE")) {
				int i = data.indexOf("TXN_COMPLETE");
				data = data.substring(0, i);
			}
			Socket s = (Socket) socketRef.get(keyTxnRef.trim());
			// A closed target is skipped without falling back to the last accepted socket.
			if (s != null && s.isClosed()) {
				return;
			}

			// With no connection accepted yet nothing is sent, even if a mapped socket exists.
			if (socket == null) {
				System.out.println("Socket is null");
				return;
			}
			if (s == null) {
				s = socket;
			}

			OutputStream ostream = s.getOutputStream();
			ostream.write(data.getBytes());
			// Each registration serves one reply; a second reply with the same key goes to the
			// last accepted socket.
			if (socketRef.containsKey(keyTxnRef.trim())) {
				socketRef.remove(keyTxnRef.trim()); // remove socket entry for this key
			}
		} catch (Exception ex) {
			System.out.println("Exception in sending response to EPOS");
			ex.printStackTrace();
		}
	}

	public void run() {
		System.out.println("Checking if input request hits socket ");
		while (keepListening) {
			try {

				socket = server.accept();
				// One thread per connection; the loop returns to accept at once.
				new Thread(new EPOSHandler(socket)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class EPOSHandler implements Runnable {

		private Socket socket;

		public EPOSHandler(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			while (keepListening) {
				try {
					InputStream instream = socket.getInputStream();
					// One read of up to 4096 bytes is treated as a complete batch; the parse state
					// below is reset on every read.
					byte[] inBuff = new byte[4096];
					int len = instream.read(inBuff, 0, inBuff.length);
					InputMessage inputData = new InputMessage();
					InterfaceUtils parser = new InterfaceUtils();
					int currIndex = 0;
					boolean done = false;
					boolean txnInProgress = false;
					if (len > 0) {
						String input = new String(inBuff, 0, len);
						// Heartbeats and the upgrade notice are acknowledged by ignoring them.
						if (input == "HB" || input.equalsIgnoreCase("HB")) {
							done = true;
						}
						if (input.equals("Upgrade Is Available")) {
							System.out.println("Upgrade Is Available");
							done = true;
						}
						while (!done) { // allows multiple requests to be send in one shot
							String requestMsg = "";
							txnInProgress = false;
							if (currIndex == input.length()) { // reached the end
								break;
							}
							// The +5 is the marker's length, so each request keeps its "\n99=0".
							// E.g. "1=a\n99=0\n1=b\n99=0": marker at 3 gives substring(0,8), then
							// marker at 12 gives substring(8,17) and currIndex 17 ends the loop.
							int endMarkerIndex = input.indexOf("\n99=0",
									currIndex);
							if (endMarkerIndex == -1) { // reached end
								requestMsg = input.substring(currIndex);
								done = true;
							}

							else {
								requestMsg = input.substring(currIndex,
										endMarkerIndex + 5);
								currIndex = endMarkerIndex + 5;
							}
							// A rejected piece is skipped and the remaining pieces are still
							// processed.
							if (!ischeckInputValue(requestMsg)) {
								continue;
							}

							// A parse result of 0 is taken as success; inputData is reused, so
							// each parse overwrites the previous request's fields.
							if (parser.parseInput(requestMsg, inputData) == 0) {
								String socketKey = inputData.getTargetRef()
										+ inputData.getTxnType();
								// Polls and deletes bypass the in-progress check; any other type
								// is dropped when a transaction is already in progress.
								if (inputData.getTxnType() != EVTInterfaceConstants.POLL_REQUEST
										&& inputData.getTxnType() != EVTInterfaceConstants.DELETE_FROM_QUEUE) {
									txnInProgress = isTransactionInProgress(inputData);
								}
								if (!txnInProgress) {
									// The socket is registered before the amount check, so a
									// zero-amount request still leaves an entry.
									socketRef.put(socketKey, socket);
									if (inputData.getTxnType() == EVTInterfaceConstants.POLL_REQUEST) { // poll command
										System.out
												.println("Poll request received");
										sendOutputMessage(inputData, "");
									} else if (inputData.getTxnType() == EVTInterfaceConstants.DELETE_FROM_QUEUE) { // delete
										// txn command
										System.out
												.println("Delete request received");
										deleteTransaction(inputData);
									} else if (inputData.getTxnType() == 36
											|| inputData.getTxnType() == 37) { // for
										// PIN
										// messages
										System.out
												.println("Adding transaction to queue");
										storeTransaction(requestMsg,
												inputData, "");
									} else if (inputData.getTxnAmount() == 0) {
										System.out
												.println("Transaction Amount is 0 - Not allowed ");
									} else {
										System.out
												.println("Adding transaction to queue");
										storeTransaction(requestMsg,
												inputData, "");
									}
								}
							} else {
								System.out.println("Invalid input ");
							}
						}
					} else if (len == -1) {
						// -1 means the client closed its side, so the thread ends.
						System.out.println("len == -1");
						socket.close(); // release resources
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure closes the connection and ends this thread; close errors are
					// ignored.
					try {
						socket.close(); // release resources
					} catch (IOException ce) {
					}
					break; // break infinite loop
				}
			}
		}

		protected boolean ischeckInputValue(String request) {
			boolean checkInput = CheckInput.checkInput(request);
			System.out.println("checkInput : " + checkInput);
			if (!checkInput) {
				System.out.println("Incorrect request received");
				return false;
			}
			return true;
		}
	}
}
