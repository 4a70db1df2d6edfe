package config;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.io.FileReader;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class deals with loading all the parameters.
 */

class YESEFTConfig extends JFrame {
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
     *  The variable that store the Vx670 printer value loaded from XML file
     */
    Boolean Vx670Printer;

    /**
     * The variable that store the class path loaded from XML file
     */
    String Classpath;

    /**
     *  The variable that store the base directory loaded from XML file
     */
    String BaseDir;

    /**
     *  The variable that store the print receipt value loaded from XML file
     */
    Boolean printreciept;

    /**
     *  The variable that store the transaction result mandatory value loaded from XML file
     */
    Boolean sendtrans;

    /**
     *  The variable that store the environment index loaded from XML file
     */
    int Envirindex;

    /**
     *  The variable that store the selected printer name loaded from XML file
     */
    Object Printer;

    /**
     *  The variable that store the PIN bypass value loaded from XML file
     */
    Boolean Enable;

    /**
     *  The variable that store the disable cancel value loaded from XML file
     */
    Boolean Disable;

    /**
     *  The variable that store the extended debug value loaded from XML file
     */
    Boolean extendedDebug;

    /**
     *  The variable that store the debug value loaded from XML file
     */
    Boolean Mode;

    /**
     *  The variable that store the ask gratuity value loaded from XML file
     */
    Boolean Ask;

    /**
     *  The variable that store the timeout value
     */
    String Timeout;

    /**
     *  The variable that store the timeout value for checked card
     */
    String CheckedCard;

    /**
     *  The variable that store the selected interfacing port
     */
    String Port;

    /**
     *  The variable that store the 'read from folder' for the interfacing method
     */
    String InputDir;

    /**
     *  The variable that store the 'write to folder' for the interfacing method
     */
    String OutputDir;

    /**
     *  The variable that store the 'receipt directory' for receipt loaded from the XML file
     */
    String Recieptdir;

    /**
     *  The variable that store the receipt width
     */
    String RecieptWidth;

    /**
     *  The variable that store the receipt port number
     */
    String RecieptPort;

    /**
     *  The variable that store the value of the send receipt flag
     */
    Boolean SendReciept;

    /**
     *  The variable that store the value for 'show window in full screen' loaded from the XML file
     */
    Boolean FullScreen;

    /**
     *  The variable that store the value for 'show the window always on top' loaded from the XML file
     */
    Boolean AlwaysTop;

    /**
     *  The variable that store the distance from the top of the screen loaded from the XML file
     */
    String Top;

    /**
     *  The variable that store the font type used in the client window loaded from the XML file
     */
    String Cfont;

    /**
     *  The variable that store the logo file used in the client window loaded from the XML file
     */
    String LogoFile;

    /**
     *  The variable which store the watermark image loaded from XML file
     */
    String Cimage;

    /**
     *  The variable which store the value set for using the AVS rules
     */
    Boolean UseAvs;

    /**
     *  The variable which store the value set for AVS details mandatory
     */
    Boolean Details;

    /**
     *  The variable which store the AVS rule index loaded from XML file
     */
    int RuleIndex;

    /**
     *  The variable that store the value for EVT Host
     */
    String EvtHost;

    /**
     *  The variable that store the value for Evt Port
     */
    String EvtPort;

    /**
     *  The variable that store the minutes after which transactions are deleted
     */
    String Deltrans;

    /**
     *  The variable that store the selected PinPad name loaded from XML file
     */
    String Selectedpinpad;

    /**
     *  The variable that store the selected ComPort1 name loaded from XML file
     */
    String Selectedcomport1 = "";

    /**
     *  The variable that store the selected ComPort2 name loaded from XML file
     */
    String Selectedcomport2 = "";

    /**
     *  The variable that store the PinPadPort for the particular instance
     */
    String txpinpadport;

    /**
     *  The variable that store the ContentPane
     */
    Container jc;

    /**
     *  The variable for GridBagConstraints
     */
    GridBagConstraints c = new GridBagConstraints();

    /**
     *  The variable used for storing the yespayhome path
     */
    String melviRoHome = null;

    /**
     *  The variable which loads allowSplit from XML
     */
    Boolean allowSplit12;

    /**
     *  The variable which loads showConfirmTxnScreen from XML
     */
    Boolean showConfirm12;

    /**
     *  The variable which loads WindowsSize from XML
     */
    int windowSize;

    /**
     *  The variable which loads BackGroundColor from XML
     */
    String backGround = "";

    /**
     *  The variable which loads amountConfirmRequired from XML
     */
    Boolean amtConfReq;

    /**
     *  The variable which loads askCashBack from XML
     */
    Boolean askCashBack;


    /**
     *  The variable which loads creditOnly from XML
     */
    Boolean creditOnly;


    /**
     *  The variable which store the language loaded from XML
     */
    Object language;

    /**
     *  The variable which store the country loaded from XML
     */
    Object country;


    /**
     *  The variable which store the accept signature value
     */
    String acceptsignatureValue = "";

    /**
     * Static, so one value is shared by every YESEFTConfig. It is pushed into the send checkbox of
     * yeseftconfig3 near the end of getParitcularInstance, after the per-instance value has been
     * shown on this frame's own checkbox.
     */
    public static Boolean tranreultmandatory = false;

    String sslvalue = "";

    String valueipaddress = "";

    String PreceedeNumber;

    String accountSelection = "";

    String autoSensing = "";

    /**
     * The initial values below only last until getParitcularInstance, which overwrites each of
     * them from the selected instance. The Boolean ones are unboxed there, so a null from the
     * configuration throws NullPointerException.
     */
    Boolean merchantReceiptFlag = true;
    int amountUnit;
    int cashbackAndGratuity;

    Boolean presetNoFlag = false;
    Boolean printDuplicateReceipt = false;
    Boolean custReceiptPrompt = true;
    int eposReceiptTimeout;
     String readReceiptFile;
    int readReceiptPort;
    Boolean checkReadReceipt;
    Boolean readReceipt;
    String numberOfLogFiles;

    /**
     * Loads the configuration of the selected instance into the panels
     * and adds the panels to the content pane.
     */
    public void getParitcularInstance() {
        // b, g and r hold two-digit hex pieces of the background colour. hstr starts as black, so
        // a stored value outside 0 to 16777215 shows black.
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
        // Class path and base directory always come from instance 0, whichever instance is
        // selected.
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

        // The Boolean flags read here and below are unboxed with booleanValue. Each getter must
        // return a non-null value, or the load stops with NullPointerException.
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
        // The stored environment is one-based while the combo index is zero-based, so a stored 1
        // selects the first entry. A stored 0 gives -1, which clears the selection, and anything
        // lower throws IllegalArgumentException.
        this.common.jcmbEnvir.setSelectedIndex(this.Envirindex - 1);
         this.language = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLanguage();
         this.country =  this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCountry();
         // Maps the stored language and country codes to the display names held by the two combo
         // boxes. Matching is exact and case-sensitive, and the codes must be those the
         // configuration contains, for example "GE" for Germany and "AU" for Austria here. An
         // unlisted pair keeps its raw codes, which then select nothing below. language must be
         // non-null.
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

        // setSelectedItem with a value that is not in a non-editable combo leaves its selection
        // unchanged. An unmapped code or an unknown printer therefore keeps showing the previous
        // choice.
        this.common.jcmbLanguage.setSelectedItem(this.language);
        this.common.jcmbCountry.setSelectedItem(this.country);
        this.tabbpane.objReceipt.jcmbPrinter.setSelectedItem(this.Printer);


        this.Timeout = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getTimeout();

        this.Enable = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPINByPass();

        this.Disable = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getDisableCancel();

        this.Mode = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getDebug();

        this.extendedDebug = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getExtendedDebug();

        this.Ask = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAskGratuity();


        this.CheckedCard = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCheckCardTimeout();

        this.txpinpadport = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPinPadPort();
        this.eposReceiptTimeout = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getEposReceiptTimeOut();

        // These two calls run before Selectedpinpad, the com port names and the string fields
        // checked below are read. Anything they store there is what gets shown, so keep them ahead
        // of those reads.
        getSelectedpinpad(w);

        this.tabbpane.objGeneral.Pinpad.setSelectedItem(this.Selectedpinpad);
        getComport(w);
        // A blank or null prefix clears the field.
        if ((this.PreceedeNumber != null) && (!this.PreceedeNumber.trim().equals(""))) {
            this.tabbpane.objHospitality.jtfPreceede.setText(this.PreceedeNumber);
        } else {
            this.tabbpane.objHospitality.jtfPreceede.setText("");
        }

        // Unlike the prefix, a blank address leaves the field's current text in place rather than
        // clearing it.
        if ((this.valueipaddress != null) && (!this.valueipaddress.trim().equals(""))) {
            this.tabbpane.objGeneral.txnipaddress.setText(this.valueipaddress);
        }
        // Any non-blank sslvalue ticks the box, whatever its text. Only null or blank unticks it.
        if ((this.sslvalue != null) && (!this.sslvalue.trim().equals(""))) {
            this.tabbpane.objGeneral.ssl.setSelected(true);
        } else {
            this.tabbpane.objGeneral.ssl.setSelected(false);
        }

        // Only the text "true", in any case, ticks the box; null, blank or any other text unticks
        // it. The same rule applies to accountSelection and autoSensing below.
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

        // The pairing is crossed: Selectedcomport2 goes to Jcmcomport1, and Selectedcomport1 goes
        // to Jcmcomport.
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

        // Any non-zero interface method counts as file interfacing: 0 means socket, while 1 or 2
        // both select the file option.
        int InterfaceMethod = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getInterfaceMethod();
        if (InterfaceMethod != 0) {
            InterfaceMethod = 1;
        }

        this.Port = "" + this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getPort();

        this.InputDir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getInputDir();

        this.OutputDir = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getOutputDir();

        // Only the fields of the chosen method are enabled. All three still receive their stored
        // text afterwards, so switching method in the panel shows the saved values.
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

        this.tabbpane.objReceipt.c1.setSelected(this.SendReciept.booleanValue());

        // EVT host, port, delete time and the split and confirm flags are read from instance 0
        // only, so they are the same for every instance.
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

        // Rule index 0 to 5 selects rb1 to rb6. Any other value leaves the group's current
        // selection as it was.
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

        String Left = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLeft();

        this.Cfont = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getFontName();

        this.LogoFile = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getLogoFile();

        this.Cimage = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getWatermark();

        this.windowSize = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getWindowsSize();

        // backGround must hold decimal digits. Integer.parseInt throws NumberFormatException on
        // null or any other text, and that stops the rest of the load.
        this.backGround = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getBackGroundColor();
        // Reorder the bytes of the stored colour value into a hex string before decoding it
        int col3 = Integer.parseInt(backGround);
        String hcolor = Integer.toHexString(col3);
        // Values up to 0xFF hold only the low byte, and it becomes red: 255 gives hex "ff", so
        // hstr is "ff0000".
        if ((col3 >= 0) & (col3 <= 255)) {
            int bal = Integer.parseInt(hcolor, 16);
            if (bal == 0) {
                b = "00";
            } else {
                b = hcolor;
            }
            hstr = b + "00" + "00";
        } else if ((col3 >= 256) & (col3 <= 65280)) {
            g = hcolor.substring(0, 2);
            r = hcolor.substring(2, 4);
            hstr = r + g + "00";
        } else if ((col3 >= 65281) & (col3 <= 16777215)) {
            b = hcolor.substring(0, 2);
            g = hcolor.substring(2, 4);
            r = hcolor.substring(4, 6);
            hstr = r + g + b;
        }
        // hstr is read as hex and turned back into decimal text because Color.decode reads a
        // string without a prefix as decimal: "563412" becomes 5649426, which decodes to the same
        // RGB.
        int i = Integer.parseInt(hstr, 16);
        String maincol = String.valueOf(i);
        Color obj = Color.decode(maincol);
        this.tabbpane.objLooknFeel.t3.setBackground(obj);
        // The window size combo holds text entries, so the int is turned into a string to match
        // one of them.
        String window = "" + this.windowSize;
        this.tabbpane.objLooknFeel.full.setSelected(this.FullScreen.booleanValue());

        this.tabbpane.objLooknFeel.always.setSelected(this.AlwaysTop.booleanValue());

        this.tabbpane.objLooknFeel.t1.setText(this.Top);

        this.tabbpane.objLooknFeel.t2.setText(Left);

        this.tabbpane.objLooknFeel.jcmfont.setSelectedItem(this.Cfont);

        this.tabbpane.objLooknFeel.t5.setText(this.LogoFile);

        this.tabbpane.objLooknFeel.t6.setText(this.Cimage);

        this.tabbpane.objLooknFeel.jcmwindwSize.setSelectedItem(window);

        int Referralmode = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getReferralMode();

        Boolean Extendpinmseg = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getExtendedPinMessage();


        // The upgrade settings also come from instance 0 only.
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

        // With a preset number, the transaction list button and the number entry are disabled;
        // without one, both are enabled.
        if (this.presetNoFlag) {
            this.tabbpane.objHospitality.jcbpresetNoFlag.setSelected(true);
            this.tabbpane.objHospitality.GetTxnList.setEnabled(false);
            this.tabbpane.objHospitality.EnTxnNo.setEnabled(false);
        } else {
            this.tabbpane.objHospitality.jcbpresetNoFlag.setSelected(false);
            this.tabbpane.objHospitality.GetTxnList.setEnabled(true);
            this.tabbpane.objHospitality.EnTxnNo.setEnabled(true);
        }

        // When receipt reading is on, both source buttons are enabled and readReceipt picks the
        // source: true selects socket, false selects file. The text field of the unused source is
        // disabled and read-only. When reading is off, the buttons are disabled but still show the
        // stored source, and both text fields are locked.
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
        // The receipt file and port are filled in whatever the state above, so they are already in
        // place if reading is switched on later.
        this.tabbpane.objHospitality.c2.setSelected(this.checkReadReceipt);
        this.tabbpane.objHospitality.jtfFileRe.setText(this.readReceiptFile);
        this.tabbpane.objHospitality.jtfSocketRe.setText("" + this.readReceiptPort);


        // Referral mode 0 to 2 selects r1 to r3. Other values leave the current choice.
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
            this.amtConfReq = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAmountConfirmRequired();
            this.askCashBack = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAskCashBack();
            this.creditOnly = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCreditOnly();

            this.tabbpane.objCanadian.amtConfReq.setSelected(this.amtConfReq.booleanValue());
            this.tabbpane.objCanadian.cashBackAmtReq.setSelected(this.askCashBack.booleanValue());
            this.tabbpane.objCanadian.creditOnly.setSelected(this.creditOnly.booleanValue());
        }

        // Any exception from this chain, such as a null link to yeseftconfig3, is ignored so the
        // load carries on.
        try {
            this.instance.yeseftconfig3.common.jcbsend.setSelected(tranreultmandatory);
        } catch (Exception e) {
        }

        this.amountUnit = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getAmountUnit();
        this.cashbackAndGratuity = this.config1.getInstanceConfigurationList().getInstanceConfiguration(w).getCashbackAndGratuity();
        // The stored unit is inverted to get the combo index. A stored 0 selects the second entry
        // (index 1), and any other value selects the first (index 0).
        if (this.amountUnit == 0) 
        {
            this.amountUnit = 1;
        } else {
            this.amountUnit = 0;
        }
        this.tabbpane.objGeneral.jcAmountUnit.setSelectedIndex(this.amountUnit);

        // Same inversion as the amount unit: a stored 0 selects index 1, and anything else selects
        // index 0.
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
        loadTerminalEmvCodes(w);
        // jc must already hold the content pane. The tabbed pane goes in row 2 with whatever gridx
        // c already has, because gridx is set to 0 only afterwards. The same constraints object is
        // reused; GridBagLayout copies it on each add, so changing it later does not move panels
        // already placed.
        JPanel c1 = this.tabbpane;

        this.c.gridy = 2;
        this.jc.add(c1, this.c);

        JPanel c11 = this.common;

        // Common goes in row 0 and the instance panel in row 1, above the tabs. Calling this
        // method again re-adds the same three panels. Because a component has only one parent,
        // this moves them rather than duplicating them.
        this.c.gridx = 0;
        this.c.gridy = 0;
        this.jc.add(c11, this.c);

        JPanel c22 = this.instance;

        this.c.gridy = 1;
        this.jc.add(c22, this.c);
    }
}
