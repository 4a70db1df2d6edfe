/*
 * Drives the terminal's receipt printer over the Ethernet link given to setIPObject. Each command
 * starts with FF 0E and an instruction byte and is sent through physicalLayer with a 30-second
 * timeout. In most commands, hex characters 10-13 of the reply are compared with "9000" for
 * success; any other value has its last two digits turned into text by getResponseCode.
 * printReceipt formats the text with formatPrintData and sends it with a length field.
 * receiptChunk splits long receipt text at newlines into pieces of at most 245 characters.
 */
package MelviRo.Ingenico;

import MelviRo.drivers.Ethernet.MelviRoEthernet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

import yes.util.Hex;
import yes.yeseft.server.EVTTransactionManager;

public class ReceiptPrinterCommand {
    private Logger logger;

    /**
     * Records raw command and reply bytes. It is copied from TerminalInitializeriPP350.logger when
     * the object is built, so a later change to that static field is not seen here.
     */
    private Logger TerminalLogger;

    /**
     * Stays null until setIPObject is called, so a command sent before then throws inside its try
     * block and ends in that method's catch.
     */
    MelviRoEthernet ipconn;

    EVTTransactionManager evtManager;

    /**
     * getPrinterStatus sets the four printerMsg fields to the lines of an out-of-paper prompt;
     * they are package-visible.
     */
    String printerMsg = "";

    String printerMsg1 = "";

    String printerMsg2 = "";
    String printerMsg3 = "";

    public ReceiptPrinterCommand(String instanceDir) {
        logger = Logger.getLogger(instanceDir+"/logs");
        TerminalLogger=TerminalInitializeriPP350.logger;
    }

    /**
     * Returns a short code from the status reply. Take hex characters 14-15 as A and 16-17 as B:
     * if A is not "06" and B is not "01" it returns "0601"; if only A differs it returns "06"; if
     * only B differs it returns "01". When A is "06" and B is "01" the whole reply is returned as
     * hex.
     */
    public String getPrinterStatus() throws UnsupportedCommOperationException, IOException {
        logger.error("Inside getPrinterStatus");

        byte[] length = {0x00};
        byte[] Data = {0x00};
        byte[] res = null;
        printerMsg = "Printer Out";
        printerMsg1 = "Of Paper";
        printerMsg2 = "Press Enter";
        printerMsg3 = "To Continue";

        try {
            byte[] cmd = {(byte) 0xFF, 0x0E, 0x00, 0x00, 0x00, 0x00};

            TerminalLogger.error("--- Command to get Printer Status ---");
            TerminalLogger.error("Command bytes to write on port::" + Ingenico350Util.AddedSpace(Hex.toString(cmd)));

            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");
            // A reply needs at least 13 bytes here, because the checks read hex characters up to
            // index 17; shorter replies skip every check and fall through to the final return.
            if (res != null && res.length > 12) {
                TerminalLogger.error("Received Response::" + Ingenico350Util.AddedSpace(Hex.toString(res)));

                // These values are only logged and never change the returned code.
                if (Hex.toString(res).substring(10, 12).equals("01") ||
                        Hex.toString(res).substring(10, 12).equals("02")) {
                    logger.error("Error in Printing:::Printer out of paper OR Paper detection not available");
                }  
                // Example: a reply whose characters 14-17 are "0600" fails this test, and the else
                // branch then returns "01".
                if (!Hex.toString(res).substring(14, 16).equals("06")) {
                    if (!Hex.toString(res).substring(16, 18).equals("01")) {
                        logger.error("print status res :Font is not in Bold and 42sie mode");
                        return "0601";
                    } 
                    logger.error("print status res :font size is not 42");
                    return "06";
                } else if (!Hex.toString(res).substring(16, 18).equals("01")) {
                    logger.error("print status res :Font is not in Bold  mode");
                    return "01";
                }
            } 
        } catch (Exception e) {
            logger.error("In exception of Printer Status...." + e);
            e.printStackTrace();

        }
        // Reached when no status branch returned. It is also reached after a caught exception,
        // with res holding whatever the send returned, or null if the send failed.
        return Hex.toString(res);
    }

    /**
     * Sends a fixed instruction with no data and only logs the outcome; exceptions are logged and
     * swallowed, so the caller cannot tell whether it worked.
     */
    public void setPrintJustification() throws UnsupportedCommOperationException, IOException {
        logger.error("Inside setPrintJustification");
        try {

            byte[] length = {0x00};
            byte[] Data = {0x00};
            byte[] res = null;

            byte[] cmd = {(byte) 0xFF, 0x0E, 0x01, 0x00, 0x00, 0x00};

            TerminalLogger.error("--- Command to Check that Data is Print From Left or Right---");
            TerminalLogger.error("Command bytes to write on port::::" + Ingenico350Util.AddedSpace(Hex.toString(cmd)));

            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");

            if (res != null && res.length > 14) {
                TerminalLogger.error("Received Response::" + Ingenico350Util.AddedSpace(Hex.toString(res)));
                // "9000" in hex characters 10-13 means success; any other value is logged as an
                // error but not thrown.
                String response = Hex.toString(res).substring(10, 14);
                if (response.equals("9000")) {
                    logger.error("Received Response::Success" + response);
                } else {
                    // Only the last two hex digits go to getResponseCode: "6A05" gives "05", which
                    // parses as 5 and yields "Invalid Parameters". Non-decimal digits such as "0B"
                    // make parseInt throw into the catch below.
                    response = getResponseCode(response.substring(2));
                    logger.error("Error in Printing:::" + response);
                }
            }

        } catch (Exception e) {
            logger.error("In exception of PrintJustification....." + e);
            e.printStackTrace();

        }

    }

    /**
     * Sends FF 0E 02, then the caller's fontSize bytes as given, then two zero bytes; an empty
     * array gives FF 0E 02 00 00.
     */
    public void setPrintFont(byte[] fontSize) throws UnsupportedCommOperationException, IOException {

        try {
            byte[] length = {0x00};
            byte[] Data = {0x00};
            byte[] lc = {0x00};
            byte[] res = null;

            byte[] cmd = {(byte) 0xFF, 0x0E, 0x02};
            ByteArrayOutputStream oscommand = new ByteArrayOutputStream();
            oscommand.write(cmd);
            oscommand.write(fontSize);
            oscommand.write(length);
            oscommand.write(lc);
            cmd = oscommand.toByteArray();

            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");

            if (res != null && res.length > 14) {

                String response = Hex.toString(res).substring(10, 14);
                if (response.equals("9000")) {
                    logger.error("PrintFont res :Success");
                } else {
                    response = getResponseCode(response.substring(2));
                    logger.error("Error in Printing:::" + response);
                }
            }
        } catch (Exception e) {
            // The error is printed and logged but not rethrown, so the caller carries on as if the
            // font had been set.
            System.out.println("In exception of PrintFont....." + e);
            logger.error("In exception of PrintFont....." + e);
            e.printStackTrace();

        }
    }

    /**
     * Same layout as setPrintFont with instruction byte 03: FF 0E 03, the printFormat bytes, then
     * 00 00. Failures are logged and swallowed.
     */
    public void setPrintFormat(byte[] printFormat) throws UnsupportedCommOperationException, IOException {
        try {
            byte[] length = {0x00};
            byte[] Data = {0x00};
            byte[] lc = {0x00};
            byte[] res = null;
            ByteArrayOutputStream oscommand = new ByteArrayOutputStream();

            byte[] cmd = {(byte) 0xFF, 0x0E, 0x03};

            oscommand.write(cmd);
            oscommand.write(printFormat);
            oscommand.write(length);
            oscommand.write(lc);
            cmd = oscommand.toByteArray();

            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");

            if (res != null && res.length > 14) {

                String response = Hex.toString(res).substring(10, 14);
                if (response.equals("9000")) {
                    logger.error("PrintFormat res :Success");
                } else {
                    response = getResponseCode(response.substring(2));
                    logger.error("Error in setPrintFormat:::" + response);
                }
            }
        } catch (Exception e) {
            System.out.println("In exception of PrintFormat....." + e);
            logger.error("In exception of PrintFormat....." + e);
            e.printStackTrace();

        }
    }

    /**
     * Sends the whole text in one command: FF 0E 10 00, a length field, the formatted bytes and a
     * closing 00. Unlike the other commands, a non-"9000" reply or any exception reaches the
     * caller as an IOException.
     */
    public void printReceipt(String printData) throws UnsupportedCommOperationException, IOException {
        try {
            byte[] length = {0x00};
            byte[] Data = {0x00};
            byte[] res = null;
            ByteArrayOutputStream oscommand = new ByteArrayOutputStream();

            byte[] lc = {0x00};
            Data = formatPrintData(printData);
            // The length field is Hex.fromString applied to the byte count written as hex text;
            // for example, 200 bytes gives the text "c8".
            length = Hex.fromString(Integer.toHexString(Data.length));
            
            byte[] cmd = {(byte) 0xFF, 0x0E, 0x10, 0x00};
            oscommand.write(cmd);
            oscommand.write(length);
            oscommand.write(Data);  
            oscommand.write(lc);    
            cmd = oscommand.toByteArray(); 
             
            TerminalLogger.error("--- Command to Print Receipt ----");
            TerminalLogger.error("Command bytes to write on port::::" + Ingenico350Util.AddedSpace(Hex.toString(cmd)));
            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");

            // Any non-empty reply is logged, even one too short for the result check below.
            if (res != null && res.length > 0) {
                TerminalLogger.error("Received Response::" + Ingenico350Util.AddedSpace(Hex.toString(res)));
            }
            if (res != null && res.length > 14) {
                String response = Hex.toString(res).substring(10, 14);
                if (response.equals("9000")) {
                    logger.error("printReceipt res :Success");
                } else {
                    response = getResponseCode(response.substring(2));
                    logger.error("Error in PrintReceipt:::" + response);
                    // The catch below catches this throw and wraps it again, so the caller sees a
                    // message starting "In exception of printReceipt" with this exception as its
                    // cause.
                    throw new IOException("Error in PrintReceipt:::" + response);
                }
            }

        } catch (Exception e) {

            // Failures are logged here and rethrown as IOException.
            TerminalLogger.error("In exception of printReceipt....." + e);
            e.printStackTrace();
            throw new IOException("In exception of printReceipt....." + e, e);
        }
    }

    /**
     * Sends FF 0E 20, then 05, then two zero bytes. Success is printed to standard output and
     * failure goes to the terminal logger; exceptions are not passed on.
     */
    public void paperFeed() throws UnsupportedCommOperationException, IOException {
        try {
            byte[] feed = {0x05};
            byte[] length = {0x00};
            byte[] Data = {0x00};
            byte[] lc = {0x00};
            byte[] res = null;
            ByteArrayOutputStream oscommand = new ByteArrayOutputStream();

            byte[] cmd = {(byte) 0xFF, 0x0E, 0x20};
            oscommand.write(cmd);
            oscommand.write(feed);
            oscommand.write(length);
            oscommand.write(lc);
            cmd = oscommand.toByteArray();

            res = ipconn.physicalLayer(cmd, 30000, "non-intractive");

            
            if (res != null && res.length > 14) {

                String response = Hex.toString(res).substring(10, 14);
                if (response.equals("9000")) {
                    System.out.println("paperFeed res :Success");
                } else {
                    response = getResponseCode(response.substring(2));
                    TerminalLogger.error("Error in paperFeed:::" + response);
                }
            }
        } catch (Exception e) {
            System.out.println("In exception of paperFeed....." + e);
            e.printStackTrace();

        }
    }

    /**
     * Reads the code as a decimal number, so "08" and "8" give the same text. A number not in the
     * list returns the input unchanged, and input that is not a decimal integer throws
     * NumberFormatException to the caller.
     */
    public String getResponseCode(String res) {
        int code = Integer.parseInt(res);
        switch (code) {
            // Codes 00 to 07 are octal literals, which equal 0 to 7 in decimal.
            case 00:
                res = "Printer out of paper";

                break;
            case 01:
                res = "Invalid Overall Command Length";
                break;
            case 02:
                res = "Invalid Transmitted Data Length";
                break;
            case 03:
                res = "Invalid Instruction";
                break;
            case 04:
                res = "Instruction not supported by this reader";
                break;
            case 05:
                res = "Invalid Parameters";
                break;
            case 06:
                res = "Transmitted Data Length does not match Lc";
                break;
            case 07:
                res = "Invalid Transmitted Data";
                break;
            case 8:
                res = "Last Transmitted bytes is not â€˜00â€™";
                break;
            case 9:
                res = "Command not valid at this point";
                break;
            case 81:
                res = "General Error";
                break;
            case 82:
                res = "Timed out waiting for printer peripheral handle";
                break;
        }
        return res;
    }

    // Joins the non-empty lines, each terminated with a carriage return (0x0D).
    private byte[] formatPrintData(String printData) {

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        byte[] requestData = new byte[0];

        // Only "\n" splits lines. Empty pieces are dropped, including trailing ones, so "A\n\nB"
        // yields two lines.
        String[] printData1 = printData.split("\n");

        for (String data : printData1) {
            if (data != null && !data.equals("")) {
                // Each line is encoded with the platform default charset and passed through a hex
                // round trip before being stored.
                list.add(Hex.fromString(Hex.toString(data.getBytes())));
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte[] b : list) {

            byte[] newline = {0x0D};
            os.write(b, 0, b.length);
            // A line whose hex text already ends in "0D" is not given a second carriage return.
            if (!Hex.toString(b).endsWith("0D")) {
                os.write(newline, 0, newline.length);
            }
        }

        requestData = os.toByteArray();
        return requestData;

    }

    /**
     * Joins each char's code in lowercase hex with no padding or separators. "AB" gives "4142",
     * but a char below 0x10 such as '\n' gives the single digit "a".
     */
    public static String StringToHex(String str) {
        String TemphexString = "";
        for (int x = 0; x < str.length(); x++) {
            int value = (int) str.charAt(x);
            String hexString = Integer.toHexString(value);
            TemphexString += hexString;
        }
        return TemphexString;
    }

    // Splits the receipt into chunks of at most 245 characters, cut at the last newline of each chunk.
    public ArrayList receiptChunk(String receipt) {
        // Each piece is cut just before the last newline in its 245-character window, and the next
        // window starts after that newline, so the newline is dropped. A window that reaches the
        // end of the text, or has no newline, is kept whole. Text of 245 characters or fewer, even
        // empty, comes back as one element.
        ArrayList<String> result = new ArrayList<String>();

        int chunkSize = 245;
        if (receipt.length() > chunkSize) {

            int length = receipt.length();
            for (int i = 0; i < length; i += chunkSize) {
                String temp = receipt.substring(i, Math.min(length, i + chunkSize));
                int lastindexn = temp.lastIndexOf("\n");
                int lentemp = temp.length() - 1;
                if (i + temp.length() == length || lastindexn < 0) {
                    result.add(temp);
                } else {
                    temp = temp.substring(0, lastindexn);
                    result.add(temp);
                    // Moves i back so the loop's next += 245 lands one past the newline. With a
                    // full window and a newline at index 200, i becomes 0 - (244 - 200) = -44, and
                    // the next window starts at 201. A newline at index 0 adds an empty piece.
                    i = i - (lentemp - lastindexn);
                }

            }
        } else {
            result.add(receipt);
        }
        return result;
    }

    /**
     * Must be called before any printer command, since every one of them sends through this
     * connection.
     */
    public void setIPObject(MelviRoEthernet ipconn) {
        this.ipconn = ipconn;
    }

    public void setEVTManagerRef(EVTTransactionManager evtManager) {
        this.evtManager = evtManager;
    }
}
