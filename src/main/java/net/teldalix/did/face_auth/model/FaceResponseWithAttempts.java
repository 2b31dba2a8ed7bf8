/*
 * Read-only model: attempts has no setter and reads 0 if the parsed answer never filled it.
 */
package net.teldalix.did.face_auth.model;

/**
 * The "response" object of a matched or not matched answer, with the attempts the user has left.
 */
public class FaceResponseWithAttempts extends FaceResponse {

    private int attempts;

    public int getAttempts() {
        return attempts;
    }
}
