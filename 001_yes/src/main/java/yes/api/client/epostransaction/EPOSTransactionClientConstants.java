/*
 * Holds string constants in three runs: lower-camel operation names, then simple names of request
 * parameter types, then simple names of response types, the second and third runs each led by a
 * label constant. Most operation values equal a method name in EPOSTransactionClientInterface, and
 * most request and response values equal the simple name of a class imported there from
 * yes.api.parameters.request or yes.api.parameters.response.
 */
package yes.api.client.epostransaction;

/**
 * Every field is a static final String with a literal value, so the compiler copies each value
 * into the classes that read it, and those classes must be recompiled before a changed value
 * reaches them.
 */
public class EPOSTransactionClientConstants {

	/**
	 * Operation names start here; authorise, capture and reverse values carry EMV
	 * (authoriseEPOSEMVTransaction) while the matching interface methods do not
	 * (authoriseEPOSTransaction), whereas cancelEPOSEMVTransaction matches its method exactly.
	 */
	public static final String AUTHORISE_EPOS_TRANSACTION = "authoriseEPOSEMVTransaction";
	public static final String CAPTURE_EPOS_TRANSACTION = "captureEPOSEMVTransaction";
	public static final String REVERSE_EPOS_TRANSACTION = "reverseEPOSEMVTransaction";
	/**
	 * Has a response constant but no request constant, in line with isConnectionLive taking no
	 * argument.
	 */
	public static final String CHECK_CONNECTION = "isConnectionLive";
	public static final String DO_RECONCILIATION = "doReconciliation";
	public static final String CANCEL_TRANSACTION = "cancelEPOSEMVTransaction";
	public static final String BATCH_TOTALS_REPORT = "getBatchTotalsReport";
	public static final String PRE_SALES_COMPLETION = "completePreSales";
	public static final String REFUND_REFERENCE = "refundReference";
	public static final String ACTIVATE_CARD = "activateCard";
	public static final String LOAD_CARD = "loadCard";
	public static final String BALANCE_ENQUIRY = "balanceEnquiry";
	public static final String CARD_TRANSFER_TRANSACTION = "cardTransferTransaction";
	public static final String AUTHORISE_GIFTCARD_TRANSACTION = "authoriseGiftCardTransaction";
	/**
	 * No Canada request constant exists, because the typed overload of
	 * authoriseCanadaEPOSTransaction takes AuthoriseEPOSTransactionRequest, so
	 * AUTHORISE_EPOS_TRANS_REQUEST serves both.
	 */
	public static final String AUTHORISE_CANADA_EPOS_TRANSACTION="authoriseCanadaEPOSEMVTransaction";
	public static final String CANADA_PRE_SALES_COMPLETION = "completeCanadaPreSales";
	public static final String CAPTURE_CANADA_EPOS_TRANSACTION = "captureCanadaEPOSEMVTransaction";
	public static final String CHARGE_EPOS_ACCOUNT="chargeEPOSAccount";
	public static final String BEGIN_ECOMM_TRANSACTION="beginECOMMTransaction";
	public static final String AUTHENTICATE_ECOMM_TRANSACTION="authenticateECOMMTransaction";
	public static final String AUTHORISE_ECOMM_TRANSACTION="authoriseECOMMTransaction";
	/**
	 * The value is the method name endECOMMTransaction, and its counterparts are
	 * END_ECOMM_TRANSACTION_REQUEST and END_ECOMM_TRANSACTION_RESPONSE, so search by value rather
	 * than by constant name.
	 */
	public static final String INTERNET_PRE_SALES_COMPLETION="endECOMMTransaction";
	public static final String REFUND_ECOMM_TRANSACTION="refundECOMMTransaction";
	public static final String CHARGE_ACCOUNT="chargeAccount";
	public static final String CARDS_IN_WALLET="getCardsInWallet";
	/**
	 * These values omit the ECOMMTransaction suffix that the interface methods
	 * removeCardFromWalletECOMMTransaction and removeSubscriptionECOMMTransaction carry.
	 */
	public static final String REMOVE_CARD_FROM_WALLET_ECOMM_TRANSACTION="removeCardFromWallet";
	public static final String REMOVE_SUBSCRIPTION_ECOMM_TRANSACTION="removeSubscription";
	/**
	 * Label value that heads the request type names; no imported request type has this name.
	 */
	public static final String API_REQUEST_PARAMTER = "APIRequestParameter";
	public static final String AUTHORISE_EPOS_TRANS_REQUEST = "AuthoriseEPOSTransactionRequest";
	public static final String CAPTURE_EPOS_TRANS_REQUEST = "CaptureEPOSTransactionRequest";
	public static final String REVERSE_EPOS_TRANS_REQUEST = "ReverseEPOSTransactionRequest";
	public static final String DO_RECONCILIATION_REQUEST = "ReconciliationRequest";
	public static final String CANCEL_REQUEST = "CancelEPOSTransactionRequest";
	public static final String TOTALS_REPORT_REQUEST = "BatchTotalsReportRequest";
	public static final String PRE_SALES_COMPLETION_REQUEST = "PreSalesCompletionRequest";
	public static final String REFUND_REFERENCE_REQUEST = "RefundReferenceRequest";
	public static final String CARD_ACTIVATION_REQUEST = "CardActivationRequest";
	public static final String CARD_LOAD_REQUEST = "CardLoadRequest";
	public static final String BALANCE_ENQUIRY_REQUEST = "BalanceEnquiryRequest";
	public static final String AUTHORISE_GIFTCARD_TRANS_REQUEST = "AuthoriseGiftCardTransactionRequest";
	public static final String BEGIN_ECOMM_TRANSACTION_REQUEST="BeginECOMMTransactionRequest";
	public static final String AUTHENTICATE_ECOMM_TRANSACTION_REQUEST="AuthenticateECOMMTransactionRequest";
	public static final String AUTHORISE_ECOMM_TRANSACTION_REQUEST="AuthoriseECOMMTransactionRequest";
	public static final String REFUND_ECOMM_TRANSACTION_REQUEST="RefundECOMMTransactionRequest";
	public static final String END_ECOMM_TRANSACTION_REQUEST="EndECOMMTransactionRequest";
	public static final String CHARGE_ACCOUNT_REQUEST="ChargeAccountRequest";
	public static final String CARDS_IN_WALLET_REQUEST="CardsInWalletRequest";
	public static final String REMOVE_CARD_FROM_WALLET_ECOMM_TRANSACTION_REQUEST="RemoveCardFromWalletECOMMTransactionRequest";
	public static final String REMOVE_SUBSCRIPTION_ECOMM_TRANSACTION_REQUEST="RemoveSubscriptionECOMMTransactionRequest";
	/**
	 * Label value that heads the response type names, in the same way as the request label.
	 */
	public static final String API_RESPONSE_PARAMETER = "APIResponseParameter";
	public static final String AUTHORISE_EPOS_TRANS_RESPONSE = "AuthoriseEPOSTransactionResponse";
	public static final String CAPTURE_EPOS_TRANS_RESPONSE = "CaptureEPOSTransactionResponse";
	public static final String REVERSE_EPOS_TRANS_RESPONSE = "ReverseEPOSTransactionResponse";
	public static final String CHECK_CONNECTION_RESPONSE = "CheckEPOSServerConnectionResponse";
	public static final String DO_RECONCILIATION_RESPONSE = "ReconciliationResponse";
	public static final String CANCEL_RESPONSE = "CancelEPOSTransactionResponse";
	public static final String TOTALS_REPORT_RESPONSE = "BatchTotalsReportResponse";
	public static final String PRE_SALES_COMPLETION_RESPONSE = "PreSalesCompletionResponse";
	public static final String REFUND_REFERENCE_RESPONSE = "RefundReferenceResponse";
	/**
	 * Values drop the Card prefix of the constant names, matching the ActivationResponse and
	 * LoadResponse types that activateCard and loadCard return.
	 */
	public static final String CARD_ACTIVATION_RESPONSE = "ActivationResponse";
	public static final String CARD_LOAD_RESPONSE = "LoadResponse";
	public static final String BALANCE_ENQUIRY_RESPONSE = "BalanceEnquiryResponse";
	public static final String AUTHORISE_GIFTCARD_TRANS_RESPONSE = "AuthoriseGiftCardTransactionResponse";
	/**
	 * PreSalesCompletionResponse is returned by the typed completePreSales, while
	 * CompletePreSalesResponse is returned by its String overload and by completeCanadaPreSales.
	 */
	public static final String COMPLETE_PRE_SALES_RESPONSE = "CompletePreSalesResponse";
	public static final String AUTHORISE_CANADA_EPOS_TRANS_RESPONSE="AuthoriseCanadaEPOSTransactionResponse";
	public static final String CHARGE_EPOS_ACCOUNT_RESPONSE="ChargeEPOSAccountResponse";
	public static final String BEGIN_ECOMM_TRANSACTION_RESPONSE="BeginECOMMTransactionResponse";
	public static final String AUTHENTICATE_ECOMM_TRANSACTION_RESPONSE="AuthenticateECOMMTransactionResponse";
	public static final String AUTHORISE_ECOMM_TRANSACTION_RESPONSE="AuthoriseECOMMTransactionResponse";
	public static final String REFUND_ECOMM_TRANSACTION_RESPONSE="RefundECOMMTransactionResponse";
	public static final String END_ECOMM_TRANSACTION_RESPONSE="EndECOMMTransactionResponse";
	public static final String CHARGE_ACCOUNT_RESPONSE="ChargeAccountResponse";
	public static final String CARDS_IN_WALLET_RESPONSE="CardsInWalletResponse";
	public static final String REMOVE_CARD_FROM_WALLET_ECOMM_TRANSACTION_RESPONSE="RemoveCardFromWalletECOMMTransactionResponse";
	public static final String REMOVE_SUBSCRIPTION_ECOMM_TRANSACTION_RESPONSE="RemoveSubscriptionECOMMTransactionResponse";
	/**
	 * Operation and response name for TCS with no request constant and no interface method.
	 */
	public static final String AUTHORISE_TCS_EPOS_TRANSACTION="authoriseTCSEPOSEMVTransaction";
	public static final String AUTHORISE_TCS_EPOS_TRANS_RESPONSE="AuthoriseTCSEPOSTransactionResponse";
	/**
	 * DCC and VAT names have no interface method or imported type; getVATRefundVoucher has neither
	 * request nor response constant.
	 */
	public static final String GET_DCC_AND_VAT_ELIGIBITY_REQUEST="GetDCCandVATEligibilityRequest";
	public static final String GET_DCC_AND_VAT_CONFIRMATION_REQUEST="GetDCCandVATConfirmationRequest";
	public static final String GET_DCC_AND_VAT_ELIGIBILITY="getDCCandVATEligibility";
	public static final String GET_VAT_REFUND_VOUCHER="getVATRefundVoucher";
	public static final String GET_DCC_AND_VAT_CONFIRMATION="getDCCandVATConfirmation";
	public static final String GET_DCC_AND_VAT_ELIGIBITY_RESPONSE="GetDCCandVATEligibilityResponse";
	public static final String GET_DCC_AND_VAT_CONFIRMATION_RESPONSE="GetDCCandVATConfirmationResponse";
	/**
	 * Like the cancel value, this one keeps EMV and still equals its interface method name
	 * exactly.
	 */
	public static final String CAPTURE_GIFT_CARD_EPOS_TRANSACTION="captureGiftCardEPOSEMVTransaction";
	public static final String CAPTURE_GIFT_CARD_EPOS_TRANSACTION_RESPONSE="CaptureGiftCardEPOSTransactionResponse";		
}
