/*
 * Nests the View role, so the listener depends only on close().
 */
package net.teldalix.did.face_auth.registration;

/**
 * What the face capture listener needs of the registration screen.
 */
public interface FaceRegistrationContract {

    interface View {
        void close();
    }
}
