package yes.yeseft.cps;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import sts.businesslogic.STSEMVTerminal;

/**
 * The kernel loads the card payment system named in terminal.properties and opens it. Both
 * connectors load although their hidden strings are blank: the static initialisers run through the
 * classes' own decoders, and an empty input decodes to an empty string instead of hanging.
 */
public class ConnectorLoadTest {

	private static void loads(String connector) throws Exception {
		Properties p = new Properties();
		p.setProperty("cardPaymentSystem.class", connector);
		STSEMVTerminal terminal = new STSEMVTerminal();
		terminal.open(p);
		assertEquals(connector, terminal.cardPaymentSystem.getClass().getName());
		terminal.close();
	}

	@Test(timeout = 20000)
	public void bothConnectorsLoadAndOpen() throws Exception {
		loads("yes.yeseft.cps.YESEPOSServerConnector");
		loads("yes.yeseft.cps.YESEPOSServerConnectorForElavon");
	}

	/** Amount 0: the digit sum is a multiple of ten, so the check digit is 0 (not the 1 of "10"). */
	@Test(timeout = 20000)
	public void elavonDummyAuthCodeOfAZeroAmountEndsInCheckDigitZero() throws Exception {
		Properties p = new Properties();
		p.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnectorForElavon");
		STSEMVTerminal terminal = new STSEMVTerminal();
		terminal.open(p);
		assertEquals("00000 ", new String(terminal.cardPaymentSystem.getDummyAuthCode(new java.util.Hashtable())));
		terminal.close();
	}
}
