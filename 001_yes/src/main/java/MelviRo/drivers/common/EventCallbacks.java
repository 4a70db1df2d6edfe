package MelviRo.drivers.common;

import MelviRo.events.OutputCompleteEvent;
import MelviRo.events.StatusUpdateEvent;

/**
 * Passes device events on to the listeners of a connection.
 */
public interface EventCallbacks {
	public void fireStatusUpdateEvent(StatusUpdateEvent e);

	public void fireOutputCompleteEvent(OutputCompleteEvent e);
}
