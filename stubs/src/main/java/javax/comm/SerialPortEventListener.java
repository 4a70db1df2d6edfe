/* Stand-in for the javax.comm serial-port API: receives port events. */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent ev);
}
