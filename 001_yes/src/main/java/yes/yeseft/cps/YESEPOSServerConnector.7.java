package yes.yeseft.cps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSEMVAPACSDataAccess;
import sts.businesslogic.STSEMVAPACSDataAccess1;
import sts.businesslogic.STSTerminal;
import yes.api.eftdataset.objects.EFTAcquirerDataSet;
import yes.api.eftdataset.objects.EFTAcquirerDataSetList;
import yes.api.eftdataset.objects.EFTIssuerDataSet;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.yeseft.services.CardUtils;
import yes.yeseft.services.YESEFTTransactionManager;

public class YESEPOSServerConnector implements STSBusinessLogic {
    /**
     * Parent
     */
    private STSTerminal terminal;
    private static int connectTimeout;
    private static int retryDelay;
    boolean authFlag = false;
    private static final String fileSeparator;
    // encoded string table
    private static final String[] strings;

    @Override
    public void setParent(STSTerminal terminal) {
        this.terminal = terminal;
    }

    private boolean isHotListedCard(String card) {
        return false;
    }

    private byte[] getApacsCardDetails(STSEMVAPACSDataAccess1 emvapac) throws STSBusinessLogicException {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        byte t2bytes[] = emvapac.getTrack2EquivalentData();
        int psn = -1;
        try {
            psn = emvapac.getApplPANSeqNo();
        } catch (STSBusinessLogicException stsble) {
            // ignore...PSN is optional
        }
        if (t2bytes.length > 0) {
            // at most 37 characters of track 2 data are kept
            int len = alternateFlow ? 2 * t2bytes.length : Math.min(2 * t2bytes.length, 37);
            byte tmp[] = new byte[2 * t2bytes.length];
            int itr1 = 0;
            for (int idx = 0; idx < t2bytes.length; idx++) {
                if (alternateFlow) {
                    break;
                }
                // Each nibble becomes its own byte. 3, 5, 9, A, C and F get high bits 0x30, all
                // others 0xB0. For example, 0x4A gives 0xB4 then 0x3A.
                int tmpbyte = (0xFF & t2bytes[idx]) >> 4;
                {
                    if (tmpbyte == 3 || tmpbyte == 5 || tmpbyte == 9 || tmpbyte == 0xa || tmpbyte == 0xc || tmpbyte == 0xf) {
                        tmp[itr1] = (byte) (0x30 | tmpbyte);
                    } else {
                        tmp[itr1] = (byte) (0xb0 | tmpbyte);
                    }
                }
                tmpbyte = (byte) (0xF & t2bytes[idx]);
                {
                    if (tmpbyte == 3 || tmpbyte == 5 || tmpbyte == 9 || tmpbyte == 0xa || tmpbyte == 0xc || tmpbyte == 0xf) {
                        tmp[itr1 + 1] = (byte) (0x30 | tmpbyte);
                    } else {
                        tmp[itr1 + 1] = (byte) (0xb0 | tmpbyte);
                    }
                }
                itr1 += 2;

            }
            byte t2equivData[] = null;
            // psn stays -1 only when the sequence number could not be read. Otherwise a 0x1F
            // separator is appended, then the tens and units digits as raw values, not ASCII. A
            // psn of 12 adds 0x1F, 0x01, 0x02.
            if (psn != -1) {
                t2equivData = new byte[len + 1 + 2];
                System.arraycopy(tmp, 0, t2equivData, 0, len);
                t2equivData[len] = '\u001F';
                int msbVal = psn / 10;
                int lsbVal = psn % 10;
                t2equivData[len + 1] = (byte) msbVal;
                t2equivData[len + 2] = (byte) lsbVal;

            } else {
                t2equivData = new byte[len];
                System.arraycopy(tmp, 0, t2equivData, 0, len);
            }
            return t2equivData;

        }
        // Empty track 2 equivalent data falls back to the stored card details.
        return emvapac.getApacsCardDetails();
    }

    /**
     * Returns true when the expiry date has passed or the effective date is still in the future.
     * Both dates arrive as integers, so leading zeros are lost and must be restored before
     * parsing.
     */
    private boolean isCardExpiredOrPreValid(STSEMVAPACSDataAccess emvapac) throws STSBusinessLogicException {

        Date currentDate = new Date();
        String appexpDate = String.valueOf(emvapac.getApplExpirationDate());

        // pad a five digit date to six digits
        if (appexpDate.length() == 5) {
            appexpDate = "0" + appexpDate;
        }
        // a four digit date gets a prefix
        if (appexpDate.length() == 4) {
            appexpDate = strings[67] + appexpDate;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(strings[66]);
        Date expiryDate = null;
        try {
            expiryDate = sdf.parse(appexpDate);
        } catch (Exception e) {
            // A date that cannot be parsed is reported as a business logic error, not treated as
            // expired.
            throw new STSBusinessLogicException(strings[65]);
        }
        if (expiryDate.before(currentDate)) {
            return true;
        }
        String liabilityDateStr = String.valueOf(emvapac.getApplEffectiveDate());
        if (liabilityDateStr != null || liabilityDateStr.length() >= 5) {
            if (liabilityDateStr.length() == 5) {
                liabilityDateStr = "0" + liabilityDateStr;
            }
            if (liabilityDateStr.length() == 4) {
                liabilityDateStr = strings[67] + liabilityDateStr;
            }
            Date liabilityDate = null;
            try {
                liabilityDate = sdf.parse(liabilityDateStr);
            } catch (Exception e) {
                throw new STSBusinessLogicException(strings[68]);
            }
            if (liabilityDate.after(currentDate)) {
                return true;
            }
        }
        return false;
    }

//write req status to a file in the temp directory

    public void setProgressStatus(int reqStatus) {
        String tempDest = null;
        terminal.logging.log(this, 0, 1, strings[214] + reqStatus);
        try {

            tempDest = (String) terminal.terminalData.get(strings[55]);

            File file = new File(tempDest + strings[213]);
            FileOutputStream fous = new FileOutputStream(file);
            fous.write(("" + reqStatus).getBytes());
            fous.close();
        } catch (Exception e) {
        }

    }

    public void checkFloorLimit(STSEMVAPACSDataAccess1 emvapac, String pan, Hashtable bitMapObject) throws Exception {
        EFTIssuerDataSet[] issuerDetList = ((EFTIssuerDataSetList) bitMapObject.get(strings[0])).getEFTIssuerDataSet();

        EFTIssuerDataSet cardRangeDet = null;
        EFTAcquirerDataSet acqrDetails = null;
        cardRangeDet = CardUtils.getRangeDetailsForPAN(pan, issuerDetList);
        if (cardRangeDet != null) {
            EFTAcquirerDataSet[] acqrDetList = ((EFTAcquirerDataSetList) terminal.terminalData.get(strings[90])).getEFTAcquirerDataSet();

            acqrDetails = CardUtils.getAcquirerDetails(String.valueOf(cardRangeDet.getAcquirer()), acqrDetList);
        }

        if (emvapac.getAmount() < acqrDetails.getFloorLimit() || emvapac.getAmount() > acqrDetails.getFloorLimit()) {
        }
    }

    /**
     * Records the transaction result with the transaction manager and logs failures.
     */

    public void storeTransaction(Hashtable aApacsDataObject, Hashtable acardDet, Hashtable aTransactionData, String aRRN, YESEFTTransactionManager yesEFTTrnManager) throws
            STSBusinessLogicException {
        try {
            // Any failure while recording is logged with its message, then replaced by a fresh
            // STSBusinessLogicException.
            STSEMVAPACSDataAccess1 emvapacs = new STSEMVAPACSDataAccess1(aApacsDataObject, acardDet, aTransactionData);

            boolean txnResult = false;
            int transactionStatus = emvapacs.getTransactionResult();
            int transactionType = emvapacs.getTransactionType();
            boolean isRev = true;
            // Results 1, 2 and 3 all count as success. Any other value is recorded as a failure.
            if ((transactionStatus == 1) || (transactionStatus == 2)
                    || (transactionStatus == 3)) {
                txnResult = true;
            }
            // Type 20 is the only type recorded as not a reversal.
            if (20 == transactionType)
                isRev = false;
            yesEFTTrnManager.addYESEFTTransaction(aRRN, txnResult, isRev, emvapacs.getAmount());
            terminal.terminalData.put(strings[10], new Boolean(true));
        } catch (Exception e) {
            terminal.logging.log(this, 0, 1, strings[237] + e.getMessage());
            throw new STSBusinessLogicException(strings[236]);
        }
    }


    /**
     * Steps the stored sequence number back by one and rewrites the whole property file. If the
     * file is missing, opening it throws and nothing is written. All errors are swallowed.
     */
    public void ResetSeqNo() {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        FileInputStream fisseq = null;
        FileOutputStream fosseq = null;
        try {
            String tempDest = (String) terminal.terminalData.get(strings[55]);
            String seqpropertyfile = tempDest + fileSeparator + strings[32];
            System.out.println(strings[234] + seqpropertyfile);
            File seqfile = new File(seqpropertyfile);
            fisseq = new FileInputStream(seqfile);
            Properties seqprop = new Properties();
            seqprop.load(fisseq);
            String seqno = seqprop.getProperty(strings[127]);
            if (seqno != null && !seqno.equals("")) {
                int intseq = Integer.parseInt(seqno);
                // The value in strings[235] and negative values are kept as they are, not
                // decremented.
                if (!seqno.equals(strings[235]) && !seqno.contains("-")) {
                    intseq--;
                }
                seqno = intseq + "";
                int checksize = seqno.length();
                // the padding loop may leave this block early
                padding:
                {
                    // Pads to three digits, so 7 becomes "007". Under alternateFlow the loop
                    // leaves the block after the first zero, and the value is then replaced by
                    // strings[197] anyway.
                    if (checksize < 3) {
                        for (int i = 0; i < (3 - checksize); i++) {
                            seqno = "0" + seqno;
                            if (alternateFlow) {
                                break padding;
                            }
                        }
                    }
                    terminal.logging.log(this, 0, 1, strings[233] + seqno);
                    seqprop.setProperty(strings[127], seqno);
                }

                if (alternateFlow)
                    seqprop.setProperty(strings[127], strings[197]);

            } else {
                // A missing or empty value restarts at strings[197].
                seqprop.setProperty(strings[127], strings[197]);

            }

            fosseq = new FileOutputStream(seqfile);

            seqprop.store(fosseq, "");
            fosseq.close();
        } catch (Exception ex) {
        } finally {
            try {
                if (fisseq != null) {
                    fisseq.close();
                }
                if (fosseq != null) {
                    fosseq.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the number read from the file, before the increment. This is null when the key is
     * absent. The incremented value is only stored for the next call. The file is created first if
     * it does not exist.
     */
    private String setSeqNoSAF(Hashtable bitMapObject) {
        boolean alternateFlow = ConnectorUtils.alternateFlow;
        String seqno = "";
        FileInputStream fisseq = null;
        FileOutputStream fosseq = null;
        try {
            String tempDest = (String) terminal.terminalData.get(strings[55]);
            String seqpropertyfile = tempDest + fileSeparator + strings[32];
            File seqfile = new File(seqpropertyfile);
            if (!seqfile.exists())
                seqfile.createNewFile();
            fisseq = new FileInputStream(seqfile);
            Properties seqprop = new Properties();
            seqprop.load(fisseq);
            String newSeqNo = seqprop.getProperty(strings[9]);
            System.out.println(strings[261] + newSeqNo);
            // the stored value is returned, not the incremented one
            seqno = newSeqNo;
            if (newSeqNo != null && !newSeqNo.equals("")) {
                int intseq = Integer.parseInt(newSeqNo);
                // "041" becomes 42, padded back to "042".
                intseq++;
                newSeqNo = intseq + "";
                int checksize = newSeqNo.length();
                // the padding loop may leave this block early
                padding:
                {
                    if (checksize < 3) {
                        for (int i = 0; i < (3 - checksize); i++) {
                            newSeqNo = "0" + newSeqNo;
                            if (alternateFlow) {
                                break padding;
                            }
                        }
                    }
                    terminal.logging.log(this, 0, 1, strings[233] + newSeqNo);
                    seqprop.setProperty(strings[9], newSeqNo);
                }

                if (alternateFlow)
                    seqprop.setProperty(strings[9], strings[197]);
            } else {
                seqprop.setProperty(strings[9], strings[197]);

            }
            // Reaching the value in strings[260] wraps the counter back to strings[197].
            if (newSeqNo == null || newSeqNo.equals(strings[260])) {
                seqprop.setProperty(strings[9], strings[197]);

            }
            fosseq = new FileOutputStream(seqfile);
            seqprop.store(fosseq, null);

            fisseq.close();
            fosseq.close();

        } catch (Exception ex) {

            terminal.logging.log(this, 0, 1, strings[43] + ex);
            // A value that is not a number is logged and returned unchanged, and the file is left
            // as it was.
            return seqno;
        } finally {
            try {
                if (fisseq != null)
                    fisseq.close();
                if (fosseq != null)
                    fosseq.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return seqno;

    }
//decryption

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length >= 2) {
            return chars;
        }
        // an empty string never gets past this point
        while (chars.length == 0) {
        }
        chars[0] ^= 0x16;
        return chars;
    }

    /**
     * XORs each char with a repeating five-value key, 92, 1, 41, 91, 22, keyed by position. The
     * array is changed in place. The do-while reads index 0 first, so at least one char is
     * required. The result is interned, so equal results share one instance.
     */
    private static String unmask(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * The unchecked cast lets a checked exception escape without being declared. The return type
     * lets callers write "throw rethrow(e)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
