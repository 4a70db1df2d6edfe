package yes.util;

import JDUN.DialUpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * A singleton class used to connect to the network by dial-up
 */
public class NetConnector {
	private static NetConnector connector = null;
	private DialUpManager dum = null;	
	private Properties properties = null;

	/**
	 * Loads the dialer properties and creates the dialup manager
	 */
	private NetConnector(){
		System.out.println("Creating instance of NetConnector");
		FileInputStream dialerInputStream = null;
		try {
			String propertiesDir = System.getProperty("conf.dir");
			String fileName = "";
			if (propertiesDir == null || propertiesDir.equals("")) {
				propertiesDir = "./properties";
				fileName = propertiesDir+"/dialer.properties";
			} else {
				fileName = propertiesDir+"/dialer.properties";
			}
			File dialerPropertyFile = new File(fileName);
			dialerInputStream = new FileInputStream(dialerPropertyFile);
			properties = new Properties();
			properties.load(dialerInputStream);
		} catch (Exception ex) {
			properties = null;
		} finally {
			try{
				if (dialerInputStream != null) {
					dialerInputStream.close();
				}
			}catch(IOException ioe){}
		}

		//create the dialup manager instance
		try{
			dum = new DialUpManager();
		} catch(Throwable t) {
			System.out.println("Unable to create DialUpManager "+t.getMessage());
			t.printStackTrace();
			dum = null;
		}
		System.out.println("Instance creation complete");
	}

	/**
	 * Implementation of the getInstance method to implement the singleton property.
	 * Calls the constructor if an instance has not been created.
	 * 
	 * @return the single instance
	 */
	public static synchronized NetConnector getInstance(){
		System.out.println("Inside NetConnector.getInstance()");
		if (connector == null){
			connector = new NetConnector();
		}
		return connector;
	}

	/**
	 * Connect the device to the network
	 * 
	 * @return true if a connection is available or was dialed successfully
	 */
	public synchronized boolean connect(){
		System.out.println("Inside NetConnector.connect");
		if (dum == null) {
			System.out.println("Dialup Manager is null");
			return false;
		}else if (properties == null) {
			System.out.println("properties is null");
			return false;
		} else  {		
			Object[] names = properties.keySet().toArray();
			Arrays.sort(names);			
			for(int i=0;i<names.length;i++){
				if (dum.isEntryConnected(properties.getProperty((String)names[i]))) {
					//if a connection is already available
					return true;
				} else {
					//dial the network
					System.out.println("Dialing "+properties.getProperty((String)names[i]));
					int retVal = dum.dialEntrySynchronous(properties.getProperty((String)names[i]));
					if(retVal == 0){
						return true;
					}else{
						System.out.println("Attemp to dial results in error "+retVal);
					}
				}
			}
		}
		return false;
	}
}
