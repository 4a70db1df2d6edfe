/*
 * Calls a remote SOAP service through the SOAPClient base class to fetch EFT datasets, hot card
 * lists, EMV configuration and terminal software, and to query or change keys. When the class
 * loads, a static block reads a properties file for the service namespace and the primary and
 * standby URLs. If the primary URL is HTTPS, it also sets JVM-wide SSL trust and key store
 * properties, and it then registers bean serializers for the request and response types under that
 * namespace. Each instance sends to the primary URL unless its useStandby flag is set, either by
 * setStandbyMode or by the automatic failover in five of the methods. Failures are caught and
 * turned into a null result, or false for the PIN reset.
 */
package yes.api.client.eftdataset;


import java.io.File;
import java.io.FileInputStream;
import java.security.Security;
import java.util.Properties;

import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.util.xml.QName;

import yes.api.client.SOAPClient;
import yes.api.client.SOAPClientException;
import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;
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
import yes.yeseft.server.TrustStrorePwd;

/**
 * Namespace, URLs and registry are static and shared by all instances, while useStandby belongs to
 * each instance, so switching one client to standby leaves the others on the primary URL.
 */
public class EFTDatasetClient extends SOAPClient implements EFTDatasetClientInterface
{
	/* Class variables */
	private static SOAPMappingRegistry mappingRegistry = new SOAPMappingRegistry();
	/**
	 * One BeanSerializer instance acts as both serializer and deserializer for every mapped type.
	 */
	private static BeanSerializer beanSerializer = new BeanSerializer();
	/**
	 * Overwritten in loadProperties with the targetURI property, so it becomes null if the file or
	 * the key is missing; every mapped QName and the base class use it as the namespace.
	 */
	private static String targetURI = "";
	/**
	 * Primary endpoint handed to SOAPClient in the constructor, after loadProperties has rewritten
	 * its scheme to https.
	 */
	private static String targetURL = "";
	/**
	 * Used only as the explicit last argument of request calls made while useStandby is true.
	 */
	private static String standbyURL = "";
	/**
	 * Per-instance switch that picks the standby call form in every operation.
	 */
	private boolean useStandby = false;
	
	/* Static constructor */
	static
	{
		// loadProperties must run first because initialiseMapping builds its QNames from
		// targetURI, which is only set there.
		loadProperties();
		initialiseMapping();
	}
	
	/* Load properties file that contains runtime configration */
	private static synchronized void loadProperties()
	{
		/* Open properties file */
		Properties properties = new Properties();
		
		// A non-empty conf.dir system property names the directory holding the properties file;
		// otherwise ./properties is used, and whichever directory is chosen is also where the
		// truststore and keystore files are looked for later.
		String propertiesDir = System.getProperty("conf.dir");
		FileInputStream melviroConnInputStream = null;
		
		try {
			String fileName;
			if (propertiesDir!=null && !propertiesDir.equals("")) {
				fileName = propertiesDir + "/" + "eftdataset-api-client.properties";
			} else {
				propertiesDir = "./properties";
				fileName = propertiesDir + "/" + "eftdataset-api-client.properties";
			}
			System.out.println("**"+ fileName+"**" );
			File melviroConnectorFile = new File(fileName);
			melviroConnInputStream = new FileInputStream(melviroConnectorFile);
			properties.load(melviroConnInputStream);
						
		} catch (Exception ex) {
			// A missing or unreadable file is only reported; loading carries on with empty
			// properties, so targetURI, targetURL and standbyURL become null and the SSL branch
			// below is skipped.
			System.err.println("Unable to load " + "/" + "eftdataset-api-client.properties" + " file.");
		} finally {
			// The stream is closed in finally so the file handle is released whether or not
			// loading succeeded.
			if (melviroConnInputStream != null) {
				try {
					melviroConnInputStream.close();
				} catch (Exception closeEx) {
					// Nothing more can be done if the close fails.
				}
			}
		}
		/* Get configuration parameters from loaded properties file */
		targetURI = properties.getProperty("targetURI");
		
		targetURL = properties.getProperty("targetURL");
		standbyURL = properties.getProperty("standbyURL");
		if(targetURL!=null && targetURL.length()>0 && targetURL.indexOf("https")<0){
			targetURL = targetURL.replaceFirst("http","https");				
		}
		standbyURL = properties.getProperty("standbyURL");
		// The standby URL gets the same scheme rewrite as the primary URL.
		if(standbyURL!=null && standbyURL.length()>0 && standbyURL.indexOf("https")<0){
			standbyURL = standbyURL.replaceFirst("http","https");	
		}
		//If the URL is https we need a trustStore.
		if(targetURL!=null && targetURL.toLowerCase().startsWith("https")){
			
            String trustStorePwd = null;
			TrustStrorePwd tustPwd = new TrustStrorePwd();
			try {
				// The trust store password comes from TrustStrorePwd rather than from the
				// properties file; a failure here is only printed.
				trustStorePwd = tustPwd.generateTrustStorePassword();
			} catch (Exception ex) {
				System.out.println("Exception in generating truststore password");
			}
			String truststore = propertiesDir + "/" + "truststore";
			File truststoreFile = new File(truststore);
			// The trust store properties are set only when a file named truststore exists in the
			// properties directory; otherwise these properties are left as they were.
			if(truststoreFile.exists()){
				// These are process-wide system properties read by the default SSL setup, so they
				// affect other default SSL connections in the same JVM as well and must be in
				// place before that setup first initialises.
				System.setProperty("javax.net.ssl.trustStore",truststore); 
				System.setProperty("javax.net.ssl.trustStoreType","JKS"); 
				System.setProperty("javax.net.ssl.trustStorePassword",trustStorePwd);

			}

            //If the URL is https client authentication might be needed.
			String keystore = propertiesDir + "/" + "keystore";
			File keystoreFile = new File(keystore);

			// A keystore file in the same directory supplies the client certificate for servers
			// that ask for client authentication; without it no key store properties are set.
			if(keystoreFile.exists()){

				System.setProperty("javax.net.ssl.keyStore",keystore); 
				System.setProperty("javax.net.ssl.keyStoreType","JKS"); 
				System.setProperty("javax.net.ssl.keyStorePassword","<keystore-password>"); 
			}

			
		}
	}

	/* Setup type mapping to map XSD namespace elements to classes */
	private static synchronized void initialiseMapping()
	{
		/* Initialise type mapping (must align with server setup) */
		QName fullyQualifiedName = null;
		
		// Each type is registered under targetURI with the class's simple name as the local part,
		// SOAP encoding style, and the same BeanSerializer in both directions; these names must
		// match the ones the server registers, or requests and replies cannot be mapped to these
		// classes.
		fullyQualifiedName = new QName(targetURI,"APIRequestParameter");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, APIRequestParameter.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTDatasetRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusKeyRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusKeyRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"APIResponseParameter");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, APIResponseParameter.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"HotCardListResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, HotCardListResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTDatasetResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetResponse.class, beanSerializer, beanSerializer);
	
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusResponse.class, beanSerializer, beanSerializer);
	
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusKeyResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusKeyResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EMVConfigurationRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EMVConfigurationRequest.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI,"EMVConfigurationResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EMVConfigurationResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"AttendantPINResetRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, AttendantPINResetRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"TerminalSoftwareResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, TerminalSoftwareResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"TerminalSoftwareRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, TerminalSoftwareRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTKeyStatusRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTKeyStatusRequest.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI,"EFTKeyStatusResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTKeyStatusResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTKeyChangeRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTKeyChangeRequest.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI,"EFTKeyChangeResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTKeyChangeResponse.class, beanSerializer, beanSerializer);
		
		// Any new request or response bean this client exchanges needs a registration here
		// following the same pattern.
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusExRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusExRequest.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI,"EFTDatasetStatusExResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EFTDatasetStatusExResponse.class, beanSerializer, beanSerializer);
		
	}

	/* Constructor */
	public EFTDatasetClient()
	{
		// Static initialisation has finished before any constructor runs, so targetURL and
		// targetURI already hold the loaded values (possibly null); the base class always gets the
		// primary URL, and the standby URL is supplied per call instead.
		super(targetURL, targetURI, mappingRegistry);
	}
	
	//specify that we want to use the standby URL 
	public void setStandbyMode()
	{
		// No public method clears the flag; only getEFTDatasetStatusKey, getKeyStatus and
		// getKeyChange reset it, after a successful standby call.
		useStandby = true;
	}
	
	/***************************************************************************************/
	/* Merchant level operations */

	public HotCardListResponse getHotList()
	{
		// Null value, name and class send the call with no parameters; a SOAPClientException
		// yields null, so callers must check for it.
		try
		{
			if(useStandby == false)
				return (HotCardListResponse)super.makeServerReqeust(null, null, null, "getHotList");
			else
				return (HotCardListResponse)super.makeServerReqeust(null, null, null, "getHotList", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
	
	public HotCardListResponse getHotListAdditionsDeletions(int version)
	{
		try
		{
			// The int is boxed so it can be sent as a parameter named version of type Integer.
			Integer ver = new Integer(version);
			if(useStandby == false)
				return (HotCardListResponse)super.makeServerReqeust(ver, "version", Integer.class, "getHotListAdditionsDeletions");
			else
				return (HotCardListResponse)super.makeServerReqeust(ver, "version", Integer.class, "getHotListAdditionsDeletions", standbyURL);
							
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
		
	public EFTDatasetResponse getMerchantDataset(EFTDatasetRequest request)
	{
		try
		{
			// Merchant, issuer and acquirer datasets all send the request under the parameter name
			// EFTDatasetRequest; only the remote method name differs.
			if(useStandby == false)
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getMerchantDataset");
			else
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getMerchantDataset", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}

	/***************************************************************************************/

	/* Issuer level operations */
	public EFTDatasetResponse getIssuerDataset(EFTDatasetRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getIssuerDataset");
			else
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getIssuerDataset", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
	
	/***************************************************************************************/

	/* Acquirer level operations */
	public EFTDatasetResponse getAcquirerDataset(EFTDatasetRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getAcquirerDataset");
			else
				return (EFTDatasetResponse)super.makeServerReqeust(request, "EFTDatasetRequest", EFTDatasetRequest.class, "getAcquirerDataset", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
	/***************************************************************************************/

	/* Merchant level operations */
	//on failure the client retries once against the standby URL
	public EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest request)
	{
		try
		{
			// On the primary path a failure falls through to the catch block, which triggers the
			// standby retry.
			if(useStandby == false)
				return (EFTDatasetStatusResponse)super.makeServerReqeust(request, "EFTDatasetStatusRequest", EFTDatasetStatusRequest.class, "getEFTDatasetStatus");
			else
			{
				EFTDatasetStatusResponse response = (EFTDatasetStatusResponse)super.makeServerReqeust(request, "EFTDatasetStatusRequest", EFTDatasetStatusRequest.class, "getEFTDatasetStatus", standbyURL);
				return response;
			}
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
			// A primary failure sets useStandby and calls this method again, which now goes to the
			// standby URL; if that also fails the flag is already true, so null is returned and
			// there is only one retry. The flag is not cleared, so later calls on this instance
			// also use the standby URL.
			if(useStandby == false)
			{
				useStandby = true;
				return getEFTDatasetStatus(request);
			}
		    return null;
		}
	}
	/***************************************************************************************/
	
	/* Merchant level operations */
	/**
	 * Get the status key for a EFT Merchant
	 */
	public EFTDatasetStatusKeyResponse getEFTDatasetStatusKey(EFTDatasetStatusKeyRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTDatasetStatusKeyResponse)super.makeServerReqeust(request, "EFTDatasetStatusKeyRequest", EFTDatasetStatusKeyRequest.class, "getEFTDatasetStatusKey");
			else
			{
				EFTDatasetStatusKeyResponse response =(EFTDatasetStatusKeyResponse) super.makeServerReqeust(request, "EFTDatasetStatusKeyRequest", EFTDatasetStatusKeyRequest.class, "getEFTDatasetStatusKey", standbyURL);
				// Unlike getEFTDatasetStatus, a successful standby call clears the flag so the
				// next call tries the primary URL again; if the standby call fails, this line is
				// skipped and the flag stays set.
				useStandby = false;
				return response;
			}
		}
		catch(SOAPClientException se)
		{
			// This method also prints the stack trace to standard error, which getEFTDatasetStatus
			// does not.
			se.printStackTrace();
			logToFile("",se);
			if(useStandby == false)
			{
				useStandby = true;
				// Same single retry as getEFTDatasetStatus: the recursive call goes to the standby
				// URL and returns null if that fails too.
				return getEFTDatasetStatusKey(request);
			}
		    return null;
		}
	}
	/***************************************************************************************/
	
	/* Merchant level operations */
	public EMVConfigurationResponse getEMVConfiguration(EMVConfigurationRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EMVConfigurationResponse)super.makeServerReqeust(request, "EMVConfigurationRequest", EMVConfigurationRequest.class, "getEMVConfiguration");
			else
				return (EMVConfigurationResponse)super.makeServerReqeust(request, "EMVConfigurationRequest", EMVConfigurationRequest.class, "getEMVConfiguration", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
	
	public Boolean doAttendantPINReset(AttendantPINResetRequest request)
	{
		try
		{
			// The primitive variant of the request call is used because the result is a Boolean
			// rather than a mapped bean.
			if(useStandby == false)
				return (Boolean)super.makePremitiveServerReqeust(request, "AttendantPINResetRequest", AttendantPINResetRequest.class, "doAttendantPINReset");
			else
				return (Boolean)super.makePremitiveServerReqeust(request, "AttendantPINResetRequest", AttendantPINResetRequest.class, "doAttendantPINReset", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    // Failure returns false, which callers cannot tell apart from the server answering
		    // false.
		    return new Boolean(false);
		}
	}
	
	public TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest request)
	{
		try
		{
			if(useStandby == false)
				return (TerminalSoftwareResponse)super.makeServerReqeust(request, "TerminalSoftwareRequest", TerminalSoftwareRequest.class, "getTerminalSoftware");
			else
				return (TerminalSoftwareResponse)super.makeServerReqeust(request, "TerminalSoftwareRequest", TerminalSoftwareRequest.class, "getTerminalSoftware", standbyURL);
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
		    return null;
		}
	}
	
	/**
	 * Gets the key status for a merchant
	 */	
	public EFTKeyStatusResponse getKeyStatus(EFTKeyStatusRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTKeyStatusResponse)super.makeServerReqeust(request, "EFTKeyStatusRequest", EFTKeyStatusRequest.class, "getKeyStatus");
			else
			{
				EFTKeyStatusResponse response =(EFTKeyStatusResponse) super.makeServerReqeust(request, "EFTKeyStatusRequest", EFTKeyStatusRequest.class, "getKeyStatus", standbyURL);
				// A successful standby call clears the flag, as in getEFTDatasetStatusKey.
				useStandby = false;
				return response;
			}
		}
		catch(SOAPClientException se)
		{
			se.printStackTrace();
			logToFile("",se);
			if(useStandby == false)
			{
				useStandby = true;
				// One retry against the standby URL; if it fails, null is returned and useStandby
				// stays true.
				return getKeyStatus(request);
			}
		    return null;
		}
	}
	
	/**
	 * Does the key change, for exectuion at the merchant
	 */	
	public EFTKeyChangeResponse getKeyChange(EFTKeyChangeRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTKeyChangeResponse)super.makeServerReqeust(request, "EFTKeyChangeRequest", EFTKeyChangeRequest.class, "getKeyChange");
			else
			{
				EFTKeyChangeResponse response =(EFTKeyChangeResponse) super.makeServerReqeust(request, "EFTKeyChangeRequest", EFTKeyChangeRequest.class, "getKeyChange", standbyURL);
				// A successful standby key change clears the flag so the next call goes to the
				// primary URL.
				useStandby = false;
				return response;
			}
		}
		catch(SOAPClientException se)
		{
			se.printStackTrace();
			logToFile("",se);
			if(useStandby == false)
			{
				useStandby = true;
				// The retry sends the same key change request to the standby URL, so a request
				// that reached the primary server before the failure is sent a second time.
				return getKeyChange(request);
			}
		    return null;
		}
	}
	
	/***************************************************************************************/
	
	/* Merchant level operations */
	//on failure the client retries once against the standby URL
	public EFTDatasetStatusExResponse getEFTDatasetStatusEx(EFTDatasetStatusExRequest request)
	{
		try
		{
			if(useStandby == false)
				return (EFTDatasetStatusExResponse)super.makeServerReqeust(request, "EFTDatasetStatusExRequest", EFTDatasetStatusExRequest.class, "getEFTDatasetStatusEx");
			else
			{
				EFTDatasetStatusExResponse response = (EFTDatasetStatusExResponse)super.makeServerReqeust(request, "EFTDatasetStatusExRequest", EFTDatasetStatusExRequest.class, "getEFTDatasetStatusEx", standbyURL);
				return response;
			}
		}
		catch(SOAPClientException se)
		{
			logToFile("",se);
			// As in getEFTDatasetStatus, the flag is not cleared after failover, so the instance
			// keeps using the standby URL for later calls.
			if(useStandby == false)
			{
				useStandby = true;
				return getEFTDatasetStatusEx(request);
			}
		    return null;
		}
	}
	/***************************************************************************************/

	
	/* Private methods */
	private void logToFile(String message, Exception loge) {
		//TODO Log Exception
	}
}
