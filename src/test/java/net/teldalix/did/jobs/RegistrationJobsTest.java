/*
 * Drives the SDK's device registration flows end to end against the stub AuthServer from
 * SdkTestSupport: a plain code, the registration dialog, a scanned QR code, the terms agreement
 * page, certificate pinning over HTTPS, and server error answers. Most tests start a flow through
 * sdk, then build the activity the SDK asked to start from the intent Robolectric recorded, and
 * act on that activity's views. They then poll with waitFor until a listener list or the account
 * store shows the result of the background work. RawResources and RefusedSerial replace Android
 * calls only in the tests whose Config names them.
 */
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
import android.os.Build;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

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

import net.teldalix.did.DetectID;
import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.listener.SdkSupportVersionResponseListener;
import net.teldalix.did.common.model.contract.InitParams;
import net.teldalix.did.common.registration.DeviceRegistrationActivity;
import net.teldalix.did.common.registration.RegistrationViewProperties;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends SdkTestSupport {

    /**
     * Filled by the registration listener after background work, so tests wait on its size instead
     * of reading it at once.
     */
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
        // Each answer adds true or false, and a failed request adds null, so the size counts
        // answers and the contents separate a failure from an unsupported version.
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
        // The first init runs against the server's default minimum version, which the SDK meets.
        waitFor(() -> answers.size() == 1);
        assertTrue(sdk.isSdkVersionSupported());

        // Raising the minimum makes the second init with the same params report false; the shared
        // listener leaves both answers in the list in order.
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
        // displayDeviceRegistrationDialog only records a start intent, so the activity is built
        // from it and set up to create its views.
        Activity dialog = Robolectric.buildActivity(DeviceRegistrationActivity.class, nextStartedActivity()).setup().get();

        // The first EditText takes the full registration URL for a fresh code, and the first
        // Button submits it.
        viewsOf(dialog, EditText.class).get(0).setText(server.getRegistrationUrl(server.issueRegistrationCode("Bank")));
        viewsOf(dialog, Button.class).get(0).performClick();

        // The dialog finishes on submit, before the server answers, so the response code is
        // awaited afterwards.
        assertTrue(dialog.isFinishing());
        waitFor(() -> !registrationCodes.isEmpty());
        assertEquals(Arrays.asList(AuthServer.SUCCESS), registrationCodes);
        assertEquals("Bank", sdk.getAccounts().get(0).organizationName);
    }

    @Test
    @Config(shadows = PreviewCameraShadow.class)
    public void registersByQrCode() throws Exception {
        // A back-facing camera 0 plus the CAMERA grant let the scanner open its preview on the
        // shadow camera.
        PreviewCameraShadow.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        sdk.receivePushServiceId("push-id");
        sdk.deviceRegistrationByQRCode();
        Activity scanner = Robolectric.buildActivity(QRCodeDeviceRegistrationActivity.class, nextStartedActivity()).setup().get();

        // The preview needs the scanner's SurfaceView before a code can be shown to it.
        PreviewCameraShadow.createSurface(viewsOf(scanner, SurfaceView.class).get(0));
        String code = server.issueRegistrationCode("Bank");
        // The JSON payload carries the issued code in its u field, with l set to 0.
        PreviewCameraShadow.showQrCode("{\"l\":0,\"u\":\"" + code + "\"}");

        assertTrue(scanner.isFinishing());
        waitFor(() -> sdk.existAccounts());
        assertEquals("Bank", server.getDevice(code).organization);
        // The stored account records registrationMethod 1 after this QR path.
        assertEquals(1, sdk.getAccounts().get(0).registrationMethod);
    }

    @Test
    public void registersThroughTheTermsAgreement() throws Exception {
        sdk.receivePushServiceId("push-id");
        String code = server.issueRegistrationCode("Bank");
        sdk.deviceRegistrationByCode(server.getAgreementUrl(code));
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, nextStartedActivity()).setup().get();

        // The page the web view shows; the user taps its accept link.
        WebView webView = viewsOf(agreement, WebView.class).get(0);
        // read fetches the URL the web view last loaded, so the test parses the same HTML that the
        // page shows.
        String page = read(shadowOf(webView).getLastLoadedUrl());
        // Captures the href of the element whose id is accept; find fails if the page has no such
        // link.
        Matcher accept = Pattern.compile("id=\"accept\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(accept.find());
        // A true return means the client handled the link itself by starting an activity, and that
        // intent is popped next.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, accept.group(1)));
        Intent link = nextStartedActivity();
        // Resolving the intent through the package manager checks that the link is routed to
        // AgreementBroadcast.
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
        // The HTTPS stub serves the certificate stored in this key store under TLS_ALIAS.
        KeyStore tls = AuthServer.newTlsKeyStore(password);
        AuthServer httpsServer = new AuthServer(0, tls, password);
        httpsServer.start();
        try {
            // The host's raw resources: this server's certificate and another one.
            int pinned = 0x7f0f0001;
            int other = 0x7f0f0002;
            RawResources.contents.put(pinned, tls.getCertificate(AuthServer.TLS_ALIAS).getEncoded());
            // A second, separately generated key store supplies a certificate that differs from
            // the one the server presents.
            RawResources.contents.put(other, AuthServer.newTlsKeyStore(password).getCertificate(AuthServer.TLS_ALIAS).getEncoded());
            sdk.initWithDIDServer(httpsServer.getServerDidUrl());
            // With validation on, the SDK checks the server against the raw resources passed to
            // configureSecurityCertificateConnection.
            sdk.enableSecureCertificateValidationProtocol(true);
            sdk.setDeviceRegistrationServerResponseListener(registrationCodes::add);
            sdk.receivePushServiceId("push-id");

            // Pinned to the other certificate only, the registration gets SERVICE_ERROR and the
            // server records no device.
            sdk.configureSecurityCertificateConnection(new int[]{other});
            sdk.deviceRegistrationByCode(httpsServer.issueRegistrationCode("Bank"));
            waitFor(() -> registrationCodes.size() == 1);
            assertTrue(httpsServer.getDevices().isEmpty());

            // Switching to the server's own certificate lets the next code register, which gives
            // the ordered pair of codes asserted below.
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

    /**
     * Each call removes the oldest recorded start intent, so successive calls step through the
     * starts in order; the result is null when none is left.
     */
    private Intent nextStartedActivity() {
        return shadowOf(context).getNextStartedActivity();
    }

    /**
     * Reads the whole body and decodes it as UTF-8.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The host app's raw resources. */
    @Implements(Resources.class)
    public static class RawResources extends ShadowResources {

        /**
         * Static because the test fills it before the shadow instance is reached; keys are
         * resource ids, and the pinning test clears it.
         */
        static final Map<Integer, byte[]> contents = new HashMap<>();

        @RealObject
        private Resources resources;

        /**
         * Ids present in the map get a fresh stream over their bytes; any other id goes to the
         * real Resources method, so it behaves as without this shadow.
         */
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

    @Test
    public void reportsTheCodeOfAServerErrorAnswer() {
        String reachedMaxDevices = RegistrationServerResponse.REACHED_MAX_DEVICES.getValue();
        // The code "full" is routed to a handler that answers HTTP 500 with a JSON body carrying
        // REACHED_MAX_DEVICES; the listener must still receive that code.
        server.addHandler(AuthServer.REGISTRATION_PATH + "full", exchange -> AuthServer.respond(exchange, 500,
                "application/json", AuthServer.answer(reachedMaxDevices, "REACHED_MAX_DEVICES").toString()));
        sdk.receivePushServiceId("push-id");
        sdk.setDeviceRegistrationServerResponseListener(registrationCodes::add);

        sdk.deviceRegistrationByCode(server.getRegistrationUrl("full"));
        waitFor(() -> !registrationCodes.isEmpty());
        assertEquals(Arrays.asList(reachedMaxDevices), registrationCodes);

        // The account URL of a registered device answers its update the same way.
        register("Bank");
        String parameterMissing = RegistrationServerResponse.PARAMETER_MISSING.getValue();
        // The registered device's code is its account path, so overriding that path makes the
        // update call receive PARAMETER_MISSING.
        server.addHandler(AuthServer.REGISTRATION_PATH + server.getDevices().get(0).code, exchange -> AuthServer.respond(exchange, 500,
                "application/json", AuthServer.answer(parameterMissing, "PARAMETER_MISSING").toString()));
        final List<String> answers = new ArrayList<>();
        sdk.updateDeviceInformation((accountId, responseCode) -> answers.add(responseCode));
        waitFor(() -> !answers.isEmpty());
        // Remaining background work is drained before the check, so the one-element assertion also
        // rules out a late second answer.
        finishBackgroundTasks();
        assertEquals(Arrays.asList(parameterMissing), answers);
    }

    @Test
    @Config(shadows = RefusedSerial.class)
    public void registersWithThePhoneStatePermission() throws Exception {
        // The host app starts with the permission granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The singletons are rebuilt after the grant, so the new sdk starts with the permission
        // already in place.
        resetSingletons();
        sdk = DetectID.sdk(context);
        sdk.initWithDIDServer(server.getServerDidUrl());

        assertEquals("Bank", register("Bank").organizationName);
    }

    /** Android 10 and later refuse the serial to apps that are not privileged. */
    @Implements(Build.class)
    public static class RefusedSerial extends ShadowBuild {

        /**
         * Throws on every call, so any code path that reads the serial must handle
         * SecurityException for registration to finish.
         */
        @Implementation
        protected static String getSerial() {
            throw new SecurityException("The user does not meet the requirements to access device identifiers.");
        }
    }

    @Test
    public void theQrCodeScreenStartsNoCameraWithoutTheCameraPermission() {
        // Only storage is granted, without CAMERA, and the scanner then adds no SurfaceView.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.deviceRegistrationByQRCode();
        Activity scanner = Robolectric.buildActivity(QRCodeDeviceRegistrationActivity.class, nextStartedActivity()).setup().get();

        assertTrue(viewsOf(scanner, SurfaceView.class).isEmpty());
    }

    @Test
    public void anAgreementLinkWithoutReadableContentShowsTheCodeError() {
        RegistrationViewProperties properties = new RegistrationViewProperties(context);
        // A custom text for code 99 lets the toast be matched by value.
        properties.SERVER_RESPONSE_CODE_99 = "Not a valid code";
        sdk.setRegistrationViewProperties(properties);

        // Neither link carries readable content: one has no query and the other has only x.
        for (String link : new String[]{"net.teldalix.did://agreement", "net.teldalix.did://agreement?x"}) {
            // Reset so each pass reads the toast of its own link.
            ShadowToast.reset();
            Robolectric.buildActivity(AgreementBroadcast.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
            assertEquals("Not a valid code", ShadowToast.getTextOfLatestToast());
        }
    }
}
