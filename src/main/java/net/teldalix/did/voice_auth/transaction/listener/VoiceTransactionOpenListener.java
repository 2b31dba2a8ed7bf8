/*
 * Single-method callback that hands implementers a TransactionInfo and expects nothing back.
 */
package net.teldalix.did.voice_auth.transaction.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface VoiceTransactionOpenListener {
    void onVoiceTransactionOpen(TransactionInfo transactionInfo);
}
