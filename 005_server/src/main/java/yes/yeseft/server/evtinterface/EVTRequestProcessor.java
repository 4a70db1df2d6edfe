/*
 * Handles one socket connection from the EVT side: run reads a single block of up to 4096 bytes,
 * parses it into transaction responses, and processRequest dispatches on the first response's
 * type. A fetch request locks one stored transaction by moving it to "Auth in Progress" and writes
 * back a request for the amount still owed. A list request writes every Pending or Partial
 * Complete target reference with its outstanding amount. Any other type is treated as results for
 * an "Auth in Progress" transaction: they are merged with its earlier results to pick the next
 * status and, on completion, relayed through the CommInterface, whose StorageHandler holds every
 * record read or updated.
 */
package yes.yeseft.server.evtinterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import yes.yeseft.server.ParseException;
import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionRequestHandler;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransaction;
import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransactionList;
import yes.yeseft.server.plugins.impl.ConfigReaderFactory;
import yes.yeseft.server.plugins.interfaces.ConfigurationReader;
import yes.yeseft.server.plugins.objects.Configuration;

public class EVTRequestProcessor implements Runnable {

	private Socket socket		= null;
	private CommInterface posInterface;
	private int instance;
	TransactionRequestHandler txnHandler	= null;
	TransactionRequest txnRequest	= null;
	
	private static final String FIELD_SEPARATOR = ";";
	private static final String RECORD_SEPARATOR = "|";
	
	private Object[][] data;
	private String transFile;
	private String transTempFile;
	
	private Configuration config;

	/**
	 * A null posInterface is only logged, but processRequest calls getStorageHandler on it, so
	 * every request path needs a non-null one.
	 */
	public EVTRequestProcessor(Socket socket, CommInterface posInterface){
		if(posInterface== null) {
			System.out.println("EVTRequestProcessor=>posInetrface is null");
		}
		this.socket		= socket;
		this.posInterface	= posInterface;
		// Both XML paths sit under MELVIRO_HOME/conf, or ./conf when the property is unset or
		// empty; transFile is the file populateTrans reads for the list request.
		String path = System.getProperty("MELVIRO_HOME");
		if(path == null || path.equals("")) {
			path = ".";
		}
		transFile = path +"/conf/EVTInterfaceTransaction.xml";
		transTempFile = path +"/conf/EVTInterfaceTransactionTemp.xml";
		ConfigurationReader configReader = ConfigReaderFactory.getInstance();
		config = configReader.readConfig();
	}
	/* 
	 * run method for EVTRequestProcessor 
	 */
	public void run() {
		try {
			System.out.println("Received EVT Request");
			PrintWriter out = new PrintWriter(
				socket.getOutputStream(), true);
			// This BufferedReader is never read, so the raw read below still sees every byte sent.
			BufferedReader in = new BufferedReader(
				new InputStreamReader(socket.getInputStream()));			
			InputStream instream	= socket.getInputStream();
			byte inBuff[]	= new byte[4096];
			// Only one read is made, so whatever that call returns, at most 4096 bytes, is the
			// whole message; a result of -1 or 0 skips processing and the connection is just
			// closed.
			int len	= instream.read(inBuff, 0, inBuff.length);
			RequestResponseParser parser = new RequestResponseParser();
			if(len >0) {
				try {
					String input	= new String(inBuff,0,len);					
					TransactionResponse[] responses	= parser.parseMultipleResponse(input);
					// When parsing fails or yields null, nothing is written back to the peer
					// before the socket closes.
					if(responses != null) {
						System.out.println("Processing EVT request");
						processRequest(input, responses,out);
					} else {
						System.out.println("Invalid input 2");
					}
				} catch(ParseException pe) {
					System.out.println("Invalid input:"+ pe);
					pe.printStackTrace();
				}
			}			
			out.close();
			in.close();
			socket.close();
			
		} catch(IOException e) {			
			System.out.println("Exception in EVTRequestProcessor run method "+ e);
			e.printStackTrace();
		} finally {
			// Closing again here releases the socket when an IOException skipped the close in the
			// try block; closing an already closed Socket has no effect.
			try {
				socket.close();
			} catch(IOException ce) {
			}
		}
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private void processRequest(String message, TransactionResponse[] responses
		, PrintWriter out) {
		// Only the type of responses[0] selects the branch; the storage handler shared through
		// posInterface holds the transactions each branch reads and updates by index.
		StorageHandler storageHandler	= posInterface.getStorageHandler();
		RequestResponseParser parser	= new RequestResponseParser();
		switch(responses[0].getTxnType()) {
			// request for a single pending transaction
			case EVTInterfaceConstants.EVT_REQUEST_FOR_TRANS : 
				EVTInterfaceTransaction trans	= new EVTInterfaceTransaction();
				// getTransaction fills trans and returns its index, or a negative value when no
				// record with that target reference has the given status; Pending records are
				// tried before Partial Complete ones.
				int index	= storageHandler.getTransaction(trans, responses[0].getTargetReference(), "Pending");
				if(index <0) {
					index	= storageHandler.getTransaction(trans, responses[0].getTargetReference(), "Partial Complete");
				}
				if(index >=0) {
					System.out.println("Found transaction with target ref = "+
							trans.getTargetReference()+" at index : "+index);
					System.out.println("Marking transaction as Auth in Progress");
					String previousStatus = trans.getStatus();
					// Saving the record as Auth in Progress before replying is what lets the
					// default branch later find it by that status, and keeps a second fetch from
					// selecting it again.
					trans.setStatus("Auth in Progress");

					SimpleDateFormat sdf	= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		            String fetchTimeStamp = sdf.format(new Date());
		            trans.setFetchTimeStamp(fetchTimeStamp);
		            
					storageHandler.setTransaction(index, trans);
					if(trans != null) {
						System.out.println("Sending request for target ref: "+ responses[0].getTargetReference());						
						// A stored result string that fails to parse leaves temp null, and the
						// amount helpers then count nothing as paid, so the full transaction
						// amount is requested.
						TransactionResponse[] temp = null;
						try {
							if(trans.getOutMessage() != null) {
								temp = parser.parseMultipleResponse(trans.getOutMessage());
							}
						}catch(Exception pe) {
							System.out.println("Exception in EVT_REQUEST_FOR_TRANS processRequest "+ pe);
						}
						String requestString	= "";
						try {							
							TransactionRequest request	= parser.parseRequest(trans.getInMessage());
							int gratuityAmout = 0;
							try {
								gratuityAmout = getGratuityAmountPaid(temp);
							}catch(Exception ecc) {
								System.out.println("Exception in processRequest "+ ecc);
								ecc.printStackTrace();
								gratuityAmout = 0;
							}
							// The requested amount is the transaction amount less the net approved
							// payments, net meaning total minus gratuity and donation. Example:
							// amount 5000 and one approved result with total 2150, gratuity 100
							// and donation "0.50" gives 5000 - 2150 + 100 + 50 = 3000.
							request.setAmount((int)(trans.getTransAmount() - getTotalAmountPaid(temp))+gratuityAmout + getPenniesAmountPaid(temp));
							requestString	= RequestResponseParser.prepareRequest(request);						
							System.out.println(requestString);
						} catch(Exception e) {
							System.out.println("Exception in processRequest "+ e);
							e.printStackTrace();
							// On failure the earlier status is restored and saved so the
							// transaction can be fetched again, and "99=0" is sent in place of a
							// request.
							trans.setStatus(previousStatus);
							storageHandler.setTransaction(index, trans);
							requestString	= "99=0";
						}
						out.println(requestString);
					}
				} else {
					System.out.println("Could not locate transaction request...");					
					String msg	= "99=0";
					out.println(msg);
				}
				break;
			// request for all pending transactions
			case EVTInterfaceConstants.EVT_REQUEST_FOR_ALL_TRANS:
				boolean transactionListFlag = false;
				String[] dataarray = null;
				// This local list from the storage handler shadows the transList field; the field
				// is filled from transFile by populateTrans and read by loadData, while the loop
				// below walks this local list.
				EVTInterfaceTransactionList transList	= storageHandler.getTransactionList();
				// dataarray is used only when both the file read and loadData succeed; otherwise
				// each amount falls back to parsing the stored results below.
				transactionListFlag = populateTrans();
				if(transactionListFlag) {
					transactionListFlag = loadData();
					System.out.println("transactionListFlag return by LoadData :"+transactionListFlag);
					if(transactionListFlag) {
						dataarray = getTransactionItem();
					}
				}
				
				StringBuffer transBuff	= new StringBuffer();
				if(transList != null) {
					for(int i=0;i< transList.getEVTInterfaceTransactionCount();i++) {
						EVTInterfaceTransaction trans1	=  transList.getEVTInterfaceTransaction(i);
						System.out.println("Trans "+ i + " status:"+ trans1.getStatus());
						if(trans1.getStatus().equals("Pending")
							|| trans1.getStatus().equals("Partial Complete")) {
							transBuff.append(trans1.getTargetReference());
							transBuff.append(FIELD_SEPARATOR);
							TransactionResponse[] temp	= null;
							try {
								if(trans1.getOutMessage() != null) {
									temp	= parser.parseMultipleResponse(trans1.getOutMessage());
								}
							}catch(Exception pe) {
								System.out.println("Exception in EVT_REQUEST_FOR_ALL_TRANS processRequest "+ pe);
							}
							// dataarray[i] is taken at the same position i as this storage-handler
							// entry. Both paths give the transaction amount minus approved totals
							// net of gratuity and donation: amount 5000 with one approved result
							// of total 2150, gratuity 100 and donation "0.50" yields 5000 - 2000 =
							// 3000 either way.
							if(transactionListFlag && dataarray!=null) {
								System.out.println("Load Data Implementation ");
								transBuff.append(trans1.getTransAmount() - Integer.parseInt(dataarray[i]));	
							}else {
								transBuff.append((trans1.getTransAmount()) - getTotalAmountPaid(temp) + getGratuityAmountPaid(temp) + getPenniesAmountPaid(temp));
								System.out.println("getTotalAmountPaid Implemantation");
							}							
							transBuff.append(RECORD_SEPARATOR);
						}
					}
				}
				// The body holds target reference, ";", outstanding amount and "|" for each open
				// transaction, e.g. "R1;3000|R2;500|", and is empty when none qualify;
				// prepareEVTOutputMessage wraps it into the reply.
				InterfaceUtils utils	= new InterfaceUtils();
				String response	= utils.prepareEVTOutputMessage(transBuff.toString());
				out.println(response);
				break;
			default:
				EVTInterfaceTransaction trans1	= new EVTInterfaceTransaction();
				// Any other type is treated as authorisation results for a transaction fetched
				// earlier, so it is looked up only under Auth in Progress; if none matches, the
				// results are logged and dropped and nothing is written to the socket.
				int index1	= storageHandler.getTransaction(trans1, responses[0].getTargetReference(), "Auth in Progress");
				if(index1 >=0) {
					System.out.println("Found transaction with target ref = "+
							trans1.getTargetReference()+" at index : "+index1);
					TransactionResponse[] previousResponses	= null;
					try {
						if(trans1.getOutMessage() != null) {
							previousResponses	= parser.parseMultipleResponse(trans1.getOutMessage());	
						}						
					} catch(Exception e) {
						System.out.println("Exception in processRequest "+ e);
					}
					
					// Earlier stored results are placed before the new ones, so the totals below
					// cover every attempt and the last element is the newest response.
					if(previousResponses != null && previousResponses.length >0) {
						TransactionResponse[] temp	= new TransactionResponse[previousResponses.length + responses.length];
						for(int i=0;i< previousResponses.length;i++) {
							temp[i]	= previousResponses[i];
						}
						for(int i=0;i< responses.length;i++) {
							temp[i + previousResponses.length]	= responses[i];
						}						
						responses	= temp;
					}
					// check if the transaction is still pending or Partial Complete					
					if(responses[responses.length -1].getContinueTxnFlag()
						&& (getTotalAmountPaid(responses) - getGratuityAmountPaid(responses) - getPenniesAmountPaid(responses)) < trans1.getTransAmount()) {
						// Reached while the newest response asks to continue and the net paid is
						// below the transaction amount, e.g. amount 5000 with approved total 3100
						// and gratuity 100 nets 3000 < 5000. With nothing approved it returns to
						// Pending, otherwise to Partial Complete; either way it can be listed and
						// fetched again.
						if(getTotalAmountPaid(responses) == 0) {
							trans1.setStatus("Pending");
						} else {
							trans1.setStatus("Partial Complete");
						}
						trans1.setOutMessage(RequestResponseParser.prepareResponse(responses));
					} else if((responses[responses.length -1].getTxnType() != 36
						&& responses[responses.length -1].getTxnType() != 37)
						|| !responses[responses.length -1].getContinueTxnFlag()) {					
						// Reached when the newest response has its continue flag clear, or
						// continues with a type other than 36 or 37 while the net paid already
						// covers the amount; a continuing 36 or 37 response in that state falls to
						// the final else and returns to Pending.
						System.out.println("Marking trans as complete");
						trans1.setStatus("Complete");						

						Date date = new Date();
						SimpleDateFormat sdf   = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String timeStatusComplete = sdf.format(date);
						trans1.setDateTimeStamp(timeStatusComplete);
						
						trans1.setOutMessage(RequestResponseParser.prepareResponse(responses));
						System.out.println("Sending response with message id : "+trans1.getMessageId());
						// Only results 1 to 5 are relayed; when none qualify, the last
						// "--"-separated segment of the stored result string is sent, and "99=0"
						// only when the split yields nothing, as for a string made solely of
						// separators.
						TransactionResponse[] filteredResponses	= filterTransactionsToSend(responses);						
						if(filteredResponses.length == 0) {
							String returningResponse ="";
							String[] txnResponses=trans1.getOutMessage().split("--");
							if(txnResponses.length!= 0) {
								returningResponse =txnResponses[txnResponses.length -1];
							}else {
							  returningResponse = "99=0";
							}
							posInterface.sendResponse(returningResponse,trans1.getMessageId());							
						} else {
							posInterface.sendResponse(RequestResponseParser.prepareResponse(filteredResponses),trans1.getMessageId());							
						}
					} else {
						trans1.setStatus("Pending");
					}
					// The new status and merged results are saved in every case where the
					// transaction was found, including the Pending fallback.
					storageHandler.setTransaction(index1, trans1);
				} else {
					System.out.println("No transaction found with target ref: "+ responses[0].getTargetReference());					
				}
				break;
		}		
	}
	boolean flag=false;
	
	/**
	 * Builds, from the transList field filled by populateTrans, one net paid amount per
	 * transaction in list order and keeps them as strings for getTransactionItem; returns false
	 * when the list is empty or anything throws, including when the field is still null.
	 */
	public boolean loadData() {
		try {
			int transCount = transList.getEVTInterfaceTransactionCount();
			
			EVTInterfaceTransaction trans;
			TransactionResponse response = null;
			
			int amount = 0;
			String amountStr = "";
			String[] items = null;
			String outData = null;
			int result =0; 
			
			System.out.println("Load Data :Total Transaction Count :"+transCount);
			for(int i=0;i<transCount;i++) {
				trans = transList.getEVTInterfaceTransaction(i);
				String status = trans.getStatus();
				
				outData = trans.getOutMessage();
				
				// A transaction with no stored results contributes 0, so positions stay aligned
				// with the list.
				if(outData==null) {
					amountStr += String.valueOf(0)+"=" ;
					continue;
				}
				
				// Each "--"-separated segment is parsed on its own with a trailing "99=0" line
				// appended; only results 1, 2 or 3 count toward the amount.
				items = outData.split("\\--");
				
				for(int j=0;j<items.length;j++) {
					RequestResponseParser parser	= new RequestResponseParser();
					response = parser.parseResponse(items[j]+"\n"+"99=0"+"\n");
					result = response.getTxnResult();
					
					if(result == 1
							|| result == 2
							|| result == 3) {
						if(response.getDonationAmt() != null && !response.getDonationAmt().equals("")) {
							// The donation string is scaled by 100, so "1.50" removes 150; the
							// compound assignment narrows the double result back to int by
							// truncation.
							amount += (response.getTotalAmount() - response.getGratuityAmount() 
									- (Double.parseDouble(response.getDonationAmt())*100));						
						}else {
							amount += response.getTotalAmount() - response.getGratuityAmount();
						}
					}
				}
				
				// Each amount is followed by "=", e.g. "0=2000=", and the running sum is reset;
				// the split below drops the trailing empty piece, giving {"0","2000"}.
				amountStr += String.valueOf(amount)+"=";
				amount = 0;
			}
			

			if(amountStr.trim().equals("")) {
				return false;
			}
			
			String[] newItems = amountStr.split("=");
			setTransactionItem(newItems);
			return true;
		}catch(Exception e) {
			System.out.println("Exception in Load Data "+e);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Holds loadData's last output for the list-request loop; it persists across calls on the same
	 * instance.
	 */
	private String[] newItems = null;
	private void setTransactionItem(String[] newItems) {
		this.newItems = newItems;
	}
	private String[] getTransactionItem() {
		return newItems;
	}
	private EVTInterfaceTransactionList transList;
	/**
	 * Reads transFile into transList with EVTInterfaceTransactionList.unmarshal; any failure
	 * returns false, which makes the list request fall back to per-result amounts.
	 */
	private boolean populateTrans() {
	FileReader reader	= null;
	try {
		reader	= new FileReader(transFile);
		transList	= EVTInterfaceTransactionList.unmarshal(reader);
		reader.close();
		return true;
	}catch(Exception ex) {
		System.err.println("Error in populateTrans while reading file... "+ex );
		ex.printStackTrace();
        return false;
	} finally {
		if(reader != null) {
			try {
				reader.close();
			} catch(IOException ce) {
			}
		}
	}
	}

	/**
	 * Sums getTotalAmount over responses whose result is 1, 2 or 3, with a null array counting as
	 * 0; the next two helpers apply the same filter to gratuity and donation.
	 */
	int getTotalAmountPaid(TransactionResponse[] responses) {
		int total	= 0 ;
		if(responses == null) {
			return 0;
		}
		for(int i=0;i< responses.length;i++) {
			if(responses[i].getTxnResult() == 1
					|| responses[i].getTxnResult() == 2
					|| responses[i].getTxnResult() == 3) {
				total += responses[i].getTotalAmount();
			}
		}
		return total;
	}
	int getGratuityAmountPaid(TransactionResponse[] responses) {
		int total	= 0 ;
		if(responses == null) {
			return 0;
		}
		for(int i=0;i< responses.length;i++) {
			if(responses[i].getTxnResult() == 1
					|| responses[i].getTxnResult() == 2
					|| responses[i].getTxnResult() == 3) {
				total += responses[i].getGratuityAmount();
			}
		}
		return total;
	}
	
	/**
	 * Donation strings are scaled by 100 and added with truncation to int; null or empty donations
	 * add nothing. Example: "0.50" and "1.25" give 175.
	 */
	int getPenniesAmountPaid(TransactionResponse[] responses) {
		int total	= 0 ;
		if(responses == null) {
			return 0;
		}
		for(int i=0;i< responses.length;i++) {
			if(responses[i].getTxnResult() == 1
					|| responses[i].getTxnResult() == 2
					|| responses[i].getTxnResult() == 3) {
				if(responses[i].getDonationAmt() != null && !responses[i].getDonationAmt().equals("")) {
					total += (Double.parseDouble(responses[i].getDonationAmt())*100);
				}
			}
		}
		return total;
	}

	/**
	 * Keeps responses with result 1 to 5 in their original order; returns an empty array, not
	 * null, when none match.
	 */
	TransactionResponse[] filterTransactionsToSend(TransactionResponse[] responses) {
		Vector v	= new Vector();
		for(int i=0;i< responses.length;i++) {
			if(responses[i].getTxnResult() == 1
					|| responses[i].getTxnResult() == 2
					|| responses[i].getTxnResult() == 3
					|| responses[i].getTxnResult() == 4
					|| responses[i].getTxnResult() == 5) {
				
				v.add(responses[i]);
			}
		}
		TransactionResponse[] filteredResponses	= new TransactionResponse[v.size()];
		for(int i=0;i< v.size();i++) {
			filteredResponses[i]	= (TransactionResponse)v.elementAt(i);
		}
		return filteredResponses;
	}
}
