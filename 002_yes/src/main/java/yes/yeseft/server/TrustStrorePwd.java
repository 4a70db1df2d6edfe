/*
 * Derives a trust store password from the random number stored in evtkm.properties under
 * MELVIRO_HOME/properties, or under the current directory when MELVIRO_HOME is unset. The stored
 * value is Base64-decoded and hashed with SHA-1, and the hex text of the first four digest bytes
 * is followed by "***". Null is returned when the decoded value is blank or "0", or when an
 * exception reaches the outer catch.
 */
package yes.yeseft.server;

import java.io.FileInputStream;
import java.util.Properties;

import yes.util.Base64;
import yes.util.Hex;
import yes.util.SecurityUtils;

public class TrustStrorePwd
{
	public String generateTrustStorePassword ()
	{
		FileInputStream fis = null;
		String trustStorePassword = null;
		String oldRandomNo = null;

		try
		{
			String melviroHome = System.getProperty("MELVIRO_HOME");

			if(melviroHome == null){
				melviroHome = ".";
			}

			String evtProps = melviroHome + "/properties/evtkm.properties";

			Properties prop = new Properties();

			// A failed load is only logged, so execution continues with empty properties.
			try{
				fis = new FileInputStream (evtProps);
				prop.load (fis);
			}
			catch(Exception ex){
				ex.printStackTrace ();

				try{
					fis.close ();
				}
				catch(Exception ex1){
					//Nothing needs to be done, just continue
				}
			}

			// A missing property falls back to "0", which still goes through Base64.decode like
			// any stored value.
			String currentBase64RandomNo = prop.getProperty ("CurrentRandomNumber", "0");

			if(currentBase64RandomNo!=null && !currentBase64RandomNo.trim().equals (""))
				oldRandomNo = new String(Base64.decode (currentBase64RandomNo));

			trustStorePassword = pwdForTrustStore (oldRandomNo);
		}
		catch(Exception ex){
			System.out.println("Enter in exception(generatePassword)");
			ex.printStackTrace ();
		}
		finally{
			try{
				if(fis != null){
					fis.close ();
				}
			}
			catch(Exception ex2) {
                //Nothing needs to be done
            }
		}

		return trustStorePassword;
	}

	private String pwdForTrustStore (String oldRandomNo)
	{
		String pwdStr = null;

		// Checked against the decoded text.
		if(oldRandomNo!=null && !oldRandomNo.trim().equals ("") && !oldRandomNo.equals ("0")){
			byte[] byArry = SecurityUtils.getHash (oldRandomNo.getBytes (), "SHA-1");

			byte[] fourByte = Hex.copy (byArry, 0, 4);

			String tempStr = Hex.toString (fourByte);

			pwdStr = tempStr+"***";
		}

		return pwdStr;
	}
}
