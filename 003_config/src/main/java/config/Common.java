/*
 * A titled Swing panel, filled in row order, of settings common to every instance. It shows two
 * text fields, three combo boxes of fixed display strings and one check box. Its fields are
 * package-visible so other code reads and sets them directly. The panel itself holds no listeners
 * and no save logic.
 */
package config;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings shared by all instances: class path, base directory, environment, country, language
 * and whether the transaction result is mandatory.
 */
class Common extends JPanel {

	JTextField jtfClasspath = new JTextField(25);
	JTextField jtfBasedir = new JTextField(25);
	JComboBox jcmbEnvir = new JComboBox(new String[] { "POS", "Hospitality", "UPT", "Kiosk", "Unattended" });
	JComboBox jcmbCountry = new JComboBox(new String[] { "United Kingdom", "United States", "Canada", "Spain", "France",
			"Ireland", "Sweden", "Poland", "Czech Republic", "Hungary", "Norway", "Germany", "Netherlands", "Finland",
			"Belgium", "Austria", "Switzerland" });
	JComboBox jcmbLanguage = new JComboBox(new String[] { "English", "French", "Spanish", "Swedish", "Polish", "Czech",
			"Hungarian", "Norwegian", "German", "Dutch", "Finnish", "Flemish" });
	JCheckBox jcbsend = new JCheckBox("Transaction result mandatory");

	public Common() {
		// Zero rows lets the grid grow as components are added, and four columns fit two label and
		// control pairs per row. The lone check box therefore lands in the third cell of the third
		// row, after Language and its combo box.
		setLayout(new GridLayout(0, 4, 5, 2));
		setBorder(BorderFactory.createTitledBorder("Common Properties"));
		add(new JLabel("Class path"));
		add(jtfClasspath);
		add(new JLabel("Base directory"));
		add(jtfBasedir);
		add(new JLabel("Environment"));
		add(jcmbEnvir);
		add(new JLabel("Country"));
		add(jcmbCountry);
		add(new JLabel("Language"));
		add(jcmbLanguage);
		add(jcbsend);
	}
}
