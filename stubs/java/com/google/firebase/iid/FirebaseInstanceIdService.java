// Stand-in for Firebase's FirebaseInstanceIdService (not available here). A plain Service;
// after FirebaseInstanceId.refreshToken() the caller starts it and calls onTokenRefresh, as
// Firebase would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
