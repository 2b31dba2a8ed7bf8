/*
 * Callback interface whose single method receives one response string.
 */
package net.teldalix.did.voice_auth.registration.listener;

public interface VoiceRegistrationServerResponseListener {
    void onVoiceRegistrationServerResponse(String response);
}
