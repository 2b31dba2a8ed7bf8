/*
 * Callback interface with one no-argument method, for a single event.
 */
package net.teldalix.did.voice_auth.registration.listener;

public interface VoiceRegistrationFinishRecordingListener {

    public void onVoiceRegistrationFinishRecording();

}
