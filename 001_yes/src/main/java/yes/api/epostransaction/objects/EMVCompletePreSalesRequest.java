package yes.api.epostransaction.objects;

/**
 * Request object for EMVCompletePreSales transaction
 *
 */
 
public class EMVCompletePreSalesRequest implements java.io.Serializable {
      
      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/
      
      private String _merchantReference;
      /**
       * Field _amount
       */
      private long _amount;
      
      /**
       * keeps track of state for field: _amount
       */
      private boolean _has_amount;
      
      /**
       * Field _cardNumber
       */
      private String _cardNumber;
      
      /**
       * Field _expiryDate
       */
      private String _expiryDate;
      
      /**
       * Field _terminalId
       */
      private String _terminalId;
      
      /**
       * Field _merchantId
       */
      private String _merchantId;
      
      /**
       * Field _dateTime
       */
      private java.util.Date _dateTime;
      
      /**
       * Field _PGTR
       */
      private String _PGTR;
      
      /**
       * Field _swVersion
       */
      private int _swVersion;
      
      /**
       * keeps track of state for field: _swVersion
       */
      private boolean _has_swVersion;
      
      /**
       * Field _receiptNumber
       */
      private String _receiptNumber;
      
      /**
       * Field _fuelProdDetails
       */
      private String _fuelProdDetails;
      
      /**
       * Field _seqNo
       */
      private int _seqNo;
      
      /**
       * keeps track of state for field: _seqNo
       */
      private boolean _has_seqNo;
      
      /**
       * Field _MAC
       */
      private String _MAC;
      
      /**
       * Field _requestHeader
       */
      private String _requestHeader;
      
      /**
       * Field _retrievalRefNumber
       */
      private int _retrievalRefNumber;
      
      /**
       * keeps track of state for field: _retrievalRefNumber
       */
      private boolean _has_retrievalRefNumber;
      
      /**
       * Field _track2
       */
      private String _track2;
      
      /**
       * Field _cardDetails
       */
      private String _cardDetails;
      
      /**
       * Field _gratuityAmount
       */
      private int _gratuityAmount;
      
      /**
       * keeps track of state for field: _gratuityAmount
       */
      private boolean _has_gratuityAmount;

      
      /**
       * Plain String with no presence flag; null when no merchant reference was given.
       */
      public String getMerchantReference() {
		return _merchantReference;
	}

	public void setMerchantReference(String _merchantReference) {
		// The parameter has the same name as the field, so the this. prefix is required; without
		// it the assignment would only change the parameter.
		this._merchantReference = _merchantReference;
	}

	//----------------/
      //- Constructors -/
      //----------------/

      public EMVCompletePreSalesRequest() {
            // All has-flags start false and _dateTime starts null until set.
            super();
      }


      //-----------/
      //- Methods -/
      //-----------/

      /**
       * Method deleteAmount
       */
      public void deleteAmount()
      {
            // Clears only the flag. getAmount() still returns the last amount set, so presence
            // must be read from hasAmount().
            this._has_amount= false;
      } //-- void deleteAmount()

      /**
       * Method deleteGratuityAmount
       */
      public void deleteGratuityAmount()
      {
            // The stored gratuity value stays; hasGratuityAmount() becomes false.
            this._has_gratuityAmount= false;
      } //-- void deleteGratuityAmount()

      /**
       * Method deleteRetrievalRefNumber
       */
      public void deleteRetrievalRefNumber()
      {
            this._has_retrievalRefNumber= false;
      } //-- void deleteRetrievalRefNumber()

      /**
       * Method deleteSeqNo
       */
      public void deleteSeqNo()
      {
            this._has_seqNo= false;
      } //-- void deleteSeqNo()

      /**
       * Method deleteSwVersion
       */
      public void deleteSwVersion()
      {
            this._has_swVersion= false;
      } //-- void deleteSwVersion()

      /**
       * Returns the value of field 'amount'.
       * 
       * @return long
       * @return the value of field 'amount'.
       */
      public long getAmount()
      {
            // Returns 0 both for a never-set amount and for a real zero amount. hasAmount()
            // separates them.
            return this._amount;
      } //-- long getAmount()

      /**
       * Returns the value of field 'cardDetails'.
       * 
       * @return String
       * @return the value of field 'cardDetails'.
       */
      public java.lang.String getCardDetails()
      {
            return this._cardDetails;
      } //-- java.lang.String getCardDetails()

      /**
       * Returns the value of field 'cardNumber'.
       * 
       * @return String
       * @return the value of field 'cardNumber'.
       */
      public java.lang.String getCardNumber()
      {
            return this._cardNumber;
      } //-- java.lang.String getCardNumber()

      /**
       * Returns the value of field 'dateTime'.
       * 
       * @return Date
       * @return the value of field 'dateTime'.
       */
      public java.util.Date getDateTime()
      {
            // Returns the stored Date object itself, so changes a caller makes to it change this
            // request too.
            return this._dateTime;
      } //-- java.util.Date getDateTime()

      /**
       * Returns the value of field 'expiryDate'.
       * 
       * @return String
       * @return the value of field 'expiryDate'.
       */
      public java.lang.String getExpiryDate()
      {
            return this._expiryDate;
      } //-- java.lang.String getExpiryDate()

      /**
       * Returns the value of field 'fuelProdDetails'.
       * 
       * @return String
       * @return the value of field 'fuelProdDetails'.
       */
      public java.lang.String getFuelProdDetails()
      {
            return this._fuelProdDetails;
      } //-- java.lang.String getFuelProdDetails()

      /**
       * Returns the value of field 'gratuityAmount'.
       * 
       * @return int
       * @return the value of field 'gratuityAmount'.
       */
      public int getGratuityAmount()
      {
            // Returns 0 when never set, and the old value after deleteGratuityAmount().
            return this._gratuityAmount;
      } //-- int getGratuityAmount()

      /**
       * Returns the value of field 'MAC'.
       * 
       * @return String
       * @return the value of field 'MAC'.
       */
      public java.lang.String getMAC()
      {
            return this._MAC;
      } //-- java.lang.String getMAC()

      /**
       * Returns the value of field 'merchantId'.
       * 
       * @return String
       * @return the value of field 'merchantId'.
       */
      public java.lang.String getMerchantId()
      {
            return this._merchantId;
      } //-- java.lang.String getMerchantId()

      /**
       * Returns the value of field 'PGTR'.
       * 
       * @return String
       * @return the value of field 'PGTR'.
       */
      public java.lang.String getPGTR()
      {
            return this._PGTR;
      } //-- java.lang.String getPGTR()

      /**
       * Returns the value of field 'receiptNumber'.
       * 
       * @return String
       * @return the value of field 'receiptNumber'.
       */
      public java.lang.String getReceiptNumber()
      {
            return this._receiptNumber;
      } //-- java.lang.String getReceiptNumber()

      /**
       * Returns the value of field 'requestHeader'.
       * 
       * @return String
       * @return the value of field 'requestHeader'.
       */
      public java.lang.String getRequestHeader()
      {
            return this._requestHeader;
      } //-- java.lang.String getRequestHeader()

      /**
       * Returns the value of field 'retrievalRefNumber'.
       * 
       * @return int
       * @return the value of field 'retrievalRefNumber'.
       */
      public int getRetrievalRefNumber()
      {
            return this._retrievalRefNumber;
      } //-- int getRetrievalRefNumber()

      /**
       * Returns the value of field 'seqNo'.
       * 
       * @return int
       * @return the value of field 'seqNo'.
       */
      public int getSeqNo()
      {
            return this._seqNo;
      } //-- int getSeqNo()

      /**
       * Returns the value of field 'swVersion'.
       * 
       * @return int
       * @return the value of field 'swVersion'.
       */
      public int getSwVersion()
      {
            return this._swVersion;
      } //-- int getSwVersion()

      /**
       * Returns the value of field 'terminalId'.
       * 
       * @return String
       * @return the value of field 'terminalId'.
       */
      public java.lang.String getTerminalId()
      {
            return this._terminalId;
      } //-- java.lang.String getTerminalId()

      /**
       * Returns the value of field 'track2'.
       * 
       * @return String
       * @return the value of field 'track2'.
       */
      public java.lang.String getTrack2()
      {
            return this._track2;
      } //-- java.lang.String getTrack2()

      /**
       * Method hasAmount
       * 
       * @return boolean
       */
      public boolean hasAmount()
      {
            return this._has_amount;
      } //-- boolean hasAmount()

      /**
       * Method hasGratuityAmount
       * 
       * @return boolean
       */
      public boolean hasGratuityAmount()
      {
            return this._has_gratuityAmount;
      } //-- boolean hasGratuityAmount()

      /**
       * Method hasRetrievalRefNumber
       * 
       * @return boolean
       */
      public boolean hasRetrievalRefNumber()
      {
            return this._has_retrievalRefNumber;
      } //-- boolean hasRetrievalRefNumber()

      /**
       * Method hasSeqNo
       * 
       * @return boolean
       */
      public boolean hasSeqNo()
      {
            return this._has_seqNo;
      } //-- boolean hasSeqNo()

      /**
       * Method hasSwVersion
       * 
       * @return boolean
       */
      public boolean hasSwVersion()
      {
            return this._has_swVersion;
      } //-- boolean hasSwVersion()

      /**
       * Method isValid
       * 
       * @return boolean
       */
      public boolean isValid()
      {
            // A validation failure is reported as false instead of as an exception.
            try {
                  this.validate();
            }
            catch (org.exolab.castor.xml.ValidationException vex) {
                  // The exception is discarded along with its message. Use validate() to learn
                  // which rule failed.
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
            // Castor writes this object as XML to out. Nothing is caught here; MarshalException
            // and ValidationException reach the caller.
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
            // Same as the Writer form but delivers SAX events to handler, and may also throw
            // IOException.
            org.exolab.castor.xml.Marshaller.marshal(this, handler);
      } //-- void marshal( org.xml.sax.ContentHandler )

      /**
       * Sets the value of field 'amount'.
       * 
       * @param amount the value of field 'amount'.
       */
      public void setAmount( long amount )
      {
            this._amount = amount;
            // The flag is set for any value, including 0 and negatives, so hasAmount() is true
            // after any call.
            this._has_amount = true;
      } //-- void setAmount( long )

      /**
       * Sets the value of field 'cardDetails'.
       * 
       * @param cardDetails the value of field 'cardDetails'.
       */
      public void setCardDetails( java.lang.String cardDetails )
      {
            this._cardDetails = cardDetails;
      } //-- void setCardDetails( java.lang.String )

      /**
       * Sets the value of field 'cardNumber'.
       * 
       * @param cardNumber the value of field 'cardNumber'.
       */
      public void setCardNumber( java.lang.String cardNumber )
      {
            this._cardNumber = cardNumber;
      } //-- void setCardNumber( java.lang.String )

      /**
       * Sets the value of field 'dateTime'.
       * 
       * @param dateTime the value of field 'dateTime'.
       */
      public void setDateTime( java.util.Date dateTime )
      {
            // Keeps the caller's Date reference rather than a copy, so later changes to that Date
            // show up in this request.
            this._dateTime = dateTime;
      } //-- void setDateTime( java.util.Date )

      /**
       * Sets the value of field 'expiryDate'.
       * 
       * @param expiryDate the value of field 'expiryDate'.
       */
      public void setExpiryDate( java.lang.String expiryDate )
      {
            this._expiryDate = expiryDate;
      } //-- void setExpiryDate( java.lang.String )

      /**
       * Sets the value of field 'fuelProdDetails'.
       * 
       * @param fuelProdDetails the value of field 'fuelProdDetails'.
       */
      public void setFuelProdDetails( java.lang.String fuelProdDetails )
      {
            this._fuelProdDetails = fuelProdDetails;
      } //-- void setFuelProdDetails( java.lang.String )

      /**
       * Sets the value of field 'gratuityAmount'.
       * 
       * @param gratuityAmount the value of field 'gratuityAmount'.
       */
      public void setGratuityAmount( int gratuityAmount )
      {
            this._gratuityAmount = gratuityAmount;
            // gratuityAmount is an int while amount is a long, so gratuities are limited to
            // 2,147,483,647 where amounts are not.
            this._has_gratuityAmount = true;
      } //-- void setGratuityAmount( int )

      /**
       * Sets the value of field 'MAC'.
       * 
       * @param MAC the value of field 'MAC'.
       */
      public void setMAC( java.lang.String MAC )
      {
            this._MAC = MAC;
      } //-- void setMAC( java.lang.String )

      /**
       * Sets the value of field 'merchantId'.
       * 
       * @param merchantId the value of field 'merchantId'.
       */
      public void setMerchantId( java.lang.String merchantId )
      {
            this._merchantId = merchantId;
      } //-- void setMerchantId( java.lang.String )

      /**
       * Sets the value of field 'PGTR'.
       * 
       * @param PGTR the value of field 'PGTR'.
       */
      public void setPGTR( java.lang.String PGTR )
      {
            this._PGTR = PGTR;
      } //-- void setPGTR( java.lang.String )

      /**
       * Sets the value of field 'receiptNumber'.
       * 
       * @param receiptNumber the value of field 'receiptNumber'.
       */
      public void setReceiptNumber( java.lang.String receiptNumber )
      {
            this._receiptNumber = receiptNumber;
      } //-- void setReceiptNumber( java.lang.String )

      /**
       * Sets the value of field 'requestHeader'.
       * 
       * @param requestHeader the value of field 'requestHeader'.
       */
      public void setRequestHeader( java.lang.String requestHeader )
      {
            this._requestHeader = requestHeader;
      } //-- void setRequestHeader( java.lang.String )

      /**
       * Sets the value of field 'retrievalRefNumber'.
       * 
       * @param retrievalRefNumber the value of field
       * 'retrievalRefNumber'.
       */
      public void setRetrievalRefNumber( int retrievalRefNumber )
      {
            this._retrievalRefNumber = retrievalRefNumber;
            // hasRetrievalRefNumber() becomes true even when 0 is passed.
            this._has_retrievalRefNumber = true;
      } //-- void setRetrievalRefNumber( int )

      /**
       * Sets the value of field 'seqNo'.
       * 
       * @param seqNo the value of field 'seqNo'.
       */
      public void setSeqNo( int seqNo )
      {
            this._seqNo = seqNo;
            this._has_seqNo = true;
      } //-- void setSeqNo( int )

      /**
       * Sets the value of field 'swVersion'.
       * 
       * @param swVersion the value of field 'swVersion'.
       */
      public void setSwVersion( int swVersion )
      {
            this._swVersion = swVersion;
            // An int version with its own presence flag: 0 counts as set once this runs.
            this._has_swVersion = true;
      } //-- void setSwVersion( int )

      /**
       * Sets the value of field 'terminalId'.
       * 
       * @param terminalId the value of field 'terminalId'.
       */
      public void setTerminalId( java.lang.String terminalId )
      {
            this._terminalId = terminalId;
      } //-- void setTerminalId( java.lang.String )

      /**
       * Sets the value of field 'track2'.
       * 
       * @param track2 the value of field 'track2'.
       */
      public void setTrack2( java.lang.String track2 )
      {
            this._track2 = track2;
      } //-- void setTrack2( java.lang.String )

      /**
       * Method unmarshal
       * 
       * @param reader
       * @return EMVCompletePreSalesRequest
       */
      public static yes.api.epostransaction.objects.EMVCompletePreSalesRequest unmarshal( java.io.Reader reader )
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
            // Builds a new request from the XML in reader. The cast holds because this class is
            // passed to Castor as the target, and failures are left to propagate.
            return (yes.api.epostransaction.objects.EMVCompletePreSalesRequest) org.exolab.castor.xml.Unmarshaller.unmarshal(yes.api.epostransaction.objects.EMVCompletePreSalesRequest.class, reader);
      } //-- yes.api.epostransaction.objects.EMVCompletePreSalesRequest unmarshal( java.io.Reader )

      /**
       * Method validate
       */
      public void validate()
            throws org.exolab.castor.xml.ValidationException
      {
            // A new Validator is created on each call, so no state is shared between validations.
            org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
            validator.validate(this);
      } //-- void validate()

}
