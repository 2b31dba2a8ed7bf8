// Stand-in for Firebase's FirebaseInstanceId (not available here): one process-wide push
// token that stays the same until refreshToken() makes a new one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null here; Firebase's getToken() returns null until a token is available.
        return token;
    }

    public synchronized String refreshToken() {
        token = UUID.randomUUID().toString();
        return token;
    }
}
