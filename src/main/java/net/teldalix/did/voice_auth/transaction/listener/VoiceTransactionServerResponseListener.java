/*
 * Single-method callback that delivers a server response to implementers as a String.
 */
package net.teldalix.did.voice_auth.transaction.listener;

public interface VoiceTransactionServerResponseListener {
    void onVoiceTransactionServerResponse(String response);
}
