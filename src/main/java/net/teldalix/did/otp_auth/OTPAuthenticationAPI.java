/*
 * Front end for the OTP features: it builds token views, reads an account's current token value
 * and how far its time step has run, stores token view styling, and asks a remote OTP data
 * repository to update a token's lifetime. An account is turned into AccountParameters before it
 * reaches the Tokens service, so lookups in getTokenValue and getTokenTimeStepValue depend on
 * getAccountParameters building the same client ID each time. Styling goes through Persistence
 * under the key names in OTPAuthPreferences, the same names TokenViewProperties reads.
 */
package net.teldalix.did.otp_auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cyxtera.did.sdk.data.OtpDataRepository;
import com.cyxtera.did.sdk.data.OtpDataRepositoryImp;
import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.remote.OtpDataRepositoryRemote;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.otp.OTPApi;
import com.cyxtera.did.sdk.tokens.otp.RecoverSoftOTPLifetimeCallback;
import com.cyxtera.did.sdk.tokens.otp.boundaries.DataBoundary;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;

import java.io.IOException;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.otp_auth.totp.TOTPController;
import net.teldalix.did.otp_auth.totp.TokenView;

public class OTPAuthenticationAPI {

    private Context myContext;
    private Persistence persistence;
    private AccountController accountController;
    private Tokens tokens;
    private GeneralEncryptor encryptor;

    public OTPAuthenticationAPI(Context context,
                                AccountController accountController,
                                Persistence persistence,
                                Tokens tokens,
                                GeneralEncryptor encryptor) {
        this.myContext = context;
        this.accountController = accountController;
        this.persistence = persistence;
        this.tokens = tokens;
        this.encryptor = encryptor;
    }

    /**
     * Each call builds a new view; nothing is cached.
     */
    public TokenView getTokenView(Account account) {
        return new TokenView(this.myContext, account, this.accountController);
    }

    public String getTokenValue(Account account) {
        return this.tokens.getTokenValueByAccount(getAccountParameters(account));
    }

    /**
     * The three colors are passed to Persistence as given, even when null, while height and round
     * corners remove their key when null, so TokenViewProperties falls back to its defaults for
     * them.
     */
    public void setTokenViewProperties(TokenViewProperties tokenViewProperties) {
        this.persistence.put(OTPAuthPreferences.CUSTOM_COLOR_TEXT_SP, tokenViewProperties.FONT_COLOR);
        this.persistence.put(OTPAuthPreferences.CUSTOM_COLOR_PROGRESS_BAR_SP, tokenViewProperties.PROGRESS_BAR_COLOR);
        this.persistence.put(OTPAuthPreferences.CUSTOM_COLOR_BACKGROUND_PROGRESS_BAR_SP, tokenViewProperties.PROGRES_BAR_BACKGROUND_COLOR);
        this.putProgressBarHeightString(tokenViewProperties);
        this.putProgressBarRoundCorners(tokenViewProperties);
    }

    private void putProgressBarHeightString(TokenViewProperties tokenViewProperties) {
        if (tokenViewProperties.PROGRESS_BAR_HEIGHT != null) {
            this.persistence.put(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP,
                    tokenViewProperties.PROGRESS_BAR_HEIGHT.intValue());
        } else {
            this.persistence.remove(OTPAuthPreferences.CUSTOM_HEIGHT_PROGRESS_BAR_SP);
        }
    }

    private void putProgressBarRoundCorners(TokenViewProperties tokenViewProperties) {
        if (tokenViewProperties.PROGRESS_BAR_ROUND_CORNERS != null) {
            this.persistence.put(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP,
                    tokenViewProperties.PROGRESS_BAR_ROUND_CORNERS.booleanValue());
        } else {
            this.persistence.remove(OTPAuthPreferences.CUSTOM_CORNER_ROUND_PROGRESS_BAR_SP);
        }
    }

    /**
     * Returns the elapsed part of the current time step as a whole percent, based on the interval
     * position reported by TOTPController; returns 0 when the account has no token.
     */
    public int getTokenTimeStepValue(Account account) {
        Token tokenAccount =
                this.tokens.getTokenByAccount(getAccountParameters(account));
        long elapsedPercent = 0;
        if (tokenAccount != null) {
            // The step is converted from seconds to milliseconds on the token object itself, e.g.
            // 30 becomes 30000, before it is used for the interval.
            tokenAccount.setTimeStepSize(tokenAccount.getTimeStepSize() * 1000);
            TOTPController otpController = new TOTPController();
            long tokenTime = otpController.getCurrentIntervalTime(tokenAccount.getTimeStepSize());
            // Integer division truncates: with a 30000 ms step and 12500 ms into the interval,
            // 12500 * 100 / 30000 gives 41, not 41.7.
            elapsedPercent = ((((int) tokenTime) * 100) / tokenAccount.getTimeStepSize());
        }

        return (int) elapsedPercent;
    }

    /**
     * Builds the whole chain on every call: a remote OTP repository, a lifetime callback bound to
     * this account's parameters, the Tokens service and the encryptor, a DataBoundary over both,
     * and an OTPApi that sends the update. The parameters here come from AccountController, not
     * from getAccountParameters below, and any IOException is left to the caller.
     */
    public void updateTokenLifetime(Account account) throws IOException {
        OtpDataRepository otpDataRepository =
                OtpDataRepositoryImp.createOtpDataRepositoryImp(new OtpDataRepositoryRemote());
        AccountParameters accountParameters = this.accountController.getAccountParameters(account);
        RecoverSoftOTPLifetimeCallback recoverSoftOTPLifetimeCallback = RecoverSoftOTPLifetimeCallback
                .createCallback(this.myContext, accountParameters, this.tokens, this.encryptor);
        DataBoundary dataBoundary = DataBoundary
                .createInstance(this.myContext, recoverSoftOTPLifetimeCallback, otpDataRepository);
        OTPApi otpApi = OTPApi.createInstance(dataBoundary);
        otpApi.updateTokenLifetime(accountParameters);
    }

    @NonNull
    private AccountParameters getAccountParameters(Account account) {
        // The client ID joins organization name and registration date with a hyphen, e.g. name Org
        // and date 1500 give Org-1500.
        String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);

        String accountURL = accountController.getAccountURL(account);

        return new AccountParameters(clientID,
                accountURL,
                account.organizationName,
                account.registrationDate);
    }

}
