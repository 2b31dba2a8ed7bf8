/*
 * Feeds QRAuthenticationProcess two texts it cannot read, first one that is not JSON and then a
 * JSON envelope no account's keys open. Both must report code 96 to the response listener and show
 * the stored toast text. They must also call no scan listener, store no transaction id and start
 * no activity. The controller is built directly on the application, and the singletons are reset
 * before each test because this class does not extend SdkTestSupport.
 */
package net.teldalix.did.qr_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.transaction.TransactionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAuthControllerTest {

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void unreadableTextIsReportedAsInvalidDataAndOpensNoTransaction() {
        Application app = RuntimeEnvironment.getApplication();
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(app);
        // Storing a text under this key lets the toast be matched by value.
        persistence.put("QR_SERVER_RESPONSE_CODE_96", "Unreadable code");
        QRCodeAuthController controller = new QRCodeAuthController(app);
        List<String> responses = new ArrayList<>();
        List<TransactionInfo> scanned = new ArrayList<>();
        controller.setQRCodeTransactionServerResponseListener(responses::add);
        controller.setQRCodeScanTransactionListener(scanned::add);
        Account account = new Account();
        account.organizationName = "Bank";
        account.registrationDate = 1L;

        // Not JSON, then an envelope no account's keys open.
        controller.QRAuthenticationProcess(account, "https://example.com/pay");
        // The fields have the shape of a QR envelope but no stored keys open them, so this case
        // tests decryption failure rather than JSON parsing.
        controller.QRAuthenticationProcess(account, "{\"k\":\"a2V5\",\"m\":\"00ff\",\"s\":\"c2ln\"}");

        // Each unreadable text adds one 96, so two inputs give two codes.
        assertEquals(Arrays.asList("96", "96"), responses);
        assertEquals("Unreadable code", ShadowToast.getTextOfLatestToast());
        assertTrue(scanned.isEmpty());
        // No transaction id was persisted, so neither failure got as far as a transaction.
        assertNull(persistence.get(QRCodeAuthenticationPreferences.QR_TRANSACTION_ID_SP, null));
        // Null means the controller started no activity for either text.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
