/*
 * Provides a SOAP client for point-of-sale, e-commerce, gift card, wallet and DCC/VAT operations,
 * built on the SOAPClient superclass. When the class loads, a static block fills the string table
 * z, then loadProperties reads a properties file to set the namespace and endpoint URLs and
 * possibly JVM-wide system properties, then initialiseMapping registers every request and response
 * bean with the shared mapping registry. Each instance hands serviceUrl, namespace and that
 * registry to the superclass. Each operation either makes the primary call or, once setStandbyMode
 * has run, makes the same call at fallbackUrl; a few operations also retry at fallbackUrl when the
 * primary answer is null or unsuccessful. A SOAPClientException is turned into a null result,
 * except in isConnectionLive, which returns a negative response instead.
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
 * Configuration and the mapping registry are static and shared by every instance, so they are set
 * up once per class load. Only standbyMode belongs to a single instance.
 */
public class EPOSTransactionClient extends SOAPClient implements EPOSTransactionClientInterface {

	/**
	 * Filled once by initialiseMapping during class loading and then passed to every instance's
	 * superclass constructor, so all clients share the same type mappings.
	 */
	private static SOAPMappingRegistry mappingRegistry2 = new SOAPMappingRegistry();
	/**
	 * One serializer object is given as both the serializer and the deserializer for every mapped
	 * type.
	 */
	private static BeanSerializer beanSerializer = new BeanSerializer();

	/**
	 * Replaced by loadProperties. If the properties file could not be read, getProperty returns
	 * null, so this and the URL fields below become null rather than keeping their initial values.
	 */
	private static String namespace = "";
	private static String serviceUrl = "";
	/**
	 * Read only by isConnectionLive, and only when the client is not in standby mode.
	 */
	private static String connectionCheckUrl = "";
	private static String fallbackUrl = "";
	/**
	 * Read only by isConnectionLive once standby mode is on; every other standby call goes to
	 * fallbackUrl instead.
	 */
	private static String standbyUrl = "";
	/**
	 * Set by setStandbyMode. No method in this class clears it again, so an instance stays in
	 * standby for the rest of its life.
	 */
	private boolean standbyMode = false;
	/**
	 * Public, static and mutable, so a change made by one instance or thread is seen by all of
	 * them. The getDCCandVATConfirmation overloads read and change it, and testEmailReceipt reads
	 * it.
	 */
	public static boolean retryOnFailure = false;
	/**
	 * Indexed throughout the class for property keys, SOAP target and method names, type names and
	 * console messages. It is assigned before loadProperties runs, which depends on it.
	 */
	private static final String[] z;

	static {
		// encoded string table, decoded once when the class loads
		String[] table = new String[116];
		// Each of the 116 slots is filled through decode, so every later index from 0 to 115
		// refers to an entry in this array.
		for (int index = 0; index < table.length; index++) {
			table[index] = decode("");
		}
		z = table;

		// The order matters here. z must be filled before loadProperties reads it, and
		// loadProperties must run before initialiseMapping, because every QName there is built
		// from namespace. Both also finish before any constructor can read serviceUrl.
		loadProperties();
		initialiseMapping();
	}

	/**
	 * Reverses a repeating five-key XOR. Each character is XORed with the key chosen by its
	 * position modulo 5; for example, position 7 gives 7 % 5 = 2, so its key is 98. Because XOR
	 * undoes itself, running the same routine twice returns the input unchanged.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 77;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 109;
				break;
			default:
				key = 10;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning returns the canonical instance, so equal decoded strings are represented by a
		// single shared object.
		return new String(chars).intern();
	}

	/**
	 * Reads the base directory from the system property named z[51], or uses z[72] when that
	 * property is null or empty. It then loads basePath + z[55]. Any failure while opening or
	 * loading is printed along with z[56] and is not rethrown, so loading continues with an empty
	 * Properties object.
	 */
	private static synchronized void loadProperties() {
		Properties properties = new Properties();
		String basePath = System.getProperty(z[51]);

		try {
			FileInputStream fileInputStream;
			String propertiesFileLocation = null;

			// The basePath chosen here is also reused below to build both file paths, so whichever
			// branch runs decides where all three files are looked for.
			if (basePath != null && !basePath.equals("")) {
				propertiesFileLocation = basePath + z[55];
			} else {
				basePath = z[72];
				propertiesFileLocation = basePath + z[55];
			}

			File configFile = new File(propertiesFileLocation);
			fileInputStream = new FileInputStream(configFile);

			properties.load(fileInputStream);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(z[56]);
		}

		namespace = properties.getProperty(z[60]);

		serviceUrl = properties.getProperty(z[65]);
		// When serviceUrl is non-empty and does not contain z[52], the first match of the regular
		// expression z[59] is replaced with z[52]. replaceFirst treats z[59] as a regex and z[52]
		// as replacement text, so special characters in either one change the result.
		if (null != serviceUrl && serviceUrl.length() > 0 && serviceUrl.indexOf(z[52]) < 0) {
			serviceUrl = serviceUrl.replaceFirst(z[59], z[52]);
		}

		// fallbackUrl gets the same rewrite, but only serviceUrl is tested below, so the system
		// properties depend on the primary URL alone.
		fallbackUrl = properties.getProperty(z[63]);
		if (null != fallbackUrl && fallbackUrl.length() > 0 && fallbackUrl.indexOf(z[52]) < 0) {
			fallbackUrl = fallbackUrl.replaceFirst(z[59], z[52]);
		}

		connectionCheckUrl = properties.getProperty(z[61]);
		standbyUrl = properties.getProperty(z[54]);

		// The comparison is made on a lower-cased copy, while the indexOf check above is
		// case-sensitive. serviceUrl itself keeps its original case.
		if (serviceUrl != null && serviceUrl.toLowerCase().startsWith(z[52])) {
			// Every property set in this block applies to the whole JVM, so it affects other
			// connections in the same process, not just this client.
			System.setProperty(z[58], z[71]);
			// The value is generated whenever this branch runs, but it is only stored when the
			// file checked next exists.
			String keypass = new TrustStrorePwd().generateTrustStorePassword();

			String truststorePath = basePath + z[53];
			// Each group of properties is set only if its file exists under basePath. If a file is
			// missing, any value a property already had is left as it was.
			if (new File(truststorePath).exists()) {
				System.setProperty(z[69], basePath + z[53]);
				System.setProperty(z[68], z[67]);
				System.setProperty(z[70], keypass);
			}

			// A second, independent file check covers another group of properties. Either group
			// can be set without the other.
			String keystorePath = basePath + z[62];
			if (new File(keystorePath).exists()) {
				System.setProperty(z[64], basePath + z[62]);
				System.setProperty(z[73], z[67]);
				System.setProperty(z[57], z[66]);
			}
		}
	}

	/**
	 * Registers each bean class under QName(namespace, z[i]) with the encoding style z[104], using
	 * the shared serializer for both directions. It runs once, from the static block, after
	 * namespace has been loaded.
	 */
	private static synchronized void initialiseMapping() {
		QName qname;

		// * Common Simple Value Objects
		qname = new QName(namespace, z[95]);
		// The two base parameter classes are registered first, under their own type names.
		mappingRegistry2.mapTypes(z[104], qname, APIRequestParameter.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[101]);
		mappingRegistry2.mapTypes(z[104], qname, APIResponseParameter.class,
			beanSerializer, beanSerializer);

		// * EFT POS Transaction
		qname = new QName(namespace, z[9]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseEPOSTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[25]);
		mappingRegistry2.mapTypes(z[104], qname, CaptureEPOSTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[39]);
		mappingRegistry2.mapTypes(z[104], qname, ReverseEPOSTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[82]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[88]);
		mappingRegistry2.mapTypes(z[104], qname, CaptureEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[86]);
		mappingRegistry2.mapTypes(z[104], qname, ReverseEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);
                
                // The response for the connection check is registered with no matching request
                // type, because isConnectionLive sends a null request.
                qname = new QName(namespace, z[96]);
		mappingRegistry2.mapTypes(z[104], qname, CheckEPOSServerConnectionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[18]);
		mappingRegistry2.mapTypes(z[104], qname, ReconciliationRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[79]);
		mappingRegistry2.mapTypes(z[104], qname, ReconciliationResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[29]);
		mappingRegistry2.mapTypes(z[104], qname, CancelEPOSTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[109]);
		mappingRegistry2.mapTypes(z[104], qname, CancelEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);
	
		qname = new QName(namespace, z[89]);
		mappingRegistry2.mapTypes(z[104], qname, BatchTotalsReportRequest.class,
			beanSerializer, beanSerializer);
	
		qname = new QName(namespace, z[83]);
		mappingRegistry2.mapTypes(z[104], qname, BatchTotalsReportResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[12]);
		mappingRegistry2.mapTypes(z[104], qname, PreSalesCompletionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[91]);
		mappingRegistry2.mapTypes(z[104], qname, PreSalesCompletionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[74]);
		mappingRegistry2.mapTypes(z[104], qname, RefundReferenceRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[106]);
		mappingRegistry2.mapTypes(z[104], qname, RefundReferenceResponse.class,
			beanSerializer, beanSerializer);

		// The e-commerce request and response pairs follow. Each uses a different table entry for
		// its type name.
		qname = new QName(namespace, z[3]);
		mappingRegistry2.mapTypes(z[104], qname, BeginECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[97]);
		mappingRegistry2.mapTypes(z[104], qname, BeginECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[15]);
		mappingRegistry2.mapTypes(z[104], qname, AuthenticateECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[92]);
		mappingRegistry2.mapTypes(z[104], qname, AuthenticateECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[100]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[93]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[49]);
		mappingRegistry2.mapTypes(z[104], qname, RefundECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[87]);
		mappingRegistry2.mapTypes(z[104], qname, RefundECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[23]);
		mappingRegistry2.mapTypes(z[104], qname, EndECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[78]);
		mappingRegistry2.mapTypes(z[104], qname, EndECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[45]);
		mappingRegistry2.mapTypes(z[104], qname, ChargeAccountRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[98]);
		mappingRegistry2.mapTypes(z[104], qname, ChargeAccountResponse.class,
			beanSerializer, beanSerializer);

		// Only the request side is registered here, because getCardsInWallet casts its result to
		// String instead of a bean.
		qname = new QName(namespace, z[0]);
		mappingRegistry2.mapTypes(z[104], qname, CardsInWalletRequest.class,
			beanSerializer, beanSerializer);

		// Card activation, load and balance enquiry share this block. Card loads and card
		// transfers both send CardLoadRequest, so a single mapping serves both.
		qname = new QName(namespace, z[4]);
		mappingRegistry2.mapTypes(z[104], qname, CardActivationRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[108]);
		mappingRegistry2.mapTypes(z[104], qname, ActivationResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[22]);
		mappingRegistry2.mapTypes(z[104], qname, CardLoadRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[107]);
		mappingRegistry2.mapTypes(z[104], qname, LoadResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[11]);
		mappingRegistry2.mapTypes(z[104], qname, BalanceEnquiryRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[77]);
		mappingRegistry2.mapTypes(z[104], qname, BalanceEnquiryResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[80]);
		mappingRegistry2.mapTypes(z[104], qname, RemoveCardFromWalletECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[84]);
		mappingRegistry2.mapTypes(z[104], qname, RemoveCardFromWalletECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[44]);
		mappingRegistry2.mapTypes(z[104], qname, RemoveSubscriptionECOMMTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[102]);
		mappingRegistry2.mapTypes(z[104], qname, RemoveSubscriptionECOMMTransactionResponse.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[48]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseGiftCardTransactionRequest.class,
			beanSerializer, beanSerializer);

		qname = new QName(namespace, z[76]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseGiftCardTransactionResponse.class,
			beanSerializer, beanSerializer);

		// This response type has no request of its own; it is returned by the String overloads of
		// completePreSales and completeCanadaPreSales.
		qname = new QName(namespace, z[85]);
		mappingRegistry2.mapTypes(z[104], qname, CompletePreSalesResponse.class,
			beanSerializer, beanSerializer);
		
		// The Canada and TCS response variants are read back from calls that send
		// AuthoriseEPOSTransactionRequest or a raw String, so only their response types need
		// mapping.
		qname = new QName(namespace, z[90]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseCanadaEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);
		qname = new QName(namespace, z[99]);
		mappingRegistry2.mapTypes(z[104], qname, AuthoriseTCSEPOSTransactionResponse.class,
			beanSerializer, beanSerializer);
		qname = new QName(namespace, z[94]);
		mappingRegistry2.mapTypes(z[104], qname, ChargeEPOSAccountResponse.class,
			beanSerializer, beanSerializer);
		
		// The DCC/VAT eligibility pair is also used by getVATRefundVoucher, which sends the same
		// request type with a different method name.
		qname = new QName(namespace, z[6]);
		mappingRegistry2.mapTypes(z[104], qname, GetDCCandVATEligibilityRequest.class,
			beanSerializer, beanSerializer);
		qname = new QName(namespace, z[105]);
		mappingRegistry2.mapTypes(z[104], qname, GetDCCandVATEligibilityResponse.class,
			beanSerializer, beanSerializer);
		qname = new QName(namespace, z[30]);
		mappingRegistry2.mapTypes(z[104], qname, GetDCCandVATConfirmationRequest.class,
			beanSerializer, beanSerializer);
		qname = new QName(namespace, z[81]);
		mappingRegistry2.mapTypes(z[104], qname, GetDCCandVATConfirmationResponse.class,
			beanSerializer, beanSerializer);
		// Registered for the gift card capture methods, which send CaptureEPOSTransactionRequest
		// or a String.
		qname = new QName(namespace, z[103]);
		mappingRegistry2.mapTypes(z[104], qname, CaptureGiftCardEPOSTransactionResponse.class,
				beanSerializer, beanSerializer);
		
		
	}

	/**
	 * Depends on the static fields already being loaded. If the properties file failed to load,
	 * null serviceUrl and namespace are passed on to the superclass.
	 */
	public EPOSTransactionClient() {
		super(serviceUrl, namespace, mappingRegistry2);
	}
	
	/**
	 * A one-way switch. Afterwards, every operation goes straight to fallbackUrl, and
	 * isConnectionLive probes standbyUrl instead.
	 */
	@Override
	public void setStandbyMode() {
		this.standbyMode = true;
	}
	
	/**
	 * Sends the raw request to the primary endpoint and keeps the answer only if it is non-null
	 * with status 0. Otherwise it sends the same request once more to fallbackUrl and returns that
	 * result unchecked. For example, a status of 5 leads to the second call. An exception from the
	 * first call skips the fallback and returns null.
	 */
	public AuthoriseTCSEPOSTransactionResponse authoriseTCSEPOSTransaction(String request) {
		try {
			if (!standbyMode) {
				AuthoriseTCSEPOSTransactionResponse authoriseTCSEPOSTransactionResponse =
					(AuthoriseTCSEPOSTransactionResponse) callMethodWithObject(request, z[9],
					String.class, z[33]);

				if (authoriseTCSEPOSTransactionResponse != null && authoriseTCSEPOSTransactionResponse.getStatus() == 0) {
					return authoriseTCSEPOSTransactionResponse;
				} else {
					return (AuthoriseTCSEPOSTransactionResponse) callObjectAt(request, z[9],
					String.class, z[33], fallbackUrl);
				}
			} else {
				return (AuthoriseTCSEPOSTransactionResponse) callObjectAt(request, z[9], String.class,
					z[33], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The bean overload has no status-based retry: outside standby it makes the primary call only.
	 */
	public AuthoriseTCSEPOSTransactionResponse authoriseTCSEPOSTransaction(AuthoriseEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthoriseTCSEPOSTransactionResponse) callMethod(request, z[9],
						AuthoriseEPOSTransactionRequest.class, z[33]);
			} else {
				return (AuthoriseTCSEPOSTransactionResponse) callMethodAt(request, z[9],
					AuthoriseEPOSTransactionRequest.class, z[33], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
			return null;
		}
	}

	/**
	 * Like the TCS String overload, but a response is kept only when its status is 0 and its
	 * authorisation decision is not 9. For example, status 0 with decision 9 still triggers the
	 * fallback call. An exception returns null without printing anything.
	 */
	@Override
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(String request) {
		try {
			if (!standbyMode) {
				AuthoriseEPOSTransactionResponse authoriseEPOSTransactionResponse =
					(AuthoriseEPOSTransactionResponse) callMethodWithObject(request, z[9],
					String.class, z[17]);

				if (authoriseEPOSTransactionResponse != null
					&& authoriseEPOSTransactionResponse.getAuthorisationDecision() != 9
					&& authoriseEPOSTransactionResponse.getStatus() == 0) {
					return authoriseEPOSTransactionResponse;
				} else {
					return (AuthoriseEPOSTransactionResponse) callObjectAt(request, z[9],
					String.class, z[17], fallbackUrl);
				}
			} else {
				return (AuthoriseEPOSTransactionResponse) callObjectAt(request, z[9], String.class,
					z[17], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Makes exactly one call, at the primary endpoint or at fallbackUrl depending on standby mode.
	 * An exception gives null.
	 */
	@Override
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(AuthoriseEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthoriseEPOSTransactionResponse) callMethod(request, z[9],
						AuthoriseEPOSTransactionRequest.class, z[17]);
			} else {
				return (AuthoriseEPOSTransactionResponse) callMethodAt(request, z[9],
					AuthoriseEPOSTransactionRequest.class, z[17], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Capture makes a single call with no retry. The raw String is sent with String.class as its
	 * declared type.
	 */
	@Override
	public CaptureEPOSTransactionResponse captureEPOSTransaction(String request) {
		try {
			if (!standbyMode) {
				return (CaptureEPOSTransactionResponse) callMethodWithObject(request, z[25],
					String.class, z[40]);
			} else {
				return (CaptureEPOSTransactionResponse) callObjectAt(request, z[25],
					String.class, z[40], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public CaptureEPOSTransactionResponse captureEPOSTransaction(CaptureEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (CaptureEPOSTransactionResponse) callMethod(request, z[25],
						CaptureEPOSTransactionRequest.class, z[40]);
			} else {
				return (CaptureEPOSTransactionResponse) callMethodAt(request, z[25],
					CaptureEPOSTransactionRequest.class, z[40], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Only a bean overload exists for reversal. It uses target z[39] and method z[38].
	 */
	@Override
	public ReverseEPOSTransactionResponse reverseEPOSTransaction(ReverseEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (ReverseEPOSTransactionResponse) callMethod(request, z[39],
					ReverseEPOSTransactionRequest.class, z[38]);
			} else {
				return (ReverseEPOSTransactionResponse) callMethodAt(request, z[39],
					ReverseEPOSTransactionRequest.class, z[38], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}
        
        /**
         * Sends no request object, type or class, only the method name z[20], with the inherited
         * shortTimeout. Outside standby it calls connectionCheckUrl, and in standby it calls
         * standbyUrl.
         */
        @Override
	public CheckEPOSServerConnectionResponse isConnectionLive() {
            try {
                if (!standbyMode) {
			return (CheckEPOSServerConnectionResponse) callMethodAtWithTimeout(null, null, null,
                                z[20], connectionCheckUrl, shortTimeout);
		} else {
			return (CheckEPOSServerConnectionResponse) callMethodAtWithTimeout(null, null, null,
                                z[20], standbyUrl, shortTimeout);
		}
            }catch(Exception e) {
                // Any exception is caught here, not only SOAPClientException, and it is reported
                // as a negative response rather than null. A null returned by the call itself
                // still passes straight through.
                return new CheckEPOSServerConnectionResponse(false);
            }
	}

	@Override
	public ReconciliationResponse doReconciliation(ReconciliationRequest request) {
		try {
			if (!standbyMode) {
				return (ReconciliationResponse) callMethod(request, z[18], ReconciliationRequest.class,
					z[19]);
			} else {
				return (ReconciliationResponse) callMethodAt(request, z[18], ReconciliationRequest.class,
					z[19], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Retries at fallbackUrl only when the primary call returns null; the response status is not
	 * checked. An exception from either call returns null without a retry.
	 */
	@Override
	public CancelEPOSTransactionResponse cancelEPOSEMVTransaction(CancelEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				CancelEPOSTransactionResponse cancelEposTransactionResponse = (CancelEPOSTransactionResponse) callMethod(request,
					z[29], CancelEPOSTransactionRequest.class, z[28]);

				if (cancelEposTransactionResponse == null) {
					return (CancelEPOSTransactionResponse) callMethodAt(request, z[29],
						CancelEPOSTransactionRequest.class, z[28], fallbackUrl);
				} else {
					return cancelEposTransactionResponse;
				}
			} else {
				return (CancelEPOSTransactionResponse) callMethodAt(request, z[29],
					CancelEPOSTransactionRequest.class, z[28], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public BatchTotalsReportResponse getBatchTotalsReport(BatchTotalsReportRequest request) {
		try {
			if (!standbyMode) {
				return (BatchTotalsReportResponse) callMethod(request, z[89], BatchTotalsReportRequest.class,
					z[113]);
			} else {
				return (BatchTotalsReportResponse) callMethodAt(request, z[89], BatchTotalsReportRequest.class,
					z[113], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			// The stack trace is written to the file z[114]. Opening a FileOutputStream without
			// append truncates the file, so it only ever holds the latest failure. Any error while
			// writing is ignored.
			try {
				String tempLoc = z[114];
				File file = new File(tempLoc);
				PrintWriter pw = new PrintWriter(new FileOutputStream(file));
				soapCE.printStackTrace(pw);
				pw.flush();
				pw.close();
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Follows the same null-only fallback rule as cancelEPOSEMVTransaction: a non-null response
	 * with any status is returned as it is.
	 */
	@Override
	public PreSalesCompletionResponse completePreSales(PreSalesCompletionRequest request) {
		try {
			if (!standbyMode) {
				PreSalesCompletionResponse completePreSalesResponse = (PreSalesCompletionResponse) callMethod(request,
					z[12], PreSalesCompletionRequest.class, z[27]);

				if (completePreSalesResponse == null) {
					return (PreSalesCompletionResponse) callMethodAt(request, z[12],
						PreSalesCompletionRequest.class, z[27], fallbackUrl);
				} else {
					return completePreSalesResponse;
				}
			} else {
				return (PreSalesCompletionResponse) callMethodAt(request, z[12], PreSalesCompletionRequest.class,
					z[27], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public RefundReferenceResponse refundReference(RefundReferenceRequest request) {
		try {
			if (!standbyMode) {
				return (RefundReferenceResponse) callMethod(request, z[74], RefundReferenceRequest.class,
					z[75]);
			} else {
				return (RefundReferenceResponse) callMethodAt(request, z[74], RefundReferenceRequest.class,
					z[75], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
			return null;
		}
	}

	@Override
	public BeginECOMMTransactionResponse beginECOMMTransaction(BeginECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (BeginECOMMTransactionResponse) callMethod(request, z[3],
					BeginECOMMTransactionRequest.class, z[2]);
			} else {
				return (BeginECOMMTransactionResponse) callMethodAt(request, z[3],
					BeginECOMMTransactionRequest.class, z[2], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public AuthenticateECOMMTransactionResponse authenticateECOMMTransaction(AuthenticateECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthenticateECOMMTransactionResponse) callMethod(request, z[15],
					AuthenticateECOMMTransactionRequest.class, z[16]);
			} else {
				return (AuthenticateECOMMTransactionResponse) callMethodAt(request, z[15],
					AuthenticateECOMMTransactionRequest.class, z[16], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	/**
	 * Unlike the other e-commerce calls, the target here is z[100], which is the same entry used
	 * as this request's registered type name.
	 */
	@Override
	public AuthoriseECOMMTransactionResponse authoriseECOMMTransaction(AuthoriseECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthoriseECOMMTransactionResponse) callMethod(request, z[100],
					AuthoriseECOMMTransactionRequest.class, z[112]);
			} else {
				return (AuthoriseECOMMTransactionResponse) callMethodAt(request, z[100],
					AuthoriseECOMMTransactionRequest.class, z[112], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	/**
	 * This overload sends a PreSalesCompletionRequest with method z[24], the same method name as
	 * the EndECOMMTransactionRequest overload, but to target z[12] instead of z[23].
	 * testEmailReceipt uses this overload.
	 */
	@Override
	public PreSalesCompletionResponse endECOMMTransaction(PreSalesCompletionRequest request) {
		try {
			if (!standbyMode) {
				return (PreSalesCompletionResponse) callMethod(request, z[12],
					PreSalesCompletionRequest.class, z[24]);
			} else {
				return (PreSalesCompletionResponse) callMethodAt(request, z[12],
					PreSalesCompletionRequest.class, z[24], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public EndECOMMTransactionResponse endECOMMTransaction(EndECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (EndECOMMTransactionResponse) callMethod(request, z[23],
					EndECOMMTransactionRequest.class, z[24]);
			} else {
				return (EndECOMMTransactionResponse) callMethodAt(request, z[23],
					EndECOMMTransactionRequest.class, z[24], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public RefundECOMMTransactionResponse refundECOMMTransaction(RefundECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (RefundECOMMTransactionResponse) callMethod(request, z[49],
					RefundECOMMTransactionRequest.class, z[50]);
			} else {
				return (RefundECOMMTransactionResponse) callMethodAt(request, z[49],
					RefundECOMMTransactionRequest.class, z[50], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

        
	/**
	 * Captures retryOnFailure on entry. In standby the if is skipped and the fallback call runs,
	 * which is equivalent to an else branch.
	 */
	public GetDCCandVATConfirmationResponse getDCCandVATConfirmation(GetDCCandVATConfirmationRequest request) {		
		boolean tempRetryOnFailure = retryOnFailure;

		try {
			if (!standbyMode) {
				return (GetDCCandVATConfirmationResponse) callMethod(request, z[30], GetDCCandVATConfirmationRequest.class, z[32]);
			}
			return (GetDCCandVATConfirmationResponse) callMethodAt(request, z[30], GetDCCandVATConfirmationRequest.class, z[32], fallbackUrl);
						
		} catch (SOAPClientException soapCE) {
			System.out.print(z[31]);
			System.out.print(soapCE.getExceptionMessage());
			System.out.print(soapCE.getExceptionReason());
			System.out.print(soapCE.getMessage());
			System.out.print(soapCE.getStackTrace());
			soapCE.printStackTrace();			
			// When alternate is set, retryOnFailure is set to the opposite of the value captured
			// on entry. The String overload toggles alternate, so the two overloads act on each
			// other. For example, with retryOnFailure true and alternate false, a failed String
			// call makes alternate true, and a failed bean call afterwards sets retryOnFailure to
			// false.
			if (alternate) { retryOnFailure = !tempRetryOnFailure; }			
			return null;
		}
	}

	/**
	 * The same operation as the bean overload, but the XML text is sent as a String through the
	 * object-call variants.
	 */
	public GetDCCandVATConfirmationResponse getDCCandVATConfirmation(String xmlRequest) { 
		boolean tempRetryOnFailure = retryOnFailure;
		
		try {				
			if (!standbyMode) {
				return (GetDCCandVATConfirmationResponse) callMethodWithObject(xmlRequest, z[30], String.class, z[32]); 
			}	
			return (GetDCCandVATConfirmationResponse) callObjectAt(xmlRequest, z[30], String.class, z[32], fallbackUrl);
			
		} catch (SOAPClientException soapCE) {
			System.out.print(z[41]);
			System.out.print(soapCE.getExceptionMessage());
			System.out.print(soapCE.getExceptionReason());
			System.out.print(soapCE.getMessage());
			System.out.print(soapCE.getStackTrace());
			soapCE.printStackTrace();
			// The toggle depends on the value captured on entry, so a change made by another
			// thread during the call does not affect this decision.
			if (tempRetryOnFailure) { alternate = !alternate; }			
			return null;
		}			
	}
	
	/**
	 * Eligibility makes a single call with no retry. The String overload prints the exception,
	 * while the bean overload below returns null silently.
	 */
	public GetDCCandVATEligibilityResponse getDCCandVATEligibility(String xmlRequest) {		
		try {
			if (!standbyMode) {
				return (GetDCCandVATEligibilityResponse) callMethodWithObject(xmlRequest, z[6], String.class, z[7]);
			}
			return (GetDCCandVATEligibilityResponse) callObjectAt(xmlRequest, z[6], String.class, z[7], fallbackUrl);
			
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
			return null;
		}
	}
		
	public GetDCCandVATEligibilityResponse getDCCandVATEligibility(GetDCCandVATEligibilityRequest request) {		
		try {
			if (!standbyMode) {
				return (GetDCCandVATEligibilityResponse) callMethod(request, z[6], GetDCCandVATEligibilityRequest.class, z[7]);
			}
			return (GetDCCandVATEligibilityResponse) callMethodAt(request, z[6], GetDCCandVATEligibilityRequest.class, z[7], fallbackUrl);
						
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}		

	/**
	 * Uses the same target z[6] and response type as the eligibility calls, but method z[14], so
	 * the voucher comes back as a GetDCCandVATEligibilityResponse.
	 */
	public GetDCCandVATEligibilityResponse getVATRefundVoucher(String xmlRequest) {		
		try {		
			if (!standbyMode) {
				return (GetDCCandVATEligibilityResponse) callMethodWithObject(xmlRequest, z[6], String.class, z[14]);
			}	
			return (GetDCCandVATEligibilityResponse) callObjectAt(xmlRequest, z[6], String.class, z[14], fallbackUrl);			
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	public GetDCCandVATEligibilityResponse getVATRefundVoucher(GetDCCandVATEligibilityRequest request) {		
		try {
			if (!standbyMode) {
				return (GetDCCandVATEligibilityResponse) callMethod(request, z[6], GetDCCandVATEligibilityRequest.class, z[14]);
			}
			return (GetDCCandVATEligibilityResponse) callMethodAt(request, z[6], GetDCCandVATEligibilityRequest.class, z[14], fallbackUrl);
						
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * The catch block does not return, so control falls through to the final return null.
	 */
	@Override
	public ChargeAccountResponse chargeAccount(ChargeAccountRequest request) {
		try {
			if (!standbyMode) {
				return (ChargeAccountResponse) callMethod(request, z[45], ChargeAccountRequest.class, 
					z[115]);
			} else {
				return (ChargeAccountResponse) callMethodAt(request, z[45], ChargeAccountRequest.class, 
					z[115], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
		} 
		return null;
	}

	@Override
	public RemoveCardFromWalletECOMMTransactionResponse removeCardFromWalletECOMMTransaction(
		RemoveCardFromWalletECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (RemoveCardFromWalletECOMMTransactionResponse) callMethod(request,
					z[80], RemoveCardFromWalletECOMMTransactionRequest.class,
					z[110]);
			} else {
				return (RemoveCardFromWalletECOMMTransactionResponse) callMethodAt(request,
					z[80], RemoveCardFromWalletECOMMTransactionRequest.class,
					z[110], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public RemoveSubscriptionECOMMTransactionResponse removeSubscriptionECOMMTransaction(
		RemoveSubscriptionECOMMTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (RemoveSubscriptionECOMMTransactionResponse) callMethod(request,
					z[44], RemoveSubscriptionECOMMTransactionRequest.class,
					z[43]);
			} else {
				return (RemoveSubscriptionECOMMTransactionResponse) callMethodAt(request,
					z[44], RemoveSubscriptionECOMMTransactionRequest.class,
					z[43], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	/**
	 * Uses the invoke variants and casts the result to String, which matches the lack of a
	 * response bean mapping for this operation.
	 */
	@Override
	public String getCardsInWallet(CardsInWalletRequest request) {
		try {
			if (!standbyMode) {
				return (String) invokeMethod(request, z[0], CardsInWalletRequest.class,
					z[1]);
			} else {
				return (String) invokeObjectAt(request, z[0], CardsInWalletRequest.class,
					z[1], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public ActivationResponse activateCard(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (ActivationResponse) callMethodWithObject(xmlRequest, z[4], String.class, z[5]);
			} else {
				return (ActivationResponse) callObjectAt(xmlRequest, z[4], String.class, z[5], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public ActivationResponse activateCard(CardActivationRequest request) {
		try {
			if (!standbyMode) {
				return (ActivationResponse) callMethod(request, z[4], CardActivationRequest.class, z[5]);
			} else {
				return (ActivationResponse) callMethodAt(request, z[4], CardActivationRequest.class, z[5], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public LoadResponse loadCard(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (LoadResponse) callMethodWithObject(xmlRequest, z[22], String.class, z[42]);
			} else {
				return (LoadResponse) callObjectAt(xmlRequest, z[22], String.class, z[42], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public LoadResponse loadCard(CardLoadRequest request) {
		try {
			if (!standbyMode) {
				return (LoadResponse) callMethod(request, z[22], CardLoadRequest.class, z[42]);
			} else {
				return (LoadResponse) callMethodAt(request, z[22], CardLoadRequest.class, z[42], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public BalanceEnquiryResponse balanceEnquiry(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (BalanceEnquiryResponse) callMethodWithObject(xmlRequest, z[11], String.class, z[10]);
			} else {
				return (BalanceEnquiryResponse) callObjectAt(xmlRequest, z[11], String.class, z[10], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public BalanceEnquiryResponse balanceEnquiry(BalanceEnquiryRequest request) {
		try {
			if (!standbyMode) {
				return (BalanceEnquiryResponse) callMethod(request, z[11], BalanceEnquiryRequest.class, z[10]);
			} else {
				return (BalanceEnquiryResponse) callMethodAt(request, z[11], BalanceEnquiryRequest.class, z[10], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public CompletePreSalesResponse completePreSales(String xmlRequest) {
		try {
			if (!standbyMode) {
				CompletePreSalesResponse completePreSalesResponse = (CompletePreSalesResponse) callMethodWithObject(xmlRequest,
					z[12], String.class, z[27]);

				if (completePreSalesResponse == null) {
					return (CompletePreSalesResponse) callObjectAt(xmlRequest, z[12], String.class, z[27], fallbackUrl);
				} else {
					return completePreSalesResponse;
				}
			} else {
				return (CompletePreSalesResponse) callObjectAt(xmlRequest, z[12], String.class, z[27], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Card transfers reuse the target and request type of loadCard, z[22] and CardLoadRequest, and
	 * differ only in method z[21].
	 */
	@Override
	public LoadResponse cardTransferTransaction(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (LoadResponse) callMethodWithObject(xmlRequest, z[22], String.class, z[21]);
			} else {
				return (LoadResponse) callObjectAt(xmlRequest, z[22], String.class, z[21], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public LoadResponse cardTransferTransaction(CardLoadRequest request) {
		try {
			if (!standbyMode) {
				return (LoadResponse) callMethod(request, z[22], CardLoadRequest.class, z[21]);
			} else {
				return (LoadResponse) callMethodAt(request, z[22], CardLoadRequest.class, z[21], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * The extra catch also covers non-SOAP exceptions, for example a ClassCastException if the
	 * returned object is not of the expected type. Those are printed, while SOAP errors return
	 * null silently.
	 */
	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (AuthoriseGiftCardTransactionResponse) callMethodWithObject(xmlRequest, z[48],
					String.class, z[47]);
			} else {
				return (AuthoriseGiftCardTransactionResponse) callObjectAt(xmlRequest, z[48],
					String.class, z[47], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(AuthoriseGiftCardTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthoriseGiftCardTransactionResponse) callMethod(request, z[48],
					AuthoriseGiftCardTransactionRequest.class, z[47]);
			} else {
				return (AuthoriseGiftCardTransactionResponse) callMethodAt(request, z[48],
					AuthoriseGiftCardTransactionRequest.class, z[47], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Follows the same rule as the TCS String overload: only a non-null response with status 0
	 * avoids the second call at fallbackUrl, and an exception skips that call.
	 */
	@Override
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(String xmlRequest) {
		try {
			if (!standbyMode) {
				AuthoriseCanadaEPOSTransactionResponse response = (AuthoriseCanadaEPOSTransactionResponse) callMethodWithObject(
					xmlRequest, z[9], String.class, z[8]);

				if (response != null && response.getStatus() == 0) {
					return response;
				} else {
					return (AuthoriseCanadaEPOSTransactionResponse) callObjectAt(xmlRequest, z[9],
					String.class, z[8], fallbackUrl);
				}
			} else {
				return (AuthoriseCanadaEPOSTransactionResponse) callObjectAt(xmlRequest, z[9],
					String.class, z[8], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();

			return null;
		}
	}

	@Override
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(AuthoriseEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
				return (AuthoriseCanadaEPOSTransactionResponse) callMethod(request, z[9],
					AuthoriseEPOSTransactionRequest.class, z[8]);
			} else {
				return (AuthoriseCanadaEPOSTransactionResponse) callMethodAt(request, z[9],
					AuthoriseEPOSTransactionRequest.class, z[8], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	public static void main(final String... args) {
	}
	
	/**
	 * Sends a PreSalesCompletionRequest with PGTR z[34] through the PreSalesCompletionRequest
	 * overload of endECOMMTransaction. SOAP errors are already turned into null there, so the
	 * catch only sees other exceptions.
	 */
	public void testEmailReceipt() {
		try {
			PreSalesCompletionRequest request = new PreSalesCompletionRequest();
			request.setPGTR(z[34]);
			PreSalesCompletionResponse response = endECOMMTransaction(request);
			  if (response != null && response.getStatus() == 0) {				 
	              System.out.println(z[36]);
	              System.out.println(z[37] + response.getPGTR());	 
	              // A successful response ends the method only while retryOnFailure is false.
	              // Otherwise, and whenever the response is null or its status is non-zero, z[35]
	              // is printed as well.
	              if (!retryOnFailure) {
	            	  return;
	              }
	          }
	          System.out.println(z[35]);
			
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		}

	/**
	 * Same shape as completePreSales(String), with method z[13] in place of z[27]. The fallback
	 * runs only on a null primary response.
	 */
	@Override
	public CompletePreSalesResponse completeCanadaPreSales(String xmlRequest) {
		try {
			if (!standbyMode) {
				CompletePreSalesResponse response = (CompletePreSalesResponse) callMethodWithObject(xmlRequest,
					z[12], String.class, z[13]);

				if (response == null) {
					return (CompletePreSalesResponse) callObjectAt(xmlRequest, z[12], String.class, z[13], fallbackUrl);
				} else {
					return response;
				}
			} else {
				return (CompletePreSalesResponse) callObjectAt(xmlRequest, z[12], String.class, z[13], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	@Override
	public CaptureEPOSTransactionResponse captureCanadaEPOSTransaction(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (CaptureEPOSTransactionResponse) callMethodWithObject(xmlRequest, z[25],
					String.class, z[26]);
			} else {
				return (CaptureEPOSTransactionResponse) callObjectAt(xmlRequest, z[25],
					String.class, z[26], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}

	/**
	 * Sends the same request to the same target as chargeAccount, but uses method z[46] and reads
	 * back a ChargeEPOSAccountResponse.
	 */
	@Override
	public ChargeEPOSAccountResponse chargeEPOSAccount(ChargeAccountRequest request) {
		try {
			if (!standbyMode) {
				return (ChargeEPOSAccountResponse) callMethod(request, z[45], ChargeAccountRequest.class, 
					z[46]);
			} else {
				return (ChargeEPOSAccountResponse) callMethodAt(request, z[45], ChargeAccountRequest.class,
					z[46], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			soapCE.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the capture target z[25] with method z[111]. There is no retry: standby mode alone
	 * decides whether the call goes to fallbackUrl.
	 */
	public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(String xmlRequest) {
		try {
			if (!standbyMode) {
				return (CaptureGiftCardEPOSTransactionResponse) callMethodWithObject(xmlRequest, z[25],
						String.class, z[111]);
			}
			return (CaptureGiftCardEPOSTransactionResponse) callObjectAt(xmlRequest, z[25],
						String.class, z[111], fallbackUrl);
					

		} catch (SOAPClientException soapCE) {
			return null;
		}
    } 

	@Override
	public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(
			CaptureEPOSTransactionRequest request) {
		try {
			if (!standbyMode) {
			return (CaptureGiftCardEPOSTransactionResponse) callMethod(request, z[25],
					CaptureEPOSTransactionRequest.class, z[111]);
			} else {
				return (CaptureGiftCardEPOSTransactionResponse) callMethodAt(request, z[25],
					CaptureEPOSTransactionRequest.class, z[111], fallbackUrl);
			}
		} catch (SOAPClientException soapCE) {
			return null;
		}
	}
}
