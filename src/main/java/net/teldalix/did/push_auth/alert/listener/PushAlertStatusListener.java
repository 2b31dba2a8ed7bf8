/*
 * Two callbacks with no arguments, so implementers are not told which alert changed.
 */
package net.teldalix.did.push_auth.alert.listener;

/**
 * Listener notified when a push alert is seen or approved
 */
public interface PushAlertStatusListener {

    void onSeenPushAlert();

    void onAprovePushAlert();
}
