/*
 * Builds a push-authentication TransactionInfo from a received BusinessMessage and the account it
 * is for. The transaction id and response URL come from the metadata, and subject and message come
 * from the message block. The notification texts come from the notification block when present,
 * otherwise from the message block. Each call returns a new record stamped with the parse time,
 * status NONE and biometric type NONE.
 */
package net.teldalix.did.push_auth.compatibility.auth;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;

/**
 * AuthV6TransactionInfoParser
 *
 * responsibility: parse the transaction info from payload
 * 6, 7 -> AuthV6TransactionInfoParser
 *
 */
public class AuthV6TransactionInfoParser implements TransactionInfoParser {
    @Override
    public TransactionInfo parserTransactionInfo(BusinessMessage payload, Account account) {
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.account = account;
        // The timestamp is the moment of parsing in epoch milliseconds, not a time carried by the
        // payload.
        transactionInfo.timeStamp = System.currentTimeMillis();
        // payload.metadata and payload.payLoad.message are dereferenced without checks, so both
        // must be present or a NullPointerException is thrown.
        transactionInfo.transactionID = payload.metadata.id;
        transactionInfo.urlToResponse = payload.metadata.respondTo;
        transactionInfo.subject = payload.payLoad.message.title;
        transactionInfo.message = payload.payLoad.message.body;
        transactionInfo.status = TransactionInfo.TransactionStatus.NONE;
        transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
        // Without a notification block the message texts are reused; for example, a payload with
        // only message title "Login" shows "Login" as both subject and notification subject.
        if (payload.payLoad.notification != null) {
            transactionInfo.subjectNotification = payload.payLoad.notification.title;
            transactionInfo.messageNotification = payload.payLoad.notification.body;
        } else {
            transactionInfo.subjectNotification = payload.payLoad.message.title;
            transactionInfo.messageNotification = payload.payLoad.message.body;
        }
        transactionInfo.type = TransactionInfo.TransactionType.PUSH_AUTHENTICATION;
        return transactionInfo;
    }
}
