/*
 * Tests the push flows end to end against stub push and auth servers under Robolectric. The flows
 * are transactions answered from the dialog or from a notification action, fingerprint gating, and
 * a custom view that replaces the dialog. They also include alert status reports, a failing answer
 * URL, and screens opened without extras. Before each test the device is registered and the
 * transaction view gets fixed button labels and response text, which the tests later look up.
 * Notifications and their intents are found by title through the shadow NotificationManager.
 * Outcomes are read from the Sent records the stub updates and are polled with waitFor because
 * answers arrive asynchronously.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.fingerprint.FingerprintAuthenticationActivity;
import net.teldalix.did.common.fingerprint.FingerprintTransactionViewProperties;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.alert.PushAlertActivity;
import net.teldalix.did.push_auth.alert.listener.PushAlertStatusListener;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.push_auth.transaction.PushTransactionViewProperties;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends SdkTestSupport {

    /**
     * A new wrapper around the shared stub server is created for each test in registerDevice.
     */
    private PushServer pushServer;

    @Before
    public void registerDevice() {
        register("Bank");
        pushServer = new PushServer(server);
        // click and action find the buttons by these labels, and the 1020 text is the toast
        // expected after a confirm.
        PushTransactionViewProperties properties = new PushTransactionViewProperties(context);
        properties.CONFIRM = "Confirm";
        properties.DECLINE = "Decline";
        properties.SERVER_RESPONSE_CODE_1020 = "Answer sent";
        sdk.PUSH_API.setPushTransactionViewProperties(properties);
    }

    @Test
    public void transactionIsConfirmedInTheDialogAndDeclinedFromTheNotification() throws Exception {
        List<TransactionInfo> received = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // The received listener gets each TransactionInfo on delivery, and codes collects the
        // server's response codes.
        sdk.PUSH_API.setPushTransactionReceivedListener(received::add);
        sdk.PUSH_API.setPushTransactionServerResponseListener(codes::add);
        // With response alerts on, the server's answer is also shown as a toast, which is checked
        // below.
        sdk.PUSH_API.enablePushTransactionServerResponseAlerts(true);

        PushServer.Sent payment = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice"));
        assertEquals(payment.id, received.get(0).transactionID);
        // The dialog is built from the notification's saved content intent, which is what tapping
        // the notification would start.
        Activity dialog = Robolectric.buildActivity(PushTransactionActivity.class, contentIntent("Payment")).setup().get();
        click(dialog, "Confirm");
        waitFor(() -> !codes.isEmpty());
        // The stub server sets authorized when an answer reaches it: TRUE for a confirm and FALSE
        // for a decline.
        assertEquals(Boolean.TRUE, payment.authorized);
        assertEquals("[" + AuthServer.SUCCESS + "]", codes.toString());
        assertEquals("Answer sent", ShadowToast.getTextOfLatestToast());

        PushServer.Sent refund = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Refund", "Refund 5 to Bob"));
        // The refund is declined straight from the notification's action PendingIntent, without
        // opening the dialog; the notification must then be gone.
        action(notification("Refund"), "Decline").send();
        waitFor(() -> refund.authorized != null);
        assertEquals(Boolean.FALSE, refund.authorized);
        assertNull(notification("Refund"));
    }

    @Test
    public void fingerprintIsCheckedBeforeTheNotificationConfirms() throws Exception {
        // With ACTIVE_PUSH_TRANSACTION on, a confirm from the notification has to go through the
        // fingerprint screen.
        FingerprintTransactionViewProperties fingerprintProperties = new FingerprintTransactionViewProperties(context);
        fingerprintProperties.ACTIVE_PUSH_TRANSACTION = true;
        sdk.setFingerprintTransactionViewProperties(fingerprintProperties);
        ShadowFingerprintManager fingerprintManager = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprintManager.setIsHardwareDetected(true);
        // The sensor is present and one fingerprint is enrolled, so the screen goes on to
        // authenticate.
        fingerprintManager.setDefaultFingerprints(1);

        PushServer.Sent payment = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice"));
        action(notification("Payment"), "Confirm").send();
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent fingerprint = shadowOf(context).getNextStartedActivity();
        assertEquals(FingerprintAuthenticationActivity.class.getName(), fingerprint.getComponent().getClassName());
        // Until the fingerprint succeeds, no answer has reached the server.
        assertNull(payment.authorized);

        // The fingerprint screen is built from the intent that the notification action started.
        Robolectric.buildActivity(FingerprintAuthenticationActivity.class, fingerprint).setup();
        fingerprintManager.authenticationSucceeds();
        // Past the delay before the fingerprint screen reports success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> payment.authorized != null);
        assertTrue(payment.authorized);
    }

    @Test
    public void customViewIsShownInPlaceOfTheDialog() throws Exception {
        List<String> shown = new ArrayList<>();
        // The custom view receives the subject and message, and the test records them as "subject:
        // message".
        sdk.PUSH_API.setCustomPushTransactionView((subject, message) -> shown.add(subject + ": " + message));

        deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice"));
        // Opening the transaction screen hands the delivered subject and message to the custom
        // view.
        Robolectric.buildActivity(PushTransactionActivity.class, contentIntent("Payment")).setup();

        assertEquals("[Payment: Pay 10 to Alice]", shown.toString());
    }

    @Test
    public void alertArrivesIsSeenAndApproved() throws Exception {
        List<String> events = new ArrayList<>();
        List<TransactionInfo> received = new ArrayList<>();
        sdk.PUSH_API.setPushAlertReceivedListener(received::add);
        // Approving calls approvePushAlertAction with the alert that was received, which leads to
        // the APPROVED status awaited below.
        sdk.PUSH_API.setPushAlertStatusListener(new PushAlertStatusListener() {
            @Override
            public void onSeenPushAlert() {
                events.add("seen");
            }

            @Override
            public void onAprovePushAlert() {
                events.add("approved");
                sdk.PUSH_API.approvePushAlertAction(received.get(0));
            }
        });

        PushServer.Sent alert = deliver(pushServer.sendAlert(server.getDevices().get(0), "Login", "New login from Bogota"));
        assertEquals(alert.id, received.get(0).transactionID);
        // Delivering the alert marks the account as having an active alert.
        assertTrue(sdk.getAccounts().get(0).activePushAlert);
        // ARRIVED is reported on delivery, SEEN when the alert screen opens and APPROVED after the
        // button is pressed; each is awaited because the reports are sent asynchronously.
        waitFor(() -> alert.alertStatuses.contains("ARRIVED"));
        Activity dialog = Robolectric.buildActivity(PushAlertActivity.class, contentIntent("Login")).setup().get();
        waitFor(() -> alert.alertStatuses.contains("SEEN"));
        // The approve button is looked up by this exact label.
        click(dialog, "<PushAlertViewProperties.APPROVE>");
        waitFor(() -> alert.alertStatuses.contains("APPROVED"));

        assertEquals("[seen, approved]", events.toString());
        assertEquals(PushServer.PUSH_ALERT_APPROVED, alert.status);
    }

    /**
     * Returns the first posted notification whose EXTRA_TITLE equals the title, or null when none
     * does; the decline check relies on that null.
     */
    private Notification notification(String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Returns the intent saved in the notification's content PendingIntent; a missing notification
     * throws NullPointerException.
     */
    private Intent contentIntent(String title) {
        return shadowOf(notification(title).contentIntent).getSavedIntent();
    }

    /**
     * Returns the PendingIntent of the action whose label matches, or fails with an AssertionError
     * that names the missing label.
     */
    private static PendingIntent action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (title.equals(String.valueOf(action.title))) {
                return action.actionIntent;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void answerTheServerFailsIsReportedAsAServiceError() throws Exception {
        List<String> codes = new ArrayList<>();
        sdk.PUSH_API.setPushTransactionServerResponseListener(codes::add);
        sdk.PUSH_API.enablePushTransactionServerResponseAlerts(false);
        // The respondTo field sends the answer to a "gone/" path on the auth server instead of the
        // usual one, and the listener must then receive 99.
        JsonObject gone = new JsonObject();
        gone.addProperty("respondTo", server.getUrl(AuthServer.BASE_PATH + "gone/"));

        deliver(pushServer.send(server.getDevices().get(0), PushServer.PUSH_AUTHENTICATION, "Payment", "Pay 10 to Alice", gone));
        // Toasts are reset after delivery, so only toasts from the confirm count; with response
        // alerts off there must be none.
        ShadowToast.reset();
        click(Robolectric.buildActivity(PushTransactionActivity.class, contentIntent("Payment")).setup().get(), "Confirm");
        waitFor(() -> !codes.isEmpty());

        assertEquals("[99]", codes.toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void screensOpenedWithoutExtrasAnswerTheStoredTransaction() throws Exception {
        // An intent with no extras, so the screen has to answer the transaction stored by the
        // latest delivery.
        Intent noExtras = new Intent(context, PushTransactionActivity.class);
        PushServer.Sent payment = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice"));
        click(Robolectric.buildActivity(PushTransactionActivity.class, noExtras).setup().get(), "Confirm");
        waitFor(() -> payment.authorized != null);
        assertEquals(Boolean.TRUE, payment.authorized);

        PushServer.Sent refund = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Refund", "Refund 5 to Bob"));
        // The same intent is reused after the refund's delivery, so the decline must reach the
        // refund.
        click(Robolectric.buildActivity(PushTransactionActivity.class, noExtras).setup().get(), "Decline");
        waitFor(() -> refund.authorized != null);
        assertEquals(Boolean.FALSE, refund.authorized);

        // An alert's URL is not stored with it: nothing is reported for it.
        PushServer.Sent alert = deliver(pushServer.sendAlert(server.getDevices().get(0), "Login", "New login from Bogota"));
        Activity alertScreen = Robolectric.buildActivity(PushAlertActivity.class, new Intent(context, PushAlertActivity.class)).setup().get();
        click(alertScreen, "<PushAlertViewProperties.APPROVE>");
        // Background work is allowed to finish, so an APPROVED report sent late would still appear
        // before the check.
        finishBackgroundTasks();
        assertEquals("[ARRIVED]", alert.alertStatuses.toString());
    }

    @Test
    public void withoutAnEnrolledFingerprintOrASensorTheNotificationDoesNotConfirm() throws Exception {
        FingerprintTransactionViewProperties fingerprintProperties = new FingerprintTransactionViewProperties(context);
        fingerprintProperties.ACTIVE_PUSH_TRANSACTION = true;
        // This text is the toast expected each time the fingerprint screen refuses.
        fingerprintProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT = "Not authorized";
        sdk.setFingerprintTransactionViewProperties(fingerprintProperties);
        ShadowFingerprintManager fingerprintManager = Shadow.extract(context.getSystemService(FingerprintManager.class));
        // The sensor is present but no fingerprint is enrolled.
        fingerprintManager.setIsHardwareDetected(true);

        PushServer.Sent payment = deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice"));
        action(notification("Payment"), "Confirm").send();
        waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent fingerprint = shadowOf(context).getNextStartedActivity();
        // Only create is run; the screen has to be finishing already by the end of it.
        assertTrue(Robolectric.buildActivity(FingerprintAuthenticationActivity.class, fingerprint).create().get().isFinishing());
        assertEquals("Not authorized", ShadowToast.getTextOfLatestToast());

        // A device without the fingerprint system feature has no fingerprint service.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        // Toasts are reset so the next assertion sees a new toast rather than the one from the
        // first case.
        ShadowToast.reset();
        // The same intent is used, now with no fingerprint service available.
        assertTrue(Robolectric.buildActivity(FingerprintAuthenticationActivity.class, fingerprint).create().get().isFinishing());
        assertEquals("Not authorized", ShadowToast.getTextOfLatestToast());
        finishBackgroundTasks();
        // Neither refusal sends an answer to the server.
        assertNull(payment.authorized);
    }
}
