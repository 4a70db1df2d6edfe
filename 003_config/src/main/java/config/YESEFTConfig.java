package config;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
	Configuration window: getting, saving and editing the configurations.
 */

class YESEFTConfig extends JFrame{

	JPanel c5,c2,c3;JButton b1;
	JPanel buttons;
	JButton jbOk;
	JButton jbApply;
	JButton jbCancel;
	JLabel picture;
	Common common = new Common(); 
	/**
	 * This is static, so every YESEFTConfig window shares this one TabbedPane.
	 */
	static TabbedPane tabbpane = new TabbedPane(); 	 
	Instance instance = new Instance();
	YESEFTConfiguration config1 = new YESEFTConfiguration(); 
	Configuration myConfig=new Configuration();
	Configuration myConfig1=new Configuration();
	String s;Boolean Vx670Printer;String Classpath,BaseDir;
	Boolean printreciept,sendtrans;int Envirindex;Object Printer;int getinstant;
	Boolean Enable,Disable,extendedDebug,Mode,Ask;
	String Timeout,CheckedCard;Boolean Combined,Referral;String Port,InputDir;
	String OutputDir;int InterfaceMethod;String Recieptdir,RecieptWidth,RecieptPort;
	Boolean SendReciept,FullScreen,AlwaysTop;String Top,Left;Color Colour;
	String Cfont,LogoFile,Cimage;Boolean UseAvs,Details;int RuleIndex;
	String EvtHost,EvtPort,Deltrans,Result="No Card Reader"; 
	Color obj;
	String Left1,Top1;
	int EvtPort1,Deltrans1,RecieptWidth1,RecieptPort1,Port1,CheckedCard1,Timeout1;
	int Referralmode;
	Boolean Autoupgrad,CheckedUpgrad,Extendpin;
	Object guipinpad;
	int getinstant123;
	String port12="";
	String selectdPinpadport;
	String port121=" ";
	String Protermport12,Protermport121,Selectedpinpad;
	String Selectedcomport1="";
	String Selectedcomport2="";
	int pinPadport;
	String txpinpadport,setPinpadport;
	Container jc;
	GridBagConstraints c=new GridBagConstraints();
	String melviRoHome=null;
	XMLConfigurationWriter writer;
	/**
	 * Boolean fields without an initializer start as null, not false. Unboxing one before it is
	 * assigned throws NullPointerException.
	 */
	Boolean allowSplit12 ;
	Boolean showConfirm12 ;
	int windowSize;
	Object windoesize;
	String backGround="";
	Color Colour123;
	boolean checkReceiptDirUnique;
	boolean checkReceiptPortUnique;
	boolean checkInterfacePortUnique;
	boolean checkInputDirUnique;
	boolean checkOutputDirUnique;
	boolean checkCardTimetiout;
	boolean checkComPort=true;
	int instanceCount ;
	String Pinpadport12;
	Boolean amtConfReq ;
	Boolean askCashBack ;
	Boolean creditOnly ;
	Object language;
	Object country;
	String osname=null;
	String command=null;
	public YESEFTConfig yeseftconfig2 ;
	String acceptsignatureValue="";
	/**
	 * These public static fields are shared by all instances and can be changed from outside the
	 * class.
	 */
	public static Boolean tranreultmandatory=false;
	boolean  checkIpAddress; 
	boolean checkIpvalidator=false;
	
	String sslvalue ="";
	String valueipaddress ="";
	String PreceedeNumber;
	private static final String IP_ADDRESS_RE =
	       "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";

	String targetURL;
	String standbyURL;
	String checkTargetURL;
	String checkStandbyURL;
	String targetURI_Eft;
	String targetURI_Epos;
	String accountSelection = "";
	String autoSensing = "";
	Boolean merchantID=true;
	Boolean merchantReceiptFlag=true;
	int amountUnit;
	int cashbackAndGratuity;
	Boolean presetNoFlag=false;
	Boolean printDuplicateReceipt=false;
	boolean checkPresetNoFlag=true;
	Boolean custReceiptPrompt=true;
	int eposReceiptTimeout;
	String readReceiptFile;
	int readReceiptPort;
	Boolean checkReadReceipt;
	Boolean readReceipt;
	public static String VersionForCountry = "";

	public static boolean Candaflag=false;
	public static boolean USAflag=false;
	public static boolean Hospitalityflag=false;
	String numberOfLogFiles;
	boolean ValidnumberOfLogFiles=false;

	/**
	 * Keeps the given window and passes the same reference on to this window's Instance.
	 */
	public void setreference(YESEFTConfig guiObj){
		yeseftconfig2=guiObj;
		instance.setrefernceofyeseftconfig(yeseftconfig2);
	}

}
