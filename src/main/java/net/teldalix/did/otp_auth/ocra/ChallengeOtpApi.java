package net.teldalix.did.otp_auth.ocra;

import android.content.Context;
import android.text.TextUtils;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.challenge.otp.api.ChallengeOtpFacade;
import com.cyxtera.did.sdk.tokens.challenge.otp.api.ChallengeOtpParameters;
import com.cyxtera.did.sdk.tokens.challenge.otp.api.OnClientArgumentsErrors;
import com.cyxtera.did.sdk.tokens.challenge.otp.api.OnServerParametersErrors;
import net.teldalix.did.otp_auth.Token;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.cyxtera.did.sdk.tokens.tokens.api.TokensFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.dependencyinjection.SdkInjector;

public class ChallengeOtpApi {


    private final Context context;
    private AccountController accountController;
    private Tokens tokens;

    public ChallengeOtpApi(Context context, AccountController accountController, Tokens tokens) {
        this.context = context;
        this.accountController = accountController;
        this.tokens = tokens;
        // Without a Tokens passed in, one is built on the injector's persistence and encryptor.
        if (this.tokens == null) {
            initDependencies();
        }
    }

    /*
   * The method is to initialize the DID dependencies.
   * */
    private void initDependencies() {
        // Persistence and encryptor come from the same injector, so the Tokens instance reads the
        // same store the rest of the SDK writes.
        final Persistence persistence = SdkInjector.getSdkInjector(context).buildPersistence();
        GeneralEncryptor generalEncryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        tokens = TokensFactory.getNewTokensInstance(persistence, generalEncryptor);
    }

    private void logError(String errorMsg) {
        LogUtils.logErrorWithPriority(
                getClass().getCanonicalName(),
                "initDependencies",
                errorMsg,
                LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
    }

    /**
     * The method is to generate the Token for Configured Organization along with the answer for
     * OCRA Challenge and Response
     *
     * @param {String} answer - Alphanumeric challenge answer string
     * @param {OnServerParametersErrors} onServerParametersErrorsCallback callback to deliver
     *                   the information regarding  invalid server parameters received from server
     * @param {OnClientArgumentsErrors} onClientArgumentsErrorsCallback callback to deliver
     *                   the information regarding error in application parameters for account
     *                   configuration
     * @return {OtpToken} the OtpToken based of the answer and Account value configured.
     * @throws InvalidAlgorithmParameterException
     */
    public OtpToken getChallengeQuestionOtp(Account account,
                                            String answer,
                                            OnServerParametersErrors onServerParametersErrorsCallback,
                                            OnClientArgumentsErrors onClientArgumentsErrorsCallback)
            throws InvalidAlgorithmParameterException {
        // Only InvalidKeyException and NoSuchAlgorithmException are turned into OtpToken.EMPTY.
        // InvalidAlgorithmParameterException propagates, and so does the unchecked
        // IllegalArgumentException for an invalid account or a rejected token value.
        try {
            return getOtpTokenFromAlphaNumericQuestion(account,
                    answer,
                    onServerParametersErrorsCallback,
                    onClientArgumentsErrorsCallback);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            LogUtils.logErrorWithPriority(getClass().getSimpleName(),
                    "getChallengeQuestionOtp",
                    e.getMessage(),
                    LogMessagePriority.IMPORTANT_AND_URGENT);
        }
        // Callers get EMPTY rather than null on these failures, so they should test isEmpty().
        return OtpToken.EMPTY;
    }

    /*
       * The method is to generate the Token using Configured Organization and Question Answer
       *
       * @param {Account} Account to Configure OCRA
       * @param {String} answer - Question answer string to generate OCRA
       * @param {OnServerParametersErrors} callback when an error in server parameters received
       * @param {OnClientArgumentsErrors} callback when an error in algorithm arguments occures
       * @exceptions {InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException}
       * when an error in seed configuration exception is thrown.
       * @return : {OtpToken} The OTP token generated at the time
       */
    private OtpToken getOtpTokenFromAlphaNumericQuestion(
            Account account,
            String answer,
            OnServerParametersErrors onServerParametersErrors,
            OnClientArgumentsErrors onClientArgumentsErrors)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {

        /* Get account parameters */
        AccountParameters accountParameters = accountController.getAccountParameters(account);

        /* get current token configured */
        final Token token = tokens.getTokenByAccount(accountParameters);
        // A missing token or a null or empty seed ends in IllegalArgumentException("Invalid
        // account") instead of a callback.
        if (isValidToken(token)) {
            // The clock is read once here, and that instant is combined with the token's time step
            // to build the challenge parameters.
            final Date currentDate = new Date();

            ChallengeOtpParameters challengeOtpParameters =
                    new ChallengeOtpParameters(
                            token.getSeed(),
                            answer,
                            currentDate,
                            token.getTimeStepSize(),
                            token.getSize());

            /* generate Token based on Alphanumeric Challenge question */
            ChallengeOtpFacade challengeOtpFacade = new ChallengeOtpFacade();
            String otpTokenFromAlphaNumericQuestion = challengeOtpFacade
                    .generateOtpTokenFromAlphaNumericChallengeQuestion(challengeOtpParameters,
                            onServerParametersErrors,
                            onClientArgumentsErrors);

            // The builder rejects anything other than digits of exactly token.getSize() length,
            // where the size must be 4 to 10. Its IllegalArgumentException is not caught by
            // getChallengeQuestionOtp.
            return new OtpToken.OtpTokenBuilder(otpTokenFromAlphaNumericQuestion, token.getSize()).build();

        }
        throw new IllegalArgumentException("Invalid account");
    }

    /**
     * Checks that the token exists and has a seed.
     *
     * @return {boolean}
     */
    private boolean isValidToken(Token token) {
        // TextUtils.isEmpty is true for both null and "", so either seed form is treated as
        // unconfigured.
        return token != null && !TextUtils.isEmpty(token.getSeed());
    }

    /**
     * Only the account controller gets the new persistence; the tokens instance keeps the
     * injector's.
     */
    public void setPersistence(Persistence persistence) {
        accountController.setPersistence(persistence);
    }
}
