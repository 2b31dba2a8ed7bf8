/*
 * Callback pair for the success or failure of a server configuration request.
 */
package net.teldalix.did.face_auth.registration.listener;

public interface FaceIDReceiveConfig {
    void onReceiveServerConfig();
    void onErrorServerConfig();
}
