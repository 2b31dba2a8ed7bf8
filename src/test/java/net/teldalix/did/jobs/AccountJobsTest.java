/*
 * Exercises account jobs through the SDK with the test server: listing, renaming and removing
 * accounts, the two device ids, and sending device information and new push ids to the server.
 * Server updates run in the background, so tests wait on the DeviceRecord the server keeps and
 * drain background tasks before checking or ending.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.iid.FirebaseInstanceId;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.firebase_service.InstanceIDListenerService;
import net.teldalix.did.stubs.server.AuthServer;
import net.teldalix.did.stubs.server.DeviceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestSupport {

    @Test
    public void listsRenamesAndRemovesAccounts() {
        Account bank = register("Bank");
        Account shop = register("Shop");
        // Accounts are listed in the order they were registered.
        assertEquals(Arrays.asList("Bank", "Shop"), organizations());

        sdk.setAccountUsername(shop, "alice");
        assertEquals("alice", sdk.getAccounts().get(1).username);

        // Removing Bank moves Shop to index 0 with its username kept.
        sdk.removeAccount(bank);
        assertEquals(Arrays.asList("Shop"), organizations());
        assertEquals("alice", sdk.getAccounts().get(0).username);
        sdk.removeAccount(shop);
        assertFalse(sdk.existAccounts());
    }

    @Test
    public void deviceIdsAreTheFingerprintTheServerKnowsAndItsKey() throws Exception {
        register("Bank");
        String sharedId = sdk.getSharedDeviceID();
        assertEquals(server.getDevices().get(0).fingerprint, sharedId);
        // The device id is the MD5 of the shared id's UTF-8 bytes as lowercase hex; %032x pads
        // with leading zeros to 32 digits, so a digest starting with a zero byte still matches.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sharedId.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sdk.getDeviceID());
    }

    @Test
    public void updatesTheDeviceInformationOnTheServerOncePerAccount() {
        Account account = register("Bank");
        DeviceRecord device = server.getDevices().get(0);
        // Builds another controller, as each push does.
        Robolectric.setupService(InstanceIDListenerService.class).onTokenRefresh();
        finishBackgroundTasks();
        // The model is changed after registration, so the update has a new value to send, and the
        // last assertion shows it reached the server.
        ShadowBuild.setModel("Phone 2");
        final List<String> answers = new ArrayList<>();

        sdk.updateDeviceInformation((accountId, responseCode) -> answers.add(accountId + " " + responseCode));

        waitFor(() -> !answers.isEmpty());
        finishBackgroundTasks();
        // One answer for the one account, whose id is "Bank-" plus its registration date.
        assertEquals(Arrays.asList("Bank-" + account.registrationDate + " " + AuthServer.SUCCESS), answers);
        assertEquals("Phone 2", device.model);
    }

    @Test
    public void aNewPushIdReachesTheServer() {
        register("Bank");
        DeviceRecord device = server.getDevices().get(0);
        // Registration sent "push-id-Bank", so the change to "push-id-2" can be seen on the
        // server.
        assertEquals("push-id-Bank", device.phoneId);

        sdk.receivePushServiceId("push-id-2");

        waitFor(() -> "push-id-2".equals(device.phoneId));
    }

    @Test
    public void aRefreshedFirebaseTokenReachesTheServer() {
        register("Bank");
        DeviceRecord device = server.getDevices().get(0);

        // The wait below checks that this newly issued token becomes the phone id the server
        // holds.
        String token = FirebaseInstanceId.getInstance().refreshToken();
        Robolectric.setupService(InstanceIDListenerService.class).onTokenRefresh();

        waitFor(() -> token.equals(device.phoneId));
    }

    @Test
    public void startingTheSdkUpdatesAnAccountTheDeviceInformationWasNotUpdatedFor() {
        Account account = register("Bank");
        DeviceRecord device = server.getDevices().get(0);
        finishBackgroundTasks();
        // Removing this account's updatedAccountTag entry from the "preferences" file makes it
        // look not yet updated; commit writes it before the init below runs.
        context.getSharedPreferences("preferences", 0).edit()
                .remove("Bank-" + account.registrationDate + "-updatedAccountTag").commit();
        ShadowBuild.setModel("Phone 2");

        sdk.initWithDIDServer(server.getServerDidUrl());

        waitFor(() -> "Phone 2".equals(device.model));
        // Drains the remaining background work so it does not run on into the next test.
        finishBackgroundTasks();
    }

    /**
     * Organization names in the order the SDK lists the accounts.
     */
    private List<String> organizations() {
        List<String> names = new ArrayList<>();
        for (Account account : sdk.getAccounts()) {
            names.add(account.organizationName);
        }
        return names;
    }
}
