package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.qr_auth.transaction.QRCodeScanActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;
import net.teldalix.did.stubs.server.QrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The scan screen asks for a preview of the display's size: this display gets 640x480 frames, enough for the code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCameraShadow.class, qualifiers = "w600dp-h800dp")
public class QrJobsTest extends SdkTestSupport {

    /** The NV21 frame of a camera of that size looking at the QR code of the text. */
    private static byte[] frameShowing(String text, Camera.Size size) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** The views of the type under the view, in layout order. */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends View> T find(Activity activity, Class<T> type, int index) {
        return views(activity.findViewById(android.R.id.content), type, new ArrayList<T>()).get(index);
    }

    /** Scans the code with the SDK's scan screen and returns the screen it opens. */
    private Intent scan(Account account, String text) throws WriterException {
        sdk.QR_API.scanQRCodeTransactionCode(account);
        Activity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(find(scanner, SurfaceView.class, 0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        PreviewCameraShadow.sendFrame(frameShowing(text, PreviewCameraShadow.previewSize()));
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void scansAndConfirmsOrDeclinesWithTheServersAnswer() throws WriterException {
        Account account = register("Bank");
        QrServer qrServer = new QrServer(server);
        PreviewCameraShadow.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        QRCodeTransactionViewProperties texts = new QRCodeTransactionViewProperties(context);
        texts.CONFIRM = "Confirm";
        texts.DECLINE = "Decline";
        texts.SERVER_RESPONSE_CODE_1020 = "Answered";
        sdk.QR_API.setQRCodeTransactionViewProperties(texts);
        List<String> scanned = new ArrayList<>();
        sdk.QR_API.setQRCodeScanTransactionListener(transaction -> scanned.add(transaction.subject));
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        sdk.QR_API.setQRCodeTransactionServerResponseListener(answers::add);

        QrServer.QrTransaction toConfirm = qrServer.newTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Shop");
        Activity dialog = Robolectric.buildActivity(QRCodeTransactionActivity.class, scan(account, toConfirm.text)).setup().get();
        assertEquals("Pay 10 to Shop", find(dialog, TextView.class, 1).getText().toString());
        find(dialog, Button.class, 0).performClick();
        waitFor(() -> answers.size() == 1);

        QrServer.QrTransaction toDecline = qrServer.newTransaction(server.getDevices().get(0), "Login", "Log in to Shop");
        dialog = Robolectric.buildActivity(QRCodeTransactionActivity.class, scan(account, toDecline.text)).setup().get();
        find(dialog, Button.class, 1).performClick();
        waitFor(() -> answers.size() == 2);

        assertEquals(Arrays.asList("Payment", "Login"), scanned);
        assertEquals(Arrays.asList("1020", "1020"), answers);
        assertEquals("Answered", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, toConfirm.authorized);
        assertEquals(Boolean.FALSE, toDecline.authorized);
    }
}
