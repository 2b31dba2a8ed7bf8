/*
 * Exercises the SDK's inbox against a stub push server under Robolectric. One test delivers two
 * transactions and an alert, points the inbox at the stub's alert and authentication URLs, then
 * reads each type back and opens one entry in the transaction dialog. The other test installs a
 * fake launcher and badge receiver so that the badge-count broadcasts the SDK sends can be
 * collected. The helper inbox turns the SDK's listener callback into a blocking call. The helper
 * badgeCounts reads the broadcasts Robolectric recorded. Both tests use register, server, sdk,
 * context, deliver and waitFor, which are inherited from SdkTestSupport.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.push_auth.transaction.PushTransactionActivity;
import net.teldalix.did.stubs.server.DeviceRecord;
import net.teldalix.did.stubs.server.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest extends SdkTestSupport {

    /**
     * The receiver's filter and badgeCounts both match this action, so they must use the same
     * string.
     */
    private static final String BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void inboxListsEachTypeAndOpensATransaction() throws Exception {
        Account account = register("Bank");
        PushServer pushServer = new PushServer(server);
        DeviceRecord device = server.getDevices().get(0);
        // Only the payment's Sent record is kept, because its id is compared later with the
        // transactionID that reaches the dialog.
        PushServer.Sent payment = deliver(pushServer.sendTransaction(device, "Payment", "Pay 10 to Alice"));
        deliver(pushServer.sendTransaction(device, "Refund", "Refund 5 to Bob"));
        deliver(pushServer.sendAlert(device, "Login", "New login from Bogota"));
        // The inbox is set up after the pushes are delivered; the alert URL goes first and the
        // authentication URL second.
        sdk.INBOX_API.setupTransactionInbox(pushServer.getInboxUrl(PushServer.INBOX_ALERT),
                pushServer.getInboxUrl(PushServer.INBOX_AUTH), "");

        List<TransactionInfo> transactions = inbox(account, TransactionInfo.TransactionType.PUSH_AUTHENTICATION);
        // The refund was delivered after the payment and is listed first, and the alert shows up
        // only in the alert list.
        assertEquals("[Refund, Payment]", subjects(transactions));
        assertEquals("[Login]", subjects(inbox(account, TransactionInfo.TransactionType.PUSH_ALERT)));

        // Index 1 is the payment, by the order asserted above, so the dialog must carry the
        // payment's id.
        sdk.INBOX_API.displayTransactionDialog(transactions.get(1));
        Intent dialog = shadowOf(context).getNextStartedActivity();
        assertEquals(PushTransactionActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog receives the transaction as a JSON string in the "jsonobject" extra.
        assertEquals(payment.id, new JSONObject(dialog.getStringExtra("jsonobject")).getString("transactionID"));
    }

    @Test
    public void badgeIsSetByPushesAndResetOnInit() {
        // A launcher that takes badge broadcasts, as ShortcutBadger looks for one.
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // The app's own activity gets a MAIN/LAUNCHER filter so the package has a launch
        // component.
        ComponentName launcher = new ComponentName(context.getPackageName(), "net.teldalix.did.host.MainActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, launch);
        // A receiver in another package that listens for the badge action is registered, standing
        // in for the launcher.
        ComponentName badgeReceiver = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        packageManager.addReceiverIfNotPresent(badgeReceiver);
        packageManager.addIntentFilterForReceiver(badgeReceiver, new IntentFilter(BADGE_COUNT_UPDATE));

        register("Bank");
        PushServer pushServer = new PushServer(server);
        DeviceRecord device = server.getDevices().get(0);
        // Badge numbers are switched on before the pushes, so each delivery sends a count.
        sdk.INBOX_API.enableBadgeNumber(true);
        deliver(pushServer.sendTransaction(device, "Payment", "Pay 10 to Alice"));
        deliver(pushServer.sendAlert(device, "Login", "New login from Bogota"));
        // Initialising again against the DID server produces the final count of 0.
        sdk.initWithDIDServer(server.getServerDidUrl());

        // One count follows each push (1 after the transaction, 2 after the alert), then 0 from
        // the init, in broadcast order.
        assertEquals("[1, 2, 0]", badgeCounts().toString());
    }

    /**
     * Requests page 1 of one type from the account's inbox and blocks until the listener answers.
     * Any onResponseFail description fails the test. A successful but empty page never satisfies
     * the wait, so this helper only suits inboxes that are expected to hold entries.
     */
    private List<TransactionInfo> inbox(Account account, TransactionInfo.TransactionType type) {
        List<TransactionInfo> page = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        sdk.INBOX_API.getAllTransactionsByType(account, type, 1, new TransactionInfoListener() {
            @Override
            public void onResponseSuccessful(List<TransactionInfo> transactionInfoList, int totalNumberOfPages, int totalRecords) {
                page.addAll(transactionInfoList);
            }

            @Override
            public void onResponseFail(String description) {
                failures.add(description);
            }
        });
        waitFor(() -> !page.isEmpty() || !failures.isEmpty());
        assertEquals("[]", failures.toString());
        return page;
    }

    /**
     * Joins the subjects in list order into a bracketed string such as "[Refund, Payment]", so one
     * assertion can check both content and order.
     */
    private static String subjects(List<TransactionInfo> transactions) {
        List<String> subjects = new ArrayList<>();
        for (TransactionInfo transactionInfo : transactions) {
            subjects.add(transactionInfo.subject);
        }
        return subjects.toString();
    }

    /** The counts the SDK sent to the launcher, in order. */
    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (BADGE_COUNT_UPDATE.equals(intent.getAction())) {
                // A broadcast without a badge_count extra is recorded as -1.
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }
}
