/*
 * Forwards lifetime updates to the DataBoundary it is built with; the boundary's callback decides
 * whose keys and token are used, while only the URL comes from the parameters passed here.
 */
package com.cyxtera.did.sdk.tokens.otp;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.tokens.otp.boundaries.DataBoundary;

/**
 * OTP operations that need the server.
 */
public class OTPApi {

    private final DataBoundary dataBoundary;

    private OTPApi(DataBoundary dataBoundary) {
        this.dataBoundary = dataBoundary;
    }

    public static OTPApi createInstance(DataBoundary dataBoundary) {
        return new OTPApi(dataBoundary);
    }

    /**
     * Asks the server for the account's time step and stores it in the account's token, in the
     * background.
     */
    public void updateTokenLifetime(AccountParameters accountParameters) {
        dataBoundary.updateTokenLifetime(accountParameters);
    }
}
