package net.teldalix.did.qr_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.util.List;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.data.remote.ServerResponseParser;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;

/**
 * Task for transaction communication with DID server.
 * Context, list with parameters and QRCodeTransactionServerResponseListener must be provided in the constructor.
 */
public class TransactionTaskQR implements IGenericTask<String> {

    private Context mContext;
    private QRCodeTransactionServerResponseListener transactionResponseListener;
    private SharedPreferences preferences;
    private ConnectionHelper connectionHelper;

    private List<String> parameters;

    //-------------------------------------- lifecycle ------------------------------------------//

    public TransactionTaskQR(Context context,
                             List<String> parameters,
                             QRCodeTransactionServerResponseListener transactionResponseListener) {

        this.mContext = context;
        // Same "preferences" file as QRCodeTransactionViewProperties, so response texts set there
        // are shown here.
        this.preferences = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.transactionResponseListener = transactionResponseListener;
        this.parameters = parameters;

        this.connectionHelper = new ConnectionHelper(context);
    }

    //----------------------------------------- IGenericTask implementation ------------------------//

    /**
     * Sends the confirm transaction request to DID server.
     *
     * @return the result of the communication with DID server
     */
    @Override
    public String connectionRequest() {
        // A list with fewer than two entries throws IndexOutOfBoundsException here.
        String encryptedContent = parameters.get(0);
        String server = parameters.get(1);
        return connectionHelper.postConfirmTransaction(encryptedContent, server);
    }

    /**
     * Validates the response from the DID server.
     * In case of service error the corresponding message should be shown to the user.
     * Otherwise the server response code is processed further.
     *
     * @param result the result of the communication with DID server
     */
    @Override
    public void validateServerResponse(String result) {
        // Codes equal to SERVICE_ERROR take the error path; every other code, known or not, goes
        // to processServerResponse.
        int responseCode = ServerResponseParser.parseResponseCodeOr99(result);
        if (isTransactionError(responseCode)) {
            onTransactionError();
        } else {
            processServerResponse(responseCode);
        }
    }

    /**
     * @return true if transaction error (SERVICE_ERROR) happens
     */
    private boolean isTransactionError(int responseCode){
        // getValue() yields a String, so it is parsed and unboxed for a numeric compare; a
        // non-numeric value would throw NumberFormatException.
        return responseCode == Integer.valueOf(TransactionResponse.SERVICE_ERROR.getValue());
    }

    /**
     * Processes the transaction error, shows the message to the user and notifies the callback listener
     */
    private void onTransactionError() {
        // Reads the code-99 text directly with the same placeholder default as
        // QRCodeTransactionViewProperties.
        String messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_99", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
        showNotificationIfEnabled(messageResponse);
        onQRCodeTransactionResponse(TransactionResponse.SERVICE_ERROR.getValue());
    }

    /**
     * Processes the server response code, shows the message to the user and notifies the callback listener
     */
    private void processServerResponse(int responseCode) {
        // The int is turned back into its decimal String to match the getValue() strings, so 1012
        // becomes "1012".
        String messageResponse = getMessageResponse(String.valueOf(responseCode));
        showNotificationIfEnabled(messageResponse);

        // The listener is notified even when no message was found and no toast was shown.
        onQRCodeTransactionResponse(String.valueOf(responseCode));
    }

    /**
     * Gets the corresponding response message by the given response code
     *
     * @param activationServerCode the server response code
     * @return the server response message
     */
    @Nullable
    private String getMessageResponse(String activationServerCode) {
        // Stays null for any code without a branch below, and a null message suppresses the toast.
        String messageResponse = null;

        if (TransactionResponse.PARAMETER_MISSING.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_98", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
        } else if (TransactionResponse.SERVICE_ERROR.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_99", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
        } else if (TransactionResponse.EXPIRED_TRANSACTION.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1012", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
        } else if (TransactionResponse.TRANSACTION_NOT_AVAILABLE.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1002", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
        } else if (TransactionResponse.AUTH_FACTOR_NOT_ENABLED.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1001", "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>");
        } else if (TransactionResponse.CLIENT_BLOCKED_BY_ADMIN.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1021", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
        } else if (TransactionResponse.CLIENT_BLOCKED_BY_SYS.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1022", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
        } else if (TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(activationServerCode)) {
            messageResponse = preferences.getString("QR_SERVER_RESPONSE_CODE_1020", "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return messageResponse;
    }

    /**
     * Shows the toast notification to the user, if enabled.
     *
     * @param messageResponse the server response message
     */
    private void showNotificationIfEnabled(String messageResponse) {
        if (checkIfShowNotification(messageResponse)) {
            // Toast.makeText needs a thread with a Looper, so this path must run on such a thread,
            // normally the main thread.
            Toast.makeText(mContext, messageResponse, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkIfShowNotification(String messageResponse) {
        // When the key is absent, alerts default to shown.
        boolean showNotification = preferences.getBoolean("show_qr_transaction_response_alerts", true);
        return messageResponse != null && showNotification;
    }

    /**
     * Notifies the callback listener.
     *
     * @param serverResponseCode the server response code
     */
    private void onQRCodeTransactionResponse(String serverResponseCode) {
        // The listener is optional; when it is null, the outcome is only toasted.
        if (this.transactionResponseListener != null) {
            this.transactionResponseListener.onQRCodeTransactionResponse(serverResponseCode);
        }
    }
}
