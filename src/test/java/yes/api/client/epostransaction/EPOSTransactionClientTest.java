/*
 * Drives authorisation and capture against a local payment server fixture that is started once for
 * the class. authorisationRequest fills three Hashtables with EMV TLVs for a fixed card and a
 * chosen amount, and ConnectorUtils turns them into the request string that both clients send.
 * Amounts up to PaymentServerFixture.LIMIT must be approved and amounts above it declined. A
 * capture built from an approval's code and id must be accepted once, and standby mode must give a
 * null answer instead of an exception.
 */
package yes.api.client.epostransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import sts.businesslogic.STSEMVAPACSDataAccess;
import sts.common.STSBerTlv;
import yes.api.client.PaymentServerFixture;
import yes.api.epostransaction.objects.EMVAuthorisationResponse;
import yes.api.epostransaction.objects.EMVCaptureRequest;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.util.Hex;
import yes.yeseft.cps.ConnectorUtils;

/** Authorisation and capture through the project's SOAP and Axis clients against the payment server stand-in. */
public class EPOSTransactionClientTest {

	/**
	 * Runs once before any test; every test builds its own client against the same running
	 * fixture.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		PaymentServerFixture.start();
	}

	/** The authorisation request that ConnectorUtils builds for a card and an amount in pence. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static String authorisationRequest(long amount) throws Exception {
		Hashtable icc = new Hashtable(), issuer = new Hashtable(), terminal = new Hashtable();
		// Tag 9F02 holds the amount as 12 BCD digits: 500 becomes "000000000500", which is the six
		// bytes 00 00 00 00 05 00.
		put(icc, "9F02", Hex.fromString(String.format("%012d", amount)));
		put(icc, "5A", Hex.fromString("4761739001010010"));
		put(icc, "5F34", new byte[] { 1 });
		put(icc, "57", Hex.fromString("4761739001010010D25122010000000000000F"));
		// The terminal and merchant identifiers are stored as the bytes of their characters, not
		// hex-decoded like the ICC tags.
		put(terminal, "9F1C", "22980046".getBytes());
		put(terminal, "9F16", "000000000000023".getBytes());
		// This entry is a plain Boolean rather than a TLV, so it goes in directly instead of
		// through put; the issuer table stays empty.
		terminal.put("LastCallPreAuth", Boolean.FALSE);
		return ConnectorUtils.createAuthorisationRequest(new STSEMVAPACSDataAccess(icc, issuer, terminal), icc, terminal, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void put(Hashtable table, String tag, byte[] value) {
		STSBerTlv tlv = new STSBerTlv(tag, value.length, value);
		tlv.setFormat(2);
		table.put(tag, tlv);
	}

	@Test
	public void soapClientApprovesUpToTheLimitAndDeclinesAbove() throws Exception {
		EPOSTransactionClient client = new EPOSTransactionClient();
		AuthoriseEPOSTransactionResponse approved = client.authoriseEPOSTransaction(authorisationRequest(500));
		assertEquals(0, approved.getStatus());
		assertEquals(1, approved.getAuthorisationDecision());
		assertEquals(6, approved.getAuthorisationCode().length());
		// the connectors read the decision from the XML in responseData
		EMVAuthorisationResponse emv = EMVAuthorisationResponse.unmarshal(new StringReader(approved.getResponseData()));
		assertEquals(1, emv.getAuthorisationDecision());
		assertEquals(approved.getAuthorisationId(), emv.getAuthorisationId());
		assertEquals(500, emv.getApprovedAmount());

		// This amount is one penny over the limit, while the Axis test approves exactly LIMIT, so
		// the limit is inclusive. The server still answers with status 0 and carries the decline
		// as decision 2 with response code 05.
		AuthoriseEPOSTransactionResponse declined = client.authoriseEPOSTransaction(authorisationRequest(PaymentServerFixture.LIMIT + 1));
		assertEquals(0, declined.getStatus());
		assertEquals(2, declined.getAuthorisationDecision());
		assertEquals("05", declined.getAuthorisationResponseCode());
	}

	@Test
	public void axisClientApprovesUpToTheLimitAndDeclinesAbove() throws Exception {
		EPOSTransactionAxisClient client = new EPOSTransactionAxisClient();
		assertTrue(client.isConnectionLive().getConnectionStatus());
		AuthoriseEPOSTransactionResponse approved = client.authoriseEPOSTransaction(authorisationRequest(PaymentServerFixture.LIMIT));
		assertEquals(1, approved.getAuthorisationDecision());
		assertNotNull(approved.getPGTR());
		AuthoriseEPOSTransactionResponse declined = client.authoriseEPOSTransaction(authorisationRequest(PaymentServerFixture.LIMIT + 500));
		assertEquals(2, declined.getAuthorisationDecision());
	}

	@Test
	public void captureTakesAnOpenAuthorisationOnce() throws Exception {
		EPOSTransactionClient client = new EPOSTransactionClient();
		AuthoriseEPOSTransactionResponse auth = client.authoriseEPOSTransaction(authorisationRequest(750));
		String capture = "<?xml version=\"1.0\" standalone=\"no\"?><EMVCaptureRequest><TransReference>T1</TransReference><Amnt>750</Amnt>"
				+ "<TransType>0</TransType><TransResult>1</TransResult><AuthCode>" + auth.getAuthorisationCode() + "</AuthCode><AuthId>"
				+ auth.getAuthorisationId() + "</AuthId><DonationAmount>0</DonationAmount></EMVCaptureRequest>";
		// the connectors read a stored capture back with Castor, extra elements included
		EMVCaptureRequest stored = EMVCaptureRequest.unmarshal(new StringReader(capture));
		assertEquals(750, stored.getAmnt());
		assertEquals(1, stored.getTransResult());

		// and sends it again as it marshals it
		StringWriter marshalled = new StringWriter();
		stored.marshal(marshalled);
		CaptureEPOSTransactionResponse first = client.captureEPOSTransaction(marshalled.toString());
		assertEquals(0, first.getStatus());
		assertEquals(auth.getPGTR(), first.getPGTR());
		// The same authorisation captured a second time, here as the hand-built XML, is answered
		// with status 1 rather than 0.
		CaptureEPOSTransactionResponse again = client.captureEPOSTransaction(capture);
		assertEquals(1, again.getStatus());
	}

	@Test
	public void unreachableServerGivesNullAndNoConnection() throws Exception {
		EPOSTransactionClient client = new EPOSTransactionClient();
		// In standby mode this client gets no answer: authoriseEPOSTransaction returns null
		// instead of throwing, and the liveness check reports false.
		client.setStandbyMode();
		// This overload takes a request object with requestData set, where the other tests pass
		// the request string itself.
		AuthoriseEPOSTransactionRequest request = new AuthoriseEPOSTransactionRequest();
		request.setRequestData(authorisationRequest(500));
		assertNull(client.authoriseEPOSTransaction(request));
		assertFalse(client.isConnectionLive().getConnectionStatus());
	}
}
