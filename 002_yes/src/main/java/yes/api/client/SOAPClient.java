package yes.api.client;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;

/**
 * The Class SOAPClient is a base client SOAP class that all client SOAP API clients inherit from.
 * This superclass provides functionality to set the SOAP endpoint and the URI of the object
 * on the server.
 */
public abstract class SOAPClient {

	/**
	 * Bounds and default for the call timeout, in milliseconds, as the inline notes say.
	 * loadProperties clamps any configured value into 5000..80000.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT 	= 20000; // 20 secs
	private static final int MAX_SOCKET_TIMEOUT 		= 80000; // 80 secs
	private static final int MIN_SOCKET_TIMEOUT 		= 5000; // 5 secs
	/** Socket timeout for SOAP calls**/
	protected static int timeout 						= DEFAULT_SOCKET_TIMEOUT;

	/**
	 * Bounds and default for checkConnectionTimeout. loadProperties clamps a configured value into
	 * 2500..20000, the same way as the call timeout.
	 */
	private static final int DEFAULT_CHECK_CONNECTION_TIMEOUT 	= 5000;
	private static final int MAX_CHECK_CONNECTION_TIMEOUT 		= 20000;
	private static final int MIN_CHECK_CONNECTION_TIMEOUT 		= 2500;
	/** Socket timeout for connection check SOAP calls**/
	protected static int checkConnectionTimeout = DEFAULT_CHECK_CONNECTION_TIMEOUT;

	static {
		// Runs once, when the class is loaded. Both timeouts are static, so every subclass and
		// instance shares one pair of values. A later edit to the properties file has no effect
		// until the class is loaded again.
		loadProperties();
	}
	
	/**
	 * Loads the properties from melviro-cps-interface.properties.
	 */
	private static synchronized void loadProperties(){
		Properties properties=new Properties();
		// The conf.dir system property picks the directory. When it is unset or empty, the
		// relative path ./properties is used, resolved against the process working directory.
		String propertiesDir = System.getProperty("conf.dir");
		FileInputStream melviroInfInputStream = null;
		try {
			
			// Both branches build the same file name; only the directory differs.
			String fileName = "";
			if ((propertiesDir != null) && (! propertiesDir.equals(""))) {
				fileName = propertiesDir + "/melviro-cps-interface.properties";
			} else {
				propertiesDir = "./properties";
				fileName = propertiesDir + "/melviro-cps-interface.properties";
			}
			File melviroInterfaceFile=new File(fileName);		
			// A missing or unreadable file throws here. Control then jumps to the catch, which
			// restores both defaults.
			melviroInfInputStream =new FileInputStream(melviroInterfaceFile);
			properties.load(melviroInfInputStream);
			// The key is case sensitive. An absent or empty value keeps the current timeout,
			// normally the default.
			String timeoutString = properties.getProperty("SocketTimeout");
			if ((timeoutString != null) && (! timeoutString.equals(""))) {
				// A non-numeric value throws NumberFormatException. That lands in the catch below,
				// which also discards any checkConnectionTimeout already parsed.
				timeout = Integer.parseInt(timeoutString);
				// Out-of-range values are clamped, not rejected. For example, 1000 becomes 5000,
				// 100000 becomes 80000, and 30000 stays 30000.
				if (timeout < MIN_SOCKET_TIMEOUT)
					timeout = MIN_SOCKET_TIMEOUT;
				if (timeout > MAX_SOCKET_TIMEOUT)
					timeout = MAX_SOCKET_TIMEOUT;
			}

			String checkConnectionTimeoutString = properties.getProperty("CheckConnectionTimeout");
			if ((checkConnectionTimeoutString != null) && (! checkConnectionTimeoutString.equals(""))) {
				// Same rule as the call timeout. For example, 1000 becomes 2500, 60000 becomes
				// 20000, and 10000 stays 10000.
				checkConnectionTimeout = Integer.parseInt(checkConnectionTimeoutString);
				if (checkConnectionTimeout < MIN_CHECK_CONNECTION_TIMEOUT)
					checkConnectionTimeout = MIN_CHECK_CONNECTION_TIMEOUT;
				if (checkConnectionTimeout > MAX_CHECK_CONNECTION_TIMEOUT)
					checkConnectionTimeout = MAX_CHECK_CONNECTION_TIMEOUT;
			}
		} catch (Exception ex) {
			// Any failure resets both timeouts, even one that was read and clamped before the
			// exception. A bad CheckConnectionTimeout therefore also drops a valid SocketTimeout
			// back to 20000.
			timeout = DEFAULT_SOCKET_TIMEOUT;
			checkConnectionTimeout = DEFAULT_CHECK_CONNECTION_TIMEOUT;
			ex.printStackTrace();
			System.err.println("Unable to load melviro-cps-interface.properties file.");
		} finally {
			// The stream is still null when opening the file failed. The NullPointerException from
			// close is swallowed by the empty catch, as is any close error.
			try {
				melviroInfInputStream.close();
			} catch (Exception ex) {
				
			}
		}
		// Prints the value in effect after clamping or fallback, not the raw property text.
		System.out.println("SOAPClient timeout: " + timeout);
	}
	
	/** An instance variable that holds the URL of the SOAP API server **/
	private String targetURL;

	/** An instance variable that holds the URI for the server object **/
	private String targetURI;

	/** The SOAP registry instance **/
	private SOAPMappingRegistry mappingRegistry;

	/**
	 * Constructor SOAPClient is the default constructor for the SOAPClient
	 * abstract class.
	 */
	public SOAPClient() {
		
	}

	/**
	 * Constructor SOAPClient is used when the user wants to set the target URL
	 * and the target URI at the same time.
	 * 
	 * @param targetURL a target URL. The SOAP endpoint.
	 * @param targetURI a target URI for this call.
	 */
	public SOAPClient(String targetURL, String targetURI) {
		// No validation here. Null or empty values are only rejected when a request method is
		// called.
		this.targetURL = targetURL;
		this.targetURI = targetURI;
	}

	/**
	 * Constructor SOAPClient is used when the user wants to set the target URL
	 * and the target URI at the same time, along with SOAPMapping Registry.
	 * 
	 * @param targetURL the endpoint of the SOAP server
	 * @param targetURI a target URI for this call.
	 * @param mappingRegistry an instance of the SOAPMapping registry class
	 */
	public SOAPClient(String targetURL, String targetURI, SOAPMappingRegistry mappingRegistry) {
		this.targetURL = targetURL;
		this.targetURI = targetURI;
		this.mappingRegistry = mappingRegistry;
	}

	/**
	 * This method obtains the target URL for the SOAP call.
	 * 
	 * @return String The string value of the target URL.
	 */
	public String getTargetURL() {

		return targetURL;
	}

	/**
	 * This method sets the target URL for the SOAP call.
	 * 
	 * @param targetURL the target URL for the SOAP call
	 */
	public void setTargetURL(String targetURL) {

		this.targetURL = targetURL;
	}

	/**
	 * This method gets the target URI for the SOAP call.
	 *
	 * @return String The target URI value.
	 */
	public String getTargetURI() {

		return targetURI;
	}

	/**
	 * This method sets the target URI for the SOAP call.
	 *
	 * @param targetURI a target URI for this call.
	 */
	public void setTargetURI(String targetURI) {

		this.targetURI = targetURI;
	}

	/**
	 * This method gets the SOAP mapping registry.
	 *
	 * @return mappingRegistry object
	 */
	public SOAPMappingRegistry getSOAPMappingRegistry() {

		return mappingRegistry;
	}

	/**
	 * This method sets the SOAP mapping registry.
	 *
	 * @param mappingRegistry an instance of the SOAPMapping registry class.
	 */
	public void setSOAPMappingRegistry(SOAPMappingRegistry mappingRegistry) {

		this.mappingRegistry = mappingRegistry;
	}

	/**
	 * The makeServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session.
	 *
	 * @param request APIRequestParameter object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(APIRequestParameter request, String requestName, Class requestClass, String targetMethod) throws SOAPClientException {

		// All three preconditions are checked before any parameter is built or any connection
		// made. Only null and empty are caught here; a badly formed URL surfaces later as
		// MalformedURLException.
		if ((targetURL == null) || (targetURL.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// With a null or empty requestName the call is sent with no parameters, and request
			// and requestClass are ignored.
			if ((requestName != null) && (! requestName.equals(""))) {
				params.addElement(new Parameter(requestName, requestClass, request, null));
			}

			// Build the call.
			Call call = new Call();
			// Every call gets a fresh Call object. Only the registry instance is shared across
			// calls, so concurrent calls share it.
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			// Parameters are serialised with standard SOAP encoding through the mapping registry.
			// requestClass must therefore have a serializer registered there.
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			// Uses the shared static timeout from loadProperties.
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(targetURL);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			// A server fault becomes a SOAPClientException carrying only the fault string. After
			// this check the return value is cast to APIResponseParameter. Any other type raises
			// ClassCastException, which the catches below do not wrap.
			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {
			
			// Transport and SOAP-level errors are rethrown with the original message and cause
			// attached.
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			// Reached only when the non-empty URL text cannot be parsed. The message names the
			// configured targetURL.
			throw new SOAPClientException("Exception while creating URL connection for " + targetURL, mue.getMessage(), mue);
		}
	}

	/**
	 * The makeServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session.
	 *
	 * @param request Object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(Object request, String requestName, Class requestClass, String targetMethod) throws SOAPClientException {

		// Same checks as the APIRequestParameter variant. Unlike that variant, it accepts any
		// request object.
		if ((targetURL == null) || (targetURL.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// The parameter is always added, even when requestName is null or empty, so the name
			// must be supplied by the caller.
			params.addElement(new Parameter(requestName, requestClass, request, null));

			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(targetURL);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {
			
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			throw new SOAPClientException("Exception while creating URL connection for " + targetURL, mue.getMessage(), mue);
		}
	}

	/**
	 * The makeServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session.
	 *
	 * @param request APIRequestParameter object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @param url SOAP endpoint for current call
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(APIRequestParameter request, String requestName,
													 Class requestClass, String targetMethod,
													 String url) throws SOAPClientException {

		// The url argument replaces targetURL for this call only. targetURL is neither read nor
		// changed, so it may be unset. targetURI and the registry are still required.
		if ((url == null) || (url.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			if ((requestName != null) && (! requestName.equals(""))) {
				params.addElement(new Parameter(requestName, requestClass, request, null));
			}

			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(url);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {
			
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			// The message names the url argument, not the configured targetURL.
			throw new SOAPClientException("Exception while creating URL connection for " + url, mue.getMessage(), mue);
		}
	}

	/**
	 * The makeServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session.
	 *
	 * @param request APIRequestParameter object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @param url SOAP endpoint for current call
	 * @param callTimeout Socket timeout for current call
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(APIRequestParameter request, String requestName,
													 Class requestClass, String targetMethod,
													 String url, int callTimeout) throws SOAPClientException {

		// Same as the previous variant, except that the timeout comes from the caller.
		if ((url == null) || (url.equals(""))) {

			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {

			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {

			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			if ((requestName != null) && (! requestName.equals(""))) {
				params.addElement(new Parameter(requestName, requestClass, request, null));
			}

			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			// callTimeout is passed through as given. It is not clamped to the bounds
			// loadProperties applies, and it does not change the shared timeout.
			call.setTimeout(callTimeout);

			// make the URL object
			URL soapURL = new URL(url);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {

			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {

			throw new SOAPClientException("Exception while creating URL connection for " + url, mue.getMessage(), mue);
		}
	}

	/**
	 * The makeServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session.
	 *
	 * @param request Object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @param url SOAP endpoint for current call
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(Object request, String requestName,
													 Class requestClass, String targetMethod,
													 String url) throws SOAPClientException {

		// Object-request variant with a per-call endpoint. The configured targetURI is still used.
		if ((url == null) || (url.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// Always adds the parameter, whatever requestName holds.
			params.addElement(new Parameter(requestName, requestClass, request, null));

			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			// The shared static timeout applies here; only the endpoint is per call.
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(url);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {
			
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			throw new SOAPClientException("Exception while creating URL connection for " + url, mue.getMessage(), mue);
		}
	}

	/**
	 * Makes a SOAP call against the given endpoint and object URI instead of
	 * the configured ones. No parameter is sent when the request is null.
	 *
	 * @param request Object, may be null.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @param url SOAP endpoint for current call
	 * @param URI target object URI for current call
	 * @return APIResponseParameter object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected APIResponseParameter makeServerReqeust(Object request, String requestName,
													 Class requestClass, String targetMethod,
													 String url, String URI) throws SOAPClientException {

		// Both url and URI replace the configured values for this call only. Only the mapping
		// registry must be set on the instance.
		if ((url == null) || (url.equals(""))) {

			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((URI == null) || (URI.equals(""))) {

			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {

			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// Here the request object, not requestName, decides whether a parameter is sent. A
			// null request sends an empty parameter list.
			if(request != null)
				params.addElement(new Parameter(requestName, requestClass, request, null));

			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			// The per-call URI is used; targetURI is neither read nor changed.
			call.setTargetObjectURI(URI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(url);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();

			// Get the result object and cast it to APIResponseParameter object.
			APIResponseParameter apiResult = (APIResponseParameter) returnValue.getValue();

			// return the APIResponse object
			return apiResult;
		}
		catch (SOAPException se) {

			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {

			// The message names the url argument.
			throw new SOAPClientException("Exception while creating URL connection for " + url, mue.getMessage(), mue);
		}
	}

	/**
	 * The makePremitiveServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session. The object
	 * returned is a premitive object.
	 *
	 * @param request APIRequestParameter object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @return Object premitive object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected Object makePremitiveServerReqeust(APIRequestParameter request, String requestName, Class requestClass, String targetMethod) throws SOAPClientException {

		// Same preconditions and request building as the APIRequestParameter variant. Only the
		// handling of the result differs.
		if ((targetURL == null) || (targetURL.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// A null or empty requestName sends the call with no parameters.
			if ((requestName != null) && (! requestName.equals(""))) {
				params.addElement(new Parameter(requestName, requestClass, request, null));
			}
			
			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(targetURL);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			// Unlike makeServerReqeust, the return value is passed back uncast, so the caller must
			// know its type. No ClassCastException can arise inside this method.
			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();
			
			// Get the result object 
			Object requestObject = returnValue.getValue();

			// return the object
			return requestObject;
		}
		catch (SOAPException se) {
			
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			throw new SOAPClientException("Exception while creating URL connection for " + targetURL, mue.getMessage(), mue);
		}
	}

	/**
	 * The makePremitiveServerRequest method initiates a SOAP sesssion and makes a
	 * server SOAP call. The encapsulated request object
	 * is sent and the result returned within the same SOAP session. The object
	 * returned is a premitive object.
	 *
	 * @param request APIRequestParameter object.
	 * @param requestName String representing the name of request object.
	 * @param requestClass Class of the found request object.
	 * @param targetMethod SOAP target method.
	 * @param url target URL if it changed from the default. 
	 * @return Object premitive object.
	 * @throws SOAPClientException when request or any other error happens.
	 */
	protected Object makePremitiveServerReqeust(Object request, String requestName, Class requestClass, String targetMethod, String url) throws SOAPClientException {

		// The url argument replaces targetURL for this call only. targetURI and the registry are
		// still required.
		if ((url == null) || (url.equals(""))) {
			
			throw new SOAPClientException("Target URL not initialised.");
		}

		if ((targetURI == null) || (targetURI.equals(""))) {
			
			throw new SOAPClientException("Target URI not initialised.");
		}

		if (mappingRegistry == null) {
			
			throw new SOAPClientException("SOAPMappingRegistry not initialised.");
		}

		try {
			// create the paramter object
			Vector params = new Vector();

			// Always adds the parameter, even when requestName is null or empty.
			params.addElement(new Parameter(requestName, requestClass, request, null));
			
			// Build the call.
			Call call = new Call();
			call.setSOAPMappingRegistry(mappingRegistry);
			call.setTargetObjectURI(targetURI);
			call.setMethodName(targetMethod);
			call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
			call.setParams(params);
			// Uses the shared static timeout; there is no per-call timeout for this variant.
			call.setTimeout(timeout);

			// make the URL object
			URL soapURL = new URL(url);

			/**
			 * Invoke the call.
			 */
			Response serverResponse = call.invoke(soapURL, "");

			// Check the response.
			boolean apiResultFault = serverResponse.generatedFault();

			if (apiResultFault) {

				Fault fault = serverResponse.getFault();

				throw new SOAPClientException("SOAP Fault during the method call " + targetMethod + " Fault Code : " + fault.getFaultString());
			}

			// Get the response list.
			Parameter returnValue = serverResponse.getReturnValue();
			
			// Get the result object 
			Object requestObject = returnValue.getValue();

			// return the object
			return requestObject;
		}
		catch (SOAPException se) {
			
			throw new SOAPClientException("SOAPException in API call - " + targetMethod, se.getMessage(), se);
		}
		catch (MalformedURLException mue) {
			
			// The message names the url argument, not the configured targetURL.
			throw new SOAPClientException("Exception while creating URL connection for " + url, mue.getMessage(), mue);
		}
	}
}
