package config;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the current application version to version.txt in the MELVIRO_HOME directory.
 */
public class Version {

	private String melviRoHomeVersion = "";
	FileOutputStream fos = null;
	public Version() {
		melviRoHomeVersion = System.getenv("MELVIRO_HOME");
		if(melviRoHomeVersion == null){
			melviRoHomeVersion = "c:/YESEFT";
		}
		try{
			fos = new FileOutputStream(melviRoHomeVersion + "/version.txt");
			fos.write(yes.yeseft.Version.getVersion().getBytes());
		}catch (Exception e) {
			System.out.println(e.getMessage());
		} 
		finally{
			try{
				if (fos != null) {
					fos.close();
				}
			}catch (IOException e) {
				//nothing to do here
			}
		}
	}
	

}
