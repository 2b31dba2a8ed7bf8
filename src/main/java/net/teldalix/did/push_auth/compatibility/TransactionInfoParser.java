/*
 * Converts a decrypted, signature-checked business message and the account whose keys verified it
 * into a TransactionInfo.
 */
package net.teldalix.did.push_auth.compatibility;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;

public interface TransactionInfoParser {
    TransactionInfo parserTransactionInfo(BusinessMessage businessMessage, Account account);
}
