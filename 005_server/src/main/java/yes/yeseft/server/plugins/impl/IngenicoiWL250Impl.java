package yes.yeseft.server.plugins.impl;

import MelviRo.Ingenico.TerminalTxnProcessingCommands;
import MelviRo.Ingenico.request.TerminalCommandConstants;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;
import jpos.YESEFT;

import sts.businesslogic.STSEMVTerminal;

import yes.yeseft.Version;

public class IngenicoiWL250Impl extends AdapterPinPadImpl {

	private int gratuityAmount=0;

    private static final int SALE=1;

    private static final int REFUND=2;

    private static final int NO_OF_DISPLAY_LINES=5;

    private YESEFT yeseft;

    private ResourceBundle messages = null;

    protected Locale currentLocale = null;

    protected ResourceBundle rb = null;
    private String lng = "";
    private int instance;
    private String ExpiryDate="";
    private int ExpiryDatecheck=0;
    private String label="";

	STSEMVTerminal terminal = null;
	private TerminalTxnProcessingCommands terminalCommandsiWL250;

    public IngenicoiWL250Impl(YESEFT yeseft,STSEMVTerminal terminal) {

		super(yeseft);

		this.yeseft = yeseft;
		this.terminal = terminal;
		this.lng=yeseft.getLanguageCode();
        this.rb = yeseft.getResourceBundle();
        this.terminalCommandsiWL250 = yeseft.getEVTManager().terminalTxnCommandsiPP350;
	}

    /*
    * <p>
    * To display a menu on terminal.
    * </p>
    * @param String menu
    * @param int timeout
    * @return int
    */
    public int displayMenuOnTerminal(String menu, int timeout) throws JposException
    {
        int response=0;
        int totalItems=0;
        int totalLength=0;
        if(menu==null || menu.trim().equals("")){
                    // A null or blank menu returns 0 without touching the terminal, so 0 also
                    // means "no selection".
                    return 0;
        }
        else{
            menu=menu.trim();
            // Items are split on ';', and empty segments are dropped, so "A;;B" gives two items.
            StringTokenizer st = new StringTokenizer(menu,";");
            String[] menuItems = new String[st.countTokens()] ;
            String Header="";
            try {

			String prepareHeader = "HOSPITALITY-V" + Version.getEVTVersion();

                Header=prepareHeader;
                        for (int i = 0; i < menuItems.length && st.hasMoreTokens(); i++)
                            {
                                String nextToken = st.nextToken() ;
                                if(nextToken.contains("GBP"))
                                    nextToken=nextToken.replace("GBP","Â£");

                                // Each item is cut to at most 19 characters, so "Table 12 - GBP
                                // 45.00 extra" (26 characters) is sent as its first 19 only. Any
                                // GBP replacement happens before the cut and counts toward the 19.
                                menuItems[i]=nextToken.substring(0,(nextToken.length()>19) ? 19:nextToken.length());
                                totalItems++;
                                totalLength+=menuItems[i].length();
                            }
               // setting timeout for user response as 60000
                    terminalCommandsiWL250.serialPort.setTimeOut(60000);

                    String response1=terminalCommandsiWL250.displayMenu(Header, menuItems);
                    // The empty check must come first because isNumeric("") returns true. A digit
                    // string too long for an int makes parseInt throw, and the catch then leaves
                    // the result at 0.
                    if(response1!=null && !response1.equals("") && isNumeric(response1))
                        {
                            response =  Integer.parseInt(response1);
                                        }
            }
            catch(Exception e){
                if(yeseft!=null)
                    yeseft.terminal.logging.log(e,0,1,"Exception in displayMenu:");
            }
                return response;

        }
    }

    public static boolean isNumeric(String s) {
      for (char c : s.toCharArray())
      {
         if (!Character.isDigit(c)) return false;
      }
      return true;
    }

    /**
     * <p>
     * Not supported on this terminal; always returns an empty string.
     * </p>
     * @return String
     */
    public String getAnswerToReset()
    {
         return "";
    }
    /*
    * <p>
    * To get the table number from the user.
    * </p>
    * @return long Table number
    */
    public long getTableNumberFromTerminal(){
        long tableNumber=-1;
        try {
            String tabNo=terminalCommandsiWL250.readNumericData(TerminalCommandConstants.tableNumber);
            // "FFFF" and an empty reply both mean no table number was entered. They map to -1, as
            // does a reply that parseLong rejects.
            if(tabNo!=null && (!tabNo.equals("")) && (!tabNo.equals("FFFF")))
                tableNumber=Long.parseLong(tabNo);
            else
                tableNumber=-1;
        }
        catch (Exception e) {
            yeseft.terminal.logging.log(this, 0,1, "Exception while taking table number:");
            tableNumber = -1;
        }
      return tableNumber;
    }

    /*
    * <p>
    * To get the amount from the user.
    * </p>
    * @return int Amount
    */
    public int getAmountFromTerminal(int Type){
        int amount=0;
        try {
            // A failed read is logged and returns 0, so a failure cannot be told apart from a zero
            // entry.
            amount=terminalCommandsiWL250.readAmount();
        } catch (Exception e) {
            yeseft.terminal.logging.log(e, 0,1, "Exception while taking amount from terminal");
        }
        return amount;
    }
    /*
    * <p>
    * Gratuity is not read from this terminal.
    * </p>
    * @return int Amount
    */
    public int getGratuityAmountFromTerminal(){

        return 0;
    }

    /*
    * <p>
    * To get the input from the user.
    * </p>
    * @return String Input
    */
    public String getInputFromTerminal(String min,String max,int type) throws JposException{
        byte maxfirst, maxsecond ;
        byte minfirst, minsecond;
        // These parse min and max outside the try, so a non-numeric value throws
        // NumberFormatException to the caller instead of being logged.
        int maxint = Integer.parseInt(max);
        int minint = Integer.parseInt(min);
        try {
            // Values up to 9 are padded to two ASCII digits, so "7" gives '0','7' and "12" gives
            // '1','2'. Longer values keep only their first two characters.
            if(maxint <= 9) //single digit max value
                {
                    maxfirst = (byte)'0';
                    byte result[] = max.getBytes();
                    maxsecond = result[0];
                }
            else
                {
                    byte result[] = max.getBytes();
                        maxfirst = result[0];
                        maxsecond = result[1];
                }
            if(minint <= 9) //single digit min value
            {
                minfirst = (byte)'0';
                byte result[] = min.getBytes();
                    minsecond = result[0];
            }
            else
            {
                    byte result[] = min.getBytes();
                        minfirst = result[0];
                        minsecond = result[1];
            }
            byte inputType=0x00;
            // Any other input type returns "" without reading from the terminal.
            if(type == 57 || type == 123 || type == 124)
            { // only these input types are read from the terminal
                inputType = TerminalCommandConstants.identityCode;
                String responseString = terminalCommandsiWL250.readNumericData(inputType);
                // A null or empty reply becomes "no_response", so callers can tell "nothing
                // entered" from the "" returned for other types and for errors.
                if(responseString == null || responseString.equals(""))
                {
                    return "no_response";
                }
                else
                {
                    return responseString;
                }
            }
            return "";
        } catch (Exception e) {
            yeseft.terminal.logging.log(e, 0,1, "Exception while taking admin password");
            return "";
        }
    }

    /*
    * <p>
    * To get the auth code from the user.
    * </p>
    * @return String Auth code
    */
    public String getAuthCodeFromTerminal(){
        String authCode="";
        try {
            authCode = terminalCommandsiWL250.readNumericData(TerminalCommandConstants.authCode);


            // "FFFF", a null reply and any failure all give "no_response". An empty reply comes
            // back as "".
            if(authCode != null && authCode.equals("FFFF"))
                return "no_response";
            else if(authCode == null)
                return "no_response";
            else
                return authCode.trim();
        } catch (Exception e) {
            yeseft.terminal.logging.log(e, 0,1, "Exception while taking authcode");
            return "no_response";
        }
    }
    /*
    * <p>
    * To display a message on terminal.
    * </p>
    * @param String[] message
    */
    public boolean displayMessageBoxOnTerminal(String[] line,int timeout){

        // The array must hold at least three lines, or the exception escapes this method. The
        // fourth line is always replaced by this key prompt.
        final String CanOrOk = "Can=NO   Ent=OK";

        try {
            terminalCommandsiWL250.displayText(line[0],line[1],line[2],CanOrOk);
        } catch (UnsupportedCommOperationException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text.");
        } catch (IOException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text..");
        }

        // The terminal returns "0D" when the user presses OK.

            try {
                // The wait for a key runs even if showing the text failed.
                String response=terminalCommandsiWL250.displayTextWithWaitKey(timeout);

                    // Only "0D" counts as acceptance. Any other key, no reply or an exception
                    // returns false.
                    if(response!=null && !response.equals("") && response.equals("0D")){
                          return true;
                    }
            } catch (UnsupportedCommOperationException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text with wait Key.");
        } catch (IOException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text with wait Key..");
        }

          return false;
    }

    /*
    * <p>
    * To display a message on terminal.
    * </p>
    * @param String[] message
    */
    public void displayMessageOnTerminal(String[] line){
        try {
            // The array must hold four lines. A shorter array is caught here and only logged.
            terminalCommandsiWL250.displayText(line[0],line[1],line[2],line[3]);
        } catch (Exception e) {
            yeseft.terminal.logging.log(e, 0,1, "Exception while displaying Text");
        }

    }

    /*
    * <p>
    * Printing is not supported on this terminal.
    * </p>
    */
    public void sendStringToPrinter(String printString,int receiptType)throws JposException{
    }

    /*
     * <p>
     * Printing is not supported on this terminal.
     * </p>
     */
     public void sendStringToPrinterForEPOS(String printString,int receiptType)throws JposException{
     }
  /*
    * <p>
    * To display a menu on terminal.
    * </p>
    * @param String menu
    * @param int timeout
    * @return int
    */
    public int displayListMenuOnTerminal(String menu, int timeout) throws JposException
    {
        // Lists share the menu behaviour, including the 0 result for no selection.
        return displayMenuOnTerminal(menu, timeout);
    }

    public int getNumberOfDisplayLines()
    {
    	return 0;
    }

    /*
    * <p>
    * Not supported on this terminal; always returns false.
    * </p>
    * @return boolean
    */
    public boolean newDisplayMessageBoxOnTerminal(String[] line,int timeout)
    {
           return false;
    }
    /*
    * <p>
    * Cash back is not read from this terminal.
    * </p>
    * @return int Amount
    */
    public int getCashBackAmountFromTerminal()
    {
          return 0;
    }

    public void displayFintraxOfferMessageBoxOnTerminal(String[] line)
    {
    }

    public void sendVATVoucherDataToPrinter(String printString)
   			throws JposException
   		{

   		}

    public boolean displayMessageBoxOnTerminalForReceipt(String[] line, int timeout) {
        return false;
           
    }

    @Override
    public void sendStringToPrinter(String printString) throws JposException {
      
    }
    /*
     * <p>
     * To read the amount from the terminal.
     * </p>
     * @return int Amount
     */
     public int getAmountFromTerminal()
     {
             int amount=0;
        try {
            amount=terminalCommandsiWL250.readAmount();
        } catch (Exception e) {
            yeseft.terminal.logging.log(e, 0,1, "Exception while taking amount from terminal");
        }
        return amount;
             
     }
     public int readKeyStrokeFromTerminal(int timeout)
     {
    	 return 0;
     }

     @Override
   	public String getInputFromTerminal(String min, String max)
   			throws JposException {

        	return "";
   	}

     /*
     * <p>
     * To display a message on terminal.
     * This will return the response from terminal .
     * </p>
     * @param String[] message
     */
    public String displayMessageBoxOnTerminalForReferral(String[] line,int timeout)
    {
    	// The first three lines are shown and the fourth is replaced by the key prompt, the same
    	// as displayMessageBoxOnTerminal.
    	final String CanOrOk = "Can=NO   Ent=OK";

        try {
            terminalCommandsiWL250.displayText(line[0],line[1],line[2],CanOrOk);
        } catch (UnsupportedCommOperationException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text.");
        } catch (IOException ex) {
            yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text..");
        }

        // The terminal returns "0D" when the user presses OK.
        String response = "";

            try {
                response=terminalCommandsiWL250.displayTextWithWaitKey(timeout);
            }
            catch (UnsupportedCommOperationException ex) {
                                                     yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text with wait Key.");
                                            } catch (IOException ex) {
                                                     yeseft.terminal.logging.log(ex, 0,1, "Exception while displaying Text with wait Key..");
                                             }
            // The raw key code is returned unchecked, and it is "" if the wait failed.
            return response;
    }
}
