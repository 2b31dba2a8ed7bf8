/*
 * Registers the device with codes against the test server and checks the response codes the SDK
 * reports and the accounts it keeps: an unknown code gives one not-found answer and no account,
 * and a code used twice gives success, then already-used, with one account.
 */
package net.teldalix.did.common.registration;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.stubs.server.AuthServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationControllerTest extends SdkTestSupport {

    private final List<String> responseCodes = new ArrayList<>();

    @Before
    public void listenToRegistrations() {
        sdk.receivePushServiceId("push-id");
        // The push id is set and the listener attached before each test, so every server answer to
        // a registration lands in responseCodes in the order it came.
        sdk.setDeviceRegistrationServerResponseListener(responseCodes::add);
    }

    private void registerWith(String code, int answers) {
        sdk.deviceRegistrationByCode(server.getRegistrationUrl(code));
        // Registration answers asynchronously; waiting for the list to reach the given count makes
        // the second call wait for its own answer rather than return on the first.
        waitFor(() -> responseCodes.size() == answers);
    }

    @Test
    public void unknownCodeIsNotFoundAndAddsNoAccount() {
        registerWith("123456789", 1);

        assertEquals(Arrays.asList(AuthServer.ACTIVATION_CODE_NOT_FOUND), responseCodes);
        assertEquals(0, sdk.getAccounts().size());
    }

    @Test
    public void usedCodeIsAlreadyUsedAndAddsNoAccount() {
        String code = server.issueRegistrationCode("Bank");

        registerWith(code, 1);
        registerWith(code, 2);

        assertEquals(Arrays.asList(AuthServer.SUCCESS, AuthServer.ACTIVATION_CODE_ALREADY_USED), responseCodes);
        assertEquals(1, sdk.getAccounts().size());
    }
}
