/*
 * Starts the shared payment server, attaches a log4j appender to the PaymentServer logger to
 * capture its log in memory, runs the monitor client's main with no arguments, and checks that the
 * server logged the terminal, merchant, version and message. The appender is removed in finally so
 * that later tests do not write into this buffer.
 */
package yes.api.client.easyvmonitor;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import stubs.paymentserver.PaymentServer;
import yes.api.client.PaymentServerFixture;

/** The monitor client's main sends its message and the payment server stand-in logs it. */
public class EasyVMonitorHandlerClientTest {

	@Test
	public void mainSendsItsMonitorMessage() throws Exception {
		PaymentServerFixture.start();
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(PaymentServer.class).addAppender(appender);
		try {
			EasyVMonitorHandlerClient.main(new String[0]);
		} finally {
			Logger.getLogger(PaymentServer.class).removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("terminal 22980046 merchant 000000000000023 version 2: ABC"));
	}
}
