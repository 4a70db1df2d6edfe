/*
 * A two-column Swing form of hospitality settings whose enabled state follows its check boxes and
 * radio buttons. Every toggle that other fields depend on calls this panel's own actionPerformed.
 * That method recomputes all the dependent enable and edit flags from the current selections, not
 * from the event. Text fields start with defaults as strings, and nothing here parses or checks
 * them.
 */
package config;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * "Hospitality" tab: the EVT interface host and port, clean-up of old transactions, split and
 * confirmation, preset transaction number, duplicate receipts, and where receipts are read
 * from (file folder or socket port).
 */
class Hospitality extends JPanel implements ActionListener {

	JTextField jtfHost = new JTextField("127.0.0.1", 15);
	JTextField jtfPort = new JTextField("9000", 15);
	JTextField jtfDelete = new JTextField("30", 15);
	JTextField jtfPreceede = new JTextField(15);
	JTextField jtfeposTimeout = new JTextField("10", 15);
	JTextField jtfFileRe = new JTextField("E:/YESEFT/ReceiptBackup/", 15);
	JTextField jtfSocketRe = new JTextField("6000", 15);
	JCheckBox allowSplit = new JCheckBox("Allow split");
	JCheckBox showConfirm = new JCheckBox("Show confirm transaction screen");
	JCheckBox jcbpresetNoFlag = new JCheckBox("Preset number");
	JCheckBox jcbShowDuplicateReceipt = new JCheckBox("Print duplicate receipt");
	JCheckBox jcbReadReceipt = new JCheckBox("Read receipt");
	JRadioButton jrbFileRe = new JRadioButton("From file");
	JRadioButton jrbSocketRe = new JRadioButton("From socket", true);
	JLabel GetTxnList = new JLabel("Get transaction list");
	JLabel EnTxnNo = new JLabel("Enter transaction number");

	public Hospitality() {
		setLayout(new GridLayout(0, 2, 5, 2));
		// The group makes the two receipt sources mutually exclusive. Socket starts selected, so
		// the file source is off until it is chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(jrbFileRe);
		group.add(jrbSocketRe);
		add(new JLabel("EVT host"));
		add(jtfHost);
		add(new JLabel("EVT port"));
		add(jtfPort);
		add(new JLabel("Delete transactions after (min)"));
		add(jtfDelete);
		add(new JLabel("EPOS receipt timeout"));
		add(jtfeposTimeout);
		add(allowSplit);
		add(showConfirm);
		add(jcbpresetNoFlag);
		add(jtfPreceede);
		add(GetTxnList);
		add(EnTxnNo);
		add(jcbShowDuplicateReceipt);
		add(jcbReadReceipt);
		add(jrbFileRe);
		add(jtfFileRe);
		add(jrbSocketRe);
		add(jtfSocketRe);
		// Only these four toggles affect other components, so the remaining check boxes need no
		// listener.
		jcbpresetNoFlag.addActionListener(this);
		jcbReadReceipt.addActionListener(this);
		jrbFileRe.addActionListener(this);
		jrbSocketRe.addActionListener(this);
		// This call must come after the components and listeners are in place. With nothing ticked
		// yet, both transaction-list labels are enabled, while both receipt source buttons and
		// both receipt fields start disabled.
		actionPerformed(null);
	}

	/**
	 * The event is ignored (it is null from the constructor), so any listener order gives the same
	 * result. For example, Read receipt ticked with From file selected makes the folder field
	 * enabled and editable and disables the port field.
	 */
	public void actionPerformed(ActionEvent e) {
		// The two labels are enabled only while Preset number is unticked.
		GetTxnList.setEnabled(!jcbpresetNoFlag.isSelected());
		EnTxnNo.setEnabled(!jcbpresetNoFlag.isSelected());
		jrbFileRe.setEnabled(jcbReadReceipt.isSelected());
		jrbSocketRe.setEnabled(jcbReadReceipt.isSelected());
		jtfFileRe.setEnabled(jcbReadReceipt.isSelected() && jrbFileRe.isSelected());
		jtfFileRe.setEditable(jcbReadReceipt.isSelected() && jrbFileRe.isSelected());
		jtfSocketRe.setEnabled(jcbReadReceipt.isSelected() && jrbSocketRe.isSelected());
		jtfSocketRe.setEditable(jcbReadReceipt.isSelected() && jrbSocketRe.isSelected());
	}
}
