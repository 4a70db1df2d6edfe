/*
 * Declares the client operations for EPOS card transactions, e-commerce transactions, gift and
 * stored-value cards, wallets, reconciliation and batch reports, each returning a response object
 * from yes.api.parameters.response except getCardsInWallet and setStandbyMode. Many operations
 * come as two overloads, one taking the request as a String and one taking a typed object from
 * yes.api.parameters.request, while others exist in only one form. The interface holds no state
 * and fixes no order of calls; that is left to implementations and callers.
 */
package yes.api.client.epostransaction;

import yes.api.parameters.request.AuthenticateECOMMTransactionRequest;
import yes.api.parameters.request.AuthoriseECOMMTransactionRequest;
import yes.api.parameters.request.AuthoriseEPOSTransactionRequest;
import yes.api.parameters.request.AuthoriseGiftCardTransactionRequest;
import yes.api.parameters.request.BalanceEnquiryRequest;
import yes.api.parameters.request.BatchTotalsReportRequest;
import yes.api.parameters.request.BeginECOMMTransactionRequest;
import yes.api.parameters.request.CancelEPOSTransactionRequest;
import yes.api.parameters.request.CaptureEPOSTransactionRequest;
import yes.api.parameters.request.CardActivationRequest;
import yes.api.parameters.request.CardLoadRequest;
import yes.api.parameters.request.CardsInWalletRequest;
import yes.api.parameters.request.ChargeAccountRequest;
import yes.api.parameters.request.EndECOMMTransactionRequest;
import yes.api.parameters.request.PreSalesCompletionRequest;
import yes.api.parameters.request.ReconciliationRequest;
import yes.api.parameters.request.RefundECOMMTransactionRequest;
import yes.api.parameters.request.RefundReferenceRequest;
import yes.api.parameters.request.RemoveCardFromWalletECOMMTransactionRequest;
import yes.api.parameters.request.RemoveSubscriptionECOMMTransactionRequest;
import yes.api.parameters.request.ReverseEPOSTransactionRequest;
import yes.api.parameters.response.ActivationResponse;
import yes.api.parameters.response.AuthenticateECOMMTransactionResponse;
import yes.api.parameters.response.AuthoriseCanadaEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseECOMMTransactionResponse;
import yes.api.parameters.response.AuthoriseEPOSTransactionResponse;
import yes.api.parameters.response.AuthoriseGiftCardTransactionResponse;
import yes.api.parameters.response.BalanceEnquiryResponse;
import yes.api.parameters.response.BatchTotalsReportResponse;
import yes.api.parameters.response.BeginECOMMTransactionResponse;
import yes.api.parameters.response.CancelEPOSTransactionResponse;
import yes.api.parameters.response.CaptureEPOSTransactionResponse;
import yes.api.parameters.response.CaptureGiftCardEPOSTransactionResponse;
import yes.api.parameters.response.ChargeAccountResponse;
import yes.api.parameters.response.ChargeEPOSAccountResponse;
import yes.api.parameters.response.CheckEPOSServerConnectionResponse;
import yes.api.parameters.response.CompletePreSalesResponse;
import yes.api.parameters.response.EndECOMMTransactionResponse;
import yes.api.parameters.response.LoadResponse;
import yes.api.parameters.response.PreSalesCompletionResponse;
import yes.api.parameters.response.ReconciliationResponse;
import yes.api.parameters.response.RefundECOMMTransactionResponse;
import yes.api.parameters.response.RefundReferenceResponse;
import yes.api.parameters.response.RemoveCardFromWalletECOMMTransactionResponse;
import yes.api.parameters.response.RemoveSubscriptionECOMMTransactionResponse;
import yes.api.parameters.response.ReverseEPOSTransactionResponse;

public interface EPOSTransactionClientInterface {
	
	/**
	 * For each String and typed pair, a bare null argument does not compile because both overloads
	 * apply and neither is more specific, so a cast is needed to choose one.
	 */
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(String request);
	
	public AuthoriseEPOSTransactionResponse authoriseEPOSTransaction(AuthoriseEPOSTransactionRequest request);
	
	public CaptureEPOSTransactionResponse captureEPOSTransaction(String request);
	
	public CaptureEPOSTransactionResponse captureEPOSTransaction(CaptureEPOSTransactionRequest request);

	/**
	 * Only the typed form exists for reversal; there is no String overload.
	 */
	public ReverseEPOSTransactionResponse reverseEPOSTransaction(ReverseEPOSTransactionRequest request);

	/**
	 * Takes no request and reports liveness through a CheckEPOSServerConnectionResponse object
	 * rather than a boolean.
	 */
	public CheckEPOSServerConnectionResponse isConnectionLive();
	
	public ReconciliationResponse doReconciliation(ReconciliationRequest request);
	
	public CancelEPOSTransactionResponse cancelEPOSEMVTransaction(CancelEPOSTransactionRequest request);
	
	public BatchTotalsReportResponse getBatchTotalsReport(BatchTotalsReportRequest request);
	
	/**
	 * Returns PreSalesCompletionResponse, while the String overload further down returns
	 * CompletePreSalesResponse, so the form of the argument also decides the response type.
	 */
	public PreSalesCompletionResponse completePreSales(PreSalesCompletionRequest request);
	
	public RefundReferenceResponse refundReference(RefundReferenceRequest request);
	
	public BeginECOMMTransactionResponse beginECOMMTransaction(BeginECOMMTransactionRequest request);
	
	public AuthenticateECOMMTransactionResponse authenticateECOMMTransaction(AuthenticateECOMMTransactionRequest request);
	
	public AuthoriseECOMMTransactionResponse authoriseECOMMTransaction(AuthoriseECOMMTransactionRequest request);
	
	/**
	 * Both endECOMMTransaction overloads take typed requests and differ in response type; the
	 * static type of the argument picks one, and null again needs a cast.
	 */
	public PreSalesCompletionResponse endECOMMTransaction(PreSalesCompletionRequest request);
	
	public EndECOMMTransactionResponse endECOMMTransaction(EndECOMMTransactionRequest request);
	
	public RefundECOMMTransactionResponse refundECOMMTransaction(RefundECOMMTransactionRequest request);
	
	public ChargeAccountResponse chargeAccount(ChargeAccountRequest request);
	
	public RemoveCardFromWalletECOMMTransactionResponse removeCardFromWalletECOMMTransaction(RemoveCardFromWalletECOMMTransactionRequest request);
	
	public RemoveSubscriptionECOMMTransactionResponse removeSubscriptionECOMMTransaction(RemoveSubscriptionECOMMTransactionRequest request);
	
	/**
	 * The only operation whose result is a plain String rather than a response object.
	 */
	public String getCardsInWallet(CardsInWalletRequest request);
	
	public ActivationResponse activateCard(String request);
	
	public ActivationResponse activateCard(CardActivationRequest request);
	
	public LoadResponse loadCard(String request);
	
	public LoadResponse loadCard(CardLoadRequest request);
	
	public BalanceEnquiryResponse balanceEnquiry(String request);
	
	public BalanceEnquiryResponse balanceEnquiry(BalanceEnquiryRequest request);

	public CompletePreSalesResponse completePreSales(String request);
	
	/**
	 * Uses the same CardLoadRequest and LoadResponse types as loadCard, so the two operations
	 * differ only by the method called.
	 */
	public LoadResponse cardTransferTransaction(String request);
	
	public LoadResponse cardTransferTransaction(CardLoadRequest request);
	
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(String request);
	
	public AuthoriseGiftCardTransactionResponse authoriseGiftCardTransaction(AuthoriseGiftCardTransactionRequest request);
	
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(String request);
	
	/**
	 * Takes the general AuthoriseEPOSTransactionRequest but returns the Canada-specific response
	 * type.
	 */
	public AuthoriseCanadaEPOSTransactionResponse authoriseCanadaEPOSTransaction(AuthoriseEPOSTransactionRequest request);
	
	/**
	 * This method and captureCanadaEPOSTransaction exist only in String form; the capture returns
	 * the general CaptureEPOSTransactionResponse.
	 */
	public CompletePreSalesResponse completeCanadaPreSales(String request);
	
	public CaptureEPOSTransactionResponse captureCanadaEPOSTransaction(String request);
	
	/**
	 * Takes the same ChargeAccountRequest as chargeAccount but returns ChargeEPOSAccountResponse.
	 */
	public ChargeEPOSAccountResponse chargeEPOSAccount(ChargeAccountRequest request);
	
	/**
	 * Gift card capture reuses the general CaptureEPOSTransactionRequest while returning its own
	 * response type.
	 */
	public CaptureGiftCardEPOSTransactionResponse captureGiftCardEPOSEMVTransaction(CaptureEPOSTransactionRequest request);
	
	/**
	 * Takes no argument and returns nothing, so a caller gets no result from it to check.
	 */
	public void setStandbyMode();
}
