/*
 * Implemented by the host app; DeclinePushTransactionBroadcast calls onDeclineTransaction with the
 * TransactionInfo of the declined push.
 */
package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a push transaction is confirmed or declined
 */
public interface PushTransactionActionListener {

    void onConfirmTransaction(TransactionInfo transactionInfo);

    void onDeclineTransaction(TransactionInfo transactionInfo);
}
