package config;

import java.awt.Color;
import java.io.FileReader;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Swing frame that gathers settings from the shared tab panels and the Common and Instance
 * controls into a Configuration, then writes it for one instance.
 */
class YESEFTConfig extends JFrame {
	Common  common               = new Common();
	/**
	 * Static, so every frame reads the same tab panels.
	 */
	static TabbedPane     tabbpane         = new TabbedPane();    
	Instance instance = new Instance();

	YESEFTConfiguration config1  = new YESEFTConfiguration();
	Configuration myConfig = new Configuration();
	int     RecieptWidth1;
	Object guipinpad;
	int getinstant123;
	String port12 ="";
	String port121=" ";
	String setPinpadport;

	String melviRoHome=null;

	XMLConfigurationWriter writer;
	String Pinpadport12;
	public  static Boolean tranreultmandatory=false;
	boolean ValidnumberOfLogFiles=false;

	
	/**
	 * Reads the existing XML, collects every form value, converts them to stored types and codes,
	 * checks the log file count, then writes. All values are read from the widgets before any
	 * setter runs.
	 */
	public void setInxml(){


		// Any failure to open or unmarshal the file is reported as a missing file, and the method
		// carries on. If unmarshal fails, config1 keeps its current value. If only close fails,
		// config1 has already been replaced.
		try{
			FileReader inxml11 =new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
			config1=YESEFTConfiguration.unmarshal(inxml11);

			inxml11.close();
		}
		catch(Exception ex){
			   System.err.println("Configuration XML file does not exist; creating new configuration...");
		}

		String classpath              = common.jtfClasspath.getText();
		String baseDir                = common.jtfBasedir.getText();
		Boolean printReceipt            = tabbpane.objReceipt.jcbprint.isSelected();
		Boolean vx670Printer            = tabbpane.objReceipt.jcbVx670printer.isSelected();
		 if(vx670Printer)
		    	 vx670Printer = true;
			else
				 vx670Printer = false;		
		if(printReceipt) 
			 printReceipt = true;
		else
			 printReceipt = false;  
		  Boolean sendTrans=common.jcbsend.isSelected();
		if(sendTrans)
		   { sendTrans=true;
		     // This static flag is shared by every instance. It is updated as a side effect of
		     // reading the form, before anything is written.
		     tranreultmandatory=true;
		   }
		else
		  {
			sendTrans=false;  
		    tranreultmandatory=false;	
		  
		  }
		// The combo index is 0-based, so it is stored 1-based. Combo positions 2, 3 and 4
		// (environments 3, 4 and 5) are the ones treated as UPT terminals.
		int envirIndex = common.jcmbEnvir.getSelectedIndex()+1;
		boolean uptTerminal=false;
			if(envirIndex==3||envirIndex==4 ||envirIndex==5)
		uptTerminal = true;
			else
				uptTerminal = false;
		Object printer                = tabbpane.objReceipt.jcmbPrinter.getSelectedItem();
		getinstant123             = instance.jcmbInstance.getSelectedIndex();
		
		        Boolean enable = tabbpane.objGeneral.enable.isSelected();
		         if(enable)
		        	enable = true;
		        else
		        	 enable = false;
		        Boolean disable = tabbpane.objGeneral.disable.isSelected();
		         if(disable)
		        	disable = true;
		        else
		        	disable = false;
				Boolean debugMode=tabbpane.objGeneral.debug.isSelected();
				 if(debugMode)
			        	debugMode = true;
			        else
			        	debugMode = false;
				Boolean ask=tabbpane.objGeneral.ask.isSelected();
				 if(ask)
			        	ask = true;
			        else
			        	ask = false;
		String timeout                = tabbpane.objGeneral.text1.getText();
		setPinpadport               = tabbpane.objGeneral.txnpinpadport.getText();
		String checkedCard=tabbpane.objGeneral.text2.getText();

		guipinpad       = tabbpane.objGeneral.Pinpad.getSelectedItem();
				  String strpinpad=(String) guipinpad;
		Boolean combined;
		 if (strpinpad=="Dione secura UPT" || strpinpad=="Trintech smart 5000" || strpinpad=="Dione secura UPT No MagStripe") {
			 combined=true;
		 }
		 else
		 {
			combined=false; 
		 }
		Object jport               = tabbpane.objGeneral.Jcmcomport.getSelectedItem();
				  port12=(String) jport;
		Object jcPort			  =tabbpane.objGeneral.Jcmcomport1.getSelectedItem();
		  		 port121=(String) jcPort;	 
		String                port             = tabbpane.objInterfacing.jtfPort.getText();
		String inputDir = tabbpane.objInterfacing.jtfInput.getText();
		String outputDir = tabbpane.objInterfacing.jtfOutput.getText();
		
		// This stays 0 (socket) when neither radio button is selected.
		int interfaceMethod = 0;
		if (tabbpane.objInterfacing.jrbSocket.isSelected()) interfaceMethod = 0;
		else if (tabbpane.objInterfacing.jrbFile.isSelected()) interfaceMethod = 1;
		
		
		String receiptDir = tabbpane.objReceipt.jtfReceiptDir.getText();
		String receiptWidthText = tabbpane.objReceipt.jtfReceiptWidth.getText();
		String receiptPortText = tabbpane.objReceipt.jtfReceiptPort.getText();
		Boolean sendReceipt=tabbpane.objReceipt.c1.isSelected();
		if(sendReceipt)	sendReceipt= true;
		else 	sendReceipt= false;
		
		
		
		
			
		     Boolean fullScreen = tabbpane.objLooknFeel.full.isSelected();
		    if(fullScreen)fullScreen = true;
		    else
		    	fullScreen = false;
			Boolean alwaysTop= tabbpane.objLooknFeel.always.isSelected();
			if(alwaysTop)alwaysTop = true;
			else
				alwaysTop = false;
			String top=tabbpane.objLooknFeel.t1.getText();
			// The next receipt number is set to 1 on every save.
			int rec=1;
			String left=tabbpane.objLooknFeel.t2.getText();		
			
			Color Colour=tabbpane.objLooknFeel.t3.getBackground();
			   	   int red=Colour.getRed();
			   	   int green=Colour.getGreen();
			   	   int blue=Colour.getBlue();
			   	String hRed=Integer.toHexString(red);
			   	String hgreen = Integer.toHexString(green);
			   	String hBlue = Integer.toHexString(blue);
			   	
			   // Each channel must be exactly two hex digits before joining. Without padding, a
			   // blue of 5 would give "5" instead of "05", and every later digit would shift into
			   // the wrong channel.
			   if(hRed.length()==1){
			    	 hRed = "0" + hRed;
			    }
			   if(hgreen.length()==1){
				   hgreen = "0" +hgreen;
			    }
			   if(hBlue.length()==1){
				   hBlue = "0" + hBlue;
			    }
			     
			   // colour is stored as a BGR value written in decimal
			   String newColor = hBlue + hgreen + hRed;
			    
				  // Worked example: red 255, green 128, blue 0 gives "ff", "80", "00", which are
				  // joined as "0080ff" and parsed to 33023. That decimal text is what
				  // setBackGroundColor receives.
				  int finalstr = Integer.parseInt(newColor,16) ;
				  String  finalstring = finalstr +"";
			
				  
		
		
			
			 
			Object cFont               = tabbpane.objLooknFeel.jcmfont.getSelectedItem();
			String logoFile=tabbpane.objLooknFeel.t5.getText();
			String cImage=  tabbpane.objLooknFeel.t6.getText();
			Boolean useAvs     = tabbpane.objAVS.apply.isSelected();
			 if(useAvs)useAvs = true;
		        else
		        	useAvs = false;
			 Boolean details = tabbpane.objAVS.details.isSelected();
			 if(details)details = true;
		        else
		        	details = false;
			 // rb1 to rb6 map to 0 to 5 in order. If none is selected, the index stays 0.
			 int ruleIndex=0;
			 if(tabbpane.objAVS.rb1.isSelected())
				 ruleIndex=0;
			 else if(tabbpane.objAVS.rb2.isSelected())
				 ruleIndex=1;
			 else if(tabbpane.objAVS.rb3.isSelected())
				 ruleIndex=2;
			 else if(tabbpane.objAVS.rb4.isSelected())
				 ruleIndex=3;
			 else if(tabbpane.objAVS.rb5.isSelected())
				 ruleIndex=4;
			 else if(tabbpane.objAVS.rb6.isSelected())
				 ruleIndex=5;

			 String evtHost=tabbpane.objHospitality.jtfHost.getText();
			 String evtPort=tabbpane.objHospitality.jtfPort.getText();
			 String deltrans=tabbpane.objHospitality.jtfDelete.getText();
			Boolean allosplit=tabbpane.objHospitality.allowSplit.isSelected();
			Boolean showConfirm=tabbpane.objHospitality.showConfirm.isSelected();

			Boolean merchantID = tabbpane.objGeneral.displaymid.isSelected();
			if(merchantID)
				merchantID = true;
			else
				merchantID = false;
			// r1 to r3 map to 0 to 2. If none is selected, the mode stays 0.
			int Referralmode=0;
			if(tabbpane.objGeneral.r1.isSelected())
				Referralmode=0;
			else if(tabbpane.objGeneral.r2.isSelected())
				Referralmode=1;
			else if(tabbpane.objGeneral.r3.isSelected())
				Referralmode=2;

			Boolean printMerchantReceipt = tabbpane.objReceipt.merchantReceipt.isSelected();

			Boolean extendPinMessage= tabbpane.objLooknFeel.Pinmseg.isSelected();
			boolean auto = tabbpane.objSoftwareUpgrade.Auto.isSelected();
			boolean checkUpgrade=tabbpane.objSoftwareUpgrade.Stratup.isSelected();
			Object windowSizeItem=tabbpane.objLooknFeel.jcmwindwSize.getSelectedItem();
			String winsizeText=windowSizeItem.toString();
			// The selected item must be numeric text. Otherwise parseInt throws and the save stops
			// here.
			int windowSize=Integer.parseInt(winsizeText);

			boolean extenDebug=tabbpane.objGeneral.extendedDubeg.isSelected();

			// This field takes the receipt port text, not the pinpad port field.
			Pinpadport12 = receiptPortText; 
			// This reads the same combo as getinstant123. It selects which instance writeConfig
			// updates.
			int instanceToUpdate = instance.jcmbInstance.getSelectedIndex();
			
			Boolean usaCreditDebit     = tabbpane.objGeneral.usaCreditDebit.isSelected();
			
			Boolean amtConfReq = tabbpane.objCanadian.amtConfReq.isSelected();
			Boolean askCashBack = tabbpane.objCanadian.cashBackAmtReq.isSelected();
			
			Boolean creditOnly = tabbpane.objCanadian.creditOnly.isSelected();
			
			String language=(String) common.jcmbLanguage.getSelectedItem();
			
			String country=(String) common.jcmbCountry.getSelectedItem();
			
			Boolean presetNoFlag=tabbpane.objHospitality.jcbpresetNoFlag.isSelected();
			
			Boolean printDuplicateReceipt=tabbpane.objHospitality.jcbShowDuplicateReceipt.isSelected();
			
			Boolean custReceiptPrompt=tabbpane.objReceipt.customerReceiptPrompt.isSelected();
			
			String epostimeout=tabbpane.objHospitality.jtfeposTimeout.getText();
			
			Boolean checkReadReceipt=tabbpane.objHospitality.c2.isSelected();
			String readFile=tabbpane.objHospitality.jtfFileRe.getText();
			String readPort=tabbpane.objHospitality.jtfSocketRe.getText();
			boolean readReceiptValue = tabbpane.objHospitality.jrbSocketRe.isSelected();
			Boolean readReceipt=readReceiptValue;
			String amountUnitItem=(String)tabbpane.objGeneral.jcAmountUnit.getSelectedItem();
			System.out.println("amountUni"+amountUnitItem);
			int amountUnit;
			// Any selection other than "Major" is stored as 1. The same rule applies to the
			// cashback and gratuity unit below.
			if(amountUnitItem.equals("Major"))
				amountUnit=0;
			else 
				amountUnit=1;
			String cashbackAndGratuityItem=(String)tabbpane.objGeneral.jcCashBackGratuity.getSelectedItem();
			int cashbackAndGratuity;
			if(cashbackAndGratuityItem.equals("Major"))
				cashbackAndGratuity=0;
			else 
				cashbackAndGratuity=1;
			String numberOfLogFiles=tabbpane.objGeneral.jtNumberOfLogFiles.getText();
			System.out.println("language::"+	language);
			System.out.println("country::"+country);
			// The language and country display names are replaced by the short codes written to
			// the configuration. A pair not listed here is written with its display names
			// unchanged.
			if(language.equals("English") && country.equals("United Kingdom")){
				language="en";
				country="GB";
			}
			else if(language.equals("English") && country.equals("United States"))
			{
				language="en";
				country="US";
			}
			else if(language.equals("English") && country.equals("Canada")){
				
				language="en";
				country="CA";
			}
			else if(language.equals("French") && country.equals("Canada")){
				
				language="fr";
				country="CA";
			}
			else if(language.equals("Spanish")  && country.equals("Spain")){
				language="es";
				country="ES";
			}
			else if(language.equals("English") && country.equals("France"))
			{		
				language="en";
				country="FR";
			}
			else if(language.equals("French") && country.equals("France"))
			{		
				
				language="fr";
				country="FR";
			}
			else if(language.equals("English") && country.equals("Ireland"))
			{		
				language="en";
				country="IE";
			}
			else if(language.equals("English") && country.equals("Sweden"))
			{		
				
				language="en";
				country="SE";
			}
			else if(language.equals("Swedish") && country.equals("Sweden"))
			{		
				
				language="se";
				country="SE";
			}
			else if(language.equals("English") && country.equals("Poland"))
			{		
				
				language="en";
				country="PL";
			}
			else if(language.equals("Polish") && country.equals("Poland"))
			{		
				
				language="pl";
				country="PL";
			}
			else if(language.equals("English") && country.equals("Czech Republic"))
			{		
				
				language="en";
				country="CZ";
			}
			else if(language.equals("Czech") && country.equals("Czech Republic"))
			{		
				
				language="cz";
				country="CZ";
			}
			else if(language.equals("English") && country.equals("Hungary"))
			{		
				
				language="en";
				country="HU";
			}
			else if(language.equals("Hungarian") && country.equals("Hungary"))
			{		
				
				language="hu";
				country="HU";
			}
			else if(language.equals("English") && country.equals("Norway"))
			{		
				
				language="en";
				country="NO";
			}
			else if(language.equals("Norwegian") && country.equals("Norway"))
			{		
				
				language="no";
				country="NO";
			}
			else if(language.equals("English") && country.equals("Germany"))
			{		
				
				language="en";
				country="GE";
			}
			else  if(language.equals("German") && country.equals("Germany"))
			{		
				
				language="de";
				country="GE";
			}
			else  if(language.equals("English") && country.equals("Netherlands"))
			{		
				
				language="en";
				country="NL";
			}
			else if(language.equals("Dutch") && country.equals("Netherlands"))
			{		
				
				language="nl";
				country="NL";
			}
			else  if(language.equals("English") && country.equals("Finland"))
			{		
				
				language="en";
				country="FI";
			}
			else if(language.equals("Finnish") && country.equals("Finland"))
			{		
				
				language="fi";
				country="FI";
			}
			else  if(language.equals("English") && country.equals("Austria"))
			{		
				
				language="en";
				country="AU";
			}
			else if(language.equals("German") && country.equals("Austria"))
			{		
				
				language="at";
				country="AU";
			}
			else if(language.equals("French") && country.equals("Belgium"))
			{		
				
				language="fr";
				country="BL";
			}
			else if(language.equals("Flemish") && country.equals("Belgium"))
			{		
				
				language="fl";
				country="BL";
			}
			else  if(language.equals("German") && country.equals("Switzerland"))
			{
				
				language="de";
				country="SW";
			}
			else if(language.equals("French") && country.equals("Switzerland"))
			{
				language="fr";
				country="SW";
			}

			System.out.println("TEST 3");
			
			myConfig.setVx670printerFlag(vx670Printer);
			myConfig.setClassPath(classpath);
			myConfig.setBaseDirectory(baseDir);
			myConfig.setEnvironment(envirIndex);
			myConfig.setUPTTerminal(uptTerminal);
			// From here, any empty or non-numeric text field makes Integer.parseInt throw
			// NumberFormatException. Only the file read above is inside a try, so the exception
			// leaves the method and writeConfig is never reached.
			myConfig.setTimeout(Integer.parseInt(timeout));
			myConfig.setCheckCardTimeout(Integer.parseInt(checkedCard));
			myConfig.setSendReceipt(sendReceipt);
			myConfig.setReceiptPort(Integer.parseInt(receiptPortText));
			myConfig.setDebug(debugMode);
			myConfig.setExtendedDebug(extenDebug);
			myConfig.setAmountConfirmRequired(amtConfReq);
			myConfig.setAskGratuity(askCashBack);
			myConfig.setCreditOnly(auto);
			
			myConfig.setFullScreen(fullScreen);
			myConfig.setTransactionResultMandatory(sendTrans);
			myConfig.setAlwaysOnTop(alwaysTop);
			myConfig.setPINByPass(enable);
			myConfig.setLogoFile(logoFile);
			myConfig.setCombiReader(combined);
			myConfig.setReferralMode(Referralmode);
			myConfig.setAskGratuity(ask);
			myConfig.setUSACreditDebit(usaCreditDebit);
			myConfig.setInterfaceMethod(interfaceMethod);
			myConfig.setPort(Integer.parseInt(port));
			myConfig.setReceiptDir(receiptDir);
			RecieptWidth1 = Integer.parseInt(receiptWidthText);
			myConfig.setReceiptWidth(RecieptWidth1);
			myConfig.setWindowsSize(windowSize);
			myConfig.setBackGroundColor(finalstring);
			
			myConfig.setUseAvsRules(useAvs);
			myConfig.setAvsDetailsMandatory(details);
			myConfig.setAvsRuleIndex(ruleIndex);
			  myConfig.setDisableCancel(disable);
			  // The card number hash flag is always written as true, whatever the form shows.
			  myConfig.setCardNoHashValue(true);
		    	 myConfig.setNextrecieptno(rec);
		    	 myConfig.setPrintReceiptFlag(printReceipt);
		    	 myConfig.setPrinter((String)printer);
		    	 myConfig.setExtendPinMessage(extendPinMessage);
		    	 myConfig.setPinPadPort(Integer.parseInt(setPinpadport));
		    	 myConfig.setInputDir(inputDir);
		    	 myConfig.setOutputDir(outputDir);
		    	 myConfig.setTop(top);
		    	 myConfig.setLeft(left);
		    	 myConfig.setFontName((String)cFont);
		    	 myConfig.setWatermark(cImage);
		    	 myConfig.setEVTHost(evtHost);
		    	 myConfig.setEVTPort(Integer.parseInt(evtPort));
		    	 myConfig.setDeleteTransAfterMin(Integer.parseInt(deltrans));
		    	myConfig.setAllowSplit(allosplit);
		    	myConfig.setShowConfirmTxnScreen(showConfirm);
		    	myConfig.setAutoUpgrade(auto);
		    	myConfig.setCheckUpgrade(checkUpgrade);
		    	myConfig.setAmountConfirmRequired(amtConfReq);
		    	myConfig.setAskCashBack(askCashBack);
		    	myConfig.setCreditOnly(creditOnly);
		    	myConfig.setLanguage(language);
		    	myConfig.setCountry(country);
		    	myConfig.setMerchantID(merchantID);
		    	myConfig.setPrintMerchantReceipt(printMerchantReceipt);
		    	myConfig.setAmountUnit(amountUnit);
		    	myConfig.setCashbackAndGratuity(cashbackAndGratuity);
		    	myConfig.setPresetNoFlag(presetNoFlag);
		    	myConfig.setPrintDuplicateReceipt(printDuplicateReceipt);
		    	myConfig.setCustRecepitPrompt(custReceiptPrompt);
		    	myConfig.setEposReceiptTimeOut(Integer.parseInt(epostimeout));
		    	myConfig.setCheckReadReceipt(checkReadReceipt);
		    	myConfig.setReadReceiptFile(readFile);
		    	myConfig.setReadReceiptPort(Integer.parseInt(readPort));
		    	myConfig.setReadReceipt(readReceipt);
		    	myConfig.setEposReceiptTimeOut(Integer.parseInt(epostimeout));
		        // The log file count is accepted only from 20 to 999 inclusive. On empty or
		        // out-of-range input a dialog is shown, the field gets focus and
		        // setNumberOfLogFiles is skipped. Non-numeric text throws before any dialog.
		        if((numberOfLogFiles.length()!=0)){
					if(Integer.parseInt(numberOfLogFiles) >= 20 && Integer.parseInt(numberOfLogFiles) <= 999){
			    		 ValidnumberOfLogFiles=true;
			    		 myConfig.setNumberOfLogFiles(Integer.parseInt(numberOfLogFiles));
			    	 }else{
			    		 JOptionPane.showMessageDialog(null, "Number Of Log Files must be b/w 20 to 999", "", JOptionPane.INFORMATION_MESSAGE); 
			    		 tabbpane.objGeneral.jtNumberOfLogFiles.requestFocus();
			    		 ValidnumberOfLogFiles=false;
			    	 }
		    	 
		        }else{
		        	JOptionPane.showMessageDialog(null, "Number Of Log Files must be b/w 20 to 999", "", JOptionPane.INFORMATION_MESSAGE); 
		       	 tabbpane.objGeneral.jtNumberOfLogFiles.requestFocus();
		        	 ValidnumberOfLogFiles=false;
		        }
				// This runs whatever the log file check decided. ValidnumberOfLogFiles is the only
				// record of that outcome.
				writer.writeConfig(myConfig, instanceToUpdate);
			
			
			
	}
	
}
