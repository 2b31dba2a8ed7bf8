/*
 * Counterpart of the open listener for arrival, and both pass the same TransactionInfo type.
 */
package net.teldalix.did.face_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface FaceTransactionReceivedListener {
    /**
     * Receives the TransactionInfo of the face authentication that arrived.
     */
    void onFaceTransactionReceived(TransactionInfo transactionInfo);
}
