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
}
