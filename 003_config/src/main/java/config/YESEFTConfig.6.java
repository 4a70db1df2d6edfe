package config;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import javax.swing.JFrame;

/**
 * @purpose It is used for configuring the properties
 */
class YESEFTConfig  extends JFrame {

	Instance instance = new Instance();
	 String melviRoHome = null;
	int getinstant123;
    /**
     * @param getinstant123-Instance number
     * @methodName loadTerminalEmvCodes
     *@Get the value from terminal.emv.properties
     */
    public void loadTerminalEmvCodes(int getinstant123) {
		Properties terminalprop = null;	
		FileInputStream fis = null;
		try {
			File flfils= null;
			String newinstance=null;
			String terminalPath=null;
			// Pads the number to two digits, so 7 gives INSTANCE_07 and 12 gives INSTANCE_12.
			if (getinstant123 < 10) {
				newinstance = "INSTANCE_0" + getinstant123;
			} else {
				newinstance = "INSTANCE_" + getinstant123;
			}
			// Instance 0 reads the top-level properties folder, not an INSTANCE_00 folder.
			if(getinstant123==0)
				terminalPath = melviRoHome+ "/" +"properties"+ "/" +"terminal.emv.properties";
			else
				terminalPath = melviRoHome+ "/" + newinstance+ "/" +"properties"+ "/" +"terminal.emv.properties";
			flfils= new File(terminalPath);
			if(flfils.exists()){
				fis = new FileInputStream(flfils);
				terminalprop = new Properties();
				terminalprop.load(fis);
				instance.merchantID = (terminalprop.getProperty("terminal.tag.9F16.value"));
				instance.terminalID = (terminalprop.getProperty("terminal.tag.9F1C.value"));
				// The MID/TID label is shown only when both tags are present and non-blank.
				// Otherwise it is hidden.
				if((instance.merchantID != null && !instance.merchantID.trim().equals("")) && (instance.terminalID != null && !instance.terminalID.trim().equals("")))
				{
					byte [] bystr2=Hex.fromString(instance.merchantID);
					byte [] bystr3=Hex.fromString(instance.terminalID);
					// new String(byte[]) decodes with the platform default charset.
					instance.merchantID=new String(bystr2); 
					instance.terminalID=new String(bystr3); 
					// strip leading zeros from the merchant id
					char[] mid = instance.merchantID.toCharArray();
					int count = 0;
					// Strips leading zeros from the merchant ID only, so "000123" becomes "123"
					// and an all-zero ID becomes empty. The terminal ID keeps its zeros.
					while (count < instance.merchantID.length() && mid[count] == '0') {
						count++;
					}
					instance.merchantID = (count == 0) ? instance.merchantID : instance.merchantID
							.substring(count);
					instance.jlbmerchantid.setVisible(true);
					instance.jlbmerchantid.setText("<html>MID :&nbsp "+instance.merchantID+"&nbsp TID :&nbsp "+instance.terminalID+"</html>");
				}
				else
					instance.jlbmerchantid.setVisible(false);
			}
			else
				instance.jlbmerchantid.setVisible(false);
		} catch (Exception tmex) {
			
			// Any failure is only printed, and the label's visibility stays as it was.
			tmex.printStackTrace();
		}
		finally{
			try{
				if(fis!=null)
					fis.close();
			}catch(Exception r){}
		}
	}
    
   
    /**
	 * @purpose It is used for storing card type,need to use particularly with one file called "language.properties"
	 * @param getinstance123(instant number)
	 * @param newinstance(instant name)
	 * @param value(wic card selected or not)
	 */
    public void languagepropsloadfile( int getinstance123, String newinstance,boolean value,String pinpad123)
	{
		String lanproperfile = null;
		Properties props1 = new Properties();
		
		if (getinstant123 == 0) {
			lanproperfile = melviRoHome+ "/" +"properties"+ "/" +"language.properties";
		} else {
			lanproperfile = melviRoHome+ "/" + newinstance+ "/" +"properties"+ "/" +"language.properties";
		}
		try {
			
			// If the file is missing or unreadable, the IOException is swallowed and nothing is
			// written.
			props1.load(new FileInputStream(lanproperfile));
			if(value)
			{
				 props1.setProperty("en.301","NOT A WIC CARD");
				 props1.setProperty("en.302","WIC OUT OF STATE");
				 props1.setProperty("en.303","RETURN TO CLINIC");
				 props1.setProperty("en.304","INVALID PIN");
				 props1.setProperty("en.305","TOO MANY RETRIES");
				 props1.setProperty("en.306","UPDATE ABORTED");
				 props1.setProperty("en.307","ACCEPT CHANGES?");
				 props1.setProperty("en.308","ENTER OR CANCEL");
				 props1.setProperty("en.309","CHANGES ACCEPTED");
				 props1.setProperty("en.30A","UPDATING CARD");
				 props1.setProperty("en.30B","CANCELLED");
				 props1.setProperty("en.30C","CARD NOT UPDATED");
				 props1.setProperty("en.currency.826", "\u00a3");
			}
			else{
				props1.remove("en.301");
				 props1.remove("en.302");
				 props1.remove("en.303");
				 props1.remove("en.304");
				 props1.remove("en.305");
				 props1.remove("en.306");
				 props1.remove("en.307");
				 props1.remove("en.308");
				 props1.remove("en.309");
				 props1.remove("en.30A");
				 props1.remove("en.30B");
				 props1.remove("en.30C");
				 // Only these four pinpad names get the text "GBP" for currency 826. All others
				 // get the pound sign. A null pinpad123 throws here, because only IOException is
				 // caught.
				 if(pinpad123.equals("Dione secura UPT") || pinpad123.equals("Dione xtreme") || pinpad123.equals("Dione secura") || pinpad123.equals("Dione xplorer"))
					 props1.setProperty("en.currency.826","GBP");
				 else
					 props1.setProperty("en.currency.826", "\u00a3");
			}
			// store rewrites the whole file, so its original comments and key order are lost.
			props1.store(new FileOutputStream(lanproperfile), null);
		} catch (IOException e) {
		}
	}
    

}
