/*
 * getTokenByAccount and registerToken work on the same per-account entry, so a token that is read,
 * changed and registered replaces the stored one; getTokenValueByAccount derives the current code
 * from that entry.
 */
package com.cyxtera.did.sdk.tokens.tokens.api;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;

import net.teldalix.did.otp_auth.Token;

/**
 * OTP token store, one encrypted token per account.
 */
public interface Tokens {

    Token getTokenByAccount(AccountParameters accountParameters);

    String getTokenValueByAccount(AccountParameters accountParameters);

    Token getLegacyTokenByAccount(AccountParameters accountParameters);

    Token registerToken(Token token, AccountParameters accountParameters);

    Token jsonToToken(String jsonToken);
}
