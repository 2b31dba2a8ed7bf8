/*
 * Face notifications reuse the voice notification code: the constructor gives the parent class the
 * face registration and authentication screens, the "face" label and the icon key, and both send
 * methods forward unchanged to the voice send methods. The single instance is built on the first
 * getInstance call, using double-checked locking.
 */
package net.teldalix.did.face_auth;

import android.content.Context;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.voice_auth.VoicePushController;

/**
 * Lazily created singleton that posts face registration and authentication notifications as the
 * voice ones are posted. Both use the icon stored under "icon_face_notification" in the shared
 * "preferences" file, else the app icon.
 */
public class FacePushController extends VoicePushController {

    /**
     * Volatile, so a thread that reads a non-null INSTANCE outside the lock also sees it fully
     * constructed.
     */
    private static volatile FacePushController INSTANCE = null;

    public static FacePushController getInstance(Context context) {
        // Only the first context passed is kept.
        if (INSTANCE == null) {
            synchronized (FacePushController.class) {
                // Checked again inside the lock because another thread may have built the instance
                // between the first check and taking the lock.
                if (INSTANCE == null) {
                    INSTANCE = new FacePushController(context);
                }
            }
        }
        return INSTANCE;
    }

    private FacePushController(Context context) {
        super(context, FaceRegistrationActivity.class, FaceAuthenticationActivity.class, "face",
                "icon_face_notification", "icon_face_notification");
    }

    public void sendFaceRegistrationNotification(TransactionInfo didTransactionInfo) {
        sendVoiceRegistrationNotification(didTransactionInfo);
    }

    public void sendFaceAuthenticationNotification(TransactionInfo didTransactionInfo) {
        sendVoiceAuthenticationNotification(didTransactionInfo);
    }
}
