/*
 * Public entry point for the transaction inbox. Listing requests are checked and forwarded to
 * TransactionInboxController. setupTransactionInbox stores the three service URLs that the
 * controller later reads from persistence under the same keys, so it has to run before any listing
 * succeeds. displayTransactionDialog saves a transaction's fields to persistence and opens the
 * activity for its type. The badge methods either store badge flags or clear the launcher badge
 * count.
 */
package net.teldalix.did.inbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.google.gson.Gson;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class TransactionInboxAPI {
    private Context myContext;
    private TransactionInboxController transactionInboxController;
    private final PushAuthController pushAuthController;
    private final Persistence persistence;

    public TransactionInboxAPI(Context myContext,
                               PushAuthController pushAuthController,
                               Persistence persistence,
                               TransactionInboxController transactionInboxController){
        this.myContext = myContext;
        this.transactionInboxController = transactionInboxController;
        this.pushAuthController = pushAuthController;
        this.persistence = persistence;
    }

    /**
     * A null argument or a page below 1 is only logged, so the listener gets no callback in that
     * case. Valid pages start at 1.
     */
    public void getAllTransactionsByType(Account accountInfo, TransactionInfo.TransactionType transactionType, int pageNumber, TransactionInfoListener transactionInfoListener){

        if ( accountInfo == null || transactionType == null || transactionInfoListener == null || pageNumber <= 0){
            Log.d("DID_AUTH_SDK", "Argument not valid");
        } else {
            transactionInboxController.getAllTransactionsByType(accountInfo, transactionType, pageNumber, transactionInfoListener);
        }
    }

    /**
     * These keys must match the ones TransactionInboxController reads. An empty or unset URL there
     * makes listing for that type fail with code 99.
     */
    public void setupTransactionInbox(String pushAlertServiceUrl, String pushAuthenticationServiceUrl, String biometricsServiceUrl) {
        persistence.put("push_inbox_url_alert",pushAlertServiceUrl);
        persistence.put("push_inbox_url_auth", pushAuthenticationServiceUrl);
        persistence.put("push_inbox_url_bio", biometricsServiceUrl);
    }

    public void  displayTransactionDialog(TransactionInfo transactionInfo) {

            // Starts as an empty object so the variable is always assigned; a non-null transaction
            // replaces it with the controller's conversion.
            JSONObject jsonObject = new JSONObject();
            Intent intent;

            if (transactionInfo != null){

                jsonObject = pushAuthController.didtransactionInfoToJSONObject(transactionInfo);
                // These writes happen before the switch, so they are stored for every type,
                // including types that open no activity.
                persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                persistence.put("transaction_message", transactionInfo.message);
                persistence.put("transaction_id", transactionInfo.transactionID);
                persistence.put("targetURL", transactionInfo.urlToResponse);
                // Reads through transactionInfo.account, so a transaction without an account
                // throws NullPointerException here, before any activity starts.
                persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);
                persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);

                // Types other than the three handled open nothing. A null type throws
                // NullPointerException when the enum is switched on.
                switch (transactionInfo.type){

                    case PUSH_AUTHENTICATION:
                        // commit writes push_valid synchronously, so the value is saved before the
                        // activity is started.
                        SharedPreferences sharedPref = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("push_valid", true);
                        editor.commit();
                        intent = new Intent(myContext, PushTransactionActivity.class);
                        // Each intent sets FLAG_ACTIVITY_NEW_TASK, which Android requires when
                        // myContext is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("inbox_listener", false);
                        intent.putExtra("jsonobject", jsonObject.toString());
                        myContext.startActivity(intent);
                        break;

                    case PUSH_ALERT:
                        sharedPref = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        editor = sharedPref.edit();
                        editor.putBoolean("push_valid", true);
                        editor.commit();
                        intent = new Intent(myContext, PushAlertActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("jsonobject", jsonObject.toString());
                        intent.putExtra("inbox_listener", false);
                        myContext.startActivity(intent);
                        break;

                    case BIOMETRICS:
                        // Biometric transactions pass Gson JSON of the whole TransactionInfo
                        // rather than the controller's JSON object, and they do not set
                        // push_valid. A biometric type not listed opens nothing.
                        switch (transactionInfo.biometricTransactionType) {
                            case VOICE_AUTHENTICATION :
                                intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(myContext, VoiceTransactionActivity.class);
                                intent.putExtra("voice_authentication_object", new Gson().toJson(transactionInfo));
                                intent.putExtra("inbox_listener", false);
                                myContext.startActivity(intent);
                                break;
                            case FACE_AUTENTICATION :
                                Intent intentFa = new Intent(myContext, FaceAuthenticationActivity.class);
                                intentFa.putExtra("face_authentication_object", new Gson().toJson(transactionInfo));
                                intentFa.putExtra("inbox_listener", false);
                                intentFa.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                myContext.startActivity(intentFa);
                                break;
                            default:
                                break;
                        }
                        break;
                }
        } else {
            Log.d("DID_AUTH_SDK","DIDtransactionInfo is null");
        }
    }

    /**
     * Only stores the flag under reset_badge_number; resetBadgeNumber is what clears the count.
     */
    public void automaticResetBadgeNumber(boolean value) {
        persistence.put("reset_badge_number", value);
    }

    public void enableBadgeNumber(boolean value) {
        persistence.put("enable_badge_number", value);
    }

    public void resetBadgeNumber() {
        // Removes the launcher icon badge count through ShortcutBadger.
        ShortcutBadger.removeCount(myContext);
    }
}
