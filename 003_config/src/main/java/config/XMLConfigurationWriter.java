/*
 * Keeps a YESEFT XML configuration in memory and writes Configuration objects into it. The
 * constructor loads the file once. Each writeConfig call finds or creates the shared entry with
 * instance id 0 and the entry for the requested instance, copies values into them, then rewrites
 * the whole file. Shared settings such as EVT host and upgrade flags go into the id 0 entry.
 * Per-terminal settings such as printer, ports and receipt options go into the instance entry, and
 * for instance 0 both are the same object.
 */
package config;

import yes.yeseft.server.plugins.objects.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class XMLConfigurationWriter implements ConfigurationWriter {

	private String configFile;
	/**
	 * This in-memory model is marshalled in full on every write, so edits from earlier calls on
	 * the same writer are saved again each time.
	 */
	private YESEFTConfiguration config;
	public XMLConfigurationWriter(String xmlConfigFile) {
		this.configFile = xmlConfigFile;
		try (FileReader reader = new FileReader(xmlConfigFile)) {
			config = YESEFTConfiguration.unmarshal(reader);
		} catch (Exception ex) {
			// File.length returns 0 for a missing file, so a missing or empty file starts a fresh
			// configuration. A non-empty file that fails to parse throws instead, so the next
			// write cannot replace it with a blank one.
			if (new File(xmlConfigFile).length() > 0) {
				throw new IllegalStateException("Configuration XML file could not be read: " + xmlConfigFile, ex);
			}
			ex.printStackTrace();
			System.err.println("Configuration XML file does not exist; creating new configuration...");
			config = new YESEFTConfiguration();
			InstanceConfigurationList list = new InstanceConfigurationList();
			config.setInstanceConfigurationList(list);
		}
	}
	
	public void writeConfig(Configuration configuration, int instance) {
		InstanceConfiguration instanceConfig = null;
		InstanceConfiguration defaultConfig = null;
		
		// For a non-zero instance the loop runs to the end, so if ids repeat, the last matching
		// entry and the last id 0 entry win. For instance 0 it stops at the first id 0 entry,
		// which serves as both.
		for(int i=0;i<config.getInstanceConfigurationList().getInstanceConfigurationCount();i++){
			if(config.getInstanceConfigurationList().getInstanceConfiguration(i).getInstanceId()==instance){
				instanceConfig = config.getInstanceConfigurationList().getInstanceConfiguration(i);
			}
			if(config.getInstanceConfigurationList().getInstanceConfiguration(i).getInstanceId()==0){
				defaultConfig = config.getInstanceConfigurationList().getInstanceConfiguration(i);
				if(instance==0){
					instanceConfig = defaultConfig;
					break;
				}
			}
		}
		
		// Example: with an empty list and instance 3, this appends an id 0 entry and the next
		// block appends an id 3 entry, giving [0, 3].
		if(defaultConfig==null){
			defaultConfig = new InstanceConfiguration();
			config.getInstanceConfigurationList().addInstanceConfiguration(defaultConfig);
			defaultConfig.setInstanceId(0);
			if(instance==0){
				instanceConfig = defaultConfig;
			}
		}
		
		if(instanceConfig==null){
			instanceConfig = new InstanceConfiguration();
			config.getInstanceConfigurationList().addInstanceConfiguration(instanceConfig);
			instanceConfig.setInstanceId(instance);
		}

		// Values are copied before the file is written; if copying throws, nothing is saved.
		setProperties(configuration, defaultConfig, instanceConfig);
		
		persistConfig();
	}

	/**
	 * Writes the configuration back to the XML file.
	 */
	private void persistConfig() {
		// FileOutputStream replaces the file's contents. Any failure is rethrown as
		// IllegalStateException, so the caller learns the save did not complete.
		try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(configFile))) {
			  config.marshal(writer);
			} catch (Exception ex) {
			  System.err.println("Error in writing XML cofiguration file...");
			  ex.printStackTrace();
			  throw new IllegalStateException("Error in writing XML configuration file", ex);
			}
	}

	/**
	 * Copies the values from the configuration into the default and instance entries.
	 * @param configuration
	 * @param defaultConfig
	 * @param instanceConfig
	 */
	private void setProperties(Configuration configuration, InstanceConfiguration defaultConfig,
			InstanceConfiguration instanceConfig) {
		// These four values are copied only when the call with an empty or zero argument returns
		// something other than that argument. Otherwise the value already in the XML is kept.
		if (!configuration.getClassPath("").equals("")) {
			defaultConfig.setClassPath(configuration.getClassPath(""));
		}
		if(configuration.getDeleteTransAfterMin(0)!=0){
			defaultConfig.setDeleteTransAfterMin(configuration.getDeleteTransAfterMin(30));
		}
		if (configuration.getEVTPort(0) != 0) {
			defaultConfig.setEVTPort(configuration.getEVTPort(9000));
		}
		if(!configuration.getEVTHost("").equals("")){
			defaultConfig.setEVTHost(configuration.getEVTHost("localhost"));
		}
		// The install directory resolved here also becomes the argument for the input, output and
		// receipt directories and the logo path below.
		String yesPayhome = System.getenv("MELVIRO_HOME");
		if(yesPayhome == null){
			yesPayhome = "c:/YESEFT";
		}
                // The properties directory is overwritten on every write.
                defaultConfig.setPropertiesDir(configuration.getBaseDirectory(yesPayhome));
		
		// The argument passed for transaction-result-mandatory follows the YESEFTConfig flag.
		if(YESEFTConfig.tranreultmandatory){
			defaultConfig.setTransactionResultMandatory(configuration.getTransactionResultMandatory(true));
		}else{
			defaultConfig.setTransactionResultMandatory(configuration.getTransactionResultMandatory(false));
		}
		
		// Unlike the four values above, every setter from here on is called on every write, each
		// with the getter's result for the literal argument shown.
		defaultConfig.setAllowSplit(configuration.getAllowSplit(false));
		defaultConfig.setShowConfirmTxnScreen(configuration.getShowConfirmTxnScreen(false));
		defaultConfig.setAutoUpgrade(configuration.getAutoUpgrade(false));
		defaultConfig.setCheckUpgrade(configuration.getCheckUpgrade(false));
		
		instanceConfig.setPrinter(configuration.getPrinter("HP LaserJet 6L"));
		instanceConfig.setPrintReceiptFlag(configuration.getPrintReceiptFlag(false));
		instanceConfig.setVx670printerFlag(configuration.getVx670printerFlag(false));
		instanceConfig.setEnvironment(configuration.getEnvironment(1));
		instanceConfig.setLanguage(configuration.getLanguage("en"));

		// The country argument depends on YESEFTConfig.USAflag as written: "United Kingdom" when
		// set, "GB" otherwise.
		if (YESEFTConfig.USAflag) {
			instanceConfig.setCountry(configuration.getCountry("United Kingdom"));
		} else {
			instanceConfig.setCountry(configuration.getCountry("GB"));
		}

		instanceConfig.setTimeout(configuration.getCardInactivityTimeout(30));
		instanceConfig.setCheckCardTimeout(configuration.getCheckCardTimeout(10));
		instanceConfig.setUPTTerminal(configuration.isUptTerminal(false));
		instanceConfig.setAskGratuity(configuration.askGratuity(false));
		instanceConfig.setAlwaysOnTop(configuration.getAlwaysOnTop(false));
		instanceConfig.setBackGroundColor(configuration.getBackGroundColor(""));
		instanceConfig.setCombiReader(configuration.isCombiReader(false));
		instanceConfig.setDebug(configuration.getDebug(false));
		instanceConfig.setDisableCancel(configuration.getDisableCancel(false));
		instanceConfig.setFontName(configuration.getFontName("Arial"));
		instanceConfig.setFullScreen(configuration.getFullScreen(false));
		String reciptDir = yesPayhome;
		instanceConfig.setInputDir(configuration.getInputDir(reciptDir));
		instanceConfig.setOutputDir(configuration.getOutputDir(reciptDir));
		instanceConfig.setInterfaceMethod(configuration.getInterfacingMethod(0));
		instanceConfig.setLeft(configuration.getLeft("270"));
		String logoFile = yesPayhome + "/melviro_logo.jpg";
		instanceConfig.setLogoFile(configuration.getLogoFile(logoFile));
		instanceConfig.setPINByPass(configuration.getPINByPass(false));
		instanceConfig.setPort(configuration.getRequestPort(10000));
		instanceConfig.setReceiptDir(configuration.getReceiptDir(reciptDir));
		instanceConfig.setReceiptPort(configuration.getReceiptPort(0));
		instanceConfig.setReceiptWidth(configuration.getReceiptWidth(36));
		instanceConfig.setSendReceipt(configuration.getSendReceipt(false));
		instanceConfig.setTop(configuration.getTop("200"));
		instanceConfig.setWatermark(configuration.getWatermark(""));
		
		instanceConfig.setAvsDetailsMandatory(configuration.getAvsDetailsMandatory(true));
		instanceConfig.setUseAvsRules(configuration.getUseAvsRules(false));
		instanceConfig.setAvsRuleIndex(configuration.getAvsRuleIndex(0));
		instanceConfig.setNextReceiptNumber(configuration.getNextrecieptno(1));
		instanceConfig.setReferralMode(configuration.getReferralMode(1));
		instanceConfig.setExtendedPinMessage(configuration.getExtendPinMessage(false));
		instanceConfig.setPinPadPort(configuration.getPinPadPort(5000));
		instanceConfig.setWindowsSize(configuration.getWindowsSize(100));
		instanceConfig.setExtendedDebug(configuration.getExtendedDebug(false));
		instanceConfig.setUSACreditDebit(configuration.getUSACreditDebit(false));
		instanceConfig.setCardNoHashValue(configuration.getCardNoHashValue(true));
		instanceConfig.setAmountConfirmRequired(configuration.getAmountConfirmRequired(false));
		instanceConfig.setAskCashBack(configuration.getAskCashBack(false));
		instanceConfig.setCreditOnly(configuration.getCreditOnly(false));
		instanceConfig.setMerchantID(configuration.getMerchantID(false));
		instanceConfig.setPrintMerchantReceipt(configuration.getPrintMerchantReceipt(false));
		instanceConfig.setAmountUnit(configuration.getAmountUnit(1));
		instanceConfig.setCashbackAndGratuity(configuration.getCashbackAndGratuity(1));
		instanceConfig.setCustRecepitPrompt(configuration.getCustRecepitPrompt(true));
		instanceConfig.setPrintDuplicateReceipt(configuration.getPrintDuplicateReceipt(false));
		instanceConfig.setPresetNoFlag(configuration.getPresetNoFlag(false));
		instanceConfig.setCheckReadReceipt(configuration.getCheckReadReceipt(false));
		instanceConfig.setReadReceipt(configuration.getReadReceipt(true));
		instanceConfig.setReadReceiptFile(configuration.getReadReceiptFile("E:/YESEFT/ReceiptBackup/"));
		instanceConfig.setReadReceiptPort(configuration.getReadReceiptPort(6000));
		instanceConfig.setEposReceiptTimeOut(configuration.getEposReceiptTimeOut(10));
		instanceConfig.setNumberOfLogFiles(configuration.getNumberOfLogFiles(20));
	}

	/**
	 * Writes the configuration as the default instance (0).
	 * @param configuration
	 */
	public void writeConfig(Configuration configuration) {
		// Instance id 0 makes the default and instance entries the same object, so all settings
		// land in one entry.
		writeConfig(configuration, 0);
	}
        public static void main(String[] args ){
             String melviRoHome = null;
                melviRoHome = System.getenv("MELVIRO_HOME");
                if(melviRoHome == null){
                        melviRoHome = "c:/YESEFT";
                }

        }
}
