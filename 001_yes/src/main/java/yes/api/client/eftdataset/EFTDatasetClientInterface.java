/*
 * Declares the EFT dataset client calls, each taking one request bean from yes.api.parameters and
 * returning its response bean. The status response carries one do...Update flag each for merchant,
 * issuer and acquirer datasets, EMV configuration and terminal software, which line up with the
 * fetch methods declared here.
 */
package yes.api.client.eftdataset;

import yes.api.parameters.request.AttendantPINResetRequest;
import yes.api.parameters.request.EFTDatasetRequest;
import yes.api.parameters.request.EFTDatasetStatusExRequest;
import yes.api.parameters.request.EFTDatasetStatusKeyRequest;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.EFTKeyChangeRequest;
import yes.api.parameters.request.EFTKeyStatusRequest;
import yes.api.parameters.request.EMVConfigurationRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetResponse;
import yes.api.parameters.response.EFTDatasetStatusExResponse;
import yes.api.parameters.response.EFTDatasetStatusKeyResponse;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.EFTKeyChangeResponse;
import yes.api.parameters.response.EFTKeyStatusResponse;
import yes.api.parameters.response.EMVConfigurationResponse;
import yes.api.parameters.response.HotCardListResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;

public interface EFTDatasetClientInterface {

    public HotCardListResponse getHotList();

    /**
     * The int version is passed as the only argument; there is no request bean for this call.
     */
    public HotCardListResponse getHotListAdditionsDeletions(int version);

    public EFTDatasetResponse getMerchantDataset(EFTDatasetRequest request);

    public EFTDatasetResponse getIssuerDataset(EFTDatasetRequest request);

    public EFTDatasetResponse getAcquirerDataset(EFTDatasetRequest request);

    /**
     * The returned flags show which of the merchant, issuer, acquirer, EMV configuration and
     * terminal software fetches are due.
     */
    public EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest request);

    /**
     * EFTDatasetAxisClient copies this request reflectively, unlike getEFTDatasetStatus, which
     * maps three fields by hand.
     */
    public EFTDatasetStatusKeyResponse getEFTDatasetStatusKey(EFTDatasetStatusKeyRequest request);

    public EMVConfigurationResponse getEMVConfiguration(EMVConfigurationRequest request);

    /**
     * Returns a boxed Boolean instead of a response bean.
     */
    public Boolean doAttendantPINReset(AttendantPINResetRequest request);

    public TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest request);
    
    public EFTKeyStatusResponse getKeyStatus(EFTKeyStatusRequest request);
    
    public EFTKeyChangeResponse getKeyChange(EFTKeyChangeRequest request);
    
    public EFTDatasetStatusExResponse getEFTDatasetStatusEx(EFTDatasetStatusExRequest request);


}
