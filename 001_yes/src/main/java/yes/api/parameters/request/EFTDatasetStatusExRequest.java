package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

/**
 * Plain request holder. Every field is a String and stays null until set, because the no-argument
 * constructor assigns nothing.
 */
public class EFTDatasetStatusExRequest extends APIRequestParameter {
    private String softwareVersion;
    private String deviceType;
    private String deviceInterface;

    private String deviceInterfaceVer;
    private String terminalOS;
    private String terminalOSVer;

    private String categoryType;
    private String serialNo;

    private String merchantId;
    private String terminalId;
    private String apiVersion;

    public EFTDatasetStatusExRequest() {
    }

    /**
     * All eleven arguments are Strings taken by position, so two swapped arguments still compile.
     * The order here matches the field order above: softwareVersion first, apiVersion last.
     */
    public EFTDatasetStatusExRequest(String softwareVersion, String deviceType, String deviceInterface,
            String deviceInterfaceVer, String terminalOS, String terminalOSVer, String categoryType, String serialNo,
            String merchantId, String terminalId, String apiVersion) {
        // Values are stored as given. Null or empty strings are neither checked nor replaced.
        this.softwareVersion = softwareVersion;
        this.deviceType = deviceType;
        this.deviceInterface = deviceInterface;
        this.deviceInterfaceVer = deviceInterfaceVer;
        this.terminalOS = terminalOS;
        this.terminalOSVer = terminalOSVer;
        this.categoryType = categoryType;
        this.serialNo = serialNo;
        this.merchantId = merchantId;
        this.terminalId = terminalId;
        this.apiVersion = apiVersion;
    }

    /**
     * Returns the value of field 'softwareVersion'.
     * 
     * @return the value of field 'softwareVersion'
     */
    public String getSoftwareVersion() {
        // Returns null if neither the full constructor nor the setter has supplied a value.
        return softwareVersion;
    }
    
    /**
     * Sets the value of field 'softwareVersion'.
     * 
     * @param softwareVersion
     */
    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Returns the value of field 'deviceType'.
     * 
     * @return the value of field 'deviceType'
     */
    public String getDeviceType() {
        return deviceType;
    }
    
    /**
     * Sets the value of field 'deviceType'.
     * 
     * @param deviceType
     */
    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Returns the value of field 'deviceInterface'.
     * 
     * @return the value of field 'deviceInterface'
     */
    public String getDeviceInterface() {
        return deviceInterface;
    }

    /**
     * Sets the value of field 'deviceInterface'.
     * 
     * @param deviceInterface
     */
    public void setDeviceInterface(final String deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    /**
     * Returns the value of field 'deviceInterfaceVer'.
     * 
     * @return the value of field 'deviceInterfaceVer'
     */
    public String getDeviceInterfaceVer() {
        return deviceInterfaceVer;
    }

    /**
     * Sets the value of field 'deviceInterfaceVer'.
     * 
     * @param deviceInterfaceVer
     */
    public void setDeviceInterfaceVer(final String deviceInterfaceVer) {
        this.deviceInterfaceVer = deviceInterfaceVer;
    }

    /**
     * Returns the value of field 'terminalOS'.
     * 
     * @return the value of field 'terminalOS'
     */
    public String getTerminalOS() {
        return terminalOS;
    }

    /**
     * Sets the value of field 'terminalOS'.
     * 
     * @param terminalOS
     */
    public void setTerminalOS(final String terminalOS) {
        this.terminalOS = terminalOS;
    }

    /**
     * Returns the value of field 'terminalOSVer'.
     * 
     * @return the value of field 'terminalOSVer'
     */
    public String getTerminalOSVer() {
        return terminalOSVer;
    }

    /**
     * Sets the value of field 'terminalOSVer'.
     * 
     * @param terminalOSVer
     */
    public void setTerminalOSVer(final String terminalOSVer) {
        this.terminalOSVer = terminalOSVer;
    }

    /**
     * Returns the value of field 'categoryType'.
     * 
     * @return the value of field 'categoryType'
     */
    public String getCategoryType() {
        return categoryType;
    }

    /**
     * Sets the value of field 'categoryType'.
     * 
     * @param categoryType
     */
    public void setCategoryType(final String categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Returns the value of field 'serialNo'.
     * 
     * @return the value of field 'serialNo'
     */
    public String getSerialNo() {
        return serialNo;
    }

    /**
     * Sets the value of field 'serialNo'.
     * 
     * @param serialNo
     */
    public void setSerialNo(final String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Returns the value of field 'merchantId'.
     * 
     * @return the value of field 'merchantId'
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Sets the value of field 'merchantId'.
     * 
     * @param merchantId
     */
    public void setMerchantId(final String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Returns the value of field 'terminalId'.
     * 
     * @return the value of field 'terminalId'
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Sets the value of field 'terminalId'.
     * 
     * @param terminalId
     */
    public void setTerminalId(final String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Returns the value of field 'apiVersion'.
     * 
     * @return the value of field 'apiVersion'
     */
    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * Sets the value of field 'apiVersion'.
     * 
     * @param apiVersion
     */
    public void setApiVersion(final String apiVersion) {
        this.apiVersion = apiVersion;
    }

}
