/*
 * Implementers get the opened alert's TransactionInfo, the same type the received listener passes.
 */
package net.teldalix.did.push_auth.alert.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a push alert is opened
 */
public interface PushAlertOpenListener {

    void onPushAlertOpen(TransactionInfo transactionInfo);
}
