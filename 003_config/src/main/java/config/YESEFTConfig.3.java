package config;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.io.FileReader;
import javax.swing.JFrame;

/**
 * Configuration frame for YESEFT. The tab pane and the country flags are static, so every instance
 * of this frame shares them.
 */
class YESEFTConfig extends JFrame {

    Common common = new Common();
    /**
     * Because this is static, all frames share one tab pane. setDisplay fills it and adds it to
     * jc.
     */
    static TabbedPane tabbpane = new TabbedPane();

    Instance instance = new Instance();
    YESEFTConfiguration config1 = new YESEFTConfiguration();
    String Selectedpinpad;
    String Selectedcomport1 = "";
    String Selectedcomport2 = "";

    Container jc;
    /**
     * One constraints object is reused for every add in setDisplay.
     */
    GridBagConstraints c = new GridBagConstraints();
    String melviRoHome = null;
    boolean checkReceiptDirUnique;
    boolean checkReceiptPortUnique;
    boolean checkInterfacePortUnique;
    boolean checkInputDirUnique;
    boolean checkOutputDirUnique;
    String acceptsignatureValue = "";
    /**
     * Set from the first instance's transaction-result flag whenever a saved instance is loaded.
     * It is left unchanged otherwise.
     */
    public static Boolean tranreultmandatory = false;
    String sslvalue = "";
    String valueipaddress = "";
    String PreceedeNumber;
    String accountSelection = "";
    String autoSensing = "";
    public static boolean Candaflag = false;
    public static boolean USAflag = false;

    /**
     * Reads the saved configuration and fills the tabs with its values; when no instance
     * is configured yet, writes defaults and runs the validations.
     */
    public void setDisplay() {
        String blueHex = "";
        String greenHex = "";
        String redHex = "";
        String mainstr = "";
        // Fallback value. It survives when the stored colour is outside 0 to 16777215, which gives
        // black.
        String hstr = "000000";
        try {
            // A missing or unreadable file is only logged. config1 keeps the value it had, and the
            // instance count below decides whether defaults are written.
            FileReader fr = new FileReader(melviRoHome + "/conf/YESEFTConfiguration.xml");
            config1 = YESEFTConfiguration.unmarshal(fr);
            fr.close();
        } catch (Exception e) {
            System.err.println("setDisplay(); creating new configuration...");

        }
        String Classpath = melviRoHome + "\\yespay-cps.jar";
        String BaseDir1 = melviRoHome;
        // Zero means no saved instance. The default branch then runs, followed by the validations
        // and setInxml at the end.
        int length = config1.getInstanceConfigurationList().getInstanceConfigurationCount();

        loadTerminalEmvCodes(0);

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
        int Envirindex = common.jcmbEnvir.getSelectedIndex();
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

        // This only affects a fresh configuration. A stored country replaces it in the loading
        // branch.
        if (USAflag) {
            country = "GB";
        }
        int amountUnit = 1;
        int cashBackAndGratuity = 1;
        int PinPadPort = 0;

        int numberOfLogFiles = 20;


        // Only the first instance configuration is read. Any further instances are not shown here.
        if (length != 0) {
            PrintReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getPrintReceiptFlag();
            Vx670Printer = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getVx670printerFlag();
            Sendtrans = config1.getInstanceConfigurationList().getInstanceConfiguration(0).getTransactionResultMandatory();
            // Also kept in the static tranreultmandatory, which is shared across frames.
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

            // Both branches copy the receipt port into instance.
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
            // Defaults come from the current text of the tab fields. Empty or non-numeric text
            // throws NumberFormatException and the rest of setDisplay does not run. Only the
            // receipt port text is trimmed first.
            Timeout = Integer.parseInt(tabbpane.objGeneral.text1.getText());
            checkedCard = Integer.parseInt(tabbpane.objGeneral.text2.getText());
            Port = Integer.parseInt(tabbpane.objInterfacing.jtfPort.getText());
            instance.xmlport1 = Port;
            recieptWidth = Integer.parseInt(tabbpane.objReceipt.jtfReceiptWidth.getText());

            instance.classpath = Classpath;
            recieptPort = Integer.parseInt(tabbpane.objReceipt.jtfReceiptPort.getText().trim());
            instance.xmlrecirptport = recieptPort;


            // Runs after xmlport1, classpath and xmlrecirptport have been copied into instance.
            instance.writeDefault();
            // 13421772 is 0xCCCCCC. All three bytes are equal, so the byte reordering below leaves
            // it unchanged.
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
            readReceiptFile = tabbpane.objHospitality.jtfFileRe.getText();
            readReceiptPort = Integer.parseInt(tabbpane.objHospitality.jtfSocketRe.getText());
            eposReceiptTimeout = Integer.parseInt(tabbpane.objHospitality.jtfeposTimeout.getText());
        }


        // This only enables the printer box. A false flag leaves its current state.
        if (PrintReciept) {
            tabbpane.objReceipt.jcmbPrinter.setEnabled(true);
        }

        // Overrides the stored always-on-top setting.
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
        String hcolor = Integer.toHexString(colorValue);

        // Up to two hex digits: the stored low byte becomes the top byte. For example, 255 ("ff")
        // gives "ff0000".
        if (colorValue >= 0 && colorValue <= 255) {
            int n = Integer.parseInt(hcolor, 16);
            // The hex string of 0 is "0". Using "00" keeps the byte at two digits, so hstr is
            // "000000".
            if (n == 0) {
                blueHex = "00";
            } else {
                blueHex = hcolor;
            }
            redHex = "00";
            greenHex = "00";
            hstr = blueHex + greenHex + redHex;
        } else if (colorValue >= 256 & colorValue <= 65280) {
            greenHex = hcolor.substring(0, 2);
            redHex = hcolor.substring(2, 4);
            blueHex = "00";
            hstr = redHex + greenHex + blueHex;
        } else if (colorValue >= 65281 && colorValue <= 16777215) {
            blueHex = hcolor.substring(0, 2);
            greenHex = hcolor.substring(2, 4);
            redHex = hcolor.substring(4, 6);
            hstr = redHex + greenHex + blueHex;
        }
        // Color.decode reads a decimal string, so hstr goes through an int. For example, "0000ff"
        // becomes 255 and then "255".
        int col = Integer.parseInt(hstr, 16);
        String maincol = String.valueOf(col);
        Color cc = Color.decode(maincol);
        tabbpane.objLooknFeel.t3.setBackground(cc);


        common.jtfClasspath.setText(Classpath);
        common.jtfBasedir.setText(BaseDir1);

        tabbpane.objReceipt.jcbprint.setSelected(PrintReciept);
        common.jcbsend.setSelected(Sendtrans);

        // The stored environment number is one above the combo index, so 1 selects the first
        // entry.
        common.jcmbEnvir.setSelectedIndex(Envirindex - 1);
        // language and country hold display names only for the code pairs mapped above. Any other
        // pair reaches the combo boxes as raw codes. If a box is not editable, an item it does not
        // list leaves its selection unchanged.
        common.jcmbCountry.setSelectedItem(country);
        common.jcmbLanguage.setSelectedItem(language);
        tabbpane.objReceipt.jcmbPrinter.setSelectedItem(printer);
        tabbpane.objGeneral.enable.setSelected(enablePinByPass);
        tabbpane.objGeneral.disable.setSelected(disableCancel);
        tabbpane.objGeneral.debug.setSelected(debugMode);
        tabbpane.objGeneral.ask.setSelected(askGratuity);
        tabbpane.objGeneral.usaCreditDebit.setSelected(usaCreditDebit);
        // Selectedpinpad is read right after this call and is not assigned anywhere in this
        // method.
        getSelectedpinpad(0);
        System.out.println("Selectedpinpad:::" + Selectedpinpad);
        tabbpane.objGeneral.Pinpad.setSelectedItem(Selectedpinpad);
        // Selectedcomport1, Selectedcomport2, PreceedeNumber, valueipaddress, sslvalue,
        // acceptsignatureValue, autoSensing and accountSelection are read below. None of them is
        // assigned in this method.
        getComport(0);
        // A null or blank value leaves the text field as it was rather than clearing it.
        if (PreceedeNumber != null && !PreceedeNumber.trim().equals("")) {
            tabbpane.objHospitality.jtfPreceede.setText(PreceedeNumber);
        }
        if (valueipaddress != null && !valueipaddress.trim().equals("")) {
            tabbpane.objGeneral.txnipaddress.setText(valueipaddress);
        }
        // Any non-blank sslvalue ticks the box, not only "true".
        if (sslvalue != null && !sslvalue.trim().equals("")) {
            tabbpane.objGeneral.ssl.setSelected(true);
        } else {
            tabbpane.objGeneral.ssl.setSelected(false);
        }
        // Only "true", in any letter case, ticks the box. Null and blank count as false.
        if (acceptsignatureValue != null && !acceptsignatureValue.trim().equals("") && acceptsignatureValue.equalsIgnoreCase("true")) {
            tabbpane.objGeneral.acceptsignature.setSelected(true);
        } else {
            tabbpane.objGeneral.acceptsignature.setSelected(false);
        }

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

        tabbpane.objGeneral.Jcmcomport.setSelectedItem(comport1);
        tabbpane.objGeneral.Jcmcomport1.setSelectedItem(comport2);
        String Timeout1 = String.valueOf(Timeout);
        tabbpane.objGeneral.text1.setText(Timeout1);
        String CheckedCard1 = String.valueOf(checkedCard);
        tabbpane.objGeneral.text2.setText(CheckedCard1);

        tabbpane.objGeneral.jtNumberOfLogFiles.setText("" + numberOfLogFiles);

        String Port1 = String.valueOf(Port);
        tabbpane.objInterfacing.jtfPort.setText(Port1);

        tabbpane.objInterfacing.jtfInput.setText(inputDir);
        tabbpane.objInterfacing.jtfOutput.setText(outputDir);
        // 0 selects socket mode. Every other value selects file mode.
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


        tabbpane.objReceipt.jtfReceiptDir.setText(recieptdir);
        String RecieptWidth1 = String.valueOf(recieptWidth);
        tabbpane.objReceipt.jtfReceiptWidth.setText(RecieptWidth1);
        String RecieptPort1 = String.valueOf(recieptPort);
        tabbpane.objReceipt.jtfReceiptPort.setText(RecieptPort1);
        tabbpane.objReceipt.c1.setSelected(sendReciept);
        tabbpane.objLooknFeel.full.setSelected(fullScreen);
        tabbpane.objLooknFeel.always.setSelected(alwaysTop);

        tabbpane.objLooknFeel.t1.setText(top);
        tabbpane.objLooknFeel.t2.setText(left);

        tabbpane.objLooknFeel.jcmfont.setSelectedItem(Cfont);
        tabbpane.objLooknFeel.t5.setText(LogoFile);

        tabbpane.objLooknFeel.t6.setText(Cimage);
        // size is boxed to an Integer, so it selects only an entry equal to that Integer, not a
        // String such as "100".
        tabbpane.objLooknFeel.jcmwindwSize.setSelectedItem(size);
        tabbpane.objAVS.apply.setSelected(useAvs);
        tabbpane.objAVS.details.setSelected(details);
        // A ruleIndex outside 0 to 5 selects no button here and keeps the current choice.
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

        // With the check on, both radio buttons are enabled but only the text field for the chosen
        // source is: true means socket, false means file.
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
            // With the check off, all four controls are disabled, but the radio selection still
            // follows readReceipt.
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
        tabbpane.objHospitality.c2.setSelected(checkReadReceipt);

        tabbpane.objHospitality.jtfFileRe.setText(readReceiptFile);
        tabbpane.objHospitality.jtfSocketRe.setText("" + readReceiptPort);

        tabbpane.objHospitality.jtfHost.setText(evtHost);
        tabbpane.objHospitality.allowSplit.setSelected(allowSplit23);
        tabbpane.objHospitality.showConfirm.setSelected(showConfirm23);
        String EvtPort1 = String.valueOf(evtPort);
        tabbpane.objHospitality.jtfPort.setText(EvtPort1);

        String DeleteTrans1 = String.valueOf(deleteTrans);
        tabbpane.objHospitality.jtfDelete.setText(DeleteTrans1);

        // The starting value 2 is never replaced in the default branch, so a fresh configuration
        // selects r3. Values outside 0 to 2 select nothing.
        if (Referralmode12 == 0) {
            tabbpane.objGeneral.r1.setSelected(true);
        } else if (Referralmode12 == 1) {
            tabbpane.objGeneral.r2.setSelected(true);
        } else if (Referralmode12 == 2) {
            tabbpane.objGeneral.r3.setSelected(true);
        }
        System.out.println("instance.xpinpadport::" + instance.xpinpadport);
        // Zero is treated as unset and leaves the pin pad port field as it is.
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
        // A preset number disables both transaction-number controls. Unticking it enables them
        // again.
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
            // Stored 0 selects index 1 and any non-zero value selects index 0, so values above 1
            // all show as index 0.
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

        // jc must already refer to the content container, since it is not set in this method.
        // GridBagLayout copies the constraints on each add, so reusing c does not move earlier
        // components. The rows end up as common 0, instance 1 and tabs 2, whatever the add order.
        c.gridy = 2;
        jc.add(tabbpane, c);
        c.gridx = 0;
        c.gridy = 0;
        jc.add(common, c);
        c.gridy = 1;
        jc.add(instance, c);

        // This applies only to a fresh configuration. setInxml writes the file only when all five
        // uniqueness flags are true after doValidations.
        if (length == 0) {
            doValidations();
            System.out.println("TEST 1");
            int name = instance.jcmbInstance.getSelectedIndex();
            if (checkReceiptDirUnique
                    && checkReceiptPortUnique
                    && checkInterfacePortUnique
                    && checkInputDirUnique
                    && checkOutputDirUnique) {
                setInxml();
            }
        }
    }
}
