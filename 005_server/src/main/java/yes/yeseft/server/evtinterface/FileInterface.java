/*
 * Polls an input directory for request files, turns each into a transaction action, and writes
 * replies as files in an output directory. run lists files whose names start with "input" and end
 * in ".txt" (either case) every 100 ms, then reads, checks and parses each one, deleting it once
 * parsed. Poll, delete and store requests go to handlers inherited from CommInterfaceImpl.
 * sendResponse writes Output<messageId>.txt for the id cut from the input file name.
 */
package yes.yeseft.server.evtinterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import yes.yeseft.server.evtinterface.objects.InputMessage;

public class FileInterface extends CommInterfaceImpl {
	
	private String inputDir;
	private String outputDir;
	
	public FileInterface(StorageHandler storageHandler, String inputDir, String outputDir) {
		super(storageHandler);
		this.inputDir	= inputDir;
		this.outputDir	= outputDir;
	}
	
	/**
	 * Creates or overwrites outputDir/Output<messageId>.txt with data in the platform default
	 * charset; any failure is printed and not passed to the caller.
	 */
	public void sendResponse(String data, String messageId) {
		try {
			String fileName	= outputDir+"/Output"+messageId+".txt";
			System.out.println("Writing response to "+fileName);
			File outFile	= new File(fileName);
			FileOutputStream fos	= new FileOutputStream(outFile);
			try {
				byte[] dataBytes = data.getBytes();
				if(dataBytes != null) {
					fos.write(dataBytes);
				} else {
					System.out.println("Null data bytes");
				}
			} finally {
				fos.close();
			}
		}catch(Exception ioe) {
			ioe.printStackTrace();
		}		
	}

	@Override
	public void run() {
		File dir	= new File(inputDir);		
		InputMessage txnRequest;
		InterfaceUtils parser	= new InterfaceUtils();
		boolean txnInProgress	= false;
		System.out.println("Checking if input file exists");
		while(true) {
			try {
				// dir.list returns null when inputDir is missing or unreadable, and the pass is
				// then skipped until the next poll.
				String[] fileNames	= dir.list(new InputFilenameFilter());
				if(fileNames != null) {
					for(int i=0;i<fileNames.length;i++) {
						System.out.println("File name: "+ fileNames[i]);
						String fileName	= fileNames[i];
						File inFile	= new File(inputDir+"/"+fileName);
						// This exact name is deleted and ends the current pass; files after it in
						// the listing wait for the next poll.
						if(inFile.getName().equals("inputUpgradeIsAvailable.txt")) {
							System.out.println("Upgrade Is Available");
							inFile.delete();
							break;
						}
						FileInputStream fis	= new FileInputStream(inFile);
						byte[] inputData;
						try {
							// The buffer is sized by available() and filled by a single read call.
							int len	= fis.available();
							inputData	= new byte[len];
							fis.read(inputData);
						} catch(IOException readEx) {
							fis.close();
							throw readEx;
						}
						txnRequest	= new InputMessage();
						String strInput	= new String(inputData); 
						try {
							boolean checkInput=ischeckInputValue(strInput);
							if(!checkInput) {
								fis.close();

							} else {
								parser.parseInput(strInput, txnRequest);
								fis.close();
								System.out.println("Closed the file");
							}	
						}catch(Exception ex) {
							ex.printStackTrace();
							try {
								fis.close();
								System.out.println("Deleting the file . . .");
								inFile.delete();
								txnRequest	=null;
							}catch(Exception e) {
								System.out.println("Error in Closing and Deleting the file . . .");
							}

						}

						if(txnRequest != null) {
							// The input file is deleted before dispatch, so a request dropped
							// below, because it is in progress or has a zero amount, is not seen
							// again.
							inFile.delete();
							System.out.println("Trans type: "+txnRequest.getTxnType());
							// poll (40) and delete (41) requests skip the in-progress check
							txnInProgress	= false;
							if(txnRequest.getTxnType() != EVTInterfaceConstants.POLL_REQUEST && txnRequest.getTxnType() != EVTInterfaceConstants.DELETE_FROM_QUEUE) {
								txnInProgress	= isTransactionInProgress(txnRequest);
							}
							if(!txnInProgress) {							
								if(txnRequest.getTxnType() == EVTInterfaceConstants.POLL_REQUEST) {
									System.out.println("Poll request received");
									// The message id is the file name without the 5-character
									// "input" prefix and the 4-character ".txt" suffix, e.g.
									// "Input123.txt" gives "123", which sendResponse turns into
									// Output123.txt.
									String messageId	= fileName.substring(5,fileName.length() - 4);									
									sendOutputMessage(txnRequest, messageId);
								} else if(txnRequest.getTxnType() == EVTInterfaceConstants.DELETE_FROM_QUEUE) {									
									System.out.println("Delete request received");
									deleteTransaction(txnRequest);
								} else if(txnRequest.getTxnType() == 36 
										|| txnRequest.getTxnType() == 37){
									String messageId	= fileName.substring(5,fileName.length() - 4);									
									storeTransaction(strInput, txnRequest,messageId);
								} else {	
									// Types 36 and 37 are stored whatever their amount; every
									// other stored type needs a non-zero amount.
									if(txnRequest.getTxnAmount() == 0) {
										System.out.println("Transaction Amount is 0 - Not allowed ");
									}
									else {
										String messageId	= fileName.substring(5,fileName.length() - 4);									
										storeTransaction(strInput, txnRequest,messageId);	
									}																	
								}
							}							
						} else {
							System.out.println("Error creating request");
						}						
					}
				}
				Thread.sleep(100);
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}catch(InterruptedException ie) {
				ie.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}			
	}
		
	class InputFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.toLowerCase().startsWith("input") 
				&& name.toLowerCase().endsWith(".txt")) {
				return true;
			} else {
				return false;
			}
		}
	}
	/**
	 * Wraps CheckInput.checkInput and logs its outcome.
	 */
	protected boolean ischeckInputValue(String request) {
		boolean checkInput=CheckInput.checkInput(request);
		System.out.println("checkInput : "+checkInput);
		if(!checkInput) {
			System.out.println("Incorrect request received");
			return false;
		} 
		return true;
	}
}
