/*
 * Shows a startup splash window while a payment terminal transaction manager is created in the
 * background, then hands control to a system tray icon. main reads the instance number and, on the
 * event dispatch thread, builds the frame: the constructor loads message bundles for the
 * configured locale, lays out the splash, and initialize records this process ID in a properties
 * file shared with a monitor process. initialize then checks the base and instance directories and
 * starts TransactionManagerInitializer, which stores the manager in tmMap, hides the splash and
 * adds the tray menu. Failures show an error (or skip it in kiosk mode) and end the process
 * through closeEasyVMonitor, which kills the monitor process and resets both stored PIDs. A
 * shutdown hook closes every manager held in tmMap.
 */
package yes.yeseft.server.swingevt;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;


import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.plugins.impl.XMLConfigurationReader;
import yes.yeseft.server.plugins.interfaces.JVTClassFactory;
import yes.yeseft.server.plugins.objects.Configuration;

/**
 * This is the initial easy v terminal class started to initialize and create instance for  EasyVTerminal
 * 
 */

public class InitializingEVT extends JFrame {
    
	/**
	 * Sentinel compared with the configured background colour and with the transaction manager's
	 * RED and GREEN values; a match selects the look and feel or a raised bevel border instead of
	 * an explicit RGB colour.
	 */
	private static int DEFAULT_COLOR_CODE = -2147483633;
	// Variables declaration
	public static int instance;
	
	/**
	 * Filled by setprocessId with the tokens of the runtime name split at '@'; only index 0 is
	 * written to the properties file.
	 */
	String[] cmds = new String[2];
	String processid;
	/**
	 * Path of the properties file shared with the monitor process; set in initialize and read and
	 * rewritten by setprocessId and closeEasyVMonitor.
	 */
	String properfile = null;
	
	/**
	 * Read from the XML configuration in initComponents, defaulting to 1; when it equals
	 * entryModeKiosk (4), error dialogs are skipped and tray window buttons are hidden rather than
	 * greyed out.
	 */
	public static int ENVIRONMENT;
	private int entryModeKiosk =4;
	JVTClassFactory classFactory;
	String nameOS1="Win";
	private ResourceBundle messages = null;
	private ResourceBundle secondarymsg = null;
	protected Locale currentLocale = null;
	public static boolean comport=false;
	/**
	 * Consulted only when manager creation fails with an empty message: false selects the COM port
	 * error text.
	 */
	public static boolean isPinpadConncted=true;
	/**
	 * Maps a country code to the language code used for the secondary message bundle.
	 */
	private HashMap languageMap = null;
	public String seclangua=null;	

	Configuration config;
    
	private UIManager.LookAndFeelInfo[] looks;
	private int intLAF;
	private String strLAF;
	
    /** Creates new form InitializingEVT */
    public InitializingEVT() {
    	// messageResourceLoad must run first: initComponents takes its label texts from
    	// MessageResource, and initialize reads config, which is set there.
    	messageResourceLoad();
        initComponents();
        toFront();
    }
    
    

    /**
     * The index starts at 2 and becomes (2 + 1) modulo the installed count, so with four look and
     * feels index 3 is used and with three it wraps to index 0; a failure to set it is only
     * printed.
     */
    public void initLookAndFeel()
    {	
	// start search for LAF at index 2      	        
		intLAF=2;
		looks = UIManager.getInstalledLookAndFeels();
		intLAF= ((intLAF+1) % looks.length);
		try {
		   UIManager.setLookAndFeel(looks[intLAF].getClassName());
		   SwingUtilities.updateComponentTreeUI( this );
		} catch (Exception ex) { ex.printStackTrace(); }	
    }
    /**
     * Builds the class factory and configuration, then loads the secondary and primary message
     * bundles; language and country default to "en" and "CA" when the configuration returns null.
     */
    public void messageResourceLoad()
    { 
    	classFactory = new EVTClassFactory(initializingEVT);
		// Kept in config for initialize, which reads the colour, always-on-top flag and base
		// directory from it.
		config = classFactory.getConfiguration();
		String language = config.getLanguage(null) == null?"en" : config.getLanguage(null);
		String country = config.getCountry(null) == null?"CA" : config.getCountry(null);
		
		System.out.println("Value of Language in initilizeServer: "+language);
		System.out.println("Value of country in initilizeServer: "+country);
		languageMap = new HashMap();
		languageMap.put("AU","at"); //Austria
		languageMap.put("CZ","cz");
		languageMap.put("GE","de");
		languageMap.put("FI","fi");
		languageMap.put("NL","nl");
		languageMap.put("HU","hu");
		languageMap.put("NO","no");
		languageMap.put("PL","pl");
		languageMap.put("SE","se");
		languageMap.put("FR","fr");
		languageMap.put("FR","fr");
		languageMap.put("SW","de"); //Swiss
		languageMap.put("BL","fl"); 
		languageMap.put("FR","fr"); //France
		

		try {
			// A secondary bundle is loaded only when the country is a key of languageMap; for
			// example country "SE" gives seclangua "se" and locale se_SE, while "CA" loads no
			// secondary bundle.
			if(languageMap!=null && languageMap.size() > 0) {
				if((String)languageMap.get(country)!=null) {
					seclangua =(String) languageMap.get(country);
					if (seclangua != null && !seclangua.equals("")) {
						System.out.println("--------------------"+seclangua);
						setSeclangua(seclangua);
					}
					currentLocale = new Locale(seclangua, country);
					secondarymsg = ResourceBundle.getBundle("JVTMessageBundle", currentLocale);
					MessageResource.loadSecondry("JVTMessageBundle",currentLocale);
				}//check if countryCode is Contains languagesmap
			}//check language Map Size
		
			
			// English with one of the listed European countries becomes en_CA, French with SW or
			// BL becomes fr_FR, and anything else keeps the configured pair; for example en/SE
			// gives en_CA, fr/BL gives fr_FR and de/AT stays de_AT.
			if(language.equals("en") && (country.equals("AT") || country.equals("PL") || country.equals("FR") || country.equals("SE") ||country.equals("CZ") || country.equals("HU") || country.equals("NO") || country.equals("FI") ||country.equals("AU") || country.equals("NL") ||country.equals("GE"))) {  
				country="CA"; 
				currentLocale = new Locale(language, country);
			} else if(language.equals("fr") && (country.equals("SW") || country.equals("BL"))) { 
				country="FR";
				currentLocale = new Locale(language, country);
			} else {
				currentLocale = new Locale(language, country);
			}
			// ResourceBundle.getBundle throws MissingResourceException when no bundle is found;
			// that, or a failure in the secondary loading above, moves to the catch, which loads
			// the primary bundle for Locale.CANADA instead.
			messages = ResourceBundle.getBundle("JVTMessageBundle", currentLocale);
			MessageResource.load("JVTMessageBundle",currentLocale);
			
		}catch(Exception e) {
			
			try {
			currentLocale= new Locale(language, country);
			currentLocale=Locale.CANADA;
			// Canada also becomes the JVM default locale here; a second failure only prints a line
			// and leaves messages unset.
			Locale.setDefault(currentLocale);
			messages = ResourceBundle.getBundle("JVTMessageBundle",currentLocale);
			MessageResource.load("JVTMessageBundle",currentLocale);
			}catch(Exception ex) {
				System.out.println("--Exception when not pick default--");
				
			}
		} //catch for exception
} // end of messageResourceLoad method.
    
    private JPanel jPSplash;
    private JLabel lblPicture1;
    private JLabel lblStarting;
    private JLabel lblStatus;

    /**
     * Reads the environment mode from the XML configuration under the home directory and builds
     * the splash panel with absolute positioning.
     */
    private void initComponents() {
		// The home directory prefers the system property, then the environment variable, then ".";
		// initialize later reassigns it from the environment variable alone.
		melviroHome=System.getProperty("MELVIRO_HOME", System.getenv("MELVIRO_HOME"));
		if(melviroHome==null){
			melviroHome=".";
		}
		String configurationFile = melviroHome+"/conf/YESEFTConfiguration.xml";
		Configuration tempConfiguration = new XMLConfigurationReader(configurationFile).readConfig();
		ENVIRONMENT = tempConfiguration.getEnvironment(1);
	
        // The window cannot be closed by the user; the process ends only through the System.exit
        // calls in this class.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        jPSplash = new JPanel();
        lblStarting = new JLabel();
        lblPicture1 = new JLabel();
        lblStatus = new JLabel();
        getContentPane().setLayout(new AbsoluteLayout());
        jPSplash.setLayout(new AbsoluteLayout());
       
        String starting =MessageResource.getMessage("startingEVT","Starting EVT");
        // use a smaller font for long (translated) texts
        if(starting.length() > 32)
        {
    		lblStarting.setFont(new Font("Microsoft Sans Serif", 1, 14));
    	}
    	else
    	{
    		lblStarting.setFont(new Font("Microsoft Sans Serif", 1, 16)); 
    	}
		lblStarting.setHorizontalAlignment(SwingConstants.CENTER);
		lblStarting.setText(starting);
		lblStarting.setHorizontalAlignment(SwingConstants.CENTER);
		
		jPSplash.add(lblStarting,new AbsoluteConstraints(10, 80, 300, -1));
		lblPicture1.setIcon(new ImageIcon(melviroHome+"/images/emboss_logo_small.JPG"));
		lblPicture1.setBorder(BorderFactory.createBevelBorder(SwingConstants.VERTICAL));
        jPSplash.add(lblPicture1,new AbsoluteConstraints(20, 160, -1, 30));
        lblStatus.setFont(new Font("Microsoft Sans Serif", 0, 12)); // NOI18N
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatus.setText(MessageResource.getMessage("creatingPaymentSubsystem","Creating Payment Subsystem"));
		jPSplash.add(lblStatus, new AbsoluteConstraints(10, 110, 290, -1));
        // The splash panel occupies a 320 by 210 area at the top left of the content pane.
        getContentPane().add(jPSplash,new AbsoluteConstraints(0, 0, 320, 210));
        Dimension dim = this.getToolkit().getScreenSize();
        // This runs before pack, while the new frame still has size 0 by 0, so its top left corner
        // lands at one third of the screen, e.g. (640, 360) on a 1920 by 1080 screen.
        this.setLocation(dim.width/3-this.getWidth()/3, dim.height/3-this.getHeight()/3);
        // setUndecorated is only allowed before the frame becomes displayable, and pack makes it
        // displayable, so this call must come first.
        setUndecorated(true);
        pack();
    }
    
    /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
       try
       {
           // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one
           // NumberFormatException; both leave instance at 0.
           instance = Integer.parseInt(args[0]);
       }
       catch(Exception t)
       {
          instance = 0;
       }

       // Frame construction and initialize both run on the event dispatch thread.
       EventQueue.invokeLater(new Runnable() {
           public void run() {
        	   initializingEVT=new InitializingEVT();
               initializingEVT.initialize(initializingEVT);
               
           }
       });
  }
    
    /**
     * The parameter shadows the static field; main passes that same frame, so both names refer to
     * one window.
     */
    public void initialize(InitializingEVT initializingEVT) {
		melviroHome=System.getenv("MELVIRO_HOME");
		if(melviroHome==null){
			melviroHome=".";
		}
		properfile=melviroHome+"/properties/easyvmonitor-config.properties";
		// Records this JVM's process ID as EasyVTerminalPID before any check can end the process.
		setprocessId();
		
		boolean AlwaysOnTop_g = config.getAlwaysOnTop(false);
		
		// The setting is an integer string; new Integer throws NumberFormatException for a
		// non-numeric value, which propagates out of initialize. Any value other than the sentinel
		// is converted to RGB and painted on the splash.
		int color=new Integer(config.getBackGroundColor("16777215")).intValue();
		if(color == DEFAULT_COLOR_CODE)
		{
			initializingEVT.initLookAndFeel();
		}
		else
		{
			ColorUtility colorUtility = new ColorUtility();
			int[] rgb = colorUtility.getRGBColor(config.getBackGroundColor("16777215"));
			setColor(rgb[0], rgb[1], rgb[2]);
		}
		initializingEVT.setAlwaysOnTop(AlwaysOnTop_g);
		
		initializingEVT.setVisible(true);
		
		String basePropertiesDir =config.getBaseDirectory("");
		File baseFile = new File(basePropertiesDir);
		// A missing base directory ends the process with status 0; only outside kiosk mode is an
		// error dialog shown first, with always-on-top cleared so the dialog is not covered by the
		// splash.
		if(!baseFile.isDirectory()){
			if(ENVIRONMENT != entryModeKiosk){

			initializingEVT.setAlwaysOnTop(false);
			JOptionPane.showMessageDialog(this, MessageResource.getMessage("baseDirNtExist","Base dir doesn't exist..."), "YESEFTInterface", JOptionPane.ERROR_MESSAGE);
			}
			System.exit(0);
		}
		loadCurrencyCodes(basePropertiesDir+"/properties/currency.codes.properties");

		DecimalFormat df = new DecimalFormat("00");
        		
        File configDir;
        // Instance 0 uses the base directory itself; others use a two-digit suffix, e.g. instance
        // 3 gives INSTANCE_03 and 12 gives INSTANCE_12.
        if(instance == 0)
        	configDir = new File(basePropertiesDir);
        else
        	configDir = new File(basePropertiesDir+"/INSTANCE_"+df.format(instance));

        if(!configDir.exists() || !configDir.isDirectory()){
			if(ENVIRONMENT != entryModeKiosk){

			JOptionPane.showMessageDialog(this, MessageResource.getMessage("instanceDirNtExist","Instance dir doesn't exist..."), "YESEFTInterface", JOptionPane.ERROR_MESSAGE);
			}	

			System.exit(0);
		}
			// A null placeholder is stored under the instance key; the initializer thread replaces
			// it with the created manager.
			tmMap.put(new Integer(instance), null);
        	TransactionManagerInitializer starter = new TransactionManagerInitializer();
        	Thread t = new Thread(starter);
			// The manager is built on its own thread; the dispatch thread then waits one second
			// before registering the shutdown hook.
			t.start();
			try {
				Thread.sleep(1000);
			}catch (InterruptedException ie){}

		// Register the shutdown handler as a shutdown hook.
		Thread shutThread = new Thread(new ShutdownHandler());
		// The hook also runs on every System.exit call in this class, so each manager in tmMap is
		// closed then.
		Runtime.getRuntime().addShutdownHook(shutThread);
    }
    
    /**
     * Loaded from currency.codes.properties in the base directory; stays empty when loading fails.
     */
    private Properties currencyCodes = new Properties();
    /**
     * Maps an instance number to its transaction manager.
     */
    private HashMap tmMap = new HashMap();
    private String melviroHome=null;
    
    /**
     * The single splash frame, assigned in main.
     */
    private static InitializingEVT initializingEVT;
    /**
     * Window created by the tray Show action when the manager holds none.
     */
    private ShowEVTWindow evtWindow;
    /**
     * Assigned by the initializer thread; read by the tray actions, closeEVT and
     * displayCommPortError.
     */
    EVTTransactionManager txnManager;
    
    /**
     * Called by the initializer thread after the manager is built; when the platform has no system
     * tray only a message is printed and no icon is added.
     */
    public void putIconOnSystemTray() {
        if (SystemTray.isSupported()) {
             
            final SystemTray tray = SystemTray.getSystemTray();
            Image image = Toolkit.getDefaultToolkit().getImage(melviroHome+"/images/emboss16x16.jpg");
            PopupMenu menu = new PopupMenu();
            MenuItem show = new MenuItem(MessageResource.getMessage("show","Show"));
            MenuItem hide = new MenuItem(MessageResource.getMessage("hide","Hide"));
            MenuItem exit = new MenuItem(MessageResource.getMessage("exit","Exit"));
            
            
            MouseListener mouseListener = new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }                 

                public void mouseEntered(MouseEvent e) {
                }                 

                public void mouseExited(MouseEvent e) {
                }                 

                public void mousePressed(MouseEvent e) {
                }                 

                public void mouseReleased(MouseEvent e) {
                }                 
            };             
            
            // One listener serves the three menu items and dispatches on the event source; it is
            // also added to the tray icon, whose events carry the TrayIcon as source and so match
            // no branch.
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Exit with a manager kills the instance printer process, resets the terminal
                    // display, closes the manager and calls closeEasyVMonitor, which ends the
                    // process; without a manager the process exits directly.
                    if(e.getSource() == exit)
                    {
                    	if(txnManager != null)
                    	{
                    		String printerCommand =txnManager.getInstancePrinterString(instance);
                        	if(printerCommand ==null || printerCommand.trim().equals(""))
                        	{
                        		printerCommand = melviroHome;                        		
                        	}
                        	// Runtime.exec(String) splits the command on whitespace including
                        	// tabs, giving taskkill, /im, the process name and /f; a blank printer
                        	// string falls back to the home directory path.
                        	String command1 = "taskkill\t/im\t"+printerCommand+" /f";                        	
                            try {
                                    Runtime.getRuntime().exec(command1);
                                    System.out.println("Kill process Successfully");
                            } catch(Exception ex) {
                            		ex.printStackTrace();
                            }
                            // Display errors are ignored so the manager is still closed and the
                            // process still exits.
                            try{
                            	if(txnManager.iPP350 || txnManager.iPP350_CTLS)
                            	{
                            		txnManager.terminalTxnCommandsiPP350.serialPort.setTimeOut(1000);
									String msg = MessageResource.getMessage("welcomeMsg","WELCOME");
                            		txnManager.terminalTxnCommandsiPP350.displayText("", msg, "","");
                            	}
                            }catch (Exception ex) {}
                    		txnManager.close();
                    		closeEasyVMonitor();
                    	}
                    	System.exit(0);
                    }
                	// Show reuses the window registered with the manager or builds one, copying
                	// the watermark, positioning it, applying the colour or bevel border and
                	// disabling Cancel, then registers it with the manager.
                	if(e.getSource() == show)
                	{
                		evtWindow=EVTTransactionManager.GetWindowFrame();
                		if(evtWindow==null)
                		{                                      
                			ShowEVTWindow.WATERMARK=EVTTransactionManager.WATERMARK;
                			evtWindow=new ShowEVTWindow();
                			evtWindow.setEVTPosition();
                			// Only RED and GREEN are compared with the sentinel; BLUE is used only
                			// when a colour is applied.
                			if(txnManager.RED==DEFAULT_COLOR_CODE && txnManager.GREEN==DEFAULT_COLOR_CODE)
							{
								evtWindow.jPanel4.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
							}
							else
								evtWindow.setColor(txnManager.RED,txnManager.GREEN, txnManager.BLUE);
							evtWindow.setVisible(true);
							evtWindow.btCancel.setForeground(new Color(153,153,153));
							evtWindow.btCancel.setEnabled(false);
							// We have to deactivate the other buttons also
							if(ENVIRONMENT != entryModeKiosk) 
							{
								evtWindow.btAccept.setForeground(new Color(153,153,153));
								evtWindow.btAccept.setEnabled(false);
								evtWindow.btCashBackNo.setForeground(new Color(153,153,153));
								evtWindow.btCashBackNo.setEnabled(false);
								evtWindow.btReject.setForeground(new Color(153,153,153));
								evtWindow.btReject.setEnabled(false);
								evtWindow.DuplicateReceipt.setForeground(new Color(153,153,153));
								evtWindow.DuplicateReceipt.setEnabled(false);
								evtWindow.ContinueButton.setForeground(new Color(153,153,153));
								evtWindow.ContinueButton.setEnabled(false);
								evtWindow.btCashBackYes.setForeground(new Color(153,153,153));
								evtWindow.btCashBackYes.setEnabled(false);
								evtWindow.pinBypassButton.setForeground(new Color(153,153,153));
								evtWindow.pinBypassButton.setEnabled(false);
								evtWindow.btManualEntry.setForeground(new Color(153,153,153));
								evtWindow.btManualEntry.setEnabled(false);
							}
							else 
							{
								evtWindow.btAccept.setVisible(false);
								evtWindow.btReject.setVisible(false);
								evtWindow.btCashBackNo.setVisible(false);
								evtWindow.DuplicateReceipt.setVisible(false);
								evtWindow.ContinueButton.setVisible(false);
								evtWindow.btCashBackYes.setVisible(false);
								evtWindow.btManualEntry.setVisible(false);
								evtWindow.pinBypassButton.setVisible(false);
							}
							EVTTransactionManager.SetWindowFrame(evtWindow);
						
                		}
                		else
                		{
                			evtWindow.setVisible(true);
                		}
                	}
                	// Hide prefers the window registered with the manager and falls back to the
                	// one created by Show; if neither exists nothing happens.
                	if(e.getSource()==hide)
                	{
                	ShowEVTWindow	evtWindow1=EVTTransactionManager.GetWindowFrame();
                		if(evtWindow1==null && evtWindow!=null)
                		{                                      
                			evtWindow.setVisible(false);
							EVTTransactionManager.SetWindowFrame(evtWindow);
                		}
                		else if(evtWindow1!=null)
                		{
                			evtWindow1.setVisible(false);EVTTransactionManager.SetWindowFrame(evtWindow1);
                		}
                	}
                }

            };             

            
            
            show.addActionListener(actionListener);             
            menu.add(show);
            hide.addActionListener(actionListener);             
            menu.add(hide);
            
            exit.addActionListener(actionListener);             
            menu.add(exit);
            String instaceNo ="";
            
            // The tooltip gets no suffix for instance 0, "_07" for instance 7 and "_15" for
            // instance 15.
            if(instance!=0) {
            	if(instance<10) instaceNo="_0"+ String.valueOf(instance);
            	else instaceNo="_"+ String.valueOf(instance);
            }
            		
            TrayIcon trayIcon = new TrayIcon(image, "Powered By Examplesoft"+instaceNo, menu);            
            trayIcon.setImageAutoSize(true);
            trayIcon.addActionListener(actionListener);
            trayIcon.addMouseListener(mouseListener);
            
            try {
                  // tray.add throws AWTException when the tray is unavailable; it is only printed.
                  tray.add(trayIcon);                 
            } catch (AWTException e) {
                  e.printStackTrace();        
            }
        } else {
            System.out.println("tray not supported");
        }
    }
    /**
     * Fills the splash panel with the colour and draws a 4 pixel line border in the same colour.
     */
    public void setColor(int red,int green,int blue)
    {
		jPSplash.setBackground(new java.awt.Color(red, green, blue));
		jPSplash.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(red, green, blue), 4));
    }
    
    
	/**
	 * Long error messages wrap at 90 characters per line when shown through this pane.
	 */
	class NarrowOptionPane extends JOptionPane {
		public int getMaxCharactersPerLineCount() {
			return 90;
		}

	}
    
    /**
     * Reads EasyVMonitorPID, kills that process when it is above 0, then writes both PID keys as
     * "0"; every path, including the finally block, calls System.exit, so the method never returns
     * normally.
     */
    public void closeEasyVMonitor(){
		Properties props1 = new Properties();
		String processid1=null;
		FileInputStream fin=null;
		FileOutputStream fout = null;
		String nameOS="os.name";
		nameOS1 = System.getProperty(nameOS);
		try{
			try{
					 fin = new FileInputStream(properfile);
					 props1.load(fin);
					 
				}
			catch(IOException io){
				System.out.println("Unable to load easyvmonitor-config.Property sfile");
				fin.close();
				System.exit(0);
			}
			processid1 = props1.getProperty("EasyVMonitorPID");
			// A missing or non-numeric EasyVMonitorPID throws here; the exception is not an
			// IOException, but the finally block still ends the process.
			int pid=Integer.parseInt(processid1.trim());
			if(pid>0){
				String command1 = "";
				if(nameOS1!=null && nameOS1.length()>0){
	      	         // The first three characters of os.name choose the command: "Windows 10"
	      	         // gives "Win" and taskkill, "Linux" gives "Lin" and kill -9; an empty os.name
	      	         // also uses taskkill.
	      	         String nameOS2=nameOS1.substring(0,3);
	      	         if(!nameOS2.equals("Win"))
	      	        	 command1 = "kill -9 "+pid+"";
	      	         else
	      	        	 command1 = "taskkill /pid "+pid+" /f"; 
	      	         }
				else
					command1 = "taskkill /pid "+pid+" /f";
	      	     
					try {
						 	Runtime.getRuntime().exec(command1);
						 	System.out.println("Kill process Successfully");
					} catch(Exception ex) {
							System.out.println("Enter in Exception");
							System.exit(0);
							fin.close();
							
					}
			 }
			
			fout = new FileOutputStream( properfile );
					
					try{
						// A stored value of 0 makes the pid > 0 check skip the kill on the next
						// call.
						props1.setProperty("EasyVMonitorPID", "0");
						props1.setProperty("EasyVTerminalPID", "0");
						props1.store( fout, null ); 
					}
					catch(IOException io){
						System.out.println("Enter in IOException");
						System.exit(0);
					}
					 
				
			}
			catch(IOException ioe){
				System.out.println("Enter in Exception");
				
				System.exit(0);

			}  
			finally {
				   try{
					   fin.close();
					   fout.flush();
					   fout.close();
					   System.exit(0);
				   }
				   catch(Exception ex){
					   System.exit(0);
				   }
			   }
	}
    /**
     * Stores this JVM's process ID under EasyVTerminalPID, keeping any other keys already in the
     * file.
     */
    private void setprocessId()          
	  { 
		  
		  int i=0;
		 
		  FileInputStream fin=null;
		  FileOutputStream fout = null;
	      Properties props1 = new Properties();
		 	  
		 try
		 {
				 // the runtime name has the form pid@host
				 String name = ManagementFactory.getRuntimeMXBean().getName();
				 // For example "4242@kiosk" yields cmds {"4242", "kiosk"} and
				 // EasyVTerminalPID=4242.
				 StringTokenizer inputTokenizer = new StringTokenizer(name,"@");
				 while (inputTokenizer.hasMoreElements()) {
					  String line = inputTokenizer.nextToken();
					  cmds[i] = line;
					  i++;
						 }
			
					 try {
						
						 fin = new FileInputStream(properfile);
						 props1.load(fin);
					 }
					 catch(IOException io){
						 // When the file cannot be read, loading is skipped and the store below
						 // writes a new file holding only this key.
						 System.out.println("Unable to load easyvmonitor-config.Property file");
					 }	
				
				try{
					props1.setProperty("EasyVTerminalPID", cmds[0]);
					fout = new FileOutputStream( properfile );
					props1.store( fout, null ); 
				}
				catch(IOException ioe){
					System.out.println("Exception in set EasyVTerminalPID");
				}
					
			}
		 	catch(Exception ex){
		
			System.out.println(" Exception in setprocessId");
		
            }
			finally {
				// Stream errors while closing are ignored.
				try{
					if(fin!=null) fin.close();
					fout.flush();
					fout.close();
					}
				catch(Exception ex){}
			}		
}
    
    /**
     * Inner class that will perform the initialization of the transaction manager in a
     * separate thread.
     *
     */
    class TransactionManagerInitializer implements Runnable {

        /**
         * Every path sets done to true, so the loop body runs once: success stores the manager,
         * hides the splash, adds the tray icon and sleeps 3 seconds; any exception, even one after
         * the manager exists, reports and ends the process.
         */
        public void run() {
            boolean done = false;
            int trycount = 0;

            while(!done) {
                    
                try{                    
					txnManager = new EVTTransactionManager(classFactory,initializingEVT);
                    done = true;
                    tmMap.put(new Integer(instance), txnManager); //put the transaction manager obj into the map.
					initializingEVT.setVisible(false);
                    putIconOnSystemTray();
					
					Thread.sleep(3000);
                }
                catch(Exception e) {
                    System.out.println("Unable to create instance "+instance+". Reason "+e);
                    initializingEVT.setAlwaysOnTop(false);
                    String message=e.getMessage();
                    done = true;
                   
                    message = e.getMessage();
					// An empty message gives the COM port text when isPinpadConncted is false,
					// otherwise the generic text; a message containing NoSuchPort or PortInUse
					// gets its specific text, e.g. "PortInUseException: COM3" gives the
					// port-in-use text; anything else is the generic text plus the original
					// message.
					if (message == null || message.equals("")) {if(!isPinpadConncted){
            						message = MessageResource.getMessage("comPortError"," Unable to open easyvterminal, Please check COM port...");
            			}else{
            						if(message == null)
            							message = "";
                                message = MessageResource.getMessage("unableToInitializeEVT","Unable to initialize EasyVTerminal")+"\n"+ message;
                        }}
                    else if (message.contains("NoSuchPort")){
                         message = MessageResource.getMessage("NoSuchPortException"," Comm port error : No such Port.");
                    }else if (message.contains("PortInUse")){ 
                    	message = MessageResource.getMessage("PortInUseException","Comm port error :Port is already in use.");
					}else
                        message = MessageResource.getMessage("unableToInitializeEVT","Unable to initialize EasyVTerminal")+"\n"+ message;
                   
                
                    // Kiosk mode skips the dialog; both modes then close any manager and end the
                    // process through closeEasyVMonitor.
                    if(ENVIRONMENT != entryModeKiosk){

					NarrowOptionPane optionPane = new NarrowOptionPane();
					optionPane.setMessage(message);
					optionPane.setMessageType(javax.swing.JOptionPane.ERROR_MESSAGE);
					JDialog dialog = optionPane.createDialog(null, "YESEFTInterface");
					dialog.setVisible(true);
                    }	

                    e.printStackTrace();
                    done = true;
                    if(txnManager != null)
                    {
                	txnManager.close();
                    }
                    closeEasyVMonitor();
                    System.exit(0);
                 }//end Of catch
            }//end of while
        }
		}
    
    /**
     * Inner class that will handle the shutting down of the application and close the
     * transaction manager instances.
     *
     */
    protected class ShutdownHandler implements Runnable {
        
        public ShutdownHandler() {
            
        }
        
        /**
         * Closes each manager in tmMap and then waits 500 ms; an exception from any entry stops
         * the loop and is printed.
         */
        public void run() {
            try {
	                EVTTransactionManager tm = null;
	                Iterator iter = tmMap.values().iterator();
	                while(iter.hasNext()) {
	                    tm = (EVTTransactionManager)iter.next();
	                    tm.close();
	                }
                try { Thread.sleep(500); }catch(InterruptedException ie) {}
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * A failure is printed and leaves currencyCodes as loaded so far.
	 */
	private void loadCurrencyCodes(String currencyCodeFileName) {
		try {
			FileInputStream fis = new FileInputStream(currencyCodeFileName);
			currencyCodes.load(fis);
			fis.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the splash status line shown under the starting text.
	 */
	public void setStatus(String status) {
		lblStatus.setText(status);
	}
	
	/**
	 * Requires txnManager to be set; ends the process through closeEasyVMonitor.
	 */
	public void closeEVT() {
		txnManager.close();
                closeEasyVMonitor();
		System.exit(0);
	}
	public static boolean isComPort() {
		return comport;
	}
	public static void setComPort(boolean comPort) {
		InitializingEVT.comport = comPort;
	}
    
    public void setSeclangua(String seclanguage){
    	seclangua=seclanguage;
    }
	public String getSeclangua(){
    	return seclangua;
    }
	
/**
 * Acts only while the splash is visible: outside kiosk mode it shows a modal always-on-top error
 * dialog, in kiosk mode it overwrites logs/evterr.txt with the message, then closes any manager
 * and ends the process.
 */
public void displayCommPortError() {
		
				if(initializingEVT.isVisible()) {

		if(ENVIRONMENT != entryModeKiosk)
		{	
		JOptionPane pane = new JOptionPane(MessageResource.getMessage("comPortError","Unable to open easyvterminal, Please check COM port..."),JOptionPane.ERROR_MESSAGE);
		JDialog dialog = pane.createDialog(MessageResource.getMessage("yeseftInterface","YESEFTInterface"));
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		}	
		else {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(melviroHome+"/logs/evterr.txt"));
			fos.write(new String("Unable to open easyvterminal, Please check COM port...").getBytes());
			fos.flush();
			fos.close();
			} catch (IOException ioe) {
			}
		}
			if (txnManager != null) {
				txnManager.close();
			}
			initializingEVT.closeEasyVMonitor();
			System.exit(0);
				}
			
		}
}
