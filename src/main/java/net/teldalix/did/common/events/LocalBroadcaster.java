/*
 * Process-wide Broadcaster backed by LocalBroadcastManager, so intents stay inside the app.
 * getInstance lazily creates one shared instance under a synchronized method; every later call
 * returns it regardless of the context passed.
 */
package net.teldalix.did.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.teldalix.did.common.events.receivers.Receiver;

public class LocalBroadcaster implements Broadcaster {
    private static Broadcaster instance = null;
    private final LocalBroadcastManager localBroadcastManager;


    //Singleton
    public static Broadcaster getInstance(Context myContext) {
        createInstance(myContext);
        return instance;
    }

    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context);
        }
    }

    private LocalBroadcaster(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void registerReceiver(Receiver receiver, String intentString) {
        // The cast requires each Receiver passed in to also be a BroadcastReceiver, as the
        // receivers in this package are; otherwise a ClassCastException is thrown.
        localBroadcastManager.registerReceiver((BroadcastReceiver) receiver, new IntentFilter(intentString));
    }

    @Override
    public void broadcast(String intentString) {
        // The intent carries only the action string and no extras, so receivers learn nothing
        // beyond which event fired.
        Intent intent = new Intent(intentString);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void unregisterReceivers(BroadcastReceiver receiver) {
        if (receiver != null){
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
