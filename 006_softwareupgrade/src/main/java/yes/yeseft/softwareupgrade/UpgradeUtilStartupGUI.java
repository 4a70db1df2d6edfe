/*
 * Swing front end for the upgrade: main parses flags, and initialize builds a small window, loads
 * the OS-specific Spring context and starts two threads. One thread runs the upgrade and the other
 * animates a status label from the tracker shared with the UpgradeManager bean. When the upgrade
 * finishes, upgradeDone may relaunch the application or its services using paths from that bean,
 * then exits the JVM. Flags set before initialize decide whether the window is shown, whether the
 * exit waits and which relaunch steps run.
 */
package yes.yeseft.softwareupgrade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import yes.yeseft.softwareupgrade.impl.UpgradeLogger;

public class UpgradeUtilStartupGUI extends JFrame
{
    UpgradeManager upgradeManager;
    Logger logger = null;
    ProgressTracker progressTracker;
    JLabel lblStatus;
    ApplicationContext context;
    /**
     * These flags are filled from command-line switches in main and must be set before initialize,
     * because initialize and upgradeDone read them.
     */
    boolean restart = false;
    boolean automode = false;
    boolean startAsService = false;
    /**
     * Static, so a value written through the instance setters is shared class-wide.
     */
    public static boolean manualMode = false;
    public static String patchFileName; 

    /**
     * logger must be assigned before this call because it is used here. lblStatus is created first
     * because the tracker's Swing callback writes to it. progressTracker is read from the bean
     * before the tracker thread starts.
     */
    public void initialize()
    {
        lblStatus = new JLabel("");
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel contentPane = new JPanel();
        setContentPane(contentPane);
        BorderLayout layout = new BorderLayout();
        setLayout(layout);
        logger.info("Entering GUIMain");

        String nameOS = System.getProperty( "os.name" );
        if( (nameOS != null) && (nameOS.length() > 0) &&  (nameOS.toUpperCase().startsWith( "LIN" )) )
        {
            context = new ClassPathXmlApplicationContext("beans-Linux.xml");
        }
        else
        {
            context = new ClassPathXmlApplicationContext("beans.xml");
        }

        upgradeManager = (UpgradeManager)context.getBean("UpgradeManager");
        progressTracker = upgradeManager.getProgressTracker();

        // The upgrade runs off the event thread; its boolean result goes to upgradeDone, which
        // ends the process.
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                upgradeDone(upgradeManager.upgrade());
            }
        });

        add(lblStatus, BorderLayout.CENTER);
        
        Thread tracker = new Thread(new Tracker());
        tracker.start();
        t.start();

        setTitle("EasyVTerminal Update Installer");
        setSize(500, 120);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame: a 1920x1080 screen with the 500x120 frame gives location (710, 480).
        setLocation((screenSize.width/2) - (getWidth()/2), (screenSize.height/2) - (getHeight()/2));
        // In auto mode the frame is never shown, but both threads still run and the process still
        // exits from upgradeDone.
        if(getAutomode() == false)
        {
            show();
        }
    }

    /**
     * Runs on the upgrade thread. The relaunch steps depend only on the restart and startAsService
     * flags, not on the status passed in.
     */
    public void upgradeDone(boolean status)
    {
    	try{
    		// Outside auto mode, the final status text stays readable for 3 seconds before the
    		// exit. An interrupt just skips the wait.
    		if(automode == false)
    		{    			
    			Thread.sleep(3000);
    		}
    	}catch( Exception e )
    	{
    	}

    	String nameOS = System.getProperty( "os.name" );
    	if( restart )
    	{
    		logger.info("restart");
    		String application = upgradeManager.getApplicationPath();
    		// On Linux the application path is run inside /usr/bin/xterm; elsewhere the path
    		// itself is the command.
    		if( (nameOS != null) && (nameOS.length() > 0) && (nameOS.toUpperCase().startsWith( "LIN" )) )
    		{
    			try
    			{   
    				logger.info("Executing Application in Linux :- "+application);
    				String command = "/usr/bin/xterm " + application;
    				logger.info("Executing Command **## "+command);
    				// exec does not wait for the launched process. Exceptions are only logged, so
    				// the service step and the exit below still run.
    				Runtime.getRuntime().exec(command);
    			}catch(Exception e)
    			{
    				logger.info("Exception "+e);
    			}
    		}
    		else
    		{
    			try
    			{
    				logger.info("Application :- "+application);
    				Runtime.getRuntime().exec(application);
    			}catch(Exception e)
    			{
    				logger.info("Exception "+e);
    			}
    		}
    	}
    	
    	// On Linux the HP server path is run through sh without waiting. On other systems both
    	// service commands run in turn, each waited for before the next starts.
    	if ( startAsService )
    	{
    		logger.info("Start Service");
    		if( (nameOS != null) && (nameOS.length() > 0) && (nameOS.toUpperCase().startsWith( "LIN" )) )
    		{
    			String application = upgradeManager.getApplicationAsServiceHPServerPath();
    			try
    			{
    				logger.info("Application :- "+application);
    				String command = "sh "+application;
    				Runtime.getRuntime().exec( command );
    			}catch(Exception e)
    			{
    				logger.info("Exception "+e);
    			}
    		}
    		else  // for windows service
    		{
    			String jvtServer = upgradeManager.getApplicationAsServiceHPServerPath();
    			try
    			{
    				logger.info("jvtServer :- "+jvtServer);
    				Process pro = Runtime.getRuntime().exec(jvtServer);
    				pro.waitFor();
    			}catch(Exception e)
    			{
    				logger.info("Exception "+e);
    			}
    		
    			String evtServer = upgradeManager.getApplicationAsServiceIFServerPath();
  
    			try
    			{
    				logger.info("evtServer :- "+evtServer);
    				Process pro = Runtime.getRuntime().exec(evtServer);
    				pro.waitFor();

    			}catch(Exception e)
    			{
    				logger.info("Exception "+e);
    			}
    		}
    	}

    	// Ends the whole process, including the Tracker thread's loop.
    	System.exit(0);
    }

    /**
     * Flags are matched exactly and in any order. The argument after -manual becomes the patch
     * file name when present, and it is also checked against the flags on the next iteration.
     */
    public static void main(String[] argv)
    {
        UpgradeUtilStartupGUI me = new UpgradeUtilStartupGUI();
        me.logger = UpgradeLogger.getLogger();
        for(int i=0;i<argv.length;i++)
        {
        	if(argv[i].equals("-auto"))
        	{
        		me.setAutomode(true);
        	}
        	if(argv[i].equals("-restart"))
        	{
        		me.setRestart(true);
        	}
        	if(argv[i].equals("-startAsService"))
        	{
        		me.setStartAsService(true);
        	}
        	if(argv[i].equals("-manual"))
        	{
        		me.setManualMode(true);
        		if(i+1 < argv.length)
        		{
        			me.setPatchFileName(argv[i+1]);
        		}
        	}
        }
        
        me.initialize();
    }

    /**
     * Every 300 ms, advances a four-step dot animation and posts a label update to the Swing event
     * thread. Only that posted runnable touches lblStatus.
     */
    class Tracker implements Runnable
    {
        String last = ".";
        String[] terminators = {".   ", "..  ", "... ", "    "};
        boolean keepRunning = true;

        public void run()
        {
            int counter = 0;
            while (keepRunning)
            {
                try
                {
                    Thread.sleep(300);
                    // counter cycles 1, 2, 3, 0, so "Downloading" shows as "Downloading..  ", then
                    // "Downloading... ", then "Downloading    ", then "Downloading.   ".
                    counter = (counter+1) % terminators.length;
                    last = terminators[counter];
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            String status = getStatusText();
                            // Texts that already end in a period, such as final results, are shown
                            // without the animated suffix.
                            if (status.endsWith("."))
                                lblStatus.setText(status);
                            else
                                lblStatus.setText(status + last);
                        }
                    });
                }
                catch(Exception e)
                {
                    logger.error("Error in Tracker.", e);
                }
            }
        }

        /**
         * Maps the tracker's numeric code to text. Codes 100, 20, 25, 1, 3, 5, 10 and 15 have
         * fixed messages, any other code reads "Updating", and a missing tracker gives an empty
         * string.
         */
        public String getStatusText()
        {
            if (progressTracker != null)
            {
                String statusText = "";
                switch(progressTracker.getStatus())
                {
                    case 100:
                        statusText = "Upgrade Successfull.";
                        break;
                    case 20:
                        statusText = "Upgrade Failed.";
                        break;
                    case 25:
                        statusText = "No Upgrade Available.";
                        break;
                    case 1:
                        statusText = "Initializing";
                        break;
                    case 3:
                        statusText = "Failed to Initialize. Please ensure that EasyVTerminal application is not running.";
                        break;
                    case 5:
                        statusText = "Downloading";
                        break;
                    case 10:
                        statusText = "Download Failed.";
                        break;
                    case 15:
                        statusText = "Extracting";
                        break;
                    default:
                        statusText = "Updating";
                        break;
                }

                return statusText;
            }
            return "";
        }

        /**
         * The loop checks the flag only after each sleep and update, so one more update may follow
         * this call.
         */
        public void stopRun()
        {
            keepRunning = false;
        }
    }
    
    public boolean getRestart()
    {
    	return restart;
    }
    
    public void setRestart(boolean restart)
    {
    	this.restart = restart;
    }

	public boolean getAutomode()
	{
		return automode;
	}

	public void setAutomode(boolean automode)
	{
		this.automode = automode;
	}
	
	public boolean getStartAsService()
	{
		return startAsService;
	}
	
	public void setStartAsService( boolean startAsService )
	{
		this.startAsService = startAsService;
	}
    
    public boolean getManualMode()
	{
		return manualMode;
	}
	public void setManualMode( boolean manual)
	{
		this.manualMode = manual;
	}
	
	public String getPatchFileName()
	{
		return patchFileName;
	}
	public void setPatchFileName (String patchFile)
	{
		this.patchFileName = patchFile;
	}
	   
}
