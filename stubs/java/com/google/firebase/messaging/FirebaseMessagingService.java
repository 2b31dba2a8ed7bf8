// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not available here).
// A plain Service: whoever delivers a message (a test, the example) builds a RemoteMessage
// from a data map and calls onMessageReceived, as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
