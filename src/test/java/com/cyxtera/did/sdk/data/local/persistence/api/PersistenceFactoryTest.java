/*
 * Checks, through the Persistence API, that values land as native types in the preferences file
 * under the same key, and that putting a null string or calling remove both delete the key. The
 * int is read straight from SharedPreferences, while the boolean is read back through get with a
 * false default.
 */
package com.cyxtera.did.sdk.data.local.persistence.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceFactoryTest {

    @Test
    public void keepsNativeTypesInThePreferencesFileAndRemovesOnNullString() {
        Context context = RuntimeEnvironment.getApplication();
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context);
        persistence.put("fingerprint_valid", 1);
        persistence.put("server_did", "http://127.0.0.1/mobileServices");
        // Mode 0 is MODE_PRIVATE; getInt would throw if the value had been stored as a string.
        assertEquals(1, context.getSharedPreferences("preferences", 0).getInt("fingerprint_valid", 0));

        persistence.put("server_did", null);
        persistence.remove("fingerprint_valid");

        assertFalse(persistence.contains("server_did"));
        assertFalse(persistence.contains("fingerprint_valid"));
        persistence.put("protectKeys", true);
        assertTrue(persistence.get("protectKeys", false));
    }
}
