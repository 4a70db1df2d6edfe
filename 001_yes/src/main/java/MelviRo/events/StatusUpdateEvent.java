package MelviRo.events;

import java.util.EventObject;

/**
 * Reports a status change of a device.
 */
public class StatusUpdateEvent extends EventObject {
	private final int status;

	public StatusUpdateEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
