/*
 * Checks logins against, and edits, a user-to-password properties file at <install
 * dir>/properties/configuser.properties, where the install dir is MELVIRO_HOME or c:/YESEFT. Every
 * method loads the file anew through CProperties, so each check sees the last saved state, and
 * saves and deletes write the whole file back. The directory is cached in melviroHome_g:
 * CheckUserExist re-reads the environment on each call, while the other methods do so only while
 * the field is still empty.
 */
package config;

public class UserManagement {

        String melviroHome_g = "";


	/**
	 * Method to check any user exist
	 * @param Usr - String
	 * @return boolean
	 */
	public boolean CheckUserExist(String Usr) {
		
		melviroHome_g = System.getenv("MELVIRO_HOME");
		if(melviroHome_g == null || melviroHome_g.equals("")){
			melviroHome_g = System.getenv("MELVIRO_HOME");
			if(melviroHome_g == null || melviroHome_g.equals("")){
				melviroHome_g = "c:/YESEFT";
			}
		}
                String nFile = melviroHome_g + "/properties/configuser.properties";
		CProperties someProperties = new CProperties();
		someProperties.load(nFile);
		
		return someProperties.getUserExistCheck(Usr);
	}

	/**
	 * Method to check administrator login 
	 * @param Usr - String
	 * @param enteredPassword - String
	 * @return boolean
	 */
	public boolean CheckAdminLogin(String Usr, String enteredPassword) {
		// Only these three exact spellings are accepted; any other, such as "AdminIstrator",
		// returns false without reading the file. Stored keys are tried in the order
		// Administrator, ADMINISTRATOR, administrator, reloading the file each time, and the first
		// whose value matches the entered text ignoring case returns true.
		boolean AdminLogin = false;
		String fromFilePassword = "";
		if ((Usr.equals("Administrator")) || (Usr.equals("ADMINISTRATOR")) || (Usr.equals("administrator")) ) {
				fromFilePassword = getUserPassword("Administrator");
				if (fromFilePassword.equalsIgnoreCase(enteredPassword)) {
					AdminLogin = true;
					return AdminLogin;
				}

				fromFilePassword = getUserPassword("ADMINISTRATOR");
				if (fromFilePassword.equalsIgnoreCase(enteredPassword)) {
					AdminLogin = true;
					return AdminLogin;
				}

				fromFilePassword = getUserPassword("administrator");
				if (fromFilePassword.equalsIgnoreCase(enteredPassword)) {
					AdminLogin = true;
					return AdminLogin;
				}
				AdminLogin = false;
		}
		return AdminLogin;
	}
	
    /**
     * Method to check user login 
     * @param user
     * @param enteredPassword
     * @return true if the stored password matches the entered one
     */
    public boolean checkUserLogin(String user , String enteredPassword){
    	boolean adminLogin = false;
    	String fromFilePassword = "";
    	// A null or empty user gives false without reading the file. Otherwise the stored value is
    	// compared ignoring case.
    	if(user != null && !user.equals("")){
    		fromFilePassword = getUserPassword(user);
			if (fromFilePassword.equalsIgnoreCase(enteredPassword)) {
				adminLogin = true;
				return adminLogin;
			} else{
				adminLogin = false;
				return adminLogin;
			}
    	} else{
    		adminLogin = false;
    	}
    	return adminLogin;
    }
	
	public String getUserPassword(String Usr) {
		if(melviroHome_g.equals("")){
			melviroHome_g = System.getenv("MELVIRO_HOME");
			if(melviroHome_g == null || melviroHome_g.equals("")){
				melviroHome_g = "c:/YESEFT";
			}
		}
		String nFile = melviroHome_g + "/properties/configuser.properties";
		CProperties someProperties = new CProperties();
		someProperties.load(nFile);
		return someProperties.getValue(Usr);
	}

	public boolean CheckOthersLogin(String Usr, String enteredPassword) {
		boolean CheckOthersLogin = false;
		String fromFilePassword = getUserPassword(Usr);
				// Unlike the other checks, this comparison is case-sensitive. enteredPassword must
				// be non-null, since equals is called on it.
				if (enteredPassword.equals(fromFilePassword)) {
					CheckOthersLogin = true;
				}
		return CheckOthersLogin;
	}

	/**
	 * Method to persist the user details in the properties file
	 * @param Usr - String
	 * @param pswd - String
	 * @return boolean
	 */
	public boolean saveUserPassword(String Usr, String pswd) {
		boolean saveUserPassword = false;
		if (melviroHome_g.equals("")) {
			melviroHome_g = System.getenv("MELVIRO_HOME");
			if (melviroHome_g == null || melviroHome_g.equals("")) {
				melviroHome_g = "c:/YESEFT";
			}
		}
		String nFile =null;
        nFile = melviroHome_g+ "/properties/configuser.properties";
		CProperties someProperties = new CProperties();
		someProperties.load(nFile);
		CProperty prop = new CProperty();
		prop.key = Usr;
		// The stored value is the SHA-1 hash, from SecurityUtils, of the password with a fixed
		// suffix appended. The method returns true once save returns.
		String hash = SecurityUtils.getHash(pswd+"C1DF2E0F36FD02355E53", "SHA-1");

		prop.value = hash;
		someProperties.add(prop);
		someProperties.save(nFile);
		saveUserPassword = true;
		return saveUserPassword;
	}

	public boolean deleteUser(String Usr) {
		boolean deleteUser = false;
		if (melviroHome_g.equals("")) {
			melviroHome_g = System.getenv("MELVIRO_HOME");
			if (melviroHome_g == null || melviroHome_g.equals("")) {
				melviroHome_g = "c:/YESEFT";
			}
		}
		String nFile =null;
        nFile = melviroHome_g+ "/properties/configuser.properties";
		CProperties someProperties = new CProperties();
		someProperties.load(nFile);
		// The result is whatever setDeleteUserPassword reports; the file is saved in either case.
		deleteUser = someProperties.setDeleteUserPassword(Usr);
		someProperties.save(nFile);
		return deleteUser;
	}
}
