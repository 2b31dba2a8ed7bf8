/*
 * Builds the SDK's feature APIs by hand from pieces taken out of a Dagger SdkComponent. Every
 * helper here calls getSdkInjector, which assembles a brand-new component from the context each
 * time. The generated component keeps no instances, so each persistence, encryptor or account
 * controller handed to an API comes from its own provider call. The class has only static members
 * and a private constructor.
 */
package net.teldalix.did.dependencyinjection;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;

import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.components.DaggerSdkComponent;
import net.teldalix.did.dependencyinjection.components.SdkComponent;
import net.teldalix.did.dependencyinjection.modules.ControllersModule;
import net.teldalix.did.dependencyinjection.modules.SdkModule;
import net.teldalix.did.face_auth.FaceAuthenticationAPI;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.otp_auth.OTPAuthenticationAPI;
import net.teldalix.did.otp_auth.ocra.ChallengeOtpApi;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.QRCodeAuthenticationAPI;
import net.teldalix.did.qr_auth.task.RegistrationProvider;

public class SdkInjector {

    private SdkInjector() {
    }

    /**
     * Supplies the SdkModule built from the context and a fresh ControllersModule. The builder
     * would create the ControllersModule by default anyway, but the SdkModule is required.
     */
    public static SdkComponent getSdkInjector(Context context) {
        return DaggerSdkComponent
                .builder()
                .sdkModule(new SdkModule(context))
                .controllersModule(new ControllersModule())
                .build();
    }

    public static ChallengeOtpApi initChallengeOtpApi(Context context) {
        AccountController accountController = getSdkInjector(context).buildAccountController();
        // The tokens get their own persistence and encryptor, obtained through two more component
        // builds and separate from those inside the account controller.
        Tokens tokens = TokensFactory.getNewTokensInstance(getPersistence(context), getEncryptor(context));
        return new ChallengeOtpApi(context, accountController, tokens);
    }

    public static QRCodeAuthenticationAPI initQrApi(Context context, RegistrationProvider registrationController, QRCodeAuthController qrCodeAuthController) {
        AccountController accountController = getSdkInjector(context).buildAccountController();
        return new QRCodeAuthenticationAPI(context, accountController, getPersistence(context), registrationController, qrCodeAuthController);
    }

    public static FaceAuthenticationAPI initFaceApi(Context context) {
        AccountController accountController = getSdkInjector(context).buildAccountController();
        // The controller and the API each receive a separately built persistence, since
        // getPersistence is called twice.
        FaceAuthenticationController faceAuthenticationController = new FaceAuthenticationController(context, getPersistence(context), accountController);
        return new FaceAuthenticationAPI(context, getPersistence(context), faceAuthenticationController);
    }

    public static OTPAuthenticationAPI initOtpApi(Context context) {
        Tokens tokens = TokensFactory.getNewTokensInstance(getPersistence(context), getEncryptor(context));
        Persistence persistence = getSdkInjector(context).buildPersistence();
        // Device recognition and the API share this one persistence, while the tokens were given
        // another.
        DeviceRecognition deviceRecognition = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);
        // The device fingerprint key and the legacy key read from device recognition seed a second
        // encryptor made by the factory, distinct from the component-built one passed to the
        // tokens above.
        String key = deviceRecognition.getDeviceFingerprintKey();
        String legacyKey = deviceRecognition.getLegacyFingerprintKey();
        GeneralEncryptor encryptor = EncryptorFactory.getNewEncryptorInstance(context, key, legacyKey);
        AccountController accountController = getSdkInjector(context).buildAccountController();
        return new OTPAuthenticationAPI(context, accountController, persistence, tokens, encryptor);
    }

    private static Persistence getPersistence(Context context) {
        return getSdkInjector(context).buildPersistence();
    }

    private static GeneralEncryptor getEncryptor(Context context) {
        return getSdkInjector(context).buildGeneralEncryptor();
    }
}
