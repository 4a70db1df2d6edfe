package config;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 
 * This class designs the front end of the YESEFT Configuration tool
 * 
 */

class YESEFTConfig extends JFrame{

	/**
	 * Static, so all frames of this class share one tabbed pane.
	 */
	static TabbedPane tabbpane = new TabbedPane();
	Instance instance = new Instance();
	/**
	 * Stays null until assigned. String concatenation then gives the path
	 * "null/conf/YESEFTConfiguration.xml".
	 */
	String melviRoHome=null;

	/**
	 * Each flag holds the result of the check method with the same name and is only meaningful
	 * after that method has run.
	 */
	boolean checkReceiptDirUnique;
	boolean checkReceiptPortUnique;
	boolean checkInterfacePortUnique;
	boolean checkInputDirUnique;
	boolean checkOutputDirUnique;

	boolean checkCardTimetiout;
	boolean checkIpAddress;
	boolean checkIpvalidator=false;

	/* 
	 * method checkReceiptDirUnique( void )
	 * Purpose : checks Receipt Directory uniqueness
	 */
	public void checkReceiptDirUnique() {
		String dir1 = null;
		YESEFTConfiguration config= new YESEFTConfiguration();
		String dir2 = null;
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			// The configuration is re-read from disk on every check, so the comparison uses saved
			// values for the other instances, not unsaved edits. If reading fails, the freshly
			// constructed configuration is used instead.
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();

		// The selected combo index is taken as the instance's position in the configuration list,
		// and that position is skipped so an instance is never compared with itself.
		int instanceToCompare = this.instance.jcmbInstance.getSelectedIndex();

		dir1 = this.tabbpane.objReceipt.jtfReceiptDir.getText().trim();

		if(dir1!=null && dir1.equals("") )
		{
			checkReceiptDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Receipt directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	
		for(int i=0 ; i<totalInstance ;i++)
		{
			if((instanceToCompare != i))
			{
				dir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptDir();
				// Case is ignored, so "Receipts" and "receipts" count as the same directory.
				if(dir1.equalsIgnoreCase(dir2))
				{
					checkReceiptDirUnique = false;
					JOptionPane.showMessageDialog(null, "Receipt directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			} 
		}
		checkReceiptDirUnique = true;
	}

	/* 
	 * method checkReceiptPortUnique( void )
	 * Purpose : checks Receipt Port uniqueness
	 */

	public void checkReceiptPortUnique() {

		int port1=0;
		int port2=0;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");			
		}
		int totalInstance =config.getInstanceConfigurationList().getInstanceConfigurationCount(); 
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		

		// The port is only parsed and compared when sending receipts is selected. Otherwise port1
		// stays 0, no conflict is reported and the result is true.
		boolean sendReceipt = this.tabbpane.objReceipt.c1.isSelected();
		if(sendReceipt)
		{
			if(this.tabbpane.objReceipt.jtfReceiptPort.getText().trim().equals(""))
			{
				checkReceiptPortUnique = false;
				JOptionPane.showMessageDialog(null, "Please provide receipt port","", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				try 
				{
					// Any int is accepted, including negative values. No port range is checked
					// here.
					port1 = Integer.parseInt(this.tabbpane.objReceipt.jtfReceiptPort.getText().trim());
				}
				catch(Exception e) {
					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Only numeric value expected","", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		for(int i=0;i<totalInstance;i++)
		{
			port2 = config.getInstanceConfigurationList().getInstanceConfiguration(i).getReceiptPort();
			boolean sendReceiptExist = config.getInstanceConfigurationList().getInstanceConfiguration(i).getSendReceipt();		

			if(sendReceipt && (instanceToCompare != i))
			{
				if(port1 == port2)
				{
					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Receipt port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		checkReceiptPortUnique = true;
	}

	/* 
	 * method checkInterfacePortUnique( void )
	 * Purpose : checks Interface Port uniqueness
	 */

	public void checkInterfacePortUnique() {

		int interfacePort1=0;
		int interfacePort2=0;
		int interfaceMethod1;
		int interfaceMethod2;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance =config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		
		boolean b=this.tabbpane.objInterfacing.jrbSocket.isSelected();

		if(b==true) 
		{
			// Method 0 stands for socket and 1 for any other choice, matching the values compared
			// from getInterfaceMethod.
			interfaceMethod1=0;
			// Socket

			if(this.tabbpane.objInterfacing.jtfPort.getText().trim().equals(""))
			{
				checkInterfacePortUnique = false;
				JOptionPane.showMessageDialog(null, "Please provide port","", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				try 
				{
					interfacePort1 = Integer.parseInt(this.tabbpane.objInterfacing.jtfPort.getText().trim());
				}
				catch(Exception e) {
					checkInterfacePortUnique = false;
					JOptionPane.showMessageDialog(null, "Only numeric value expected","", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
		else 
		{
			interfaceMethod1=1;
		}

		// Only socket instances take part in the port comparison. For other methods the check
		// passes without looking at the port.
		if(interfaceMethod1==0)
		{
			for(int i=0 ; i<totalInstance; i++)
			{	
				interfaceMethod2 = config.getInstanceConfigurationList().getInstanceConfiguration(i).getInterfaceMethod();
				if(interfaceMethod1 == interfaceMethod2)
				{	
					interfacePort2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getPort();
					if((instanceToCompare != i))
					{
						if(interfacePort1 == interfacePort2)
						{
							checkInterfacePortUnique = false;
							JOptionPane.showMessageDialog(null, "Interface port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
			}
		}
		checkInterfacePortUnique = true;
	}
	// For IP Validation
	/* 
	 * method IPValidator( String )
	 * Purpose : checks IP Validation
	 */
	public void IPValidator(String IP_Address){

		if((IP_Address != null) || (IP_Address.trim().equals("")))
		{
			String IPADDRESS_PATTERN = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
			Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
			Matcher matcher = pattern.matcher(IP_Address.trim());   
			if (matcher.matches())
			{
				System.out.println(IP_Address + " is valid");
				// These flags are only ever set to true here, so an address that does not match
				// leaves them as they were.
				checkIpAddress=true;
				checkIpvalidator=true;
			}
			else 
			{
				System.out.println(IP_Address + " is NOT valid");
				JOptionPane.showMessageDialog(null, " Ip Address is NOT valid", "", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	/* 
	 * method checkInputDirUnique( void )
	 * Purpose : checks Input Directory uniqueness
	 */
	public void checkInputDirUnique()
	{
		String inputDir1=null;
		String inputDir2=null;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");					
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		boolean b=false;
		b=this.tabbpane.objInterfacing.jrbFile.isSelected();
		// Unlike the receipt directory, this text is not trimmed, so surrounding spaces take part
		// in the comparison. The duplicate loop runs whatever interface mode is selected.
		inputDir1 = this.tabbpane.objInterfacing.jtfInput.getText();
		if(b==true && inputDir1!=null && inputDir1.equals(""))
		{

			checkInputDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Input directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		for(int i=0 ; i<totalInstance ; i++)
		{
			inputDir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getInputDir();
			if((i != instanceToCompare) && inputDir1.equalsIgnoreCase(inputDir2))
			{

				checkInputDirUnique = false;

				JOptionPane.showMessageDialog(null, "Input directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		checkInputDirUnique = true;
	}

	/* 
	 * method checkOutputDirUnique( void )
	 * Purpose : checks Output Directory uniqueness
	 */

	public void checkOutputDirUnique()
	{
		String outputDir1;
		String outputDir2;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");
		}
		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		boolean b=false;
		b=this.tabbpane.objInterfacing.jrbFile.isSelected();
		// Not trimmed, and the duplicate loop runs whatever interface mode is selected, as with
		// the input directory.
		outputDir1 = this.tabbpane.objInterfacing.jtfOutput.getText();

		if(b==true && outputDir1!=null && outputDir1.equals(""))
		{
			checkOutputDirUnique = false;
			JOptionPane.showMessageDialog(null, "Please provide Output directory","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		for(int i=0 ; i<totalInstance ; i++)
		{
			outputDir2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getOutputDir();	
			if((i != instanceToCompare) && (outputDir1.equalsIgnoreCase(outputDir2)))
			{
				checkOutputDirUnique = false;
				JOptionPane.showMessageDialog(null, "Output directory for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		checkOutputDirUnique = true;
	}

	/* 
	 * method checkCardTimetiout( void )
	 * Purpose : checks timeout value
	 */
	void checkCardTimetiout()
	{
		int timeoutValue=0;
		String timeoutText=this.tabbpane.objGeneral.text1.getText().trim();
		
		if(!(timeoutText.equalsIgnoreCase("")) && (timeoutText!=null))
		{
			// This parses the untrimmed text, so Integer.parseInt throws NumberFormatException for
			// surrounding spaces or non-digits, and nothing here catches it.
			timeoutValue=Integer.parseInt(this.tabbpane.objGeneral.text1.getText());
			// The bounds are inclusive: 10 and 60 pass, while 9 and 61 fail.
			if(timeoutValue>=10 && timeoutValue<=60)
			{
				checkCardTimetiout=true;
				return;
			}	
			else
			{
				checkCardTimetiout=false;
				JOptionPane.showMessageDialog(null, "Enter Correct Card Inactivity Timeout between 10 to 60,Then Press Ok", " ",JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		else
		{
			checkCardTimetiout=false;
			JOptionPane.showMessageDialog(null, "Enter Correct Card Inactivity Timeout between 10 to 60,Then Press Ok", " ",JOptionPane.INFORMATION_MESSAGE);
		}
		return;
	}

	/* 
	 * method checkPinpadPortUnique( void )
	 * Purpose : checks PinPad Port uniqueness
	 */

	void checkPinpadPortUnique()
	{
		int pinpadport1=0;
		int pinpadport2=0;
		boolean isPinpadPort=false;
		YESEFTConfiguration config=new YESEFTConfiguration();
		try {
			FileReader reader = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config = config.unmarshal(reader);
			reader.close();			
		} catch (Exception ex) {
			System.err.println("Configuration XML file does not exist; creating new configuration...");

		}

		int totalInstance=config.getInstanceConfigurationList().getInstanceConfigurationCount();
		int instanceToCompare= this.instance.jcmbInstance.getSelectedIndex();
		
		String checkpinpadport=this.tabbpane.objGeneral.txnpinpadport.getText();
		
		if(checkpinpadport.trim().equals(""))
		{
			JOptionPane.showMessageDialog(null, "Please provide pinpad port","", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		else
		{
			
			// There is no catch here, so non-numeric text propagates a NumberFormatException to
			// the caller.
			pinpadport1 = Integer.parseInt(this.tabbpane.objGeneral.txnpinpadport.getText().trim());
			isPinpadPort=true;			
		}

		for(int i=0 ; i<totalInstance ; i++)
		{
			pinpadport2= config.getInstanceConfigurationList().getInstanceConfiguration(i).getPinPadPort();

			if(isPinpadPort && (instanceToCompare != i))
			{
				if(pinpadport1 == pinpadport2)
				{

					checkReceiptPortUnique = false;
					JOptionPane.showMessageDialog(null, "Pinpad port for "+ getInstanceName(instanceToCompare) + " is also used by "+ getInstanceName(i) +". Please provide another value." ," ",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}

		}

		isPinpadPort=true;
	}

	/* 
	 * method getInstanceName( int instanceNumber )
	 * Purpose : returns the display name of an instance
	 */

	public String getInstanceName(int instanceNumber)
	{
		// Index 0 is always shown as "Default instance" and any other index as "Instance n", for
		// example 2 gives "Instance 2".
		String getInstanceName="";
		if(instanceNumber==0)
			getInstanceName = "Default instance";
		else 
			getInstanceName = "Instance " + instanceNumber;

		return getInstanceName;
	}
}
