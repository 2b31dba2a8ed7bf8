/*
 * Receives Firebase messages for the app. Non-empty data messages go to
 * CommonController.subscribePayload unless the "Notification_Management" preference is false. The
 * deleted-messages and send-error callbacks both obtain a PushAuthController and call
 * sendPushTransactionNotification with null arguments. Each callback sets myContext to the service
 * itself first, because getPushAuthController reads it.
 */
package net.teldalix.did.firebase_service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.push_auth.PushAuthController;

public class FirebaseGCMReceiverService extends FirebaseMessagingService {

    static final String TAG = "DIDPush";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context myContext;
    private PushAuthController pushAuthController;

    public FirebaseGCMReceiverService() {
        super();
    }
    @Override
    public void onDeletedMessages() {
        this.myContext = this;
        // Rebuilt on every call, replacing any controller that onSendError cached.
        this.pushAuthController = getPushAuthController();
        pushAuthController.sendPushTransactionNotification(null, null);
    }

    /**
     * Assembles a new PushAuthController from persistence, device recognition, an encryptor keyed
     * with both fingerprint keys, and an account controller. myContext must be set before the
     * call, or getApplicationContext() on it throws NullPointerException.
     */
    @NonNull
    PushAuthController getPushAuthController() {
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(myContext.getApplicationContext());
        DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(this.myContext).buildDeviceRecognition();
        String secretkey = deviceRecognition.getDeviceFingerprintKey();
        String hs512Key = deviceRecognition.getLegacyFingerprintKey();
        GeneralEncryptor encryptor = EncryptorFactory.getNewEncryptorInstance(myContext, secretkey, hs512Key);
        AccountController accountController = SdkInjector.getSdkInjector(this.myContext).buildAccountController();
        return new PushAuthController(myContext, encryptor, accountController, deviceRecognition, persistence);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // check if payload is ok
        message.getFrom();
        Map<String, String> data = message.getData();
        this.myContext = this;
        // Both preferences and editor are stored in fields.
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        editor = preferences.edit();

        if(!data.isEmpty()){
            // A missing preference counts as enabled, so payloads are delivered by default. An
            // empty data map is ignored whatever the setting.
            if (preferences.getBoolean("Notification_Management", true)){
                CommonController commonController = SdkInjector.getSdkInjector(myContext).buildCommonController();
                commonController.subscribePayload(data);
            }
        }
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        this.myContext = this;
        // Reuses the controller from an earlier call when one exists.
        if (pushAuthController == null) {
            pushAuthController = getPushAuthController();
        }
        pushAuthController.sendPushTransactionNotification(null, null);
    }
}
