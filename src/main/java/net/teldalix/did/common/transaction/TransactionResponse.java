/*
 * Maps server response codes, held as strings, to outcomes, and marks only SUCCESS_TRANSACTION as
 * successful.
 */
package net.teldalix.did.common.transaction;

import java.util.Locale;

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

public enum TransactionResponse {
    INVALID_DATA("96", false), PARAMETER_MISSING("98", false), SERVICE_ERROR("99", false), TRANSACTION_NOT_AVAILABLE("1002", false), EXPIRED_TRANSACTION("1012", false),
    SUCCESS_TRANSACTION("1020", true), AUTH_FACTOR_NOT_ENABLED("1001", false), CLIENT_BLOCKED_BY_ADMIN("1021", false), CLIENT_BLOCKED_BY_SYS("1022", false);

    public static final String UNKNOWN_RESPONSE_SERVER_CODE_ERROR = "Unknown server code: %s";
    private final String value;
    private final boolean isSuccessful;

    TransactionResponse(String value, boolean isSuccesful) {
        this.value = value;
        this.isSuccessful = isSuccesful;
    }

    public String getValue() {
        return value;
    }

    public boolean isSuccessful() { return this.isSuccessful; }

    /**
     * Scans the constants for an exact string match. A miss, including a null code or a padded
     * form such as "096", is logged with the code formatted into the message and then ends in
     * AssertionError rather than a return value.
     */
    public static TransactionResponse byCode(String code) {
        for (TransactionResponse transactionResponse: values()) {
            if(transactionResponse.getValue().equals(code)) {
                return transactionResponse;
            }
        }

        LogUtils.logWarningWithPriority(TransactionResponse.class.getSimpleName(), "byCode", String.format(Locale.ENGLISH, UNKNOWN_RESPONSE_SERVER_CODE_ERROR, code), LogMessagePriority.NOT_IMPORTANT_AND_URGENT);
        throw new AssertionError();
    }

    /**
     * Converts through String.valueOf, so 1020 becomes "1020" and resolves to SUCCESS_TRANSACTION;
     * unknown numbers throw as above.
     */
    public static TransactionResponse byCode(int code) {
        return byCode(String.valueOf(code));
    }
}
