/*
 * Hands out one log4j logger per file path and attaches a file appender the first time that path
 * is seen.
 */
package yes.yeseft.logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Gives a log4j logger that writes to one file; level 1 error, 2 warn, 3 info, 4 and above debug.
 */
public class GenericLogger {
	public Logger getLogger(String logDir, String fileName, int level) {
		File file = new File(logDir, fileName);
		Logger logger = Logger.getLogger("file:" + file.getPath());
		// The appender is named after the path, so a repeated call finds it and does not write
		// each line twice.
		if (logger.getAppender(file.getPath()) == null) {
			file.getParentFile().mkdirs();
			try {
				FileAppender appender = new FileAppender(new PatternLayout("%d %-5p %m%n"), file.getPath(), true);
				appender.setName(file.getPath());
				logger.addAppender(appender);
			} catch (IOException e) {
				Logger.getLogger(GenericLogger.class).error("Cannot open log file " + file + ": " + e.getMessage());
			}
		}
		// Runs on every call, so the latest caller's level wins. For example, 0 or less gives
		// ERROR and 7 gives DEBUG.
		logger.setLevel(level <= 1 ? Level.ERROR : level == 2 ? Level.WARN : level == 3 ? Level.INFO : Level.DEBUG);
		return logger;
	}
}
