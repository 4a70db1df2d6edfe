/*
 * Holds the fixed values for talking to a chip reader: table ids, field lengths, request and
 * response codes, framing markers, EMV tag numbers and card scheme RIDs, all public static finals
 * that other classes read directly. Most protocol values are strings of hex or code text, not
 * bytes or numbers. Two static maps keyed by RID string are filled in static blocks when the class
 * loads. One gives a scheme's tag-file suffix and the other gives a small integer priority.
 */
package MelviRo.emv.common;

import java.util.HashMap;

public class ChipReaderConstants {

	//Read and Write requests
	//For request packet
	public static final String TABLE_EST        = "01";
	/**
	 * Table ids are two-digit text, "01" to "04", one per table, placed in the request packet.
	 */
	public static final String TABLE_MVT        = "02";
	public static final String TABLE_EEST       = "03";
	public static final String TABLE_EMVT       = "04";
    
	/////////////////////////////////////////////////////  Chip Reader Specifics  ///////////////////////////////////////////////////////

    //Lengths
    public static final int SCHEME_LABEL_LENGTH	    = 36;  //Label length in AIDS Table
    public static final int RID_LENGTH              = 11;
    public static final int CSN_LIST_LENGTH         = 32;
    public static final int CSN_LIST_FILE_LENGTH    = 31;
    public static final int AID_LENGTH              = 32;  //AID length in AIDS Table
    public static final int CVM_LENGTH              = 12;
    public static final int GROUP_LENGTH            = 20;
    public static final int PART_NAME_FLAG_LENGTH   = 4;
    public static final int EMV_TABLE_RECORD_LENGTH = 4;
    public static final int TERM_AVN_LENGTH         = 6;
    public static final int AID_NAME_LENGTH         = 16;

    //////////////////Request id/////////////

    public static final String ACTIVATE_REQUEST                     = "E";
    /**
     * Apart from the one-letter activate code, request ids are a letter and two digits, matched as
     * exact strings. The letter groups them, "I" for card presence, "D" for table and key file
     * work and "C" for tags and transactions.
     */
    public static final String CARD_REMOVE_REQUEST                  = "I02";
    public static final String CARD_PRESENT_REQUEST                 = "I05";
    public static final String UPDATE_AID_REQUEST                   = "D13";
    public static final String UPDATE_EST_TABLE_REQUEST             = "D15";
    public static final String UPDATE_EEST_TABLE_REQUEST            = "D17";
    public static final String UPDATE_EMVT_TABLE_REQUEST			= "D19";
    public static final String INITIALIZE_CTLS_READER				= "D18";
    public static final String CLEAR_CAPK_FILE_REQUEST              = "D12";
    public static final String CREATE_EST_AND_MVT_TEMPLATE_REQUEST	= "D16";
    public static final String UPDATE_MVT_TABLE_REQUEST				= "D14";
    public static final String CREATE_CAPK_FILE_REQUEST    			= "D11";  //Create public Key Index file
    public static final String GET_TABLE_FIELD_VALUE_REQUEST		= "D10";	  
    public static final String SET_EMV_TAG_INFO_REQUEST   			= "C19";  //Set TAG values
    public static final String GET_EMV_TAG_INFO_REQUEST   			= "C20";  //Get TAG Values
    public static final String GET_EMV_TAGS_INFO_REQUEST  			= "C36";  //Get multiple TAG Values
    public static final String UPDATE_EMV_TAG_INFO_REQUEST			= "C21";
    public static final String WRITE_TO_SCRIPT_FILE_REQUEST			= "C25";
    public static final String CARD_INSERTION_REQUEST          		= "C30";

    
    public static final String CHIP_TRANSACTION_REQUEST             = "C32";
    public static final String CHIP_ONLINE_TRANSACTION_REQUEST      = "C34";

    //other
    public static final String NUM_OF_TAGS    	= "01";
    
//For response Packet
    public static final String RESPONSE_SUCCESSFUL	 = "00";
    /**
     * Response codes are two-character text compared against the packet's status field; "00" is
     * success.
     */
    public static final String RESPONSE_CARD_SWIPED	 = "21";

    //Field Seperator
    public static final String FIELD_SEPERATOR  = "1C";

    /**
     * The framing values are two hex characters for a single byte each, not the byte itself.
     */
    public static final String STX = "02";
    public static final String C1_TAG = "C1";
    public static final String E1_TAG = "E1";
    
    public static final String ETX = "03";

	/**
	 * These are EMV tag numbers in hex text, so tag lookups must use exactly these strings, with
	 * upper-case letters.
	 */
	public static final String SCRIPT_CMD1 = "9F18";
	public static final String SCRIPT_CMD2 = "86";
	public static final String CLEAR_FLAG  = "0";

//Prompt messages

	public  static final String CHANGE_PROMPT_MESSAGE = "D30";

//RID values macro
	//Application identifiers(AID) for this application.
	public static final String RID_VISA 	 		=	"A000000003";
	/**
	 * Each RID is ten hex characters, the prefix shared by all AIDs of one scheme.
	 */
	public static final String RID_MASTERCARD	   	=   "A000000004";
	public static final String RID_INTERAC 	  		= 	"A000000277";

// To find the RID from an entry in the file in tag configurable
// we need to extract the prefix from AID
	public static final String TAG_EXT_VISA 		= ".V";
	public static final String TAG_EXT_MASTERCARD 	= ".M";
	public static final String TAG_EXT_INTERAC 		= ".I";
	
// RFU values macro
	public static final String RFU_SHORT			= "00"; 

	/**
	 * Fixed widths for the parts of a public key record, each three characters.
	 */
	public static final int RID_NUMBER_LEN = 3;
	public static final int PK_INDEX_LEN   = 3;
	public static final int MODULUS_LEN    = 3;
	public static final int EXPONENT_LEN   = 3;
	public static final int CHECK_SUM_LEN  = 3;

	public static final String GO_TO_ONLINE = "01";

	public static final String ISSUER_AUTH_DATA  = "91";
	public static final String ISSUER_SCRIPT_DATA = "FF01";
	public static final String AUTH_RES_CODE      = "8A";

	//Application identifiers(AID) for this application.
	public static final String RID_AMEX 	 		=	"A000000025";
	public static final String TAG_EXT_AMEX 		= ".A";

	public static final String RID_JCB 	 		=	"A000000065";
	public static final String TAG_EXT_JCB 		= ".J";

	/**
	 * This RID has no suffix constant and appears in neither map, so lookups for it return null.
	 */
	public static final String RID_UK_Maestro 	 		=	"A000000005";
	
	public static final String RID_Laser 	 		=	"A000000225";
	public static final String TAG_EXT_Laser 		= ".L";
	
	public static final String RID_Dinners 	 		=	"A000000152";
	public static final String TAG_EXT_Dinners 		= ".D";

	public static final int  XPI_VERSION_NUMBER = 5;
	public static final int  XPI_VERSION_NUMBER_WP = 6;

	/**
	 * The map is raw-typed, so get returns Object and callers must cast to String. The field is
	 * final, but only the reference is fixed, and any code can still add or replace entries.
	 */
	public static final HashMap tagMap = new HashMap<String, String>();
	
	static {
		// Seven RIDs get a suffix here. Because this block follows the map declaration, the map
		// already exists when entries are added.
		tagMap.put(ChipReaderConstants.RID_VISA       , ChipReaderConstants.TAG_EXT_VISA);   
		tagMap.put(ChipReaderConstants.RID_MASTERCARD , ChipReaderConstants.TAG_EXT_MASTERCARD);   
		tagMap.put(ChipReaderConstants.RID_INTERAC    , ChipReaderConstants.TAG_EXT_INTERAC);   
		tagMap.put(ChipReaderConstants.RID_AMEX       , ChipReaderConstants.TAG_EXT_AMEX);   
		tagMap.put(ChipReaderConstants.RID_JCB        , ChipReaderConstants.TAG_EXT_JCB);   
		tagMap.put(ChipReaderConstants.RID_Laser      , ChipReaderConstants.TAG_EXT_Laser);   
		tagMap.put(ChipReaderConstants.RID_Dinners    , ChipReaderConstants.TAG_EXT_Dinners);   
	}

	/**
	 * A raw map of RID to Integer, so values come back as Object and need a cast before comparing.
	 */
	public static final HashMap priorityMap = new HashMap<String, Integer>();

	static {
		// Five schemes are ranked from 0 for Visa to 4 for JCB. Laser and the RID_Dinners scheme
		// have suffixes but no priority, so a priority lookup for them returns null.
		priorityMap.put(ChipReaderConstants.RID_VISA       , new Integer(0));   
		priorityMap.put(ChipReaderConstants.RID_MASTERCARD , new Integer(1));   
		priorityMap.put(ChipReaderConstants.RID_INTERAC    , new Integer(2));   
		priorityMap.put(ChipReaderConstants.RID_AMEX       , new Integer(3));
		priorityMap.put(ChipReaderConstants.RID_JCB        , new Integer(4));   
	}

}
