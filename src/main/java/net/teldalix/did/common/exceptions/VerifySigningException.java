/*
 * Extends Error rather than Exception, so catch (Exception) blocks never intercept it.
 */
package net.teldalix.did.common.exceptions;

public class VerifySigningException extends Error {

    public VerifySigningException(String s) {
        super(s);
    }
    
    public VerifySigningException(String s, Throwable e) {
        super(s, e);
    }
    
    
}
