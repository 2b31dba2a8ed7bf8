/*
 * One callback that hands the host the TransactionInfo of the push transaction just opened.
 */
package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a push transaction is opened
 */
public interface PushTransactionOpenListener {

    void onPushTransactionOpen(TransactionInfo transactionInfo);
}
