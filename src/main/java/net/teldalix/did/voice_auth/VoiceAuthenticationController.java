/*
 * Handles voice enrollment and voice authentication on an Android device. It reads recorded WAV
 * samples from app storage, AES-encrypts and RSA-signs them, hands them to the connection helper's
 * upload call, and turns the numeric server result into a message for a result screen. One lazily
 * created instance holds the context, shared preferences, encryptor, device recognition,
 * connection helper and account controller, plus listener fields that other code sets and that the
 * on... dispatch methods call only when non-null. Each task method checks its samples on the
 * caller's thread, then does the crypto and upload on an AsyncTask background thread. The
 * additional-info map saved by setVoiceAuthenticationResponseAdditionalInfo is read back into
 * every later authentication request.
 */
package net.teldalix.did.voice_auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.firebase_service.payload.AdditionalInfo;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.TransactionRequest;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationFinishRecordingListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationOpenListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationReceivedListener;
import net.teldalix.did.voice_auth.registration.listener.VoiceRegistrationServerResponseListener;
import net.teldalix.did.voice_auth.transaction.VoiceTransactionActivity;
import net.teldalix.did.voice_auth.transaction.listener.VoiceAuthenticationFinishRecordingListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionOpenListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionServerResponseListener;

public class VoiceAuthenticationController {

    /**
     * The context passed to the first getInstance call; contexts passed to later calls are ignored
     * because the existing instance is returned.
     */
    private Context myContext;

    /**
     * Shared instance, created once under the class lock in createInstance and never cleared in
     * this class.
     */
    private static VoiceAuthenticationController INSTANCE = null;

    /**
     * Used only when the server returns 1020, to look up the account by its registration date and
     * mark it voice-enabled.
     */
    private final AccountController accountController;

    /**
     * The two finish-recording listeners are only stored and returned through their getters;
     * nothing in this class calls them.
     */
    private VoiceRegistrationFinishRecordingListener onVoiceRegistrationRecordingListener;
    private VoiceAuthenticationFinishRecordingListener onVoiceAuthenticationRecordingListener;

    /**
     * Called by the onReceive...Notification methods only when set; if unset, those notifications
     * are dropped silently.
     */
    private VoiceRegistrationReceivedListener voiceRegistrationReceivedListener;
    private VoiceTransactionReceivedListener voiceAuthenticationReceivedListener;

    /**
     * Receive the raw server result code as a string after each upload, before any result screen
     * is started.
     */
    private VoiceRegistrationServerResponseListener registrationServerResponseListener;
    private VoiceTransactionServerResponseListener transactionServerResponseListener;

    /**
     * Public, and also assignable through the set...OpenNotificationListener methods; either way,
     * the on...NotificationOpen methods call them only when non-null.
     */
    public VoiceRegistrationOpenListener voiceRegistrationOpenListener;
    public VoiceTransactionOpenListener voiceTransactionOpenListener;

    /**
     * The private "preferences" file: it holds the client name and registration date that select
     * the key files, the per-code message texts, the display flags and the encrypted additional
     * info.
     */
    private SharedPreferences preferences;
    /**
     * One editor shared by both tasks; their commits run on AsyncTask background threads.
     */
    private SharedPreferences.Editor editor;

    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";

    private GeneralEncryptor encryptHelper;
    private DeviceRecognition deviceRecognition;

    private ConnectionHelper connection;

    /**
     * Number of enrollment samples expected. It bounds the read loops and the completeness check
     * in voiceRegistrationTask, and this class never reassigns it.
     */
    private int attemptCount = VoiceAuthPref.VOICE_ENROLLMENT_ATTEMPTS;

    /**
     * Returns the shared instance, building it on the first call with that call's context.
     */
    public static VoiceAuthenticationController getInstance(Context myContext) {
        createInstance(myContext);
        return INSTANCE;
    }

    private static void createInstance(Context myContext) {
        // Both the null check and the construction sit inside the class lock, so two threads
        // racing on the first call cannot build two instances; every call takes the lock.
        synchronized (VoiceAuthenticationController.class) {
            if (INSTANCE == null) {
                INSTANCE = new VoiceAuthenticationController(myContext);
            }
        }
    }

    private VoiceAuthenticationController(Context myContext) {
        this.myContext = myContext;
        // The encryptor, device recognition and account controller all come from the SDK injector
        // for this context.
        encryptHelper = SdkInjector.getSdkInjector(myContext).buildGeneralEncryptor();
        deviceRecognition = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        connection = new ConnectionHelper(myContext);
        accountController = SdkInjector.getSdkInjector(myContext).buildAccountController();
    }

/******************************* DATA VOICE **********************************************************/
    public String[] getVoiceEnrollmentData() {
        // Fixed at three slots, so this method relies on attemptCount being at most 3; with fewer
        // samples the remaining slots stay null.
        String[] voiceResult = new String[3];

        for (int i = 0; i < attemptCount; i++) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Sample i's path is taken from RecordManager, not from this class's getFilename.
            String mFileName = RecordManager.getInstance(myContext).getFilename(i);

            // If the file is missing or a read fails, the exception is printed and the sample is
            // encoded from whatever bytes were copied, possibly none, so a slot is never left null
            // for a processed index.
            try {
                FileInputStream in = new FileInputStream(mFileName);
                // A 2,000,000-byte chunk; larger files are copied over several passes of the loop.
                byte[] buff = new byte[2000000];
                int read = 0;

                // read returns -1 at end of file, which ends the loop.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }

                out.flush();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Base64.DEFAULT wraps the output with line breaks, so the string is not a single line
            // for large samples.
            voiceResult[i] = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }

        return voiceResult;
    }

    /**
     * Unlike getVoiceEnrollmentData, missing files are skipped, so the list can be shorter than
     * attemptCount; voiceRegistrationTask relies on that size to detect incomplete enrollment.
     */
    public ArrayList<byte[]> getVoiceEnrollmentByteData() {
        ArrayList<byte[]> voiceResult = new ArrayList<byte[]>();

        for (int i = 0; i < attemptCount; i++) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            String mFileName = RecordManager.getInstance(myContext).getFilename(i);

            File file = new File(mFileName);
            // Only existence is checked; a file that exists but fails while reading still adds its
            // partial or empty bytes.
            if(file.exists()) {
                try {
                    FileInputStream in = new FileInputStream(mFileName);
                    byte[] buff = new byte[2000000];
                    int read = 0;

                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }

                    out.flush();
                    in.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                voiceResult.add(out.toByteArray());
            }
        }

        return voiceResult;
    }

    /**
     * Returns null when the authentication recording (index -1) does not exist, which
     * voiceAuthenticationTask treats as no sample.
     */
    public byte[] getVoiceAuthenticationByteData() {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        String mFileName = RecordManager.getInstance(myContext).getFilename(-1);

        byte[] voiceData = null;

        File file = new File(mFileName);

        // An existing file that fails partway still yields a non-null array of the bytes read so
        // far.
        if(file.exists()) {
            try {
                FileInputStream in = new FileInputStream(mFileName);
                byte[] buff = new byte[2000000];
                int read = 0;

                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }

                out.flush();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            voiceData = out.toByteArray();

        }

        return voiceData;
    }

    /**
     * Base64 form of the authentication recording; a missing file gives the encoding of an empty
     * array instead of null.
     */
    public String getVoiceTransactionData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        String mFileName = RecordManager.getInstance(myContext).getFilename(-1);

        try {
            FileInputStream in = new FileInputStream(mFileName);
            byte[] buff = new byte[2000000];
            int read = 0;

            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            out.flush();
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
/******************************* DATA VOICE  **********************************************************/

/******************************* SETTERS AND GETTERS **********************************************************/
    public VoiceRegistrationFinishRecordingListener getVoiceRegistrationRecordingListener() {
        return onVoiceRegistrationRecordingListener;
    }

    public void setVoiceRegistrationRecordingListener(VoiceRegistrationFinishRecordingListener onVoiceRegistrationRecordingListener) {
        this.onVoiceRegistrationRecordingListener = onVoiceRegistrationRecordingListener;
    }

    public VoiceAuthenticationFinishRecordingListener getVoiceAuthenticationRecordingListener() {
        return onVoiceAuthenticationRecordingListener;
    }

    public void setVoiceAuthenticationRecordingListener(VoiceAuthenticationFinishRecordingListener onVoiceAuthenticationRecordingListener) {
        this.onVoiceAuthenticationRecordingListener = onVoiceAuthenticationRecordingListener;
    }

    /**
     * Dispatches an incoming registration notification to the registered listener, or does nothing
     * if none is set.
     */
    public void onReceiveVoiceRegistrationNotification() {
        if (voiceRegistrationReceivedListener != null) {
            voiceRegistrationReceivedListener.onVoiceRegistrationReceived();
        }
    }

    /**
     * Same as the registration case but passes the transaction details through to the listener.
     */
    public void onReceiveVoiceAuthenticationNotification(TransactionInfo transactionInfo) {
        if (voiceAuthenticationReceivedListener != null) {
            voiceAuthenticationReceivedListener.onVoiceTransactionReceivedListener(transactionInfo);
        }
    }

    public void setVoiceRegistrationReceivedListener(VoiceRegistrationReceivedListener voiceRegistrationRequestListener) {
        this.voiceRegistrationReceivedListener = voiceRegistrationRequestListener;
    }

    public void setVoiceAuthenticationRequestListener(VoiceTransactionReceivedListener voiceAuthenticationRequestListener) {
        this.voiceAuthenticationReceivedListener = voiceAuthenticationRequestListener;
    }

    public void setVoiceRegistrationServerResponseListener(VoiceRegistrationServerResponseListener registrationServerResponseListener) {
        this.registrationServerResponseListener = registrationServerResponseListener;
    }

    public void setVoiceTransactionServerResponseListener(VoiceTransactionServerResponseListener transactionServerResponseListener) {
        this.transactionServerResponseListener = transactionServerResponseListener;
    }

    /**
     * Called from the registration task's background thread, so the listener runs off the main
     * thread.
     */
    public void onVoiceRegistrationServerResponse(String response) {
        if(registrationServerResponseListener != null) {
            registrationServerResponseListener.onVoiceRegistrationServerResponse(response);
        }
    }

    /**
     * Called from the authentication task's background thread, so the listener runs off the main
     * thread.
     */
    public void onVoiceTransactionServerResponse(String response) {
        if(transactionServerResponseListener != null) {
            transactionServerResponseListener.onVoiceTransactionServerResponse(response);
        }

    }

/******************************* SETTERS AND GETTERS **********************************************************/

/******************************* TASKS **********************************************************/
    @SuppressLint("StaticFieldLeak")
    public boolean voiceRegistrationTask(final String transactionID, final String server) {

        // Samples are read synchronously before any background work; if fewer than attemptCount
        // files exist the method returns false and starts nothing. A true result only means the
        // task was started, not that the upload succeeded.
        final List<byte[]> voiceData =  getVoiceEnrollmentByteData();

        if(voiceData.size() < attemptCount) {
            Log.d("VOICE_AUTH_API", "voice samples incomplete");
            return false;
        }

        // The anonymous AsyncTask keeps a reference to this controller, which is what the
        // StaticFieldLeak suppression covers.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // A fresh AES key per request encrypts both the voice files and the request JSON;
                // the key itself is RSA-encrypted with the DID public key and sent as k.
                String AESkey = encryptHelper.generateRandomAESkey();
                String clientName = preferences.getString("push_transaction_client_name", null);
                long clientDate = preferences.getLong("push_transaction_client_registration_date", 0);

                // With no stored client name nothing is sent, no listener is called and no screen
                // opens, yet the method has already returned true.
                if (clientName != null) {

                    // The account ID joins name and registration date with a hyphen, for example
                    // "demo" and 1500 give "demo-1500"; it selects both key files and the
                    // fingerprint.
                    String accountID = String.format("%s-%s", clientName, clientDate);

                    RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
                    RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

                    TransactionRequest transactionRequest = new TransactionRequest();
                    transactionRequest.fingerprint = deviceRecognition.getDeviceFingerprintForServiceRequest(
                            accountID);
                    transactionRequest.transactionId = transactionID;
                    transactionRequest.authenticationFactor = "17";
                    transactionRequest.additionalInfo = new ArrayList<AdditionalInfo>(){};

                    /**** FILE ****/
                    List<File> voicefile = new ArrayList<File>();
                    // Each sample is encrypted and written to this class's getFilename(i) path,
                    // replacing any file there; a sample whose write throws is left out of
                    // voicefile but is still part of the signature.
                    for (int i = 0; i < voiceData.size(); i++) {
                        byte[] encryptVoice = encryptHelper.encryptAESData(voiceData.get(i), AESkey);
                        try {
                            File file = new File(getFilename(i));
                            FileOutputStream out = new FileOutputStream(getFilename(i));
                            out.write(encryptVoice);
                            out.close();
                            voicefile.add(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    /**** FILE ****/

                    /**** FileContent *****/
                    BusinessRequest businessRequest = new BusinessRequest();

                    Gson gson = new Gson();

                    String transactionjson = gson.toJson(transactionRequest);

                    // Computed before m is touched so the key wraps the same AES key that encrypts
                    // m and the files.
                    String encryptKey = encryptHelper.rsaEncrypt(AESkey, pblDIDKey);

                    businessRequest.m = transactionjson;

                    try {
                        // The signature covers the plaintext JSON followed by the unencrypted
                        // voice bytes, so it must be made before m is replaced by its ciphertext;
                        // if UTF-8 encoding throws, s stays unset.
                        businessRequest.s = createSignature(prvDeviceKey, businessRequest.m, voiceData);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // m is overwritten in place: from here on it holds the AES ciphertext of the
                    // JSON that was signed.
                    businessRequest.m = encryptHelper.encryptAESData(businessRequest.m, AESkey);
                    businessRequest.k = encryptKey;

                    // The outer JSON carries the encrypted m, the signature s and the wrapped key
                    // k.
                    String encryptContent = gson.toJson(businessRequest);
                    /**** FileContent *****/

                    int result = connection.uploadUserVoice(encryptContent, voicefile, server);

                    // Whether to open the result screen; absent keys default to showing it.
                    boolean show = preferences.getBoolean("ENABLE_REGISTRATION_NOTIFICATION", true);

                    boolean retry = false;
                    boolean succeeded = false;
                    String message = "";
                    // Registration recordings are deleted right after the upload, whatever the
                    // result, so a retry starts from new samples.
                    RecordManager.getInstance(myContext).deleteRegistrationFiles();

                    // Maps the result to message text stored under
                    // VOICE_REGISTRATION_SERVER_RESPONSE_CODE_<code>, falling back to a
                    // placeholder string when no text is stored.
                    switch (result) {
                        case 98:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>");
                            break;
                        case 99:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
                            break;
                        case 1002:
                            message = preferences.getString( "VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>");
                            break;
                        case 1011:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>");
                            break;
                        case 1012:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>");
                            break;
                        case 1014:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>");
                            break;
                        case 1020:
                            message = preferences.getString( "VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>");
                            // Only 1020 clears the pending transaction keys and enables voice on
                            // the account whose registration date matches clientDate.
                            editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
                            editor.putString("transaction_message",          null);
                            editor.putString("transactionVoice_id",    null);
                            editor.commit();
                            succeeded = true;

                            Account account = accountController.getAccountByRegistrationDate(clientDate);
                            accountController.setAccountVoiceEnable(account, true);

                            break;
                        case 1040:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1040>");
                            break;
                        case 1041:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1041>");
                            // 1041 is the only registration code that can request a retry, and
                            // only while ENABLE_RERECODER_DIALOG is true or absent.
                            retry = preferences.getBoolean("ENABLE_RERECODER_DIALOG", true);
                            break;
                        default:
                            message = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
                            break;
                    }

                    // Listeners get the raw code, for example "1041", even when no screen is
                    // shown.
                    onVoiceRegistrationServerResponse(String.valueOf(result));

                    if (show) {

                        // The retry flag is reset to false each time a screen is shown, so a later
                        // failure offers a retry only if something sets the flag true again.
                        editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                        editor.commit();

                        Intent resultIntent = new Intent(myContext, VoiceRegistrationActivity.class);
                        // NEW_TASK is needed because the activity is started from a context that
                        // may not be an activity, on a background thread.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // succeeded is set only in the 1020 case, which never sets retry. A successful
                        // enrollment therefore always gets a toast, never a retry prompt.
                        if(retry && !succeeded) {
                            resultIntent.putExtra("retry", message);
                            // The screen records again for the enrollment it reads from here.
                            resultIntent.putExtra(VoiceAuthPref.VOICE_ENROLLMENT_OBJECT, preferences.getString(VoiceAuthPref.VOICE_ENROLLMENT_OBJECT, ""));
                        } else {
                            resultIntent.putExtra("toast", message);
                        }

                        myContext.startActivity(resultIntent);
                    }

                }

                return null;
            }

        }.execute();

        return true;
    }

    @SuppressLint("StaticFieldLeak")
    public boolean voiceAuthenticationTask(final String transactionID, final String server) {

        // Read on the caller's thread; a null result (no recording file) returns false without
        // starting the background task.
        final byte[] voiceData =  getVoiceAuthenticationByteData();

        if(voiceData == null) {
            Log.d("VOICE_AUTH_API", "voice samples incomplete");
            return false;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Assigned here but not read again in this method.
                TransactionInfo.TransactionStatus pushStatus = TransactionInfo.TransactionStatus.NONE;

                String AESkey = encryptHelper.generateRandomAESkey();
                String clientName = preferences.getString("push_transaction_client_name", null);
                long clientDate = preferences.getLong("push_transaction_client_registration_date", 0);

                // As in registration, with no stored client name nothing is sent and no callback
                // fires, although true was already returned.
                if (clientName != null) {

                    String accountID = String.format("%s-%s", clientName, clientDate);

                    RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
                    RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

                    Gson gson = new Gson();

                    TransactionRequest transactionRequest = new TransactionRequest();
                    transactionRequest.fingerprint = deviceRecognition.getDeviceFingerprintForServiceRequest(
                            accountID);
                    transactionRequest.transactionId = transactionID;
                    transactionRequest.authenticationFactor = "17";
                    transactionRequest.additionalInfo = new ArrayList<AdditionalInfo>(){};

                    // Reads the map saved by setVoiceAuthenticationResponseAdditionalInfo and
                    // decrypts it with the encryptor's single-argument form, matching how it was
                    // encrypted.
                    String jsonAdditionalInfo = preferences.getString("ADDITIONAL_INFO_VOICE","");
                    jsonAdditionalInfo = encryptHelper.decryptAESData(jsonAdditionalInfo);
                    // Gson parses into a raw Map; a null result adds no entries, and each entry
                    // otherwise becomes one key/value item in the request.
                    Map<String,String> map = gson.fromJson(jsonAdditionalInfo, Map.class);

                    if(map != null) {
                        Set<Map.Entry<String, String> > entrySet = map.entrySet();
                        for (Map.Entry<String, String> entry : entrySet) {
                            AdditionalInfo additionalInfo = new AdditionalInfo();
                            additionalInfo.key = entry.getKey();
                            additionalInfo.value = entry.getValue();
                            transactionRequest.additionalInfo.add(additionalInfo);
                        }
                    }

                    // Wrapped in a one-element list so createSignature treats a single
                    // authentication sample the same way as several enrollment samples.
                    List<byte[]> voices = new ArrayList<>();
                    voices.add(voiceData);

                    /**** FILE ****/
                    List<File> voicefile = new ArrayList<File>();
                    // The encrypted sample is written to getFilename(-1), that is
                    // "<filesDir>/VR-M-1.wav", replacing any file there; if the write throws, no
                    // file is attached.
                    byte[] encryptVoice = encryptHelper.encryptAESData(voiceData, AESkey);
                    try {
                        String filename = getFilename(-1);
                        File file = new File(filename);
                        FileOutputStream out = new FileOutputStream(filename);
                        out.write(encryptVoice);
                        out.close();
                        voicefile.add(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    /**** FILE ****/

                    /**** FileContent *****/
                    BusinessRequest businessRequest = new BusinessRequest();

                    String transactionjson = gson.toJson(transactionRequest);

                    String encryptKey = encryptHelper.rsaEncrypt(AESkey, pblDIDKey);

                    businessRequest.m = transactionjson;

                    try {
                        businessRequest.s = createSignature(prvDeviceKey, businessRequest.m, voices);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Encrypted only after signing, for the same reason as in the registration
                    // task.
                    businessRequest.m = encryptHelper.encryptAESData(businessRequest.m, AESkey);
                    businessRequest.k = encryptKey;

                    String encryptContent = gson.toJson(businessRequest);
                    /**** FileContent *****/

                    int result = connection.uploadUserVoice(encryptContent, voicefile, server);

                    // Authentication has its own show flag, separate from registration's.
                    boolean show = preferences.getBoolean("ENABLE_AUTHENTICATION_NOTIFICATION", true);

                    boolean retry = false;
                    boolean succeeded = false;
                    String message = "";
                    // Authentication recordings are deleted after the upload whatever the result.
                    RecordManager.getInstance(myContext).deleteAuthenticationFiles();

                    // Retry can be requested for 1010, 1041, 1043 and any unlisted code, each
                    // gated by ENABLE_RERECODER_DIALOG.
                    switch (result) {
                        case 98:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_98", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
                            break;
                        case 99:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
                            break;
                        case 1002:
                            message = preferences.getString( "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
                            break;
                        case 1010:
                            message = preferences.getString( "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1010>");
                            retry = preferences.getBoolean("ENABLE_RERECODER_DIALOG", true);
                            break;
                         case 1011:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1011>");
                            break;
                        case 1012:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012","<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
                            break;
                        case 1020:
                            message = preferences.getString( "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
                            editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, null);
                            editor.putString("transaction_message",          null);
                            editor.putString("transactionVoice_id",    null);
                            editor.commit();
                            succeeded = true;

                            // The account is looked up by registration date and dereferenced
                            // directly, so a matching account must exist; voice is enabled only if
                            // it is not already active.
                            Account account = accountController.getAccountByRegistrationDate(clientDate);

                            if(!account.activeVoiceAuth) {
                                accountController.setAccountVoiceEnable(account, true);
                            }
                            break;
                        case 1021:
                            message = preferences.getString( "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
                            break;
                        case 1022:
                            message = preferences.getString( "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
                            break;
                        case 1040:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1040", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1040>");
                            break;
                        case 1041:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1041", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1041>");
                            retry = preferences.getBoolean("ENABLE_RERECODER_DIALOG", true);
                            break;
                        case 1043:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1043", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1043>");
                            retry = preferences.getBoolean("ENABLE_RERECODER_DIALOG", true);
                            break;
                        default:
                            message = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
                            retry = preferences.getBoolean("ENABLE_RERECODER_DIALOG", true);
                            break;
                    }

                    // Listeners get the raw code as a string before any screen opens.
                    onVoiceTransactionServerResponse(String.valueOf(result));

                    if (show) {

                        // Reset after every shown result, as in registration.
                        editor.putBoolean("ENABLE_RERECODER_DIALOG", false);
                        editor.commit();

                        Intent resultIntent = new Intent(myContext, VoiceTransactionActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if(retry && !succeeded) {
                            resultIntent.putExtra("retry", message);
                            // The screen records again for the transaction it reads from here.
                            resultIntent.putExtra(VoiceAuthPref.VOICE_AUTHENTICATION_OBJECT, preferences.getString(VoiceAuthPref.VOICE_AUTHENTICATION_OBJECT, ""));
                        } else {
                            resultIntent.putExtra("toast", message);
                        }

                        myContext.startActivity(resultIntent);
                    }

                }

                return null;
            }

        }.execute();

        return true;
    }
/******************************* TASKS **********************************************************/

    /**
     * Implementation of Signature
     * @param prvDeviceKey : prvDeviceKey from FS
     * @param m : JSON String of the Request
     * @param voices :  size of 1 or 3 Voices
     * @return S : Base64 encode of bytes
     * @throws UnsupportedEncodingException
     */
    private String createSignature(RSAPrivateKey prvDeviceKey,String m, List<byte[]> voices) throws UnsupportedEncodingException {
        // The signed input is the UTF-8 JSON followed by each sample in list order. For example,
        // 300 bytes of JSON plus three 40,000-byte samples give 120,300 bytes, each concatenation
        // copying everything built so far.
        byte[] result = m.getBytes("UTF8");
        for(byte[] voice : voices) {
           result = concatenateByteArrays(result, voice);
        }
        // The raw signature bytes are returned as Base64 text so they fit in the JSON field s.
        return Base64.encodeToString(encryptHelper.rsaSigning(result, prvDeviceKey), Base64.DEFAULT);
    }

    /**
     * Concatenates the given byte arrays to a new byte array.
     * @param a bytes to concatenate first
     * @param b bytes to concatenate second
     * @return the concatenated byte arrays
     */
    public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
        // The new length is the sum of both lengths; a sum beyond the int range turns negative and
        // the allocation throws.
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        // b is placed right after a's last byte, so a's bytes always come first.
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public String getFilename(int index) {

        // Files go in the app's private files directory, so other apps cannot read these paths.
        String filepath = myContext.getFilesDir().getPath();

        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String filename = "/VR-M";

        // For example, index 2 gives "<filesDir>/VR-M2.wav" and -1 gives
        // "<filesDir>/VR-M-1.wav". The directory is created first if it is missing.
        return (file.getAbsolutePath() + filename + index + AUDIO_RECORDER_FILE_EXT_WAV);
    }

    public void relaunchapp() {
        PackageManager pm= myContext.getPackageManager();
        // Builds the launcher intent for this app's own package and starts it from the stored
        // context.
        Intent intent = pm.getLaunchIntentForPackage(myContext.getApplicationContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        myContext.startActivity(intent);
    }

    public void setVoiceRegistrationOpenNotificationListener(VoiceRegistrationOpenListener voicePushOpenListener) {
        voiceRegistrationOpenListener = voicePushOpenListener;
    }

    public void setVoiceTransactionOpenNotificationListener(VoiceTransactionOpenListener voiceTransactionOpenListener) {
        this.voiceTransactionOpenListener = voiceTransactionOpenListener;
    }

    public void onVoiceRegistrationNotificationOpen() {
        if (voiceRegistrationOpenListener != null) {
            voiceRegistrationOpenListener.onVoiceRegistrationOpen();
        }
    }

    public void onVoiceTransactionNotificationOpen(TransactionInfo transactionInfo) {
        if (voiceTransactionOpenListener != null) {
            voiceTransactionOpenListener.onVoiceTransactionOpen(transactionInfo);
        }
    }

    /**
     * Serializes the map to JSON, AES-encrypts it with the encryptor's own key and stores it under
     * ADDITIONAL_INFO_VOICE; it uses a new editor rather than the shared field, and the value is
     * reused by each later authentication request until replaced.
     */
    public void setVoiceAuthenticationResponseAdditionalInfo(Map<String, String> additionalInfo) {
        Gson gson = new Gson();
        String info = gson.toJson(additionalInfo);
        info = encryptHelper.encryptAESData(info);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ADDITIONAL_INFO_VOICE", info);
        editor.commit();
    }
}
