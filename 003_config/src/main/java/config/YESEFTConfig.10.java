package config;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Configuration frame. Its int fields keep the numbers parsed during the most recent
 * Runsoftwareupgrade pass.
 */
class YESEFTConfig extends JFrame
{
	Common common = new Common();
	/**
	 * Static, so every YESEFTConfig shares one tabbed pane. Runsoftwareupgrade reads the upgrade
	 * and hospitality tabs from it.
	 */
	static TabbedPane tabbpane = new TabbedPane();
	Configuration myConfig1 = new Configuration();
	int EvtPort1;
	int Deltrans1;
	int RecieptWidth1,RecieptPort1;
	int Port1;
	int CheckedCard1,Timeout1;
	int getinstant123;
	String melviRoHome = null;
	XMLConfigurationWriter writer;
	Boolean merchantID = true;
	
	/**
	 * Loads the XML, merges the form values into each stored instance and writes every instance
	 * back through writer, keyed by its instance id.
	 */
	public void Runsoftwareupgrade()
	{
		YESEFTConfiguration config1 = new YESEFTConfiguration();
		Configuration myConfig = new Configuration();
		
		try
		{
			// If melviRoHome is still null, string concatenation gives the relative path
			// "null/conf/YESEFTConfiguration.xml". The read then fails and drops into the catch
			// below.
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config1 = YESEFTConfiguration.unmarshal(reader);
			reader.close();
		}
		catch(Exception ex)
		{
			// Any read or parse failure lands here, and config1 stays the object built at the top
			// of the method. The loop below writes only the entries that object lists.
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		
		// getinstant123 picks an entry by its position in the list here, but the loop below
		// compares it with each entry's getInstanceId(). The two lookups reach the same entry only
		// when ids match positions.
		int instanceIndex = getinstant123;
		String EvtHost123,EvtPort123,Deltrans123,Classpath123,BaseDir123;
		int Referralmode123,Envirindex123;
		Boolean sendtrans123;
		
		//Main configuration getting value
		Classpath123 = common.jtfClasspath.getText();
		BaseDir123 = common.jtfBasedir.getText();
		sendtrans123 = common.jcbsend.isSelected();
		if(sendtrans123)
			sendtrans123 = true;
		else
			sendtrans123 = false;
		
				
		Envirindex123 = common.jcmbEnvir.getSelectedIndex();
		// Shifts the combo box index to the one-based value passed to setEnvironment, so the first
		// item becomes 1.
		Envirindex123++;
		// The upgrade flags come from the live form and are applied to every instance, not only
		// the selected one.
		Boolean Auto123 = tabbpane.objSoftwareUpgrade.Auto.isSelected();
		Boolean Checkupgrad = tabbpane.objSoftwareUpgrade.Stratup.isSelected();
		// Envirindex123 is already one-based here, so combo indices 2, 3 and 4 mark a UPT
		// terminal. Index 0 gives 1, which is not one.
		boolean venusTerminal = Envirindex123==3 || Envirindex123==4 || Envirindex123==5;
		
		//advanced getting value from config file
			Boolean printreciept1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPrintReceiptFlag();
			String printer1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPrinter();
			int Timeout = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getTimeout();
			Boolean Enable = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPINByPass();
			Boolean Disable = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getDisableCancel();
			Boolean Mode = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getDebug();
			Boolean Ask = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAskGratuity();
			int CheckedCard = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getCheckCardTimeout();
			Boolean Combined = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getCombiReader();
			
			//input loop getting value from config file
			int InterfaceMethod = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getInterfaceMethod();
			int Port = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPort();
			String InputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getInputDir();
			String OutputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getOutputDir();
			
			//printer configuration getting value from config file
			String Recieptdir = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptDir();
			int RecieptWidth = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptWidth();
			int pinpadport5 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getPinPadPort(); 

			int RecieptPort = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReceiptPort();
			Boolean SendReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getSendReceipt();
			
			//AVS configuration getting value from config file
			Boolean Details = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAvsDetailsMandatory();
			Boolean UseAvs = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getUseAvsRules();
			int RuleIndex = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAvsRuleIndex();
			
			//Gui configuration getting value from config file
			Boolean FullScreen = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getFullScreen();			
			Boolean AlwaysTop = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getAlwaysOnTop();
			String Top = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getTop(); 
			String Left = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getLeft(); 
			String Cfont = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getFontName();
			String LogoFile = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getLogoFile();
			String Cimage = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getWatermark();
			int windowSize = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getWindowsSize();
			
			//backgroung color getting value from config file
			String Background12 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getBackGroundColor();
			Referralmode123 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getReferralMode();
			Boolean Extend1 = config1.getInstanceConfigurationList().getInstanceConfiguration(instanceIndex).getExtendedPinMessage();
			
			//Hospitality configuration getting value
			EvtHost123 = tabbpane.objHospitality.jtfHost.getText();
			EvtPort123 = tabbpane.objHospitality.jtfPort.getText();
			Deltrans123 = tabbpane.objHospitality.jtfDelete.getText();
			boolean allowsplit = tabbpane.objHospitality.allowSplit.isSelected();
			boolean showconfirm = tabbpane.objHospitality.showConfirm.isSelected();
		
		// Every stored instance is rewritten, not only the selected one, so the shared settings
		// from the form reach all entries.
		for(int i=0;i<config1.getInstanceConfigurationList().getInstanceConfigurationCount();i++)
		{
			
			int instanceId = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInstanceId();
		 
			if(instanceId==getinstant123)
			{
					myConfig.setClassPath(Classpath123);
					myConfig.setBaseDir(BaseDir123);
					myConfig.setPrintReceiptFlag(printreciept1234);
					myConfig.setTransactionResultMandatory(sendtrans123);
					
					//advanced setting configuration 
					myConfig.setPrinter(printer1234);
					myConfig.setEnvironment(Envirindex123);
					myConfig.setTimeout(Timeout);
					myConfig.setPINByPass(Enable);
					myConfig.setDisableCancel(Disable);
					myConfig.setDebug(Mode);
					myConfig.setAskGratuity(Ask);
					myConfig.setCombiReader(Combined);
					myConfig.setCheckCardTimeout(CheckedCard);
					
					//Input loop setting configuration
					myConfig.setPort(Port);
					myConfig.setInputDir(InputDir);
					myConfig.setOutputDir(OutputDir);
					myConfig.setInterfaceMethod(InterfaceMethod);
					
					//printer configuration setting values
					myConfig.setReceiptDir(Recieptdir);
					myConfig.setPinPadPort(pinpadport5);
					myConfig.setReceiptPort(RecieptPort);    
					myConfig.setReceiptWidth(RecieptWidth);
					myConfig.setSendReceipt(SendReciept);
					
					//Gui configuration setting values
					myConfig.setFullScreen(FullScreen);
					myConfig.setAlwaysOnTop(AlwaysTop);					
					myConfig.setTop(Top);
					myConfig.setLeft(Left);
					myConfig.setBackGroundColor(Background12);
					myConfig.setFontName(Cfont);
					myConfig.setLogoFile(LogoFile);
					myConfig.setWatermark(Cimage);
					 					
					//AVS configuration setting values
					myConfig.setAvsDetailsMandatory(Details);
					myConfig.setAvsRuleIndex(RuleIndex);
					myConfig.setUseAvsRules(UseAvs);
					
					//Hospitality configuration setting values
					myConfig.setEVTHost(EvtHost123);
					// An empty or non-numeric Port or Delete field throws NumberFormatException.
					// Both branches parse these values before their first writeConfig call, so
					// such input ends the method on the first entry with nothing written.
					EvtPort1 = Integer.parseInt(EvtPort123);
					myConfig.setEVTPort(EvtPort1);
					Deltrans1 = Integer.parseInt(Deltrans123);
					myConfig.setDeleteTransAfterMin(Deltrans1);
					myConfig.setReferralMode(Referralmode123);
					myConfig.setExtendPinMessage(Extend1);
					myConfig.setAutoUpgrade(Auto123);
					myConfig.setCheckUpgrade(Checkupgrad);
					myConfig.setAllowSplit(allowsplit);
					myConfig.setShowConfirmTxnScreen(showconfirm);
					myConfig.setWindowsSize(windowSize);
					myConfig.setUPTTerminal(venusTerminal);
					myConfig.setMerchantID(merchantID);
					
					
					//to write the data in xml file
					writer.writeConfig(myConfig,instanceId);
			}				
			else
			{
					// Other instances keep their stored values. They still take the classpath,
					// base directory, environment, EVT host and port, delete time, upgrade flags
					// and split and confirm options from the form.
					Boolean printreciept1 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPrintReceiptFlag();
					String printer1 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPrinter();
					// These numbers are carried as strings and parsed back further down. For an
					// int the round trip gives the same value: 30 becomes "30" and then 30 again.
					String Timeout123 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getTimeout()+"";
					Enable = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPINByPass();
					Disable = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getDisableCancel();
					Mode = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getDebug();
					Ask = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAskGratuity();
					String CheckedCard1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getCheckCardTimeout()+"";
					Combined = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getCombiReader();
					InterfaceMethod = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInterfaceMethod();
					String Port1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPort()+"";
					InputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getInputDir();
					OutputDir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getOutputDir();
					Recieptdir = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptDir();
					String RecieptWidth1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptWidth()+"";
					String RecieptPort1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptPort()+"";
					SendReciept = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getSendReceipt();
					Details = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAvsDetailsMandatory();
					UseAvs = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getUseAvsRules();
					RuleIndex = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAvsRuleIndex();
					FullScreen = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getFullScreen();
					AlwaysTop = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getAlwaysOnTop();
					String Top1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getTop()+""; 
					String Left1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getLeft()+""; 
					Cfont = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getFontName();
					LogoFile = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getLogoFile();
					Cimage = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getWatermark();
					String Background123 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getBackGroundColor();
					int Referralmode1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getReferralMode();
					Boolean Extend1234 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getExtendedPinMessage();
					String pinpadport6 = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getPinPadPort()+"";
					merchantID = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getMerchantID();
					
					int window = config1.getInstanceConfigurationList().getInstanceConfiguration(i).getWindowsSize();
					
					// myConfig1 is a field reused for each non-selected entry. This branch calls
					// the same setters on every pass, so each entry overwrites what the previous
					// one set.
					myConfig1.setClassPath(Classpath123);
					myConfig1.setBaseDir(BaseDir123);
					//advanced setting configuration 
					myConfig1.setPrintReceiptFlag(printreciept1);
					myConfig1.setTransactionResultMandatory(sendtrans123);
					myConfig1.setEnvironment(Envirindex123);
					myConfig1.setEVTHost(EvtHost123);
					myConfig1.setPrinter(printer1);
					EvtPort1 = Integer.parseInt(EvtPort123);
					myConfig1.setEVTPort(EvtPort1);
					Deltrans1 = Integer.parseInt(Deltrans123);
					myConfig1.setDeleteTransAfterMin(Deltrans1);
					Timeout1 = Integer.parseInt(Timeout123);
					myConfig1.setTimeout(Timeout1);
					myConfig1.setPINByPass(Enable);
					myConfig1.setDisableCancel(Disable);
					myConfig1.setDebug(Mode);
					myConfig1.setAskGratuity(Ask);
					myConfig1.setCombiReader(Combined);
					CheckedCard1 = Integer.parseInt(CheckedCard1234);
					myConfig1.setCheckCardTimeout(CheckedCard1);
					//Input loop setting configuration
					Port1 = Integer.parseInt(Port1234);
					myConfig1.setPort(Port1);
					myConfig1.setInputDir(InputDir);
					myConfig1.setOutputDir(OutputDir);
					myConfig1.setInterfaceMethod(InterfaceMethod);
					
					//printer configuration setting values
					myConfig1.setReceiptDir(Recieptdir);
					RecieptPort1 = Integer.parseInt(RecieptPort1234);
					myConfig1.setReceiptPort(RecieptPort1);    
					myConfig1.setPinPadPort(Integer.parseInt(pinpadport6));
					RecieptWidth1 =Integer.parseInt(RecieptWidth1234);
					myConfig1.setReceiptWidth(RecieptWidth1);
					myConfig1.setSendReceipt(SendReciept);
					
					//Gui configuration setting values
					myConfig1.setFullScreen(FullScreen);
					myConfig1.setAlwaysOnTop(AlwaysTop);					
					myConfig1.setTop(Top);
					myConfig1.setLeft(Left);
					myConfig1.setBackGroundColor(Background123);
					myConfig1.setFontName(Cfont);
					myConfig1.setLogoFile(LogoFile);
					myConfig1.setWatermark(Cimage);
					 					
					//AVS configuration setting values
					myConfig1.setAvsDetailsMandatory(Details);
					myConfig1.setAvsRuleIndex(RuleIndex);
					myConfig1.setUseAvsRules(UseAvs);
					
					//Hospitality configuration setting values
					myConfig1.setReferralMode(Referralmode1234);
					myConfig1.setExtendPinMessage(Extend1234);
					myConfig1.setAutoUpgrade(Auto123);
					myConfig1.setCheckUpgrade(Checkupgrad);
					myConfig1.setAllowSplit(allowsplit);
					myConfig1.setShowConfirmTxnScreen(showconfirm);
					myConfig1.setWindowsSize(window);
					myConfig1.setUPTTerminal(venusTerminal);
					myConfig1.setMerchantID(merchantID);
					
					//to write the data in xml file
					writer.writeConfig(myConfig1,instanceId);
			}			
		}
	}
	
	/**
	 * Returns null instead of throwing when the resource is not on the classpath, so callers must
	 * accept a null icon.
	 */
	protected static ImageIcon createImageIcon(String path)
	{
		URL imgURL = NoTitle.class.getResource(path);
		if (imgURL != null) 
		{
			return new ImageIcon(imgURL);
		} 
		else 
		{
			return null;
		}
	}
	public static void main(String args[])
	{
	
		YESEFTConfig yeseftconfig = new YESEFTConfig();
		yeseftconfig.setreference(yeseftconfig);
	}
	
	
	
	/**
	 * Bottom bar with the picture label and the Ok, Apply and Cancel buttons. Only Ok and Cancel
	 * are wired to this listener.
	 */
	class NoTitle extends JPanel implements ActionListener 
	{
		JButton jbOk;
		JButton jbApply;
		JButton jbCancel;
		
		JLabel picture;
	
		protected ImageIcon createImageIcon(String path) 
		{
			URL imgURL = NoTitle.class.getResource(path);
			if (imgURL != null) 
			{
				return new ImageIcon(imgURL);
			} 
			else 
			{
				return null;
			}
		}
	
		public NoTitle() 
		{
		
			picture = new JLabel();
			picture.setFont(picture.getFont().deriveFont(Font.ITALIC));
			picture.setHorizontalAlignment(SwingConstants.CENTER);
			picture.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			picture.setBorder(BorderFactory.createBevelBorder(1));
			// The path resolves against NoTitle's package, so the image is looked up as
			// config/images/emboss.jpg on the classpath. If it is absent the icon is null and the
			// label shows no image.
			ImageIcon icon = createImageIcon("images/emboss.jpg");
			picture.setIcon(icon);
	   	    
			jbOk = new JButton("Ok");
	    	// Keyboard mnemonics O, A and C give each button a shortcut.
	    	jbOk.setMnemonic(KeyEvent.VK_O);
	    	jbOk.setActionCommand("ok");
	    	jbOk.addActionListener(this);
	    
	    	jbApply = new JButton("Apply");
	    	jbApply.setMnemonic(KeyEvent.VK_A);
	    
	    	jbCancel = new JButton("Cancel");
	    	jbCancel.setMnemonic(KeyEvent.VK_C);
	    	jbCancel.setActionCommand("cancel");
	    	jbCancel.addActionListener(this);
	    	
	    	
	    	JPanel panel22 = new JPanel();
	    	panel22.setLayout(new BoxLayout(panel22,BoxLayout.LINE_AXIS));
	    	panel22.add(picture);
	    	
	    	// The 305-pixel gap pushes the three buttons to the right of the picture, and the
	    	// 10-pixel gaps separate the buttons.
	    	panel22.add(Box.createRigidArea(new Dimension(305, 0)));
	    	panel22.add(jbOk);
	    	panel22.add(Box.createRigidArea(new Dimension(10, 0)));
	    	panel22.add(jbApply);
	    	panel22.add(Box.createRigidArea(new Dimension(10, 0)));
	    	panel22.add(jbCancel);
	    
	    	add(panel22);
		}
	
		/**
		 * Ok and Cancel both end the JVM with status 0, and this handler does not call
		 * Runsoftwareupgrade.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			String chk = e.getActionCommand();
			if(chk.equals("cancel"))
			{
				System.exit(0);
			}
			else if(chk.equals("ok"))
			{
				System.exit(0);
			}
		}
	}
	
    
}
