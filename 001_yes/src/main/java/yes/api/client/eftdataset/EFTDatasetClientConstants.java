/*
 * Holds string names for the EFT dataset client. The GET_ and DO_ values spell
 * EFTDatasetClientInterface method names exactly, and the request and response values are the
 * simple names of the matching yes.api.parameters classes.
 */
package yes.api.client.eftdataset;

public class EFTDatasetClientConstants {

    /**
     * Each operation constant is the exact method name, so renaming an interface method means
     * changing the matching string here as well.
     */
    public static final String GET_HOT_LIST = "getHotList";
    public static final String GET_HOT_LIST_CHANGES = "getHotListAdditionsDeletions";
    public static final String GET_MERCHANT_DATASET = "getMerchantDataset";
    public static final String GET_ISSUER_DATASET = "getIssuerDataset";
    public static final String GET_ACQUIRER_DATASET = "getAcquirerDataset";
    public static final String GET_DATASET_STATUS = "getEFTDatasetStatus";
    public static final String GET_EMV_CONFIGURATION = "getEMVConfiguration";
    public static final String DO_ATTENDANT_PIN_RESET = "doAttendantPINReset";
    public static final String GET_TERMINAL_SOFTWARE = "getTerminalSoftware";
    /**
     * Generic key names for a request or response parameter, unlike the class-specific names
     * around them.
     */
    public static final String API_REQUEST_PARAMETER = "APIRequestParameter";
    /**
     * Request and response entries equal the simple class names, for example EFTDatasetRequest,
     * and are used for both merchant, issuer and acquirer dataset calls.
     */
    public static final String EFT_DATASET_REQUEST = "EFTDatasetRequest";
    public static final String EFT_DATASET_STATUS_REQUEST = "EFTDatasetStatusRequest";
    public static final String EMV_CONFIGURATION_REQUEST = "EMVConfigurationRequest";
    public static final String ATTENDANT_PIN_RESET_REQUEST = "AttendantPINResetRequest";
    public static final String TERMINAL_SOFTWARE_REQUEST = "TerminalSoftwareRequest";
    public static final String API_RESPONSE_PARAMETER = "APIResponseParameter";
    public static final String HOT_LIST_DETAILS_RESPONSE = "HotCardListResponse";
    public static final String EFT_DATASET_RESPONSE = "EFTDatasetResponse";
    public static final String EFT_DATASET_STATUS_RESPONSE = "EFTDatasetStatusResponse";
    public static final String EMV_CONFIGURATION_RESPONSE = "EMVConfigurationResponse";
    public static final String TERMINAL_SOFTWARE_RESPONSE = "TerminalSoftwareResponse";
    /**
     * Entries for the status key, key status, key change and extended status operations are
     * grouped together below.
     */
    public static final String EFT_DATASET_STATUS_KEY_REQUEST = "EFTDatasetStatusKeyRequest";
    public static final String GET_DATASET_KEY_STATUS = "getEFTDatasetStatusKey";
    public static final String EFT_DATASET_STATUS_KEY_RESPONSE = "EFTDatasetStatusKeyResponse";
    public static final String EFT_KEY_CHANGE_REQUEST = "EFTKeyChangeRequest";
    public static final String GET_KEY_STATUS = "getKeyStatus";
    public static final String GET_KEY_CHANGE = "getKeyChange";
    public static final String EFT_KEY_STATUS_REQUEST = "EFTKeyStatusRequest";
    public static final String EFT_KEY_STATUS_RESPONSE = "EFTKeyStatusResponse";
    public static final String EFT_KEY_CHANGE_RESPONSE = "EFTKeyChangeResponse";
    public static final String EFT_DATASET_STATUS_EX_REQUEST = "EFTDatasetStatusExRequest";
    public static final String EFT_DATASET_STATUS_EX_RESPONSE = "EFTDatasetStatusExResponse";
    public static final String GET_DATASET_STATUS_EX = "getEFTDatasetStatusEx";


}
