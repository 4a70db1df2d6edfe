/*
 * Serves transaction requests arriving as newline-separated key=value text on a TCP port, default
 * 10000. A listener thread accepts connections, each connection gets a reader thread, and each
 * chunk read starts a RequestProcessThread that validates and parses it, then either replays the
 * stored last response, runs the transaction through the EVTTransactionManager and writes the
 * formatted reply, or, while a transaction is in progress, shows or hides the window or answers
 * busy. Threads coordinate through requestFlag for parsing, and through flag and the static
 * EVTTransactionManager.BUSY for the running transaction. The handler must be an
 * EVTTransactionManager, and only the two-argument constructor sets the logger.
 */
package yes.yeseft.server.plugins.impl;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.parameters.response.GetDCCandVATConfirmationResponse;
import yes.yeseft.server.DCCVateEligibilityRequest;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.EVTRequestDispatcher;
import yes.yeseft.server.swingevt.InitializingEVT;

public class EVTSocketRequestDispatcher implements EVTRequestDispatcher {
	TransactionRequestHandler txnHandler = null;
	private YeseftContext yeseftContext;
	private int port = 10000;
	private boolean keepListening;
	PrintStream out;
	private InitializingEVT initializingEVT;
	ServerSocket listener;
	private boolean flag;
	private String input = "";
	private String lastTransactionResponse = "";
	/**
	 * Separates the key=value records inside one reply.
	 */
	private static final String RECORD_SEPARATOR = "\n";
	private Logger logger;
	String confirmationRequest;
	RequestResponseParser requestParser;

	public EVTSocketRequestDispatcher() {
	}

	public EVTSocketRequestDispatcher(int port, String instanceDir) {
		this.port = port;
		// The logger is named after the instance directory, and every request thread writes to it.
		logger = Logger.getLogger(instanceDir + "/logs");
	}

	@Override
	public void setTransactionHandler(TransactionRequestHandler txnHandler) {
		this.txnHandler = txnHandler;
	}

	@Override
	public void startListeningForRequest() {

	}

	@Override
	public void startListeningForRequest(
			final InitializingEVT initializingEVT) {
		this.initializingEVT = initializingEVT;
		// Accepting runs on its own thread, so this call returns at once.
		Thread requestProcessor = new Thread(new RequestProcesserThread());

		keepListening = true;
		requestProcessor.start();
	}

	@Override
	public void stopListeningForRequest() {
		keepListening = false;
	}

	@Override
	public void setYeseftContext(YeseftContext yeseftContext) {
		this.yeseftContext = yeseftContext;
	}

	class RequestProcesserThread implements Runnable {
		@Override
		public void run() {

			try {
				listener = new ServerSocket(port);

				// keepListening is checked only between accepts, so a stop takes effect after the
				// next connection arrives.
				while (keepListening) {
					Socket server = listener.accept();

					doComms conn = new doComms(server);
					Thread t = new Thread(conn);
					t.start();
				}
			} catch (Exception ioe) {
				// Any failure of the listener, such as the port already being bound, ends the
				// whole process after closing the monitor; environment 4 gets no dialog and keeps
				// the window as it is.
				String msg = MessageResource
						.getMessage("lableMessage", "The Message");
				String msgDialog = MessageResource.getMessage(
						"portAlreadyUsed", "Port is occupied by other instance...");
				// No dialog in environment 4
				if (InitializingEVT.ENVIRONMENT != 4) {
					JOptionPane.showMessageDialog(null, msgDialog, msg,
							JOptionPane.INFORMATION_MESSAGE);
					initializingEVT.setVisible(false);
				}
				initializingEVT.closeEasyVMonitor();
				System.exit(0);

			} finally {
				try {
					listener.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

		}
	}

	/**
	 * Reads one client connection in blocks of up to 4096 bytes and treats each block read as one
	 * complete request, handled on its own thread while reading continues.
	 */
	class doComms implements Runnable {
		private Socket server;

		doComms(Socket server) {
			this.server = server;

		}

		@Override
		public void run() {
			String input = "";
			boolean done = false;
			try {
				BufferedInputStream in = new BufferedInputStream(server.getInputStream());
				PrintStream out = new PrintStream(server.getOutputStream());

				while (!done) {
					byte[] inBuff = new byte[4096];

					try {
						int len = in
						.read(inBuff, 0, inBuff.length);
						if (len > 0) {
							input = new String(inBuff);
							Runnable r = new RequestProcessThread(input, out);
							Thread t = new Thread(r);
							t.start();
						} else if (len == -1) // End of stream reached
						{
							done = true;
							server.close();
						}
					} catch (InterruptedIOException iioe) {
					}

				}
			} catch (IOException ioe) {
				System.out.println("IOException " + ioe
						+ " on socket in thread: "
						+ Thread.currentThread().getName());
				ioe.printStackTrace();
				done = true;
				try {
					server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setFlag(boolean f) {
		flag = f;
	}

	public boolean getFlag() {
		return flag;
	}

	public String getLastTransactionResponse() {
		return lastTransactionResponse;
	}

	public void setLastTransactionResponse(String lastTransactionResponse) {
		this.lastTransactionResponse = lastTransactionResponse;
	}

	/**
	 * Held by the thread that is validating and parsing, so only one request is parsed at a time.
	 */
	volatile boolean requestFlag = false;

	/**
	 * Synchronized test-and-set: the first caller gets true and holds the flag, and later callers
	 * get false until it is cleared.
	 */
	private synchronized boolean acquireRequestFlag() {
		if (requestFlag) {
			return false;
		}
		requestFlag = true;
		return true;
	}

	class RequestProcessThread implements Runnable {
		// the request and the stream of the connection it came on
		private String input;
		private PrintStream out;

		RequestProcessThread(String input, PrintStream out) {
			this.input = input;
			this.out = out;
		}

		@Override
		public void run() {
			String responseMsg = "";
			TransactionRequest request = null;
			if (acquireRequestFlag()) {
				EVTTransactionManager mgr = (EVTTransactionManager) txnHandler;
				// While a transaction runs (flag true), parsing goes into a new request object so
				// the manager's current request is not overwritten.
				if (!getFlag()) {
					request = mgr.getTransactionRequest();
				} else {
					request = new TransactionRequest();

				}

				// Every early exit clears requestFlag, or no later request could be parsed.
				if (input == null || input.equals("")) {
					logger.error("Null input received :");
					requestFlag = false;
					return;
				}

				boolean checkInput = CheckInput.checkInput(input);
				
				logger.error("checkInput : "+checkInput);

				if (checkInput == false) {
					logger.error("Incorrect request received");
					requestFlag = false;
					return;
				}

				requestParser = new RequestResponseParser();

				requestParser.setTransacionReqObj(request);

				try {
					request = requestParser.parseRequest(input);
				} catch (Exception ex) {
					logger.error("Exception while parsing request");
					requestFlag = false;
					return;
				}

				if (request == null) {
					logger.error("Null request received :");
					requestFlag = false;
					return;
				}
				requestFlag = false;
			}

			// request is still null only when another thread held requestFlag, so this request is
			// dropped without a reply.
			if (request == null) {
				logger.error(" Request Received without time delay");
				return;
			}

			requestFlag = false;
			logger.error("Request received with type  : "
					+ request.getTxnType() + " "
					+ ((EVTTransactionManager) txnHandler).translateTxnType(request.getTxnType()));

			try {
				// Last transaction status request
				if (request.getTxnType() == 35) {
					if (getLastTransactionResponse().trim().equals("")) {
						String noResult = "";
						noResult = "1=0"+RECORD_SEPARATOR+"2=0"+RECORD_SEPARATOR+"41=0"+RECORD_SEPARATOR+"99=0";
						setLastTransactionResponse(noResult);
						try {
							// A failed write is retried once; a second failure goes to the outer
							// catch.
							out.write(noResult.getBytes());
						} catch(IOException ioe) {
							logger.error("Write Soc :"+ioe.getMessage());
							out.write(noResult.getBytes());
						}
						out.flush();
						logger.error("Last Transaction Status ,socket response write ");
						return;
					}
					try {
						out.write(getLastTransactionResponse().getBytes());
					} catch(IOException ioe) {
						logger.error("Write Soc :"+ioe.getMessage());
						out.write(getLastTransactionResponse().getBytes());
					}
					
					out.flush();
					logger.error("Last Transaction Status ,socket response write ");
					return;
				} 
				
				// Process transaction request
				if (!getFlag()) {

					EVTTransactionManager txnHandler = (EVTTransactionManager) EVTSocketRequestDispatcher.this.txnHandler;

					// BUSY is static, so it is shared across dispatchers; setting it and flag
					// before handling makes concurrent requests take the busy path below.
					if (!EVTTransactionManager.BUSY) {

						EVTTransactionManager evtManager = (EVTTransactionManager) EVTSocketRequestDispatcher.this.txnHandler;
						flag = true;
						EVTTransactionManager.BUSY = true;
						if (request != null) {
							logger
							.error("Going to process the request");
							TransactionResponse response = txnHandler
							.handleTransactionRequest(request);
							logger
							.error("Returned response status  :"
									+ response.getStatus());

							// Statuses 90 and 91 get no reply on the socket; for example, status
							// 13 is answered but keeps terminal and request data, because the
							// reset below also skips 13.
							if (response.getStatus() != 90
									&& response.getStatus() != 91) {
								logger
								.error("Going to parse the response");
								String responseMsg2 = RequestResponseParser
								.prepareResponse(response);
								logger.error("Response parsed");
								// Stored before writing so a later type-35 request can return it
								// even if the write fails.
								setLastTransactionResponse(responseMsg2);
								
								try {
									out.write(responseMsg2.getBytes());
								} catch (IOException ioe) {
									logger.error("Write Soc :"+ioe.getMessage());
									out.write(responseMsg2.getBytes());
								}
								out.flush();
							
								if (evtManager.isFintraxRequestProcessing()) {
									
									// The voucher file is written only for a transaction result of
									// 1 and a non-empty voucher text.
									if (response.getTxnResult() == 1
											&& evtManager.isFintraxResponseProcessing() != null
											&& !evtManager.isFintraxResponseProcessing().equals("")) {
										
										// Here MELVIRO_HOME is read as a JVM system property, not
										// an environment variable.
										String melviroHome = System.getProperty("MELVIRO_HOME");
										if (melviroHome == null) {
										    melviroHome = "." ;
										}
										
										String inputFile=melviroHome+"/VATRefundVoucher.txt";
										String finalVatResp=evtManager.isFintraxResponseProcessing();
										if (writeInFile(inputFile, finalVatResp)) {
											logger.error("VATRefundVoucher is successfully generated");
										}
									}
									flag = true;
									EVTTransactionManager.BUSY = true;

									EPOSTransactionClient eposTransClient = new EPOSTransactionClient();
									
									// The request goes through the shared field
									// confirmationRequest, which the daemon thread reads and then
									// clears.
									confirmationRequest = DCCVateEligibilityRequest
											.prepareConfirmationRequest(
													response, evtManager);

									Thread confirmationResponse = new Thread(
											new ConfirmationResponse());
									confirmationResponse.setDaemon(true);
									confirmationResponse.start();
								}
								logger.error("Response written to socket");
								evtManager.cancelVariableReset();
								if (response.getStatus() != 13
										&& response.getStatus() != 91) {
									evtManager.resetTerminalData();
									evtManager.resetRequestData();
								}
							}
							response.clearContents();						
							logger
							.error("Transaction successfully completed");
						}

						evtManager.resetFlags();

						// Every request handled while not busy ends here; when BUSY was set,
						// control falls through to the busy handling.
						return;

					} // End of if( !Request Dispatcher == Busy)

				} // End of if( no Transaction is being processed )

				// if any type of transaction is under processing...

				TransactionResponse response = new TransactionResponse();
				EVTTransactionManager transactionManager=(EVTTransactionManager) txnHandler;

				// If its show eVT window transaction.

				if (request.getTxnType() == 91) {

					logger.error("Show window transaction request");
					transactionManager.evtWindow.setVisible(true);
					return;
				}

				// If its hide request

				if (request.getTxnType() == 90) {
					logger.error("Hide window transaction request");
					transactionManager.evtWindow.setVisible(false);
					return;
				} else {
					responseMsg = "";
					responseMsg = responseMsg + "3=42" + RECORD_SEPARATOR;
					responseMsg = responseMsg
					+ "99=0";
					try {
						out.write(responseMsg.getBytes());
					} catch (IOException ioe) {
						logger.error("Write Soc :"+ioe.getMessage());
						out.write(responseMsg.getBytes());
					}
					out.flush();
					logger.error("Response Written with busy status");
					response.clearContents();
				}

			} catch (Exception e) {
				logger
				.error("Exception occured while process socket transaction  :"
						+ e.getMessage());
				// On failure the busy markers and manager data are reset and nothing is written
				// back to the client.
				EVTTransactionManager manager = (EVTTransactionManager) txnHandler;

				try {

					manager.cancelVariableReset();
					flag = false;
					EVTTransactionManager.BUSY = false;
					manager.resetTerminalData();
					manager.resetRequestData();
					logger
					.error("Cancelled resonse written to socket");

				} catch (Exception ex) {
					
					// The flags are cleared before the reset calls here, so they are cleared even
					// if a reset fails again.
					flag = false;
					EVTTransactionManager.BUSY = false;
					manager.cancelVariableReset();
					manager.resetTerminalData();
					manager.resetRequestData();
					// Do not send response in case of exception
				}

			}

		}

	}
	
	/**
	 * Sends the prepared confirmation request on a background thread and logs the returned status.
	 */
	class ConfirmationResponse implements Runnable{
		@Override
		public void run(){
			
			EPOSTransactionClient eposTransClient = new EPOSTransactionClient();
			
			GetDCCandVATConfirmationResponse ConfirmationResponse=eposTransClient.getDCCandVATConfirmation(confirmationRequest);
			
			confirmationRequest=null;	
			
			logger.error("Confirmation Response: "
					+ ConfirmationResponse.getStatus());
		}
	}
	
	/**
	 * Overwrites fName with fData and returns true; any exception is printed to standard error and
	 * gives false.
	 */
	public static boolean writeInFile(String fName, String fData){
		try{
	    // Create file
	    FileWriter fstream = new FileWriter(fName);
	        BufferedWriter out = new BufferedWriter(fstream);
	    out.write(fData);
	    //Close the output stream
	    out.close();
	    }catch (Exception e){//Catch exception if any
	      System.err.println("Error: " + e.getMessage());
	      return false;
	    }
	return true;
	}
}
