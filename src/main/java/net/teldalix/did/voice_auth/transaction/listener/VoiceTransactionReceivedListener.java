/*
 * Single-method callback with the same TransactionInfo-in, void-out shape as the open listener.
 */
package net.teldalix.did.voice_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface VoiceTransactionReceivedListener {
    void onVoiceTransactionReceivedListener(TransactionInfo transactionInfo);
}
