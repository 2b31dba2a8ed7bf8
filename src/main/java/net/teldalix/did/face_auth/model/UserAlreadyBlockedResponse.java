package net.teldalix.did.face_auth.model;

/**
 * Blocked result for a user that was blocked before this attempt; it carries no matching details.
 */
public class UserAlreadyBlockedResponse extends UserBlockResponse {
}
