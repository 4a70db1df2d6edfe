/*
 * Declares the operations that a stub built by AxisRemoteHandler sends to the EFT dataset service.
 * Each operation takes one request bean and returns one response bean, both mapped under the
 * locator's namespace.
 */
package yes.axis.client.eftdataset;

import java.rmi.RemoteException;

import yes.axis.client.eftdataset.request.EFTDatasetRequest;
import yes.axis.client.eftdataset.request.EFTDatasetStatusKeyRequest;
import yes.axis.client.eftdataset.request.EFTDatasetStatusRequest;
import yes.axis.client.eftdataset.request.EMVConfigurationRequest;
import yes.axis.client.eftdataset.request.TerminalSoftwareRequest;
import yes.axis.client.eftdataset.response.EFTDatasetResponse;
import yes.axis.client.eftdataset.response.EFTDatasetStatusKeyResponse;
import yes.axis.client.eftdataset.response.EFTDatasetStatusResponse;
import yes.axis.client.eftdataset.response.EMVConfigurationResponse;
import yes.axis.client.eftdataset.response.TerminalSoftwareResponse;

/**
 * The EFT dataset / terminal software service (port "eftdataset") as the Axis client calls it;
 * each method is one SOAP operation of the same name.
 */
public interface EFTDatasetRemote extends java.rmi.Remote {

	/**
	 * The three dataset operations share one request type and one response type.
	 */
	EFTDatasetResponse getMerchantDataset(EFTDatasetRequest request) throws RemoteException;

	EFTDatasetResponse getIssuerDataset(EFTDatasetRequest request) throws RemoteException;

	EFTDatasetResponse getAcquirerDataset(EFTDatasetRequest request) throws RemoteException;

	/**
	 * getEFTDatasetStatus and getEFTDatasetStatusKey carry beans of identical shape, and only
	 * their registered type names differ.
	 */
	EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest request) throws RemoteException;

	EFTDatasetStatusKeyResponse getEFTDatasetStatusKey(EFTDatasetStatusKeyRequest request) throws RemoteException;

	EMVConfigurationResponse getEMVConfiguration(EMVConfigurationRequest request) throws RemoteException;

	/**
	 * This is the only operation whose request carries softwareVersion as an int rather than a
	 * String.
	 */
	TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest request) throws RemoteException;
}
