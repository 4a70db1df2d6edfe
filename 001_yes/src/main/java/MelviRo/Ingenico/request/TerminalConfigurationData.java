/*
 * Builds the raw command byte arrays that configure an EMV level-2 kernel: clearing and submitting
 * contact and contactless AIDs, clearing, submitting and revoking public keys, defining several
 * data object lists, a payment-system-specific record set, user-interface options and the
 * application-selection mode. Every method returns bytes laid out as CLA, the EMV L2 instruction,
 * a P1/P2 pair, a length field, an optional payload and Le, all joined by
 * Ingenico350Util.addRequestComponents; nothing is sent from here. Contact data comes from the
 * yeseft terminal object (application list, key table, terminalData TLV string). Contactless data
 * comes from the EMVDataReader maps, and the two contactless builders call loadTerminalCtlsFile
 * themselves before reading them.
 */
package MelviRo.Ingenico.request;

import MelviRo.Ingenico.Ingenico350Util;
import MelviRo.emv.common.ChipReaderConstants;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpos.YESEFT;

import sts.common.STSKey;

import yes.util.Hex;

/**
 * Apart from the two references set in the constructor and the timeout field at the bottom, the
 * class keeps no state. Each prepare method builds a fresh array on every call, so the methods can
 * be called in any order and as often as needed. The only exception is the timeout, which must be
 * set before prepareConfigureUserInterface to be picked up.
 */
public class TerminalConfigurationData {

    /**
     * Terminal context that supplies the application list, the key table, the terminalData TLV
     * string and the language code. It is read fresh by each method, so changes made to it between
     * calls show up in the next command built.
     */
    YESEFT yeseft;
    /**
     * Reader rooted at the EVT manager's instance directory. Its contactless maps are only
     * meaningful after loadTerminalCtlsFile, which prepareSubmitRIDData and
     * preparesubmitAIDsForContactLess call before each use.
     */
    EMVDataReader emvDataReader;

    /**
     * Dereferences yeseft and its EVT manager straight away, so both must be non-null when the
     * object is built; otherwise construction fails with a NullPointerException.
     */
    public TerminalConfigurationData(YESEFT yeseft) {
        this.yeseft = yeseft;
        // The reader is created once and reused by every contactless builder; only its loaded
        // contents change when loadTerminalCtlsFile runs again.
        emvDataReader = new EMVDataReader(this.yeseft.getEVTManager().instanceDir);
    }

    /**
     * Header-only command with no payload; the length comes from the fixed ClearAIDsLength
     * constant rather than being computed.
     */
    public byte[] prepareClearAIDData() {
        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.ClearAIDsP1,
                TerminalCommandConstants.ClearAIDsP2,
                TerminalCommandConstants.ClearAIDsLength,
                TerminalCommandConstants.Le
        );

        return commandData;
    }

    /**
     * Builds one contact "submit AIDs" packet: a count of AIDs followed by one record per AID of
     * length, AID bytes, terminal application version, lowest version, priority and selection
     * flag. Lookup failures in the EMVDataReader helpers are passed to the caller as exceptions.
     */
    public byte[] prepareSubmitAIDData() throws Exception {
        byte[] aidLength = new byte[0];
        byte[] TermAppVer = new byte[0];
        byte[] LowestAppVer = new byte[0];
        byte[] Priority = new byte[0];
        // Every record is sent with the same selection flag byte 1.
        byte[] AppSelect = new byte[]{1};

        Hashtable terminalKeys = yeseft.terminal.terminalKeys;
        HashMap priorityMap = null;
        String command = "";
        byte[] cmdByte = new byte[0];
        byte[] acknowledgement = new byte[0];
        HashMap aidMap = new HashMap();
        byte[] eachAidData = new byte[0];
        try {
            // Exceptions from these lookups are passed on to the caller.
            aidMap = EMVDataReader.getApplicationIdMap(yeseft.terminal.applicationList);

            // The RID map built from the same application list is used only to derive the priority
            // map below.
            HashMap ridMap = EMVDataReader.getRIDMap(yeseft.terminal.applicationList);


            // Priorities are keyed by RID, so every AID that shares a RID gets the same priority
            // byte.
            priorityMap = EMVDataReader.getPriorityMap(ridMap);

        } catch (Exception ex) {
            throw ex;
        }

        // The records follow HashMap iteration order, so the order of AIDs in the packet is not
        // tied to their order in the application list.
        Set aidset = aidMap.keySet();
        List roamingDataList = new ArrayList();
        // The count is the number of distinct AID keys, converted to hex text before becoming
        // bytes; for 18 AIDs Integer.toHexString gives "12".
        byte[] totalAIDs = Hex.fromString(Integer.toHexString(aidset.size()));
        Iterator iterator = aidset.iterator();
        Object aidValue;
        while (iterator.hasNext()) {
            aidValue = iterator.next();

            String aid = (String) aidValue;
            // Byte length of the AID taken from its hex text; for "A0000000031010" the 14 hex
            // digits give 7 bytes.
            int aidLen = Hex.fromString(aid).length;
            aidLength = Hex.fromString(Integer.toHexString(aidLen));
            // The first 10 hex digits (5 bytes) are the RID, e.g. "A000000003" for the AID above.
            // If the priority map has no entry for that RID, unboxing the null Integer on the next
            // line throws a NullPointerException.
            Integer prior = (Integer) priorityMap.get(aid.substring(0, 10));
            Priority = Hex.fromString(Integer.toHexString(prior));
            // The RID also selects a tag suffix so each scheme can carry its own application
            // version under "9F09" plus that suffix.
            String tagExt = (String) ChipReaderConstants.tagMap.get(aid.substring(0, 10));
            String termAppVersion = EMVDataReader.getTagValue(yeseft.terminal.terminalData, "9F09" + tagExt);
            // When no suffixed version exists, the plain 9F09 value from terminalData is used
            // instead; the suffixed tag is looked up a second time in the else branch.
            if (termAppVersion == null) {
                TermAppVer = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData, "9F09"));
            } else {
                TermAppVer = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData, "9F09" + tagExt));
            }
            // The lowest supported version is always sent as two zero bytes.
            LowestAppVer = new byte[]{0, 0};

            // Each pass appends to the bytes gathered so far, so eachAidData ends as all records
            // joined in iteration order with no separators; the count sent in front is what lets
            // the receiver split them.
            eachAidData = Ingenico350Util.addRequestComponents(eachAidData,
                    aidLength,
                    Hex.fromString(aid),
                    TermAppVer,
                    LowestAppVer,
                    Priority,
                    AppSelect
            );


        }
        // The AID count goes first, then the concatenated records.
        byte[] totalDATA = Ingenico350Util.addRequestComponents(totalAIDs, eachAidData);
        // The length field covers count plus records but not the header or Le.
        byte[] totalLength = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(totalDATA.length)));
        // Uses the contact P2 value; preparesubmitAIDsForContactLess builds the same kind of
        // command with the contactless P2.
        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.SubmitAIDsP1,
                TerminalCommandConstants.SubmitAIDsContactP2,
                totalLength,
                totalDATA,
                TerminalCommandConstants.Le
        );

        return commandData;
    }

    /**
     * Unlike the AID builder, this returns one complete command per key in the key table, so the
     * caller must send each list entry as its own command. An empty table yields an empty list.
     */
    public ArrayList<byte[]> prepareSubmitPublicKeysData() {
        byte[] commandData = new byte[0];

        Hashtable terminalKeys = yeseft.terminal.terminalKeys;

        Set keyID = terminalKeys.keySet();

        ArrayList<byte[]> eachRIDData = new ArrayList<byte[]>();

        // This lookup uses the key set itself as the key and its result is never used; the loop
        // below fetches each key by its own name.
        STSKey stsKey = (STSKey) terminalKeys.get(keyID);

        Iterator iterator = keyID.iterator();
        Object keyValue;

        while (iterator.hasNext()) {
            byte[] length = new byte[0];
            byte[] data = new byte[0];
            byte[] eachRidData = new byte[0];
            List roamingDataList = new ArrayList();

            keyValue = iterator.next();

            String rid = (String) keyValue;

            // Keys in the table are strings naming the RID and key index; each value is cast to
            // STSKey.
            STSKey stsKey1 = (STSKey) terminalKeys.get(rid);

            // Modulus length converted to hex text and then to bytes, e.g. a length of 144 gives
            // "90".
            byte[] ModLength = Hex.fromString(Integer.toHexString(stsKey1.getModulusLength()));

            byte[] Modulus = stsKey1.getModulus();

            byte[] KeyExponent = new byte[0];

            int keyexponent = stsKey1.getExponent();

            // Exponents 65537 and 2 are both sent as the single byte 0xFF. Any other exponent is
            // sent as its own hex value, e.g. 3 becomes "3" before conversion.
            if (keyexponent == 65537 || keyexponent == 2) {
                KeyExponent = new byte[]{(byte) 0xFF};
            } else {
                KeyExponent = Hex.fromString(Integer.toHexString(keyexponent));
            }

            // Key names may carry a dotted suffix, which is dropped before the RID and index are
            // taken. For "A00000000392.x" the trimmed name is "A00000000392".
            if (rid.contains(".")) {
                rid = rid.substring(0, rid.indexOf("."));
            }
            // The key index is the last two hex characters of the trimmed name, "92" in the
            // example above, so names must hold at least 12 characters for the RID and index to be
            // separate.
            String index = rid.substring(rid.length() - 2, rid.length());

            byte[] KeyChecksum = stsKey1.getChecksum();

            // Per-key payload in this order: 5-byte RID (first 10 hex digits), one index byte,
            // modulus length, modulus, exponent, checksum.
            byte[] totalDATA = Ingenico350Util.addRequestComponents(
                    Hex.fromString(rid.substring(0, 10)),
                    Hex.fromString(index),
                    ModLength,
                    Modulus,
                    KeyExponent,
                    KeyChecksum
            );

            // The length is computed per key, because each key goes out as its own command.
            byte[] totalLength = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(totalDATA.length)));

            commandData = Ingenico350Util.addRequestComponents(
                    TerminalCommandConstants.CLA,
                    TerminalCommandConstants.EMVL2INS,
                    TerminalCommandConstants.SubmitPublicKeyP1,
                    TerminalCommandConstants.SubmitPublicKeyP2,
                    totalLength,
                    totalDATA,
                    TerminalCommandConstants.Le
            );
            // The list keeps the key table's iteration order.
            eachRIDData.add(commandData);
        }

        return eachRIDData;
    }

    /**
     * Header-only command with a fixed length constant and no payload, like prepareClearAIDData.
     */
    public byte[] prepareClearPublicKeyData() {
        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.ClearPublicKeysP1,
                TerminalCommandConstants.ClearPublicKeysP2,
                TerminalCommandConstants.ClearPublicKeysLength,
                TerminalCommandConstants.Le
        );

        return commandData;
    }

    /**
     * The caller supplies the RID and index as raw bytes. The length field comes from the fixed
     * RevokePublicKeyLength constant and not from the data, so the combined sizes of RID and index
     * must match that constant or the declared length and payload will disagree.
     */
    public byte[] prepareRevokePublicKey(byte[] RID, byte[] index) {
        byte[] commandData = new byte[0];

        byte[] data = Ingenico350Util.addRequestComponents(RID, index);

        commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.RevokePublicKeyP1,
                TerminalCommandConstants.RevokePublicKeyP2,
                TerminalCommandConstants.RevokePublicKeyLength,
                data,
                TerminalCommandConstants.Le
        );
        return commandData;

    }

    /**
     * Data object list for the amount stage. Each entry is a tag from DOLConfigurationTagList
     * followed by its expected length, and no values are included. The list order is the byte
     * order of the payload, so reordering entries changes the command.
     */
    public byte[] prepareAmountDOLData() {

        byte[] DATA = Ingenico350Util.addRequestComponents(
                DOLConfigurationTagList.PAN,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANLen)),
                DOLConfigurationTagList.APPExpDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPExpDateLen)),
                DOLConfigurationTagList.APPEffectiveDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPEffectiveDateLen)),
                DOLConfigurationTagList.AID,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIDLen)),
                DOLConfigurationTagList.PANSeqNo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANSeqNoLen)),
                DOLConfigurationTagList.AppLabel,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppLabelLen)),
                DOLConfigurationTagList.AppPrefferedName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppPrefferedNameLen)),
                DOLConfigurationTagList.cardholderName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.cardholderNameLen)),
                DOLConfigurationTagList.Track2eqvData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2eqvDataLen)),
                DOLConfigurationTagList.AUC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AUCLen)),
                DOLConfigurationTagList.AVN,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AVNLen))

        );
        // Length of the tag-and-length list only; the header and Le are added afterwards.
        byte[] Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));

        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.DOLConfigDataP1,
                TerminalCommandConstants.DOLP2ForAmountDOL,
                Length,
                DATA,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Data object list for the response stage, laid out as tag and length pairs like the amount
     * list but sent with the DOLP2ForResponseDOL P2 value.
     */
    public byte[] prepareResponseDOLData() {

        byte[] DATA = Ingenico350Util.addRequestComponents(
                DOLConfigurationTagList.TransVerifResult,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TransVerifResultLen)),
                DOLConfigurationTagList.AppCryptogram,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppCryptogramLen)),
                DOLConfigurationTagList.CryptoInfoData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CryptoInfoDataLen)),
                DOLConfigurationTagList.UnpredNum,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.UnpredNumLen)),
                DOLConfigurationTagList.CVM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMLen)),
                DOLConfigurationTagList.IAD,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IADLen)),
                DOLConfigurationTagList.AppTxnCounter,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppTxnCounterLen)),
                DOLConfigurationTagList.TxnStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TxnStatusInfoLen)),
                DOLConfigurationTagList.IACDefault,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACDefaultLen)),
                DOLConfigurationTagList.IACDenial,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACDenialLen)),
                DOLConfigurationTagList.IACOnline,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACOnlineLen)),
                DOLConfigurationTagList.termType,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.termTypeLen)),
                DOLConfigurationTagList.AIP,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIPLen)),
                DOLConfigurationTagList.TermCapability,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TermCapabilityLen)),
                DOLConfigurationTagList.terDecisionAfterAC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.terDecisionAfterACLen))

        );
        // Computed from the finished list, so adding or removing a tag adjusts the length
        // automatically.
        byte[] Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));

        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.DOLConfigDataP1,
                TerminalCommandConstants.DOLP2ForResponseDOL,
                Length,
                DATA,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Online-stage data object list. It shares many tags with the response list but has its own
     * order and adds PAN, CVM results, track 2 and dates, sent with the DOLP2ForOnlineDOL P2
     * value.
     */
    public byte[] prepareOnlineDOLData() {
        byte[] DATA = Ingenico350Util.addRequestComponents(
                DOLConfigurationTagList.TVR,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TVRLen)),
                DOLConfigurationTagList.TranStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TranStatusInfoLen)),
                DOLConfigurationTagList.PAN,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANLen)),
                DOLConfigurationTagList.AppCryptogram,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppCryptogramLen)),
                DOLConfigurationTagList.CryptoInfoData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CryptoInfoDataLen)),
                DOLConfigurationTagList.terDecisionAfterAC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.terDecisionAfterACLen)),
                DOLConfigurationTagList.CVM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMLen)),
                DOLConfigurationTagList.CVMOUTResult,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMOUTResultLen)),
                DOLConfigurationTagList.IAD,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IADLen)),
                DOLConfigurationTagList.UnpredNum,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.UnpredNumLen)),
                DOLConfigurationTagList.PANSeqNo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANSeqNoLen)),
                DOLConfigurationTagList.Track2eqvData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2eqvDataLen)),
                DOLConfigurationTagList.APPExpDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPExpDateLen)),
                DOLConfigurationTagList.APPEffectiveDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPEffectiveDateLen)),
                DOLConfigurationTagList.IACDefault,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACDefaultLen)),
                DOLConfigurationTagList.IACDenial,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACDenialLen)),
                DOLConfigurationTagList.IACOnline,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IACOnlineLen)),
                DOLConfigurationTagList.termType,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.termTypeLen)),
                DOLConfigurationTagList.AIP,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIPLen)),
                DOLConfigurationTagList.TermCapability,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TermCapabilityLen)),
                DOLConfigurationTagList.AppTxnCounter,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppTxnCounterLen))

        );
        // Length of the online list, computed the same way as in the other DOL builders.
        byte[] Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));

        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.DOLConfigDataP1,
                TerminalCommandConstants.DOLP2ForOnlineDOL,
                Length,
                DATA,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Contactless response data object list. TranStatusInfo appears twice in it, once after TVR
     * and again after AIP, so the payload carries that tag and length pair in both places.
     */
    public byte[] prepareContactLessResponseDOLData() {
        byte[] DATA = Ingenico350Util.addRequestComponents(
                DOLConfigurationTagList.PAN,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANLen)),
                DOLConfigurationTagList.APPExpDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPExpDateLen)),
                DOLConfigurationTagList.APPEffectiveDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPEffectiveDateLen)),
                DOLConfigurationTagList.AID,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIDLen)),
                DOLConfigurationTagList.PANSeqNo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANSeqNoLen)),
                DOLConfigurationTagList.AppLabel,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppLabelLen)),
                DOLConfigurationTagList.AppPrefferedName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppPrefferedNameLen)),
                DOLConfigurationTagList.cardholderName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.cardholderNameLen)),
                DOLConfigurationTagList.TVR,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TVRLen)),
                DOLConfigurationTagList.TranStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TranStatusInfoLen)),
                DOLConfigurationTagList.AppCryptogram,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppCryptogramLen)),
                DOLConfigurationTagList.AppTxnCounter,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppTxnCounterLen)),
                DOLConfigurationTagList.CryptoInfoData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CryptoInfoDataLen)),
                DOLConfigurationTagList.CVM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMLen)),
                DOLConfigurationTagList.CVMOUTResult,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMOUTResultLen)),
                DOLConfigurationTagList.IAD,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IADLen)),
                DOLConfigurationTagList.UnpredNum,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.UnpredNumLen)),
                DOLConfigurationTagList.Track2eqvData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2eqvDataLen)),
                DOLConfigurationTagList.Track2DataMC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2DataMCLen)),
                DOLConfigurationTagList.PEM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PEMLen)),
                DOLConfigurationTagList.AIP,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIPLen)),
                DOLConfigurationTagList.TranStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TranStatusInfoLen)),
                DOLConfigurationTagList.TermCapability,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TermCapabilityLen)),
                DOLConfigurationTagList.ContactLessInfoOut,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.ContactLessInfoOutLen)),
                DOLConfigurationTagList.VisaConLessOfflineAmount,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.VisaConLessOfflineAmountLen)),
                DOLConfigurationTagList.terDecisionAfterAC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.terDecisionAfterACLen))

        );
        // Length of the contactless response list, covering both TranStatusInfo entries.
        byte[] Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));

        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.DOLConfigDataP1,
                TerminalCommandConstants.DOLP2ForContactLessResponseDOL,
                Length,
                DATA,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Uses exactly the same tag list as prepareContactLessResponseDOLData and differs only in the
     * P2 value, so any change to one list has to be repeated in the other to keep them equal.
     */
    public byte[] prepareContactLessOnlineDOLData() {
        byte[] DATA = Ingenico350Util.addRequestComponents(
                DOLConfigurationTagList.PAN,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANLen)),
                DOLConfigurationTagList.APPExpDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPExpDateLen)),
                DOLConfigurationTagList.APPEffectiveDate,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.APPEffectiveDateLen)),
                DOLConfigurationTagList.AID,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIDLen)),
                DOLConfigurationTagList.PANSeqNo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PANSeqNoLen)),
                DOLConfigurationTagList.AppLabel,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppLabelLen)),
                DOLConfigurationTagList.AppPrefferedName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppPrefferedNameLen)),
                DOLConfigurationTagList.cardholderName,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.cardholderNameLen)),
                DOLConfigurationTagList.TVR,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TVRLen)),
                DOLConfigurationTagList.TranStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TranStatusInfoLen)),
                DOLConfigurationTagList.AppCryptogram,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppCryptogramLen)),
                DOLConfigurationTagList.AppTxnCounter,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AppTxnCounterLen)),
                DOLConfigurationTagList.CryptoInfoData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CryptoInfoDataLen)),
                DOLConfigurationTagList.CVM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMLen)),
                DOLConfigurationTagList.CVMOUTResult,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.CVMOUTResultLen)),
                DOLConfigurationTagList.IAD,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.IADLen)),
                DOLConfigurationTagList.UnpredNum,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.UnpredNumLen)),
                DOLConfigurationTagList.Track2eqvData,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2eqvDataLen)),
                DOLConfigurationTagList.Track2DataMC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.Track2DataMCLen)),
                DOLConfigurationTagList.PEM,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.PEMLen)),
                DOLConfigurationTagList.AIP,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.AIPLen)),
                DOLConfigurationTagList.TranStatusInfo,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TranStatusInfoLen)),
                DOLConfigurationTagList.TermCapability,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.TermCapabilityLen)),
                DOLConfigurationTagList.ContactLessInfoOut,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.ContactLessInfoOutLen)),
                DOLConfigurationTagList.VisaConLessOfflineAmount,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.VisaConLessOfflineAmountLen)),
                DOLConfigurationTagList.terDecisionAfterAC,
                Hex.fromString(Integer.toHexString(DOLConfigurationTagList.terDecisionAfterACLen))

        );
        // Length of the contactless online list, identical in value to the contactless response
        // length while the two lists match.
        byte[] Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));

        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.DOLConfigDataP1,
                TerminalCommandConstants.DOLP2ForContactLessOnlineDOL,
                Length,
                DATA,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Builds one payment-system-specific command for the RID in TerminalCommandConstants.VISAAID,
     * carrying six DF6B records. Although it declares Exception, every failure is caught below, so
     * the caller gets an empty array instead of an exception.
     */
    public byte[] prepareSubmitRIDData() throws Exception {
        byte[] commandData = new byte[0];
        try {
            String TagDF6B = "DF6B";
            String RecordFormat = "01";
            String UsageControl1 = "2E00";
            String UsageControl2 = "0220";
            String UsageControl3 = "AC00";
            String APID_1 = "3182682640";
            String APID_2 = "3182682612000003";
            String APID_3 = "3182682612";
            String APID_4 = "3182682600";
            String ZeroCheckEnabled = "01";

            // Printed to standard output each time this builder runs.
            System.out.println("Inside prepareSubmitRIDData");
            // Must run before getTagMapCTLS, because the limits and TTQ below are read from the
            // map this call loads.
            emvDataReader.loadTerminalCtlsFile();

            HashMap tagMapCTLS = emvDataReader.getTagMapCTLS();

            byte[] RID = Hex.fromString(TerminalCommandConstants.VISAAID);
            byte[] TLVData = new byte[0];
            byte[] DATA = new byte[0];
            byte[] Length = new byte[0];
            byte[] DefaultDDOLValue = Hex.fromString("9F37049F02065F2A029F6905");
            byte[] DefaultDDOLValueLen = Hex.fromString(Integer.toHexString(DefaultDDOLValue.length));
            // Floor limit read from the "9F1B.V" key and passed to prepandZeros with 4, so it
            // lines up with the CVM limit in each record. A missing key passes null to
            // Hex.fromString.
            byte[] FloorLimit = Ingenico350Util.prepandZeros(Hex.fromString((String) tagMapCTLS.get("9F1B.V")), 4);
            // CVM limit from tag DF8202, passed through prepandZeros with 4 in the same way as the
            // floor limit.
            byte[] CVMLimit = Ingenico350Util.prepandZeros(Hex.fromString((String) tagMapCTLS.get("DF8202")), 4);
            // TTQ is taken as stored, with no padding, and appears only in the first record.
            byte[] TTQ = Hex.fromString((String)tagMapCTLS.get("9F66"));
            
            // Record 1: format, usage control 2E00, zero-check flag, CVM limit, floor limit and
            // TTQ, all as hex text.
            String DF6B_Data_1 = RecordFormat + UsageControl1 + ZeroCheckEnabled + Hex.toString(CVMLimit) + Hex.toString(FloorLimit) + Hex.toString(TTQ);
            // Record 2 carries only format, usage control 0220 and the fixed TTQ2 constant, with
            // no limits.
            String DF6B_Data_2 = RecordFormat + UsageControl2 + TerminalCommandConstants.TTQ2;
            // Records 3 to 6 share usage control AC00 and differ only in the program ID, which is
            // preceded by its byte length (half its hex digits). With 4-byte limits, record 3 is
            // 1+2+1+5+1+4+4 = 18 bytes.
            String DF6B_Data_3 = RecordFormat + UsageControl3 + Hex.toString(Hex.fromString(Integer.toHexString(APID_1.length() / 2))) + APID_1 + ZeroCheckEnabled + Hex.toString(CVMLimit) + Hex.toString(FloorLimit);
            String DF6B_Data_4 = RecordFormat + UsageControl3 + Hex.toString(Hex.fromString(Integer.toHexString(APID_2.length() / 2))) + APID_2 + ZeroCheckEnabled + Hex.toString(CVMLimit) + Hex.toString(FloorLimit);
            String DF6B_Data_5 = RecordFormat + UsageControl3 + Hex.toString(Hex.fromString(Integer.toHexString(APID_3.length() / 2))) + APID_3 + ZeroCheckEnabled + Hex.toString(CVMLimit) + Hex.toString(FloorLimit);
            String DF6B_Data_6 = RecordFormat + UsageControl3 + Hex.toString(Hex.fromString(Integer.toHexString(APID_4.length() / 2))) + APID_4 + ZeroCheckEnabled + Hex.toString(CVMLimit) + Hex.toString(FloorLimit);

            // Wraps each record as DF6B, a length in bytes (hex digits / 2) and the record, and
            // joins all six. The 18-byte record 3 gets the length text "12" from
            // Integer.toHexString(18).
            String DF6BTLVData = TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_1.length() / 2))) + DF6B_Data_1 + TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_2.length() / 2))) + DF6B_Data_2 + TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_3.length() / 2))) + DF6B_Data_3 + TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_4.length() / 2))) + DF6B_Data_4 + TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_5.length() / 2))) + DF6B_Data_5 + TagDF6B + Hex.toString(Hex.fromString(Integer.toHexString(DF6B_Data_6.length() / 2))) + DF6B_Data_6;
            // The whole TLV string is converted to bytes once, after all six records have been
            // joined as hex text.
            byte[] TagDF6BData = Hex.fromString(DF6BTLVData);

            // The payload is the 5-byte RID followed by the DF6B TLV list; the length below covers
            // both.
            DATA = Ingenico350Util.addRequestComponents(RID, TagDF6BData);
            Length = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(DATA.length)));
            commandData = Ingenico350Util.addRequestComponents(
                    TerminalCommandConstants.CLA,
                    TerminalCommandConstants.EMVL2INS,
                    TerminalCommandConstants.PaymentSysSpecificP1,
                    TerminalCommandConstants.PaymentSysSpecificP2,
                    Length,
                    DATA,
                    TerminalCommandConstants.Le
            );
        } catch (Exception e) {
            // Any failure, including a missing map entry, is only printed; commandData is still
            // the empty array set at the start and is returned as is.
            e.printStackTrace();
        }
        return commandData;
    }

    /**
     * Builds the contactless "submit AIDs" packet. Every record has a fixed part (as in the
     * contact version plus floor, CVM and transaction limits and terminal capabilities) followed
     * by a two-byte-length TLV extension. RIDs equal to VISAAID get zero limits and an empty
     * extension; all others get terminal-level TLVs plus scheme-specific templates.
     */
    public byte[] preparesubmitAIDsForContactLess() {
        try {
            // Reloads the contactless file each call so the three maps below reflect its current
            // contents.
            emvDataReader.loadTerminalCtlsFile();

            // Keys are AID hex strings and values are Integer priorities; the key set drives the
            // loop and the AID count.
            HashMap aidCtls = emvDataReader.getAidCtls();
            HashMap aidCtlsforTagExt = emvDataReader.getAidCtlsforTagExt();
            HashMap tagMapCTLS = emvDataReader.getTagMapCTLS();

            byte[] aidLength = new byte[0];
            byte[] TermAppVer = new byte[0];
            byte[] LowestAppVer = new byte[0];
            byte[] Priority = new byte[0];
            byte[] AppSelect = new byte[]{1};
            byte[] FloorLimit = new byte[0];
            byte[] CVMLimit = new byte[0];
            byte[] TxnLimit = new byte[0];
            byte[] TermCaps = new byte[0];
            byte[] AID = new byte[0];
            byte[] Threshold = new byte[0];
            byte[] MaxTargetPerc = new byte[0];
            byte[] TargetPerForRandomSel = new byte[0];
            byte[] Expresspay_Unpred_Num_Range = new byte[0];
            byte[] eachAidData = new byte[0];
            byte[] TerminalActionDenial = new byte[0];
            byte[] TerminalActionDefault = new byte[0];
            byte[] TerminalActionOnline = new byte[0];
            byte[] AddTermCapability = new byte[0];
            byte[] TermType = new byte[0];
            byte[] TermCapability = new byte[0];
            // Starts as two zero bytes, the value sent for records that carry no TLV extension.
            byte[] TLVLength = new byte[]{0, 0};

            Set aidset = aidCtls.keySet();
            byte[] TLVData = new byte[0];
            // The count comes from the contactless AID map, independent of the contact application
            // list.
            byte[] totalAIDs = Hex.fromString(Integer.toHexString(aidset.size()));
            byte[] TLVDATADF8401 = null;
            byte[] TLVDATADF8402 = null;
            byte[] TLVDATADF8403 = null;
            byte[] TLVDATADF8404 = null;
            byte[] TLVDATADF8405 = null;
            byte[] TLVDATADF8406 = null;
            byte[] TLVDATADF8407 = null;
            byte[] MaxTransFloorLimitForCVMValue = null;
            Iterator iterator = aidset.iterator();
            Object aidValue;
            while (iterator.hasNext()) {
                aidValue = iterator.next();

                String aid = (String) aidValue;
                int aidLen = Hex.fromString(aid).length;
                aidLength = Hex.fromString(Integer.toHexString(aidLen));
                // Unlike the contact builder, the priority here is looked up per full AID, not per
                // RID.
                Integer prior = (Integer) aidCtls.get(aid);
                Priority = Hex.fromString(Integer.toHexString(prior));
                // The suffix maps the AID to its per-scheme keys such as "9F09." + suffix and
                // "9F1B." + suffix in the contactless tag map.
                String tagExt = (String) aidCtlsforTagExt.get(aid);
                TermAppVer = Hex.fromString((String) tagMapCTLS.get("9F09." + tagExt));
                LowestAppVer = new byte[]{0, 0};
                // The first 10 hex digits are compared with the VISAAID RID. Matching AIDs get two
                // zero bytes for floor and CVM limits, so those limits travel only in the DF6B
                // records built by prepareSubmitRIDData.
                if (aid.substring(0, 10).equals(TerminalCommandConstants.VISAAID)) {
                    FloorLimit = new byte[]{0, 0};
                    CVMLimit = new byte[]{0, 0};
                } else {
                    // The floor limit is per scheme (suffixed key), while the CVM limit comes from
                    // the shared DF8202 key.
                    FloorLimit = Ingenico350Util.calculateLength1(Hex.fromString((String) tagMapCTLS.get("9F1B." + tagExt)));
                    CVMLimit = Ingenico350Util.calculateLength1(Hex.fromString((String) tagMapCTLS.get("DF8202")));
                }
                // The transaction limit comes from DF8201 for every AID, VISAAID ones included.
                TxnLimit = Ingenico350Util.calculateLength1(Hex.fromString((String) tagMapCTLS.get("DF8201")));
                // The value must have at least three bytes, because bytes 0 to 2 are read when
                // building the variants below.
                TermCaps = Hex.fromString((String) tagMapCTLS.get("9F33"));
                byte[] termCapByte2 = new byte[]{TermCaps[1]};
                // The second capabilities byte is turned into binary text; the substrings below
                // assume it has eight characters.
                String termCapbyte2bin = Ingenico350Util.HexToBin(Hex.toString(termCapByte2));
                // "No CVM required" bit of the second terminal capabilities byte
                String NoCVMbit = termCapbyte2bin.substring(4, 5);
                byte[] TermCapWithNoCVM = null;
                byte[] TermCapWithCVM = null;
                // Two variants are derived by flipping that bit: the stored value serves whichever
                // matches its bit, and the other is rebuilt. For a second byte 0x08 ("00001000")
                // the bit is 1, so the no-CVM variant keeps 0x08 and the CVM variant gets 0x00.
                if (NoCVMbit.equals("1")) {
                    TermCapWithNoCVM = TermCaps;
                    termCapbyte2bin = termCapbyte2bin.substring(0, 4) + "0" + termCapbyte2bin.substring(5, 8);
                    // BigInteger.toByteArray can prepend a sign byte, e.g. "11110000" gives 00 F0,
                    // so only the last array element is kept as the new capabilities byte.
                    termCapByte2 = new BigInteger(termCapbyte2bin, 2).toByteArray();
                    TermCapWithCVM = new byte[]{TermCaps[0], termCapByte2[termCapByte2.length - 1], TermCaps[2]};
                } else if (NoCVMbit.equals("0")) {
                    TermCapWithCVM = TermCaps;
                    termCapbyte2bin = termCapbyte2bin.substring(0, 4) + "1" + termCapbyte2bin.substring(5, 8);
                    termCapByte2 = new BigInteger(termCapbyte2bin, 2).toByteArray();
                    TermCapWithNoCVM = new byte[]{TermCaps[0], termCapByte2[termCapByte2.length - 1], TermCaps[2]};
                }
                // The TLV extension is built only for non-VISAAID RIDs; VISAAID records keep the
                // empty TLV block and zero length set before the loop or by the reset at its end.
                if (!aid.substring(0, 10).equals(TerminalCommandConstants.VISAAID)) {
                    byte[] TLVDATA9F01 = null;
                    // The 9F01 value comes from the contact terminalData string, not from the
                    // contactless map.
                    AID = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData, "9F01"));
                    TLVDATA9F01 = Ingenico350Util.addRequestComponents(Hex.fromString("9F01"), Hex.fromString(String.valueOf(AID.length)), AID);
                    byte[] TLVDATADF04 = null;
                    // Values read from contactless keys DF0E, DF0F and DF0D are sent under tags
                    // DF04, DF05 and DF03 respectively.
                    TerminalActionDenial = Hex.fromString((String) tagMapCTLS.get("DF0E"));
                    TLVDATADF04 = Ingenico350Util.addRequestComponents(Hex.fromString("DF04"), Hex.fromString(String.valueOf(TerminalActionDenial.length)), TerminalActionDenial);
                    byte[] TLVDATADF05 = null;
                    TerminalActionOnline = Hex.fromString((String) tagMapCTLS.get("DF0F"));
                    TLVDATADF05 = Ingenico350Util.addRequestComponents(Hex.fromString("DF05"), Hex.fromString(String.valueOf(TerminalActionOnline.length)), TerminalActionOnline);
                    byte[] TLVDATADF03 = null;
                    TerminalActionDefault = Hex.fromString((String) tagMapCTLS.get("DF0D"));
                    TLVDATADF03 = Ingenico350Util.addRequestComponents(Hex.fromString("DF03"), Hex.fromString(String.valueOf(TerminalActionDefault.length)), TerminalActionDefault);
                    byte[] TLVDATA9F40 = null;
                    AddTermCapability = Hex.fromString((String) tagMapCTLS.get("9F40"));
                    TLVDATA9F40 = Ingenico350Util.addRequestComponents(Hex.fromString("9F40"), Hex.fromString(String.valueOf(AddTermCapability.length)), AddTermCapability);
                    Expresspay_Unpred_Num_Range = Hex.fromString((String) tagMapCTLS.get("DF44." + tagExt));
                    byte[] TLVDataDF44 = null;
                    TLVDataDF44 = Ingenico350Util.addRequestComponents(Hex.fromString("DF44"), Hex.fromString(String.valueOf(Expresspay_Unpred_Num_Range.length)), Expresspay_Unpred_Num_Range);
                    byte[] TLVDATA9F35 = null;
                    TermType = Hex.fromString(EMVDataReader.getTagValue(yeseft.terminal.terminalData, "9F35"));
                    TLVDATA9F35 = Ingenico350Util.addRequestComponents(Hex.fromString("9F35"), Hex.fromString(String.valueOf(TermType.length)), TermType);
                    byte[] TLVDATA9F33 = null;
                    // The no-CVM capabilities variant goes into this 9F33 TLV, while the CVM
                    // variant goes into the fixed record part.
                    TLVDATA9F33 = Ingenico350Util.addRequestComponents(Hex.fromString("9F33"), Hex.fromString(String.valueOf(TermCapWithNoCVM.length)), TermCapWithNoCVM);
                    //discretionary template
                    byte[] TLVDATA9F6D = null;
                    byte[] TLVDATADF54 = null;
                    byte[] TLVDATA9F15 = null;

                    // Only an exact match with MCAID, not a RID match, adds these three TLVs. For
                    // any other AID they stay null and are passed as null to addRequestComponents.
                    if (aid.equals(TerminalCommandConstants.MCAID)) {
                        TLVDATA9F6D = Ingenico350Util.addRequestComponents(TerminalCommandConstants.magStripAppVersion, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.magStripAppVersionValue).length)), Hex.fromString(TerminalCommandConstants.magStripAppVersionValue));
                        TLVDATADF54 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.magStripUDOL, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.magStripUDOLValue).length)), Hex.fromString(TerminalCommandConstants.magStripUDOLValue));
                        TLVDATA9F15 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.merchantCatCode, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.merchantCatCodeValue).length)), Hex.fromString(TerminalCommandConstants.merchantCatCodeValue));
                    }
                    //payment system specific template
                    if (aid.equals(TerminalCommandConstants.MCAID) || aid.equals(TerminalCommandConstants.MAESTROAID)) {

                        TLVDATADF8401 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MChipAboveCVMTermCaps, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.MChipAboveCVMTermCapsValue).length)), Hex.fromString(TerminalCommandConstants.MChipAboveCVMTermCapsValue));
                        TLVDATADF8402 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MChipBelowCVMTermCaps, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.MChipBelowCVMTermCapsValue).length)), Hex.fromString(TerminalCommandConstants.MChipBelowCVMTermCapsValue));
                        TLVDATADF8403 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MStripeAboveCVMTermCaps, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.MStripeAboveCVMTermCapsValue).length)), Hex.fromString(TerminalCommandConstants.MStripeAboveCVMTermCapsValue));
                        TLVDATADF8404 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MStripeBelowCVMTermCaps, Hex.fromString(Integer.toHexString(Hex.fromString(TerminalCommandConstants.MStripeBelowCVMTermCapsValue).length)), Hex.fromString(TerminalCommandConstants.MStripeBelowCVMTermCapsValue));
                        // The transaction limit is padded through prepandZeros with 6 for DF8405,
                        // while the fixed record keeps the unpadded form.
                        byte[] clessLimit = Ingenico350Util.prepandZeros(TxnLimit, 6);
                        TLVDATADF8405 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.ClessTxnLimit, Hex.fromString(Integer.toHexString(clessLimit.length)), clessLimit);
                        TLVDATADF8406 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MaxLifeTimeOfTornTxn, Hex.fromString(Integer.toHexString(TerminalCommandConstants.MaxLifeTimeOfTornTxnValue.length)), TerminalCommandConstants.MaxLifeTimeOfTornTxnValue);
                        TLVDATADF8407 = Ingenico350Util.addRequestComponents(TerminalCommandConstants.MaxRecordOfTornTxnLog, Hex.fromString(Integer.toHexString(TerminalCommandConstants.MaxRecordOfTornTxnLogValue.length)), TerminalCommandConstants.MaxRecordOfTornTxnLogValue);
                    }
                    // The TLV order is fixed; entries not built for this AID are handed over as
                    // null.
                    TLVData = Ingenico350Util.addRequestComponents(
                            TLVDATA9F01,
                            TLVDATADF04,
                            TLVDATADF05,
                            TLVDATADF03,
                            TLVDATA9F40,
                            TLVDataDF44,
                            TLVDATA9F35,
                            TLVDATA9F33,
                            TLVDATA9F6D,
                            TLVDATADF54,
                            TLVDATA9F15,
                            TLVDATADF8401,
                            TLVDATADF8402,
                            TLVDATADF8403,
                            TLVDATADF8404,
                            TLVDATADF8405,
                            TLVDATADF8406,
                            TLVDATADF8407
                    );
                    // The TLV length is computed from the finished extension, so it always matches
                    // the TLVData appended below.
                    TLVLength = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(TLVData.length)));
                }

                // Appends this AID's record to the running buffer, in this order: length, AID,
                // version, lowest version, priority, selection flag, floor limit, CVM limit,
                // transaction limit, CVM capabilities, TLV length, TLV data.
                eachAidData = Ingenico350Util.addRequestComponents(
                        eachAidData,
                        aidLength,
                        Hex.fromString(aid),
                        TermAppVer,
                        LowestAppVer,
                        Priority,
                        AppSelect,
                        FloorLimit,
                        CVMLimit,
                        TxnLimit,
                        TermCapWithCVM,
                        TLVLength,
                        TLVData
                );

                // Reset for the next AID. Without it a VISAAID record following another scheme
                // would inherit that scheme's TLV block and length, and an AID that is not MCAID
                // or MAESTROAID would carry the earlier DF84xx entries, which are declared outside
                // the loop.
                TLVLength = new byte[]{0, 0};
                TLVData = new byte[0];
                TLVDATADF8401 = null;
                TLVDATADF8402 = null;
                TLVDATADF8403 = null;
                TLVDATADF8404 = null;
                TLVDATADF8405 = null;
                TLVDATADF8406 = null;
                TLVDATADF8407 = null;
            }
            // The AID count first, then all records joined in map iteration order.
            byte[] totalDATA = Ingenico350Util.addRequestComponents(totalAIDs, eachAidData);
            byte[] totalLength = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(totalDATA.length)));
            // The same layout as the contact submission but with the contactless P2, so both can
            // be loaded as separate AID sets.
            byte[] commandData = Ingenico350Util.addRequestComponents(
                    TerminalCommandConstants.CLA,
                    TerminalCommandConstants.EMVL2INS,
                    TerminalCommandConstants.SubmitAIDsP1,
                    TerminalCommandConstants.SubmitAIDsContactLessP2,
                    totalLength,
                    totalDATA,
                    TerminalCommandConstants.Le
            );

            return commandData;
        } catch (Exception e) {
            // Any failure, such as a missing map key or a short capabilities value, is printed and
            // turned into an empty array rather than being thrown.
            System.out.println("In exception of AID CTLS");
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Builds the user-interface configuration: the card inactivity timeout, merchant and
     * cardholder language codes, and single fixed bytes for language count, menu, PIN pad,
     * currency formatting, currency grouping, backlight and cancel-on-insertion.
     */
    public byte[] prepareConfigureUserInterface() {
        int cardinactivityTimeOut = getCardInactivityTimeOut();
        // The timeout comes from the field below and is converted via hex text; the default 30000
        // gives "7530", which becomes the two bytes 0x75 0x30.
        byte[] cardInsertionTimeOut = Hex.fromString(Integer.toHexString(cardinactivityTimeOut));
        byte[] defaultMerchantLangCode = null;
        byte[] cardholderLangList = null;
        String lang = yeseft.getLanguageCode();
        // Only "de" and "en" are recognised, case-insensitively. Any other or missing language
        // leaves both language arrays null, and they are passed to addRequestComponents as null
        // while the language count stays 1.
        if (lang != null && !lang.equals("") && lang.equalsIgnoreCase("de")) {
            defaultMerchantLangCode = new byte[]{100, 101};  //'de' ASCII code
            cardholderLangList = new byte[]{100, 101};

        } else if (lang != null && !lang.equals("") && lang.equalsIgnoreCase("en")) {
            defaultMerchantLangCode = new byte[]{101, 110}; //'en' ASCII code
            cardholderLangList = new byte[]{101, 110};
        }
        // The language count is always 1, matching the single two-letter code set above.
        byte[] NoOfLang = new byte[]{1};
        byte[] cardholderLangMenu = new byte[]{0};
        byte[] pinpadOption = new byte[]{1};
        byte[] currencyFormatting = new byte[]{0};
        byte[] currencyGrouping = new byte[]{0};
        byte[] backLightOption = new byte[]{0};
        byte[] cancelAtCardInsertion = new byte[]{1};

        byte[] Data = Ingenico350Util.addRequestComponents(cardInsertionTimeOut, defaultMerchantLangCode, NoOfLang, cardholderLangList, cardholderLangMenu, pinpadOption, currencyFormatting, currencyGrouping, backLightOption, cancelAtCardInsertion);
        // The length covers the timeout, language fields and option bytes.
        byte[] Lenght = Ingenico350Util.calculateLength1(Hex.fromString(Integer.toHexString(Data.length)));
        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.ConfigureUserInterfaceP1,
                TerminalCommandConstants.ConfigureUserInterfaceExtendedP2,
                Lenght,
                Data,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Header-only command: an explicit two-byte zero length, no payload, and P2 set to the PIN pad
     * selection value.
     */
    public byte[] prepareApplicationSelectionFlag() {
        byte[] Lenght = new byte[]{0, 0};
        byte[] commandData = Ingenico350Util.addRequestComponents(
                TerminalCommandConstants.CLA,
                TerminalCommandConstants.EMVL2INS,
                TerminalCommandConstants.ApplicationSelectionP1,
                TerminalCommandConstants.AppSelctByPINPAD,
                Lenght,
                TerminalCommandConstants.Le
        );
        return commandData;
    }

    /**
     * Default timeout used by prepareConfigureUserInterface; it is sent as the hex form of this
     * integer.
     */
    private int cardInactivityTimeOut = 30000;

    public int getCardInactivityTimeOut() {
        return cardInactivityTimeOut;
    }

    /**
     * No range check is made. The new value is used the next time prepareConfigureUserInterface
     * runs, because that method reads the field on each call.
     */
    public void setCardInactivityTimeOut(int cardInactivityTimeOut) {
        this.cardInactivityTimeOut = cardInactivityTimeOut;
    }
}
