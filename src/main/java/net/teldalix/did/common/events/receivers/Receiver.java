/*
 * Marker interface with no members; LocalBroadcaster casts implementations to BroadcastReceiver.
 */
package net.teldalix.did.common.events.receivers;

public interface Receiver {

}
