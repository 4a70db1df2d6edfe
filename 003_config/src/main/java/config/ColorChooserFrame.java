package config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Content of the "Choose Colour" window: Ok paints the chosen colour into the target field,
 * whose background the tool saves; Cancel leaves it. Both close the window.
 */
class ColorChooserFrame extends JPanel implements ActionListener {

	private JFrame frame;
	private JTextField target;
	private JColorChooser chooser;

	public ColorChooserFrame(JFrame frame, JTextField target) {
		super(new BorderLayout());
		this.frame = frame;
		this.target = target;
		chooser = new JColorChooser(target.getBackground());
		add(chooser, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton ok = new JButton("Ok");
		JButton cancel = new JButton("Cancel");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(ok);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			target.setBackground(chooser.getColor());
		}
		frame.dispose();
	}
}
