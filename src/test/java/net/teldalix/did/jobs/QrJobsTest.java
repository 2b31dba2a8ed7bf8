/*
 * Drives QR-code transactions through the SDK's scan screen with PreviewCameraShadow. scan starts
 * the scanner, creates its surface so the camera preview starts, feeds it a rendered QR frame and
 * returns the intent for the transaction screen the scanner opens. The main test confirms one
 * scanned transaction and declines another. It checks the scan listener, the response codes, the
 * toast and what the stub server recorded. The second test points device registration at a handler
 * that answers with an empty JSON object and expects code 99.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.qr_auth.transaction.QRCodeScanActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.PushServer;
import net.teldalix.did.stubs.server.QrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The scan screen asks for a preview of the display's size: this display gets 640x480 frames, enough for the code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCameraShadow.class, qualifiers = "w600dp-h800dp")
public class QrJobsTest extends SdkTestSupport {

    /** Scans the code with the SDK's scan screen and returns the screen it opens. */
    private Intent scan(Account account, String text) throws WriterException {
        // This call only starts the scan activity; its intent is taken from the shadow and the
        // activity is built by hand.
        sdk.QR_API.scanQRCodeTransactionCode(account);
        Activity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        // The first SurfaceView is the preview surface, and creating it makes the screen start the
        // preview that the shadow records.
        PreviewCameraShadow.createSurface(viewsOf(scanner, SurfaceView.class).get(0));
        PreviewCameraShadow.showQrCode(text);
        // Once the code is decoded, the scanner starts the transaction screen, and that intent is
        // returned.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void scansAndConfirmsOrDeclinesWithTheServersAnswer() throws WriterException {
        Account account = register("Bank");
        QrServer qrServer = new QrServer(new PushServer(server));
        // A back-facing camera and the CAMERA permission are set up before any scan; addCamera
        // also drops a preview left over from earlier.
        PreviewCameraShadow.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        QRCodeTransactionViewProperties texts = new QRCodeTransactionViewProperties(context);
        texts.CONFIRM = "Confirm";
        texts.DECLINE = "Decline";
        texts.SERVER_RESPONSE_CODE_1020 = "Answered";
        sdk.QR_API.setQRCodeTransactionViewProperties(texts);
        List<String> scanned = new ArrayList<>();
        sdk.QR_API.setQRCodeScanTransactionListener(transaction -> scanned.add(transaction.subject));
        // The list is synchronized because the response listener may add to it on another thread
        // while waitFor reads its size.
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        sdk.QR_API.setQRCodeTransactionServerResponseListener(answers::add);

        QrServer.QrTransaction toConfirm = qrServer.newTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Shop");
        Activity dialog = Robolectric.buildActivity(QRCodeTransactionActivity.class, scan(account, toConfirm.text)).setup().get();
        // The second TextView holds the transaction's message.
        assertEquals("Pay 10 to Shop", viewsOf(dialog, TextView.class).get(1).getText().toString());
        // The first button confirms and the second declines, which matches the authorized values
        // asserted at the end.
        viewsOf(dialog, Button.class).get(0).performClick();
        waitFor(() -> answers.size() == 1);

        QrServer.QrTransaction toDecline = qrServer.newTransaction(server.getDevices().get(0), "Login", "Log in to Shop");
        dialog = Robolectric.buildActivity(QRCodeTransactionActivity.class, scan(account, toDecline.text)).setup().get();
        viewsOf(dialog, Button.class).get(1).performClick();
        waitFor(() -> answers.size() == 2);

        assertEquals(Arrays.asList("Payment", "Login"), scanned);
        // Both answers report 1020, and its configured text is the last toast.
        assertEquals(Arrays.asList("1020", "1020"), answers);
        assertEquals("Answered", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, toConfirm.sent.authorized);
        assertEquals(Boolean.FALSE, toDecline.sent.authorized);
    }

    @Test
    public void registrationAnswerWithoutItsResponseReachesTheListenerAsAServiceError() {
        // The handler answers 200 with an empty JSON object, so the registration reply lacks its
        // fields.
        server.addHandler("/unavailable/", exchange -> AuthServer.respond(exchange, 200, "application/json", "{}"));
        List<String> codes = Collections.synchronizedList(new ArrayList<String>());
        sdk.setDeviceRegistrationServerResponseListener(codes::add);
        // The SDK is given a push service id before the registration task runs.
        sdk.receivePushServiceId("push-id-Bank");

        // Registration is run against the empty-answer path, with the 1 passed as it stands.
        sdk.QR_API.getRegistrationController().registerDeviceTask(server.getUrl("/unavailable/"), 1);

        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList("99"), codes);
    }
}
