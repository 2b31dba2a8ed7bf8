/*
 * Contract for subscribing receivers to an intent action string, sending an action, and
 * unsubscribing a receiver.
 */
package net.teldalix.did.common.events;

import android.content.BroadcastReceiver;

import net.teldalix.did.common.events.receivers.Receiver;

public interface Broadcaster {

    void registerReceiver(Receiver receiver, String intentString);

    void broadcast(String intentString);

    void unregisterReceivers(BroadcastReceiver receiver);

}
