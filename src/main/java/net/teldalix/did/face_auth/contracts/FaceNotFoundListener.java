/*
 * Single-method callback taking a FaceMatchingResponse, so the no-face case reaches callers as the
 * same type as server results.
 */
package net.teldalix.did.face_auth.contracts;

import net.teldalix.did.face_auth.model.FaceMatchingResponse;

/**
 * Called when no face was captured or the camera permission was refused. The response carries
 * only the transaction it belongs to.
 */
public interface FaceNotFoundListener {
    void onFaceNotFound(FaceMatchingResponse response);
}
