// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available here): a message is
// its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * The given map is kept and returned as is; Firebase's RemoteMessage is built from a Bundle or
     * with RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Messages handed over locally carry no sender.
     */
    public String getFrom() {
        return null;
    }
}
