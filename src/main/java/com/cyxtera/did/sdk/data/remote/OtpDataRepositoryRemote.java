/*
 * Each call builds a new ConnectionHelper on the context and returns makeServiceCall's result as
 * is; note that it passes the request body first and the URL second.
 */
package com.cyxtera.did.sdk.data.remote;

import android.content.Context;

import com.cyxtera.did.sdk.data.OtpDataRepository;

import net.teldalix.did.application.ConnectionHelper;

/**
 * Asks the authentication server, through the SDK's (pinned) connection.
 */
public class OtpDataRepositoryRemote implements OtpDataRepository {

    @Override
    public String recoverSoftOtpLifetime(Context context, String accountURL, String request) {
        return new ConnectionHelper(context).makeServiceCall(request, accountURL);
    }
}
