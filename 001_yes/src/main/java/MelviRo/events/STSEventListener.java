/*
 * Implemented to receive STSEvent objects, which carry a device status code.
 */
package MelviRo.events;

import java.util.EventListener;

public interface STSEventListener extends EventListener {
	public void eventOccurred(STSEvent event);
}
