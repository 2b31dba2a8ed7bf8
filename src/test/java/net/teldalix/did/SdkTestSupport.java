package net.teldalix.did;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.ForegroundActivityAnalyzer;
import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.events.LocalBroadcaster;
import net.teldalix.did.common.fingerprint.FingerprintController;
import net.teldalix.did.face_auth.FacePushController;
import net.teldalix.did.face_auth.boundaries.selfid.FakeTooltipSetup;
import net.teldalix.did.firebase_service.GCMController;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.secure_storage.SecureStorageController;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;
import net.teldalix.did.voice_auth.VoicePushController;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the authentication server stand-in and the SDK as a host app would. The SDK keeps
 * process-wide singletons, and Robolectric gives each test a new application, so they are
 * dropped before each test.
 */
public abstract class SdkTestSupport {

    private static final Class<?>[] SINGLETONS = {DetectID.class, GCMController.class, TokenController.class,
            RecordManager.class, VoicePushController.class, FacePushController.class,
            VoiceAuthenticationController.class, FingerprintController.class, LocalBroadcaster.class,
            HttpsConnectionManager.class, DeviceRecognition.class, ForegroundActivityAnalyzer.class,
            FakeTooltipSetup.class, SecureStorageController.class, LocalBroadcastManager.class};

    protected Application context;
    protected AuthServer server;
    protected DetectID sdk;

    @Before
    public void startServerAndSdk() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() != Object.class && field.getType().isAssignableFrom(singleton)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        context = RuntimeEnvironment.getApplication();
        server = new AuthServer(0);
        server.start();
        sdk = DetectID.sdk(context);
        sdk.initWithDIDServer(server.getServerDidUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers the device by code with a new organization and returns its account. */
    protected Account register(String organization) {
        sdk.receivePushServiceId("push-id-" + organization);
        int before = sdk.getAccounts().size();
        sdk.deviceRegistrationByCode(server.getRegistrationUrl(server.issueRegistrationCode(organization)));
        waitFor(() -> sdk.getAccounts().size() > before);
        return sdk.getAccounts().get(before);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
