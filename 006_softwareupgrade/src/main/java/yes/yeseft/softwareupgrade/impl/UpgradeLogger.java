/*
 * Builds one shared log4j logger for the upgrade tool, writing to logs/upgrade.log under the
 * directory named by the MELVIRO_HOME system property, or under "." when that property is not set.
 * The first getLogger call creates the single instance, and later calls return the same logger.
 * The level comes from logging.level in INSTANCE_01/properties/terminal.properties.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class UpgradeLogger{
	/**
	 * Default 1 (INFO) is kept when terminal.properties is missing or logging.level is absent or
	 * not an integer, because the exception is caught.
	 */
	private int logLevel=1;
	Logger thisLogger ;
	String logDir = "";
	static UpgradeLogger upgradeLog = null;	
	
	private UpgradeLogger(String yespayhome){
    	if(logDir != null)
    		logDir=yespayhome+"/logs";
    	try{
    		Properties prop = new Properties();
        	FileInputStream in = new FileInputStream(new File(yespayhome+"/INSTANCE_01/properties/terminal.properties"));
        	try{
        		prop.load(in);
        	}finally{
        		in.close();
        	}
            String property = prop.getProperty("logging.level");
            logLevel = (new Integer(property)).intValue();
            System.out.println("Setting logging lavel :- "+logLevel);
    	}catch(Exception ex){
    		System.out.println("exception while loading terminal.properties "+ex);
    	}
    	PatternLayout layout = null;
    	layout = new PatternLayout("%d{dd-MMM-yyyy HH:mm:ss,SSS} [%t] %p %c - %m%n");
       	
    	RollingFileAppender appender = null;
		try{
			System.out.println("logDir :: "+logDir);
	    	// If the appender cannot be created, the logger gets no file output.
	    	appender = new RollingFileAppender(layout, logDir+"/upgrade.log");
		}catch (Exception ioe){
			System.out.println( "Exception "+ioe);
		}
		if(appender != null){
			appender.setMaxBackupIndex(10);
			appender.setMaxFileSize("1MB");
		}
		
		// The logger is named after the log directory path, so two homes would give two separate
		// loggers.
		thisLogger = Logger.getLogger(logDir);
		if(appender != null)
			thisLogger.addAppender(appender);
	
		// Values outside 0 to 4 set no level, and the logger then inherits the level of its
		// parent.
		switch (logLevel){ 
			case 0:
				thisLogger.setLevel(Level.OFF);
				break;
			case 1:
				thisLogger.setLevel(Level.INFO);
				break;
			case 2:
				thisLogger.setLevel(Level.ERROR);
				break;
			case 3:
				thisLogger.setLevel(Level.DEBUG);
				break;
			case 4:
				thisLogger.setLevel(Level.ALL);
				break;
		}
	}
	
	public static Logger getLogger(){
		String yespayhome = System.getProperty("MELVIRO_HOME");
		if (yespayhome == null)
			yespayhome = ".";
		if(upgradeLog==null){
			upgradeLog = new UpgradeLogger(yespayhome);
	    }
		return upgradeLog.thisLogger;
	}
}
