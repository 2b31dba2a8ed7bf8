/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package net.teldalix.did.common.exceptions;

public class AppVersionException extends RuntimeException {

    public AppVersionException(String s, Throwable e) {
        super(s, e);
    }
}
