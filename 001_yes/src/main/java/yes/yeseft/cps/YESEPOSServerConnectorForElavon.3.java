package yes.yeseft.cps;
import java.util.Hashtable;

import sts.businesslogic.STSBusinessLogic;
import sts.businesslogic.STSBusinessLogicException;
import sts.businesslogic.STSTerminal;
import sts.common.STSBerTlv;
import sts.common.STSPacking;
import yes.api.eftdataset.objects.EFTIssuerDataSetList;
import yes.util.Hex;
import yes.yeseft.services.CardUtils;

//  ----------------------------------------------------------------------------
//
//      Desc:   CAT Workstation Elavon Connector class.
//
//  ----------------------------------------------------------------------------

public class YESEPOSServerConnectorForElavon implements STSBusinessLogic
    {
        private boolean                 active;
        private STSTerminal             terminal;

        private static int      connectTimeout;
        private static int      laaTimeout;
        private static int      connectTimeout2;
        private static int      refTimeout;

        // filled in by the static initialiser
        private static final String[] stringTable;



        /**
         * Returns null when the PAN matches no range or the lookup fails in any way, because every
         * exception is swallowed.
         */
        public String getCardType(final String pan){

            String cardType=null;

            try {
                cardType =
                    CardUtils.
                            getRangeDetailsForPAN(pan, ((EFTIssuerDataSetList) (terminal.terminalData.get(stringTable[90])))
                            .getEFTIssuerDataSet())
                            .getCardType();
                terminal.logging.log(this, 0, 2, stringTable[205]+cardType);

                } catch (final Exception ignore){}

            return cardType;

            }


    @Override
    public byte[] getDummyAuthCode(final Hashtable tags) {

        terminal.logging.log(this, 0, 1, stringTable[2]);

        // The flag is read once, so a change to it during the call does not affect this code.
        boolean flag=ConnectorUtils.controlFlag;
        int     i;
        long    v1=0l, v2=0l;

        // A missing or unreadable amount tag leaves its value at 0 and processing continues.
        try{
            v1=((STSBerTlv)tags.get(stringTable[1])).getValueAsLong();
            v2=((STSBerTlv)tags.get(stringTable[4])).getValueAsLong();
         } catch (final Exception e) {
        terminal.logging.log(this, 0, 1, stringTable[3] + e.getMessage());
        }

        terminal.logging.log(this, 0, 1, stringTable[6] + v1 + stringTable[5] + v2);

        // keep the last 4 digits of the summed amounts, left-padded with zeros
        final StringBuffer tt=new StringBuffer(String.valueOf(v1+v2));
        int len = tt.length();

        if (len > 4){
            tt.delete(0, len-4);
            len = tt.length();
            }
        if (len < 4){
            for (i=0;i < 4-len; i++) {
                tt.insert(0, "0" );
                if( flag )
                    break;
                }
            }

// Add the check digit
        final int[] ia = new int[4];
        for (i = 0; i < ia.length;i++) {
            ia[i] = Character.digit(tt.charAt(i), 10);
            if( flag )
                break;
            }

        // Digits 3 and 1 are doubled and digits 2 and 0 are added as they are. For 2345: 10 gives
        // 0, plus 4, then 6, plus 2, giving 12. 12 mod 10 is 2, so the check digit is 8 and the
        // code is 23458.
        int sum = 0;
        int tempnum = 2 * ia[3];
        if (tempnum >= 10) {
            tempnum = tempnum % 10;
            if( flag )
                tempnum = 2 * ia[3];
        }
        sum += tempnum;
        sum += ia[2];

        tempnum = 2 * ia[1];
        if ( tempnum >= 10) {
            tempnum = tempnum % 10;
            sum++;
            if( flag )
                sum = sum + 2 * ia[1];
            }
        sum += tempnum;
        sum += ia[0];
        sum = sum % 10;

        sum = 10 - sum;
        tt.append(String.valueOf(sum));

        terminal.logging.log(this, 0, 1, stringTable[0] + tt.toString());
        // The buffer is six bytes, but only five digits are copied in, so the last byte stays a
        // space.
        byte  ba[] = new byte[6];
        for (i=0;i < ba.length;i++) {
            ba[i] = 0x20; // space
            if( flag )
                return ba;
            }
        System.arraycopy(tt.toString().getBytes(), 0, ba, 0, 5);

        return ba;
        }


    public int getIoefTimeout() {
        return connectTimeout;
        }


    public int getLaaTimeout() {
        return laaTimeout;
        }

    /**
     * Always returns 0, whatever arguments are passed.
     */
    public long getLastAmountAuthorised(final byte[] mc, final byte[] mc1, final int secondaryAppIndex) {
        return 0;

       }

    public int getPtTimeout() {
        return connectTimeout2;
       }

    public int getRefTimeout() {
        return refTimeout;
        }

    public boolean getState() {
        return active;
        }

    public String getVersion() {
        return stringTable[206];
        }


    public boolean isOnExceptionFile(final Hashtable mchtProfileData, final Hashtable exceptionFileDataSet, final Hashtable caPublicKeyDataSet, final int secondaryAppCount) throws STSBusinessLogicException {
        if(mchtProfileData==null){
            terminal.logging.log(this, 0, 1, stringTable[13]);
            throw new STSBusinessLogicException(stringTable[13]);
            }

        String panHexFS = null ;
        // The packed PAN tag is preferred. The other tag is only used when the packed tag is
        // absent, and if both are absent the call throws.
        if (!mchtProfileData.containsKey(stringTable[16])){

            if (mchtProfileData.containsKey(stringTable[15])){
                       panHexFS = Hex.toString(((STSBerTlv)mchtProfileData
                          .get(stringTable[15]))
                          .getValue());
                // Keeps the hex digits before the first 'D'. If there is no 'D', substring throws.
                panHexFS = panHexFS.substring(0, panHexFS.indexOf('D'));

                if( !ConnectorUtils.controlFlag)
                    return isHotListedCard(panHexFS);
                }
            else {
       throw new STSBusinessLogicException(stringTable[14]);
         }
            }

        final byte[] iccPan_raw = ((STSBerTlv)mchtProfileData
                .get(stringTable[16]))
                .getValue();
        panHexFS = STSPacking.fromPackedByte(iccPan_raw, 0, iccPan_raw.length);
        int fIdx;
            // Trailing 'F' padding is removed only when the 'F' is not the first digit.
            if( (fIdx=panHexFS.indexOf('F'))>0)
                panHexFS = panHexFS.substring(0, fIdx);
        return isHotListedCard(panHexFS);
        }


    @Override
   public void open() throws STSBusinessLogicException {
       active = true;
       }

    }
