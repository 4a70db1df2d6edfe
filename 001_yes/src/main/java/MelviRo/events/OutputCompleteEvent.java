package MelviRo.events;

import java.util.EventObject;

/**
 * Reports that an output request of a device has finished.
 */
public class OutputCompleteEvent extends EventObject {
	public OutputCompleteEvent(Object source) {
		super(source);
	}
}
