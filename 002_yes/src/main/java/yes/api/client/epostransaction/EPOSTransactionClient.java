/*
 * Sends point-of-sale, e-commerce, gift card, reconciliation and currency/VAT requests to a SOAP
 * server and returns the typed replies. A static initialiser first reads endpoint settings from
 * epos-api-client.properties, may set JVM-wide SSL store properties, and then registers bean
 * mappings for the request and response types under the loaded namespace, so that order matters.
 * Each public operation picks the primary endpoint or, once setStandbyMode has been called on that
 * instance, the standby URL, and calls the inherited makeServerReqeust with an element name,
 * parameter class and remote method name. A few operations retry on standby when the primary reply
 * is null or reports failure.
 */
package yes.api.client.epostransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.util.xml.QName;

import yes.api.client.SOAPClient;
import yes.api.client.SOAPClientException;
import yes.api.parameters.APIRequestParameter;
import yes.api.parameters.APIResponseParameter;
import yes.api.parameters.request.AuthenticateECOMMTransactionRequest;
import yes.api.parameters.request.AuthoriseECOMMTransactionRequest;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.request.BatchTotalsReportRequest;
import yes.api.parameters.request.BeginECOMMTransactionRequest;
import yes.api.parameters.request.CancelEPOSTransactionRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.request.CardLoadRequest;
import yes.api.parameters.request.CardsInWalletRequest;
import yes.api.parameters.request.ChargeAccountRequest;
import yes.api.parameters.request.EndECOMMTransactionRequest;
import yes.api.parameters.request.GetDCCandVATConfirmationRequest;
import yes.api.parameters.request.GetDCCandVATEligibilityRequest;
import yes.api.parameters.request.PreSalesCompletionRequest;
import yes.api.parameters.request.ReconciliationRequest;
import yes.api.parameters.request.RefundECOMMTransactionRequest;
import yes.api.parameters.request.RefundReferenceRequest;
import yes.api.parameters.request.RemoveCardFromWalletECOMMTransactionRequest;
import yes.api.parameters.request.RemoveSubscriptionECOMMTransactionRequest;
import yes.api.parameters.request.ReverseEPOSTransactionRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthenticateECOMMTransactionResponse;
import yes.api.parameters.response.AuthoriseCanadaEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseECOMMTransactionResponse;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.AuthoriseTCSEPOSTransactionResponse;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.api.parameters.response.BatchTotalsReportResponse;
import yes.api.parameters.response.BeginECOMMTransactionResponse;
import yes.api.parameters.response.CancelEPOSTransactionResponse;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.api.parameters.response.CaptureGiftCardEPOSTransactionResponse;
import yes.api.parameters.response.ChargeAccountResponse;
import yes.api.parameters.response.ChargeEPOSAccountResponse;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.api.parameters.response.CompletePreSalesResponse;
import yes.api.parameters.response.EndECOMMTransactionResponse;
import yes.api.parameters.response.GetDCCandVATConfirmationResponse;
import yes.api.parameters.response.GetDCCandVATEligibilityResponse;
import yes.api.parameters.response.LoadResponse;
import yes.api.parameters.response.PreSalesCompletionResponse;
import yes.api.parameters.response.ReconciliationResponse;
import yes.api.parameters.response.RefundECOMMTransactionResponse;
import yes.api.parameters.response.RefundReferenceResponse;
import yes.api.parameters.response.RemoveCardFromWalletECOMMTransactionResponse;
import yes.api.parameters.response.RemoveSubscriptionECOMMTransactionResponse;
import yes.api.parameters.response.ReverseEPOSTransactionResponse;
import yes.yeseft.server.TrustStrorePwd;

/**
 * All transport work goes through the SOAPClient base class; this class only chooses, for each
 * operation, the endpoint, the element name, the parameter class and the remote method name, then
 * casts the reply to the expected response type.
 */
public class EPOSTransactionClient extends SOAPClient
implements EPOSTransactionClientInterface
{
	/**
	 * One registry shared by every instance. It is filled once in the static initialiser and
	 * handed to SOAPClient in each constructor, so a type registered here is visible to every
	 * client in the process.
	 */
	private static SOAPMappingRegistry mappingRegistry = new SOAPMappingRegistry();
	/**
	 * A single BeanSerializer instance serves as both serializer and deserializer for every mapped
	 * type.
	 */
	private static BeanSerializer beanSerializer = new BeanSerializer();

	/**
	 * Namespace for every registered QName and the target URI passed to the base class. It ends up
	 * null if the properties file could not be read or lacks the key, because getProperty on an
	 * empty Properties returns null.
	 */
	private static String targetURI = "";
	/**
	 * Primary endpoint, rewritten to https by loadProperties when it does not already contain
	 * "https". It also decides whether the SSL store system properties are set at all.
	 */
	private static String targetURL = "";
	/**
	 * Endpoint used only by isConnectionLive in normal mode; unlike targetURL it is taken from the
	 * file as written, with no https rewrite.
	 */
	private static String checkTargetURL = "";

	/// URLs to be used if standby has been enabled
	private static String standbyURL = "";
	/**
	 * Standby counterpart of checkTargetURL, used by isConnectionLive once standby mode is on;
	 * also read as written.
	 */
	private static String checkStandbyURL = "";

	/**
	 * Per-instance switch. False means the primary endpoint is used first; true sends every call
	 * straight to standbyURL or checkStandbyURL. Nothing in this class sets it back to false, so
	 * an instance stays on standby for its lifetime.
	 */
	private boolean useStandby = false;

	static {
		// Must run before initialiseMapping, since every mapping QName is built from the targetURI
		// this call loads.
		loadProperties();
		// Runs once when the class is loaded, so the registry is complete before any constructor
		// hands it to SOAPClient.
		initialiseMapping();
	}

	/**
	 * Reads the properties file, derives the endpoint fields from it, and when the primary URL is
	 * https points the JVM's SSL trust and key stores at files in the same directory. A failure to
	 * open or parse the file is only printed; the method then carries on with an empty Properties,
	 * leaving every URL field null.
	 */
	private static synchronized void loadProperties() {
		Properties properties = new Properties();
		// conf.dir is a JVM system property, so one directory applies to every client in the
		// process; it locates the properties file and the truststore and keystore files.
		String propertiesDir = System.getProperty("conf.dir");
		FileInputStream melviroConnInputStream = null;
		try {
			String fileName;
			// A null or empty conf.dir falls back to ./properties, resolved against the working
			// directory. propertiesDir is reassigned here so the store lookups further down use
			// the same fallback directory.
			if (propertiesDir==null||propertiesDir.equals("")) {
				propertiesDir = "./properties";
				fileName = propertiesDir + "/epos-api-client.properties";
			} else {
				fileName = propertiesDir + "/epos-api-client.properties";
			}
			// With conf.dir set to /opt/conf, for example, the file opened is
			// /opt/conf/epos-api-client.properties.
			File melviroConnectorFile = new File(fileName);
			melviroConnInputStream = new FileInputStream(melviroConnectorFile);
			properties.load(melviroConnInputStream);
		} catch (Exception ex) {
			// Any exception, including a missing file, is printed to stderr and swallowed, so
			// class loading still succeeds; the constructor will then pass a null URL and URI to
			// SOAPClient.
			ex.printStackTrace();
			System.err.println("Unable to load epos-api-client.properties file.");
		} finally {
			// The stream is still null when the FileInputStream constructor threw, hence the guard
			// before closing.
			if (melviroConnInputStream != null) {
				try {
					melviroConnInputStream.close();
				} catch (Exception closeEx) {
					// Nothing more can be done if the close fails.
				}
			}
		}

		// Read even when loading failed, in which case it is null and the QNames below are built
		// with a null namespace.
		targetURI = properties.getProperty("targetURI");
		targetURL = properties.getProperty("targetURL");
		if (targetURL != null &&
				targetURL.length() > 0 &&
				targetURL.indexOf("https") < 0) {
			targetURL = targetURL.replaceFirst("http", "https");
		}
        // Same https rewrite as for targetURL, applied to standbyURL on its own; the standby value
        // plays no part in the SSL decision below.
        standbyURL = properties.getProperty("standbyURL");
        if (standbyURL != null &&
                standbyURL.length() > 0 &&
                standbyURL.indexOf("https") < 0) {
            standbyURL = standbyURL.replaceFirst("http", "https");
        }
		// The two connection-check URLs are stored exactly as written in the file.
		checkTargetURL = properties.getProperty("checkTargetURL");
		checkStandbyURL = properties.getProperty("checkStandbyURL");
		if(targetURL != null && targetURL.toLowerCase().startsWith("https")){
			// Sets a JVM-wide URL handler package property, which affects every URL opened in the
			// process, not only this client's.
			System.setProperty("java.protocol.handler.pkgs",     "com.sun.net.ssl.internal.www.protocol");
			// The trust store password comes from TrustStrorePwd. It is computed whether or not
			// the truststore file exists.
			TrustStrorePwd tustPwd = new TrustStrorePwd();
			String trustStorePwd = tustPwd.generateTrustStorePassword();
			// Store files sit in the same directory as the properties file, for example
			// ./properties/truststore when conf.dir is unset.
			String truststore = propertiesDir + "/truststore";
			File truststoreFile = new File(truststore);
			// The trust store properties are set only when the file exists; otherwise whatever
			// trust configuration the JVM already has stays in effect.
			if (truststoreFile.exists()) {
				System.setProperty("javax.net.ssl.trustStore",    truststore);
				System.setProperty("javax.net.ssl.trustStoreType","JKS");
				System.setProperty("javax.net.ssl.trustStorePassword",trustStorePwd);
			}
			// The key store follows the same rule: its properties are set only when a keystore
			// file is present next to the properties file.
			String keystore = propertiesDir + "/keystore";
			File keystoreFile = new File(keystore);
			if (keystoreFile.exists()) {
				System.setProperty("javax.net.ssl.keyStore",      keystore);
				System.setProperty("javax.net.ssl.keyStoreType","JKS");
				System.setProperty("javax.net.ssl.keyStorePassword","<KEYSTORE_PASSWORD>");
			}
		}
	}

	/**
	 * Registers each request and response bean class under a QName in the targetURI namespace with
	 * SOAP encoding, using the shared BeanSerializer in both directions. The local names match the
	 * element names the operation methods pass to makeServerReqeust, such as
	 * "AuthoriseEPOSTransactionRequest". A new operation's classes belong here under the name its
	 * method sends.
	 */
	private static synchronized void initialiseMapping() 
	{
		QName fullyQualifiedName = null;
		// Registers the two base parameter types first, alongside the concrete request and
		// response classes that follow.
		fullyQualifiedName = new QName(targetURI , "APIRequestParameter"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				APIRequestParameter.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "APIResponseParameter"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				APIResponseParameter.class, beanSerializer, beanSerializer);

		// From here on, request and response classes are registered mostly in pairs, each under a
		// local name identical to its simple class name.
		fullyQualifiedName = new QName(targetURI , "AuthoriseEPOSTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthoriseEPOSTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "CaptureEPOSTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				CaptureEPOSTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "ReverseEPOSTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ReverseEPOSTransactionRequest.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "AuthoriseEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthoriseEPOSTransactionResponse.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "CaptureEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				CaptureEPOSTransactionResponse.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "ReverseEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ReverseEPOSTransactionResponse.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "CheckEPOSServerConnectionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				CheckEPOSServerConnectionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "ReconciliationRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ReconciliationRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "ReconciliationResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ReconciliationResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "CancelEPOSTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				CancelEPOSTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "CancelEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				CancelEPOSTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "BatchTotalsReportRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				BatchTotalsReportRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "BatchTotalsReportResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				BatchTotalsReportResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "PreSalesCompletionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				PreSalesCompletionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "PreSalesCompletionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				PreSalesCompletionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "RefundReferenceRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RefundReferenceRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "RefundReferenceResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RefundReferenceResponse.class, beanSerializer, beanSerializer);

		// The e-commerce group: begin, authenticate, authorise, refund and end each have both a
		// request and a response mapping.
		fullyQualifiedName = new QName(targetURI , "BeginECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				BeginECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "BeginECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				BeginECOMMTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "AuthenticateECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthenticateECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "AuthenticateECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthenticateECOMMTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "AuthoriseECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthoriseECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "AuthoriseECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				AuthoriseECOMMTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "RefundECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RefundECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "RefundECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RefundECOMMTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "EndECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				EndECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "EndECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				EndECOMMTransactionResponse.class, beanSerializer, beanSerializer);

		fullyQualifiedName = new QName(targetURI , "ChargeAccountRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ChargeAccountRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "ChargeAccountResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				ChargeAccountResponse.class, beanSerializer, beanSerializer);

		// CardsInWalletRequest has no matching response mapping; getCardsInWallet receives its
		// reply through makePremitiveServerReqeust and casts it to String.
		fullyQualifiedName = new QName(targetURI , "CardsInWalletRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        CardsInWalletRequest.class, beanSerializer, beanSerializer);
		
		
		// The gift card activation and load pairs use response names, ActivationResponse and
		// LoadResponse, that differ from their request names.
		fullyQualifiedName = new QName(targetURI , "CardActivationRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        CardActivationRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "ActivationResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        ActivationResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "CardLoadRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        CardLoadRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "LoadResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        LoadResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "BalanceEnquiryRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        BalanceEnquiryRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "BalanceEnquiryResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        BalanceEnquiryResponse.class, beanSerializer, beanSerializer);
		
		
		fullyQualifiedName = new QName(targetURI , "RemoveCardFromWalletECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RemoveCardFromWalletECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "RemoveCardFromWalletECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        RemoveCardFromWalletECOMMTransactionResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "RemoveSubscriptionECOMMTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
				RemoveSubscriptionECOMMTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "RemoveSubscriptionECOMMTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        RemoveSubscriptionECOMMTransactionResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "AuthoriseGiftCardTransactionRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        AuthoriseGiftCardTransactionRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "AuthoriseGiftCardTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        AuthoriseGiftCardTransactionResponse.class, beanSerializer, beanSerializer);
		// The response types from here on have no request type of their own. Their operations send
		// request names that are already registered; for example, CompletePreSalesResponse is
		// returned for calls that send "PreSalesCompletionRequest".
		fullyQualifiedName = new QName(targetURI , "CompletePreSalesResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        CompletePreSalesResponse.class, beanSerializer, beanSerializer);
		// AuthoriseCanadaEPOSTransactionResponse and AuthoriseTCSEPOSTransactionResponse both come
		// back from calls that send "AuthoriseEPOSTransactionRequest".
		fullyQualifiedName = new QName(targetURI , "AuthoriseCanadaEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        AuthoriseCanadaEPOSTransactionResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "AuthoriseTCSEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        AuthoriseTCSEPOSTransactionResponse.class, beanSerializer, beanSerializer);
		
		// ChargeEPOSAccountResponse is returned by chargeEPOSAccount, which sends a
		// ChargeAccountRequest.
		fullyQualifiedName = new QName(targetURI , "ChargeEPOSAccountResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        ChargeEPOSAccountResponse.class, beanSerializer, beanSerializer);

		// GetDCCandVATEligibilityResponse also serves getVATRefundVoucher, which sends the same
		// eligibility element name.
		fullyQualifiedName = new QName(targetURI , "GetDCCandVATEligibilityRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        GetDCCandVATEligibilityRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "GetDCCandVATEligibilityResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        GetDCCandVATEligibilityResponse.class, beanSerializer, beanSerializer);
		
		fullyQualifiedName = new QName(targetURI , "GetDCCandVATConfirmationRequest"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        GetDCCandVATConfirmationRequest.class, beanSerializer, beanSerializer);
		fullyQualifiedName = new QName(targetURI , "GetDCCandVATConfirmationResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        GetDCCandVATConfirmationResponse.class, beanSerializer, beanSerializer);
		
		// Pairs with the existing CaptureEPOSTransactionRequest mapping, since the gift card
		// capture calls send that element name.
		fullyQualifiedName = new QName(targetURI , "CaptureGiftCardEPOSTransactionResponse"); 
		mappingRegistry.mapTypes("http://schemas.xmlsoap.org/soap/encoding/", fullyQualifiedName,
		        CaptureGiftCardEPOSTransactionResponse.class, beanSerializer, beanSerializer);

	}

	/**
	 * Each instance gets the static targetURL, targetURI and shared registry as they stood after
	 * class loading. Editing the properties file later has no effect on new instances in the same
	 * JVM.
	 */
	public EPOSTransactionClient() 
	{
		super(targetURL, targetURI, mappingRegistry);
	}
	
	/**
	 * Switches this instance to standby for good. Later calls skip the primary endpoint entirely
	 * and go to standbyURL, or to checkStandbyURL for isConnectionLive.
	 */
	@Override
	public void setStandbyMode() {
	    useStandby = true;
	}
    
    /**
     * Authorises a TCS EMV transaction from a String request. In normal mode, a null reply or any
     * status other than 0 leads to a second attempt against standbyURL; a primary reply with
     * status 1, for example, is discarded and the standby result is returned instead. A
     * SOAPClientException from either attempt is printed and yields null, and standby is not tried
     * after a primary exception.
     */
    public AuthoriseTCSEPOSTransactionResponse  authoriseTCSEPOSTransaction(String request) {
        try
        {
            if (!useStandby) {
                AuthoriseTCSEPOSTransactionResponse response = (AuthoriseTCSEPOSTransactionResponse )super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseTCSEPOSEMVTransaction");    
                // The authorisation decision is not checked here, unlike in
                // authoriseEPOSTransaction(String).
                if(response!=null && response.getStatus() == 0){
                    return response;
                } else{
                    // The standby reply is returned as it is, even when it is null or reports the
                    // same failure.
                    return (AuthoriseTCSEPOSTransactionResponse )super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseTCSEPOSEMVTransaction",standbyURL);    
                }
                
            } else {
                return (AuthoriseTCSEPOSTransactionResponse )super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseTCSEPOSEMVTransaction",standbyURL);    
            }
        } 
        catch (SOAPClientException se) 
        {
            se.printStackTrace();
        }
        
        // Reached only after a SOAPClientException, since every branch inside the try returns.
        return null;
    }
    
    /**
     * Typed variant. Unlike the String form, it does not fall back to standby when the primary
     * reply is null or has a non-zero status.
     */
    public AuthoriseTCSEPOSTransactionResponse  authoriseTCSEPOSTransaction(AuthoriseEPOSTransactionRequest request) {
        try
        {
            if (!useStandby) {
                return (AuthoriseTCSEPOSTransactionResponse ) super.makeServerReqeust(request, "AuthoriseEPOSTransactionRequest", AuthoriseEPOSTransactionRequest.class,"authoriseTCSEPOSEMVTransaction");
            } else {
                return (AuthoriseTCSEPOSTransactionResponse ) super.makeServerReqeust(request, "AuthoriseEPOSTransactionRequest", AuthoriseEPOSTransactionRequest.class,"authoriseTCSEPOSEMVTransaction",standbyURL);
            }
        }
        
        catch (SOAPClientException se) 
        {
            se.printStackTrace();
            return null;
        }
    }
    

	/**
	 * Authorises an EPOS EMV transaction from a String request, falling back to standbyURL when
	 * the primary reply is not usable. The primary reply is kept only when it is non-null, its
	 * authorisation decision is not 9 and its status is 0; a reply with status 0 and decision 9
	 * still goes to standby. A SOAPClientException returns null silently, with no retry.
	 */
	@Override
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(String request)	{
		try	{
	        if (!useStandby) {
	            AuthoriseEPOSTransactionResponse response = (AuthoriseEPOSTransactionResponse)super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseEPOSEMVTransaction");
	            if (response != null && response.getAuthorisationDecision() != 9 && response.getStatus() == 0) {
	                return response;    
	            }
	            else{
	                // The standby result is not checked; it is returned even if it is null or
	                // carries decision 9.
	                return (AuthoriseEPOSTransactionResponse)super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseEPOSEMVTransaction",standbyURL);
	            }
	        } else {
	            return (AuthoriseEPOSTransactionResponse)super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseEPOSEMVTransaction",standbyURL);
	        }			 
		} catch (SOAPClientException se) {
			return null; 
		}
	}
	
	/**
	 * Typed variant with no fallback: the primary reply is returned whatever its status or
	 * decision.
	 */
	@Override
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(AuthoriseEPOSTransactionRequest request) {
		try	{
	        if (!useStandby) {
	            return (AuthoriseEPOSTransactionResponse)
	                super.makeServerReqeust(request,
	                        "AuthoriseEPOSTransactionRequest", 
	                        AuthoriseEPOSTransactionRequest.class,"authoriseEPOSEMVTransaction");
	        } else {
	            return (AuthoriseEPOSTransactionResponse)
	            super.makeServerReqeust(request,
	                    "AuthoriseEPOSTransactionRequest", 
	                    AuthoriseEPOSTransactionRequest.class,"authoriseEPOSEMVTransaction",standbyURL);
	        }			 
		} catch (SOAPClientException se) {
			return null;
		}
	}

	/**
	 * Sends a String capture request once, to the primary or the standby endpoint depending on the
	 * mode, with no retry and nothing printed on failure.
	 */
	@Override
	public CaptureEPOSTransactionResponse captureEPOSTransaction(String request)	{
		try	{
            if (!useStandby) {
                CaptureEPOSTransactionResponse response = (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureEPOSEMVTransaction");
                return response;    
            } else {
                return (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureEPOSEMVTransaction",standbyURL);
            }     

		} catch (SOAPClientException se)	{
			return null; 
		}
	}
	
	/**
	 * Typed capture; the same single-attempt behaviour as the String form.
	 */
	@Override
	public CaptureEPOSTransactionResponse captureEPOSTransaction(CaptureEPOSTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        CaptureEPOSTransactionRequest.class,"captureEPOSEMVTransaction");
            } else {
                return (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        CaptureEPOSTransactionRequest.class,"captureEPOSEMVTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null;
		}
	}
	
	/**
	 * The reversal is sent once. A SOAPClientException yields null, the same value a null reply
	 * produces. A reply of another type would raise a ClassCastException at the cast, and that
	 * reaches the caller.
	 */
	@Override
	public ReverseEPOSTransactionResponse reverseEPOSTransaction(ReverseEPOSTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (ReverseEPOSTransactionResponse)super.makeServerReqeust(request, "ReverseEPOSTransactionRequest", ReverseEPOSTransactionRequest.class,"reverseEPOSEMVTransaction");
            } else {
                return (ReverseEPOSTransactionResponse)super.makeServerReqeust(request, "ReverseEPOSTransactionRequest", ReverseEPOSTransactionRequest.class,"reverseEPOSEMVTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null; 
		}
	}
	
	/**
	 * Probes reachability through a dedicated check URL. Any exception, not only
	 * SOAPClientException, is swallowed and reported as a CheckEPOSServerConnectionResponse built
	 * with false.
	 */
	@Override
	public CheckEPOSServerConnectionResponse isConnectionLive(){
		try	{
            if (!useStandby) {
                // Passes null for the parameter, element name and class, so only the method name,
                // the URL and checkConnectionTimeout are supplied; that timeout is not declared in
                // this class.
                return (CheckEPOSServerConnectionResponse)super.makeServerReqeust(null, null, null,"isConnectionLive", checkTargetURL, checkConnectionTimeout);    
            } else {
                return (CheckEPOSServerConnectionResponse)super.makeServerReqeust(null, null, null,"isConnectionLive", checkStandbyURL, checkConnectionTimeout);    
            }        
		}catch (Exception ex){
		}
		// Reached only when the call threw. A null reply from the call is returned as null, not
		// turned into a false response.
		return new CheckEPOSServerConnectionResponse(false);
	}
	
	/**
	 * Reconciliation is a single attempt; there is no standby fallback in normal mode.
	 */
	@Override
	public ReconciliationResponse doReconciliation(ReconciliationRequest request) {
		try	{
            if (!useStandby) {
                return (ReconciliationResponse)super.makeServerReqeust(request, "ReconciliationRequest", ReconciliationRequest.class,"doReconciliation");
            } else {
                return (ReconciliationResponse)super.makeServerReqeust(request, "ReconciliationRequest", ReconciliationRequest.class,"doReconciliation",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null; 
		}
	}
	
	/**
	 * Cancels an EMV transaction. In normal mode only a null primary reply triggers the standby
	 * retry, so a non-null reply that reports failure is returned unchanged.
	 */
	@Override
	public CancelEPOSTransactionResponse cancelEPOSEMVTransaction(CancelEPOSTransactionRequest request) {
		try	{
            if (!useStandby) {
				CancelEPOSTransactionResponse response = null;
				response = (CancelEPOSTransactionResponse)
                	super.makeServerReqeust(request, "CancelEPOSTransactionRequest", CancelEPOSTransactionRequest.class,"cancelEPOSEMVTransaction");
				if (response == null) {
					return (CancelEPOSTransactionResponse)super.makeServerReqeust(request, "CancelEPOSTransactionRequest", CancelEPOSTransactionRequest.class,"cancelEPOSEMVTransaction", standbyURL);
				} else {
					return response;
				}
            } else {
                return (CancelEPOSTransactionResponse)super.makeServerReqeust(request, "CancelEPOSTransactionRequest", CancelEPOSTransactionRequest.class,"cancelEPOSEMVTransaction", standbyURL);
            }			 
		} catch (SOAPClientException se) {
			return null; 
		}
	}

	/**
	 * Fetches batch totals with a single attempt. On a SOAPClientException the stack trace is
	 * written to ./logs/soapExceptionDump, replacing that file's earlier contents each time, and
	 * null is returned.
	 */
	@Override
	public BatchTotalsReportResponse getBatchTotalsReport(BatchTotalsReportRequest request) {
		try	{
            if (!useStandby) {
                return (BatchTotalsReportResponse)super.makeServerReqeust(request, "BatchTotalsReportRequest", BatchTotalsReportRequest.class,"getBatchTotalsReport");
            } else {
                return (BatchTotalsReportResponse)super.makeServerReqeust(request, "BatchTotalsReportRequest", BatchTotalsReportRequest.class,"getBatchTotalsReport",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			// Any error while writing the dump, such as a missing logs directory, is ignored, so
			// the method still returns null.
			try{
				String logfilename = "./logs/soapExceptionDump";
				File logFile = new File(logfilename);
				PrintWriter writer = new PrintWriter(new FileOutputStream(logFile));
				se.printStackTrace(writer);
				writer.flush();
				writer.close();
			}catch(Exception e){
			}
			return null; 
		}
	}
	
	/**
	 * Completes a pre-sale with the same retry rule as cancel: standby is tried only when the
	 * primary call returns null rather than throwing.
	 */
	@Override
	public PreSalesCompletionResponse completePreSales(PreSalesCompletionRequest request) {
		try	{
            if (!useStandby) {
				PreSalesCompletionResponse response = null;
				response = (PreSalesCompletionResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", PreSalesCompletionRequest.class,"completePreSales");
				if (response == null) {
					return (PreSalesCompletionResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", PreSalesCompletionRequest.class,"completePreSales",standbyURL);
				} else {
					return response;
				}
            } else {
                return (PreSalesCompletionResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", PreSalesCompletionRequest.class,"completePreSales",standbyURL);
            }			 
		} catch (SOAPClientException se)
		{
			return null;
		}
	}
	
	/**
	 * Refund by reference: one call per mode, with failures printed and mapped to null.
	 */
	@Override
	public RefundReferenceResponse refundReference(RefundReferenceRequest request) {
		try	{
            if (!useStandby) {
                return (RefundReferenceResponse)super.makeServerReqeust(request, "RefundReferenceRequest", RefundReferenceRequest.class,"refundReference");
            } else {
                return (RefundReferenceResponse)super.makeServerReqeust(request, "RefundReferenceRequest", RefundReferenceRequest.class,"refundReference",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			se.printStackTrace();
			return null;
		}
	}



	/**
	 * The e-commerce operations from here follow one pattern: one call to the primary or standby
	 * endpoint by mode, with a SOAPClientException printed and turned into null.
	 */
	@Override
	public BeginECOMMTransactionResponse beginECOMMTransaction(BeginECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (BeginECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "BeginECOMMTransactionRequest", 
                        BeginECOMMTransactionRequest.class,"beginECOMMTransaction");
            } else {
                return (BeginECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "BeginECOMMTransactionRequest", 
                        BeginECOMMTransactionRequest.class,"beginECOMMTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			se.printStackTrace();
			return null;
		}
	}

	@Override
	public AuthenticateECOMMTransactionResponse authenticateECOMMTransaction(AuthenticateECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (AuthenticateECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthenticateECOMMTransactionRequest", 
                        AuthenticateECOMMTransactionRequest.class,"authenticateECOMMTransaction");
            } else {
                return (AuthenticateECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthenticateECOMMTransactionRequest", 
                        AuthenticateECOMMTransactionRequest.class,"authenticateECOMMTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			se.printStackTrace();
			return null;
		}
	}

	@Override
	public AuthoriseECOMMTransactionResponse authoriseECOMMTransaction(AuthoriseECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (AuthoriseECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseECOMMTransactionRequest", 
                        AuthoriseECOMMTransactionRequest.class,"authoriseECOMMTransaction");
            } else {
                return (AuthoriseECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseECOMMTransactionRequest", 
                        AuthoriseECOMMTransactionRequest.class,"authoriseECOMMTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			se.printStackTrace();
			return null;
		}
	}

	/**
	 * This overload calls the remote "endECOMMTransaction" method but sends the element name
	 * "PreSalesCompletionRequest" and casts the reply to PreSalesCompletionResponse.
	 * testEmailReceipt uses this form.
	 */
	@Override
	public PreSalesCompletionResponse endECOMMTransaction(PreSalesCompletionRequest request) {
		try	{
            if (!useStandby) {
                return (PreSalesCompletionResponse)
                super.makeServerReqeust(request,
                        "PreSalesCompletionRequest", 
                        PreSalesCompletionRequest.class,"endECOMMTransaction");
            } else {
                return (PreSalesCompletionResponse)
                super.makeServerReqeust(request,
                        "PreSalesCompletionRequest", 
                        PreSalesCompletionRequest.class,"endECOMMTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			se.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Overload for EndECOMMTransactionRequest. It calls the same remote method name but uses its
	 * own element name and response type.
	 */
	@Override
	public EndECOMMTransactionResponse endECOMMTransaction(EndECOMMTransactionRequest request) {
	    try {
            if (!useStandby) {
                return (EndECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "EndECOMMTransactionRequest", 
                        EndECOMMTransactionRequest.class,"endECOMMTransaction");
            } else {
                return (EndECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "EndECOMMTransactionRequest", 
                        EndECOMMTransactionRequest.class,"endECOMMTransaction",standbyURL);
            }
        } catch (SOAPClientException se) {
            se.printStackTrace();
            return null;
        }
	}

	@Override
	public RefundECOMMTransactionResponse refundECOMMTransaction(RefundECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (RefundECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "RefundECOMMTransactionRequest", 
                        RefundECOMMTransactionRequest.class,"refundECOMMTransaction");
            } else {
                return (RefundECOMMTransactionResponse)
                super.makeServerReqeust(request,
                        "RefundECOMMTransactionRequest", 
                        RefundECOMMTransactionRequest.class,"refundECOMMTransaction",standbyURL);
			}			 
		} catch (SOAPClientException se) 
		{
			se.printStackTrace();
			return null; 
		}
	}
	
	/**
	 * A single attempt per mode. On failure it prints several exception details to stdout with no
	 * separators between them, then the stack trace, and returns null.
	 */
	public GetDCCandVATConfirmationResponse getDCCandVATConfirmation(GetDCCandVATConfirmationRequest request){
	    
	    try	{
	        
            if (!useStandby) {
                
                    return (GetDCCandVATConfirmationResponse)super.makeServerReqeust(request, "GetDCCandVATConfirmationRequest", GetDCCandVATConfirmationRequest.class,"getDCCandVATConfirmation");
            } else {
                return (GetDCCandVATConfirmationResponse)super.makeServerReqeust(request, "GetDCCandVATConfirmationRequest", GetDCCandVATConfirmationRequest.class,"getDCCandVATConfirmation",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
		    System.out.print("from getDCCandVATConfirmation(GetDCCandVATConfirmationRequest request) method");
		    System.out.print(se.getExceptionMessage());
		    System.out.print(se.getExceptionReason());
		    System.out.print(se.getMessage());
		    System.out.print(se.getStackTrace());
		    se.printStackTrace();
			return null; 
		}
	    
	}
	
    /**
     * String form of the confirmation request, sent under the same element name with String.class
     * as the parameter type.
     */
    public GetDCCandVATConfirmationResponse getDCCandVATConfirmation(String request){
        
        try	{
            if (!useStandby) {
                return (GetDCCandVATConfirmationResponse)super.makeServerReqeust(request, "GetDCCandVATConfirmationRequest", String.class,"getDCCandVATConfirmation");
            } else {
                return (GetDCCandVATConfirmationResponse)super.makeServerReqeust(request, "GetDCCandVATConfirmationRequest", String.class,"getDCCandVATConfirmation",standbyURL);
            }			 
        } catch (SOAPClientException se) 
        {
            System.out.print("from getDCCandVATConfirmation(String request) method");
            System.out.print(se.getExceptionMessage());
            System.out.print(se.getExceptionReason());
            System.out.print(se.getMessage());
            System.out.print(se.getStackTrace());
            se.printStackTrace();
            return null; 
        }
        
    }
    
    /**
     * Eligibility check from a String request: a single attempt with no fallback, and a printed
     * stack trace on failure.
     */
    public GetDCCandVATEligibilityResponse getDCCandVATEligibility(String request){
        
        try	{
            if (!useStandby) {
                
                GetDCCandVATEligibilityResponse response = (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", String.class,"getDCCandVATEligibility");    
                
                return response;
                
            } else {
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", String.class,"getDCCandVATEligibility",standbyURL);
            }			 
        } catch (SOAPClientException se) 
        {
            se.printStackTrace();
            return null; 
        }
        
    }
    
    /**
     * Typed eligibility check; failures return null without anything being printed.
     */
    public GetDCCandVATEligibilityResponse getDCCandVATEligibility(GetDCCandVATEligibilityRequest request){
        
        try	{
            if (!useStandby) {
                
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", GetDCCandVATEligibilityRequest.class,"getDCCandVATEligibility");
            } else {
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", GetDCCandVATEligibilityRequest.class,"getDCCandVATEligibility",standbyURL);
            }			 
        } catch (SOAPClientException se) 
        {
			return null; 
        }
        
    }
    
    /**
     * The voucher request reuses the eligibility element name and response type, differing only in
     * the remote method "getVATRefundVoucher".
     */
    public GetDCCandVATEligibilityResponse getVATRefundVoucher(String request){
        
        try	{
            if (!useStandby) {
                
                GetDCCandVATEligibilityResponse response = (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", String.class,"getVATRefundVoucher");    
                
                return response;
                
            } else {
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", String.class,"getVATRefundVoucher",standbyURL);
            }			 
        } catch (SOAPClientException se) 
        {
            return null; 
        }
        
    }
    
    /**
     * Typed voucher request; one attempt per mode and a silent null on failure.
     */
    public GetDCCandVATEligibilityResponse getVATRefundVoucher(GetDCCandVATEligibilityRequest request){
        
        try	{
            if (!useStandby) {
                
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", GetDCCandVATEligibilityRequest.class,"getVATRefundVoucher");
            } else {
                return (GetDCCandVATEligibilityResponse)super.makeServerReqeust(request, "GetDCCandVATEligibilityRequest", GetDCCandVATEligibilityRequest.class,"getVATRefundVoucher",standbyURL);
            }			 
        } catch (SOAPClientException se) 
        {
            return null; 
        }
        
    }

	/**
	 * Charges an account through "chargeAccount". chargeEPOSAccount further down sends the same
	 * request type to a different remote method and casts to a different response type.
	 */
	@Override
	public ChargeAccountResponse chargeAccount(ChargeAccountRequest request){
	    try {
            if (!useStandby) {
                return (ChargeAccountResponse)
                super.makeServerReqeust(request,
                        "ChargeAccountRequest", 
                        ChargeAccountRequest.class,"chargeAccount");
            } else {
                return (ChargeAccountResponse)
                super.makeServerReqeust(request,
                        "ChargeAccountRequest", 
                        ChargeAccountRequest.class,"chargeAccount",standbyURL);
            }
        } catch (SOAPClientException se) {
            se.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Wallet card removal maps to the remote method "removeCardFromWallet"; a single attempt.
	 */
	@Override
	public RemoveCardFromWalletECOMMTransactionResponse removeCardFromWalletECOMMTransaction(RemoveCardFromWalletECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (RemoveCardFromWalletECOMMTransactionResponse)super.makeServerReqeust(request, "RemoveCardFromWalletECOMMTransactionRequest", RemoveCardFromWalletECOMMTransactionRequest.class,"removeCardFromWallet");
            } else {
                return (RemoveCardFromWalletECOMMTransactionResponse)super.makeServerReqeust(request, "RemoveCardFromWalletECOMMTransactionRequest", RemoveCardFromWalletECOMMTransactionRequest.class,"removeCardFromWallet",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			se.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Subscription removal maps to the remote method "removeSubscription"; a single attempt.
	 */
	@Override
	public RemoveSubscriptionECOMMTransactionResponse removeSubscriptionECOMMTransaction(RemoveSubscriptionECOMMTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (RemoveSubscriptionECOMMTransactionResponse)super.makeServerReqeust(request, "RemoveSubscriptionECOMMTransactionRequest", RemoveSubscriptionECOMMTransactionRequest.class,"removeSubscription");
            } else {
                return (RemoveSubscriptionECOMMTransactionResponse)super.makeServerReqeust(request, "RemoveSubscriptionECOMMTransactionRequest", RemoveSubscriptionECOMMTransactionRequest.class,"removeSubscription",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			se.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses makePremitiveServerReqeust instead of makeServerReqeust, and the reply is cast to a
	 * plain String rather than to a mapped bean.
	 */
	@Override
	public String getCardsInWallet(CardsInWalletRequest request) {
	    try	{
	        if (!useStandby) {
	            return (String)super.makePremitiveServerReqeust(request, "CardsInWalletRequest", CardsInWalletRequest.class,"getCardsInWallet");
	        } else {
	            return (String)super.makePremitiveServerReqeust(request, "CardsInWalletRequest", CardsInWalletRequest.class,"getCardsInWallet",standbyURL);
	        }			 
	    } catch (SOAPClientException se) 
	    {
	        se.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Card activation from a String request: a single attempt, with a silent null on a
	 * SOAPClientException.
	 */
	@Override
	public ActivationResponse activateCard(String request)	{
		try	{
            if (!useStandby) {
                ActivationResponse response = (ActivationResponse)super.makeServerReqeust(request, "CardActivationRequest", String.class,"activateCard");
                
                return response;
            } else {
                return (ActivationResponse)
                super.makeServerReqeust(request,
                        "CardActivationRequest", 
                        String.class,"activateCard",standbyURL);
            }			 
		} catch (SOAPClientException se)	{
			return null; 
		}
	}
	
	@Override
	public ActivationResponse activateCard(CardActivationRequest request) {
		try	{
            if (!useStandby) {
                return (ActivationResponse)
                super.makeServerReqeust(request,
                        "CardActivationRequest", 
                        CardActivationRequest.class,"activateCard");
            } else {
                return (ActivationResponse)
                super.makeServerReqeust(request,
                        "CardActivationRequest", 
                        CardActivationRequest.class,"activateCard",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null;
		}
	}
	/**
	 * Card load; the String and typed overloads differ only in the parameter class passed to the
	 * base class.
	 */
	@Override
	public LoadResponse loadCard(String request) {
		try	{
            if (!useStandby) {
                LoadResponse response = (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", String.class,"loadCard");
                
                return response;
            } else {
                return (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", String.class,"loadCard",standbyURL);
            }			 
		} catch (SOAPClientException se)
		{
			return null;
		}
	}
	@Override
	public LoadResponse loadCard(CardLoadRequest request) {
		try	{
            if (!useStandby) {
                return (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", CardLoadRequest.class,"loadCard");
            }
            else{
                return (LoadResponse)
                super.makeServerReqeust(request,
                        "CardLoadRequest", 
                        CardLoadRequest.class,"loadCard",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null;
		}
	}

	/**
	 * Balance enquiry; both overloads make one call per mode with no standby retry.
	 */
	@Override
	public BalanceEnquiryResponse balanceEnquiry(String request) {
		try	{
            if (!useStandby) {
                BalanceEnquiryResponse response = (BalanceEnquiryResponse)super.makeServerReqeust(request, "BalanceEnquiryRequest", String.class,"balanceEnquiry");    
                
                return response;
                
            } else {
                return (BalanceEnquiryResponse)super.makeServerReqeust(request, "BalanceEnquiryRequest", String.class,"balanceEnquiry",standbyURL);    
            }
            
		} catch (SOAPClientException se)	{
			return null;
		}
	}
	@Override
	public BalanceEnquiryResponse balanceEnquiry(BalanceEnquiryRequest request){
		try	{
            if (!useStandby) {
                return (BalanceEnquiryResponse)super
                .makeServerReqeust(request, 
                        "BalanceEnquiryRequest", 
                        BalanceEnquiryRequest.class,"balanceEnquiry");
            } else {
                return (BalanceEnquiryResponse)super
                .makeServerReqeust(request, 
                        "BalanceEnquiryRequest", 
                        BalanceEnquiryRequest.class,"balanceEnquiry",standbyURL);
            }
			 
		} catch (SOAPClientException se) 
		{
			return null;
		}
	}
	
	/**
	 * String form of pre-sale completion. A null primary reply is retried on standbyURL, and the
	 * result is cast to CompletePreSalesResponse rather than to PreSalesCompletionResponse as in
	 * the typed overload.
	 */
	@Override
	public CompletePreSalesResponse completePreSales(String request) {
		try	{
            if (!useStandby) {
                CompletePreSalesResponse response = null;
                response = (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completePreSales");
                if (response == null) {
                    return (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completePreSales",standbyURL);
                } else {
                    return response;
                }
            } else {
                return (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completePreSales",standbyURL);
            }			 
			
		} catch (SOAPClientException se)	{
			return null;
		}
	}
	
	/**
	 * Card transfer reuses the "CardLoadRequest" element name and the LoadResponse type, differing
	 * from loadCard only in the remote method name.
	 */
	@Override
	public LoadResponse cardTransferTransaction(String request)	{
		try	{
            if (!useStandby) {
                LoadResponse response = (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", String.class,"cardTransferTransaction");
                
                return response;
            } else {
                return (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", String.class,"cardTransferTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se)
		{
			return null;
		}
	}
	
	/**
	 * Typed card transfer; single attempt, silent null on a SOAPClientException.
	 */
	@Override
	public LoadResponse cardTransferTransaction(CardLoadRequest request) {
		try	{
            if (!useStandby) {
                return (LoadResponse)super.makeServerReqeust(request, "CardLoadRequest", CardLoadRequest.class,"cardTransferTransaction");
            }
            else{
                return (LoadResponse)
                super.makeServerReqeust(request,
                        "CardLoadRequest", 
                        CardLoadRequest.class,"cardTransferTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) {
			return null;
		}
	}
	
	/**
	 * Gift card authorisation from a String request. Besides SOAPClientException it catches every
	 * other exception, such as a ClassCastException when the reply has another type, prints it and
	 * returns null.
	 */
	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(String request) {
		try	{
            if (!useStandby) {
                AuthoriseGiftCardTransactionResponse response = (AuthoriseGiftCardTransactionResponse)super.makeServerReqeust(request, "AuthoriseGiftCardTransactionRequest", String.class,"authoriseGiftCardTransaction");
                
                return response;
            } else {
                return (AuthoriseGiftCardTransactionResponse)super.makeServerReqeust(request, "AuthoriseGiftCardTransactionRequest", String.class,"authoriseGiftCardTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se)	{
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The typed form catches only SOAPClientException, so other runtime exceptions, including a
	 * failed cast, reach the caller.
	 */
	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(AuthoriseGiftCardTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (AuthoriseGiftCardTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseGiftCardTransactionRequest", 
                        AuthoriseGiftCardTransactionRequest.class,"authoriseGiftCardTransaction");
            } else {
                return (AuthoriseGiftCardTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseGiftCardTransactionRequest", 
                        AuthoriseGiftCardTransactionRequest.class,"authoriseGiftCardTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se)	{
			return null;
		}
	}
	
	/**
	 * Canada EMV authorisation from a String request. The standby retry happens when the primary
	 * reply is null or its status is not 0; unlike authoriseEPOSTransaction, the authorisation
	 * decision is not examined.
	 */
	@Override
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(String request) {
		try	{
            if (!useStandby) {
                AuthoriseCanadaEPOSTransactionResponse response =(AuthoriseCanadaEPOSTransactionResponse) super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseCanadaEPOSEMVTransaction"); 
                if (response != null && response.getStatus() == 0) {
                    return response;
                } else{
                    return (AuthoriseCanadaEPOSTransactionResponse) super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseCanadaEPOSEMVTransaction",standbyURL); 
                }

            } else {
                return (AuthoriseCanadaEPOSTransactionResponse) super.makeServerReqeust(request,"AuthoriseEPOSTransactionRequest", String.class,"authoriseCanadaEPOSEMVTransaction",standbyURL); 
            }
		} catch (SOAPClientException se){
			se.printStackTrace();
			return null; 
		}
	}
	
	/**
	 * Typed Canada form: a single attempt per mode and no status check.
	 */
	@Override
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(AuthoriseEPOSTransactionRequest request){
		try	{
            if (!useStandby) {
                return (AuthoriseCanadaEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseEPOSTransactionRequest", 
                        AuthoriseEPOSTransactionRequest.class,"authoriseCanadaEPOSEMVTransaction");
            } else {
                return (AuthoriseCanadaEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "AuthoriseEPOSTransactionRequest", 
                        AuthoriseEPOSTransactionRequest.class,"authoriseCanadaEPOSEMVTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null;
		}
	}
	
	public static void main(String[] arg)
	{
	}

    /**
     * Sends a PreSalesCompletionRequest with a hard-coded PGTR through the
     * PreSalesCompletionRequest overload of endECOMMTransaction and prints the outcome to stdout.
     */
    public void testEmailReceipt() {
        try {
            PreSalesCompletionRequest req = new PreSalesCompletionRequest();
            req.setPGTR("1716249");
            PreSalesCompletionResponse res = this.endECOMMTransaction(req);
            // Success needs a non-null reply with status 0. Anything else, including the null
            // returned after a swallowed SOAPClientException, prints the failure message.
            if (res!=null && res.getStatus()==0) {
                System.out.println("Sucessfully sent");
                System.out.println("PGTR is  : "+res.getPGTR());
            } else {
                System.out.println("Could not be sent");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Canada pre-sale completion; a standby retry happens only when the primary reply is null.
     */
    @Override
    public CompletePreSalesResponse completeCanadaPreSales(String request) {
        try {
            if (!useStandby) {
                CompletePreSalesResponse response = null;
                response = (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completeCanadaPreSales");
                if (response == null) {
                    return (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completeCanadaPreSales",standbyURL);
                } else {
                    return response;
                }
            } else {
                return (CompletePreSalesResponse)super.makeServerReqeust(request, "PreSalesCompletionRequest", String.class,"completeCanadaPreSales",standbyURL);
            }        
            
        } catch (SOAPClientException se){
            return null;
        }
    }
    
    /**
     * Canada capture from a String request, sent once to the remote method
     * "captureCanadaEPOSEMVTransaction".
     */
    @Override
    public CaptureEPOSTransactionResponse captureCanadaEPOSTransaction(String request){
        try {
            if (!useStandby) {
                CaptureEPOSTransactionResponse response = (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureCanadaEPOSEMVTransaction");
                return response;    
            } else {
                return (CaptureEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureCanadaEPOSEMVTransaction",standbyURL);
            }     

        } catch (SOAPClientException se) {
            return null;
        }
    }

    /**
     * Sends the same ChargeAccountRequest as chargeAccount, but to "chargeEPOSAccount", and casts
     * the reply to ChargeEPOSAccountResponse.
     */
    @Override
    public ChargeEPOSAccountResponse chargeEPOSAccount(ChargeAccountRequest request){
        try {
            if (!useStandby) {
                return (ChargeEPOSAccountResponse)
                super.makeServerReqeust(request,
                        "ChargeAccountRequest", 
                        ChargeAccountRequest.class,"chargeEPOSAccount");
            } else {
                return (ChargeEPOSAccountResponse)
                super.makeServerReqeust(request,
                        "ChargeAccountRequest", 
                        ChargeAccountRequest.class,"chargeEPOSAccount",standbyURL);
            }
        } catch (SOAPClientException se) {
            se.printStackTrace();
            return null;
        }
    }
    
    /**
     * Gift card capture from a String request, sent under the capture element name to
     * "captureGiftCardEPOSEMVTransaction"; a single attempt with a silent null on failure.
     */
    public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(String request) {
        try {
            if (!useStandby) {
                CaptureGiftCardEPOSTransactionResponse response = (CaptureGiftCardEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureGiftCardEPOSEMVTransaction");
                return response;    
            } else {
                return (CaptureGiftCardEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        String.class,"captureGiftCardEPOSEMVTransaction",standbyURL);
            }     

        } catch (SOAPClientException se)    {
            return null; 
        }
    }

	/**
	 * Typed gift card capture; a single attempt per mode and a silent null on a
	 * SOAPClientException.
	 */
	@Override
	public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(CaptureEPOSTransactionRequest request) {
		try	{
            if (!useStandby) {
                return (CaptureGiftCardEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        CaptureEPOSTransactionRequest.class,"captureGiftCardEPOSEMVTransaction");
            } else {
                return (CaptureGiftCardEPOSTransactionResponse)
                super.makeServerReqeust(request,
                        "CaptureEPOSTransactionRequest", 
                        CaptureEPOSTransactionRequest.class,"captureGiftCardEPOSEMVTransaction",standbyURL);
            }			 
		} catch (SOAPClientException se) 
		{
			return null; 
		}
	}
    
}
