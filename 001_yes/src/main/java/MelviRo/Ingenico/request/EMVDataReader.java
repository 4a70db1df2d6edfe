package MelviRo.Ingenico.request;

import MelviRo.emv.common.ChipReaderConstants;
import yes.util.Hex;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.Properties;

import sts.common.STSAid;
import sts.common.STSBerTlv;
import sts.common.STSEMVRegistry;

/**
 * Reads the EMV settings the Ingenico commands are built from: the terminal data held by yeseft
 * and the contactless file <dir>/properties/terminal.CTLS.emv.properties (keys
 * terminal.aid.<AID>.name/.order and terminal.tag.<tag>[.<ext>].value).
 */
public class EMVDataReader {

	private String path;
	private HashMap tagMapCTLS = new HashMap();
	private HashMap aidCtls = new HashMap();
	private HashMap aidCtlsforTagExt = new HashMap();

	public EMVDataReader(String instanceDir) {
		path = instanceDir;
		if (path == null || path.equals(""))
			path = System.getProperty("MELVIRO_HOME", ".");
	}

	/**
	 * Fills the tag map (tag → hex value), the AID map (AID → order as Integer) and the AID map
	 * of tag extensions (AID → the RID's extension without its dot, e.g. "V").
	 */
	public void loadTerminalCtlsFile() throws Exception {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(path + "/properties/terminal.CTLS.emv.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		tagMapCTLS = new HashMap();
		aidCtls = new HashMap();
		aidCtlsforTagExt = new HashMap();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("terminal.aid.") && key.endsWith(".name")) {
				String aid = key.substring(13, key.length() - 5);
				aidCtls.put(aid, Integer.valueOf(props.getProperty("terminal.aid." + aid + ".order", "0").trim()));
				String ext = (String) ChipReaderConstants.tagMap.get(aid.substring(0, 10));
				if (ext != null)
					aidCtlsforTagExt.put(aid, ext.substring(1));
			} else if (key.startsWith("terminal.tag.") && key.endsWith(".value")) {
				tagMapCTLS.put(key.substring(13, key.length() - 6), props.getProperty(key).trim());
			}
		}
	}

	public HashMap getTagMapCTLS() {
		return tagMapCTLS;
	}

	public HashMap getAidCtls() {
		return aidCtls;
	}

	public HashMap getAidCtlsforTagExt() {
		return aidCtlsforTagExt;
	}

	/**
	 * The hex value of a tag in the terminal data, or null when it is absent or empty.
	 */
	public static String getTagValue(Hashtable terminalData, String tag) {
		STSBerTlv tlv = STSEMVRegistry.getBerTlv(terminalData, tag);
		if (tlv == null || tlv.getValue() == null || tlv.getValue().length == 0)
			return null;
		return Hex.toString(tlv.getValue());
	}

	/**
	 * AID (hex) → application name; null for an empty list.
	 */
	public static HashMap getApplicationIdMap(Vector applicationList) {
		return map(applicationList, 0);
	}

	/**
	 * RID (first 10 hex digits of an AID) → name of its first application; null for an empty
	 * list.
	 */
	public static HashMap getRIDMap(Vector applicationList) {
		return map(applicationList, 10);
	}

	private static HashMap map(Vector applicationList, int keyLength) {
		if (applicationList == null || applicationList.size() == 0)
			return null;
		HashMap map = new HashMap();
		for (int i = 0; i < applicationList.size(); i++) {
			STSAid aid = (STSAid) applicationList.get(i);
			if (aid == null || aid.getAid() == null || aid.getAid().length == 0)
				continue;
			String id = Hex.toString(aid.getAid());
			if (keyLength > 0)
				id = id.substring(0, keyLength);
			if (keyLength == 0 || !map.containsKey(id))
				map.put(id, aid.getName());
		}
		return map;
	}

	/**
	 * Ranks the RIDs present, Visa, MasterCard, Interac, Amex then JCB, from 0 without gaps.
	 */
	public static HashMap getPriorityMap(HashMap ridMap) {
		HashMap priorityMap = new HashMap();
		String[] order = { "A000000003", "A000000004", "A000000277", "A000000025", "A000000065" };
		for (int i = 0; ridMap != null && i < order.length; i++)
			if (ridMap.containsKey(order[i]))
				priorityMap.put(order[i], Integer.valueOf(priorityMap.size()));
		return priorityMap;
	}
}
