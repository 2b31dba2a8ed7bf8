/*
 * Builds a PUSH_ALERT TransactionInfo from a verified business message: identifiers and the reply
 * URL come from metadata, subject and body from the payload message, and the account is the one
 * whose keys verified the message.
 */
package net.teldalix.did.push_auth.compatibility.alert;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;

public class AlertV6TransactionInfoParser implements TransactionInfoParser{
    @Override
    public TransactionInfo parserTransactionInfo(BusinessMessage businessMessage, Account account) {
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.account = account;
        // Time of parsing on the device, not a time carried in the message.
        transactionInfo.timeStamp = System.currentTimeMillis();
        transactionInfo.transactionID = businessMessage.metadata.id;
        transactionInfo.urlToResponse = businessMessage.metadata.respondTo;
        // metadata, payLoad and payLoad.message must be non-null, or these reads throw
        // NullPointerException.
        transactionInfo.subject = businessMessage.payLoad.message.title;
        transactionInfo.message = businessMessage.payLoad.message.body;
        transactionInfo.status = TransactionInfo.TransactionStatus.NONE;
        transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
        // Without a separate notification block, the notification text falls back to the message
        // title and body.
        if (businessMessage.payLoad.notification != null) {
            transactionInfo.subjectNotification = businessMessage.payLoad.notification.title;
            transactionInfo.messageNotification = businessMessage.payLoad.notification.body;
        } else {
            transactionInfo.subjectNotification = businessMessage.payLoad.message.title;
            transactionInfo.messageNotification = businessMessage.payLoad.message.body;
        }
        transactionInfo.type = TransactionInfo.TransactionType.PUSH_ALERT;
        return transactionInfo;
    }
}
