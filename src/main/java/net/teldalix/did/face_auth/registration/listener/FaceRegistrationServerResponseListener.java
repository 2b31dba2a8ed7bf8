/*
 * Only the raw code string arrives, because registration has no overload taking a parsed
 * FaceMatchingResponse.
 */
package net.teldalix.did.face_auth.registration.listener;

/**
 * Single-method callback; the server's response code is passed as a string.
 */
public interface FaceRegistrationServerResponseListener {
    void onFaceRegistrationServerResponse(String response);
}
