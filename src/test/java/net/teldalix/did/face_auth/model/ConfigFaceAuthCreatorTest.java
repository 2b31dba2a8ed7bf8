/*
 * Checks how the creators from ConfigFaceAuthCreatorFactory turn stored face settings into a
 * LivenessConfigProperties. Version 6 builds the registration config from the stored registration
 * gestures and texts. Version 7 builds the authentication config from the transaction's gesture
 * codes and the stored duration. Each returns null for the other kind of config, and both return
 * null when no gestures are stored.
 */
package net.teldalix.did.face_auth.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.GestureMessage;
import net.teldalix.liveness.model.LivenessConfigProperties;

@RunWith(RobolectricTestRunner.class)
public class ConfigFaceAuthCreatorTest {

    private Persistence persistence;

    @Before
    public void setUp() {
        // A new persistence over the Robolectric application; only TIPS_TIME is put here, so the
        // last test sees no gesture settings at all.
        persistence = PersistenceFactory.getNewPersistenceInstance(RuntimeEnvironment.getApplication());
        // Stored as FaceAuthenticationAPI.setTipsViewProperties stores it: a long.
        persistence.put("TIPS_TIME", 3000L);
    }

    /**
     * Reduces a config to its gestures in order, so the tests compare plain Gesture lists.
     */
    private static List<Gesture> gestures(LivenessConfigProperties config) {
        List<Gesture> gestures = new ArrayList<>();
        for (GestureMessage message : config.getGestures()) {
            gestures.add(message.getGesture());
        }
        return gestures;
    }

    @Test
    public void v6TakesTheStoredGesturesAddsBlinkWhenEnabledAndEndsWithNeutral() {
        persistence.put("FACE_REGISTRATION_GESTURES_AVAILABLE",
                "{\"gestures\":[{\"selfieGestureType\":\"NEUTRAL\"},{\"selfieGestureType\":\"SMILE\"}],\"challengeDuration\":7,\"blink\":{\"enabled\":true}}");
        persistence.put("FACE_REGISTRATION_GESTURE_SMILE_TEXT", "smile please");
        persistence.put("FACE_AUTHENTICATION_GESTURES_AVAILABLE", "{}");

        ConfigFaceAuthCreator creator = ConfigFaceAuthCreatorFactory.getCreator(6);
        LivenessConfigProperties config = creator.createRegistrationConfigFaceAuth(persistence, new TransactionInfo());

        // From the stored NEUTRAL, SMILE with blink enabled, the expected order drops the stored
        // NEUTRAL, keeps SMILE, adds BLINK and ends with NEUTRAL.
        assertEquals(7, config.getChallengeDuration());
        List<Gesture> expected = new ArrayList<>();
        expected.add(Gesture.SMILE);
        expected.add(Gesture.BLINK);
        expected.add(Gesture.NEUTRAL);
        assertEquals(expected, gestures(config));
        // The first gesture's text comes from the FACE_REGISTRATION_GESTURE_SMILE_TEXT value put
        // above.
        assertEquals("smile please", config.getGestures().get(0).getText().getText());
        // The stored authentication settings are an empty object, which gives no config.
        assertNull(creator.createAuthenticationConfigFaceAuth(persistence, new TransactionInfo()));
    }

    @Test
    public void v7TakesTheTransactionGesturesInOrderAndTheStoredDuration() {
        persistence.put("FACE_AUTHENTICATION_GESTURES_AVAILABLE",
                "{\"gestures\":[{\"selfieGestureType\":\"BLINK\"}],\"challengeDuration\":9}");
        persistence.put("FACE_REGISTRATION_GESTURES_AVAILABLE", "{}");
        TransactionInfo transactionInfo = new TransactionInfo();
        // The assertion below expects the codes 3, 0, 2 to come out as SMILE, NEUTRAL,
        // SIDE_TO_SIDE in that order; the stored BLINK gesture is not used, only the stored
        // challengeDuration of 9.
        transactionInfo.gestures = new int[]{3, 0, 2};

        ConfigFaceAuthCreator creator = ConfigFaceAuthCreatorFactory.getCreator(7);
        LivenessConfigProperties config = creator.createAuthenticationConfigFaceAuth(persistence, transactionInfo);

        assertEquals(9, config.getChallengeDuration());
        List<Gesture> expected = new ArrayList<>();
        expected.add(Gesture.SMILE);
        expected.add(Gesture.NEUTRAL);
        expected.add(Gesture.SIDE_TO_SIDE);
        assertEquals(expected, gestures(config));
        assertNull(creator.createRegistrationConfigFaceAuth(persistence, transactionInfo));
    }

    @Test
    public void bothVersionsGiveNoConfigWhenNoGesturesAreStored() {
        // Only TIPS_TIME is stored, so neither version has gestures to build from.
        for (int version : new int[]{6, 7}) {
            ConfigFaceAuthCreator creator = ConfigFaceAuthCreatorFactory.getCreator(version);
            assertNull(creator.createRegistrationConfigFaceAuth(persistence, new TransactionInfo()));
            assertNull(creator.createAuthenticationConfigFaceAuth(persistence, new TransactionInfo()));
        }
    }
}
