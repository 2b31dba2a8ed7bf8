package net.teldalix.did.push_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.dependencyinjection.components.SdkComponent;
import net.teldalix.did.firebase_service.FirebaseGCMReceiverService;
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
public class PushSecondAccountTest {

    private AuthServer server;
    private PushServer pushServer;
    private PushAuthenticationAPI pushApi;
    private final List<TransactionInfo> received = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = new AuthServer(0);
        server.start();
        pushServer = new PushServer(server);
        Context context = RuntimeEnvironment.getApplication();
        SdkComponent injector = SdkInjector.getSdkInjector(context);
        Persistence persistence = injector.buildPersistence();
        persistence.put("registration_id", "push-id");
        RegistrationController registrationController = injector.buildRegistrationController();
        for (String organization : new String[]{"First Bank", "Second Bank"}) {
            EnrollmentTask task = new EnrollmentTask(context, server.getRegistrationUrl(server.issueRegistrationCode(organization)), 0, code -> { }, registrationController);
            task.validateServerResponse(task.connectionRequest());
        }
        // A controller of its own: the listener must still reach the one that handles the push.
        pushApi = new PushAuthenticationAPI(new PushAuthController(context, injector.buildGeneralEncryptor(),
                injector.buildAccountController(), injector.buildDeviceRecognition(), persistence), persistence);
        pushApi.setPushTransactionReceivedListener(received::add);
    }

    @After
    public void tearDown() {
        pushApi.setPushTransactionReceivedListener(null);
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pushForSecondAccountIsReadAndAnsweredWithItsKeys() throws InterruptedException {
        PushServer.Sent sent = pushServer.sendTransaction(server.getDevices().get(1), "Payment", "Pay 10 to Alice");

        Robolectric.setupService(FirebaseGCMReceiverService.class).onMessageReceived(new RemoteMessage(sent.data));

        assertEquals(1, received.size());
        TransactionInfo transactionInfo = received.get(0);
        assertEquals("Second Bank", transactionInfo.account.organizationName);
        assertEquals(sent.id, transactionInfo.transactionID);
        assertEquals("Pay 10 to Alice", transactionInfo.message);

        pushApi.confirmPushTransactionAction(transactionInfo);
        await(() -> sent.authorized != null);

        assertEquals(Boolean.TRUE, sent.authorized);
        assertEquals(PushServer.PUSH_AUTHENTICATION_CONFIRMED, sent.status);
    }

    @Test
    public void answerSignedWithTheOtherAccountIsRefused() throws InterruptedException {
        PushServer.Sent sent = pushServer.sendTransaction(server.getDevices().get(1), "Payment", "Pay 10 to Alice");
        Robolectric.setupService(FirebaseGCMReceiverService.class).onMessageReceived(new RemoteMessage(sent.data));
        List<String> codes = new ArrayList<>();
        pushApi.setPushTransactionServerResponseListener(codes::add);
        TransactionInfo transactionInfo = received.get(0);
        for (Account account : SdkInjector.getSdkInjector(RuntimeEnvironment.getApplication()).buildAccountController().getAccounts()) {
            if (account.organizationName.equals("First Bank")) {
                transactionInfo.account = account;
            }
        }

        pushApi.declinePushTransactionAction(transactionInfo);
        await(() -> !codes.isEmpty());

        assertEquals("[" + PushServer.TRANSACTION_NOT_AVAILABLE + "]", codes.toString());
        assertNull(sent.authorized);
    }
}
