package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * Response holder. The int and long fields default to 0 and the Strings to null, and there is no
 * flag to show whether a value was set.
 */
public class AuthoriseInternetTransactionResponse extends APIResponseParameter {

  private int status;

  private String authorisationCode;

  private String authorisationRespCode;

  private String information;

  /**
   * Stays 0 unless setAuthorisationDecision is called; 0 cannot be told apart from a decision that
   * was set to 0.
   */
  private int authorisationDecision;

  /**
   * A long, unlike the int fields, so identifiers above Integer.MAX_VALUE such as 3000000000 fit.
   */
  private long authorisationId;

  private String AVSResult;

  private String message;

  private String subScripAccId;

  public AuthoriseInternetTransactionResponse() {
  }

  public AuthoriseInternetTransactionResponse(int status) {
    super(status);
  }

  /**
   * Sets information in addition to status; every other field keeps its default.
   */
  public AuthoriseInternetTransactionResponse(int status, String information) {
    super(status);
    this.information = information;
  }

  /**
   * Returns the value of field 'status'.
   *
   * @return the value of field 'status'.
   */
  @Override
  public int getStatus() {
    return status;
  }

  /**
   * Sets the value of field 'status'.
   *
   * @param status
   * the value of field status.
   */
  @Override
  public void setStatus(final int status) {
    this.status = status;
  }

  /**
   * Returns the value of field 'information'.
   *
   * @return the value of field 'information'.
   */
  public String getInformation() {
    return information;
  }

  /**
   * Sets the value of field 'information'.
   *
   * @param information
   * the value of field information.
   */
  public void setInformation(final String information) {
    this.information = information;
  }

  /**
   * @return the authorisationCode
   */
  public String getAuthorisationCode() {
    return authorisationCode;
  }

  /**
   * @param authorisationCode the authorisationCode to set
   */
  public void setAuthorisationCode(String authorisationCode) {
    this.authorisationCode = authorisationCode;
  }

  /**
   * @return the authorisationRespCode
   */
  public String getAuthorisationRespCode() {
    return authorisationRespCode;
  }

  /**
   * @param authorisationRespCode the authorisationRespCode to set
   */
  public void setAuthorisationRespCode(String authorisationRespCode) {
    this.authorisationRespCode = authorisationRespCode;
  }

  /**
   * @return the authorisationDecision
   */
  public int getAuthorisationDecision() {
    return authorisationDecision;
  }

  /**
   * @param authorisationDecision the authorisationDecision to set
   */
  public void setAuthorisationDecision(int authorisationDecision) {
    this.authorisationDecision = authorisationDecision;
  }

  /**
   * @return the authorisationId
   */
  public long getAuthorisationId() {
    return authorisationId;
  }

  /**
   * @param authorisationId the authorisationId to set
   */
  public void setAuthorisationId(long authorisationId) {
    this.authorisationId = authorisationId;
  }

  /**
   * @return the AVSResult
   */
  public String getAVSResult() {
    return AVSResult;
  }

  /**
   * @param AVSResult the AVSResult to set
   */
  public void setAVSResult(String AVSResult) {
    this.AVSResult = AVSResult;
  }

  /**
   * @return the message
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * @return the subScripAccId
   */
  public String getSubScripAccId() {
    return subScripAccId;
  }

  /**
   * @param subScripAccId the subScripAccId to set
   */
  public void setSubScripAccId(String subScripAccId) {
    this.subScripAccId = subScripAccId;
  }

}
