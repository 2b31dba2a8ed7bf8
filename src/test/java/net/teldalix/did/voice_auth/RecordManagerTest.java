/*
 * Drives the RecordManager singleton against Robolectric's shadow AudioRecord and checks the WAV
 * file it writes. Recording is refused until RECORD_AUDIO is granted. A fake source then fills
 * every buffer with byte 5. After stopping, the 44-byte header must describe 16-bit mono PCM whose
 * sizes match the data, and the data must be exactly the bytes read.
 */
package net.teldalix.did.voice_auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import net.teldalix.did.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @After
    public void clearSource() {
        // ShadowAudioRecord keeps the source statically, so it is cleared after each test lest
        // later tests read these bytes.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void writesTheRecordedPcmAsAWavWhoseHeaderLengthsMatchTheData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordManager recordManager = RecordManager.getInstance(app);
        assertFalse(recordManager.startRecording());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                Arrays.fill(audioData, offset, offset + size, (byte) 5);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reads.incrementAndGet();
                return size;
            }
        });
        assertTrue(recordManager.startRecording());
        // Waiting until at least one buffer was read before stopping is what lets the data chunk
        // checked below be non-empty.
        SdkTestSupport.waitFor(() -> reads.get() > 0);
        assertTrue(recordManager.stopRecording(-1));

        // Read back with the same -1 argument that was given to stopRecording.
        byte[] wav = Files.readAllBytes(new File(recordManager.getFilename(-1)).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets 0, 8, 12 and 36 of the canonical 44-byte header hold the RIFF, WAVE, fmt and
        // data tags.
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
        // The RIFF size counts everything after its own 8 bytes of tag and size.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        // Format 1 (PCM) with one channel and 16 bits (offset 34) makes the byte rate twice the
        // sample rate, e.g. 16000 Hz gives 32000.
        assertEquals(header.getInt(24) * 2, header.getInt(28));
        assertEquals(16, header.getShort(34));
        int dataLength = header.getInt(40);
        // Every byte after the header is sample data, e.g. a 4140-byte file carries 4096.
        assertEquals(wav.length - 44, dataLength);
        assertTrue(dataLength > 0);
        byte[] expected = new byte[dataLength];
        Arrays.fill(expected, (byte) 5);
        assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, wav.length));
        assertEquals(0, recordManager.getRegistrationVoiceCount());
    }
}
