/*
 * Exposes a build number and a dotted release string, and its main writes the build number to
 * version.txt in the working directory.
 */
package yes.yeseft;

import java.io.FileOutputStream;

public class Version {

	public static String version="3801";
	
	public static String getVersion() {
		
		return version;
	}
	
	public static String getEVTVersion() {
		
		return "3.8.0.1";
	}
	
	
	
	public static void main(String argv[]) {
		
		try (FileOutputStream fos=new FileOutputStream("version.txt")) {
			
			fos.write(Version.getVersion().getBytes());
			
		} catch(Exception e) {
			e.printStackTrace();
			// Exit status 1 tells the calling process that the write failed.
			System.exit(1);
			
		}
		
		
	} 
	
	
}
