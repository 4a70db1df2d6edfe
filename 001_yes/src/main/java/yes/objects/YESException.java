package yes.objects;

/**
 * Represents any exceptions which occur at the application level. This provides additional information about the exception both accessed via {#getMessage} and accessor methods.
 * 
 */
public class YESException extends Exception implements YESSerializableObject {
	
	//Instance Properties
	
	/**
	 * @serial - the severity level of this exception
	 */
	protected int severity = 0;
	
	/**
	 * @serial - an error message associated with this exception
	 */
	protected String message;
	
	/**
	 * @serial - contains the reason that this exception was thrown
	 */
	protected String reason;
	
	/**
	 * @serial - contains inner exception if this is a wrapper
	 */
	protected Exception exception = null;
	
	//Constructors
	
	/**
	 * Instantiate a new exception. No parameters are required.
	 */
	public YESException() {}
	
	/**
	 * Instantiate a new exception.
	 * 
	 * @param message<br>
	 *            the error message associated with this exception.
	 */
	public YESException(String message) {
		// Passing the message to super as well keeps Throwable's own detail message filled, while
		// the field keeps the plain text that getExceptionMessage returns.
		super(message);
		this.message = message;
	}
	
	/**
	 * Instantiate a new exception.
	 * 
	 * @param message<br>
	 *            the error message associated with this exceptions
	 * @param exception<br>
	 *            the exception to wrap
	 */
	public YESException(String message, Exception exception) {
		super(message);
		this.message = message;
		// The wrapped exception is kept in this field, and the printStackTrace overrides below
		// print it instead of this exception.
		this.exception = exception;
	}
	
	/**
	 * Instantiate a new exception.
	 * 
	 * @param message<br>
	 *            the error message associated with this exception.
	 * @param reason<br>
	 *            the reason this exception is thrown.
	 * @param exception<br>
	 *            the exception this one wraps.
	 */
	public YESException(String message, String reason, Exception exception) {
		super(message);
		this.message = message;
		this.reason = reason;
		this.exception = exception;
	}
	
	/**
	 * Instantiate a new exception.
	 * 
	 * @param severity<br>
	 *            the severity of this exceptions.
	 * @param message<br>
	 *            the message associated with this exception.
	 * @param reason<br>
	 *            the reason this exception is thrown.
	 * @param exception<br>
	 *            the exception caught that caused this one to be thrown
	 */
	public YESException(int severity, String message, String reason, Exception exception) {
		// Fills every field. The shorter constructors leave severity at 0 and reason at null.
		super(message);
		this.message = message;
		this.reason = reason;
		this.severity = severity;
		this.exception = exception;
	}
	
	//Instance Methods - Accessor/Modifier/Overrides
	
	/**
	 * Get the reason for this exceptions
	 * 
	 * @return {@link String} the reason for this exception
	 */
	public String getExceptionReason() {
		return this.reason;
	}
	
	/**
	 * Set the reason for this exception
	 * 
	 * @param reason<br>
	 *            the reason for this exception
	 */
	public void setExceptionReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Returns the exception that caused this one to be thrown
	 * 
	 * @return {@link Exception} the underlying cause of this exception
	 */
	public Exception getException() {
		return this.exception;
	}
	
	/**
	 * Sets the exception that was the cause of this exception
	 * 
	 * @param exception<br>
	 *            the cause of this exception
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	/**
	 * Returns the severity of this exceptions
	 * 
	 * @return {int} the severity level of this exceptions
	 */
	public int getSeverity() {
		return this.severity;
	}
	
	/**
	 * Sets the severity of this exceptions
	 * 
	 * @param s<br>
	 *            the severity of this exceptions
	 */
	public void setSeverity(int s) {
		this.severity = s;
	}
	
	/**
	 * Get the message associated with this exception - this is the message that describes this exception
	 * 
	 * @return {@link String} the message for this exception
	 */
	public String getExceptionMessage() {
		return this.message;
	}
	
	/**
	 * Set the message for this exceptions
	 * 
	 * @param message<br>
	 *            the message for this exception
	 */
	public void setExceptionMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Return the message for this exception - this is the message that describes this exception and also includes additional information - message, reason and severity level.
	 * 
	 * @return {@link String} a message describing this exception
	 */
	@Override
	public String getMessage() {
		// Always builds the labelled form, including fields that were never set. Example: message
		// "Timeout" with no reason gives " [Message] : Timeout [Reason] : null [Severity] : 0".
		String msg = " [Message] : " + this.message;
		msg += " [Reason] : " + this.reason;
		msg += " [Severity] : " + this.severity;
		return msg;
	}
	
	/**
	 * When a wrapped exception is present, only its trace is printed and this exception's own
	 * frames are not shown. The two overloads below follow the same rule.
	 */
	@Override
	public void printStackTrace() {
		if (this.exception != null) {
			this.exception.printStackTrace();
		} else {
			super.printStackTrace();
		}
	}
	
	@Override
	public void printStackTrace(java.io.PrintStream print) {
		if (this.exception != null) {
			this.exception.printStackTrace(print);
		} else {
			super.printStackTrace(print);
		}
	}
	
	@Override
	public void printStackTrace(java.io.PrintWriter print) {
		if (this.exception != null) {
			this.exception.printStackTrace(print);
		} else {
			super.printStackTrace(print);
		}
	}
	
	/**
	 * Goes through the overridden printStackTrace(PrintWriter), so the text is the wrapped
	 * exception's trace whenever one is set.
	 */
	public String getStackTraceString() {
		java.io.StringWriter writer = new java.io.StringWriter();
		java.io.PrintWriter print = new java.io.PrintWriter(writer);
		this.printStackTrace(print);
		// The text is read before closing. Closing a StringWriter-backed writer does not change
		// what was already written.
		String stackTrace = writer.toString();
		// Errors while closing are ignored, because the trace text has already been captured.
		try {
			print.close();
			writer.close();
		} catch (Exception ex) {}
		return stackTrace;
	}
	
}
