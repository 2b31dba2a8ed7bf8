/*
 * Handles the server's reply to a push transaction. The JSON is parsed with Gson, its response
 * code type is matched against the TransactionResponse values, and the matching message is read
 * from the shared "preferences" store under the same keys PushTransactionViewProperties uses. The
 * message is shown as a short toast unless alerts are switched off. The raw code is passed to the
 * listener only when the task was built for a compat push message.
 */
package net.teldalix.did.push_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.model.generic.TransactionTask;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.firebase_service.payload.BusinessResponse;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

public class TransactionTaskPush extends TransactionTask {

    private PushTransactionServerResponseListener transactionResponseListener;
    private boolean isTransactionCompatPushMsg;
    private Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public TransactionTaskPush(Context context, Localization mLocalization, boolean isTransactionCompatPushMsg,
                               PushTransactionServerResponseListener transactionResponseListener) {
        super();
        this.mContext = context;
        // Opened once per task, but each message is read when the response is validated, so a
        // changed message takes effect without building a new task.
        this.preferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
        this.isTransactionCompatPushMsg = isTransactionCompatPushMsg;
        // May be null; it is checked before every use.
        this.transactionResponseListener = transactionResponseListener;

    }

    @Override
    protected void validateTransactionResponse(String json){

        // A null reply is dropped entirely: no toast and no listener call.
        if(json != null){
            String serverResponseCode = null;
            Gson gson = new Gson();
            // fromJson returns null for empty input, which the next step maps to the service error
            // code. A malformed body throws JsonSyntaxException out of this method.
            BusinessResponse businessResponse = gson.fromJson(json, BusinessResponse.class);
            // The code stays a string and is compared against each TransactionResponse value
            // below. An empty reply or one without a response object is a service error.
            serverResponseCode = businessResponse != null && businessResponse.response != null
                    ? businessResponse.response.responseCodeType : TransactionResponse.SERVICE_ERROR.getValue();
            String toastMessage = null;
            // Codes are compared as strings with the constant first, so a null responseCodeType
            // matches no branch. For example, a code equal to EXPIRED_TRANSACTION's value selects
            // the _1012 key. An unknown or null code leaves toastMessage null, which skips the
            // toast while the listener still receives the code.
            if(TransactionResponse.PARAMETER_MISSING.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_98>");

            }else if(TransactionResponse.SERVICE_ERROR.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_99>");

            }else if(TransactionResponse.EXPIRED_TRANSACTION.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");

            }else if(TransactionResponse.TRANSACTION_NOT_AVAILABLE.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");

            }else if(TransactionResponse.AUTH_FACTOR_NOT_ENABLED.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>");

            }else if(TransactionResponse.CLIENT_BLOCKED_BY_ADMIN.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");

            }else if(TransactionResponse.CLIENT_BLOCKED_BY_SYS.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
            }else if(TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(serverResponseCode)){
                toastMessage = preferences.getString("PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
            }

            // Alerts are on by default; storing false for this key suppresses the toast but not
            // the listener call.
            boolean showTransactionResponseAlert = preferences.getBoolean("showTransactionResponseAlerts", true);
            if (toastMessage != null && showTransactionResponseAlert) { Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show(); }

            // Tasks not built for a compat push message get no callback, even when a listener was
            // supplied.
            if(transactionResponseListener != null && isTransactionCompatPushMsg) {
                transactionResponseListener.onPushTransactionServerResponse(serverResponseCode);
            }
        }

    }



}
