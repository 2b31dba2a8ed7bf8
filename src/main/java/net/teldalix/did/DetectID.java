/*
 * Builds and hands out one process-wide entry point to the SDK that joins the shared CommonAPI
 * layer with the per-feature APIs (OTP, push, inbox, QR, voice, face, challenge OTP, secure
 * storage). The first call to sdk assembles the whole object graph from SdkInjector under a class
 * lock, and every later call returns that same object. Encryptor, persistence, controllers and
 * tokens are built once and passed both to the CommonAPI superclass and to the feature APIs, so
 * the common layer and the features share one set of state.
 */
package net.teldalix.did;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;

import net.teldalix.did.common.CommonAPI;
import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.FaceAuthenticationAPI;
import net.teldalix.did.firebase_service.GCMController;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.inbox.TransactionInboxController;
import net.teldalix.did.otp_auth.OTPAuthenticationAPI;
import net.teldalix.did.otp_auth.ocra.ChallengeOtpApi;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationAPI;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.QRCodeAuthenticationAPI;
import net.teldalix.did.secure_storage.SecureStorageAPI;
import net.teldalix.did.voice_auth.VoiceAuthenticationAPI;

public class DetectID extends CommonAPI {

    /**
     * Each feature API is created once per singleton in the constructor, and callers reach a
     * feature through these fields on the object returned by sdk.
     */
    public OTPAuthenticationAPI OTP_API;
    public PushAuthenticationAPI PUSH_API;
    public TransactionInboxAPI INBOX_API;
    public QRCodeAuthenticationAPI QR_API;
    public VoiceAuthenticationAPI VOICE_API;
    public FaceAuthenticationAPI FACE_API;
    public ChallengeOtpApi CHALLENGE_OTP_API;
    public SecureStorageAPI SECURE_STORAGE_API;

    /**
     * Stays null until the first sdk call and is assigned only inside createInstance while the
     * class lock is held.
     */
    private static DetectID INSTANCE;

    /**
     * Only the Context from the first call is used to build the graph, and later calls with other
     * contexts get the existing instance unchanged.
     */
    public static DetectID sdk(Context context) {
        createInstance(context);
        return INSTANCE;
    }

    /**
     * The static synchronized lock stops two threads racing on the first call from both building a
     * graph, and the null check turns every later call into a no-op.
     */
    private static synchronized void createInstance(Context context) {
        if (INSTANCE == null) {
            // The encryptor and persistence come first because the push controller, the inbox
            // controller and the token store all take them as arguments.
            GeneralEncryptor generalEncryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
            Persistence persistence = SdkInjector.getSdkInjector(context).buildPersistence();
            CommonController commonController = SdkInjector.getSdkInjector(context).buildCommonController();
            AccountController accountController = SdkInjector.getSdkInjector(context).buildAccountController();
            RegistrationController registrationController = SdkInjector.getSdkInjector(context).buildRegistrationController();
            DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
            GCMController notification = GCMController.getInstance(context);
            // The push controller has to exist before the inbox API, which takes it as a
            // constructor argument.
            PushAuthController pushAuthController = new PushAuthController(context, generalEncryptor, accountController, deviceRecognition, persistence);
            TransactionInboxController transactionInboxController = new TransactionInboxController(context, persistence, generalEncryptor, deviceRecognition);
            // This object goes to the CommonAPI superclass and is also stored as INBOX_API, so
            // both work on the same inbox instance.
            TransactionInboxAPI transactionInboxAPI = new TransactionInboxAPI(context, pushAuthController, persistence, transactionInboxController);
            Tokens tokens = TokensFactory.getNewTokensInstance(persistence, generalEncryptor);
            QRCodeAuthController qrCodeAuthController = new QRCodeAuthController(context);
            // The assignment comes last, so INSTANCE becomes non-null only after every part is
            // built, and if any build step throws it stays null and the next sdk call tries again.
            INSTANCE = new DetectID(context, notification, pushAuthController, transactionInboxAPI, persistence, commonController, accountController, registrationController, deviceRecognition, tokens, qrCodeAuthController);
        }
    }

    /**
     * The constructor is private, so instances come only through sdk.
     */
    private DetectID(Context context, GCMController firebaseCloudMessaging, PushAuthController pushAuthController, TransactionInboxAPI transactionInboxAPI, Persistence persistence, CommonController commonController, AccountController accountController, RegistrationController registrationController, DeviceRecognition deviceRecognition, Tokens tokens, QRCodeAuthController qrCodeAuthController) {
        // Java requires the superclass call first, and the feature APIs below are created only
        // after CommonAPI holds the shared dependencies.
        super(context, firebaseCloudMessaging, pushAuthController, transactionInboxAPI, persistence, commonController, accountController, registrationController, deviceRecognition, tokens, qrCodeAuthController);
        OTP_API = SdkInjector.initOtpApi(context);
        // Push authentication reuses the pushAuthController and persistence already given to
        // CommonAPI rather than building new ones.
        PUSH_API = new PushAuthenticationAPI(pushAuthController, persistence);
        // The QR API gets the same registration and QR controllers the common layer received, so
        // registration state seen by QR flows matches the rest of the SDK.
        QR_API = SdkInjector.initQrApi(context, registrationController, qrCodeAuthController);
        VOICE_API = new VoiceAuthenticationAPI(context);
        FACE_API = SdkInjector.initFaceApi(context);
        CHALLENGE_OTP_API = SdkInjector.initChallengeOtpApi(context);
        INBOX_API = transactionInboxAPI;
        SECURE_STORAGE_API = new SecureStorageAPI(context);
    }
}
