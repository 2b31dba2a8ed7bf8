/*
 * Forwards every soft OTP lifetime request unchanged to the repository the static factory was
 * given, adding no caching, retries or checks, so the delegate's answer or error code comes back
 * as it was returned.
 */
package com.cyxtera.did.sdk.data;

import android.content.Context;

/**
 * The OTP data repository; the lifetime lives only on the server, so it asks the remote one.
 */
public class OtpDataRepositoryImp implements OtpDataRepository {

    private final OtpDataRepository remoteRepository;

    private OtpDataRepositoryImp(OtpDataRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    public static OtpDataRepository createOtpDataRepositoryImp(OtpDataRepository remoteRepository) {
        return new OtpDataRepositoryImp(remoteRepository);
    }

    @Override
    public String recoverSoftOtpLifetime(Context context, String accountURL, String request) {
        return remoteRepository.recoverSoftOtpLifetime(context, accountURL, request);
    }
}
