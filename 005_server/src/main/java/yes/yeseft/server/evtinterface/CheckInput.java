/*
 * Validates a newline-separated tag=value request before it is processed. checkInput builds a
 * fresh instance and iterateInputFile walks each line, checking each known tag's value against a
 * character class and recording which required tags appeared. checkValidation then demands that no
 * check failed and that tags 1, 2, 97 and 99 were all seen with non-blank values. Any exception
 * escaping the walk makes the request invalid. The only state kept between calls is the static
 * residual text, which is prepended to the next request.
 */
package yes.yeseft.server.evtinterface;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class provides functionality that checks a tag=value message for any invalid sequence of elements
 */
public final class CheckInput {
    private static final String RECORD_SEPARATOR = "\n";
    /**
     * Last line read, plus a newline when the request ended with one; being static, it is shared
     * by every call and thread, prepended to the next request's text, and emptied in checkInput
     * once parsing returns without throwing.
     */
    private static String residual = "";

    /**
     * Message field ids
     */
    private static final int IN_TXN_REF = 1;
    private static final int IN_TXN_TYPE = 2;
    private static final int IN_TXN_AMOUNT = 3;
    private static final int IN_TXN_CB_AMOUNT = 4;
    private static final int IN_PAN = 5;
    private static final int IN_CARD_EXP_DATE = 6;
    private static final int IN_ADDRESS = 8;
    private static final int IN_PGTR = 13;
    private static final int IN_WALLET_REF_NO = 19;
    private static final int IN_REMOVE_FLAG = 25;
    private static final int IN_EPOS_RECEIPT_DATA = 30;

    public static final int IN_TARGET_REF = 97;
    private static final int IN_END = 99;
    private static final int IN_CNP = 12;
    private static final int IN_KEYED = 18;

    /**
     * Set by any failed character check or caught exception; once true, iterateInputFile stops at
     * the next line and checkValidation returns false.
     */
    private boolean validationFailed = false;

    /**
     * Presence flags for the required tags 2, 99, 1 and 97; each is set when its tag has a
     * non-blank value, even if that value then fails its check, because the failure is carried by
     * validationFailed instead.
     */
    private boolean txnType = false;
    private boolean txnEnd = false;
    private boolean txnRef = false;
    private boolean targetRef = false;

    /**
     * This method checks for any invalid sequence of tags in the message
     *
     * @param request the message to check
     * @return true when the message is valid else false
     */
    public static boolean checkInput(String request) {
        // Null or empty text is rejected before parsing; a new instance per call means each
        // request starts with cleared flags.
        if (request == null || request.equals("")) return false;
        CheckInput checkInput = new CheckInput();
        try {
            checkInput.iterateInputFile(request);
        } catch (Exception e) {
            return false;
        }
        residual = "";
        return checkInput.checkValidation();
    }

    /**
     * This method resets the various flags
     */
    private void resetFlag() {
        validationFailed = false;
        txnType = false;
        txnEnd = false;
    }

    /**
     * This method ensures that each message has 4 required tags
     *
     * @return boolean true when validation is successful else false
     */
    private boolean checkValidation() {
        if (!validationFailed) {
            if ((txnType != true)
                    || (txnEnd != true)
                    || (txnRef != true)
                    || (targetRef != true))
                return false;
        } else
            return false;
        return true;
    }

    /**
     * This method extracts each tag=value pair and then checks the format
     *
     * @param request the message to parse
     */
    private void iterateInputFile(String request) {
        // StringTokenizer skips empty tokens, so blank lines between records cause no iteration;
        // lastChar lets residual re-add a trailing separator.
        String lastChar = (request.endsWith(RECORD_SEPARATOR)) ? RECORD_SEPARATOR : "";
        StringTokenizer inputTokenizer = new StringTokenizer(residual + request, RECORD_SEPARATOR);
        String line;
        int id;
        String value;
        while (inputTokenizer.hasMoreElements()) {
            line = inputTokenizer.nextToken().trim();
            residual = line + lastChar;
            StringTokenizer fieldTokenizer = new StringTokenizer(line, "=");
            if (!validationFailed) {
                try {
                    // A one-character line is ignored, but a line that trims to empty is not:
                    // nextToken below then throws and the outer catch marks the request invalid.
                    if (line.trim().length() == 1) {
                        residual = "";
                        continue;
                    }
                    try {
                        // The id is the text before the first '='. A non-numeric id such as 'X=5'
                        // skips the line without failing. On a line with no '=', value becomes the
                        // whole line, which the indexOf test below then discards.
                        id = Integer.parseInt(fieldTokenizer.nextToken().trim());
                        value = line.substring(line.indexOf("=") + 1).trim();
                    } catch (NumberFormatException ne) {
                        residual = "";
                        continue;
                    }

                    // Only lines with an '=' and a non-blank value are checked, so '5=' is ignored
                    // and cannot set a required flag.
                    if (line.indexOf("=") + 1 != 0 && value != null && !value.trim().equals("")) {
                        switch (id) {
                            case IN_TXN_REF:
                                checkAlphaNumericSpecialCharcter(value);
                                txnRef = true;
                                break;
                            case IN_TXN_TYPE:
                                checkInteger(value);
                                txnType = true;
                                break;
                            case IN_TXN_AMOUNT:
                            case IN_TXN_CB_AMOUNT:
                                checkAmount(value);
                                break;
                            case IN_PAN:
                            case IN_PGTR:
                            case IN_WALLET_REF_NO:
                                checkAlphaNumericString(value);
                                break;
                            case IN_CARD_EXP_DATE:
                                checkInteger(value);
                                break;
                            case IN_CNP:
                            case IN_KEYED:
                                checkInteger(value);
                                // Value 1 in either of these tags fails the whole request, while 0
                                // passes.
                                if(value.equals("1")) {
                                    System.out.println("Keyed/CNP Request are not allowed");
                                    validationFailed = true;
                                }
                                break;
                            case IN_TARGET_REF:
                                checkAlphaNumericString(value);
                                targetRef = true;
                                break;
                            case IN_END:
                                checkInteger(value);
                                txnEnd = true;
                                break;
                            case IN_REMOVE_FLAG:
                            case IN_ADDRESS:
                            case IN_EPOS_RECEIPT_DATA:
                                break;
                            // Any other numeric tag must be purely letters and digits.
                            default:
                                checkAlphaNumericString(value);
                        }
                    }
                } catch (Exception ex) {
                    validationFailed = true;
                }
            } else
                break;
        }
    }

    private void checkAlphaNumericString(String value) {
        // matches() must fit the whole value, so each of these patterns hits when at least one
        // character lies outside the allowed class; for example, '12a' fails checkInteger but
        // '0012' passes.
        Pattern pattern = Pattern.compile(".*[^0-9A-Za-z].*");
        if (pattern.matcher(value).matches()) validationFailed = true;
    }

    private void checkInteger(String value) {
        Pattern pattern = Pattern.compile(".*[^0-9].*");
        if (pattern.matcher(value).matches()) validationFailed = true;
    }

    private void checkAmount(String value) {
        // Only the character set is checked, so both '1,234.50' and '1..2' pass.
        Pattern pattern = Pattern.compile(".*[^0-9.,].*");
        if (pattern.matcher(value).matches()) validationFailed = true;
    }

    private void checkAlphaNumericSpecialCharcter(String value) {
        // Transaction references may also hold '_' and '-', e.g. 'REF_01-A'.
        Pattern pattern = Pattern.compile(".*[^0-9A-Za-z_-].*");
        if (pattern.matcher(value).matches()) validationFailed = true;
    }
}
