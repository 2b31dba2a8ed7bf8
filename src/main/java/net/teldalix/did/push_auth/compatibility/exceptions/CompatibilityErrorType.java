/*
 * Lists the failures of the version compatibility lookup, each with the readable text that
 * PushVersionException passes on as its message.
 */
package net.teldalix.did.push_auth.compatibility.exceptions;

public enum CompatibilityErrorType{
    VERSION_NOT_FOUND("version not found in all the chain"),
    NONE_VERSION_CONFIGURED("No version was configured in the builder"),
    NONE_HANDLER_CONFIGURED("No handler was configured in the builder");

    public String message;
    CompatibilityErrorType(String message) {
        this.message = message;
    }
}
