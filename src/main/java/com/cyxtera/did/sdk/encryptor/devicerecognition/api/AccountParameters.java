/*
 * Identifies one account: clientId prefixes its token entry and names its key files, accountURL is
 * where the lifetime request is sent, and organizationName matches legacy tokens by their
 * clientName. All fields are final and set only in the constructor.
 */
package com.cyxtera.did.sdk.encryptor.devicerecognition.api;

/**
 * Identifies an account to the token store and to the server: clientId is
 * "organizationName-registrationDate".
 */
public class AccountParameters {
    private final String clientId;
    private final String accountURL;
    private final String organizationName;
    private final long registrationDate;

    public AccountParameters(String clientId, String accountURL, String organizationName, long registrationDate) {
        this.clientId = clientId;
        this.accountURL = accountURL;
        this.organizationName = organizationName;
        this.registrationDate = registrationDate;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAccountURL() {
        return accountURL;
    }

    public String getOrganizationName() {
        return organizationName;
    }
}
