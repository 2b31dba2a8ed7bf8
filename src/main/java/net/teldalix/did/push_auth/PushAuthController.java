/*
 * Turns incoming push transactions and push alerts into system notifications and custom-view
 * callbacks, and sends the user's answer back to a server. Incoming pushes go to static
 * received-listeners. They are also posted as notifications whose tap and button intents carry the
 * transaction as JSON from didtransactionInfoToJSONObject, which JSONObjectToDIDtransactionInfo
 * reads back. A confirm or decline, after an optional fingerprint check, and an alert status share
 * one envelope: the payload JSON is signed with the device private key and AES-encrypted with a
 * fresh key, and that key is RSA-encrypted with the stored DID public key. Shared state lives in
 * Persistence: the client name and registration date select the key files, and flags mark pending
 * custom views, push validity and notification settings.
 */
package net.teldalix.did.push_auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.fingerprint.FingerprintController;
import net.teldalix.did.common.fingerprint.FingerprintListener;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.AdditionalInfo;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.PushAlert;
import net.teldalix.did.firebase_service.payload.TransactionRequest;
import net.teldalix.did.push_auth.alert.CustomPushAlertView;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.alert.listener.PushAlertOpenListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.alert.listener.PushAlertStatusListener;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.task.PushAuthRespondingPushAlertTask;
import net.teldalix.did.push_auth.task.PushAuthRespondingPushTransactionTask;
import net.teldalix.did.push_auth.transaction.CustomPushTransactionView;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.push_auth.transaction.broadcast.ConfirmPushTransactionBroadcast;
import net.teldalix.did.push_auth.transaction.broadcast.DeclinePushTransactionBroadcast;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionActionListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionServerResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dependency comes in through the constructor and is stored as given; notifications,
 * persisted flags and response envelopes all go through these five references.
 */
public class PushAuthController {

    private Context myContext;
    private GeneralEncryptor encryptHelper;
    private PushTransactionServerResponseListener trasactionListener;
    private PushTransactionActionListener pushTransactionActionListener;
    // Static so that the listeners set through PUSH_API also reach the controllers built for
    // each CommonController, which handle the incoming pushes.
    private static PushTransactionReceivedListener pushTransactionReceivedListener;
    private PushTransactionOpenListener pushTransactionOpenListener;
    private static PushAlertReceivedListener pushAlertReceivedListener;
    private PushAlertOpenListener pushAlertOpenListener;
    private PushAlertStatusListener pushAlertStatusListener;
    public CustomPushTransactionView pushTransactionView;
    public CustomPushAlertView pushAlertView;
    /**
     * Starting request codes for the notification button PendingIntents;
     * sendPushTransactionNotification overwrites both with random values right before each use.
     */
    private int confirmRequestCode = 2200;
    private int declineRequestCode = 2201;
    /**
     * The same channel id goes to every NotificationCompat.Builder here and to
     * setNotificationChannel, so on Android O and later the notifications land in the channel
     * created there.
     */
    private String CHANNEL_ID= "TeldaLix_Channel";

    private AccountController accountController;
    private DeviceRecognition deviceRecognition;
    private final Persistence persistence;

    public PushAuthController(Context context, GeneralEncryptor encryptor, AccountController aController, DeviceRecognition aDeviceRecognition, Persistence persistence) {
        this.myContext = context;
        this.encryptHelper = encryptor;
        this.accountController = aController;
        this.deviceRecognition = aDeviceRecognition;
        this.persistence = persistence;
    }

    public void setPushTransactionActionListener(PushTransactionActionListener pushTransactionActionListener) {
        this.pushTransactionActionListener = pushTransactionActionListener;
    }

    public void  setPushAlertOpenListener( PushAlertOpenListener _pushAlertOpenListener) {
        this.pushAlertOpenListener = _pushAlertOpenListener;
    }

    public void setPushAlertStatusListener(PushAlertStatusListener pushAlertStatusListener) {
        this.pushAlertStatusListener = pushAlertStatusListener;
    }

    public void  setPushTransactionOpenListener( PushTransactionOpenListener _pushTransactioNOpenListener) {
        this.pushTransactionOpenListener = _pushTransactioNOpenListener;
    }

    public void setPushTransactionServerResponseListener(PushTransactionServerResponseListener onTransactionListener) {
        this.trasactionListener = onTransactionListener;
    }

    /**
     * Replaces the one listener shared by all instances; setting null turns off forwarding in
     * onReceivePushTransactionNotification.
     */
    public void setReceivePushTransactionListener(PushTransactionReceivedListener pushTransactionReceivedListener) {
        PushAuthController.pushTransactionReceivedListener = pushTransactionReceivedListener;
    }

    public void setReceivePushAlertListener(PushAlertReceivedListener pushAlertReceivedListener) {
        PushAuthController.pushAlertReceivedListener = pushAlertReceivedListener;
    }

   /**
    * These getters return the last value set on this instance, or null if none was set.
    */
   public PushTransactionActionListener getTransactionActionListener (){
        return pushTransactionActionListener;
    }

    public PushAlertOpenListener getPushAlertOpenListener (){
        return pushAlertOpenListener;
    }

    public PushAlertStatusListener getPushAlertStatusListener (){
        return pushAlertStatusListener;
    }

    public PushTransactionOpenListener getPushTransactionOpenListener (){
        return pushTransactionOpenListener;
    }

    /**
     * Does nothing when no listener is registered, so a push that arrives before registration is
     * not queued or replayed.
     */
    public void onReceivePushTransactionNotification(TransactionInfo transactionInfo) {
        if(pushTransactionReceivedListener != null){
            pushTransactionReceivedListener.onPushTransactionReceived(transactionInfo);
        }
    }

    /**
     * Same forwarding rule for alerts, through the static alert listener.
     */
    public void onReceivePushAlertNotification(TransactionInfo transactionInfo) {
        if(pushAlertReceivedListener != null){
            pushAlertReceivedListener.onPushAlertReceived(transactionInfo);
        }
    }

    /**
     * When the persisted push_fingerp_validate_enable flag is true and the device runs Android M
     * or later, the answer waits for the fingerprint result; otherwise the confirmation is sent at
     * once. The flag defaults to false, so an empty store skips the check.
     */
    public void confirmPushTransactionAction(final String transactionId, final String server, final boolean onListener) {
        boolean validateFingerPrint = persistence.get("push_fingerp_validate_enable",false);
        if(validateFingerPrint && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            // The listener is set on the shared FingerprintController before the fingerprint
            // activity is started, so the callback is already in place when the result comes back.
            FingerprintController.getInstance(myContext).setFingerprintListener(new FingerprintListener() {
                @Override
                public void onSuccessFingerprint() {
                    respondingPushTransactionTask(transactionId,true,server, onListener);
                }

                @Override
                public void onFailedFingerprint() {
                    // On failure only a toast is shown and no response is built or sent. The toast
                    // uses the persisted message if one is stored, otherwise the built-in default
                    // text.
                    Toast.makeText(myContext, persistence.get("FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT","<FingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT>") , Toast.LENGTH_SHORT).show();
                }
            });
            FingerprintController.getInstance(myContext).startPushFingerprintActivity();
        }else{
            respondingPushTransactionTask(transactionId,true,server, onListener);
        }
    }

    /**
     * Mirrors confirmPushTransactionAction with authorized set to false, including the fingerprint
     * gate and the toast on failure.
     */
    public void declinePushTransactionAction(final String transactionId, final String server, final boolean onListener) {
        boolean validateFingerPrint = persistence.get("push_fingerp_validate_enable",false);
        if(validateFingerPrint && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            FingerprintController.getInstance(myContext).setFingerprintListener(new FingerprintListener() {
                @Override
                public void onSuccessFingerprint() {
                    respondingPushTransactionTask(transactionId,false,server, onListener);
                }
                @Override
                public void onFailedFingerprint() {
                    Toast.makeText(myContext,persistence.get("FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT","<FingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT>"), Toast.LENGTH_SHORT).show();
                }
            });
            FingerprintController.getInstance(myContext).startPushFingerprintActivity();

        }else{
            respondingPushTransactionTask(transactionId,false,server, onListener);
        }

    }

    /**
     * Makes a fresh random AES key for each response. Without a persisted client name nothing is
     * sent and the caller gets no signal; a missing registration date falls back to 0.
     */
    public void respondingPushAlertStatusTask(String alertMessageId,PushAlertStatus pushAlertStatus, String server) {
        String AESkey  = encryptHelper.generateRandomAESkey();
        String clientName = persistence.get("push_transaction_client_name", null);

        long clientDate = persistence.get("push_transaction_client_registration_date",0L);
        if(clientName!= null){
            buildPushAlertResponseObject(alertMessageId, pushAlertStatus, server, AESkey, clientName, clientDate);
        }
    }

    private void buildPushAlertResponseObject(String alertMessageId, PushAlertStatus pushAlertStatus, String server, String AESkey, String clientName, long clientDate) {
        // The account id names the key files. For client name demo and registration date 42 it is
        // demo-42; with the date unset it becomes demo-0.
        String accountID =String.format("%s-%s" ,clientName,clientDate);
        RSAPublicKey pblDIDKey =   encryptHelper.readRSAPublicKeyFromFile(accountID,"DIDPublicKeyFileName") ;

        RSAPrivateKey prvDeviceKey =  encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

        BusinessRequest pushAlertResponse = new BusinessRequest();

        PushAlert pushAlert = new PushAlert();
        // The alert payload holds the device fingerprint, the status enum name, the alert id and
        // the current time in epoch milliseconds as a string.
        pushAlert.fingerprint = deviceRecognition.getDeviceFingerprint();
        pushAlert.status = pushAlertStatus.name();
        pushAlert.alertMsgId = alertMessageId;
        Date currentDate = new Date();
        pushAlert.date = String.valueOf(currentDate.getTime());

        // Order matters: s is the signature over the plaintext JSON, and only afterwards is m
        // replaced by its AES ciphertext. The receiver must therefore decrypt m with the key from
        // k before it can check s.
        pushAlertResponse.m = new Gson().toJson(pushAlert);
        pushAlertResponse.s = encryptHelper.rsaSigning(pushAlertResponse.m,prvDeviceKey);//Signature
        pushAlertResponse.m = encryptHelper.encryptAESData(pushAlertResponse.m, AESkey);//Message

        // Only the holder of the private key that matches the DID public key can recover the AES
        // key and read m.
        pushAlertResponse.k = encryptHelper.rsaEncrypt(AESkey, pblDIDKey);//Encrypted AES key

        String gsonPushAlertResponse = new Gson().toJson(pushAlertResponse);

        // The envelope is serialized again with Gson and handed, with the server address, to the
        // alert task that sends it.
        GenericTask<String> respondingPushAlertTask = new GenericTask<>(new PushAuthRespondingPushAlertTask(myContext,server,gsonPushAlertResponse));
        respondingPushAlertTask.execute();
    }

    /**
     * Same guard and key handling as respondingPushAlertStatusTask; authorized and onListener pass
     * through unchanged to the request and the task.
     */
    private void respondingPushTransactionTask(String transactionId,boolean authorized, String server, boolean onListener) {
        String AESkey  = encryptHelper.generateRandomAESkey();
        String clientName = persistence.get("push_transaction_client_name", null);

        long clientDate = persistence.get("push_transaction_client_registration_date",0L);
        if(clientName!= null){
            buildPushTransactionResponseObject(transactionId, authorized, server, onListener, AESkey, clientName, clientDate);
        }
    }

    private void buildPushTransactionResponseObject(String transactionId, boolean authorized, String server, boolean onListener, String AESkey, String clientName, long clientDate) {
        String accountID =String.format("%s-%s" ,clientName,clientDate);
        RSAPublicKey pblDIDKey =   encryptHelper.readRSAPublicKeyFromFile(accountID,"DIDPublicKeyFileName") ;

        RSAPrivateKey prvDeviceKey =  encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

        Gson gson = new Gson();

        TransactionRequest transaction = new TransactionRequest();
        transaction.fingerprint =deviceRecognition.getDeviceFingerprint();
        // The decision is sent as the string true or false.
        transaction.authorized =String.valueOf(authorized);
        transaction.transactionId =transactionId;
        transaction.authenticationFactor = "1";
        transaction.additionalInfo = new ArrayList<AdditionalInfo>();
        // Reads back the additional info stored by setPushAuthenticationResponseAdditionalInfo,
        // decrypted and parsed into a map. A null map leaves the list empty, so the request still
        // carries an empty additionalInfo array.
        Map<String, String> map = new Gson().fromJson(encryptHelper.decryptAESData(persistence.get("ADDITIONAL_INFO_PUSH","")), Map.class);
        if (map != null) {
            // Each map entry becomes one key and value pair, in the map's iteration order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                AdditionalInfo additionalInfo = new AdditionalInfo();
                additionalInfo.key = entry.getKey();
                additionalInfo.value = entry.getValue();
                transaction.additionalInfo.add(additionalInfo);
            }
        }

        String transactionjson = gson.toJson(transaction);
        BusinessRequest pushResponse = new BusinessRequest();
        // Here the AES key is wrapped before signing, unlike the alert path, but the envelope ends
        // up the same: k holds the wrapped key, s the plaintext signature and m the ciphertext.
        String encryptKey = encryptHelper.rsaEncrypt(AESkey,pblDIDKey);
        pushResponse.m = transactionjson;
        pushResponse.s = encryptHelper.rsaSigning(pushResponse.m,prvDeviceKey);
        pushResponse.m = encryptHelper.encryptAESData(pushResponse.m,AESkey);
        pushResponse.k = encryptKey;
        String encryptContent = gson.toJson(pushResponse);
        // Besides the encrypted body and the server address, the task gets the server-response
        // listener, the onListener flag and persistence.
        GenericTask<String> respondingPushTransactionTask = new GenericTask<>(new PushAuthRespondingPushTransactionTask(myContext,server,encryptContent,trasactionListener, onListener, persistence));
        respondingPushTransactionTask.execute();
    }

    /**
     * Registering a view sets custom_push_transaction_view_enable. If a transaction arrived while
     * no view was registered and left pending_on_custom_push_transaction set, the new view gets
     * the stored subject and message at once. The pending flag is then cleared, so that delivery
     * happens only once.
     */
    public void setCustomPushTransactionView(CustomPushTransactionView customPushTransactionView){
        this.pushTransactionView = customPushTransactionView;
        persistence.put("custom_push_transaction_view_enable",true);
        boolean isOnCustomOrDefaultViewTransactionView = persistence.get("pending_on_custom_push_transaction",false);
        if(isOnCustomOrDefaultViewTransactionView) {
            String subject = persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
            String message = persistence.get("transaction_message", "");
            pushTransactionView.onPushTransactionView(subject,message);
            persistence.put("pending_on_custom_push_transaction",false);
        }
    }

    /**
     * Returns true after showing the stored subject and message in the registered view, or false
     * when no view is registered.
     */
    public boolean sendCustomPushTransactionView(){
        if(this.pushTransactionView != null){
            String subject = persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
            String message = persistence.get("transaction_message", "");
            pushTransactionView.onPushTransactionView(subject,message);
            return true;
        }
        return false;
    }

    /**
     * Same pending handoff as setCustomPushTransactionView, but with the alert flags; subject and
     * message come from the same keys the transaction view reads.
     */
    public void setCustomPushAlertView(CustomPushAlertView customPushAlertView){
        this.pushAlertView = customPushAlertView;
        persistence.put("custom_push_alert_view_enable",true);
        boolean isOnCustomOrDefaultViewAlertView = persistence.get("pending_on_custom_push_alert",false);
        if(isOnCustomOrDefaultViewAlertView) {
            String subject = persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
            String message = persistence.get("transaction_message", "");
            pushAlertView.onPushAlertView(subject,message);
            persistence.put("pending_on_custom_push_alert",false);
        }
    }

    public boolean sendCustomPushAlertView(){
        if(this.pushAlertView != null){
            String subject = persistence.get(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, "");
            String message = persistence.get("transaction_message", "");
            pushAlertView.onPushAlertView(subject,message);
            return true;
        }
        return false;
    }

    public void sendPushTransactionNotification(String transactionId, TransactionInfo transactionInfo){
        // This timestamp-free id is only a fallback. If transactionInfo is null, the read below throws, is
        // caught, and this value stays.
        int notificationId = (int) System.currentTimeMillis();
        try {
            // The cast keeps only the low 32 bits of the long timestamp, so the id can be
            // negative. Posting with an id already in use makes notify replace the earlier
            // notification.
            notificationId = (int) transactionInfo.timeStamp;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The same JSON text goes into the tap intent and both button intents;
        // JSONObjectToDIDtransactionInfo reads this format back.
        JSONObject jsonObject = didtransactionInfoToJSONObject(transactionInfo);
        String confirmText = persistence.get("confirm_text", "<PushTransactionViewProperties.CONFIRM>");
        String declineText = persistence.get("decline_text","<PushTransactionViewProperties.DECLINE>");
        // An icon value of 0 means none was configured. The small icon then falls back to the app
        // icon, and to a system warning drawable if the package lookup fails. Button icons stay 0
        // when unset.
        int icon = persistence.get("icon_push_notification",0);
        int confirmIcon = persistence.get("push_notification_confirm_icon",0);
        int declineIcon = persistence.get("push_notification_decline_icon",0);
        if(icon==0) {
            PackageManager pm = myContext.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
                icon = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                icon = android.R.drawable.stat_sys_warning;
                e.printStackTrace();
            }
        }
        NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext,CHANNEL_ID);
        mBuilder.setSmallIcon(icon);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(transactionInfo.subjectNotification);
        mBuilder.setContentText(transactionInfo.messageNotification);
        // On Android O and later, a notification built for a channel that does not exist is not
        // shown, so the channel is created before notify.
        setNotificationChannel(mNotificationManager);
        // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        long[] vibrate = {0, 100, 200, 300};
        mBuilder.setVibrate(vibrate);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // The confirm and decline buttons are added unless enable_push_compat_button_action was
        // stored as false.
        boolean enableActionButtons = persistence.get("enable_push_compat_button_action",true);
        if(enableActionButtons) {
            //region Confirm Push Transaction button
            Intent confirmIntent = new Intent(myContext, ConfirmPushTransactionBroadcast.class);
            confirmIntent.putExtra("jsonobject", "" + jsonObject.toString());
            // nextInt(max - min + 1) + min gives inclusive ranges of 2000 to 3000 and 3000 to
            // 4000. Extras do not make two PendingIntents distinct, so a fresh request code per
            // notification keeps FLAG_UPDATE_CURRENT from overwriting the JSON extra on an earlier
            // notification's button.
            confirmRequestCode = generateRandomInt(2000, 3000);
            declineRequestCode = generateRandomInt(3000, 4000);
            PendingIntent pendingIntentConfirm = PendingIntent.getBroadcast(myContext, confirmRequestCode, confirmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //endregion

            //region Decline Push Transaction button
            // Adding buttons
            Intent declineIntent = new Intent(myContext, DeclinePushTransactionBroadcast.class);
            declineIntent.putExtra("jsonobject", "" + jsonObject.toString());
            PendingIntent pendingIntentDecline = PendingIntent.getBroadcast(myContext, declineRequestCode, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //endregion

            mBuilder.addAction(confirmIcon, confirmText, pendingIntentConfirm);
            mBuilder.addAction(declineIcon, declineText, pendingIntentDecline);
        }

        // Tapping opens PushTransactionActivity only when a non-empty transaction id is given, and
        // only then is push_valid set to true. Otherwise the notification has no content intent.
        if(transactionId != null && transactionId.length() > 0){
            persistence.put("push_valid", true);
            Intent resultIntent = new Intent(myContext, PushTransactionActivity.class);
            resultIntent.putExtra("jsonobject",""+jsonObject.toString());

            // notificationId doubles as the request code, so the tap intents of separate
            // notifications stay distinct.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext, notificationId, resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Alert counterpart of sendPushTransactionNotification, without action buttons. Title and text
     * come from the arguments rather than from transactionInfo, and tapping opens
     * PushAlertActivity.
     */
    public void sendPushAlertNotification(String transaction_title, String transaction_message,String transactionId,TransactionInfo transactionInfo){
        int notificationId = (int) System.currentTimeMillis();
        try {
            notificationId = (int) transactionInfo.timeStamp;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Uses its own icon key, icon_push_alert_notification, with the same fallback chain as
        // transaction notifications.
        int icon = persistence.get("icon_push_alert_notification",0);
        if(icon==0) {
            PackageManager pm = myContext.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(myContext.getPackageName(), 0);
                icon = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                icon = android.R.drawable.stat_sys_warning;
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = didtransactionInfoToJSONObject(transactionInfo);
        NotificationManager mNotificationManager =
                (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(myContext,CHANNEL_ID);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(transaction_title);
        mBuilder.setContentText(transaction_message);
        mBuilder.setAutoCancel(true);
        setNotificationChannel(mNotificationManager);
        long[] vibrate = {0, 100, 200, 300};
        mBuilder.setVibrate(vibrate);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        if(transactionId != null && transactionId.length() > 0){
            persistence.put("push_valid",true);
            Intent resultIntent = new Intent(myContext, PushAlertActivity.class);
            resultIntent.putExtra("jsonobject",""+jsonObject.toString());

            PendingIntent contentIntent = PendingIntent.getActivity(myContext, notificationId, resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

     /**
      * Inclusive at both ends: for 2000 and 3000 it returns nextInt(1001) + 2000, which is 2000 to
      * 3000.
      */
     private static int generateRandomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Scans the installed packages with their services and stores in push_security whether any
     * non-system app declares a service guarded by BIND_NOTIFICATION_LISTENER_SERVICE, which lets
     * it read notifications. Packages with no declared services, and system apps, are skipped. The
     * flag is overwritten on each scan, so it turns false again once no such app remains.
     */
    @SuppressLint("WrongConstant")
    public void scanInstalledApps() {
        boolean notificationListenerFound=false;
        List<PackageInfo> packs = myContext.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // Check all the available services for the application
            if ( (p.services == null)
                    ||
                    ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ) {
                // no services
            } else {
                // services available
                // Let's find the required one
                for (ServiceInfo info : p.services) {
                    if (info.permission != null) {
                        // The loop keeps going after a match; the result only records that at
                        // least one was found.
                        if (info.permission.equals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                            // Found a service with permission BIND_NOTIFICATION_LISTENER_SERVICE
                            notificationListenerFound=true;
                        }
                    }
                }
            }
        }
        persistence.put("push_security",notificationListenerFound);
    }

    /**
     * The key names, including MESSAGE and Timestamp, must match the ones
     * JSONObjectToDIDtransactionInfo reads. On a JSONException the keys put so far are kept and
     * the partial object is returned.
     */
    public JSONObject didtransactionInfoToJSONObject(TransactionInfo transactionInfo){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("transactionID",transactionInfo.transactionID);
            jsonObject.put("subject",transactionInfo.subject);
            jsonObject.put("MESSAGE",transactionInfo.message);
            jsonObject.put("urlToResponse",transactionInfo.urlToResponse);
            jsonObject.put("Timestamp",transactionInfo.timeStamp);
            jsonObject.put("account",accountController.accountToJson(transactionInfo.account));
            jsonObject.put("transactionType",transactionInfo.type.getValue());
            jsonObject.put("pushStatus",transactionInfo.status.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * getString, getInt and getLong throw on a missing key, and the exception is caught. Fields
     * read before that key keep their values and the rest stay at TransactionInfo defaults, so
     * callers can get a partly filled object. Fields are read in a different order from the
     * writer, with Timestamp before urlToResponse.
     */
    public TransactionInfo JSONObjectToDIDtransactionInfo(JSONObject jsonObject){
        TransactionInfo transactionInfo = new TransactionInfo();
        try {
            transactionInfo.transactionID = jsonObject.getString("transactionID");
            transactionInfo.subject = jsonObject.getString("subject");
            transactionInfo.message = jsonObject.getString("MESSAGE");
            transactionInfo.timeStamp = jsonObject.getLong("Timestamp");
            transactionInfo.urlToResponse = jsonObject.getString("urlToResponse");
            transactionInfo.type = TransactionInfo.TransactionType.getTransactionType(jsonObject.getInt("transactionType"));
            transactionInfo.account = accountController.jsonToAccount(jsonObject.getString("account"));
            transactionInfo.status = TransactionInfo.TransactionStatus.getDIDStatus(jsonObject.getInt("pushStatus"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transactionInfo;
    }

    /**
     * The map is stored AES-encrypted under ADDITIONAL_INFO_PUSH and attached to every later
     * transaction response until it is replaced. Gson writes a null map as the JSON text null,
     * which parses back to no entries.
     */
    public void setPushAuthenticationResponseAdditionalInfo(Map<String, String> additionalInfo) {
        String info = new Gson().toJson(additionalInfo);

        info = encryptHelper.encryptAESData(info);

        persistence.put("ADDITIONAL_INFO_PUSH", info);
    }

    /**
     * Runs before every notify. Before Android O, channels do not exist and nothing is done;
     * recreating an existing channel keeps the user's settings for it.
     */
    public void setNotificationChannel(NotificationManager mNotificationManager){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "TeldaLixPush", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
