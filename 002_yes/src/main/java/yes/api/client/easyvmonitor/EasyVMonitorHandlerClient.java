/*
 * Acts as a SOAP client for a remote monitoring service, built on SOAPClient. The static
 * initializer runs once per class load: it reads endpoint URLs and a namespace from a properties
 * file, and for https targets it sets JVM-wide SSL store properties. It then registers bean
 * serializers for four request/response types under that namespace. Instances send logMessage and
 * isLogUploadAllowed calls to the target URL, or to the standby URL after setStandbyMode. SOAP
 * failures come back as null. uploadLogFile is separate: it posts a log file as a multipart HTTP
 * request, using its own config file.
 */
package yes.api.client.easyvmonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.MultipartPostMethod;
import org.apache.soap.Constants;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.util.xml.QName;

import yes.api.client.SOAPClient;
import yes.api.client.SOAPClientException;
import yes.api.easyvmonitor.objects.MonitorHandler;
import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;
import yes.api.parameters.request.EasyVMonitorHandlerRequest;
import yes.api.parameters.response.EasyVMonitorHandlerResponse;
import yes.yeseft.server.TrustStrorePwd;

public class EasyVMonitorHandlerClient extends SOAPClient{
	/**
	 * All instances share this registry, which is passed to the superclass constructor; it is
	 * filled once, by initialiseMapping.
	 */
	private static SOAPMappingRegistry mappingRegistry 	= new SOAPMappingRegistry();
	private static BeanSerializer beanSerializer;
	/**
	 * The empty defaults are overwritten by loadProperties with getProperty results, which are
	 * null when a key is absent or the file failed to load.
	 */
	private static String easyvmonitorURI	= "";
	private static String targetURL			= "";
	private static String checkTargetURL			= "";
	private static String standbyURL			= "";
	private static String checkStandbyURL			= "";

	/**
	 * Set per instance; once set by setStandbyMode, nothing shown resets it.
	 */
	private boolean useStandby = false;

	static{
		// The order matters: initialiseMapping builds its QNames from easyvmonitorURI, and it
		// passes beanSerializer to mapTypes, so both must be set first.
		loadProperties();
		beanSerializer	= new BeanSerializer();
		initialiseMapping();
	}

	private static synchronized void loadProperties(){ 
		Properties 	pro = new Properties();
		String confDir;

		// If conf.dir is set and non-empty, the file is read from there (conf.dir=/opt/conf gives
		// /opt/conf/epos-api-client.properties). Otherwise "./properties" is used, relative to the
		// working directory. propertiesDir is also reused later to locate the truststore and
		// keystore.
		String propertiesDir =  System.getProperty("conf.dir");
		try{
			if(propertiesDir != null && !propertiesDir.equals(""))
				confDir = propertiesDir + "/" + "epos-api-client.properties";
			else {
				propertiesDir = "./properties";
				confDir = propertiesDir + "/" + "epos-api-client.properties";
			}

			File melviroConnectorFile = new File(confDir);
			FileInputStream 	melviroConnInputStream = new FileInputStream(melviroConnectorFile);
			try {
				pro.load(melviroConnInputStream);
			} finally {
				melviroConnInputStream.close();
			}

		} catch(Exception ex){
			// A load failure is only logged. pro stays empty, so every URL field becomes null, yet
			// class initialisation still completes.
			ex.printStackTrace();
			System.err.println("Unable to load epos-api-client.properties file.");
		}

		easyvmonitorURI	 	=  pro.getProperty("easyvmonitorURI");
		targetURL 			=  pro.getProperty("targetURL");
		standbyURL 			=  pro.getProperty("standbyURL");
		checkTargetURL 		=  pro.getProperty("checkTargetURL");
		checkStandbyURL	 	=  pro.getProperty("checkStandbyURL");

		// SSL settings are only applied when the target URL uses https
		if (targetURL != null && targetURL.toLowerCase().startsWith("https")) {
			// These are System properties, so they change SSL behaviour for every connection in
			// the JVM, not just this client.
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			TrustStrorePwd tustPwd = new TrustStrorePwd() ; 
			System.out.println("before EasyVMonitorHandlerClient " );

			String trustStorePwd = tustPwd.generateTrustStorePassword();
			// Both store files are expected beside the properties file, e.g.
			// ./properties/truststore. Each set of properties is applied only when its file
			// exists; otherwise the JVM defaults stay in effect.
			String truststore = propertiesDir + "/" + "truststore";
			File truststoreFile = new File(truststore);
			if (truststoreFile.exists()) {
				System.setProperty("javax.net.ssl.trustStore", truststore) ;
				System.setProperty("javax.net.ssl.trustStoreType", "JKS") ;
				System.setProperty("javax.net.ssl.trustStorePassword", trustStorePwd) ;	
			}

			String keystore = propertiesDir + "/" + 
			                  "keystore";
			File keystoreFile = new File(keystore);
			if (keystoreFile.exists()) {				
				System.setProperty("javax.net.ssl.keyStore", keystore);
				System.setProperty("javax.net.ssl.keyStoreType","JKS");
				System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
			}		
		}
	}
	
	/**
	 * Each type is mapped in the SOAP encoding namespace under easyvmonitorURI, with the same
	 * BeanSerializer handling both serialisation and deserialisation.
	 */
	private static synchronized void initialiseMapping(){
		QName fullyQualifiedName	= null;

		fullyQualifiedName 			= new QName(easyvmonitorURI,"APIRequestParameter");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, APIRequestParameter.class, beanSerializer, beanSerializer);

		fullyQualifiedName 			= new QName(easyvmonitorURI,"APIResponseParameter");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC,	fullyQualifiedName, APIResponseParameter.class, beanSerializer, beanSerializer);

		fullyQualifiedName 			= new QName(easyvmonitorURI,"EasyVMonitorHandlerRequest");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EasyVMonitorHandlerRequest.class, beanSerializer, beanSerializer);

		fullyQualifiedName 			= new QName(easyvmonitorURI,"EasyVMonitorHandlerResponse");
		mappingRegistry.mapTypes(Constants.NS_URI_SOAP_ENC, fullyQualifiedName, EasyVMonitorHandlerResponse.class, beanSerializer, beanSerializer);
	}

	public EasyVMonitorHandlerClient(){
		// The static fields are already filled by the initializer when this runs, so every
		// instance targets the same configured URL.
		super(targetURL, easyvmonitorURI, mappingRegistry);
	}

	public void setStandbyMode(){
		useStandby = true;
	}

	/**
	 * The string is sent as-is under the element name "EasyVMonitorHandlerRequest". The standby
	 * flag decides whether the default target or standbyURL is used. SOAPClientException is
	 * swallowed, so callers must check for null.
	 */
	public EasyVMonitorHandlerResponse logMessage(String request) {
		try{
			if(!useStandby)
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", String.class, "logMessage");
			else
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", String.class, "logMessage", standbyURL);
		}catch(SOAPClientException se){
			return null;
		}
	}

	/**
	 * Same routing and null-on-failure as the String overload, but the request bean is encoded
	 * through the registered mapping.
	 */
	public EasyVMonitorHandlerResponse logMessage(EasyVMonitorHandlerRequest request) {
		try{
			if(!useStandby)
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", EasyVMonitorHandlerRequest.class, "logMessage");
			else
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", EasyVMonitorHandlerRequest.class, "logMessage", standbyURL);
		}catch(SOAPClientException se){
			return null;
		}
	}

	/**
	 * Returns true only on HTTP 200. Any exception, including a missing config file, returns
	 * false. The config is read from MELVIRO_HOME, which defaults to ".", not from conf.dir.
	 */
	public static boolean uploadLogFile(String logFileName, String tid, Date date) {

		System.out.println("Enterring in uploadLogFile()");
		try {
			Properties sysProps = System.getProperties();
			// This is read as a JVM system property, not an environment variable. With it unset,
			// the config path is ./properties/easyvmonitor-config.properties.
			String home = sysProps.getProperty("MELVIRO_HOME");
			if(home==null){
				home ="."; 
			}
			System.out.println("MELVIRO_HOME is :"+home);

			Properties props = new Properties();
			FileInputStream configInputStream = new FileInputStream(home+File.separator+"properties"+File.separator+"easyvmonitor-config.properties");
			try {
				props.load(configInputStream);
			} finally {
				configInputStream.close();
			}

			String url = props.getProperty("url");
			System.out.println("path from Properties file : "+url);

			// Two-digit day, two-digit month, then the four-digit year, with no separators.
			DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
			String dateStr = formatter.format(date);
			System.out.println("date is " + dateStr);

			// Parameters are appended without URL encoding: a base U with tid T1 becomes
			// U?tid=T1&date=<dateStr>.
			url+="?"+"tid="+tid+"&"+"date="+dateStr;

			System.out.println("requested Url is :"+url);

			// Construct a multipart file POST request
			HttpClient client = new HttpClient();
			MultipartPostMethod mPost = new MultipartPostMethod(url);
			// 8000 ms bounds connection setup only.
			client.setConnectionTimeout(8000);
			File f = new File(logFileName);
			System.out.println("File Length = "+f.length());
			// The part is named after the file's base name, without its directory.
			mPost.addParameter(f.getName(), f);

			mPost.setRequestHeader("Content-type", "multipart/form-data");

			// Execute the POST method
			int statusCode1;
			try {
				statusCode1 = client.executeMethod(mPost);
				System.out.println("statusLine>>>" + mPost.getStatusLine());
			} finally {
				// Releasing in finally returns the connection even when executeMethod throws.
				mPost.releaseConnection();
			}
			System.out.println("Sucessfully uploaded Log file");
			System.out.println("Existting from uploadLogFile()");

			// Any non-200 status, including a redirect, yields false.
			if(statusCode1 !=HttpStatus.SC_OK){
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Log file could not be uploade");
			System.out.println("Existting from uploadLogFile()");
			return false;
		}
		return true;

	}
	
	/**
	 * Uses the same standby routing as logMessage; a SOAPClientException yields null.
	 */
	public EasyVMonitorHandlerResponse isLogUploadAllowed(String request) {
		try{
			if(!useStandby)
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", String.class, "isLogUploadAllowed");
			else
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", String.class, "isLogUploadAllowed", standbyURL);
		}catch(SOAPClientException se){
			return null;
		}
	}

	/**
	 * Bean variant of the call above, encoded through the EasyVMonitorHandlerRequest mapping.
	 */
	public EasyVMonitorHandlerResponse isLogUploadAllowed(EasyVMonitorHandlerRequest request) {
		try{
			if(!useStandby)
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", EasyVMonitorHandlerRequest.class, "isLogUploadAllowed");
			else
				return (EasyVMonitorHandlerResponse)super.makeServerReqeust(request, "EasyVMonitorHandlerRequest", EasyVMonitorHandlerRequest.class, "isLogUploadAllowed", standbyURL);
		}catch(SOAPClientException se){
			return null;
		}
	}

	/**
	 * Manual driver that sends one logMessage call to the configured target and ignores the
	 * response.
	 */
	public static void main(String[] args) {

		try {
			System.out.println("enterring in main()");
			
			Date date = new Date();
			EasyVMonitorHandlerClient eiClient = new EasyVMonitorHandlerClient();

			EasyVMonitorHandlerRequest	request	= new EasyVMonitorHandlerRequest();

			MonitorHandler mRequest	 			= new MonitorHandler();
			mRequest.setTerminalId("22980046");
			mRequest.setMerchantId("000000000000023");
			mRequest.setMessage("ABC");
			mRequest.setSoftwareVersion("2");

			Writer xmlWriter 					= new StringWriter();
			// The MonitorHandler is marshalled to XML, and that XML string travels inside the
			// request bean's requestData field.
			mRequest.marshal(xmlWriter);
			request.setRequestData(xmlWriter.toString());
			eiClient.logMessage(request);
		}catch(Exception e){
			e.printStackTrace();

		}

	}

}
