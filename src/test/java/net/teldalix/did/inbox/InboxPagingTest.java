package net.teldalix.did.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.dependencyinjection.components.SdkComponent;
import net.teldalix.did.firebase_service.FirebaseGCMReceiverService;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.qr_auth.task.EnrollmentTask;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxPagingTest {

    private AuthServer server;
    private PushServer pushServer;
    private TransactionInboxAPI inboxApi;
    private Account account;

    @Before
    public void setUp() throws IOException {
        server = new AuthServer(0);
        server.start();
        pushServer = new PushServer(server);
        Context context = RuntimeEnvironment.getApplication();
        SdkComponent injector = SdkInjector.getSdkInjector(context);
        Persistence persistence = injector.buildPersistence();
        persistence.put("registration_id", "push-id");
        EnrollmentTask task = new EnrollmentTask(context, server.getRegistrationUrl(server.issueRegistrationCode("Bank")), 0, code -> { }, injector.buildRegistrationController());
        task.validateServerResponse(task.connectionRequest());
        account = injector.buildAccountController().getAccounts().get(0);
        PushAuthController pushAuthController = new PushAuthController(context, injector.buildGeneralEncryptor(),
                injector.buildAccountController(), injector.buildDeviceRecognition(), persistence);
        inboxApi = new TransactionInboxAPI(context, pushAuthController, persistence, new TransactionInboxController(context,
                persistence, injector.buildGeneralEncryptor(), injector.buildDeviceRecognition()));
        inboxApi.setupTransactionInbox(pushServer.getInboxUrl(PushServer.INBOX_ALERT), pushServer.getInboxUrl(PushServer.INBOX_AUTH), "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void sendTransactions(int count) {
        PushServer.Sent sent = null;
        for (int i = 1; i <= count; i++) {
            sent = pushServer.sendTransaction(server.getDevices().get(0), "Payment " + i, "Pay " + i);
        }
        // The device has received the last one.
        Robolectric.setupService(FirebaseGCMReceiverService.class).onMessageReceived(new RemoteMessage(sent.data));
    }

    /** What the listener got: "subjects... pages records" or "fail code". */
    private List<String> inbox(TransactionInfo.TransactionType type, int page) throws InterruptedException {
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        inboxApi.getAllTransactionsByType(account, type, page, new TransactionInfoListener() {
            @Override
            public void onResponseSuccessful(List<TransactionInfo> transactionInfoList, int totalNumberOfPages, int totalRecords) {
                StringBuilder result = new StringBuilder();
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    result.append(transactionInfo.subject).append(", ");
                }
                results.add(result + "" + totalNumberOfPages + " " + totalRecords);
            }

            @Override
            public void onResponseFail(String description) {
                results.add("fail " + description);
            }
        });
        // Wait for the answer, then a little longer for a second one.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results;
    }

    @Test
    public void pagesHoldWhatWasSentNewestFirst() throws InterruptedException {
        sendTransactions(12);

        assertEquals(Arrays.asList("Payment 12, Payment 11, Payment 10, Payment 9, Payment 8, Payment 7, Payment 6, "
                + "Payment 5, Payment 4, Payment 3, 2 12"), inbox(TransactionInfo.TransactionType.PUSH_AUTHENTICATION, 1));
        assertEquals(Arrays.asList("Payment 2, Payment 1, 2 12"), inbox(TransactionInfo.TransactionType.PUSH_AUTHENTICATION, 2));
        assertEquals(Arrays.asList("fail 1011"), inbox(TransactionInfo.TransactionType.PUSH_AUTHENTICATION, 3));
    }

    @Test
    public void emptyInboxIsAnEmptyFirstPage() throws InterruptedException {
        sendTransactions(1);

        assertEquals(Arrays.asList("0 0"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 1));
        assertEquals(Arrays.asList("fail 1011"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 2));
    }

    @Test
    public void errorCodes() throws IOException, InterruptedException {
        sendTransactions(1);
        // No URL for biometrics: reported once, nothing is asked.
        assertEquals(Arrays.asList("fail 99"), inbox(TransactionInfo.TransactionType.BIOMETRICS, 1));

        // The alert inbox asked with the factor of transactions.
        inboxApi.setupTransactionInbox(pushServer.getInboxUrl(PushServer.INBOX_AUTH), "", "");
        assertEquals(Arrays.asList("fail 98"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 1));

        // A server the device is not registered with can't read the request.
        AuthServer otherServer = new AuthServer(0);
        otherServer.start();
        try {
            inboxApi.setupTransactionInbox("", new PushServer(otherServer).getInboxUrl(PushServer.INBOX_AUTH), "");
            assertEquals(Arrays.asList("fail 96"), inbox(TransactionInfo.TransactionType.PUSH_AUTHENTICATION, 1));
        } finally {
            otherServer.stop();
        }
    }
}
