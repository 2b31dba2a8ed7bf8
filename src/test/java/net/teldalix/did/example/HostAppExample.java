/*
 * Walks through a host app's use of the SDK from start to finish: register the device from a code,
 * read an OTP for the new account, then receive a pushed transaction through the Firebase
 * messaging service and confirm it. Each step feeds the next. The registered account supplies the
 * OTP, the server's device list addresses the push, and the TransactionInfo the listener gets is
 * what is confirmed.
 */
package net.teldalix.did.example;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.FirebaseGCMReceiverService;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a host app does with the SDK, run against the server stand-in:
 * mvn -B -ntp test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false
 * The base class has started the server stand-in and the SDK as a host starts it:
 * sdk = DetectID.sdk(context); sdk.initWithDIDServer(server.getServerDidUrl());
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample extends SdkTestSupport {

    @Test
    public void run() {
        // The push id Firebase gave the host, and a registration code the user got from the bank.
        List<String> registrationCodes = new ArrayList<>();
        // The listener is attached before registering, so the server's answer to this registration
        // is caught.
        sdk.setDeviceRegistrationServerResponseListener(registrationCodes::add);
        sdk.receivePushServiceId("host-push-id");
        sdk.deviceRegistrationByCode(server.getRegistrationUrl(server.issueRegistrationCode("Teldalix Bank")));
        waitFor(() -> !registrationCodes.isEmpty());
        // Only one account has been registered here, so it is at index 0.
        Account account = sdk.getAccounts().get(0);
        System.out.println("Registered account: " + account.organizationName + " (server answered " + registrationCodes.get(0) + ")");
        System.out.println("OTP: " + sdk.OTP_API.getTokenValue(account));

        List<TransactionInfo> transactions = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        sdk.PUSH_API.setPushTransactionReceivedListener(transactions::add);
        sdk.PUSH_API.setPushTransactionServerResponseListener(answers::add);
        // The server sends a transaction; Firebase hands it to the SDK's messaging service.
        PushServer.Sent sent = new PushServer(server).sendTransaction(server.getDevices().get(0), "Payment", "Pay 10 to Alice");
        // The pushed data is wrapped in a RemoteMessage and handed straight to the service;
        // transactions.get(0) is read right after with no wait, so this relies on the received
        // listener firing during onMessageReceived.
        Robolectric.setupService(FirebaseGCMReceiverService.class).onMessageReceived(new RemoteMessage(sent.data));
        TransactionInfo transaction = transactions.get(0);
        System.out.println("Transaction received: " + transaction.subject + ": " + transaction.message);
        sdk.PUSH_API.confirmPushTransactionAction(transaction);
        waitFor(() -> !answers.isEmpty());
        // sent.authorized shows whether the test server marked the sent transaction as authorized
        // after the confirmation, printed beside the code the SDK got back.
        System.out.println("Server answered: " + answers.get(0) + " (transaction authorized: " + sent.authorized + ")");
    }
}
