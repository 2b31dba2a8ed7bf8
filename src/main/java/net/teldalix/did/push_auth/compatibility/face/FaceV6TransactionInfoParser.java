/*
 * Builds a face biometrics TransactionInfo from a BusinessMessage. It fills the same common fields
 * as the authentication parser: id, response URL, texts with the notification fallback, parse
 * timestamp and status NONE. It then sets type BIOMETRICS, copies the face configuration URL from
 * metadata.config, and picks the biometric subtype from the metadata classifier string.
 */
package net.teldalix.did.push_auth.compatibility.face;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.push_auth.compatibility.TransactionInfoParser;

/**
 * FaceV6TransactionInfoParser
 *
 * responsibility: parse the transaction info from payload
 * 6 -> FaceV6TransactionInfoParser
 *
 */
public class FaceV6TransactionInfoParser implements TransactionInfoParser {
    @Override
    public TransactionInfo parserTransactionInfo(BusinessMessage payload, Account account) {
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.account = account;
        transactionInfo.timeStamp = System.currentTimeMillis();
        transactionInfo.transactionID = payload.metadata.id;
        transactionInfo.urlToResponse = payload.metadata.respondTo;
        transactionInfo.subject = payload.payLoad.message.title;
        transactionInfo.message = payload.payLoad.message.body;
        transactionInfo.status = TransactionInfo.TransactionStatus.NONE;
        // Starts as NONE so that a classifier matching neither face string leaves the record
        // without a biometric subtype.
        transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.NONE;
        if (payload.payLoad.notification != null) {
            transactionInfo.subjectNotification = payload.payLoad.notification.title;
            transactionInfo.messageNotification = payload.payLoad.notification.body;
        } else {
            transactionInfo.subjectNotification = payload.payLoad.message.title;
            transactionInfo.messageNotification = payload.payLoad.message.body;
        }
        transactionInfo.type = TransactionInfo.TransactionType.BIOMETRICS;
        // metadata.config is dereferenced unchecked, so face pushes of this version must carry a
        // config block.
        transactionInfo.urlToConfigFaceID = payload.metadata.config.url;
        // The constant is on the left of equals, so a null classifier does not throw;
        // "FACE_ENROLLMENT_REQUEST" gives FACE_ENROLLMENT, while a voice classifier such as
        // "VOICE_ENROLLMENT_REQUEST" keeps NONE.
        if ("FACE_ENROLLMENT_REQUEST".equals(payload.metadata.classifier)){
            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.FACE_ENROLLMENT;
        } else if ("FACE_AUTHENTICATION_REQUEST".equals(payload.metadata.classifier)){
            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.FACE_AUTENTICATION;                }
        return transactionInfo;
    }

}
