package yes.yeseft.logging;

import sts.logging.STSLogging;

/**
 * A terminal log plug-in: the kernel's log calls.
 */
public interface YESEFTLogging extends STSLogging {
}
