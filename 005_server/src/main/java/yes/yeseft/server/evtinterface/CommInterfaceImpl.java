/*
 * Shared request handling for communication interfaces, built on a StorageHandler that keeps
 * transactions keyed by target reference. storeTransaction adds a request or resets an existing
 * entry to Pending. isTransactionInProgress reports whether an entry is Auth in Progress or
 * Partial Complete. sendOutputMessage and deleteTransaction reply with a result code, and the
 * latter removes Pending entries. Every method first looks the entry up with getTransaction, which
 * fills a new EVTInterfaceTransaction and whose -1 result is treated as not found. Replies are
 * built by InterfaceUtils and passed to sendResponse with a message id.
 */
package yes.yeseft.server.evtinterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import yes.yeseft.server.evtinterface.objects.EVTInterfaceTransaction;
import yes.yeseft.server.evtinterface.objects.InputMessage;
import yes.yeseft.server.evtinterface.objects.OutputMessage;

public abstract class CommInterfaceImpl implements CommInterface {
    protected StorageHandler storageHandler;

    public CommInterfaceImpl(StorageHandler storageHandler) {
        this.storageHandler = storageHandler;
    }

    @Override
    public StorageHandler getStorageHandler() {
        return storageHandler;
    }

    /**
     * Requests without a target reference are not stored. A new reference is added whole. An
     * existing entry gets the new message id, input text, reference and amount, status Pending, an
     * empty output message and a fresh time stamp, and is then written back at the same index.
     */
    protected void storeTransaction(String strInput, InputMessage txnRequest, String messageId) {
        String targetRef = txnRequest.getTargetRef();
        System.out.println("Target ref: " + targetRef);
        if (targetRef == null || targetRef.equals(""))
            return;
        EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
        int index = storageHandler.getTransaction(trans, targetRef);

        if (index == -1) {
            storageHandler.addTransaction(strInput, txnRequest, messageId);
        } else {
            // Reset the existing transaction with the new request
            trans.setMessageId(messageId);
            trans.setInMessage(strInput);
            trans.setTransReference(txnRequest.getTxnReference());
            trans.setTransAmount(txnRequest.getTxnAmount());
            trans.setStatus(EVTInterfaceConstants.STATUS_PENDING);
            trans.setOutMessage("");
            System.out.println("Trans with target ref " + targetRef + " already exists; Overwriting trans at index: " + index);
            // SimpleDateFormat uses the default time zone; the pattern puts the day first and uses
            // a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat(EVTInterfaceConstants.TRANS_DATE_PATTERN);
            String dateTimeStamp = sdf.format(new Date());
            System.out.println("Setting trans date time stamp to: " + dateTimeStamp);
            trans.setDateTimeStamp(dateTimeStamp);
            storageHandler.setTransaction(index, trans);
        }

    }

    /**
     * Returns true only when a stored entry for the target reference is Auth in Progress or
     * Partial Complete; an empty or unknown reference, Pending and Complete all give false.
     */
    protected boolean isTransactionInProgress(InputMessage txnRequest) {
        String targetRef = txnRequest.getTargetRef();
        System.out.println("Target ref: " + targetRef);
        if (targetRef == null || targetRef.equals(""))
            return false;
        EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
        int index = storageHandler.getTransaction(trans, targetRef);
        if (index == -1)
            return false;
        else {
            if (EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS.equals(trans.getStatus())) {
                System.out.println("You can not overwrite the request :: with status  Auth in Progress");
                return true;
            } else if (EVTInterfaceConstants.STATUS_PARTIAL_COMPLETE.equals(trans.getStatus())) {
                System.out.println("You can not overwrite the request :: with status  Partial complete");
                return true;
            } else {
                return false;
            }
        }
    }

    protected void sendOutputMessage(InputMessage txnRequest, String messageID) {
        InterfaceUtils parser = new InterfaceUtils();
        String targetRef = txnRequest.getTargetRef();
        System.out.println("Target ref: " + targetRef);
        int txnType = txnRequest.getTxnType();

        if (targetRef == null ||
                targetRef.equals("")) return;
        EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
        int index = storageHandler.getTransaction(trans, targetRef);
        OutputMessage outputData = new OutputMessage();
        String outMsg = EVTInterfaceConstants.ERROR_MESSAGE + "\n";
        outputData.setTargetRef(targetRef);
        if (index >= 0) {
            System.out.println("Trans exists in storage");
            String status = trans.getStatus();
            System.out.println("Trans status: " + status);
            // A Complete entry replays its stored output message with 'TXN_COMPLETE' appended
            // directly, adding no separator here. Other states get a new reply whose transaction
            // type comes from the request, not from the stored entry.
            if (status.equals(EVTInterfaceConstants.STATUS_COMPLETE)) {
                outMsg = trans.getOutMessage();
                outMsg += "TXN_COMPLETE";
            } else {

                outputData.setTxnReference(trans.getTransReference());
                outputData.setTransactionType(txnType);
                // Status maps to a result code: Partial Complete gives 45, Auth in Progress 48,
                // and anything else, including Pending, 44.
                if (status.equals(EVTInterfaceConstants.STATUS_PARTIAL_COMPLETE)) {
                    outputData.setTransactionResult(EVTInterfaceConstants.TRANS_PARTIAL_COMPLETE);
                } else if (status.equals(EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS)) {
                    outputData.setTransactionResult(EVTInterfaceConstants.TRANS_IN_PROGRESS);
                } else {
                    outputData.setTransactionResult(EVTInterfaceConstants.TRANS_PENDING);
                }
                outMsg = parser.prepareOutputMessage(outputData);
            }
        } else {
            // An unknown reference is answered with result 47 under the request's own message id,
            // because the unfilled transaction is given that id for the sendResponse call below.
            trans.setMessageId(messageID);
            outputData.setTransactionType(txnType);


            outputData.setTransactionResult(EVTInterfaceConstants.TRANS_NOT_FOUND_IN_QUEUE);
            outMsg = parser.prepareOutputMessage(outputData);
        }
        // For a found entry the reply goes out under the message id held in storage for that
        // entry.
        sendResponse(outMsg, trans.getMessageId());
    }

    /**
     * Only Pending entries are removed. Complete (49), Partial Complete (45) and Auth in Progress
     * (48) are reported and kept, and an unknown reference gets 47.
     */
    protected void deleteTransaction(InputMessage txnRequest) {
        InterfaceUtils parser = new InterfaceUtils();
        String targetRef = txnRequest.getTargetRef();
        System.out.println("Target ref: " + targetRef);

        // Targetref 97 not available
        if (targetRef == null || targetRef.equals("")) return;
        EVTInterfaceTransaction trans = new EVTInterfaceTransaction();
        OutputMessage outputData = new OutputMessage();
        outputData.setTargetRef(targetRef);
        int index = storageHandler.getTransaction(trans, targetRef);
        String outMsg = EVTInterfaceConstants.ERROR_MESSAGE + "\n";
        if (index >= 0) {
            System.out.println("Trans exists in storage");
            String status = trans.getStatus();
            System.out.println("Trans status: " + status);
            outputData.setTxnReference(trans.getTransReference());

            if (status.equals(EVTInterfaceConstants.STATUS_COMPLETE)) {
                // Transaction completed
                outputData.setTransactionResult(EVTInterfaceConstants.TRANS_COMPLETED);
            } else if (status.equals(EVTInterfaceConstants.STATUS_PARTIAL_COMPLETE)) {
                outputData.setTransactionResult(EVTInterfaceConstants.TRANS_PARTIAL_COMPLETE);
            } else if (status.equals(EVTInterfaceConstants.STATUS_AUTH_IN_PROGRESS)) {
                outputData.setTransactionResult(EVTInterfaceConstants.TRANS_IN_PROGRESS);
            } else {
                // The entry is removed before the reply is sent, so a later poll for the same
                // reference reports 47.
                if (status.equals(EVTInterfaceConstants.STATUS_PENDING)) {
                    // pending transaction is removed from the queue
                    storageHandler.removeTransaction(targetRef);
                    outputData.setTransactionResult(EVTInterfaceConstants.TRANS_DELETED_FROM_QUEUE);
                }
            }
        } else {
            // Trans not found
            outputData.setTransactionResult(EVTInterfaceConstants.TRANS_NOT_FOUND_IN_QUEUE);
        }

        outMsg = parser.prepareOutputMessage(outputData);
        System.out.println("Sending output msg: " + outMsg);
        sendResponse(outMsg, trans.getMessageId());
    }

}
