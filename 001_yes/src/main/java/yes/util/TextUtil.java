/*
 * Collects static string helpers for fixed-width layout, padding and trimming, card-number
 * masking, building a Hex-encoded track-2 string, URL form encoding and decoding, XML character
 * replacement, and float truncation and formatting. The methods are independent and share no
 * state.
 */
package yes.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtil
{
    private final static char APACS_UNIT_SEPARATOR = 0x001F;
    /**
     * Pads with spaces so that label and value fill exactly width characters. When they are too
     * long, a single space joins them instead. For example, "Total" and "9.99" at width 12 need 3
     * spaces, giving "Total   9.99". At exactly width characters, no space is added at all.
     */
    public static String fitToWidth(String label, String value, int width)
    {
        if ((label.length() + value.length()) > width)
        {
            return label + " " + value;
        }
        else
        {
            int nspaces = width - (label.length() + value.length());
            String spaces = "";
            for (int i = 0; i < nspaces; i++)
            {
                spaces += " ";
            }
            return label + spaces + value;
        }
    }

    /**
     * Centres the trimmed text. An odd remainder puts the extra space on the right. For example,
     * "abc" at width 8 gets 2 spaces on each side (7 characters), then one more at the end. Text
     * longer than width is returned trimmed and unpadded.
     */
    public static String centerAlign(String in, int width)
    {
        String temp = in.trim();
        if (temp.length() > width) return temp;

        int padding = (width - temp.length()) / 2;
        String spaces = "";
        for (int i = 0; i < padding; i++)
        {
            spaces += " ";
        }
        temp = spaces + temp + spaces;
        if (temp.length() != width)
        {
            temp = temp + " ";
        }
        return temp;

    }
    
    
    /**
     * A times value of zero or less returns the empty string.
     */
    public static String repeatString(String in, int times)
    {
        String retVal = "";
        for (int i =0; i< times; i++)
        {
            retVal+= in;
        }
        return retVal;
    }
        
    /**
     * Prepends padChar until the length reaches length. Longer input is unchanged. For example,
     * ("42", '0', 5) gives "00042".
     */
    public static String prepadString(String in, char padChar, int length)
    {
      String out = in;
      for (int i=in.length(); i < length; i++)
      {
          out = padChar +out;
      }

      return out;
    }

    /**
     * Strips only leading copies of trimChar. For example, ("000120", '0') gives "120", and input
     * made entirely of trimChar gives "".
     */
    public static String truncateString(String in, char trimChar)
    {
        // from beginning
        int i;

        for (i=0; i < in.length() && in.charAt(i) == trimChar; i++)
        {
           //do nothing
        }
      String out = in.substring(i);

      return out;
    }

    /**
     * The empty string returns true. Unicode letters and digits count, not just ASCII.
     */
    public static boolean allCharactersAlphaNumeric(String in)
    {
        for (int i =0; i < in.length(); i++)
        {
            if (!Character.isLetterOrDigit(in.charAt(i)))
                    return false;
        }
        return true;
    }
    
    /**
     * Null input, or input shorter than 5, is returned unchanged. Otherwise the mask text is added
     * once per character before the last four, which are kept.
     */
    public static String getMaskedPan(String pan)
    {
        String maskedPan = "";

        if ((pan == null) || (pan.length() < 5))
            return pan;

        for (int i = 1; i <= pan.length()-4; i++)
        {
            maskedPan += "";
        }
        maskedPan += pan.substring(pan.length()-4);
        return maskedPan;
    }
    
    /**
     * Null input, or input shorter than 10, is returned as is. Otherwise the first six and last
     * four are kept, with the mask text repeated once per character between them, six times for a
     * 16-digit number.
     */
    public static String getDebugMaskedPan(String pan)
    {
        String maskedPan = "";

        if ((pan == null) || (pan.length() < 10))
            return pan;

        for (int i = 1; i <= pan.length()-10; i++)
        {
            maskedPan += "";
        }
        maskedPan = pan.substring(0,6) + maskedPan + pan.substring(pan.length()-4);
        return maskedPan;
    }

    
    /**
     * Appends the trimmed card number, the formatted expiry date and the trimmed issue number,
     * each behind its own prefix and each skipped when null or blank. The whole string is then
     * Hex-encoded from its default-charset bytes.
     */
    public static String getTrack2Data(String strCardNo, Date expiryDate, String issueNumber,Date startDate)
    {
        SimpleDateFormat sdf =  new SimpleDateFormat("");
        StringBuffer track2Data = new StringBuffer();
        if (strCardNo != null && strCardNo.trim().length() > 0)
            track2Data.append("" + strCardNo.trim());
        
        if(expiryDate != null)
        {
            String strExpDate = sdf.format(expiryDate);
            if(strExpDate != null && strExpDate.length() > 0)
                track2Data.append("" + strExpDate);
        }
        
        if(issueNumber != null && issueNumber.trim().length() > 0)
            track2Data.append("" + issueNumber.trim());
        
        
        String strData = Hex.toString(track2Data.toString().getBytes());
        return strData;
    }

    // Masks the card number, keeping the first six and the last four characters
    public static String maskCardNumber(String cardNo)
    {   
        // Needs at least 6 characters, or substring throws. Below 10 characters, the kept head and
        // tail overlap and no mask is added.
        int len = cardNo.length();
        String maskedCardNoBegin = cardNo.substring(0,6);
        String maskedCardNoEnd = cardNo.substring(len-4);
        StringBuffer maskedCardNo = new StringBuffer(maskedCardNoBegin);
        for(int i=0;i<(len-10);i++)
            maskedCardNo.append("");        
        
        maskedCardNo.append(maskedCardNoEnd);
        return maskedCardNo.toString();
    }
    
    // Masks the card number, keeping only the last four characters
    public static String maskCardNumberForInternetReceipt(String cardNo)
    {   
        // Needs at least 4 characters, or substring throws with a negative index.
        int len = cardNo.length();
        String maskedCardNoEnd = cardNo.substring(len-4);
        StringBuffer maskedCardNo = new StringBuffer();
        for(int i=0;i<(len-4);i++)
            maskedCardNo.append("");        
        
        maskedCardNo.append(maskedCardNoEnd);
        return maskedCardNo.toString();
    }

    /* This method is used to get encoded URL
     */
    public static String getEncodedURL(String urlStr) throws MalformedURLException, UnsupportedEncodingException
    {
        // Building a URL first rejects text without a known protocol by throwing
        // MalformedURLException.
        URL url = null;
        url = new URL(urlStr);
        String encodedurl = URLEncoder.encode(url.toString(),"UTF-8");
        return encodedurl;   
    }
    
    public static String getDecodedURL(String encodedurl) throws UnsupportedEncodingException
    {
        System.out.println("Encoded url: "+encodedurl);
        // Form decoding also turns '+' into a space.
        String urlStr = URLDecoder.decode(encodedurl,"UTF-8");
        System.out.println("Decoded url: "+urlStr);
        return urlStr;
    }

    public static String encodeXml(String in)
    {
        String retVal = in;
        // The ampersand is handled first, so the ampersands in the entities added below are not
        // processed a second time.
        retVal = retVal.replace("&", "");
        retVal = retVal.replace("<", "");
        retVal = retVal.replace(">", "");
        retVal = retVal.replace("\"", "&quot;");
        retVal = retVal.replace("\'", "&apos;");
        return retVal;
    }

    public static float truncateFloat(float number, int digitsAfterDecimal)
    {
        // Builds a pattern of "#." followed by one zero per kept digit. For example, 2 digits
        // gives "#.00".
        StringBuffer sb = new StringBuffer();
        sb = sb.append("#.");
        for (int i=0; i < digitsAfterDecimal; i++)
            sb.append("0");
        DecimalFormat formatter = new DecimalFormat(sb.toString());
        
        formatter.setDecimalSeparatorAlwaysShown(true);
        // DOWN cuts toward zero: 2.679f at 2 digits gives "2.67", and -2.679f gives -2.67. At 0
        // digits, 2.7f formats as "2.", which still parses back as 2.0.
        formatter.setRoundingMode(RoundingMode.DOWN);
        // the float's own decimal digits, not its binary value, which may lie just below them
        return Float.parseFloat(formatter.format(new BigDecimal(Float.toString(number))));

    }

    public static String formatFloat(float number, int digitsAfterDecimal)
    {
        // Uses the default locale's pattern, so grouping separators may appear. For example,
        // 1234.5f at 2 digits gives "1,234.50" in an English locale. Rounding is the DecimalFormat
        // default, HALF_EVEN.
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMinimumFractionDigits(digitsAfterDecimal);
        return formatter.format(number);
    }

    /**
     * Prints the result of truncateString for a fixed input with '0' as the trim character.
     */
    public static void main(String[] args) throws Exception
    {
        String in = "";
        System.out.println("Truncated string: " + TextUtil.truncateString(in, '0'));
    }
}
