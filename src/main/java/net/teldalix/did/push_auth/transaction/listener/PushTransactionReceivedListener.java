/*
 * One callback that hands the host each arriving push transaction as its parsed TransactionInfo.
 */
package net.teldalix.did.push_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a push transaction arrives
 */
public interface PushTransactionReceivedListener {

    void onPushTransactionReceived(TransactionInfo transactionInfo);
}
