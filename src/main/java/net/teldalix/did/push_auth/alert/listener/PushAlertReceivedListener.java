/*
 * Implementers get the arriving alert's TransactionInfo as the only argument.
 */
package net.teldalix.did.push_auth.alert.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Listener notified when a push alert arrives
 */
public interface PushAlertReceivedListener {

    void onPushAlertReceived(TransactionInfo transactionInfo);
}
