/*
 * Stacks four independent checkboxes, all unchecked at first, in a single grid column with 5-pixel
 * gaps; they are package-private fields that other classes in the package can read.
 */
package config;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * "Canadian" tab: amount confirmation, cashback amount, credit only and account selection.
 */
class Canadian extends JPanel {

	JCheckBox amtConfReq = new JCheckBox("Amount confirmation required");
	JCheckBox cashBackAmtReq = new JCheckBox("Ask cashback amount");
	JCheckBox creditOnly = new JCheckBox("Credit only");
	JCheckBox accountSelection = new JCheckBox("Account selection");

	public Canadian() {
		setLayout(new GridLayout(0, 1, 5, 5));
		add(amtConfReq);
		add(cashBackAmtReq);
		add(creditOnly);
		add(accountSelection);
	}
}
