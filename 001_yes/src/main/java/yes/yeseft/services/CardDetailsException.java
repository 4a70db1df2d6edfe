package yes.yeseft.services;

/**
 * A card that the transaction may not use. The error code is 34000 plus the factory code.
 */
public class CardDetailsException extends Exception {
	private final int factoryErrorCode;
	private final String errorMsg;
	private final String errorReason;

	public CardDetailsException(int factoryErrorCode, String errorMsg, String errorReason) {
		super(errorMsg + " (" + errorReason + ")");
		this.factoryErrorCode = factoryErrorCode;
		this.errorMsg = errorMsg;
		this.errorReason = errorReason;
	}

	public int getFactoryErrorCode() {
		return factoryErrorCode;
	}

	public int getErrorCode() {
		return 34000 + factoryErrorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getErrorReason() {
		return errorReason;
	}
}
