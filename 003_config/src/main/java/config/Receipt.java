/*
 * Builds the receipt-settings panel: the receipt directory, the width in characters, an optional
 * socket port, and print options including a printer choice. The printer combo is filled from the
 * print services installed on the machine. It is enabled only while "Print Receipt" is checked,
 * through an anonymous action listener. The port field is enabled only while "Send Receipt to
 * Socket" is checked, through itemStateChanged. Both dependent controls start disabled to match
 * their unchecked boxes.
 */
package config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class Receipt extends JPanel implements ItemListener {
	JLabel jlbReceiptDir;
	JLabel jlbReceiptWidth;
	JLabel jlbReceiptPort;
	JTextField jtfReceiptDir;
	JTextField jtfReceiptWidth;
	JTextField jtfReceiptPort;
	JCheckBox jcbSendReceipt;
	JCheckBox jcbprint;
	JCheckBox jcbVx670printer;
	JComboBox 	jcmbPrinter;
	JLabel jlbPrinter;
	/**
	 * Becomes 1 once the first real printer is added; the "no printer" placeholder is removed at
	 * that moment.
	 */
	int prsntsize;
	JPanel labelwidth;

    /**
     * Receipt directory default, taken from MELVIRO_HOME or the c:/YESEFT fallback.
     */
    String melviRoHome = null;

	     JCheckBox merchantReceipt;
      JCheckBox customerReceiptPrompt;
	public Receipt() {
		GridBagConstraints c = new GridBagConstraints();

		setLayout(new GridBagLayout());


		melviRoHome = System.getenv("MELVIRO_HOME");

		if(melviRoHome == null) {
			melviRoHome = "c:/YESEFT";
		}

		jlbReceiptDir = new JLabel("Receipt dir");

		// Two stacked labels in a 2-by-1 grid let the width caption occupy two lines within one
		// cell.
		labelwidth = new JPanel();
		labelwidth.setLayout(new GridLayout(2, 1));
		JLabel label1 = new JLabel("Receipt width");
		JLabel label2 = new JLabel("(No. of chars)");
		labelwidth.add(label1);
		labelwidth.add(label2);

		jlbReceiptPort = new JLabel("Receipt port");
		jtfReceiptDir = new JTextField(  melviRoHome, 25);
		jtfReceiptWidth = new JTextField("36", 12);
		jtfReceiptPort = new JTextField("20000", 11);
		// Starts disabled because "Send Receipt to Socket" starts unchecked.
		jtfReceiptPort.setEnabled(false);

		jcbVx670printer= new JCheckBox("Vx670 Printer", false);
		jlbPrinter = new JLabel("Printer");

		jcbprint = new JCheckBox("Print Receipt", false);

		merchantReceipt = new JCheckBox("Print Merchant Receipt", true);
		customerReceiptPrompt = new JCheckBox("Prompt For Customer Receipt", true);

		// Null flavor and attributes ask for every installed print service. With none installed
		// the combo keeps only "no printer". With printers P1 and P2 it becomes P1, P2, because
		// the placeholder goes after P1 is added. The combo starts disabled since "Print Receipt"
		// starts unchecked.
		PrintService[] services =PrintServiceLookup.lookupPrintServices(null,null);
		String[] jcmbPrinterData = { "no printer"  };
		jcmbPrinter = new JComboBox( jcmbPrinterData );


		prsntsize = 0;if(services.length == 0){ ; }else{
		for(int i=0; i < services.length;i++) {
				jcmbPrinter.addItem( services[i].getName() );
				if(prsntsize == 0) {
					prsntsize++;
					jcmbPrinter.removeItem("no printer");
			}
		}}  jcmbPrinter.setEnabled(false);

		// START ACTION LISTENER FOR PRINTER COMBO BOX
		ActionListener actionListener = new ActionListener() {
           // Runs on every click of the print checkbox and mirrors its selected state onto the
           // printer combo.
           public void actionPerformed(ActionEvent actionEvent) {

			   if( Receipt.this.jcbprint.isSelected() )
               	Receipt.this.jcmbPrinter.setEnabled( true );
			   else
				Receipt.this.jcmbPrinter.setEnabled( false );
           }
    	};

		jcbprint.addActionListener( actionListener );

		// END ACTION LISTENER FOR PRINTER COMBO BOX

		jcbSendReceipt = new JCheckBox("Send Receipt to Socket", false);
		jcbSendReceipt.addItemListener(this);

		// ipady adds 10 pixels of height to every cell. The receipt checkboxes occupy columns 3
		// and 4, and the printer and port rows sit in rows 3 and 4.
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 20, 2, 20);
		c.ipady = 10;
		c.gridx = 0;
		c.gridy = 0;
		add(jlbReceiptDir,c);
		c.gridy = 1;
		add(labelwidth, c);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		add(jtfReceiptDir, c);

		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 2;
		add(jcbprint, c);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		add(jtfReceiptWidth, c);
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		add(jlbPrinter, c);
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;

		add(jcmbPrinter, c);

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		add(jcbSendReceipt, c);
	    c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 2;
		add(merchantReceipt, c);

		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		add(jlbReceiptPort, c);
		c.gridx = 3;
		c.gridy = 4;
		add(jtfReceiptPort, c);

		c.gridx = 0;
		c.gridy = 4;
		add(jcbVx670printer, c);

		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 2;
		add(customerReceiptPrompt, c);
	}



	/**
	 * Only events from the socket checkbox matter; the port field follows its selected state.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();


		if(source == jcbSendReceipt) {
			if(jcbSendReceipt.isSelected()) {
				jtfReceiptPort.setEnabled(true);
			}
			else {
				jtfReceiptPort.setEnabled(false);
			}
		}

	}
}
