/*
 * Callback that receives each parsed transaction from PushManager.processPayLoad.
 */
package net.teldalix.did.push_auth.compatibility;

import net.teldalix.did.common.transaction.TransactionInfo;

public interface PushHandler {
    void managePush(TransactionInfo transactionInfo);
}
