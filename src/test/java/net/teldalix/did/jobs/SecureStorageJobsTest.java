/*
 * Checks that a SecureStore opened by name and key keeps values across reopening, drops removed
 * entries, writes no plain text into the SharedPreferences file of the same name, and is emptied
 * by removeSecureStore.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.secure_storage.SecureStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageJobsTest extends SdkTestSupport {

    @Test
    public void keepsValuesEncryptedUntilRemovedOrWiped() {
        SecureStore store = sdk.SECURE_STORAGE_API.getSecureStore("wallet", "k3y");
        store.put("password", "swordfish");
        store.put("card", "4111");
        store.remove("card");

        // A second store opened with the same name and key must read the values written through
        // the first one.
        SecureStore reopened = sdk.SECURE_STORAGE_API.getSecureStore("wallet", "k3y");
        assertEquals("swordfish", reopened.get("password"));
        assertNull(reopened.get("card"));
        // The default equals the plain value, so the assertion also fails if nothing is stored
        // under password; it passes only when a stored value exists and hides the text.
        assertFalse(context.getSharedPreferences("wallet", 0).getString("password", "swordfish").contains("swordfish"));

        sdk.SECURE_STORAGE_API.removeSecureStore("wallet");
        assertNull(sdk.SECURE_STORAGE_API.getSecureStore("wallet", "k3y").get("password"));
    }
}
