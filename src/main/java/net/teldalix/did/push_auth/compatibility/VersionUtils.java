/*
 * Detects the message protocol version, 6 or 7, from a business message or a stored transaction,
 * and maps a version to its config service media-type header string.
 */
package net.teldalix.did.push_auth.compatibility;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;

public class VersionUtils {

    public static int getVersion(BusinessMessage businessMessage) {
        int version = 6;
        // Version 7 needs both gestures and channel present; if either is null, the result is 6.
        if (businessMessage.metadata.gestures != null && businessMessage.metadata.channel != null) {
            version = 7;
        }

        return version;
    }

    public static int getVersion(TransactionInfo transactionInfo) {
        int version = 6;
        // Null gestures or channel throw NullPointerException; an empty gestures array or an empty
        // channel yields 6.
        if (transactionInfo.gestures.length > 0 && !transactionInfo.channel.isEmpty()) {
            version = 7;
        }
        return version;
    }

    public static String retrieveConfigServiceHeader(int version) {
        String header;
        switch (version) {
            case 6:
                header = "application/vnd.detectid.v6";
                break;
            case 7:
                header = "application/vnd.detectid.v7+json";
                break;
            default:
                // Unknown versions give an empty header rather than an exception.
                header = "";
                break;
        }
        return header;
    }
}
