package com.cyxtera.did.sdk.data;

import android.content.Context;

/**
 * Where the OTP data of an account comes from.
 */
public interface OtpDataRepository {

    /**
     * POSTs the soft OTP update request to the account URL and returns the answer body, or a
     * "96"/"98"/"99" code when there is none.
     */
    String recoverSoftOtpLifetime(Context context, String accountURL, String request);
}
