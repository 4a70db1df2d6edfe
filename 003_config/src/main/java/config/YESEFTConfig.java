/*
 * Swing window that edits the per-instance settings of a card-payment client. The settings are
 * kept as entries in a configuration XML file under melviRoHome and in per-instance properties
 * folders. The constructor wires the listeners and calls setDisplay, which fills the shared panels
 * from entry 0 or writes defaults; choosing an instance reloads the panels through
 * getParitcularInstance. Ok and Apply run doValidations, whose checks set boolean fields that gate
 * setInxml, and setTerminalPropertyfile then rewrites that instance's properties files.
 * getSelectedpinpad derives the pinpad model from terminal.properties into Selectedpinpad, and
 * getComport reads that field, so getSelectedpinpad must run first.
 */
package config;

import yes.util.Hex;
import yes.yeseft.server.plugins.objects.Configuration;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.net.URL;
import javax.swing.Box;
import javax.swing.BoxLayout;

/*
	Configuration window: getting, saving and editing the configurations.
 */

class YESEFTConfig extends JFrame{

	JPanel c5,c2,c3;JButton b1;
	/**
	 * Bottom bar holding the logo label and the Ok, Apply and Cancel buttons. The constructor lays
	 * them out in one row and adds the bar at row 4 of the content pane, below the three panels
	 * that setDisplay adds.
	 */
	JPanel buttons;
	JButton jbOk;
	JButton jbApply;
	JButton jbCancel;
	JLabel picture;
    /**
     * The variable that store the common panel
     */
	Common common = new Common(); 
    /**
     * The variable that store the tabbed pane
     */
	static TabbedPane tabbpane = new TabbedPane(); 	 
    /**
     * The variable that store the instance panel
     */
	Instance instance = new Instance();
    /**
     * The configuration loaded from the XML file
     */
	YESEFTConfiguration config1 = new YESEFTConfiguration(); 
	/**
	 * Reused on every save: setInxml calls its setters with the panel values and passes it to
	 * writer.writeConfig. Because it is a field, any setting not set during a save keeps whatever
	 * an earlier save in this session left in it.
	 */
	Configuration myConfig=new Configuration();
	/**
	 * Filled by Runsoftwareupgrade for each instance other than the selected one. The same object
	 * is refilled on every loop pass before it is written, so each pass overwrites the previous
	 * instance's values.
	 */
	Configuration myConfig1=new Configuration();
    /**
     *  The variable that store the Vx670 printer value loaded from XML file
     */
    /**
     * The variable that store the class path loaded from XML file
     */
    /**
     *  The variable that store the base directory loaded from XML file
     */
	String s;Boolean Vx670Printer;String Classpath,BaseDir;
    /**
     *  The variable that store the print receipt value loaded from XML file
     */
    /**
     *  The variable that store the transaction result mandatory value loaded from XML file
     */
    /**
     *  The variable that store the environment index loaded from XML file
     */
    /**
     *  The variable that store the selected printer name loaded from XML file
     */
	Boolean printreciept,sendtrans;int Envirindex;Object Printer;int getinstant;
    /**
     *  The variable that store the PIN bypass value loaded from XML file
     */
    /**
     *  The variable that store the disable cancel value loaded from XML file
     */
    /**
     *  The variable that store the extended debug value loaded from XML file
     */
    /**
     *  The variable that store the debug value loaded from XML file
     */
    /**
     *  The variable that store the ask gratuity value loaded from XML file
     */
	Boolean Enable,Disable,extendedDebug,Mode,Ask;
    /**
     *  The variable that store the timeout value
     */
    /**
     *  The variable that store the timeout value for checked card
     */
    /**
     *  The variable that store the selected interfacing port
     */
    /**
     *  The variable that store the 'read from folder' for the interfacing method
     */
	String Timeout,CheckedCard;Boolean Combined,Referral;String Port,InputDir;
    /**
     *  The variable that store the 'write to folder' for the interfacing method
     */
    /**
     *  The variable that store the 'receipt directory' for receipt loaded from the XML file
     */
    /**
     *  The variable that store the receipt width
     */
    /**
     *  The variable that store the receipt port number
     */
	String OutputDir;int InterfaceMethod;String Recieptdir,RecieptWidth,RecieptPort;
    /**
     *  The variable that store the value of the send receipt flag
     */
    /**
     *  The variable that store the value for 'show window in full screen' loaded from the XML file
     */
    /**
     *  The variable that store the value for 'show the window always on top' loaded from the XML file
     */
    /**
     *  The variable that store the distance from the top of the screen loaded from the XML file
     */
	Boolean SendReciept,FullScreen,AlwaysTop;String Top,Left;Color Colour;
    /**
     *  The variable that store the font type used in the client window loaded from the XML file
     */
    /**
     *  The variable that store the logo file used in the client window loaded from the XML file
     */
    /**
     *  The variable which store the watermark image loaded from XML file
     */
    /**
     *  The variable which store the value set for using the AVS rules
     */
    /**
     *  The variable which store the value set for AVS details mandatory
     */
    /**
     *  The variable which store the AVS rule index loaded from XML file
     */
	String Cfont,LogoFile,Cimage;Boolean UseAvs,Details;int RuleIndex;
    /**
     *  The variable that store the value for EVT Host
     */
    /**
     *  The variable that store the value for Evt Port
     */
    /**
     *  The variable that store the minutes after which transactions are deleted
     */
	String EvtHost,EvtPort,Deltrans,Result="No Card Reader"; 
	Color obj;
	String Left1,Top1;
	/**
	 * Scratch ints that setInxml and Runsoftwareupgrade assign from parsed text just before
	 * passing them to a setter. Between calls their values carry no meaning and nothing reads them
	 * back.
	 */
	int EvtPort1,Deltrans1,RecieptWidth1,RecieptPort1,Port1,CheckedCard1,Timeout1;
	int Referralmode;
	Boolean Autoupgrad,CheckedUpgrad,Extendpin;
	/**
	 * Holds the pinpad combo selection taken by setInxml, which then casts it to String to decide
	 * the combined-reader flag.
	 */
	Object guipinpad;
	/**
	 * Index of the instance combo, recorded by setInxml. Runsoftwareupgrade reads it to choose
	 * which stored entry receives the panel values. Before the first save in a session it is 0, so
	 * the default instance is treated as the selected one.
	 */
	int getinstant123;
	/**
	 * First COM port, copied from Jcmcomport by setInxml. setTerminalPropertyfile writes it as
	 * smartCardReader.port, and for the serial models it lists it stops with a message when the
	 * value is null.
	 */
	String port12="";
	String selectdPinpadport;
	/**
	 * Second COM port, copied from Jcmcomport1 by setInxml. Only the two-port model uses it,
	 * joined to port12 with a comma, e.g. "COM3" and "COM4" become "COM3,COM4".
	 */
	String port121=" ";
    /**
     *  The variable that store the selected PinPad name loaded from XML file
     */
	String Protermport12,Protermport121,Selectedpinpad;
    /**
     *  The variable that store the selected ComPort1 name loaded from XML file
     */
	String Selectedcomport1="";
    /**
     *  The variable that store the selected ComPort2 name loaded from XML file
     */
	String Selectedcomport2="";
	int pinPadport;
    /**
     *  The variable that store the PinPadPort for the particular instance
     */
	String txpinpadport,setPinpadport;
    /**
     *  The variable that store the ContentPane
     */
	Container jc;
    /**
     *  The variable for GridBagConstraints
     */
	GridBagConstraints c=new GridBagConstraints();
    /**
     *  The variable used for storing the yespayhome path
     */
	String melviRoHome=null;
	/**
	 * Created once in the constructor for the XML path. Every write of an instance entry in this
	 * class goes through its writeConfig(configuration, index) method.
	 */
	XMLConfigurationWriter writer;
    /**
     *  The variable which loads allowSplit from XML
     */
	Boolean allowSplit12 ;
    /**
     *  The variable which loads showConfirmTxnScreen from XML
     */
	Boolean showConfirm12 ;
    /**
     *  The variable which loads WindowsSize from XML
     */
	int windowSize;
	Object windoesize;
    /**
     *  The variable which loads BackGroundColor from XML
     */
	String backGround="";
	Color Colour123;
	/**
	 * Validation results. Each check method sets its own flag to true on success and to false on
	 * failure, and the Ok and Apply handlers read the flags right after doValidations. The flags
	 * keep their values between clicks, so a check that returns early without touching its flag
	 * leaves the earlier result in place.
	 */
	boolean checkReceiptDirUnique;
	boolean checkReceiptPortUnique;
	boolean checkInterfacePortUnique;
	boolean checkInputDirUnique;
	boolean checkOutputDirUnique;
	boolean checkCardTimetiout;
	/**
	 * Starts true and changes in only two places: the pinpad listener sets it true, and
	 * setTerminalPropertyfile sets it false when a listed serial model has no port. Ok exits the
	 * program only while it is true.
	 */
	boolean checkComPort=true;
	int instanceCount ;
	String Pinpadport12;
    /**
     *  The variable which loads amountConfirmRequired from XML
     */
	Boolean amtConfReq ;
    /**
     *  The variable which loads askCashBack from XML
     */
	Boolean askCashBack ;
    /**
     *  The variable which loads creditOnly from XML
     */
	Boolean creditOnly ;
    /**
     *  The variable which store the language loaded from XML
     */
	Object language;
    /**
     *  The variable which store the country loaded from XML
     */
	Object country;
	/**
	 * Set in the upgrade button's Yes branch. osname chooses between the quoted and the unquoted
	 * form of command, and command is then passed to Runtime.exec.
	 */
	String osname=null;
	String command=null;
	/**
	 * Set by setreference, which main calls with the frame itself right after construction.
	 */
	public YESEFTConfig yeseftconfig2 ;
    /**
     *  The variable which store the accept signature value
     */
	String acceptsignatureValue="";
	/**
	 * Static copy of the transaction-result-mandatory choice. setDisplay takes it from entry 0 and
	 * setInxml from the checkbox. getParitcularInstance pushes it into the checkbox reached
	 * through instance.yeseftconfig3, so the two frames can agree without rereading the file.
	 */
	public static Boolean tranreultmandatory=false;
	/**
	 * Set true by IPValidator when an address matches the pattern. An address that does not match
	 * leaves both flags as they were.
	 */
	boolean  checkIpAddress; 
	boolean checkIpvalidator=false;
	
	/**
	 * Filled by getComport from smartCardReader.ssl.authenticate.client. Any non-blank value ticks
	 * the SSL box when the panels are loaded.
	 */
	String sslvalue ="";
	/**
	 * Filled by getComport from smartCardReader.IP.address. It becomes null when the instance's
	 * terminal.properties has no such key.
	 */
	String valueipaddress ="";
	/**
	 * Filled by getComport from the preceedenumber key of terminal.properties and shown in the
	 * hospitality panel.
	 */
	String PreceedeNumber;
	private static final String IP_ADDRESS_RE =
	       "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";

	/**
	 * Endpoint values that the Ok handler reads from url.properties, chosen by country, and writes
	 * into the two client properties files. They keep their last values between clicks.
	 */
	String targetURL;
	String standbyURL;
	String checkTargetURL;
	String checkStandbyURL;
	String targetURI_Eft;
	String targetURI_Epos;
	/**
	 * Text values filled by getComport from the AccountSelection and autoSensingComPort keys. Only
	 * the text true, in any letter case, ticks the matching checkbox.
	 */
	String accountSelection = "";
	String autoSensing = "";
	Boolean merchantID=true;
	Boolean merchantReceiptFlag=true;
	int amountUnit;
	int cashbackAndGratuity;
	Boolean presetNoFlag=false;
	Boolean printDuplicateReceipt=false;
	boolean checkPresetNoFlag=true;
	Boolean custReceiptPrompt=true;
	int eposReceiptTimeout;
	String readReceiptFile;
	int readReceiptPort;
	Boolean checkReadReceipt;
	Boolean readReceipt;
	public static String VersionForCountry = "";

	/**
	 * Static switches read by this class. Candaflag selects the salted hash in the Ok handler and
	 * forces always-on-top in setDisplay. USAflag changes the default country code to GB when no
	 * entry exists yet.
	 */
	public static boolean Candaflag=false;
	public static boolean USAflag=false;
	public static boolean Hospitalityflag=false;
	/**
	 * Text form of the stored log-file count. getParitcularInstance sets it and shows it in the
	 * general panel.
	 */
	String numberOfLogFiles;
	/**
	 * Set by setInxml: true when the log-file count text is a number from 20 to 999, false
	 * otherwise.
	 */
	boolean ValidnumberOfLogFiles=false;

	/**
	 * Called by main right after construction. It stores the frame and hands the same reference on
	 * to the instance panel.
	 */
	public void setreference(YESEFTConfig guiObj){
		yeseftconfig2=guiObj;
		instance.setrefernceofyeseftconfig(yeseftconfig2);
	}


    /**
     * Builds the frame in a fixed order: key bindings, melviRoHome, writer, title, button bar,
     * listeners, then setDisplay, showing and packing. The listeners are attached before
     * setDisplay, so the pinpad selection that setDisplay makes also runs the pinpad listener and
     * decides which port fields are visible.
     */
    public YESEFTConfig() {
        // Let ENTER activate focused buttons the same way SPACE does
        InputMap im = (InputMap) UIManager.getDefaults().get("Button.focusInputMap");
        // The map comes from the UIManager defaults and is shared by every button using the look
        // and feel. The Enter binding added here therefore reaches all such buttons in this JVM,
        // not only the ones in this frame.
        Object pressedAction = im.get(KeyStroke.getKeyStroke("pressed SPACE"));
        Object releasedAction = im.get(KeyStroke.getKeyStroke("released SPACE"));
        im.put(KeyStroke.getKeyStroke("pressed ENTER"), pressedAction);
        im.put(KeyStroke.getKeyStroke("released ENTER"), releasedAction);

        // Every file path in this class is built from melviRoHome, so it must be set before writer
        // is created or any loader runs. Without the environment variable the fixed default
        // directory is used.
        melviRoHome = System.getenv("MELVIRO_HOME");
        if (melviRoHome == null) {
            melviRoHome = "c:/YESEFT";
        }
        // Points writer at conf/YESEFTConfiguration.xml under the home folder. Each method that
        // reads the file builds the same path again.
        writer = new XMLConfigurationWriter(melviRoHome + "/conf/YESEFTConfiguration.xml");

        try {
            String versionString = yes.yeseft.Version.getVersion();
            if (versionString.length() == 4) {
                setTitle("Configure YESEFT (version "
                        + versionString.substring(0, 1) + "."
                        + versionString.substring(1, 2) + "."
                        + versionString.substring(2, 3) + "."
                        + versionString.substring(3, 4) + ")");
            } else {
                setTitle("Configure YESEFT (version "
                        + versionString.substring(0, 1) + "."
                        + versionString.substring(1, 2) + "."
                        + versionString.substring(2, 3) + ")");
            }
        } catch (Exception ex) {
            setTitle("Configure YESEFT (version 3.0.0)");
        }
        jc = getContentPane();

        // The frame is not packed yet, so getWidth and getHeight are 0. The window therefore lands
        // at one seventh of the screen width and one eighth of its height, e.g. at (200, 100) on a
        // 1400 by 800 screen.
        Dimension dim = getToolkit().getScreenSize();
        setLocation(dim.width / 7 - this.getWidth() / 7, dim.height / 8 - this.getHeight() / 8);
        setResizable(false);
        jc.setLayout(new GridBagLayout());

        buttons = new JPanel();
        buttons.setLayout(new GridBagLayout());
        buttons.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        picture = new JLabel();
        picture.setFont(picture.getFont().deriveFont(Font.ITALIC));
        picture.setHorizontalAlignment(SwingConstants.CENTER);
        picture.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        // This setBorder replaces the empty border set just above, so only the raised bevel is
        // shown.
        picture.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        System.getenv("MELVIRO_HOME");
        // ImageIcon does not throw for a missing file; the label is then simply shown without an
        // image.
        ImageIcon icon = new ImageIcon(melviRoHome + "/images/emboss.jpg");
        picture.setIcon(icon);

        jbOk = new JButton("Ok");
        jbOk.setMnemonic(KeyEvent.VK_O);
        jbApply = new JButton("Apply");
        jbApply.setMnemonic(KeyEvent.VK_A);
        jbCancel = new JButton("Cancel");
        jbCancel.setMnemonic(KeyEvent.VK_C);
        GridBagConstraints buttonConstraints = new GridBagConstraints();

        // One constraints object serves all four cells. Only gridx changes, so the label and the
        // three buttons share row 0 with 20-pixel gaps on both sides.
        buttonConstraints.insets = new Insets(2, 20, 2, 20);
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 0;
        buttons.add(picture, buttonConstraints);

        buttonConstraints.gridx = 1;
        buttonConstraints.gridy = 0;
        buttons.add(jbOk, buttonConstraints);

        buttonConstraints.gridx = 2;
        buttonConstraints.gridy = 0;
        buttons.add(jbApply, buttonConstraints);

        buttonConstraints.gridx = 3;
        buttonConstraints.gridy = 0;
        buttons.add(jbCancel, buttonConstraints);

        // The field c is shared with setDisplay and getParitcularInstance. The weights and insets
        // set here carry over to the panels those methods add at rows 0 to 2.
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(10, 5, 5, 5);
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 4;
        add(buttons, c);

        // Yes saves through Runsoftwareupgrade and then starts the upgrade program as a separate
        // JVM on this tool's class path. No opens the upgrade window in this JVM without saving.
        // Cancel, or closing the dialog, does nothing.
        tabbpane.objSoftwareUpgrade.Runupgrade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JLabel optionLabel = new JLabel("<HTML><FONT COLOR = Blue>Save Changes before exiting the</FONT>"
                        + "<FONT COLOR = RED> <B>application</B></FONT>"
                        + " <FONT COLOR = Blue>to run software<BR> updates?</FONT></HTML>");
                // With a null parent the dialog is placed on the screen rather than over this
                // frame.
                int confirm = JOptionPane.showConfirmDialog(null, optionLabel, "JVTConfig", JOptionPane.YES_NO_CANCEL_OPTION);
                switch (confirm) {
                    case JOptionPane.YES_OPTION:
                        Runsoftwareupgrade();
                        osname = System.getProperty("os.name");

                        if ((osname != null) && (osname.length() > 0)) {
                            String osPrefix = osname.substring(0, 3);
                            if (osPrefix.equals("Win")) {
                                // Windows paths are quoted. The upgrader runs on this tool's own class path.
                                command = "java -DMELVIRO_HOME=" + "\"" + melviRoHome + "\"" + " " + "-Dconf.dir=" + "\"" + melviRoHome + "\\properties" + "\"" + " " + "-Djava.library.path=" + "\"" + melviRoHome + "\\bin" + "\"" + " " + "-classpath " + "\"" + System.getProperty("java.class.path") + "\"" + " " + "yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI";
                            } else {
                                // This unquoted form is used on systems other than Windows. exec
                                // splits the string on whitespace, so a home path containing a
                                // space becomes two separate arguments.
                                command = "java -DMELVIRO_HOME=" + melviRoHome + " " + "-Dconf.dir=" + melviRoHome + "/properties" + " " + "-Djava.library.path=" + melviRoHome + "/bin" + " " + "-classpath " + System.getProperty("java.class.path") + " yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI";
                            }
                        }
                        try {
                            // exec only starts the process. The handler neither waits for it nor
                            // reads its output, and this frame stays open.
                            Runtime.getRuntime().exec(command);
                        } catch (IOException ex) {
                            Logger.getLogger(YESEFTConfig.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        break;

                    case JOptionPane.NO_OPTION:
                        // Opened inside this JVM. Nothing is saved first, and this frame stays
                        // open next to it.
                        UpgradeUtilStartupGUI upgradeGui = new UpgradeUtilStartupGUI();
                        upgradeGui.initialize();
                        break;
                }
            }
        });

        // Choosing an instance reloads every panel from that instance's XML entry and properties
        // files. Any unsaved edits on the panels are replaced.
        instance.jcmbInstance.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                getParitcularInstance();
            }
        });

        // Order matters. The client endpoint files are written first, then doValidations runs,
        // then setInxml runs if the checks pass, then the XML hash is recorded and
        // setTerminalPropertyfile rewrites the terminal files. Any exception in the try block is
        // printed and the handler returns, leaving the frame open and skipping every later step.
        jbOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String hashValue = "";
                    Properties p = new Properties();
                    Properties p2 = new Properties();
                    Properties p3 = new Properties();
                    Properties p4 = new Properties();
                    // conf.dir is read here, but the instance branch below always replaces
                    // propertiesDir, so the client files end up under melviRoHome.
                    String propertiesDir = System.getProperty("conf.dir");
                    int index = 0;
                    String yesPayhome = "";
                    yesPayhome = System.getenv("MELVIRO_HOME");

                    // This local copy, spelled yesPayhome, only feeds the hash path below; every
                    // other path in this handler uses the field melviRoHome.
                    if (yesPayhome == null) {
                        yesPayhome = "c:/YESEFT";
                    }
                    String file = null;
                    file = melviRoHome + "/properties/url.properties";
                    // readProperties throws when url.properties is missing. The outer catch then
                    // prints the exception and returns, so nothing is validated or saved.
                    readProperties(p2, file);
                    String countryname = (String) common.jcmbCountry.getSelectedItem();
                    // The groups below test the country's display name, e.g. "Germany", not the
                    // stored code. The pinpad text is only consulted for the United Kingdom, where
                    // a listed model puts that country into the European group.
                    System.out.println("The Country is::" + countryname);
                    String pinpadModel = (String) tabbpane.objGeneral.Pinpad.getSelectedItem();
                    // The XML is read here only to call getInstanceConfigurationCount. A missing
                    // file leaves the empty configuration in config.
                    YESEFTConfiguration config = new YESEFTConfiguration();
                    try {
                        FileReader reader = new FileReader(melviRoHome + "/conf/YESEFTConfiguration.xml");
                        config = YESEFTConfiguration.unmarshal(reader);
                        reader.close();

                    } catch (Exception ex) {
                        System.err.println("Configuration XML file does not exist");
                    }
                    config.getInstanceConfigurationList().getInstanceConfigurationCount();
                    int instanceId = instance.jcmbInstance.getSelectedIndex();
                    DecimalFormat df = new DecimalFormat("00");
                    // Instance 0 uses melviRoHome/properties. Any other index n uses INSTANCE_
                    // followed by n as two digits, e.g. index 3 gives INSTANCE_03/properties and
                    // index 12 gives INSTANCE_12/properties.
                    if (instanceId == 0) {
                        propertiesDir = melviRoHome + "/properties";
                    } else {
                        propertiesDir = melviRoHome + "/INSTANCE_" + df.format(instanceId) + "/properties";
                    }
                    // Elavon endpoints for the European countries and the listed UK pinpads
                    if (countryname.equals("France")
                            || countryname.equals("Ireland") || countryname.equals("Sweden") || countryname.equals("Poland")
                            || countryname.equals("Czech Republic") || countryname.equals("Hungary") || countryname.equals("Norway") || countryname.equals("Germany")
                            || countryname.equals("Netherlands") || countryname.equals("Finland") || countryname.equals("Belgium")
                            || countryname.equals("Austria") || countryname.equals("Switzerland")
                            || (countryname.equalsIgnoreCase("United Kingdom")
                            && (pinpadModel.equals("Vx700-UK") || pinpadModel.equals("Vx700 for Elavon") || pinpadModel.equals("VX820-XPI-UK")
                            || pinpadModel.equals("VX820-XPI-UK-CTLS") || pinpadModel.equals("iPP350-UK") || pinpadModel.equals("iPP350-UK-CTLS")
                            || pinpadModel.equals("iWL250-IP") || pinpadModel.equals("iWL250-IP-CTLS")))) {

                        // The European group reads the suffixed URL keys and the North American
                        // group reads the plain ones; both read the same two targetURI keys. A key
                        // missing from url.properties leaves its field null.
                        targetURL = p2.getProperty("targetURL_Elavon");
                        System.out.println("targetURL_E is::" + targetURL);
                        standbyURL = p2.getProperty("standbyURL_Elavon");
                        System.out.println("standbyURL_E is::" + standbyURL);
                        checkTargetURL = p2.getProperty("checkTargetURL_Elavon");
                        System.out.println("checkTargetURL_E is::" + checkTargetURL);
                        checkStandbyURL = p2.getProperty("checkStandbyURL_Elavon");
                        System.out.println("checkStandbyURL_E is::" + checkStandbyURL);
                        targetURI_Eft = p2.getProperty("targetURI_Eftdataset");
                        targetURI_Epos = p2.getProperty("targetURI_Eposemvtransaction");
                    } else if ((countryname.equals("Canada") || countryname.equals("United States"))) {
                        // Countries in neither group leave the URL fields as they were. Those
                        // countries also skip the writing block below, whose condition is the
                        // union of both groups.
                        targetURL = p2.getProperty("targetURL");
                        System.out.println("targetURL is::" + targetURL);
                        standbyURL = p2.getProperty("standbyURL");
                        System.out.println("standbyURL is::" + standbyURL);
                        checkTargetURL = p2.getProperty("checkTargetURL");
                        System.out.println("checkTargetURL is::" + checkTargetURL);
                        checkStandbyURL = p2.getProperty("checkStandbyURL");
                        System.out.println("checkStandbyURL is::" + checkStandbyURL);
                        targetURI_Eft = p2.getProperty("targetURI_Eftdataset");
                        targetURI_Epos = p2.getProperty("targetURI_Eposemvtransaction");
                    }

                    // Client files for Elavon, Canada and United States
                    if (countryname.equals("Canada") || countryname.equals("United States") || countryname.equals("France")
                            || countryname.equals("Ireland") || countryname.equals("Sweden") || countryname.equals("Poland")
                            || countryname.equals("Czech Republic") || countryname.equals("Hungary") || countryname.equals("Norway") || countryname.equals("Germany")
                            || countryname.equals("Netherlands") || countryname.equals("Finland") || countryname.equals("Belgium")
                            || countryname.equals("Austria") || countryname.equals("Switzerland")
                            || (countryname.equalsIgnoreCase("United Kingdom")
                            && (pinpadModel.equals("Vx700-UK") || pinpadModel.equals("Vx700 for Elavon") || pinpadModel.equals("VX820-XPI-UK")
                            || pinpadModel.equals("VX820-XPI-UK-CTLS") || pinpadModel.equals("iPP350-UK") || pinpadModel.equals("iPP350-UK-CTLS")
                            || pinpadModel.equals("iWL250-IP") || pinpadModel.equals("iWL250-IP-CTLS")))) {
                        // From here both client files are written into the selected instance's
                        // folder. They are written before doValidations, so they change even when
                        // validation fails afterwards.
                        System.out.println("propertiesDir ::" + propertiesDir);

                        String eftClientFile;
                        if (propertiesDir == null || propertiesDir.equals("")) {
                            propertiesDir = "./properties";
                            eftClientFile = propertiesDir + "/eftdataset-api-client.properties";
                        } else {
                            eftClientFile = propertiesDir + "/eftdataset-api-client.properties";
                        }

                        BufferedWriter bufferedWriter = null;
                        try {
                            // FileWriter truncates the file and needs its folder to exist. If
                            // opening fails, the exception is printed and the next file is still
                            // attempted.
                            bufferedWriter = new BufferedWriter(new FileWriter(eftClientFile));
                            bufferedWriter.write("#MelviRo EPOS SOAP Client API Properties");
                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            // North American entries get a path suffix after trimming, e.g. a
                            // stored value "base " becomes "base/eftdataset"; other countries use
                            // the value as read. A null URL throws here, leaving the file with
                            // only the header lines already written.
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("targetURL=" + targetURL.trim() + "/eftdataset");
                            } else {
                                bufferedWriter.write("targetURL=" + targetURL);
                            }
                            bufferedWriter.newLine();
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("standbyURL=" + standbyURL.trim() + "/eftdataset");
                            } else {
                                bufferedWriter.write("standbyURL=" + standbyURL);
                            }

                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            // targetURI is taken straight from url.properties for every country,
                            // with no suffix.
                            bufferedWriter.write("targetURI=" + targetURI_Eft);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The finally block runs even after a write failure, so the writer is
                            // closed whatever happened above.
                            try {
                                if (bufferedWriter != null) {
                                    bufferedWriter.flush();
                                    bufferedWriter.close();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }

                        String eposClientFile;
                        if (propertiesDir == null || propertiesDir.equals("")) {
                            propertiesDir = "./properties";
                            eposClientFile = propertiesDir + "/epos-api-client.properties";
                        } else {
                            eposClientFile = propertiesDir + "/epos-api-client.properties";
                        }

                        // The existing epos file is read into p4 before it is overwritten. When
                        // the file does not exist yet, readProperties throws to the outer catch,
                        // and the save stops here with only the first file rewritten.
                        readProperties(p4, eposClientFile);
                        try {
                            // Same layout as the first file, with the /epos suffix and two extra
                            // check URLs for North America.
                            bufferedWriter = new BufferedWriter(new FileWriter(eposClientFile));
                            bufferedWriter.write("#MelviRo EPOS SOAP Client API Properties");
                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("targetURL=" + targetURL.trim() + "/epos");
                            } else {
                                bufferedWriter.write("targetURL=" + targetURL);
                            }
                            bufferedWriter.newLine();
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("standbyURL=" + standbyURL.trim() + "/epos");
                            } else {
                                bufferedWriter.write("standbyURL=" + standbyURL);
                            }
                            bufferedWriter.newLine();
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("checkTargetURL=" + checkTargetURL.trim() + "/epos");
                            } else {
                                bufferedWriter.write("checkTargetURL=" + checkTargetURL);
                            }
                            bufferedWriter.newLine();
                            if (countryname.equals("Canada") || countryname.equals("United States")) {
                                bufferedWriter.write("checkStandbyURL=" + checkStandbyURL.trim() + "/epos");
                            } else {
                                bufferedWriter.write("checkStandbyURL=" + checkStandbyURL);
                            }
                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            // targetURI here uses the epos transaction key rather than the dataset
                            // key.
                            bufferedWriter.write("targetURI=" + targetURI_Epos);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (bufferedWriter != null) {
                                    bufferedWriter.flush();
                                    bufferedWriter.close();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }

                    }

                    // Each check shows its own dialog when it fails. A non-numeric timeout or
                    // pinpad port throws out of here to the outer catch.
                    doValidations();

                    if (instance.jcmbInstance.getSelectedIndex() == 0) {
                        // Both branches test the same flags, so the instance index does not change
                        // the outcome. checkComPort is left out because setTerminalPropertyfile,
                        // which sets it, runs later.
                        if (checkReceiptDirUnique == true && checkReceiptPortUnique == true
                                && checkInterfacePortUnique == true && checkInputDirUnique == true
                                && checkOutputDirUnique == true && checkCardTimetiout == true) {
                            setInxml();
                        }
                    } else {

                        if (checkReceiptDirUnique == true && checkReceiptPortUnique == true
                                && checkInterfacePortUnique == true && checkInputDirUnique == true
                                && checkOutputDirUnique == true && checkCardTimetiout == true) {
                            setInxml();
                        }

                    }

                    // The hash covers the XML as it stands after the save attempt. It is stored as
                    // ConfigHash in the default instance.properties whatever instance is selected.
                    // yesPayhome and melviRoHome come from the same variable with the same
                    // default, so both name the same file.
                    if (Candaflag) {
                        hashValue = SecurityUtils.getSaultedHashForFile(yesPayhome + "/conf/YESEFTConfiguration.xml", "SHA1");
                    } else {
                        hashValue = SecurityUtils.getHashForFile(yesPayhome + "/conf/YESEFTConfiguration.xml", "SHA1");
                    }
                    String file1 = null;
                    file1 = melviRoHome + "/properties/instance.properties";
                    // readProperties throws if instance.properties is missing, which stops the
                    // handler before the terminal files are rewritten.
                    readProperties(p, file1);
                    p.setProperty("ConfigHash", hashValue);
                    storeProperties(p, file1);

                    // Runs whether or not setInxml ran, so terminal.properties follows the panels
                    // even when the XML was not saved.
                    setTerminalPropertyfile(tabbpane.objGeneral.Pinpad.getSelectedItem(), instance.jcmbInstance.getSelectedIndex(), tabbpane.objReceipt.jtfReceiptPort.getText());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                // The program exits only when every flag, including checkComPort, is true;
                // otherwise the frame stays open so the input can be corrected. This test is
                // skipped when the block above fails.
                if (checkReceiptDirUnique && checkReceiptPortUnique && checkInterfacePortUnique && checkInputDirUnique && checkOutputDirUnique && checkCardTimetiout && checkComPort) {
                    System.exit(0);
                }
            }
        });
        // Same save path as Ok, without the client files, the hash or exiting. The card timeout
        // flag is not part of this test, so a timeout of 5 shows the timeout message yet Apply
        // still saves it, while Ok refuses it.
        jbApply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doValidations();
                if (instance.jcmbInstance.getSelectedIndex() == 0) {
                    if (checkReceiptDirUnique == true && checkReceiptPortUnique == true
                            && checkInterfacePortUnique == true && checkInputDirUnique == true
                            && checkOutputDirUnique == true) {
                        setInxml();
                    }
                } else {

                    if (checkReceiptDirUnique == true && checkReceiptPortUnique == true
                            && checkInterfacePortUnique == true && checkInputDirUnique == true
                            && checkOutputDirUnique == true) {
                        setInxml();
                    }

                }
                // As in Ok, this runs even when the checks failed. A NumberFormatException from
                // doValidations ends the handler before this line.
                setTerminalPropertyfile(tabbpane.objGeneral.Pinpad.getSelectedItem(), instance.jcmbInstance.getSelectedIndex(), tabbpane.objReceipt.jtfReceiptPort.getText());
            }
        });

        // Fires on every selection change of the pinpad combo, including the changes made by
        // setDisplay and getParitcularInstance. The first if/else sets the COM port widgets. The
        // separate ifs after it then adjust the network models, so those models pass through the
        // generic branch first.
        tabbpane.objGeneral.Pinpad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String select = (String) tabbpane.objGeneral.Pinpad.getSelectedItem();
                // The two-port model shows both COM port combos and the card reader label.
                if (select == "Sagem") {
                    tabbpane.objGeneral.Jcmcomport.setVisible(true);
                    tabbpane.objGeneral.Comport.setVisible(true);
                    tabbpane.objGeneral.ComPort1.setVisible(true);
                    tabbpane.objGeneral.Cardreader.setVisible(true);
                    tabbpane.objGeneral.Jcmcomport1.setVisible(true);

                    tabbpane.objGeneral.Cardreader.setEnabled(true);
                    tabbpane.objGeneral.ComPort1.setEnabled(true);

                    tabbpane.objReceipt.jcbVx670printer.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setSelected(false);
                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                } else if (select == "No Card Reader") {
                    tabbpane.objGeneral.Jcmcomport1.setVisible(false);
                    tabbpane.objGeneral.Comport.setVisible(false);
                    tabbpane.objGeneral.ComPort1.setVisible(false);
                    tabbpane.objGeneral.Cardreader.setVisible(false);
                    tabbpane.objGeneral.Jcmcomport.setVisible(false);
                    tabbpane.objGeneral.pinpadport.setVisible(false);
                    tabbpane.objGeneral.txnpinpadport.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setSelected(false);
                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                    checkComPort = true;
                } else {
                    // Any other model gets a single COM port combo, with the network port fields
                    // and the second combo hidden.
                    tabbpane.objGeneral.Jcmcomport.setVisible(true);
                    tabbpane.objGeneral.Comport.setVisible(true);
                    tabbpane.objGeneral.Jcmcomport1.setVisible(false);
                    tabbpane.objGeneral.ComPort1.setVisible(false);
                    tabbpane.objGeneral.Cardreader.setVisible(false);
                    tabbpane.objGeneral.pinpadport.setVisible(false);
                    tabbpane.objGeneral.txnpinpadport.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setVisible(false);

                    tabbpane.objReceipt.jcbVx670printer.setSelected(false);
                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                }
                // This network model takes a port number instead of a COM port. Its printer
                // checkbox appears only in the POS environment with receipt printing ticked.
                if (select == "Verifone VX670") {
                    tabbpane.objGeneral.pinpadport.setVisible(true);
                    tabbpane.objGeneral.txnpinpadport.setVisible(true);
                    tabbpane.objGeneral.Jcmcomport1.setVisible(false);
                    tabbpane.objGeneral.Comport.setVisible(false);
                    tabbpane.objGeneral.Jcmcomport.setVisible(false);
                    tabbpane.objGeneral.ComPort1.setVisible(false);
                    tabbpane.objGeneral.Cardreader.setVisible(false);

                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                    checkComPort = true;

                    if (((String) common.jcmbEnvir.getSelectedItem()).equals("POS")) {
                        if (tabbpane.objReceipt.jcbprint.isSelected()) {

                            tabbpane.objReceipt.jcbVx670printer.setVisible(true);
                            tabbpane.objReceipt.jcbVx670printer.setEnabled(true);
                        }
                    }
                }
                // These network models print on the terminal. Printing is forced on and locked,
                // and the printer list is replaced by a single entry, so a previously stored
                // printer name is no longer among the choices.
                if (select == "iWL250-IP" || select == "iWL250-IP-CTLS") {
                    tabbpane.objGeneral.pinpadport.setVisible(true);
                    tabbpane.objGeneral.txnpinpadport.setVisible(true);
                    tabbpane.objGeneral.Jcmcomport1.setVisible(false);
                    tabbpane.objGeneral.Comport.setVisible(false);
                    tabbpane.objGeneral.Jcmcomport.setVisible(false);
                    tabbpane.objGeneral.ComPort1.setVisible(false);
                    tabbpane.objGeneral.Cardreader.setVisible(false);

                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                    checkComPort = true;
                    tabbpane.objReceipt.jcbprint.setSelected(true);
                    tabbpane.objReceipt.jcbprint.setEnabled(false);
                    tabbpane.objReceipt.jcmbPrinter.setEnabled(true);
                    tabbpane.objReceipt.jcmbPrinter.removeAllItems();
                    // In the Hospitality environment the printer combo is widened to 150 by 20
                    // pixels.
                    if (common.jcmbEnvir.getSelectedItem().equals("Hospitality")) {
                        tabbpane.objReceipt.jcmbPrinter.setPreferredSize(new java.awt.Dimension(150, 20));
                    }
                    tabbpane.objReceipt.jcmbPrinter.addItem("IWL250 Printer");
                }

                // This network model also hides the SSL checkbox.
                if (select == "Vx810-IP") {
                    tabbpane.objGeneral.pinpadport.setVisible(true);
                    tabbpane.objGeneral.txnpinpadport.setVisible(true);
                    tabbpane.objGeneral.Jcmcomport1.setVisible(false);
                    tabbpane.objGeneral.Comport.setVisible(false);
                    tabbpane.objGeneral.Jcmcomport.setVisible(false);
                    tabbpane.objGeneral.ComPort1.setVisible(false);
                    tabbpane.objGeneral.Cardreader.setVisible(false);
                    tabbpane.objGeneral.ssl.setVisible(false);
                    tabbpane.objGeneral.jcAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jcCashBackGratuity.setEnabled(true);
                    tabbpane.objGeneral.jlAmountUnit.setEnabled(true);
                    tabbpane.objGeneral.jlCashBackGratuity.setEnabled(true);
                }
            }
        });
        /* When receipt printing is checked the receipt section is enabled,
         * otherwise the receipt section is disabled. */
        tabbpane.objReceipt.jcbprint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                e.getActionCommand();

                if (tabbpane.objReceipt.jcbprint.isSelected() == true) {
                    tabbpane.objReceipt.jcmbPrinter.setEnabled(true);
                    // The pinpad printer checkbox returns only in POS with one of the three
                    // terminal-printing models. Unticking printing hides and clears it, so
                    // setInxml saves it as off.
                    if (((String) common.jcmbEnvir.getSelectedItem()).equals("POS")
                            && (tabbpane.objGeneral.Pinpad.getSelectedItem().equals("Verifone VX670")
                            || tabbpane.objGeneral.Pinpad.getSelectedItem().equals("iWL250-IP")
                            || tabbpane.objGeneral.Pinpad.getSelectedItem().equals("iWL250-IP-CTLS"))) {
                        tabbpane.objReceipt.jcbVx670printer.setVisible(true);
                        tabbpane.objReceipt.jcbVx670printer.setEnabled(true);

                    }

                } else {
                    tabbpane.objReceipt.jcmbPrinter.setEnabled(false);
                    tabbpane.objReceipt.jcbVx670printer.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setEnabled(false);
                    tabbpane.objReceipt.jcbVx670printer.setSelected(false);
                }
            }
        });
        jbCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits without saving anything.
                System.exit(0);
            }
        });
        setDisplay();
        // The frame is shown before pack, so it appears first and is then resized to the preferred
        // size of its content.
        setVisible(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    /**
     * Runs every check in this order, even after one fails, so several dialogs can appear in a
     * row. checkPinpadPortUnique reports a clash through checkReceiptPortUnique, so it has to run
     * after checkReceiptPortUnique or its result would be overwritten.
     */
    void doValidations() {
        checkReceiptDirUnique();
        checkReceiptPortUnique();
        checkInterfacePortUnique();
        checkInputDirUnique();
        checkOutputDirUnique();
        checkCardTimetiout();
        checkPinpadPortUnique();
    }

    /**
     * Loads evt.properties through CProperties, adds an entry with key Configuration and value
     * XML, and saves it to the same path. Any failure is printed.
     */
    public void writeToFile() {
        try {
            String file = null;
            file = melviRoHome + "/properties/evt.properties";
            CProperties config = new CProperties();
            config.load(file);
            CProperty value1 = new CProperty();
            value1.key = "Configuration";
            value1.value = "XML";
            config.add(value1);
            config.save(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the saved configuration and fills the tabs with its values; when no instance
     * is configured yet, writes defaults and runs the validations.
     */
    public void setDisplay() {
        // blueHex, greenHex and redHex collect the two-digit parts of the stored colour. hstr
        // starts as black and stays black when the stored number falls outside every range below.
        String blueHex = "";
        String greenHex = "";
        String redHex = "";
        String mainstr = "";
        String hstr = "000000";
        // A missing or unreadable XML leaves config1 as it was (on the first call, the empty
        // object made at field initialisation), and the method goes on with the defaults.
        try {
            FileReader fr = new FileReader(melviRoHome + "/conf/YESEFTConfiguration.xml");
            config1 = YESEFTConfiguration.unmarshal(fr);
            fr.close();
        } catch (Exception e) {
            System.err.println("setDisplay(); creating new configuration...");

        }
        // This local hides the field of the same name. The default joins melviRoHome and the jar
        // name with a backslash.
        String Classpath = melviRoHome + "\\yespay-cps.jar";
        String BaseDir1 = melviRoHome;
        // length decides between loading entry 0 and writing defaults further down.
        int length = config1.getInstanceConfigurationList().getInstanceConfigurationCount();

        // Shows the merchant and terminal label of the default instance before anything else is
        // filled.
        loadTerminalEmvCodes(0);

        // First-run defaults. When entry 0 exists, the branch below replaces almost all of them
        // with stored values.
        int deleteTrans = 30;
        int recieptWidth;
        int Referralmode12 = 2;
        boolean Auto12;
        boolean Checkupgrad;
        int Timeout = 0;
        int checkedCard = 0;
        boolean extenDebug = false;
        Boolean Sendtrans = false;
        Boolean enablePinByPass = false;
        Boolean disableCancel = false;
        // The stored environment is one more than the combo index, and the combo is set back with
        // Envirindex - 1, e.g. a stored 2 selects index 1.
        int Envirindex = common.jcmbEnvir.getSelectedIndex() + 1;
        Boolean debugMode = false;
        Boolean askGratuity = false;
        Boolean PrintReciept;
        Boolean Vx670Printer;
        int interfaceMethod = 0;
        String inputDir = melviRoHome;
        String outputDir = melviRoHome;
        String recieptdir = melviRoHome;


        String printer;
        int Port = 0;

        int recieptPort = 0;

        String Background;


        Boolean sendReciept = false;
        String evtHost = "127.0.0.1";
        int evtPort = 9000;
        Boolean details = true;
        Boolean useAvs = false;
        int ruleIndex = 0;
        Boolean alwaysTop = false;
        Boolean fullScreen = false;
        String top = "200";
        String left = "270";
        String Cfont = "Arial";
        int size;
        String LogoFile = melviRoHome + "/melviro_logo.jpg";
        String Cimage = "";
        Boolean usaCreditDebit = false;

        Boolean allowSplit23;
        Boolean showConfirm23;
        Boolean amtConfReq = false;
        Boolean askCashBack = false;
        Boolean creditOnly = false;
        Boolean Extendpinmseg;
        String language = "en";
        String country = "CA";
        Boolean merchantID = false;
        Boolean merchantReceiptFlag1 = true;
        Boolean presetNoFlag1 = false;
        Boolean printDuplicateReceipt1 = false;
        Boolean custReceiptPrompt1 = true;
        String readReceiptFile = "E:/YESEFT/ReceiptBackup/";
        int readReceiptPort = 6000;
        int eposReceiptTimeout = 10;
        Boolean checkReadReceipt = false;
        Boolean readReceipt = true;

        // Matters only on a first run: with the default language "en", the code "GB" maps to
        // English and United Kingdom further down.
        if (USAflag) {
            country = "GB";
        }
        int amountUnit = 1;
        int cashBackAndGratuity = 1;
        int PinPadPort = 0;

        int numberOfLogFiles = 20;


        // Every value here comes from entry 0, the default instance, whatever the instance combo
        // shows. instance.xmlrecirptport receives the receipt port for the instance panel.
        if (length != 0) {
            Classpath = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getClassPath();
            BaseDir1 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPropertiesDir();
            PrintReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPrintReceiptFlag();
            Vx670Printer = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getVx670printerFlag();
            Sendtrans = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getTransactionResultMandatory();
            tranreultmandatory = Sendtrans;
            printer = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPrinter();
            Envirindex = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEnvironment();
            Timeout = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getTimeout();
            extenDebug = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getExtendedDebug();
            enablePinByPass = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPINByPass();
            disableCancel = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getDisableCancel();
            debugMode = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getDebug();
            askGratuity = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAskGratuity();
            usaCreditDebit = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getUSACreditDebit();
            checkedCard = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCheckCardTimeout();
            Boolean referralwarning = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReferralWarning();
            Boolean combiReader = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCombiReader();
            interfaceMethod = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getInterfaceMethod();
            Port = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPort();
            recieptWidth = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReceiptWidth();
            recieptPort = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReceiptPort();

            instance.xmlrecirptport = recieptPort;
            sendReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getSendReceipt();
            evtHost = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEVTHost();

            allowSplit23 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAllowSplit();
            showConfirm23 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getShowConfirmTxnScreen();
            evtPort = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEVTPort();
            deleteTrans = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getDeleteTransAfterMin();

            details = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAvsDetailsMandatory();
            useAvs = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getUseAvsRules();

            ruleIndex = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAvsRuleIndex();

            fullScreen = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getFullScreen();
            alwaysTop = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAlwaysOnTop();

            top = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getTop();

            left = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getLeft();

            Cfont = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getFontName();

            Cimage = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getWatermark();
            Referralmode12 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReferralMode();
            Auto12 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAutoUpgrade();
            size = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getWindowsSize();

            Checkupgrad = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCheckUpgrade();
            Extendpinmseg = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getExtendedPinMessage();
            Background = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getBackGroundColor();
            amtConfReq = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAmountConfirmRequired();
            askCashBack = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAskCashBack();
            creditOnly = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCreditOnly();
            language = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getLanguage();
            country = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCountry();
            inputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getInputDir();
            outputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getOutputDir();
            recieptdir = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReceiptDir();
            LogoFile = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getLogoFile();
            merchantID = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getMerchantID();
            merchantReceiptFlag1 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPrintMerchantReceipt();
            amountUnit = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAmountUnit();

            cashBackAndGratuity = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCashbackAndGratuity();
            presetNoFlag1 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPresetNoFlag();

            printDuplicateReceipt1 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPrintDuplicateReceipt();
            custReceiptPrompt1 = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCustRecepitPrompt();
            eposReceiptTimeout = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEposReceiptTimeOut();
            readReceiptFile = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReadReceiptFile();
            readReceiptPort = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReadReceiptPort();
            checkReadReceipt = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCheckReadReceipt();
            readReceipt = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getReadReceipt();
            numberOfLogFiles = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getNumberOfLogFiles();

        } else {
            // With no entry yet, the numeric defaults are parsed from the panels' own text, so
            // those fields must hold integers or parseInt throws before anything is filled.
            // xmlport1, classpath and xmlrecirptport are set on instance before writeDefault is
            // called.
            Timeout = Integer.parseInt(tabbpane.objGeneral.text1.getText());
            checkedCard = Integer.parseInt(tabbpane.objGeneral.text2.getText());
            Port = Integer.parseInt(tabbpane.objInterfacing.jtfPort.getText());
            instance.xmlport1 = Port;
            recieptWidth = Integer.parseInt(tabbpane.objReceipt.jtfReceiptWidth.getText());

            instance.classpath = Classpath;
            recieptPort = Integer.parseInt(tabbpane.objReceipt.jtfReceiptPort.getText().trim());
            instance.xmlrecirptport = recieptPort;


            instance.writeDefault();
            // The colour is kept as a decimal string, which the conversion below reads with
            // Integer.parseInt.
            Background = "13421772";

            PrintReciept = false;
            Sendtrans = false;
            printer = "CutePDF Writer";
            size = 100;
            allowSplit23 = true;
            showConfirm23 = true;
            Auto12 = false;
            Checkupgrad = true;
            Extendpinmseg = false;
            Vx670Printer = false;
            merchantReceiptFlag1 = true;
            checkReadReceipt = false;
            presetNoFlag1 = false;
            readReceipt = true;
            // The read-receipt values come from the hospitality panel's text. The port and timeout
            // are parsed, so those fields must hold integers.
            readReceiptFile = tabbpane.objHospitality.jtfFileRe.getText();
            readReceiptPort = Integer.parseInt(tabbpane.objHospitality.jtfSocketRe.getText());
            eposReceiptTimeout = Integer.parseInt(tabbpane.objHospitality.jtfeposTimeout.getText());
        }


        // This only enables the printer combo; nothing here disables it when printing is off.
        if (PrintReciept) {
            tabbpane.objReceipt.jcmbPrinter.setEnabled(true);
        }

        // Candaflag overrides the stored always-on-top value with true. The table below maps this
        // program's own codes: Germany is GE, Austria AU, Switzerland SW and Belgium BL, matching
        // what setInxml writes. A pair not in the table, such as "de" with "DE", is passed to the
        // combo boxes unchanged.
        if (Candaflag) {
            alwaysTop = true;
        }

        // Map the stored language and country codes to the names shown in the combo boxes
        if (language.equals("en") && country.equals("GB")) {
            language = "English";
            country = "United Kingdom";
        } else if (language.equals("en") && country.equals("US")) {
            language = "English";
            country = "United States";
        } else if (language.equals("en") && country.equals("CA")) {
            language = "English";
            country = "Canada";
        } else if (language.equals("fr") && country.equals("CA")) {
            language = "French";
            country = "Canada";
        } else if (language.equals("es") && country.equals("ES")) {
            language = "Spanish";
            country = "Spain";
        } else if (language.equals("en") && country.equals("FR")) {
            language = "English";
            country = "France";
        } else if (language.equals("fr") && country.equals("FR")) {
            language = "French";
            country = "France";
        } else if (language.equals("en") && country.equals("IE")) {
            language = "English";
            country = "Ireland";
        } else if (language.equals("en") && country.equals("SE")) {
            language = "English";
            country = "Sweden";
        } else if (language.equals("se") && country.equals("SE")) {
            language = "Swedish";
            country = "Sweden";
        } else if (language.equals("en") && country.equals("PL")) {
            language = "English";
            country = "Poland";
        } else if (language.equals("pl") && country.equals("PL")) {
            language = "Polish";
            country = "Poland";
        } else if (language.equals("en") && country.equals("CZ")) {
            language = "English";
            country = "Czech Republic";
        } else if (language.equals("cz") && country.equals("CZ")) {
            language = "Czech";
            country = "Czech Republic";
        } else if (language.equals("en") && country.equals("HU")) {
            language = "English";
            country = "Hungary";
        } else if (language.equals("hu") && country.equals("HU")) {
            language = "Hungarian";
            country = "Hungary";
        } else if (language.equals("en") && country.equals("NO")) {
            language = "English";
            country = "Norway";
        } else if (language.equals("no") && country.equals("NO")) {
            language = "Norwegian";
            country = "Norway";
        } else if (language.equals("en") && country.equals("GE")) {
            language = "English";
            country = "Germany";
        } else if (language.equals("de") && country.equals("GE")) {
            language = "German";
            country = "Germany";
        } else if (language.equals("en") && country.equals("NL")) {
            language = "English";
            country = "Netherlands";
        } else if (language.equals("nl") && country.equals("NL")) {
            language = "Dutch";
            country = "Netherlands";
        } else if (language.equals("en") && country.equals("FI")) {
            language = "English";
            country = "Finland";
        } else if (language.equals("fi") && country.equals("FI")) {
            language = "Finnish";
            country = "Finland";
        } else if (language.equals("fr") && country.equals("BL")) {
            language = "French";
            country = "Belgium";
        } else if (language.equals("fl") && country.equals("BL")) {
            language = "Flemish";
            country = "Belgium";
        } else if (language.equals("en") && country.equals("AU")) {
            language = "English";
            country = "Austria";
        } else if (language.equals("at") && country.equals("AU")) {
            language = "German";
            country = "Austria";
        } else if (language.equals("fr") && country.equals("SW")) {
            language = "French";
            country = "Switzerland";
        } else if (language.equals("de") && country.equals("SW")) {
            language = "German";
            country = "Switzerland";
        }


        // The stored background colour has its blue and red bytes swapped; reorder them for Color.decode
        int colorValue = Integer.parseInt(Background);
        // Traces by range: 200 is "c8" and gives "c80000"; 4660 is "1234" with %04x and gives
        // "341200"; 1193046 is "123456" and gives "563412". Negative values and values above
        // 16777215 keep hstr at "000000".
        String hcolor = Integer.toHexString(colorValue);

        if (colorValue >= 0 && colorValue <= 255) {
            int n = Integer.parseInt(hcolor, 16);
            // A stored 0 gives "0" from toHexString, which is widened to "00" here.
            if (n == 0) {
                blueHex = "00";
            } else {
                blueHex = hcolor;
            }
            redHex = "00";
            greenHex = "00";
            hstr = blueHex + greenHex + redHex;
        } else if (colorValue >= 256 & colorValue <= 65280) {
            hcolor = String.format("%04x", colorValue);
            greenHex = hcolor.substring(0, 2);
            redHex = hcolor.substring(2, 4);
            blueHex = "00";
            hstr = redHex + greenHex + blueHex;
        } else if (colorValue >= 65281 && colorValue <= 16777215) {
            hcolor = String.format("%06x", colorValue);
            blueHex = hcolor.substring(0, 2);
            greenHex = hcolor.substring(2, 4);
            redHex = hcolor.substring(4, 6);
            hstr = redHex + greenHex + blueHex;
        }
        // hstr is read as hex and turned back into decimal because Color.decode also accepts plain
        // decimal. For example, "c80000" becomes 13107200, which Color.decode reads as red 200.
        int col = Integer.parseInt(hstr, 16);
        String maincol = String.valueOf(col);
        Color cc = Color.decode(maincol);
        // t3 keeps the colour, and setInxml reads it back from this background.
        tabbpane.objLooknFeel.t3.setBackground(cc);


        common.jtfClasspath.setText(Classpath);
        common.jtfBasedir.setText(BaseDir1);

        tabbpane.objReceipt.jcbprint.setSelected(PrintReciept);
        common.jcbsend.setSelected(Sendtrans);

        // A stored 0 gives index -1, which clears the combo's selection.
        common.jcmbEnvir.setSelectedIndex(Envirindex - 1);
        common.jcmbCountry.setSelectedItem(country);
        common.jcmbLanguage.setSelectedItem(language);
        // The printer is selected before the pinpad. For the terminal-printing models, the
        // listener fired by the pinpad selection then replaces this list.
        tabbpane.objReceipt.jcmbPrinter.setSelectedItem(printer);
        tabbpane.objGeneral.enable.setSelected(enablePinByPass);
        tabbpane.objGeneral.disable.setSelected(disableCancel);
        tabbpane.objGeneral.debug.setSelected(debugMode);
        tabbpane.objGeneral.ask.setSelected(askGratuity);
        tabbpane.objGeneral.usaCreditDebit.setSelected(usaCreditDebit);
        // getSelectedpinpad sets Selectedpinpad from the default instance's terminal.properties.
        // Selecting that model runs the pinpad listener when the selection changes. getComport has
        // to follow because it reads Selectedpinpad to decide whether the stored port value holds
        // two ports.
        getSelectedpinpad(0);
        System.out.println("Selectedpinpad:::" + Selectedpinpad);
        tabbpane.objGeneral.Pinpad.setSelectedItem(Selectedpinpad);
        getComport(0);
        // Blank or missing values leave these fields as the panels built them.
        if (PreceedeNumber != null && !PreceedeNumber.trim().equals("")) {
            tabbpane.objHospitality.jtfPreceede.setText(PreceedeNumber);
        }
        if (valueipaddress != null && !valueipaddress.trim().equals("")) {
            tabbpane.objGeneral.txnipaddress.setText(valueipaddress);
        }
        // setTerminalPropertyfile writes this key, with the value no, only when SSL is ticked. Its
        // presence rather than its value therefore marks SSL as on.
        if (sslvalue != null && !sslvalue.trim().equals("")) {
            tabbpane.objGeneral.ssl.setSelected(true);
        } else {
            tabbpane.objGeneral.ssl.setSelected(false);
        }
        // Only the text true, in any letter case, ticks the box; a missing key leaves it unticked.
        if (acceptsignatureValue != null && !acceptsignatureValue.trim().equals("") && acceptsignatureValue.equalsIgnoreCase("true")) {
            tabbpane.objGeneral.acceptsignature.setSelected(true);
        } else {
            tabbpane.objGeneral.acceptsignature.setSelected(false);
        }

        // In the kiosk environment, setTerminalPropertyfile stores true for the models that take
        // the checkbox value, so the box comes back ticked there whatever was chosen.
        if (autoSensing != null && !autoSensing.trim().equals("") && autoSensing.equalsIgnoreCase("true")) {
            tabbpane.objGeneral.autoSensing.setSelected(true);
        } else {
            tabbpane.objGeneral.autoSensing.setSelected(false);
        }

        if (accountSelection != null && !accountSelection.trim().equals("") && accountSelection.equalsIgnoreCase("true")) {
            tabbpane.objCanadian.accountSelection.setSelected(true);

        } else {
            tabbpane.objCanadian.accountSelection.setSelected(false);
        }
        String comport1 = Selectedcomport1;
        String comport2 = Selectedcomport2;

        // The combos receive the values split by getComport. The second value is empty except for
        // the two-port model.
        tabbpane.objGeneral.Jcmcomport.setSelectedItem(comport1);
        tabbpane.objGeneral.Jcmcomport1.setSelectedItem(comport2);
        String Timeout1 = String.valueOf(Timeout);
        tabbpane.objGeneral.text1.setText(Timeout1);
        String CheckedCard1 = String.valueOf(checkedCard);
        tabbpane.objGeneral.text2.setText(CheckedCard1);

        // Shows 20 when no entry exists, otherwise the stored count.
        tabbpane.objGeneral.jtNumberOfLogFiles.setText("" + numberOfLogFiles);

        String Port1 = String.valueOf(Port);
        tabbpane.objInterfacing.jtfPort.setText(Port1);

        tabbpane.objInterfacing.jtfInput.setText(inputDir);
        tabbpane.objInterfacing.jtfOutput.setText(outputDir);
        // 0 means socket. Any other stored value is shown as the file method, with the two folder
        // fields enabled.
        if (interfaceMethod == 0) {
            tabbpane.objInterfacing.jrbSocket.setSelected(true);
            tabbpane.objInterfacing.jtfPort.setEnabled(true);

            tabbpane.objInterfacing.jrbFile.setSelected(false);
            tabbpane.objInterfacing.jtfInput.setEnabled(false);
            tabbpane.objInterfacing.jtfOutput.setEnabled(false);
        } else {
            tabbpane.objInterfacing.jrbSocket.setSelected(false);
            tabbpane.objInterfacing.jtfPort.setEnabled(false);

            tabbpane.objInterfacing.jrbFile.setSelected(true);
            tabbpane.objInterfacing.jtfInput.setEnabled(true);
            tabbpane.objInterfacing.jtfOutput.setEnabled(true);
        }


        // Receipt width and port go back into the text fields as decimal text, e.g. a width of 40
        // shows "40".
        tabbpane.objReceipt.jtfReceiptDir.setText(recieptdir);
        String RecieptWidth1 = String.valueOf(recieptWidth);
        tabbpane.objReceipt.jtfReceiptWidth.setText(RecieptWidth1);
        String RecieptPort1 = String.valueOf(recieptPort);
        tabbpane.objReceipt.jtfReceiptPort.setText(RecieptPort1);
        tabbpane.objReceipt.jcbSendReceipt.setSelected(sendReciept);
        tabbpane.objLooknFeel.full.setSelected(fullScreen);
        tabbpane.objLooknFeel.always.setSelected(alwaysTop);

        tabbpane.objLooknFeel.t1.setText(top);
        tabbpane.objLooknFeel.t2.setText(left);

        tabbpane.objLooknFeel.jcmfont.setSelectedItem(Cfont);
        tabbpane.objLooknFeel.t5.setText(LogoFile);

        tabbpane.objLooknFeel.t6.setText(Cimage);
        tabbpane.objLooknFeel.jcmwindwSize.setSelectedItem(size);
        tabbpane.objAVS.apply.setSelected(useAvs);
        tabbpane.objAVS.details.setSelected(details);
        // Stored indexes 0 to 5 select rb1 to rb6. Any other value leaves the AVS radio buttons as
        // they were.
        if (ruleIndex == 0) {
            tabbpane.objAVS.rb1.setSelected(true);
        } else if (ruleIndex == 1) {
            tabbpane.objAVS.rb2.setSelected(true);
        } else if (ruleIndex == 2) {
            tabbpane.objAVS.rb3.setSelected(true);
        } else if (ruleIndex == 3) {
            tabbpane.objAVS.rb4.setSelected(true);
        } else if (ruleIndex == 4) {
            tabbpane.objAVS.rb5.setSelected(true);
        } else if (ruleIndex == 5) {
            tabbpane.objAVS.rb6.setSelected(true);
        }

        // With reading on, only the field of the chosen method is enabled. With reading off, both
        // choices and both fields are disabled, but the stored choice is still selected, so
        // setInxml saves it unchanged.
        if (checkReadReceipt) {
            tabbpane.objHospitality.jrbFileRe.setEnabled(checkReadReceipt);

            tabbpane.objHospitality.jrbSocketRe.setEnabled(checkReadReceipt);
            if (readReceipt) {
                tabbpane.objHospitality.jtfSocketRe.setEnabled(true);
                tabbpane.objHospitality.jtfSocketRe.setEditable(true);
                tabbpane.objHospitality.jrbSocketRe.setSelected(readReceipt);
            } else {
                tabbpane.objHospitality.jtfFileRe.setEnabled(true);
                tabbpane.objHospitality.jtfFileRe.setEditable(true);
                tabbpane.objHospitality.jrbFileRe.setSelected(!readReceipt);
            }
        } else {
            tabbpane.objHospitality.jrbFileRe.setEnabled(false);
            tabbpane.objHospitality.jrbSocketRe.setEnabled(false);
            if (readReceipt) {

                tabbpane.objHospitality.jrbSocketRe.setSelected(readReceipt);
            } else {
                tabbpane.objHospitality.jrbFileRe.setSelected(!readReceipt);
            }
            tabbpane.objHospitality.jtfFileRe.setEditable(false);
            tabbpane.objHospitality.jtfFileRe.setEnabled(false);
            tabbpane.objHospitality.jtfSocketRe.setEditable(false);
            tabbpane.objHospitality.jtfSocketRe.setEnabled(false);
        }
        tabbpane.objHospitality.jcbReadReceipt.setSelected(checkReadReceipt);

        tabbpane.objHospitality.jtfFileRe.setText(readReceiptFile);
        tabbpane.objHospitality.jtfSocketRe.setText("" + readReceiptPort);

        tabbpane.objHospitality.jtfHost.setText(evtHost);
        tabbpane.objHospitality.allowSplit.setSelected(allowSplit23);
        tabbpane.objHospitality.showConfirm.setSelected(showConfirm23);
        String EvtPort1 = String.valueOf(evtPort);
        tabbpane.objHospitality.jtfPort.setText(EvtPort1);

        String DeleteTrans1 = String.valueOf(deleteTrans);
        tabbpane.objHospitality.jtfDelete.setText(DeleteTrans1);

        // Referral modes 0, 1 and 2 select r1, r2 and r3; the first-run default of 2 selects r3.
        if (Referralmode12 == 0) {
            tabbpane.objGeneral.r1.setSelected(true);
        } else if (Referralmode12 == 1) {
            tabbpane.objGeneral.r2.setSelected(true);
        } else if (Referralmode12 == 2) {
            tabbpane.objGeneral.r3.setSelected(true);
        }
        System.out.println("instance.xpinpadport::" + instance.xpinpadport);
        // getComport sets xpinpadport from smartCardReader.IP.port. 0 means none was found, and
        // the field is then left as built.
        if (instance.xpinpadport != 0) {
            tabbpane.objGeneral.txnpinpadport.setText("" + instance.xpinpadport);
        }
        tabbpane.objSoftwareUpgrade.Auto.setSelected(Auto12);
        tabbpane.objSoftwareUpgrade.Stratup.setSelected(Checkupgrad);
        tabbpane.objLooknFeel.Pinmseg.setSelected(Extendpinmseg);

        tabbpane.objGeneral.extendedDubeg.setSelected(extenDebug);
        tabbpane.objCanadian.amtConfReq.setSelected(amtConfReq);
        tabbpane.objCanadian.cashBackAmtReq.setSelected(askCashBack);
        tabbpane.objCanadian.creditOnly.setSelected(creditOnly);
        tabbpane.objReceipt.jcbVx670printer.setSelected(Vx670Printer);
        tabbpane.objGeneral.displaymid.setSelected(merchantID);
        tabbpane.objReceipt.merchantReceipt.setSelected(merchantReceiptFlag1);
        // A preset number disables the transaction-list and number-entry options.
        if (presetNoFlag1) {
            tabbpane.objHospitality.jcbpresetNoFlag.setSelected(true);
            tabbpane.objHospitality.GetTxnList.setEnabled(false);
            tabbpane.objHospitality.EnTxnNo.setEnabled(false);
        } else {
            tabbpane.objHospitality.jcbpresetNoFlag.setSelected(false);
            tabbpane.objHospitality.GetTxnList.setEnabled(true);
            tabbpane.objHospitality.EnTxnNo.setEnabled(true);
        }

        // The combo boxes list the options in the reverse order of the stored values
        if (cashBackAndGratuity == 0) {
            cashBackAndGratuity = 1;
        } else {
            cashBackAndGratuity = 0;
        }
        if (amountUnit == 0) {
            amountUnit = 1;
        } else {
            amountUnit = 0;
        }
        String CashBackGratuity1 = String.valueOf(cashBackAndGratuity);
        tabbpane.objGeneral.jcAmountUnit.setSelectedIndex(amountUnit);
        tabbpane.objGeneral.jcCashBackGratuity.setSelectedIndex(cashBackAndGratuity);

        // Adding a component that already belongs to this container moves it instead of
        // duplicating it. The repeated adds here and in getParitcularInstance therefore only
        // refresh the positions at rows 2, 0 and 1.
        c.gridy = 2;
        jc.add(tabbpane, c);
        c.gridx = 0;
        c.gridy = 0;
        jc.add(common, c);
        c.gridy = 1;
        jc.add(instance, c);

        // With no entry, the defaults are validated and saved at once, so the first run writes an
        // entry without pressing Ok. The timeout check runs but is not required for this save.
        if (length == 0) {
            doValidations();
            System.out.println("TEST 1");
            if (checkReceiptDirUnique
                    && checkReceiptPortUnique
                    && checkInterfacePortUnique
                    && checkInputDirUnique
                    && checkOutputDirUnique) {
                setInxml();
            }
        }
    }

/**
 * This class deals with loading all the parameters.
 */

    /**
     * Loads the configuration of the selected instance into the panels
     * and adds the panels to the content pane.
     */
    public void getParitcularInstance() {
        // b, g and r collect the colour parts as in setDisplay. hstr stays black for a value
        // outside the ranges.
        String b = "";
        String g = "";
        String r = "";
        String mainstr = "";
        String hstr = "000000";
        try {
            // melviRoHome has to be set first. The path is built by string concatenation, so a null
            // home yields a path starting with "null".
            FileReader reader = new FileReader(this.melviRoHome + "/conf/YESEFTConfiguration.xml");
            this.config1 = YESEFTConfiguration.unmarshal(reader);
            reader.close();
        } catch (Exception ex) {
            System.err.println("Configuration XML file does not exist; creating new configuration...");
        }

        // Get the selected index for instance combo box to load the configuration parameters
        int w = this.instance.jcmbInstance.getSelectedIndex();
        this.config1.getInstanceConfigurationList().getInstanceConfigurationCount();
        // Class path and base directory always come from entry 0 and are shared by every instance.
        // The settings below use the selected index w.
        this.Classpath = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getClassPath();
        this.BaseDir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPropertiesDir();
        this.printreciept = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPrintReceiptFlag();
        this.Vx670Printer = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getVx670printerFlag();
        this.sendtrans = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getTransactionResultMandatory();
        this.Envirindex = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getEnvironment();
        this.Printer = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPrinter();

        this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPinPadPort();

        this.common.jtfClasspath.setText(this.Classpath);

        this.common.jtfBasedir.setText(this.BaseDir);

        if (this.printreciept.booleanValue()) {
            this.tabbpane.objReceipt.jcbprint.setSelected(true);
        } else {
            this.tabbpane.objReceipt.jcbprint.setSelected(false);
        }

        if (this.sendtrans.booleanValue()) {
            this.common.jcbsend.setSelected(true);
        } else {
            this.common.jcbsend.setSelected(false);
        }
        // Same one-based environment mapping as in setDisplay.
        this.common.jcmbEnvir.setSelectedIndex(this.Envirindex - 1);
         // language and country are Object fields. After the table below they hold display names
         // rather than codes; the table matches the one in setDisplay.
         this.language = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLanguage();
         this.country =  this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCountry();
         if (this.language.equals("en") && this.country.equals("GB")) {
            this.language = "English";
            this.country = "United Kingdom";
         } else if (this.language.equals("en")&& this.country.equals("US")) {
            this.language = "English";
            this.country = "United States";
         } else if (this.language.equals("en") && this.country.equals("CA")) {
            this.language = "English";
            this.country = "Canada";
         } else if (this.language.equals("fr")&& this.country.equals("CA")) {
            this.language = "French";
            this.country = "Canada";
         } else if (this.language.equals("es")&& this.country.equals("ES")) {
            this.language = "Spanish";
            this.country = "Spain";
         } else if (this.language.equals("en")&& this.country.equals("FR")) {
            this.language = "English";
            this.country = "France";
         } else if (this.language.equals("fr")&& this.country.equals("FR")) {
            this.language = "French";
            this.country = "France";
         } else if (this.language.equals("en")&& this.country.equals("IE")) {
            this.language = "English";
            this.country = "Ireland";
         } else if (this.language.equals("en")&& this.country.equals("SE")) {
            this.language = "English";
            this.country = "Sweden";
         } else if (this.language.equals("se")&& this.country.equals("SE")) {
            this.language = "Swedish";
            this.country = "Sweden";
         } else if (this.language.equals("en")&& this.country.equals("PL")) {
            this.language = "English";
            this.country = "Poland";
         } else if (this.language.equals("pl")&& this.country.equals("PL")) {
            this.language = "Polish";
            this.country = "Poland";
         } else if (this.language.equals("en")&& this.country.equals("CZ")) {
            this.language = "English";
            this.country = "Czech Republic";
         } else if (this.language.equals("cz")&& this.country.equals("CZ")) {
            this.language = "Czech";
            this.country = "Czech Republic";
         } else if (this.language.equals("en")&& this.country.equals("HU")) {
            this.language = "English";
            this.country = "Hungary";
         }else if (this.language.equals("hu")&& this.country.equals("HU")) {
            this.language = "Hungarian";
            this.country = "Hungary";
         }else if (this.language.equals("en")&& this.country.equals("NO")) {
            this.language = "English";
            this.country = "Norway";
         }else if (this.language.equals("no")&& this.country.equals("NO")) {
            this.language = "Norwegian";
            this.country = "Norway";
         }else if (this.language.equals("en")&& this.country.equals("GE")) {
            this.language = "English";
            this.country = "Germany";
         }else if (this.language.equals("de")&& this.country.equals("GE")) {
            this.language = "German";
            this.country = "Germany";
         }else if (this.language.equals("en")&& this.country.equals("NL")) {
            this.language = "English";
            this.country = "Netherlands";
         }else if (this.language.equals("nl")&& this.country.equals("NL")) {
            this.language = "Dutch";
            this.country = "Netherlands";
         } else if (this.language.equals("en")&& this.country.equals("FI")) {
            this.language = "English";
            this.country = "Finland";
         }else if (this.language.equals("fi")&& this.country.equals("FI")) {
            this.language = "Finnish";
            this.country = "Finland";
         } else if (this.language.equals("fr")&& this.country.equals("BL")) {
            this.language = "French";
            this.country = "Belgium";
         }else if (this.language.equals("fl")&& this.country.equals("BL")) {
            this.language = "Flemish";
            this.country = "Belgium";
         }else if (this.language.equals("en")&& this.country.equals("AU")) {
            this.language = "English";
            this.country = "Austria";
         } else if (this.language.equals("at")&& this.country.equals("AU")) {
            this.language = "German";
            this.country = "Austria";
         }else if (this.language.equals("de")&& this.country.equals("SW")) {
            this.language = "German";
            this.country = "Switzerland";
         } else if (this.language.equals("fr")&& this.country.equals("SW")) {
            this.language = "French";
            this.country = "Switzerland";
         }

        this.common.jcmbLanguage.setSelectedItem(this.language);
        this.common.jcmbCountry.setSelectedItem(this.country);
        // As in setDisplay, the printer is chosen before the pinpad, whose listener may then
        // replace the printer list.
        this.tabbpane.objReceipt.jcmbPrinter.setSelectedItem(this.Printer);


        // Timeout, CheckedCard, Port and the receipt values are String fields here, built with ""
        // + so they hold decimal text, e.g. a timeout of 30 becomes "30".
        this.Timeout = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getTimeout();

        this.Enable = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPINByPass();

        this.Disable = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getDisableCancel();

        this.Mode = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getDebug();

        this.extendedDebug = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getExtendedDebug();

        this.Ask = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAskGratuity();


        this.CheckedCard = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCheckCardTimeout();

        // Built from an int, so it always holds digits, e.g. "0" when no port is stored, and it is
        // written to the port field below.
        this.txpinpadport = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPinPadPort();
        this.eposReceiptTimeout = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getEposReceiptTimeOut();

        // Same order as in setDisplay: getSelectedpinpad, then selecting the model, then
        // getComport, which reads the Selectedpinpad just set.
        getSelectedpinpad(w);

        this.tabbpane.objGeneral.Pinpad.setSelectedItem(this.Selectedpinpad);
        getComport(w);
        // The preceding number is cleared when the instance has none. The IP address below is kept
        // from the previous instance when the new one has none.
        if ((this.PreceedeNumber != null) && (!this.PreceedeNumber.trim().equals(""))) {
            this.tabbpane.objHospitality.jtfPreceede.setText(this.PreceedeNumber);
        } else {
            this.tabbpane.objHospitality.jtfPreceede.setText("");
        }

        if ((this.valueipaddress != null) && (!this.valueipaddress.trim().equals(""))) {
            this.tabbpane.objGeneral.txnipaddress.setText(this.valueipaddress);
        }
        if ((this.sslvalue != null) && (!this.sslvalue.trim().equals(""))) {
            this.tabbpane.objGeneral.ssl.setSelected(true);
        } else {
            this.tabbpane.objGeneral.ssl.setSelected(false);
        }

        if ((this.acceptsignatureValue != null) && (!this.acceptsignatureValue.trim().equals("")) && (this.acceptsignatureValue.equalsIgnoreCase("true"))) {
            this.tabbpane.objGeneral.acceptsignature.setSelected(true);
        } else {
            this.tabbpane.objGeneral.acceptsignature.setSelected(false);
        }
        System.out.println("instance wise pinpadport ::" + this.txpinpadport);

        if ((this.accountSelection != null) && (!this.accountSelection.trim().equals("")) && (this.accountSelection.equalsIgnoreCase("true"))) {
            this.tabbpane.objCanadian.accountSelection.setSelected(true);
        } else {
            this.tabbpane.objCanadian.accountSelection.setSelected(false);
        }
        if ((this.autoSensing != null) && (!this.autoSensing.trim().equals("")) && (this.autoSensing.equalsIgnoreCase("true"))) {
            this.tabbpane.objGeneral.autoSensing.setSelected(true);
        } else {
            this.tabbpane.objGeneral.autoSensing.setSelected(false);
        }
        if ((this.txpinpadport != null) && (this.txpinpadport != "")) {
            this.tabbpane.objGeneral.txnpinpadport.setText(txpinpadport);
        }

        // Each combo gets the value split by getComport, the second port before the first.
        this.tabbpane.objGeneral.Jcmcomport1.setSelectedItem(this.Selectedcomport2);
        this.tabbpane.objGeneral.Jcmcomport.setSelectedItem(this.Selectedcomport1);

        this.tabbpane.objGeneral.text1.setText(this.Timeout);

        if (this.Enable.booleanValue()) {
            this.tabbpane.objGeneral.enable.setSelected(true);
        } else {
            this.tabbpane.objGeneral.enable.setSelected(false);
        }

        if (this.Disable.booleanValue()) {
            this.tabbpane.objGeneral.disable.setSelected(true);
        } else {
            this.tabbpane.objGeneral.disable.setSelected(false);
        }

        if (this.Mode.booleanValue()) {
            this.tabbpane.objGeneral.debug.setSelected(true);
        } else {
            this.tabbpane.objGeneral.debug.setSelected(false);
        }

        if (this.Ask.booleanValue()) {
            this.tabbpane.objGeneral.ask.setSelected(true);
        } else {
            this.tabbpane.objGeneral.ask.setSelected(false);
        }

        if (this.extendedDebug.booleanValue()) {
            this.tabbpane.objGeneral.extendedDubeg.setSelected(true);
        } else {
            this.tabbpane.objGeneral.extendedDubeg.setSelected(false);
        }
        this.tabbpane.objGeneral.text2.setText(this.CheckedCard);

        // Any non-zero method is treated as 1, the file method.
        int InterfaceMethod = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getInterfaceMethod();
        if (InterfaceMethod != 0) {
            InterfaceMethod = 1;
        }

        this.Port = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPort();

        this.InputDir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getInputDir();

        this.OutputDir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getOutputDir();

        if (InterfaceMethod == 0) {
            this.tabbpane.objInterfacing.jtfPort.setEnabled(true);
            this.tabbpane.objInterfacing.jtfInput.setEnabled(false);
            this.tabbpane.objInterfacing.jtfOutput.setEnabled(false);

            this.tabbpane.objInterfacing.jrbSocket.setSelected(true);
        } else {
            this.tabbpane.objInterfacing.jrbFile.setSelected(true);
            this.tabbpane.objInterfacing.jtfInput.setEnabled(true);
            this.tabbpane.objInterfacing.jtfOutput.setEnabled(true);
            this.tabbpane.objInterfacing.jtfPort.setEnabled(false);
        }

        this.tabbpane.objInterfacing.jtfPort.setText(this.Port);
        this.tabbpane.objInterfacing.jtfInput.setText(this.InputDir);
        this.tabbpane.objInterfacing.jtfOutput.setText(this.OutputDir);

        this.Recieptdir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReceiptDir();

        this.RecieptWidth = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReceiptWidth();

        this.RecieptPort = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReceiptPort();

        this.SendReciept = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getSendReceipt();

        this.tabbpane.objReceipt.jtfReceiptDir.setText(this.Recieptdir);

        this.tabbpane.objReceipt.jtfReceiptPort.setText(this.RecieptPort);

        this.tabbpane.objReceipt.jtfReceiptWidth.setText(this.RecieptWidth);

        this.tabbpane.objReceipt.jcbSendReceipt.setSelected(this.SendReciept.booleanValue());

        // Event host, port, delete minutes, split and confirm come from entry 0, so they are
        // shared by all instances and choosing another instance does not change them.
        this.EvtHost = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEVTHost();

        this.EvtPort = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getEVTPort();

        this.Deltrans = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getDeleteTransAfterMin();

        this.allowSplit12 = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAllowSplit();

        this.showConfirm12 = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getShowConfirmTxnScreen();

        this.tabbpane.objHospitality.jtfHost.setText(this.EvtHost);

        this.tabbpane.objHospitality.jtfPort.setText(this.EvtPort);

        this.tabbpane.objHospitality.jtfDelete.setText(this.Deltrans);

        this.tabbpane.objHospitality.allowSplit.setSelected(this.allowSplit12.booleanValue());

        this.tabbpane.objHospitality.showConfirm.setSelected(this.showConfirm12.booleanValue());

        this.Details = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAvsDetailsMandatory();


        this.UseAvs = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getUseAvsRules();

        this.RuleIndex = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAvsRuleIndex();

        this.tabbpane.objAVS.details.setSelected(this.Details.booleanValue());

        this.tabbpane.objAVS.apply.setSelected(this.UseAvs.booleanValue());

        if (this.RuleIndex == 0) {
            this.tabbpane.objAVS.rb1.setSelected(true);
        } else if (this.RuleIndex == 1) {
            this.tabbpane.objAVS.rb2.setSelected(true);
        } else if (this.RuleIndex == 2) {
            this.tabbpane.objAVS.rb3.setSelected(true);
        } else if (this.RuleIndex == 3) {
            this.tabbpane.objAVS.rb4.setSelected(true);
        } else if (this.RuleIndex == 4) {
            this.tabbpane.objAVS.rb5.setSelected(true);
        } else if (this.RuleIndex == 5) {
            this.tabbpane.objAVS.rb6.setSelected(true);
        }

        this.FullScreen = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getFullScreen();

        this.AlwaysTop = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAlwaysOnTop();

        this.Top = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getTop();

        // A local Left is used here, so the Left field keeps its old value.
        String Left = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLeft();

        this.Cfont = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getFontName();

        this.LogoFile = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLogoFile();

        this.Cimage = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getWatermark();

        this.windowSize = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getWindowsSize();

        this.backGround = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getBackGroundColor();
        // Reorder the bytes of the stored colour value into a hex string before decoding it
        int col3 = Integer.parseInt(backGround);
        // Same conversion as in setDisplay, e.g. a stored 4660 is "1234" and becomes "341200",
        // which decodes as red 0x34 and green 0x12.
        String hcolor = Integer.toHexString(col3);
        if ((col3 >= 0) & (col3 <= 255)) {
            int bal = Integer.parseInt(hcolor, 16);
            if (bal == 0) {
                b = "00";
            } else {
                b = hcolor;
            }
            hstr = b + "00" + "00";
        } else if ((col3 >= 256) & (col3 <= 65280)) {
            hcolor = String.format("%04x", col3);
            g = hcolor.substring(0, 2);
            r = hcolor.substring(2, 4);
            hstr = r + g + "00";
        } else if ((col3 >= 65281) & (col3 <= 16777215)) {
            hcolor = String.format("%06x", col3);
            b = hcolor.substring(0, 2);
            g = hcolor.substring(2, 4);
            r = hcolor.substring(4, 6);
            hstr = r + g + b;
        }
        int i = Integer.parseInt(hstr, 16);
        String maincol = String.valueOf(i);
        Color obj = Color.decode(maincol);
        this.tabbpane.objLooknFeel.t3.setBackground(obj);
        String window = "" + this.windowSize;
        this.tabbpane.objLooknFeel.full.setSelected(this.FullScreen.booleanValue());

        this.tabbpane.objLooknFeel.always.setSelected(this.AlwaysTop.booleanValue());

        this.tabbpane.objLooknFeel.t1.setText(this.Top);

        this.tabbpane.objLooknFeel.t2.setText(Left);

        this.tabbpane.objLooknFeel.jcmfont.setSelectedItem(this.Cfont);

        this.tabbpane.objLooknFeel.t5.setText(this.LogoFile);

        this.tabbpane.objLooknFeel.t6.setText(this.Cimage);

        // The window size is selected as text here, built from the stored int.
        this.tabbpane.objLooknFeel.jcmwindwSize.setSelectedItem(window);

        int Referralmode = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReferralMode();

        Boolean Extendpinmseg = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getExtendedPinMessage();


        // Auto-upgrade and check-upgrade also come from entry 0 and are shared by all instances.
        boolean Autoupgrad = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getAutoUpgrade();

        boolean Checkupgrad = this.config1.getInstanceConfigurationList().getInstanceConfiguration(0).getCheckUpgrade();

        this.merchantReceiptFlag = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPrintMerchantReceipt();

        this.presetNoFlag = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPresetNoFlag();
        this.printDuplicateReceipt = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPrintDuplicateReceipt();
        this.custReceiptPrompt = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCustRecepitPrompt();

        this.tabbpane.objHospitality.jcbpresetNoFlag.setSelected(this.presetNoFlag.booleanValue());
        this.tabbpane.objHospitality.jcbShowDuplicateReceipt.setSelected(this.printDuplicateReceipt.booleanValue());
        this.tabbpane.objReceipt.customerReceiptPrompt.setSelected(this.custReceiptPrompt.booleanValue());

        this.tabbpane.objReceipt.merchantReceipt.setSelected(this.merchantReceiptFlag.booleanValue());

        this.readReceiptFile = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReadReceiptFile();
        this.readReceiptPort = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReadReceiptPort();
        this.checkReadReceipt = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCheckReadReceipt();
        this.readReceipt = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReadReceipt();

        this.eposReceiptTimeout = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getEposReceiptTimeOut();

        if (this.presetNoFlag) {
            this.tabbpane.objHospitality.jcbpresetNoFlag.setSelected(true);
            this.tabbpane.objHospitality.GetTxnList.setEnabled(false);
            this.tabbpane.objHospitality.EnTxnNo.setEnabled(false);
        } else {
            this.tabbpane.objHospitality.jcbpresetNoFlag.setSelected(false);
            this.tabbpane.objHospitality.GetTxnList.setEnabled(true);
            this.tabbpane.objHospitality.EnTxnNo.setEnabled(true);
        }

        // Unlike setDisplay, this branch also disables the field of the method that was not
        // chosen.
        if (this.checkReadReceipt) {
            this.tabbpane.objHospitality.jrbFileRe.setEnabled(this.checkReadReceipt);
            this.tabbpane.objHospitality.jrbSocketRe.setEnabled(this.checkReadReceipt);
            if (this.readReceipt) {
                this.tabbpane.objHospitality.jtfSocketRe.setEnabled(true);
                this.tabbpane.objHospitality.jtfSocketRe.setEditable(true);
                this.tabbpane.objHospitality.jrbSocketRe.setSelected(this.readReceipt);
                this.tabbpane.objHospitality.jtfFileRe.setEditable(false);
                this.tabbpane.objHospitality.jtfFileRe.setEnabled(false);
            } else {
                this.tabbpane.objHospitality.jtfFileRe.setEnabled(true);
                this.tabbpane.objHospitality.jtfFileRe.setEditable(true);
                this.tabbpane.objHospitality.jrbFileRe.setSelected(!this.readReceipt);
                this.tabbpane.objHospitality.jtfSocketRe.setEditable(false);
                this.tabbpane.objHospitality.jtfSocketRe.setEnabled(false);
            }
        } else {
            this.tabbpane.objHospitality.jrbFileRe.setEnabled(false);
            this.tabbpane.objHospitality.jrbSocketRe.setEnabled(false);
            if (this.readReceipt) {
                this.tabbpane.objHospitality.jrbSocketRe.setSelected(this.readReceipt);
            } else {
                this.tabbpane.objHospitality.jrbFileRe.setSelected(!this.readReceipt);
            }

            this.tabbpane.objHospitality.jtfFileRe.setEditable(false);
            this.tabbpane.objHospitality.jtfFileRe.setEnabled(false);
            this.tabbpane.objHospitality.jtfSocketRe.setEditable(false);
            this.tabbpane.objHospitality.jtfSocketRe.setEnabled(false);

        }
        this.tabbpane.objHospitality.jcbReadReceipt.setSelected(this.checkReadReceipt);
        this.tabbpane.objHospitality.jtfFileRe.setText(this.readReceiptFile);
        this.tabbpane.objHospitality.jtfSocketRe.setText("" + this.readReceiptPort);


        if (Referralmode == 0) {
            this.tabbpane.objGeneral.r1.setSelected(true);
        } else if (Referralmode == 1) {
            this.tabbpane.objGeneral.r2.setSelected(true);
        } else if (Referralmode == 2) {
            this.tabbpane.objGeneral.r3.setSelected(true);
        }


        this.tabbpane.objLooknFeel.Pinmseg.setSelected(Extendpinmseg.booleanValue());


        if (Autoupgrad) {
            this.tabbpane.objSoftwareUpgrade.Auto.setSelected(true);
        } else {
            this.tabbpane.objSoftwareUpgrade.Auto.setSelected(false);
        }

        if (Checkupgrad) {
            this.tabbpane.objSoftwareUpgrade.Stratup.setSelected(true);
        } else {
            this.tabbpane.objSoftwareUpgrade.Stratup.setSelected(false);
        }
        this.amtConfReq = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAmountConfirmRequired();
        this.askCashBack = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAskCashBack();
        this.creditOnly = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCreditOnly();

        this.tabbpane.objCanadian.amtConfReq.setSelected(this.amtConfReq.booleanValue());
        this.tabbpane.objCanadian.cashBackAmtReq.setSelected(this.askCashBack.booleanValue());
        this.tabbpane.objCanadian.creditOnly.setSelected(this.creditOnly.booleanValue());

        // The catch swallows any exception, such as the one raised when instance.yeseftconfig3 is
        // still null.
        try {
            this.instance.yeseftconfig3.common.jcbsend.setSelected(tranreultmandatory);
        } catch (Exception e) {
        }

        this.amountUnit = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAmountUnit();
        this.cashbackAndGratuity = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCashbackAndGratuity();
        // Same reversal as in setDisplay: a stored 0 selects index 1, and anything else selects
        // index 0.
        if (this.amountUnit == 0) 
        {
            this.amountUnit = 1;
        } else {
            this.amountUnit = 0;
        }
        this.tabbpane.objGeneral.jcAmountUnit.setSelectedIndex(this.amountUnit);

        if (this.cashbackAndGratuity == 0) 
        {
            this.cashbackAndGratuity = 1;
        } else 
        {
            this.cashbackAndGratuity = 0;
        }
        this.tabbpane.objGeneral.jcCashBackGratuity.setSelectedIndex(this.cashbackAndGratuity);

        this.numberOfLogFiles =  "" +this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getNumberOfLogFiles();
        this.tabbpane.objGeneral.jtNumberOfLogFiles.setText(this.numberOfLogFiles);
        // Refreshes the merchant and terminal label for the selected instance after the panels are
        // filled.
        loadTerminalEmvCodes(w);
        this.c.gridy = 2;
        this.jc.add(this.tabbpane, this.c);

        this.c.gridx = 0;
        this.c.gridy = 0;
        this.jc.add(this.common, this.c);

        this.c.gridy = 1;
        this.jc.add(this.instance, this.c);
    }


	
	/**
	 * Collects the panels into myConfig and writes it for the selected instance index.
	 * Integer.parseInt is applied to the timeouts, ports, width, event port, delete minutes and
	 * read-receipt port, so a blank or non-numeric value in any of them throws before the write.
	 * The log-file count is checked last. Outside 20 to 999 a message is shown, but the write
	 * still happens, with the count left as myConfig held it.
	 */
	public void setInxml(){


		try{
			FileReader inxml11 =new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config1=YESEFTConfiguration.unmarshal(inxml11);

			inxml11.close();
		}
		catch(Exception ex){
			   System.err.println("Configuration XML file does not exist; creating new configuration...");
		}

		String classpath              = common.jtfClasspath.getText();
		String baseDir                = common.jtfBasedir.getText();
		Boolean printReceipt            = tabbpane.objReceipt.jcbprint.isSelected();
		Boolean vx670Printer            = tabbpane.objReceipt.jcbVx670printer.isSelected();
		 if(vx670Printer)
		    	 vx670Printer = true;
			else
				 vx670Printer = false;		
		if(printReceipt) 
			 printReceipt = true;
		else
			 printReceipt = false;  
		  Boolean sendTrans=common.jcbsend.isSelected();
		// Also updates the static tranreultmandatory, so getParitcularInstance sees the new choice
		// without rereading the file.
		if(sendTrans)
		   { sendTrans=true;
		     tranreultmandatory=true;
		   }
		else
		  {
			sendTrans=false;  
		    tranreultmandatory=false;	
		  
		  }
		// The environment is the combo index plus one. Positions 3 to 5 mark a UPT terminal, e.g.
		// combo index 2 gives 3 and sets the flag.
		int envirIndex = common.jcmbEnvir.getSelectedIndex()+1;
		boolean uptTerminal=false;
			if(envirIndex==3||envirIndex==4 ||envirIndex==5)
		uptTerminal = true;
			else
				uptTerminal = false;
		Object printer                = tabbpane.objReceipt.jcmbPrinter.getSelectedItem();
		// Recorded for Runsoftwareupgrade, which writes the panel values into the entry with this
		// number.
		getinstant123             = instance.jcmbInstance.getSelectedIndex();
		
		        Boolean enable = tabbpane.objGeneral.enable.isSelected();
		         if(enable)
		        	enable = true;
		        else
		        	 enable = false;
		        Boolean disable = tabbpane.objGeneral.disable.isSelected();
		         if(disable)
		        	disable = true;
		        else
		        	disable = false;
				Boolean debugMode=tabbpane.objGeneral.debug.isSelected();
				 if(debugMode)
			        	debugMode = true;
			        else
			        	debugMode = false;
				Boolean ask=tabbpane.objGeneral.ask.isSelected();
				 if(ask)
			        	ask = true;
			        else
			        	ask = false;
		// Only this text is trimmed. The card timeout, the ports and the other numeric fields are
		// parsed as typed, so a stray space in them makes parseInt throw.
		String timeout                = tabbpane.objGeneral.text1.getText().trim();
		setPinpadport               = tabbpane.objGeneral.txnpinpadport.getText();
		String checkedCard=tabbpane.objGeneral.text2.getText();

		guipinpad       = tabbpane.objGeneral.Pinpad.getSelectedItem();
				  String strpinpad=(String) guipinpad;
		Boolean combined;
		 // The combined-reader flag is true only for these three models. getSelectedpinpad later
		 // reads this flag to recognise one of them.
		 if (strpinpad=="Dione secura UPT" || strpinpad=="Trintech smart 5000" || strpinpad=="Dione secura UPT No MagStripe") {
			 combined=true;
		 }
		 else
		 {
			combined=false; 
		 }
		// setTerminalPropertyfile reads these fields rather than the combos, so it writes the
		// ports from the last setInxml call. When validation fails, setInxml is skipped and the
		// older ports are written.
		Object jport               = tabbpane.objGeneral.Jcmcomport.getSelectedItem();
				  port12=(String) jport;
		Object jcPort			  =tabbpane.objGeneral.Jcmcomport1.getSelectedItem();
		  		 port121=(String) jcPort;	 
		String                port             = tabbpane.objInterfacing.jtfPort.getText();
		String inputDir = tabbpane.objInterfacing.jtfInput.getText();
		String outputDir = tabbpane.objInterfacing.jtfOutput.getText();
		
		// Stays 0, the socket method, when neither radio button is selected.
		int interfaceMethod = 0;
		if (tabbpane.objInterfacing.jrbSocket.isSelected()) interfaceMethod = 0;
		else if (tabbpane.objInterfacing.jrbFile.isSelected()) interfaceMethod = 1;
		
		
		String receiptDir = tabbpane.objReceipt.jtfReceiptDir.getText();
		String receiptWidthText = tabbpane.objReceipt.jtfReceiptWidth.getText();
		String receiptPortText = tabbpane.objReceipt.jtfReceiptPort.getText();
		Boolean sendReceipt=tabbpane.objReceipt.jcbSendReceipt.isSelected();
		if(sendReceipt)	sendReceipt= true;
		else 	sendReceipt= false;
		
		
		
		
			
		     Boolean fullScreen = tabbpane.objLooknFeel.full.isSelected();
		    if(fullScreen)fullScreen = true;
		    else
		    	fullScreen = false;
			Boolean alwaysTop= tabbpane.objLooknFeel.always.isSelected();
			if(alwaysTop)alwaysTop = true;
			else
				alwaysTop = false;
			String top=tabbpane.objLooknFeel.t1.getText();
			// Every save sets the next receipt number to 1.
			int rec=1;
			String left=tabbpane.objLooknFeel.t2.getText();		
			
			// Each channel is padded to two hex digits before joining, so the positions stay
			// fixed. For example, red 200 with green and blue 0 gives "0000c8", stored as "200",
			// which setDisplay turns back into red 200.
			Color Colour=tabbpane.objLooknFeel.t3.getBackground();
			   	   int red=Colour.getRed();
			   	   int green=Colour.getGreen();
			   	   int blue=Colour.getBlue();
			   	String hRed=Integer.toHexString(red);
			   	String hgreen = Integer.toHexString(green);
			   	String hBlue = Integer.toHexString(blue);
			   	
			   if(hRed.length()==1){
			    	 hRed = "0" + hRed;
			    }
			   if(hgreen.length()==1){
				   hgreen = "0" +hgreen;
			    }
			   if(hBlue.length()==1){
				   hBlue = "0" + hBlue;
			    }
			     
			   // colour is stored as a BGR value written in decimal
			   String newColor = hBlue + hgreen + hRed;
			    
				  int colorValue = Integer.parseInt(newColor,16) ;
				  String  finalstring = colorValue +"";
			
				  
		
		
			
			 
			Object cFont               = tabbpane.objLooknFeel.jcmfont.getSelectedItem();
			String logoFile=tabbpane.objLooknFeel.t5.getText();
			String cImage=  tabbpane.objLooknFeel.t6.getText();
			Boolean useAvs     = tabbpane.objAVS.apply.isSelected();
			 if(useAvs)useAvs = true;
		        else
		        	useAvs = false;
			 Boolean details = tabbpane.objAVS.details.isSelected();
			 if(details)details = true;
		        else
		        	details = false;
			 // rb1 to rb6 map to 0 to 5; with none selected the index stays 0.
			 int ruleIndex=0;
			 if(tabbpane.objAVS.rb1.isSelected())
				 ruleIndex=0;
			 else if(tabbpane.objAVS.rb2.isSelected())
				 ruleIndex=1;
			 else if(tabbpane.objAVS.rb3.isSelected())
				 ruleIndex=2;
			 else if(tabbpane.objAVS.rb4.isSelected())
				 ruleIndex=3;
			 else if(tabbpane.objAVS.rb5.isSelected())
				 ruleIndex=4;
			 else if(tabbpane.objAVS.rb6.isSelected())
				 ruleIndex=5;

			 String evtHost=tabbpane.objHospitality.jtfHost.getText();
			 String evtPort=tabbpane.objHospitality.jtfPort.getText();
			 String deltrans=tabbpane.objHospitality.jtfDelete.getText();
			Boolean allosplit=tabbpane.objHospitality.allowSplit.isSelected();
			Boolean showConfirm=tabbpane.objHospitality.showConfirm.isSelected();

			Boolean merchantID = tabbpane.objGeneral.displaymid.isSelected();
			if(merchantID)
				merchantID = true;
			else
				merchantID = false;
			// r1 to r3 map to 0 to 2; with none selected the mode stays 0.
			int Referralmode=0;
			if(tabbpane.objGeneral.r1.isSelected())
				Referralmode=0;
			else if(tabbpane.objGeneral.r2.isSelected())
				Referralmode=1;
			else if(tabbpane.objGeneral.r3.isSelected())
				Referralmode=2;

			Boolean printMerchantReceipt = tabbpane.objReceipt.merchantReceipt.isSelected();

			Boolean extendPinMessage= tabbpane.objLooknFeel.Pinmseg.isSelected();
			boolean auto = tabbpane.objSoftwareUpgrade.Auto.isSelected();
			boolean checkUpgrade=tabbpane.objSoftwareUpgrade.Stratup.isSelected();
			// The window size is read through toString, so Integer and String items both parse; a
			// null selection throws.
			Object windowSizeItem=tabbpane.objLooknFeel.jcmwindwSize.getSelectedItem();
			String winsizeText=windowSizeItem.toString();
			int windowSize=Integer.parseInt(winsizeText);

			boolean extenDebug=tabbpane.objGeneral.extendedDubeg.isSelected();

			Pinpadport12 = receiptPortText; 
			int instanceToUpdate = instance.jcmbInstance.getSelectedIndex();
			
			Boolean usaCreditDebit     = tabbpane.objGeneral.usaCreditDebit.isSelected();
			
			Boolean amtConfReq = tabbpane.objCanadian.amtConfReq.isSelected();
			Boolean askCashBack = tabbpane.objCanadian.cashBackAmtReq.isSelected();
			
			Boolean creditOnly = tabbpane.objCanadian.creditOnly.isSelected();
			
			String language=(String) common.jcmbLanguage.getSelectedItem();
			
			String country=(String) common.jcmbCountry.getSelectedItem();
			
			Boolean presetNoFlag=tabbpane.objHospitality.jcbpresetNoFlag.isSelected();
			
			Boolean printDuplicateReceipt=tabbpane.objHospitality.jcbShowDuplicateReceipt.isSelected();
			
			Boolean custReceiptPrompt=tabbpane.objReceipt.customerReceiptPrompt.isSelected();
			
			String epostimeout=tabbpane.objHospitality.jtfeposTimeout.getText();
			
			Boolean checkReadReceipt=tabbpane.objHospitality.jcbReadReceipt.isSelected();
			String readFile=tabbpane.objHospitality.jtfFileRe.getText();
			String readPort=tabbpane.objHospitality.jtfSocketRe.getText();
			// true means the socket method for reading receipts and false the file method, as
			// setDisplay reads it back.
			boolean readReceiptValue = tabbpane.objHospitality.jrbSocketRe.isSelected();
			Boolean readReceipt=readReceiptValue;
			// The combo text "Major" is stored as 0 and any other text as 1; setDisplay reverses
			// this when choosing the index.
			String amountUnitItem=(String)tabbpane.objGeneral.jcAmountUnit.getSelectedItem();
			System.out.println("amountUni"+amountUnitItem);
			int amountUnit;
			if(amountUnitItem.equals("Major"))
				amountUnit=0;
			else 
				amountUnit=1;
			String cashbackAndGratuityItem=(String)tabbpane.objGeneral.jcCashBackGratuity.getSelectedItem();
			int cashbackAndGratuity;
			if(cashbackAndGratuityItem.equals("Major"))
				cashbackAndGratuity=0;
			else 
				cashbackAndGratuity=1;
			String numberOfLogFiles=tabbpane.objGeneral.jtNumberOfLogFiles.getText();
			System.out.println("language::"+	language);
			System.out.println("country::"+country);
			// Reverse of the table in setDisplay, using the same codes of its own such as GE and
			// SW. A pair not listed, such as English with Spain, is stored as the display names
			// themselves.
			if(language.equals("English") && country.equals("United Kingdom")){
				language="en";
				country="GB";
			}
			else if(language.equals("English") && country.equals("United States"))
			{
				language="en";
				country="US";
			}
			else if(language.equals("English") && country.equals("Canada")){
				
				language="en";
				country="CA";
			}
			else if(language.equals("French") && country.equals("Canada")){
				
				language="fr";
				country="CA";
			}
			else if(language.equals("Spanish")  && country.equals("Spain")){
				language="es";
				country="ES";
			}
			else if(language.equals("English") && country.equals("France"))
			{		
				language="en";
				country="FR";
			}
			else if(language.equals("French") && country.equals("France"))
			{		
				
				language="fr";
				country="FR";
			}
			else if(language.equals("English") && country.equals("Ireland"))
			{		
				language="en";
				country="IE";
			}
			else if(language.equals("English") && country.equals("Sweden"))
			{		
				
				language="en";
				country="SE";
			}
			else if(language.equals("Swedish") && country.equals("Sweden"))
			{		
				
				language="se";
				country="SE";
			}
			else if(language.equals("English") && country.equals("Poland"))
			{		
				
				language="en";
				country="PL";
			}
			else if(language.equals("Polish") && country.equals("Poland"))
			{		
				
				language="pl";
				country="PL";
			}
			else if(language.equals("English") && country.equals("Czech Republic"))
			{		
				
				language="en";
				country="CZ";
			}
			else if(language.equals("Czech") && country.equals("Czech Republic"))
			{		
				
				language="cz";
				country="CZ";
			}
			else if(language.equals("English") && country.equals("Hungary"))
			{		
				
				language="en";
				country="HU";
			}
			else if(language.equals("Hungarian") && country.equals("Hungary"))
			{		
				
				language="hu";
				country="HU";
			}
			else if(language.equals("English") && country.equals("Norway"))
			{		
				
				language="en";
				country="NO";
			}
			else if(language.equals("Norwegian") && country.equals("Norway"))
			{		
				
				language="no";
				country="NO";
			}
			else if(language.equals("English") && country.equals("Germany"))
			{		
				
				language="en";
				country="GE";
			}
			else  if(language.equals("German") && country.equals("Germany"))
			{		
				
				language="de";
				country="GE";
			}
			else  if(language.equals("English") && country.equals("Netherlands"))
			{		
				
				language="en";
				country="NL";
			}
			else if(language.equals("Dutch") && country.equals("Netherlands"))
			{		
				
				language="nl";
				country="NL";
			}
			else  if(language.equals("English") && country.equals("Finland"))
			{		
				
				language="en";
				country="FI";
			}
			else if(language.equals("Finnish") && country.equals("Finland"))
			{		
				
				language="fi";
				country="FI";
			}
			else  if(language.equals("English") && country.equals("Austria"))
			{		
				
				language="en";
				country="AU";
			}
			else if(language.equals("German") && country.equals("Austria"))
			{		
				
				language="at";
				country="AU";
			}
			else if(language.equals("French") && country.equals("Belgium"))
			{		
				
				language="fr";
				country="BL";
			}
			else if(language.equals("Flemish") && country.equals("Belgium"))
			{		
				
				language="fl";
				country="BL";
			}
			else  if(language.equals("German") && country.equals("Switzerland"))
			{
				
				language="de";
				country="SW";
			}
			else if(language.equals("French") && country.equals("Switzerland"))
			{
				language="fr";
				country="SW";
			}

			System.out.println("TEST 3");
			
			myConfig.setVx670printerFlag(vx670Printer);
			myConfig.setClassPath(classpath);
			myConfig.setBaseDirectory(baseDir);
			myConfig.setEnvironment(envirIndex);
			myConfig.setUPTTerminal(uptTerminal);
			myConfig.setTimeout(Integer.parseInt(timeout));
			myConfig.setCheckCardTimeout(Integer.parseInt(checkedCard));
			myConfig.setSendReceipt(sendReceipt);
			myConfig.setReceiptPort(Integer.parseInt(receiptPortText));
			myConfig.setDebug(debugMode);
			myConfig.setExtendedDebug(extenDebug);
			myConfig.setAmountConfirmRequired(amtConfReq);
			myConfig.setAskGratuity(askCashBack);
			myConfig.setCreditOnly(auto);
			
			myConfig.setFullScreen(fullScreen);
			myConfig.setTransactionResultMandatory(sendTrans);
			myConfig.setAlwaysOnTop(alwaysTop);
			myConfig.setPINByPass(enable);
			myConfig.setLogoFile(logoFile);
			myConfig.setCombiReader(combined);
			myConfig.setReferralMode(Referralmode);
			myConfig.setAskGratuity(ask);
			myConfig.setUSACreditDebit(usaCreditDebit);
			myConfig.setInterfaceMethod(interfaceMethod);
			myConfig.setPort(Integer.parseInt(port));
			myConfig.setReceiptDir(receiptDir);
			RecieptWidth1 = Integer.parseInt(receiptWidthText);
			myConfig.setReceiptWidth(RecieptWidth1);
			myConfig.setWindowsSize(windowSize);
			myConfig.setBackGroundColor(finalstring);
			
			myConfig.setUseAvsRules(useAvs);
			myConfig.setAvsDetailsMandatory(details);
			myConfig.setAvsRuleIndex(ruleIndex);
			  myConfig.setDisableCancel(disable);
			  // The card-number hash flag is always written as true.
			  myConfig.setCardNoHashValue(true);
		    	 myConfig.setNextrecieptno(rec);
		    	 myConfig.setPrintReceiptFlag(printReceipt);
		    	 myConfig.setPrinter((String)printer);
		    	 myConfig.setExtendPinMessage(extendPinMessage);
		    	 // Parsed from the pinpad port field even for models that hide it, so that field
		    	 // must still hold digits.
		    	 myConfig.setPinPadPort(Integer.parseInt(setPinpadport));
		    	 myConfig.setInputDir(inputDir);
		    	 myConfig.setOutputDir(outputDir);
		    	 myConfig.setTop(top);
		    	 myConfig.setLeft(left);
		    	 myConfig.setFontName((String)cFont);
		    	 myConfig.setWatermark(cImage);
		    	 myConfig.setEVTHost(evtHost);
		    	 myConfig.setEVTPort(Integer.parseInt(evtPort));
		    	 myConfig.setDeleteTransAfterMin(Integer.parseInt(deltrans));
		    	myConfig.setAllowSplit(allosplit);
		    	myConfig.setShowConfirmTxnScreen(showConfirm);
		    	myConfig.setAutoUpgrade(auto);
		    	myConfig.setCheckUpgrade(checkUpgrade);
		    	myConfig.setAmountConfirmRequired(amtConfReq);
		    	myConfig.setAskCashBack(askCashBack);
		    	myConfig.setCreditOnly(creditOnly);
		    	myConfig.setLanguage(language);
		    	myConfig.setCountry(country);
		    	myConfig.setMerchantID(merchantID);
		    	myConfig.setPrintMerchantReceipt(printMerchantReceipt);
		    	myConfig.setAmountUnit(amountUnit);
		    	myConfig.setCashbackAndGratuity(cashbackAndGratuity);
		    	myConfig.setPresetNoFlag(presetNoFlag);
		    	myConfig.setPrintDuplicateReceipt(printDuplicateReceipt);
		    	myConfig.setCustRecepitPrompt(custReceiptPrompt);
		    	myConfig.setEposReceiptTimeOut(Integer.parseInt(epostimeout));
		    	myConfig.setCheckReadReceipt(checkReadReceipt);
		    	myConfig.setReadReceiptFile(readFile);
		    	myConfig.setReadReceiptPort(Integer.parseInt(readPort));
		    	myConfig.setReadReceipt(readReceipt);
		    	myConfig.setEposReceiptTimeOut(Integer.parseInt(epostimeout));
		        // The count must be numeric text from 20 to 999: "20" and "999" pass, while "19"
		        // and "" fail with a message. Non-numeric text throws.
		        if((numberOfLogFiles.length()!=0)){
					if(Integer.parseInt(numberOfLogFiles) >= 20 && Integer.parseInt(numberOfLogFiles) <= 999){
			    		 ValidnumberOfLogFiles=true;
			    		 myConfig.setNumberOfLogFiles(Integer.parseInt(numberOfLogFiles));
			    	 }else{
			    		 JOptionPane.showMessageDialog(null, "Number Of Log Files must be b/w 20 to 999", "", JOptionPane.INFORMATION_MESSAGE); 
			    		 tabbpane.objGeneral.jtNumberOfLogFiles.requestFocus();
			    		 ValidnumberOfLogFiles=false;
			    	 }
		    	 
		        }else{
		        	JOptionPane.showMessageDialog(null, "Number Of Log Files must be b/w 20 to 999", "", JOptionPane.INFORMATION_MESSAGE); 
		       	 tabbpane.objGeneral.jtNumberOfLogFiles.requestFocus();
		        	 ValidnumberOfLogFiles=false;
		        }
				// instanceToUpdate is the combo index, so the combo order has to match the order
				// of the entries in the file.
				writer.writeConfig(myConfig, instanceToUpdate);
			
			
			
	}
	

/**
 * @purpose It is used for configuring the properties
 */
    /**
     * @param getinstant123-Instance number
     * @methodName loadTerminalEmvCodes
     *@Get the value from terminal.emv.properties
     */
    public void loadTerminalEmvCodes(int getinstant123) {
		// Folder naming: an index below 10 gets a leading zero, e.g. 7 gives INSTANCE_07, and
		// instance 0 reads the base properties folder. A missing file hides the merchant and
		// terminal label.
		Properties terminalprop = null;	
		FileInputStream fis = null;
		try {
			File terminalFile= null;
			String newinstance=null;
			String terminalPath=null;
			if (getinstant123 < 10) {
				newinstance = "INSTANCE_0" + getinstant123;
			} else {
				newinstance = "INSTANCE_" + getinstant123;
			}
			if(getinstant123==0)
				terminalPath = melviRoHome+ "/" +"properties"+ "/" +"terminal.emv.properties";
			else
				terminalPath = melviRoHome+ "/" + newinstance+ "/" +"properties"+ "/" +"terminal.emv.properties";
			terminalFile= new File(terminalPath);
			if(terminalFile.exists()){
				fis = new FileInputStream(terminalFile);
				terminalprop = new Properties();
				terminalprop.load(fis);
				// Both values are stored on instance as read, null included. They are converted
				// only when both are non-blank; otherwise the label is hidden.
				instance.merchantID = (terminalprop.getProperty("terminal.tag.9F16.value"));
				instance.terminalID = (terminalprop.getProperty("terminal.tag.9F1C.value"));
				if((instance.merchantID != null && !instance.merchantID.trim().equals("")) && (instance.terminalID != null && !instance.terminalID.trim().equals("")))
				{
					// Hex.fromString turns each stored value into bytes, which new String then
					// reads with the platform's default charset.
					byte [] bystr2=Hex.fromString(instance.merchantID);
					byte [] bystr3=Hex.fromString(instance.terminalID);
					instance.merchantID=new String(bystr2); 
					instance.terminalID=new String(bystr3); 
					// strip leading zeros from the merchant id
					char[] mid = instance.merchantID.toCharArray();
					int count = 0;
					// For example, "000123" gives a count of 3 and the id "123"; an all-zero value
					// such as "0000" gives an empty merchant id.
					while (count < instance.merchantID.length() && mid[count] == '0') {
						count++;
					}
					instance.merchantID = (count == 0) ? instance.merchantID : instance.merchantID
							.substring(count);
					// The label uses HTML, with non-breaking spaces between the parts.
					instance.jlbmerchantid.setVisible(true);
					instance.jlbmerchantid.setText("<html>MID :&nbsp "+instance.merchantID+"&nbsp TID :&nbsp "+instance.terminalID+"</html>");
				}
				else
					instance.jlbmerchantid.setVisible(false);
			}
			else
				instance.jlbmerchantid.setVisible(false);
		} catch (Exception tmex) {
			
			// Errors are printed, and the label keeps whatever visibility it had.
			tmex.printStackTrace();
		}
		finally{
			try{
				if(fis!=null)
					fis.close();
			}catch(Exception r){}
		}
	}
    
   
    /**
	 * @purpose It is used for storing card type,need to use particularly with one file called "language.properties"
	 * @param getinstance123(instant number)
	 * @param newinstance(instant name)
	 * @param value(wic card selected or not)
	 */
    public void languagepropsloadfile( int getinstance123, String newinstance,boolean value,String pinpad123)
	{
		// Adds or removes the message keys en.301 to en.30C in the instance's language.properties
		// and sets the en.currency.826 entry. With value true the English messages and the pound
		// sign are written. With false the messages are removed, and the currency entry becomes
		// GBP for the four models of one reader family or the pound sign for any other model.
		String lanproperfile = null;
		Properties props1 = new Properties();
		
		if (getinstance123 == 0) {
			lanproperfile = melviRoHome+ "/" +"properties"+ "/" +"language.properties";
		} else {
			lanproperfile = melviRoHome+ "/" + newinstance+ "/" +"properties"+ "/" +"language.properties";
		}
		try {
			
			// readProperties throws when the file is missing, and the empty catch below then drops
			// the whole call, so nothing is written. Callers store language.properties first, so
			// this reread sees their en.01 entry.
			readProperties(props1, lanproperfile);
			if(value)
			{
				 props1.setProperty("en.301","NOT A WIC CARD");
				 props1.setProperty("en.302","WIC OUT OF STATE");
				 props1.setProperty("en.303","RETURN TO CLINIC");
				 props1.setProperty("en.304","INVALID PIN");
				 props1.setProperty("en.305","TOO MANY RETRIES");
				 props1.setProperty("en.306","UPDATE ABORTED");
				 props1.setProperty("en.307","ACCEPT CHANGES?");
				 props1.setProperty("en.308","ENTER OR CANCEL");
				 props1.setProperty("en.309","CHANGES ACCEPTED");
				 props1.setProperty("en.30A","UPDATING CARD");
				 props1.setProperty("en.30B","CANCELLED");
				 props1.setProperty("en.30C","CARD NOT UPDATED");
				 props1.setProperty("en.currency.826", "\u00a3");
			}
			else{
				props1.remove("en.301");
				 props1.remove("en.302");
				 props1.remove("en.303");
				 props1.remove("en.304");
				 props1.remove("en.305");
				 props1.remove("en.306");
				 props1.remove("en.307");
				 props1.remove("en.308");
				 props1.remove("en.309");
				 props1.remove("en.30A");
				 props1.remove("en.30B");
				 props1.remove("en.30C");
				 if(pinpad123.equals("Dione secura UPT") || pinpad123.equals("Dione xtreme") || pinpad123.equals("Dione secura") || pinpad123.equals("Dione xplorer"))
					 props1.setProperty("en.currency.826","GBP");
				 else
					 props1.setProperty("en.currency.826", "\u00a3");
			}
			// The whole file is rewritten, so the entries loaded above are kept and only the
			// listed keys change.
			storeProperties(props1, lanproperfile);
		} catch (IOException e) {
		}
	}
    

	   
	/**
	 * Properties.store replaces the file. Comments and key order from the old file are lost, and a
	 * date comment line heads the new one. The stream is closed even when store fails.
	 */
	private void storeProperties(Properties source, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			source.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Adds the file's entries to target, replacing any keys the two share. It throws when the file
	 * cannot be opened and closes the stream either way.
	 */
	private void readProperties(Properties target, String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			target.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Swallows IOException, so a missing file just leaves target unchanged.
	 * setTerminalPropertyfile relies on this for instances whose files do not exist yet.
	 */
	private void loadProperties(Properties target, String path) {
		try {
			readProperties(target, path);
		} catch (IOException e) {
		}
	}

	/**
	 * Rewrites one instance's terminal settings for the chosen pinpad model. Each model branch
	 * clears the loaded terminal.properties entries and writes a fixed key set, so keys from a
	 * previous model disappear. language.properties keeps its other entries, gets the model's
	 * amount prompt, and is then adjusted by languagepropsloadfile. Ports come from port12 and
	 * port121, set by the last setInxml. A model without a branch leaves terminal.properties
	 * untouched, though on Windows evt.properties and the printer file are still written.
	 */
	public void setTerminalPropertyfile(Object guipinpad,int instanceNumber,String Pinpadport12){
		
		String pinpad123 = (String)guipinpad;
		System.out.println("pinpad123::"+pinpad123);
		// these pinpads are attached to a serial port, so a COM port has to be selected
		if(pinpad123.equals("VX820-XPI-UK") || pinpad123.equals("VX820-XPI-UK-CTLS") || pinpad123.equals("Vx810 for Chase") || pinpad123.equals("Vx810 for FDMS") || pinpad123.equals("Vx810 for Moneris")|| pinpad123.equals("Vx820-XPI-Moneris")||pinpad123.equals("Vx810 for Global")||pinpad123.equals("Trintech smart 5000")||pinpad123.equals("Verifone sc5000")||pinpad123.equals("Dione secura UPT") || pinpad123.equals("Dione xtreme") || pinpad123.equals("Dione secura")|| pinpad123.equals("Dione xplorer")||pinpad123.equals("Sagem") || pinpad123.equals("Vx810 for CHASE-US-DEBIT") || pinpad123.equals("Vx810 for FDMS-US-DEBIT")||pinpad123.equals("Vx820 for WORLDPAY-US")||pinpad123.equals("Vx820 for CHASE-US")||pinpad123.equals("Vx820 for FDMS-US") || pinpad123.equals("Vx820 for FDMS-US-CTLS")||pinpad123.equals("Vx820 for CHASE-US-CTLS") ||pinpad123.equals("Ingenico 3300")||pinpad123.equals("VX810 ContactLess")||pinpad123.equals("Verifone VX810")||pinpad123.equals("Dione secura UPT No MagStripe")||pinpad123.equals("Vx700 for Elavon")  || pinpad123.equals("Vx700-UK") ||pinpad123.equals("Vx820-XPI-Chase") || pinpad123.equals("Vx820-XPI-Chase-CTLS")){
			// A null port stops the method before any file is written, and the false flag keeps Ok
			// from exiting.
			if (port12 == null){
				JOptionPane.showMessageDialog(null, "   Please  Select ComPort  "," ",JOptionPane.INFORMATION_MESSAGE);
				checkComPort = false;
				return;
			}else{
				checkComPort = true;		
			}
		}
		String newinstance;
		// Index 0 uses the base folders below; the padded name only serves indexes from 1 up, e.g.
		// 4 gives INSTANCE_04.
		if(instanceNumber < 10){
			newinstance = "INSTANCE_0"+instanceNumber;
		}else{
			 newinstance = "INSTANCE_"+instanceNumber;
		}
			
		Properties props = new Properties();
		Properties evtprops = new Properties();
		Properties languprops = new Properties();
		int i = 0;

		
		String properfile;
		String lanproperfile;
		String evtfile;					
		String printerfile;
		// Instance 0 files live in melviRoHome/properties and others in
		// melviRoHome/INSTANCE_nn/properties, e.g. index 2 writes
		// INSTANCE_02/properties/terminal.properties.
		String propertyDir = melviRoHome+"/properties";
		
		if(instanceNumber==0){
			properfile = melviRoHome+"/properties/terminal.properties";
			lanproperfile = melviRoHome+"/properties/language.properties";
			propertyDir = melviRoHome+"/properties";
			evtfile = melviRoHome+"/properties/evt.properties";					
			printerfile = melviRoHome+"/properties/printer";
		}
		else{ 
			properfile = melviRoHome+"/"+newinstance+"/properties/terminal.properties";
			lanproperfile = melviRoHome+"/"+newinstance+"/properties/language.properties";
		
			 propertyDir = melviRoHome+"/"+newinstance+"/properties";
			 evtfile = melviRoHome+"/"+newinstance+"/properties/evt.properties";
			 printerfile = melviRoHome+"/"+newinstance+"/properties/printer";
		}			
		try{
			// loadProperties already ignores missing files, so each Properties object starts empty
			// for an instance that has none.
			loadProperties(props, properfile);
			loadProperties(languprops, lanproperfile);
			loadProperties(evtprops, evtfile);
		}
		catch(Exception e){}
		
		FileOutputStream fos = null;
		try {
			
			// The evt setting is always set to xml here, but it is stored only on Windows, in the
			// branch below.
			evtprops.setProperty("Configuration", "xml");

			if(System.getProperty("os.name").startsWith("Win"))
			{
				storeProperties(evtprops, evtfile);
				// The printer file holds the printer name, a line break and the receipt directory,
				// e.g. "P\nD", written in the platform charset.
				fos = new FileOutputStream(printerfile);
				String str = (String)tabbpane.objReceipt.jcmbPrinter.getSelectedItem()+"\n"+tabbpane.objReceipt.jtfReceiptDir.getText();
				fos.write(str.getBytes());
				fos.close();
			}
			// Text true or false from the checkbox; the kiosk environment always writes true.
			String autoSensing = tabbpane.objGeneral.autoSensing.isSelected()+"";
			
			if(((String)common.jcmbEnvir.getSelectedItem()).equals("Kiosk")){
				autoSensing = "true";
			}
			System.out.println("autoSensing::"+autoSensing);
			
			if (pinpad123.equals("Trintech smart 5000")) 
			{
				// Serial model: one driver class serves the reader, magnetic stripe, keypad and
				// display, at 19200 baud on port12.
				props.clear();

				props.setProperty( "properties.directory", propertyDir);

				props.setProperty( "smartCardReader.port", port12);

				props.setProperty( "smartCardReader.baudrate.initial", "19200");
				props.setProperty( "logging.level", "1");

				props.setProperty( "smartCardReader.class", "sts.drivers.cardholder.TrintechDriver01");
				props.setProperty( "magStripeReader.class", "sts.drivers.cardholder.TrintechDriver01");
				props.setProperty( "cardHolderKeyPad.class", "sts.drivers.cardholder.TrintechDriver01");
				props.setProperty( "cardHolderDisplay.class", "sts.drivers.cardholder.TrintechDriver01");

				props.setProperty( "pinVerification.class", "sts.businesslogic.enhancedPinVerification");
				props.setProperty( "pinpad.name", "Trintech smart 5000");
				props.setProperty( "cardHolderSelection.class", "sts.businesslogic.basicCardHolderSelection");
				props.setProperty( "name", "terminal.properties");
				props.setProperty( "version", "1.00");
				props.setProperty( "logging.directory", "logs\\"); 
				props.setProperty( "logging.extension", "txt");
				props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
				props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
				props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
				props.setProperty( "smartCardReader.reporting", "yes");
				props.setProperty( "pinVerification.class.timeout", "30000");
				props.setProperty( "smartCardReader.timeout", "10000");
				props.setProperty( "smartCardReader.timeout", "10000");
				
				// The doubled backslash in the source puts a single backslash into the stored
				// prompt value.
				languprops.setProperty("en.01", "\\nlAMOUNT #");
				
								
				storeProperties(props, properfile);
				storeProperties(languprops, lanproperfile);	
				// Called after language.properties is stored, because it rereads and rewrites the
				// same file.
				languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				}	
			//IP
			else if(pinpad123.equals("Vx810-IP")){
				
					// An invalid address only shows a message; this branch goes on and writes the
					// address anyway.
					IPValidator(tabbpane.objGeneral.txnipaddress.getText());
					
					String port = tabbpane.objGeneral.txnpinpadport.getText();	
					
					props.clear();
					props.setProperty( "properties.directory", propertyDir);

					props.setProperty( "cardHolderAccountSelection.class", "sts.businesslogic.STSBasicAccountSelection");
					props.setProperty( "name", "terminal.properties");
					props.setProperty( "version", "1.00");
					props.setProperty("logging.directory", "logs/");
					props.setProperty( "logging.extension", "txt");
			
					props.setProperty( "logging.level", "1");
					props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFN"); 
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
		     		props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty( "smartCardReader.reporting", "yes");
			  		props.setProperty("smartCardReader.beepFrequencyForCardRemoval","0");
					props.setProperty( "terminal.langsel.cardholder", "yes");
					props.setProperty( "terminal.langsel.cardholder.before.confirm", "no");
					props.setProperty( "pinVerification.alwaysDisplayEnterPinOnFirstTry", "yes");
		     		props.setProperty("pinVerification.class", "sts.businesslogic.enhancedPinVerification");
					props.setProperty("cardHolderSelection.class", "sts.businesslogic.basicCardHolderSelection");

          			props.setProperty("smartCardReader.class", "sts.drivers.cardholder.Verifone7816IPClientDriver");
          			props.setProperty("smartCardReader.IP.port", port);
           			props.setProperty("smartCardReader.IP.address",tabbpane.objGeneral.txnipaddress.getText());
          			props.setProperty("smartCardReader.timeout", "30000");
					
					// The ssl key is always yes. The protocol, store and cipher keys follow only
					// when SSL is ticked, and getComport treats the presence of the
					// authenticate.client key as SSL on.
					props.setProperty("smartCardReader.ssl", "yes");
					if(tabbpane.objGeneral.ssl.isSelected())
					{
						props.setProperty("smartCardReader.ssl.enabledProtocols","TLSv1");
						props.setProperty("smartCardReader.ssl.trustStore",System.getProperty("user.dir")+"/lib/STS/Certificates/STS/Certificates/TRUSTSTORE_INCL_STS_ROOT_CA.JavaKeyStore");
						props.setProperty("smartCardReader.ssl.trustStorePassword","password");
						props.setProperty("smartCardReader.ssl.keyStore",System.getProperty("user.dir")+"/lib/STS/Certificates/STS_CLIENTB_KEYSTORE.JavaKeyStore");
						props.setProperty("smartCardReader.ssl.keyStorePassword","password");
						props.setProperty("smartCardReader.ssl.authenticate.client","no");
						props.setProperty("smartCardReader.ssl.authorised.DN.list","");
						props.setProperty("smartCardReader.ssl.revoked.certificates","");
						props.setProperty("smartCardReader.ssl.ciphersuites.supported", "TLS_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA,SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,SSL_RSA_WITH_DES_CBC_SHA,SSL_DHE_RSA_WITH_DES_CBC_SHA,SSL_DHE_DSS_WITH_DES_CBC_SHA");
							
					}
				
                    props.setProperty("magStripeReader.class", "sts.drivers.cardholder.STSMagStripeUsingSmartCardReader");
                    props.setProperty("cardHolderKeyPad.class", "sts.drivers.cardholder.STSKeyPadUsingSmartCardReader");
                    props.setProperty("cardHolderDisplay.class", "sts.drivers.cardholder.STSDisplayUsingSmartCardReader");
					
				storeProperties(props, properfile);
				storeProperties(languprops, lanproperfile);	
				languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
			
			}
			//vx810 ContactLess
			else if (pinpad123.equals("VX810 ContactLess")) 
			{
				// The contactless model on a serial port. The Type=ContactLess entry is what
				// getSelectedpinpad uses to tell it apart from the plain model that uses the same
				// driver.
				props.clear();
				props.setProperty("name", "terminal.properties");
	  			props.setProperty("version", "1.00"); 
	  			props.setProperty("logging.directory", "logs\\"); 
				props.setProperty("logging.extension", "txt"); 
				props.setProperty("pinVerification.timeout", "60000");

	  				props.setProperty("logging.level", "1"); 
	  				props.setProperty("logging.class", "sts.logging.STSAuditLogging"); 
					props.setProperty("properties.directory", propertyDir);
					props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
	  				props.setProperty( "smartCardReader.reporting", "yes");
	 				props.setProperty( "pinVerification.server.class", "sts.businesslogic.enhancedPinVerification");
					props.setProperty( "smartCardReader.beepFrequencyForCardRemoval", "0");
					props.setProperty( "javacomm.parametersupport", "yes");
					props.setProperty( "smartCardReader.port", port12);
					props.setProperty( "smartCardReader.timeout", "3000");
					// setProperty replaces the earlier pinVerification.timeout, so 30000 is the
					// value stored.
					props.setProperty( "pinVerification.timeout", "30000");
					props.setProperty( "cardHolderSelection.timeout", "30000");
              
					props.setProperty( "smartCardReader.baudrate.initial", "19200");
					props.setProperty( "smartCardReader.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty( "magStripeReader.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty( "cardHolderKeyPad.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty( "cardHolderDisplay.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty( "cardHolderSelection.class", "sts.businesslogic.advancedCardHolderSelection");
					props.setProperty( "pinVerification.class", "sts.businesslogic.basicPinVerification");
              
					props.setProperty( "cardHolderDisplay.selections.perpage", "4");
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
			  		props.setProperty( "pinpad.name", "Verifone Vx810");
					props.setProperty( "pinVerification.class.timeout", "30000");
					props.setProperty( "Type", "ContactLess");
					
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
				storeProperties(props, properfile);
				storeProperties(languprops, lanproperfile);
				// Passing true here adds the English message block to language.properties.
				languagepropsloadfile(instanceNumber,newinstance,true,pinpad123);
				}
				else if (pinpad123.equals("Verifone VX670"))
				{
				// Network server driver. The listening port comes from the pinpad port field and
				// the preceding number from the hospitality panel.
				props.clear();
				props.setProperty("properties.directory", propertyDir);
				props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
				props.setProperty("pinpad.name", "Verifone Vx670");
				props.setProperty("smartCardReader.class", "sts.drivers.cardholder.Verifone7816IPServerDriver");

				props.setProperty( "pinVerification.timeout", "60000");
				props.setProperty("logging.level", "1"); 
				props.setProperty("cardHolderKeyPad.class","sts.drivers.cardholder.STSKeyPadUsingSmartCardReader");
				props.setProperty("cardHolderSelection.class","sts.businesslogic.basicCardHolderSelection");
				props.setProperty("pinVerification.class","sts.businesslogic.basicPinVerification");
				props.setProperty("logging.directory", "logs\\");
				props.setProperty("smartCardReader.IP.port", tabbpane.objGeneral.txnpinpadport.getText());
				props.setProperty("cardHolderDisplay.class", "sts.drivers.cardholder.STSDisplayUsingSmartCardReader");
				props.setProperty( "pinVerification.class.timeout", "30000");
				props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
				props.setProperty( "smartCardReader.reporting", "yes");
				props.setProperty( "cardHolderSelection.timeout", "60000");
				props.setProperty("logging.extension", "txt"); 
				props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
				props.setProperty("magStripeReader.class","sts.drivers.cardholder.STSMagStripeUsingSmartCardReader");
				props.setProperty("name", "terminal.properties"); 
				props.setProperty("smartCardReader.timeout", "20000");
				props.setProperty("cardHolderDisplay.rows", "6");
				props.setProperty("cardHolderDisplay.selections.perpage", "5"); 
				props.setProperty("preceedenumber",tabbpane.objHospitality.jtfPreceede.getText());
				languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
				storeProperties(props, properfile);
				storeProperties(languprops, lanproperfile);
				languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				}
				else if(pinpad123.equals("Vx810 for Chase") || pinpad123.equals("Vx810 for FDMS") || pinpad123.equals("Vx810 for Moneris") || pinpad123.equals("Vx820-XPI-Moneris") ||pinpad123.equals("Vx810 for Global")|| pinpad123.equals("Vx700 for Chase") || pinpad123.equals("Vx820-XPI-Chase")|| pinpad123.equals("Vx820-XPI-Chase-CTLS")){
				  
				  // The MAC generator class chosen below, together with pinpad.name, Contactless
				  // and the model flag, is how getSelectedpinpad recovers the model later, so
				  // these keys must stay in step with that method.
				  props.clear();
				  props.setProperty( "autoSensingComPort", autoSensing);
				  props.setProperty( "properties.directory", propertyDir);
				  props.setProperty( "pinVerification.class","sts.businesslogic.basicPinVerification");
				  props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
				  props.setProperty( "smartCardReader.timeout", "10000");
				  props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
				  props.setProperty( "smartCardReader.XPIbaudrate", "9600");
				  props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
				  props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.PaymentTechMACDataGen");
				  // Properties rejects null values, so port12 must be set here. The check at the
				  // top of this method ensures that for the serial models it lists.
				  props.setProperty( "smartCardReader.port", port12);
					  
				
	  			  if(pinpad123.equals("Vx810 for Chase")||pinpad123.equals("Vx820-XPI-Chase") || pinpad123.equals("Vx820-XPI-Chase-CTLS")){	
					  props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.PaymentTechMACDataGen");
					  	if(pinpad123.equals("Vx820-XPI-Chase")){
							props.setProperty("pinpad.name", "VX820-XPI");
						}else if(pinpad123.equals("Vx820-XPI-Chase-CTLS")){
							props.setProperty("pinpad.name", "VX820-XPI");
							props.setProperty( "Contactless", "true");
						}
	  			  }
	  			  else if(pinpad123.equals("Vx700 for Chase")){
					  props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.PaymentTechMACDataGen");
					  props.setProperty("flag_Vx700", pinpad123);
				  }
				  else if(pinpad123.equals("Vx810 for FDMS"))
				  {
					 props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.FDMSMACDataGen");
				  }
				  else if(pinpad123.equals("Vx810 for Moneris")||pinpad123.equals("Vx820-XPI-Moneris")){
					if(pinpad123.equals("Vx820-XPI-Moneris")){
					props.setProperty("pinpad.name", "VX820-XPI");
					}
					props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.MonerisMACDataGen");
				  }
				  else
				  { 
					  props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.GPCMACDataGen");
				  }
				  
				  props.setProperty( "logging.directory", "logs\\");
				  props.setProperty("logging.extension", "txt"); 
				  props.setProperty("logging.level", "1");
				  props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
				  props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
				  props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
				  props.setProperty( "pinVerification.class.timeout", "30000");
				  props.setProperty( "smartCardReader.reporting", "yes");
				  props.setProperty( "name", "terminal.properties"); 
				  // Written as the text true or false from the checkbox.
				  props.setProperty( "acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
				
				languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
				  storeProperties(props, properfile);
				  storeProperties(languprops, lanproperfile);	
				  languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					
			   }else if(pinpad123.equals("Verifone sc5000")){

					// Serial model with one driver for all four functions, 19200 baud, and
					// 20-second PIN and selection timeouts.
					props.clear();
					props.setProperty( "properties.directory", propertyDir);

					props.setProperty( "smartCardReader.port", port12);

					props.setProperty( "logging.level", "1");

					props.setProperty( "smartCardReader.baudrate.initial", "19200");

					props.setProperty( "smartCardReader.class", "sts.drivers.cardholder.VerifoneSC5000Driver");
					props.setProperty( "magStripeReader.class", "sts.drivers.cardholder.VerifoneSC5000Driver");
					props.setProperty( "cardHolderKeyPad.class", "sts.drivers.cardholder.VerifoneSC5000Driver");
					props.setProperty( "cardHolderDisplay.class", "sts.drivers.cardholder.VerifoneSC5000Driver");

					props.setProperty( "pinVerification.timeout", "20000");
					props.setProperty( "cardHolderSelection.class", "sts.businesslogic.advancedCardHolderSelection");
					props.setProperty( "cardHolderSelection.timeout", "20000");
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");

					props.setProperty( "pinVerification.class", "sts.businesslogic.enhancedPinVerification");
			  		props.setProperty( "pinpad.name", "Verifone sc5000");
					props.setProperty( "pinVerification.class.timeout", "30000");
					props.setProperty( "name", "terminal.properties");
					props.setProperty( "version", "1.00");
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty( "logging.extension", "txt");
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir");
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty( "smartCardReader.reporting", "yes");

					languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);	
					languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					}
					else if(pinpad123.equals("Vx810 for CHASE-US-DEBIT") || pinpad123.equals("Vx820 for CHASE-US") || pinpad123.equals("Vx820 for CHASE-US-CTLS")){

					// First US debit group. The contactless variant adds Contactless and a debit
					// flag, two models get a pinpad.name, and account selection is stored as true
					// or false text.
					props.clear();
					props.setProperty( "autoSensingComPort", autoSensing);
					props.setProperty( "properties.directory", propertyDir);
					props.setProperty( "smartCardReader.port", port12);
					 if(pinpad123.equals("Vx820 for CHASE-US")){
						props.setProperty("pinpad.name", "VX820-XPI");
					}else if(pinpad123.equals("Vx820 for CHASE-US-CTLS")){
						props.setProperty("pinpad.name", "VX820-XPI");
						props.setProperty("Contactless", "true");
						props.setProperty("CHASE_USA_DEBIT", "True");
					}
					props.setProperty( "smartCardReader.timeout", "1000");
					props.setProperty( "pinVerification.class","sts.businesslogic.basicPinVerification");
					props.setProperty( "logging.level", "1");
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty( "pinVerification.class.timeout", "30000");
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "smartCardReader.reporting", "yes");
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty( "logging.extension", "txt");
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
					props.setProperty( "name", "terminal.properties"); 
					props.setProperty( "smartCardReader.XPIbaudrate", "9600");
					props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
					props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.USDEBITPaymentTechMACDataGen");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty("acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
									System.out.println("account ::"+tabbpane.objCanadian.accountSelection.isSelected()+"");
					props.setProperty("AccountSelection",tabbpane.objCanadian.accountSelection.isSelected()+"");
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);
					languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					
					}
					else if(pinpad123.equals("Vx810 for FDMS-US-DEBIT") || pinpad123.equals("Vx820 for WORLDPAY-US") || pinpad123.equals("Vx820 for FDMS-US") || pinpad123.equals("Vx820 for FDMS-US-CTLS")){

					// Second US debit group. Every model gets the group's debit flag, one model
					// also gets a second debit flag, and two models get a pinpad.name.
					props.clear();
					props.setProperty( "autoSensingComPort", autoSensing);
					props.setProperty( "properties.directory", propertyDir);
					props.setProperty( "smartCardReader.port", port12);
					props.setProperty( "smartCardReader.timeout", "1000");
					props.setProperty( "pinVerification.class","sts.businesslogic.basicPinVerification");
					props.setProperty( "logging.level", "1");
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty( "pinVerification.class.timeout", "30000");
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "smartCardReader.reporting", "yes");
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty( "logging.extension", "txt");
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
					props.setProperty( "name", "terminal.properties"); 
					props.setProperty( "smartCardReader.XPIbaudrate", "9600");
					props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
					props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.FDMSUSDEBITPaymentTechMACDataGen");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					if(pinpad123.equals("Vx820 for WORLDPAY-US")){
						props.setProperty("WORLDPAY_USA_DEBIT", "True");
					}
					else if(pinpad123.equals("Vx820 for FDMS-US")){
						props.setProperty("pinpad.name", "VX820-XPI");
					}
					else if(pinpad123.equals("Vx820 for FDMS-US-CTLS")){
						props.setProperty("pinpad.name", "VX820-XPI");
						props.setProperty("Contactless", "true");
					}props.setProperty("FDMS_USA_DEBIT", "True");
					props.setProperty("version", "1.00");
					props.setProperty( "acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
					props.setProperty("AccountSelection",tabbpane.objCanadian.accountSelection.isSelected()+"");				
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");

					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);
					languagepropsloadfile(instanceNumber, newinstance, false,pinpad123);
					}else if(pinpad123.equals("Vx810 for Elavon") || pinpad123.equals("Vx820 for Elavon") || pinpad123.equals("Vx700 for Elavon") || pinpad123.equals("Vx700-UK") || pinpad123.equals("VX820-XPI-UK")|| pinpad123.equals("VX820-XPI-UK-CTLS") || pinpad123.equals("iPP350-UK")|| pinpad123.equals("iPP350-UK-CTLS")){
					// UK group with its own payment connector class. The model flag marks two
					// models and pinpad.name marks the others. The MAC class set below is the one
					// getSelectedpinpad maps to this group.
					props.clear();
					
					props.setProperty( "autoSensingComPort", autoSensing);
					  
					props.setProperty( "properties.directory", propertyDir);
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty("logging.extension", "txt"); 
					props.setProperty("logging.level", "1");
				
					if(pinpad123.equals("Vx810 for Elavon")){
						props.setProperty( "pinpad.name", "Vx810 for Elavon");
					}else if(pinpad123.equals("Vx820 for Elavon")){
					  	props.setProperty( "pinpad.name", "VX820-XPI");
					} 
					if(pinpad123.equals("Vx700 for Elavon")){
						props.setProperty( "flag_Vx700", pinpad123);	
						props.setProperty( "pinpad.name", "Vx700 for Elavon");
					}
					if(pinpad123.equals("Vx700-UK")){
						props.setProperty( "flag_Vx700", pinpad123);
						props.setProperty( "pinpad.name", "Vx700-UK");
					}
					if(pinpad123.equals("iPP350-UK")){
						props.setProperty( "pinpad.name", "iPP350-UK");
						props.setProperty( "CPXIngenicoCardReader", "true");
					}
					if(pinpad123.equals("iPP350-UK-CTLS")){
						props.setProperty( "pinpad.name", "iPP350-UK-CTLS");
						props.setProperty( "CPXIngenicoCardReader", "true");
					}
					if(pinpad123.equals("VX820-XPI-UK")){
					  	props.setProperty( "pinpad.name", "VX820-XPI-UK");
					}else if(pinpad123.equals("VX820-XPI-UK-CTLS")){
						props.setProperty( "pinpad.name", "VX820-XPI-UK-CTLS");
						props.setProperty( "Contactless", "true");
					}
				
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnectorForElavon");

					props.setProperty( "logging.level", "1");
					props.setProperty( "pinVerification.class","sts.businesslogic.basicPinVerification");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty( "pinVerification.class.timeout", "30000");
					props.setProperty( "smartCardReader.reporting", "yes");
					props.setProperty( "smartCardReader.timeout", "1000");
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty( "smartCardReader.XPIbaudrate", "9600");
					props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
					props.setProperty( "ELAVON_FLAG", "True");
					props.setProperty( "logging.level", "1");
			
					if(pinpad123.equals("IWL250-IP") ||pinpad123.equals("IWL250-CTLS-IP")||pinpad123.equals("iPP350-UK-IP")||pinpad123.equals("iPP350-UK-CTLS-IP")){
						props.setProperty("smartCardReader.port","");
					}
					else{
						// Unlike the serial check at the top, a null port12 here only shows a
						// message and leaves the port key unset; the files are still written.
						if(port12==null){
							JOptionPane.showMessageDialog(null,"Communication Port is desabled", "",JOptionPane.INFORMATION_MESSAGE);
						}
						else{
						props.setProperty("smartCardReader.port", port12);
						}
					}
					// Two models get a 30-second timeout and 115200 baud; the rest get 10 seconds
					// and 9600. These values replace the 1000 and 9600 set above.
					if(pinpad123.equals("iPP350-UK") || pinpad123.equals("iPP350-UK-CTLS")){
					 props.setProperty("smartCardReader.timeout", "30000");
					 }else{
					 props.setProperty("smartCardReader.timeout", "10000");
					 }
					 props.setProperty( "smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
					 props.setProperty( "smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.ElavonPaymentTechMACDataGen");
					 props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnectorForElavon");
					 props.setProperty( "name", "terminal.properties");
					 if(pinpad123.equals("iPP350-UK") || pinpad123.equals("iPP350-UK-CTLS")){
					 props.setProperty("smartCardReader.XPIbaudrate", "115200");
					 }else{
					 props.setProperty("smartCardReader.XPIbaudrate", "9600");
					 }
					 props.setProperty("acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
					 	languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
						storeProperties(props, properfile);
						storeProperties(languprops, lanproperfile);
						languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					
					}else if(pinpad123.equals("iWL250-IP")||pinpad123.equals("iWL250-IP-CTLS")){
					// Network models with no COM port: smartCardReader.port is blank, the port
					// comes from the pinpad port field, and autoSensingComPort is fixed at false.
					props.clear();
					props.setProperty("pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					if(pinpad123.equals("iWL250-IP")){
					    props.setProperty("pinpad.name", "iWL250-IP");
					} else  if(pinpad123.equals("iWL250-IP-CTLS")){
					props.setProperty("pinpad.name", "iWL250-IP-CTLS");

					} 
					props.setProperty("smartCardReader.class", "iWL250-IP");
					props.setProperty("smartCardReader.timeout", "30000");
			  		props.setProperty("acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
					props.setProperty("smartCardReader.XPIclass", "sts.drivers.cardholder.XPIInterFaceReader");
					props.setProperty("pinVerification.class","sts.businesslogic.basicPinVerification");
					props.setProperty("logging.level", "1"); 
					props.setProperty("ELAVON_FLAG", "True"); 
					props.setProperty("logging.directory", "logs\\");
					props.setProperty("smartCardReader.MacGenInterFaceClass", "yes.yeseft.server.plugins.impl.ElavonPaymentTechMACDataGen");
					props.setProperty("pinVerification.class.timeout", "30000");
					props.setProperty("properties.directory", propertyDir);
					props.setProperty( "smartCardReader.reporting", "yes");
					props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnectorForElavon");
				
					props.setProperty("logging.extension", "txt");
					props.setProperty("smartCardReader.IP.port",tabbpane.objGeneral.txnpinpadport.getText());
					props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
					props.setProperty("CPXIngenicoCardReader", "true"); 
					props.setProperty("cardHolderDisplay.firstpage.prompt", "CONFRM"); 
					props.setProperty("name", "terminal.properties");
					props.setProperty("smartCardReader.XPIbaudrate", "115200");
					props.setProperty("terminalLogging.level", "4");
					props.setProperty("autoSensingComPort", "false");
					props.setProperty("smartCardReader.port", ""); 
					String  presetNo = tabbpane.objHospitality.jtfPreceede.getText();
					// With the preset flag ticked, an empty number shows a message and sets
					// checkPresetNoFlag false. The number is written only when it is non-empty.
					if(tabbpane.objHospitality.jcbpresetNoFlag.isSelected()){
					
						System.out.println("tabbpane.objHospitality.jcbpresetNoFlag.isSelected()"+tabbpane.objHospitality.jcbpresetNoFlag.isSelected());
						if(presetNo==null || presetNo.equals("")){
							JOptionPane.showMessageDialog(null, "   Please Enter PresetNo  "," ",JOptionPane.INFORMATION_MESSAGE);
						    checkPresetNoFlag=false; 
						}else{
							checkPresetNoFlag=true; 
						}
					}
					if(presetNo==null || presetNo.equals("")){
						
					}else{
						props.setProperty("preceedenumber",tabbpane.objHospitality.jtfPreceede.getText());
					}								
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT #");
						storeProperties(props, properfile);
						storeProperties(languprops, lanproperfile);
						languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					}else if(pinpad123.equals("Ingenico 3300")){					
					// Serial model using one driver for the reader, keypad and display, with no
					// magnetic stripe reader.
					props.clear();  
					props.setProperty("autoSensingComPort", autoSensing);
					  
					props.setProperty("properties.directory", propertyDir);
					props.setProperty("smartCardReader.port", port12);
					props.setProperty("smartCardReader.baudrate.initial", "19200");
					props.setProperty( "logging.level", "1");
									
					props.setProperty("pinVerification.class", "sts.businesslogic.enhancedPinVerification");
					props.setProperty("smartCardReader.class", "sts.drivers.cardholder.IFPinPad7505Driver");
					props.setProperty("magStripeReader.class", "sts.drivers.cardholder.noMagStripeReader");
					props.setProperty("cardHolderKeyPad.class", "sts.drivers.cardholder.IFPinPad7505Driver");
					props.setProperty("cardHolderDisplay.class", "sts.drivers.cardholder.IFPinPad7505Driver");
					
					props.setProperty( "cardHolderSelection.class", "sts.businesslogic.basicCardHolderSelection");
					props.setProperty("smartCardReader.timeout", "4000");	
					props.setProperty("cardHolderSelection.timeout", "10000");
					props.setProperty("pinVerification.timeout", "30000");
					props.setProperty("pinpad.name", "Ingenico 3300");					
					props.setProperty("pinProgress.class", "yes.yeseft.services.YESeftPinProgress");					
					props.setProperty("smartCardReader.reporting", "yes");
					props.setProperty("cardHolderDisplay.rows", "6");
					props.setProperty("pinVerification.class.timeout", "30000");						
					// Replaces the level 1 set above, so 3 is stored.
					props.setProperty("logging.level", "3");					
					props.setProperty("logging.directory", "logs\\");
					props.setProperty("logging.extension", "txt"); 
					props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 					
					props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT#");
					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);	
					languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				    }
				else if(pinpad123.equals("Verifone VX810")){
					// Serial model at 57600 baud. getSelectedpinpad recognises it by its driver
					// class together with the absence of a Type key.
					props.clear();
						System.out.println("pinpad123::"+pinpad123);
					props.setProperty("properties.directory", propertyDir);
					props.setProperty("smartCardReader.port", port12);
					props.setProperty( "logging.level", "1");
					props.setProperty("smartCardReader.baudrate.initial", "57600");
					props.setProperty("smartCardReader.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty("magStripeReader.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty("cardHolderKeyPad.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty( "cardHolderDisplay.class", "sts.drivers.cardholder.VerifoneVx7816Driver");
					props.setProperty("pinVerification.timeout", "30000");
					props.setProperty("cardHolderSelection.class", "sts.businesslogic.advancedCardHolderSelection");
					props.setProperty("cardHolderSelection.timeout", "30000");
					props.setProperty("smartCardReader.timeout", "3000");
					props.setProperty("pinVerification.class", "sts.businesslogic.basicPinVerification");
					props.setProperty("cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty("cardHolderDisplay.selections.perpage", "4");
			  		props.setProperty("pinpad.name", "Verifone VX810");
					props.setProperty("logging.directory", "logs\\");
					props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir"); 
					props.setProperty("logging.extension", "txt");
					props.setProperty("smartCardReader.reporting", "yes");
					
					props.setProperty("pinVerification.class.timeoutt", "30000");
					props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty("pinVerification.class.timeout", "30000");	
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT#");
						storeProperties(props, properfile);
						storeProperties(languprops, lanproperfile);
						languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					}
				else if(pinpad123.equals("Dione secura UPT No MagStripe")){
					// Same driver as the group further down, but with the no-magnetic-stripe flag
					// set to Yes, which getSelectedpinpad checks to name this model.
					props.clear();

					props.setProperty( "properties.directory", propertyDir);

					props.setProperty( "smartCardReader.port", port12);

						props.setProperty( "smartCardReader.baudrate.initial", "57600");
					props.setProperty( "logging.level", "1");
					props.setProperty( "pinVerification.class", "sts.businesslogic.basicPinVerification");
					props.setProperty( "smartCardReader.class", "sts.drivers.cardholder.DioneDriver");
					props.setProperty( "magStripeReader.class", "sts.drivers.cardholder.noMagStripeReader");
					props.setProperty( "cardHolderKeyPad.class", "sts.drivers.cardholder.DioneDriver");
					props.setProperty( "cardHolderDisplay.class","sts.drivers.cardholder.DioneDriver");
					props.setProperty( "cardHolderSelection.class","sts.businesslogic.advancedCardHolderSelection");
					props.setProperty( "smartCardReader.timeout", "2000");
					props.setProperty( "DioneNoMagStripe.Flag", "Yes");

					props.setProperty( "pinpad.name", "Dione secura UPT No MagStripe");
					props.setProperty( "name", "terminal.properties");
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty( "logging.extension", "txt");
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir");
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
			  		props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty( "smartCardReader.reporting", "yes");
		     		props.setProperty( "pinVerification.class.timeout", "30000");
					languprops.setProperty("en.01", "\\sf\\nlAMOUNT#");
						storeProperties(props, properfile);
						storeProperties(languprops, lanproperfile);
						languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
					}
				else if (pinpad123.equals("No Card Reader")) {
					// No reader: Canada gets a no-reader flag and basic PIN verification, while
					// other countries get enhanced verification.
					props.clear();
					props.setProperty( "properties.directory", propertyDir);
					props.setProperty( "cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty( "smartCardReader.timeout", "10000");
					props.setProperty( "pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty("logging.level", "1");
					props.setProperty( "logging.directory", "logs\\");
					props.setProperty("pinVerification.class.timeoutt", "30000");
					props.setProperty( "cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty( "smartCardReader.reporting", "yes");
					props.setProperty( "logging.extension", "txt");
					props.setProperty( "logging.class", "sts.logging.STSAuditLoggingSFNNoDir");
					props.setProperty( "name", "terminal.properties");
					if (((String)common.jcmbCountry.getSelectedItem()).equals("Canada")){
						props.setProperty( "smartCardReader.NoCardReaderclassForXPI", "True");
						props.setProperty( "pinVerification.class","sts.businesslogic.basicPinVerification");
					}
					else{
						props.setProperty( "pinVerification.class","sts.businesslogic.enhancedPinVerification");
					}
					// The signature flag is written for every country except the one at combo
					// index 0.
					if(common.jcmbCountry.getSelectedIndex()!=0){
						props.setProperty( "acceptsignature.flag",tabbpane.objGeneral.acceptsignature.isSelected()+"");
					}else{
						System.out.println("remove condsn::");
						props.remove("acceptsignature.flag");
					}
					languprops.setProperty("en.01", "\\nlAMOUNT #");
						storeProperties(props, properfile);
						storeProperties(languprops, lanproperfile);
						languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				}
				else if(pinpad123.equals("Dione secura UPT") || pinpad123.equals("Dione xtreme") || pinpad123.equals("Dione secura") || pinpad123.equals("Dione xplorer")){
					// pinpad.name holds the exact model name, which getSelectedpinpad matches to
					// tell these models apart.
					props.clear();
					props.setProperty("properties.directory", propertyDir);
					props.setProperty("smartCardReader.port", port12);
					props.setProperty("logging.level", "1");
					props.setProperty("smartCardReader.baudrate.initial", "57600");
					props.setProperty("smartCardReader.class", "sts.drivers.cardholder.DioneDriver");
					props.setProperty("magStripeReader.class", "sts.drivers.cardholder.DioneDriver");
					props.setProperty("cardHolderKeyPad.class", "sts.drivers.cardholder.DioneDriver");
					props.setProperty("cardHolderDisplay.class","sts.drivers.cardholder.DioneDriver");
					props.setProperty("pinpad.name", pinpad123);
					props.setProperty("cardHolderSelection.class","sts.businesslogic.advancedCardHolderSelection");
					props.setProperty("smartCardReader.timeout", "2000");
					props.setProperty("pinVerification.class","sts.businesslogic.basicPinVerification");
					props.setProperty("name", "terminal.properties");
					props.setProperty("logging.directory", "logs\\");
					props.setProperty("logging.extension", "txt");
					props.setProperty("logging.class", "sts.logging.STSAuditLoggingSFNNoDir");
					props.setProperty("cardPaymentSystem.class", "yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty("pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty("smartCardReader.reporting", "yes");
					props.setProperty("pinVerification.class.timeout","30000");
					props.setProperty("preceedenumber",tabbpane.objHospitality.jtfPreceede.getText());
					languprops.setProperty("en.01", "\\nlAMOUNT #");

					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);
					languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				}
				else if (pinpad123.equals("Sagem")) {

					// The two ports are joined with a comma, e.g. COM3 and COM4 give "COM3,COM4",
					// which getComport splits again.
					String result12 = ""+port12+","+port121;

					props.clear();
				  
					props.setProperty("properties.directory", propertyDir);

					props.setProperty("smartCardReader.port", result12);
				
					props.setProperty("smartCardReader.baudrate.initial", "115200");
					props.setProperty("logging.level", "1");
					props.setProperty("smartCardReader.class","sts.drivers.cardholder.STSSerialSmartHybridPinPadReaderProtocol");
					props.setProperty("magStripeReader.class", "sts.drivers.cardholder.STSSerialSmartHybridPinPadReaderProtocol");
					props.setProperty("cardHolderKeyPad.class", "sts.drivers.cardholder.STSSerialSmartHybridPinPadReaderProtocol");
					props.setProperty("cardHolderDisplay.class", "sts.drivers.cardholder.STSSerialSmartHybridPinPadReaderProtocol");

					props.setProperty("pinVerification.timeout", "30000");
					props.setProperty("cardHolderSelection.class", "sts.businesslogic.basicCardHolderSelection");
					props.setProperty("cardHolderSelection.timeout", "10000");
					props.setProperty("cardHolderDisplay.firstpage.prompt", "CONFRM");
					props.setProperty("pinVerification.class", "sts.businesslogic.enhancedPinVerification");
					props.setProperty("smartCardReader.timeout", "4000");
					props.setProperty("smartCardReader.protocol.class", "dk.sagem.stsapi.STSSerialProtocolLayer");
					props.setProperty("pinpad.name", "Sagem");
					props.setProperty("name", "terminal.properties");
					props.setProperty("version", "1.00");
					props.setProperty("logging.directory", "logs\\");
					props.setProperty("logging.extension", "txt");
					props.setProperty("logging.class","sts.logging.STSAuditLoggingSFNNoDir");
					props.setProperty("cardPaymentSystem.class","yes.yeseft.cps.YESEPOSServerConnector");
					props.setProperty("pinProgress.class", "yes.yeseft.services.YESeftPinProgress");
					props.setProperty("smartCardReader.reporting", "yes");
					languprops.setProperty("en.01", "\\nlAMOUNT #");

					storeProperties(props, properfile);
					storeProperties(languprops, lanproperfile);
					languagepropsloadfile(instanceNumber,newinstance,false,pinpad123);
				}

			}
			catch (IOException ae) {
				// Only IOExceptions are caught here; a runtime exception such as one from a null
				// value propagates to the caller.
				ae.printStackTrace();
			}
			finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) { }
			}
				
	}

// Reads the terminal properties of an instance, works out which PIN pad or card reader
// is configured, and stores the selected PIN pad and COM port settings.

	 public void getSelectedpinpad(int w)
	 {
		 
		 // Result is a field that starts each call as "No Card Reader" and is reset to that at the
		 // end. Two passes set it: first by the driver class name, then by the MAC generator
		 // class, whose match wins. A missing file gives empty props and leaves the no-reader
		 // result.
		 FileInputStream fis = null;
		 String newinstance1="";
		 String typecontacless="";
		 // Same folder naming as the other loaders, e.g. 5 gives INSTANCE_05.
		 if (w < 10)
		 {
			 newinstance1="INSTANCE_0"+w;
		 }
		 else
		 {
			 newinstance1="INSTANCE_"+w;
		 }
		 Properties props;
		 // Instance 0 reads the properties directly under melviRoHome, with no INSTANCE_ folder.
		 if(w==0)
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
			 
		 }
		 else
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/" +newinstance1+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
		 }		 


		 // The class name is split on dots and each part is tested, e.g. "a.b.c.SomeDriver" gives
		 // four parts. Only a part equal to a known driver name counts.
		 String desc = props.getProperty("smartCardReader.class");
		 
		 if(desc!=null&&desc.length()>0)
		 {
			
			StringTokenizer st = new StringTokenizer(desc, ".");
			int length = st.countTokens();
			String array[] = new String[length];

			int i = 0;
			while (st.hasMoreTokens()) 
			{
				String str = st.nextToken();
				array[i] = str;
				i++;
			}
			for(int k=0;k<array.length;k++)
			{
				if(array[k].equals("VerifoneSC5000Driver"))
				{
					Result="Verifone sc5000";
				}
				else if(array[k].equals("Verifone7816IPServerDriver"))
				{
					Result="Verifone VX670";
				}
				else if(array[k].equals("Verifone7816IPClientDriver"))
				{
					Result="Vx810-IP";
				}
				else if(array[k].equals("VerifoneVx7816Driver"))
				{
					Result="Verifone VX810";
			        typecontacless=props.getProperty("Type");
				}
				else if(array[k].equals("DioneDriver"))
				{
					// The XML is reread in this branch to get instance w's combined-reader flag,
					// which takes precedence over pinpad.name and the no-stripe flag. When none of
					// them match, the group's last model is chosen.
					YESEFTConfiguration config = new YESEFTConfiguration();
					try
					{

						FileReader reader  = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
						config = YESEFTConfiguration.unmarshal(reader);
						reader.close();
					}
					catch(Exception ex)
					{
						System.err.println("Configuration XML file does not exist; creating new configuration...");
					}
					Boolean Combinedreader=config.getInstanceConfigurationList().getInstanceConfiguration(w).getCombiReader();
					String pinpadName=props.getProperty("pinpad.name");
					if(pinpadName==null)
						pinpadName="";
					String pinpadNoMagStripe=props.getProperty("DioneNoMagStripe.Flag");
					if(pinpadNoMagStripe==null)
						pinpadNoMagStripe="";
					if(Combinedreader.equals(true))
					{
						Result="Dione secura UPT";
					}
					else if(pinpadName.equals("Dione secura"))
					{
						Result="Dione secura";
					}
					else if(pinpadName.equals("Dione xtreme"))
					{
						Result="Dione xtreme";
					}
					else if(pinpadNoMagStripe.equals("Yes"))
					{
						Result="Dione secura UPT No MagStripe";
					}
					else
					{
						Result="Dione xplorer";
					}
				}
				else if(array[k].equals("STSSerialSmartHybridPinPadReaderProtocol"))
				{
					Result="Sagem";
				}
				else if(array[k].equals("TrintechDriver01"))
				{
					Result="Trintech smart 5000";
				}
				else if(array[k].equals("IFPinPad7505"))
				{
					Result="Ingenico 3300";
				}
				else if(array[k].equals("IFPinPad7505"))
				{
					Result="Ingenico 3300";
				}
				else if(array[k].equals("IFPinPad7505Driver"))
				{
					Result="Ingenico 3300";
				}
			}
		 	
		}
		// The three pinpad.name copies hold the same value; the chains below compare it with
		// different expected names.
		String desc1 = props.getProperty("smartCardReader.MacGenInterFaceClass");
		String flagVx700 = props.getProperty("flag_Vx700");
		String flagVx820 = props.getProperty("pinpad.name");
		String flagiPP350=props.getProperty("pinpad.name");
		String flagiPP350CTLS=props.getProperty("pinpad.name");
		String flagctls=props.getProperty("Contactless");
		System.out.println("flagVx700......."+ flagVx700);
		System.out.println("flagVx820......."+ flagVx820);
		String flagWORLDPAYUS=props.getProperty("WORLDPAY_USA_DEBIT");
		if(desc1!=null&&desc1.length()>0)
		{
		StringTokenizer st = new StringTokenizer(desc1, ".");
		int length = st.countTokens();
		String array[] = new String[length];

		int i = 0;
		while (st.hasMoreTokens()) 
		{
			String str = st.nextToken();
			array[i] = str;
			i++;
		}
		
		for(int k=0;k<array.length;k++)
		{
			// Checks run in order: the model flag, then pinpad.name with Contactless true, then
			// pinpad.name alone, then the default. For example, a matching pinpad.name with
			// Contactless "TRUE" gives the contactless entry, and without Contactless the plain
			// one.
			if(array[k].equals("PaymentTechMACDataGen"))
			{
				
				if(flagVx700!=null && (flagVx700).equals("Vx700 for Chase"))
				{
					Result="Vx700 for Chase";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820-XPI-Chase-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820-XPI-Chase";
				}
			   else
				{
					Result="Vx810 for Chase";
				}
			}
			else if(array[k].equals("FDMSMACDataGen"))
			{
				Result="Vx810 for FDMS";
			}
			else if(array[k].equals("MonerisMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820-XPI-Moneris";
				}
				else
				{
					Result="Vx810 for Moneris";
				}
			}
			else if(array[k].equals("USDEBITPaymentTechMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820 for CHASE-US-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820 for CHASE-US";
				}
				else
				{
					Result="Vx810 for CHASE-US-DEBIT";
				}
			}
			else if(array[k].equals("FDMSUSDEBITPaymentTechMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820 for FDMS-US-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820 for FDMS-US";
				}
				else if(flagWORLDPAYUS != null && (flagWORLDPAYUS).equalsIgnoreCase("true"))
				{
					System.out.println("Result:---   "+Result);
					Result="Vx820 for WORLDPAY-US";
				}
				else
				{
					Result="Vx810 for FDMS-US-DEBIT";
				}
			}
			else if(array[k].equals("GPCMACDataGen"))
			{
				Result="Vx810 for Global";
			}
			else if(array[k].equals("ElavonPaymentTechMACDataGen"))
			{
				
				// The first match wins: the model flag values, then the pinpad.name values, with
				// the group's plain model as the fallback when none match.
				if(flagVx700!=null && (flagVx700).equals("Vx700 for Elavon"))
				{
					Result="Vx700 for Elavon";
				}
				else if(flagVx700!=null && (flagVx700).equals("Vx700-UK"))
				{
					Result="Vx700-UK";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI-UK-CTLS") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="VX820-XPI-UK-CTLS";
					
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI-UK"))
				{
					Result="VX820-XPI-UK";
				}
				else if (flagVx820 != null && (flagVx820).equals("VX820-XPI"))
				{
					Result = "Vx820 for Elavon";
				}		
				else if(flagiPP350!=null && (flagiPP350).equals("iPP350-UK"))
				{
					Result="iPP350-UK";
				}
				else if(flagiPP350CTLS!=null && (flagiPP350CTLS).equals("iPP350-UK-CTLS"))
				{
					Result="iPP350-UK-CTLS";
				}
				else if(flagiPP350!=null && (flagiPP350).equals("iWL250-IP"))
				{
					Result="iWL250-IP";
				}
				else if(flagiPP350!=null && (flagiPP350).equals("iWL250-IP-CTLS"))
				{
					Result="iWL250-IP-CTLS";
				}
				else 
				{
					Result="Vx810 for Elavon";
				}
				System.out.println("In ElavonPaymentTechMACDataGen condition ::" + Result);
			}
		}
	}
		// Copies Result into Selectedpinpad for the names listed; anything else becomes No Card
		// Reader.
		if(Result.equals("Verifone sc5000"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Verifone VX670"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Dione secura UPT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Dione xtreme") || Result.equals("Dione secura")|| Result.equals("Dione xplorer"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Sagem"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Trintech smart 5000"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Ingenico 3300"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Chase"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx700 for Chase"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for FDMS"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Moneris"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Moneris"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Global"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition ::" + Selectedpinpad);
		}else if(Result.equals("Vx820 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition (Vx820)::" + Selectedpinpad);
		}
		else if(Result.equals("Vx700 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition12 ::" + Selectedpinpad);
		}
		else if(Result.equals("Vx700-UK"))
		{
			Selectedpinpad=Result;
			System.out.println("In Vx700-UK::" + Selectedpinpad);
		}
		else if(Result.equals("Vx820 for CHASE-US-CTLS"))
		{
			System.out.println("inside vx820 chase -us -dedit-ctls");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for CHASE-US-DEBIT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for CHASE-US"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for FDMS-US-CTLS"))
		{
			System.out.println("inside vx820 FDMS -us -dedit-ctls");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for FDMS-US"))
		{
			System.out.println("inside vx820 FDMS -us -dedit");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for WORLDPAY-US"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for FDMS-US-DEBIT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810-IP"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Verifone VX810"))
		{
			// Any Type key marks the contactless entry, whatever its value.
			if(typecontacless!=null)
			{
				Selectedpinpad="VX810 ContactLess";
			}
			else
			{
				Selectedpinpad=Result;
			}
		}
		else if(Result.equals("VX820-XPI-UK"))
		{
			System.out.println("inside this......VX820-XPI-UK");
			Selectedpinpad=Result;
		}
		else if(Result.equals("VX820-XPI-UK-CTLS"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Chase"))
		{
			System.out.println("inside this......VX820-XPI-Chase"+Result);
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Chase-CTLS"))
		{
			System.out.println("inside this......VX820-XPI-Chase-CTLS"+Result);
			Selectedpinpad=Result;
		}
		else if(Result.equals("iPP350-UK"))
		{
			Selectedpinpad=Result;
			System.out.println("iPP350-UK::" + Selectedpinpad);
		}
		else if(Result.equals("iPP350-UK-CTLS")){
			Selectedpinpad=Result;
			System.out.println("iPP350-UK-CTLS::" + Selectedpinpad);
		}
		else if(Result.equals("iWL250-IP"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("iWL250-IP-CTLS"))
		{
			Selectedpinpad=Result;
		}
		else
		{
			Selectedpinpad="No Card Reader";
		}
		// reset for the next lookup
		Result="No Card Reader";

				
	 }

	 /**
	  * Reads the same terminal.properties as getSelectedpinpad and copies the preceding number, IP
	  * address, SSL marker, signature, account selection and auto-sensing values into fields.
	  * Missing keys set those fields to null, replacing values from another instance. The IP port
	  * updates instance.xpinpadport only when present.
	  */
	 public void getComport(int w)
	 {
		 FileInputStream fis = null;
		 String newinstance1="";

		 if (w < 10)
		 {
			 newinstance1="INSTANCE_0"+w;
		 }
		 else
		 {
			 newinstance1="INSTANCE_"+w;
		 }
		 Properties props;
		 if(w==0)
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
			 
		 }
		 else
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/" +newinstance1+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
		 }
			 

		 PreceedeNumber = props.getProperty("preceedenumber");
		 String desc1 = props.getProperty("smartCardReader.port");
		 valueipaddress = props.getProperty("smartCardReader.IP.address");
		 sslvalue = props.getProperty("smartCardReader.ssl.authenticate.client");
		 acceptsignatureValue=props.getProperty("acceptsignature.flag");
		 accountSelection=props.getProperty("AccountSelection");
		 autoSensing=props.getProperty("autoSensingComPort");
		 // A non-numeric IP port throws NumberFormatException out of this method.
		 if(props.getProperty("smartCardReader.IP.port")!=null&&!props.getProperty("smartCardReader.IP.port").equals(""))
		 {
			 instance.xpinpadport=Integer.parseInt(props.getProperty("smartCardReader.IP.port"));
		 }

		 // the Sagem reader uses two comma-separated ports
		 if(Selectedpinpad.equals("Sagem"))
		 {
			 // Expects "first,second", e.g. "COM3,COM4" gives COM3 and COM4; a value without a
			 // comma has no second element.
			 String ctr[]=desc1.split(",");
			 Selectedcomport1=ctr[0];
			 Selectedcomport2=ctr[1];
		 }
		 else
		 {
			 // Every other model keeps the whole value, which is null when the key is missing.
			 Selectedcomport1=desc1;
			 Selectedcomport2=""; 
		 }
	 }



/**
 * 
 * This class designs the front end of the YESEFT Configuration tool
 * 
 */

	/* 
	 * method checkReceiptDirUnique( void )
	 * Purpose : checks Receipt Directory uniqueness
	 */
	public void checkReceiptDirUnique() {
		// Compares the trimmed receipt directory with every other instance's stored one, ignoring
		// case. The selected index is skipped, so resaving it passes. The text is compared
		// exactly, so "C:/r" and "C:/r/" count as different. The combo index is compared with list
		// positions, so the n-th combo entry must match the n-th XML entry.
		String dir1 = null;
		YESEFTConfiguration config= new YESEFTConfiguration();
		String dir2 = null;
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();

		int instanceToCompare = this.instance.jcmbInstance.getSelectedIndex();

		dir1 = this.tabbpane.objReceipt.jtfReceiptDir.getText().trim();

		if(dir1!=null && dir1.equals("") )
		{
			checkReceiptDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Receipt directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	
		for(int i=0 ; i<totalInstance ;i++)
		{
			if((instanceToCompare != i))
			{
				// equalsIgnoreCase returns false for a null stored directory, so such an entry
				// never clashes.
				dir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptDir();
				if(dir1.equalsIgnoreCase(dir2))
				{
					checkReceiptDirUnique = false;
					JOptionPane.showMessageDialog(null, "Receipt directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			} 
		}
		checkReceiptDirUnique = true;
	}

	/* 
	 * method checkReceiptPortUnique( void )
	 * Purpose : checks Receipt Port uniqueness
	 */

	public void checkReceiptPortUnique() {

		// Only matters when send-receipt is ticked. The port must then be numeric and must differ
		// from every other instance that also sends receipts: instance 0 sending on 9100 blocks
		// instance 1 from sending on 9100, but if instance 0 does not send, 9100 is allowed. With
		// sending unticked, the check passes without reading the port.
		int port1=0;
		int port2=0;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");			
		}
		int totalInstance =config.getInstanceConfigurationList().getInstanceConfigurationCount(); 
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		

		boolean sendReceipt = this.tabbpane.objReceipt.jcbSendReceipt.isSelected();
		if(sendReceipt)
		{
			if(this.tabbpane.objReceipt.jtfReceiptPort.getText().trim().equals(""))
			{
				checkReceiptPortUnique = false;
				JOptionPane.showMessageDialog(null, "Please provide receipt port","", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				try 
				{
					port1 = Integer.parseInt(this.tabbpane.objReceipt.jtfReceiptPort.getText().trim());
				}
				catch(Exception e) {
					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Only numeric value expected","", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		for(int i=0;i<totalInstance;i++)
		{
			port2 = config.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptPort();
			boolean sendReceiptExist = config.getInstanceConfigurationList().getInstanceConfiguration(i).getSendReceipt();		

			if(sendReceipt && sendReceiptExist && (instanceToCompare != i))
			{
				if(port1 == port2)
				{
					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Receipt port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		checkReceiptPortUnique = true;
	}

	/* 
	 * method checkInterfacePortUnique( void )
	 * Purpose : checks Interface Port uniqueness
	 */

	public void checkInterfacePortUnique() {

		// Only the socket method is checked. The port must be numeric and must differ from the
		// port of every other socket instance. The file method passes at once, and an instance
		// stored with the file method never clashes, whatever port it holds.
		int interfacePort1=0;
		int interfacePort2=0;
		int interfaceMethod1;
		int interfaceMethod2;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance =config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		
		boolean b=this.tabbpane.objInterfacing.jrbSocket.isSelected();

		if(b==true) 
		{
			interfaceMethod1=0;
			// Socket

			if(this.tabbpane.objInterfacing.jtfPort.getText().trim().equals(""))
			{
				checkInterfacePortUnique = false;
				JOptionPane.showMessageDialog(null, "Please provide port","", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				try 
				{
					interfacePort1 = Integer.parseInt(this.tabbpane.objInterfacing.jtfPort.getText().trim());
				}
				catch(Exception e) {
					checkInterfacePortUnique = false;
					JOptionPane.showMessageDialog(null, "Only numeric value expected","", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		else 
		{
			interfaceMethod1=1;
		}

		if(interfaceMethod1==0)
		{
			for(int i=0 ; i<totalInstance; i++)
			{	
				interfaceMethod2 = config.getInstanceConfigurationList().getInstanceConfiguration(i).getInterfaceMethod();
				if(interfaceMethod1 == interfaceMethod2)
				{	
					interfacePort2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getPort();
					if((instanceToCompare != i))
					{
						if(interfacePort1 == interfacePort2)
						{
							checkInterfacePortUnique = false;
							JOptionPane.showMessageDialog(null, "Interface port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
			}
		}
		checkInterfacePortUnique = true;
	}
	// For IP Validation
	/* 
	 * method IPValidator( String )
	 * Purpose : checks IP Validation
	 */
	public void IPValidator(String IP_Address){

		if((IP_Address != null) || (IP_Address.trim().equals("")))
		{
			String IPADDRESS_PATTERN = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
			Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
			Matcher matcher = pattern.matcher(IP_Address.trim());   
			if (matcher.matches())
			{
				System.out.println(IP_Address + " is valid");
				checkIpAddress=true;
				checkIpvalidator=true;
			}
			else 
			{
				System.out.println(IP_Address + " is NOT valid");
				JOptionPane.showMessageDialog(null, " Ip Address is NOT valid", "", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	/* 
	 * method checkInputDirUnique( void )
	 * Purpose : checks Input Directory uniqueness
	 */
	public void checkInputDirUnique()
	{
		// Blank input is rejected only when the file method is chosen, but the uniqueness loop
		// runs either way. A socket instance whose input folder text equals another instance's
		// stored folder therefore still fails. Case is ignored in the comparison.
		String inputDir1=null;
		String inputDir2=null;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");					
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		boolean b=false;
		b=this.tabbpane.objInterfacing.jrbFile.isSelected();
		inputDir1 = this.tabbpane.objInterfacing.jtfInput.getText();
		if(b==true && inputDir1!=null && inputDir1.equals(""))
		{

			checkInputDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Input directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		for(int i=0 ; i<totalInstance ; i++)
		{
			inputDir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getInputDir();
			if((i != instanceToCompare) && inputDir1.equalsIgnoreCase(inputDir2))
			{

				checkInputDirUnique = false;

				JOptionPane.showMessageDialog(null, "Input directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		checkInputDirUnique = true;
	}

	/* 
	 * method checkOutputDirUnique( void )
	 * Purpose : checks Output Directory uniqueness
	 */

	public void checkOutputDirUnique()
	{
		// Same rules as checkInputDirUnique, applied to the output folder.
		String outputDir1;
		String outputDir2;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		boolean b=false;
		b=this.tabbpane.objInterfacing.jrbFile.isSelected();
		outputDir1 = this.tabbpane.objInterfacing.jtfOutput.getText();

		if(b==true && outputDir1!=null && outputDir1.equals(""))
		{
			checkOutputDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Output directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		for(int i=0 ; i<totalInstance ; i++)
		{
			outputDir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getOutputDir();	
			if((i != instanceToCompare) && (outputDir1.equalsIgnoreCase(outputDir2)))
			{
				checkOutputDirUnique = false;
				JOptionPane.showMessageDialog(null, "Output directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		checkOutputDirUnique = true;
	}

	/* 
	 * method checkCardTimetiout( void )
	 * Purpose : checks timeout value
	 */
	void checkCardTimetiout()
	{
		// Accepts 10 to 60 inclusive: "10" and "60" pass, while "9", "61" and "" fail with a
		// message.
		int timeoutValue=0;
		String timeoutText=this.tabbpane.objGeneral.text1.getText().trim();
		
		if(!(timeoutText.equalsIgnoreCase("")) && (timeoutText!=null))
		{
			// This parses the trimmed text, so Integer.parseInt throws NumberFormatException for
			// non-digits, and nothing here catches it.
			timeoutValue=Integer.parseInt(timeoutText);
			if(timeoutValue>=10 && timeoutValue<=60)
			{
				checkCardTimetiout=true;
				return;
			}	
			else
			{
				checkCardTimetiout=false;
				JOptionPane.showMessageDialog(null, "Enter Correct Card Inactivity Timeout between 10 to 60,Then Press Ok", " ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		else
		{
			checkCardTimetiout=false;
			JOptionPane.showMessageDialog(null, "Enter Correct Card Inactivity Timeout between 10 to 60,Then Press Ok", " ",JOptionPane.INFORMATION_MESSAGE);
		}
		return;
	}

	/* 
	 * method checkPinpadPortUnique( void )
	 * Purpose : checks PinPad Port uniqueness
	 */

	void checkPinpadPortUnique()
	{
		// An empty pinpad port shows a message and returns without touching any flag. Otherwise
		// the number is compared with every other instance's stored pinpad port, and a clash is
		// reported through checkReceiptPortUnique. Non-numeric text throws NumberFormatException.
		int pinpadport1=0;
		int pinpadport2=0;
		boolean isPinpadPort=false;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");

		}

		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		
		String checkpinpadport=this.tabbpane.objGeneral.txnpinpadport.getText();
		
		if(checkpinpadport.trim().equals(""))
		{
			JOptionPane.showMessageDialog(null, "Please provide pinpad port","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		else
		{
			
			pinpadport1 = Integer.parseInt(this.tabbpane.objGeneral.txnpinpadport.getText().trim());
			isPinpadPort=true;			
		}

		for(int i=0 ; i<totalInstance ; i++)
		{
			pinpadport2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getPinPadPort();

			if(isPinpadPort && (instanceToCompare != i))
			{
				if(pinpadport1 == pinpadport2)
				{

					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Pinpad port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}

		}

		isPinpadPort=true;
	}

	/* 
	 * method getInstanceName( int instanceNumber )
	 * Purpose : returns the display name of an instance
	 */

	public String getInstanceName(int instanceNumber)
	{
		// 0 gives "Default instance" and any other number n gives "Instance n", e.g. 2 gives
		// "Instance 2"; the clash messages use these names.
		String getInstanceName="";
		if(instanceNumber==0)
			getInstanceName = "Default instance";
		else 
			getInstanceName = "Instance " + instanceNumber;

		return getInstanceName;
	}

	
	public void Runsoftwareupgrade()
	{
		// Writes every stored entry back before the upgrade starts. The entry numbered
		// getinstant123 gets the common, upgrade and hospitality panel values plus its other
		// stored settings. Every other entry keeps its own stored values but takes the same shared
		// panel values. Settings with no setter call here are written as the Configuration object
		// holds them: a fresh local object for the selected entry, and the shared myConfig1 field
		// for the rest.
		YESEFTConfiguration config1 = new YESEFTConfiguration();
		Configuration myConfig = new Configuration();
		
		try
		{
			// If melviRoHome is still null, string concatenation gives the relative path
			// "null/conf/YESEFTConfiguration.xml". The read then fails and drops into the catch
			// below.
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config1 = YESEFTConfiguration.unmarshal(reader);
			reader.close();
		}
		catch(Exception ex)
		{
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		
		// getinstant123 is set by setInxml; before any save in this session it is 0.
		int instanceIndex = getinstant123;
		String EvtHost123,EvtPort123,Deltrans123,Classpath123,BaseDir123;
		int Referralmode123,Envirindex123;
		Boolean sendtrans123;
		
		//Main configuration getting value
		Classpath123 = common.jtfClasspath.getText();
		BaseDir123 = common.jtfBasedir.getText();
		sendtrans123 = common.jcbsend.isSelected();
		if(sendtrans123)
			sendtrans123 = true;
		else
			sendtrans123 = false;
		
				
		// One-based environment index, with 3 to 5 marking a UPT terminal, as in setInxml.
		Envirindex123 = common.jcmbEnvir.getSelectedIndex();
		Envirindex123++;
		Boolean Auto123 = tabbpane.objSoftwareUpgrade.Auto.isSelected();
		Boolean Checkupgrad = tabbpane.objSoftwareUpgrade.Stratup.isSelected();
		boolean venusTerminal = Envirindex123==3 || Envirindex123==4 || Envirindex123==5;
		
		//advanced getting value from config file
			Boolean printreciept1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPrintReceiptFlag();
			String printer1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPrinter();
			int Timeout = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getTimeout();
			Boolean Enable = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPINByPass();
			Boolean Disable = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getDisableCancel();
			Boolean Mode = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getDebug();
			Boolean Ask = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAskGratuity();
			int CheckedCard = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getCheckCardTimeout();
			Boolean Combined = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getCombiReader();
			
			//input loop getting value from config file
			int InterfaceMethod = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getInterfaceMethod();
			int Port = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPort();
			String InputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getInputDir();
			String OutputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getOutputDir();
			
			//printer configuration getting value from config file
			String Recieptdir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptDir();
			int RecieptWidth = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptWidth();
			int pinpadport5 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPinPadPort(); 

			int RecieptPort = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptPort();
			Boolean SendReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getSendReceipt();
			
			//AVS configuration getting value from config file
			Boolean Details = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAvsDetailsMandatory();
			Boolean UseAvs = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getUseAvsRules();
			int RuleIndex = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAvsRuleIndex();
			
			//Gui configuration getting value from config file
			Boolean FullScreen = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getFullScreen();			
			Boolean AlwaysTop = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAlwaysOnTop();
			String Top = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getTop(); 
			String Left = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getLeft(); 
			String Cfont = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getFontName();
			String LogoFile = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getLogoFile();
			String Cimage = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getWatermark();
			int windowSize = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getWindowsSize();
			
			//backgroung color getting value from config file
			String Background12 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getBackGroundColor();
			Referralmode123 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReferralMode();
			Boolean Extend1 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getExtendedPinMessage();
			Boolean merchantID123 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getMerchantID();
			
			//Hospitality configuration getting value
			EvtHost123 = tabbpane.objHospitality.jtfHost.getText();
			EvtPort123 = tabbpane.objHospitality.jtfPort.getText();
			Deltrans123 = tabbpane.objHospitality.jtfDelete.getText();
			boolean allowsplit = tabbpane.objHospitality.allowSplit.isSelected();
			boolean showconfirm = tabbpane.objHospitality.showConfirm.isSelected();
		
		// Entries are matched by their stored instance id, not by their list position, and are
		// written back under that id.
		for(int i=0;i<config1.getInstanceConfigurationList().getInstanceConfigurationCount();i++)
		{
			
			int instanceId = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInstanceId();
		 
			if(instanceId==getinstant123)
			{
					myConfig.setClassPath(Classpath123);
					myConfig.setBaseDirectory(BaseDir123);
					myConfig.setPrintReceiptFlag(printreciept1234);
					myConfig.setTransactionResultMandatory(sendtrans123);
					
					//advanced setting configuration 
					myConfig.setPrinter(printer1234);
					myConfig.setEnvironment(Envirindex123);
					myConfig.setTimeout(Timeout);
					myConfig.setPINByPass(Enable);
					myConfig.setDisableCancel(Disable);
					myConfig.setDebug(Mode);
					myConfig.setAskGratuity(Ask);
					myConfig.setCombiReader(Combined);
					myConfig.setCheckCardTimeout(CheckedCard);
					
					//Input loop setting configuration
					myConfig.setPort(Port);
					myConfig.setInputDir(InputDir);
					myConfig.setOutputDir(OutputDir);
					myConfig.setInterfaceMethod(InterfaceMethod);
					
					//printer configuration setting values
					myConfig.setReceiptDir(Recieptdir);
					myConfig.setPinPadPort(pinpadport5);
					myConfig.setReceiptPort(RecieptPort);    
					myConfig.setReceiptWidth(RecieptWidth);
					myConfig.setSendReceipt(SendReciept);
					
					//Gui configuration setting values
					myConfig.setFullScreen(FullScreen);
					myConfig.setAlwaysOnTop(AlwaysTop);					
					myConfig.setTop(Top);
					myConfig.setLeft(Left);
					myConfig.setBackGroundColor(Background12);
					myConfig.setFontName(Cfont);
					myConfig.setLogoFile(LogoFile);
					myConfig.setWatermark(Cimage);
					 					
					//AVS configuration setting values
					myConfig.setAvsDetailsMandatory(Details);
					myConfig.setAvsRuleIndex(RuleIndex);
					myConfig.setUseAvsRules(UseAvs);
					
					//Hospitality configuration setting values
					myConfig.setEVTHost(EvtHost123);
					// Non-numeric event port or delete-minutes text throws out of the Yes branch,
					// so the upgrade program is not started.
					EvtPort1 = Integer.parseInt(EvtPort123);
					myConfig.setEVTPort(EvtPort1);
					Deltrans1 = Integer.parseInt(Deltrans123);
					myConfig.setDeleteTransAfterMin(Deltrans1);
					myConfig.setReferralMode(Referralmode123);
					myConfig.setExtendPinMessage(Extend1);
					myConfig.setAutoUpgrade(Auto123);
					myConfig.setCheckUpgrade(Checkupgrad);
					myConfig.setAllowSplit(allowsplit);
					myConfig.setShowConfirmTxnScreen(showconfirm);
					myConfig.setWindowsSize(windowSize);
					myConfig.setUPTTerminal(venusTerminal);
					myConfig.setMerchantID(merchantID123);
					
					
					//to write the data in xml file
					writer.writeConfig(myConfig,instanceId);
			}				
			else
			{
					Boolean printreciept1 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPrintReceiptFlag();
					String printer1 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPrinter();
					// These values go through String and back through parseInt, so they are
					// written unchanged.
					String Timeout123 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getTimeout()+"";
					Enable = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPINByPass();
					Disable = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getDisableCancel();
					Mode = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getDebug();
					Ask = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAskGratuity();
					String CheckedCard1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getCheckCardTimeout()+"";
					Combined = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getCombiReader();
					InterfaceMethod = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInterfaceMethod();
					String Port1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPort()+"";
					InputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInputDir();
					OutputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getOutputDir();
					Recieptdir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptDir();
					String RecieptWidth1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptWidth()+"";
					String RecieptPort1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptPort()+"";
					SendReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getSendReceipt();
					Details = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAvsDetailsMandatory();
					UseAvs = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getUseAvsRules();
					RuleIndex = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAvsRuleIndex();
					FullScreen = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getFullScreen();
					AlwaysTop = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAlwaysOnTop();
					String Top1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getTop(); 
					String Left1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getLeft(); 
					Cfont = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getFontName();
					LogoFile = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getLogoFile();
					Cimage = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getWatermark();
					String Background123 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getBackGroundColor();
					int Referralmode1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReferralMode();
					Boolean Extend1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getExtendedPinMessage();
					String pinpadport6 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPinPadPort()+"";
					// Assigns the merchantID field, not a local, so after the loop the field keeps
					// the last instance's value.
					merchantID = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getMerchantID();
					
					int window = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getWindowsSize();
					
					myConfig1.setClassPath(Classpath123);
					myConfig1.setBaseDirectory(BaseDir123);
					//advanced setting configuration 
					myConfig1.setPrintReceiptFlag(printreciept1);
					myConfig1.setTransactionResultMandatory(sendtrans123);
					myConfig1.setEnvironment(Envirindex123);
					myConfig1.setEVTHost(EvtHost123);
					myConfig1.setPrinter(printer1);
					EvtPort1 = Integer.parseInt(EvtPort123);
					myConfig1.setEVTPort(EvtPort1);
					Deltrans1 = Integer.parseInt(Deltrans123);
					myConfig1.setDeleteTransAfterMin(Deltrans1);
					Timeout1 = Integer.parseInt(Timeout123);
					myConfig1.setTimeout(Timeout1);
					myConfig1.setPINByPass(Enable);
					myConfig1.setDisableCancel(Disable);
					myConfig1.setDebug(Mode);
					myConfig1.setAskGratuity(Ask);
					myConfig1.setCombiReader(Combined);
					CheckedCard1 = Integer.parseInt(CheckedCard1234);
					myConfig1.setCheckCardTimeout(CheckedCard1);
					//Input loop setting configuration
					Port1 = Integer.parseInt(Port1234);
					myConfig1.setPort(Port1);
					myConfig1.setInputDir(InputDir);
					myConfig1.setOutputDir(OutputDir);
					myConfig1.setInterfaceMethod(InterfaceMethod);
					
					//printer configuration setting values
					myConfig1.setReceiptDir(Recieptdir);
					RecieptPort1 = Integer.parseInt(RecieptPort1234);
					myConfig1.setReceiptPort(RecieptPort1);    
					myConfig1.setPinPadPort(Integer.parseInt(pinpadport6));
					RecieptWidth1 =Integer.parseInt(RecieptWidth1234);
					myConfig1.setReceiptWidth(RecieptWidth1);
					myConfig1.setSendReceipt(SendReciept);
					
					//Gui configuration setting values
					myConfig1.setFullScreen(FullScreen);
					myConfig1.setAlwaysOnTop(AlwaysTop);					
					myConfig1.setTop(Top1234);
					myConfig1.setLeft(Left1234);
					myConfig1.setBackGroundColor(Background123);
					myConfig1.setFontName(Cfont);
					myConfig1.setLogoFile(LogoFile);
					myConfig1.setWatermark(Cimage);
					 					
					//AVS configuration setting values
					myConfig1.setAvsDetailsMandatory(Details);
					myConfig1.setAvsRuleIndex(RuleIndex);
					myConfig1.setUseAvsRules(UseAvs);
					
					//Hospitality configuration setting values
					myConfig1.setReferralMode(Referralmode1234);
					myConfig1.setExtendPinMessage(Extend1234);
					myConfig1.setAutoUpgrade(Auto123);
					myConfig1.setCheckUpgrade(Checkupgrad);
					myConfig1.setAllowSplit(allowsplit);
					myConfig1.setShowConfirmTxnScreen(showconfirm);
					myConfig1.setWindowsSize(window);
					myConfig1.setUPTTerminal(venusTerminal);
					myConfig1.setMerchantID(merchantID);
					
					//to write the data in xml file
					writer.writeConfig(myConfig1,instanceId);
			}			
		}
	}
	
	/**
	 * getResource resolves a relative path against NoTitle's package, so "images/emboss.jpg" is
	 * looked up as config/images/emboss.jpg on the class path. A missing resource gives null.
	 */
	protected static ImageIcon createImageIcon(String path)
	{
		URL imgURL = NoTitle.class.getResource(path);
		if (imgURL != null) 
		{
			return new ImageIcon(imgURL);
		} 
		else 
		{
			return null;
		}
	}
	public static void main(String args[])
	{
	
		// Constructing the frame already shows it; setreference then passes the frame to the
		// instance panel.
		YESEFTConfig yeseftconfig = new YESEFTConfig();
		yeseftconfig.setreference(yeseftconfig);
	}
	
	
	
	/**
	 * Panel with the logo and the three buttons in one line. Ok and Cancel both exit the program
	 * without saving, and Apply has no listener.
	 */
	class NoTitle extends JPanel implements ActionListener 
	{
		JButton jbOk;
		JButton jbApply;
		JButton jbCancel;
		
		JLabel picture;
	
		protected ImageIcon createImageIcon(String path) 
		{
			URL imgURL = NoTitle.class.getResource(path);
			if (imgURL != null) 
			{
				return new ImageIcon(imgURL);
			} 
			else 
			{
				return null;
			}
		}
	
		public NoTitle() 
		{
		
			picture = new JLabel();
			picture.setFont(picture.getFont().deriveFont(Font.ITALIC));
			picture.setHorizontalAlignment(SwingConstants.CENTER);
			picture.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			// Replaces the empty border above; 1 is the value of BevelBorder.LOWERED.
			picture.setBorder(BorderFactory.createBevelBorder(1));
			ImageIcon icon = createImageIcon("images/emboss.jpg");
			picture.setIcon(icon);
	   	    
			jbOk = new JButton("Ok");
	    	jbOk.setMnemonic(KeyEvent.VK_O);
	    	jbOk.setActionCommand("ok");
	    	jbOk.addActionListener(this);
	    
	    	jbApply = new JButton("Apply");
	    	jbApply.setMnemonic(KeyEvent.VK_A);
	    
	    	jbCancel = new JButton("Cancel");
	    	jbCancel.setMnemonic(KeyEvent.VK_C);
	    	jbCancel.setActionCommand("cancel");
	    	jbCancel.addActionListener(this);
	    	
	    	
	    	JPanel panel22 = new JPanel();
	    	panel22.setLayout(new BoxLayout(panel22,BoxLayout.LINE_AXIS));
	    	panel22.add(picture);
	    	
	    	// A 305-pixel gap separates the logo from the buttons, with 10-pixel gaps between the
	    	// buttons.
	    	panel22.add(Box.createRigidArea(new Dimension(305, 0)));
	    	panel22.add(jbOk);
	    	panel22.add(Box.createRigidArea(new Dimension(10, 0)));
	    	panel22.add(jbApply);
	    	panel22.add(Box.createRigidArea(new Dimension(10, 0)));
	    	panel22.add(jbCancel);
	    
	    	add(panel22);
		}
	
		/**
		 * Both recognised commands end the program; any other command is ignored.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			String chk = e.getActionCommand();
			if(chk.equals("cancel"))
			{
				System.exit(0);
			}
			else if(chk.equals("ok"))
			{
				System.exit(0);
			}
		}
	}
	
    
}
