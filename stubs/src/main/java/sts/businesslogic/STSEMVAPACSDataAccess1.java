// Stand-in for the EMV kernel (not shipped with the project): the data access the connectors create.
package sts.businesslogic;

import java.util.Hashtable;

public class STSEMVAPACSDataAccess1 extends STSEMVAPACSDataAccess {
	public STSEMVAPACSDataAccess1(Hashtable iccData, Hashtable issuerData, Hashtable terminalData) {
		super(iccData, issuerData, terminalData);
	}
}
