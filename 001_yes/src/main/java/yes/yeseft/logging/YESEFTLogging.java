package yes.yeseft.logging;

import sts.businesslogic.STSTerminal;
import sts.logging.STSLogging;

/**
 * A terminal log plug-in: the kernel's log calls plus the plug-in's life cycle.
 */
public interface YESEFTLogging extends STSLogging {
	void log(Object source, int id, int level, String text, byte[] data);

	String getVersion();

	boolean getLogState();

	void setParent(STSTerminal parent);

	void open();

	void close();

	boolean getState();

	void flush();
}
