/*
 * Assembles the instance-properties view: eight settings panels added as tabs, each with an
 * Alt-key mnemonic, inside a titled etched border. Before the upgrade panel is built, the
 * constructor refreshes the version text on disk and loads it into the shared
 * YESEFTConfig.VersionForCountry, which that panel copies into its label. The main method shows
 * the component alone in a frame that exits the program on close.
 */
package config;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

public class TabbedPane extends JPanel {

    General objGeneral;
    Interfacing objInterfacing;
    Receipt objReceipt;
    LookNFeel objLooknFeel;
    AVSRules objAVS;
    Hospitality objHospitality;
    SoftwareUpgrade objSoftwareUpgrade;
    Canadian objCanadian;
    JTabbedPane tabpane = new JTabbedPane();

    public TabbedPane() {

        objGeneral = new General();
        objInterfacing = new Interfacing();
        objReceipt = new Receipt();
        objLooknFeel = new LookNFeel();
        objAVS = new AVSRules();
        objHospitality = new Hospitality();
        // This must run before the next line. SoftwareUpgrade copies VersionForCountry into its
        // label in its constructor, so swapping the two calls would show the old or unset value.
        softwareUpgradeVersion();
        objSoftwareUpgrade = new SoftwareUpgrade();
        objCanadian = new Canadian();
        // Mnemonic indexes follow the order of addTab, 0 to 7. Inserting a tab earlier would shift
        // them; for example, a new tab before Receipt would make setMnemonicAt(2, VK_R) bind R to
        // the new tab. The underlined letter in each HTML title is written by hand to match its
        // key.
        String general = "<html><u>G</u>eneral</html>";
        tabpane.addTab(general, objGeneral);
        tabpane.setMnemonicAt(0, KeyEvent.VK_G);
        String interfacing = "<html><u>I</u>nterfacing</html>";
        tabpane.addTab(interfacing, objInterfacing);
        tabpane.setMnemonicAt(1, KeyEvent.VK_I);
        String receipt = "<html><u>R</u>eceipt</html>";
        tabpane.addTab(receipt, objReceipt);
        tabpane.setMnemonicAt(2, KeyEvent.VK_R);
        String looknfeel = "<html><u>L</u>ook n Feel</html>";
        tabpane.addTab(looknfeel, objLooknFeel);
        tabpane.setMnemonicAt(3, KeyEvent.VK_L);
        String avsRules = "<html>A<u>V</u>S Rules</html>";
        tabpane.addTab(avsRules, objAVS);
        tabpane.setMnemonicAt(4, KeyEvent.VK_V);
        String hospitality = "<html><u>H</u>ospitality</html>";
        tabpane.addTab(hospitality, objHospitality);
        tabpane.setMnemonicAt(5, KeyEvent.VK_H);
        String swUpgrade = "<html>Software <u>U</u>pgrade</html>";
        tabpane.addTab(swUpgrade, objSoftwareUpgrade);
        tabpane.setMnemonicAt(6, KeyEvent.VK_U);
        String canadian = "<html>Ca<u>n</u>adian</html>";
        tabpane.addTab(canadian, objCanadian);
        tabpane.setMnemonicAt(7, KeyEvent.VK_N);
        add(tabpane);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Instance Properties"));
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JComponent cpane = new TabbedPane();
        // The component becomes the content pane, so it is made opaque to paint its own
        // background.
        cpane.setOpaque(true);
        frame.setContentPane(cpane);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Writes the current version to version.txt and reads it back into
     * YESEFTConfig.VersionForCountry.
     */
    private void softwareUpgradeVersion() {

        FileInputStream fstream = null;
        try {
            String melviRoHome = System.getenv("MELVIRO_HOME");
            if (melviRoHome == null) {
                melviRoHome = "c:/YESEFT";
            }

            // The file is created empty if missing, and the Version constructor then writes the
            // version text into it before it is read back.
            File f = new File(melviRoHome + "/version.txt");
            if (!f.exists()) {
                f.createNewFile();
            }
            new Version();


            fstream = new FileInputStream(melviRoHome + "/version.txt");
            // The buffer is sized by available(), which for a local file is the remaining byte
            // count, so one read takes the whole file. The bytes are decoded with the platform
            // default charset.
            byte buff[] = new byte[fstream.available()];
            fstream.read(buff);

            YESEFTConfig.VersionForCountry = new String(buff);
            System.out.println("VersionForCountry :: " + YESEFTConfig.VersionForCountry);

        } catch (IOException ioException) {
            // If creating, opening or reading the file fails, the version comes straight from the
            // library, so VersionForCountry is still set before the upgrade panel is built.
            YESEFTConfig.VersionForCountry = yes.yeseft.Version.getVersion();
            ioException.printStackTrace();

        } finally {
            // Errors while closing are ignored, since the value has already been stored.
            try {
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException ioException) {
            }
        }
    }
}
