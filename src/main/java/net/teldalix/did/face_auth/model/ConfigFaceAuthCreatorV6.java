/*
 * Builds the face-liveness screen configuration for either face registration or face
 * authentication from values kept in a key-value persistence store. Each public builder reads a
 * JSON gesture configuration, returns null when it is absent or empty, and otherwise fills a
 * LivenessConfigProperties with challenge duration, progress bar, tips, shape background, the
 * three status messages and the gesture list. The gesture list comes from per-mode text and GIF
 * maps combined with the configured gestures, plus BLINK when enabled, and NEUTRAL is moved to the
 * end. The class holds no fields, so calls share no state and need no particular order.
 */
package net.teldalix.did.face_auth.model;

import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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
 * {@link LivenessConfigProperties} builder class based on the values stored in persistence. It can throw
 * exceptions if the given attributes are incorrect.
 */
public class ConfigFaceAuthCreatorV6 implements ConfigFaceAuthCreator {


    /**
     * Applies the too-close, exit and success messages to configFace in one chained call. The
     * too-close and exit messages share messageTextColor. The success message is coloured with
     * successProgressBarColor instead. Each message gets its own LivenessTypography carrying the
     * same fontResourceId.
     */
    private void configLivenessMessages(LivenessConfigProperties configFace,
                                        String nearbyMessageText,
                                        String exitMessageText,
                                        String successMessageText,
                                        String messageTextColor,
                                        String successProgressBarColor,
                                        int fontResourceId,
                                        int tooCloseMessageTextSize,
                                        int tooFarMessageTextSize,
                                        int successMessageTextSize) {
        configFace.setNearbyMessage(new LivenessText(nearbyMessageText)
                .setColor(new LivenessColor(messageTextColor))
                .setSize(tooCloseMessageTextSize)
                .setTypography(new LivenessTypography().setResourceId(fontResourceId)))
        .setExitMessage(new LivenessText(exitMessageText)
                .setColor(new LivenessColor(messageTextColor))
                .setSize(tooFarMessageTextSize)
                .setTypography(new LivenessTypography().setResourceId(fontResourceId)))
        .setSuccessMessage(new LivenessText(successMessageText)
                .setColor(new LivenessColor(successProgressBarColor))
                .setSize(successMessageTextSize)
                .setTypography(new LivenessTypography().setResourceId(fontResourceId)));
    }

    /**
     * Builds the liveness configuration for face registration.
     *
     * @return the configured {@link LivenessConfigProperties}, or <code>null</code> if the enrollment
     * configuration is empty
     */
    @Override
    public LivenessConfigProperties createRegistrationConfigFaceAuth(Persistence persistence, TransactionInfo transactionInfo) {
        // Stays null unless the enrollment JSON parses to a non-empty object, so callers must
        // handle a null result.
        LivenessConfigProperties configFace = null;
        Gson gson = new Gson();
        // The default is an empty string, and Gson returns null for empty input, which the check
        // below treats as "no configuration". Malformed JSON instead makes fromJson throw.
        String stringConfigRegistration = persistence.get("FACE_REGISTRATION_GESTURES_AVAILABLE", "");
        Enrollment enrollmentConfig = gson.fromJson(stringConfigRegistration, Enrollment.class);

        // Both a null parse result and an Enrollment reporting itself empty skip the whole build.
        if (enrollmentConfig != null && !enrollmentConfig.isEmpty()) {
            configFace = new LivenessConfigProperties();

            // If no font is stored, the default is the resource id that a freshly constructed
            // LivenessTypography reports. The same id is reused for every message and gesture
            // text.
            int fontResourceId = persistence.get("FACE_REGISTRATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
            String livenessShapeBackgroundColor = persistence.get("FACE_REGISTRATION_LIVENESS_SHAPE_BACKGROUND_COLOR", "#66FFFFFF");

            configFace.setChallengeDuration(
                    enrollmentConfig.challengeDuration);

            // The progress bar colour falls back to a hex colour when the registration key is
            // unset.
            configFace.setProgressBar(
                    new LivenessProgressBar(
                            new LivenessColor(
                                    persistence.get(
                                            "FACE_REGISTRATION_PROGRESS_BAR_COLOR",
                                            "#2AA5DE"
                                    )
                            )
                    )
            );

            // The tips keys have no registration or authentication prefix, so both modes read the
            // same stored values. TIPS_TIME is stored as a long and narrowed to int, which keeps
            // only the low 32 bits of larger values.
            configFace.setTipsConfig(
                    new TipsConfig(persistence.get("TIPS_ENABLED", true))
                            .setResourceId(persistence.get("TIPS_RESPURCE_ID", 0))
                            .setTime((int) persistence.get("TIPS_TIME", 0L)));
            configFace.setShapeBackground(
                    new LivenessColor(livenessShapeBackgroundColor));

            // Every message string and size has its own registration key. The sizes default to 25
            // when unset.
            configLivenessMessages(
                    configFace,
                    persistence.get("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT", "<FaceRegistrationViewProperties.FACE_SUCCESS_MESSAGE_TEXT>"),
                    persistence.get("FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR", "#00263A"),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", "#2AA5DE"),
                    fontResourceId,
                    persistence.get("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT_SIZE", 25)
            );

            // Passing true selects the registration keys for gesture texts and GIFs.
            Map<GestureType, String> gesturesTextMap = buildGestureTypeStringMap(persistence, true);
            Map<GestureType, Integer> gesturesGifMap = buildGestureTypeGifMap(persistence, true);
            int gestureTextSize = persistence.get("FACE_REGISTRATION_GESTURE_TEXT_SIZE", 25);
            // BLINK is added only when the enrollment has a blink section whose enabled flag is
            // set. A missing blink section counts as disabled.
            ArrayList<GestureMessage> gesturesAvailable = buildGestureMessages(
                    enrollmentConfig.gestures,
                    gesturesTextMap,
                    gesturesGifMap,
                    persistence.get("FACE_REGISTRATION_GESTURE_COLOR", "#00263A"),
                    fontResourceId,
                    gestureTextSize,
                    enrollmentConfig.blink != null && enrollmentConfig.blink.enabled
            );
            configFace.setGestures(gesturesAvailable);
        }

        return configFace;
    }

    @Override
    public LivenessConfigProperties createAuthenticationConfigFaceAuth(Persistence persistence, TransactionInfo transactionInfo) {
        // Follows the same null-unless-configured rule as the registration builder, but reads the
        // authentication keys.
        LivenessConfigProperties configFace = null;
        Gson gson = new Gson();
        String stringConfigAuthentication = persistence.get("FACE_AUTHENTICATION_GESTURES_AVAILABLE", "");
        Authentication authenticationConfig = gson.fromJson(stringConfigAuthentication, Authentication.class);

        if (authenticationConfig != null && !authenticationConfig.isEmpty()) {
            int fontResourceId = persistence.get("FACE_AUTHENTICATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
            String livenessShapeBackgroundColor = persistence.get("FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR", "#66FFFFFF");
            // Builds the same settings as the registration path in a single chain. This relies on
            // each setter returning the LivenessConfigProperties it was called on.
            configFace = new LivenessConfigProperties()
                    .setChallengeDuration(authenticationConfig.challengeDuration)
                    .setProgressBar(
                        new LivenessProgressBar(
                            new LivenessColor(
                                persistence.get(
                                    "FACE_AUTHENTICATION_PROGRESS_BAR_COLOR",
                                        "#2AA5DE")))
                    )
                    .setTipsConfig(
                    new TipsConfig(persistence.get("TIPS_ENABLED", true))
                            .setResourceId(persistence.get("TIPS_RESPURCE_ID", 0))
                            .setTime((int) persistence.get("TIPS_TIME", 0L))
                    )
                    .setShapeBackground(
                            new LivenessColor(livenessShapeBackgroundColor)
                    );
            configLivenessMessages(
                    configFace,
                    persistence.get("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT", "<FaceTransactionViewProperties.FACE_SUCCESS_MESSAGE_TEXT>"),
                    persistence.get("FACE_AUTHENTICATION_TIPS_MESSAGE_TEXT_COLOR", "#00263A"),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", "#2AA5DE"),
                    fontResourceId,
                    persistence.get("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", 25),
                    persistence.get("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT_SIZE", 25)
            );
            // Passing false selects the authentication keys, so registration and authentication
            // can show different gesture texts and animations.
            Map<GestureType, String> gesturesTextMap = buildGestureTypeStringMap(persistence, false);
            Map<GestureType, Integer> gesturesGifMap = buildGestureTypeGifMap(persistence, false);
            // Unlike registration, the gesture text size is read inline. It still defaults to 25.
            ArrayList<GestureMessage> gesturesAvailable = buildGestureMessages(
                    authenticationConfig.gestures,
                    gesturesTextMap,
                    gesturesGifMap,
                    persistence.get("FACE_AUTHENTICATION_GESTURE_COLOR", "#00263A"),
                    fontResourceId,
                    persistence.get("FACE_AUTHENTICATION_GESTURE_TEXT_SIZE", 25),
                    authenticationConfig.blink != null && authenticationConfig.blink.enabled
            );
            configFace.setGestures(gesturesAvailable);
        }
        return configFace;
    }

    @NonNull
    private Map<GestureType, String> buildGestureTypeStringMap(Persistence persistence, boolean isRegistration) {
        // An EnumMap keyed by GestureType. Each branch fills exactly four entries: SIDE_TO_SIDE,
        // NEUTRAL, SMILE and BLINK.
        Map<GestureType, String> gesturesTextMap = new EnumMap<>(GestureType.class);
        if (isRegistration) {
            // Each text falls back to a fixed default string when its persistence key is unset.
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

    @NonNull
    private Map<GestureType, Integer> buildGestureTypeGifMap(Persistence persistence, boolean isRegistration) {
        // Unset GIF keys fall back to the resource id of the same-named liveness Gesture constant.
        // For example, a missing SMILE key yields Gesture.SMILE.getResourceId().
        Map<GestureType, Integer> gesturesGifMap = new EnumMap<>(GestureType.class);
        if (isRegistration) {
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
     * Produces one GestureMessage per configured gesture in list order, optionally appends BLINK,
     * and then moves NEUTRAL to the end. gesturesConfig must not be null, because the loop
     * iterates it directly.
     */
    private ArrayList<GestureMessage> buildGestureMessages(
            List<net.teldalix.did.common.config.payload.response.faceid.Gesture> gesturesConfig,
            Map<GestureType, String> gesturesTextMap,
            Map<GestureType, Integer> gestureGifMap,
            String color,
            int fontResourceId,
            int textSize,
            boolean isBlinkEnabled) {
        ArrayList<GestureMessage> gesturesAvailable = new ArrayList<>();

        // Each configured gesture type is mapped to the liveness Gesture of the same name through
        // valueOf. A type name with no matching constant throws IllegalArgumentException.
        for (net.teldalix.did.common.config.payload.response.faceid.Gesture gesture : gesturesConfig) {
            gesturesAvailable.add(
                buildGestureMessage(
                    Gesture.valueOf(gesture.selfieGestureType.name()),
                    gesturesTextMap.get(gesture.selfieGestureType),
                    gestureGifMap.get(gesture.selfieGestureType),
                    color,
                    fontResourceId,
                    textSize
                )
            );
        }

        // BLINK is appended in addition to whatever the configured list holds. If the list already
        // contains BLINK, it appears twice.
        if (isBlinkEnabled) {
            gesturesAvailable.add(
                    buildGestureMessage(
                            Gesture.valueOf(GestureType.BLINK.name()),
                            gesturesTextMap.get(GestureType.BLINK),
                            gestureGifMap.get(GestureType.BLINK),
                            color,
                            fontResourceId,
                            textSize
                    )
            );
        }

        // For example, the configured gestures [NEUTRAL, SMILE] with blink enabled give [NEUTRAL,
        // SMILE, BLINK], and sorting turns this into [SMILE, BLINK, NEUTRAL].
        sortGestures(gesturesAvailable);
        return gesturesAvailable;
    }

    /**
     * Ensures that the Neutral gesture is the final one.
     * In case there isn't the Neutral gesture it does nothing.
     */
    private void sortGestures(ArrayList<GestureMessage> gesturesAvailable) {
        // Only the last NEUTRAL entry found is moved, and the relative order of the other gestures
        // is preserved.
        GestureMessage gestureNeutral = findGestureMessage(gesturesAvailable, Gesture.NEUTRAL);

        if (gestureNeutral != null) {
            // ArrayList.remove(Object) drops the first element equal to gestureNeutral. add then
            // re-appends it at the tail.
            gesturesAvailable.remove(gestureNeutral);
            gesturesAvailable.add(gestureNeutral);
        }
    }

    /**
     * Searches the given {@link Gesture} into the given gesturesAvailable
     * @return <code>null</code> if the gesture isn't found otherwise the last matching message
     */
    private GestureMessage findGestureMessage(ArrayList<GestureMessage> gesturesAvailable, Gesture gesture) {
        GestureMessage gestureMessageFound = null;

        // The scan does not stop at the first match, so the last matching entry wins.
        for (GestureMessage gestureMessage : gesturesAvailable) {
            // Each stored gesture must be non-null, because equals is called on it.
            if (gestureMessage.getGesture().equals(gesture)) {
                gestureMessageFound = gestureMessage;
            }
        }

        return gestureMessageFound;
    }

    private GestureMessage buildGestureMessage(Gesture gesture,
                                               String gestureText,
                                               int gifResourceId,
                                               String color,
                                               int fontResourceId,
                                               int textSize) {
        // Combines the gesture, its styled text and its GIF resource into one message. The text
        // uses the shared colour, size and font passed in by the caller.
        return new GestureMessage(gesture)
            .setText(
                new LivenessText(gestureText)
                    .setSize(textSize)
                    .setColor(new LivenessColor(color))
                    .setTypography(
                        new LivenessTypography()
                            .setResourceId(fontResourceId)))
            .setGif(new LivenessGif(gifResourceId));
    }

    @Override
    public boolean isEmpty() {
        // Always reports a non-empty creator, whatever persistence holds.
        return false;
    }
}
