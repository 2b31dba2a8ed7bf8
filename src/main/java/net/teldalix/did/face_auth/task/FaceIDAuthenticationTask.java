/*
 * Uploads an encrypted face capture for a face-authentication transaction and turns the server's
 * answer into a FaceMatchingResponse. connectionRequest sends the upload. validateServerResponse
 * then looks up the account by its registration date and sorts the answer into one of three kinds:
 * the 99 fallback, an encrypted envelope or a plain body. For an encrypted envelope it decrypts
 * the answer with the account's device key, checks its signature with the stored DID public key,
 * and may turn on face authentication for the account. Afterwards the listener hears the result
 * code and the full response, and a result screen may be started. The account field is set in
 * validateServerResponse and read later by buildFaceResponse, so that order must hold.
 */
package net.teldalix.did.face_auth.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.teldalix.did.application.exceptions.DecryptionException;
import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.exceptions.VerifySigningException;
import net.teldalix.did.common.model.generic.IGenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.contracts.UploadUserFace;
import net.teldalix.did.face_auth.model.FaceMatchingResponse;
import net.teldalix.did.face_auth.model.FaceMatchingResponseFactory;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;

/**
 * This task is responsible for the
 * authentication of the face ID, used to verify the user's face.
 */
public class FaceIDAuthenticationTask implements IGenericTask<String> {
    private ConnectionHelper connectionHelper;
    private UploadUserFace uploadUserFace;

    private FaceTransactionServerResponseListener faceTransactionServerResponseListener;

    private Context context;
    /**
     * Registration date used to find the Account whose keys decrypt the answer and whose face flag
     * may be switched on.
     */
    private long clientDate;

    private GeneralEncryptor encryptHelper;
    private TransactionInfo transactionInfo;
    private Account account;
    private AccountController accountController;
    private Persistence persistence;
    /**
     * Account IDs join organization name and registration date, e.g. "bank" and 42 give "bank-42",
     * which names the key files read below.
     */
    private static final String ACCOUNT_ID_FORMAT = "%s-%s";

    public FaceIDAuthenticationTask(Context myContext, UploadUserFace uploadUserFace, long clientDate, FaceTransactionServerResponseListener faceTransactionServerResponseListener, TransactionInfo transactionInfo, AccountController accountController, Persistence persistence) {
        context = myContext;
        this.clientDate = clientDate;
        this.faceTransactionServerResponseListener = faceTransactionServerResponseListener;
        this.connectionHelper = new ConnectionHelper(this.context);
        this.uploadUserFace = uploadUserFace;
        this.transactionInfo = transactionInfo;
        this.accountController = accountController;
        this.persistence = persistence;
        // One encryptor is built per task and reused for reading keys, decrypting and checking
        // signatures.
        this.encryptHelper = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
    }

    @Override
    public String connectionRequest() {
        // Sends the prepared encrypted content, face file and target server from the
        // UploadUserFace; the returned string is what validateServerResponse later receives.
        return connectionHelper.uploadUserFace(uploadUserFace.encryptContent, uploadUserFace.facefile, uploadUserFace.server);
    }

    @Override
    public void validateServerResponse(String serverResponse) {
        // Must be assigned before processServerResponse runs, because buildFaceResponse reads this
        // field rather than a parameter when enabling the account.
        account = accountController.getAccountByRegistrationDate(clientDate);
        FaceMatchingResponse response = null;
        try {
            response = processServerResponse(serverResponse, account);
        } catch (RsaException e) {
            // RSA failures while reading keys or decrypting surface as DecryptionException, so
            // neither the listener nor the result screen is reached.
            throw new DecryptionException(e.getMessage());
        }
        // The listener is told before the screen starts, and both are driven by the same response
        // code.
        callFaceTransactionServerResponseListener(response);
        showResponseCodeIfEnabled(response.getResponse().getResponseCodeType());
    }

    private void showResponseCodeIfEnabled(String serverResponseCode) {
        // As for registration: the screen shows unless the flag is stored as false, and only a
        // successful code gets its text as the toast; without it the screen offers a new capture.
        if (persistence.get("FACE_ENABLE_AUTHENTICATION_NOTIFICATION", true)) {
            Intent resultIntent = new Intent(context, FaceAuthenticationActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole transaction travels to the screen as JSON under this extra.
            resultIntent.putExtra("face_authentication_object", new Gson().toJson(transactionInfo));
            if (TransactionResponse.SUCCESS_TRANSACTION.getValue().equals(serverResponseCode)) {
                resultIntent.putExtra(FaceAuthenticationActivity.TOAST_KEY, persistence.get("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>"));
            }
            context.startActivity(resultIntent);
        }
    }

    private void callFaceTransactionServerResponseListener(FaceMatchingResponse response) {
        // A null listener is allowed; the result is then reported only through the optional
        // screen.
        if (faceTransactionServerResponseListener != null) {
            faceTransactionServerResponseListener.onFaceTransactionServerResponse(response.getResponse().getResponseCodeType());
            // Two overloads are called in turn: first with the bare code string, then with the
            // whole response object.
            faceTransactionServerResponseListener.onFaceTransactionServerResponse(response);
        }
    }

    private FaceMatchingResponse processServerResponse(String serverResponse, Account account) throws RsaException {
        FaceMatchingResponse response;
        // An empty body or the literal "99" skips JSON parsing and yields the factory's 99
        // response for this transaction.
        if (serverResponse.isEmpty() || serverResponse.equals("99")) {
            response = FaceMatchingResponseFactory.buildFaceMatchingResponse99(transactionInfo);
        } else {
            // Any other body must parse as JSON; whether an "m" key is present decides if it goes
            // down the decryption path.
            if (isServerResponseEncrypt(serverResponse)) {
                String serverResponseDecrypted = decryptServerResponse(serverResponse, account);
                response = buildFaceResponse(serverResponseDecrypted);
            } else {
                response = buildGeneralFaceResponse(serverResponse);
            }
        }
        return response;
    }

    private FaceMatchingResponse buildGeneralFaceResponse(String serverResponse) {
        // A plain answer is neither decrypted nor signature-checked, so it enables no account.
        return FaceMatchingResponseFactory.buildGeneralFaceMatchingResponse(serverResponse, transactionInfo);
    }

    private boolean isServerResponseEncrypt(String serverResponse) {
        JsonParser parser = new JsonParser();
        // The cast expects the top-level JSON to be an object; the value under "m" is not
        // inspected here.
        JsonObject jsonObject = (JsonObject) parser.parse(serverResponse);
        return jsonObject.has("m");
    }

    private String decryptServerResponse(String serverResponse, Account account) throws RsaException {
        String data = null;

        String accountID = String.format(ACCOUNT_ID_FORMAT, account.organizationName, account.registrationDate);
        // The device private key is read before the body is parsed, even when the envelope turns
        // out to be incomplete.
        RSAPrivateKey devicePrivateKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
        BusinessRequest businessRequest = new Gson().fromJson(serverResponse, BusinessRequest.class);

        // If either m or k is missing, nothing is decrypted or verified and null is handed on to
        // buildFaceResponse.
        if (businessRequest.m != null && businessRequest.k != null) {
            // k is RSA-decrypted with the device private key, and that result is the AES key used
            // to decrypt m.
            String decryptKey = encryptHelper.rsaDecrypt(businessRequest.k, devicePrivateKey);
            data = encryptHelper.decryptAESData(businessRequest.m, decryptKey);

            RSAPublicKey publicDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
            // The signature s is checked against the decrypted plaintext, not the envelope, using
            // the DID public key stored for the same account ID.
            verifySigning(data, businessRequest, publicDIDKey);
        }
        return data;
    }

    private void verifySigning(String data, BusinessRequest businessRequest, RSAPublicKey publicDIDKey) {
        if (!encryptHelper.rsaValidateSigning(businessRequest.s, data, publicDIDKey)) {
            // A bad signature aborts validateServerResponse with VerifySigningException before any
            // response is built or reported.
            throw new VerifySigningException("FaceId auth error signing");
        }
    }

    private FaceMatchingResponse buildFaceResponse(String serverResponseDecrypted) {
        FaceMatchingResponse response = FaceMatchingResponseFactory.buildFaceMatchingResponse(serverResponseDecrypted, transactionInfo);
        // Runs inside processServerResponse, so the account change happens before the listener and
        // the screen hear the result.
        enableAccount(account, response.getResponse().getResponseCodeType());
        return response;
    }

    private void enableAccount(Account account, String resultCode) {
        // Enables only on the success code and only once: an account already marked active is left
        // unchanged and its preferences are not cleared.
        if (resultCode.equals(TransactionResponse.SUCCESS_TRANSACTION.getValue()) && !account.activeFaceAuth) {
            clearPushTransactionPreferences();
            accountController.setAccountFaceEnable(account, true);
        }
    }

    private void clearPushTransactionPreferences() {
        // These keys live in the "preferences" SharedPreferences file; apply() writes to disk
        // asynchronously, and the account is enabled right after without waiting for that write.
        SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
        editor.putString("transaction_message", null);
        editor.putString("transactionFace_id", null);
        editor.apply();
    }
}
