/*
 * Builds a grid panel of two checkboxes and six mutually exclusive rule buttons; the widgets are
 * package-private fields, reachable from other classes in the package.
 */
package config;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * "AVS Rules" tab: whether address verification rules apply, whether AVS details are
 * mandatory, and the rule (index 0 to 5).
 */
class AVSRules extends JPanel {

	JCheckBox apply = new JCheckBox("Use AVS rules");
	JCheckBox details = new JCheckBox("AVS details mandatory", true);
	JRadioButton rb1 = new JRadioButton("Rule 1", true);
	JRadioButton rb2 = new JRadioButton("Rule 2");
	JRadioButton rb3 = new JRadioButton("Rule 3");
	JRadioButton rb4 = new JRadioButton("Rule 4");
	JRadioButton rb5 = new JRadioButton("Rule 5");
	JRadioButton rb6 = new JRadioButton("Rule 6");

	public AVSRules() {
		// Zero rows with two columns lets GridLayout add rows as needed: the two checkboxes fill
		// the first row and the six rule buttons three more, with 5-pixel gaps.
		setLayout(new GridLayout(0, 2, 5, 5));
		add(apply);
		add(details);
		// Grouping the buttons lets only one rule be selected at a time, and Rule 1 starts
		// selected.
		ButtonGroup group = new ButtonGroup();
		JRadioButton[] rules = { rb1, rb2, rb3, rb4, rb5, rb6 };
		for (int i = 0; i < rules.length; i++) {
			group.add(rules[i]);
			add(rules[i]);
		}
	}
}
