/*
 * Single-method callback with no arguments and no return value, for completion notices only.
 */
package net.teldalix.did.voice_auth.transaction.listener;

public interface VoiceAuthenticationFinishRecordingListener {
    void onVoiceAuthenticationFinishRecording();
}
