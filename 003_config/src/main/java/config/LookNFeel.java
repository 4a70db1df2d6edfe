/*
 * Builds the display-settings panel: window flags, top and left offsets, a window size percentage,
 * a background colour, a font, and logo and watermark image paths. The constructor lays every
 * control out on one GridBagLayout grid. The panel listens to its own buttons through
 * actionPerformed and to the two offset fields through keyTyped. The Change button opens a
 * separate colour-chooser window that is given the colour field t3. The two Browse buttons write
 * chosen paths into t5 and t6. yespayhome, read once in the constructor, supplies the default logo
 * path both at startup and when the logo chooser is cancelled.
 */
package config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LookNFeel extends JPanel implements ActionListener, KeyListener {

	JCheckBox full;
	JCheckBox always;
	JLabel top;
	JLabel left;
	JLabel colour;
	JLabel font;
	JLabel logo;
	JLabel wtrmrk;
	JTextField t1;
	JTextField t2;
	JTextField t3;
	JTextField t4;
	JTextField t5;
	JTextField t6;
	JComboBox jcmfont;
	JButton change;
	JButton browse1;
	JButton browse2;
	JLabel window;

	JComboBox jcmwindwSize;

	public static Color col;
	JPanel p;
	JCheckBox Pinmseg;

/**
 * Home directory taken from the MELVIRO_HOME environment variable; it is reused by actionPerformed
 * to restore the default logo path.
 */
String yespayhome = null;
	public LookNFeel() {
		yespayhome = System.getenv("MELVIRO_HOME");

		// Without the variable the fallback is used, so the default logo text becomes
		// c:/YESEFT\yespay_logo.jpg, mixing both separator styles.
		if(yespayhome == null) {
			yespayhome = "c:/YESEFT";
		}

		// p keeps the colour field and its Change button together in one grid cell, as a
		// horizontal row with a 25-pixel gap between them.
		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		// Defaults of 3000 for Top and 900 for Left; registering this panel as key listener lets
		// keyTyped reject non-digit characters in both fields.
		t1 = new JTextField("3000", 7);
		t2 = new JTextField("900", 7);
		t1.addKeyListener(this);
		t2.addKeyListener(this);
		t3 = new JTextField(2);
		t4 = new JTextField(15);

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		// The font list comes from the machine running the panel, so its contents and order differ
		// between hosts.
		String[] fontNames = ge.getAvailableFontFamilyNames();

		jcmfont = new JComboBox(fontNames);

		t5 = new JTextField( yespayhome + "\\yespay_logo.jpg", 20);

		t6 = new JTextField( 20);
		change = new JButton("Change");
		change.setActionCommand("change");
		change.addActionListener(this);
		browse1 = new JButton("Browse");
		browse1.setActionCommand("browse1");
		browse1.addActionListener(this);
		browse2 = new JButton("Browse");
		browse2.setActionCommand("browse2");
		browse2.addActionListener(this);
		top = new JLabel("Top");
		left = new JLabel("Left");
		colour = new JLabel("Background Color");
		font = new JLabel("Font");
		logo = new JLabel("Logo file");
		wtrmrk = new JLabel("Watermark image");
		full = new JCheckBox("Full Screen", false);
		always = new JCheckBox("Always on Top", true);

		Pinmseg = new JCheckBox("Extended pin message", false);
		Pinmseg.setSize( 600, 600 );

		window = new JLabel("Window Size(%)");

		p.add(t3);
        p.add(Box.createRigidArea(new Dimension(25, 0)));
        p.add(change);

		// Percentages are kept as strings, so a reader of the combo gets text such as "90", not a
		// number.
		String[] windowsize = { "80", "85", "90", "95", "100"};
		jcmwindwSize = new JComboBox(windowsize);

		// Column 0 holds the left labels and column 1 their inputs; column 2 holds the right
		// labels, column 3 their inputs, and column 4 the Browse buttons.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 10, 2, 10);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		add(full, c);

		c.gridy = 1;
		add(always, c);
		c.gridy = 2;
		c.gridwidth = 1;
		add(top, c);
		c.gridx = 1;
		add(t1, c);
		c.gridx = 0;
		c.gridy = 3;
		add(left, c);
		c.gridx = 1;
		add(t2, c);
		c.gridx = 0;
		c.gridy = 4;
		add(window, c);
		c.gridx = 1;
		c.gridy = 4;

		add(jcmwindwSize, c);

		c.gridx = 2;
		c.gridy = 0;
		// GridBagLayout stores a copy of the constraints on each add, so changing c or its insets
		// afterwards only affects components added later.
		c.insets.set(2, 10, 2, 5);
		add(colour, c);

		c.gridy = 1;
		add(font, c);

		c.gridy = 2;
		add(logo, c);

		c.gridy = 3;
		add(wtrmrk,c);

		c.gridx = 3;
		c.gridy = 0;
		c.insets.set(2, 5, 2, 5);
		add(p, c);

		c.gridy = 1;
		add(jcmfont , c);

		c.insets.set(2, 0, 2, 5);

		c.gridx = 4;
		c.gridy = 0;


		c.insets = new Insets( 2, 3, 2, 10);
		 c.insets.set(2, 0, 8, 5);
		add(Pinmseg,c);
		c.gridy = 2;
		c.gridx = 3;
		add(t5,c);

		c.gridy = 3;
		add(t6,c);

		c.gridx = 4;
		c.gridy = 0;
		c.insets.set(2, 5, 2, 10);
		add(new JLabel(""), c);

		c.gridy = 1;
		add(new JLabel(""), c);

		c.gridy = 2;
		// The Browse buttons sit in column 4 on rows 2 and 3, beside the logo and watermark fields
		// they fill.
		add(browse1,c);

		c.gridy = 3;
		add(browse2,c);
	}



	/**
	 * Dispatches on the action command strings set in the constructor; an unrecognised command
	 * does nothing.
	 */
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		if( command.equals("change") ) {

			JFrame frame = new JFrame("Choose Colour");
			// DISPOSE_ON_CLOSE lets the user close the chooser window without ending the
			// application.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			//Create and set up the content pane.
			JComponent newContentPane = new ColorChooserFrame(frame,  t3 );

			newContentPane.setOpaque(true); //content panes must be opaque
			frame.setContentPane(newContentPane);

			//Display the window.
			frame.pack();
			frame.setResizable(false);
			frame.setAlwaysOnTop(true);

			frame.setLocation( 270, 200 );
			frame.setVisible(true);
		}
		else if( command.equals("browse1") ) {

			JFileChooser chooser = new JFileChooser();

			// Several files may be picked. They are joined as the current directory, "/", then the
			// names separated by ", ". Picking a.jpg and b.jpg in directory D gives "D/a.jpg,
			// b.jpg", and an approved empty selection gives "D/nothing".
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			int option = chooser.showOpenDialog(this);
			if(option == JFileChooser.APPROVE_OPTION) {

				File[] sf = chooser.getSelectedFiles();
				String filelist = "nothing";
				if(sf.length > 0) filelist = sf[0].getName();

				for(int i=1;i<sf.length;i++) {
					filelist += ", " + sf[i].getName();
				}

				t5.setText( chooser.getCurrentDirectory() + "/" + filelist);
			}
			else {
				// Cancelling restores the default logo path, whereas cancelling the watermark
				// chooser below empties its field.
				t5.setText( yespayhome + "\\yespay_logo.jpg");
			}
		}
		else if( command.equals("browse2") ) {

			JFileChooser chooser = new JFileChooser();

			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			int option = chooser.showOpenDialog( this );
			if( option == JFileChooser.APPROVE_OPTION ) {
				File[] sf = chooser.getSelectedFiles();
				String filelist = "nothing";
				if(sf.length > 0) {
					filelist = sf[0].getName();
				}

				for(int i=1;i<sf.length;i++) {
					filelist += ", " + sf[i].getName();
				}

				t6.setText( chooser.getCurrentDirectory() + "/" + filelist);
			}
			else {
				 t6.setText( "");
			}
		}

	}

	/**
	 * Any typed character outside '0' to '9' triggers a beep and is consumed, so it never reaches
	 * t1 or t2.
	 */
	public void keyTyped(KeyEvent e) {

		char ch = e.getKeyChar();

		if( !( (ch >= '0') && (ch <= '9') ) ){
			getToolkit().beep();
			e.consume();
		}
	}

	/**
	 * keyPressed and keyReleased are left empty because the KeyListener interface requires them.
	 */
	public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}

}
