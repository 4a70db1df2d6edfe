package yes.axis.client.epos;

import javax.xml.rpc.ServiceException;

import yes.axis.client.AxisRemoteHandler;

/**
 * Gives the stub of the EPOS EMV transaction service at the endpoint address that was set.
 */
public class EPOSEMVTransactionRemoteServiceLocator {

	/** Namespace of the service's operations and types. */
	public static final String NAMESPACE = "urn:EPOSEMVTransaction";

	private String eposEndpointAddress;

	public void seteposEndpointAddress(String address) {
		eposEndpointAddress = address;
	}

	public EPOSEMVTransactionRemote getepos() throws ServiceException {
		return (EPOSEMVTransactionRemote) AxisRemoteHandler.createStub(EPOSEMVTransactionRemote.class, eposEndpointAddress, NAMESPACE);
	}
}
