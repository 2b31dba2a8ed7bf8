/*
 * Registers two accounts and delivers a push for the second one, then checks that the transaction
 * listener receives it with the second account, its id and its message. Confirming the push must
 * reach the stub server as an authorization from that account.
 */
package net.teldalix.did.push_auth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSecondAccountTest extends SdkTestSupport {

    @Test
    public void pushForSecondAccountIsReadAndAnsweredWithItsKeys() {
        register("First Bank");
        register("Second Bank");
        // The push is read by the Firebase service's own controller: the listener must still reach it.
        List<TransactionInfo> received = new ArrayList<>();
        sdk.PUSH_API.setPushTransactionReceivedListener(received::add);
        // Device index 1 is the second registered account, so the push is encrypted for that
        // account rather than the first.
        PushServer.Sent sent = new PushServer(server).sendTransaction(server.getDevices().get(1), "Payment", "Pay 10 to Alice");

        deliver(sent);

        // The list is read right after deliver, so the listener must run before deliver returns.
        assertEquals(1, received.size());
        TransactionInfo transactionInfo = received.get(0);
        assertEquals("Second Bank", transactionInfo.account.organizationName);
        assertEquals(sent.id, transactionInfo.transactionID);
        assertEquals("Pay 10 to Alice", transactionInfo.message);

        sdk.PUSH_API.confirmPushTransactionAction(transactionInfo);
        // The stub sets authorized when the confirmation reaches it, so null means no answer yet.
        waitFor(() -> sent.authorized != null);

        assertEquals(Boolean.TRUE, sent.authorized);
        assertEquals(PushServer.PUSH_AUTHENTICATION_CONFIRMED, sent.status);
    }
}
