// Stand-in for the EMV kernel (not shipped with the project): the terminal's log, written through log4j.
package sts.logging;

import org.apache.log4j.Logger;

public class STSAuditLogging implements STSLogging {
	private static final Logger LOG = Logger.getLogger("sts.terminal");

	public void log(Object source, int id, int level, String text) {
		String who = source == null ? "" : source.getClass().getSimpleName() + ": ";
		if (level <= 1) {
			LOG.debug(who + text);
		} else {
			LOG.info(who + text);
		}
	}
}
