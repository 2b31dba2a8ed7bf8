/*
 * Describes one transaction as a mutable record of public fields, with three nested enums that map
 * numeric codes to a status, a transaction kind and a biometric kind. Each enum stores its code
 * and resolves an int back to a constant by scanning values(), so lookup follows the stored code
 * rather than declaration order or ordinal.
 */
package net.teldalix.did.common.transaction;

import net.teldalix.did.common.account.Account;

public class TransactionInfo {

    public String transactionID;
    public Account account;
    public long timeStamp;
    public TransactionType type;
    /**
     * Defaults to an empty string, as gestures defaults to an empty array, so a fresh instance
     * holds no null in these two fields.
     */
    public String channel = "";
    public BiometricTransactionType biometricTransactionType;
    public String message;
    public String subject;
    public TransactionStatus status;
    public String messageNotification;
    public String subjectNotification;
    public String urlToResponse;
    public String transactionOfflineCode;
    public String urlToConfigFaceID;
    public int[] gestures = {};

    /**
     * Codes are not listed in numeric order (2013 comes before 2010, for example), so the lookup
     * below has to match on value.
     */
    public enum TransactionStatus {
        NONE(0),
        PUSH_ALERT_SEEN(2013),
        PUSH_ALERT_SENT(2010),
        PUSH_ALERT_ARRIVED(2012),
        PUSH_ALERT_APPROVED(2014),
        PUSH_ALERT_NOT_SENT(2011),
        PUSH_AUTHENTICATION_CONFIRMED(1010),
        PUSH_AUTHENTICATION_DECLINED(1012),
        PUSH_AUTHENTICATION_PENDING(1011),
        PUSH_AUTHENTICATION_EXPIRED(1013),
        PUSH_AUTHENTICATION_MAX_ATTEMPS(1014),
        PUSH_AUTHENTICATION_FAILED(1015),
        BIOMETRIC_AUTHENTICATION_PROCESS_EXPIRED(1021),
        BIOMETRIC_AUTHENTICATION_SUCCESS(1028),
        BIOMETRIC_AUTHENTICATION_PENDING(1020),
        BIOMETRIC_AUTHENTICATION_NOT_SENT(1027);

        private int value;

        TransactionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the constant whose code equals status and falls back to NONE when none matches:
         * 1011 gives PUSH_AUTHENTICATION_PENDING, while 2015 gives NONE, the same result as 0.
         */
        public static TransactionStatus getDIDStatus(int status) {
            TransactionStatus rta = NONE;

            for (TransactionStatus entity : TransactionStatus.values()) {
                if (entity.getValue() == status) {
                    rta = entity;
                    break;
                }
            }

            return rta;
        }
    }

    public enum TransactionType {
        NONE(0),
        PUSH_AUTHENTICATION(1),
        PUSH_ALERT(2),
        BIOMETRICS(3);

        private int value;

        TransactionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike getDIDStatus, an unmatched code yields null instead of NONE, so
         * getTransactionType(4) returns null and callers must check for it.
         */
        public static TransactionType getTransactionType(int type) {
            TransactionType rta = null;

            for (TransactionType entity : TransactionType.values()) {
                if (entity.getValue() == type) {
                    rta = entity;
                    break;
                }
            }

            return rta;
        }
    }

    public enum BiometricTransactionType {
        NONE(0),
        VOICE_AUTHENTICATION(1),
        FACE_AUTENTICATION(2),
        FACE_LIVENESS_AUTENTICATION(3),
        VOICE_ENROLLMENT(4),
        FACE_ENROLLMENT(5);

        private int value;

        BiometricTransactionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same scan as the other lookups; codes 0 to 5 resolve, and anything else, such as 6,
         * returns null.
         */
        public static BiometricTransactionType getTransactionType(int type) {
            BiometricTransactionType rta = null;

            for (BiometricTransactionType entity : BiometricTransactionType.values()) {
                if (entity.getValue() == type) {
                    rta = entity;
                    break;
                }
            }

            return rta;
        }
    }

}
