/*
 * Creates a Tokens store over the given persistence and encryptor. Tokens are serialized with
 * Gson, encrypted with the encryptor's AES methods that take no key, and stored under a key built
 * from the clientId. Legacy tokens are only read, from one shared entry. The store holds no state
 * besides its Gson.
 */
package com.cyxtera.did.sdk.tokens.tokens.api;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.totp.TOTPController;

/**
 * Builds the token store. Tokens are kept as TokenController keeps them: JSON encrypted with the
 * device fingerprint key under "<clientId>-token_account", legacy ones in a '|'-separated list.
 */
public class TokensFactory {

    private TokensFactory() {
    }

    public static Tokens getNewTokensInstance(final Persistence persistence, final GeneralEncryptor encryptor) {
        return new Tokens() {
            private final Gson gson = new Gson();

            @Override
            public Token getTokenByAccount(AccountParameters accountParameters) {
                // An absent key gives null, and a value that decrypts to null or to unparsable
                // JSON also ends as null, through jsonToToken.
                String rawToken = persistence.get(getTokenKey(accountParameters), null);
                return rawToken == null ? null : jsonToToken(encryptor.decryptAESData(rawToken));
            }

            @Override
            public String getTokenValueByAccount(AccountParameters accountParameters) {
                Token token = getTokenByAccount(accountParameters);
                if (token == null) {
                    return "";
                }
                // The stored step is multiplied by 1000 before it is passed on, e.g. 30 becomes
                // 30,000; a missing token gives an empty value rather than null.
                return new TOTPController().configureTOPT(token.seed, token.timeStepSize * 1000, token.size);
            }

            @Override
            public Token getLegacyTokenByAccount(AccountParameters accountParameters) {
                String rawActivations = persistence.get(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, null);
                List<String> activations = new ArrayList<>();
                if (rawActivations != null) {
                    // split takes a regex, hence the escaped '|'; every entry is decrypted before
                    // any of them is matched.
                    for (String rawActivation : rawActivations.split("\\|")) {
                        activations.add(encryptor.decryptAESData(rawActivation));
                    }
                }
                for (String jsonToken : activations) {
                    Token token = jsonToToken(jsonToken);
                    // Matched by organization name, not clientId, and the first match wins when
                    // entries repeat.
                    if (token != null && accountParameters.getOrganizationName().equals(token.clientName)) {
                        return token;
                    }
                }
                return null;
            }

            @Override
            public Token registerToken(Token token, AccountParameters accountParameters) {
                // A null token stores nothing and leaves any earlier entry in place; otherwise the
                // entry is replaced.
                if (token != null) {
                    persistence.put(getTokenKey(accountParameters), encryptor.encryptAESData(gson.toJson(token)));
                }
                return token;
            }

            @Override
            public Token jsonToToken(String jsonToken) {
                try {
                    // Malformed JSON gives null, and Gson also returns null for null input.
                    return gson.fromJson(jsonToken, Token.class);
                } catch (JsonSyntaxException e) {
                    return null;
                }
            }

            private String getTokenKey(AccountParameters accountParameters) {
                // e.g. clientId "Org-123" gives "Org-123-" followed by the constant.
                return String.format("%s-%s", accountParameters.getClientId(), OTPAuthPreferences.TOKEN_ACCOUNT_SP);
            }
        };
    }
}
