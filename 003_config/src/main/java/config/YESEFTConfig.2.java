package config;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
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
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

class YESEFTConfig extends JFrame {

    JPanel buttons;
    JButton jbOk;
    JButton jbApply;
    JButton jbCancel;
    JLabel picture;
    Common common = new Common();
    /**
     * Static, so the pane and the listeners added to it in the constructor are shared; each new
     * frame adds another set of listeners to the same controls.
     */
    static TabbedPane tabbpane = new TabbedPane();
    Instance instance = new Instance();
    Object guipinpad;
    int getinstant123;
    Container jc;
    GridBagConstraints c = new GridBagConstraints();
    String melviRoHome = null;
    XMLConfigurationWriter writer;
    boolean checkReceiptDirUnique;
    boolean checkReceiptPortUnique;
    boolean checkInterfacePortUnique;
    boolean checkInputDirUnique;
    boolean checkOutputDirUnique;
    boolean checkCardTimetiout;
    /**
     * This flag starts true, while the other flags default to false; the Ok exit test needs all of
     * them true.
     */
    boolean checkComPort = true;
    String osname = null;
    String command = null;
    String targetURL;
    String standbyURL;
    String checkTargetURL;
    String checkStandbyURL;
    String targetURI_Eft;
    String targetURI_Epos;
    public static boolean Candaflag = false;

    public YESEFTConfig() {
        // Let ENTER activate focused buttons the same way SPACE does
        InputMap im = (InputMap) UIManager.getDefaults().get("Button.focusInputMap");
        // This changes the shared look-and-feel defaults, so ENTER activates every button in the
        // application, not only this frame's.
        Object pressedAction = im.get(KeyStroke.getKeyStroke("pressed SPACE"));
        Object releasedAction = im.get(KeyStroke.getKeyStroke("released SPACE"));
        im.put(KeyStroke.getKeyStroke("pressed ENTER"), pressedAction);
        im.put(KeyStroke.getKeyStroke("released ENTER"), releasedAction);

        // All file paths below are built from this directory, and a fixed path is used when the
        // variable is unset.
        melviRoHome = System.getenv("MELVIRO_HOME");
        if (melviRoHome == null) {
            melviRoHome = "c:/YESEFT";
        }
        writer = new XMLConfigurationWriter(melviRoHome + "/conf/YESEFTConfiguration.xml");

        try {
            String versionString = yes.yeseft.Version.getVersion();
            // A four-character version gives four parts, so "1234" becomes 1.2.3.4. Otherwise only
            // the first three characters are used, so "12345" shows as 1.2.3. A shorter string or
            // a null version throws, and the catch sets the fixed title.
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

        Dimension dim = getToolkit().getScreenSize();
        // The frame has not been packed yet, so its size is 0 and the location is just a fraction
        // of the screen: on 1920 by 1080 it is (274, 135).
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
        picture.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        System.getenv("MELVIRO_HOME");
        ImageIcon icon = new ImageIcon(melviRoHome + "/images/emboss.jpg");
        picture.setIcon(icon);

        jbOk = new JButton("Ok");
        jbOk.setMnemonic(KeyEvent.VK_O);
        jbApply = new JButton("Apply");
        jbApply.setMnemonic(KeyEvent.VK_A);
        jbCancel = new JButton("Cancel");
        jbCancel.setMnemonic(KeyEvent.VK_C);
        GridBagConstraints buttonConstraints = new GridBagConstraints();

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

        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(10, 5, 5, 5);
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 4;
        add(buttons, c);

        tabbpane.objSoftwareUpgrade.Runupgrade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                JLabel optionLabel = new JLabel("<HTML><FONT COLOR = Blue>Save Changes before exiting the</FONT>"
                        + "<FONT COLOR = RED> <B>application</B></FONT>"
                        + " <FONT COLOR = Blue>to run software<BR> updates?</FONT></HTML>");
                // YES runs the upgrade step in this process and then starts the upgrade GUI in a
                // separate JVM. NO opens the upgrade GUI in this JVM. CANCEL or closing the dialog
                // does nothing.
                int confirm = JOptionPane.showConfirmDialog(null, optionLabel, "JVTConfig", JOptionPane.YES_NO_CANCEL_OPTION);
                switch (confirm) {
                    case JOptionPane.YES_OPTION:
                        Runsoftwareupgrade();
                        osname = System.getProperty("os.name");

                        if ((osname != null) && (osname.length() > 0)) {
                            String osPrefix = osname.substring(0, 3);
                            if (osPrefix.equals("Win")) {
                                // Windows paths are quoted and the classpath uses ';'. Other
                                // systems use ':' and add RXTXcomm.jar.
                                command = "java -DYESPAY_HOME=" + "\"" + melviRoHome + "\"" + " " + "-Djava.library.path=" + "\"" + melviRoHome + "\\bin" + "\"" + " " + "-classpath " + "\"" + melviRoHome + "\\lib\\comm.jar" + "\"" + ";" + "\"" + melviRoHome + "\\installUpdate.jar" + "\"" + " " + "yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI";
                            } else {
                                command = "java -DYESPAY_HOME=" + melviRoHome + " " + "-Djava.library.path=" + melviRoHome + "/bin" + " " + "-classpath " + melviRoHome + "/lib/comm.jar:" + melviRoHome + "/lib/RXTXcomm.jar:" + melviRoHome + "/installUpdate.jar yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI";
                            }
                        }
                        try {
                            Runtime.getRuntime().exec(command);
                        } catch (IOException ex) {
                            Logger.getLogger(YESEFTConfig.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        break;

                    case JOptionPane.NO_OPTION:
                        UpgradeUtilStartupGUI upgradeGui = new UpgradeUtilStartupGUI();
                        upgradeGui.initialize();
                        break;
                }
            }
        });

        instance.jcmbInstance.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                getParitcularInstance();
            }
        });

        jbOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String hashValue = "";
                    Properties p = new Properties();
                    Properties p2 = new Properties();
                    Properties p3 = new Properties();
                    Properties p4 = new Properties();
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
                    p2.load(new FileInputStream(file));
                    String countryname = (String) common.jcmbCountry.getSelectedItem();
                    System.out.println("The Country is::" + countryname);
                    // guipinpad must hold a String here; any other type throws and the outer catch
                    // ends the handler.
                    String pinpadModel = (String) guipinpad;
                    YESEFTConfiguration config = new YESEFTConfiguration();
                    // A missing or unreadable XML leaves config as a fresh empty object, and the
                    // handler carries on.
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
                    // Index 0 is the default instance, whose properties live directly under the
                    // home directory. Other indexes use a two-digit folder: 3 gives INSTANCE_03,
                    // 12 gives INSTANCE_12 and 100 gives INSTANCE_100. This replaces any conf.dir
                    // value read above.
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

                        // In the test above only the United Kingdom check ignores case, and only
                        // it reads pinpadModel, so a null model matters only for that country.
                        // Countries that match neither branch leave the URL fields unchanged.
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
                        // This block's condition is the first country list plus Canada and United
                        // States. Keep the two lists in step so that every file written here uses
                        // URL fields set on this click. The fields are members, so otherwise they
                        // keep the values from an earlier click.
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
                            // FileWriter truncates the file on open, so a failure part way leaves
                            // a partial file. The exception is only printed and processing
                            // continues.
                            bufferedWriter = new BufferedWriter(new FileWriter(eftClientFile));
                            bufferedWriter.write("#MelviRo EPOS SOAP Client API Properties");
                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            // For Canada and United States the values are base URLs: a value "B "
                            // is trimmed and written as "B/eftdataset". The other countries write
                            // the value exactly as read.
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
                            bufferedWriter.write("targetURI=" + targetURI_Eft);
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

                        String eposClientFile;
                        if (propertiesDir == null || propertiesDir.equals("")) {
                            propertiesDir = "./properties";
                            eposClientFile = propertiesDir + "/epos-api-client.properties";
                        } else {
                            eposClientFile = propertiesDir + "/epos-api-client.properties";
                        }

                        // The existing epos client file must be readable before it is rewritten.
                        // If it cannot be opened, the exception reaches the outer catch and the
                        // rest of this handler is skipped: validation, the XML save, the hash
                        // update and the terminal properties.
                        p4.load(new FileInputStream(eposClientFile));
                        try {
                            bufferedWriter = new BufferedWriter(new FileWriter(eposClientFile));
                            bufferedWriter.write("#MelviRo EPOS SOAP Client API Properties");
                            bufferedWriter.newLine();
                            bufferedWriter.newLine();
                            // Same rule as the eftdataset file, with "/epos" appended to all four
                            // URLs for Canada and United States.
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

                    // Validation runs only after both client property files have been rewritten,
                    // so those files change even when a check fails and the XML is not saved.
                    doValidations();

                    if (instance.jcmbInstance.getSelectedIndex() == 0) {
                        // Ok requires the card timeout check as well as the five uniqueness
                        // checks, and both instance branches apply the same rule.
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

                    // The hash is taken after setInxml so that it covers the XML just written, and
                    // it is computed whether or not that save happened. Candaflag selects the
                    // salted variant.
                    if (Candaflag) {
                        hashValue = SecurityUtils.getSaultedHashForFile(yesPayhome + "/conf/YESEFTConfiguration.xml", "SHA1");
                    } else {
                        hashValue = SecurityUtils.getHashForFile(yesPayhome + "/conf/YESEFTConfiguration.xml", "SHA1");
                    }
                    String file1 = null;
                    file1 = melviRoHome + "/properties/instance.properties";
                    p.load(new FileInputStream(file1));
                    p.setProperty("ConfigHash", hashValue);
                    // Properties.store rewrites the whole file, so existing comments are dropped
                    // and key order is not kept. A timestamp comment line is written first.
                    p.store(new FileOutputStream(file1), null);

                    setTerminalPropertyfile(tabbpane.objGeneral.Pinpad.getSelectedItem(), getinstant123, tabbpane.objReceipt.jtfReceiptPort.getText());
                } catch (Exception ex) {
                    System.out.println("Url.property  may not present");
                }

                // The program exits only when every flag, including checkComPort, is true;
                // otherwise the frame stays open so the input can be corrected. This test also
                // runs after the catch above.
                if (checkReceiptDirUnique && checkReceiptPortUnique && checkInterfacePortUnique && checkInputDirUnique && checkOutputDirUnique && checkCardTimetiout && checkComPort) {
                    System.exit(0);
                }
            }
        });
        // Apply saves without the card timeout check. It writes no client files, leaves the hash
        // alone and never exits.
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
                setTerminalPropertyfile(tabbpane.objGeneral.Pinpad.getSelectedItem(), getinstant123, tabbpane.objReceipt.jtfReceiptPort.getText());
            }
        });

        // The first if/else chain resets the com-port, card-reader and printer controls for every
        // selection, and the separate ifs after it then override that state for particular models.
        // Keep this order: the final else also runs for those models, so it must come first or it
        // would hide the pinpad port fields they need.
        tabbpane.objGeneral.Pinpad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object item = tabbpane.objGeneral.Pinpad.getSelectedItem();
                String select = (String) item;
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

                    // The extra printer option appears only in the POS environment, and only when
                    // receipt printing is already on.
                    if (((String) common.jcmbEnvir.getSelectedItem()).equals("POS")) {
                        if (tabbpane.objReceipt.jcbprint.isSelected()) {

                            tabbpane.objReceipt.jcbVx670printer.setVisible(true);
                            tabbpane.objReceipt.jcbVx670printer.setEnabled(true);
                        }
                    }
                }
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
                    // For these models receipt printing is forced on and locked, and the printer
                    // list is replaced with a single entry.
                    tabbpane.objReceipt.jcbprint.setSelected(true);
                    tabbpane.objReceipt.jcbprint.setEnabled(false);
                    tabbpane.objReceipt.jcmbPrinter.setEnabled(true);
                    tabbpane.objReceipt.jcmbPrinter.removeAllItems();
                    if (common.jcmbEnvir.getSelectedItem().equals("Hospitality")) {
                        // In Hospitality the printer combo is fixed at 150 by 20 pixels.
                        tabbpane.objReceipt.jcmbPrinter.setPreferredSize(new java.awt.Dimension(150, 20));
                    }
                    tabbpane.objReceipt.jcmbPrinter.addItem("IWL250 Printer");
                }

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
                    // This mirrors the pinpad listener: the extra printer option is offered only
                    // in POS with one of these three models.
                    if (((String) common.jcmbEnvir.getSelectedItem()).equals("POS")
                            && (tabbpane.objGeneral.Pinpad.getSelectedItem().equals("Verifone VX670")
                            || tabbpane.objGeneral.Pinpad.getSelectedItem().equals("iWL250-IP")
                            || tabbpane.objGeneral.Pinpad.getSelectedItem().equals("iWL250-IP-CTLS"))) {
                        tabbpane.objReceipt.jcbVx670printer.setVisible(true);
                        tabbpane.objReceipt.jcbVx670printer.setEnabled(true);

                    }

                } else {
                    tabbpane.objReceipt.jcmbPrinter.setEnabled(false);
                    // Unchecking hides, disables and clears the extra printer option so it cannot
                    // stay selected while hidden.
                    tabbpane.objReceipt.jcbVx670printer.setVisible(false);
                    tabbpane.objReceipt.jcbVx670printer.setEnabled(false);
                    tabbpane.objReceipt.jcbVx670printer.setSelected(false);
                }
            }
        });
        jbCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        setDisplay();
        setVisible(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // pack runs after setVisible and after the location was computed, so the frame is sized
        // only once it is shown.
        pack();
    }

    /**
     * Every check runs, even when an earlier one fails.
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
     * Adds a Configuration=XML entry to the event properties file; any failure is only printed.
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
}
