/*
 * Drives face enrollment and face authentication through the real screens, with a shadowed camera
 * and a test face server. Each test registers a Bank account with a front camera and camera
 * permission, and sets Start and Cancel button texts so the helpers can click the capture dialog.
 * A push is sent and received as an Intent, the screen is built from it, the capture is started
 * from the dialog, and a frame is sent once the preview runs. The server's answers reach the
 * shared answers list through the transaction listener, and registration codes reach a list built
 * per enrollment.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.FaceRecognitionViewProperties;
import net.teldalix.did.face_auth.model.FaceMatchingResponse;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.registration.FaceRegistrationViewProperties;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.FaceTransactionViewProperties;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.stubs.server.DeviceRecord;
import net.teldalix.did.stubs.server.FaceServer;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * PreviewCameraShadow lets the tests add a camera, wait for its preview and feed it frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCameraShadow.class)
public class FaceJobsTest extends SdkTestSupport {

    /**
     * The face server compares frames: FACE, once enrolled, matches, and OTHER_FACE does not.
     */
    private static final byte[] FACE = {1, 2, 3, 4};
    private static final byte[] OTHER_FACE = {5, 6, 7, 8};

    private PushServer pushServer;
    private FaceServer faceServer;
    private DeviceRecord device;
    private Account account;
    /** "code ResponseClass" of each authentication answer the host got. */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void registerWithFrontCamera() {
        account = register("Bank");
        device = server.getDevices().get(0);
        pushServer = new PushServer(server);
        faceServer = new FaceServer(server, pushServer);
        PreviewCameraShadow.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        // The button texts are what dialogViews looks for, so startCapture and the cancel test
        // depend on "Start" and "Cancel" being set here.
        FaceRecognitionViewProperties buttons = new FaceRecognitionViewProperties(context);
        buttons.BUTTON_START_FACE_PROCESS_TEXT = "Start";
        buttons.BUTTON_CANCEL_FACE_PROCESS_TEXT = "Cancel";
        sdk.FACE_API.setFaceRecognitionViewProperties(buttons);
        // Only the FaceMatchingResponse overload is recorded, as "code ClassName"; the String
        // overload is left empty.
        sdk.FACE_API.setFaceTransactionServerResponseListener(new FaceTransactionServerResponseListener() {
            @Override
            public void onFaceTransactionServerResponse(String response) {
            }

            @Override
            public void onFaceTransactionServerResponse(FaceMatchingResponse response) {
                answers.add(response.getResponse().getResponseCodeType() + " " + response.getClass().getSimpleName());
            }
        });
    }

    private PushServer.Sent send(String classifier) {
        return faceServer.send(device, classifier, "Face", "Show your face", null, null);
    }

    /** A face push whose config URL has no token. */
    private PushServer.Sent sendWithoutConfigToken(String classifier) {
        // Only a url is put in the config, so the screens have no token to fetch a config with.
        JsonObject config = new JsonObject();
        config.addProperty("url", server.getUrl(FaceServer.CONFIG_PATH));
        JsonObject metadata = new JsonObject();
        metadata.add("config", config);
        return pushServer.send(device, classifier, "Face", "Show your face", metadata);
    }

    /** The views of the latest dialog that show the text. */
    private static ArrayList<View> dialogViews(String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText fills views with every view in the latest alert dialog that shows the
        // text; an empty list means no such view is shown.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** Opens the screen and starts the capture from its dialog. */
    private static Activity startCapture(Class<? extends Activity> screen, Intent intent) {
        // setup runs the screen through its start-up, which shows the dialog; get(0) fails if no
        // "Start" view is shown.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        dialogViews("Start").get(0).performClick();
        return activity;
    }

    private static void showFace(byte[] frame) {
        // The frame is sent only once a preview runs, since before that there is nothing to
        // receive it.
        waitFor(PreviewCameraShadow::hasPreview);
        PreviewCameraShadow.sendFrame(frame);
    }

    private List<String> enroll() {
        List<String> codes = Collections.synchronizedList(new ArrayList<String>());
        // The listener is set before the capture starts, so the code the server answers is caught.
        sdk.FACE_API.setFaceRegistrationServerResponseListener(codes::add);
        startCapture(FaceRegistrationActivity.class, receive(send(FaceServer.FACE_ENROLLMENT_REQUEST)));
        showFace(FACE);
        waitFor(() -> !codes.isEmpty());
        return codes;
    }

    private void authenticate(Intent intent, byte[] frame) {
        // Waiting for the list to grow past its size before this call makes repeated calls each
        // wait for their own answer.
        int before = answers.size();
        startCapture(FaceAuthenticationActivity.class, intent);
        showFace(frame);
        waitFor(() -> answers.size() > before);
    }

    /** A face authentication push, as the host's received listener gets it. */
    private TransactionInfo receivedAuthentication() {
        List<TransactionInfo> received = new ArrayList<>();
        // The received listener has fired by the time receive returns, since get(0) is read right
        // after it.
        sdk.FACE_API.setFaceTransactionReceivedListener(received::add);
        receive(send(FaceServer.FACE_AUTHENTICATION_REQUEST));
        return received.get(0);
    }

    @Test
    public void enrollsTheFaceFromAPush() {
        FaceRegistrationViewProperties texts = new FaceRegistrationViewProperties(context);
        texts.FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE = 31;
        sdk.FACE_API.setFaceRegistrationViewProperties(texts);

        // Enrollment answers a single "1020", the server keeps the template and the account is
        // marked as using face authentication.
        assertEquals(Arrays.asList("1020"), enroll());
        assertNotNull(faceServer.getEnrolledTemplate(device));
        assertTrue(sdk.getAccounts().get(0).activeFaceAuth);
        // A newly built properties object reads 31, so the value set above was stored, not only
        // kept in that object.
        assertEquals(31, (int) new FaceRegistrationViewProperties(context).FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE);
    }

    @Test
    public void authenticatesFromAPushTheInboxAndTheApi() {
        FaceTransactionViewProperties texts = new FaceTransactionViewProperties(context);
        texts.SERVER_RESPONSE_CODE_1020 = "Face matched";
        texts.SERVER_RESPONSE_DIALOG_OK = "Done";
        texts.FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE = 33;
        sdk.FACE_API.setFaceTransactionViewProperties(texts);
        // With alerts on, the server's answer starts another screen to show it, which is opened
        // below.
        sdk.FACE_API.enableFaceTransactionServerResponseAlerts(true);
        enroll();
        // The second registration gives the device record at index 1 used below.
        register("Shop");
        PushServer.Sent fromNotification = send(FaceServer.FACE_AUTHENTICATION_REQUEST);
        Intent notification = receive(fromNotification);
        // A push of the other account comes before the notification is opened.
        deliver(pushServer.sendAlert(server.getDevices().get(1), "Login", "New login"));
        authenticate(notification, FACE);
        // The server's answer shows with the host's texts.
        Robolectric.buildActivity(FaceAuthenticationActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        waitFor(() -> !dialogViews("Face matched").isEmpty());
        assertEquals(1, dialogViews("Done").size());

        PushServer.Sent fromInbox = send(FaceServer.FACE_AUTHENTICATION_REQUEST);
        List<TransactionInfo> inbox = Collections.synchronizedList(new ArrayList<TransactionInfo>());
        // Only the biometrics inbox URL is set, which is all the BIOMETRICS query below needs.
        sdk.INBOX_API.setupTransactionInbox("", "", pushServer.getInboxUrl(PushServer.INBOX_BIO));
        sdk.INBOX_API.getAllTransactionsByType(account, TransactionInfo.TransactionType.BIOMETRICS, 1, new TransactionInfoListener() {
            @Override
            public void onResponseSuccessful(List<TransactionInfo> transactionInfoList, int totalNumberOfPages, int totalRecords) {
                inbox.addAll(transactionInfoList);
            }

            @Override
            public void onResponseFail(String description) {
                throw new AssertionError(description);
            }
        });
        // The inbox answers in the background, so the test waits for the page before opening its
        // first transaction.
        waitFor(() -> !inbox.isEmpty());
        // Showing the inbox transaction starts the authentication screen, which is picked up as
        // the next started activity.
        sdk.INBOX_API.displayTransactionDialog(inbox.get(0));
        authenticate(shadowOf(context).getNextStartedActivity(), FACE);

        TransactionInfo fromApi = receivedAuthentication();
        // Starting the process from the API also starts the screen, picked up the same way.
        sdk.FACE_API.startFaceAuthenticationProcess(fromApi);
        authenticate(shadowOf(context).getNextStartedActivity(), FACE);

        // The three routes, notification, inbox and API, each gave one matched answer.
        assertEquals(Collections.nCopies(3, "1020 FaceMatchedResponse"), answers);
        assertEquals(FaceServer.BIOMETRIC_AUTHENTICATION_SUCCESS, fromNotification.status);
        assertEquals(FaceServer.BIOMETRIC_AUTHENTICATION_SUCCESS, fromInbox.status);
        // The API transaction has no Sent kept by the test, so its status is looked up on the
        // server by transactionID.
        assertEquals(FaceServer.BIOMETRIC_AUTHENTICATION_SUCCESS, pushServer.getSent(fromApi.transactionID).status);
        assertEquals(33, (int) new FaceTransactionViewProperties(context).FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE);
    }

    @Test
    public void reportsMatchedNotMatchedAndBlocked() {
        enroll();
        TransactionInfo transaction = receivedAuthentication();
        // One matching frame, then three that do not match: the first two give 1010 and the third
        // gives 1021 with the user blocked.
        for (byte[] frame : Arrays.asList(FACE, OTHER_FACE, OTHER_FACE, OTHER_FACE)) {
            sdk.FACE_API.startFaceAuthenticationProcess(transaction);
            authenticate(shadowOf(context).getNextStartedActivity(), frame);
        }
        assertEquals(Arrays.asList("1020 FaceMatchedResponse", "1010 FaceNotMatchedResponse",
                "1010 FaceNotMatchedResponse", "1021 UserHasBeenBlockedResponse"), answers);
    }

    @Test
    public void reportsARefusedCameraAndAFaceNotFound() {
        List<String> notFound = Collections.synchronizedList(new ArrayList<String>());
        sdk.FACE_API.setFaceNotFoundListener(response -> notFound.add(response.getTransactionInfo().transactionID));

        // With the camera refused, the enrollment screen reports a face not found, and no server
        // answer comes.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
        PushServer.Sent enrollment = send(FaceServer.FACE_ENROLLMENT_REQUEST);
        startCapture(FaceRegistrationActivity.class, receive(enrollment));
        waitFor(() -> notFound.size() == 1);

        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        PushServer.Sent authentication = send(FaceServer.FACE_AUTHENTICATION_REQUEST);
        startCapture(FaceAuthenticationActivity.class, receive(authentication));
        waitFor(PreviewCameraShadow::hasPreview);
        // Past the 5 s the capture waits for a face.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> notFound.size() == 2);

        // Face not found is reported once per screen, in order, with each push's transaction id.
        assertEquals(Arrays.asList(enrollment.id, authentication.id), notFound);
        assertNull(faceServer.getEnrolledTemplate(device));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void closesTheRegistrationScreenOnCancel() {
        // The screen is built directly, without startCapture, so the capture is never started
        // before Cancel is clicked.
        Activity cancelled = Robolectric.buildActivity(FaceRegistrationActivity.class, receive(send(FaceServer.FACE_ENROLLMENT_REQUEST))).setup().get();
        dialogViews("Cancel").get(0).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void closesTheScreensWithoutATransactionOrAStoredConfig() {
        // Built with no intent, both screens have no transaction and finish during setup.
        assertTrue(Robolectric.buildActivity(FaceRegistrationActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(FaceAuthenticationActivity.class).setup().get().isFinishing());

        // Without a config token the screens take the stored config, and none is stored yet.
        assertTrue(startCapture(FaceRegistrationActivity.class, receive(sendWithoutConfigToken(FaceServer.FACE_ENROLLMENT_REQUEST))).isFinishing());
        assertTrue(startCapture(FaceAuthenticationActivity.class, receive(sendWithoutConfigToken(FaceServer.FACE_AUTHENTICATION_REQUEST))).isFinishing());
    }
}
