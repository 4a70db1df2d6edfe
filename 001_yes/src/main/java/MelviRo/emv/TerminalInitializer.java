/*
 * Configures a chip card reader by reading terminal settings, building table update requests from
 * the terminal's application list, tag data and keys, and sending them through a ChipCardReader.
 * initialize runs a fixed sequence: it creates table template 01 and writes one EST record per RID
 * in priority order, then writes AID records, creates template 02 and writes MVT records, then
 * clears and creates CAPK files. When contactless is enabled it also creates templates 03 and 04,
 * writes EEST and EMVT records and initialises the contactless reader, and in every step a
 * response other than "00" ends the run with false. The constructor sets path and logger,
 * loadTerminalCtlsFile fills aidCtls, tagMapCTLS and VisaTTQ for the contactless populate methods,
 * and setCashBackFlag changes the floor limit that populateMVTTableUpdateRequest sends.
 * updateMvtData repeats only the MVT record writes and expects the MVT template to exist already.
 */
package MelviRo.emv;

import yes.util.Hex;
import MelviRo.drivers.common.MelviRoSerialConnection;
import MelviRo.drivers.common.MelviRoSerialPort;
import MelviRo.emv.common.ChipReaderConstants;
import MelviRo.emv.common.ChipReaderUtils;
import MelviRo.emv.request.AIDUpdateRequest;
import MelviRo.emv.request.CAPKFileCreateRequest;
import MelviRo.emv.request.EESTTableUpdateRequest;
import MelviRo.emv.request.EMVTTableUpdateRequest;
import MelviRo.emv.request.ESTTableUpdateRequest;
import MelviRo.emv.request.MVTTableUpdateRequest;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import jpos.YESEFT;

import org.apache.log4j.Logger;

import sts.common.STSAid;
import sts.common.STSBerTlv;
import sts.common.STSEMVRegistry;
import sts.common.STSKey;

import yes.yeseft.logging.GenericLogger;

/**
 * This Class is used for Initializing the Terminal
 */ 

public class TerminalInitializer
{
    /**
     * Serial link set only by the three-argument constructor; the one-argument constructor leaves
     * it null.
     */
    private MelviRoSerialConnection serialConnection = null;
    /**
     * Port set only by the three-argument constructor; initialize calls setDelay on it in the
     * contactless branch, so that branch needs an instance built with a port.
     */
    private MelviRoSerialPort serialPort = null;
    /**
     * Created at the end of the first constructor, and used by every method from then on.
     */
    private Logger logger;
    /**
     * Base directory that both properties files are resolved against: the instance directory, else
     * the MELVIRO_HOME property, else ".".
     */
    private String path;
    /**
     * Log level passed to GenericLogger; it stays 4 unless terminal.properties has a non-empty
     * terminalLogging.level.
     */
    private int logLevel = 4;   
    private static final String COMMON_PROPERTIES_DIR = "/properties";
    private static final String COMMON_PROPERTIES_FILE = "/terminal.properties";
    private static final String CTLS_PROPERTIES_FILE = "/terminal.CTLS.emv.properties";
    /**
     * Contactless AIDs read from the CTLS properties file, keyed by 14-character AID with its
     * order property as value; populateEESTTableUpdateRequest removes entries as it uses them.
     */
    HashMap aidCtls;
    /**
     * Contactless tag values keyed by tag name (for example "9F1B"), filled by
     * loadTerminalCtlsFile and read by populateEMVTTableUpdateRequest.
     */
    HashMap tagMapCTLS;
    /**
     * TTQ value sent in the EMVT record for RID A000000003; loadTerminalCtlsFile sets it from
     * terminal.tag.9F66.value, or to B2000000 when that property is absent.
     */
    String VisaTTQ = "";
    /**
     * When true, populateMVTTableUpdateRequest sends eight zero digits as the floor limit and
     * ignores the terminal's 9F1B value.
     */
    private boolean cashBackFlag = false;
    /**
     * Constructor
     * @param instanceDir
     * @throws Exception
     */
    public TerminalInitializer(String instanceDir) throws Exception 
    {  	
        // The directory is instanceDir when given, else the MELVIRO_HOME system property, else ".".
        // An empty result also becomes ".".
        String melviroHome = System.getProperty("MELVIRO_HOME");
        // The MELVIRO_HOME fallback is only used when instanceDir is null.
        if (melviroHome == null) {
            melviroHome = ".";
        }

        if (instanceDir == null) {
            path = melviroHome;
        }
        else {
            path = instanceDir;
        }

        if (path == null || path.equals("")) {
            path = ".";
        }    	
        // For example, instanceDir "/opt/t1" gives "/opt/t1/properties/terminal.properties"; a
        // missing file makes the constructor throw.
        String commonPropFile = path + COMMON_PROPERTIES_DIR + COMMON_PROPERTIES_FILE;  
        System.out.println("commonPropFile:"+commonPropFile);

        Properties regProp = new Properties();
        // The stream is closed in the finally block, so it is also closed when load throws.
        FileInputStream regIn = new FileInputStream(commonPropFile);
        try {
            regProp.load(regIn);
        } finally {
            regIn.close();
        }
        String levelStr = null;
        levelStr = regProp.getProperty("terminalLogging.level");
        // A non-numeric level makes parseInt throw, and the constructor fails before the logger
        // exists.
        if (levelStr != null && levelStr.length() != 0) {
            logLevel = Integer.parseInt(levelStr);
        }

        // The log directory is relative to the working directory and does not depend on path.
        String logDir = "./logs";
        String fileName = "/TerminalInitializer.log";
        logger = new GenericLogger().getLogger(logDir, fileName, logLevel);    	
    }
    
    /**
     * Constructor
     * @param serialConnection
     * @param serialPort
     * @param instanceDir
     * @throws Exception
     */
    public TerminalInitializer(MelviRoSerialConnection serialConnection,MelviRoSerialPort serialPort,String instanceDir) throws Exception 
    {  	
       // Runs the first constructor first, so path, the properties load and the logger are set
       // before the serial objects are stored.
       this(instanceDir);   
       this.serialConnection=serialConnection;
       this.serialPort=serialPort;
    }
    
    /**
     * This method is used for Initializing the Terminal
     * @return
     * @throws Exception
     */
    public boolean initialize(YESEFT yeseft) throws Exception
    {  	
        HashMap ridMap = null;
        String ridLength = null;    	
        logger.info("Entering in initialize");
        System.out.println("Loading terminal.emv.properties");
        // The reader is built from yeseft's own connection and port, not from the fields of this
        // class.
        ChipCardReader chipCardReader = new ChipCardReader(yeseft.testVeriFone.YESPayserialConnection,yeseft.testVeriFone.MelviRoSerialPort);
        chipCardReader.setLogger(logger);
        String activateResponse = null;


        try 
        {           
            //Create EST, and MVT table Template for EMV Application (Consumer/Card holder use)
            ridMap = getRIDMap(yeseft.terminal.applicationList);
            // Each RID is the first 10 hex characters of an AID, and all later tables are counted
            // and ordered by these RIDs.
            if(ridMap != null && ridMap.size() > 0)
            {
                // The RID count is padded with "0" to width 3 and sent as the record count of both
                // the EST and MVT templates.
                ridLength = ChipReaderUtils.prePad(String.valueOf(ridMap.size()),"0",3);
                logger.debug("ridLength : "+ridLength);                	
                logger.debug("Going to call D16 (Create EST, and MVT table template) ");
                // Template type "01" is the EST table; the pause after each reader call gives the
                // reader time before the next command.
                String tableTemplateCreateResponse = chipCardReader.createESTAndMVTTemplate("01",ridLength);
                Thread.sleep(300);
                logger.debug("tableTemplateCreateResponse :"+tableTemplateCreateResponse);
                // Only the exact response "00" counts as success here and in every later reader
                // call.
                if(tableTemplateCreateResponse != null && tableTemplateCreateResponse.equals("00"))
                {
                    logger.debug("Create EST, and MVT table template succesful");
                    Thread.sleep(300);
                    logger.debug("Going to Call D15 (Update EST Table) ");
                    Set keySet = ridMap.keySet();
                    ESTTableUpdateRequest estUpdateReq = null;
                    String lnNbrOfTransactions = null;
                    String szCSNList = null;
                    String inEMVTableRecord = null;
                    String szCSNListFile = null;
                    String responseCode = null;
                    boolean breakLoop = false;
                    // Priorities are contiguous from 0 over the RIDs present, in the fixed order
                    // that getPriorityMap checks; records are written in that priority order.
                    HashMap priorityMap = getPriorityMap(ridMap);

                    // priority is the next rank to write and recordNumber the next EST record;
                    // both advance together and only after a successful update.
                    int priority = 0; 
                    int recordNumber = 0;;

                    // HashMap iteration order is arbitrary, so one pass over the keys may find the
                    // wanted priority only after passing others. The outer loop repeats passes,
                    // ridMap.size() times at most. For example, with keys iterating as A000000004
                    // (rank 1) then A000000003 (rank 0), pass one writes A000000003 as record 00,
                    // and pass two writes A000000004 as record 01 and exits.
                    for (int i=0 ; i<ridMap.size() ; i++) {
                        logger.debug("i "+i);
                        Iterator it = keySet.iterator();
                        while (it.hasNext()) {
                            estUpdateReq = new ESTTableUpdateRequest();
                            String key =(String)it.next();
                            logger.debug("Key : "+key);
                            logger.debug("Priority : "+priority);
                            logger.debug("recordNumber : "+recordNumber);                			
                            // RIDs that are not in priorityMap get no rank, so they never match
                            // and are never written.
                            Integer rec = (Integer) priorityMap.get(key); 
                            if(rec != null && rec.intValue() == priority)
                            {
                                logger.debug("Match");
                                estUpdateReq.setRID(key);
                                estUpdateReq.setSchemeLabel((String)ridMap.get(key));
                                // The same padded number is used as the record number and as the
                                // EMV table record reference, so record 3 becomes "03" in both
                                // fields.
                                String recordNumString = ChipReaderUtils.prePad(String.valueOf(recordNumber),"0",2);
                                estUpdateReq.setRecordNumber(recordNumString);
                                estUpdateReq.setInEMVTableRecord(recordNumString);
                                logger.debug("Key : "+key);
                                // The tag extension is the suffix appended to base tags, so each
                                // RID reads its own copies of DF31, DF32 and so on from the
                                // terminal data.
                                String tagExt = (String)ChipReaderConstants.tagMap.get(key);
                                if(tagExt != null && tagExt.trim().length() > 0)
                                {
                                    logger.debug("Tag Extension : "+tagExt);
                                    // Returns null when any of the three required tags is missing,
                                    // and the run then stops with false.
                                    estUpdateReq = populateESTTableUpdateRequest(estUpdateReq,yeseft,tagExt);
                                    if(estUpdateReq != null)
                                    {
                                        responseCode = chipCardReader.updateESTTable(estUpdateReq);			                		
                                        logger.debug("Response Code :"+responseCode);
                                        if(responseCode != null && responseCode.equals("00"))
                                        {			                			
                                            // The counters advance only after the reader accepts
                                            // the record, so a later RID cannot take this record
                                            // number.
                                            recordNumber++;
                                            priority++;
                                            logger.debug("recordNumber : "+recordNumber);			                			
                                            Thread.sleep(300);
                                        }
                                        else
                                        {
                                            logger.error("Update EST Table unsuccesful");
                                            return false;
                                        }			                		
                                    }
                                    else
                                    {
                                        logger.error("estUpdateReq is null");				                	
                                        return false;
                                    }	
                                }
                                else
                                {
                                    logger.error("Tag Extension is Null");
                                }
                            }
                            // The check runs after every key, so the loops stop as soon as the
                            // last ranked RID is written, without finishing the pass.
                            if(ridMap.size() == recordNumber)
                            {
                                logger.debug("Exit from loop");
                                breakLoop = true;
                                break;
                            }
                        }
                        if(breakLoop)
                        {
                            logger.debug("Exit Outer");
                            break;
                        }
                    }
                    logger.debug("Going to Call D13 (Update AID in EST Table) ");
                    // Maps each full AID in hex to its application name; populateAIDUpdateRequest
                    // uses it to find the name for each AID.
                    HashMap aidMap = getApplicationIdMap(yeseft.terminal.applicationList);
                    if(aidMap != null && aidMap.size() != 0)
                    {
                        String aidRecordNumber = null;
                        String aidUpdateResponse = null;
                        int recordNum = 0;
                        priority = 0; 
                        breakLoop = false;
                        // Every RID starts at AID number 1, and the count is raised after each AID
                        // written for that RID.
                        HashMap aidRecordMap = getAIDRecordMap(yeseft.terminal.applicationList);
                        // Same priority-ordered passes as the EST loop. Here recordNum is the EST
                        // record of the RID, and each AID of that RID is written under it.
                        for (int i=0 ; i<ridMap.size() ; i++) {	                	
                            Iterator ridIterator = keySet.iterator();
                            while (ridIterator.hasNext()) {
                                AIDUpdateRequest aidUpdateRequest = null;
                                String rid =(String)ridIterator.next();
                                Integer rec = (Integer) priorityMap.get(rid); 
                                if(rec != null && rec.intValue() == priority)
                                {
                                    String tagExt = (String)ChipReaderConstants.tagMap.get(rid);
                                    if(tagExt != null && tagExt.trim().length() > 0)
                                    {
                                        // Every RID in ridMap came from this same list, so the
                                        // returned Vector holds at least one AID for it.
                                        Vector applicationListForRID = getAIDList(yeseft.terminal.applicationList, rid);
                                        for (int j =0 ; j < applicationListForRID.size() ; j++) {
                                            // For example, a RID with three AIDs gets AID numbers
                                            // 01, 02 and 03 on successive iterations.
                                            aidRecordNumber = getAIDNumber(aidRecordMap,rid);
                                            // The same request object is refilled for each AID of
                                            // this RID; each call sets every field again.
                                            aidUpdateRequest = populateAIDUpdateRequest(aidUpdateRequest,yeseft,tagExt,aidRecordNumber,aidMap,rid,j,recordNum);	
                                            if(aidUpdateRequest == null)
                                            {
                                                logger.error("aidUpdateRequest is null");
                                                return false;
                                            }
                                            aidUpdateResponse = chipCardReader.updateAID(aidUpdateRequest);
                                            logger.debug("aidUpdateResponse :"+aidUpdateResponse);
                                            if(aidUpdateResponse == null || !aidUpdateResponse.equals("00"))
                                            {
                                                logger.error("Update AID in EST Table unsuccesful");
                                                return false;
                                            }
                                            // The count is raised only while it is below the
                                            // number of AIDs for the RID, so after the last AID it
                                            // stays at that number (3 of 3 stays 3).
                                            int aidRecordNum = Integer.parseInt(aidRecordNumber);
                                            // The updated count is stored back in the map because
                                            // getAIDNumber reads it again on the next iteration.
                                            if(aidRecordNum < applicationListForRID.size())
                                            {
                                                ++aidRecordNum;
                                                aidRecordMap.put(rid, new Integer(aidRecordNum));
                                            }
                                            Thread.sleep(500);
                                        }
                                        // recordNum moves on once per RID, after all its AIDs, so
                                        // it stays in step with the EST record numbers written
                                        // earlier.
                                        recordNum++;
                                        priority++;
                                    }
                                    else
                                    {
                                        logger.error("Tag Extension is Null");
                                    }
                                }
                                if(ridMap.size() == recordNum)
                                {
                                    breakLoop = true;
                                    break;
                                }
                            }
                            if(breakLoop)
                            {
                                break;
                            }
                        }
                        logger.debug("Going to call D16 (Create EST, and MVT table template) For MVT (02) ");
                        // Template type "02" is the MVT table, sized by the same three-character
                        // RID count as the EST template.
                        String mvtTableTempCreateRes = chipCardReader.createESTAndMVTTemplate("02",ridLength);
                        logger.debug("mvtTableTempCreateRes :"+mvtTableTempCreateRes);
                        if(mvtTableTempCreateRes != null && mvtTableTempCreateRes.equals("00"))
                        {
                            logger.debug("Create MVT table template succesful");
                            Thread.sleep(300);

                            logger.debug("Going to call D14 (Update MVT Table) ");
                            MVTTableUpdateRequest mvtTableUpdateRequest = null;
                            priority = 0;
                            recordNumber = 0;
                            breakLoop = false;

                            // MVT records are written in the same RID priority order as the EST
                            // records, so MVT record n belongs to EST record n.
                            for (int i=0 ; i<ridMap.size() ; i++) {	                	
                                Iterator mvtRidIt = keySet.iterator();
                                while (mvtRidIt.hasNext()) {
                                    mvtTableUpdateRequest = new MVTTableUpdateRequest();
                                    String rid =(String)mvtRidIt.next();
                                    logger.debug("RID : "+rid);			                		
                                    logger.debug("Key : "+rid);
                                    logger.debug("Priority : "+priority);
                                    logger.debug("Priority : "+priority);
                                    logger.debug("recordNumber : "+recordNumber);                			
                                    Integer rec = (Integer) priorityMap.get(rid); 
                                    if(rec != null && rec.intValue() == priority)
                                    {
                                        logger.debug("Match");
                                        String tagExt = (String)ChipReaderConstants.tagMap.get(rid);
                                        if(tagExt != null && tagExt.trim().length() > 0)
                                        {
                                            logger.debug("Tag Extension : "+tagExt);
                                            // The record number is set before
                                            // populateMVTTableUpdateRequest, which fills only the
                                            // data fields.
                                            mvtTableUpdateRequest.setRecordNumber(ChipReaderUtils.prePad(String.valueOf(recordNumber),"0",2));
                                            // The populate method fills the passed object in
                                            // place, so the request sent next is the same one it
                                            // filled; a null return means a required tag was
                                            // missing.
                                            if(populateMVTTableUpdateRequest(mvtTableUpdateRequest,yeseft,tagExt) == null)
                                            {
                                                logger.error("mvtTableUpdateRequest is null");
                                                return false;
                                            }
                                            String mvtUpdateResponse = chipCardReader.updateMVTTable(mvtTableUpdateRequest);
                                            logger.debug("mvtUpdateResponse :"+mvtUpdateResponse);
                                            if(mvtUpdateResponse != null && mvtUpdateResponse.equals("00"))
                                            {
                                                recordNumber++;
                                                priority++;
                                                Thread.sleep(300);
                                            }
                                            else
                                            {
                                                logger.error("Update MVT Table unsuccesful");
                                                return false;
                                            }
                                        }
                                        else
                                        {
                                            logger.error("Tag Extension is Null");
                                        }
                                    }
                                    if(ridMap.size() == recordNumber)
                                    {
                                        logger.debug("Exit from loop");
                                        logger.debug("Exit from loop");
                                        breakLoop = true;
                                        break;
                                    }
                                }
                                if(breakLoop)
                                {
                                    logger.debug("Exit Outer");
                                    break;
                                }
                            }
                            logger.debug("Going to call D12 (Clear CAPK Files) ");
                            // The clear count is the RID count padded to width 2, unlike the
                            // width-3 template counts.
                            String clearCAPKFileResponse = chipCardReader.clearCAPKFile(ChipReaderUtils.prePad(String.valueOf(ridMap.size()),"0",2));
                            logger.debug("clearCAPKFileResponse :"+clearCAPKFileResponse);
                            // A failed clear is only logged, and CAPK creation goes ahead anyway.
                            if(clearCAPKFileResponse != null && clearCAPKFileResponse.equals("00"))
                            {
                                logger.debug("Clear CAPK Files succesful");
                            }	
                            else
                            {
                                logger.debug("Clear CAPK Files unsuccesful");
                            }

                            logger.debug("Going to call D11 (Create CAPK File) ");
                            String rid = null;
                            // Keys are matched to RIDs by their ID: the first 10 characters must
                            // equal a RID, ignoring case, and the rest is the public key index.
                            Hashtable terminalKeys = yeseft.terminal.terminalKeys;
                            Set key = terminalKeys.keySet();
                            Iterator keyIt = key.iterator();
                            outer:
                                while(keyIt.hasNext()) {
                                    String keyID = (String)keyIt.next();
                                    logger.debug(" Key Id :" + keyID);
                                    Iterator termKeyIt = keySet.iterator();
                                    while (termKeyIt.hasNext()) {
                                        rid = (String)termKeyIt.next();
                                        logger.debug(" rid Name :" + rid);
                                        // keyID.substring(0,10) throws if a key ID is shorter than
                                        // 10 characters, and the exception then leaves initialize.
                                        if(rid.equalsIgnoreCase(keyID.substring(0,10)))
                                        {
                                            logger.debug("Match : "+rid+" "+keyID);
                                            STSKey stsKey = (STSKey)terminalKeys.get(keyID);
                                            if(stsKey != null)
                                            {
                                                CAPKFileCreateRequest capkFileCreateRequest = new CAPKFileCreateRequest();
                                                // Checksum and modulus are sent as hex strings of
                                                // their bytes.
                                                capkFileCreateRequest.setCheckSum(Hex.toString(stsKey.getChecksum()));
                                                String exponent = String.valueOf(stsKey.getExponent());
                                                // For RID and key index A00000000394 the exponent is
                                                // sent as the string "03" with length "001". For
                                                // every other key the exponent is the decimal string
                                                // of getExponent(), and its length is the digit
                                                // count.
                                                if(stsKey.getRIDKeyIndex().equalsIgnoreCase("A00000000394"))
                                                {
                                                    exponent = "03";
                                                    capkFileCreateRequest.setExponent(exponent);
                                                    capkFileCreateRequest.setExponentLength("001");
                                                }
                                                else
                                                {
                                                    capkFileCreateRequest.setExponent(exponent);
                                                    // The length is not padded: an exponent of 3 is sent
                                                    // with length "1".
                                                    capkFileCreateRequest.setExponentLength(String.valueOf(exponent.length()));
                                                }

                                                // The modulus length comes from getModulusLength(),
                                                // not from the length of the hex string.
                                                capkFileCreateRequest.setModulus(Hex.toString(stsKey.getModulus()));
                                                capkFileCreateRequest.setModulusLength(String.valueOf(stsKey.getModulusLength()));
                                                // For a 12-character key ID the last two characters
                                                // are the index, and PKIndexLength is "2"; RIDLength
                                                // is "10" for a 10-character RID.
                                                String pkIndex = keyID.substring(10);
                                                logger.debug("RIDKeyIndex : "+stsKey.getRIDKeyIndex());
                                                capkFileCreateRequest.setPKIndex(pkIndex);
                                                logger.debug("PK Index Length : "+pkIndex.length());
                                                capkFileCreateRequest.setPKIndexLength(String.valueOf(pkIndex.length()));	                                        
                                                capkFileCreateRequest.setRID(rid);
                                                capkFileCreateRequest.setRIDLength(String.valueOf(rid.length()));
                                                responseCode = chipCardReader.createCAPKFile(capkFileCreateRequest);
                                                logger.debug("CAPK Create Response : "+responseCode);
                                                if(responseCode != null && responseCode.equals("00"))
                                                {
                                                    logger.debug("CAPK File Name : "+chipCardReader.getCAPKFileName());
                                                    continue outer;
                                                }
                                                else
                                                {
                                                    logger.error("Create CAPK File unsuccesful");
                                                    return false;
                                                }		                                	
                                            }
                                            // only the first matching RID is considered for a key
                                            continue outer;
                                        }
                                    }
                                }
                            // The contactless tables are written only when yeseft reports
                            // contactless support; otherwise initialize ends here with true.
                            if(yeseft.getContactless()){
                                // Rebuilds aidCtls, tagMapCTLS and VisaTTQ from the CTLS
                                // properties file, and a load failure leaves initialize with the
                                // exception.
                                loadTerminalCtlsFile();
                                Set ctlsKeySet = aidCtls.keySet();
                                // populateEESTTableUpdateRequest removes entries from aidCtls, so
                                // the RIDs are collected later from this copy, which still holds
                                // every contactless AID.
                                HashMap aidCtlsCopy = new HashMap(aidCtls);
                                ctlsKeySet = aidCtlsCopy.keySet();
                                Thread.sleep(500);
                                logger.debug("Going to call D17 (Create EST,MVT, EEST, EMVT table template) For EEST (03) ");
                                if(aidCtls != null && aidCtls.size() > 0)
                                {
                                    // The EEST template is sized by the number of contactless
                                    // AIDs, not by the number of RIDs.
                                    ridLength = ChipReaderUtils.prePad(String.valueOf(aidCtls.size()),"0",3);
                                    logger.debug("ridLength in D17: "+ridLength);

                                    String eestTableTempCreateRes = chipCardReader.createESTAndMVTTemplate("03",ridLength);
                                    logger.debug("eestTableTempCreateRes :"+eestTableTempCreateRes);
                                    if(eestTableTempCreateRes != null && eestTableTempCreateRes.equals("00"))
                                    {
                                        logger.debug("Create EEST table template succesful");
                                        Thread.sleep(500);
                                        EESTTableUpdateRequest eestTableUpdateRequest = null;
                                        String eestUpdateResponse = null;
                                        priority = 0;
                                        recordNumber = 0;
                                        breakLoop = false;
                                        logger.debug("ridMap.size() : " + ridMap.size());
                                        // The count is taken before the loop because each call
                                        // shrinks aidCtls; aidCtls.size() in the loop condition
                                        // would stop after about half of them.
                                        int aidCount = aidCtls.size();
                                        // each call consumes one entry from aidCtls
                                        for (int i=0 ; i < aidCount ; i++) 
                                        {
                                            eestTableUpdateRequest = new EESTTableUpdateRequest();
                                            logger.debug("Priority : "+priority);
                                            logger.debug("Priority : "+priority);
                                            logger.debug("recordNumber : "+recordNumber);
                                            // The populate method picks the next AID from its
                                            // fixed list and fills this request in place; its
                                            // return value is not needed.
                                            populateEESTTableUpdateRequest(eestTableUpdateRequest,aidCtls); 				                		
                                            eestUpdateResponse = chipCardReader.updateEESTTable(eestTableUpdateRequest);
                                            logger.debug("eestUpdateResponse :"+eestUpdateResponse);
                                            if(eestUpdateResponse != null && eestUpdateResponse.equals("00"))
                                            {

                                                recordNumber++;
                                                priority++;
                                                Thread.sleep(300);
                                            }
                                            else
                                            {
                                                logger.error("Update EEST Table unsuccesful");
                                                return false;
                                            }
                                        }
                                        // The do-while calls next() before hasNext(); the earlier
                                        // size check ensures the copy holds at least one key.
                                        Iterator ctlsIterator = ctlsKeySet.iterator();
                                        String aidCTLS = "";
                                        Vector v = new Vector();
                                        int j = 0;
                                        String aidTemp = null;
                                        // collect the distinct RIDs of the contactless AIDs
                                        do{
                                            aidCTLS = (String)ctlsIterator.next();
                                            j++;
                                            // Keeps each RID (first 10 characters of the AID)
                                            // once. For example, AIDs A0000000031010 and
                                            // A0000000032010 give one entry, A000000003.
                                            if(v!= null && !v.contains((aidCTLS.substring(0,10))))
                                            {
                                                v.add(aidCTLS.substring(0,10));
                                            }
                                        }
                                        while(ctlsIterator.hasNext());
                                        logger.debug("Going to call D16 (Create EST,MVT, EEST, EMVT table template) For EMVT (04) ");
                                        logger.error("v.size() ::::"+v.size());
                                        if(v!= null && v.size() > 0)
                                        {
                                            // The EMVT template gets one record per distinct
                                            // contactless RID.
                                            ridLength = ChipReaderUtils.prePad(String.valueOf(v.size()),"0",3);
                                            logger.debug("ridLength in D19: "+ridLength);    		                
                                            // Template type "04" is the EMVT table.
                                            String EMVTTableTempCreateRes = chipCardReader.createESTAndMVTTemplate("04",ridLength);
                                            logger.debug("EMVTTableTempCreateRes :"+EMVTTableTempCreateRes);                		              
                                            if(EMVTTableTempCreateRes != null && EMVTTableTempCreateRes.equals("00"))
                                            {
                                                logger.debug("Create EMVT table template succesful");
                                                Thread.sleep(500);
                                                logger.debug("Going to call D19 (Update EMVT Table) ");
                                                EMVTTableUpdateRequest emvtTableUpdateRequest = null;
                                                String emvtUpdateResponse = null;
                                                priority = 0;
                                                recordNumber = 0;
                                                breakLoop = false;
                                                // A five-second pause follows template 04 creation
                                                // before the first EMVT record is written.
                                                Thread.sleep(5000);
                                                for (int i=0 ; i<v.size(); i++) 
                                                {
                                                    // RIDs are written in the order they were first seen
                                                    // in the copy's key set, and that order depends on
                                                    // HashMap iteration.
                                                    String emvtRid = (String)v.get(i);
                                                    emvtTableUpdateRequest = new EMVTTableUpdateRequest();
                                                    logger.debug("RID : "+emvtRid);		                				                		
                                                    logger.debug("recordNumber : "+recordNumber);                			
                                                    String recordNumString = ChipReaderUtils.prePad(String.valueOf(recordNumber),"0",2);
                                                    logger.debug("recordNumString : "+recordNumString); 
                                                    emvtTableUpdateRequest.setRecordNumber(recordNumString);
                                                    // The MVT index equals the record number, so EMVT
                                                    // record n refers to MVT record n.
                                                    emvtTableUpdateRequest.setMVTIndex(recordNumString);
                                                    // Only RIDs A000000003 and A000000004 get a group
                                                    // name and TTQ; other RIDs get the shared
                                                    // contactless limits and TAC values alone.
                                                    emvtTableUpdateRequest = populateEMVTTableUpdateRequest(emvtTableUpdateRequest,emvtRid,tagMapCTLS);
                                                    emvtUpdateResponse = chipCardReader.updateEMVTTable(emvtTableUpdateRequest);                			
                                                    logger.debug("EMVTUpdateResponse :"+emvtUpdateResponse);
                                                    if(emvtUpdateResponse != null && emvtUpdateResponse.equals("00"))
                                                    {
                                                        recordNumber++;
                                                        priority++;                			                                
                                                        Thread.sleep(300);
                                                    }
                                                    else
                                                    {
                                                        logger.error("Update EMVT Table unsuccesful");
                                                        return false;
                                                    }	
                                                }
                                                Thread.sleep(300);
                                                logger.debug("Going to call D18 (Initialize contactless reader) ");
                                                // The port delay is set to 1000 only for the D18
                                                // call and then set back to 0 for later traffic.
                                                serialPort.setDelay(1000);  
                                                String InitializeCTLSReaderResponse = chipCardReader.InitializeCTLSReader();
                                                // The D18 response is only logged; initialize
                                                // returns true whatever it contains.
                                                serialPort.setDelay(0);
                                                logger.debug("mvtUpdateResponse D18 :"+InitializeCTLSReaderResponse);
                                            }
                                            else
                                            {
                                                logger.error("Create EMVT table template unsuccesful");
                                                return false;
                                            }
                                        }
                                        else
                                        {
                                            logger.error("Vector  is null ");
                                            return false;
                                        }
                                    }
                                    else
                                    {
                                        logger.error("Create EEST table template unsuccesful");
                                        return false;
                                    }
                                }
                                else
                                {
                                    logger.error("aidCtls  is null ");
                                    return false;
                                }
                            }
                        }
                        else
                        {
                            logger.error("Create MVT table template unsuccesful");
                            return false;
                        }
                    }
                    else
                    {
                        logger.error("AID Map is null ");
                        return false;
                    }

                }
                else
                {
                    logger.error("Create EST, and MVT table template unsuccesful");
                    return false;
                }   

            }
            else
            {
                logger.error("RID Map is null ");
                return false;
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            throw e;
        }
        // Reached after a successful CAPK pass when contactless is off, or after D18 when it is
        // on.
        return true;
    }
    
    /**
     * This method is used for Getting Unique RIDs for All AIDs in Application List
     * @param applicationList
     * @return
     * @throws Exception
     */
    private HashMap getRIDMap(Vector applicationList) throws Exception
    {
        // Returns null for a null or empty list; initialize treats that the same as an empty map
        // and returns false.
        logger.info("Entering in getRIDMap");
        HashMap ridMap = null;
        try
        {
            if(applicationList != null && applicationList.size() > 0)
            {
                ridMap = new HashMap();
                for(int i=0; i<applicationList.size(); i++)
                {
                    STSAid aid = (STSAid)applicationList.get(i);
                    if(aid != null)
                    {
                        byte[] aidByte = aid.getAid();
                        if(aidByte != null && aidByte.length > 0)
                        {
                            String applicationId = Hex.toString(aidByte);
                            logger.debug("applicationId : "+applicationId);
                            // substring(0,10) throws for an AID shorter than five bytes, since
                            // each byte becomes two hex characters.
                            String rid = applicationId.substring(0,10);
                            // The first AID seen for a RID supplies its name, and later AIDs with
                            // the same RID keep that name. This name becomes the scheme label in
                            // the EST record.
                            if(!ridMap.containsKey(rid))
                            {
                                logger.debug("New RID :"+rid);          			
                                logger.debug("AID Name :"+aid.getName());
                                ridMap.put(rid,aid.getName());
                            }
                            else
                            {
                                logger.debug("Existing RID :"+rid); 
                            }
                            logger.debug("applicationId : "+applicationId);			                    
                            logger.debug("RID : "+rid);
                        }
                    }
                }

            }
            else
            {
                logger.error("Application List is null ");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting getRIDMap");
        return ridMap;
    }

    /**
     * This method is used for Getting All the AIDs from Application List
     * @param applicationList
     * @return
     * @throws Exception
     */
    private HashMap getApplicationIdMap(Vector applicationList) throws Exception
    {
        logger.info("Entering in getApplicationIdMap");
        HashMap aidMap = null;
        try
        {
            if(applicationList != null && applicationList.size() > 0)
            {
                aidMap = new HashMap();
                for(int i=0; i<applicationList.size(); i++)
                {
                    STSAid aid = (STSAid)applicationList.get(i);
                    if(aid != null)
                    {
                        byte[] aidByte = aid.getAid();
                        if(aidByte != null && aidByte.length > 0)
                        {
                            String applicationId = Hex.toString(aidByte);
                            // The keys are full AIDs, so a duplicate AID in the list keeps the
                            // name of the last entry.
                            aidMap.put(applicationId,aid.getName());
                        }
                    }
                }

            }
            else
            {
                logger.error("Application List is null ");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting getApplicationIdMap");
        return aidMap;
    }	
    
    /**
     * This method is used for getting value of the tag from Terminal Data
     * @param terminalData
     * @param tag
     * @return
     * @throws Exception
     */
    private String getTagValue(Hashtable terminalData,String tag) throws Exception
    {
        String value= null;
        // Lookup is by exact tag string, so callers append the RID's tag extension for per-RID
        // values and use bare tags for shared ones.
        STSBerTlv tlv = STSEMVRegistry.getBerTlv(terminalData,tag);
        if(tlv != null)
        {
            byte[] valueByte = tlv.getValue();
            if(valueByte != null && valueByte.length > 0)
            {
                // Returns the value bytes as a hex string. A missing tag or an empty value both
                // give null, and each caller decides whether that stops the request.
                value  = Hex.toString(valueByte);
            }
            else
            {
                logger.error("Tag Value is null");
            }
        }
        else
        {
            logger.error("TLV for Tag "+tag+" is null");
        }
        return value;
    }
    
    /**
     * This method is used for Getting the initial AID Record Number for each RID in Application List
     * @param applicationList
     * @return
     * @throws Exception
     */
    private HashMap getAIDRecordMap(Vector applicationList) throws Exception
    {
        logger.info("Entering in getAIDRecordMap");
        HashMap aidRecordMap = null;
        try
        {
            if(applicationList != null && applicationList.size() > 0)
            {
                aidRecordMap = new HashMap();
                for(int i=0; i<applicationList.size(); i++)
                {
                    STSAid aid = (STSAid)applicationList.get(i);
                    if(aid != null)
                    {
                        byte[] aidByte = aid.getAid();
                        if(aidByte != null && aidByte.length > 0)
                        {
                            String applicationId = Hex.toString(aidByte);	
                            // Uses the same 10-character RID cut as getRIDMap, so both maps have
                            // the same keys.
                            String rid = applicationId.substring(0,10);
                            if(!aidRecordMap.containsKey(rid))
                            {
                                // Every RID starts at 1; initialize then raises the count as AIDs
                                // are written.
                                aidRecordMap.put(rid,new Integer(1));
                            }
                        }
                    }
                }

            }
            else
            {
                logger.error("Application List is null ");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting getAIDRecordMap");
        return aidRecordMap;
    }

    /**
     * This method is used for Getting AID Record Number for the RID
     * @param aidRecordMap
     * @param rid
     * @return
     */
    private String getAIDNumber(HashMap aidRecordMap,String rid)
    {
        String aidRecordNumber = null;
        if(aidRecordMap != null && aidRecordMap.size() > 0)
        {	        	
            // A RID not in the map gives null, and populateAIDUpdateRequest then returns null,
            // which stops initialize.
            Integer aidRecordNum = (Integer) aidRecordMap.get(rid);
            if(aidRecordNum != null)
            {
                // Padded to width 2 with "0", so 1 becomes "01".
                aidRecordNumber = ChipReaderUtils.prePad(aidRecordNum.toString(),"0",2);
            }
            else
            {
                logger.error("aidRecordNum is null");	
            }
        }
        else
        {
            logger.error("aidRecordMap is null");	
        }
        return aidRecordNumber;
    }
    
    /**
     * This method is used for Getting AID List for the RID
     * @param applicationList
     * @param rid
     * @return
     * @throws Exception
     */
    private Vector getAIDList(Vector applicationList,String rid) throws Exception
    {
        logger.info("Entering in getAIDList");
        Vector aidList = null;
        try
        {
            if(applicationList != null && applicationList.size() > 0)
            {	        		
                for(int i=0; i<applicationList.size(); i++)
                {        			
                    STSAid aid = (STSAid)applicationList.get(i);
                    if(aid != null)
                    {
                        byte[] aidByte = aid.getAid();
                        if(aidByte != null && aidByte.length > 0)
                        {
                            String applicationId = Hex.toString(aidByte);	
                            // The match ignores case, so a RID in either letter case finds the
                            // same AIDs.
                            if(applicationId.substring(0,10).equalsIgnoreCase(rid))
                            {
                                // The Vector is created only on the first match, so a RID with no
                                // AIDs gives null rather than an empty Vector.
                                if(aidList == null)
                                {
                                    aidList = new Vector();
                                }    			            
                                aidList.add(applicationId);
                            }	                            		
                        }
                    }
                }

            }
            else
            {
                logger.error("Application List is null ");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting getAIDList");
        // Order follows the application list, so index j in initialize refers to the j-th AID of
        // this RID in list order.
        return aidList;
    }

    /**
     * This method is used for Populating ESTTableUpdateRequest with Terminal Data
     * @param estUpdateReq
     * @param yeseft
     * @param tagExt
     * @return
     * @throws Exception
     */    
    private ESTTableUpdateRequest populateESTTableUpdateRequest(ESTTableUpdateRequest estUpdateReq,YESEFT yeseft,String tagExt) throws Exception
    {
        logger.info("Entering in populateESTTableUpdateRequest ");
        if(estUpdateReq == null)
        {
            estUpdateReq = new ESTTableUpdateRequest();
        }        		
        try
        {            
            // All three EST fields are required, and the first one missing makes the method return
            // null with no further lookups.
            String lnNbrOfTransactions = getTagValue(yeseft.terminal.terminalData,"DF31"+tagExt);
            if(lnNbrOfTransactions != null && lnNbrOfTransactions.length() > 0)
            {
                logger.debug("lnNbrOfTransactions Value : "+lnNbrOfTransactions);
                estUpdateReq.setLnNbrOfTransactions(lnNbrOfTransactions.trim());
            }
            else
            {
                logger.error("lnNbrOfTransactions Value is null");
                return null;
            }
            // Unlike the other two checks, this one tests the length before trimming, so a value
            // of only spaces passes and is sent trimmed to an empty string.
            String szCSNList = getTagValue(yeseft.terminal.terminalData,"DF32"+tagExt);
            if(szCSNList != null && szCSNList.length() > 0)
            {
                estUpdateReq.setCSNList(szCSNList.trim());
            }
            else
            {
                logger.error("szCSNList Value is null");
                return null;
            }
            // The method fills the passed request in place and returns the same object; initialize
            // takes the return value only to test for null.
            String szCSNListFile = getTagValue(yeseft.terminal.terminalData,"DF34"+tagExt);
            if(szCSNListFile != null && szCSNListFile.trim().length() > 0)
            {
                estUpdateReq.setCSNListFile(szCSNListFile.trim());
            }
            else
            {
                logger.error("szCSNListFile Value is null");
                return null;
            }            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting in populateESTTableUpdateRequest ");
        return estUpdateReq;
    }
    
    /**
     * This method is used for Populating MVTTableUpdateRequest with Terminal Data
     * @param mvtTableUpdateRequest
     * @param yeseft
     * @param tagExt
     * @return
     * @throws Exception
     */
    public MVTTableUpdateRequest populateMVTTableUpdateRequest(MVTTableUpdateRequest mvtTableUpdateRequest,YESEFT yeseft,String tagExt) throws Exception
    {
        logger.info("Entering in populateMVTTableUpdateRequest ");
        if(mvtTableUpdateRequest == null)
        {
            mvtTableUpdateRequest = new MVTTableUpdateRequest();
        }       				
        try
        {           
            // Every field below is required. The first lookup that gives null returns null, and
            // the request is then left part-filled.
            String schemeRef = getTagValue(yeseft.terminal.terminalData,"DF37"+tagExt);
            if(schemeRef != null && schemeRef.length() > 0)
            {
                mvtTableUpdateRequest.setSchmRef(schemeRef.trim());
            }
            else
            {
                logger.error("schemeRef Value is null");
                return null;
            }
            String issuerRef = getTagValue(yeseft.terminal.terminalData,"DF38"+tagExt);
            if(issuerRef != null && issuerRef.length() > 0)
            {
                mvtTableUpdateRequest.setIssuerRef(issuerRef.trim());
            }
            else
            {
                logger.error("issuerRef Value is null");
                return null;
            }
            String trmDataPresent = getTagValue(yeseft.terminal.terminalData,"DF39"+tagExt);
            if(trmDataPresent != null && trmDataPresent.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTRMDataPresent(trmDataPresent.trim());
            }
            else
            {
                logger.error("trmDataPresent Value is null");
                return null;
            }
            String targetRSPercent = getTagValue(yeseft.terminal.terminalData,"DF01"+tagExt);
            logger.debug("DF011111111111111111111"+targetRSPercent);
           
            if(targetRSPercent != null && targetRSPercent.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTargetRSPercent(targetRSPercent.trim());
            }
            else
            {
                logger.error("targetRSPercent Value is null");
                return null;
            }
            // The lookup runs even when cashBackFlag is set, but its result is then replaced by
            // the zero string.
            String floorLimit = getTagValue(yeseft.terminal.terminalData,"9F1B"+tagExt);
            // With cashBackFlag set, a missing 9F1B tag no longer stops the request.
            if(cashBackFlag){
                floorLimit = "00000000";
                mvtTableUpdateRequest.setFloorLimit(floorLimit.trim());
            }else{
            if(floorLimit != null && floorLimit.trim().length() > 0)
            {
                // The value is sent with its bytes in reverse order; for example "00001388"
                // becomes "88130000".
                floorLimit = reverseBytes(floorLimit);
                mvtTableUpdateRequest.setFloorLimit(floorLimit.trim());
            }
            else
            {
                logger.error("floorLimit Value is null");
                return null;
            }
            }
            String rsThreshold = getTagValue(yeseft.terminal.terminalData,"DF02"+tagExt);
            if(rsThreshold != null && rsThreshold.trim().length() > 0)
            {
                mvtTableUpdateRequest.setRSThreshold(rsThreshold.trim());
            }
            else
            {
                logger.error("rsThreshold Value is null");
                return null;
            }
            String maxTargetRSPer = getTagValue(yeseft.terminal.terminalData,"DF03"+tagExt);
            if(maxTargetRSPer != null && maxTargetRSPer.trim().length() > 0)
            {
                mvtTableUpdateRequest.setMaxTargetRSPercent(maxTargetRSPer.trim());
            }
            else
            {
                logger.error("maxTargetRSPer Value is null");
                return null;
            }
            String merchForceOnlineFlg = getTagValue(yeseft.terminal.terminalData,"DF40"+tagExt);
            if(merchForceOnlineFlg != null && merchForceOnlineFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setMerchForceOnlineFlg(merchForceOnlineFlg.trim());
            }
            else
            {
                logger.error("merchForceOnlineFlg Value is null");
                return null;
            }
            String blackListCardSupportFlg = getTagValue(yeseft.terminal.terminalData,"DF41"+tagExt);
            if(blackListCardSupportFlg != null && blackListCardSupportFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setBlackListCardSupportFlg(blackListCardSupportFlg.trim());
            }
            else
            {
                logger.error("blackListCardSupportFlg Value is null");
                return null;
            }
            String fallBackAllowedFlg = getTagValue(yeseft.terminal.terminalData,"DF42"+tagExt);
            if(fallBackAllowedFlg != null && fallBackAllowedFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setFallBackAllowedFlg(fallBackAllowedFlg.trim());
            }
            else
            {
                logger.error("fallBackAllowedFlg Value is null");
                return null;
            }
            String tacDefault = getTagValue(yeseft.terminal.terminalData,"DF0D"+tagExt);
            if(tacDefault != null && tacDefault.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTACDefault(tacDefault.trim());
            }
            else
            {
                logger.error("tacDefault Value is null");
                return null;
            }
            String tacDenial = getTagValue(yeseft.terminal.terminalData,"DF0E"+tagExt);
            if(tacDenial != null && tacDenial.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTACDenial(tacDenial.trim());
            }
            else
            {
                logger.error("tacDenial Value is null");
                return null;
            }
            String tacOnline = getTagValue(yeseft.terminal.terminalData,"DF0F"+tagExt);
            if(tacOnline != null && tacOnline.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTACOnline(tacOnline.trim());
            }
            else
            {
                logger.error("tacOnline Value is null");
                return null;
            }
            // Tags 97, 9F49, 9F1A, 5F2A, 9F33, 9F40, 9F35, 9F15, 9F53, 9F1C and 9F16 are read
            // without the extension, so every RID gets the same value for them.
            String defaultTDOL = getTagValue(yeseft.terminal.terminalData,"97");
            if(defaultTDOL != null && defaultTDOL.trim().length() > 0)
            {
                mvtTableUpdateRequest.setDefaultTDOL(defaultTDOL.trim());
            }
            else
            {
                logger.error("defaultTDOL Value is null");
                return null;
            }
            String defaultDDOL = getTagValue(yeseft.terminal.terminalData,"9F49");
            if(defaultDDOL != null && defaultDDOL.trim().length() > 0)
            {
                mvtTableUpdateRequest.setDefaultDDOL(defaultDDOL.trim());
            }
            else
            {
                logger.error("defaultDDOL Value is null");
                return null;
            }
            String nextRecord = getTagValue(yeseft.terminal.terminalData,"DF43"+tagExt);
            if(nextRecord != null && nextRecord.trim().length() > 0)
            {
                mvtTableUpdateRequest.setNextRecord(nextRecord.trim());
            }
            else
            {
                logger.error("nextRecord Value is null");
                return null;
            }
            String autoSelectAppl = getTagValue(yeseft.terminal.terminalData,"DF44"+tagExt);
            if(autoSelectAppl != null && autoSelectAppl.trim().length() > 0)
            {
                mvtTableUpdateRequest.setAutoSelectAppl(autoSelectAppl.trim());
            }
            else
            {
                logger.error("autoSelectAppl Value is null");
                return null;
            }            
            String emvCounter = getTagValue(yeseft.terminal.terminalData,"DF45"+tagExt);
            if(emvCounter != null && emvCounter.trim().length() > 0)
            {
                mvtTableUpdateRequest.setEMVCounter(emvCounter.trim());
            }
            else
            {
                logger.error("emvCounter Value is null");
                return null;
            }
            // Plain terminal-wide tags read without the RID extension; each is required like the
            // others.
            String countryCode = getTagValue(yeseft.terminal.terminalData,"9F1A");
            if(countryCode != null && countryCode.trim().length() > 0)
            {
                mvtTableUpdateRequest.setCountryCode(countryCode.trim());                
            }
            else
            {
                logger.error("countryCode Value is null");
                return null;
            }            
            String currencyCode = getTagValue(yeseft.terminal.terminalData,"5F2A");
            if(currencyCode != null && currencyCode.trim().length() > 0)
            {
                mvtTableUpdateRequest.setCurrencyCode(currencyCode.trim());
            }            
            else
            {
                logger.error("currencyCode Value is null");
                return null;
            }
            String termCapacity = getTagValue(yeseft.terminal.terminalData,"9F33");
            if(termCapacity != null && termCapacity.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTermCapacity(termCapacity.trim());
            }            
            else
            {
                logger.error("termCapacity Value is null");
                return null;
            }
            String additionalCapacity = getTagValue(yeseft.terminal.terminalData,"9F40");            
            if(additionalCapacity != null && additionalCapacity.trim().length() > 0)
            {
                mvtTableUpdateRequest.setAdditionalCapacity(additionalCapacity.trim());
            }            
            else
            {
                logger.error("additionalCapacity Value is null");
                return null;
            }
            String termType = getTagValue(yeseft.terminal.terminalData,"9F35");            
            if(termType != null && termType.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTerminalType(termType.trim());
            }            
            else
            {
                logger.error("termType Value is null");
                return null;
            }
            String merchCatCode = getTagValue(yeseft.terminal.terminalData,"9F15");
            if(merchCatCode != null && merchCatCode.trim().length() > 0)
            {
                mvtTableUpdateRequest.setMerchCatCode(merchCatCode.trim());
            }            
            else
            {
                logger.error("merchCatCode Value is null");
                return null;
            }
            String terminalCatCode = getTagValue(yeseft.terminal.terminalData,"9F53");
            if(terminalCatCode != null && terminalCatCode.trim().length() > 0)
            {
                // Byte order is reversed here as for the floor limit, for example "1234" becomes
                // "3412".
                terminalCatCode = reverseBytes(terminalCatCode);
                mvtTableUpdateRequest.setTerminalCatCode(terminalCatCode.trim());
            }            
            else
            {
                logger.error("terminalCatCode Value is null");
                return null;
            }
            String termID = getTagValue(yeseft.terminal.terminalData,"9F1C");
            if(termID != null && termID.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTerminalID(termID.trim());
            }            
            else
            {
                logger.error("termID Value is null");
                return null;
            }
            String merchID = getTagValue(yeseft.terminal.terminalData,"9F16");            
            if(merchID != null && merchID.trim().length() > 0)
            {
                mvtTableUpdateRequest.setMerchantID(merchID.trim());
            }            
            else
            {
                logger.error("merchID Value is null");
                return null;
            }
            // 9F01 is read with the extension, so each RID carries its own value of it.
            String acquirerID = getTagValue(yeseft.terminal.terminalData,"9F01"+tagExt);
            if(acquirerID != null && acquirerID.trim().length() > 0)
            {
                mvtTableUpdateRequest.setAcquirerID(acquirerID.trim());
            }            
            else
            {
                logger.error("acquirerID Value is null");
                return null;
            }
            String CAPKIndex = getTagValue(yeseft.terminal.terminalData,"DF48"+tagExt);
            if(CAPKIndex != null && CAPKIndex.trim().length() > 0)
            {
                mvtTableUpdateRequest.setCAPKIndex(CAPKIndex.trim());
            }            
            else
            {
                logger.error("CAPKIndex Value is null");
                return null;
            }
            String pinBypassFlg = getTagValue(yeseft.terminal.terminalData,"DF49"+tagExt);
            if(pinBypassFlg != null && pinBypassFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINBypassFlg(pinBypassFlg.trim());
            }            
            else
            {
                logger.error("pinBypassFlg Value is null");
                return null;
            }
            String pinTimout = getTagValue(yeseft.terminal.terminalData,"DF50"+tagExt);
            if(pinTimout != null && pinTimout.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINTimout(pinTimout.trim());
            }            
            else
            {
                logger.error("pinTimout Value is null");
                return null;
            }
            String pinFormat = getTagValue(yeseft.terminal.terminalData,"DF51"+tagExt);
            if(pinFormat != null && pinFormat.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINFormat(pinFormat.trim());
            }            
            else
            {
                logger.error("pinFormat Value is null");
                return null;
            }
            String pinScriptNumber = getTagValue(yeseft.terminal.terminalData,"DF52"+tagExt);
            if(pinScriptNumber != null && pinScriptNumber.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINScriptNumber(pinScriptNumber.trim());
            }            
            else
            {
                logger.error("pinScriptNumber Value is null");
                return null;
            }
            String pinMacroNumber = getTagValue(yeseft.terminal.terminalData,"DF53"+tagExt);
            if(pinMacroNumber != null && pinMacroNumber.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINMacroNumber(pinMacroNumber.trim());
            }            
            else
            {
                logger.error("pinMacroNumber Value is null");
                return null;
            }
            String pinDevriKeyFlg = getTagValue(yeseft.terminal.terminalData,"DF54"+tagExt);
            if(pinDevriKeyFlg != null && pinDevriKeyFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINDevriKeyFlg(pinDevriKeyFlg.trim());
            }            
            else
            {
                logger.error("pinDevriKeyFlg Value is null");
                return null;
            }
            String pinDevriMacroNum = getTagValue(yeseft.terminal.terminalData,"DF55"+tagExt);
            if(pinDevriMacroNum != null && pinDevriMacroNum.trim().length() > 0)
            {
                mvtTableUpdateRequest.setPINDevriMacroNum(pinDevriMacroNum.trim());
            }            
            else
            {
                logger.error("pinDevriMacroNum Value is null");
                return null;
            }
            String cardStatDisplayFlg = getTagValue(yeseft.terminal.terminalData,"DF56"+tagExt);
            if(cardStatDisplayFlg != null && cardStatDisplayFlg.trim().length() > 0)
            {
                mvtTableUpdateRequest.setCardStatDisplayFlg(cardStatDisplayFlg.trim());
            }            
            else
            {
                logger.error("cardStatDisplayFlg Value is null");
                return null;
            }
            String termCurExp = getTagValue(yeseft.terminal.terminalData,"DF57"+tagExt);
            if(termCurExp != null && termCurExp.trim().length() > 0)
            {
                mvtTableUpdateRequest.setTermCurExp(termCurExp.trim());
            }            
            else
            {
                logger.error("termCurExp Value is null");
                return null;
            }
            String issAcqflag = getTagValue(yeseft.terminal.terminalData,"DF58"+tagExt);
            if(issAcqflag != null && issAcqflag.trim().length() > 0)
            {
                mvtTableUpdateRequest.setIssAcqflag(issAcqflag.trim());
            }            
            else
            {
                logger.error("issAcqflag Value is null");
                return null;
            }
            String noDisplaySupportFlag = getTagValue(yeseft.terminal.terminalData,"DF59"+tagExt);
            if(noDisplaySupportFlag != null && noDisplaySupportFlag.trim().length() > 0)
            {
                mvtTableUpdateRequest.setNoDisplaySupportFlag(noDisplaySupportFlag.trim());
            }            
            else
            {
                logger.error("noDisplaySupportFlag Value is null");
                return null;
            }
            String modifyCandListFlag = getTagValue(yeseft.terminal.terminalData,"DF70"+tagExt);
            if(modifyCandListFlag != null && modifyCandListFlag.trim().length() > 0)
            {
                mvtTableUpdateRequest.setModifyCandListFlag(modifyCandListFlag.trim());
            }            
            else
            {
                logger.error("modifyCandListFlag Value is null");
                return null;
            }		            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting in populateMVTTableUpdateRequest ");
        return mvtTableUpdateRequest;
    }
    
    /**
     * This method is used for Populating AIDUpdateRequest with Terminal Data
     * @param aidUpdateRequest
     * @param yeseft
     * @param tagExt
     * @param aidRecordNumber
     * @param aidMap
     * @param rid
     * @param index
     * @param recordNum
     * @return
     * @throws Exception
     */
    private AIDUpdateRequest populateAIDUpdateRequest(AIDUpdateRequest aidUpdateRequest,YESEFT yeseft,String tagExt,String aidRecordNumber,HashMap aidMap,String rid,int index,int recordNum) throws Exception
    {
        logger.info("Entering in populateAIDUpdateRequest ");
        if(aidUpdateRequest == null)
        {
            aidUpdateRequest = new AIDUpdateRequest();
        }        
        String partialNameFlag = null;
        String aid = "";
        String aidName = "";
        String terminalAVN = "";
        String terminalAVNSec = "";
        try
        {            
            // The partial name flag is checked after the record number is set, so a null return
            // can leave a request with only its record number.
            partialNameFlag = getTagValue(yeseft.terminal.terminalData,"DF35"+tagExt);
                                   
            // The AID list is fetched again for each call, in the same order initialize used to
            // choose index.
            Vector applicationListForRID = getAIDList(yeseft.terminal.applicationList, rid);
            // recordNum is the EST record of the RID, padded to width 2, so the AID is attached to
            // that EST record.
            String recordNo = ChipReaderUtils.prePad(String.valueOf(recordNum),"0",2);
            
            aidUpdateRequest.setRecordNumber(recordNo);       
            if(partialNameFlag != null && partialNameFlag.length() > 0)
            {
                aidUpdateRequest.setPartialNameFlag(partialNameFlag.trim());
            }
            else
            {
                logger.error("partialNameFlag Value is null");
                return null;
            }
            if(aidRecordNumber != null && aidRecordNumber.length() > 0)
            {
                aidUpdateRequest.setAIDNumber(aidRecordNumber.trim());
            }
            else
            {
                logger.error("aidRecordNumber Value is null");
                return null;
            }            
            // index is the position of this AID among the RID's AIDs, as counted by the loop in
            // initialize.
            aid = (String)applicationListForRID.get(index);
            aidUpdateRequest.setSupportedAID(aid.trim());       

            terminalAVN = getTagValue(yeseft.terminal.terminalData,"9F09"+tagExt);
            if(terminalAVN != null && terminalAVN.length() > 0)
            {
                aidUpdateRequest.setTermAVN(terminalAVN.trim());
            }
            else
            {
                logger.error("terminalAVN Value is null");
                return null;
            }
            terminalAVNSec = getTagValue(yeseft.terminal.terminalData,"DF36"+tagExt);
            if(terminalAVNSec != null && terminalAVNSec.trim().length() > 0)
            {
                aidUpdateRequest.setSecTermAVN(terminalAVNSec.trim());
            }
            else
            {
                logger.error("terminalAVNSec Value is null");
                return null;
            }        		
            // The name comes from getApplicationIdMap keyed by the full AID; an AID with no entry
            // gives a null name.
            aidName = (String) aidMap.get(aid);
            aidUpdateRequest.setRecommendAIDName(aidName);        		
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting in populateAIDUpdateRequest ");
        return aidUpdateRequest;
    }
    
    /**
     * This method is used for Populating EESTTableUpdateRequest with the next contactless AID
     * and removes that AID from aidCtls
     * @param eestTableUpdateRequest
     * @param aidCtls
     * @return
     * @throws Exception
     */
    private EESTTableUpdateRequest populateEESTTableUpdateRequest(EESTTableUpdateRequest eestTableUpdateRequest,HashMap aidCtls) throws Exception
    {
        logger.info("Entering in populateEESTTableUpdateRequest ");
        if(eestTableUpdateRequest == null)
        {
            eestTableUpdateRequest = new EESTTableUpdateRequest();
        }
        String appFlow = null;
        // Every EEST record uses a maximum AID length of "16" and partial name flag "1".
        String Maxaidlength = "16";
        String partialNameflag = "1";
        try
        {
            eestTableUpdateRequest.setMaxAidLength(Maxaidlength);
            eestTableUpdateRequest.setPartialName(partialNameflag);            
            // AIDs are taken in the fixed order of this chain, one per call, each with its own
            // fixed record number from 00 to 05. A key in aidCtls that is not one of these six is
            // never chosen or removed, and such a call sends only the two common fields.
            if(aidCtls.containsKey("A0000000033010"))
            {
                eestTableUpdateRequest.setEMVRecordNumber("00");
                eestTableUpdateRequest.setRecordNumber("00");
                eestTableUpdateRequest.setSupportedAid("A0000000033010");
                eestTableUpdateRequest.setApplicationFlow("06");
                eestTableUpdateRequest.setAcctSelFlag("0");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("192");
                aidCtls.remove("A0000000033010");
            }            
            else if(aidCtls.containsKey("A0000000038010"))
            {
                eestTableUpdateRequest.setEMVRecordNumber("00"); 
                eestTableUpdateRequest.setRecordNumber("01");
                eestTableUpdateRequest.setSupportedAid("A0000000038010");
                eestTableUpdateRequest.setApplicationFlow("06");
                eestTableUpdateRequest.setAcctSelFlag("0");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("192");
                aidCtls.remove("A0000000038010");
            }            
            else if(aidCtls.containsKey("A0000000031010"))
            {
                eestTableUpdateRequest.setEMVRecordNumber("00");
                eestTableUpdateRequest.setRecordNumber("02");
                eestTableUpdateRequest.setSupportedAid("A0000000031010");
                eestTableUpdateRequest.setApplicationFlow("06");
                eestTableUpdateRequest.setAcctSelFlag("0");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("192");
                aidCtls.remove("A0000000031010");
            }
            else if(aidCtls.containsKey("A0000000043060"))
            {
                // This AID and A0000000041010 use EMV record "01" and transaction scheme "193",
                // while the other four use "00" and "192". The account selection flag and
                // application flow also differ between them.
                eestTableUpdateRequest.setEMVRecordNumber("01");
                eestTableUpdateRequest.setRecordNumber("03");
                eestTableUpdateRequest.setSupportedAid("A0000000043060");
                eestTableUpdateRequest.setApplicationFlow("00");
                eestTableUpdateRequest.setAcctSelFlag("1");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("193");
                aidCtls.remove("A0000000043060");
            } 
            else if(aidCtls.containsKey("A0000000032010"))
            {
                eestTableUpdateRequest.setEMVRecordNumber("00");
                eestTableUpdateRequest.setRecordNumber("04");
                eestTableUpdateRequest.setSupportedAid("A0000000032010");
                eestTableUpdateRequest.setApplicationFlow("06");
                eestTableUpdateRequest.setAcctSelFlag("0");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("192");
                aidCtls.remove("A0000000032010");
            }
            else if(aidCtls.containsKey("A0000000041010"))
            {
                eestTableUpdateRequest.setEMVRecordNumber("01");
                eestTableUpdateRequest.setRecordNumber("05");
                eestTableUpdateRequest.setSupportedAid("A0000000041010");
                eestTableUpdateRequest.setApplicationFlow("01");
                eestTableUpdateRequest.setAcctSelFlag("0");
                eestTableUpdateRequest.setCTLSEnableFlag("1");
                eestTableUpdateRequest.setTransactionScheme("193");
                aidCtls.remove("A0000000041010");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting in populateESTTableUpdateRequest ");
        return eestTableUpdateRequest;
    }

    /**
     * This method is used for Populating EMVTTableUpdateRequest with Terminal Data
     * @param emvtTableUpdateRequest
     * @param rid
     * @param tagMapCTLS
     * @return
     * @throws Exception
     */
    private EMVTTableUpdateRequest populateEMVTTableUpdateRequest(EMVTTableUpdateRequest emvtTableUpdateRequest,String rid,HashMap tagMapCTLS) throws Exception{
        logger.info("Entering in populateEESTTableUpdateRequest ");
        if(emvtTableUpdateRequest == null)
        {
            emvtTableUpdateRequest = new EMVTTableUpdateRequest();
        }
        try{
            // RID A000000003 takes VisaTTQ, read from the CTLS file; RID A000000004 gets
            // "00000000".
            if(rid.equals("A000000003")){
                emvtTableUpdateRequest.setGroupName("VISA");
                emvtTableUpdateRequest.setVISATTQ(VisaTTQ);
            }
            else if(rid.equals("A000000004")){
                emvtTableUpdateRequest.setGroupName("MASTERCARD");
                emvtTableUpdateRequest.setVISATTQ("00000000");
            }
            // The limit and capability values are the same for every RID and come from tagMapCTLS
            // by tag name; a tag missing from the file sets null.
            emvtTableUpdateRequest.setCTLSFloorLimit((String) tagMapCTLS.get("9F1B"));
            emvtTableUpdateRequest.setCTLSCVMLimit((String) tagMapCTLS.get("DF8202"));
            emvtTableUpdateRequest.setCTLSTRNLimit((String) tagMapCTLS.get("DF8201"));
            emvtTableUpdateRequest.setCTLSTACDefault((String) tagMapCTLS.get("DF0D"));
            emvtTableUpdateRequest.setCTLSTACDenial((String) tagMapCTLS.get("DF0E"));
            emvtTableUpdateRequest.setCTLSTACOnline((String) tagMapCTLS.get("DF0F"));
            emvtTableUpdateRequest.setTerminalCapabilities((String) tagMapCTLS.get("9F33"));
            emvtTableUpdateRequest.setAdditionalTerminalCapabilities((String) tagMapCTLS.get("9F40"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        logger.info("Exiting in populateEMVTableUpdateRequest ");
        return emvtTableUpdateRequest;
    }
    
    /**
     * Reverses the order of two-character groups, starting at the end. For example, "001388" gives
     * "881300".
     */
    public String reverseBytes(String bytes){
		StringBuffer bytesBuffer = new StringBuffer();
		if (bytes!=null && bytes.trim().length()>0){
			// For an odd length the loop stops at i == 1, so the first character is dropped: "ABC"
			// gives "BC".
			int i = bytes.length();
			while(i >= 2)
			{
				// Each step takes the two characters ending at i, so the output begins with the
				// last pair of the input.
				bytesBuffer.append(bytes.substring((i-2),i));
				i-=2;
			}	
		 // Only the untrimmed string is reversed; trim is used only for the empty test, so
		 // surrounding spaces can end up inside the pairs.
		 return bytesBuffer.toString();	
		}
		else {
			// Null, empty and all-space input give null.
			return null;
		}
	}
    
    /**
     * Ranks the RIDs found in ridMap by a fixed order of five RIDs, skipping any that are absent,
     * so ranks are always contiguous from 0.
     */
    public HashMap getPriorityMap(HashMap ridMap){
        int priority = 0;
        boolean first = true;
        HashMap priorityMap = null;
        // For example, a map holding A000000004 and A000000065 gives A000000004 rank 0 and
        // A000000065 rank 1. RIDs outside the five get no rank.
        if(ridMap != null && ridMap.size() > 0)
        {	        	
            // The first flag makes the map be created by whichever listed RID is found first.
            if(ridMap.containsKey("A000000003"))
            {
                if(first)
                {
                    priorityMap = new HashMap();
                    first = false;
                }
                priorityMap.put("A000000003", new Integer(priority));
                priority++;
            }
            if(ridMap.containsKey("A000000004"))
            {
                if(first)
                {
                    priorityMap = new HashMap();
                    first = false;
                }
                priorityMap.put("A000000004", new Integer(priority));
                priority++;
            }
            if(ridMap.containsKey("A000000277"))
            {
                if(first)
                {
                    priorityMap = new HashMap();
                    first = false;
                }
                priorityMap.put("A000000277", new Integer(priority));
                priority++;
            }
            if(ridMap.containsKey("A000000025"))
            {
                if(first)
                {
                    priorityMap = new HashMap();
                    first = false;
                }
                priorityMap.put("A000000025", new Integer(priority));
                priority++;
            }

            if(ridMap.containsKey("A000000065"))
            {
                if(first)
                {
                    priorityMap = new HashMap();
                    first = false;
                }
                priorityMap.put("A000000065", new Integer(priority));
                priority++;
            }		            
        }
        logger.debug(" Size of Map : " + priorityMap.size());
        return priorityMap;	            
    }
    
    /**
     * Rebuilds aidCtls and tagMapCTLS from path/properties/terminal.CTLS.emv.properties and sets
     * VisaTTQ, replacing earlier contents on every call.
     */
    public void loadTerminalCtlsFile()throws Exception {

    	String melviroHome = System.getProperty("MELVIRO_HOME");
        if (melviroHome == null) {
            melviroHome = ".";
        }
        
            if (path == null || path.equals("")) {
                path = ".";
            }
            // Uses the path chosen by the constructor, and an empty path becomes "." first.
            String ctlsPropFile = path + COMMON_PROPERTIES_DIR + CTLS_PROPERTIES_FILE;

        Properties propInst = new Properties();
        FileInputStream fInst = null;
        try
        {   
            // Fresh maps are created before the file opens, so a failed load leaves both maps
            // empty rather than holding old entries.
            tagMapCTLS = new HashMap();
            aidCtls = new HashMap();
            fInst = new FileInputStream(ctlsPropFile);
            propInst.load(fInst);
            String nextElement;
            Enumeration allProperties = propInst.propertyNames();
            String aid = "";
            String order = "";
            String tagName = "";
            String tagData = "";
            int tagLengthMin = 0;
            int tagLengthMax = 0;
            // Read before the loop; terminal.tag.9F66.value is also stored in tagMapCTLS like any
            // other tag.
            VisaTTQ = propInst.getProperty("terminal.tag.9F66.value","B2000000");
            // nextElement is called before hasMoreElements, so a file with no properties throws.
            // The exception is logged and rethrown by the catch below.
            do
            {
                nextElement = (String) allProperties.nextElement();
                if( nextElement.startsWith("terminal.aid.") && nextElement.endsWith(".name") )
                {
                    // Characters 13 to 26 follow the 13-character "terminal.aid." prefix, so each
                    // AID key must carry a 14-character AID. The matching ".order" property is
                    // stored, or null when absent.
                    aid = nextElement.substring(13,27);
                    order = propInst.getProperty("terminal.aid."+aid+".order");
                    aidCtls.put(aid,order);
                }
                if( nextElement.startsWith("terminal.tag.") && nextElement.endsWith(".value"))
                {
                    // The tag name is the text between "terminal.tag." and ".value", so
                    // "terminal.tag.9F1B.value" stores under "9F1B".
                    tagName = nextElement.substring(13, nextElement.indexOf(".value")) ;
                    tagData = propInst.getProperty("terminal.tag." + tagName + ".value");
                    // Each tag with a value must also have numeric length.min and length.max
                    // properties; if either is missing or not a number, the conversion throws and
                    // the load fails.
                    tagLengthMin = (new Integer(propInst.getProperty("terminal.tag." + tagName + ".length.min"))).intValue();
                    tagLengthMax = (new Integer(propInst.getProperty("terminal.tag." + tagName + ".length.max"))).intValue();
                    tagMapCTLS.put(tagName,tagData);
                }

            }
            while(allProperties.hasMoreElements());
        }
        catch (Exception io)
        {
            logger.error("Exception in loading terminal.ctls.emv.properties file");
            io.printStackTrace();
            throw io;
        }
        finally
        {
            try
            {
                if (fInst != null)
                    fInst.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Rewrites only the MVT records, in the same priority order as initialize, with no template
     * creation, EST, AID, CAPK or contactless steps. It therefore needs the MVT template made by
     * an earlier initialize, and it picks up a changed cashBackFlag.
     */
    public boolean updateMvtData(YESEFT yeseft)throws Exception{
        try
        {           
            HashMap ridMap = null;
            String ridLength = null;    	
            System.out.println("Loading terminal.emv.properties");
            ChipCardReader chipCardReader = new ChipCardReader(yeseft.testVeriFone.YESPayserialConnection,yeseft.testVeriFone.MelviRoSerialPort);
            chipCardReader.setLogger(logger);
            String activateResponse = null;
            int priority = 0;
            int recordNumber = 0;
            boolean breakLoop = false;
            // The key set and priority map are built from this first RID map, and the loop below
            // iterates that key set.
            ridMap = getRIDMap(yeseft.terminal.applicationList);
            if(ridMap != null && ridMap.size() > 0)
            {
                ridLength = ChipReaderUtils.prePad(String.valueOf(ridMap.size()),"0",3);
                logger.debug("ridLength : "+ridLength);                	
                Set keySet = ridMap.keySet();
                HashMap priorityMap = getPriorityMap(ridMap);

                priority = 0; 
                recordNumber = 0;;
                
                // The list is read again; its size sets the loop bounds and exit test, while the
                // key set still comes from the first read.
                ridMap = getRIDMap(yeseft.terminal.applicationList);
                if(ridMap != null && ridMap.size() > 0)
                {
                    ridLength = ChipReaderUtils.prePad(String.valueOf(ridMap.size()),"0",3);
                    logger.debug("ridLength : "+ridLength);                		
                    Thread.sleep(300);
                    logger.debug("Going to call D14 (Update MVT Table) ");
                    MVTTableUpdateRequest mvtTableUpdateRequest = null;
                    priority = 0;
                    recordNumber = 0;
                    breakLoop = false;
                    
                    // Same repeated passes as in initialize: each pass writes the RID whose rank
                    // equals priority, and the loops exit once recordNumber reaches the RID count.
                    for (int i=0 ; i<ridMap.size() ; i++) {	                	
                        Iterator mvtRidIt = keySet.iterator();
                        while (mvtRidIt.hasNext()) {
                            mvtTableUpdateRequest = new MVTTableUpdateRequest();
                            String rid =(String)mvtRidIt.next();
                            logger.debug("RID : "+rid);			                		
                            logger.debug("Key : "+rid);
                            logger.debug("Priority : "+priority);
                            logger.debug("Priority : "+priority);
                            logger.debug("recordNumber : "+recordNumber);                			
                            Integer rec = (Integer) priorityMap.get(rid); 
                            if(rec != null && rec.intValue() == priority)
                            {
                                logger.debug("Match");
                                String tagExt = (String)ChipReaderConstants.tagMap.get(rid);
                                if(tagExt != null && tagExt.trim().length() > 0)
                                {
                                    logger.debug("Tag Extension : "+tagExt);
                                    mvtTableUpdateRequest.setRecordNumber(ChipReaderUtils.prePad(String.valueOf(recordNumber),"0",2));
                                    if(populateMVTTableUpdateRequest(mvtTableUpdateRequest,yeseft,tagExt) == null)
                                    {
                                        logger.error("mvtTableUpdateRequest is null");
                                        return false;
                                    }
                                    String mvtUpdateResponse = chipCardReader.updateMVTTable(mvtTableUpdateRequest);
                                    logger.debug("mvtUpdateResponse :"+mvtUpdateResponse);
                                    if(mvtUpdateResponse != null && mvtUpdateResponse.equals("00"))
                                    {
                                        recordNumber++;
                                        priority++;
                                        Thread.sleep(300);
                                    }
                                    else
                                    {
                                        logger.error("Update MVT Table unsuccesful");
                                        return false;
                                    }
                                }
                                else
                                {
                                    logger.error("Tag Extension is Null");
                                }
                            }
                            if(ridMap.size() == recordNumber)
                            {
                                logger.debug("Exit from loop");
                                logger.debug("Exit from loop");
                                breakLoop = true;
                                break;
                            }
                        }
                        if(breakLoop)
                        {
                            logger.debug("Exit Outer");
                            break;
                        }
                    }
                    // Returns true after the loops even when some RIDs had no rank or tag
                    // extension and were skipped.
                    return true;
            	}
                logger.error("RID Map is null ");
                return false;
            }
            else
            {
                logger.error("RID Map is null ");
                return false;
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Set before initialize or updateMvtData; populateMVTTableUpdateRequest reads it for each MVT
     * record.
     */
    public void setCashBackFlag(boolean cashBackFlag) {
        this.cashBackFlag = cashBackFlag;
    }
}
