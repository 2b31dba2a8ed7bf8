/*
 * Runs one lifetime update as a GenericTask: connectionRequest builds the request through the
 * callback and sends it through the repository, and validateServerResponse hands back whatever
 * came, error codes included, to the callback.
 */
package com.cyxtera.did.sdk.tokens.otp.boundaries;

import android.content.Context;

import com.cyxtera.did.sdk.data.OtpDataRepository;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.tokens.otp.RecoverSoftOTPLifetimeCallback;

import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.model.generic.IGenericTask;

/**
 * Sends the callback's request through the repository off the main thread, and hands the answer
 * back to the callback on the main thread.
 */
public class DataBoundary {

    private final Context context;
    private final RecoverSoftOTPLifetimeCallback callback;
    private final OtpDataRepository otpDataRepository;

    private DataBoundary(Context context, RecoverSoftOTPLifetimeCallback callback, OtpDataRepository otpDataRepository) {
        this.context = context;
        this.callback = callback;
        this.otpDataRepository = otpDataRepository;
    }

    public static DataBoundary createInstance(Context context, RecoverSoftOTPLifetimeCallback callback,
                                              OtpDataRepository otpDataRepository) {
        return new DataBoundary(context, callback, otpDataRepository);
    }

    /**
     * The callback is fixed at creation, so the keys, fingerprint and token belong to its account
     * even if these parameters name another; only the URL comes from them. Each call starts a new
     * task.
     */
    public void updateTokenLifetime(final AccountParameters accountParameters) {
        new GenericTask<>(new IGenericTask<String>() {
            @Override
            public String connectionRequest() {
                // buildRequest runs inside connectionRequest, so the key reads and signing happen
                // in the same task step as the network call.
                return otpDataRepository.recoverSoftOtpLifetime(context, accountParameters.getAccountURL(),
                        callback.buildRequest());
            }

            @Override
            public void validateServerResponse(String serverResponse) {
                callback.onServerResponse(serverResponse);
            }
        }).execute();
    }
}
