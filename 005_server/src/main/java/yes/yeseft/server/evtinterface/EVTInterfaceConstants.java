/*
 * Shared codes for the interface: the status names stored with each transaction, transaction-type
 * values, and the result codes that CommInterfaceImpl writes into replies.
 */
package yes.yeseft.server.evtinterface;

public class EVTInterfaceConstants {
    /**
     * Statuses are compared with equals, so spelling and case must match exactly.
     */
    public static final String
            STATUS_PENDING = "Pending",
            STATUS_AUTH_IN_PROGRESS = "Auth in Progress",
            STATUS_COMPLETE = "Complete",
            STATUS_PARTIAL_COMPLETE = "Partial Complete";
    public static final int //ISO8583 Transaction types supported
    ISO_GOODSnSERVICES = 0,
            ISO_CASHONLY = 1,
            ISO_CASHBACK = 9,
            ISO_REFUND = 20,
            ISO_CHECKCARD = 30;

    public static final int
            ISO_PREAUTH = 1,
            ISO_COMPLETION = 2; //Pre-Authorization //Completions

    public static final int EVT_REQUEST_FOR_TRANS = 900;
    public static final int EVT_REQUEST_FOR_ALL_TRANS = 901;
    public static final int EVT_RESPONSE_FOR_ALL_TRANS = 911;

    public static final int POLL_REQUEST = 40;
    public static final int DELETE_FROM_QUEUE = 41;

    /**
     * Fallback reply of tag 99 with value 0; CheckInput treats tag 99 as the required end tag.
     */
    public static final String ERROR_MESSAGE = "99=0";
    public static final int APPROVED_ONLINE = 1;
    public static final int APPROVED_OFFLINE = 2;
    public static final int APPROVED_MANUAL = 3;
    public static final int DECLINED_ONLINE = 4;
    public static final int DECLINED_OFFLINE = 5;
    /**
     * Result codes placed in replies: polling uses 44, 45, 47 and 48, and deletion uses 45 through
     * 49.
     */
    public static final int
            TRANS_PENDING = 44,
            TRANS_PARTIAL_COMPLETE = 45,
            TRANS_DELETED_FROM_QUEUE = 46,
            TRANS_NOT_FOUND_IN_QUEUE = 47,
            TRANS_IN_PROGRESS = 48,
            TRANS_COMPLETED = 49;

    /**
     * Time stamps take the form of a two-digit day, a two-digit month and a four-digit year,
     * followed by 24-hour hours, minutes and seconds.
     */
    public static final String TRANS_DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final int
            SET_TEMP_TRANS = 1, REMOVE_TEMP_TRANS = 2, ADD_TEMP_TRANS = 3;
}
