/*
 * Plain holder of transaction fields, all public strings; each field sits beside a static constant
 * whose text equals that field's name, usable as its key.
 */
package net.teldalix.did.common.transaction;

public class Transaction {

    public static final String authorizedTag = "authorized";
    public String authorized;
    public static final String transactionIdTag = "transactionId";
    public String transactionId;

    public static final String fingerprintTag = "fingerprint";
    public String fingerprint;

    public static final String signatureTag = "signature";
    public String signature;

    public static final String authenticationFactorTag = "authenticationFactor";
    public String authenticationFactor;
}
