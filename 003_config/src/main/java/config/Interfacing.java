/*
 * A two-column Swing form choosing how POS requests arrive, over a socket port or through a pair
 * of folders. Both radio buttons share one group and call actionPerformed. That method enables the
 * port field only for socket and the two folder fields only for file. The constructor calls it
 * with null so that the initial socket selection takes effect at once.
 */
package config;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * "Interfacing" tab: POS requests over a socket port or through read and write folders.
 */
class Interfacing extends JPanel implements ActionListener {

	JRadioButton jrbSocket = new JRadioButton("Socket", true);
	JRadioButton jrbFile = new JRadioButton("File");
	JTextField jtfPort = new JTextField("10000", 12);
	JTextField jtfInput = new JTextField(25);
	JTextField jtfOutput = new JTextField(25);

	public Interfacing() {
		setLayout(new GridLayout(0, 2, 5, 5));
		ButtonGroup group = new ButtonGroup();
		group.add(jrbSocket);
		group.add(jrbFile);
		jrbSocket.addActionListener(this);
		jrbFile.addActionListener(this);
		add(jrbSocket);
		add(jrbFile);
		add(new JLabel("Port"));
		add(jtfPort);
		add(new JLabel("Read from folder"));
		add(jtfInput);
		add(new JLabel("Write to folder"));
		add(jtfOutput);
		actionPerformed(null);
	}

	public void actionPerformed(ActionEvent e) {
		jtfPort.setEnabled(jrbSocket.isSelected());
		jtfInput.setEnabled(jrbFile.isSelected());
		jtfOutput.setEnabled(jrbFile.isSelected());
	}
}
