package yes.api.epostransaction.objects;

/**
 * Class VATFields.
 */
@SuppressWarnings("serial")
public class VATFields implements java.io.Serializable {
	
	
	// ----------------/
	// - Variables ----/
	// ----------------/

	private int _numberOfItems;

	/**
	 * keeps track of state for field: _numberOfItems
	 */
	private boolean _has_numberOfItems;

	/**
	 * Each int field has a matching _has_ flag because an int defaults to 0, so the value alone
	 * cannot show whether it was ever set. The setters raise the flag.
	 */
	private int _transactionNetAmount;

	/**
	 * keeps track of state for field: _transactionNetAmount
	 */
	private boolean _has_transactionNetAmount;

	private int _transactionGrossAmount;

	/**
	 * keeps track of state for field: _transactionGrossAmount
	 */
	private boolean _has_transactionGrossAmount;

	private int _transactionVatAmount;

	/**
	 * keeps track of state for field: _transactionVatAmount
	 */
	private boolean _has_transactionVatAmount;

	private int _paymentMethod;

	/**
	 * keeps track of state for field: _paymentMethod
	 */
	private boolean _has_paymentMethod;

	private int _paymentType;

	/**
	 * keeps track of state for field: _paymentType
	 */
	private boolean _has_paymentType;

	/**
	 * String fields have no _has_ flag, so null is what marks them as unset.
	 */
	private String _refundOptionCode;

	private int _cardType;

	/**
	 * keeps track of state for field: _cardType
	 */
	private boolean _has_cardType;

	private String _cardStartDate;

	private String _cardExpiryDate;

	/**
	 * Created in the constructor and never reassigned, so it is never null. Holds LineItemsNode
	 * elements; the Vector is untyped, so the getters cast on the way out.
	 */
	private java.util.Vector _lineItemsNodeList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public VATFields() {
		super();
		// Starting with an empty list lets the count, enumerate and array methods work before any
		// node is added.
		this._lineItemsNodeList = new java.util.Vector();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vLineItemsNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addLineItemsNode(final LineItemsNode vLineItemsNode)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are accepted as they are.
		this._lineItemsNodeList.addElement(vLineItemsNode);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLineItemsNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addLineItemsNode(final int index,
			final LineItemsNode vLineItemsNode)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts at the given position and shifts later elements up. Vector allows 0 to size
		// inclusive; any other index throws an IndexOutOfBoundsException subclass.
		this._lineItemsNodeList.insertElementAt(vLineItemsNode, index);
	}

	/**
	 * Clears only the flag. getCardType still returns the last value set, so callers must check
	 * hasCardType first.
	 */
	public void deleteCardType() {
		this._has_cardType = false;
	}

	/**
	 * Method enumerateLineItemsNode.
	 * 
	 * @return an Enumeration over all LineItemsNode elements
	 */
	public java.util.Enumeration enumerateLineItemsNode() {
		// The enumeration reads the live Vector, so adding or removing nodes while it is in use
		// changes what it yields.
		return this._lineItemsNodeList.elements();
	}

	/**
	 * Returns the value of field 'cardExpiryDate'.
	 * 
	 * @return the value of field 'cardExpiryDate'.
	 */
	public String getCardExpiryDate() {
		return this._cardExpiryDate;
	}

	/**
	 * Returns the value of field 'cardStartDate'.
	 * 
	 * @return the value of field 'cardStartDate'.
	 */
	public String getCardStartDate() {
		return this._cardStartDate;
	}

	/**
	 * Returns the value of field 'cardType'.
	 * 
	 * @return the value of field 'cardType'.
	 */
	public int getCardType() {
		// Returns 0 both when cardType was never set and when it was set to 0; hasCardType tells
		// them apart.
		return this._cardType;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the LineItemsNode at the given index
	 */
	public LineItemsNode getLineItemsNode(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._lineItemsNodeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (LineItemsNode) this._lineItemsNodeList.elementAt(index);
	}

	/**
	 * Method getLineItemsNode.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public LineItemsNode[] getLineItemsNode() {
		// Builds a new array, so changing the returned array does not change the list, but the
		// nodes themselves are shared. An empty list gives a zero-length array, not null.
		final int size = this._lineItemsNodeList.size();
		final LineItemsNode[] mArray = new LineItemsNode[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LineItemsNode) this._lineItemsNodeList
					.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getLineItemsNodeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLineItemsNodeCount() {
		return this._lineItemsNodeList.size();
	}

	/**
	 * Returns the value of field 'numberOfItems'.
	 * 
	 * @return the value of field 'numberOfItems'.
	 */
	public int getNumberOfItems() {
		// Returns 0 when unset; use hasNumberOfItems to tell that apart from a real 0. The same
		// holds for the other int getters.
		return this._numberOfItems;
	}

	/**
	 * Returns the value of field 'paymentMethod'.
	 * 
	 * @return the value of field 'paymentMethod'.
	 */
	public int getPaymentMethod() {
		return this._paymentMethod;
	}

	/**
	 * Returns the value of field 'paymentType'.
	 * 
	 * @return the value of field 'paymentType'.
	 */
	public int getPaymentType() {
		return this._paymentType;
	}

	/**
	 * Returns the value of field 'refundOptionCode'.
	 * 
	 * @return the value of field 'refundOptionCode'.
	 */
	public String getRefundOptionCode() {
		return this._refundOptionCode;
	}

	/**
	 * Returns the value of field 'transactionGrossAmount'.
	 * 
	 * @return the value of field 'transactionGrossAmount'.
	 */
	public int getTransactionGrossAmount() {
		return this._transactionGrossAmount;
	}

	/**
	 * Returns the value of field 'transactionNetAmount'.
	 * 
	 * @return the value of field 'transactionNetAmount'.
	 */
	public int getTransactionNetAmount() {
		return this._transactionNetAmount;
	}

	/**
	 * Returns the value of field 'transactionVatAmount'.
	 * 
	 * @return the value of field 'transactionVatAmount'.
	 */
	public int getTransactionVatAmount() {
		return this._transactionVatAmount;
	}

	/**
	 * Method hasCardType.
	 * 
	 * @return true if field 'cardType' has been set
	 */
	public boolean hasCardType() {
		return this._has_cardType;
	}

	/**
	 * Method hasNumberOfItems.
	 * 
	 * @return true if field 'numberOfItems' has been set
	 */
	public boolean hasNumberOfItems() {
		return this._has_numberOfItems;
	}

	/**
	 * Method hasPaymentMethod.
	 * 
	 * @return true if field 'paymentMethod' has been set
	 */
	public boolean hasPaymentMethod() {
		return this._has_paymentMethod;
	}

	/**
	 * Method hasPaymentType.
	 * 
	 * @return true if field 'paymentType' has been set
	 */
	public boolean hasPaymentType() {
		return this._has_paymentType;
	}

	/**
	 * Method hasTransactionGrossAmount.
	 * 
	 * @return true if field 'transactionGrossAmount' has been set
	 */
	public boolean hasTransactionGrossAmount() {
		return this._has_transactionGrossAmount;
	}

	/**
	 * Method hasTransactionNetAmount.
	 * 
	 * @return true if field 'transactionNetAmount' has been set
	 */
	public boolean hasTransactionNetAmount() {
		return this._has_transactionNetAmount;
	}

	/**
	 * Method hasTransactionVatAmount.
	 * 
	 * @return true if field 'transactionVatAmount' has been set
	 */
	public boolean hasTransactionVatAmount() {
		return this._has_transactionVatAmount;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; any other exception from validate still
		// propagates to the caller.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// Castor marshals through the class's mapping or descriptors and may validate first, which
		// is why ValidationException can be thrown here.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void removeAllLineItemsNode() {
		// Empties the list but keeps the same Vector, so earlier enumerations still point at it.
		this._lineItemsNodeList.removeAllElements();
	}

	/**
	 * Method removeLineItemsNode.
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public LineItemsNode removeLineItemsNode(final int index) {
		// elementAt throws for a bad index before anything is removed, so a failed call leaves the
		// list unchanged.
		final java.lang.Object obj = this._lineItemsNodeList.elementAt(index);
		this._lineItemsNodeList.removeElementAt(index);
		return (LineItemsNode) obj;
	}

	/**
	 * Sets the value of field 'cardExpiryDate'.
	 * 
	 * @param cardExpiryDate
	 *            the value of field 'cardExpiryDate'.
	 */
	public void setCardExpiryDate(final String cardExpiryDate) {
		this._cardExpiryDate = cardExpiryDate;
	}

	/**
	 * Sets the value of field 'cardStartDate'.
	 * 
	 * @param cardStartDate
	 *            the value of field 'cardStartDate'.
	 */
	public void setCardStartDate(final String cardStartDate) {
		this._cardStartDate = cardStartDate;
	}

	/**
	 * Sets the value of field 'cardType'.
	 * 
	 * @param cardType
	 *            the value of field 'cardType'.
	 */
	public void setCardType(final int cardType) {
		this._cardType = cardType;
		this._has_cardType = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLineItemsNode
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setLineItemsNode(final int index,
			final LineItemsNode vLineItemsNode)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._lineItemsNodeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._lineItemsNodeList.setElementAt(vLineItemsNode, index);
	}

	/**
	 * 
	 * 
	 * @param lineItemsNodeArray
	 */
	public void setLineItemsNode(final LineItemsNode[] lineItemsNodeArray) {
		// -- copy array
		this._lineItemsNodeList.removeAllElements();
		// The list has already been cleared here, so a null array throws NullPointerException and
		// leaves the list empty. Existing nodes are replaced, not merged.
		for (int i = 0; i < lineItemsNodeArray.length; i++) {
			this._lineItemsNodeList.addElement(lineItemsNodeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'numberOfItems'.
	 * 
	 * @param numberOfItems
	 *            the value of field 'numberOfItems'.
	 */
	public void setNumberOfItems(final int numberOfItems) {
		this._numberOfItems = numberOfItems;
		this._has_numberOfItems = true;
	}

	/**
	 * Sets the value of field 'paymentMethod'.
	 * 
	 * @param paymentMethod
	 *            the value of field 'paymentMethod'.
	 */
	public void setPaymentMethod(final int paymentMethod) {
		this._paymentMethod = paymentMethod;
		this._has_paymentMethod = true;
	}

	/**
	 * Sets the value of field 'paymentType'.
	 * 
	 * @param paymentType
	 *            the value of field 'paymentType'.
	 */
	public void setPaymentType(final int paymentType) {
		this._paymentType = paymentType;
		this._has_paymentType = true;
	}

	/**
	 * Sets the value of field 'refundOptionCode'.
	 * 
	 * @param refundOptionCode
	 *            the value of field 'refundOptionCode'.
	 */
	public void setRefundOptionCode(final String refundOptionCode) {
		this._refundOptionCode = refundOptionCode;
	}

	/**
	 * Sets the value of field 'transactionGrossAmount'.
	 * 
	 * @param transactionGrossAmount
	 *            the value of field 'transactionGrossAmount'.
	 */
	public void setTransactionGrossAmount(final int transactionGrossAmount) {
		this._transactionGrossAmount = transactionGrossAmount;
		this._has_transactionGrossAmount = true;
	}

	/**
	 * Sets the value of field 'transactionNetAmount'.
	 * 
	 * @param transactionNetAmount
	 *            the value of field 'transactionNetAmount'.
	 */
	public void setTransactionNetAmount(final int transactionNetAmount) {
		this._transactionNetAmount = transactionNetAmount;
		this._has_transactionNetAmount = true;
	}

	/**
	 * Sets the value of field 'transactionVatAmount'.
	 * 
	 * @param transactionVatAmount
	 *            the value of field 'transactionVatAmount'.
	 */
	public void setTransactionVatAmount(final int transactionVatAmount) {
		this._transactionVatAmount = transactionVatAmount;
		this._has_transactionVatAmount = true;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled yes.api.epostransaction.objects.VATFields
	 */
	public static yes.api.epostransaction.objects.VATFields unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Static factory. The result is a new instance built by Castor from the reader, cast back
		// to this class.
		return (yes.api.epostransaction.objects.VATFields) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						yes.api.epostransaction.objects.VATFields.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call, so validation keeps no state between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
