/*
 * Lets callers read matching details from any response that has them, whatever its class.
 */
package net.teldalix.did.face_auth.model;

/**
 * Implemented by the responses that carry the server's matching details.
 */
public interface AuthenticationInfoProtocol {
    AuthenticationInfo getAuthenticationInfo();
}
