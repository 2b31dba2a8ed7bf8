/*
 * A singleton that owns at most one AudioRecord at a time. startRecording opens the microphone and
 * starts a thread that copies every read into an in-memory buffer. stopRecording ends that thread,
 * releases the microphone and writes the bytes behind a WAV header. Calls must alternate, start
 * then stop; file paths come from VoiceAuthenticationController, and the delete and count methods
 * work on those same paths.
 */
package net.teldalix.did.voice_auth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records the microphone as 16-bit mono PCM on a background thread and saves each sample as a WAV
 * file at the path VoiceAuthenticationController gives for its index: 0 to 2 for the enrollment
 * samples, -1 for the authentication sample.
 */
public class RecordManager {

    /**
     * Used both to open the recorder and to fill the header's rate fields, so the file always
     * describes the audio correctly.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * Created by the first getInstance call; the context of that first call is the one kept, and
     * later contexts are ignored.
     */
    private static RecordManager INSTANCE = null;

    private Context myContext;

    private AudioRecord recorder;
    private Thread recordingThread;
    private ByteArrayOutputStream audioData;
    /**
     * Volatile because stopRecording clears it on the caller's thread while the read loop checks
     * it on its own thread.
     */
    private volatile boolean isRecording = false;

    public static RecordManager getInstance(Context myContext) {
        synchronized (RecordManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new RecordManager(myContext);
            }
        }
        return INSTANCE;
    }

    private RecordManager(Context myContext) {
        this.myContext = myContext.getApplicationContext();
    }

    /**
     * False when a recording is already running, RECORD_AUDIO is not granted or the microphone
     * cannot be opened.
     */
    public boolean startRecording() {
        // getMinBufferSize reports unsupported settings as a negative error code, which the
        // bufferSize <= 0 test rejects.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (isRecording || bufferSize <= 0
                || ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A constructed AudioRecord can still fail to open the microphone; it is released before
        // returning false, so the device is not held.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        // The fields are set only after the recorder has started; the thread uses the local record
        // and data, never the fields.
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        record.startRecording();
        recorder = record;
        audioData = data;
        isRecording = true;
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                // Reads until isRecording turns false; reads that return zero or a negative error
                // code add nothing.
                while (isRecording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        data.write(buffer, 0, read);
                    }
                }
            }
        });
        recordingThread.start();
        return true;
    }

    /**
     * Ends the running recording and writes it as the WAV file of the given sample index. False
     * when nothing was recording or the file could not be written.
     */
    public boolean stopRecording(int index) {
        // Also false for a second stop in a row, since the first stop already cleared isRecording.
        if (!isRecording) {
            return false;
        }
        isRecording = false;
        try {
            // Joining before stop and release ensures that no read is running on a released
            // recorder and that every byte is in audioData before it is copied. If the join is
            // interrupted, the interrupt flag is restored and stopping continues.
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        try {
            // The microphone is already released even when the write fails, so a new
            // startRecording can follow either way.
            writeWav(getFilename(index), audioData.toByteArray());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Worked numbers: one second of audio is 16000 samples of 2 bytes, so pcm.length is 32000, the
     * byte-rate field is 32000, the RIFF size is 36 + 32000 = 32036, and the file is 32044 bytes.
     */
    private void writeWav(String filename, byte[] pcm) throws IOException {
        // 44-byte RIFF header for PCM (format 1), one channel, 16 bits per sample.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        // An existing file at the path is overwritten; close runs even when a write fails.
        FileOutputStream out = new FileOutputStream(filename);
        try {
            out.write(header.array());
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes indexes 0 up to VOICE_ENROLLMENT_ATTEMPTS - 1; the result of delete is not checked,
     * so missing files are simply skipped.
     */
    public void deleteRegistrationFiles() {
        for (int i = 0; i < VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS; i++) {
            new File(getFilename(i)).delete();
        }
    }

    public void deleteAuthenticationFiles() {
        new File(getFilename(-1)).delete();
    }

    /**
     * Counts the enrollment indexes that have a file, so gaps still count: files at 0 and 2 give
     * 2.
     */
    public int getRegistrationVoiceCount() {
        int count = 0;
        for (int i = 0; i < VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS; i++) {
            if (new File(getFilename(i)).exists()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Paths belong to VoiceAuthenticationController, so this class and that controller always
     * agree on where each index is stored.
     */
    public String getFilename(int index) {
        return VoiceAuthenticationController.getInstance(myContext).getFilename(index);
    }
}
