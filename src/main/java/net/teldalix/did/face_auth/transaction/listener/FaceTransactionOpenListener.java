/*
 * Callback for an opened face authentication; it passes the transaction so the handler can act on
 * it.
 */
package net.teldalix.did.face_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface FaceTransactionOpenListener {
    /**
     * Receives the TransactionInfo of the transaction that was opened.
     */
    void onFaceTransactionOpen(TransactionInfo transactionInfo);
}
