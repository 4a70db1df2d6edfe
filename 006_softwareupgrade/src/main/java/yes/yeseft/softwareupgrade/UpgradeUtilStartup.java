/*
 * Headless entry point: it picks a Spring XML bean file by operating system, fetches the
 * "UpgradeManager" bean and runs a single upgrade. It then exits the JVM with status 0 whatever
 * the upgrade returned.
 */
package yes.yeseft.softwareupgrade;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class UpgradeUtilStartup
{
	public static void main(String[] argv)
	{
		Log logger = LogFactory.getLog(UpgradeUtilStartup.class);
		logger.info("Entering Main");

		String nameOS = System.getProperty( "os.name" );
		ApplicationContext context;
		// Any os.name starting with "LIN", in any case, loads the Linux bean definitions; every
		// other name, or a missing one, falls back to beans.xml.
		if( (nameOS != null) && (nameOS.length() > 0)
				&& (nameOS.toUpperCase().startsWith( "LIN" )) )
		{
			context = new ClassPathXmlApplicationContext("beans-Linux.xml");
		}
		else
		{
			context = new ClassPathXmlApplicationContext("beans.xml");
		}
		
		UpgradeManager upgradeManager = (UpgradeManager)context.getBean("UpgradeManager");
		upgradeManager.upgrade();
		
		System.exit(0);
	}

}
