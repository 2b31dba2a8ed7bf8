/*
 * Checked exception for an unsupported push version, whose message is the error type's text.
 */
package net.teldalix.did.push_auth.compatibility.exceptions;

public class PushVersionException extends Exception{

    CompatibilityErrorType errorType;

    public PushVersionException(CompatibilityErrorType errorType) {
        super(errorType.message);

    }
}
