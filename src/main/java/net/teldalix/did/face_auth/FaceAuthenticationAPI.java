package net.teldalix.did.face_auth;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import java.util.Map;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.contracts.FaceNotFoundListener;
import net.teldalix.did.face_auth.contracts.TooltipViewProperties;
import net.teldalix.did.face_auth.registration.FaceRegistrationViewProperties;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationOpenListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.face_auth.transaction.FaceTransactionViewProperties;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionOpenListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;

/**
 * Entry point for the face feature. Listener setters hand their argument to the controller.
 * Display and behaviour options are written to persistence under fixed string keys, so the key
 * text, not the method name, decides where a value lands.
 */
public class FaceAuthenticationAPI {

    private final Context myContext;
    private final FaceAuthenticationController faceAuthenticationController;
    /**
     * Not final because setPersistence can swap the store after construction; the controller
     * cannot be swapped.
     */
    private Persistence persistence;


    /**
     * No argument is checked here. With a null persistence every enable and view-properties method
     * throws on its first put, while listener setters that only touch the controller still work.
     */
    public FaceAuthenticationAPI(Context context, Persistence persistence, FaceAuthenticationController faceAuthenticationController) {
        myContext = context;
        this.persistence = persistence;
        this.faceAuthenticationController = faceAuthenticationController;

    }

    /**
     * Set persistence
     *
     * @param persistence {@link Persistence}
     */
    public void setPersistence(Persistence persistence) {
        // Only later writes go to the new store. Values put before the swap stay in the old one
        // and are not copied across.
        this.persistence = persistence;
    }

    /**
     * Set Server Response to notify server response for a registration
     *
     * @param faceRegistrationServerResponseListener {@link FaceRegistrationServerResponseListener}
     */
    public void setFaceRegistrationServerResponseListener(FaceRegistrationServerResponseListener faceRegistrationServerResponseListener) {
        faceAuthenticationController.setFaceRegistrationServerResponseListener(faceRegistrationServerResponseListener);
    }

    /**
     * Set Server Response to notify server response for a authentication
     *
     * @param faceTransactionServerResponseListener {@link FaceTransactionServerResponseListener}
     */
    public void setFaceTransactionServerResponseListener(FaceTransactionServerResponseListener faceTransactionServerResponseListener) {
        faceAuthenticationController.setFaceTransactionServerResponseListener(faceTransactionServerResponseListener);
    }

    /**
     * Set FaceRegistration Received for give additional logic on registration request.
     *
     * @param faceRegistrationReceivedListener {@link FaceRegistrationReceivedListener} if there are more conditionals to listen after receiving user action
     *  if you want Additional functionality and you could be inject how to handler success action
     */
    public void setFaceRegistrationReceivedListener(FaceRegistrationReceivedListener faceRegistrationReceivedListener) {
        faceAuthenticationController.setfaceRegistrationReceivedListener(faceRegistrationReceivedListener);
    }

    /**
     * Set FaceTransaction Received for give additional logic on authentication request.
     *
     * @param faceAuthenticationReceivedListener {@link FaceTransactionReceivedListener} if there are more conditionals to listen after receiving user action
     *  if you want Additional functionality and you could be inject how to handler success action
     */
    public void setFaceTransactionReceivedListener(FaceTransactionReceivedListener faceAuthenticationReceivedListener) {
        // Authentication uses its own listener slot on the controller, apart from the registration
        // one, so setting one does not replace the other.
        faceAuthenticationController.setfaceAuthenticationRequestListener(faceAuthenticationReceivedListener);
    }

    /**
     * Set face not found detection for give additional logic if face is not found.
     *
     * @param faceNotFoundListener {@link FaceNotFoundListener} you need for give additional logic if face was not found.
     */
    public void setFaceNotFoundListener(FaceNotFoundListener faceNotFoundListener) {
        faceAuthenticationController.setFaceNotFoundListener(faceNotFoundListener);
    }

    /**
     * IF you want that this lib show notification messages from server response for registration
     *
     * @param enable whether the alerts are shown
     */
    public void enableFaceRegistrationServerResponseAlerts(boolean enable) {
        // false is stored as an explicit value, not by removing the key. Calling again with a
        // different value replaces the previous one under the same key.
        persistence.put("FACE_ENABLE_REGISTRATION_NOTIFICATION", enable);
    }

    /**
     * IF you want that this lib show notification message to open authentication screen after clicking on notification.
     *
     * @param enable whether the screen opens automatically
     */
    public void enableFaceTransactionAutomaticOpen(boolean enable) {
        // The push-open switches are kept apart for authentication and registration, so each flow
        // is turned on or off on its own.
        persistence.put("ENABLE_AUTOMATIC_FACE_AUTHENTICATION_PUSH_OPEN", enable);
    }

    /**
     * IF you want that this lib show notification message to open registration screen after clicking on notification.
     *
     * @param enable whether the screen opens automatically
     */
    public void enableFaceRegistrationAutomaticOpen(boolean enable) {
        persistence.put("ENABLE_AUTOMATIC_FACE_REGISTRATION_PUSH_OPEN", enable);
    }

    /**
     * IF you want that this lib show notification messages from server response for authentication
     *
     * @param enable whether the alerts are shown
     */
    public void enableFaceTransactionServerResponseAlerts(boolean enable) {
        persistence.put("FACE_ENABLE_AUTHENTICATION_NOTIFICATION", enable);
    }

    /**
     * Set face icon how will be inside of notification
     *
     * @param drawableIconID drawable resource id of the icon
     */
    private void setFaceNotificationIcon(int drawableIconID) {
        persistence.put("icon_face_notification", drawableIconID);
    }

    /**
     * Set FaceRegistrationOpenListener how will open the registration screen with certain data.
     *
     * @param faceRegistrationOpenListener implementation of {@link FaceRegistrationOpenListener}
     */
    public void setFaceRegistrationOpenListener(FaceRegistrationOpenListener faceRegistrationOpenListener){
        faceAuthenticationController.setFaceRegistrationOpenListener(faceRegistrationOpenListener);
    }

    /**
     * Set FaceTransactionOpenListener how will open the authentication screen with certain data.
     *
     * @param faceTransactionOpenListener implementation of {@link FaceTransactionOpenListener}
     */
    public void setFaceTransactionOpenListener(FaceTransactionOpenListener faceTransactionOpenListener){
        faceAuthenticationController.setFaceTransactionOpenListener(faceTransactionOpenListener);
    }

    /**
     * The map is passed straight to the controller, with no copy made in this class.
     */
    public void setFaceAuthenticationResponseAdditionalInfo(Map<String,String> additionalInfo) {
        faceAuthenticationController.setFaceAuthenticationResponseAdditionalInfo(additionalInfo);
    }

    /**
     * Set custom camera process face texts inside of registration process.
     *
     * @param properties registration properties definition {@link FaceRegistrationViewProperties}
     */
    public void setFaceRegistrationViewProperties(FaceRegistrationViewProperties properties) {
        // Each field is written with its own put, so a failure partway through leaves the keys
        // already written in place. A null properties object throws before the first put, so
        // nothing is written.
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_98", properties.SERVER_RESPONSE_CODE_98);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_99", properties.SERVER_RESPONSE_CODE_99);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1002", properties.SERVER_RESPONSE_CODE_1002);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1011", properties.SERVER_RESPONSE_CODE_1011);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1012", properties.SERVER_RESPONSE_CODE_1012);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1014", properties.SERVER_RESPONSE_CODE_1014);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1020", properties.SERVER_RESPONSE_CODE_1020);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK", properties.SERVER_RESPONSE_DIALOG_OK);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY", properties.SERVER_RESPONSE_DIALOG_RETRY);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE", properties.SERVER_RESPONSE_DIALOG_TITLE);
        persistence.put("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL", properties.SERVER_RESPONSE_DIALOG_CANCEL);
        persistence.put("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", properties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT);
        persistence.put("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT", properties.FACE_TIPS_EXIT_MESSAGE_TEXT);
        persistence.put("FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR", properties.FACE_TIPS_MESSAGE_COLOR);
        persistence.put("FACE_REGISTRATION_GESTURE_SMILE_TEXT", properties.GESTURE_SMILE_TEXT);
        persistence.put("FACE_REGISTRATION_GESTURE_NEUTRAL_TEXT", properties.GESTURE_NEUTRAL_TEXT);
        persistence.put("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_TEXT", properties.GESTURE_SIDE_TO_SIDE_TEXT);
        persistence.put("FACE_REGISTRATION_GESTURE_BLINK_TEXT", properties.GESTURE_BLINK_TEXT);
        persistence.put("FACE_REGISTRATION_GESTURE_COLOR", properties.GESTURE_COLOR);
        persistence.put("FACE_REGISTRATION_GESTURE_SMILE_GIF", properties.GESTURE_SMILE_GIF);
        persistence.put("FACE_REGISTRATION_GESTURE_NEUTRAL_GIF", properties.GESTURE_NEUTRAL_GIF);
        persistence.put("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_GIF", properties.GESTURE_SIDE_TO_SIDE_GIF);
        persistence.put("FACE_REGISTRATION_GESTURE_BLINK_GIF", properties.GESTURE_BLINK_GIF);
        persistence.put("FACE_REGISTRATION_GESTURE_TEXT_SIZE", properties.GESTURE_TEXT_SIZE);
        persistence.put("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT", properties.FACE_SUCCESS_MESSAGE_TEXT);
        persistence.put("FACE_REGISTRATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", properties.FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR);
        persistence.put("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT_SIZE", properties.FACE_SUCCESS_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_REGISTRATION_LIVENESS_SHAPE_BACKGROUND_COLOR", properties.FACE_LIVENESS_SHAPE_BACKGROUND_COLOR);
        persistence.put("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", properties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", properties.FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_REGISTRATION_PROGRESS_BAR_COLOR", properties.GESTURE_PROGRESS_BAR_COLOR);
        persistence.put("FACE_REGISTRATION_LIVENESS_FONT", properties.FACE_LIVENESS_FONT);
    }

    /**
     * Set the texts of the start and cancel buttons of the face process.
     *
     * @param properties an {@link FaceRecognitionViewProperties} containing the button texts
     */
    public void setFaceRecognitionViewProperties(FaceRecognitionViewProperties properties){
        // Only two button texts are set here. The same keys serve both registration and
        // authentication, because they carry no flow prefix.
        persistence.put("BUTTON_START_FACE_PROCESS_TEXT", properties.BUTTON_START_FACE_PROCESS_TEXT);
        persistence.put("BUTTON_CANCEL_FACE_PROCESS_TEXT", properties.BUTTON_CANCEL_FACE_PROCESS_TEXT);
    }


    /**
     * Set whether tips are shown, their resource and their display time.
     *
     * @param properties tips properties definition {@link TipViewProperties}
     */
    public void setTipsViewProperties(TipViewProperties properties) {
        // Like the other view-property setters, this overwrites all three keys on every call. Keys
        // already written stay if a later put throws.
        persistence.put("TIPS_ENABLED", properties.IS_ENABLED);
        persistence.put("TIPS_RESPURCE_ID", properties.RESOURCE_ID);
        persistence.put("TIPS_TIME", properties.TIME);
    }

    /**
     * Set custom camera process face texts inside of authentication process.
     *
     * @param properties authentication properties definition {@link FaceTransactionViewProperties}
     */
    public void setFaceTransactionViewProperties(FaceTransactionViewProperties properties) {
        // These keys carry the FACE_AUTHENTICATION_ prefix and the registration keys carry
        // FACE_REGISTRATION_, so the two flows never overwrite each other's texts. The code list
        // differs between them: this one has 1010, 1021 and 1022, while registration has 1011 and
        // 1014.
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_98", properties.SERVER_RESPONSE_CODE_98);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", properties.SERVER_RESPONSE_CODE_99);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010", properties.SERVER_RESPONSE_CODE_1010);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002", properties.SERVER_RESPONSE_CODE_1002);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012", properties.SERVER_RESPONSE_CODE_1012);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021", properties.SERVER_RESPONSE_CODE_1021);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022", properties.SERVER_RESPONSE_CODE_1022);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", properties.SERVER_RESPONSE_CODE_1020);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK", properties.SERVER_RESPONSE_DIALOG_OK);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY", properties.SERVER_RESPONSE_DIALOG_RETRY);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", properties.SERVER_RESPONSE_DIALOG_TITLE);
        persistence.put("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL", properties.SERVER_RESPONSE_DIALOG_CANCEL);
        persistence.put("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT", properties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT);
        persistence.put("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT", properties.FACE_TIPS_EXIT_MESSAGE_TEXT);
        persistence.put("FACE_AUTHENTICATION_TIPS_MESSAGE_TEXT_COLOR", properties.FACE_TIPS_MESSAGE_COLOR);
        persistence.put("FACE_AUTHENTICATION_GESTURE_SMILE_TEXT", properties.GESTURE_SMILE_TEXT);
        persistence.put("FACE_AUTHENTICATION_GESTURE_NEUTRAL_TEXT", properties.GESTURE_NEUTRAL_TEXT);
        persistence.put("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_TEXT", properties.GESTURE_SIDE_TO_SIDE_TEXT);
        persistence.put("FACE_AUTHENTICATION_GESTURE_BLINK_TEXT", properties.GESTURE_BLINK_TEXT);
        persistence.put("FACE_AUTHENTICATION_GESTURE_COLOR", properties.GESTURE_COLOR);
        persistence.put("FACE_AUTHENTICATION_GESTURE_SMILE_GIF", properties.GESTURE_SMILE_GIF);
        persistence.put("FACE_AUTHENTICATION_GESTURE_NEUTRAL_GIF", properties.GESTURE_NEUTRAL_GIF);
        persistence.put("FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_GIF", properties.GESTURE_SIDE_TO_SIDE_GIF);
        persistence.put("FACE_AUTHENTICATION_GESTURE_BLINK_GIF", properties.GESTURE_BLINK_GIF);
        persistence.put("FACE_AUTHENTICATION_GESTURE_TEXT_SIZE", properties.GESTURE_TEXT_SIZE);
        persistence.put("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT", properties.FACE_SUCCESS_MESSAGE_TEXT);
        persistence.put("FACE_AUTHENTICATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR", properties.FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR);
        persistence.put("FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT_SIZE", properties.FACE_SUCCESS_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR", properties.FACE_LIVENESS_SHAPE_BACKGROUND_COLOR);
        persistence.put("FACE_AUTHENTICATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE", properties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_AUTHENTICATION_TIPS_EXIT_MESSAGE_TEXT_SIZE", properties.FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE);
        persistence.put("FACE_AUTHENTICATION_PROGRESS_BAR_COLOR", properties.GESTURE_PROGRESS_BAR_COLOR);
        persistence.put("FACE_AUTHENTICATION_LIVENESS_FONT", properties.FACE_LIVENESS_FONT);
    }

    /**
     * Set face verification tooltip view properties.
     * @param tooltipViewProperties a TooltipViewProperties object
     */
    public void setTooltipViewProperties(TooltipViewProperties tooltipViewProperties) {
        // Unlike the view-properties setters, tooltip settings live in the controller, not in
        // persistence. Swapping the persistence store therefore has no effect on them.
        faceAuthenticationController.setTooltipViewProperties(tooltipViewProperties);
    }

    /**
     * Get face verification tooltip view properties.
     * @return a TooltipViewProperties object
     */
    public TooltipViewProperties getTooltipViewProperties() {
        // Returns whatever object the controller currently holds for the tooltip.
        return faceAuthenticationController.getTooltipViewProperties();
    }

    /**
     * Starts the face authentication flow for the given transaction.
     *
     * @param transactionInfo {@link TransactionInfo}
     */
    public void startFaceAuthenticationProcess(TransactionInfo transactionInfo){
        // Starting the flow is handed to the controller. The persisted options and listeners it
        // uses should be set before this call.
        faceAuthenticationController.startFaceAuthenticationProcess(transactionInfo);
    }

    /**
     * Gives callers direct access to the same controller this API delegates to, so changes made
     * through it are seen by this API too.
     */
    public FaceAuthenticationController getFaceAuthenticationController() {
        return faceAuthenticationController;
    }
}
