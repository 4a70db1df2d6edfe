package yes.api.epostransaction.objects;

/**
 * Request object for EMVCapture transaction
 *
 */
 
public class EMVCaptureRequest implements java.io.Serializable {
	
	
	/**
	 * Plain String with no presence flag, so null is the only sign that no transaction reference
	 * was given.
	 */
	private String _transReference;
      
      
      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/
      
      /**
       * Field _amnt
       */
      private long _amnt;
      
      /**
       * keeps track of state for field: _amnt
       */
      private boolean _has_amnt;
      
      /**
       * Field _cashAmnt
       */
      private long _cashAmnt;
      
      /**
       * keeps track of state for field: _cashAmnt
       */
      private boolean _has_cashAmnt;
      
      /**
       * Field _PAN
       */
      private String _PAN;
      
      /**
       * Field _expDate
       */
      private String _expDate;
      
      /**
       * Field _transType
       */
      private String _transType;
      
      /**
       * Field _currCode
       */
      private String _currCode;
      
      /**
       * Field _termCountryCode
       */
      private String _termCountryCode;
      
      /**
       * Field _EMVTermType
       */
      private String _EMVTermType;
      
      /**
       * Field _TID
       */
      private String _TID;
      
      /**
       * Field _MID
       */
      private String _MID;
      
      /**
       * Field _ICCData
       */
      private ICCData _ICCData;
      
      /**
       * Field _reasonOnlineCode
       */
      private String _reasonOnlineCode;
      
      /**
       * Field _termCap
       */
      private String _termCap;
      
      /**
       * Field _date
       */
      private String _date;
      
      /**
       * Field _time
       */
      private String _time;
      
      /**
       * Field _seqNo
       */
      private int _seqNo;
      
      /**
       * keeps track of state for field: _seqNo
       */
      private boolean _has_seqNo;
      
      /**
       * Field _track2
       */
      private String _track2;
      
      /**
       * Field _PEM
       */
      private int _PEM;
      
      /**
       * keeps track of state for field: _PEM
       */
      private boolean _has_PEM;
      
      /**
       * Field _TSI
       */
      private String _TSI;
      
      /**
       * Field _cardDetails
       */
      private String _cardDetails;
      
      /**
       * Field _authCode
       */
      private String _authCode;
      
      /**
       * Field _authResultCode
       */
      private String _authResultCode;
      
      /**
       * Field _transResult
       */
      private int _transResult;
      
      /**
       * keeps track of state for field: _transResult
       */
      private boolean _has_transResult;
      
      /**
       * Field _issueNo
       */
      private int _issueNo;
      
      /**
       * keeps track of state for field: _issueNo
       */
      private boolean _has_issueNo;
      
      /**
       * Field _authId
       */
      private long _authId;
      
      /**
       * keeps track of state for field: _authId
       */
      private boolean _has_authId;
      
      /**
       * Field _gratuity
       */
      private int _gratuity;
      
      /**
       * keeps track of state for field: _gratuity
       */
      private boolean _has_gratuity;
      
      /**
       * Field _servAmnt
       */
      private int _servAmnt;
      
      /**
       * keeps track of state for field: _servAmnt
       */
      private boolean _has_servAmnt;
      
      /**
       * Field _VAT
       */
      private int _VAT;
      
      /**
       * keeps track of state for field: _VAT
       */
      private boolean _has_VAT;
      
      /**
       * Field _prodData
       */
      private int _prodData;
      
      /**
       * keeps track of state for field: _prodData
       */
      private boolean _has_prodData;
      
      /**
       * Field _SWVer
       */
      private String _SWVer;
      
      /**
       * Field _preAuthFlag
       */
      private boolean _preAuthFlag;
      
      /**
       * keeps track of state for field: _preAuthFlag
       */
      private boolean _has_preAuthFlag;
      
      /**
       * Field _startDate
       */
      private String _startDate;
      
      /**
       * Field _receiptNumber
       */
      private String _receiptNumber;
      
      /**
       * Field _fuelCardData
       */
      private FuelCardData _fuelCardData;
      
      /**
       * Field _productDetailsList
       */
      private ProductDetailsList _productDetailsList;
      
      /**
       * Field _isDebit
       */
      private boolean _isDebit;
      
      /**
       * keeps track of state for field: _isDebit
       */
      private boolean _has_isDebit;
      
      /**
       * Field _MAC
       */
      private String _MAC;
      
      /**
       * Field _retrievalRefNumber
       */
      private int _retrievalRefNumber;
      
      /**
       * keeps track of state for field: _retrievalRefNumber
       */
      private boolean _has_retrievalRefNumber;
      
      /**
       * Field _requestHeader
       */
      private String _requestHeader;
      
      /**
       * Field _languageCode
       */
      private String _languageCode;
      
      /**
       * Field _CHDKSN
       */
      private String _CHDKSN;
      
      /**
       * Field _CHDEncryptionData
       */
      private String _CHDEncryptionData;
      
      /**
       * Field _CHDEncryptionType
       */
      private String _CHDEncryptionType;
      
      /**
       * Field _donationAmnt
       */
      private long _donationAmnt;
      
      /**
       * Field _DCCEligibilityId
       */
      private int _DCCEligibilityId;
      
      /**
       * keeps track of state for field: _DCCEligibilityId
       */
      private boolean _has_DCCEligibilityId;
      
      /**
       * Field _VATEligibilityId
       */
      private int _VATEligibilityId;
      
      /**
       * keeps track of state for field: _VATEligibilityId
       */
      private boolean _has_VATEligibilityId;

	
	//----------------/
	//- Constructors -/
	//----------------/

	public EMVCaptureRequest() {
		// A new request starts with null references, zero numbers, false booleans and every
		// has-flag false, so each hasX() reports false until its setter runs.
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method deleteAmnt
	 */
	public void deleteAmnt()
	{
		// Only the presence flag is cleared. _amnt keeps its last value, so getAmnt() still
		// returns it, and callers must check hasAmnt() rather than compare the amount with zero.
		this._has_amnt= false;
	} //-- void deleteAmnt()

	/**
	 * Method deleteAuthId
	 */
	public void deleteAuthId()
	{
		// As with deleteAmnt, the stored authId is left in place and only hasAuthId() changes.
		this._has_authId= false;
	} //-- void deleteAuthId()

	/**
	 * Method deleteGratuity
	 */
	public void deleteGratuity()
	{
		this._has_gratuity= false;
	} //-- void deleteGratuity()

	/**
	 * Method deleteIsDebit
	 */
	public void deleteIsDebit()
	{
		// getIsDebit() returns false both when the flag was never set and when it was set to
		// false. hasIsDebit() is the only way to tell these apart. After this call getIsDebit()
		// still returns the old value.
		this._has_isDebit= false;
	} //-- void deleteIsDebit()

	/**
	 * Method deleteIssueNo
	 */
	public void deleteIssueNo()
	{
		this._has_issueNo= false;
	} //-- void deleteIssueNo()

	/**
	 * Method deletePreAuthFlag
	 */
	public void deletePreAuthFlag()
	{
		// getPreAuthFlag() keeps returning the last value set. Only hasPreAuthFlag() turns false.
		this._has_preAuthFlag= false;
	} //-- void deletePreAuthFlag()

	/**
	 * Method deleteProdData
	 */
	public void deleteProdData()
	{
		this._has_prodData= false;
	} //-- void deleteProdData()

	/**
	 * Method deleteRetrievalRefNumber
	 */
	public void deleteRetrievalRefNumber()
	{
		this._has_retrievalRefNumber= false;
	} //-- void deleteRetrievalRefNumber()

	/**
	 * Method deleteServAmnt
	 */
	public void deleteServAmnt()
	{
		this._has_servAmnt= false;
	} //-- void deleteServAmnt()

	/**
	 * Method deleteVAT
	 */
	public void deleteVAT()
	{
		this._has_VAT= false;
	} //-- void deleteVAT()

	/**
	 * Method deleteDCCEligibilityId
	 */
	public void deleteDCCEligibilityId()
	{
		// The eligibility id value is kept. hasDCCEligibilityId() is what reports it as absent.
		this._has_DCCEligibilityId= false;
	} //-- void deleteDCCEligibilityId()

	/**
	 * Method deleteVATEligibilityId
	 */
	public void deleteVATEligibilityId()
	{
		this._has_VATEligibilityId= false;
	} //-- void deleteVATEligibilityId()

	/**
	 * Returns the value of field 'DCCEligibilityId'.
	 * 
	 * @return the value of field 'DCCEligibilityId'.
	 */
	public int getDCCEligibilityId()
	{
		// Returns 0 when never set, and the old value after deleteDCCEligibilityId(). Check
		// hasDCCEligibilityId() first.
		return this._DCCEligibilityId;
	} //-- int getDCCEligibilityId()

	/**
	 * Returns the value of field 'VATEligibilityId'.
	 * 
	 * @return the value of field 'VATEligibilityId'.
	 */
	public int getVATEligibilityId()
	{
		return this._VATEligibilityId;
	} //-- int getVATEligibilityId()

	/**
	 * Method hasDCCEligibilityId
	 */
	public boolean hasDCCEligibilityId()
	{
		return this._has_DCCEligibilityId;
	} //-- boolean hasDCCEligibilityId()

	/**
	 * Method hasVATEligibilityId
	 */
	public boolean hasVATEligibilityId()
	{
		return this._has_VATEligibilityId;
	} //-- boolean hasVATEligibilityId()

	/**
	 * Sets the value of field 'DCCEligibilityId'.
	 * 
	 * @param DCCEligibilityId the value of field 'DCCEligibilityId'
	 */
	public void setDCCEligibilityId( int DCCEligibilityId )
	{
		this._DCCEligibilityId= DCCEligibilityId;
		// The flag is set whatever the value, so an explicit 0 counts as present and is distinct
		// from "not given".
		this._has_DCCEligibilityId= true;
	} //-- void setDCCEligibilityId( int )

	/**
	 * Sets the value of field 'VATEligibilityId'.
	 * 
	 * @param VATEligibilityId the value of field 'VATEligibilityId'
	 */
	public void setVATEligibilityId( int VATEligibilityId )
	{
		this._VATEligibilityId= VATEligibilityId;
		this._has_VATEligibilityId= true;
	} //-- void setVATEligibilityId( int )

	/**
	 * Returns the value of field 'amnt'.
	 * 
	 * @return the value of field 'amnt'.
	 */
	public long getAmnt()
	{
		// Returns 0 for a request that never had an amount set, and the stale value after
		// deleteAmnt(). Zero alone does not mean "no amount".
		return this._amnt;
	} //-- long getAmnt()

	/**
	 * Returns the value of field 'authCode'.
	 * 
	 * @return the value of field 'authCode'.
	 */
	public String getAuthCode()
	{
		return this._authCode;
	} //-- String getAuthCode()

	/**
	 * Returns the value of field 'authId'.
	 * 
	 * @return the value of field 'authId'.
	 */
	public long getAuthId()
	{
		return this._authId;
	} //-- long getAuthId()

	/**
	 * Returns the value of field 'authResultCode'.
	 * 
	 * @return the value of field 'authResultCode'.
	 */
	public String getAuthResultCode()
	{
		return this._authResultCode;
	} //-- String getAuthResultCode()

	/**
	 * Returns the value of field 'cardDetails'.
	 * 
	 * @return the value of field 'cardDetails'.
	 */
	public String getCardDetails()
	{
		return this._cardDetails;
	} //-- String getCardDetails()

	/**
	 * Returns the value of field 'cashAmnt'.
	 * 
	 * @return the value of field 'cashAmnt'.
	 */
	public long getCashAmnt()
	{
		// Once setCashAmnt() has run, hasCashAmnt() stays true for this instance, since no method
		// here sets _has_cashAmnt back to false.
		return this._cashAmnt;
	} //-- long getCashAmnt()

	/**
	 * Returns the value of field 'currCode'.
	 * 
	 * @return the value of field 'currCode'.
	 */
	public String getCurrCode()
	{
		return this._currCode;
	} //-- String getCurrCode()

	/**
	 * Returns the value of field 'date'.
	 * 
	 * @return the value of field 'date'.
	 */
	public String getDate()
	{
		return this._date;
	} //-- String getDate()

	/**
	 * Returns the value of field 'EMVTermType'.
	 * 
	 * @return the value of field 'EMVTermType'.
	 */
	public String getEMVTermType()
	{
		return this._EMVTermType;
	} //-- String getEMVTermType()

	/**
	 * Returns the value of field 'expDate'.
	 * 
	 * @return the value of field 'expDate'.
	 */
	public String getExpDate()
	{
		return this._expDate;
	} //-- String getExpDate()

	/**
	 * Returns the value of field 'fuelCardData'.
	 * 
	 * @return the value of field 'fuelCardData'.
	 */
	public FuelCardData getFuelCardData()
	{
		return this._fuelCardData;
	} //-- FuelCardData getFuelCardData()

	/**
	 * Returns the value of field 'gratuity'.
	 * 
	 * @return the value of field 'gratuity'.
	 */
	public int getGratuity()
	{
		return this._gratuity;
	} //-- int getGratuity()

	/**
	 * Returns the value of field 'ICCData'.
	 * 
	 * @return the value of field 'ICCData'.
	 */
	public ICCData getICCData()
	{
		return this._ICCData;
	} //-- ICCData getICCData()

	/**
	 * Returns the value of field 'isDebit'.
	 * 
	 * @return the value of field 'isDebit'.
	 */
	public boolean getIsDebit()
	{
		return this._isDebit;
	} //-- boolean getIsDebit()

	/**
	 * Returns the value of field 'issueNo'.
	 * 
	 * @return the value of field 'issueNo'.
	 */
	public int getIssueNo()
	{
		return this._issueNo;
	} //-- int getIssueNo()

	/**
	 * Returns the value of field 'languageCode'.
	 * 
	 * @return the value of field 'languageCode'.
	 */
	public String getLanguageCode()
	{
		return this._languageCode;
	} //-- String getLanguageCode()

	/**
	 * Returns the value of field 'MAC'.
	 * 
	 * @return the value of field 'MAC'.
	 */
	public String getMAC()
	{
		return this._MAC;
	} //-- String getMAC()

	/**
	 * Returns the value of field 'MID'.
	 * 
	 * @return the value of field 'MID'.
	 */
	public String getMID()
	{
		return this._MID;
	} //-- String getMID()

	/**
	 * Returns the value of field 'PAN'.
	 * 
	 * @return the value of field 'PAN'.
	 */
	public String getPAN()
	{
		return this._PAN;
	} //-- String getPAN()

	/**
	 * Returns the value of field 'PEM'.
	 * 
	 * @return the value of field 'PEM'.
	 */
	public int getPEM()
	{
		return this._PEM;
	} //-- int getPEM()

	/**
	 * Returns the value of field 'preAuthFlag'.
	 * 
	 * @return the value of field 'preAuthFlag'.
	 */
	public boolean getPreAuthFlag()
	{
		return this._preAuthFlag;
	} //-- boolean getPreAuthFlag()

	/**
	 * Returns the value of field 'prodData'.
	 * 
	 * @return the value of field 'prodData'.
	 */
	public int getProdData()
	{
		return this._prodData;
	} //-- int getProdData()

	/**
	 * Returns the value of field 'productDetailsList'.
	 * 
	 * @return the value of field 'productDetailsList'.
	 */
	public ProductDetailsList getProductDetailsList()
	{
		return this._productDetailsList;
	} //-- ProductDetailsList getProductDetailsList()

	/**
	 * Returns the value of field 'reasonOnlineCode'.
	 * 
	 * @return the value of field 'reasonOnlineCode'.
	 */
	public String getReasonOnlineCode()
	{
		return this._reasonOnlineCode;
	} //-- String getReasonOnlineCode()

	/**
	 * Returns the value of field 'receiptNumber'.
	 * 
	 * @return the value of field 'receiptNumber'.
	 */
	public String getReceiptNumber()
	{
		return this._receiptNumber;
	} //-- String getReceiptNumber()

	/**
	 * Returns the value of field 'requestHeader'.
	 * 
	 * @return the value of field 'requestHeader'.
	 */
	public String getRequestHeader()
	{
		return this._requestHeader;
	} //-- String getRequestHeader()

	/**
	 * Returns the value of field 'retrievalRefNumber'.
	 * 
	 * @return the value of field 'retrievalRefNumber'.
	 */
	public int getRetrievalRefNumber()
	{
		return this._retrievalRefNumber;
	} //-- int getRetrievalRefNumber()

	/**
	 * Returns the value of field 'SWVer'.
	 * 
	 * @return the value of field 'SWVer'.
	 */
	public String getSWVer()
	{
		return this._SWVer;
	} //-- String getSWVer()

	/**
	 * Returns the value of field 'seqNo'.
	 * 
	 * @return the value of field 'seqNo'.
	 */
	public int getSeqNo()
	{
		return this._seqNo;
	} //-- int getSeqNo()

	/**
	 * Returns the value of field 'servAmnt'.
	 * 
	 * @return the value of field 'servAmnt'.
	 */
	public int getServAmnt()
	{
		return this._servAmnt;
	} //-- int getServAmnt()

	/**
	 * Returns the value of field 'startDate'.
	 * 
	 * @return the value of field 'startDate'.
	 */
	public String getStartDate()
	{
		return this._startDate;
	} //-- String getStartDate()

	/**
	 * Returns the value of field 'TID'.
	 * 
	 * @return the value of field 'TID'.
	 */
	public String getTID()
	{
		return this._TID;
	} //-- String getTID()

	/**
	 * Returns the value of field 'TSI'.
	 * 
	 * @return the value of field 'TSI'.
	 */
	public String getTSI()
	{
		return this._TSI;
	} //-- String getTSI()

	/**
	 * Returns the value of field 'termCap'.
	 * 
	 * @return the value of field 'termCap'.
	 */
	public String getTermCap()
	{
		return this._termCap;
	} //-- String getTermCap()

	/**
	 * Returns the value of field 'termCountryCode'.
	 * 
	 * @return the value of field 'termCountryCode'.
	 */
	public String getTermCountryCode()
	{
		return this._termCountryCode;
	} //-- String getTermCountryCode()

	/**
	 * Returns the value of field 'time'.
	 * 
	 * @return the value of field 'time'.
	 */
	public String getTime()
	{
		return this._time;
	} //-- String getTime()

	/**
	 * Returns the value of field 'track2'.
	 * 
	 * @return the value of field 'track2'.
	 */
	public String getTrack2()
	{
		return this._track2;
	} //-- String getTrack2()

	/**
	 * Returns the value of field 'transReference'.
	 * 
	 * @return the value of field 'transReference'.
	 */
	public String getTransReference()
	{
		return this._transReference;
	} //-- String getTransReference()

	/**
	 * Returns the value of field 'transResult'.
	 * 
	 * @return the value of field 'transResult'.
	 */
	public int getTransResult()
	{
		return this._transResult;
	} //-- int getTransResult()

	/**
	 * Returns the value of field 'transType'.
	 * 
	 * @return the value of field 'transType'.
	 */
	public String getTransType()
	{
		return this._transType;
	} //-- String getTransType()

	/**
	 * Returns the value of field 'VAT'.
	 * 
	 * @return the value of field 'VAT'.
	 */
	public int getVAT()
	{
		return this._VAT;
	} //-- int getVAT()

	/**
	 * Method hasAmnt
	 */
	public boolean hasAmnt()
	{
		return this._has_amnt;
	} //-- boolean hasAmnt()

	/**
	 * Method hasAuthId
	 */
	public boolean hasAuthId()
	{
		return this._has_authId;
	} //-- boolean hasAuthId()

	/**
	 * Method hasCashAmnt
	 */
	public boolean hasCashAmnt()
	{
		return this._has_cashAmnt;
	} //-- boolean hasCashAmnt()

	/**
	 * Method hasGratuity
	 */
	public boolean hasGratuity()
	{
		return this._has_gratuity;
	} //-- boolean hasGratuity()

	/**
	 * Method hasIsDebit
	 */
	public boolean hasIsDebit()
	{
		return this._has_isDebit;
	} //-- boolean hasIsDebit()

	/**
	 * Method hasIssueNo
	 */
	public boolean hasIssueNo()
	{
		return this._has_issueNo;
	} //-- boolean hasIssueNo()

	/**
	 * Method hasPEM
	 */
	public boolean hasPEM()
	{
		return this._has_PEM;
	} //-- boolean hasPEM()

	/**
	 * Method hasPreAuthFlag
	 */
	public boolean hasPreAuthFlag()
	{
		return this._has_preAuthFlag;
	} //-- boolean hasPreAuthFlag()

	/**
	 * Method hasProdData
	 */
	public boolean hasProdData()
	{
		return this._has_prodData;
	} //-- boolean hasProdData()

	/**
	 * Method hasRetrievalRefNumber
	 */
	public boolean hasRetrievalRefNumber()
	{
		return this._has_retrievalRefNumber;
	} //-- boolean hasRetrievalRefNumber()

	/**
	 * Method hasSeqNo
	 */
	public boolean hasSeqNo()
	{
		return this._has_seqNo;
	} //-- boolean hasSeqNo()

	/**
	 * Method hasServAmnt
	 */
	public boolean hasServAmnt()
	{
		return this._has_servAmnt;
	} //-- boolean hasServAmnt()

	/**
	 * Method hasTransResult
	 */
	public boolean hasTransResult()
	{
		return this._has_transResult;
	} //-- boolean hasTransResult()

	/**
	 * Method hasVAT
	 */
	public boolean hasVAT()
	{
		return this._has_VAT;
	} //-- boolean hasVAT()

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			// A validation failure is turned into a boolean here instead of being thrown.
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			// The exception and its message are dropped. Call validate() directly when the reason
			// for the failure is needed.
			return false;
		}
		return true;
	} //-- boolean isValid()

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal( java.io.Writer out )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static Castor entry point writing this object as XML to out. Failures are not caught
		// here; they reach the caller as MarshalException or ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal( java.io.Writer )

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal( org.xml.sax.ContentHandler handler )
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// SAX form of marshal: emits events to the handler instead of writing text, with
		// IOException added to the same declared exceptions.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal( org.xml.sax.ContentHandler )

	/**
	 * Sets the value of field 'amnt'.
	 * 
	 * @param amnt the value of field 'amnt'.
	 */
	public void setAmnt( long amnt )
	{
		this._amnt = amnt;
		// No range check. Zero and negative amounts are stored and flagged as present like any
		// other value.
		this._has_amnt = true;
	} //-- void setAmnt( long )

	/**
	 * Sets the value of field 'authCode'.
	 * 
	 * @param authCode the value of field 'authCode'.
	 */
	public void setAuthCode( String authCode )
	{
		this._authCode = authCode;
	} //-- void setAuthCode( String )

	/**
	 * Sets the value of field 'authId'.
	 * 
	 * @param authId the value of field 'authId'.
	 */
	public void setAuthId( long authId )
	{
		this._authId = authId;
		this._has_authId = true;
	} //-- void setAuthId( long )

	/**
	 * Sets the value of field 'authResultCode'.
	 * 
	 * @param authResultCode the value of field 'authResultCode'.
	 */
	public void setAuthResultCode( String authResultCode )
	{
		this._authResultCode = authResultCode;
	} //-- void setAuthResultCode( String )

	/**
	 * Sets the value of field 'cardDetails'.
	 * 
	 * @param cardDetails the value of field 'cardDetails'.
	 */
	public void setCardDetails( String cardDetails )
	{
		this._cardDetails = cardDetails;
	} //-- void setCardDetails( String )

	/**
	 * Sets the value of field 'cashAmnt'.
	 * 
	 * @param cashAmnt the value of field 'cashAmnt'.
	 */
	public void setCashAmnt( long cashAmnt )
	{
		this._cashAmnt = cashAmnt;
		this._has_cashAmnt = true;
	} //-- void setCashAmnt( long )

	/**
	 * Sets the value of field 'currCode'.
	 * 
	 * @param currCode the value of field 'currCode'.
	 */
	public void setCurrCode( String currCode )
	{
		this._currCode = currCode;
	} //-- void setCurrCode( String )

	/**
	 * Sets the value of field 'date'.
	 * 
	 * @param date the value of field 'date'.
	 */
	public void setDate( String date )
	{
		this._date = date;
	} //-- void setDate( String )

	/**
	 * Sets the value of field 'EMVTermType'.
	 * 
	 * @param EMVTermType the value of field 'EMVTermType'.
	 */
	public void setEMVTermType( String EMVTermType )
	{
		this._EMVTermType = EMVTermType;
	} //-- void setEMVTermType( String )

	/**
	 * Sets the value of field 'expDate'.
	 * 
	 * @param expDate the value of field 'expDate'.
	 */
	public void setExpDate( String expDate )
	{
		this._expDate = expDate;
	} //-- void setExpDate( String )

	/**
	 * Sets the value of field 'fuelCardData'.
	 * 
	 * @param fuelCardData the value of field 'fuelCardData'.
	 */
	public void setFuelCardData( FuelCardData fuelCardData )
	{
		this._fuelCardData = fuelCardData;
	} //-- void setFuelCardData( FuelCardData )

	/**
	 * Sets the value of field 'gratuity'.
	 * 
	 * @param gratuity the value of field 'gratuity'.
	 */
	public void setGratuity( int gratuity )
	{
		this._gratuity = gratuity;
		// gratuity, servAmnt and VAT are int while amnt and cashAmnt are long, so a value above
		// 2,147,483,647 fits the amount fields but not these.
		this._has_gratuity = true;
	} //-- void setGratuity( int )

	/**
	 * Sets the value of field 'ICCData'.
	 * 
	 * @param ICCData the value of field 'ICCData'.
	 */
	public void setICCData( ICCData ICCData )
	{
		this._ICCData = ICCData;
	} //-- void setICCData( ICCData )

	/**
	 * Sets the value of field 'isDebit'.
	 * 
	 * @param isDebit the value of field 'isDebit'.
	 */
	public void setIsDebit( boolean isDebit )
	{
		this._isDebit = isDebit;
		// Setting false still marks the field as present, so hasIsDebit() is true after
		// setIsDebit(false).
		this._has_isDebit = true;
	} //-- void setIsDebit( boolean )

	/**
	 * Sets the value of field 'issueNo'.
	 * 
	 * @param issueNo the value of field 'issueNo'.
	 */
	public void setIssueNo( int issueNo )
	{
		this._issueNo = issueNo;
		this._has_issueNo = true;
	} //-- void setIssueNo( int )

	/**
	 * Sets the value of field 'languageCode'.
	 * 
	 * @param languageCode the value of field 'languageCode'.
	 */
	public void setLanguageCode( String languageCode )
	{
		this._languageCode = languageCode;
	} //-- void setLanguageCode( String )

	/**
	 * Sets the value of field 'MAC'.
	 * 
	 * @param MAC the value of field 'MAC'.
	 */
	public void setMAC( String MAC )
	{
		this._MAC = MAC;
	} //-- void setMAC( String )

	/**
	 * Sets the value of field 'MID'.
	 * 
	 * @param MID the value of field 'MID'.
	 */
	public void setMID( String MID )
	{
		this._MID = MID;
	} //-- void setMID( String )

	/**
	 * Sets the value of field 'PAN'.
	 * 
	 * @param PAN the value of field 'PAN'.
	 */
	public void setPAN( String PAN )
	{
		this._PAN = PAN;
	} //-- void setPAN( String )

	/**
	 * Sets the value of field 'PEM'.
	 * 
	 * @param PEM the value of field 'PEM'.
	 */
	public void setPEM( int PEM )
	{
		this._PEM = PEM;
		// Sets _has_PEM, so hasPEM() is true from here on, even for 0.
		this._has_PEM = true;
	} //-- void setPEM( int )

	/**
	 * Sets the value of field 'preAuthFlag'.
	 * 
	 * @param preAuthFlag the value of field 'preAuthFlag'.
	 */
	public void setPreAuthFlag( boolean preAuthFlag )
	{
		this._preAuthFlag = preAuthFlag;
		this._has_preAuthFlag = true;
	} //-- void setPreAuthFlag( boolean )

	/**
	 * Sets the value of field 'prodData'.
	 * 
	 * @param prodData the value of field 'prodData'.
	 */
	public void setProdData( int prodData )
	{
		this._prodData = prodData;
		this._has_prodData = true;
	} //-- void setProdData( int )

	/**
	 * Sets the value of field 'productDetailsList'.
	 * 
	 * @param productDetailsList the value of field
	 * 'productDetailsList'.
	 */
	public void setProductDetailsList( ProductDetailsList productDetailsList )
	{
		this._productDetailsList = productDetailsList;
	} //-- void setProductDetailsList( ProductDetailsList )

	/**
	 * Sets the value of field 'reasonOnlineCode'.
	 * 
	 * @param reasonOnlineCode the value of field 'reasonOnlineCode'
	 */
	public void setReasonOnlineCode( String reasonOnlineCode )
	{
		this._reasonOnlineCode = reasonOnlineCode;
	} //-- void setReasonOnlineCode( String )

	/**
	 * Sets the value of field 'receiptNumber'.
	 * 
	 * @param receiptNumber the value of field 'receiptNumber'.
	 */
	public void setReceiptNumber( String receiptNumber )
	{
		this._receiptNumber = receiptNumber;
	} //-- void setReceiptNumber( String )

	/**
	 * Sets the value of field 'requestHeader'.
	 * 
	 * @param requestHeader the value of field 'requestHeader'.
	 */
	public void setRequestHeader( String requestHeader )
	{
		this._requestHeader = requestHeader;
	} //-- void setRequestHeader( String )

	/**
	 * Sets the value of field 'retrievalRefNumber'.
	 * 
	 * @param retrievalRefNumber the value of field
	 * 'retrievalRefNumber'.
	 */
	public void setRetrievalRefNumber( int retrievalRefNumber )
	{
		this._retrievalRefNumber = retrievalRefNumber;
		this._has_retrievalRefNumber = true;
	} //-- void setRetrievalRefNumber( int )

	/**
	 * Sets the value of field 'SWVer'.
	 * 
	 * @param SWVer the value of field 'SWVer'.
	 */
	public void setSWVer( String SWVer )
	{
		this._SWVer = SWVer;
	} //-- void setSWVer( String )

	/**
	 * Sets the value of field 'seqNo'.
	 * 
	 * @param seqNo the value of field 'seqNo'.
	 */
	public void setSeqNo( int seqNo )
	{
		this._seqNo = seqNo;
		// The flag becomes true on every call, including setSeqNo(0).
		this._has_seqNo = true;
	} //-- void setSeqNo( int )

	/**
	 * Sets the value of field 'servAmnt'.
	 * 
	 * @param servAmnt the value of field 'servAmnt'.
	 */
	public void setServAmnt( int servAmnt )
	{
		this._servAmnt = servAmnt;
		this._has_servAmnt = true;
	} //-- void setServAmnt( int )

	/**
	 * Sets the value of field 'startDate'.
	 * 
	 * @param startDate the value of field 'startDate'.
	 */
	public void setStartDate( String startDate )
	{
		this._startDate = startDate;
	} //-- void setStartDate( String )

	/**
	 * Sets the value of field 'TID'.
	 * 
	 * @param TID the value of field 'TID'.
	 */
	public void setTID( String TID )
	{
		this._TID = TID;
	} //-- void setTID( String )

	/**
	 * Sets the value of field 'TSI'.
	 * 
	 * @param TSI the value of field 'TSI'.
	 */
	public void setTSI( String TSI )
	{
		this._TSI = TSI;
	} //-- void setTSI( String )

	/**
	 * Sets the value of field 'termCap'.
	 * 
	 * @param termCap the value of field 'termCap'.
	 */
	public void setTermCap( String termCap )
	{
		this._termCap = termCap;
	} //-- void setTermCap( String )

	/**
	 * Sets the value of field 'termCountryCode'.
	 * 
	 * @param termCountryCode the value of field 'termCountryCode'.
	 */
	public void setTermCountryCode( String termCountryCode )
	{
		this._termCountryCode = termCountryCode;
	} //-- void setTermCountryCode( String )

	/**
	 * Sets the value of field 'time'.
	 * 
	 * @param time the value of field 'time'.
	 */
	public void setTime( String time )
	{
		this._time = time;
	} //-- void setTime( String )

	/**
	 * Sets the value of field 'track2'.
	 * 
	 * @param track2 the value of field 'track2'.
	 */
	public void setTrack2( String track2 )
	{
		this._track2 = track2;
	} //-- void setTrack2( String )

	/**
	 * Sets the value of field 'transReference'.
	 * 
	 * @param transReference the value of field 'transReference'.
	 */
	public void setTransReference( String transReference )
	{
		this._transReference = transReference;
	} //-- void setTransReference( String )

	/**
	 * Sets the value of field 'transResult'.
	 * 
	 * @param transResult the value of field 'transResult'.
	 */
	public void setTransResult( int transResult )
	{
		this._transResult = transResult;
		// hasTransResult() is true after this call whatever the value passed.
		this._has_transResult = true;
	} //-- void setTransResult( int )

	/**
	 * Sets the value of field 'transType'.
	 * 
	 * @param transType the value of field 'transType'.
	 */
	public void setTransType( String transType )
	{
		this._transType = transType;
	} //-- void setTransType( String )

	/**
	 * Sets the value of field 'VAT'.
	 * 
	 * @param VAT the value of field 'VAT'.
	 */
	public void setVAT( int VAT )
	{
		this._VAT = VAT;
		this._has_VAT = true;
	} //-- void setVAT( int )

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 */
	public static yes.api.epostransaction.objects.EMVCaptureRequest unmarshal( java.io.Reader reader )
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static factory building a new instance from the XML in reader. Castor is given this
		// class as the target, which is what makes the cast hold. Parse or validation failures
		// propagate as the declared exceptions.
		return (yes.api.epostransaction.objects.EMVCaptureRequest) org.exolab.castor.xml.Unmarshaller.unmarshal(yes.api.epostransaction.objects.EMVCaptureRequest.class, reader);
	} //-- yes.api.epostransaction.objects.EMVCaptureRequest unmarshal( java.io.Reader )

	/**
	 * Method validate
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created for each call, so no state carries over between validations
		// of the same or different requests.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Returns normally when all checks pass; otherwise throws ValidationException, which
		// isValid() maps to false.
		validator.validate(this);
	} //-- void validate()
	
	/**
	 * The CHD fields are plain Strings with no has-flags: null means not set, and no delete
	 * methods exist for them.
	 */
	public String getCHDKSN() {
		return _CHDKSN;
	}
	public void setCHDKSN(String _chdksn) {
		_CHDKSN = _chdksn;
	}
	
	public String getCHDEncryptionData() {
		return _CHDEncryptionData;
	}
	public void setCHDEncryptionData(String _chdEncryptionData) {
		_CHDEncryptionData = _chdEncryptionData;
	}
	
	public String getCHDEncryptionType() {
		return _CHDEncryptionType;
	}
	public void setCHDEncryptionType(String _chdEncryptionType) {
		_CHDEncryptionType = _chdEncryptionType;
	}
	
	/**
	 * @return the donation amount
	 */
	public long getDonationAmnt() {
		// No presence flag: 0 means both "never set" and an explicit zero donation, unlike amnt
		// which has hasAmnt().
		return _donationAmnt;
	}

	/**
	 * @param donationAmnt the donation amount
	 */
	public void setDonationAmnt(long donationAmnt) {
		// Stores the value only; nothing records that a donation amount was supplied.
		this._donationAmnt = donationAmnt;
	}
	
}
