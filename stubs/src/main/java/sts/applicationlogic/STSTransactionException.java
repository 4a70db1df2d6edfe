// Stand-in for the EMV kernel (not shipped with the project): error of a transaction step.
package sts.applicationlogic;

public class STSTransactionException extends Exception {
	public STSTransactionException(String message) {
		super(message);
	}
}
