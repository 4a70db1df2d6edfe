package yes.yeseft.server.evtinterface;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import yes.yeseft.server.plugins.objects.Configuration;

/**
 * The EVT interface queue of the hospitality server: the POS side (SocketInterface on Port, or
 * FileInterface on InputDir/OutputDir, by InterfaceMethod), the terminals on EVTPort served by
 * EVTRequestProcessor, and the clean-up of stale entries every minute (DeleteTransAfterMin).
 */
public class EVTInterfaceServer implements Runnable {

	private StorageHandler storageHandler;
	private CommInterface posInterface;
	private ServerSocket server;

	public EVTInterfaceServer(Configuration config) throws IOException {
		storageHandler = new StorageHandler();
		server = new ServerSocket(config.getEVTPort(9000));
		if (config.getInterfacingMethod(0) == 1) {
			posInterface = new FileInterface(storageHandler, config.getInputDir("."), config.getOutputDir("."));
		} else {
			posInterface = new SocketInterface(storageHandler, config.getRequestPort(10000));
		}
		new Thread(posInterface).start();
		new Thread(this).start();
		final int deleteTransAfterMin = config.getDeleteTransAfterMin(30);
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				storageHandler.deleteStaleTransaction(deleteTransAfterMin);
			}
		}, 0, 60000);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				storageHandler.ShutdownHandlerEnterfaceSevere();
			}
		});
	}

	public void run() {
		System.out.println("EVT interface listening for terminals on port " + server.getLocalPort());
		while (true) {
			try {
				new Thread(new EVTRequestProcessor(server.accept(), posInterface)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
