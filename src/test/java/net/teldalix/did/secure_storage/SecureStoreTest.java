/*
 * Checks that a secure store written under one key can't be reopened or read with another key,
 * while the right key still reads back what it stored.
 */
package net.teldalix.did.secure_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.teldalix.did.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @Before
    public void resetSingletons() throws Exception {
        // Runs before each test so no singleton state left by an earlier test is seen here.
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void aWrongKeyOpensNothingAndReadsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        SecureStorageAPI api = new SecureStorageAPI(context);
        api.getSecureStore("vault", "right-key").put("pin", "1234");

        assertNull(api.getSecureStore("vault", "wrong-key"));
        // A store built directly under the wrong key is never refused up front, so this checks
        // that the read itself yields nothing.
        assertNull(new SecureStore(context, "vault", "wrong-key").get("pin"));
        assertEquals("1234", api.getSecureStore("vault", "right-key").get("pin"));
    }
}
