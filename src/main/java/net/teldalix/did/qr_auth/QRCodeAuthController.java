/*
 * Parses a scanned QR string as a JSON map and hands it to PushManager for decryption. The result
 * is kept only if it belongs to the account the caller scanned for. An accepted transaction is
 * written to Persistence, reported to the scan listener and, by default, shown in
 * QRCodeTransactionActivity; anything else ends in a toast and the INVALID_DATA code. Confirm and
 * decline later read the stored client name and registration date back to find the account's key
 * files, so a scan must have been accepted before an answer can be sent. Answers are built, signed
 * and encrypted here, then handed to TransactionTaskQR to run in the background.
 */
package net.teldalix.did.qr_auth;

import static net.teldalix.did.qr_auth.QRCodeAuthenticationPreferences.*;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.fingerprint.FingerprintController;
import net.teldalix.did.common.fingerprint.FingerprintListener;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionResponse;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.dependencyinjection.components.SdkComponent;
import net.teldalix.did.firebase_service.payload.AdditionalInfo;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.TransactionRequest;
import net.teldalix.did.push_auth.compatibility.PushHandler;
import net.teldalix.did.push_auth.compatibility.PushManager;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;
import net.teldalix.did.qr_auth.transaction.TransactionTaskQR;

/**
 * Turns a scanned QR code into the transaction of an account and answers it to the server. The
 * code carries the envelope of a push payload ({k, m, s}), so it is decrypted and parsed as a push.
 */
public class QRCodeAuthController {

    /**
     * Used for toasts, the fingerprint controller and starting the activity; it need not be an
     * Activity, since the start adds FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context myContext;
    /**
     * The same encryptor is passed to pushManager, so payload decryption and answer encryption
     * share it.
     */
    private final GeneralEncryptor encryptHelper;
    private final DeviceRecognition deviceRecognition;
    /**
     * Holds both the settings read here and the transaction values a scan leaves for its answer.
     */
    private final Persistence persistence;
    private final PushManager pushManager;
    /**
     * All three listeners are optional: each is checked for null before use, except
     * transactionResponseListener, which is handed to TransactionTaskQR as it is.
     */
    private QRCodeTransactionServerResponseListener transactionResponseListener;
    private QRCodeTransactionActionListener transactionActionListener;
    private QRCodeScanTransactionListener scanTransactionListener;

    /**
     * Every collaborator comes from the SDK injector of this context; the PushManager is owned by
     * this controller alone, and each scan sets a new handler on it.
     */
    public QRCodeAuthController(Context context) {
        this.myContext = context;
        SdkComponent injector = SdkInjector.getSdkInjector(context);
        this.encryptHelper = injector.buildGeneralEncryptor();
        this.deviceRecognition = injector.buildDeviceRecognition();
        this.persistence = injector.buildPersistence();
        this.pushManager = new PushManager(context, injector.buildAccountController(), injector.buildRegistrationController(), encryptHelper);
    }

    public void setQRCodeTransactionServerResponseListener(QRCodeTransactionServerResponseListener transactionResponseListener) {
        this.transactionResponseListener = transactionResponseListener;
    }

    public void setQRCodeTransactionActionListener(QRCodeTransactionActionListener transactionActionListener) {
        this.transactionActionListener = transactionActionListener;
    }

    public QRCodeTransactionActionListener getQRCodeTransactionActionListener() {
        return transactionActionListener;
    }

    public void setQRCodeScanTransactionListener(QRCodeScanTransactionListener scanTransactionListener) {
        this.scanTransactionListener = scanTransactionListener;
    }

    /**
     * A code that is not a payload, or that only another account's keys open, is reported as
     * INVALID_DATA (96).
     */
    public void QRAuthenticationProcess(final Account account, String qrCodeValue) {
        // Text that Gson cannot read as a map of strings throws JsonParseException, and a payload
        // PushManager rejects throws PushVersionException; both end in onUnreadableQRCode, while
        // any other exception reaches the caller.
        try {
            Map<String, String> payload = new Gson().fromJson(qrCodeValue, new TypeToken<Map<String, String>>() {}.getType());
            // setHandler returns the manager, so a handler bound to this call's account is in
            // place before processPayLoad runs.
            pushManager.setHandler(new PushHandler() {
                @Override
                public void managePush(TransactionInfo transactionInfo) {
                    // Accounts are matched by registration date alone. A code for another account
                    // of this device, say with date 5 while the scanning account has 7, is
                    // reported as unreadable.
                    if (transactionInfo.account.registrationDate == account.registrationDate) {
                        onQRCodeTransaction(transactionInfo);
                    } else {
                        onUnreadableQRCode();
                    }
                }
            }).processPayLoad(payload);
        } catch (PushVersionException | JsonParseException e) {
            onUnreadableQRCode();
        }
    }

    /**
     * Storing comes first, so the scan listener and the activity, both called afterwards, find the
     * values already saved. Each accepted scan overwrites the previous values, so an answer always
     * uses the account of the latest accepted scan.
     */
    private void onQRCodeTransaction(TransactionInfo transactionInfo) {
        // The keys QRCodeTransactionActivity shows and the answer reads its account from.
        persistence.put(QR_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
        persistence.put(QR_TRANSACTION_MESSAGE_SP, transactionInfo.message);
        persistence.put(QR_TRANSACTION_ID_SP, transactionInfo.transactionID);
        persistence.put(TARGET_URL_SP, transactionInfo.urlToResponse);
        persistence.put(OFFLINE_CODE_SP, transactionInfo.transactionOfflineCode);
        persistence.put(QR_TRANSACTION_CLIENT_NAME_SP, transactionInfo.account.organizationName);
        persistence.put(QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, transactionInfo.account.registrationDate);
        if (scanTransactionListener != null) {
            scanTransactionListener.onScanQRCodeTransaction(transactionInfo);
        }
        // The dialog is on by default. With the setting false, only the scan listener learns of
        // the transaction, and the host answers through confirmPushTransaction or
        // declinePushTransaction.
        if (persistence.get(SHOW_QR_TRANSACTION_DIALOG_SP, true)) {
            Intent intent = new Intent(myContext, QRCodeTransactionActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(intent);
        }
    }

    /**
     * The two outputs are independent: the toast follows the alerts setting, which is on by
     * default, and the listener, when set, always gets INVALID_DATA's value.
     */
    private void onUnreadableQRCode() {
        if (persistence.get(SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP, true)) {
            Toast.makeText(myContext, new QRCodeTransactionViewProperties(myContext).SERVER_RESPONSE_CODE_96, Toast.LENGTH_SHORT).show();
        }
        if (transactionResponseListener != null) {
            transactionResponseListener.onQRCodeTransactionResponse(TransactionResponse.INVALID_DATA.getValue());
        }
    }

    /**
     * Confirm and decline differ only in the authorized flag. server is the address the answer
     * goes to, and the values stored by the last accepted scan supply the account.
     */
    public void confirmPushTransaction(String transactionId, String server) {
        answerTransaction(transactionId, true, server);
    }

    public void declinePushTransaction(String transactionId, String server) {
        answerTransaction(transactionId, false, server);
    }

    /**
     * With the QR fingerprint setting on and API level 23 or later, the answer waits for a
     * fingerprint match; otherwise it is sent at once. A failed match only shows a toast: nothing
     * is sent and no listener is told.
     */
    private void answerTransaction(final String transactionId, final boolean authorized, final String server) {
        if (persistence.get("qr_fingerp_validate_enable", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener is set on the shared FingerprintController before its activity starts,
            // so the result has somewhere to go.
            FingerprintController.getInstance(myContext).setFingerprintListener(new FingerprintListener() {
                @Override
                public void onSuccessFingerprint() {
                    respondingQRTransactionTask(transactionId, authorized, server);
                }

                @Override
                public void onFailedFingerprint() {
                    Toast.makeText(myContext, persistence.get("FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT", "<FingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT>"), Toast.LENGTH_SHORT).show();
                }
            });
            FingerprintController.getInstance(myContext).startQRFingerprintActivity();
        } else {
            respondingQRTransactionTask(transactionId, authorized, server);
        }
    }

    private void respondingQRTransactionTask(String transactionId, boolean authorized, String server) {
        String clientName = persistence.get(QR_TRANSACTION_CLIENT_NAME_SP, null);
        long clientDate = persistence.get(QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP, 0L);
        // No accepted scan has stored a client name yet, so the method returns without sending
        // anything and without telling any listener.
        if (clientName == null) {
            return;
        }
        // For example, client Bank with date 1 gives Bank-1, the ID under which the account's DID
        // public key and device private key files are read.
        String accountID = String.format("%s-%s", clientName, clientDate);
        RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
        RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
        Gson gson = new Gson();

        TransactionRequest transaction = new TransactionRequest();
        transaction.fingerprint = deviceRecognition.getDeviceFingerprint();
        // Sent as the text true or false, not as a JSON boolean.
        transaction.authorized = String.valueOf(authorized);
        transaction.transactionId = transactionId;
        transaction.authenticationFactor = "1";
        transaction.additionalInfo = new ArrayList<AdditionalInfo>();
        // The pairs stored by setQRAuthenticationResponseAdditionalInfo go with every answer until
        // they are replaced; when map is null, the answer carries an empty additionalInfo list.
        Map<String, String> map = gson.fromJson(encryptHelper.decryptAESData(persistence.get(ADDITIONAL_INFO, "")), Map.class);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                AdditionalInfo additionalInfo = new AdditionalInfo();
                additionalInfo.key = entry.getKey();
                additionalInfo.value = entry.getValue();
                transaction.additionalInfo.add(additionalInfo);
            }
        }

        // Signed over the JSON before m becomes its AES ciphertext.
        String AESkey = encryptHelper.generateRandomAESkey();
        // k carries a fresh AES key under the DID public key, m the JSON under that AES key, and s
        // the device signature over the plain JSON, so a receiver must decrypt m before it can
        // check s.
        BusinessRequest qrResponse = new BusinessRequest();
        qrResponse.m = gson.toJson(transaction);
        qrResponse.s = encryptHelper.rsaSigning(qrResponse.m, prvDeviceKey);
        qrResponse.m = encryptHelper.encryptAESData(qrResponse.m, AESkey);
        qrResponse.k = encryptHelper.rsaEncrypt(AESkey, pblDIDKey);
        // The JSON envelope and the server address travel as a two-item list;
        // transactionResponseListener is passed along as it is, even when null.
        new GenericTask<>(new TransactionTaskQR(myContext, Arrays.asList(gson.toJson(qrResponse), server), transactionResponseListener)).execute();
    }

    /**
     * The stored map outlasts this call: every later answer decrypts and attaches it, and a new
     * call replaces the whole map.
     */
    public void setQRAuthenticationResponseAdditionalInfo(Map<String, String> additionalInfoMap) {
        // Stored encrypted with the device key; respondingQRTransactionTask decrypts it.
        persistence.put(ADDITIONAL_INFO, encryptHelper.encryptAESData(new Gson().toJson(additionalInfoMap)));
    }
}
