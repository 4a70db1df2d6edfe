/*
 * Declares the operations that a stub from AxisRemoteHandler sends to the EPOS EMV transaction
 * service under urn:EPOSEMVTransaction. Several operations come in two overloads, one taking a raw
 * String and one taking a request bean. Both overloads send the same operation name and differ
 * only in how the single argument in0 is typed.
 */
package yes.axis.client.epos;

import java.rmi.RemoteException;

import yes.axis.client.epos.request.AuthoriseEPOSTransactionRequest;
import yes.axis.client.epos.request.BatchTotalsReportRequest;
import yes.axis.client.epos.request.CancelEPOSTransactionRequest;
import yes.axis.client.epos.request.CaptureEPOSTransactionRequest;
import yes.axis.client.epos.request.ChargeAccountRequest;
import yes.axis.client.epos.response.AuthoriseCanadaEPOSTransactionResponse;
import yes.axis.client.epos.response.AuthoriseEPOSTransactionResponse;
import yes.axis.client.epos.response.BatchTotalsReportResponse;
import yes.axis.client.epos.response.CancelEPOSTransactionResponse;
import yes.axis.client.epos.response.CaptureEPOSTransactionResponse;
import yes.axis.client.epos.response.ChargeEPOSAccountResponse;
import yes.axis.client.epos.response.CheckEPOSServerConnectionResponse;
import yes.axis.client.epos.response.CompletePreSalesResponse;

/**
 * The EPOS EMV transaction service (port "epos") as the Axis client calls it; each method is one
 * SOAP operation of the same name.
 */
public interface EPOSEMVTransactionRemote extends java.rmi.Remote {

	/**
	 * Takes no arguments, so only the response type is registered and an empty argument list is
	 * sent.
	 */
	CheckEPOSServerConnectionResponse isConnectionLive() throws RemoteException;

	/**
	 * Here in0 is typed xsd:string; the next overload types it as
	 * {urn:EPOSEMVTransaction}AuthoriseEPOSTransactionRequest.
	 */
	AuthoriseEPOSTransactionResponse authoriseEPOSEMVTransaction(String request) throws RemoteException;

	AuthoriseEPOSTransactionResponse authoriseEPOSEMVTransaction(AuthoriseEPOSTransactionRequest request) throws RemoteException;

	AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSEMVTransaction(String request) throws RemoteException;

	/**
	 * Reuses the non-Canada request bean but returns the Canada response type.
	 */
	AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSEMVTransaction(AuthoriseEPOSTransactionRequest request) throws RemoteException;

	CaptureEPOSTransactionResponse captureEPOSEMVTransaction(String request) throws RemoteException;

	CaptureEPOSTransactionResponse captureEPOSEMVTransaction(CaptureEPOSTransactionRequest request) throws RemoteException;

	/**
	 * Returns the same response type as captureEPOSEMVTransaction.
	 */
	CaptureEPOSTransactionResponse captureCanadaEPOSEMVTransaction(String request) throws RemoteException;

	CaptureEPOSTransactionResponse captureCanadaEPOSEMVTransaction(CaptureEPOSTransactionRequest request) throws RemoteException;

	/**
	 * Has only the String form.
	 */
	CompletePreSalesResponse completeCanadaPreSales(String request) throws RemoteException;

	BatchTotalsReportResponse getBatchTotalsReport(BatchTotalsReportRequest request) throws RemoteException;

	ChargeEPOSAccountResponse chargeEPOSAccount(ChargeAccountRequest request) throws RemoteException;

	CancelEPOSTransactionResponse cancelEPOSEMVTransaction(CancelEPOSTransactionRequest request) throws RemoteException;
}
