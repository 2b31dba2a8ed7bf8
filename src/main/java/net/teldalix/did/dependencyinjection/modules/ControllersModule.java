/*
 * Builds the app's controllers from the SDK services the injection graph supplies: Context,
 * GeneralEncryptor, Persistence and DeviceRecognition. AccountController is built from those
 * services alone. RegistrationController takes that AccountController. CommonController takes both
 * and assembles the remaining feature controllers around them. Each provider method gets its own
 * Tokens object through TokensFactory rather than receiving one as a parameter.
 */
package net.teldalix.did.dependencyinjection.modules;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;
import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.inbox.TransactionInboxController;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.compatibility.PushManager;

@Module
public class ControllersModule {

    @Provides
    public AccountController accountController(Context context, GeneralEncryptor encryptor, Persistence persistence, DeviceRecognition deviceRecognition) {
        // Tokens is made from the same persistence and encryptor objects that AccountController
        // receives, so the controller and its Tokens work on one storage and one encryptor.
        Tokens tokens = TokensFactory.getNewTokensInstance(persistence, encryptor);
        return new AccountController(context, encryptor, tokens, persistence, deviceRecognition);
    }

    @Provides
    public RegistrationController registrationController(Context context, DeviceRecognition deviceRecognition, GeneralEncryptor encryptor, AccountController accountController, Persistence persistence) {
        Tokens tokens = TokensFactory.getNewTokensInstance(persistence, encryptor);
        // A default-configured Gson is created on every call, so RegistrationController never
        // receives a shared instance from this module.
        Gson gson = new Gson();
        return new RegistrationController(context, deviceRecognition, encryptor, accountController, persistence, tokens, gson);
    }

    @Provides
    public CommonController commonController(Context context, Persistence persistence, AccountController accountController, GeneralEncryptor encryptor, DeviceRecognition deviceRecognition, RegistrationController registrationController) {
        FaceAuthenticationController faceAuthenticationController = new FaceAuthenticationController(context, persistence, accountController);
        PushAuthController pushAuthController = new PushAuthController(context, encryptor, accountController, deviceRecognition, persistence);
        TransactionInboxController transactionInboxController = new TransactionInboxController(context, persistence, encryptor, deviceRecognition);
        // TransactionInboxAPI takes the pushAuthController and transactionInboxController built
        // just above, so those two must exist first. The same pushAuthController object is also
        // passed to CommonController, so both hold one instance.
        TransactionInboxAPI transactionInboxAPI = new TransactionInboxAPI(context, pushAuthController, persistence, transactionInboxController);
        // PushManager is the only piece built here that needs registrationController, which the
        // graph must resolve before this method runs.
        PushManager pushManager = new PushManager(context, accountController, registrationController, encryptor);
        Tokens tokens = TokensFactory.getNewTokensInstance(persistence, encryptor);

        return new CommonController(context, persistence, accountController, faceAuthenticationController, transactionInboxAPI, pushAuthController, registrationController, pushManager, deviceRecognition, encryptor, tokens);
    }
}
