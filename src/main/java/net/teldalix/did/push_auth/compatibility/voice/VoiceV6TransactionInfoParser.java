/*
 * Builds a voice biometrics TransactionInfo from a BusinessMessage for the account it targets. It
 * copies the id and response URL from metadata and the subject and message from the message block.
 * The notification texts come from the notification block when present, otherwise from the message
 * texts. It stamps the parse time, sets status NONE and type BIOMETRICS, and picks the voice
 * subtype from the classifier. No face configuration URL is read, so voice pushes need no config
 * block.
 */
package net.teldalix.did.push_auth.compatibility.voice;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;

/**
 * VoiceV6TransactionInfoParser
 *
 * responsibility: parse the transaction info from payload
 * 6, 7 -> VoiceV6TransactionInfoParser
 *
 */
public class VoiceV6TransactionInfoParser implements TransactionInfoParser {
    @Override
    public TransactionInfo parserTransactionInfo(BusinessMessage payload, Account account) {
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.account = account;
        // Epoch milliseconds at parse time, so two parses of the same payload get different
        // timestamps.
        transactionInfo.timeStamp = System.currentTimeMillis();
        transactionInfo.transactionID = payload.metadata.id;
        transactionInfo.urlToResponse = payload.metadata.respondTo;
        transactionInfo.subject = payload.payLoad.message.title;
        transactionInfo.message = payload.payLoad.message.body;
        transactionInfo.status = TransactionInfo.TransactionStatus.NONE;
        // Stays NONE unless the classifier below matches a voice string exactly.
        transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
        // A missing notification block is allowed; the message title and body then serve as the
        // notification texts.
        if (payload.payLoad.notification != null) {
            transactionInfo.subjectNotification = payload.payLoad.notification.title;
            transactionInfo.messageNotification = payload.payLoad.notification.body;
        } else {
            transactionInfo.subjectNotification = payload.payLoad.message.title;
            transactionInfo.messageNotification = payload.payLoad.message.body;
        }
        transactionInfo.type = TransactionInfo.TransactionType.BIOMETRICS;
        // Constant-first equals tolerates a null classifier; "VOICE_AUTHENTICATION_REQUEST" gives
        // VOICE_AUTHENTICATION, while a face classifier leaves the subtype NONE.
        if ("VOICE_ENROLLMENT_REQUEST".equals(payload.metadata.classifier)){
            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.VOICE_ENROLLMENT;
        } else if ("VOICE_AUTHENTICATION_REQUEST".equals(payload.metadata.classifier)){
            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.VOICE_AUTHENTICATION;
        }
        return transactionInfo;
    }

}
