/*
 * Tests voice enrollment and voice authentication through the VOICE_API calls, through the screens
 * opened from pushes, and after leaving a screen mid-recording. Before each test a fake microphone
 * is installed that hands out the toSay bytes, filled with the value in sound, then returns
 * silence. say loads a phrase and blocks until the recording has drained it, and record wraps say
 * in two clicks of a record button. The VoiceServer and PushServer stubs issue the pushes, and the
 * response listeners fill synchronized lists that the tests poll.
 */
package net.teldalix.did.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.teldalix.did.SdkTestSupport;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.libs.AppLifeCycleStatus;
import net.teldalix.did.libs.DIDAppLifeCycleHandler;
import net.teldalix.did.stubs.server.DeviceRecord;
import net.teldalix.did.stubs.server.PushServer;
import net.teldalix.did.stubs.server.VoiceServer;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionViewProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest extends SdkTestSupport {

    private PushServer pushServer;
    private VoiceServer voiceServer;
    private DeviceRecord device;
    /**
     * Synchronized because the listeners run on background threads while the test thread polls the
     * lists.
     */
    private final List<String> registrationCodes = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> transactionCodes = Collections.synchronizedList(new ArrayList<String>());
    /** The microphone: it gives the bytes of the last phrase said, a few at a time, then silence. */
    private final AtomicInteger toSay = new AtomicInteger();
    /**
     * Volatile so the recording thread sees the value say writes.
     */
    private volatile byte sound;

    @Before
    public void registerWithMicrophone() {
        register("Bank");
        device = server.getDevices().get(0);
        pushServer = new PushServer(server);
        voiceServer = new VoiceServer(server, pushServer);
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // Hands out at most size bytes of what remains and never a negative count; with
                // 3200 to say and reads of 1024, the returns are 1024, 1024, 1024, 128, then 0.
                int read = Math.max(0, Math.min(size, toSay.get()));
                Arrays.fill(audioData, offset, offset + read, sound);
                toSay.addAndGet(-read);
                try {
                    // The short sleep paces the reads so the recording spans more than one read.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared.
                    Thread.currentThread().interrupt();
                }
                return read;
            }
        });
        sdk.VOICE_API.setVoiceRegistrationServerResponseListener(registrationCodes::add);
        sdk.VOICE_API.setVoiceTransactionServerResponseListener(transactionCodes::add);
    }

    @After
    public void clearSource() {
        // The source is static in ShadowAudioRecord, so clearing it keeps this fake microphone out
        // of later tests.
        ShadowAudioRecord.clearSource();
    }

    /** Says 3200 bytes of the sound while a recording runs. */
    private void say(int soundValue) {
        sound = (byte) soundValue;
        toSay.set(3200);
        // Returns only after the recording has drained all 3200 bytes, so a recording must already
        // be running or the wait does not end.
        waitFor(() -> toSay.get() == 0);
    }

    /** Records one phrase with the record button of the dialog. */
    private void record(Button recordButton, int soundValue) {
        // The first click starts recording and the second, after the phrase, stops it.
        recordButton.performClick();
        say(soundValue);
        recordButton.performClick();
    }

    @Test
    public void enrollsAndAuthenticatesThroughTheApi() {
        List<TransactionInfo> received = new ArrayList<>();
        sdk.VOICE_API.setVoiceTransactionReceivedListener(received::add);
        register("Shop");
        DeviceRecord other = server.getDevices().get(1);

        receive(voiceServer.sendEnrollment(device, "Voice", "Enroll your voice"));
        // Each answer comes after a push of the other account.
        deliver(pushServer.sendTransaction(other, "Payment", "Pay 10"));
        // Every phrase is filled with a different byte value, 1 up to ENROLLMENT_UTTERANCES.
        for (int phrase = 1; phrase <= VoiceServer.ENROLLMENT_UTTERANCES; phrase++) {
            assertTrue(sdk.VOICE_API.startVoiceRegistrationRecording());
            say(phrase);
            assertTrue(sdk.VOICE_API.stopVoiceRegistrationRecording());
        }
        assertTrue(sdk.VOICE_API.sendVoiceRegistrationAction());
        waitFor(() -> !registrationCodes.isEmpty());

        receive(voiceServer.sendAuthentication(device, "Voice", "Say it"));
        deliver(pushServer.sendAlert(other, "Login", "New login"));
        // The phrase filled with 9 is expected to give NOT_MATCHED and the one filled with 2 to
        // give 1020; before makes each wait require one new code.
        for (int phrase : new int[] {9, 2}) {
            int before = transactionCodes.size();
            assertTrue(sdk.VOICE_API.startVoiceTransactionRecording());
            say(phrase);
            assertTrue(sdk.VOICE_API.stopVoiceTransactionRecording());
            // Both attempts answer the same received transaction.
            assertTrue(sdk.VOICE_API.sendVoiceTransactionAction(received.get(0)));
            waitFor(() -> transactionCodes.size() > before);
        }

        assertEquals(Arrays.asList("1020"), registrationCodes);
        assertEquals(3, voiceServer.getEnrollment(device).size());
        assertEquals(Arrays.asList(VoiceServer.NOT_MATCHED, "1020"), transactionCodes);
        assertTrue(sdk.getAccounts().get(0).activeVoiceAuth);
    }

    /** Starts recording a phrase on the screen, leaves it and comes back. */
    private void leaveWhileRecording(ActivityController<?> screen, int soundValue) {
        // The first button starts a recording, which is left running when the screen is paused and
        // stopped.
        viewsOf(screen.get(), Button.class).get(0).performClick();
        say(soundValue);
        screen.pause().stop();
        assertTrue(AppLifeCycleStatus.getInstance().isAppInBackground());
        screen.restart().resume();
    }

    @Test
    public void recordsAnewAfterLeavingTheScreensWhileRecording() {
        // Registering the lifecycle handler is what lets AppLifeCycleStatus report the app as in
        // the background below.
        context.registerActivityLifecycleCallbacks(new DIDAppLifeCycleHandler());
        Intent enrollment = receive(voiceServer.sendEnrollment(device, "Voice", "Enroll your voice"));
        ActivityController<VoiceRegistrationActivity> registration = Robolectric.buildActivity(VoiceRegistrationActivity.class, enrollment).setup();
        // The phrase said before leaving is not kept: all phrases are still recorded after
        // returning, and a single 1020 is expected.
        leaveWhileRecording(registration, 7);
        for (int phrase = 1; phrase <= VoiceServer.ENROLLMENT_UTTERANCES; phrase++) {
            record(viewsOf(registration.get(), Button.class).get(0), phrase);
        }
        waitFor(() -> !registrationCodes.isEmpty());
        // The enrollment screen is fully destroyed before the authentication push opens its own
        // screen.
        registration.pause().stop().destroy();

        Intent notification = receive(voiceServer.sendAuthentication(device, "Voice", "Say it"));
        ActivityController<VoiceTransactionActivity> transaction = Robolectric.buildActivity(VoiceTransactionActivity.class, notification).setup();
        leaveWhileRecording(transaction, 9);
        record(viewsOf(transaction.get(), Button.class).get(0), 2);
        waitFor(() -> !transactionCodes.isEmpty());

        assertEquals(Arrays.asList("1020"), registrationCodes);
        assertEquals(Arrays.asList("1020"), transactionCodes);
    }

    @Test
    public void enrollsAndAuthenticatesThroughTheDialogsOfPushesWithARetry() {
        VoiceTransactionViewProperties texts = new VoiceTransactionViewProperties(context);
        texts.SERVER_RESPONSE_CODE_1011 = "Unknown transaction";
        sdk.VOICE_API.setVoiceTransactionViewProperties(texts);
        register("Shop");
        DeviceRecord other = server.getDevices().get(1);
        Intent enrollment = receive(voiceServer.sendEnrollment(device, "Voice", "Enroll your voice"));
        // Each screen opens after a push of the other account.
        deliver(pushServer.sendAlert(other, "Login", "New login"));
        Activity registration = Robolectric.buildActivity(VoiceRegistrationActivity.class, enrollment).setup().get();
        Button recordButton = viewsOf(registration, Button.class).get(0);
        for (int phrase = 1; phrase <= VoiceServer.ENROLLMENT_UTTERANCES; phrase++) {
            record(recordButton, phrase);
        }
        waitFor(() -> !registrationCodes.isEmpty());

        PushServer.Sent authentication = voiceServer.sendAuthentication(device, "Voice", "Say it");
        Intent notification = receive(authentication);
        deliver(pushServer.sendAlert(other, "Login", "New login"));
        Activity transaction = Robolectric.buildActivity(VoiceTransactionActivity.class, notification).setup().get();
        record(viewsOf(transaction, Button.class).get(0), 9);
        waitFor(() -> !transactionCodes.isEmpty());
        // After the background work ends, the answer screen's next started activity is the retry
        // screen for the same transaction.
        finishBackgroundTasks();
        // The answer's screen offers to record again for the same transaction.
        Activity retry = Robolectric.buildActivity(VoiceTransactionActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        record(viewsOf(retry, Button.class).get(0), 3);
        waitFor(() -> transactionCodes.size() == 2);

        assertEquals(Arrays.asList("1020"), registrationCodes);
        assertTrue(registration.isFinishing());
        assertEquals(Arrays.asList(VoiceServer.NOT_MATCHED, "1020"), transactionCodes);
        assertEquals("1020", voiceServer.getResult(authentication.id));
        // A fresh properties object reads the custom text, which shows that
        // setVoiceTransactionViewProperties stored it.
        assertEquals("Unknown transaction", new VoiceTransactionViewProperties(context).SERVER_RESPONSE_CODE_1011);
    }
}
