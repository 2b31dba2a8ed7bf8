/*
 * Reads the two face-process button labels from the app's private "preferences" store once, at
 * construction, and exposes them as public fields. If a key is absent, its label falls back to a
 * bracketed placeholder naming the key, so a missing setting shows up as visible text rather than
 * as an empty button.
 */
package net.teldalix.did.face_auth;

import android.content.Context;
import android.content.SharedPreferences;

public class FaceRecognitionViewProperties {

    public String BUTTON_START_FACE_PROCESS_TEXT;
    public String BUTTON_CANCEL_FACE_PROCESS_TEXT;

    private SharedPreferences preferences;

    public FaceRecognitionViewProperties(Context myContext) {
        preferences = myContext.getSharedPreferences("preferences",  Context.MODE_PRIVATE);
        BUTTON_START_FACE_PROCESS_TEXT = getBUTTON_START_FACE_PROCESS_TEXT();
        BUTTON_CANCEL_FACE_PROCESS_TEXT = getBUTTON_CANCEL_FACE_PROCESS_TEXT();
    }

    /**
     * The field is still null during construction, so this call always reads the store; later
     * changes to the store are not picked up.
     */
    private String getBUTTON_CANCEL_FACE_PROCESS_TEXT() {
        if (BUTTON_CANCEL_FACE_PROCESS_TEXT == null) {
            BUTTON_CANCEL_FACE_PROCESS_TEXT = preferences.getString("BUTTON_CANCEL_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_CANCEL_FACE_PROCESS_TEXT>");
        }
        return BUTTON_CANCEL_FACE_PROCESS_TEXT;
    }

    private String getBUTTON_START_FACE_PROCESS_TEXT() {
        if (BUTTON_START_FACE_PROCESS_TEXT == null) {
            BUTTON_START_FACE_PROCESS_TEXT = preferences.getString("BUTTON_START_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_START_FACE_PROCESS_TEXT>");
        }
        return BUTTON_START_FACE_PROCESS_TEXT;
    }
}
