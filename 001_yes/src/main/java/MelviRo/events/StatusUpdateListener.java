/*
 * Implemented to receive StatusUpdateEvent objects carrying a device's new status code.
 */
package MelviRo.events;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
	public void statusUpdateOccurred(StatusUpdateEvent event);
}
