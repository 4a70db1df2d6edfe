package yes.yeseft.server.evtinterface;

/**
 * The POS side of the EVT interface queue (SocketInterface, FileInterface): run() takes the POS
 * requests, sendResponse(data, messageId) answers the POS.
 */
public interface CommInterface extends Runnable {

	public StorageHandler getStorageHandler();

	public void sendResponse(String data, String messageId);
}
