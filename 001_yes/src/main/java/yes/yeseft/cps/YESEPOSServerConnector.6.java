package yes.yeseft.cps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;
import sts.common.STSBerTlv;
import sts.common.STSEMVRegistry;

import yes.api.client.epostransaction.EPOSTransactionAxisClient;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;
import yes.yeseft.services.YESEFTTransactionManager;

/**
 * Capture connector for terminal transactions. postTransaction resolves the acquirer for the card,
 * sends any stored offline transactions first, then sends the current one. It stores the current
 * request when the server cannot be reached or gives no response.
 */
public class YESEPOSServerConnector implements STSBusinessLogic {

	/* Class member declaration, begin */
	private boolean active;
	private STSTerminal terminal;
	private static int retryDelay;
	/**
	 * Key under which the server's PGTR value is put into the fields table after a successful
	 * capture.
	 */
	public static final String PGTR;
	private static final String fileSeparator;
	private static final String[] strings;

	/* Class member declaration, end */

	@Override
	public void postTransaction(Hashtable fields, Hashtable acquirerInfo,
			Hashtable issuerData, int requestID)
			throws STSBusinessLogicException {
		terminal.logging
				.log(
						this,
						0,
						1,
						strings[49] + (Boolean) terminal.terminalData
								.get(strings[25]));
		boolean bXPI = false;
		if (terminal.terminalData.get(strings[12]) != null) {
			bXPI = ((Boolean) terminal.terminalData.get(strings[12]))
					.booleanValue();
		}
		int debitCardType = 0;
		boolean isOnline = false;
		if (bXPI) {
			if(issuerData.get(strings[42]) != null)
				isOnline = ((Boolean) issuerData.get(strings[42])).booleanValue();
		}
		boolean bBlackCardHandling = false;
		if (bXPI) {
			if (terminal.terminalData.get(strings[57]) != null)
				bBlackCardHandling = ((Boolean) terminal.terminalData
						.get(strings[57])).booleanValue();
		}
		boolean bDebitOnly = false;
		if (terminal.terminalData.get(strings[50]) != null) {
			bDebitOnly = ((Boolean) terminal.terminalData.get(strings[50]))
					.booleanValue();
		}
		// The Boolean under strings[25] is unboxed without a null check. When it is true, the
		// method returns before anything is captured or stored.
		if (((Boolean) terminal.terminalData.get(strings[25])).booleanValue()) {
			terminal.logging.log(this, 0, 1,
					strings[20]);
			return;
		} else {
			terminal.logging.log(this, 0, 1,
					strings[5]);
		}
		setProgressStatus(3);
		STSEMVAPACSDataAccess1 access = new STSEMVAPACSDataAccess1(fields,
				acquirerInfo, issuerData);
		// A transaction result of 9 ends processing before any capture request is built.
		if (access.getTransactionResult() == 9) {
			terminal.logging.log(this, 0, 1,
					strings[23]);
			return;
		}

		int iPOSEntryMode = access.getPosEntryMode();
		
		// An unparseable or absent terminal type leaves 0. That never equals 22, so the CVM
		// override block below is skipped.
		int iEMVTerminalType = 0;
		try {
			if (bXPI && iPOSEntryMode == 5) {
				String cardKeyed = null;
				if(fields.get(strings[45]) != null)
					cardKeyed = (String)fields.get(strings[45]);
				if(cardKeyed != null && !cardKeyed.equals(""))
					iEMVTerminalType = Integer.parseInt(cardKeyed);
			} else {
				iEMVTerminalType = Integer.parseInt(new String(access
						.getApacsEmvTerminalType()));
			}
		} catch (NumberFormatException nfe) {
			iEMVTerminalType = 0;
		}
		Boolean cvmOverrideFlag = ((Boolean) terminal.terminalData
				.get(strings[46]));
		byte[] arrbFinalCVMResult = null;
		// For XPI keyed entry (mode 5), the CVM results come from a hex string in fields rather
		// than from the card data access object.
		if (bXPI && iPOSEntryMode == 5) {
			if(fields.get(strings[44]) != null)
				arrbFinalCVMResult = Hex.fromString((String)fields.get(strings[44]));
		} else {
			arrbFinalCVMResult = access.getCvmResults();
		}

		terminal.logging.log(this, 0, 1, strings[28]
				+ cvmOverrideFlag);
		if (arrbFinalCVMResult != null) {
			if (iPOSEntryMode == 5
					&& iEMVTerminalType == 22) {
				// The override applies only when the flag is present and false, and the first CVM
				// byte is 31, 95 or 63. After a match the flag is true, so later calls skip this
				// block.
				if (cvmOverrideFlag != null && !(cvmOverrideFlag.booleanValue())
					&&  (arrbFinalCVMResult[0] == 31 ||
							arrbFinalCVMResult[0] == 95 ||
							arrbFinalCVMResult[0] == 63)) {
					terminal.logging.log(this, 0,
							1, strings[63]);
					if (access.getTransactionResult() == 1
							|| access.getTransactionResult() == 2
							|| access.getTransactionResult() == 3) {
						STSBerTlv cvmRequired = STSEMVRegistry.getBerTlv(
								terminal.terminalData, strings[37]);
						cvmRequired.setReadWrite();
						cvmRequired
								.setFormat(6);
						String strAppIdent = null;
						// A missing tag under strings[3] surfaces as a NullPointerException. It is
						// mapped to null, which takes the non-matching branch.
						try {
						strAppIdent = Hex	.toString(STSEMVRegistry.getBerTlv(terminal.terminalData, strings[3]).getValue());
						}catch(NullPointerException x){
							strAppIdent = null;
						}
						
						terminal.logging.log(
								this,
								0,
								1,
								strings[56]
										+ strAppIdent);
						// On a match, the first byte of the strings[37] value is set to 8 and the
						// override is recorded. The method returns without capturing or storing
						// anything.
						if (strAppIdent != null && strAppIdent.equals(strings[29])) {
							cvmRequired.getValue()[0] = 8;
							cvmOverrideFlag = new Boolean(true);
							terminal.terminalData.put(strings[46],
									cvmOverrideFlag);
							return;
						} else {
							cvmOverrideFlag = new Boolean(false);
							terminal.terminalData.put(strings[46],
									cvmOverrideFlag);
						}
					}
				}
			}
		}

		// The acquirer is looked up only when acquirerInfo lacks it. The result is written back,
		// so a reused acquirerInfo skips the lookup.
		Object acquirerIDObject = acquirerInfo.get(strings[14]);
		if (acquirerIDObject == null) {
			String strAPACSTrack2EquivalentData = null;
			if (bXPI && iPOSEntryMode == 5) {
				if(fields.get(strings[33]) != null)
					strAPACSTrack2EquivalentData = (String)fields.get(strings[33]);
			} else {
				strAPACSTrack2EquivalentData = access.getApplPAN();
			}
			if (bXPI) {
				if (strAPACSTrack2EquivalentData == null
						|| strAPACSTrack2EquivalentData.equals("")) {
					
					String strAPACSTrack1EquivalentData = null;
					if(fields.get(strings[61]) != null)
						strAPACSTrack1EquivalentData = (String)fields.get(strings[61]);
					if ((strAPACSTrack1EquivalentData != null)
							&& (strAPACSTrack1EquivalentData.length() > 0)) {
						// Example: "1234567890123456D2512" gives the PAN "1234567890123456".
						strAPACSTrack2EquivalentData = strAPACSTrack1EquivalentData
								.substring(
										0,
										strAPACSTrack1EquivalentData
												.indexOf('D'));// 'D' is the field separator
					} else {
						strAPACSTrack2EquivalentData = "";
					}
				} else if (strAPACSTrack2EquivalentData.startsWith("0")) {
					strAPACSTrack2EquivalentData = strAPACSTrack2EquivalentData
							.substring(1);
				}
			} else if (strAPACSTrack2EquivalentData == null
					|| strAPACSTrack2EquivalentData.equals("")) {
				byte[] arrbAPACSTrack2EquivalentData = access
						.getTrack2EquivalentData();
				if (arrbAPACSTrack2EquivalentData == null
						|| arrbAPACSTrack2EquivalentData.length == 0) {
					// no further processing, if the track 2 equivalent data is
					// null or empty
					strAPACSTrack2EquivalentData = "";
				} else {
					String strAPACSTrack2EquiDataHexString = Hex
							.toString(arrbAPACSTrack2EquivalentData);
					strAPACSTrack2EquivalentData = strAPACSTrack2EquiDataHexString
							.substring(
									0,
									strAPACSTrack2EquiDataHexString
											.indexOf('D'));// 'D' is the field separator
				}
			} else if (strAPACSTrack2EquivalentData.startsWith("0")) {
				strAPACSTrack2EquivalentData = strAPACSTrack2EquivalentData
						.substring(1);
			}

			// An empty PAN at this point fails the transaction before any network call.
			if (strAPACSTrack2EquivalentData == null
					|| strAPACSTrack2EquivalentData.equals("")) {

				throw new STSBusinessLogicException(strings[18]);
			} else {
				/*
				 * Look up the acquirer for the PAN in the issuer data set.
				 */
				EFTIssuerDataSetList eftIssuingDataSetList = (EFTIssuerDataSetList) issuerData
						.get(strings[0]);

				EFTIssuerDataSet eftIssuerDataSet[] = eftIssuingDataSetList
						.getEFTIssuerDataSet();
				EFTIssuerDataSet eftIssuerDataSetSingle = null;

				// With XPI debit-only and black-card handling, the range is chosen without using
				// the PAN.
				if (bXPI && bDebitOnly) {

					if (bBlackCardHandling) {// XPI
						eftIssuerDataSetSingle = CardUtils
								.getRangeDetailsForUSDebit(eftIssuerDataSet);
					} else {
						eftIssuerDataSetSingle = CardUtils.getRangeDetailsForPAN(
								strAPACSTrack2EquivalentData, eftIssuerDataSet);
					}

				} else {
					String	cardType = null;
					if(terminal.terminalData.get(strings[60]) != null) {
						cardType = (String)terminal.terminalData.get(strings[60]);
					}
				
					if (bXPI && cardType != null && cardType.length() > 0 && cardType.equals(strings[38])) 
					{
						eftIssuerDataSetSingle = CardUtils
								.getRangeDetailsForDebitCardType(eftIssuerDataSet);
					} else {
						eftIssuerDataSetSingle = CardUtils.getRangeDetailsForPAN(
								strAPACSTrack2EquivalentData, eftIssuerDataSet);
					}
				}

				// No matching range is an error. The acquirer is stored as a string.
				if (eftIssuerDataSetSingle != null) {
					acquirerInfo.put(strings[14],
							String.valueOf(eftIssuerDataSetSingle
									.getAcquirer()));
				} else {
					throw new STSBusinessLogicException(strings[34]);
				}
			}
		} else {
			terminal.logging.log(this, 0, 1,
					strings[40] + ((String) acquirerIDObject));
		}

		String strEFTStatus = null;

		// strEFTStatus is the request sent for this transaction. It is also what gets stored if
		// sending fails.
		if (bXPI && iPOSEntryMode == 5) {
			strEFTStatus = ConnectorUtils.createXPICaptureRequest(fields, acquirerInfo,
					issuerData);
		} else {
			strEFTStatus = ConnectorUtils.createCaptureRequest(fields, acquirerInfo,
				issuerData);
		}

		// call to Capture Service with strEFTStatus

		EPOSTransactionAxisClient eposTransactionAxisClient = new EPOSTransactionAxisClient();

		CaptureEPOSTransactionResponse eftPOSTransactionResponse = null;

		boolean onlineStatus = false;
		YESEFTTransactionManager yeseftTransactionManager = YESEFTTransactionManager
				.getInstance((String) terminal.terminalData.get(strings[55]),
						(String) terminal.terminalData.get(strings[47]),
						(String) terminal.terminalData.get(strings[2]));
		// Without a transaction manager nothing can be stored, so the transaction fails before
		// contacting the server.
		if (yeseftTransactionManager == null) {
			terminal.logging.log(this, 0, 1,
					strings[24]);
			throw new STSBusinessLogicException(strings[26]);
		}
		int count = 0;

		// If the first check reports offline, the client is put in standby and checked once more.
		// Any exception counts as offline.
		try {
			onlineStatus = eposTransactionAxisClient.isConnectionLive()
					.getConnectionStatus();
			if (!onlineStatus) {
				eposTransactionAxisClient.setStandbyMode();
				onlineStatus = eposTransactionAxisClient.isConnectionLive()
						.getConnectionStatus();
			}
		} catch (Exception ex) {
			terminal.logging.log(this, 0, 1,
					strings[58] + ex.getMessage());
			onlineStatus = false;
		}
		boolean resetTotalsWasPerformed = false;

		if (onlineStatus) {

			int offlineTxnsCount = yeseftTransactionManager
					.getTransactionLogCount();

			// TOTAL_OFFLINE_TXN is written only when entries exist, so an empty log leaves its
			// previous value.
			if(offlineTxnsCount > 0){
				yeseftTransactionManager.TOTAL_OFFLINE_TXN = offlineTxnsCount;
			}

			terminal.logging.log(this, 0, 1,
					strings[27] + offlineTxnsCount
							+ strings[30]);

			// The count is fixed at loop start. Each successful send removes entry 0, so entry 0
			// is always the next to send.
			for (int offlineTxnCount = 0; offlineTxnCount < offlineTxnsCount; offlineTxnCount++) {
				terminal.logging.log(this, 0, 1,
						strings[54]);

				// The pause flag is checked before every entry. Returning here leaves unsent
				// entries in the log and neither sends nor stores the current transaction.
				Boolean bPauseCapturedEFTFlag = ((Boolean) terminal.terminalData
						.get(strings[62]));
				if (bPauseCapturedEFTFlag != null && bPauseCapturedEFTFlag
						.booleanValue())
					return;

				String	offlineEFTString = yeseftTransactionManager
								.getYESEFTTransaction(0);
						
						CaptureEPOSTransactionRequest offlineTransactionRequest = new CaptureEPOSTransactionRequest();
						FileInputStream fis = null;
						FileOutputStream fos = null;
						EMVCaptureRequest offlineEFTPOSTransactionRequest;
						try {
							offlineEFTPOSTransactionRequest = EMVCaptureRequest
									.unmarshal(new StringReader(
											offlineEFTString));
							String newRefNumber;
							try {

								offlineEFTPOSTransactionRequest.getRetrievalRefNumber();
							
							// The reference file lives in the directory under strings[55] and is
							// created empty when missing.
							String	retRefNMFileName = ((String) terminal.terminalData.get(strings[55])) 
															+ fileSeparator + strings[32];
							
							File refFile = new File(retRefNMFileName);
							if (!refFile.exists())
								refFile.createNewFile();

							fis = new FileInputStream(refFile);
							Properties props = new Properties();
							props.load(fis);

								newRefNumber = "";
								String lastSequence = props.getProperty(strings[9]);
								if (lastSequence != null && !(lastSequence.equals(""))) {
									
									String	refSuffix = "";
									String	candidateRef = strings[41] + lastSequence + 1;	
									if (candidateRef != null 
											&& !candidateRef.equals("") 
											&& candidateRef.length() == 13)
														 
										{
												 refSuffix = 
												 candidateRef.substring(candidateRef.length()-10);
										}
									
									// The sequence is incremented and left-padded to three digits:
									// "7" gives "008", while "123" gives "124".
									int sequence = Integer.parseInt(lastSequence);
									lastSequence = "" + (++sequence);
									int sequenceLength = lastSequence.length();
									if (sequenceLength < 3) {
										for (int i = 0; i < 3 - sequenceLength; i++) {
											lastSequence = "0" + lastSequence;
										}
									}
								}
								fos = new FileOutputStream(refFile);
								props.store(fos, null);
								fis.close();
								fos.close();
								 } catch (Exception ex) {
										terminal.logging.log(this, 0, 1,
												strings[43] + ex);
							}
							StringWriter sw = new StringWriter();
							offlineEFTPOSTransactionRequest.marshal(sw);

							offlineEFTString = sw.toString();
						} catch (Exception e) {
							terminal.logging.log(this, 0,
									1, strings[19]
											+ e);
						}finally{
							// Closes the streams when an exception skipped the closes above.
							try{
								if(fis != null)
									fis.close();
								if(fos != null)
									fos.close();
							}catch(Exception e){
								e.printStackTrace();
							}
						}

						offlineTransactionRequest
								.setRequestData(offlineEFTString);

						boolean bLicenceEEPayEnb	= false;	
						if(terminal.terminalData.get(strings[8]) != null)
							bLicenceEEPayEnb	= ((Boolean)terminal.terminalData.get(strings[8])).booleanValue();
						
						String strRoute = "";
						if(terminal.terminalData.get(strings[59]) != null &&
							!terminal.terminalData.get(strings[59]).equals(""))
						{
							strRoute = ((String)(terminal.terminalData.get(strings[59])));
							System.out.println(strings[7]+ strRoute);
						}

						boolean	forceCA = false;
						if(terminal.terminalData.get(strings[35]) != null)
							forceCA = ((Boolean)terminal.terminalData.get(strings[35])).booleanValue();
						
						// Because && binds tighter than ||, the route clause is (route not empty
						// AND route equals strings[17] or strings[36]). This condition must match
						// the one used for the current transaction below.
						if ((bXPI && bLicenceEEPayEnb) ||
							  (bXPI && !bDebitOnly)				||
							   forceCA 								||
								(strRoute != null && !strRoute.equals("")) && 
									(strRoute.equals(strings[17])	|| strRoute.equals(strings[36]))){
					
							eftPOSTransactionResponse = eposTransactionAxisClient.captureCanadaEPOSTransaction(offlineEFTString);
						} else
							eftPOSTransactionResponse = eposTransactionAxisClient.captureEPOSTransaction(offlineEFTString);

						// On no response, the current request is stored, not the offline entry.
						// The offline entry stays at index 0 for the next attempt.
						if (eftPOSTransactionResponse == null) {

							// Response not received: store the transaction
							terminal.logging.log(this, 0,
									1,
									strings[21]);
							terminal.logging.log(this, 0,
									1,
									strings[11]);
							Boolean bStoreTransactionContinue = ((Boolean) terminal.terminalData
									.get(strings[62]));
							if (bStoreTransactionContinue != null
									&& bStoreTransactionContinue
											.booleanValue()) {
							} else {
								storeTransaction(fields, acquirerInfo,
										issuerData, strEFTStatus,
										yeseftTransactionManager);
							}
							return;

						}

						// A non-zero status aborts with the offline entry still in the log.
						if (eftPOSTransactionResponse.getStatus() != 0) {
							// the server reported a processing error
							terminal.logging.log(this, 0,
									1,
									strings[53]);
							terminal.logging.log(this, 0,
									1,
									strings[11]);
							throw new STSBusinessLogicException(strings[48]);
						}
						
						
						// The totals reset runs before the entry is removed. The flag stays true
						// for the rest of this call, so every later entry also updates totals.
						if (eftPOSTransactionResponse.getResetTotals()){
						try {
							resetTotalsWasPerformed = true;
									yeseftTransactionManager.resetTotals();
						} catch (Exception exp) {
							terminal.logging.log(this, 0, 1, strings[39] + exp.getMessage());
							throw new STSBusinessLogicException(strings[52] + exp.getMessage());
						}
							}
						// Remove the sent transaction from the top of the log

						try {
									// Removal happens only after a successful response.
									// OFFLINE_COUNTER counts the entries sent so far.
									yeseftTransactionManager
									.removeYESEFTTransaction(0);
									yeseftTransactionManager.OFFLINE_COUNTER = offlineTxnCount + 1;
						} catch (Exception ex) {
									terminal.logging.log(this, 0,
									1,
									strings[22] + ex.getMessage());
							throw new STSBusinessLogicException(strings[13]);
						}
						boolean	bSalesTotals = false;
						boolean	bRefundTotals = true;
						if(resetTotalsWasPerformed){
							
							try{	
							
							EMVCaptureRequest offlineCaptureRequest = EMVCaptureRequest.unmarshal(new StringReader(offlineEFTString));
							int iTransResult = offlineCaptureRequest.getTransResult();
							// Results 1, 2 and 3 count as sales, and transaction type 20 clears
							// the refund flag. These are the same rules used for the current
							// transaction below.
							if (iTransResult == 1 || iTransResult == 2
								|| iTransResult == 3)
								bSalesTotals = true;
							
							if(20 == Integer.parseInt(offlineCaptureRequest.getTransType()))
								bRefundTotals = false;
							
							yeseftTransactionManager.updateTotals(bSalesTotals,bRefundTotals,offlineCaptureRequest.getAmnt());
													
							} catch(Exception ex) {
							terminal.logging.log(this, 0,
									1,
							strings[6] + ex.getMessage());
									throw new STSBusinessLogicException(strings[15]
								+ ex.getMessage());

										}

							}
							}

		// When paused, no capture is sent here. eftPOSTransactionResponse then keeps what the
		// drain loop left, which is null if nothing was drained.
		Boolean bPauseCapturedEFTFlag1 = ((Boolean) terminal.terminalData
				.get(strings[62]));
		if (terminal.terminalData.get(strings[62]) != null)
			bPauseCapturedEFTFlag1 = (Boolean) terminal.terminalData
					.get(strings[62]);
		if (bPauseCapturedEFTFlag1 == null || !bPauseCapturedEFTFlag1.booleanValue()) {
			CaptureEPOSTransactionRequest eftPOSTransactionRequest = new CaptureEPOSTransactionRequest();
			
			boolean	bLicenceEEPayEnb	= false;	
			if(terminal.terminalData.get(strings[8]) != null)
				bLicenceEEPayEnb	= ((Boolean)terminal.terminalData.get(strings[8])).booleanValue();
			
			String strRoute = "";
			if(terminal.terminalData.get(strings[59]) != null &&
				!terminal.terminalData.get(strings[59]).equals(""))
			{
				strRoute = ((String)(terminal.terminalData.get(strings[59])));
				System.out.println(strings[7]+ strRoute);
			}

			boolean	forceCA = false;
			if(terminal.terminalData.get(strings[35]) != null)
				forceCA = ((Boolean)terminal.terminalData.get(strings[35])).booleanValue();
			
			if ((bXPI && bLicenceEEPayEnb) ||
					  (bXPI && !bDebitOnly)				||
					   forceCA 								||
						(strRoute != null && !strRoute.equals("")) && 
							(strRoute.equals(strings[17])	|| strRoute.equals(strings[36]))){

				
				terminal.logging.log(	this,
								0,
								1,
								strings[51]);
				
				eftPOSTransactionResponse = eposTransactionAxisClient
						.captureCanadaEPOSTransaction(strEFTStatus);

			}
			else{
				
				terminal.logging.log(	this,
						0,
						1,
						strings[31]);

				eftPOSTransactionResponse = eposTransactionAxisClient
						.captureEPOSTransaction(strEFTStatus);
			}
		}

		// A null response stores the current request unless the pause flag is set. Either way the
		// method returns without updating totals.
		if (eftPOSTransactionResponse == null) {
			// Response not received: store the transaction
			terminal.logging.log(this, 0, 1,
					strings[21]);
			terminal.logging.log(this, 0, 1,
								strings[4]);
			Boolean bStoreTransactionContinue = ((Boolean) terminal.terminalData
					.get(strings[62]));
			if (bStoreTransactionContinue != null
					&& bStoreTransactionContinue.booleanValue()) {
			} else {
				storeTransaction(fields, acquirerInfo, issuerData,
						strEFTStatus, yeseftTransactionManager);
			}
			return;

		}

		if (eftPOSTransactionResponse.getStatus() != 0) {
			// the server reported a processing error
			terminal.logging.log(this, 0, 1,
					strings[53]);
			terminal.logging.log(this, 0, 1,
					strings[11]);
			throw new STSBusinessLogicException(strings[48]);
			 
		}

		// Success path: the PGTR is handed back through fields, and strings[10] is set to true.
		fields.put(PGTR, eftPOSTransactionResponse.getPGTR());

		terminal.terminalData.put(strings[10], new Boolean(true));
					
		// Any reset requested by the server happens before this transaction's amount is added, so
		// the amount lands in the new totals.
		if (eftPOSTransactionResponse.getResetTotals()){
			try {
				resetTotalsWasPerformed = true;	
				yeseftTransactionManager.resetTotals();
			} catch (Exception exp) {
				terminal.logging.log(this, 0, 1, strings[39] + exp.getMessage());
				throw new STSBusinessLogicException(strings[52] + exp.getMessage());
			}
		}
		
		
		int iTransactionResult = access.getTransactionResult();
		int iTransactionType = access.getTransactionType();
		boolean bSalesTotals = false;
		boolean bRefundTotals = true;
		if (iTransactionResult == 1
				|| iTransactionResult == 2
				|| iTransactionResult == 3)  
		{
			bSalesTotals = true;
		}
		if (20 == iTransactionType) {
			bRefundTotals = false;
		}
		try {
			yeseftTransactionManager.updateTotals(bSalesTotals, bRefundTotals, access.getAmount() );
		} catch (Exception exp) {
			terminal.logging.log(this, 0, 1, strings[39] + exp.getMessage());
			throw new STSBusinessLogicException(strings[52] + exp.getMessage());
		}
				
		
		} else {
			// server down: store the request
			Boolean bSuspendedContinue = false;
			if (terminal.terminalData.get(strings[62]) != null)
				bSuspendedContinue = ((Boolean) terminal.terminalData
							.get(strings[62]));
		
			if(bSuspendedContinue == null || !bSuspendedContinue.booleanValue()) {
				storeTransaction(fields, acquirerInfo, issuerData, strEFTStatus,
						yeseftTransactionManager);
				
			}
		}
		terminal.logging.log(this, 0, 1,
				strings[16]);
	}
}
