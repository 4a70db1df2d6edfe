/*
 * Polls for a request file, named input.txt in the input directory, once a second with a Timer.
 * When the file appears, the timer task stops the timer, reads the file into one newline-joined
 * string, deletes it, hands the string to a new FileProcessingThread and starts a fresh timer. The
 * processing thread validates and parses the request. It then replays the cached last response,
 * answers busy, or runs the transaction handler, and writes the answer to outputTemp.txt before
 * renaming it to output.txt. Threads share flag, the static EVTTransactionManager.BUSY,
 * lastTransactionResponse and confirmationRequest. setTransactionHandler and setYeseftContext must
 * be called before startListeningForRequest(InitializingEVT), because the timer task and worker
 * threads dereference both.
 */
package yes.yeseft.server.plugins.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import yes.api.client.epostransaction.EPOSTransactionClient;
import yes.api.parameters.response.GetDCCandVATConfirmationResponse;
import yes.yeseft.server.DCCVateEligibilityRequest;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.server.YeseftContext;
import yes.yeseft.server.plugins.interfaces.EVTRequestDispatcher;
import yes.yeseft.server.swingevt.InitializingEVT;

/**
 * Implements file-based request exchange: requests arrive as input.txt in inDir and responses
 * leave as output.txt in outDir.
 */
public class EVTFileRequestDispatcher implements EVTRequestDispatcher 
{
	
	/**
	 * Every processing path casts this to EVTTransactionManager, so any handler set here must be
	 * of that type or the cast throws inside the worker thread.
	 */
	TransactionRequestHandler txnHandler=null;
	private YeseftContext yeseftContext;
	private String inDir;
	private String outDir;

	/**
	 * Only the three-argument constructor assigns this; the single-argument constructor leaves
	 * inFile, inDir, outDir and logger unset.
	 */
	private File inFile;
	
	
	private boolean requestProcessingFlag;
	private boolean keepListening;
	private InitializingEVT initializingEVT;
	
	RequestResponseParser requestParser;

	/**
	 * Joins the lines read from input.txt and separates the key=value records in every response
	 * built here.
	 */
	private static final String RECORD_SEPARATOR = "\n"; 
	
	private Logger logger;
	Timer readFiletimer;
	
	/**
	 * Both fields persist across timer runs; completeString accumulates the file's lines and is
	 * cleared after hand-off or in the exception path.
	 */
	String thisLine;
	String completeString = "";
		
	public EVTFileRequestDispatcher()
	{
		// Uses one directory for input and output, and a logs subdirectory as the instance
		// directory.
		this("C:/YESEFT", "C:/YESEFT", "C:/YESEFT/logs");
	}
	public EVTFileRequestDispatcher(String dir)
	{
				
	}
	public EVTFileRequestDispatcher(String inDir, String outDir, String instanceDir)
	{
		this.inDir = inDir;
		this.outDir = outDir;
		// The logger name is instanceDir plus "/logs", so the default constructor yields the name
		// "C:/YESEFT/logs/logs".
		logger = Logger.getLogger(instanceDir + "/logs");
		
		
		// The comparison always succeeds, so inFile is always inDir plus "/input.txt".
		String in = new String ("input.txt");
		if (in.equalsIgnoreCase("input.txt")) {
		inFile = new File(inDir + "/" + in);
		}
	}
	

	public void setTransactionHandler(TransactionRequestHandler txnHandler)
	{
		this.txnHandler=txnHandler;
	
	}

	public void startListeningForRequest()
	{
		
	}

	/**
	 * Entry point for polling: stores the caller's window object and starts the timer.
	 */
	public void startListeningForRequest(InitializingEVT initializingEVT)
	{
		this.initializingEVT = initializingEVT;
		logger.error("Started File Processing Thread:");
		startFileProcessing();
	}

	/**
	 * Set to true when a transaction starts. While true, requests are parsed into a fresh
	 * TransactionRequest instead of the manager's, and get a busy reply if BUSY is also true.
	 */
	boolean flag;

	/**
	 * Holds the last response body so a type-35 request can be answered without running a
	 * transaction.
	 */
	String lastTransactionResponse = "";
	
	/**
	 * Tracks whether the polling timer is live; the timer task's exception path reads it to decide
	 * whether to restart polling.
	 */
	boolean started;
	public void startFileProcessing()
	{
		logger.error("Inside startFileProcessing:");
		// A new Timer is needed on each start because stopFileProcessing cancels the old one, and
		// a cancelled java.util.Timer cannot schedule again. The first check runs after 1000 ms
		// and then every 1000 ms.
		readFiletimer = new Timer();
		readFiletimer.schedule(new FileTimerTask(), 1000, 1000);
		logger.error("After Staring startFileProcessing:");
		started = true;
	}
	
	void stopFileProcessing() {
		logger.error("Inside stopFileProcessing :");
		// When no timer was ever created, nothing is cancelled and started keeps its value.
		if (readFiletimer != null) {
			readFiletimer.cancel();
			started = false;
		}
	}
	
	/**
	 * Writes the result to outDir/temp.txt and then deletes it, so after a successful call no
	 * temp.txt remains. On an IOException it logs and closes the stream if it was opened.
	 */
	void writeDataToTmpFile(String result) {
		FileOutputStream fos = null;
		try {
			File tmpFile = new File (outDir + "/temp.txt");
			fos = new FileOutputStream (tmpFile);
			fos.write(result.getBytes());
			fos.close();
			tmpFile.delete();
		} catch (IOException ioe) {
			logger.error("Temp file writing :" + ioe.getMessage());
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
					// nothing more to do
				}
			}
		}
	}
		
	/**
	 * One instance per input file, each run on its own thread; the fos field is reused for
	 * whichever response file the chosen branch writes.
	 */
	class FileProcessingThread implements Runnable {
		String input = "";
		FileOutputStream fos;
		FileProcessingThread (String input) {
			this.input = input;
		}

		public void run() {
			TransactionRequest request = null;
			try {
					// Blank or whitespace-only input ends the run without any response file.
					if(input != null && !(input.trim().equals("")) )
					{

						EVTTransactionManager mgr = ((EVTTransactionManager)txnHandler);
						// Outside a running transaction, the manager's own request object is
						// filled; during one, a separate object is used so the active request is
						// left untouched.
						if(!getFlag())
							request = mgr.getTransactionRequest();
						else
							request = new TransactionRequest();
						
						// A failed check returns before anything is written, so the caller
						// receives no output.txt for that input.
						boolean checkInput = CheckInput.checkInput(input);
						logger.error("checkInput : " + checkInput);
						if (!checkInput) {
							logger.error("Incorrect request received");
							return;
						}
						
						// A new parser is seeded with the request object, and the object returned
						// by parseRequest is used from here on. A parse failure also returns
						// without a response file.
						requestParser = new RequestResponseParser();
						requestParser.setTransacionReqObj(request);

						try {
							request = requestParser.parseRequest(input);
						} catch (Exception parsEx) {
							logger.error("Exception while parsing request");
							return;
						}
						logger.error("Request received with type  : " + request.getTxnType() + " " + mgr.translateTxnType(request.getTxnType()));
						
						// Type 35 is served from the cache before the busy check, so it is
						// answered even while another transaction is running, and flag and BUSY
						// are left unchanged.
						if (request.getTxnType() == 35) {
							// Only last transaction was requested
						
							if (getLastTransactionResponse().trim().equals("")) {
								// No response. So creating only a body with the required fields and zero values and sending this response back
								
								String noResult = "1=0" + RECORD_SEPARATOR + "2=0" +RECORD_SEPARATOR + "41=0" + RECORD_SEPARATOR + "99=0";
								// Caches the zero-valued body, so later type-35 requests replay
								// the same four records.
								setLastTransactionResponse(noResult);
								writeDataToTmpFile(noResult);

								File outFile = null;
								try {
									// Each response is first written to outputTemp.txt and renamed
									// to output.txt only after the stream is closed, so output.txt
									// appears only with its full contents.
									outFile = new File(outDir + "/outputTemp.txt");
								} catch (NullPointerException npe) {
									outFile = new File(outDir + "/outputTemp.txt");
								}
								try {
									fos = new FileOutputStream(outFile);
								} catch (FileNotFoundException fnfe) {
									fos = null;
									fos = new FileOutputStream(outFile);
								} catch (SecurityException fnfe) {
									logger.error("Security :" + fnfe.getMessage());
									fos = null;
									fos = new FileOutputStream(outFile);
								}

								try {
									// The write is retried once. If the retry fails, the stream is
									// closed and the exception reaches the outer catch, which
									// clears flag and BUSY.
									fos.write(noResult.getBytes());
								} catch (IOException ioe) {
									logger.error("File Writting :" + ioe.getMessage());
									try {
										fos.write(noResult.getBytes());
									} catch (IOException ioe2) {
										fos.close();
										throw ioe2;
									}
								}
								logger.error("Last Transaction Status ,File Response Write ");
								try {
									fos.flush();
									fos.close();
								} catch (IOException ioe) {
									logger.error("File Closing :" + ioe.getMessage());
									fos.flush();
									fos.close();
								}

								// An existing output.txt is deleted first because File.renameTo
								// can fail on some platforms when the target already exists.
								File aFile = new File(outDir + "/output.txt");
								if (aFile.isFile() && aFile.getName().equalsIgnoreCase("output.txt")) {
									try {
										aFile.delete();
									} catch (SecurityException se) {
										logger.error("File deleting :"+ se.getMessage());
										aFile.delete();
										
									}
								}
								try {
									outFile.renameTo(new File(outDir + "/output.txt"));
								} catch (SecurityException se) {
									logger.error("File renaming :" + se.getMessage());
									outFile.renameTo(new File(outDir + "/output.txt"));
								} catch (NullPointerException np) {
									logger.error("File renaming :" + np.getMessage());
									outFile.renameTo(new File(outDir + "/output.txt"));
								}
								return;
							}
							
							// A non-empty cache is written back unchanged through the same
							// temp-file-then-rename sequence.
							writeDataToTmpFile(getLastTransactionResponse());
							File outFile = null;
							try {
								outFile = new File(outDir + "/outputTemp.txt");
							} catch (NullPointerException npe) {
								outFile = new File(outDir + "/outputTemp.txt");
							}
							try {
								fos = new FileOutputStream(outFile);
							} catch (FileNotFoundException fnfe) {
								fos = null;
								fos = new FileOutputStream(outFile);
							} catch (SecurityException fnfe) {
								logger.error("Security :" + fnfe.getMessage());
								fos = null;
								fos = new FileOutputStream(outFile);
							}

							try {
								fos.write(getLastTransactionResponse().getBytes());
							} catch (IOException ioe) {
								logger.error("File Writting :"
										+ ioe.getMessage());
								try {
									fos.write(getLastTransactionResponse().getBytes());
								} catch (IOException ioe2) {
									fos.close();
									throw ioe2;
								}
							}
							logger.error("Last Transaction Status ,File Response Write ");
							try {
								fos.flush();
								fos.close();
							} catch (IOException ioe) {
								logger.error("File Closing :" + ioe.getMessage());
								fos.flush();
								fos.close();
							}

							File aFile = new File(outDir + "/output.txt");
							if (aFile.isFile() && aFile.getName().equalsIgnoreCase("output.txt")) {
								try {
									aFile.delete();
								} catch (SecurityException se) {
									logger.error("File deleting :" + se.getMessage());
									aFile.delete();
								}
							}
							try {
								outFile.renameTo(new File(outDir + "/output.txt"));
							} catch (SecurityException se) {
								logger.error("File renaming :" + se.getMessage());
								outFile.renameTo(new File(outDir + "/output.txt"));
							} catch (NullPointerException np) {
								logger.error("File renaming :" + np.getMessage());
								outFile.renameTo(new File(outDir + "/output.txt"));
							}
							return;
						}
						
						// A busy reply needs both this instance's flag and the static BUSY to be
						// true; if BUSY alone is false, processing falls through to a new
						// transaction.
						if(getFlag()) {
							// Answer with a busy response while a transaction is being processed
							EVTTransactionManager txnHandler = (EVTTransactionManager) EVTFileRequestDispatcher.this.txnHandler;
							if (EVTTransactionManager.BUSY) {
								TransactionResponse response = new TransactionResponse();
								EVTTransactionManager transactionManager =((EVTTransactionManager)EVTFileRequestDispatcher.this.txnHandler);
								// Types 91 and 90 only show or hide the manager's window while
								// busy and return without writing a response file.
								if(request.getTxnType() == 91) {
									logger.error("Show window transaction request");
									transactionManager.evtWindow.setVisible(true);
									return;
								}
								if(request.getTxnType() == 90) {
									logger.error("Hide window transaction request");
									transactionManager.evtWindow.setVisible(false);
									return;
								}
								// The busy body is the two records "3=42" and "99=0" joined by the
								// newline separator; it is not cached as the last response.
								String responseMsg = "";
								responseMsg+="3=42"+RECORD_SEPARATOR;
								responseMsg+="99=0";
								
								writeDataToTmpFile(responseMsg);
								File outFile = null;
								try {
									outFile = new File(outDir + "/outputTemp.txt");
								} catch (NullPointerException npe) {
									outFile = new File(outDir + "/outputTemp.txt");
								}
								try {
									fos = new FileOutputStream(outFile);
								} catch (FileNotFoundException fnfe) {
									fos = null;
									fos = new FileOutputStream(outFile);
								} catch (SecurityException fnfe) {
									logger.error("Security :" + fnfe.getMessage());
									fos = null;
									fos = new FileOutputStream(outFile);
								}

								try {
									fos.write(responseMsg.getBytes());
								} catch (IOException ioe) {
									logger.error("File Writting :" + ioe.getMessage());
									try {
										fos.write(responseMsg.getBytes());
									} catch (IOException ioe2) {
										fos.close();
										throw ioe2;
									}
								}
								logger.error("Response written to file ");
								try {
									fos.flush();
									fos.close();
								} catch (IOException ioe) {
									logger.error("File Closing :" + ioe.getMessage());
									fos.flush();
									fos.close();
								}

								File aFile = new File(outDir + "/output.txt");
								if (aFile.isFile() && aFile.getName().equalsIgnoreCase("output.txt")) {
									try {
										aFile.delete();
									} catch (SecurityException se) {
										logger.error("File deleting :" + se.getMessage());
										aFile.delete();
									}
								}
								try {
									outFile.renameTo(new File(outDir + "/output.txt"));
								} catch (SecurityException se) {
									logger.error("File renaming :" + se.getMessage());
									outFile.renameTo(new File(outDir + "/output.txt"));
								} catch (NullPointerException np) {
									logger.error("File renaming :" + np.getMessage());
									outFile.renameTo(new File(outDir + "/output.txt"));
								}
								return;
							}
						}

						// flag and BUSY are set before the handler is called, so any input file
						// arriving during the transaction takes the busy branch.
						EVTTransactionManager evtManager = (EVTTransactionManager) txnHandler;
						flag = true;
						EVTTransactionManager.BUSY = true;
						logger.error("Going to process the request");
						// Runs the whole transaction on this worker thread and blocks it until a
						// response returns.
						TransactionResponse response = txnHandler.handleTransactionRequest(request);
						logger.error("Returned response status  :" + response.getStatus());
						
						// A response with status 90 or 91 produces no output file and leaves the
						// cached last response unchanged.
						if (response.getStatus() != 90 && response.getStatus() != 91) {
							
						logger.error("Going to parse the response");
						String responseMsg = RequestResponseParser.prepareResponse(response);
						logger.error("Response parsed");
						// Caches the formatted body before writing it, so a type-35 request can
						// return it later.
						setLastTransactionResponse(responseMsg);

						writeDataToTmpFile(responseMsg);
						File outFile = null;
						try {
							outFile = new File(outDir + "/outputTemp.txt");
						} catch (NullPointerException npe) {
							outFile = new File(outDir + "/outputTemp.txt");
						}
						try {
							fos = new FileOutputStream(outFile);
						} catch (FileNotFoundException fnfe) {
							fos = null;
							fos = new FileOutputStream(outFile);
						} catch (SecurityException fnfe) {
							logger.error("Security :" + fnfe.getMessage());
							fos = null;
							fos = new FileOutputStream(outFile);
						}

						try {
							fos.write(responseMsg.getBytes());
						} catch (IOException ioe) {
							logger.error("File Writting :" + ioe.getMessage());
							try {
								fos.write(responseMsg.getBytes());
							} catch (IOException ioe2) {
								fos.close();
								throw ioe2;
							}
						}
						logger.error("Response written to file ");
						try {
							fos.flush();
							fos.close();
						} catch (IOException ioe) {
							logger.error("File Closing :" + ioe.getMessage());
							fos.flush();
							fos.close();
						}

						File aFile = new File(outDir + "/output.txt");
						if (aFile.isFile() && aFile.getName().equalsIgnoreCase("output.txt")) {
							try {
								aFile.delete();
							} catch (SecurityException se) {
								logger.error("File deleting :" + se.getMessage());
								aFile.delete();
							}
						}
						try {
							outFile.renameTo(new File(outDir + "/output.txt"));
						} catch (SecurityException se) {
							logger.error("File renaming :" + se.getMessage());
							outFile.renameTo(new File(outDir + "/output.txt"));
						} catch (NullPointerException np) {
							logger.error("File renaming :" + np.getMessage());
							outFile.renameTo(new File(outDir + "/output.txt"));
						}
						
						}
						// If a Fintrax request is being processed, write the VAT voucher and send the confirmation request
						if(evtManager.isFintraxRequestProcessing()) {
							// Check if Fintrax Sale process was completed successfully
							if (response.getTxnResult() == 1 && evtManager.isFintraxResponseProcessing() != null && (!evtManager.isFintraxResponseProcessing().equals(""))) {
								// The voucher goes to MELVIRO_HOME/VATRefundVoucher.txt, or to the
								// working directory when that property is unset.
								String melviroHome = System.getProperty("MELVIRO_HOME");
								if (melviroHome == null) melviroHome = ".";
								String inputFile = melviroHome + "/VATRefundVoucher.txt";
								// The string returned by isFintraxResponseProcessing is the
								// voucher text; writeInFile overwrites any earlier voucher, and a
								// failed write only skips the success log line.
								String finalVatResp = evtManager.isFintraxResponseProcessing();
								if (writeInFile(inputFile, finalVatResp)) {
									logger.error("VATRefundVoucher is successfully generated");
								}
							}
							// The field confirmationRequest must be assigned before the thread
							// starts because ConfirmationResponse reads it. The thread is a daemon
							// so it does not keep the JVM running.
							flag = true;
							EVTTransactionManager.BUSY = true;
							logger.error("Sending Confirmation Request");
							confirmationRequest = DCCVateEligibilityRequest.prepareConfirmationRequest(response, evtManager);
							logger.error("Start Thread ");
							Thread confirmationResponse = new Thread(new ConfirmationResponse());
							confirmationResponse.setDaemon(true);
							confirmationResponse.start();
						}
						// check whether to display the window again
						if(response.getStatus() != 13 && response.getStatus() != 91) {
							// Terminal and request data are reset unless the status is 13 or 91.
							evtManager.resetTerminalData();
							evtManager.resetRequestData();
						}
												
						// Runs after every completed transaction, Fintrax or not, and once the
						// response text is already built and cached.
						evtManager.resetFlags();
						evtManager.cancelVariableReset();
						response.clearContents();
						logger.error("Transaction successfully completed");
					}
			} catch (Exception e) {
				// On any failure, flag and BUSY are cleared so the next input file is not answered
				// busy, and the manager's terminal and request data are reset.
				logger.error("Exception occured while process file transaction  :"+e.getMessage());
				EVTTransactionManager manager = (EVTTransactionManager) txnHandler;
				flag = false;
				EVTTransactionManager.BUSY = false;
				manager.cancelVariableReset();
				manager.resetTerminalData();
				manager.resetRequestData();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the prepared request from the processing thread to ConfirmationResponse, which reads
	 * it and then sets it to null.
	 */
	String confirmationRequest;
	class ConfirmationResponse implements Runnable {
		public void run() {
	
			// Send Confirmation Request
			EPOSTransactionClient eposTransClient = new EPOSTransactionClient();
			// Sends the request through the EPOS transaction client and logs only the status of
			// the returned confirmation.
			GetDCCandVATConfirmationResponse confirmation = eposTransClient.getDCCandVATConfirmation(confirmationRequest);
			confirmationRequest = null;
			logger.error("Confirmation Response: " + confirmation.getStatus());
		}
	}

	/**
	 * Runs on the Timer thread once a second and turns each input.txt it finds into one processing
	 * thread.
	 */
	class FileTimerTask extends TimerTask {
		public void run () {

			BufferedReader br;

			FileInputStream fis = null;

			int len = 0; 
			try {

				// When input.txt is absent, this constructor throws FileNotFoundException. In the
				// catch, fis is still null, so the inner catch only clears the strings, and
				// started is still true, so polling continues on the same timer.
				fis = new FileInputStream(inFile);

				if (inFile.isFile()) {
					logger.error("Call stopFileProcessing");
					stopFileProcessing();
					// A stale output.txt from the previous request is removed as soon as a new
					// request arrives.
					File outputFile = new File (outDir + "/output.txt");
					if (outputFile.isFile() && outputFile.getName().equalsIgnoreCase("output.txt")) {
						outputFile.delete();
					}
					// available() is used only to tell an empty file from one with content.
					len = fis.available();
					logger.error("Data Length : " + len);

					if (len <= 0) {
						logger.error("File is empty");
						// File is empty
					} else {
						br = new BufferedReader (new InputStreamReader (fis));
						while ((thisLine = br.readLine()) != null) {			
							completeString = completeString + thisLine + RECORD_SEPARATOR;
						}
						
						// Drops the separator added after the last line; for lines "1=5" and "2=7"
						// the string goes from "1=5\n2=7\n" to "1=5\n2=7".
						completeString = completeString.substring(0, completeString.length() - 1);
					} 
					logger.error("Closing File Pointer :");
					fis.close();
					// The input is deleted after reading, so the next tick does not pick up the
					// same request again.
					inFile.delete();
					
					logger.error("File Pointer Closes successfully:");
					
					if ((completeString!= null) && (!completeString.equals(""))) {							
						FileProcessingThread fileProcessingThread = new FileProcessingThread(completeString);
						Thread t = new Thread(fileProcessingThread);
						t.start();
						completeString = "";
						
						logger.error("Request processing Thread Strated :");

					}
					// This dereferences yeseftContext, so setYeseftContext must have been called
					// before a file arrives.
					yeseftContext.getYeseft().terminal.logging.log(null, 0, 1, "Input file deleted successfully");

					logger.error("Input File deleted successfully :");
					// Polling restarts after every file, including an empty one.
					startFileProcessing();
					
					logger.error("New file processing Thread started :");

				} else {
					logger.error("I am in else Part :");

					// File is not available
				}
			} catch (Exception e) {
				// If reading fails after stopFileProcessing, started is false, so polling is
				// restarted below; the stream is closed and the input deleted so the same file is
				// not retried.
				try {
					thisLine = null;
					completeString = "";
					fis.close();
					inFile.delete();
				} catch (Exception ee) {
					thisLine = null;
					completeString = "";
				}
				if (!started) {
					logger.error("if(!started) Condition");

					// it is not already started, so start it
					startFileProcessing();
				}
			}
		}
	}
	
	/**
	 * Only clears keepListening; the polling timer keeps running.
	 */
	public void stopListeningForRequest()
	{
		this.keepListening =false;
		
	}

	public void setYeseftContext(YeseftContext yeseftContext)
	{
		this.yeseftContext = yeseftContext;
	}
	
	/**
	 * Lets callers outside the worker thread mark a transaction as active or finished.
	 */
	public void setFlag(boolean f)
	{
		flag = f;
	}
	public boolean getFlag()
	{
		return this.flag;
	}
	
	
	public String getLastTransactionResponse() {
		return lastTransactionResponse;
	}
	public void setLastTransactionResponse(String lastTransactionResponse) {
		this.lastTransactionResponse = lastTransactionResponse;
	}

	/**
	 * Returns false when writing fails; the error is printed to standard error.
	 */
	public static boolean writeInFile(String fName, String fData)
	{
		try
		{
			FileWriter fstream ;
 			// FileWriter replaces any existing file and encodes the text in the platform default
 			// charset.
 			fstream = new FileWriter(fName);
 			BufferedWriter out = new BufferedWriter(fstream);
 			out.write(fData);
 			out.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
			return false;
		}
		return true;
	}
}
