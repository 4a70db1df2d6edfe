// Stand-in for the EMV kernel (not shipped with the project): device event listener.
package sts.common;

public interface STSEventListener {
	void eventOccurred(STSEvent event);
}
