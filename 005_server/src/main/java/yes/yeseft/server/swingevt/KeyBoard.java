/*
 * Collects free text through a modal, undecorated on-screen keyboard. The constructor fills the 4
 * by 10 grid exactly: 36 digit and letter keys plus Space, Del, Enter and the translated cancel
 * key. Every key reports to actionPerformed, which edits the read-only field. On Enter it copies
 * the field into stringToReturn before disposing; the cancel key closes without copying, so the
 * result stays empty.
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
 * On-screen keyboard (letters, digits, space) for authorisation codes and addresses. Modal:
 * setVisible(true) returns on Enter or Cancel; getStringToReturn() then gives the text entered
 * ("" after Cancel).
 */
public class KeyBoard extends JDialog implements ActionListener {

	public static boolean FULLSCREEN;
	public static int TOP, LEFT;

	public JPanel jPanel1 = new JPanel(new BorderLayout());
	private JTextField valueText = new JTextField(24);
	private String stringToReturn = "";

	public KeyBoard(JDialog parent, String title) {
		super(parent, true);
		String chars = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
		JPanel keys = new JPanel(new GridLayout(4, 10, 2, 2));
		for (int i = 0; i < chars.length(); i++) {
			addKey(keys, chars.substring(i, i + 1));
		}
		addKey(keys, "Space");
		addKey(keys, "Del");
		addKey(keys, "Enter");
		addKey(keys, MessageResource.getMessage("cancel", "Cancel"));
		valueText.setEditable(false);
		jPanel1.add(new JLabel(title), BorderLayout.NORTH);
		jPanel1.add(valueText, BorderLayout.CENTER);
		jPanel1.add(keys, BorderLayout.SOUTH);
		getContentPane().add(jPanel1);
		setUndecorated(true);
		pack();
	}

	/**
	 * No action command is set, so the button's label is its command and actionPerformed matches
	 * on the text shown.
	 */
	private void addKey(JPanel keys, String name) {
		JButton key = new JButton(name);
		key.addActionListener(this);
		keys.add(key);
	}

	public void actionPerformed(ActionEvent e) {
		String key = e.getActionCommand();
		String text = valueText.getText();
		if (key.equals("Enter")) {
			stringToReturn = text;
			dispose();
		} else if (key.equals("Del")) {
			// Del on an empty field does nothing, so substring never gets a negative end.
			if (text.length() > 0) {
				valueText.setText(text.substring(0, text.length() - 1));
			}
		} else if (key.equals("Space")) {
			valueText.setText(text + " ");
		} else if (key.length() == 1) {
			valueText.setText(text + key);
		} else {
			dispose();
		}
	}

	public void setKeyBoardPosition() {
		// This uses the same rule as the numeric keypad: centred when FULLSCREEN is set or when
		// TOP and LEFT are exactly 200 and 270, otherwise placed at LEFT, TOP.
		if (FULLSCREEN || (TOP == 200 && LEFT == 270)) {
			setLocationRelativeTo(null);
		} else {
			setLocation(LEFT, TOP);
		}
	}

	public void initLookAndFeel() {
		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
		try {
			// The index wraps over the installed looks. The change applies to UIManager globally,
			// but only this dialog's component tree is refreshed here.
			UIManager.setLookAndFeel(looks[3 % looks.length].getClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getStringToReturn() {
		return stringToReturn;
	}
}
