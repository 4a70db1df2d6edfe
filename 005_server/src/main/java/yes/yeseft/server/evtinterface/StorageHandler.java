/*
 * Holds the interface's transaction records in memory and mirrors them to two XML files under
 * MELVIRO_HOME/conf, or under the working directory when the property is missing. After each add,
 * replace or remove, the main file is rewritten whole from transList. The temp file is re-read,
 * given the same change at the same index, and rewritten, so both lists must stay index-aligned.
 * At startup the main file is loaded; if that fails it is renamed to a timestamped backup, the
 * temp file is copied in its place and reloaded, and an empty list is used as a last resort.
 * Lookups copy a match into the caller's object and return its index for later setTransaction
 * calls; deleteStaleTransaction ages records out.
 */
package yes.yeseft.server.evtinterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import yes.util.DateTimeUtils;
import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransaction;
import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransactionList;
import yes.yeseft.server.evtinterface.objects.InputMessage;

public class StorageHandler {

	private String transFile;

	private String transTempFile;

	/**
	 * Authoritative in-memory list; every synchronized method reads and changes it under the
	 * instance lock.
	 */
	private EVTInterfaceTransactionList transList;

	/**
	 * Scratch copy, reloaded from transTempFile on every temp update.
	 */
	private EVTInterfaceTransactionList transTempList;

	public StorageHandler() {
		String path = System.getProperty("MELVIRO_HOME");
		if (path == null || path.equals("")) {
			path = ".";
		}
		transFile = path + "/conf/EVTInterfaceTransaction.xml";
		transTempFile = path + "/conf/EVTInterfaceTransactionTemp.xml";
		populateTrans();
	}

	private synchronized void populateTrans() {
		FileReader reader = null;
		try {
			reader = new FileReader(transFile);
			transList = EVTInterfaceTransactionList.unmarshal(reader);
			reader.close();
		} catch (Exception ex) {
			System.out.println("Exception in populateTrans " + ex);
			ex.printStackTrace();
			try {

				System.err
						.println("Error in Storage Handler while reading file...");
				if (reader != null) {
					reader.close();
				}
				// Order matters: the broken main file is moved aside before the temp copy is
				// written to the same path.
				createBackUpFile();
				copyEVTInterfaceTransaction(transFile, transTempFile);
				System.out.println("creating new transList");
				reader = new FileReader(transFile);
				transList = EVTInterfaceTransactionList.unmarshal(reader);
				reader.close();
			} catch (Exception ex1) {
				System.out
						.println("Exception in populateTrans catch block "
								+ ex1);
				ex1.printStackTrace();
				// Keeps a list from the first read if one was assigned; otherwise starts empty.
				if (transList == null) {
					transList = new EVTInterfaceTransactionList();
				}
			}
		}
	}

	/**
	 * Backs up the transaction file by renaming it to
	 * EVTInterfaceTransaction.xml.ddMMyy-hhmmss.
	 * 
	 */
	public synchronized void createBackUpFile() {
		try {
			System.out.println("inside createBackUpFile");
			// Backup names use this pattern appended after a dot to the main file's name.
			SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyy-hhmmss");

			Date today = new Date();
			String date_str = dateformat.format(today);

			String destString = transFile + "." + date_str;
			File oldBackup = new File(destString);
			File mainFile = new File(transFile);
			mainFile.renameTo(oldBackup);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exceptin in createBackUpFile " + e);
		}
	}

	/**
	 * 
	 * Replaces the file at transPath with a copy of the file at tempPath.
	 * 
	 */
	public synchronized void copyEVTInterfaceTransaction(String transPath,
			String tempPath) {
		System.out.println("inside copyEVTInterfaceTransaction");
		File newTransFile = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			newTransFile = new File(transPath);
			inStream = new FileInputStream(new File(tempPath));
			outStream = new FileOutputStream(newTransFile);

			byte[] tempBuffer = new byte[8096];
			int tempLength;

			// Reads stop at -1 (end of file), so an empty temp file leaves an empty main file.
			while ((tempLength = inStream.read(tempBuffer)) > 0) {
				outStream.write(tempBuffer, 0, tempLength);
			}
			inStream.close();
			outStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out
					.println("Exception in Creating Trans File copyEVTInterfaceTransaction "
							+ ex);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The main file is saved before the temp file gets the same append.
	 */
	public synchronized void addTransaction(EVTInterfaceTransaction trans) {
		transList.addEVTInterfaceTransaction(trans);
		persistTransactions();
		persistTempTransaction(trans, 3, -1);// add the transaction to the
		// temp list as well
	}

	public synchronized void addTransaction(String strInput,
			InputMessage txnRequest, String messageId) {
		if (txnRequest != null) {
			System.out.println("Putting request for target reference: "
					+ txnRequest.getTargetRef());
			EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
			
			trans.setInMessage(strInput);
			trans.setTargetReference(txnRequest.getTargetRef());
			// New records start as "Pending"; the timestamp format matches the one
			// deleteStaleTransaction parses to age them.
			trans.setStatus("Pending");
			trans.setTransAmount(txnRequest.getTxnAmount());
			trans.setTransReference(txnRequest.getTxnReference());
			trans.setMessageId(messageId);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String dateTimeStamp = sdf.format(new Date());
			System.out.println("Setting trans date time stamp to: "
					+ dateTimeStamp);
			trans.setDateTimeStamp(dateTimeStamp);
			addTransaction(trans);
		} else {
			System.out.println("Error creating request");
		}
	}

	/**
	 * Removes every record whose trimmed target reference matches, and mirrors each removal at the
	 * same index in the temp file.
	 */
	public synchronized void removeTransaction(String targetRef) {
		if (targetRef != null) {
			targetRef = targetRef.trim();
			for (int i = 0; i < transList.getEVTInterfaceTransactionCount(); i++) {
				EVTInterfaceTransaction trans = transList
						.getEVTInterfaceTransaction(i);
				if (trans.getTargetReference().trim().equals(targetRef)) {
					// After a removal the next record shifts into index i, so i is stepped back to
					// check it.
					transList.removeEVTInterfaceTransaction(i);
					persistTempTransaction(trans,2, i);// remove the
					// transaction from the temp list as well
					i--;
				}
			}
		}
		// Runs even for a null or unmatched reference, rewriting an unchanged file.
		persistTransactions();
	}

	/**
	 * index is normally one returned by getTransaction; the temp file is given the same index.
	 */
	public synchronized void setTransaction(int index,
			EVTInterfaceTransaction trans) {
		System.out.println("setTransaction index " + index);
		transList.setEVTInterfaceTransaction(index, trans);
		trans.getStatus();
		System.out.println("calling persistTempTransaction by setTransaction ");
		persistTransactions();
		persistTempTransaction(trans, 1, index);// set the transaction in the
		// temp list as well
	}

	private synchronized void persistTransactions() {
		FileWriter writer = null;
		try {
			System.err.println("Inside persistTransaction");

			writer = new FileWriter(transFile);
			// Writes the whole list each time; a failure is only logged, so memory and disk can
			// differ until the next successful write.
			transList.marshal(writer);
			writer.close();
		} catch (Exception ex) {
			System.err
					.println("Error in persistTransactions while writing file... "
							+ ex);
			ex.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (Exception ex) {
				System.out
						.println("Exception in persistTransaction while closing in finally block"
								+ ex);
			}
		}
	}

	/**
	 * actionCase 1 replaces at listIndex, 2 removes at listIndex, 3 appends and ignores listIndex;
	 * any other value rewrites the temp file unchanged.
	 */
	private synchronized void persistTempTransaction(
			EVTInterfaceTransaction trans, int actionCase, int listIndex) {
		FileWriter tempWriter = null;
		FileReader tempReader = null;
		try {
			// an update to Auth in Progress stays out of the temp list; an add or remove always
			// reaches it, so that both lists keep the same indices
			if (actionCase != 1 || !trans.getStatus().equals("Auth in Progress")) {
				System.out.println("inside persistTempTransaction");
				// If the temp file cannot be read, nothing is written and the temp list falls out
				// of step.
				tempReader = new FileReader(transTempFile);
				transTempList = EVTInterfaceTransactionList.unmarshal(tempReader);
				tempReader.close();

				switch (actionCase) {
				case 1:
					System.out.println("inside Set transaction");
					transTempList
							.setEVTInterfaceTransaction(listIndex, trans);
					break;
				case 2:
					System.out.println("inside Remove transaction");
					transTempList.removeEVTInterfaceTransaction(listIndex);
					break;
				case 3:
					System.out.println("inside Add transaction");
					transTempList.addEVTInterfaceTransaction(trans);
					break;
				default:
					System.out.println("inside default Case ");
				}

				tempWriter = new FileWriter(transTempFile);
				transTempList.marshal(tempWriter);
				tempWriter.close();
			}
		} catch (Exception exception) {
			System.out.println("Exception in persistTempTransaction "
					+ exception);
			exception.printStackTrace();
		} finally {
			try {

				if (tempReader != null) {
					tempReader.close();
				}
				if (tempWriter != null) {
					tempWriter.close();
				}
			} catch (Exception ex) {
				System.out
						.println("Exception in persistTempTransaction while closing in finally block "
								+ ex);
			}
		}
	}

	/**
	 * Returns the live list without locking; changes made through it are not saved.
	 */
	public EVTInterfaceTransactionList getTransactionList() {
		return transList;
	}

	/**
	 * Returns the first match's index, or -1 with transIn left unchanged.
	 */
	public synchronized int getTransaction(EVTInterfaceTransaction transIn,
			String targetRef) {
		if (targetRef != null) {
			targetRef = targetRef.trim();
			for (int i = 0; i < transList.getEVTInterfaceTransactionCount(); i++) {
				EVTInterfaceTransaction trans = transList
						.getEVTInterfaceTransaction(i);
				if (trans.getTargetReference().trim().equals(targetRef)) {
					copyTrans(trans, transIn);
					return i;
				}
			}
		}
		return -1;
	}

	public synchronized int getTransaction(EVTInterfaceTransaction transIn,
			String targetRef, String status) {
		if (targetRef != null) {
			targetRef = targetRef.trim();
			for (int i = 0; i < transList.getEVTInterfaceTransactionCount(); i++) {
				EVTInterfaceTransaction trans = transList
						.getEVTInterfaceTransaction(i);
				// Target reference is trimmed before comparing but status must match exactly,
				// untrimmed.
				if (trans.getTargetReference().trim().equals(targetRef)
						&& trans.getStatus().equals(status)) {
					copyTrans(trans, transIn);
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Copies field by field into the caller's object; the fetch timestamp is not among the fields
	 * copied.
	 */
	private void copyTrans(EVTInterfaceTransaction trans,
			EVTInterfaceTransaction transIn) {
		transIn.setInMessage(trans.getInMessage());
		transIn.setMessageId(trans.getMessageId());
		transIn.setOutMessage(trans.getOutMessage());
		transIn.setStatus(trans.getStatus());
		transIn.setTargetReference(trans.getTargetReference());
		transIn.setTransAmount(trans.getTransAmount());
		transIn.setTransReference(trans.getTransReference());
		transIn.setDateTimeStamp(trans.getDateTimeStamp());
	}

	/**
	 * A null status returns null rather than an empty list; the result shares record objects with
	 * transList.
	 */
	public synchronized EVTInterfaceTransactionList getTransactionList(
			String status) {
		EVTInterfaceTransactionList list = null;
		if (status != null) {
			status = status.trim();
			list = new EVTInterfaceTransactionList();
			for (int i = 0; i < transList.getEVTInterfaceTransactionCount(); i++) {
				EVTInterfaceTransaction trans = transList
						.getEVTInterfaceTransaction(i);
				if (trans.getStatus().trim().equals(status)) {
					list.addEVTInterfaceTransaction(trans);
				}
			}
		}
		return list;
	}

	/**
	 * timeout is in minutes and applies to Complete and Pending records; Auth in Progress records
	 * use a fixed 10-minute limit.
	 */
	public synchronized void deleteStaleTransaction(int timeout) {
		boolean isTransDeleted = false;

		int txnCount = transList.getEVTInterfaceTransactionCount();
		// Walking backwards means a removal at i never shifts a record that has not been visited
		// yet.
		for (int i = txnCount - 1; i < txnCount && i >= 0; i--) {
			EVTInterfaceTransaction trans = transList
					.getEVTInterfaceTransaction(i);
			String status = trans.getStatus().trim();
			// Statuses other than Complete, Pending and Auth in Progress are left untouched.
			if (!status.equals("Complete") && !status.equals("Pending")) {
				if (status.equals("Auth in Progress")) {
					Date fetchTime = null;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						String fetchTimeString = trans.getFetchTimeStamp();
						// A record with a missing or unparsable fetch time is never reset.
						if (fetchTimeString == null) {
							continue;
						}
						fetchTime = sdf.parse(fetchTimeString);
					} catch (ParseException pe) {
						System.out.println("Exception in deleteStaleTransaction "
								+ pe);
						pe.printStackTrace();
						continue;
					}

					int timeElapsedSinceFetch = DateTimeUtils.getNumberOfMins(
							fetchTime, new Date());
					if (timeElapsedSinceFetch >= 10) { // if trans was fetched but
						// after 10 mins, no
						// response was
						// received then
						// change its status to
						// pending
						System.out
								.println("Setting transaction status back to pendind as time elapsed is: "
										+ timeElapsedSinceFetch);
						// Only the main file records this reset, through the persistTransactions
						// call at the end.
						trans.setStatus("Pending");
						isTransDeleted = true;
					}
				}
			} else {
				// delete the transaction
				Date transDate = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss");
					transDate = sdf.parse(trans.getDateTimeStamp());
				} catch (ParseException pe) {
					System.out.println("Exception in deleteStaleTransaction "
							+ pe);
					pe.printStackTrace();
					continue;
				}
				int timeElapsed = DateTimeUtils.getNumberOfMins(transDate,
						new Date());
				// E.g. with timeout 30, a record created 45 minutes ago is removed and one created
				// 29 minutes ago is kept, by the minute count from DateTimeUtils.getNumberOfMins.
				if (timeElapsed >= timeout) {
					System.out
							.println("Deleting trans as time elapsed in mins is: "
									+ timeElapsed);
					transList.removeEVTInterfaceTransaction(i);
					persistTempTransaction(trans, 2, i);
					isTransDeleted = true;
				}
			}
		}
		// The main file is rewritten once, only if some record was reset or removed.
		if (isTransDeleted) {
			persistTransactions();
		}
	}

	/**
	 * Setting the Transaction object as null
	 * 
	 */
	public void ShutdownHandlerEnterfaceSevere() {
		System.out
				.println("setting null to EVTInterfaceTransactionList object");
		// Later calls that use the list, including persistence, throw NullPointerException.
		transList = null;
	}

}
