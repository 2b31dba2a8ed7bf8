package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends SdkTestSupport {

    @Test
    public void registersByCode() {
        Account account = register("Bank");
        assertEquals("Bank", account.organizationName);
        assertTrue(sdk.existAccounts());
        assertEquals(1, server.getDevices().size());
    }

    @Test
    public void registersAgainInANewTest() {
        Account account = register("Shop");
        assertEquals("Shop", account.organizationName);
        assertEquals(1, sdk.getAccounts().size());
    }
}
