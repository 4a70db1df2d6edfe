/*
 * Implemented to be told, through one callback, that device output finished.
 */
package MelviRo.events;

import java.util.EventListener;

public interface OutputCompleteListener extends EventListener {
	public void outputCompleteOccurred(OutputCompleteEvent event);
}
