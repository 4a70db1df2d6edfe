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

public class YESEPOSServerConnector implements STSBusinessLogic
{
    private boolean active;
    private STSTerminal terminal;
    private static int connectTimeout;
    private static int laaTimeout;
    private static int retryDelay;
    private static int pollInterval;
    boolean authFlag = false;
    private static final String[] STRINGS;

    /**
     * Returns null when the data set or range lookup throws before a type is resolved.
     */
    public String getCardType(String cardNumber)
    {
        EFTIssuerDataSetList dataSets;
        String cardType = null;
        try
        {
            dataSets = (EFTIssuerDataSetList) this.terminal.terminalData
                      .get(STRINGS[0]);
            cardType = CardUtils.getRangeDetailsForPAN(cardNumber,
                               dataSets.getEFTIssuerDataSet()).getCardType();
            this.terminal.logging.log(this, 0, 2, STRINGS[1] + cardType);
        }
        catch (Exception ex)
        {
            // card type stays as far as it was resolved
        }
        return cardType;
    }

    @Override
    public byte[] getDummyAuthCode(java.util.Hashtable tags)
    {
        STSBerTlv tag;
        long amount = 0L;
        long cashback = 0L;
        // A missing amount tag leaves both values at zero. A missing cashback tag keeps the amount
        // and uses zero cashback.
        this.terminal.logging.log(this, 0, 1, STRINGS[230]);
        try
        {
            tag = (STSBerTlv) tags.get(STRINGS[226]);
            amount = tag.getValueAsLong();
            tag = (STSBerTlv) tags.get(STRINGS[225]);
            cashback = tag.getValueAsLong();
        }
        catch (Exception ex)
        {
            this.terminal.logging.log(this, 0, 1, STRINGS[224] +
                ex.getMessage());
        }
        this.terminal.logging.log(this, 0, 1, STRINGS[227] + amount +
            STRINGS[229] + cashback);
        // The code is the last four digits of amount plus cashback, left-padded with zeros. For
        // example, 1234 + 0 gives "1234".
        String authCode = String.valueOf(amount + cashback);
        int len = authCode.length();
        if (len > 4)
        {
            authCode = authCode.substring(len - 4);
        }
        if (len < 4)
        {
            for (int i = 0; i < 4 - len; i++)
            {
                authCode = "0" + authCode;
            }
        }
        int[] digits = new int[4];
        for (int i = 0; i < 4; i++)
        {
            digits[i] = Character.digit(authCode.charAt(i), 10);
        }
        // append a check digit computed over the four digits
        int evenSum = 0;
        int oddSum = 0;
        evenSum = digits[3] * 2;
        if (evenSum >= 10)
        {
            evenSum = evenSum % 10;
        }
        oddSum = evenSum + digits[2];
        evenSum = digits[1] * 2;
        if (evenSum >= 10)
        {
            evenSum = evenSum % 10;
            evenSum++;
            oddSum += evenSum;
        }
        else
        {
            oddSum += evenSum;
        }
        evenSum = digits[0];
        oddSum = (oddSum + evenSum) % 10;
        // A total divisible by ten gives 10 here, which appends two characters and fills all six
        // bytes.
        oddSum = 10 - (oddSum);
        authCode = authCode + String.valueOf(oddSum);
        this.terminal.logging.log(this, 0, 1, STRINGS[228] + authCode);

        // Bytes the code leaves unfilled stay as ASCII spaces.
        byte[] result = new byte[6];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = 32;
        }
        System.arraycopy(authCode.getBytes(), 0, result, 0, authCode.length());
        return result;
    }

    public int getIoefTimeout()
    {
        return connectTimeout;
    }

    public int getLaaTimeout()
    {
        return laaTimeout;
    }

    /**
     * Always reports zero.
     */
    public long getLastAmountAuthorised(byte[] pan, byte[] key, int offset)
    {
        return 0L;
    }

    public int getPtTimeout()
    {
        return retryDelay;
    }

    public int getRefTimeout()
    {
        return pollInterval;
    }

    public boolean getState()
    {
        return this.active;
    }

    public String getVersion()
    {
        return STRINGS[64];
    }

    /**
     * The packed tag is checked first. The other tag is used only when the packed one is absent.
     */
    public boolean isOnExceptionFile(java.util.Hashtable tags, java.util.Hashtable response, java.util.Hashtable additionalTags, int amount)
        throws STSBusinessLogicException
    {
        String pan;

        if (tags == null)
        {
            this.terminal.logging.log(this, 0, 1, STRINGS[232]);
            throw new STSBusinessLogicException(STRINGS[232]);
        }
        if (tags.containsKey(STRINGS[33]))
        {
            byte[] data = ((STSBerTlv)tags.get(STRINGS[33])).getValue();
            pan = STSPacking.fromPackedByte(data, 0, data.length);
            int val = pan.indexOf('F');
            
            if (val > 0)
            {
                pan = pan.substring(0, val);
            }
            return isHotListedCard(pan);
        }
        else
        {
            if (tags.containsKey(STRINGS[61]))
            {
                String hexStr;
                hexStr = Hex.toString(((STSBerTlv)tags.get(STRINGS[61])).getValue());
                // Without a 'D' the substring throws StringIndexOutOfBoundsException, not
                // STSBusinessLogicException.
                int index = hexStr.indexOf('D');

                pan = hexStr.substring(0, index);

                return isHotListedCard(pan);
            }
        }

        // Reached only when neither tag is present.
        throw new STSBusinessLogicException(STRINGS[231]);
    }

    @Override
    public void open() throws STSBusinessLogicException
    {
        this.active = true;
    }
}
