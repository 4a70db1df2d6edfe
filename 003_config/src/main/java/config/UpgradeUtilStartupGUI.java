package config;

/**
 * Resolves the install directory from MELVIRO_HOME, defaulting to c:/YESEFT.
 */
class UpgradeUtilStartupGUI {
	private  String melviRoHome;

	void initialize() {
		melviRoHome = System.getenv("MELVIRO_HOME");
		if(melviRoHome == null){
			melviRoHome = "c:/YESEFT";
		}
	}
}
