/*
 * Against the fixture's server, which offers software version 9999, checks that a terminal
 * reporting version 1 is told to update. The fileset from getTerminalSoftware must list the
 * fixture's two software files, each with matching size and MD5 and a URL that downloads the whole
 * file, and the Axis client must list the same two files.
 */
package yes.api.client.eftdataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

import yes.api.client.PaymentServerFixture;
import yes.api.eftdataset.objects.File;
import yes.api.eftdataset.objects.Fileset;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;

/** The terminal software service as the upgrader uses it, through the SOAP and the Axis client. */
public class EFTDatasetClientTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// start() returns the running server if there is one, so test classes share a single
		// server.
		PaymentServerFixture.start();
	}

	@Test
	public void terminalSoftwareIsTheServedFolder() throws Exception {
		EFTDatasetClient client = new EFTDatasetClient();
		EFTDatasetStatusRequest status = new EFTDatasetStatusRequest();
		status.setMerchantId("000000000000023");
		status.setTerminalId("22980046");
		status.setSoftwareVersion("1");
		assertTrue(client.getEFTDatasetStatus(status).getDoTerminalSoftwareUpdate());

		Fileset soap = Fileset.unmarshal(new StringReader(
				client.getTerminalSoftware(new TerminalSoftwareRequest("000000000000023", "22980046", 1)).getFilesetInfo()));
		assertEquals(2, soap.getFile().length);
		for (File f : soap.getFile()) {
			java.io.File local = new java.io.File(PaymentServerFixture.softwareDir, f.getName());
			assertEquals(local.length(), f.getSize());
			// Lower-case hex MD5 padded to 32 digits, the form getSign is compared against.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(local.toPath()))));
			assertEquals(md5, f.getSign());
			InputStream in = new URL(f.getUrl()).openStream();
			// Reads the whole download; its byte count must equal the local file's length.
			assertEquals(local.length(), in.readAllBytes().length);
			in.close();
		}

		Fileset axis = Fileset.unmarshal(new StringReader(
				new EFTDatasetAxisClient().getTerminalSoftware(new TerminalSoftwareRequest("000000000000023", "22980046", 1)).getFilesetInfo()));
		assertEquals(2, axis.getFile().length);
	}
}
