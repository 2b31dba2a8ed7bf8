/*
 * Carries no transaction data, unlike the face transaction open listener.
 */
package net.teldalix.did.face_auth.registration.listener;

/**
 * Single-method callback with no arguments, signalling that face registration opened.
 */
public interface FaceRegistrationOpenListener {
    void onFaceRegistrationOpen();
}
