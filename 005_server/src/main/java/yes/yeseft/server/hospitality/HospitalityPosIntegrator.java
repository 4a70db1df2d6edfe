/*
 * A lazily made shared instance. Each call reads the configuration again and opens a new socket.
 * It sends a 900 request with tag 97 and the 99=0 end line, then parses one reply.
 */
package yes.yeseft.server.hospitality;

import java.net.Socket;

import yes.yeseft.server.RequestResponseParser;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.plugins.impl.ConfigReaderFactory;
import yes.yeseft.server.plugins.objects.Configuration;

/**
 * Fetches the queued POS transaction of a target reference from the EVT interface
 * (EVTHost:EVTPort of the default configuration) with a 900 request.
 */
public class HospitalityPosIntegrator {

	private static HospitalityPosIntegrator hospitalityPosIntegrator;

	public static synchronized HospitalityPosIntegrator getInstance() {
		if (hospitalityPosIntegrator == null)
			hospitalityPosIntegrator = new HospitalityPosIntegrator();
		return hospitalityPosIntegrator;
	}

	public TransactionRequest getRequestForReference(String reference) {
		Configuration config = ConfigReaderFactory.getInstance().readConfig();
		try (Socket server = new Socket(config.getEVTHost("127.0.0.1"), config.getEVTPort(9000))) {
			// A reply slower than 5 seconds throws SocketTimeoutException, and the catch turns
			// that into null.
			server.setSoTimeout(5000);
			// getBytes uses the platform's default charset.
			server.getOutputStream().write(("2=900\n97=" + reference + "\n99=0\n").getBytes());
			byte inBuff[] = new byte[4096];
			// Makes one read only, so the parsed text is whatever arrived in that read, up to 4096
			// bytes.
			int len = server.getInputStream().read(inBuff, 0, inBuff.length);
			server.close();
			// read gives -1 when the peer closed without sending anything.
			if (len <= 0)
				return null;
			TransactionRequest request = new RequestResponseParser().parseRequest(new String(inBuff, 0, len));
			// A reply with no tag 1 means there is no transaction for the reference.
			if (request == null || request.getTxnReference() == null)
				return null;
			return request;
		} catch (Exception e) {
			System.out.println("Exception in getRequestForReference: " + e);
			return null;
		}
	}
}
