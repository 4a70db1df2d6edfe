/* Stand-in for the javax.comm serial-port API: a port driver that a program may initialise. */
package javax.comm;

public interface CommDriver {
	void initialize();
}
