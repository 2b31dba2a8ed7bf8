/*
 * Keeps what both blocked results share, so callers can read the response and global lock without
 * knowing which kind of block happened.
 */
package net.teldalix.did.face_auth.model;

/**
 * Base of the blocked results (codes 1021 and 1022). Gson fills response and globalLock by field
 * name.
 */
public abstract class UserBlockResponse extends FaceMatchingResponse {

    private FaceResponse response;
    private GlobalLock globalLock;

    @Override
    public FaceResponse getResponse() {
        return response;
    }

    public GlobalLock getGlobalLock() {
        return globalLock;
    }
}
