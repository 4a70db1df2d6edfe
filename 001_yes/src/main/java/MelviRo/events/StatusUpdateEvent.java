package MelviRo.events;

import java.util.EventObject;

/**
 * Reports a status change of a device.
 */
public class StatusUpdateEvent extends EventObject {
	public StatusUpdateEvent(Object source, int status) {
		super(source);
	}
}
