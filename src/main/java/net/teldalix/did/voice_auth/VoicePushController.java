/*
 * Posts the system notifications that invite the user to enroll or authenticate; tapping one opens
 * an activity with the transaction attached as JSON. getInstance returns one shared instance built
 * with the voice activities, the "voice" prefix for intent extras and the voice icon keys; the
 * protected constructor lets a subclass supply other values. Both send methods follow the same
 * steps: choose the icon from shared preferences, build the notification, make sure the channel
 * exists, attach the tap intent only when the transaction has an ID, then post it.
 */
package net.teldalix.did.voice_auth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;

public class VoicePushController {

    private Context myContext;
    private SharedPreferences preferences;
    /**
     * Both notification kinds post to this one channel, which setNotificationChannel creates under
     * the same ID on Android 8.0 and later.
     */
    private String CHANNEL_ID = "TeldaLix_Channel";
    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking in createInstance's first check.
     */
    private static volatile VoicePushController INSTANCE = null;
    public static final String VOICE_PUSH_VALID_SP = "voice_push_valid";
    private Class<?> registrationActivity;
    private Class<?> authenticationActivity;
    /**
     * Prefix for the intent extra keys; "voice" yields voice_enrollment_object and
     * voice_authentication_object.
     */
    private String factor;
    private String registrationIconKey;
    private String authenticationIconKey;

    /**
     * The context is used only by the call that creates the instance; later calls ignore the
     * context they pass and return the first instance.
     */
    public static VoicePushController getInstance(Context context) {

        createInstance(context);
        return INSTANCE;
    }

    private static void createInstance(Context context){

        // Double-checked locking: the unlocked check skips synchronization once the instance
        // exists, and the second check inside the lock stops two racing threads from each building
        // one.
        if (INSTANCE == null) {
            synchronized (VoicePushController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VoicePushController(context);
                }
            }
        }
    }

    private VoicePushController(Context context){
        this(context, VoiceRegistrationActivity.class, VoiceTransactionActivity.class, "voice",
                "icon_voice_notification", "icon_voice_authentication_notification");
    }

    /**
     * The face notifications are the same with their own activities, extras ("face_enrollment_object",
     * "face_authentication_object") and icons.
     */
    protected VoicePushController(Context context, Class<?> registrationActivity, Class<?> authenticationActivity,
                                  String factor, String registrationIconKey, String authenticationIconKey){
        myContext = context;
        // This is the same "preferences" file that VoiceAuthenticationAPI writes, so icon
        // resources set through its view properties are read here.
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        this.registrationActivity = registrationActivity;
        this.authenticationActivity = authenticationActivity;
        this.factor = factor;
        this.registrationIconKey = registrationIconKey;
        this.authenticationIconKey = authenticationIconKey;
    }

    public void sendVoiceRegistrationNotification(TransactionInfo didTransactionInfo) {

        //Send a notification
        int icon_ = preferences.getInt(registrationIconKey,0);

        if (icon_ == 0){
            PackageManager pm = myContext.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo( myContext.getPackageName(), 0);
                icon_ = ai.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                // If the package lookup fails, a system warning icon is used, because a
                // notification needs a valid small icon to be posted.
                icon_ = android.R.drawable.stat_sys_warning;
                e.printStackTrace();
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext, CHANNEL_ID);

        mBuilder.setSmallIcon(icon_);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(didTransactionInfo.subjectNotification);
        mBuilder.setContentText(didTransactionInfo.messageNotification);
        setNotificationChannel(mNotificationManager);

        // The pattern alternates wait and vibrate times in milliseconds: wait 0, vibrate 100, wait
        // 200, vibrate 300.
        long[] v = {0, 100, 200, 300};
        mBuilder.setVibrate(v);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Without a non-empty transaction ID no tap intent is attached; the notification still
        // shows, but tapping it opens nothing.
        if ((didTransactionInfo.transactionID != null) &&
                (didTransactionInfo.transactionID.length() > 0)) {

            Gson gson = new Gson();
            String json_transaction = gson.toJson(didTransactionInfo, TransactionInfo.class);
            Intent resultIntent = new Intent(myContext, registrationActivity);
            resultIntent.putExtra(factor + "_enrollment_object", json_transaction);

            // The time-based request code keeps each PendingIntent distinct. Extras are not part
            // of Intent matching, so a repeated code for the same activity would reuse an earlier
            // PendingIntent along with its old transaction JSON.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext, (int)System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }
        // The clock is read again for the notification ID, so it need not equal the request code;
        // a new ID posts a separate notification instead of replacing an earlier one.
        mNotificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
    }

    public void sendVoiceAuthenticationNotification(TransactionInfo didTransactionInfo){

        // A time-based fallback that is replaced just below by the transaction's timeStamp
        // narrowed to int; the catch keeps the fallback if reading timeStamp throws.
        int idnotify = (int)System.currentTimeMillis();

        try {
            idnotify = (int)didTransactionInfo.timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Send a notification
        int icon_ = preferences.getInt(authenticationIconKey,0);

        if (icon_ == 0){
            PackageManager pm = myContext.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo( myContext.getPackageName(), 0);
                icon_ = ai.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                icon_ = android.R.drawable.stat_sys_warning;
                e.printStackTrace();
            }
        }
        NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext, CHANNEL_ID);

        mBuilder.setSmallIcon(icon_);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(didTransactionInfo.subjectNotification);
        mBuilder.setContentText(didTransactionInfo.messageNotification);

        setNotificationChannel(mNotificationManager);

        long[] v = {0, 100, 200, 300};
        mBuilder.setVibrate(v);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        if ((didTransactionInfo.transactionID != null) &&
                (didTransactionInfo.transactionID.length() > 0)) {

            Gson gson = new Gson();
            String json_transaction = gson.toJson(didTransactionInfo, TransactionInfo.class);
            Intent resultIntent = new Intent(myContext, authenticationActivity);
            resultIntent.putExtra(factor + "_authentication_object", json_transaction);

            // The request code equals the notification ID, so two notifications with the same
            // timeStamp share one PendingIntent, and with flags 0 the earlier one keeps its
            // original extras.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnotify, resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }

        // idnotify allows the notification to be updated later on.
        mNotificationManager.notify(idnotify, mBuilder.build());
    }

    public void setNotificationChannel(NotificationManager mNotificationManager){

        // Channels exist only from Android 8.0 (API 26). Creating a channel whose ID already
        // exists does not add a second one, so calling this before every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = null;

            notificationChannel = new NotificationChannel(CHANNEL_ID, "TeldaLixPush", NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
