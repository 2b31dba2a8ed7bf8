/*
 * Builds the liveness-check screen configuration for face registration and for face authentication
 * from values stored in Persistence. Each public method first parses a stored gesture JSON, and
 * only when that yields a non-empty object does it create a LivenessConfigProperties. It then
 * fills in timing, progress bar, tips and shape background, and passes the same object to
 * configLivenessMessages and to the gesture helpers. The two gesture maps are built for each flow
 * and read by buildGestureMessages, which walks the transaction's gesture ids. Both flows read
 * identical TIPS_* keys, so tips settings are shared between them.
 */
package net.teldalix.did.face_auth.model;

import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import net.teldalix.did.common.config.payload.response.faceid.Authentication;
import net.teldalix.did.common.config.payload.response.faceid.Enrollment;
import net.teldalix.did.common.config.payload.response.faceid.GestureType;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.GestureMessage;
import net.teldalix.liveness.model.LivenessColor;
import net.teldalix.liveness.model.LivenessConfigProperties;
import net.teldalix.liveness.model.LivenessGif;
import net.teldalix.liveness.model.LivenessProgressBar;
import net.teldalix.liveness.model.LivenessText;
import net.teldalix.liveness.model.LivenessTypography;
import net.teldalix.liveness.model.TipsConfig;

/**
 * Keeps no state of its own: every value is read from the Persistence argument on each call, so
 * one instance can serve both flows.
 */
public class ConfigFaceAuthCreatorV7 implements ConfigFaceAuthCreator {

    /**
     * Returns null when the stored registration gesture JSON is absent or parses to an empty
     * Enrollment; otherwise it returns a fully populated config. transactionInfo must be non-null,
     * because its gestures array decides which gestures appear and in what order.
     */
    @Override
    public LivenessConfigProperties createRegistrationConfigFaceAuth(Persistence persistence, final TransactionInfo transactionInfo) {
        LivenessConfigProperties livenessConfigProperties = null;
        final String jsonGestures = persistence.get("FACE_REGISTRATION_GESTURES_AVAILABLE", "");
        // Only challengeDuration is taken from the parsed Enrollment; the gesture list itself
        // comes from transactionInfo further down.
        final Enrollment enrollmentGesture = new Gson().fromJson(jsonGestures, Enrollment.class);
        if (enrollmentGesture != null && !enrollmentGesture.isEmpty()) {
            livenessConfigProperties = new LivenessConfigProperties();
            // The font id is read once and reused for all three messages and for the gesture text,
            // so they share one typography. When the key is missing, the default is the resource
            // id of a freshly created LivenessTypography.
            final int fontResourceId = persistence.get("FACE_REGISTRATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
            final String shapeBackgroundColor = persistence.get("FACE_REGISTRATION_LIVENESS_SHAPE_BACKGROUND_COLOR", "#66FFFFFF");
            // The setters can be chained because each returns the config. TIPS_TIME is stored as a
            // long and narrowed to int here, so a stored value beyond the int range wraps.
            livenessConfigProperties.setChallengeDuration(enrollmentGesture.challengeDuration)
                    .setProgressBar(new LivenessProgressBar(new LivenessColor(persistence.get("FACE_REGISTRATION_PROGRESS_BAR_COLOR", "#2AA5DE"))))
                    .setTipsConfig(new TipsConfig(persistence.get("TIPS_ENABLED", true)).setResourceId(persistence.get("TIPS_RESPURCE_ID", 0)).setTime((int) persistence.get("TIPS_TIME", 0L)))
                    .setShapeBackground(new LivenessColor(shapeBackgroundColor));

            // When a key is missing, the message text falls back to the bracketed placeholder
            // string, and each of the three sizes defaults to 25.
            configLivenessMessages(livenessConfigProperties, persistence.get("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_SUCCESS_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR", "#00263A"),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", "#2AA5DE"),
                    fontResourceId,
                    persistence.get("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT_SIZE", 25)  );


            //Configuration of gestures
            Map<GestureType, String> gesturesTextMap = buildGestureTypeStringMap(persistence, true);
            Map<GestureType, Integer> gesturesGifMap = buildGestureTypeGifMap(persistence, true);
            final int gestureTextSize = persistence.get("FACE_REGISTRATION_GESTURE_TEXT_SIZE", 25);
            // If transactionInfo.gestures holds the ids of SMILE and then BLINK, the result is two
            // GestureMessages in that order, each carrying the stored registration text and gif
            // for that type.
            ArrayList<GestureMessage> gesturesAvailable = buildGestureMessages(transactionInfo.gestures, gesturesTextMap, gesturesGifMap, persistence.get("FACE_REGISTRATION_GESTURE_COLOR", "#00263A"), fontResourceId, gestureTextSize);
            livenessConfigProperties.setGestures(gesturesAvailable);
        }

        // Stays null when no enrollment gestures were configured, so callers must handle a null
        // config.
        return livenessConfigProperties;
    }

    /**
     * Follows the same steps as the registration method, but with FACE_AUTHENTICATION_* keys and
     * an Authentication object, and returns null under the same conditions.
     */
    @Override
    public LivenessConfigProperties createAuthenticationConfigFaceAuth(Persistence persistence, final TransactionInfo transactionInfo) {

        LivenessConfigProperties livenessConfigProperties = null;
        final String jsonGestures = persistence.get("FACE_AUTHENTICATION_GESTURES_AVAILABLE", "");
        final Authentication authenticationGesture = new Gson().fromJson(jsonGestures, Authentication.class);
        if (authenticationGesture != null && !authenticationGesture.isEmpty()) {
            livenessConfigProperties = new LivenessConfigProperties();
            final int fontResourceId = persistence.get("FACE_AUTHENTICATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
            final String shapeBackgroundColor = persistence.get("FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR", "#66FFFFFF");
            livenessConfigProperties.setChallengeDuration(authenticationGesture.challengeDuration)
                    .setProgressBar(new LivenessProgressBar(new LivenessColor(persistence.get("FACE_AUTHENTICATION_PROGRESS_BAR_COLOR", "#2AA5DE"))))
                    .setTipsConfig(new TipsConfig(persistence.get("TIPS_ENABLED", true)).setResourceId(persistence.get("TIPS_RESPURCE_ID", 0)).setTime((int) persistence.get("TIPS_TIME", 0L)))
                    .setShapeBackground(new LivenessColor(shapeBackgroundColor));

            configLivenessMessages(livenessConfigProperties, persistence.get("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_SUCCESS_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_TIPS_MESSAGE_TEXT_COLOR", "#00263A"),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", "#2AA5DE"),
                    fontResourceId,
                    persistence.get("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT_SIZE", 25)  );


            //Configuration of gestures
            Map<GestureType, String> gesturesTextMap = buildGestureTypeStringMap(persistence, false);
            Map<GestureType, Integer> gesturesGifMap = buildGestureTypeGifMap(persistence, false);
            // The gesture text size is read inline here and defaults to 25, as in registration.
            ArrayList<GestureMessage> gesturesAvailable = buildGestureMessages(transactionInfo.gestures, gesturesTextMap, gesturesGifMap, persistence.get("FACE_AUTHENTICATION_GESTURE_COLOR", "#00263A"), fontResourceId, persistence.get("FACE_AUTHENTICATION_GESTURE_TEXT_SIZE", 25));
            livenessConfigProperties.setGestures(gesturesAvailable);
       }
        return livenessConfigProperties;
    }

    /**
     * The too-close and exit messages share messageTextColor but take separate sizes. The success
     * message is coloured with the value passed as successProgressBarColor. All three texts use the
     * same font id.
     */
    private void configLivenessMessages(LivenessConfigProperties livenessConfigProperties, String nearbyMessageText, String exitMessageText, String successMessageText,
                                          String messageTextColor, String successProgressBarColor, int fontResourceId, int nearbyTextSize, int exitTextSize, int successTextSize) {
        // Each message gets its own LivenessColor and LivenessTypography instances, so changing
        // one message's styling later does not touch the others.
        livenessConfigProperties.setNearbyMessage(
                new LivenessText(nearbyMessageText).setColor(new LivenessColor(messageTextColor)).setSize(nearbyTextSize).setTypography(new LivenessTypography().setResourceId(fontResourceId)))
                .setExitMessage(new LivenessText(exitMessageText).setColor(new LivenessColor(messageTextColor)).setSize(exitTextSize).setTypography(new LivenessTypography().setResourceId(fontResourceId)))
                .setSuccessMessage(
                        new LivenessText(successMessageText).setColor(new LivenessColor(successProgressBarColor)).setSize(successTextSize)
                                .setTypography(new LivenessTypography().setResourceId(fontResourceId)));
    }

    /**
     * Maps each of the four gesture types to its display text, choosing REGISTRATION or
     * AUTHENTICATION keys by the flag. Only these four types get an entry, and the EnumMap keeps
     * them in enum order.
     */
    @NonNull
    private Map<GestureType, String> buildGestureTypeStringMap(Persistence persistence, boolean isRegistration) {
        Map<GestureType, String> gesturesTextMap = new EnumMap<>(GestureType.class);
        if (isRegistration) {
            gesturesTextMap.put(GestureType.SIDE_TO_SIDE, persistence.get("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_TEXT", "<FaceRegistrationViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>"));
            gesturesTextMap.put(GestureType.NEUTRAL, persistence.get("FACE_REGISTRATION_GESTURE_NEUTRAL_TEXT", "<FaceRegistrationViewProperties.GESTURE_NEUTRAL_TEXT>"));
            gesturesTextMap.put(GestureType.SMILE, persistence.get("FACE_REGISTRATION_GESTURE_SMILE_TEXT", "<FaceRegistrationViewProperties.GESTURE_SMILE_TEXT>"));
            gesturesTextMap.put(GestureType.BLINK, persistence.get("FACE_REGISTRATION_GESTURE_BLINK_TEXT", "<FaceRegistrationViewProperties.GESTURE_BLINK_TEXT>"));
        } else {
            gesturesTextMap.put(GestureType.SIDE_TO_SIDE, persistence.get("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_TEXT", "<FaceTransactionViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>"));
            gesturesTextMap.put(GestureType.NEUTRAL, persistence.get("FACE_AUTHENTICATION_GESTURE_NEUTRAL_TEXT", "<FaceTransactionViewProperties.GESTURE_NEUTRAL_TEXT>"));
            gesturesTextMap.put(GestureType.SMILE, persistence.get("FACE_AUTHENTICATION_GESTURE_SMILE_TEXT", "<FaceTransactionViewProperties.GESTURE_SMILE_TEXT>"));
            gesturesTextMap.put(GestureType.BLINK, persistence.get("FACE_AUTHENTICATION_GESTURE_BLINK_TEXT", "<FaceTransactionViewProperties.GESTURE_BLINK_TEXT>"));
        }
        return gesturesTextMap;
    }

    /**
     * Maps each of the same four gesture types to a gif resource id. When a key is missing, the
     * default is the resource id of the Gesture constant with the same name.
     */
    @NonNull
    private Map<GestureType, Integer> buildGestureTypeGifMap(Persistence persistence, boolean isRegistration) {
        Map<GestureType, Integer> gesturesGifMap = new EnumMap<>(GestureType.class);
        if ( isRegistration) {
            gesturesGifMap.put(GestureType.SIDE_TO_SIDE, persistence.get("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_GIF", Gesture.SIDE_TO_SIDE.getResourceId()));
            gesturesGifMap.put(GestureType.NEUTRAL, persistence.get("FACE_REGISTRATION_GESTURE_NEUTRAL_GIF", Gesture.NEUTRAL.getResourceId()));
            gesturesGifMap.put(GestureType.SMILE, persistence.get("FACE_REGISTRATION_GESTURE_SMILE_GIF", Gesture.SMILE.getResourceId()));
            gesturesGifMap.put(GestureType.BLINK, persistence.get("FACE_REGISTRATION_GESTURE_BLINK_GIF", Gesture.BLINK.getResourceId()));
        } else {
            gesturesGifMap.put(GestureType.SIDE_TO_SIDE, persistence.get("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_GIF", Gesture.SIDE_TO_SIDE.getResourceId()));
            gesturesGifMap.put(GestureType.NEUTRAL, persistence.get("FACE_AUTHENTICATION_GESTURE_NEUTRAL_GIF", Gesture.NEUTRAL.getResourceId()));
            gesturesGifMap.put(GestureType.SMILE, persistence.get("FACE_AUTHENTICATION_GESTURE_SMILE_GIF", Gesture.SMILE.getResourceId()));
            gesturesGifMap.put(GestureType.BLINK, persistence.get("FACE_AUTHENTICATION_GESTURE_BLINK_GIF", Gesture.BLINK.getResourceId()));
        }
        return gesturesGifMap;
    }

    /**
     * Output order and duplicates follow gesturesId exactly: an id listed twice yields two
     * messages. Every message uses the same colour, font and size; only the text and gif vary by
     * type.
     */
    private ArrayList<GestureMessage> buildGestureMessages(int[] gesturesId, Map<GestureType, String> gesturesTextMap, Map<GestureType, Integer> gestureGifMap, String color, int fontResourceId, int textSize) {
        ArrayList<GestureMessage> gesturesAvailable = new ArrayList<>();
        for (int gestureId : gesturesId) {
            // Gesture.valueOf requires a Gesture constant with the same name as the GestureType,
            // otherwise it throws IllegalArgumentException.
            GestureType gestureType = GestureType.getById(gestureId);
            gesturesAvailable.add(new GestureMessage(Gesture.valueOf(gestureType.name())).setText(new LivenessText(gesturesTextMap.get(gestureType)).setSize(textSize).setColor(new LivenessColor(color))
                    .setTypography(new LivenessTypography().setResourceId(fontResourceId))).setGif(new LivenessGif(gestureGifMap.get(gestureType))));
        }
        // An empty gesturesId array gives an empty list, which is still set on the config.
        return gesturesAvailable;
    }


    /**
     * Always reports a non-empty creator.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
