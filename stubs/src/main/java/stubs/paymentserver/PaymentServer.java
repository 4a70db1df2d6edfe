/*
 * Stand-in for the payment server that the YESEFT clients call: the acquirer's EPOS EMV transaction
 * service, the EFT dataset / terminal software service and the EasyVMonitor handler. A small HTTPS
 * server on 127.0.0.1 that reads the SOAP calls of the Apache SOAP clients and of the Axis clients
 * (RPC, SOAP encoding) with the Apache SOAP library and answers them from the request: an
 * authorisation is approved up to an amount limit and declined above it; capture, reversal, cancel
 * and reconciliation act on what it authorised; the terminal software is the files of a folder; a VAT
 * refund voucher is numbered and printed for the terminal and amount asked.
 */
package stubs.paymentserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Fault;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import yes.yeseft.server.TrustStrorePwd;

/**
 * Settings (a properties file named by the first argument, or key=value arguments):
 * port (0 = a free one, default 4050), limit (highest approved amount in pence, default 10000),
 * softwareDir (folder whose files are the terminal software), softwareVersion (the version they
 * make; a terminal on a lower one is told to update and given the files, others none; empty =
 * always), home (MELVIRO_HOME whose properties/evtkm.properties gives the truststore password),
 * truststore (the truststore written for the clients, default home/properties/truststore).
 */
public class PaymentServer implements HttpHandler {

	private static final Logger logger = Logger.getLogger(PaymentServer.class);

	static final int APPROVED = 1;
	static final int DECLINED = 2;

	/** One authorisation the server gave, and what happened to it since. */
	static class Txn {
		long authId;
		String tid;
		long amount;
		String authCode;
		String pgtr;
		String state;
	}

	private final Properties settings;
	private final long limit;
	private final Map<Long, Txn> txns = new HashMap<Long, Txn>();
	private final Map<String, SOAPMappingRegistry> registries = new HashMap<String, SOAPMappingRegistry>();
	private long nextAuthId = 1;
	private HttpsServer server;

	private PaymentServer(Properties settings) {
		this.settings = settings;
		this.limit = Long.parseLong(settings.getProperty("limit", "10000"));
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Properties settings = new Properties();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				settings.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				FileInputStream in = new FileInputStream(args[i]);
				settings.load(in);
				in.close();
			}
		}
		PaymentServer server = start(settings);
		logger.info("Payment server stand-in on https://127.0.0.1:" + server.getPort() + "/ (limit " + server.limit + ")");
	}

	/** Makes a key, writes the clients' truststore and serves on 127.0.0.1; see the class comment. */
	public static PaymentServer start(Properties settings) throws Exception {
		PaymentServer ps = new PaymentServer(settings);
		String home = settings.getProperty("home", System.getProperty("MELVIRO_HOME", "."));
		String previousHome = System.getProperty("MELVIRO_HOME");
		System.setProperty("MELVIRO_HOME", home);
		String trustPwd = new TrustStrorePwd().generateTrustStorePassword();
		if (previousHome != null) {
			System.setProperty("MELVIRO_HOME", previousHome);
		}
		if (trustPwd == null) {
			throw new IllegalStateException("No truststore password: " + home + "/properties/evtkm.properties has no CurrentRandomNumber");
		}
		File dir = Files.createTempDirectory("paymentserver").toFile();
		File keyFile = new File(dir, "server.jks");
		File certFile = new File(dir, "server.cer");
		String keyPwd = Long.toHexString(new SecureRandom().nextLong());
		keytool("-genkeypair", "-alias", "paymentserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "JKS",
				"-keystore", keyFile.getPath(), "-storepass", keyPwd, "-keypass", keyPwd);
		keytool("-exportcert", "-alias", "paymentserver", "-keystore", keyFile.getPath(), "-storepass", keyPwd, "-file", certFile.getPath());
		File trustFile = new File(settings.getProperty("truststore", home + "/properties/truststore"));
		trustFile.delete();
		keytool("-importcert", "-noprompt", "-alias", "paymentserver", "-file", certFile.getPath(), "-storetype", "JKS",
				"-keystore", trustFile.getPath(), "-storepass", trustPwd);

		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(keyFile);
		ks.load(in, keyPwd.toCharArray());
		in.close();
		keyFile.delete();
		certFile.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, keyPwd.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		int port = Integer.parseInt(settings.getProperty("port", "4050"));
		ps.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ps.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ps.server.createContext("/", ps);
		ps.server.setExecutor(Executors.newCachedThreadPool());
		ps.server.start();
		return ps;
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + " failed: " + out);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/files/")) {
				File f = new File(settings.getProperty("softwareDir", "."), new File(path.substring(7)).getName());
				reply(ex, f.isFile() ? 200 : 404, "application/octet-stream", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
			} else if (path.startsWith("/upload")) {
				logger.info("Log upload " + ex.getRequestURI().getQuery() + ": " + body.length + " bytes");
				reply(ex, 200, "text/plain", "OK".getBytes());
			} else if (!"POST".equals(ex.getRequestMethod())) {
				reply(ex, 200, "text/plain", "payment server stand-in".getBytes());
			} else {
				String[] answer = soap(body);
				reply(ex, answer[0] == null ? 200 : 500, "text/xml; charset=utf-8", answer[1].getBytes("UTF-8"));
			}
		} catch (Exception e) {
			logger.error("Request failed", e);
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Returns {fault string or null, response envelope}. */
	private String[] soap(byte[] request) throws Exception {
		Document doc = XMLParserUtils.getXMLDocBuilder().parse(new ByteArrayInputStream(request));
		SOAPContext ctx = new SOAPContext();
		Envelope env = Envelope.unmarshall(doc.getDocumentElement(), ctx);
		Element call = (Element) env.getBody().getBodyEntries().elementAt(0);
		String ns = call.getNamespaceURI();
		String op = call.getLocalName();
		SOAPMappingRegistry smr = registry(ns);
		Response resp;
		String fault = null;
		try {
			List<Object> params = new ArrayList<Object>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Parameter p = (Parameter) smr.unmarshall(Constants.NS_URI_SOAP_ENC, RPCConstants.Q_ELEM_PARAMETER, n, ctx).value;
					params.add(p.getValue());
				}
			}
			Object result = answer(op, params.isEmpty() ? null : params.get(0));
			resp = new Response(ns, op, new Parameter("return", result.getClass(), result, null), null, null, Constants.NS_URI_SOAP_ENC, ctx);
		} catch (Exception e) {
			fault = e.getMessage();
			logger.warn(op + ": " + fault);
			Fault f = new Fault();
			f.setFaultCode(Constants.FAULT_CODE_SERVER);
			f.setFaultString(fault);
			resp = new Response(ns, op, f, null, null, Constants.NS_URI_SOAP_ENC, ctx);
		}
		StringWriter w = new StringWriter();
		resp.buildEnvelope().marshall(w, smr, ctx);
		return new String[] { fault, w.toString() };
	}

	/**
	 * The request and response beans of the API, mapped in the namespace of the call by their simple
	 * class name, as the clients map them.
	 */
	private synchronized SOAPMappingRegistry registry(final String ns) {
		SOAPMappingRegistry smr = registries.get(ns);
		if (smr == null) {
			final BeanSerializer bean = new BeanSerializer();
			smr = new SOAPMappingRegistry() {
				protected Class queryJavaType_(QName type, String enc) {
					Class c = super.queryJavaType_(type, enc);
					c = c != null ? c : super.queryJavaType_(xsd(type), enc);
					return c != null || !ns.equals(type.getNamespaceURI()) ? c : apiClass(type.getLocalPart());
				}

				protected Deserializer queryDeserializer_(QName type, String enc) {
					Deserializer d = super.queryDeserializer_(type, enc);
					d = d != null ? d : super.queryDeserializer_(xsd(type), enc);
					return d != null || queryJavaType_(type, enc) == null ? d : bean;
				}

				protected Serializer querySerializer_(Class c, String enc) {
					Serializer s = super.querySerializer_(c, enc);
					return s != null || !c.getName().startsWith("yes.api.parameters.") ? s : bean;
				}

				protected QName queryElementType_(Class c, String enc) {
					QName q = super.queryElementType_(c, enc);
					return q != null || !c.getName().startsWith("yes.api.parameters.") ? q : new QName(ns, c.getSimpleName());
				}
			};
			registries.put(ns, smr);
		}
		return smr;
	}

	/** Axis types the simple values of a bean as SOAP-ENC types (soapenc:string); read them as the XSD ones. */
	private static QName xsd(QName type) {
		return Constants.NS_URI_SOAP_ENC.equals(type.getNamespaceURI()) ? new QName(Constants.NS_URI_2001_SCHEMA_XSD, type.getLocalPart()) : type;
	}

	private static Class apiClass(String name) {
		for (String pkg : new String[] { "request.", "response." }) {
			try {
				return Class.forName("yes.api.parameters." + pkg + name);
			} catch (ClassNotFoundException e) {
				// try the other package
			}
		}
		return null;
	}

	/** The answer to one operation; an exception becomes a SOAP fault. */
	synchronized Object answer(String op, Object request) throws Exception {
		String xml = request == null || request instanceof String ? (String) request : (String) get(request, "RequestData");
		Element data = xml == null || xml.trim().length() == 0 ? null
				: XMLParserUtils.getXMLDocBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		if (op.equals("isConnectionLive")) {
			return response("CheckEPOSServerConnectionResponse", "ConnectionStatus", Boolean.TRUE);
		}
		if (op.equals("logMessage") || op.equals("isLogUploadAllowed")) {
			logger.info("Monitor " + op + " from terminal " + text(data, "TerminalId") + " merchant " + text(data, "MerchantId")
					+ " version " + text(data, "SoftwareVersion") + ": " + text(data, "Message"));
			return response("EasyVMonitorHandlerResponse");
		}
		String authResponse = AUTH_OPS.get(op);
		if (authResponse != null) {
			return authorise(op, authResponse, data);
		}
		if (op.startsWith("capture")) {
			return capture(op, data);
		}
		if (op.equals("reverseEPOSEMVTransaction") || op.equals("cancelEPOSEMVTransaction")) {
			boolean reverse = op.startsWith("reverse");
			Txn t = find(data);
			if (t == null || !(t.state.equals("AUTHORISED") || t.state.equals("CAPTURED"))) {
				return response(reverse ? "ReverseEPOSTransactionResponse" : "CancelEPOSTransactionResponse", "Status", 1);
			}
			t.state = reverse ? "REVERSED" : "CANCELLED";
			logger.info(op + ": authorisation " + t.authId + " " + t.state);
			return response(reverse ? "ReverseEPOSTransactionResponse" : "CancelEPOSTransactionResponse", "PGTR", t.pgtr);
		}
		if (op.equals("doReconciliation") || op.equals("getBatchTotalsReport")) {
			String tid = text(data, "TID");
			long count = 0, total = 0;
			for (Txn t : txns.values()) {
				if (t.state.equals("CAPTURED") && (tid == null || tid.equals(t.tid))) {
					count++;
					total += t.amount;
					if (op.equals("doReconciliation")) {
						t.state = "RECONCILED";
					}
				}
			}
			logger.info(op + " for terminal " + tid + ": " + count + " transactions, " + total);
			return response(op.equals("doReconciliation") ? "ReconciliationResponse" : "BatchTotalsReportResponse", "ResponseData",
					"<Totals><TID>" + (tid == null ? "" : tid) + "</TID><Count>" + count + "</Count><Amount>" + total + "</Amount></Totals>");
		}
		if (op.startsWith("getEFTDatasetStatus")) {
			return response(op.equals("getEFTDatasetStatus") ? "EFTDatasetStatusResponse" : op.substring(3) + "Response",
					"DoTerminalSoftwareUpdate", softwareDue(request), "ServerDateTime", new Date());
		}
		if (op.equals("getTerminalSoftware")) {
			StringBuilder set = new StringBuilder("<Fileset>");
			for (File f : softwareDue(request) ? softwareFiles() : new File[0]) {
				set.append("<File><Name>").append(f.getName()).append("</Name><Url>https://127.0.0.1:").append(getPort())
						.append("/files/").append(f.getName()).append("</Url><Size>").append(f.length()).append("</Size><Sign>")
						.append(md5(f)).append("</Sign></File>");
			}
			return response("TerminalSoftwareResponse", "FilesetInfo", set.append("</Fileset>").toString());
		}
		if (op.equals("getVATRefundVoucher") && data != null) {
			// a VAT refund voucher for the terminal and amount asked, numbered by the server
			long serial = nextAuthId++;
			String tid = text(data, "TID"), amount = text(data, "Amount");
			logger.info(op + " terminal " + tid + " amount " + amount + ": voucher " + serial);
			return response("GetDCCandVATEligibilityResponse", "ResponseData", "<DCCandVATEligibilityResponse><MainFields>"
					+ "<VATEligibilityCode>0</VATEligibilityCode></MainFields><VATResponse><VatEligibilitySerial>" + serial
					+ "</VatEligibilitySerial><VoucherDetails><PrintLine>VAT REFUND VOUCHER " + serial + "</PrintLine><PrintLine>TID "
					+ tid + "</PrintLine><PrintLine>AMOUNT " + amount + "</PrintLine></VoucherDetails></VATResponse>"
					+ "</DCCandVATEligibilityResponse>");
		}
		if (op.equals("getDCCandVATConfirmation")) {
			logger.info(op + " merchant " + text(data, "MID") + ", VAT voucher " + text(data, "VatEligibilitySerial"));
			return response("GetDCCandVATConfirmationResponse");
		}
		throw new Exception("Operation " + op + " is not served by this stand-in");
	}

	/** Authorisation operations and their response types. */
	private static final Map<String, String> AUTH_OPS = new HashMap<String, String>();
	static {
		AUTH_OPS.put("authoriseEPOSEMVTransaction", "AuthoriseEPOSTransactionResponse");
		AUTH_OPS.put("authoriseTCSEPOSEMVTransaction", "AuthoriseTCSEPOSTransactionResponse");
		AUTH_OPS.put("authoriseCanadaEPOSEMVTransaction", "AuthoriseCanadaEPOSTransactionResponse");
		AUTH_OPS.put("authoriseGiftCardTransaction", "AuthoriseGiftCardTransactionResponse");
		AUTH_OPS.put("activateCard", "ActivationResponse");
		AUTH_OPS.put("loadCard", "LoadResponse");
		AUTH_OPS.put("cardTransferTransaction", "LoadResponse");
		AUTH_OPS.put("balanceEnquiry", "BalanceEnquiryResponse");
	}

	private Object authorise(String op, String responseType, Element data) throws Exception {
		String tid = text(data, "TID");
		String amnt = text(data, "Amnt");
		long amount = amnt == null || amnt.length() == 0 ? 0 : Long.parseLong(amnt);
		if ("true".equalsIgnoreCase(text(data, "DoReversal")) || "true".equalsIgnoreCase(text(data, "IsReversal"))) {
			Txn last = null;
			for (Txn t : txns.values()) {
				if (t.state.equals("AUTHORISED") && t.amount == amount && (tid == null || tid.equals(t.tid))
						&& (last == null || t.authId > last.authId)) {
					last = t;
				}
			}
			if (last == null) {
				return response(responseType, "Status", 1);
			}
			last.state = "REVERSED";
			logger.info(op + ": authorisation " + last.authId + " reversed");
			return authResponse(responseType, last, APPROVED, data);
		}
		Txn t = new Txn();
		t.authId = nextAuthId++;
		t.tid = tid;
		t.amount = amount;
		t.pgtr = "PG" + System.currentTimeMillis() + t.authId;
		boolean approve = amount <= limit;
		t.authCode = approve ? String.format("%06d", (t.authId * 7919 + amount) % 1000000) : null;
		t.state = approve ? "AUTHORISED" : "DECLINED";
		txns.put(t.authId, t);
		logger.info(op + " terminal " + tid + " amount " + amount + ": " + (approve ? "approved " + t.authCode : "declined") + ", id " + t.authId);
		return authResponse(responseType, t, approve ? APPROVED : DECLINED, data);
	}

	private Object authResponse(String responseType, Txn t, int decision, Element data) throws Exception {
		boolean approved = decision == APPROVED;
		String code = approved ? "00" : "05";
		String message = approved ? "AUTH CODE " + t.authCode : "DECLINED";
		long balance = responseType.equals("AuthoriseEPOSTransactionResponse") ? 0 : Math.max(0, limit - t.amount);
		boolean icc = data != null && data.getElementsByTagName("ICCData").getLength() > 0;
		String root = responseType.startsWith("AuthoriseEPOS") || responseType.startsWith("AuthoriseTCS") || responseType.startsWith("AuthoriseCanada")
				? "EMVAuthorisationResponse" : "EMVAuthorisationGiftCardResponse";
		String xml = "<" + root + "><AuthorisationDecision>" + decision + "</AuthorisationDecision><AuthorisationId>" + t.authId
				+ "</AuthorisationId><ApprovedAmount>" + (approved ? t.amount : 0) + "</ApprovedAmount><AuthorisationCode>"
				+ (approved ? t.authCode : "") + "</AuthorisationCode><AuthorisationResponseCode>" + code
				+ "</AuthorisationResponseCode><AuthorisationMessage>" + message + "</AuthorisationMessage><AcquirerResponseCode>" + code
				+ "</AcquirerResponseCode><ICCTransaction>" + icc + "</ICCTransaction><HostTransRefInfo>" + t.pgtr
				+ "</HostTransRefInfo><ResponseRRN>" + t.authId + "</ResponseRRN><Balance>" + balance + "</Balance></" + root + ">";
		return response(responseType, "AuthorisationDecision", decision, "AuthorisationId", t.authId, "AuthorisationCode",
				approved ? t.authCode : "", "AuthorisationResponseCode", code, "ResponseCode", code, "AcquirerResponseCode", code,
				"AuthorisationMessage", message, "ICCTransaction", icc, "PGTR", t.pgtr, "Balance", balance, "ResponseData", xml);
	}

	private Object capture(String op, Element data) throws Exception {
		String type = op.equals("captureGiftCardEPOSEMVTransaction") ? "CaptureGiftCardEPOSTransactionResponse" : "CaptureEPOSTransactionResponse";
		String authId = text(data, "AuthId");
		String amnt = text(data, "Amnt");
		long amount = amnt == null || amnt.length() == 0 ? 0 : Long.parseLong(amnt);
		Txn t;
		if (authId == null || authId.length() == 0 || authId.equals("0")) {
			// taken offline: the capture is the first the server hears of it
			t = new Txn();
			t.authId = nextAuthId++;
			t.tid = text(data, "TID");
			t.pgtr = "PG" + System.currentTimeMillis() + t.authId;
			txns.put(t.authId, t);
		} else {
			t = txns.get(Long.valueOf(authId));
			if (t == null || !t.state.equals("AUTHORISED")) {
				logger.info(op + ": no open authorisation " + authId);
				return response(type, "Status", 1);
			}
		}
		t.amount = amount;
		t.state = "CAPTURED";
		logger.info(op + ": authorisation " + t.authId + " captured, amount " + amount + ", result " + text(data, "TransResult"));
		return type.startsWith("CaptureGift") ? response(type, "PGTR", t.pgtr, "Balance", Math.max(0, limit - amount))
				: response(type, "PGTR", t.pgtr);
	}

	/** The transaction that a reversal or cancel names by AuthId or PGTR. */
	private Txn find(Element data) {
		String authId = text(data, "AuthId");
		String pgtr = text(data, "PGTR");
		for (Txn t : txns.values()) {
			if (String.valueOf(t.authId).equals(authId) || t.pgtr.equals(pgtr)) {
				return t;
			}
		}
		return null;
	}

	private File[] softwareFiles() {
		File[] files = new File(settings.getProperty("softwareDir", ".")).listFiles(File::isFile);
		return files == null ? new File[0] : files;
	}

	/** The software is due to a terminal whose version is below softwareVersion (empty: to every terminal). */
	private boolean softwareDue(Object request) throws Exception {
		String offered = settings.getProperty("softwareVersion", "");
		String current = String.valueOf(get(request, "SoftwareVersion"));
		return softwareFiles().length > 0 && (offered.length() == 0 || versionBelow(current, offered));
	}

	private static boolean versionBelow(String current, String offered) {
		try {
			return Long.parseLong(current.trim()) < Long.parseLong(offered.trim());
		} catch (NumberFormatException e) {
			return !current.equals(offered);
		}
	}

	private static String md5(File f) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(f);
		byte[] digest = md.digest(in.readAllBytes());
		in.close();
		StringBuilder s = new StringBuilder();
		for (byte b : digest) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	/** A response bean of the API with the given properties set (name, value pairs). */
	private static Object response(String type, Object... props) throws Exception {
		Object bean = Class.forName("yes.api.parameters.response." + type).getDeclaredConstructor().newInstance();
		for (int i = 0; i < props.length; i += 2) {
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equals("set" + props[i]) && m.getParameterTypes().length == 1) {
					m.invoke(bean, props[i + 1]);
					break;
				}
			}
		}
		return bean;
	}

	private static Object get(Object bean, String property) throws Exception {
		try {
			return bean.getClass().getMethod("get" + property).invoke(bean);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String text(Element data, String tag) {
		if (data == null) {
			return null;
		}
		NodeList l = data.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}
}
