/*
 * Pages through the transaction inbox for a registered account and checks what the
 * TransactionInfoListener reports: an empty first page, a failure past the last page, and the
 * failure codes for a missing URL, the wrong inbox and a code the server returns. Each test starts
 * with one account, alert and authentication inbox URLs set, no biometrics URL, and one
 * transaction delivered to the device.
 */
package net.teldalix.did.inbox;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.inbox.listener.TransactionInfoListener;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxPagingTest extends SdkTestSupport {

    private PushServer pushServer;
    private Account account;

    @Before
    public void registerAndSetUpTheInbox() {
        account = register("Bank");
        pushServer = new PushServer(server);
        // The arguments are the alert, authentication and biometrics inbox URLs; the biometrics
        // one is left empty, which errorCodes relies on.
        sdk.INBOX_API.setupTransactionInbox(pushServer.getInboxUrl(PushServer.INBOX_ALERT), pushServer.getInboxUrl(PushServer.INBOX_AUTH), "");
        // The device has received a transaction.
        deliver(pushServer.sendTransaction(server.getDevices().get(0), "Payment", "Pay 10"));
    }

    /** What the listener got: "subjects... pages records" or "fail code". */
    private List<String> inbox(TransactionInfo.TransactionType type, int page) {
        // Synchronized because the listener may be called from a background task.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        sdk.INBOX_API.getAllTransactionsByType(account, type, page, new TransactionInfoListener() {
            @Override
            public void onResponseSuccessful(List<TransactionInfo> transactionInfoList, int totalNumberOfPages, int totalRecords) {
                StringBuilder result = new StringBuilder();
                for (TransactionInfo transactionInfo : transactionInfoList) {
                    result.append(transactionInfo.subject).append(", ");
                }
                // Each subject ends with ", " and the two counts follow, so an empty page with 0
                // pages and 0 records gives "0 0".
                results.add(result + "" + totalNumberOfPages + " " + totalRecords);
            }

            @Override
            public void onResponseFail(String description) {
                results.add("fail " + description);
            }
        });
        // Runs pending background work so the listener has answered before the list is returned.
        finishBackgroundTasks();
        return results;
    }

    @Test
    public void emptyInboxIsAnEmptyFirstPage() {
        // The delivered transaction is not in the alert inbox, so page 1 is empty and page 2 fails
        // with 1011.
        assertEquals(Arrays.asList("0 0"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 1));
        assertEquals(Arrays.asList("fail 1011"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 2));
    }

    @Test
    public void errorCodes() {
        // No URL for biometrics: reported once, nothing is asked.
        assertEquals(Arrays.asList("fail 99"), inbox(TransactionInfo.TransactionType.BIOMETRICS, 1));

        // The alert inbox asked with the factor of transactions.
        sdk.INBOX_API.setupTransactionInbox(pushServer.getInboxUrl(PushServer.INBOX_AUTH), "", "");
        assertEquals(Arrays.asList("fail 98"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 1));

        // An inbox that answers with another code: the code is passed on.
        server.addHandler(PushServer.INBOX_PATH + "closed", exchange -> {
            JsonObject reply = new JsonObject();
            // The answer is turned into a string and put under "m".
            reply.addProperty("m", AuthServer.answer(PushServer.AUTH_FACTOR_NOT_ENABLED, "AUTH_FACTOR_NOT_ENABLED").toString());
            AuthServer.respond(exchange, 200, "application/json", reply.toString());
        });
        sdk.INBOX_API.setupTransactionInbox(server.getUrl(PushServer.INBOX_PATH + "closed"), "", "");
        // The code in the reply reaches the listener as "fail 1001".
        assertEquals(Arrays.asList("fail 1001"), inbox(TransactionInfo.TransactionType.PUSH_ALERT, 1));
    }
}
