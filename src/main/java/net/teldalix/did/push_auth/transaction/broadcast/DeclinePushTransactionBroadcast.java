/*
 * Overrides only the two hooks of ConfirmPushTransactionBroadcast, so every inherited step stays
 * the same. The host listener gets onDeclineTransaction instead of the confirm call, and
 * PushAuthController is asked to decline, given the transaction's ID and the URL its answer goes
 * to.
 */
package net.teldalix.did.push_auth.transaction.broadcast;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;

/**
 * Decline action of the push transaction notification: the same steps as the confirm action,
 * answered as the dialog's decline button does.
 */
public class DeclinePushTransactionBroadcast extends ConfirmPushTransactionBroadcast {

    @Override
    void onListenerAction(PushTransactionActionListener pushTransactionActionListener, TransactionInfo transactionInfo) {
        pushTransactionActionListener.onDeclineTransaction(transactionInfo);
    }

    @Override
    void onControllerAction(PushAuthController pushAuthController, TransactionInfo transactionInfo) {
        pushAuthController.declinePushTransactionAction(transactionInfo.transactionID, transactionInfo.urlToResponse, true);
    }
}
