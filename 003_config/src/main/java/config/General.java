/*
 * Builds a Swing settings panel for a card-terminal setup: pin pad model, serial ports, timeouts,
 * referral mode, amount units, log file count and several flags. The constructor first starts a
 * javax.comm driver picked by operating system. It then lists serial port names into two port
 * combo boxes and places every control in one GridBagLayout. A listener on the pin pad combo
 * shows, hides, enables or greys the dependent controls to match the chosen model. The panel is
 * also its own KeyListener on the port-number and log-count fields, so only digits can be typed
 * there.
 */
package config;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

class General extends JPanel implements  KeyListener 
{
		/**
		 * Option flags. usaCreditDebit is made hidden below, and the pin pad listener never
		 * touches it, so it stays hidden.
		 */
		JCheckBox  enable, disable,debug,ask,usaCreditDebit,extendedDubeg,combined,referral;
		
		JPanel labelcard,labelchkcard;
		JTextField text1,text2,text3,text4;
		JLabel pinpad;
		JComboBox Pinpad;
		JLabel Comport;
		JComboBox Jcmcomport;
		JLabel ComPort1,Cardreader;
		JPanel CdReader;
		JComboBox Jcmcomport1;
		JLabel Referral;
		JPanel panel;
		ButtonGroup Radiobuttons;
		AbstractButton r1,r2,r3;
		JLabel pinpadport;
		JTextField txnpinpadport;
		JCheckBox acceptsignature,ssl;
		JTextField txnipaddress;
		/**
		 * Read only once, when txnipaddress is built. Nothing earlier in the constructor assigns
		 * it, so it still holds the field default of null at that point.
		 */
		String defaultipaddress;
		JLabel ipaddress;
		
		JCheckBox autoSensing;
		JCheckBox displaymid;
		
		JLabel jlAmountUnit,jlCashBackGratuity;
		JComboBox jcAmountUnit,jcCashBackGratuity;
		JPanel AmountUnit,CashBackGratuity1;
		
		JLabel numberOfLogFiles;
		JTextField jtNumberOfLogFiles;
		
		/**
		 * Steps run in a fixed order: driver setup, port discovery, widget creation, listener
		 * wiring, then grid placement. The port combos must be built from the discovered names
		 * before they are placed.
		 */
		public General()
		{   
		    // Initialise the javax.comm driver; failures are ignored
		    try
		    {
		        // Any OS name not starting with "Lin" takes the Win32 branch, not only Windows.
		        String osName=System.getProperty("os.name");
		        if(osName.startsWith("Lin")) {
		            String driverName="com.sun.comm.LinuxDriver";
		            // The driver class is loaded by name through reflection. If it is missing or
		            // initialize fails, the exception is swallowed and construction goes on.
		            CommDriver commdriver=(CommDriver)Class.forName(driverName).newInstance();
		            commdriver.initialize();
		            
		        } else {
		            String driverName="com.sun.comm.Win32Driver";
		            CommDriver commdriver=(CommDriver)Class.forName(driverName).newInstance();
		            commdriver.initialize();
		            	            
		        }
		        
		        
		    }catch(Exception e) {}
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			enable = new JCheckBox("Enable Pin Bypass",false);
			disable = new JCheckBox("Disable Cancel",false);
			debug = new JCheckBox("Debug Mode",false);
			ask = new JCheckBox("Ask Gratuity",false);
			usaCreditDebit = new JCheckBox("USACreditDebit",false);
			ssl = new JCheckBox("SSL",true);
			usaCreditDebit.setVisible(false);
			extendedDubeg = new JCheckBox("Extended Debug",false);
			acceptsignature = new JCheckBox("Auto Accept Signature",false);
			autoSensing = new JCheckBox("AutoSensing COM Port",false);
			
			pinpad = new JLabel("Pin Pad");
			
			String[] pinpad1 = { "No Card Reader", "Vx810-IP","Vx810 for CHASE-US-DEBIT","Vx810 for FDMS-US-DEBIT","Vx810 for Elavon","Verifone sc5000","VX810 ContactLess", "Dione xtreme", "Dione secura", "Dione xplorer", "Dione secura UPT","Sagem",
					"Trintech smart 5000","Verifone VX670","Ingenico 3300","Dione secura UPT No MagStripe","Verifone Vx810","Vx810 for Chase","Vx810 for FDMS","Vx810 for Moneris","VX820-XPI-UK","VX820-XPI-UK-CTLS","Vx700-UK","Vx820-XPI-Chase" };
			
			Pinpad = new JComboBox(pinpad1);
			
			labelcard = new JPanel();
			labelcard.setLayout((new GridLayout(2, 1)));
			JLabel label1 = new JLabel("Card Inactivity Timeout");
			JLabel label2 = new JLabel("(In Seconds)");
			Comport = new JLabel("Comport");
			// length counts serial ports, n is the fill index into str, and k is the fill index
			// into newarray.
			int length = 0;
			int n = 0;
			int k = 0;
			// First pass over the port list only counts PORT_SERIAL entries, so the arrays can be
			// sized. Parallel and other port types are skipped here and in the second pass.
			Enumeration ports = CommPortIdentifier.getPortIdentifiers();
			while (ports.hasMoreElements()){
			    CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
			    if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			        length = length + 1;
			    }
			}	        
			String[] str = new String[length];
			String[] newarray = new String[length];
			// Second pass fills str with serial port names in enumeration order, using n as the
			// write position.
			Enumeration ports123 = CommPortIdentifier.getPortIdentifiers();
			while (ports123.hasMoreElements()){
				CommPortIdentifier port123 = (CommPortIdentifier) ports123.nextElement();
				if (port123.getPortType() == CommPortIdentifier.PORT_SERIAL){
					String str123 = port123.getName();
					str[n] = str123;
			        n = n + 1;         
				}      
			}		
			// Copies str into newarray back to front. For example, ports found as COM1, COM2, COM3
			// become COM3, COM2, COM1.
			for(int j= length-1; j >= 0; j--) {
				newarray[k] = str[j];
				k = k + 1;
			}
			// A name seen twice is kept once, and the reversed order above is kept.
			Set mySet = new LinkedHashSet();
	        for(int i = 0; i< newarray.length; i++){     
	        	mySet.add(newarray[i]);  
	        }
	        Iterator it= mySet.iterator();
	        // Sized from the set rather than length, because duplicates were dropped. With names
	        // COM1, COM2, COM1 the reversed array is COM1, COM2, COM1 and this array is COM1,
	        // COM2. With no serial ports it is empty, and both combos start with no items.
	        String[] newarray2 = new String[mySet.size()];
	        int i = 0;
	        while (it.hasNext()) {
	            newarray2[i] = (String) it.next();
	            i = i + 1;
	        }		
			Jcmcomport = new JComboBox(newarray2);
			Jcmcomport.setVisible(true);		
			labelcard.add(label1);
			labelcard.add(label2);
			// Default of 10 for the Checkcard timeout field, placed beside the Checkcard labels
			// inside Checkcard1.
			text2 = new JTextField("10", 9);
			JLabel lable5 = new JLabel("Checkcard Time");
			JLabel lable4 = new JLabel("out(In Seconds)");
			JPanel Checkcard = new JPanel();
			Checkcard.setLayout((new GridLayout(2, 1)));
			Checkcard.add(lable5);
			Checkcard.add(lable4);
			JPanel Checkcard1 = new JPanel();
			Checkcard1.setLayout((new GridLayout(1, 2, 9, 2)));
			Checkcard1.add(Checkcard);
			Checkcard1.add(text2);
			
			
			CdReader = new JPanel();
			CdReader.setLayout((new GridLayout(2, 1)));
			ComPort1 = new JLabel("Com Port");
			ComPort1.setVisible(false);
			ComPort1.setEnabled(false);
			Cardreader = new JLabel("[Card Reader]");
			Cardreader.setVisible(false);
			Cardreader.setEnabled(false);
			// Second combo over the same port names. It is not hidden here, so it shows until the
			// first pin pad selection change. After that only the Sagem choice shows it.
			Jcmcomport1 = new JComboBox(newarray2);			
			CdReader.add(ComPort1);		
			CdReader.add(Cardreader);		

			// Default of 30 seconds for the card inactivity timeout. It is placed at cell (1,1),
			// beside labelcard at (0,1).
			text1 = new JTextField("30", 13);
			text3 = new JTextField(9);
			text4 = new JTextField(9);
			
			JPanel p1 = new JPanel();
			p1.setLayout((new GridLayout(3, 1, 0, 12)));
			p1.add(enable);
			p1.add(disable);
			p1.add(debug);
			
			// Zero rows with one column lets the panel grow a row for each radio button and the
			// Display Merchant ID box.
			panel = new JPanel(new GridLayout(0, 1));
			GridBagConstraints c1 = new GridBagConstraints();
			
			Radiobuttons = new ButtonGroup();
			Referral = new JLabel("<html>Referral<br>Mode<br></html>");
			displaymid = new JCheckBox("Display Merchant ID");
			Radiobuttons = new ButtonGroup();
			r1 = new JRadioButton ("Allow blank AuthCode");
			panel.add(r1);
			Radiobuttons.add(r1);
			r2 = new JRadioButton ("Warning on no AuthCode");
			panel.add(r2);
			Radiobuttons.add(r2);
			// The group allows one selected button at a time, and "Warning on no AuthCode" starts
			// as the choice.
			r2.setSelected(true);
			r3 = new JRadioButton ("Disallow on no AuthCode");
			panel.add(r3);
			Radiobuttons.add(r3);
			
			panel.add(displaymid);
			
			pinpadport = new JLabel("PinPadPort");
			pinpadport.setVisible(false);
			
			ipaddress=new JLabel("<html>Pin Pad<br>(IP-Address)<br></html>");
			ipaddress.setVisible(false);
			
			// Pin pad port number, default 15000. Keys pass through keyTyped, which drops anything
			// but digits.
			txnpinpadport = new JTextField("15000", 9);
			txnpinpadport.setSize(9,9);
			txnpinpadport.setVisible(false);
			txnpinpadport.addKeyListener(this);
			
			txnipaddress = new JTextField(defaultipaddress,7);
			txnipaddress.setVisible(false);
			
			JPanel pinPadPortPanel = new JPanel();
			pinPadPortPanel.setSize(30, 20);
			pinPadPortPanel.setLayout(new GridLayout(1,2,9,2));
			pinPadPortPanel.add(pinpadport);
			pinPadPortPanel.add(txnpinpadport);

			// Bordered box with the referral label at (0,0) and the radio panel at (1,0). It is
			// added as one unit to the main grid at (1,3).
			JPanel main=new JPanel();
			main.setLayout(new GridBagLayout());
			main.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			
			GridBagConstraints c2= new GridBagConstraints();
			c2.gridx=0;
			c2.gridy=0;
			main.add(Referral,c2);

			c2.gridx=1;
			c2.gridy=0;
			main.add(panel,c2);
			
			jlAmountUnit=new JLabel("<html>Amount<br>Unit(In Resp.)<br></html>");
			String[] amountUnit={"Minor","Major"};
			jcAmountUnit=new JComboBox(amountUnit);
			jlAmountUnit.setVisible(true);
			jcAmountUnit.setVisible(true);
			
			jlCashBackGratuity=new JLabel("<html>CashBack &<br>Gratuity(In Resp.)<br></html>");
			String[] CashBackGratuity={"Minor","Major"};
			jcCashBackGratuity=new JComboBox(CashBackGratuity);
			jcCashBackGratuity.setVisible(true);
			jlCashBackGratuity.setVisible(true);
			
			numberOfLogFiles=new JLabel("<html>NumberOfLogFiles<br>[20-999] <br></html>");
			numberOfLogFiles.setEnabled(false);
			numberOfLogFiles.setBackground(Color.red);
			// Starts empty. Typing is limited to digits by keyTyped, but this panel does not check
			// the range shown in the label.
			jtNumberOfLogFiles=new JTextField("",5);
			jtNumberOfLogFiles.setVisible(true);
			jtNumberOfLogFiles.addKeyListener(this);
			
			// Runs only when the selection changes. Until then the visibility set during
			// construction applies, even though "No Card Reader" is the first item.
			Pinpad.addActionListener(new ActionListener() {		

				public void actionPerformed(ActionEvent e) {
					// The label colours are reset on every change, so grey text left by an earlier
					// VX670 choice does not carry over to other models.
					jlAmountUnit.setForeground(UIManager.getColor("Label.foreground"));
					jlCashBackGratuity.setForeground(UIManager.getColor("Label.foreground"));
					String select = (String) Pinpad.getSelectedItem();
					// Sagem is the only choice that shows both port combos, with the second
					// labelled as the card reader port.
					if(select == "Sagem")
					{
						ssl.setVisible(false);
						ipaddress.setVisible(false);
						txnipaddress.setVisible(false);
						Jcmcomport.setVisible(true);	
						Comport.setVisible(true);
						ComPort1.setVisible(true);
						Cardreader.setVisible(true);						
						Jcmcomport1.setVisible(true);
						Cardreader.setEnabled(true);
						ComPort1.setEnabled(true);
						jcAmountUnit.setEnabled(true);
						jcCashBackGratuity.setEnabled(true);
						jlAmountUnit.setEnabled(true);
						jlCashBackGratuity.setEnabled(true);
					}
					else if(select == "No Card Reader")
					{
					    ssl.setVisible(false);
						Jcmcomport1.setVisible(false);
						ipaddress.setVisible(false);
						txnipaddress.setVisible(false);
						Comport.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);	
						Jcmcomport.setVisible(false);
						pinpadport.setVisible(false);
						txnpinpadport.setVisible(false);
						jcAmountUnit.setEnabled(true);
						jcCashBackGratuity.setEnabled(true);
						jlAmountUnit.setEnabled(true);
						jlCashBackGratuity.setEnabled(true);
					}
					else if(select == "Verifone VX670") 
					{
						ssl.setVisible(false);
						pinpadport.setVisible(true);
						txnpinpadport.setVisible(true);	
						Jcmcomport1.setVisible(false);
						ipaddress.setVisible(false);						
						txnipaddress.setVisible(false);
						Comport.setVisible(false);
						Jcmcomport.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);			
						jcAmountUnit.setEnabled(false);
						jcCashBackGratuity.setEnabled(false);
						jlAmountUnit.setEnabled(false);
						jlCashBackGratuity.setEnabled(false);
						jlAmountUnit.setForeground(Color.GRAY);
						jlCashBackGratuity.setForeground(Color.GRAY);
					}
					else if(select == "Vx810-IP") 
					{
						ssl.setVisible(true);
						pinpadport.setVisible(true);
						txnpinpadport.setVisible(true);
						Jcmcomport1.setVisible(false);
						Comport.setVisible(false);
						Jcmcomport.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);
						txnipaddress.setVisible(true);
						ipaddress.setVisible(true);
						jcAmountUnit.setEnabled(true);
						jcCashBackGratuity.setEnabled(true);
						jlAmountUnit.setEnabled(true);
						jlCashBackGratuity.setEnabled(true);
					}
					else if(select == "iWL250-IP" || select == "iWL250-IP-CTLS") 
					{
						ssl.setVisible(false);
						pinpadport.setVisible(true);
						txnpinpadport.setVisible(true);
						Jcmcomport1.setVisible(false);
						ipaddress.setVisible(false);
						txnipaddress.setVisible(false);
						Comport.setVisible(false);
						Jcmcomport.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);
						jcAmountUnit.setEnabled(false);
						jcCashBackGratuity.setEnabled(false);
						jlAmountUnit.setEnabled(false);
						jlCashBackGratuity.setEnabled(false);
						jlAmountUnit.setForeground(Color.GRAY);
						jlCashBackGratuity.setForeground(Color.GRAY);
					}
					else if(select == "Verifone VX670" || select == "Verifone VX680") 
					{
						ssl.setVisible(false);
						pinpadport.setVisible(true);
						txnpinpadport.setVisible(true);	
						Jcmcomport1.setVisible(false);
						ipaddress.setVisible(false);						
						txnipaddress.setVisible(false);
						Comport.setVisible(false);
						Jcmcomport.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);	
						jcAmountUnit.setEnabled(true);
						jcCashBackGratuity.setEnabled(true);
						jlAmountUnit.setEnabled(true);
						jlCashBackGratuity.setEnabled(true);
					}
					else
					{
					    ssl.setVisible(false);
						Jcmcomport.setVisible(true);
						Comport.setVisible(true);	
						
						ipaddress.setVisible(false);
						txnipaddress.setVisible(false);
						Jcmcomport1.setVisible(false);
						ComPort1.setVisible(false);
						Cardreader.setVisible(false);	
						pinpadport.setVisible(false);
						txnpinpadport.setVisible(false);
						jcAmountUnit.setEnabled(true);
						jcCashBackGratuity.setEnabled(true);
						jlAmountUnit.setEnabled(true);
						jlCashBackGratuity.setEnabled(true);
					}
				}
			});		
			
			// A single constraints object is reused for all adds below. GridBagLayout stores a
			// copy on each add, so later changes do not move earlier components.
			c.anchor = GridBagConstraints.LINE_START;			
			
			c.insets = new Insets(2,10,2,10);
			
			// Adds 10 pixels of internal height to each component placed with these constraints.
			c.ipady = 10;
			c.gridx = 0;
			c.gridy = 0;
			add(pinpad,c);

			c.gridx = 0;
			c.gridy = 1;
			add(labelcard,c);
			
			c.insets = new Insets(2,10,2,10);
			
			c.gridx = 1;
			c.gridy = 0;
			add(Pinpad,c);
			
			// Changes the Insets object in place. Earlier components keep their own values because
			// their constraints, including the insets, were copied when they were added.
			c.insets.set(2,2,2,2);
			c.gridx = 2;
			c.gridy = 0;
			add(acceptsignature,c);	
			
			c.insets.set(2,10,2,10);
			
			// This takes cell (3,0), beside acceptsignature.
			c.gridx = 3;
			// Sits in cell (3,0), after acceptsignature at (2,0), on the pin pad row.
			add(Jcmcomport1,c);
			
			
			c.insets = new Insets(2,10,2,10);
			c.gridx = 4;
			c.gridy = 0;
			add(jlAmountUnit,c);
			c.gridx = 5;
			c.gridy = 0;
			add(jcAmountUnit,c);
			c.gridx = 4;
			c.gridy = 1;
			add(jlCashBackGratuity,c);
			c.gridx = 5;
			c.gridy = 1;
			add(jcCashBackGratuity,c);	
			c.gridx = 4;
			c.gridy = 2;
			add(numberOfLogFiles,c);
			c.gridx = 5;
			c.gridy = 2;
			add(jtNumberOfLogFiles,c);
			
			c.gridx = 5;
			c.gridy = 3;
			// Negative top and left insets pull the Ask Gratuity box up and left into space next
			// to cell (5,3).
			c.insets=new Insets(-60,-70,2,0);
			add(ask, c);
			
			c.gridx = 2;
			c.gridy = 1;
			// Shares cell (2,1) with the Comport label added below. The listener shows the IP
			// label for Vx810-IP and the Comport label for Sagem and the fallback models, never
			// both at once.
			add(ipaddress, c);
			
		
			c.gridx = 3;
			c.gridy = 1;
			c.insets.set(-4,-90,-4,5);
			// Shares cell (3,1) with Jcmcomport, shown in turn with it in the same way. The -90
			// left inset pulls the field toward its label.
			add(txnipaddress, c);
			
			
			c.insets = new Insets(2,10,2,10);
			
			c.gridx = 2;
			c.gridy = 1;
			add(Comport, c);
			
			c.gridx = 3;
			c.gridy = 1;
			c.insets.set(-4,-100,-4,5);
			// A left inset of -100 pulls the port combo close to the Comport label in the column
			// to its left.
			add(Jcmcomport, c);
	
			c.gridx = 1;
			c.gridy = 1;
			c.insets.set(2,10,2,10);
			add(text1, c);
			
			c.gridx = 1;
			c.gridy = 2;
			add(extendedDubeg, c);
			
			c.gridx = 2;
			c.gridy = 2;
			add(autoSensing,c);	
			
			c.gridx = 5;
			c.gridy = 2;
			add(ssl,c);
			
			// A top inset of 20 and a left inset of -50 shift the hidden USACreditDebit box within
			// cell (4,3).
			c.insets.set(20,-50,2,10);
			c.gridx = 4;
			c.gridy = 3;
			add(usaCreditDebit,c);	
			
			c.insets.set(2,10,2,10);
			
			c.gridx = 1;
			c.gridy = 3;
			add(main, c);
			
			c.gridx = 0;
			c.gridy = 2;
			// These widths stay set for the next adds, so Checkcard and text2 also span 2 columns
			// and 3 rows until c.gridwidth = 10 below changes them.
			c.gridwidth=2;
			c.gridheight=3;
			c.insets = new Insets(2,5, 13, 10);
			add(p1, c);
			
			c.gridx = 2;
			c.gridy = 2;
			c.insets.set(-10,10,2,10);
			add(Checkcard, c);
			
			c.gridx = 3;
			c.gridy = 2;
			c.insets.set(-10,-52,2,10);
			add(text2, c);
			
			// The port-number panel starts at (2,3) and spans 10 columns and 4 rows. The panel
			// itself is always visible, but its label and field appear only for VX670 or Vx810-IP.
			c.gridwidth = 10;
			c.gridheight = 4;
			c.insets = new Insets (42, 10, 10, 20);
			c.gridy = 3;
			c.gridx = 2;
			add(pinPadPortPanel, c);
			
		}
		/**
		 * Shared by txnpinpadport and jtNumberOfLogFiles. Typing "7" inserts a 7, while typing "a"
		 * beeps and is consumed, so the field never receives it.
		 */
		public void keyTyped(KeyEvent e) { 
			// Only digits are accepted; anything else beeps and is dropped
			char c = e.getKeyChar();
			
			if(c >= '0' && c <= '9')
				;
			else	
			{
				getToolkit().beep();
				e.consume();
			}
		}

		/**
		 * Empty bodies are needed to satisfy KeyListener, since all filtering happens in keyTyped.
		 */
		@Override
		public void keyPressed(KeyEvent arg0) {
		}

		@Override
		public void keyReleased(KeyEvent arg0) {
		}

}
