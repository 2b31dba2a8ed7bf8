package net.teldalix.did.face_auth;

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
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;

/**
 * Lazily created singleton that posts face registration and authentication notifications. Both use
 * the icon stored under "icon_face_notification" in the shared "preferences" file, else the app icon.
 */
public class FacePushController {

    private Context myContext;
    private SharedPreferences preferences;
    private String CHANNEL_ID = "TeldaLix_Channel";
    private static FacePushController INSTANCE = null;

    public static FacePushController getInstance(Context context) {

        createInstance(context);
        return INSTANCE;
    }

    private static void createInstance(Context context){

        // Only the first context passed is kept. Later calls ignore their argument and return the
        // existing instance.
        if (INSTANCE == null) {
            synchronized (FacePushController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacePushController(context);
                }
            }
        }
    }

    private FacePushController(Context context){
        myContext = context;
        preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
    }

    public void sendFaceRegistrationNotification(TransactionInfo didTransactionInfo) {

        //Send a notification
        int icon_ = preferences.getInt("icon_face_notification",0);

        // 0 means no icon was configured, so the application's own icon is used.
        if (icon_ == 0){
            PackageManager pm = myContext.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo( myContext.getPackageName(), 0);
                icon_ = ai.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                icon_ = 17301642;
                e.printStackTrace();
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(myContext, CHANNEL_ID);

        mBuilder.setSmallIcon(icon_);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(didTransactionInfo.subjectNotification);
        mBuilder.setContentText(didTransactionInfo.messageNotification);
        // On Android O and later, the channel must exist before notify. Otherwise the notification
        // is not shown.
        setNotificationChannel(mNotificationManager);

        long[] v = {0, 100, 200, 300};
        mBuilder.setVibrate(v);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Without a transaction ID no content intent is set, so tapping the notification opens
        // nothing.
        if ((didTransactionInfo.transactionID != null) &&
                (didTransactionInfo.transactionID.length() > 0)) {

            Gson gson = new Gson();
            String json_transaction = gson.toJson(didTransactionInfo, TransactionInfo.class);
            Intent resultIntent = new Intent(myContext, FaceRegistrationActivity.class);
            // The whole transaction travels in the extra as JSON of TransactionInfo.
            resultIntent.putExtra("face_enrollment_object", json_transaction);

            // A time-based request code keeps PendingIntents apart. With flags 0, a matching
            // existing one would be returned with its old extras.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext, (int)System.currentTimeMillis(), resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }
        // The id is computed separately from the request code. Each registration notification is
        // added rather than replacing an earlier one.
        mNotificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
    }

    public void sendFaceAuthenticationNotification(TransactionInfo didTransactionInfo){

        // The time-based id is the fallback if reading timeStamp throws. The cast to int truncates
        // the long value.
        int idnotify = (int)System.currentTimeMillis();

        try {
            idnotify = (int)didTransactionInfo.timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Send a notification
        int icon_ = preferences.getInt("icon_face_notification",0);

        if (icon_ == 0){
            PackageManager pm = myContext.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo( myContext.getPackageName(), 0);
                icon_ = ai.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                icon_ = 17301642;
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
            Intent resultIntent = new Intent(myContext, FaceAuthenticationActivity.class);
            resultIntent.putExtra("face_authentication_object", json_transaction);

            // The same id serves as request code and notification id. Two transactions with equal
            // timestamps share both.
            PendingIntent contentIntent = PendingIntent.getActivity(myContext, idnotify, resultIntent, 0);
            mBuilder.setContentIntent(contentIntent);
        }

        // idnotify allows the notification to be updated later on.
        mNotificationManager.notify(idnotify, mBuilder.build());
    }

    /**
     * Does nothing below Android O. It runs before every notification, and re-creating a channel
     * with an existing ID does not add a second channel.
     */
    public void setNotificationChannel(NotificationManager mNotificationManager){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = null;

            notificationChannel = new NotificationChannel(CHANNEL_ID, "TeldaLixPush", NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
