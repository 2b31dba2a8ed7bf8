/*
 * Base class for Robolectric tests of the whole SDK. Before each test it sends AsyncTask work to a
 * fresh single-thread executor, clears static state, then starts the server and initializes the
 * SDK against its URL. After each test it drains that executor and stops the server. Subclasses
 * use the helpers to register accounts, deliver pushes through the Firebase receiver service, wait
 * for background work and drive activities by button text.
 */
package net.teldalix.did;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.ForegroundActivityAnalyzer;
import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.events.LocalBroadcaster;
import net.teldalix.did.common.fingerprint.FingerprintController;
import net.teldalix.did.common.registration.agreement.AgreementBroadcast;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.FacePushController;
import net.teldalix.did.face_auth.boundaries.selfid.FakeTooltipSetup;
import net.teldalix.did.firebase_service.FirebaseGCMReceiverService;
import net.teldalix.did.firebase_service.GCMController;
import net.teldalix.did.libs.AppLifeCycleStatus;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.secure_storage.SecureStorageController;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.PushServer;
import net.teldalix.did.voice_auth.RecordManager;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;
import net.teldalix.did.voice_auth.VoicePushController;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the authentication server stand-in and the SDK as a host app would. The SDK keeps
 * process-wide singletons and static listeners, and Robolectric gives each test a new application,
 * so they are dropped before each test. The SDK's background tasks run one after another, as on a
 * device, on an executor of the test's own, which ends with the test: a task left over would build
 * the singletons again for the application of the test it started in.
 */
public abstract class SdkTestSupport {

    /**
     * Classes whose own-typed static field holds the process-wide instance; resetSingletons nulls
     * that field, so the next access builds a new one for the new application.
     */
    private static final Class<?>[] SINGLETONS = {DetectID.class, GCMController.class, TokenController.class,
            RecordManager.class, VoicePushController.class, FacePushController.class,
            VoiceAuthenticationController.class, FingerprintController.class, LocalBroadcaster.class,
            HttpsConnectionManager.class, DeviceRecognition.class, ForegroundActivityAnalyzer.class,
            FakeTooltipSetup.class, SecureStorageController.class, LocalBroadcastManager.class,
            AppLifeCycleStatus.class};

    /** Classes that keep listeners or screens of the host in static fields. */
    private static final Class<?>[] STATIC_HOLDERS = {PushAuthController.class,
            FaceAuthenticationController.class, AgreementBroadcast.class};

    /**
     * Taken after resetSingletons, so it is the application the rebuilt singletons are bound to.
     */
    protected Application context;
    protected AuthServer server;
    protected DetectID sdk;
    /**
     * A new executor in every test; stopServer shuts it down.
     */
    private ExecutorService backgroundTasks;

    @Before
    public void startServerAndSdk() throws Exception {
        // Installed before anything can start a task, so no task of this test runs on the default
        // AsyncTask executor.
        backgroundTasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
        resetSingletons();
        context = RuntimeEnvironment.getApplication();
        server = new AuthServer(0);
        server.start();
        // Runs after the reset, so the SDK builds new singletons bound to this test's application.
        sdk = DetectID.sdk(context);
        sdk.initWithDIDServer(server.getServerDidUrl());
    }

    /**
     * Drops the instances of the singletons and the static listeners of the holders. A field typed
     * Object is a lock (Object is assignable from every class), so it is kept.
     */
    public static void resetSingletons() throws IllegalAccessException {
        // Nulls a static field only when it is not final and its type is the class itself or one
        // of its supertypes, for example a static RecordManager INSTANCE inside RecordManager;
        // constants and fields of unrelated types stay.
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() != Object.class && field.getType().isAssignableFrom(singleton)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Holders lose every static non-final reference except String and Object fields, so
        // listeners and screens go while primitive and String values stay.
        for (Class<?> holder : STATIC_HOLDERS) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class
                        && field.getType() != Object.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        // shutdown lets queued tasks finish but accepts no new ones. A task still running after 15
        // seconds fails the test, and the finally block stops the server either way.
        backgroundTasks.shutdown();
        try {
            if (!backgroundTasks.awaitTermination(15, TimeUnit.SECONDS)) {
                throw new AssertionError("a background task did not end");
            }
        } finally {
            server.stop();
        }
    }

    /** Waits for the background tasks started so far, then runs what they posted to the main thread. */
    protected void finishBackgroundTasks() {
        try {
            // The single thread runs tasks in submission order, so once this empty task completes,
            // every task submitted before it has finished.
            backgroundTasks.submit(() -> { }).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the device by code with a new organization and returns its account. */
    protected Account register(String organization) {
        // The push ID is derived from the organization; for example, Bank gives push-id-Bank.
        sdk.receivePushServiceId("push-id-" + organization);
        int before = sdk.getAccounts().size();
        sdk.deviceRegistrationByCode(server.getRegistrationUrl(server.issueRegistrationCode(organization)));
        // Returns the account at the old list size, that is, the first one added after the call;
        // the wait fails after 15 seconds.
        waitFor(() -> sdk.getAccounts().size() > before);
        return sdk.getAccounts().get(before);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms, idling the main looper on each round so that posted results can
        // change the condition; after 15 seconds it throws AssertionError.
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

    /** Hands the push to the Firebase stand-in, as Firebase hands it to the SDK. */
    protected static PushServer.Sent deliver(PushServer.Sent sent) {
        // Robolectric creates and attaches the service, then onMessageReceived runs on the test
        // thread.
        Robolectric.setupService(FirebaseGCMReceiverService.class).onMessageReceived(new RemoteMessage(sent.data));
        return sent;
    }

    /** Delivers the push and returns the intent of the notification it raised. */
    protected Intent receive(PushServer.Sent sent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so that the first notification afterwards is the one
        // this push raised; if the push raises none, get(0) throws.
        manager.cancelAll();
        deliver(sent);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent wrapped by the notification's PendingIntent, ready to start the activity it
        // targets.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The views of the type in the activity's content, in layout order. */
    protected static <T extends View> List<T> viewsOf(Activity activity, Class<T> type) {
        List<T> views = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), type, views);
        return views;
    }

    /**
     * Depth-first, parent before children, which gives the layout order viewsOf promises; a
     * matching ViewGroup is added and its children are still searched.
     */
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

    /** Clicks the button of the activity that shows the text. */
    protected static void click(Activity activity, String text) {
        // Only the first button whose text matches exactly, case included, is clicked.
        for (Button button : viewsOf(activity, Button.class)) {
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
