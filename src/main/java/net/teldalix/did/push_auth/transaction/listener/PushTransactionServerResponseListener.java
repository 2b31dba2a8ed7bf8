/*
 * One callback; the answer's response code reaches it as a plain String.
 */
package net.teldalix.did.push_auth.transaction.listener;

/**
 * Listener that gets the server response code of a push transaction answer
 */
public interface PushTransactionServerResponseListener {

    void onPushTransactionServerResponse(String response);
}
