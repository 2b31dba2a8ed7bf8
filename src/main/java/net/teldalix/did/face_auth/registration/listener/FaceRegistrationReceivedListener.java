/*
 * Carries no transaction data, unlike FaceTransactionReceivedListener, which is given a
 * TransactionInfo.
 */
package net.teldalix.did.face_auth.registration.listener;

/**
 * Single-method callback with no arguments, signalling that a face registration was received.
 */
public interface FaceRegistrationReceivedListener {
    void onFaceRegistrationReceived();
}
