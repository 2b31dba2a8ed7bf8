/*
 * Maps each registration outcome to the code string the server sends, for example "1011" for an
 * activation code that was not found.
 */
package net.teldalix.did.common.registration.model;

public enum RegistrationServerResponse {
    /** There are parameters missing on the request. */
    PARAMETER_MISSING("98"),
    /** There was an unexpected error on the server. */
    SERVICE_ERROR("99"),
    /** The activation code was used by another device. */
    ACTIVATION_CODE_ALREADY_USED("1002"),
    /** The Operating System is not supported.*/
    OS_NOT_SUPPORTED("1010"),
    /** The activation code provided is not found.*/
    ACTIVATION_CODE_NOT_FOUND("1011"),
    /** The activation code provided is expired.*/
    ACTIVATION_CODE_EXPIRED("1012"),
    /** The organization has reached the maximum of registered devices. */
    REACHED_MAX_DEVICES("1013"),
    /** You are already registered with the same device ID. */
    DEVICE_ALREADY_REGISTERED("1014"),
    /**
     * Code returned when registration succeeds.
     */
    SUCCESS_OPERATION("1020");

    /**
     * Set once by the constructor and exposed as a string, so callers compare it with the code
     * text from the server.
     */
    private String value;

    private RegistrationServerResponse(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
