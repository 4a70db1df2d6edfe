package yes.axis.client.eftdataset;

import javax.xml.rpc.ServiceException;

import yes.axis.client.AxisRemoteHandler;

/**
 * Gives the stub of the EFT dataset service at the endpoint address that was set.
 */
public class EFTDatasetRemoteServiceLocator {

	/** Namespace of the service's operations and types. */
	public static final String NAMESPACE = "urn:EFTDataset";

	private String eftdatasetEndpointAddress;

	public void seteftdatasetEndpointAddress(String address) {
		eftdatasetEndpointAddress = address;
	}

	public EFTDatasetRemote geteftdataset() throws ServiceException {
		return (EFTDatasetRemote) AxisRemoteHandler.createStub(EFTDatasetRemote.class, eftdatasetEndpointAddress, NAMESPACE);
	}
}
