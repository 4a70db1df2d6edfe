// Stand-in for the EMV kernel (not shipped with the project): the kernel's log.
package sts.logging;

public interface STSLogging {
	void log(Object source, int id, int level, String text);
}
