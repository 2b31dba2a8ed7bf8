/*
 * Runs when the notification's confirm action fires. It rebuilds the TransactionInfo from the
 * intent's JSON, cancels the notification and stores the transaction's account. It then passes the
 * confirmation to a PushTransactionActionListener registered with PushAuthController, or, when
 * none is set, directly to PushAuthController. In both cases the stored push is then marked
 * invalid.
 */
package net.teldalix.did.push_auth.transaction.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirm action of the push transaction notification. It answers the transaction carried in the
 * "jsonobject" extra as the dialog's confirm button does, and cancels the notification.
 */
public class ConfirmPushTransactionBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the receiver's own context is valid only during
        // onReceive.
        PushAuthController pushAuthController = DetectID.sdk(context.getApplicationContext()).PUSH_API.getPushAuthController();
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context.getApplicationContext());
        TransactionInfo transactionInfo;
        try {
            // Malformed JSON in the extra ends the receiver here, with nothing cancelled or
            // stored.
            transactionInfo = pushAuthController.JSONObjectToDIDtransactionInfo(new JSONObject(intent.getStringExtra("jsonobject")));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The notification id is the low 32 bits of the transaction's timestamp.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) transactionInfo.timeStamp);

        // The answer is signed with the keys of the account stored here.
        persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
        persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);

        PushTransactionActionListener pushTransactionActionListener = pushAuthController.getTransactionActionListener();
        // A registered listener takes over the answer entirely: the receiver sends nothing itself
        // and leaves the stored subject, message and id in place.
        if (pushTransactionActionListener != null) {
            onListenerAction(pushTransactionActionListener, transactionInfo);
        } else {
            // The transaction is answered by its id and response URL, and the stored subject,
            // message and id are cleared afterwards.
            onControllerAction(pushAuthController, transactionInfo);
            persistence.remove(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP);
            persistence.remove(PushAuthenticationPreferences.PUSH_TRANSACTION_MESSAGE_SP);
            persistence.remove(PushAuthenticationPreferences.PUSH_TRANSACTION_ID_SP);
        }
        // Set on both branches, once the transaction has been handed on.
        persistence.put(PushAuthenticationPreferences.PUSH_VALID_SP, false);
    }

    /**
     * Package-private, so a subclass in this package can replace either way of answering.
     */
    void onListenerAction(PushTransactionActionListener pushTransactionActionListener, TransactionInfo transactionInfo) {
        pushTransactionActionListener.onConfirmTransaction(transactionInfo);
    }

    void onControllerAction(PushAuthController pushAuthController, TransactionInfo transactionInfo) {
        pushAuthController.confirmPushTransactionAction(transactionInfo.transactionID, transactionInfo.urlToResponse, true);
    }
}
