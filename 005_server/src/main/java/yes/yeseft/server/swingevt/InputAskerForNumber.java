/*
 * Collects a digit string through a modal, undecorated keypad dialog. The constructor wires every
 * key and the cancel button to actionPerformed. That method appends digits, clears the field on C,
 * and on OK copies the field into numberToReturn before disposing, so getNumberToReturn reports
 * typed digits only after OK. Callers apply placement and look and feel through
 * setInputAskerForNumberPosition and initLookAndFeel, which read shared statics or global
 * UIManager state.
 */
package yes.yeseft.server.swingevt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import yes.yeseft.server.MessageResource;

/**
 * On-screen numeric keypad (card number, dates, issue number, CVV). Modal: setVisible(true)
 * returns when Enter or Cancel is pressed; getNumberToReturn() then gives the digits entered
 * ("" after Cancel).
 */
public class InputAskerForNumber extends JDialog implements ActionListener {

	/**
	 * These are shared by every instance and read by setInputAskerForNumberPosition, so they must
	 * be set before that method is called.
	 */
	public static boolean FULLSCREEN;
	public static int TOP, LEFT;

	private String numberToReturn = "";
	private JTextField valueText = new JTextField(20);
	private JPanel jPanel1 = new JPanel(new BorderLayout());

	public InputAskerForNumber(JDialog parent, String labelToset) {
		super(parent, true);
		JPanel keys = new JPanel(new GridLayout(4, 3, 2, 2));
		String[] names = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK" };
		for (int i = 0; i < names.length; i++) {
			JButton key = new JButton(names[i]);
			key.setActionCommand(names[i]);
			key.addActionListener(this);
			keys.add(key);
		}
		JButton cancel = new JButton(MessageResource.getMessage("cancel", "Cancel"));
		// Cancel is identified in actionPerformed by the action command X, not by its label, so
		// the translated label can be anything.
		cancel.setActionCommand("X");
		cancel.addActionListener(this);
		valueText.setEditable(false);
		jPanel1.add(new JLabel(labelToset), BorderLayout.NORTH);
		jPanel1.add(valueText, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(keys, BorderLayout.CENTER);
		south.add(cancel, BorderLayout.SOUTH);
		jPanel1.add(south, BorderLayout.SOUTH);
		getContentPane().add(jPanel1);
		setUndecorated(true);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String key = e.getActionCommand();
		if (key.equals("OK")) {
			numberToReturn = valueText.getText();
			dispose();
		} else if (key.equals("X")) {
			dispose();
		} else if (key.equals("C")) {
			valueText.setText("");
		} else {
			valueText.setText(valueText.getText() + key);
		}
	}

	public void setInputAskerForNumberPosition() {
		// The dialog is centred on screen when FULLSCREEN is set, or when TOP and LEFT are exactly
		// 200 and 270. Any other pair is used as the absolute top-left corner.
		if (FULLSCREEN || (TOP == 200 && LEFT == 270)) {
			setLocationRelativeTo(null);
		} else {
			setLocation(LEFT, TOP);
		}
	}

	public void initLookAndFeel() {
		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
		try {
			// This takes the fourth installed look and feel and wraps when fewer are installed:
			// with two, 3 % 2 gives index 1. An empty list divides by zero inside the try, so the
			// exception is only printed. The look and feel is global to UIManager.
			UIManager.setLookAndFeel(looks[3 % looks.length].getClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setColor(int red, int green, int blue) {
		jPanel1.setBackground(new java.awt.Color(red, green, blue));
	}

	public String getNumberToReturn() {
		return numberToReturn;
	}
}
