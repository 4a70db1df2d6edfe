// Stand-in for the EMV kernel (not shipped with the project): error of a card payment system plug-in.
package sts.businesslogic;

public class STSBusinessLogicException extends Exception {
	public STSBusinessLogicException(String message) {
		super(message);
	}
}
