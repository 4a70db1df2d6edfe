// Stand-in for the EMV kernel (not shipped with the project): device event.
package sts.common;

public class STSEvent {
	private final Object source;
	private final int status;

	public STSEvent(Object source, int status) {
		this.source = source;
		this.status = status;
	}

	public Object getSource() {
		return source;
	}

	public int getStatus() {
		return status;
	}
}
