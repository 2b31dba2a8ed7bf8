/*
 * Uploads a face capture for enrollment and reacts to the numeric code the server sends back.
 * validateServerResponse parses the code and picks the matching stored message from persistence,
 * applying side effects for code 1020. It then tells the optional listener and, unless the stored
 * notification flag is false, opens FaceRegistrationActivity with the saved enrollment
 * transaction. The message picked in the first step is shown, as a toast extra, only when the code
 * counts as successful.
 */
package net.teldalix.did.face_auth.task;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

import java.util.Locale;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.data.remote.ServerResponseParser;
import net.teldalix.did.face_auth.contracts.UploadUserFace;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;

/**
 * Class that communicates the user's picture with the DetectId server for registration
 */
public class FaceIDRegistrationTask implements IGenericTask<String> {
    private ConnectionHelper connectionHelper;
    private UploadUserFace uploadUserFace;
    private FaceRegistrationServerResponseListener faceRegistrationServerResponseListener;

    private Persistence persistence;
    private Context context;
    /**
     * Registration date that finds the Account to switch to face authentication on code 1020.
     */
    private long clientDate;

    private AccountController accountController;

    public FaceIDRegistrationTask(Context context, UploadUserFace uploadUserFace, long clientDate, FaceRegistrationServerResponseListener faceRegistrationServerResponseListener, Persistence persistence, AccountController accountController) {
        this.context = context;
        this.clientDate = clientDate;
        this.faceRegistrationServerResponseListener = faceRegistrationServerResponseListener;
        this.connectionHelper = new ConnectionHelper(this.context);
        this.uploadUserFace = uploadUserFace;
        this.persistence = persistence;
        this.accountController = accountController;
    }

    @Override
    public String connectionRequest() {
        // Sends the encrypted content, face file and server address from the UploadUserFace
        // through the helper's header-less upload call.
        return connectionHelper.uploadUserFaceWithoutHeader(uploadUserFace.encryptContent, uploadUserFace.facefile, uploadUserFace.server);
    }

    @Override
    public void validateServerResponse(String serverResponse) {
        // From here on only this int code is used; the raw body is not read again.
        int resultCode = ServerResponseParser.parseResponseCodeOr99(serverResponse);
        // Runs first so that on code 1020 the account is enabled and the push transaction data is
        // cleared before the listener or the screen learns of the result.
        String message = processResultCodeAndGetMessage(resultCode);
        onFaceRegistrationServerResponse(resultCode);
        showResponseCodeIfEnabled(resultCode, message);
    }

    private String processResultCodeAndGetMessage(int resultCode) {
        // Starting with the 99 text means any code outside the switch, e.g. 5000, is logged as
        // unknown and still carries the 99 message.
        String message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
        switch (resultCode) {
            case 1020:
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1020", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>");
                // Success wipes the three stored push transaction entries before enabling face
                // authentication for the account found by clientDate.
                persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
                persistence.put("transaction_message", null);
                persistence.put("transactionFace_id", null);
                Account account = accountController.getAccountByRegistrationDate(clientDate);
                accountController.setAccountFaceEnable(account, true);
                break;

            case 1012:
                // Each listed code reads its own persistence key and falls back to a placeholder
                // such as <FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012> when that key
                // is absent.
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1012", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>");
                break;

            case 1011:
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1011", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>");
                break;

            case 1014:
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1014", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>");
                break;

            case 1002:
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1002", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>");
                break;

            case 98:
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_98", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>");
                break;

            case 99:
                // Uses the same key and default as the initial value, so this case only makes 99
                // explicit.
                message = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
                break;

            default:
                LogUtils.logWarningWithPriority(getClass().getSimpleName(),
                        "processResultCodeAndGetMessage",
                        String.format(Locale.ENGLISH, "Unknown server code: %s", resultCode),
                        LogMessagePriority.NOT_IMPORTANT_AND_URGENT);
                break;
        }
        return message;
    }

    private void onFaceRegistrationServerResponse(int resultCode) {
        if (faceRegistrationServerResponseListener != null) {
            // The listener gets the code as a decimal string, e.g. 1014 becomes "1014"; a null
            // listener is skipped.
            faceRegistrationServerResponseListener.onFaceRegistrationServerResponse(String.valueOf(resultCode));
        }
    }

    private void showResponseCodeIfEnabled(int serverResponseCode, String message) {
        // The screen opens unless the flag is stored as false; an absent key counts as true.
        if (persistence.get("FACE_ENABLE_REGISTRATION_NOTIFICATION", true)) {
            showResponse(serverResponseCode, message);
        }
    }

    private void showResponse(int serverResponseCode, String message) {
        Intent resultIntent = getIntentToShowResponse(serverResponseCode, message);
        context.startActivity(resultIntent);
    }

    @NonNull
    private Intent getIntentToShowResponse(int serverResponseCode, String message) {
        Intent resultIntent = new Intent(context, FaceRegistrationActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context, such as the application
        // context.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen reads its transaction from this extra, as stored when the push arrived.
        resultIntent.putExtra("face_enrollment_object", persistence.get("face_enrollment_object", ""));
        addToastMessageIfSuccessfullCode(serverResponseCode, message, resultIntent);
        return resultIntent;
    }

    private void addToastMessageIfSuccessfullCode(int serverResponseCode, String message, Intent resultIntent) {
        // The success test comes from TransactionResponse, not from the switch above; for other
        // codes the message is chosen but never attached.
        if (TransactionResponse.byCode(serverResponseCode).isSuccessful()){
            resultIntent.putExtra(FaceRegistrationActivity.TOAST, message);
        }
    }
}
