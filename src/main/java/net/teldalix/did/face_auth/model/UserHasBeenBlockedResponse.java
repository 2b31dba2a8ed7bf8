/*
 * The only blocked result that implements AuthenticationInfoProtocol, so callers checking for that
 * interface get matching details here and not from UserAlreadyBlockedResponse.
 */
package net.teldalix.did.face_auth.model;

/**
 * Blocked result for a user blocked by this attempt; it carries the matching details of the
 * attempt.
 */
public class UserHasBeenBlockedResponse extends UserBlockResponse implements AuthenticationInfoProtocol {

    private AuthenticationInfo authenticationInfo;

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }
}
