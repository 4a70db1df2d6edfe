package yes.yeseft.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Keeps the status of each hospitality server instance (EVTTransactionManager.getStatus(), 0 while
 * the instance is starting) in MELVIRO_HOME/conf/EVTInstanceStatus.properties, one line per
 * instance id, so that it can be read outside the server.
 */
public class EVTInstanceManager {

	private static EVTInstanceManager instanceManager;

	private File statusFile;

	private Properties statusList = new Properties();

	private EVTInstanceManager(String melviroHome) {
		statusFile = new File(melviroHome + "/conf/EVTInstanceStatus.properties");
	}

	public static synchronized EVTInstanceManager getInstance(String melviroHome) {
		if (instanceManager == null)
			instanceManager = new EVTInstanceManager(melviroHome);
		return instanceManager;
	}

	public synchronized void setStatusForInstance(Integer instanceId, int status) {
		String value = String.valueOf(status);
		if (!value.equals(statusList.put(instanceId.toString(), value)))
			saveStatusList();
	}

	public synchronized void clearEVTInstanceStatusList() {
		statusList.clear();
		saveStatusList();
	}

	private void saveStatusList() {
		try {
			FileOutputStream out = new FileOutputStream(statusFile);
			try {
				statusList.store(out, "EVT instance status");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.out.println("Unable to write " + statusFile + ": " + e);
		}
	}
}
