/*
 * Stand-in for JDUN.DialUpManager, the Windows (RAS) dial-up library that yes.util.NetConnector uses.
 * This machine has no dial-up: an entry counts as connected when a network interface other than
 * loopback is up, and dialling fails with the RAS error "cannot find the phone book entry" (623).
 */
package JDUN;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DialUpManager {

	public boolean isEntryConnected(String entry) {
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e != null && e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();
				if (ni.isUp() && !ni.isLoopback())
					return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	public int dialEntrySynchronous(String entry) {
		return 623;
	}
}
