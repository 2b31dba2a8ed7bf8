/*
 * Turns a raw push payload into a TransactionInfo and hands it to a registered PushHandler. A
 * handler must be set with setHandler before processPayLoad. The payload is then decrypted and
 * verified by DecryptTools, its metadata classifier picks a parser factory, the detected version
 * picks the parser, and the parser builds the transaction for the matching account. Decryption
 * failures are logged, and a version failure also starts an account refresh before the exception
 * is rethrown.
 */
package net.teldalix.did.push_auth.compatibility;

import android.content.Context;

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import net.teldalix.did.application.exceptions.DecryptionException;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;

import java.util.Map;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

public class PushManager {

    public static final String TAG = PushManager.class.getName();
    /**
     * These keys must match the ones DecryptTools uses for its result map.
     */
    public static final String BUSINESS_MESSAGE = "businessMessage";
    public static final String ACCOUNT = "account";
    private final Context mContext;
    private final AccountController accountController;
    private final RegistrationController registrationController;
    private final GeneralEncryptor encryptor;
    private PushHandler pushHandler;


    public PushManager(Context mContext, AccountController accountController,
        RegistrationController registrationController, GeneralEncryptor encryptor) {
        this.mContext = mContext;
        this.accountController = accountController;
        this.registrationController = registrationController;
        this.encryptor = encryptor;
    }

    /**
     * Returns this so construction and handler setup can be chained.
     */
    public PushManager setHandler(PushHandler pushHandler) {
        this.pushHandler = pushHandler;
        return this;
    }

    public void processPayLoad(Map<String, String> pushMessage) throws PushVersionException {
        if (pushHandler == null) {
            throw new PushVersionException(CompatibilityErrorType.NONE_HANDLER_CONFIGURED);
        }
        // Throws unless both a business message and an account were found, so both lookups below
        // find their entries.
        Map<String, Object> map = decrypt(pushMessage);
        BusinessMessage businessMessage = (BusinessMessage) map.get(BUSINESS_MESSAGE);
        // An unknown classifier throws PushVersionException here; the alert factory also throws it
        // for versions other than 6 and 7.
        TransactionInfo transactionInfo = TransactionInfoParseFactoryProducer
            .createFactory(businessMessage.metadata.classifier)
            .createParser(VersionUtils.getVersion(businessMessage), mContext, registrationController)
            .parserTransactionInfo(businessMessage, (Account) map.get(ACCOUNT));
        pushHandler.managePush(transactionInfo);
    }

    private Map<String, Object> decrypt(Map<String, String> data) throws PushVersionException {
        try {
            return DecryptTools.decrypt(data, accountController, encryptor);
        } catch (PushVersionException e) {
            LogUtils
                .logWarningWithPriority(this.getClass().getCanonicalName(), "decrypt", e.getMessage(),
                    LogMessagePriority.IMPORTANT_AND_NOT_URGENT);
            // Runs UpdatePhoneIDAccounts through GenericTask to refresh account data, then
            // rethrows the original exception; validatePayLoad triggers this as well.
            new GenericTask<>(new UpdatePhoneIDAccounts(registrationController)).execute();
            throw e;
        } catch (RsaException exception) {
            LogUtils
                .logErrorWithPriority(this.getClass().getCanonicalName(), "decrypt", exception.getMessage(),
                    LogMessagePriority.IMPORTANT_AND_URGENT);
            // DecryptionException is not in the throws clause, so it is unchecked and reaches
            // callers undeclared.
            throw new DecryptionException(exception.getMessage());
        }
    }

    public boolean validatePayLoad(Map<String, String> pushMessage) throws PushVersionException {
        Map<String, Object> map = decrypt(pushMessage);
        // DecryptTools only returns maps holding both keys, so this is true whenever decrypt
        // returns; a failing payload throws instead of yielding false.
        return map.containsKey(BUSINESS_MESSAGE) && map.containsKey(ACCOUNT);
    }
}
