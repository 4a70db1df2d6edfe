package yes.api.client;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import stubs.paymentserver.PaymentServer;

/**
 * Starts the payment server stand-in once per test run on a free 127.0.0.1 port, with a temporary
 * home whose properties folder (conf.dir) points the SOAP and Axis clients at it; the standby URLs
 * point at a port where nothing listens. Call start() before the first client class is loaded:
 * the clients read their properties once.
 */
public class PaymentServerFixture {

	public static final long LIMIT = 10000;

	public static PaymentServer server;
	public static File home;
	public static File softwareDir;

	public static synchronized PaymentServer start() throws Exception {
		if (server != null) {
			return server;
		}
		home = Files.createTempDirectory("yeseft-home").toFile();
		File props = new File(home, "properties");
		props.mkdirs();
		Files.copy(new File("home/properties/evtkm.properties").toPath(), new File(props, "evtkm.properties").toPath());
		softwareDir = new File(home, "software");
		softwareDir.mkdirs();
		Files.write(new File(softwareDir, "update.zip").toPath(), "new terminal software".getBytes());
		Files.write(new File(softwareDir, "readme.txt").toPath(), "release notes".getBytes());

		Properties settings = new Properties();
		settings.setProperty("port", "0");
		settings.setProperty("limit", String.valueOf(LIMIT));
		settings.setProperty("home", home.getPath());
		settings.setProperty("softwareDir", softwareDir.getPath());
		settings.setProperty("softwareVersion", "9999");
		server = PaymentServer.start(settings);

		int deadPort;
		ServerSocket s = new ServerSocket(0);
		deadPort = s.getLocalPort();
		s.close();
		String live = "https://127.0.0.1:" + server.getPort();
		String dead = "https://127.0.0.1:" + deadPort;
		write(new File(props, "epos-api-client.properties"), "targetURL=" + live + "/epos\nstandbyURL=" + dead + "/epos\ncheckTargetURL="
				+ live + "/epos\ncheckStandbyURL=" + dead + "/epos\ntargetURI=urn:EPOSTransaction\neasyvmonitorURI=urn:EasyVMonitor\n");
		write(new File(props, "eftdataset-api-client.properties"), "targetURL=" + live + "/eftdataset\nstandbyURL=" + dead
				+ "/eftdataset\ntargetURI=urn:EFTDataset\n");
		write(new File(props, "melviro-cps-interface.properties"), "SocketTimeout=5000\nCheckConnectionTimeout=2500\n");
		System.setProperty("conf.dir", props.getPath());
		System.setProperty("MELVIRO_HOME", home.getPath());
		return server;
	}

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
