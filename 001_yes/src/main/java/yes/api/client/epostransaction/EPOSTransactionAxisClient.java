/*
 * Wraps a remote EPOS transaction service behind the client interface, reading primary and standby
 * endpoint URLs from a properties file once, when the class loads. isConnectionLive probes those
 * URLs, picks one, and stores a remote stub for it in a static field, so it must run before any
 * transaction method; until then the stub is null, each call throws, and the catch returns null.
 * String-based methods pass the raw request text straight to the stub. Bean-based methods copy the
 * client request into the remote request type with copyObjectWithoutNull, call the stub, and copy
 * the remote response back into a new client response. Failures are printed to standard output and
 * reported by returning null, not by throwing.
 */
package yes.api.client.epostransaction;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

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
import yes.api.parameters.response.LoadResponse;
import yes.api.parameters.response.PreSalesCompletionResponse;
import yes.api.parameters.response.ReconciliationResponse;
import yes.api.parameters.response.RefundECOMMTransactionResponse;
import yes.api.parameters.response.RefundReferenceResponse;
import yes.api.parameters.response.RemoveCardFromWalletECOMMTransactionResponse;
import yes.api.parameters.response.RemoveSubscriptionECOMMTransactionResponse;
import yes.api.parameters.response.ReverseEPOSTransactionResponse;
import yes.axis.client.epos.EPOSEMVTransactionRemote;
import yes.axis.client.epos.EPOSEMVTransactionRemoteServiceLocator;

/**
 * One remote stub serves the whole JVM: emvRemote, locator and the URLs are static, so a probe
 * made by any instance redirects calls made through every other instance, while useStandby belongs
 * to each instance.
 */
public class EPOSTransactionAxisClient implements EPOSTransactionClientInterface {

	/**
	 * Assigned only inside isConnectionLive; every transaction method calls through it.
	 */
	private static EPOSEMVTransactionRemote emvRemote;
	/**
	 * Start as empty strings, then are replaced by the property values in the static block, which
	 * are null when a key or the whole file is missing.
	 */
	private static String targetURL="";
	private static String standbyURL="";
	private static String checkTargetURL="";
	private static String checkStandbyURL="";
	/**
	 * Once set by setStandbyMode it stays true for this instance, since no shown code sets it back
	 * to false.
	 */
	private boolean useStandby=false;
	private static EPOSEMVTransactionRemoteServiceLocator locator = null;
	static{
		 
		try{

			Properties properties = new Properties();

			
			// With -Dconf.dir=/opt/app/conf the file read is
			// /opt/app/conf/epos-api-client.properties; when the property is unset or empty, the
			// path is ./properties/epos-api-client.properties, resolved against the working
			// directory.
			String propertiesDir = System.getProperty("conf.dir");
					
			try {
				String fileName;
				if(propertiesDir!=null&&!propertiesDir.equals("")){
					fileName = propertiesDir+"/epos-api-client.properties";
					
				} else {
					propertiesDir = "./properties";
					fileName = propertiesDir+"/epos-api-client.properties";
					
				}
				File melviroConnectorFile = new File(fileName);
				FileInputStream melviroConnInputStream =  new FileInputStream(melviroConnectorFile);
				// The finally block closes the stream even when load throws, and the outer catch
				// then reports the failure.
				try {
					properties.load(melviroConnInputStream);
				} finally {
					melviroConnInputStream.close();
				}
			}catch (Exception ex){
				// A missing or unreadable file is only printed; the Properties object stays empty,
				// so all four URLs become null and the class still loads.
				System.out.println("Unable to load epos-api-client.properties file.");
			}

			targetURL = properties.getProperty("targetURL");
			standbyURL =properties.getProperty("standbyURL");
			
			checkTargetURL = properties.getProperty("checkTargetURL");
			checkStandbyURL =properties.getProperty("checkStandbyURL");
			
		}
		catch(Exception se){
			System.out.println(EPOSTransactionAxisClient.class.getName());
		}
	}

	
	/**
	 * Affects only later probes on this instance: the first probe then targets standbyURL, and the
	 * fallback probe is also standbyURL.
	 */
	@Override
	public void setStandbyMode(){
		useStandby = true;
	}
	
	
	/**
	 * Chooses the endpoint. The primary targetURL (standbyURL after setStandbyMode) is used if it answers HTTP 200 within one-second
	 * connect and read timeouts; otherwise standbyURL is used if it returns any response. The
	 * status is false when no endpoint is chosen or any step throws.
	 */
	@Override
	public CheckEPOSServerConnectionResponse isConnectionLive()
	{
		try {
		HttpsURLConnection connection =null;

		String serviceUrl =null;
		// With standby mode on, both candidates are the same URL, so a failed first probe simply
		// retries standby once.
		String serverFirstUrl = useStandby ? standbyURL : targetURL;
		String serverSecondUrl = standbyURL;
		
		// A null or empty first URL skips both probes, leaving connection and serviceUrl null.
		if( serverFirstUrl != null && serverFirstUrl.length() >0 )
		{
			System.out.println("Going to connect primary url  :  " + serverFirstUrl);
			URL url = new URL(serverFirstUrl);
			// A URL that does not use https gives a connection that is not an HttpsURLConnection,
			// so this cast throws; because it sits outside the inner try, the outer catch returns
			// false without trying the standby URL.
			connection = (HttpsURLConnection) url.openConnection();
			// Each probe waits at most one second to connect and one second to read.
			connection.setConnectTimeout(1000);
			connection.setReadTimeout(1000);
			try{
				// getResponseCode sends the request; a timeout or refused connection throws and
				// takes the catch branch below, which also tries standby.
				int responseCode = connection.getResponseCode();
				connection.disconnect();
				if(responseCode==200){
					System.out.println("Able to connect Primary url");
					serviceUrl = serverFirstUrl;
				}
				else{
					// primary did not answer 200, fall back to the standby URL
					try{
						System.out.println("Unable to connect primary url, so going to connect secondary url :  " + serverSecondUrl);
						url = new URL(serverSecondUrl);
						connection = (HttpsURLConnection) url.openConnection();
						connection.setConnectTimeout(1000);
						connection.setReadTimeout(1000);
						// Any status code, even 500, counts as reachable for standby; only an
						// exception rejects it, and a null standby URL makes new URL throw.
						connection.getResponseCode();
						serviceUrl = serverSecondUrl;
					}
					catch (Exception ex) {
						System.out.println("Exception when not connected from sec url " + ex.getMessage());
						serviceUrl = null;
					}
				}

			}catch(Exception e){
				// Releases the failed primary connection before the standby attempt reassigns the
				// variable.
				connection.disconnect();
				try{
					System.out.println("Unable to connect primary url, so going to connect secondary url :  " + serverSecondUrl);
					url = new URL(serverSecondUrl);
					connection = (HttpsURLConnection) url.openConnection();
					connection.setConnectTimeout(1000);
					connection.setReadTimeout(1000);
					connection.getResponseCode();
					serviceUrl = serverSecondUrl;
				}catch(Exception ex){
					System.out.println("Exception when not connected from sec url " + ex.getMessage());
					System.out.println("serviceUrl   " + serviceUrl);					
					serviceUrl = null;
				}
			}
		}

		// Closes whichever connection was opened last, which includes the standby connection left
		// open by either fallback branch.
		if(connection!=null){
			connection.disconnect();
		}
		yes.axis.client.epos.response.CheckEPOSServerConnectionResponse response = null;
		
		if(serviceUrl!=null&&!serviceUrl.equals("")&&serviceUrl.length()>0){
			// A fresh locator and stub are built on each successful probe, so the static stub
			// always points at the most recently chosen endpoint.
			locator = new EPOSEMVTransactionRemoteServiceLocator();
			locator.seteposEndpointAddress(serviceUrl);				
			emvRemote = locator.getepos();
			
			// The remote service's own liveness answer is what the caller sees; the HTTP probe
			// only chooses where to ask.
			response = emvRemote.isConnectionLive();
		}
		CheckEPOSServerConnectionResponse clientResponse = new CheckEPOSServerConnectionResponse();
		// Both the connection status and the status text come from the remote response, not from
		// the probe result.
		clientResponse.setConnectionStatus(response.isConnectionStatus());
		clientResponse.setStatus(response.getStatus());
		return clientResponse;
		}
		catch(Exception e){
			// Status text is left unset here; only the connection flag is reported.
			CheckEPOSServerConnectionResponse clientResponse = new CheckEPOSServerConnectionResponse();
			clientResponse.setConnectionStatus(false);
			return clientResponse;
		}
		
		}
	
	
	/**
	 * Sends the request text as it is, with no field copying or trimming.
	 */
	@Override
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(String clientRequest){
		try
		{
		
		// A null or empty string skips the remote call and falls through to the final return null
		// without printing anything.
		if(clientRequest!=null&&clientRequest.length()>0)
		{
			yes.axis.client.epos.response.AuthoriseCanadaEPOSTransactionResponse response = emvRemote.authoriseCanadaEPOSEMVTransaction(clientRequest);
			AuthoriseCanadaEPOSTransactionResponse clientResponse = null;
			if(response!=null)
			{
				clientResponse = new AuthoriseCanadaEPOSTransactionResponse();
				// Copies only the response fields whose getters return non-null values, so other
				// client fields keep the defaults set by the constructor.
				copyObjectWithoutNull(response,clientResponse);
			}
			else
			{
			System.out.println(" response form emvRemote for authoriseCanadaEPOSTransaction in String formate is null");
			return null;
			}
		return clientResponse;
		}
		}catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		return null;
		}
		return null;
				
		}
		
		
		
	
	@Override	
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(AuthoriseEPOSTransactionRequest clientRequest){
		try
		{
		// The remote request object is built before the null check, so a null client request still
		// allocates it but returns before any remote call.
		yes.axis.client.epos.request.AuthoriseEPOSTransactionRequest request = new yes.axis.client.epos.request.AuthoriseEPOSTransactionRequest();
		if (clientRequest!=null)
		{
			// Any copy failure, such as a setter rejecting the value type, throws here and ends in
			// the catch, which returns null.
			copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for authoriseCanadaEPOSTransaction is null");
		return null;
		}
		// Uses the Canada-specific remote operation but with the same request type as the
		// non-Canada authorise call.
		yes.axis.client.epos.response.AuthoriseCanadaEPOSTransactionResponse response = emvRemote.authoriseCanadaEPOSEMVTransaction(request);
		AuthoriseCanadaEPOSTransactionResponse clientResponse = null;
				if (response!=null)
				{
					clientResponse = new AuthoriseCanadaEPOSTransactionResponse();
					copyObjectWithoutNull(response,clientResponse);
				}
				else
				{
				System.out.println(" response from emvRemote for authoriseCanadaEPOSTransaction is null");
				return null;
				}
			return clientResponse;
		}
		catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		}
		return null;
	}
	
	@Override
	 public CaptureEPOSTransactionResponse captureCanadaEPOSTransaction(String clientRequest) 
	 {
	 try
	 {
	 // Unlike the String authorise variant, an empty or null string is logged before returning
	 // null.
	 if(clientRequest!=null && clientRequest.length() > 0)
	 {

	 yes.axis.client.epos.response.CaptureEPOSTransactionResponse response = emvRemote.captureCanadaEPOSEMVTransaction(clientRequest);
	 CaptureEPOSTransactionResponse clientResponse = null;
	 if(response!=null)
	 {
	 clientResponse = new CaptureEPOSTransactionResponse();
	 copyObjectWithoutNull(response,clientResponse);
	 }
	 else
	 {
	 System.out.println(" response from emvRemote for captureCanadaEPOSTransaction in String formate is null");
	 return null;
	 }
	 return clientResponse;
	 }
	 else
	 {
	 System.out.println(" request for captureCanadaEPOSTransaction in string formate is null");
	 return null;
	 }
	 }catch(Exception e)
	 {
	 System.out.println("Exception ::: "+e.getMessage());
	 }
	 return null;
	
	 }

	
	 /**
	  * Same copy, call and copy-back sequence as the other bean-based methods, against the Canada
	  * capture operation.
	  */
	 public CaptureEPOSTransactionResponse captureCanadaEPOSTransaction(CaptureEPOSTransactionRequest clientRequest){
		try
		{
		yes.axis.client.epos.request.CaptureEPOSTransactionRequest request = new yes.axis.client.epos.request.CaptureEPOSTransactionRequest();
		if (clientRequest!=null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for captureCanadaEPOSTransaction is null");
		return null;
		}
		yes.axis.client.epos.response.CaptureEPOSTransactionResponse response = emvRemote.captureCanadaEPOSEMVTransaction(request);
		CaptureEPOSTransactionResponse clientResponse = null;
				if (response!=null)
				{
				clientResponse = new CaptureEPOSTransactionResponse();
				copyObjectWithoutNull(response,clientResponse);
				}
				else
				{
				System.out.println(" response from emvRemote for captureCanadaEPOSTransaction is null");
				return null;
				}
		return clientResponse;
		}
		catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		}
		return null;
		} 

	@Override
	public CompletePreSalesResponse completeCanadaPreSales(String request){
	try
	 {
	 if(request!=null && request.length() > 0)
	 {
	 
	 // The Canada pre-sales completion is reached only through this string form.
	 yes.axis.client.epos.response.CompletePreSalesResponse response = emvRemote.completeCanadaPreSales(request);
	 CompletePreSalesResponse clientResponse = null;
	 if(response!=null)
	 {
	 clientResponse = new CompletePreSalesResponse();
	 copyObjectWithoutNull(response,clientResponse);
	
	 }
	 else
	 {
	 System.out.println(" response from emvRemote for completeCanadaPreSales in String formate is null");
	 return null;
	 }
	 return clientResponse;
	 }
	  else
	 {
	 System.out.println(" request for completeCanadaPreSales in string formate is null");
	 return null;
	 }
	 }catch(Exception e)
	 {
	 System.out.println("Exception ::: "+e.getMessage());
	 }
	 return null;
	
	
	}

	
	 
	@Override
	public BatchTotalsReportResponse getBatchTotalsReport(BatchTotalsReportRequest clientRequest){
		try
		{
		// Fields copied into the remote request follow the rules of copyObjectWithoutNull: zero
		// primitives are dropped and amounts are rescaled between float and integer hundredths.
		yes.axis.client.epos.request.BatchTotalsReportRequest request = new yes.axis.client.epos.request.BatchTotalsReportRequest();
		if(clientRequest!=null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for BatchTotalReport is null");
		return null;
		}
		// The report comes from whichever endpoint the last isConnectionLive call selected.
		yes.axis.client.epos.response.BatchTotalsReportResponse response = emvRemote.getBatchTotalsReport(request);
		BatchTotalsReportResponse clientResponse = null;
			if (response!= null)
				{
				clientResponse = new BatchTotalsReportResponse ();
				copyObjectWithoutNull(response,clientResponse);
				}
				else
				{
				System.out.println(" response from emvRemote for BatchTotalReport is null");
				return null;
				}
		return clientResponse;
		 } catch(Exception e)
		 {
		 System.out.println("Exception ::: "+e.getMessage());
		 }
		return null;
		}

	
	@Override
	public ChargeEPOSAccountResponse chargeEPOSAccount(ChargeAccountRequest clientRequest){
		
		try
		{
		yes.axis.client.epos.request.ChargeAccountRequest request = new yes.axis.client.epos.request.ChargeAccountRequest();
		if (clientRequest!= null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for chargeEPOSAccount is null");
		return null;
		}
		// The remote response type is copied into the client's ChargeEPOSAccountResponse, whose
		// setters must match the remote getters by name.
		yes.axis.client.epos.response.ChargeEPOSAccountResponse response = emvRemote.chargeEPOSAccount(request);
		ChargeEPOSAccountResponse clientResponse = null;
		if(response!=null)
		{
		clientResponse = new ChargeEPOSAccountResponse();
		copyObjectWithoutNull(response,clientResponse);
		}
		else
		{
		
		System.out.println(" response from emvRemote for chargeEPOSAccount is null");
		
		return null;
		}
		return clientResponse;
		
		}
		catch(Exception e)
		{
		
		System.out.println("Exception ::: "+e.getMessage());
		}
				return null;
				}
	
	


	@Override
	 public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(String clientRequest) { 
	 try
	 {
	 if(clientRequest!=null && clientRequest.length() > 0)
	 {

	 // Non-Canada authorise, taking the same string path as the Canada variant but calling a
	 // different remote operation.
	 yes.axis.client.epos.response.AuthoriseEPOSTransactionResponse response = emvRemote.authoriseEPOSEMVTransaction(clientRequest);
	 AuthoriseEPOSTransactionResponse clientResponse = null;
	 if(response!=null)
	 {
	 clientResponse = new AuthoriseEPOSTransactionResponse();
	 copyObjectWithoutNull(response,clientResponse);
	 }
	 else
	 {
	 System.out.println(" response from emvRemote for authoriseEPOSTransaction in String formate " + " is null");
	 return null;
	 }
	 return clientResponse;
	 }
	 else
	 {
	 System.out.println(" request for authoriseEPOSTransaction in string formate is null");
	 return null;
	 }
	 }catch(Exception e)
	 {
	 System.out.println("Exception ::: "+e.getMessage());
	 }
	 return null;
	 } 

	

	
	@Override
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(AuthoriseEPOSTransactionRequest clientRequest){
		try
		{
		// A float amount on the client bean reaches an int setter on the remote bean as
		// hundredths, for example 12.34 becomes 1234.
		yes.axis.client.epos.request.AuthoriseEPOSTransactionRequest request = new yes.axis.client.epos.request.AuthoriseEPOSTransactionRequest();
		if (clientRequest!= null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for authoriseTransaction is null");
		return null;
		}
		yes.axis.client.epos.response.AuthoriseEPOSTransactionResponse response = emvRemote.authoriseEPOSEMVTransaction(request);
		AuthoriseEPOSTransactionResponse clientResponse = null;
		if(response!=null)
		{
		clientResponse = new AuthoriseEPOSTransactionResponse();
		copyObjectWithoutNull(response,clientResponse);
		}
		else
		{
		System.out.println(" response from emvRemote for authoriseEPOSTransaction is null");
		return null;
		}
		return clientResponse;
		}
		catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		}
		return null;
		}

	@Override
	 public CaptureEPOSTransactionResponse captureEPOSTransaction(String clientRequest) {
	 
	 try
	 {
	 if(clientRequest!=null && clientRequest.length() > 0)
	 {

	 // Returns null both for a null remote response and for an exception, so callers cannot tell
	 // which happened.
	 yes.axis.client.epos.response.CaptureEPOSTransactionResponse response = emvRemote.captureEPOSEMVTransaction(clientRequest);
	 CaptureEPOSTransactionResponse clientResponse = null;
	 if(response!=null)
	 {
	 clientResponse = new CaptureEPOSTransactionResponse();
	 copyObjectWithoutNull(response,clientResponse);
	 }
	 else
	 {
	 System.out.println(" response from emvRemote for captureEPOSTransaction in String formate is null");
	 return null;
	 }
	 return clientResponse;
	 }
	  else
	   {
	 System.out.println(" request for captureEPOSTransaction in string formate is null");
	 return null;
	 }
	 }catch(Exception e)
	 {
	 System.out.println("Exception ::: "+e.getMessage());
	 }
	 return null;
	 }
	 
	@Override
	public CaptureEPOSTransactionResponse captureEPOSTransaction(CaptureEPOSTransactionRequest clientRequest){
		try
		{
		// On the way back, an int getter feeding a float setter is divided by 100, for example
		// 1234 becomes 12.34.
		yes.axis.client.epos.request.CaptureEPOSTransactionRequest request = new yes.axis.client.epos.request.CaptureEPOSTransactionRequest();
		if(clientRequest!=null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for capture EPOSTransaction is null");
		return null;
		}
		yes.axis.client.epos.response.CaptureEPOSTransactionResponse response = emvRemote.captureEPOSEMVTransaction(request);
		CaptureEPOSTransactionResponse clientResponse = null;
		if(response!=null)
		{
		clientResponse = new CaptureEPOSTransactionResponse();
		copyObjectWithoutNull(response,clientResponse);
		}
		else
		{
		System.out.println(" response from emvRemote for captureEPOSTransaction is null");
		return null;
		}
		return clientResponse;
		}catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		}
		return null;
		}
	
	@Override
	public CancelEPOSTransactionResponse cancelEPOSEMVTransaction(CancelEPOSTransactionRequest clientRequest){
		try
		{
		// The cancel call goes to the static stub, so it reaches the endpoint chosen by the latest
		// probe from any instance.
		yes.axis.client.epos.request.CancelEPOSTransactionRequest request = new yes.axis.client.epos.request.CancelEPOSTransactionRequest();
		if(clientRequest!=null)
		{
		copyObjectWithoutNull(clientRequest,request);
		}
		else
		{
		System.out.println(" request for capture cancelEPOSEMVTransaction is null");
		return null;
		}
		yes.axis.client.epos.response.CancelEPOSTransactionResponse response = emvRemote.cancelEPOSEMVTransaction(request);
		CancelEPOSTransactionResponse clientResponse = null;
		if(response!=null)
		{
		clientResponse = new CancelEPOSTransactionResponse();
		copyObjectWithoutNull(response,clientResponse);
		}
		else
		{
		System.out.println(" response from emvRemote for cancelEPOSEMVTransaction is null");
		return null;
		}
		return clientResponse;
		}
		catch(Exception e)
		{
		System.out.println("Exception ::: "+e.getMessage());
		}
		return null;
		}
	
	
	
	
	
	
	public ChargeEPOSAccountResponse chargeUSEPOSAccount(ChargeAccountRequest request) {
		return null;
	}

	@Override
	public ReverseEPOSTransactionResponse reverseEPOSTransaction(ReverseEPOSTransactionRequest request) {
		return null;
	}

	@Override
	public ReconciliationResponse doReconciliation(ReconciliationRequest request) {
		return null;
	}

	@Override
	public PreSalesCompletionResponse completePreSales(PreSalesCompletionRequest request) {
		return null;
	}

	@Override
	public RefundReferenceResponse refundReference(RefundReferenceRequest request) {
		return null;
	}

	@Override
	public BeginECOMMTransactionResponse beginECOMMTransaction(BeginECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public AuthenticateECOMMTransactionResponse authenticateECOMMTransaction(AuthenticateECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public AuthoriseECOMMTransactionResponse authoriseECOMMTransaction(AuthoriseECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public PreSalesCompletionResponse endECOMMTransaction(PreSalesCompletionRequest request) {
		return null;
	}

	@Override
	public EndECOMMTransactionResponse endECOMMTransaction(EndECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public RefundECOMMTransactionResponse refundECOMMTransaction(RefundECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public ChargeAccountResponse chargeAccount(ChargeAccountRequest request) {
		return null;
	}

	@Override
	public RemoveCardFromWalletECOMMTransactionResponse removeCardFromWalletECOMMTransaction(RemoveCardFromWalletECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public RemoveSubscriptionECOMMTransactionResponse removeSubscriptionECOMMTransaction(RemoveSubscriptionECOMMTransactionRequest request) {
		return null;
	}

	@Override
	public String getCardsInWallet(CardsInWalletRequest request) {
		return null;
	}


	@Override
	public ActivationResponse activateCard(String request) {
		return null;
	}

	@Override
	public ActivationResponse activateCard(CardActivationRequest request) {
		return null;
	}

	@Override
	public LoadResponse loadCard(String request) {
		return null;
	}

	@Override
	public LoadResponse loadCard(CardLoadRequest request) {
		return null;
	}

	@Override
	public BalanceEnquiryResponse balanceEnquiry(String request) {
		return null;
	}

	@Override
	public BalanceEnquiryResponse balanceEnquiry(BalanceEnquiryRequest request) {
		return null;
	}

	@Override
	public CompletePreSalesResponse completePreSales(String request) {
		return null;
	}

	@Override
	public LoadResponse cardTransferTransaction(String request) {
		return null;
	}

	@Override
	public LoadResponse cardTransferTransaction(CardLoadRequest request) {
		return null;
	}

	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(String request) {
		return null;
	}

	@Override
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(AuthoriseGiftCardTransactionRequest request){
		return null;
	}


	public BatchTotalsReportResponse getBatchTotalsReportFromOtherServer(BatchTotalsReportRequest request){
		return null;
	}

	@Override
	public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(CaptureEPOSTransactionRequest request){
		return null;
	}

	/**
	 * Copies every non-null getter value of src into the matching setter of target.
	 * Zero primitives are skipped, float amounts are converted to/from integer
	 * hundredths, and strings are trimmed.
	 */
	public static void copyObjectWithoutNull(Object src, Object target) throws Exception
	{
		// getDeclaredMethods returns only the methods declared on each runtime class, so getters
		// and setters inherited from superclasses are neither read nor written.
		Class srcC = src.getClass();
		Class targetC = target.getClass();
		Method[] srcM = srcC.getDeclaredMethods();
		Method[] targetM = targetC.getDeclaredMethods();
		// BeanMethodComparator decides the order in which setters are tried; the inner loop
		// invokes the first name-matching setter in that order and then stops.
		Arrays.sort(srcM, new BeanMethodComparator());
		Arrays.sort(targetM, new BeanMethodComparator());
		// A single argument array is reused for every setter call, and each match overwrites its
		// only slot.
		Object[] arg = new Object[1];

		int i=0;
		while(i<srcM.length)
		{
			// Only names starting with get are read, so boolean accessors named isX are not
			// copied.
			if(srcM[i].getName().startsWith("get"))
			{
				for (int j=0; j<targetM.length; j++)
				{
					// Matching is by name alone: getAmount pairs with setAmount, whatever the two
					// types are.
					if(("set"+srcM[i].getName().substring(3)).equals(targetM[j].getName()))
					{


						// The getter runs twice, once for this null test and once more for the
						// value, so any side effect of a getter happens twice.
						if(srcM[i].invoke(src)!=null)
						{

							arg[0] = srcM[i].invoke(src);
							String returnType=srcM[i].getReturnType().getName();
							String paramType=((Class[]) targetM[j].getParameterTypes())[0].getName();
							boolean isParamPrimitive=((Class[]) targetM[j].getParameterTypes())[0].isPrimitive();
							// Zero is skipped only when the setter takes a primitive; an int 0
							// going to an Integer setter is still copied.
							if(isParamPrimitive==true)
							{
								if(returnType.equals("int"))
								{
									Integer returnValue=(Integer)arg[0];
									// Continue moves on to the next target method rather than the
									// next getter, so another setter with the same name may still
									// be tried.
									if(returnValue==0)
										continue;
								}
								
								else if(returnType.equals("float"))
								{
									Float returnValue=(Float)arg[0];
									if(returnValue==0)
										continue;
								}
								
							}

							if(arg[0]==null){
								if(isParamPrimitive==true)
									continue;
							}
							if(arg[0]!=null)
							{
								if((paramType.equals("int")||paramType.equals("java.lang.Integer"))&&(returnType.equals("float")||returnType.equals("java.lang.Float")))
								{

									Float returnValue=(Float)arg[0];
									// Going through Float.toString keeps the decimal digits as
									// printed, for example 12.34f gives 12.34, where the exact
									// binary value would not.
									BigDecimal hundredths=new BigDecimal(Float.toString(returnValue)).movePointRight(2);

									// intValue drops any digits beyond hundredths, so 12.345
									// becomes 1234, and values outside the int range wrap because
									// only the low 32 bits are kept.
									Integer paramValue=hundredths.intValue();
									arg[0]=paramValue;
								}
								if((paramType.equals("float")||paramType.equals("java.lang.Float"))&&(returnType.equals("int")||returnType.equals("java.lang.Integer")))
								{

									Integer returnValue=(Integer)arg[0];
									float fReturnValue=returnValue;
									// Float division, so 1234 becomes 12.34f and 5 becomes 0.05f.
									Float paramValue=fReturnValue/100;

									arg[0]=paramValue;
								}

								// Any getter type feeding a String setter is converted with
								// toString, so an Integer 42 is set as "42", and surrounding
								// spaces are trimmed.
								if(paramType.equals("java.lang.String"))
								{
									String text=arg[0].toString();
									text=text.trim();
									arg[0]=text;
								}
							}

							// Only the case of a Date setter with a String getter is skipped; any
							// other type mismatch makes invoke throw IllegalArgumentException,
							// which leaves this method and is caught by the calling method.
							if(!(paramType.equals("java.lang.Date")||paramType.equals("java.util.Date")) || !returnType.equals("java.lang.String")){
								targetM[j].invoke(target,arg);
								break;
							}
							else
							{
								// No break here, so later target methods with the same name are
								// still checked for this getter.
								System.out.println("Data type mismatch occured between getter and setter method" +
										", hence skipping this field");
							}
						}
					}
				}
			}
			i++;
		}
	}
}
