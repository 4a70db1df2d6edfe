package config;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.swing.JFrame;

// Reads the terminal properties of an instance, works out which PIN pad or card reader
// is configured, and stores the selected PIN pad and COM port settings.
class YESEFTConfig extends JFrame
{
	 /**
	  * Holds the display name chosen by getSelectedpinpad; getComport compares it to "Sagem", so
	  * getSelectedpinpad must run first or this is still null.
	  */
	 String Selectedpinpad;
	 String Selectedcomport1="";
	 String Selectedcomport2="";
	 String melviRoHome=null;
	 String acceptsignatureValue="";
	 String sslvalue="";
	 String accountSelection="";
	 String PreceedeNumber;
	 String autoSensing="";
	 /**
	  * Working value for getSelectedpinpad; it starts as and is reset to "No Card Reader" so every
	  * lookup begins from the same default.
	  */
	 String Result="No Card Reader";

	 /**
	  * Maps the reader classes named in an instance's terminal.properties to a display name and
	  * stores it in Selectedpinpad. A file that cannot be read leaves props empty, and the result
	  * is "No Card Reader".
	  */
	 public void getSelectedpinpad(int w)
	 {
		 
		 FileInputStream fis = null;
		 String newinstance1="";
		 String typecontacless="";
		 // Instance folders use two digits, so w=3 gives INSTANCE_03 and w=12 gives INSTANCE_12.
		 if (w < 10)
		 {
			 newinstance1="INSTANCE_0"+w;
		 }
		 else
		 {
			 newinstance1="INSTANCE_"+w;
		 }
		 Properties props;
		 // Instance 0 reads the properties directly under melviRoHome, with no INSTANCE_ folder.
		 if(w==0)
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
			 
		 }
		 else
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/" +newinstance1+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
		 }		 


		 String desc = props.getProperty("smartCardReader.class");
		 
		 // Each dot-separated part of the class name is checked on its own. Result is overwritten
		 // on every match, so a later matching part wins.
		 if(desc!=null&&desc.length()>0)
		 {
			
			StringTokenizer st = new StringTokenizer(desc, ".");
			int length = st.countTokens();
			String array[] = new String[length];

			int i = 0;
			while (st.hasMoreTokens()) 
			{
				String str = st.nextToken();
				array[i] = str;
				i++;
			}
			for(int k=0;k<array.length;k++)
			{
				if(array[k].equals("VerifoneSC5000Driver"))
				{
					Result="Verifone sc5000";
				}
				else if(array[k].equals("Verifone7816IPServerDriver"))
				{
					Result="Verifone VX670";
				}
				else if(array[k].equals("Verifone7816IPClientDriver"))
				{
					Result="Vx810-IP";
				}
				else if(array[k].equals("VerifoneVx7816Driver"))
				{
					Result="Verifone VX810";
			        typecontacless=props.getProperty("Type");
				}
				else if(array[k].equals("DioneDriver"))
				{
					YESEFTConfiguration config = new YESEFTConfiguration();
					try
					{

						FileReader reader  = new FileReader(melviRoHome+"/conf/YESEFTConfiguration.xml");
						config = (YESEFTConfiguration) YESEFTConfiguration.unmarshal(reader);
						reader.close();
					}
					catch(Exception ex)
					{
						System.err.println("Configuration XML file does not exist; creating new configuration...");
					}
					// A combined reader takes precedence over pinpad.name and the no-magstripe
					// flag.
					Boolean Combinedreader=config.getInstanceConfigurationList().getInstanceConfiguration(w).getCombiReader();
					String pinpadName=props.getProperty("pinpad.name");
					if(pinpadName==null)
						pinpadName="";
					String pinpadNoMagStripe=props.getProperty("DioneNoMagStripe.Flag");
					if(pinpadNoMagStripe==null)
						pinpadNoMagStripe="";
					if(Combinedreader.equals(true))
					{
						Result="Dione secura UPT";
					}
					else if(pinpadName.equals("Dione secura"))
					{
						Result="Dione secura";
					}
					else if(pinpadName.equals("Dione xtreme"))
					{
						Result="Dione xtreme";
					}
					else if(pinpadNoMagStripe.equals("Yes"))
					{
						Result="Dione secura UPT No MagStripe";
					}
					else
					{
						Result="Dione xplorer";
					}
				}
				else if(array[k].equals("STSSerialSmartHybridPinPadReaderProtocol"))
				{
					Result="Sagem";
				}
				else if(array[k].equals("TrintechDriver01"))
				{
					Result="Trintech smart 5000";
				}
				else if(array[k].equals("IFPinPad7505"))
				{
					Result="Ingenico 3300";
				}
				else if(array[k].equals("IFPinPad7505"))
				{
					Result="Ingenico 3300";
				}
				else if(array[k].equals("IFPinPad7505Driver"))
				{
					Result="Ingenico 3300";
				}
			}
		 	
		}
		// This second pass runs after the reader-class pass, so any match here replaces the name
		// found from smartCardReader.class.
		String desc1 = props.getProperty("smartCardReader.MacGenInterFaceClass");
		String flagVx700 = props.getProperty("flag_Vx700");
		// flagVx820, flagiPP350 and flagiPP350CTLS all hold pinpad.name; they differ only in the
		// values they are compared against.
		String flagVx820 = props.getProperty("pinpad.name");
		String flagiPP350=props.getProperty("pinpad.name");
		String flagiPP350CTLS=props.getProperty("pinpad.name");
		String flagctls=props.getProperty("Contactless");
		System.out.println("flagVx700......."+ flagVx700);
		System.out.println("flagVx820......."+ flagVx820);
		String flagWORLDPAYUS=props.getProperty("WORLDPAY_USA_DEBIT");
		if(desc1!=null&&desc1.length()>0)
		{
		StringTokenizer st = new StringTokenizer(desc1, ".");
		int length = st.countTokens();
		String array[] = new String[length];

		int i = 0;
		while (st.hasMoreTokens()) 
		{
			String str = st.nextToken();
			array[i] = str;
			i++;
		}
		
		for(int k=0;k<array.length;k++)
		{
			if(array[k].equals("PaymentTechMACDataGen"))
			{
				
				if(flagVx700!=null && (flagVx700).equals("Vx700 for Chase"))
				{
					Result="Vx700 for Chase";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820-XPI-Chase-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820-XPI-Chase";
				}
			   else
				{
					Result="Vx810 for Chase";
				}
			}
			else if(array[k].equals("FDMSMACDataGen"))
			{
				Result="Vx810 for FDMS";
			}
			else if(array[k].equals("MonerisMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820-XPI-Moneris";
				}
				else
				{
					Result="Vx810 for Moneris";
				}
			}
			else if(array[k].equals("USDEBITPaymentTechMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820 for CHASE-US-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820 for CHASE-US";
				}
				else
				{
					Result="Vx810 for CHASE-US-DEBIT";
				}
			}
			else if(array[k].equals("FDMSUSDEBITPaymentTechMACDataGen"))
			{
				if(flagVx820!=null && (flagVx820).equals("VX820-XPI") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="Vx820 for FDMS-US-CTLS";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI"))
				{
					Result="Vx820 for FDMS-US";
				}
				else if(flagWORLDPAYUS != null && (flagWORLDPAYUS).equalsIgnoreCase("true"))
				{
					System.out.println("Result:---   "+Result);
					Result="Vx820 for WORLDPAY-US";
				}
				else
				{
					Result="Vx810 for FDMS-US-DEBIT";
				}
			}
			else if(array[k].equals("GPCMACDataGen"))
			{
				Result="Vx810 for Global";
			}
			else if(array[k].equals("ElavonPaymentTechMACDataGen"))
			{
				
				if(flagVx700!=null && (flagVx700).equals("Vx700 for Elavon"))
				{
					Result="Vx700 for Elavon";
				}
				else if(flagVx700!=null && (flagVx700).equals("Vx700-UK"))
				{
					Result="Vx700-UK";
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI-UK-CTLS") && flagctls!=null && !(flagctls).equals("") && flagctls.equalsIgnoreCase("true"))
				{
					Result="VX820-XPI-UK-CTLS";
					
				}
				else if(flagVx820!=null && (flagVx820).equals("VX820-XPI-UK"))
				{
					Result="VX820-XPI-UK";
				}
				else if (flagVx820 != null && (flagVx820).equals("VX820-XPI"))
				{
					Result = "Vx820 for Elavon";
				}		
				else if(flagiPP350!=null && (flagiPP350).equals("iPP350-UK"))
				{
					Result="iPP350-UK";
				}
				else if(flagiPP350CTLS!=null && (flagiPP350CTLS).equals("iPP350-UK-CTLS"))
				{
					Result="iPP350-UK-CTLS";
				}
				else if(flagiPP350!=null && (flagiPP350).equals("iWL250-IP"))
				{
					Result="iWL250-IP";
				}
				else if(flagiPP350!=null && (flagiPP350).equals("iWL250-IP-CTLS"))
				{
					Result="iWL250-IP-CTLS";
				}
				else 
				{
					Result="Vx810 for Elavon";
				}
				System.out.println("In ElavonPaymentTechMACDataGen condition ::" + Result);
			}
		}
	}
		// Only the names listed here are copied to Selectedpinpad; any other Result becomes "No
		// Card Reader".
		if(Result.equals("Verifone sc5000"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Verifone VX670"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Dione secura UPT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Dione xtreme") || Result.equals("Dione secura")|| Result.equals("Dione xplorer"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Sagem"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Trintech smart 5000"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Ingenico 3300"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Chase"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx700 for Chase"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for FDMS"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Moneris"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Moneris"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Global"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition ::" + Selectedpinpad);
		}else if(Result.equals("Vx820 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition (Vx820)::" + Selectedpinpad);
		}
		else if(Result.equals("Vx700 for Elavon"))
		{
			Selectedpinpad=Result;
			System.out.println("In Elavon condition12 ::" + Selectedpinpad);
		}
		else if(Result.equals("Vx700-UK"))
		{
			Selectedpinpad=Result;
			System.out.println("In Vx700-UK::" + Selectedpinpad);
		}
		else if(Result.equals("Vx820 for CHASE-US-CTLS"))
		{
			System.out.println("inside vx820 chase -us -dedit-ctls");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for CHASE-US-DEBIT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for CHASE-US"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for FDMS-US-CTLS"))
		{
			System.out.println("inside vx820 FDMS -us -dedit-ctls");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for FDMS-US"))
		{
			System.out.println("inside vx820 FDMS -us -dedit");
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820 for WORLDPAY-US"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810 for FDMS-US-DEBIT"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx810-IP"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Verifone VX810"))
		{
			// Any value for the Type property, even an empty one, gives the contactless name. It
			// is null when the key is absent or when the reader class was not
			// VerifoneVx7816Driver.
			if(typecontacless!=null)
			{
				Selectedpinpad="VX810 ContactLess";
			}
			else
			{
				Selectedpinpad=Result;
			}
		}
		else if(Result.equals("VX820-XPI-UK"))
		{
			System.out.println("inside this......VX820-XPI-UK");
			Selectedpinpad=Result;
		}
		else if(Result.equals("VX820-XPI-UK-CTLS"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Chase"))
		{
			System.out.println("inside this......VX820-XPI-Chase"+Result);
			Selectedpinpad=Result;
		}
		else if(Result.equals("Vx820-XPI-Chase-CTLS"))
		{
			System.out.println("inside this......VX820-XPI-Chase-CTLS"+Result);
			Selectedpinpad=Result;
		}
		else if(Result.equals("iPP350-UK"))
		{
			Selectedpinpad=Result;
			System.out.println("iPP350-UK::" + Selectedpinpad);
		}
		else if(Result.equals("iPP350-UK-CTLS")){
			Selectedpinpad=Result;
			System.out.println("iPP350-UK-CTLS::" + Selectedpinpad);
		}
		else if(Result.equals("iWL250-IP"))
		{
			Selectedpinpad=Result;
		}
		else if(Result.equals("iWL250-IP-CTLS"))
		{
			Selectedpinpad=Result;
		}
		else
		{
			Selectedpinpad="No Card Reader";
		}
		// reset for the next lookup
		Result="No Card Reader";

				
	 }

	 Instance instance = new Instance();

	 YESEFTConfiguration config1 = new YESEFTConfiguration();

	 String valueipaddress="";

	 /**
	  * Reads the port, IP and option settings of instance w. Call getSelectedpinpad first, because
	  * the port split depends on Selectedpinpad.
	  */
	 public void getComport(int w)
	 {
		 FileInputStream fis = null;
		 String newinstance1="";

		 if (w < 10)
		 {
			 newinstance1="INSTANCE_0"+w;
		 }
		 else
		 {
			 newinstance1="INSTANCE_"+w;
		 }
		 Properties props;
		 if(w==0)
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
			 
		 }
		 else
		 {
				 props = new Properties();
				 try
				 {
					 fis = new FileInputStream(melviRoHome+"/" +newinstance1+"/properties/terminal.properties");
					 props.load(fis);
				 }
				 catch (IOException ioe)
				 {
			 
				 }
				 finally
				 {
					 try 
					 {
						if (fis != null)
					 	{
							 fis.close();
					 	}
					 } catch (Exception e) {}
				 }
		 }
			 

		 // These fields become null when their key is missing, which replaces the "" they were
		 // initialised with.
		 PreceedeNumber = props.getProperty("preceedenumber");
		 String desc1 = props.getProperty("smartCardReader.port");
		 valueipaddress = props.getProperty("smartCardReader.IP.address");
		 sslvalue = props.getProperty("smartCardReader.ssl.authenticate.client");
		 acceptsignatureValue=props.getProperty("acceptsignature.flag");
		 accountSelection=props.getProperty("AccountSelection");
		 autoSensing=props.getProperty("autoSensingComPort");
		 // The IP port is parsed only when it is present and non-empty. It must be a decimal
		 // integer, or Integer.parseInt throws NumberFormatException.
		 if(props.getProperty("smartCardReader.IP.port")!=null&&!props.getProperty("smartCardReader.IP.port").equals(""))
		 {
			 instance.xpinpadport=Integer.parseInt(props.getProperty("smartCardReader.IP.port"));
		 }

		 // the Sagem reader uses two comma-separated ports
		 if(Selectedpinpad.equals("Sagem"))
		 {
			 // smartCardReader.port must hold two values such as "COM1,COM2", which gives
			 // Selectedcomport1 "COM1" and Selectedcomport2 "COM2".
			 String ctr[]=desc1.split(",");
			 Selectedcomport1=ctr[0];
			 Selectedcomport2=ctr[1];
		 }
		 else
		 {
			 Selectedcomport1=desc1;
			 Selectedcomport2=""; 
		 }
	 }


}
