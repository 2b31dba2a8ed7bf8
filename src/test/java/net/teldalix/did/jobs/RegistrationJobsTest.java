package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.listener.SdkSupportVersionResponseListener;
import net.teldalix.did.common.model.contract.InitParams;
import net.teldalix.did.common.registration.DeviceRegistrationActivity;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.common.registration.agreement.AgreementBroadcast;
import net.teldalix.did.common.registration.model.RegistrationServerResponse;
import net.teldalix.did.common.registration.qr.QRCodeDeviceRegistrationActivity;
import net.teldalix.did.stubs.server.AuthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends SdkTestSupport {

    private final List<String> registrationCodes = new ArrayList<>();

    @Test
    public void registersByCode() {
        Account account = register("Bank");
        assertEquals("Bank", account.organizationName);
        assertTrue(sdk.existAccounts());
        assertEquals(1, server.getDevices().size());
    }

    @Test
    public void checksTheSdkVersionAgainstTheServer() {
        final List<Boolean> answers = new ArrayList<>();
        InitParams params = new InitParams.InitParamsBuilder()
                .addDidUrl(server.getServerDidUrl())
                .addSdkSupportVersionResponseListener(new SdkSupportVersionResponseListener() {
                    @Override
                    public void onSuccessResponse(boolean sdkSupported) {
                        answers.add(sdkSupported);
                    }

                    @Override
                    public void onFailedResponse() {
                        answers.add(null);
                    }
                })
                .build();

        sdk.initDIDServerWithParams(params);
        waitFor(() -> answers.size() == 1);
        assertTrue(sdk.isSdkVersionSupported());

        server.setMinimumSdkVersion("8.0.0");
        sdk.initDIDServerWithParams(params);
        waitFor(() -> answers.size() == 2);
        assertFalse(sdk.isSdkVersionSupported());
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void registersThroughTheRegistrationDialog() {
        sdk.receivePushServiceId("push-id");
        sdk.setDeviceRegistrationServerResponseListener(registrationCodes::add);
        sdk.displayDeviceRegistrationDialog();
        Activity dialog = Robolectric.buildActivity(DeviceRegistrationActivity.class, nextStartedActivity()).setup().get();

        viewsOf(dialog, EditText.class).get(0).setText(server.getRegistrationUrl(server.issueRegistrationCode("Bank")));
        viewsOf(dialog, Button.class).get(0).performClick();

        assertTrue(dialog.isFinishing());
        waitFor(() -> !registrationCodes.isEmpty());
        assertEquals(Arrays.asList(AuthServer.SUCCESS), registrationCodes);
        assertEquals("Bank", sdk.getAccounts().get(0).organizationName);
    }

    @Test
    @Config(shadows = FrameCamera.class)
    public void registersByQrCode() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        sdk.receivePushServiceId("push-id");
        sdk.deviceRegistrationByQRCode();
        Activity scanner = Robolectric.buildActivity(QRCodeDeviceRegistrationActivity.class, nextStartedActivity()).setup().get();

        // The surface appears, as on a device; the camera then starts its preview.
        SurfaceView preview = viewsOf(scanner, SurfaceView.class).get(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera.Size size = FrameCamera.started.getParameters().getPreviewSize();
        String code = server.issueRegistrationCode("Bank");
        Shadow.<ShadowCamera>extract(FrameCamera.started)
                .invokePreviewCallback(qrFrame("{\"l\":0,\"u\":\"" + code + "\"}", size.width, size.height));

        assertTrue(scanner.isFinishing());
        waitFor(() -> sdk.existAccounts());
        assertEquals("Bank", server.getDevice(code).organization);
    }

    @Test
    public void registersThroughTheTermsAgreement() throws Exception {
        sdk.receivePushServiceId("push-id");
        String code = server.issueRegistrationCode("Bank");
        sdk.deviceRegistrationByCode(server.getAgreementUrl(code));
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, nextStartedActivity()).setup().get();

        // The page the web view shows; the user taps its accept link.
        WebView webView = viewsOf(agreement, WebView.class).get(0);
        String page = read(shadowOf(webView).getLastLoadedUrl());
        Matcher accept = Pattern.compile("id=\"accept\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(accept.find());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, accept.group(1)));
        Intent link = nextStartedActivity();
        assertEquals(AgreementBroadcast.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity broadcast = Robolectric.buildActivity(AgreementBroadcast.class, link).setup().get();

        // The link screen closes when the registration answer comes.
        waitFor(broadcast::isFinishing);
        assertTrue(sdk.existAccounts());
        assertEquals("Bank", server.getDevice(code).organization);
    }

    @Test
    @Config(shadows = RawResources.class)
    public void registersOnlyWithThePinnedCertificate() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore tls = AuthServer.newTlsKeyStore(password);
        AuthServer httpsServer = new AuthServer(0, tls, password);
        httpsServer.start();
        try {
            // The host's raw resources: this server's certificate and another one.
            int pinned = 0x7f0f0001;
            int other = 0x7f0f0002;
            RawResources.contents.put(pinned, tls.getCertificate(AuthServer.TLS_ALIAS).getEncoded());
            RawResources.contents.put(other, AuthServer.newTlsKeyStore(password).getCertificate(AuthServer.TLS_ALIAS).getEncoded());
            sdk.initWithDIDServer(httpsServer.getServerDidUrl());
            sdk.enableSecureCertificateValidationProtocol(true);
            sdk.setDeviceRegistrationServerResponseListener(registrationCodes::add);
            sdk.receivePushServiceId("push-id");

            sdk.configureSecurityCertificateConnection(new int[]{other});
            sdk.deviceRegistrationByCode(httpsServer.issueRegistrationCode("Bank"));
            waitFor(() -> registrationCodes.size() == 1);
            assertTrue(httpsServer.getDevices().isEmpty());

            sdk.configureSecurityCertificateConnection(new int[]{pinned});
            sdk.deviceRegistrationByCode(httpsServer.issueRegistrationCode("Bank"));
            waitFor(() -> registrationCodes.size() == 2);
            assertEquals(Arrays.asList(RegistrationServerResponse.SERVICE_ERROR.getValue(), AuthServer.SUCCESS), registrationCodes);
            assertEquals(1, httpsServer.getDevices().size());
        } finally {
            httpsServer.stop();
            RawResources.contents.clear();
        }
    }

    private Intent nextStartedActivity() {
        return shadowOf(context).getNextStartedActivity();
    }

    private static <T extends View> List<T> viewsOf(Activity activity, Class<T> type) {
        List<T> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, views);
        return views;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An NV21 preview frame showing the QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            byte[] frame = new byte[width * height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
            }
            return frame;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the camera whose preview started, to hand it frames. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {

        static Camera started;

        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            started = camera;
        }
    }

    /** The host app's raw resources. */
    @Implements(Resources.class)
    public static class RawResources extends ShadowResources {

        static final Map<Integer, byte[]> contents = new HashMap<>();

        @RealObject
        private Resources resources;

        @Implementation
        protected InputStream openRawResource(int id) {
            byte[] content = contents.get(id);
            if (content != null) {
                return new ByteArrayInputStream(content);
            }
            return reflector(ResourcesReflector.class, resources).openRawResource(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {

        @Direct
        InputStream openRawResource(int id);
    }
}
